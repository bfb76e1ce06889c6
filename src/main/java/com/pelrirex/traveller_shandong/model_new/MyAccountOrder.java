/*
 * One page of the account's orders: a nextpage number and a list of Order.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * 我的账户->我的订单
 *
 */
public class MyAccountOrder extends JsonModel implements Serializable {
	public int nextpage;
	public List<Order> list;
}

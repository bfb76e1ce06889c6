/*
 * One order in the account list, with ids, adult and child counts, total money, status and pay
 * status; addtime is a long here but an int in Favorites.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class Order extends JsonModel implements Serializable {
	public long addtime;
	public int child_num;
	public int adult_num;
	public String orderid;
	public int line_id;
	public int totalmoney;
	public int lxs_id;
	public String status;
	public int typeid;
	public String addinfo;
	public String flag;
	public String title;
	public String smallpic;
	public int pay_status;
}

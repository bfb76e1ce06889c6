/*
 * Full order detail that nests order, service and line info beside an int cancel field.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class OrderDetial extends JsonModel implements Serializable {
	public int cancel;
	public OrderOrderInfo order_info;
	public OrderServiceInfo lxs_info;
	public OrderLineInfo line_info;
}

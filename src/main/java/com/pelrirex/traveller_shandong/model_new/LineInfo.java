/*
 * Line summary used in OrderBook, with payment and earmoney kept as strings and group_date as an
 * int.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class LineInfo extends JsonModel implements Serializable {
	public int id;
	public int typeid;
	public int lxs_id;
	public String payment;
	public String title;
	public String expire_date;
	public int group_date;
	public String earmoney;
}

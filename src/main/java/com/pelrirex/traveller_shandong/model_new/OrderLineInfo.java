/*
 * Line details shown with an order, held as OrderDetial.line_info; departure time and city are
 * strings.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class OrderLineInfo extends JsonModel implements Serializable {
	public int line_id;
	public String title;
	public String smallpic;
	public String typename;
	public String addinfo; // 出发时间
	public String from_city;//出发城市
}

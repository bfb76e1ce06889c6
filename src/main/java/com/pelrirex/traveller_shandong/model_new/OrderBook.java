/*
 * Booking form data: the line, its price types, and the contact's name, phone and post code.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;
import java.util.List;

public class OrderBook extends JsonModel implements Serializable {
	public LineInfo line_info;
	public List<PriceType> price_type;
	public String contact_name;
	public String mobiletel;
	public int post_code;
}

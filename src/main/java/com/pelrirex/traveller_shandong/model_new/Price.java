/*
 * Adult and child price for one date, with the date kept as a string.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class Price extends JsonModel implements Serializable {
	public String date;
	public int price_d;
	public int price_child_d;
}

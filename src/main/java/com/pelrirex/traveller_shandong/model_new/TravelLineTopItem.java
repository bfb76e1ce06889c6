/*
 * An id with its cn label, one option in the TravelLineTop lists.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class TravelLineTopItem extends JsonModel {
	public int id;
	public String cn;
}

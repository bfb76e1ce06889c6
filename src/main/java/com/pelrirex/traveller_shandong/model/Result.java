/*
 * Wraps one AddressComponent; LocationInfo holds it as its result field.
 */
package com.pelrirex.traveller_shandong.model;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class Result extends JsonModel {
	public AddressComponent addressComponent;
}

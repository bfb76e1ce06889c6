/*
 * Holds a province, city, district and street as four strings that can be written as JSON.
 */
package com.pelrirex.traveller_shandong.model;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class AddressComponent extends JsonModel {
	public String province;
	public String city;
	public String district;
	public String street;
}

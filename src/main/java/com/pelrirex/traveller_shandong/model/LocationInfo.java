/*
 * Status string plus a Result holding the address components of a location.
 */
package com.pelrirex.traveller_shandong.model;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class LocationInfo extends JsonModel {
	public Result result;
	public String status;
}

/*
 * Wraps the agency-detail reply; lxs carries the agency's fields.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class TravelServiceDetial extends JsonModel {
	public TravelServiceDetialInfo lxs;
}

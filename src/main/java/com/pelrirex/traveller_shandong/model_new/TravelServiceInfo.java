package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

/**
 * A travel agency row; ad_flag is 1 for a brand agency, 0 for a certified one and 100 for a group
 * title made by the client.
 */
public class TravelServiceInfo extends JsonModel {
	public String title;
	public int ad_flag;
}

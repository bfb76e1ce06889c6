package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

/**
 * A travel agency row; ad_flag is 1 for a brand agency, 0 for a certified one and 100 for a group
 * title made by the client; cert holds the certificate bit flags.
 */
public class TravelServiceInfo extends JsonModel {
	public int id;
	public String title;
	public int ad_flag;
	public int cert;
	public String address;
	public String smallpic;
}

/*
 * Carries one agency's detail as public text fields, plus its certificates packed as bit flags
 * into a single int, so a single flag is tested by masking.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

/**
 * 旅行社详情; cert holds the certificate bit flags.
 */
public class TravelServiceDetialInfo extends JsonModel {
	public String title;
	public String licenseID;
	public String business_type;
	public String address;
	public String contact_tel;
	public String real_tel;
	public String fax;
	public String url;
	public String email;
	public String contact_name;
	public String intro;
	public int cert;
}

package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

/**
 * The travel agency of a line detail; cert holds the certificate bit flags.
 */
public class TravelService extends JsonModel implements Serializable {
	public int id;
	public String title;
	public String address;
	public String contact_tel;
	public String fax;
	public String email;
	public String real_tel;
	public int cert;
}

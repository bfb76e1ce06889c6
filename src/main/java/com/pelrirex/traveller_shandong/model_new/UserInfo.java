/*
 * Holds the account's profile fields; being Serializable, it can be turned into bytes with
 * BlobCodec.serialize and read back.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

/**
 * 我的账户->个人资料; sex is 0 secret, 1 male, 2 female.
 */
public class UserInfo extends JsonModel implements Serializable {
	public String username;
	public String mobiletel;
	public String contact_name;
	public String user_email;
	public int zone_id;
	public int sex;
}

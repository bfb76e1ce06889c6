/*
 * Profile reply with error and update strings, a field array and the UserInfo.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class MyAccountProfile extends JsonModel implements Serializable {
	public String error;
	public String update;
	public String[] field;
	public UserInfo userinfo;
}

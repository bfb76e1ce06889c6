/*
 * Login reply holding the uid and the uch_auth string.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

/**
 * 我的账户->用户登录
 *
 */
public class MyAccountLoginSuccessed extends JsonModel{
	public String uch_auth;
	public String uid;
}

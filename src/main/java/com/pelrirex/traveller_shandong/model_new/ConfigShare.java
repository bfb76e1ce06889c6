/*
 * Text and image settings for sharing a route or the app.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class ConfigShare extends JsonModel{
	//Android分享的路线详细
	public String share_route_content_form_android;
	//分享的路线图片
	public String share_route_img_url;
	//分享的App内容
	public String share_app_content_form;
	
	/**
	 * An int field, not a boolean flag.
	 */
	public int share_app_should_with_img;
	//分享的App图片地址
	public String share_app_img_url;
}

/*
 * A theme banner page: an intro text followed by titled sections of routes.
 */
package com.pelrirex.traveller_shandong.model_new.theme;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.util.List;

public class ThemeBannerContent extends JsonModel {
	public String intro;
	public List<ThemeBannerContentList> section_list;
}

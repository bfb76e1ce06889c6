package com.pelrirex.traveller_shandong.model_new.theme;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.util.List;

/**
 * A theme, or a special topic of a theme page; keyword is the theme code sent as "en".
 */
public class ThemeListItem extends JsonModel {
	public String title;
	public String keyword;
	public String imgurl;
	public List<ThemeListContentItem> subcategory;
}

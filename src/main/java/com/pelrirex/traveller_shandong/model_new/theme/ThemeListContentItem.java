package com.pelrirex.traveller_shandong.model_new.theme;

import com.pelrirex.traveller_shandong.json.JsonModel;

/**
 * A sub-category of a theme; keyword is both its label and its search word.
 */
public class ThemeListContentItem extends JsonModel {
	public String keyword;
	public String imgurl;
}

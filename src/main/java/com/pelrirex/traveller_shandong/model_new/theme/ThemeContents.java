package com.pelrirex.traveller_shandong.model_new.theme;

import com.pelrirex.traveller_shandong.json.JsonModel;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;

import java.util.List;

/**
 * The routes of a theme sub-category with the special topics shown above them.
 */
public class ThemeContents extends JsonModel {
	public List<ThemeListItem> zhuanti_list;
	public List<TravelLineItemInfo> route_list;
	public int has_related_routes;
}

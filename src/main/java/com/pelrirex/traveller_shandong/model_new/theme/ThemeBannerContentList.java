/*
 * One titled section of a banner page, holding the routes listed under that title.
 */
package com.pelrirex.traveller_shandong.model_new.theme;

import com.pelrirex.traveller_shandong.json.JsonModel;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;

import java.util.List;

public class ThemeBannerContentList extends JsonModel {
	public String section_title;
	public List<TravelLineItemInfo> route_list;
}

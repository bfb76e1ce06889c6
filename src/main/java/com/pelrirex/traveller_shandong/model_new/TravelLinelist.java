package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.util.List;

/**
 * One page of lines; next_page or next_ipage is 0 on the last page.
 */
public class TravelLinelist extends JsonModel {
	public List<TravelLineItemInfo> list;
	public int next_page;
	public int next_ipage;
}

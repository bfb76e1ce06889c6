package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.util.List;

/**
 * One page of travel agencies; nextpage is 0 on the last page.
 */
public class TravelServicesList extends JsonModel {
	public int total;
	public int nextpage;
	public List<TravelServiceInfo> list;
}

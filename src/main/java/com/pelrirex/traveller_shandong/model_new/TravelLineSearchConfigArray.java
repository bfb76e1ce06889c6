/*
 * Five lists of id and cn items, one per field; TravelLineSearchConfig uses this type for both
 * daynumarr and pricenumarr.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.util.ArrayList;

public class TravelLineSearchConfigArray extends JsonModel {
    public ArrayList<TravelLineSearchConfigItem> guonei;
    public ArrayList<TravelLineSearchConfigItem> zhoubian;
    public ArrayList<TravelLineSearchConfigItem> lvyou;
    public ArrayList<TravelLineSearchConfigItem> bendi;
    public ArrayList<TravelLineSearchConfigItem> chujing;
}

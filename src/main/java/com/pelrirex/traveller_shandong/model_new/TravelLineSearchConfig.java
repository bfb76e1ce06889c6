/*
 * Search filter options: day and price choices as TravelLineSearchConfigArray, plus typeid2 items
 * and typeid entries with en and cn names.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.util.ArrayList;

public class TravelLineSearchConfig extends JsonModel {
    public TravelLineSearchConfigArray daynumarr;
    public TravelLineSearchConfigArray pricenumarr;
    public ArrayList<TravelLineSearchConfigItem> typeid2;
    public ArrayList<TravelLineSearchConfigTypeid> typeid;
}

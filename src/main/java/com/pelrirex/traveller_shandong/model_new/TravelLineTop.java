/*
 * Top filter options: lists for orderby, typeid2 and daynum, plus destinations that each carry
 * their own jd entries.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.util.List;

public class TravelLineTop extends JsonModel {
    public List<TravelLineTopItem> orderby;
    public List<TravelLineTopItem> typeid2;
    public List<TravelLineTopItem> daynum;
    public List<TravelLineTopItemDes> dest;
}

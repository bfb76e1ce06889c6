/*
 * Destination option with id, cn, key and a nested list of jd entries.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.util.List;

public class TravelLineTopItemDes extends JsonModel {
    public int id;
    public String cn;
    public String key;
    public List<TravelLineTopItemDesJD> jd;
}

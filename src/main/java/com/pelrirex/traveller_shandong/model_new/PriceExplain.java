/*
 * One price explanation, with id, typename and price_explan text, listed in
 * TravelLineXianlu.price_intro.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class PriceExplain extends JsonModel implements Serializable {
    public int id;
    public String typename;
    public String price_explan;
}

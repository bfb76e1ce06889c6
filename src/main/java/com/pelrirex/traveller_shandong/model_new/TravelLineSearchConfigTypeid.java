/*
 * An id with en and cn names, for the typeid filter list.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class TravelLineSearchConfigTypeid extends JsonModel {
    public int id;
    public String en;
    public String cn;
}

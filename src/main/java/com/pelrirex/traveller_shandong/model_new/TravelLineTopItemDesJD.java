/*
 * Leaf entry under TravelLineTopItemDes.jd with id, cn and key.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class TravelLineTopItemDesJD extends JsonModel {
	public int id;
    public String cn;
    public String key;
}

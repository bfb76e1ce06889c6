/*
 * Token string with its expire_time held as a long.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class Token extends JsonModel {
    public long expire_time;
    public String token;
}

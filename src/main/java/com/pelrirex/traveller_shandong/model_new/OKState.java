/*
 * Reply holding a single int field, ok, and nothing else.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class OKState extends JsonModel {
    public int ok;
}

/*
 * Base for the data classes; toJson serializes the object through the shared JsonCodec instance.
 */
package com.pelrirex.traveller_shandong.json;

public class JsonModel {
    public JsonModel() {
    }

    public String toJson() {
        return JsonCodec.getInstance().toJson(this);
    }
}

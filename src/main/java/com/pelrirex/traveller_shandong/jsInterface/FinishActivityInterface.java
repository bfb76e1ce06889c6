/*
 * Stores a context and handler given at construction; apart from toJson inherited from JsonModel,
 * it declares no methods.
 */
package com.pelrirex.traveller_shandong.jsInterface;

import android.content.Context;
import android.os.Handler;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class FinishActivityInterface extends JsonModel {
    protected Context context;
    protected Handler handler;

    public FinishActivityInterface(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }
}

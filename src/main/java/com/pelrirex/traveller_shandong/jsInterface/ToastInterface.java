/*
 * Shows a short toast with a given message by posting it to the handler, so callers on other
 * threads can request it.
 */
package com.pelrirex.traveller_shandong.jsInterface;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class ToastInterface extends JsonModel {
    protected Context context;
    protected Handler handler;

    public ToastInterface(final Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void toastOnAndroid(final String message) {
        handler.post(new Runnable() {
            public final void run() {
                // context and message are read when the task runs on the handler's thread.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Shows a loading dialog with a given message on the handler's thread. dialogOnAndroid posts the
 * work to the handler, and showLoadingDialog builds and shows the dialog with the loading_dialog
 * layout. It then sends the handler a message with what 3 that carries the dialog, delayed two
 * seconds.
 */
package com.pelrirex.traveller_shandong.jsInterface;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.json.JsonModel;

public class LoadingDialogInterface extends JsonModel {
    protected Context context;
    protected Handler handler;
    protected AlertDialog loadingDialog;

    public LoadingDialogInterface(final Context context, final Handler handler, final AlertDialog loadingDialog) {
        this.context = context;
        this.handler = handler;
        this.loadingDialog = loadingDialog;
    }

    /**
     * Can be called from another thread; the dialog is only built later, when the handler runs the
     * posted task.
     */
    public void dialogOnAndroid(final String message) {
        handler.post(new Runnable() {
            public final void run() {
                LoadingDialogInterface.this.showLoadingDialog(message);
            }
        });
    }

    protected void showLoadingDialog(String message) {
        // Each call creates a new dialog and replaces the loadingDialog reference.
        loadingDialog = new AlertDialog.Builder(context).create();
        loadingDialog.show();
        Window window = loadingDialog.getWindow();
        window.setContentView(R.layout.loading_dialog);
        ((TextView) window.findViewById(R.id.tvTitle)).setText(message);
        Message msg = new Message();
        msg.obj = loadingDialog;
        msg.what = 3;
        // The delay is 2000 ms; this class never dismisses the dialog itself.
        handler.sendMessageDelayed(msg, 2000);
    }
}

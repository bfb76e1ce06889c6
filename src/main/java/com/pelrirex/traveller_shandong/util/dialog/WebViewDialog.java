/*
 * A dialog that loads the given address into an embedded web view under the fixed update title,
 * with OK and cancel panes hidden until they are enabled. The OK pane runs the listener from
 * setOkListener, while the cancel pane has no listener and only closes the dialog. Any pane click
 * dismisses it while dismissOnButtonClick holds.
 */
package com.pelrirex.traveller_shandong.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.view.SDWebView;

public final class WebViewDialog extends BaseDialog implements View.OnClickListener {

	private TextView titleView;
	private LinearLayout okLayout, cancelLayout;

	private SDWebView webView;
	private DialogInterface.OnClickListener okListener = null;
	private DialogInterface.OnClickListener cancelListener = null;

	public WebViewDialog(Context context, String url) {
		super(context);

		setContentView(R.layout.dlg_webview);

		titleView = (TextView) findViewById(R.id.tvTitle);
		okLayout = (LinearLayout) findViewById(R.id.llOK);
		cancelLayout = (LinearLayout) findViewById(R.id.llCancel);
		webView = (SDWebView) findViewById(R.id.sdWebView);

		// Loading starts in the constructor, before show is called; it is skipped if the layout
		// has no web view.
		if (webView != null) {
			webView.getWebView().setVerticalScrollBarEnabled(false);
			webView.setUrl(url);
			webView.loadUrl();
			webView.setLoadListener(new SDWebView.LoadListener() {

			});

		}

		Log.i("ADWEBView", "url " + url);
		// Outside touches are ignored, so only a pane closes the dialog.
		super.setDismissOnTouchOutside(false);

		String content = context.getResources().getString(R.string.update);
		if (content != null) {
			titleView.setText(content);
		}
		titleView
				.setTextColor(context.getResources().getColor(R.color.text_color));

	}

	public final void setOkListener(DialogInterface.OnClickListener listener) {
		okListener = listener;
		okLayout.setOnClickListener(this);

		findViewById(R.id.llBtnPane).setVisibility(View.VISIBLE);
		okLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets cancelListener, so the cancel pane just closes the dialog.
	 */
	public final void showCancelButton() {
		cancelListener = null;
		cancelLayout.setOnClickListener(this);

		findViewById(R.id.llBtnPane).setVisibility(View.VISIBLE);
		cancelLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onClick(View view) {
		// Passes the pane's id as which to the matching listener, if one is set, then dismisses.
		switch (view.getId()) {

		case R.id.llCancel:
			if (cancelListener != null) {
				cancelListener.onClick(this, R.id.llCancel);
			}
			break;
		case R.id.llOK:
			if (okListener != null) {
				okListener.onClick(this, R.id.llOK);
			}
			break;

		default:
			break;
		}

		if (dismissOnButtonClick) {
			dismiss();
		}
	}
}

/*
 * A progress dialog with a title, two message lines, a percentage label and a bar, plus a cancel
 * pane that appears once a listener is set. Clicking the pane calls the listener with the dialog
 * and the pane's id, then dismisses the dialog while dismissOnButtonClick holds.
 */
package com.pelrirex.traveller_shandong.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;

public final class DownloadProgressDialog extends BaseDialog implements View.OnClickListener {

	private TextView titleView;
	private TextView primaryMessageView, secondaryMessageView, percentView;
	private ProgressBar progressBar;
	private LinearLayout cancelLayout;
	private DialogInterface.OnClickListener cancelListener = null;

	public DownloadProgressDialog(Context context) {
		super(context);
		setContentView(R.layout.dlg_progress);

		primaryMessageView = (TextView) findViewById(R.id.tvMessage1);
		secondaryMessageView = (TextView) findViewById(R.id.tvMessage2);
		percentView = (TextView) findViewById(R.id.tvPercent);
		progressBar = (ProgressBar) findViewById(R.id.pbProgress);
		cancelLayout = (LinearLayout) findViewById(R.id.llCancel);
		titleView = (TextView) findViewById(R.id.tvTitle);

		// Back presses and outside touches do not close it; only the cancel pane or calling code
		// can.
		this.setCancelable(false);
		super.setDismissOnTouchOutside(false);
	}

	public final void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Setting a listener is what makes the pane visible and clickable. With null, the pane still
	 * shows, but a click only dismisses.
	 */
	public final void setCancelListener(DialogInterface.OnClickListener listener) {
		cancelListener = listener;
		cancelLayout.setOnClickListener(this);
		cancelLayout.setVisibility(View.VISIBLE);
	}

	public final void setPrimaryMessage(String message) {
		if (message != null) {
			primaryMessageView.setText(message);
		}
	}

	public final void setSecondaryMessage(String message) {
		if (message != null) {
			secondaryMessageView.setText(message);
		}
	}

	/**
	 * Negative values show as 0%, for example -5 becomes 0. Values above 100 reach the label
	 * unchanged.
	 */
	public final void setProgress(int value) {
		if (value < 0) {
			value = 0;
		}
		percentView.setText(value + "%");
		progressBar.setProgress(value);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.llCancel:
			if (cancelListener != null) {
				cancelListener.onClick(this, R.id.llCancel);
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

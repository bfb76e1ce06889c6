/*
 * A titled message dialog with optional OK and cancel buttons; the button pane and each button
 * appear only after that button's setter is called. It closes on an outside touch and, while
 * dismissOnButtonClick holds, after any button click.
 */
package com.pelrirex.traveller_shandong.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;

public final class MessageDialog extends BaseDialog implements View.OnClickListener {

	private TextView titleView;
	private Button okButton, cancelButton;
	private TextView messageView;
	private DialogInterface.OnClickListener okListener = null;
	private DialogInterface.OnClickListener cancelListener = null;

	public MessageDialog(Context context) {
		super(context);
		setContentView(R.layout.dlg_alert);

		titleView = (TextView) findViewById(R.id.tvTitle);
		okButton = (Button) findViewById(R.id.btnOK);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		messageView = (TextView) findViewById(R.id.tvMessage);

		super.setDismissOnTouchOutside(true);

	}

	/**
	 * Clears any OK listener, so OK simply closes the dialog.
	 */
	public final void setOkButton(String caption) {
		okListener = null;
		if (caption != null) {
			okButton.setText(caption);
		}
		okButton.setOnClickListener(this);

		findViewById(R.id.llBtnPane).setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Likewise clears the cancel listener, so cancel only closes the dialog.
	 */
	public final void setCancelButton(String caption) {
		cancelListener = null;
		if (caption != null) {
			cancelButton.setText(caption);
		}
		cancelButton.setOnClickListener(this);

		findViewById(R.id.llBtnPane).setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	public final void setMessage(String msg) {
		if (msg != null) {
			messageView.setText(msg);
		}
	}

	public final void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		}
	}

	@Override
	public final void onClick(View v) {
		// Each button calls its listener, if one is set, with the button's id as which; dismissal
		// follows in either case.
		switch (v.getId()) {
		case R.id.btnOK:
			if (okListener != null) {
				okListener.onClick(this, R.id.btnOK);
			}
			break;

		case R.id.btnCancel:
			if (cancelListener != null) {
				cancelListener.onClick(this, R.id.btnCancel);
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

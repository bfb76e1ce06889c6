/*
 * Shows a one-button alert with an icon, a title and a message; the confirm button has no
 * listener, so pressing it only closes the dialog.
 */
package com.pelrirex.traveller_shandong.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelrirex.traveller_shandong.R;

/**
 * 提示对话框
 */
public final class DialogHelper {

	public static void show(Activity activity, String title, String message, int iconRes) {
		new AlertDialog.Builder(activity).setIcon(iconRes).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.confirm, null).show();
	}
}

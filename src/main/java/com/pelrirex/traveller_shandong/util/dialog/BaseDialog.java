/*
 * Base for the app's dialogs: it applies the TBDialog style and, when enabled, dismisses the
 * dialog when a finger lifts outside its decor view's bounds. Subclasses read dismissOnButtonClick
 * to decide whether a button press closes them.
 */
package com.pelrirex.traveller_shandong.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.pelrirex.traveller_shandong.R;

public class BaseDialog extends Dialog {

	/** 点击按钮后对话框是否自动关闭 */
	protected boolean dismissOnButtonClick = true;
	/**
	 * Off by default; only setDismissOnTouchOutside turns it on.
	 */
	protected boolean dismissOnTouchOutside = false;

	public BaseDialog(Context context) {
		super(context, R.style.TBDialog);
	}

	/** 设置：点击对话框之外的区域后对话框就消失吗 */
	public final void setDismissOnTouchOutside(boolean enable) {
		dismissOnTouchOutside = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (dismissOnTouchOutside) {
				// 如果点击在对话框之外的区域，则对话框消失
				float x = event.getX();
				float y = event.getY();

				int left = getWindow().getDecorView().getLeft();
				int right = getWindow().getDecorView().getRight();
				int top = getWindow().getDecorView().getTop();
				int bottom = getWindow().getDecorView().getBottom();

				// The bounds are exclusive, so a lift exactly on an edge also dismisses. The event
				// is still dispatched afterwards.
				if (!(x < right && x > left && y > top && y < bottom)) {
					dismiss();
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}
}

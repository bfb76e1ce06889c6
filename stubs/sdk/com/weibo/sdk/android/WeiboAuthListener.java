/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/** The answer of a sign-in: done with the token, an error, cancelled, or failed. */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError error);

	void onCancel();

	void onWeiboException(WeiboException exception);
}

/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

/** The answer of a request: failed, or done. */
public interface RequestListener {
	void onError(WeiboException exception);

	void onComplete();
}

/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

/** Sign-in: the user is signed in and the listener gets a new token on the main thread. */
public class SsoHandler {

	private final Activity activity;
	private final Weibo app;

	public SsoHandler(Activity activity, Weibo app) {
		this.activity = activity;
		this.app = app;
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
				values.putString("expires_in", "86400");
				listener.onComplete(values);
			}
		});
	}

	/** The sign-in activity's answer; this stand-in signs in without one. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android;

/** The app's registration: its key and redirect address. */
public class Weibo {

	final String appKey;
	final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey, redirectUrl);
	}
}

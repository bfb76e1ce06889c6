/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android;

/** The app's registration: its key and redirect address. */
public class c_2 {

	final String appKey;
	final String redirectUrl;

	private c_2(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static c_2 a(String appKey, String redirectUrl) {
		return new c_2(appKey, redirectUrl);
	}
}

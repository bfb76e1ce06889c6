/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android;

/** A failed request. */
public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}

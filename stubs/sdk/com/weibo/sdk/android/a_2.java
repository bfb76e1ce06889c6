/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android;

/** The access token: a() whether it is still valid, b() the token, d() when it expires (ms). */
public class a_2 {

	private final String token;
	private final long expiresTime;

	public a_2(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean a() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String b() {
		return token;
	}

	public long d() {
		return expiresTime;
	}
}

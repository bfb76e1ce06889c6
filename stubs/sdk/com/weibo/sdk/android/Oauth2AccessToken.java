/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android;

/** The access token, valid until its expiry time (ms). */
public class Oauth2AccessToken {

	private final String token;
	private final long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}

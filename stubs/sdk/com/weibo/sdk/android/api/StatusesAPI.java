/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Posts statuses, with or without a picture, for the signed-in user. */
public class StatusesAPI {

	/** The statuses posted, with their picture address if any. */
	public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		post(status, "", listener);
	}

	public void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
		post(status, imageUrl, listener);
	}

	private void post(final String status, final String imageUrl, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				if (token == null || !token.isSessionValid()) {
					listener.onError(new WeiboException("token expired"));
				} else if (status.trim().length() == 0 || status.length() > 140) {
					listener.onError(new WeiboException("a status has 1 to 140 characters"));
				} else {
					posted.add(imageUrl.length() == 0 ? status : status + " " + imageUrl);
					listener.onComplete();
				}
			}
		}).start();
	}
}

/*
 * Stand-in for the Weibo sign-in and share SDK (an outside service that can't be had here), under
 * the class names the share screens call. It signs every user in with a fresh token and keeps the
 * statuses posted in memory.
 */
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.g;
import com.weibo.sdk.android.net.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Posts statuses, with or without a picture, for the signed-in user. */
public class a {

	/** The statuses posted, with their picture address if any. */
	public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	private final a_2 token;

	public a(a_2 token) {
		this.token = token;
	}

	public void a(String status, String lat, String lon, c listener) {
		post(status, "", listener);
	}

	public void a(String status, String imageUrl, String lat, String lon, c listener) {
		post(status, imageUrl, listener);
	}

	private void post(final String status, final String imageUrl, final c listener) {
		new Thread(new Runnable() {
			public void run() {
				if (token == null || !token.a()) {
					listener.a(new g("token expired"));
				} else if (status.trim().length() == 0 || status.length() > 140) {
					listener.a(new g("a status has 1 to 140 characters"));
				} else {
					posted.add(imageUrl.length() == 0 ? status : status + " " + imageUrl);
					listener.a();
				}
			}
		}).start();
	}
}

/*
 * Stand-in for the WeChat share SDK (an outside service that can't be had here), with the members
 * the share screens call. It accepts each request of a registered app and keeps it in memory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

	/** The requests WeChat has accepted. */
	public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			public boolean registerApp(String id) {
				registered = id != null && id.equals(appId);
				return registered;
			}

			public boolean sendReq(BaseReq req) {
				if (!registered || !(req instanceof SendMessageToWX.Req) || ((SendMessageToWX.Req) req).message == null) {
					return false;
				}
				return sent.add(req);
			}
		};
	}
}

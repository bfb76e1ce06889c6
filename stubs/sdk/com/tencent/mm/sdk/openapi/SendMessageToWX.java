/*
 * Stand-in for the WeChat share SDK (an outside service that can't be had here), with the members
 * the share screens call. It accepts each request of a registered app and keeps it in memory.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	public static class Req extends BaseReq {
		/** To a chat. */
		public static final int WXSceneSession = 0;
		/** To the moments. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}
}

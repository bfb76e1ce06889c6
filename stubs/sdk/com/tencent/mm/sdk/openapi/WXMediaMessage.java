/*
 * Stand-in for the WeChat share SDK (an outside service that can't be had here), with the members
 * the share screens call. It accepts each request of a registered app and keeps it in memory.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumbImage;

	/** A message may go without a thumbnail (null). */
	public void setThumbImage(Bitmap thumb) {
		thumbImage = thumb;
	}
}

package com.pelrirex.traveller_shandong.util;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

/**
 * The pictures in memory, by URL. The least recently used go first once there are too many.
 */
public final class BitmapCacheManager {

	private static final int MAX_BITMAPS = 60;
	private static BitmapCacheManager instance = null;

	private final LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);

	public static synchronized BitmapCacheManager getInstance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
		}
		return instance;
	}

	/** Returns null when the URL's picture is not in memory. */
	public synchronized Bitmap getBitmap(String url) {
		return url == null ? null : bitmaps.get(url);
	}

	public synchronized boolean hasCachedImage(String url) {
		return url != null && bitmaps.containsKey(url);
	}

	public synchronized void putBitmap(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
		trimCache();
	}

	/** Drops the least recently used pictures beyond the limit. */
	public synchronized void trimCache() {
		while (bitmaps.size() > MAX_BITMAPS) {
			bitmaps.remove(bitmaps.keySet().iterator().next());
		}
	}
}

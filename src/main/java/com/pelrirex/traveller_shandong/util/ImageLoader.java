/*
 * Each loadImage overload records the holder's URL at call time and passes fetch a show step that
 * compares it with the holder's URL at draw time. fetch runs on a two-thread pool: it downloads
 * only when the memory cache lacks the URL, stores the picture, then posts the show step to the
 * handler. release stops the pool, after which fetch returns without queuing work.
 */
package com.pelrirex.traveller_shandong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.pelrirex.traveller_shandong.holder.CompactHolder;
import com.pelrirex.traveller_shandong.holder.GridCardHolder;
import com.pelrirex.traveller_shandong.holder.ImageHolder;
import com.pelrirex.traveller_shandong.holder.ListHolder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fetches a holder's picture in the background into BitmapCacheManager, then shows it through the
 * handler's thread if the holder still wants that URL (rows are recycled). It sends no handler
 * messages.
 */
public final class ImageLoader {

	/**
	 * Core and maximum size are both 2 with an unbounded queue, so at most two downloads run at
	 * once and the rest wait; the core-thread timeout lets idle threads end after 30 seconds.
	 */
	private final ThreadPoolExecutor workers = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public ImageLoader() {
		workers.allowCoreThreadTimeOut(true);
	}

	public void loadImage(Handler handler, final CompactHolder holder) {
		final String url = holder.imageUrl;
		fetch(handler, url, new Runnable() {
			public void run() {
				// url cannot be null here, because fetch skips empty URLs before queuing this
				// step.
				if (url.equals(holder.imageUrl)) {
					holder.showCachedImage();
				}
			}
		});
	}

	public void loadImage(Handler handler, final ListHolder holder, final Context context) {
		final String url = holder.imageUrl;
		fetch(handler, url, new Runnable() {
			public void run() {
				if (url.equals(holder.imageUrl)) {
					holder.showCachedImage(context);
				}
			}
		});
	}

	public void loadImage(Handler handler, final GridCardHolder holder, final Context context) {
		final String url = holder.imageUrl;
		fetch(handler, url, new Runnable() {
			public void run() {
				if (url.equals(holder.imageUrl)) {
					holder.showCachedImage(context);
				}
			}
		});
	}

	public void loadImage(Handler handler, final ImageHolder holder, final Context context) {
		final String url = holder.imageUrl;
		fetch(handler, url, new Runnable() {
			public void run() {
				if (url.equals(holder.imageUrl)) {
					holder.showCachedImage(context);
				}
			}
		});
	}

	private void fetch(final Handler handler, final String url, final Runnable show) {
		// Skips null or empty URLs and any call after release, since execute on a shut-down pool
		// would throw a rejection.
		if (TextUtils.isEmpty(url) || workers.isShutdown()) {
			return;
		}
		workers.execute(new Runnable() {
			public void run() {
				BitmapCacheManager cache = BitmapCacheManager.getInstance();
				// Checked again on the worker because another queued task may have cached the same
				// URL while this one waited.
				if (!cache.hasCachedImage(url)) {
					Bitmap bitmap = null;
					try {
						bitmap = AppHelper.downloadBitmap(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed download posts nothing, so the row keeps the blank picture it was
					// bound with.
					if (bitmap == null) {
						return;
					}
					cache.putBitmap(url, bitmap);
				}
				handler.post(show);
			}
		});
	}

	/** Stops the pending fetches. */
	public void release() {
		workers.shutdownNow();
	}
}

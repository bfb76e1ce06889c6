/*
 * Holds the views of a simple row with title, subtitle and price, plus its image URL, and fills
 * the photo from the shared bitmap cache without saving to disk.
 */
package com.pelrirex.traveller_shandong.holder;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.util.BitmapCacheManager;

/**
 * Simple view holder.
 */
public final class SimpleHolder {
	public LinearLayout row;
	public ImageView photo;
	public TextView titleView;
	public TextView subtitleView;
	public TextView priceView;
	public LinearLayout detailRow;
	public String imageUrl;
	public boolean loaded;
	
	public SimpleHolder() {
        this.imageUrl = "";
        this.loaded = false;
	}

	/**
	 * Shows cached image if found.
	 */
	public final void showCachedImage() {
		// A miss leaves photo and loaded untouched; photo must be assigned before a hit.
		Bitmap bitm = BitmapCacheManager.getInstance().getBitmap(this.imageUrl);
		if (bitm != null) {
            this.photo.setImageBitmap(bitm);
            this.loaded = true;
        }
	}
}

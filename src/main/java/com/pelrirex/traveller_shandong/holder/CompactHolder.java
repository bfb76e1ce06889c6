/*
 * Keeps the views of one compact row, its favourite state and its image URL, and can fill the
 * photo from the shared in-memory bitmap cache.
 */
package com.pelrirex.traveller_shandong.holder;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.util.BitmapCacheManager;

/**
 * Compact view holder.
 */
public final class CompactHolder {
	public LinearLayout row;
	public RelativeLayout container;
	public ImageView photo;
	public TextView hitsView;
	public TextView titleView;
	public TextView stateView;
	public TextView fromCityView;
	public TextView priceView;
	public ImageView badge;
	public ImageView icon;
	public int favState;
	public String imageUrl;
	public boolean loaded;
	
	public CompactHolder() {
        this.imageUrl = "";
        this.loaded = false;
	}

	/**
	 * Shows cached image if found.
	 */
	public final void showCachedImage() {
		// The lookup uses imageUrl, which starts empty, so it must be set first; on a miss nothing
		// changes and loaded keeps its old value, while on a hit photo must already be assigned.
		Bitmap bitm = BitmapCacheManager.getInstance().getBitmap(this.imageUrl);
		if (bitm != null) {
            this.photo.setImageBitmap(bitm);
            this.loaded = true;
        }
	}
}

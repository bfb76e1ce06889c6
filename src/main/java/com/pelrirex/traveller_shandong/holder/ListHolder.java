/*
 * Holds the views of one list row with its image URL and loaded flag. showCachedImage takes the
 * bitmap for imageUrl from the in-memory cache, shows it in photo and marks the row loaded. It
 * then saves the bitmap to the local theme-image store unless one is already stored under that
 * URL.
 */
package com.pelrirex.traveller_shandong.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;

import java.io.IOException;

/**
 * List view holder.
 */
public final class ListHolder {
    public String imageUrl;
    public boolean loaded;

    public LinearLayout row;
    public ImageView photo;
    public TextView titleView;
    public ImageView badge;
    public TextView priceView;
    public TextView dateView;
    public LinearLayout detailRow;

    public ListHolder() {
        this.imageUrl = "";
        this.loaded = false;
    }

    /**
     * Shows cached image if found.
     */
    public final void showCachedImage(Context context) {
        Bitmap bitmap = BitmapCacheManager.getInstance().getBitmap(this.imageUrl);
        if (bitmap != null) {
            this.photo.setImageBitmap(bitmap);
            this.loaded = true;
            
            LocalDataStore store = LocalDataStore.getInstance(context);
            // This check runs after the image is shown, so an IOException from saving is printed
            // and does not undo loaded.
            if (!store.hasThemeImage(this.imageUrl))
            {
                try {
                    store.saveThemeImage(this.imageUrl, bitmap);
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
}

/*
 * Holds a labelled image view and its URL; showCachedImage copies a cached bitmap into the image,
 * sets loaded, and stores the bitmap locally if it is absent.
 */
package com.pelrirex.traveller_shandong.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;

import java.io.IOException;

/**
 * Image view holder.
 */
public final class ImageHolder {
    public TextView label;
    public String imageUrl;
    public boolean loaded;
    public ImageView image;

    public ImageHolder() {
        this.imageUrl = "";
        this.loaded = false;
    }
    
    /**
     * Shows cached image if found.
     */
    public final void showCachedImage(Context context) {
        // On a miss the image and loaded flag are left as they were.
        Bitmap bitm = BitmapCacheManager.getInstance().getBitmap(this.imageUrl);
        if (bitm != null) {
            this.image.setImageBitmap(bitm);
            this.loaded = true;
            
            LocalDataStore store = LocalDataStore.getInstance(context);
            // A failed save only prints the stack trace; the image is already shown and loaded
            // set, so the caller cannot tell.
            if (!store.hasThemeImage(this.imageUrl))
            {
                try {
                    store.saveThemeImage(this.imageUrl, bitm);
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
}

/*
 * Holds the views of one expandable grid card, its image URL and the loaded and expanded flags. On
 * a cache hit, showCachedImage puts the bitmap in the photo view, marks it loaded, and writes it
 * to the local theme-image store when that store has no copy under the same URL.
 */
package com.pelrirex.traveller_shandong.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;
import com.pelrirex.traveller_shandong.view.CustomGridView;

import java.io.IOException;

/**
 * Grid card holder.
 */
public final class GridCardHolder {
    public ImageView arrowIcon;
    public String imageUrl;
    public boolean loaded;

    /**
     * Starts false; nothing in this class reads or changes it.
     */
    public boolean expanded;
    
    public ImageView photo;
    public LinearLayout headerBar;
    public TextView nameView;
    public TextView keywordsView;
    public LinearLayout footerBar;
    public CustomGridView gridView;

    public GridCardHolder() {
        this.imageUrl = "";
        this.loaded = false;
        
        this.expanded = false;
    }

    /**
     * Shows cached image if found.
     */
    public final void showCachedImage(Context context) {
        // The cached bitmap goes into photo, not arrowIcon, so photo must be assigned before this is
        // called.
        Bitmap bitm = BitmapCacheManager.getInstance().getBitmap(this.imageUrl);
        if (bitm != null) {
            this.photo.setImageBitmap(bitm);
            this.loaded = true;
            
            LocalDataStore store = LocalDataStore.getInstance(context);
            // Saving only when hasThemeImage is false avoids rewriting a stored copy; a failed
            // write is printed and swallowed, so the photo still shows and loaded stays true.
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

/*
 * Holds the views of one card cell plus its image URL and a loaded flag; imageUrl starts empty and
 * loaded starts false.
 */
package com.pelrirex.traveller_shandong.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class CardHolder {
    public ImageView badge;
    public String imageUrl;
    public boolean loaded;
    public ImageView thumbnail;
    public TextView titleView;
    public RelativeLayout container;

    public CardHolder() {
        this.imageUrl = "";
        this.loaded = false;
    }
}

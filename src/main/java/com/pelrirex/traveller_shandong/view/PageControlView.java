/*
 * A row of page indicator dots. setPageCount fixes how many dots there are, and each
 * setCurrentPage call rebuilds the row, giving the dot at the given index the focused drawable.
 * setPageCount must come first. A position outside 0 to pageCount-1 leaves every dot unfocused.
 */
package com.pelrirex.traveller_shandong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.marker.Marker;

/**
 * 分页控制器
 */
public class PageControlView extends LinearLayout implements Marker {
    private int pageCount;
    private Context context;

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PageControlView(Context context) {
        super(context);
        this.context = context;
    }

    public final void setCurrentPage(int position) {
        // Clears the previous dots so repeated calls never stack them; with a count of 0 the row
        // ends empty.
        removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(context);
            if (position == i) {
                imageView.setImageResource(R.drawable.page_indicator_focused);
            } else {
                imageView.setImageResource(R.drawable.page_indicator);
            }
            addView(imageView);
        }
    }
}

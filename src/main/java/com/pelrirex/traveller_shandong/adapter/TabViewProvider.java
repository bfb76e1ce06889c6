package com.pelrirex.traveller_shandong.adapter;

import android.widget.TextView;

import com.pelrirex.traveller_shandong.view.SwipeyTabs;

/**
 * Interface for providing tab views to be displayed in a {@link SwipeyTabs} instance.
 */
public interface TabViewProvider {
    int getTabCount();

    TextView getTabView(int position, SwipeyTabs tabs);
}

/*
 * Holds styleable attribute id arrays; each entry's position is the index used to read that
 * attribute.
 */
package com.pelrirex.traveller_shandong;

public final class ResourceIds {
    // Styleable attribute id arrays
    public static final class StyleableIds {
        public static final int[] SDWebView = {R.attr.url};
        public static final int[] SwipeyTabs = {R.attr.tabTextColor, R.attr.tabSelectedColor, R.attr.tabIndicatorHeight};
    }
}

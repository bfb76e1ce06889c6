package com.pelrirex.traveller_shandong;

public final class ResourceIds {
    // Styleable attribute id arrays
    public static final class StyleableIds {
        public static final int[] singleAttrs = {2130771971};
        public static final int[] tripleAttrs = {2130771968, 2130771969, 2130771970};
    }
}

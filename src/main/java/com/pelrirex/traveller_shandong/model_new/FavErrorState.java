/*
 * Negative favourite error codes -1 to -5 beside an error string, which must be converted before
 * comparing.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class FavErrorState extends JsonModel {
    public static final int ERROR = -5;
    public static final int ERROR_COLLECTED = -4;
    public static final int ERROR_NO_ID = -1;
    public static final int ERROR_NO_LINE = -2;
    public static final int ERROR_NO_WORK = -3;


    public String error;
}

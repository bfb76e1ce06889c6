/*
 * One line in a result list, with id, price, hits, type and payment. The PAY constants name
 * payment modes 1 (full) and 2 (deposit). The LINE_TYPE constants name line types 0 to 5, with 0
 * meaning no limit.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class TravelLineItemInfo extends JsonModel {
	public static final int PAY_TOTAL = 1;//全额
    public static final int PAY_BOOK = 2; //	定金
    public static final int LINE_TYPE_NOLIMITED = 0;//不限
    public static final int LINE_TYPE_GENTUAN = 1;//跟团
    public static final int LINE_TYPE_CWGT = 2;//纯玩跟团
    public static final int LINE_TYPE_DLCT = 3;//单类呈团
    public static final int LINE_TYPE_ZYX = 4;//自由行
    public static final int LINE_TYPE_ZJY = 5;//自驾游
    public int line_id;
    public int lxs_id;
    public String smallpic;
    public int price_cncn;
    public String title;
    public int typeid2;
    public int hits;
    public int payment;
}

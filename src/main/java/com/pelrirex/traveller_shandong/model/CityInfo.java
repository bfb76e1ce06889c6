/*
 * City entry with name CN, zone id, parent id and rank; the five RANK values, 0 to 4, are static
 * but not final, so they can be reassigned.
 */
package com.pelrirex.traveller_shandong.model;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class CityInfo extends JsonModel {
	public static int RANK_PROVINCE = 0; //区省级
	public static int RANK_CITY = 1; //地级市
	public static int RANK_HOT_CITY = 2;//热门目的地（除 省级外）
	public static int RANK_TITLE = 3; //title（拼音 首字母）
    public static int RANK_HOT_TITLE = 4; 
    public int parent;
    public int zone_id;
    public int rank; //等级，根据这个等级 生成对应的布局
    public String CN;
}

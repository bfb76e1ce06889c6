/*
 * Full data of one travel line: prices, payment, features, traffic, booking timing and hit count,
 * with lists of price notes, booking notes and the daily schedule.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TravelLineXianlu extends JsonModel implements Serializable {
	
	/**
	 * Values for group_date: 1 when groups leave every day, 2 when they leave only on set days.
	 */
	public static final int GROUP_EVERYDAY = 1;
	public static final int GROUP_SPECIALDAY = 2;//指定日出发
	
	public int id;
	public int typeid2;
	public String from_city;//出发地
	public String title;
	public String smallpic;
	public int price;
	public int price_cncn;
	public int payment;
	public String features;//产品特色
	public int fav_id;//收藏ID
	public String traffic;//交通
	public int group_date;//发团类型（1 每天发团，2 指定日发团）
	public int tour_date;//指定日出发
	public int expire;//提醒逾期天数
	public int earlier_date;//提前预定天数
	public ArrayList<PriceExplain> price_intro;//价格说明
	public ArrayList<OrderGuide> remark;//预订须知
	public ArrayList<RFJourney> scheduling;//行程安排
	public int hits; //点击次数
}

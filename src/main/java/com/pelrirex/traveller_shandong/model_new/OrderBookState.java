/*
 * Result of placing an order: order and trade numbers, adult and child counts, fees, and the line
 * and service titles; create_time is a long.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class OrderBookState extends JsonModel {
   public int adult_count;
   public String body;
   public int child_count;
   public long create_time;
   public int earning_money;
   public String imgurl;
   public String line_title;
   public String lxs_title;
   public String mobiletel;
   public String orderid;
   public String out_trade_no;
   public int total_fee;
   public int totalmoney;
   public String truename;
}

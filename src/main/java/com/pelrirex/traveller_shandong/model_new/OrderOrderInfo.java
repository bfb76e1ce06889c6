/*
 * Pricing and status of one order, held as OrderDetial.order_info; unit prices and counts for
 * adults and children are kept apart from totalmoney.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class OrderOrderInfo extends JsonModel implements Serializable {
    public String orderid;
    public String out_trade_no;
    public int totalmoney;
    public int adult_price; // 成人单价
    public int child_price; // 儿童单价
    public int adult_num; // 成人数量
    public int child_num; // 儿童数量
    public int typeid;  // 产品类型
    public String body;
    public String start_time;  // 出发日期
    public int total_fee;
    public int earning_money;
    public int addtime;
    public String status;
    public int flag;
    /**
     * Starts at -1, unlike the other ints, until it is set.
     */
    public int pay_status = -1;
}

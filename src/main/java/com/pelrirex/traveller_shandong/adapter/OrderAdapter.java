/*
 * Binds a list of Order objects to rows of my_account_login_order_list_item. getView fills each
 * row from its order: title, id, the sum of adult and child counts, a date from the order's
 * timestamp, and a colored status line built from status and pay_status. It also shows the price
 * and a thumbnail loaded through AQuery by AppHelper.bindTitleImage. Two areas of each row get
 * click listeners that launch screens through the hosting activity with request code 0. One opens
 * the order detail screen for the order's id, the other the travel line detail screen for its
 * line_id and lxs_id.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.traveller_shandong.MyAccountOrderDetialActivity;
import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.TravelLineDetialActivity;
import com.pelrirex.traveller_shandong.holder.OrderViewHolder;
import com.pelrirex.traveller_shandong.model_new.Order;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;

import java.util.List;

public final class OrderAdapter extends BaseAdapter {
    Context context;
    /**
     * Used both to build the AQuery image loader and to start detail screens with
     * startActivityForResult, while context serves inflation, resources and intent creation.
     */
    Activity activity;
    List<Order> orders;
    private LayoutInflater inflater;
    private AQuery imageLoader;

    public OrderAdapter(Context context, List<Order> orders, Activity activity) {
        this.imageLoader = new AQuery(activity);
        this.orders = orders;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Order order = orders.get(position);
        final String imageUrl = order.smallpic;

        OrderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.my_account_login_order_list_item, null);

            holder = new OrderViewHolder();

            holder.photo = (ImageView) convertView.findViewById(R.id.ivTitle);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tvOrderItemLineTitle);
            holder.orderIdView = (TextView) convertView.findViewById(R.id.tvOrderId);
            holder.stateView = (TextView) convertView.findViewById(R.id.tvOrderState);
            holder.personNumView = (TextView) convertView.findViewById(R.id.tvOrderPersonNum);
            holder.setOutDateView = (TextView) convertView.findViewById(R.id.tvOrderItemSetOutDate);
            holder.totalPriceView = (TextView) convertView.findViewById(R.id.tvOrderTotalPrice);
            holder.lineDetailLayout = (LinearLayout) convertView.findViewById(R.id.llLineDetial);
            holder.orderDetailLayout = (LinearLayout) convertView.findViewById(R.id.llOrderDetial);
            
            holder.imageUrl = imageUrl;
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        holder.titleView.setText(order.title);
        holder.orderIdView.setText(String.valueOf(order.orderid));
        // The shown head count is adult_num plus child_num, e.g. 2 adults and 1 child display as
        // 3.
        int personNum = order.adult_num + order.child_num;
        holder.personNumView.setText(String.valueOf(personNum));
        // addtime is scaled by 1000 before formatting, e.g. a stored 60 becomes 60000.
        long setoutTime = order.addtime * 1000L;// 以毫秒为单位
        holder.setOutDateView.setText(AppHelper.formatDate(setoutTime));
        
        // 显示状态
        String status = order.status;
        int pay_status = order.pay_status;
        StringBuffer statusSb = new StringBuffer();
        // Blue is the default and is kept when no status branch matches; in that case the status
        // part of the text stays empty.
        int stateColor= context.getResources().getColor(R.color.order_blue);
        
        // The status is matched by substring against resource strings in this order, so the first
        // label contained in it decides both the color and the displayed text.
        if (status.contains(context.getResources().getString(R.string.account_order_invalid))) {
        	// "无效"
        	stateColor = context.getResources().getColor(R.color.text_left_title);
        	statusSb.append(context.getResources().getString(R.string.status_account_order_invalid));
		} else if (status.contains(context.getResources().getString(R.string.account_order_canceled))) {
			// "已取消"
			stateColor = context.getResources().getColor(R.color.text_left_title);
			statusSb.append(context.getResources().getString(R.string.status_account_order_canceled));
		} else if (status.contains(context.getResources().getString(R.string.account_order_confirmed))) {
			// "已确认"
			stateColor = context.getResources().getColor(R.color.order_blue);
			statusSb.append(context.getResources().getString(R.string.status_account_order_confirmed));
		} else if (status.contains(context.getResources().getString(R.string.account_order_untreated))) {
			// "未处理"
			stateColor = context.getResources().getColor(R.color.orange);
			statusSb.append(context.getResources().getString(R.string.status_account_order_untreated));
		} else if (status.contains(context.getResources().getString(R.string.account_order_dealed))) {
			// "已处理"
			stateColor = context.getResources().getColor(R.color.green);
			statusSb.append(context.getResources().getString(R.string.status_account_order_dealed));
		}
        
        // 显示支付类型
        String payStatuStr = "";
        // pay_status 0, 1 and 2 select the pay_no, pay_yes and pay_book texts; any other value
        // leaves payStatuStr empty.
        if (pay_status == 0) {
        	payStatuStr = context.getResources().getString(R.string.status_account_order_pay_no);
		} else if (pay_status == 1) {
			payStatuStr = context.getResources().getString(R.string.status_account_order_pay_yes);
		} else if (pay_status == 2) {
			payStatuStr = context.getResources().getString(R.string.status_account_order_pay_book);
			
		}
		
		// The separator is always appended, so an unmatched status yields text that starts with
		// the comma, and an unknown pay status yields text that ends with it.
		statusSb.append("，" + payStatuStr);
		
		holder.stateView.setText(statusSb.toString());
		holder.stateView.setTextColor(stateColor);
		
        holder.totalPriceView.setText(String.valueOf(order.totalmoney));
        
        holder.imageUrl = imageUrl;

        // The thumbnail is bound on every call, not only when the view is created, so a recycled
        // row gets this order's image; the row position is passed along with the URL.
        AppHelper.bindTitleImage(imageLoader, convertView, parent, order.smallpic, position,
                200);

        // 订单详情
        holder.orderDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is looked up again by position when clicked, and both listeners are
                // replaced on every bind so a recycled row opens the order it currently shows.
                activity.startActivityForResult(
                		MyAccountOrderDetialActivity.newIntent(context, orders.get(position).orderid), 0);
            }
        });
        // 订单行的点击
        holder.lineDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the line detail request from the order's line_id and lxs_id plus
                // AppConfig.urlSuffix, and passes AppConfig.CITY_NAME along with it.
                activity.startActivityForResult(
                        TravelLineDetialActivity.createIntent(context,
                                "http://app.travel.example/app.php?c=ios_xianlu&m=xianlu_show&line_id=" + order.line_id
                                        + "&lxs_id=" + order.lxs_id + AppConfig.urlSuffix,
                                AppConfig.CITY_NAME), 0);
            }
        });

        return convertView;
    }
}

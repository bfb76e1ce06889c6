/*
 * Lists travel routes like the plain route list, but routes whose payment is PAY_TOTAL or PAY_BOOK
 * get an online-payment icon in front of the title. The icon is an ImageSpan laid over the first
 * character of a text made of the payment value followed by the title. When MyApplication.noImg is
 * 0, row pictures are bound through AppHelper.bindTitleImage with this adapter's AQuery; otherwise
 * the picture row is hidden.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.holder.ListHolder;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.MyApplication;

import java.util.List;

public final class TravelLinePayAdapter extends BaseAdapter {
    private Context context;
    /**
     * AQuery instance handed to AppHelper.bindTitleImage for every row picture.
     */
    private AQuery imageLoader;
    private List<TravelLineItemInfo> items;
    private LayoutInflater inflater;

    public TravelLinePayAdapter(Context context, List<TravelLineItemInfo> items) {
        super();
        // Each adapter creates its own AQuery from the given context.
        this.imageLoader = new AQuery(context);

        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder holder = null;

        final TravelLineItemInfo info = items.get(position);
        final String url = info.smallpic;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.travel_line_list_item, null);
            holder = new ListHolder();
            holder.photo = (ImageView)convertView.findViewById(R.id.ivTitle);
            holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.row = (LinearLayout)convertView.findViewById(R.id.llTitle);
            holder.badge = (ImageView)convertView.findViewById(R.id.ivLineType);
            holder.dateView = (TextView)convertView.findViewById(R.id.tvTravelPrice);
            holder.priceView = (TextView)convertView.findViewById(R.id.tvHits);
            holder.imageUrl = url;
            convertView.setTag(holder);
        } else {
            holder = (ListHolder)convertView.getTag();
        }

        holder.titleView.setText(info.title);
        String title = info.title;
        int payment = info.payment;
        // Without a payment flag the title is shown unchanged, wrapped in a SpannableString that
        // carries no span.
        SpannableString sb = new SpannableString(title);  
        if (payment == TravelLineItemInfo.PAY_TOTAL || payment == TravelLineItemInfo.PAY_BOOK) {
            // The leading character is replaced by the online-payment icon
            title = payment + " " +title;  
            sb = new SpannableString(title);
            Drawable d = context.getResources().getDrawable(R.drawable.icon_title_pay_online);
            if (d != null) {  
                // A drawable's bounds start empty, so the intrinsic size is set here; otherwise
                // the ImageSpan would draw nothing.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);  
                // If the drawable is missing, no span is set and the title keeps its plain
                // payment-value prefix.
                sb.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        holder.titleView.setText(sb);
        holder.priceView.setText(info.hits + "");
        holder.dateView.setText(info.price_cncn + "");

        AppHelper.setLabelIcon(holder.badge, info.typeid2);

        if (MyApplication.noImg == 0) {
            // Unlike the other line adapters, the picture is bound through AppHelper.bindTitleImage
            // with AQuery, not through the holder's cache checks.
            AppHelper.bindTitleImage(imageLoader, convertView, parent, url,position,0);
        } else {
            // Image mode off hides the whole picture row rather than just clearing the image.
            holder.row.setVisibility(View.GONE);
        }
        return convertView;
    }
}

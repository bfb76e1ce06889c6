/*
 * Shows a plain list of filter names, one TravelLineTopItem per row with its cn text in
 * tvFilterName, and reuses row views through the TopViewHolder kept in each view's tag.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.model_new.TravelLineTopItem;

import java.util.List;

public final class TravelLineTopAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<TravelLineTopItem> items;

    public TravelLineTopAdapter(Context context, List<TravelLineTopItem> items) {
        super();
        this.items = items;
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
        TopViewHolder holder = null;
        TravelLineTopItem item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.travel_line_top_item, null);
            holder = new TopViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.tvFilterName);
            convertView.setTag(holder);
        } else {
            holder = (TopViewHolder)convertView.getTag();
        }
        // The text is set on every bind, so a recycled row always shows its current item's cn.
        holder.title.setText(item.cn);
        return convertView;
    }
    
    /**
     * Holds the row's text view so recycled rows skip findViewById.
     */
    final class TopViewHolder {
        public TextView title;
    }

}

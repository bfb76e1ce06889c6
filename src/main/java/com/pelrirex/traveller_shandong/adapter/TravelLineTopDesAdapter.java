/*
 * Shows a single-choice list of filter names: the row at selectedPosition gets the checked
 * background and a visible check mark, and every other row gets the unchecked look. The selection
 * is only an index held here. Callers change it with setSelectedPosition, and rows show the change
 * when they are next bound.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.model_new.TravelLineTopItemDes;

import java.util.List;

public final class TravelLineTopDesAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<TravelLineTopItemDes> items;
    /**
     * Index of the highlighted row; it starts at 1, so the second row is checked before any choice
     * is made, and a value outside the list leaves no row checked.
     */
    private int selectedPosition;

    public TravelLineTopDesAdapter(Context context, List<TravelLineTopItemDes> items) {
        super();
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = 1;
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
        DesViewHolder holder = null;
        TravelLineTopItemDes item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.travel_line_top_des_item, null);
            holder = new DesViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.tvFilterName);
            holder.check = (ImageView)convertView.findViewById(R.id.ivItemSelected);
            holder.container = (LinearLayout)convertView.findViewById(R.id.llTravelLineTopDesItem);
            convertView.setTag(holder);
        } else {
            holder = (DesViewHolder)convertView.getTag();
        }

        // Both branches set the background and the check mark, so a recycled row never keeps the
        // look of the position it showed before.
        if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.fillter_des_item_check_selector);
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.container.setBackgroundResource(R.drawable.fillter_des_item_uncheck_selector);
            holder.check.setVisibility(View.INVISIBLE);
        }
        
        holder.title.setText(item.cn);
        return convertView;
    }
    
    /**
     * Stores the index only; the caller must refresh the list, for example with
     * notifyDataSetChanged, before visible rows change.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
    /**
     * Keeps the title, check mark and container of a row so rebinding skips findViewById.
     */
    final class DesViewHolder {
        public TextView title;
        public ImageView check;
        public LinearLayout container;
    }

}

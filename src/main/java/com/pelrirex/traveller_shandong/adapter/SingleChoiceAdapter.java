/*
 * Shows an array of strings as a single-choice list, placing a check icon only on the row whose
 * position equals selectedIndex. Rows are inflated from dlg_single_choice_item and reused through
 * a ViewHolder stored in the view tag.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;

public final class SingleChoiceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] items;
	/**
	 * Starts at 0, so the first item appears checked until setSelectedIndex is called.
	 */
	private int selectedIndex = 0;

	public SingleChoiceAdapter(Context context, String[] items) {
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dlg_single_choice_item,
					null);
			holder = new ViewHolder();
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.ivSingle);
			holder.labelView = (TextView) convertView.findViewById(R.id.tvSingleChoice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.labelView.setText(items[position]);
		// Unselected rows get a transparent image so that a recycled view which held the check
		// stops showing it.
		if (selectedIndex == position)
			holder.checkIcon.setImageResource(R.drawable.icon_check_selected);
		else
			holder.checkIcon.setImageResource(R.color.transparent);
		return convertView;
	}

	/**
	 * 单选.
	 */
	public void setSelectedIndex(int selectedIndex) {
		// Only stores the index; rows already on screen change once the adapter rebinds them, such
		// as after notifyDataSetChanged.
		this.selectedIndex = selectedIndex;
	}

	final class ViewHolder {
		public ImageView checkIcon;
		public TextView labelView;
	}
}

/*
 * Shows each CityInfo's Chinese name in the same row layout the indexed city list uses, with no
 * section index and no title-row styling. Rows are recycled through a CityListViewHolder kept in
 * the view's tag.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.model.CityInfo;

import java.util.List;

public final class CityListAdapter extends BaseAdapter {

	private List<CityInfo> cities;
	private LayoutInflater inflater;

	public CityListAdapter(Context context, List<CityInfo> cities) {
		this.cities = cities;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return cities.size();
	}

	public Object getItem(int position) {
		return cities.get(position);
	}

	/**
	 * The row position doubles as the item id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CityInfo city = cities.get(position);
		CityListViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.travel_city_search_item,
					null);
			holder = new CityListViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvCityName);
			holder.background = (LinearLayout) convertView
					.findViewById(R.id.llItemBg);
			convertView.setTag(holder);
		} else {
			holder = (CityListViewHolder) convertView.getTag();
		}

		// Only the name is set. The background view held in the holder is left as the layout
		// defines it, so every row looks the same.
		holder.nameView.setText(city.CN);

		return convertView;
	}

	final class CityListViewHolder {
		public TextView nameView;
		public LinearLayout background;
	}
}

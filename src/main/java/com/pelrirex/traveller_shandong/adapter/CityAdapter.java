/*
 * Feeds a list of CityInfo entries into rows inflated from travel_city_search_item, reusing row
 * views through a ViewHolder kept in each view's tag. Entries whose rank is one of the two title
 * ranks are drawn as section rows with their own background and text size. Every other entry is
 * drawn as a normal selectable row.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.util.TypedValue;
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

public final class CityAdapter extends BaseAdapter {
	private Context context;
	private List<CityInfo> cities;
	private LayoutInflater inflater;

	public CityAdapter(Context context, List<CityInfo> cities) {
		this.context = context;
		this.cities = cities;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityInfo cityInfo = cities.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.travel_city_search_item,
					null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tvCityName);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.llItemBg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.nameView.setText(cityInfo.CN);
		// Both branches set the background and the text size, so a recycled view that last showed
		// a title row is restyled when it now shows a normal city, and the reverse.
		if (cityInfo.rank == CityInfo.RANK_TITLE
				|| cityInfo.rank == CityInfo.RANK_HOT_TITLE) {
			holder.layout.setBackgroundResource(R.color.sort_city_bg);
			// getDimension already returns pixels, which is why the size is applied in
			// COMPLEX_UNIT_PX rather than scaled again.
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_sort));
		} else {
			holder.layout.setBackgroundResource(R.drawable.item_selector);
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_normal));
		}
		
		return convertView;
	}

	final class ViewHolder {
		public TextView nameView;
		public LinearLayout layout;
	}
}

/*
 * Shows destination cities as image cards. Each row gets a fixed height from a dimension resource,
 * the city title, a badge whose visibility follows the city's opened flag, and a title image. Rows
 * are recycled through a CardHolder tag. The image is bound by AppHelper.bindTitleImage, which
 * receives one AQuery instance per adapter together with the row, its parent, the URL and the
 * position.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.holder.CardHolder;
import com.pelrirex.traveller_shandong.model_new.DestinationCity;
import com.pelrirex.traveller_shandong.util.AppHelper;

import java.util.List;

/**
 * 目的地列表适配器
 */
public final class DestinationAdapter extends BaseAdapter {

	private Context context;
	private List<DestinationCity> cities;
	private LayoutInflater inflater;
	private AQuery imageLoader;

	public DestinationAdapter(Context context, List<DestinationCity> cities) {
		this.imageLoader = new AQuery(context);
		this.context = context;
		this.cities = cities;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return this.cities.size();
	}

	public Object getItem(int position) {
		return this.cities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DestinationCity city = cities.get(position); // 当前对象
		// getDimension returns pixels as a float; the cast truncates, so 180.6 becomes 180.
		int rowHeight = (int) context.getResources().getDimension(R.dimen.hot_city_iv_high);

		String imgUrl = city.img;

		CardHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.travel_line_destination_item, null);
			holder = new CardHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivTitle); // 标题图片

            holder.container= (RelativeLayout) convertView.findViewById(R.id.rlHotCityItem); // 容器布局
			holder.badge = (ImageView) convertView.findViewById(R.id.ivClose); // 状态标志
			holder.titleView = (TextView) convertView.findViewById(R.id.tvHotCity); // 标题

			holder.imageUrl = imgUrl;
            
			convertView.setTag(holder);
		} else {
			holder = (CardHolder) convertView.getTag();
		}

        // The height is applied on every bind, because a recycled row may come from another list,
        // and invalidate asks for a redraw at that height.
        holder.container.getLayoutParams().height = rowHeight;
        holder.container.invalidate();

        holder.titleView.setText(city.title);
		// The URL is stored again on every bind, so a recycled holder refers to the current city's
		// image and not the one it was created for.
		holder.imageUrl = imgUrl;

		// 是否已开通
		if (city.opened == -1) {
			// Only -1 hides the badge; any other value shows it.
			holder.badge.setVisibility(View.GONE);
		} else {
			holder.badge.setVisibility(View.VISIBLE);
		}

		// 加载标题图片
		AppHelper.bindTitleImage(imageLoader, convertView, parent, imgUrl, position, 200);

		return convertView;
	}
}

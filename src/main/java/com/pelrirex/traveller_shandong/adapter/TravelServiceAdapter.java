/*
 * Builds two kinds of rows from one list: entries with ad_flag 100 become plain group titles, and
 * the rest become agency rows with title, address, certificate icons and an optional picture.
 * getViewTypeCount and getItemViewType keep the two layouts from being recycled into each other,
 * and isEnabled keeps titles from being selected. A tap on an agency row opens that agency's
 * detail screen for result.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.TravelServiceDetialActivity;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.holder.ListHolder;
import com.pelrirex.traveller_shandong.model_new.TravelServiceInfo;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.pelrirex.traveller_shandong.util.MyApplication;

import java.util.List;

/**
 * 旅行社列表适配器: group titles (ad_flag 100) and agency rows; a row opens the agency's detail.
 */
public final class TravelServiceAdapter extends BaseAdapter {

	private static final int TITLE = 100;

	private Context context;
	private List<TravelServiceInfo> items;
	private LayoutInflater inflater;
	private LocalDataStore imageCache;
	private ImageLoader imageLoader;
	private Handler handler;

	public TravelServiceAdapter(Context context, List<TravelServiceInfo> items, ImageLoader imageLoader,
			Handler handler) {
		this.context = context;
		this.items = items;
		this.imageLoader = imageLoader;
		this.handler = handler;
		this.imageCache = LocalDataStore.getInstance(context);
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Titles are type 1 and agencies type 0; every type value must stay below the count of 2
		// returned above.
		return items.get(position).ad_flag == TITLE ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position).ad_flag != TITLE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TravelServiceInfo info = items.get(position);
		// Title rows use no holder; the text view is looked up on each bind, and only title views
		// are passed back here because of the view types.
		if (info.ad_flag == TITLE) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.travel_service_group_item, null);
			}
			((TextView) convertView.findViewById(R.id.tvGroupTitle)).setText(info.title);
			return convertView;
		}

		ListHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.travel_service_list_item, null);
			holder = new ListHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.ivTitle);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.dateView = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.row = (LinearLayout) convertView.findViewById(R.id.llCert);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		holder.titleView.setText(info.title);
		holder.dateView.setText(info.address);
		// A recycled row still holds the previous agency's certificate icons, so they are removed
		// before the current cert flags add new ones.
		holder.row.removeAllViews();
		AppHelper.addCertificateIcons(context, holder.row, info.cert);

		// The URL is set before any load starts, so the loader's match check compares against this
		// item; loaded is reset for the new item.
		holder.imageUrl = info.smallpic;
		holder.loaded = false;
		holder.photo.setImageDrawable(null);
		// noImg 0 means pictures are shown, checked in order: stored theme image, memory cache,
		// download. Any other value hides the picture view and loads nothing.
		if (MyApplication.noImg == 0) {
			holder.photo.setVisibility(View.VISIBLE);
			if (imageCache.hasThemeImage(info.smallpic)) {
				holder.photo.setImageBitmap(imageCache.getThemeImage(info.smallpic));
			} else if (BitmapCacheManager.getInstance().hasCachedImage(info.smallpic)) {
				holder.showCachedImage(context);
			} else {
				imageLoader.loadImage(handler, holder, context);
			}
		} else {
			holder.photo.setVisibility(View.GONE);
		}

		// context is cast to Activity here, so this adapter must be constructed with an Activity.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://app.travel.example/app.php?c=ios_lxs&m=lxs_show&lxs_id=" + info.id
						+ AppConfig.urlSuffix;
				((Activity) context).startActivityForResult(TravelServiceDetialActivity.createIntent(context, url), 0);
			}
		});
		return convertView;
	}
}

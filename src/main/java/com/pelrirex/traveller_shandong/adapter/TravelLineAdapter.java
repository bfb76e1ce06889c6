/*
 * Lists travel routes in a plain list, one TravelLineItemInfo per row, showing the title, hit
 * count, price and a type badge set by AppHelper.setLabelIcon. When MyApplication.noImg is 0, the
 * row picture comes from LocalDataStore, else from BitmapCacheManager, else from the shared
 * ImageLoader, which answers through the caller's Handler. Any other noImg value hides the picture
 * row instead. Rows reuse views through a ListHolder kept in the view tag.
 */
package com.pelrirex.traveller_shandong.adapter;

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
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.holder.ListHolder;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.pelrirex.traveller_shandong.util.MyApplication;

import java.util.List;

public final class TravelLineAdapter extends BaseAdapter {
    private Context context;
    private List<TravelLineItemInfo> items;
    private LocalDataStore imageCache;
    private LayoutInflater inflater;
    private BitmapCacheManager bitmapCache = null;
    private ImageLoader imageLoader = null;
    private Handler handler = null;
    public TravelLineAdapter(Context context, List<TravelLineItemInfo> items,ImageLoader imageLoader, Handler handler) {
        super();
        this.items = items;
        this.context = context;
        this.imageCache = LocalDataStore.getInstance(this.context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bitmapCache = BitmapCacheManager.getInstance();
        this.imageLoader =imageLoader;
        this.handler = handler;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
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
        // The view found by tvHits gets the hit count and the one found by tvTravelPrice gets the
        // price; appending "" turns each value into its String form.
        holder.priceView.setText(info.hits + "");
        holder.dateView.setText(info.price_cncn + "");

        // Sets the badge image for the route's typeid2 on every bind, so a recycled row shows the
        // badge of its current route.
        AppHelper.setLabelIcon(holder.badge, info.typeid2);

        if (MyApplication.noImg == 0) {
            // Clears a recycled row's old picture first, so it never shows another route's image
            // while the new one loads.
            holder.photo.setImageDrawable(null);
            // loadImage and showCachedImage receive no URL argument, so the current route's URL is
            // stored in the holder before either runs.
            holder.imageUrl = url;
            // Lookup order is the persistent local store, then the memory cache, then a network
            // load; the first hit wins.
            if(imageCache.hasThemeImage(url)){
                holder.photo.setImageBitmap(imageCache.getThemeImage(url));
            }else if(bitmapCache.hasCachedImage(url)){
                holder.showCachedImage(context);
            }else {
                imageLoader.loadImage(handler, holder, context);
            }
        } else {
            holder.row.setVisibility(View.GONE);
        }
        return convertView;
    }

}

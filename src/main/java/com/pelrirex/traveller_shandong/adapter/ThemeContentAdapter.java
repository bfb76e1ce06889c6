/*
 * Fills a grid of theme sub-categories, each cell showing an item's keyword and the picture at its
 * imgurl. Pictures are looked up first among LocalDataStore's theme images, then in
 * BitmapCacheManager. Only if neither has one is the picture requested from the shared
 * ImageLoader, which reports back through the caller's Handler. Cells reuse their views through an
 * ImageHolder stored as the view tag.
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
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.holder.ImageHolder;
import com.pelrirex.traveller_shandong.model_new.theme.ThemeListContentItem;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;
import com.pelrirex.traveller_shandong.util.ImageLoader;

import java.util.List;

public final class ThemeContentAdapter extends BaseAdapter {
    private List<ThemeListContentItem> items;
    /**
     * Per-context LocalDataStore instance, consulted before the in-memory bitmap cache.
     */
    private LocalDataStore imageCache;
    private LayoutInflater inflater;
    private BitmapCacheManager bitmapCache = null;
    private ImageLoader imageLoader = null;
    private Handler handler = null;
    private Activity activity;

    public ThemeContentAdapter(List<ThemeListContentItem> items, ImageLoader imageLoader, Handler handler,Activity activity) {
        super();
        this.imageCache = LocalDataStore.getInstance(activity);
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder = null;
        ThemeListContentItem item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.travel_theme_content_gv_item, null);
            holder = new ImageHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.ivThemeContentTitle);
            holder.label = (TextView)convertView.findViewById(R.id.tvThemeContentTitle);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder)convertView.getTag();
        }
        holder.label.setText(item.keyword);
        // Set before any lookup because showCachedImage and loadImage get the URL only through the
        // holder.
        holder.imageUrl = item.imgurl;
        if(imageCache.hasThemeImage(holder.imageUrl)){
            // A hit in the local store is drawn at once, with no call on the holder.
            holder.image.setImageBitmap(imageCache.getThemeImage(holder.imageUrl));
        }else if(bitmapCache.hasCachedImage(holder.imageUrl)){
            holder.showCachedImage(activity);
        }else {
            // A recycled cell drops the previous item's picture while its own loads.
            holder.image.setImageDrawable(null);
            imageLoader.loadImage(handler,holder,activity);
        }

        return convertView;
    }

}

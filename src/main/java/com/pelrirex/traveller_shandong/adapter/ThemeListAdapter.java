/*
 * Lists themes as cards, each showing the theme title and picture, its sub-category keywords
 * joined by slashes, and a grid whose ThemeContentAdapter lists those sub-categories. Tapping the
 * card header opens or closes the grid. Open themes are remembered in expandedThemes, so a
 * recycled card redraws the state of the theme it now shows. Opening a theme and tapping a grid
 * cell each log an analytics event through MobclickAgent, and a cell tap also starts
 * TravelLineThemeContentListActivity for that sub-category. Card pictures use the same order as
 * the other adapters: local store, then memory cache, then loader.
 */
package com.pelrirex.traveller_shandong.adapter;

import com.umeng.analytics.MobclickAgent;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.TravelLineThemeContentListActivity;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.holder.GridCardHolder;
import com.pelrirex.traveller_shandong.model_new.theme.ThemeListContentItem;
import com.pelrirex.traveller_shandong.model_new.theme.ThemeListItem;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.pelrirex.traveller_shandong.view.CustomGridView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ThemeListAdapter extends BaseAdapter {
    private List<ThemeListItem> themes;
    private LocalDataStore imageCache;
    private LayoutInflater inflater;
    private Context context;
    private BitmapCacheManager bitmapCache = null;
    private ImageLoader imageLoader = null;
    private Handler handler = null;
    Activity activity;

    public ThemeListAdapter(List<ThemeListItem> themes, ImageLoader imageLoader, Handler handler,Activity activity) {
        super();
        this.context = activity;
        this.imageCache = LocalDataStore.getInstance(this.context);
        this.themes = themes;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bitmapCache = BitmapCacheManager.getInstance();
        this.imageLoader =imageLoader;
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    /**
     * Themes whose grid is open; entries are added and removed only by the header click, and
     * membership uses the ThemeListItem objects' own equality.
     */
    private final Set<ThemeListItem> expandedThemes = new HashSet<ThemeListItem>();

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GridCardHolder holder;
        final ThemeListItem item = themes.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.travel_theme_list_item, null);
            holder = new GridCardHolder();
            holder.gridView = (CustomGridView)convertView.findViewById(R.id.gvThemeContent);
            holder.photo = (ImageView)convertView.findViewById(R.id.ivThemeTitle);
            holder.arrowIcon = (ImageView)convertView.findViewById(R.id.ivArrow);
            holder.keywordsView = (TextView)convertView.findViewById(R.id.tvThemeContent);
            holder.nameView = (TextView)convertView.findViewById(R.id.tvThemeTitle);
            holder.headerBar = (LinearLayout)convertView.findViewById(R.id.llThemeItem);
            holder.footerBar = (LinearLayout)convertView.findViewById(R.id.llThemeContent);
            convertView.setTag(holder);
        } else {
            holder = (GridCardHolder)convertView.getTag();
        }
        holder.nameView.setText(item.title);
        // Builds the keyword line: keywords A, B and C give "A/B/C", and an empty subcategory list
        // gives an empty line.
        int size = item.subcategory.size();
        StringBuffer strBuf = new StringBuffer();
        for (int count = 0;count < size;count++) {
            if (count == 0) {
                strBuf.append(item.subcategory.get(count).keyword);
            } else {
                strBuf.append("/" + item.subcategory.get(count).keyword);
            }
        }
        holder.keywordsView.setText(strBuf.toString());
        // The loader and showCachedImage read the picture URL from holder.imageUrl, so it is set
        // before the lookups below.
        holder.imageUrl = item.imgurl;
        if(imageCache.hasThemeImage(holder.imageUrl)){
            holder.photo.setImageBitmap(imageCache.getThemeImage(holder.imageUrl));
        }else if(bitmapCache.hasCachedImage(holder.imageUrl)){
            holder.showCachedImage(context);
        }else {
            imageLoader.loadImage(handler,holder,context);
        }

        List<ThemeListContentItem> subcategory = item.subcategory;
        // A fresh grid adapter is made on every bind, so the grid always lists the sub-categories
        // of the item bound now.
        ThemeContentAdapter adapter = new ThemeContentAdapter(subcategory,imageLoader,handler,activity);
        holder.gridView.setAdapter(adapter);
        // A recycled row shows the open state of the theme it now holds.
        holder.expanded = expandedThemes.contains(item);
        // The arrow uses INVISIBLE and keeps its space in the header, while the grid uses GONE so
        // a closed card takes no height.
        holder.arrowIcon.setVisibility(holder.expanded ? View.VISIBLE : View.INVISIBLE);
        holder.footerBar.setVisibility(holder.expanded ? View.VISIBLE : View.GONE);

        // Toggles the sub-category grid of this theme
        holder.headerBar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The expanded flag lives in the holder, kept per theme, and is flipped together
                // with the arrow and grid visibility.
                if (holder.expanded) {
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                    holder.footerBar.setVisibility(View.GONE);
                    holder.expanded = false;
                    expandedThemes.remove(item);
                } else {
                    // Only opening a theme logs the event; closing it is not tracked.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("theme_name", item.title);
                    MobclickAgent.onEvent(activity, "theme_main_show", map);

                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    holder.footerBar.setVisibility(View.VISIBLE);
                    holder.expanded = true;
                    expandedThemes.add(item);
                }

            }
        });

        // position here is the tapped grid cell, which indexes item.subcategory because the grid
        // adapter was built from that same list.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("theme_name", item.subcategory.get(position).keyword);
                // Uses the same event id as opening a theme, with the sub-category keyword as
                // theme_name.
                MobclickAgent.onEvent(activity, "theme_main_show", map);
                // Passes the sub-category keyword and then the parent theme's keyword, and starts
                // with request code 0.
                Intent intent = TravelLineThemeContentListActivity.createIntent(activity, item.subcategory.get(position).keyword,item.keyword);
                activity.startActivityForResult(intent,0);
            }
        });
        return convertView;
    }

}

/*
 * Backs an expandable list in which each group is one ThemeBannerContentList section, shown by its
 * section_title, and each child is a TravelLineItemInfo from that section's route_list. Group rows
 * reuse their inflated views through a GroupViewHolder kept in the view tag, and route rows do the
 * same through a ListHolder. A route row shows its title, hit count, price and type badge. Its
 * picture comes from BitmapCacheManager when cached, or else the shared ImageLoader fetches it
 * through the caller's Handler. Tapping a row's detail area opens TravelLineDetialActivity for
 * that route when the network is available.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.TravelLineDetialActivity;
import com.pelrirex.traveller_shandong.holder.ListHolder;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;
import com.pelrirex.traveller_shandong.model_new.theme.ThemeBannerContentList;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.pelrirex.traveller_shandong.util.MyApplication;

import java.util.List;

public final class ThemeBannerExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Every count and lookup reads this caller's list afresh on each call, so group and child
     * positions always index into it as it currently stands.
     */
    private List<ThemeBannerContentList> sections;
    Activity activity;
    private BitmapCacheManager bitmapCache = null;
    private ImageLoader imageLoader = null;
    private Handler handler = null;
    private LayoutInflater inflater;
    /**
     * Tag object for group rows, so a recycled title view skips findViewById.
     */
    final class GroupViewHolder {
        TextView title;
    }

    public ThemeBannerExpandableAdapter(Activity activity, List<ThemeBannerContentList> sections, ImageLoader imageLoader, Handler handler) {
        super();
        this.sections = sections;
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bitmapCache = BitmapCacheManager.getInstance();
        this.imageLoader = imageLoader;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose route_list is empty yields a group with no children.
        return sections.get(groupPosition).route_list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).route_list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions inside one group, so different groups share ids such as 0;
        // hasStableIds returning false tells the list not to treat them as tied to an item.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.travel_theme_banner_list_title, null);
            groupHolder = new GroupViewHolder();
            groupHolder.title = (TextView)convertView.findViewById(R.id.tvThemeBannerListTitle);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder)convertView.getTag();
        }
        groupHolder.title.setText(sections.get(groupPosition).section_title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ListHolder childHolder = null;
        // info is final because the click listener set further down captures it and reads line_id
        // and lxs_id when tapped.
        final TravelLineItemInfo info = sections.get(groupPosition).route_list.get(childPosition);
        final String url = info.smallpic;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.travel_line_list_item, null);
            childHolder = new ListHolder();
            childHolder.photo = (ImageView)convertView.findViewById(R.id.ivTitle);
            childHolder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
            childHolder.row = (LinearLayout)convertView.findViewById(R.id.llTitle);
            childHolder.detailRow = (LinearLayout)convertView.findViewById(R.id.llItem);
            childHolder.badge = (ImageView)convertView.findViewById(R.id.ivLineType);
            childHolder.dateView = (TextView)convertView.findViewById(R.id.tvTravelPrice);
            childHolder.priceView = (TextView)convertView.findViewById(R.id.tvHits);
            childHolder.imageUrl = url;
            convertView.setTag(childHolder);
        } else {
            childHolder = (ListHolder)convertView.getTag();
        }

        childHolder.titleView.setText(info.title);
        childHolder.priceView.setText(info.hits + "");
        childHolder.dateView.setText(info.price_cncn + "");
        AppHelper.setLabelIcon(childHolder.badge, info.typeid2);
        // Pictures are only shown in image mode 0
        if (MyApplication.noImg == 0) {
            // Clears the picture a recycled row held for another route, so nothing stale shows
            // while the new one loads.
            childHolder.photo.setImageDrawable(null);
            // ImageLoader.loadImage receives only the handler, holder and activity, so the URL to
            // fetch travels in holder.imageUrl, reset here for the row's current route even on
            // recycled holders.
            childHolder.imageUrl = url;
            if (bitmapCache.hasCachedImage(url)) {
                childHolder.showCachedImage(activity);
            }else {
                imageLoader.loadImage(handler,childHolder,activity);
            }
        } else {
            childHolder.row.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a recycled row opens the route it now shows and
        // not the one it was inflated for.
        childHolder.detailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppHelper.isNetworkAvailable(activity)){
                    // The detail address is built from the route's line_id and lxs_id, followed by
                    // AppConfig.urlSuffix.
                    String url = "http://app.travel.example/app.php?c=ios_xianlu&m=xianlu_show&line_id=" + info.line_id
                            + "&lxs_id=" + info.lxs_id + AppConfig.urlSuffix;
                    Intent intent = TravelLineDetialActivity.createIntent(activity,url,AppConfig.CITY_NAME);
                    // Started with request code 0, so any result reaches the activity's
                    // onActivityResult under that code.
                    activity.startActivityForResult(intent,0);
                }else{
                    // When offline, a tap only shows a short network error toast and opens
                    // nothing.
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}

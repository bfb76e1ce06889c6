/*
 * Binds each saved favorite line to a row and handles three actions on it. Tapping the badge
 * uploads a favorite that is not yet uploaded to the account, tapping the row opens its offline
 * detail, and a long press deletes it locally after confirmation. Upload state and offline
 * pictures come from the LocalDataStore; the shared memory cache is checked first and ImageLoader
 * is the last fallback. Uploads run on a plain thread and return through activity.runOnUiThread to
 * change views. Each change to the list or the stored state ends in notifyDataSetChanged and
 * listener.onLocalEvent, so the rows and the fragment are redrawn together.
 */
package com.pelrirex.traveller_shandong.adapter;

import com.umeng.analytics.MobclickAgent;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.LocalFavoritesFragment;
import com.pelrirex.traveller_shandong.MyAccountActivity;
import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.TravelLineDetialActivity;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.holder.CompactHolder;
import com.pelrirex.traveller_shandong.model_new.Favorites;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;
import com.pelrirex.traveller_shandong.util.ImageLoader;

import java.io.IOException;
import java.util.List;

/**
 * 收藏适配器.
 */
public final class LocalFavoritesAdapter extends BaseAdapter {
    Context context;
    Activity activity;
    /**
     * Created per adapter from the context; it answers the upload-state check, supplies offline
     * pictures and performs the deletes.
     */
    LocalDataStore dao;
    /**
     * The caller's own list object is kept, so removals made in the delete dialog change the
     * caller's list as well.
     */
    List<Favorites> favorites;
    LocalFavoritesFragment.LocalFavoritesListener listener;
    /**
     * Receives ImageLoader's posted show steps and message 4 when the last favorite is deleted.
     */
    Handler handler;
    private LayoutInflater inflater;
    private BitmapCacheManager cacheManager = null;
    private ImageLoader imageLoader = null;

    public LocalFavoritesAdapter(LocalFavoritesFragment.LocalFavoritesListener listener, Context context,
                             List<Favorites> favorites, ImageLoader imageLoader, Handler handler, Activity activity) {
        this.listener = listener;
        this.favorites = favorites;
        this.context = context;
        this.dao = new LocalDataStore(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cacheManager = BitmapCacheManager.getInstance();
        this.imageLoader = imageLoader;
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids shift after a deletion.
        return position;
    }

    /**
     * 初始化View.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Favorites favorite = favorites.get(position);
        final String imageUrl = favorite.smallpic;


        final CompactHolder holder;
        // A row is inflated only when there is nothing to recycle; otherwise the holder kept in
        // the view's tag supplies the already-found views.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.my_account_login_fav_list_item_new, null);
            holder = new CompactHolder();

            holder.badge = (ImageView) convertView.findViewById(R.id.ivFavCollectState);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivLineType);
            holder.photo = (ImageView) convertView.findViewById(R.id.ivTitle);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rlFavCollectState);
            holder.row = (LinearLayout) convertView.findViewById(R.id.llLineDetial);
            holder.hitsView = (TextView) convertView.findViewById(R.id.tvHits);
            holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.stateView = (TextView) convertView.findViewById(R.id.tvFavCollectState);
            holder.fromCityView = (TextView) convertView.findViewById(R.id.tvSetOutCity);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvLineTitle);
            holder.imageUrl = imageUrl;
            convertView.setTag(holder);
        } else {
            holder = (CompactHolder) convertView.getTag();
        }

        // Clears the previous item's picture from a recycled row, so it stays blank until this
        // item's picture is drawn.
        holder.photo.setImageDrawable(null);
        holder.photo.setDrawingCacheEnabled(true);

        /** 设置收藏的状态. */
        final String favLineId = favorite.line_id;
        // favState 0 hides the badge; favState 1 shows the upload badge and is the only state the
        // badge click acts on. When logged out, the badge is shown so that a tap can prompt for
        // login.
        if (AppConfig.isLoggedIn) {// 已登录
            if (dao.hasFavoriteUploadState(favLineId)) {
                holder.favState = 0;

                holder.container.setVisibility(View.GONE);
            } else {
                holder.favState = 1;
                AppHelper.showContent(holder.container, holder.badge, holder.stateView);
                holder.badge.setImageResource(R.drawable.icon_fav_upload);
            }
        } else {// 未登录
            AppHelper.showContent(holder.container, holder.badge, holder.stateView);
            holder.badge.setImageResource(R.drawable.icon_fav_upload);
        }

        AppHelper.setFavIcon(holder.icon, favorite.typeid2);
        holder.hitsView.setText(String.valueOf(favorite.hits));
        holder.priceView.setText(String.valueOf(favorite.price_cncn));
        holder.fromCityView.setText(favorite.from_city);
        holder.titleView.setText(favorite.title);
        // ImageLoader draws only if the holder still has this URL when the download ends, so a row
        // that was recycled in the meantime is not overwritten with the old item's picture.
        holder.imageUrl = imageUrl;

        final String line_id = favorite.line_id;

        // Lookup order is memory cache, then the bitmap stored for this line, then the network; a
        // stored bitmap is drawn directly and is not added to the memory cache.
        if (cacheManager.hasCachedImage(holder.imageUrl)) {
            // 如果有缓存图片，直接显示
            holder.showCachedImage();
        } else {
            // 没有缓存要从数据库读取或从网页加载图片
            Bitmap bitmap = dao.getFavoriteImage(line_id);
            if (bitmap != null)
                holder.photo.setImageBitmap(bitmap);
            else
                imageLoader.loadImage(handler, holder);
        }

        // 收藏上传点击
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isLoggedIn) {
                    switch (holder.favState) {
                        case 1:
                            MobclickAgent.onEvent(context, "fav_upload");
                            // Shows the uploading text while the request runs; each outcome below
                            // restores or rebinds the badge.
                            AppHelper.showErrorState(holder.container, holder.badge, holder.stateView,
                                    R.string.fav_uploading);

                            new Thread(new Runnable() {
                                public void run() {
                                    // Login is checked again on the worker thread because the
                                    // session may have ended between the tap and the thread
                                    // starting.
                                    if (AppConfig.isLoggedIn) {
                                        final String link = "http://app.travel.example/app.php?c=ios_account"
                                                + "&m=add_fav&line_id=" + favorite.line_id + AppConfig.urlSuffix;
                                        // Blocks this worker thread on the network; an empty
                                        // result is handled as a timeout below.
                                        final String result = AppHelper.postWithSession(link);
                                        
                                        if (!TextUtils.isEmpty(result)) {
                                        	// Views and toasts are touched only on the UI thread,
                                        	// so the reply is handled inside runOnUiThread.
                                        	activity.runOnUiThread(new Runnable() {
	                                            @Override
	                                            public void run() {
	                                            	// Any reply text containing "ok" counts as success.
	                                            	if (result.contains("ok")) {
	                                                    try {
	                                                        // Records state 0 for this line under the current
	                                                        // uid. notifyDataSetChanged then rebinds the rows so
	                                                        // the upload-state check runs again, and
	                                                        // onLocalEvent informs the fragment.
	                                                        dao.saveFavoriteState(AppConfig.uid, 0, favorite.line_id);
	                                                        Toast.makeText(activity, R.string.fav_local_upload_success,
	                                                                Toast.LENGTH_SHORT).show();
	                                                    } catch (IOException e) {
	                                                        e.printStackTrace();
	                                                    }
	                                                    notifyDataSetChanged();
	                                                    listener.onLocalEvent();
	                                                } else {
	                                                	// 失败时显示未完成的标签，可以重新上传。
	                                                    AppHelper.showContent(holder.container, holder.badge, holder.stateView);
	                                                    Toast.makeText(activity,
	                                                            R.string.fav_local_upload_error,
	                                                            Toast.LENGTH_SHORT).show();
	                                                }
	                                            }

	                                        });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppHelper.showContent(holder.container, holder.badge,
                                                            holder.stateView);
                                                }
                                            });
                                            AppHelper.showTimeoutToast(activity);
                                        }
	                                }
                            	}
                            }).start();
                            break;
                        default:
                            break;
                    }
                } else {
                    // When logged out, the tap only prompts and opens the account screen with
                    // request code 0; no upload is attempted.
                    Toast.makeText(context, R.string.collect_login_first,
                            Toast.LENGTH_SHORT).show();

                    activity.startActivityForResult(
                            MyAccountActivity.newFavoriteIntent(context), 0);
                }
            }
        });
        // 行点击
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail is built from the favorite object itself plus the current city, so it
                // needs no network lookup by id.
                activity.startActivityForResult(
                        TravelLineDetialActivity.createOfflineIntent(
                                context, favorite, AppConfig.CITY_NAME), 0);
            }
        });
        // 长按删除本地收藏
        holder.row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // show() runs before setContentView so that the dialog's window content exists;
                // the custom layout then replaces it.
                final AlertDialog confirmDlg = new AlertDialog.Builder(context)
                        .create();
                confirmDlg.show();
                Window window = confirmDlg.getWindow();
                window.setContentView(R.layout.dlg_fav_cancel);
                // 确认
                LinearLayout layout = (LinearLayout) window.findViewById(R.id.llConfirm);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the favorite and its stored line detail are removed, so no offline
                        // copy of the line is left behind.
                        dao.deleteFavorite(favorite.line_id);
                        dao.deleteLineDetail(favorite.line_id);
                        Toast.makeText(context, R.string.fav_cancel_successed,
                                Toast.LENGTH_SHORT).show();
                        // Removes by the position bound to this row; the refresh below rebinds
                        // every row, so the remaining rows get their new positions.
                        favorites.remove(position);

                        listener.onLocalEvent();

                        // Checked after the removal, so deleting the final favorite is what sends
                        // message 4.
                        if (favorites.size() == 0)
                            handler.sendEmptyMessage(4);

                        notifyDataSetChanged();
                        confirmDlg.dismiss();
                    }
                });
                // 取消
                layout = (LinearLayout) window.findViewById(R.id.llCancel);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDlg.dismiss();
                    }
                });
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });

        return convertView;
    }
}

/*
 * Binds a list of Favorites to list rows and handles three row actions: tapping the badge stores a
 * favorite for offline use, tapping the row opens its detail screen, and a long press confirms and
 * cancels the favorite on the server. getView reuses a CompactHolder kept in the view tag. When
 * logged in, it reads each line's download state from LocalDataStore. It then shows a cached image
 * or asks ImageLoader to load one through the handler. Saving offline and cancelling both do their
 * network work on background threads, and cancel results go back to the UI thread, where they
 * change the caller's list directly.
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

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.TravelLineDetialActivity;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.holder.CompactHolder;
import com.pelrirex.traveller_shandong.OnlineFavoritesFragment.FavoritesListener;
import com.pelrirex.traveller_shandong.model_new.Favorites;
import com.pelrirex.traveller_shandong.model_new.TravelLineDetial;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

/**
 * Adapter for line collections.
 * 
 */
public final class FavoritesAdapter extends BaseAdapter {
	
	 /**
	  * Called after every badge tap and after a successful cancel, so the owner can react to the
	  * changed favorites.
	  */
	 FavoritesListener changeListener;
	Context context;
	/**
	 * Local store keyed by line_id; it holds the download state, the saved favorites and the line
	 * details.
	 */
	LocalDataStore favoriteDao;
	private LayoutInflater inflater;
	/**
	 * The caller's list, held by reference; onCancelFavoriteResult removes items from it, so the
	 * caller sees the same change.
	 */
	List<Favorites> favorites;
	private BitmapCacheManager imageCache = null;
	private ImageLoader imageLoader = null;
	/**
	 * Passed to ImageLoader for image loads, and sent message 4 when the last favorite is removed.
	 */
	Handler handler = null;
	Activity activity;

	public FavoritesAdapter(FavoritesListener changeListener, Context context, List<Favorites> favorites,ImageLoader imageLoader,
			Handler handler,Activity activity) {
		this.changeListener = changeListener;
		this.favorites = favorites;
		this.context = context;
		this.favoriteDao = new LocalDataStore(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = BitmapCacheManager.getInstance(); 
		this.imageLoader  = imageLoader;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return favorites.size();
	}


	@Override
	public final Object getItem(int position) {
		return favorites.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so the ids after a removed item shift down by one.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		final CompactHolder holder;
		// The click listeners below capture this item, its holder and its position as they are at
		// bind time.
		final Favorites favorites = this.favorites.get(position);
		final String url = favorites.smallpic;
		// A new row inflates the layout once and caches its view lookups in the holder; a recycled
		// row takes that holder back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.my_account_login_fav_list_item_new, null);
			holder = new CompactHolder();
			holder.badge = (ImageView) convertView.findViewById(R.id.ivFavCollectState);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivLineType);
			holder.photo = (ImageView) convertView.findViewById(R.id.ivTitle);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rlFavCollectState);
			holder.row = (LinearLayout)convertView.findViewById(R.id.llLineDetial); 
	        holder.hitsView = (TextView)convertView.findViewById(R.id.tvHits);
	        holder.stateView = (TextView)convertView.findViewById(R.id.tvFavCollectState);
	        holder.priceView = (TextView)convertView.findViewById(R.id.tvPrice);
	        holder.fromCityView = (TextView)convertView.findViewById(R.id.tvSetOutCity);
	        holder.titleView = (TextView)convertView.findViewById(R.id.tvLineTitle);
	        holder.imageUrl = url;
			convertView.setTag(holder);
		} else {
			holder = (CompactHolder) convertView.getTag();
		}
		
		// Clearing the image stops a recycled row from showing another favorite's picture while
		// the new one loads. The drawing cache lets cacheFavoriteOffline copy the shown image.
		holder.photo.setImageDrawable(null);
		holder.photo.setDrawingCacheEnabled(true);
		final String line_id = favorites.line_id;
		// favState is set only in account mode. Otherwise the holder keeps whatever state it last had.
		if (AppConfig.isLoggedIn) {
			// account mode
			if (favoriteDao.hasFavoriteDownloadState(line_id)) {
				// State 2 means already downloaded and 3 means not yet; the badge click acts only
				// on 3.
				holder.favState = 2;
				// already downloaded, hide the badge
				holder.container.setVisibility(View.GONE);
			} else {
				holder.favState = 3;
				AppHelper.showContent(holder.container, holder.badge, holder.stateView);
				holder.badge.setImageResource(R.drawable.icon_fav_download);
			}
		} 
		 AppHelper.setFavIcon(holder.icon,favorites.typeid2);
		 holder.hitsView.setText(String.valueOf(favorites.hits));
		 holder.priceView.setText(String.valueOf(favorites.price_cncn));
		 holder.fromCityView.setText(favorites.from_city);
		 holder.titleView.setText(favorites.title);
		 holder.imageUrl = url;
		String image_url = holder.imageUrl;
		// The loader gets the holder, which carries imageUrl, so it knows which image to fetch and
		// where to put it.
		if (imageCache.hasCachedImage(image_url)) {
			holder.showCachedImage();
		} else {
			imageLoader.loadImage(handler, holder);
		}
		// The listener is set again on every bind so it uses the current holder and position, not
		// those of an earlier row.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
         // Only favState 3 (not yet downloaded) starts a download. Any other state goes straight to the
         // refresh and the listener call.
         switch (holder.favState) {
			case 3:
				// Records an analytics event for the download tap.
				MobclickAgent.onEvent(context, "fav_download");
				// 下载成为可以离线访问的收藏
				AppHelper.showErrorState(holder.container, holder.badge,
						holder.stateView, R.string.fav_downloading);
				// The copy comes from the photo view's drawing cache, so it contains whatever
				// image the row is showing at that moment.
				cacheFavoriteOffline(holder.photo, position);
				Toast.makeText(context,R.string.fav_account_download_successed,Toast.LENGTH_SHORT).show();
				break;
         }
         // Rebinding every row makes each badge read its state again from favoriteDao.
         notifyDataSetChanged();
         changeListener.onFavoritesEvent();
         }
		});
		
		holder.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 // Request code 0 returns the detail screen's result to the activity. The detail
			 // address is built from line_id, lxs_id and AppConfig.urlSuffix.
			 activity.startActivityForResult(TravelLineDetialActivity.createIntent(context,"http://app.travel-site.example/app.php?c=ios_xianlu&m=xianlu_show&line_id="+favorites.line_id+"&lxs_id="+favorites.lxs_id+AppConfig.urlSuffix,AppConfig.CITY_NAME), 0);
			}

		});
		holder.row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showCancelDialog(favorites ,  holder,  position);
				// Returning true consumes the long press so the row's click does not also fire.
				return true;
			}
		});
		return convertView;
	}
	
	
	/**
	 * 获取网络详细数据
	 */

	
	private int detailRetryCount = 0;

	/**
	 * Each attempt runs on a new thread. A usable reply is parsed with Gson and stored together
	 * with the bitmap taken from the row.
	 */
	final void fetchLineDetail(final Favorites favorite,final Bitmap bitmap) {
		final String detailUrl = "http://app.travel-site.example/app.php?c=ios_xianlu&m=xianlu_show&line_id="+favorite.line_id+"&lxs_id="+favorite.lxs_id+AppConfig.urlSuffix;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String response = AppHelper.postWithSession(detailUrl);
				if (!TextUtils.isEmpty(response)
						&& !response.contains("error")) {
					detailRetryCount = 0;
					Gson gson = new Gson();
					// Trimming removes surrounding whitespace before Gson parses the reply into a
					// TravelLineDetial.
					TravelLineDetial detial = gson.fromJson(response.trim(), new TypeToken<TravelLineDetial>() { }.getType());
					saveDetailOffline(detial,bitmap);
				} else {
					// An empty reply, or one containing "error", starts another attempt on a fresh
					// thread, with no delay, up to three attempts in all.
					if (++detailRetryCount < 3) {
						fetchLineDetail(favorite, bitmap);
					} else {
						detailRetryCount = 0;
					}
				}
			}
		};
		new Thread(r).start();
	}

	
	
	/**
	 * 将该收藏设为可以离线访问的收藏
	 * 
	 * @param position
	 */
	private void cacheFavoriteOffline(ImageView iv,int position) {
		try {
			// The Bitmap is built before the drawing cache is turned off two lines below.
			Bitmap b = Bitmap.createBitmap(iv.getDrawingCache());
			favoriteDao.saveFavorite(favorites.get(position),b);
			iv.setDrawingCacheEnabled(false);
			// When logged in, the favorite is marked with state 1 for the current uid. The detail
			// is fetched only when none is stored yet for this line_id.
			if (AppConfig.isLoggedIn) {
				// account mode
				favoriteDao.saveFavoriteState(AppConfig.uid,1,favorites.get(position).line_id);
				// 获取完整数据
				Favorites fav = favorites.get(position);
		 		if(!favoriteDao.hasLineDetail(fav.line_id)){
					fetchLineDetail(fav,b);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void saveDetailOffline(TravelLineDetial detail,Bitmap clickedImg) {
		// A null parse result is skipped rather than stored.
		if(detail != null){
			try {
				favoriteDao.saveLineDetail(detail,clickedImg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The custom layout is set on the dialog's window after show(), and its two buttons are then
	 * looked up in that window.
	 */
	private void showCancelDialog(final Favorites favorites, final CompactHolder holder,final int position) {
		final AlertDialog dlg = new AlertDialog.Builder(this.context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dlg_fav_cancel);
		LinearLayout confirmButton = (LinearLayout) window.findViewById(R.id.llConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes at once, and the cancel result is handled later from the
				// background thread.
				cancelFavoriteAsync(holder, favorites.id, favorites.line_id, position);
				dlg.dismiss();
			}
		});
		LinearLayout cancelButton = (LinearLayout) window.findViewById(R.id.llCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * Does nothing unless logged in. The post runs off the UI thread, and any work that touches
	 * views or the list is handed to runOnUiThread.
	 */
	private void cancelFavoriteAsync(final CompactHolder holder,final String id, final String lineId,final int position) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (AppConfig.isLoggedIn) {
					// asynchronously cancel favorite task
					final String result = AppHelper.postWithSession("http://app.travel-site.example/app.php?c=ios_account&m=cancel_fav&fav_id="+ id+AppConfig.urlSuffix);
					// An empty reply counts as a failed request: the badge is hidden and a timeout
					// toast is shown.
					if (!TextUtils.isEmpty(result)) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
				               onCancelFavoriteResult( holder,  result,  lineId, position);
							}
						});
					} else {
						// request failed
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								holder.container.setVisibility(View.GONE);
							}
						});
						AppHelper.showTimeoutToast(activity);
					}
				}
			}
		};

		new Thread(r).start();
	}
	
	private void onCancelFavoriteResult(CompactHolder holder,String result, String lineId, int position) {
		// Success means the reply contains "ok". The local download state is deleted and the item
		// at the captured position is removed before the listener and the list are told.
		if (result.contains("ok")) {
			favoriteDao.deleteFavoriteState(lineId);
			Toast.makeText(activity, R.string.fav_local_cancel_success, Toast.LENGTH_SHORT).show();
			// notify change in fragment
			favorites.remove(position);
			changeListener.onFavoritesEvent();
			// notify no favorites data list if deleted item is last or single one
			if (favorites.size() == 0) {
				// The handler is signalled only when this removal empties the list.
				handler.sendEmptyMessage(4);
			}
			notifyDataSetChanged();
		} else {
			// Any other reply hides the badge and reports the failure, and the item stays in the
			// list.
			holder.container.setVisibility(View.GONE);
			Toast.makeText(activity, R.string.fav_local_cancel_faild,Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Shows favorites read from a local store in a pull-to-refresh list, with an empty view when
 * nothing is stored. Each load reads a page from LocalDataStore on the calling thread into
 * favoriteList, which the adapter also holds, and then posts a delayed message to the handler. The
 * handler refreshes the adapter and tells PullDownView which kind of load ended. After a further
 * delay it enables or disables load-more from the page's nextpage. The hosting activity must
 * implement LocalFavoritesListener, which onAttach checks before onCreateView builds the adapter
 * with it.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrirex.traveller_shandong.adapter.LocalFavoritesAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model_new.Favorites;
import com.pelrirex.traveller_shandong.model_new.MyAccountFav_Local;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.pelrirex.traveller_shandong.view.PullDownView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LocalFavoritesFragment extends Fragment implements
		View.OnClickListener, PullDownView.PullDownListener {

	private Activity activity;
	private ViewGroup rootView;
	private PullDownView pullDownView;
	private ListView listView;
	private LinearLayout reloadButtonLayout;
	private LinearLayout loadingLayout;
	private LinearLayout dataNullLayout;
	/**
	 * Set in onAttach, which runs before onCreateView, so it is non-null when handed to the
	 * adapter.
	 */
	LocalFavoritesListener callback;

	public interface LocalFavoritesListener {
		public void onLocalEvent();
	}

	public static Fragment newInstance(String title) {
		Fragment fragment = new LocalFavoritesFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.my_account_login_fav_list_local, null);
		pullDownView = (PullDownView) rootView.findViewById(R.id.pdvFavLists);

		listView = pullDownView.getListView();
		// Keeps row children from taking focus, so the rows themselves take focus.
		listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		reloadButtonLayout = (LinearLayout) rootView.findViewById(R.id.llReloadBtn);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.llReload);
		dataNullLayout = (LinearLayout) rootView.findViewById(R.id.llDataNull);
		activity = getActivity();
		loadingLayout.setVisibility(View.GONE);
		imageLoader = new ImageLoader();
		// The store must exist before loadLocal(10) below reads from it; the adapter shares
		// favoriteList, so later edits to that list appear after notifyDataSetChanged.
		cache = new LocalDataStore(activity);
		adapter = new LocalFavoritesAdapter(callback, activity, favoriteList,
				imageLoader, handler, activity);
		listView.setAdapter(adapter);
		listView.setSelector(R.color.transparent);
		listView.setDivider(null);
		// Initial load with state 10; its finishing message is delayed 500 ms, so the listeners
		// and showInitialLoading below are set first.
		loadLocal(10);
		pullDownView.setOnPullDownListener(this);
		reloadButtonLayout.setOnClickListener(this);
		pullDownView.showInitialLoading();
		return rootView;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (LocalFavoritesListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement LocalFavoritesListener");
		}
	}







	/**
	 * Message codes: 2 refreshes the adapter and, when obj holds an Integer state, finishes that
	 * load; 3 toggles load-more; 4 shows the empty view. It is created with the fragment and is
	 * also passed to the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				adapter.notifyDataSetChanged();
				if (msg.obj != null) {
					int state = (Integer) msg.obj;
					finishLoading(state);
				}
				break;
			case 3:
				// A nextpage of 0 means there is no further page; a null localFavorites also
				// disables load-more.
				if (localFavorites != null && localFavorites.nextpage != 0) {
					pullDownView.enableLoadMore();
				} else {
					pullDownView.disableLoadMore();
				}
				break;
			case 4:
				showEmpty();
				break;
			}
		}
	};

	private MyAccountFav_Local localFavorites;
	/**
	 * loadLocal reads the page held here, starting at 0, while onLoadMore follows nextpage
	 * instead.
	 */
	private int page = 0;
	private LocalDataStore cache;

	/**
	 * Shows the list again and hides the empty and loading views before reloading as a pull-down
	 * refresh (11).
	 */
	public final void refresh() {
		pullDownView.setVisibility(View.VISIBLE);
		dataNullLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		loadLocal(11);
	}

	private LocalFavoritesAdapter adapter = null;
	private ImageLoader imageLoader = null;
	private List<Favorites> favoriteList = new ArrayList<Favorites>();

	private void showEmpty() {
		dataNullLayout.setVisibility(View.VISIBLE);
		pullDownView.setVisibility(View.GONE);
	}

	/**
	 * Replaces favoriteList with the stored page; if the read throws, clear is skipped and the
	 * list keeps its old items. The delayed message carries state, so loadLocal(11) ends in
	 * notifyRefreshDone.
	 */
	private void loadLocal(final int state) {
		try {
			localFavorites = cache.getFavorites(page);
			favoriteList.clear();
			favoriteList.addAll(localFavorites.list);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// The empty view appears at once, but the loading indicator still closes through the
		// delayed message.
		if (favoriteList.size() == 0) {
			showEmpty();
		}
		Message message = new Message();
		message.what = 2;
		message.obj = state;
		handler.sendMessageDelayed(message, 500);
	}

	// 10: first load, 11: pull-down refresh, 12: load more
	private void finishLoading(int state) {
		switch (state) {
		case 10:// 刷新
			pullDownView.notifyInitialLoadDone();
			break;
		case 11:// 刷新
			pullDownView.notifyRefreshDone();
			break;
		case 12:// 加载更多
			pullDownView.notifyLoadMoreDone();
			break;
		}
		// Load-more is re-evaluated 200 ms after the load is reported done, through message 3.
		handler.sendEmptyMessageDelayed(3, 200);
	}

	@Override
	public void onRefresh() {
		loadLocal(11);
	}

	@Override
	public void onLoadMore() {
		// A positive nextpage reads that page and appends it after the earlier items; otherwise
		// the load-more indicator closes at once.
		if (localFavorites.nextpage > 0) {
			try {
				localFavorites = cache.getFavorites(localFavorites.nextpage);
				favoriteList.addAll(localFavorites.list);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.what = 2;
			message.obj = 12;
			handler.sendMessageDelayed(message, 500);
		} else {
			finishLoading(12);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The reload button hides the loading view and reloads as an initial load (10).
		case R.id.llReloadBtn:
			loadingLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			loadLocal(10);
			break;
		default:
			break;
		}

	}

}

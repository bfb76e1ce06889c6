/*
 * Shows the logged-in user's favorites, fetched from a server, in a pull-to-refresh list,
 * switching among list, login-prompt, empty and network-error views. Fetches run on new threads
 * through AppHelper.postWithSession, and Gson parses the replies into MyAccountFav. Changes to
 * favoriteList, which the adapter also holds, are posted to the handler. After each fetch a
 * delayed message 2 refreshes the adapter and tells PullDownView which load ended. Message 3 then
 * enables load-more only when nextUrl is non-empty. The hosting activity must implement
 * FavoritesListener.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrirex.traveller_shandong.adapter.FavoritesAdapter;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.Favorites;
import com.pelrirex.traveller_shandong.model_new.MyAccountFav;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.pelrirex.traveller_shandong.view.PullDownView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public  final class OnlineFavoritesFragment extends Fragment implements
		View.OnClickListener, PullDownView.PullDownListener {

	private  Activity activity;
	private ViewGroup rootView;
	private MyAccountFav favorites;
	private PullDownView pullDownView;
	private ListView listView;
	private LinearLayout reloadButtonLayout;
	private LinearLayout reloadLayout;
	private LinearLayout loginFirstLayout;
	private LinearLayout loginLayout;
	private LinearLayout dataNullLayout;
	/**
	 * Set in onAttach, which runs before onCreateView, so the adapter receives it non-null.
	 */
	FavoritesListener callback;

	public interface FavoritesListener {
		public void onFavoritesEvent();
	}

	public static Fragment newInstance(String title) {
		Fragment fragment = new OnlineFavoritesFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(
				R.layout.my_account_login_fav_list_online, null);

		pullDownView = (PullDownView) rootView.findViewById(R.id.pdvFavLists);

		listView = pullDownView.getListView();
		listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		reloadButtonLayout = (LinearLayout) rootView
				.findViewById(R.id.llReloadBtn);
		reloadLayout = (LinearLayout) rootView.findViewById(R.id.llReload);
		loginFirstLayout = (LinearLayout) rootView
				.findViewById(R.id.llLoginFirst);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.llLogin);
		dataNullLayout = (LinearLayout) rootView.findViewById(R.id.llDataNull);
		activity =  getActivity();

		reloadLayout.setVisibility(View.GONE);

		imageLoader = new ImageLoader();

		// The adapter shares favoriteList, so the list changes made below appear after
		// notifyDataSetChanged.
		adapter = new FavoritesAdapter(callback,
				activity, favoriteList, imageLoader, handler, activity);
		listView.setAdapter(adapter);
		listView.setSelector(R.color.transparent);
		listView.setDivider(null);
		// First fetch (state 10) runs on a worker thread; its finishing message is delayed 500 ms,
		// so the listeners below are set first.
		loadFavorites(10);
		pullDownView.setOnPullDownListener(this);
		reloadButtonLayout.setOnClickListener(this);
		loginLayout.setOnClickListener(this);

		pullDownView.showInitialLoading();
		return rootView;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (FavoritesListener)  activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FavoritesListener");
		}
	}







	/**
	 * Message codes: 2 refreshes the adapter and finishes the load named by obj, 3 toggles
	 * load-more from nextUrl, and 4 shows the empty view.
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
				// An empty nextUrl marks the last page.
				if (nextUrl.equals("")) {
					pullDownView.disableLoadMore();
				} else {
					pullDownView.enableLoadMore();
				}
				break;

			case 4:
				showState(PAGE_STATE_KEY_NULL);
				break;
			}
		}
	};

	/**
	 * View states for showState: 0 list, 1 login prompt, 2 empty, 3 network error.
	 */
	private static final int PAGE_STATE_KEY_NETERROR = 3;
	private static final int PAGE_STATE_KEY_LOGINFIRST = 1;
	private static final int PAGE_STATE_KEY_NULL = 2;

	/**
	 * Posts to the UI thread so worker threads may call it; each state shows exactly one of the
	 * four views and hides the other three.
	 */
	private void showState(final int state) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (state) {
				case PAGE_STATE_KEY_NORMAL:
					pullDownView.setVisibility(View.VISIBLE);
					loginFirstLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.GONE);
					dataNullLayout.setVisibility(View.GONE);
					break;

				case PAGE_STATE_KEY_LOGINFIRST:
					pullDownView.setVisibility(View.GONE);
					loginFirstLayout.setVisibility(View.VISIBLE);
					reloadLayout.setVisibility(View.GONE);
					dataNullLayout.setVisibility(View.GONE);
					break;
				case PAGE_STATE_KEY_NULL:
					pullDownView.setVisibility(View.GONE);
					loginFirstLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.GONE);
					dataNullLayout.setVisibility(View.VISIBLE);
					break;
				case PAGE_STATE_KEY_NETERROR:
					pullDownView.setVisibility(View.GONE);
					loginFirstLayout.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.VISIBLE);
					dataNullLayout.setVisibility(View.GONE);
					break;
				}

			}
		});
	}

	/**
	 * Returns to the list view and fetches again as a pull-down refresh (11).
	 */
	public final void refresh() {
		showState(PAGE_STATE_KEY_NORMAL);
		loadFavorites(11);
	}

	private static final int PAGE_STATE_KEY_NORMAL = 0;

	FavoritesAdapter adapter = null;
	ImageLoader imageLoader = null;
	private List<Favorites> favoriteList = new ArrayList<Favorites>();

	private void loadFavorites(final int state) {
		// When not logged in, only the login prompt is shown; no request and no finishing message
		// are sent.
		if (AppConfig.isLoggedIn) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String data = AppHelper
							.postWithSession("http://app.travel.example/app.php?c=ios_account&m=favorites"
									+ AppConfig.urlSuffix);

					if (!TextUtils.isEmpty(data)) {
						Gson gson = new Gson();
						// A reply containing the text error picks a view from its numeric code:
						// ORDER_FAV_NO_EXITS shows the empty view, the other two listed codes show
						// the network-error view, and any other code leaves the views as they are.
						if (data.contains("error")) {
							ErrorState errorState = AppHelper
									.parseErrorState(data);

							final int errorstate = Integer
									.parseInt(errorState.error);

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									switch (errorstate) {
									case ErrorState.ORDER_FAV_NO_EXITS:
										showState(PAGE_STATE_KEY_NULL);
										break;
									case ErrorState.ORDER_FAV_LIST_NO_EXITS:
										showState(PAGE_STATE_KEY_NETERROR);
										break;
									case ErrorState.ORDER_FAV_GET_ERROR:
										showState(PAGE_STATE_KEY_NETERROR);
										break;
									}

								}
							});

						} else {
							favorites = gson.fromJson(data.trim(),
									new TypeToken<MyAccountFav>() {
									}.getType());
							// Runs on the handler's thread; this post is queued before the delayed
							// message 2 below, so the list is filled before notifyDataSetChanged
							// runs.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (favorites == null) {
										showState(PAGE_STATE_KEY_NETERROR);
									} else {

										// For example, nextpage 3 gives the favorites URL ending
										// in &page=3; a nextpage of 0 clears nextUrl, which later
										// disables load-more.
										if (favorites.nextpage != 0) {
											nextUrl = "http://app.travel.example/app.php?c=ios_account&m=favorites"
													+ AppConfig.urlSuffix
													+ "&page="
													+ favorites.nextpage;
										} else {
											nextUrl = "";
										}
										favoriteList.clear();
										favoriteList.addAll(favorites.list);

										if (favoriteList.size() == 0) {
											showState(PAGE_STATE_KEY_NULL);
										}

									}
								}
							});

						}
					} else {
						// An empty reply shows the network-error view; the finishing message below
						// is still sent.
						showState(PAGE_STATE_KEY_NETERROR);
					}

					// Reached after each branch above, so the pull-down indicator for this state
					// is closed on error replies too.
					Message message = new Message();
					message.what = 2;
					message.obj = state;
					handler.sendMessageDelayed(message, 500);

				}
			});
			thread.start();

		} else {
			showState(PAGE_STATE_KEY_LOGINFIRST);
		}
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
		handler.sendEmptyMessageDelayed(3, 200);
	}

	/**
	 * Next-page URL; empty means there is no further page. Each parsed reply sets it.
	 */
	private String nextUrl = "";

	@Override
	public void onRefresh() {
		loadFavorites(11);
	}

	/**
	 * Counts attempts of the current next-page fetch across the threads loadNextPage starts; reset
	 * to 0 after success or after the last failed attempt.
	 */
	private int retryCount = 0;

	/**
	 * Fetches url on a new thread and appends its items. An empty reply, or one containing error,
	 * starts a new attempt while retryCount is below 3: attempts 1 and 2 retry and attempt 3 gives
	 * up. So at most three requests are made, and only the final attempt sends message 2 with
	 * state.
	 */
	private void loadNextPage(final int state, final String url) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				retryCount++;
				String data = AppHelper.postWithSession(url);
				Gson gson = new Gson();
				if (!TextUtils.isEmpty(data)) {
					if (!data.contains("error")) {
						retryCount = 0;
						favorites = gson.fromJson(data.trim(),
								new TypeToken<MyAccountFav>() {
								}.getType());
						if (favorites.nextpage != 0) {
							nextUrl = "http://app.travel.example/app.php?c=ios_account&m=favorites"
									+ AppConfig.urlSuffix + "&page="
									+ favorites.nextpage;
						} else {
							nextUrl = "";
						}

						if (favorites.list != null) {
							// Captured in a final local so the posted runnable appends this page
							// even if favorites is replaced before it runs.
							final MyAccountFav page = favorites;
							handler.post(new Runnable() {
								@Override
								public void run() {
									favoriteList.addAll(page.list);
								}
							});
						} else {
							// A reply without a list shows the empty view.
							showState(PAGE_STATE_KEY_NULL);
						}

					} else {

						ErrorState errorState = AppHelper.parseErrorState(data);

						if (retryCount < 3) {
							loadNextPage(state, url);
							return;
						}
					}
				} else if (retryCount < 3) {
					loadNextPage(state, url);
					return;
				}
				retryCount = 0;
				Message message = new Message();
				message.what = 2;
				message.obj = state;
				handler.sendMessageDelayed(message, 500);

			}
		});
		thread.start();
	}

	@Override
	public void onLoadMore() {
		// A non-empty nextUrl fetches the next page; otherwise the load-more indicator closes at
		// once.
		if (!TextUtils.isEmpty(nextUrl)) {
			loadNextPage(12, nextUrl);
		} else {
			finishLoading(12);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llReloadBtn:
			reloadLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			loadFavorites(10);
			break;
		case R.id.llLogin:
			// Started from the activity with request code 0, so the result is delivered to the
			// activity, not to this fragment.
			activity.startActivityForResult(
					MyAccountActivity.newFavoriteIntent(getActivity()), 0);
			break;
		default:
			break;
		}

	}

}

/*
 * Shows a paged list of travel-service search results, fetched from the URL passed in the
 * launching Intent. onCreate wires the views and adapter, then loadData downloads baseUrl on a
 * worker thread and parses the JSON with Gson into a TravelServicesList. On the UI thread it
 * rebuilds the shared items list, inserting heading rows where ad_flag groups begin. Pull-down
 * refresh calls loadData again, while load-more fetches nextUrl and appends to the list. Each load
 * posts UPDATE_UI to messageHandler after 500 ms; the handler notifies the adapter, ends the
 * matching PullDownView state, and 200 ms later enables or disables load-more depending on whether
 * nextUrl is empty. When scrolling stops, images are filled in for the visible rows.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.adapter.TravelServiceAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.holder.ListHolder;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.TravelLineTopItem;
import com.pelrirex.traveller_shandong.model_new.TravelServiceInfo;
import com.pelrirex.traveller_shandong.model_new.TravelServicesList;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.BitmapCacheManager;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.pelrirex.traveller_shandong.util.MyApplication;
import com.pelrirex.traveller_shandong.view.PullDownView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 旅游服务搜索列表
 */
public class TravelServiceResultActivity extends Activity implements
		View.OnClickListener, PullDownView.PullDownListener {

	/**
	 * Task codes that travel from loadData or onLoadMore through msg.obj to finishLoading, which
	 * picks the PullDownView completion call from them.
	 */
	private final static int INITIAL_LOAD = 10;
	private final static int REFRESH = 11;
	private final static int LOAD_MORE = 12;

	/**
	 * Message codes for messageHandler; the same Handler is also handed to the adapter and to
	 * ImageLoader.loadImage.
	 */
	private final static int UPDATE_UI = 2;
	private final static int HANDLE_SCROLL_LISTENER = 3;

	PullDownView pullDownView;

	ListView listView;

	LinearLayout reloadLayout;
	LinearLayout researchLayout;

	ImageLoader imageLoader = null;

	/**
	 * Backing list shared with the adapter; it is cleared and appended only inside runOnUiThread
	 * blocks, each followed by notifyDataSetChanged.
	 */
	List<TravelServiceInfo> items = new ArrayList<TravelServiceInfo>();
	TravelServiceAdapter adapter;

	/**
	 * Both loadData and onLoadMore overwrite this field with the downloaded text before reading
	 * it.
	 */
	String responseBody = "{\"update\":1,\"error\":\"\",\"total\":1000,\"list\":[{\"title\":\"\\u957f\\u6cf0\\u6f02\\u6d41+\\u91c7\\u6458\\u6c34\\u679c\\u3000\\u4e00\\u65e5\\u6e38\",\"url\":\"\\/app.php?c=xianlu&m=xianlu_show&line_id=1317580\",\"smallpic\":\"http:\\/\\/192.168.1.5:81\\/lxs\\/1317\\/1317580_1.detail.jpg\",\"typeid2\":\"\\u7eaf\\u73a9\\u8ddf\\u56e2\",\"price_cncn\":265}],\"nexturl\":\"\\/app.php?c=xianlu&m=xianlu&type_en=zhoubian&zone_id=350200&perpage=5&use_ajax=1&inajax=1&page=1\"}";

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread, so work posted here from worker threads touches views on the UI thread.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_UI:
				adapter.notifyDataSetChanged();
				if (msg.obj != null) {
					// msg.obj carries one of INITIAL_LOAD, REFRESH or LOAD_MORE, boxed as an
					// Integer.
					int task = (Integer) msg.obj;
					finishLoading(task);
				}
				break;
			case HANDLE_SCROLL_LISTENER:
				// nextUrl is "" before any page is parsed and after a response whose nextpage is
				// 0.
				if (nextUrl.equals("")) {// 已加载完成，或者没有使用下拉加载功能
					pullDownView.disableLoadMore();
				} else {
					pullDownView.enableLoadMore();
				}
				break;

			}

		}
	};
	// 列表内容的服务返回列表
	TravelServicesList servicesList = null;

	/**
	 * Positions of the first and last visible rows, recorded each time scrolling comes to rest.
	 */
	int firstVisibleIndex = 0;
	int lastVisibleIndex = 0;
	// 含有全部的筛选条件的url
	String baseUrl = "";
	// 下一页的接口
	String nextUrl = "";
	/* 无结果提示文字 */
	private TextView researchHintText;
	/* 筛选结果文字 */
	TextView filterText;
	/* 标题 */
	private TextView titleText;
	/* 初始化访问的接口 */
	private String initialUrl = "";
	/* 重新加载btn */
	private LinearLayout reloadBtnLayout;
	/* 缓存 */
	LocalDataStore cache;

	/* 重新搜索btn */
	private LinearLayout researchBtnLayout;


	/* 热门线路 */
	ArrayList<TravelLineTopItem> topLineItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_service_list);

		imageLoader = new ImageLoader();


		Intent intent = getIntent();
		if (intent != null) {
			initialUrl = intent.getStringExtra("url");
		}

		pullDownView = (PullDownView) findViewById(R.id.pdvTravelServiceLists);
		listView = pullDownView.getListView();

		researchHintText = (TextView) findViewById(R.id.tvReseaachHint);
		filterText = (TextView) findViewById(R.id.tvFilterContent);
		reloadBtnLayout = (LinearLayout) findViewById(R.id.llReloadBtn);
		reloadLayout = (LinearLayout) findViewById(R.id.llReload);
		researchLayout = (LinearLayout) findViewById(R.id.llResearch);
		researchBtnLayout = (LinearLayout) findViewById(R.id.llResearchBtn);
		titleText = (TextView) findViewById(R.id.tvTitle);

		cache = LocalDataStore.getInstance(TravelServiceResultActivity.this);

		reloadLayout.setVisibility(View.GONE);
		researchLayout.setVisibility(View.GONE);

		researchHintText.setText(R.string.research_hint_service);

		titleText.setText(R.string.travel_service);

		adapter = new TravelServiceAdapter(this, items, imageLoader,
				messageHandler);
		listView.setAdapter(adapter);
		// Refresh and next-page URLs are built from baseUrl; for example, baseUrl "X" with
		// nextpage 3 gives "X&page=3".
		baseUrl = initialUrl;

		loadData(INITIAL_LOAD);

		/* 注册刷新监听 */
		pullDownView.setOnPullDownListener(this);

		reloadBtnLayout.setOnClickListener(this);

		researchBtnLayout.setOnClickListener(this);

		findViewById(R.id.ivBack).setOnClickListener(this);

		// This indicator is cleared when finishLoading(INITIAL_LOAD) calls notifyInitialLoadDone.
		pullDownView.showInitialLoading();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Images are only filled in while MyApplication.noImg is 0; otherwise rows
					// keep whatever the adapter set.
					if (MyApplication.noImg == 0) {
						firstVisibleIndex = listView.getFirstVisiblePosition();
						lastVisibleIndex = listView.getLastVisiblePosition();
						BitmapCacheManager bitmapCache = BitmapCacheManager
								.getInstance();

						// The cache is trimmed before new bitmaps are requested for the visible
						// rows.
						bitmapCache.trimCache();

						// getChildAt takes an index relative to the first visible child, hence i -
						// firstVisibleIndex; with first 5 and last 8, children 0 to 3 are visited.
						for (int i = firstVisibleIndex; i < lastVisibleIndex + 1; i++) {
							View item = listView
									.getChildAt(i - firstVisibleIndex);
							if (item == null) {
								continue;
							}

							// Rows whose tag is not set, or whose holder is already marked loaded,
							// are skipped.
							ListHolder holder = (ListHolder) item.getTag();
							if (holder != null && !holder.loaded) {
								String imageUrl = holder.imageUrl;
								// 优先使用本地缓存的图片
								if (cache.hasThemeImage(imageUrl)) {
									// A bitmap from LocalDataStore is preferred over the in-memory
									// BitmapCacheManager.
									holder.photo.setImageBitmap(cache
											.getThemeImage(imageUrl));
								} else {
									Bitmap bitmap = bitmapCache.getBitmap(imageUrl);
									if (bitmap != null) {
										holder.photo.setImageBitmap(bitmap);
										holder.loaded = true;
									} else {
										// A row with a null imageUrl keeps its current image and
										// triggers no download.
										if (imageUrl != null) {
											imageLoader.loadImage(messageHandler,
													holder, TravelServiceResultActivity.this);
										}
									}
								}
							}
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	/**
	 * 创建启动该界面的Intent
	 * 
	 * @param context
	 * @param url
	 *            初始化访问的接口
	 * @return
	 */
	public static Intent newIntent(Context context, String url) {
		// onCreate reads this "url" extra back as initialUrl.
		Intent intent = new Intent(context, TravelServiceResultActivity.class);
		intent.putExtra("url", url);
		return intent;
	}

	/**
	 * Whether the brand and certified heading rows are already in items. loadData resets both, so
	 * a fresh first page gets its headings again; onLoadMore keeps them, so each heading appears
	 * once across pages.
	 */
	boolean brandAdAdded = false;
	boolean certAdAdded = false;
	
	/**
	 * 加载数据
	 * 
	 * @param which
	 *            上（下）拉刷新 或者首次加载显示数据
	 */
	private void loadData(final int which) {
		brandAdAdded = false;
		certAdAdded = false;
		// The download runs off the UI thread; every view change it causes is posted back with
		// runOnUiThread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				responseBody = AppHelper.downloadText(baseUrl,
						TravelServiceResultActivity.this);
				if (!TextUtils.isEmpty(responseBody)) {
					Gson gson = new Gson();
					// A body with a non-empty "error" is handled as an error response. Only other
					// bodies are parsed as a TravelServicesList.
					if (responseBody.contains("error") && !TextUtils.isEmpty(AppHelper.parseErrorState(responseBody).error)) {
						ErrorState errorState = AppHelper
								.parseErrorState(responseBody);
						AppHelper.showErrorMessage(errorState.error,
								TravelServiceResultActivity.this, null);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reloadLayout.setVisibility(View.VISIBLE);
								pullDownView.setVisibility(View.GONE);
							}
						});
					} else {
						servicesList = gson.fromJson(responseBody.trim(),
								new TypeToken<TravelServicesList>() {
								}.getType());

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Initial load and refresh replace the whole list instead of
								// appending to it.
								items.clear();

								List<TravelServiceInfo> list = servicesList.list;
								// 按广告标记插入分组标题
								List<TravelServiceInfo> temp = new ArrayList<TravelServiceInfo>();
								// The first item with ad_flag 1 gets a "品牌旅行社" heading and the
								// first with ad_flag 0 gets a "认证旅行社" heading, each heading
								// carrying ad_flag 100. Because of the else-if, at most one
								// heading goes before an item. For example, flags [1,1,0] become
								// [100,1,1,100,0].
								if (brandAdAdded && certAdAdded) {
									temp.addAll(list);
								} else {
									for (TravelServiceInfo info : list) {
										if (!brandAdAdded
												&& info.ad_flag == 1) {
											TravelServiceInfo titleRow = new TravelServiceInfo();
											titleRow.title = "品牌旅行社";
											titleRow.ad_flag = 100;
											temp.add(titleRow);

											brandAdAdded = true;
										} else if (!certAdAdded
												&& info.ad_flag == 0) {
											TravelServiceInfo titleRow = new TravelServiceInfo();
											titleRow.title = "认证旅行社";
											titleRow.ad_flag = 100;
											temp.add(titleRow);

											certAdAdded = true;
										}
										temp.add(info);
									}
								}
								items.addAll(temp);

								adapter.notifyDataSetChanged();

								// 当无数据时显示空搜索结果
								if (servicesList.list.size() == 0) {
									researchLayout.setVisibility(View.VISIBLE);
									pullDownView.setVisibility(View.GONE);
								}
								// 显示筛选提示
								StringBuffer sb = new StringBuffer();
								// For example, a total of 1000 is shown as " 共 （1000）条".
								sb.append(" 共 （" + servicesList.total + "）条");
								filterText.setText(sb);
								// 获取下一页的url
								int next = servicesList.nextpage;
								// A nextpage of 0 means there is no further page, so load-more is
								// switched off later.
								if (next != 0) {
									nextUrl = baseUrl + "&page=" + next;
								} else {
									nextUrl = "";
								}
							}
						});

					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reloadLayout.setVisibility(View.VISIBLE);
							pullDownView.setVisibility(View.GONE);
						}
					});
				}

				// This message is sent in both the success and failure branches, so PullDownView's
				// loading state is ended either way; the 500 ms delay lets the posted UI updates
				// run first.
				Message msg = new Message();
				msg.what = UPDATE_UI;
				// which is autoboxed to an Integer and unboxed in handleMessage.
				msg.obj = which;
				messageHandler.sendMessageDelayed(msg, 500);
			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all pending messages keeps a delayed UPDATE_UI or HANDLE_SCROLL_LISTENER from
		// reaching the views after destruction.
		imageLoader.release();
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Maps the task code to the matching PullDownView call. INITIAL_LOAD is the first or reload load,
	 * REFRESH comes from the pull-down refresh, and LOAD_MORE comes from load-more or its
	 * early exit.
	 */
	private void finishLoading(int which) {
		switch (which) {
		case INITIAL_LOAD:
			pullDownView.notifyInitialLoadDone();
			break;

		case REFRESH:
			pullDownView.notifyRefreshDone();
			break;

		case LOAD_MORE:
			pullDownView.notifyLoadMoreDone();
			break;
		}
		// After every completion, load-more availability is recomputed from nextUrl 200 ms later.
		messageHandler.sendEmptyMessageDelayed(HANDLE_SCROLL_LISTENER, 200);
	}

	@Override
	public void onRefresh() {
		loadData(REFRESH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 111 from a started activity is passed up, and this screen closes too, so a chain
		// of screens unwinds together.
		if (resultCode == 111) {
			setResult(111);
			finish();
		}
	}

	@Override
	public void onLoadMore() {
		// nextUrl is captured now, so a change to it during the download does not alter this
		// request.
		final String url = nextUrl;
		// An empty nextUrl means there are no more pages, so the load-more footer is finished at
		// once without a request.
		if (url != null && url.equals("")) {
			finishLoading(LOAD_MORE);
		} else {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Unlike loadData, items is not cleared here, and the new rows are appended
					// after the existing ones.
					responseBody = AppHelper.downloadText(url,
							TravelServiceResultActivity.this);
					if (!TextUtils.isEmpty(responseBody)) {
						Gson gson = new Gson();

						// Here the failure path is chosen whenever the body contains the text
						// "error", without checking its value.
						if (responseBody.contains("error")) {// 请求出错
							ErrorState errorState = gson.fromJson(
									responseBody.trim(),
									new TypeToken<ErrorState>() {
									}.getType());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									reloadLayout.setVisibility(View.VISIBLE);
									pullDownView.setVisibility(View.GONE);
								}
							});
						} else {
							servicesList = gson.fromJson(responseBody.trim(),
									new TypeToken<TravelServicesList>() {
									}.getType());

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									List<TravelServiceInfo> list = servicesList.list;
									// 按广告标记插入分组标题
									List<TravelServiceInfo> temp = new ArrayList<TravelServiceInfo>();
									// The flags are carried over from earlier pages, so headings
									// are added only for groups not yet seen.
									if (brandAdAdded && certAdAdded) {
										temp.addAll(list);
									} else {
										for (TravelServiceInfo info : list) {
											if (!brandAdAdded
													&& info.ad_flag == 1) {
												TravelServiceInfo titleRow = new TravelServiceInfo();
												titleRow.title = "品牌旅行社";
												titleRow.ad_flag = 100;
												temp.add(titleRow);

												brandAdAdded = true;
											} else if (!certAdAdded
													&& info.ad_flag == 0) {
												TravelServiceInfo titleRow = new TravelServiceInfo();
												titleRow.title = "认证旅行社";
												titleRow.ad_flag = 100;
												temp.add(titleRow);

												certAdAdded = true;
											}
											temp.add(info);

										}
									}
									items.addAll(temp);
									adapter.notifyDataSetChanged();

									// 当无数据时显示空搜索结果
									if (servicesList.list.size() == 0) {
										researchLayout
												.setVisibility(View.VISIBLE);
										pullDownView.setVisibility(View.GONE);
									}
									// 显示筛选提示
									StringBuffer sb = new StringBuffer();
									sb.append(" 共 （" + servicesList.total
											+ "）条");
									filterText.setText(sb);
									// 获取下一页的url
									int next = servicesList.nextpage;
									if (next != 0) {
										// The next-page URL is built from baseUrl, not from the
										// URL just fetched.
										nextUrl = baseUrl + "&page=" + next;
									} else {
										nextUrl = "";
									}
								}
							});
						}

					}

					// This is also sent when the download is empty; in that case the only visible
					// effect is the end of load-more.
					Message msg = new Message();
					msg.what = UPDATE_UI;
					msg.obj = LOAD_MORE;

					messageHandler.sendMessageDelayed(msg, 500);
				}
			});
			thread.start();
		}
	}

	@Override
	public void onClick(View v) {
		// The back button sets result 111 and then falls through to finish(); the research button
		// finishes without setting a result.
		switch (v.getId()) {
		case R.id.ivBack:
			setResult(111);
			// 继续执行 finish()
		case R.id.llResearchBtn:
			finish();
			break;
		case R.id.llReloadBtn:
			// Reload hides the error panel, shows the list again and reruns INITIAL_LOAD from
			// baseUrl.
			reloadLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			loadData(INITIAL_LOAD);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired so that analytics tracks the time this
		// screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

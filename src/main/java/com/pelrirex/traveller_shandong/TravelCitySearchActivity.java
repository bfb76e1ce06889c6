/*
 * Shows a pickable city list built on a background thread: a hot-cities title, 21 fixed hot
 * cities, an all-cities title, then every city from LocalDataStore. The UI work is posted back
 * through the main-thread handler, which sets up the adapter and the listeners. Touching or
 * dragging the quick-search bar jumps the list to a section, and a floating overlay window shows
 * the current section label. A chosen city is either returned as the result or passed to
 * TravellerActivity. The edit box opens TravelCitySearchEditActivity, whose pick is forwarded the
 * same way.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.adapter.CityIndexAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model.CityInfo;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TravelCitySearchActivity extends Activity implements OnClickListener, OnTouchListener {

	private TextView titleView;
	LinearLayout quickSearchView;
	List<CityInfo> cities;
	ListView listView;
	CityIndexAdapter adapter;
	AlertDialog loadingDialog = null;
	/**
	 * When true, the chosen city goes back through setResult, and Back does not relaunch
	 * TravellerActivity.
	 */
	private boolean isForResult;
	/**
	 * Shows the no-city title, turns Back into a double-press exit, and is forwarded to the edit
	 * screen.
	 */
	private boolean noCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tarvel_city_search);

		isForResult = getIntent().getBooleanExtra("is_for_result", false);
		noCity = getIntent().getBooleanExtra("no_city", false);

		listView = (ListView) findViewById(R.id.lvCities);
		quickSearchView = (LinearLayout) findViewById(R.id.llQuickSearch);
		titleView = (TextView) findViewById(R.id.tvTitle);

		// Inflated with no parent because it is attached straight to the window manager, not to
		// this layout.
		sectionOverlay = (TextView) getLayoutInflater().inflate(R.layout.section_overlay, null);

		titleView.setText(R.string.city_search_title);
		findViewById(R.id.ivBack).setVisibility(View.GONE);

		// The not-touchable and not-focusable flags let touches pass through the overlay to the
		// list and the bar. The view must be removed in onDestroy.
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		getWindowManager().addView(sectionOverlay, wmlp);

		if (noCity) {

			findViewById(R.id.llNoCityTitle).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llNoCityTitle).setVisibility(View.GONE);
		}

		loadingDialog = AppHelper.showLoadingDialog(this);
		// Item order matters because click positions index straight into cities: index 0 is the
		// hot title, 1 to 21 are the hot cities, 22 is the all-cities title, and the store's
		// cities follow.
		new Thread(new Runnable() {

			@Override
			public void run() {

				List<CityInfo> allCities = new ArrayList<CityInfo>();
				addHotCities(allCities);

				LocalDataStore ds = LocalDataStore.getInstance(TravelCitySearchActivity.this);
				CityInfo all = new CityInfo();
				all.CN = getResources().getString(R.string.all_cities);
				all.rank = CityInfo.RANK_TITLE;
				allCities.add(all);
				allCities.addAll(ds.getCities());

				// Assigned before the post, so the UI runnable and every listener see the complete
				// list.
				cities = allCities;

				handler.post(new Runnable() {

					@Override
					public void run() {
						adapter = new CityIndexAdapter(TravelCitySearchActivity.this, cities);
						listView.setAdapter(adapter);
						findViewById(R.id.llEdit).setOnClickListener(TravelCitySearchActivity.this);

						// The touch listener is attached only here, after gestureDetector exists,
						// so onTouch never runs with a null detector.
						gestureDetector = new GestureDetector(gestureListener);
						quickSearchView.setOnTouchListener(TravelCitySearchActivity.this);
						// onDown returns false, so the bar's own touch handling must claim the
						// gesture; being long-clickable makes it do so, and later move events keep
						// arriving.
						quickSearchView.setLongClickable(true);

						listView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The list has no header views, so the adapter position equals the
								// index in cities, title rows included.
								String cityName = cities.get(position).CN;

								returnCity(cityName);
								finish();
							}
						});

						listView.setOnScrollListener(new OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {

								// The overlay shows only while a finger drags the list and hides
								// when scrolling stops; the fling state leaves it as it is.
								if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
									sectionOverlay.setVisibility(View.INVISIBLE);
								}

								if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
									sectionOverlay.setVisibility(View.VISIBLE);
								}

							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								// 快速滚动显示section
								String cityName = TravelCitySearchActivity.this.cities.get(firstVisibleItem).CN;
								// The label defaults to the pinyin initial of the first character.
								// The later assignments override it: some names are forced to "c"
								// or "x", and the hot-cities title shows its own first two
								// characters. The last assignment wins.
								String chongqing = getResources().getString(R.string.chongqing);
								String xiamen = getResources().getString(R.string.xiamen);
								String chang = getResources().getString(R.string.chang);
								String hotCities = getResources().getString(R.string.hot_cities);
								String cn = AppHelper.toPinyinInitials(cityName.substring(0, 1));

								cn = cityName.equals(chongqing) ? "c" : cn;
								cn = cityName.equals(xiamen) ? "x" : cn;
								cn = cityName.subSequence(0, 1).equals(chang) ? "c" : cn;
								cn = cityName.equals(hotCities) ? cityName.substring(0, 2) : cn;
								sectionOverlay.setText(cn.toUpperCase());

							}
						});

						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
				});
			}
		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Appends the hot title and then each of the 21 names, looked up with findCity(name, 1). The
	 * rank of each returned CityInfo object is overwritten to RANK_HOT_CITY.
	 */
	private void addHotCities(List<CityInfo> cities) {
		LocalDataStore ds = LocalDataStore.getInstance(this);
		CityInfo hotTitle = new CityInfo();
		hotTitle.CN = getResources().getString(R.string.hot_cities);
		hotTitle.rank = CityInfo.RANK_HOT_TITLE;
		cities.add(hotTitle);
		String[] hotCities = { getResources().getString(R.string.beijing),
				getResources().getString(R.string.shanghai), getResources().getString(R.string.guangzhou),
				getResources().getString(R.string.shenzhen), getResources().getString(R.string.tianjin),
				getResources().getString(R.string.chongqing), getResources().getString(R.string.xian),
				getResources().getString(R.string.hangzhou), getResources().getString(R.string.dalian),
				getResources().getString(R.string.ningbo), getResources().getString(R.string.nanjing),
				getResources().getString(R.string.qingdao), getResources().getString(R.string.wuhan),
				getResources().getString(R.string.xiamen),
				getResources().getString(R.string.jinan), getResources().getString(R.string.zhengzhou),
				getResources().getString(R.string.chengdu), getResources().getString(R.string.kunming),
				getResources().getString(R.string.suzhou), getResources().getString(R.string.shenyang),
				getResources().getString(R.string.changsha), };
		for (String name : hotCities) {
			CityInfo city = ds.findCity(name, 1);
			city.rank = CityInfo.RANK_HOT_CITY;
			cities.add(city);
		}
	}

	/**
	 * Consumes every key-up, so Back is handled only in onKeyDown.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	private boolean exitPending = false;

	/**
	 * A second Back within 2000 ms finishes. Otherwise, without noCity, the screen finishes at
	 * once and relaunches TravellerActivity unless it was opened for a result. With noCity, it
	 * shows a toast, arms exitPending and schedules message 1 to disarm it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitPending) {
				finish();
				return true;
			}

			if (!noCity) {
				if (!isForResult) {
					startActivity(new Intent(this, TravellerActivity.class));
				}

				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.click_again_finish), Toast.LENGTH_SHORT).show();
				exitPending = true;
				handler.sendEmptyMessageDelayed(1, 2000);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created during field initialization, on the thread that builds the activity. Both the
	 * load-complete post and the delayed reset therefore run on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				exitPending = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Result code 0 is what onActivityResult here checks for. Callers finish right after this
	 * call.
	 */
	private void returnCity(String cityName) {
		if (isForResult) {
			Intent intent = new Intent();
			intent.putExtra("city_name", cityName);
			setResult(0, intent);
		} else {
			Intent intent = new Intent(this, TravellerActivity.class);
			intent.putExtra("city_name", cityName);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is also 0, so the null check on data is what separates a cancelled
		// search from a picked city.
		if (resultCode == 0) {
			if (data != null) {
				String cityName = data.getStringExtra("city_name");
				returnCity(cityName);
				finish();
			}
		}
	}

	private TextView sectionOverlay;// 点击字母后显示的TEXTVIEW

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		sectionOverlay.setVisibility(View.VISIBLE);
		return gestureDetector.onTouchEvent(event);
	}

	GestureDetector gestureDetector;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the window view added in onCreate so the window does not outlive the activity.
		getWindowManager().removeView(sectionOverlay);
	}

	/**
	 * Only onDown and onScroll act, so both the first touch and a drag jump to the section under
	 * the finger.
	 */
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			scrollToSection(e);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			scrollToSection(e2);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	/**
	 * Maps the touch Y to one of 27 equal slots, offset by one. With a bar 540 px high, each slot
	 * is 20 px: y=105 gives a=5.25, so i=6, and the adapter resolves section 6 to a list position.
	 */
	public final void scrollToSection(MotionEvent e2) {


		// the quick search bar is split into 27 equal sections
		float a = e2.getY() / (quickSearchView.getHeight() / 27f);
		int i = (int) a + 1;

		int pos = adapter.getPositionForSection(i);
		listView.setSelectionFromTop(pos, 0);
	}

	@Override
	public void onClick(View v) {

		// Only llEdit is registered. The edit screen is started for a result with request code 0.
		switch (v.getId()) {
		case R.id.llEdit:
			Intent intent = new Intent(this, TravelCitySearchEditActivity.class);
			intent.putExtra("no_city", noCity);
			startActivityForResult(intent, 0);
			break;
		}
	}

}

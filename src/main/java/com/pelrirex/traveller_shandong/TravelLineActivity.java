/*
 * Lists the lines of one destination page by page, with filter panels built from a "top"
 * description fetched alongside the list. The filter state (orderby, typeid2, daynum, key) lives
 * in fields; listUrl turns it into the request URL, and each filter pick stores its value and
 * calls reload to fetch page one again. load downloads on a background thread and posts to
 * showPage, which replaces or extends lines and turns load-more on or off. top is requested only
 * while it is null, so a failed fetch is retried on the next load, and filter clicks are refused
 * until it exists.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.adapter.TravelLinePayAdapter;
import com.pelrirex.traveller_shandong.adapter.TravelLineTopAdapter;
import com.pelrirex.traveller_shandong.adapter.TravelLineTopDesAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;
import com.pelrirex.traveller_shandong.model_new.TravelLineTop;
import com.pelrirex.traveller_shandong.model_new.TravelLineTopItem;
import com.pelrirex.traveller_shandong.model_new.TravelLineTopItemDes;
import com.pelrirex.traveller_shandong.model_new.TravelLineTopItemDesJD;
import com.pelrirex.traveller_shandong.model_new.TravelLinelist;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.view.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 目的地线路: the lines of one destination, with its filters (sort, line type, days, and the
 * sub-destinations with their spots). The back icon returns 111; another city picked here returns
 * 0 with city_name, for the caller to reopen the list there.
 */
public class TravelLineActivity extends Activity implements View.OnClickListener, PullDownView.PullDownListener {

	/**
	 * Used in the title, in the line detail intent, and to look up the zone when no zone_id is
	 * given.
	 */
	private String cityName;
	private int zoneId;
	/**
	 * Each filter is 0 until picked, except typeid2, which newIntentByCity can preset.
	 */
	private int orderby, typeid2, daynum;
	/**
	 * Search key of the picked sub-destination or spot; empty until one is picked, and URL-encoded
	 * by listUrl.
	 */
	private String key = "";

	private PullDownView pullDownView;
	private ListView listView;
	private ListView leftList, rightList;
	private View filterPanel;
	private TravelLinePayAdapter adapter;
	/**
	 * The adapter holds this same list, so every change is followed by notifyDataSetChanged on the
	 * main thread.
	 */
	List<TravelLineItemInfo> lines = new ArrayList<TravelLineItemInfo>();
	private TravelLineTop top;
	/**
	 * Page number the backend sent with the last page; 0 or less turns load-more off.
	 */
	private int nextPage;
	private Handler handler = new Handler();

	/** The lines of the destination zone. */
	public static Intent newIntentByZone(Context context, String cityName, int zoneId) {
		Intent intent = new Intent(context, TravelLineActivity.class);
		intent.putExtra("city_name", cityName);
		intent.putExtra("zone_id", zoneId);
		return intent;
	}

	/** The lines of the city, of one line type (typeid2, e.g. 4 自由行). */
	public static Intent newIntentByCity(Context context, String cityName, int typeid2) {
		Intent intent = new Intent(context, TravelLineActivity.class);
		intent.putExtra("city_name", cityName);
		intent.putExtra("typeid2", typeid2);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_line_list);
		cityName = getIntent().getStringExtra("city_name");
		typeid2 = getIntent().getIntExtra("typeid2", 0);
		zoneId = getIntent().getIntExtra("zone_id", 0);
		// A zone of 0 means none was passed, and the city's zone from the local store is used.
		if (zoneId == 0) {
			zoneId = LocalDataStore.getInstance(this).findCity(cityName, 1).zone_id;
		}
		((TextView) findViewById(R.id.tvTitle)).setText(cityName + getString(R.string.destination_title_tag));

		pullDownView = (PullDownView) findViewById(R.id.pdvLines);
		listView = pullDownView.getListView();
		adapter = new TravelLinePayAdapter(this, lines);
		listView.setAdapter(adapter);
		pullDownView.setOnPullDownListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TravelLineItemInfo line = lines.get(position);
				// The detail URL names both the line and its agency, taken from the clicked row.
				String url = "http://app.travelline.example/app.php?c=ios_xianlu&m=xianlu_show&line_id=" + line.line_id
						+ "&lxs_id=" + line.lxs_id + AppConfig.urlSuffix;
				startActivityForResult(TravelLineDetialActivity.createIntent(TravelLineActivity.this, url, cityName), 0);
			}
		});

		filterPanel = findViewById(R.id.llFilterPanel);
		leftList = (ListView) findViewById(R.id.lvFilterLeft);
		rightList = (ListView) findViewById(R.id.lvFilterRight);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llCitySwitch).setOnClickListener(this);
		findViewById(R.id.llFilterOrder).setOnClickListener(this);
		findViewById(R.id.llFilterType).setOnClickListener(this);
		findViewById(R.id.llFilterDays).setOnClickListener(this);
		findViewById(R.id.llFilterDest).setOnClickListener(this);
		findViewById(R.id.llReloadBtn).setOnClickListener(this);

		pullDownView.showInitialLoading();
		load(false);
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

	/** The list URL of the filters chosen, without the page. */
	private String listUrl() {
		// If utf-8 were unsupported, q would stay "" and the list would load with no key.
		String q = "";
		try {
			q = URLEncoder.encode(key, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "http://app.travelsite.example/app.php?c=ios_xianlu&m=xianlu&type_en=lvyou&zone_id=" + zoneId + "&q=" + q
				+ "&typeid2=" + typeid2 + "&daynum=" + daynum + "&orderby=" + orderby + AppConfig.urlSuffix;
	}

	/** Loads the first page (and the filter lists on the first load), or the next page. */
	private void load(final boolean more) {
		// The URL is built before the thread starts, so it holds the filters and page as they are
		// at this call; page is added only when loading more.
		final String url = listUrl() + (more ? "&page=" + nextPage : "");
		new Thread(new Runnable() {
			public void run() {
				if (top == null) {
					// The top request is the list URL with get_top=1, so it is asked with the
					// filters current at the time.
					String topJson = AppHelper.downloadText(listUrl() + "&get_top=1", TravelLineActivity.this);
					// An empty answer or one holding "error" leaves top null, to be asked again on
					// the next load.
					if (!TextUtils.isEmpty(topJson) && !topJson.contains("error")) {
						top = AppHelper.parseTravelLineTop(topJson);
					}
				}
				String json = AppHelper.downloadText(url, TravelLineActivity.this);
				TravelLinelist list = null;
				if (!TextUtils.isEmpty(json)) {
					if (json.contains("error")) {
						// On an error the page stays null, so showPage shows the reload panel.
						AppHelper.showErrorMessage(AppHelper.parseErrorState(json).error, TravelLineActivity.this, null);
					} else {
						list = AppHelper.parseTravelLineList(json);
					}
				}
				final TravelLinelist page = list;
				handler.post(new Runnable() {
					public void run() {
						showPage(page, more);
					}
				});
			}
		}).start();
	}

	private void showPage(TravelLinelist page, boolean more) {
		if (more) {
			pullDownView.notifyLoadMoreDone();
		} else {
			pullDownView.notifyInitialLoadDone();
		}
		// A null page, even from load-more, hides the whole list and shows the reload panel.
		boolean failed = page == null;
		findViewById(R.id.llReload).setVisibility(failed ? View.VISIBLE : View.GONE);
		pullDownView.setVisibility(failed ? View.GONE : View.VISIBLE);
		if (failed) {
			return;
		}
		if (!more) {
			// A first-page load replaces the rows, and a load-more appends to them.
			lines.clear();
		}
		lines.addAll(page.list);
		adapter.notifyDataSetChanged();
		findViewById(R.id.llDataNull).setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
		nextPage = page.next_page;
		// The backend's next_page alone decides whether load-more is offered.
		if (nextPage > 0) {
			pullDownView.enableLoadMore();
		} else {
			pullDownView.disableLoadMore();
		}
	}

	/** Reloads the first page with the filters chosen. */
	private void reload() {
		// Closes the filter panel and scrolls to the top before showing the loading state for page
		// one.
		filterPanel.setVisibility(View.GONE);
		listView.setSelection(0);
		pullDownView.showInitialLoading();
		load(false);
	}

	@Override
	public void onRefresh() {
		load(false);
	}

	@Override
	public void onLoadMore() {
		load(true);
	}

	/** Shows a filter list; picking an item sets the filter and reloads. */
	private void showOptions(final List<TravelLineTopItem> items, final int which) {
		// which is the id of the filter button clicked; it selects the field to set and the label
		// to rewrite.
		rightList.setVisibility(View.GONE);
		leftList.setAdapter(new TravelLineTopAdapter(this, items));
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TravelLineTopItem item = items.get(position);
				if (which == R.id.llFilterOrder) {
					orderby = item.id;
				} else if (which == R.id.llFilterType) {
					typeid2 = item.id;
				} else {
					// Any id other than the order and type buttons sets daynum; onClick calls this
					// only for the days button.
					daynum = item.id;
				}
				((TextView) findViewById(which).findViewWithTag("label")).setText(item.cn);
				reload();
			}
		});
		filterPanel.setVisibility(View.VISIBLE);
	}

	/** Sub-destinations on the left; the spots of the one picked on the right. */
	private void showDestinations() {
		final List<TravelLineTopItemDes> dest = top.dest;
		final TravelLineTopDesAdapter destAdapter = new TravelLineTopDesAdapter(this, dest);
		// -1 leaves no sub-destination marked until one is picked.
		destAdapter.setSelectedPosition(-1);
		leftList.setAdapter(destAdapter);
		rightList.setVisibility(View.VISIBLE);
		// The right list stays empty until a sub-destination is picked on the left.
		rightList.setAdapter(null);
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				destAdapter.setSelectedPosition(position);
				destAdapter.notifyDataSetChanged();
				final TravelLineTopItemDes picked = dest.get(position);
				final List<TravelLineTopItem> spots = new ArrayList<TravelLineTopItem>();
				// The first right-hand row stands for the whole sub-destination: it has its name
				// and no spot id.
				TravelLineTopItem all = new TravelLineTopItem();
				all.cn = picked.cn;
				spots.add(all);
				for (TravelLineTopItemDesJD jd : picked.jd) {
					TravelLineTopItem spot = new TravelLineTopItem();
					spot.id = jd.id;
					spot.cn = jd.cn;
					spots.add(spot);
				}
				rightList.setAdapter(new TravelLineTopAdapter(TravelLineActivity.this, spots));
				rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Spots are shifted by the "all" row: position 0 takes the
						// sub-destination's key, position 3 takes jd.get(2).key.
						key = position == 0 ? picked.key : picked.jd.get(position - 1).key;
						((TextView) findViewById(R.id.llFilterDest).findViewWithTag("label")).setText(spots.get(position).cn);
						reload();
					}
				});
			}
		});
		filterPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back, city switch and reload work without top; the filter buttons that follow need it.
		if (id == R.id.ivBack) {
			setResult(111);
			finish();
		} else if (id == R.id.llCitySwitch) {
			Intent intent = new Intent(this, TravelCitySearchActivity.class);
			// Asks the city picker to return its choice here instead of starting a new screen.
			intent.putExtra("is_for_result", true);
			startActivityForResult(intent, 0);
		} else if (id == R.id.llReloadBtn) {
			reload();
		} else if (top == null) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else if (filterPanel.getVisibility() == View.VISIBLE) {
			filterPanel.setVisibility(View.GONE);
		} else if (id == R.id.llFilterOrder) {
			showOptions(top.orderby, id);
		} else if (id == R.id.llFilterType) {
			showOptions(top.typeid2, id);
		} else if (id == R.id.llFilterDays) {
			showOptions(top.daynum, id);
		} else if (id == R.id.llFilterDest) {
			showDestinations();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 from a child closes this screen too and is passed up.
		if (resultCode == 111) {
			setResult(111);
			finish();
		} else if (resultCode == 0 && data != null && data.getStringExtra("city_name") != null) {
			setResult(0, data);
			finish();
		}
	}
}

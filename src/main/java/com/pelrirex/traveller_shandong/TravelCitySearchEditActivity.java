/*
 * Lets the user search cities by name. It first shows the saved search history with a "clear"
 * footer. As soon as text is typed, it swaps in a list of all stored cities whose name contains
 * that text. A pick from the drop-down, the match list or the history sets result code 0 with
 * city_name and finishes. Drop-down and match-list picks are saved to history if not already
 * there. Keyboard visibility reported by MyLinearLayout decides whether Back hides the keyboard or
 * closes the screen.
 */
package com.pelrirex.traveller_shandong;

import android.util.TypedValue;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.adapter.CityListAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model.CityInfo;
import com.pelrirex.traveller_shandong.view.MyLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TravelCitySearchEditActivity extends Activity implements OnClickListener {
	private ListView cityListView;
	private ListView matchListView;
	private TextView titleView;
	private AutoCompleteTextView searchInput;
	private MyLinearLayout orderLayout;
	List<CityInfo> matchCities = new ArrayList<CityInfo>();
	List<CityInfo> historyCities = new ArrayList<CityInfo>();
	LocalDataStore cityDao;
	private boolean noCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tarvel_city_search_edit);
		noCity = getIntent().getBooleanExtra("no_city", false);

		cityListView = (ListView) findViewById(R.id.lvCitiesEdit);
		matchListView = (ListView) findViewById(R.id.lvMatchCitiesInfo);
		searchInput = (AutoCompleteTextView) findViewById(R.id.actvCity);
		orderLayout = (MyLinearLayout) findViewById(R.id.mllOrder);
		titleView = (TextView) findViewById(R.id.tvTitle);

		cityDao = LocalDataStore.getInstance(this);

		// All cities are read once, synchronously, and searched in memory on every keystroke.
		this.allCities = cityDao.getCities();
		int size = this.allCities.size();
		this.cityNames = new String[size];
		for (int i = 0; i < size; i++) {
			this.cityNames[i] = this.allCities.get(i).CN;
		}

		// History must be loaded before the footer decision below, which depends on its size.
		loadHistoryCities();

		// 为输入框添加搜索监听
		searchInput.addTextChangedListener(searchWatcher);
		findViewById(R.id.ivBack).setVisibility(View.GONE);

		titleView.setText(R.string.city_search_title);
		if (noCity) {

			findViewById(R.id.llNoCityTitle).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llNoCityTitle).setVisibility(View.GONE);
		}

		// Both adapters wrap list objects that are later cleared and refilled in place, so
		// notifyDataSetChanged is enough to refresh them.
		matchAdapter = new CityListAdapter(this, matchCities);
		matchListView.setAdapter(matchAdapter);

		historyAdapter = new CityListAdapter(this, historyCities);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.lv_foot_high));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundResource(R.drawable.white_btn_selector);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		TextView text = new TextView(this);
		text.setText(R.string.clear);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_sort));
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setTextColor(getResources().getColor(R.color.text_hint));

		layout.addView(text, textParams);
		layout.setGravity(Gravity.CENTER);
		// The footer is a wrapper holding the clickable row with the centred "clear" text. It is
		// kept in footerLayout so it can be removed after clearing.
		final LinearLayout footer = new LinearLayout(this);

		footer.addView(layout, buttonParams);
		footer.setGravity(Gravity.CENTER);

		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wipes the stored history, reloads the now-empty list, drops the footer and
				// refreshes the list view.
				cityDao.clearSearchHistory();
				loadHistoryCities();
				cityListView.removeFooterView(footer);
				historyAdapter.notifyDataSetChanged();
			}
		});
		footerLayout = footer;

		// The footer is added before setAdapter, which older ListView versions require, and only
		// when there is history to clear.
		if (historyCities.size() > 0) {
			cityListView.addFooterView(footerLayout);
		}

		cityListView.setAdapter(historyAdapter);

		searchInput.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textview = (TextView) view;
				// The city name is read from the tapped row's text and looked up with findCity so
				// it can be saved to history.
				String str = textview.getText().toString();
				CityInfo city = cityDao.findCity(str, 1);
				if (!cityDao.hasSearchHistory(str)) {
					cityDao.saveSearchHistory(city);
				}
				Intent intent = new Intent();
				intent.putExtra("city_name", str);
				setResult(0, intent);
				finish();
			}

		});

		cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// History picks return the name without touching the stored history.
				String cityName = historyCities.get(position).CN;

				Intent intent = new Intent();
				intent.putExtra("city_name", cityName);
				setResult(0, intent);
				finish();
			}
		});

		matchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cityName = matchCities.get(position).CN;

				CityInfo city = cityDao.findCity(cityName, 1);
				if (!cityDao.hasSearchHistory(cityName)) {
					cityDao.saveSearchHistory(city);
				}
				Intent intent = new Intent();
				intent.putExtra("city_name", cityName);
				setResult(0, intent);
				finish();
			}
		});

		// 监听键盘弹起
		orderLayout.setKeyboardListener(new MyLinearLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// In this mapping, state -3 means the keyboard is shown and -2 means it is hidden;
				// other values leave the flag as it is.
				switch (state) {
				case -3:
					keyboardShown = true;
					break;
				case -2:
					keyboardShown = false;
					break;
				default:
					break;
				}
			}
		});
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

	boolean keyboardShown = false;

	CityListAdapter historyAdapter = null;
	private CityListAdapter matchAdapter = null;

	/**
	 * Refills the same list instance the history adapter holds instead of replacing it, so the
	 * adapter keeps seeing current data.
	 */
	final void loadHistoryCities() {
		historyCities.clear();
		historyCities.addAll(cityDao.getSearchHistory());
	}

	private LinearLayout footerLayout;

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * With the keyboard shown, Back only requests the hidden soft-input state and clears the flag.
	 * Otherwise the screen finishes without a result, so the caller gets code 0 with null data.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			if (keyboardShown) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				keyboardShown = false;
			} else {
				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Non-empty text runs a linear, case-sensitive substring scan over all names: "ab"
			// matches "xaby" but not "aXb". Cleared text restores the history view, reloaded from
			// the store.
			if (!TextUtils.isEmpty(s)) {
				cityListView.setVisibility(View.INVISIBLE);
				matchListView.setVisibility(View.VISIBLE);
				String text = String.valueOf(s);
				matchCities.clear();
				int size = allCities.size();
				for (int i = 0; i < size; i++) {
					if (allCities.get(i).CN.contains(text)) {
						matchCities.add(allCities.get(i));
					}
				}
				matchAdapter.notifyDataSetChanged();
			} else {
				matchListView.setVisibility(View.INVISIBLE);
				cityListView.setVisibility(View.VISIBLE);
				loadHistoryCities();
				historyAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private List<CityInfo> allCities;

	private String[] cityNames;

}

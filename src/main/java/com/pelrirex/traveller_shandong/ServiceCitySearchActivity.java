/*
 * Lets the user pick a province, or, when launched through newCitySearchIntent, a city within one
 * province, and returns the chosen name to the caller. onCreate builds the list from
 * LocalDataStore, with a leading "no limit" row in city mode. A tap sets the result and finishes.
 * A floating text overlay is added to the window manager in onCreate and removed in onDestroy, so
 * those two calls must stay paired.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.adapter.CityAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model.CityInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ServiceCitySearchActivity extends Activity implements
		View.OnClickListener {

	private ListView listView;
	private TextView titleView;
	private TextView overlayView;
	/**
	 * Holds exactly the rows the adapter shows, in the same order, so a click position indexes it
	 * directly.
	 */
	List<CityInfo> cities = new ArrayList<CityInfo>();
	boolean searchCity;
	/**
	 * Province whose cities are listed; read only in city mode, and 0 when the extra is absent.
	 */
	private int provinceZoneId;
	private CityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_city_search);
		searchCity = getIntent().getBooleanExtra("search_city", false);
		provinceZoneId = getIntent().getIntExtra("province_zone_id", 0);
		listView = (ListView) findViewById(R.id.lvCities);
		titleView = (TextView) findViewById(R.id.tvTitle);
		overlayView = (TextView) getLayoutInflater().inflate(
				R.layout.section_overlay, null);
		// With the back arrow hidden, the hardware Back key is the only way to leave without
		// picking a row.
		findViewById(R.id.ivBack).setVisibility(View.GONE);

		// The overlay neither takes focus nor receives touches, so list taps and keys pass through
		// to the activity.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		getWindowManager().addView(overlayView, lp);
		if (searchCity) {
			titleView.setText(R.string.service_search_city_none);
		} else {
			titleView.setText(R.string.province_search_title);
		}
		LocalDataStore localData = LocalDataStore.getInstance(this);
		if (searchCity) {
			// Only CN is set, to the localized "no limit" text, so picking this row returns that
			// text as the city name.
			CityInfo cityInfo = new CityInfo();
			cityInfo.CN = getResources().getString(R.string.no_limit);
			cities.add(cityInfo);
			cities.addAll(localData.getCitiesByProvince(provinceZoneId));
		}else{
			cities.addAll(localData.getProvinces());
		}
		
		adapter = new CityAdapter(this, cities);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String cityName = cities.get(position).CN;
				Intent intent = new Intent();
				if (searchCity) {
					intent.putExtra("city_name", cityName);
					// The result code tells the modes apart: 0 with "city_name" for a city, 1 with
					// "province_name" for a province.
					setResult(0, intent);
				} else {
					intent.putExtra("province_name", cityName);
					setResult(1, intent);
				}
				finish();
			}
		});
	}

	public static Intent newCitySearchIntent(Context context, int provinceZoneId){
		Intent intent = new Intent(context, ServiceCitySearchActivity.class);
		intent.putExtra("search_city", true);
		intent.putExtra("province_zone_id", provinceZoneId);
		return intent;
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindowManager().removeView(overlayView);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes on key-up with no result set; returning true consumes every key-up, so the
		// base class's own back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

}

/*
 * Home screen: settles the current city, shows it with the province's recommendations, and starts
 * the feature screens. The city comes from the intent, which is then saved, else from the saved
 * preference, else from the device's last known location resolved on a background thread. If no
 * known city results, the city picker is started and this home finishes. showCity publishes the
 * city in AppConfig.CITY_NAME, loads the recommendations and may check for an update. handler
 * carries the posts from both background threads and the reset of the two-press back exit.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model.Recomment;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.AppUpdater;
import com.pelrirex.traveller_shandong.util.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.androidquery.AQuery;

import java.util.List;

/**
 * 首页: the current city in the title bar and the entries to the screens. The screens it starts
 * answer 111 to close their chain, which ends here: the home stays open.
 */
public class TravellerActivity extends Activity implements View.OnClickListener {

	private TextView cityView;
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The city comes from the picker, else from the last pick.
		SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
		// A city from the picker replaces the saved one; commit() writes it before going on.
		cityName = getIntent().getStringExtra("city_name");
		if (cityName == null) {
			cityName = setting.getString("city_name", null);
		} else {
			setting.edit().putString("city_name", cityName).commit();
		}
		setContentView(R.layout.traveller);
		cityView = (TextView) findViewById(R.id.tvCity);
		findViewById(R.id.llCity).setOnClickListener(this);
		findViewById(R.id.llSearch).setOnClickListener(this);
		findViewById(R.id.llDestination).setOnClickListener(this);
		findViewById(R.id.llTheme).setOnClickListener(this);
		findViewById(R.id.llService).setOnClickListener(this);
		findViewById(R.id.llFav).setOnClickListener(this);
		findViewById(R.id.llAccount).setOnClickListener(this);
		findViewById(R.id.llShare).setOnClickListener(this);
		findViewById(R.id.llMore).setOnClickListener(this);
		// With a city known, the location lookup is skipped.
		if (cityName != null) {
			showCity(cityName);
			return;
		}

		// No city yet: the city of the device's location, else the user picks one.
		final Location location = lastKnownLocation();
		if (location == null) {
			askForCity();
			return;
		}
		final AlertDialog loadingDialog = AppHelper.showLoadingDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String city = AppHelper.getCityFromLocation(TravellerActivity.this, location);
				handler.post(new Runnable() {

					@Override
					public void run() {
						loadingDialog.dismiss();
						// The located city is used only if the local store knows it; otherwise the
						// user picks one.
						if (LocalDataStore.getInstance(TravellerActivity.this).findCity(city, 1) != null) {
							showCity(city);
						} else {
							askForCity();
						}
					}
				});
			}
		}).start();
	}

	private void showCity(String city) {
		cityName = city;
		// Stored in AppConfig.CITY_NAME for other screens to read, such as the order detail when
		// it opens a line.
		AppConfig.CITY_NAME = city;
		cityView.setText(city);
		loadRecommends();
		// The update check runs only when MyApplication.softwareUpdate is set; the current time is
		// appended so each request URL differs.
		if (MyApplication.softwareUpdate) {
			new AppUpdater().checkUpdateInBackground(this,
					"http://app.traveller.example/app_config/traveller_shandong/version_android.txt?t="
							+ System.currentTimeMillis(), getPackageName(), "/Traveller_Shandong/app/download/App_update.apk");
		}
	}

	/** The recommendations of the province, each opening the lines of its place. */
	private void loadRecommends() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<Recomment> recommends = AppHelper.getRecommendList(
						"http://app.travel.example/app.php?c=ios_xianlu&m=recommend" + AppConfig.urlSuffix,
						TravellerActivity.this, null);
				// A failed request adds no rows and shows no message.
				if (recommends == null) {
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						LinearLayout list = (LinearLayout) findViewById(R.id.llRecommend);
						for (final Recomment recommend : recommends) {
							View row = getLayoutInflater().inflate(R.layout.traveller_recommend_item, list, false);
							((TextView) row.findViewById(R.id.tvTitle)).setText(recommend.title);
							// Images are loaded only when noImg is 0; otherwise the rows show text
							// only.
							if (MyApplication.noImg == 0) {
								// recycle(row) points AQuery at this row, so the id lookup finds
								// the row's own image view.
								new AQuery(TravellerActivity.this).recycle(row).id(R.id.ivTitle).image(recommend.img, true, true, 0, 0);
							}
							row.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Each row opens the lines of its place, from the type and
									// zone the recommendation carries.
									String url = "http://app.travelsite.example/app.php?c=ios_xianlu&m=xianlu&type_en="
											+ recommend.type + "&zone_id=" + recommend.zone_id + AppConfig.urlSuffix;
									startActivityForResult(TravelLineQuickSearchResultActivity.createCityIntent(
											TravellerActivity.this, recommend.title, url), 0);
								}
							});
							list.addView(row);
						}
					}
				});
			}
		}).start();
	}

	/** The picker starts a new home with the city it gets. */
	private void askForCity() {
		// no_city tells the picker there is no home behind it; this home finishes, and the picker
		// starts a new home with the city it gets.
		Intent intent = new Intent(this, TravelCitySearchActivity.class);
		intent.putExtra("no_city", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Tries the enabled providers in order and returns the first last-known fix, or null when no
	 * provider has one or the location is not allowed.
	 */
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (SecurityException e) {
				// The user has not allowed the location.
			}
		}
		return null;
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCity:
			// The picker replaces this home, which finishes; a new home starts with the city
			// picked.
			startActivity(new Intent(this, TravelCitySearchActivity.class));
			finish();
			break;
		case R.id.llSearch: {
			Intent intent = new Intent(this, TravelLineQuickSearchExpertActivity.class);
			intent.putExtra("city_name", cityName);
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.llDestination:
			startActivityForResult(TravelDistinationActivity.createIntent(this, cityName), 0);
			break;
		case R.id.llTheme:
			startActivityForResult(new Intent(this, TravelLineThemeActivity.class), 0);
			break;
		case R.id.llService:
			startActivityForResult(TravelServiceActivity.createIntent(this, getString(R.string.province_shandong)), 0);
			break;
		case R.id.llFav:
			startActivityForResult(new Intent(this, FavActivity.class), 0);
			break;
		case R.id.llAccount:
			startActivityForResult(new Intent(this, MyAccountActivity.class), 0);
			break;
		case R.id.llShare:
			startActivityForResult(new Intent(this, ShareActivity.class), 0);
			break;
		case R.id.llMore:
			startActivityForResult(new Intent(this, MoreActivity.class), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Set by the first back press and cleared by message 1 two seconds later.
	 */
	private boolean exitPending = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitPending) {
				finish();
			} else {
				Toast.makeText(this, R.string.click_again_finish, Toast.LENGTH_SHORT).show();
				exitPending = true;
				handler.sendEmptyMessageDelayed(1, 2000);
			}
			// Back is consumed here so a single press never leaves the app.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Field initialisers run when the activity is constructed, before onCreate, so the threads
	 * started there can post to this handler although it is declared last.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				exitPending = false;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending reset so it cannot run after the activity is gone.
		handler.removeMessages(1);
	}
}

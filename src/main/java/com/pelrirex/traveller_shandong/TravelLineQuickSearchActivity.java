/*
 * Keyword search screen for travel lines. Tapping search saves the key to local history, logs an
 * analytics event, builds the result URL from the current zone and filters, and opens the result
 * screen. onResume reloads the history list behind the autocomplete adapter and resolves the zone
 * id from cityName, so a city name sent back to onActivityResult takes effect before the next
 * search. A 111 result from a child, or the back icon, closes the screen and hands 111 to the
 * caller.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.adapter.AutoCompleteAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model.CityInfo;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.view.MyLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自由行快速搜索页面，用于关键字搜索
 */
public class TravelLineQuickSearchActivity extends Activity implements
		View.OnClickListener {

	private AutoCompleteTextView keyInput;
	private TextView titleView;
	private MyLinearLayout orderLayout;

	ScrollView scrollView;
	private LocalDataStore historyDao;

	private AlertDialog loadingDialog;
	boolean keyboardOut = false;
	/**
	 * Message 0 builds and shows a loading dialog with a custom content layout; message 1
	 * dismisses it if one exists.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					loadingDialog = new AlertDialog.Builder(
							TravelLineQuickSearchActivity.this).create();
					loadingDialog.show();
					Window window = loadingDialog.getWindow();
					window.setContentView(R.layout.loading_dialog);
					break;
				case 1:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					break;
				}
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * The same list instance the adapter wraps; onResume refills it in place rather than replacing
	 * it, so the adapter keeps seeing the current history.
	 */
	private List<String> searchKeys = new ArrayList<String>();
	AutoCompleteAdapter adapter;

	// 查询参数
	int zoneId = 0;
	String encodedKey = "";
	int dayNum = 0;
	int priceNum = 0;
	int typeId = 0;
	private String searchUrl = "";
    /**
     * onResume reads zone_id from the result of findCity for this name, so it has to name a city
     * the store can find.
     */
    private String cityName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_line_quick_search);
		Intent intent = getIntent();
		if (intent != null) {
			cityName = intent.getStringExtra("city_name");
		}
		keyInput = (AutoCompleteTextView) findViewById(R.id.actvDestinationKey);
		titleView = (TextView) findViewById(R.id.tvTitle);
        orderLayout = (MyLinearLayout) findViewById(R.id.mllOrder);
		scrollView = (ScrollView) findViewById(R.id.svMain);
		historyDao = LocalDataStore.getInstance(this);
		titleView.setText(R.string.travels_quick_search);
		// 设置自动完成输入提示框并设置适配器

		adapter = new AutoCompleteAdapter(this, searchKeys);

		keyInput.setAdapter(adapter);
		keyInput.setCompletionHint(getResources().getString(
				R.string.actvDestinationKey_hint));
		// AutoCompleteTextView raises a threshold of 0 to 1, so typed text filters from the first
		// character; the empty field is handled by the explicit showDropDown calls.
		keyInput.setThreshold(0);

		findViewById(R.id.ivBack).setOnClickListener(TravelLineQuickSearchActivity.this);
        findViewById(R.id.llSearch).setOnClickListener(TravelLineQuickSearchActivity.this);
		orderLayout.setKeyboardListener(new MyLinearLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// -3: 键盘弹出, -2: 键盘隐藏
				switch (state) {
				case -3:
                    keyboardOut = true;
					break;
				case -2:
                    keyboardOut = false;
					break;
				default:
					break;
				}
			}
		});
		keyInput.setOnClickListener(this);
		keyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView actv = (AutoCompleteTextView) v;
				if (hasFocus) {
					// Scrolls the page up by 100 pixels when the field gains focus, and opens the
					// history dropdown only if there is saved history.
					scrollView.scrollBy(0, -100);
					if (adapter != null && adapter.getOriginalCount() > 0) {
						actv.showDropDown();
					}
				}

			}
		});

	}
	@Override
	protected void onPause() {
		super.onPause();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		MobclickAgent.onPause(TravelLineQuickSearchActivity.this);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes every key-up event, so none reach the default handling.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// With the keyboard open, Back hides it and clears the flag instead of leaving; a
			// second Back then finishes. Leaving this way sets no result, unlike the back icon, so
			// the caller does not get 111.
			if (keyboardOut) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				attrs.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
                keyboardOut = false;
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 取得搜索历史记录
		searchKeys.clear();
		searchKeys.addAll(historyDao.getKeySearchList(0));
		// On return from a child screen this runs after onActivityResult, so a city name sent back
		// there decides the zone used here.
		CityInfo city = historyDao.findCity(cityName, 1);
		zoneId = city.zone_id;



		// Filters reset on every resume; nothing on this screen sets them, so searches from here
		// send daynum, pricenum and typeid2 as 0.
		dayNum = 0;
		typeId = 0;
		priceNum = 0;
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0 && data != null) {
			cityName = data.getStringExtra("city_name");
		}
		// 111 travels up the chain: this screen also returns 111 so that its own caller closes
		// too.
		if(resultCode == 111){
			setResult(111);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			setResult(111);
			finish();
			break;
		case R.id.actvDestinationKey:
			// Tapping the empty field opens the history list, which autocomplete would not show
			// for empty text on its own.
			if (keyInput.getText().toString().equals("") && adapter.getOriginalCount()>0) {
				keyInput.showDropDown();
			}
			break;
		case R.id.llSearch:
			String searchKey = keyInput.getText().toString();
			// Empty keys and keys already in history are not stored; an empty key still launches a
			// search with an empty q. With more than 4 saved keys of type 0,
			// deleteKeySearchByType(0) runs before the new key is saved.
			if (!searchKey.equals("") && !historyDao.hasKeySearch(searchKey)) {
				if (historyDao.getKeySearchCount(0) > 4) {
					historyDao.deleteKeySearchByType(0);
				}
				historyDao.saveKeySearch(searchKey, 0);
			}
			
			Map<String, String> map = new HashMap<String, String>();
	        //当前城市
	        map.put("search_key", searchKey);
	        map.put("city", cityName);
	        MobclickAgent.onEvent(TravelLineQuickSearchActivity.this,"line_search",map);

			try {
				// If encoding fails, encodedKey keeps its previous value, empty at first.
				// URLEncoder turns spaces into '+', e.g. zone 5 and key "hot spring" give
				// zone_id=5&q=hot+spring&daynum=0&pricenum=0&typeid2=0 followed by the config
				// suffix.
				encodedKey = URLEncoder
						.encode(keyInput.getText().toString(), "utf-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
				searchUrl = "http://app.travelsite.example/app.php?c=ios_xianlu&m=xianlu&type_en=lvyou&zone_id="
						+ zoneId + "&q=" + encodedKey + "&daynum="
						+ dayNum + "&pricenum=" + priceNum
						+ "&typeid2=" + typeId + AppConfig.urlSuffix;
				// 进入到搜索结果页
			startActivityForResult(TravelLineQuickSearchResultActivity.
					createCityIntent(TravelLineQuickSearchActivity.this, cityName,searchUrl),0);
			
			
			// Hides the keyboard after the result screen is started, using the window token of the
			// focused view.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	        		InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}

	}
}

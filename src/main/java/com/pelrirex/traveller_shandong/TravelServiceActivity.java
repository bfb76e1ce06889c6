/*
 * Builds the search screen for travel services in one province. The province name from the
 * launching intent selects a zone. The user may narrow the search to a city through a picker
 * activity, choose a certification filter in a dialog, and type a keyword with autocomplete from
 * saved searches. Tapping search saves the keyword to local history, logs an analytics event, and
 * builds a query URL from the zone, the encoded keyword and the certification value before opening
 * the results activity. onResume reloads the history adapter each time, and the keyboardOpen flag
 * set by the layout listener changes what the back key does.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.adapter.AutoCompleteAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model.CityInfo;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.dialog.FilterSortDialog;
import com.pelrirex.traveller_shandong.view.MyLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TravelServiceActivity extends Activity implements OnClickListener{
	
	/**
	 * Shared local store used for search history and city lookup; it is fetched once in onCreate.
	 */
	private LocalDataStore cityManager;
	/**
	 * Zone of the province from the intent; the URL uses it when selectedCity is null, for example
	 * when findCity cannot match a picked name.
	 */
	private int zoneId;
	private String cityName = "";
	/**
	 * Starts as the province and is replaced by whatever findCity returns for a picked name, which
	 * may be null.
	 */
	private CityInfo selectedCity;
	private String selectedCityName = "";
	AutoCompleteTextView searchInput;
	private ArrayList<String> searchKeys = null;
	AutoCompleteAdapter searchAdapter;
	private MyLinearLayout orderLayout;
	private String serviceUrl = "";
	ScrollView mainScroll;
	private TextView provinceText;
	private TextView titleText;
	FilterSortDialog certDialog;
	TextView certText;
	/**
	 * Certification filter: -1 adds no prov_cert parameter, while 1 and 0 are sent as its value.
	 * Only the dialog options change it.
	 */
	int certType = -1;
	
	Handler handler = new Handler();
	/**
	 * Updated from the layout's keyboard callback and read by onKeyDown.
	 */
	boolean keyboardOpen = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_service_main);
		
		Intent intent = getIntent();
		if(intent != null) {
			cityName = intent.getStringExtra("city_name");
		}
		certText = (TextView)findViewById(R.id.tvServiceCert);
		titleText = (TextView)findViewById(R.id.tvTitle);
		provinceText = (TextView)findViewById(R.id.tvServiceProvince);
		searchInput = (AutoCompleteTextView)findViewById(R.id.actQucikSearch);
		orderLayout = (MyLinearLayout)findViewById(R.id.mllOrder);
		mainScroll = (ScrollView)findViewById(R.id.svMain);
		titleText.setText(R.string.travel_service);
		cityManager = LocalDataStore.getInstance(TravelServiceActivity.this);
		// findProvince must return a match for the intent's name, since zone_id and CN are read
		// from the result right away.
		selectedCity = LocalDataStore.getInstance(this).findProvince(cityName);
		zoneId = selectedCity.zone_id;
		selectedCityName = selectedCity.CN;
		certText.setText(getResources().getString(R.string.no_limit));
		provinceText.setText(selectedCityName);
		findViewById(R.id.llTravelServiceSearch).setOnClickListener(this);
		findViewById(R.id.llServiceProvince).setOnClickListener(this);
		findViewById(R.id.llServiceCity).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		
		orderLayout.setKeyboardListener(new MyLinearLayout.KeyboardStateListener() {
			
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				// State -3 marks the keyboard as shown and -2 as hidden; any other state leaves
				// the flag unchanged.
				case -3:
					keyboardOpen = true;
					break;
				case -2:
					keyboardOpen = false;
					break;
				default:
					break;
				}
			}
		});
		searchInput.setOnClickListener(this);
		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView textView = (AutoCompleteTextView)v;
				if (hasFocus == true) {
					// On gaining focus the scroll view moves up by 100 pixels. If the field is
					// empty and saved keys exist, the history list opens at once.
					mainScroll.scrollBy(0, -100);
					if(searchInput.getText().toString().equals("") && searchAdapter.getOriginalCount() > 0){
						textView.showDropDown();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is reloaded on every resume, so a key saved before opening the results appears
		// when the user comes back.
		searchKeys = cityManager.getKeySearchList(1);
		searchAdapter = new AutoCompleteAdapter(TravelServiceActivity.this, searchKeys);
		searchInput.setAdapter(searchAdapter);
		searchInput.setCompletionHint(getResources().getString(R.string.actvDestinationKey_hint));
		// A threshold of 0 lets suggestions appear before any character is typed.
		searchInput.setThreshold(0);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public static Intent createIntent(Context context, String cityName){
		Intent intent = new Intent(context, TravelServiceActivity.class);
		intent.putExtra("city_name", cityName);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker and the results activity are both started with request code 0, so any result
		// with code 0 and data is read as a city pick.
		if(resultCode == 0 && data != null){
				selectedCityName = data.getStringExtra("city_name");
				selectedCity = cityManager.findCity(selectedCityName, 1);
			// Picking the no-limit entry shows the original province name again, while
			// selectedCity still comes from findCity on that label.
			if(selectedCityName.equals(getResources().getString(R.string.no_limit))){
				provinceText.setText(cityName);
			} else {
				provinceText.setText(selectedCityName);
			}
		}
		
		// Result 111 closes this screen too; the detail screen sets that code on back and passes
		// it upward when a child returns it.
		if(resultCode == 111){
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up event is consumed, so only onKeyDown acts on keys.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// With the keyboard open, back hides the keyboard and clears the flag instead of
			// leaving; a second back then finishes the activity.
			if(keyboardOpen == true){
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				attrs.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				keyboardOpen = false;
			}else{
				finish();
			}
			isHandled = true;
		}else{
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.llServiceProvince: 
			Intent cityIntent = ServiceCitySearchActivity.newCitySearchIntent(TravelServiceActivity.this, zoneId);
			startActivityForResult(cityIntent, 0);
			break;
		case R.id.llServiceCity :
			// A new dialog is built on each tap. Its options set certType and the label, and
			// cancel only dismisses, keeping the previous choice.
			certDialog = new FilterSortDialog(TravelServiceActivity.this, R.style.dialog);
			certDialog.setCanceledOnTouchOutside(true);
			certDialog.show();
			Window dialogWindow = certDialog.getWindow();
			dialogWindow.setContentView(R.layout.dialog_select_cert);
	        final TextView tvNoLimit = (TextView)dialogWindow.findViewById(R.id.tvCertNoLimit);
	        final TextView tvCerted = (TextView)dialogWindow.findViewById(R.id.tvCerted);
	        final TextView tvNotCert = (TextView)dialogWindow.findViewById(R.id.tvNoCert);
	        tvNoLimit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					certText.setText(R.string.no_limit);
					certType = -1;
					certDialog.dismiss();
				}
			});
	        tvCerted.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					certType = 1;
					certText.setText(R.string.search_service_certed);
					certDialog.dismiss();
				}
			});
	        tvNotCert.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					certType = 0;
					certText.setText(R.string.search_service_no_cert);
					certDialog.dismiss();
				}
			});
	        LinearLayout llCancel = (LinearLayout) dialogWindow.findViewById(R.id.llCancel);
	        llCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					certDialog.dismiss();
				}
			});
			break;
		case R.id.llTravelServiceSearch:
			String searchKey = searchInput.getText().toString();
			// Empty keywords are not saved, but the search still runs. A new key is stored under
			// type 1; when five or more are stored already (count 5 > 4), deleteKeySearchByType
			// runs first.
			if(!searchKey.equals("")){
				if(!cityManager.hasKeySearch(searchKey)){
					if(cityManager.getKeySearchCount(1) > 4){
						cityManager.deleteKeySearchByType(1);
					}
					cityManager.saveKeySearch(searchKey, 1);
				}
			}
			Map<String, String> travelServiceCondition = new HashMap<String, String>();
			travelServiceCondition.put("search_key", searchKey);
			// The event map uses its keys as they stand: "provice" holds the shown province or
			// city name and "city" holds the certification label.
			travelServiceCondition.put("provice", provinceText.getText().toString());
			travelServiceCondition.put("city", certText.getText().toString());
			String eventName = "service_search";
			MobclickAgent.onEvent(this, eventName, travelServiceCondition);
			
			String cond = buildQueryParam();
			// Example: with zone 5, a typed keyword and certType 1, the URL gets zone_id=5, then
			// &q= with the encoded keyword, then &prov_cert=1, then AppConfig.urlSuffix. With
			// certType -1 the prov_cert part is left out.
			serviceUrl = "http://app.travel.example/app.php?c=ios_lxs&m=brands&zone_id=" + ((selectedCity == null) ? zoneId : selectedCity.zone_id) + 
					cond + ((certType != -1) ? ("&prov_cert=" + certType) : "") + 
					AppConfig.urlSuffix;
			startActivityForResult(TravelServiceResultActivity.newIntent(TravelServiceActivity.this, serviceUrl), 0);
			break;
		case R.id.actQucikSearch:

			// A tap on an empty field shows the history dropdown if it has entries, the same rule
			// as the focus listener.
			if(searchInput.getText().toString().equals("") && searchAdapter.getOriginalCount() > 0){
				searchInput.showDropDown();
			}
			break;
		default:
			break; 
		}
	}
	
	/**
	 * Returns "&q=" plus the field text URL-encoded as GB2312, or an empty string when the text is
	 * empty or the encoding is unsupported.
	 */
	private String buildQueryParam(){
		String condition = "";
		String searchKeyStr = searchInput.getText().toString();
		if(!TextUtils.isEmpty(searchKeyStr)){
			try {
				condition = "&q="+URLEncoder.encode(searchKeyStr, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return condition;
	}
}

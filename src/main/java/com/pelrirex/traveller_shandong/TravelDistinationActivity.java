/*
 * Lets the user pick a destination city: onCreate downloads the city list on a worker thread, and
 * the shared handler posts the grid setup and the dialog dismissal back to the UI thread. Tapping
 * an open city starts the line list for its zone. A result from that screen either reopens the
 * line list by city name (code 0 with data) or closes this screen (code 111).
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.adapter.DestinationAdapter;
import com.pelrirex.traveller_shandong.model_new.DestinationCity;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 目的地城市选择,自由行梳理
 */
public class TravelDistinationActivity extends Activity implements
		View.OnClickListener {
	GridView destinationGrid;
	/**
	 * Written by the download thread and read by the posted runnables and the click listener; it
	 * stays null if the reply is empty, is an error reply or fails to parse.
	 */
	List<DestinationCity> cities = null;
	/**
	 * Created with the activity on the UI thread, so runnables posted from the download thread run
	 * where views may be touched.
	 */
	Handler handler = new Handler();
	String url;
	AlertDialog loadingDialog = null;
	private TextView titleView;
	private String cityName = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_line_destination);
		cityName = getIntent().getStringExtra("city_name");
		destinationGrid = (GridView) findViewById(R.id.gvHotCities);
		titleView = (TextView) findViewById(R.id.tvTitle);
		
		titleView.setText(R.string.destination_travel);
		url = "http://app.travelsite.example/app.php?c=ios_xianlu&m=city_in_province&province=shandong"
				+ AppConfig.urlSuffix;

		// Without a connection only a toast is shown: no dialog is created and the grid stays
		// empty.
		if (AppHelper.isNetworkAvailable(this)) {
			loadingDialog = AppHelper.showLoadingDialog(this);

			new Thread(new Runnable() {

				@Override
				public void run() {
					String jsonText = AppHelper.downloadText(url,
							TravelDistinationActivity.this);
					if (!TextUtils.isEmpty(jsonText)) {
						// 获取省份列表
						Gson gson = new Gson();
						// Any reply containing the text "error" anywhere takes this branch, and
						// cities stays null.
						if (jsonText.contains("error")) {
							ErrorState errorstate = AppHelper
									.parseErrorState(jsonText);
							AppHelper.showErrorMessage(errorstate.error,
								TravelDistinationActivity.this,
									loadingDialog);
						} else {
							try {
								cities = gson.fromJson(jsonText.trim(),
										new TypeToken<List<DestinationCity>>() {
										}.getType());
							} catch (JsonParseException e) {
								// A malformed reply is handled like no reply, so the dismiss
								// further down still runs.
								cities = null;
							}
							if (cities != null) {
								// 在主线程中启动GridView
								handler.post(new Runnable() {

									@Override
									public void run() {
										final DestinationAdapter destinationAdapter = new DestinationAdapter(
												TravelDistinationActivity.this,
												cities);
										destinationGrid
												.setAdapter(destinationAdapter);
										destinationGrid
												.setOnItemClickListener(new AdapterView.OnItemClickListener()
												{

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view,
													int position, long id) {
												// Only cities whose opened value is -1 react to a
												// tap; a tap on any other city does nothing.
												if (cities.get(position).opened == -1) {
												MobclickAgent.onEvent(TravelDistinationActivity.this, "des_line");
												int zone_id = cities.get(position).zone_id;
												// Drops the last three characters of the title, e.g.
												// a 6-character title keeps its first 3; a title
												// shorter than 3 characters would throw here.
												String city_name = cities.get(position).title.substring(0,
														cities.get(position).title.length() - 3);
												startActivityForResult(TravelLineActivity.newIntentByZone(TravelDistinationActivity.this
														,city_name,zone_id),0);
												}
											}
										});
										loadingDialog.dismiss();
									}
								});
							}
						}
					}
					// Without a list to show, the loading dialog closes all the same.
					if (cities == null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
							}
						});
					}
				}
			}).start();
		} else {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
		}

		findViewById(R.id.ivBack).setOnClickListener(this);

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
	public static Intent createIntent(Context packageContext,String cityName) {
		Intent intent = new Intent(packageContext, TravelDistinationActivity.class);
		intent.putExtra("city_name", cityName);
		return intent;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 with data carries a city name back, and the line list reopens for that city as
		// free-travel type, again with request code 0, so this can repeat. A finish without a
		// result (RESULT_CANCELED, which is 0, with null data) takes no action.
		if (resultCode == 0 && data != null) {
			//自由行路线
			MobclickAgent.onEvent(TravelDistinationActivity.this, "des_line");
			cityName = data.getStringExtra("city_name");
			startActivityForResult(TravelLineActivity.newIntentByCity(TravelDistinationActivity.this,cityName,TravelLineItemInfo.LINE_TYPE_ZYX), 0);
		}
		// Code 111 from the child is a request to close this screen as well.
		if(resultCode == 111){
			finish();
		}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		default:
			break;
		}

	}

}

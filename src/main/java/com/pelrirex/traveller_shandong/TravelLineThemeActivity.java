/*
 * Shows a list of travel themes fetched from a server. loadThemeList shows a loading dialog,
 * downloads text on a background thread, parses it with Gson and adds the items to themeItems on
 * the UI thread. The adapter built in onCreate reads that same list. After every fetch, whether it
 * succeeded or failed, a delayed message 2 reaches the handler, which closes the dialog, refreshes
 * the adapter and adjusts the list footer.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrirex.traveller_shandong.adapter.ThemeListAdapter;
import com.pelrirex.traveller_shandong.model_new.theme.ThemeListItem;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.pelrirex.traveller_shandong.view.MyListView;
import com.pelrirex.traveller_shandong.view.PullDownView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TravelLineThemeActivity extends Activity implements
		View.OnClickListener, PullDownView.PullDownListener {
	private ThemeListAdapter adapter;
	MyListView listView;
	LinearLayout reloadLayout;
	private LinearLayout reloadBtnLayout;
	LinearLayout dataNullLayout;
	ImageLoader imageLoader = null;
	/**
	 * Set by loadThemeList and dismissed when the handler receives message 2.
	 */
	private AlertDialog loadingDialog = null;

	/**
	 * Created on the UI thread, so the view calls in handleMessage run there. Message 2 means a
	 * load has finished and message 3 hides the footer.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				adapter.notifyDataSetChanged();
				if (msg.obj != null) {
					// msg.obj carries an action code: 10 marks the list as having no more items
					// and 12 hides the loading row. Any other value only schedules hiding the
					// footer.
					int actionType = (Integer) msg.obj;
					switch (actionType) {
					case 10:
						listView.setHasMore(false);
						break;
					case 12:
						listView.hideLoading();
						break;
					default:
						break;
					}
					// The footer is hidden 200 ms later, so a load whose message arrives at t=500
					// ms hides it at about t=700 ms.
					handler.sendEmptyMessageDelayed(3, 200);
				}
				break;
			case 3:
				listView.hideFooter();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The adapter receives this same instance, so items added later appear after
	 * notifyDataSetChanged.
	 */
	List<ThemeListItem> themeItems = new ArrayList<ThemeListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_theme_list);
		listView = (MyListView) findViewById(R.id.lvThemeLists);
		reloadBtnLayout = (LinearLayout) findViewById(R.id.llReloadBtn);
		reloadLayout = (LinearLayout) findViewById(R.id.llReload);
		dataNullLayout = (LinearLayout) findViewById(R.id.llDataNull);

		imageLoader = new ImageLoader();

		// The load starts before the adapter exists, which works because the list is only touched
		// in runOnUiThread callbacks and the handler. Those run after onCreate returns.
		loadThemeList();

		adapter = new ThemeListAdapter(themeItems, imageLoader, handler,
				this);
		listView.setAdapter(adapter);
		findViewById(R.id.llBack).setOnClickListener(this);
		listView.setPullDownListener(this);
		reloadBtnLayout.setOnClickListener(this);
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

	private void loadThemeList() {
		loadingDialog = AppHelper.showLoadingDialog(this);
		// The download runs off the UI thread, and each view change is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {

			public final void run() {
				String url = "http://app.travel.example/app.php?c=zhuti&m=zhutiyou_index&platform=android"
						+ AppConfig.urlSuffix;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Clearing first means a retry from the reload button replaces the old
						// items instead of appending to them.
						themeItems.clear();
						listView.setVisibility(View.VISIBLE);
						reloadLayout.setVisibility(View.GONE);
						dataNullLayout.setVisibility(View.GONE);
					}
				});

				String result = AppHelper.downloadText(url, TravelLineThemeActivity.this);
				// An empty body, or any body containing "error", counts as a failed download.
				if (TextUtils.isEmpty(result) || result.contains("error")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listView.setVisibility(View.GONE);
							reloadLayout.setVisibility(View.VISIBLE);
							dataNullLayout.setVisibility(View.GONE);
						}
					});
				} else {
					Gson gson = new Gson();
					List<ThemeListItem> parsed = null;
					try {
						parsed = gson.fromJson(result,
								new TypeToken<List<ThemeListItem>>() {
								}.getType());
					} catch (JsonParseException e) {
						parsed = null;
					}
					final List<ThemeListItem> themeListItems = parsed;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// An unreadable answer counts as a failure too.
							if (themeListItems == null) {
								listView.setVisibility(View.GONE);
								reloadLayout.setVisibility(View.VISIBLE);
							} else {
								themeItems.addAll(themeListItems);
							}
						}
					});
				}
				// Sent on both the failure and the success path, 500 ms later, with action code
				// 10.
				Message message = new Message();
				message.what = 2;
				message.obj = 10;
				handler.sendMessageDelayed(message, 500);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes 111 on to the caller so that it can close too. The back button sends the same
		// code.
		if (resultCode == 111) {
			setResult(111);
			finish();
		}
	}

	@Override
	public final void onRefresh() {

	}

	@Override
	public final void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llReloadBtn:
			loadThemeList();
			break;
		case R.id.llBack:
			setResult(111);
			finish();
			break;
		default:
			break;
		}
	}

}

/*
 * Shows the detail of one travel theme, chosen by the "en" extra, as an expandable list under an
 * introduction header. newIntent packs the theme code and title, and onCreate reads them back and
 * calls loadBannerContent. That method downloads the detail on a background thread and parses it
 * with Gson into bannerContent. A download that passes the check sends delayed message 20, whose
 * handler builds the adapter from section_list, adds the intro header and expands every group. A
 * failed download shows the reload panel directly.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.adapter.ThemeBannerExpandableAdapter;
import com.pelrirex.traveller_shandong.model_new.theme.ThemeBannerContent;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

public class TravelLineThemeBannerActivity extends Activity implements
		View.OnClickListener {
	private ImageLoader imageLoader;
	private AlertDialog loadingDialog;
	private LayoutInflater inflater;
	ExpandableListView expandableList;
	LinearLayout reloadLayout;
	private LinearLayout reloadBtnLayout;
	LinearLayout dataNullLayout;
	private TextView titleView;
	/**
	 * Overwritten from the Intent in onCreate. getStringExtra yields null when an extra is absent.
	 */
	private String themeCode = "";
	private String title = "";
	/**
	 * Written by the loader thread and read by the handler on message 20. It is null when the body
	 * could not be parsed.
	 */
	ThemeBannerContent bannerContent;
	ThemeBannerExpandableAdapter contentAdapter;

	/**
	 * Only message 20 is handled. It arrives 500 ms after a download that passed the empty and
	 * "error" check.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 20: // 获取数据成功
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// An unreadable answer shows the reload panel.
				if (bannerContent == null) {
					expandableList.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.VISIBLE);
					break;
				}
				// show the list again after an earlier failed load
				expandableList.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				dataNullLayout.setVisibility(View.GONE);
				contentAdapter = new ThemeBannerExpandableAdapter(
						TravelLineThemeBannerActivity.this,
						bannerContent.section_list, imageLoader, handler);

				// Inflated without a parent and added above all groups to show
				// bannerContent.intro.
				View headerView = inflater.inflate(
						R.layout.travel_theme_banner_content_header, null);
				TextView description = (TextView) headerView
						.findViewById(R.id.tvDescription);
				description.setText(bannerContent.intro);

				expandableList.addHeaderView(headerView);
				expandableList.setAdapter(contentAdapter);
				expandableList.setGroupIndicator(null);
				// Each group is expanded. For example, three sections lead to expandGroup(0),
				// expandGroup(1) and expandGroup(2).
				int groupCount = contentAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					expandableList.expandGroup(i);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_theme_banner);
		imageLoader = new ImageLoader();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Intent intent = getIntent();
		if (intent != null) {
			themeCode = intent.getStringExtra("en");
			title = intent.getStringExtra("title");
		}

		expandableList = (ExpandableListView) findViewById(R.id.elvBannerContents);
		reloadBtnLayout = (LinearLayout) findViewById(R.id.llReloadBtn);
		reloadLayout = (LinearLayout) findViewById(R.id.llReload);
		dataNullLayout = (LinearLayout) findViewById(R.id.llDataNull);
		titleView = (TextView) findViewById(R.id.tvTitle);

		titleView.setText(title);
		loadBannerContent();

		// Returning true consumes the click, so tapping a group header never collapses it.
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public final boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		findViewById(R.id.llBack).setOnClickListener(this);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes 111 on so that the caller can close as well. The back button sends the same code.
		if (resultCode == 111) {
			setResult(111);
			finish();
		}
	}

	private void loadBannerContent() {
		loadingDialog = AppHelper.showLoadingDialog(this);
		new Thread(new Runnable() {
			public final void run() {
				// themeCode is appended to the query exactly as it came in the Intent.
				String url = "http://app.travel.example/app.php?c=zhuti&m=zhutiyou_detail&en=" + themeCode
						+ AppConfig.urlSuffix;
				String result = AppHelper.downloadText(url, TravelLineThemeBannerActivity.this);
				// On failure the loading dialog closes, the reload panel is shown and message 20 is
				// never sent. The reload button calls this method again.
				if (TextUtils.isEmpty(result) || result.contains("error")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingDialog.dismiss();
							expandableList.setVisibility(View.GONE);
							reloadLayout.setVisibility(View.VISIBLE);
							dataNullLayout.setVisibility(View.GONE);
						}
					});
				} else {
					// A JsonParseException leaves bannerContent null, and the handler then shows
					// the reload panel.
					Gson gson = new Gson();
					try {
						bannerContent = gson
								.fromJson(result,
										new TypeToken<ThemeBannerContent>() {
										}.getType());
					} catch (JsonParseException e) {
						bannerContent = null;
					}

					// Sent whenever the download passed the check, even if parsing failed.
					Message message = new Message();
					message.what = 20;
					handler.sendMessageDelayed(message, 500);
				}
			}
		}).start();
	}

	/**
	 * Builds the Intent that onCreate expects, with the theme code under "en" and the screen title
	 * under "title".
	 */
	public static Intent newIntent(Context context, String themeCode,
			String title) {
		Intent intent = new Intent(context, TravelLineThemeBannerActivity.class);
		intent.putExtra("en", themeCode);
		intent.putExtra("title", title);
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llReloadBtn:
			loadBannerContent();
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

/*
 * Shows the details of one travel service whose JSON address comes from createIntent. onCreate
 * opens a loading dialog and downloads on a worker thread. The Gson-parsed result is stored in
 * detail and copied into the text views on the UI thread. The phone icon and the certificate row
 * read detail.lxs and do nothing until it is set. Result code 111 is set on back and is also
 * passed upward when a child activity returns it.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.TravelServiceDetial;
import com.pelrirex.traveller_shandong.model_new.TravelServiceDetialInfo;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.TextFormatUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

public class TravelServiceDetialActivity extends Activity implements OnClickListener{

	TextView serviceTitleText, licenseText, businessTypeText, addressText;
	TextView telText, faxText, urlText, emailText, contactNameText, introText;
	private TextView titleBarText;
	/**
	 * Written by the download thread and read on the UI thread; it stays null until parsing
	 * succeeds.
	 */
	TravelServiceDetial detail;
	LinearLayout certLayout;
	AlertDialog loadingDialog = null;
	String detailUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_service_detial);
		Intent intent = getIntent();
		detailUrl = intent.getStringExtra("url_detial");
		serviceTitleText = (TextView)findViewById(R.id.tvServiceTitle);
		licenseText = (TextView)findViewById(R.id.tvLicenseID);
		businessTypeText = (TextView)findViewById(R.id.tvBussniessType);
		addressText = (TextView)findViewById(R.id.tvAddress);
		telText = (TextView)findViewById(R.id.tvContaceTel);
		faxText = (TextView)findViewById(R.id.tvFax);
		urlText = (TextView)findViewById(R.id.tvUrl);
		emailText = (TextView)findViewById(R.id.tvEmail);
		contactNameText = (TextView)findViewById(R.id.tvContactName);
		introText = (TextView)findViewById(R.id.tvIntro);
		titleBarText = (TextView)findViewById(R.id.tvTitle);
		certLayout = (LinearLayout)findViewById(R.id.llServiceCert);
		
		titleBarText.setText(R.string.travel_service_detial);
		loadingDialog = AppHelper.showLoadingDialog(TravelServiceDetialActivity.this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The download runs off the main thread, and every view change below goes through
				// runOnUiThread.
				final String jsonStr = AppHelper.downloadText(detailUrl, TravelServiceDetialActivity.this);
				// On an empty download nothing is shown but the loading dialog closes.
				if(TextUtils.isEmpty(jsonStr)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
						}
					});
					return;
				}
				Gson gson = new Gson();
				// Any response containing the substring "error" is handled as an error state, and
				// showErrorMessage receives the loading dialog.
				if (jsonStr.contains("error")) {
					ErrorState errorState = AppHelper.parseErrorState(jsonStr);
					AppHelper.showErrorMessage(errorState.error, TravelServiceDetialActivity.this, loadingDialog);
				} else {
					// trim drops surrounding whitespace before the text is parsed into
					// TravelServiceDetial.
					detail = gson.fromJson(jsonStr.trim(), new TypeToken<TravelServiceDetial>(){}.getType());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TravelServiceDetialInfo info = detail.lxs;
							// The fields are filled only when lxs is present.
							if (info != null) {
								serviceTitleText.setText(info.title);
								licenseText.setText(info.licenseID);
								businessTypeText.setText(info.business_type);
								addressText.setText(info.address);
								telText.setText(info.contact_tel);
								faxText.setText(info.fax);
								urlText.setText(info.url);
								emailText.setText(info.email);
								contactNameText.setText(info.contact_name);
								// An intro that formats to an empty string is replaced by a fixed
								// placeholder text.
								String intro = TextFormatUtil.formatText(info.intro);
								if(!intro.equals("")){
									introText.setText(intro);
								} else {								
									introText.setText("无");
								}
								// Certificate icons are added to certLayout from info.cert.
								AppHelper.addCertificateIcons(TravelServiceDetialActivity.this, certLayout, info.cert);
								loadingDialog.dismiss();
							}
							loadingDialog.dismiss();
						}
					});
				}
			}
		}).start();
		findViewById(R.id.ivTel).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		certLayout.setOnClickListener(this);
	}

	public static Intent createIntent(Context context,String url){
		Intent intent = new Intent(context, TravelServiceDetialActivity.class);
		intent.putExtra("url_detial",url);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing 111 upward lets each activity in the chain close in turn.
		if (resultCode == 111) {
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
		case R.id.ivTel:
			if (detail == null || detail.lxs == null) {
				break;
			}
			String eventName = "service_tel";
			MobclickAgent.onEvent(this, eventName);
			// ACTION_DIAL opens the dialer with real_tel filled in, not the contact_tel shown on
			// screen; this code does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + detail.lxs.real_tel));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.llServiceCert :
			// detail is assigned by the download thread; before or without it the tap does nothing.
			if (detail == null || detail.lxs == null) {
				break;
			}
			// The certificate data goes to the info screen, and its result comes back through
			// onActivityResult.
			startActivityForResult(ServiceCertInfoActivity.newIntent(this, detail.lxs.cert), 0);
			break;
		default:
			break;
		}
	}
}

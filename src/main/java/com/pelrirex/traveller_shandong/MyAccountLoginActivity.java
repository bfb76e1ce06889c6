/*
 * Account menu screen that routes taps to the profile, password, order list and logout flows. The
 * profile is fetched on a worker thread only while the profile field is null. On success, the
 * loading dialog is dismissed and the profile screen is opened on the main thread through handler.
 * Child screens are started for a result: code 0 clears the stored profile so the next tap fetches
 * it again, and 111 makes this screen finish with 111 too, so a chain of account screens closes
 * together.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.MyAccountProfile;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

public class MyAccountLoginActivity extends Activity implements View.OnClickListener{
	private TextView titleView;
	Handler handler = new Handler();
	/**
	 * Profile parsed from the last successful fetch. It gates the request in onClick and is reset
	 * to null when a child screen returns result code 0.
	 */
	MyAccountProfile profile = null;
	AlertDialog loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_login);
		
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(R.string.my_account);
		
		findViewById(R.id.llProfile).setOnClickListener(this);
		findViewById(R.id.llEditPwd).setOnClickListener(this);
		findViewById(R.id.llLogout).setOnClickListener(this);
		findViewById(R.id.llOrderList).setOnClickListener(this);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is also Activity.RESULT_CANCELED; dropping the profile makes the next
		// profile tap request it again.
		if(resultCode == 0) {
			profile = null;
		}
		// 111: close this screen as well and pass the result on
		if(resultCode == 111) {
			setResult(111);
			finish();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llProfile:
			loadingDialog = AppHelper.showLoadingDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(profile == null) {
						String url = "http://app.travel.example/app.php?c=ios_account&m=profile" + AppConfig.urlSuffix;
						String result = AppHelper.postWithSession(url);
						Gson gson = new Gson();
						if(!TextUtils.isEmpty(result)) {
							// Any reply containing the text "error" is treated as an error
							// payload, parsed into ErrorState and shown along with the loading
							// dialog.
							if(result.contains("error")){
								ErrorState errorState = AppHelper.parseErrorState(result);
								AppHelper.showErrorMessage(errorState.error, MyAccountLoginActivity.this, loadingDialog);
							}else{
								profile =  gson.fromJson(result.trim(), new TypeToken<MyAccountProfile>(){}.getType());
								
								// The dismiss and navigation are posted to handler, which was
								// created on the main thread together with the activity, so UI
								// work leaves the worker thread.
								handler.post(new Runnable() {
									@Override
									public void run() {
										if(loadingDialog != null){
											loadingDialog.dismiss();
										}
										startActivityForResult(MyAccountProfileActivity.createIntent(MyAccountLoginActivity.this, profile), 0);
									}
								});
							}
						}else {
							// A null or empty reply is treated as a network failure.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(loadingDialog != null){
										loadingDialog.dismiss();
									}
									AppHelper.showNetworkError(MyAccountLoginActivity.this);
								}
							});
						}
					}
				}
			}).start();
			break;
		case R.id.llEditPwd:
			Intent intent = new Intent(this,MyAccountEditPwdActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.llLogout:
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://app.travel.example/app.php?c=ios_account&m=logout" + AppConfig.urlSuffix;
					// The logout reply is ignored; local login state is cleared whatever the
					// server answers.
					AppHelper.postWithSession(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Clears the login flag, the in-memory session id and the saved cookie
							// before switching to MyAccountActivity and closing this screen.
							AppHelper.setLoginState(false, "");
							AppConfig.setSessionId("");
							AppHelper.saveCookie(MyAccountLoginActivity.this, "",true);
							
							Intent intent = new Intent(MyAccountLoginActivity.this,MyAccountActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
			}).start();
			break;
		case R.id.llOrderList:
			startActivityForResult(MyAccountOrderActivity.newIntent(this), 0);
			break;
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
	}

}

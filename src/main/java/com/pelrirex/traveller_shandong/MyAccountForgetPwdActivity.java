/*
 * Drives password reset by phone in two taps: one asks for a verification code for the entered
 * number, and the other submits the number, the code and the new password twice. Each request runs
 * on its own background thread. The reply is split on whether its text contains "error", and both
 * halves pull out a numeric code and map it through the same table to a toast on the UI thread.
 * The code request and the reset use separate tables, and the reset flow never closes the screen,
 * even on its success code. keyboardOpen tracks the soft keyboard so that the back key hides it
 * before finishing.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.OKState;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.view.MyLinearLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MyAccountForgetPwdActivity extends Activity implements OnClickListener {

	private EditText etTelephone, etAuthCode, etPassword, etPasswordConfirm;
	private MyLinearLayout orderLayout;
	
	private TextView titleView;
	/**
	 * Set by the keyboard callback registered in onCreate, and cleared by onKeyDown when a back
	 * press hides the keyboard.
	 */
	boolean keyboardOpen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_account_forgetpwd);

		etTelephone = (EditText) findViewById(R.id.etTelephone);
		etAuthCode = (EditText) findViewById(R.id.etAuthCode);

		etPassword = (EditText) findViewById(R.id.etPassword);
		etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);

		orderLayout = (MyLinearLayout) findViewById(R.id.mllOrder);
		
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		
		this.findViewById(R.id.llAuthCodeGet).setOnClickListener(this);
		this.findViewById(R.id.ivBack).setOnClickListener(this);
		this.findViewById(R.id.llPwdRequestConfirm).setOnClickListener(this);

		// States other than -3 and -2 are ignored.
		orderLayout.setKeyboardListener(new MyLinearLayout.KeyboardStateListener() {
			
			@Override
			public void onKeyboardStateChanged(int state) {
				// -3: keyboard shown, -2: keyboard hidden
				switch (state)
				{
				case -3:
					keyboardOpen = true;
					
					break;
				
				case -2:
					keyboardOpen = false;
					
					break;
				}
			}
		});
		
		titleView.setText(R.string.forget_password);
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Consumes every key-up event, so the framework's key-up back handling never runs and back
		// is handled only in onKeyDown.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WindowManager.LayoutParams wmlp = getWindow().getAttributes();
			// The first back press with the keyboard up only hides it; a later press finishes
			// without setResult(111), so the caller gets the default result rather than the back
			// icon's code.
			if (keyboardOpen) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				wmlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				keyboardOpen = false;
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// Declared final with no value. Each case that reads it assigns it once, which is legal
		// because only one case runs per click and each case ends in break.
		final String telephone;

		switch (v.getId()) {
		case R.id.ivBack:
			// 111 is the result the caller receives when the user leaves by the back icon.
			setResult(111);
			finish();
			break;
		case R.id.llAuthCodeGet:
			telephone = etTelephone.getText().toString();

			// The number is checked on the device first, so an invalid one gets a toast and no
			// request is sent.
			if (AppHelper.isValidPhone(telephone)) {
				// The phone text is appended to the query string as entered. This request is a GET
				// through downloadText, unlike the reset below, which posts a form.
				final String mobileParam = "&mobiletel=" + telephone;

				new Thread(new Runnable() {

					@Override
					public void run() {
						String result = AppHelper.downloadText("http://app.travelservice.example/app.php?c=ios_account&m=getcode&idtype=1"
								+ mobileParam + AppConfig.urlSuffix, MyAccountForgetPwdActivity.this);
						
						// An empty or null reply counts as a timeout, and the thread ends without
						// looking up any code.
						if(TextUtils.isEmpty(result))
						{
							AppHelper.showTimeoutToast(MyAccountForgetPwdActivity.this);
							
							return;
						}
						
						Gson gson = new Gson();
						
						// A reply containing "error" anywhere is parsed as ErrorState. This branch
						// also passes the code to showErrorMessage before the toast, which the
						// reset flow does not do.
						if(result.contains("error")){
							final ErrorState errorState = AppHelper.parseErrorState(result);
							
							AppHelper.showErrorMessage(errorState.error, MyAccountForgetPwdActivity.this, null);
							//服务器返回错误
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									
									// Code 1 reports that the code was sent, and -1 to -5 each
									// pick their own message. 0 and any unlisted code share the
									// generic failure message.
									switch(Integer.parseInt(errorState.error))
									{
								case 1:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_sended, Toast.LENGTH_SHORT).show();
									break;
								case -1:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_tel_empty, Toast.LENGTH_SHORT).show();
									break;
								case -2:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_tel_error, Toast.LENGTH_SHORT).show();
									
									break;
								case -3:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_tel_registed, Toast.LENGTH_SHORT).show();
									break;
								case -4:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_too_often, Toast.LENGTH_SHORT).show();
									break;
								case -5:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_tel_error, Toast.LENGTH_SHORT).show();
									break;
								case 0:
								default:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_error, Toast.LENGTH_SHORT).show();
									break;
								}
								}
							});
						}else{
							// The ok field goes through the same table as the error codes above;
							// for example, -4 shows the too-often message and 1 the sent message.
							final OKState status = gson.fromJson(result.trim(), new TypeToken<OKState>(){}.getType());
							//服务器返回正确
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									switch(status.ok)
									{
									case 1:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_sended, Toast.LENGTH_SHORT).show();
										break;
									case -1:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_tel_empty, Toast.LENGTH_SHORT).show();
										break;
									case -2:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_tel_error, Toast.LENGTH_SHORT).show();
										
										break;
									case -3:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_tel_registed, Toast.LENGTH_SHORT).show();
										break;
									case -4:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_too_often, Toast.LENGTH_SHORT).show();
										break;
									case -5:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_tel_error, Toast.LENGTH_SHORT).show();
										break;
									case 0:
									default:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_error, Toast.LENGTH_SHORT).show();
										break;
									}
								}
							});
						}
					}
				}).start();
			} else {
				// 手机号格式错误
				Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_tel_error, Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.llPwdRequestConfirm:
			// The reset tap rereads the phone field, so the number sent can differ from the one a
			// code was requested for.
			telephone = etTelephone.getText().toString();
			final String authCode = etAuthCode.getText().toString();

			final String password = etPassword.getText().toString();
			final String passwordConfirm = etPasswordConfirm.getText().toString();

			// Only the password pair is compared on the device; a mismatch stops here with a
			// toast, while the phone and code are sent unchecked.
			if (password.equals(passwordConfirm)) {

				//填充表单内容
				final HashMap<String, String> params = new HashMap<String, String>();
				// Built on the UI thread and captured as a final map; the worker thread only reads
				// it.
				params.put("mobiletel", telephone);
				params.put("code", authCode);
				params.put("password", password);
				params.put("password2", passwordConfirm);
						
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Sent with httpPost rather than the cookie-carrying helper the edit
						// screen uses. As with the code request, an empty or null reply counts as
						// a timeout.
						String result = AppHelper.httpPost("https://app.travelservice.example/app.php?c=ios_account&m=resetpwd" + AppConfig.urlSuffix, params, "UTF-8");
						if (TextUtils.isEmpty(result)) {
							AppHelper.showTimeoutToast(MyAccountForgetPwdActivity.this);
							return;
						}
						
						Gson gson = new Gson();
						
						if(result.contains("error")){
							final ErrorState errorState = AppHelper.parseErrorState(result);
							
							//服务器返回错误
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Codes 2, 3 and 4 share one password message, and 8 shows the
									// success message. No case calls finish(), so the screen stays
									// open afterwards and the user leaves by back.
									switch(Integer.parseInt(errorState.error))
									{
									case 1:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_tel_error, Toast.LENGTH_SHORT).show();
										break;
									case 12:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_tel_empty, Toast.LENGTH_SHORT).show();
										break;
									case 13:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_wrong, Toast.LENGTH_SHORT).show();
										break;
									case 5:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_tel_no_exist, Toast.LENGTH_SHORT).show();
										break;
									case 2:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_password_error, Toast.LENGTH_SHORT).show();
										break;
									case 3:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_password_error, Toast.LENGTH_SHORT).show();
										break;
									case 4:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_password_error, Toast.LENGTH_SHORT).show();
										break;
									case 14:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_already_login, Toast.LENGTH_SHORT).show();
										break;
									case 6:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.editpwd_fill_lose, Toast.LENGTH_SHORT).show();
										break;
									case 9:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_regist_no_allow, Toast.LENGTH_SHORT).show();
										break;
									case 8:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_successed, Toast.LENGTH_SHORT).show();
										break;
									case 7:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.editpwd_old_pwd_error, Toast.LENGTH_SHORT).show();
										break;
									default:
										Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_error, Toast.LENGTH_SHORT).show();
										break;
									}

								}
							});
						}else{
							// Same table as the error branch; for example, ok 13 reports a wrong
							// verification code and ok 8 the success message.
							final OKState status = gson.fromJson(result.trim(), new TypeToken<OKState>(){}.getType());
							//服务器返回正确
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								switch(status.ok)
								{
								case 1:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_tel_error, Toast.LENGTH_SHORT).show();
									break;
								case 12:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_tel_empty, Toast.LENGTH_SHORT).show();
									break;
								case 13:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_auth_code_wrong, Toast.LENGTH_SHORT).show();
									break;
								case 5:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_tel_no_exist, Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_password_error, Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_password_error, Toast.LENGTH_SHORT).show();
									break;
								case 4:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.regist_password_error, Toast.LENGTH_SHORT).show();
									break;
								case 14:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_already_login, Toast.LENGTH_SHORT).show();
									break;
								case 6:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.editpwd_fill_lose, Toast.LENGTH_SHORT).show();
									break;
								case 9:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_regist_no_allow, Toast.LENGTH_SHORT).show();
									break;
								case 8:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_successed, Toast.LENGTH_SHORT).show();
									break;
								case 7:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.editpwd_old_pwd_error, Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(MyAccountForgetPwdActivity.this, R.string.forget_pwd_error, Toast.LENGTH_SHORT).show();
									break;
								}
							}
							});
						}
					}
				}).start();
			} else {
				// 两次输入密码不一致
				Toast.makeText(this, R.string.editpwd_two_pwd_different, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}

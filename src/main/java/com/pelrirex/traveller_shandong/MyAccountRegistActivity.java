/*
 * Registers a new account by phone number in two steps: one button asks the server to text an auth
 * code, and a second posts the phone, code and password. Each request runs on a new background
 * thread. The reply is parsed on that thread and shown as a toast through runOnUiThread, because
 * toasts must be made on the UI thread. A reply containing "error" is read as an ErrorState whose
 * error string is parsed to an int. Otherwise the code-request reply is parsed as an OKState and
 * the register reply as a bare integer. The keyboardShown flag, kept up to date by the layout's
 * keyboard listener, decides whether Back hides the keyboard or closes the screen.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MyAccountRegistActivity extends Activity implements View.OnClickListener{

	private EditText telephoneEdit;
	private EditText authCodeEdit;
	private EditText passwordEdit;
	private MyLinearLayout orderLayout;
	private TextView titleView;
	/**
	 * Set only by the keyboard listener in onCreate and cleared in onKeyDown; it starts false, so
	 * Back closes the screen until the layout first reports the keyboard as shown.
	 */
	boolean keyboardShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);

		telephoneEdit = (EditText) findViewById(R.id.etTelephone);
		authCodeEdit = (EditText) findViewById(R.id.etAuthCode);
		passwordEdit = (EditText) findViewById(R.id.etPassword);
		orderLayout = (MyLinearLayout) findViewById(R.id.mllOrder);
		titleView = (TextView) findViewById(R.id.tvTitle);
		
		findViewById(R.id.llAuthCodeGet).setOnClickListener(this);
		findViewById(R.id.llRegist).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		
		// Only the two state codes handled below change the flag; any other code leaves it as it
		// was.
		orderLayout.setKeyboardListener(new MyLinearLayout.KeyboardStateListener() {
			@Override
			public final void onKeyboardStateChanged(int state) {
				// -3: soft keyboard shown, -2: soft keyboard hidden
				switch (state) {
				case -3:
					keyboardShown = true;
					break;
				case -2:
					keyboardShown = false;
					break;
				default:
					break;
				}
			}
		});
		titleView.setText(R.string.regist);
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Analytics calls are paired: onResume here and onPause below, once per visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true for every key marks key-up as handled, so the base Activity's key-up
		// handling, which runs back navigation, never runs; Back is acted on only in onKeyDown.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcess = false;
		// With the keyboard open, Back only hides it and clears the flag, and a second Back then
		// finishes; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			final WindowManager.LayoutParams params = getWindow()
					.getAttributes();
			if (keyboardShown) // 键盘是打开的
			{
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				// Also writes the hidden state into the attribute object fetched above, alongside
				// the setSoftInputMode call.
				params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				keyboardShown = false;
			} else {
				finish();
			}
			isProcess = true;
		} else {
			isProcess = super.onKeyDown(keyCode, event);
		}
		return isProcess;
	}

	@Override
	public void onClick(View view) {
		// Read on every click, including the back arrow, though only the two request branches use
		// it.
		final String telephone = telephoneEdit.getText().toString();
		switch (view.getId()) {
		case R.id.llAuthCodeGet:
			// An invalid number never reaches the network; the user gets the same tel-error toast
			// as a server -2 reply.
			if (AppHelper.isValidPhone(telephone)) {
				// The phone goes into the query string as typed, followed by AppConfig.urlSuffix.
				final String params = "&mobiletel=" + telephone;
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String msg = AppHelper.downloadText(
								"https://app.travel.example/app.php?c=ios_account&m=getcode&idtype=0"
										+ params + AppConfig.urlSuffix,
								MyAccountRegistActivity.this);
						// A null or empty reply ends the thread with no message at all.
						if (!TextUtils.isEmpty(msg)) {
							Gson gson = new Gson();
							// Any reply containing the substring "error" takes this branch;
							// AppHelper.showErrorMessage is called from this background thread
							// before the toast is posted.
							if (msg.contains("error")) {
								final ErrorState errorState = AppHelper
										.parseErrorState(msg);
								AppHelper.showErrorMessage(errorState.error,
										MyAccountRegistActivity.this, null);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The codes map to the same messages as the OKState switch
										// below; for example -4 shows the too-often message, and
										// any unlisted code falls to the generic auth-code error.
										switch (Integer
												.parseInt(errorState.error)) {
										case 1:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_sended,
													Toast.LENGTH_SHORT).show();
											break;
										case -5:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_tel_error,
													Toast.LENGTH_SHORT).show();
											break;
										case -1:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_tel_empty,
													Toast.LENGTH_SHORT).show();
											break;
										case -2:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_tel_error,
													Toast.LENGTH_SHORT).show();
											break;
										case -3:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_tel_registed,
													Toast.LENGTH_SHORT).show();
											break;
										case -4:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_too_often,
													Toast.LENGTH_SHORT).show();
											break;
										default:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_error,
													Toast.LENGTH_SHORT).show();
											break;
										}
									}
								});
							} else {
								OKState parsed;
								// Malformed JSON does not end the thread; it falls back to a fresh
								// OKState, whose default ok value then picks the toast.
								try {
									parsed = gson.fromJson(msg.trim(),
											new TypeToken<OKState>() {
											}.getType());
								} catch (JsonParseException e) {
									parsed = new OKState();
								}
								// Copied into a final local so the UI-thread Runnable can capture
								// it.
								final OKState okState = parsed;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switch (okState.ok) {
										case 1:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_sended,
													Toast.LENGTH_SHORT).show();
											break;
										case -5:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_tel_error,
													Toast.LENGTH_SHORT).show();
											break;
										case -1:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_tel_empty,
													Toast.LENGTH_SHORT).show();
											break;
										case -2:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_tel_error,
													Toast.LENGTH_SHORT).show();
											break;
										case -3:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_tel_registed,
													Toast.LENGTH_SHORT).show();
											break;
										case -4:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_too_often,
													Toast.LENGTH_SHORT).show();
											break;
										default:
											Toast.makeText(
													MyAccountRegistActivity.this,
													R.string.regist_auth_code_error,
													Toast.LENGTH_SHORT).show();
											break;
										}
									}
								});
							}
						}
					}
				}).start();
			} else {
				Toast.makeText(this, R.string.regist_auth_code_tel_error,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.llRegist:
			// Logs a "regist" analytics event on every tap, before anything is sent; the three
			// fields go to the server as typed, with no local checks.
			MobclickAgent.onEvent(this, "regist");
			String authCode = authCodeEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			// This map is captured by the thread below and is not touched again here after the
			// thread starts.
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("mobiletel", telephone);
			map.put("code", authCode);
			map.put("password", password);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String response = AppHelper.httpPost(
							"https://app.travel.example/app.php?c=app_account&m=regist_result_ajax&inajax=1"
									+ AppConfig.urlSuffix, map, "UTF-8");
					// Unlike the code request, no empty check comes first: a reply containing
					// "error" is parsed as an ErrorState, and any other reply is taken as the code
					// itself.
					if (response.contains("error")) {
						final ErrorState errorState = AppHelper
								.parseErrorState(response);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Codes 2, 3 and 4 all show the password error, 14 shows the
								// success message, and 8 shares the generic message with the
								// default branch.
								switch (Integer.parseInt(errorState.error)) {
								case 1:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_tel_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(
											MyAccountRegistActivity.this,
											R.string.regist_password_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(
											MyAccountRegistActivity.this,
											R.string.regist_password_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 4:
									Toast.makeText(
											MyAccountRegistActivity.this,
											R.string.regist_password_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 7:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_ip_repeat,
											Toast.LENGTH_SHORT).show();
									break;
								case 8:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 10:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_tel_exist,
											Toast.LENGTH_SHORT).show();
									break;
								case 13:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_auth_code_wrong,
											Toast.LENGTH_SHORT).show();
									break;
								case 14:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_successed,
											Toast.LENGTH_SHORT).show();
									break;
								case 15:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_has_account,
											Toast.LENGTH_SHORT).show();
									break;
								case 16:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_unkonw_request,
											Toast.LENGTH_SHORT).show();
									break;

								default:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_error,
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// After trimming, the whole body must be an integer; any other
								// text counts as an unknown code.
								switch (response.trim().matches("-?\\d+") ? Integer.parseInt(response.trim()) : 0) {
								// For example, a body of " 14\n" trims to "14" and shows the
								// success toast, while "ok" becomes 0 and shows the generic error.
								case 1:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_tel_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(
											MyAccountRegistActivity.this,
											R.string.regist_password_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(
											MyAccountRegistActivity.this,
											R.string.regist_password_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 4:
									Toast.makeText(
											MyAccountRegistActivity.this,
											R.string.regist_password_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 7:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_ip_repeat,
											Toast.LENGTH_SHORT).show();
									break;
								case 8:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_error,
											Toast.LENGTH_SHORT).show();
									break;
								case 10:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_tel_exist,
											Toast.LENGTH_SHORT).show();
									break;
								case 13:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_auth_code_wrong,
											Toast.LENGTH_SHORT).show();
									break;
								case 14:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_successed,
											Toast.LENGTH_SHORT).show();
									break;
								case 15:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_has_account,
											Toast.LENGTH_SHORT).show();
									break;
								case 16:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_unkonw_request,
											Toast.LENGTH_SHORT).show();
									break;

								default:
									Toast.makeText(MyAccountRegistActivity.this,
											R.string.regist_error,
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
					}
				}
			}).start();
			break;
		case R.id.ivBack:
			// Returns result code 111 with no data, then closes.
			setResult(111);
			finish();
			break;
		}
	}

}

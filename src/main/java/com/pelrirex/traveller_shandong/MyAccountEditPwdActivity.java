/*
 * Lets a signed-in user change their password. onClick first checks, on the device, that the new
 * password and its confirmation match and that the new one differs from the old one. It then posts
 * all three fields on a background thread and shows a toast chosen from the numeric code in the
 * reply. The reply is split on whether it contains the text "error", but both branches pull out a
 * code and map it through the same table, where code 1 counts as success and closes the screen. A
 * keyboard listener keeps keyboardOpen current, so the back key can hide the keyboard first and
 * close the activity only on a later press.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MyAccountEditPwdActivity extends Activity implements OnClickListener {

	private EditText etOldPwd, etNewPwd, etNewPwdConfirm;
	private MyLinearLayout orderLayout;
	
	private TextView titleView;
	/**
	 * Set by the keyboard callback registered in onCreate, and cleared by onKeyDown when the back
	 * key hides the keyboard.
	 */
	boolean keyboardOpen = false;

	/**
	 * Created when the activity is constructed, which happens on the main thread, so runnables
	 * posted to it from the worker thread run on the UI thread where toasts and finish() belong.
	 */
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_account_login_pw_edit);

		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etNewPwdConfirm = (EditText) findViewById(R.id.etNewPwdConfirm);

		orderLayout = (MyLinearLayout) findViewById(R.id.mllOrder);
		
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		
		this.findViewById(R.id.llPwdEditConfirm).setOnClickListener(this);
		this.findViewById(R.id.ivBack).setOnClickListener(this);

		titleView.setText(R.string.account_editpwd);
		
		// States other than -3 and -2 leave keyboardOpen unchanged.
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

		// Consumes every key-up event, so the framework's own back handling on key-up never runs
		// and the back key is handled only by onKeyDown.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WindowManager.LayoutParams wmlp = getWindow().getAttributes();
			// With the keyboard up, the first back press only hides it and clears the flag, and
			// the event is still consumed, so a second press is needed to finish. This finish path
			// does not call setResult(111), so the caller receives the default result, unlike the
			// back icon.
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
		switch (v.getId()) {
		case R.id.ivBack:
			// Result code 111 is what the caller sees when the user leaves through the back icon.
			setResult(111);
			finish();
			break;
		case R.id.llPwdEditConfirm:
			// Captured as finals so the worker thread below can read them.
			final String oldPwd = etOldPwd.getText().toString();
			final String newPwd = etNewPwd.getText().toString();
			final String confirmPwd = etNewPwdConfirm.getText().toString();

			if (newPwd.equals(confirmPwd)) {
				// Reached only after the two new entries match; for example, old "abc1" with new
				// "abc1" stops here with a toast and sends no request.
				if(oldPwd.equals(newPwd)){
					
					Toast.makeText(this, R.string.editpwd_new_equals_old, Toast.LENGTH_SHORT).show();
	                return;
				}
				MobclickAgent.onEvent(this, "pwd_modify");
				
				// The network call runs off the UI thread, and each UI update from it is posted
				// back through runOnUiThread or handler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						//填充表单内容
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("oldpwd", oldPwd);
						params.put("password", newPwd);
						params.put("password2", confirmPwd);
								
						String result = AppHelper.httpPostWithCookie("https://app.travelservice.example/app.php?c=ios_account&m=editpwd" + AppConfig.urlSuffix, params, "UTF-8");
						// An empty or null reply is treated as a timeout and ends the thread
						// without any code lookup.
						if(TextUtils.isEmpty(result))
						{
							AppHelper.showTimeoutToast(MyAccountEditPwdActivity.this);
							
							return;
						}
						
						Gson gson = new Gson();
						
						// Any reply containing the substring "error" anywhere goes through
						// ErrorState parsing; everything else is read as OKState JSON.
						if(result.contains("error")){
							final ErrorState errorState = AppHelper.parseErrorState(result);
							
							AppHelper.showErrorMessage(errorState.error, MyAccountEditPwdActivity.this, null);
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The error text is trimmed before parsing, so whitespace
									// around the number in the reply does not matter. Code 1 here
									// counts as success and closes the screen, just as ok 1 does
									// below.
									switch(Integer.parseInt(errorState.error.trim()))
									{
									case 1:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_successed, Toast.LENGTH_SHORT).show();
										MyAccountEditPwdActivity.this.finish();
										break;
									case 2:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_old_pwd_error, Toast.LENGTH_SHORT).show();
										break;
									case 6:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_fill_lose, Toast.LENGTH_SHORT).show();
										break;
									case 7:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_two_pwd_different, Toast.LENGTH_SHORT).show();
										break;
									case 8:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_pwd_form_error, Toast.LENGTH_SHORT).show();
										break;
									case 9:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_pwd_error, Toast.LENGTH_SHORT).show();
										break;
									case 10:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_login_first, Toast.LENGTH_SHORT).show();
										break;
									default:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_error, Toast.LENGTH_SHORT).show();
										break;
									}			}
							});
						}else{
							OKState parsed;
							try {
								// A reply that is not valid JSON for OKState falls back to a
								// freshly constructed OKState, so the switch below still runs and
								// shows a toast.
								parsed = gson.fromJson(result.trim(), new TypeToken<OKState>(){}.getType());
							} catch (JsonParseException e) {
								parsed = new OKState();
							}
							final OKState status = parsed;
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Same code table as the error branch: for example, 2 reports
									// a wrong old password and leaves the screen open for another
									// try, while unlisted codes show the generic failure message.
									switch(status.ok)
									{
									case 1:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_successed, Toast.LENGTH_SHORT).show();
										MyAccountEditPwdActivity.this.finish();
										break;
									case 2:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_old_pwd_error, Toast.LENGTH_SHORT).show();
										break;
									case 6:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_fill_lose, Toast.LENGTH_SHORT).show();
										break;
									case 7:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_two_pwd_different, Toast.LENGTH_SHORT).show();
										break;
									case 8:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_pwd_form_error, Toast.LENGTH_SHORT).show();
										break;
									case 9:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_pwd_error, Toast.LENGTH_SHORT).show();
										break;
									case 10:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_login_first, Toast.LENGTH_SHORT).show();
										break;
									default:
										Toast.makeText(MyAccountEditPwdActivity.this, R.string.editpwd_error, Toast.LENGTH_SHORT).show();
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

/*
 * Shows a login form and, on every resume, tries an automatic login using the stored auth cookie.
 * A manual login posts the username and an MD5 hash of the password from a background thread. On
 * success, the UI thread saves the login state and cookie, then either returns a result code to
 * the caller or opens MyAccountLoginActivity. Which of these happens depends on the "favurl",
 * "order" and "from_fav" extras read in onCreate. The register and forgot-password screens are
 * started for a result, and a 111 result from either is passed back up while this screen closes.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.MyAccountLoginSuccessed;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MyAccountActivity extends Activity implements View.OnClickListener {
    private LinearLayout loginLayout;
    private EditText usernameField, passwordField;
    CheckBox autoLoginCheckBox;
    /**
     * Both values come from getStringExtra, which returns null when the extra is absent, so after
     * onCreate they may be null rather than "". The success branch tests both cases.
     */
    String favUrl = "", order = "";
    /**
     * Set by newFavoriteIntent; when true, a successful manual login ends with result code 100.
     */
    boolean fromFav = false;
	/**
	 * Created in onClick just before the login thread starts, so that thread's callbacks can
	 * dismiss it.
	 */
	AlertDialog loginDialog = null;
    /**
     * Created with the activity on the main thread, so anything posted to it runs on the UI
     * thread.
     */
    Handler handler = new Handler();
	private TextView titleView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			favUrl = intent.getStringExtra("favurl");
			order = intent.getStringExtra("order");
			fromFav = intent.getBooleanExtra("from_fav", false);
		}
        setContentView(R.layout.my_account);
		usernameField = (EditText) findViewById(R.id.etUsername);
		passwordField = (EditText) findViewById(R.id.etPassword);
		loginLayout = (LinearLayout) findViewById(R.id.llLogin);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.cbLoginAuto);
		titleView = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.llRegist).setOnClickListener(this);
		findViewById(R.id.llForgetPwd).setOnClickListener(this);

		findViewById(R.id.ivBack).setOnClickListener(this);

		loginLayout.setOnClickListener(this);
		titleView.setText(R.string.my_account);
	}

	public static Intent newFavoriteIntent(Context context) {
		Intent intent = new Intent(context, MyAccountActivity.class);
		intent.putExtra("from_fav", true);
		return intent;
	}

	/**
	 * Only "order" is set here, so favUrl stays null; a successful login then falls through to the
	 * result code 13.
	 */
	public static Intent newOrderIntent(Context context, String order) {
		Intent intent = new Intent(context, MyAccountActivity.class);
		intent.putExtra("order", order);
		return intent;
	}

    @Override
    protected void onResume() {
        super.onResume();
		SharedPreferences preferences = getSharedPreferences("cookie", MODE_PRIVATE);
		// "login_auto" defaults to true when it has never been written, so auto-login is tried
		// whenever authCookie is non-empty.
		boolean autoLogin = preferences.getBoolean("login_auto", true);
		autoLoginCheckBox.setChecked(autoLogin);
		// AppConfig.authCookie must not be null here, because equals is called on it directly.
		if (autoLogin && !AppConfig.authCookie.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uch_auth", AppConfig.authCookie);
					String result = AppHelper.httpPostWithCookie("https://app.tourguide.example/app.php?c=ios_account&m=auto_login" + AppConfig.urlSuffix,
							params, "UTF-8");
					if (!TextUtils.isEmpty(result)) {
						// Any response containing "error" is parsed as an ErrorState; every other
						// non-empty response is parsed as MyAccountLoginSuccessed JSON.
						if (result.contains("error")) {
							ErrorState errorState = AppHelper.parseErrorState(result);
							AppHelper.showErrorMessage(errorState.error, MyAccountActivity.this, loginDialog);
							// Error code "406" replaces this screen with MyAccountLoginActivity,
							// while any other code shows the login-failed toast and leaves the
							// form open.
							if (errorState.error.equals("406")) {
								Intent accountIntent = new Intent(MyAccountActivity.this, MyAccountLoginActivity.class);
								startActivity(accountIntent);
								finish();
							}
							else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(MyAccountActivity.this, R.string.login_faild, Toast.LENGTH_SHORT).show();
									}
								});
							}
						} else {
							final MyAccountLoginSuccessed successed = new Gson().fromJson(result.trim(),
									new TypeToken<MyAccountLoginSuccessed>() {}.getType());
							runOnUiThread(new Runnable() {
								public void run() {
									// The returned uid is recorded as logged in, and then this
									// screen is replaced by the logged-in account screen.
									AppHelper.setLoginState(true, successed.uid);
									Toast.makeText(MyAccountActivity.this, R.string.login_succeed, Toast.LENGTH_SHORT).show();
									Intent accountIntent = new Intent(MyAccountActivity.this, MyAccountLoginActivity.class);
									startActivity(accountIntent);
									finish();
								}
							});
						}
					}
					else {
						// A null or empty result means no usable response came back, and it is
						// reported as a timeout.
						AppHelper.showTimeoutToast(MyAccountActivity.this);
					}
				}
			}).start();
		}
		// MobclickAgent expects onResume and onPause to be called in pairs, as done here and in
		// onPause.
		MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.ivBack:
            finish();
            break;
        case R.id.llRegist:
            Intent registIntent = new Intent(this, MyAccountRegistActivity.class);
            // Request code 0 is not examined later; onActivityResult reacts only to the result
            // code.
            startActivityForResult(registIntent, 0);
            break;
        case R.id.llForgetPwd:
            Intent findPwdIntent = new Intent(this, MyAccountForgetPwdActivity.class);
            startActivityForResult(findPwdIntent, 0);
            break;
        case R.id.llLogin:
        	MobclickAgent.onEvent(this, "login");
            // Without a network connection, no request is sent and only the network error is
            // shown.
            boolean networkAvailable = AppHelper.isNetworkAvailable(this);
            if(networkAvailable){
                final String username = usernameField.getText().toString();
                final String password = passwordField.getText().toString();
                // Both fields are required; if either is empty, only a toast appears and no dialog
                // or thread is started.
                if(username.equals("")|| password.equals("")){
                    Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
                }else{
                    // The request carries this hash in the "password" parameter instead of the
                    // typed text.
                    final String md5Password = AppHelper.md5(password);
    				loginDialog = AppHelper.showLoadingDialog(this);
                    new Thread(new Runnable(){
                        public void run() {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("username", username);
                            params.put("password", md5Password);
			    			String result = AppHelper.httpPostWithCookie("http://app.tourguide.example/app.php?c=ios_account&m=check_login" + AppConfig.urlSuffix, params, "UTF-8");
							if (!TextUtils.isEmpty(result)) {
								Gson gson = new Gson();
								if (result.contains("error")) {
						    		ErrorState errorState = AppHelper.parseErrorState(result);
									AppHelper.showErrorMessage(errorState.error, MyAccountActivity.this, loginDialog);
								}
								else {
						    		final MyAccountLoginSuccessed successed = gson.fromJson(result.trim(), new TypeToken<MyAccountLoginSuccessed>() {}.getType());
						    		// The checkbox, preferences and activity results are handled
						    		// on the UI thread, so the work is posted through the handler.
						    		handler.post(new Runnable(){
										public void run() {
											boolean isLoginAuto = autoLoginCheckBox.isChecked();
											// An unchecked box writes nothing to preferences here;
											// its state is still passed to saveCookie below.
											if (isLoginAuto) {
												SharedPreferences preferences = getSharedPreferences("cookie", MODE_PRIVATE);
												SharedPreferences.Editor editor = preferences.edit();
												editor.putBoolean("login_auto", isLoginAuto);
												editor.commit();
											}
											AppHelper.setLoginState(true, successed.uid);
											AppHelper.saveCookie(MyAccountActivity.this, successed.uch_auth, autoLoginCheckBox.isChecked());
											// The result is chosen as follows: fromFav gives 100;
											// an empty or null favUrl and order open
											// MyAccountLoginActivity with no result; otherwise a
											// non-null favUrl gives 14, else 13. For example,
											// favUrl null and order "x" skips the first two cases
											// and gives 13.
											if (fromFav) {
												setResult(100);
											}
											else if ((favUrl == null || favUrl.equals("")) && (order == null || order.equals(""))) {
												Intent accountIntent = new Intent(MyAccountActivity.this, MyAccountLoginActivity.class);
												startActivity(accountIntent);
											}
											else {
												if (favUrl != null) {
													setResult(14);
												}
												else if (order != null) {
													setResult(13);
												}
											}
							    			// Every success path dismisses the dialog and closes
							    			// this screen.
							    			loginDialog.dismiss();
											finish();
										}
					    			});
								}
							}
							else {
								handler.post(new Runnable() {
									public void run() {
										loginDialog.dismiss();
									}
								});
								AppHelper.showTimeoutToast(MyAccountActivity.this);
							}
                        }
                    }).start();
                }
            }else{
            	AppHelper.showNetworkError(this);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 111 from the register or forgot-password screen is forwarded, so this screen's
        // caller receives it as well.
        if (resultCode == 111) {
            setResult(111);
            finish();
        }
    }
}

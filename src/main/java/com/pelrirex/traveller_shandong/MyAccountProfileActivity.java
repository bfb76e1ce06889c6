/*
 * Shows the signed-in user's profile that arrives with the launching intent. It lets the user edit
 * the fields the server allows, pick a sex from a dialog and a city from a search screen, then
 * posts the values back. onCreate fills the views from the profile and unlocks only the fields
 * named in profile.field. setSex and onActivityResult keep the sex and cityName fields current,
 * and the confirm click reads them with the text boxes on a worker thread, posts them with the
 * session cookie, and passes the parsed status code to showEditResult on the UI thread. A keyboard
 * listener on the root layout tracks the soft keyboard so the back key can hide it before leaving.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.adapter.SingleChoiceAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.MyAccountProfile;
import com.pelrirex.traveller_shandong.model_new.OKState;
import com.pelrirex.traveller_shandong.model_new.UserInfo;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.view.MyLinearLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MyAccountProfileActivity extends Activity implements View.OnClickListener{
	
	EditText etUsername, etTel, etRelName, etEmail;
	private TextView tvCity, tvSex, tvTitle;
	private MyLinearLayout mllOrder;
	/**
	 * Set by the layout's keyboard listener, true while the soft keyboard is showing, and read by
	 * onKeyDown.
	 */
	boolean keyboardOut = false;
	private MyAccountProfile profile = null;
	/**
	 * Name of the chosen city; while it is empty or null, no zone_id is sent on save.
	 */
	String cityName = "";
	/**
	 * Only compared with 1 in onKeyDown to decide whether a canceled result is set before
	 * finishing.
	 */
	private int fromResult = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_login_profile);
		// The extra must be present and hold userinfo and field, since both are dereferenced
		// below.
		profile = (MyAccountProfile)getIntent().getSerializableExtra("profile");
		etUsername = (EditText)findViewById(R.id.etProfileUsername);
		etTel = (EditText)findViewById(R.id.etProfileTel);
		etRelName = (EditText)findViewById(R.id.etProfileRelName);
		etEmail = (EditText)findViewById(R.id.etProfileEmail);
		tvCity = (TextView)findViewById(R.id.tvProfileCity);
		tvSex = (TextView)findViewById(R.id.tvProfileSex);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		mllOrder = (MyLinearLayout) findViewById(R.id.mllOrder);
		tvTitle.setText(R.string.account_profile);
		UserInfo userinfo = profile.userinfo;
		etUsername.setText(userinfo.username);
		etTel.setText(userinfo.mobiletel);
		etRelName.setText(userinfo.contact_name);
		etEmail.setText(userinfo.user_email);
		int zone_id = userinfo.zone_id;
		// Looks up the display name for the stored zone id; if none is found, the city row keeps
		// its layout text and colour.
		cityName = LocalDataStore.getInstance(this).getCityName(zone_id);
		if (cityName != null && !cityName.equals("")) {
			tvCity.setText(cityName);
			tvCity.setTextColor(getResources().getColor(R.color.text_color));
		}
		setSex(userinfo.sex);
		//手机、邮箱和用户名默认不可编辑，仅服务器返回的 field 中列出的字段可编辑
		etTel.setTextColor(getResources().getColor(R.color.text_left_title));
		etEmail.setTextColor(getResources().getColor(R.color.text_left_title));
		etUsername.setTextColor(getResources().getColor(R.color.text_left_title));
		etTel.setFocusable(false);
		etEmail.setFocusable(false);
		etUsername.setFocusable(false);
		// Each listed name unlocks its matching box by making it focusable in touch mode and
		// giving it the normal text colour; unknown names are ignored and duplicates just repeat
		// the same settings.
		String[] field = profile.field;
		for (int i = 0; i < field.length; i++) {
			if (field[i].equals("contact_name")) {
				etRelName.setFocusableInTouchMode(true);
				etRelName.setTextColor(getResources().getColor(R.color.text_color));
				etRelName.setFocusable(true);
			} else if (field[i].equals("mobiletel")) {
				etTel.setFocusableInTouchMode(true);
				etTel.setTextColor(getResources().getColor(R.color.text_color));
				etTel.setFocusable(true);
			} else if (field[i].equals("user_email")) {
				etEmail.setFocusableInTouchMode(true);
				etEmail.setTextColor(getResources().getColor(R.color.text_color));
				etEmail.setFocusable(true);
			} else if (field[i].equals("username")) {
				etUsername.setFocusableInTouchMode(true);
				etUsername.setTextColor(getResources().getColor(R.color.text_color));
				etUsername.setFocusable(true);
			}
		}
		// An empty username hides the whole row, but the empty text is still sent on save.
		if (profile.userinfo.username.equals("")) {
			findViewById(R.id.llProfileUsername).setVisibility(View.GONE);
		}
		findViewById(R.id.llProfileEditConfirm).setOnClickListener(this);
		findViewById(R.id.llProfileSex).setOnClickListener(this);
		findViewById(R.id.llProfileCity).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		// The custom layout reports -3 when the keyboard opens and -2 when it closes; any other
		// state leaves the flag as it was.
		mllOrder.setKeyboardListener(new MyLinearLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case -3: // 软键盘弹出
					keyboardOut=true;
					break;
				case -2: // 软键盘收起
					keyboardOut=false;
					break;
				default:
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
	
	/**
	 * Current sex code (0 secret, 1 male, 2 female), sent as-is on save and used as the dialog's
	 * selected row.
	 */
	int sex = 0;
	/**
	 * The code is stored before the switch, so a value outside 0..2 is kept and sent but leaves
	 * the label unchanged.
	 */
	final void setSex(int sex) {
		this.sex = sex;
		switch (sex) {
		case 0:
			tvSex.setText(R.string.profile_sex_secret);
			break;
		case 1:
			tvSex.setText(R.string.profile_sex_man);
			break;
		case 2:
			tvSex.setText(R.string.profile_sex_woman);
			break;
		}
	}

	/**
	 * Puts the profile under the same "profile" key that onCreate reads back.
	 */
	public static Intent createIntent(Context context, MyAccountProfile profile) {
		Intent intent = new Intent(context, MyAccountProfileActivity.class);
		intent.putExtra("profile", profile);
		return intent; 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with data counts as a picked city; 0 equals RESULT_CANCELED, so the
		// city screen must return its pick with that code, and a return without data is ignored.
		if (resultCode == 0 && data != null) {
			cityName = data.getStringExtra("city_name");
			tvCity.setText(cityName);
			tvCity.setTextColor(getResources().getColor(R.color.text_color));
		}
	}

	/**
	 * Turns a status code from the edit call into a toast and returns true only for 1. For
	 * example, 1 shows the success toast and returns true, -3 shows the email-exists toast and
	 * returns false, and a code with no case, such as 5, shows the generic error.
	 */
	private static boolean showEditResult(Context context, int result) {
		switch (result) {
		case -4:
			Toast.makeText(context, R.string.profile_edit_email_error, Toast.LENGTH_SHORT)
					.show();
			return false;
		case -3:
			Toast.makeText(context, R.string.profile_edit_email_exist, Toast.LENGTH_SHORT).show();
			return false;
		case -2:
			Toast.makeText(context, R.string.profile_edit_tel_exist, Toast.LENGTH_SHORT).show();
			return false;
		case -1:
			Toast.makeText(context, R.string.profile_edit_tel_error, Toast.LENGTH_SHORT).show();
			return false;
		case 1:
			Toast.makeText(context, R.string.profile_edit_success, Toast.LENGTH_SHORT).show();
			return true;
		case 10:
			Toast.makeText(context, R.string.profile_edit_city_error, Toast.LENGTH_SHORT).show();
			return false;
		case 9:
			Toast.makeText(context, R.string.profile_edit_login_first, Toast.LENGTH_SHORT).show();
			return false;
		}
		Toast.makeText(context, R.string.profile_edit_error, Toast.LENGTH_SHORT).show();
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	
	/**
	 * Back while the keyboard is up only hides it and clears the flag, keeping the screen open; a
	 * second back finishes the activity. In both cases the event is still passed to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WindowManager.LayoutParams p = getWindow().getAttributes();
			if (keyboardOut) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
				keyboardOut = false;
			}
			else {
				if(fromResult == 1){
					setResult(RESULT_CANCELED, new Intent());
				}
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			// Result code 111 tells the caller the user left through the back arrow.
			setResult(111);
			finish();
			break;
		case R.id.llProfileEditConfirm:
			// The post runs off the UI thread, and each toast is sent back through runOnUiThread
			// because toasts are shown from the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					LocalDataStore ds = LocalDataStore.getInstance(MyAccountProfileActivity.this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", etUsername.getText().toString());
					params.put("mobiletel", etTel.getText().toString());
					params.put("contact_name", etRelName.getText().toString());
					params.put("user_email", etEmail.getText().toString());
					params.put("sex", sex+"");
					// The city name is mapped back to a zone id; with no chosen city the zone_id
					// key is left out.
					if (cityName != null && !cityName.equals("")) {
						int zone_id = ds.findCity(cityName, 1).zone_id;
						params.put("zone_id", zone_id + "");
					}
					String result = AppHelper.httpPostWithCookie("http://api.example/app.php?"
							+ "c=ios_account&m=edit_profile" + AppConfig.urlSuffix, params,
							"UTF-8");
					// A null or empty reply shows the timeout toast. A reply containing "error"
					// anywhere is parsed as an error object whose error string becomes the code;
					// otherwise the ok field of the success object is used.
					if (!TextUtils.isEmpty(result)) {
						Gson gson = new Gson();
						if (!result.contains("error")) {
							final OKState okState = gson.fromJson(result.trim(),
									new TypeToken<OKState>() {}.getType());
							runOnUiThread(new Runnable() {
								public void run() {
									showEditResult(MyAccountProfileActivity.this,
											okState.ok);
								}
							});
						} else {
							final ErrorState errorState = AppHelper.parseErrorState(result);
							runOnUiThread(new Runnable() {
								public void run() {
									showEditResult(MyAccountProfileActivity.this,
											Integer.parseInt(errorState.error));
								}
							});
						}
					} else {
						AppHelper.showTimeoutToast(MyAccountProfileActivity.this);
					}
				}
			}).start();
			break;
		case R.id.llProfileSex:
			// Row order matches the sex codes, so a tapped row's position is the new code.
			String[] strArray = new String[] {"保密", "男", "女" };
			// show() comes first so that the custom layout set on the dialog's window replaces its
			// built-in content.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.dlg_single_choice_sex);
			ListView lv = (ListView) window.findViewById(R.id.lvSingleChoice);
			final SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, strArray);
			lv.setAdapter(adapter);
			// Preselects the current code; tapping a row stores it through setSex and closes the
			// dialog, while Cancel closes it with no change.
			adapter.setSelectedIndex(sex);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					setSex(position);
					adapter.setSelectedIndex(position);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			LinearLayout llCancel = (LinearLayout) window.findViewById(R.id.llCancel);
			llCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.llProfileCity:
			Intent cityIntent = new Intent(MyAccountProfileActivity.this,
					TravelCitySearchActivity.class);
			// is_for_result asks the city search screen to return its pick, which arrives in
			// onActivityResult under request code 0.
			cityIntent.putExtra("is_for_result", true);
			startActivityForResult(cityIntent, 0);
			break;
		}
	}
}

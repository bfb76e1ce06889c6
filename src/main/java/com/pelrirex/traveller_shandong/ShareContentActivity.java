/*
 * Editor screen where the user reviews share text and posts it to Weibo (share type 1) or the
 * WeChat timeline (type 3). onCreate disables the confirm row and downloads the share config on a
 * background thread. On the UI thread it then fills the editor with configured or built-in text
 * and sets useDefault. onClick later uses useDefault to choose between a plain status and one with
 * an image URL. The keyboard listener and onKeyDown work together, so the back key first hides the
 * keyboard and only then closes the screen.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.model_new.ConfigShare;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.view.MyLinearLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.lang.reflect.Type;

public class ShareContentActivity extends Activity implements View.OnClickListener {

	/**
	 * True while the editor holds built-in text. It is cleared only when configured text is
	 * actually placed in the editor, and only then can a Weibo post carry an image URL.
	 */
	boolean useDefault;
	
	String lineUrl;
	String lineTitle;
	private int shareType;
	String defaultShareContent;
	ConfigShare shareConfig;

	/**
	 * Built from ShareActivity.weiboToken when the screen is created, so a Weibo post relies on an
	 * authorization made before this screen opened.
	 */
	private StatusesAPI shareHelper;
	
	/**
	 * Running total that countPlaceholders keeps across its recursion.
	 */
	private int placeholderCount;

	AlertDialog progressDialog;

	LinearLayout confirmLayout;
	EditText contentEdit;
	private MyLinearLayout orderLayout;
	
	private TextView stateText;
	
	boolean keyboardOpen = false;
	
	/**
	 * Both callbacks switch to the UI thread through runOnUiThread before touching views.
	 */
	private RequestListener requestListener = new RequestListener() {
	
		@Override
		public void onError(final WeiboException e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					stateText.setText(R.string.share);
					// On error the label is reset and the confirm row re-enabled so the user can
					// retry.
					confirmLayout.setClickable(true);

					Toast.makeText(ShareContentActivity.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onComplete() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					finish();
					Toast.makeText(ShareContentActivity.this,
							R.string.share_success, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_content);

		Intent intent = getIntent();
		if (intent != null) {
			lineUrl = intent.getStringExtra("line_url");
			lineTitle = intent.getStringExtra("line_title");
			shareType = intent.getIntExtra("share_type", 0);
		}
		
		String tempStr = getResources().getString(R.string.share_line);
		// Fills share_line with the title first, then the url. The result is only put in the
		// editor for route shares, where lineTitle is non-empty.
		defaultShareContent = String.format(tempStr, lineTitle, lineUrl);

		contentEdit = (EditText) findViewById(R.id.etShareContent);
		confirmLayout = (LinearLayout) findViewById(R.id.llShareConfirm);
		orderLayout = (MyLinearLayout) findViewById(R.id.mllOrder);
		stateText = (TextView) findViewById(R.id.tvShareState);

		shareHelper = new StatusesAPI(ShareActivity.weiboToken);
		useDefault = true;

		// 默认使用应用内下载的文本
		confirmLayout.setClickable(false);
		progressDialog = AppHelper.showLoadingDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Gson gson = new Gson();
				Type type;
				String jsonStr = AppHelper.downloadText("http://app.travelapp.example/app_config/travelling_route/config_share", ShareContentActivity.this);
				if (TextUtils.isEmpty(jsonStr)) {
					useDefault = true;
				} else {
					type = new TypeToken<ConfigShare>(){}.getType();
					try {
						shareConfig = gson.fromJson(jsonStr, type);
					} catch (JsonParseException e) {
						shareConfig = null;
					}
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						confirmLayout.setClickable(true);
						
						if (shareConfig == null) {
							useDefault = true;

							if (TextUtils.isEmpty(lineTitle)) {
								contentEdit.setText(R.string.share_app);
							} else {
								contentEdit.setText(defaultShareContent);
							}
						} else {															
							// Starts from the default and clears it only when configured text goes
							// into the editor.
							useDefault = true;			
							
							if (TextUtils.isEmpty(lineTitle)) {
								useDefault = false;
								contentEdit.setText(shareConfig.share_app_content_form);
							} else {		
								String tempStr = shareConfig.share_route_content_form_android;					
								// Exactly two "%s" are needed so both title and url get filled,
								// e.g. "%s 详见 %s" counts 2; with any other count, the built-in text is used.
								if (countPlaceholders(tempStr) == 2)
								{
									useDefault = false;
									tempStr = String.format(tempStr, lineTitle, lineUrl);
									contentEdit.setText(tempStr);
									return;
								} 
								else 
								{
									contentEdit.setText(defaultShareContent);
								}
							}
						}
					}

				});
			}

		}).start();
		findViewById(R.id.llBack).setOnClickListener(this);
		confirmLayout.setOnClickListener(this);
		
		//监听键盘是否弹出
		orderLayout.setKeyboardListener(new MyLinearLayout.KeyboardStateListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case -3:
					// 键盘弹出
					keyboardOpen = true;
					break;
				case -2:
					// 键盘隐藏
					keyboardOpen = false;
					break;
				default:
					break;
				}
			}
		});
	}

	public static Intent createIntent(Context context, String lineUrl,
			String lineTitle, int shareType) {
		Intent intent = new Intent(context, ShareContentActivity.class);
		intent.putExtra("line_url", lineUrl);
		intent.putExtra("line_title", lineTitle);
		intent.putExtra("share_type", shareType);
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is reported as handled, so none reaches the default handling; the back key
		// is acted on in onKeyDown instead.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WindowManager.LayoutParams params = getWindow().getAttributes(); 
			// With the keyboard shown, back asks the window to hide the soft input and marks the
			// keyboard closed. The next back finishes without setting a result, so ShareActivity
			// stays open.
			if(keyboardOpen){ 
			getWindow().setSoftInputMode( 
			WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
			params.softInputMode =   
			WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN; 
			keyboardOpen = false;
			}else{ 
			finish(); 
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
		
	/**
	 * Each "%s" found increments placeholderCount, and the method recurses on the text after it;
	 * the outermost call returns the total. Traced from 0 on "%s 详见 %s": the first call finds one
	 * (1), the call on " 详见 %s" finds another (2), the call on "" finds none, and 2 is returned.
	 */
	final int countPlaceholders(String key) {
		int count = 0;
		if (key.indexOf("%s") != -1) {
			placeholderCount++;
			countPlaceholders(key.substring(key.indexOf("%s") + 2));
			count = placeholderCount;
		}
		return count;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			// Result 111 makes ShareActivity close as well.
			setResult(111);
			finish();
			break;

		case R.id.llShareConfirm:
			switch (shareType) {
			case 1:
				// 微博分享
				stateText.setText(R.string.sharing);
				confirmLayout.setClickable(false);

				// Posts text only when the editor holds default text, when the config turns images
				// off, or when the route image URL is empty. Otherwise it attaches the app image
				// URL or the route image URL, chosen by whether lineTitle is empty.
				if (useDefault
						|| ((shareConfig != null && shareConfig.share_app_should_with_img == 0))
						|| ((shareConfig != null)&&TextUtils.isEmpty(shareConfig.share_route_img_url))) {
					shareHelper.update(contentEdit.getText().toString(), "", "", requestListener);
				} else {
					if (TextUtils.isEmpty(lineTitle)) {
						shareHelper.uploadUrlText(contentEdit.getText().toString(), shareConfig.share_app_img_url,
								"", "", requestListener);
					} else {
						shareHelper.uploadUrlText(contentEdit.getText().toString(), shareConfig.share_route_img_url,
								"", "", requestListener);
					}
				}
				break;
			case 3:
					// 分享到微信朋友圈
					WXTextObject textObj = new WXTextObject();
					textObj.text = contentEdit.getText().toString();
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = contentEdit.getText().toString();

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;

					// WXSceneTimeline sends the post to the timeline instead of a chat.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;

					ShareActivity.wxApi.sendReq(req);
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

}

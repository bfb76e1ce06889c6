/*
 * Share menu for a route, given by the line_url and line_title extras, or for the app itself when
 * no title is given; it offers Weibo, a direct WeChat message and the WeChat timeline. Weibo first
 * runs SSO authorization, and AuthListener stores the token in the static weiboToken and opens
 * ShareContentActivity with share type 1. The timeline row opens the same screen with type 3, and
 * that screen uses the static wxApi registered in onCreate. The direct WeChat path sends a route
 * as a web page at once; for an app share it downloads the share config on a background thread and
 * then sends text on the UI thread. Result code 111 returned from the content screen closes this
 * screen too and passes 111 on.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.model_new.ConfigShare;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.lang.reflect.Type;

public class ShareActivity extends Activity implements View.OnClickListener {
	/**
	 * Static so ShareContentActivity can build its StatusesAPI from it; it stays null until an
	 * authorization completes.
	 */
	public static Oauth2AccessToken weiboToken = null;
	/**
	 * Created and registered in onCreate. ShareContentActivity reuses it for timeline posts, so
	 * this screen must be created before that one sends.
	 */
	public static IWXAPI wxApi;

	private String lineUrl;
	private String lineTitle;
	private Bitmap thumbnail;

	private LinearLayout weiboLayout, weixinLayout, weixinFriendsLayout;
	/**
	 * Kept as a field because onActivityResult must forward the SSO result to this same handler.
	 */
	SsoHandler ssoHandler;
	private Weibo authInfo;

	private AlertDialog progressDialog;

	ConfigShare shareConfig;
	private String shareAppContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		Intent intent = getIntent();
		if (intent != null) {
			lineUrl = intent.getStringExtra("line_url");
			lineTitle = intent.getStringExtra("line_title");
			// createIntent always stores a null thumbnail, so intents built with it leave
			// thumbnail null.
			thumbnail = intent.getParcelableExtra("line_thumbnail");
		}

		shareAppContent = getResources().getString(R.string.share_app);

		weiboLayout = (LinearLayout) findViewById(R.id.llShareWeibo);
		weixinLayout = (LinearLayout) findViewById(R.id.llShareWeixin);
		weixinFriendsLayout = (LinearLayout) findViewById(R.id.llShareWeixinFriends);

		authInfo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"http://www.travelapp.example/mobile/");

		wxApi = WXAPIFactory.createWXAPI(ShareActivity.this,
				"YOUR_WEIXIN_APP_ID", false);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");

		weiboLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		weixinFriendsLayout.setOnClickListener(this);

		findViewById(R.id.llBack).setOnClickListener(this);
	}

	public static Intent createIntent(Context context, String lineUrl,
			String lineTitle) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("line_url", lineUrl);
		intent.putExtra("line_title", lineTitle);
		intent.putExtra("line_thumbnail", (Parcelable) null);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llShareWeibo:
			MobclickAgent.onEvent(this, "share_weibo");
			// 微博分享
			ssoHandler = new SsoHandler(ShareActivity.this,
					authInfo);
			ssoHandler.authorize(new AuthListener());

			break;
		case R.id.llShareWeixin:
			MobclickAgent.onEvent(this, "share_weixin");
			// An empty or missing title means an app share, whose text may come from the
			// downloaded config; a route share needs no download.
			if (TextUtils.isEmpty(lineTitle)) {
				// This dialog is dismissed in sendToWeixin's app-share branch once the download
				// has finished.
				progressDialog = AppHelper.showLoadingDialog(ShareActivity.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Type type;
						Gson gson = new Gson();
						String jsonStr = AppHelper
								.downloadText(
										"http://app.travelapp.example/app_config/travelling_route/config_share",
										ShareActivity.this);
						// On an empty or unreadable download shareConfig stays null and sendToWeixin
						// falls back to the bundled share_app string.
						if (!TextUtils.isEmpty(jsonStr)) {
							type = new TypeToken<ConfigShare>() {
							}.getType();
							try {
								shareConfig = gson.fromJson(jsonStr, type);
							} catch (JsonParseException e) {
								shareConfig = null;
							}
						}
						// Whatever the download's outcome, sending and dismissing the dialog
						// happen back on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sendToWeixin();
							}
						});
					}
				}).start();
			} else {
				sendToWeixin();
			}
			break;
		case R.id.llShareWeixinFriends:
			MobclickAgent.onEvent(this, "share_weixin_friends");
			// Type 3 tells ShareContentActivity to post to the WeChat timeline; request code 0
			// lets onActivityResult here receive its result.
			startActivityForResult(ShareContentActivity.createIntent(this, lineUrl,
					lineTitle, 3), 0);
			break;
		case R.id.llBack:
			setResult(111);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 微信分享
	 * 
	 */
	final void sendToWeixin() {
		// Route case: sends a web page message that links lineUrl and uses the title as its
		// description. No scene is set here, unlike the timeline post in ShareContentActivity,
		// which sets WXSceneTimeline.
		if (!TextUtils.isEmpty(lineTitle)) {
			WXWebpageObject textObj = new WXWebpageObject();
			textObj.webpageUrl = lineUrl;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = lineTitle;
			msg.title = "分享一条不错的线路";
			msg.setThumbImage(thumbnail);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;

			wxApi.sendReq(req);
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			WXTextObject textObj = new WXTextObject();
			String shareText;
			// shareConfig is null when no download ran or its JSON failed to parse, and then the
			// bundled text is used.
			if (shareConfig == null) {
				shareText = shareAppContent;
			} else {
				shareText = shareConfig.share_app_content_form;
			}

			textObj.text = shareText;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = shareText;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;

			wxApi.sendReq(req);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO authorization needs the result forwarded here, as the AuthListener comment
		// says.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// ShareContentActivity's back arrow returns 111, so this screen closes and passes 111 on,
		// unwinding the whole chain. Other result codes keep the menu open.
		if (resultCode == 111) {
			setResult(111);
			finish();
		}
	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 onActivityResult 中调用
	 * ssoHandler。 2. 授权成功后，要在该类 中保存返回的 AccessToken、授权的时间等。
	 */
	final class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 values 中，取出 OAuth 2.0 标准参数
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			weiboToken = new Oauth2AccessToken(token, expires_in);
			// Only a valid session is saved and leads on to the content screen. An invalid token
			// still sits in weiboToken, but nothing else happens.
			if (weiboToken.isSessionValid()) {
				// 保存 AccessToken 到 preferences
				SharedPreferences preferences = getSharedPreferences(
						"com_weibo_sdk_android", Context.MODE_APPEND);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("token", weiboToken.getToken());
				editor.putLong("expiresTime", weiboToken.getExpiresTime());
				editor.commit();
				// An app share passes an empty url and title so the content screen shows app text;
				// type 1 selects the Weibo post.
				if (TextUtils.isEmpty(lineTitle)) {
					startActivityForResult(ShareContentActivity.createIntent(
							ShareActivity.this, "", "", 1),
							0);
				} else {
					startActivityForResult(ShareContentActivity.createIntent(
							ShareActivity.this, lineUrl, lineTitle,
							1), 0);
				}
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}
}

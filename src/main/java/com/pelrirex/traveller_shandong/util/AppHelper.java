/*
 * Collects static helpers for the app's networking, JSON parsing, login state and view setup. The
 * network methods (downloadText, httpPost, httpPostWithCookie, postWithSession) run synchronously
 * on the calling thread and return an empty string on I/O failure, so they must run off the UI
 * thread and callers test the result for emptiness. Helpers that give feedback from such threads
 * post their toasts through Activity.runOnUiThread. Responses are classified by whether the body
 * contains "error": those go through parseErrorState and showErrorMessage, the rest are parsed by
 * Gson into model types. Session and login state live in AppConfig, written by httpPostWithCookie,
 * autoLogin, setLoginState and saveCookie and read when cookie headers are built.
 */
package com.pelrirex.traveller_shandong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.ui.DialogHelper;
import com.pelrirex.traveller_shandong.model.LocationInfo;
import com.pelrirex.traveller_shandong.model.Recomment;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.MyAccountLoginSuccessed;
import com.pelrirex.traveller_shandong.model_new.Price;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;
import com.pelrirex.traveller_shandong.model_new.TravelLineTop;
import com.pelrirex.traveller_shandong.model_new.TravelLinelist;
import com.pelrirex.traveller_shandong.util.dialog.FilterSortDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 工具类
 *
 */
public final class AppHelper {

	public static void showNetworkError(Context context){
		// Toast.show needs a Looper thread, so call this from the UI thread; background callers
		// should use showToast or showTimeoutToast instead.
		Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	}

	public static List<Price> parsePriceList(String response){
		List<Price> priceList = null;
		// Any body containing the substring "error" is treated as a failure and yields null, so
		// callers must check for null before iterating.
		if(!response.contains("error")){
			Gson gson = new Gson();
			Type type = new TypeToken<List<Price>>(){}.getType();
			// Trimming strips the trailing line separator that httpPost appends after the last
			// line.
			priceList = gson.fromJson(response.trim(), type);

		}
		return priceList;
	}
	/**
	 * 验证手机格式是否正确
	 */
	public static boolean isValidPhone(String mobiles) {

		// The pattern requires exactly 11 characters in total: a leading 1, one character from the
		// class, one digit, then eight more digits. For example, "13812345678" matches, while a
		// 10-digit or 12-digit number does not.
		Pattern p = Pattern.compile("^1[3|4|5|8][0-9]\\d{8}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	public static void applyTextGradient(Context context,TextView tv) { // 渐变色
		int startcolor = context.getResources().getColor(R.color.shade_ligh); // 起始颜色
		int endcolor = context.getResources().getColor(R.color.shade_weigh); // 结束颜色

		// The gradient runs vertically from y=10 down to the view's current height, with CLAMP
		// extending the end colours beyond that range. Before layout getHeight() is 0, so call
		// this once the TextView has been measured.
		LinearGradient mLinearGradient = new LinearGradient(0, 10, 0,tv.getHeight(), startcolor,endcolor, Shader.TileMode.CLAMP);
		tv.getPaint().setShader(mLinearGradient);
	}

	public static void addCertificateIcons(Context context,LinearLayout container,int flag){
		// A single LayoutParams instance is shared by every icon added below, each getting the
		// same 10 px left margin.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgParams.leftMargin = 10;

		// flag is a bitmask, and each set bit appends one icon in bit order. For example, flag 5
		// (1|4) adds the first and third icons and flag 512 adds only the last. The container is
		// never cleared, so calling this twice on the same layout adds the icons twice.
		if((flag & 1) > 0){
			ImageView icon = new ImageView(context);
			icon.setImageResource(R.drawable.cert_busilisence);
			container.addView(icon,imgParams);
		}
		if((flag & 2) > 0){
			ImageView icon = new ImageView(context);
			icon.setImageResource(R.drawable.cert_lisence);
			container.addView(icon,imgParams);
		}
		if((flag & 4) > 0){
			ImageView icon = new ImageView(context);
			icon.setImageResource(R.drawable.cert_cncn);
			container.addView(icon,imgParams);
		}
		if((flag & 8) > 0){
			ImageView icon = new ImageView(context);
			icon.setImageResource(R.drawable.cert_wangpu);
			container.addView(icon,imgParams);
		}
		if((flag & 512) > 0){
			ImageView icon = new ImageView(context);
			icon.setImageResource(R.drawable.cert_shandong);
			container.addView(icon,imgParams);
		}
	}

	public static String getCityFromLocation(final Activity activity,Location location) {
		String city = "";

        String url = "http://api.map.baidu.com/geocoder?output=json&location="+ location.getLatitude() + "," + location.getLongitude() 
		+ "&key=YOUR_BAIDU_MAP_KEY";
		// This is a blocking GET that returns "" on failure, so the call must not run on the UI
		// thread.
		String response = downloadText(url,activity);
		if(!TextUtils.isEmpty(response)){
			Gson gson = new Gson();
			Type type = new TypeToken<LocationInfo>(){}.getType();
			LocationInfo info = gson.fromJson(response.trim(), type);
			// A status other than "OK" or an unparseable body gives "", which differs from the
			// empty-response case below that falls back to a fixed string resource.
			if(info != null && info.status.equals("OK") ){
				city = info.result.addressComponent.city;
				if (city.contains(activity.getResources().getString(R.string.filter_char))) {
					// When the city name contains the filter character, its last character is
					// dropped. This assumes the filter character sits at the end of the name.
					city = city.substring(0, city.length() - 1);	
				}	
			}else{
				city = "";
			}
		}else{
			// An empty response, from a network failure or an empty body, returns the
			// R.string.xiamen resource instead of "".
			return activity.getResources().getString(R.string.xiamen);
		}
		return city;
	}

	public static String downloadText(String url,final Activity activity) {
		String text = "";
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect timeout is 8 s and read timeout 10 s; exceeding either raises an IOException
			// handled below.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(10 * 1000);

			conn.setRequestProperty("User-agent", "travelapp");
			// getResponseCode() performs the request, so the connection is already established by
			// the time the stream is read.
			Log.i("info", "responseCode = " + conn.getResponseCode());

			InputStream inStream = conn.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			// The whole body is buffered in memory and decoded as UTF-8 regardless of any charset
			// the server reports.
			text = new String(outStream.toByteArray(), "UTF-8");
			inStream.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			// The toast is posted to the UI thread because this method is meant to run on a worker
			// thread; text stays "" so callers see an empty result.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity,R.string.time_out, Toast.LENGTH_SHORT).show();
				}
			});
		}

		return text;
	}
	
	/**
	 * 用post方法获取网络请求返回的数据（带session）
	 */
	public static String postWithSession(String url) {
		String text = "";
		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Both the connect and socket timeouts are 20 s, and redirects are followed
			// automatically.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			HttpClientParams.setRedirecting(httpParams, true);

			HttpProtocolParams.setUserAgent(httpParams, "travelapp");
			httpClient = new DefaultHttpClient(httpParams);

			HttpPost post = new HttpPost(url);
			// The request carries only the session cookie held in AppConfig.sessionId, which
			// httpPostWithCookie sets when it is empty.
			post.setHeader("Cookie", "PHPSESSID="+AppConfig.sessionId);
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				post.abort();
			}
			HttpEntity entity = response.getEntity();
			InputStream inStream = entity.getContent();

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] mByte = new byte[1024];
			int len = -1;
			while ((len = inStream.read(mByte)) != -1) {
				outStream.write(mByte, 0, len);
			}
			text = new String(outStream.toByteArray(), "UTF-8");
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Shutting down the connection manager releases the client's connections on both
				// success and failure, since a new client is built per call.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return text;
	}
	
	/**
	 * 用post方法请求网络数据（login）<br>
	 * login:[uch_auth str] 存放uch_auth<br>
	 * 处理  : 判断uid <br>
	 */
	public static void autoLogin(){
		Map<String, String> strMap = new HashMap<String, String>();//存放参数类型
		// The stored auth cookie is the only parameter; httpPostWithCookie also obtains a session
		// id first if none is held.
		strMap.put("uch_auth", AppConfig.authCookie);
    	String response = httpPostWithCookie("https://app.travelapp.example/app.php?c=ios_account&m=auto_login"
				+ AppConfig.urlSuffix, strMap,"UTF-8");
    	// An empty response, such as a network failure, leaves the login state untouched and goes
    	// straight to the log line.
    	if(!TextUtils.isEmpty(response)){
    		if(response.contains("error")){
    			ErrorState errorState = parseErrorState(response);
    			// Error code "406" is handled as still logged in: it only sets the flag, leaves
    			// the uid as is, and returns before the log line. Every other error code clears
    			// both the flag and the uid.
    			if(errorState.error.equals("406")){
    				AppConfig.setLoggedIn(true);
    				return;
    			}else{
    				setLoginState(false, "");
    			}
    		}else{
    			Gson gson = new Gson();
    			Type type = new TypeToken<MyAccountLoginSuccessed>(){}.getType();
    			MyAccountLoginSuccessed success = gson.fromJson(response.trim(), type);
    			// A body without "error" is parsed as a login success and its uid is stored along
    			// with the logged-in flag.
    			setLoginState(true,success.uid);
    		}
    	}
    	Log.i("info", "login finish...........................login = "+ AppConfig.isLoggedIn+" uid = "+ AppConfig.uid);
	}
	
	/**
	 * 保存cookie
	 */
	public static void saveCookie(Context act, String cookie,
			boolean flush) {
		// Only when flush is true is the cookie persisted, together with the current time in
		// milliseconds under "cookie_delay_time"; commit() writes synchronously.
		if (flush) {
			SharedPreferences sp = act.getSharedPreferences("cookie",
					act.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("cookie_content", cookie);
			
			Date d = new Date();
			editor.putLong("cookie_delay_time", d.getTime());

			editor.commit();
		}
		/***** 更新内存里的cookie ******/
		AppConfig.setCookie(cookie);
	}
	
	/**
	 * 提交信息，获取返回数据
	 *
	 */
	public static List<Recomment> getRecommendList(String url,Activity activity,AlertDialog loadAlertDialog){
		List<Recomment> recommendList = null;
		Map<String, String> strMap = new HashMap<String, String>();
		strMap.put("province", "shandong");
		// The province is always sent as "shandong"; the request is blocking and returns "" on
		// failure.
		String response = httpPost(url, strMap, "UTF-8");
		Gson gson = new Gson();
		
		if(!TextUtils.isEmpty(response)){
			if(response.contains("error")){
				// On an error body the loading dialog is dismissed and a toast is shown, and null
				// is returned just as for an empty response.
				showErrorMessage(parseErrorState(response).error,activity,loadAlertDialog);
			}else{
				Type type = new TypeToken<List<Recomment>>(){}.getType();
				recommendList = gson.fromJson(response.trim(), type);
			}
		}
		return recommendList;
	}

	/**
	 * 网络可用判断
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = conn
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		Log.i("info", "wifi state = " + (mWifi != null ? mWifi.getState() : null));

		// Returns true only if the Wi-Fi or mobile network is connected; a missing NetworkInfo for
		// either type counts as not connected. Other network types are never checked.
		if ((mWifi != null && mWifi.isConnected())
				|| (mMobile != null && mMobile.isConnected())) {
			if ((mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED)
					|| (mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private static InputStream openStream(String src) throws Exception {
		java.net.URL url = new java.net.URL(src);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();

		httpURLConnection.setRequestMethod("GET");

		// Only the connect timeout is set at 5 s, so a stalled read can block the caller for as
		// long as the socket allows.
		httpURLConnection.setConnectTimeout(5000);
		return httpURLConnection.getInputStream();
	}

	/**
	 * 获取图片
	 */
	public static Bitmap downloadBitmap(String src) throws Exception {
		InputStream in = openStream(src);
		try {
			// BitmapFactory.decodeStream returns null when the data cannot be decoded, so a null
			// bitmap means a bad image rather than a network error, which throws instead.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	public static Bitmap fetchBitmap(String imageUri) throws Exception {
		// Unlike downloadBitmap, this passes the stream straight to the decoder without a finally
		// block to close it.
		return BitmapFactory.decodeStream(openStream(imageUri));
	}

	public static String formatDate(long _date) {
		Date current = new Date();
		Log.i("info", "current = " + current.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formats epoch milliseconds as year-month-day in the device's default time zone; for
		// example, 0 gives "1970-01-01" in a UTC zone. The current time is read only for the log
		// line.
		return sdf.format(_date);
	}

	/**
	 * 使用post请求返回数据
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数列表
	 * @param encoding
	 *            编码方式：如UTF-8
	 */
	public static String httpPost(String url, Map<String, String> params,
			String encoding) {
		URL u = null;
		HttpURLConnection con = null;
		// 构建请求参数
		StringBuffer sb = new StringBuffer();
		// Builds an application/x-www-form-urlencoded body: values are URL-encoded as UTF-8 but
		// keys are appended as they are. For example, {a:"1 2", b:"x"} becomes "a=1+2&b=x" (entry
		// order follows the map's iteration order).
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey().toString());
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			sb.append("&");
		}
		// Removes the trailing '&' left by the loop; an empty map gives an empty body.
		if (sb.length() > 0) {
			sb = sb.deleteCharAt(sb.length() - 1);
		}
		// 尝试发送请求
		try {
			u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			// 设置User-agent
			con.setRequestProperty("User-agent", "travelapp");

			con.setRequestMethod("POST");

			// These timeouts are set as JVM-wide system properties, not on this connection, so
			// they affect every later connection that reads them.
			System.setProperty("sun.net.client.defaultConnectTimeout", String
					.valueOf(5 * 1000));// 连接超时
			System.setProperty("sun.net.client.defaultReadTimeout", String
					.valueOf(10 * 1000)); // 读取超时
			// POST请求
			con.setDoOutput(true);
			// getBytes() with no argument uses the platform default charset; the body is already
			// percent-encoded here, so only ASCII characters remain.
			byte[] b = sb.toString().getBytes();
			con.getOutputStream().write(b, 0, b.length);
			con.getOutputStream().flush();
			con.getOutputStream().close();
			// 读取返回内容
			InputStream in2 = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in2,
					encoding));
			// The body is read line by line in the caller's encoding and each line is rejoined
			// with the system line separator, so the result ends with one extra separator, which
			// the parse helpers remove with trim().
			String temp = br.readLine();
			StringBuffer temp2 = new StringBuffer();
			String ls = System.getProperty("line.separator");
			while (temp != null) {
				temp2.append(temp).append(ls);
				temp = br.readLine();
			}
			// 返回值
			String res = temp2.toString();
			br.close();
			in2.close();
			return res;
		} catch (IOException e) {
			System.out.println("network error:" + e);
			// Any I/O failure, including an HTTP error status that makes getInputStream throw,
			// returns "" after logging to stdout.
			return "";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * 使用post请求发送数据
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数列表
	 * @param encoding
	 *            编码方式：如UTF-8
	 */
	public static String httpPostWithCookie(String url,
			Map<String, String> params, String encoding) {
		URL u = null;
		HttpURLConnection con = null;
		// 构建请求参数

		/*****************以下获取session_id*******************/
		if(AppConfig.sessionId.equals("")){  
            // 代表还没有获取session_id,则先获取  
            DefaultHttpClient dhc = new DefaultHttpClient();  
            HttpPost hp = new HttpPost(url);  
            try {  
                dhc.execute(hp);  
            } catch (IOException e) {  
                System.out.println("network error:" + e);
                return "";
            }  
            CookieStore cs = dhc.getCookieStore();  
            // The first cookie's value is stored as the session id. If the server sets no cookie,
            // the id stays empty and the header below is sent as "PHPSESSID=", which repeats this
            // step on the next call.
            if(cs.getCookies().size()>0){  
                // 获取session_id并保存  
                AppConfig.setSessionId(cs.getCookies().get(0).getValue());  
            }  
		}
		/*****************以上获取session_id*******************/
		
		
		StringBuffer sb = new StringBuffer();
		// The request body is built and sent in the same way as in httpPost; only the session
		// cookie header differs.
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey().toString());
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			sb.append("&");
		}
		if (sb.length() > 0) {
			sb = sb.deleteCharAt(sb.length() - 1);
		}
		// 尝试发送请求
		try {
			u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			// 设置User-agent
			con.setRequestProperty("User-agent", "travelapp");
			// This sends the session id captured above or by an earlier call, so every request
			// made through this method shares one server session.
			con.setRequestProperty("Cookie", "PHPSESSID="+AppConfig.sessionId);
			con.setRequestMethod("POST");

			System.setProperty("sun.net.client.defaultConnectTimeout", String
					.valueOf(5 * 1000));// 连接超时
			System.setProperty("sun.net.client.defaultReadTimeout", String
					.valueOf(10 * 1000)); // 读取超时
			// POST请求
			con.setDoOutput(true);
			byte[] b = sb.toString().getBytes();
			con.getOutputStream().write(b, 0, b.length);
			con.getOutputStream().flush();
			con.getOutputStream().close();
			// 读取返回内容
			InputStream in2 = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in2,
					encoding));
			String temp = br.readLine();
			StringBuffer temp2 = new StringBuffer();
			String ls = System.getProperty("line.separator");
			while (temp != null) {
				temp2.append(temp).append(ls);
				temp = br.readLine();
			}
			// 返回值
			String res = temp2.toString();
			br.close();
			in2.close();
			return res;
		} catch (IOException e) {
			System.out.println("network error:" + e);
			return "";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * 汉字获取里面的缩写
	 */
	public static String toPinyinInitials(String str) {
		String convert = "";
		for (int j = 0; j < str.length(); j++) {
			char word = str.charAt(j);
			// pinyin4j returns null for characters that are not Chinese, which are then kept as
			// they are; for characters with several readings, the first reading is used.
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null) {
				// Only the first letter of the reading is kept, the tone digit being discarded.
				// For example, "山东A" becomes "sdA".
				convert += pinyinArray[0].charAt(0);
			} else {
				convert += word;
			}
		}
		return convert;
	}

	
	
	/**
	 * 解析Json格式线路数据
	 */
	public static TravelLinelist parseTravelLineList(String response) {
		Gson gson = new Gson();
		Type type = new TypeToken<TravelLinelist>() {
		}.getType();
		// Gson gives null for empty input, so a caller passing "" gets null back instead of an
		// exception.
		TravelLinelist travelLineList = gson.fromJson(response.trim(),
				type);
		Log.i("info", "getIndexList travelLineList = "
				+ travelLineList);
		return travelLineList;
	}
	
	/**
	 * 解析Json格式错误信息
	 */
	public static ErrorState parseErrorState(String response) {
		Gson gson = new Gson();
		Type type = new TypeToken<ErrorState>() {
		}.getType();
		// The body is trimmed first, so the trailing separator added by httpPost does not break
		// parsing; the log line reads errorState.error immediately.
		ErrorState errorState = gson.fromJson(response.trim(), type);
		Log.i("info", "ErrorState =  "+ errorState.error);
		return errorState;
	}
	
	
	
	/**
	 * 显示错误信息
	 */
	public static void showErrorMessage(String errorString,final Activity activity,AlertDialog alertDialog){
		if(alertDialog != null){
			// The dialog is dismissed on the calling thread before anything else, so a loading
			// dialog closes even when the code matches no toast.
			alertDialog.dismiss();
		}
		// The code must be a numeric string; anything else throws NumberFormatException here,
		// before any toast is posted.
		final int errorNum = Integer.parseInt(errorString.trim());
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The codes are split across four switches by group; a code that matches no case
				// shows nothing. Several codes deliberately share the generic unknown_error
				// message.
				switch (errorNum) {
				case ErrorState.ORDER_NO_FULL:
					Toast.makeText(activity,R.string.order_no_full, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.PHONE_ERROR:
					Toast.makeText(activity,R.string.phone_error, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.EMAIL_ERROR:
					Toast.makeText(activity,R.string.email_error, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.COMMIT_REPEAT:
					Toast.makeText(activity,R.string.commit_repeat, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.DATE_ERROR:
					Toast.makeText(activity,R.string.date_error, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.PRICE_DIFFERENT:
					Toast.makeText(activity,R.string.unknown_error, Toast.LENGTH_SHORT).show();
					break;
				}
				
				
				switch (errorNum) {
				case ErrorState.AUTO_LOGIN_FAILD:
					Toast.makeText(activity,R.string.auto_login_faild, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.NAME_OR_PWD_EMPTY:
					Toast.makeText(activity,R.string.name_or_pwd_empty, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.NAME_NO_EXITS:
					Toast.makeText(activity,R.string.name_no_exits, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.PWD_ERROR:
					Toast.makeText(activity,R.string.pwd_error, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.LOGIN_FAILD_UNKWON_ERROR:
					Toast.makeText(activity,R.string.login_faild_unkwon_error, Toast.LENGTH_SHORT).show();
					break;
				}
				
				
				switch (errorNum) {
				case ErrorState.ORDER_FAV_NO_EXITS:
					Toast.makeText(activity,R.string.order_fav_no_exits, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.ORDER_FAV_LIST_NO_EXITS:
					Toast.makeText(activity,R.string.unknown_error, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.ORDER_FAV_GET_ERROR:
					Toast.makeText(activity,R.string.order_fav_get_error, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.ORDER_NO_EXITS:
					Toast.makeText(activity,R.string.unknown_error, Toast.LENGTH_SHORT).show();
					break;
				}
				
				
				
				switch (errorNum) {
				case ErrorState.PARAMETER_ERROR:
					Toast.makeText(activity,R.string.unknown_error, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.TIME_OUT:
					Toast.makeText(activity,R.string.time_out, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.LINE_NO_EXITS:
					Toast.makeText(activity,R.string.line_no_exits, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.SERVICE_NO_EXITS:
					Toast.makeText(activity,R.string.service_no_exits, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.PRICE_TYPE_NO_EXITS:
					Toast.makeText(activity,R.string.unknown_error, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.LINE_TIME_OUT:
					Toast.makeText(activity,R.string.line_time_out, Toast.LENGTH_SHORT).show();
					break;
				case ErrorState.PRICE_LIST_NO_EXITS:
					Toast.makeText(activity,R.string.unknown_error, Toast.LENGTH_SHORT).show();
					break;	
				}
			}
		});
		
	}
	
	/**
	 * 设置收藏状态图片
	 */
	public static void setFavIcon(ImageView img,int state){
		// state is a line-type constant from TravelLineItemInfo; any other value leaves the
		// ImageView's current image unchanged.
		switch (state) {
		case TravelLineItemInfo.LINE_TYPE_GENTUAN:
			img.setImageResource(R.drawable.fav_icon_gentuan);
			break;
		case TravelLineItemInfo.LINE_TYPE_CWGT:
			img.setImageResource(R.drawable.fav_icon_chunwan);
			break;
		case TravelLineItemInfo.LINE_TYPE_DLCT:
			img.setImageResource(R.drawable.fav_icon_duli);
			break;
		case TravelLineItemInfo.LINE_TYPE_ZYX:
			img.setImageResource(R.drawable.fav_icon_zijia);
			break;
		case TravelLineItemInfo.LINE_TYPE_ZJY:
			img.setImageResource(R.drawable.fav_icon_ziyou);
			break;	
		}
	}
	
	/**
	 * 设置标签图片
	 */
	public static void setLabelIcon(ImageView img,int state){
		// This is the same mapping as setFavIcon but for label drawables; unmatched states leave
		// the image unchanged.
		switch (state) {
		case TravelLineItemInfo.LINE_TYPE_GENTUAN:
			img.setImageResource(R.drawable.label_gentuan);
			break;
		case TravelLineItemInfo.LINE_TYPE_CWGT:
			img.setImageResource(R.drawable.label_chunwan);
			break;
		case TravelLineItemInfo.LINE_TYPE_DLCT:
			img.setImageResource(R.drawable.label_duli);
			break;
		case TravelLineItemInfo.LINE_TYPE_ZYX:
			img.setImageResource(R.drawable.label_ziyou);
			break;
		case TravelLineItemInfo.LINE_TYPE_ZJY:
			img.setImageResource(R.drawable.label_zijia);
			break;	
		}
	}
	
	/**
	 * 解析Json格式首页数据
	 */
	public static TravelLineTop parseTravelLineTop(String response) {
		Gson gson = new Gson();
		Type type = new TypeToken<TravelLineTop>() {
		}.getType();
		// The response is trimmed first for the same reason as in parseTravelLineList, and an
		// empty string likewise yields null.
		TravelLineTop travelLineTop = gson.fromJson(response.trim(),
				type);
		return travelLineTop;
	}
	
	/**
	 * 旋转图片
	 * 
	 * @param angle
	 *            旋转角度
	 */
	public static Bitmap rotateCityIcon(Context context , int angle) {
		// The icon is decoded again from resources on every call, so each call allocates a new
		// source and result bitmap.
		Bitmap orgBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_index_city_down);
		int width = orgBitmap.getWidth();
		int height = orgBitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		// Bitmap.createBitmap grows the output to fit the rotated bounds, so for a 40×20 icon a
		// 90-degree turn gives 20×40; with filtering on, angles that are not right angles come out
		// smoothed.
		Bitmap resizedBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width,
				height, matrix, true);

		return resizedBitmap;

	}
	
	/**
	 * MD5计算
	 */
	public static String md5(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			// MD5 is always present on Android; this branch only keeps the method from throwing
			// and returns "".
			return "";
		}

		char[] ss = s.toCharArray();

		byte[] byteArray = new byte[ss.length];

		// Each char is cast to a byte, keeping only its low 8 bits, before hashing.
		for (int i = 0; i < ss.length; i++) {
			byteArray[i] = (byte) ss[i];
		}

		byte[] md5Byte = digest.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Byte.length; i++) {
			int val = md5Byte[i] & 0xff;
			// Bytes below 16 get a leading zero so every byte becomes exactly two hex digits,
			// giving a 32-character lowercase string. For example, 0x0a becomes "0a", not "a".
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();
	}
	
	/**
	 * 加载等待界面
	 */
	public static AlertDialog showLoadingDialog(Context context) {
		final FilterSortDialog dialog = new FilterSortDialog(context, R.style.dialog);  
        // Touching outside the dialog does not close it; the caller must dismiss the returned
        // dialog, as showErrorMessage does.
        dialog.setCanceledOnTouchOutside(false);  
        dialog.show();  
        // The content view is replaced after show(), once the dialog's window exists, so the
        // layout comes from loading_dialog rather than the dialog's own setup.
        dialog.getWindow().setContentView(R.layout.loading_dialog);
		
		return dialog;
	}
	
	public static boolean isShortcutInstalled(Context context){ 
		boolean result = false;  
        String title = null;  
        final String AUTHORITY = "com.android.launcher.settings";  
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");  
        ContentResolver cr = context.getContentResolver();  
        title = context.getResources().getString(R.string.app_name).trim(); 
        // Queries the launcher's favorites provider for a row whose title equals the trimmed app
        // name. A null cursor, for example when the provider is absent on other launchers, counts
        // as not installed.
        Cursor c =  cr.query(CONTENT_URI, new String[]{"title", "iconResource" }, "title=?", 
                new String[]{title}, null);  
        if (c != null && c.getCount() > 0) {  
            result = true;  
        }  
        // The cursor is closed whether or not rows were found, so the query never leaks it.
        if (c != null) {
            c.close();
        }
        return result;  
    }  
	
	public static void showTimeoutToast(final Activity activity) {
		// Posting to the UI thread lets background network code call this directly.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity,R.string.time_out, Toast.LENGTH_SHORT).show();		
				
			}
		});
		
	}
	
	/**
	 * 设置登录信息
	 */
	public static void setLoginState(boolean loggedIn,String uid){
		// The flag and uid are always written together; autoLogin passes false and "" to clear the
		// session.
		AppConfig.setLoggedIn(loggedIn);
		AppConfig.setUid(uid);
	}
	
	/**
	 * 通用操作
	 * 错误提示
	 */
	public static void showErrorState(RelativeLayout layout,ImageView img,TextView tv,int errorStr){
		// Puts the area into the error state by disabling clicks, showing the message text and
		// hiding the image; showContent reverses each of these steps.
		layout.setClickable(false);
		tv.setVisibility(View.VISIBLE);
		tv.setText(errorStr);
		img.setVisibility(View.GONE);
	}
	
	/**
	 * 显示内容
	 */
	public static void showContent(RelativeLayout layout,ImageView img,TextView tv){
		// Unlike showErrorState, this also forces the layout visible, so it can reveal an area
		// that was hidden elsewhere.
		layout.setVisibility(View.VISIBLE);
		layout.setClickable(true);
		tv.setVisibility(View.GONE);
		img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示toast
	 */
	public static void showToast(final Activity activity,int toastStringId){
		// The string is resolved on the calling thread and captured as final so the UI-thread
		// runnable can use it.
		final String toastStr = activity.getResources().getString(toastStringId);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	
	/**
	 * 确保安全支付宝支付合作身份者ID与收款账号存在，否则不进行支付调用。
	 */
	public static boolean hasPartnerId(){
		return !TextUtils.isEmpty("YOUR_PARTNER_ID") && !TextUtils.isEmpty("YOUR_PARTNER_ID");
	}
	
	/**
	 * 显示支付错误信息
	 */
	public static void showPayError(Activity activity,String error){
		String payError = error;
		// Known payment result codes are replaced with localized messages; any other code,
		// including success codes, is shown as the raw code string.
		if (error.equals("4000") || error.equals("4006")) {
			payError = activity.getResources().getString(R.string.pay_error_unkonw);
		} else if (error.equals("4001")) {
			payError = activity.getResources().getString(R.string.pay_error_format);
		} else if (error.equals("4003")) {
			payError = activity.getResources().getString(R.string.pay_error_freeze);
		} else if (error.equals("4004") || error.equals("4005")) {
			payError = activity.getResources().getString(R.string.pay_error_binding);
		} else if (error.equals("6000")) {
			payError = activity.getResources().getString(R.string.pay_error_update);
		} else if (error.equals("6001")) {
			payError = activity.getResources().getString(R.string.pay_error_interrupt);
		} else if (error.equals("6002")) {
			payError = activity.getResources().getString(R.string.pay_error_network);
		}
		
		// The dialog title is the fixed Chinese word for "notice", not a string resource, so it is
		// not localized.
		DialogHelper.show(activity, "提示", payError, R.drawable.infoicon);
	}
	
	/**
	 * 加载图片
	 */
	public static void setViewImage(Activity activity, String imageUrl,
			int viewId, int targetWidth) {
		// AQuery's image call is given memory and file caching both on, downsampling to
		// targetWidth, and no fallback image (resource 0).
		new AQuery(activity).id(viewId).image(
				imageUrl, true, true, targetWidth, 0);
	}
	
	public static void bindTitleImage(AQuery aq,View convertView,ViewGroup parent,String imageUrl,int position,int targetWidth){
		// recycle() rebinds the shared AQuery to this row's view, so the id lookups below resolve
		// within the row rather than the activity.
		AQuery rowQuery = aq.recycle(convertView);

		// While AQuery reports the load should be delayed, such as during fast scrolling with the
		// image not yet cached, the title image is cleared so a recycled row does not keep showing
		// another row's picture.
		if (!rowQuery.shouldDelay(position,convertView,parent,imageUrl)) {
			rowQuery.id(R.id.ivTitle)
			.image(imageUrl, true, true, targetWidth, 0);
		} else {
			rowQuery.id(R.id.ivTitle).clear();
		}
	}
	
	
}

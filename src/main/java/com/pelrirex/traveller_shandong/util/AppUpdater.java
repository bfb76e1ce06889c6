/*
 * Checks a remote JSON description of the newest build against the installed version code, offers
 * the update in a web-page dialog, downloads the package to external storage under a progress
 * dialog, and then hands it to the system installer. Two background threads do the network work:
 * one fetches the version and one downloads. They reach the UI only through handlers created with
 * the instance: numbered messages go to messageHandler, and results come back through posted
 * runnables. The static appContext and the fields versionUrl, packageName and apkFileName must be
 * set by checkUpdate or checkUpdateInBackground before any string lookup, dialog, fetch or install
 * runs. The download thread writes progress to totalLength and downloadedLength, and
 * progressHandler polls them every 100 ms.
 */
package com.pelrirex.traveller_shandong.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.util.dialog.DownloadProgressDialog;
import com.pelrirex.traveller_shandong.util.dialog.MessageDialog;
import com.pelrirex.traveller_shandong.util.dialog.WebViewDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public final class AppUpdater {

	/**
	 * 用户的Context，用于弹出对话框
	 */
	public static Context appContext = null;

	// 全局的Handler
	private Handler handler = new Handler();

	// 是后台查询更新状态
	boolean silentCheck = true;

	private String versionUrl = "";
	public String packageName = "";
	private String apkFileName = "";
	/**
	 * Set to -1 when parsing falls back; an update is offered only when this is strictly greater
	 * than the installed code.
	 */
	public int serverVerCode = 0;
	public String serverVerName = "";
	
	/**
	 * Filled from the url key. It is also the marker for the parse fallback: if it is still empty
	 * when a key fails, all version fields are reset.
	 */
	String downloadUrl = "";

	private String updateInfo = "";

	/**
	 * Created for message 1 and dismissed and nulled by message 2, so a later query starts with no
	 * spinner left over.
	 */
	private ProgressDialog progressDialog = null;

	// 消息队列，负责与用户交互，弹出对话框
	public Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// The spinner shows only when silentCheck is false. Message 2 dismisses it whenever
			// one exists, so a silent check never has anything to hide.
			if (msg.what == 1 && silentCheck == false) { // 开始查询更新

				progressDialog = new ProgressDialog(appContext);
				progressDialog.setTitle(getLocalizedString(
						"update_querying", R.string.update_querying));
				progressDialog.setMessage(getLocalizedString(
						"update_waiting", R.string.update_waiting));
				progressDialog.show();

			} else if (msg.what == 2) { // 关闭查询提示

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

			} else if (msg.what == 3) { // 提示错误信息

				final String wrongStr = getLocalizedString(
						"update_err_noupdateinfo",
						R.string.update_err_noupdateinfo);
				MessageDialog dialog = new MessageDialog(appContext);
				dialog.setTitle(getLocalizedString("update_err_title",
						R.string.update_err_title));
				dialog.setMessage(wrongStr);
				dialog.setCancelButton(getLocalizedString(
						"update_ok_button", R.string.confirm));
				dialog.show();

			} else if (msg.what == 4) { // 提示更新信息

				final String updateStr = String
						.format(getLocalizedString("update_updateverify",
								R.string.update_updateverify), serverVerName,
								updateInfo);

				// The yyyyMMdd stamp is appended as the t parameter, so the requested address
				// changes from one day to the next.
				String strUrl = "http://updates.example/app_config/traveller_shandong/update_info_android.html";
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",
						Locale.ENGLISH);
				String strSD = format.format(new Date(System.currentTimeMillis()));

				WebViewDialog dialog = new WebViewDialog(appContext, strUrl
						+ "?t=" + strSD);
				getLocalizedString("update_cancel", R.string.cancel);
				dialog.showCancelButton();
				getLocalizedString("update_do", R.string.update_do);

				// Accepting starts the download. setupDownloadDialog must build the progress
				// dialog before downloadApk, which shows it and whose polling handler dereferences
				// it.
				dialog.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setupDownloadDialog();
						downloadApk(downloadUrl);
					}
				});
				dialog.show();

			} else if (msg.what == 5) { // 当前是最新版本
				final String noupdateStr = getLocalizedString(
						"update_noneedupdate", R.string.update_noneedupdate);
				MessageDialog dialog = new MessageDialog(appContext);
				dialog.setTitle(getLocalizedString("update_updatetitle",
						R.string.update_updatetitle));
				dialog.setMessage(noupdateStr);
				dialog.setOkButton(getLocalizedString(
						"update_ok_button", R.string.confirm));
				dialog.show();
			}
		}

	};// 消息队列结束

	// 保存查询参数（非后台查询）
	public final int checkUpdate(final Context context,
			final String iVersonUrl, final String iPackageName,
			final String iApkName) {

		// Returns -100 if any argument is null and 0 otherwise. It only records the parameters and
		// switches to interactive mode; it does not contact the server.
		if (context == null || iVersonUrl == null || iPackageName == null
				|| iApkName == null) {
			return -100;
		}

		silentCheck = false;
		appContext = context;
		versionUrl = iVersonUrl;
		packageName = iPackageName;
		apkFileName = iApkName;

		return 0;
	}

	// 获取新版本信息
	public final int checkUpdateInBackground(final Context context,
			final String iVersonUrl, final String iPackageName,
			final String iApkName) {

		if (context == null || iVersonUrl == null || iPackageName == null
				|| iApkName == null) {
			return -100;
		}

		// With silentCheck true, the thread sends neither 3 nor 5 and message 1 shows no spinner,
		// so the user sees something only when a newer version exists.
		silentCheck = true;
		appContext = context;
		versionUrl = iVersonUrl;
		packageName = iPackageName;
		apkFileName = iApkName;

		// The fetch runs off the UI thread, and its outcome reaches the user only as messages to
		// messageHandler.
		new Thread() {
			public void run() {
				if (fetchServerVersion()) {
					int vercode = getVersionCode(appContext, packageName);
					// An uninstalled package gives -1, so any non-negative server code counts as
					// newer. For example, server 12 against installed 11 sends 4, while 11 against
					// 11 does not.
					if (serverVerCode > vercode)// 如果有新版本则需要更新，否则不需要
						messageHandler.sendEmptyMessage(4);
					else {
						// 不需要更新也应该告诉用户，但是后台查询的话，就不需要每次都要提示
						if (silentCheck == false) {
							messageHandler.sendEmptyMessage(5);// 当前是最新版本
						}
					}
				} else {
					if (silentCheck == false) {
						messageHandler.sendEmptyMessage(3); // 没有更新信息
					}
				}
			};
		}.start();

		return 0;
	}

	/**
	 * 获取已安装应用的版本号，失败时返回-1
	 */
	public static int getVersionCode(Context context, String packageName) {
		int curVerCode = -1;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			curVerCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UpdateApp", e.getMessage());
		}

		return curVerCode;
	}

	/**
	 * 获取服务器版本信息
	 */
	public final boolean fetchServerVersion() {
		// Returns false on any network, read or JSON failure. If a key fails while downloadUrl is
		// non-empty (read in this call or left from an earlier one), rc stays true and the fields
		// read so far are kept.
		boolean rc = true;

		try {

			Log.i("getServerVerCode", versionUrl);
			// Sent before the request so an interactive spinner is visible during it.
			messageHandler.sendEmptyMessage(1);

			StringBuilder builder = new StringBuilder();

			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// Allows 10 s to connect and 15 s of waiting for data.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 15000);

			HttpGet myget = new HttpGet(versionUrl);

			HttpResponse response = client.execute(myget);
			HttpEntity resEntity = response.getEntity();
			// With no entity the builder stays empty, so the JSON parse below throws and the
			// result becomes false.
			if (resEntity != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(resEntity.getContent(), "UTF-8"),
						8192);
				// The body is decoded as UTF-8 and its lines are rejoined with newline separators.
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line + "\n");
				}
				reader.close();
			}

			String verInfo = builder.toString();

			JSONObject verObject = new JSONObject(verInfo);
			try {
				// verCode is read as a string and must parse as an int. For example, "12" gives
				// 12, while "1.2" throws and goes to the fallback.
				serverVerCode = Integer.parseInt(verObject.getString("verCode"));
				serverVerName = verObject.getString("verName");
				downloadUrl = verObject.getString("url");
				updateInfo = verObject.getString("updates");
			} catch (Exception e) {
				if (downloadUrl.equals("")) {
					serverVerCode = -1;
					serverVerName = "";
					downloadUrl = "";
					rc = false;
				}
			}

		} catch (Exception e) {
			rc = false;
		}

		// Reached after success and after either catch, so the spinner never outlives the query.
		messageHandler.sendEmptyMessage(2);

		return rc;

	}

	/**
	 * Starts from the bundled resource for baseResId and replaces it with StringLookup's value
	 * when the key is non-empty and the lookup returns non-null. It needs appContext to be set
	 * first.
	 */
	static String getLocalizedString(String key, int baseResId) {

		String value = appContext.getResources().getString(baseResId);

		if (!TextUtils.isEmpty(key)) {
			String localizedValue = StringLookup.lookup(key);
			if (localizedValue != null) {
				value = localizedValue;
			}
		}

		return value;
	}

	// declared downloadDialog

	DownloadProgressDialog downloadDialog = null;

	// declare handler for download

	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Polling stops once the byte counts match or the dialog has stopped showing (cancel
			// or failure closed it); otherwise it redraws and re-posts itself after 100 ms. For
			// example, 512000 of 2048000 bytes shows 25%, and an unknown length of -1 shows 0%.
			if (downloadedLength == totalLength || !downloadDialog.isShowing()) {
				// Loading finishes, or was cancelled or failed
				downloadDialog.dismiss();
			} else {
				// Loading
				int downloadPercent = totalLength > 0 ? (int) (downloadedLength * 100 / totalLength) : 0;

				downloadDialog.setProgress(downloadPercent);

				progressHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	// define download variables

	private long totalLength;
	/**
	 * Written by the download thread after each chunk and read by progressHandler on the UI
	 * thread.
	 */
	private long downloadedLength;
	/**
	 * Set by the dialog's cancel pane. The copy loop checks it after each chunk, and a true value
	 * also skips installation.
	 */
	boolean cancelled = false;

	// create dialog for download

	void setupDownloadDialog() {
		// Must run before downloadApk. It resets cancelled so that an earlier cancel does not stop
		// a new download.
		downloadDialog = new DownloadProgressDialog(appContext);
		downloadDialog.setTitle(getLocalizedString("update_downloading",
				R.string.update_downloading));
		downloadDialog.setPrimaryMessage(getLocalizedString(
				"update_waiting", R.string.update_waiting));
		downloadDialog.setSecondaryMessage("");
		downloadDialog.setProgress(0);

		// clear variables

		cancelled = false;

		// bind cancel button for dialog
		String strCancel = getLocalizedString("fm_cancel",
				R.string.cancel);

		// Cancelling closes the dialog, which also ends progress polling through the isShowing
		// check.
		downloadDialog.setCancelListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				cancelled = true;
			}
		});
	}

	// download APK and installation

	final void downloadApk(final String dlUrl) {
		downloadDialog.show();

		new Thread() {

			public void run() {
				setName("Update_APK");

				// Copies in 1 KB chunks, and downloaded counts the bytes written so far.
				int BUFFER_SIZE = 1024;
				int downloaded = 0;
				byte[] buf = new byte[BUFFER_SIZE];

				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 15000);
				HttpGet myget = new HttpGet(dlUrl);

				HttpResponse response;
				InputStream is = null;
				FileOutputStream fos = null;

				try {
					response = client.execute(myget);
					final HttpEntity resEntity = response.getEntity();

					// get content length for progress bar

					totalLength = resEntity.getContentLength();
					// Reset before the first poll so the handler never sees counts from an earlier
					// download.
					downloadedLength = 0;

					// Starts the 100 ms polling loop in progressHandler.
					progressHandler.sendEmptyMessage(0);

					is = resEntity.getContent();

					if (is != null) {
						// The file goes to the external storage root under apkFileName. installApk
						// rebuilds the same path, so both must use the same name.
						File file = new File(Environment
								.getExternalStorageDirectory(), apkFileName);
						// Creates any parent folders that a name containing subdirectories needs.
						file.getParentFile().mkdirs();

						fos = new FileOutputStream(file);

						do {
							int numread = is.read(buf);

							// A return of -1 means end of stream.
							if (numread == -1) {
								break;
							}

							fos.write(buf, 0, numread);
							downloaded += numread;

							// for download progress bar
							downloadedLength = downloaded;

						} while (cancelled == false);
					}
					
					fos.flush();
					fos.close();
					
					// A cancelled download leaves the partial file in place and skips
					// installation.
					if (cancelled == false) {
						onDownloadFinished();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// HTTP and I/O errors both report on the UI thread through onDownloadFailed.
					onDownloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					onDownloadFailed();
				} finally {
					// Runs on every path, so the streams are closed even after an error; the
					// output stream may already have been closed above.
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	final void onDownloadFinished() {
		// Posts to the UI-thread handler because it is called from the download thread. Cancelling
		// the dialog also stops progress polling.
		handler.post(new Runnable() {
			public void run() {
				downloadDialog.cancel();
				installApk();
			}
		});
	}

	final void onDownloadFailed() {
		// Posts to the UI thread as well; every failure shows the same time-out toast.
		handler.post(new Runnable() {
			public void run() {
				downloadDialog.dismiss();
				Toast.makeText(appContext, R.string.time_out, Toast.LENGTH_SHORT).show();
			}
		});
	}

	final void installApk() {
		// Opens the saved file with the package-archive type so the system installer takes over.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), apkFileName)),
				"application/vnd.android.package-archive");
		appContext.startActivity(intent);
	}
}

/*
 * Shows the account area as web pages inside a WebView with JavaScript enabled, exposing three
 * Java bridges that each receive the activity's Handler. That handler owns the loading dialog:
 * message 0 shows a new one, 1 dismisses it, 3 dismisses a dialog passed in msg.obj, and 10 closes
 * the screen. openPage shows the dialog and then loads a URL, while the WebViewClient routes every
 * clicked link by its URL and sets the title from keywords once a page finishes. The back key
 * steps back through page history except on the login page.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.jsInterface.FinishActivityInterface;
import com.pelrirex.traveller_shandong.jsInterface.LoadingDialogInterface;
import com.pelrirex.traveller_shandong.jsInterface.ToastInterface;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;

public class MyAccountActivity_bak extends Activity implements View.OnClickListener {
    WebView webView;
    AlertDialog loadingDialog;
	TextView titleView;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives while the current thread is interrupted is dropped without
            // being handled.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            switch (msg.what) {
                case 0://show loading dialog
                    // Each message 0 builds a new dialog and stores it in loadingDialog, so later
                    // dismiss calls act on the newest one. The layout is set after show() so that
                    // it takes the place of the dialog's default content.
                    loadingDialog = new AlertDialog.Builder(MyAccountActivity_bak.this).create();
                    loadingDialog.show();
                    Window window = loadingDialog.getWindow();
                    window.setContentView(R.layout.loading_dialog);
                    break;
                case 1://dismiss loading dialog
                    loadingDialog.dismiss();
                    break;
                case 3:
                    // Message 3 replaces the field with the dialog carried in msg.obj and
                    // tolerates a null value.
                    loadingDialog = (AlertDialog) msg.obj;
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    break;
                case 10:
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String currentUrl = "";
    int jumpCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_bak);
		titleView = (TextView) findViewById(R.id.tvTitle);
        webView = (WebView) findViewById(R.id.wvTravelLine);
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends a marker to the device's default user agent, keeping the rest of the string, so
        // that served pages can recognise this screen.
        webView.getSettings().setUserAgentString(userAgent + " tourguide");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                // The dialog is dismissed immediately here, and message 1 dismisses it again 200
                // ms later.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                resetTitle();
                // Titles come from substring checks in order, and the first match wins. For
                // example, a URL with both "login" and "orderlist" gets my_account, while one with
                // "orderlist" and "order_add" ends on title_order_add.
                if (url.contains("app.tourguide.example")) {
                    if (url.contains("login")) {
                        titleView.setText(R.string.my_account);
                    } else if (url.contains("regist")) {
                        titleView.setText(R.string.title_regist);
                    } else if (url.contains("orderlist")) {
                        titleView.setText(R.string.account_order_list);
                        if (url.contains("order_add")) {
                            titleView.setText(R.string.title_order_add);
                        }
                    } else if (url.contains("orderdetail")) {
                        titleView.setText(R.string.title_order_detail);
                    } else if (url.contains("profile")) {
                        titleView.setText(R.string.account_profile);
                    } else if (url.contains("favorites")) {
                        titleView.setText(R.string.account_favorites);
                    } else if (url.contains("editpwd")) {
                        titleView.setText(R.string.account_editpwd);
                    }
                }else if (url.contains("service.weibo.com")) {
					titleView.setText(R.string.title_sina);
				}

                // openPage blocks network images before each load, and they are unblocked here
                // once the page has finished.
                webView.getSettings().setBlockNetworkImage(false);
                handler.sendEmptyMessageDelayed(1, 200);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "tel:" opens the dialer with that URI instead of being
                // loaded.
                if(url.contains("tel:")){
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else if(url.contains("service.weibo.com")){
                    if (!url.contains("login")) {
                        // Only counts followed links to that service whose URL does not contain
                        // "login".
                        jumpCount++;
                    }
                    openPage(view, url);
                }
                else if (url.contains("www.tourguide.example")) {
                	// Moves two steps back in this WebView's history instead of opening the link.
                	webView.goBackOrForward(-2);
                }
                else if ("app.tourguide.example".equals(Uri.parse(url).getHost())) {
                    openPage(view, url);
                }
                else {
                    // Outside pages open in the browser, away from this page's JavaScript bridges.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true in every branch means the WebView never follows a link by itself,
                // so all loads go through openPage or another app.
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once loading reaches 100%, the dialog is dismissed through message 1.
                if(newProgress == 100){
                    handler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Page JavaScript reaches these objects under the names given here, and they act on the UI
        // through the handler's message codes.
        webView.addJavascriptInterface(new ToastInterface(this, handler), "toast");
        webView.addJavascriptInterface(new LoadingDialogInterface(this, handler, loadingDialog), "loading_dialog");
        webView.addJavascriptInterface(new FinishActivityInterface(this, handler), "finish_activity");

		resetTitle();

        currentUrl = "https://app.tourguide.example/app.php?c=account&m=account" + AppConfig.urlSuffix;
        openPage(webView,currentUrl);

        findViewById(R.id.llTravelLineBack).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dialog that is still showing is dismissed when the screen is paused.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    void resetTitle() {
		titleView.setText(R.string.my_account);
    }
    
    /**
     * Nothing loads without a network connection. Otherwise, a thread queues message 0 and then
     * the loadUrl runnable on the main-thread handler, so the dialog is shown before the load
     * begins.
     */
    void openPage(final WebView view, final String url) {
        boolean networkAvailable = AppHelper.isNetworkAvailable(this);

        if (networkAvailable) {
            view.getSettings().setBlockNetworkImage(true);
            new Thread() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                    handler.post(new Runnable() {
                        public void run() {
                            view.loadUrl(url);
                        }
                    });
                }
            }.start();
        }
        else {
        	AppHelper.showNetworkError(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.KeyEvent.Callback#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back steps through history unless the page is exactly the login URL; in that case, or
        // when there is no history, the screen closes. Only the back key returns true here, and
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && !webView.getUrl().equals("https://app.tourguide.example/app.php?c=account&m=login")) {
            webView.goBack();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.llTravelLineBack:
            finish();
            break;
        }
    }

}

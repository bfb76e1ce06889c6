/*
 * A compound view holding a WebView and a ViewFlipper inflated from a layout. The flipper shows
 * child 1 while a page loads, child 0 once it finishes, and child 2 when the configured URL fails.
 * The URL comes from the first attribute of the SDWebView styleable or from setUrl, and loadUrl
 * starts the load. Page events reach the flipper only after setLoadListener installs the
 * WebViewClient. That call also enables JavaScript and decides whether links open in place or in
 * another app.
 */
package com.pelrirex.traveller_shandong.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.ResourceIds;

public class SDWebView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "SDWebView";

    public interface LoadListener {

    }

    WebView webView;
    ViewFlipper viewFlipper;
    String url = "http://www.airdroid.com/recommend/apk/files/";
    /**
     * Set by a failed load of the configured url and cleared when a page starts. It stops
     * onPageFinish from replacing the error child with the content child.
     */
    boolean hasError = false;
    LoadListener loadListener = null;

    public SDWebView(Context context) {
        // This constructor inflates nothing, so webView and viewFlipper stay null. Methods that
        // use them need the attribute constructor.
        super(context);
    }

    public SDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sd_webview, this, true);
        webView = (WebView) findViewById(R.id.wvContent);
        viewFlipper = (ViewFlipper) findViewById(R.id.vfContent);
        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceIds.StyleableIds.SDWebView);
        // Index 0 is the first attribute in that styleable array. A missing or empty value keeps
        // the default url, because setUrl ignores empty strings.
        setUrl(a.getString(0));
        a.recycle();
    }

    final void setDisplayedChild(int position) {
        // Skips the call when that child is already displayed.
        if (position != viewFlipper.getDisplayedChild()) {
            viewFlipper.setDisplayedChild(position);
        }
    }

    public final WebView getWebView() {
        return webView;
    }

    public final void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            Log.i(TAG, this.url);
        }
    }

    /**
     * 载入URL
     */
    public final void loadUrl() {
        webView.loadUrl(url);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    final void logCacheMode() {
        Log.d(TAG,
                "Cache Mode: " + webView.getSettings().getCacheMode() + url);
    }

    static void logMessage(String text) {
        Log.d(TAG, text);
    }

    final void onPageStart() {
        logMessage("onStartLoadPage");
        setDisplayedChild(1);
        hasError = false;
    }

    final void onPageFinish() {
        logMessage("onPageLoadFinished");
        if (!hasError) {
            setDisplayedChild(0);
        }
    }

    /**
     * 设置webviewLoad事件
     */
    public final void setLoadListener(LoadListener listener) {
        loadListener = listener;
        logMessage("setLoadListener");
        // JavaScript is enabled only here, so a page loaded before setLoadListener runs without
        // it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                SDWebView.this.onPageStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                SDWebView.this.onPageFinish();
                logMessage("onPageFinished");
                logCacheMode();
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                logMessage("onReceivedError");
                // Here url is the field, not a parameter. Only a failure on the configured url
                // switches to the error child; failures of other URLs are only logged.
                if (failingUrl.equals(url)) {
                    setDisplayedChild(2);
                    hasError = true;
                }
                logCacheMode();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                logCacheMode();
                // With a listener set, returning false lets the WebView load the link itself.
                // Without one, the link goes to whichever app handles ACTION_VIEW and the WebView
                // stays on its page. Passing null to setLoadListener still installs this client
                // but sends every link out.
                if (loadListener != null) {
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // NEW_TASK is required when starting an activity from a Context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    return true;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}

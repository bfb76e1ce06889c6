/*
 * Menu screen that opens the feedback, settings and about screens for a result, and checks for an
 * app update. Any child screen that finishes with 111 makes this screen finish with 111 too. The
 * update check runs on a background thread. It fetches the server version, compares it with the
 * installed version code, and hands the outcome to the updater's message handler or shows a toast
 * on the UI thread.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.util.AppUpdater;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends Activity implements View.OnClickListener{
    
    
    private TextView titleView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
    
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        
        findViewById(R.id.llFeedBack).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llAbout).setOnClickListener(this);
        findViewById(R.id.llSetting).setOnClickListener(this);
        findViewById(R.id.llCheckVersion).setOnClickListener(this);
        
        titleView.setText(R.string.more);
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
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes 111 up to this screen's caller and closes, so a back press on any child screen
        // closes this one as well.
        if(resultCode == 111){
            setResult(111);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack:
            // Unlike the back buttons of the child screens, this one sets no result code.
            finish();
            break;
        case R.id.llFeedBack:
            Intent feedBack = new Intent(this, FeedBackActivity.class);
            startActivityForResult(feedBack, 0);
            break;
        case R.id.llSetting:
            Intent setting = new Intent(this, SettingActivity.class);
            startActivityForResult(setting, 0);
            break;
        case R.id.llAbout:
            
            Intent about = new Intent(this, AboutActivity.class);
            startActivityForResult(about, 0);
            break;
        case R.id.llCheckVersion:
            final AppUpdater appUpdater = new AppUpdater();
                new Thread(new Runnable() {
                    @Override
                    public void run(){
                        // The current time in milliseconds is appended so that each request URL
                        // differs.
                        String updateUrl = "http://app.traveller.example/app_config/traveller_shandong/version_android.txt?t=" + System.currentTimeMillis();
                        appUpdater.checkUpdate(MoreActivity.this, updateUrl, "com.pelrirex.traveller_shandong", "/Traveller_Shandong/app/download/App_update.apk");
                        // fetchServerVersion reports whether the server version was obtained; if
                        // it was not, message 3 goes to the updater's handler.
                        if(appUpdater.fetchServerVersion()){
                            int vercode = AppUpdater.getVersionCode(MoreActivity.this, appUpdater.packageName);
                            // A server code above the installed one sends message 4; for example,
                            // server 12 against installed 10 does so. An equal or lower code shows
                            // the up-to-date toast, posted to the UI thread because this code runs
                            // on a worker thread.
                            if (appUpdater.serverVerCode > vercode) {
                                appUpdater.messageHandler.sendEmptyMessage(4);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MoreActivity.this, R.string.update_new, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }else{
                            appUpdater.messageHandler.sendEmptyMessage(3);
                        }
                    }
                }).start();  
            
            break;
        default:
            break;
        }
    }
    
    

}

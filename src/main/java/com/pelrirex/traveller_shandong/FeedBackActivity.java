/*
 * Collects feedback text and an optional contact, and records them as an analytics event. It then
 * posts them on a background thread and shows the outcome on the UI thread through a Handler. The
 * first character of the server reply, if it is a digit, picks the outcome in
 * handleInfomationResult. A keyboard listener on the root layout tracks whether the soft keyboard
 * is out, so the back key first hides the keyboard and finishes the screen only when the keyboard
 * is already hidden.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.view.MyLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FeedBackActivity extends Activity implements View.OnClickListener {
    
    EditText contactInput;
    EditText contentInput;
    private TextView titleView;
    private MyLinearLayout orderLayout;
    /**
     * Changed only by the keyboard listener and onKeyDown; it decides what the back key does.
     */
    boolean keyboardOut = false;
    
    /**
     * Created on the UI thread, so runnables posted to it from the upload thread run there and may
     * touch views.
     */
    Handler handler = new Handler();
    AlertDialog progressDialog = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        
        contactInput = (EditText) this.findViewById(R.id.etFBContact);
        contentInput = (EditText) this.findViewById(R.id.etFBContent);
        orderLayout = (MyLinearLayout) this.findViewById(R.id.mllOrder);
        
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        titleView.setText(R.string.feedback);
        
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llFeedBack).setOnClickListener(this);
        
        orderLayout.setKeyboardListener(new MyLinearLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Only states -2 and -3 change the flag; any other state leaves it as it was.
                switch(state){
                case -2:
                    keyboardOut = false;
                    break;
                case -3:
                    keyboardOut = true;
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
     * Consumes every key-up without the default handling, so the back key acts only through
     * onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean isconsume = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (keyboardOut) {      // 若打开了键盘，关闭键盘
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
                keyboardOut = false;
            } else {                // 否则，直接退出
                finish();
            }
        } else {
            isconsume = super.onKeyDown(keyCode, event);
        }
        return isconsume;
    }
    
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            
            case R.id.llFeedBack:
                String feedBackInfo = contentInput.getText().toString().trim();
                // Blank or whitespace-only content is rejected before anything is logged or sent.
                if(feedBackInfo.equals("")){
                    Toast.makeText(this, R.string.feed_back_content_null, Toast.LENGTH_SHORT).show();
                    break;
                }
                final HashMap<String, String> map = new HashMap<String, String>();
                // Builds the device details from model, release and screen size; for example,
                // model X, release 4.4 and a 720 by 1280 screen give "X 、4.4 、720*1280".
                String sysinfo = Build.MODEL + " 、" + Build.VERSION.RELEASE + " 、";
                final DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay()  
                .getMetrics(metrics);  
                //屏幕宽度  
                String screenWidth = Integer.toString(metrics.widthPixels);  
                //屏幕高度  
                String screenHigh  = Integer.toString(metrics.heightPixels);
                sysinfo += screenWidth + "*" + screenHigh;
                map.put("app", sysinfo);
                // The content is sent untrimmed with a fixed prefix, while the contact key is
                // added only when the trimmed contact is not empty.
                map.put("content", "from shandong:" + contentInput.getText().toString());
                String contact = contactInput.getText().toString().trim();
                if(!contact.equals(""))
                    map.put("contact", contact);
                // The event is logged before the network check, so it is recorded even when the
                // upload below is skipped.
                MobclickAgent.onEvent(this, "feedback", map);
                if(!AppHelper.isNetworkAvailable(this)){
                    AppHelper.showNetworkError(this);
                    break;
                }else{
                    progressDialog = AppHelper.showLoadingDialog(this);
                }
                new Thread(){
                    public void run(){
                        final String result = AppHelper.httpPost("http://app.traveller.example/app.php?c=app_account&m=guestbook&inajax=1" + AppConfig.urlSuffix, map, "UTF-8").trim();
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Only a reply that starts with a digit gives a code, taken from
                                // that first digit. For example, "1" or "12" give 1, while "ok" or
                                // an empty reply give 0, which shows nothing.
                                handleInfomationResult(result.matches("[0-9][\\s\\S]*") ? result.charAt(0) - '0' : 0);
                            }
                        });
                    }
                }.start();
                
                break;
                
            case R.id.ivBack:
                setResult(111);
                finish();
                break;
        }
    }
    
    /**
     * Runs on the UI thread and first closes the loading dialog. Code 1 then reports success and
     * clears both fields, code 3 shows the repeat message, and any other code only closes the
     * dialog.
     */
    private void handleInfomationResult(int result) {
        
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        switch (result) {
        case 1:
            Toast.makeText(this, R.string.feedback_successed, Toast.LENGTH_SHORT).show();
            contactInput.setText("");
            contentInput.setText("");
            break;
        case 2:
            
            break;
        case 3:
            Toast.makeText(this, R.string.feedback_repeat, Toast.LENGTH_SHORT).show();
            break;

        default:
            break;
        }
        
    }
    
    

}

/*
 * Splash screen: it shows a layout, then after 3000 ms starts TravellerActivity with a fade and
 * finishes itself. The delay is a queued Handler message, so closing the screen early must remove
 * that message.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity {
    
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Intent intent = new Intent(MainActivity.this, TravellerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.first_main);
        // Message 0 is the only one the handler acts on; it is delivered on the main thread after
        // 3000 ms.
        handler.sendEmptyMessageDelayed(0, 3000);
        
        MobclickAgent.onError(this);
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
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending message, so a screen closed early by the back key does not still open
        // TravellerActivity.
        handler.removeMessages(0);
    }

}

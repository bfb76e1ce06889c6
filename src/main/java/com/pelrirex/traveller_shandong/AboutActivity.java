/*
 * Shows a fixed about screen whose title is set in code, and reports each visit to MobclickAgent
 * through the paired onResume and onPause calls. The back arrow closes it with result code 111.
 * MoreActivity and FavActivity answer that code by setting it themselves and finishing, so the
 * screens that opened this one close as well.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity implements View.OnClickListener{
    
    private TextView titleView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        findViewById(R.id.ivBack).setOnClickListener(this);
        
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.about);
        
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
        case R.id.ivBack:
            setResult(111);
            finish();
            break;

        default:
            break;
        }
    }

}

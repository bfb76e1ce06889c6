/*
 * Settings screen that shows and toggles three app-wide values kept as static fields on
 * MyApplication: items per page ("10" or "20"), no-image mode (0 or 1) and the software-update
 * flag. onCreate copies the current values into the widgets. Each row click in onClick changes one
 * value and updates its widget. It then writes all three values to the "setting" preferences
 * through savePreferences and pushes the no-image value to AppConfig. The back arrow reports
 * result 111 before finishing.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.adapter.SingleChoiceAdapter;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.MyApplication;
import com.pelrirex.traveller_shandong.util.dialog.FilterSortDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面
 *
 */
public class SettingActivity extends Activity implements View.OnClickListener
{	
	/**
	 * The check boxes only mirror state: onCreate registers the rows around them, and each onClick
	 * branch flips its box by hand.
	 */
	private CheckBox softwareUpdateBox, noImgBox;
	TextView perPageText;
	private TextView titleText;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting);
		
		softwareUpdateBox = (CheckBox)findViewById(R.id.cbSoftwareUpdate);  
		noImgBox = (CheckBox)findViewById(R.id.cbNoImg);
		perPageText = (TextView)findViewById(R.id.tvPerPage);
		titleText = (TextView)findViewById(R.id.tvTitle);
		
		titleText.setText(R.string.setting);
		perPageText.setText(MyApplication.perPage);
		// noImg is an int flag, so 0 leaves the box unchecked and any other value checks it.
		if(MyApplication.noImg == 0)
		{
			noImgBox.setChecked(false);
		}
		else
		{
			noImgBox.setChecked(true);
		}
		softwareUpdateBox.setChecked(MyApplication.softwareUpdate);
		
		findViewById(R.id.llPerPage).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llNoImg).setOnClickListener(this);
		findViewById(R.id.llSoftwareUpdate).setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 保存用户设置
	 * @param perPage
	 * @param softwareUpdate
	 * @param noImg
	 */
	final void savePreferences(String perPage, boolean softwareUpdate, int noImg)
	{		
		// All three values are written together, so every caller passes the current MyApplication
		// fields even when only one has changed; commit writes synchronously before returning.
		SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putString("per_page", perPage);
		editor.putBoolean("software_update", softwareUpdate);
		editor.putInt("no_img", noImg);
		
		editor.commit();
	}
	@Override
	public void onClick(View view)
	{
		switch (view.getId()) 
		{	
		case R.id.ivBack:
			setResult(111);
			finish();
			break;
		case R.id.llPerPage:
			//单选框选择
			final String [] perPageChoices = new String[]{"10", "20"};
			final FilterSortDialog dialog = new FilterSortDialog(SettingActivity.this, R.style.dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			final Window window = dialog.getWindow();
			window.setContentView(R.layout.dlg_single_choice_per_page);
			ListView filterListView = (ListView) window.findViewById(R.id.lvSingleChoice);
			final SingleChoiceAdapter adapter = new SingleChoiceAdapter(SettingActivity.this, perPageChoices);
			filterListView.setAdapter(adapter);
			// Preselects the current value. Anything other than "10" highlights "20", including a
			// value that matches neither choice.
			if(MyApplication.perPage.equals(perPageChoices[0]))
			{
				adapter.setSelectedIndex(0);
			}
			else
			{
				adapter.setSelectedIndex(1);
			}
			filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes perPageChoices directly, so the dialog list must show exactly
					// these two entries in this order.
					MyApplication.perPage = perPageChoices[position];
					adapter.setSelectedIndex(position);		
					adapter.notifyDataSetChanged();
					perPageText.setText(MyApplication.perPage);	
					// Persists the new page size together with the unchanged other two settings
					// before the dialog closes.
					savePreferences(MyApplication.perPage, MyApplication.softwareUpdate, MyApplication.noImg);	
	    			AppConfig.setNoImg(MyApplication.noImg);
					dialog.dismiss();
				}
			});
			//取消按钮
			LinearLayout cancelLayout = (LinearLayout) window.findViewById(R.id.llCancel);
			cancelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.llNoImg:
		{
			// The row click toggles the box first, so its new checked state decides the flag:
			// checked gives 1 and unchecked gives 0.
			noImgBox.setChecked(!noImgBox.isChecked());
			//把无图模式记录到MyApplication里
			if (noImgBox.isChecked()) {
				MyApplication.noImg = 1;
			}
			else
			{
				MyApplication.noImg = 0;
			}
			// 保存用户的偏好设定到preferences
			savePreferences(MyApplication.perPage, MyApplication.softwareUpdate, MyApplication.noImg);	
			AppConfig.setNoImg(MyApplication.noImg);
			break;
		}
		case R.id.llSoftwareUpdate:
		{
			softwareUpdateBox.setChecked(!softwareUpdateBox.isChecked());
			// The box's new state becomes the flag, and all three values are saved again; the
			// no-image value is re-sent to AppConfig unchanged by this branch.
			MyApplication.softwareUpdate = softwareUpdateBox.isChecked();
			savePreferences(MyApplication.perPage, MyApplication.softwareUpdate, MyApplication.noImg);	
			AppConfig.setNoImg(MyApplication.noImg);
			break;
		}
		default : 
			break;
		}
	}
}

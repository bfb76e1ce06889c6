/*
 * Shows a merchant's certifications as a row of icon-and-text items chosen by a bit mask. Callers
 * build the launch Intent with newIntent, which stores the mask under the "cert" extra. onCreate
 * reads the mask back, using 0 if it is absent, and addCertInfoView inflates one item into
 * llCertInfos for each recognised bit that is set.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceCertInfoActivity extends Activity implements View.OnClickListener {
	private TextView titleView;
	private LinearLayout certInfosLayout;
	/**
	 * Bit mask in which 0x1, 0x2, 0x4, 0x8 and 0x200 each enable one item; other bits are ignored,
	 * and 0 shows nothing.
	 */
	private int certFlags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_info);
		Intent intent = getIntent();
		if (intent != null) {
			certFlags = intent.getIntExtra("cert", 0);
		}

		titleView = (TextView) findViewById(R.id.tvTitle);
		certInfosLayout = (LinearLayout) findViewById(R.id.llCertInfos);

		titleView.setText(R.string.cert_info_title);

		/* 添加证商家资质信息 */
		addCertInfoView();

		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	/**
	 * 添加商家资质信息的视图
	 */
	private void addCertInfoView() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One params object is shared by every added item, each placed 10 from the previous one;
		// LayoutParams margins are raw pixels, not dp.
		layoutParams.leftMargin = 10;

		// Bits are tested in a fixed order, so items always appear in this order whatever the
		// mask; for example, a mask of 0x205 adds the first, third and last items.
		if ((certFlags & 0x1) > 0) {
			// Inflated with a null parent, so the item takes its size from layoutParams when it is
			// added.
			View certInfo = View.inflate(this, R.layout.layout_cert_info_item,
					null);
			ImageView certIcon = (ImageView) certInfo.findViewById(R.id.ivCert);
			TextView certTextInfo = (TextView) certInfo
					.findViewById(R.id.tvCertInfo);
			certIcon.setImageResource(R.drawable.icon_cert_busilisence);
			certTextInfo
					.setText(R.string.cert_info_busilisence);
			certInfosLayout.addView(certInfo, layoutParams);
		}
		if ((certFlags & 0x2) > 0) {
			View certInfo = View.inflate(this, R.layout.layout_cert_info_item,
					null);
			ImageView certIcon = (ImageView) certInfo.findViewById(R.id.ivCert);
			TextView certTextInfo = (TextView) certInfo
					.findViewById(R.id.tvCertInfo);
			certIcon.setImageResource(R.drawable.icon_cert_license);
			certTextInfo.setText(R.string.cert_info_licence);
			certInfosLayout.addView(certInfo, layoutParams);
		}
		if ((certFlags & 0x4) > 0) {
			View certInfo = View.inflate(this, R.layout.layout_cert_info_item,
					null);
			ImageView certIcon = (ImageView) certInfo.findViewById(R.id.ivCert);
			TextView certTextInfo = (TextView) certInfo
					.findViewById(R.id.tvCertInfo);
			certIcon.setImageResource(R.drawable.icon_cert_cncn);
			certTextInfo.setText(R.string.cert_info_cncn);
			certInfosLayout.addView(certInfo, layoutParams);
		}
		if ((certFlags & 0x8) > 0) {
			View certInfo = View.inflate(this, R.layout.layout_cert_info_item,
					null);
			ImageView certIcon = (ImageView) certInfo.findViewById(R.id.ivCert);
			TextView certTextInfo = (TextView) certInfo
					.findViewById(R.id.tvCertInfo);
			certIcon.setImageResource(R.drawable.icon_cert_wangpu);
			certTextInfo.setText(R.string.cert_info_wangpu);
			certInfosLayout.addView(certInfo, layoutParams);
		}
		if ((certFlags & 0x200) > 0) {
			View certInfo = View.inflate(this, R.layout.layout_cert_info_item,
					null);
			ImageView certIcon = (ImageView) certInfo.findViewById(R.id.ivCert);
			TextView certTextInfo = (TextView) certInfo
					.findViewById(R.id.tvCertInfo);
			certIcon.setImageResource(R.drawable.icon_cert_shandong);
			certTextInfo.setText(R.string.cert_info_shandong);
			certInfosLayout.addView(certInfo, layoutParams);
		}
	}

	/**
	 * The extra key written here must match the one read in onCreate.
	 */
	public static Intent newIntent(Context context, int certFlags) {
		Intent intent = new Intent(context, ServiceCertInfoActivity.class);
		intent.putExtra("cert", certFlags);
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			// Same result code 111 as the registration screen's back arrow, with no data.
			setResult(111);
			finish();
			break;
		}
	}
}

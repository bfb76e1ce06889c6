/*
 * Shows one order fetched from the backend by its id, and lets the user open its line, dial its
 * agency or cancel it. load runs the request on a background thread and posts the parsed
 * OrderDetial through handler to show, which stores it in detail. The line and phone clicks do
 * nothing until detail is set. cancel sends its request the same way and finishes with 15 when the
 * answer holds "ok", and a 111 coming back from the line detail is passed on so the chain keeps
 * closing.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.OrderDetial;
import com.pelrirex.traveller_shandong.model_new.OrderOrderInfo;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单详情: the order, its line (opens the line detail) and its agency (dials it). An order that can
 * still be cancelled offers that; a cancelled order returns 15 so the order list reloads. The back
 * icon returns 111.
 */
public class MyAccountOrderDetialActivity extends Activity implements View.OnClickListener {

	/**
	 * Taken from the "orderid" extra and put unchanged into both the detail and the cancel URL.
	 */
	private String orderid;
	/**
	 * Null until the first load succeeds; the line and phone clicks check it, so they do nothing
	 * before the order is shown.
	 */
	private OrderDetial detail;
	/**
	 * Reassigned by each load and cancel; the callbacks dismiss whatever dialog the field holds
	 * when they run.
	 */
	private AlertDialog loadingDialog;
	/**
	 * Created with the activity on the main thread, so the Runnables the worker threads post run
	 * there and may touch views.
	 */
	private Handler handler = new Handler();

	public static Intent newIntent(Context context, String orderid) {
		Intent intent = new Intent(context, MyAccountOrderDetialActivity.class);
		intent.putExtra("orderid", orderid);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_order_detial);
		orderid = getIntent().getStringExtra("orderid");
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_order_detail);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llOrderLine).setOnClickListener(this);
		findViewById(R.id.llOrderServiceTel).setOnClickListener(this);
		findViewById(R.id.llOrderCancel).setOnClickListener(this);
		load();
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

	private void load() {
		loadingDialog = AppHelper.showLoadingDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String result = AppHelper.postWithSession("http://app.travel.example/app.php?c=ios_account&m=orderdetail&orderid="
						+ orderid + AppConfig.urlSuffix);
				// An empty answer is taken as no response: the dialog is closed and the timeout
				// toast shown.
				if (TextUtils.isEmpty(result)) {
					loadingDialog.dismiss();
					AppHelper.showTimeoutToast(MyAccountOrderDetialActivity.this);
				} else if (result.contains("error")) {
					AppHelper.showErrorMessage(AppHelper.parseErrorState(result).error, MyAccountOrderDetialActivity.this,
							loadingDialog);
				} else {
					// The answer is trimmed before Gson parses it as one OrderDetial.
					final OrderDetial order = new Gson().fromJson(result.trim(), new TypeToken<OrderDetial>() {
					}.getType());
					handler.post(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							show(order);
						}
					});
				}
			}
		}).start();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void show(OrderDetial order) {
		detail = order;
		OrderOrderInfo info = order.order_info;
		setText(R.id.tvOrderId, info.orderid);
		setText(R.id.tvOrderState, info.status);
		// 1 selects the paid text, 2 the booked text, and any other value the unpaid one.
		int payStatus = info.pay_status;
		setText(R.id.tvOrderPayState, getString(payStatus == 1 ? R.string.status_account_order_pay_yes
				: payStatus == 2 ? R.string.status_account_order_pay_book : R.string.status_account_order_pay_no));
		setText(R.id.tvOrderLineTitle, order.line_info.title);
		setText(R.id.tvOrderPriceType, order.line_info.typename);
		setText(R.id.tvOrderStartTime, info.start_time);
		setText(R.id.tvOrderPersons, getString(R.string.order_persons, info.adult_num, info.adult_price, info.child_num,
				info.child_price));
		setText(R.id.tvOrderTotalPrice, getString(R.string.order_total, info.totalmoney));
		setText(R.id.tvOrderServiceTitle, order.lxs_info.title);
		setText(R.id.tvOrderServiceTel, order.lxs_info.contact_tel);
		// The cancel row is shown only when the backend sends cancel == 1, so onClick can reach
		// cancel() only for such orders.
		findViewById(R.id.llOrderCancel).setVisibility(order.cancel == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			setResult(111);
			finish();
			break;
		case R.id.llOrderLine:
			if (detail != null) {
				// Request code 0; the URL carries the line_id of the loaded order and the city
				// kept in AppConfig.CITY_NAME.
				startActivityForResult(TravelLineDetialActivity.createIntent(this,
						"http://app.travel.example/app.php?c=ios_xianlu&m=xianlu_show&line_id=" + detail.line_info.line_id
								+ AppConfig.urlSuffix, AppConfig.CITY_NAME), 0);
			}
			break;
		case R.id.llOrderServiceTel:
			if (detail != null) {
				// ACTION_DIAL only fills in the dialer with the agency's number; the user still
				// places the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + detail.lxs_info.contact_tel)));
			}
			break;
		case R.id.llOrderCancel:
			cancel();
			break;
		default:
			break;
		}
	}

	private void cancel() {
		loadingDialog = AppHelper.showLoadingDialog(this);
		new Thread(new Runnable() {
			public void run() {
				final String result = AppHelper.postWithSession("http://app.travel.example/app.php?c=ios_account&m=order_cancel&orderid="
						+ orderid + AppConfig.urlSuffix);
				handler.post(new Runnable() {
					public void run() {
						loadingDialog.dismiss();
						// Success is judged by the text "ok" anywhere in the answer.
						if (!TextUtils.isEmpty(result) && result.contains("ok")) {
							Toast.makeText(MyAccountOrderDetialActivity.this, R.string.order_canceled, Toast.LENGTH_SHORT).show();
							setResult(15);
							finish();
						} else if (!TextUtils.isEmpty(result)) {
							ErrorState error = AppHelper.parseErrorState(result);
							AppHelper.showErrorMessage(error.error, MyAccountOrderDetialActivity.this, null);
						} else {
							AppHelper.showTimeoutToast(MyAccountOrderDetialActivity.this);
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 from the line detail closes this screen too and is handed on to the caller.
		if (resultCode == 111) {
			setResult(111);
			finish();
		}
	}
}

/*
 * Paged order list shown inside a PullDownView. loadOrders fetches the first page on a worker
 * thread and replaces orders; onLoadMore fetches the page named by nextUrl and appends to it. Both
 * then send message 2 half a second later, which refreshes the adapter and calls finishLoading
 * with the load mode. finishLoading in turn sends message 3, which turns load-more on or off
 * depending on whether nextUrl is empty. A child result of 15 triggers a refresh, and 111 is
 * passed up the same way the back button does it.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.adapter.OrderAdapter;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.MyAccountOrder;
import com.pelrirex.traveller_shandong.model_new.Order;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.view.PullDownView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyAccountOrderActivity extends Activity implements View.OnClickListener, PullDownView.PullDownListener {
	private PullDownView pullDownView;
	private ListView listView;
	private LinearLayout reloadBtnLayout, reloadLayout;

	private TextView titleView;

	/**
	 * Last parsed page; overwritten by every load, including load-more pages.
	 */
	MyAccountOrder orderData;

	// 2: data loaded, refresh the list; 3: update the load-more state
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// This runs after the runnable that filled orders, because that runnable was posted
			// before this message was sent with its 500 ms delay.
			case 2:
				orderAdapter.notifyDataSetChanged();

				// obj carries the mode from loadOrders, or 12 from onLoadMore, and selects which
				// loading indicator finishLoading ends.
				if (msg.obj != null) {
					int mode = (Integer) msg.obj;
					finishLoading(mode);
				}
				break;

			case 3:
				// An empty nextUrl means the last parsed page had nextpage 0, so there is nothing
				// more to load.
				if (nextUrl.equals("")) {
					pullDownView.disableLoadMore();
				} else {
					pullDownView.enableLoadMore();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Stays empty until a parsed page reports a nonzero nextpage.
	 */
	String nextUrl = "";
	OrderAdapter orderAdapter = null;
	/**
	 * Backing list shared with orderAdapter; it is changed only inside runnables on the main
	 * thread, and the adapter is then told by message 2.
	 */
	List<Order> orders = new ArrayList<Order>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_login_order_list);

		pullDownView = (PullDownView) findViewById(R.id.pdvTravelOrderLists);
		listView = pullDownView.getListView();
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		reloadBtnLayout = (LinearLayout) findViewById(R.id.llReloadBtn);
		reloadLayout = (LinearLayout) findViewById(R.id.llReload);
		titleView = (TextView) findViewById(R.id.tvTitle);

		reloadLayout.setVisibility(View.GONE);
		titleView.setText(R.string.account_order_list);
		
		orderAdapter = new OrderAdapter(this, orders, this);
		listView.setAdapter(orderAdapter);
		listView.setSelector(R.color.transparent);
		listView.setDivider(null);
		
		// Mode 10 marks the initial load, so finishLoading later calls notifyInitialLoadDone.
		loadOrders(10);
		pullDownView.setOnPullDownListener(this);
		
		reloadBtnLayout.setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		
		pullDownView.showInitialLoading();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 111) {
			setResult(111);
			finish();
		}
		// Result code 15 from a child reloads the list from the first page as a refresh (mode 11).
		if(resultCode == 15) {
			loadOrders(11);
		}
	}
	
	private void loadOrders(final int mode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://app.travel.example/app.php?c=ios_account&m=orderlist" + AppConfig.urlSuffix;
				String result = AppHelper.postWithSession(url);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					
					if(result.contains("error")){
						ErrorState errorState = AppHelper.parseErrorState(result);
						AppHelper.showErrorMessage(errorState.error, MyAccountOrderActivity.this, null);
					}else{
						orderData = gson.fromJson(result.trim(),
								new TypeToken<MyAccountOrder>() {
								}.getType());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (orderData == null) {
									Toast.makeText(MyAccountOrderActivity.this, R.string.filter_error,
											Toast.LENGTH_SHORT).show();
									reloadLayout.setVisibility(View.VISIBLE);
									pullDownView.setVisibility(View.GONE);
								} else {
									// Example: nextpage 3 gives a nextUrl ending in "&page=3";
									// nextpage 0 clears nextUrl, and message 3 then disables
									// load-more.
									if(orderData.nextpage != 0){
										nextUrl = "http://app.travel.example/app.php?c=ios_account&m=orderlist" + AppConfig.urlSuffix + "&page=" + orderData.nextpage;
									} else {
										nextUrl = "";
									}
									
									// A full load replaces the list instead of appending to it, so
									// a refresh or reload does not repeat orders.
									orders.clear();
									orders.addAll(orderData.list);
									if (orders.size() == 0) {
										Toast.makeText(MyAccountOrderActivity.this,
												R.string.filter_null, Toast.LENGTH_SHORT).show();
									}
								}

							}
						});
					}
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reloadLayout.setVisibility(View.VISIBLE);
							pullDownView.setVisibility(View.GONE);
							AppHelper.showNetworkError(MyAccountOrderActivity.this);
						}
					});
				}
				// Sent after both the success and the failure branches, so the pull-down view
				// leaves its loading state either way.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = mode;
				handler.sendMessageDelayed(msg, 500);

			}
		}).start();
	}

	/**
	 * 结束下拉刷新或上拉加载 mode ： 10 -- 初始化加载 11 -- 刷新 12 -- 加载更多
	 */
	private void finishLoading(int mode) {
		switch (mode) {
		case 10:
			pullDownView.notifyInitialLoadDone();
			break;
		case 11:
			pullDownView.notifyRefreshDone();
			break;
		case 12:
			pullDownView.notifyLoadMoreDone();
			break;
		}
		// The 200 ms delay lets the indicator finish before message 3 reads nextUrl to toggle
		// load-more.
		handler.sendEmptyMessageDelayed(3, 200);
	}
	
	public static Intent newIntent(Context context){
		Intent intent = new Intent(context, MyAccountOrderActivity.class);
		return intent;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llReloadBtn:
			reloadLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);

			loadOrders(10);
			break;
		case R.id.ivBack:
			// Result 111 makes MyAccountLoginActivity finish as well, since it started this screen
			// for a result and passes 111 on.
			setResult(111);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadOrders(11);
	}

	@Override
	public void onLoadMore() {
		// With no next page, the load-more indicator is ended at once without a request.
		if (!TextUtils.isEmpty(nextUrl)) {
			final String url = nextUrl;

			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = AppHelper.postWithSession(url);
					Gson gson = new Gson();
					if (!TextUtils.isEmpty(result)) {
						orderData = gson.fromJson(result.trim(),new TypeToken<MyAccountOrder>() {}.getType());
						if(orderData.nextpage != 0){
							nextUrl = "http://app.travel.example/app.php?c=ios_account&m=orderlist" + AppConfig.urlSuffix + "&page=" + orderData.nextpage;
						} else {
							nextUrl = "";
						}
						// A page without a list adds nothing and shows a toast, but nextUrl has
						// already moved on to that page's nextpage.
						if (orderData.list != null) {
							// The page is held in a final local so the posted runnable appends
							// this page even if orderData is replaced by a later load before it
							// runs.
							final MyAccountOrder page = orderData;
							handler.post(new Runnable() {
								@Override
								public void run() {
									orders.addAll(page.list);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MyAccountOrderActivity.this,R.string.filter_error, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					// Mode 12 ends the load-more indicator; this is sent even when the reply was
					// empty.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = 12;
					handler.sendMessageDelayed(msg, 500);
				}
			}).start();
		} else {
			finishLoading(12);
		}
	}

}

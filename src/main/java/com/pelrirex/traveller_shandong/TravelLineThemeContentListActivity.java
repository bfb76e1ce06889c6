/*
 * Shows the routes for one travel theme, with a swipeable banner header of related topics above
 * the list. onCreate reads the "key" and "en" extras, resolves the zone id, URL-encodes the
 * keyword and calls loadData. loadData downloads JSON on a worker thread, parses it into
 * themeContents and posts message 1 to handler, which on the UI thread builds the banner header
 * once, sets the load-more state and footer, and attaches a TravelLineAdapter over route_list.
 * Banner pages change on fling gestures and on message 3, which reposts itself every 3 seconds
 * between onResume and onPause; result code 111 is passed back up the activity stack.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelrirex.traveller_shandong.adapter.TravelLineAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.marker.Marker;
import com.pelrirex.traveller_shandong.model_new.theme.ThemeContents;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.ImageLoader;
import com.pelrirex.traveller_shandong.view.FriendlyScrollView;
import com.pelrirex.traveller_shandong.view.MyListView;
import com.pelrirex.traveller_shandong.view.PageControlView;
import com.pelrirex.traveller_shandong.view.PullDownView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TravelLineThemeContentListActivity extends Activity implements View.OnClickListener, PullDownView.PullDownListener{
	
	private LayoutInflater inflater;
	
	private TextView titleView;
	
	private LinearLayout reloadButton;
	LinearLayout reloadLayout;
	LinearLayout emptyLayout;
	MyListView listView;
	private FriendlyScrollView scrollView;
	
	private String title;
	
	/**
	 * Extra "en" is put into the theme request URL as it is, without encoding.
	 */
	private String en;
	/**
	 * Set only in onCreate; stays null if the intent was null, and is shared by the theme request,
	 * onLoadMore's URL and its analytics event.
	 */
	private String encodedTitle;
	/**
	 * Looked up once from the city in AppConfig.CITY_NAME and used in both request URLs.
	 */
	private int zoneId;
	
	/**
	 * Inflated once; it is added to the list only when zhuanti_list is non-empty and removed again
	 * in onDestroy.
	 */
	private View headerView;
	private RelativeLayout recommentLayout;
	private ViewFlipper bannerFlipper;
	private PageControlView pageControl;
	private Marker pageIndicator;
	
	LocalDataStore imageCache ;
	
	private TravelLineAdapter adapter;
	ImageLoader imageLoader = null;
	
	ThemeContents themeContents;
	
	/**
	 * Index of the visible banner child, shared by the fling listener and the message 3 timer; it
	 * stays within 0 to bannerCount - 1.
	 */
	private int currentPage = 0;
	
	/**
	 * onDown stops the scroll view from intercepting so the banner gets the whole gesture, and
	 * each fling past the threshold turns interception back on.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		public boolean onDown(MotionEvent e) {
			scrollView.setIntercepting(false);
			return true;
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		public void onShowPress(MotionEvent e) {
			
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			// A leftward drag of more than 100 px goes to the next page, e.g. rawX 400 to 250
			// gives 150; on the last page the page stays but interception is still restored.
			if(e1.getRawX() - e2.getRawX() > 100) //向左滑动
			{
				bannerFlipper.setInAnimation(TravelLineThemeContentListActivity.this, R.anim.slide_in_right);
				bannerFlipper.setOutAnimation(TravelLineThemeContentListActivity.this, R.anim.slide_out_left);
				
				if(currentPage < bannerCount - 1)
				{				
					currentPage += 1; 
					bannerFlipper.setDisplayedChild(currentPage);
					pageControl.setCurrentPage(currentPage);
				}
				
				scrollView.setIntercepting(true);
			}
			
			// Mirror of the left swipe: a rightward drag of more than 100 px goes back one page,
			// and nothing changes at page 0.
			if(e1.getRawX() - e2.getRawX() < -100) //向右滑动
			{
				bannerFlipper.setInAnimation(TravelLineThemeContentListActivity.this, R.anim.slide_in_left);
				bannerFlipper.setOutAnimation(TravelLineThemeContentListActivity.this, R.anim.slide_out_right);
				
				if(currentPage > 0)
				{
					currentPage -= 1; 
					bannerFlipper.setDisplayedChild(currentPage);
					pageControl.setCurrentPage(currentPage);
				}
				
				scrollView.setIntercepting(true);
			}
			
			// The fling is consumed even when neither threshold was passed.
			return true;
		}

	};
	
	private GestureDetector gestureDetector;
	
	/**
	 * Stays 0 until message 1 builds banners, so before then a left fling cannot advance, because
	 * currentPage < -1 is false.
	 */
	private int bannerCount;
	
	/**
	 * Shown by loadData and dismissed by the reload path, by messages 1 and 20, and in onDestroy.
	 */
	AlertDialog loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_theme_content_list);
		
		Intent intent = getIntent();
		if(intent != null)
		{
			title = intent.getStringExtra("key");
			en = intent.getStringExtra("en");
			zoneId = LocalDataStore.getInstance(this).findCity(AppConfig.CITY_NAME, 1).zone_id;
			
			// The keyword is encoded once as UTF-8 and reused by both the theme request and
			// onLoadMore.
			try {
				encodedTitle = URLEncoder.encode(title, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		inflater = (LayoutInflater)getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
		titleView = (TextView)findViewById(R.id.tvTitle);
		reloadButton = (LinearLayout)findViewById(R.id.llReloadBtn);
		reloadLayout = (LinearLayout)findViewById(R.id.llReload);
		emptyLayout = (LinearLayout)findViewById(R.id.llDataNull);
		listView = (MyListView)findViewById(R.id.lvThemeContentLists);
		scrollView = (FriendlyScrollView)findViewById(R.id.fsvContent);
		
		// Inflated with no parent; it is attached later through listView.addHeader.
		headerView = inflater.inflate(R.layout.travel_recomments, null);
		recommentLayout = (RelativeLayout)headerView.findViewById(R.id.rlRecomment);
		bannerFlipper = (ViewFlipper)headerView.findViewById(R.id.vfRecomment);
		pageControl = (PageControlView)headerView.findViewById(R.id.pcvView);
		
		imageCache = LocalDataStore.getInstance(this);
		
		
		titleView.setText(title);
		imageLoader = new ImageLoader();
		
		// The scroll view receives the touches and hands them to this detector, which drives
		// gestureListener.
		gestureDetector = new GestureDetector(gestureListener);
		scrollView.setGestureDetector(gestureDetector);
		
		
		loadData();

		
		reloadButton.setOnClickListener(this);
		findViewById(R.id.llBack).setOnClickListener(this);
		
		
		listView.setPullDownListener(this);
		
		// Opens route details only when the network is available; otherwise it shows a toast.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(AppHelper.isNetworkAvailable(TravelLineThemeContentListActivity.this))
				{
						// Message 1 always adds one header, a banner or a blank view, so list
						// positions are shifted by one: tapping the first route gives position 1,
						// which maps to route_list index 0.
						if(listView.getHeaderViewsCount() > 0)
						{
							position -= 1;					
						}
						
					// Request code 0; onActivityResult handles only the result code.
					startActivityForResult(TravelLineDetialActivity.createIntent(TravelLineThemeContentListActivity.this,
							"http://app.tourapp.example/app.php?c=ios_xianlu&m=xianlu_show&line_id="+ themeContents.route_list.get(position).line_id + "&lxs_id=" + themeContents.route_list.get(position).lxs_id + AppConfig.urlSuffix, 
							AppConfig.CITY_NAME), 0);
				}
				else
				{
					Toast.makeText(TravelLineThemeContentListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
				
				
			}
			
		});
	}
	
	/**
	 * Each call shows a new loading dialog and starts a worker thread; the UI-thread work is
	 * posted through runOnUiThread or handler.
	 */
	private void loadData()
	{
		loadingDialog = AppHelper.showLoadingDialog(this);
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Clears any earlier reload or empty state before downloading, so a retry from the
				// reload button shows the list again.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						listView.setVisibility(View.VISIBLE);
						reloadLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
					}
				});
					
				
				String response = AppHelper.downloadText("http://app.tourapp.example/app.php?c=zhuti&m=zhutiyou_detail&en=" + en + "&zone_id=" + zoneId + "&keyword=" + encodedTitle + AppConfig.urlSuffix, TravelLineThemeContentListActivity.this);
				
				
				// An empty body, any body containing "error", or one that is no JSON shows the
				// reload layout. In that case themeContents keeps its previous value and no list
				// message is sent.
				Runnable showReload = new Runnable() {
						
						@Override
						public void run() {
							if(loadingDialog != null)
								loadingDialog.dismiss();
							
							listView.setVisibility(View.GONE);
							reloadLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
						}
					};
				if (TextUtils.isEmpty(response) || response.contains("error")) {
					runOnUiThread(showReload);
					
					return;
				}
					
				Gson gson = new Gson();
				try {
					themeContents = gson.fromJson(response, new TypeToken<ThemeContents>()
					{}.getType());
				} catch (JsonParseException e) {
					runOnUiThread(showReload);
					return;
				}
				
				// obj 10 tells the handler to compute the has-more state; what 1 is the
				// data-loaded case. Delivery is delayed by 500 ms.
				Message message = new Message();
				message.obj = 10;
				message.what = 1;
				handler.sendMessageDelayed(message, 500);
			}
		}).start();
	}

	/**
	 * Created as a field, so it is bound to the main thread and handleMessage runs on the UI
	 * thread; it is also handed to each TravelLineAdapter. Cases are 1 for loaded data, 3 for
	 * banner auto-advance and 20 to refresh the current adapter.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				
				if(loadingDialog != null)
					loadingDialog.dismiss();
				
				// Banners are built only when the list has no header yet, so a later message 1
				// does not add duplicate pages.
				if(listView.getHeaderViewsCount() == 0)
				{
					if(themeContents.zhuanti_list != null && themeContents.zhuanti_list.size() >0)
					{
						int count = themeContents.zhuanti_list.size();
						bannerCount = count;
						
						pageControl.setPageCount(count);
						pageControl.setCurrentPage(currentPage);
						
						if(pageIndicator != null)
							pageIndicator = pageControl;
						
						for(int i=0;i<count;i++)
						{
							// Each page loads its image on its own thread, from the theme image
							// cache first and otherwise by download; an exception is only printed
							// and leaves the ImageView empty.
							final View view = inflater.inflate(R.layout.travel_recomments_item, null);
							final String imgurl = themeContents.zhuanti_list.get(i).imgurl;
							
							new Thread(new Runnable(){

								@Override
								public void run() {
									
									try 
									{	
										if(imageCache.hasThemeImage(imgurl))
										{
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													((ImageView)view.findViewById(R.id.ivRecomment)).setImageBitmap(imageCache.getThemeImage(imgurl));
												}
											});
										}
										else
										{
											// The downloaded bitmap is shown but not written to
											// imageCache here.
											final Bitmap bitmap = AppHelper.downloadBitmap(imgurl);
											if(bitmap != null)
											{
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														((ImageView)view.findViewById(R.id.ivRecomment)).setImageBitmap(bitmap);
													}
												});
											}
										}
									
										
									} 
									catch (Exception e) 
									{
										e.printStackTrace();
									}
								}
								
							}).start();
							
							String title = themeContents.zhuanti_list.get(i).title;
							
							((TextView)view.findViewById(R.id.tvRecomment)).setText(title);
							
							// Each page fills the width, is banner_high tall and sits below rlTop
							// with the recomment_margin_top top margin.
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
									(RelativeLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.banner_high));
							layoutParams.addRule(RelativeLayout.BELOW, R.id.rlTop);
							layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.recomment_margin_top), 0, 0);
							bannerFlipper.addView(view, layoutParams);
							
							if(themeContents != null && themeContents.zhuanti_list != null && themeContents.zhuanti_list.size() > 0)
							{
								final int position = i;
								
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										
										// A banner tap logs a "line_search" analytics event with
										// the topic keyword, then opens the banner activity for
										// that keyword.
										Map<String, String> map = new HashMap<String, String>();
										map.put("theme_name", themeContents.zhuanti_list.get(position).keyword);
										MobclickAgent.onEvent(TravelLineThemeContentListActivity.this, "line_search", map);
										String title = themeContents.zhuanti_list.get(position).title;
										// Keeps only the text after the 】 mark, so "【Summer】Coast"
										// becomes "Coast"; a title without the mark becomes an
										// empty string.
										if(title.contains("】"))
										{
											title = title.substring(title.indexOf("】") + 1, title.length());
										}
										else
										{
											title = "";
										}
										startActivityForResult(TravelLineThemeBannerActivity.newIntent(TravelLineThemeContentListActivity.this, themeContents.zhuanti_list.get(position).keyword, title), 0);
									}
								});
							}
						}
						
						listView.addHeader(headerView);
					}
					else
					{
						// An empty placeholder header keeps the header count at 1, so the position
						// shift in the item click handler still holds.
						View view = new View(TravelLineThemeContentListActivity.this);
						listView.addHeader(view);
					}
				}
				
				
				// loadData sends 10; 12 only hides the list's loading indicator. Both cases then
				// refresh the footer.
				if(msg.obj != null)
				{
					int status = (Integer) msg.obj;
					switch (status) {
					case 10:
						
						// More pages are offered only for 10 or more routes with
						// has_related_routes not 1; e.g. 8 routes gives no more, and 10 routes
						// with flag 0 gives more.
						if(themeContents == null || themeContents.route_list.size() <10 || themeContents.has_related_routes == 1)
						{
							listView.setHasMore(false);
						}
						else
						{
							listView.setHasMore(true);
						}
						
						break;

					case 12:
						
						listView.hideLoading();
						
						break;

					default:
						break;
					}
					
					updateFootView();
				}
				
				// A new adapter is made for each message 1, replacing the previous one.
				adapter = new TravelLineAdapter(TravelLineThemeContentListActivity.this, themeContents.route_list, imageLoader, handler);
				
				listView.setAdapter(adapter);
				
				break;
				
			// Auto-advance wraps around: with 3 banners the pages go 0, 1, 2, 0.
			case 3://广告定时切换
				
				if(currentPage < bannerCount -1)
				{
					bannerFlipper.setInAnimation(TravelLineThemeContentListActivity.this, R.anim.slide_in_right);
					bannerFlipper.setOutAnimation(TravelLineThemeContentListActivity.this, R.anim.slide_out_left);
					
					if(currentPage < bannerCount -1)
					{				
						currentPage += 1; 
						bannerFlipper.setDisplayedChild(currentPage);
						pageControl.setCurrentPage(currentPage);
					}
				}
				else
				{
					currentPage = 0;
					
					
					bannerFlipper.setDisplayedChild(currentPage);
					pageControl.setCurrentPage(currentPage);
				}
				
				// The message reposts itself, so the 3-second cycle runs until onPause or
				// onDestroy removes it.
				handler.sendEmptyMessageDelayed(3, 3000L);
				
				break;
				
			// Refreshes the existing adapter, so it assumes message 1 has already set adapter.
			case 20:
				
				if(loadingDialog != null)
					loadingDialog.dismiss();
				
				adapter.notifyDataSetChanged();
			
				break;

			default:
				break;
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// When a started activity returns 111, this one also finishes with 111, which passes the
		// code further up the stack.
		if(resultCode == 111)
		{
			setResult(111);
			finish();
		}
	}
	
	
	
	/**
	 * Shows the more button for 10 or more routes; otherwise, or before any data, the footer is
	 * hidden.
	 */
	private void updateFootView()
	{
		if(themeContents != null && themeContents.route_list.size() >9)
		{
			listView.showMoreButton();				
		}
		else
		{
			listView.hideFooter();
		}
	}


	/**
	 * Builds the intent with the extras that onCreate reads: "key" for the title and keyword, "en"
	 * for the request parameter.
	 */
	public static Intent createIntent(Context context,String title, String en)
	{
		Intent intent = new Intent(context, TravelLineThemeContentListActivity.class);
		
		intent.putExtra("key", title);
		intent.putExtra("en", en);
		
		return intent;
	}

	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.llReloadBtn:
			loadData();
			break;
			
		case R.id.llBack:
			// Back returns the same 111 code that onActivityResult passes on.
			setResult(111);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		listView.hideLoading();
		updateFootView();
		
		// Starts the banner timer; removing message 3 in onPause keeps repeated resumes from
		// stacking several timers.
		handler.sendEmptyMessageDelayed(3, 3000L);
		
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		handler.removeMessages(3);
		
		MobclickAgent.onPause(this);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		listView.removeHeaderView(headerView);
		// Drops every pending message, including a delayed message 1 and the banner timer, so none
		// reaches the handler after destruction.
		handler.removeCallbacksAndMessages(null);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onRefresh() {
		
		
	}

	/**
	 * Instead of paging within this list, opens the quick search result activity with a keyword
	 * search URL; the raw title is used for display and the encoded one in the URL and analytics
	 * event.
	 */
	@Override
	public void onLoadMore() {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("theme_name", encodedTitle);
		MobclickAgent.onEvent(this, "theme_main_content_more", map);
		
		String url = "http://app.tourapp.example/app.php?c=ios_xianlu&m=xianlu&type_en=lvyou&zone_id=" + zoneId + "&q=" + encodedTitle + AppConfig.urlSuffix;
		
		startActivityForResult(TravelLineQuickSearchResultActivity.createKeyIntent(TravelLineThemeContentListActivity.this, title, url), 0);
	}
}

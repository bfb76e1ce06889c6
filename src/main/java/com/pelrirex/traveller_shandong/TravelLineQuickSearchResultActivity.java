/*
 * Shows a pageable list of travel lines reached either from a city entry or from a key search, and
 * lets the user re-sort it, refresh it or open a line's detail screen. Each page request runs on
 * its own worker thread and downloads JSON through AppHelper. The results are moved onto the UI
 * thread and then into the shared lineItems list behind the adapter. A separate request fetches
 * the sort options into lineTop, and the sort buttons do nothing until it arrives. The Handler
 * closes each load in two delayed steps: first it ends the pull-down animation, then it works out
 * whether a further page exists.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.adapter.TravelLinePayAdapter;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;
import com.pelrirex.traveller_shandong.model_new.TravelLineTop;
import com.pelrirex.traveller_shandong.model_new.TravelLineTopItem;
import com.pelrirex.traveller_shandong.model_new.TravelLinelist;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.view.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own buttons and for the pull-to-refresh and load-more gestures of
 * the PullDownView.
 */
public class TravelLineQuickSearchResultActivity extends Activity implements
        View.OnClickListener, PullDownView.PullDownListener {

    /**
     * Holds the list view and drives the refresh and load-more gestures. The Handler switches its
     * load-more footer on or off after each load.
     */
    PullDownView pullDownView;
    private ListView listView;
    private TextView titleView;
    private LinearLayout reloadLayout, reloadBtnLayout, dataNullLayout;

    private ImageView sortDefaultIcon, sortDescIcon, sortAscIcon, hitsIcon;
    TravelLinePayAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is only cleared or extended, never
     * replaced. Every change to it happens on the UI thread and is followed by
     * notifyDataSetChanged.
     */
    List<TravelLineItemInfo> lineItems = new ArrayList<TravelLineItemInfo>();

    /**
     * Set from a worker thread by loadTopData. It stays null until that response parses, and the
     * sort buttons check for null before use.
     */
    TravelLineTop lineTop = null;
    String topJson = "";
    /**
     * Built as listUrl plus "&get_top=1", so the sort options come from the same endpoint as the
     * list.
     */
    String topUrl = "";
    /**
     * Overwritten by every list or next-page download, so after a request it holds the latest raw
     * response.
     */
    String listJson = "{\"update\":1,\"error\":\"\",\"total\":1000,\"list\":[{\"title\":\"\\u957f\\u6cf0\\u6f02\\u6d41+\\u91c7\\u6458\\u6c34\\u679c\\u3000\\u4e00\\u65e5\\u6e38\",\"url\":\"\\/app.php?c=xianlu&m=xianlu_show&line_id=1317580\",\"smallpic\":\"http:\\/\\/192.168.1.5:81\\/lxs\\/1317\\/1317580_1.detail.jpg\",\"typeid2\":\"\\u7eaf\\u73a9\\u8ddf\\u56e2\",\"price_cncn\":265}],\"nexturl\":\"\\/app.php?c=xianlu&m=xianlu&type_en=zhoubian&zone_id=350200&perpage=5&use_ajax=1&inajax=1&page=1\"}";
    /**
     * Is created on the main thread, so it runs there. Message 2 ends a load and carries the load
     * mode in obj. Message 3 is sent by finishLoading and updates the paging state.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs 500 ms after a page has been merged. It dismisses any sort dialog,
                // refreshes the adapter and passes the mode (10, 11 or 12) to finishLoading.
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    adapter.notifyDataSetChanged();
                    if (msg.obj != null) {
                        int flag = (Integer) msg.obj;
                        finishLoading(flag);
                    }
                    break;
                // Rebuilds the next-page parameter from the last parsed response. A value above
                // zero means that kind of paging continues.
                case 3:
                    nextPageParam = "";
                    boolean canLoadMore = false;
                    if (lineList != null) {
                        if (lineList.next_ipage > 0) {
                            nextPageParam = "&ipage=" + lineList.next_ipage;
                            canLoadMore = true;
                        }
                        // Checked after next_ipage, so page wins when both are set. For example,
                        // next_ipage 2 and next_page 3 give "&page=3".
                        if (lineList.next_page > 0) {
                            nextPageParam = "&page=" + lineList.next_page;
                            canLoadMore = true;
                        }
                    }
                    if (canLoadMore) {
                        pullDownView.enableLoadMore();
                    } else {
                        pullDownView.disableLoadMore();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Is empty when no further page is known, and onLoadMore then stops at once.
     */
    private String nextPageParam = "";
    /**
     * The last parsed response, written by worker threads and read by message 3 to decide paging.
     */
    TravelLinelist lineList = null;
    /**
     * The base list URL with the url suffix added but without the order or paging parameters,
     * which are added per request.
     */
    String listUrl = "";

    String cityName = "";
    private String nextUrl = "";

    private String url = "";

    ArrayList<TravelLineTopItem> orderItems = null;
    /**
     * Only the sort buttons create this dialog. Message 2 and the error states dismiss it.
     */
    private AlertDialog loadingDialog = null;
    /**
     * Persists across refresh and load-more, so later pages keep the chosen sort. It starts empty,
     * which requests the server default.
     */
    String orderParam = "";
    private String searchKey;

    // 流程：调用带orderby参数接口-》再进入详情页后，返回时需要保持之前的排序参数。
    // 每次进入到列表页面的时候就是默认排序

    /**
     * 点击首页入口,进来的参数是目的地入口
     */
    public static Intent createCityIntent(Context context, String cityName,
            String url) {
        // Passes the city name and start URL. The missing "key" extra makes onCreate title the
        // screen by city.
        Intent intent = new Intent(context,
                TravelLineQuickSearchResultActivity.class);
        intent.putExtra("city_name", cityName);
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * 搜索结果进来的参数是 key
     */
    public static Intent createKeyIntent(Context context, String key,
            String url) {
        // Passes a search key instead of a city. onCreate then hides the quick-search bar and uses
        // the key as the title.
        Intent intent = new Intent(context,
                TravelLineQuickSearchResultActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_line_quick_search_list);

        // 获取城市名称
        Intent intent = getIntent();
        if (intent != null) {
            // One of city_name or key is absent depending on the factory used, so either can be
            // null here.
            cityName = intent.getStringExtra("city_name");
            searchKey = intent.getStringExtra("key");
            url = intent.getStringExtra("url");
        }

        pullDownView = (PullDownView) findViewById(R.id.pdvTravelLineLists);
        listView = pullDownView.getListView();
        titleView = (TextView) findViewById(R.id.tvTitle);
        reloadLayout = (LinearLayout) findViewById(R.id.llReload);
        reloadBtnLayout = (LinearLayout) findViewById(R.id.llReloadBtn);
        dataNullLayout = (LinearLayout) findViewById(R.id.llDataNull);

        // 初始化 排序图标
        sortDefaultIcon = (ImageView) findViewById(R.id.ivSortDefault);
        sortDescIcon = (ImageView) findViewById(R.id.ivSortDesc);
        sortAscIcon = (ImageView) findViewById(R.id.ivSortAsc);
        hitsIcon = (ImageView) findViewById(R.id.ivHits);

        // Shows the list state straight away. A failed download switches to the reload panel
        // later.
        showState(0);

        // Binds the adapter to lineItems, which loadListData fills in place.
        adapter = new TravelLinePayAdapter(this, lineItems);

        listView.setAdapter(adapter);

        findViewById(R.id.ivSearch).setVisibility(View.VISIBLE);

        // 判断 站内搜索结果显示
        if (TextUtils.isEmpty(searchKey)) {
            String title_tag = getResources().getString(
                    R.string.destination_title_tag);
            // With no city extra, cityName is null here and the title starts with "null".
            String destination = cityName + title_tag;

            titleView.setText(destination);
        } else {
            // Key searches hide the quick-search bar and show the key as the title.
            findViewById(R.id.llQuickSearch).setVisibility(View.GONE);
            titleView.setText(searchKey);
        }

        // Must run before loadTopData: loadListData synchronously stores the suffixed URL in
        // listUrl, which loadTopData then reads to build the sort request.
        loadListData(url, 10);

        // 调接口请求
        loadTopData(listUrl);

        // 设置排序 监听
        updateSortIcons(0);

        findViewById(R.id.llPriceSortAsc).setOnClickListener(this);
        findViewById(R.id.llPriceSortDesc).setOnClickListener(this);
        findViewById(R.id.llPriceSortDefault).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivSearch).setOnClickListener(this);
        findViewById(R.id.llHits).setOnClickListener(this);

        pullDownView.setOnPullDownListener(this);
        // Allows the first load-more attempt. Message 3 then enables or disables it from the
        // response.
        pullDownView.enableLoadMore();
        reloadBtnLayout.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Each line's detail URL is built from its line_id and lxs_id plus the shared url
                // suffix.
                if (AppHelper.isNetworkAvailable(TravelLineQuickSearchResultActivity.this)) {
                    String detailUrl = "http://app.travelline.example/app.php?c=ios_xianlu&m=xianlu_show&line_id="
                            + lineItems.get(position).line_id
                            + "&lxs_id="
                            + lineItems.get(position).lxs_id
                            + AppConfig.urlSuffix;
                    Intent intent = TravelLineDetialActivity.createIntent(TravelLineQuickSearchResultActivity.this,
                                    detailUrl, cityName);
                    // Opened for a result so that a 111 result from the detail screen can close
                    // this screen too (see onActivityResult).
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(TravelLineQuickSearchResultActivity.this,
                            R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });// 设置Item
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
     * Fire-and-forget: the result only lands in lineTop and topJson, and nothing refreshes the UI
     * when it arrives.
     */
    private void loadTopData(String listUrl) {
        // 从列表url传递过来的是为排序的url
        topUrl = listUrl;

        // 重接口调用
        topUrl += "&get_top=1";

        // 多线程调用
        new Thread(new Runnable() {
            public void run() {
                // Blocking download on the worker thread. An empty result is ignored, leaving
                // lineTop as it was.
                topJson = AppHelper.downloadText(topUrl,
                        TravelLineQuickSearchResultActivity.this);
                if (!TextUtils.isEmpty(topJson)) {
                    // Any response containing the text "error", even as a key with an empty value,
                    // goes down the error path instead of being parsed.
                    if (!topJson.contains("error")) {
                        lineTop = AppHelper
                                .parseTravelLineTop(topJson);
                    } else {
                        ErrorState error = AppHelper.parseErrorState(topJson);
                        AppHelper.showErrorMessage(error.error, TravelLineQuickSearchResultActivity.this, null);
                    }

                }

            }
        }).start();
    }

    /**
     * 加载list数据
     * 
     * @param listUrl
     *            列表地址
     * @param mode
     *            加载完成后的处理方式：10 加载，11 刷新，12 加载更多
     */
    private void loadListData(String listUrl, final int mode) {

        // Scrolls back to the top because the following load replaces the whole list.
        listView.setSelection(0);
        // 从列表url传递过来的是为排序的url
        this.listUrl = listUrl;
        // Adds the shared suffix only once: a URL that already carries a token, such as one saved
        // from an earlier call, is left as is.
        if(!this.listUrl.contains("token")){
            this.listUrl = this.listUrl+AppConfig.urlSuffix;
        }
        // 多线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The current sort is appended at request time, so a sort click only needs to
                // change orderParam and reload.
                listJson = AppHelper.downloadText(TravelLineQuickSearchResultActivity.this.listUrl + orderParam,
                        TravelLineQuickSearchResultActivity.this);
                if (!TextUtils.isEmpty(listJson)) {
                    ErrorState error = null;
                    // Unlike the top request, this path counts as an error only when the parsed
                    // error text is non-empty. A response with "error":"" is therefore parsed as a
                    // list.
                    if (listJson.contains("error") && !TextUtils.isEmpty(AppHelper.parseErrorState(listJson).error)) {
                        error = AppHelper.parseErrorState(listJson);
						AppHelper.showErrorMessage(error.error, TravelLineQuickSearchResultActivity.this, null);
                    } else {
                        // Also feeds the paging check in message 3, which reads next_page and
                        // next_ipage from this object.
                        lineList = AppHelper.parseTravelLineList(listJson);
                    }
                    if (error != null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showState(2);
                            }
                        });
                    } else {
                        // Captured on the worker thread so the UI runnable uses this response's
                        // items even if lineList is replaced meanwhile.
                        final List<TravelLineItemInfo> items = lineList.list;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showState(0);
                                // Replaces the contents for initial loads, refreshes and re-sorts
                                // alike, since all of them start from page one.
                                lineItems.clear();
                                lineItems.addAll(items);
                                adapter.notifyDataSetChanged();
                                if (items.size() == 0) {
                                    Toast.makeText(TravelLineQuickSearchResultActivity.this,
                                            R.string.filter_null,
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Delayed 500 ms and tagged with the mode so the handler can end
                                // the matching pull-down animation.
                                Message message = new Message();
                                message.what = 2;
                                message.obj = mode;
                                handler.sendMessageDelayed(message, 500);
                            }
                        });
                    }
                } else { // 还是需要更新ui
                    // An empty download, which happens when the request fails, shows the reload
                    // panel.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showState(2);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Mode 10 ends the initial load, 11 a refresh and 12 a load-more, matching the values passed
     * to loadListData and onLoadMore.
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
            default:
                break;
        }
        // Runs whatever the mode is, so the load-more footer is recomputed after every finished or
        // cancelled load.
        handler.sendEmptyMessageDelayed(3, 200);
    }

    /*
     * 0 数据正常显示 1 暂无数据 2 网络加载失败，重新加载
     */
    final void showState(final int state) {
        // Posts to the UI thread, so callers on worker threads can use it. The error states also
        // close a pending sort dialog.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (state) {
                    case 0:
                        pullDownView.setVisibility(View.VISIBLE);
                        reloadLayout.setVisibility(View.GONE);
                        dataNullLayout.setVisibility(View.GONE);
                        break;

                    case 1:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        pullDownView.setVisibility(View.GONE);
                        reloadLayout.setVisibility(View.GONE);
                        dataNullLayout.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        pullDownView.setVisibility(View.GONE);
                        reloadLayout.setVisibility(View.VISIBLE);
                        dataNullLayout.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null until the sort options have loaded. Callers index into it from 0 to 3, so four
     * entries are expected.
     */
    private List<TravelLineTopItem> getOrderItems() {
        if (lineTop != null) {
            return lineTop.orderby;
        } else
            return null;
    }

    // 更新排序上的箭头状态， 0默认。1升正-2降序
    private void updateSortIcons(int sort) {
        // Highlights exactly one of the four icons. Indexes 0 to 3 match the orderby entries used
        // in onClick.
        switch (sort) {
            case 0:// 默认
                sortDefaultIcon.setImageResource(R.drawable.icon_arrow_default_green);
                sortAscIcon.setImageResource(R.drawable.icon_arrow_up_gray);
                sortDescIcon.setImageResource(R.drawable.icon_arrow_down_gray);
                hitsIcon.setImageResource(R.drawable.icon_arrow_down_gray);
                break;
            case 1:
                sortDefaultIcon.setImageResource(R.drawable.icon_arrow_default_gray);
                sortAscIcon.setImageResource(R.drawable.icon_arrow_up_green);
                sortDescIcon.setImageResource(R.drawable.icon_arrow_down_gray);
                hitsIcon.setImageResource(R.drawable.icon_arrow_down_gray);
                break;
            case 2:
                sortDefaultIcon.setImageResource(R.drawable.icon_arrow_default_gray);
                sortAscIcon.setImageResource(R.drawable.icon_arrow_up_gray);
                sortDescIcon.setImageResource(R.drawable.icon_arrow_down_green);
                hitsIcon.setImageResource(R.drawable.icon_arrow_down_gray);
                break;
            case 3:
                sortDefaultIcon.setImageResource(R.drawable.icon_arrow_default_gray);
                sortAscIcon.setImageResource(R.drawable.icon_arrow_up_gray);
                sortDescIcon.setImageResource(R.drawable.icon_arrow_down_gray);
                hitsIcon.setImageResource(R.drawable.icon_arrow_down_green);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Sort buttons map to orderby entries: default 0, ascending 1, descending 2, hits 3.
        switch (v.getId()) {
            case R.id.ivBack:// 返回
                // Result 111 closes the chain of list screens. Callers that receive it finish as
                // well, as onActivityResult does here.
                setResult(111);
                finish();
                break;
            case R.id.ivSearch:// 搜索
                Intent quickSearchIntent = new Intent(this, TravelLineQuickSearchActivity.class);
                // A key search has no city of its own: the search goes on in the current city.
                quickSearchIntent.putExtra("city_name", cityName != null ? cityName : AppConfig.CITY_NAME);
                startActivityForResult(quickSearchIntent, 0);
                break;
            case R.id.llReloadBtn:// 重新加载按钮
                // Reloads both the sort options and page one with the saved listUrl and the
                // current orderParam.
                showState(0);
                loadTopData(listUrl);
                loadListData(listUrl, 10);

                break;
            case R.id.llPriceSortDefault:// 默认排序
                if (getOrderItems() != null) {
                    loadingDialog = AppHelper
                            .showLoadingDialog(TravelLineQuickSearchResultActivity.this);
                    // Each sort reloads from page one with mode 10. The loading dialog stays up
                    // until message 2 or an error state dismisses it.
                    orderParam = "&orderby=" + getOrderItems().get(0).id;
                    loadListData(listUrl, 10);
                    updateSortIcons(0);
                }

                break;
            case R.id.llPriceSortAsc:// 价格升序
                if (getOrderItems() != null) {
                    loadingDialog = AppHelper.showLoadingDialog(TravelLineQuickSearchResultActivity.this);
                    // Uses the second server-supplied option. The icon index matches the option
                    // index.
                    orderParam = "&orderby=" + getOrderItems().get(1).id;
                    loadListData(listUrl, 10);
                    updateSortIcons(1);
                }

                break;
            case R.id.llPriceSortDesc:// 价格降序
                if (getOrderItems() != null) {
                    loadingDialog = AppHelper
                            .showLoadingDialog(TravelLineQuickSearchResultActivity.this);
                    // Uses the third server-supplied option and highlights the descending arrow.
                    orderParam = "&orderby=" + getOrderItems().get(2).id;
                    loadListData(listUrl, 10);
                    updateSortIcons(2);
                }
                break;
            case R.id.llHits:
                if (getOrderItems() != null) {
                    loadingDialog = AppHelper
                            .showLoadingDialog(TravelLineQuickSearchResultActivity.this);
                    // Uses the fourth option for the hits sort. This needs at least four entries
                    // in orderby.
                    orderParam = "&orderby=" + getOrderItems().get(3).id;
                    loadListData(listUrl, 10);
                    updateSortIcons(3);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a 111 result from a child screen back up and closes this screen, so a back action
        // deep in the flow unwinds every screen.
        if (resultCode == 111) {
            setResult(111);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Re-fetches the sort options as well, then reloads page one in mode 11 keeping the
        // current sort.
        loadTopData(listUrl);
        loadListData(listUrl, 11);
    }

    @Override
    public void onLoadMore() {

        // nextPageParam is set only by handler message 3, so the second page becomes available
        // after the first load has finished.
        if (!TextUtils.isEmpty(nextPageParam)) {
            // For example, listUrl plus "&page=3" becomes the request URL, and orderParam is added
            // to it below so the current sort holds across pages.
            nextUrl = listUrl + nextPageParam;
        } else {
            nextUrl = "";
        }
        final String next_url = nextUrl;

        // With no further page, the footer is closed at once. finishLoading still queues message
        // 3, which then disables load-more.
        if (TextUtils.isEmpty(next_url)) {
            finishLoading(12);
        } else {
            // 多线程调用
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Unlike loadListData, the suffix is not added here, because the base listUrl
                    // already has it.
                    listJson = AppHelper.downloadText(next_url + orderParam,
                            TravelLineQuickSearchResultActivity.this);
                    if (!TextUtils.isEmpty(listJson)) {
                        ErrorState error = null;
                        if (listJson.contains("error") && !TextUtils.isEmpty(AppHelper.parseErrorState(listJson).error)) {
                            error = AppHelper.parseErrorState(listJson);
                            AppHelper.showErrorMessage(error.error, TravelLineQuickSearchResultActivity.this, null);
                        } else {
                            // Replaces lineList so that the next message 3 reads this page's
                            // paging fields.
                            lineList = AppHelper.parseTravelLineList(listJson);
                        }
                        if (error != null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showState(2);
                                }
                            });
                        } else {
                            final List<TravelLineItemInfo> items = lineList.list;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    pullDownView.setVisibility(View.VISIBLE);
                                    // Appends rather than replaces, so earlier pages stay in the
                                    // list.
                                    lineItems.addAll(items);
                                    adapter.notifyDataSetChanged();
                                    if (items.size() == 0) {
                                        Toast.makeText(TravelLineQuickSearchResultActivity.this, R.string.filter_null,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    Message message = new Message();
                                    message.what = 2;
                                    // Mode 12 makes finishLoading call notifyLoadMoreDone.
                                    message.obj = 12;
                                    handler.sendMessageDelayed(message, 500);
                                }
                            });
                        }
                    } else {
                        // A failed next-page download only closes the footer. The rows already
                        // loaded stay on screen without an error panel.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishLoading(12);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}

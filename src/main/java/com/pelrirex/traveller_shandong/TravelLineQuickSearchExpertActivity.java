/*
 * Presents an advanced search form for travel lines: a departure city, a destination keyword with
 * history suggestions, and four filters (travel type, journey days, price and departure style).
 * onCreate starts a background download of a search configuration, which Gson parses into
 * searchConfig; until it arrives, tapping a filter does nothing. Each filter tap builds a list of
 * labels from that configuration and opens one shared single-choice dialog, whose click handler
 * stores the chosen label, list position and configuration id. The search button saves the keyword
 * to local history, sends an analytics event, builds a query URL from the zone id, encoded keyword
 * and ids, and opens the result screen. A result code of 111 from the result screen, or a tap on
 * the on-screen back button, makes this screen return 111 and finish too.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.adapter.AutoCompleteAdapter;
import com.pelrirex.traveller_shandong.adapter.SingleChoiceAdapter;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.TravelLineSearchConfig;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.dialog.FilterSortDialog;
import com.pelrirex.traveller_shandong.view.MyLinearLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelLineQuickSearchExpertActivity extends Activity implements
        View.OnClickListener {
    
    /**
     * 显示出发城市
     */
    private TextView setOutCityView;
    private LinearLayout setOutCityLayout;
    
    /**
     * Comes from the "city_name" extra and is replaced by the city picker's result; it is used to
     * look up zoneId and is passed to the result screen.
     */
    private String cityName;
    /**
     * 旅行限制
     */
    TextView travelLimitView;
    
    /**
     * 天数
     */
    TextView journeyDaysView;
    
    /**
     * 价格
     */
    TextView priceView;
    
    /**
     * 出发形式
     */
    TextView setOutStyleView;
    private LocalDataStore dataStore;
    /**
     * Holds the free-text keyword; its text, URL-encoded, becomes the q parameter of the search
     * URL.
     */
    AutoCompleteTextView destinationKeyView;
    /**
     * Initial keyword from the "key" extra, copied into destinationKeyView once in onCreate.
     */
    private String searchKey;
    /**
     * 选择对话框
     */
    private FilterSortDialog choiceDialog;
    /**
     * Wraps historyKeys, the same list object that onResume refills, so the suggestions follow
     * whatever history is stored.
     */
    AutoCompleteAdapter historyAdapter;
    
    private TextView titleView;
    /**
     * Reports soft-keyboard changes through a listener that keeps keyboardShown up to date.
     */
    private MyLinearLayout orderLayout;
    
    ScrollView mainScrollView;
    
    /**
     * Set from orderLayout's state callback; the back key uses it to decide between hiding the
     * keyboard and finishing.
     */
    boolean keyboardShown = false;
    
    /**
     * Created when loadingHandler gets message 0, dismissed on message 1 and in onPause.
     */
    private AlertDialog loadingDialog;
    /**
     * Runs on the main thread because it is created there: what 0 shows a loading dialog, what 1
     * dismisses it, and any other value is ignored.
     */
    Handler loadingHandler = new Handler() {
        public final void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                case 0:
                    loadingDialog = new AlertDialog.Builder(TravelLineQuickSearchExpertActivity.this).create();
                    loadingDialog.show();
                    // The content view is replaced only after show(), because an AlertDialog sets
                    // up its own layout when first shown and would overwrite an earlier one.
                    loadingDialog.getWindow().setContentView(R.layout.loading_dialog);
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Stays null until the background download parses; every choose method returns at once while
     * it is null.
     */
    TravelLineSearchConfig searchConfig = null;
    
    private List<String> historyKeys = new ArrayList<String>();
    
    /**
     * Labels last picked in each dialog; days, price and style start as the "no limit" string,
     * while the travel limit starts empty.
     */
    String journeyDaysText = "";
    String priceText = "";
    String setOutStyleText = "";
    String travelLimitText = "";
    
    /**
     * Row positions last picked in each dialog, used to highlight that row when the dialog
     * reopens; for days, price and style, row 0 means no limit.
     */
    int journeyDaysIndex = 0;
    int priceIndex = 0;
    int setOutStyleIndex = 0;
    int travelLimitIndex = 0;
    
    /**
     * Ids sent in the search URL; for the three filter ids, 0 means no limit.
     */
    int zoneId = 0;
    /**
     * Keeps its earlier value if URL encoding throws.
     */
    String encodedKey = "";
    int journeyDayId = 0;
    int priceId = 0;
    int setOutStyleId = 0;
    /**
     * 旅游类型
     */
    String typeEn = "lvyou";
    
    /**
     * 当前旅游类型id，用于选择天数和价格列表
     */
    int typeIndex = 0;
    /**
     * Rebuilt on each search tap and handed to the result screen.
     */
    private String searchUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_line_quick_search_expert);
        
        Intent receivedIntent = getIntent();
        if (receivedIntent != null) {
            // Either extra may be missing, which leaves the field null; no default is supplied.
            cityName = receivedIntent.getStringExtra("city_name");
            searchKey = receivedIntent.getStringExtra("key");
        }
        
        setOutCityLayout = (LinearLayout) findViewById(R.id.llSetOutCity);
        setOutCityView = (TextView) findViewById(R.id.tvSetOutCity);
        destinationKeyView = (AutoCompleteTextView) findViewById(R.id.actvDestinationKey);
        travelLimitView = (TextView) findViewById(R.id.tvTravelLimit);
        journeyDaysView = (TextView) findViewById(R.id.tvJourneyDays);
        priceView = (TextView) findViewById(R.id.tvPrice);
        setOutStyleView = (TextView) findViewById(R.id.tvSetOutStyle);
        titleView = (TextView) findViewById(R.id.tvTitle);
        orderLayout = (MyLinearLayout) findViewById(R.id.mllOrder);
        mainScrollView = (ScrollView) findViewById(R.id.svMain);
        
        dataStore = LocalDataStore.getInstance(this);
        // A single dialog instance serves all four filters; showChoiceDialog replaces its content
        // on every call.
        choiceDialog = new FilterSortDialog(this, R.style.dialog);
        
        setOutCityView.setText(cityName);
        destinationKeyView.setText(searchKey);
        // The three filter labels start as "no limit", matching their ids of 0.
        String noLimit = getResources().getString(R.string.no_limit);
        journeyDaysText = noLimit;
        setOutStyleText = noLimit;
        priceText = noLimit;
        
        // The zone id of the set-out city, sent in the search URL; a city picked later replaces it.
        zoneId = LocalDataStore.getInstance(this).findCity(cityName, 1).zone_id;
        
        // The configuration is fetched on a worker thread, since Android does not allow network
        // access on the main thread. The result only reaches the form by being assigned to
        // searchConfig; nothing on screen is refreshed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = AppHelper.downloadText(
                        "http://app.example/app.php?c=ios_config&m=get_config"
                                + AppConfig.urlSuffix,
                        TravelLineQuickSearchExpertActivity.this);
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    ErrorState errorState = null;
                    // Any response containing "error" anywhere is handled as an error payload and
                    // is not parsed as configuration.
                    if (content.contains("error")) {
                        errorState = AppHelper.parseErrorState(content);
                        AppHelper.showErrorMessage(
                                errorState.error,
                                TravelLineQuickSearchExpertActivity.this, null);
                    } else {
                        // The text is trimmed before parsing so that leading or trailing
                        // whitespace does not reach the JSON parser.
                        searchConfig = gson
                                .fromJson(
                                        content.trim(),
                                        new TypeToken<TravelLineSearchConfig>() {
                                        }.getType());
                    }
                }
            }
        }).start();
        // 清除历史
        journeyDayId = 0;
        // All three filter ids are set to 0 (no limit) before any choice is made.
        setOutStyleId = 0;
        priceId = 0;
        
        titleView.setText(R.string.travels_quick_search_expert);
        // Binds the suggestion list to historyKeys, which starts empty and is filled in onResume.
        historyAdapter = new AutoCompleteAdapter(this, historyKeys);
        destinationKeyView.setAdapter(historyAdapter);
        // 设置AutoCompleteTextView提示语
        destinationKeyView.setCompletionHint(getResources().getString(R.string.actvDestinationKey_hint));
        // When the field is empty, the history list is opened by explicit showDropDown calls in
        // the focus and click listeners.
        destinationKeyView.setThreshold(0);
        
        setOutCityLayout.setOnClickListener(this);
        findViewById(R.id.llTravelLimit).setOnClickListener(this);
        findViewById(R.id.llJourneyDays).setOnClickListener(this);
        findViewById(R.id.llPrice).setOnClickListener(this);
        findViewById(R.id.llSetOutStyle).setOnClickListener(this);
        findViewById(R.id.llQuickSearchBack).setOnClickListener(this);
        findViewById(R.id.llSearch).setOnClickListener(this);
        
        // State -3 marks the keyboard as shown and -2 as hidden; any other state leaves the flag
        // unchanged.
        orderLayout.setKeyboardListener(new MyLinearLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                case -3:
                    keyboardShown = true;
                    break;
                case -2:
                    keyboardShown = false;
                    break;
                }
            }
        });
        destinationKeyView.setOnClickListener(this);
        destinationKeyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView editContent = (AutoCompleteTextView) v;
                if (hasFocus) {
                    // Scrolls the form by 100 pixels when the keyword field gains focus.
                    mainScrollView.scrollBy(0, -100);
                    
                    // The history drop-down opens on focus only when the field is empty and the
                    // adapter reports stored keys.
                    if (destinationKeyView.getText().toString().equals("")
                            && historyAdapter != null
                            && historyAdapter.getOriginalCount() > 0) {
                        editContent.showDropDown();
                    }
                }
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any open loading dialog so it does not stay up while the activity is paused.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        
        // Pairs with MobclickAgent.onResume in onResume so the analytics session matches the
        // visible time.
        MobclickAgent.onPause(this);
        
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes every key-up event, so back handling depends only on onKeyDown.
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The first back press with the keyboard open only requests that the soft input be hidden
        // and clears the flag; with the keyboard closed, the activity finishes without setting a
        // result. Either way the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WindowManager.LayoutParams attrParams = getWindow().getAttributes();
            if (keyboardShown) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                attrParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
                keyboardShown = false;
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    /**
     * typeIndex 0 to 4 selects the lvyou, bendi, zhoubian, guonei or chujing list, and "no limit"
     * is put in front of it. For example, 3 entries give 4 rows, and row 2 stands for entry 1. The
     * dialog result comes later through its click listener, so the returned text is the label from
     * before this choice.
     */
    private String chooseJourneyDays() {
        if (searchConfig == null) {
            return journeyDaysText;
        }
        
        String[] choice = null;
        switch (typeIndex) {
        case 0:
            choice = new String[searchConfig.daynumarr.lvyou.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.daynumarr.lvyou.get(i - 1).cn;
            }
            break;
        
        case 1:
            choice = new String[searchConfig.daynumarr.bendi.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.daynumarr.bendi.get(i - 1).cn;
            }
            break;
        case 2:
            choice = new String[searchConfig.daynumarr.zhoubian.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.daynumarr.zhoubian.get(i - 1).cn;
            }
            break;
        
        case 3:
            choice = new String[searchConfig.daynumarr.guonei.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.daynumarr.guonei.get(i - 1).cn;
            }
            break;
        case 4:
            choice = new String[searchConfig.daynumarr.chujing.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.daynumarr.chujing.get(i - 1).cn;
            }
            break;
        }
        showChoiceDialog(choice, 0);
        return journeyDaysText;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // 这一部分对于即时刷新
        historyKeys.clear();
        historyKeys.addAll(dataStore
                .getKeySearchList(0));
        
        MobclickAgent.onResume(this);
    }
    
    /**
     * Works like chooseJourneyDays, but with the pricenumarr lists, and opens the dialog as type
     * 1.
     */
    private String choosePrice() {
        if (searchConfig == null) {
            return priceText;
        }
        
        String[] choice = null;
        switch (typeIndex) {
        case 0:
            choice = new String[searchConfig.pricenumarr.lvyou.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.pricenumarr.lvyou.get(i - 1).cn;
            }
            break;
        
        case 1:
            choice = new String[searchConfig.pricenumarr.bendi.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.pricenumarr.bendi.get(i - 1).cn;
            }
            break;
        case 2:
            choice = new String[searchConfig.pricenumarr.zhoubian.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.pricenumarr.zhoubian.get(i - 1).cn;
            }
            break;
        
        case 3:
            choice = new String[searchConfig.pricenumarr.guonei.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.pricenumarr.guonei.get(i - 1).cn;
            }
            break;
        case 4:
            choice = new String[searchConfig.pricenumarr.chujing.size() + 1];
            choice[0] = getResources().getString(R.string.no_limit);
            for (int i = 1; i < choice.length; i++) {
                choice[i] = searchConfig.pricenumarr.chujing.get(i - 1).cn;
            }
            break;
        }
        showChoiceDialog(choice, 1);
        return priceText;
    }
    
    /**
     * Uses the single typeid2 list whatever the travel type is, with "no limit" in front; row p
     * maps to typeid2 entry p-1.
     */
    private String chooseSetOutStyle() {
        if (searchConfig == null) {
            return setOutStyleText;
        }
        String[] choice = new String[searchConfig.typeid2.size() + 1];
        choice[0] = getResources().getString(R.string.no_limit);
        for (int i = 1; i < choice.length; i++) {
            choice[i] = searchConfig.typeid2.get(i - 1).cn;
        }
        showChoiceDialog(choice, 2);
        return setOutStyleText;
    }
    
    /**
     * Has no "no limit" row, so each dialog row maps directly to the typeid entry at the same
     * position (dialog type 3).
     */
    private String chooseTravelLimit() {
        if (searchConfig == null) {
            return setOutStyleText;
        }
        String[] choice = new String[searchConfig.typeid.size()];
        for (int i = 0; i < choice.length; i++) {
            choice[i] = searchConfig.typeid.get(i).cn;
        }
        showChoiceDialog(choice, 3); // R.string.travel_limit 这个id我写在方法里了
        return setOutStyleText;
    }
    
    /**
     * 从其他job拿城市
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by resultCode alone, since both the city picker and the result
        // screen use request code 0. Code 0 with data carries a picked city, and the zone id is
        // looked up again for it.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0 && data != null) {
            cityName = data.getStringExtra("city_name");
            setOutCityView.setText(cityName);
            zoneId = dataStore.findCity(cityName, 1).zone_id;
        }
        // Passes 111 on to its own caller and finishes, so a chain of screens closes together.
        if (resultCode == 111) {
            this.setResult(111);
            this.finish();
        }
    }
    
    /**
     * type selects the field being edited: 0 journey days, 1 price, 2 departure style, 3 travel
     * type. The dialog is shown before its content view is set, and only then are the list, title
     * and cancel button looked up in the new content.
     */
    private void showChoiceDialog(final String[] items, final int type) {
        choiceDialog.setCanceledOnTouchOutside(true);
        choiceDialog.show();
        Window window = choiceDialog.getWindow();
        window.setContentView(R.layout.dlg_single_choice);
        ListView choiceList = (ListView) window.findViewById(R.id.lvSingleChoice);
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, items);
        choiceList.setAdapter(adapter);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                switch (type) {
                case 0:
                    journeyDaysText = items[position];
                    // Row 0 gives id 0; any other row looks up entry position-1 in the current
                    // type's list. For example, row 3 calls getJourneyDaysId(2).
                    journeyDayId = position == 0 ? 0 : getJourneyDaysId(position - 1);
                    journeyDaysView.setText(journeyDaysText);
                    journeyDaysIndex = position;
                    // The hint colour marks "no limit"; any real choice uses the normal text
                    // colour.
                    if (position == 0) {
                        journeyDaysView.setTextColor(getResources().getColor(
                                R.color.text_hint));
                    }
                    else {
                        journeyDaysView.setTextColor(getResources().getColor(
                                R.color.text_color));
                    }
                    break;
                case 1:
                    priceText = items[position];
                    priceId = position == 0 ? 0 : getPriceId(position - 1);
                    priceView.setText(priceText);
                    priceIndex = position;
                    if (position == 0) {
                        priceView.setTextColor(getResources().getColor(
                                R.color.text_hint));
                    }
                    else {
                        priceView.setTextColor(getResources().getColor(
                                R.color.text_color));
                    }
                    break;
                case 2:
                    setOutStyleText = items[position];
                    // The style id is read directly from typeid2, which does not depend on the
                    // travel type.
                    setOutStyleId = position == 0 ? 0 : searchConfig.typeid2.get(position - 1).id;
                    setOutStyleView.setText(setOutStyleText);
                    setOutStyleIndex = position;
                    if (position == 0) {
                        setOutStyleView.setTextColor(getResources().getColor(
                                R.color.text_hint));
                    }
                    else {
                        setOutStyleView.setTextColor(getResources().getColor(
                                R.color.text_color));
                    }
                    break;
                case 3:
                    travelLimitText = items[position];
                    travelLimitIndex = position;
                    {
                        // Picking the type that is already in effect updates only travelLimitText
                        // and travelLimitIndex; the view and the other filters stay as they are.
                        if (!typeEn.equals(searchConfig.typeid.get(position).en)) {
                            typeEn = searchConfig.typeid.get(position).en;
                            // typeIndex comes from the entry's id, so that id has to be in 0 to 4
                            // for the days and price switches to find a list.
                            typeIndex = searchConfig.typeid.get(position).id;
                            travelLimitView.setText(travelLimitText);
                            
                            // 因为天数和价格的id需要重新获得
                            priceId = 0;
                            // The departure style filter is not reset, because its list is the
                            // same for every travel type.
                            priceView.setText(R.string.no_limit);
                            journeyDayId = 0;
                            journeyDaysView.setText(R.string.no_limit);
                            // 重设颜色
                            priceView.setTextColor(getResources()
                                    .getColor(R.color.text_hint));
                            journeyDaysView.setTextColor(getResources()
                                    .getColor(R.color.text_hint));
                            // 重设位置
                            journeyDaysIndex = 0;
                            priceIndex = 0;
                            
                            if (position == 0) {
                                travelLimitView.setTextColor(getResources()
                                        .getColor(R.color.text_hint));
                            }
                            else {
                                travelLimitView.setTextColor(getResources()
                                        .getColor(R.color.text_color));
                            }
                        }
                    }
                    break;
                }
                // Records the picked row in the adapter and closes the dialog after the field is
                // updated.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                choiceDialog.dismiss();
            }
        });
        // Highlights the stored row so a reopened dialog shows the current choice; after a type
        // change, the days and price rows are back at 0.
        switch (type) {
        case 0:
            adapter.setSelectedIndex(journeyDaysIndex);
            break;
        case 1:
            adapter.setSelectedIndex(priceIndex);
            break;
        case 2:
            adapter.setSelectedIndex(setOutStyleIndex);
            break;
        case 3:
            adapter.setSelectedIndex(travelLimitIndex);
            break;
        }
        adapter.notifyDataSetChanged();
        TextView title = (TextView) window.findViewById(R.id.tvTitle);
        // Sets a default title, which the switch below replaces for each of the types 0 to 3.
        title.setText(R.string.set_out_way);
        switch (type) {
        case 0:
            title.setText(R.string.journey_days);
            break;
        case 1:
            title.setText(R.string.price_plan);
            break;
        case 2:
            title.setText(R.string.set_out_way);
            break;
        case 3:
            title.setText(R.string.travel_limit);
            
            break;
        }
        // Cancel only closes the dialog and leaves every filter field unchanged.
        LinearLayout cancelButton = (LinearLayout) window.findViewById(R.id.llCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog.dismiss();
            }
        });
    }
    
    /**
     * index is zero-based in the current type's days list (the dialog row minus 1). A typeIndex
     * outside 0 to 4 returns 0, and an index past the end of the list makes List.get throw.
     */
    private int getJourneyDaysId(int index) {
        switch (typeIndex) {
        case 0:
            return searchConfig.daynumarr.lvyou.get(index).id;
        case 1:
            return searchConfig.daynumarr.bendi.get(index).id;
        case 2:
            return searchConfig.daynumarr.zhoubian.get(index).id;
        case 3:
            return searchConfig.daynumarr.guonei.get(index).id;
        case 4:
            return searchConfig.daynumarr.chujing.get(index).id;
        }
        return 0;
    }
    
    /**
     * Works like getJourneyDaysId, reading ids from the pricenumarr list of the current type.
     */
    private int getPriceId(int index) {
        switch (typeIndex) {
        case 0:
            return searchConfig.pricenumarr.lvyou.get(index).id;
        case 1:
            return searchConfig.pricenumarr.bendi.get(index).id;
        case 2:
            return searchConfig.pricenumarr.zhoubian.get(index).id;
        case 3:
            return searchConfig.pricenumarr.guonei.get(index).id;
        case 4:
            return searchConfig.pricenumarr.chujing.get(index).id;
        }
        return 0;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.llSearch: // 搜索
            String key = destinationKeyView.getText().toString();
            // A keyword is stored only if it is non-empty and not already saved. When five or more
            // type-0 keys exist, deleteKeySearchByType(0) runs before the new one is saved.
            if (!(key.equals("") || dataStore.hasKeySearch(key))) {
                if (dataStore.getKeySearchCount(0) > 4) {
                    dataStore.deleteKeySearchByType(0);
                }
                dataStore.saveKeySearch(key, 0);
            }
            
            // 统计分析
            Map<String, String> searchRecords = new HashMap<String, String>();
            searchRecords.put("search_key", key);
            searchRecords.put("city", setOutCityView.getText().toString());
            searchRecords.put("travelLimit", travelLimitView.getText().toString());
            searchRecords.put("journeyDay", journeyDaysView.getText().toString());
            searchRecords.put("price", priceView.getText().toString());
            searchRecords.put("setoutStyle", setOutStyleView.getText().toString());
            MobclickAgent.onEvent(this, "line_search_expert", searchRecords);
            
            try {
                // Encodes the keyword as UTF-8 form data: a space becomes '+', and each non-ASCII
                // character becomes %XX escapes of its UTF-8 bytes.
                encodedKey = URLEncoder.encode(
                        destinationKeyView.getText().toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // For example, zoneId 5, key "abc", days 0, price 2, style 0 and typeEn "bendi" give
            // "...zone_id=5&q=abc&daynum=0&pricenum=2&typeid2=0&type_en=bendi" followed by the app
            // suffix. The query also carries a fixed type_en=lvyou earlier in the string.
            searchUrl = "http://app.example/app.php?c=ios_xianlu&m=xianlu&type_en=lvyou&zone_id="
                    + zoneId + "&q=" + encodedKey + "&daynum=" + journeyDayId
                    + "&pricenum=" + priceId + "&typeid2=" + setOutStyleId
                    + "&type_en=" + typeEn + AppConfig.urlSuffix;
            // Hides the soft keyboard of the focused view before the next screen opens.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            
            // Uses request code 0; a 111 returned from the result screen is handled in
            // onActivityResult.
            Intent quickSearchIntent = TravelLineQuickSearchResultActivity.createCityIntent(this,
                            cityName, searchUrl);
            startActivityForResult(quickSearchIntent, 0);
            
            break;
        case R.id.llQuickSearchBack:
            // Unlike the hardware back key, this button returns 111 so that the calling screen
            // closes as well.
            this.setResult(111);
            this.finish();
            break;
        case R.id.llSetOutCity:
            // The picker is flagged with is_for_result; its choice comes back to onActivityResult
            // with result code 0 and a "city_name" extra.
            Intent intentCity = new Intent(this, TravelCitySearchActivity.class);
            intentCity.putExtra("is_for_result", true);
            startActivityForResult(intentCity, 0);
            break;
        case R.id.llTravelLimit:
            chooseTravelLimit();
            break;
        case R.id.llJourneyDays:
            chooseJourneyDays();
            break;
        case R.id.llPrice:
            choosePrice();
            break;
        case R.id.llSetOutStyle:
            chooseSetOutStyle();
            break;
        case R.id.actvDestinationKey:
            // Tapping the already-focused empty field reopens the history list, because the focus
            // listener runs only when focus is gained.
            if (destinationKeyView.getText().toString().equals("")
                    && historyAdapter.getOriginalCount() > 0) {
                destinationKeyView.showDropDown();
            }
            break;
        }
        
    }
    
}

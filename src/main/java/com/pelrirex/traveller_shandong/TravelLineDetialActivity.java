/*
 * Shows one travel line's details and lets the user collect, share, call or order it. loadDetial
 * fills travelLineDetial in one of two ways: from the LocalDataStore cache when the screen starts
 * with an offline favorite, or by a session POST on a worker thread that Gson parses. showDetial
 * then draws it on the UI thread, inflating rows into five collapsible sections and expanding the
 * first one that has data. toggleCollect and startOrder also send requests on worker threads and
 * return to the UI through runOnUiThread or handler, sharing travelLineDetial, favId, isCollected
 * and loadingDialog with those threads. Result codes 11 and 111 go back to the caller when the
 * screen closes.
 */
package com.pelrirex.traveller_shandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model_new.ErrorState;
import com.pelrirex.traveller_shandong.model_new.FavErrorState;
import com.pelrirex.traveller_shandong.model_new.Favorites;
import com.pelrirex.traveller_shandong.model_new.OKState;
import com.pelrirex.traveller_shandong.model_new.OrderBook;
import com.pelrirex.traveller_shandong.model_new.OrderGuide;
import com.pelrirex.traveller_shandong.model_new.Price;
import com.pelrirex.traveller_shandong.model_new.PriceExplain;
import com.pelrirex.traveller_shandong.model_new.PriceList;
import com.pelrirex.traveller_shandong.model_new.RFJourney;
import com.pelrirex.traveller_shandong.model_new.TravelLineDetial;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;
import com.pelrirex.traveller_shandong.model_new.TravelLineXianlu;
import com.pelrirex.traveller_shandong.model_new.TravelService;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.util.TextFormatUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 旅游路线详情
 *
 */
public class TravelLineDetialActivity extends Activity implements
        View.OnClickListener {

    /**
     * Header and footer text views. realPriceText gets a strike-through paint flag in loadDetial,
     * so any value set on it is drawn crossed out next to cncnPriceText.
     */
    private TextView titleText;
    private TextView realPriceText;
    private TextView cncnPriceText;
    private TextView trafficText;
    private TextView groupDateText;
    private TextView telText;
    private TextView orderOnlineText;
    private TextView serviceNameText;
    private TextView characteristicText;
    private TextView rfJourneyDayText;
    private TextView travelServiceTelText;
    private TextView travelServiceFaxText;
    private TextView travelServiceEmailText;
    private TextView travelServiceAddressText;
    private TextView travelServiceTitleText;

    /**
     * collectIcon switches between the collected and not-collected images in updateCollectIcon and
     * toggleCollect. Each arrow image belongs to one collapsible section, and rotateArrow turns it
     * when that section opens or closes.
     */
    ImageView collectIcon;
    private ImageView travelStyleIcon;
    private ImageView payOnlineIcon;
    private ImageView waveLine;
    private ImageView characteristicArrow;
    private ImageView orderGuideArrow;
    private ImageView priceExplainArrow;
    private ImageView rfJourneyArrow;
    private ImageView serviceArrow;
    private ImageView favGuideIcon;

    /**
     * reloadLayout and detailContent are swapped: loadDetial shows detailContent and hides
     * reloadLayout, and showReload does the reverse. The five section containers receive the rows
     * inflated by the add methods below.
     */
    LinearLayout reloadLayout;
    private LinearLayout reloadButton;
    LinearLayout detailContent;
    private LinearLayout rfJourneyContent;
    private LinearLayout characteristicContent;
    private LinearLayout priceExplainContent;
    private LinearLayout orderGuideContent;
    private LinearLayout travelServiceContent;
    private LinearLayout bottomLayout;
    private LinearLayout certLayout;

    /**
     * Obtained in loadDetial before showDetial calls any add method, so those methods can only run
     * after loadDetial has set it.
     */
    private LayoutInflater inflater;

    private TextView priceExplainTitleText;
    private TextView priceExplainContentText;

    private TextView orderGuideTitleText;
    private TextView orderGuideContentText;

    private LinearLayout travelServiceAddressLayout;
    private LinearLayout travelServiceTelLayout;
    private LinearLayout travelServiceFaxLayout;
    private LinearLayout travelServiceEmailLayout;

    private LinearLayout rfJourneyLiveLayout;
    private LinearLayout rfJourneyTitleLayout;

    /**
     * Open state of each section, which onClick reads to decide whether a tap collapses or expands
     * it. loadDetial resets all five to false, and showDetial sets at most one of them to true.
     */
    private boolean characteristicExpanded;
    private boolean rfJourneyExpanded;
    private boolean priceExplainExpanded;
    private boolean orderGuideExpanded;
    private boolean serviceExpanded;

    /**
     * Set in showDetial when the matching data is present. They pick the section expanded first,
     * in the fixed order characteristic, journey, price explanation, order guide, service.
     */
    private boolean hasCharacteristic;
    private boolean hasRfJourney;
    private boolean hasPriceExplain;
    private boolean hasOrderGuide;
    private boolean hasService;

    /**
     * Like the other row fields, these are overwritten for every inflated row, so after a loop
     * they point into the last row added.
     */
    private TextView rfJourneyTitleText;
    private TextView rfJourneyContentText;
    private TextView rfJourneyEatMorningText;
    private TextView rfJourneyEatLunchText;
    private TextView rfJourneyEatDinnerText;
    private TextView rfJourneyLiveText;

    /**
     * Scrolled by handler message 11, which scrollToView sends.
     */
    private ScrollView contentScroll;

    /**
     * Raw body of the detail request, written on the worker thread that loadDetial starts.
     */
    String detailJson = "";
    /**
     * Created on the main thread together with the activity, so the runnables and messages it
     * receives run on the UI thread. Message 10 only dismisses loadingDialog; message 11 scrolls
     * contentScroll vertically by the pixel offset in msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 11:
                    // msg.obj must hold an Integer; scrollToView puts an autoboxed int there.
                    int height = (Integer) msg.obj;
                    contentScroll.smoothScrollBy(0, height);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created by loadDetial and replaced by toggleCollect. startOrder calls show() and dismiss()
     * on whichever instance is current without creating one.
     */
    AlertDialog loadingDialog = null;
    /**
     * True when the line is known as a local favorite. updateCollectIcon sets it from the cached
     * download state, the logged-out branch of toggleCollect sets or clears it, and removeFavorite
     * clears it.
     */
    private boolean isCollected = false;
    /**
     * Created in loadDetial. Its favorite and delete calls are keyed by the line id as a string,
     * while getLineDetail takes the parsed int.
     */
    LocalDataStore lineCache;

    /**
     * Stored with the line by saveLineOffline and addFavorite.
     */
    Bitmap lineBitmap = null;
    /**
     * Non-null only when the activity was started through createOfflineIntent; loadDetial then
     * tries the cache before the network.
     */
    private Favorites offlineFavorites = null;
    /**
     * Detail request URL. It comes from the url_detial extra, or loadDetial builds it from the
     * offline favorite's ids when the cache has no copy.
     */
    String detailUrl = "";

    /**
     * Buffer reused by getLocationOnScreen in scrollToView; index 1 holds the y coordinate.
     */
    private int[] screenLocation = new int[2];

    /**
     * Request URLs with AppConfig.urlSuffix appended. When the user must log in before ordering,
     * orderRequestUrl is also handed to the account screen.
     */
    private String favRequestUrl = ""; // 收藏路线
    private String orderRequestUrl = ""; // 预订路线

    /**
     * Parsed detail shared by all methods. showDetial, toggleCollect and startOrder read its
     * xianlu and lxs members directly.
     */
    TravelLineDetial travelLineDetial;

    int favId = 0; // 收藏的id, 为0时为未收藏
    /**
     * Set when a favorite is added or removed. It makes the back key return result code 11.
     */
    boolean resultChanged = false;

    /**
     * Last parsed success and error replies of a favorite request; after an add, favOkState.ok
     * becomes the new favId.
     */
    OKState favOkState = null;
    FavErrorState favErrorState = null;

    /**
     * Reads the two launch extras, binds the views, runs loadDetial and then registers this
     * activity as click listener. loadDetial must follow the findViewById calls, because it
     * touches reloadLayout, realPriceText and other views at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_line_detial);

        // Null for intents from createOfflineIntent, which carry no URL; if the cache misses,
        // loadDetial builds the URL itself.
        detailUrl = getIntent().getStringExtra("url_detial");
        offlineFavorites = (Favorites) getIntent().getSerializableExtra(
                "offline_fav");

        cncnPriceText = (TextView) findViewById(R.id.tvPriceCnCn);
        travelStyleIcon = (ImageView) findViewById(R.id.ivTravelStyle);
        titleText = (TextView) findViewById(R.id.tvDetialTitle);
        realPriceText = (TextView) findViewById(R.id.tvRealPirce);
        trafficText = (TextView) findViewById(R.id.tvTraffic);
        groupDateText = (TextView) findViewById(R.id.tvFatuan);
        telText = (TextView) findViewById(R.id.tvDetilTel);
        serviceNameText = (TextView) findViewById(R.id.tvDetialServiceName);
        orderOnlineText = (TextView) findViewById(R.id.tvDetilOrderOnline);

        waveLine = (ImageView) findViewById(R.id.ivWaveLine);
        characteristicText = (TextView) findViewById(R.id.tvDetialCharacteristic);
        rfJourneyContent = (LinearLayout) findViewById(R.id.llDetialRfJourneyContent);
        characteristicContent = (LinearLayout) findViewById(R.id.llDetialCharacteristicContent);
        priceExplainContent = (LinearLayout) findViewById(R.id.llPriceExplainContent);
        orderGuideContent = (LinearLayout) findViewById(R.id.llOrderGuideContent);
        travelServiceContent = (LinearLayout) findViewById(R.id.llTravelServiceContent);
        bottomLayout = (LinearLayout) findViewById(R.id.llDetilBottom);
        certLayout = (LinearLayout) findViewById(R.id.llDetialCert);

        payOnlineIcon = (ImageView) findViewById(R.id.ivPayOnline);
        characteristicArrow = (ImageView) findViewById(R.id.ivDetialCharact);
        orderGuideArrow = (ImageView) findViewById(R.id.ivDetialOrderGuide);
        priceExplainArrow = (ImageView) findViewById(R.id.ivDetialPriceExplain);
        rfJourneyArrow = (ImageView) findViewById(R.id.ivDetialRFJ);
        serviceArrow = (ImageView) findViewById(R.id.ivDetialServiceInfo);
        reloadLayout = (LinearLayout) findViewById(R.id.llReload);
        reloadButton = (LinearLayout) findViewById(R.id.llReloadBtn);
        detailContent = (LinearLayout) findViewById(R.id.llDetailContent);
        contentScroll = (ScrollView) findViewById(R.id.svContent);
        collectIcon = (ImageView) findViewById(R.id.ivTravelLineCollect);
        favGuideIcon = (ImageView) findViewById(R.id.ivFavGuide);

        loadDetial();

        // Every id registered here needs a case in onClick; otherwise the tap reaches the default
        // branch and does nothing.
        findViewById(R.id.llDetialCharacteristic).setOnClickListener(this);
        findViewById(R.id.llDetialRfJourney).setOnClickListener(this);
        findViewById(R.id.llPriceExplain).setOnClickListener(this);
        findViewById(R.id.llOrderGuide).setOnClickListener(this);
        findViewById(R.id.llTravelService).setOnClickListener(this);
        findViewById(R.id.llDetilTel).setOnClickListener(this);
        findViewById(R.id.llDetilOrder).setOnClickListener(this);
        findViewById(R.id.ivTravelLineCollect).setOnClickListener(this);
        findViewById(R.id.ivTravelLineShare).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llLineDetialService).setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        favGuideIcon.setOnClickListener(this);
    }

    /**
     * Reports the resumed page to the MobclickAgent analytics; onPause reports the matching pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 线路详情本地化
     *
     * @param line
     * @param bitmap
     */
    private void saveLineOffline(TravelLineDetial line, Bitmap bitmap) {
        // Writes the detail and its image to the cache, which loadDetial reads back on the offline
        // favorite path. A null line is ignored and an IOException is only printed, so a favorite
        // can exist without a cached detail.
        if (line != null) {
            try {
                lineCache.saveLineDetail(line, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 加载详情页面的内容
     */
    private void loadDetial() {
        // Runs from onCreate and again from the reload button. It first restores the content view
        // in case showReload had hidden it, then resets every section flag before new data
        // arrives.
        reloadLayout.setVisibility(View.GONE);
        detailContent.setVisibility(View.VISIBLE);

        // A new LocalDataStore is created on each call.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        lineCache = new LocalDataStore(this);
        // The strike-through flag stays on the paint, so any text later set on realPriceText is
        // drawn crossed out.
        realPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        realPriceText.getPaint().setAntiAlias(true);
        characteristicExpanded = false;
        rfJourneyExpanded = false;
        priceExplainExpanded = false;
        orderGuideExpanded = false;
        serviceExpanded = false;

        hasCharacteristic = false;
        hasRfJourney = false;
        hasPriceExplain = false;
        hasOrderGuide = false;
        hasService = false;

        // Closed by showDetial, by showReload or by handler message 10, or handed to
        // AppHelper.showErrorMessage.
        loadingDialog = AppHelper.showLoadingDialog(this);

        // Offline favorite path: the cached detail is looked up by the numeric line id. Both
        // caught exceptions are only printed and leave travelLineDetial null, so the code falls
        // through to the network request. A non-numeric line_id makes parseInt throw
        // NumberFormatException, which is not caught here.
        if (offlineFavorites != null) {
            try {
                travelLineDetial = lineCache.getLineDetail(Integer
                        .parseInt(offlineFavorites.line_id));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // A cache hit draws at once on the UI thread and returns, so no request is sent;
            // showDetial also dismisses the loading dialog.
            if (travelLineDetial != null) {
                showDetial();
                loadSmallPic(offlineFavorites.smallpic);
                return;
            }
            // On a cache miss, the detail URL is rebuilt from the favorite's line_id and lxs_id
            // plus AppConfig.urlSuffix, taking the place of the missing URL extra.
            detailUrl = "http://app.tourline.example/app.php?c=ios_xianlu&m=xianlu_show"
                    + "&line_id=" + offlineFavorites.line_id + "&lxs_id="
                    + offlineFavorites.lxs_id + AppConfig.urlSuffix;
        }

        // The network work runs on a plain thread. The view changes made directly here go through
        // handler.post or showReload.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // When not logged in and the network is available, an automatic login is tried
                // first, so the following postWithSession can carry a session.
                if (!AppConfig.isLoggedIn) {
                    if (AppHelper.isNetworkAvailable(TravelLineDetialActivity.this)) {
                        AppHelper.autoLogin();
                    }
                }
                detailJson = AppHelper.postWithSession(detailUrl);
                if (!TextUtils.isEmpty(detailJson)) {
                    Gson gson = new Gson();
                    // Any body that contains the substring "error" is treated as an error reply
                    // and parsed as an ErrorState; after the message, the reload layout is
                    // offered.
                    if (detailJson.contains("error")) {
                        ErrorState errorState = AppHelper
                                .parseErrorState(detailJson);
                        AppHelper.showErrorMessage(errorState.error,
                                TravelLineDetialActivity.this, loadingDialog);
                        showReload();

                    } else {
                        // The whole TravelLineDetial tree is parsed here. travelLineDetial is
                        // assigned on this worker thread and read later by the posted runnable.
                        travelLineDetial = gson.fromJson(detailJson.trim(),
                                new TypeToken<TravelLineDetial>() {
                                }.getType());
                        // The detail is drawn on the UI thread through the handler. A null parse
                        // result offers the reload layout.
                        if (travelLineDetial != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    showDetial();
                                    // The small picture is loaded only when xianlu exists;
                                    // showDetial likewise skips everything except the wave line
                                    // when xianlu is null.
                                    if (travelLineDetial.xianlu != null) {
                                        loadSmallPic(travelLineDetial.xianlu.smallpic);
                                    }
                                }

                            });

                        } else {
                            showReload();
                        }
                    }

                } else {
                    // An empty body shows the timeout toast and the reload layout.
                    AppHelper.showTimeoutToast(TravelLineDetialActivity.this);
                    showReload();
                }

            }
        }).start();
    }

    /** Offers the reload layout in place of the detail and closes the loading dialog. */
    final void showReload() {
        // Posts to the UI thread, so the loading worker thread can call it. INVISIBLE hides
        // detailContent but keeps its space in the layout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadLayout.setVisibility(View.VISIBLE);
                detailContent.setVisibility(View.INVISIBLE);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示线路详情内容
     */
    final void showDetial() {
        // The wave image is tiled in both directions as the separator's background.
        BitmapDrawable waveDrawable = new BitmapDrawable(BitmapFactory
                .decodeResource(getResources(), R.drawable.icon_wave));
        waveDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        waveDrawable.setDither(true);
        waveLine.setBackgroundDrawable(waveDrawable);
        // Dismissed here because both the cached path and the network path end in showDetial.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        TravelLineXianlu xianlu = travelLineDetial.xianlu;

        if (xianlu != null) {
            // Passes the server's fav_id. A positive value shows the collected icon; otherwise the
            // local cache decides.
            updateCollectIcon(xianlu.fav_id);
            String title = TextFormatUtil.formatText(xianlu.title);
            int payment = xianlu.payment;
            SpannableString titleSpan = new SpannableString(title);
            // Lines paid online (total or booking payment) get the pay-online badge and an icon at
            // the start of the title.
            if (payment == TravelLineItemInfo.PAY_TOTAL || payment == TravelLineItemInfo.PAY_BOOK) {
                payOnlineIcon.setVisibility(View.VISIBLE);
                // 标题首字符替换为在线支付图标
                titleSpan = new SpannableString(payment + " " + title);
                // The payment number and a space are prepended, so the title text stays intact,
                // and an ImageSpan over range 0..1 then draws the drawable in place of the first
                // character. Example: payment p and title T become "p T", which shows as icon,
                // space, T. The bounds are set to the intrinsic size because an ImageSpan draws
                // its drawable at its bounds.
                Drawable payDrawable = getResources().getDrawable(
                        R.drawable.icon_title_pay_online_detial);
                if (payDrawable != null) {
                    payDrawable.setBounds(0, 0, payDrawable.getIntrinsicWidth(),
                            payDrawable.getIntrinsicHeight());
                    titleSpan.setSpan(new ImageSpan(payDrawable,
                            ImageSpan.ALIGN_BASELINE), 0, 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // If the payment check failed, titleSpan is the formatted title with no span.
            titleText.setText(titleSpan);
            AppHelper.setFavIcon(travelStyleIcon, xianlu.typeid2);
            // The cncn price is shown as it is, including 0. The other price line is cleared first
            // and filled only when non-zero; for example, price 1280 gives "￥1280", drawn struck
            // through.
            cncnPriceText.setText(xianlu.price_cncn + "");
            realPriceText.setText("");
            if (xianlu.price != 0) {
                realPriceText.setText("￥" + xianlu.price);
            }
            trafficText.setText(xianlu.traffic);
            // Only the two known group-date codes set a text; any other value leaves groupDateText
            // as the layout defines it.
            switch (xianlu.group_date) {
                case TravelLineXianlu.GROUP_EVERYDAY:
                    groupDateText.setText(R.string.detial_group_everyday);
                    break;
                case TravelLineXianlu.GROUP_SPECIALDAY:
                    groupDateText.setText(R.string.detial_group_specialday);
                    break;

                default:
                    break;
            }

            // Raw newlines are removed and "<br/>" becomes a line break, so "Day\ntrip<br/>Lake"
            // shows "Daytrip" with "Lake" on the next line. Null or empty features keep the
            // section hidden.
            if (xianlu.features != null && !xianlu.features.equals("")) {
                findViewById(R.id.llDetialCharacteristic).setVisibility(
                        View.VISIBLE);
                String features = xianlu.features;
                characteristicText.setText(!features.equals("") ? features
                        .replace("\n", "").replace("<br/>", "\n") : "");
                hasCharacteristic = true;
            }
            // Each list section is shown and filled only for a non-null, non-empty list, and its
            // has flag records that it was shown.
            if (xianlu.scheduling != null && xianlu.scheduling.size() > 0) {
                findViewById(R.id.llDetialRfJourney).setVisibility(
                        View.VISIBLE);
                addRfJourneys(xianlu.scheduling);
                hasRfJourney = true;
            }
            if (xianlu.price_intro != null && xianlu.price_intro.size() > 0) {
                findViewById(R.id.llPriceExplain).setVisibility(View.VISIBLE);
                addPriceExplains(xianlu.price_intro);
                hasPriceExplain = true;
            }
            if (xianlu.remark != null && xianlu.remark.size() > 0) {
                findViewById(R.id.llOrderGuide).setVisibility(View.VISIBLE);
                addOrderGuides(xianlu.remark);
                hasOrderGuide = true;
            }
            if (travelLineDetial.lxs != null
                    && !travelLineDetial.lxs.equals("")) {
                findViewById(R.id.llTravelService).setVisibility(View.VISIBLE);
                addTravelServiceInfo(travelLineDetial.lxs);
                hasService = true;
            }

            // The footer shows the service's name, its certificate icons and its phone number.
            // onClick later reads telText's text as the number for the dial intent.
            serviceNameText.setText(travelLineDetial.lxs.title);

            AppHelper.addCertificateIcons(this, certLayout, travelLineDetial.lxs.cert);
            bottomLayout.setVisibility(View.VISIBLE);
            telText.setText(travelLineDetial.lxs.real_tel);
            AppHelper.applyTextGradient(this, telText);
            AppHelper.applyTextGradient(this, orderOnlineText);

            // Only the first section with data, in this fixed order, starts expanded; its arrow is
            // set and turned 180 degrees the same way onClick expands a section. Example: a line
            // with no features but a schedule opens the journey section.
            if (hasCharacteristic) {
                characteristicContent.setVisibility(View.VISIBLE);
                characteristicExpanded = true;
                characteristicArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                rotateArrow(characteristicArrow, 180);
            } else if (hasRfJourney) {
                rfJourneyContent.setVisibility(View.VISIBLE);
                rfJourneyExpanded = true;
                rfJourneyArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                rotateArrow(rfJourneyArrow, 180);
            } else if (hasPriceExplain) {
                priceExplainContent.setVisibility(View.VISIBLE);
                priceExplainExpanded = true;
                priceExplainArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                rotateArrow(priceExplainArrow, 180);
            } else if (hasOrderGuide) {
                orderGuideContent.setVisibility(View.VISIBLE);
                orderGuideExpanded = true;
                orderGuideArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                rotateArrow(orderGuideArrow, 180);
            } else if (hasService) {
                travelServiceContent.setVisibility(View.VISIBLE);
                serviceExpanded = true;
                serviceArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                rotateArrow(serviceArrow, 180);
            }

        }

    }

    /**
     * 根据收藏ID更新收藏图标
     *
     * @param id
     */
    private void updateCollectIcon(final int id) {
        if (!isCollected) {
            // favId is refreshed from the server's fav_id only while no local favorite is known.
            // The icon below uses the id argument; showDetial passes the server's fav_id.
            favId = travelLineDetial.xianlu.fav_id;
        }
        // Switches to the UI thread because toggleCollect calls this from its worker thread. An id
        // above 0 shows the collected icon directly; otherwise the cached favorite download state
        // decides and can set isCollected to true. toggleCollect calls updateCollectIcon(1) to
        // show the collected icon before the server answers and updateCollectIcon(favId) to
        // restore the previous icon on failure.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (id > 0) {
                    collectIcon
                            .setImageResource(R.drawable.detial_favorite_collected);
                } else {
                    // 检查是否有收藏，有的话显示已收藏图标
                    if (lineCache.hasFavoriteDownloadState(travelLineDetial.xianlu.id
                            + "")) {
                        isCollected = true;
                        collectIcon
                                .setImageResource(R.drawable.detial_favorite_collected);
                    } else {
                        collectIcon
                                .setImageResource(R.drawable.detial_favorite_nocollected);
                    }
                }
            }
        });
    }

    /**
     * 添加温馨提示
     *
     * @param orderGuides
     */
    private void addOrderGuides(ArrayList<OrderGuide> orderGuides) {

        // One row per guide is inflated from detial_orderguide and appended to orderGuideContent;
        // the row's ids share names with the price explanation layout. The title line appears only
        // for a non-empty title, while the description is always set.
        int size = orderGuides.size();
        for (int i = 0; i < size; i++) {
            View v = inflater.inflate(R.layout.detial_orderguide, null);
            orderGuideTitleText = (TextView) v
                    .findViewById(R.id.tvPriceExplainTitle);
            orderGuideContentText = (TextView) v
                    .findViewById(R.id.tvPriceExplainContent);
            OrderGuide orderGuide = orderGuides.get(i);
            if (!TextUtils.isEmpty(orderGuide.title)) {
                orderGuideTitleText.setVisibility(View.VISIBLE);
                orderGuideTitleText.setText(orderGuide.title);
            }
            orderGuideContentText.setText(orderGuide.desc);
            orderGuideContent.addView(v);
        }

    }

    /**
     * 添加价格说明
     *
     * @param priceExplains
     */
    private void addPriceExplains(ArrayList<PriceExplain> priceExplains) {
        // Same pattern for price explanations: each entry's typename becomes the row title and its
        // price_explan the text, with no empty checks.
        int size = priceExplains.size();
        for (int i = 0; i < size; i++) {
            View v = inflater.inflate(R.layout.detial_price_explain, null);
            priceExplainTitleText = (TextView) v
                    .findViewById(R.id.tvPriceExplainTitle);
            priceExplainContentText = (TextView) v
                    .findViewById(R.id.tvPriceExplainContent);
            PriceExplain priceExplain = priceExplains.get(i);
            priceExplainTitleText.setText(priceExplain.typename);
            priceExplainContentText.setText(priceExplain.price_explan);
            priceExplainContent.addView(v);
        }

    }

    /**
     * 添加旅游服务商信息
     *
     * @param lxs
     */
    private void addTravelServiceInfo(TravelService lxs) {
        // Inflates one block holding the service name. The address, telephone, fax and email rows
        // become visible only when their value is a non-empty string. All four values must be
        // non-null, because each is compared with equals.
        View v = inflater.inflate(R.layout.detial_travel_service_info, null);
        travelServiceAddressText = (TextView) v
                .findViewById(R.id.tvDetialTravelServiceAddress);
        travelServiceTelText = (TextView) v
                .findViewById(R.id.tvDetialTravelServiceTel);
        travelServiceFaxText = (TextView) v
                .findViewById(R.id.tvDetialTravelServiceFax);
        travelServiceEmailText = (TextView) v
                .findViewById(R.id.tvDetialTravelServiceEmail);
        travelServiceTitleText = (TextView) v
                .findViewById(R.id.tvTravelServiceTitle);
        travelServiceAddressLayout = (LinearLayout) v
                .findViewById(R.id.llDetialTravelServiceAddress);
        travelServiceTelLayout = (LinearLayout) v
                .findViewById(R.id.llDetialTravelServiceTel);
        travelServiceFaxLayout = (LinearLayout) v
                .findViewById(R.id.llDetialTravelServiceFax);
        travelServiceEmailLayout = (LinearLayout) v
                .findViewById(R.id.llDetialTravelServiceEmail);

        travelServiceTitleText.setText(lxs.title);
        if (!lxs.address.equals("")) {
            travelServiceAddressLayout.setVisibility(View.VISIBLE);
            travelServiceAddressText.setText(lxs.address);
        }

        if (!lxs.contact_tel.equals("")) {
            travelServiceTelLayout.setVisibility(View.VISIBLE);
            travelServiceTelText.setText(lxs.contact_tel);
        }
        if (!lxs.fax.equals("")) {
            travelServiceFaxLayout.setVisibility(View.VISIBLE);
            travelServiceFaxText.setText(lxs.fax);
        }
        if (!lxs.email.equals("")) {
            travelServiceEmailLayout.setVisibility(View.VISIBLE);
            travelServiceEmailText.setText(lxs.email);
        }
        travelServiceContent.addView(v);

    }

    /**
     * 添加日期分解
     *
     * @param rfJourneys
     */
    private void addRfJourneys(ArrayList<RFJourney> rfJourneys) {
        // One row per day, labelled "第N天" from day.day, so day 2 gives 第2天. The title and lodging
        // (zhu) rows appear only for non-empty strings, and title, zhu and chi must be non-null.
        // chi holds meal flags read at indices 0, 1 and 2 for the morning, lunch and dinner views,
        // so it needs at least three entries.
        int size = rfJourneys.size();
        for (int i = 0; i < size; i++) {
            View v = inflater.inflate(R.layout.detial_rf_travel, null);
            rfJourneyTitleText = (TextView) v
                    .findViewById(R.id.tvRFJourneyTitle);
            rfJourneyDayText = (TextView) v.findViewById(R.id.tvRFJourneyDay);
            rfJourneyContentText = (TextView) v
                    .findViewById(R.id.tvDetialRFJourneyContent);
            rfJourneyEatMorningText = (TextView) v
                    .findViewById(R.id.tvDetialRfJourneyContentEatMorning);
            rfJourneyEatLunchText = (TextView) v
                    .findViewById(R.id.tvDetialRfJourneyContentEatLunch);
            rfJourneyEatDinnerText = (TextView) v
                    .findViewById(R.id.tvDetialRfJourneyContentEatDinner);
            rfJourneyLiveText = (TextView) v
                    .findViewById(R.id.tvDetialRfJourneyContentLive);
            rfJourneyTitleLayout = (LinearLayout) v
                    .findViewById(R.id.llRFJourneyTitle);
            rfJourneyLiveLayout = (LinearLayout) v
                    .findViewById(R.id.llDetialRfJourneyContentLive);

            RFJourney day = rfJourneys.get(i);
            rfJourneyDayText.setText("第" + day.day + "天");
            if (!day.title.equals("")) {
                rfJourneyTitleLayout.setVisibility(View.VISIBLE);
                rfJourneyTitleText.setText(day.title);
            }
            rfJourneyContentText.setText(TextFormatUtil.formatText(day.content));
            if (!day.zhu.equals("")) {
                rfJourneyLiveLayout.setVisibility(View.VISIBLE);
                rfJourneyLiveText.setText(day.zhu);
            }

            // Example: chi {1, 0, 1} shows V for morning, X for lunch and V for dinner.
            int[] chi = day.chi;
            setYesNoText(rfJourneyEatMorningText, chi[0]);
            setYesNoText(rfJourneyEatLunchText, chi[1]);
            setYesNoText(rfJourneyEatDinnerText, chi[2]);
            rfJourneyContent.addView(v);
        }

    }

    /**
     * A value of 0 gives a red X; any other value, negatives included, gives a green V.
     */
    private void setYesNoText(TextView textView, int canEat) {
        if (canEat == 0) {
            textView.setText("X");
            textView.setTextColor(getResources().getColor(R.color.red));
        } else {
            textView.setText("V");
            textView.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * 线路小头像
     *
     * @param smallPic
     */
    private void loadSmallPic(String smallPic) {
        // Loads the picture into the view with id ivIcon through AppHelper, passing 0 as the last
        // argument.
        AppHelper.setViewImage(this, smallPic, R.id.ivIcon, 0);
    }

    /**
     * Intent for the online path, where loadDetial posts to the given URL. The city is stored
     * under city_name.
     */
    public static Intent createIntent(Context context, String url, String city) {
        Intent intent = new Intent(context, TravelLineDetialActivity.class);
        intent.putExtra("url_detial", url);
        intent.putExtra("city_name", city);
        return intent;
    }

    /**
     * 离线intent
     *
     * @param context
     * @param favorites
     * @param cityName
     */
    public static Intent createOfflineIntent(Context context,
                                             Favorites favorites, String cityName) {
        // Intent for the offline path. The Favorites object travels as a Serializable extra and no
        // URL is set, so loadDetial reads the cache first and builds the URL only on a miss.
        Intent intent = new Intent(context, TravelLineDetialActivity.class);
        intent.putExtra("city_name", cityName);
        intent.putExtra("offline_fav", favorites);
        return intent;
    }

    /**
     * 旋转箭头图标
     *
     * @param arrowImage
     * @param angle
     */
    private static void rotateArrow(ImageView arrowImage, int angle) {
        // The turn pivots on the view's centre. fillAfter keeps the end angle once the 500 ms
        // animation ends, and fillBefore false applies no start transformation before it runs.
        // Callers pair +180 with the bitmap from rotateCityIcon(this, 0), and −180 with the bitmap
        // from rotateCityIcon(this, 180).
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, angle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillBefore(false);
        rotateAnimation.setDuration(500);
        arrowImage.startAnimation(rotateAnimation);
    }

    /**
     * 滚动到指定视图
     *
     * @param viewId
     */
    private void scrollToView(int viewId) {
        // The offset is the header's y position on screen minus its height minus 25 px, sent as
        // message 11 so the handler scrolls by it. Example: a header at y 900 with height 60
        // scrolls the content down by 815 px.
        findViewById(viewId).getLocationOnScreen(screenLocation);
        Message msg = new Message();
        msg.what = 11;
        msg.obj = screenLocation[1] - findViewById(viewId).getHeight() - 25;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up is consumed, because true is returned for all keys. The back key finishes
        // with result 11 only when a favorite changed; otherwise no result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultChanged) {
                setResult(11);
            }
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each section header toggles its content. Collapsing hides the content and turns the
        // arrow back; expanding shows it, turns the arrow and scrolls the header into view.
        switch (v.getId()) {
            // The favorites guide image slides out and is removed, and "first" is stored as true
            // in the private fav_guide preferences with a synchronous commit.
            case R.id.ivFavGuide:
                Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.slide_down_out);
                favGuideIcon.startAnimation(animation);
                favGuideIcon.setVisibility(View.GONE);
                SharedPreferences.Editor editor = getSharedPreferences("fav_guide",
                        Context.MODE_PRIVATE).edit();
                editor.putBoolean("first", true);
                editor.commit();
                break;
            case R.id.ivBack:
                // The back image returns 111, unlike the back key, which returns 11 or nothing.
                setResult(111);
                finish();
                break;
            case R.id.llTravelService:
                if (serviceExpanded) {
                    travelServiceContent.setVisibility(View.GONE);
                    serviceExpanded = false;
                    serviceArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 180));
                    rotateArrow(serviceArrow, -180);
                } else {
                    travelServiceContent.setVisibility(View.VISIBLE);
                    serviceExpanded = true;
                    serviceArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                    rotateArrow(serviceArrow, 180);
                    scrollToView(R.id.llTravelService);
                }
                break;
            // Reloads by running loadDetial again.
            case R.id.llReloadBtn:
                loadDetial();
                break;
            case R.id.ivTravelLineCollect:
                MobclickAgent.onEvent(this, "line_fav");
                toggleCollect();
                break;
            // Shares plain text through a chooser. The text combines the formatted title with a
            // page URL built by appending the service id and then the line id directly, with no
            // separator, both inserted into the share_line string.
            case R.id.ivTravelLineShare: {
                MobclickAgent.onEvent(this, "share_line");
                String line_page_url = "http://www.tourline.example/xianlu/"
                        + travelLineDetial.lxs.id + travelLineDetial.xianlu.id;
                String line_title = TextFormatUtil
                        .formatText(travelLineDetial.xianlu.title);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
                        R.string.share_line, line_title, line_page_url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "分享"));
            }
            break;

            // Opens the service's detail screen for its lxs id; that screen's result comes back
            // through onActivityResult.
            case R.id.llLineDetialService: {
                String lxsUrl = "http://app.tourline.example/app.php?c=ios_lxs&m=lxs_show"
                        + "&lxs_id=" + travelLineDetial.lxs.id + AppConfig.urlSuffix;
                startActivityForResult(
                        TravelServiceDetialActivity.createIntent(this, lxsUrl),
                        0);
            }
            break;

            case R.id.llDetialCharacteristic:
                if (characteristicExpanded) {
                    characteristicContent.setVisibility(View.GONE);
                    characteristicExpanded = false;
                    characteristicArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 180));
                    rotateArrow(characteristicArrow, -180);
                } else {

                    characteristicContent.setVisibility(View.VISIBLE);
                    characteristicExpanded = true;
                    characteristicArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                    rotateArrow(characteristicArrow, 180);
                    scrollToView(R.id.llDetialCharacteristic);
                }
                break;
            case R.id.llDetialRfJourney:
                if (rfJourneyExpanded) {
                    rfJourneyContent.setVisibility(View.GONE);
                    rfJourneyExpanded = false;
                    rfJourneyArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 180));
                    rotateArrow(rfJourneyArrow, -180);
                } else {
                    rfJourneyContent.setVisibility(View.VISIBLE);
                    rfJourneyExpanded = true;
                    rfJourneyArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                    rotateArrow(rfJourneyArrow, 180);
                    scrollToView(R.id.llDetialRfJourney);
                }
                break;
            case R.id.llPriceExplain:
                if (priceExplainExpanded) {
                    priceExplainContent.setVisibility(View.GONE);
                    priceExplainExpanded = false;
                    priceExplainArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 180));
                    rotateArrow(priceExplainArrow, -180);
                } else {
                    priceExplainContent.setVisibility(View.VISIBLE);
                    priceExplainExpanded = true;
                    priceExplainArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                    rotateArrow(priceExplainArrow, 180);
                    scrollToView(R.id.llPriceExplain);
                }
                break;
            case R.id.llOrderGuide:
                if (orderGuideExpanded) {
                    orderGuideContent.setVisibility(View.GONE);
                    orderGuideExpanded = false;
                    orderGuideArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 180));
                    rotateArrow(orderGuideArrow, -180);
                } else {
                    orderGuideContent.setVisibility(View.VISIBLE);
                    orderGuideExpanded = true;
                    orderGuideArrow.setImageBitmap(AppHelper.rotateCityIcon(this, 0));
                    rotateArrow(orderGuideArrow, 180);
                    scrollToView(R.id.llOrderGuide);
                }
                break;
            // ACTION_DIAL opens the dialer with the number shown in telText; it does not place the
            // call.
            case R.id.llDetilTel: {
                MobclickAgent.onEvent(this, "line_tel");
                // 打电话
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + telText.getText().toString()));

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
            case R.id.llDetilOrder: {
                MobclickAgent.onEvent(this, "line_order");
                // 订购
                startOrder();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Handles result codes from started screens: 14 runs toggleCollect, 13 runs startOrder, and
     * 111 is passed on to this screen's caller before finishing. The request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 14) {
            toggleCollect();
        }
        if (resultCode == 13) {
            startOrder();
        }
        if (resultCode == 111) {
            setResult(111);
            finish();
        }
    }

    /**
     * 点击后实现收藏/取消收藏功能
     */
    private void toggleCollect() {

        // Nothing happens before the detail has loaded. The old dialog is dismissed before a new
        // one is shown, so only one stays open.
        if (travelLineDetial != null) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = AppHelper.showLoadingDialog(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Logged in: the server favorite id decides. favId above 0 means the server
                    // holds the favorite; isCollected with favId not above 0 means only a local
                    // copy exists.
                    if (AppConfig.isLoggedIn) { // 登陆了
                        if (favId > 0 || isCollected) { // 已经收藏了
                            // Local-only favorite: it is removed from the cache without any
                            // request, and the icon and toast are updated on the UI thread.
                            if (favId <= 0 && isCollected) {
                                lineCache
                                        .deleteLineDetail(travelLineDetial.xianlu.id
                                                + "");
                                removeFavorite();
                                resultChanged = true;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        collectIcon
                                                .setImageResource(R.drawable.detial_favorite_nocollected);
                                        Toast.makeText(
                                                TravelLineDetialActivity.this,
                                                R.string.fav_cancel_successed,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                String favUrl = "";

                                // Cancelling: the icon is set to not collected before the request,
                                // and the cancel URL carries favId.
                                if (favId > 0) { // 已收藏，取消操作
                                    favUrl = "http://app.tourline.example/app.php?c=ios_account&m=cancel_fav"
                                            + "&fav_id=" + favId;
                                    // 设置未收藏
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            collectIcon
                                                    .setImageResource(R.drawable.detial_favorite_nocollected);

                                        }
                                    });
                                } else { // 未收藏，收藏操作
                                    favUrl = "http://app.tourline.example/app.php?c=ios_account&m=add_fav"
                                            + "&line_id=" + travelLineDetial.xianlu.id;
                                    updateCollectIcon(1);
                                }
                                // The request runs on this worker thread, and its reply is handled
                                // on the UI thread. A body containing "ok" counts as success, and
                                // favId decides whether that success was a cancel or an add.
                                favRequestUrl = favUrl + AppConfig.urlSuffix;
                                final String result = AppHelper
                                        .postWithSession(favRequestUrl);
                                if (!TextUtils.isEmpty(result)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Gson gson = new Gson();
                                            if (result.contains("ok")) {
                                                resultChanged = true;
                                                favOkState = gson.fromJson(result
                                                        .trim(),
                                                        new TypeToken<OKState>() {
                                                        }.getType());

                                                // After a cancel, favId and the parsed fav_id are
                                                // both reset to 0, so a later updateCollectIcon
                                                // falls back to the local cache; the cached detail
                                                // and the favorite record are deleted.
                                                if (favId > 0) {
                                                    favId = 0;
                                                    travelLineDetial.xianlu.fav_id = 0;
                                                    // 从离线数据删除
                                                    lineCache
                                                            .deleteLineDetail(travelLineDetial.xianlu.id
                                                                    + "");
                                                    removeFavorite();
                                                    Toast.makeText(
                                                            TravelLineDetialActivity.this,
                                                            R.string.fav_cancel_successed,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                } else {
                                                    // After an add, the id from the reply's ok field
                                                    // becomes favId, and the favorite and the detail are
                                                    // stored locally for offline use.
                                                    favId = favOkState.ok;
                                                    Toast.makeText(
                                                            TravelLineDetialActivity.this,
                                                            R.string.collect_successed,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    addFavorite();
                                                    saveLineOffline(
                                                            travelLineDetial,
                                                            lineBitmap);
                                                }
                                            } else {
                                                // 设置为原来的状态
                                                updateCollectIcon(favId);
                                                // Failure: the icon is restored from favId, and the
                                                // error string is trimmed and parsed as an int. Only
                                                // ERROR_COLLECTED shows a message; the other listed
                                                // codes are silent. A non-numeric error throws
                                                // NumberFormatException.
                                                favErrorState = gson
                                                        .fromJson(
                                                                result.trim(),
                                                                new TypeToken<FavErrorState>() {
                                                                }.getType());
                                                switch (Integer
                                                        .parseInt(favErrorState.error
                                                                .trim())) {
                                                    case FavErrorState.ERROR_NO_ID:
                                                        break;
                                                    case FavErrorState.ERROR_NO_LINE:
                                                        break;
                                                    case FavErrorState.ERROR_NO_WORK:
                                                        break;
                                                    case FavErrorState.ERROR_COLLECTED: // 已收藏过了
                                                        Toast.makeText(
                                                                TravelLineDetialActivity.this,
                                                                R.string.collect_collected,
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                        break;
                                                }
                                            }
                                        }

                                    });

                                } else {
                                    // An empty reply restores the icon from favId and shows the
                                    // timeout toast.
                                    updateCollectIcon(favId);
                                    AppHelper
                                            .showTimeoutToast(TravelLineDetialActivity.this);
                                }
                            }

                        } else { // 未收藏
                            // Not collected: the add request goes out with the collected icon
                            // already shown, and the reply is handled the same way as in the
                            // branch above.
                            String favUrl = "http://app.tourline.example/app.php?c=ios_account&m=add_fav"
                                    + "&line_id=" + travelLineDetial.xianlu.id;
                            updateCollectIcon(1);
                            favRequestUrl = favUrl + AppConfig.urlSuffix;
                            final String result = AppHelper
                                    .postWithSession(favRequestUrl);
                            if (!TextUtils.isEmpty(result)) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Gson gson = new Gson();
                                        if (result.contains("ok")) {
                                            resultChanged = true;
                                            favOkState = gson
                                                    .fromJson(
                                                            result.trim(),
                                                            new TypeToken<OKState>() {
                                                            }.getType());
                                            if (favId > 0) {
                                                favId = 0;
                                                travelLineDetial.xianlu.fav_id = 0;
                                                // 从离线数据删除
                                                lineCache
                                                        .deleteLineDetail(travelLineDetial.xianlu.id
                                                                + "");
                                                removeFavorite();
                                                Toast.makeText(
                                                        TravelLineDetialActivity.this,
                                                        R.string.fav_cancel_successed,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            } else {
                                                favId = favOkState.ok;
                                                Toast.makeText(
                                                        TravelLineDetialActivity.this,
                                                        R.string.collect_successed,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                addFavorite();
                                                saveLineOffline(travelLineDetial,
                                                        lineBitmap);
                                            }
                                        } else {
                                            // 设置为原来的状态
                                            updateCollectIcon(favId);
                                            favErrorState = gson
                                                    .fromJson(
                                                            result.trim(),
                                                            new TypeToken<FavErrorState>() {
                                                            }.getType());
                                            switch (Integer
                                                    .parseInt(favErrorState.error
                                                            .trim())) {
                                                case FavErrorState.ERROR_NO_ID:
                                                    break;
                                                case FavErrorState.ERROR_NO_LINE:
                                                    break;
                                                case FavErrorState.ERROR_NO_WORK:
                                                    break;
                                                case FavErrorState.ERROR_COLLECTED: // 已收藏过了
                                                    Toast.makeText(
                                                            TravelLineDetialActivity.this,
                                                            R.string.collect_collected,
                                                            Toast.LENGTH_SHORT).show();
                                                    break;
                                            }
                                        }
                                    }

                                });

                            } else {
                                updateCollectIcon(favId);
                                AppHelper
                                        .showTimeoutToast(TravelLineDetialActivity.this);
                            }
                        }
                    } else { // 未登录
                        // Not logged in: the favorite lives only in the local cache. isCollected
                        // chooses between delete and add, and the icon is updated with 0 or 1 to
                        // match.
                        if (isCollected) {
                            // 删除
                            lineCache.deleteLineDetail(travelLineDetial.xianlu.id
                                    + "");
                            removeFavorite();
                            updateCollectIcon(0);
                            isCollected = false;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(
                                            TravelLineDetialActivity.this,
                                            R.string.fav_cancel_successed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // 添加
                            addFavorite();
                            saveLineOffline(travelLineDetial, lineBitmap);
                            updateCollectIcon(1);
                            isCollected = true;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(
                                            TravelLineDetialActivity.this,
                                            R.string.collect_successed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                        // Any local toggle marks the result as changed.
                        resultChanged = true;
                    }

                    // Posted last from this thread, so on the UI queue it runs after the runnables
                    // posted above, including the reply handling.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Requires a loaded detail. The order request uses the line and service ids, and loadingDialog
     * is shown here, so it must already exist.
     */
    private void startOrder() {
        if (travelLineDetial != null) {
            final String orderUrl = "http://app.tourline.example/app.php?c=ios_order&m=order_add"
                    + "&line_id="
                    + travelLineDetial.xianlu.id
                    + "&lxs_id="
                    + travelLineDetial.lxs.id;

            loadingDialog.show();
            if (!orderUrl.equals("")) {

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        orderRequestUrl = orderUrl + AppConfig.urlSuffix;


                        // Logged in: the order request runs first, then the price list request on
                        // a second thread, and finally OrderActivity starts on the UI thread with
                        // the OrderBook, the PriceList and the service id.
                        if (AppConfig.isLoggedIn) {
                            final String resultJson = AppHelper
                                    .postWithSession(orderRequestUrl);
                            if (!TextUtils.isEmpty(resultJson)) {
                                // A body containing "error" is reported through showErrorMessage
                                // with the ErrorState's error.
                                if (resultJson.contains("error")) {
                                    loadingDialog.dismiss();
                                    final ErrorState errorState = AppHelper
                                            .parseErrorState(resultJson);
                                    AppHelper
                                            .showErrorMessage(errorState.error,
                                                    TravelLineDetialActivity.this,
                                                    loadingDialog);

                                } else {
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {

                                            Gson gson = new Gson();
                                            final OrderBook orderBook = gson
                                                    .fromJson(
                                                            resultJson.trim(),
                                                            new TypeToken<OrderBook>() {
                                                            }.getType());
                                            if (orderBook != null) {
                                                // Prices are requested for the first price type
                                                // only, so price_type needs at least one entry. A
                                                // null OrderBook or price list only dismisses the
                                                // dialog through message 10.
                                                String priceUrl = "http://app.tourline.example/app.php?c=ios_order&m=price_list"
                                                        + "&line_id="
                                                        + orderBook.line_info.id
                                                        + "&type_id="
                                                        + orderBook.price_type
                                                        .get(0).id
                                                        + AppConfig.urlSuffix;
                                                String resultJson = AppHelper
                                                        .postWithSession(priceUrl);
                                                final List<Price> prices = AppHelper
                                                        .parsePriceList(resultJson);
                                                // PriceList wraps the parsed list so it can be
                                                // handed to OrderActivity.newIntent.
                                                final PriceList priceList = new PriceList();
                                                priceList.price = prices;
                                                if (prices != null) {
                                                    handler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            loadingDialog.dismiss();
                                                            startActivityForResult(
                                                                    OrderActivity
                                                                            .newIntent(
                                                                                    TravelLineDetialActivity.this,
                                                                                    orderBook,
                                                                                    priceList,
                                                                                    travelLineDetial.lxs.id),
                                                                    0);
                                                        }
                                                    });
                                                } else {
                                                    handler.sendEmptyMessage(10);
                                                }
                                            } else {
                                                handler.sendEmptyMessage(10);
                                            }

                                        }
                                    }).start();

                                }
                            } else {
                                // An empty order reply shows the timeout toast and dismisses the
                                // dialog through message 10.
                                AppHelper
                                        .showTimeoutToast(TravelLineDetialActivity.this);
                                handler.sendEmptyMessage(10);
                            }
                        } else {
                            // 显示登录页面
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // The account screen receives orderRequestUrl; if it returns
                                    // result code 13, onActivityResult runs startOrder again.
                                    Toast.makeText(
                                            TravelLineDetialActivity.this,
                                            R.string.collect_login_first,
                                            Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                    startActivityForResult(
                                            MyAccountActivity.newOrderIntent(
                                                    TravelLineDetialActivity.this,
                                                    orderRequestUrl), 0);
                                }
                            });
                        }

                    }
                }).start();
            }
        }
    }

    /**
     * 移除收藏
     */
    final void removeFavorite() {
        // Removes the favorite state and the favorite record, both keyed by the line id string;
        // the callers delete the cached detail separately.
        lineCache.deleteFavoriteState(travelLineDetial.xianlu.id + "");
        lineCache.deleteFavorite(travelLineDetial.xianlu.id + "");
        isCollected = false;
    }

    /**
     * 添加收藏
     */
    final void addFavorite() {
        // Copies the line's list fields and its service id into a Favorites record, with addtime
        // taken from System.currentTimeMillis. The record is stored with lineBitmap, together with
        // a favorite state for AppConfig.uid with status 0. An IOException is only printed.
        Favorites newFavorite = new Favorites();
        String hits = travelLineDetial.xianlu.hits + "";

        newFavorite.addtime = (int) System.currentTimeMillis();
        newFavorite.hits = hits;
        newFavorite.from_city = travelLineDetial.xianlu.from_city;
        newFavorite.typeid2 = travelLineDetial.xianlu.typeid2;
        newFavorite.price_cncn = travelLineDetial.xianlu.price_cncn;
        newFavorite.title = travelLineDetial.xianlu.title;
        newFavorite.line_id = travelLineDetial.xianlu.id + "";
        newFavorite.lxs_id = travelLineDetial.lxs.id + "";
        newFavorite.smallpic = travelLineDetial.xianlu.smallpic;
        try {
            lineCache.saveFavorite(newFavorite, lineBitmap);
            lineCache.saveFavoriteState(AppConfig.uid, 0, travelLineDetial.xianlu.id
                    + "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

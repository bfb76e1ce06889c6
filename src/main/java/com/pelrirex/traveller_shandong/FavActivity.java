/*
 * Hosts two swipeable favorites lists, a local one and an account one, in a ViewPager whose page
 * changes are mirrored by a SwipeyTabs strip and by two header icons. The tabs, the header areas
 * and the tab labels all switch pages through setCurrentItem. Each fragment reports edits through
 * a listener callback that only sets a flag. When the user then moves to the other tab, that tab's
 * fragment is refreshed and the flag is cleared. Results from child screens either close this
 * screen (111) or refresh both lists (11 or 100).
 */
package com.pelrirex.traveller_shandong;

import com.umeng.analytics.MobclickAgent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.adapter.TabViewProvider;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.view.SwipeyTabs;

public class FavActivity extends FragmentActivity
                implements View.OnClickListener,
                           OnlineFavoritesFragment.FavoritesListener,
                           LocalFavoritesFragment.LocalFavoritesListener{

    
    /**
     * The array length sets the page count, and each index is a page position: 0 is the local list
     * and 1 the account list, which onActivityResult and PageListener rely on.
     */
    private static final String[]          TAB_TITLES = new String[] { "LOCAL", "ACCOUNT" };
    
    private ViewPager viewPager;
    private SwipeyTabs tabs;
    
    private RelativeLayout localFavLayout = null;
    private RelativeLayout accountFavLayout = null;
    private ImageView      localFavIcon = null;
    private ImageView      accountFavIcon = null;
    private TextView       titleView;
    
    /**
     * Set by onFavoritesEvent when the account list changes; read and cleared when page 0 is
     * shown, to refresh the local list.
     */
    private boolean accountFavUpdate = false;
    /**
     * Set by onLocalEvent when the local list changes; read and cleared when page 1 is shown, to
     * refresh the account list.
     */
    private boolean localFavUpdate = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav);
        
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (SwipeyTabs) findViewById(R.id.swipeytabs);
        TabsAdapter adapter = new TabsAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabs.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The pager keeps one page listener: PageListener hands the page events on to the tabs.
        viewPager.setOnPageChangeListener(new PageListener());
        
        localFavLayout = (RelativeLayout) findViewById(R.id.llFavLocal);
        accountFavLayout = (RelativeLayout) findViewById(R.id.llFavAccount);
        localFavIcon = (ImageView) findViewById(R.id.ivFavLocal);
        accountFavIcon = (ImageView) findViewById(R.id.ivFavAccount);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.fav);
        // Auto-login runs on its own thread so its network work stays off the UI thread; it is
        // skipped in debug builds and when no network is reported.
        if(!AppConfig.isDebug && AppHelper.isNetworkAvailable(this)){
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    AppHelper.autoLogin();
                }
            }).start();
    
        }
        
        localFavLayout.setOnClickListener(this);
        accountFavLayout.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
     
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes 111 on to this screen's own caller and closes, so a back press on a child screen
        // also closes this one.
        if(resultCode == 111){
            setResult(111);
            finish();
        }
        // For result codes 11 and 100 both lists are reloaded, whichever page is currently shown.
        if(resultCode == 11 || resultCode == 100){
            // FragmentPagerAdapter.instantiateItem returns the fragment already attached for that
            // position when there is one, and creates one through getItem only otherwise, so this
            // reaches the live page fragment.
            LocalFavoritesFragment localFragment = (LocalFavoritesFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            if(localFragment != null)
                localFragment.refresh();
            OnlineFavoritesFragment onlineFragment = (OnlineFavoritesFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
            if(onlineFragment != null)
                onlineFragment.refresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.llFavLocal:
            viewPager.setCurrentItem(0);
            break;
            
        case R.id.llFavAccount:
            viewPager.setCurrentItem(1);
            break;

        case R.id.ivBack:
            setResult(111);
            finish();
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Supplies the fragment for each position to the pager and a clickable label for each position
     * to SwipeyTabs, so both use the same count and titles.
     */
    private final class TabsAdapter extends FragmentPagerAdapter implements TabViewProvider {

        private final Context context;

        public TabsAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0){
                return LocalFavoritesFragment.newInstance(TAB_TITLES[position]);
            }else if(position == 1){
                return OnlineFavoritesFragment.newInstance(TAB_TITLES[position]);
            }else{
                return LocalFavoritesFragment.newInstance(TAB_TITLES[position]);
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public int getTabCount() {
            return getCount();
        }

        @Override
        public TextView getTabView(final int position, SwipeyTabs container) {
            TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.swipey_tab_indicator, container, false);
            view.setText(TAB_TITLES[position]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            return view;
        }
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            tabs.onPageScrollStateChanged(state);
        }
        @Override
        public void onPageSelected(int page) {
            tabs.onPageSelected(page);
            if(page == 0){
                localFavIcon.setVisibility(View.VISIBLE);
                accountFavIcon.setVisibility(View.GONE);
                if(accountFavUpdate){
                    LocalFavoritesFragment localFragment = (LocalFavoritesFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
                    if(localFragment != null)
                        localFragment.refresh();
                }
                accountFavUpdate = false;
            }
            if(page == 1){
                localFavIcon.setVisibility(View.GONE);
                accountFavIcon.setVisibility(View.VISIBLE);
                if(localFavUpdate){
                    OnlineFavoritesFragment onlineFragment = (OnlineFavoritesFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
                    if(onlineFragment != null)
                        onlineFragment.refresh();
                }                
                localFavUpdate = false;
            }
        }
    }

    @Override
    public final void onLocalEvent() {
        localFavUpdate = true;
    }

    @Override
    public final void onFavoritesEvent() {
        accountFavUpdate = true;
    }
}

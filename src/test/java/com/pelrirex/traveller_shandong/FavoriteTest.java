/*
 * Drives the favourites screen through AppHost under Robolectric, covering the local tab
 * (favourites kept on the phone through LocalDataStore) and the account tab (favourites fetched
 * from the backend after login). Each test launches the app, picks a city and opens "我的收藏". The
 * list and rows helpers find the list on the pager's current page and count its data rows without
 * the footer. Backend behaviour is switched inside a test with setAnswering and answer. Login and
 * opening a line reuse the LineDetailTest helpers.
 */
package com.pelrirex.traveller_shandong;

import static com.pelrirex.traveller_shandong.LineDetailTest.login;
import static com.pelrirex.traveller_shandong.LineDetailTest.openLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model_new.Favorites;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;
import com.pelrirex.traveller_shandong.view.PullDownView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites: the local and the account tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	private static final int[] LINES = { 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1012 };

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
	}

	/** The favourites list on the current page of the pager. */
	private static ListView list(AppHost app) {
		// The pager keeps neighbouring pages as children too, so the current page has to be picked
		// out by position.
		ViewPager pager = (ViewPager) app.top().findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page's left edge is its index times the pager width. For example, with width 480
			// and current item 1, the page whose left is 480 is the one shown.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return ((PullDownView) pager.getChildAt(i).findViewById(R.id.pdvFavLists)).getListView();
			}
		}
		// Reached when no child sits at the current offset, for example before layout has run.
		throw new AssertionError("no current page");
	}

	private static int rows(AppHost app) {
		// The adapter count includes the footer that loads more while one remains. Subtracting
		// footers gives 10 for a full first page whether or not the footer is still shown.
		return list(app).getAdapter().getCount() - list(app).getFooterViewsCount();
	}

	@Test
	public void localFavouritesPageOpenOfflineDeleteAndUpload() throws Exception {
		AppHost app = AppHost.launch().tap("济南");
		// Collecting while logged out stores the line and its detail on the phone. This detail is
		// what is later shown with the backend silent.
		openLine(app, 1021).tapId("ivTravelLineCollect").back();
		LocalDataStore store = LocalDataStore.getInstance(app.top());
		for (int id : LINES) {
			Favorites f = new Favorites();
			f.line_id = id + "";
			f.lxs_id = "501";
			f.title = "线路" + id;
			f.hits = "1";
			store.saveFavorite(f, null);
			// Keeps each save in its own millisecond.
			Thread.sleep(2);
		}
		app.tap("我的收藏");
		app.top(FavActivity.class);
		assertEquals(10, rows(app));
		app.tap("更多");
		assertEquals(12, rows(app));
		// Once every local favourite is shown, the footer is gone.
		assertEquals(0, list(app).getFooterViewsCount());

		// With the backend silent, the detail can only come from the store.
		AppHost.backend().setAnswering(false);
		app.tap("崂山一日游");
		app.top(TravelLineDetialActivity.class);
		assertTrue("the stored detail, with no network", app.shows("游览崂山太清宫。"));
		AppHost.backend().setAnswering(true);
		app.back();

		// The row's state button needs an account. Logged out, it toasts and opens the login
		// screen instead.
		app.tapId("rlFavCollectState");
		assertTrue(app.newToasts().contains("请先登录"));
		app.top(MyAccountActivity.class);
		app.back();

		// A long press offers deletion, confirmed by "确定". Deleting also clears the stored
		// download state.
		app.longTap("线路1012").top(FavActivity.class);
		app.tap("确定");
		assertTrue(app.newToasts().contains("已取消收藏"));
		assertFalse(store.hasFavoriteDownloadState("1012"));

		app.tap("账户收藏").tap("登录");
		login(app, "shandong", "travel123");
		// Logged in, uncollecting from the detail screen takes effect on the local list once Back
		// returns to it.
		app.tap("本地收藏").tap("更多").tap("崂山一日游").tapId("ivTravelLineCollect");
		assertTrue(app.newToasts().contains("已取消收藏"));
		app.back();
		assertEquals("logged in, the uncollected line leaves the list on Back", 10, rows(app));
	}

	@Test
	public void uploadALocalFavouriteToTheAccount() {
		AppHost app = AppHost.launch().tap("济南");
		// Collected logged out, so the line is local only and the account starts empty.
		openLine(app, 1021).tapId("ivTravelLineCollect").back();
		app.tap("我的收藏").tap("账户收藏").tap("登录");
		login(app, "shandong", "travel123");
		app.top(FavActivity.class);
		assertTrue(app.shows("还没有收藏"));

		app.tap("本地收藏").tapId("rlFavCollectState");
		assertTrue(app.newToasts().contains("已上传到账户"));
		app.tap("账户收藏");
		assertTrue("the account tab took the change", app.shows("崂山一日游"));
	}

	@Test
	public void accountFavouritesLoginFirstPageOpenDownloadCancel() {
		AppHost app = AppHost.launch().tap("济南").tap("我的收藏").tap("账户收藏");
		assertTrue(app.shows("登录后查看账户中的收藏"));
		app.tap("登录");
		login(app, "shandong", "travel123");
		app.back();
		// Fills the account directly, using the session that login left behind.
		for (int id : LINES) {
			assertTrue(AppHelper.postWithSession("http://app.tourline.example/app.php?c=ios_account&m=add_fav&line_id=" + id
					+ AppConfig.urlSuffix).contains("ok"));
		}
		app.tap("我的收藏").tap("账户收藏");
		assertEquals(10, rows(app));
		// Empty answers to detail requests make the download fail. The answered counter then shows
		// the request was tried three times.
		AppHost.backend().answer("m=xianlu_show", "");
		ListView l = list(app);
		// Presses the state button of the second data row, counting past any headers.
		l.getChildAt(l.getHeaderViewsCount() + 1).findViewById(R.id.rlFavCollectState).performClick();
		app.settle();
		assertEquals("three tries for a detail that doesn't come", 3, AppHost.backend().answered());
		AppHost.backend().answer("page=2", "");
		app.tap("更多");
		assertEquals("three tries for a page that doesn't come", 3, AppHost.backend().answered());
		assertEquals(10, rows(app));
		// Null clears the override, so the next "更多" gets the real page and the count reaches 11.
		AppHost.backend().answer(null, null);
		app.tap("更多");
		assertEquals(11, rows(app));

		app.tap("济南泉城一日游");
		app.top(TravelLineDetialActivity.class);
		app.back();

		LocalDataStore store = LocalDataStore.getInstance(app.top());
		app.tapId("rlFavCollectState");
		// The download state is set at once, but the detail arrives only after settle.
		assertTrue(app.newToasts().contains("已下载，可离线查看"));
		assertTrue(store.hasFavoriteDownloadState("1012"));
		app.settle();
		assertTrue("the detail is kept for offline use", store.hasLineDetail("1012"));

		app.longTap("济南泉城一日游").top(FavActivity.class);
		app.tap("确定");
		assertTrue(app.newToasts().contains("已取消收藏"));
		assertEquals(10, rows(app));
	}

	@Test
	public void accountTabShowsEmptyAndNetworkErrors() {
		AppHost app = login(AppHost.launch().tap("济南").tap("我的账户"), "shandong", "travel123").back();
		app.tap("我的收藏").tap("账户收藏");
		assertTrue("501: no favourites", app.shows("还没有收藏"));
		app.back();

		// Without an answer the account tab shows the reload panel. Reload succeeds once the
		// backend answers again.
		AppHost.backend().setAnswering(false);
		app.tap("我的收藏").tap("账户收藏");
		assertTrue("no answer: the reload panel", app.shows("重新加载"));
		AppHost.backend().setAnswering(true);
		app.tap("重新加载");
		assertTrue(app.shows("还没有收藏"));
	}

	@Test
	public void switchTabsByTheTabBarTheHeadersAndSwiping() {
		AppHost app = AppHost.launch().tap("济南").tap("我的收藏");
		ViewPager pager = (ViewPager) app.top().findViewById(R.id.viewpager);
		TextView localTab = (TextView) ((android.view.ViewGroup) app.top().findViewById(R.id.swipeytabs)).getChildAt(0);
		TextView accountTab = (TextView) ((android.view.ViewGroup) app.top().findViewById(R.id.swipeytabs)).getChildAt(1);

		app.tap("ACCOUNT");
		assertEquals(1, pager.getCurrentItem());
		assertEquals("the tab bar follows the pager", app.top().getResources().getColor(R.color.button_bg),
				accountTab.getCurrentTextColor());
		assertTrue(app.shows("登录后查看账户中的收藏"));

		app.tap("本地收藏");
		assertEquals(0, pager.getCurrentItem());
		assertEquals(app.top().getResources().getColor(R.color.button_bg), localTab.getCurrentTextColor());
		app.tap("账户收藏");
		assertEquals(1, pager.getCurrentItem());

		pager.beginFakeDrag();
		// A drag of 0.8 of the width toward the right moves from page 1 back to page 0.
		pager.fakeDragBy(pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		app.settle();
		assertEquals("swiped back to the local tab", 0, pager.getCurrentItem());
		assertEquals(app.top().getResources().getColor(R.color.button_bg), localTab.getCurrentTextColor());
	}
}

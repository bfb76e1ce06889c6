/*
 * Robolectric tests of the theme tours from the Qingdao home screen: the theme list with its
 * reload panel after a silent or unreadable backend, a sub-category's route list with its banners
 * and more footer, and a topic page reached from a banner. Failures are set up through
 * AppHost.backend() before or between taps, and tearDown resets AppHost after each test.
 */
package com.pelrirex.traveller_shandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Themes: the theme list, a sub-category's routes, a special topic's page. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
	}

	private static AppHost themes() {
		return AppHost.launch().tap("青岛").tap("主题游");
	}

	@Test
	public void themeListShowsEachThemeAndReloadsAfterAFailure() {
		// The backend is silenced before the theme screen opens, so the first load fails.
		AppHost.backend().setAnswering(false);
		AppHost app = themes();
		assertTrue(app.shows("重新加载"));
		assertFalse(app.shows("海滨度假"));

		AppHost.backend().setAnswering(true);
		AppHost.backend().answer("zhutiyou_index", "<html>Bad Gateway</html>");
		app.tap("重新加载");
		assertTrue("an unreadable answer is a failure too", app.shows("重新加载"));
		assertFalse(app.shows("加载中"));
		AppHost.backend().answer(null, null);
		// With the override taken back by answer(null, null), this reload gets the theme list.
		app.tap("重新加载");
		assertTrue(app.shows("海滨度假"));
		assertTrue(app.shows("沙滩/海岛/渔家乐"));
		assertTrue(app.shows("孔孟之乡/古城古镇/红色之旅"));
		// Until a header is opened, its sub-categories appear only inside the joined summary text,
		// not as texts of their own.
		assertFalse(app.texts().contains("渔家乐"));
		app.tap("海滨度假");
		assertTrue("the header opens its sub-categories", app.texts().contains("渔家乐"));
	}

	@Test
	public void subCategoryRoutesInTheCityWithBannersAndMore() {
		AppHost app = themes().tap("海滨度假").tap("沙滩");
		TravelLineThemeContentListActivity routes = app.top(TravelLineThemeContentListActivity.class);
		// With 10 routes the list has the more footer; with 1 route, as in the next test, it has
		// none.
		assertEquals(10, routes.themeContents.route_list.size());
		assertTrue(app.shows("【专题】碧海海岛游"));
		assertEquals("the more footer", 1, routes.listView.getFooterViewsCount());

		app.tap("青岛金沙滩一日游");
		app.top(TravelLineDetialActivity.class);
		assertTrue(app.shows("金沙滩戏水、沙雕。"));
		app.back();

		app.tap("更多");
		// More opens the quick-search results for the sub-category, here 9 lines.
		TravelLineQuickSearchResultActivity related = app.top(TravelLineQuickSearchResultActivity.class);
		assertTrue(app.shows("沙滩"));
		assertEquals(9, related.lineItems.size());
	}

	@Test
	public void moreShowsOnlyForAFullListThatHasMore() {
		AppHost app = themes().tap("海滨度假").tap("渔家乐");
		TravelLineThemeContentListActivity routes = app.top(TravelLineThemeContentListActivity.class);
		assertEquals(1, routes.themeContents.route_list.size());
		assertEquals(0, routes.listView.getFooterViewsCount());
	}

	@Test
	public void anErrorAnswerShowsTheReloadPanel() {
		AppHost app = themes();
		// An unknown theme id gets the reload panel, and reloading meets the same error again.
		app.start(TravelLineThemeContentListActivity.createIntent(app.top(), "沙滩", "no_such_theme"));
		assertTrue(app.shows("重新加载"));
		app.tap("重新加载");
		assertTrue(app.shows("重新加载"));

		// An unreadable detail answer makes both the route list and the topic page fail.
		AppHost.backend().answer("zhutiyou_detail", "<html>Bad Gateway</html>");
		app.start(TravelLineThemeContentListActivity.createIntent(app.top(), "沙滩", "no_such_theme"));
		assertTrue(app.shows("重新加载"));
		app.start(TravelLineThemeBannerActivity.newIntent(app.top(), "no_such_topic", "夏日沙滩"));
		assertTrue(app.shows("重新加载"));
		assertFalse("no loading dialog stays", app.shows("加载中"));
	}

	@Test
	public void aBannersTopicPageWithItsSections() {
		AppHost app = themes().tap("海滨度假").tap("沙滩");
		app.waitSeconds(3);
		app.tap("【专题】夏日沙滩");
		app.top(TravelLineThemeBannerActivity.class);
		assertTrue(app.shows("夏日沙滩"));
		assertTrue(app.shows("青岛、日照、威海的金沙滩，一站看全。"));
		assertTrue(app.shows("精选沙滩线路"));
		app.tap("日照海滨浴场二日游");
		app.top(TravelLineDetialActivity.class);
		assertTrue(app.shows("万平口"));
	}
}

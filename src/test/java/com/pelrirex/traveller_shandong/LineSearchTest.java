/*
 * Covers line search end to end. This includes advanced search with the server's options, and
 * keyword search with its five-entry history in LocalDataStore. It also checks the result list's
 * paging, sorting and refresh, and how empty, error and unreadable answers are handled. The
 * destinations grid and its line filters and the home's recommendations are tested too. home
 * launches the app and picks "济南" first, and titles turns result items into a list of titles for
 * comparison.
 */
package com.pelrirex.traveller_shandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.model_new.TravelLineItemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Line search, result lists, destinations and the home's recommendations. */
@RunWith(RobolectricTestRunner.class)
public class LineSearchTest {

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
	}

	private static AppHost home() {
		return AppHost.launch().tap("济南");
	}

	private static List<String> titles(List<TravelLineItemInfo> lines) {
		List<String> titles = new ArrayList<String>();
		for (TravelLineItemInfo line : lines) {
			titles.add(line.title);
		}
		return titles;
	}

	@Test
	public void advancedSearchWithTheServersOptionsAndAnotherSetOutCity() {
		// Each option comes from the server's choices. Picking "青岛" as the set-out city changes
		// the zone sent, which leaves one line.
		AppHost app = home().tap("线路搜索");
		app.tap("旅游类型").tap("本地游");
		app.tap("出游方式").tap("跟团游");
		app.tap("出发城市").tap("青岛");
		assertTrue(app.shows("青岛"));
		app.tap("搜索");
		TravelLineQuickSearchResultActivity results = app.top(TravelLineQuickSearchResultActivity.class);
		assertTrue(app.shows("青岛旅游线路"));
		assertEquals("the set-out city's zone is sent", Arrays.asList("崂山一日游"), titles(results.lineItems));
	}

	@Test
	public void keywordSearchKeepsAHistoryOfFive() {
		AppHost app = home().tap("线路搜索").tap("搜索").tap("搜索");
		app.top(TravelLineQuickSearchActivity.class);
		// Six keys go in, but the history keeps five, newest first, so "青岛" drops out. Searching
		// "泰山" again keeps a single entry.
		for (String key : new String[] { "青岛", "威海", "曲阜", "三亚", "北京", "泰山" }) {
			app.type("actvDestinationKey", key).tap("搜索").back();
		}
		app.type("actvDestinationKey", "泰山").tap("搜索");
		TravelLineQuickSearchResultActivity results = app.top(TravelLineQuickSearchResultActivity.class);
		assertEquals(Arrays.asList("泰山一日游 登岱顶观云海", "泰山自驾二日游"), titles(results.lineItems));

		LocalDataStore store = LocalDataStore.getInstance(app.top());
		assertEquals(Arrays.asList("泰山", "北京", "三亚", "曲阜", "威海"), store.getKeySearchList(0));
		app.back().type("actvDestinationKey", "");
		AutoCompleteTextView keyField = (AutoCompleteTextView) app.top().findViewById(R.id.actvDestinationKey);
		// Clicking the item view of history row 1 ("北京") removes that entry from the stored list.
		keyField.getAdapter().getView(1, null, null).findViewById(R.id.simple_item_1).performClick();
		assertEquals(Arrays.asList("泰山", "三亚", "曲阜", "威海"), store.getKeySearchList(0));
	}

	@Test
	public void aKeyListSearchesOnInTheCurrentCity() {
		AppHost app = home();
		// A search started from a key list stays in the current city. A new keyword search from
		// there gives "济南" results.
		app.start(TravelLineQuickSearchResultActivity.createKeyIntent(app.top(), "沙滩",
				"http://app.tourapp.example/app.php?c=ios_xianlu&m=xianlu&type_en=lvyou&zone_id=1505&q=%E6%B2%99%E6%BB%A9"));
		assertTrue(app.shows("沙滩"));
		app.tap("搜索");
		app.top(TravelLineQuickSearchActivity.class);
		app.type("actvDestinationKey", "泰山").tap("搜索");
		assertTrue(app.shows("济南旅游线路"));
	}

	@Test
	public void resultListSortsPagesRefreshesAndOpensALine() {
		AppHost app = home().tap("线路搜索").tap("搜索");
		TravelLineQuickSearchResultActivity results = app.top(TravelLineQuickSearchResultActivity.class);
		assertEquals(10, results.lineItems.size());
		// A "更多" that gets no answer adds nothing. It must also end its loading, or the next tap
		// would not fetch.
		AppHost.backend().setAnswering(false);
		app.tap("更多");
		assertEquals(10, results.lineItems.size());
		AppHost.backend().setAnswering(true);
		app.tap("更多");
		// The second page adds 5 lines to the first 10, and the list ends there.
		assertEquals("a page that didn't come ended its loading", 15, results.lineItems.size());
		assertEquals("the last page leaves no footer", 0, results.pullDownView.getListView().getFooterViewsCount());

		app.tap("价格↑");
		assertEquals("济南泉城一日游", results.lineItems.get(0).title);
		assertTrue(results.lineItems.get(0).price_cncn <= results.lineItems.get(9).price_cncn);
		app.tap("价格↓");
		assertEquals("泰国曼谷芭提雅六日游", results.lineItems.get(0).title);
		app.tap("人气");
		assertEquals("济南泉城一日游", results.lineItems.get(0).title);
		// After a sort the footer for more lines is shown again.
		assertEquals(1, results.pullDownView.getListView().getFooterViewsCount());
		app.tap("默认");
		assertEquals("泰山一日游 登岱顶观云海", results.lineItems.get(0).title);

		app.pullToRefresh();
		// A refresh goes back to the first page of 10.
		assertEquals(10, results.lineItems.size());

		app.tap("泰山一日游 登岱顶观云海");
		app.top(TravelLineDetialActivity.class);
		assertTrue(app.shows("专业导游全程陪同"));
	}

	@Test
	public void anEmptyResultSaysSoAndAnErrorAnswerIsToasted() throws Exception {
		// An empty result is toasted and leaves the list empty.
		AppHost app = home().tap("线路搜索").type("actvDestinationKey", "南极").tap("搜索");
		assertTrue(app.newToasts().contains("没有找到符合条件的结果"));
		assertEquals(0, app.top(TravelLineQuickSearchResultActivity.class).lineItems.size());

		// The answer for this zone is toasted as "未知错误" and offers reload.
		app.start(TravelLineQuickSearchResultActivity.createCityIntent(app.top(), "济南",
				"http://app.example/app.php?c=ios_xianlu&m=xianlu&type_en=lvyou&zone_id=9999"));
		assertTrue(app.newToasts().contains("未知错误"));
		assertTrue(app.shows("重新加载"));

		String url = "http://app.example/app.php?c=ios_xianlu&m=xianlu&type_en=lvyou&zone_id=1505";
		// Fetches the backend's normal answer and puts an empty "error" field first, by replacing
		// the first opening brace.
		String body = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		AppHost.backend().answer("zone_id=1505", body.replaceFirst("\\{", "{\"error\":\"\","));
		app.start(TravelLineQuickSearchResultActivity.createCityIntent(app.top(), "济南", url));
		assertFalse("an empty error field is no error", app.shows("重新加载"));
		assertTrue(app.top(TravelLineQuickSearchResultActivity.class).lineItems.size() > 0);
	}

	@Test
	public void destinationsGridOpensTheOpenOnes() {
		// A non-JSON answer must not leave the loading dialog up.
		AppHost.backend().answer("city_in_province", "<html>Bad Gateway</html>");
		AppHost app = home().tap("山东自由行");
		assertFalse("an unreadable answer leaves no loading dialog", app.shows("加载中"));
		AppHost.backend().answer(null, null);
		app.back().tap("山东自由行");
		TravelDistinationActivity grid = app.top(TravelDistinationActivity.class);
		GridView cities = (GridView) grid.findViewById(R.id.gvHotCities);
		// Builds the seventh cell directly. A closed city shows its close mark, and an open one,
		// such as index 1, hides it.
		View closed = cities.getAdapter().getView(6, null, cities);
		assertEquals("潍坊自由行", ((android.widget.TextView) closed.findViewById(R.id.tvHotCity)).getText());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.ivClose).getVisibility());
		assertEquals(View.GONE, cities.getAdapter().getView(1, null, cities).findViewById(R.id.ivClose).getVisibility());

		// Tapping a closed city stays on the grid.
		app.tap("潍坊自由行");
		app.top(TravelDistinationActivity.class);
		app.tap("青岛自由行");
		app.top(TravelLineActivity.class);
		assertTrue(app.shows("青岛旅游线路"));
		assertTrue(app.shows("崂山一日游"));
	}

	@Test
	public void destinationLinesFilterAndSwitchCity() {
		AppHost app = home().tap("山东自由行").tap("青岛自由行");
		app.tap("类型").tap("跟团游");
		// The filters narrow the results by type, then destination city, then spot, down to one
		// line.
		app.tap("目的地").tap("烟台").tap("蓬莱阁");
		TravelLineActivity lines = app.top(TravelLineActivity.class);
		assertEquals(1, lines.lines.size());
		assertTrue(app.shows("青岛出发 蓬莱长岛二日游"));

		// Switching city reopens the list for the new city's "自由行" lines only.
		app.tap("切换城市").tap("威海");
		lines = app.top(TravelLineActivity.class);
		assertTrue(app.shows("威海旅游线路"));
		assertTrue("reopened for its 自由行 lines", app.shows("威海自由行 海景公寓两晚"));
		assertFalse(app.shows("威海刘公岛 成山头二日游"));
	}

	@Test
	public void homeRecommendationsOpenTheirLines() {
		AppHost app = home();
		assertTrue(app.shows("热门推荐"));
		// A recommended city on the home opens its line results.
		app.tap("泰安");
		app.top(TravelLineQuickSearchResultActivity.class);
		assertTrue(app.shows("泰安旅游线路"));
		assertTrue(app.shows("泰山夜爬观日出"));
	}
}

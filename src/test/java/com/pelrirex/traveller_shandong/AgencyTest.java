/*
 * Drives the travel agency screens under Robolectric through AppHost, from the launcher into the
 * agency search form. The tests cover the certification and area filters and the keyword search,
 * the keyword history that LocalDataStore keeps, the grouped and paged result list with
 * pull-to-refresh, and empty and error results. They also cover the detail screen with its dial
 * intent and certificates. AppHost.reset after each test clears the backend and the singletons, so
 * the keyword history starts empty.
 */
package com.pelrirex.traveller_shandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Travel agencies: search, results, detail, certificates. */
@RunWith(RobolectricTestRunner.class)
public class AgencyTest {

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
	}

	private static AppHost searchForm() {
		return AppHost.launch().tap("济南").tap("旅行社");
	}

	@Test
	public void searchInOneCityWithCertificationAndKeyword() {
		AppHost app = searchForm();
		app.tap("认证情况").tap("已认证");
		app.tap("所在地区").tap("青岛");
		app.type("actQucikSearch", "崂山").tap("搜索");

		app.top(TravelServiceResultActivity.class);
		assertTrue(app.shows("崂山旅行社"));
		assertTrue(app.shows("共 （1）条"));
		assertFalse(app.shows("青岛海滨国际旅行社"));

		app.back();
		// After a search, the keyword is saved and the search field's adapter offers it first.
		AutoCompleteTextView keyField = (AutoCompleteTextView) app.top(TravelServiceActivity.class)
				.findViewById(R.id.actQucikSearch);
		assertEquals("崂山", keyField.getAdapter().getItem(0));
	}

	@Test
	public void keywordHistoryKeepsTheFiveNewestAndCanBeDeleted() {
		AppHost app = searchForm();
		for (String key : new String[] { "齐鲁", "泉城", "济南", "青岛", "烟台", "泰山" }) {
			// Six searches in a row; only the five newest stay, newest first, so the first keyword
			// drops out.
			app.type("actQucikSearch", key).tap("搜索").back();
		}
		LocalDataStore store = LocalDataStore.getInstance(app.top());
		assertEquals(java.util.Arrays.asList("泰山", "烟台", "青岛", "济南", "泉城"), store.getKeySearchList(1));

		AutoCompleteTextView keyField = (AutoCompleteTextView) app.top().findViewById(R.id.actQucikSearch);
		// Row 0 holds the newest keyword; clicking its simple_item_1 view deletes that keyword,
		// leaving four.
		View row = keyField.getAdapter().getView(0, null, null);
		row.findViewById(R.id.simple_item_1).performClick();
		assertEquals(4, store.getKeySearchList(1).size());
		assertFalse(store.getKeySearchList(1).contains("泰山"));
	}

	@Test
	public void resultsGroupBrandsBeforeCertifiedAgenciesAndPage() throws Exception {
		AppHost app = searchForm().tap("搜索");
		TravelServiceResultActivity results = app.top(TravelServiceResultActivity.class);
		assertTrue(app.shows("共 （14）条"));
		// Row 0 is the brand title row. Later rows carry ad_flag 1 before the certified title row,
		// 100 on that row, and 0 after it.
		assertEquals("品牌旅行社", results.items.get(0).title);
		int certTitle = -1;
		// Ends at the index of the last certified title row, or -1 if there is none; with -1,
		// every later row must have ad_flag 0.
		for (int i = 0; i < results.items.size(); i++) {
			certTitle = results.items.get(i).title.equals("认证旅行社") ? i : certTitle;
		}
		for (int i = 1; i < results.items.size(); i++) {
			assertEquals(results.items.get(i).title, i < certTitle ? 1 : i == certTitle ? 100 : 0,
					results.items.get(i).ad_flag);
		}
		assertEquals(12, results.items.size());

		// The footer tap loads the last page, so disableLoadMore removes the footer. The refresh
		// then reloads only the first page and brings the footer back.
		app.tap("更多");
		assertEquals(16, results.items.size());
		assertEquals("the last page leaves no footer", 0, results.listView.getFooterViewsCount());

		app.pullToRefresh();
		assertEquals(12, results.items.size());
		assertEquals(1, results.listView.getFooterViewsCount());

		String url = "http://app.travel.example/app.php?c=ios_lxs&m=brands&zone_id=1505";
		String body = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Puts an empty "error" field at the start of a real backend answer's JSON object, to
		// check that an empty error value is not taken as an error.
		AppHost.backend().answer("m=brands", body.replaceFirst("\\{", "{\"error\":\"\","));
		app.start(TravelServiceResultActivity.newIntent(app.top(), url));
		assertFalse("an empty error field is no error", app.shows("重新加载"));
		assertTrue(app.top(TravelServiceResultActivity.class).items.size() > 0);
	}

	@Test
	public void certificationFilterSendsNoLimitCertifiedOrNot() {
		AppHost app = searchForm().tap("搜索");
		// The counts add up: certified 10 plus uncertified 4 gives the 14 of 不限, and the
		// uncertified list has no brand group.
		assertTrue("不限 at the start counts every agency", app.shows("共 （14）条"));
		app.back().tap("认证情况").tap("已认证").tap("搜索");
		assertTrue(app.shows("共 （10）条"));
		app.back().tap("认证情况").tap("未认证").tap("搜索");
		assertTrue(app.shows("共 （4）条"));
		assertFalse(app.shows("品牌旅行社"));
		app.back().tap("认证情况").tap("不限").tap("搜索");
		assertTrue(app.shows("共 （14）条"));
	}

	@Test
	public void emptyResultOffersANewSearch() {
		AppHost app = searchForm().type("actQucikSearch", "没有这家").tap("搜索");
		assertTrue(app.shows("没有找到符合条件的旅行社"));
		app.tap("重新搜索");
		app.top(TravelServiceActivity.class);
	}

	@Test
	public void unknownPlaceAnswers205AndOffersReload() {
		AppHost app = AppHost.launch().tap("济南");
		// zone_id 9999 is a place the backend doesn't know. The toast and the reload button
		// follow, and reloading fails again in the same way.
		app.start(TravelServiceResultActivity.newIntent(app.top(),
				"http://app.travel.example/app.php?c=ios_lxs&m=brands&zone_id=9999"));
		assertTrue(app.newToasts().contains("旅行社不存在"));
		assertTrue(app.shows("重新加载"));
		app.tap("重新加载");
		assertTrue(app.shows("重新加载"));
	}

	@Test
	public void agencyDetailCallAndCertificates() {
		AppHost app = searchForm().tap("搜索").tap("齐鲁国际旅行社");
		TravelServiceDetialActivity detail = app.top(TravelServiceDetialActivity.class);
		assertTrue(app.shows("L-SD-00101"));
		assertTrue(app.shows("济南市历下区泉城路88号"));
		assertTrue(app.shows("老牌旅行社，经营山东省内及国内外旅游线路。\n服务周到，价格实惠。"));
		LinearLayout certs = (LinearLayout) detail.findViewById(R.id.llServiceCert);
		assertEquals("the label and five certificate icons", 6, certs.getChildCount());

		app.tap("拨打电话");
		// The dial intent leaves the app, so AppHost records it in external instead of starting a
		// screen.
		Intent dial = app.external.get(0);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:053186001001", dial.getData().toString());

		app.tap("资质认证");
		app.top(ServiceCertInfoActivity.class);
		assertTrue(app.shows("山东省旅游局认证"));
		assertTrue(app.shows("已认证营业执照"));

		app.back().back();
		// With no backend reply, the detail screen stays without a loading dialog. Tapping call
		// and certificates then starts nothing: external still holds only the earlier dial intent,
		// and the detail screen stays on top.
		AppHost.backend().setAnswering(false);
		app.tap("齐鲁国际旅行社");
		assertFalse("no answer: no loading dialog stays", app.shows("加载中"));
		app.tap("拨打电话").tap("资质认证");
		app.top(TravelServiceDetialActivity.class);
		assertEquals(1, app.external.size());
	}
}

/*
 * Opens line details the way the result list does, then checks the sections, the agency page, the
 * call and share intents, and collecting while logged out and logged in. openLine and login are
 * package-visible and are reused by FavoriteTest. collectIcon reads which drawable resource the
 * collect icon was built from, which tells collected apart from not collected.
 */
package com.pelrirex.traveller_shandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The line detail: sections, agency, call, share, collect. */
@RunWith(RobolectricTestRunner.class)
public class LineDetailTest {

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
	}

	/** Opens the detail of a line the way the result list does. */
	static AppHost openLine(AppHost app, int lineId) {
		// Passes AppConfig.CITY_NAME, so callers pick a city before opening a line.
		return app.start(TravelLineDetialActivity.createIntent(app.top(),
				"http://app.travelline.example/app.php?c=ios_xianlu&m=xianlu_show&line_id=" + lineId + "&lxs_id=0"
						+ AppConfig.urlSuffix, AppConfig.CITY_NAME));
	}

	static AppHost login(AppHost app, String user, String password) {
		// Fills the fields by id and taps "登录". It returns the AppHost so calls can be chained.
		return app.type("etUsername", user).type("etPassword", password).tap("登录");
	}

	private static int collectIcon(AppHost app) {
		ImageView icon = (ImageView) app.top().findViewById(R.id.ivTravelLineCollect);
		// Robolectric's drawable shadow records the resource id the drawable was created from.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void viewALineItsAgencyCallAndShare() {
		AppHost.backend().setAnswering(false);
		AppHost app = openLine(AppHost.launch().tap("济南"), 1003);
		assertTrue("a detail that doesn't come offers reload", app.shows("重新加载"));
		assertFalse(app.shows("加载中"));
		AppHost.backend().setAnswering(true);
		app.tap("重新加载");
		app.top(TravelLineDetialActivity.class);
		assertTrue(app.shows("青岛海滨三日游"));
		assertTrue("the first section opens", app.shows("漫步栈桥、八大关\n登崂山看海上名山"));
		// Only the first section starts open; the others show once their header is tapped.
		assertFalse(app.shows("第1天"));
		app.tap("行程安排");
		assertTrue(app.shows("第1天"));
		assertTrue(app.shows("乘动车赴青岛，游览栈桥、五四广场。"));
		app.tap("价格说明");
		assertTrue(app.shows("往返动车、两晚酒店、景点门票"));
		app.tap("预订须知");
		assertTrue(app.shows("儿童身高1.2米以下不占床"));

		app.tap("齐鲁国际旅行社");
		app.top(TravelServiceDetialActivity.class);
		assertTrue(app.shows("L-SD-00101"));
		app.back();

		app.tap("053186001001");
		// external holds the intents that leave the app. Index 0 is the dial from the phone
		// number, and index 1 is the chooser from "分享".
		assertEquals("tel:053186001001", app.external.get(0).getData().toString());
		app.tap("分享");
		Intent chooser = app.external.get(1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text is the title followed by a web address.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("分享一条不错的线路：青岛海滨三日游 http://www.tourline.example/xianlu/5011003",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void collectLoggedOutKeepsTheLineOnThePhone() {
		AppHost app = openLine(AppHost.launch().tap("济南"), 1001);
		LocalDataStore store = LocalDataStore.getInstance(app.top());
		// Logged out, collecting stores both the favourite's state and the line detail on the
		// phone.
		app.tapId("ivTravelLineCollect");
		assertTrue(app.newToasts().contains("收藏成功"));
		assertTrue(store.hasFavoriteDownloadState("1001"));
		assertTrue(store.hasLineDetail("1001"));
		assertEquals(R.drawable.detial_favorite_collected, collectIcon(app));

		app.tapId("ivTravelLineCollect");
		assertTrue(app.newToasts().contains("已取消收藏"));
		assertFalse(store.hasFavoriteDownloadState("1001"));
		assertEquals(R.drawable.detial_favorite_nocollected, collectIcon(app));
	}

	@Test
	public void collectLoggedInKeepsTheLineOnTheAccountToo() {
		AppHost app = login(AppHost.launch().tap("济南").tap("我的账户"), "shandong", "travel123");
		app.back();
		openLine(app, 1001).tapId("ivTravelLineCollect");
		assertTrue(app.newToasts().contains("收藏成功"));
		LocalDataStore store = LocalDataStore.getInstance(app.top());
		assertTrue(store.hasFavoriteDownloadState("1001"));
		// Logged in, the favourite is also marked as uploaded.
		assertTrue("kept as uploaded for this user", store.hasFavoriteUploadState("1001"));

		// Without the copy on the phone, the account's favourite still shows.
		app.back();
		// With the local copy deleted, the detail screen still shows the line as collected.
		store.deleteFavorite("1001");
		openLine(app, 1001);
		assertEquals(R.drawable.detial_favorite_collected, collectIcon(app));
		app.tapId("ivTravelLineCollect");
		assertTrue(app.newToasts().contains("已取消收藏"));
		app.tapId("ivTravelLineCollect");
		assertTrue("collected again after the cancel", app.newToasts().contains("收藏成功"));
		app.tapId("ivTravelLineCollect");
		assertTrue(app.newToasts().contains("已取消收藏"));

		app.back();
		// After the last cancel, reopening the line shows it as not collected.
		openLine(app, 1001);
		assertEquals(R.drawable.detial_favorite_nocollected, collectIcon(app));
	}
}

/*
 * Covers the path from launch to the home screen. A first run with no city lands on the city
 * picker, and a known location picks the city instead. The chosen city is kept across launches and
 * mirrored in AppConfig.CITY_NAME. The picker's letter bar, text search with its history, and the
 * two-press Back exit are checked as well. The touch, textSize and count helpers build touch
 * events and read what the screen shows.
 */
package com.pelrirex.traveller_shandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Splash, home and the city picker. */
@RunWith(RobolectricTestRunner.class)
public class HomeCityTest {

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
	}

	@Test
	public void firstRunAsksForTheCityThenOpensTheHome() {
		AppHost app = AppHost.launch();
		app.top(TravelCitySearchActivity.class);
		assertTrue(app.shows("请先选择您所在的城市"));

		app.tap("济南");
		app.top(TravellerActivity.class);
		assertTrue(app.shows("济南"));
		assertEquals("济南", AppConfig.CITY_NAME);
	}

	@Test
	public void firstRunWithALocationOpensTheHomeOnTheCityThere() {
		// Robolectric shadows grant fine location and report a last known network fix. The app
		// then has to resolve that fix to "青岛" without the picker.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(36.08);
		here.setLongitude(120.35);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		AppHost home = AppHost.launch();
		home.top(TravellerActivity.class);
		assertTrue(home.shows("青岛"));
		assertEquals("青岛", AppConfig.CITY_NAME);
	}

	@Test
	public void pickedCityIsRememberedAndCanBeSwitchedFromTheTitle() {
		// The first launch picks a city. The second launch must skip the picker and open the home
		// on that city.
		AppHost.launch().tap("青岛");

		AppHost again = AppHost.launch();
		again.top(TravellerActivity.class);
		assertTrue(again.shows("青岛"));

		again.tap("青岛");
		again.top(TravelCitySearchActivity.class);
		// When the picker is reached from the home title rather than on a first run, it shows no
		// first-run prompt.
		assertFalse(again.shows("请先选择您所在的城市"));
		again.tap("上海");
		again.top(TravellerActivity.class);
		assertTrue(again.shows("上海"));
		assertEquals("上海", AppConfig.CITY_NAME);
	}

	@Test
	public void letterBarJumpsToTheFirstCityOfThatLetter() {
		AppHost app = AppHost.launch();
		TravelCitySearchActivity picker = app.top(TravelCitySearchActivity.class);
		View bar = picker.findViewById(R.id.llQuickSearch);
		ListView list = (ListView) picker.findViewById(R.id.lvCities);
		// The bar is split into 27 equal slices, with slice 0 for the hot cities. The positive
		// check guards against a bar not yet laid out, where every touch would land at y 0.
		float slice = bar.getHeight() / 27f;
		assertTrue(slice > 0);

		// The middle of slice 10. With a bar 540 px high, a slice is 20 px and the touch lands at
		// y 210.
		touch(bar, slice * 10.5f); // the 11th slice is J
		app.settle();
		assertEquals("济南", picker.cities.get(list.getFirstVisiblePosition()).CN);

		touch(bar, slice * 0.5f); // the first slice is the hot cities
		app.settle();
		// Out of touch mode the list skips the title row and selects the first hot city.
		assertTrue(list.getFirstVisiblePosition() <= 1);
	}

	private static void touch(View bar, float y) {
		// A down and an up at the same instant and point, with x 5 inside the bar.
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}

	/** The size of the text that the top screen shows, in pixels. */
	private static float textSize(AppHost app, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Takes the first view whose text matches. The get throws if nothing matches.
		app.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return ((TextView) found.get(0)).getTextSize();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void searchByTextKeepsANewestFirstHistoryThatCanBeCleared() {
		AppHost app = AppHost.launch();
		Resources res = app.top().getResources();
		assertEquals("sizes are taken as pixels", res.getDimension(R.dimen.text_size_sort), textSize(app, "热门城市"), 0.01f);
		// Types into the picker's search field and picks the suggestion. Tapping the city in the
		// home title leads back to the picker for the next search.
		app.tap("输入城市名查询").type("actvCity", "青").tap("青岛");
		app.tap("青岛").tap("输入城市名查询").type("actvCity", "潍").tap("潍坊");

		app.tap("潍坊").tap("输入城市名查询");
		List<String> shown = app.texts();
		// The history lists the newest search first.
		assertTrue(shown.indexOf("潍坊") < shown.indexOf("青岛"));

		app.tap("青岛");
		app.top(TravellerActivity.class);
		app.tap("青岛").tap("输入城市名查询");
		shown = app.texts();
		assertEquals("picking from the history adds no second row", 1, count(shown, "青岛"));

		assertEquals(res.getDimension(R.dimen.text_size_sort), textSize(app, "清除搜索历史"), 0.01f);
		app.tap("清除搜索历史");
		assertFalse(app.shows("青岛"));
		assertFalse(app.shows("清除搜索历史"));
	}

	/**
	 * Counts exact matches only.
	 */
	private static int count(List<String> texts, String text) {
		int n = 0;
		for (String t : texts) {
			n += t.equals(text) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
		AppHost app = AppHost.launch();
		app.back();
		assertEquals("再按一次返回键退出", app.newToasts().get(0));
		app.top(TravelCitySearchActivity.class);
		// After 2.5 s the first press has expired, so this Back only warns again and the screen
		// stays.
		app.waitSeconds(2.5).back();
		app.top(TravelCitySearchActivity.class);
		app.newToasts();
		// Pressed right after the warning, so the app exits.
		app.back();
		assertFalse(app.isRunning());
		assertTrue("leaving says nothing more", app.newToasts().isEmpty());

		AppHost home = AppHost.launch();
		home.tap("济南").back();
		home.top(TravellerActivity.class);
		home.waitSeconds(2.5).back();
		home.top(TravellerActivity.class);
		// Within two seconds of the first press on the home screen, the second press exits.
		home.waitSeconds(0.5).back();
		assertFalse(home.isRunning());
	}
}

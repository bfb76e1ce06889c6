/*
 * Robolectric tests that walk from the Jinan home screen into the more menu and check its feedback
 * form, settings, about page, version check with download and install, and sharing the app through
 * Weibo and WeChat. Each test starts a fresh app through AppHost and reads results from toasts,
 * shown texts, the latest dialog, intents sent out of the app, and the static lists
 * WXAPIFactory.sent and StatusesAPI.posted. tearDown empties those two lists, because the share
 * test reads them by index from 0 and would otherwise see requests left by an earlier test.
 */
package com.pelrirex.traveller_shandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.pelrirex.traveller_shandong.util.AppConfig;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** More: feedback, settings, about, updates; sharing. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
		WXAPIFactory.sent.clear();
		com.weibo.sdk.android.api.StatusesAPI.posted.clear();
	}

	/**
	 * Every test here except the share test starts from this path: pick Jinan as the city, then
	 * open the more tab.
	 */
	private static AppHost more() {
		return AppHost.launch().tap("济南").tap("更多");
	}

	@Test
	public void feedbackAnswersThanksOrRepeated() {
		AppHost app = more().tap("意见反馈");
		// Submitting with no content typed is answered with the empty-content toast.
		app.tap("提交");
		assertTrue(app.newToasts().contains("反馈内容不能为空"));

		app.type("etFBContent", "线路很丰富").type("etFBContact", "13800138000").tap("提交");
		assertTrue(app.newToasts().contains("提交成功，感谢您的反馈"));
		assertFalse("the form is cleared", app.shows("线路很丰富"));

		// The same content a second time, now without a contact, is refused as a repeat and,
		// unlike after a success, stays in the form.
		app.type("etFBContent", "线路很丰富").tap("提交");
		assertTrue(app.newToasts().contains("请勿重复提交"));
		assertTrue(app.shows("线路很丰富"));

		AppHost.backend().setAnswering(false);
		// There is no retyping here, because the refused content is still in the form; with the
		// backend silent, the loading dialog must not stay up after this submit.
		app.tap("提交");
		assertFalse("a failed send leaves no loading dialog", app.shows("加载中"));
	}

	@Test
	public void settingsAreKeptAndTakeEffect() throws Exception {
		AppHost app = more().tap("设置");
		// Picks 20 rows per page; the next two taps switch on no-image mode and the update check
		// at start.
		app.tap("每页显示条数").tap("20");
		app.tap("无图模式").tap("启动时检查新版本");
		// The page size takes effect at once, through the query suffix that request URLs end with.
		assertTrue(AppConfig.urlSuffix.contains("perpage=20"));

		// A relaunch shows whether the choices were stored: with the start check on, the update
		// dialog opens at once, and the back below closes it before the settings are reopened.
		AppHost again = AppHost.relaunch();
		assertTrue("auto-update checks at start", again.shows("版本更新"));
		again.back().tap("更多").tap("设置");
		assertTrue(again.shows("20"));
		assertTrue(((CheckBox) again.top().findViewById(R.id.cbNoImg)).isChecked());
		assertTrue(((CheckBox) again.top().findViewById(R.id.cbSoftwareUpdate)).isChecked());
		again.back().back().tap("线路搜索").tap("搜索");
		TravelLineQuickSearchResultActivity results = again.top(TravelLineQuickSearchResultActivity.class);
		// The search has 15 lines; at 20 a page they all arrive in one page, so the list has no
		// more footer.
		assertEquals("twenty a page", 15, results.lineItems.size());
		assertEquals(0, results.pullDownView.getListView().getFooterViewsCount());
		View row = results.pullDownView.getListView().getChildAt(0);
		// In no-image mode the first row's llTitle view is hidden.
		assertEquals("no pictures", View.GONE, row.findViewById(R.id.llTitle).getVisibility());
	}

	@Test
	public void about() {
		AppHost app = more().tap("关于");
		app.top(AboutActivity.class);
		assertTrue(app.shows("山东旅游：搜索山东及全国的旅游线路"));
	}

	@Test
	public void checkForANewVersionDownloadAndInstall() {
		// Published code 1 is answered as already the newest, while code 2 below is taken as a
		// newer version.
		AppHost.backend().publish("1", "1.0");
		AppHost app = more().tap("检查新版本");
		assertTrue("the installed version is the newest", app.newToasts().contains("当前已是最新版本"));

		AppHost.backend().publish("2", "1.1");
		app.tap("检查新版本");
		assertTrue(app.shows("版本更新"));
		WebView notes = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wvContent);
		// The release notes load in the dialog's WebView from the update page, with a t query
		// parameter appended.
		assertTrue(shadowOf(notes).getLastLoadedUrl().startsWith(
				"http://updates.example/app_config/traveller_shandong/update_info_android.html?t="));

		// Waits a second so the download can finish before the install intent is read.
		app.tap("立即更新").waitSeconds(1);
		// The first intent sent out of the app asks Android to view the saved APK, which is how a
		// package install is started.
		Intent install = app.external.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);

		// Version 3 points at an address the download fails on.
		AppHost.backend().answer("version_android.txt",
				"{\"verCode\":\"3\",\"verName\":\"1.2\",\"url\":\"http://updates.example:9/gone.apk\",\"updates\":\"\"}");
		app.tap("检查新版本").tap("立即更新").waitSeconds(1);
		assertTrue("a failed download is told", app.newToasts().contains("连接超时，请稍后再试"));
		assertFalse(app.shows("正在下载新版本"));
		// There is still one outside intent, because a failed download starts no install.
		assertEquals(1, app.external.size());
	}

	@Test
	public void shareTheAppToWeiboWeChatAndMoments() {
		// Sharing starts from the home screen's share entry, not from the more menu.
		AppHost app = AppHost.launch().tap("济南").tap("分享给朋友");
		app.tap("分享到新浪微博");
		app.top(ShareContentActivity.class);
		app.type("etShareContent", "推荐山东旅游").tap("分享");
		assertTrue(app.newToasts().contains("分享成功"));
		// The posted status is the typed text, a space and the app's share picture address, the
		// form StatusesAPI.posted keeps for a status sent with an image.
		assertEquals("推荐山东旅游 http://img.travel.example/img/share_app.png", com.weibo.sdk.android.api.StatusesAPI.posted.get(0));

		// After a successful post the editing screen has closed, leaving the share menu on top.
		app.top(ShareActivity.class);
		app.tap("分享给微信好友");
		// Chat sharing sends at once, with no editing screen; index 0 holds this request because
		// tearDown emptied the list.
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertTrue(((WXTextObject) chat.message.mediaObject).text.startsWith("出门旅游，就用山东旅游！"));

		// Moments, unlike chat, goes through the editing screen, and the typed text is sent
		// unchanged.
		app.tap("分享到微信朋友圈").type("etShareContent", "朋友圈见").tap("分享");
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sent.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals("朋友圈见", ((WXTextObject) moments.message.mediaObject).text);

		// An unreadable share config: the bundled texts.
		app.back();
		// The bundled share_app text is read first, as the expected fallback once the share config
		// answer is HTML; the chat request checked below is this test's third, at index 2.
		String shareApp = app.top().getString(R.string.share_app);
		AppHost.backend().answer("config_share", "<html><body>Service Unavailable</body></html>");
		app.tap("分享给微信好友");
		assertEquals(shareApp, ((WXTextObject) ((SendMessageToWX.Req) WXAPIFactory.sent.get(2)).message.mediaObject).text);
		app.tap("分享到新浪微博");
		assertTrue(app.shows(shareApp));
		app.back();

		// A line share whose template has more places than the title and the link.
		AppHost.backend().answer("config_share", "{\"share_route_content_form_android\":\"%s %s %s\"}");
		app.start(ShareContentActivity.createIntent(app.top(), "http://www.tourline.example/xianlu/5011003", "青岛海滨三日游", 3));
		// There is no space after the colon, so the shown text cannot be an output of the
		// three-place template, whose places are separated by spaces.
		assertTrue(app.shows("分享一条不错的线路：青岛海滨三日游 http://www.tourline.example/xianlu/5011003"));
	}
}

/*
 * Drives the account screens under Robolectric through AppHost, always from the launcher via the
 * city and the account screen. The tests cover logging in and auto-login after a restart,
 * registering with an SMS code, resetting and changing a password, logging out, and editing the
 * profile. They check the screen on top, the toasts and AppConfig's login state. The login helper
 * is shared with LineDetailTest. AppHost.reset after each test clears the backend and the app's
 * singletons, so no login or history carries over.
 */
package com.pelrirex.traveller_shandong;

import static com.pelrirex.traveller_shandong.LineDetailTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrirex.traveller_shandong.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in, auto-login, register, passwords, log out, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
	}

	private static AppHost account() {
		return AppHost.launch().tap("济南").tap("我的账户");
	}

	@Test
	public void logInThenTheNextStartLogsInByItself() throws Exception {
		// login hands back the host, so a successful login leaves the logged-in account screen on
		// top.
		AppHost app = login(account(), "shandong", "travel123");
		app.top(MyAccountLoginActivity.class);
		assertTrue(app.shows("个人资料"));
		assertTrue(AppConfig.isLoggedIn);
		assertEquals("10001", AppConfig.uid);
		app.back();
		app.top(TravellerActivity.class);

		// The saved auth cookie goes over https alone: a plain auto-login is refused.
		AppHost again = AppHost.relaunch();
		assertFalse(AppConfig.isLoggedIn);
		// The backend is set to refuse auto_login. The later check of 0 answered requests means
		// this refusal was never used, yet the login still succeeds.
		AppHost.backend().answer("http://app.tourguide.example/app.php?c=ios_account&m=auto_login", "{\"error\":\"401\"}");
		again.tap("我的账户");
		again.top(MyAccountLoginActivity.class);
		assertTrue(again.newToasts().contains("登录成功"));
		assertTrue(AppConfig.isLoggedIn);
		assertEquals("10001", AppConfig.uid);
		assertEquals(0, AppHost.backend().answered());
		again.back();
		again.top(TravellerActivity.class);

		// The third start opens the favourites screen instead of the account screen, and the login
		// is restored there as well.
		AppHost third = AppHost.relaunch();
		AppHost.backend().answer("http://app.travelapp.example/app.php?c=ios_account&m=auto_login", "{\"error\":\"401\"}");
		third.tap("我的收藏");
		assertTrue(AppConfig.isLoggedIn);
		assertEquals("10001", AppConfig.uid);
		assertEquals(0, AppHost.backend().answered());
	}

	@Test
	public void loginAnswersEmptyUnknownAndWrongPassword() {
		AppHost app = account();
		app.tap("登录");
		assertTrue(app.newToasts().contains("请输入用户名和密码"));
		// A username of one space gets its own toast, unlike the fully empty form above.
		login(app, " ", "travel123");
		assertTrue(app.newToasts().contains("用户名或密码不能为空"));
		login(app, "nobody", "travel123");
		assertTrue(app.newToasts().contains("用户名不存在"));
		login(app, "shandong", "wrong-one");
		assertTrue(app.newToasts().contains("密码错误"));
		app.top(MyAccountActivity.class);
		assertFalse(AppConfig.isLoggedIn);

		// With the backend not replying, the login ends in the timeout toast, and the loading
		// dialog must not stay behind.
		AppHost.backend().setAnswering(false);
		login(app, "shandong", "travel123");
		assertTrue(app.newToasts().contains("连接超时，请稍后再试"));
		assertFalse("no loading dialog stays", app.shows("加载中"));
	}

	@Test
	public void registerWithAnSmsCodeThenLogIn() {
		AppHost app = account().tap("注册");
		// The code request gets an HTML error page once; after answer(null, null) the same tap
		// succeeds.
		AppHost.backend().answer("m=getcode", "<html>Bad Gateway</html>");
		app.type("etTelephone", "13912345678").tap("获取验证码");
		assertTrue(app.newToasts().contains("获取验证码失败"));
		AppHost.backend().answer(null, null);
		app.tap("获取验证码");
		assertTrue(app.newToasts().contains("验证码已发送，请查收短信"));
		String code = AppHost.backend().smsCode("13912345678");

		// Picks a code that surely differs from the real one: 111111 if the real code is 000000,
		// else 000000.
		app.type("etAuthCode", "000000".equals(code) ? "111111" : "000000").type("etPassword", "secret66").tap("立即注册");
		assertTrue(app.newToasts().contains("验证码错误"));
		// A five-character password breaks the 6 to 16 length rule.
		app.type("etAuthCode", code).type("etPassword", "12345").tap("立即注册");
		assertTrue(app.newToasts().contains("密码格式不正确(6-16位)"));
		AppHost.backend().answer("regist_result_ajax", "<html>Bad Gateway</html>");
		app.type("etPassword", "secret66").tap("立即注册");
		assertTrue(app.newToasts().contains("注册失败"));
		AppHost.backend().answer(null, null);
		app.tap("立即注册");
		assertTrue(app.newToasts().contains("注册成功，请登录"));

		app.back();
		app.top(MyAccountActivity.class);
		// The new phone number and password must log in, proving the registration was stored.
		login(app, "13912345678", "secret66");
		app.top(MyAccountLoginActivity.class);
	}

	@Test
	public void aRegisteredPhoneGetsNoRegisterCode() {
		AppHost app = account().tap("注册");
		// This number is already registered in the backend, so no code is sent.
		app.type("etTelephone", "13800138000").tap("获取验证码");
		assertTrue(app.newToasts().contains("该手机号码已注册"));
	}

	@Test
	public void resetAForgottenPasswordWithACode() {
		AppHost app = account().tap("找回密码");
		app.type("etTelephone", "13800138000").tap("获取验证码");
		String code = AppHost.backend().smsCode("13800138000");
		app.type("etAuthCode", code).type("etPassword", "newpass88").type("etPasswordConfirm", "newpass88");
		// The first reset attempt times out; the retry with answering back on succeeds, and the
		// new password then logs in.
		AppHost.backend().setAnswering(false);
		app.tap("确定");
		assertTrue(app.newToasts().contains("连接超时，请稍后再试"));
		AppHost.backend().setAnswering(true);
		app.tap("确定");
		assertTrue(app.newToasts().contains("密码重置成功"));
		app.back();
		login(app, "13800138000", "newpass88");
		app.top(MyAccountLoginActivity.class);
	}

	@Test
	public void changeThePasswordAndLogOut() {
		AppHost app = login(account(), "shandong", "travel123").tap("修改密码");
		app.type("etOldPwd", "travel123").type("etNewPwd", "changed77").type("etNewPwdConfirm", "changed77");
		AppHost.backend().answer("m=editpwd", "<html>Bad Gateway</html>");
		app.tap("确定");
		assertTrue(app.newToasts().contains("修改密码失败"));
		AppHost.backend().answer(null, null);
		app.tap("确定");
		assertTrue(app.newToasts().contains("密码修改成功"));
		app.top(MyAccountLoginActivity.class);

		app.tap("退出登录");
		app.top(MyAccountActivity.class);
		assertFalse(AppConfig.isLoggedIn);
		// After the change, the old password is refused and only the new one logs in.
		login(app, "shandong", "travel123");
		assertTrue(app.newToasts().contains("密码错误"));
		login(app, "shandong", "changed77");
		app.top(MyAccountLoginActivity.class);
	}

	@Test
	public void viewAndEditTheProfile() {
		AppHost app = login(account(), "shandong", "travel123").tap("个人资料");
		app.top(MyAccountProfileActivity.class);
		assertTrue(app.shows("张三"));
		assertTrue(app.shows("济南"));
		assertTrue(app.shows("男"));

		// Tapping the shown sex opens the choice and tapping the other picks it; the city comes
		// back from the city search screen as a result.
		app.tap("男").tap("女");
		app.tap("济南");
		app.top(TravelCitySearchActivity.class);
		app.tap("青岛");
		app.top(MyAccountProfileActivity.class);
		app.type("etProfileRelName", "张小三").tap("确定");
		assertTrue(app.newToasts().contains("资料修改成功"));

		// Reopening the profile reads the saved name, city and sex back.
		app.back().tap("个人资料");
		assertTrue(app.shows("张小三"));
		assertTrue(app.shows("青岛"));
		assertTrue(app.shows("女"));
	}
}

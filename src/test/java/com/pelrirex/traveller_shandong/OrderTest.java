/*
 * Robolectric tests of booking a line: a logged-out tap on online booking leads through login to
 * the order form, whose total follows the chosen price type and party size, and submitting hands
 * the order to PayService, whose answer decides whether the form shows an interrupted payment or
 * closes. Further tests check the form's refusals and the backend's duplicate and changed-price
 * errors, then page, open and cancel orders in the account's order list. tearDown resets the app
 * and sets PayService's next answer back to unpaid, so a paid answer that one test sets and does
 * not use can't reach the next test.
 */
package com.pelrirex.traveller_shandong;

import static com.pelrirex.traveller_shandong.LineDetailTest.login;
import static com.pelrirex.traveller_shandong.LineDetailTest.openLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pay.PayService;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.AppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** Booking a line, paying, and the order list. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
		PayService.setNextAnswer(PayService.UNPAID);
	}

	/** From a line's detail, logged out: log in, then the order form. */
	private static AppHost orderForm(int lineId) {
		// The log-in toast and the account screen are asserted here, so every test that uses this
		// helper also checks that booking needs a login.
		AppHost app = openLine(AppHost.launch().tap("济南"), lineId).tap("在线预订");
		assertTrue(app.newToasts().contains("请先登录"));
		app.top(MyAccountActivity.class);
		login(app, "shandong", "travel123");
		app.top(OrderActivity.class);
		return app;
	}

	@Test
	public void bookALineThePaymentAnswersUnpaidAndTheOrderIsListed() {
		AppHost app = orderForm(1003);
		assertTrue(app.shows("青岛海滨三日游"));
		assertTrue(app.shows("成人标准价"));
		// The first departure offered is tomorrow, the first date the backend's dates list holds.
		assertTrue(app.shows(LocalDate.now().plusDays(1).toString()));
		assertTrue(app.shows("张三"));
		assertTrue(app.shows("总价：¥980"));
		app.type("etAdultNum", "2").type("etChildNum", "1");
		// 2 adults and 1 child: 2 × 980 + 1 × child price = 2540, which puts the child price at
		// 580.
		assertTrue(app.shows("总价：¥2540"));

		app.tap("提交订单");
		assertTrue(app.newToasts().get(0).startsWith("预订成功"));
		assertTrue("the payment stand-in answers unpaid", app.shows("支付已中断"));
		app.back().back().back();

		app.top(TravellerActivity.class);
		app.tap("我的账户").tap("我的订单");
		assertTrue(app.shows("青岛海滨三日游"));
		// A new order is held as unhandled and unpaid, which the list shows with this state text.
		assertTrue(app.shows("等待处理，未支付"));
		assertTrue(app.shows("2540"));
	}

	@Test
	public void aPaidOrderClosesTheForm() {
		AppHost app = orderForm(1003);
		// PayService returns this answer for one payment only and then falls back to unpaid.
		PayService.setNextAnswer(PayService.PAID);
		app.tap("提交订单");
		assertTrue(app.newToasts().contains("支付成功"));
		// A paid order closes the form and leaves the line detail on top.
		app.top(TravelLineDetialActivity.class);
	}

	@Test
	public void orderFormChecksAndTheBackendsOrderErrors() {
		AppHost app = orderForm(1002);
		app.tap("成人标准价").tap("含门票套餐");
		assertTrue("the other price type has its own prices", app.shows("总价：¥560"));

		app.type("etContactName", "").tap("提交订单");
		assertTrue(app.newToasts().contains("订单信息不完整"));
		// 12345 is not an 11-digit mobile number, so the form refuses it.
		app.type("etContactName", "张三").type("etMobile", "12345").tap("提交订单");
		assertTrue(app.newToasts().contains("手机号码格式不正确"));
		app.type("etMobile", "13800138000").tap("提交订单");
		// This order goes through; reading the toasts here drops them, so the duplicate check
		// below sees only new ones.
		app.newToasts();
		app.back().back().top(TravelLineDetialActivity.class);
		// This is the same line, price type, date and contact as the order just placed, so the
		// backend refuses it as a repeat.
		app.tap("在线预订").tap("成人标准价").tap("含门票套餐").tap("提交订单");
		assertTrue("the same order again: 304", app.newToasts().contains("请勿重复提交"));

		AppHost.backend().changePrice(1002, 2, 600);
		app.type("etContactName", "李四").tap("提交订单");
		assertTrue("a price changed meanwhile: 306", app.newToasts().contains("未知错误"));
		// The form now on top is a new one, loaded with the new price.
		app.top(OrderActivity.class);
		app.tap("成人标准价").tap("含门票套餐");
		assertTrue("the detail opened a fresh form", app.shows("总价：¥600"));
	}

	@Test
	public void myOrdersPageOpenOneAndCancelIt() {
		AppHost app = login(AppHost.launch().tap("济南").tap("我的账户"), "shandong", "travel123");
		// Eleven orders go straight to the backend over the logged-in session's cookie, one per
		// day from tomorrow. Distinct start dates keep them from being refused as repeats, and 128
		// must match the line's current total.
		for (int day = 1; day <= 11; day++) {
			Map<String, String> order = new HashMap<String, String>();
			order.put("line_id", "1012");
			order.put("type_id", "1");
			order.put("start_date", LocalDate.now().plusDays(day).toString());
			order.put("adult_num", "1");
			order.put("child_num", "0");
			order.put("totalmoney", "128");
			order.put("contact_name", "张三");
			order.put("mobiletel", "13800138000");
			assertTrue(AppHelper.httpPostWithCookie("http://app.tourline.example/app.php?c=ios_order&m=order_submit"
					+ AppConfig.urlSuffix, order, "UTF-8").contains("orderid"));
		}
		app.tap("我的订单");
		MyAccountOrderActivity orders = app.top(MyAccountOrderActivity.class);
		// A page holds 10 orders, so the eleventh arrives only after the more tap.
		assertEquals(10, orders.orders.size());
		app.tap("更多");
		assertEquals(11, orders.orders.size());

		// The backend lists the newest order first, so this is the order for day 11.
		String newest = orders.orders.get(0).orderid;
		app.tap(newest);
		app.top(MyAccountOrderDetialActivity.class);
		assertTrue(app.shows("济南泉城一日游"));
		assertTrue(app.shows(LocalDate.now().plusDays(11).toString()));
		app.tap("取消订单");
		assertTrue(app.newToasts().contains("订单已取消"));
		app.top(MyAccountOrderActivity.class);
		// On return, the list row already shows the cancelled state.
		assertEquals("订单已取消，未支付", ((android.widget.TextView) orders.findViewById(R.id.tvOrderState)).getText());
		app.tap(newest);
		assertTrue(app.shows("已取消"));
		// A cancelled order can no longer be cancelled, so the detail offers no cancel button.
		assertTrue(!app.shows("取消订单"));
	}
}

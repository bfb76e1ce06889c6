/*
 * Part of the backend replacement (stubs/server): accounts, sessions, SMS codes, favourites and
 * orders.
 */
package backend;

import static backend.Backend.map;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's account, favourite and order requests from in-memory state. route picks a
 * handler by the c and m parameters, and returns null for any pair it does not know. Accounts
 * start from the seed data. Everything made or changed here (accounts, passwords, sessions, auth
 * tokens, SMS codes, favourites and orders) lives only in the running Backend and is never written
 * back to the files.
 */
final class Accounts {

	/** An order as the site keeps it. */
	static final class Order {
		String orderid, uid, startDate, contact, mobile, status;
		int lineId, priceType, adults, children, adultPrice, childPrice, payStatus;
		long addtime;

		int total() {
			return adults * adultPrice + children * childPrice;
		}
	}

	static boolean validPhone(String tel) {
		return tel.matches("^1[3458][0-9]\\d{8}$");
	}

	static Data.Account account(Backend b, String uid) {
		for (Data.Account a : b.data.accounts) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}

	private static Data.Account byPhone(Backend b, String tel) {
		for (Data.Account a : b.data.accounts) {
			if (a.mobiletel.equals(tel)) {
				return a;
			}
		}
		return null;
	}

	/** 0 if the password can be used, else the site's code: 2 too short, 3 too long, 4 bad characters. */
	private static int passwordProblem(String password) {
		if (password.length() < 6) {
			return 2;
		}
		if (password.length() > 16) {
			return 3;
		}
		return password.matches("[\\x21-\\x7e]+") ? 0 : 4;
	}

	private static String token(Backend b, String uid) {
		for (Map.Entry<String, String> t : b.authTokens.entrySet()) {
			if (t.getValue().equals(uid)) {
				return t.getKey();
			}
		}
		String token = b.randomDigits(24);
		b.authTokens.put(token, uid);
		return token;
	}

	private static Backend.Reply loggedIn(Backend b, Backend.Request r, String uid) {
		b.sessions.put(r.session, uid);
		return b.json(map("uch_auth", token(b, uid), "uid", uid));
	}

	static Backend.Reply route(Backend b, Backend.Request r) {
		String uid = r.uid();
		switch (r.get("c") + "/" + r.get("m")) {
		case "ios_account/check_login": {
			String user = r.get("username");
			if (user.isEmpty() || r.get("password").isEmpty()) {
				return b.error(402);
			}
			for (Data.Account a : b.data.accounts) {
				if (user.equals(a.username) || user.equals(a.mobiletel)) {
					// Stored passwords are plain text, and the client sends the md5 form. A login
					// matches when Backend.md5 of the stored password equals the value sent.
					return Backend.md5(a.password).equals(r.get("password")) ? loggedIn(b, r, a.uid) : b.error(404);
				}
			}
			return b.error(403);
		}
		case "ios_account/auto_login": {
			if (!uid.isEmpty()) {
				return b.error(406);
			}
			String owner = b.authTokens.get(r.get("uch_auth"));
			return owner == null ? b.error(401) : loggedIn(b, r, owner);
		}
		case "ios_account/logout":
			b.sessions.put(r.session, "");
			return b.ok(1);
		case "ios_account/profile": {
			Data.Account a = account(b, uid);
			if (a == null) {
				return b.error(401);
			}
			return b.json(map("field", new String[] { "contact_name", "mobiletel", "user_email" }, "userinfo",
					map("username", a.username, "mobiletel", a.mobiletel, "contact_name", a.contactName, "user_email",
							a.email, "zone_id", a.zone, "sex", a.sex)));
		}
		case "ios_account/edit_profile":
			return editProfile(b, r, account(b, uid));
		case "ios_account/getcode":
			return getCode(b, r);
		case "app_account/regist_result_ajax":
			return Backend.text(String.valueOf(register(b, r)), "text/plain; charset=utf-8");
		case "ios_account/resetpwd":
			return resetPassword(b, r);
		case "ios_account/editpwd":
			return editPassword(b, r, account(b, uid));
		case "ios_account/favorites":
			return favorites(b, r, uid);
		case "ios_account/add_fav": {
			if (uid.isEmpty()) {
				return b.error(-1);
			}
			int line = r.num("line_id");
			if (!b.data.lines.containsKey(line)) {
				return b.error(-2);
			}
			for (long[] f : b.favoritesOf(uid).values()) {
				if (f[0] == line) {
					return b.error(-4);
				}
			}
			int favId = b.nextId++;
			b.favoritesOf(uid).put(favId, new long[] { line, System.currentTimeMillis() / 1000 });
			return b.ok(favId);
		}
		case "ios_account/cancel_fav":
			if (uid.isEmpty()) {
				return b.error(-1);
			}
			return b.favoritesOf(uid).remove(r.num("fav_id")) == null ? b.error(-3) : b.ok(1);
		case "ios_account/orderlist":
			return orderList(b, r, uid);
		case "ios_order/order_submit":
			return submitOrder(b, r, account(b, uid));
		case "ios_account/orderdetail":
		case "ios_account/order_cancel": {
			Order o = null;
			for (Order mine : ordersOf(b, uid)) {
				o = mine.orderid.equals(r.get("orderid")) ? mine : o;
			}
			if (uid.isEmpty() || o == null) {
				return b.error(504);
			}
			if (r.get("m").equals("orderdetail")) {
				return orderDetail(b, o);
			}
			if (!cancellable(o)) {
				return b.error(504);
			}
			o.status = "已取消";
			return b.ok(1);
		}
		default:
			return null;
		}
	}

	private static Backend.Reply editProfile(Backend b, Backend.Request r, Data.Account a) {
		if (a == null) {
			return b.error(9);
		}
		String tel = r.get("mobiletel"), email = r.get("user_email");
		if (!validPhone(tel)) {
			return b.error(-1);
		}
		if (!email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
			return b.error(-4);
		}
		for (Data.Account other : b.data.accounts) {
			if (other != a && other.mobiletel.equals(tel)) {
				return b.error(-2);
			}
			if (other != a && other.email.equals(email)) {
				return b.error(-3);
			}
		}
		if (r.params.containsKey("zone_id")) {
			Data.Zone zone = b.data.zones.get(r.num("zone_id"));
			if (zone == null || zone.parent == 0) {
				return b.error(10);
			}
			a.zone = zone.id;
		}
		a.mobiletel = tel;
		a.email = email;
		a.contactName = r.get("contact_name");
		a.sex = r.num("sex");
		return b.ok(1);
	}

	/** Sends a code by SMS (printed here, an outside service) for register (idtype 0) or reset (1). */
	private static Backend.Reply getCode(Backend b, Backend.Request r) {
		String tel = r.get("mobiletel");
		if (tel.isEmpty()) {
			return b.error(-1);
		}
		if (!validPhone(tel)) {
			return b.error(-2);
		}
		boolean known = byPhone(b, tel) != null;
		if (r.num("idtype") == 0 && known) {
			return b.error(-3);
		}
		if (r.num("idtype") == 1 && !known) {
			return b.error(-5);
		}
		Long sent = b.smsSent.get(tel);
		if (sent != null && System.currentTimeMillis() - sent < 60000) {
			return b.error(-4);
		}
		String code = b.randomDigits(6);
		b.smsCodes.put(tel, code);
		b.smsSent.put(tel, System.currentTimeMillis());
		System.out.println("[backend] SMS to " + tel + ": " + code);
		return b.ok(1);
	}

	/** 14 when the account is made; else the site's code. */
	private static int register(Backend b, Backend.Request r) {
		String tel = r.get("mobiletel"), code = r.get("code"), password = r.params.getOrDefault("password", "");
		if (!r.uid().isEmpty()) {
			return 15;
		}
		if (tel.isEmpty() || code.isEmpty() || password.isEmpty()) {
			return 16;
		}
		if (!validPhone(tel)) {
			return 1;
		}
		if (passwordProblem(password) != 0) {
			return passwordProblem(password);
		}
		if (byPhone(b, tel) != null) {
			return 10;
		}
		if (!code.equals(b.smsCodes.get(tel))) {
			return 13;
		}
		b.smsCodes.remove(tel);
		Data.Account a = new Data.Account();
		// The uid is 10001 plus the current account count, so with 3 accounts loaded the new
		// account gets 10004.
		a.uid = String.valueOf(10001 + b.data.accounts.size());
		a.username = "";
		a.mobiletel = tel;
		a.password = password;
		a.contactName = "";
		a.email = "";
		b.data.accounts.add(a);
		return 14;
	}

	private static Backend.Reply resetPassword(Backend b, Backend.Request r) {
		String tel = r.get("mobiletel"), code = r.get("code");
		String password = r.params.getOrDefault("password", ""), again = r.params.getOrDefault("password2", "");
		if (!r.uid().isEmpty()) {
			return b.error(14);
		}
		if (tel.isEmpty()) {
			return b.error(12);
		}
		if (code.isEmpty() || password.isEmpty() || again.isEmpty()) {
			return b.error(6);
		}
		if (!validPhone(tel)) {
			return b.error(1);
		}
		Data.Account a = byPhone(b, tel);
		if (a == null) {
			return b.error(5);
		}
		if (!code.equals(b.smsCodes.get(tel))) {
			return b.error(13);
		}
		if (passwordProblem(password) != 0 || !password.equals(again)) {
			return b.error(password.equals(again) ? passwordProblem(password) : 4);
		}
		b.smsCodes.remove(tel);
		a.password = password;
		return b.ok(8);
	}

	private static Backend.Reply editPassword(Backend b, Backend.Request r, Data.Account a) {
		String old = r.params.getOrDefault("oldpwd", ""), password = r.params.getOrDefault("password", "");
		String again = r.params.getOrDefault("password2", "");
		if (a == null) {
			return b.error(10);
		}
		if (old.isEmpty() || password.isEmpty() || again.isEmpty()) {
			return b.error(6);
		}
		if (!password.equals(again)) {
			return b.error(7);
		}
		if (password.length() < 6 || password.length() > 16) {
			return b.error(8);
		}
		if (passwordProblem(password) != 0) {
			return b.error(9);
		}
		if (!old.equals(a.password)) {
			return b.error(2);
		}
		a.password = password;
		return b.ok(1);
	}

	private static Backend.Reply favorites(Backend b, Backend.Request r, String uid) {
		if (uid.isEmpty()) {
			return b.error(503);
		}
		List<Map.Entry<Integer, long[]>> favs = new ArrayList<Map.Entry<Integer, long[]>>(b.favoritesOf(uid).entrySet());
		if (favs.isEmpty()) {
			return b.error(501);
		}
		java.util.Collections.reverse(favs);
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<Integer, long[]> f : r.page(favs)) {
			Data.Line l = b.data.lines.get((int) f.getValue()[0]);
			list.add(map("id", String.valueOf(f.getKey()), "line_id", String.valueOf(l.id), "lxs_id",
					String.valueOf(l.lxs), "title", l.title, "smallpic", Backend.IMG + "line_" + l.id + ".png",
					"from_city", b.data.zoneName(l.fromZone), "hits", String.valueOf(l.hits), "price_cncn", l.priceCncn,
					"typeid2", l.typeid2, "addtime", f.getValue()[1], "fav_type", "xianlu"));
		}
		return b.json(map("nextpage", r.nextPage(favs), "list", list));
	}

	static List<Order> ordersOf(Backend b, String uid) {
		List<Order> out = new ArrayList<Order>();
		for (Order o : b.orders) {
			if (o.uid.equals(uid)) {
				out.add(0, o);
			}
		}
		return out;
	}

	private static Backend.Reply orderList(Backend b, Backend.Request r, String uid) {
		if (uid.isEmpty()) {
			return b.error(401);
		}
		List<Order> orders = ordersOf(b, uid);
		List<Object> list = new ArrayList<Object>();
		for (Order o : r.page(orders)) {
			Data.Line l = b.data.lines.get(o.lineId);
			list.add(map("orderid", o.orderid, "title", l.title, "smallpic", Backend.IMG + "line_" + l.id + ".png",
					"adult_num", o.adults, "child_num", o.children, "addtime", o.addtime, "status", o.status, "pay_status",
					o.payStatus, "totalmoney", o.total(), "line_id", l.id,
					"lxs_id", l.lxs, "typeid", l.typeid2, "addinfo", o.startDate, "flag", "0"));
		}
		return b.json(map("nextpage", r.nextPage(orders), "list", list));
	}

	/** A new order that nobody has paid or handled yet can still be cancelled. */
	private static boolean cancellable(Order o) {
		return o.status.equals("未处理") && o.payStatus == 0;
	}

	/** What the user pays online: the whole price (payment 1), a deposit (2) or nothing. */
	private static int onlineFee(Data.Line l, Order o) {
		// Example with payment 2, priceCncn 1000, 2 adults and 1 child: the deposit is (1000 + 4)
		// / 5 = 200 a person, so the fee is 600. The deposit comes from the line's price, not from
		// the chosen price type.
		return l.payment == 1 ? o.total() : l.payment == 2 ? deposit(l.priceCncn) * (o.adults + o.children) : 0;
	}

	/**
	 * Takes an order: 301 incomplete, 302 bad mobile number, 304 the same order again, 305 no
	 * departure on that date, 306 the total shown differs from the price now.
	 */
	private static Backend.Reply submitOrder(Backend b, Backend.Request r, Data.Account a) {
		if (a == null) {
			return b.error(401);
		}
		Data.Line l = b.data.lines.get(r.num("line_id"));
		if (l == null) {
			return b.error(204);
		}
		Data.PriceType p = priceType(l, r.num("type_id"));
		if (p == null) {
			return b.error(206);
		}
		Order o = new Order();
		o.uid = a.uid;
		o.lineId = l.id;
		o.priceType = p.id;
		o.startDate = r.get("start_date");
		o.adults = r.num("adult_num");
		o.children = r.num("child_num");
		o.contact = r.get("contact_name");
		o.mobile = r.get("mobiletel");
		o.adultPrice = p.priceD;
		o.childPrice = p.priceChildD;
		if (o.contact.isEmpty() || o.startDate.isEmpty() || o.adults < 1 || o.children < 0) {
			return b.error(301);
		}
		if (!validPhone(o.mobile)) {
			return b.error(302);
		}
		for (Order other : ordersOf(b, a.uid)) {
			if (other.lineId == o.lineId && other.startDate.equals(o.startDate) && other.contact.equals(o.contact)
					&& !other.status.equals("已取消")) {
				return b.error(304);
			}
		}
		if (!dates(l).contains(o.startDate)) {
			return b.error(305);
		}
		if (r.num("totalmoney") != o.total()) {
			return b.error(306);
		}
		o.orderid = String.valueOf(20000000 + b.nextId++);
		o.status = "未处理";
		o.addtime = System.currentTimeMillis() / 1000;
		b.orders.add(o);
		Data.Agency agency = b.data.agencies.get(l.lxs);
		return b.json(map("orderid", o.orderid, "out_trade_no", "T" + o.orderid, "line_title", l.title, "lxs_title",
				agency.title, "body", p.name + " " + o.startDate, "adult_count", o.adults, "child_count", o.children,
				"totalmoney", o.total(), "total_fee", onlineFee(l, o), "earning_money", l.payment == 2 ? onlineFee(l, o) : 0,
				"create_time", o.addtime, "imgurl", Backend.IMG + "line_" + l.id + ".png", "truename", o.contact,
				"mobiletel", o.mobile));
	}

	private static Backend.Reply orderDetail(Backend b, Order o) {
		Data.Line l = b.data.lines.get(o.lineId);
		Data.Agency agency = b.data.agencies.get(l.lxs);
		Data.PriceType p = priceType(l, o.priceType);
		Map<String, Object> info = map("orderid", o.orderid, "out_trade_no", "T" + o.orderid, "totalmoney", o.total(),
				"adult_price", o.adultPrice, "child_price", o.childPrice, "adult_num", o.adults, "child_num", o.children,
				"typeid", l.typeid2, "body", p.name, "start_time", o.startDate, "total_fee", onlineFee(l, o),
				"earning_money", l.payment == 2 ? onlineFee(l, o) : 0, "addtime", o.addtime, "status", o.status, "flag",
				0, "pay_status", o.payStatus);
		return b.json(map("cancel", cancellable(o) ? 1 : 0, "order_info", info, "lxs_info",
				map("title", agency.title, "contact_tel", agency.contactTel, "qq", ""), "line_info",
				map("line_id", l.id, "title", l.title, "smallpic", Backend.IMG + "line_" + l.id + ".png", "typename",
						p.name, "addinfo", o.startDate, "from_city", b.data.zoneName(l.fromZone))));
	}

	/** The booking form of a line for the logged-in user. */
	static Backend.Reply orderAdd(Backend b, Backend.Request r) {
		Data.Account a = account(b, r.uid());
		if (a == null) {
			return b.error(401);
		}
		Data.Line l = b.data.lines.get(r.num("line_id"));
		if (l == null) {
			return b.error(204);
		}
		List<Object> types = new ArrayList<Object>();
		for (Data.PriceType p : l.priceTypes) {
			types.add(map("id", p.id, "typename", p.name, "price", p.price, "price_d", p.priceD, "price_child_d",
					p.priceChildD));
		}
		if (types.isEmpty()) {
			return b.error(206);
		}
		List<String> dates = dates(l);
		Map<String, Object> info = map("id", l.id, "typeid", l.typeid2, "lxs_id", l.lxs, "payment",
				String.valueOf(l.payment), "title", l.title, "expire_date", dates.get(dates.size() - 1), "group_date",
				l.groupDate, "earmoney", String.valueOf(deposit(l.priceCncn)));
		return b.json(map("line_info", info, "price_type", types, "contact_name", a.contactName, "mobiletel",
				a.mobiletel, "post_code", 250000));
	}

	/** The deposit of a line paid in part: a fifth of its price. */
	static int deposit(int price) {
		// This rounds up to a whole unit: 1000 gives 200 and 1001 gives 201.
		return (price + 4) / 5;
	}

	/** The departure dates of the next 60 days, from tomorrow: daily, or on the line's weekdays. */
	static List<String> dates(Data.Line l) {
		List<String> out = new ArrayList<String>();
		for (int i = 1; i <= 60; i++) {
			LocalDate d = LocalDate.now().plusDays(i);
			if (l.groupDate == 1 || l.weekdays.contains(d.getDayOfWeek().getValue())) {
				out.add(d.toString());
			}
		}
		return out;
	}

	static Data.PriceType priceType(Data.Line l, int id) {
		for (Data.PriceType p : l.priceTypes) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	static Backend.Reply priceList(Backend b, Backend.Request r) {
		Data.Line l = b.data.lines.get(r.num("line_id"));
		if (l == null) {
			return b.error(204);
		}
		Data.PriceType p = priceType(l, r.num("type_id"));
		if (p == null) {
			return b.error(206);
		}
		List<Object> out = new ArrayList<Object>();
		for (String date : dates(l)) {
			out.add(map("date", date, "price_d", p.priceD, "price_child_d", p.priceChildD));
		}
		return b.json(out);
	}
}

/*
 * The backend replacement (stubs/server): a small working stand-in for the one backend behind all
 * the *.example hosts of the app (app.php?c=...&m=..., /app_config/...) and for the map
 * geocoder. It answers from the seed data in stubs/data and keeps accounts, sessions,
 * favourites, orders and SMS codes in memory. stubs/hosts points the host names at 127.0.0.1;
 * it listens there on port 80 and, for the https URLs, on 443.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Backend
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

	static final String IMG = "http://img.travel.example/img/";
	private static Backend running;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	Data data;
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, String> authTokens = new HashMap<String, String>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, Long> smsSent = new HashMap<String, Long>();
	/** Favourites per uid: fav id -> {line id, add time}. */
	final Map<String, Map<Integer, long[]>> favorites = new HashMap<String, Map<Integer, long[]>>();
	private final List<String> guestbook = new ArrayList<String>();
	final List<Accounts.Order> orders = new ArrayList<Accounts.Order>();
	int nextId;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend replacement listening on 127.0.0.1:80 and :443");
	}

	/** Starts the one server of this process (once). */
	public static synchronized Backend start() {
		try {
			if (running == null) {
				Backend b = new Backend();
				b.reset();
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(b.sslContext()));
				for (HttpServer s : new HttpServer[] { http, https }) {
					s.createContext("/", b::serve);
					s.setExecutor(Executors.newCachedThreadPool());
					s.start();
				}
				running = b;
			}
			return running;
		} catch (Exception e) {
			throw new IllegalStateException("backend replacement can't start", e);
		}
	}

	/** Back to the seed data: no sessions, favourites, orders or new accounts. */
	public synchronized void reset() throws IOException {
		answering = true;
		answeredPart = null;
		data = new Data(Paths.get(System.getProperty("backend.data", "stubs/data")));
		sessions.clear();
		authTokens.clear();
		smsCodes.clear();
		smsSent.clear();
		favorites.clear();
		guestbook.clear();
		orders.clear();
		nextId = 1;
	}

	private SSLContext sslContext() throws Exception {
		char[] pass = System.getProperty("backend.keystore.password", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private volatile boolean answering = true;

	/** Takes the backend down (every request fails with 503) or brings it back. */
	public void setAnswering(boolean up) {
		answering = up;
	}

	private volatile String answeredPart, answeredBody;
	private int answeredCount;

	/**
	 * From now on answers the requests whose URL (scheme, host, path and query) contains part with body
	 * alone (part null: as before).
	 */
	public synchronized void answer(String part, String body) {
		answeredPart = part;
		answeredBody = body;
		answeredCount = 0;
	}

	/** How many requests were answered that way since the last call of answer. */
	public synchronized int answered() {
		return answeredCount;
	}

	/** Publishes a release: the version file names it from now on. */
	public synchronized void publish(String verCode, String verName) {
		data.settings.put("verCode", verCode);
		data.settings.put("verName", verName);
	}

	/** The agency changes the adult price of one of a line's price types. */
	public synchronized void changePrice(int lineId, int typeId, int adultPrice) {
		Accounts.priceType(data.lines.get(lineId), typeId).priceD = adultPrice;
	}

	/** The SMS code last sent to the phone: what the user reads on the phone. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	// ------------------------------------------------------------------ HTTP

	/** One request: its parameters (query and form, the last value wins) and its session. */
	final class Request {
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		String session;

		Request(HttpExchange ex, byte[] body) {
			path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			boolean gb = query != null && query.contains("m=brands");
			parse(query, gb ? "GB2312" : "UTF-8");
			parse(new String(body, StandardCharsets.ISO_8859_1), "UTF-8");
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv[0].equals("PHPSESSID") && kv.length == 2 && sessions.containsKey(kv[1])) {
						session = kv[1];
					}
				}
			}
			if (session == null) {
				session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				sessions.put(session, "");
			}
		}

		private void parse(String s, String charset) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				String[] kv = pair.split("=", 2);
				try {
					params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
				} catch (Exception e) {
					params.put(kv[0], "");
				}
			}
		}

		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		int num(String name) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		private int pageSize() {
			return Math.max(1, num("perpage") == 0 ? 10 : num("perpage"));
		}

		private int pageNo() {
			return Math.max(1, Math.max(num("page"), num("ipage")));
		}

		/** The items of the page asked for (page or ipage, perpage items a page). */
		<T> List<T> page(List<T> all) {
			int from = Math.min(all.size(), (pageNo() - 1) * pageSize());
			return all.subList(from, Math.min(all.size(), pageNo() * pageSize()));
		}

		/** The number of the next page, or 0 after the last. */
		int nextPage(List<?> all) {
			return pageNo() * pageSize() < all.size() ? pageNo() + 1 : 0;
		}

		/** The uid logged in on this session, or "". */
		String uid() {
			return sessions.get(session);
		}
	}

	/** An answer: its body and type. */
	static final class Reply {
		final byte[] body;
		final String type;

		Reply(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			if (!answering) {
				ex.sendResponseHeaders(503, -1);
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			Reply reply;
			String session;
			synchronized (this) {
				Request r = new Request(ex, body);
				session = r.session;
				String url = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host")
						+ ex.getRequestURI();
				if (answeredPart != null && url.contains(answeredPart)) {
					answeredCount++;
					reply = text(answeredBody, "text/html; charset=utf-8");
				} else {
					reply = route(r);
				}
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
			ex.getResponseHeaders().add("Content-Type", reply.type);
			ex.sendResponseHeaders(200, reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	Reply json(Object o) {
		return text(gson.toJson(o), "application/json; charset=utf-8");
	}

	Reply error(Object code) {
		return json(map("error", String.valueOf(code)));
	}

	Reply ok(int value) {
		return json(map("ok", value));
	}

	static Reply text(String s, String type) {
		return new Reply(s.getBytes(StandardCharsets.UTF_8), type);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private Reply route(Request r) {
		if (r.path.equals("/geocoder")) {
			return geocoder(r);
		}
		if (r.path.startsWith("/img/")) {
			return new Reply(png(r.path), "image/png");
		}
		if (r.path.startsWith("/app_config/")) {
			return config(r);
		}
		if (!r.path.equals("/app.php")) {
			return null;
		}
		switch (r.get("c") + "/" + r.get("m")) {
		case "ios_xianlu/xianlu":
			return r.num("get_top") == 1 ? Lines.top(this, r) : Lines.list(this, r);
		case "ios_xianlu/xianlu_show":
			return Lines.show(this, r);
		case "ios_xianlu/city_in_province":
			return destinations(r);
		case "ios_xianlu/recommend":
			return Lines.recommend(this, r);
		case "ios_config/get_config":
			return Lines.searchConfig(this);
		case "zhuti/zhutiyou_index":
			return Lines.themeIndex(this);
		case "zhuti/zhutiyou_detail":
			return Lines.themeDetail(this, r);
		case "ios_lxs/brands":
			return brands(r);
		case "ios_lxs/lxs_show":
			return agency(r);
		case "ios_order/order_add":
			return Accounts.orderAdd(this, r);
		case "ios_order/price_list":
			return Accounts.priceList(this, r);
		case "app_account/guestbook":
			return guestbook(r);
		default:
			return Accounts.route(this, r);
		}
	}

	// ------------------------------------------------------------------ shared by the answers

	Map<Integer, long[]> favoritesOf(String uid) {
		if (!favorites.containsKey(uid)) {
			favorites.put(uid, new LinkedHashMap<Integer, long[]>());
		}
		return favorites.get(uid);
	}

	String randomDigits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(random.nextInt(10));
		}
		return b.toString();
	}

	/** The site's password hash: MD5 over the low byte of each character, as the app sends it. */
	static String md5(String s) {
		try {
			byte[] bytes = new byte[s.length()];
			for (int i = 0; i < s.length(); i++) {
				bytes[i] = (byte) s.charAt(i);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Reply destinations(Request r) {
		if (!r.get("province").equals("shandong")) {
			return error(202);
		}
		List<Object> out = new ArrayList<Object>();
		for (String[] d : data.destinations) {
			out.add(map("zone_id", Integer.parseInt(d[0]), "title", d[1], "img", IMG + "dest_" + d[0] + ".png",
					"opened", Integer.parseInt(d[2])));
		}
		return json(out);
	}

	private Reply brands(Request r) {
		int zone = r.num("zone_id");
		if (!data.zones.containsKey(zone)) {
			return error(205);
		}
		String q = r.get("q");
		boolean certFilter = r.params.containsKey("prov_cert");
		int cert = r.num("prov_cert");
		List<Data.Agency> found = new ArrayList<Data.Agency>();
		for (Data.Agency a : data.agencies.values()) {
			boolean certified = (a.cert & 512) != 0;
			if (data.inZone(a.zone, zone) && (q.isEmpty() || a.title.contains(q))
					&& (!certFilter || certified == (cert == 1))) {
				found.add(a);
			}
		}
		found.sort(Comparator.comparingInt((Data.Agency a) -> -a.adFlag));
		List<Object> list = new ArrayList<Object>();
		for (Data.Agency a : r.page(found)) {
			list.add(map("id", a.id, "title", a.title, "ad_flag", a.adFlag, "cert", a.cert, "address", a.address,
					"smallpic", IMG + "lxs_" + a.id + ".png"));
		}
		return json(map("total", found.size(), "nextpage", r.nextPage(found), "list", list));
	}

	private Reply agency(Request r) {
		Data.Agency a = data.agencies.get(r.num("lxs_id"));
		if (a == null) {
			return error(205);
		}
		return json(map("lxs", map("title", a.title, "licenseID", a.licenseID, "business_type", a.businessType,
				"address", a.address, "contact_tel", a.contactTel, "real_tel", a.realTel, "fax", a.fax, "url", a.url,
				"email", a.email, "contact_name", a.contactName, "intro", a.intro, "cert", a.cert)));
	}

	private Reply guestbook(Request r) {
		String content = r.get("content");
		if (content.isEmpty() || r.get("app").isEmpty()) {
			return text("2", "text/plain; charset=utf-8");
		}
		if (guestbook.contains(content)) {
			return text("3", "text/plain; charset=utf-8");
		}
		guestbook.add(content);
		return text("1", "text/plain; charset=utf-8");
	}

	private Reply config(Request r) {
		Map<String, String> s = data.settings;
		if (r.path.equals("/app_config/travelling_route/config_share")) {
			return json(map("share_route_content_form_android", s.get("share_route_content_form_android"),
					"share_route_img_url", s.get("share_route_img_url"), "share_app_content_form",
					s.get("share_app_content_form"), "share_app_should_with_img",
					Integer.parseInt(s.get("share_app_should_with_img")), "share_app_img_url", s.get("share_app_img_url")));
		}
		if (r.path.equals("/app_config/traveller_shandong/version_android.txt")) {
			return json(map("verCode", s.get("verCode"), "verName", s.get("verName"), "url", s.get("url"), "updates",
					s.get("updates")));
		}
		if (r.path.equals("/app_config/traveller_shandong/update_info_android.html")) {
			return text("<html><head><meta charset=\"utf-8\"></head><body><h3>" + s.get("verName") + "</h3><p>"
					+ s.get("updates") + "</p></body></html>", "text/html; charset=utf-8");
		}
		if (s.get("url").endsWith(r.path)) {
			return new Reply(apk(), "application/vnd.android.package-archive");
		}
		return null;
	}

	/** The release named by the version file: a package of the version's notes. */
	private byte[] apk() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The downloaded file is a zip with only assets/release.txt, holding the version name
			// and notes. It has no AndroidManifest.xml or code, so Android cannot install it as a
			// release package. The content type still names an Android package.
			try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
				zip.putNextEntry(new java.util.zip.ZipEntry("assets/release.txt"));
				zip.write((data.settings.get("verName") + "\n" + data.settings.get("updates")).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The nearest city of the zone table to location=lat,lon. */
	private Reply geocoder(Request r) {
		String[] ll = r.get("location").split(",");
		double lat, lon;
		try {
			lat = Double.parseDouble(ll[0]);
			lon = Double.parseDouble(ll[1]);
		} catch (RuntimeException e) {
			return json(map("status", "INVALID_PARAMETERS"));
		}
		Data.Zone best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Data.Zone z : data.zones.values()) {
			double d = (z.lat - lat) * (z.lat - lat) + (z.lon - lon) * (z.lon - lon);
			if (z.parent != 0 && d < bestDistance) {
				best = z;
				bestDistance = d;
			}
		}
		return json(map("status", "OK", "result", map("addressComponent", map("province", data.zoneName(best.parent),
				"city", best.name + "市", "district", "", "street", ""))));
	}

	/** A small solid PNG whose colour comes from the picture's name. */
	static byte[] png(String name) {
		int rgb = name.hashCode() & 0xffffff;
		int w = 16, h = 12;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		writeInt(out, body.length);
		out.write(t, 0, t.length);
		out.write(body, 0, body.length);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >> 24);
		out.write(v >> 16);
		out.write(v >> 8);
		out.write(v);
	}
}

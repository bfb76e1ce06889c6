/*
 * Part of the backend replacement (stubs/server): tour lines, their search options and themes.
 */
package backend;

import static backend.Backend.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the tour-line requests: lists filtered by zone, type, keyword, days and price, the
 * filter options of those lists, recommended destinations, a line's detail and the theme pages.
 * All of them are built from Data and returned through Backend.json.
 */
final class Lines {

	static final String[] TYPES = { "lvyou", "bendi", "zhoubian", "guonei", "chujing" };

	/** A row of a list: the fields of TravelLineItemInfo. */
	static Map<String, Object> item(Data.Line l) {
		return map("line_id", l.id, "lxs_id", l.lxs, "smallpic", Backend.IMG + "line_" + l.id + ".png", "price_cncn",
				l.priceCncn, "title", l.title, "typeid2", l.typeid2, "hits", l.hits, "payment", l.payment);
	}

	private static String typeEn(Backend.Request r) {
		return r.get("type_en").isEmpty() ? "lvyou" : r.get("type_en");
	}

	/** The config.txt range row of the option id, for the line type. */
	private static int[] range(Data data, String option, String typeEn, int id) {
		for (String[] row : data.config.get(option)) {
			if ((row[0].equals("*") || row[0].equals(typeEn)) && Integer.parseInt(row[1]) == id) {
				return new int[] { Integer.parseInt(row[3]), Integer.parseInt(row[4]) };
			}
		}
		// An option id with no row for the type leaves that filter open over the whole int range.
		return new int[] { Integer.MIN_VALUE, Integer.MAX_VALUE };
	}

	/** The lines of the zone and line type; with all, also of the keyword, days and price. */
	private static List<Data.Line> find(Data data, Backend.Request r, boolean all) {
		int zone = r.num("zone_id");
		String q = r.get("q");
		String typeEn = typeEn(r);
		int typeid2 = r.num("typeid2");
		int[] days = range(data, "daynum", typeEn, r.num("daynum"));
		int[] price = range(data, "pricenum", typeEn, r.num("pricenum"));
		List<Data.Line> found = new ArrayList<Data.Line>();
		for (Data.Line l : data.lines.values()) {
			// A zone matches a line that leaves from it or goes to it, or to a place one level
			// under it. Type lvyou matches every line type.
			boolean match = (zone == 0 || data.inZone(l.fromZone, zone) || data.inZone(l.destZone, zone))
					&& (typeEn.equals("lvyou") || typeEn.equals(l.typeEn)) && (typeid2 == 0 || typeid2 == l.typeid2);
			if (all) {
				match = match && (q.isEmpty() || l.title.contains(q) || l.dest.contains(q) || l.spots.contains(q)
						|| data.zoneName(l.fromZone).contains(q))
						&& l.days >= days[0] && l.days <= days[1] && l.priceCncn >= price[0] && l.priceCncn <= price[1];
			}
			if (match) {
				found.add(l);
			}
		}
		return found;
	}

	static Backend.Reply list(Backend b, Backend.Request r) {
		if (r.num("zone_id") != 0 && !b.data.zones.containsKey(r.num("zone_id"))) {
			return b.error(202);
		}
		List<Data.Line> found = find(b.data, r, true);
		switch (r.num("orderby")) {
		case 1:
			found.sort(Comparator.comparingInt((Data.Line l) -> l.priceCncn));
			break;
		case 2:
			found.sort(Comparator.comparingInt((Data.Line l) -> -l.priceCncn));
			break;
		case 3:
			found.sort(Comparator.comparingInt((Data.Line l) -> -l.hits));
			break;
		default:
			break;
		}
		List<Object> list = new ArrayList<Object>();
		for (Data.Line l : r.page(found)) {
			list.add(item(l));
		}
		return b.json(map("list", list, "next_page", r.nextPage(found), "next_ipage", 0));
	}

	/** The options of config.txt; without the "no limit" one (id 0) when the app adds its own. */
	private static List<Object> options(Data data, String key, String typeEn, boolean noLimit) {
		List<Object> out = new ArrayList<Object>();
		for (String[] row : data.config.get(key)) {
			if (typeEn != null && !row[0].equals("*") && !row[0].equals(typeEn)) {
				continue;
			}
			String[] option = typeEn == null ? row : java.util.Arrays.copyOfRange(row, 1, row.length);
			if (noLimit || !option[0].equals("0")) {
				out.add(map("id", Integer.parseInt(option[0]), "cn", option[1]));
			}
		}
		return out;
	}

	/** The sort and filter options of a list: sorts, line types, days and the destinations found. */
	static Backend.Reply top(Backend b, Backend.Request r) {
		Map<String, List<String>> spots = new LinkedHashMap<String, List<String>>();
		Map<String, Integer> zones = new LinkedHashMap<String, Integer>();
		for (Data.Line l : find(b.data, r, false)) {
			if (!spots.containsKey(l.dest)) {
				spots.put(l.dest, new ArrayList<String>());
				zones.put(l.dest, l.destZone);
			}
			for (String s : l.spots) {
				if (!spots.get(l.dest).contains(s)) {
					spots.get(l.dest).add(s);
				}
			}
		}
		List<Object> dest = new ArrayList<Object>();
		for (String d : spots.keySet()) {
			List<Object> jd = new ArrayList<Object>();
			for (String s : spots.get(d)) {
				jd.add(map("id", jd.size() + 1, "cn", s, "key", s));
			}
			dest.add(map("id", zones.get(d), "cn", d, "key", d, "jd", jd));
		}
		return b.json(map("orderby", options(b.data, "orderby", null, true), "typeid2",
				options(b.data, "typeid2", null, true), "daynum", options(b.data, "daynum", typeEn(r), true), "dest", dest));
	}

	/** The province's open destinations that have lines, the most visited first. */
	static Backend.Reply recommend(Backend b, Backend.Request r) {
		if (!r.get("province").equals("shandong")) {
			return b.error(202);
		}
		List<Object[]> found = new ArrayList<Object[]>();
		for (String[] d : b.data.destinations) {
			int zone = Integer.parseInt(d[0]), hits = 0;
			for (Data.Line l : b.data.lines.values()) {
				hits += b.data.inZone(l.fromZone, zone) || b.data.inZone(l.destZone, zone) ? l.hits : 0;
			}
			if (d[2].equals("-1") && hits > 0) {
				found.add(new Object[] { zone, hits });
			}
		}
		found.sort(Comparator.comparingInt((Object[] f) -> -(Integer) f[1]));
		List<Object> out = new ArrayList<Object>();
		for (Object[] f : found) {
			out.add(map("zone_id", f[0], "type", "lvyou", "title", b.data.zoneName((Integer) f[0]), "img",
					Backend.IMG + "dest_" + f[0] + ".png"));
		}
		return b.json(out);
	}

	static Backend.Reply searchConfig(Backend b) {
		Map<String, Object> days = new LinkedHashMap<String, Object>();
		Map<String, Object> prices = new LinkedHashMap<String, Object>();
		for (String type : TYPES) {
			days.put(type, options(b.data, "daynum", type, false));
			prices.put(type, options(b.data, "pricenum", type, false));
		}
		List<Object> typeid = new ArrayList<Object>();
		for (String[] row : b.data.config.get("typeid")) {
			typeid.add(map("id", Integer.parseInt(row[0]), "en", row[1], "cn", row[2]));
		}
		return b.json(map("daynumarr", days, "pricenumarr", prices, "typeid2", options(b.data, "typeid2", null, false),
				"typeid", typeid));
	}

	/** A line's detail with the favourite id of the session's user; a view counts as a hit. */
	static Backend.Reply show(Backend b, Backend.Request r) {
		Data.Line l = b.data.lines.get(r.num("line_id"));
		if (l == null) {
			return b.error(204);
		}
		// Each detail view raises hits in memory, which changes the order-by-hits lists and
		// recommend until the run ends.
		l.hits++;
		int favId = 0;
		if (!r.uid().isEmpty()) {
			for (Map.Entry<Integer, long[]> f : b.favoritesOf(r.uid()).entrySet()) {
				favId = f.getValue()[0] == l.id ? f.getKey() : favId;
			}
		}
		List<Object> intro = new ArrayList<Object>(), remark = new ArrayList<Object>(), days = new ArrayList<Object>();
		for (String[] i : l.intro) {
			intro.add(map("id", intro.size() + 1, "typename", i[0], "price_explan", i[1]));
		}
		for (String[] i : l.remark) {
			remark.add(map("title", i[0], "desc", i[1]));
		}
		for (String[] d : l.schedule) {
			String[] meals = d[4].split(",");
			days.add(map("day", Integer.parseInt(d[0]), "title", d[1], "content", d[2], "zhu", d[3], "chi",
					new int[] { Integer.parseInt(meals[0]), Integer.parseInt(meals[1]), Integer.parseInt(meals[2]) }));
		}
		Map<String, Object> xianlu = map("id", l.id, "typeid2", l.typeid2, "from_city", b.data.zoneName(l.fromZone),
				"title", l.title, "smallpic", Backend.IMG + "line_" + l.id + ".png", "price", l.price, "price_cncn",
				l.priceCncn, "payment", l.payment, "features", l.features, "fav_id", favId, "traffic", l.traffic,
				"group_date", l.groupDate, "tour_date", 0, "expire", 0, "earlier_date", 1, "price_intro", intro, "remark",
				remark, "scheduling", days, "hits", l.hits);
		Data.Agency a = b.data.agencies.get(l.lxs);
		Map<String, Object> lxs = map("id", a.id, "title", a.title, "address", a.address, "contact_tel", a.contactTel,
				"fax", a.fax, "email", a.email, "real_tel", a.realTel, "cert", a.cert);
		return b.json(map("xianlu", xianlu, "lxs", lxs));
	}

	static Backend.Reply themeIndex(Backend b) {
		List<Object> out = new ArrayList<Object>();
		for (Data.Theme t : b.data.themes.values()) {
			List<Object> subs = new ArrayList<Object>();
			for (String s : t.subcategories) {
				subs.add(map("keyword", s, "imgurl", Backend.IMG + "theme_" + t.code + "_" + subs.size() + ".png"));
			}
			out.add(map("title", t.title, "keyword", t.code, "imgurl", Backend.IMG + "theme_" + t.code + ".png",
					"subcategory", subs));
		}
		return b.json(out);
	}

	/**
	 * With a keyword: the routes of that sub-category of theme en in the zone (ten at most), and the
	 * theme's special topics; has_related_routes is 1 when every route is in the list. Without: the
	 * special topic en, its intro and sections.
	 */
	static Backend.Reply themeDetail(Backend b, Backend.Request r) {
		String en = r.get("en");
		if (r.params.containsKey("keyword")) {
			if (!b.data.themes.containsKey(en)) {
				return b.error(202);
			}
			List<Object> topics = new ArrayList<Object>();
			for (Data.Topic t : b.data.topics.values()) {
				if (t.theme.equals(en)) {
					topics.add(map("title", t.title, "keyword", t.code, "imgurl", Backend.IMG + "topic_" + t.code + ".png"));
				}
			}
			int zone = r.num("zone_id");
			List<Object> routes = new ArrayList<Object>();
			int found = 0;
			for (Data.Line l : b.data.lines.values()) {
				boolean tagged = false;
				for (String[] h : l.themes) {
					tagged |= h[0].equals(en) && h[1].equals(r.get("keyword"));
				}
				if (tagged && (zone == 0 || b.data.inZone(l.fromZone, zone) || b.data.inZone(l.destZone, zone))) {
					found++;
					if (routes.size() < 10) {
						routes.add(item(l));
					}
				}
			}
			// Example: 12 tagged routes give a list of 10 and has_related_routes 0, while 7 give a
			// list of 7 and 1.
			return b.json(map("zhuanti_list", topics, "route_list", routes, "has_related_routes",
					found <= routes.size() ? 1 : 0));
		}
		Data.Topic t = b.data.topics.get(en);
		if (t == null) {
			return b.error(202);
		}
		List<Object> sections = new ArrayList<Object>();
		for (int i = 0; i < t.sections.size(); i++) {
			List<Object> routes = new ArrayList<Object>();
			for (int id : t.sections.get(i)) {
				routes.add(item(b.data.lines.get(id)));
			}
			sections.add(map("section_title", t.sectionTitles.get(i), "route_list", routes));
		}
		return b.json(map("intro", t.intro, "section_list", sections));
	}
}

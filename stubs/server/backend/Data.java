/*
 * Part of the backend replacement (stubs/server): the seed data it works on, read from the plain
 * text files in stubs/data.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the seed data once from the text files of a directory into maps keyed by id or code, kept
 * in file order; Backend then reads and changes these objects in memory. Blank lines and lines
 * starting with # are skipped, and fields are split on '|' with empty fields kept.
 */
final class Data {

	static final class Zone {
		int id, parent;
		String name;
		double lat, lon;
	}

	static final class PriceType {
		int id, price, priceD, priceChildD;
		String name;
	}

	static final class Line {
		int id, fromZone, destZone, typeid2, days, price, priceCncn, payment, lxs, hits, groupDate;
		String title, dest, typeEn, features = "", traffic = "";
		List<String> spots = new ArrayList<String>();
		List<String[]> intro = new ArrayList<String[]>(), remark = new ArrayList<String[]>(),
				schedule = new ArrayList<String[]>(), themes = new ArrayList<String[]>();
		List<PriceType> priceTypes = new ArrayList<PriceType>();
		List<Integer> weekdays = new ArrayList<Integer>();
	}

	static final class Agency {
		int id, zone, adFlag, cert;
		String title, licenseID, businessType, address, contactTel, realTel, fax, url, email, contactName, intro;
	}

	static final class Theme {
		String code, title;
		List<String> subcategories = new ArrayList<String>();
	}

	static final class Topic {
		String code, title, theme, intro;
		List<String> sectionTitles = new ArrayList<String>();
		List<List<Integer>> sections = new ArrayList<List<Integer>>();
	}

	static final class Account {
		String uid, username, mobiletel, password, contactName, email;
		int zone, sex;
	}

	final Map<Integer, Zone> zones = new LinkedHashMap<Integer, Zone>();
	final Map<Integer, Line> lines = new LinkedHashMap<Integer, Line>();
	final Map<Integer, Agency> agencies = new LinkedHashMap<Integer, Agency>();
	final Map<String, Theme> themes = new LinkedHashMap<String, Theme>();
	final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	final List<String[]> destinations = new ArrayList<String[]>();
	/** Rows of config.txt by their first word. */
	final Map<String, List<String[]>> config = new LinkedHashMap<String, List<String[]>>();
	final Map<String, String> settings = new LinkedHashMap<String, String>();
	final List<Account> accounts = new ArrayList<Account>();

	Data(Path dir) throws IOException {
		for (String[] f : rows(dir.resolve("zones.txt"), null)) {
			Zone z = new Zone();
			z.id = Integer.parseInt(f[0]);
			z.name = f[1];
			z.parent = Integer.parseInt(f[2]);
			if (f[3].length() > 0) {
				z.lat = Double.parseDouble(f[3]);
				z.lon = Double.parseDouble(f[4]);
			}
			zones.put(z.id, z);
		}
		Line line = null;
		// Each row of lines.txt starts with one letter and one separator character. An L row
		// starts a line, and the F, T, I, R, D, H, W and P rows that follow it fill in that last
		// line, so they must come after its L row.
		for (String raw : lines(dir.resolve("lines.txt"))) {
			String kind = raw.substring(0, 1);
			String[] f = raw.substring(2).split("\\|", -1);
			if (kind.equals("L")) {
				line = new Line();
				line.id = Integer.parseInt(f[0]);
				line.title = f[1];
				line.fromZone = Integer.parseInt(f[2]);
				line.destZone = Integer.parseInt(f[3]);
				line.dest = f[4];
				for (String s : f[5].split(",")) {
					line.spots.add(s);
				}
				line.typeEn = f[6];
				line.typeid2 = Integer.parseInt(f[7]);
				line.days = Integer.parseInt(f[8]);
				line.price = Integer.parseInt(f[9]);
				line.priceCncn = Integer.parseInt(f[10]);
				line.payment = Integer.parseInt(f[11]);
				line.lxs = Integer.parseInt(f[12]);
				line.hits = Integer.parseInt(f[13]);
				line.groupDate = Integer.parseInt(f[14]);
				lines.put(line.id, line);
			} else if (kind.equals("F")) {
				line.features = f[0];
			} else if (kind.equals("T")) {
				line.traffic = f[0];
			} else if (kind.equals("I")) {
				line.intro.add(f);
			} else if (kind.equals("R")) {
				line.remark.add(f);
			} else if (kind.equals("D")) {
				line.schedule.add(f);
			} else if (kind.equals("H")) {
				line.themes.add(f);
			} else if (kind.equals("W")) {
				for (String d : f[0].split(",")) {
					line.weekdays.add(Integer.parseInt(d));
				}
			} else if (kind.equals("P")) {
				PriceType p = new PriceType();
				p.id = Integer.parseInt(f[0]);
				p.name = f[1];
				p.price = Integer.parseInt(f[2]);
				p.priceD = Integer.parseInt(f[3]);
				p.priceChildD = Integer.parseInt(f[4]);
				line.priceTypes.add(p);
			}
		}
		for (String[] f : rows(dir.resolve("agencies.txt"), null)) {
			Agency a = new Agency();
			a.id = Integer.parseInt(f[0]);
			a.title = f[1];
			a.zone = Integer.parseInt(f[2]);
			a.adFlag = Integer.parseInt(f[3]);
			a.cert = Integer.parseInt(f[4]);
			a.licenseID = f[5];
			a.businessType = f[6];
			a.address = f[7];
			a.contactTel = f[8];
			a.realTel = f[9];
			a.fax = f[10];
			a.url = f[11];
			a.email = f[12];
			a.contactName = f[13];
			a.intro = f[14];
			agencies.put(a.id, a);
		}
		for (String[] f : rows(dir.resolve("themes.txt"), "theme ")) {
			Theme t = new Theme();
			t.code = f[0];
			t.title = f[1];
			for (String s : f[2].split(",")) {
				t.subcategories.add(s);
			}
			themes.put(t.code, t);
		}
		for (String[] f : rows(dir.resolve("themes.txt"), "topic ")) {
			Topic t = new Topic();
			t.code = f[0];
			t.title = f[1];
			t.theme = f[2];
			t.intro = f[3];
			topics.put(t.code, t);
		}
		for (String[] f : rows(dir.resolve("themes.txt"), "section ")) {
			Topic t = topics.get(f[0]);
			t.sectionTitles.add(f[1]);
			List<Integer> ids = new ArrayList<Integer>();
			for (String id : f[2].split(",")) {
				ids.add(Integer.parseInt(id));
			}
			t.sections.add(ids);
		}
		destinations.addAll(rows(dir.resolve("destinations.txt"), null));
		for (String raw : lines(dir.resolve("config.txt"))) {
			String key = raw.substring(0, raw.indexOf(' '));
			if (!config.containsKey(key)) {
				config.put(key, new ArrayList<String[]>());
			}
			config.get(key).add(raw.substring(key.length() + 1).split("\\|", -1));
		}
		for (String raw : lines(dir.resolve("settings.txt"))) {
			int eq = raw.indexOf('=');
			settings.put(raw.substring(0, eq), raw.substring(eq + 1));
		}
		for (String[] f : rows(dir.resolve("accounts.txt"), null)) {
			Account a = new Account();
			a.uid = f[0];
			a.username = f[1];
			a.mobiletel = f[2];
			a.password = f[3];
			a.contactName = f[4];
			a.email = f[5];
			a.zone = Integer.parseInt(f[6]);
			a.sex = Integer.parseInt(f[7]);
			accounts.add(a);
		}
	}

	private static List<String> lines(Path file) throws IOException {
		List<String> out = new ArrayList<String>();
		for (String l : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (l.trim().length() > 0 && !l.startsWith("#")) {
				out.add(l);
			}
		}
		return out;
	}

	/** The '|' fields of each line, of the lines that start with the prefix (which is cut). */
	private static List<String[]> rows(Path file, String prefix) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : lines(file)) {
			if (prefix == null || l.startsWith(prefix)) {
				out.add(l.substring(prefix == null ? 0 : prefix.length()).split("\\|", -1));
			}
		}
		return out;
	}

	/** True when the place is the zone, or lies in it. */
	boolean inZone(int place, int zone) {
		Zone z = zones.get(place);
		return place == zone || (z != null && z.parent == zone);
	}

	String zoneName(int id) {
		Zone z = zones.get(id);
		return z == null ? "" : z.name;
	}
}

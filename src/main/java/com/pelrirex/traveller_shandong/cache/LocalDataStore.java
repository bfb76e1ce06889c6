/*
 * Reads and writes the app's local SQLite data: the city and province lists, the city and keyword
 * search history, and the offline favourites, route details, favourite states and theme images.
 * Every method takes its database handle from the application object at call time, and builds its
 * filters with "?" placeholders so that values are bound rather than pasted into SQL. Rows are
 * read by walking a Cursor from moveToFirst through moveToNext. They are mapped into CityInfo
 * objects or decoded from BLOB columns through BlobCodec. The nested interfaces hold the table and
 * column names, and these must match the CREATE statements in the helper classes.
 */
package com.pelrirex.traveller_shandong.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.pelrirex.traveller_shandong.model.CityInfo;
import com.pelrirex.traveller_shandong.model_new.Favorites;
import com.pelrirex.traveller_shandong.model_new.MyAccountFav_Local;
import com.pelrirex.traveller_shandong.model_new.TravelLineDetial;
import com.pelrirex.traveller_shandong.util.AppConfig;
import com.pelrirex.traveller_shandong.util.BlobCodec;
import com.pelrirex.traveller_shandong.util.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LocalDataStore {
	/**
	 * Holds the application object that owns the open database handles; each method reads the
	 * field it needs from here when it runs.
	 */
	private MyApplication app;
	private static LocalDataStore instance = null;

	public LocalDataStore(Context context) {
		app = (MyApplication) context.getApplicationContext();
	}

	/**
	 * Keeps the first instance it builds; later calls return that instance whatever context they
	 * pass.
	 */
	public static LocalDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new LocalDataStore(context);
		}
		return instance;
	}

	/**
	 * A history value of 1 sends the lookup to the city database.
	 */
	public final boolean hasCity(String cn) {
		return findCity(cn, 1) != null;
	}

	/**
	 * A history value of 2 sends the same lookup to the search-history table, which uses the same
	 * column names as the city table.
	 */
	public final boolean hasSearchHistory(String cn) {
		return findCity(cn, 2) != null;
	}

	public final boolean hasKeySearch(String keyString) {
		boolean result = false;
		String[] argumentValues = new String[] { keyString };
		// The filter is on the key text alone, so a key saved under any key_type counts.
		Cursor cursor = app.keySearchHistoryDb.query(Con_key_search_history_table._TABLE_NAME, null, "key=?",
				argumentValues, null, null, null);
		// An empty result skips the body, so the method returns false.
		if (cursor.moveToFirst()) {
			int item_count = cursor.getCount();
			if (item_count > 0) {
				result = true;
			}
			cursor.close();
		}
		cursor.close();
		return result;
	}

	/**
	 * @param type
	 *            关键字类型
	 * @return 指定类型关键字历史数量
	 */
	public final int getKeySearchCount(int type) {
		// Counts the rows stored under one key_type; a type with no rows gives 0.
		int size = 0;
		String selection = Con_key_search_history_table._KEY_TYPE + "=?";
		String[] selectionArgs = new String[] { String.valueOf(type) };

		Cursor cursor = app.keySearchHistoryDb.query(Con_key_search_history_table._TABLE_NAME, null, selection,
				selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			size = cursor.getCount();
			cursor.close();
		}
		cursor.close();
		return size;
	}

	/**
	 * @param type
	 *            关键字类型
	 * @return 指定类型的关键字历史
	 */
	public final ArrayList<String> getKeySearchList(int type) {
		String selection = Con_key_search_history_table._KEY_TYPE + "=?";
		String[] selectionArgs = new String[] { String.valueOf(type) };
		// The id column is an integer primary key that grows with each insert, so sorting by id
		// descending lists the newest keys first.
		String orderBy = Con_key_search_history_table._ID + " desc";

		Cursor cursor = app.keySearchHistoryDb.query(Con_key_search_history_table._TABLE_NAME, null, selection,
				selectionArgs, null, null, orderBy);
		ArrayList<String> keys = new ArrayList<String>();
		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(cursor
						.getColumnIndex(Con_key_search_history_table._KEY));
				keys.add(key);
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return keys;
	}

	// 根据CN查询城市
	public final CityInfo findCity(String cn, int history) {
		CityInfo info = null;
		// Only rows with rank 1 match, and these are the city-level entries; findProvince uses
		// rank 0 for provinces.
		String where = Con_city_table._CN + "=" + "?" + "and " + Con_city_table._RANK + "="
				+ "?";
		String[] arguments = new String[] { cn, "1" };
		Cursor cursor = null;
		// The history value picks which database and table to query; both tables have the CN,
		// parent, rank and zone_id columns read below.
		if (history == 1) {
			cursor = app.cityDb.query(Con_city_table._TABLE_NAME, null, where, arguments, null, null,
					null);
		} else if (history == 2) {
			cursor = app.searchHistoryDb.query(Con_search_history_table._TABLE_NAME, null, where, arguments,
					null, null, null);
		}
		// Only the first matching row is mapped; if there is no match, the method returns null.
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				info = new CityInfo();
				info.CN = cursor.getString(cursor.getColumnIndex(Con_city_table._CN));
				info.parent = cursor.getInt(cursor.getColumnIndex(Con_city_table._PARENT));
				info.rank = cursor.getInt(cursor.getColumnIndex(Con_city_table._RANK));
				info.zone_id = cursor.getInt(cursor.getColumnIndex(Con_city_table._ZONE_ID));
			}
			cursor.close();
		}
		cursor.close();
		return info;
	}

	// 根据CN查询省
	public final CityInfo findProvince(String cn) {
		String where = Con_province_table._CN + "=" + "?" + "and " + Con_province_table._RANK
				+ "=" + "?";
		String[] arguments = new String[] { cn, "0" };
		Cursor cursor = null;
		// The result is built before the query, so a CN with no match still gives a non-null
		// CityInfo with default fields; parent is not read here.
		CityInfo info = new CityInfo();
		cursor = app.provinceDb.query(Con_province_table._TABLE_NAME, null, where, arguments, null, null,
				null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				info.zone_id = cursor.getInt(cursor.getColumnIndex(Con_province_table._ZONE_ID));
				info.CN = cursor.getString(cursor.getColumnIndex(Con_province_table._CN));
				info.rank = cursor.getInt(cursor.getColumnIndex(Con_province_table._RANK));
			}
			cursor.close();
		}
		cursor.close();
		return info;
	}

	public final List<CityInfo> getProvinces() {
		List<CityInfo> infos = new ArrayList<CityInfo>();
		// Selects every province-level row, which has rank 0.
		String selection = Con_province_table._RANK + "=?";
		String[] selectionArgs = new String[] { "0" };
		String orderBy = Con_province_table._RANK;
		Cursor cursor = app.provinceDb.query(Con_province_table._TABLE_NAME, null, selection,
				selectionArgs, null, null, orderBy);
		if (cursor.moveToFirst()) {
			do {
				CityInfo cityInfo = new CityInfo();
				cityInfo.CN = cursor.getString(cursor.getColumnIndex(Con_province_table._CN));
				cityInfo.parent = cursor.getInt(cursor.getColumnIndex(Con_province_table._PARENT));
				cityInfo.rank = cursor.getInt(cursor.getColumnIndex(Con_province_table._RANK));
				cityInfo.zone_id = cursor
						.getInt(cursor.getColumnIndex(Con_province_table._ZONE_ID));
				infos.add(cityInfo);
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return infos;
	}

	public final List<CityInfo> getCities() {
		List<CityInfo> infos = new ArrayList<CityInfo>();
		// Returns every rank-1 city in the order the database returns them.
		String selection = Con_city_table._RANK + "=?";
		String[] selectionArgs = new String[] { "1" };
		Cursor cursor = app.cityDb.query(Con_city_table._TABLE_NAME, null, selection, selectionArgs,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
				CityInfo cityInfo = new CityInfo();
				cityInfo.CN = cursor.getString(cursor.getColumnIndex(Con_city_table._CN));
				cityInfo.parent = cursor.getInt(cursor.getColumnIndex(Con_city_table._PARENT));
				cityInfo.rank = cursor.getInt(cursor.getColumnIndex(Con_city_table._RANK));
				cityInfo.zone_id = cursor.getInt(cursor.getColumnIndex(Con_city_table._ZONE_ID));
				infos.add(cityInfo);
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return infos;
	}

	public final List<CityInfo> getSearchHistory() {
		List<CityInfo> infos = new ArrayList<CityInfo>();
		// saveSearchHistory does not check for duplicates, so a city saved twice shows up twice;
		// callers can check hasSearchHistory first.
		String orderBy = Con_search_history_table._ID + " desc";
		Cursor cursor = app.searchHistoryDb.query(Con_search_history_table._TABLE_NAME, null, null, null, null,
				null, orderBy);
		if (cursor.moveToFirst()) {
			do {
				CityInfo cityInfo = new CityInfo();
				cityInfo.CN = cursor
						.getString(cursor.getColumnIndex(Con_search_history_table._CN));
				cityInfo.parent = cursor.getInt(cursor
						.getColumnIndex(Con_search_history_table._PARENT));
				cityInfo.rank = cursor.getInt(cursor.getColumnIndex(Con_search_history_table._RANK));
				cityInfo.zone_id = cursor.getInt(cursor
						.getColumnIndex(Con_search_history_table._ZONE_ID));
				infos.add(cityInfo);
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return infos;
	}

	// 根据省查询城市
	public final List<CityInfo> getCitiesByProvince(int province_id) {
		List<CityInfo> infos = new ArrayList<CityInfo>();
		// Matches cities whose parent is the given province; for example, province_id 5 binds the
		// arguments {"1", "5"} and sorts the cities by zone_id.
		String selection = Con_city_table._RANK + "=? and " + Con_city_table._PARENT + "=?";
		String[] selectionArgs = new String[] { "1", province_id + "" };
		String orderBy = Con_city_table._ZONE_ID;
		Cursor cursor = app.cityDb.query(Con_city_table._TABLE_NAME, null, selection, selectionArgs,
				null, null, orderBy);
		if (cursor.moveToFirst()) {
			do {
				CityInfo cityInfo = new CityInfo();
				cityInfo.CN = cursor.getString(cursor.getColumnIndex(Con_city_table._CN));
				cityInfo.parent = cursor.getInt(cursor.getColumnIndex(Con_city_table._PARENT));
				cityInfo.rank = cursor.getInt(cursor.getColumnIndex(Con_city_table._RANK));
				cityInfo.zone_id = cursor.getInt(cursor.getColumnIndex(Con_city_table._ZONE_ID));
				infos.add(cityInfo);
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return infos;
	}

	// 根据zone_id查询城市名
	public final String getCityName(int zone_id) {
		String selection = Con_city_table._RANK + "=? and " + Con_city_table._ZONE_ID + "=?";
		String[] selectionArgs = new String[] { "1", zone_id + "" };
		String orderBy = Con_city_table._CN;
		Cursor cursor = app.cityDb.query(Con_city_table._TABLE_NAME, null, selection, selectionArgs,
				null, null, orderBy);
		// Stays empty when no city has that zone_id.
		String city_name = "";
		if (cursor.moveToFirst()) {
			do {
				// When several cities share the zone_id, each row overwrites the last, so the name
				// that sorts last by CN is returned.
				city_name = cursor.getString(cursor.getColumnIndex(Con_city_table._CN));
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return city_name;
	}

	public final long saveSearchHistory(CityInfo info) {
		ContentValues values = new ContentValues();
		values.put(Con_search_history_table._CN, info.CN);
		values.put(Con_search_history_table._PARENT, info.parent);
		values.put(Con_search_history_table._RANK, info.rank);
		values.put(Con_search_history_table._ZONE_ID, info.zone_id);

		SQLiteDatabase db = app.searchHistoryDb;
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert(Con_search_history_table._TABLE_NAME, null, values);
	}

	/**
	 * Adds a key without checking for duplicates; hasKeySearch can be used to test first.
	 */
	public final long saveKeySearch(String key, int key_type) {
		ContentValues values = new ContentValues();
		values.put(Con_key_search_history_table._KEY, key);
		values.put(Con_key_search_history_table._KEY_TYPE, key_type);

		SQLiteDatabase db = app.keySearchHistoryDb;
		return db.insert(Con_key_search_history_table._TABLE_NAME, null, values);
	}

	public final int clearSearchHistory() {
		SQLiteDatabase db = app.searchHistoryDb;
		// A null where clause deletes every row, and the return value is the number of rows
		// removed.
		return db.delete(Con_search_history_table._TABLE_NAME, null, null);
	}

	public final int deleteKeySearchByType(int key_search_history_type) {
		String selection = Con_key_search_history_table._KEY_TYPE + "=?";
		String[] args = new String[] { String.valueOf(key_search_history_type) };

		// Stays empty if no row has the given type, and the delete below then matches only rows
		// whose key is empty.
		String key_str = "";
		SQLiteDatabase db = app.keySearchHistoryDb;
		Cursor cursor = db.query(Con_key_search_history_table._TABLE_NAME, null, selection, args,
				null, null, null);
		if (cursor.moveToFirst()) {
			// Reads only the first row of the type. The delete that follows is filtered by that
			// key text, not by type, so it removes every row with that key, in any type.
			key_str = cursor.getString(cursor.getColumnIndex(Con_key_search_history_table._KEY));
			cursor.close();
		}
		cursor.close();

		String where = Con_key_search_history_table._KEY + "=?";
		String[] where_arg = new String[] { key_str };
		return db.delete(Con_key_search_history_table._TABLE_NAME, where, where_arg);
	}

	/**
	 * Removes every row holding this key, in every key_type.
	 */
	public final int deleteKeySearch(String key) {
		String where = Con_key_search_history_table._KEY + "=?";
		String[] where_arg = new String[] { key };

		SQLiteDatabase db = app.keySearchHistoryDb;
		return db.delete(Con_key_search_history_table._TABLE_NAME, where, where_arg);
	}

	public final long saveLineDetail(TravelLineDetial travelLineDetial, Bitmap image)
			throws IOException {
		// A route is stored once per line id: if a row already exists, nothing is inserted and the
		// method returns 0.
		boolean line_exist = false;
		String selection = "detial_line_id=?";
		String[] args = new String[] { travelLineDetial.xianlu.id + "" };

		Cursor cursor = app.offlineDb.query("line_detial_offline_table", null, selection, args, null, null,
				null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				line_exist = true;
			}
			cursor.close();
		}
		cursor.close();

		long return_value = 0;
		if (!line_exist) {
			ContentValues values = new ContentValues();
			// The whole route object is serialized into one BLOB; the image column stays NULL when
			// no bitmap is given.
			values.put("object", BlobCodec.serialize(travelLineDetial));
			if (image != null) {
				values.put("image", BlobCodec.bitmapToBytes(image));
			}

			values.put("detial_line_id", travelLineDetial.xianlu.id);
			return_value = app.offlineDb.insert("line_detial_offline_table", null, values);
		}
		return return_value;
	}

	public final TravelLineDetial getLineDetail(int detial_line_id) throws IOException,
			ClassNotFoundException {
		TravelLineDetial travelLineDetial = null;
		String selection = "detial_line_id=?";
		String[] args = new String[] { detial_line_id + "" };

		Cursor cursor = app.offlineDb.query("line_detial_offline_table", null, selection, args, null, null,
				null);
		if (cursor.moveToFirst()) {
			do {
				// The offline route table also names its BLOB column "object", so fav_table's
				// column constant works here. If several rows match, the last one decoded wins;
				// with no match, the result is null.
				byte[] line_detial_temp = cursor
						.getBlob(cursor.getColumnIndex(fav_table._OBJECT));
				travelLineDetial = (TravelLineDetial) BlobCodec.deserialize(line_detial_temp);
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return travelLineDetial;
	}

	public final long saveFavorite(Favorites favorite, Bitmap image) throws IOException {
		ContentValues values = new ContentValues();
		values.put("object", BlobCodec.serialize(favorite));
		values.put("detial_line_id", favorite.line_id);
		// The milliseconds are stored as text, but the column's INTEGER affinity makes SQLite
		// store them as integers, so ordering by add_time in getFavorites is numeric.
		long time = System.currentTimeMillis();
		values.put("add_time", time + "");
		if (image != null) {
			values.put("image", BlobCodec.bitmapToBytes(image));
		}

		SQLiteDatabase db = app.offlineDb;
		return db.insert(fav_table._TABLE_NAME, null, values);
	}

	public final long saveThemeImage(String image_id, Bitmap image) throws IOException {
		ContentValues values = new ContentValues();
		values.put(theme_table._IMAGE_ID, image_id);
		values.put(theme_table._IMAGE, BlobCodec.bitmapToBytes(image));
		// The store time in milliseconds is what clearExpiredThemeImages measures age against.
		values.put(theme_table._DATE, System.currentTimeMillis());

		SQLiteDatabase db = app.offlineDb;
		return db.insert(theme_table._TABLE_NAME, null, values);
	}

	// 清除过期(超过7天)的主题图, 从最旧的开始, 遇到未过期的即停止
	public final int clearExpiredThemeImages() {
		int clear_count = 0;
		long current_time = System.currentTimeMillis();
		// Oldest images come first, so the loop can stop at the first image that is still fresh.
		String orderBy = theme_table._DATE + " asc";
		SQLiteDatabase db = app.offlineDb;
		Cursor cursor = db.query(theme_table._TABLE_NAME, null, null, null, null, null, orderBy);
		if (cursor.moveToFirst()) {
			do {
				long image_store_date = cursor.getLong(cursor.getColumnIndex(theme_table._DATE));
				int image_id = cursor.getInt(cursor.getColumnIndex(theme_table._ID));
				// Seven days is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int. An
				// image stored 8 days ago (691,200,000 ms) is deleted, and one stored 6 days ago
				// is kept.
				if (current_time - image_store_date > 1000 * 60 * 60 * 24 * 7) {
					clear_count++;
					String where = theme_table._ID + "=?";
					String[] where_arg = new String[] { image_id + "" };
					db.delete(theme_table._TABLE_NAME, where, where_arg);
				} else {
					// Every later row is newer than this one, so none of them can be expired
					// either.
					break;
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return clear_count;
	}

	public final boolean hasThemeImage(String image_id) {
		boolean result = false;
		String selection = theme_table._IMAGE_ID + "=?";
		String[] selectionArgs = new String[] { image_id };
		SQLiteDatabase db = app.offlineDb;
		Cursor cursor = db.query(theme_table._TABLE_NAME, null, selection, selectionArgs, null,
				null, null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			if (count > 0) {
				result = true;
			}
			cursor.close();
		}
		cursor.close();
		return result;
	}

	public final Bitmap getThemeImage(String image_id) {
		Bitmap image = null;
		String selection = theme_table._IMAGE_ID + "=?";
		String[] selectionArgs = new String[] { image_id };
		SQLiteDatabase db = app.offlineDb;
		Cursor cursor = db.query(theme_table._TABLE_NAME, null, selection, selectionArgs, null,
				null, null);
		if (cursor.moveToFirst()) {
			do {
				byte[] image_temp = cursor.getBlob(cursor.getColumnIndex(theme_table._IMAGE));
				// If the same image_id was saved more than once, the last row read is the one
				// returned; with no match, the result is null.
				image = BlobCodec.bytesToBitmap(image_temp);
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return image;
	}

	// 把收藏线路的状态存储到数据库中
	public final long saveFavoriteState(String uid, int state, String line_id) throws IOException {
		ContentValues values = new ContentValues();
		values.put(fav_state_table._LINE_ID, line_id);
		values.put(fav_state_table._STATE, state);
		values.put(fav_state_table._UID, uid);

		SQLiteDatabase db = app.offlineDb;
		return db.insert(fav_state_table._TABLE_NAME, null, values);
	}

	public final int deleteFavoriteState(String line_id) {
		SQLiteDatabase db = app.offlineDb;
		String where = fav_state_table._LINE_ID + "=?" + "and " + fav_state_table._UID + "=?";
		// Only the state row of the current AppConfig.uid for this line is removed.
		String[] where_arg = new String[] { line_id, AppConfig.uid };
		return db.delete(fav_state_table._TABLE_NAME, where, where_arg);
	}

	public final int deleteLineDetail(String line_id) {
		SQLiteDatabase db = app.offlineDb;
		// The offline route table and the favourites table share the detial_line_id column name.
		String where = fav_table._DETAIL_LINE_ID + "=?";
		String[] where_arg = new String[] { line_id };
		return db.delete("line_detial_offline_table", where, where_arg);
	}

	public final boolean hasLineDetail(String line_id) {
		boolean result = false;
		String selection = fav_table._DETAIL_LINE_ID + "=?";
		String[] selectionArgs = new String[] { line_id };

		SQLiteDatabase db = app.offlineDb;
		Cursor cursor = db.query("line_detial_offline_table", null, selection, selectionArgs, null,
				null, null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			if (count > 0) {
				result = true;
			}
			cursor.close();
		}
		cursor.close();
		return result;
	}

	/**
	 * Removes every favourite row for the line, together with its serialized object and image.
	 */
	public final int deleteFavorite(String line_id) {
		SQLiteDatabase db = app.offlineDb;
		String where = fav_table._DETAIL_LINE_ID + "=?";
		String[] where_arg = new String[] { line_id };
		return db.delete(fav_table._TABLE_NAME, where, where_arg);
	}

	// 分页读取收藏, 每页10条, 按添加时间倒序
	public final MyAccountFav_Local getFavorites(int page) throws IOException,
			ClassNotFoundException {
		MyAccountFav_Local account_local_favs = new MyAccountFav_Local();
		List<Favorites> infos = new ArrayList<Favorites>();
		int fav_count_of_page = 10;
		// Ten rows per page, so page 0 reads rows 0 to 9, and page 2 skips 20 rows and reads rows
		// 20 to 29.
		int startindex = page * fav_count_of_page;
		String sql = "select * from " + fav_table._TABLE_NAME + " " + "order by "
				+ fav_table._ADD_TIME + " DESC " + " Limit " + fav_count_of_page + " Offset "
				+ (startindex + "");
		SQLiteDatabase db = app.offlineDb;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				byte[] favorite_temp = cursor.getBlob(cursor.getColumnIndex(fav_table._OBJECT));
				Favorites favorite = (Favorites) BlobCodec.deserialize(favorite_temp);
				infos.add(favorite);
			} while (cursor.moveToNext());
			cursor.close();
		}
		account_local_favs.list = infos;
		// A page with fewer than 10 rows is taken as the last one and sets nextpage to 0. A full
		// page gives page + 1, even if no rows follow it.
		if (cursor.getCount() < fav_count_of_page) {
			account_local_favs.nextpage = 0;
		} else {
			account_local_favs.nextpage = page + 1;
		}
		cursor.close();
		return account_local_favs;
	}

	public final Bitmap getFavoriteImage(String line_id) {
		Bitmap image = null;
		String selection = fav_table._DETAIL_LINE_ID + "=?";
		String[] selectionArgs = new String[] { line_id };

		SQLiteDatabase db = app.offlineDb;
		Cursor cursor = db.query(fav_table._TABLE_NAME, null, selection, selectionArgs, null, null,
				null);
		if (cursor.moveToFirst()) {
			do {
				byte[] image_temp = cursor.getBlob(cursor.getColumnIndex(fav_table._IMAGE));
				image = BlobCodec.bytesToBitmap(image_temp);
			} while (cursor.moveToNext());
			cursor.close();
		}
		cursor.close();
		return image;
	}

	/**
	 * A favourite counts as having an upload state when the state table has a row for this line
	 * and the current user.
	 */
	public final boolean hasFavoriteUploadState(String fav_id) {
		boolean result = false;
		String selection = fav_state_table._LINE_ID + "=?" + "and " + fav_state_table._UID + "=?";
		String[] selectionArgs = new String[] { fav_id, AppConfig.uid };

		SQLiteDatabase db = app.offlineDb;
		Cursor cursor = db.query(fav_state_table._TABLE_NAME, null, selection, selectionArgs, null,
				null, null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			if (count > 0) {
				result = true;
			}
			cursor.close();
		}
		cursor.close();
		return result;
	}

	/**
	 * A favourite counts as downloaded when the offline favourites table has a row for the line
	 * id.
	 */
	public final boolean hasFavoriteDownloadState(String fav_id) {
		boolean result = false;
		String selection = fav_table._DETAIL_LINE_ID + "=?";
		String[] selectionArgs = new String[] { fav_id };

		SQLiteDatabase db = app.offlineDb;
		Cursor cursor = db.query(fav_table._TABLE_NAME, null, selection, selectionArgs, null, null,
				null);
		if (cursor.moveToFirst()) {
			int count = cursor.getCount();
			if (count > 0) {
				result = true;
			}
			cursor.close();
		}
		cursor.close();
		return result;
	}

	// =========================数据表字段==================================

	interface Con_city_table {
		static String _TABLE_NAME = "city_table";

		static String _CN = "CN";
		static String _PARENT = "parent";
		static String _ZONE_ID = "zone_id";
		static String _RANK = "rank";
	}

	interface Con_province_table {
		static String _TABLE_NAME = "province_table";

		static String _CN = "CN";
		static String _PARENT = "parent";
		static String _ZONE_ID = "zone_id";
		static String _RANK = "rank";
	}

	interface Con_search_history_table {
		static String _TABLE_NAME = "search_history_table";

		static String _ID = "id";
		static String _CN = "CN";
		static String _PARENT = "parent";
		static String _ZONE_ID = "zone_id";
		static String _RANK = "rank";
	}

	interface Con_key_search_history_table {
		static String _TABLE_NAME = "key_search_history_table";

		static String _ID = "id";
		static String _KEY = "key";
		static String _KEY_TYPE = "key_type";
	}

	interface theme_table {
		static String _TABLE_NAME = "theme_offline_table";

		static String _ID = "id";
		static String _IMAGE_ID = "image_id";
		static String _IMAGE = "image";
		static String _DATE = "date";
	}

	interface fav_table {
		static String _TABLE_NAME = "fav_offline_table";

		static String _IMAGE = "image";
		static String _DETAIL_LINE_ID = "detial_line_id";
		static String _ADD_TIME = "add_time";
		static String _OBJECT = "object";
	}

	interface fav_state_table {
		static String _TABLE_NAME = "fav_offline_state_table";

		static String _LINE_ID = "line_id";
		static String _STATE = "state";
		static String _UID = "uid";
	}
}

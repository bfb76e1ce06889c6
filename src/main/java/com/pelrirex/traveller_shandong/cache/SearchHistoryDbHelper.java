/*
 * Opens "key_search_history.db" with two tables: typed search keywords, and the cities picked in
 * the city search. One shared instance is kept per process. Both CREATE statements use IF NOT
 * EXISTS, so calling onCreate again only adds missing tables.
 */
package com.pelrirex.traveller_shandong.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SearchHistoryDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "key_search_history.db";
	private static final int DATABASE_VERSION = 3;
	private static SearchHistoryDbHelper instance = null;

	private SearchHistoryDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static SearchHistoryDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryDbHelper(context);
		}
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		StringBuffer key_search_history_table_sql = new StringBuffer();
		key_search_history_table_sql
				.append("create table IF NOT EXISTS key_search_history_table(").append(
						"id integer primary key,");
		// key_type separates the keyword lists, and the id primary key gives the insert order that
		// getKeySearchList sorts by.
		key_search_history_table_sql.append("key TEXT,").append("key_type integer)");

		db.execSQL(key_search_history_table_sql.toString());

		// The cities picked in the city search, newest last.
		StringBuffer search_history_table_sql = new StringBuffer();
		search_history_table_sql.append("create table IF NOT EXISTS search_history_table(").append(
				"id integer primary key,");
		search_history_table_sql.append("CN TEXT,parent integer,").append("zone_id integer,rank integer)");

		db.execSQL(search_history_table_sql.toString());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the keyword table is dropped and rebuilt, so the keywords are lost. The city search
		// history survives because its CREATE is skipped when the table already exists.
		db.execSQL("DROP TABLE IF EXISTS key_search_history_table");
		onCreate(db);
	}
}

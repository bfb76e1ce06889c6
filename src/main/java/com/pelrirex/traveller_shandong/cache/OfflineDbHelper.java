/*
 * Opens "offline.db", which holds four tables: offline favourites, favourite states, route details
 * and theme images. One shared instance is kept per process. Each CREATE uses IF NOT EXISTS, so
 * onCreate can be run again safely and only builds the tables that are missing.
 */
package com.pelrirex.traveller_shandong.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OfflineDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "offline.db";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade, which drops all four tables and
	 * all the data in them.
	 */
	private static int version = 8;
	private static OfflineDbHelper instance = null;

	private OfflineDbHelper(Context context) {
		super(context, DATABASE_NAME, null, version);
	}

	public static OfflineDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new OfflineDbHelper(context);
		}
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		StringBuffer fav_table_sql = new StringBuffer();
		fav_table_sql.append("create table IF NOT EXISTS fav_offline_table(").append(
				"id integer primary key,");
		fav_table_sql.append("object BLOB,image BLOB,").append("add_time integer,")
				.append("detial_line_id integer)");

		// The favourites table keeps the serialized object, an optional image, the add time and
		// the line id.
		db.execSQL(fav_table_sql.toString());

		StringBuffer fav_state_table_sql = new StringBuffer();
		fav_state_table_sql.append("create table IF NOT EXISTS fav_offline_state_table(").append(
				"id integer primary key,");
		fav_state_table_sql.append("line_id integer,").append("state integer,").append("uid string)");

		db.execSQL(fav_state_table_sql.toString());

		StringBuffer line_detial_table_sql = new StringBuffer();
		line_detial_table_sql.append("create table IF NOT EXISTS line_detial_offline_table(")
				.append("id integer primary key,");
		line_detial_table_sql.append("object BLOB,image BLOB,").append("detial_line_id integer)");

		db.execSQL(line_detial_table_sql.toString());

		StringBuffer theme_table_sql = new StringBuffer();
		theme_table_sql.append("create table IF NOT EXISTS theme_offline_table(").append(
				"id integer primary key,");
		theme_table_sql.append("image_id string,").append("date integer,").append("image BLOB)");

		db.execSQL(theme_table_sql.toString());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each drop is followed by onCreate. Because of IF NOT EXISTS, only the table just dropped
		// is rebuilt, so after the four steps every table is new and empty.
		db.execSQL("DROP TABLE IF EXISTS line_detial_offline_table");
		onCreate(db);

		db.execSQL("DROP TABLE IF EXISTS fav_offline_table");
		onCreate(db);

		db.execSQL("DROP TABLE IF EXISTS fav_offline_state_table");
		onCreate(db);

		db.execSQL("DROP TABLE IF EXISTS theme_offline_table");
		onCreate(db);
	}
}

/*
 * Sets up process-wide state when the application starts. It opens the writable databases of the
 * three database helpers and keeps them in public fields, copies the saved settings into static
 * fields and AppConfig, and then asks LocalDataStore to clear expired theme images. The databases
 * are opened before LocalDataStore is reached, and each setting keeps its default ("10", false, 0)
 * when nothing was saved.
 */
package com.pelrirex.traveller_shandong.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.pelrirex.traveller_shandong.cache.LocalDataStore;
import com.pelrirex.traveller_shandong.cache.OfflineDbHelper;
import com.pelrirex.traveller_shandong.cache.ProvinceDbHelper;
import com.pelrirex.traveller_shandong.cache.SearchHistoryDbHelper;

/**
 * Opens the databases that LocalDataStore reads and loads the user's settings.
 */
public class MyApplication extends Application {

	/** 每页条数, "10" or "20". */
	public static String perPage = "10";
	/** 1 = no pictures in the lists. */
	public static int noImg = 0;
	/** Check for a new version at start. */
	public static boolean softwareUpdate = false;

	public SQLiteDatabase provinceDb;
	public SQLiteDatabase cityDb;
	public SQLiteDatabase searchHistoryDb;
	public SQLiteDatabase keySearchHistoryDb;
	public SQLiteDatabase offlineDb;

	@Override
	public void onCreate() {
		super.onCreate();
		// provices.db holds both province_table and city_table.
		provinceDb = ProvinceDbHelper.getInstance(this).getWritableDatabase();
		// cityDb is the very same object as provinceDb, so closing either one closes both.
		cityDb = provinceDb;
		keySearchHistoryDb = SearchHistoryDbHelper.getInstance(this).getWritableDatabase();
		// searchHistoryDb points to the same database object as keySearchHistoryDb.
		searchHistoryDb = keySearchHistoryDb;
		offlineDb = OfflineDbHelper.getInstance(this).getWritableDatabase();

		SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
		perPage = setting.getString("per_page", "10");
		softwareUpdate = setting.getBoolean("software_update", false);
		noImg = setting.getInt("no_img", 0);
		AppConfig.setCookie(getSharedPreferences("cookie", MODE_PRIVATE).getString("cookie_content", ""));
		// AppConfig gets the value just read from "no_img", so the static field and AppConfig
		// agree.
		AppConfig.setNoImg(noImg);

		LocalDataStore.getInstance(this).clearExpiredThemeImages();
	}
}

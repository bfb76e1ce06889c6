/*
 * Opens "provices.db", whose content is shipped in the app's assets instead of being built in
 * code. The first call to getWritableDatabase on an instance copies the asset over the local file
 * and then reopens it. onCreate creates nothing, because the tables come from the copied file.
 */
package com.pelrirex.traveller_shandong.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProvinceDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "provices.db";
	private static ProvinceDbHelper instance = null;
	private Context context;
	/**
	 * Starts true for each new instance, so the asset is copied once for each instance, which is
	 * once per process through getInstance.
	 */
	private boolean needsCopy = true;

	private final File databaseFile;

	private ProvinceDbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
		databaseFile = context.getDatabasePath(DATABASE_NAME);
	}

	// 首次打开时用assets中的数据库覆盖本地数据库文件
	@Override
	public final synchronized SQLiteDatabase getWritableDatabase() {
		// The first open creates the database file if it is missing, which gives the copy a path
		// to write to.
		SQLiteDatabase database = super.getWritableDatabase();
		if (needsCopy) {
			try {
				// The database is closed before its file is overwritten, and is then reopened
				// below so it reads the copied content.
				database.close();
				AssetManager assets = context.getAssets();
				InputStream input = assets
						.open(DATABASE_NAME);
				FileOutputStream output = new FileOutputStream(databaseFile);
				copyStream(input, output);
				input.close();
				output.close();
				needsCopy = false;
				database = super.getWritableDatabase();
			} catch (Exception e) {
				// Any failure while copying or reopening makes the method return null. needsCopy
				// stays true, so the next call tries the copy again.
				database = null;
			}
		}
		return database;
	}

	private static int copyStream(InputStream in, OutputStream out)
			throws IOException {
		int total = 0;
		byte[] buffer;
		for (;;) {
			// Reads in chunks of 4096 bytes until read returns -1, writes only the bytes actually
			// read, and returns the total number of bytes copied.
			buffer = new byte[4096];
			int read = in.read(buffer);
			if (-1 == read) {
				break;
			}
			out.write(buffer, 0, read);
			total += read;
		}
		return total;
	}

	public static ProvinceDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ProvinceDbHelper(context);
		}
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase sqLiteDatabase) {
	}

	@Override
	public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		String str = "DROP TABLE IF EXISTS province_table";
		sqLiteDatabase.execSQL(str);
		onCreate(sqLiteDatabase);
	}
}

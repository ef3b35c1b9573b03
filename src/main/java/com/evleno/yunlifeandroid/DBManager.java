/*
 * Builds the region database file on first open by parsing a bundled text resource inside one
 * transaction, then opens it for callers who read it through getDatabase. openDatabase must run
 * before getDatabase, which returns null until then. The build happens only when the file is
 * absent, so an existing file is reused as is.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The local region database (tables province, city and district; column 2 holds the name as GBK
 * bytes). It is built at first use from res/raw/city, whose tab-separated lines are
 * "P code name", "C code pcode name" or "D code pcode name".
 */
public class DBManager {
	private static final String DB_NAME = "city.db";
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		if (!file.exists()) {
			// The databases directory may not exist yet on a fresh install, and SQLite cannot
			// create a file in a missing directory.
			file.getParentFile().mkdirs();
			buildDatabase(file);
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}

	private void buildDatabase(File file) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			db.execSQL("create table province(id integer primary key autoincrement, code varchar(12), name blob)");
			db.execSQL("create table city(id integer primary key autoincrement, code varchar(12), name blob, pcode varchar(12))");
			db.execSQL("create table district(id integer primary key autoincrement, code varchar(12), name blob, pcode varchar(12))");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.city), "UTF-8"));
			// All inserts share one transaction, so the rows are committed once instead of once
			// per statement.
			db.beginTransaction();
			String line;
			while ((line = reader.readLine()) != null) {
				// Fields are split on tabs. For example, "C", "c1", "p1", name gives code c1 and
				// pcode p1; lines starting with anything other than P, C or D are skipped.
				String[] f = line.split("\t");
				if (f[0].equals("P")) {
					// Names are stored as GBK bytes in a blob column, so readers must decode them
					// with GBK to get text back.
					db.execSQL("insert into province(code, name) values(?, ?)",
							new Object[] { f[1], f[2].getBytes("GBK") });
				} else if (f[0].equals("C")) {
					db.execSQL("insert into city(code, pcode, name) values(?, ?, ?)",
							new Object[] { f[1], f[2], f[3].getBytes("GBK") });
				} else if (f[0].equals("D")) {
					db.execSQL("insert into district(code, pcode, name) values(?, ?, ?)",
							new Object[] { f[1], f[2], f[3].getBytes("GBK") });
				}
			}
			reader.close();
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}

/*
 * Unlike the other pick dialogs, it reads the local database on the calling thread. Names are
 * stored as GBK byte blobs: it finds the city's code by decoding each city name and comparing it
 * with the given city, then lists the districts whose pcode is that code.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a district ("区") of the given city from the local region database, or "不限".
 */
public class XkRegionDialog extends XkPickDialog {

	public XkRegionDialog(Context context) {
		super(context);
	}

	public XkRegionDialog builder(String title, String level, String city) {
		build(title);
		DBManager dbm = new DBManager(context);
		List<String> names = new ArrayList<String>();
		try {
			dbm.openDatabase();
			SQLiteDatabase db = dbm.getDatabase();
			String code = "";
			Cursor cursor = db.rawQuery("select code, name from city", null);
			// Scans every row; if several names match, the last match's code is kept.
			while (cursor.moveToNext()) {
				if (new String(cursor.getBlob(1), "GBK").equals(city)) {
					code = cursor.getString(0);
				}
			}
			cursor.close();
			cursor = db.rawQuery("select name from district where pcode=?", new String[] { code });
			while (cursor.moveToNext()) {
				names.add(new String(cursor.getBlob(0), "GBK"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the database is released even when a query or decoding throws.
			dbm.closeDatabase();
		}
		// Runs after the finally, so on failure the list gets whatever names were read before it.
		addItems(names);
		return this;
	}
}

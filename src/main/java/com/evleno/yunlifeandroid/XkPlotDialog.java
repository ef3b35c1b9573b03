/*
 * Builds a where clause from the app's province and city, adding the district when one is chosen.
 * On a worker thread it posts the clause, with pageindex 1, to the server's plot list action. The
 * reply is a JSON object whose "aaData" array holds objects with "mc"; those names go to addItems,
 * and any failure posts message 2.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks a plot of the user's city, of the given district unless it is "" or "不限", or "不限".
 */
public class XkPlotDialog extends XkPickDialog {

	public XkPlotDialog(Context context) {
		super(context);
	}

	public XkPlotDialog builder(String title, String area) {
		build(title);
		// Single quotes are doubled before being placed inside quoted literals, so a'b becomes
		// 'a''b'.
		String sql = " where province='" + myApp.getProvince().replace("'", "''") + "' and city='"
				+ myApp.getCity().replace("'", "''") + "'";
		// Both "" and "不限" mean no district filter; a null area would throw here.
		if (!area.equals("") && !area.equals("不限")) {
			sql += " and area='" + area.replace("'", "''") + "'";
		}
		// Copied to a final local so the anonymous Thread can capture it.
		final String strSql = sql;
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("pageindex", "1"));
					params.add(new BasicNameValuePair("sql", strSql));
					HttpPost httpPost = new HttpPost(myApp.getServerIp() + "/plotAction!mobileListV2.action");
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					JSONArray array = json.getJSONArray("aaData");
					List<String> names = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						names.add(array.getJSONObject(i).getString("mc"));
					}
					addItems(names);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
		return this;
	}
}

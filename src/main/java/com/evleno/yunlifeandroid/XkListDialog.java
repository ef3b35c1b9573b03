/*
 * Builds the shared pick list, then fetches names on a background thread. It POSTs the kind to the
 * server's dictionary action and reads the "mc" field of each object in the returned JSON array.
 * The names reach the list through addItems, which hands them to the handler's thread. Any network
 * or parsing failure posts message 2, which shows a toast and leaves only "不限".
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

/**
 * Picks a value of the server dictionary of one kind (e.g. "户型", "租金区间"), or "不限".
 */
public class XkListDialog extends XkPickDialog {

	public XkListDialog(Context context) {
		super(context);
	}

	public XkListDialog builder(String title, final String kind) {
		build(title);
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("rb", kind));
					params.add(new BasicNameValuePair("find", ""));
					HttpPost httpPost = new HttpPost(myApp.getServerIp() + "/dictAction!mobileList.action");
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					JSONArray array = new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8"));
					List<String> names = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						names.add(array.getJSONObject(i).getString("mc"));
					}
					// Runs only after the whole array is read, so a failure partway adds no names
					// at all.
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

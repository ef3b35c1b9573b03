/*
 * Loads the current house's rent listing from the server on start and posts the edited fields back
 * on confirm. Both requests run on plain threads and report to mHandler with these codes: 1 loaded
 * JSON, 2 load failed, 3 saved, 4 save failed. IDS and KEYS pair each edit box with its JSON and
 * form key, so loading and saving share one mapping.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The owner's settings of a rented house: the rent listing (rent, payment terms, area, type,
 * layout, decoration, features, notes) that tenants browse.
 */
public class SetHouseActivity extends Activity {
	/**
	 * Must keep the same length and order as KEYS, because index i of each names the same field.
	 * For example, editTextJe pairs with jes.
	 */
	static final int[] IDS = { R.id.editTextJe, R.id.editTextJetype, R.id.editTextMz, R.id.editTextLx,
			R.id.editTextHx, R.id.editTextZxjb, R.id.editTextTrait, R.id.editTextBz };
	static final String[] KEYS = { "jes", "jetype", "mzz", "lx", "hx", "zxjb", "trait", "bz" };
	MyApplication myApp;
	/**
	 * Set on the UI thread before a save and cleared by the worker once a reply or error arrives,
	 * so repeated taps send only one request.
	 */
	boolean bSave = false;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_house);
		myApp = (MyApplication) getApplication();

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("出租房屋");

		// Created in onCreate on the main thread, so its messages run there. The worker threads
		// only post to it and never touch views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showDg(msg.obj.toString());
					break;
				case 2:
					Toast.makeText(SetHouseActivity.this, "获取资料时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 3:
					// RESULT_OK is set only after the user confirms the server's message.
					new XksoftAlertDialog(SetHouseActivity.this).builder().setTitle("提示").setMsg(msg.obj.toString())
							.setPositiveButton("确定", new View.OnClickListener() {
								public void onClick(View v) {
									setResult(RESULT_OK);
									finish();
								}
							}).show();
					break;
				case 4:
					Toast.makeText(SetHouseActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};

		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bSave) {
					return;
				}
				bSave = true;
				save();
			}
		});

		// Loading starts at once, so server values can overwrite anything typed before the reply
		// arrives.
		getDg();
	}

	/**
	 * Plot and house numbers identify the listing in both requests; save appends the field values
	 * after them.
	 */
	private List<NameValuePair> houseParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("plotbh", myApp.getPlotBh()));
		params.add(new BasicNameValuePair("housebh", myApp.getHouseBh()));
		return params;
	}

	private void getDg() {
		new Thread() {
			public void run() {
				try {
					HttpPost httpPost = new HttpPost(myApp.getServerIp() + "/houseAction!mobileGetRentByOwner.action");
					httpPost.setEntity(new UrlEncodedFormEntity(houseParams(), "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					// An empty body is reported the same way as a thrown exception, with code 2.
					if (!strResult.equals("")) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = strResult;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	private void save() {
		final List<NameValuePair> params = houseParams();
		for (int i = 0; i < IDS.length; i++) {
			// Values are read on the UI thread before the worker starts, so the thread never reads
			// views.
			params.add(new BasicNameValuePair(KEYS[i], ((EditText) findViewById(IDS[i])).getText().toString()));
		}
		new Thread() {
			public void run() {
				try {
					HttpPost httpPost = new HttpPost(myApp.getServerIp() + "/houseAction!mobileSaveRent.action");
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					// Cleared before the Success test, so both answers re-enable the button; a
					// parse failure clears it in the catch.
					bSave = false;
					if (json.getString("Success").equals("true")) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = json.getString("Message");
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					bSave = false;
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	private void showDg(String info) {
		try {
			JSONObject json = new JSONObject(info);
			// A missing key makes getString throw. Fields from that index on keep their old text
			// and the load error is shown.
			for (int i = 0; i < IDS.length; i++) {
				((EditText) findViewById(IDS[i])).setText(json.getString(KEYS[i]));
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取资料时出现错误!", Toast.LENGTH_LONG).show();
		}
	}
}

/*
 * Loads one record by posting its bh to the server on a worker thread, passes the reply text to a
 * main-thread handler, and fills the views from the reply's JSON. getDg runs once at creation and
 * again whenever the rating screen (request 101) returns RESULT_OK, so the page refreshes after a
 * rating. showDg stores the record's id in strId, and the rating button only appears after that,
 * when pfjg is empty. Deleting sends no request from here; it only sets the result and finishes.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
 * Shows one repair request (extra "Bh") with its rating. An unrated request can be rated
 * (SetBxdpfActivity); afterwards the caller gets RESULT_OK with Rb "1" and reloads. Delete returns
 * RESULT_OK with Rb "99" and the caller deletes it.
 */
public class BrowBxdgActivity extends Activity {
	MyApplication myApp;
	/**
	 * strBh comes from the intent. strId stays null until showDg parses a reply, and buttonOk only
	 * becomes visible after strId is set, so the rating screen is never started from it with a
	 * null id.
	 */
	String strBh, strId;
	Button buttonOk;
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there and may touch views:
	 * what 1 carries the reply text, and what 2 stands for both a failed request and an empty
	 * reply.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_bxdg);
		myApp = (MyApplication) getApplication();
		// getExtras() is used without a check, so the activity must be started with an extras
		// bundle holding Bh.
		strBh = getIntent().getExtras().getString("Bh");

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("物业报修");

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showDg(msg.obj.toString());
					break;
				case 2:
					Toast.makeText(BrowBxdgActivity.this, "获取资料时出现错误!", Toast.LENGTH_LONG).show();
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

		ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XksoftAlertDialog alertDialog = new XksoftAlertDialog(BrowBxdgActivity.this).builder();
				alertDialog.setTitle("提示");
				alertDialog.setMsg("确认删除吗?");
				alertDialog.setPositiveButton("是", new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("Rb", "99");
						// This only reports Rb 99 with RESULT_OK to the caller and sends no
						// request.
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				alertDialog.setNegativeButton("否", null);
				alertDialog.show();
			}
		});

		buttonOk = (Button) findViewById(R.id.buttonOk);
		// Hidden until showDg finds an empty pfjg, so a failed or unparsed load never offers
		// rating.
		buttonOk.setVisibility(View.GONE);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Rec_Id", strId);
				intent.setClass(BrowBxdgActivity.this, SetBxdpfActivity.class);
				// Request code 101 is the value onActivityResult matches to reload.
				startActivityForResult(intent, 101);
			}
		});

		getDg();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is set before reloading, so pressing back later still reports Rb 1 to the
		// caller even though this screen stays open after the rating.
		if (resultCode == RESULT_OK && requestCode == 101) {
			Intent intent = new Intent();
			intent.putExtra("Rb", "1");
			setResult(RESULT_OK, intent);
			getDg();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The HTTP call runs on a new thread because it must not block the main thread, and every
	 * outcome goes to mHandler: an exception and an empty body both become what 2 and show the
	 * same toast.
	 */
	private void getDg() {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("bh", strBh));
					HttpPost httpPost = new HttpPost(myApp.getServerIp() + "/bxdgAction!mobileGetDg.action");
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					// Only an empty body is treated as failure here; a non-JSON body goes on to
					// showDg and fails there.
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

	private void showDg(String info) {
		try {
			// getString throws JSONException on any missing key, which is caught below; views
			// filled before the failing key keep their new text.
			JSONObject json = new JSONObject(info);
			strId = json.getString("id");
			((TextView) findViewById(R.id.textViewBh)).setText(json.getString("bh"));
			((TextView) findViewById(R.id.textViewRb)).setText(json.getString("rb"));
			((TextView) findViewById(R.id.textViewStatus)).setText(json.getString("status"));
			((TextView) findViewById(R.id.textViewRqzd)).setText(json.getString("rqzd"));
			((TextView) findViewById(R.id.textViewInfo)).setText(json.getString("bxinfo"));
			String strPfjg = json.getString("pfjg");
			LinearLayout layoutPf = (LinearLayout) findViewById(R.id.layoutPf);
			// Empty pfjg means not yet rated: the rating block is hidden and the button offered.
			// Otherwise the rating is shown and the button hidden, which matters on the reload
			// that follows a rating.
			if (strPfjg.equals("")) {
				layoutPf.setVisibility(View.GONE);
				buttonOk.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.textViewPfjg)).setText("评价:" + strPfjg);
				((TextView) findViewById(R.id.textViewPfinfo)).setText(json.getString("pfinfo"));
				layoutPf.setVisibility(View.VISIBLE);
				buttonOk.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取资料时出现错误!", Toast.LENGTH_LONG).show();
		}
	}
}

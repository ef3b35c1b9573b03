/*
 * Works as a template. onCreate builds the screen and the save flow once, and subclasses change
 * them only through getLayout, getTitleText, getEmptyMsg, getSavePath and addParams. On confirm it
 * checks the text and builds the form on the UI thread. It then posts the form on a worker thread,
 * which returns through mHandler with code 1 (reply text) or 2 (error).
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

/**
 * Files a new complaint for the current house. The server's reply text is shown; confirming it
 * returns RESULT_OK. SetBxdgActivity files a repair request the same way.
 */
public class SetTsdgActivity extends Activity {
	MyApplication myApp;
	/**
	 * Copied from the box at click time, so the form sent matches what was validated.
	 */
	String strInfo;
	/**
	 * Blocks a second post while one is in flight; the worker resets it on both outcomes.
	 */
	boolean bSave = false;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Whatever layout a subclass returns must contain the textTitle, editTextInfo,
		// imageButtonLeft and buttonOk ids looked up below.
		setContentView(getLayout());
		myApp = (MyApplication) getApplication();

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(getTitleText());
		final EditText editTextInfo = (EditText) findViewById(R.id.editTextInfo);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					new XksoftAlertDialog(SetTsdgActivity.this).builder().setTitle("提示").setMsg(msg.obj.toString())
							.setPositiveButton("确定", new View.OnClickListener() {
								public void onClick(View v) {
									setResult(RESULT_OK);
									finish();
								}
							}).show();
					break;
				case 2:
					Toast.makeText(SetTsdgActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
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
				strInfo = editTextInfo.getText().toString();
				if (strInfo.equals("")) {
					new XksoftAlertDialog(SetTsdgActivity.this).builder().setTitle("提示").setMsg(getEmptyMsg())
							.setPositiveButton("确定", null).show();
					return;
				}
				// The empty check comes first, so a blank form never sets bSave.
				if (bSave) {
					return;
				}
				bSave = true;
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("plotbh", myApp.getPlotBh()));
				params.add(new BasicNameValuePair("housebh", myApp.getHouseBh()));
				params.add(new BasicNameValuePair("loginbh", myApp.getLoginBh()));
				// Subclass fields follow the three shared numbers. Because addParams runs here on
				// the UI thread, it may read views.
				addParams(params, strInfo);
				new Thread() {
					public void run() {
						try {
							// The path is appended directly to the server address, so every
							// override must begin with a slash.
							HttpPost httpPost = new HttpPost(myApp.getServerIp() + getSavePath());
							httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							HttpResponse response = new DefaultHttpClient().execute(httpPost);
							String str = EntityUtils.toString(response.getEntity(), "UTF-8");
							// Any body the server returns counts as the reply and is shown as is;
							// only a thrown exception sends code 2.
							bSave = false;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = str;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							bSave = false;
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Default hooks for the complaint form; SetBxdgActivity overrides each one.
	 */
	protected int getLayout() {
		return R.layout.activity_set_tsdg;
	}

	protected String getTitleText() {
		return "投诉建议";
	}

	protected String getEmptyMsg() {
		return "投诉内容不能为空";
	}

	protected String getSavePath() {
		return "/tsdgAction!MobileSave.action";
	}

	/** Adds the form's own fields after plotbh, housebh and loginbh. */
	protected void addParams(List<NameValuePair> params, String info) {
		params.add(new BasicNameValuePair("tsinfo", info));
	}
}

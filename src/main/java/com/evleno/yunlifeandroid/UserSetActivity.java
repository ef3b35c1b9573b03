/*
 * Shows the login's stored profile from myApp, lets the user edit the nickname, real name and
 * kind, and posts them on a worker thread. The click handler copies the form into strMc, strName
 * and strRb on the UI thread, and save reads only those fields. On success save writes the same
 * values back to myApp, so other screens see them without reloading. mHandler's codes are 1 saved,
 * 2 refused with the server's message, 3 request or parse error.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Personal info: nickname, real name and the user's kind (房东/租客), the data the plot checks for
 * verification. A successful save updates myApp and returns RESULT_OK after the message.
 */
public class UserSetActivity extends Activity {
	MyApplication myApp;
	EditText editTextMc, editTextName;
	RadioGroup radioGroupRb;
	/**
	 * Snapshots of the form taken at click time; the worker reads these, never the views.
	 */
	String strMc, strName, strRb;
	boolean bSave = false;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userset);
		myApp = (MyApplication) getApplication();

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("个人资料");
		((EditText) findViewById(R.id.editTextBh)).setText(myApp.getLoginBh());
		editTextMc = (EditText) findViewById(R.id.editTextMc);
		editTextMc.setText(myApp.getLoginMc());
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextName.setText(myApp.getLoginName());
		radioGroupRb = (RadioGroup) findViewById(R.id.radioGroupRb);
		// Checks the button whose label equals the stored kind. If none matches, the group stays
		// unchecked.
		for (int i = 0; i < radioGroupRb.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroupRb.getChildAt(i);
			if (rb.getText().toString().equals(myApp.getUserRb())) {
				rb.setChecked(true);
			}
		}

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					new XksoftAlertDialog(UserSetActivity.this).builder().setTitle("提示").setMsg(msg.obj.toString())
							.setPositiveButton("确定", new View.OnClickListener() {
								public void onClick(View v) {
									setResult(RESULT_OK);
									finish();
								}
							}).show();
					break;
				case 2:
					new XksoftAlertDialog(UserSetActivity.this).builder().setTitle("提示").setMsg(msg.obj.toString())
							.setPositiveButton("确定", null).show();
					break;
				case 3:
					Toast.makeText(UserSetActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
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
				strMc = editTextMc.getText().toString();
				strName = editTextName.getText().toString();
				RadioButton rb = (RadioButton) findViewById(radioGroupRb.getCheckedRadioButtonId());
				// With nothing checked, getCheckedRadioButtonId gives -1 and findViewById gives
				// null, so the kind is sent as an empty string.
				strRb = rb == null ? "" : rb.getText().toString();
				// Only the nickname is required; an empty real name or kind is posted as is.
				if (strMc.equals("")) {
					new XksoftAlertDialog(UserSetActivity.this).builder().setTitle("提示").setMsg("昵称不能为空")
							.setPositiveButton("确定", null).show();
					return;
				}
				if (bSave) {
					return;
				}
				bSave = true;
				save();
			}
		});
	}

	private void save() {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("loginbh", myApp.getLoginBh()));
					params.add(new BasicNameValuePair("mc", strMc));
					params.add(new BasicNameValuePair("name", strName));
					params.add(new BasicNameValuePair("rb", strRb));
					HttpPost httpPost = new HttpPost(myApp.getServerIp() + "/mwuserAction!MobileSaveUser.action");
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					Message msg = new Message();
					// Read before the success test, so both outcomes show the server's own text.
					msg.obj = json.getString("sMessage");
					if (json.getString("sSuccess").equals("true")) {
						// myApp is updated on the worker thread before the message is posted, so
						// the new values are in place by the time the dialog appears.
						myApp.setLoginMc(strMc);
						myApp.setLoginName(strName);
						myApp.setUserRb(strRb);
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					// Cleared only once the reply is handled. A network or JSON failure reaches
					// the catch, which clears it too.
					bSave = false;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					bSave = false;
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
}

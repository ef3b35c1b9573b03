/*
 * Lets the user submit an evaluation for one record, whose id the caller passes in the intent
 * extra "Rec_Id". Tapping OK reads the free text and the label of the checked radio button, then
 * posts both with the id as a UTF-8 form to the server's bxdgAction!MobileBxpf.action on a
 * background thread. The worker reports back through mHandler: what=1 carries the response body
 * and what=2 means an exception. The handler runs on the UI thread and shows the reply in a dialog
 * whose button finishes with RESULT_OK, or shows an error toast. The bSave flag ignores further OK
 * taps while a request is in flight.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SetBxdpfActivity extends Activity {
	/**
	 * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
	 * looper and handleMessage may touch views.
	 */
	private Handler mHandler;
	MyApplication myApp;
	String strId, strInfo, strPfjg;
	/**
	 * True from the moment a submission starts until the worker thread finishes, whether it
	 * succeeds or fails.
	 */
	boolean bSave = false;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_bxdpf);

		// FLAG_TRANSLUCENT_STATUS exists from API 19, so the window is made translucent under the
		// status bar and the tint manager paints that area instead.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);// 通知栏所需颜色
		}

		if (Build.VERSION.SDK_INT >= 14) {
			// permitAll disables every StrictMode thread-policy check for the calling thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		myApp = (MyApplication) this.getApplication();

		TextView textTitle = (TextView) SetBxdpfActivity.this
				.findViewById(R.id.textTitle);
		textTitle.setText("报修评论");

		EditText editTextInfo = (EditText) SetBxdpfActivity.this
				.findViewById(R.id.editTextInfo);
		RadioGroup radioGroupPfjg = (RadioGroup) SetBxdpfActivity.this
				.findViewById(R.id.radioGroupPfjg);

		Bundle extras = SetBxdpfActivity.this.getIntent().getExtras();
		// Required precondition: the starting intent must carry this key, and its value is sent
		// unchanged as the form field "id".
		strId = extras.getString("Rec_Id");

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Message protocol with the worker: 1 means obj holds the server's reply text, and
				// 2 means the request threw.
				switch (msg.what) {
				case 1:
					XksoftAlertDialog ad = new XksoftAlertDialog(
							SetBxdpfActivity.this).builder();
					ad.setTitle("提示");
					ad.setMsg(msg.obj.toString());
					ad.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reports success to a caller that used startActivityForResult;
							// closing through the back button leaves the default cancelled result.
							SetBxdpfActivity.this.setResult(RESULT_OK);
							SetBxdpfActivity.this.finish();
						}
					});
					ad.show();
					break;

				case 2:
					Toast.makeText(SetBxdpfActivity.this, "保存时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				}

				super.handleMessage(msg);
			}
		};

		ImageButton imageButtonLeft = (ImageButton) SetBxdpfActivity.this
				.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetBxdpfActivity.this.finish();
			}
		});

		Button buttonOk = (Button) SetBxdpfActivity.this
				.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Drops taps made while an earlier submission is still running.
				if (bSave) {
					return;
				}

				strInfo = editTextInfo.getText().toString();
				// Expects one button in the group to be checked; its trimmed label becomes the
				// "pfjg" value.
				int id = radioGroupPfjg.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(id);
				strPfjg = rb.getText().toString().trim();

				// Set on the UI thread before the worker starts, so a second tap that arrives
				// during the request returns early.
				bSave = true;

				new Thread() {
					public void run() {
						try {
							BasicNameValuePair strPfinfo = new BasicNameValuePair(
									"pfinfo", strInfo);
							BasicNameValuePair strPfjgValue = new BasicNameValuePair(
									"pfjg", strPfjg);
							BasicNameValuePair strRecId = new BasicNameValuePair(
									"id", strId);
							List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
							urlParameters.add(strPfinfo);
							urlParameters.add(strPfjgValue);
							urlParameters.add(strRecId);

							String strUrl = myApp.getServerIp()
									+ "/bxdgAction!MobileBxpf.action";
							UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(
									urlParameters, HTTP.UTF_8);
							HttpPost httpPost = new HttpPost(strUrl);
							httpPost.setEntity(urlEntity);

							HttpClient client = new DefaultHttpClient();
							HttpResponse response = client.execute(httpPost);
							String str = EntityUtils.toString(
									response.getEntity(), "UTF-8");
							// Cleared before the dialog is shown; on success that dialog then
							// closes the screen.
							bSave = false;

							Message msg = new Message();
							msg.what = 1;
							msg.obj = str;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							// Cleared so the user can tap OK again after seeing the error toast.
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
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * are. For example, on=true ORs the bit in, while on=false ANDs with its complement.
	 * setAttributes then applies the change.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);	
	}
}

/*
 * Feedback screen that posts the user's typed text together with three identifiers held by
 * MyApplication (userbh, plotbh, housebh) to the server's feedbackAction!MobileSave.action. OK
 * first rejects empty text, then sets bSave and sends the form from a worker thread. The worker
 * reports to mHandler with what=1 and the reply text, or what=2 on any exception, and the handler
 * answers with a closing dialog or a toast. returnBitMap is a separate helper that downloads a URL
 * into a fixed folder on external storage under a given file name. It returns a file Uri, reusing
 * an existing copy without going to the network.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class SetFeedbackActivity extends Activity {
	private Handler mHandler;
	MyApplication myApp;
	String strBz;
	/**
	 * Guards against duplicate submissions: true from the OK tap until the worker thread has a
	 * result or an error.
	 */
	boolean bSave = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_feedback);

		if (Build.VERSION.SDK_INT >= 19) {
			// setTranslucentStatus does not read its argument; its behaviour depends only on the
			// SDK level.
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);// 通知栏所需颜色
		}
		
		EditText editTextBz = (EditText) SetFeedbackActivity.this
				.findViewById(R.id.editTextBz);
		
		myApp = (MyApplication) this.getApplication();

		SetFeedbackActivity.this.getIntent().getExtras();

		TextView textTitle = (TextView) SetFeedbackActivity.this
				.findViewById(R.id.textTitle);
		textTitle.setText("意见反馈");

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					XksoftAlertDialog ad = new XksoftAlertDialog(
							SetFeedbackActivity.this).builder();
					ad.setTitle("提示");
					ad.setMsg(msg.obj.toString());
					ad.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							SetFeedbackActivity.this.setResult(RESULT_OK);
							SetFeedbackActivity.this.finish();
						}
					});
					ad.show();
					break;

				case 2:
					Toast.makeText(SetFeedbackActivity.this, "保存时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				}

				super.handleMessage(msg);
			}
		};

		ImageButton imageButtonLeft = (ImageButton) SetFeedbackActivity.this
				.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SetFeedbackActivity.this.finish();
			}
		});

		Button buttonOk = (Button) SetFeedbackActivity.this
				.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (bSave) {
					return;
				}

				strBz = editTextBz.getText().toString();
				// Only an exactly empty string is rejected here; text made only of spaces still
				// gets sent.
				if (strBz.equals("")) {
					new AlertDialog.Builder(SetFeedbackActivity.this)
					.setTitle("提示")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("反馈意见不能为空")
					.setPositiveButton("确定", null).create().show();
					
					return;
				}

				// Set before the thread starts, so taps during the request are ignored by the
				// check above.
				bSave = true;

				new Thread() {
					public void run() {
						try {
							// The identifiers are read from the application object when the
							// request is sent, not when the screen opens.
							BasicNameValuePair struserbh = new BasicNameValuePair(
									"userbh", myApp.getLoginBh());
							BasicNameValuePair strplotbh = new BasicNameValuePair(
									"plotbh", myApp.getPlotBh());
							BasicNameValuePair strhousebh = new BasicNameValuePair(
									"housebh", myApp.getHouseBh());
							BasicNameValuePair strbz = new BasicNameValuePair(
									"bz", strBz);
							List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
							urlParameters.add(struserbh);
							urlParameters.add(strplotbh);
							urlParameters.add(strhousebh);
							urlParameters.add(strbz);

							String strUrl = myApp.getServerIp()
									+ "/feedbackAction!MobileSave.action";
							UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(
									urlParameters, HTTP.UTF_8);
							HttpPost httpPost = new HttpPost(strUrl);
							httpPost.setEntity(urlEntity);

							HttpClient client = new DefaultHttpClient();
							HttpResponse response = client.execute(httpPost);
							String str = EntityUtils.toString(
									response.getEntity(), "UTF-8");
							// Reset on success as well, though the dialog's button then finishes
							// the activity.
							bSave = false;

							Message msg = new Message();
							msg.what = 1;
							msg.obj = str;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							// Reset so the user can retry after the toast shown for message 2.
							bSave = false;
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}
					}
				}.start();
			}
		});
	}

	private void setTranslucentStatus(boolean on) {
		// From API 21 the window draws its own system bar backgrounds and clears status
		// translucency, so setStatusBarColor can apply SysTitle directly; the navigation bar is
		// still made translucent. On API 19–20, which is the only other range the caller reaches,
		// only the status bar becomes translucent and the tint manager colours it.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().setStatusBarColor(
					getResources().getColor(R.color.SysTitle));
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Returns a file Uri for filename inside the cache folder, downloading from url only when that
	 * file does not already exist. It returns null when external storage is not mounted or the
	 * download throws an IOException.
	 */
	public Uri returnBitMap(String url, String filename) {
		URL myFileUrl;
		String tempURL;

		tempURL = Environment.getExternalStorageDirectory().getPath();
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File path = new File(tempURL + "/wuyequan/adtffj");
			if (!path.exists()) {
				path.mkdirs();
			}

			File filePic = new File(tempURL + "/wuyequan/adtffj/" + filename);
			// Any existing file with this name counts as a cache hit; its age and size are not
			// checked.
			if (filePic.exists()) {
				return Uri.fromFile(filePic);
			} else {
				// Download the file into the local cache directory
				try {
					myFileUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					// 5 * 1000 gives a 5000 ms connect timeout; no read timeout is set.
					conn.setConnectTimeout(5 * 1000);
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();	
					FileOutputStream output = new FileOutputStream(filePic);
					byte buffer[] = new byte[1024];

					while (true) {
						// read returns -1 at end of stream, and otherwise the number of bytes
						// filled in the buffer.
						int temp = is.read(buffer);
						if (temp == -1) {
							break;
						}
						// Writes only the bytes just read, so a final 300-byte chunk writes 300
						// bytes, not the buffer's 1024.
						output.write(buffer, 0, temp);
					}
					
					is.close();
					output.close();

					return Uri.fromFile(filePic);
				} catch (IOException e) {
					e.printStackTrace();
					// Removes the partly written file so a later call does not treat a truncated
					// download as a cached hit.
					filePic.delete();
				}
			}
		} else {
			// Storage is unavailable, so a toast is shown and the method falls through to return
			// null.
			Toast.makeText(this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
		}

		return null;
	}
}

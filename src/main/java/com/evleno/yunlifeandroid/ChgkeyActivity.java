/*
 * Lets a logged-in user set a new password. The OK button checks that both fields are filled and
 * equal, then a background thread posts the new password and the user's login number from
 * MyApplication to the server's change-key action. The server's reply becomes message 1 when the
 * body is exactly "true", or message 2 for any other body or any exception. mHandler, created on
 * the main thread in onCreate, turns that code into a dialog and closes the screen on success. The
 * click listener writes strKey1 and strKey2 before starting the thread, and the thread reads them.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ChgkeyActivity extends Activity {

	private Handler mHandler;
	MyApplication myApp;
	String strKey1;
	String strKey2;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chgkey);

		// Status bar tinting is applied only from KitKat (API 19) on, the first level where a
		// translucent status bar exists.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);// 通知栏所需颜色
		}

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("修改密码");
		myApp = (MyApplication) getApplication();

		this.getIntent().getExtras();

		final EditText editTextKey1 = (EditText) findViewById(R.id.editTextKey1);
		final EditText editTextKey2 = (EditText) findViewById(R.id.editTextKey2);

		// 声明Handler
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 1 means the server answered "true"; the dialog's button then closes this
				// screen.
				case 1:
					XksoftAlertDialog alertDialog = new XksoftAlertDialog(
							ChgkeyActivity.this).builder();
					alertDialog.setTitle("提示");
					alertDialog.setMsg("密码修改成功!");
					alertDialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					alertDialog.show();
					break;
				// Code 2 covers both a rejected change and a failed request, and the dialog leaves
				// the screen open so the user can try again.
				case 2:
					XksoftAlertDialog alertDialog2 = new XksoftAlertDialog(
							ChgkeyActivity.this).builder();
					alertDialog2.setTitle("提示");
					alertDialog2.setMsg("密码修改时出现错误");
					alertDialog2.setPositiveButton("确定", null);
					alertDialog2.show();
					break;
				}
				super.handleMessage(msg);
			}
		};

		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both values are copied into fields at click time, so the worker thread reads
				// exactly what was entered when OK was pressed.
				strKey1 = editTextKey1.getText().toString();
				strKey2 = editTextKey2.getText().toString();
				// The checks run in order (empty new key, empty confirmation, mismatch), and the
				// first that fails shows its dialog and returns before any request is made; for
				// "abc" and "abd" the first two pass and the third stops it.
				if (strKey1.equals("")) {
					XksoftAlertDialog alertDialog = new XksoftAlertDialog(
							ChgkeyActivity.this).builder();
					alertDialog.setTitle("提示");
					alertDialog.setMsg("新密码不能为空!");
					alertDialog.setPositiveButton("确定", null);
					alertDialog.show();
					return;
				}

				if (strKey2.equals("")) {
					XksoftAlertDialog alertDialog = new XksoftAlertDialog(
							ChgkeyActivity.this).builder();
					alertDialog.setTitle("提示");
					alertDialog.setMsg("确认密码不能为空!");
					alertDialog.setPositiveButton("确定", null);
					alertDialog.show();
					return;
				}

				if (!strKey1.equals(strKey2)) {
					XksoftAlertDialog alertDialog = new XksoftAlertDialog(
							ChgkeyActivity.this).builder();
					alertDialog.setTitle("提示");
					alertDialog.setMsg("新密码与确认密码不一致！");
					alertDialog.setPositiveButton("确定", null);
					alertDialog.show();
					return;
				}

				// The request runs on its own thread because Android does not allow network calls
				// on the main thread.
				new Thread() {
					public void run() {
						try {
							// The form carries three fields: the new key, the logged-in user's
							// number and a fixed loginrb value of "2".
							BasicNameValuePair bnvpLoginkey = new BasicNameValuePair(
									"loginkey", strKey1);
							BasicNameValuePair bnvpLoginbh = new BasicNameValuePair(
									"loginbh", myApp.getLoginBh());
							BasicNameValuePair bnvpLoginrb = new BasicNameValuePair(
									"loginrb", "2");
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(bnvpLoginkey);
							params.add(bnvpLoginbh);
							params.add(bnvpLoginrb);

							String strUrl = myApp.getServerIp()
									+ "/chgkeyAction!MobileChgKey.action";

							// 编码 //实例化对象并实现提交
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
									params, "UTF-8");
							// The body is URL-encoded as UTF-8, so non-ASCII characters in the
							// password are sent as UTF-8 percent escapes.
							HttpPost httpPost = new HttpPost(strUrl);
							httpPost.setEntity(entity);
							// 客户端
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse httpResponse = httpClient
									.execute(httpPost);
							// 得到实体
							HttpEntity httpentity = httpResponse.getEntity();
							// The comparison is exact, so a body such as "true" followed by a
							// newline counts as a failure and gives code 2.
							if (EntityUtils.toString(httpentity, "UTF-8").equals("true")) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						} catch (Exception exception) {
							exception.printStackTrace();
							// Any exception, from the connection to reading the body, is reported
							// to the user through the same error dialog.
							mHandler.sendEmptyMessage(2);
						}
					}
				}.start();
			}
		});
	}

	@SuppressLint("NewApi")
	private void setTranslucentStatus(boolean on) {
		// 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.setStatusBarColor(getResources().getColor(R.color.SysTitle));
		} else {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
	}

}

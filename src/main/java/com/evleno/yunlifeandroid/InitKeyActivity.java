/*
 * Runs a screen where an account is entered, an SMS code is requested for it, and the typed code
 * is confirmed before the server is asked to initialise that account's password. The code button
 * posts the account to a code endpoint on a background thread and stores the code and account the
 * server returns. The OK button checks the typed values against those stored ones before posting
 * to an initialisation endpoint. Background threads never touch views: they post numbered messages
 * to mHandler, which updates the button or shows dialogs on the main thread. A 60-second
 * CountDownTimer keeps the code button disabled and counting between requests.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class InitKeyActivity extends Activity {
	EditText editTextBh, editTextYzm;
	MyApplication myApp;
	private Handler mHandler;
	/**
	 * Seconds left, shown on the code button; the timer callbacks decrement it and message 2 reads
	 * it.
	 */
	int nCountSeconds;
	CountDownTimer timerCount;
	Button buttonYzm;
	/**
	 * strSysYzm and strSysBh hold the code and account from the last code request and start empty,
	 * so the OK checks fail until a request succeeds; a background thread writes them and the main
	 * thread reads them.
	 */
	String strSysYzm, strSysBh, strBh, strYzm;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initkey);
		// 透明状体栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);// 通知栏所需颜色
		}
		// Lifts all StrictMode thread-policy checks for the main thread on API 14 and up.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		TextView tv = (TextView) findViewById(R.id.textTitle);
		tv.setText("找回密码");
		strSysYzm = "";
		strSysBh = "";
		editTextBh = (EditText) findViewById(R.id.editTextBh);
		editTextYzm = (EditText) findViewById(R.id.editTextYzm);
		// The account field is prefilled from the Bh extra, which the starting intent is expected
		// to carry.
		Bundle extras = getIntent().getExtras();
		strBh = extras.getString("Bh");
		editTextBh.setText(strBh);
		myApp = (MyApplication) getApplication();
		// 消息句柄
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					buttonYzm.setEnabled(true);
					buttonYzm.setText("获取验证码");
					break;
				case 2:
					buttonYzm.setText(Integer.toString(nCountSeconds) + "秒");
					break;
				case 3:
					XksoftAlertDialog dailog3 = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog3.setTitle("提示");
					dailog3.setMsg("验证码已发您手机短信了,请查收!");
					dailog3.setPositiveButton("确定", null);
					dailog3.show();
					break;
				case 4:
					XksoftAlertDialog dailog4 = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog4.setTitle("提示");
					dailog4.setMsg(msg.obj.toString());
					dailog4.setPositiveButton("确定", null);
					dailog4.show();
					break;
				case 5:
					XksoftAlertDialog dailog5 = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog5.setTitle("提示");
					dailog5.setMsg("获取验证码出现错误!");
					dailog5.setPositiveButton("确定", null);
					dailog5.show();
					break;
				case 6:
					XksoftAlertDialog dailog6 = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog6.setTitle("提示");
					dailog6.setMsg(msg.obj.toString());
					dailog6.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
					dailog6.show();
					break;
				case 7:
					XksoftAlertDialog dailog7 = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog7.setTitle("提示");
					dailog7.setMsg(msg.obj.toString());
					dailog7.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
					dailog7.show();
					break;
				case 8:
					XksoftAlertDialog dailog8 = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog8.setTitle("提示");
					dailog8.setMsg("密码初始时出现错误");
					dailog8.setPositiveButton("确定", null);
					dailog8.show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both fields are trimmed, so input of only spaces counts as empty in the checks
				// below.
				strBh = editTextBh.getText().toString().trim();
				strYzm = editTextYzm.getText().toString().trim();
				if (strBh.equals("")) {
					XksoftAlertDialog dailog = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog.setTitle("提示");
					dailog.setMsg("帐号不能为空");
					dailog.setPositiveButton("确定", null);
					dailog.show();
					return;
				}
				if (strYzm.equals("")) {
					XksoftAlertDialog dailog = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog.setTitle("提示");
					dailog.setMsg("请输入手机短信收到的验证码");
					dailog.setPositiveButton("确定", null);
					dailog.show();
					return;
				}
				// strSysYzm only becomes non-empty after a successful code request, and that
				// request always started the timer first, so timerCount is set by the time it is
				// cancelled below.
				if (!strSysYzm.equals(strYzm)) {
					XksoftAlertDialog dailog = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog.setTitle("提示");
					dailog.setMsg("验证册不正确!");
					dailog.setPositiveButton("确定", null);
					dailog.show();
					return;
				}
				// Rejects a code issued for a different account, for example when a code was
				// requested and the account field was edited afterwards.
				if(!(strSysBh.equals(strBh))) {
					XksoftAlertDialog dailog = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog.setTitle("提示");
					dailog.setMsg("帐号与验证册不匹配!");
					dailog.setPositiveButton("确定", null);
					dailog.show();
					return;
				}
				// Stops the countdown so the code button no longer ticks once initialisation has
				// been sent.
				timerCount.cancel();
				new Thread() {
					@Override
					public void run() {
						try {
							BasicNameValuePair bh = new BasicNameValuePair(
									"loginbh", strBh);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(bh);
							String path = myApp.getServerIp()
									+ "/mwuserAction!MobileInitKey.action";
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
									params, "UTF-8");
							HttpPost request = new HttpPost(path);
							request.setEntity(entity);
							DefaultHttpClient client = new DefaultHttpClient();
							HttpResponse response = client.execute(request);
							String resultInfo = EntityUtils.toString(
									response.getEntity(), "UTF-8");
							JSONObject resultObj = new JSONObject(resultInfo);
							// getString throws if either key is missing, which falls to the catch
							// and message 8; any sSuccess other than the exact string false counts
							// as success and posts 7.
							String sSuccess = resultObj.getString("sSuccess");
							String sMessage = resultObj.getString("sMessage");
							if (sSuccess.equals("false")) {
								// 提示错误信息
								Message msgx = new Message();
								msgx.what = 6;
								msgx.obj = sMessage;
								mHandler.sendMessage(msgx);
							} else {
								Message msgx = new Message();
								msgx.what = 7;
								msgx.obj = sMessage;
								mHandler.sendMessage(msgx);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(8);
						}
					}
				}.start();
			}
		});
		buttonYzm = (Button) findViewById(R.id.buttonYzm);
		buttonYzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strBh = editTextBh.getText().toString().trim();
				if (strBh.equals("")) {
					XksoftAlertDialog dailog = new XksoftAlertDialog(
							InitKeyActivity.this).builder();
					dailog.setTitle("提示");
					dailog.setMsg("帐号不能为空");
					dailog.setPositiveButton("确定", null);
					dailog.show();
					return;
				}
				// The button is disabled and the countdown started before the request is sent, so
				// it stays disabled for the full period even if the request fails.
				buttonYzm.setEnabled(false);
				startCountDownTime(60); // 调用倒计时
				new Thread() {
					@Override
					public void run() {
						try {
							BasicNameValuePair bh = new BasicNameValuePair(
									"bh", strBh);
							BasicNameValuePair rb = new BasicNameValuePair(
									"rb", "2");
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(bh);
							params.add(rb);
							// The endpoint path is appended to whatever getServerIp returns, so
							// that value must include scheme and host without a trailing slash.
							String path = myApp.getServerIp()
									+ "/mwuserAction!MobileYzm.action";
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
									params, "UTF-8");
							HttpPost request = new HttpPost(path);
							request.setEntity(entity);
							DefaultHttpClient client = new DefaultHttpClient();
							HttpResponse response = client.execute(request);
							String resultInfo = EntityUtils.toString(
									response.getEntity(), "UTF-8");
							JSONObject resultObj = new JSONObject(resultInfo);
							String sSuccess = resultObj.getString("sSuccess");
							// All three keys must be present, or the catch posts message 5 instead
							// of showing the server's message.
							String sYzm = resultObj.getString("sYzm");
							String sMessage = resultObj.getString("sMessage");
							if (sSuccess.equals("false")) {
								// On failure only the account is recorded; strSysYzm keeps any
								// code from an earlier successful request.
								strSysBh = strBh;
								// 提示错误信息
								Message msgx = new Message();
								msgx.what = 4;
								msgx.obj = sMessage;
								mHandler.sendMessage(msgx);
							} else {
								// Written on this worker thread without synchronisation and read
								// later by the OK handler on the main thread.
								strSysYzm = sYzm; // 获得系统生成的验证码
								strSysBh = strBh;
								mHandler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(5);
						}
					}
				}.start();
			}
		});
	}

	// 倒计时程序
	public void countDown(int nTotalSecond) {
		final int nSecond = nTotalSecond;
		new Thread() {
			@Override
			public void run() {
				try {
					int nSec = nSecond;
					while (nSec > 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						nSec--;
						nCountSeconds = nSec;
						mHandler.sendEmptyMessage(2);
					}
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Setting ORs the translucent-status bit into the window flags, clearing ANDs with its
		// complement, and setAttributes pushes the changed params back so the window applies them.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 倒计时用另外一个方法
	private void startCountDownTime(long time) {
		// The count is kept in nCountSeconds rather than read from millisUntilFinished: for 60 it
		// starts at 60 and CountDownTimer ticks once at start, so the label reads 59秒, 58秒 and so
		// on each second until onFinish posts 1.
		nCountSeconds = (int) time;
		timerCount = new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				nCountSeconds = nCountSeconds - 1;
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void onFinish() {
				mHandler.sendEmptyMessage(1);
				System.out.println("到计时结束");
			}
		};
		// Each call builds a new timer and overwrites timerCount; the button is disabled while
		// counting, so a second timer is not started before the first finishes.
		timerCount.start();// 开始计时
	}
}

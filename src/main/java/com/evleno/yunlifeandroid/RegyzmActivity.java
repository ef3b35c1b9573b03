/*
 * Runs the first step of registration. The user enters an 11-digit number and picks an account
 * kind, then asks the server to send an SMS code, and may move on to RegisterActivity only once
 * the typed code matches what the server returned. A background thread posts the code request and
 * stores the reply in the strSys* fields, and the OK handler checks the user's input against those
 * fields. Worker-thread and countdown updates reach the views through one Handler, using message
 * numbers 1 to 5. If the server reports failure, a dialog offers to open InitKeyActivity with the
 * entered number.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegyzmActivity extends Activity {
	EditText editTextBh;
	EditText editTextYzm;
	CheckBox checkBoxAgree;
	TextView textRead;
	TextView textPrivate;
	RadioGroup groupRb;
	
	/**
	 * Values from the last successful code request. They start empty, so the OK checks cannot pass
	 * before a request succeeds, because an empty typed code is rejected before the comparison.
	 */
	String strSysYzm;
	String strSysBh;
	String strSysPhone;
	String strSysRb;
	/**
	 * strBh and strRb are fields rather than locals because the request thread reads them after
	 * the click handler has returned; the OK handler also overwrites strRb.
	 */
	String strBh;
	String strRb;
	
	Button buttonYzm;
	CountDownTimer timerCount;
	/**
	 * Seconds left on the code button. The timer decrements it and handler case 2 displays it.
	 */
	int nCountSeconds;
	MyApplication myApp;	 
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there; worker threads post
	 * messages instead of touching views.
	 */
	private Handler mHandler;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regyzm);
		// Translucent, tinted status bar only from KITKAT, the level where FLAG_TRANSLUCENT_STATUS
		// exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		// From API 14 the main-thread policy permits everything, so StrictMode flags no violations
		// for work on that thread.
		if (android.os.Build.VERSION.SDK_INT > 13) {   
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());    
		}		
		myApp = (MyApplication) this.getApplication();
		TextView textTitle = (TextView) findViewById(R.id.textTitle); 
        textTitle.setText("用户注册");
        groupRb = (RadioGroup)findViewById(R.id.radioGroupRb);
        editTextBh = (EditText) findViewById(R.id.editTextBh);
        editTextYzm = (EditText) findViewById(R.id.editTextYzm);
        checkBoxAgree = (CheckBox) findViewById(R.id.checkBoxAgree);
		textRead = (TextView) findViewById(R.id.textRead);
		textPrivate = (TextView) findViewById(R.id.textPrivate);
        
        // Empty rather than null, so the equals calls in the OK handler never meet a null before a
        // request.
        strSysYzm = "";
        strSysBh = "";
        strSysPhone = "";
        strSysRb = "";
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Countdown finished: the button is enabled again for another request.
				case 1: { // 计时倒数结束								
					buttonYzm.setEnabled(true);  
					buttonYzm.setText("获取验证码");
					break;
				}
				case 2: { // 计时时间显示
					// For example, after three ticks of a 60-second timer the button reads "57秒".
					buttonYzm.setText(Integer.toString(nCountSeconds)+"秒");
					break;
				}
				case 3: { // 显示验证信息
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("验证码已发您手机短信了,请查收!\r\n由于网络原因，可能会有延时，请耐心等待几分钟!")
					.setPositiveButton("确定", null)
					.show();
					break;
				}
				// Server answered sSuccess "false"; msg.obj carries its message. The positive
				// button closes this screen and opens InitKeyActivity with strSysBh, which the
				// worker set to the entered number just before posting.
				case 4: { // 显示错误信息
					String sMessage=msg.obj.toString();
					XksoftAlertDialog lAlertDialog = new XksoftAlertDialog(RegyzmActivity.this,R.layout.view_alertdialog).builder();
					lAlertDialog.setMsg(sMessage);
					lAlertDialog.setTitle("提示");
					lAlertDialog.setPositiveButton("取回密码", new OnClickListener() {
							@Override									
							public void onClick(View v) {	
								RegyzmActivity.this.finish();
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("Bh", strSysBh);
								intent.putExtras(bundle);
								intent.setClass(RegyzmActivity.this,InitKeyActivity.class);
								startActivity(intent);
							}
					});
					lAlertDialog.setNegativeButton("取消", new OnClickListener() {
							@Override																	
							public void onClick(View v) {
							}
					});
					lAlertDialog.show();						
					break;
				}
				// Any exception in the request thread ends up here: network failure, a non-JSON
				// reply or a missing key.
				case 5: { // 显示错误信息
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("获取验证码出现错误!")
					.setPositiveButton("确定", null)
					.show();
					break;
				}
			}
			// Runs after the switch for every message; unlisted what values simply fall through to
			// it.
			super.handleMessage(msg);
			}
		};
		
		
		// Both links open ReadmeActivity; the "Rb" extra, "register" or "private", selects which
		// text to show.
		textRead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {										
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Rb", "register");
				intent.putExtras(bundle);
				intent.setClass(RegyzmActivity.this,ReadmeActivity.class);
				startActivity(intent);
			}
		});
		
		textPrivate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {										
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Rb", "private");
				intent.putExtras(bundle);
				intent.setClass(RegyzmActivity.this,ReadmeActivity.class);
				startActivity(intent);
			}
		});
		
	
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegyzmActivity.this.finish();

			}
		});
		
	
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: agreement, then input format, then comparison with
				// the stored server reply. The first failure shows a dialog and returns.
				if (!checkBoxAgree.isChecked()) {
					new XksoftAlertDialog(RegyzmActivity.this).builder()
							.setTitle("提示").setMsg("请您选择同意用户注册协议")
							.setPositiveButton("确定", null)
							.show();
					return;
				}
				String sBh = editTextBh.getText().toString().trim();
				String sYzm = editTextYzm.getText().toString().trim();
				// The radio label "手机号" maps to "1" and anything else to "2", the same mapping the
				// code button uses, so the strSysRb comparison compares like with like.
				int radioButtonId = groupRb.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)RegyzmActivity.this.findViewById(radioButtonId);
				strRb=rb.getText().toString().trim();
				if (strRb.equals("手机号")) {
					strRb="1";
				}else{
					strRb="2";
				}
				if (sBh.equals("")) {
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("手机号不能为空")
					.setPositiveButton("确定", null)
					.show();
					return;
				}
				// After trimming the length must be exactly 11; characters are not checked here.
				if (sBh.length()!=11) {
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("手机号位数不正确")
					.setPositiveButton("确定", null)
					.show();
					return;
				}
				if (sYzm.equals("")) {
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("请输入手机短信收到的注册验证码")
					.setPositiveButton("确定", null)
					.show();
					return;
				}
				// A request that never succeeded leaves strSysYzm empty, and a non-empty typed
				// code can never match it.
				if (!strSysYzm.equals(sYzm)) {
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("验证册不正确!") 
					.setPositiveButton("确定", null)
					.show();
					return;
				}
				// The number must be the one the code was sent for. Editing the field after
				// requesting a code is rejected here.
				if (!strSysPhone.equals(sBh)) {
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("手机号与验证册不匹配!") 
					.setPositiveButton("确定", null)
					.show();
					return;
				}		
				// The account kind must also match the kind chosen when the code was requested.
				if (!strSysRb.equals(strRb)) {
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("帐号改变后，必须重新获取验证码!")
					.setPositiveButton("确定", null)
					.show();
					return;
				}	
				// timerCount is set here, because a matching code implies a request was made and
				// that request started the timer. Cancelling stops further tick messages after
				// this screen finishes.
				timerCount.cancel();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Passes the server's sBh and the requested number, then finishes so Back does not
				// return to this step.
				bundle.putString("Bh", strSysBh);
				bundle.putString("Phone", strSysPhone);
				intent.putExtras(bundle);
				intent.setClass(RegyzmActivity.this,RegisterActivity.class);
				startActivity(intent);
				RegyzmActivity.this.finish();
			}
		});
		
		buttonYzm = (Button)findViewById(R.id.buttonYzm);
		buttonYzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				strBh = editTextBh.getText().toString().trim(); 
				int radioButtonId = groupRb.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)RegyzmActivity.this.findViewById(radioButtonId);
				strRb=rb.getText().toString().trim();
				if (strRb.equals("手机号")) {
					strRb="1";
				}else{
					strRb="2";
				}
				if (strBh.equals("")) {
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("请先输入手机号!")
					.setPositiveButton("确定", null)
					.show();
					return;
				}		
				if (strBh.length()!=11) {
					new XksoftAlertDialog(RegyzmActivity.this).builder()
					.setTitle("提示").setMsg("手机号位数不正确")
					.setPositiveButton("确定", null)
					.show();
					return;
				}
			    
				// The button is disabled and the 60-second timer started whatever the request's
				// outcome. Only message 1 re-enables it, which limits requests to one per minute.
				buttonYzm.setEnabled(false);
				startCountDownTime(60);
				new Thread() {
					public void run() {
						try {
							BasicNameValuePair vPhone = new BasicNameValuePair("phone", strBh); 
							BasicNameValuePair vRb = new BasicNameValuePair("rb", strRb); 
							List<NameValuePair> mList = new ArrayList<NameValuePair>();
							mList.add(vPhone);
							mList.add(vRb);
							// The target is the application's server base plus the action path;
							// phone and rb go as a UTF-8 form body.
							String mMyHttpUrl=myApp.getServerIp();
							mMyHttpUrl=mMyHttpUrl+"/mwuserAction!MobileYzmV2.action";
							UrlEncodedFormEntity requestHttpEntity = new UrlEncodedFormEntity(mList, HTTP.UTF_8);
							HttpPost postMethod = new HttpPost(mMyHttpUrl);
							postMethod.setEntity(requestHttpEntity);
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpResponse res = httpClient.execute(postMethod); 
							String strResult= EntityUtils.toString(res.getEntity(), "UTF-8");
					    	// The reply must be JSON holding all four keys. getString throws on a
					    	// missing key, which leads to the catch and message 5.
					    	JSONObject mNewJOB= new JSONObject(strResult);
					    	String sSuccess=mNewJOB.getString("sSuccess");
					    	String sYzm=mNewJOB.getString("sYzm");
					    	String sBh=mNewJOB.getString("sBh");	
					    	String sMessage=mNewJOB.getString("sMessage");
					    	// Only the exact string "false" counts as failure; any other value
					    	// takes the success path.
					    	if (sSuccess.equals("false")) {
					    		// On failure only strSysBh changes, for the password dialog.
					    		// strSysYzm and the other fields keep their earlier values.
					    		strSysBh = strBh;
					    		Message message = new Message();
					    		message.what=4;
					    		message.obj=sMessage;
				    			mHandler.sendMessage(message);
					    		return;
					    	}
					    	// All four fields are written before message 3 is sent. A later OK
					    	// click compares against exactly this reply.
					    	strSysYzm = sYzm;
					    	strSysBh = sBh;
				    		strSysPhone = strBh;
				    		strSysRb=strRb;
				    		mHandler.sendEmptyMessage(3);
						} catch (Exception ex) {
							ex.printStackTrace();
							mHandler.sendEmptyMessage(5);
						}
					}
				}.start();
			}
		});
	}
	
	public void countDown(final int seconds) {
		new Thread() {
			public void run() {
				try {
					int i = seconds;
					while (i > 0) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i -= 1;
						nCountSeconds=i;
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
	
	/**
	 * Sets or clears the translucent-status bit in the window attributes, then applies them again.
	 * Only the on case is used here.
	 */
	@SuppressLint("NewApi")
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
	/**
	 * For 60 the timer runs 60000 ms with a 1000 ms interval. Each onTick subtracts one from
	 * nCountSeconds instead of reading millisUntilFinished, so the label counts ticks, and
	 * onFinish posts message 1 to restore the button.
	 */
	private void startCountDownTime(long time) {
		nCountSeconds=(int)time;
		timerCount=new CountDownTimer(time * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			nCountSeconds-=1;
			mHandler.sendEmptyMessage(2);
		}
  
		@Override
		public void onFinish() {
			mHandler.sendEmptyMessage(1);
			System.out.println("到计时结束");
			}
		};
		timerCount.start();
	}
	
}

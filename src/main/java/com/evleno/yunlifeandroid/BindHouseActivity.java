/*
 * Lets a user confirm a house binding by checking their phone number and a verification code, then
 * returns the house choice to the calling activity. onCreate reads the plot, house, mobile number
 * and an initial code from the launching intent, shows only the outer digits of the number, and
 * wires three buttons. The code button checks the hidden middle digits, starts a 60-second
 * countdown thread and a network thread; both post numbered messages to mHandler, which alone
 * touches the views. strSysYzm is shared: the network thread overwrites it with the server's code
 * and the OK button compares the typed code against it.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//绑定房产操作
public class BindHouseActivity extends Activity {
	
	MyApplication 	myApp;

	/**
	 * Runs on the main thread; background threads only send it message codes, and it turns them
	 * into button updates or dialogs.
	 */
	private Handler mHandler;
	
	String strPlotBh,strPlotMc,strHouseBh,strHouseAlias;
	
	EditText editTextBh,editTextYzm;
	TextView labelBh1,labelBh3;
	String strYzm,strSysYzm,strSysBh;
	Button   buttonYzm;
	
	/**
	 * Written by the countdown thread just before it posts message 2, then read by the handler to
	 * label the button.
	 */
	int nCountSeconds;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindhouse);

        // On KitKat and later the status bar is made translucent and tinted with the app's yellow.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);//创建状态栏的管理实例
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);//设置一个颜色给系统栏
		}
        
		if (android.os.Build.VERSION.SDK_INT > 13) {
			// Replaces this thread's StrictMode policy with one that permits every operation.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// 标题
		TextView textTitle = (TextView) this.findViewById(R.id.textTitle);
		textTitle.setText("房屋绑定验证");
		
		strSysYzm 	= "";
		strSysBh  	= "";
		
		editTextBh  = (EditText)this.findViewById(R.id.editTextBh);
		editTextYzm = (EditText)this.findViewById(R.id.editTextYzm);
		
		labelBh1=(TextView) findViewById(R.id.labelBh1);
		labelBh3=(TextView) findViewById(R.id.labelBh3);

		Bundle myBundle = this.getIntent().getExtras();
		
		strPlotBh = myBundle.getString("PlotBh");
		strPlotMc = myBundle.getString("PlotMc");
		strHouseBh = myBundle.getString("HouseBh");
		strHouseAlias = myBundle.getString("HouseAlias");
		
		// Expected to be an 11-character number; the label and comparison code below index into it
		// directly.
		strSysBh = myBundle.getString("Mobile");
		strSysYzm = myBundle.getString("Yzm");
		
		// Shows the first three and last three characters; for 01234567890 the labels read 012 and
		// 890, leaving 34567 for the user to type.
		labelBh1.setText(strSysBh.substring(0, 3));
		labelBh3.setText(strSysBh.subSequence(8, 11));

		myApp = (MyApplication) this.getApplication();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 更新完毕
				case 1:
					buttonYzm.setEnabled(true); 
					buttonYzm.setText("获取验证码");
					break;
				case 2:
					buttonYzm.setText(Integer.toString(nCountSeconds)+"秒"); 
					break;
				case 3:
					new XksoftAlertDialog(BindHouseActivity.this).builder()
							.setTitle("提示").setMsg("验证码已发您手机短信了,请查收!\r\n由于网络原因，可能会有延时，请耐心等待几分钟!")
							.setPositiveButton("确定", null).show();
					break;
				case 4:
					new XksoftAlertDialog(BindHouseActivity.this).builder().setTitle("提示").setMsg(msg.obj.toString()).setPositiveButton("确定", null).show();
					break;
				case 5:
					new XksoftAlertDialog(BindHouseActivity.this).builder().setTitle("提示").setMsg("获取验证码出现错误!").setPositiveButton("确定", null).show();
					break;
				case 7:
					new XksoftAlertDialog(BindHouseActivity.this).builder().setTitle("提示").setMsg(msg.obj.toString()).setPositiveButton("确定", null).show();
					break;
				}
				// Unlisted codes fall through to here and only reach the base handler.
				super.handleMessage(msg);
			}

		};
		
		// 取消按钮事件
		Button buttonCancel = (Button) this.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent myIntent = new Intent();	
				myIntent.putExtra("PlotBh", strPlotBh);
				myIntent.putExtra("PlotMc", strPlotMc);
				// Cancel sends the same RESULT_OK code as a confirmed bind, but with blank house
				// number and alias.
				myIntent.putExtra("HouseBh", "");
				myIntent.putExtra("HouseAlias", "");

				BindHouseActivity.this.setResult(RESULT_OK,myIntent);//回传值
				BindHouseActivity.this.finish();
			}
		});
		
		// 确定按钮事件
		Button buttonOk = (Button) this.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				strYzm= editTextYzm.getText().toString().trim();

				// These checks run in order and stop at the first failure, so only one dialog
				// shows per tap.
				if (strSysBh.equals("")) {
					new XksoftAlertDialog(BindHouseActivity.this).builder()
							.setTitle("提示").setMsg("手机号不能为空")
							.setPositiveButton("确定", null).show();
				} else if (strSysBh.length() != 11) {
					new XksoftAlertDialog(BindHouseActivity.this).builder()
							.setTitle("提示").setMsg("手机号位数不正确")
							.setPositiveButton("确定", null).show();
				} else if (strYzm.equals("")) {
					new XksoftAlertDialog(BindHouseActivity.this).builder()
							.setTitle("提示").setMsg("请输入验证码")
							.setPositiveButton("确定", null).show();
				} else if (!strSysYzm.equals(strYzm)) {
					new XksoftAlertDialog(BindHouseActivity.this).builder()
							.setTitle("提示").setMsg("验证册不正确!")
							.setPositiveButton("确定", null).show();
				} else {
					Intent myIntent = new Intent();

					myIntent.putExtra("PlotBh", strPlotBh);
					myIntent.putExtra("PlotMc", strPlotMc);
					myIntent.putExtra("HouseBh", strHouseBh);
					myIntent.putExtra("HouseAlias", strHouseAlias);

					BindHouseActivity.this.setResult(RESULT_OK,myIntent);//回传值
					BindHouseActivity.this.finish();
				}

			}
		});

		buttonYzm    = (Button)findViewById(R.id.buttonYzm); 
		buttonYzm.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String strSign = editTextBh.getText().toString().trim();
					
					if (strSign.equals("")) {
						new XksoftAlertDialog(BindHouseActivity.this).builder()
								.setTitle("提示").setMsg("手机号不能为空")
								.setPositiveButton("确定", null).show();
						return;
					} else if (strSign.length() != 5) {
						new XksoftAlertDialog(BindHouseActivity.this).builder()
								.setTitle("提示").setMsg("手机号位数不正确")
								.setPositiveButton("确定", null).show();
						return;
					} else if (!strSign.equals(strSysBh.subSequence(3, 8))) {
						new XksoftAlertDialog(BindHouseActivity.this).builder()
								.setTitle("提示").setMsg("手机号不匹配,请检查!")
								.setPositiveButton("确定", null).show();
						return;
					} 

					// The button stays disabled until countDown posts message 1, whether or not
					// the request below succeeds.
					buttonYzm.setEnabled(false);
					countDown(60);
					
					// 开处理数据线程，访问网络、解析json
					new Thread() {
						@Override
						public void run() {
							try {
								// 发送请求
								BasicNameValuePair param = new BasicNameValuePair("plotbh",strPlotBh);
								BasicNameValuePair param2 = new BasicNameValuePair("housebh",strHouseBh);
								List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
								list.add(param);
								list.add(param2);
								// The server receives only the plot and house numbers as a UTF-8
								// form body; the phone number is not sent.
								HttpEntity requestHttpEntity = new UrlEncodedFormEntity(list,HTTP.UTF_8);
								String strPath = myApp.getServerIp()+"/houseAction!MobileYzm.action";
								HttpPost post = new HttpPost(strPath);
								post.setEntity(requestHttpEntity);

								HttpResponse httpResponse = new DefaultHttpClient().execute(post);
								String entity = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
								
								JSONObject js = new JSONObject(entity);
								// getString throws if any of the three keys is absent, which lands
								// in the catch and shows the generic error.
								String sSuccess = js.getString("sSuccess");
								String sYzm     = js.getString("sYzm");
								String sMsg     = js.getString("sMessage");

								// Only the literal string false counts as failure; any other value
								// stores the returned code and shows the sent-by-SMS dialog.
								if (sSuccess.equals("false")) {
									Message msg = new Message();
									msg.what = 4;
									msg.obj = sMsg;
									mHandler.sendMessage(msg);
								} else {
									// Assigned on this background thread; the OK button's check on
									// the main thread then uses this new value.
									strSysYzm = sYzm;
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

	//倒数计时
	public void countDown(final int nSeconds) {
		new Thread() {
			@Override
			public void run() {
				int nTempSecond;
				try {
					  nTempSecond = nSeconds;
					  while (nTempSecond > 0) {
							   try {
								   // An interrupted sleep is only logged, so that tick can come
								   // early but the count still advances.
								   Thread.sleep(1000);
							   } catch (InterruptedException e) {
								   e.printStackTrace();
							   }
							   nTempSecond--;
							   nCountSeconds = nTempSecond;
							   mHandler.sendEmptyMessage(2);
					  }
					  mHandler.sendEmptyMessage(1);
					  
				} catch (Exception e) {
					e.printStackTrace();
					// Also re-enables the button if the loop throws, so the user is not left
					// without a code button.
					mHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/*沉浸式状态栏
	*@param on
	*/
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Toggles only the translucent-status bit, leaving every other window flag as it was.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The changed flags take effect only once the parameters are set back on the window.
		win.setAttributes(winParams);
	}


}

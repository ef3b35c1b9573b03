/*
 * Lets the signed-in user add a house on another owner's behalf, checked by an SMS code sent to
 * that owner's phone. Picking a plot chains into a house picker, whose result fills the building,
 * unit and room boxes and part of the eleven phone boxes. The code button checks the input and
 * asks the server to send a code, then keeps a snapshot of the code and of the plot, house and
 * phone it was sent for. Save compares the current input with that snapshot before posting. Both
 * requests run on worker threads and report back only through numbered messages to mHandler, which
 * does all the UI work.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//我是房主为他人添加房产的首页
public class SetUserHouseFs1Activity extends Activity {

	/**
	 * Gives the server base address through getServerIp and the logged-in user's number through
	 * getLoginBh; both are read on worker threads while the requests are built.
	 */
	MyApplication myApp;
	
	//小区编号
	String strPlotBh;
	//成功发送点验证码的小区编号
	String strYzmPlotBh;
	//成功发送点验证码的房号编号
	String strYzmHouseBh;
	//验证码
	String strYzm;
	//成功发送点验证码的手机号
	String strYzmPhone;
	
	/**
	 * Shows the chosen plot's name, which save sends as plotmc; the plot number itself lives in
	 * strPlotBh.
	 */
	EditText editTextPlot;
	EditText editTextBuilding;
	EditText editTextUnit;
	EditText editTextRoom;
	/**
	 * The owner's mobile number is typed one character per box, editTextPhone1 to editTextPhone11;
	 * both click handlers trim each box and join them in order, and the result passes only if it
	 * is exactly 11 characters long.
	 */
	EditText editTextPhone1;
	EditText editTextPhone2;
	EditText editTextPhone3;
	EditText editTextPhone4;
	EditText editTextPhone5;
	EditText editTextPhone6;
	EditText editTextPhone7;
	EditText editTextPhone8;
	EditText editTextPhone9;
	EditText editTextPhone10;
	EditText editTextPhone11;
	/**
	 * Holds the house number as building-unit-room, e.g. building 3, unit 2, room 501 gives
	 * "3-2-501"; both click handlers rebuild it from the three boxes, and the house picker result
	 * overwrites it before it is split.
	 */
	String strHouseBh;
	/**
	 * Rebuilt from the eleven boxes on every click and then read by the worker threads, so each
	 * request posts whatever the most recent click assembled.
	 */
	String strPhone;
	/**
	 * The code the user types; save compares its raw, untrimmed text with strYzm.
	 */
	EditText editTextYzm;
	/**
	 * The label of its checked button, trimmed, is sent as rb on save.
	 */
	RadioGroup groupRb;
	/**
	 * Sends "是" as qysphone when checked and "否" when not.
	 */
	ToggleButton toggleButtonSphone;
	//与房号选择的关系
	String strRb;
	//开关选择的是/否
	String strQySphone;
	//是否正在保存
	boolean bSave = false;
	//按钮验证码控件，用于实现倒计时
	Button buttonYzm;
	
	// 定义Handler对象
	private Handler mHandler;
	
	// 倒计时定时
	CountDownTimer timerCount;
	// 倒计时的时间单位
	int nCountSeconds;

	/**
	 * Sets the status bar tint, resets the snapshot strings to empty and binds the views. It also
	 * creates the main-thread handler that turns worker results into dialogs, and attaches the
	 * text and click listeners.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_set_userhouse_fs1);
		// 当系统版本为4.4或者4.4以上时可以使用沉浸式状态栏
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			// 创建状态栏的管理实例
			setTranslucentStatus(true);
			// Reached only on API 19 and above, right after setTranslucentStatus has set the
			// window flags.
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);

			// 设置一个颜色给系统栏
			tintManager.setStatusBarTintResource(R.color.SysTitle);
		}
		//标题
		TextView textView = (TextView) findViewById(R.id.textTitle);
		textView.setText("添加房屋");
		
		myApp = (MyApplication) getApplication(); 

		// All snapshot fields start empty. On save, strHouseBh always holds a non-empty building
		// plus two dashes, so it can never match the empty strYzmHouseBh, and saving before any
		// code was sent stops at the house mismatch dialog.
		strPlotBh = "";
		strYzmPlotBh = "";
		strYzmHouseBh = "";
		strYzm = "";
		strYzmPhone = "";
		strHouseBh = "";
		editTextPlot = (EditText) findViewById(R.id.editTextPlot);
		editTextBuilding = (EditText) findViewById(R.id.editTextBuilding);
		editTextUnit = (EditText) findViewById(R.id.editTextUnit);
		editTextRoom = (EditText) findViewById(R.id.editTextRoom);
		editTextPhone1 = (EditText) findViewById(R.id.editTextPhone1);
		editTextPhone2 = (EditText) findViewById(R.id.editTextPhone2);
		editTextPhone3 = (EditText) findViewById(R.id.editTextPhone3);
		editTextPhone4 = (EditText) findViewById(R.id.editTextPhone4);
		editTextPhone5 = (EditText) findViewById(R.id.editTextPhone5);
		editTextPhone6 = (EditText) findViewById(R.id.editTextPhone6);
		editTextPhone7 = (EditText) findViewById(R.id.editTextPhone7);
		editTextPhone8 = (EditText) findViewById(R.id.editTextPhone8);
		editTextPhone9 = (EditText) findViewById(R.id.editTextPhone9);
		editTextPhone10 = (EditText) findViewById(R.id.editTextPhone10);
		editTextPhone11 = (EditText) findViewById(R.id.editTextPhone11);
		editTextYzm = (EditText) findViewById(R.id.editTextYzm);
		groupRb = (RadioGroup) findViewById(R.id.radioGroupRb);
		toggleButtonSphone = (ToggleButton) findViewById(R.id.toggleButtonSphone);
		
		// 在UI线程里创建一个UI对象，此时这个UI对象的handlerMessage方法是在UI线程中执行的
		mHandler = new Handler()
		{
			// Runs on the main thread because the Handler was built there without a looper
			// argument. Code 1 is save ok, 2 save rejected, 3 save exception, 4 countdown
			// finished, 5 countdown tick, 6 code sent, 7 code rejected and 8 code request
			// exception; for 1, 2 and 7 the server's text travels in obj.
			public void handleMessage(android.os.Message msg)
			{
				switch (msg.what)
				{
					// The caller gets RESULT_OK only after the user taps OK, and the activity
					// closes at that moment.
					case 1: //保存成功
						final XksoftAlertDialog dlg1 = new XksoftAlertDialog(
								SetUserHouseFs1Activity.this).builder();
						dlg1.setTitle("提示");
						dlg1.setMsg(msg.obj.toString());
						dlg1.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								setResult(RESULT_OK); //关闭当前（添加房产成功）
								finish();
							}
						});
						dlg1.show();
						break;
						
					case 2: //保存失败
						new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
								.setTitle("提示").setMsg(msg.obj.toString())
								.setPositiveButton("确定", null).show();
						break;
						
					case 3: //保存时出现错误
						Toast toast = Toast.makeText(SetUserHouseFs1Activity.this, "保存时出现错误!", Toast.LENGTH_LONG);
						toast.show();
						break;
						
					// Sent by the timer's onFinish, so the button stays disabled for the whole 60
					// seconds even when the code request failed.
					case 4: //计时为零, 重新启用按钮
						buttonYzm.setEnabled(true);
						buttonYzm.setText("获取验证码");
						break;
						
					// nCountSeconds is decremented in onTick before this message is posted, so the
					// first label shown is 59秒, not 60秒.
					case 5: //显示剩余秒数
						buttonYzm.setText(Integer.toString(nCountSeconds) + "秒");
						break;
						
					case 6: //验证码已发送
						new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("验证码已发您手机短信了,请查收!\r\n由于网络原因，可能会有延时，请耐心等待几分钟!")
							.setPositiveButton("确定", null).show();
						break;
			
					// The server answered sSuccess "false"; its sMessage is shown as sent.
					case 7: //返回错误信息
						new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
								.setTitle("提示").setMsg(msg.obj.toString())
								.setPositiveButton("确定", null).show();
						break;
					
					// Any exception in the code request ends here, whether from the network, a
					// body that is not JSON or a missing key.
					case 8: //获取验证码出现错误
						new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
								.setTitle("提示").setMsg("获取验证码出现错误!")
								.setPositiveButton("确定", null).show();
						break;
			
				}
				// 调用父类的handlerMessage方法
				super.handleMessage(msg);
			}

		};
		
		//手机号
		//手机号第一位
		editTextPhone1.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			// afterTextChanged fires on every change, including deletion and programmatic setText,
			// so any edit in one box moves focus to the next. The chain ends with box 10 handing
			// focus to box 11, which has no watcher.
			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone2.requestFocus();
			}
	    	
	    });
		
		//手机号第二位
		editTextPhone2.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone3.requestFocus();
			}
	    	
	    });
		
		//手机号第三位
		editTextPhone3.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone4.requestFocus();
			}
	    	
	    });
		
		//手机号第四位
		editTextPhone4.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone5.requestFocus();
			}
	    	
	    });
		
		//手机号第五位
		editTextPhone5.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone6.requestFocus();
			}
	    	
	    });
		
		//手机号第六位
		editTextPhone6.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone7.requestFocus();
			}
	    	
	    });
		
		//手机号第七位
		editTextPhone7.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone8.requestFocus();
			}
	    	
	    });
		
		//手机号第八位
		editTextPhone8.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone9.requestFocus();
			}
	    	
	    });
		
		//手机号第九位
		editTextPhone9.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone10.requestFocus();
			}
	    	
	    });
		
		//手机号第十位
		editTextPhone10.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone11.requestFocus();
			}
	    	
	    });
		
		//点验证控件
		buttonYzm = (Button) findViewById(R.id.buttonYzm);
		// Checks plot, building, unit, room and phone in that order and stops with a dialog at the
		// first failure. Only after all five pass does it disable itself, start a 60-second
		// countdown and ask the server to text a code.
		buttonYzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取手机号
				String strS1 = editTextPhone1.getText().toString().trim();
				String strS2 = editTextPhone2.getText().toString().trim();
				String strS3 = editTextPhone3.getText().toString().trim();
				String strS4 = editTextPhone4.getText().toString().trim();
				String strS5 = editTextPhone5.getText().toString().trim();
				String strS6 = editTextPhone6.getText().toString().trim();
				String strS7 = editTextPhone7.getText().toString().trim();
				String strS8 = editTextPhone8.getText().toString().trim();
				String strS9 = editTextPhone9.getText().toString().trim();
				String strS10 = editTextPhone10.getText().toString().trim();
				String strS11 = editTextPhone11.getText().toString().trim();
				// Example: boxes holding 1,3,8,0,0,0,0,5,6,7,8 give "13800005678"; an empty box
				// shortens the string below 11 characters and fails the phone check below.
				strPhone = strS1 + strS2 + strS3 + strS4 + strS5 + strS6 + strS7 + strS8 + strS9 + strS10 + strS11;
				//取房号编号
				String strBuilding = editTextBuilding.getText().toString();
				String strUnit = editTextUnit.getText().toString();
				String strRoom = editTextRoom.getText().toString();
				// The string is built even when a part is empty, e.g. "3--501", but the emptiness
				// checks below stop such input before anything is sent.
				strHouseBh = strBuilding + "-" + strUnit + "-" + strRoom;

				
				//判断小区是否已选择
				if (strPlotBh.equals("")) //未选择  
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
					.setTitle("提示").setMsg("请先选择小区")
					.setPositiveButton("确定", null).show();
					return;
				}
				//判断栋号是否已输入
				if (strBuilding.equals("")) //未输入  
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
					.setTitle("提示").setMsg("请输入栋号")
					.setPositiveButton("确定", null).show();
					return;
				}
				//判断单元是否已输入
				if (strUnit.equals("")) //未输入  
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
					.setTitle("提示").setMsg("请输入单元号")
					.setPositiveButton("确定", null).show();
					return;
				}
				//判断房号是否已输入
				if (strRoom.equals("")) //未输入  
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
					.setTitle("提示").setMsg("请输入室号")
					.setPositiveButton("确定", null).show();
					return;
				}
				//判断电话号码是否已填入
				if (strPhone.equals("") || strPhone.length() != 11) //未输入或不到11位  
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("请输入业主手机号")
							.setPositiveButton("确定", null).show();
					return;
				}

				//点验证之前先禁用按钮, 60秒后恢复
				buttonYzm.setEnabled(false);
				//启动定时
				startCountDownTime(60);

				//发送手机短信验证码请求
				new Thread() {
					@Override
					public void run() {
						try {
							
							//请求参数
							NameValuePair pair1 = new BasicNameValuePair("plotbh", strPlotBh);
							NameValuePair pair2 = new BasicNameValuePair("housebh", strHouseBh);
							NameValuePair pair3 = new BasicNameValuePair("phone", strPhone);
							List<NameValuePair> pairs = new ArrayList<NameValuePair>();
							pairs.add(pair1);
							pairs.add(pair2);
							pairs.add(pair3);
							
							// 拼凑访问的url
							String sUrl = myApp.getServerIp() + "/houseAction!MobileYzmV2.action";

							// 对请求数据的处理
							UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "UTF-8");
							HttpPost httpPost = new HttpPost(sUrl);
							httpPost.setEntity(p_entity);

							// 执行请求
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse httpResponse = httpClient.execute(httpPost);

							// 获取接受数据
							String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

							JSONObject jo = new JSONObject(strResult);
							// This endpoint answers with sSuccess, sYzm and sMessage. getString
							// throws if any of them is missing, which leads to code 8.
							String sSuccess = jo.getString("sSuccess");
							String sYzm = jo.getString("sYzm");
							String sMessage = jo.getString("sMessage");

							// Only the literal "false" counts as failure; every other value is
							// treated as success.
							if (sSuccess.equals("false")) {
								//出现错误
								Message msg = new Message();
								msg.what = 7;
								msg.obj = sMessage;
								mHandler.sendMessage(msg);
							} else {
								//验证通过, 返回相应的信息
								strYzm = sYzm;
								strYzmPlotBh = strPlotBh;
								strYzmHouseBh = strHouseBh;
								strYzmPhone = strPhone;
								//验证码已发您手机短信了,请查收
								mHandler.sendEmptyMessage(6);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							//获取验证码出现错误
							mHandler.sendEmptyMessage(8);
						}
					}
				}.start();
			}
		});
		
		//选择小区
		Button buttonSelPlot = (Button) findViewById(R.id.buttonSelPlot);
		// Opens the plot picker with request 102; onActivityResult then chains its result straight
		// into the house picker.
		buttonSelPlot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetUserHouseFs1Activity.this, SelPlotActivity.class);
				startActivityForResult(intent, 102);
			}
		});
		
		//返回
		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without calling setResult, so the caller gets RESULT_CANCELED.
				finish();
			}
		});
		
		//保存
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//重复点，直接返回
				if (bSave)
					return;
				
				// Nothing is checked or read while a save is already in flight, because the bSave
				// guard above returns first.
				String strBuilding = editTextBuilding.getText().toString();
				String strUnit = editTextUnit.getText().toString();
				String strRoom = editTextRoom.getText().toString();
				//取手机号
				String strS1 = editTextPhone1.getText().toString().trim();
				String strS2 = editTextPhone2.getText().toString().trim();
				String strS3 = editTextPhone3.getText().toString().trim();
				String strS4 = editTextPhone4.getText().toString().trim();
				String strS5 = editTextPhone5.getText().toString().trim();
				String strS6 = editTextPhone6.getText().toString().trim();
				String strS7 = editTextPhone7.getText().toString().trim();
				String strS8 = editTextPhone8.getText().toString().trim();
				String strS9 = editTextPhone9.getText().toString().trim();
				String strS10 = editTextPhone10.getText().toString().trim();
				String strS11 = editTextPhone11.getText().toString().trim();
				strPhone = strS1 + strS2 + strS3 + strS4 + strS5 + strS6 + strS7 + strS8 + strS9 + strS10 + strS11;
				String strYzmKey = editTextYzm.getText().toString();
				String strPlotMc = editTextPlot.getText().toString();
				//取房号编号
				strHouseBh = strBuilding + "-" + strUnit + "-" + strRoom;
				// 获取rg中选中的RadioButton的id
				int id = groupRb.getCheckedRadioButtonId();
				// Looks up the checked button by its id from the group; its trimmed label becomes
				// strRb.
				RadioButton rb = (RadioButton) findViewById(id);
				strRb = rb.getText().toString().trim();
				strQySphone = toggleButtonSphone.isChecked() ? "是" : "否";

				//判断栋号是否已输入
				if (strBuilding.equals("")) //未输入  
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("请输入栋号")
							.setPositiveButton("确定", null).show();
					return;
				}
				//判断单元是否已输入
				if (strUnit.equals("")) //未输入  
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("请输入单元号")
							.setPositiveButton("确定", null).show();
					return;
				}
				//判断房号是否已输入
				if (strRoom.equals("")) //未输入  
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("请输入室号")
							.setPositiveButton("确定", null).show();
					return;
				}
				
				//判断房号编号与验证码是否匹配
				if (!strHouseBh.equals(strYzmHouseBh)) {
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("房号与验证码不匹配")
							.setPositiveButton("确定", null).show();
					return;
				}


				//判断电话号码是否已填入
				if (strPhone.equals("") ||  strPhone.length() != 11) //未输入或不到11位
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("请输入业主手机号")
							.setPositiveButton("确定", null).show();
					return;
				}
				
				//判断手机号与验证码的关系是否对
				if (!strPhone.equals(strYzmPhone)) {
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("手机号与验证码不匹配")
							.setPositiveButton("确定", null).show();
					return;
				}
				

				
				//判断小区是否已选择
				if (strPlotBh.equals("")) //未选择  
				{
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
					.setTitle("提示").setMsg("请选择小区")
					.setPositiveButton("确定", null).show();
					return;
				}				


				//判断小区与验证码的关系是否对
				if (!strPlotBh.equals(strYzmPlotBh)) {
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("小区与验证码不匹配")
							.setPositiveButton("确定", null).show();
					return;
				}	
				
				
				//判断验证码是否正确
				if (!strYzm.equals(strYzmKey)) //不对
				{
					// The typed text is not trimmed, so a leading or trailing space makes a
					// correct code fail.
					new XksoftAlertDialog(SetUserHouseFs1Activity.this).builder()
							.setTitle("提示").setMsg("验证码不正确")
							.setPositiveButton("确定", null).show();
					return;
				}				

			
				//提交保存
				Toast toast = Toast.makeText(SetUserHouseFs1Activity.this, "正在提交保存，请稍候!", Toast.LENGTH_LONG);
				toast.show();
				// Set only once every check has passed, and cleared by the worker before it posts
				// its result, whether success, rejection or exception. A second tap is therefore
				// ignored only while a request is running.
				bSave = true;
				
				new Thread() {
					@Override
					public void run() {
						try {
							NameValuePair pair1 = new BasicNameValuePair("plotbh", strPlotBh);
							NameValuePair pair2 = new BasicNameValuePair("housebh", strHouseBh);
							// userbh is the logged-in user's number from the application object;
							// housealias is always sent empty.
							NameValuePair pair3 = new BasicNameValuePair("userbh", myApp.getLoginBh());
							NameValuePair pair4 = new BasicNameValuePair("rb", strRb);
							NameValuePair pair5 = new BasicNameValuePair("plotmc", strPlotMc);
							NameValuePair pair6 = new BasicNameValuePair("housealias", "");
							NameValuePair pair7 = new BasicNameValuePair("qysphone", strQySphone);
							List<NameValuePair> pairs = new ArrayList<NameValuePair>();
							pairs.add(pair1);
							pairs.add(pair2);
							pairs.add(pair3);
							pairs.add(pair4);
							pairs.add(pair5);
							pairs.add(pair6);
							pairs.add(pair7);

							// 拼凑访问的url
							String sUrl = myApp.getServerIp() + "/userhouseAction!mobileSaveByOwner.action";

							// 对请求数据的处理
							UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "UTF-8");
							HttpPost httpPost = new HttpPost(sUrl);
							httpPost.setEntity(p_entity);

							// 执行请求
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse httpResponse = httpClient.execute(httpPost);

							// 获取接受数据
							String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

							JSONObject jo = new JSONObject(strResult);
							// This endpoint answers with Success and Message, not the s-prefixed
							// keys of the code request; a missing key throws and leads to code 3.
							String sSuccess = jo.getString("Success");
							String sMessage = jo.getString("Message");

							bSave = false;
							
							// Only exactly "true" counts as success here, the reverse of the code
							// request, where only "false" counts as failure.
							if (sSuccess.equals("true")) //保存成功
							{
								Message msg1 = new Message();
								msg1.what = 1;
								msg1.obj = sMessage;
								mHandler.sendMessage(msg1);
							}
							else //返回的错误信息
							{
								Message msg1 = new Message();
								msg1.what = 2;
								msg1.obj = sMessage;
								mHandler.sendMessage(msg1);
							}

						} catch (Exception ex) {
							bSave = false;
							ex.printStackTrace();
							mHandler.sendEmptyMessage(3);
						}

					}
				}.start();
			}
		});

	}

	
	@Override
	protected void onActivityResult(int id, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so a cancelled picker leaves every field as
		// it was.
		if (resultCode == RESULT_OK) {
			// After a region pick, the trimmed Province, City and Area are passed on to the plot
			// picker, again with request 102, so the plot branch below handles its answer.
			if (id == 101) { //选择地区后
				Bundle extras = data.getExtras();
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("Province", extras.getString("Province").trim()); //省
				bd.putString("City", extras.getString("City").trim()); //市
				bd.putString("Area", extras.getString("Area").trim()); //区
				intent.putExtras(bd);
				intent.setClass(SetUserHouseFs1Activity.this, SelPlotActivity.class);
				startActivityForResult(intent, 102);
			}
			else if (id == 102) { //选择小区后
				Bundle extras = data.getExtras();
				// Saves the plot number for both requests and shows its name. It then opens the
				// house picker for that plot at once with request 103, passing PlotBh and PlotMc.
				strPlotBh = extras.getString("Bh").trim();
				//设置小区名称
				editTextPlot.setText(extras.getString("Mc").trim());
				
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("PlotBh", strPlotBh); //小区编号
				bd.putString("PlotMc", extras.getString("Mc").trim()); //小区名称
				intent.putExtras(bd);
				intent.setClass(SetUserHouseFs1Activity.this, SelHouseActivity.class);
				startActivityForResult(intent, 103);
			} 
			else if (id == 103) { //选择房号后
				Bundle extras = data.getExtras();
				strHouseBh = extras.getString("HouseBh");
				// This local hides the field strPhone and only fills the boxes; the field is
				// rebuilt from the boxes on the next click.
				String strPhone = extras.getString("HousePhone");
				
				//设置手机号码, 以11位长短的为主
				if (strPhone.length() == 11) {
					editTextPhone1.setText(strPhone.substring(0, 1));
					editTextPhone2.setText(strPhone.substring(1, 2));
					editTextPhone3.setText(strPhone.substring(2, 3));
					editTextPhone4.setText("");
					editTextPhone5.setText("");
					editTextPhone6.setText("");
					editTextPhone7.setText("");
					editTextPhone8.setText(strPhone.substring(7, 8));
					editTextPhone9.setText(strPhone.substring(8, 9));
					editTextPhone10.setText(strPhone.substring(9, 10));
					editTextPhone11.setText(strPhone.substring(10, 11));
					editTextPhone4.requestFocus();
				}
								
				//根据横线拆分
				String[] strsProvince = strHouseBh.split("-");
				int j = strsProvince.length;
				if (j >= 1) { //第一段是栋号
					editTextBuilding.setText(strsProvince[0]);
				}
				if (j >= 2) { //第二段是单元
					editTextUnit.setText(strsProvince[1]);
				}
				if (j >= 3) { //第三段是房号
					editTextRoom.setText(strsProvince[2]);
				}
			}
		}

		super.onActivityResult(id, resultCode, data);
	}
	
	//下面用于设置状态栏的颜色
	/**
	 * 使状态栏透明
	 */
	private void setTranslucentStatus(boolean on) {
		// 判断当前系统的版本
		if (Build.VERSION.SDK_INT >= 21) {
			// 当系统的版本在5.0及以上可以使用Window的方法直接设置状态栏的背景颜色
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// On API 21 and above the translucent-status flag is cleared and the colour set
			// directly through setStatusBarColor; below that only the translucent-status flag is
			// added.
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
		} else {
			// 低于5.0时设置透明状态栏标志
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	/**
	 * Sets nCountSeconds to the start value and runs a CountDownTimer of that many seconds that
	 * ticks once a second. Every tick and the final finish only post message 5 or 4, so all button
	 * changes happen in mHandler on the main thread; for 60 the label counts 59, 58 and so on,
	 * then resets.
	 */
	private void startCountDownTime(long time) {
		nCountSeconds = (int) time;
		// time is a long, so time * 1000 is computed in long arithmetic and cannot overflow an
		// int.
		timerCount = new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Decremented before the tick message is posted, so the label always shows the
				// value after this tick.
				nCountSeconds--;
				//开始递减
				mHandler.sendEmptyMessage(5);
			}

			@Override
			public void onFinish() {
				mHandler.sendEmptyMessage(4);
				System.out.println("到计时结束");
			}
		};
		timerCount.start();
	}
}

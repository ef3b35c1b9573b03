/*
 * Lets the user give an infrared key a three-digit number and a name, optionally send a learn
 * command for it, and save it to the device identified by the Sbid extra. The Study button checks
 * and pads the number, sends the control message and records the number in strStudyBh. The OK
 * button repeats the checks and, if the number is not the one last studied, asks for confirmation
 * before calling SaveHwzf. SaveHwzf sends the settings on a background thread and reports back
 * through mHandler: message 1 shows a success dialog that finishes with RESULT_OK, and message 2
 * shows an error toast.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.sdk.ExtNetSDK;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SetHwzfActivity extends Activity{

	EditText editTextBh;
	EditText editTextMc;
	
	String strSbid;
	String strBrand;
	String strType;
	
	String strBh;
	String strMc;
	/**
	 * Number most recently sent by the Study button, already padded; it starts empty, so saving
	 * without studying always triggers the confirmation.
	 */
	String strStudyBh = "";
	
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; SaveHwzf's worker
	 * thread uses it to reach the UI.
	 */
	private Handler mHandler;
	
	
	MyApplication myApp;
	
	@SuppressLint({ "NewApi", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_hwzf);

		// The translucent status bar and tint colour are applied only from API 19 up.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		TextView textTitle = (TextView) this.findViewById(R.id.textTitle);
		textTitle.setText("设置红外转发");

		myApp = (MyApplication) getApplication();

		editTextBh = (EditText)findViewById(R.id.editTextBh);
		editTextMc = (EditText)findViewById(R.id.editTextMc);
			
		// The extras bundle must be present; getExtras returns null otherwise, and the next line
		// would throw.
		Bundle bunde = this.getIntent().getExtras();
		strSbid = bunde.getString("Sbid");
		strBrand = bunde.getString("Brand");
		strType = bunde.getString("Type");

			
		
		mHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				
				switch (msg.what){
				case 1:
					{
						XksoftAlertDialog xksAlDlg = new XksoftAlertDialog(SetHwzfActivity.this).builder();
						xksAlDlg.setTitle("提示");
						xksAlDlg.setMsg("保存成功");
						
						xksAlDlg.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tells the caller the key was saved before closing.
								setResult(RESULT_OK);
								finish();
							}
						});
						xksAlDlg.show();
					}
					break;
				case 2:
				{
					Toast.makeText(SetHwzfActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
				}
				break;
				}
				super.handleMessage(msg);
			}
		};
		
		Button buttonStudy = (Button)findViewById(R.id.buttonStudy);
		buttonStudy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				strBh = editTextBh.getText().toString();
				strMc = editTextMc.getText().toString();
				
				if (strBh.equals("")){
					XksoftAlertDialog xksAlDlg = new XksoftAlertDialog(SetHwzfActivity.this).builder();
					xksAlDlg.setTitle("提示");
					xksAlDlg.setMsg("编号不能为空");
					
					xksAlDlg.setPositiveButton("确定", null);
					xksAlDlg.show();
					
					return;
				}
				
				// parseInt only checks the text; the value kept is the padded original text, so
				// "7" becomes "007". Non-numeric input, or a number too large for an int, throws
				// and shows the integer-required prompt.
				try{
					Integer.parseInt(strBh);
					while (strBh.length() < 3){
						strBh = "0" + strBh;
					}
				} catch (Exception ex){
					XksoftAlertDialog xksAlDlg = new XksoftAlertDialog(SetHwzfActivity.this).builder();
					xksAlDlg.setTitle("提示");
					xksAlDlg.setMsg("编号必须为整数");
					
					xksAlDlg.setPositiveButton("确定", null);
					xksAlDlg.show();
					
					return;
				}
				
				// The keyset is "1" followed by the padded number, e.g. "007" gives "1007"; the
				// gateway id comes from the application object.
				String strKeyset = "1" + strBh;
				NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, "14", strType, strKeyset);
				// Recorded only after the message is sent, so a later OK with the same padded
				// number skips the confirmation.
				strStudyBh = strBh;
			}
		});
		
		Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		Button buttonOk = (Button)findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The checks are repeated because the fields may have changed since studying; the
				// padded strBh left in the field is what SaveHwzf sends.
				strBh = editTextBh.getText().toString();
				strMc = editTextMc.getText().toString();
				
				if (strBh.equals("")){
					XksoftAlertDialog xksAlDlg = new XksoftAlertDialog(SetHwzfActivity.this).builder();
					xksAlDlg.setTitle("提示");
					xksAlDlg.setMsg("编号不能为空");
					
					xksAlDlg.setPositiveButton("确定", null);
					xksAlDlg.show();
					
					return;
				}
				
				try{
					Integer.parseInt(strBh);
					while (strBh.length() < 3){
						strBh = "0" + strBh;
					}
				} catch (Exception ex){
					XksoftAlertDialog xksAlDlg = new XksoftAlertDialog(SetHwzfActivity.this).builder();
					xksAlDlg.setTitle("提示");
					xksAlDlg.setMsg("编号必须为整数");
					
					xksAlDlg.setPositiveButton("确定", null);
					xksAlDlg.show();
					
					return;
				}

				if (strMc.equals("")){
					XksoftAlertDialog xksAlDlg = new XksoftAlertDialog(SetHwzfActivity.this).builder();
					xksAlDlg.setTitle("提示");
					xksAlDlg.setMsg("名称不能为空");
					
					xksAlDlg.setPositiveButton("确定", null);
					xksAlDlg.show();
					
					return;
				}
				
				// Compares padded values, so entering "7" after studying "007" still counts as
				// studied.
				if (!strStudyBh.equals(strBh)){
					XksoftAlertDialog xksAlDlg = new XksoftAlertDialog(SetHwzfActivity.this).builder();
					xksAlDlg.setTitle("提示");
					xksAlDlg.setMsg("按键未学习，是否确定保存?");
					
					xksAlDlg.setPositiveButton("是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SaveHwzf();
						}
					});
					xksAlDlg.setNegativeButton("否", null);
					xksAlDlg.show();				
					return;
				} else{
					SaveHwzf();
				}	
			}
		});
	}
	
	private void SaveHwzf(){
		
		
		// Network work runs off the main thread, and results return only through mHandler. The
		// thread reads strBh and strMc from the fields, which hold the values checked by the OK
		// click.
		Thread M3thread = new Thread() {
			public void run() {
				try {

					// A single entry whose keyset and code are both the padded number; it is
					// wrapped in an array for sendSetDevIRMsg.
					JSONObject jsonobj = new JSONObject();
					jsonobj.put("irType", "01");
					jsonobj.put("keyset", strBh);
					jsonobj.put("name", strMc);
					jsonobj.put("code", strBh);
					jsonobj.put("status", "1");
					
					JSONArray arr = new JSONArray();
					arr.add(jsonobj);
										
                	ExtNetSDK.sendSetDevIRMsg(myApp.getWlGwId(), "2", strSbid, "14", "01", arr);
					
					// Success is reported only if sendSetDevIRMsg returns without throwing.
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					
					mHandler.sendEmptyMessage(2);
				}
			}
		};
		M3thread.start();
	}
	
	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent arg2) {

		super.onActivityResult(arg0, resultCode, arg2);
	}

	/**
	 * Sets or clears only the translucent-status bit, leaving other window flags unchanged, and
	 * writes the attributes back so the change takes effect.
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

}

/*
 * Collects a door number, a sector and a key, validates them, and returns them to the caller as
 * the "Doorbh", "Sector" and "Key" extras with RESULT_OK. The screen makes no network calls. Back
 * finishes without setting a result.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class SetZgsbActivity extends Activity {
	EditText editTextDoorbh;
	EditText editTextSector;
	EditText editTextKey;
	MyApplication myApp;
	String strDoorbh;
	String strSector;
	String strKey;
	boolean 	bSave=false;
	private Handler mHandler;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_zgsb);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
		    setTranslucentStatus(true);
			 SystemBarTintManager tintManager = new SystemBarTintManager(this);
			 tintManager.setStatusBarTintEnabled(true);
			 tintManager.setStatusBarTintResource(R.color.SysTitle);
		}
		myApp=(MyApplication)getApplication();
		TextView textTitle=(TextView) findViewById(R.id.textTitle);
		textTitle.setText("设备配置");
	
		editTextDoorbh = (EditText) findViewById(R.id.editTextDoorbh);
		editTextSector = (EditText) findViewById(R.id.editTextSector);
		editTextKey = (EditText) findViewById(R.id.editTextKey);
		getIntent().getExtras();
	    
	    // what 2 shows a save-error toast; what 1 does nothing.
	    mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				break;
			case 2:
				Toast.makeText(SetZgsbActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
			
		}
		};

		ImageButton imgBtnBack = (ImageButton) findViewById(R.id.imageButtonLeft);
		imgBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetZgsbActivity.this.finish();
				
			}
				});
		Button buttonOk=(Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bSave){
					return;
				
					}
				// The text is used without trimming, so " 5" fails the number check, while a key
				// made only of spaces passes the empty check.
				strDoorbh= editTextDoorbh.getText().toString();

				strSector = editTextSector.getText().toString();
				strKey= editTextKey.getText().toString();
				if(strDoorbh.equals("")){
					strShowAlertDialog("提示","门号不能为空");
					return;
				}
				
				// Parsing is the only test here, e.g. "12" passes and "1a" shows the alert; the
				// range in the message is not checked.
				try{
					Integer.parseInt(strDoorbh);
				}catch(Exception e){
					strShowAlertDialog( "提示","门号必须为数字0~255");
					return;
				}

				if(strSector.equals("")){
					strShowAlertDialog( "提示","扇区不能为空");
					return;
					
				}
				
				// As with the door number, only int parsing is checked.
				try{
					Integer.parseInt(strSector);
				}catch(Exception e){
					strShowAlertDialog( "提示","扇区必须为数字0~15");
					return;
				}
				
				if(strKey.equals("")){
					strShowAlertDialog( "提示","密钥不能为空");
					return;
				}
					
				// The values go back as strings exactly as typed, even though they have passed int
				// parsing.
				Intent intent=new Intent();
            	Bundle bundle = new Bundle();

				bundle.putString("Doorbh", strDoorbh);
				bundle.putString("Sector", strSector);
				bundle.putString("Key",strKey);

				intent.putExtras(bundle);
			
				SetZgsbActivity.this.setResult(RESULT_OK,intent);
				SetZgsbActivity.this.finish();
					
			
			}
		});
		
	}
	/**
	 * 沉浸状态栏
	 */
	@TargetApi(19) 
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    // Only the translucent-status bit changes; other window flags are kept.
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	
	// 跳转到相应的结果函数
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
			
			// Passes through to the base class with no handling of its own.
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * 弹出提示卡
		 */
		private void strShowAlertDialog(String title,String msg) {

			// The dialog's confirm button has no listener, so it only dismisses the dialog.
			new XksoftAlertDialog(this).builder().setTitle(title).setMsg(msg)
					.setPositiveButton("确定", null).show();

		}
}

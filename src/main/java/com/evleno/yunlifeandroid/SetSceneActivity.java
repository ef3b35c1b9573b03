/*
 * Edits the name of a scene whose Id and current name arrive as extras, then sends the change to
 * the gateway on a background thread. An empty Id sends mode "1" with a blank id, and any other Id
 * sends mode "2" with that Id. The worker reports through mHandler: message 1 shows a success
 * dialog whose button returns the new name under Mc with RESULT_OK, and message 2 shows an error
 * toast.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;

public class SetSceneActivity extends Activity {
	
	EditText editMc;

	String strId;
	String strMc;
	
	MyApplication myApp;
	
	private Handler mHandler;
	
	/**
	 * Set only after a send succeeds; once it is true, further OK clicks return at once, so the
	 * scene is not sent again.
	 */
	boolean bSave = false;
	
	@SuppressLint({ "NewApi", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_scene);
		
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		TextView textTitle = (TextView) this.findViewById(R.id.textTitle);
		textTitle.setText("设置场景");
		
		myApp = (MyApplication) getApplication();

		Bundle bundle = this.getIntent().getExtras();
		
		strId = bundle.getString("Id");
		strMc = bundle.getString("Mc");
		
		editMc = (EditText)findViewById(R.id.editTextMc);
		// Prefilled with the name passed in, so an unchanged field resends the current name.
		editMc.setText(strMc);
		
		mHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				
				switch (msg.what){
				case 1:
					{
						XksoftAlertDialog xksAlDlg = new XksoftAlertDialog(SetSceneActivity.this).builder();
						xksAlDlg.setTitle("提示");
						xksAlDlg.setMsg("保存成功");
						
						xksAlDlg.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// strMc holds the name read by the OK click that started this
								// save.
								Intent mIntent = new Intent();  
								mIntent.putExtra("Mc", strMc);
								
								setResult(RESULT_OK, mIntent);

								finish();
							}
						});
						xksAlDlg.show();
					}
					break;
				case 2:
				{
					Toast.makeText(SetSceneActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
				}
				break;
				}
				super.handleMessage(msg);
			}
		};
		
		
		ImageButton imageButtonLeft = (ImageButton) this
				.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		
		Button buttonOk = (Button) this.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if (bSave){
					return;
				}

				strMc = editMc.getText().toString();
				
				if (strMc.equals("")){
					XksoftAlertDialog xksAlDlg = new XksoftAlertDialog(SetSceneActivity.this).builder();
					xksAlDlg.setTitle("提示");
					xksAlDlg.setMsg("名称不能为空");
					
					xksAlDlg.setPositiveButton("确定", null);
					xksAlDlg.show();
					
					return;
				}
				
				Thread M3thread = new Thread() {
					public void run() {
						try {
							
							// strId must not be null; getString returns null when the Id extra is
							// missing, and equals would then throw inside the try, which leads to
							// the error toast.
							if (strId.equals("")){
								NetSDK.sendSetSceneMsg(myApp.getWlGwId(), "1", "", strMc, "1", "");
							} else{
								NetSDK.sendSetSceneMsg(myApp.getWlGwId(), "2", strId, strMc, "1", "");
							}
							bSave = true;
							mHandler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
							
							mHandler.sendEmptyMessage(2);
						}
					}
				};
				M3thread.start();
			
				
			}
		});			
	}

	/**
	 * Sets or clears only the translucent-status bit, leaving other window flags as they are, then
	 * applies the attributes.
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

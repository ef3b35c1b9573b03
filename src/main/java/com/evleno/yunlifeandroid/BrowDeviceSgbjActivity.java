/*
 * Shows one alarm device's name, area and status, and lets the user trigger either of two alarm
 * states, clear the alarm, move the device to another area or rename it. Each action sets the
 * shared status, name or room fields on the main thread, then runs a NetSDK call on a new thread.
 * That thread posts a numeric code to mHandler, which updates a label on success or shows a toast
 * on failure. Area requests resend the current name and name requests resend the current room id.
 * The back button returns RESULT_OK once any alarm command has been started.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;

//声光报警属性
public class BrowDeviceSgbjActivity extends Activity{

	MyApplication myApp;
	
	LinearLayout layoutAd , layoutWait;
	
	/**
	 * strStatus is the text shown after "状态:"; each alarm button sets it before controlSb runs,
	 * and message 2 displays it.
	 */
	String strSbid , strBrand, strStatus = "",strType;
	
	PopupWindow popupWindow;
	
	String strSbmc,strRoomId,strRoomMc;
	
	TextView textViewArea,textViewStatus,textTitle;
	
	private Handler mHandler;
	
	/**
	 * Only controlSb sets this to true; the back button returns RESULT_OK to the caller when it is
	 * set.
	 */
	boolean bSet = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_brow_device_sgbj);
		
		//透明状态栏 
		if (Build.VERSION.SDK_INT >= 19) {  
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);// 通知栏所需颜色  
        }
		
		myApp = (MyApplication)getApplication();
		
		//传参获取
		Bundle extras = getIntent().getExtras();
		// Extras are read without a null check, so the starting intent must carry them.
		strSbid = extras.getString("Sbid");
		strBrand = extras.getString("Brand");
		strType = extras.getString("Type");
		strSbmc = extras.getString("Name");
		strRoomId = extras.getString("RoomId");
		strRoomMc = extras.getString("RoomMc");
				
		textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText(extras.getString("Name"));
		

		//用来刷新UI
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				// After success, 13, 15 and 2 refresh the area, title and status labels from the
				// fields. After failure, controlSb posts 93, the area request 14 and the name
				// request 16, each of which shows a toast. Code 1 does nothing.
				switch (msg.what) {
				
					case 91:
					
						Toast.makeText(BrowDeviceSgbjActivity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
					break;
					
					case 92:
						Toast.makeText(BrowDeviceSgbjActivity.this, "设置布防属性时出现错误!", Toast.LENGTH_LONG).show();
					break;
					
					case 93:
						Toast.makeText(BrowDeviceSgbjActivity.this, "清除报警时出现错误!", Toast.LENGTH_LONG).show();
					break;
					
					case 13:
						textViewArea.setText("区域:" + strRoomMc);
					break;
					
					case 14:
						Toast.makeText(BrowDeviceSgbjActivity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
					break;
					case 15:
						textTitle.setText(strSbmc);
					break;
					
					case 16:
						Toast.makeText(BrowDeviceSgbjActivity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
					break;
					
					case 1:
						
						break;
					case 2:
						textViewStatus.setText("状态:" + strStatus);
					break;
				}

				super.handleMessage(msg);
			}
		};
		//广告条大小
		layoutAd = (LinearLayout)findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams para3 = layoutAd.getLayoutParams();
		// The screen width in dpi is divided by 1.8286 and scaled; with 320 and 2.0 that is 320 /
		// 1.8286 ≈ 174.997, times 2 ≈ 349.99, which the int cast truncates to 349.
		para3.height = (int)((double)myApp.getiScreenWidthDpi() / 1.8286 * (double)myApp.getfScreenScale());
		layoutAd.setLayoutParams(para3);	
				
		layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
		
		ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				if(bSet)
					setResult(RESULT_OK);
				finish();
			}
		});
		
		ImageButton imageButtonRight = (ImageButton)findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				
				//关闭PopupWindow
				if(popupWindow != null)
				{
					// Any earlier popup is closed before a new one is built, so taps do not stack
					// menus.
					popupWindow.dismiss();
					popupWindow = null;
				}

				//获得屏幕密度，用于dip转像素
				DisplayMetrics dm = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				final float scale = dm.density; 
				
				final View layoutMenu = getLayoutInflater().inflate(R.layout.popmenudevice, null, false);

				// The 130 by 100 dp menu becomes 390 by 300 pixels at density 3.0, and the 7 dp
				// offset becomes 21 pixels.
				final int iWidth = (int)(130 * scale );	
				
				final int iHeight = (int)(100 * scale );	
								
				popupWindow = new PopupWindow(layoutMenu, iWidth, iHeight, true);		
				// The background drawable is needed for the outside-touch dismissal set below to
				// take effect.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
				int pixelsVertical = (int) (7 * scale); 
				popupWindow.showAsDropDown(view,0,pixelsVertical);										
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
				
				//更改区域
				LinearLayout menuArea = (LinearLayout)layoutMenu.findViewById(R.id.menuArea);
				menuArea.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View arg0) {
					popupWindow.dismiss();		
					
					Intent intent = new Intent();
					intent.setClass(BrowDeviceSgbjActivity.this, YzareaActivity.class);
					// Code 101 matches the check in onActivityResult.
					startActivityForResult(intent,101);
					
				}});	
				
				//更改名称
				LinearLayout menuName = (LinearLayout)layoutMenu.findViewById(R.id.menuName);
				menuName.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View arg0) {
					popupWindow.dismiss();	
					
					XksoftAlertDialog alert= new XksoftAlertDialog(BrowDeviceSgbjActivity.this,R.layout.view_finddialog).builder();
					
					// The dialog's edit box is filled with the current name before the dialog is
					// shown.
					final View viewDl = alert.getDialogView();
					
					((EditText)viewDl.findViewById(R.id.editFind)).setText(strSbmc);				
					alert.setTitle("请输入设备名称");
					alert.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText editFind = (EditText)viewDl.findViewById(R.id.editFind);
						// The field is updated before the request, so a later area request sends
						// this name whatever the outcome here.
						strSbmc = editFind.getText().toString();
						SetDeviceName(strSbmc);
					}
					});
					alert.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
					});
					alert.show();
					
				}});	
			}
		});
		
		
		
		textViewArea = (TextView)findViewById(R.id.textViewArea);
		
		textViewArea.setText("区域:" + strRoomMc);		
		
		textViewStatus = (TextView)findViewById(R.id.textViewStatus);
		// If the "Status" extra is absent, the label reads "状态:null" and strStatus stays null
		// until a button is pressed.
		textViewStatus.setText("状态:" + extras.getString("Status"));				
		strStatus = extras.getString("Status");
		
				
		Button buttonMsg1 = (Button)findViewById(R.id.buttonMsg1);
		buttonMsg1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				
				// Each button pairs a status label with a device value: "报警" with "1", "火警" with
				// "2", and "正常" with "0" for clearing.
				strStatus = "报警";
				
				controlSb("1");
				
			}
		});
		
		Button buttonMsg2 = (Button)findViewById(R.id.buttonMsg2);
		buttonMsg2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				
				strStatus = "火警";
				
				controlSb("2");
				
			}
		});
		
		Button buttonClear = (Button)findViewById(R.id.buttonClear);		
		buttonClear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				
				strStatus = "正常";
				
				controlSb("0");
				
			}
		});
	}
	
	
	
	//透明状态栏
	private void setTranslucentStatus(boolean on) {  
	    Window win = getWindow();  
	    WindowManager.LayoutParams winParams = win.getAttributes();  
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
	    // Passing true sets the translucent-status bit and passing false clears only that bit; the
	    // window's other flags are untouched.
	    if (on) {  
	        winParams.flags |= bits;  
	    } else {  
	        winParams.flags &= ~bits;  
	    }  
	    win.setAttributes(winParams);   
	} 
	
	/**
	 * Sets bSet, then on a worker thread sends epdata as the control value for this device.
	 * Success posts 2, which shows the new strStatus, and an exception posts 93. bSet is already
	 * true even if the send fails.
	 */
	private void controlSb(final String epdata)
	{
		bSet = true;
		new Thread() {
			public void run() {
				try {
					
					// The command is sent only for this brand; for any other brand nothing is
					// sent, yet message 2 still updates the label. A null strBrand throws inside
					// the try block and ends in message 93.
					if(strBrand.equals("物联"))
					{
						NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, "14", strType, epdata);
					}
					
					mHandler.sendEmptyMessage(2);
				} catch (Exception e) {

					mHandler.sendEmptyMessage(93);
				}
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a RESULT_OK answer to request 101; anything else leaves the room fields
        // alone.
        if(resultCode == RESULT_OK && requestCode==101) { 
        	Bundle extras = data.getExtras();
        	strRoomMc = extras.getString("RoomMc");
        	strRoomId = extras.getString("RoomId");
        	
        	// The label reads strRoomMc only when message 13 arrives, so a failed request leaves
        	// it showing the previous area.
        	SetDeviceArea(strRoomId);
        	
        	
        }   
        super.onActivityResult(requestCode, resultCode, data);   
    } 
	
	/**
	 * Sends the new room id with the current strSbmc so the name is kept; success posts 13 and
	 * failure posts 14.
	 */
	private void SetDeviceArea(final String roomid)
	{
		new Thread() {
			public void run() {
				try {
					
					
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null,roomid, "14", null, null, null);
					
					mHandler.sendEmptyMessage(13);
				} catch (Exception e) {

					mHandler.sendEmptyMessage(14);
				}
			}
		}.start();
	}

	/**
	 * Sends the new name with the current strRoomId so the room is kept; success posts 15, which
	 * copies strSbmc into the title, and failure posts 16.
	 */
	private void SetDeviceName(final String strMc)
	{
		new Thread() {
			public void run() {
				try {
					
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strMc, null,strRoomId, "14", null, null, null);
										
					mHandler.sendEmptyMessage(15);
				} catch (Exception e) {

					mHandler.sendEmptyMessage(16);
				}
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

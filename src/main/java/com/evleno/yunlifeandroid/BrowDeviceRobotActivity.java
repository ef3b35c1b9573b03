/*
 * Shows one device's name, area and status, and lets the user switch it on or off, move it to
 * another area or rename it. Each change runs a NetSDK call on a new background thread, which then
 * posts a numeric code to mHandler. The handler turns success codes into label updates and failure
 * codes into toasts. The name, room and status fields are shared by the click handlers, the worker
 * threads and the handler. An area request resends the current name and a name request resends the
 * current room id. Leaving through the back button reports RESULT_OK to the caller once any on/off
 * command has been started.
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

public class BrowDeviceRobotActivity extends Activity {

	MyApplication myApp;
	
	LinearLayout layoutAd , layoutWait;
	
	/**
	 * strStatus holds the text shown after "状态:"; the on/off handlers set it before a command
	 * starts so that message 2 can display it.
	 */
	String strSbid , strBrand ,  strStatus = "",strExtra = "",strType="";
	
	PopupWindow popupWindow;
	
	/**
	 * These start from the intent extras and are overwritten by the rename dialog and the area
	 * picker result; both set requests read them.
	 */
	String strSbmc,strRoomId,strRoomMc;
	
	TextView textViewArea,textViewStatus,textTitle ;
	
	Button buttonOpen,buttonClose;
	
	private Handler mHandler;
	
	/**
	 * Only ControlSb sets this to true; the back button reads it to decide whether to return
	 * RESULT_OK.
	 */
	boolean bSet = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_brow_device_robot);
		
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
		// getExtras() is used without a null check, so this screen must be started with an intent
		// that carries extras.
		strSbid = extras.getString("Sbid");
		strBrand = extras.getString("Brand");
		strType = extras.getString("Type");
		strExtra = extras.getString("Extra");
		strSbmc = extras.getString("Name");
		strRoomId = extras.getString("RoomId");
		strRoomMc = extras.getString("RoomMc");
				
		textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText(extras.getString("Name"));
		

		//用来刷新UI
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				// Codes 13, 15 and 2 follow successful requests and refresh the area, title or
				// status label from the fields; 14, 16 and 92 follow failed ones and show a toast;
				// 1 behaves like 2.
				switch (msg.what) {
				
				case 91:
				
					Toast.makeText(BrowDeviceRobotActivity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
					
					break;
					
				case 92:
					Toast.makeText(BrowDeviceRobotActivity.this, "设置布防属性时出现错误!", Toast.LENGTH_LONG).show();
				break;
				case 93:
					Toast.makeText(BrowDeviceRobotActivity.this, "清除报警时出现错误!", Toast.LENGTH_LONG).show();
				break;
				case 13:
					// textViewArea and the other labels are assigned further down in onCreate,
					// before any click can start a request that posts here.
					textViewArea.setText("区域:" + strRoomMc);
				break;
				case 14:
					Toast.makeText(BrowDeviceRobotActivity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
				break;
				case 15:
					textTitle.setText(strSbmc);
				break;
				case 16:
					Toast.makeText(BrowDeviceRobotActivity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
				break;
				case 1:
					textViewStatus.setText("状态:" + strStatus);
				break;
				case 2:
					textViewStatus.setText("状态:" + strStatus);
				break;
				default:break;
				}

				super.handleMessage(msg);
			}
		};
		//广告条大小
		layoutAd = (LinearLayout)findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams para3 = layoutAd.getLayoutParams();
		// The height is the screen width in dpi divided by 1.8286, times the app's scale factor;
		// with 360 and 3.0 that is 360 / 1.8286 ≈ 196.9, times 3 ≈ 590.6, truncated to 590 pixels.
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
					// Dropping an earlier popup first keeps repeated taps from stacking menus.
					popupWindow.dismiss();
					popupWindow = null;
				}

				//获得屏幕密度，用于dip转像素
				DisplayMetrics dm = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				final float scale = dm.density; 
				
				final View layoutMenu = getLayoutInflater().inflate(R.layout.popmenudevice, null, false);

				// The menu is 130 by 100 dp converted to pixels with the display density; at
				// density 2.0 that is 260 by 200 pixels, shown 14 pixels below the button.
				final int iWidth = (int)(130 * scale );	
				
				final int iHeight = (int)(100 * scale );	
								
				popupWindow = new PopupWindow(layoutMenu, iWidth, iHeight, true);		
				// The empty BitmapDrawable background, together with setOutsideTouchable below,
				// lets a touch outside the popup dismiss it.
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
					intent.setClass(BrowDeviceRobotActivity.this, YzareaActivity.class);
					// Request code 101 is the one onActivityResult checks before it reads the
					// chosen room.
					startActivityForResult(intent,101);
					
				}});	
				
				//更改名称
				LinearLayout menuName = (LinearLayout)layoutMenu.findViewById(R.id.menuName);
				menuName.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View arg0) {
					popupWindow.dismiss();	
					
					XksoftAlertDialog alert= new XksoftAlertDialog(BrowDeviceRobotActivity.this,R.layout.view_finddialog).builder();
					
					// The edit box is prefilled with the current name, so the user edits it rather
					// than retyping it.
					final View viewDl = alert.getDialogView();
					
					((EditText)viewDl.findViewById(R.id.editFind)).setText(strSbmc);				
					alert.setTitle("请输入设备名称");
					alert.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText editFind = (EditText)viewDl.findViewById(R.id.editFind);
						// strSbmc changes before the request runs, so later area requests send
						// this name even if the rename fails.
						strSbmc = editFind.getText().toString();
						SetDeviceName(strSbmc);
					}
					});
					// Cancel only closes the dialog; nothing is sent.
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
		textViewStatus.setText("状态:" + extras.getString("Status"));				
		// The initial status comes from the "Status" extra; if that extra is missing, the label
		// reads "状态:null".
		strStatus = extras.getString("Status");
				
		buttonOpen = (Button)findViewById(R.id.buttonOpen);
		buttonOpen.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				
				// The status text is set before the command thread starts, but the label only
				// shows it after a successful send; after a failure the label keeps its old text.
				strStatus = "开";
				
				ControlSb("开");
				
				
				
			}
		});
		
		buttonClose = (Button)findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				
				strStatus = "关";
				
				ControlSb("关");
				
			}
		});
		
	}
	
	//透明状态栏
	private void setTranslucentStatus(boolean on) {  
	    Window win = getWindow();  
	    WindowManager.LayoutParams winParams = win.getAttributes();  
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
	    // Passing true ORs the translucent-status bit into the window flags; passing false clears
	    // only that bit with the inverted mask, and other flags stay as they were.
	    if (on) {  
	        winParams.flags |= bits;  
	    } else {  
	        winParams.flags &= ~bits;  
	    }  
	    win.setAttributes(winParams);   
	} 
	
	
	
	/**
	 * Marks the screen as changed, then on a worker thread maps "开" to the value "2" and any other
	 * text to "3", and sends it with sendControlDevMsg. Success posts 2 and any exception posts
	 * 92. bSet is set before the send, so a failed command still makes the back button return
	 * RESULT_OK.
	 */
	private void ControlSb(final String strKz)
	{
		bSet = true;
		new Thread() {
			public void run() {
				try {
																				
					String b;
					if(strKz.equals("开"))
						b = "2";
					else
						b = "3";
					NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, "14", strType, b);
					
					mHandler.sendEmptyMessage(2);
				} catch (Exception e) {

					mHandler.sendEmptyMessage(92);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the area picker started with code 101 is handled; a picker that does
        // not return RESULT_OK leaves the room name and id unchanged.
        if(resultCode == RESULT_OK && requestCode==101) { 
        	Bundle extras = data.getExtras();
        	strRoomMc = extras.getString("RoomMc");
        	strRoomId = extras.getString("RoomId");
        	
        	// strRoomMc is updated now, but the area label only changes when message 13 arrives
        	// after the request succeeds.
        	SetDeviceArea(strRoomId);
        	
        	
        }   
        super.onActivityResult(requestCode, resultCode, data);   
    } 
	
	/**
	 * Sends the new room id together with the current strSbmc, so the device keeps its name;
	 * success posts 13 and failure posts 14.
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
	 * Works like SetDeviceArea but sends the new name together with the current strRoomId, so the
	 * room is kept; success posts 15, which puts strSbmc in the title, and failure posts 16.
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

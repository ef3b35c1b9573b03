/*
 * Screen for a single curtain device: it reads the device's id, brand, type, name and room from
 * the launching intent, shows area and status, and sends open, close and stop commands through
 * NetSDK. It also lets the user rename the device or move it to another area from a popup menu.
 * Each network call runs on its own worker thread and reports back by sending a message code to
 * mHandler, which updates labels or shows a toast on the main thread. The area change goes through
 * YzareaActivity with request code 101, and its result starts SetDeviceArea.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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

import com.evleno.yunlifeandroid.wl.DeviceTool;

public class BrowDeviceCurtainActivity extends Activity {

	String strSbid;
	String strBrand;
	String strType="";
	String strExtra="";
	/**
	 * Holds the status text to display; the button handlers set it before the command is sent, and
	 * the label shows it only once message 2 arrives.
	 */
	String strStatus="";
	String strSbmc;
	String strRoomId;
	String strRoomMc;
	
	/**
	 * Becomes true once an open, close or stop command has been started; renaming or changing the
	 * area leaves it false. It decides whether leaving returns RESULT_OK to the caller.
	 */
	boolean bSet=false;
	
	/**
	 * Posts worker-thread results onto the main thread, because the views may only be touched
	 * there.
	 */
	private Handler mHandler;
	
	MyApplication myApp;
	TextView textTitle;
	
	PopupWindow popupWindow;

	LinearLayout layoutAd;
	LinearLayout layoutWait;
	
	TextView textViewArea;
	TextView textViewStatus;
	Button buttonOpen;
	Button buttonClose;
	Button buttonAction;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_curtain);
		
		//透明状态栏
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		//获取全局变量
		myApp=(MyApplication)this.getApplication();

		// The launching intent must carry extras; getExtras returns null otherwise and the reads
		// below would throw. strType and strExtra lose their empty-string initial values here.
		Bundle extras=getIntent().getExtras();
		strSbid=extras.getString("Sbid");
		strBrand=extras.getString("Brand");
		strType=extras.getString("Type");
		strExtra=extras.getString("Extra");
		strSbmc=extras.getString("Name");
		strRoomId=extras.getString("RoomId");
		strRoomMc=extras.getString("RoomMc");
		
		textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText(extras.getString("Name"));

		//主线程刷新
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					textViewStatus.setText("状态:"+strStatus);
					break;
				case 2:
					textViewStatus.setText("状态:"+strStatus);
					break;
				case 13:
					textViewArea.setText("区域:"+strRoomMc);
					break;
				case 14:
					Toast.makeText(BrowDeviceCurtainActivity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
					break;	
				case 15:
					textTitle.setText(strSbmc);
					break;
				case 16:
					Toast.makeText(BrowDeviceCurtainActivity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
					break;				
				case 91:
					Toast.makeText(BrowDeviceCurtainActivity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 92:
					Toast.makeText(BrowDeviceCurtainActivity.this, "设置布防属性时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 93:
					Toast.makeText(BrowDeviceCurtainActivity.this, "清除报警时出现错误!", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		layoutAd=(LinearLayout)findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams layoutParams = layoutAd.getLayoutParams();	 
		// Height equals screen width in dp divided by 1.8286, times the scale; a width of 360 with
		// scale 2 gives 360/1.8286 ≈ 196.87, times 2 ≈ 393.7, cast to 393 px.
		layoutParams.height=(int) ((myApp.getiScreenWidthDpi()/1.8286)*myApp.getfScreenScale());
		layoutAd.setLayoutParams(layoutParams);
		
		layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
		
		// 设置导航图标左侧按钮
		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bSet){
					setResult(Activity.RESULT_OK);
				}
				finish(); // 在关闭当前Activity时，所要执行的动作
			}
		});
		
		//设置导航图标右侧按钮
		ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 关闭正在显示的菜单
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float dpi = dm.density; // android手机像素密度

				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.popmenudevice, null,
						false);
				// Sizes are given in dp and multiplied by density; at density 2 the menu is 260 by
				// 200 px, shown 14 px below the button.
				popupWindow = new PopupWindow(layout, (int) (130 * dpi),
						(int) (100 * dpi), true);
				// 解决PopupWindow不被回退键盘取消的问题
				popupWindow.setBackgroundDrawable(new BitmapDrawable());

				popupWindow.showAsDropDown(v, 0, (int) (7 * dpi));
				popupWindow.setFocusable(true); // 点触消失需要
				popupWindow.setOutsideTouchable(true); // 点触消失需要

				popupWindow.update();

				LinearLayout menuArea = (LinearLayout) layout
						.findViewById(R.id.menuArea);
				menuArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v2) {
						popupWindow.dismiss();
						Intent intent = new Intent();
						intent.setClass(BrowDeviceCurtainActivity.this,
								YzareaActivity.class);
						// Request code 101 is what onActivityResult matches to apply the chosen
						// area.
						startActivityForResult(intent, 101);
					}
				});

				LinearLayout menuName = (LinearLayout) layout
						.findViewById(R.id.menuName);
				menuName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v2) {
						popupWindow.dismiss();
						XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceCurtainActivity.this,
								R.layout.view_finddialog).builder();
						final View dialogView=dialog.getDialogView();
						EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strSbmc);
						
						dialog.setTitle("请输入设备名称");
						dialog.setPositiveButton("确定",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
										// strSbmc takes the typed name before the send; message 15
										// then copies it into the title.
										strSbmc=editFind.getText().toString();
										SetDeviceName(strSbmc);
									}
								});
						dialog.setNegativeButton("取消",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
						dialog.show();
					}
				});
			}
		});
		
		textViewArea=(TextView)findViewById(R.id.textViewArea);
		textViewArea.setText("区域:"+strRoomMc);
		textViewStatus=(TextView)findViewById(R.id.textViewStatus);
		// Both the label and strStatus come from the "Status" extra, so the first refresh shows
		// the same value.
		textViewStatus.setText("状态:"+extras.getString("Status"));
		strStatus=extras.getString("Status");
		
		buttonOpen=(Button)findViewById(R.id.buttonOpen);
		buttonOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is set before the command is sent, so message 2 displays the
				// requested state, not a state read back from the device.
				strStatus="开";
				ControlSb("开");	
			}
		});
		buttonClose=(Button)findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strStatus="关";
				ControlSb("关");	
			}
		});
		buttonAction=(Button)findViewById(R.id.buttonAction);
		buttonAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strStatus="停";
				stopAction();
			}
		});
		
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressWarnings("unused")
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags as
		// they were. onCreate calls it only with true, on API 19 or newer.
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
	 * Builds open or close control data for strType through DeviceTool and sends it with the
	 * gateway id from the application object. Any exception is caught and turned into message 92.
	 */
	private void ControlSb(final String status){
		bSet=true;
		// 创建子线程
		Thread workThread = new Thread() {
			@Override
			public void run() {
				try {
    				String ctrlData=null;
					//物联设备控制
					if (strBrand.equals("物联")){
						if (status.equals("开")) {
							ctrlData = DeviceTool.getOpenCtrlData(strType);
						} else {
							ctrlData = DeviceTool.getCloseCtrlData(strType);
						}
				    	NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, "14",strType, ctrlData);
				    	mHandler.sendEmptyMessage(2);
					}
				} catch(Exception e) {
					mHandler.sendEmptyMessage(92);
				}
			}
		};
		workThread.start(); // 开启线程
	}
	
	/**
	 * Same flow as ControlSb, but it always uses the stop/delay control data. A failure posts 93
	 * instead of 92.
	 */
	private void stopAction(){
		bSet=true;
		// 创建子线程
		Thread workThread = new Thread() {
			@Override
			public void run() {
				try {
    				String ctrlData=null;					
					//物联设备控制
					if (strBrand.equals("物联")){
						ctrlData = DeviceTool.getStopOrDelayCtrlData(strType);
				    	NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, "14",strType, ctrlData);
				    	mHandler.sendEmptyMessage(2);
					}
				} catch(Exception e) {
					mHandler.sendEmptyMessage(93);
				}
			}
		};
		workThread.start(); // 开启线程
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    //判断是哪一个申请码
	     switch (requestCode) {
	     // Only an OK result is applied. The picked room's name and id come back as the RoomMc and
	     // RoomId extras.
	     case (101): {
	    	 if (resultCode == Activity.RESULT_OK) {
					//从意图对象中取出之前存放的值
					Bundle extras=data.getExtras();
					strRoomMc=extras.getString("RoomMc");
					strRoomId=extras.getString("RoomId");	
					// The fields are updated before the send, so strRoomId already holds the new
					// area if a rename follows.
					SetDeviceArea(strRoomId);
	    	 }
	    	 break;
	     }
	     }
	     super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends the current name together with the new area, so the device keeps its name. On success,
	 * message 13 shows strRoomMc, which onActivityResult has already set.
	 */
	private void SetDeviceArea(final String areaId){
		// 创建子线程
		Thread workThread = new Thread() {
			@Override
			public void run() {
				try {
				    	NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2",
				  					strSbid, null,
				  					strSbmc, null, areaId,
				  					"14", null, null,null);
				    	mHandler.sendEmptyMessage(13);
				} catch(Exception e) {
					mHandler.sendEmptyMessage(14);
				}
			}
		};
		workThread.start(); // 开启线程
	}
	
	/**
	 * Sends the new name together with the current strRoomId, so the device's area is left as it
	 * is.
	 */
	private void SetDeviceName(final String sbmc){
		// 创建子线程
		Thread workThread = new Thread() {
			@Override
			public void run() {
				try {
				NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2",
							strSbid, null,
							sbmc, null, strRoomId,
							"14", null, null,null);
				    	mHandler.sendEmptyMessage(15);
				} catch(Exception e) {
					mHandler.sendEmptyMessage(16);
				}
			}
		};
		workThread.start(); // 开启线程
	}


	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

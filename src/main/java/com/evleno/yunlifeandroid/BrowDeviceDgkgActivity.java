/*
 * Drives a control screen for one dimmable switch device, taking its id, brand, type, name, room
 * and brightness from the launching intent. The on/off toggle and the brightness bar turn user
 * input into brightness strings, which controlDevice queues on one background executor and sends
 * through NetSDK. Renaming and changing the room each run on their own thread. Every background
 * task reports back by posting a message code to mHandler, which shows a toast or refreshes a
 * label on the main thread. The bChange and bSet flags are shared by the listeners, and the back
 * buttons read bSet.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.NetSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 可调光开关类设备
public class BrowDeviceDgkgActivity extends Activity {

	/**
	 * Brightness passed in as text: "0" means the device is off, and any other value must parse as
	 * the initial bar progress.
	 */
	String strExtra;
	String strBrand;
	/**
	 * Becomes true once the user toggles or drags, so leaving the screen returns RESULT_OK and the
	 * caller can tell the device state changed.
	 */
	boolean bSet = false;
	String strSbid;
	MyApplication myApp;
	private Handler mHandler;
	// One sender, so the commands reach the device in the order the user gave them.
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	String strRoomId;
	TextView textTitle,textViewArea;
	LinearLayout layoutAd;
	String strRoomMc,strStatus,strSbmc,strType;
	SeekBar seekBarBright;
	/**
	 * While true, the seek listener ignores progress changes, so moving the bar from code sends no
	 * command.
	 */
	boolean bChange = false;
	ToggleButton toggleButtonKg1;
	PopupWindow popupWindow;
	LinearLayout layoutWait;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_dgkg);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		//获取变量
		myApp = (MyApplication)getApplication();
		Bundle extras = getIntent().getExtras();
		strSbid = extras.getString("Sbid");
		strBrand = extras.getString("Brand");
		strType = extras.getString("Type");
		strExtra = extras.getString("Extra");
		strStatus = extras.getString("Status");
		strSbmc = extras.getString("Name");
		strRoomId = extras.getString("RoomId");
		strRoomMc = extras.getString("RoomMc");

	    //绑定标题名称
		textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText(extras.getString("Name"));
		
		//绑定处理
		mHandler = new Handler() {  
            public void handleMessage(Message msg) {  
                switch (msg.what) 
                {  
                	case 91:
                		Toast.makeText(BrowDeviceDgkgActivity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
                		break;
                	case 92:
                		Toast.makeText(BrowDeviceDgkgActivity.this, "设置设备属性时出现错误!", Toast.LENGTH_LONG).show();
                		break;
            		case 13:	
            			textViewArea.setText("区域:" + strRoomMc);
            			break;
                	case 14:	
                		Toast.makeText(BrowDeviceDgkgActivity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
                		break;
                	case 15:	
            			textTitle.setText(strSbmc);
            			break;
                	case 16:	
                		Toast.makeText(BrowDeviceDgkgActivity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
                		break;
                } 
                super.handleMessage(msg);  
            }
		};
		
		//亮度进度条
		seekBarBright = (SeekBar) findViewById(R.id.seekBarBright);
		
		//广告高度设置
		layoutAd = (LinearLayout)findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams linearParams =  layoutAd.getLayoutParams(); 
		// The banner height comes from the screen width in dp and the screen scale; for example, a
		// width of 360 and a scale of 2.0 give 360/1.8286*2.0 ≈ 393.7, which is cut to 393 px.
		linearParams.height = (int)(myApp.getiScreenWidthDpi()/1.8286*myApp.getfScreenScale());
		layoutAd.setLayoutParams(linearParams);
		layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
				
		ImageButton buttonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (bSet)
				{
					BrowDeviceDgkgActivity.this.setResult(RESULT_OK );
				}
				BrowDeviceDgkgActivity.this.finish();
			}
		});
		
		// 右边按钮处理
		ImageButton ibCurrentRight = (ImageButton)findViewById(R.id.imageButtonRight);
		ibCurrentRight.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v) 
			{
				// Any open menu is closed first, so repeated taps show one popup, not a stack of
				// them.
				if (popupWindow != null) 
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
				
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				final float f = dm.density;
				View menuView = getLayoutInflater().inflate(R.layout.popmenudevice, null, false);
				// Sizes are given in dp and multiplied by density; at density 2.0 the menu is
				// 260×200 px and sits 14 px below the button.
				popupWindow = new PopupWindow(menuView, (int) (130 * f), (int) (100 * f), true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(v, 0, (int) (7 * f));
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);// 是否允许在menu展示的时候，触屏menu之外使menu自动关闭
				popupWindow.update();
				
				LinearLayout ll = (LinearLayout) menuView.findViewById(R.id.menuArea);
				ll.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						popupWindow.dismiss();
						Intent intent=new Intent();
		    			intent.setClass(BrowDeviceDgkgActivity.this, YzareaActivity.class);
						// Request code 101 is the one onActivityResult checks to pick up the
						// chosen room.
						BrowDeviceDgkgActivity.this.startActivityForResult(intent, 101);
					}
				});
				
				ll = (LinearLayout) menuView.findViewById(R.id.menuName);
				ll.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						popupWindow.dismiss();
						
						final XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceDgkgActivity.this,R.layout.view_finddialog).builder();
						final View dialogView = dialog.getDialogView();
						EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strSbmc);
						dialog.setTitle("请输入设备名称");
						dialog.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
								// The new name is kept even before the request finishes; the title
								// changes only when code 15 arrives, and stays the same if the
								// request fails.
								strSbmc = editFind.getText().toString();
								SetDeviceName(strSbmc);
							}
						});
						dialog.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
					    dialog.show();
					}
				});
			}
		});
		
		//亮度进度条
		seekBarBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) 
			{
				if (bChange)
					return;
				// With the switch off, dragging moves the bar but sends nothing.
				if (!toggleButtonKg1.isChecked())
					return;
				bSet = true;
				// The bar's progress becomes the command payload, so progress 45 sends "45".
				String jd = java.lang.Integer.toString(arg1);
				// Every progress step sends its own command, so one drag can send many commands.
				controlDevice(jd);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) 
			{
				
			}
			
			@Override 
			public void onStopTrackingTouch(SeekBar arg0)
			{
				
			}
		});
		
		//区域名称
		textViewArea = (TextView)findViewById(R.id.textViewArea);
		textViewArea.setText("区域:" + strRoomMc);
		
		//开关按钮
		toggleButtonKg1 = (ToggleButton)findViewById(R.id.toggleButtonKg1);
		// An intent with "0" starts the screen off at progress 0; "60" starts it on at 60. A value
		// that is not a whole number throws NumberFormatException here.
		if (strExtra.equals("0"))
		{
			toggleButtonKg1.setChecked(false);
			bChange = true;
			seekBarBright.setProgress(0);
		}
		else
		{
			toggleButtonKg1.setChecked(true);
			bChange = true;
			seekBarBright.setProgress(Integer.parseInt(strExtra));
		}
		// Cleared after the first setProgress, so later user drags send commands again.
		bChange = false;
		toggleButtonKg1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				bSet = true;
				// By the time onClick runs the toggle has already flipped, so isChecked gives the
				// new state.
				if (!toggleButtonKg1.isChecked())
				{
					strStatus = "关";
					bChange = true;
					// The bar is moved under bChange so the listener stays quiet, then one
					// explicit command is sent: "0" for off, "100" for on.
					seekBarBright.setProgress(0);
					bChange = false;
					String jd = java.lang.Integer.toString(0);
					controlDevice(jd);
				}
				else
				{
					strStatus = "开";
					bChange = true;
					seekBarBright.setProgress(100);
					bChange = false;
					String jd = java.lang.Integer.toString(100);
					controlDevice(jd);
				}
			}
		});	
		
	}
	
	//设置标题栏颜色
	private void setTranslucentStatus(boolean on) 
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) 
		{
			// Only the translucent-status bit is set or cleared; every other window flag is kept.
			winParams.flags |= bits;
		} 
		else 
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	//控制设备
	private void controlDevice(final String strData)
	{
		sender.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Commands go out only for this brand; for any other brand the task ends
					// without sending anything or posting a code.
					if (strBrand.equals("物联"))
					{
						NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, "14", strType,strData);
						mHandler.sendEmptyMessage(2);	
					}
				}
				catch(Exception e)
				{
					// Any exception from the SDK call is turned into code 92, which shows a toast.
					mHandler.sendEmptyMessage(92);	
				}
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
		// A cancelled room picker falls through and changes nothing.
		if (resultCode == RESULT_OK )
		{
			if (requestCode == 101)
			{
				Bundle extras = intent.getExtras();
				strRoomMc = extras.getString("RoomMc");
				strRoomId = extras.getString("RoomId");
				// strRoomMc is set before the request starts, so code 13 shows the new room name;
				// if the request fails, the label stays on the old one.
				SetDeviceArea(strRoomId);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
    }
	
	//设置设备区域
	private void SetDeviceArea(final String roomId)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					
					// The current name is sent along with the new room, and SetDeviceName sends
					// the current room, so each update resends the field it does not change.
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null,roomId, "14", null, null, null);
					mHandler.sendEmptyMessage(13);	
				}
				catch(Exception e)
				{
					mHandler.sendEmptyMessage(14);	
				}
			}
		}.start();
	}
	
	//设置设备名称
	private void SetDeviceName(final String newSbmc)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, newSbmc, null,strRoomId, "14", null, null, null);
					mHandler.sendEmptyMessage(15);	
				}
				catch(Exception e)
				{
					mHandler.sendEmptyMessage(16);	
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// shutdown lets commands already queued finish but accepts no new ones after the screen is
		// gone.
		sender.shutdown();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

/*
 * Shows and controls a single-switch device. onCreate reads the device fields from the launching
 * Intent's extras, fills the title, area label, switch name and toggle state from them, and wires
 * up the title-bar buttons. Toggling, renaming and changing the area each start one NetSDK call on
 * a new thread, and that thread posts a message code to mHandler, which updates views or shows a
 * toast on the main thread. bSet records that the switch was used, so leaving the screen returns
 * RESULT_OK to the caller.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.NetSDK;

/**
 * 设备查看
 *
 */
public class BrowDeviceCz1Activity extends Activity {
	String strSbid;
	String strBrand;
	String strSbmc;
	String strType;
	/**
	 * strStatus and strExtra start empty but are overwritten in onCreate with whatever the Intent
	 * carries for those keys.
	 */
	String strStatus="";
	String strRoomId;
	String strRoomMc;
	String strExtra="";
	MyApplication myApp;
	PopupWindow popupWindow;
	
	/**
	 * Set by the first toggle click and never cleared; the back button reads it to decide whether
	 * the caller gets RESULT_OK.
	 */
	boolean bSet=false;
	
	TextView textTitle;
	TextView textViewKg1; //开关1
	ToggleButton toggleButtonKg1; //开关1开
	TextView textViewArea;
	
	LinearLayout layoutAd;
	LinearLayout layoutWait;
	
	/** 消息处理器 */
	private Handler mHandler;
	
	/** 当Activity第一次被创建时调用。 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_cz1);
		
		//沉浸式模式仅在kitkat及以上版本可用
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			//透明状态栏
            setTranslucentStatus(true);
            // The tint manager is only created on KITKAT and above, matching the translucent
            // status flag set just before it.
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            //打开通知栏控制
            tintManager.setStatusBarTintEnabled(true);
            //自定义颜色
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
		
		myApp = (MyApplication) getApplication();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		strSbid=bundle.getString("Sbid");
		strBrand=bundle.getString("Brand");
		strType=bundle.getString("Type");
		strStatus=bundle.getString("Status");
		strExtra=bundle.getString("Extra");
		strSbmc=bundle.getString("Name");
		strRoomId=bundle.getString("RoomId");
		strRoomMc=bundle.getString("RoomMc");
		
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(bundle.getString("Name"));
		
		// Created on the main thread, so handleMessage runs there and may touch views; worker
		// threads only send codes. Codes 1 and 2 are accepted but change nothing.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						break;
					case 2://发送设备成功
						break;
						
					case 13://设置区域成功
						// strRoomMc was replaced in onActivityResult before the request started,
						// so the label shows the new room only once the call has succeeded.
						textViewArea.setText("区域:"+strRoomMc);
						break;
					case 14://设置区域时出现错误
						Toast.makeText(BrowDeviceCz1Activity.this, "设置区域时出现错误!",Toast.LENGTH_LONG).show();
						break;
					case 15://设置名称成功
						// strSbmc was replaced in the dialog's confirm handler before the request,
						// so on code 16 the field holds the typed name while the views keep the
						// previous one.
						textTitle.setText(strSbmc);
						textViewKg1.setText(strSbmc);
						break;
					case 16://设置名称时出现错误
						Toast.makeText(BrowDeviceCz1Activity.this, "设置名称时出现错误!",Toast.LENGTH_LONG).show();
						break;
					case 91://获取设备属性时出现错误
						Toast.makeText(BrowDeviceCz1Activity.this, "获取设备属性时出现错误!",Toast.LENGTH_LONG).show();
						break;
					case 92://设置设备属性时出现错误
						Toast.makeText(BrowDeviceCz1Activity.this, "设置设备属性时出现错误!",Toast.LENGTH_LONG).show();
						break;
						
				}
				super.handleMessage(msg);
			}
		};
		
		layoutAd=(LinearLayout)findViewById(R.id.layoutAd);
		//设置高度
		ViewGroup.LayoutParams params = layoutAd.getLayoutParams();
		// Height is the screen width in dpi divided by 1.8286, then scaled; e.g. 360 / 1.8286 ≈
		// 196.87, times a scale of 2.0 gives 393.7, truncated to 393 px.
		params.height=(int)(1.0*myApp.getiScreenWidthDpi()/1.8286*myApp.getfScreenScale());
		layoutAd.setLayoutParams(params);
		
		layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
		
		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a toggle click, the caller receives the default result.
				if (bSet==true) {
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		});
		
		ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any open menu is dismissed first, so repeated taps do not stack popups.
				if (popupWindow!=null)
				{
					popupWindow.dismiss();
					popupWindow=null;
				}
				
				DisplayMetrics metrics = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(metrics); 
				// Sizes are in dp converted by density; at density 3 the popup is 390×300 px,
				// shown 21 px below the button.
				float s = metrics.density; 
				
				View contentView=getLayoutInflater().inflate(R.layout.popmenudevice, null,false);
				popupWindow = new PopupWindow(contentView,
						(int)(130*s),(int)(100*s),true);
				// A background drawable is set so that the popup can be dismissed by touches
				// outside it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(v,0,(int)(7*s));
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
				
				LinearLayout menuArea = (LinearLayout)contentView.findViewById(R.id.menuArea);
				menuArea.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						
						Intent intent = new Intent();
						intent.setClass(BrowDeviceCz1Activity.this, YzareaActivity.class);
						// Request code 101 is the one onActivityResult matches to apply the chosen
						// room.
						startActivityForResult(intent,101);
					}
				});
				
				LinearLayout menuName = (LinearLayout)contentView.findViewById(R.id.menuName);
				menuName.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						
						//弹出自定义对话框
						final XksoftAlertDialog alertDialog = new XksoftAlertDialog(BrowDeviceCz1Activity.this,R.layout.view_finddialog).builder();
						final View dialogView = alertDialog.getDialogView();
						
						EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strSbmc);
						
						alertDialog.setTitle("请输入设备名称");
						alertDialog.setPositiveButton("确定",new View.OnClickListener() {
							public void onClick(View v) {
								EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
								// The typed text becomes strSbmc before the request is sent.
								strSbmc=editFind.getText().toString();
								SetDeviceName(strSbmc);
							}
						});
						alertDialog.setNegativeButton("取消",new View.OnClickListener() {
							public void onClick(View v) {
							}
						});
						alertDialog.show();
					}
				});
			}
		});
		
		//设置区域
		textViewArea=(TextView)findViewById(R.id.textViewArea);
		textViewArea.setText("区域:"+strRoomMc);
		
		toggleButtonKg1=(ToggleButton)findViewById(R.id.toggleButtonKg1);
		textViewKg1=(TextView)findViewById(R.id.textViewKg1);
		
		//设置名称
		System.out.println("extra:"+strExtra);
		// The "\\|" pattern splits on a literal pipe: the first part is the switch name and the
		// second is its state, where "1" means on; "Lamp|1" shows "Lamp" checked. Extra must have
		// at least two parts.
		String[] arry=strExtra.split("\\|");
		textViewKg1.setText(arry[0]);
		//设置状态
		if (arry[1].equals("1")) {
			toggleButtonKg1.setChecked(true);
		}else {
			toggleButtonKg1.setChecked(false);
		}
		
		//添加开关事件
		toggleButtonKg1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bSet=true;
				// By the time the click listener runs, isChecked already holds the new state, so
				// "0" is sent when the switch turns off and "1" when it turns on, always on
				// endpoint "14".
				if (toggleButtonKg1.isChecked()==false) {
					controlDevice("14", "0");
				}
				else {
					controlDevice("14", "1");
				}
			}
		});
		
	}
    
    /**是否沉浸状态栏**/
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent bit and AND with its complement clears only that bit,
            // leaving the other window flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    
    //开关设备
  	private void controlDevice(final String strEp,final String strData) {
    	// Each toggle starts its own thread, so quick repeated clicks send independent requests
    	// with no ordering between them.
    	new Thread(){
    		public void run() {
    			try {
    				// Only for this brand string is a command sent; for any other brand the thread
    				// ends without posting a message. Any exception posts 92.
    				if (strBrand.equals("物联")) {
    					NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, strEp, strType, strData);
    					mHandler.sendEmptyMessage(2);
    				}
    			} catch (Exception e) {
    				mHandler.sendEmptyMessage(92);
    			}
    		}
    	}.start();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cancelled returns are ignored; a successful return must carry RoomMc and RoomId extras.
		if (resultCode==Activity.RESULT_OK) 
		{
			if (requestCode== 101) {
				Bundle bundle = data.getExtras();
				strRoomMc=bundle.getString("RoomMc");
				strRoomId=bundle.getString("RoomId");
				SetDeviceArea(strRoomId);
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    //设置区域
	private void SetDeviceArea(final String RoomId) {
    	new Thread(){
    		public void run() {
    			try {
    				// The current strSbmc is sent with the new room, so the device name is kept.
    				NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null,RoomId ,"14", null,null, null);
    				mHandler.sendEmptyMessage(13);
    			} catch (Exception e) {
    				mHandler.sendEmptyMessage(14);
    			}
    		}
    	}.start();
    }
	
    //设置设备名称
	private void SetDeviceName(final String strName) {
    	new Thread(){
    		public void run() {
    			try {
    				// The current strRoomId is sent with the new name, so the room is kept.
    				NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strName, null,strRoomId,"14", null,null, null);
    				mHandler.sendEmptyMessage(15);
    			} catch (Exception e) {
    				mHandler.sendEmptyMessage(16);
    			}
    		}
    	}.start();
    }

	/**
	 * Because it goes through the same click handler, the back key also returns RESULT_OK only
	 * when bSet is true.
	 */
	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

/*
 * Shows one camera-type device's alarm and defence screen. The intent extras supply the device id,
 * name, brand, area and current status. Worker threads call EZOpenSDK to rename the device, change
 * its defence mode, fetch today's alarms and delete them. Each thread reports back only through
 * mHandler message codes, which run on the main thread and touch the views. Alarm results pass
 * through the shared lists listAlarmId and listAlarm. Pressing a defence button sets strStatus and
 * bSet, and leaving through the title back button or the system back key then hands the new status
 * code to the caller as the activity result.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.videogo.openapi.EZAlarmInfo;
import com.videogo.openapi.EZOpenSDK;
import com.evleno.yunlifeandroid.ezviz.EZUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BrowDeviceAcActivity extends Activity {
	LinearLayout layoutAd;
	LinearLayout layoutWait;
	MyApplication myApp;
	Button buttonDefence8;
	Button buttonDefence16;
	Button buttonDefence0;
	Button buttonMsg;
	LinearLayout layoutAlarm;
	TextView textTitle;
	
	String strSbid;
	String strSbmc;
	String strBrand;
	private		Handler mHandler;
	private		EZOpenSDK			mEZOpenSDK = EZOpenSDK.getInstance();
	/**
	 * Ids of the alarms loaded by getAlarm, kept so clearAlarm can delete exactly those; both are
	 * filled and emptied on worker threads.
	 */
	List<String> listAlarmId = new ArrayList<String>();
	/**
	 * One map per alarm with keys mc, rq, type and area, built by getAlarm and read by showAlarm.
	 */
	ArrayList<HashMap<String, Object>> listAlarm = new ArrayList<HashMap<String, Object>>();
	/**
	 * Last status chosen on this screen; it stays empty, and bSet stays false, until a defence
	 * button is pressed, and bSet decides whether a result is returned.
	 */
	String strStatus="";
	boolean bSet = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_ac);
		if (Build.VERSION.SDK_INT >= 19) {
			  setTranslucentStatus(true);
			  SystemBarTintManager tintManager = new SystemBarTintManager(this);
			  // 激活状态栏  
			  tintManager.setStatusBarTintEnabled(true);
			  tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		myApp = (MyApplication) getApplication();
		Bundle bundle=this.getIntent().getExtras();
		strSbid = bundle.getString("Sbid");
		strSbmc = bundle.getString("Name");
		strBrand = bundle.getString("Brand");
		layoutAlarm = (LinearLayout) findViewById(R.id.layoutAlarm);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(bundle.getString("Name"));
		// Worker threads post here because views may only be changed on the main thread: 1 empties
		// the alarm list, 3 draws the loaded alarms and enables the clear button, 4 shows the new
		// name, and 91 to 94 report failures.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					layoutAlarm.removeAllViews();
					break;
				case 3:
					showAlarm();
					buttonMsg.setEnabled(true);
					break;
				case 4:
					textTitle.setText(strSbmc);
					break;
				case 91:
					Toast.makeText(BrowDeviceAcActivity.this,"获取设备属性时出现错误!",Toast.LENGTH_LONG).show();
					break;
				case 92:
					Toast.makeText(BrowDeviceAcActivity.this,"设置布防属性时出现错误!",Toast.LENGTH_LONG).show();
					break;
				case 93:
					Toast.makeText(BrowDeviceAcActivity.this,"清除报警时出现错误!",Toast.LENGTH_LONG).show();
					break;
				case 94:
					Toast.makeText(BrowDeviceAcActivity.this,"获取报警时出现错误!",Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};	
		layoutAd = (LinearLayout) findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams linearParams =layoutAd.getLayoutParams(); //取控件layoutAd当前的布局参数
		// Keeps a fixed aspect ratio: for a width of 360 and a scale of 3.0 the height is 360 /
		// 1.8286 * 3.0 ≈ 590.6, truncated to 590.
		linearParams.height =(int)((double)myApp.getiScreenWidthDpi()/(double)1.8286*(double)myApp.getfScreenScale());// 控件的高按屏幕宽度比例设置
		layoutAd.setLayoutParams(linearParams);			
		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);
    	ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonLeft);
    	imageButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			// A result is set only after a defence button was pressed; otherwise the caller
    			// gets no status.
    			if (bSet == true) {
    				Intent intent = new Intent();  
    		        Bundle bundle = new Bundle();  
    		        // Maps the status text to the code the caller expects, the same codes
    		        // setStatus sends: 在家 gives 8, 外出 gives 16 and 睡眠 gives 0.
    		        if (strStatus.equals("在家")) {
    		        	bundle.putString("Status", "8"); 
    		        } else if (strStatus.equals("外出")) {
    		        	bundle.putString("Status", "16"); 
    		        } else if (strStatus.equals("睡眠")) {
    		        	bundle.putString("Status", "0"); 
    		        }
    		        bundle.putString("Extra", ""); 
    		        intent.putExtras(bundle);  
    		        BrowDeviceAcActivity.this.setResult(Activity.RESULT_OK, intent);     // 返回值 
    			}
    			BrowDeviceAcActivity.this.finish();
    		} 
    	});
    	ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);
    	imageButtonRight.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			 // Opens a name dialog prefilled with the current name.
    			 XksoftAlertDialog dialog=new XksoftAlertDialog(BrowDeviceAcActivity.this,R.layout.view_finddialog).builder();
    			 View dialogView=dialog.getDialogView();
    			 EditText editText = (EditText)dialogView.findViewById((R.id.editFind));
    			 editText.setText(strSbmc);
    			 dialog.setTitle("请输入设备名称");
    			 dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText editText = (EditText)dialogView.findViewById((R.id.editFind));
				    	// strSbmc changes at once, but the title changes only when the SDK reports
				    	// success through message 4; a false result or an exception leaves the
				    	// title as it was.
				    	strSbmc = editText.getText().toString();
				    	new Thread() {
							@Override
							public void run() {
								try {
									boolean bResult = mEZOpenSDK.setDeviceName(strSbid, strSbmc);	
									if (bResult) {
										mHandler.sendEmptyMessage(4);
									}
								} catch (Exception ex) {
									
								}
							}
						}.start();	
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
    	TextView textViewArea = ((TextView)findViewById(R.id.textViewArea));
    	textViewArea.setText("位置:" + bundle.getString("Area"));
    	buttonDefence8 = ((Button)findViewById(R.id.buttonDefence8));
    	buttonDefence8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// setStatus starts the SDK call in the background and the buttons recolour at once
				// without waiting for its outcome: initButton turns all three blue, then the
				// pressed one turns red.
				setStatus("在家");
				initButton();
				buttonDefence8.setBackgroundResource(R.drawable.smallbuttonbackred);
			}
    	});
    	buttonDefence16 = ((Button)findViewById(R.id.buttonDefence16));
    	buttonDefence16.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setStatus("外出");
				initButton();
				buttonDefence16.setBackgroundResource(R.drawable.smallbuttonbackred);
			}
    	});
       	buttonDefence0 = ((Button)findViewById(R.id.buttonDefence0));
    	buttonDefence0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setStatus("睡眠");
				initButton();
				buttonDefence0.setBackgroundResource(R.drawable.smallbuttonbackred);
			}
    	});
    	// This local value only picks which button starts red; the field strStatus is left empty,
    	// so the back button returns nothing unless a button is pressed.
    	String strStatus = bundle.getString("Status");
    	if (strStatus.equals("在家")) {
    		buttonDefence8.setBackgroundResource(R.drawable.smallbuttonbackred);
    	} else if (strStatus.equals("外出")) {
    		buttonDefence16.setBackgroundResource(R.drawable.smallbuttonbackred);
    	} else if (strStatus.equals("睡眠")) {
    		buttonDefence0.setBackgroundResource(R.drawable.smallbuttonbackred);
    	} 
    	buttonMsg = ((Button)findViewById(R.id.buttonMsg));
    	buttonMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				clearAlarm();
			}
    	});
		// buttonMsg is disabled right after the load starts; message 3 cannot be handled before
		// onCreate returns because the handler uses the main thread, so the enable always comes
		// after this disable.
		getAlarm();
		buttonMsg.setEnabled(false);
	}
	private void initButton() {
		buttonDefence0.setBackgroundResource(R.drawable.smallbuttonbackblue);
		buttonDefence8.setBackgroundResource(R.drawable.smallbuttonbackblue);
		buttonDefence16.setBackgroundResource(R.drawable.smallbuttonbackblue);
	}
    /**
     * Adds or removes the translucent status bar flag with a bit mask, leaving the other window
     * flags untouched; it is only called on API 19 and above.
     */
    @TargetApi(19)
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
    /**
     * Records the choice for the result, then sends the numeric defence mode from a background
     * thread; only an exception is reported, through message 92.
     */
    private void setStatus(final String status) {
    	strStatus = status;
    	bSet = true;
    	new Thread() {
			@Override
			public void run() {
				try {
					// An unmatched status stays at 0, the same code as 睡眠.
					int iStatus = 0;
					if (status.equals("在家")) {
						iStatus = 8;
					} else if (status.equals("睡眠")) {
						iStatus = 0;
					} else if (status.equals("外出")) {
						iStatus = 16;
					}
					mEZOpenSDK.setDeviceDefence(strSbid, iStatus);
				} catch (Exception ex) {
					mHandler.sendEmptyMessage(92);
				}
			}
		}.start();
    }
    private void clearAlarm() {
    	new Thread() {
			@Override
			public void run() {
				try {
					// Deletes only the alarm ids loaded earlier and skips the call when there are
					// none, then turns defence off for the device in either case; message 1 then
					// empties the shown list.
					if (listAlarmId.size() >= 1) {
						mEZOpenSDK.deleteAlarm(listAlarmId);
						listAlarmId.clear();
					}
					mEZOpenSDK.setDefence(false,strSbid);
					mHandler.sendEmptyMessage(1);
				} catch (Exception ex) {
					mHandler.sendEmptyMessage(93);
				}
			}
		}.start();
    }
    private void getAlarm() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Builds a window from 00:00:00 to 23:59:59 of the current day; the YEAR,
					// MONTH and DAY_OF_MONTH sets keep today's values, and HOUR_OF_DAY, set after
					// AM_PM, fixes the hour.
					Calendar calendarStart = Calendar.getInstance();
					calendarStart.set(Calendar.AM_PM, Calendar.AM);
					calendarStart.set(Calendar.YEAR, calendarStart.get(Calendar.YEAR));
					calendarStart.set(Calendar.MONTH, calendarStart.get(Calendar.MONTH));
					calendarStart.set(Calendar.DAY_OF_MONTH, calendarStart.get(Calendar.DAY_OF_MONTH));
					calendarStart.set(Calendar.HOUR_OF_DAY, 0);
					calendarStart.set(Calendar.MINUTE, 0);
					calendarStart.set(Calendar.SECOND, 0);
					Calendar calendarEnd = Calendar.getInstance();
					calendarEnd.set(Calendar.AM_PM, Calendar.AM);
					calendarEnd.set(Calendar.YEAR, calendarEnd.get(Calendar.YEAR));
					calendarEnd.set(Calendar.MONTH, calendarEnd.get(Calendar.MONTH));
					calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.get(Calendar.DAY_OF_MONTH));
					calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
					calendarEnd.set(Calendar.MINUTE, 59);
					calendarEnd.set(Calendar.SECOND, 59);
					// Asks for page 0 with a size of 20 within that window; a null result leaves
					// the lists unchanged, and message 3 is still sent.
					List<EZAlarmInfo> listAlarmInfo = mEZOpenSDK.getAlarmListBySerial(strSbid, 0, 20, calendarStart, calendarEnd);
					if (listAlarmInfo != null) {
						// Each alarm adds its id to listAlarmId and a display map to listAlarm;
						// area is always empty, and type is the name EZUtils gives for the alarm
						// type.
						for (int i = 0; i < listAlarmInfo.size(); i++) {
							EZAlarmInfo alarmInfo = listAlarmInfo.get(i);
							System.out.println("alarmid:" + alarmInfo.getAlarmId());
							listAlarmId.add(alarmInfo.getAlarmId());
							System.out.println("test1");
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("mc",((EZAlarmInfo)listAlarmInfo.get(i)).getAlarmName());
							item.put("rq",((EZAlarmInfo)listAlarmInfo.get(i)).getAlarmStartTime().toString());
							item.put("type",EZUtils.getAlarmMc(((EZAlarmInfo)listAlarmInfo.get(i)).getAlarmType()));
							item.put("area","");
						    listAlarm.add(item);
						}
					}
					mHandler.sendEmptyMessage(3);
				} catch (Exception ex) {
					mHandler.sendEmptyMessage(94);
				}
			}
		}.start();
	}
    private void showAlarm() {
    	// Clears the layout first so a redraw does not duplicate rows, then inflates one itemalarm
    	// row per map.
    	layoutAlarm.removeAllViews();
    	View view;
    	for (int i = 0; i < listAlarm.size(); i++) {
    		HashMap<String, Object> map = listAlarm.get(i);   
    		view = this.getLayoutInflater().inflate(R.layout.itemalarm, null);
        	TextView textMc= ((TextView)view.findViewById(R.id.textViewMc));
        	textMc.setText("来源:" + map.get("mc").toString() + map.get("type").toString());
        	TextView textShare = ((TextView)view.findViewById(R.id.textViewRq));
        	textShare.setText("时间:" + map.get("rq").toString());
    		layoutAlarm.addView(view);
    	}
    }

	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

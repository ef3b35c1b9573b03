/*
 * Shows one device with two switch channels, taken from the launching intent's extras, and lets
 * the user switch each channel, rename the device or a channel, or move the device to another
 * area. Each change calls NetSDK on a new background thread, which then posts a numbered message
 * to mHandler so the title, area and channel labels are updated on the main thread. The channels'
 * names and states live in strKg, which is parsed from Extra in onCreate and then changed by the
 * toggles and renames. SetEpName also writes strKg back into the matching entry of the
 * application's shared device list, and bSet decides whether leaving returns RESULT_OK.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

@SuppressWarnings("deprecation")
public class BrowDeviceCz2Activity extends Activity {
	MyApplication myApp;
	LinearLayout layoutAd;
	LinearLayout layoutWait;
	TextView textTitle;
	TextView textViewArea;
	ToggleButton toggleButtonKg1;
	ToggleButton toggleButtonKg2;
	TextView textViewKg1;
	TextView textViewKg2;
	
	String strSbid;
    String strType;
    String strBrand;
    /**
     * The empty starting values are replaced in onCreate by whatever the extras hold for these
     * keys.
     */
    String strExtra="";
    String strStatus="";
    String strRoomId;
    String strRoomMc;
    String strSbmc;
    
	PopupWindow popupWindow;
	private Handler mHandler;
	
	/**
	 * Row 0 is the channel sent as endpoint "14" and row 1 the one sent as "15"; column 0 holds
	 * the channel name and column 1 its state, where onCreate treats "1" as on and SetEpName
	 * treats anything but "0" as on.
	 */
	String[][] strKg = new String[2][2];
	
	/**
	 * Only the two toggle listeners set this, so renames and area changes alone do not make the
	 * back button return RESULT_OK.
	 */
	boolean bSet=false;

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_kg2);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true); 
			SystemBarTintManager tintManager = new SystemBarTintManager(this); 
			tintManager.setStatusBarTintEnabled(true); 
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		myApp = (MyApplication)this.getApplication();
		
		Bundle bundle = getIntent().getExtras();
		strSbid = bundle.getString("Sbid");
		strBrand = bundle.getString("Brand");
        strType = bundle.getString("Type");
        strStatus = bundle.getString("Status");
        strExtra = bundle.getString("Extra");
        strSbmc = bundle.getString("Name");
        strRoomId = bundle.getString("RoomId");
        strRoomMc = bundle.getString("RoomMc");
       
		textTitle=(TextView) findViewById(R.id.textTitle);
		textTitle.setText(bundle.getString("Name"));
		
		// Created on the main thread, so the worker threads below post here to touch views;
		// message 2 changes nothing, and 16 is shared by device-name and channel-name failures.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 2://控制设备
					break;
				case 15://设置设备名称成功
					textTitle.setText(strSbmc);
					break;
				case 16://设置设备名称失败
					Toast.makeText(BrowDeviceCz2Activity.this, "设置名称时出现错误!", 1).show();
					break;
				case 92://控制设备错误
					Toast.makeText(BrowDeviceCz2Activity.this, "设置设备属性时出现错误!", 1).show();
					break;
				case 13://设置设备区域成功
					textViewArea.setText("区域:" + strRoomMc);
					break;
				case 14://设置设备区域失败
					Toast.makeText(BrowDeviceCz2Activity.this, "设置区域时出现错误!", 1).show();
					break;
				case 91://获取设备属性错误
					Toast.makeText(BrowDeviceCz2Activity.this, "获取设备属性时出现错误!", 1).show();
					break;
				case 17:
					textViewKg1.setText(strKg[0][0]);
					break;
				case 18:
					textViewKg2.setText(strKg[1][0]);
					break;
				}
				super.handleMessage(msg);
			}
		};
		
	    layoutAd = (LinearLayout)findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams lp = layoutAd.getLayoutParams();
		// The height is derived from the screen values kept by MyApplication, e.g. with 360 and a
		// scale of 2.0: 360 / 1.8286 ≈ 196.9, times 2 ≈ 393.7, truncated to 393 pixels.
		lp.height = (int)(myApp.getiScreenWidthDpi()/1.8286*myApp.getfScreenScale()); 
		layoutAd.setLayoutParams(lp);
	
	  	layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
		
		ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new OnClickListener(){
	
			@Override
			public void onClick(View v) {
				// The previous activity only receives RESULT_OK when a channel was switched here.
				if(bSet){
					setResult(RESULT_OK);
				}
				finish();
			}
			
		});
		
		ImageButton imageButtonRight = (ImageButton)findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new OnClickListener(){
	
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(final View v) {
				// Any popup still open is dismissed before a new one is built, so repeated taps
				// never stack menus.
				if(popupWindow!=null){
					popupWindow.dismiss();
					popupWindow=null;
				}
				DisplayMetrics dm= new DisplayMetrics();    
				getWindowManager().getDefaultDisplay().getMetrics(dm);     
				float fDensity = dm.density;    
				
				LayoutInflater layoutInflater = getLayoutInflater();
				final View vPopupWindow = layoutInflater.inflate(R.layout.popmenudevice2, null, false);
				// Sizes are in dp scaled by density, e.g. at density 2.0 the popup is 360 by 420
				// pixels and drops 14 pixels below the button.
				popupWindow = new PopupWindow(vPopupWindow, (int)(fDensity*180), (int)(fDensity*210),true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());   
				popupWindow.showAsDropDown(v,0, (int)(fDensity*7));
				popupWindow.setFocusable(true); 
				popupWindow.setOutsideTouchable(true);     
				popupWindow.update();
				
				LinearLayout linearLayoutPopup = (LinearLayout)vPopupWindow.findViewById(R.id.menuArea);
				linearLayoutPopup.setOnClickListener(new OnClickListener(){
			
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent intent = new Intent();
						intent.setClass(BrowDeviceCz2Activity.this, YzareaActivity.class);
						// The area picked there comes back through onActivityResult under request
						// code 101.
						startActivityForResult(intent,101);
					}
				});
				linearLayoutPopup = (LinearLayout)vPopupWindow.findViewById(R.id.menuDevName);
				linearLayoutPopup.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceCz2Activity.this, R.layout.view_finddialog).builder();
						final View dialogView = dialog.getDialogView();
						EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strSbmc);

						dialog.setTitle("请输入设备名称");
						dialog.setPositiveButton("确定", new OnClickListener() {

							@Override
							public void onClick(View v) {
								EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
								// The field is updated before the request is sent so that message
								// 15 can put the new name in the title.
								strSbmc = editFind.getText().toString();
								SetDeviceName(strSbmc);
							}
						});
						dialog.setNegativeButton("取消", new OnClickListener(){

							@Override
							public void onClick(View v) {
							}
						});
						dialog.show();
					}
				});			
				linearLayoutPopup = (LinearLayout)vPopupWindow.findViewById(R.id.menuEpName1);
				linearLayoutPopup.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceCz2Activity.this, R.layout.view_finddialog).builder();
						final View dialogView = dialog.getDialogView();
						EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
						// The dialog starts with the first channel's current name.
						editFind.setText(strKg[0][0]);

						dialog.setTitle("请输入设备名称");
						dialog.setPositiveButton("确定", new OnClickListener() {

							@Override
							public void onClick(View v) {
								EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
								strKg[0][0] = editFind.getText().toString();
								// Endpoint "14" ties this rename to row 0 of strKg, matching the
								// first toggle's control calls.
								SetEpName("14",strKg[0][0]);
							}
						});
						dialog.setNegativeButton("取消", new OnClickListener(){

							@Override
							public void onClick(View v) {
							}
						});
						dialog.show();
					}
				});	
				linearLayoutPopup = (LinearLayout)vPopupWindow.findViewById(R.id.menuEpName2);
				linearLayoutPopup.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceCz2Activity.this, R.layout.view_finddialog).builder();
						final View dialogView = dialog.getDialogView();
						EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strKg[1][0]);

						dialog.setTitle("请输入设备名称");
						dialog.setPositiveButton("确定", new OnClickListener() {

							@Override
							public void onClick(View v) {
								EditText editFind = (EditText)dialogView.findViewById(R.id.editFind);
								strKg[1][0] = editFind.getText().toString();
								// Endpoint "15" ties this rename to row 1 of strKg.
								SetEpName("15",strKg[1][0]);
							}
						});
						dialog.setNegativeButton("取消", new OnClickListener(){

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
		textViewArea.setText("区域:"+bundle.getString("RoomMc"));
		
		toggleButtonKg1=(ToggleButton)findViewById(R.id.toggleButtonKg1);
		toggleButtonKg2=(ToggleButton)findViewById(R.id.toggleButtonKg2);
		textViewKg1=(TextView)findViewById(R.id.textViewKg1);
		textViewKg2=(TextView)findViewById(R.id.textViewKg2);
		
	    System.out.println("extra:"+strExtra);
	    
	    // Extra has the form "name1|state1,name2|state2"
	    String[] strData = strExtra.split(",");
	    
		// The pipe is escaped because split takes a regular expression, e.g. "Lamp|1,Fan|0" gives
		// ["Lamp","1"] and ["Fan","0"]; Extra must hold two comma-separated parts, each with a
		// pipe, or these indexes fail.
		String[] strData1 = strData[0].split("\\|");
		String[] strData2 = strData[1].split("\\|");
		
		strKg[0][0]=strData1[0];
	    strKg[0][1]=strData1[1];
		strKg[1][0]=strData2[0];
	    strKg[1][1]=strData2[1];
	    
	    textViewKg1.setText(strKg[0][0]);
		textViewKg2.setText(strKg[1][0]);

	    // Any state other than "1" shows the switch as off.
	    if(strKg[0][1].equals("1")){
	    	toggleButtonKg1.setChecked(true);
	    }else{
	    	toggleButtonKg1.setChecked(false);
	    }
	    
	    if(strKg[1][1].equals("1")){
	    	toggleButtonKg2.setChecked(true);
	    }else{
	    	toggleButtonKg2.setChecked(false);
	    }
	    
	    
	    toggleButtonKg1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				bSet=true;
				// A ToggleButton flips its checked state before the click listener runs, so
				// unchecked here means the user has just switched the channel off and "0" is sent.
				if(toggleButtonKg1.isChecked()==false){
					controlDevice("14","0");
					// The local state is stored right away, before the background request
					// finishes, and is what SetEpName later writes into the device list.
					strKg[0][1]="0";
				}else{
					controlDevice("14","1");
					strKg[0][1]="1";
				}
			}
	    	
	    });
	    
	    toggleButtonKg2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				bSet=true;
				if(toggleButtonKg2.isChecked()==false){
					controlDevice("15","0");
					strKg[1][1]="0";
				}else{
					controlDevice("15","1");
					strKg[1][1]="1";
				}
			}
	    	
	    });
	}

	@SuppressWarnings("unused")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) { 
		// Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes; onCreate calls it with
		// true on API 19 and later only.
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
	 * Sends only when strBrand equals the one brand literal below; for any other brand nothing is
	 * sent and no message is posted, while any exception, including one from a null strBrand,
	 * posts 92.
	 */
	private void controlDevice(final String strEp,final String strData) {
		new Thread(){	
			public void run(){
				try {
				if(strBrand.equals("物联")){
	  	    		NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, strEp, strType, strData);
	  	    		mHandler.sendEmptyMessage(2);
	  			}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(92);
				}
			}
		}.start();
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Cancelled or failed picks leave the area unchanged.
	    if (resultCode == RESULT_OK)
	    {
	        if (requestCode == 101)
	        {
	            Bundle bundle = data.getExtras();
	            // The room name is stored before the request so that message 13 can show it in the
	            // area label.
	            strRoomMc=bundle.getString("RoomMc");
	            strRoomId=bundle.getString("RoomId");
	            SetDeviceArea(strRoomId);
	        }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void SetDeviceArea(final String RoomId) {
		new Thread(){	
			public void run(){
				try {
	  	    		// Resends the current device name with the new room id, so the device keeps
	  	    		// its name when only its area changes.
	  	    		NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null, RoomId, 
	  	    				"14", null, null, null);
	  	    		
	  	    		mHandler.sendEmptyMessage(13);
	  			} catch (Exception e) {
	  				mHandler.sendEmptyMessage(14);
	  			}
			}
		}.start();
	} 
	
	private void SetDeviceName(final String strName) {
		new Thread(){	
			public void run(){
				try {
	  	    		// Same request as SetDeviceArea but with the new name and the current
	  	    		// strRoomId, so the area stays as it is.
	  	    		NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2",
	  	    				strSbid, null, strName, null, strRoomId, 
	  	    				"14", null, null, null);
	  	    		
	  	    		mHandler.sendEmptyMessage(15);
	  			} catch (Exception e) {
	  				mHandler.sendEmptyMessage(16);
	  			}
			}
		}.start();
	} 
	
	private void SetEpName(final String ep,final String strName) {
		new Thread(){	
			public void run(){
				try {
		    		// Rows are picked by endpoint; an ep other than "14" or "15" changes no name
		    		// and posts no success message.
		    		if(ep.equals("14")){
		    		    strKg[0][0]=strName;
		    		}else if(ep.equals("15")){
		    		    strKg[1][0]=strName;
		    		}
	    		    // Linear search for the shared list entry whose "id" equals strSbid; only the
	    		    // first match is rewritten and no match leaves the list untouched.
	    		    for(int i=0;i<myApp.getListDevice().size();i++){
						if(myApp.getListDevice().get(i).get("id").toString().equals(strSbid)){
							String strStatus="";
							// With names Lamp and Fan in states "1" and "0", status becomes
							// "Lamp:开  |  Fan:关" and extra becomes "Lamp|1,Fan|0", the same format
							// onCreate parses.
							if(strKg[0][1].equals("0")){
					    		strStatus=strKg[0][0]+":关";
							}else{
					    		strStatus=strKg[0][0]+":开";
							}
							if(strKg[1][1].equals("0")){
					    		strStatus=strStatus+"  |  "+strKg[1][0]+":关";
							}else{
					    		strStatus=strStatus+"  |  "+strKg[1][0]+":开";
							}
							String strExtra=strKg[0][0]+"|"+strKg[0][1]+","+strKg[1][0]+"|"+strKg[1][1];		
							myApp.getListDevice().get(i).put("status", strStatus);
							myApp.getListDevice().get(i).put("extra", strExtra);

							break;
						}
					}

	  	    		// Here the device name slot is null and the channel name goes with its
	  	    		// endpoint instead.
	  	    		NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, null, null, strRoomId, 
	  	    				ep, null, strName, null);
	  	    		
	  	    		if(ep.equals("14")){
	  	    		    mHandler.sendEmptyMessage(17);
	  	    		}else if(ep.equals("15")){
	  	    		    mHandler.sendEmptyMessage(18);
	  	    		}
	  			} catch (Exception e) {
	  				// Failures reuse message 16, so the user sees the same error toast as for a
	  				// device rename.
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

/*
 * Shows and controls a device with three switches. It reads the device's fields from the launching
 * Intent and parses the Extra string into three name/state pairs held in strKg, which fill the
 * three labels and toggle buttons. Toggle clicks, renames and area changes each start a background
 * thread that calls NetSDK, then posts a numeric code to mHandler, which updates views or shows an
 * error toast on the UI thread. The popup menu starts the area picker for request 101, and
 * onActivityResult completes that change. bSet records whether any switch was toggled, so that
 * leaving through the back key or the left button returns RESULT_OK.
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

public class BrowDeviceKg3Activity extends Activity {
	
	//Handler
	private Handler mHandler;
	
	//控件
	LinearLayout layoutAd;
	LinearLayout layoutWait;
	/**
	 * Kept so that a second tap on the right button dismisses the popup already open before
	 * building a new one.
	 */
	PopupWindow popupWindow;
	
	MyApplication myApp;
	String strSbid;
	String strBrand;
	String strType;
	String strStatus="";
	/**
	 * Overwritten in onCreate, and it must then hold three comma-separated "name|state" pairs, or
	 * the parsing in onCreate throws an index error.
	 */
	String strExtra="";
	String strSbmc;
	String strRoomId;
	String strRoomMc;
	/**
	 * Set only by a toggle click, not by a rename or area change, and read when leaving to decide
	 * whether to return RESULT_OK.
	 */
	boolean bSet=false;
	
	TextView textTitle;
	TextView textViewArea;
	TextView textViewKg1;
	TextView textViewKg2;
	TextView textViewKg3;
	ToggleButton toggleButtonKg1;
	ToggleButton toggleButtonKg2;
	ToggleButton toggleButtonKg3;
	
	/**
	 * Row i is switch i+1; column 0 holds its display name and column 1 its state string, where
	 * onCreate treats only "1" as on and SetEpName treats only "0" as off.
	 */
	String[][] strKg=new String[3][2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_kg3);
		
		//设置状态栏全透明
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// KITKAT is API 19, the level that setTranslucentStatus is annotated for.
		if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager systemBarTintManager=new SystemBarTintManager(this);
			systemBarTintManager.setStatusBarTintEnabled(true);
			systemBarTintManager.setStatusBarTintResource(R.color.SysYellow);
		} 
		
		myApp=(MyApplication)(this.getApplication());
		
		Intent intent=this.getIntent();
		// getExtras returns null when the Intent carries no extras, so callers must always pass
		// these keys.
		Bundle bundle=intent.getExtras();
		strSbid=bundle.getString("Sbid");
		strBrand=bundle.getString("Brand");
		strType=bundle.getString("Type");
		strStatus=bundle.getString("Status");
		strExtra=bundle.getString("Extra");
		strSbmc=bundle.getString("Name");
		strRoomId=bundle.getString("RoomId");
		strRoomMc=bundle.getString("RoomMc");
		
		textTitle=(TextView)this.findViewById(R.id.textTitle);
		textTitle.setText(bundle.getString("Name"));
		
		// Created on the main thread, so handleMessage runs there; worker threads post 13/14 for
		// area, 15/16 for name, 17-19 for switch names and 91/92 for errors, and only this code
		// touches views.
		mHandler=new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what)
				{
					case 13:
						textViewArea.setText("区域:"+strRoomMc);
						break;
					case 14:
						Toast.makeText(BrowDeviceKg3Activity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
						break;
					case 15:
						textTitle.setText(strSbmc);
						break;
					case 16:
						Toast.makeText(BrowDeviceKg3Activity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
						break;
					case 17:
						textViewKg1.setText(strKg[0][0]);
						break;
					case 18:
						textViewKg2.setText(strKg[1][0]);
						break;
					case 19:
						textViewKg3.setText(strKg[2][0]);
						break;
					case 92:
						Toast.makeText(BrowDeviceKg3Activity.this, "设置设备属性时出现错误!", Toast.LENGTH_LONG).show();
						break;
					case 91:
						Toast.makeText(BrowDeviceKg3Activity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
						break;
				}
				super.handleMessage(msg);
			}
		};
		
		//广告窗体高度
		layoutAd=(LinearLayout)this.findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams params=layoutAd.getLayoutParams();
		// Height in pixels is width divided by 1.8286 times scale, cast down; for example 360 and
		// 3.0 give 360/1.8286 ≈ 196.87, times 3 ≈ 590.6, so 590.
		params.height=(int)((myApp.getiScreenWidthDpi()/1.8286)*myApp.getfScreenScale());
		layoutAd.setLayoutParams(params);
		
		//获取正在加载框
		layoutWait=(LinearLayout)this.findViewById(R.id.layoutWait);
		
		ImageButton imageButtonLeft=(ImageButton)this.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Same result logic as onBackPressed, so both exits report toggles to the caller.
				if(bSet)
				{
					setResult(RESULT_OK);
				}	
				finish();
			}
		});
		
		ImageButton imageButtonRight=(ImageButton)this.findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(final View arg0) {
				if(popupWindow!=null){
					popupWindow.dismiss();
					popupWindow=null;
				}
				DisplayMetrics  dm =  new  DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				final float density=dm.density;
				
				LayoutInflater inflater=getLayoutInflater();
				View popupView=inflater.inflate(R.layout.popmenudevice3, null,false); 
				// Sizes are in dp converted with density; at density 2.0 the popup is 360 by 500
				// px and sits 14 px below the button.
				popupWindow = new PopupWindow(popupView, (int)(180*density), (int)(250*density), true);
				// A non-null background lets PopupWindow close on an outside touch or the back
				// key.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(arg0, 0,(int)(7*density));
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
				
				//区域
				LinearLayout menuArea=(LinearLayout)popupView.findViewById(R.id.menuArea);
				menuArea.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();	
						Intent intent=new Intent();
						intent.setClass(BrowDeviceKg3Activity.this, YzareaActivity.class);
						// Request code 101 is the one onActivityResult checks to apply the chosen
						// room.
						startActivityForResult(intent, 101);
					}
				});
				
				//名称
				LinearLayout menuName=(LinearLayout)popupView.findViewById(R.id.menuDevName);
				menuName.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						XksoftAlertDialog builder=new XksoftAlertDialog(BrowDeviceKg3Activity.this,R.layout.view_finddialog).builder();
						View dialogView=builder.getDialogView();
						EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strSbmc);
						builder.setTitle("请输入设备名称");
						builder.setPositiveButton("确定",new OnClickListener(){
							@Override
							public void onClick(View v2) {
								EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
								// The field changes at once, but the title only changes when the
								// worker posts 15; on failure the title keeps the old name while
								// strSbmc holds the new text.
								strSbmc=editFind.getText().toString();
								SetDeviceName(strSbmc);
							}
						});
						builder.setNegativeButton("取消",new OnClickListener(){
							@Override
							public void onClick(View v2) {
							}
						});
						builder.show();
					}
				});
				
				//开关1
				LinearLayout menuName1=(LinearLayout)popupView.findViewById(R.id.menuEpName1);
				menuName1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						
						XksoftAlertDialog builder=new XksoftAlertDialog(BrowDeviceKg3Activity.this,R.layout.view_finddialog).builder();
						View dialogView=builder.getDialogView();
						EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strKg[0][0]);
						builder.setTitle("请输入设备名称");
						builder.setPositiveButton("确定",new OnClickListener(){
							@Override
							public void onClick(View v2) {
								EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
								strKg[0][0]=editFind.getText().toString();
								// "14" is the same value controlDevice sends for switch 1, tying
								// this dialog to the first row of strKg.
								SetEpName("14",strKg[0][0]);
							}
						});
						builder.setNegativeButton("取消",new OnClickListener(){
							@Override
							public void onClick(View v2) {
							}
						});
						builder.show();
					}
				});
				
				//开关2
				LinearLayout menuName2=(LinearLayout)popupView.findViewById(R.id.menuEpName2);
				menuName2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						XksoftAlertDialog builder=new XksoftAlertDialog(BrowDeviceKg3Activity.this,R.layout.view_finddialog).builder();
						View dialogView=builder.getDialogView();
						EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strKg[1][0]);
						builder.setTitle("请输入设备名称");
						builder.setPositiveButton("确定",new OnClickListener(){
							@Override
							public void onClick(View v2) {
								EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
								strKg[1][0]=editFind.getText().toString();
								// Switch 2 uses "15", matching its toggle and row 1 of strKg.
								SetEpName("15",strKg[1][0]);
							}
						});
						builder.setNegativeButton("取消",new OnClickListener(){
							@Override
							public void onClick(View v2) {
							}
						});
						builder.show();
					}
				});
				
				//开关3
				LinearLayout menuName3=(LinearLayout)popupView.findViewById(R.id.menuEpName3);
				menuName3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						XksoftAlertDialog builder=new XksoftAlertDialog(BrowDeviceKg3Activity.this,R.layout.view_finddialog).builder();
						View dialogView=builder.getDialogView();
						EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strKg[2][0]);
						builder.setTitle("请输入设备名称");
						builder.setPositiveButton("确定",new OnClickListener(){
							@Override
							public void onClick(View v2) {
								EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
								strKg[2][0]=editFind.getText().toString();
								// Switch 3 uses "16", matching its toggle and row 2 of strKg.
								SetEpName("16",strKg[2][0]);
							}
						});
						builder.setNegativeButton("取消",new OnClickListener(){
							@Override
							public void onClick(View v2) {
							}
						});
						builder.show();
					}
				});
				
			}
		});
		
		textViewArea=(TextView)this.findViewById(R.id.textViewArea);
		textViewArea.setText("区域:"+strRoomMc);
		
		toggleButtonKg1=(ToggleButton)this.findViewById(R.id.toggleButtonKg1);
		toggleButtonKg2=(ToggleButton)this.findViewById(R.id.toggleButtonKg2);
		toggleButtonKg3=(ToggleButton)this.findViewById(R.id.toggleButtonKg3);
		
		textViewKg1=(TextView)this.findViewById(R.id.textViewKg1);
		textViewKg2=(TextView)this.findViewById(R.id.textViewKg2);
		textViewKg3=(TextView)this.findViewById(R.id.textViewKg3);
		
		System.out.println("extra:"+strExtra);
		
		// Local array shadows the strStatus field; for "A|1,B|0,C|1" it gives ["A|1","B|0","C|1"],
		// and each part splits into name and state. The pipe is escaped because split takes a
		// regex.
		String[] strStatus=strExtra.split(",");
		String[] strStatus1=strStatus[0].split("\\|");
		String[] strStatus2=strStatus[1].split("\\|");
		String[] strStatus3=strStatus[2].split("\\|");
		
		strKg[0][0]=strStatus1[0];
		strKg[0][1]=strStatus1[1];
		strKg[1][0]=strStatus2[0];
		strKg[1][1]=strStatus2[1];
		strKg[2][0]=strStatus3[0];
		strKg[2][1]=strStatus3[1];
		
		textViewKg1.setText(strKg[0][0]);
		textViewKg2.setText(strKg[1][0]);
		textViewKg3.setText(strKg[2][0]);
		
		// Any state other than "1", including "0" or other text, shows the switch as off.
		if(strKg[0][1].equals("1"))
		{
			toggleButtonKg1.setChecked(true);
		}
		else
		{
			toggleButtonKg1.setChecked(false);
		}	
		if(strKg[1][1].equals("1"))
		{
			toggleButtonKg2.setChecked(true);
		}
		else
		{
			toggleButtonKg2.setChecked(false);
		}
		if(strKg[2][1].equals("1"))
		{
			toggleButtonKg3.setChecked(true);
		}
		else
		{
			toggleButtonKg3.setChecked(false);
		}

		// ToggleButton flips its checked state before onClick runs, so isChecked already holds the
		// new state to send. The local row is updated without waiting for the network result.
		toggleButtonKg1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bSet=true;
				if(!toggleButtonKg1.isChecked())
				{
					controlDevice("14","0");
					strKg[0][1]="0";
				}
				else
				{
					controlDevice("14","1");
					strKg[0][1]="1";
				}	
			}
		});
		
		toggleButtonKg2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bSet=true;
				if(!toggleButtonKg2.isChecked())
				{
					controlDevice("15","0");
					strKg[1][1]="0";
				}
				else
				{
					controlDevice("15","1");
					strKg[1][1]="1";
				}	
			}
		});
		
		toggleButtonKg3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bSet=true;
				if(!toggleButtonKg3.isChecked())
				{
					controlDevice("16","0");
					strKg[2][1]="0";
				}
				else
				{
					controlDevice("16","1");
					strKg[2][1]="1";
				}	
			}
		});
		
		
	}
	
	/**
	 * Sets or clears only the translucent status bar bit, leaving the other window flags as they
	 * were.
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

	@Override
	public void onBackPressed() {
		if(bSet)
		{
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	/**
	 * Runs on a new thread because NetSDK does network work; only the brand literal checked below
	 * sends anything, so other brands do nothing, and any exception posts 92.
	 */
	private void controlDevice(final String strEp,final String strData)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if(strBrand.equals("物联"))
					{
						NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, strEp, strType, strData);	
						mHandler.sendEmptyMessage(2);
					}
				}
				catch (Exception e)
				{
					mHandler.sendEmptyMessage(92);
				}
			}
		}.start();
	}
	
	/**
	 * Acts only on RESULT_OK for request 101; the label changes later, when SetDeviceArea posts
	 * 13.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode == 101){
				Bundle bundle=data.getExtras();
				strRoomMc=bundle.getString("RoomMc");
				strRoomId=bundle.getString("RoomId");
				SetDeviceArea(strRoomId);
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends the current device name with the new room id; on success the handler redraws the area
	 * label from strRoomMc, which onActivityResult has already set.
	 */
	private void SetDeviceArea(final String roomId)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc,null, roomId, "14", null, null, null);
					mHandler.sendEmptyMessage(13);
				}
				catch (Exception e)
				{
					mHandler.sendEmptyMessage(14);
				}
			}
		}.start();
	}
	
	/**
	 * Sends the new name together with the current strRoomId so the room is kept.
	 */
	private void SetDeviceName(final String devName)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, devName, null, strRoomId,"14",null, null, null);
					mHandler.sendEmptyMessage(15);
				}
				catch (Exception e)
				{
					mHandler.sendEmptyMessage(16);
				}
			}
		}.start();
	}
	
	/**
	 * Stores the new switch name, rewrites this device's cached entry in the application's device
	 * list, then sends the name to the gateway and posts 17, 18 or 19 for the matching label. The
	 * cache is rewritten before the send, so it keeps the new name even when the send fails.
	 */
	private void SetEpName(final String ep,final String epName)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if(ep.equals("14"))
					{
						strKg[0][0]=epName;
					}
					else if(ep.equals("15"))
					{
						strKg[1][0]=epName;
					}
					else if(ep.equals("16"))
					{
						strKg[2][0]=epName;
					}
					
					// Entries are matched by their "id" text, and the loop stops at the first
					// match.
					for(int i=0;i<myApp.getListDevice().size();i++)
					{
						if(myApp.getListDevice().get(i).get("id").toString().equals(strSbid))
						{
							String strMsg="";
							// Builds the summary: names A, B, C with states 1, 0, 1 give "A:开  |
							// B:关  |  C:开".
							if(strKg[0][1].equals("0"))
							{
								strMsg=strKg[0][0]+":关";
							}
							else
							{
								strMsg=strKg[0][0]+":开";
							}	
							if(strKg[1][1].equals("0"))
							{
								strMsg=strMsg+"  |  "+strKg[1][0]+":关";
							}
							else
							{
								strMsg=strMsg+"  |  "+strKg[1][0]+":开";
							}
							if(strKg[2][1].equals("0"))
							{
								strMsg=strMsg+"  |  "+strKg[2][0]+":关";
							}
							else
							{
								strMsg=strMsg+"  |  "+strKg[2][0]+":开";
							}	
							
							// Same "name|state,name|state,name|state" layout that onCreate parses,
							// so reopening the device gets the new names back.
							String strExtrax=strKg[0][0]+"|"+strKg[0][1]+","+strKg[1][0]+"|"+strKg[1][1]+","+strKg[2][0]+"|"+strKg[2][1];
							
							myApp.getListDevice().get(i).put("status", strMsg);
							myApp.getListDevice().get(i).put("extra", strExtrax);
							
							break;
						}
					}
					
					// Only the room, endpoint and switch name are filled here; the device name
					// slot is null.
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, null, null, strRoomId,ep,null, epName,null);
					
					if(ep.equals("14"))
					{
						mHandler.sendEmptyMessage(17);
					}
					else if(ep.equals("15"))
					{
						mHandler.sendEmptyMessage(18);
					}
					else if(ep.equals("16"))
					{
						mHandler.sendEmptyMessage(19);	
					}
				}
				catch (Exception e)
				{
					// Any failure here posts 16, so the toast shown is the device name error
					// message.
					mHandler.sendEmptyMessage(16);
				}
			}
		}.start();
	}	
}

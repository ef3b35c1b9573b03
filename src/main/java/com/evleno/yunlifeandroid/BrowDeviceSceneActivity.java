/*
 * Shows a device with up to six keys, lets the user bind a scene to each key, rename the device,
 * move it to another area and save the key bindings through the gateway SDK. onCreate reads the
 * device fields from the launching Intent, hides keys by device type, requests the current
 * bindings on a worker thread and starts a one-second timer that polls the application object for
 * a ready flag. The area, name and save calls each run on their own Thread and report back only
 * through integer codes posted to mHandler, which updates views or shows toasts and dialogs on the
 * main thread. Each key button keeps its bound scene ID as an Integer tag, with -1 meaning
 * unassigned; ShowBind, onActivityResult and saveBind all read or write that tag.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.sdk.ExtNetSDK;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class BrowDeviceSceneActivity extends Activity {

	/**
	 * Application object shared across activities; it supplies screen metrics, the gateway ID, the
	 * scene list, the fetched binding array and the ready flag that the timer polls.
	 */
	MyApplication myApp;
	/**
	 * Settings menu shown under the right title button; each tap dismisses any open one before
	 * building a new one, so at most one is shown.
	 */
	PopupWindow popupWindow;

	TextView textViewArea;
	/**
	 * Labels showing each bound scene's name; textEpn pairs with buttonEpn and layoutEpn for n
	 * from 1 to 6.
	 */
	TextView textEp1;
	TextView textEp2;
	TextView textEp3;
	TextView textEp4;
	TextView textEp5;
	TextView textEp6;
	TextView textTitle;
	
	/**
	 * Key buttons whose tag holds the bound scene ID as an Integer; onCreate sets -1 for
	 * unassigned, and saveBind leaves any key still at -1 out of the request.
	 */
	Button buttonEp1;
	Button buttonEp2;
	Button buttonEp3;
	Button buttonEp4;
	Button buttonEp5;
	Button buttonEp6;
	
	LinearLayout layoutAd;
	LinearLayout layoutWait;
	/**
	 * Rows holding each key; the device type hides the rows beyond the device's key count.
	 */
	LinearLayout layoutEp1;
	LinearLayout layoutEp2;
	LinearLayout layoutEp3;
	LinearLayout layoutEp4;
	LinearLayout layoutEp5;
	LinearLayout layoutEp6;
	
	/**
	 * Device fields from the launching Intent; strSbmc, strRoomId and strRoomMc change when the
	 * user renames or moves the device, and each set call sends the current value of the other
	 * field.
	 */
	String strSbid;
	String strBrand;
	/**
	 * Device type code: "32", "33" and "34" leave 2, 3 and 4 keys visible, any other value all
	 * six.
	 */
	String strType;
	String strStatus;
	String strExtra;
	String strSbmc;
	String strRoomId;
	String strRoomMc;
	
	boolean bSet = false;
	
	/***********************************************
	 * 功能：消息定时器变量
	 ***********************************************/
	private Timer mTimerMsg;
	private TimerTask mTimerTaskMsg;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; the worker
	 * threads and the timer reach the views only by posting codes to it.
	 */
	private Handler mHandler;
	
	/***********************************************
	 * 功能：OnCreate()
	 ***********************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_scene);
		
		// The translucent status flag exists from API 19, hence the version check before
		// setTranslucentStatus; the tint manager then colours the area behind the status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		myApp = (MyApplication)getApplication();
		// Precondition: the extras must exist and hold every key read below, since strType and
		// strBrand are later compared with equals, which throws on null.
		Bundle bundle = this.getIntent().getExtras();

		strSbid = bundle.getString("Sbid");
		strBrand = bundle.getString("Brand");
		strType = bundle.getString("Type");
		strStatus = bundle.getString("Status");
		strExtra = bundle.getString("Extra");
		strSbmc = bundle.getString("Name");
		strRoomId = bundle.getString("RoomId");
		strRoomMc = bundle.getString("RoomMc");
		
		textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText(bundle.getString("Name"));
		
		//初始化message
		mHandler = new Handler() {  
            @Override  
            public void handleMessage(Message msg) {
            	// Code 1 redraws bindings once the timer sees the ready flag; 13 and 15 show the
            	// new area or name after a successful set call and 14 and 16 report a failed one;
            	// 2 confirms a save and closes the screen; 92 reports a failed save.
            	switch (msg.what) {
            	case 1:
            		//显示按键绑定
            		ShowBind();
            		break;
            	case 13:
            		//显示区域名称
            		textViewArea.setText("区域:"+strRoomMc);
            		break;
            	case 14:
        			Toast toast14 = Toast.makeText(BrowDeviceSceneActivity.this, "设置区域时出现错误!", Toast.LENGTH_LONG);
        			toast14.show();
            		break;
            	case 15:
            		//显示设备名称
            		textTitle.setText(strSbmc);
            		break;
            	case 16:
        			Toast toast16 = Toast.makeText(BrowDeviceSceneActivity.this, "设置名称时出现错误!", Toast.LENGTH_LONG);
        			toast16.show();
            		break;
            	case 2:
            		//显示保存成功
            		XksoftAlertDialog builder0 = new XksoftAlertDialog(BrowDeviceSceneActivity.this).builder();
        			builder0.setTitle("提示");
        			builder0.setMsg("配置保存成功");
        			builder0.setPositiveButton("确定", new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					//返回
        					setResult(RESULT_OK);
        					BrowDeviceSceneActivity.this.finish();
        				}
        			});
        			builder0.show();
            		break;
            	case 4:
        			//按键不存在
        			Toast toast2 = Toast.makeText(BrowDeviceSceneActivity.this, "此名称按键不存在!", Toast.LENGTH_LONG);
        			toast2.show();
            		break;
            	case 91:
                	//提示不成功
	    			Toast toast91 = Toast.makeText(BrowDeviceSceneActivity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG);
	    			toast91.show();
                    break;
                case 92:
	    			Toast toast92 = Toast.makeText(BrowDeviceSceneActivity.this, "配置保存时出现错误!", Toast.LENGTH_LONG);
	    			toast92.show();
                    break;
            	}
            	
                super.handleMessage(msg);  
            }  
        };
		
        //广告
        layoutAd = (LinearLayout)findViewById(R.id.layoutAd);
        ViewGroup.LayoutParams paramAd = layoutAd.getLayoutParams();
        // Height follows the screen width at a fixed ratio; if getiScreenWidthDpi returns 360 and
        // getfScreenScale 2.0, 360/1.8286 is about 196.9, times 2.0 is 393.7, cast down to 393 px.
        paramAd.height = (int)((myApp.getiScreenWidthDpi()/1.8286)*myApp.getfScreenScale());
        layoutAd.setLayoutParams(paramAd);
        
		layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
		/***********************************************
		 * 功能：返回
		 ***********************************************/
		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		// Cancels the poll timer before finishing so no task keeps posting to the handler;
		// onDestroy repeats this and the null checks make the second pass do nothing.
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//停止定时器
				if (mTimerMsg != null)
				{
					mTimerMsg.cancel();
					mTimerMsg = null;
				}
				if (mTimerTaskMsg != null)
				{
					mTimerTaskMsg.cancel();
					mTimerTaskMsg = null;
				}
				
				//返回
				setResult(RESULT_OK);
				BrowDeviceSceneActivity.this.finish();
	        }
		});
		
		/***********************************************
		 * 功能：设置
		 ***********************************************/
		ImageButton imageButtonRight = (ImageButton)findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//在按钮下方弹出菜单
				if (popupWindow != null)
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
				 
				DisplayMetrics dm = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				
				LayoutInflater layoutInflater = getLayoutInflater();
				View view = layoutInflater.inflate(R.layout.popmenubind, null, false);
		        // Sizes are in dp scaled by density; at density 3.0 the popup is 390 by 435 px and
		        // drops 21 px below the button.
		        popupWindow = new PopupWindow(view, (int)(130*density), (int)(145*density), true);
		        // A non-null background lets the focusable, outside-touchable popup close on an
		        // outside tap or the back key.
		        popupWindow.setBackgroundDrawable(new BitmapDrawable());
		        popupWindow.showAsDropDown(v, 0, (int)(7*density));
		        popupWindow.setFocusable(true);
		        popupWindow.setOutsideTouchable(true);
		        popupWindow.update();
		        
		        //区域
				LinearLayout linearLayoutArea = (LinearLayout)view.findViewById(R.id.menuArea);
				linearLayoutArea.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent it = new Intent();
						it.setClass(BrowDeviceSceneActivity.this,com.evleno.yunlifeandroid.YzareaActivity.class);
						// Request code 102 routes the chosen area back to onActivityResult, which
						// stores it and calls SetDeviceArea.
						startActivityForResult(it,102);
					}
				});
				
				//名称
				LinearLayout linearLayoutName = (LinearLayout)view.findViewById(R.id.menuName);
				linearLayoutName.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						
						final XksoftAlertDialog builder0 = new XksoftAlertDialog(BrowDeviceSceneActivity.this,R.layout.view_finddialog).builder();
	        			final View viewDialog = builder0.getDialogView();
	        			EditText editFindOld = (EditText)viewDialog.findViewById(R.id.editFind);
	        			editFindOld.setText(strSbmc);
	        			
	        			builder0.setTitle("请输入设备名称");
	        			builder0.setPositiveButton("确定", new View.OnClickListener() {
	        				@Override
	        				public void onClick(View txt) {
	        					EditText editFindView = (EditText)viewDialog.findViewById(R.id.editFind);
	        					String strNewName = editFindView.getText().toString();
	        					// An empty name leaves strSbmc unchanged and sends nothing.
	        					if (strNewName.equals(""))
	        					{
	        						return;
	        					}
	        					// strSbmc is updated before the call so message 15 can show the
	        					// new name on success.
	        					strSbmc = strNewName;
	        					
	        					//设置名称
	        					SetDeviceName(strSbmc);
	        				}
	        			});
	        			builder0.setNegativeButton("取消", new View.OnClickListener() {
	        				@Override
	        				public void onClick(View v) {
	        				}
	        			});
	        			builder0.show();

					}
				});
				
				//保存
				LinearLayout linearLayoutSave = (LinearLayout)view.findViewById(R.id.menuSave);
				linearLayoutSave.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						
						//发送绑定数据
						saveBind();
					}
				});
	        }
		});
		
		/***********************************************
		 * 功能：场景
		 ***********************************************/
		layoutEp1 = (LinearLayout)findViewById(R.id.layoutEp1);
		layoutEp2 = (LinearLayout)findViewById(R.id.layoutEp2);
		layoutEp3 = (LinearLayout)findViewById(R.id.layoutEp3);
		layoutEp4 = (LinearLayout)findViewById(R.id.layoutEp4);
		layoutEp5 = (LinearLayout)findViewById(R.id.layoutEp5);
		layoutEp6 = (LinearLayout)findViewById(R.id.layoutEp6);
		
		buttonEp1 = (Button)findViewById(R.id.buttonEp1);
		buttonEp2 = (Button)findViewById(R.id.buttonEp2);
		buttonEp3 = (Button)findViewById(R.id.buttonEp3);
		buttonEp4 = (Button)findViewById(R.id.buttonEp4);
		buttonEp5 = (Button)findViewById(R.id.buttonEp5);
		buttonEp6 = (Button)findViewById(R.id.buttonEp6);
		
		//无效场景
		buttonEp1.setTag(-1);
		buttonEp2.setTag(-1);
		buttonEp3.setTag(-1);
		buttonEp4.setTag(-1);
		buttonEp5.setTag(-1);
		buttonEp6.setTag(-1);
		
		textEp1 = (TextView)findViewById(R.id.textEp1);
		textEp2 = (TextView)findViewById(R.id.textEp2);
		textEp3 = (TextView)findViewById(R.id.textEp3);
		textEp4 = (TextView)findViewById(R.id.textEp4);
		textEp5 = (TextView)findViewById(R.id.textEp5);
		textEp6 = (TextView)findViewById(R.id.textEp6);
		
		//按设备类型隐藏多余按键
		if (strType.equals("32"))
		{
			layoutEp3.setVisibility(View.INVISIBLE);
			layoutEp4.setVisibility(View.INVISIBLE);
			layoutEp5.setVisibility(View.INVISIBLE);
			layoutEp6.setVisibility(View.INVISIBLE);
		}
		else if (strType.equals("33"))
		{
			layoutEp4.setVisibility(View.INVISIBLE);
			layoutEp5.setVisibility(View.INVISIBLE);
			layoutEp6.setVisibility(View.INVISIBLE);
		}
		else if (strType.equals("34"))
		{
			layoutEp5.setVisibility(View.INVISIBLE);
			layoutEp6.setVisibility(View.INVISIBLE);
		}
		
		/***********************************************
		 * 功能：buttonEp1
		 ***********************************************/
		buttonEp1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle bundle= new Bundle();
				// Every key opens the same scene picker with Rb "2"; only the request code, 301 to
				// 306, tells onActivityResult which key to update.
				bundle.putString("Rb", "2");
				it.putExtras(bundle);
				it.setClass(BrowDeviceSceneActivity.this,com.evleno.yunlifeandroid.SceneActivity.class);
				startActivityForResult(it,301);
			}
		});
		
		/***********************************************
		 * 功能：buttonEp2
		 ***********************************************/
		buttonEp2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle bundle= new Bundle();
				bundle.putString("Rb", "2");
				it.putExtras(bundle);
				it.setClass(BrowDeviceSceneActivity.this,com.evleno.yunlifeandroid.SceneActivity.class);
				startActivityForResult(it,302);
			}
		});
		
		/***********************************************
		 * 功能：buttonEp3
		 ***********************************************/
		buttonEp3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle bundle= new Bundle();
				bundle.putString("Rb", "2");
				it.putExtras(bundle);
				it.setClass(BrowDeviceSceneActivity.this,com.evleno.yunlifeandroid.SceneActivity.class);
				startActivityForResult(it,303);
			}
		});

		/***********************************************
		 * 功能：buttonEp4
		 ***********************************************/
		buttonEp4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle bundle= new Bundle();
				bundle.putString("Rb", "2");
				it.putExtras(bundle);
				it.setClass(BrowDeviceSceneActivity.this,com.evleno.yunlifeandroid.SceneActivity.class);
				startActivityForResult(it,304);
			}
		});
		
		/***********************************************
		 * 功能：buttonEp5
		 ***********************************************/
		buttonEp5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle bundle= new Bundle();
				bundle.putString("Rb", "2");
				it.putExtras(bundle);
				it.setClass(BrowDeviceSceneActivity.this,com.evleno.yunlifeandroid.SceneActivity.class);
				startActivityForResult(it,305);
			}
		});
		
		/***********************************************
		 * 功能：buttonEp6
		 ***********************************************/
		buttonEp6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle bundle= new Bundle();
				bundle.putString("Rb", "2");
				it.putExtras(bundle);
				it.setClass(BrowDeviceSceneActivity.this,com.evleno.yunlifeandroid.SceneActivity.class);
				startActivityForResult(it,306);
			}
		});
		
		/***********************************************
		 * 功能：显示区域
		 ***********************************************/
		textViewArea = (TextView)findViewById(R.id.textViewArea);
		textViewArea.setText("区域:"+strRoomMc);
		
		/***********************************************
		 * 功能：定时取得绑定数据
		 ***********************************************/
		GetBindMsg();

		//启动定时器
		mTimerMsg = new Timer();
		mTimerTaskMsg = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer thread every second after a one-second delay; clearing the
				// flag before posting means each true value triggers one redraw.
				if (myApp.isbGetBindScene())
				{
					myApp.setbGetBindScene(false);
					mHandler.sendEmptyMessage(1);
				}
			}
		};
		mTimerMsg.schedule(mTimerTaskMsg, 1000, 1000);
	}

	/***********************************************
	 * 功能：OnDestroy()
	 ***********************************************/
	@Override
	protected void onDestroy() {
		//取消消息定时器
		if (mTimerMsg != null)
		{
			// Stops the polling task so it no longer posts to mHandler after the activity is gone.
			mTimerMsg.cancel();
			mTimerMsg = null;
		}
		if (mTimerTaskMsg != null)
		{
			mTimerTaskMsg.cancel();
			mTimerTaskMsg = null;
		}
		super.onDestroy();
	}
	
	
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit in the window flags, leaving the other
		// flags as they are, then reapplies the attributes.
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
	
	
	/***********************************************
	 * 功能：显示绑定信息
	 ***********************************************/
	private void ShowBind()
	{
		//解析绑定数据，显示各按键的场景
		JSONObject json0;
		String strScene;
		// Entries whose ep is "14" to "19" go to keys 1 to 6 in that order, others are skipped,
		// and a later entry for the same ep overwrites an earlier one. Example:
		// {"ep":"16","sceneID":"5"} tags buttonEp3 with 5 and labels textEp3 with scene 5's name.
		// Keys absent from the array keep their previous tag and label.
		for (int i=0;i<myApp.getJsonArrayBind().size();i++)
		{
			json0 = myApp.getJsonArrayBind().getJSONObject(i);
			
			if (json0.getString("ep").equals("14"))
			{
				strScene = json0.getString("sceneID");
				// Precondition: sceneID must parse as an int, or parseInt throws
				// NumberFormatException here on the main thread.
				buttonEp1.setTag(Integer.parseInt(strScene));
				textEp1.setText(getSceneMc(strScene));
			}
			else if (json0.getString("ep").equals("15"))
			{
				strScene = json0.getString("sceneID");
				buttonEp2.setTag(Integer.parseInt(strScene));
				textEp2.setText(getSceneMc(strScene));
			}
			else if (json0.getString("ep").equals("16"))
			{
				strScene = json0.getString("sceneID");
				buttonEp3.setTag(Integer.parseInt(strScene));
				textEp3.setText(getSceneMc(strScene));
			}
			else if (json0.getString("ep").equals("17"))
			{
				strScene = json0.getString("sceneID");
				buttonEp4.setTag(Integer.parseInt(strScene));
				textEp4.setText(getSceneMc(strScene));
			}
			else if (json0.getString("ep").equals("18"))
			{
				strScene = json0.getString("sceneID");
				buttonEp5.setTag(Integer.parseInt(strScene));
				textEp5.setText(getSceneMc(strScene));
			}
			else if (json0.getString("ep").equals("19"))
			{
				strScene = json0.getString("sceneID");
				buttonEp6.setTag(Integer.parseInt(strScene));
				textEp6.setText(getSceneMc(strScene));
			}
		}
	}
	
	/**
	 * 功能：按场景ID取得场景名称，找不到时返回空串
	 */
	private String getSceneMc(String strSceneId)
	{
		// Linear search of the application's scene list returning the first matching name; with no
		// match or an empty list the result is "", so the label shows blank while the tag still
		// holds the ID.
		String strSceneMc = "";
		for (int i=0;i<myApp.getListScene().size();i++)
		{
			SceneInfo scene0 = (SceneInfo)myApp.getListScene().get(i);
			if (scene0.getSceneID().equals(strSceneId))
			{
				strSceneMc = scene0.getName();
				return strSceneMc;
			}
		}
		return strSceneMc;
	}
	
	/***********************************************
	 * 功能：onActivityResult()
	 ***********************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker changes nothing; for 301 to 306 the returned name goes to the label
		// at once and the ID to the tag, to be sent only when the user saves.
		if (resultCode == RESULT_OK)
		{
			//区域
			if(requestCode == 102)
			{
				Bundle bundle = data.getExtras();
				// Both room fields are stored before the call so message 13 shows the new area and
				// a later rename sends this room ID.
				strRoomMc = bundle.getString("RoomMc");
				strRoomId = bundle.getString("RoomId");
				
				//设置设备区域
				SetDeviceArea(strRoomId);
			}
			else if (requestCode == 301)
			{
				Bundle bundle = data.getExtras();
				String strSceneMc = bundle.getString("SceneMc");
				String strSceneId = bundle.getString("SceneId");
				textEp1.setText(strSceneMc);
				buttonEp1.setTag(Integer.parseInt(strSceneId));
			}
			else if (requestCode == 302)
			{
				Bundle bundle = data.getExtras();
				String strSceneMc = bundle.getString("SceneMc");
				String strSceneId = bundle.getString("SceneId");
				textEp2.setText(strSceneMc);
				buttonEp2.setTag(Integer.parseInt(strSceneId));
			}
			else if (requestCode == 303)
			{
				Bundle bundle = data.getExtras();
				String strSceneMc = bundle.getString("SceneMc");
				String strSceneId = bundle.getString("SceneId");
				textEp3.setText(strSceneMc);
				buttonEp3.setTag(Integer.parseInt(strSceneId));
			}
			else if (requestCode == 304)
			{
				Bundle bundle = data.getExtras();
				String strSceneMc = bundle.getString("SceneMc");
				String strSceneId = bundle.getString("SceneId");
				textEp4.setText(strSceneMc);
				buttonEp4.setTag(Integer.parseInt(strSceneId));
			}
			else if (requestCode == 305)
			{
				Bundle bundle = data.getExtras();
				String strSceneMc = bundle.getString("SceneMc");
				String strSceneId = bundle.getString("SceneId");
				textEp5.setText(strSceneMc);
				buttonEp5.setTag(Integer.parseInt(strSceneId));
			}
			else if (requestCode == 306)
			{
				Bundle bundle = data.getExtras();
				String strSceneMc = bundle.getString("SceneMc");
				String strSceneId = bundle.getString("SceneId");
				textEp6.setText(strSceneMc);
				buttonEp6.setTag(Integer.parseInt(strSceneId));
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 功能：设置设备区域
	 */
	private void SetDeviceArea(final String strRoomId)
	{
		new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// Sends the current strSbmc with the new room so the name is kept; reaching
					// the next line without an exception counts as success.
					ExtNetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null, strRoomId, "14", null, null, null);
					
					//成功
					mHandler.sendEmptyMessage(13);
				} 
				catch (Exception e) 
				{
					//不成功
					mHandler.sendEmptyMessage(14);
				}
			}
		}.start();
	}
	
	/**
	 * 功能：设置设备名称
	 */
	private void SetDeviceName(final String strName)
	{
		new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// Sends the current strRoomId with the new name so the area is kept; any
					// exception posts 16 instead of 15.
					ExtNetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strName, null, strRoomId, "14", null, null, null);
					
					//成功
					mHandler.sendEmptyMessage(15);
				} 
				catch (Exception e) 
				{
					//不成功
					mHandler.sendEmptyMessage(16);
				}
			}
		}.start();
	}
	
	/**
	 * 功能：保存绑定数据
	 */
	private void saveBind()
	{
		new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					//物联需要发送绑定命令
					if (strBrand.equals("物联"))
					{
						//发送信息
						JSONArray jsonArrayEp = new JSONArray(); 
						// Keys still tagged -1 are left out. Example: keys 1 and 3 tagged 7 and 9
						// give [{"ep":"14","sceneID":"7"},{"ep":"16","sceneID":"9"}]; a key in a
						// hidden row is still sent if ShowBind gave it a tag.
						if (Integer.parseInt(buttonEp1.getTag().toString()) != -1)
						{
							JSONObject jsonObjectEp1 = new JSONObject();
							jsonObjectEp1.put("ep", "14");
							jsonObjectEp1.put("sceneID", buttonEp1.getTag().toString());
							
							jsonArrayEp.add(jsonObjectEp1);
						}
						if (Integer.parseInt(buttonEp2.getTag().toString()) != -1)
						{
							JSONObject jsonObjectEp2 = new JSONObject();
							jsonObjectEp2.put("ep", "15");
							jsonObjectEp2.put("sceneID", buttonEp2.getTag().toString());
							
							jsonArrayEp.add(jsonObjectEp2);
						}
						if (Integer.parseInt(buttonEp3.getTag().toString()) != -1)
						{
							JSONObject jsonObjectEp3 = new JSONObject();
							jsonObjectEp3.put("ep", "16");
							jsonObjectEp3.put("sceneID", buttonEp3.getTag().toString());
							
							jsonArrayEp.add(jsonObjectEp3);
						}
						if (Integer.parseInt(buttonEp4.getTag().toString()) != -1)
						{
							JSONObject jsonObjectEp4 = new JSONObject();
							jsonObjectEp4.put("ep", "17");
							jsonObjectEp4.put("sceneID", buttonEp4.getTag().toString());
							
							jsonArrayEp.add(jsonObjectEp4);
						}
						if (Integer.parseInt(buttonEp5.getTag().toString()) != -1)
						{
							JSONObject jsonObjectEp5 = new JSONObject();
							jsonObjectEp5.put("ep", "18");
							jsonObjectEp5.put("sceneID", buttonEp5.getTag().toString());
							
							jsonArrayEp.add(jsonObjectEp5);
						}
						if (Integer.parseInt(buttonEp6.getTag().toString()) != -1)
						{
							JSONObject jsonObjectEp6 = new JSONObject();
							jsonObjectEp6.put("ep", "19");
							jsonObjectEp6.put("sceneID", buttonEp6.getTag().toString());
							
							jsonArrayEp.add(jsonObjectEp6);
						}
						
						// strType goes with the list; message 2 is posted only if this returns
						// without throwing, and any exception while building or sending posts 92.
						NetSDK.sendSetBindSceneMsg(myApp.getWlGwId(), "1", strSbid, strType, jsonArrayEp);
					
						mHandler.sendEmptyMessage(2);
					}
				} 
				catch (Exception e) 
				{
					//不成功
					mHandler.sendEmptyMessage(92);
				}
			}
		}.start();
	}
	
	/**
	 * 功能：取得绑定数据
	 */
	private void GetBindMsg()
	{
		new Thread() 
		{
			@Override
			public void run() 
			{
				// Any exception from the request is swallowed without posting a code, so the keys
				// keep their current tags and labels.
				try 
				{
					//物联需要发送绑定命令
					if (strBrand.equals("物联"))
					{
						//发送信息
						myApp.setbGetBindScene(false);
						NetSDK.sendGetBindSceneMsg(myApp.getWlGwId(), strSbid);
					}
				} 
				catch (Exception e) 
				{
				}
			}
		}.start();
	}
}

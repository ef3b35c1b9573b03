/*
 * Shows an infrared-forwarding device's learned keys as a grid of buttons. It also lets the user
 * send a key, rename the device, move it to another room or delete a key. onCreate reads the
 * device fields from the launching intent and asks the gateway for the device's IR codes on a
 * worker thread. It also starts a one-second timer that polls a flag on the shared MyApplication;
 * once that flag is true, the timer posts message 1 and the handler rebuilds the grid from the
 * application's shared IR list. Network calls run on worker threads and report back through
 * mHandler message codes, which become label updates or toasts on the main thread. Both exit paths
 * cancel the timer.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.sdk.ExtNetSDK;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

//设备浏览－设备红外转发

public class BrowDeviceHwzfActivity extends Activity {
	Button buttonSet;
	LinearLayout layoutAd,layoutWait,layoutHwzf;
	TextView textTitle,textViewArea;			//标题名称,区域名称
	MyApplication myApp;
	PopupWindow popupWindow;
	/**
	 * Filled from the intent extras; strSbmc, strRoomId and strRoomMc are later overwritten by the
	 * rename and area-change actions.
	 */
	String strSbid,strBrand,strType,strStatus,strExtra,strSbmc,strRoomId,strRoomMc;
	/**
	 * Set once any key has been sent during this visit; the back button then returns RESULT_OK to
	 * the caller.
	 */
	boolean bSet=false;
	
	/**
	 * Created in onCreate on the main thread, so worker threads and the timer reach the UI only
	 * through the message codes it handles.
	 */
	private Handler         	mHandler;
	/**
	 * Polls the shared IR flag every second until the back button or onDestroy cancels it.
	 */
	private Timer				mTimerMsg; 
	private TimerTask			mTimerTaskMsg; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_brow_device_hwzf);
		//////////////////画面关联代码/////////////////////////////////////		
		/////////沉浸式状态栏设置
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);          
			SystemBarTintManager tintManager = new SystemBarTintManager(this);          
			// 激活状态栏设置         	
			tintManager.setStatusBarTintEnabled(true);    
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		myApp=(MyApplication)this.getApplication();
		// The launching intent must carry extras; a null bundle would throw on the next line.
		Bundle bundle=this.getIntent().getExtras();
		strSbid=bundle.getString("Sbid");
		strBrand=bundle.getString("Brand");
		strType=bundle.getString("Type");
		strStatus=bundle.getString("Status");
		strExtra=bundle.getString("Extra");		
		strSbmc=bundle.getString("Name");
		strRoomId=bundle.getString("RoomId");
		strRoomMc=bundle.getString("RoomMc");
		textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText(bundle.getString("Name"));
		/////////////////INTENT传递数据取得///////////////////////////
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
		 			case 1:
		 				SetHwzf();
		 			break;	
		 			case 2:
			 		break;
		 			case 3:
		 				GetDevIRMsg();
		 			break; 
		 			case 4:
			 			Toast.makeText(BrowDeviceHwzfActivity.this,"此名称按键不存在!",Toast.LENGTH_LONG).show();
			 		break;	
		 			case 13:
		 				textViewArea.setText("区域:"+strRoomMc);
		 			break;
		 			case 14:
		 				Toast.makeText(BrowDeviceHwzfActivity.this,"设置区域时出现错误!",Toast.LENGTH_LONG).show();
		 			break;
		 			case 15:
		 				textTitle.setText(strSbmc);
		 			break;
		 			case 16:
		 				Toast.makeText(BrowDeviceHwzfActivity.this,"设置名称时出现错误!",Toast.LENGTH_LONG).show();
		 			break;
		 			case 91:
		 				Toast.makeText(BrowDeviceHwzfActivity.this,"获取设备属性时出现错误!",Toast.LENGTH_LONG).show();
			 		break;
		 			case 92:
		 				Toast.makeText(BrowDeviceHwzfActivity.this,"发送红外发射码时出现错误!",Toast.LENGTH_LONG).show();
			 		break;	
		 			case 93:
			 			Toast.makeText(BrowDeviceHwzfActivity.this,"删除按键时出现错误!",Toast.LENGTH_LONG).show();
			 		break;
				}
				super.handleMessage(msg);
			}
		};
		/*******************关联各控件******************************/
		layoutAd=(LinearLayout)findViewById(R.id.layoutAd);
		layoutHwzf=(LinearLayout)findViewById(R.id.layoutHwzf);
		//改变布局高度
		ViewGroup.LayoutParams para=layoutAd.getLayoutParams();
		// The banner height is getiScreenWidthDpi() divided by 1.8286, then scaled by
		// getfScreenScale(); for example, 360 and 3.0 give 360/1.8286≈196.9, times 3≈590 px.
		para.height = (int) (myApp.getiScreenWidthDpi()/1.8286*myApp.getfScreenScale());
		layoutAd.setLayoutParams(para);
		
		layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
		//返回按钮功能
		ImageButton imageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is stopped before finishing; otherwise its thread would keep polling
				// and posting to this activity's handler.
				if (mTimerMsg != null) {
    				mTimerMsg.cancel();
    				mTimerMsg = null;
    			}
				if (mTimerTaskMsg != null) {
    				mTimerTaskMsg.cancel();
    				mTimerTaskMsg = null;
    			}
				if (bSet==true) setResult(RESULT_OK);
				finish();				
			}			
		});
		//右上角按钮点击后跳出菜单
		ImageButton imageButtonRight=(ImageButton)findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Any menu still open is closed first, so repeated taps do not stack popups.
				if (popupWindow!=null){					
					popupWindow.dismiss();
					popupWindow=null;
				}
				DisplayMetrics dm = new DisplayMetrics();
				//DisplayMetrics dm是一个类。方法getMetrics(DisplayMetrics metrics)是WindowManager类的方法。
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float f = dm.density;
				LayoutInflater layoutInflaterInflater=getLayoutInflater();		
				final View popView=layoutInflaterInflater.inflate(R.layout.popmenuhwzf,null,false);
				//创建弹出窗
				popupWindow=new PopupWindow(popView,(int)(130*f),(int)(145*f),true);								
				// A background drawable together with outside-touchable lets a tap outside the
				// popup close it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());		   
				popupWindow.showAsDropDown(v,0,(int)(7*f));			
			    popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);		   		   
				popupWindow.update();	
				//设置移动区域点击事件
				LinearLayout layoutArea=(LinearLayout) popView.findViewById(R.id.menuArea);
				layoutArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent intent=new Intent();
						intent.setClass(BrowDeviceHwzfActivity.this, YzareaActivity.class);
						// The result comes back as request 102 in onActivityResult, which applies
						// the chosen room.
						startActivityForResult(intent,102);				
					}					
				});	
				//创建修改设备名称对话框
				LinearLayout layoutName=(LinearLayout) popView.findViewById(R.id.menuName);
				layoutName.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(final View v) {
						popupWindow.dismiss();
						XksoftAlertDialog findDialog=new XksoftAlertDialog(BrowDeviceHwzfActivity.this, R.layout.view_finddialog).builder();
						final View dialogView=findDialog.getDialogView();
						EditText editFind=(EditText) dialogView.findViewById(R.id.editFind);
						//////////////显示上次的值////////////////////////
						editFind.setText(strSbmc);
						findDialog.setTitle("请输入设备名称");
						findDialog.setPositiveButton("确定", new OnClickListener() {
				    		        @Override
				    		        public void onClick(View v) {
				    		        	EditText e=(EditText) dialogView.findViewById(R.id.editFind);
				    		        	//判断输入值是否为空
				    		        	String strNewName=e.getText().toString();
				    		        	// An empty entry leaves the name alone; otherwise strSbmc
				    		        	// takes the new text before the request is sent, and
				    		        	// message 15 copies it into the title.
				    		        	if (strNewName.equals("")) return;			    		        	
				    		        	strSbmc=strNewName;
				    		        	SetDeviceName(strSbmc);
				    		        	
				    		        }
				    		    });
						findDialog.setNegativeButton("取消", new OnClickListener() {
							  @Override
							  public void onClick(View v) {
							}
						});
						findDialog.show();		
					}
					
				});	
				//创建删除按键对话框
				LinearLayout layoutDel=(LinearLayout) popView.findViewById(R.id.menuDel);
				layoutDel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(final View v) {
						popupWindow.dismiss();
						XksoftAlertDialog findDialog=new XksoftAlertDialog(BrowDeviceHwzfActivity.this, R.layout.view_finddialog).builder();
						final View dialogView=findDialog.getDialogView();
						findDialog.setTitle("请输入按键名称");
						findDialog.setPositiveButton("确定", new OnClickListener() {
				    		        @Override
				    		        public void onClick(View v) {
				    		        	EditText e=(EditText) dialogView.findViewById(R.id.editFind);
				    		        	String strName=e.getText().toString();			    		        	
				    		        	// DelKey itself ignores an empty name, so no check is
				    		        	// needed here.
				    		        	DelKey(strName);
				    		        } 
				    		    });
						findDialog.setNegativeButton("取消", new OnClickListener() {
							  @Override
							  public void onClick(View v) {
							}
						});
						findDialog.show();		
					}
					
				});	
				
			
			}			
		});
		//设置区域文字
		textViewArea=(TextView)findViewById(R.id.textViewArea);
		textViewArea.setText("区域:"+strRoomMc);
		//设置按钮点击事件
		buttonSet=(Button)findViewById(R.id.buttonSet);
		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// The settings screen gets brand, type and device id; when it returns RESULT_OK as
				// request 101, the codes are fetched again.
				bundle.putString("Brand", strBrand);
				bundle.putString("Type", strType);
				bundle.putString("Sbid", strSbid);
				intent.putExtras(bundle);
				intent.setClass(BrowDeviceHwzfActivity.this, SetHwzfActivity.class);
				startActivityForResult(intent,101);				
			}			
		});
		//获取IR码
		GetDevIRMsg();	
		
	  	//定时处理IR消息
	  	mTimerMsg=new Timer();
	  	// The task runs on the Timer's own thread, so it only checks and clears the flag and posts
	  	// message 1. Clearing the flag before posting gives one grid rebuild per time the flag is
	  	// raised.
	  	mTimerTaskMsg= new TimerTask() {
			@Override
			public void run() {
				if (myApp.isbGetIR()){
					myApp.setbGetIR(false);
					mHandler.sendEmptyMessage(1);
				}			
			}        			
		};
		// The first check is after one second, then once every second.
		mTimerMsg.schedule(mTimerTaskMsg, 1000, 1000);
	}
	
	//设置状态栏背景状态
	@TargetApi(19) 
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// The translucent-status bit is OR-ed in to enable it or masked out to disable it, leaving
		// other window flags untouched.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
		winParams.flags |= bits;
	    }else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	/**
	 * bSet is set before the thread starts, so even a send that throws marks the visit as changed.
	 * Only brand "物联" sends anything; an exception posts 92.
	 */
	private void ControlDevice(final String strEpData) {
		bSet=true;
		Thread thread=new Thread(){          
            @Override
            public void run() {    			                
                try{        			
        			if (strBrand.equals("物联")){	        			
        				//3.发送控制命令
        				NetSDK.sendControlDevMsg(myApp.getWlGwId(),strSbid,"14", strType,strEpData);
        				mHandler.sendEmptyMessage(2);        				
        			}		
                }catch(Exception e){ 
                	mHandler.sendEmptyMessage(92);
                }
            } 					    
        };        
	    thread.start();			
	}
	
	/**
	 * The flag is cleared here on the caller's thread so a stale true cannot rebuild the grid from
	 * old data. The worker then empties the shared list, clears the flag again and sends the
	 * request. Exceptions are swallowed with no toast.
	 */
	private void GetDevIRMsg(){
		myApp.setbGetIR(false);
		Thread thread=new Thread(){          
            @Override
            public void run() {    			                
                try{        			
        			if (strBrand.equals("物联")){
        				myApp.getListIR().clear();
        				myApp.setbGetIR(false);
        				// 获取红外发射码
        				NetSDK.sendGetDevIRMsg(myApp.getWlGwId(),strSbid, 
        						"14", "1");	        			
        			}		
                }catch(Exception e){ 
                	
                }
            } 					    
        };        
	    thread.start();		
	}

	/**
	 * Sorts the shared list in place by keyset string and skips keys named "-1" or empty. The rest
	 * are packed into rows of four cells, each width/4 wide and holding a 58 dp round button. A
	 * partial last row is padded with empty cells so the columns stay aligned; for example, six
	 * keys give one full row and one row of two buttons plus two blanks.
	 */
	private void SetHwzf() {
		DisplayMetrics dm = new DisplayMetrics();
		//DisplayMetrics dm是一个类。方法getMetrics(DisplayMetrics metrics)是WindowManager类的方法。
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density  = dm.density;
		int densityDpi = dm.densityDpi;
		
		// Old rows are removed first so a rebuild does not append a second copy of the grid.
		layoutHwzf.removeAllViews();
		//将key按keyset排序
		Comparator<DeviceIRInfo> comparator = new Comparator<DeviceIRInfo>(){
		   public int compare(DeviceIRInfo s1, DeviceIRInfo s2) {		    	   
		     // The comparison is on strings, so keyset "10" sorts before "9".
		     return s1.getKeyset().compareTo(s2.getKeyset());
		   }
		};	
		Collections.sort(myApp.getListIR(),comparator);
		LinearLayout layhor=null;
		int n=0;
		for (int i=0;i<myApp.getListIR().size();i++){
			DeviceIRInfo di=myApp.getListIR().get(i);
			//排除空的KEY
			if (di.getName().equals("-1")||di.getName().length()<1) {
				continue;
			}
			// A new row container starts whenever the previous row has been filled and added.
			if (n==0){
				//每行有4个按键
				layhor = new LinearLayout(this); 				
			}
			System.out.println("test-3");
			LinearLayout ly=new LinearLayout(this); 
			ly.setOrientation(LinearLayout.VERTICAL);
			TableLayout.LayoutParams layoutParamsT = new TableLayout.LayoutParams();		
			layoutParamsT.weight =1;
			layoutParamsT.topMargin = (int) (8*density);
			layoutParamsT.bottomMargin =  (int) (8*density);
			layoutParamsT.width = width/4;
			ly.setLayoutParams(layoutParamsT); 	
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(); 
			layoutParams.width = (int) (58*density); 
			layoutParams.height = (int) (58*density); 
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			Button btn = new Button(this);				
			btn.setLayoutParams(layoutParams); 
			// The drawable id is looked up by name at run time, not through the R class.
			final int id_=getResources().getIdentifier("btn_circle", "drawable", "com.evleno.yunlifeandroid");
			btn.setBackgroundResource(id_);			
			final String strKeyCode=di.getCode();
			btn.setText(di.getName());
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(13);
			btn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The key's code, taken when the grid was built, is sent with "2" put in front of it.
					ControlDevice("2"+strKeyCode);					
				}				
			});
			ly.addView(btn);
			layhor.addView(ly); 
			n++;
			// A row joins layoutHwzf only once it holds four cells; a shorter last row is added
			// after the loop.
			if (n==4){
				n=0;
				System.out.println("test-4");
				layoutHwzf.addView(layhor);
			}
		}
		// Empty weighted cells fill out the last row to four, so its buttons line up with the rows
		// above.
		if (n>0){
			while (n<4){
				LinearLayout ly=new LinearLayout(this); 
				ly.setOrientation(LinearLayout.VERTICAL);
				TableLayout.LayoutParams layoutParamsT = new TableLayout.LayoutParams();		
				layoutParamsT.weight =1;
				layoutParamsT.topMargin = (int) (8*density);
				layoutParamsT.bottomMargin =  (int) (8*density);
				layoutParamsT.width = width/4;
				ly.setLayoutParams(layoutParamsT); 
				layhor.addView(ly);
				n++;
			}
			layoutHwzf.addView(layhor);
		}
		
		
	}
	@Override
	protected void onDestroy() {
	    // 停止定时器
	  	if (mTimerMsg != null) {
			mTimerMsg.cancel();
			mTimerMsg = null;
		}
	  	if (mTimerTaskMsg!= null) {
	  		mTimerTaskMsg.cancel();
	  		mTimerTaskMsg= null;
		}
	    super.onDestroy(); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Only RESULT_OK is acted on. Request 101 refetches the codes. Request 102 stores the
		// returned room name and id before sending, so message 13 can show the new name.
		if (resultCode==RESULT_OK){
			if (requestCode==101){
				GetDevIRMsg();
			}
			if (requestCode==102){
				Bundle bundle=data.getExtras();
				strRoomMc=bundle.getString("RoomMc");
				strRoomId=bundle.getString("RoomId");
				SetDeviceArea(strRoomId);				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//设置设备区域
	private void SetDeviceArea(final String strRoomId) {
		Thread thread=new Thread(){          
            @Override
            public void run() {    			                
                try{  
                	ExtNetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, 
        					null, strSbmc, null, strRoomId,
        					"14", null, null, null);	
                	mHandler.sendEmptyMessage(13);
                }catch(Exception e){ 
                	mHandler.sendEmptyMessage(14);
                }
            } 					    
        };        
	    thread.start();		       		
	}
	//设置名称
	private void SetDeviceName(final String strName) {
		Thread thread=new Thread(){          
            @Override
            public void run() {    			                
                try{  
                	ExtNetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, 
        					null, strName, null, strRoomId,
        					"14", null, null, null);	
                	mHandler.sendEmptyMessage(15);
                }catch(Exception e){ 
                	mHandler.sendEmptyMessage(16);
                }
            } 					    
        };        
	    thread.start();	       		
	}
	//删除KEY
	private void DelKey(final String strKeyName) {
		// An empty name returns at once without starting a thread.
		if (strKeyName.equals("")) return;
		Thread thread=new Thread(){          
            @Override
            public void run() {    			                
                try{  
                	String strKeyset="";
                	String strCode="";
                	// The first key whose name matches is used; its keyset and code are sent.
                	for (int i=0;i<myApp.getListIR().size();i++){
    					DeviceIRInfo di=myApp.getListIR().get(i);
    					if (di.getName().equals(strKeyName)){
    						strKeyset=di.getKeyset();
    						strCode=di.getCode();
    						break;
    					}
    				}
                	// No match leaves strKeyset empty and shows the not-found toast; a matching
                	// key whose keyset is itself empty is treated the same way.
                	if (strKeyset.equals("")) {
    					mHandler.sendEmptyMessage(4);
    					return;
    				}
                	//设置JSON数组
                	JSONObject jsonObj=new JSONObject();
                	jsonObj.put("irType", "01");
                	jsonObj.put("keyset", strKeyset);
                	jsonObj.put("name", "");
                	jsonObj.put("code", strCode);
                	jsonObj.put("status", "0");
                	JSONArray jsonArr=new JSONArray();
                	jsonArr.add(jsonObj);
                	//利用sdk发送删除按键命令
                	ExtNetSDK.sendSetDevIRMsg(myApp.getWlGwId(),"2", strSbid,
                			"14","01",jsonArr);	              
                	// On success the codes are fetched again, which in turn rebuilds the grid
                	// through the IR flag.
                	mHandler.sendEmptyMessage(3);
                }catch(Exception e){ 
                	mHandler.sendEmptyMessage(93);
                }
            } 					    
        };        
	    thread.start();		     	
	}		

	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

/*
 * Shows one device passed in through the intent extras: its name, its area and a toggle whose
 * starting state comes from characters 2 and 3 of the Extra string. Each user action sends a
 * command through NetSDK on a new background thread, and the thread reports back by posting a
 * numeric code to mHandler, which updates views or shows a toast on the main thread. The area is
 * picked in YzareaActivity under request code 101, and onActivityResult then sends it with
 * SetDeviceArea. Once the toggle has been used, bSet makes the back button return RESULT_OK to the
 * caller.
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
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.NetSDK;

/**
 * All views and handlers are wired in onCreate, so later methods assume onCreate has run and that
 * every field it fills is set.
 */
public class BrowDeviceDoorspeakActivity extends Activity {
	MyApplication myApp;
	
	/**
	 * Only the toggle's click listener sets this flag; the back button reads it to choose between
	 * RESULT_OK and the default result.
	 */
	boolean bSet=false;		//是否设置属性
	//设备属性
	String strSbid;  
	String strBrand; //品牌
	String strType;  //类型
	String strStatus;
	String strExtra;
	String strSbmc;
	String strRoomId;
	String strRoomMc;
	
	ToggleButton toggleButtonKg;
	LinearLayout layoutAd,layoutWait;
	TextView textViewArea;

	
	PopupWindow popupWindow;
	
	TextView textTitle;
	//界面处理
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_doorspeak);
        // FLAG_TRANSLUCENT_STATUS, used by setTranslucentStatus, exists only from API 19 (KITKAT),
        // so the tinting is applied only on those versions.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
        }
        myApp=(MyApplication)getApplication();
        
        // The starting intent must carry extras, because every getString below reads from this
        // bundle and a missing key gives null.
        Bundle bundle = this.getIntent().getExtras();
        strSbid=bundle.getString("Sbid");       //设备id
        strBrand=bundle.getString("Brand");		//网关品牌
        strType=bundle.getString("Type");		//设备类型
        strStatus=bundle.getString("Status");	//设备状态
        strExtra=bundle.getString("Extra");		//设备属性信息
        strSbmc=bundle.getString("Name");		
        strRoomId=bundle.getString("RoomId");
        strRoomMc=bundle.getString("RoomMc");
      	//控件设置
      	textTitle=(TextView)findViewById(R.id.textTitle);
      	textTitle.setText(bundle.getString("Name"));
      	//消息处理
      	mHandler = new Handler() 
      	{  
                @Override  
                public void handleMessage(Message msg) 
                {  
                	switch (msg.what) 
                	{	//处理服务程序通讯结果					
	        		//获取设备属性错误			
	        		case 91:
		    	    	Toast.makeText(BrowDeviceDoorspeakActivity.this, "获取设备属性时出现错误!",Toast.LENGTH_LONG).show();						
						break;
					//布防错误				
	        		case 92:
		    	    	Toast.makeText(BrowDeviceDoorspeakActivity.this, "设置布防属性时出现错误!",Toast.LENGTH_LONG).show();						
						break;
					//清除错误				
	        		case 93:
		    	    	Toast.makeText(BrowDeviceDoorspeakActivity.this, "清除报警时出现错误!",Toast.LENGTH_LONG).show();						
						break;
					
					//开关处理				
	        		case 1:
	        		// Code 2 is what ControlDevice posts after a successful send; it needs no view
	        		// change.
	        		case 2:			
	        			break;   
	        		//设置名称
	        		case 15:
	        			// strSbmc was already set from the dialog before the request was sent, so
	        			// the title takes the new name only after the success code 15.
	        			textTitle.setText(strSbmc);	
	        			break;
	        		case 16:
		    	    	Toast.makeText(BrowDeviceDoorspeakActivity.this, "设置名称时出现错误!",Toast.LENGTH_LONG).show();						
						break;
					//设置区域
		    		case 13:
		    			// strRoomMc was set in onActivityResult before SetDeviceArea began, so
		    			// this shows the room that was just picked.
		    			textViewArea.setText("区域:"+strRoomMc);
			        	break;   
					case 14:
			    	    Toast.makeText(BrowDeviceDoorspeakActivity.this, "设置区域时出现错误!",Toast.LENGTH_LONG).show();						
						break;					
                	}
                    super.handleMessage(msg);  
                }  
        }; 
	    //控件设置
		layoutAd=(LinearLayout)findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams Param = layoutAd.getLayoutParams();
    	// The height comes from the screen width divided by 1.8286, then scaled; for example width
    	// 360 and scale 2.0 give 360/1.8286 ≈ 196.87, times 2.0 ≈ 393.75, truncated to 393.
    	Param.height=(int) (((myApp.getiScreenWidthDpi()/1.8286)*myApp.getfScreenScale()));	
		layoutAd.setLayoutParams(Param);    
    	
    	
    	layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
    	    	
    	
    	//控件事件处理
	 	//返回
    	ImageButton imageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
    	imageButtonLeft.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v) 
			{
		        // The result is set only if the toggle sent a command, so callers can tell whether
		        // the device may have changed.
		        if (bSet)
		        {
		        	BrowDeviceDoorspeakActivity.this.setResult(RESULT_OK);//确定按钮事件
		        }
		        finish();
			}		
    	});
    	
    	//菜单
    	ImageButton imageButtonRight=(ImageButton)findViewById(R.id.imageButtonRight);
    	imageButtonRight.setOnClickListener(new View.OnClickListener()
    	{

			public void onClick(View v) 
			{			
		    	//pop菜单显示
        		if(popupWindow!=null)
				{
		    		popupWindow.dismiss();
		    		popupWindow=null;
				}
				
				//获取当前屏幕信息
				DisplayMetrics  dm = new DisplayMetrics();      		      
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float denity = dm.density;

				View view = getLayoutInflater().inflate(R.layout.popmenudevice, null, false); 
				// A 130 by 100 dp size is turned into pixels with the display density; at density
				// 3.0 this gives 390 by 300 px.
				popupWindow = new PopupWindow(view,(int) ((denity * 130)), (int) ((denity * 100)), true); 	    

				//点击其他地方消失
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(v, 0, (int) ((denity * 7)));
							
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
							
				//控件控制
				LinearLayout  menuArea=(LinearLayout)view.findViewById(R.id.menuArea);
				menuArea.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
			    		popupWindow.dismiss();
			    		
			    		//打开设置区域页面
			    		Intent intent=new Intent();  
			    		intent.setClass(BrowDeviceDoorspeakActivity.this, YzareaActivity.class);  		
			    		// The result for code 101 is handled in onActivityResult.
			    		startActivityForResult(intent, 101);
				    	
			    	}
				});    
				
				
				LinearLayout  menuName=(LinearLayout)view.findViewById(R.id.menuName);
				menuName.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						popupWindow.dismiss();
						
						XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceDoorspeakActivity.this, R.layout.view_finddialog).builder();
						final View dialogView = dialog.getDialogView();						
						//编辑框内容显示
						EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
						editFind.setText(strSbmc);
						
						dialog.setTitle("请输入设备名称");
						dialog.setPositiveButton("确定", new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								//读取输入的名称
								EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
								// The field is replaced before the request is made, and handler
								// code 15 later shows it in the title.
								strSbmc=editFind.getText().toString();
								//修改设备名称
				    			//发送修改请求
				    			SetDeviceName(strSbmc);
							}
						});
						dialog.setNegativeButton("取消", new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								
							}
						});
						dialog.show();			
					}
				});				
			}		
    	});
    	
    	//区域处理
    	textViewArea=(TextView) findViewById(R.id.textViewArea);
    	textViewArea.setText("区域:"+strRoomMc);

    	
    	
    	//门铃处理
    	toggleButtonKg=(ToggleButton)findViewById(R.id.toggleButtonKg);
    	// Extra must have at least 4 characters; for example "0001" gives substring "01" and the
    	// toggle starts checked, while any other pair leaves it unchecked.
    	if (strExtra.substring(2, 4).equals("01")){
    		toggleButtonKg.setChecked(true);
    	}
    	else
    		toggleButtonKg.setChecked(false);
    		
        
    	toggleButtonKg.setOnClickListener(new View.OnClickListener()
    	{
 
			public void onClick(View v) 
			{
				bSet=true;
				// ToggleButton flips its checked state before calling the click listener, so
				// isChecked is already the new state: now unchecked sends "40", now checked sends
				// "41".
				if (!(toggleButtonKg.isChecked()))
				{
					ControlDevice("40");
				}	
				else
				{
					ControlDevice("41");
				}
			}} );
    	
    	Button buttonPlay=(Button) findViewById(R.id.buttonPlay);
    	buttonPlay.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			ControlDevice("11");
    		}
    	});
    	
    	Button buttonMusic=(Button) findViewById(R.id.buttonMusic);
    	buttonMusic.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			ControlDevice("21");
    		}
    	});
    	
    	Button buttonVoice=(Button) findViewById(R.id.buttonVoice);
    	buttonVoice.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			ControlDevice("31");
    		}
    	});
    	
    	
	}

	/**
     * 沉浸式状态栏 需要API版本为19或以上
     */
    private void setTranslucentStatus(boolean on) {

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) 
        {
            winParams.flags |= bits;
        } 
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    //控制设备
	private void ControlDevice(String strEpData){
    	// Copies are taken on the UI thread so the worker thread uses the values as they were at
    	// the click.
    	final String strSbidt=strSbid;
    	final String strTypet=strType;
    	new Thread() {
    		@Override
    		public void run() 
    		{
    			//需要在子线程中处理的逻辑 
    			
    			try 
    			{
    				// A command is sent only when strBrand equals this brand literal; for any
    				// other brand the thread ends with no message. A successful send posts 2 and
    				// an exception posts 92.
    				if (strBrand.equals("物联")){
    					NetSDK.sendControlDevMsg(myApp.getWlGwId(),strSbidt,"14",strTypet,strEpData);
			    		mHandler.sendEmptyMessage(2);
    				}
    				
    			} 
    			catch (Exception e) {
    				mHandler.sendEmptyMessage(92);		//设置属性错误        				
    			}						
    		};		        		
    	}.start();					
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {       
        // Only an OK result for request 101 is handled, and its extras must carry RoomMc and
        // RoomId.
        if ((resultCode == RESULT_OK) && (requestCode == 101)){
        	//设置判断结果
        	Bundle bundle = result.getExtras();
        	strRoomMc=bundle.getString("RoomMc");
        	strRoomId=bundle.getString("RoomId");
        	
			//修改设备区域
			//发送修改请求
			SetDeviceArea(strRoomId);		        	
        }
        super.onActivityResult(requestCode, resultCode, result);      
    }   
    
  //设置设备区域
  	private void SetDeviceArea(String strNewRoomId){
	    	final String strRoomIdt=strNewRoomId;
	    	new Thread() {
	    		@Override
	    		public void run() 
	    		{
	    			//需要在子线程中处理的逻辑 
	    			
	    			try 
	    			{
	    				// The new room goes with the current name in strSbmc, so the name stays as
	    				// it was; success posts 13 and failure posts 14.
	    				NetSDK.sendSetDevMsg(myApp.getWlGwId(),"2", strSbid, null, strSbmc, null, strRoomIdt, "14", null, null, null);
				    	mHandler.sendEmptyMessage(13);		//修改区域成功
	    			} 
	    			catch (Exception e) 
	    			{
				    	mHandler.sendEmptyMessage(14);		//修改区域错误
	    			}						
	    		};		        		
	    	}.start();					
  	}   
    
    //设置设备名称
  	private void SetDeviceName(String strNewSbmc){
	    	final String strSbmct=strNewSbmc;
	    	new Thread() {
	    		@Override
	    		public void run() 
	    		{
	    			//需要在子线程中处理的逻辑 
	    			
	    			try 
	    			{
	    				// The mirror of SetDeviceArea: the new name goes with the current
	    				// strRoomId; success posts 15 and failure posts 16.
	    				NetSDK.sendSetDevMsg(myApp.getWlGwId(),"2", strSbid, null, strSbmct, null, strRoomId, "14", null, null, null);
				    	mHandler.sendEmptyMessage(15);		//修改名称成功
	    			} 
	    			catch (Exception e) 
	    			{
				    	mHandler.sendEmptyMessage(16);		//修改名称错误
	    			}						
	    		};		        		
	    	}.start();					
  	}  
    
    

	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

/*
 * Shows one device's name, area and a light reading, and keeps the reading current while the
 * screen is open. onCreate finds the device's position in the shared list from
 * myApp.getListDevice() by id. If it is found, a Timer posts code 2 every five seconds, and
 * mHandler then reads that list entry's "extra" value on the main thread. Renaming and area
 * changes work as in the other device screens: a background thread sends the change through NetSDK
 * and posts a success or failure code to mHandler. The timer is stopped both by the back button
 * and in onDestroy.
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
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onCreate must run before the handlers and timer below, because it fills every field they read.
 */
public class BrowDeviceGzActivity extends Activity {
	MyApplication myApp;

	//设备属性
	String strSbid;  
	String strBrand; //品牌
	String strType;  //类型
	String strStatus="";
	/**
	 * This initial value is replaced by the bundle's Extra in onCreate.
	 */
	String strExtra="";
	String strSbmc;
	String strRoomId;
	String strRoomMc;
		
	LinearLayout layoutAd,layoutWait;
	
	TextView textViewArea,textViewGz;

	
	PopupWindow popupWindow;
	
	TextView textTitle;
	//定时程序处理
	private Timer mTimerMsg;
	private TimerTask mTimerTaskMsg;
	/**
	 * Holds the position of this device in the shared list, or -1 if it is absent; it is fixed in
	 * onCreate and read by handler case 2.
	 */
	int nIndex;
	//界面处理
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_gz);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
        }
        myApp=(MyApplication)getApplication();
        
        // The starting intent must carry extras; each value below is read from them.
        Bundle bundle = this.getIntent().getExtras();
        strSbid=bundle.getString("Sbid");       //设备id
        strBrand=bundle.getString("Brand");		//网关品牌
        strType=bundle.getString("Type");		//设备类型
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
                // Runs on the main looper, so the Timer's thread and the request threads reach the
                // views only through these codes.
                @Override  
                public void handleMessage(Message msg) 
                {  
                	switch (msg.what) 
                	{	//处理服务程序通讯结果					
	        		//获取设备属性错误			
	        		case 91:
		    	    	Toast.makeText(BrowDeviceGzActivity.this, "获取设备属性时出现错误!",Toast.LENGTH_LONG).show();
						break;  
	        			
					//开关处理				
	        		case 1:
	        			break;
	        		case 2:	        			
	        			// Each tick reads the shared list again at the stored index, so the text
	        			// follows any update to that entry; this relies on the entry at nIndex
	        			// still being this device.
	        			textViewGz.setText("光强:"+((HashMap) myApp.getListDevice().get(nIndex)).get("extra"));	
	        			break;    		
					//设置属性错误				
	        		case 92:
		    	    	Toast.makeText(BrowDeviceGzActivity.this, "设置设备属性时出现错误!",Toast.LENGTH_LONG).show();						
						break;
					
					
	        		//设置名称
	        		case 15:
	        			textTitle.setText(strSbmc);	
	        			break;
	        		case 16:
		    	    	Toast.makeText(BrowDeviceGzActivity.this, "设置名称时出现错误!",Toast.LENGTH_LONG).show();						
						break;
					//设置区域
		    		case 13:
		    			textViewArea.setText("区域:"+strRoomMc);
			        	break;   
					case 14:
			    	    Toast.makeText(BrowDeviceGzActivity.this, "设置区域时出现错误!",Toast.LENGTH_LONG).show();						
						break;					
                	}
                    super.handleMessage(msg);  
                }  
        }; 
	    //控件设置
		layoutAd=(LinearLayout)findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams Param = layoutAd.getLayoutParams();
    	// The banner height is width/1.8286 times the scale; for example 360 and 2.0 give about
    	// 393 px.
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
				// Both the Timer and its task are cancelled before finish, so no further message 2
				// is posted. The refresh is also stopped in onDestroy.
				if (mTimerMsg!=null)  
				{
					mTimerMsg.cancel();
					mTimerMsg = null;
				}
				if (mTimerTaskMsg!=null)  
				{
					mTimerTaskMsg.cancel();
					mTimerTaskMsg = null;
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
				// The 130 by 100 dp popup becomes 390 by 300 px at density 3.0.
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
			    		intent.setClass(BrowDeviceGzActivity.this, YzareaActivity.class);  		
			    		// Request code 101 is matched in onActivityResult.
			    		startActivityForResult(intent, 101);
				    	
			    	}
				});    
				
				
				LinearLayout  menuName=(LinearLayout)view.findViewById(R.id.menuName);
				menuName.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						popupWindow.dismiss();
						
						XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceGzActivity.this, R.layout.view_finddialog).builder();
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
								// The field is set before the request, and success code 15 later
								// puts it in the title.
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
    	//光强处理
    	textViewGz=(TextView) findViewById(R.id.textViewGz);
    	// The Extra passed in is shown until the first timer tick replaces it.
    	textViewGz.setText("光强:"+strExtra);
    		
    	// 获取设备索引值
        nIndex=getDeviceIndex(strSbid);
        // If the device is not in the list, no timer is started and the reading stays as passed
        // in.
        if (nIndex>=0)
        {
		   	//定时更新显示数据
			   mTimerMsg = new Timer();      
			   mTimerTaskMsg = new TimerTask(){
			        public void run() {
			        	mHandler.sendEmptyMessage(2); 
			        }
			   };
			   // The first run comes after 1000 ms and then every 5000 ms, at 1 s, 6 s, 11 s and
			   // so on. The task runs on the Timer's own thread, so it only posts code 2.
			   mTimerMsg.schedule(mTimerTaskMsg, 1000, 5000);        
		}	    	    	   	
	}
    
    //获取索引
	private int getDeviceIndex(String strDeviceId){
        //读取信息
		int nIndex=-1;
		
		// A linear scan where the first matching "id" wins; every map must have a non-null "id",
		// since toString is called on it.
		for (int i=0;i<myApp.getListDevice().size();i++)
		{			
			if (((HashMap) myApp.getListDevice().get(i)).get("id").toString().equals(strDeviceId))
			{
				nIndex=i;
				break;
			}
		}
		
    	// Returns -1 for an empty list or when no id matches.
    	return nIndex;
    } 

	/**
     * 沉浸式状态栏 需要API版本为19或以上
     */
    private void setTranslucentStatus(boolean on) {

        // FLAG_TRANSLUCENT_STATUS is set or cleared on the window's attributes, and setAttributes
        // applies the changed copy.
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

    @Override
    protected void onDestroy() {
        // The back button may already have cleared these fields, so each is checked before it is
        // cancelled.
        if (mTimerMsg!=null)
        {
            mTimerMsg.cancel();
            mTimerMsg = null;
        }
        if (mTimerTaskMsg!=null)
        {
            mTimerTaskMsg.cancel();
            mTimerTaskMsg = null;
        }
        if (mHandler!=null)
        {
            // Codes 2 still in the queue are dropped so that no reading update reaches the views
            // after destroy.
            mHandler.removeMessages(2);
        }
        super.onDestroy();
    }
    
 

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {       
        // Only an OK result for request 101 is used; its extras must contain RoomMc and RoomId.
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
	    				// The chosen room is sent with the current name; the handler posts 13 on
	    				// success and 14 on an exception.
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
	    				// The new name is sent with the current strRoomId; the handler posts 15 on
	    				// success and 16 on an exception.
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

      
    
}

/*
 * Shows one device from the intent extras (its name, area and on/off switch state) and lets the
 * user flip the switch, rename the device or move it to another area. Each network request to
 * NetSDK runs on its own short-lived thread. The thread reports back by sending a numeric code to
 * mHandler, which updates views or shows a toast on the main thread. The string fields are shared
 * between the UI and those threads, so each request reads whatever name and room were current when
 * it ran. When the activity closes, it returns RESULT_OK only if the switch was used.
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

public class BrowDeviceKg1Activity extends Activity {
	/**
	 * Created in onCreate on the main thread, so messages sent from worker threads are handled on
	 * the UI thread, where the views may be touched.
	 */
	private Handler mHandler;
	MyApplication myApp;
	TextView textViewArea;
	ToggleButton toggleButtonKg1;
	TextView textViewKg1;
	PopupWindow popupWindow;
	
	String strSbid;
	String strBrand;
	String strType;
	String strExtra="";
	String strStatus="";
	String strRoomId;
	String strSbmc;
	String strRoomMc;
	
	LinearLayout layoutAd;
	LinearLayout layoutWait;
	/**
	 * Set to true by any click on the toggle and never reset; the back button reads it to decide
	 * whether to report RESULT_OK.
	 */
	boolean bSet=false;
	TextView textTitle;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_brow_device_kg1);
		
		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
		 {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager=new SystemBarTintManager(this); 
			tintManager.setStatusBarTintEnabled(true); 
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		 }
		 myApp=(MyApplication)getApplication();
		 
		 Bundle bundle = getIntent().getExtras();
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
		 
		 // Codes 13 and 15 report that an area or name request succeeded; 14, 16 and 92 report a
		 // failure. Codes 1 and 2 fall through with no visible effect. Code 91 shows a toast but
		 // is not sent by any of the methods here.
		 mHandler=new Handler() {
				@Override
				public void handleMessage(Message msg) 
				{
					switch(msg.what)
					{
					case 1:
						
						break;
					case 2:
						
						break;
					case 13:
						// Reads the field strRoomMc, which onActivityResult set before starting
						// the request.
						textViewArea.setText("区域:"+strRoomMc);
					    break;
					case 14:
						Toast.makeText(BrowDeviceKg1Activity.this,"设置区域时出现错误!", Toast.LENGTH_LONG).show();
						break;
					case 15:
						textTitle.setText(strSbmc);
						textViewKg1.setText(strSbmc);
						break;
					case 16:
						Toast.makeText(BrowDeviceKg1Activity.this,"设置名称时出现错误!", Toast.LENGTH_LONG).show();
						break;
					case 91:
						Toast.makeText(BrowDeviceKg1Activity.this,"获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
						break;
					case 92:
						Toast.makeText(BrowDeviceKg1Activity.this,"设置设备属性时出现错误!", Toast.LENGTH_LONG).show();
						break;
					}
					super.handleMessage(msg);
				}			
			};
			
		 layoutAd=(LinearLayout)findViewById(R.id.layoutAd);
         // ad area height follows the screen width at a fixed aspect ratio
         ViewGroup.LayoutParams para = layoutAd.getLayoutParams();
         // For example, with a width of 360 and a scale of 3.0, 360/1.8286 is about 196.87, times
         // 3.0 is about 590.6, which is truncated to 590 pixels.
         para.height = (int)((double)myApp.getiScreenWidthDpi()/1.8286*myApp.getfScreenScale());
         layoutAd.setLayoutParams(para);
         
         layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
         ImageButton imageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
         imageButtonLeft.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				// RESULT_OK is sent only after the switch has been toggled at least once.
 				if(bSet==true)
 					BrowDeviceKg1Activity.this.setResult(RESULT_OK);
 				BrowDeviceKg1Activity.this.finish();
 			}
    	 });
         ImageButton imageButtonRight=(ImageButton)findViewById(R.id.imageButtonRight);
         imageButtonRight.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				 // An existing popup is dismissed first, so repeated taps never stack menus.
 				 if(popupWindow==null)
 				 {
 					 
 				 }
 				 else
 				 {
 					 popupWindow.dismiss();
 					 popupWindow=null;
 				 }
 				 DisplayMetrics dm = new DisplayMetrics();
 				 getWindowManager().getDefaultDisplay().getMetrics(dm);
 				 float fScreenScale=dm.density;
 		         LayoutInflater layoutInflater = getLayoutInflater();
 		         View layout =  layoutInflater.inflate(R.layout.popmenudevice, null,false);
 		         // The size is given in density-independent units and scaled by hand. At density
 		         // 2.0 this is 260 by 200 pixels, and the drop-down offset below is 14 pixels.
 		         popupWindow = new PopupWindow(layout,(int)(130*fScreenScale),(int)(100*fScreenScale),true);
 		         popupWindow.setBackgroundDrawable(new BitmapDrawable());  
 		         popupWindow.showAsDropDown(v,0,(int)(7*fScreenScale));
 		         popupWindow.setFocusable(true);
 		         popupWindow.setOutsideTouchable(true);
 		         popupWindow.update();
 		         LinearLayout menuArea=(LinearLayout)layout.findViewById(R.id.menuArea);
 		         menuArea.setOnClickListener(new View.OnClickListener() {
 		        	 public void onClick(View v) {
 		        		 popupWindow.dismiss();
 		        		 Intent intent = new Intent();
 		                 intent.setClass(BrowDeviceKg1Activity.this, YzareaActivity.class);
 		                 // Request code 101 is matched in onActivityResult, where the chosen room
 		                 // is applied.
 		                 startActivityForResult(intent, 101);
 		        	 }
 				  });
 		         LinearLayout menuName=(LinearLayout)layout.findViewById(R.id.menuName);
 		         menuName.setOnClickListener(new View.OnClickListener() {
 		        	 public void onClick(View v) {
 		        		  popupWindow.dismiss();
 		        		  XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceKg1Activity.this,R.layout.view_finddialog).builder();
 		        		  final View dialogView = dialog.getDialogView();
 		 		          EditText editText=(EditText)dialogView.findViewById(R.id.editFind);
 		 		          editText.setText(strSbmc);
 		        		  dialog.setTitle("请输入设备名称");     
 		        		  dialog.setPositiveButton("确定",new View.OnClickListener() {
 		        			  public void onClick(View v) {
 		        				  EditText editText=(EditText)dialogView.findViewById(R.id.editFind);
 		         			      // The field is overwritten before the request is sent, so it
 		         			      // holds the typed name even if message 16 later reports a
 		         			      // failure.
 		         			      strSbmc=editText.getText().toString();
 		         			      SetDeviceName(strSbmc);
 		        			  }
 		        		  });
 		        		  dialog.setNegativeButton("取消",new View.OnClickListener() {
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
         textViewKg1=(TextView)findViewById(R.id.textViewKg1);
         
         // Extra must contain at least one '|', because element 1 is read directly. For example,
         // "0|1" splits into ["0","1"] and the toggle starts checked; "0|0" starts it unchecked.
         String []vsExtra=strExtra.split("\\|");
         textViewKg1.setText(strSbmc);
         if(vsExtra[1].equals("1"))
        	 toggleButtonKg1.setChecked(true);
         else
        	 toggleButtonKg1.setChecked(false);
         toggleButtonKg1.setOnClickListener( new View.OnClickListener() {
        	 public void onClick(View v) {
					bSet=true;
					// By the time onClick runs, the toggle has already changed state, so isChecked
					// gives the new state to send: "0" for off and "1" for on, both on endpoint
					// "14".
					if(toggleButtonKg1.isChecked()==false)
					{
						controlDevice("14","0");
					}
					else
					{
						controlDevice("14","1");
					}
        	 }
         } );
        
	}
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = this.getWindow();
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
	 * Sends one control value on a background thread. Only the one brand string checked below is
	 * handled; for any other brand nothing is sent and no message is posted, so the UI gets no
	 * feedback.
	 */
	private void controlDevice(final String strEp,final String strData)
  	{
      	new  Thread()
      	{
      		public void run()
      		{
      			try
      			{
      				if(strBrand.equals("物联"))
      				{
      					NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, strEp, strType, strData);
      					// Code 2 has no handler action, so a successful toggle stays silent.
      					mHandler.sendEmptyMessage(2);
      				}
      			}
      			catch(Exception e)
      			{
      				mHandler.sendEmptyMessage(92);
      			}
      		};
      	}.start();
  	}
	protected void onActivityResult( int requestCode, int resultCode,final Intent intent)
	{
		// Results from any other request code, or a cancelled area picker, are passed through
		// without changing the stored room.
		if(resultCode==RESULT_OK&&requestCode==101)
		{
			final Bundle bundle = intent.getExtras();
			strRoomMc=bundle.getString("RoomMc");
			strRoomId=bundle.getString("RoomId");
			// Both the name and the area go through the same sendSetDevMsg call. That call always
			// carries the current strSbmc together with the room id, so each change resends the
			// other value unchanged.
			SetDeviceArea(strRoomId);
		}
		
		super.onActivityResult(requestCode, resultCode, intent); 
	}
	/**
	 * The parameter hides the field of the same name; callers pass the field, so the two hold the
	 * same value here.
	 */
	private void SetDeviceArea(final String strRoomId)
    {
    	new  Thread()
    	{
    		public void run()
    		{
    			try
    			{
    				NetSDK.sendSetDevMsg(myApp.getWlGwId(),"2" ,strSbid, null, strSbmc, null,strRoomId, "14",null,null,null);
    				mHandler.sendEmptyMessage(13);
    			}
    			catch(Exception e)
    			{
    				mHandler.sendEmptyMessage(14);
    			}
    		};
    	}.start();
    }
	/**
	 * The parameter hides the strSbmc field. The room id is taken from the field, so a rename
	 * keeps the device's current area.
	 */
	private void SetDeviceName(final String strSbmc)
    {
    	new  Thread()
    	{
    		public void run()
    		{
    			try
    			{
    				NetSDK.sendSetDevMsg(myApp.getWlGwId(),"2" ,strSbid, null, strSbmc, null,strRoomId, "14",null,null,null);
    				mHandler.sendEmptyMessage(15);
    			}
    			catch(Exception e)
    			{
    				mHandler.sendEmptyMessage(16);
    			}
    		};
    	}.start();
    }

	/**
	 * Routing through performClick keeps a single exit path, so the RESULT_OK rule applies the
	 * same way to both back actions.
	 */
	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

/*
 * Shows and controls a device with two switch endpoints. onCreate reads the device's id, brand,
 * type, name, room and Extra string from the launching Intent, fills the title, area label,
 * endpoint labels and toggles, and wires up the buttons. Toggle clicks, renames and area changes
 * each start a background thread that calls NetSDK with the gateway id from MyApplication. Each
 * thread then posts a numeric code to mHandler, which changes the UI or shows an error toast on
 * the main thread. The strKg table and the strSbmc, strRoomId and strRoomMc fields are shared
 * between the UI callbacks and those threads.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.NetSDK;

import java.util.HashMap;

public class BrowDeviceKg2Activity extends Activity {
	private Handler mHandler;
	MyApplication myApp;
	/**
	 * strStatus and strExtra start empty, but onCreate overwrites both from the Intent extras
	 * before they are used.
	 */
	String strSbid,strBrand,strType,strStatus = "",strExtra = "";
	TextView textTitle,textViewArea;
	String strSbmc,strRoomId,strRoomMc;
	ToggleButton toggleButtonKg1,toggleButtonKg2;
	TextView textViewKg1,textViewKg2;
	/**
	 * One row per switch endpoint: row 0 goes with endpoint "14" and row 1 with "15"; column 0
	 * holds the display name and column 1 the state, "0" or "1".
	 */
	String[][] strKg;
	/**
	 * Becomes true after any toggle click, so leaving through the back button returns RESULT_OK to
	 * the caller.
	 */
	boolean bSet = false;
	LinearLayout layoutAd,layoutWait;
	/**
	 * Holds the menu popup that is showing now; each tap on the right button dismisses it and
	 * builds a new one.
	 */
	PopupWindow popupWindow;
	
	public BrowDeviceKg2Activity() {
		super();
		// The 2x2 table must exist before onCreate parses the Extra string into it.
		this.strKg = new String[2][2];
	}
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
		myApp=((MyApplication)this.getApplication());
		final Bundle extras=this.getIntent().getExtras();
		strSbid=extras.getString("Sbid");
		strBrand=extras.getString("Brand");
		strType=extras.getString("Type");
		strStatus=extras.getString("Status");
		strExtra=extras.getString("Extra");
		strSbmc=extras.getString("Name");
		strRoomId=extras.getString("RoomId");
		strRoomMc=extras.getString("RoomMc");
		textTitle=(TextView) findViewById(R.id.textTitle);
		textTitle.setText(extras.getString("Name"));
		// The Handler is created on the main thread, so background threads post a code here and
		// the UI is touched only on that thread.
		this.mHandler = new Handler() {  
			@Override  
			public void handleMessage(Message msg) {
				switch(msg.what){
				// Code 2 means a control command was sent and needs no UI change.
				case 2:
					break;
				case 91:
					Toast.makeText(BrowDeviceKg2Activity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 92:
					Toast.makeText(BrowDeviceKg2Activity.this, "设置设备属性时出现错误!", Toast.LENGTH_LONG).show();
					break;
				// Codes 13 and 15 show the room name or device name that was stored in a field
				// before the background call started.
				case 13:
					textViewArea.setText("区域:"+strRoomMc);
					break;
				case 14:
					Toast.makeText(BrowDeviceKg2Activity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 15:
					textTitle.setText(strSbmc);
					break;
				case 16:
					Toast.makeText(BrowDeviceKg2Activity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
					break;
				// Codes 17 and 18 reread the endpoint name that SetEpName has already written into
				// strKg.
				case 17:
					textViewKg1.setText(strKg[0][0]);
					break;
				case 18:
					textViewKg2.setText(strKg[1][0]);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		layoutAd=(LinearLayout)findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams layoutParamsXing=(ViewGroup.LayoutParams)layoutAd.getLayoutParams();
		// The ad area's height follows the screen width, for example 360 / 1.8286 ≈ 196.87, times
		// a scale of 3.0 ≈ 590.6, which the int cast turns into 590 pixels.
		layoutParamsXing.height=(int)((myApp.getiScreenWidthDpi()/1.8286)*myApp.getfScreenScale());
		layoutAd.setLayoutParams(layoutParamsXing);
		layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
		ImageButton imageButtonLeft=(ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The caller gets RESULT_OK only if a switch was toggled; otherwise the result is
				// left unset.
				if(bSet){
					BrowDeviceKg2Activity.this.setResult(RESULT_OK);
				}
				BrowDeviceKg2Activity.this.finish();
			}		
		});
		ImageButton imageButtonRight=(ImageButton) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(final View v) {
				// Any popup still showing is dismissed first, so a second tap does not stack
				// popups.
				if(popupWindow!=null){
					popupWindow.dismiss();
					popupWindow=null;
				}
				DisplayMetrics dm = new DisplayMetrics();
	            getWindowManager().getDefaultDisplay().getMetrics(dm);
	            float density = dm.density;
	            LayoutInflater layoutInflater=getLayoutInflater();
		    	View view=layoutInflater.inflate(R.layout.popmenudevice2, null,false);
		    	// Sizes are in dp turned into pixels: at density 2.0 the popup is 360x420 px and
		    	// sits 14 px below the button.
		    	popupWindow=new PopupWindow(view,(int) (180*density), (int) (210*density), true);
		    	// A background drawable is set so that the outside-touch setting below can dismiss
		    	// the popup.
		    	popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(v,0, (int)(7*density));
		        popupWindow.setFocusable(true);  
		        popupWindow.setOutsideTouchable(true);  
		        popupWindow.update();
				LinearLayout menuArea=(LinearLayout) view.findViewById(R.id.menuArea);
		        menuArea.setOnClickListener(new LinearLayout.OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent intent=new Intent();
						intent.setClass(BrowDeviceKg2Activity.this,YzareaActivity.class);			
						// Request code 101 is the one onActivityResult checks to apply the chosen
						// room.
						BrowDeviceKg2Activity.this.startActivityForResult(intent,101);
					}        	
		        });
		        LinearLayout menuDevName=(LinearLayout) view.findViewById(R.id.menuDevName);
		        menuDevName.setOnClickListener(new LinearLayout.OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						XksoftAlertDialog xksoftAlertDialog=new XksoftAlertDialog(BrowDeviceKg2Activity.this,R.layout.view_finddialog).builder();
						final View dialogView=xksoftAlertDialog.getDialogView();
						EditText editFind=(EditText) dialogView.findViewById(R.id.editFind);
						editFind.setText(strSbmc);
						xksoftAlertDialog.setTitle("请输入设备名称");					
						xksoftAlertDialog.setPositiveButton("确定",new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								EditText editFind=(EditText) dialogView.findViewById(R.id.editFind);
								// The new name is stored before the thread starts; the title
								// changes only when code 15 comes back.
								BrowDeviceKg2Activity.this.strSbmc=editFind.getText().toString();
								BrowDeviceKg2Activity.this.SetDeviceName(strSbmc);
							}
						});	
						xksoftAlertDialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {}
						});	
						xksoftAlertDialog.show();
					}        	
		        });
		        LinearLayout menuEpName1=(LinearLayout) view.findViewById(R.id.menuEpName1);
		        menuEpName1.setOnClickListener(new LinearLayout.OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						XksoftAlertDialog xksoftAlertDialog=new XksoftAlertDialog(BrowDeviceKg2Activity.this,R.layout.view_finddialog).builder();
						final View dialogView=xksoftAlertDialog.getDialogView();
						EditText editFind=(EditText) dialogView.findViewById(R.id.editFind);
						editFind.setText(strKg[0][0]);
						xksoftAlertDialog.setTitle("请输入设备名称");					
						xksoftAlertDialog.setPositiveButton("确定",new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								EditText editFind=(EditText) dialogView.findViewById(R.id.editFind);
								// Row 0's name is edited, and it is sent for endpoint "14".
								BrowDeviceKg2Activity.this.strKg[0][0]=editFind.getText().toString();
								BrowDeviceKg2Activity.this.SetEpName("14",strKg[0][0]);
							}
						});	
						xksoftAlertDialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {}
						});	
						xksoftAlertDialog.show();
					}        	
		        });
		        LinearLayout menuEpName2=(LinearLayout) view.findViewById(R.id.menuEpName2);
		        menuEpName2.setOnClickListener(new LinearLayout.OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						XksoftAlertDialog xksoftAlertDialog=new XksoftAlertDialog(BrowDeviceKg2Activity.this,R.layout.view_finddialog).builder();
						final View dialogView=xksoftAlertDialog.getDialogView();
						EditText editFind=(EditText) dialogView.findViewById(R.id.editFind);
						editFind.setText(strKg[1][0]);
						xksoftAlertDialog.setTitle("请输入设备名称");					
						xksoftAlertDialog.setPositiveButton("确定",new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								EditText editFind=(EditText) dialogView.findViewById(R.id.editFind);
								// Row 1's name is edited, and it is sent for endpoint "15".
								BrowDeviceKg2Activity.this.strKg[1][0]=editFind.getText().toString();
								BrowDeviceKg2Activity.this.SetEpName("15",strKg[1][0]);
							}
						});	
						xksoftAlertDialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {}
						});	
						xksoftAlertDialog.show();
					}        	
		        });
			}		
		});
		textViewArea=(TextView)findViewById(R.id.textViewArea);
		textViewArea.setText("区域:"+extras.getString("RoomMc"));
		toggleButtonKg1=(ToggleButton)findViewById(R.id.toggleButtonKg1);
		toggleButtonKg2=(ToggleButton)findViewById(R.id.toggleButtonKg2);
		textViewKg1=(TextView)findViewById(R.id.textViewKg1);
		textViewKg2=(TextView)findViewById(R.id.textViewKg2);
		System.out.println("extra:"+strExtra);
		// Extra holds "name|state,name|state" for the two switch endpoints
		String[] aKg=strExtra.split(",");
		String[] aKg1=aKg[0].split("\\|");
		String[] aKg2=aKg[1].split("\\|");
		strKg[0][0]=aKg1[0];
		strKg[0][1]=aKg1[1];
		strKg[1][0]=aKg2[0];
		strKg[1][1]=aKg2[1];
		textViewKg1.setText(strKg[0][0]);
		textViewKg2.setText(strKg[1][0]);
		// Only the state "1" checks a toggle; any other value leaves it unchecked.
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
		
		toggleButtonKg1.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The flag is set before the command is sent, whether or not the send later
				// succeeds.
				bSet=true;
				// A ToggleButton flips its checked state before onClick runs, so isChecked()
				// already gives the new state: unchecked sends "0".
				if(!toggleButtonKg1.isChecked()){
					controlDevice("14", "0");
					strKg[0][1]="0";
				}else{
					controlDevice("14", "1");
					strKg[0][1]="1";
				}
			}			
		});
		toggleButtonKg2.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				bSet=true;
				if(!toggleButtonKg2.isChecked()){
					controlDevice("15", "0");
					strKg[1][1]="0";
				}else{
					controlDevice("15", "1");
					strKg[1][1]="1";
				}
			}			
		});
	}
	@TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The flag is ORed in or masked out, and setAttributes is needed for the changed flags to
        // take effect.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	private void controlDevice(final String strEp,final String strData){
		new Thread(){
			@Override  
			public void run(){
				try{
					// The command is sent only for the brand literal checked here; for any other
					// brand nothing is sent and no code is posted.
					if(strBrand.equals("物联")){
						NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, strEp, strType, strData);
						mHandler.sendEmptyMessage(2);
					}
				}catch(Exception e){
					// Any exception from the send becomes code 92, which shows the set-attribute
					// error toast.
					mHandler.sendEmptyMessage(92);
				}
			}
		}.start();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode==RESULT_OK){
			// Only a successful return from the room picker started with code 101 changes the
			// area; cancelling leaves strRoomId and strRoomMc as they were.
			if(requestCode==101){
				final Bundle bundle=data.getExtras();
				strRoomMc=bundle.getString("RoomMc");
				strRoomId=bundle.getString("RoomId");
				SetDeviceArea(strRoomId);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void SetDeviceArea(final String strRoomId){
		new Thread(){
			@Override  
			public void run(){
				try{
					// The current strSbmc is passed along with the new room, so the device keeps
					// its name.
					NetSDK.sendSetDevMsg(myApp.getWlGwId(),"2", strSbid, null, strSbmc, null, strRoomId, "14",null,null,null);
					mHandler.sendEmptyMessage(13);
				}catch(Exception e){
					mHandler.sendEmptyMessage(14);
				}
			}
		}.start();
	}
	private void SetDeviceName(final String strName){
		new Thread(){
			@Override
			public void run(){
				try{
					// The current strRoomId is passed along with the new name, so the device keeps
					// its room.
					NetSDK.sendSetDevMsg(myApp.getWlGwId(),"2", strSbid, null, strName, null, strRoomId, "14", null, null, null);
					mHandler.sendEmptyMessage(15);
				}catch(Exception e){
					mHandler.sendEmptyMessage(16);
				}
			}
		}.start();
	}
	private void SetEpName(final String ep,final String epName){
		new Thread(){
			@Override  
			public void run(){
				try{
					// strKg is written again here, so the name is in place even for callers that
					// did not store it first.
					if(ep.equals("14")){
						strKg[0][0]=epName;
					}else if(ep.equals("15")){
						strKg[1][0]=epName;
					}
					// The matching device entry is rebuilt from strKg. For example, names A and B
					// with states "1" and "0" give the status "A:开  |  B:关" and the extra
					// "A|1,B|0", which is the same format onCreate parses.
					for(int i=0;i<myApp.getListDevice().size();i++){
						String sbid=((HashMap)myApp.getListDevice().get(i)).get("id").toString();
						if(sbid.equals(strSbid)){
							String strDataString,strExtra="";
							if(strKg[0][1].equals("0")){
								strDataString=strKg[0][0]+ ":关";
								strExtra=strKg[0][0]+"|"+strKg[0][1];
							}else{
								strDataString=strKg[0][0]+ ":开";
								strExtra=strKg[0][0]+"|"+strKg[0][1];
							}
							if(strKg[1][1].equals("0")){
								strDataString+="  |  "+strKg[1][0]+ ":关";
								strExtra+=","+strKg[1][0]+"|"+strKg[1][1];
							}else{
								strDataString+="  |  "+strKg[1][0]+ ":开";
								strExtra+=","+strKg[1][0]+"|"+strKg[1][1];
							}
							((HashMap)myApp.getListDevice().get(i)).put("status", strDataString);
							((HashMap)myApp.getListDevice().get(i)).put("extra", strExtra);
							break;
						}
					}
					// The entry in the application's list is updated before the network call, so
					// it keeps the new name even if the call throws.
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, null, null, strRoomId, ep,null, epName, null);
					if(ep.equals("14")){
						mHandler.sendEmptyMessage(17);
					}else if(ep.equals("15")){
						mHandler.sendEmptyMessage(18);			
					}
				}catch(Exception e){
					// A failure here posts the same code 16 as a device rename, so it shows the
					// same toast.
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

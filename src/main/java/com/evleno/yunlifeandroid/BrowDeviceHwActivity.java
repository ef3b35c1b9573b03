/*
 * Shows one device's detail screen, with an arm/disarm toggle, an area label and a title, and lets
 * the user rename the device or move it to another area. onCreate reads the device's id, brand,
 * type, name, room and status from the launching intent, sizes the layout and wires the listeners.
 * Each change goes to the gateway through NetSDK on a new thread, and that thread posts a result
 * code to mHandler so views change only on the main thread. The area change runs through
 * YzareaActivity and onActivityResult with request code 101.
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

public class BrowDeviceHwActivity extends Activity {

	MyApplication myApp;
	TextView textTitle;
	String strSbid;
	String strBrand;
	String strType;
	LinearLayout layoutAd;
	String strExtra;
	/**
	 * Created in onCreate on the main thread. Codes 13 and 15 refresh the area label and title
	 * after a successful change, 14, 16, 91 and 92 show error toasts, 1 resyncs the toggle from
	 * strStatus, and 2 does nothing.
	 */
	private Handler mHandler;
	LinearLayout layoutWait;
	String strStatus;
	TextView textViewArea;
	PopupWindow popupWindow;
	String strRoomMc;
	String strRoomId;
	String strSbmc;
	ToggleButton toggleButtonKg;
	/**
	 * Set only by the toggle, so the back button returns RESULT_OK after an arm/disarm change but
	 * not after a rename or area change.
	 */
	boolean bSet;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strStatus="";
		strExtra="";
		bSet=false;
		
		setContentView(R.layout.activity_brow_device_hw);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 设置状态栏透明
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 设置状态栏颜色
			tintManager.setStatusBarTintEnabled(true);
			// 使用我们自己的状态栏颜色
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		myApp = (MyApplication) this.getApplication();
		
		// Assumes extras are present; a missing Status extra would make the equals call below
		// throw.
		Bundle bundle = this.getIntent().getExtras();
		strSbid = bundle.getString("Sbid");
		strBrand = bundle.getString("Brand");
		strType = bundle.getString("Type");
		strSbmc = bundle.getString("Name");
		strRoomId = bundle.getString("RoomId");
		strRoomMc = bundle.getString("RoomMc");

		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText( bundle.getString("Name") );

		// 信息处理
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 13:
					textViewArea.setText("区域:" + strRoomMc);
					break;
				case 14:
					Toast.makeText(BrowDeviceHwActivity.this, "设置区域时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				case 15:
					textTitle.setText(strSbmc);
					break;
				case 16:
					Toast.makeText(BrowDeviceHwActivity.this, "设置名称时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				case 91:
					Toast.makeText(BrowDeviceHwActivity.this, "获取设备属性时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				case 92:
					Toast.makeText(BrowDeviceHwActivity.this, "设置设备属性时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					if( strStatus.equals("布防") ) {
						toggleButtonKg.setChecked(true);
					}else{
						toggleButtonKg.setChecked(false);
					}
					break;
				case 2:
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		layoutAd = (LinearLayout)findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams para = layoutAd.getLayoutParams();
		// Height comes from screen width in dp divided by 1.8286, then scaled to pixels; for
		// example 360 / 1.8286 ≈ 196.9, times a scale of 3.0 ≈ 590 px after truncation.
		para.height = (int) ((myApp.getiScreenWidthDpi() / 1.8286)*myApp.getfScreenScale());
		layoutAd.setLayoutParams(para);
		
		layoutWait = (LinearLayout)findViewById(R.id.layoutWait);

		ImageButton btnFanhui = (ImageButton) findViewById(R.id.imageButtonLeft);
		btnFanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( bSet ){
					setResult(RESULT_OK);
				}
				
				finish();
			}
		});

		ImageButton btnSet = (ImageButton) findViewById(R.id.imageButtonRight);
		btnSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses any popup still open so repeated taps never stack menus.
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				DisplayMetrics dm = new DisplayMetrics();
				// 取得窗口属性
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				float density = dm.density;

				View popupWindow_view = getLayoutInflater().inflate(
						R.layout.popmenudevice, null, false);
				// Sizes are given in dp and converted with density; at density 2.0 the menu is 260
				// by 200 px and drops 14 px below the button.
				popupWindow = new PopupWindow(popupWindow_view,
						(int) (130 * density), (int) (100 * density), true);
				// An empty background drawable lets a tap outside the popup dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(v, 0, (int) (7 * density));
				// 使其聚焦
				popupWindow.setFocusable(true);
				// 设置允许在外点击消失
				popupWindow.setOutsideTouchable(true);
				// 刷新状态
				popupWindow.update();
				
				LinearLayout menuArea = (LinearLayout)popupWindow_view.findViewById(R.id.menuArea);
				menuArea.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						// 打开区域设置界面
						Intent intent = new Intent();
						intent.setClass(BrowDeviceHwActivity.this,
								YzareaActivity.class);
						// The chosen area comes back in onActivityResult under request code 101.
						BrowDeviceHwActivity.this.startActivityForResult(intent, 101);
					}
				});				
				
				LinearLayout menuName = (LinearLayout)popupWindow_view.findViewById(R.id.menuName);
				menuName.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						String strTitle = "请输入设备名称";
						XksoftAlertDialog xksDialog = new XksoftAlertDialog(
								BrowDeviceHwActivity.this,
								R.layout.view_finddialog).builder();
						final View dialogView = xksDialog.getDialogView();
						EditText editFind = (EditText) dialogView
								.findViewById(R.id.editFind);
						editFind.setText( strSbmc );
						xksDialog.setTitle(strTitle);
						xksDialog.setPositiveButton("确定",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										EditText editFind = (EditText) dialogView
												.findViewById(R.id.editFind);
										// The field takes the typed name before the call, so it
										// keeps that name even if the call fails, while the title
										// changes only when code 15 arrives.
										strSbmc = editFind.getText().toString();
										SetDeviceName(strSbmc);
									}
								});
						xksDialog.setNegativeButton("取消",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});

						xksDialog.show();
					}
				});
			}
		});	
		
		
		textViewArea = (TextView)findViewById(R.id.textViewArea);
		textViewArea.setText("区域:" + strRoomMc);
		
		strStatus = bundle.getString("Status");
		toggleButtonKg = (ToggleButton)findViewById(R.id.toggleButtonKg);
		// Only the exact value "布防" checks the toggle; any other status leaves it unchecked.
		if( strStatus.equals("布防") ){
			toggleButtonKg.setChecked(true);
		} else {
			toggleButtonKg.setChecked(false);
		}
		
		toggleButtonKg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				bSet = true;

				// isChecked already shows the new state when the click arrives, so an unchecked
				// toggle means the user just disarmed.
				if (!toggleButtonKg.isChecked()) {
					strStatus = "撤防";
					setStatus(strStatus);
				} else {
					strStatus = "布防";
					setStatus(strStatus);
				}
			}
		});
		
	}
	
	
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The translucent status flag is ORed in to turn it on and masked out to turn it off,
        // leaving the other window flags as they were.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    /**
     * 设置设备状态
     */
	private void setStatus(final String status){
		new Thread(){
			 public void run(){
				 try{
					// Only brand "物联" sends anything; for other brands the thread ends without
					// posting a message, so neither code 2 nor 92 arrives.
					if( strBrand.equals("物联") ){
						String strExtra = "0";
						// The last argument is "1" for armed and "0" for every other status.
						if( status.equals("布防") )
							strExtra = "1";
						NetSDK.sendSetDevMsg(myApp.getWlGwId(), "0", strSbid, "", "", "", "", "14", strType, "", strExtra);
						mHandler.sendEmptyMessage(2);
					}
				 }catch (Exception e) {
					 mHandler.sendEmptyMessage(92);
				 }
			 }
		}.start(); 
		 
	}	    
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				// The returned intent must carry RoomMc and RoomId; both fields change before the
				// call, and the label is redrawn only on code 13.
				Bundle bundle = data.getExtras();
				strRoomMc = bundle.getString("RoomMc");
				strRoomId = bundle.getString("RoomId");
								
				SetDeviceArea( strRoomId );
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 修改设备区域信息
	 */
	private void SetDeviceArea(final String strRoomId){
		new Thread(){
			 public void run(){
				 try{
					// Sends the same message as a rename, passing the current name together with
					// the new room, so either change updates both values.
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null, strRoomId, "14", null, null, null);
						mHandler.sendEmptyMessage(13);
					 }catch (Exception e) {
						mHandler.sendEmptyMessage(14);
					 }
			 }
		}.start(); 
		 
	}
	
	/**
	 * 修改设备名称
	 */
	private void SetDeviceName(final String strSbmc){
		new Thread(){
			 public void run(){
				 try{
					// The parameter hides the field strSbmc, while strRoomId here is the field
					// holding the current room.
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null, strRoomId, "14", null, null, null);
						mHandler.sendEmptyMessage(15);
					 }catch (Exception e) {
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

/*
 * Shows one switch-type device: the intent extras give its id, brand, area, title and gateway
 * details, and a toggle button turns it on or off. Tapping the toggle stores 开 or 关 in strStatus
 * and sends a scene message through NetSDK, using the gateway id held by the application. mHandler
 * handles codes 1 and 2 the same way: it writes strStatus into the status text and sets the toggle
 * off only for 关. Codes 91 and 92 show error toasts.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.NetSDK;

public class BrowDeviceActivity extends Activity {
	LinearLayout layoutAd;
	LinearLayout layoutWait;
	MyApplication myApp;
	
	String strSbid;
	String strBrand;
	String strGwid;
	String strGwip;
	String strGwpwd;
	private		Handler mHandler;
	ToggleButton toggleButtonKg;
	TextView textViewStatus;
	String strStatus="";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device);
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
		strBrand = bundle.getString("Brand");
		strGwip = bundle.getString("Gwip");
		strGwid = bundle.getString("Gwid");
		strGwpwd = bundle.getString("Gwpwd");
		TextView textViewTitle = (TextView) findViewById(R.id.textTitle);
		textViewTitle.setText(bundle.getString("Mc"));
		// Created in onCreate, so it runs on the main thread where views may change; any status
		// other than 关, including an empty one, checks the toggle.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					textViewStatus.setText("状态:" + strStatus);
					if (strStatus.equals("关")) {
						toggleButtonKg.setChecked(false);
					} else {
						toggleButtonKg.setChecked(true);
					}
					break;
				case 2:
					textViewStatus.setText("状态:" + strStatus);
					if (strStatus.equals("关")) {
						toggleButtonKg.setChecked(false);
					} else {
						toggleButtonKg.setChecked(true);
					}
					break;
				case 91:
					Toast.makeText(BrowDeviceActivity.this,"获取设备属性时出现错误!",Toast.LENGTH_LONG).show();
					break;
				case 92:
					Toast.makeText(BrowDeviceActivity.this,"设置设备属性时出现错误!",Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};	
		layoutAd = (LinearLayout) findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams linearParams =layoutAd.getLayoutParams(); //取控件layoutAd当前的布局参数
		// Same aspect ratio as the other device screen: width divided by 1.8286 and multiplied by
		// the scale, truncated to an int.
		linearParams.height =(int)((double)myApp.getiScreenWidthDpi()/(double)1.8286*(double)myApp.getfScreenScale());// 控件的高按屏幕宽度比例设置
		layoutAd.setLayoutParams(linearParams);			
		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);
    	ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonLeft);
    	imageButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			// Closes without returning a result.
    			finish();
    		} 
    	});
    	TextView textViewArea = ((TextView)findViewById(R.id.textViewArea));
    	textViewArea.setText("位置:" + bundle.getString("Area"));
    	textViewArea = ((TextView)findViewById(R.id.textViewBrand));
    	textViewArea.setText("品牌:" + bundle.getString("Brand"));
    	textViewStatus = ((TextView)findViewById(R.id.textViewStatus));
    	toggleButtonKg = (ToggleButton) findViewById(R.id.toggleButtonKg);
    	toggleButtonKg.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// A ToggleButton has already flipped its state when onClick runs, so isChecked
    				// here gives the new state.
    				toggleButtonKg.setChecked(toggleButtonKg.isChecked());
    				if (toggleButtonKg.isChecked()) {
    					strStatus = "开";
    				} else {
    					strStatus = "关";
    				}
    				// The last argument is 2 when the toggle is now on and 1 when it is off; the
    				// call runs on the main thread and its result is not read.
    				NetSDK.sendSetSceneMsg(myApp.getWlGwId(),"0", "3","","", toggleButtonKg.isChecked() ? "2" : "1");
    			}
        }); 
    }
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
}

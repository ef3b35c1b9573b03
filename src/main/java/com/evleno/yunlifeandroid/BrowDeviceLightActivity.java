/*
 * Shows and controls one networked light device: onCreate reads the device fields from the
 * launching intent's extras, restores the switches and sliders from the Extra code, and wires
 * every control to send command strings through NetSDK. Each command goes through controlDevice
 * onto a single background thread, while area and name changes run on their own threads.
 * Background work reports back only by posting message codes to mHandler, which updates views or
 * shows a toast on the UI thread. The bChange flag mutes slider listeners while the code moves
 * sliders itself. The bSet flag decides whether leaving returns RESULT_OK.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.NetSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowDeviceLightActivity extends Activity {
	
    String strSbid;
	String strSbmc;
	String strBrand;
	String strType;
	String strExtra;
	String strStatus;
	MyApplication myApp;
	/**
	 * Set by any user command (switch click or slider move with the switch on); when true, the
	 * back button returns RESULT_OK instead of the default result.
	 */
	boolean bSet = false;
	
	TextView textTitle;
	PopupWindow popupWindow;
	
    String strRoomId;
    String strRoomMc;
    
    LinearLayout layoutAd;
	LinearLayout layoutWait;
	
	/**
	 * While true, the four slider listeners return before sending anything, so the code can move
	 * sliders programmatically without sending commands back to the device.
	 */
	boolean bChange = false;
	
	SeekBar seekBarBright;
	SeekBar seekBarR;
	SeekBar seekBarG;
	SeekBar seekBarB;
	ToggleButton toggleButtonKg1;
	ToggleButton toggleButtonKg2;
	TextView textViewArea;
	
	private Handler mHandler;
	// One sender, so the commands reach the device in the order the user gave them.
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_light);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
		
		myApp = (MyApplication)getApplication();		
    	
     	Intent intent = getIntent();
     	// The extras bundle must be present and must hold Extra and Status, because later code
     	// calls methods on those strings without null checks.
     	Bundle bundleRet = intent.getExtras();
     	strSbid = bundleRet.getString("Sbid");
     	strBrand = bundleRet.getString("Brand");
     	strType = bundleRet.getString("Type");
     	strExtra = bundleRet.getString("Extra");
     	strStatus = bundleRet.getString("Status");
     	strSbmc = bundleRet.getString("Name");
     	strRoomId = bundleRet.getString("RoomId");
     	strRoomMc = bundleRet.getString("RoomMc");
     	
     	textTitle = (TextView)findViewById(R.id.textTitle);
     	textTitle.setText(bundleRet.getString("Name"));
     	
     	// Codes 13 and 15 refresh the area label and title from fields set before the request.
     	// Codes 14, 16 and 92 show errors for the area, name and control requests. Code 2 follows
     	// a sent command and does nothing. Codes 1 and 91 are handled but never posted by this
     	// class.
     	mHandler = new Handler() {
    		@Override
    	    public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case 1:
    				break;
    			case 2:
    				break;
    			case 13:
    				textViewArea.setText("区域:" + strRoomMc);
    				break;
    			case 14:
    				Toast.makeText(BrowDeviceLightActivity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
    				break;
    			case 15:
    				textTitle.setText(strSbmc);
    				break;
    			case 16:
    				Toast.makeText(BrowDeviceLightActivity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
    				break;
    			case 91:
    				Toast.makeText(BrowDeviceLightActivity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
    				break;
    			case 92:
    				Toast.makeText(BrowDeviceLightActivity.this, "设置设备属性时出现错误!", Toast.LENGTH_LONG).show();
    				break;
    			}
    			super.handleMessage(msg);
    		}
    	};
    	
    	seekBarBright = (SeekBar)findViewById(R.id.seekBarBright);
    	seekBarR = (SeekBar)findViewById(R.id.seekBarR);
    	seekBarG = (SeekBar)findViewById(R.id.seekBarG);
        seekBarB = (SeekBar)findViewById(R.id.seekBarB);
        
    	layoutAd = (LinearLayout) findViewById(R.id.layoutAd);
    	android.view.ViewGroup.LayoutParams params = layoutAd.getLayoutParams();
    	// The banner height scales the stored width by 1/1.8286 and by the screen scale. For
    	// example, width 360 and scale 3 give 360/1.8286×3 ≈ 590.6, truncated to 590.
    	params.height = (int)(myApp.getiScreenWidthDpi()/1.8286*myApp.getfScreenScale());
    	layoutAd.setLayoutParams(params);	
    	
    	layoutWait = (LinearLayout) findViewById(R.id.layoutWait);
    	
    	ImageButton ibLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
        ibLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bSet) {
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		});
        
        ImageButton ibRight = (ImageButton)findViewById(R.id.imageButtonRight);
        ibRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any open menu is dismissed and dropped first, so repeated taps never leave two
				// popups showing.
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				final DisplayMetrics dm = new DisplayMetrics();		
		    	getWindowManager().getDefaultDisplay().getMetrics(dm);
		    	final float density = dm.density;
		        View popView = getLayoutInflater().inflate(R.layout.popmenudevice, null, false);
		        // The menu size is given in dp and converted with the display density. At density
		        // 2 the popup is 260×200 px and drops 14 px below the button.
		        popupWindow = new PopupWindow(popView,(int)(130*density),(int)(100*density),true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(v, 0, (int)(7*density));
				popupWindow.setFocusable(true); 
				popupWindow.setOutsideTouchable(true); 
				popupWindow.update();
				LinearLayout layoutArea = (LinearLayout)popView.findViewById(R.id.menuArea);
				layoutArea.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent intent = new Intent();
						intent.setClass(BrowDeviceLightActivity.this, YzareaActivity.class);
						// Request code 101 is the only one onActivityResult acts on, where the
						// chosen room is read back.
						startActivityForResult(intent, 101);
					}
		        });
				LinearLayout layoutName = (LinearLayout)popView.findViewById(R.id.menuName);
				layoutName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						final XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceLightActivity.this, R.layout.view_finddialog).builder();
						final View dialogView = dialog.getDialogView();
						EditText stendFind = (EditText) dialogView.findViewById(R.id.editFind);
						stendFind.setText(strSbmc);
						dialog.setTitle("请输入设备名称");
						dialog.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								EditText stendFind = (EditText) dialogView.findViewById(R.id.editFind);
								// strSbmc takes the typed name before the request finishes, and
								// the handler's code 15 then shows that field as the title. If the
								// request fails, the field keeps the new name even though the
								// title does not change.
								strSbmc = stendFind.getText().toString();
								SetDeviceName(strSbmc);
							}
						});
						dialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						dialog.show();
					}
		        });
			}
		});
        
        seekBarBright.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
    		@Override
    		public void onStopTrackingTouch(SeekBar seek) {
    		}
    		@Override
    		public void onStartTrackingTouch(SeekBar seek) {
    		}
    		@Override
    		public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
    			System.out.println("bright:"+progress);
    			// Brightness is sent only when the main switch is on. The progress is zero-padded
    			// to three digits, so 7 becomes "007". The "D" prefix is used when all three
    			// colour sliders are at zero, and "2" otherwise, giving for example "D007".
    			if (bChange) return;
    			if (toggleButtonKg1.isChecked()){
    				bSet = true;
    				String str = Integer.toString(progress);
    				while (str.length() < 3) str = "0" + str;
    				if ((seekBarR.getProgress() == 0) && (seekBarG.getProgress() == 0) && (seekBarB.getProgress() == 0)){
    					controlDevice("D" + str);
    				}else{
    					controlDevice("2" + str);
    				}
    			}
    		}
        });
        
        seekBarR.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
    		@Override
    		public void onStopTrackingTouch(SeekBar seek) {
    		}
    		@Override
    		public void onStartTrackingTouch(SeekBar seek) {
    		}
    		@Override
    		public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
    			System.out.println("r:"+progress);
    			if (bChange) return;
    			SendCtrlRGB();
    		}
        });
        
        seekBarG.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
    		@Override
    		public void onStopTrackingTouch(SeekBar seek) {
    		}
    		@Override
    		public void onStartTrackingTouch(SeekBar seek) {
    		}
    		@Override
    		public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
    			System.out.println("g:"+progress);
    			if (bChange) return;
    			SendCtrlRGB();
    		}
        });
        
        seekBarB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
    		@Override
    		public void onStopTrackingTouch(SeekBar seek) {
    		}
    		@Override
    		public void onStartTrackingTouch(SeekBar seek) {
    		}
    		@Override
    		public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
    			System.out.println("b:"+progress);
    			if (bChange) return;
    			SendCtrlRGB();
    		}
        });
        
        textViewArea = (TextView)findViewById(R.id.textViewArea);
    	textViewArea.setText("区域:"+strRoomMc);
        
        toggleButtonKg1 = (ToggleButton)findViewById(R.id.toggleButtonKg1);
        toggleButtonKg2 = (ToggleButton)findViewById(R.id.toggleButtonKg2);
        
        // The first two characters of Extra select how to restore the controls, so Extra must have
        // at least two characters. The "01" branch also reads characters 2–8.
        if (strExtra.substring(0,2).equals("44")){
        	if (strStatus.equals("开")){
        		toggleButtonKg1.setChecked(true);
        		bChange = true;
        		// Two hex digits give the brightness, so Extra "44FF" restores the slider to 255.
        		// The slider only moves when the status is on.
        		seekBarBright.setProgress(Integer.parseInt(strExtra.substring(2,4), 16));
        		bChange = false;
        	}
        }else if (strExtra.substring(0,2).equals("09")){
        	if (strStatus.equals("开")){
        		toggleButtonKg1.setChecked(true);
        		toggleButtonKg2.setChecked(true);
        	}
        }else if (strExtra.substring(0,2).equals("01")){
        	// In this branch the colour sliders are restored from three hex pairs whatever the
        	// status is. For example, "01FF8000" gives R=255, G=128 and B=0.
        	toggleButtonKg1.setChecked(true);
        	bChange = true;
        	seekBarR.setProgress(Integer.parseInt(strExtra.substring(2,4), 16));
    		seekBarG.setProgress(Integer.parseInt(strExtra.substring(4,6), 16));
    		seekBarB.setProgress(Integer.parseInt(strExtra.substring(6,8), 16));
    		bChange = false;
        }
        
    	// The click fires after the toggle has already flipped, so isChecked() is the new state.
    	// Status and Extra are rewritten in the same form that onCreate parses, keeping the fields
    	// consistent with what was sent.
    	toggleButtonKg1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bSet=true;
				if (toggleButtonKg1.isChecked()){
					strStatus = "开";
					strExtra = "44FF";
					controlDevice("D255");
					// Sliders are reset with bChange raised so these resets do not queue more
					// commands after the one just sent.
					bChange = true;
					seekBarBright.setProgress(255);
					seekBarR.setProgress(0);
		    		seekBarG.setProgress(0);
		    		seekBarB.setProgress(0);
					bChange = false;
				}else{
					strStatus = "关";
					strExtra = "4400";
					controlDevice("D000");
					bChange = true;
					seekBarBright.setProgress(0);
					seekBarR.setProgress(0);
		    		seekBarG.setProgress(0);
		    		seekBarB.setProgress(0);
					bChange = false;
				}
			}
    	});
    	
    	toggleButtonKg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bSet=true;
				if (toggleButtonKg2.isChecked()){
					strStatus = "开";
					strExtra = "0901";
					controlDevice("91");
					// Turning the second switch on also marks the main switch checked, so sliders
					// start sending commands. setChecked does not run the main switch's click
					// listener, so no extra command is sent.
					toggleButtonKg1.setChecked(true);
				}else{
					strStatus = "关";
					strExtra = "0900";
					controlDevice("90");
				}
			}
    	});
		
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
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
	
    private void controlDevice(final String strData){
    	// Each command runs on the single sender thread. Only results are handed to the UI thread
    	// through mHandler.
    	sender.execute(new Runnable() {
			public void run() {
				try {
					// Only devices of this brand are sent anything. For any other brand the task
					// ends silently with no message posted.
					if(strBrand.equals("物联")){
						NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, "14", strType, strData);
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(92);
				}
			}
    	});
    }
    
    /**
     * Colours are sent only while the main switch is on. Each channel is padded to three digits,
     * and "255" is appended. For example, R=5, G=120 and B=255 produce "1005120255255".
     */
    private void SendCtrlRGB(){
    	if (!toggleButtonKg1.isChecked()) return;
		bSet = true;
		String rStr = Integer.toString(seekBarR.getProgress());
		String gStr = Integer.toString(seekBarG.getProgress());
		String bStr = Integer.toString(seekBarB.getProgress());
		while (rStr.length() < 3) rStr = "0" + rStr;
		while (gStr.length() < 3) gStr = "0" + gStr;
		while (bStr.length() < 3) bStr = "0" + bStr;
		controlDevice("1"+rStr+gStr+bStr+"255");
    }
    
    /**
     * Only an OK result for request 101 is handled. The room name and id are stored before
     * SetDeviceArea runs, so handler code 13 shows the new room name.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     	if (resultCode == Activity.RESULT_OK) {
 			switch (requestCode) {
 			case 101:
 				Bundle bundleRet = data.getExtras();
 				strRoomMc = bundleRet.getString("RoomMc");
 				strRoomId = bundleRet.getString("RoomId");
 				SetDeviceArea(strRoomId);
 				break;
 			}	
     	}
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The current strSbmc is sent with the new area, so the device's name is kept. This request
     * runs on a new thread, outside the sender's queue.
     */
    private void SetDeviceArea(final String area){
    	new Thread() {
			public void run() {
				try {
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null, area, "14", null, null, null);
					mHandler.sendEmptyMessage(13);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(14);
				}
			}
    	}.start();
    }
    
    /**
     * The current strRoomId is sent with the new name, so the device's area is kept. Success posts
     * 15 and failure posts 16.
     */
    private void SetDeviceName(final String name){
    	new Thread() {
			public void run() {
				try {
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, name, null, strRoomId, "14", null, null, null);
					mHandler.sendEmptyMessage(15);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(16);
				}
			}
    	}.start();
    }

	/**
	 * Shutting down the sender lets queued commands finish but accepts no new ones, so no further
	 * sends can start after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		sender.shutdown();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

/*
 * A tab fragment with four door tiles: main gate, unit door, room door and elevator. Each tile
 * reads a device-type string held by the application object and opens the activity that matches
 * it, or shows an info dialog when the string is empty. The root view is inflated once and reused.
 * Its setup in onActivityCreated runs only while the application's isShowMjsb flag is false,
 * except for the message icon, which is refreshed every time. returnBitMap keeps downloaded images
 * in a folder on external storage, and a name already cached is never fetched again.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MjsbActivity extends Fragment {
	MyApplication myApp;

	LinearLayout layoutDoor_plot, layoutDoor_unit, layoutDoor_room,
			layoutDoor_elevator, layoutWait;
	ImageButton buttonMsg;
	Button buttonAd1, buttonAd2, buttonAd3, buttonAd4;
	TextView textPlot, textTitle;
	private Handler mHandler;
	String strDate = new JspCalendar().getDate();
	
	/**
	 * The view is kept across onCreateView calls, so the listeners bound during the one-time setup
	 * stay on the view that is shown.
	 */
	private View rootView;   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        if (rootView == null) {
            // Inflated with a null parent; the fragment framework attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.activity_mjsb, null);
        }  
         //缓存的rootView需要判断是否已经被加过parent，  
        //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。  
        ViewGroup parent = (ViewGroup) rootView.getParent();  
        // A cached view may still belong to the previous container, and adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        if (parent != null) {  
            parent.removeView(rootView);  
        }  
  
        return rootView;  
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    //兼容Android4.4，以及沉浸式状态栏和沉浸式导航栏
		if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this.getActivity());
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		System.out.println("mjsb");
		myApp = (MyApplication) this.getActivity().getApplication();
		//没有登录时重启APP
		if (myApp.getLoginBh().equals("")) {
			myApp.restartApplication();return;}
		
		buttonMsg = (ImageButton) getView().findViewById(R.id.imageButtonRight);
		// The dot icon shows whenever at least one pushed message is pending; this runs before the
		// one-time guard, so it updates each time the fragment is shown.
		if (myApp.getiPushMsg()>=1) {
			buttonMsg.setImageResource(R.drawable.msgwhitedot);
		}else{
			buttonMsg.setImageResource(R.drawable.msgwhite);
		}
		
		//以下只执行一次
		if (myApp.isShowMjsb()) {return;}
		
		textTitle = (TextView) getView().findViewById(R.id.textTitle);
		textPlot = (TextView) getView().findViewById(R.id.textPlot);
		textTitle.setText("麦为门禁");
		// Community name and house number are joined with no separator.
		textPlot.setText(myApp.getPlotMc()+myApp.getHouseBh());

		layoutWait = (LinearLayout) getView().findViewById(
				R.id.layoutWait);

		ImageButton buttonLeft = (ImageButton) getView().findViewById(
				R.id.imageButtonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"+myApp.getPlotPhone()));
				startActivity(intent);
			}
		});
		// With no phone number configured the dial button is hidden rather than opening an empty
		// dialer.
		if (myApp.getPlotPhone().isEmpty()) {buttonLeft.setVisibility(View.GONE);}
		buttonMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is cleared before the message list opens, so the dot is gone when the
				// user returns.
				myApp.setiPushMsg(0);
				buttonMsg.setImageResource(R.drawable.msgwhite);
				Intent intent = new Intent();
				intent.setClass(MjsbActivity.this.getActivity(),
						PushmsgActivity.class);
				startActivity(intent);
			}
		});

		layoutDoor_plot = (LinearLayout) getView().findViewById(
				R.id.layoutDoor_plot);
		layoutDoor_plot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty type shows the door info dialog. Each of the three known types opens
				// its own screen with StartAction "1" and DoorRb "大门", and any other value does
				// nothing.
				if (myApp.getPlotKeyRb().equals("")) {
					XksoftInfoDialog mAlertDialog = new XksoftInfoDialog(
							MjsbActivity.this.getActivity(), R.layout.view_doorinfodialog).builder();
					mAlertDialog.setNegativeButton(null);
					mAlertDialog.show();
				}else{
					if (myApp.getPlotKeyRb().equals("妙兜")) {
						Intent intent = new Intent();
						Bundle aBundle = new Bundle();
						aBundle.putString("StartAction", "1");
						aBundle.putString("DoorRb", "大门");
						intent.putExtras(aBundle);
						intent.setClass(MjsbActivity.this.getActivity() , MdsbActivity.class);
						startActivity(intent);	
					}else if(myApp.getPlotKeyRb().equals("全视通")){
						Intent intent = new Intent();
						Bundle aBundle = new Bundle();
						aBundle.putString("StartAction", "1");
						aBundle.putString("DoorRb", "大门");
						intent.putExtras(aBundle);
						intent.setClass(MjsbActivity.this.getActivity() , SpsbActivity.class);
						startActivity(intent);	
					}else if(myApp.getPlotKeyRb().equals("智果")){
						Intent intent = new Intent();
						Bundle aBundle = new Bundle();
						aBundle.putString("StartAction", "1");
						aBundle.putString("DoorRb", "大门");
						intent.putExtras(aBundle);
						intent.setClass(MjsbActivity.this.getActivity() , ZgsbActivity.class);
						startActivity(intent);	
					}
				}
			}
		});

		layoutDoor_unit = (LinearLayout) getView().findViewById(
				R.id.layoutDoor_unit);
		layoutDoor_unit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same routing as the gate tile, but DoorRb is "单元门" so the target screen knows
				// which door to open.
				if (myApp.getUnitKeyRb().equals("")) {
					XksoftInfoDialog mAlertDialog = new XksoftInfoDialog(
							MjsbActivity.this.getActivity(), R.layout.view_doorinfodialog).builder();
					mAlertDialog.setNegativeButton(null);
					mAlertDialog.show();
				}else{
					if (myApp.getUnitKeyRb().equals("妙兜")) {
						Intent intent = new Intent();
						Bundle aBundle = new Bundle();
						aBundle.putString("StartAction", "1");
						aBundle.putString("DoorRb", "单元门");
						intent.putExtras(aBundle);
						intent.setClass(MjsbActivity.this.getActivity() , MdsbActivity.class);
						startActivity(intent);	
					}else if(myApp.getUnitKeyRb().equals("全视通")){
						Intent intent = new Intent();
						Bundle aBundle = new Bundle();
						aBundle.putString("StartAction", "1");
						aBundle.putString("DoorRb", "单元门");
						intent.putExtras(aBundle);
						intent.setClass(MjsbActivity.this.getActivity() , SpsbActivity.class);
						startActivity(intent);	
					}else if(myApp.getUnitKeyRb().equals("智果")){
						Intent intent = new Intent();
						Bundle aBundle = new Bundle();
						aBundle.putString("StartAction", "1");
						aBundle.putString("DoorRb", "单元门");
						intent.putExtras(aBundle);
						intent.setClass(MjsbActivity.this.getActivity() , ZgsbActivity.class);
						startActivity(intent);	
					}
				}		
			}
		});

		layoutDoor_room = (LinearLayout) getView().findViewById(
				R.id.layoutDoor_room);
		layoutDoor_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The room door uses an alert instead of the info dialog. Each known type then
				// splits on the owner flag "是" into an owner or a renter screen, and unknown types
				// are ignored.
				if (myApp.getHouseKeyRb().equals("")) {
					new XksoftAlertDialog(MjsbActivity.this
					.getActivity()).builder()
					.setTitle("提示").setMsg("房门没有安装门禁设备")
					.setPositiveButton("确定", null).show();
				}else{
					if (myApp.getHouseKeyRb().equals("智果")) {						
						if (myApp.getHouseOwner().equals("是")) {
							Intent intent=new Intent();    
							intent.setClass(MjsbActivity.this.getActivity(), OwnerZgsbActivity.class);
							startActivity(intent);		
						}else{
							Intent intent=new Intent();    
							intent.setClass(MjsbActivity.this.getActivity(), RenterZgsbActivity.class);
							startActivity(intent);	
						}		
					}else if(myApp.getHouseKeyRb().equals("科技侠")) {
						if (myApp.getHouseOwner().equals("是")) {
							Intent intent=new Intent();    
							intent.setClass(MjsbActivity.this.getActivity(), OwnerSnsbActivity.class);
							startActivity(intent);		
						}else{
							Intent intent=new Intent();    
							intent.setClass(MjsbActivity.this.getActivity(), RenterSnsbActivity.class);
							startActivity(intent);	
						}							
					}
				}
			}
		});

		layoutDoor_elevator = (LinearLayout) getView().findViewById(
				R.id.layoutDoor_elevator);
		layoutDoor_elevator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Elevator routing: the first type passes StartAction, the second passes
				// OpenNetWork and the login id instead, and other values do nothing.
				if (myApp.getPlotTkRb().equals("")) {
					XksoftInfoDialog mAlertDialog = new XksoftInfoDialog(
							MjsbActivity.this.getActivity(), R.layout.view_tkinfodialog).builder();
					mAlertDialog.setNegativeButton(null);
					mAlertDialog.show();
				}else{				
					if(myApp.getPlotTkRb().equals("智果")){
						Intent intent=new Intent();    
						Bundle aBundle = new Bundle();
						aBundle.putString("StartAction", "1");
						intent.putExtras(aBundle);
						intent.setClass(MjsbActivity.this.getActivity(), TksbActivity.class);
						startActivity(intent);	
					}else if(myApp.getPlotTkRb().equals("钥匙宝")){
						Intent intent=new Intent();    
						Bundle aBundle = new Bundle();
						aBundle.putString("OpenNetWork", "1");
						aBundle.putString("LoginBh", myApp.getLoginBh());
						intent.putExtras(aBundle);
						intent.setClass(MjsbActivity.this.getActivity(), YbsbActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		// what 1 just hides the wait overlay, and what 2 also shows a load-failure toast.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					closeWaitDialog();
					break;
				case 2:
					Toast.makeText(MjsbActivity.this.getActivity(),
							"获取模块数据失败，请重试!", Toast.LENGTH_LONG).show();
					closeWaitDialog();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// Set last, so setup is marked done only after every listener above is in place.
		myApp.setShowMjsb(true);
	}
	
	//加载和缓存图片
	public Uri returnBitMap(final String strUrl,String Folder,String ImgName) {
		Uri uri = null;
		String path = Environment.getExternalStorageDirectory().getPath();
		String status = Environment.getExternalStorageState();  
		if (status.equals(Environment.MEDIA_MOUNTED)) { //判断是否存在SD卡，本地没有文件时才下载
      	      File folder=new File(path+"/evleno/"+Folder);
      	      // mkdirs also creates the parent evleno folder when it is missing.
      	      if(!folder.exists())folder.mkdirs();
	
      	      File file =new File(path+"/evleno/"+Folder+"/"+ImgName);
      	      // The file name acts as the cache key, so an existing file is returned with no
      	      // network call even if the remote image has changed.
      	      if(file.exists()){
      	          uri = Uri.fromFile(file);
      	      } else{
				try {
					URL myFileUrl = new URL(strUrl);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					// A 5-second limit applies to connecting only; no read timeout is set.
					conn.setConnectTimeout(5000);
					conn.setDoInput(true);
					conn.connect();     
					//使用临时文件保存
					File tmpFile =new File(path+"/evleno/"+Folder+"/tmp"+ImgName);
				    InputStream is = conn.getInputStream();
				    FileOutputStream os = new FileOutputStream(tmpFile); 
    				    // The body is copied in 1024-byte chunks until read returns -1 at end of
    				    // stream.
    				    byte[] buffer = new byte[1024];
    				    int len = 0;   
    				    while ((len = is.read(buffer)) != -1) {
    				       os.write(buffer, 0, len);
    				    }
    				    is.close(); 
    				    os.close();
				    
    				    // Renaming within the same folder moves the complete file to its cache
    				    // name in one step.
    				    tmpFile.renameTo(file);
				    uri = Uri.fromFile(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
      	      
      	} else{
			// Without mounted external storage no file is made and the method returns null.
			Toast.makeText(getActivity(), "请先安装好SD卡", Toast.LENGTH_LONG).show();
		}
		return uri;
	}

	//显示等待
	public void showWaitDialog() {
		layoutWait.setVisibility(View.VISIBLE);
	}

	// 关闭等待
	public void closeWaitDialog() {
		layoutWait.setVisibility(View.GONE);
	}
	
	// 沉浸式状态栏的辅助函数
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setTranslucentStatus(boolean on) {
		// On Lollipop and later the window draws the status bar itself: the translucent flag is
		// cleared and the colour is set directly. Older releases (KitKat, given the caller's
		// check) fall back to the translucent flag.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { 
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getActivity().getWindow().setStatusBarColor(this.getResources().getColor(R.color.SysTitle));
		} else {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		}
	}

}

/*
 * Hosts the main tab screen after login. onCreate reads settings from the shared MyApplication
 * object, builds the bottom tabs from them, requests runtime permissions and starts JPush with the
 * login id as alias. It also opens any screen named by the push that launched it. Live push
 * broadcasts reach the inner MessageReceiver and go to workPushMsg, which picks a detail screen
 * from the JSON extras; an EXIT broadcast ends the process. For a matching plot or unit key type,
 * a WebUserApi token request runs first, and its success starts SipService, with a polling thread
 * registering the call screen once the service is ready.
 */
package com.evleno.yunlifeandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.sipphone.sdk.SipService;
import com.sipphone.sdk.access.WebApiConstants;
import com.sipphone.sdk.access.WebReponse;
import com.sipphone.sdk.access.WebUserApi;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.videogo.openapi.EZOpenSDK;
import com.evleno.yunlifeandroid.freeview.CallActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebUserApi's token listener so that onPostAccessToken receives the result of the
 * request sent from onCreate.
 */
public class MainActivity extends FragmentActivity implements WebUserApi.onAccessTokenListener{

    private FragmentTabHost mTabHost = null;
    private View indicator = null;
	MyApplication myApp;
	/**
	 * Static flag, true between onResume and onPause, so other code can ask whether this screen is
	 * showing without holding a reference to it.
	 */
	public static boolean isForeground = false;
	private IWXAPI api;
	
	private MessageReceiver mMessageReceiver;
	/**
	 * Extra keys that MessageReceiver reads from a MESSAGE_RECEIVED_ACTION broadcast; the sender
	 * must use the same names.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_MSGTYPE = "msgtype";
	/**
	 * The receiver filters on this action, and onReceive ignores any intent carrying another
	 * action.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.evleno.yunlifeandroid.MESSAGE_RECEIVED_ACTION";
	
	private static final String TAG = "JPush";
	
	WebUserApi mWebUserApi;
	/**
	 * Set while a ServiceWaitThread polls for SipService readiness; the thread clears it when it
	 * finishes.
	 */
	private ServiceWaitThread mWaitThread;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_main);

        myApp=(MyApplication) this.getApplication();
        
        // An empty login id means no user is logged in, so the app restarts and setup stops here.
        if(myApp.getLoginBh().equals("")){
        	myApp.restartApplication();
        	return;
        }
        
        //注册微信支付
		if(!myApp.getWzfAppId().isEmpty()){
        	// The WeChat API object is kept both here, so exitApp can unregister it, and on
        	// MyApplication.
        	api = WXAPIFactory.createWXAPI(this, myApp.getWzfAppId());
    		api.registerApp(myApp.getWzfAppId());
    		myApp.setWzfApi(api);
        }
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		myApp.setiScreenWidth(dm.widthPixels);//获取activity的宽
		myApp.setfScreenScale(dm.density);//获取屏幕密度
		// Width in dp is pixels divided by density, e.g. 1080 px at density 3.0 gives 360.
		myApp.setiScreenWidthDpi((int) (dm.widthPixels/dm.density));//获取屏幕宽度Dpi

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; tab fragments are placed in the realtabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		//生成底栏选项卡
		if(myApp.getPlotBh().equals("") || myApp.getHouseBh().equals("")){
			//租户首页

	        indicator = getIndicatorView("房源", R.drawable.tab_wyfw_btn);
	        // Without both a plot id and a house id the user gets one renter home tab; otherwise
	        // the smart tab (when enabled), the life tab and the door tab are added. Both branches
	        // use the tag tabwyfw.
	        mTabHost.addTab(mTabHost.newTabSpec("tabwyfw").setIndicator(indicator), RenterHomeActivity.class, null);

		}else{
			//智能模块
			if(myApp.getQySmart().equals("是")){
		        // Tabs appear in the order added, so when its flag is 是 the smart tab comes first.
		        indicator = getIndicatorView("智能", R.drawable.tab_smart_btn);
		        mTabHost.addTab(mTabHost.newTabSpec("tabsmart").setIndicator(indicator), SmartActivity.class, null);
			}

	        indicator = getIndicatorView("生活", R.drawable.tab_wyfw_btn);
	        mTabHost.addTab(mTabHost.newTabSpec("tabwyfw").setIndicator(indicator), WyfwActivity.class, null);

	        indicator = getIndicatorView("门禁", R.drawable.tab_mjsb_btn);
	        mTabHost.addTab(mTabHost.newTabSpec("tabmjsb").setIndicator(indicator), MjsbActivity.class, null);
		}


        // The shop and My tabs are added after the branch for every user, so a renter sees at most
        // three tabs and a resident up to five.
        if(myApp.getQyShop().equals("是")){
            indicator = getIndicatorView("商城", R.drawable.tab_shop_btn);
    	    mTabHost.addTab(mTabHost.newTabSpec("tabshop").setIndicator(indicator), ShopActivity.class, null);
        }

        indicator = getIndicatorView("我的", R.drawable.tab_center_btn);
	    mTabHost.addTab(mTabHost.newTabSpec("tabcenter").setIndicator(indicator), CenterActivity.class, null);


        // Stored on MyApplication only after all tabs are added; onDestroy clears just this
        // activity's own reference.
        myApp.setmTabHost(mTabHost);

		System.out.println("cjs-1");
		CheckPermission();


		// Push may have been stopped by onDestroy or by an EXIT message, so it is resumed on each
		// create.
		JPushInterface.resumePush(this);
		
		JPushInterface.setDebugMode(false); 	// 关闭调试日志
        JPushInterface.init(this);     		// 初始化 JPush
        
        //设置别名和标签
		Set<String> JpushTagSet = new LinkedHashSet<String>();
        // Users without a plot id get the shared tag mwsq; others are tagged with their plot id,
        // so a push can target one plot.
        if(myApp.getPlotBh().equals("")){
        	JpushTagSet.add("mwsq");
        }else{
        	JpushTagSet.add(myApp.getPlotBh());
        } 
        // The result arrives later in mAliasCallback, which only logs it.
        JPushInterface.setAliasAndTags(this, myApp.getLoginBh(), JpushTagSet, mAliasCallback);
        
        //注册接收极光广播
        registerMessageReceiver();
        // When the activity is opened from a notification, its alert text and extras come in the
        // launch intent and go through the same routing as a live broadcast.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String message = bundle.getString(JPushInterface.EXTRA_ALERT);
    	    String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            workPushMsg(message, extras);
        }

		// The SIP server address falls back to the main server ip when none is stored. It must be
		// set on WebApiConstants before WebUserApi sends the token request.
		if(myApp.getPlotKeyRb().equals("全视通") || myApp.getUnitKeyRb().equals("全视通")){
			if(myApp.getSphoneServerIp().equals("")){
				myApp.setSphoneServerIp(myApp.getServerIp());
			}
				
	        WebApiConstants.setHttpServer(myApp.getSphoneServerIp());
			
			mWebUserApi = new WebUserApi(this);
	    	mWebUserApi.setOnAccessTokenListener(this);
	    	
	        // The response comes back in onPostAccessToken.
	        mWebUserApi.accessToken(myApp.getFreeViewUUID(), myApp.getFreeViewUserName());
		}
		
        //弹出金彩蛋
		if(myApp.getHaveGoldEgg().equals("是")){
			// Shown on each create while the gold egg flag is 是; the positive button opens
			// GoldeggActivity and the negative button gets no listener.
			XksoftEggDialog eggDialog=new XksoftEggDialog(MainActivity.this).builder();
			eggDialog.setPositiveButton(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
    				intent.setClass(MainActivity.this, GoldeggActivity.class);
    				startActivity(intent);
    			}
    		});
			eggDialog.setNegativeButton(null);
			eggDialog.show();
		}
		
		//讯飞语音SDK初始化
		if(myApp.getQySmart().equals("")){
			//创建语音配置对象
			SpeechUtility.createUtility(MainActivity.this, SpeechConstant.APPID + "=YOUR_IFLYTEK_APPID");
			
	        //普通海康用户初始化摄像头SDK
  			if(!myApp.getEzvizUserId().equals("") && !myApp.getEzvizUserPwd().equals("")){
  				//摄像头SDK初始化
  				EZOpenSDK.initLib(myApp, MyApplication.getEzvizAppkey(),"");
  			}
		}
		
    }
	/**
	 * Inflates one tab's indicator layout and fills in its icon and label; each call makes a new
	 * view, since a view can belong to only one tab.
	 */
	private View getIndicatorView(String tabName,int icon){
        View view=getLayoutInflater().inflate(R.layout.tab_item_view, null);
        ImageView iv=(ImageView)view.findViewById(R.id.imageLogo);
        iv.setImageResource(icon);
        TextView tv=(TextView)view.findViewById(R.id.textName);
        tv.setText(tabName);
        return view;
    }
	@Override
    protected void onDestroy() {
		// Stops SipService under the same key-type test used in onCreate, then drops the push
		// receiver and stops JPush.
		if(myApp.getPlotKeyRb().equals("全视通") || myApp.getUnitKeyRb().equals("全视通")){
			stopService(new Intent(this, SipService.class));			
		}
		
		unregisterReceiver(mMessageReceiver);
		JPushInterface.stopPush(this);
		
    	super.onDestroy();

        mTabHost=null;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key on unchanged; back handling lives in onBackPressed.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Unregisters the WeChat API only if onCreate created one, then finishes and ends the whole
     * process.
     */
    public void exitApp() {
    	if(api != null){
    		api.unregisterApp();
    	}

    	finish();
		System.exit(0);
	}
    
    @Override
    public void onResume() {
		isForeground = true;
    	super.onResume();
    }


	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
	}
	
	//for receive customer msg from jpush server
	public class MessageReceiver extends BroadcastReceiver {

		/**
		 * NOTIFICATION messages are routed like a launch push. EXIT stops SIP, push and the camera
		 * session, then ends the process. Other msgtype values are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				String msgtype = intent.getStringExtra(KEY_MSGTYPE);
				
				if(msgtype.equals("NOTIFICATION")){
					workPushMsg(message, extras);
				}else if(msgtype.equals("EXIT")){

					if(myApp.getPlotKeyRb().equals("全视通") || myApp.getUnitKeyRb().equals("全视通")){
						stopService(new Intent(MainActivity.this, SipService.class));			
					}
					
					JPushInterface.stopPush(context);
					
					// The camera token is cleared only when the smart flag is empty and camera
					// credentials exist, the same test under which onCreate initialised the camera
					// SDK.
					if(myApp.getQySmart().equals("")){
						//摄像头SDK退出登录
						if(!myApp.getEzvizUserId().equals("") && !myApp.getEzvizUserPwd().equals("")){
							//摄像头登出
							EZOpenSDK.getInstance().setAccessToken(null);
						}
					}
					
					System.out.println("exit-application");
					System.exit(0);
				}

			}
		}
	}
	
	//注册接收自定义信息
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Because of the custom permission, only senders holding JPUSH_MESSAGE can deliver to this
		// receiver. The high priority puts it ahead of lower-priority receivers for ordered
		// broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}
	
	/**
	 * Code 0 means the alias and tags were accepted. Code 6002 gets its own failure log line, and
	 * every other code is logged as an error.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		
		@Override 
		public void gotResult(int code, String alias, Set<String> tags) { 
			switch (code) {
			case 0:
				Log.i(TAG, "推送别名设置成功");
				break;
				
			case 6002:
				Log.i(TAG, "推送别名设置失败");
				break;
				
			default:
				Log.e(TAG, "Failed with errorCode = " + code);
			}
		}
	};
	
	/**
	 * Routes a push. A null or empty message does nothing, and extras that are null, empty or {}
	 * show the raw message in BrowMsgActivity. Otherwise the extrarb field picks the screen and
	 * extra is its id. For example, extras {"msgrb":"x","extrarb":"通知公告","extra":"12"} open
	 * BrowTzggActivity with Bh=12.
	 */
	public void workPushMsg(String message, String extras){
		if(message!=null && !message.equals("")){
			if(extras!=null && !extras.equals("") && !extras.equals("{}")){
				try {
					JSONObject extrajson = new JSONObject(extras);
					if(!(extrajson.length() > 0)){
						
					}else{
						// The value of msgrb is discarded, but a missing msgrb, extrarb or extra
						// throws JSONException, and the catch below returns without opening any
						// screen.
						extrajson.getString("msgrb");
						String extrarb = extrajson.getString("extrarb");
						String extra = extrajson.getString("extra");

						if(extrarb.equals("商品") && !extra.equals("")){
							Intent intent=new Intent(MainActivity.this,BrowWzdaActivity.class);
							Bundle bundle = new Bundle();
				        	bundle.putString("Wzbh", extra);
				        	intent.putExtras(bundle);
				            // Product pushes start their screen for a result with request code
				            // 101, unlike the other branches.
				            startActivityForResult(intent,101);
				            
						}else if(extrarb.equals("问题整改") && !extra.equals("")){ 
							Intent intent=new Intent(MainActivity.this,BrowOwnerXgdgActivity.class);
							
							Bundle bundle = new Bundle();
					        bundle.putString("Bh", extra);
					        intent.putExtras(bundle);
							
					        startActivity(intent);
							
						}else if(extrarb.equals("通知公告") && !extra.equals("")){ 
							Intent intent=new Intent(MainActivity.this,BrowTzggActivity.class);
							
							Bundle bundle = new Bundle();
					        bundle.putString("Bh", extra);
					        intent.putExtras(bundle);
							
					        startActivity(intent);
							
						}else{
							// An unknown extrarb, or a known one with an empty extra, falls back
							// to showing the plain message.
							Intent intent=new Intent(MainActivity.this,BrowMsgActivity.class);
							
							Bundle bundle = new Bundle();
				        	bundle.putString("Message", message);
				        	intent.putExtras(bundle);
				        	
				            startActivity(intent);
						}
					}
				} catch (JSONException e) {
					return;
				}
			}else{
				Intent intent=new Intent(MainActivity.this,BrowMsgActivity.class);
				Bundle bundle = new Bundle();
	        	bundle.putString("Message", message);
	        	
	        	intent.putExtras(bundle);
	        	
	            startActivity(intent);
			}
		}
	}

	@Override
	public void onPreAccessToken() {
		
		
	}

	@Override
	public void onPostAccessToken(WebReponse _webRsp) {
		// Only status 200 counts as success; a null response or any other status shows the
		// login-failed toast.
		if( (_webRsp != null) && (_webRsp.getStatusCode() == 200) ){
			System.out.println("accesstoken获取成功,cjs-1:"+myApp.getQySphone());
			// The SIP service is used only when the phone flag is 是. If it is already ready, the
			// call screen is registered at once; otherwise the service is started and a thread
			// waits for it.
			if(myApp.getQySphone().equals("是")){
				if(SipService.isReady())
					onServiceReady();
				else{
					startService(new Intent(this, SipService.class));
					mWaitThread = new ServiceWaitThread(); 
					mWaitThread.start();
				}
			}
		}else{
			System.out.println("abc-5:"+(_webRsp != null ? String.valueOf(_webRsp.getStatusCode()) : "null"));
			Toast.makeText(this, "云可视对讲登录失败!", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Polls SipService.isReady every 30 ms, then calls onServiceReady on this background thread
	 * and clears mWaitThread. An interrupt ends the thread with a RuntimeException.
	 */
	private class ServiceWaitThread extends Thread {
		public void run() {
			while(!SipService.isReady()) {
				try {
					sleep(30);
				}
				catch (InterruptedException e) {
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}
			onServiceReady();
			mWaitThread = null;
		}
	}
	private void onServiceReady() {
		System.out.println("可视对讲服务启动完成");
		// Makes the SIP service open CallActivity when an incoming call is received.
		SipService.instance().setActivityToLaunchOnIncomingReceived(CallActivity.class);
    }
	
	@Override
	public void onBackPressed() {
	    // Back sends the whole task to the background instead of finishing, so the tabs and the
	    // push receiver stay alive.
	    moveTaskToBack(true);
		
	}
	/**
	 * On API 23 and up, collects each listed permission not yet granted and asks for all of them
	 * in one request with code 85; below 23 nothing is requested. A missing Bluetooth admin,
	 * coarse location or write storage permission also adds its paired permission.
	 */
	void CheckPermission(){
		System.out.println("开始授权");
		//检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
		List<String> permissionList = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= 23) {
			//6.0以上才需要动态授权
			//Build.VERSION_CODES.M 23版本
			if (PermissionChecker.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(android.Manifest.permission.CAMERA);
			}
			if (PermissionChecker.checkSelfPermission(MainActivity.this, android.Manifest.permission.BLUETOOTH)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(android.Manifest.permission.BLUETOOTH);
			}
			if (PermissionChecker.checkSelfPermission(MainActivity.this, android.Manifest.permission.BLUETOOTH_ADMIN)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(android.Manifest.permission.BLUETOOTH_ADMIN);
				permissionList.add(android.Manifest.permission.BLUETOOTH_PRIVILEGED);
			}
			if (PermissionChecker.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
				permissionList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (PermissionChecker.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				permissionList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (PermissionChecker.checkSelfPermission(MainActivity.this, android.Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(android.Manifest.permission.RECORD_AUDIO);
			}
			if (PermissionChecker.checkSelfPermission(MainActivity.this, android.Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(android.Manifest.permission.CALL_PHONE);
			}
			if(permissionList.size()>0) {
				String[] permissions = permissionList.toArray(new String[permissionList.size()]);
				ActivityCompat.requestPermissions(this, permissions, 85);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// The grant results are not inspected, so the same message prints whatever the user chose.
		System.out.println("授权成功");
	}
}

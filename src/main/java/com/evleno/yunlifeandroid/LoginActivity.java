/*
 * Runs the login screen. It restores the saved phone number, password, auto-login choice and
 * key-screen flags from the "evleno" preferences, and sizes the header and key buttons to the
 * screen width. It starts a login from the button, or automatically when auto-login was saved and
 * the network is up. checkLogin posts the credentials on a worker thread, copies the JSON reply
 * into MyApplication and the preferences, then sends a code to mHandler, which shows the error,
 * goes on to MainActivity, or offers an update. The update path runs showNoticeDialog, then
 * showDownloadDialog, then downloadApk, and ends in installApk when DOWNLOAD_FINISH arrives;
 * installApk installs only a package whose name and signatures match this app.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.talnoria.yaoshibaosdk.util.YaoShiBao;

public class LoginActivity extends Activity {

	EditText editTextBh;
	EditText editTextKey;
	CheckBox checkBoxAutoLogin;
	
	Button buttonKey1;
	Button buttonKey2;
	
	TextView textRead;
	TextView textPrivate;
	
	MyApplication myApp;
	/**
	 * These hold the values read from preferences in onCreate and are overwritten from the inputs
	 * when the login button is pressed; the login thread reads them and saves them back only when
	 * the server accepts them.
	 */
	String strBh;
	String strKey;
	String strAutoLogin;

	/**
	 * Plot and house numbers saved by the previous successful login; after a new login they decide
	 * whether the key-screen flags in myApp are reset.
	 */
	String strOldPlotBh;
	String strOldHouseBh;
	
	/**
	 * Set from the reply's iLoginPayGold; when above zero the NOVERSIONFOUND branch reports it in
	 * its toast instead of the plain success text.
	 */
	int iLoginPayGold;
	
	/**
	 * Server version from the reply; it stays "" until a login succeeds and becomes "0" when the
	 * reply field is empty.
	 */
	String strNewVer;
	ProgressBar mProgress;
	ProgressBar progressBarWait;
    /**
     * Message codes for mHandler; codes 5 (credentials rejected) and 6 (request or parse error)
     * are used as bare numbers.
     */
    private static final int DOWNLOAD = 3;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int NEWVERSIONFOUND = 1;
    private static final int NOVERSIONFOUND = 4;
    TextView textTitle;
    
	/**
	 * "否" keeps the update optional; any other value from sMustUpdate leaves the update dialog
	 * without its "later" button.
	 */
	String strMustUpdate;
	
    /**
     * Percentage written by the download thread and read by the handler on each DOWNLOAD message.
     */
    int progress = 0;
    /**
     * Set by the download dialog's cancel button; the download loop checks it after every read.
     */
    boolean interceptFlag=false;
    /**
     * Created on the main thread in onCreate, so handleMessage runs there; the worker threads only
     * send codes to it.
     */
    private Handler mHandler;
    Dialog downloadDialog;
    
    /**
     * True while a login request is in flight, so a second tap or an activity result cannot start
     * a parallel request.
     */
    boolean bInLogin;
    /**
     * Network state sampled once in onCreate; it gates auto-login and is passed to YbsbActivity as
     * "OpenNetWork".
     */
    boolean bOpenNetwork;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// From KitKat on, the status bar is made translucent and a SystemBarTintManager paints the
		// SysTitle color behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysTitle);//通知栏所需颜色
		}	
		
		myApp = (MyApplication)this.getApplication();
		
		// Defaults are set before any handler or dialog can read them, so an update stays optional
		// until a reply says otherwise.
		strNewVer = "";
		iLoginPayGold=0;
		strMustUpdate = "否";
		bOpenNetwork=false;
		
		// These feature flags start cleared here, and the login thread clears them again before
		// the main screen opens.
		myApp.setShowWyfw(false);
		myApp.setShowSmart(false);
		myApp.setShowShop(false);
		
		textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText("麦为社区");
		
		progressBarWait = (ProgressBar) findViewById(R.id.progressBarWait); 
		
		//获取当前手机参数
        DisplayMetrics metrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in dp is pixels divided by density: 1080 px at density 3.0 gives 360 dp, which is
        // stored for other screens' layouts.
        myApp.setiScreenWidth(metrics.widthPixels);
        myApp.setfScreenScale(metrics.density);
        int density = metrics.widthPixels;
        density = (int) (density / metrics.density);
        myApp.setiScreenWidthDpi(density);	
        
        //设置顶部图像
        LinearLayout layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
        LayoutParams lp=layoutTop.getLayoutParams();
        // The header keeps a width-to-height ratio of 1.8824: at 360 dp it is about 191 dp tall,
        // times 3.0 gives about 573 px.
        lp.height=(int)((myApp.getiScreenWidthDpi()/1.8824)*myApp.getfScreenScale());
        layoutTop.setLayoutParams(lp);	 
        
        //动态设置应用按钮
        buttonKey1 = (Button)findViewById(R.id.buttonKey1);
		buttonKey2 = (Button)findViewById(R.id.buttonKey2);
		
		textRead = (TextView)findViewById(R.id.textRead);
		textPrivate = (TextView)findViewById(R.id.textPrivate);
	
	    // Both text links open ReadmeActivity and differ only in the "Rb" extra, "register" or
	    // "private".
	    textRead.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent p = new Intent(); 
				Bundle b = new Bundle();
				b.putString("Rb", "register");
				p.putExtras(b);
				p.setClass(LoginActivity.this, ReadmeActivity.class);					
				LoginActivity.this.startActivity(p);						
			}	
		});
		    
	    
		textPrivate.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent p = new Intent(); 
				Bundle b = new Bundle();
				b.putString("Rb", "private");
				p.putExtras(b);
				p.setClass(LoginActivity.this, ReadmeActivity.class);					
				LoginActivity.this.startActivity(p);						
			}	
		});
		
        
		// Both key buttons share one LayoutParams object whose height is a fifth of the dp width,
		// converted to pixels: 360 / 5 = 72 dp, or 216 px at density 3.0.
		LayoutParams lp2=buttonKey1.getLayoutParams();
		lp2.height=(int)((myApp.getiScreenWidthDpi()/5.0) *  myApp.getfScreenScale());
		buttonKey1.setLayoutParams(lp2);
		buttonKey2.setLayoutParams(lp2);
		        
		// The target screen is chosen in the order Mdsb, Zgsb, Spsb; the first flag equal to "1"
		// wins.
		buttonKey1.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent p = new Intent(); 
				Bundle b = new Bundle();
				b.putString("StartAction", "1");
				p.putExtras(b);
				if (myApp.getShowMdsb().equals("1")){
					p.setClass(LoginActivity.this, MdsbActivity.class);
				}else if (myApp.getShowZgsb().equals("1")){
					p.setClass(LoginActivity.this, ZgsbActivity.class);
				}else if (myApp.getShowSpsb().equals("1")){
					p.setClass(LoginActivity.this, SpsbActivity.class);
				}
				LoginActivity.this.startActivity(p);						
			}	
		});
		
		// Tksb takes priority over Ybsb; the Ybsb path passes the network state and the phone
		// number currently typed, and calls YaoShiBao.initialize with the application before
		// starting the screen.
		buttonKey2.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (myApp.getShowTksb().equals("1")){
					Intent p = new Intent(); 
					Bundle b = new Bundle();
					b.putString("StartAction", "1");
					p.putExtras(b);
					p.setClass(LoginActivity.this, TksbActivity.class);
					LoginActivity.this.startActivity(p);				
				}else if (myApp.getShowYbsb().equals("1")){
					Intent p = new Intent(); 
					Bundle b = new Bundle();
					if (bOpenNetwork) b.putString("OpenNetWork","1");
						else b.putString("OpenNetWork","0");
					b.putString("LoginBh", editTextBh.getText().toString());
					p.putExtras(b);
					p.setClass(LoginActivity.this, YbsbActivity.class);
					YaoShiBao.initialize(myApp);
					LoginActivity.this.startActivity(p);	
				}
			}	
		});
		
		mHandler = new Handler() {
		       public void handleMessage(Message msg) {
		           switch (msg.what) {
		           case NEWVERSIONFOUND:
		              showNoticeDialog();
		              break;
		           case DOWNLOAD:
		               // mProgress is assigned by the download dialog before downloadApk starts,
		               // so DOWNLOAD messages always have a bar to update.
		               mProgress.setProgress(progress);
		               break;
		           case DOWNLOAD_FINISH:
		        	   //取消下载对话框显示
		               downloadDialog.cancel();
		           	   installApk();
		              break;	
		           case NOVERSIONFOUND:
		        	   progressBarWait.setVisibility(View.INVISIBLE);	
		        	   // Success ends here: the toast reports earned points or a plain success
		        	   // message, then showMainActivity finishes this screen.
		        	   if (iLoginPayGold>0){
		        		   Toast.makeText(LoginActivity.this, "您本次登录获得积分:"+Integer.toString(iLoginPayGold)+"个", Toast.LENGTH_SHORT).show();
		        	   }else{
		        		   Toast.makeText(LoginActivity.this, "麦为社区登录成功!", Toast.LENGTH_SHORT).show();
		        	   }
		    		   showMainActivity();
		               break;	               
		           // Code 5 means the server answered "login_fail"; code 6 means the request or
		           // the parsing of the reply threw.
		           case 5:
		        	   progressBarWait.setVisibility(View.INVISIBLE);	      		
		        	   new XksoftAlertDialog(LoginActivity.this).builder()
		       			.setTitle("提示")
		       			.setMsg("用户名或密码不正确\r\n请重试！")
		       			.setPositiveButton("确定", null)
		       			.show();    	  
		               break;		
		           case 6:
		        	   progressBarWait.setVisibility(View.INVISIBLE);	      		
		        	   new XksoftAlertDialog(LoginActivity.this).builder()
		       			.setTitle("提示")
		       			.setMsg("检查用户名或密码时出现错误\r\n请重试！")
		       			.setPositiveButton("确定", null)
		       			.show();    	  
		               break;
		           }			  
		           super.handleMessage(msg);
		       }
		   };	   		
		
       //获取上次登录的信息
		SharedPreferences dataset = getSharedPreferences("evleno", MODE_PRIVATE);
		strBh = dataset.getString("LoginBh","");
		strKey = dataset.getString("LoginKey","");
		
		strAutoLogin = dataset.getString("AutoLogin", "0"); 
		strOldPlotBh = dataset.getString("PlotBh", "");
		strOldHouseBh = dataset.getString("HouseBh", "");
        
		// The key-screen flags default to "0" when never saved, and only here are they copied into
		// myApp, so values written by a login take effect on the next onCreate.
		myApp.setShowMdsb(dataset.getString("showMdsb","0"));
		myApp.setShowTksb(dataset.getString("showTksb","0"));
		myApp.setShowZgsb(dataset.getString("showZgsb","0"));
		myApp.setShowSpsb(dataset.getString("showSpsb","0"));
		myApp.setShowYbsb(dataset.getString("showYbsb","0"));

		LinearLayout layoutKeyLine = (LinearLayout)findViewById(R.id.layoutKeyLine);		
		// With no door-key screen enabled, buttonKey1 is hidden, buttonKey2 gets the full-width
		// background and the divider goes; the next block mirrors this, and with every flag "0"
		// both buttons are hidden.
		if (myApp.getShowMdsb().equals("0")
				&& myApp.getShowZgsb().equals("0")
				&& myApp.getShowSpsb().equals("0")) {
				buttonKey1.setVisibility(View.GONE);
				buttonKey2.setBackgroundResource(R.drawable.btn_tkkeyall);
				
				layoutKeyLine.setVisibility(View.GONE);
		}

		if (myApp.getShowTksb().equals("0")
				&& myApp.getShowYbsb().equals("0")) {
				buttonKey2.setVisibility(View.GONE);
				buttonKey1.setBackgroundResource(R.drawable.btn_mdkeyall);
				
				layoutKeyLine.setVisibility(View.GONE);
		}     
		
		//将获取的信息显示到画面上
		editTextBh = (EditText) findViewById(R.id.editTextBh);
		editTextKey = (EditText) findViewById(R.id.editTextKey);
		checkBoxAutoLogin = (CheckBox) findViewById(R.id.checkBoxAutoLogin);

		editTextBh.setText(strBh);
		editTextKey.setText(strKey);
	
		// Any saved value other than "1" leaves the box unchecked.
		if(strAutoLogin.equals("1")){
			checkBoxAutoLogin.setChecked(true);
		}else{
			checkBoxAutoLogin.setChecked(false);
		}
		
		//初始化控件
		Button buttonLogin = (Button) findViewById(R.id.buttonLogin);
		TextView buttonInitkey = (TextView) findViewById(R.id.buttonInitkey);
		TextView buttonRegister = (TextView) findViewById(R.id.buttonRegister);
		
		// The spinner stays hidden until checkLogin shows it; the handler hides it again for codes
		// 4, 5 and 6.
		progressBarWait.setVisibility(View.INVISIBLE);	
		
		//初始化密码
		buttonInitkey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// InitKeyActivity is opened with an empty "Bh", so no number is prefilled there.
				Intent p = new Intent(); 
				Bundle b = new Bundle();
				b.putString("Bh", "");
				p.putExtras(b);
				p.setClass(LoginActivity.this, InitKeyActivity.class);
				 
				LoginActivity.this.startActivity(p);						
			}	
		});
		
		//执行注册
		buttonRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent p = new Intent(); 
				p.setClass(LoginActivity.this, RegyzmActivity.class);
				 
				LoginActivity.this.startActivity(p);					
			}
			
		});
		
		//执行登录
		buttonLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed inputs go into the fields the login thread reads; the auto-login
				// choice is saved only if the login succeeds.
				strBh = editTextBh.getText().toString().trim();
				strKey = editTextKey.getText().toString().trim();	
				strAutoLogin = checkBoxAutoLogin.isChecked()?"1":"0";

		        // Checks run in order: network, then phone number, then password; the first one
		        // that fails shows a dialog and returns without any request.
		        if (!isOpenNetwork()) {
		        	new XksoftAlertDialog(LoginActivity.this).builder()
           			.setTitle("提示")
           			.setMsg("网络连接失败，请确认网络连接!")
           			.setPositiveButton("确定", null)
           			.show();
		        	return;
		        }
		        
		        if (strBh.equals("")) {
		        	new XksoftAlertDialog(LoginActivity.this).builder()
           			.setTitle("提示")
           			.setMsg("手机号不能为空!")
           			.setPositiveButton("确定", null)
           			.show();
		        	return;
				}
		        
		        if (strKey.equals("")) {
		        	new XksoftAlertDialog(LoginActivity.this).builder()
           			.setTitle("提示")
           			.setMsg("密码不能为空!")
           			.setPositiveButton("确定", null)
           			.show();
		        	return;
				}
		        
				Toast toast = Toast.makeText(LoginActivity.this, "正在登录，请稍候....!", Toast.LENGTH_SHORT); 
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();	
		        checkLogin();
			}
		});
				
		// Auto-login uses the saved number and password exactly as read, without the empty-field
		// checks the button does, and runs only when the saved flag is "1" and the network was up
		// at creation.
		bInLogin=false;
		bOpenNetwork= isOpenNetwork();
		//如果选择了自动登录，则直接启动自动登录
		if (strAutoLogin.equals("1")&&bOpenNetwork){
			checkLogin();
		}
	}
	
	//监测网络
	public boolean isOpenNetwork() {  
	    // True only when the connectivity service exists, has an active network and that network
	    // reports connected; a null service, no active network or any exception yields false.
	    try {
	    	ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  	    	
	        if (connManager != null) {  
	            NetworkInfo netInfo = connManager.getActiveNetworkInfo();  
	            if (null != netInfo  && netInfo.isConnected() && netInfo.getState()==NetworkInfo.State.CONNECTED) {  
	                return true;  
	            }  
	        }  
	    } catch (Exception e) {  
	    }  
	    return false;  
	} 
	
	//验证登录信息
	private void checkLogin() {
		 // Re-entrancy guard: the flag is set on the main thread here and cleared on the worker
		 // once a reply or an error arrives.
		 if (bInLogin) return;
		 
		 bInLogin =true;
		 
		 progressBarWait.setVisibility(View.VISIBLE);		 
		
		new Thread (){
	    	public void run(){
	    		try{
	    			
	    			//登录服务器
	    			String url = myApp.getServerIp() + "/loginAction!MobileLoginYzV2.action?osrb=1"
	    						 	 + "&loginbh=" + URLEncoder.encode(strBh, "UTF-8")
	    						 	 + "&softver=" + myApp.getSoftVer();
	    			// The password goes in the body, so it stays out of the URL that servers and proxies log.
	    			HttpPost post = new HttpPost(url);
	    			post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("loginkey", strKey)), "UTF-8"));
    				HttpClient client = new DefaultHttpClient();
    			    HttpResponse response = client.execute(post);
    			    // A reply of exactly "login_fail" means rejection; anything else is parsed as
    			    // a JSON object, and a non-JSON reply throws into the catch and becomes code
    			    // 6.
    			    String strReturn = EntityUtils.toString(response.getEntity(),"UTF-8");	
    			    
    			    // The guard is cleared before parsing, so a reply that later fails to parse
    			    // still allows a new attempt.
    			    bInLogin = false;
    			    
    				if (!(strReturn.equals("login_fail"))){
    					JSONObject jsonLogin = new JSONObject(strReturn);
    					 
    					//保存成功登录的手机号、密码以及自动登录的选项
    			   	    SharedPreferences settings=getSharedPreferences("evleno", MODE_PRIVATE); 
    			   	    Editor editor = settings.edit();  
    			   	    editor.putString("LoginBh", strBh); 
    			   	    editor.putString("LoginKey", strKey);
    			   	    editor.putString("AutoLogin", strAutoLogin);
    			   
    			   	    //判断是否需要更新梯控钥匙包
    			   	    if (jsonLogin.getString("sUpdateTksb").equals("是")){
    			   	    	editor.putString("DownloadTkkeyDate", "");
    			   	    	System.out.println("强制更新梯控钥匙包");
    			   	    }  	 
    			   	    
    			   	    //判断是否需要更新门禁钥匙包
    			   	    if (jsonLogin.getString("sUpdateMjsb").equals("是")){
    			   	    	editor.putString("DownloadSpkeyDate", "");
    			   	    	editor.putString("DownloadZgkeyDate", "");
    			   	    	System.out.println("强制更新门禁钥匙包");
    			   	    } 
    			   	    
    			   	    // sPlotTkRb "钥匙宝" enables Ybsb and disables Tksb, an empty value disables
    			   	    // both, and any other value leaves both saved flags as they were.
    			   	    if (jsonLogin.getString("sPlotTkRb").equals("钥匙宝")){
    			   	    	editor.putString("showYbsb", "1");
    			   	    	editor.putString("showTksb", "0");
    			   	    }else if (jsonLogin.getString("sPlotTkRb").equals("")){
    			   	    	editor.putString("showYbsb", "0");
    			   	    	editor.putString("showTksb", "0");
    			   	    }	    	
    			   	    
    			   	    // Only an empty sPlotKeyRb touches the three door-key flags; it turns all
    			   	    // of them off.
    			   	    if (jsonLogin.getString("sPlotKeyRb").equals("")){
    			   	    	editor.putString("showZgsb", "0");
    			   	    	editor.putString("showMdsb", "0");
    			   	    	editor.putString("showSpsb", "0");
    			   	    }
    			   	    
    			   	    editor.putString("PlotBh", jsonLogin.getString("sPlotBh"));
    			   	    editor.putString("HouseBh", jsonLogin.getString("sHouseBh"));
    			   	    
    			   	    //保存首页广告信息
    			   	    editor.putString("FirstAd", jsonLogin.getString("sFirstAd"));
    			   	    
    			   	    // The preferences are committed before the many field reads below, so they
    			   	    // are already saved even if a later read throws.
    			   	    editor.commit();
    		    	   
    			   	    //初始化企业的增加功能
    			   	    myApp.setShowWyfw(false);
   			   			myApp.setShowSmart(false);
    			   		myApp.setShowShop(false);
    			 		myApp.setShowMjsb(false);
    		    	 	
    			 		// Each getString throws when its key is missing, so the reply must carry
    			 		// every key read below; one absent key sends the whole login to code 6.
    			 		myApp.setFlagCheck(jsonLogin.getString("sFlagCheck"));
    			 		myApp.setLoginBh(jsonLogin.getString("sBh"));
    			 		
    			 		myApp.setFreeViewUserName(jsonLogin.getString("sBh"));
    			 		
    			 		myApp.setPlotKeyRb(jsonLogin.getString("sPlotKeyRb"));
    			 		myApp.setUnitKeyRb(jsonLogin.getString("sUnitKeyRb"));
    			 		myApp.setHouseKeyRb(jsonLogin.getString("sHouseKeyRb"));
    			 		myApp.setHouseKeySn(jsonLogin.getString("sHouseKeySn"));
    			 		myApp.setHouseOwner(jsonLogin.getString("sHouseOwner"));
    			 	 	myApp.setUserRb(jsonLogin.getString("sUserRb"));
    			 	 	myApp.setPlotTkRb(jsonLogin.getString("sPlotTkRb"));
    			 	 	myApp.setPlotFaceRb(jsonLogin.getString("sPlotFaceRb"));
    			 	 	myApp.setLoginMc(jsonLogin.getString("sMc"));
    			 	 	myApp.setLoginName(jsonLogin.getString("sName"));
    			 	 	myApp.setSfrz(jsonLogin.getString("sSfrz"));
    			 	 	myApp.setSphoneServerIp(jsonLogin.getString("sSphoneServerIp"));
    			 	 	
    			 	 	myApp.setPlotMc(jsonLogin.getString("sPlotMc"));
    			 	 	myApp.setPlotBh(jsonLogin.getString("sPlotBh"));
    			 	 	myApp.setHouseBh(jsonLogin.getString("sHouseBh"));
    			 	 	myApp.setHouseAlias(jsonLogin.getString("sHouseAlias"));
    			 	 	myApp.setHouseSx(jsonLogin.getString("sHouseSx"));
    			 	 	myApp.setHouseZt(jsonLogin.getString("sHouseZt"));
    			 	 	myApp.setHouseOwner(jsonLogin.getString("sHouseOwner"));
    			 	 	
    			 	 	myApp.setQyFeature(jsonLogin.getString("sQyFeature"));
    			 	 	myApp.setQyAppFace(jsonLogin.getString("sQyAppFace"));
    			 	 	
    			 	 	myApp.setMailqj(jsonLogin.getString("sMailqj"));
    			 	 	
    			 	 	myApp.setEzvizUserId(jsonLogin.getString("sEzvizUserId"));
    			 	 	myApp.setEzvizUserPwd(jsonLogin.getString("sEzvizUserPwd"));
    			 	 	
    			 	 	myApp.setHouseName(jsonLogin.getString("sHouseName"));
    			 	 	myApp.setHousePhone(jsonLogin.getString("sHousePhone"));
    			 	 	
    			 	 	myApp.setQuickKeyRb(jsonLogin.getString("sQuickKeyRb"));
    			 	 	
    			 	 	myApp.setUrlCard(jsonLogin.getString("sUrlCard"));
    			 	 	myApp.setUrlStudy(jsonLogin.getString("sUrlStudy"));
    			 	 	myApp.setUrlCmcc(jsonLogin.getString("sUrlCmcc"));
    			 	 	
    			 	 	myApp.setShopSellerBh(jsonLogin.getString("sShopSellerBh"));
    			 	 	
    			 	 	myApp.setQySmart(jsonLogin.getString("sQySmart"));
    			 	 	myApp.setQyShop(jsonLogin.getString("sQyShop"));
    			 	 	
    			 	 	myApp.setQyMjpwd(jsonLogin.getString("sQyMjpwd"));
    			 	 	myApp.setQyTkpwd(jsonLogin.getString("sQyTkpwd"));  			 	 	
    			 	 	
    			 	 	myApp.setWlGwId(jsonLogin.getString("sWlGwId"));
    			 	 	myApp.setWlGwPwd(jsonLogin.getString("sWlGwPwd"));	
    			 	 	
    			 	 	myApp.setParkId(jsonLogin.getString("sParkId"));
    			 	 	
    			 	 	myApp.setOpenDoorGold(jsonLogin.getString("sOpenDoorGold"));  
    			 	 	myApp.setOpenDoorGoldCs(jsonLogin.getString("sOpenDoorGoldCs"));  
    			 	 	
    			 	 	myApp.setShopRb1Bh(jsonLogin.getString("sShopRb1Bh"));    
    			 	 	myApp.setShopRb1Mc(jsonLogin.getString("sShopRb1Mc"));    
    			 	 	myApp.setShopRb2Bh(jsonLogin.getString("sShopRb2Bh"));    
    			 	 	myApp.setShopRb2Mc(jsonLogin.getString("sShopRb2Mc"));   
    			 	 	
    			 	 	myApp.setHaveGoldEgg(jsonLogin.getString("sHaveGoldEgg"));        			 	 	
    			 	 	
    			 	 	// Kept in a field for showNoticeDialog, which decides from it whether to
    			 	 	// offer "later".
    			 	 	strMustUpdate = jsonLogin.getString("sMustUpdate");        			
    			 	 	
    			 	 	myApp.setProvince(jsonLogin.getString("sProvince"));        		
    			 	 	myApp.setCity(jsonLogin.getString("sCity"));        		
    			 	 	myApp.setArea(jsonLogin.getString("sArea"));  
    			 	 	
    			 	 	myApp.setPlotPhone(jsonLogin.getString("sWyPhone"));         
    			 	 	
    			 	 	myApp.setPlotCwsb(jsonLogin.getString("sQyCwsb"));  
    			 	 		
    			 	 	myApp.setPlotSphoneKey(jsonLogin.getString("sQySphoneKey")); 
    			 	 	
    			 	 	myApp.setSphoneId(jsonLogin.getString("sSphoneId"));           			 	 
    			 	 	
    			 	 	myApp.setSjName(jsonLogin.getString("sSjName"));
    			 	 	myApp.setSjPhone(jsonLogin.getString("sSjPhone"));
    			 	 	myApp.setSjProvince(jsonLogin.getString("sSjProvince"));
    			 	 	myApp.setSjCity(jsonLogin.getString("sSjCity"));
    			 	 	myApp.setSjArea(jsonLogin.getString("sSjArea"));
    			 	 	myApp.setSjAddress(jsonLogin.getString("sSjAddress"));
    			 	 	
    			 	 	myApp.setTzggTitle(jsonLogin.getString("sTzggTitle"));
    			 	 	myApp.setPlotWeb(jsonLogin.getString("sPlotWeb"));
    			 	 	
    			 	 	myApp.setTimeXsqg1(jsonLogin.getString("sTimeXsqg1"));
    			 	 	myApp.setTimeXsqg2(jsonLogin.getString("sTimeXsqg2"));
    			 	 	
    			 	 	myApp.setYbtzCount(jsonLogin.getInt("iYbtz"));
    			 	 	myApp.setJftzCount(jsonLogin.getInt("iJftz"));    			 	 	
    			 	 	
    			 	 	iLoginPayGold = jsonLogin.getInt("iLoginPayGold");
    			 	 	
    			 	 	// sGold is trimmed and parsed as an int; a non-numeric value throws and
    			 	 	// ends in code 6, as does a bad sMinCreditToChg.
    			 	 	myApp.setCredit(Integer.parseInt(jsonLogin.getString("sGold").trim()));
    			 	 	myApp.setAdPayGoldRb(jsonLogin.getString("sAdPayGoldRb").trim());
    			 	 	myApp.setQySphone(jsonLogin.getString("sQySphone"));
    			 	 	
    			 	 	myApp.setZfbPartner(jsonLogin.getString("sZfbPartner"));   

    			 	 	myApp.setWzfPartner(jsonLogin.getString("sWzfPartner"));   
    			 	 	
    			 	 	myApp.setUnionPartner(jsonLogin.getString("sUnionPartner")); 
    			 	 	
    			 	 	//微信公众号appid
    			 	 	myApp.setWzfAppId(jsonLogin.getString("sWzfAppId"));
    			 	 	
    			 	 	//积分兑现金比例
    			 	 	myApp.setCreditToPayje(jsonLogin.getString("sCreditToPayje"));
    			 	 	
    			 	 	//积分兑换比例
    			 	 	myApp.setCreditToChgje(jsonLogin.getString("sCreditToChgje"));
    			 	 	
    			 	 	//兑换最小限制
    			 	 	myApp.setMinCreditToChg(Integer.parseInt(jsonLogin.getString("sMinCreditToChg")));
    			 	 
    			 	 	// When either the plot or the house number matches the last login, the
    			 	 	// flags are kept; otherwise one door flag is cleared by the first key type
    			 	 	// matched, tested as 1, then 2, then 3 on plot or unit. For example, plot
    			 	 	// "2" with unit "1" clears Mdsb because the "1" test comes first.
    			 	 	if (myApp.getPlotBh().equals(strOldPlotBh)
    			 	 	|| myApp.getHouseBh().equals(strOldHouseBh)){
    			 	 		//同一个地址的不要关闭密码功能
    			 	 	}else{  
    			 		    if (myApp.getPlotKeyRb().equals("1") || myApp.getUnitKeyRb().equals("1")){
    			 		    	myApp.setShowMdsb("0");
    			 		    }else if (myApp.getPlotKeyRb().equals("2") || myApp.getUnitKeyRb().equals("2")){
    			 		    	myApp.setShowSpsb("0");
    			 		    }else if (myApp.getPlotKeyRb().equals("3") || myApp.getUnitKeyRb().equals("3")){
    			 		    	myApp.setShowZgsb("0");
    			 		    }
    		   
    			 		    // One specific elevator type also turns off the Tksb flag in myApp.
    			 		    if (myApp.getPlotTkRb().equals("智果")){
    			 		    	myApp.setShowTksb("0");
    			 		    }	
    			 	 	}
    		    	    		
    			 		
    		   	    	//保存广告数据
    			 		myApp.setJsonArrayAd(jsonLogin.getString("adtfs"));
    					
    		   	    	// An update is offered when the client is more than 0.001 behind: server
    		   	    	// "2.15" gives a threshold of about 2.149, so client "2.14" gets
    		   	    	// NEWVERSIONFOUND and "2.15" gets NOVERSIONFOUND. A non-numeric version
    		   	    	// throws and ends in code 6.
    		   	    	strNewVer  = jsonLogin.getString("sVer");
    		   	        
    		   	    	String strClientVer = myApp.getSoftVer();		   	    	
    		   	    	if (strNewVer.equals("")){
    		   	    		strNewVer = "0";
    		   	    	}
    		   	    	String strCompareVer = Double.toString(Double.valueOf(strNewVer) - 0.001);

    		   	        //如果安装版本小于最新的版本，则执行更新操作
    		   	        if((Double.parseDouble(strClientVer) < Double.parseDouble(strCompareVer))){
   	    			   	    mHandler.sendEmptyMessage(NEWVERSIONFOUND);  
    		   	        }else{
   	    				    mHandler.sendEmptyMessage(NOVERSIONFOUND);
    		   	        }
    		   	        
    				}else{
    		   	     	// On rejection only the saved password is erased, so onResume empties the
    		   	     	// password field while the phone number stays.
    		   	     	SharedPreferences settings=getSharedPreferences("evleno", MODE_PRIVATE); 
    		   	     	Editor editor = settings.edit();
    		   	     	editor.putString("LoginKey", "");
    		   	     	editor.commit();
    				    mHandler.sendEmptyMessage(5); 
    				}
    			}catch (Exception e) {
    				 // Network, JSON and number-format failures all end here, and clearing the
    				 // guard allows another attempt.
    				 e.printStackTrace();
    				 bInLogin = false;
   				     mHandler.sendEmptyMessage(6); 
    			} 
    	 	} 
		}.start();	 	
	}

	
	//设置沉浸式
	private void setTranslucentStatus(boolean on) {  
		// On API 21 and above the status bar color is set directly and the translucent status flag
		// is cleared; below that the flag is set so the tint manager can draw behind it.
		if (Build.VERSION.SDK_INT >= 21) {//如果当前是5.0 以上的系统则做以下的设置
			//透明导航栏  
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    //要明确指出想要使用的颜色：
		    getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
		} else {  
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}  
	}

	//转到主窗口处理
	private void showMainActivity() {	
		//收到信息跳转到MAIN		
		Intent intent = getIntent();
	
		// The two push-message extras from the intent that launched this screen are copied to
		// MainActivity, and finish() stops Back from returning to the login.
		Bundle extra = intent.getExtras();

		Bundle data = new Bundle();
    	data.putString("cn.jpush.android.ALERT", extra.getString("cn.jpush.android.ALERT"));
    	data.putString("cn.jpush.android.EXTRA", extra.getString("cn.jpush.android.EXTRA"));
    	
		Intent p = new Intent(); 
		p.putExtras(data);
		p.setClass(LoginActivity.this, MainActivity.class);					
		LoginActivity.this.startActivity(p);
		finish();
	 }
	
	 /**
	  * Runs on its own thread and writes to a fixed file under external storage, overwriting any
	  * earlier download; progress reaches the UI only through mHandler messages.
	  */
	 private void downloadApk(){
		 new Thread(){
			    public void run(){
			    	
			    	try {

			    		String sPath = Environment.getExternalStorageDirectory().getPath();
						//创建下载目录
						File localDir = new File(sPath + "/evleno");
						if(!localDir.exists()){
							localDir.mkdirs();
						}
						
						String strFileName = sPath + "/evleno/evlenoAndroid.apk";
						File localFile=new File(strFileName);
						
						URL url=new URL(myApp.getServerIp() + "/download/evlenoAndroid.apk");
						HttpURLConnection conn=(HttpURLConnection)url.openConnection();
						// The connection attempt gives up after 5 seconds, and the failure lands
						// in the IOException branch.
						conn.setConnectTimeout(5 *1000);
						conn.setDoInput(true);
						conn.connect();
			           
			            // Progress is bytes so far over the Content-Length times 100: 512000 of
			            // 2048000 bytes gives 25, posted after every 1024-byte read.
			            int length=conn.getContentLength();
			            InputStream is=conn.getInputStream();
			           
			            FileOutputStream fos=new FileOutputStream(localFile);
			            int count=0;
			           
			            byte buf[]=new byte[1024];
			            while(true){
			                int numread=is.read(buf);
			                // A cancel also leaves the loop normally, so DOWNLOAD_FINISH is still
			                // sent and installApk examines whatever part of the file was written.
			                if(numread==-1||interceptFlag){
			                    break;
			                }
			           
			                count+=numread;
			                progress=(int)(((float)count/length)*100);
			                mHandler.sendEmptyMessage(DOWNLOAD);
			                fos.write(buf,0,numread);
			            }
			       
			            is.close();
			            fos.close();
			            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			        } catch (MalformedURLException e) {
			        	e.printStackTrace();
			        
			        } catch (IOException e) {
			        	e.printStackTrace();
			        
			        }
			    }
			    }.start();
}

	//安装以及下载完成的文件
	private void installApk() {	
		// This path must match the one downloadApk writes; a missing file ends the call silently.
		String sPath = Environment.getExternalStorageDirectory().getPath();			 
		String strFileName = sPath + "/evleno/evlenoAndroid.apk";
		File apkFile = new File(strFileName);
		if (!apkFile.exists()) {
	         return;
	    }
		// A file that fails the package check is deleted, so it is never handed to the installer.
		if (!isSignedLikeThisApp(apkFile)) {
			apkFile.delete();
			return;
		}
	    // The system installer is opened on the file's Uri, and this screen finishes.
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

	    startActivity(i);
        finish();
	}

	//检查安装包是否为本应用且签名一致
	private boolean isSignedLikeThisApp(File apkFile) {
		// This returns false when the archive cannot be parsed, names a different package or has
		// no signatures; otherwise it compares both signature arrays element by element, in order.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	//显示更新对话框
	private void showNoticeDialog() {
	     // 构造对话框
		XksoftAlertDialog xksDlg = new XksoftAlertDialog(this).builder();
		// The notice cannot be dismissed by tapping outside, so the user must pick a button.
		xksDlg.setCancelable(false);
		xksDlg.setTitle("软件升级提醒");
		xksDlg.setMsg("检测到软件有最新版本V" + strNewVer + "\r\n请下载更新！");
		xksDlg.setPositiveButton("立刻升级",  new OnClickListener() {      
	         public void onClick(View v) {	            
	             showDownloadDialog();	      
	         }
	     });
		// The "later" button exists only for optional updates, and it sends NOVERSIONFOUND so the
		// login finishes and the main screen opens.
		if (strMustUpdate.equals("否")){
			xksDlg.setNegativeButton("以后再说", new OnClickListener() {
		         public void onClick(View v) {	            
		        	 mHandler.sendEmptyMessage(NOVERSIONFOUND);
		         }
		     });
		}
		xksDlg.show();
	}
	
	/**
	 * An AlertDialog-based form of the download dialog: its cancel button both dismisses the
	 * dialog and sets interceptFlag before the download starts.
	 */
	private void showDownloadDialogOld(){
		//构造软件下载对话框
	        AlertDialog.Builder builder=new AlertDialog.Builder(this);
	        builder.setCancelable(false);
	        builder.setTitle("软件升级下载进度");
	      //给下载对话框增加进度条  
	        final LayoutInflater inflater=getLayoutInflater();
	        View view=inflater.inflate(R.layout.progress, null);
	        builder.setView(view);
	        mProgress=(ProgressBar)view.findViewById(R.id.progress);
	        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {      
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                interceptFlag=true;
	            }
	         });
	       
	        downloadDialog=builder.create();
	        downloadDialog.show();
	        downloadApk();
	}
	
	private void showDownloadDialog(){
		// The custom layout provides progressBarDown; mProgress and downloadDialog are assigned
		// before downloadApk, because the handler updates the bar and cancels the dialog through
		// them.
		XksoftAlertDialog xksDlg = new XksoftAlertDialog(this,R.layout.view_downdialog).builder();
		xksDlg.setCancelable(false);
		xksDlg.setTitle("软件升级下载进度");
        mProgress=(ProgressBar)xksDlg.getDialogView().findViewById(R.id.progressBarDown);     
		// Cancel only sets interceptFlag; the dialog closes when DOWNLOAD_FINISH reaches the
		// handler.
		xksDlg.setPositiveButton("取  消", new OnClickListener() {
	         public void onClick(View v) {	            
	        	 interceptFlag=true;
	         }
	     });
		xksDlg.show();
		
		downloadDialog = xksDlg.getDialog();
		
        downloadApk();
	}
	
    public void onResume() {
   	 	System.out.println("login onresume");
    	//获取上次登录的信息
		SharedPreferences dataset = getSharedPreferences("evleno", MODE_PRIVATE);
		// Each time the screen returns, the inputs are reloaded from preferences, which replaces
		// anything typed and shows the cleared password after a rejection.
		editTextBh.setText(dataset.getString("LoginBh", ""));
		editTextKey.setText(dataset.getString("LoginKey", ""));
		
		super.onResume();
    }
    
    @Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  	
    	// Only request code 101 with RESULT_OK retries the login, using strBh and strKey as they
    	// currently stand.
    	if(resultCode == RESULT_OK && requestCode==101){
    		checkLogin();   
    	}
    	super.onActivityResult(requestCode, resultCode, data);  
    }	
    
    private void test()
    {
    	System.out.println("test-1");
    	new Thread (){
    	public void run(){
		   try{
    			
    			// Posts the current plot number as a form field and prints the raw reply; a
    			// failure takes the same code 6 path as a failed login.
    			BasicNameValuePair param1 = new BasicNameValuePair("plotbh",myApp.getPlotBh());
    		 		    	
    			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    			params.add(param1);
    				

    			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,"UTF-8");
    			String url = myApp.getServerIp() + "/jkmAction!test.action";
    			HttpPost post = new HttpPost(url);   
    			post.setEntity(formEntity);
    			HttpClient client = new DefaultHttpClient();
    			HttpResponse response = client.execute(post);		    		
    			String strReturn = EntityUtils.toString(response.getEntity(),"UTF-8");  
    			System.out.println("cjsreturn:"+strReturn);
		}catch (Exception e) {
 			 e.printStackTrace();
 			 bInLogin = false;
    	     mHandler.sendEmptyMessage(6);
		} 
    	}
    	}.start();	
    }
   
}

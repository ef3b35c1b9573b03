/*
 * Lets the user view and edit account settings: the bound plot and house, a display name, several
 * service IDs and passwords, and a yes/no toggle. onCreate fills the screen from MyApplication,
 * and buttonHouse starts a chain of picker screens linked by request codes 101 to 104 in
 * onActivityResult, which store the chosen plot and house numbers in fields. Save posts the field
 * values from a worker thread, and mHandler receives the outcome on the main thread. On success
 * mHandler writes the values back into MyApplication, clears four preference entries and finishes.
 * If no house number is stored, getHouse fetches one and message 3 hands the JSON to showHouse.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SysSetActivity extends Activity {
    String strRootDir = (Environment.getExternalStorageDirectory()).getPath();
    /**
     * Optional rows. They are hidden in onCreate based on login and plot flags, and shown or
     * hidden again after a plot is picked (request 102).
     */
    LinearLayout layoutSphone,layoutEzviz,layoutWlgw;
    MyApplication myApp;
    /**
     * The working plot and house numbers. They start from MyApplication and are replaced by a
     * successful binding (104) or by showHouse. They are sent with every save, and are written to
     * MyApplication only after the server answers "true".
     */
    String strPlotBh;
    String strHouseBh;
    EditText editPlot;
    EditText editHouse;
    EditText editNetmc;
    EditText editBh;
    EditText editEzvizuserid;
    EditText editEzvizuserpwd;
    EditText editWlgwid;
    EditText editWlgwpwd;
    EditText editYunanid;
    EditText editYunanpwd;
    /**
     * The region and plot chosen in the picker chain. They are kept so that a step returning no
     * house can reopen the earlier picker; a non-empty strXzPlotBh marks that a plot was chosen.
     */
    String strXzProvince;
    String strXzCity;
    String strXzArea;
    String strXzPlotBh;
    /**
     * Snapshot of the edit fields, taken on the UI thread when save is clicked. The worker thread
     * and the handler then read fixed strings and never touch views.
     */
    String strNetmc;
    String strSmart;
    String strEzvizUserId;
    String strEzvizUserPwd;
    String strWlGwId;
    String strWlGwPwd;
    String strYunanId;
    String strYunanPwd;
    String strHealth;
    String strSphone;
    ToggleButton toggleButtonSphone;
    /**
     * Created in onCreate on the main thread, so worker threads use it to get back to the UI:
     * what=1 means saved, 2 means failed, 3 carries the house lookup response.
     */
    private Handler mHandler;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysset);
        // On KitKat and later the status bar is made translucent and tinted with the app's yellow
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        setTranslucentStatus(true);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.SysYellow);
     }   
        myApp = (MyApplication)getApplication();
        TextView textViewTitle = (TextView)findViewById(R.id.textTitle);
        textViewTitle.setText("系统设置");
        strXzProvince = "";
        strXzCity = "";
        strXzArea = "";
        strXzPlotBh ="";
        strPlotBh = myApp.getPlotBh();
        strHouseBh = myApp.getHouseBh();
        editPlot = (EditText)findViewById(R.id.editTextPlot);
        editHouse = (EditText)findViewById(R.id.editTextHouse);
        editNetmc = (EditText)findViewById(R.id.editTextNetmc);
        editBh = (EditText)findViewById(R.id.editTextBh);
        editEzvizuserid  = (EditText)findViewById(R.id.editTextEzvizuserid);
        editEzvizuserpwd = (EditText)findViewById(R.id.editTextEzvizuserpwd);
        editWlgwid = (EditText)findViewById(R.id.editTextWlgwid);
        editWlgwpwd = (EditText)findViewById(R.id.editTextWlgwpwd);
        editYunanid = (EditText)findViewById(R.id.editTexYunanid);
        editYunanpwd = (EditText)findViewById(R.id.editTextYunanpwd);
        toggleButtonSphone = (ToggleButton)findViewById(R.id.toggleButtonSphone);
        // Plot and house names are shown only when the stored plot number differs from 900001;
        // otherwise both fields stay empty. The house field prefers the alias and falls back to
        // the house number.
        if (!myApp.getPlotBh().equals("900001")){
        editPlot.setText(myApp.getPlotMc());
        if (myApp.getHouseAlias().equals("")){
            editHouse.setText(myApp.getHouseBh());
        } else {
            editHouse.setText(myApp.getHouseAlias());
        }
        }
        editNetmc.setText(myApp.getLoginMc());
        editBh.setText(myApp.getLoginBh());
        editEzvizuserid.setText(myApp.getEzvizUserId());
        editEzvizuserpwd.setText(myApp.getEzvizUserPwd());
        editWlgwid.setText(myApp.getWlGwId());
        editWlgwpwd.setText(myApp.getWlGwPwd());
        editYunanid.setText(myApp.getYunanId());
        editYunanpwd.setText(myApp.getYunanPwd());
        editNetmc.setText(myApp.getLoginMc());
        layoutSphone = (LinearLayout)findViewById(R.id.layoutSphone);
        layoutEzviz = (LinearLayout)findViewById(R.id.layoutEzviz);
        layoutWlgw = (LinearLayout)findViewById(R.id.layoutWlgw);
        // An empty login number hides all three optional rows. Otherwise the ezviz and wlgw rows
        // hide when QySmart is 否. The sphone row hides when there is no sphone ID or when the plot
        // key type is not the one compared here.
        if (myApp.getLoginBh().equals("")){
        	layoutSphone.setVisibility(View.GONE);
        	layoutEzviz.setVisibility(View.GONE);
        	layoutWlgw.setVisibility(View.GONE);
        } else {
        if (myApp.getQySmart().equals("否")) {
        	layoutEzviz.setVisibility(View.GONE);
        	layoutWlgw.setVisibility(View.GONE);
        }
        	if (myApp.getSphoneId().equals("")||!myApp.getPlotKeyRb().equals("全视通")) {
        	layoutSphone.setVisibility(View.GONE);
        }
        }
        // Only the exact stored value 是 checks the toggle; any other value, including empty,
        // leaves it unchecked.
        if (myApp.getQySphone().equals("是")) {
        	toggleButtonSphone.setChecked(true);;
        } else {
        	toggleButtonSphone.setChecked(false);;
        }
        //消息处理函数
        mHandler=new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            	switch(msg.what)
            	{
            	// Values are committed to MyApplication as soon as the success message arrives,
            	// before the user taps the dialog.
            	case 1:
            		myApp.setLoginMc(strNetmc);
            		myApp.setEzvizUserId(strEzvizUserId);
            		myApp.setEzvizUserPwd(strEzvizUserPwd);
            		myApp.setWlGwId(strWlGwId);
            		myApp.setWlGwPwd(strWlGwPwd);
            		myApp.setYunanId(strYunanId);
            		myApp.setYunanPwd(strYunanPwd);
            		myApp.setPlotBh(strPlotBh);
                	myApp.setHouseBh(strHouseBh);
                	myApp.setQySphone(strSphone);
            		XksoftAlertDialog dialog = new XksoftAlertDialog(SysSetActivity.this).builder();  
            		dialog.setTitle("提示");
            		dialog.setMsg("系统设置保存成功,请重启APP!");
            		dialog.setPositiveButton("确定", new View.OnClickListener() {
					             @Override
					             public void onClick(View v) {
					            	 	// Confirming clears the four download-date entries in the
					            	 	// "evleno" preferences. It then returns RESULT_OK to the
					            	 	// caller and closes the screen.
					            	 	SharedPreferences sp = getSharedPreferences("evleno", Context.MODE_PRIVATE);
					        			SharedPreferences.Editor sp_edit = sp.edit();
					        			sp_edit.putString("DownloadZgkeyDate", "");
					        			sp_edit.putString("DownloadSpkeyDate", "");
					        			sp_edit.putString("DownloadTkkeyDate", "");
					        			sp_edit.putString("DownloadMdkeyDate", "");
					        			sp_edit.commit();
					        			setResult(RESULT_OK);
							    		finish();
					             }
					     });
            		dialog.show();
            		break;
            	// Reached both for a response other than "true" and for any exception during the
            	// save, so every failure shows the same house-data message.
            	case 2:
            		XksoftAlertDialog dialog1 = new XksoftAlertDialog(SysSetActivity.this).builder();  
            		dialog1.setTitle("提示");
            		dialog1.setMsg("房屋资料不存在,请检查重试!");
            		dialog1.setPositiveButton("确定", null);
            		dialog1.show();
            		break;
            	case 3:
            	    // msg.obj is the raw response string posted by getHouse.
            	    showHouse(msg.obj.toString());
            		break;
            	}
                super.handleMessage(msg);
            }
        };
        
        ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        // Starts the picker chain: region picker (101), then plot (102), house (103) and binding
        // (104).
        Button buttonHouse = (Button)findViewById(R.id.buttonHouse);
        buttonHouse.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	    		intent.setClass(SysSetActivity.this, SelPcaActivity.class);
	    		startActivityForResult(intent, 101);
			}
        });
        // save button: upload the settings to the server
        Button buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Values are trimmed so stray spaces from input are not sent.
				strNetmc = editNetmc.getText().toString().trim(); 
				strEzvizUserId  = editEzvizuserid.getText().toString().trim();
				strEzvizUserPwd =  editEzvizuserpwd.getText().toString().trim();
				strWlGwId = editWlgwid.getText().toString().trim();
				strWlGwPwd = editWlgwpwd.getText().toString().trim();
				strYunanId = editYunanid.getText().toString().trim();
				strYunanPwd = editYunanpwd.getText().toString().trim();
				// The toggle state is converted to the same 是/否 strings used by QySphone.
				strSphone = toggleButtonSphone.isChecked()?"是":"否";
				new Thread(){
				    public void run(){
				    	try{
				    		//声明http post对象
				    		String urlAddr = myApp.getServerIp()+"/mwuserAction!MobileSave.action";
				            	 MultipartEntity reqEntity = new MultipartEntity();
				            	reqEntity.addPart("loginbh", new StringBody(myApp.getLoginBh(),Charset.forName("UTF-8")));
				            	reqEntity.addPart("plotbh", new StringBody(strPlotBh,Charset.forName("UTF-8")));
				            	reqEntity.addPart("housebh", new StringBody(strHouseBh,Charset.forName("UTF-8")));
				            	reqEntity.addPart("netmc", new StringBody(strNetmc,Charset.forName("UTF-8")));
				            	reqEntity.addPart("smart", new StringBody("是",Charset.forName("UTF-8")));
				            	reqEntity.addPart("ezvizuserid", new StringBody(strEzvizUserId,Charset.forName("UTF-8")));
				            	reqEntity.addPart("ezvizuserpwd", new StringBody(strEzvizUserPwd,Charset.forName("UTF-8")));
				            	reqEntity.addPart("wlgwid", new StringBody(strWlGwId,Charset.forName("UTF-8")));
				            	reqEntity.addPart("wlgwpwd", new StringBody(strWlGwPwd,Charset.forName("UTF-8")));
				            	reqEntity.addPart("yunanid", new StringBody(strYunanId,Charset.forName("UTF-8")));
				            	reqEntity.addPart("yunanpwd", new StringBody(strYunanPwd,Charset.forName("UTF-8")));
				            	reqEntity.addPart("health", new StringBody("是",Charset.forName("UTF-8")));
				            	reqEntity.addPart("sphone", new StringBody(strSphone,Charset.forName("UTF-8")));
				            	HttpPost httppost=new HttpPost(urlAddr);
					            httppost.setEntity(reqEntity);
					            HttpClient httpclient = new DefaultHttpClient();
					            HttpResponse response = httpclient.execute(httppost);
					            HttpEntity resEntity = response.getEntity();
					            String result = EntityUtils.toString(resEntity,"UTF-8");
				    		// Only a body of exactly "true" counts as success; "TRUE", trailing
				    		// whitespace or JSON all go to message 2.
				    		if (result.equals("true"))
				    		{
				    			mHandler.sendEmptyMessage(1);
				    		} else {
				    			mHandler.sendEmptyMessage(2);
				    		}
				    	}catch(Exception e){
				    		e.printStackTrace();
				    		System.out.println("cccc");
				    		mHandler.sendEmptyMessage(2);
				    	}
				    }
				}.start();
				
			}
        });
        // Runs only when the stored house number is empty. showHouse then fills strPlotBh and
        // strHouseBh before the user saves.
        if (strHouseBh.equals("")){
        	getHouse();
        } 
    }

    //沉浸式代码
    @TargetApi(19) 
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent-status bit, leaving the other window flags
        // untouched.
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
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so backing out of any picker ends the chain and leaves
		// the current plot and house unchanged.
		if (resultCode == RESULT_OK) 
		{
			// 记住选择位置
			if (requestCode == 101) 
			{
				// Region chosen: it is remembered and passed on to the plot picker (102).
				Bundle bundle = data.getExtras();
				strXzProvince = bundle.getString("Province").trim();
				strXzCity = bundle.getString("City").trim();
				strXzArea = bundle.getString("Area").trim();
				Intent intent = new Intent();
	    		Bundle mBundle = new Bundle();
	    		mBundle.putString("Province",bundle.getString("Province").trim());
	    		mBundle.putString("City",bundle.getString("City").trim());
	    		mBundle.putString("Area",bundle.getString("Area").trim());
	    		intent.putExtras(mBundle);
	    		intent.setClass(this, SelPlotActivity.class);
	    		startActivityForResult(intent, 102);
			} else if (requestCode == 102) {
				// Plot chosen. The optional rows are shown or hidden for the new plot's key type
				// and QySmart value, then the house picker (103) opens for that plot.
				Bundle bundle = data.getExtras();
				strXzPlotBh = bundle.getString("Bh").trim();
				String keyRb = bundle.getString("KeyRb").trim();
				String qySmart = bundle.getString("QySmart").trim();
				System.out.println("keyrb:"+keyRb);
				if (keyRb.equals("全视通")) {
	            	layoutSphone.setVisibility(View.VISIBLE);
				} else {
					layoutSphone.setVisibility(View.GONE);
				}
				if (qySmart.equals("否")) {
		        	layoutEzviz.setVisibility(View.GONE);
		        	layoutWlgw.setVisibility(View.GONE);
		        } else {
		        	layoutEzviz.setVisibility(View.VISIBLE);
		        	layoutWlgw.setVisibility(View.VISIBLE);
		        }
				Intent intent = new Intent();
	    		Bundle mBundle = new Bundle();
	    		mBundle.putString("PlotBh",bundle.getString("Bh").trim());
	    		mBundle.putString("PlotMc",bundle.getString("Mc").trim());
	    		intent.putExtras(mBundle);
	    		intent.setClass(this, SelHouseActivity.class);
	    		startActivityForResult(intent, 103);
			} else if (requestCode == 103) {
				Bundle bundle = data.getExtras();
				// If no house comes back, the plot picker reopens with the saved region, but only
				// when a plot was already chosen. If a house is returned, it goes to the binding
				// screen (104) together with Mobile and Yzm.
				if (bundle.getString("HouseBh").trim().equals(""))
				{
					// 没有房屋信息,跳转到小区选择界面
					if (!strXzPlotBh.equals(""))
					{
						Intent intent = new Intent();
			    		Bundle mBundle = new Bundle();
			    		mBundle.putString("Province",strXzProvince);
			    		mBundle.putString("City",strXzCity);
			    		mBundle.putString("Area",strXzArea);
			    		intent.putExtras(mBundle);
			    		intent.setClass(this, SelPlotActivity.class);
			    		startActivityForResult(intent, 102);
					}
					return;
				} else {
					Intent intent = new Intent();
		    		Bundle mBundle = new Bundle();
		    		mBundle.putString("PlotBh",bundle.getString("PlotBh").trim());
		    		mBundle.putString("PlotMc",bundle.getString("PlotMc").trim());
		    		mBundle.putString("HouseBh",bundle.getString("HouseBh").trim());
		    		mBundle.putString("HouseAlias",bundle.getString("HouseAlias").trim());
		    		mBundle.putString("Mobile",bundle.getString("Mobile").trim());
		    		mBundle.putString("Yzm",bundle.getString("Yzm").trim());
		    		intent.putExtras(mBundle);
		    		intent.setClass(this, BindHouseActivity.class);
		    		startActivityForResult(intent, 104);
				}
			} else if (requestCode == 104) {
				Bundle bundle = data.getExtras();
				// The binding step returned no house: the house picker for the same plot reopens.
				// Unlike the other steps, these values are not trimmed.
				if (bundle.getString("HouseBh").equals("")) {
					if (!strXzPlotBh.equals(""))
					{
						Intent intent = new Intent();
			    		Bundle mBundle = new Bundle();
			    		mBundle.putString("PlotBh",bundle.getString("PlotBh"));
			    		mBundle.putString("PlotMc",bundle.getString("PlotMc"));
			    		intent.putExtras(mBundle);
			    		intent.setClass(this, SelHouseActivity.class);
			    		startActivityForResult(intent, 103);
					}
					return;
				} else {
					// 成功绑定房屋信息,更新成功
					strPlotBh = bundle.getString("PlotBh");
					strHouseBh = bundle.getString("HouseBh");
					editPlot.setText(bundle.getString("PlotMc"));
					if (!bundle.getString("HouseAlias").equals("")) {
						editHouse.setText(bundle.getString("HouseAlias"));
					} else {
						editHouse.setText(bundle.getString("HouseBh"));
					}
				}
			}
		}
		// The superclass is called for every result, including ignored ones.
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    //获取当前房屋信息
 	public void getHouse()
 	{
 		// Sends a GET request with the URL-encoded login number and posts the body as message 3.
 		// Exceptions are only printed, so on failure the screen stays as it was.
 		new Thread(){
 			@Override
 			public void run()
 			{
 				try{
 					// 声明http get对象，该对象包含有HTTP访问协议的URL路径
 					String myurl = myApp.getServerIp()+"/houseAction!MobileGetHouseByUserbh.action?userbh="+URLEncoder.encode(myApp.getLoginBh(), "UTF-8");
 		            HttpGet request = new HttpGet(myurl);
 		            // 使用DefaultHttpClient类的execute方法发送HTTP GET请求，并返回HttpResponse对象
 		            HttpResponse httpResponse = new DefaultHttpClient().execute(request);
 		            String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
 		            Message m = new Message();
 		            m.what=3;
 		            m.obj=strResult;
 		            mHandler.sendMessage(m);
 				} catch(Exception e){
 					e.printStackTrace();
 				}
 			}
 		}.start();
 	}
 	
    //显示当前基础资料
    public void showHouse(String result)
    {
    	try{
    		// An empty response leaves everything unchanged.
    		if (result.equals("")) {
    			return;
    		}
    		// Expects the keys PlotBh, HouseBh, PlotMc and Alias. A missing key throws, and fields
    		// already assigned stay set. For example, if PlotBh is present and HouseBh is missing,
    		// strPlotBh is updated but the house field is not.
    		JSONObject json = new JSONObject(result);
    		strPlotBh = json.getString("PlotBh");
    		strHouseBh = json.getString("HouseBh");
    		editPlot.setText(json.getString("PlotMc"));
    		if (!json.getString("Alias").equals("")) {
    			editHouse.setText(json.getString("Alias"));
    		} else {
    			editHouse.setText(json.getString("HouseBh"));
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
}

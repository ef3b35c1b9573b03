/*
 * Loads one house's record into a form, lets the user change its device type, its serial number
 * and four account and gateway fields, and posts those six values back to the server. onCreate
 * binds the views and builds mHandler before it calls GetDg. GetDg's worker thread sends the raw
 * JSON reply to mHandler as code 90, and ShowDg then fills the form on the main thread. Pressing
 * OK runs saveDg, which copies the fields on the main thread and posts them from a second thread;
 * the result comes back as code 1 or 2. The device-type button opens SelDictActivity under request
 * code 113, and onActivityResult writes the chosen name into the type field.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SetHouseDeviceActivity extends Activity {
	
    /**
     * Log tag for the numbered CJS progress lines written in onCreate and GetDg.
     */
    private static final String TAG = "SetHouseActivity";
	MyApplication myApp;

    String strRootDir = Environment.getExternalStorageDirectory().getPath();
    PopupWindow popupWindow;

    EditText editTextBh;
    EditText editTextBuild;
    EditText editTextUnit;
    EditText editTextFloor;
    EditText editTextPlot;
    EditText editTextHx;
    EditText editTextLx;
    EditText editTextMz;
    EditText editEzvizuserid;
    EditText editEzvizuserpwd;
    EditText editWlgwid;
    EditText editWlgwpwd;
    EditText editTextDevtype;
    EditText editTextDevsn;

    /**
     * Copies of the form values taken by saveDg on the main thread, so the worker thread reads
     * plain strings and never touches the views.
     */
    String strDevType;
    String strDevSn;
    /**
     * Set by ShowDg from the record's "id" key.
     */
    String strId;
    String strBh;

    /**
     * Also filled by saveDg before the thread starts, trimmed of surrounding spaces.
     */
    String strEzvizUserId;
    String strEzvizUserPwd;
    String strWlGwId;
    String strWlGwPwd;

    /**
     * Blocks a second save while one request is running. It is set before the thread starts and
     * cleared once the reply is parsed or the request fails, so extra taps on OK return at once.
     */
    boolean bSave = false;

    /**
     * Created in onCreate on the main thread, so every message is handled there. The worker
     * threads in this class send 1 (saved, with the server message), 2 (save failed), 90 (record
     * JSON) and 91 (load failed).
     */
    private Handler mHandler;
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_housedevice);
    	// FLAG_TRANSLUCENT_STATUS exists from API 19. The status bar is made translucent and then
    	// tinted with SysTitle, so it keeps the title color instead of showing the layout beneath.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
    	    // 透明状态栏 
    		setTranslucentStatus(true);    		
    		SystemBarTintManager tintManager = new SystemBarTintManager(this); 
    		// 激活状态栏着色功能
    		tintManager.setStatusBarTintEnabled(true);  
    	    // 设置自定义颜色
    		tintManager.setStatusBarTintResource(R.color.SysTitle);
    	}         
        myApp = (MyApplication) this.getApplication();

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("房屋资料");

	    Log.i(TAG,"CJS-1");
        editTextBh = (EditText) findViewById(R.id.editTextBh);
        editTextBuild = (EditText) findViewById(R.id.editTextBuild);
        editTextUnit = (EditText) findViewById(R.id.editTextUnit);
        editTextFloor = (EditText) findViewById(R.id.editTextFloor);
        editTextPlot = (EditText) findViewById(R.id.editTextPlot);
        editTextMz = (EditText) findViewById(R.id.editTextMz);
        editTextHx = (EditText) findViewById(R.id.editTextHx);
        editTextLx = (EditText) findViewById(R.id.editTextLx);
        editEzvizuserid = (EditText) findViewById(R.id.editTextEzvizuserid);
        editEzvizuserpwd = (EditText) findViewById(R.id.editTextEzvizuserpwd);
        editWlgwid = (EditText) findViewById(R.id.editTextWlgwid);
        editWlgwpwd = (EditText) findViewById(R.id.editTextWlgwpwd);
        editTextDevtype = (EditText) findViewById(R.id.editTextDevtype);
        editTextDevsn = (EditText) findViewById(R.id.editTextDevsn);

        mHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // On a successful save the server's own message is shown. Its OK button
                        // returns RESULT_OK and closes the screen, so the caller can tell that the
                        // record changed.
                        XksoftAlertDialog myDg = new XksoftAlertDialog(SetHouseDeviceActivity.this).builder();
                        myDg.setTitle("提示");
                        myDg.setMsg(msg.obj.toString());
                        myDg.setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        myDg.show();
                        break;
                    case 2:
                        Toast.makeText(SetHouseDeviceActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                        XksoftAlertDialog Dg = new XksoftAlertDialog(SetHouseDeviceActivity.this).builder();
                        Dg.setTitle("提示");
                        Dg.setMsg(msg.obj.toString());
                        Dg.setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        Dg.show();
                        break;
                    case 7:
                        Toast.makeText(SetHouseDeviceActivity.this, "状态变更时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 90:
                        // The handler receives the unparsed response text; parsing happens in
                        // ShowDg on the main thread because it writes to the views.
                        ShowDg(msg.obj.toString());
                        break;
                    case 91:
                        Toast.makeText(SetHouseDeviceActivity.this, "获取资料时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        
        ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
                
	    Log.i(TAG,"CJS-7");
        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveDg returns at once if a save is already running.
				saveDg();
			}
		});
        
        Button buttonSelDevtype = (Button) findViewById(R.id.buttonSelDevtype);
        buttonSelDevtype.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//选择门锁类别
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Rb", "门锁类别");
				intent.putExtras(bundle);
				intent.setClass(SetHouseDeviceActivity.this, SelDictActivity.class);
				// 113 must match the case in onActivityResult, or the chosen type is ignored.
				startActivityForResult(intent, 113);
			}
		});        
        
        // Runs after mHandler is assigned, because the loader thread sends its result to mHandler
        // as soon as the reply arrives.
        GetDg(strBh);
        Log.i(TAG,"CJS-8");
    }    
    
    /**
     * Reads the form, sends the house identity and six fields as a UTF-8 form POST, and turns the
     * JSON reply into handler code 1 (with the message) or 2.
     */
    private void saveDg() {
		if (bSave) {
			return;
		}
		// Type and serial are sent exactly as typed; the four account fields below are trimmed.
		strDevType = editTextDevtype.getText().toString();
		strDevSn = editTextDevsn.getText().toString();
		strEzvizUserId = editEzvizuserid.getText().toString().trim();
		strEzvizUserPwd = editEzvizuserpwd.getText().toString().trim();
		strWlGwId = editWlgwid.getText().toString().trim();
		strWlGwPwd = editWlgwpwd.getText().toString().trim();
			
		bSave = true;
		new Thread(){
			public void run() {		
				try {				
					// Plot and house numbers come from MyApplication, not from the form, so the
					// save always targets the house currently selected in the app.
					BasicNameValuePair plotbh_name = new BasicNameValuePair("plotbh",myApp.getPlotBh());
					BasicNameValuePair housebh_name = new BasicNameValuePair("housebh",myApp.getHouseBh());
					BasicNameValuePair ezvizuserid_name = new BasicNameValuePair("ezvizuserid",strEzvizUserId);
					BasicNameValuePair ezvizuserpwd_name = new BasicNameValuePair("ezvizuserpwd",strEzvizUserPwd);
					BasicNameValuePair wlgwid_name = new BasicNameValuePair("wlgwid",strWlGwId);
					BasicNameValuePair wlgwpwd_name = new BasicNameValuePair("wlgwpwd",strWlGwPwd);
					BasicNameValuePair devtype_name = new BasicNameValuePair("devtype",strDevType);
					BasicNameValuePair devsn_name = new BasicNameValuePair("devsn",strDevSn);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(plotbh_name);
			        params.add(housebh_name);
					params.add(ezvizuserid_name);
					params.add(ezvizuserpwd_name);
					params.add(wlgwid_name);
					params.add(wlgwpwd_name);
					params.add(devtype_name);
					params.add(devsn_name);
					
					// The action path is appended to the server address held by MyApplication.
					String SERVER_URL = myApp.getServerIp() + "/houseAction!mobileSaveDevice.action";
					HttpEntity requestHttpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					HttpPost httpPost = new HttpPost(SERVER_URL);
					//将请求体内容加入请求中
					httpPost.setEntity(requestHttpEntity);
					//需要客户端对象来发送请求
					HttpClient httpClient = new DefaultHttpClient();
					//发送请求
					HttpResponse response = httpClient.execute(httpPost);	
					HttpEntity entity = response.getEntity();
					String responseStr = EntityUtils.toString(entity, HTTP.UTF_8);	
					JSONObject jsonObject = new JSONObject(responseStr);
					// getString throws if either key is absent; the catch below then reports code
					// 2 like any other failure.
					String success = jsonObject.getString("Success");
					String message = jsonObject.getString("Message");	
					// Cleared before the result is sent, so OK works again once the reply has been
					// handled.
					bSave = false;
			    	// Only the exact string "true" counts as success; any other value shows the
			    	// generic error toast.
			    	if (success.equals("true")) {				    		  	
						Message msg = new Message();
						msg.what = 1;
						msg.obj = message;
				    	mHandler.sendMessage(msg);					    				    		  			    		
			    	}
			    	else {
				    	mHandler.sendEmptyMessage(2);
			    	}
				} catch (Exception e) {
					// The flag must be cleared here too, or every later tap on OK would return
					// early.
					bSave = false;
					e.printStackTrace();					    
			    	mHandler.sendEmptyMessage(2);
				}
			};
		}.start();						
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * are. The changed attributes take effect only once they are written back with setAttributes.
     */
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// A cancelled pick leaves the type field unchanged. A successful one copies the "Mc" extra
		// from the result.
		if (resultCode == RESULT_OK){
			switch (requestCode){
				case 113:	//选择门锁类别
					Bundle bundle = data.getExtras(); //得到resultIntent中的Bundle对象
					editTextDevtype.setText(bundle.getString("Mc"));
				    break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}  
    /**
     * 得到物业资料
     */
    public void GetDg(final String strBh) {  
        // Posts the current plot and house numbers from MyApplication. Any non-empty body is
        // passed on to the handler unparsed as code 90; an empty body or any exception gives code
        // 91.
        new Thread() {
            public void run() {
                try {
                    BasicNameValuePair plotbh_name = new BasicNameValuePair("plotbh",myApp.getPlotBh());
                    BasicNameValuePair housebh_name = new BasicNameValuePair("housebh",myApp.getHouseBh());

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(plotbh_name);
                    params.add(housebh_name);
                    
                    Log.i(TAG,"CJS-9");	
				    String SERVER_URL = myApp.getServerIp() + "/houseAction!mobileGetDgByOwner.action";
				    HttpEntity requestHttpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				    HttpPost httpPost = new HttpPost(SERVER_URL);
				    //将请求体内容加入请求中
				    httpPost.setEntity(requestHttpEntity);
				    //需要客户端对象来发送请求
				    HttpClient httpClient = new DefaultHttpClient();
				    //发送请求
				    HttpResponse response = httpClient.execute(httpPost);	
				    HttpEntity entity = response.getEntity();
				    String responseStr = EntityUtils.toString(entity, HTTP.UTF_8);	

				    // An empty body is treated as a failed load, not as an empty record.
				    if (responseStr.equals("")==false) {
						Message msg = new Message();
						msg.what = 90;
						msg.obj = responseStr;
				    	mHandler.sendMessage(msg);
				    }
				    else {
							mHandler.sendEmptyMessage(91);					    	
				    }
				} catch (Exception e) {
					mHandler.sendEmptyMessage(91);								
				}
            }
        }.start();

    }
	
    /**
     * Parses the record and copies its keys into the form in the order shown. getString throws on
     * a missing key and the catch swallows it, so the fields before that key keep their new values
     * and the rest stay as they were. For example, if "floor" is absent, the number, building and
     * unit fields are filled and nothing after them is.
     */
    private void ShowDg(String msg) {
    	try
    	{
			JSONObject jsonObject = new JSONObject(msg);

			strId = jsonObject.getString("id");

			editTextBh.setText(jsonObject.getString("bh"));
			editTextBuild.setText(jsonObject.getString("building"));
			editTextUnit.setText(jsonObject.getString("unit"));
			editTextFloor.setText(jsonObject.getString("floor"));
			editTextPlot.setText(jsonObject.getString("plotmc"));
			editTextHx.setText(jsonObject.getString("hx"));
			editTextLx.setText(jsonObject.getString("lx"));
			editTextMz.setText(jsonObject.getString("mzs"));
			editTextDevtype.setText(jsonObject.getString("devtype"));
			editTextDevsn.setText(jsonObject.getString("devsn"));
			editEzvizuserid.setText(jsonObject.getString("ezvizuserid"));
			editEzvizuserpwd.setText(jsonObject.getString("ezvizuserpwd"));
			editWlgwid.setText(jsonObject.getString("wlgwid"));
			editWlgwpwd.setText(jsonObject.getString("wlgwpwd"));
			
    	} catch (Exception e) {
    		
    	}	
    }
}

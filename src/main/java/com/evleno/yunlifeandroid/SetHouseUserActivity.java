/*
 * Adds a resident to the current house: a number typed in editTextBh, a relation taken from the
 * checked radio button, and a yes/no choice from the sphone toggle, posted to the server on a
 * worker thread. The toggle row is hidden when MyApplication reports an empty sphone id. The OK
 * listener reads and checks the views on the main thread, sets bSave and starts the thread. The
 * thread reports through mHandler: 1 is success with the server message and closes the screen with
 * RESULT_OK, 2 is a rejection showing the server message, and 3 is a network or parse failure.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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

public class SetHouseUserActivity extends Activity {
    MyApplication myApp;

    EditText editTextBh;
    LinearLayout layoutSphone;
    RadioGroup groupRb;
    ToggleButton toggleButtonSphone;
    String strRb;
    String strQySphone;
    String strBh;

    /**
     * Blocks a second submit while a request is running. It is set just before the thread starts
     * and cleared once the reply is parsed or an exception is caught.
     */
    boolean bSave = false;
    
    private Handler mHandler;
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_houseuser);        
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
    	    // 透明状态栏 
    		setTranslucentStatus(true);    		
    		SystemBarTintManager tintManager = new SystemBarTintManager(this); 
    		// 激活状态栏着色功能
    		tintManager.setStatusBarTintEnabled(true);  
    	    // 设置自定义颜色
    		tintManager.setStatusBarTintResource(R.color.SysTitle);
    	}    	
    	TextView textTitle = (TextView) findViewById(R.id.textTitle);
    	textTitle.setText("添加房屋住客");
        myApp = (MyApplication) this.getApplication();
        
        editTextBh = (EditText) findViewById(R.id.editTextBh);
        groupRb = (RadioGroup) findViewById(R.id.radioGroupRb);
        toggleButtonSphone = (ToggleButton) findViewById(R.id.toggleButtonSphone);
        layoutSphone = (LinearLayout) findViewById(R.id.layoutSphone);
        // With no sphone id the toggle is hidden but still read, so its current state is still
        // sent as qysphone.
        if (myApp.getSphoneId().equals("")) {
        	layoutSphone.setVisibility(View.GONE);
        }
        // Created on the main thread, so the dialogs and toasts below run there although the codes
        // are sent from the worker thread.
        mHandler = new Handler(){
        	public void handleMessage(Message msg) {		
	          	switch(msg.what){
	          	    case 1:
							XksoftAlertDialog myDg = new XksoftAlertDialog(SetHouseUserActivity.this).builder();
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
							// A rejection dialog has no button action, so dismissing it leaves the
							// form open for correction.
							XksoftAlertDialog XksoftAlertDialog = new XksoftAlertDialog(SetHouseUserActivity.this).builder();
							XksoftAlertDialog.setTitle("提示");
							XksoftAlertDialog.setMsg(msg.obj.toString());
							XksoftAlertDialog.setPositiveButton("确定", null);
							XksoftAlertDialog.show();	   	          		
	          		break;
	          		case 3:
				    	Toast.makeText(SetHouseUserActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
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
                       
        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Ignores taps while a submit is still in flight.
				if (bSave) {
					return;
				}
				strBh = editTextBh.getText().toString();	
				// The label text of the checked button is what is sent as rb, so the layout's
				// button labels are the values the server receives.
				int ch=groupRb.getCheckedRadioButtonId();	
				RadioButton rbl = (RadioButton) findViewById(ch);
				strRb = rbl.getText().toString().trim();	
				// The toggle is sent as the literal string 是 or 否, not as a boolean.
				strQySphone = toggleButtonSphone.isChecked() ? "是":"否";
									
				// Only an exactly empty number is rejected here. bSave stays false in this branch,
				// so the user can fix the number and press OK again.
				if (strBh.equals("")){
		    		XksoftAlertDialog myDg = new XksoftAlertDialog(SetHouseUserActivity.this).builder();
		    		myDg.setTitle("提示");
		    		myDg.setMsg("手机号不能为空");
		    		myDg.setPositiveButton("确定", null);
		    		myDg.show();														
				}
				else {		
    		    	bSave = true;
    		    	new Thread(){
    		    		public void run() {			 		    
	    		    		try {				  
	    					    // Plot number, house number, plot name and alias all come from
	    					    // MyApplication, so the resident is added to the house currently
	    					    // selected in the app.
	    					    BasicNameValuePair plotbh_name = new BasicNameValuePair("plotbh",myApp.getPlotBh());
	    					    BasicNameValuePair housebh_name = new BasicNameValuePair("housebh",myApp.getHouseBh());
	    					    BasicNameValuePair userbh_name = new BasicNameValuePair("userbh",strBh);
	    					    BasicNameValuePair rb_name = new BasicNameValuePair("rb",strRb);
	    					    BasicNameValuePair plotmc_name = new BasicNameValuePair("plotmc",myApp.getPlotMc());
	    					    BasicNameValuePair housealias_name = new BasicNameValuePair("housealias",myApp.getHouseAlias());
	    					    BasicNameValuePair qysphone_name = new BasicNameValuePair("qysphone",strQySphone);	    					    
	    				 
							    List<NameValuePair> params = new ArrayList<NameValuePair>();
							    params.add(plotbh_name);
							    params.add(housebh_name);
							    params.add(userbh_name);	
							    params.add(rb_name);
							    params.add(plotmc_name);
							    params.add(housealias_name);		
							    params.add(qysphone_name);	
					    				 
								// Same request shape as the other screens: the action path is
								// appended to the server address and the pairs are sent
								// form-encoded in UTF-8.
								String SERVER_URL = myApp.getServerIp() + "/userhouseAction!mobileSaveByOwner.action";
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
								String success = jsonObject.getString("Success");
							    String message = jsonObject.getString("Message");	
								// Cleared before either result is sent, so after a rejection the
								// user can resubmit right away.
								bSave = false;
	    				    	if (success.equals("true")) {				    		  	
	    							Message msg = new Message();
	    							msg.what = 1;
	    							msg.obj = message;
	    					    	mHandler.sendMessage(msg);					    				    		  			    		
	    				    	}
	    				    	else {
	        						Message msg = new Message();
	        						msg.what = 2;
	        						msg.obj = message;
	        				    	mHandler.sendMessage(msg);					    				    		  			    				    	    
	    				    	}
						} catch (Exception e) {
							// Any failure, including a reply without Success or Message keys, ends
							// up here and shows the generic toast.
							bSave = false;
							e.printStackTrace();					    
    				    	mHandler.sendEmptyMessage(3);
						}
    		    	};
    		    }.start();          
				}
			}
		});

    }
    
    /**
     * Sets or clears only the translucent-status bit; the change takes effect once the attributes
     * are written back.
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

    /**
     * Only passes the call on, since this screen starts no child activity for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
        super.onActivityResult(requestCode, resultCode, data);
    }      
}

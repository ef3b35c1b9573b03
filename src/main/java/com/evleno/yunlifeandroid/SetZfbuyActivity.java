/*
 * Submits an order for a goods item. The launching intent supplies the item number, name, quantity
 * and unit price, and the amount is derived as quantity times price. The user enters the consignee
 * name, phone and address by hand or picks them from SelDzActivity under request 101. Save checks
 * the required fields, posts them with the login, plot and house numbers from MyApplication to the
 * zfbuy save action, and parses a JSON reply holding sSuccess, sMessage and sCredit. A success
 * updates the app-wide credit, and whenever the reply parses, sMessage is shown through mHandler
 * in a dialog whose OK returns RESULT_OK.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SetZfbuyActivity extends Activity {
	//系统变量
	MyApplication myApp;
	
    //消息处理句柄
    private Handler mHandler;
    
	//商品详情参数
	String strWzbh;
	/**
	 * The order values are captured on each Save tap; strSl, strDj and strJe are first set from
	 * the intent in onCreate and are later overwritten from the text fields.
	 */
	String strWzmc;
	String strSl;
	String strDj;
	String strJe;
	String strSjname;
	String strSjphone;
	String strSjaddress;
	
	//界面控件变量
	EditText editTextWzbh;
    EditText editTextWzmc;
    EditText editTextSl;
    EditText editTextDj;
    EditText editTextJe;
    EditText editTextSjname;
    EditText editTextSjphone;
    EditText editTextSjaddress;
    boolean bSave = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_zfbuy);
		 // The translucent status flag and the tint are applied only on API 19 and up.
		 if (Build.VERSION.SDK_INT >= 19) {
	            setTranslucentStatus(true);
	            SystemBarTintManager tintManager = new SystemBarTintManager(this);
	            tintManager.setStatusBarTintEnabled(true);
	            tintManager.setStatusBarTintResource(R.color.SysYellow);
	     }
		 // The Save handler below posts over HTTP directly on the UI thread; the permit-all thread
		 // policy keeps StrictMode from rejecting that network call.
		 if (Build.VERSION.SDK_INT >= 14) {
			    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		 }
		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText("麦为币兑换商品");
		
		//获得全局变量
        myApp = (MyApplication)getApplication();
        
        //获得启动参数
        Bundle bundle = this.getIntent().getExtras();
        
        //获得界面控件
        editTextWzbh = (EditText)findViewById(R.id.editTextWzbh);
        editTextWzmc = (EditText)findViewById(R.id.editTextWzmc);
        editTextSl = (EditText)findViewById(R.id.editTextSl);
        editTextDj = (EditText)findViewById(R.id.editTextDj);
        editTextJe = (EditText)findViewById(R.id.editTextJe);
        editTextSjname = (EditText)findViewById(R.id.editTextSjname);
        editTextSjphone = (EditText)findViewById(R.id.editTextSjphone);
        editTextSjaddress = (EditText)findViewById(R.id.editTextSjaddress);
        
        //设置商品信息及金额
        editTextWzbh.setText(bundle.getString("Wzbh"));
        editTextWzmc.setText(bundle.getString("Wzmc"));
        editTextSl.setText(bundle.getString("Sl"));
        editTextDj.setText(bundle.getString("Dj"));
        strSl = bundle.getString("Sl");
        strDj = bundle.getString("Dj");
        // Sl and Dj must be integer strings, or parseInt throws here; for example, Sl "3" and Dj
        // "20" give Je "60".
        strJe = Integer.toString(Integer.parseInt(strSl) * Integer.parseInt(strDj));
        editTextJe.setText(strJe);
        
        //初始化消息处理句柄
        mHandler = new Handler() {
        	@Override  
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    XksoftAlertDialog dialog = new XksoftAlertDialog(SetZfbuyActivity.this).builder();
                    dialog.setTitle("提示");
                    // msg.obj is the sMessage text from the JSON reply, not the raw body.
                    dialog.setMsg(msg.obj.toString());
                    dialog.setPositiveButton("确定", new OnClickListener() {
                        public void onClick(View v) {
                            // RESULT_OK is returned whether sSuccess was true or not; the caller
                            // only learns that a reply was shown.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    dialog.show();
                    break;
                }
                super.handleMessage(msg);  
            }
        };
        
        //设置收货人选择按钮点击事件
        Button buttonSelDz = (Button)findViewById(R.id.buttonSelDz);
        buttonSelDz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(SetZfbuyActivity.this, SelDzActivity.class);
                // The picked consignee comes back in onActivityResult under request code 101.
                startActivityForResult(intent, 101);
			}
        });       
        
        //设置返回按钮点击事件
        ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });        
        
        //设置保存按钮点击事件
        Button buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (bSave == true) {
            		return;
            	}
            	//获得界面控件变量
            	strWzbh = editTextWzbh.getText().toString().trim();
            	strWzmc = editTextWzmc.getText().toString().trim();
            	// Quantity, price and amount are re-read from their text fields, so any edits the
            	// user made there are what gets posted.
            	strSl = editTextSl.getText().toString().trim();
            	strDj = editTextDj.getText().toString().trim();
            	strJe = editTextJe.getText().toString().trim();
            	strSjname = editTextSjname.getText().toString().trim();
            	strSjphone = editTextSjphone.getText().toString().trim();
            	strSjaddress = editTextSjaddress.getText().toString().trim();
            	
            	// The checks run in order and stop at the first empty field, so at most one prompt
            	// is shown per tap.
            	if (strWzbh.equals("") == true) {
                	XksoftAlertDialog dialog = new XksoftAlertDialog(SetZfbuyActivity.this).builder();
                	dialog.setTitle("提示");
                	dialog.setMsg("商品不能为空");
                	dialog.setPositiveButton("确定", null);
                	dialog.show();
                	return;
                }
            	if (strSjname.equals("") == true) {
                	XksoftAlertDialog dialog = new XksoftAlertDialog(SetZfbuyActivity.this).builder();
                	dialog.setTitle("提示");
                	dialog.setMsg("收货人不能为空");
                	dialog.setPositiveButton("确定", null);
                	dialog.show();
                	return;
                }
            	if (strSjphone.equals("") == true) {
                	XksoftAlertDialog dialog = new XksoftAlertDialog(SetZfbuyActivity.this).builder();
                	dialog.setTitle("提示");
                	dialog.setMsg("收货电话不能为空");
                	dialog.setPositiveButton("确定", null);
                	dialog.show();
                	return;
                }
            	if (strSjaddress.equals("") == true) {
                	XksoftAlertDialog dialog = new XksoftAlertDialog(SetZfbuyActivity.this).builder();
                	dialog.setTitle("提示");
                	dialog.setMsg("收货地址不能为空");
                	dialog.setPositiveButton("确定", null);
                	dialog.show();
                	return;
                }
            	
            	//准备提交数据
				BasicNameValuePair BUserbh = new BasicNameValuePair(
						"userbh", myApp.getLoginBh());
				BasicNameValuePair BPlotbh = new BasicNameValuePair(
						"plotbh", myApp.getPlotBh());
				BasicNameValuePair BHousebh = new BasicNameValuePair(
						"housebh", myApp.getHouseBh());
				BasicNameValuePair BWzbh = new BasicNameValuePair(
						"wzbh", strWzbh);
				BasicNameValuePair BWzmc = new BasicNameValuePair(
						"wzmc", strWzmc);
				BasicNameValuePair BSl = new BasicNameValuePair(
						"sl", strSl);
				BasicNameValuePair BDj = new BasicNameValuePair(
						"dj", strDj);
				BasicNameValuePair BJe = new BasicNameValuePair(
						"je", strJe);
				BasicNameValuePair BSjname = new BasicNameValuePair(
						"sjname", strSjname);
				BasicNameValuePair BSjphone = new BasicNameValuePair(
						"sjphone", strSjphone);
				BasicNameValuePair BSjaddress = new BasicNameValuePair(
						"sjaddress", strSjaddress);
				List<NameValuePair> lstPostData = new ArrayList<NameValuePair>();
				lstPostData.add(BUserbh);
				lstPostData.add(BPlotbh);
				lstPostData.add(BHousebh);
				lstPostData.add(BWzbh);
				lstPostData.add(BWzmc);
				lstPostData.add(BSl);
				lstPostData.add(BDj);
				lstPostData.add(BJe);
				lstPostData.add(BSjname);
				lstPostData.add(BSjphone);
				lstPostData.add(BSjaddress);
				String sUrl = myApp.getServerIp() + "/zfbuyAction!MobileSave.action";
				// Encoding, the HTTP round trip and JSON parsing share one try block; any
				// exception, such as a missing key or a non-integer sCredit, is only printed, and
				// no dialog is shown.
				try {
					UrlEncodedFormEntity entityData = new UrlEncodedFormEntity(
							lstPostData, HTTP.UTF_8);
					HttpPost httpPost = new HttpPost(sUrl);
					httpPost.setEntity(entityData);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResp = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResp.getEntity();
					String sResult = EntityUtils.toString(httpEntity, HTTP.UTF_8);
					// getString throws when a key is absent, so the reply must carry all three
					// keys even when sSuccess is not "true".
					JSONObject j_body = new JSONObject(sResult);
					String sSuccess = j_body.getString("sSuccess");
					String sMessage = j_body.getString("sMessage");
					String sCredit = j_body.getString("sCredit");
					// The credit is stored only when sSuccess is exactly the string "true"; for
					// example, sCredit "120" sets the credit to 120.
					if (sSuccess.equals("true") == true) {
						myApp.setCredit(Integer.parseInt(sCredit));
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = sMessage;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });			
	}
	
	//设置透明状态栏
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
        // Only a RESULT_OK reply to request 101 is handled; its Name, Phone and Address extras
        // overwrite the consignee fields, which the user can still edit before saving.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 101:
            	//获得回传参数
            	Bundle bundle = data.getExtras();
            	editTextSjname.setText(bundle.getString("Name"));
            	editTextSjphone.setText(bundle.getString("Phone"));
            	editTextSjaddress.setText(bundle.getString("Address"));
            	break;
            }           
        }     
        // The superclass call runs for every result, including cancelled or unknown requests.
        super.onActivityResult(requestCode, resultCode, data);        
    }	
}

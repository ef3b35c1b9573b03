/*
 * Collects a text review and a radio-button rating for one purchased item and posts them to the
 * server. onCreate reads Wzbh, OrderId and Sellerbh from the extras; the OK button takes the text
 * and the checked rating, then a background thread posts them with the login number and name.
 * mHandler shows the server's reply in a dialog whose confirm button sets RESULT_OK and closes, or
 * shows a toast on failure. bSave blocks a second submit while a request is in flight.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SetBuypfActivity extends Activity {
	
	private Handler mHandler;
	MyApplication myApp;
	String strInfo;
	String strPfjg;
	String strWzbh;
	String strOrderId;
	String strSellerbh;
	/**
	 * True from a tap on OK until the request finishes or fails.
	 */
	boolean bSave=false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_buypf);
		
		// 如果API level 不低于19，那么就修改状态栏颜色为透明，这样才可以使我们的应用达到沉浸式状态栏的目标
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// 使用颜色资源
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		// Relaxes the thread policy to permit all operations on this thread.
		if (Build.VERSION.SDK_INT >= 14) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		myApp=(MyApplication)this.getApplication();
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
	    textTitle.setText("商品评论");
	    final EditText editTextInfo = (EditText) findViewById(R.id.editTextInfo);
	    final RadioGroup  radioGroupPfjg= (RadioGroup ) findViewById(R.id.radioGroupPfjg);
	    // The caller must pass extras holding Wzbh, OrderId and Sellerbh; bundle is used without a
	    // check.
	    final Bundle bundle = getIntent().getExtras();
	    
	    strWzbh=bundle.getString("Wzbh");
	    strOrderId=bundle.getString("OrderId");
	    strSellerbh=bundle.getString("Sellerbh");
	    	    
	    mHandler = new Handler() {
		    public void handleMessage(Message msg) {
				switch(msg.what){
					case 1:
						XksoftAlertDialog alertDialog =new XksoftAlertDialog(SetBuypfActivity.this).builder();
						alertDialog.setTitle("提示");
						// The response body is shown as it came back from the server.
						alertDialog.setMsg(msg.obj.toString());
						alertDialog.setPositiveButton("确定", new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// RESULT_OK is set only after the user confirms the reply dialog.
								setResult(Activity.RESULT_OK);  
								finish();
							}
						});
						alertDialog.show();
						break;
						
					case 2:
						Toast.makeText(SetBuypfActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();						
						break;				
				}
				super.handleMessage(msg);
			};
		};

		ImageButton ibLeft=(ImageButton)this.findViewById(R.id.imageButtonLeft);
		ibLeft.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button bnOk=(Button)this.findViewById(R.id.buttonOk);
		bnOk.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Ignores taps while a save is already running.
				if (bSave) return;				
				strInfo=editTextInfo.getText().toString();
				int radioButtonId = radioGroupPfjg.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) SetBuypfActivity.this.findViewById(radioButtonId);
				// The trimmed label of the checked radio button becomes the "pfjg" value.
				strPfjg=rb.getText().toString().trim();
				// Set before the thread starts, so a second tap during the request returns at the
				// guard.
				bSave=true;
				new Thread() {
				      public void run() {

				    	  try {							
				    		    org.apache.http.NameValuePair infoName = new BasicNameValuePair("info",strInfo);
				    		    // Buyer number and name come from the login held in MyApplication.
				    		    org.apache.http.NameValuePair buyerbhName = new BasicNameValuePair("buyerbh",myApp.getLoginBh());
				    		    org.apache.http.NameValuePair buyermcName = new BasicNameValuePair("buyermc",myApp.getLoginMc());
				    		    org.apache.http.NameValuePair pfjgName = new BasicNameValuePair("pfjg",strPfjg);
				    		    org.apache.http.NameValuePair wzbhName = new BasicNameValuePair("wzbh",strWzbh);
				    		    org.apache.http.NameValuePair orderidName = new BasicNameValuePair("orderid",strOrderId);
				    		    org.apache.http.NameValuePair sellerbhName = new BasicNameValuePair("sellerbh",strSellerbh);
				    		    
				    		    List<org.apache.http.NameValuePair> params = new ArrayList();
								params.add(infoName);
								params.add(buyerbhName);
								params.add(buyermcName);
								params.add(pfjgName);
								params.add(wzbhName);
								params.add(orderidName);
								params.add(sellerbhName);
								
								String url=myApp.getServerIp()+"/buypfAction!MobileSave.action";
								UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8); 
								HttpPost request = new HttpPost(url);
								request.setEntity(entity);
								HttpClient httpClient = new DefaultHttpClient();
								HttpResponse response = httpClient.execute(request);
								String strResult=EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
								// Cleared on success and in the catch alike, so the user can
								// submit again after an error toast.
								bSave=false;
								Message msg = new Message();		
								msg.what=1;
								msg.obj=strResult;
								mHandler.sendMessage(msg);
				    	  }
				    	  catch(Exception e)
				    	  {
				    		 bSave=false;
						     e.printStackTrace();
						     mHandler.sendEmptyMessage(2); 
						  }
				      }
				}.start();	
				
			}
		});

	}
	
	/**
	 * Sets or clears only the translucent status bit, leaving other window flags as they are; the
	 * change applies only once the attributes are written back with setAttributes.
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
}

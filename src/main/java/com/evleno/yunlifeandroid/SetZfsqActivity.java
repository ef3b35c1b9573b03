/*
 * Lets the user create a request to exchange credit (麦为币) for money paid to an account, or view
 * and edit an existing one. onCreate starts getCredit on a worker thread, which stores the balance
 * in the application and sets bGetCredit. The OK handler refuses to submit until that flag is
 * true. An empty "RecId" extra means a new request; otherwise the fields are filled from the
 * extras and credit and amount are locked. Saving posts the form on another thread and hands the
 * server's sMessage to mHandler, whose dialog sets RESULT_OK and finishes. bSave blocks repeat
 * taps while a post is running.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SetZfsqActivity extends Activity{
	EditText editTextPlotbh;
	EditText	editTextYzbh;
	EditText	editTextCredit;
	EditText editTextJe;
	EditText editTextFkzh;
	RadioGroup groupFkrb;
	RadioButton radioZfb;
	RadioButton radioWzf;
	MyApplication myApp;
	String strId;
	/**
	 * Set true only by the getCredit thread after a successful reply; until then OK shows a retry
	 * alert instead of submitting.
	 */
	boolean  bGetCredit;
	/**
	 * Amounts are rate times credit divided by 100, shown with two decimals, e.g. rate "0.5" and
	 * 1234 credits give 6.17.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private Handler mHandler;
	 /**
	  * Set just before the post thread starts and cleared when the thread parses a reply or
	  * throws, so taps in between do nothing.
	  */
	 boolean bSave = false;
	 
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_zfsq);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
		    setTranslucentStatus(true);
			 SystemBarTintManager tintManager = new SystemBarTintManager(this);
			 tintManager.setStatusBarTintEnabled(true);
			 tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		// Replaces this thread's StrictMode policy with one that permits every operation.
		if (android.os.Build.VERSION.SDK_INT > 13) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		TextView textTitle=(TextView) findViewById(R.id.textTitle);
		textTitle.setText("麦为币兑换");
		myApp=(MyApplication)getApplication();
		Intent intent=this.getIntent();
	    Bundle bundle=intent.getExtras();
	    // The mode depends on this value: the empty string means a new request, and any other
	    // value means an existing record.
	    strId = bundle.getString("RecId");
	    bGetCredit=false;
	    // The fetch runs asynchronously, so myApp.getCredit() read further down may still hold the
	    // earlier balance.
	    getCredit();
	    
	    editTextPlotbh=(EditText) findViewById(R.id.editTextPlotbh);
		editTextYzbh=(EditText) findViewById(R.id.editTextYzbh);
		editTextCredit=(EditText) findViewById(R.id.editTextCredit);
		editTextJe=(EditText) findViewById(R.id.editTextJe);
		editTextFkzh=(EditText) findViewById(R.id.editTextFkzh);
		groupFkrb =(RadioGroup) findViewById(R.id.radioGroupFkrb);
	    radioZfb=(RadioButton) findViewById(R.id.radioZfb);
	    radioWzf=(RadioButton) findViewById(R.id.radioWzf);
		editTextCredit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Recomputes the amount when the credit field loses focus, e.g. rate "1" and 250
				// credits give "2.50"; an empty field leaves the amount as it is.
				if(!hasFocus){
					String strCredit = editTextCredit.getText().toString().trim();
					if(!strCredit.equals("")){
						String strJe = df.format(Double.parseDouble(myApp.getCreditToChgje())*Integer.parseInt(strCredit)/100.0);
						editTextJe.setText(strJe);
					}
				}
				
			}
		});
	    editTextPlotbh.setText(myApp.getPlotBh());
		editTextYzbh.setText(myApp.getLoginBh());
		// Existing record: the fields are filled from the extras, and the radio button is chosen
		// by matching the payment-type text, with any other value selecting the second button.
		if(!strId.equals("")){
			editTextCredit.setText(bundle.getString("RecCredit"));
			editTextJe.setText(bundle.getString("RecJe"));
			editTextFkzh.setText(bundle.getString("RecFkzh"));
			if(bundle.getString("RecFkrb").equals("支付宝")){
				radioZfb.setChecked(true);
			}
			else{
				radioWzf.setChecked(true);
				}
			
			editTextCredit.setClickable(false);
			editTextCredit.setFocusable(false);
			editTextCredit.setBackgroundResource(R.color.SysSmallGray);
			editTextJe.setClickable(false);
			editTextJe.setFocusable(false);
			editTextJe.setBackgroundResource(R.color.SysSmallGray);
		}
		else{
			// New request: credit defaults to the whole known balance, and the amount is derived
			// from it at the current rate.
			editTextCredit.setText(Integer.toString(myApp.getCredit()));
			String strJe = df.format(Double.parseDouble(myApp.getCreditToChgje())*myApp.getCredit()/100.0);
			
			editTextJe.setText(strJe);
		}
		 
		 mHandler = new Handler(){
				public void handleMessage(Message msg){
					// Only what == 1 is handled. It arrives whether the save succeeded or failed,
					// so confirming the dialog always returns RESULT_OK and closes the screen.
					switch(msg.what){
					case 1:
						XksoftAlertDialog dialog = new XksoftAlertDialog(SetZfsqActivity.this).builder(); 
	   		        	  dialog.setTitle("提示"); 
	   		        	  dialog.setMsg(msg.obj.toString());
	   		        	  dialog.setPositiveButton("确定", new OnClickListener() {
	   		        		   @Override
	   		                       public void onClick(View v) {
	   		        	       SetZfsqActivity.this.setResult(RESULT_OK);
	   		        	       SetZfsqActivity.this.finish();   		                   } 
	   		        		    }); 
	   		        	  dialog.show();
						break;
					}
					super.handleMessage(msg);
					
				}
			};
		
		Button buttonCancel=(Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetZfsqActivity.this.finish();
				
			}
		});
		
		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bSave is checked first, so a tap during a running save is silently ignored even
				// before the balance check.
				if(bSave){
					return;
				}
				if(!bGetCredit){
					strShowAlertDialog( "提示","麦为币还未获取成功,请稍候重试！");
					return;
				}
				
					
				String strCredit = editTextCredit.getText().toString().trim();
				// For new requests this is recomputed from the current credit, so the amount sent
				// matches the rate even if the amount field was edited by hand. Edits keep the locked amount.
				String strJe = !strId.isEmpty() ? editTextJe.getText().toString().trim() : strCredit.equals("") ? "" : df.format(Double.parseDouble(myApp.getCreditToChgje())*Integer.parseInt(strCredit)/100.0);
				int radioButtonId = groupFkrb.getCheckedRadioButtonId();
				RadioButton radioSelect = (RadioButton)SetZfsqActivity.this.findViewById(radioButtonId);
				String strFkrb = radioSelect.getText().toString().trim();
				editTextJe.setText(strJe);
				String strFkzh = editTextFkzh.getText().toString().trim();
				// The range checks apply only to new requests: credit must be non-empty and lie
				// between the minimum and the balance, and the amount must be at least 1.00, e.g.
				// 50 credits at rate "1" give 0.50 and are rejected.
				if(strId.isEmpty()){
					if(strCredit.equals("")){
						strShowAlertDialog( "提示","麦为币不能为空");
						return;
					}
					
					if(Integer.parseInt(strCredit)<myApp.getMinCreditToChg()){
						strShowAlertDialog("提示", "麦为币兑换最小数量:"+myApp.getMinCreditToChg());
						return;
					}
					
					if(Integer.parseInt(strCredit)>myApp.getCredit()){
						strShowAlertDialog("提示", "麦为币兑换最大数量:"+myApp.getCredit());
						return;
					}
					
					
					if(strJe.equals("")){
						strShowAlertDialog( "提示","金额不能为空");
						return;
					}
					
					if(Double.parseDouble(strJe)<1.00){
						strShowAlertDialog( "提示","金额不能小于1元");
						return;
					}
				}
				
				// The receiving account is required in both modes.
				if(strFkzh.equals("")){
					strShowAlertDialog( "提示","收款帐号不能为空");
					return;
				}
				
				// The flag is set on the UI thread before the worker starts, so a second tap
				// cannot start another post.
				bSave=true;
				BasicNameValuePair pairBh = new BasicNameValuePair("bh", myApp.getLoginBh());
				BasicNameValuePair pairCredit = new BasicNameValuePair("credit", strCredit);
				BasicNameValuePair pairJe = new BasicNameValuePair("je", strJe);
				BasicNameValuePair pairFkzh = new BasicNameValuePair("fkzh", strFkzh);
				BasicNameValuePair pairId = new BasicNameValuePair("id", strId);
				BasicNameValuePair pairFkrb = new BasicNameValuePair("fkrb", strFkrb);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(pairBh);
				params.add(pairCredit);
				params.add(pairJe);
				params.add(pairFkzh);
				params.add(pairId);
				params.add(pairFkrb);
				new Thread() {
					public void run() {
						String path = myApp.getServerIp()+"/zfsqAction!MobileSave.action";
						try {
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

							// 使用Post方式发送
							HttpPost request = new HttpPost(path);
							request.setEntity(entity);
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse httpResponse = httpClient.execute(request);
					
							//判断服务器访问返回信息
					
					
								String strResult = EntityUtils.toString(
										httpResponse.getEntity(), "UTF-8");
								JSONObject jsonBack = new JSONObject(strResult);
								String strSuccess = jsonBack.getString("sSuccess");
								String strMessage = jsonBack.getString("sMessage");
						
								// The flag is cleared once the reply is parsed. If parsing throws,
								// the catch block clears it instead and no message is sent.
								bSave=false;
								if(strSuccess.equals("true")){
									// The local balance is reduced only when a new request
									// succeeds; saving an edit leaves it unchanged.
									if(strId.isEmpty()){
									myApp.setCredit(myApp.getCredit()-(Integer.parseInt(strCredit)));
									}
								}
						
					
								// The server's message is forwarded whatever sSuccess said, so the
								// user always sees the server's text.
								Message message=new Message();
								message.what=1;
								message.obj=strMessage;
								mHandler.sendMessage(message);
						
				
						} catch (Exception e) {
							bSave=false;
					
							e.printStackTrace();
						}
					}
				}.start();
				
			}
		});
		
		// An existing record with a non-empty "RecRqsp" becomes read-only: the account and payment
		// type are locked, OK is hidden, and Cancel is relabelled to close.
		if(!strId.isEmpty()&&!bundle.getString("RecRqsp").equals("")){
			editTextFkzh.setClickable(false);
			editTextFkzh.setFocusable(false);
			editTextFkzh.setBackgroundResource(R.color.SysSmallGray);
			radioZfb.setClickable(false);
			radioZfb.setFocusable(false);
			radioWzf.setClickable(false);
			radioWzf.setFocusable(false);
			buttonOk.setVisibility(View.GONE);
			buttonCancel.setText("关  闭");
		}
		
	}
	
	/**
	 * Fetches the balance for the login number by GET. If sSuccess is "false" or any exception
	 * occurs, bGetCredit stays false and submitting stays blocked.
	 */
	public void getCredit() {
		Thread captchaThread = new Thread() {
			public void run() {
				try {
					// 得到HttpClient对象 
				 
					
					String path = myApp.getServerIp()+"/mwuserAction!MobileGetCredit.action?loginbh="+myApp.getLoginBh();
					HttpGet httpRequest = new HttpGet(path);
					HttpClient httpClient = new DefaultHttpClient();
					  
					
					HttpResponse httpResponse = httpClient.execute(httpRequest);

						// 获取返回的数据
						String strResult = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						JSONObject jsonBack = new JSONObject(strResult);
						String strSuccess = jsonBack.getString("sSuccess");
						if(strSuccess.equals("false")){
							return;
						}
						
						String strCredit = jsonBack.getString("sCredit");
						myApp.setCredit(Integer.parseInt(strCredit));
						bGetCredit=true;
					 
					 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		captchaThread.start();
	}
	
	/**
	 * 沉浸状态栏
	 */
	@TargetApi(19) 
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    // Only the translucent-status bit is set or cleared; all other window flags are kept.
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	
	/**
	 * 弹出提示卡
	 */
	private void strShowAlertDialog(String title,String msg) {

		// The dialog's confirm button has no listener, so it only dismisses the dialog.
		new XksoftAlertDialog(this).builder().setTitle(title).setMsg(msg)
				.setPositiveButton("确定", null).show();

	}
}

/*
 * Lets the user type or pick a refund reason for an order and submits it to the server. onCreate
 * reads the order identifier and title from the launching Intent and tints the status bar on API
 * 19 and later. The pick button opens SelDictActivity, and onActivityResult copies the chosen name
 * into the text field. The OK handler checks that the reason is not empty and sets bSave. It then
 * posts the reason and order id on a worker thread, treating any non-2xx status as a failure.
 * mHandler shows the reply on the main thread, and dismissing it returns RESULT_OK with the
 * submitted reason.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

public class SetSqtkActivity extends Activity {
	EditText editTextSqbz;
	/**
	 * strSqbz is written on the main thread when OK is tapped, then read by the worker thread and
	 * by the dialog callback; strOrderId comes from the OrderId extra.
	 */
	String strSqbz,strOrderId;
	MyApplication myApp;
	private Handler mHandler;
	boolean bSave = false;	// 防止连续提交
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sqtk);
		
		// FLAG_TRANSLUCENT_STATUS exists from API 19; the tint manager then paints the SysYellow
		// colour behind the now translucent status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			//扁平色
			tintManager.setStatusBarTintResource(R.color.SysYellow); 
		}
		
		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		// This text is replaced below by the launching Intent's Title extra.
		textTitle.setText("退款原因");
		myApp = (MyApplication)getApplication();
		
		editTextSqbz = (EditText)findViewById(R.id.editTextInfo);
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		// The Intent must carry extras, since getExtras returns null when there are none.
		strOrderId=data.getString("OrderId");
		textTitle.setText(data.getString("Title"));
		
		mHandler = new Handler(){							// Handle message from thread
            @Override
 			public void handleMessage(Message msg){
 				switch(msg.what){
 				case 1:														// 返回正确数据
 					final XksoftAlertDialog xad;
 		 			xad = new XksoftAlertDialog(SetSqtkActivity.this).builder();
 		 			xad.setTitle("提示");
 		 			xad.setMsg(msg.obj.toString());
 		 			xad.setPositiveButton("确定", new View.OnClickListener() {
 						@Override
 						public void onClick(View v) {
 							Intent intent = new Intent();
 							// Returns the reason that was actually submitted under Sqbz, alongside
 							// RESULT_OK.
 							intent.putExtra("Sqbz", strSqbz);
 							setResult(RESULT_OK, intent);
 							SetSqtkActivity.this.finish();
 						}
 					});
 		 			xad.show();
 					break;
 				case 2:														// 保存出错
 					Toast.makeText(SetSqtkActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
 					break;
 				}
 				super.handleMessage(msg);
 			}
		};
		
		Button buttonTkbz = (Button)this.findViewById(R.id.buttonTkbz);
		buttonTkbz.setOnClickListener(new View.OnClickListener() {		// 选择退款原因按钮事件
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle data = new Bundle();									// 设置参数
				// Passes the category under Rb; request code 101 is the one matched in
				// onActivityResult.
				data.putString("Rb", "退款原因");
				intent.putExtras(data);
				intent.setClass(SetSqtkActivity.this, SelDictActivity.class);
		        startActivityForResult(intent, 101);
			}
		});
		
		Button buttonCancel = (Button)this.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {	// 取消按钮
			@Override
			public void onClick(View v) {
				SetSqtkActivity.this.finish();
			}
		});
		Button buttonOk = (Button)this.findViewById(R.id.buttonOk);	// 保存按钮
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request is still running.
				if(bSave) return;
				
				strSqbz = editTextSqbz.getText().toString();
				if(strSqbz.equals("")) {
					final XksoftAlertDialog xad;
		 			xad = new XksoftAlertDialog(SetSqtkActivity.this).builder();
		 			xad.setTitle("提示");
		 			xad.setMsg("退款原因不能为空");
		 			xad.setPositiveButton("确定", null);
		 			xad.show();
		 			return;
				}
				
				// Set before the thread starts and cleared by the worker thread on both paths,
				// allowing only one submission at a time.
				bSave = true;	// 防止连续提交
				new Thread(){
					public void run(){
						try{									// 更新申请退款状态
							NameValuePair p0 = new BasicNameValuePair("sqbz", strSqbz);	// 申请备注信息
							NameValuePair p2 = new BasicNameValuePair("id", strOrderId);// 订单编号
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							list.add(p0);list.add(p2);

							String url = myApp.getServerIp() + "/xsdgAction!MobileSqtk.action";
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,HTTP.UTF_8); // 编码
							HttpPost HttpPost = new HttpPost(url);
							HttpPost.setEntity(entity);
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse response = httpClient.execute(HttpPost);
							// Integer division maps 200 to 299 to 2. For example, 404/100 is 4, so
							// the request throws, reaches the catch below and shows the error
							// toast.
							if (response.getStatusLine().getStatusCode() / 100 != 2) {
								throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
							}
							HttpEntity entityRsp = response.getEntity();
							String strRsp=EntityUtils.toString(entityRsp, "UTF-8");
							bSave = false;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = strRsp;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							bSave = false;
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}
					}
				}.start();
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Bundle bundle = null;
        // A cancelled picker leaves the field unchanged; with RESULT_OK, data is expected to carry
        // extras.
        if(resultCode == RESULT_OK){ //是否选择，没选择就不会继续
            switch (requestCode){
                case 101: //退款原因
                    bundle = data.getExtras(); //获得Intent的Extras信息,RESULT_OK的值为-1
                    // The picked name only fills the editable field, so the user can still change
                    // it before saving.
                    editTextSqbz.setText(bundle.getString("Mc"));
                    break;
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 设置状态栏透明
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        // OR sets only the translucent-status bit; the AND with its complement below clears
	        // only that bit and leaves the other window flags as they were.
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    // Changes to the copied parameters take effect only once they are passed back through
	    // setAttributes.
	    win.setAttributes(winParams);
	}
}

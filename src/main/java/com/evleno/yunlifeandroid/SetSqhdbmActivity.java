/*
 * Collects sign-up details for a community event and submits them to the server, then shows the
 * server's reply. onCreate reads the event identifier from the launching Intent and wires a back
 * button and an OK button. The OK handler checks that the text is not empty and sets bSave. It
 * then posts the text with the house, plot and event identifiers on a worker thread. The worker
 * hands the outcome to mHandler: what 1 with the reply text, or 2 on any exception. mHandler runs
 * on the main thread and shows the reply; dismissing it returns RESULT_OK. returnBitMap separately
 * downloads an image to a fixed folder on external storage and reuses a file that already has the
 * same name.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class SetSqhdbmActivity extends Activity {
	MyApplication myApp;
	/**
	 * Event identifier taken from the Sqhd_bh extra, sent to the server as sqhdbh.
	 */
	String strSqhd_bh;
	/**
	 * Set on the main thread just before a request starts and cleared by the worker thread on both
	 * success and failure, so only one submission runs at a time.
	 */
	boolean bSave = false;	// 防止连续提交
	private Handler mHandler;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sqhdbm);
		// permitAll lifts the thread policy on API 14 and later, so network or disk calls made on
		// the main thread, such as returnBitMap, are not rejected.
		if (Build.VERSION.SDK_INT >= 14) { 
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() 
			 .permitAll().build(); 
			StrictMode.setThreadPolicy(policy); 
	    } 
		
		final EditText editTextBz= (EditText)findViewById(R.id.editTextBz);
		
		myApp = (MyApplication)getApplication();
		Intent intent = this.getIntent();
		// The launching Intent must carry extras; getExtras returns null when none were set, and
		// the Sqhd_bh lookup below would then throw.
		Bundle data = intent.getExtras();
		
		//获取标题栏TextView控件
		TextView textViewTitle = (TextView)this.findViewById(R.id.textTitle);
		
		textViewTitle.setText("活动报名");
		strSqhd_bh = data.getString("Sqhd_bh");
		
		// Created on the main thread, so handleMessage runs there and may touch views, which the
		// worker thread cannot do directly.
		mHandler = new Handler(){							// 处理保存结果消息
            @Override
 			public void handleMessage(Message msg){
 				switch(msg.what){
 				case 1:														// 返回正确数据
 					final XksoftAlertDialog xad;
 		 			xad = new XksoftAlertDialog(SetSqhdbmActivity.this).builder();
 		 			xad.setTitle("提示");
 		 			xad.setMsg(msg.obj.toString());
 		 			xad.setPositiveButton("确定", new View.OnClickListener() {
 						@Override
 						public void onClick(View v) {
 							// RESULT_OK is set only after the user dismisses a server reply, so a
 							// failed request never reports success to the caller.
 							setResult(RESULT_OK);
 							SetSqhdbmActivity.this.finish();
 						}
 					});
 		 			xad.show();
 					break;
 				case 2:														// 保存出错
 					Toast.makeText(SetSqhdbmActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
 					break;
 				}
 				super.handleMessage(msg);
 			}
		};
		
		//为标题返回ImageButton,添加事件
		ImageButton imgbutLeft = (ImageButton)this.findViewById(R.id.imageButtonLeft);
		imgbutLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSqhdbmActivity.this.finish();
			}
		});
		
		// 保存按钮事件
		Button buttonOk = (Button)this.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while a request is still running are ignored.
				if(bSave) return;
				
				String strBz = editTextBz.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is still
				// submitted.
				if(strBz.equals("")){
					AlertDialog alert = null;
					alert = new AlertDialog.Builder(SetSqhdbmActivity.this)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("报名人员信息不能为空")
						.setPositiveButton("确定",null)
						.create();
					alert.show();	
					return;
				}
				// Set before the thread starts so a second tap during the request returns at the
				// check above.
				bSave = true;	// 防止连续提交
				NameValuePair p0 = new BasicNameValuePair("bz", strBz);		// 报名人员信息
				NameValuePair p1 = new BasicNameValuePair("housebh", myApp.getHouseBh());// 当前绑定住宅编号
				NameValuePair p2 = new BasicNameValuePair("plotbh", myApp.getPlotBh());// 小区编号
				NameValuePair p3 = new BasicNameValuePair("sqhdbh", strSqhd_bh);// 活动动态编号	
				// Declared final so the anonymous worker thread can read it.
				final List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(p0); list.add(p1);list.add(p2); list.add(p3);
				
				new Thread() {
					public void run() {
						String url = myApp.getServerIp() + "/sqhdbmAction!MobileSave.action";
						try {
							// Encoding the form as UTF-8 keeps non-ASCII text intact in the
							// request body.
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,HTTP.UTF_8); // 编码
							HttpPost HttpPost = new HttpPost(url);
							HttpPost.setEntity(entity);
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse response = httpClient.execute(HttpPost);
							HttpEntity entityRsp = response.getEntity();
							// The whole response body, decoded as UTF-8, becomes the message shown
							// in the dialog.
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
	/**
	 * 下载图片到本地,返回本地文件的Uri
	 * @param url 图片地址
	 * @param strPhotoName 本地文件名
	 * @return 本地文件Uri,失败时为null
	 */
	public Uri returnBitMap(String url, String strPhotoName) { 
	    String storageDirectory = Environment.getExternalStorageDirectory().getPath();// 获取手机储存卡的根目录
	    // Nothing is downloaded unless external storage reports the mounted state.
	    if(("mounted").equals(Environment.getExternalStorageState())){			//如果装有SD卡   
            File tempFile = new File(storageDirectory+"/wuyequan/adtffj");
            // mkdirs also creates the missing parent folder.
            if(!tempFile.exists())  tempFile.mkdirs();				// 创建目录
            File file = new File(storageDirectory+"/wuyequan/adtffj/"+strPhotoName);
            // An existing file with the same name is returned as is, even if the image at url has
            // since changed.
            if(file.exists()) { 													// 网络图片在本地已经存在时不更新
            	return Uri.fromFile(file);
            }
                        
            try { 
            	URL myFileUrl = new URL(url);
	            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection(); 
	            // Connecting gives up after 5000 ms; reading the body has no timeout set here.
	            conn.setConnectTimeout(5000); 
	            conn.setDoInput(true); 
	            conn.connect(); 
	            InputStream is = conn.getInputStream(); 
	            FileOutputStream fos = new FileOutputStream(file);
	            byte[] temp = new byte[1024];
	            int i = 0;
	            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
	            while((i = is.read(temp)) != -1){
	            	fos.write(temp, 0, i);
	            }
                is.close();
                fos.close();
                return Uri.fromFile(file);
            } catch (IOException e) { 
            	e.printStackTrace(); 
            	// Deleting the partial file keeps a failed download from being returned later as a
            	// cached image.
            	file.delete();
            	return null;
            } 
	    }else{ 
	    	Toast.makeText(this, "请先安装好SD卡", 1).show();
	    	return null;
	    } 
	}
}

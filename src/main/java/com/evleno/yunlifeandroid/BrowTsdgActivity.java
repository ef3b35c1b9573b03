/*
 * Shows one complaint record chosen by the "Bh" extra, with its photo, its handling status and,
 * when one exists, a linked feedback record. onCreate tints the status bar on API 19 and later,
 * wires the photo, back and delete buttons and the handler, then calls GetDg unless the number is
 * empty. GetDg's reply reaches ShowDg through message code 1. ShowDg fills the views and, when
 * "fkdbh" is non-empty, starts getFkdg. getFkdg leaves its parsed JSON in jsonobjectFkdg for
 * showFkdg, which it triggers with code 8. The delete button makes no request itself: it closes
 * the screen with RESULT_OK and "Rb" set to "99" for the caller to handle.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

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

public class BrowTsdgActivity extends Activity {
	
	String strBh;
	String strId;
	MyApplication myApp; 
	Dialog waitDialog;
	/**
	 * Written by the getFkdg worker thread just before it posts code 8, then read by showFkdg on
	 * the main thread.
	 */
	JSONObject jsonobjectFkdg; 
	ImageView imgPhoto;
	/**
	 * Server-relative path taken from "fjFile"; it stays null until ShowDg runs, which is why the
	 * photo click tests both null and empty.
	 */
	String strFj_url;
	
    private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_brow_tsdg);
		
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
		// status bar and no tint.
		if (Build.VERSION.SDK_INT >= 19) {
			//透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
		} 
		
		myApp=(MyApplication)getApplication();
        Bundle b = getIntent().getExtras();
    	strBh=b.getString("Bh");
		
		//初始化标题
  		TextView textTitle=(TextView)findViewById(R.id.textTitle);
  		textTitle.setText("投诉建议");
  		
  		imgPhoto=(ImageView)findViewById(R.id.imagePhoto);
  		// Opens the full-size viewer with "PhotoRb" and the relative file path; clicks do nothing
  		// until a record with a path has loaded.
  		imgPhoto.setOnClickListener(new View.OnClickListener(){
   			public void onClick(View v){
   				if (strFj_url == null || strFj_url.equals(""))
   					return; 
   				
   				//查看大图
				Intent intent = new Intent();
				Bundle bundle1 = new Bundle();
				bundle1.putString("PhotoRb","投诉");
				bundle1.putString("PhotoFile", strFj_url);
    			intent.putExtras(bundle1);
				intent.setClass(BrowTsdgActivity.this,BrowPhotoActivity.class);
				startActivity(intent); 
   			}
   		});
  		
   		//返回按钮 
 		ImageButton imgBtnLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
 		imgBtnLeft.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View v){
 				finish();
 			}
 		});
 		//删除按钮
 		ImageButton imgBtnRight=(ImageButton)findViewById(R.id.imageButtonRight);
 		imgBtnRight.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View v){
                // 自定义主题及布局的对话框
                XksoftAlertDialog alertDialog = new XksoftAlertDialog(BrowTsdgActivity.this).builder();
            	alertDialog.setTitle("提示");
            	alertDialog.setMsg("确认删除吗?");
            	// On confirmation the screen closes with RESULT_OK and "Rb" set to "99"; nothing
            	// is removed here, and the calling activity decides what that result means.
            	alertDialog.setPositiveButton("是", new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 Intent intent = null;				
     				 Bundle bundle = new Bundle();
 					 bundle.putString("Rb","99");
 					 intent=new Intent();
 					 intent.putExtras(bundle);
 					 setResult(RESULT_OK,intent);
     				 finish();		
                 }
             });
            	alertDialog.setNegativeButton("否", null);
            	alertDialog.show();
 			}
 		});
 		
		//消息处理
		mHandler =new Handler(){
        public void handleMessage(Message msg){
        	switch(msg.what){
	        	case 1:
	        		//显示内容
	        		ShowDg(msg.obj.toString());
	        		break;
	        	case 2:
	        		Toast.makeText(BrowTsdgActivity.this,"获取资料时出现错误!", Toast.LENGTH_LONG).show();  
	        		break;
	        	case 8:
	        		//显示反馈资料
	        		showFkdg();
	        		break;
	        		
	        	//获取反馈单资料失败
	        	case 9:
	        		Toast.makeText(BrowTsdgActivity.this,"获取反馈单资料时出现错误!", Toast.LENGTH_LONG).show();  
	        		break; 	        		
        	}
        	super.handleMessage(msg);
        }
        };        
        
        // mHandler must already be assigned because the worker thread posts to it; an empty number
        // skips loading, and the views keep their layout defaults.
        if (!strBh.equals("")){
        	GetDg(strBh);
        }
	}
	
	/**
	 * Sets or clears only the translucent-status bit: OR adds it and AND with its complement
	 * removes it, so the window's other flags survive; the attributes must be reapplied with
	 * setAttributes to take effect.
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
	
	//读取投诉反馈单
	public  void getFkdg(String strFkdbh){
		new Thread(){
			public void run(){
				 try{
					 // The feedback number goes into the GET query string exactly as ShowDg read
					 // it from the record.
					 String url= myApp.getServerIp()+"/tsfkAction!"+"MobileGetFkdg.action?bh="+strFkdbh;
					 HttpGet httpRequest=new HttpGet(url);
					 HttpClient httpClient=new DefaultHttpClient();
					 HttpResponse httpResponse=httpClient.execute(httpRequest);
					 String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					 if (!strResult.equals("")){
						 // Parsed on the worker thread, so a malformed body throws into the catch
						 // and reports code 9 instead of 8.
						 jsonobjectFkdg=new JSONObject(strResult);
						 mHandler.sendEmptyMessage(8);
					 }else{
						 mHandler.sendEmptyMessage(9);
					 }
				 }catch(Exception e){
					 mHandler.sendEmptyMessage(9); 
				 } 
			}
		}.start();
	}
	
	//显示反馈信息
	public void showFkdg(){
		// Reached only through code 8, so jsonobjectFkdg is set; a missing key stops filling the
		// remaining views without any message.
		try {
			// 反馈日期
			TextView textViewRqfk = (TextView) findViewById(R.id.textViewRqfk);
			textViewRqfk.setText("反馈日期:"+ jsonobjectFkdg.getString("rq"));
			// 反馈单位
			TextView textViewManfk = (TextView) findViewById(R.id.textViewManfk);
			textViewManfk.setText("反馈员工:"+ jsonobjectFkdg.getString("fkdw"));
			// 反馈信息
			TextView textViewFkinfo = (TextView) findViewById(R.id.textViewFkinfo);
			textViewFkinfo.setText("    " + jsonobjectFkdg.getString("fkinfo"));

		} catch (Exception e) {
			return;
		}
	}

	public  void GetDg(String bh){
		new Thread(){
			public void run(){
				 try{
					 // Same UTF-8 form POST as the other screens, against the tsdgAction endpoint;
					 // an empty body and any exception both lead to code 2.
					 BasicNameValuePair param1 = new BasicNameValuePair("bh",bh);
					 List<NameValuePair> params = new ArrayList<NameValuePair>();
					 params.add(param1);
					 String url= myApp.getServerIp()+"/tsdgAction!"+"mobileGetDg.action";
					 UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
					 HttpPost httpPost = new HttpPost(url);
					 httpPost.setEntity(entity); 
					 HttpClient httpClient=new DefaultHttpClient();
					 HttpResponse httpResponse = httpClient.execute(httpPost);
					 String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					 if (!strResult.equals("")){
						Message msg=new Message();
						msg.what=1;
						msg.obj=strResult;
						mHandler.sendMessage(msg);
					 	}else{
					 		mHandler.sendEmptyMessage(2);
					 	}
				 }catch(Exception e){
					 mHandler.sendEmptyMessage(2); 
				 }
			 }
		}.start();
	}
	//显示基本内容
	private void ShowDg(String kpinfo){
		// Runs on the main thread; a missing key or bad JSON returns silently and skips every
		// later step, including the section visibility and the feedback fetch.
		try {
			JSONObject json = new JSONObject(kpinfo);
			
			//序号
			strId=json.getString("id");
			//申请编号
			TextView textViewBh=(TextView)findViewById(R.id.textViewBh);
			textViewBh.setText(json.getString("bh"));
			//单据状态
			TextView textViewStatus=(TextView)findViewById(R.id.textViewStatus);
			textViewStatus.setText(json.getString("status"));
			//投诉日期
			TextView textViewRqzd=(TextView)findViewById(R.id.textViewRqzd);
			textViewRqzd.setText(json.getString("rqzd"));
			//投诉内容
			TextView textViewTsinfo=(TextView)findViewById(R.id.textViewTsinfo);
			textViewTsinfo.setText(json.getString("tsinfo"));
			//投诉图片
			strFj_url=json.getString("fjFile");
			if (json.getString("fj").equals(""))
				imgPhoto.setImageResource(R.drawable.emptyphoto);
			else
				Glide.with(this).load(myApp.getServerIp()+json.getString("fjFile")).into(imgPhoto);
			//受理日期
			TextView textViewRqsl=(TextView)findViewById(R.id.textViewRqsl);
			textViewRqsl.setText("受理日期:"+json.getString("rqsl"));
			//受理人
			TextView textViewMansl=(TextView)findViewById(R.id.textViewMansl);
			textViewMansl.setText("受理人:"+json.getString("mansl"));
			//受理备注
			TextView textViewSlbz=(TextView)findViewById(R.id.textViewSlbz);
			textViewSlbz.setText("    "+json.getString("slbz"));
			
			//显示受理处理状态
			LinearLayout layoutSl=(LinearLayout)findViewById(R.id.layoutSl);
			LinearLayout layoutFk=(LinearLayout)findViewById(R.id.layoutFk);
			// Each section's visibility follows whether its person field is filled: a non-empty
			// "mansl" shows layoutSl, and a non-empty "mancl" shows layoutFk.
			String strMansl=json.getString("mansl");
			String strMancl=json.getString("mancl");
			if (!strMansl.equals(""))
				layoutSl.setVisibility(View.VISIBLE);
			else
				layoutSl.setVisibility(View.GONE);
			if (!strMancl.equals(""))
				layoutFk.setVisibility(View.VISIBLE);
			else
				layoutFk.setVisibility(View.GONE);
			//如果反馈单已生成,则显示反馈单的反馈内容
			String strFkdbh=json.getString("fkdbh");
			// The feedback fetch starts only here, so it always follows a main record that parsed
			// this far; its reply arrives later through code 8 or 9.
			if (!strFkdbh.equals("")){
				getFkdg(json.getString("fkdbh"));
			}
			
		}catch(Exception e){
			return;
		} 
	}  
}

/*
 * Shows one notice chosen by the "Bh" extra, with an attachment that is either drawn inline when
 * it is a picture or offered as a link. onCreate tints the status bar on API 19 and later, wires
 * the back button and the handler, then starts GetDg. GetDg's reply goes through message code 1 to
 * ShowDg on the main thread. ShowDg looks at the last four characters of the "fj" name and either
 * loads the picture with Glide, after sizing the view to the screen width, or shows an attachment
 * row whose button hands the URL to another app.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 *  浏览通知公告
 */
public class BrowTzggActivity extends Activity {
	
	String strBh;
	String strId;
	/**
	 * The attachment's file name as sent in "fj"; shown as the link text and used for the
	 * extension check.
	 */
	String strFj_name;
	/**
	 * Full URL, the server address plus "fjFile", or empty when there is no attachment; the Glide
	 * callback and the link button read it later.
	 */
	String strFj_url;
	MyApplication myApp;
	TextView textTitle;
	ImageView imgPhoto;
	/**
	 * Created on the main thread in onCreate; code 1 carries the reply text in msg.obj and code 2
	 * reports an empty reply or an exception.
	 */
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_tzgg);
		
		if (Build.VERSION.SDK_INT >= 19) {
			//透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysTitle);//通知栏所需颜色
		}
		
		myApp=(MyApplication)getApplication();
        Bundle b = getIntent().getExtras();
    	strBh=b.getString("Bh"); 
        
        imgPhoto=(ImageView)findViewById(R.id.imagePhoto);
        
        textTitle=(TextView)findViewById(R.id.textTitle);
        textTitle.setText("通知公告");
        
        //返回按钮 
 		ImageButton imgBtnLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
 		imgBtnLeft.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View v){
 				finish();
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
	        		Toast.makeText(BrowTzggActivity.this,"获取资料时出现错误!", Toast.LENGTH_LONG).show();  
	        		break;
        	}
        	super.handleMessage(msg);
        }
        };
		
		// Called after mHandler is assigned, since the worker thread posts its result to it.
		GetDg(strBh);
	}
	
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
	
	public  void GetDg(String bh){
		new Thread(){
			 public void run(){
				 try{
					 BasicNameValuePair param1 = new BasicNameValuePair("bh",bh);
					 List<NameValuePair> params = new ArrayList<NameValuePair>();
					 params.add(param1);
					 // The number is sent as a UTF-8 form field in a POST; an empty body and any
					 // exception both become code 2.
					 String url= myApp.getServerIp()+"/tzggAction!"+"mobileGetDg.action";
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
		// Bad JSON or a missing key ends the method silently, leaving later views with their
		// layout content.
		try {
			JSONObject json = new JSONObject(kpinfo);
			//序号
			strId=json.getString("id");
			//公告标题
			TextView textViewTitle=(TextView)findViewById(R.id.textViewTitle);
			textViewTitle.setText(json.getString("title"));
			//日期
			TextView textViewRqzd=(TextView)findViewById(R.id.textViewRqzd);
			textViewRqzd.setText("日期:"+json.getString("rqzd"));
			//发布单位
			TextView textViewFbdw=(TextView)findViewById(R.id.textViewFbdw);
			textViewFbdw.setText("发布单位:"+json.getString("fbdw"));
			//公告内容
			TextView textViewInfo=(TextView)findViewById(R.id.textViewInfo);
			textViewInfo.setText("    "+json.getString("info"));
			//附件
			strFj_name=json.getString("fj");
			// Reset first, so a notice without an attachment keeps the URL empty, and the checks
			// below then hide both the image and the link row.
			strFj_url="";
			String strPicFlag="否";
			if (!strFj_name.equals("")){
				// Extension test on the last four characters, lowercased: "Plan.PNG" gives ".png"
				// and is shown inline, while "a.jpeg" gives "jpeg" and falls back to the link row;
				// a name shorter than four characters makes substring throw and ends ShowDg.
				String strKzm=strFj_name.substring(strFj_name.length()-4).toLowerCase();
				strFj_url=myApp.getServerIp()+json.getString("fjFile");
				if (strKzm.equals(".jpg")||strKzm.equals(".bmp")||strKzm.equals(".png")){
					strPicFlag="是";
				}
			}
			//显示附件图片
			if (strPicFlag.equals("是"))
				Glide.with(this).load(strFj_url).into(
						new SimpleTarget<Drawable>() {
							@Override
							public void onResourceReady(@NonNull Drawable resource,
									@Nullable Transition<? super Drawable> transition) {
								// The first load only measures the picture through its intrinsic
								// size; the view is resized before the second load draws into it.
								int width=resource.getIntrinsicWidth();
								int height=resource.getIntrinsicHeight();
								System.out.println("width:"+width+",height:"+height);
								ViewGroup.LayoutParams layoutParams = imgPhoto.getLayoutParams();
								//保持原来的比例
								layoutParams.height = myApp.getiScreenWidth()*height/width;
								imgPhoto.setLayoutParams(layoutParams);
								// Loads the same URL again straight into imgPhoto, now that its
								// layout height is set.
								Glide.with(BrowTzggActivity.this).load(strFj_url).into(imgPhoto);
							}
						});
		    else
		    	imgPhoto.setVisibility(View.GONE);
			//显示附件链接
			LinearLayout layoutFj=(LinearLayout)findViewById(R.id.layoutFj);
			// The link row appears only for an attachment that is not shown inline; no attachment
			// and picture attachments both hide it.
			if (strFj_url.equals("")||strPicFlag.equals("是"))
				layoutFj.setVisibility(View.GONE);
			else{
				layoutFj.setVisibility(View.VISIBLE);
				TextView textViewFj=(TextView)findViewById(R.id.textViewFj);
				textViewFj.setText(strFj_name);
				Button ButtonFj=(Button)findViewById(R.id.ButtonFj);
				ButtonFj.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent= new Intent();
				        // ACTION_VIEW with the full URL lets the system choose an app to open the
				        // attachment; startActivity throws ActivityNotFoundException if no app
				        // handles it.
				        intent.setAction("android.intent.action.VIEW");
				        Uri content_url = Uri.parse(strFj_url);
				        intent.setData(content_url); 
				        startActivity(intent);
					}
				});
			}
			
		}catch(Exception e){
			return;
		} 
	}
}

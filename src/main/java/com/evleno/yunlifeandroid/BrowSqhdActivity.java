/*
 * Shows one item chosen by the "Bh" intent extra and lets the user open a sign-up screen for it.
 * onCreate builds a main-thread Handler and wires the buttons. It then starts two background
 * requests: GetDg fetches the item's fields, and CheckBm asks whether the current plot and house
 * are already registered. Worker threads reach the views only through mHandler message codes 1 to
 * 4. nYbm, where 1 means registered, makes the sign-up button do nothing, and a RESULT_OK for
 * request 101 sets it directly.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class BrowSqhdActivity extends Activity {
	
	String strBh;
	String strId;
	MyApplication myApp;
	TextView textTitle;
	ImageView imgPhoto;	
	Button buttonBm;
	/**
	 * Set to 1 when the server or the sign-up screen reports a registration, and to 0 when the
	 * server says otherwise; the button click returns early while it is 1.
	 */
	int nYbm=0;
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there and may touch views that
	 * the worker threads must not.
	 */
	private Handler mHandler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_sqhd);
        
		myApp=(MyApplication)getApplication();
        Bundle b = getIntent().getExtras();
    	strBh=b.getString("Bh");
        
        textTitle=(TextView)findViewById(R.id.textTitle);
        textTitle.setText("社区活动");
        
		//消息处理
		mHandler =new Handler(){
        public void handleMessage(Message msg){
        	switch(msg.what){
	        	//已报名
	        	case 1:
	        		buttonBm.setText("您已报名");
	        		break;
	        		
	        	//未报名
	        	case 2:
	        		buttonBm.setText("报名参加");
	        		break;
	        		
	        	case 3:
	        		ShowDg(msg.obj.toString());
	        		break;
	        		
	        	case 4:
	        		Toast.makeText(BrowSqhdActivity.this,"获取资料时出现错误!", Toast.LENGTH_LONG).show();  
	        		break;
	        		
        	}
        	super.handleMessage(msg);
        }
        };    
        
        //返回按钮 
 		ImageButton imgBtnLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
 		imgBtnLeft.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View v){
 				finish();
 			}
 		});
 		
 		buttonBm=(Button)findViewById(R.id.buttonBm);
 		buttonBm.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View v){
 				// The registration is already recorded, so the sign-up screen is not opened again.
 				if (nYbm==1) return; 
 					
 				Intent intent = new Intent();
        		Bundle bundle1=new Bundle();	
        		bundle1.putString("Sqhd_bh", strBh);
        		intent.putExtras(bundle1);
        		intent.setClass(BrowSqhdActivity.this,SetSqhdbmActivity.class);
        		// Request code 101 is the one onActivityResult matches to mark this item as
        		// registered.
        		startActivityForResult(intent,101); 
 			}
 		}); 
 		// Both requests start only after mHandler and buttonBm are assigned, since their threads
 		// post to mHandler and the handler writes to buttonBm; the two replies may arrive in
 		// either order.
 		GetDg(strBh);        
        CheckBm();
    }
	
	 //页面回传处理
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode,Intent data){
		 //保存成功
		 if (resultCode==RESULT_OK){
			// Only request 101 is acted on; a RESULT_OK with any other request code changes
			// nothing.
			switch(requestCode){
			case 101:
				nYbm=1;
				buttonBm.setText("您已报名");
				break;
			}
		 }
		 super.onActivityResult(requestCode, resultCode, data);
	 }
	 
	public  void CheckBm(){
		new Thread(){
			 public void run(){
		          try {
		        	  // GET request carrying the plot number, the house number and this item's
		        	  // number in the query string; a body of exactly "1" means registered.
		        	  String url= myApp.getServerIp()+"/sqhdbmAction!"+"MobileCheckBm.action?plotbh="+
		        			   myApp.getPlotBh()+"&housebh="+myApp.getHouseBh()+"&sqhdbh="+strBh;
		        	  HttpGet httpRequest=new HttpGet(url);
		              HttpClient httpClient=new DefaultHttpClient(); 
		              HttpResponse httpResponse=httpClient.execute(httpRequest);
		              String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
		      			// Any other body, empty included, counts as not registered; on an
		      			// exception only the stack trace is printed, so nYbm and the label keep
		      			// their current values.
		      			if (strResult.equals("1")){
		      				nYbm=1;
		      				mHandler.sendEmptyMessage(1);
		      			}
		      			else{
		      				nYbm=0;
		      				mHandler.sendEmptyMessage(2);
		      			}
	              }catch(Exception e) {
	                    e.printStackTrace();
	              }
	         }
		}.start();
	}
	
	public  void GetDg(String bh){
		new Thread(){
			 public void run(){
				 try{
					 // The number is sent as a UTF-8 form field in a POST body, not in the URL.
					 BasicNameValuePair param1 = new BasicNameValuePair("bh",bh);
					 List<NameValuePair> params = new ArrayList<NameValuePair>();
					 params.add(param1);
					 String url= myApp.getServerIp()+"/sqhdAction!"+"mobileGetDg.action";
					 UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
					 HttpPost httpPost = new HttpPost(url);
					 httpPost.setEntity(entity); 
					 HttpClient httpClient=new DefaultHttpClient();
					 HttpResponse httpResponse = httpClient.execute(httpPost);
					 String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					 // An empty body is handled like a failure (code 4); otherwise the unparsed
					 // text goes to the main thread.
					 if (!strResult.equals("")){
						Message msg=new Message();
						msg.what=3;
						msg.obj=strResult;
						mHandler.sendMessage(msg);
					 	}else{
					 		mHandler.sendEmptyMessage(4);
					 	}
				 }catch(Exception e){
					 mHandler.sendEmptyMessage(4); 
				 }
			 }
		}.start();
	}
	
	//显示基本内容
	private void ShowDg(String kpinfo){
		// Parsing runs on the main thread; bad JSON or a missing key makes getString throw and the
		// method returns silently, so the views filled before the failure keep their new text and
		// the rest keep the layout's.
		try {
			JSONObject json = new JSONObject(kpinfo);
			
			//序号
			strId=json.getString("id");	
			//活动标题
			TextView textViewTitle=(TextView)findViewById(R.id.textViewTitle);
			textViewTitle.setText(json.getString("title"));
			//发布时间
			TextView textViewRqzd=(TextView)findViewById(R.id.textViewRqzd);
			textViewRqzd.setText("发布日期:"+json.getString("rqzd"));
			//活动时间
			TextView textViewRq=(TextView)findViewById(R.id.textViewRq);
			textViewRq.setText("活动时间:"+json.getString("rq"));
			//活动地址
			TextView textViewAddress=(TextView)findViewById(R.id.textViewAddress);
			textViewAddress.setText("活动地点:"+json.getString("address"));
			//活动内容
			TextView textViewMessage=(TextView)findViewById(R.id.textViewMessage);
			textViewMessage.setText("    "+json.getString("info"));
												
		}catch(Exception e){
			return;
		} 
	}
    
}

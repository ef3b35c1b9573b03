/*
 * Shows the profile of one person, named in the launching intent under "PersonName". onCreate sets
 * that name as the title, builds mHandler on the main thread and then calls GetDg. GetDg's worker
 * thread posts the app's plot number and the name to the server's person lookup and sends a
 * non-empty reply back as message 1. ShowDg then fills the labelled text views and loads the photo
 * with Glide, while an empty reply or any exception gives message 2 and an error toast.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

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

/**
 * Read-only person detail screen; the only action is going back.
 */
public class BrowPersonActivity extends Activity {
	
	MyApplication myApp;
	
	/**
	 * Used both as the screen title and as the "name" lookup key.
	 */
	String strPersonName;
	
	private Handler mHandler;
	
	LinearLayout layoutBar;
	ImageView imgPhoto;
	ImageButton buttonRight;
	PopupWindow popupWindow;
	
	String strPhotoFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_person);
		
		if (Build.VERSION.SDK_INT >= 19) {
			//沉浸式状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysTitle);
		}
		
		myApp = (MyApplication)getApplication();
		
		// The intent must carry extras, or getExtras() returns null and this line throws.
		strPersonName=getIntent().getExtras().getString("PersonName");
		
		TextView textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText(strPersonName);
		
		imgPhoto=(ImageView)findViewById(R.id.imagePhoto);
		
		ImageButton buttonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				finish();
			}
		});
		
		// Runs on the main thread. Code 1 carries the reply string for ShowDg, and code 2 covers
		// both an empty reply and a failed request.
		mHandler = new Handler() { 
            public void handleMessage(Message msg) { 
                switch (msg.what) { 
                    case 1:
                    	ShowDg(msg.obj.toString());			
                        break;
                    case 2:  
                    	//获取时出现错误
                    	Toast.makeText(BrowPersonActivity.this, "获取资料时出现错误!", Toast.LENGTH_LONG).show();
                    	break;
                    case 3:
                    	Intent intent = new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("Rb", "1");
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						
						finish();
                    	break;
                    case 4: 
                    	//删除时出现错误
                    	Toast.makeText(BrowPersonActivity.this, "删除资料时出现错误!", Toast.LENGTH_LONG).show(); 
                        break;
                }
                
                super.handleMessage(msg); 
            } 
        }; 
		
		// Called after mHandler is assigned, because the worker thread posts to it.
		GetDg();
	}
	
	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS in the window flags and reapplies them; only called
	 * with true on API 19 or later.
	 */
	@TargetApi(19)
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
	 * Runs the lookup on a new thread, since network calls are not allowed on the main thread. The
	 * search is scoped by the plot number held in the application object.
	 */
	public void GetDg(){
		new Thread() {
			@Override
			public void run() {
				try {
					BasicNameValuePair nvpPlotbh=new BasicNameValuePair("plotbh", myApp.getPlotBh());
					BasicNameValuePair nvpPersonName=new BasicNameValuePair("name", strPersonName);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(nvpPlotbh);
					params.add(nvpPersonName);
			    	
			    	String url=myApp.getServerIp()+"/personAction!ajaxFind.action";
			    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			    	HttpPost httpPost = new HttpPost(url); 
			    	httpPost.setEntity(entity);
			    	HttpClient httpClient = new DefaultHttpClient();
			    	HttpResponse httpResponse = httpClient.execute(httpPost);
			    	String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			    	
			    	// Prints the raw reply to standard output before it is checked.
			    	System.out.println("result:"+result);
			    	
			    	if(!result.equals("")){
			    		// 发送消息 
                        Message msg = new Message(); 
                        msg.what = 1; 
                        msg.obj=result;
                        mHandler.sendMessage(msg); 
			    	}else{
			    		// An empty reply gets the same toast as a thrown exception.
			    		mHandler.sendEmptyMessage(2);
			    	}
				} catch (Exception e) {					
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	/**
	 * Each field gets a fixed Chinese label, so "housebh":"3-201" shows as 房号:3-201. A missing key
	 * makes getString throw, and the empty catch then leaves that field and every later field
	 * unfilled.
	 */
	private void ShowDg(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			TextView textHouseBh=(TextView)findViewById(R.id.textHouseBh);
			textHouseBh.setText("房号:"+jsonObject.getString("housebh"));
			
			TextView textSex=(TextView)findViewById(R.id.textSex);
			textSex.setText("性别:"+jsonObject.getString("sex"));
			
			TextView textPhone=(TextView)findViewById(R.id.textPhone);
			textPhone.setText("电话:"+jsonObject.getString("phone"));
			
			TextView textEducation=(TextView)findViewById(R.id.textEducation);
			textEducation.setText("学历:"+jsonObject.getString("education"));
			
			TextView textPolitical=(TextView)findViewById(R.id.textPolitical);
			textPolitical.setText("政治面貌:"+jsonObject.getString("political"));
			
			TextView textBorn=(TextView)findViewById(R.id.textBorn);
			textBorn.setText("出生日期:"+jsonObject.getString("born"));
			
			TextView textHjdz=(TextView)findViewById(R.id.textHjdz);
			textHjdz.setText("籍贯:"+jsonObject.getString("hjdz"));
			
			TextView textGzdw=(TextView)findViewById(R.id.textGzdw);
			textGzdw.setText("工作单位:"+jsonObject.getString("gzdw"));
			
			TextView textBz=(TextView)findViewById(R.id.textBz);
			textBz.setText("备注:"+jsonObject.getString("bz"));
			
			// "photo" only gates the load. The URL is the server address, a "/", then "photoFile",
			// so a server address S and a photoFile of p.jpg give S/p.jpg.
			if (!jsonObject.getString("photo").equals("")){				
				String photo = myApp.getServerIp()+"/"+jsonObject.getString("photoFile");
				System.out.println("photo:"+photo);
				Glide.with(this).load(photo).into(imgPhoto);
			}
		} catch (Exception e) {			
		}
	}

}

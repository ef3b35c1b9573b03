/*
 * Shows the tally for one vote. The vote code arrives in the launching intent's "Tp_bh" extra and
 * is posted as "votebh" to the server's ajaxTphz action on a background thread. The worker fills
 * listItem and sends message 3 with the raw reply, or message 4 on any exception. The main-thread
 * handler then fills six header labels from the same reply, hides the wait layout and binds
 * listItem to the list. The file also has an SD-card image cache helper and a status-bar
 * translucency toggle.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrowVoteTjActivity extends Activity{
	MyApplication myApp;
	String strTp_bh;
    private Handler mHandler;
    ListView listViewZl;
    LinearLayout layoutWait;
	/**
	 * Rows for the list, each with "title" and "message" keys. The worker thread writes them and
	 * the handler reads them only after message 3 arrives.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browvotetj);
		
		// From KitKat on, the status bar is made translucent and tinted with SysYellow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		        setTranslucentStatus(true);
		        SystemBarTintManager tintManager = new SystemBarTintManager(this);
		        tintManager.setStatusBarTintEnabled(true);
		        tintManager.setStatusBarTintResource(R.color.SysYellow);
		    }
		
		myApp=(MyApplication)this.getApplication();
        Intent intent= this.getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras containing "Tp_bh", because the bundle is read
        // without a null check.
        strTp_bh=bundle.getString("Tp_bh");
        TextView textTitle=(TextView)findViewById(R.id.textTitle);
        textTitle.setText("投票统计");
        layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
        // The handler is created on the main thread, so handleMessage runs there and can touch
        // views that the worker thread must not touch.
        mHandler = new Handler() { 
            @Override
            public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					// The raw response is parsed a second time here for the header labels;
					// listItem was already built from it on the worker thread.
					ShowDg(msg.obj.toString());
					closeWaitDialog();
					SimpleAdapter listItemAdapter = new SimpleAdapter(BrowVoteTjActivity.this, listItem,// 数据源
							R.layout.itemvotetj,// ListItem的XML实现
							// 动态数组中对应的键
							new String[] { "title", "message" },
							// ListItem的XML文件里面的两个TextView ID
							new int[] { R.id.textViewItemTitle,
									R.id.textViewItemMessage });
					listViewZl.setAdapter(listItemAdapter);
					break;
				case 4:
					closeWaitDialog();
					Toast.makeText(BrowVoteTjActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
					break;
				case 1:
					break;
				default:
					break;
				}
            	super.handleMessage(msg);
            }
        };
        ImageButton imageButtonVefBack = (ImageButton)this.findViewById(R.id.imageButtonLeft);
	   	  imageButtonVefBack.setOnClickListener(new View.OnClickListener() { 
		        public void onClick(View v) { 
		        	finish();
		        } 
	      });
	   	  // listViewZl must be assigned before ListZl starts, because the handler calls setAdapter
	   	  // on it when message 3 arrives.
	   	  listViewZl = (ListView)findViewById(R.id.listViewZl);
	   	  ListZl();
		
	}
	/**
	 * Shows the wait layout, then runs the request on a new thread. The blocking HTTP call cannot
	 * run on the main thread.
	 */
	public void ListZl(){
		showWaitDialog();
        new Thread() { 
			public void run() {
				try {
					String result;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("votebh", strTp_bh)); 
					String url = myApp.getServerIp()+"/tpjgAction!ajaxTphz.action";
					HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");
					HttpPost httppost = new HttpPost(url);
		        	httppost.setEntity(httpentity);  
		        	HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);  
		        	result = EntityUtils.toString(httpresponse.getEntity(),"UTF-8");  
		        	JSONObject jsonObj = new JSONObject(result);
		        	JSONArray jsonObjArray= jsonObj.getJSONArray("array");
		        	// Clearing first keeps a repeated fetch from appending duplicate rows.
		        	listItem.clear();
		        	for(int i=0;i<jsonObjArray.length();i++){
		        		JSONObject js= jsonObjArray.getJSONObject(i);
		        		String title=js.getString("xm");
		        		// Each element must have the keys xm, sl, slbl, mzs and mzbl; a missing
		        		// key throws and ends in message 4. For example, sl "12" and slbl "30%"
		        		// give a message starting "户数:12\r\n户数比例:30%".
		        		String strInfo="户数:"+js.getString("sl")+"\r\n户数比例:"+js.getString("slbl")+"\r\n面积:"+js.getString("mzs")+"\r\n面积比例:"+js.getString("mzbl");
						HashMap<String, Object> map = new HashMap<String, Object>();
			            map.put("title", title);
			            map.put("message", strInfo);
			            listItem.add(map);
		        	}
		        	Message msg = new Message(); 
		        	msg.what = 3;
		        	msg.obj=result;
		        	mHandler.sendMessage(msg); // 執行
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	
	/**
	 * 得到网络图片
	 * @param url 网络url
	 * @param Sdcardmc 图片名字用于sd卡缓存
	 * @return 图片地址uri
	 */
	 public Uri returnBitMap(String url,String Sdcardmc) {
		 String localPath = Environment.getExternalStorageDirectory().getPath();
		 if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				Toast.makeText(BrowVoteTjActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
				return null;
			}else{
				// Files are cached under wuyequan/adtffj on external storage, named by Sdcardmc.
				// If a file with that name already exists, it is returned without any network
				// access.
				File f=new File(localPath+"/wuyequan/adtffj");
				if(!f.exists()){
					f.mkdirs();
				}
				File file=new File(localPath+"/wuyequan/adtffj/"+Sdcardmc);
			    if(file.exists()){
			    	return Uri.fromFile(file);
			    }else{
       			   try {
       				HttpURLConnection conn;
    	       			    URL fileUrl = new URL(url);
    	                    conn = (HttpURLConnection) fileUrl.openConnection();
    	                    // Only the connect timeout is set, at 5000 ms; reading has no timeout
    	                    // here.
    	                    conn.setConnectTimeout(5000);
    	                    conn.setDoInput(true);
    	                    conn.connect();
    	                    InputStream is = conn.getInputStream();
    	                    FileOutputStream fos = new FileOutputStream(file);
    	                    byte[] buffer = new byte[1024];
    	                    int length = 0;
    	                    while ((length = is.read(buffer)) != -1) {
    	                            fos.write(buffer, 0, length);
    	                    }
    	                    is.close();
    	                    fos.close();
			       } catch (IOException e) {
			                       e.printStackTrace();
			                // The partly written file is deleted so that a later call does not
			                // take it for a finished cache entry.
			                file.delete();
			                return null;
			       }
                return Uri.fromFile(file);
			    }
			}
	 }
	    /**
	     * Sets or clears FLAG_TRANSLUCENT_STATUS on the window's attributes. The change takes
	     * effect only when the attributes are written back.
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
	  * The wait layout is shown while a request is in flight and hidden (GONE) by both handler
	  * outcomes.
	  */
	 public void showWaitDialog(){
		 layoutWait.setVisibility(View.VISIBLE);
	 }
	 public void closeWaitDialog(){
		 layoutWait.setVisibility(View.GONE);
	 }
	 /**
	  * Fills the six header labels from the reply's top-level keys. Labels 1–3 receive xm_1, xm_3
	  * and xm_5, and labels 4–6 receive xm_2, xm_4 and xm_6. Exceptions are swallowed, so once a
	  * key is missing, that label and every later one keep their previous text.
	  */
	 private void ShowDg(String result){
	   	    try {
				JSONObject jsonObj = new JSONObject(result);
				TextView textViewXm1=(TextView)findViewById(R.id.textViewXm_1);
				TextView textViewXm2=(TextView)findViewById(R.id.textViewXm_2);
				TextView textViewXm3=(TextView)findViewById(R.id.textViewXm_3);
				TextView textViewXm4=(TextView)findViewById(R.id.textViewXm_4);
				TextView textViewXm5=(TextView)findViewById(R.id.textViewXm_5);
				TextView textViewXm6=(TextView)findViewById(R.id.textViewXm_6);
				textViewXm1.setText(jsonObj.getString("xm_1"));
				textViewXm2.setText(jsonObj.getString("xm_3"));
				textViewXm3.setText(jsonObj.getString("xm_5"));
				textViewXm4.setText(jsonObj.getString("xm_2"));
				textViewXm5.setText(jsonObj.getString("xm_4"));
				textViewXm6.setText(jsonObj.getString("xm_6"));
			} catch (Exception e) {
			}
	 }
}

/*
 * Shows the tracking history of one shipment. onCreate reads the "Bh" extra, binds an adapter to
 * listItem and calls ListZl, which fetches JSON from the server on a worker thread. The worker
 * fills strKdgs, strKdbh and listItemPage, then posts a message to mHandler. On the main thread,
 * message 1 copies listItemPage into listItem and redraws, 2 reports a failure and 3 reports an
 * empty reply. Pull refresh and load-more are switched off, so the listener callbacks stay empty.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressActivity extends Activity implements XListView.IXListViewListener{
	private Handler mHandler; 
	MyApplication myApp;

	String strKdgs;//快递公司
	String strKdbh;//快递编号
	Dialog waitDialog;
	PopupWindow popupWindow; 
	
	TextView textViewKdgs,textViewKdbh;
	
    SimpleAdapter listItemAdapter;
	XListView listViewZl; 
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>(); 
	
	String strBh;//原始编号
	TextView textTitle;//原始标题
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知
	    }	    
		textTitle=(TextView)findViewById(R.id.textTitle);	 	
		textTitle.setText("物流详情");
	    myApp=(MyApplication)getApplication();
	    // getExtras() is used directly, so the activity must be started with extras holding "Bh";
	    // the value is only used as the query parameter in ListZl.
	    strBh=this.getIntent().getExtras().getString("Bh");
   	    // The keys status, statusdec and rq map in order to the three text views of each row, so
   	    // ListZl must fill exactly these keys.
   	    listItemAdapter = new SimpleAdapter(this,listItem, 
		   		R.layout.itemexpress,
		   		new String[] {"status","statusdec","rq"},
		   		new int[] {R.id.textViewItemStatus,R.id.textViewItemStatusDec,R.id.textViewItemRq});
   	    textViewKdgs=(TextView)findViewById(R.id.textViewKdgs);
   	    textViewKdbh=(TextView)findViewById(R.id.textViewKdbh);
	    // The handler is built on the main thread in onCreate, so the worker's sendEmptyMessage
	    // calls run these cases on the UI thread, where views and listItem may be touched.
	    mHandler = new Handler() {
	        public void handleMessage(Message msg) {   
	        	switch (msg.what) {       
	        	case 1:
	        		textViewKdgs.setText("快递公司:"+strKdgs);
	        		textViewKdbh.setText("快递单号:"+strKdbh);
        			listItem.clear();
        			// The whole history is reloaded each time, so clearing before copying keeps
        			// rows from being duplicated.
        			listItem.addAll(listItemPage);
        			listItemAdapter.notifyDataSetChanged();
        			listViewZl.stopRefresh();
        			listViewZl.setRefreshTime(new JspCalendar().getDateTime());
	        		break;
	        	case 2:
        			Toast.makeText(ExpressActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
        			listViewZl.stopRefresh();
        			listViewZl.stopLoadMore();
	        		break;	
	        	case 3:
	        		Toast.makeText(ExpressActivity.this, "此单没有快递物流信息", Toast.LENGTH_LONG).show();   
	        		listViewZl.stopRefresh();
	        		listViewZl.stopLoadMore();
	        		break;
	        	default:
	        		break;
	        	}
        		super.handleMessage(msg);   
	        }        
	    };  
	    //返回
	    ImageButton imageButtonLeft=(ImageButton)this.findViewById(R.id.imageButtonLeft);	
	    imageButtonLeft.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
		    	finish();  
	    	} 
	    });
	    // listViewZl is assigned here, before ListZl starts the worker, because every handler case
	    // calls methods on it.
	    listViewZl=(XListView)findViewById(R.id.listViewZl);	 	
	    listViewZl.setPullLoadEnable(false);
   	 	listViewZl.setPullRefreshEnable(false);
        listViewZl.setXListViewListener(this);
        listViewZl.setAdapter(listItemAdapter);	
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Compares position minus one with the list size; in range nothing happens,
            	// otherwise a message is printed.
            	if(position-1<listItem.size())
            	{

            	}else{System.out.println("found index>size error");}
           	
            }
        });
	    ListZl();
	}


	public void ListZl()//列表数据
	{
		new Thread() {
			@Override
			public void run() {		
				try{
					String sServerIp=myApp.getServerIp();
					// For example, a server value S and Bh 123 give
					// S/kdxxAction!MobileExpress.action?bh=123, with strBh appended as it is.
					String path=sServerIp+"/kdxxAction!MobileExpress.action?bh="+strBh;
                	HttpGet mHttpGet=new HttpGet(path);
					HttpResponse mhttpResponse=new DefaultHttpClient().execute(mHttpGet);		   
					String sbuf=EntityUtils.toString(mhttpResponse.getEntity(),"UTF-8");
					// An empty body means the order has no tracking data and sends message 3; any
					// network or JSON error, including a missing key, lands in the catch and sends
					// 2.
					if(sbuf.equals("")){mHandler.sendEmptyMessage(3); }
					else
					{
						JSONObject json = new JSONObject(sbuf);
						strKdgs=json.getString("kdgsmc");
						strKdbh=json.getString("kdbh");

						// The "json" field holds the event array as a string, so it is parsed a
						// second time; each element's ftime, status and context become rq, status
						// and statusdec.
						JSONArray jArr=new JSONArray(json.getString("json"));
						listItemPage.clear();
						for(int i=0;i<jArr.length();i++)
						{
							JSONObject jobj=jArr.getJSONObject(i);	
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("rq", jobj.getString("ftime"));
							map.put("status",jobj.getString("status"));							
							map.put("statusdec",jobj.getString("context") );
							listItemPage.add(map);
						}
						mHandler.sendEmptyMessage(1);
						
					}
							        
	            }
	            catch(Exception e)
	            {           	
	        	    e.printStackTrace();	
	        	    mHandler.sendEmptyMessage(2);		        		        	
	            }				
			}
		}.start();
    }
	public void onRefresh()
	{
	}
	public void onLoadMore()
	{
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on)
    {
        Window win = getWindow();
        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and keeps the other window flags;
        // onCreate calls it with true on KitKat and later before the tint manager colours the bar.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);       
    }
}

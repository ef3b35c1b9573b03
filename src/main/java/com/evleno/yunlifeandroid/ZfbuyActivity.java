/*
 * Lists the logged-in user's exchange orders page by page and opens a detail screen for a tapped
 * order. ListZl posts the page number and user id as a form to the server on a new thread. It then
 * turns each JSON row into a map that carries a derived status label. mHandler, running on the UI
 * thread, replaces listItem for page 1 or appends for later pages and stops the list's refresh or
 * load-more indicator. onRefresh and onLoadMore set nCurrentPage and call ListZl, so a page
 * request always reads that shared field.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZfbuyActivity extends Activity implements XListView.IXListViewListener {
	
	/**
	 * Each map holds every order field parsed in ListZl, including ones not bound to the adapter,
	 * because the item click forwards them to the detail screen.
	 */
	ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemAdapter;
	LinearLayout layoutWait;
	XListView listViewZl;
	private Handler mHandler;
	int nTotalPage;
	/**
	 * Page sent with the next request; set to 1 by onRefresh, raised by onLoadMore, then
	 * overwritten by the server's iCurrentPage or lowered again on failure.
	 */
	int nCurrentPage;
	
	/**
	 * True until the first ListZl call, so the wait overlay covers only the initial load.
	 */
	boolean bFirstView;
	MyApplication myApp;
	int nCurrentRow;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zfbuy);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		myApp=(MyApplication)this.getApplication();
		Intent intent=this.getIntent();
		Bundle extras=intent.getExtras();
		
		nCurrentPage=1;
		bFirstView=true;
		
		TextView textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText("兑换订单");
		//设置数组适配器
		listItemAdapter = new SimpleAdapter(this,	listItem,			//数据源 
	            R.layout.itemzfbuy,				//ListItem的XML实现
	            //动态数组中与列表项对应的键
	            new String[] {"bh","wzmc","sl","dj","je","rqzd","status"}, 
	            //列表项XML中对应的TextView ID
	            new int[] {R.id.textViewItemBh,R.id.textViewItemWzmc, R.id.textViewItemSl, R.id.textViewItemDj, R.id.textViewItemJe, R.id.textViewItemRqzd, R.id.textViewItemStatus}
	        );
			
		layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
		
		// Bound to the UI thread because it is created in onCreate; 1 replaces the rows with a
		// first page, 2 appends a later page, 3 reports a failure and stops both pull indicators.
		mHandler = new Handler() {
	        public void handleMessage(Message msg) {   
	            switch (msg.what) { 
	            case 1:
	            	closeWaitDialog();
					listItem.clear();
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
                case 2:
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopLoadMore();
					break;
                case 3:
                	closeWaitDialog();
                	Toast.makeText(ZfbuyActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
    				listViewZl.stopRefresh();
    				listViewZl.stopLoadMore();
					break;
	            }   
	            super.handleMessage(msg);   
	        }   
	    };
		
		ImageButton imageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listViewZl=(XListView)findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				// List positions are taken as one past the listItem index, so position 1 opens row
				// 0; positions past the last row are ignored.
				position-=1;
				if(position>=listItem.size()) {
	    			System.out.println("found index>size error");
	    			return;
	    		}
				
				// Copies the tapped order into extras for BrowZfbuyActivity; every key read here
				// is put into each row map by ListZl, so get returns a value for each of them.
				Intent intent=new Intent();
	        	Bundle bundle=new Bundle();
	        	bundle.putString("Bh", listItem.get(position).get("bh").toString());
	        	bundle.putString("Rqzd", listItem.get(position).get("rqzd").toString());
	        	bundle.putString("Wzbh", listItem.get(position).get("wzbh").toString());
	        	bundle.putString("Wzmc", listItem.get(position).get("wzmc").toString());
	        	bundle.putString("Sl", listItem.get(position).get("sl").toString());
	        	bundle.putString("Dj", listItem.get(position).get("dj").toString());
	        	bundle.putString("Je", listItem.get(position).get("je").toString());
	        	bundle.putString("Rqkd", listItem.get(position).get("rqkd").toString());
	        	bundle.putString("Kdgs", listItem.get(position).get("kdgs").toString());
	        	bundle.putString("Kdbh", listItem.get(position).get("kdbh").toString());
	        	bundle.putString("Sjname", listItem.get(position).get("sjname").toString());
	        	bundle.putString("Sjphone", listItem.get(position).get("sjphone").toString());
	        	bundle.putString("Sjaddress", listItem.get(position).get("sjaddress").toString());
	        	intent.putExtras(bundle);
	        	intent.setClass(ZfbuyActivity.this, BrowZfbuyActivity.class);
				startActivity(intent);
	    	}
		});
			
		ListZl();
	}
	
	
	public void ListZl()
	{
		if(bFirstView==true) {
			showWaitDialog();
			bFirstView=false;
		}
		
		new Thread(){
			public void run(){
				try {
					String urlStr;	
					// Page and user id travel as a UTF-8 form body in a POST, not in the URL.
					BasicNameValuePair pageidxPair=new BasicNameValuePair("pageindex",Integer.toString(nCurrentPage));
					BasicNameValuePair userbhPair=new BasicNameValuePair("userbh",myApp.getLoginBh());
					List<BasicNameValuePair> paramList=new ArrayList<BasicNameValuePair>();
					paramList.add(pageidxPair);
					paramList.add(userbhPair);
					
					urlStr=myApp.getServerIp()+"/zfbuyAction!MobileList.action";
					UrlEncodedFormEntity myEntity=new UrlEncodedFormEntity(paramList,"UTF-8");
		    		HttpPost httppost=new HttpPost(urlStr);
		    		httppost.setEntity(myEntity);
		    		HttpResponse postResponse = new DefaultHttpClient().execute(httppost);
		    		HttpEntity entity = postResponse.getEntity();
					String entityStr = EntityUtils.toString(entity, "UTF-8");

					// The reply must hold iTotalPage, iCurrentPage and an aaData array; a missing
					// key or field throws and ends in the catch block.
					JSONObject jsonObject=new JSONObject(entityStr);
					nTotalPage=jsonObject.getInt("iTotalPage");
					nCurrentPage=jsonObject.getInt("iCurrentPage");
					JSONArray aaArray=jsonObject.getJSONArray("aaData");
					ArrayList<HashMap<String, Object>> listItemPage=new ArrayList<HashMap<String, Object>>();
					for (int i=0; i<aaArray.length(); i++) {
						JSONObject rowObject=aaArray.getJSONObject(i);
						// Read once up front to choose the status label: an empty rqkd gives 待发货
						// (awaiting shipment), any other value 已发货 (shipped).
						String strRqkd=rowObject.getString("rqkd");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", rowObject.getString("id"));
						map.put("bh", rowObject.getString("bh"));
						map.put("wzbh", rowObject.getString("wzbh"));
						map.put("wzmc", rowObject.getString("wzmc"));
						map.put("sl", rowObject.getString("sl"));
						map.put("dj", rowObject.getString("dj"));
						map.put("je", rowObject.getString("je"));
						map.put("rqzd", rowObject.getString("rqzd"));
						map.put("rqkd", rowObject.getString("rqkd"));
						map.put("kdgs", rowObject.getString("kdgs"));
						map.put("kdbh", rowObject.getString("kdbh"));
						map.put("sjname", rowObject.getString("sjname"));
						map.put("sjphone", rowObject.getString("sjphone"));
						map.put("sjaddress", rowObject.getString("sjaddress"));
						if(strRqkd.equals(""))
							map.put("status", "待发货");
						else
							map.put("status", "已发货");
						listItemPage.add(map);
					}
					// The server's echoed page decides the message, so page 1 replaces the list
					// (1) and any other page is appended (2).
					if(nCurrentPage==1)
						mHandler.obtainMessage(1, listItemPage).sendToTarget();	
					else
						mHandler.obtainMessage(2, listItemPage).sendToTarget();	
				} catch (Exception e) {
					e.printStackTrace();
					// Undoes the increment from onLoadMore so the failed page is asked for again
					// on the next pull; e.g. a failed page 4 leaves nCurrentPage at 3, while page
					// 1 stays 1.
					if(nCurrentPage>1)
						nCurrentPage--;
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
		
	}
	
	/**
	 * Inflates the main menu resource; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Pull-to-refresh always restarts at page 1, whose result clears the rows before adding the
	 * new ones.
	 */
	@Override
	public void onRefresh() {
		nCurrentPage=1;
		ListZl();
	}
	@Override
	public void onLoadMore() {
		nCurrentPage++;
		ListZl();
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
    }  

    @Override  
    public void onPause() {  
        super.onPause();  
    }  
    
    /**
     * Sets or clears only the translucent-status bit, leaving other window flags intact: on ORs
     * the bit in, off ANDs with its complement, and setAttributes applies the change.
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
     * The wait overlay is toggled by visibility only; mHandler hides it on the replace and failure
     * messages, not on appends.
     */
    public void showWaitDialog()
	{
		layoutWait.setVisibility(View.VISIBLE);
	}
	
	public void closeWaitDialog()
	{
		layoutWait.setVisibility(View.GONE);
	}
}

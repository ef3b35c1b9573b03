/*
 * Lists the owner's rectification records page by page from the server in a pull-to-refresh
 * XListView. onCreate wires the adapter, handler and listeners, then loads page 1; refresh,
 * load-more and results from opened screens reset or advance nCurrentPage and call ListZl. ListZl
 * posts the request on a background thread and hands the parsed rows to mHandler, whose message
 * code decides on the UI thread whether the page replaces or extends listItem. listItem,
 * nCurrentPage and strSql are shared by these paths, so page state must be set before each ListZl
 * call.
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OwnerXgdgActivity extends Activity implements XListView.IXListViewListener {
	
	MyApplication myApp;
	LinearLayout layoutWait;
	
	private Handler mHandler;
	
	/**
	 * Backing rows for listItemAdapter; changed only on the UI thread, in mHandler or
	 * onActivityResult, and each change is followed by notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	XListView listViewZl;
	SimpleAdapter listItemAdapter;

	int nTotalPage;
	/**
	 * Page to request next; set by onRefresh, onLoadMore and onActivityResult, then overwritten by
	 * the server's reply or stepped back on failure.
	 */
	int nCurrentPage;
	/**
	 * Filter text sent with every request; empty until a screen returns one under request code
	 * 100.
	 */
	String strSql ;
	String strId;
	String strBh;
	/**
	 * Index of the row last opened, used to drop that row when the browse screen answers Rb 1.
	 */
	int nCurrentRow;
	/**
	 * Makes only the first load show the wait overlay; later loads rely on the list's refresh and
	 * load-more indicators.
	 */
	boolean bFirstView = true;
	
	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ownerxgdg);

        // On KitKat and later the status bar is made translucent and tinted with SysTitle.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){     //透明状态栏
	        setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        // 创建状态栏的管理实例
	        tintManager.setStatusBarTintEnabled(true);
	        // 激活状态栏设置
	        tintManager.setStatusBarTintResource(R.color.SysTitle);
	        // 设置一个颜色给系统栏
        }
        
        myApp = (MyApplication)getApplication();
        
        getIntent().getExtras();
        
        nCurrentPage = 1;

		strSql = "";
        ((TextView)findViewById(R.id.textTitle)).setText("问题整改");
        
        layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
        //生成适配器的Item和动态数组对应的元素
		listItemAdapter = new SimpleAdapter(this,listItem,//数据源  
		    R.layout.itemownerxgdg,//ListItem的XML实现  
		    //动态数组与ListItem对应的子项          
		    new String[] {"bh","rq","houseMc","rqsl","rqfk","status"},   
		    //ListItem的XML文件里面的六个TextView ID
		    new int[] {R.id.textViewItemBh, R.id.textViewItemRq, R.id.textViewItemHouseMc, R.id.textViewItemRqsl, R.id.textViewItemRqfk, R.id.textViewItemStatus}
		);
		
		// 查询结果后的处理
		mHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {   
		     // Codes come from ListZl: 1 appends a later page, 2 replaces the list with page 1, 3
		     // reports a failed load.
		     switch (msg.what){
		     case 1: 
		    	 listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
		            listItemAdapter.notifyDataSetChanged(); 
		    						listViewZl.stopLoadMore();	
		    	 break;
		     case 2:             
		    	 closeWaitDialog();
		         listItem.clear();
		         listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
		         listItemAdapter.notifyDataSetChanged(); 
		         	 listViewZl.stopRefresh();		
		     			listViewZl.setRefreshTime(new XkCalendar().getDateTime());
		     	break;
		     case 3:
		    	 closeWaitDialog();
		    	 // Both indicators are stopped because the failed load may have been either a
		    	 // refresh or a load-more.
		    	 listViewZl.stopRefresh();
		    	 listViewZl.stopLoadMore();
		    	 Toast.makeText(OwnerXgdgActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
		     	break;
		     }
		                super.handleMessage(msg);
		            }
		    };		  
		
        //返回
        ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			//返回
			public void onClick(View arg0) {
				finish();
				
			}
        });
        
        listViewZl = (XListView) findViewById(R.id.listViewZl);
        listViewZl.setPullLoadEnable(true);
        listViewZl.setPullRefreshEnable(true);
        listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
        //点击条目打开浏览
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,    
                        long arg3) {  
                		// Click positions run one ahead of listItem, so position 1 opens row 0; a
                		// position past the end is logged and ignored.
                		int nIndex = arg2 - 1;
                		if(nIndex >= listItem.size()){
                			 System.out.println("found index>size error");
                			 return;
                		}
                		strId = listItem.get(nIndex).get("id").toString();    
                		strBh = listItem.get(nIndex).get("bh").toString();    
                		nCurrentRow = nIndex;
                    
                		Intent intent = new Intent();
    					Bundle bundle = new Bundle();
    					bundle.putString("Bh", listItem.get(nIndex).get("bh").toString());  
    					intent.putExtras(bundle);  
    					intent.setClass(OwnerXgdgActivity.this, BrowOwnerXgdgActivity.class);
    					// Request code 102 routes the browse screen's answer to the Rb branch in
    					// onActivityResult.
    					startActivityForResult(intent, 102);
                    }
        	 }); 
        
        ListZl();
   
	}

	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only OK results act: 100 brings a new SQL filter and reloads, 101 just reloads, 102 is
		// the answer from a clicked row.
		if(resultCode==RESULT_OK)    {
			// 查询
			if(requestCode == 100){
				strSql = data.getExtras().getString("SQL");
				nCurrentPage = 1;
    			ListZl();
			// 新增
			}else if(requestCode == 101){    	
				nCurrentPage = 1;
    			ListZl();
			// 浏览
			}else if(requestCode == 102){ 
    			String strRb = data.getExtras().getString("Rb");
    			// Rb 1 removes the opened row locally without a request; 2 and 3 both reload from
    			// page 1.
    			if(strRb.equals("1")){
    				listItem.remove(nCurrentRow);
						listItemAdapter.notifyDataSetChanged(); 
    			}else if(strRb.equals("2")){
    				
    				nCurrentPage = 1;
        			ListZl();
    			}else if(strRb.equals("3")){
    				nCurrentPage = 1;
        			ListZl();
    			}
			}   
		}    
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void ListZl(){ 		
		
		// Only the first call shows the overlay; message 2 or 3 hides it again.
		if(bFirstView){
			showWaitDialog();
			bFirstView = false;	
		}

		// The network call runs off the UI thread, and results come back only through mHandler,
		// since listItem and the adapter belong to the UI thread.
		new Thread(){
		    public void run() {
		     try {
		      //存放post数据
		      BasicNameValuePair brandPair = new BasicNameValuePair("plotbh", myApp.getPlotBh());
		      BasicNameValuePair housePair = new BasicNameValuePair("housebh", myApp.getHouseBh());
		      // nCurrentPage is read when the thread runs, so callers set it before calling
		      // ListZl.
		      BasicNameValuePair pageindexPair = new BasicNameValuePair("pageindex", java.lang.Integer.toString(nCurrentPage));
		      BasicNameValuePair sqlPair = new BasicNameValuePair("sql", strSql);
		      //编码post数据
		      List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		      nvps.add(brandPair);
		      nvps.add(housePair);
		      nvps.add(pageindexPair);
		      nvps.add(sqlPair);
		      //Url
		      String url = myApp.getServerIp() + "/xgdgAction!mobileListByOwner.action";
		      UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
		      HttpPost request = new HttpPost(url);
		      request.setEntity(entity);
		      //发送post
		      HttpResponse response = new DefaultHttpClient().execute(request);
		      //得到字符串
		      String backString = EntityUtils.toString(response.getEntity(),"UTF-8");
		      //转为Json
		      
		      JSONObject json=new JSONObject(backString);
		      // The server's page numbers replace the local ones, so the next load-more steps from
		      // the page the server says it returned.
		      nTotalPage = json.getInt("iTotalPage");
		      nCurrentPage = json.getInt("iCurrentPage");
		      
		      JSONArray jsonArray=json.getJSONArray("aaData");

		         ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();

		         for (int i = 0; i < jsonArray.length(); i++) {      
		             JSONObject jsonObject = jsonArray.getJSONObject(i);
		             HashMap<String, Object> hashMap = new HashMap<String, Object>();  
		             hashMap.put("id", jsonObject.getString("id"));
		             hashMap.put("bh", jsonObject.getString("bh"));
		             hashMap.put("rq", jsonObject.getString("rq"));   
		             hashMap.put("houseMc", jsonObject.getString("houseMc"));   
		             hashMap.put("rqsl", jsonObject.getString("rqsl"));   
		             hashMap.put("rqfk", jsonObject.getString("rqfk"));   
		             hashMap.put("status", jsonObject.getString("status"));    
		             listItemPage.add(hashMap);         	 
		         }
		      
		 
		      // Page 1 means a fresh list that message 2 clears and refills; any other page is
		      // appended by message 1, e.g. load-more from page 2 asks for 3 and appends it.
		      if(nCurrentPage == 1){
		    	  mHandler.obtainMessage(2, listItemPage).sendToTarget();	      
		      }else{
		    	  mHandler.obtainMessage(1, listItemPage).sendToTarget();	      
		      }
		     } catch (Exception e) {
		      e.printStackTrace();
		      // A failed later page is stepped back, e.g. 3 becomes 2, so the next load-more asks
		      // for 3 again; page 1 stays 1.
		      if (nCurrentPage > 1) nCurrentPage--;
		      mHandler.sendEmptyMessage(3);	      
		     }
		    }
		}.start();
	}

	@Override
	public void onRefresh() {
		
		// Pull-to-refresh restarts at page 1, whose reply replaces the whole list.
		nCurrentPage = 1;
		ListZl();
	}

	@Override
	public void onLoadMore() {

		// Advances before loading, so a success appends the following page.
		nCurrentPage++;
		ListZl();
	}

	public void showWaitDialog() {
    	layoutWait.setVisibility(View.VISIBLE);	
	}

	public void closeWaitDialog() {
		layoutWait.setVisibility(View.GONE);
	}
	
    /**
     * 设置状态栏是否透明
     * @param on
     */
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
         // Sets or clears the translucent-status bit in the window attributes and applies them
         // back; onCreate calls it only on KitKat or later.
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
}

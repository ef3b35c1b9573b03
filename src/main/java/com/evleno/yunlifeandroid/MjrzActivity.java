/*
 * Shows a paged list of door-access records fetched from the server, with pull-to-refresh and
 * load-more. ListZl posts the current page number, the filter text and the login fields on a
 * worker thread, then parses the JSON reply into row maps. It hands the rows to mHandler on the
 * main thread, which replaces the list for page 1, appends later pages, or rolls back the page
 * counter on failure. onRefresh, onLoadMore and the filter screen result all set nCurrentPage
 * before calling ListZl, because the worker reads it when it builds the request.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MjrzActivity extends Activity implements XListView.IXListViewListener{
	MyApplication myApp;
	SimpleAdapter listItemAdapter;
	/**
	 * Backs listItemAdapter; it is changed only inside mHandler, so the adapter is always notified
	 * on the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private Handler mHandler;
    XListView listViewZl;
	/**
	 * The page to request next; the handler then overwrites it with the page number the server
	 * reports.
	 */
	int nCurrentPage;
	int nTotalPage;
	LinearLayout layoutWait;
	/**
	 * Makes the wait overlay appear only for the very first load, not for later refreshes or page
	 * loads.
	 */
	boolean bFirstView=true;
	/**
	 * strSql is the filter text returned by the search screen and is sent with every request; an
	 * empty string is sent when no filter was chosen.
	 */
	String strSql,strBh,strId;
	int nCurrentRow;
	
    @SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mjrz);
		//兼容Android4.4，以及沉浸式状态栏和沉浸式导航栏
		if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysTitle);
		}
		myApp = (MyApplication) this.getApplication();
		Bundle mybundle = this.getIntent().getExtras();
		nCurrentPage=1;
		strSql="";
		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText("门禁记录");
		
		layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
		
        // Each row map also carries an "id" key that is not bound to any view; the item click
        // handler reads it.
        listItemAdapter = new SimpleAdapter(MjrzActivity.this,listItem,R.layout.itemmjrz,
        		new String[] {"username","rq","house","devmc","openfs"},
        		new int[] {R.id.textViewItemUserName,R.id.textViewItemRq,R.id.textViewItemHouse,R.id.textViewItemDevMc,R.id.textViewItemOpenFs}
        );
        
		mHandler = new Handler(){
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				
				// what 1 appends a later page, what 2 replaces everything with page 1, and what 3
				// reports a failed request.
				switch (msg.what) {
				case 1:
					nCurrentPage=msg.arg1;
					nTotalPage=msg.arg2;
					listItem.addAll((ArrayList<HashMap<String, Object>>)msg.obj);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopLoadMore();
					break;
				case 2:
					closeWaitDialog();
					nCurrentPage=msg.arg1;
					nTotalPage=msg.arg2;
					listItem.clear();
				    listItem.addAll((ArrayList<HashMap<String, Object>>)msg.obj);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
		            listViewZl.setRefreshTime(new XkCalendar().getDateTime());
					break;
				case 3:
					closeWaitDialog();
					// onLoadMore raised the counter before the request, so a failure steps it
					// back; for example, a failed load of page 3 leaves it at 2, and the next pull
					// asks for 3 again. The counter never drops below 1.
					if (nCurrentPage>1) nCurrentPage--;
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					Toast.makeText(MjrzActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		ImageButton buttonRight = (ImageButton)findViewById(R.id.imageButtonRight);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle aBundle = new Bundle();
				intent.putExtras(aBundle);
				intent.setClass(MjrzActivity.this, SetMjrzFindActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		
		ImageButton buttonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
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
	   listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions run one ahead of listItem, so position 1 is data row 0. A tap
				// that maps outside the data (index -1 or past the end) returns early.
				int index = position-1;
				if(index<0||index>=listItem.size()){//防止报错
					System.out.println("found index>size error");return;}
				strId=listItem.get(index).get("id").toString();
				nCurrentRow=index;
				Intent intent=new Intent();
				Bundle aBundle = new Bundle();
				aBundle.putString("Id", listItem.get(index).get("id").toString());
				intent.putExtras(aBundle);
				intent.setClass(MjrzActivity.this, BrowMjrzActivity.class);
				startActivityForResult(intent, 102);	
			}  	
	   });
	   
	   ListZl();
	}
    
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the filter screen (request 100) is handled; the result from the detail screen (102)
		// is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				Bundle bundle=data.getExtras();
		        // A new filter restarts at page 1, so the reply arrives as what 2 and replaces the
		        // current rows.
		        strSql =bundle.getString("SQL");
		        nCurrentPage=1;
		        ListZl();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	public void ListZl(){
        if(bFirstView){
		        showWaitDialog();
		        bFirstView=false;
		  }
		new Thread(){
			public void run(){
			    try {  
			    	// The same six form fields are sent for every role; only the endpoint changes.
			    	BasicNameValuePair paramPlotBh=new BasicNameValuePair("plotbh", myApp.getPlotBh());
			    	BasicNameValuePair paramHouseBh=new BasicNameValuePair("housebh", myApp.getHouseBh()); 
			    	BasicNameValuePair paramCurrentPage=new BasicNameValuePair("pageindex", Integer.toString(nCurrentPage));
			    	BasicNameValuePair paramSql=new BasicNameValuePair("sql", strSql);
			    	BasicNameValuePair paramLoginBh=new BasicNameValuePair("loginbh", myApp.getLoginBh()); 
			    	BasicNameValuePair paramLoginName=new BasicNameValuePair("loginname", myApp.getLoginName());
			    	
			    	List<NameValuePair> myNameValuePair=new ArrayList<NameValuePair>();
			    	myNameValuePair.add(paramPlotBh);
			    	myNameValuePair.add(paramHouseBh); 
			    	myNameValuePair.add(paramCurrentPage);
			    	myNameValuePair.add(paramSql);
			    	myNameValuePair.add(paramLoginBh); 
			    	myNameValuePair.add(paramLoginName);
			    	
					String strUrl;
					// The endpoint is chosen by exact match on the role string, and any role other
					// than the two named ones uses the per-user list.
					if (myApp.getUserRb().equals("房东")) {
						strUrl=myApp.getServerIp()+"/mjrzAction!mobileListByHouse.action";	
					}else if(myApp.getUserRb().equals("民警")){
						strUrl=myApp.getServerIp()+"/mjrzAction!mobileListByPolice.action";	
					}else{
						strUrl=myApp.getServerIp()+"/mjrzAction!mobileListByUser.action";
					}

					UrlEncodedFormEntity myEncode=new UrlEncodedFormEntity (myNameValuePair, "UTF-8");
			    	HttpPost myHttpPost=new HttpPost(strUrl);
			    	myHttpPost.setEntity(myEncode);
				
					DefaultHttpClient myDefaultHttpClient = new DefaultHttpClient();
					HttpResponse myHttpResponse = myDefaultHttpClient.execute(myHttpPost);
				    String strResult = EntityUtils.toString(myHttpResponse.getEntity(),"UTF-8"); 
					JSONObject jsonZl= new JSONObject(strResult);
					
					// A missing key or a reply that is not JSON throws, which lands in the catch
					// block and sends what 3.
					int nTotal = (int)jsonZl.getInt("iTotalPage");
					int nPage = (int)jsonZl.getInt("iCurrentPage");
					JSONArray dataArray=jsonZl.getJSONArray("aaData");
				
					ArrayList<HashMap<String, Object>> pageItems = new ArrayList<HashMap<String, Object>>();
					for(int index=0;index<dataArray.length() ;index++)
					{
						JSONObject obj= dataArray.getJSONObject(index);
						HashMap<String, Object> myHashMap= new  HashMap<String, Object>();
						myHashMap.put("id",obj.getString("id"));
						myHashMap.put("username", obj.getString("username"));
						myHashMap.put("rq", obj.getString("rq"));
						myHashMap.put("openfs", obj.getString("openfs"));
						myHashMap.put("devmc", obj.getString("devmc"));
						myHashMap.put("house", obj.getString("housebh"));
						pageItems.add(myHashMap);   
					}
		
				    // The server's own page number picks the message. A refresh that returns
				    // iCurrentPage 1 clears and refills the list, while page 2 or later is
				    // appended to it.
				    if (nPage==1)
				    	mHandler.obtainMessage(2, nPage, nTotal, pageItems).sendToTarget();
				    else 
				    	mHandler.obtainMessage(1, nPage, nTotal, pageItems).sendToTarget();
			   }catch (Exception e){
				e.printStackTrace(); 
				mHandler.sendEmptyMessage(3);
			   }
			}
		}.start();

	}
	
	//刷新和显示更多
	@Override
	public void onRefresh() {
		// Page 1 makes the reply come back as what 2, which clears the old rows.
		nCurrentPage=1;
		ListZl();
	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the fetch; the handler's what 3 case undoes this if the
		// request fails.
		nCurrentPage++;
		ListZl();		
	}
	
	//显示等待
	public void showWaitDialog(){
 		layoutWait.setVisibility(View.VISIBLE);
	}
	
	//关闭等待
	public void closeWaitDialog(){
		layoutWait.setVisibility(View.GONE);
	}
	
    //沉浸式状态栏的辅助函数
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        // OR-ing in the flag turns on a translucent status bar, and AND-ing with its
	        // complement turns it off; all other window flags are kept.
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	
}

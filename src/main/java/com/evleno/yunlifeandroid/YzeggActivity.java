/*
 * Shows a paged list of coupons or gift vouchers fetched from the server, picked by the Rb extra
 * the activity is started with. onCreate binds the list to a SimpleAdapter and calls ListZl for
 * the first page. ListZl runs each request on a new thread and parses the JSON rows into maps. It
 * then posts them to mHandler, which replaces or appends listItem on the UI thread.
 * Pull-to-refresh resets nCurrentPage to 1, load-more advances it, and both go through ListZl
 * again.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YzeggActivity extends Activity implements XListView.IXListViewListener {
	
	/**
	 * Rows shown by the list; each map holds string values under the keys bound in the adapter,
	 * and it is only modified inside mHandler on the UI thread.
	 */
	ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemAdapter;
	LinearLayout layoutWait;
	XListView listViewZl;
	private Handler mHandler;
	int nTotalPage;
	/**
	 * Page sent with the next request; onRefresh sets it to 1, onLoadMore adds one, and the worker
	 * thread then overwrites it with the server's iCurrentPage.
	 */
	int nCurrentPage;
	
	/**
	 * True until the first ListZl call, so the full-screen wait layout appears only for the
	 * initial load; later loads end through stopRefresh or stopLoadMore instead.
	 */
	boolean bFirstView;
	MyApplication myApp;
	String strRb;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yzegg);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		myApp=(MyApplication)this.getApplication();
		Intent intent=this.getIntent();
		Bundle extras=intent.getExtras();
		// The launching Intent must carry an Rb string; it picks the title below and is sent as
		// the rb query parameter, with "1" giving the coupon title and any other value the
		// gift-voucher title.
		strRb=extras.getString("Rb");
		
		nCurrentPage=1;
		bFirstView=true;
		
		TextView textTitle=(TextView)findViewById(R.id.textTitle);
		if(strRb.equals("1"))
			textTitle.setText("优惠券");
		else
			textTitle.setText("礼品券");
		
		//设置数组适配器
		listItemAdapter = new SimpleAdapter(this,	listItem,			//数据源
	            R.layout.itemyzegg,				//ListItem的XML实现
	            //动态数组中与列表项对应的键
	            new String[] {"bh", "mc","sellermc","phone","address","rqfb","rqend","rqsy"}, 
	            //列表项XML中对应的TextView ID
	            new int[] {R.id.textViewItemBh, R.id.textViewItemMc,R.id.textViewItemSeller,R.id.textViewItemPhone,R.id.textViewItemAddress,
	            		R.id.textViewItemRqfb,R.id.textViewItemRqend,R.id.textViewItemRqsy}
	        );
			
		layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
		
		// Created in onCreate on the UI thread, so messages are handled there; ListZl sends 3 with
		// a first page to replace the rows, 5 with a later page to append, and 4 on any failure,
		// which ends both pull indicators.
		mHandler = new Handler() {
	        public void handleMessage(Message msg) {   
	            switch (msg.what) { 
                case 3:
                	closeWaitDialog();
                	listItem.clear();
					listItem.addAll((ArrayList<HashMap<String, Object>>)msg.obj);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
                case 4:
                	closeWaitDialog();
                	Toast.makeText(YzeggActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
                	listViewZl.stopRefresh();
    				listViewZl.stopLoadMore();
					break;
                case 5:
                	listItem.addAll((ArrayList<HashMap<String, Object>>)msg.obj);
					listItemAdapter.notifyDataSetChanged();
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
				// List positions are taken as one past the listItem index, so position 1 maps to
				// row 0; positions past the last row are ignored.
				position-=1;
				if(position>=listItem.size()) {
	    			System.out.println("found index>size error");
	    			return;
	    		}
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
		
		// Remembers the requested page so the catch block can undo a load-more, e.g. if page 3
		// fails nCurrentPage drops back to 2 and the next pull asks for 3 again; page 1 is left as
		// is.
		final int nPage=nCurrentPage;
		new Thread(){
			public void run(){
				try {
					String urlStr;	
					// GET request carrying the login, plot and house ids from MyApplication plus
					// the card kind and page number as query parameters.
					urlStr=myApp.getServerIp()+"/yzeggAction!MobileList.action?loginbh="+myApp.getLoginBh()+"&plotbh="+myApp.getPlotBh()+"&housebh="+myApp.getHouseBh()+"&rb="+strRb+"&pageindex="+Integer.toString(nCurrentPage);
					HttpGet getRequest = new HttpGet(urlStr);
					HttpResponse getResponse = new DefaultHttpClient().execute(getRequest);
					HttpEntity entity = getResponse.getEntity();
					String entityStr = EntityUtils.toString(entity, "UTF-8");
					
					JSONObject jsonObject=new JSONObject(entityStr);
					// The reply must be an object with iTotalPage, iCurrentPage and an aaData
					// array; a missing key makes getInt or getJSONArray throw, which lands in the
					// catch block.
					nTotalPage=jsonObject.getInt("iTotalPage");
					nCurrentPage=jsonObject.getInt("iCurrentPage");
					JSONArray aaArray=jsonObject.getJSONArray("aaData");
					ArrayList<HashMap<String, Object>> listItemPage=new ArrayList<HashMap<String, Object>>();
					for (int i=0; i<aaArray.length(); i++) {
						JSONObject rowObject=aaArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("bh", rowObject.getString("cardbh"));
						map.put("mc",rowObject.getString("mc"));
						map.put("rqfb",rowObject.getString("rqfb"));
						map.put("rqsy",rowObject.getString("rqsy"));
						map.put("rqend",rowObject.getString("rqend"));
						map.put("sellerbh",rowObject.getString("sellerbh"));
						map.put("sellermc",rowObject.getString("sellermc"));
						map.put("phone",rowObject.getString("phone"));
						map.put("address",rowObject.getString("address"));
						listItemPage.add(map);
					}
					// The page number echoed by the server, not the one requested, decides whether
					// rows replace the list (3) or are appended (5).
					if(nCurrentPage==1)
						mHandler.obtainMessage(3, listItemPage).sendToTarget();
					else
						mHandler.obtainMessage(5, listItemPage).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					if(nPage>1)
						nCurrentPage=nPage-1;
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
		
	}
	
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
     * From API 21 the status bar background is drawn by the window and colored SysTitle; on API 19
     * and 20 the bar is made translucent and the tint manager in onCreate colors it.
     */
    private void setTranslucentStatus(boolean on) {
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().setStatusBarColor(getResources().getColor(
					R.color.SysTitle));
		}else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

    /**
     * The wait overlay is toggled by visibility only; mHandler hides it on the replace and failure
     * messages.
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

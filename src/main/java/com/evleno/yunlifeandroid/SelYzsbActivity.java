/*
 * Lists the devices held by the application object whose brand matches a fixed literal, and
 * returns the tapped device's details to the caller. ListZl runs on the calling thread, filters
 * myApp.getListDevice() into listItemPage and posts message 1. The handler then copies the buffer
 * into listItem for the adapter. Pull-to-refresh is enabled, so onRefresh reruns the same filter.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class SelYzsbActivity extends Activity implements XListView.IXListViewListener {
	XListView listViewZl;
	ArrayList<HashMap<String,Object>> listItem=new ArrayList<HashMap<String,Object>>();
	ArrayList<HashMap<String,Object>> listItemPage=new ArrayList<HashMap<String,Object>>();
	SimpleAdapter listItemAdapter;
	
	int nCurrentRow;
	/**
	 * Set to 1 in onCreate; nothing shown reads it.
	 */
	int nCurrentPage;
	private Handler mHandler;
	
	String strDevId;
	
	MyApplication myApp;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selyzsb);
		
		// 激活状态栏染色
	    if (Build.VERSION.SDK_INT >= 19) {
	    	setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysYellow);
	    }
		
	    // 标题
		TextView textViewTitle=(TextView)this.findViewById(R.id.textTitle);
		textViewTitle.setText("选择设备");
		
	    myApp=(MyApplication) this.getApplication(); 
		// The extras are fetched but not kept.
		getIntent().getExtras();
		
		// 设备信息列表
		listItemAdapter = new SimpleAdapter(this,listItem,
				R.layout.itemyzsb,
				new String[] {"name","roommc","id"},
				new int[] {R.id.textViewItemMc,R.id.textViewItemArea,R.id.textViewItemSbid}
			);
		
		// 当前行
		nCurrentRow=-1;
		// The handler is created before ListZl runs. Although ListZl runs on the main thread, its
		// message goes through the queue, so the list fills only after onCreate returns.
		nCurrentPage=1;
		mHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						// 更新数据
						listItem.clear();
						listItem.addAll(listItemPage);
						listItemAdapter.notifyDataSetChanged();
						// Ends the pull-to-refresh animation started by onRefresh.
						listViewZl.stopRefresh();
						listViewZl.setRefreshTime(new JspCalendar().getDateTime());
						break;
					case 2:
						// 读数据失败
						Toast.makeText(SelYzsbActivity.this,"获取数据失败，请重试!",Toast.LENGTH_LONG).show();
						listViewZl.stopRefresh();
						listViewZl.stopLoadMore();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		
		// 返回
		ImageButton imageButtonLeft=(ImageButton)this.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				finish();
			}
		});
		
		// 列表
		listViewZl=(XListView)findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new  OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{			
				//判断查找位置列表无误
				int nFound=arg2-1;
			    if (nFound>=listItem.size()){
				   System.out.println("found index>size error");
				}
				 else {
					nCurrentRow=nFound;
					String strDevId=listItem.get(nCurrentRow).get("id").toString();
					String strDevMc=listItem.get(nCurrentRow).get("name").toString();
					String strDevRoommc=listItem.get(nCurrentRow).get("roommc").toString();
					// Every selected map must contain "id", "name", "roommc" and "type"; a missing
					// key makes toString throw inside the click handler. The values are returned
					// as the DevId, Mc, Area and Type extras.
					String strDevType=listItem.get(nCurrentRow).get("type").toString();
					Intent voutIntent = new Intent();
					voutIntent.putExtra("DevId", strDevId);
					voutIntent.putExtra("Mc", strDevMc);
					voutIntent.putExtra("Area", strDevRoommc);
					voutIntent.putExtra("Type", strDevType);
					setResult(RESULT_OK,voutIntent); 
			    	finish();
		        }
			}
		});
		
		ListZl();
	}
	
	public void ListZl(){
		// There is no worker thread here; the filter runs on whatever thread calls it, which is
		// the main thread from both onCreate and onRefresh.
		try {
			listItemPage.clear();
			
			// 只选择物联设备
			for (int i=0;i<myApp.getListDevice().size();i++){
				// The map objects from the application list are added as they are, so listItem
				// refers to the same maps.
				HashMap<String, Object> map=(HashMap<String, Object>) myApp.getListDevice().get(i);
				
				// A device without a "brand" entry makes get return null; the call to equals then
				// throws, and message 2 is sent instead of 1.
				if (map.get("brand").equals("物联")){
					listItemPage.add(map);
				}
			}
			
			// 读取成功
			mHandler.sendEmptyMessage(1);
		}
		catch (Exception e){ 
			e.printStackTrace(); 
			// 读取失败
			mHandler.sendEmptyMessage(2);
		}
	}
	
	@Override
	public void onRefresh() {
		// Rebuilds the list from the application's device list; nothing is fetched from the
		// network.
		ListZl();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
	}	     
	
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
}

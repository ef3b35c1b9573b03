/*
 * Fetches a seller's goods categories from the server and returns the tapped category's name to
 * the caller. onCreate reads the seller number from the "SellerBh" extra, then starts ListZl.
 * ListZl's worker thread downloads a JSON array, fills listItemPage and posts message 1. The
 * main-thread handler then copies the buffer into listItem. A parse failure or network exception
 * posts message 2 instead, which shows a toast.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelWzrbActivity extends Activity implements XListView.IXListViewListener {
	XListView listViewZl;
	ArrayList<HashMap<String,Object>> listItem=new ArrayList<HashMap<String,Object>>();
	ArrayList<HashMap<String,Object>> listItemPage=new ArrayList<HashMap<String,Object>>();
	SimpleAdapter listItemAdapter;
	
	int nCurrentRow;
	private Handler mHandler;
	
	MyApplication myApp;
	
	/**
	 * The seller number taken from the starting Intent; ListZl appends it to the request URL.
	 */
	String strSellerBh;
	TextView textTitle;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selwzrb);
		
		// 激活状态栏染色
	    if (Build.VERSION.SDK_INT >= 19) {
	    	setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysYellow);
	    }
		
	    myApp=(MyApplication) this.getApplication(); 

		// 标题
		TextView textViewTitle=(TextView)this.findViewById(R.id.textTitle);
		textViewTitle.setText("商品分类");
		
		Bundle bundle = getIntent().getExtras();
		// If the extra is absent, getString returns null, and the URL will contain the text
		// "null".
		strSellerBh=bundle.getString("SellerBh");
		
		// 分类列表
		listItemAdapter = new SimpleAdapter(this,listItem,
				R.layout.itemwzrb,
				new String[] {"mc"},
				new int[] {R.id.textViewItemTitle}
			);
		System.out.println("cjs-1");
		nCurrentRow=-1;
		// Besides the load messages 1 and 2, the handler also takes message 3, which removes the
		// row at nCurrentRow, and message 4, which only redraws the list.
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
						listViewZl.stopRefresh();
						listViewZl.setRefreshTime(new JspCalendar().getDateTime());
						break;
					case 2:
						// 读数据失败
						Toast.makeText(SelWzrbActivity.this,"获取数据失败，请重试!",Toast.LENGTH_LONG).show();
						listViewZl.stopRefresh();
						listViewZl.stopLoadMore();
						break;
					case 3:
						// 更新列表
						listItem.remove(nCurrentRow);
						listItemAdapter.notifyDataSetChanged();
						nCurrentRow=-1;
						break;
					case 4:
						// 更新列表
						listItemAdapter.notifyDataSetChanged();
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
		listViewZl.setPullRefreshEnable(false);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		// A tap selects a row at once: no confirm step, just the "Mc" extra with RESULT_OK, then
		// finish.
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
					String strMc=listItem.get(nCurrentRow).get("mc").toString();
					Intent voutIntent = new Intent();
					voutIntent.putExtra("Mc", strMc);
					setResult(RESULT_OK,voutIntent); 
			    	finish();
		        }
			}
		});
		
		ListZl();
	}
	
	public void ListZl(){
		new Thread(){
			public void run(){
				try {
					// The URL is the server base from the application object, plus the list
					// action, plus the seller number as a query parameter.
					String strUrl=myApp.getServerIp()+"/wzrbAction!MobileList.action?sellerbh="+strSellerBh;
					HttpGet httpReq=new HttpGet(strUrl);
					System.out.println("cjs-2:"+strUrl);
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResp=httpclient.execute(httpReq);
					// Reads the whole body as UTF-8 text whatever the HTTP status. A body that is
					// not a JSON array makes the JSONArray constructor throw, which posts message
					// 2.
					String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
					JSONArray jsonArray=new JSONArray(result);
					
					listItemPage.clear();
					JSONObject jsonObject = null;
					// Each element must have an integer "id" and a string "mc"; if either is
					// missing, getInt or getString throws, and the whole load fails.
					for (int i=0;i<jsonArray.length();i++){
						jsonObject = jsonArray.getJSONObject(i);
						int id = jsonObject.getInt("id");
						String strMc=jsonObject.getString("mc");
					    HashMap<String, Object> map = new HashMap<String, Object>();
					    // The id is stored as a string, and only "mc" is bound to the row layout.
					    map.put("id", Integer.toString(id));
					    map.put("mc", strMc);
				        listItemPage.add(map);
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
		}.start();
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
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

/*
 * Shows a paged, searchable list of the houses in one plot, fetched from the server, and returns
 * the tapped house to the caller. ListZl posts the plot number, the search strings and the page in
 * nCurrentPage from a background thread. It then hands the parsed rows to mHandler, which replaces
 * the list for page 1 and appends them for any later page. Pull-to-refresh, load-more and the
 * search dialog each set nCurrentPage before they call ListZl, because the worker reads that field
 * to choose the page. The search strings stay in effect for later refreshes and pages until the
 * dialog changes them.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick a house within the plot given by the "PlotBh" extra. The list is paged from
 * the server, and tapping a row returns HouseBh and HousePhone to the caller, with the plot, the
 * house's alias and the owner's phone that SysSetActivity reads.
 */
public class SelHouseActivity extends Activity implements XListView.IXListViewListener {
	
	/**
	 * Backed by listItem itself, so each change to that list must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	SimpleAdapter listItemAdapter;
	private Handler mHandler;
	
	MyApplication  myApp;
	
	/**
	 * Rows shown in the list; each map holds the string fields bh, alias, building, unit and
	 * phone, and only the first four are displayed.
	 */
	ArrayList<HashMap<String,Object>> listItem=new ArrayList<HashMap<String,Object>>();
	
	XListView listViewZl;
	
	int    nCurrentRow;
	/**
	 * One-based page number, written on the UI thread before a fetch and by the worker thread
	 * after the server's reply or a failure.
	 */
	int    nCurrentPage;
	String strPlotBh;
	/**
	 * Search strings sent with every request; they start empty and only the query dialog changes
	 * them.
	 */
	String strFindBh;
	String strFindAlias;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selhouse);
        
        if (Build.VERSION.SDK_INT >= 19) {  
            setTranslucentStatus(true);          
            SystemBarTintManager tintManager = new SystemBarTintManager(this);  
            tintManager.setStatusBarTintEnabled(true);  
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        
		TextView textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText("选择房屋");
		
		myApp=(MyApplication)this.getApplication();
		
		// The caller must supply extras holding PlotBh; getExtras returns null when the intent
		// carries no extras, and this line would then throw.
		Bundle bundle=getIntent().getExtras(); 
		strPlotBh=bundle.getString("PlotBh");
		
		strFindBh="";
		strFindAlias="";
		
		listItemAdapter=new SimpleAdapter(this,listItem,
				   R.layout.itemhouse, //ListItem的XML实现
				   //每行数据中显示的键
				   new String[] {"bh", "alias","building","unit"}, 
				   
				   //与各键对应的TextView ID
				   new int[] {R.id.textViewItemHouse,R.id.textViewItemAlias,R.id.textViewItemBuilding,R.id.textViewItemUnit}
				  );
		
		nCurrentRow=-1;
		nCurrentPage=1;
		// Created on the main thread, so handleMessage runs there: message 1 replaces the rows,
		// message 2 appends a page, and message 3 reports a failed fetch.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:{
					listItem.clear();
					// msg.obj is the page list the worker built; copying it into listItem keeps
					// the same list object the adapter holds.
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				}
				case 2:{
					// Appends after the rows already shown, so page 2's rows follow page 1's.
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopLoadMore();
					break;
				}
				case 3:
				{
					Toast.makeText(SelHouseActivity.this, "获取数据失败，请重试!",Toast.LENGTH_LONG ).show();
					// Both indicators are stopped because the failing fetch may have come from
					// either a refresh or a load-more.
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		ImageButton imageButtonLeft=(ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	finish();
            }
		});
		
		ImageButton imageButtonRight=(ImageButton) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	   XksoftAlertDialog dialog = new XksoftAlertDialog(SelHouseActivity.this,R.layout.view_findhouse).builder();
                
   		        final View dialogView=dialog.getDialogView();
   		        
   		        dialog.setTitle("查询条件");
   		        
   		        dialog.setPositiveButton("确定", new View.OnClickListener() {
   		              @Override
   		              public void onClick(View v) {
   		            	EditText editBh = (EditText)dialogView.findViewById(R.id.editBh);
   		            	EditText editAlias = (EditText)dialogView.findViewById(R.id.editAlias);
			            
			            // The strings are read from the dialog's own view, not the activity
			            // layout.
			            strFindBh=editBh.getText().toString();
			            strFindAlias=editAlias.getText().toString();
			            		
			            // A new search restarts at page 1, so the reply goes through message 1 and
			            // replaces the old results.
			            nCurrentPage=1;
			            ListZl();
   		              }
   		        });
   		        
   		        dialog.setNegativeButton("取消", null);
   		        
   		        dialog.show();
            }
		});
		
		listViewZl = (XListView)findViewById(R.id.listViewZl);
				
		// Both pull gestures are on and routed through this activity's onRefresh and onLoadMore.
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 // List positions are offset by one, so position 1 is listItem index 0; positions past
			 // the last data row return without a result.
			 int nFoundIndex = position-1;
			 if(nFoundIndex>=listItem.size())
			 {
				 System.out.println("found index>size error");
				 return;
			 }
			 
			 nCurrentRow=nFoundIndex;
			 
			 Intent intent =new Intent();
			 
			 // HousePhone and Mobile both carry the row's phone field.
			 intent.putExtra("HouseBh", listItem.get(nCurrentRow).get("bh").toString()); 
			 intent.putExtra("HousePhone", listItem.get(nCurrentRow).get("phone").toString());
			 // SysSetActivity hands these on to BindHouseActivity; the code is asked for there
			 intent.putExtra("PlotBh", strPlotBh);
			 intent.putExtra("PlotMc", getIntent().getStringExtra("PlotMc"));
			 intent.putExtra("HouseAlias", listItem.get(nCurrentRow).get("alias").toString());
			 intent.putExtra("Mobile", listItem.get(nCurrentRow).get("phone").toString());
			 intent.putExtra("Yzm", "");
			 
             //设置返回数据
             setResult(RESULT_OK, intent);
             
             finish();
		 }
		});	
		
		// Initial load of page 1 with empty search strings.
		ListZl();
	}
	
	
	public void ListZl() {
		new Thread(){
			public void run() {
				// Snapshot of the requested page, so the catch block rolls back from the page this
				// request asked for even if nCurrentPage changes meanwhile.
				final int nRequestPage=nCurrentPage;
				try{
					BasicNameValuePair plotbh = new BasicNameValuePair("plotbh",strPlotBh);
					BasicNameValuePair bh = new BasicNameValuePair("bh",strFindBh);
					BasicNameValuePair alias = new BasicNameValuePair("alias",strFindAlias);
							
					BasicNameValuePair pageindex = new BasicNameValuePair("pageindex",Integer.toString(nRequestPage) );
					
					List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
					formparams.add(plotbh);
					formparams.add(bh);
					formparams.add(alias);
					formparams.add(pageindex);
			
					// The base address comes from MyApplication; the form fields go in the POST
					// body.
					String strUrl=myApp.getServerIp()+"/houseAction!MobileListByYz.action";
					
					// The form is encoded as UTF-8, and the reply is decoded as UTF-8 below.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
							
					HttpPost httppost = new HttpPost(strUrl);
					httppost.setEntity(entity);
										
					DefaultHttpClient httpClient = new DefaultHttpClient();
					
					HttpResponse postResp = httpClient.execute(httppost); 
					
					String strResult=EntityUtils.toString(postResp.getEntity(),HTTP.UTF_8);
					
					System.out.println("result:"+strResult);
					
					JSONObject jsonObj =  new JSONObject(strResult);  
					
					// The server's iCurrentPage overwrites the requested page, and that reply
					// value, not the request, picks replace or append below.
					nCurrentPage=jsonObj.getInt("iCurrentPage");
					
				    JSONArray jsonArray = jsonObj.getJSONArray("aaData");
				    
				    ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
				    
				    // Each aaData element must hold all five fields; getString throws
				    // JSONException on a missing key, which drops the whole page into the catch
				    // block.
				    for(int i=0; i<jsonArray.length(); i++) {  
				          JSONObject jsonObj1 = (JSONObject) jsonArray.getJSONObject(i);
				          
				          HashMap<String, Object> item = new HashMap<String, Object>();
				          item.put("bh", jsonObj1.getString("bh"));
				          item.put("alias", jsonObj1.getString("alias"));
				          item.put("building", jsonObj1.getString("building"));
				          item.put("unit", jsonObj1.getString("unit"));
				          item.put("phone", jsonObj1.getString("phone"));
				          listItemPage.add(item);
				    } 
				      
				    // Example: load-more from page 2 requests page 3, the server answers
				    // iCurrentPage 3, and message 2 appends the rows.
				    if(nCurrentPage==1)
						mHandler.sendMessage(mHandler.obtainMessage(1, listItemPage));
				    else
						mHandler.sendMessage(mHandler.obtainMessage(2, listItemPage));
				}catch (Exception e) 
		    	{
		    		e.printStackTrace();
		    		// Example: a failed request for page 3 sets nCurrentPage back to 2, so the
		    		// next load-more asks for page 3 again; a failed page 1 stays at 1.
		    		if(nRequestPage>1)
		    			nCurrentPage=nRequestPage-1;
		    		mHandler.sendEmptyMessage(3);
		    	}
			}
		}.start();
	}
	
	@Override
	public void onRefresh() {
		// A refresh always starts over at page 1, keeping the current search strings.
		nCurrentPage=1;
		ListZl();
	}
	
	@Override
	public void onLoadMore() {
		// Incremented before the fetch because ListZl's worker reads nCurrentPage as the page to
		// request.
		nCurrentPage++;
		ListZl();
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
     }
	 
	 /**
	  * From API 21 the status bar is drawn opaque in SysTitle with a translucent navigation bar;
	  * on API 19 and 20 only the translucent status flag is set.
	  */
	 private void setTranslucentStatus(boolean on) {  
         if (Build.VERSION.SDK_INT >= 21) {  
             getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
             getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
             getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
             
             getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
         } else { 
        	 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
         }  
     }  
}

/*
 * Shows a paged list of plots fetched from the server and returns the fields of the tapped plot to
 * the caller. The filter strSql is built either from a name search or from the province, city and
 * district chosen in SelPcaActivity under request code 101. ListZl posts that filter with the page
 * number on a background thread. The worker parses the JSON reply and hands a page of rows to
 * mHandler, which replaces listItem for page 1, appends later pages, or reports an error.
 * nCurrentPage is shared between the main thread and the worker, and the page the server reports
 * overwrites it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class SelPlotActivity extends Activity implements XListView.IXListViewListener{

	MyApplication myApp;
	/**
	 * Backing rows for listItemAdapter. Each map holds the strings bh, mc, keyrb, qysmart and
	 * sfrz, of which only mc is displayed, and the list is changed only inside mHandler on the
	 * main thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
    SimpleAdapter listItemAdapter;  //适配器
    EditText editTextPca;
    EditText editTextFind;
    XListView listViewZl;
    
	/**
	 * Filter clause sent to the server as the sql parameter; an empty string sends no filter.
	 */
	String strSql;
    /**
     * nCurrentPage is the page last requested or reported by the server, starting at 1;
     * nCurrentRow is the last tapped data row and is -1 before any tap.
     */
    int nCurrentPage;
    int nCurrentRow;
    private Handler mHandler;
    
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selplot);
		//-------------------------------------------------------------------------
		//透明状态栏
		if (Build.VERSION.SDK_INT >= 19){
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色 
		}		
		TextView textViewTitle = (TextView)findViewById(R.id.textTitle);
		textViewTitle.setText("选择小区");
				
		//获取上下文应用
		myApp = (MyApplication)getApplication();
		
		//获取前一个页面传过来的Bundle
		getIntent().getExtras();
		
		editTextPca = (EditText)findViewById(R.id.editTextPca);
		editTextFind = (EditText)findViewById(R.id.editTextFind);
		
		strSql = "";
		
		listItemAdapter = new SimpleAdapter(SelPlotActivity.this,listItem,
				R.layout.itemplot,
				new String[] {"mc"},
				new int[] {R.id.textViewItemMc}
		   );
		
		nCurrentRow = -1;
		nCurrentPage = 1;
		
		//接收子线程发送来的消息
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what){
				 	case 1:
				 		listItem.clear();
				 		listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				 		listItemAdapter.notifyDataSetChanged();			
					 	listViewZl.stopRefresh();					 	
					 	//设置刷新完成时间
					 	listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					 	
				   break;
				   
				 	case 2:					 	
					 	listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					 	listItemAdapter.notifyDataSetChanged();			
					 	listViewZl.stopLoadMore();					 	
				   break;
				   
				 	case 3:
				 		Toast.makeText(SelPlotActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
				 		listViewZl.stopRefresh();
				 		listViewZl.stopLoadMore();
				   break;
				}
				super.handleMessage(msg);
			}
		};
		
		ImageButton imTitleLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
		imTitleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				finish();
			}			
		});
		
		//选择行政区域
		Button buttonSelPca = (Button)findViewById(R.id.buttonSelPca);
		buttonSelPca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				
				Intent intent = new Intent();
				intent.setClass(SelPlotActivity.this,SelPcaActivity.class);
				startActivityForResult(intent,101);				
			}			
		});
		
		//查找
		Button buttonFind  = (Button)findViewById(R.id.buttonFind);
		buttonFind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				String strFind = editTextFind.getText().toString();//获取编辑框内容
				// Single quotes in the search text are doubled before being put into the LIKE
				// clause; for example, O'Neil becomes where mc like '%O''Neil%'. The region field
				// is cleared because this clause replaces any region filter, and the page is reset
				// so the reply replaces the list.
				strSql = " where mc like '%" + strFind.replace("'", "''") + "%'";
				editTextPca.setText("");
				nCurrentPage = 1;
				ListZl();	
			}			
		});
		
		// 点击ListView内容后返回
		listViewZl = (XListView) findViewById(R.id.listViewZl);
		// 设置可上拉加载      
		listViewZl.setPullLoadEnable(true);
		// 设置可下拉刷新     
		listViewZl.setPullRefreshEnable(true);
		// 设置上拉加载下拉刷新监听事件     
		listViewZl.setXListViewListener(this);
		//设置adapter
		listViewZl.setAdapter(listItemAdapter);
		
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				int currentRow=position-1;  //此处-1代表排除了头部  
                // Taps on the header or footer rows fall outside the data range and are ignored.
                if ( currentRow < 0 || currentRow >= listItem.size() ){  
                    System.out.println("found index>size error");  
                    return;  
                } 
                nCurrentRow = currentRow;                
				//获取点击的列bh
				String bh = listItem.get(nCurrentRow).get("bh").toString();
				
				//获取点击的列mc
				String mc = listItem.get(nCurrentRow).get("mc").toString();	
				
				//获取点击的列keyrb
				String keyrb = listItem.get(nCurrentRow).get("keyrb").toString();
				
				//获取点击的列qysmart
				String qysmart = listItem.get(nCurrentRow).get("qysmart").toString();
				
				//获取点击的列sfrz
				String sfrz = listItem.get(nCurrentRow).get("sfrz").toString();
				
				//如果帐号未认证，并且资料未完善
				if(sfrz.equals("是") && myApp.getFlagCheck().equals("否")){
					new XksoftAlertDialog(SelPlotActivity.this).builder()
					.setTitle("提示")
					.setMsg("此帐号资料未认证,请先完善【个人资料】")
					.setPositiveButton("确定", null)
					.show();
					return;
				}
				
				// The returned extras use the capitalised keys Bh, Mc, KeyRb, QySmart and Sfrz,
				// which differ from the lowercase map keys.
				Intent intent = new Intent();
				intent.putExtra("Bh",bh);
				intent.putExtra("Mc",mc);
				intent.putExtra("KeyRb",keyrb);
				intent.putExtra("QySmart",qysmart);
				intent.putExtra("Sfrz",sfrz);
				
				setResult(RESULT_OK,intent);
				finish();				
			} 
		});
		
		// The first load uses page 1 with an empty filter.
		ListZl();		
	}
	
	/**
	 * Sends the current page number and filter as a form POST on a new thread. nCurrentPage and
	 * strSql are read when the request is built, so each call uses whatever values are set at that
	 * moment, even while an earlier request is still running.
	 */
	public void ListZl(){
		new Thread(){  			      
    		@Override        		
            public void run() {     			
    			try{  
    				BasicNameValuePair pagindex = new BasicNameValuePair("pageindex",Integer.toString(nCurrentPage));
    				BasicNameValuePair sql = new BasicNameValuePair("sql",strSql);
    				List <NameValuePair> params = new ArrayList<NameValuePair>();
    				params.add(pagindex);
    				params.add(sql); 
    				// The action path is appended to the server address held by MyApplication.
    				String url =  myApp.getServerIp() + "/plotAction!mobileListV2.action"; 		                
		            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params,HTTP.UTF_8);	            	
	                HttpPost httpPost = new HttpPost(url); 
	                
	                httpPost.setEntity(entityRequest);	                 
	                DefaultHttpClient httpClient = new DefaultHttpClient();  
	                HttpResponse httpResponse = httpClient.execute(httpPost);	  
	                
	                String result = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);	                	                
	        		// The reply must be a JSON object with iCurrentPage and aaData. The reported
	        		// page then picks the message: 1 replaces the list, and any other value
	        		// appends to it.
	        		JSONObject json = new JSONObject(result);	                
	                
	                //获取当前页码
	                nCurrentPage = json.getInt("iCurrentPage");
	                
	        		//获取aaData对象数组 
	        		JSONArray jsonArray = json.getJSONArray("aaData");
	        		
	                // Rows are collected into a fresh list that is handed to the main thread, so
	                // this worker never touches listItem.
	                ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	                // Every row needs all five string fields; a missing one throws, and the whole
	                // page is treated as a failure.
	                for(int i=0, l=jsonArray.length(); i<l; i++){
	                	JSONObject jsonobj = jsonArray.getJSONObject(i);                		
	                    HashMap<String,Object> map = new HashMap<String,Object>();
	                    map.put("bh", jsonobj.getString("bh"));
	                    map.put("mc", jsonobj.getString("mc"));	                    
	                    map.put("keyrb", jsonobj.getString("keyrb"));	
	                    map.put("qysmart", jsonobj.getString("qysmart"));	
	                    map.put("sfrz", jsonobj.getString("sfrz"));
	                    listItemPage.add(map);
	                }                   	                	                        	
	                //通知界面显示获取结果
	                if (nCurrentPage==1)
	        		    SelPlotActivity.this.mHandler.obtainMessage(1, listItemPage).sendToTarget();
	                else
	            	    SelPlotActivity.this.mHandler.obtainMessage(2, listItemPage).sendToTarget();
	                 
	            }catch(Exception e){  
	            	e.printStackTrace(); 
	            	// Rolls back the increment made by onLoadMore so the next pull asks for the
	            	// same page. For example, at page 2 a load-more sets 3, the request fails, the
	            	// page returns to 2, and the next pull requests 3 again. Page 1 is never
	            	// decremented.
	            	if (nCurrentPage > 1) nCurrentPage--;
	            	SelPlotActivity.this.mHandler.sendEmptyMessage(3);
	            }
			}
		}.start();            
	}
	
	@Override 
	public void onRefresh() {
		// A pull-down always restarts from page 1 with the current filter, so the reply replaces
		// the list.
		nCurrentPage = 1;		
		ListZl();
	}
	@Override 
	public void onLoadMore() {
		// The page advances before the request is sent, and ListZl's failure path undoes the
		// advance.
		nCurrentPage++;		
        ListZl();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Only the region picker's result (request 101) is handled; a cancelled picker leaves the
		// filter unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 101:
					Bundle bundle = data.getExtras();
					String strProvince = bundle.getString("Province").trim();
					String strCity = bundle.getString("City").trim();
					String strArea = bundle.getString("Area").trim();				
					
					// The three trimmed names are shown run together. The filter then matches
					// province, city and area exactly, with single quotes doubled as in the search
					// clause; for example, A, B and C give where province='A' and city='B' and
					// area='C'.
					editTextPca.setText(bundle.getString("Province").trim() + bundle.getString("City").trim() + bundle.getString("Area").trim());

					//生成sql语句
					strSql = " where province='" + strProvince.replace("'", "''") + "' and city='" + strCity.replace("'", "''") + "' and area='" + strArea.replace("'", "''") + "'";

					//清空查找关健字
					editTextFind.setText("");
					// Page 1 makes the reply replace the list instead of appending to it.
					nCurrentPage = 1;
					ListZl();
					
				break;				
				default:
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	/**
	 * 设置状态栏背景状态
	 */
	private void setTranslucentStatus(boolean on) {
		// On API 21 and above the window draws its own status bar background in SysTitle and
		// clears the translucent status flag; on API 19 and 20 the translucent flag is set
		// instead.
		if (Build.VERSION.SDK_INT >= 21) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
		}
		else{
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		}
	}
}

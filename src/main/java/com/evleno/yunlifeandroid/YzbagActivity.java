/*
 * Shows the user's red packets as a paged list loaded from the server, with pull-to-refresh for
 * page 1 and pull-up for the next page. ListZl fetches one page on a worker thread, parses the
 * JSON into row maps and posts them to the handler. The handler replaces the list for page 1 and
 * appends for later pages. nCurrentPage is shared by the listeners and the worker and is
 * overwritten with the page the server reports. Tapping a row opens its detail screen, and a
 * successful result marks that row opened with the returned amount.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YzbagActivity extends Activity implements XListView.IXListViewListener {
	
	/**
	 * Rows bound by the adapter hold "sellermc", "rqzd" and "je" as text and "flag" as a drawable
	 * resource id. "id" and "rqcf" are kept for navigation and the opened check.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();;
    SimpleAdapter listItemAdapter;
	XListView listViewZl;
	LinearLayout layoutWait;
	MyApplication myApp;
	int nCurrentRow;
	int nTotalPage;
	int nCurrentPage;
	/**
	 * Stays true until the first load starts, so the wait overlay appears only for the initial
	 * fetch.
	 */
	boolean bFirstView;
	
	private Handler mHandler;

	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzbag);
        
	    if(Build.VERSION.SDK_INT>=19)
	    {
	    	setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysYellow);
	    }
	    
        myApp = (MyApplication)this.getApplication(); 
        Intent intent = this.getIntent();      
        Bundle bd = intent.getExtras();
        nCurrentPage = 1;
        bFirstView = true;
        
        TextView textTitle = (TextView)findViewById(R.id.textTitle);
        textTitle.setText("红包");
        listItemAdapter = new SimpleAdapter( this,listItem,
        		R.layout.itemyzbag,
                new String[] {"sellermc", "rqzd", "je", "flag"},
                new int[] {R.id.textViewItemSeller, R.id.textViewItemRq, R.id.textViewItemJe, R.id.imageFlag});
    	
        layoutWait = (LinearLayout)findViewById(R.id.layoutWait);

		// Results arrive here on the main thread. Message 3 replaces the list with page 1 and
		// hides the overlay. Message 5 appends a later page, and message 4 reports failure and
		// stops both pull animations.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					closeWaitDialog();
					listItem.clear();
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
			        listViewZl.stopRefresh();
			        listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 4:
					closeWaitDialog();
					Toast toast=Toast.makeText(YzbagActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG);
					toast.show();
			        listViewZl.stopRefresh();
			        listViewZl.stopLoadMore();
					break;
				case 5:
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopLoadMore();
					break;
				}
				super.handleMessage(msg);
			};
		};

	    ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
	    imageButtonLeft.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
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
   	  	  @Override
   	  	  public void onItemClick(AdapterView<?> arg0, View view, int position,long id) 
   	  	  {
   	  		// Positions are shifted down by one before indexing listItem, so position 1 opens row
   	  		// 0.
   	  		int nFoundIndex = position-1;
   	  		if(nFoundIndex>=listItem.size())
   	  		{
   	  			System.out.println("found index>size error");
   	  			return;
   	  		}
   			// The row index is kept so onActivityResult can update that row when the detail screen
   			// returns.
   			nCurrentRow = nFoundIndex;
			//跳转
			 Intent intent = new Intent();
			 Bundle bundle=new Bundle();
			 bundle.putString("YzbagId", listItem.get(nFoundIndex).get("id").toString());
			 intent.putExtras(bundle);
			 intent.setClass(YzbagActivity.this, BrowRedbagActivity.class);
			 startActivityForResult(intent, 100);
   	  	  }       
        });  

        ListZl();
    }
    
    /**
     * Set nCurrentPage before calling: onRefresh sets it to 1 and onLoadMore increments it.
     */
    public void ListZl()
    {
       if(bFirstView)
       {
    	   showWaitDialog();
    	   bFirstView=false;
       }
    	
       Thread thread = new Thread(){
		
			@Override
			public void run() {
				// The requested page is kept so a failed load can step the counter back.
				final int nRequestPage = nCurrentPage;
				try{
					String strURL = myApp.getServerIp() + "/yzbagAction!MobileList.action?loginbh=" + myApp.getLoginBh()
							   + "&pageindex=" + Integer.toString(nCurrentPage);
					HttpGet httpGet=new HttpGet(strURL);

					DefaultHttpClient _client = new DefaultHttpClient();
					
					//执行请求  
					HttpResponse httpResp=_client.execute(httpGet);
		            //返回
					String OutPut = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				    
				    // The reply must be a JSON object with "iTotalPage", "iCurrentPage" and an
				    // "aaData" array. A missing key throws and takes the failure path.
				    JSONObject jsonResult = new JSONObject(OutPut);
				    
				    nTotalPage = jsonResult.getInt("iTotalPage"); // 总页数
				    nCurrentPage = jsonResult.getInt("iCurrentPage"); // 当前页数
				    
				    JSONArray jsonArray=jsonResult.getJSONArray("aaData");
					
					ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
					for(int i = 0; i < jsonArray.length(); i++)
				    {
					    JSONObject jsonObj=jsonArray.getJSONObject(i);
						
					    HashMap<String, Object> map = new HashMap<String, Object>();						
					    map.put("id", jsonObj.getString("id"));
					    map.put("sellermc", jsonObj.getString("sellermc"));
					    map.put("rqzd", jsonObj.getString("rqzd"));
					    map.put("rqcf", jsonObj.getString("rqcf"));
					    // An empty "rqcf" marks an unopened packet, which gets the unopened icon
					    // and a placeholder label instead of "je".
					    if(jsonObj.getString("rqcf").equals(""))
					    {
					    	map.put("flag", R.drawable.yzbagnc);
					    	map.put("je", "未知");
					    }	
					    else
					    {
					    	map.put("flag", R.drawable.yzbagyc);
					    	map.put("je", jsonObj.getString("je"));
					    }
 
					    listItemPage.add(map);
				    }
					
					// The page number the server reports decides whether to replace or append, so
					// a reply for page 1 always resets the list.
					if(nCurrentPage==1)
						mHandler.obtainMessage(3, listItemPage).sendToTarget();
					else
						mHandler.obtainMessage(5, listItemPage).sendToTarget();
					
				}catch (Exception ex){
					ex.printStackTrace();
					// On failure the counter steps back one page so the next pull-up retries it.
					// For example, a failed load of page 3 leaves nCurrentPage at 2, while a
					// failed page 1 stays at 1.
					if(nRequestPage>1)
						nCurrentPage = nRequestPage - 1;
					mHandler.sendEmptyMessage(4);
				}		
			}       
        };
        thread.start(); 

    }
    
    @Override
    public void onRefresh() 
    {
    	nCurrentPage=1;
    	ListZl();
    }

	@Override
	public void onLoadMore() {
    	nCurrentPage = nCurrentPage + 1;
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
    
	private void setTranslucentStatus(boolean on) 
	{
	    // From API 21 the status bar is colored directly with SysTitle and translucency is
	    // cleared. Older devices only get a translucent status bar.
	    if (Build.VERSION.SDK_INT >= 21) 
	    {  
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        window.setStatusBarColor(getResources().getColor(R.color.SysTitle));
	    } 
	    else 
	    {  
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }  
	}
	
	public void showWaitDialog()
	{
		layoutWait.setVisibility(LinearLayout.VISIBLE);
	}
	
	public void closeWaitDialog()
	{
		layoutWait.setVisibility(LinearLayout.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Handles only a successful return from the detail screen (request 100), and only while
		// the row is still unopened.
		if (resultCode == RESULT_OK && requestCode == 100) 
		{
			if(listItem.get(nCurrentRow).get("rqcf").toString().equals(""))
			{
				Bundle b = data.getExtras(); 
				String strJE = b.getString("Je");
				// The row is marked opened locally with today's date, the opened icon and the
				// amount returned as "Je", without reloading from the server.
				listItem.get(nCurrentRow).put("rqcf",new JspCalendar().getDate());
				listItem.get(nCurrentRow).put("flag", R.drawable.yzbagyc);
				listItem.get(nCurrentRow).put("je", strJE);
				
            	listItemAdapter.notifyDataSetChanged();	
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

/*
 * Shows a paged, pull-to-refresh list of votes for the user's plot, fetched from the server, with
 * an optional banner ad above it. onCreate wires the adapter, banner and list, then calls ListZl,
 * which fetches the page in nCurrentPage on a background thread and posts the rows to mHandler.
 * Code 3 replaces the list for page 1, code 6 appends later pages, and code 4 reports a failure.
 * onRefresh and onLoadMore set nCurrentPage before calling ListZl. Tapping the banner calls
 * payGold and then opens a target chosen by the ad's kind; tapping a row opens BrowVoteActivity.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing the XListView listener routes pull-down to onRefresh and pull-up to onLoadMore.
 */
public class VoteActivity extends Activity implements XListView.IXListViewListener{	
	MyApplication myApp;
	XListView listViewZl;
	SimpleAdapter listItemAdapter;
	/**
	 * Backing list shared with listItemAdapter; it is only changed inside handleMessage, and each
	 * map carries the keys id, bh, title, rqzd and rqend.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();	
	int nScreenWidth;
	int nScreenHeight;
	/**
	 * Page to request next: onCreate and onRefresh set it to 1, onLoadMore adds one, the fetch
	 * thread overwrites it with the server's iCurrentPage, and a failed fetch lowers it again when
	 * above 1.
	 */
	int nCurrentPage;
	/**
	 * Filled from iTotalPage on every successful response.
	 */
	int nTotalPage;
	/**
	 * Lets ListZl show the wait overlay only for the very first load, not for later refreshes.
	 */
	boolean bFirstView;	
	private Handler mHandler;	
	LinearLayout layoutWait;
	String strMkmc;	
	ImageView imageViewAd;
	/**
	 * The four strAd_ fields come from GetAdinfo in order: banner file name, link target, the id
	 * used both as preference key and pay id, and the target kind.
	 */
	String strAd_Fj;
	String strAd_Url;
	String strAd_Dgbh;
	String strAd_UrlRb;
	/**
	 * Reward amount parsed from the pay response by the payGold thread and read by message 8.
	 */
	int nPayGold;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		// The status bar tint is applied only on API 19 and above.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
	        setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysYellow);
	    }
		        
        myApp = (MyApplication)getApplication();        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Mkmc serves as the screen title and is passed on to BrowVoteActivity when a row is
        // opened.
        strMkmc = bundle.getString("Mkmc");
        
        nCurrentPage = 1;
        bFirstView = true;
        
        String strAdbh = bundle.getString("Adbh");
		String[] strAdResult = myApp.GetAdinfo(strAdbh);
		strAd_Fj = strAdResult[0];
		strAd_Url = strAdResult[1];
		strAd_Dgbh = strAdResult[2];
		strAd_UrlRb = strAdResult[3];
		nPayGold = 0;
        		
		TextView textViewTitle = (TextView)findViewById(R.id.textTitle);
        textViewTitle.setText(bundle.getString("Mkmc"));
 		
        listItemAdapter = new SimpleAdapter(this,listItem,//数据源 
                R.layout.itemvote,//ListItem的XML实现
                //动态数组与ListItem对应的子项        
                new String[] {"title","rqend","rqzd"},   
                //ListItem的XML文件里面的三个TextView ID
                new int[] {R.id.textViewItemTitle,R.id.textViewItemRqend,R.id.textViewItemRqzd}   
        );
        
        imageViewAd = (ImageView)findViewById(R.id.imageViewAd);
        ViewGroup.LayoutParams params= imageViewAd.getLayoutParams();
		// The banner height is the screen width divided by 3.5556, times the scale; for example,
		// width 360 and scale 2.0 give 360 / 3.5556 ≈ 101.25, times 2 ≈ 202.5, cast down to 202.
		params.height = (int)((double)myApp.getiScreenWidthDpi() / 3.5556 * (double)myApp.getfScreenScale());
		imageViewAd.setLayoutParams(params);
        layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
        
        // The handler is created on the main thread, so the worker threads in ListZl and payGold
        // hand their results here to touch views.
        mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 1 takes a URI string in obj and shows it in the banner.
				case 1:	
					imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));
					break;				
				// Code 3 carries page 1, so the old rows are dropped before the new ones are
				// added.
				case 3:
					closeWaitDialog();
					listItem.clear(); 				
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					//通知Adapter更显示新内容
					listItemAdapter.notifyDataSetChanged();
					
					//停止刷新
					listViewZl.stopRefresh();
					//设置刷新时间			
					JspCalendar jspCalendar = new JspCalendar();
	        		listViewZl.setRefreshTime(jspCalendar.getDateTime());		
					break;
				// Code 4 stops both the refresh and the load-more indicators, since the failed
				// request may have come from either gesture.
				case 4:
					closeWaitDialog();
					Toast.makeText(VoteActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();					
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();										
					break;
				// Code 6 carries a later page, so its rows are appended after the existing ones.
				case 6:					
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					//通知Adapter更显示新内容
					listItemAdapter.notifyDataSetChanged();
					
					//停止加载
					listViewZl.stopLoadMore();					
					break;
				// nPayGold was written by the payGold thread just before it sent this code.
				case 8:
		        	Toast.makeText(VoteActivity.this, "您本次点击广告获得积分:" +
		        			Integer.toString(nPayGold) + "个", Toast.LENGTH_LONG).show();
		        	break;
				// Code 9 opens BrowPhotoActivity with the file string in obj as ImageURI.
				case 9:
					String strFile = msg.obj.toString();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("ImageURI", strFile);
					intent.putExtras(bundle);
					intent.setClass(VoteActivity.this, BrowPhotoActivity.class);
					startActivity(intent);
					break;						
				default:
				}
			super.handleMessage(msg);
			}
		};

		// An empty file name hides the banner; onRefresh makes it visible again only when a file
		// name exists.
		if (!strAd_Fj.equals("")){
		    Glide.with(this).load(myApp.getServerIp() + "/adtffj/" + strAd_Fj).into(imageViewAd);
        }
        else{
        	imageViewAd.setVisibility(View.GONE);
        }
		
		imageViewAd.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				// payGold runs before the link check, so a click can earn a reward even when the
				// ad has no link.
				payGold();				
				if (strAd_Url.equals("")){
					return;
				}else if (strAd_UrlRb.equals("商品")){
					Intent intent = new Intent();
                	Bundle bundle = new Bundle();
        			bundle.putString("Wzbh", strAd_Url);        			
        			intent.putExtras(bundle);
        			intent.setClass(VoteActivity.this, BrowWzdaActivity.class);        		
	        		startActivity(intent);					
				}else if (strAd_UrlRb.equals("商品类别")){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Wzrb", strAd_Url);
					bundle.putString("SellerBh", "");
					bundle.putString("Find", "");
					intent.putExtras(bundle);
					intent.setClass(VoteActivity.this, WzdaActivity.class);
					startActivity(intent);
				}else if (strAd_UrlRb.equals("商家")){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Wzrb", "");
					bundle.putString("SellerBh", strAd_Url);
					bundle.putString("Find", "");
					intent.putExtras(bundle);
					intent.setClass(VoteActivity.this, WzdaActivity.class);
					startActivity(intent);
				}else if (strAd_UrlRb.equals("图片")){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("FileRb", "广告");
					bundle.putString("FileName", strAd_Url);
					intent.putExtras(bundle);
					intent.setClass(VoteActivity.this, BrowPhotoActivity.class);
					startActivity(intent); 
				}
				else{
					// 实例化Intent
				    Intent urlIntent = new Intent();
				    // 设置Intent Action 属性 
				    urlIntent.setAction("android.intent.action.VIEW");
				    // 设置Intent data属性
				    urlIntent.setData(Uri.parse(strAd_Url));
				    // 开始Activity
				    startActivity(urlIntent);
				}				
			}
		});
		
		ImageButton imageButtonFanhui =(ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonFanhui.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
	
        // The handler refers to listViewZl only when a message arrives, which can only happen
        // after ListZl is started at the end of onCreate, by which time this field is set.
        listViewZl = (XListView)findViewById(R.id.listViewZl);
        listViewZl.setPullLoadEnable(true);
        listViewZl.setPullRefreshEnable(true);        
        //给ListView设置监听器用来监听刷新和加载
        listViewZl.setXListViewListener(this);
        
        listViewZl.setAdapter(listItemAdapter);
        
        // 当XListView内容被点击时
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// listview本身在顶部会多出了一个headerview
				// 所以减去一个，以获得选择中项的下标。
				int selectedId = (int) (position - 1);
				// Clicks at or past the end of listItem, such as the footer, are ignored so that
				// get() cannot throw.
				if (selectedId >= listItem.size() ) {
					System.out.println("found index>size error");
					return;
				}				

				// id and bh were stored as strings by ListZl and identify the vote for
				// BrowVoteActivity.
				String string_id = listItem.get(selectedId).get("id").toString().trim();
				String string_bh = listItem.get(selectedId).get("bh").toString().trim();

				Intent intent =new Intent();
        		Bundle bundle = new Bundle();
        		bundle.putString("Mkmc", strMkmc);
        		bundle.putString("Tp_bh", string_bh);
				bundle.putString("Tp_id", string_id);			
				intent.putExtras(bundle);
				intent.setClass(VoteActivity.this, BrowVoteActivity.class);
        		startActivity(intent);        						
				
			}
		});
        
        // First load; bFirstView is still true here, so the wait overlay shows.
        ListZl();
	}
		
	/**
	 * Builds the request from nCurrentPage as it is when the thread runs, not when ListZl is
	 * called.
	 */
	public void ListZl(){
		if (bFirstView){
			showWaitDialog();		
			bFirstView = false;
		}		
		Thread xThread =new Thread() {			
			@Override
			public void run() 
			{
				try
				{					
					 String strPlotBh = myApp.getPlotBh();					                   		 
					            
					 // loginrb is fixed at 2; plotbh and pageindex select the plot and the page.
					 String strUrl = myApp.getServerIp() + "/voteAction!MobileList.action?loginrb=2" + 
									"&plotbh=" + strPlotBh + 
									"&pageindex=" + Integer.toString(nCurrentPage);										
		             						            
					 HttpGet request=new HttpGet(strUrl);
					 DefaultHttpClient client=new DefaultHttpClient();
					 HttpResponse response=client.execute(request);
					 String strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);	            
					
					JSONObject jsonObject = new JSONObject(strResult);
					
	        		// The server's own page values replace the local ones, so a page index past
	        		// the end comes back as whatever page the server reports.
	        		nTotalPage = jsonObject.getInt("iTotalPage");	        		
	        		nCurrentPage = jsonObject.getInt("iCurrentPage");
	        		
	        		JSONArray jsonArray = jsonObject.getJSONArray("aaData");	                		 
	                
	        		ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();	                		 
	                for (int i = 0; i < jsonArray.length(); i++) {
	                     JSONObject listJsonObject = jsonArray.getJSONObject(i);
	                     HashMap<String, Object> map = new HashMap<String, Object>();	                     	
	                     // id is converted to a string so that every map value can be trimmed and
	                     // passed as a string extra.
	                     map.put("id", Integer.toString(listJsonObject.getInt("id")));
	                     map.put("bh", listJsonObject.getString("bh"));
	                     map.put("title", listJsonObject.getString("title"));	                     	
	                     // Only the two date fields are trimmed; title and bh are kept as
	                     // received.
	                     map.put("rqzd", listJsonObject.getString("rqzd").trim());
						 map.put("rqend", listJsonObject.getString("rqend").trim());
	                     listItemPage.add(map);	                     
	                }	                	                           
	                
	                // The branch uses the page number the server returned, so a refresh answered
	                // as page 1 replaces the list and any other page appends.
	                if (nCurrentPage == 1){
	                	mHandler.obtainMessage(3, listItemPage).sendToTarget();
	                }else{
	                	mHandler.obtainMessage(6, listItemPage).sendToTarget();
	                }					
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// This rolls back the increment from onLoadMore so that the next pull-up
					// retries the same page; for example, a failed load of page 3 leaves it at 2,
					// while page 1 stays at 1.
					if (nCurrentPage > 1) nCurrentPage--;
					mHandler.sendEmptyMessage(4);
				}						
			}			
		};			
        xThread.start();			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
    /**
     * Returns a file URI for the image, cached under evleno/adtffj on external storage. An
     * existing file is returned without any network use, and null is returned when storage is not
     * mounted or the download throws.
     */
    public Uri returnBitMap(final String url, final String strFileName) {  	      
    	String path = Environment.getExternalStorageDirectory().getPath();    	
    	
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
    		File fileFolder = new File(path + "/evleno/adtffj");    			 
    	    if (!fileFolder.exists()) {  // 如果目录不存在，则创建一个目录
    		    fileFolder.mkdirs();//创建多级文件夹
    	    }
    		
    		File imgfile = new File(path + "/evleno/adtffj/" + strFileName);    	    
    	    if (imgfile.exists()) {
    	    	  return Uri.fromFile(imgfile);    	    	    
    	    }    		
       		
    		URL myFileUrl;    	          
            try {    	    
                myFileUrl = new URL(url);     	     
                HttpURLConnection conn = (HttpURLConnection) myFileUrl     	    
                        .openConnection();     	    
                // Connect timeout of 5000 ms; the read has no timeout set here.
                conn.setConnectTimeout(5000);     	    
                conn.setDoInput(true);     	    
                conn.connect();    	    
                
                // The download goes to a tmp-prefixed name and is renamed only after the copy
                // completes, so an interrupted download is never found by the exists() check
                // above.
                File tmpfile = new File(path + "/evleno/adtffj/tmp" + strFileName);    	            
                InputStream is = conn.getInputStream();    	            
                FileOutputStream fos = new FileOutputStream(tmpfile);    	            
                byte[] buffer = new byte[1024];    	            
                int ch = 0;    	            
                while ((ch = is.read(buffer)) != -1) {    	                
                     fos.write(buffer, 0, ch);    	            
                }    	            
                is.close();    	            
                fos.close();    	      
                tmpfile.renameTo(imgfile);   
                return Uri.fromFile(imgfile);    	      
            } catch (IOException e) {               
                e.printStackTrace();     	    
            }     
            return null;     		 
    	} 
    	else{
    		Toast.makeText(this, "请先安装好SD卡", Toast.LENGTH_LONG).show(); 
    		return null;     		
    	}  		
     }	
    
	@Override
	public void onRefresh() {
		    // Resets to page 1 so the handler receives code 3 and replaces the whole list.
		    nCurrentPage = 1;	        
	        ListZl();	        
	        if (!strAd_Fj.equals("")){
	        	imageViewAd.setVisibility(View.VISIBLE);
	        }
	}

	@Override
	public void onLoadMore() {		
		// Requests the next page; if it fails, the catch block in ListZl undoes this increment.
		nCurrentPage = nCurrentPage + 1;		
		ListZl();
		
		// The banner is hidden while paging down and shown again by onRefresh.
		imageViewAd.setVisibility(View.GONE);
		
	}

	/**
	 * Limits rewards per ad using the date stored under strAd_Dgbh: AdPayGoldRb "2" pays once
	 * ever, "3" pays once per day, and any other value pays on every click.
	 */
	public void payGold(){
		SharedPreferences settings = getSharedPreferences("evleno", Activity.MODE_PRIVATE);
					
		String strAdPayRq = settings.getString(strAd_Dgbh, "");
		
		JspCalendar jspCalendar = new JspCalendar();
		String strDate = jspCalendar.getDate();
		
		if ( myApp.getAdPayGoldRb().equals("2") ){
			if (!strAdPayRq.equals("")){
			    return;
			}
		}else if (myApp.getAdPayGoldRb().equals("3")){			
			if (strAdPayRq.equals(strDate)){
			    return;
			}
		}
		
		SharedPreferences.Editor editor = settings.edit();							   
		// The date is saved before the request is sent, so a click still counts toward the limit
		// even if the pay request fails.
		editor.putString(strAd_Dgbh, strDate);		
		editor.commit();					
		
		Thread xThread =new Thread() {	
			
			@Override
			public void run() 
			{
				try
				{									 
					 String strUrl = myApp.getServerIp() + "/mwuserAction!MobilePayGold.action?dgbh=" + strAd_Dgbh + 
							 "&loginbh=" + myApp.getLoginBh();				            
					
					 HttpGet request=new HttpGet(strUrl);
					 DefaultHttpClient client=new DefaultHttpClient();
					 HttpResponse response=client.execute(request);
					 String strRetPayGold = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);      

					// The response body must be a plain integer; anything else throws, is caught
					// below, and shows no toast.
					nPayGold = Integer.parseInt(strRetPayGold);
					
					// Only a positive reward triggers the toast in message 8.
					if (nPayGold > 0){
		                mHandler.sendEmptyMessage(8);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}				
				
			}			
		};			
        xThread.start();			
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
		
	@Override
	public void onPause()
	{
		super.onPause();
	}	
	
	@TargetApi(19) 
	private void setTranslucentStatus(boolean on) { 
		 // From Lollipop onward the bar is drawn with the SysTitle color; on API 19 and 20 it is
		 // only made translucent, and the tint manager in onCreate colors it.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		        getWindow().setStatusBarColor(getResources().getColor(
		                R.color.SysTitle));
		    } else {
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    }		    
	}
	
	/**
	 * The wait overlay is only a layout made visible; closeWaitDialog hides it again when code 3
	 * or code 4 arrives.
	 */
	public void showWaitDialog(){
		layoutWait.setVisibility(View.VISIBLE);
	}
	
	public void closeWaitDialog(){
		layoutWait.setVisibility(View.GONE);
	}
}

/*
 * Shows a paged list of community-service notices for the current plot, with a banner ad above it,
 * and opens a detail screen when a row is tapped. onCreate wires the views and the handler, then
 * calls ListZl. ListZl fetches one page of JSON on a background thread and posts the rows to
 * mHandler, which is the only place the adapter's list changes. Pull-to-refresh resets
 * nCurrentPage to 1, load-more advances it, and both go back through ListZl. Tapping the ad
 * credits points through payGold, then routes by the ad's link type.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BmfwActivity extends Activity implements XListView.IXListViewListener{
	@SuppressWarnings("deprecation")

	LinearLayout layoutWait;
	/**
	 * True until the first ListZl call, so the blocking wait panel appears only on the first load
	 * and not on later pull refreshes.
	 */
	boolean bFirstView;
	/**
	 * Created on the UI thread in onCreate, so messages posted by the loader and payGold threads
	 * run their list and view updates on the UI thread.
	 */
	private Handler mHandler;
	MyApplication myApp;
	XListView listViewZl;
	/**
	 * listItem backs the adapter and is changed only in the handler. Each loader thread fills its
	 * own page, which is copied into listItem on message 3 or 5.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemAdapter;
	/**
	 * Written by onRefresh and onLoadMore before each load, overwritten from the server reply in
	 * the loader thread, and stepped back by message 4 after a failed load-more.
	 */
	int nCurrentPage;  //本次打开查询的页码
	int nTotalPage;    //总页数

	
	ImageView imageViewAd;
	String strAd_Fj,strAd_Url,strAd_Dgbh,strAd_UrlRb;  //广告的信息
	/**
	 * Set by the payGold thread from the server reply and read when message 8 builds its toast.
	 */
	int nPayGold;
	
	String strMkmc;  //模块名称，作为标题显示
	//系统函数onCreate
	@SuppressLint("NewApi")
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmfw);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}		
		myApp = (MyApplication)getApplication();
		Bundle mExtras = getIntent().getExtras();	
		strMkmc=mExtras.getString("Mkmc");	
		nCurrentPage=1;		
		bFirstView=true;
	
	    TextView textTitle = (TextView)findViewById(R.id.textTitle);
	    textTitle.setText(mExtras.getString("Mkmc"));
	    
        listItemAdapter =new SimpleAdapter(this,
                listItem,//数据来源 
                R.layout.itembmfw,//ListItem的XML实现
               new String[] {"title","rq","address","message","rqzd"},  
              new int[] {R.id.textViewItemTitle,R.id.textViewItemRq,R.id.textViewItemAddress,R.id.textViewItemMessage,R.id.textViewItemRqzd}
        );		
         //取得广告
        String[] strAd;   
        // GetAdinfo must return at least four entries: index 0 is the image file, 1 the link, 2
        // the key payGold uses for its record, and 3 the link type the click handler switches on.
        strAd=myApp.GetAdinfo(mExtras.getString("Adbh"));
    	strAd_Fj=strAd[0];
    	strAd_Url=strAd[1];
    	strAd_Dgbh=strAd[2];
    	strAd_UrlRb=strAd[3];        
    	nPayGold=0;
    		
    	imageViewAd=(ImageView)findViewById(R.id.imageViewAd);
    	ViewGroup.LayoutParams para2 = imageViewAd.getLayoutParams();		
    	// The ad height is the app's screen-width value divided by 3.5556 and then multiplied by
    	// its scale value; for example 360 and 3.0 give 101.25 × 3.0 = 303.75, which the cast on
    	// the next line cuts to 303.
    	double dAd =  myApp.getiScreenWidthDpi()/3.5556*myApp.getfScreenScale();
	    para2.height = (int) dAd;
	    imageViewAd.setLayoutParams(para2);

    	layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
	    
        //接收线程消息
	    mHandler = new Handler() {
	    	public void handleMessage(Message msg) { 
	    		// Message codes: 1 sets the ad image from a URI string, 3 replaces the list with
	    		// page one, 4 reports a failed load, 5 appends a later page, 8 shows the points
	    		// earned, and 9 opens a photo viewer for an image string.
	    		switch (msg.what) {
	    		case 1:
	    			imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));break;
				case 3:  // 列表首页
					closeWaitDialog();
					// Page one replaces the old rows, so a pull refresh does not pile a second
					// copy on top of the current list.
					listItem.clear();
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);		
					listItemAdapter.notifyDataSetChanged();
					// Ends the pull-to-refresh header and records the refresh time; message 4 ends
					// both the refresh and the load-more indicators because it can come from
					// either action.
					listViewZl.stopRefresh();	
                    listViewZl.setRefreshTime(new JspCalendar().getDateTime()); 
					break;	
				case 4: //列表加载错误
					 closeWaitDialog();
					 Toast.makeText(BmfwActivity.this, "获取数据失败，请重试!",Toast.LENGTH_LONG).show();				
			         listViewZl.stopRefresh();
			         listViewZl.stopLoadMore();
			         // A failed load-more gives back the page number that onLoadMore advanced.
			         if (nCurrentPage > 1) nCurrentPage--;
					 break;	
				case 5: // 列表翻页
					 listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);		
					 listItemAdapter.notifyDataSetChanged();	
					 listViewZl.stopLoadMore();
					 break;	
				case 8:
			    	 Toast.makeText(BmfwActivity.this, "您本次点击广告获得积分:"+Integer.toString(nPayGold)+"个",Toast.LENGTH_LONG).show(); 
			    	 break;		
				case 9:
					String strImage=msg.obj.toString();								 			    		
					Intent intent1 =new Intent();
		    	    Bundle mBundle1 = new Bundle();
		    	    mBundle1.putString("ImageURI", strImage);
		    	    intent1.putExtras(mBundle1); 
		    	    intent1.setClass(BmfwActivity.this, BrowPhotoActivity.class);
		    		startActivity(intent1);		    	 
					break;
	    		}
				super.handleMessage(msg); 
			}     
	    };      	
	    
		// With no ad image file the banner is hidden; onRefresh shows it again only when this
		// value is non-empty, and onLoadMore hides it.
		if (!strAd_Fj.equals(""))
		  {
			Glide.with(this).load(myApp.getServerIp()+"/adtffj/"+strAd_Fj).into(imageViewAd);      	  	
		  }	
	    else
	    {
	    	imageViewAd.setVisibility(View.GONE);     	
	    }  
			
		imageViewAd.setOnClickListener(new View.OnClickListener(){  //广告点击
			public void onClick(View v) 
			{
			   // Points are credited before the link is checked, so an ad with an empty link still
			   // credits when tapped.
			   payGold();   //入账积分			   
			   if (strAd_Url.equals(""))
			   {
				   return;
			   }
			   // The link type picks the target: "商品" opens a single item, "商品类别" and "商家" open
			   // the item list filtered by category or by seller, "图片" opens the photo viewer, and
			   // any other value is opened as a URI with ACTION_VIEW.
			   if (strAd_UrlRb.equals("商品"))
			   {
				   Intent intent = new Intent();
				   Bundle bundleWz = new Bundle();   		   
				   bundleWz.putString("Wzbh",strAd_Url);
				   intent.putExtras(bundleWz); 
				   intent.setClass(BmfwActivity.this, BrowWzdaActivity.class);
				   startActivity(intent);				  				   				   				   
			   }
			   else
				   if (strAd_UrlRb.equals("商品类别"))
				   {
					   Intent intent = new Intent();
					   Bundle bundle = new Bundle();
					   bundle.putString("Wzrb", strAd_Url);
					   bundle.putString("SellerBh", "");
					   bundle.putString("Find", "");				
					   intent.putExtras(bundle);			   
					   intent.setClass(BmfwActivity.this, WzdaActivity.class);
					   startActivity(intent);		 					   
				   }
				   else
					   if (strAd_UrlRb.equals("商家"))
					   {
						   Intent intent = new Intent();
						   Bundle bundle = new Bundle();
						   bundle.putString("Wzrb", "");
						   bundle.putString("SellerBh", strAd_Url);
						   bundle.putString("Find", "");				
						   intent.putExtras(bundle);			   
						   intent.setClass(BmfwActivity.this, WzdaActivity.class);
						   startActivity(intent);		  					   
					   }
					   else
						   if (strAd_UrlRb.equals("图片"))
						   {							   
				    		   Intent intent =new Intent();
				    		   Bundle mBundle = new Bundle();
				    		   mBundle.putString("FileRb", "广告");
				    		   mBundle.putString("FileName", strAd_Url);
				    		   intent.putExtras(mBundle);
				    		   intent.setClass(BmfwActivity.this, BrowPhotoActivity.class);
				    		   startActivity(intent);	 						   
						   }
				
						   else
						   {	   
							   Intent intent = new Intent();    
		  					   Uri content_url = Uri.parse(strAd_Url);   
		  					   intent.setData(content_url);   
		  					   intent.setAction(Intent.ACTION_VIEW);   
		  					   startActivity(intent) ;	  
						   }
			}
		});									
	    ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);	
		imageButtonLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				finish();					
			}
		});
						
	    listViewZl = (XListView) this.findViewById(R.id.listViewZl);  
	    listViewZl.setPullLoadEnable(true);  
	    listViewZl.setPullRefreshEnable(true);  
	    listViewZl.setXListViewListener(this); 			
	    listViewZl.setAdapter(listItemAdapter);
	    listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// The list has a header row at position 0, so adapter position 1 maps to listItem
	    		// index 0; the check below drops taps on the header and on rows past the data,
	    		// such as the footer.
	    		int lastPos=position-1;  //减去列表头部后的数据下标
	    		
	    		if (lastPos < 0 || lastPos >= listItem.size()) 
	    		{
	    			System.out.println("found index>size error");
	    			return;
	    		}
	    		String strTitle=listItem.get(lastPos).get("title").toString();	
	    		String strMessage=listItem.get(lastPos).get("message").toString();	 
	    		Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("Mkmc", strMkmc);	                
                bundle.putString("Title", strTitle);	
                // The detail screen gets the raw rq1 and address1 values, without the "时间:" and
                // "地点:" prefixes that the list rows show.
                bundle.putString("Rq", listItem.get(lastPos).get("rq1").toString());
                bundle.putString("Message", strMessage);
                bundle.putString("Address", listItem.get(lastPos).get("address1").toString());
                bundle.putString("Rqzd", listItem.get(lastPos).get("rqzd").toString());
                intent.putExtras(bundle); 
                intent.setClass(BmfwActivity.this, BrowBmfwActivity.class);
                startActivity(intent);
	    	}
	    });	
	    
	    ListZl();
	}
	//自定义函数ListZl，加载当前页的列表
	public void ListZl()
	{		 		
		if (bFirstView)  //本页首次打开显示wait
		{
			showWaitDialog();
			bFirstView=false;
		}
	    new Thread()
	    {
	    	public void run()
	    	{
	    		try 
	    		{
	    			String url;
	    	    	// pageindex is read when the thread runs, so it carries whatever value
	    	    	// onRefresh or onLoadMore set just before this call.
	    	    	url=myApp.getServerIp()+"/bmfwAction!MobileList.action?plotbh="+myApp.getPlotBh()+"&pageindex="+Integer.toString(nCurrentPage);   
	    			HttpGet request = new HttpGet(url);
	    	        HttpResponse response =new DefaultHttpClient().execute(request);
	    	        String strResult=EntityUtils.toString(response.getEntity(),"UTF-8");
	    	        
	    	        JSONObject jsonObj = new JSONObject(strResult);
	    	        nTotalPage=jsonObj.getInt("iTotalPage");
	    	        // The page number reported by the server replaces the local one, and this
	    	        // reply value is what picks message 3 or message 5 below.
	    	        nCurrentPage=jsonObj.getInt("iCurrentPage");	    	        
	    	        JSONArray jsonAry = jsonObj.getJSONArray("aaData");
	    	        
	    	        // Rows are built in a list local to this thread and passed through the
	    	        // handler, so listItem is never touched off the UI thread.
	    	        ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();       	        
	    			for(int i=0 ;i < jsonAry.length(); ++i)
	            	{
	    		        JSONObject arrs = jsonAry.getJSONObject(i);
	    		        
	    		        String strId=Integer.toString(arrs.getInt("id"));
	    	            String strTitle=arrs.getString("title");
	    	            String strMessage=arrs.getString("info");
	    	            
	    	            HashMap<String, Object> map = new HashMap<String, Object>();
	    	            map.put("id", strId);	
	    	            map.put("title", strTitle);
	    	            map.put("message", strMessage);
	    	            // Each row keeps two forms: prefixed strings for display in the list and
	    	            // plain rq1 and address1 copies for the detail screen.
	    	            map.put("rq", "时间:"+arrs.getString("rq"));
	    	            map.put("address", "地点:"+arrs.getString("address"));
	    	            map.put("rq1",arrs.getString("rq"));
	    	            map.put("address1", arrs.getString("address"));
	    	            map.put("rqzd", "发布日期:"+arrs.getString("rqzd")); 
	    	                	    	            	    	            
	    	            listItemPage.add(map); 
	            	}	    	 			
	                // For example, after onLoadMore moves page 2 to 3 and the server answers
	                // iCurrentPage 3, the rows go out as message 5 and are appended; a reply for
	                // page 1 goes out as message 3 and replaces the list.
	                if (nCurrentPage==1)
	                {
	                    mHandler.obtainMessage(3, listItemPage).sendToTarget();
	                }
	                else
	                {
	                    mHandler.obtainMessage(5, listItemPage).sendToTarget();
	                }
	    		}
	            catch (Exception e) 
	            {
	            	e.printStackTrace();
	            	mHandler.sendEmptyMessage(4);
	            }      		
	    	}
	    }.start();
	}
	//系统函数，创建菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	//自定义函数，从网址获取图片
    public Uri returnBitMap(String strUrl,String strFilename) 
    {  	
    	//SD卡路径
    	String filePath="";
    	File file;  
    	
    	filePath=Environment.getExternalStorageDirectory().getPath();
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))  //SD卡存在        		
    	{
    		file = new File(filePath+"/evleno/adtffj");  
    		if (file.exists()==false)   file.mkdirs();   
    		
    		file = new File(filePath+"/evleno/adtffj/"+strFilename);
    		// A file already present under this name is reused without any network request.
    		if (file.exists())   return Uri.fromFile(file); 	
    		else    //下载文件
    		{
		    	try {  
		    	   URL url = new URL(strUrl);  
		    	   HttpURLConnection conn =(HttpURLConnection)url.openConnection();
		    	   // Only the connection setup is limited to 5000 ms; reads after connect have no
		    	   // timeout set here.
		    	   conn.setConnectTimeout(5000);
		    	   conn.setDoInput(true);
		    	   conn.connect();
		    	   
		    	   // The download is written to a "tmp"-prefixed name and renamed at the end, so a
		    	   // download that stops partway never sits under the name that the cache check
		    	   // above treats as complete.
		    	   File fileTmp = new File(filePath+"/evleno/adtffj/tmp"+strFilename);
		    	   InputStream in = conn.getInputStream();  
		    	   FileOutputStream fos = new FileOutputStream(fileTmp);     		
			       byte bt[] = new byte[1024];
			       int c;
			       while((c = in.read(bt)) != -1)
			       {		       
			          fos.write(bt, 0, c);
			       }	    		    	   
			       in.close();  
			       fos.close();  
			       fileTmp.renameTo(file);
			       
			       return Uri.fromFile(file); 	       
		    	  } 
		    	catch (IOException e) {  
		    	   e.printStackTrace(); 
		    	   return null;
		    	  } 	    			
    		}
    	}
    	else
    	{
    		Toast.makeText(this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
    		return null;
    	}
   }
   
	@Override
	public void onRefresh() {  //下拉刷新，XListView滚动到最顶端
		nCurrentPage=1;
		ListZl();	
		if (!strAd_Fj.equals(""))
		  {
			imageViewAd.setVisibility(View.VISIBLE);  
		  }		
	}
	@Override
	public void onLoadMore() { //加载更多，XListView滚动到最低端
		// Moves to the next page before loading; a failed load steps it back in message 4.
		nCurrentPage++;
		ListZl();
		imageViewAd.setVisibility(View.GONE);    								
	}
	
    /**
     * Credits points for tapping the ad at most as often as the app's pay mode allows, recording
     * the date under the ad's key in the "evleno" preferences before the request is sent.
     */
    public void payGold()   //广告积分入账
    {
    	SharedPreferences myPreferences = getSharedPreferences("evleno",Activity.MODE_PRIVATE);    	    	
    	String strLocalRq=myPreferences.getString(strAd_Dgbh, "");    	
    	String strSystemRq=new JspCalendar().getDate(); 
    	// Mode "2" credits once per ad: any stored date blocks it. Mode "3" credits once per day:
    	// a stored date equal to today's blocks it. Any other mode credits on every tap.
    	if (myApp.getAdPayGoldRb().equals("2"))
    	{    		    	    	    			    	
    	    if (    !(strLocalRq.equals(""))     )  return;
    	}
    	else
    		if (myApp.getAdPayGoldRb().equals("3"))
    		{
    	    	if (strLocalRq.equals(strSystemRq))  return; 			
    		}
    	
    	// The date is saved before the server call, so a failed request still counts as used for
    	// mode "2" and "3" checks.
    	SharedPreferences.Editor editor = myPreferences.edit();  
    	editor.putString(strAd_Dgbh, strSystemRq);   
    	editor.commit();
    	
	    new Thread()
	    {
	    	public void run()
	    	{
	    		try 
	    		{
	    			String strDgbh=strAd_Dgbh;
	    			String url;
	    	    	url=myApp.getServerIp()+"/houseAction!MobilePayGold.action?dgbh="+strDgbh+"&plotbh="+myApp.getPlotBh()+"&loginbh="+myApp.getLoginBh();                    	  
	    			HttpGet request = new HttpGet(url);
	    	        HttpResponse response =new DefaultHttpClient().execute(request);
	    	        String strResult=EntityUtils.toString(response.getEntity(),"UTF-8");
	    	        
	    	        // The reply body must be a plain integer; a reply that fails to parse is
	    	        // caught below and shows nothing, and a value of zero or less also shows no
	    	        // toast.
	    	        nPayGold=Integer.parseInt(strResult);
	    	        if (nPayGold>0) 
	    	        {
	    	          mHandler.sendEmptyMessage(8);
	    	        }    	 			    	       
	            }          
		        catch (Exception e) 
		        {
		        	e.printStackTrace();
		        }
	    	}
	    }.start();  	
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
	
	private void setTranslucentStatus(boolean on) {
		// From API 21 the window draws the status bar background in the SysTitle color instead of
		// using a translucent status bar; on API 19 and 20 the status bar is made translucent so
		// the tint manager set up in onCreate can color it.
		if (android.os.Build.VERSION.SDK_INT >= 21)
		{
		    //由窗口绘制状态栏背景，取消透明状态栏
		    getWindow().addFlags(
	                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    getWindow().clearFlags(
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    //透明导航栏
		    getWindow().addFlags(
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		    getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
		}
		else
		{
			getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	public void showWaitDialog() {	
		layoutWait.setVisibility(View.VISIBLE);
	}
	public void closeWaitDialog() {
		layoutWait.setVisibility(View.GONE);
	}	
	       
}

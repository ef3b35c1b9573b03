/*
 * Shows a paged phonebook list fetched from the server, with an optional ad banner above it.
 * onCreate reads the intent extras, wires the adapter and list, starts a thread that downloads the
 * banner image, and then calls ListZl. Each ListZl thread requests the page in nCurrentPage,
 * builds a fresh row list, and posts it to mHandler: code 3 replaces the list, 5 appends it and 4
 * reports failure. All changes to listItem happen on the main thread in that handler. onRefresh
 * and onLoadMore only move nCurrentPage and call ListZl again, while worker threads also write
 * nCurrentPage.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhonebookActivity extends Activity implements XListView.IXListViewListener {
	
	/**
	 * Backs the adapter and changes only on the main thread. Each worker thread fills its own page,
	 * and the handler copies it in here.
	 */
	ArrayList<HashMap<String, Object>> listItem =new ArrayList<HashMap<String, Object>>();
	/**
	 * Wraps listItem itself, so the list object must never be replaced, only cleared and refilled.
	 */
	MyAdapter listItemAdapter;
	//联系人列表
	XListView listViewZl;

	/**
	 * Next page to request, counted from 1; the main thread and worker threads both write it, and
	 * the worker overwrites it with the page number the server reports.
	 */
	int nCurrentPage;
	int nTotalPage;
    /**
     * Makes ListZl show the wait overlay on its first call only; pull-refresh and load-more rely
     * on the list's own indicators.
     */
    boolean bFirstView;
    
	ImageView imageViewAd;
	//广告附件
	String strAd_Fj;
	//广告联接地址
	String  strAd_Url;
	//广告对象编号
	String  strAd_Dgbh;
	//广告联接类别
	String  strAd_UrlRb;
	//等待控件    
	LinearLayout  layoutWait;
	//广告付费
	int nPayGold;
	//管理App
	MyApplication myApp;
	//模块名称
	String  strMkmc;
	//申明 Handler 组件
	private  Handler mHandler;
	///////////////////////////////////////////////////////////////////////////
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebook);
		//如果是4.4及以上版本，设置状态栏为和APP主题颜色一致
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
		}	
		//获取管理App变量信息
		myApp =(MyApplication) this.getApplication();
		//取得调用的参数
		Bundle bundePara=this.getIntent().getExtras();
		// Requires the extras "Mkmc" and "Adbh"; with no extras at all, bundePara is null and this
		// line throws.
		strMkmc=bundePara.getString("Mkmc");
		//初始化数据
		nCurrentPage=1;
		bFirstView=true;
		//设定标题
		TextView textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText(bundePara.getString("Mkmc"));
		//为listItem设置内容
		listItemAdapter = new MyAdapter(this,listItem,//数据源  
			 R.layout.itemphonebook,//布局   
			 new String[] {"mc","phonelist","address"  },//与listItem动态数组中的元素相对应  
			 new int[] { R.id.textViewItemMc,R.id.textViewItemPhone,R.id.textViewItemAddress }   //与布局文件相对应的ID 
		);
		//初始化广告信息
		String[] listAd=myApp.GetAdinfo(bundePara.getString("Adbh"));
		//变量赋值
		strAd_Fj =listAd[0];
		// Relies on GetAdinfo returning at least four entries in this order.
		strAd_Url =listAd[1];
		strAd_Dgbh =listAd[2];
		strAd_UrlRb =listAd[3];
		// Set from the server's answer on the payGold thread and read back when message 8 is
		// shown.
		nPayGold =0;
		//定义显示广告区限图像
		imageViewAd = (ImageView)findViewById(R.id.imageViewAd);  
        ViewGroup.LayoutParams lp = imageViewAd.getLayoutParams();
        // The banner height scales with screen width; e.g. width 360 and scale 3.0 give
        // 360/3.5556*3 ≈ 303.75, truncated to 303.
        double d=(double)myApp.getiScreenWidthDpi()/3.5556*(double)myApp.getfScreenScale();//根据屏幕缩放设定宽高
        lp.height= (int)d;
        imageViewAd.setLayoutParams(lp); 
		//查询等待 
		layoutWait =(LinearLayout)findViewById(R.id.layoutWait);
		//创建 Handler 对象
		mHandler = new Handler() {
	    //重写 handleMessage 方法,根据 msg 中的 what 值，执行不同的命令
		public void handleMessage(Message msg) {
		// Codes: 1 shows the downloaded banner, 3 replaces the list with page one, 4 reports a
		// failed fetch, 5 appends a later page, 8 announces earned points, 9 opens an image
		// viewer.
		switch (msg.what) {
	        case 1:
	           //设置广告区域显示图像
	           imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));
	           break;
	        case 3:
	        	   //关闭等待    
	               closeWaitDialog();
	        	   //得到联系人列表信息
	        	   listItem.clear();
	        	   // Cleared and refilled rather than reassigned, because both the adapter's
	        	   // parent class and MyAdapter.getCount read this same list instance.
	        	   listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	               listItemAdapter.notifyDataSetChanged();
                   //加载全部完成
                   listViewZl.stopRefresh();
                   //刷新时间
                   JspCalendar myTime=new JspCalendar();
                   listViewZl.setRefreshTime(myTime.getDateTime());
        	   break;
	        case 4:
	     	           //关闭等待    
	                   closeWaitDialog();	   
		               Toast.makeText(PhonebookActivity.this,"获取数据失败，请重试!",Toast.LENGTH_LONG).show();
		               //查询结束下拉
		               listViewZl.stopRefresh();
		               // Both indicators are stopped because a failure can come from either a
		               // refresh or a load-more.
		               listViewZl.stopLoadMore();	     	   
	     	   break;
            case 5:
		           //将下一页的数据显示
	        	   listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
		           listItemAdapter.notifyDataSetChanged();
                   //加载全部完成
		           listViewZl.stopLoadMore();		          
	        	break;
	        case 8:
			   Toast.makeText(PhonebookActivity.this,"您本次点击广告获得积分:"+Integer.toString(nPayGold)+"个",Toast.LENGTH_LONG).show();
			   break;  
	        case 9://查看图片
	        	String strImage=msg.obj.toString();
				Intent intentImageUpload = new Intent();
				Bundle bundleImage = new Bundle();
				bundleImage.putString("ImageURI", strImage);
				intentImageUpload.putExtras(bundleImage);
				intentImageUpload.setClass(PhonebookActivity.this,BrowPhotoActivity.class);
				startActivity(intentImageUpload);     								   
				break;
	      }
	 	  super.handleMessage(msg);
		}
	 };
	 //显示广告图片
	 if (strAd_Fj.equals("")==false){			 
		 // Network access runs off the main thread; when returnBitMap yields null, no message is
		 // sent and the banner keeps its layout image.
		 new Thread(){
				public void run(){				
					Message msg = new Message();
					msg.what=1;
					String strImageUrl=myApp.getServerIp()+"/adtffj/"+strAd_Fj;
					msg.obj =returnBitMap(strImageUrl,strAd_Fj); 	
					if (msg.obj !=null)
					    mHandler.sendMessage(msg);
				}
			}.start();		 
	 }else{
		 imageViewAd.setVisibility(View.GONE);
	 }
	 //广告图片点击
	 imageViewAd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//计算付费
				payGold();
				// payGold has already run at this point, so a click is recorded even when the ad
				// has no link.
				if (strAd_Url.equals("")){
					return;
				}
				// The link type picks the target screen; any type not matched below is treated as
				// a web address and opened with ACTION_VIEW.
				if (strAd_UrlRb.equals("商品")){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Wzbh",strAd_Url);
					intent.putExtras(bundle);
					intent.setClass(PhonebookActivity.this, BrowWzdaActivity.class);
					startActivity(intent);
				}else if (strAd_UrlRb.equals("商品类别")){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Wzrb", strAd_Url);
					bundle.putString("SellerBh", "");
					bundle.putString("Find", "");
					intent.putExtras(bundle);
					intent.setClass(PhonebookActivity.this, WzdaActivity.class);
					startActivity(intent);
				}else if (strAd_UrlRb.equals("商家")){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Wzrb", "");
					bundle.putString("SellerBh", strAd_Url);
					bundle.putString("Find", "");
					intent.putExtras(bundle);
					intent.setClass(PhonebookActivity.this, WzdaActivity.class);
					startActivity(intent);					
				}else if (strAd_UrlRb.equals("图片")){					
					Intent intentImageUpload = new Intent();
					Bundle bundleImage = new Bundle();
					bundleImage.putString("FileRb", "广告");
					bundleImage.putString("FileName", strAd_Url);
					intentImageUpload.putExtras(bundleImage);
					intentImageUpload.setClass(PhonebookActivity.this,BrowPhotoActivity.class);
					startActivity(intentImageUpload);     								
				}else{
		            Intent intent = new Intent();        
		            intent.setData(Uri.parse(strAd_Url));//Url 就是你要打开的网址
		            intent.setAction(Intent.ACTION_VIEW);
		            startActivity(intent); //启动浏览器
				}
			}
		 });
	 //定义左侧按钮
	 ImageButton imageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft); 
	 //添加单击事件操作
	 imageButtonLeft.setOnClickListener(new  View.OnClickListener(){
		   @Override
		   public void onClick(View view) {
		  	   finish();
		   }
	 });		
	 //得到相关控件
	 listViewZl=(XListView)findViewById(R.id.listViewZl); 
	 listViewZl.setPullLoadEnable(true);
	 listViewZl.setPullRefreshEnable(true);
	 // Pull-to-refresh and pull-up call back into onRefresh and onLoadMore.
	 listViewZl.setXListViewListener(this);
	 listViewZl.setAdapter(listItemAdapter);
     listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	 	public void onItemClick(AdapterView<?> parent, View view, int position, long id){ 
	 		position=position-1;
	 		if (position>=listItem.size()) {
	 			System.out.println("found index>size error");
	 			return;		
	 		}
	 	}

	 });
	 //列表单据
	 ListZl();
}
/**
 * Starts one background fetch of the page held in nCurrentPage; callers set the page before
 * calling.
 */
public void ListZl(){
	if(bFirstView==true){
	    //显示等待 提示
		showWaitDialog();
		bFirstView=false;
	}
	new Thread() {
		public void run() {
			// Remembers the page asked for so the catch block can step back after a failure.
			int nRequestPage=nCurrentPage;
			try {
				String strQuest=myApp.getServerIp()+"/phonebookAction!MobileList.action?plotbh="+myApp.getPlotBh()+"&pageindex="+Integer.toString(nCurrentPage);
				//获取数据
				HttpGet httpRequest=new HttpGet(strQuest);
				HttpClient httpclient=new DefaultHttpClient();
				HttpResponse httpResponse=httpclient.execute(httpRequest);
			    String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");   
				JSONObject mainjson= new JSONObject(strResult);
				//总页数与当面页
				nTotalPage=mainjson.getInt("iTotalPage");
				// The server's page number decides the message: 1 replaces the list, anything else
				// appends.
				nCurrentPage=mainjson.getInt("iCurrentPage");	
				//数组区
                JSONArray jSonArray=mainjson.getJSONArray("aaData");
				// A new list for each fetch. The handler copies it only after message 3 or 5,
				// once the loop has finished.
				ArrayList<HashMap<String, Object>> listItemPage =new ArrayList<HashMap<String, Object>>();
                // Each entry keeps the raw phone string for dialing plus prefixed copies for
                // display; a missing key makes getString throw, which turns the whole page into
                // message 4.
                for(int i=0;i<jSonArray.length();i=i+1){
                	JSONObject CurrentJsonObject=jSonArray.getJSONObject(i);
	       			//添加联系人信息：名称、电话、地址
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id",CurrentJsonObject.getString("id"));
					map.put("mc",CurrentJsonObject.getString("mc"));
					map.put("phone",CurrentJsonObject.getString("phone"));
					map.put("phonelist","电话:"+CurrentJsonObject.getString("phone"));
					map.put("address","地点:"+CurrentJsonObject.getString("address"));
                    listItemPage.add(map);
                }
                //加载下一页  
				if (nCurrentPage==1){
				    //发送处理信息
					mHandler.obtainMessage(3, listItemPage).sendToTarget();
				}else{
				    //发送处理信息
					mHandler.obtainMessage(5, listItemPage).sendToTarget();
				};						  
			} catch (Exception e) {
				e.printStackTrace();
				// Undoes the load-more increment; e.g. a failed request for page 4 sets the
				// counter back to 3, while a failed page 1 leaves it at 1.
				if (nRequestPage>1) nCurrentPage=nRequestPage-1;
				//发送处理信息
				mHandler.sendEmptyMessage(4);
		    }
	    }
    }.start();
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/*根据URL得到输入流作为图片*/
	public Uri returnBitMap(String url,String filename){	
		//缓存文件目录
		String cachedir=Environment.getExternalStorageDirectory().getPath();			
		// Returns the cached banner file if present, otherwise downloads it into the cache
		// directory first.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 创建一个文件目录对象
		    File fileEntry = new File(cachedir + "/evleno/adtffj");
		    if (!fileEntry.exists()) {
		    	fileEntry.mkdirs();
		    }
		    //取得文件对象
		    File mFile = new File(cachedir + "/evleno/adtffj/" + filename);
		    // Rejects a filename whose canonical path lands outside the cache directory, such as
		    // one containing "../".
		    if (!isInsideDir(fileEntry, mFile)) {
		    	return null;
		    }
		    // An existing file is reused as is, so a banner is downloaded at most once per
		    // filename.
		    if (mFile.exists()){
		    	//获取文件URI地址
		    	return Uri.fromFile(mFile);
		    }else{

		    	try {
		    		URL myFileUrl = new URL(url);    
		    	    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();    
		    	    // The 5000 ms limit covers connecting only.
		    	    conn.setConnectTimeout(5000);
		    	    conn.setDoInput(true);
		    	    conn.connect();
		    	    //创建临时文件
		    	    File tmpFile = new File(cachedir + "/evleno/adtffj/tmp" + filename);
		    	    if (!isInsideDir(fileEntry, tmpFile)) {
		    	    	conn.disconnect();
		    	    	return null;
		    	    }
		    	    InputStream inputStream = conn.getInputStream(); //获取输入流
		    	    FileOutputStream fos = new FileOutputStream(tmpFile); //为这个文件创建一个文件输出流	
					byte[] buffer = new byte[1024]; //每次存取1K大小
		    	    int len = 0;
		    	    while ((len = inputStream.read(buffer)) != -1) {
		    	    fos.write(buffer, 0, len); //每次写缓存大小的内容到文件里
		    	    }
		    	    //关闭输入流
		    	    inputStream.close();
		    	    //关闭输出流
		    	    fos.close();
		    	    tmpFile.renameTo(mFile);
		    	    //返回文件信息
	    	    	return Uri.fromFile(mFile);
		    	} catch (MalformedURLException e) {
		    		e.printStackTrace();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}				
		    }
		}else{
		   //可能在后台线程中调用，提示需在主线程显示
		   runOnUiThread(new Runnable() {
			   public void run() {
				   Toast.makeText(PhonebookActivity.this,"请先安装好SD卡",Toast.LENGTH_LONG).show();
			   }
		   });
		}	
		// Reached when storage is not mounted or the download threw; the other null returns come
		// from the path checks.
		return null;
	    }
	/**
	 * Compares canonical paths with a trailing separator, so a sibling such as ".../adtffjX/f"
	 * does not count as inside ".../adtffj"; an IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * 加载最新数据
	 */
	@Override
	public void onRefresh() {
		// Page 1 makes the fetch post message 3, which replaces the list.
		nCurrentPage=1;
		ListZl();
		if (strAd_Fj.equals("")==false){
			imageViewAd.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// Moves forward before fetching. On failure the counter steps back, so the same page is
		// requested again.
		nCurrentPage+=1;
		ListZl();
		// The banner is hidden while paging and shown again by onRefresh.
		imageViewAd.setVisibility(View.GONE);
	}
	//计算广告付费
	public void payGold(){
		//参数容器
		SharedPreferences pref =getSharedPreferences("evleno", MODE_PRIVATE);
		////记录参数
		String adLogTime=pref.getString(strAd_Dgbh,"");
		JspCalendar myTime=new JspCalendar();
		String strTime=myTime.getDate();
		// Mode "2" pays once ever per ad, mode "3" once per day by comparing stored and current
		// date strings, and any other mode pays on every click.
		if (myApp.getAdPayGoldRb().equals("2")){
			if (adLogTime.equals("")==false) {
				return;
			}
		}else if (myApp.getAdPayGoldRb().equals("3")){
			if (adLogTime.equals(strTime)==true) {
				return;
			}
		}
		//写入数值
		SharedPreferences.Editor editor = pref.edit();
		// The click is recorded before the request runs, so a failed request still blocks later
		// payment under modes 2 and 3.
		editor.putString(strAd_Dgbh, strTime);
		editor.commit();
		//计算付费处理
		new Thread(){
			public void run(){
				try{
			    String dgbh=strAd_Dgbh;	
				String strQuest=myApp.getServerIp()+"/houseAction!MobilePayGold.action?dgbh="+
				dgbh+"&plotbh="+myApp.getPlotBh()+"&loginbh="+myApp.getLoginBh();
				//创建连接
				HttpGet httpRequest=new HttpGet(strQuest);
				HttpClient httpclient=new DefaultHttpClient();
				HttpResponse httpResponse=httpclient.execute(httpRequest);
			    String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			    //提交成功
			    nPayGold=Integer.parseInt(strResult);
			    if (nPayGold>0){
				    //发送处理信息
					mHandler.sendEmptyMessage(8);			    	
			    }
				}catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}.start();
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
	 * 沉浸式状态栏
	 */
	 private void setTranslucentStatus(boolean on) {  
	        // Android版本大于5.0 
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  
	            // On 5.0 and later the status bar is coloured directly; older versions only get a
	            // translucent status bar.
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色   
	            //与处理状态栏颜色有关  
	            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	            getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle)); 		  
	        } else {  
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } 
	    }  
	 /**
	  * 属性：等待的对话框
	  */
	 public void showWaitDialog(){     		
	     layoutWait.setVisibility(View.VISIBLE);
	 }
	 public void closeWaitDialog(){     		
	    layoutWait.setVisibility(View.GONE);
	 }
	/**
	  *  覆写Adapter类
	  */  	
	public class MyAdapter extends SimpleAdapter{
		/**
		 * Binds "mc", "phonelist" and "address" through SimpleAdapter and adds a dial button to
		 * every row.
		 */
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			//调用父类 super 的成员与方法    
			super(context, data, resource, from, to);
		}
		@Override
		public int getCount() {  //定义实现getCount的方法  
			// Counts from listItem, the same list given to the parent class, so both stay in step.
			return listItem.size();  
		}  
		@Override  
		public Object getItem(int position) {   //定义实现getItem的方法  
			return listItem.get(position);  
		}  
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) { //定义实现getView的方法        
			//调用父类 SimpleAdapter 的 getView 方法，给 textView1 绑定数据
			View view= super.getView(position, convertView, parent);  
			Button btnDial=(Button)view.findViewById(R.id.buttonDial);
			// The row position goes in the tag so the click handler can find its entry; a
			// non-focusable button lets the row itself still receive clicks.
			btnDial.setTag(position);
			btnDial.setFocusable(false);
			btnDial.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int nIndex=Integer.parseInt(v.getTag().toString());
			        try{ 
			          	//取得电话号码
			        	String[] lisPhoneNo=listItem.get(nIndex).get("phone").toString().split(",");
			             if (lisPhoneNo.length>=1){
			                 final Intent intent = new Intent();// 启动拨号  
						     intent.setAction(Intent.ACTION_DIAL); 
						     intent.setData(Uri.parse("tel:" + lisPhoneNo[0])); 
						     startActivity(intent); 
			             }	
			        } catch(Exception e) { 
			            	System.out.println("开门时出现错误"); 
		            }
				}});
			return view;
		}
		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, matching onItemClick's use of position.
			return position;
		}
	}
}

/*
 * Shows a pageable list of fee records for the current plot and house, fetched as JSON from the
 * server, below a clickable banner ad. onCreate wires the views and a Handler, then calls ListZl
 * to load page one. ListZl, SetDeleteFlag, Dgskjz and payGold each run an HTTP GET on a new thread
 * and report back only by posting numbered messages to mHandler, which alone changes listItem and
 * the adapter on the UI thread. An item click records nCurrentRow and strId before opening
 * BrowSfdgActivity, and onActivityResult later acts on that same row, so those fields must not
 * change between the click and the result.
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
import android.view.Window;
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
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SfdgActivity extends Activity implements XListView.IXListViewListener{

	/**
	 * True until the first ListZl call, so the full-screen wait overlay is shown only for the
	 * initial load; later loads rely on the list's own refresh and load-more indicators.
	 */
	boolean bFirstView;
	String strMkmc;
	
	String strAd_Fj;
	String strAd_Url;
	String strAd_Dgbh;
	String strAd_UrlRb;
	/**
	 * Points awarded by the last ad click; the payGold thread writes it and message 8 reads it to
	 * build its toast.
	 */
	int nPayGold;
	
	TextView textTitle;
	ImageView imageViewAd;
	XListView listViewZl;
	/**
	 * Rows backing the adapter; each map holds id, title, message, info, author, manjz, je, bh and
	 * logo, and is changed only on the UI thread through mHandler so the adapter stays in step.
	 */
	ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String,Object>>();  
	SimpleAdapter listItemAdapter;  

	int nTotalPage;
	/**
	 * Page to request next; ListZl overwrites it with the server's iCurrentPage, and a failed load
	 * rolls it back by one so a later load-more asks for the same page again.
	 */
	int nCurrentPage;
	
	/**
	 * Index into listItem of the row last opened; messages 2 and 5 act on this row, and strId
	 * holds that row's id for the server calls.
	 */
	int nCurrentRow;
	String strId;
	
	LinearLayout layoutWait;	
	private Handler mHandler;  
	MyApplication myApp;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfdg);

		//////////状态栏/////////////////////////
		if (Build.VERSION.SDK_INT >= 19) {
			// Only runs from API 19; setTranslucentStatus then picks different window flags for
			// API 19–20 and for 21 and above.
			setTranslucentStatus(true);
		    SystemBarTintManager tintManager = new SystemBarTintManager(this);
		    tintManager.setStatusBarTintEnabled(true);
		    tintManager.setStatusBarTintResource(R.color.SysYellow);
		}		
		
		myApp=(MyApplication)this.getApplication();

		//传入参数
		Bundle extras = getIntent().getExtras(); 
		// The launching intent must carry extras with Mkmc and Adbh; without extras getExtras
		// returns null and this line throws.
		strMkmc=extras.getString("Mkmc");

		nCurrentPage=1;
		bFirstView=true;
		listItemAdapter=new SimpleAdapter(this,listItem, R.layout.itemsfdg,
		        		new String[] { "title","message","author","logo"},
		        		new int[] { R.id.textViewItemTitle,R.id.textViewItemMessage,R.id.textViewItemAuthor,R.id.imageLogo});
		
		//取广告信息		
		String strAd[]=myApp.GetAdinfo(extras.getString("Adbh"));
		// GetAdinfo must return at least four entries; by their use here they are the banner image
		// file, the click target, the key for point awards and the target type, and the first two
		// are compared with equals later, so they must not be null.
		strAd_Fj=strAd[0];
		strAd_Url=strAd[1];
		strAd_Dgbh=strAd[2];
		strAd_UrlRb=strAd[3];
		nPayGold=0;
		
		//取得控件
		textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText(extras.getString("Mkmc"));

		//设置广告高度
		imageViewAd = (ImageView)findViewById(R.id.imageViewAd);
		ViewGroup.LayoutParams vp = (ViewGroup.LayoutParams)imageViewAd.getLayoutParams();
		// Height scales with the screen width: a width value of 360 and a scale of 3.0 give 360 /
		// 3.5556 ≈ 101.25, times 3.0 ≈ 303.7, truncated to 303 pixels.
		vp.height = (int) ((myApp.getiScreenWidthDpi() / 3.5556) * myApp.getfScreenScale());
		imageViewAd.setLayoutParams(vp);
		
		layoutWait = (LinearLayout)findViewById(R.id.layoutWait);	

		// Codes posted by the worker threads: 1 ad image URI, 2 mark current row, 3 replace list
		// with page one, 4 load failure, 5 remove current row, 6 append a page, 8 points toast, 9
		// open an image address.
		mHandler = new Handler() {  
		    public void handleMessage(Message msg) {   
		        switch (msg.what) {   
		        	case 1:
						if(msg.obj != null){
							imageViewAd.setImageURI(Uri.parse((msg.obj).toString()));
						}        		
		        		break;
		        		
		        	case 2:
		        		// Marks the last opened row by storing the login id in manjz and switching
		        		// its logo, updating the view without reloading from the server.
		        		listItem.get(nCurrentRow).put("manjz", myApp.getLoginBh());
		        		listItem.get(nCurrentRow).put("logo", R.drawable.sfdglogoyjz);
		                listItemAdapter.notifyDataSetChanged();
		           		break;
		        	case 3:
						closeWaitDialog();

						// Code 3 carries page one, so the list is cleared and refilled, replacing
						// everything loaded earlier.
						listItem.clear();
						listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj); 
		                listItemAdapter.notifyDataSetChanged();
		                
						listViewZl.stopRefresh();
						/** 设置最新更新数据 */
						listViewZl.setRefreshTime(new JspCalendar().getDateTime());
		                break;        		        		        		
		        			
		        	case 4:
						// A failed ListZl ends both the refresh and the load-more indicators,
						// since the failed request may have come from either gesture.
						closeWaitDialog();
			            
		    			Toast.makeText(SfdgActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
		           		
		                listViewZl.stopRefresh();
		                listViewZl.stopLoadMore();		                
		           		break;
		        		
		        		
		        	case 5:
		        		// Removes by position nCurrentRow, so the list must not have been reloaded
		        		// or reordered since that row was clicked.
		        		listItem.remove(nCurrentRow);
		                listItemAdapter.notifyDataSetChanged();
		           		break;

		        	case 6:
		                // Later pages are appended after the rows already shown.
		                listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj); 
		                listItemAdapter.notifyDataSetChanged();
		                listViewZl.stopLoadMore();
		                break;	

		 
		        	case 8:
		    			// nPayGold was set by the payGold thread before it posted this message.
		    			Toast.makeText(SfdgActivity.this, "您本次点击广告获得积分:" + Integer.toString(nPayGold) +"个", Toast.LENGTH_LONG).show();
		           		break;
		           		
		        	case 9:
						Intent brow = new Intent();  
						Bundle bundle=new Bundle(); 
						// Code 9 carries an image address in msg.obj, passed on as ImageURI.
						String strHttp=(msg.obj).toString();
	
						bundle.putString("ImageURI",  strHttp);
						brow.putExtras(bundle);
		                brow.setClass(SfdgActivity.this, BrowPhotoActivity.class); 
		                startActivity(brow); 
		           		break;
		           }
		          super.handleMessage(msg);   
		     }  
		};  			
		
		//广告图片
		if(!strAd_Fj.equals("")) 
			Glide.with(this).load( myApp.getServerIp() + "/adtffj/" + strAd_Fj).into(imageViewAd);
		else 
			imageViewAd.setVisibility(View.GONE);
		
		//插件点击事件
		imageViewAd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//粮票
				payGold();			  	
				// Points are requested before this check, so clicking an ad without a target still
				// counts toward the award limits.
				if(strAd_Url.equals("")) return;
				
				// The target type decides what strAd_Url holds: an item number for
				// BrowWzdaActivity, a category or seller number for WzdaActivity with the other
				// filter blank, an image file name for BrowPhotoActivity, or otherwise a web
				// address opened by whatever app handles ACTION_VIEW.
				if(strAd_UrlRb.equals("商品")){
					Intent brow = new Intent();  
					Bundle bundle=new Bundle(); 

					bundle.putString("Wzbh", strAd_Url);
		            brow.putExtras(bundle);
		            brow.setClass(SfdgActivity.this, BrowWzdaActivity.class); 
		            startActivity(brow); 		            
				}else if(strAd_UrlRb.equals("商品类别")){
					Intent brow = new Intent();  
					Bundle bundle=new Bundle(); 
					
					bundle.putString("Wzrb", strAd_Url);
					bundle.putString("SellerBh", "");
					bundle.putString("Find", "");
		            brow.putExtras(bundle);
		            brow.setClass(SfdgActivity.this, WzdaActivity.class); 
		            startActivity(brow); 		            
				}else if(strAd_UrlRb.equals("商家")){
					Intent brow = new Intent();  
					Bundle bundle=new Bundle(); 
					
					bundle.putString("Wzrb", "");
					bundle.putString("SellerBh", strAd_Url);
					bundle.putString("Find", "");
		            brow.putExtras(bundle);
		            brow.setClass(SfdgActivity.this, WzdaActivity.class); 
		            startActivity(brow); 		            
				}else if(strAd_UrlRb.equals("图片")){
					Intent brow = new Intent();  
					Bundle bundle=new Bundle(); 
					
					bundle.putString("FileRb", "广告");
					bundle.putString("FileName", strAd_Url);
		            brow.putExtras(bundle);
		            brow.setClass(SfdgActivity.this, BrowPhotoActivity.class); 
		            startActivity(brow); 		            
				}else{
					Intent intent= new Intent();        
					intent.setData(Uri.parse(strAd_Url));//Url就是你要打开的网址
					intent.setAction(Intent.ACTION_VIEW);
					startActivity(intent); //启动浏览器
				}
			}
		});  		
		
		//后退
		ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			  	finish();
			}
		});    

		listViewZl=(XListView) findViewById(R.id.listViewZl);  

		//下拉刷新
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		
       //监听ListView的点击事件
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				

				// List positions are one ahead of listItem indexes, so position 1 opens
				// listItem.get(0); clicks whose index falls past the last row are ignored.
				int index=position-1;
				
				if (index >= listItem.size()) {
					System.out.println("found index>size error");
					return;
				}

				String strTitle=listItem.get(index).get("title").toString();
				String strMessage=listItem.get(index).get("message").toString();
				String strManJz=listItem.get(index).get("manjz").toString();
				strId=listItem.get(index).get("id").toString();
				String rq=listItem.get(index).get("author").toString();
				
				// Saved so onActivityResult and the handler know which row the detail screen was
				// about; strId above is used the same way by SetDeleteFlag.
				nCurrentRow=index;
				
  		        Intent brow = new Intent();  
    		    Bundle bundle=new Bundle();  

		        bundle.putString("Mkmc", strMkmc);
		        bundle.putString("Bh", listItem.get(index).get("bh").toString());
		        bundle.putString("Id", listItem.get(index).get("id").toString());
		        bundle.putString("Je", listItem.get(index).get("je").toString());
		        bundle.putString("Title", strTitle);
		        bundle.putString("Rq", rq);
		        bundle.putString("Message", strMessage);
		        bundle.putString("Manjz", strManJz);
		        bundle.putString("Info", listItem.get(index).get("info").toString());

    		    brow.putExtras(bundle);
    		    brow.setClass(SfdgActivity.this, BrowSfdgActivity.class); 
    		    // Request code 100 is matched in onActivityResult.
    		    startActivityForResult(brow, 100);
			}
		});

        ListZl();        
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		
		// Rb "1" asks the server to flag the record deleted and then drops the row locally; "2"
		// only marks the row locally; any other value or a cancelled result changes nothing.
		if (resultCode == RESULT_OK && requestCode == 100) {			
			String strRb=data.getExtras().getString("Rb");
			if(strRb.equals("1")){
				SetDeleteFlag();			    	
			}else if(strRb.equals("2")){
				mHandler.sendEmptyMessage(2);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	//获取物业费列表
	public void ListZl() {
		if(bFirstView){
			showWaitDialog();
			bFirstView=false;
		}

		new Thread() {
			public void run() {
				try {
					String strId;
					String strTitle,strRq,strMessage,strInfo,strManjz;
					
					// Builds the page request from the application's plot and house ids plus
					// nCurrentPage; the reply must carry iTotalPage, iCurrentPage and an aaData
					// array of records.
					String strUrl = myApp.getServerIp() + "/sfdgAction!MobileListYz.action?plotbh=" + myApp.getPlotBh() + "&housebh=" + myApp.getHouseBh() 
									+ "&pageindex=" + Integer.toString(nCurrentPage);	        			
								
					HttpGet get = new HttpGet(strUrl);
					HttpResponse response = new DefaultHttpClient().execute(get);
	 				
					//显示内容
					HttpEntity entity = response.getEntity();	
					String strJson = EntityUtils.toString(entity, "UTF-8");
					
					JSONObject jsonKcInfoObject = new JSONObject(strJson);  
		        	
					// Written from this worker thread, overriding the value onRefresh or
					// onLoadMore set, so the page number follows what the server says it returned.
					nTotalPage= jsonKcInfoObject.getInt("iTotalPage");
					nCurrentPage= jsonKcInfoObject.getInt("iCurrentPage");
		           	JSONArray jObjArray = jsonKcInfoObject.getJSONArray("aaData"); 
		           	
		           	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
		           	for(int i=0;i< jObjArray.length();i++){
		        	    JSONObject jsonObject = jObjArray.getJSONObject(i); 
		        	    strId=Integer.toString(jsonObject.getInt("id"));
		        	    
		        	    // sfrb both titles the row and picks the layout of its text: the first two
		        	    // branches show start and end readings, quantity, unit price and amount
		        	    // with different units, the third adds months and mzs, the fourth shows
		        	    // rqzd, ysdbh and amount, and any other title falls to the last branch.
		        	    strTitle=jsonObject.getString("sfrb").trim();
		        	    DecimalFormat df = new DecimalFormat("0");
		        	    if(strTitle.equals("水费")) {
		        	    	strMessage = "起止表数:" + jsonObject.getString("rqstart").trim() + " 至 " + jsonObject.getString("rqend").trim() 
		        				  + "\r\n数量:" + jsonObject.getString("sls") + " 吨" 
		        				  + "\r\n单价:" + jsonObject.getString("djs") + " 元/吨" 
		        				  + "\r\n金额:" +  jsonObject.getString("jes") + "元";  
		        	    	// strInfo repeats strMessage's fields on one comma-separated line
		        	    	// prefixed by khbh, and is passed to the detail screen as Info.
		        	    	strInfo = "房号:" + jsonObject.getString("khbh").trim()
		        	    		  + ",起止表数:" + jsonObject.getString("rqstart").trim() + "至" + jsonObject.getString("rqend").trim()
		        	    		  + ",数量:" + jsonObject.getString("sls") + " 吨"
		        	    		  + ",单价:" + jsonObject.getString("djs") + " 元/吨"
		        	    		  + ",金额:" + jsonObject.getString("jes") + "元";
		        	    } else if(strTitle.equals("电费")) {
		        				strMessage = "起止表数:" + jsonObject.getString("rqstart").trim() + " 至 " + jsonObject.getString("rqend").trim() 
		        							  + "\r\n数量:" + jsonObject.getString("sls") + " 度" 
		        							  + "\r\n单价:" + jsonObject.getString("djs") + " 元/度" 
		        							  + "\r\n金额:" +  jsonObject.getString("jes") + "元";  
		        				strInfo = "房号:" + jsonObject.getString("khbh").trim()
		        							  + ",起止表数:" + jsonObject.getString("rqstart").trim() + "至" + jsonObject.getString("rqend").trim()
		        							  + ",数量:" + jsonObject.getString("sls") + " 度"
		        							  + ",单价:" + jsonObject.getString("djs") + " 元/度"
		        							  + ",金额:" + jsonObject.getString("jes") + "元";
		        	    } else if(strTitle.equals("物业费") || strTitle.equals("能耗费") ) {
		        	    			strMessage = "起止日期:" + jsonObject.getString("rqstart").trim() + " 至  " + jsonObject.getString("rqend").trim() 
		        	    						  + "\r\n月数:" + jsonObject.getString("sls")
		        	    						  + "\r\n面积:" + jsonObject.getString("mzs") + " 平方"
		        	    						  + "\r\n单价:" + jsonObject.getString("djs") + " 元/平方"
		        	    						  + "\r\n金额:" +  jsonObject.getString("jes") + "元";
		        	    			strInfo = "房号:" + jsonObject.getString("khbh").trim()
		        	    						  + ",起止日期:" + jsonObject.getString("rqstart").trim() + "至 " + jsonObject.getString("rqend").trim()
		        	    						  + ",月数:" + jsonObject.getString("sls")
		        	    						  + ",面积:" + jsonObject.getString("mzs") + " 平方"
		        	    						  + ",单价:" + jsonObject.getString("djs") + " 元/平方"
		        	    						  + ",金额:" + jsonObject.getString("jes") + "元";
		        	    } else if(strTitle.equals("维修费")) {
				    					strMessage = "日期:" + jsonObject.getString("rqzd").trim()
				    							  + "\r\n维修单号:" + jsonObject.getString("ysdbh").trim()
				    							  + "\r\n金额:" + jsonObject.getString("jes") + "元";
				    					strInfo = "房号:" + jsonObject.getString("khbh").trim()
				    							  + ",日期:" + jsonObject.getString("rqzd").trim()
				    							  + ",维修单号:" + jsonObject.getString("ysdbh").trim()
				    							  + ",金额:" + jsonObject.getString("jes") + "元";
		        	    } else {
				        		    	strMessage = "起止日期:" + jsonObject.getString("rqstart").trim() + " 至  " + jsonObject.getString("rqend").trim() 
				        		    				  + "\r\n月数:" + jsonObject.getString("sls")
				        		    				  + "\r\n单价:" + jsonObject.getString("djs") + " 元"
				        		    				  + "\r\n金额:" +  jsonObject.getString("jes") + "元";
				        		    	strInfo = "房号:" + jsonObject.getString("khbh").trim()
				        		    				  + ",起止日期:" + jsonObject.getString("rqstart").trim() + "至" + jsonObject.getString("rqend").trim()
				        		    				  + ",月数:" + jsonObject.getString("sls")
				        		    				  + ",单价:" + jsonObject.getString("djs") + " 元"
				        		    				  + ",金额:" + jsonObject.getString("jes") + "元";
		        	    }
		        	    // Every record must have rqzd, manjz, jes and bh; a missing key throws
		        	    // JSONException and the whole page fails through message 4.
		        	    strRq = "通知日期:" + jsonObject.getString("rqzd").trim();
		        	    strManjz = jsonObject.getString("manjz").trim();

		        	    HashMap<String, Object> map =new HashMap<String, Object>();
		        	    map.put("id", strId);
		        	    map.put("title", strTitle);
		        	    map.put("message", strMessage);
		        	    map.put("info", strInfo);
		        	    map.put("author", strRq);
		        	    map.put("manjz", strManjz);
		        	    map.put("je", jsonObject.getString("jes"));
		        	    map.put("bh",jsonObject.getString("bh").trim());
		        	    
		        	    // An empty manjz picks the sfdgnew logo, any other value the sfdg logo;
		        	    // message 2 later swaps in sfdglogoyjz locally.
		        	    if(strManjz.equals(""))	    
		        	    	map.put("logo", R.drawable.sfdgnew);
		        	    else
		        	    	map.put("logo", R.drawable.sfdg);
		        	    
	        	    	listItemPage.add(map);  
		        	}
		    				        						
					// Page one replaces the list through code 3; any later page is appended
					// through code 6.
					if(nCurrentPage == 1) mHandler.obtainMessage(3, listItemPage).sendToTarget();
					else mHandler.obtainMessage(6, listItemPage).sendToTarget();
					
				} catch (Exception e) {
					e.printStackTrace();
					// Undoes the increment from onLoadMore so the same page is requested next
					// time; page one is never decremented.
					if (nCurrentPage > 1) nCurrentPage--;
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();						
	}
		
	//删除标志
	public void SetDeleteFlag(){
		new Thread() {
			public void run() {
				try {
					// Uses strId from the last clicked row; the row is removed locally through
					// code 5 only after the request returns, and a failed request leaves the list
					// unchanged and posts nothing.
					String strUrl = myApp.getServerIp() + "/sfdgAction!MobileSetDeleteFlag.action?id=" + strId;	        			
					
					HttpGet get = new HttpGet(strUrl);
					new DefaultHttpClient().execute(get);	                

					mHandler.sendEmptyMessage(5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();						
	}
	
	public void Dgskjz(){
		new Thread() {
			public void run() {
				try {					
		        	String strPayType = "支付宝";	
					// The login id and pay type are joined with '>' and URL-encoded twice, so '>'
					// becomes %3E and then %253E in the final URL.
					String strMrUserName = myApp.getLoginBh()+">" + strPayType; 
				    strMrUserName = URLEncoder.encode( strMrUserName , "UTF-8");
		            strMrUserName = URLEncoder.encode(strMrUserName, "UTF-8");
		
		            String strUrl = myApp.getServerIp() + "/sfdgAction!MobileSkjz.action?id=" + strId 
									+ "&plotbh=" + myApp.getPlotBh()
			        				+ "&loginbh=" + myApp.getLoginBh()
			        				+ "&loginname=" + strMrUserName;	        			
					
					HttpGet get = new HttpGet(strUrl);
					new DefaultHttpClient().execute(get);	                

					// On success the current row is marked the same way as a result of "2" from
					// the detail screen.
					mHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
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
	

	//从网上获取图片
	public Uri returnBitMap(String strUrl,String strFileName) 
	{ 
	    // Files are cached under evleno/adtffj on external storage; an existing file is returned
	    // without any network access, so a changed image under the same name is not fetched again.
	    String strPath=Environment.getExternalStorageDirectory().getPath();
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			//文件夹
			File fileO= new File(strPath + "/evleno/adtffj");  					
			if(!fileO.exists()){
					fileO.mkdirs();
			}

			File file= new File(strPath + "/evleno/adtffj/" + strFileName);  	    
			if(file.exists())	    	    
			{
				return Uri.fromFile(file);
			}else
			{
			    URL url = null;
			    try
			    {
			      url = new URL(strUrl); 
			      HttpURLConnection conn = null;
			      conn = (HttpURLConnection) url.openConnection();
			      conn.setConnectTimeout(5000);
			      conn.setDoInput(true);
			      conn.connect();

			      //自定义缓存
					File fileTmp= new File(strPath + "/evleno/adtffj/tmp" + strFileName);  
					  
					//打开网络图片
					InputStream inputStream = conn.getInputStream();
					//打开本地文件
					FileOutputStream outputStream = new FileOutputStream(fileTmp);
					
					// The body is copied in 1024-byte chunks into a tmp-prefixed file that is
					// renamed only after the copy completes, so an interrupted download never
					// leaves a partial file under the name checked above.
					byte buffer[] = new byte[1024];  
					int nRead;
					while ((nRead = inputStream.read(buffer)) != -1) {  
					    outputStream.write(buffer, 0, nRead);  
					}  		
					inputStream.close();
					outputStream.close();
			
					//改名
					fileTmp.renameTo(file);
		
					return Uri.fromFile(file);
			    } catch (IOException e)
			    {
			      e.printStackTrace();
			      // Returns null on any I/O failure, as it also does when external storage is not
			      // mounted, so callers must handle null.
			      return null;
			    }
			}
		}else
		{
			Toast.makeText(this, "请先安装好SD卡", Toast.LENGTH_LONG).show(); 
			return null;
		}
	}	
	

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page one, which makes ListZl post code 3 and replace the
		// list, and shows the banner again if an ad image exists.
		nCurrentPage=1;
		ListZl();
		if(!strAd_Fj.equals("")) imageViewAd.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page, which ListZl rolls back on failure; the banner is hidden while
		// paging further down.
		nCurrentPage++;
		ListZl();
		imageViewAd.setVisibility(View.GONE);		
	}
	
	//点击广告给积分
	public void payGold(){
	    //页面数据内容
		SharedPreferences setting =SfdgActivity.this.getSharedPreferences("evleno", MODE_PRIVATE);

		// The last award date for this ad is stored under strAd_Dgbh; an empty string means no
		// award yet.
		String strOldDate=setting.getString(strAd_Dgbh,"");
		String strDate = new JspCalendar().getDate();

		//1：每次均给，2：每个广告每人只给一次，3：每个广告每天只给一次
		if(myApp.getAdPayGoldRb().equals("2")){
			// Mode "2" stops on any stored date; mode "3" stops only when the stored date equals
			// today's, so a date stored yesterday allows one more award today; any other mode
			// always continues.
			if(!strOldDate.equals("")) return ;
		}else if(myApp.getAdPayGoldRb().equals("3")){
			if(strOldDate.equals(strDate)) return;
		}
		
	    //保存数据
	    SharedPreferences.Editor editor=setting.edit();
	    // Today's date is saved before the server call, so a failed request still counts against
	    // the limit.
	    editor.putString(strAd_Dgbh,strDate);
	    editor.commit();

	    //通知云平台支付积分
		new Thread() {
			public void run() {
				try {
					String strDgbh=strAd_Dgbh;
					
					String strUrl = myApp.getServerIp() + "/mwuserAction!MobilePayGold.action?dgbh=" + strDgbh
										 + "&loginbh=" + myApp.getLoginBh();
					
					HttpGet get = new HttpGet(strUrl);
					HttpResponse response = new DefaultHttpClient().execute(get);

					HttpEntity entity = response.getEntity();	
					String strJson = EntityUtils.toString(entity, "UTF-8");
									 
					// The body must be a plain integer; anything else throws and is caught, giving
					// no points and no toast, and a value of 0 or less also shows nothing.
					nPayGold=Integer.parseInt(strJson);
					if(nPayGold >0){
						// Adds the award to the application's running credit before posting code
						// 8.
						myApp.setCredit(myApp.getCredit() + nPayGold);
						mHandler.sendEmptyMessage(8);
					}
				} catch (Exception e) {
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
		// From API 21 the status bar is coloured directly with SysTitle and the navigation bar
		// made translucent; on API 19–20 only the translucent status flag is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			win.setStatusBarColor(getResources().getColor(R.color.SysTitle));
		} 
		else {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	//等待图标出现
	public void showWaitDialog() {
		// Shown only on the first ListZl call and hidden again by message 3 or 4.
		layoutWait.setVisibility(View.VISIBLE);			
	}

	//等待图标关闭
	public void closeWaitDialog() {		
		layoutWait.setVisibility(View.GONE);				
	}
}

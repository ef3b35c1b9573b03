/*
 * Shows a paged list of records fetched from the server for the current plot and house, with an
 * optional ad banner above it. ListZl fetches one page on a worker thread, turns its JSON rows
 * into maps and posts them to mHandler, which replaces the list for page 1 (code 2), appends later
 * pages (code 6) or reports failure (code 3) on the UI thread. nCurrentPage, strId, nCurrentRow
 * and nPayGold are shared between the UI thread and these worker threads. Tapping a row opens a
 * detail screen, and a delete result from it flags the record on the server and drops the row
 * locally. Tapping the ad calls payGold, which limits how often points are claimed per ad using
 * SharedPreferences, then opens a target chosen by the ad's link kind.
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
import java.net.MalformedURLException;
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
 * The activity is its own pull-to-refresh and load-more listener, through onRefresh and
 * onLoadMore.
 */
public class TsdgActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Adapter backing list, changed only inside mHandler on the UI thread; each map holds string
	 * values under id, bh, tsinfo, rqzd and status.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	XListView listViewZl;
	LinearLayout layoutWait;
	SimpleAdapter listItemAdapter;
	/**
	 * Index in listItem of the row last opened, which message 5 removes.
	 */
	int nCurrentRow;
	/**
	 * One-based page index: ListZl overwrites it from the response, onLoadMore increments it, and
	 * refreshes and results reset it to 1.
	 */
	int nCurrentPage;
	/**
	 * Total page count reported by the server on the last successful fetch.
	 */
	int nTotalPage;
	/**
	 * True until the first ListZl call, so the wait overlay appears only on the initial load.
	 */
	boolean bFirstView;	
	MyApplication myApp;
	/**
	 * Id of the row last opened, sent by SetDeleteFlag.
	 */
	String strId;
    /**
     * Created on the UI thread in onCreate; worker threads post numeric codes to it.
     */
    private Handler mHandler;  
    ImageView imageViewAd;
    String strMkmc;
    /**
     * Ad fields come from GetAdinfo in order: image file name, link target, pay-tracking key, link
     * kind.
     */
    String strAd_Fj;
    String strAd_Url;
	String strAd_Dgbh;
	String strAd_UrlRb;
	/**
	 * Points from the last ad click, written by the payGold worker and shown by message 8.
	 */
	int nPayGold;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_tsdg);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 激活状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 设置一个颜色给系统栏
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);

        }
        
        myApp = (MyApplication)getApplication();		
        // The extras must carry Mkmc and Adbh; the later equals calls assume GetAdinfo returns
        // four non-null strings.
        Bundle bundle = this.getIntent().getExtras();  
		strMkmc = bundle.getString("Mkmc");
		nCurrentPage=1;
		bFirstView=true;
		String[] aStrAdinfo=myApp.GetAdinfo(bundle.getString("Adbh"));
		strAd_Fj=aStrAdinfo[0];
		strAd_Url=aStrAdinfo[1];
		strAd_Dgbh=aStrAdinfo[2];
		strAd_UrlRb=aStrAdinfo[3];
		nPayGold=0;
		
		TextView textView = (TextView) this.findViewById(R.id.textTitle);
		textView.setText(bundle.getString("Mkmc"));  
        
        double dbAdHeight;
        // Binds tsinfo, rqzd and status of each map to the three text views of the itemtsdg row
        // layout.
        listItemAdapter = new SimpleAdapter(this, listItem,
			R.layout.itemtsdg,
			new String[] { "tsinfo", "rqzd", "status" },
			new int[] { R.id.textViewItemMessage, R.id.textViewItemRqzd, R.id.textViewItemStatus }
		);
        
	    imageViewAd=(ImageView)this.findViewById(R.id.imageViewAd);
		ViewGroup.LayoutParams para;
		para = imageViewAd.getLayoutParams();
		// Banner height is screen width in dp divided by 3.5556, times the scale: 360 dp at scale
		// 3.0 gives 101.25 × 3 = 303.75, cast to 303 px.
		dbAdHeight=myApp.getiScreenWidthDpi()/3.5556*myApp.getfScreenScale();
		para.height = (int)dbAdHeight;
		imageViewAd.setLayoutParams(para);
        
		layoutWait=(LinearLayout)this.findViewById(R.id.layoutWait);
		
		// Codes: 1 sets the banner from a URI string, 2 replaces the list with page 1, 3 reports
		// failure, 5 removes nCurrentRow, 6 appends a page, 8 shows earned points.
		mHandler = new Handler() {  
            @Override  
            public void handleMessage(Message msg) {  
                 
                switch (msg.what) {                 
	                    
	                case 1:
	                	if (msg.obj != null) {
	                		imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));  
	                	}
						break;  
	                	
	                case 2:
	                	closeWaitDialog();
	            		listItem.clear();
						// The unchecked cast relies on msg.obj being the list that ListZl built.
						listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	            		listItemAdapter.notifyDataSetChanged();
	            		listViewZl.stopRefresh();
	            		// The refresh time label is updated only on a full page-1 reload.
	            		listViewZl.setRefreshTime(new JspCalendar().getDateTime());
	            		break;  

	                case 3:
	                	closeWaitDialog();
	                	Toast.makeText(TsdgActivity.this, "获取数据失败，请重试!",        
								Toast.LENGTH_LONG).show();
	                	listViewZl.stopRefresh();
	                	// Both indicators are stopped because the failed fetch may have come from
	                	// either a refresh or a load-more.
	                	listViewZl.stopLoadMore();
	    				break;  

	                case 5:
	                	listItem.remove(nCurrentRow);
	        			listItemAdapter.notifyDataSetChanged();		
	    				break;  
	                	
	                case 6:
	                	listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	        			listItemAdapter.notifyDataSetChanged();
	        			listViewZl.stopLoadMore();
	    				break; 
	    				
	                case 8:
	                	Toast.makeText(TsdgActivity.this, "您本次点击广告获得积分:"+Integer.toString(nPayGold)+"个",        
									Toast.LENGTH_LONG).show();
	    				break; 
	                	
                }  
                super.handleMessage(msg);  
            }  
        };	
        
		// An empty file name hides the banner instead of loading an image.
		if (!strAd_Fj.equals("")) {
			Glide.with(this).load(myApp.getServerIp()+"/adtffj/"+strAd_Fj).into(imageViewAd);
		}
		else
			imageViewAd.setVisibility(View.GONE);
		
		imageViewAd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// payGold runs before the link check, so a click can claim points even when the ad
				// has no link.
				payGold();
				if (strAd_Url.equals("")) 
					return;
				// The link kind picks the target: goods detail by number, a goods list filtered by
				// category or seller, or a photo viewer.
				if (strAd_UrlRb.equals("商品")) {
					Intent it = new Intent();  
					Bundle bundle =new Bundle();
					bundle.putString("Wzbh", strAd_Url);
					it.putExtras(bundle);
		            it.setClass(TsdgActivity.this, BrowWzdaActivity.class);  
		            startActivity(it);
				}
				else if (strAd_UrlRb.equals("商品类别")) {
					Intent it = new Intent();  
					Bundle bundle =new Bundle();
					bundle.putString("Wzrb", strAd_Url);
					bundle.putString("SellerBh", "");
					bundle.putString("Find", "");
					it.putExtras(bundle);
		            it.setClass(TsdgActivity.this, WzdaActivity.class);  
		            startActivity(it);
				}
				else if (strAd_UrlRb.equals("商家")) {
					Intent it = new Intent();  
					Bundle bundle =new Bundle();
					bundle.putString("Wzrb", "");
					bundle.putString("SellerBh", strAd_Url);
					bundle.putString("Find", "");
					it.putExtras(bundle);
		            it.setClass(TsdgActivity.this, WzdaActivity.class);  
		            startActivity(it);
				}
				else if (strAd_UrlRb.equals("图片")) {
					Intent it = new Intent();  
					Bundle bundle =new Bundle();
					bundle.putString("FileRb", "广告");
					bundle.putString("FileName", strAd_Url);
					it.putExtras(bundle);
		            it.setClass(TsdgActivity.this, BrowPhotoActivity.class);  
		            startActivity(it);
				}
				else {
					// Any other link kind treats strAd_Url as a URI for the standard VIEW action.
					Intent intent= new Intent(); 
	                intent.setData(Uri.parse(strAd_Url));
	                intent.setAction("android.intent.action.VIEW");
	                startActivity(intent);
				}


	        }
		});
		
		ImageButton buttonRight = (ImageButton) this.findViewById(R.id.imageButtonRight);
		buttonRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent it = new Intent();  
				Bundle bundle =new Bundle();
				it.putExtras(bundle);
	            it.setClass(TsdgActivity.this , SetTsdgActivity.class);  
	            // The settings screen uses request code 101, and an OK result reloads page 1.
	            startActivityForResult(it,101);
	        }
		});	
		
		ImageButton buttonLeft = (ImageButton) this.findViewById(R.id.imageButtonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
	            finish();
	        }
		});	    
        
		listViewZl = (XListView) this.findViewById(R.id.listViewZl);
		// Both pull gestures are enabled; XListView calls back onRefresh and onLoadMore.
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);		
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// 第一行是下拉刷新的表头
					int nCurrent=position-1;
					if (nCurrent >= listItem.size()) {
						System.out.println("found index>size error");
						return;
					}					
					// Remembered so a delete result can flag this id on the server and remove this
					// row.
					nCurrentRow=nCurrent;
					strId=listItem.get(nCurrent).get("id").toString();
					Intent it = new Intent();  
					Bundle bundle =new Bundle();
					bundle.putString("Bh", listItem.get(nCurrent).get("bh").toString());
					it.putExtras(bundle);
		            it.setClass(TsdgActivity.this, BrowTsdgActivity.class);  
		            startActivityForResult(it,100);
				}
		 });
		
		ListZl();
	}
	
	/**
	 * For request 100, an Rb extra of "99" means the record was deleted and anything else reloads
	 * page 1; this branch assumes data carries extras.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){  //如果执行结果是-1，表示执行成功
			if (requestCode==100) {		
				Bundle bundleBack = data.getExtras();
				String strReturn=bundleBack.getString("Rb");
            
				if (strReturn.equals("99")) {
					SetDeleteFlag();
					// The row is removed at once, without waiting for the server call started just
					// above.
					mHandler.sendEmptyMessage(5);
				}
				else {
					nCurrentPage = 1;
					ListZl();
				}
			}
			else if (requestCode==101) {
				nCurrentPage = 1;
				ListZl();				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Requests the page in nCurrentPage; the JSON must carry iTotalPage, iCurrentPage and an
	 * aaData array, and any parse or network error lands in the catch.
	 */
	public void ListZl() {
		if (bFirstView) 
		{
			showWaitDialog();
			bFirstView=false;
		}
		new Thread() {  
            public void run() {  
                try {
                	String urlpath = myApp.getServerIp() + "/tsdgAction!MobileListYz.action?plotbh=" + myApp.getPlotBh()
		    				+ "&housebh=" + myApp.getHouseBh()
		    				+ "&pageindex=" + Integer.toString(nCurrentPage) ;
            		
            		HttpGet httpRequest =new HttpGet(urlpath); 
		            //直接通过HttpClient发送请求,并得到HttpResponse
            		HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
            		 
            		String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
            		JSONObject jsonObjRs=new JSONObject(strResult);
            		nTotalPage = jsonObjRs.getInt("iTotalPage");
            		// The page number echoed by the server decides whether the rows replace the
            		// list or are appended.
            		nCurrentPage = jsonObjRs.getInt("iCurrentPage");
            		JSONArray jsonAryRs=jsonObjRs.getJSONArray("aaData");
            		ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
					
					for (int i = 0; i < jsonAryRs.length(); i++) { 
						JSONObject jsonObj = jsonAryRs.getJSONObject(i); 
				
						String strId = Integer.toString(jsonObj.getInt("id"));
						String strBh = jsonObj.getString("bh");
						String strTsinfo = jsonObj.getString("tsinfo");
						String strMancl = jsonObj.getString("mancl");
						String strMansl = jsonObj.getString("mansl");
						strMancl = strMancl.trim();    
						strMansl = strMansl.trim();
				
						HashMap<String, Object> map = new HashMap<String, Object>();        
						// id is stored as a string, which the row click handler reads back with
						// toString.
						map.put("id", jsonObj.getString("id"));
						map.put("bh", jsonObj.getString("bh"));	
						map.put("tsinfo",jsonObj.getString("tsinfo"));
						map.put("rqzd",jsonObj.getString("rqzd").trim());
						map.put("status",jsonObj.getString("status").trim());
						listItemPage.add(map);
						}	
					
					if (nCurrentPage==1) 
						mHandler.obtainMessage(2, listItemPage).sendToTarget();
					else
						mHandler.obtainMessage(6, listItemPage).sendToTarget();
					
            		} catch(Exception e) {
            			e.printStackTrace();
            			// A failed load-more steps the counter back, so moving from page 2 to a
            			// failed page 3 leaves 2 and the next pull asks for 3 again.
            			if (nCurrentPage > 1) nCurrentPage--;
            			mHandler.sendEmptyMessage(3);
            		}  
            	}  
        }.start(); 
	}
	
	/**
	 * Sends the flag request for strId without a UI callback; the response is ignored and failures
	 * are only printed.
	 */
	public void SetDeleteFlag() {
		new Thread() {  
        public void run() {  
            try {
            	String urlpath = myApp.getServerIp() + "/tsdgAction!MobileSetDeleteFlag.action?id=" + strId ;
            	HttpGet httpRequest =new HttpGet(urlpath); 
	            //直接通过HttpClient发送请求,并得到HttpResponse
        		HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
        		
            	} catch(Exception e) {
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
	
	/**
	 * Looks for an ad image cached as /evleno/adtffj/<Ad_Fjmc> on external storage and downloads
	 * Ad_Fj there if absent, returning its file URI, or null on a bad URL, an I/O error or
	 * unmounted storage.
	 */
	public Uri returnBitMap(String Ad_Fj, String Ad_Fjmc) {
		URL myFileUrl = null;
		Uri mUri;
		String path =Environment.getExternalStorageDirectory().getPath();
		
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
        	File sddir = new File(path+"/evleno/adtffj");

            if (!sddir.exists())
            {
                sddir.mkdirs();
            }
            
        	sddir=new File(path+"/evleno/adtffj/"+Ad_Fjmc);
        	if (sddir.exists()) {
        		mUri=Uri.fromFile(sddir);
        	}
        	else {
        	
			try {
				myFileUrl = new URL(Ad_Fj);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			}
			    
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				// Connects with a five-second timeout.
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				conn.connect();
				// Downloads to a tmp-prefixed name and renames it afterwards, so the exists check
				// above only ever finds a finished download.
				File file = new File(path + "/evleno/adtffj/tmp" +Ad_Fjmc);
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();
				fos.close();
				file.renameTo(sddir);
				mUri=Uri.fromFile(sddir);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
        	}	 
        }
        else {
        	Toast.makeText(TsdgActivity.this, "请先安装好SD卡",        
					Toast.LENGTH_LONG).show();
        	return null;
        }
		
		return mUri;

	} 
	
	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and shows the banner again when an image is configured.
		nCurrentPage = 1;
		ListZl();	
		if (!strAd_Fj.equals(""))
			imageViewAd.setVisibility(View.VISIBLE);		
	}

	@Override
	public void onLoadMore() {

			// Hides the banner while the user pages further down.
			nCurrentPage = nCurrentPage+1;
			ListZl();
			imageViewAd.setVisibility(View.GONE);
	}
	
	/**
	 * For AdPayGoldRb "2", any stored value blocks further claims; for "3", a stored date equal to
	 * today blocks them until the next day; other values claim on every click.
	 */
	public void payGold() {
    	SharedPreferences sharedPreferences = getSharedPreferences("evleno",
				MODE_PRIVATE);
    	String strDgbh=sharedPreferences.getString(strAd_Dgbh, "");
    	
    	JspCalendar dateNow = new JspCalendar();
    	String strDate=dateNow.getDate();
    	
    	if (myApp.getAdPayGoldRb().equals("2")) {
    		if (!strDgbh.equals(""))
    			return;
    	}
    	else if (myApp.getAdPayGoldRb().equals("3")) {
    		if (strDgbh.equals(strDate))
    			return;
    	}
        
		// Today's date is saved before the request, so a failed request still counts as a claim.
		SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(strAd_Dgbh, strDate);
        editor.commit();
        
        new Thread() {
            public void run() {
                try {  
                	String strIDbh=strAd_Dgbh;
                	String urlpath = myApp.getServerIp()+"/mwuserAction!MobilePayGold.action?dgbh="+strIDbh
                			+"&loginbh="+myApp.getLoginBh();
    				HttpGet httpRequest =new HttpGet(urlpath); 
    			
    				//直接通过HttpClient发送请求,并得到HttpResponse
    				HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
    			 
					String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					
					// The body must be a plain integer; anything else throws, is caught, and
					// nothing is credited.
					nPayGold=Integer.parseInt(strResult);
					if (nPayGold > 0) {
						// The credit is updated on the worker thread; only the toast goes through
						// the handler.
						myApp.setCredit(myApp.getCredit()+nPayGold);
						mHandler.sendEmptyMessage(8);
					}
            		} catch(Exception e) {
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
	
	@SuppressLint("NewApi")
	private void setTranslucentStatus(boolean on) {
        // API 21 and newer get a status bar colored with SysTitle; KitKat up to 20 gets a
        // translucent status bar that the tint manager colors.
        if (Build.VERSION.SDK_INT >= 21) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
	
	/**
	 * Shows the overlay that closeWaitDialog hides on result code 2 or 3.
	 */
	public void showWaitDialog() {  
		layoutWait.setVisibility(View.VISIBLE);
		
    }
	
	public void closeWaitDialog() {
		layoutWait.setVisibility(View.GONE);
	}
	
}

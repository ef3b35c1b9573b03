/*
 * Shows a pull-to-refresh, paged list of visitor appointment records for the user's plot and
 * house, with an optional ad banner above it. ListZl fetches a page on a background thread, turns
 * the JSON into row maps, and posts them to mHandler, which changes listItem and the adapter on
 * the UI thread. Tapping a row saves its id and index, then opens a detail screen; if that screen
 * returns RESULT_OK, the row is flagged deleted on the server and removed locally. Tapping the
 * banner calls payGold, which limits rewards through SharedPreferences before asking the server
 * for points, and then opens a target chosen by the ad's type string.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YwcarActivity extends Activity implements XListView.IXListViewListener {

    /**
     * Backing list shared with listItemAdapter; it is only changed inside mHandler, so adapter
     * updates stay on the UI thread.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    SimpleAdapter listItemAdapter;
    XListView listViewZl;
    LinearLayout layoutWait;
    
    ImageView imageViewAd;
    
    /**
     * Index of the last tapped row; message 5 removes this position when the detail screen
     * returns.
     */
    int nCurrentRow;
    /**
     * Server id of the last tapped row, read later by SetDeleteFlag when it builds its request.
     */
    String strId;
    /**
     * Page index sent with each list request; it is replaced by the server's iCurrentPage and
     * stepped back by one after a failed load-more.
     */
    int nCurrentPage;
    int nTotalPage;
    /**
     * Written by payGold's background thread before it sends message 8, and read by the toast for
     * that message.
     */
    int nPayGold;
    /**
     * Makes the full-screen wait overlay appear only for the first load; later refreshes rely on
     * the list's own indicators.
     */
    boolean bFirstView = true;
    private Handler mHandler;
    
    /**
     * These four fields come from positions 0 to 3 of the array returned by GetAdinfo for the Adbh
     * extra.
     */
    String strAd_Url;
    String strAd_Fj;
    String strAd_Dgbh;
    String strAd_UrlRb;
    String strMkmc;
    
    MyApplication myApp;
    
    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ywcar);
        
        // Status bar tinting is applied only on API 19 and above; setTranslucentStatus then picks
        // flags by version.
        if (android.os.Build.VERSION.SDK_INT >= 19)	{    	
        	setTranslucentStatus(true);
        	SystemBarTintManager tintManager = new SystemBarTintManager(this);
        	tintManager.setStatusBarTintEnabled(true);
        	tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
        }
        
        myApp = (MyApplication) getApplication();
        
        Bundle bundle = getIntent().getExtras(); 
        // getExtras() must be non-null here, so the launching Intent has to carry an Adbh extra.
        String strAdbh = bundle.getString("Adbh");
        nCurrentPage = 1;
        bFirstView = true;

        String[] ad = myApp.GetAdinfo(strAdbh);
        strAd_Fj = ad[0];
        strAd_Url = ad[1];
        strAd_Dgbh = ad[2];
        strAd_UrlRb = ad[3];       
        nPayGold = 0;
        
        TextView textTitle = (TextView) findViewById(R.id.textTitle); 
        textTitle.setText("访客预约");
        
       	// These keys must match the map keys that ListZl fills, or the row views stay empty.
       	listItemAdapter = new SimpleAdapter(this,listItem,//数据源   
    			R.layout.itemywcar,   
            		new String[] {"title","message","rqzdlist","status"},   
            		new int[] {R.id.textViewItemTitle,R.id.textViewItemMessage,R.id.textViewItemRqzd,R.id.textViewItemStatus}  
            	);
       	
        this.imageViewAd = (ImageView) findViewById(R.id.imageViewAd);
        ViewGroup.LayoutParams layoutParams = imageViewAd.getLayoutParams(); 
        //设置高度，单位是像素
    	double d = myApp.getiScreenWidthDpi()/3.5556*myApp.getfScreenScale();
    	layoutParams.height = (int)d; 
        //重新设置ImageView宽高
        imageViewAd.setLayoutParams(layoutParams);
        
        this.layoutWait = (LinearLayout) findViewById(R.id.layoutWait);
        
      //获取异步处理结果
	    mHandler = new Handler(){
	    		@Override
	    		public void handleMessage(Message msg) {	
	    			// Message codes: 1 sets the banner from a URI string, 2 replaces the list with
	    			// page 1, 3 reports a failed load, 5 removes the tapped row, 6 appends a later
	    			// page, 8 shows the points earned.
	    			switch(msg.what){
	    			case 1:
	    				if (msg.obj != null) {
	    					imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));
	    				} 
	    				break;
	    			case 2:
	    				closeWaitDialog();
	    				// Page 1 replaces everything, so a refresh drops old rows and any deleted
	    				// rows too.
	    				listItem.clear();
	    			    listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	    			    listItemAdapter.notifyDataSetChanged();
	    			    XListView xlistView = (XListView)listViewZl;
	            	    xlistView.stopRefresh();
	            	    xlistView.setRefreshTime(new JspCalendar().getDateTime());
	            	    
	    			    break;
	    			// Both indicators are stopped because the failure may come from either a
	    			// pull-to-refresh or a load-more.
	    			case 3:
	    				closeWaitDialog();
	    				Toast.makeText(YwcarActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();  
	    				XListView xlistview = (XListView)listViewZl;
	            	    xlistview.stopRefresh();
	            	    xlistview.stopLoadMore();
	    			    break;
	    			case 5:
	    				// This relies on the list not changing between the tap and the detail
	    				// screen's result, or a different row would be removed.
	    				listItem.remove(nCurrentRow);
	    			    listItemAdapter.notifyDataSetChanged();; 
	    			    break;
	    			case 6:
	    				listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	    			    listItemAdapter.notifyDataSetChanged();
	    			    XListView xlist = (XListView)listViewZl;
	            	    xlist.stopLoadMore();
	    			    break;  
                    case 8:
                    	Toast.makeText(YwcarActivity.this, "您本次点击广告获得积分:"+Integer.toString(nPayGold)+"个", Toast.LENGTH_LONG).show();  
                        break;                              
	    			}
	            	super.handleMessage(msg);    
	    		 }    
	    	};
        
        // An empty attachment name means the ad has no image, and the banner is hidden.
        if (!strAd_Fj.equals("")) {     
        	Glide.with(this).load(myApp.getServerIp()+"/adtffj/"+strAd_Fj).into(imageViewAd);
        }  
        else {
        	//整个隐藏
        	imageViewAd.setVisibility(View.GONE);
        }
               
        imageViewAd.setOnClickListener(new View.OnClickListener() {    
        	public void onClick(View v) {
        		// Points are requested before the URL check, so a click on an ad with no link can
        		// still earn points.
        		payGold();
        		if (strAd_Url.equals("")) return;
        		// The ad type string picks the destination by exact match; any type not listed
        		// falls through and is opened as a web address.
        		if (strAd_UrlRb.equals("商品")) { 
        			Intent intent = new Intent();  
        			Bundle bundle = new Bundle();  
        			bundle.putString("Wzbh", strAd_Url);  
        			intent.putExtras(bundle);
        			intent.setClass(YwcarActivity.this, BrowWzdaActivity.class);                        			                     			
        			startActivity(intent);            			
        		}
        		else if (strAd_UrlRb.equals("商品类别")) { 
        			Intent intent = new Intent();  
        			Bundle bundle = new Bundle();  
        			bundle.putString("Wzrb", strAd_Url);  
        			bundle.putString("SellerBh", "");  
        			bundle.putString("Find", "");  
        			intent.putExtras(bundle);
        			intent.setClass(YwcarActivity.this, WzdaActivity.class);                        			                     			
        			startActivity(intent);  
        		}
        		else if (strAd_UrlRb.equals("商家")) { 
        			Intent intent = new Intent();  
        			Bundle bundle = new Bundle();  
        			bundle.putString("Wzrb", "");  
        			bundle.putString("SellerBh", strAd_Url);  
        			bundle.putString("Find", ""); 
        			intent.putExtras(bundle);
        			intent.setClass(YwcarActivity.this, WzdaActivity.class);                        			                     			
        			startActivity(intent);  
        		}
        		else if (strAd_UrlRb.equals("图片")) { 
        			Intent intent = new Intent();  
        			Bundle bundle = new Bundle();  
        			bundle.putString("FileRb", "广告");  
        			bundle.putString("FileName", strAd_Url);   
        			intent.putExtras(bundle);
        			intent.setClass(YwcarActivity.this, BrowPhotoActivity.class);                        			                     			
        			startActivity(intent);  
        		}
        		else {
        			Intent intent = new Intent();        
        			intent.setData(Uri.parse(strAd_Url));//Url 就是你要打开的网址
        			intent.setAction(Intent.ACTION_VIEW);
        			startActivity(intent); //启动浏览器
        		}     			
            }    			
        }); 
        
   	    // Opens the settings screen with request code 101; a RESULT_OK return reloads the list
   	    // from page 1.
   	    ImageButton im = (ImageButton)this.findViewById(R.id.imageButtonRight);
   	    im.setOnClickListener(new View.OnClickListener() {    
       		public void onClick(View v) {
       			Intent intent = new Intent();  
       			Bundle bundle = new Bundle();  
       			intent.putExtras(bundle);
       			intent.setClass(YwcarActivity.this, SetYwcarActivity.class);                        			                     			
       			startActivityForResult(intent, 101);                        			
            }    			
       	});
   	    
   	    ImageButton imageButtonLeft = (ImageButton)this.findViewById(R.id.imageButtonLeft);
   	    imageButtonLeft.setOnClickListener(new View.OnClickListener() {    
       		public void onClick(View v) {
       			finish();
            }    			
       	});
        
        listViewZl=(XListView)findViewById(R.id.listViewZl);
        listViewZl.setPullLoadEnable(true);
        listViewZl.setPullRefreshEnable(true);
        listViewZl.setXListViewListener(this);
        listViewZl.setAdapter(listItemAdapter);
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int found,  
                    long id) {  
            	// Positions are shifted by one for the XListView header row; positions at or past
            	// the list size, such as the footer, are ignored.
            	int index = found - 1;
            	
                if (index >= listItem.size()) {
           		    System.out.println("found index>size error");           			 
           		    return;
           	    } 
             	
            	// strId and nCurrentRow are kept so that onActivityResult can delete this row once
            	// the detail screen reports success.
            	strId=listItem.get(index).get("id").toString();                	
       		    nCurrentRow = index;
       		                		    
       		   	Intent intent = new Intent();  
       		 	Bundle bundle = new Bundle();  
       		 	// The raw fields saved by ListZl are passed on, not the formatted display strings.
       		 	bundle.putString("Bh", listItem.get(index).get("bh").toString());  
       		 	bundle.putString("Rqzd", listItem.get(index).get("rqzd").toString());  
       		 	bundle.putString("Cpzbh", listItem.get(index).get("cpzbh").toString());  
       		 	bundle.putString("Fkname", listItem.get(index).get("fkname").toString());
       		 	bundle.putString("Fksex", listItem.get(index).get("fksex").toString());
       		 	bundle.putString("Fkrq", listItem.get(index).get("fkrq").toString());
       		 	bundle.putString("Rqsp", listItem.get(index).get("rqsp").toString());
       		 	intent.putExtras(bundle);
       			intent.setClass(YwcarActivity.this, BrowYwcarActivity.class);                        			                     			
       			startActivityForResult(intent, 100);
            }  
        });  
        
        ListZl();
   }
	
   @Override  
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
       if (resultCode == RESULT_OK) { 
           switch (requestCode) { 
           case 100: 
           	   // The server call runs on its own thread, and the row is removed at once whatever
           	   // that call's outcome.
           	   SetDeleteFlag() ;
    			mHandler.sendEmptyMessage(5);
           	   break;
           case 101: 
           	    nCurrentPage = 1;
        	    ListZl();
           		break;  
           }
           

       } 
       super.onActivityResult(requestCode, resultCode, intent); 
   }
      
   /**
    * Fetches page nCurrentPage from the server, builds one map per record, and reports to
    * mHandler: message 2 for page 1, 6 for later pages, 3 on any exception.
    */
   public void ListZl(){
	   if (bFirstView){
		   showWaitDialog();
		   bFirstView = false;
	   }
	   
	   new Thread(){   
		   public void run() {   
		       try {
		    	   	// The plot, house and page index are added to the query string without
		    	   	// encoding.
		    	   	String path = myApp.getServerIp() + "/ywcarAction!MobileListYz.action?plotbh=" + myApp.getPlotBh() + "&housebh=" + myApp.getHouseBh() + "&pageindex=" + Integer.toString(nCurrentPage);    
               	    HttpGet request = new HttpGet(path); 

               	    HttpClient httpClient = new DefaultHttpClient();     
                    HttpResponse response = httpClient.execute(request); 
    	            String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");   

    	            JSONObject jsonObject = new JSONObject(strResult);

    	            // Both page values come from the server, so nCurrentPage ends up as whatever
    	            // page the server says it returned.
    	            nTotalPage = jsonObject.getInt("iTotalPage");
    	            nCurrentPage = jsonObject.getInt("iCurrentPage");
    	            JSONArray array = jsonObject.getJSONArray("aaData");

                	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
            	    for (int i=0;i<array.length();i++){
            	    	JSONObject jo = array.getJSONObject(i); 
            	    	// The detail fields are also saved under their own keys, which the item
            	    	// click reads back when building the detail Intent.
            	    	String id = Integer.toString(jo.getInt("id"));
            	    	String status = jo.getString("mansp");
            	    	String status_str = "";
            	    	
            	    	String message = "访客姓名:"+jo.getString("fkname")+"\r\n"+"访客性别:"+jo.getString("fksex")+"\r\n"+"车牌号:"+jo.getString("cpzbh");
            	    	
                	    HashMap<String, Object> map = new HashMap<String, Object>();     
                	    map.put("id",id);
                	    map.put("title","到访日期:"+jo.getString("fkrq"));
                	    map.put("message", message);
                	    map.put("rqzdlist","申请日期:"+jo.getString("rqzd"));
                	    map.put("bh",jo.getString("bh"));
                	    map.put("rqzd",jo.getString("rqzd"));
                	    map.put("cpzbh",jo.getString("cpzbh"));
                	    map.put("fkname",jo.getString("fkname"));
                	    map.put("fksex",jo.getString("fksex"));
                	    map.put("fkrq",jo.getString("fkrq"));
                	    map.put("rqsp",jo.getString("rqsp"));
                	    
                	    // An empty mansp value marks the record as pending approval; any other
                	    // value shows it as approved.
                	    if (status.equals("")) status_str = "待审批";
                	    else status_str = "已审批";                	    
                	    map.put("status","状态:"+status_str);
                	    listItemPage.add(map);
            	    }

            	    // The branch uses the server's page number, so a page-1 reply always replaces
            	    // the list, even after a load-more.
            	    if (nCurrentPage == 1) mHandler.obtainMessage(2, listItemPage).sendToTarget();
	   			    else mHandler.obtainMessage(6, listItemPage).sendToTarget();	        
	   			    
    	    	    } catch (Exception e) {     
                       e.printStackTrace();
                       // Stepping back lets the next pull retry the same page; for example, a
                       // failed load of page 3 resets the index to 2, and the next load-more asks
                       // for 3 again.
                       if (nCurrentPage > 1) nCurrentPage--;
                       mHandler.sendEmptyMessage(3);
            }    
        }    
    }.start();    	
   }  
      
   /**
    * Sends the delete request for strId on a background thread; the response is not read, and
    * errors are only printed.
    */
   public void SetDeleteFlag(){   	
	   new Thread(){   
		   public void run() {   
		       try {
		    	   	String path = myApp.getServerIp() + "/ywcarAction!MobileSetDeleteFlag.action?id=" + strId;    
					HttpGet request = new HttpGet(path);     				 
					HttpClient httpClient = new DefaultHttpClient();  
					HttpResponse response = httpClient.execute(request);   					 
				} catch (Exception e) {     
                       e.printStackTrace();
				} 
		   }    
	   }.start();    	
   }  
   
   
   /**
    * A refresh starts again from page 1 and shows the banner again if the ad has an image.
    */
   public void onRefresh(){   
   	nCurrentPage = 1;
   	ListZl();
   	//修改界面显示
   	if (!strAd_Fj.equals("")) {    	
   		imageViewAd.setVisibility(View.VISIBLE);    	
   	}
   }
   
   public void onLoadMore(){   
   	// The page number goes up before the request; ListZl undoes this if the request fails.
   	nCurrentPage = nCurrentPage +1;
   	ListZl();
   	
   	// The banner is hidden while later pages are loaded.
   	imageViewAd.setVisibility(View.GONE);
   }
   
   /**
    * Limits rewards per ad through the date saved under strAd_Dgbh: mode "2" allows one award
    * ever, mode "3" one per calendar day, and any other mode no limit.
    */
   public void payGold(){   	
   	SharedPreferences prefsPrivate = getSharedPreferences("evleno", 0);
   	String pre_runcount = prefsPrivate.getString(strAd_Dgbh, "");
   	
   	JspCalendar nowTime = new JspCalendar();   
	String strDate = nowTime.getDate();
   	
	if (myApp.getAdPayGoldRb().equals("2")) {
    	if (!pre_runcount.equals("")) return;         
    } 
    else if (myApp.getAdPayGoldRb().equals("3")) {//3:一天一次   
       	// In mode 3, a saved date equal to today returns early; a date from an earlier day lets
       	// the award go ahead and saves today's date instead.
       	if (pre_runcount.equals(strDate)) return;
    }
	
   	// The date is saved before the request, so a failed network call still uses up the allowance.
   	SharedPreferences.Editor editor = prefsPrivate.edit();
   	editor.putString(strAd_Dgbh, strDate);
	editor.commit();
    	
	   new Thread(){   
		   public void run() {   
		       try {
		    	   	String path = myApp.getServerIp() + "/mwuserAction!MobilePayGold.action?dgbh=" + strAd_Dgbh + "&loginbh=" + myApp.getLoginBh() ;    
					HttpGet request = new HttpGet(path); 	     				 
					HttpClient httpClient = new DefaultHttpClient();  
					HttpResponse response = httpClient.execute(request); 
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
		            // A reply that is not a number throws, is caught below, and leaves nPayGold
		            // unchanged, so no toast is shown.
		            nPayGold = Integer.parseInt(strResult); 
		            if (nPayGold>0) mHandler.sendEmptyMessage(8);  
					 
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
  
	/**
	 * Returns a file URI for FileName cached under evleno/adtffj on external storage, downloading
	 * it first if it is missing; returns null if storage is not mounted or the download throws
	 * IOException.
	 */
	public Uri returnBitMap(String url, String FileName) {
 		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
 		String dirPath = sdcardPath + "/evleno/adtffj";
 		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
 			File file = new File(dirPath);
 			if (!file.exists()) {
 				file.mkdirs();
 			}
 			// An existing cached file is returned without checking its content.
 			file = new File(dirPath+"/"+FileName);
 			if (file.exists()) {
	 			return Uri.fromFile(file);
 			}
 			else {
 				InputStream is = null; 
 				OutputStream os = null; 
 				try { 
                    URL tempurl = new URL(url); 
                    HttpURLConnection conn = (HttpURLConnection) tempurl 
                                    .openConnection(); 
                    // Only the connect phase has a 5000 ms timeout; reads can block with no limit.
                    conn.setConnectTimeout(5000);    
           			conn.setDoInput(true);   
                    conn.connect();  
 		        	
                    // The download goes to a file with a tmp prefix and is renamed into place only
                    // after it finishes, so a half-downloaded file never sits under the final
                    // name.
                    File recverFile = new File(dirPath+"/tmp"+FileName); 
                    is = conn.getInputStream();   
                    os = new FileOutputStream(recverFile);  
                    byte[] buffer = new byte[1024]; 
                    int ch = 0; 
                    while ((ch = is.read(buffer)) != -1) {  
                            os.write(buffer, 0, ch); 
                    } 
                    is.close(); 
                    os.close(); 
                    recverFile.renameTo(file); 
                    return Uri.fromFile(file);
                    
 				} catch (IOException e) { 
 				    e.printStackTrace(); 
 				} 
 			} 
 			return null;
 		 } 
 		 else {
 		 	Toast.makeText(this, "请先安装好SD卡", Toast.LENGTH_LONG).show();  
 		 	return null;
 		 } 
 	}
	
    @Override
 	public void onResume() {
        super.onResume();
    }
 	
    @Override
 	public void onPause() {
        super.onPause();
    }
    
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// On Lollipop and later, the window draws its own system bar background with the SysTitle
		// color; on KitKat only translucent status is set, and the tint manager in onCreate colors
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			win.setStatusBarColor(getResources().getColor(R.color.SysTitle));

		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
    }
    
  /**
   * Shows the full-screen wait overlay; closeWaitDialog hides it when messages 2 or 3 arrive.
   */
  public void showWaitDialog() {    	
    	layoutWait.setVisibility(View.VISIBLE);    	
    }
    
    public void closeWaitDialog() {
    	layoutWait.setVisibility(View.GONE); 
    }
}

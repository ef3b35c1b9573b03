/*
 * Shows a paged list of mail notices for the user's plot and house, with an optional ad banner
 * above the list. ListZl, Ybqj, SetDeleteFlag and payGold each start a thread that sends an HTTP
 * GET to the server. Their results come back as numbered messages to mHandler, and only mHandler
 * changes listItem and the views, on the main thread. Tapping a row stores strId and nCurrentRow
 * and opens BrowMailActivity. Its result then triggers SetDeleteFlag or Ybqj, which act on that
 * stored row. An ad click first goes through payGold, which limits rewards using
 * SharedPreferences.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MailActivity extends Activity implements XListView.IXListViewListener {
	LinearLayout layoutWait;
	ImageView imageViewAd;
	/**
	 * Points credited by the last rewarded ad click; the payGold thread sets it before posting
	 * message 8, so the toast shows the value just parsed.
	 */
	int nPayGold;
	XListView listViewZl;
	int nTotalPage;
	/**
	 * Page that ListZl asks for next: onRefresh resets it to 1, onLoadMore increments it, and the
	 * loader thread overwrites it with the server's iCurrentPage.
	 */
	int nCurrentPage;
	/**
	 * Makes only the first ListZl call show the wait overlay; later loads rely on the list's own
	 * refresh and load-more indicators.
	 */
	boolean  bFirstView;
	MyApplication myApp;
	/**
	 * Server id of the row last tapped; Ybqj and SetDeleteFlag send it, so a tap must come before
	 * either call.
	 */
	String strId;
	/**
	 * Index in listItem of the row last tapped; messages 4 and 5 change or remove this index, so
	 * it must still match strId when the server replies.
	 */
	int nCurrentRow;
	SimpleAdapter listItemAdapter;
	 /**
	  * Backing list of listItemAdapter; background threads build their own page lists and hand
	  * them over in messages, so this list only changes inside mHandler.
	  */
	 ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
	 /**
	  * Ad values read by position from myApp.GetAdinfo: banner file name, link target, ad number
	  * used as the reward key, and link kind that picks the click target.
	  */
	 String strAd_Fj;
	 String strAd_Url;
	 String strAd_Dgbh;
   String strAd_UrlRb;
 /** 主线程Handler 
  * 用于将从服务器获取的消息显示出来 
  */  
 private Handler mHandler;  
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail);

		// Below API 19 the window keeps its default look; from 19 on the status bar is made
		// translucent and tinted through SystemBarTintManager.
		if (Build.VERSION.SDK_INT < 19) {
			
		} else {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		myApp=(MyApplication)getApplication();
		
		Intent intent1 = this.getIntent();
		// The caller must pass extras holding Mkmc (the title text) and Adbh (the ad key); with no
		// extras, bundle is null and the getString calls below throw.
		Bundle bundle = intent1.getExtras();//bundle是接收另一个Activity传来的值的。

		bFirstView=true;
		nCurrentPage=1;
		TextView textViewTitle=(TextView)findViewById(R.id.textTitle);
		textViewTitle.setText(bundle.getString("Mkmc"));
		
		// Binds each row map's title, message, author and logo keys to the row views; logo holds a
		// drawable resource id, which SimpleAdapter sets on the ImageView.
		listItemAdapter = new SimpleAdapter(this,listItem, R.layout.itemmail,
				   new String[] {"title","message","author","logo"},
                 new int[] {R.id.textViewItemTitle,R.id.textViewItemMessage,R.id.textViewItemAuthor,R.id.imageLogo  }
             );

		String[] strAdresult = myApp.GetAdinfo(bundle.getString("Adbh"));
		strAd_Fj=strAdresult[0];
		strAd_Url=strAdresult[1];
		strAd_Dgbh=strAdresult[2];
	  strAd_UrlRb=strAdresult[3];
		
		imageViewAd=(ImageView)findViewById(R.id.imageViewAd);
		ViewGroup.LayoutParams para;
		para = imageViewAd.getLayoutParams();
		// Height is width divided by 3.5556, times the scale; e.g. width 360 and scale 2.0 give
		// 360/3.5556 ≈ 101.25, times 2 = 202.5, cast down to 202 pixels.
		para.height=(int)((double)myApp.getiScreenWidthDpi()/(double)3.5556*(double)myApp.getfScreenScale());
		imageViewAd.setLayoutParams(para);
		
		layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
		
	    //主线程中有Handler对象，当子线程通知主线程更新（新消息）时，利用这个句柄显示出来
	    mHandler = new Handler()  
	    {  
	        @SuppressWarnings("unchecked")
			@Override  
	        public void handleMessage(Message msg)  
	        {  

	        	switch (msg.what)  
	            {  
	        	  case 1:
	        	  	if (msg.obj != null) {
	                String strFileName=msg.obj.toString();
		          	imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));
	        	  	}
	        	  	break;
	        	  case 2:
	        		  closeWaitDialog();
	        		  // Clearing first makes a refresh replace the rows instead of adding a second
	        		  // copy of page 1.
	        		  listItem.clear();
	        		  listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	        		  listItemAdapter.notifyDataSetChanged();
		          	listViewZl.stopRefresh();
		          	listViewZl.setRefreshTime(new JspCalendar().getDateTime());
		          	break;
	        	  case 3:
	        		  closeWaitDialog();
	        		  Toast.makeText(MailActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
	        		  // Both indicators are stopped because the failed load may have come from
	        		  // either a pull-to-refresh or a load-more.
	        		  listViewZl.stopRefresh();
	        		  listViewZl.stopLoadMore();
	        		  break;
	        	  case 4:
	        		  // Updates the tapped row locally to match what the server now records: take
	        		  // date is now, taker is the login number, and the logo switches to the taken
	        		  // icon, with no reload.
	        		  listItem.get(nCurrentRow).put("rqqj",new JspCalendar().getDateTime());
	        		  listItem.get(nCurrentRow).put("manqj",myApp.getLoginBh());
	        		  listItem.get(nCurrentRow).put("logo",R.drawable.maillogoyqj);
	        		  listItemAdapter.notifyDataSetChanged();
	        		  break;
	        	  case 5:
	        		  // Removes by index, so nCurrentRow must still point at the row whose id
	        		  // SetDeleteFlag sent.
	        		  listItem.remove(nCurrentRow);
	        		  listItemAdapter.notifyDataSetChanged();
		          	break;
	        	  case 6:
	        		  listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	        		  listItemAdapter.notifyDataSetChanged();
		          	listViewZl.stopLoadMore();
	        		  break;
	        	  case 8:
	        		  Toast.makeText(MailActivity.this, "您本次点击广告获得积分:"+Integer.toString(nPayGold)+"个", Toast.LENGTH_LONG).show();
	        		  break;
	        	  case 9:
	        		  String strName=msg.obj.toString();
	      				Intent intent = new Intent();
	      				Bundle bundle = new Bundle();
	      				bundle.putString("ImageURI", strName);
	      				intent.putExtras(bundle);
	      				intent.setClass(MailActivity.this, BrowPhotoActivity.class);
	      				startActivity(intent);
	        		  break;
	            }  
	            super.handleMessage(msg);  
	        }  
	          
	    }; 
	    
	    // An empty file name means there is no ad: the banner is hidden, and onRefresh leaves it
	    // hidden.
	    if(!strAd_Fj.equals("")) {
	    	Glide.with(this).load(myApp.getServerIp()+"/adtffj/"+strAd_Fj).into(imageViewAd);
	    } else {
	    	imageViewAd.setVisibility(View.GONE);
	    }
	    
	    imageViewAd.setOnClickListener(new View.OnClickListener() {
   			@Override
				public void onClick(View v) {
   				// The reward is tried on every click before the link check, so ads with no link
   				// still go through payGold.
   				payGold();
   				if (strAd_Url.equals("")){
   					return;
   				}
   				
			 		// strAd_UrlRb picks the target: a goods record by number, a goods list
			 		// filtered by category, a goods list filtered by seller, a full-screen
			 		// picture, or else strAd_Url opened as a URI by any app that handles
			 		// ACTION_VIEW.
			 		if (strAd_UrlRb.equals("商品")){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("Wzbh", strAd_Url);
						intent.putExtras(bundle);
						intent.setClass(MailActivity.this,BrowWzdaActivity.class);
						startActivity(intent);	
			 		} else if (strAd_UrlRb.equals("商品类别")){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("Wzrb", strAd_Url);
						bundle.putString("SellerBh", "");
						bundle.putString("Find", "");
						intent.putExtras(bundle);
						intent.setClass(MailActivity.this,WzdaActivity.class);
						startActivity(intent);
			 		} else if (strAd_UrlRb.equals("商家")){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("Wzrb", "");
						bundle.putString("SellerBh", strAd_Url);
						bundle.putString("Find", "");
						intent.putExtras(bundle);
						intent.setClass(MailActivity.this,WzdaActivity.class);
						startActivity(intent);
			 		} else if (strAd_UrlRb.equals("图片")){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("FileRb", "广告");
						bundle.putString("FileName", strAd_Url);
						intent.putExtras(bundle);
						intent.setClass(MailActivity.this,BrowPhotoActivity.class);
						startActivity(intent);		 			 			
			 		} else {
				  		Intent it = new Intent();   
				  		it.setData(Uri.parse(strAd_Url));   
				  		it.setAction(Intent.ACTION_VIEW);   
				  		MailActivity.this.startActivity(it);			 			 			
			 		}  
	  		}
			});
		
		ImageButton imagebuttonCancel = (ImageButton) findViewById(R.id.imageButtonLeft);
	  imagebuttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MailActivity.this.finish();
			}
		});
		
		listViewZl=(XListView) findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		// Makes this activity receive the list's onRefresh and onLoadMore callbacks.
		listViewZl.setXListViewListener(this);
	
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					  int nFoundIndex;
					  
					  // the list header occupies position 0
					  nFoundIndex=position-1;
					  // Ignores taps on the footer, which sits past the last row; e.g. with 10
					  // rows the footer is at position 11, giving index 10, which equals the size.
					  if (nFoundIndex>= listItem.size())
					  		{
					  			System.out.println("found index>size error");
					  			return;		
					  		}
						// Id and index are kept in fields because the follow-up server call runs
						// only after BrowMailActivity returns its result.
						strId=listItem.get(nFoundIndex).get("id").toString();
						nCurrentRow =nFoundIndex; 
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Every key read here is filled for each row by ListZl, so toString never
						// meets a missing value for rows loaded there.
						bundle.putString("Bh", listItem.get(nFoundIndex).get("bh").toString());
						bundle.putString("Rqzd", listItem.get(nFoundIndex).get("rqzd").toString());
						bundle.putString("Jsxm", listItem.get(nFoundIndex).get("jsxm").toString());
						bundle.putString("Serial", listItem.get(nFoundIndex).get("serial").toString());
						bundle.putString("Rb", listItem.get(nFoundIndex).get("rb").toString());
						bundle.putString("Fjdz", listItem.get(nFoundIndex).get("fjdz").toString());
						bundle.putString("Kddw", listItem.get(nFoundIndex).get("kddw").toString());
						bundle.putString("Rqqj", listItem.get(nFoundIndex).get("rqqj").toString());
						bundle.putString("Manqj", listItem.get(nFoundIndex).get("manqj").toString());
						intent.putExtras(bundle);
						intent.setClass(MailActivity.this,BrowMailActivity.class);
						// Request code 102 is the one onActivityResult checks before it acts.
						startActivityForResult(intent,102);
				}
		});	
	
		ListZl();
	}

	/**
	 * Loads page nCurrentPage on a new thread and posts the rows to mHandler; callers set
	 * nCurrentPage before calling.
	 */
	public void ListZl() {
		if (bFirstView) {
			showWaitDialog();
			bFirstView=false;
		}

		Thread objThread = new Thread() {  
		@Override  
		       public void run() {
		
		           try {
		           	String strUrl=myApp.getServerIp()+"/mailAction!MobileListYz.action?plotbh="+myApp.getPlotBh()
		           		  +"&housebh="+myApp.getHouseBh()
		           			+"&pageindex="+Integer.toString(nCurrentPage);
		           		
		        	 	HttpGet request = new HttpGet(strUrl);
		           	HttpResponse response = new DefaultHttpClient().execute(request);
		           	
		           	HttpEntity entity = response.getEntity();
		           	String strResult = EntityUtils.toString(entity, "UTF-8");
		               //json对象
		               JSONObject object=new JSONObject(strResult);  
		               // The server's page numbers replace the local ones, so the page index it
		               // returns decides below whether rows replace or extend the list.
		               nTotalPage=object.getInt("iTotalPage");
		               nCurrentPage=object.getInt("iCurrentPage");
		               JSONArray jsonArray=object.getJSONArray("aaData");
		               ArrayList<HashMap<String, Object>> listItemPage=new ArrayList<HashMap<String, Object>>();  
		               for (int i = 0; i < jsonArray.length(); i++){  
		                   JSONObject jsonObject=jsonArray.getJSONObject(i);  
		  				    HashMap<String, Object> map ;
		  					String strId = Integer.toString(jsonObject.getInt("id"));
		  					String strTitle = jsonObject.getString("rb");
		  					// Joins receiver, number, sender address and carrier into one labelled
		  					// text, with CRLF between lines, for the message view.
		  					String strMessage = "接收人:"+jsonObject.getString("jsxm")+"\r\n单号:"+jsonObject.getString("serial")+"\r\n发件地址:"+jsonObject.getString("fjdz")+"\r\n物流公司:"+jsonObject.getString("kddw");
		  					String strAuthor = "通知日期:"+jsonObject.getString("rqzd");
		  					// Trimmed so a blank taker counts as empty, which means not yet taken
		  					// and picks the new-mail icon.
		  					String strYqj = jsonObject.getString("manqj").trim();
		  					map=new HashMap<String, Object>();
		  					map.put("id", strId);
		  					map.put("title",strTitle);
		  					map.put("message", strMessage);
		  					map.put("author", strAuthor);   
		  					map.put("manqj", strYqj);
		  					map.put("bh",jsonObject.getString("bh"));
		  					map.put("rqzd",jsonObject.getString("rqzd"));
		  					map.put("rb",jsonObject.getString("rb"));
		  					map.put("jsxm",jsonObject.getString("jsxm"));
		  					map.put("fjdz",jsonObject.getString("fjdz"));
		  					map.put("kddw",jsonObject.getString("kddw"));
		  					map.put("serial",jsonObject.getString("serial"));
		  					map.put("rqqj",jsonObject.getString("rqqj"));
		  					if (strYqj.equals("")) {
		  						map.put("logo",R.drawable.mailnew);        
		  					} else {
		  						map.put("logo", R.drawable.mail); 
		  					}
		  					listItemPage.add(map);
		               }

		               // Page 1 replaces the whole list (code 2); any other page is appended (code
		               // 6).
		               if (nCurrentPage==1) {
		                 	mHandler.obtainMessage(2, listItemPage).sendToTarget();
		               } else {
			               	mHandler.obtainMessage(6, listItemPage).sendToTarget();
		               }
		               
		               // Returning here skips the failure steps below, which run only after an
		               // exception.
		               return;
		           } catch (Exception e) {
		               e.printStackTrace();
		           }
		           // Undoes the step made by onLoadMore so the next load-more asks for the same
		           // page again; e.g. a failed request for page 3 leaves nCurrentPage at 2.
		           if (nCurrentPage > 1) nCurrentPage--;
		           mHandler.sendEmptyMessage(3);  
		       }  
		   };  
		   objThread.start(); 
	}
	
	/**
	 * Tells the server that the tapped mail was taken for the house, then posts code 4 to update
	 * that row; on failure nothing is posted and the row stays as it was.
	 */
	public void Ybqj(){
		 Thread objThread = new Thread() {  
		        @Override  
		       public void run() {
		            try {
		            	String strUrl=myApp.getServerIp()+"/mailAction!MobileYbqj.action?id="+strId
		            			+"&housebh="+myApp.getHouseBh();
		            	HttpGet request = new HttpGet(strUrl);
		            	new DefaultHttpClient().execute(request);
		            	
		            	mHandler.sendEmptyMessage(4);
		            	return;
		            } catch (Exception e) {
		                e.printStackTrace();
		            }    
		        }  
		    };  
		    objThread.start();
	}
	
	/**
	 * Sends the delete flag for strId, then posts code 5 to drop the row; on failure the row stays
	 * in the list.
	 */
	public void SetDeleteFlag(){
		 Thread objThread = new Thread() {  
		        @Override  
		       public void run() {
		            try {
		            	String strUrl=myApp.getServerIp()+"/mailAction!MobileSetDeleteFlag.action?id="+strId;
		            	HttpGet request = new HttpGet(strUrl);
		            	new DefaultHttpClient().execute(request);
		            	
		            	mHandler.sendEmptyMessage(5);
		            	return;
		            } catch (Exception e) {
		                e.printStackTrace();
		            }    
		        }  
		    };  
		    objThread.start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	//广告位文件
	public  Uri returnBitMap(String url,String strFileName){  
		// Returns a local URI for the ad file, downloading it only when it is not already under
		// evleno/adtffj on external storage; returns null if storage is not mounted, the URL is
		// malformed or the download fails.
		String path = Environment.getExternalStorageDirectory().getPath();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File fileDir=new File(path+"/evleno/adtffj");
			if(!fileDir.exists()){
				fileDir.mkdirs();
			}	
		} else {
			Toast.makeText(MailActivity.this,
			   		"请先安装好SD卡", 1).show();
			return null;
		}
		
		// A file already saved under this name is reused, with no network request.
		File myFile=new File(path+"/evleno/adtffj/"+strFileName);
		if (myFile.exists()) {
			return Uri.fromFile(myFile);
		}
		
		URL myFileUrl=null;  
		try{  
			myFileUrl= new URL(url);  
		}catch (MalformedURLException e){  
			e.printStackTrace();  
			return null;
		}  
		try{  
			HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();  
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);  
			conn.connect();  
			
			// Bytes go to a file with a tmp prefix that is renamed only after the copy ends, so a
			// broken download never leaves a partial file under the name checked above.
			File file1=new File(path+"/evleno/adtffj/"+"tmp"+strFileName);
			InputStream is = conn.getInputStream(); 
			FileOutputStream fos = new FileOutputStream(file1);
			int len = 0;
			byte[] arr = new byte[1024];
			// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
			while ((len = is.read(arr)) != -1) {
				fos.write(arr, 0, len);
			}
			is.close();
			fos.close();

			file1.renameTo(myFile);
		}catch (IOException e) {  
			e.printStackTrace();  
			return null;
		}  
		
		return Uri.fromFile(myFile);  
	} 	
	
	@Override
	public void onRefresh() {
		// Resets to page 1, whose result replaces the list, and shows the banner again when there
		// is an ad.
		nCurrentPage=1;
		ListZl();
		
		if (!strAd_Fj.equals("")) {
			imageViewAd.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page and hides the banner while paging down; a failed load steps the
		// page back in ListZl.
		nCurrentPage++;
		ListZl();
		imageViewAd.setVisibility(View.GONE);
	}
	
	/**
	 * Rewards an ad click depending on myApp.getAdPayGoldRb: "2" once per ad ever, "3" once per ad
	 * per day, any other value on every click.
	 */
	public void payGold(){
		SharedPreferences preferences = getSharedPreferences("evleno", MODE_PRIVATE); 
		// The stored value for each ad number is the date of its last rewarded click, or empty if
		// it was never rewarded.
		String strGoldBh=preferences.getString(strAd_Dgbh,"");
	  String strNow = new JspCalendar().getDate();

	  if (myApp.getAdPayGoldRb().equals("2")){ //仅用户第一次点击广告触发付金积分方式
	  	if (!strGoldBh.equals("")){
	  		return;
	  	}
	  } else if (myApp.getAdPayGoldRb().equals("3")) { //每广告每天给予一次付金币机会方式
	  	// E.g. a stored date equal to today's getDate string returns here, while yesterday's date
	  	// lets the reward go ahead.
	  	if (strGoldBh.equals(strNow)){
	  		return;
	  	}
	  }

		// The date is saved before the request is sent, so a failed request still uses up that
		// click's chance.
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putString(strAd_Dgbh,strNow);
		editor.commit();
		
		//对付金积分xml文件进行修改控制
		//strAd_Dgbh 保存付金的点击广告编号
		Thread objThread = new Thread() {  
		        @Override  
		       public void run() {
		            try {
		            String strDgbh=strAd_Dgbh;
		            String strUrl=myApp.getServerIp()+"/houseAction!MobilePayGold.action?dgbh="+strDgbh
		            		+"&plotbh="+myApp.getPlotBh()
		            		+"&loginbh="+myApp.getLoginBh();
		            	
		        	 	HttpGet request = new HttpGet(strUrl);
		           	HttpResponse response = new DefaultHttpClient().execute(request);
		           	
		           	HttpEntity entity = response.getEntity();

		           	String strResult = EntityUtils.toString(entity, "UTF-8");
		           	// The response body must be an integer; otherwise parseInt throws, and nothing
		           	// is credited or shown.
		           	nPayGold=Integer.parseInt(strResult);
		           	
		           	if (nPayGold>0){
		           		// Credit is added locally only for a positive amount, and only then is the
		           		// toast posted.
		           		myApp.setCredit(myApp.getCredit()+nPayGold);
		           		
		               mHandler.sendEmptyMessage(8);  		           		
		           	}
		            } catch (Exception e) {
		                e.printStackTrace();
		            }    
		        }  
		    };  
		    objThread.start();
	}
	
  private void setTranslucentStatus(boolean on) {
    // On API 21 and up the window draws the status bar itself in the SysTitle color; on 19 and 20
    // only the translucent status flag is set.
    if (Build.VERSION.SDK_INT >= 21) {
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        win.setStatusBarColor(getResources().getColor(R.color.SysTitle));

    } else {
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }	 
  
	public void showWaitDialog(){ 
		// Shows the overlay that covers the list until the first load posts code 2 or 3.
		layoutWait.setVisibility(View.VISIBLE);
	}

	public void closeWaitDialog(){ 
		layoutWait.setVisibility(View.GONE);
	}
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)  
			{

			// Acts only on RESULT_OK from request 102; result Rb "1" deletes the mail, "2" marks
			// it taken, and any other value does nothing.
			if(resultCode==RESULT_OK&&requestCode==102)  {

				Bundle bundle = data.getExtras(); 
				String strRb=bundle.getString("Rb");
				
				if (strRb.equals("1")){
					SetDeleteFlag();
				} else if (strRb.equals("2")){
					Ybqj();
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
}

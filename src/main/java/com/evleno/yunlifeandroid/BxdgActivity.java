/*
 * Lists the current house's records from the server page by page in a pull-to-refresh XListView,
 * with an optional ad banner above it. ListZl fetches a page on a worker thread and posts it to
 * mHandler. The handler replaces the list for page 1, appends for later pages, or reports failure,
 * and ends the list's refresh or load-more state. nCurrentPage is shared: the UI callbacks set it
 * before a fetch, and the worker overwrites it with the server's page index or rolls it back on
 * error. Row taps and the settings button open child screens for a result that either reloads page
 * 1 or removes the tapped row. A banner tap first runs payGold, which may credit points, and then
 * navigates according to the ad's target kind.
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

public class BxdgActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Backing list of the adapter. It is only changed on the UI thread through the handler; the
	 * worker builds a separate page list and hands it over in the message.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemAdapter;
	String strMkmc,strId;
	MyApplication myApp;
	ImageView imageViewAd;
	LinearLayout layoutWait;
	/**
	 * nCurrentRow is the list index of the last tapped row, which message 5 removes. nPayGold is
	 * written by the payGold worker and read by message 8.
	 */
	int nCurrentRow,nCurrentPage,nTotalPage,nPayGold;
	String strAd_Fj,strAd_Url,strAd_Dgbh,strAd_UrlRb;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bxdg);
		//状态栏着色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明化状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);//状态栏颜色
		}
		myApp=(MyApplication)this.getApplication();
		final Bundle bundle = this.getIntent().getExtras();
		strMkmc=bundle.getString("Mkmc");
		nCurrentPage=1;
		bFirstView=true;
		// The array must hold at least four entries, read by position: the image file name, the
		// target, the ad id used as preference key and server parameter, and the target kind. All
		// four must be non-null, because they are later compared with equals.
		String AdAry[]=myApp.GetAdinfo(bundle.getString("Adbh"));
		strAd_Fj=AdAry[0];
		strAd_Url=AdAry[1];
		strAd_Dgbh=AdAry[2];
		strAd_UrlRb=AdAry[3];
		nPayGold=0;
        
        TextView TextTitle;
        TextTitle=(TextView)findViewById(R.id.textTitle);
        TextTitle.setText(strMkmc);
		listItemAdapter = new SimpleAdapter(BxdgActivity.this, listItem,
				R.layout.itembxdg,
				new String[] { "rb","bh","rqzd","status" },
				new int[] { R.id.textViewItemRb,R.id.textViewItemBh,R.id.textViewItemRqzd,R.id.textViewItemStatus });
		
        imageViewAd=(ImageView)findViewById(R.id.imageViewAd);
        ViewGroup.LayoutParams para;
        para = imageViewAd.getLayoutParams();
        // Banner height in pixels is the width in dpi divided by 3.5556, times the screen scale.
        // For example, 360 and 3.0 give 360/3.5556 ≈ 101.25, times 3 = 303.75, cast to 303.
        para.height=(int) (myApp.getiScreenWidthDpi()/3.5556*myApp.getfScreenScale());
        imageViewAd.setLayoutParams(para);
        layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
				case 1:
					// obj is a URI string; a null obj leaves the banner unchanged.
					if (msg.obj!=null){
						imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));
					}
					break;
				case 2:
					closeWaitDialog();
					// Message 2 carries page 1, so the whole list is replaced rather than appended
					// to.
					listItem.clear();
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
					//完成刷新
					listViewZl.stopRefresh();
					//完成刷新时间
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 3:
					closeWaitDialog();
					Toast.makeText(BxdgActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				case 5:
					// Relies on nCurrentRow set by the row tap before the detail screen was
					// opened.
					listItem.remove(nCurrentRow);
					listItemAdapter.notifyDataSetChanged();
					break;
				case 6:
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
					//完成更多刷新
					listViewZl.stopLoadMore();
					break;
				case 8:
					Toast.makeText(BxdgActivity.this, "您本次点击广告获得积分:"+Integer.toString(nPayGold)+"个", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		// An empty image name hides the banner. onRefresh uses the same test to decide whether to
		// show it again.
		if (!strAd_Fj.equals("")){
			Glide.with(this).load(myApp.getServerIp()+"/adtffj/"+strAd_Fj).into(imageViewAd);
		}else{
			imageViewAd.setVisibility(View.GONE);
		}
		imageViewAd.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// payGold runs on every tap before any navigation; its own checks decide whether a
    			// request is sent.
    			payGold();
    			if(strAd_Url.equals("")){

    			}else{
					// The target kind picks the screen: "商品" opens item detail, "商品类别" a category
					// list, "商家" a seller list and "图片" the photo viewer. Any other kind treats
					// strAd_Url as a URI for ACTION_VIEW. An empty strAd_Url navigates nowhere.
					if(strAd_UrlRb.equals("商品")){
						Intent mIntent=new Intent();
						Bundle mBundle=new Bundle();
						mBundle.putString("Wzbh", strAd_Url);
						mIntent.putExtras(mBundle);
						mIntent.setClass(BxdgActivity.this, BrowWzdaActivity.class);
						BxdgActivity.this.startActivity(mIntent);
					}else if (strAd_UrlRb.equals("商品类别")) {
						Intent mIntent=new Intent();
						Bundle mBundle=new Bundle();
						mBundle.putString("Wzrb", strAd_Url);
						mBundle.putString("SellerBh", "");
						mBundle.putString("Find", "");
						mIntent.putExtras(mBundle);
						mIntent.setClass(BxdgActivity.this, WzdaActivity.class);
						BxdgActivity.this.startActivity(mIntent);
					}else if (strAd_UrlRb.equals("商家")) {
						Intent mIntent=new Intent();
						Bundle mBundle=new Bundle();
						mBundle.putString("Wzrb", "");
						mBundle.putString("SellerBh", strAd_Url);
						mBundle.putString("Find", "");
						mIntent.putExtras(mBundle);
						mIntent.setClass(BxdgActivity.this, WzdaActivity.class);
						BxdgActivity.this.startActivity(mIntent);
					}else if (strAd_UrlRb.equals("图片")){
						Intent mIntent=new Intent();
						Bundle mBundle=new Bundle();
						mBundle.putString("FileRb", "广告");
						mBundle.putString("FileName", strAd_Url);
						mIntent.putExtras(mBundle);
						mIntent.setClass(BxdgActivity.this, BrowPhotoActivity.class);
						BxdgActivity.this.startActivity(mIntent);
					}else{
						Intent intent = new Intent();
						intent.setData(Uri.parse(strAd_Url));
						intent.setAction(Intent.ACTION_VIEW);
						BxdgActivity.this.startActivity(intent);
					}
    			}
    		}        
    	});
        ImageButton ImageButtonRight;
        ImageButtonRight=(ImageButton)findViewById(R.id.imageButtonRight);
        ImageButtonRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent mIntent=new Intent();
				Bundle mBundle=new Bundle();
				mIntent.putExtras(mBundle);
				mIntent.setClass(BxdgActivity.this, SetBxdgActivity.class);
				// Request code 101: any OK result from the settings screen reloads page 1.
				BxdgActivity.this.startActivityForResult(mIntent, 101);				
			}
		});
		ImageButton ImageButtonLeft;
        ImageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
        ImageButtonLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				BxdgActivity.this.finish();	
			}
		});
		//初始化listViewZl
		listViewZl = (XListView) findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	           @Override  
	           public void onItemClick(AdapterView<?> parent, View view, int position,  
	                   long id) {
				   // Positions count one leading row before the data, so position 1 maps to index
				   // 0. Taps on rows outside the data range are ignored.
				   int index=position-1;
				   if(index<0||index>=listItem.size()){
					   System.out.println("found index>size error");
					   return;
				   } 
	           	nCurrentRow=index;
	           	// strId is kept so SetDeleteFlag can target this record after the detail screen
	           	// returns.
	           	strId=listItem.get(index).get("id").toString();
				Intent mIntent=new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("Bh", listItem.get(index).get("bh").toString());
			    
			    mIntent.putExtras(mBundle);      
			    mIntent.setClass(BxdgActivity.this, BrowBxdgActivity.class);      
			    BxdgActivity.this.startActivityForResult(mIntent, 100);
	           }  
	});
		//数据填充到表格
		ListZl();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {   
		// Only RESULT_OK results are handled; any other result changes nothing.
		if (resultCode == RESULT_OK) {   
			if (requestCode==100){
				Bundle bundle = intent.getExtras();   
				// The result must carry a non-null "Rb". A value of "99" removes the row both on
				// the server and locally; any other value reloads page 1.
				if(bundle.getString("Rb").equals("99")){
					// The delete request is not awaited. The row is removed locally at once,
					// whatever the server answers.
					SetDeleteFlag();
					mHandler.sendEmptyMessage(5);
				}else{
					nCurrentPage=1;
					ListZl();
				}
			}else if(requestCode==101){
				nCurrentPage=1;
				ListZl();
			}
		}   
		super.onActivityResult(requestCode, resultCode, intent); 
	}
	
	XListView listViewZl;
	boolean bFirstView=true;	
	private Handler mHandler;
	public void ListZl(){
		// The wait overlay only appears for the very first load; later loads rely on the list's
		// own refresh indicators.
		if (bFirstView){
			showWaitDialog();
			bFirstView=false;
		}
		new Thread(){
			@Override
			public void run() {
				try {
					String path = myApp.getServerIp()+"/bxdgAction!MobileListYz.action?plotbh="+myApp.getPlotBh()+"&housebh="+myApp.getHouseBh()+"&pageindex="+Integer.toString(nCurrentPage);
					HttpGet mHttpGet = new HttpGet(path);
					HttpResponse mHttpResponse = new DefaultHttpClient().execute(mHttpGet);
					String strResult=EntityUtils.toString(mHttpResponse.getEntity(), HTTP.UTF_8);
					JSONObject jsonObject =new JSONObject(strResult);
					// The server's page numbers overwrite the local ones, so the next load-more
					// continues from the page actually returned.
					nTotalPage=jsonObject.getInt("iTotalPage");
					nCurrentPage=jsonObject.getInt("iCurrentPage");
					JSONArray jsonArray=jsonObject.getJSONArray("aaData");
					ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>(); 
						map.put("id", jsonObject1.getString("id"));
						map.put("rb", jsonObject1.getString("rb"));
						map.put("bh", jsonObject1.getString("bh"));
						map.put("rqzd", jsonObject1.getString("rqzd"));
						map.put("status", jsonObject1.getString("status"));
						listItemPage.add(map);
					}
					// Page 1 replaces the list (message 2); any later page is appended (message
					// 6).
					if (nCurrentPage==1){
						mHandler.obtainMessage(2, listItemPage).sendToTarget();
					}else{
						mHandler.obtainMessage(6, listItemPage).sendToTarget();
					}
				} catch (Exception e) {
					//网络异常
					e.printStackTrace();
					// A failed load-more rolls the page back, so the next attempt asks for the
					// same page again. For example, if page 3 fails the counter returns to 2, and
					// the next load-more requests 3. Page 1 is never decremented.
					if (nCurrentPage > 1) nCurrentPage--;
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();			
	}
	public void SetDeleteFlag(){
		new Thread() {
			@Override
			public void run() {
				try {
					// Fire-and-forget request; a failure is only printed and the row stays removed
					// locally.
					String path=myApp.getServerIp()+"/bxdgAction!MobileSetDeleteFlag.action?id="+strId;
					HttpGet mHttpGet = new HttpGet(path);
					new DefaultHttpClient().execute(mHttpGet);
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
	 * Caches an image under evleno/adtffj on external storage and returns its file URI. An
	 * existing file is returned without any network access. A new download goes to "tmp"+name and
	 * is renamed only after the copy completes, so the final name never holds a partial file. It
	 * returns null on an IO error or when storage is not mounted.
	 */
	public Uri returnBitMap(String url,String name) {
		String pathDir = Environment.getExternalStorageDirectory().getPath();//获取跟目录
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {   // 已挂载  
        	File path = new File(pathDir+"/evleno/adtffj");
    		if (!path.exists()){
    			path.mkdirs();
    		}
    		File pathFile = new File(pathDir+"/evleno/adtffj/"+name);
    		if(pathFile.exists()){
    			return Uri.fromFile(pathFile);
    		}else{
                try {
                    URL aURL = new URL(url);
                    HttpURLConnection hc = (HttpURLConnection) aURL.openConnection();
    				hc.setConnectTimeout(5000);
    				hc.setDoInput(true);
    				hc.connect();
                    File pathFile1 = new File(pathDir+"/evleno/adtffj/tmp"+name);
                    InputStream inputStream = hc.getInputStream();
                    FileOutputStream fos = new FileOutputStream(pathFile1);
                    byte[] buffer = new byte[1024];    
                    int len = 0;    
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((len = inputStream.read(buffer)) != -1) {    
                           fos.write(buffer, 0, len); 
                    } 
                    inputStream.close();
                    fos.close();
                    pathFile1.renameTo(pathFile);
                    return Uri.fromFile(pathFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
    			return null;
    		}
        }else{  
        	Toast.makeText(BxdgActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();  
        	return null;
        }   
	}
	//刷新
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1 and shows the banner again if an image exists; load-more
		// hides it.
		nCurrentPage=1;
		ListZl();
		if (!strAd_Fj.equals("")){
			imageViewAd.setVisibility(View.VISIBLE);
		}
	}
	//更多
	@Override
	public void onLoadMore() {
		// The page is advanced before the fetch; ListZl steps it back if the request fails.
		nCurrentPage=nCurrentPage+1;
		ListZl();
		imageViewAd.setVisibility(View.GONE);
	}
	public void payGold(){
		SharedPreferences sp =getSharedPreferences("evleno", 0);
		String strValue=sp.getString(strAd_Dgbh, "");
		JspCalendar jc=new JspCalendar();
		String currentTime =jc.getDate();
		// With AdPayGoldRb "2", any stored value blocks the request, so each ad pays once per
		// install. With "3", a stored date equal to today blocks it, so each ad pays once a day.
		// Any other value pays on every tap. The date is stored before the request, so a failed
		// request still counts as used.
		if (myApp.getAdPayGoldRb().equals("2")){
			if(!strValue.equals("")){
				return;
			}
		}else if (myApp.getAdPayGoldRb().equals("3")){
			if(strValue.equals(currentTime)){
				return;
			}
		}
		SharedPreferences.Editor ed=sp.edit();
		ed.putString(strAd_Dgbh, currentTime);
		ed.commit();
		new Thread() {
			@Override
			public void run() {
				try {
					String path=myApp.getServerIp()+"/mwuserAction!MobilePayGold.action?dgbh="+strAd_Dgbh+"&loginbh="+myApp.getLoginBh();
					HttpGet mHttpGet = new HttpGet(path);
					HttpResponse mHttpResponse = new DefaultHttpClient().execute(mHttpGet);
					String strResult=EntityUtils.toString(mHttpResponse.getEntity(), HTTP.UTF_8);
					// The response body must be a plain integer; otherwise parseInt throws and the
					// error is only printed. Only a positive amount is added to the credit and
					// shown through message 8.
					nPayGold=Integer.parseInt(strResult);
					if (nPayGold>0){
						myApp.setCredit(myApp.getCredit()+nPayGold);
						mHandler.sendEmptyMessage(8);
					}
				} catch (Exception e) {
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
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// From Lollipop on, the window draws the status bar background itself in SysTitle and
		// clears the translucent flag. On KitKat only the translucent flag is set, and the tint
		// manager in onCreate paints behind it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.setStatusBarColor(getResources().getColor(R.color.SysTitle));
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * layoutWait is a full overlay toggled by visibility; closeWaitDialog runs on both success and
	 * failure of a page-1 load.
	 */
	public void showWaitDialog(){
		layoutWait.setVisibility(View.VISIBLE);
	}
	public void closeWaitDialog(){
		layoutWait.setVisibility(View.GONE);
	}
}

/*
 * Shows a paged list of items fetched from the server, with an ad banner above it whose click can
 * earn gold and opens a target chosen by the ad's type. onCreate wires up the views and a
 * main-thread Handler, then loads page one. ListZl fetches a page on a worker thread and posts the
 * parsed rows back as message 3 (replace the list) or 5 (append to it), or 4 on failure.
 * nCurrentPage is shared by the pull-to-refresh and load-more callbacks and that worker thread.
 * payGold throttles rewards per ad through SharedPreferences before asking the server.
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

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SqhdActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Backing data for listItemAdapter; it is changed only inside the Handler, so the adapter is
	 * always notified on the UI thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemAdapter;

	int nScreenWidth;
	int nScreenHeight;
	/**
	 * Set from iTotalPage each time a page loads successfully.
	 */
	int nTotalPage;
	/**
	 * Requested page number; the server's iCurrentPage overwrites it after each successful load.
	 */
	int nCurrentPage;// 当前页
	/**
	 * Gold awarded for the last ad click, written by the payGold worker thread and shown by
	 * message 8.
	 */
	int nPayGold;

	XListView listViewZl;

	TextView textTitle;
	ImageView imageViewAd;

	LinearLayout layoutWait;

	String strImageURI;
	String strAd_Fj;
	String strAd_Url;
	String strAd_Dgbh;
	String strAd_UrlRb;
	String strAdPayGoldRb;

	String strMkmc;

	MyApplication myApp; // 全局自定义对象

	private Handler mHandler;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sqhd);

		/* 状态栏颜色 */
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			this.setTranslucentStatus(true);
			// 创建状态栏的管理实例
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 设置一个颜色给系统栏
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		myApp = (MyApplication) getApplication();
		Bundle bundle = this.getIntent().getExtras();
		// Both extras, Mkmc and Adbh, are read without a null check, so the starting Intent must
		// carry a bundle.
		strMkmc = bundle.getString("Mkmc");

		String strAdxxbh = bundle.getString("Adbh");
		// The returned array must have at least four entries: the image file, the target, the key
		// used for gold, and the target type.
		String[] strAd = myApp.GetAdinfo(strAdxxbh);
		strAd_Fj = strAd[0];
		strAd_Url = strAd[1];
		strAd_Dgbh = strAd[2];
		strAd_UrlRb = strAd[3];
		strAdPayGoldRb = myApp.getAdPayGoldRb();

		nPayGold = 0;

		strMkmc = bundle.getString("Mkmc");
		nCurrentPage = 1;

		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(bundle.getString("Mkmc"));

		/* 添加Item到数据中 */
		listItemAdapter = new SimpleAdapter(this, listItem, R.layout.itemsqhd,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "title", "rq", "address", "rqzd" },
				// ListItem的XML文件里面的四个TextView ID
				new int[] { R.id.textViewItemTitle, R.id.textViewItemRq,
						R.id.textViewItemAddress, R.id.textViewItemRqzd });

		imageViewAd = (ImageView) findViewById(R.id.imageViewAd);
		ViewGroup.LayoutParams linearParams = (ViewGroup.LayoutParams) imageViewAd
				.getLayoutParams(); // 取广告图片控件当前的布局参数
		// Height in pixels is the screen width divided by 3.5556, times the scale; for example 360
		// / 3.5556 ≈ 101.25, times 3.0 gives 303.75, truncated to 303.
		linearParams.height = (int) (myApp.getiScreenWidthDpi() / 3.5556 * myApp
				.getfScreenScale());// 按屏幕宽度设置控件的高
		imageViewAd.setLayoutParams(linearParams);

		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);

		// Created on the UI thread, so handleMessage runs there and worker threads post all view
		// changes through it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:// 返回图片地址
					strImageURI = msg.obj.toString();
					imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));
					break;
				// Page one replaces the whole list, so a refresh never leaves stale rows behind.
				case 3:// ListView第一页
					closeWaitDialog();

					listItem.clear();
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);

					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl
							.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 4:// 数据失败
					closeWaitDialog();
					Toast.makeText(SqhdActivity.this, "获取数据失败，请重试!",
							Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				// Later pages are appended and the wait overlay is left alone.
				case 5:// ListView非第一页
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopLoadMore();
					break;
				case 8:// 奖励积分
					Toast.makeText(
							SqhdActivity.this,
							"您本次点击广告获得积分:" + Integer.toString(nPayGold) + "个",
							Toast.LENGTH_LONG).show();
					break;
				// Opens the photo viewer with the URI carried in the message.
				case 9:
					strImageURI = msg.obj.toString();
	    			Intent intent5 = new Intent();
	    			Bundle bundle5 = new Bundle();
	    			bundle5.putString("ImageURI", strImageURI);
	    			intent5.putExtras(bundle5);
	    			intent5.setClass(SqhdActivity.this, BrowPhotoActivity.class);
	    			startActivity(intent5);				
					break;
				}
				super.handleMessage(msg);
			}
		};

		// With no image file, the banner is hidden and never loaded.
		if (!strAd_Fj.equals("")) {
			Glide.with(this).load(myApp.getServerIp()+"/adtffj/" + strAd_Fj)
					.into(imageViewAd);			
		} else {
			imageViewAd.setVisibility(View.GONE);
		}

		imageViewAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Gold is attempted on every click, even when the ad has no target and the handler
            	// returns at once.
            	payGold();
            	
            	if (strAd_Url.equals("")) {
            		return;
            	} else if (strAd_UrlRb.equals("商品")) {
        			Intent intent = new Intent();
        			Bundle bundle = new Bundle();
        			bundle.putString("Wzbh", strAd_Url);
        			intent.putExtras(bundle);
        			intent.setClass(SqhdActivity.this, BrowWzdaActivity.class);
        			startActivity(intent);
            	} else if (strAd_UrlRb.equals("商品类别")) {
        			Intent intent = new Intent();
        			Bundle bundle = new Bundle();
        			bundle.putString("Wzrb", strAd_Url);
        			bundle.putString("SellerBh", "");
        			bundle.putString("Find", "");
        			intent.putExtras(bundle);
        			intent.setClass(SqhdActivity.this, WzdaActivity.class);
        			startActivity(intent);
            	} else if (strAd_UrlRb.equals("商家")) {
        			Intent intent = new Intent();
        			Bundle bundle = new Bundle();
        			bundle.putString("Wzrb", "");
        			bundle.putString("SellerBh", strAd_Url);
        			bundle.putString("Find", "");
        			intent.putExtras(bundle);
        			intent.setClass(SqhdActivity.this, WzdaActivity.class);
        			startActivity(intent);
            	} else if (strAd_UrlRb.equals("图片")) {
        			Intent intent = new Intent();
        			Bundle bundle = new Bundle();
        			bundle.putString("FileRb", "广告");
        			bundle.putString("FileName", strAd_Url);
        			intent.putExtras(bundle);
        			intent.setClass(SqhdActivity.this, BrowPhotoActivity.class);
        			startActivity(intent);
            	} else {
					Intent intent = new Intent();     
			        intent.setData(Uri.parse(strAd_Url));
			        intent.setAction("android.intent.action.VIEW");  
			        startActivity(intent);            		
            	}
            }
        });
		
		/* 头部返回 */
		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listViewZl = (XListView) findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position counts one leading row before the data, so position 1 maps to listItem
				// index 0; clicks past the last row are ignored.
				if (position - 1 >= listItem.size()) {
					System.out.println("found index>size error");
					return;
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Bh",
						listItem.get(position - 1).get("bh").toString());
				intent.putExtras(bundle);
				intent.setClass(SqhdActivity.this, BrowSqhdActivity.class);
				startActivity(intent);
			}
		});

		ListZl();
	}

	/**
	 * The request runs on a new thread for each call, so overlapping refresh and load-more calls
	 * can finish in any order.
	 */
	public void ListZl() {
		// Keeps the requested page so it can be restored if this request fails.
		final int nPage = nCurrentPage;
		new Thread() {
			@Override
			public void run() {
				try {

					String path = myApp.getServerIp()
							+ "/sqhdAction!MobileList.action" + "?plotbh="
							+ myApp.getPlotBh() + "&pageindex="
							+ Integer.toString(nCurrentPage);

					HttpGet request = new HttpGet(path);
					String strResult = EntityUtils.toString(
							new DefaultHttpClient().execute(request).getEntity(), "UTF-8");
					JSONObject jsonObject = new JSONObject(strResult);

					// The JSON must contain iTotalPage, iCurrentPage and aaData; if any is
					// missing, an exception jumps to the failure branch.
					nTotalPage = jsonObject.getInt("iTotalPage");
					nCurrentPage = jsonObject.getInt("iCurrentPage");
					JSONArray array = jsonObject.getJSONArray("aaData");

					ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();// 本页数据

					// Each row must have id, bh, title, rq, address and rqzd; one missing key
					// fails the whole page.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						int id = obj.getInt("id");
						String idStr = Integer.toString(id);

						String title = obj.getString("title");
						String info = obj.getString("info");
						String rqzd = obj.getString("rqzd");
						String rqzdInfo = "发布日期:" + rqzd;

						HashMap<String, Object> map = new HashMap<String, Object>();
						// 向map中添加数据
						map.put("id", obj.getString("id"));
						// bh is what a row click passes to BrowSqhdActivity.
						map.put("bh", obj.getString("bh"));
						map.put("title", obj.getString("title"));
						map.put("rq", obj.getString("rq"));
						map.put("address", obj.getString("address"));
						map.put("rqzd", obj.getString("rqzd"));
						listItemPage.add(map);

					}

					// The server's page number, not the requested one, decides whether the list is
					// replaced or appended.
					if (nCurrentPage == 1) {
						mHandler.obtainMessage(3, listItemPage).sendToTarget();
					} else {
						mHandler.obtainMessage(5, listItemPage).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();

					// Steps back so the next load-more asks for the same page again. For example,
					// page 3 fails and is reset to 2, then onLoadMore raises it to 3. A failed
					// page one stays at 1.
					nCurrentPage = nPage > 1 ? nPage - 1 : 1;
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

    /**
     * Returns a file URI for fName cached in evleno/adtffj on external storage, downloading strUrl
     * into that cache only when the file is not already there. It returns null when storage is not
     * mounted or an IOException occurs.
     */
    public Uri returnBitMap(String strUrl, String fName) {

        Uri uri = null;

        String strSDPath = Environment.getExternalStorageDirectory().getPath(); 
        
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)) {
	        //区分目录存放 
	        File sddir = new  File(strSDPath + "/evleno/adtffj" );
	        if  (!sddir.exists())  { 
	            sddir.mkdirs(); 
	        }  
	        File fimg = new File(strSDPath + "/evleno/adtffj" + "/" + fName);
	        //判断图片是否存在
	        if (fimg.exists()) {
	        	uri = Uri.fromFile(fimg);            	
	        	if (uri != null) {
	        		return uri;
	        	}
	        }	        
	        
	        URL url = null;
	        try {
	            url = new URL(strUrl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();	
				
				// Only connecting is limited, to 5000 ms; reads have no timeout here.
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				conn.connect();
				
		        // The download goes to a file named "tmp" plus fName and is renamed afterwards, so
		        // a partly written file never sits under the cached name.
		        File fimgtmp = new File(strSDPath + "/evleno/adtffj" + "/tmp" + fName);				
				InputStream inp = conn.getInputStream();
	            FileOutputStream fotmp = new FileOutputStream(fimgtmp);
	            int len;  
	            byte[] tmp = new byte[1024];  
	            // Copies in 1024-byte chunks until read returns -1 at end of stream.
	            while((len = inp.read(tmp)) != -1) {  
	            	fotmp.write(tmp, 0, len);  
	            }

	            inp.close();
	            fotmp.close();

				//重命名真实文件
	    		fimgtmp.renameTo(fimg);
	    		fimg = null;
	    		fimg = new File(strSDPath + "/evleno/adtffj" + "/" + fName);
	        	uri = Uri.fromFile(fimg);
	            
	        } catch (IOException e) {
	            e.printStackTrace();
	            return null;
	        } 
        } else {
			Toast.makeText(SqhdActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
			return null;
        }
        
        return uri;
    }

	/**
	 * Pull-to-refresh always restarts at page one, which takes the replace path in the Handler.
	 */
	public void onRefresh() {
		nCurrentPage = 1;
		ListZl();
	}

	/**
	 * Increments before loading; ListZl's failure branch undoes this step.
	 */
	public void onLoadMore() {
		nCurrentPage++;
		ListZl();
	}

	/**
	 * Type "2" pays only on the first ever click of this ad, and type "3" at most once per day.
	 * Any other type pays on every click. The record is kept in the "evleno" preferences, keyed by
	 * strAd_Dgbh, with the click date as the value.
	 */
	public void payGold() {
		SharedPreferences settings = getSharedPreferences("evleno", 0);
		String strGoldPay = settings.getString(strAd_Dgbh, "");
		
		JspCalendar objCal = new JspCalendar();
		final String strDate = objCal.getDate();
		if ("2".equals(strAdPayGoldRb)) {
			if (!strGoldPay.equals("")) {//不是初次点击
				return;
			}
		} else if ("3".equals(strAdPayGoldRb)){
			if (strGoldPay.equals(strDate)) {//当日已经点击
				return;
			}
		}

		// The date is saved before the server request, so the throttle counts this click whatever
		// the request returns.
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(strAd_Dgbh, strDate);
		edit.commit();
		
		new Thread() {
			@Override
			public void run() {
				try {				
					String path = myApp.getServerIp() + "/mwuserAction!MobilePayGold.action" + "?dgbh=" + strAd_Dgbh + "&loginbh=" + myApp.getLoginBh();
						
					HttpGet request = new HttpGet(path);
					String strResult = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(), "UTF-8");
					
					// The response body must be a plain integer; anything else throws and is only
					// logged. A result of zero or less shows nothing.
					nPayGold = Integer.parseInt(strResult);
					
					if (nPayGold > 0) {
						mHandler.sendEmptyMessage(8);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}	
	
	/**
	 * Shows the overlay that message 3 or 4 hides.
	 */
	public void showWaitDialog() {
		layoutWait.setVisibility(View.VISIBLE);
	}

	public void closeWaitDialog() {
		layoutWait.setVisibility(View.GONE);
	}

	/**
	 * Called only on API 19 and above. On 21 and above the status bar color is set directly; on 19
	 * and 20 the bar is only made translucent, and the SystemBarTintManager in onCreate paints it.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		if (Build.VERSION.SDK_INT >= 21) {// API21
			Window win = getWindow();

			win.addFlags(Integer.MIN_VALUE);// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			win.setStatusBarColor(getResources()
					.getColor(R.color.SysTitle));
		} else {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

	}

}

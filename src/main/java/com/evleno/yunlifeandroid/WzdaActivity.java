/*
 * Shows a paged product list fetched from the server, filtered by category, sub-category, seller,
 * search text and a session value, and lets the user add rows to a local SQLite cart or buy one at
 * once. onCreate reads the intent extras, wires every listener, then starts ListZl, GetWzrb and,
 * if a category was passed in, GetSubWzrb. Each of these runs its HTTP call on a new thread and
 * posts a numbered message to mHandler, which updates listItem or builds the category tabs on the
 * UI thread. All filters live in shared fields (strWzrb, strSubWzrb, strSellerBh, strFind, sort
 * labels, strFindXsqgBc, nCurrentPage); each listener changes some of them and calls ListZl again.
 * A row's buy button opens work1, work2 or work3 depending on its sx_1/sx_2 values, and these end
 * in saveCart.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements XListView's refresh and load-more callbacks; onRefresh and onLoadMore page through
 * results only by changing nCurrentPage before calling ListZl.
 */
public class WzdaActivity extends Activity implements XListView.IXListViewListener {

    /**
     * Built in onCreate on the UI thread, so its messages are handled there. Every background
     * thread in this class posts to it, so it must exist before the first ListZl, GetWzrb or
     * payGold call; onCreate creates it well before those calls.
     */
    private Handler mHandler;
	LinearLayout layoutWait,layoutWzrb,layoutXsqgBc;
	LinearLayout layoutXsqg1,layoutXsqg2;
	RelativeLayout layoutXsqg;
	Button buttonXsqg1,buttonXsqg2,buttonSortDj,buttonSortSl,buttonSubWzrbOrg;
	TextView textWzrbOrg,textXsqg1,textXsqg2;
	LinearLayout lineWzrbOrg,layoutSubWzrb;
	PopupWindow popupWindow;
	XListView listViewZl;
	ImageView imageViewAd;
	
	/**
	 * True only until the first ListZl call, so the full-screen wait layout is shown for the
	 * initial load only; later loads rely on the list's own refresh and load-more indicators.
	 */
	boolean bFirstView;
	/**
	 * onCreate replaces missing string extras with "" or "否", and the sort labels are set there
	 * too. ListZl and the listeners call equals on these fields directly, so they must never be
	 * null.
	 */
	String strPhoneList[],strImageURI,strWzrb,strFind,strSellerBh,strSortDj,strSortSl;
	/**
	 * strXsqgBc is the session passed in and never changes after onCreate. strFindXsqgBc is the
	 * session being listed and sent to the server: it starts equal to strXsqgBc and the two
	 * session tabs switch it.
	 */
	String strXsqgBc, strXsqgStart,strFindXsqgBc,strWzrbSellerBh,strSqxd,strSubWzrb;
	HorizontalScrollView scrollViewWzrb;
	ScrollView scrollViewSubWzrb;
	String strAd_Fj,strAd_Url,strAd_Dgbh,strAd_UrlRb;
	/**
	 * nScreenWidth holds the width in dp once onCreate divides by density. nCurrentRow is the
	 * listItem index picked by the last row or buy-button click, and the dialogs later hand it to
	 * saveCart.
	 */
	int nScreenWidth,nCurrentRow;
	float nScreenScale;
	/**
	 * After every successful load, nCurrentPage is overwritten with the server's iCurrentPage and
	 * nTotalPage with iTotalPage.
	 */
	int nTotalPage,nCurrentPage,nPosition;
	MyAdapter listItemAdapter; // 适配器
	/**
	 * Changed only inside mHandler on the UI thread; MyAdapter reads this field directly for its
	 * count, items and row data.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled by GetWzrb with a "全部" entry at index 0, followed by the server's categories; SetWzrb
	 * turns each entry into one tab.
	 */
	ArrayList<HashMap<String, Object>> listWzrb = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listSubWzrb = new ArrayList<HashMap<String, Object>>();
	MyApplication myApp;
	DecimalFormat df = new DecimalFormat("0.00");
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wzda);
		// From API 19 on, the status bar is made translucent and then tinted with SysYellow by the
		// tint manager.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色     
        }
		
		layoutWait=(LinearLayout) findViewById(R.id.layoutWait);
		layoutWzrb=(LinearLayout)findViewById(R.id.layoutWzrb);
		layoutSubWzrb=(LinearLayout)findViewById(R.id.layoutSubWzrb);
		layoutXsqgBc=(LinearLayout)findViewById(R.id.layoutXsqgBc);
		layoutXsqg=(RelativeLayout)findViewById(R.id.layoutXsqg);
		buttonXsqg1=(Button)findViewById(R.id.buttonXsqg1);
		buttonXsqg2=(Button)findViewById(R.id.buttonXsqg2);
		layoutXsqg1=(LinearLayout)findViewById(R.id.layoutXsqg1);
		layoutXsqg2=(LinearLayout)findViewById(R.id.layoutXsqg2);
		textXsqg1=(TextView)findViewById(R.id.textXsqg1);
		textXsqg2=(TextView)findViewById(R.id.textXsqg2);
		myApp=(MyApplication)getApplication();
		// The service phone setting is split on commas into one array element per number.
		strPhoneList=myApp.getServicePhone().split(",");
		Bundle bundle=this.getIntent().getExtras();
		bFirstView = true;
		strWzrb=bundle.getString("Wzrb");
		strFind=bundle.getString("Find");
		strSellerBh=bundle.getString("SellerBh");
		strXsqgStart=bundle.getString("XsqgStart");
		strXsqgBc=bundle.getString("XsqgBc");
		strSqxd=bundle.getString("Sqxd");
		// Missing extras become "" for the filters and "否" for the session flags, so the equals
		// checks below and in ListZl never meet null.
		if(strWzrb==null){strWzrb="";}
		if(strFind==null){strFind="";}
		if(strSellerBh==null){strSellerBh="";}
		if(strXsqgStart==null){strXsqgStart="否";}
		if(strXsqgBc==null){strXsqgBc="否";}
		strFindXsqgBc=strXsqgBc;
		// The header layoutXsqg shows only when XsqgStart is not "否". In that case it shows the
		// XsqgEndTime extra after a fixed label.
		if(strXsqgStart.equals("否")){
			layoutXsqg.setVisibility(View.GONE);
		}else{
			TextView textXsqgEndTime=(TextView) findViewById(R.id.textXsqgEndTime);
			textXsqgEndTime.setText("截止时间:"+bundle.getString("XsqgEndTime"));
		}
		if(strXsqgBc.equals("否")){
			layoutXsqgBc.setVisibility(View.GONE);
		}else{
			// The session buttons show the first five characters of the app's time strings, so a
			// value such as "09:30:00" becomes "09:30". A non-empty time shorter than five
			// characters makes substring throw.
			buttonXsqg1.setText(myApp.getTimeXsqg1().substring(0, 5));
			// The session that was passed in is highlighted in SysYellow and the other one is
			// drawn in SysBlack, the same colours the tab listeners below apply.
			if(strXsqgBc.equals("第一场")){
				buttonXsqg1.setTextColor(getResources().getColor(R.color.SysYellow));
				buttonXsqg2.setTextColor(getResources().getColor(R.color.SysBlack));
				textXsqg1.setTextColor(getResources().getColor(R.color.SysYellow));
				textXsqg2.setTextColor(getResources().getColor(R.color.SysBlack));
			}else{
				buttonXsqg2.setTextColor(getResources().getColor(R.color.SysYellow));
				buttonXsqg1.setTextColor(getResources().getColor(R.color.SysBlack));
				textXsqg2.setTextColor(getResources().getColor(R.color.SysYellow));
				textXsqg1.setTextColor(getResources().getColor(R.color.SysBlack));
			}
			// An empty second time hides the second session tab completely.
			if(myApp.getTimeXsqg2().equals("")){layoutXsqg2.setVisibility(View.GONE);}else{buttonXsqg2.setText(myApp.getTimeXsqg2().substring(0, 5));}
		}
		if(strSqxd==null){strSqxd="否";}
		// Category lookups use the seller from the intent only when Sqxd is "是"; otherwise they
		// use the app's shop seller number.
		if(strSqxd.equals("是")){
			strWzrbSellerBh=strSellerBh;
		}else{
			strWzrbSellerBh=myApp.getShopSellerBh();
		}
		strSubWzrb="";
		// The labels are both the button text and the raw sortdj/sortsl values sent to the server,
		// so the arrow characters are part of the request.
		strSortDj="价格▲";
		strSortSl="销量▼";
		nCurrentPage=1;
		scrollViewWzrb=(HorizontalScrollView) findViewById(R.id.scrollViewWzrb);
		scrollViewSubWzrb=(ScrollView) findViewById(R.id.scrollViewSubWzrb);
		buttonSortDj=(Button) findViewById(R.id.buttonSortDj);
		buttonSortSl=(Button) findViewById(R.id.buttonSortSl);
		// Each click flips the label between "价格▲" and "价格▼", shows it on the button, and reloads
		// from page 1 so the new order replaces the list instead of being appended.
		buttonSortDj.setOnClickListener(new OnClickListener(){
            public void onClick(View arg0){
            	try{
            		if(strSortDj.equals("价格▲")){
            			strSortDj= "价格▼";
            		}else{
            			strSortDj= "价格▲";
            		}
            		buttonSortDj.setText(strSortDj);
            		nCurrentPage=1;
            		ListZl();
            	}catch(Exception e){                 	
                    e.printStackTrace();
            	} 
            }});
		// Starting from "销量▼", the first click sets "销量▲" because the value is not "销量▲", and the
		// next click sets it back; the list then reloads from page 1.
		buttonSortSl.setOnClickListener(new OnClickListener(){
            public void onClick(View arg0){
            	try{
            		if(strSortSl.equals("销量▲")){
            			strSortSl= "销量▼";
            		}else{
            			strSortSl= "销量▲";
            		}
            		buttonSortSl.setText(strSortSl);
            		nCurrentPage=1;
            		ListZl();
            	}catch(Exception e){                 	
                    e.printStackTrace();
            	} 
            }});
		// Selects the first session: it recolours both tabs and sets strFindXsqgBc. When a session
		// has started, the header shows only if this tab matches the session that was passed in.
		// Then page 1 reloads, and getView uses the same comparison to show or hide buy buttons.
		layoutXsqg1.setOnClickListener(new OnClickListener(){
            public void onClick(View arg0){
            	try{
	            	buttonXsqg1.setTextColor(getResources().getColor(R.color.SysYellow));
	    			buttonXsqg2.setTextColor(getResources().getColor(R.color.SysBlack));
	    			textXsqg1.setTextColor(getResources().getColor(R.color.SysYellow));
	    			textXsqg2.setTextColor(getResources().getColor(R.color.SysBlack));
	    			strFindXsqgBc="第一场";
	    			if(strXsqgStart.equals("是")){
	    				if(strXsqgBc.equals(strFindXsqgBc)){
	    					layoutXsqg.setVisibility(View.VISIBLE);
	    				}else{
	    					layoutXsqg.setVisibility(View.GONE);
	    				}
	    			}
	    			nCurrentPage=1;
	    			ListZl();
            	}catch(Exception e){                 	
                    e.printStackTrace();
            	} 
            }});
		// Mirror of the first session tab for "第二场".
		layoutXsqg2.setOnClickListener(new OnClickListener(){
            public void onClick(View arg0){
            	try{
	            	buttonXsqg2.setTextColor(getResources().getColor(R.color.SysYellow));
	    			buttonXsqg1.setTextColor(getResources().getColor(R.color.SysBlack));
	    			textXsqg2.setTextColor(getResources().getColor(R.color.SysYellow));
	    			textXsqg1.setTextColor(getResources().getColor(R.color.SysBlack));
	    			strFindXsqgBc="第二场";
	    			if(strXsqgStart.equals("是")){
	    				if(strXsqgBc.equals(strFindXsqgBc)){
	    					layoutXsqg.setVisibility(View.VISIBLE);
	    				}else{
	    					layoutXsqg.setVisibility(View.GONE);
	    				}
	    			}
	    			nCurrentPage=1;
	    			ListZl();
            	}catch(Exception e){                 	
                    e.printStackTrace();
            	} 
            }});
		// GetAdinfo's result is read by position: 0 is the image file, 1 the click target, 2 the
		// key used by payGold, and 3 the target type.
		String adInfo[]=myApp.GetAdinfo("AD27");
		strAd_Fj=adInfo[0];
		strAd_Url=adInfo[1];
		strAd_Dgbh=adInfo[2];
		strAd_UrlRb=adInfo[3];
		
		//生成适配器，参数：上下文，项，xml文件，项中控件id
		if(!strXsqgBc.equals("否")){
			listItemAdapter = new MyAdapter(this, listItem,R.layout.itemxsqg,
				new String[] {"mc","djlist","buysl","kcsl" },
				new int[] {R.id.textViewItemMc,R.id.textViewItemDj,R.id.textViewItemBuysl,R.id.textViewItemKcsl});
		}else{
			listItemAdapter = new MyAdapter(this, listItem,R.layout.itemwzda,
				new String[] {"mc","djlist","buysl","kcsl" },
				new int[] {R.id.textViewItemMc,R.id.textViewItemDj,R.id.textViewItemBuysl,R.id.textViewItemKcsl});
		}
		// Converts the pixel width to dp and back, so the ad height is width/3.5556 in device
		// pixels. For example, 1080 px at density 3 is 360 dp, 360/3.5556 is about 101.25, times 3
		// gives 303.7, so the height is 303 px.
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		nScreenWidth=dm.widthPixels;
		nScreenScale=dm.density;
		nScreenWidth=(int)(nScreenWidth/nScreenScale);
		imageViewAd=(ImageView) findViewById(R.id.imageViewAd);
		ViewGroup.LayoutParams params0 =(ViewGroup.LayoutParams) imageViewAd.getLayoutParams();
		params0.height = (int) (nScreenWidth/3.5556*nScreenScale);
		imageViewAd.setLayoutParams(params0);
		
		// Message codes: 1 sets an image URI, 2 replaces the list with page 1, 3 reports a load
		// failure, 6 appends a later page, 8 shows the points toast, 9/10 build or fail the
		// category tabs, and 11/12 do the same for sub-categories.
		mHandler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {  
	            case 1:
	            	if(msg.obj!=null){
	            		imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));
	            	}  
	                break;
	            case 2:
	            	// Page 1 result: the whole list is replaced and the pull-to-refresh header
	            	// stops with the current time.
	            	closeWaitDialog();
	    			listItem.clear();
	    			listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	    			listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
	            	break;
	            // Load failure: both the refresh and load-more indicators are stopped, because the
	            // failed call may have come from either one.
	            case 3:
	            	closeWaitDialog();
	    			Toast.makeText(WzdaActivity.this,"获取数据失败，请重试!",Toast.LENGTH_LONG).show();
	    			listViewZl.stopRefresh();
	    			listViewZl.stopLoadMore();
	            	break;
	            case 6:
	            	// Later page: the rows are appended to the existing list and only the
	            	// load-more footer is stopped.
	            	listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
	    			listItemAdapter.notifyDataSetChanged();
					listViewZl.stopLoadMore();
	            	break;
	            case 8:
	            	// nPayGold is written by payGold's thread before it sends this message, so the
	            	// toast shows that thread's parsed value.
	            	Toast.makeText(WzdaActivity.this,"您本次点击广告获得积分:"+Integer.toString(nPayGold)+"个",Toast.LENGTH_LONG).show();
	            	break;
	            case 9:
	            	SetWzrb();
	            	break;
	            case 10:
	            	Toast.makeText(WzdaActivity.this,"获取商品主类时出现错误",Toast.LENGTH_LONG).show();
	            	break;
	            case 11:
	            	SetSubWzrb();
	            	break;
	            case 12:
	            	Toast.makeText(WzdaActivity.this,"获取商品子类时出现错误",Toast.LENGTH_LONG).show();
	            	break;
	            }
	            super.handleMessage(msg);  
	        }  
	          
	    };
	    // The ad image loads from the server's adtffj folder; with no image file the ad view is
	    // hidden, and onRefresh checks the same field before showing it again.
	    if(!strAd_Fj.equals("")){
		    Glide.with(this).load(myApp.getServerIp()+"/adtffj/"+strAd_Fj).into(imageViewAd);
	    }else{
	    	imageViewAd.setVisibility(View.GONE);
	    }
	    
	    // Every ad click calls payGold first, even when the ad has no target. The target type then
	    // decides the action: product opens its detail page, seller or category resets the other
	    // filters and reloads page 1, image opens the photo viewer, and any other type opens
	    // strAd_Url with ACTION_VIEW.
	    imageViewAd.setOnClickListener(new OnClickListener() { 
            public void onClick(View view) { 
        		payGold();
        		if(strAd_Url.equals("")){
        			return;
        		}else if(strAd_UrlRb.equals("商品")){
        			Intent intent = new Intent();
    			    Bundle bundle=new Bundle();
    			    bundle.putString("Wzbh",strAd_Url);
    			    intent.putExtras(bundle);
	 			    intent.setClass(WzdaActivity.this,BrowWzdaActivity.class);
	 			    startActivity(intent);
        		}else if(strAd_UrlRb.equals("商家")){
        			// A seller-type ad narrows the list to that seller but keeps the current
        			// strWzrb category filter.
        			strSellerBh=strAd_Url;
        			strSubWzrb="";
        			strFind="";
        			nCurrentPage=1;
        			ListZl();
        		}else if(strAd_UrlRb.equals("商品类别")){
        			strWzrb=strAd_Url;
        			strSubWzrb="";
        			strFind="";
        			nCurrentPage=1;
        			ListZl();
        		}else if(strAd_UrlRb.equals("图片")){
        			Intent intent = new Intent();
    			    Bundle bundle=new Bundle();
    			    bundle.putString("FileRb", "广告");
    			    bundle.putString("FileName", strAd_Url);
    			    intent.putExtras(bundle);
	 			    intent.setClass(WzdaActivity.this,BrowPhotoActivity.class);
	 			    startActivity(intent);
        		}else{
        			Intent intent = new Intent();
	 			    intent.setData(Uri.parse(strAd_Url));
	 			    intent.setAction(Intent.ACTION_VIEW);
	 			    startActivity(intent);
        		}
            	
            }});
		ImageButton ibBack = (ImageButton)findViewById(R.id.imageButtonLeft);  
		ibBack.setOnClickListener(new OnClickListener() { 
            public void onClick(View view) { 
            	finish(); 
            }});
		ImageButton ibCart = (ImageButton)findViewById(R.id.imageButtonRight);  
		ibCart.setOnClickListener(new OnClickListener() { 
            public void onClick(View view) { 
            	Intent intent = new Intent();
            	Bundle bundle=new Bundle();
    			intent.putExtras(bundle);
        		intent.setClass(WzdaActivity.this,CartActivity.class);
        		startActivity(intent); 
            }}); 
		// On the search action, empty text shows a dialog and stops. Otherwise the text becomes
		// strFind, both category filters are cleared while the seller filter is kept, and page 1
		// loads. Both paths return false, so the IME's default handling still runs.
		final EditText editFind = (EditText) findViewById(R.id.editTextFind);
		editFind.setOnEditorActionListener(new TextView.OnEditorActionListener(){  
		    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event)
            {  
		    	if(keyCode == EditorInfo.IME_ACTION_SEARCH){     		    	
		    		strFind=editFind.getText().toString();
		    		if(strFind.equals("")){
		    			new XksoftAlertDialog(WzdaActivity.this).builder().setTitle("提  示")
						.setMsg("查询条件不能为空!")
						.setPositiveButton("确  定", null).show();
		    			return false;
		    		}	        
		    		strWzrb="";
		    		strSubWzrb="";
			        nCurrentPage=1;
			        ListZl();
		    	}                   
		        return false;  
            }  
        });  
		listViewZl = (XListView) findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		// 添加并且显示
		listViewZl.setAdapter(listItemAdapter);
		// 添加列表点击
		listViewZl.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The click position is reduced by one before indexing listItem, so position 1
				// opens row 0. Positions at or past the list size are ignored, which also covers
				// the footer row.
				int nFind=arg2-1;
				if(nFind>=(listItem.size())){
					System.out.println("found index>size error");
					return;
				}else{
					nCurrentRow=nFind;
				}
				Intent intent = new Intent();
			    Bundle bundle=new Bundle();
			    bundle.putString("Wzbh",listItem.get(nFind).get("bh").toString());
			    intent.putExtras(bundle);
			    intent.setClass(WzdaActivity.this,BrowWzdaActivity.class);
			    startActivity(intent);
			}
		});	
		// The first product load, the top-category load and, when a category came in with the
		// intent, its sub-category load all start in parallel threads; their results come back
		// through mHandler in any order.
		ListZl();
		GetWzrb();
		if(!strWzrb.equals("")){
			GetSubWzrb();
		}else{
			layoutSubWzrb.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds a where clause from the active filters, posts it with paging, sort and session values
	 * to MobileList, and turns the aaData array into row maps. Page 1 results go to mHandler as
	 * message 2 (replace) and later pages as message 6 (append). Any exception sends message 3.
	 */
	public void ListZl(){
		//显示"正在加载..."  
		if (bFirstView) 
		{
			showWaitDialog();
			bFirstView = false;
		}
		
		new Thread() {
            public void run() {
                try {
                	// Conditions are joined with " and " after the first " where ". For example,
                	// strWzrb "A" plus strFind "x'y" gives " where rb='A' and mc like '%x''y%'".
                	// With no filters the clause stays "".
                	String sql="";
                	if(!strWzrb.equals("")){
                		sql=" where rb='"+strWzrb+"'";
                	}
                	if(!strSubWzrb.equals("")){
                		if(sql.equals("")){
                			sql=" where subrb='"+strSubWzrb+"'";
                		}else{
                			sql=sql+" and subrb='"+strSubWzrb+"'";
                		}
                	}
                	if(!strSellerBh.equals("")){
                		if(sql.equals("")){
                			sql=" where sellerbh='"+strSellerBh+"'";
                		}else{
                			sql=sql+" and sellerbh='"+strSellerBh+"'";
                		}
                	}
            		if(!strFind.equals("")){
            			// Single quotes in the search text are doubled before it goes inside the
            			// like pattern; the category, sub-category and seller values are inserted
            			// as they are.
            			String strFindSql = strFind.replace("'", "''");
            			if(sql.equals("")){
                			sql=" where mc like '%"+strFindSql+"%'";
                		}else{
                			sql=sql+" and mc like '%"+strFindSql+"%'";
                		}
            		}
                	// strSellerBh is sent both inside the where clause and as its own sellerbh
                	// parameter; an empty value is still sent.
                	List<NameValuePair> params=new ArrayList<NameValuePair>();//设置查询参数
                	params.add(new BasicNameValuePair("sellerbh", strSellerBh));
                	params.add(new BasicNameValuePair("sql", sql));
        			params.add(new BasicNameValuePair("pageindex", Integer.toString(nCurrentPage)));
        			params.add(new BasicNameValuePair("sortdj", strSortDj));
        			params.add(new BasicNameValuePair("sortsl", strSortSl));
        			params.add(new BasicNameValuePair("xsqg", strFindXsqgBc));
        			params.add(new BasicNameValuePair("sqxd", strSqxd));
                	HttpEntity httpEntity=new UrlEncodedFormEntity(params,"UTF-8");
                	HttpPost httpPost=new HttpPost(myApp.getServerIp()+"/sailwzAction!MobileList.action");//设置访问路径
                	httpPost.setEntity(httpEntity);
                	HttpClient httpClient=new DefaultHttpClient();//模拟浏览器对象
                	HttpResponse httpResponse=httpClient.execute(httpPost);//执行指令
                	String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8"); 
                	JSONObject jsonObject=new JSONObject(strResult);
                	// The server's iCurrentPage replaces the requested page number, and that value
                	// decides below whether the rows replace or extend the list.
                	nTotalPage=jsonObject.getInt("iTotalPage");
                	nCurrentPage=jsonObject.getInt("iCurrentPage");
                	JSONArray jsonArray=jsonObject.getJSONArray("aaData");
                	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
                    // Each item keeps display strings with a label prefix (for example "已售" +
                    // buysls or "￥" + djs) for the adapter, plus the raw bh, seller, sx_1, sx_2,
                    // photosFile and xstg values that getView, the dialogs and saveCart read back.
                    for(int i=0;i<jsonArray.length();i++){
                    	jsonObject=jsonArray.getJSONObject(i);
                    	String strJson_Id=Integer.toString(jsonObject.getInt("id"));
     				    String strJson_Bh=jsonObject.getString("bh");
     				    strJson_Bh=strJson_Bh.trim();
     				    String strJson_SellerBh=jsonObject.getString("sellerbh");
     				    strJson_SellerBh=strJson_SellerBh.trim();
     				    String strJson_SellerMc=jsonObject.getString("sellermc");
     				    strJson_SellerMc=strJson_SellerMc.trim();
     				    String strJson_Mc=jsonObject.getString("mc");
     				    String strJson_Gg=jsonObject.getString("gg");
     				    String strJson_Dw=jsonObject.getString("dw");
     				    String strJson_Dj=jsonObject.getString("djs");
     				    String strJson_Yj=jsonObject.getString("yjs");
     				    String strJson_Sl=jsonObject.getString("sls").trim();
     				    String strJson_Buysl=jsonObject.getString("buysls").trim();
     				    String strJson_Bz=jsonObject.getString("bz");
     				    String strJson_Sx_1=jsonObject.getString("sx_1");
     				    String strJson_Sx_2=jsonObject.getString("sx_2");
     				    String strJson_Photos=jsonObject.getString("photosFile");strJson_Photos=strJson_Photos.trim();
     				    String strJson_Xstg=jsonObject.getString("xstg");
     				    HashMap<String, Object> map=new HashMap<String,Object>();
     				    map.put("id", strJson_Id);
     				    map.put("mc", strJson_Mc);
     				    map.put("buysl", "已售"+strJson_Buysl);
     				    map.put("kcsl", "库存"+strJson_Sl);
     				    map.put("bhlist", "编号:"+strJson_Bh);
     				    map.put("gglist", "规格:"+strJson_Gg);
     				    map.put("dwlist", "单位:"+strJson_Dw);
     				    map.put("djlist", "￥"+strJson_Dj);
     				    map.put("yjlist", "￥"+strJson_Yj);
     				    map.put("bzlist", "备注:"+strJson_Bz);
     				    map.put("sellerlist", "商家:"+jsonObject.getString("sellermc"));
     				    map.put("bh", strJson_Bh);
     				    map.put("sellerbh", strJson_SellerBh);
     				    map.put("sellermc", strJson_SellerMc);
     				    map.put("gg", strJson_Gg);
     				    map.put("dw", strJson_Dw);
     				    map.put("dj", strJson_Dj);
     				    map.put("yj", strJson_Yj);
     				    map.put("bz", strJson_Bz);
     				    map.put("sx_1", strJson_Sx_1);
     				    map.put("sx_2", strJson_Sx_2);
     				    map.put("photosFile", strJson_Photos);
     				    map.put("xstg", strJson_Xstg);
     				    listItemPage.add(map);
    			    }  
                    // The rows are handed to the UI thread rather than added here, so listItem is
                    // only changed by mHandler.
                    if(nCurrentPage==1){
                    	mHandler.obtainMessage(2, listItemPage).sendToTarget();
                    }else{
                    	mHandler.obtainMessage(6, listItemPage).sendToTarget();
                    }  
                } catch (Exception e) {
                	e.printStackTrace();
                	// A failed load-more steps the page back. For example, if page 3 fails,
                	// nCurrentPage returns to 2 and the next pull asks for page 3 again; page 1 is
                	// never stepped below 1.
                	if (nCurrentPage > 1) nCurrentPage--;
                	mHandler.sendEmptyMessage(3);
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
	 * Returns a file Uri for an image cached under external storage at evleno/folderName/fileName
	 * and downloads it first if it is missing. It returns null when the download throws
	 * IOException, or after a toast when storage is not mounted.
	 */
	public Uri returnBitMap(String url,String folderName,String fileName){
		//设置文件夹路径
		String path=Environment.getExternalStorageDirectory().getPath();
		//判断是否存在sdcard
		if("mounted".equals(Environment.getExternalStorageState())){
			//创建目录
			File filePath = new File(path+"/evleno/"+folderName);
			// The folder is created on demand so the FileOutputStream below has a parent
			// directory.
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			File file=new File(path+"/evleno/"+folderName+"/"+fileName);
			// A file already cached is returned without any network access, so an existing name is
			// never downloaded again.
			if(file.exists()){
				return Uri.fromFile(file);
			}
			try {
				URL imageurl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
				// The connect step gives up after 5000 ms; the read has no timeout set here.
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				conn.connect();
				//创建文件
				File tmpFile=new File(path+"/evleno/"+folderName+"/tmp"+fileName);
				//创建流，输入流
				InputStream is = conn.getInputStream();
				//创建多字节写入  输出流
				FileOutputStream fos = new FileOutputStream(tmpFile);
				//读写
				int lenRead = -1;
				// The copy writes into a file prefixed with "tmp" and renames it only after the
				// loop ends, so a download that fails midway leaves nothing under the final name
				// for the cache check above to return.
				byte [] buf = new byte[1024];
				while((lenRead=is.read(buf))!=-1){
					fos.write(buf, 0, lenRead );         
				}
				//关闭流
				is.close();
				fos.close();
				//临时图片更名成正式图片
				tmpFile.renameTo(file);
				return Uri.fromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} 
		}else{
			// With no mounted storage the user is told to install an SD card and the caller
			// receives null.
			Toast.makeText(this,"请先安装好SD卡",Toast.LENGTH_LONG).show();
			return null;
		}
	}

	/**
	 * A pull-to-refresh reloads page 1, and the ad reappears if there is an ad image, undoing the
	 * hiding done by onLoadMore.
	 */
	@Override
	public void onRefresh() {
		nCurrentPage=1;
		ListZl();
		if(!strAd_Fj.equals("")){
			imageViewAd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests the next page and hides the ad so the list has more room; if the request fails,
	 * ListZl steps the page back.
	 */
	@Override
	public void onLoadMore() {
		nCurrentPage++;
		ListZl();
		imageViewAd.setVisibility(View.GONE);
	}
	
	//显示提示框
	public void showWaitDialog(){
		// Shows the wait layout; ListZl calls this only on the first load and message 2 or 3 hides
		// it.
		layoutWait.setVisibility(View.VISIBLE);
	}
	
	//关闭提示框
	public void closeWaitDialog(){
		layoutWait.setVisibility(View.GONE);
	}
	
	/**
	 * Reads listItem from the outer activity for count, item and row data, so the list shown
	 * always matches what mHandler last put there; SimpleAdapter still binds the from/to keys in
	 * each row.
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public int getCount() {
			// Count and item come from the shared listItem, so notifyDataSetChanged after a clear
			// and addAll is enough to show new data.
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View v, ViewGroup parent) {
			// SimpleAdapter fills the four text views; this override then sets the image, the buy
			// and promotion buttons, and their listeners for row i.
			View row = super.getView(i, v, parent);
			ImageView imageview=(ImageView)row.findViewById(R.id.imageLogo);
			// An empty photosFile shows the nophoto drawable; otherwise Glide loads the server
			// address joined with the stored path.
			if(!listItem.get(i).get("photosFile").toString().equals("")){
				String strUrl=myApp.getServerIp()+listItem.get(i).get("photosFile").toString();
				Glide.with(WzdaActivity.this).load(strUrl).into(imageview);
			}else{
				imageview.setImageResource(R.drawable.nophoto); 
			}
			Button imageButtonBuy=(Button) row.findViewById(R.id.imageButtonBuy);
        	// The row index is stored in the tags so a click handler can recover its row after a
        	// view is reused. Making the buttons non-focusable keeps the list's own item click
        	// working for the rest of the row.
        	imageButtonBuy.setTag(i);
        	imageButtonBuy.setFocusable(false);
        	Button buttonTg=(Button) row.findViewById(R.id.buttonTg);
        	buttonTg.setTag(i);
        	buttonTg.setFocusable(false);
        	// The promotion button is shown only when the item's xstg is "是".
        	if(listItem.get(i).get("xstg").toString().equals("是")){
        		buttonTg.setVisibility(View.VISIBLE);
        	}else{
        		buttonTg.setVisibility(View.GONE);
        	}
			imageButtonBuy.setOnClickListener(new OnClickListener() { 
	            public void onClick(View view) {
    				// nCurrentRow is set from the tag before any dialog opens, because saveCart
    				// later reads listItem at that index.
    				nCurrentRow=Integer.parseInt(view.getTag().toString());
    				final String bh=listItem.get(nCurrentRow).get("bh").toString();
    				final String sx1=listItem.get(nCurrentRow).get("sx_1").toString();
    				final String sx2=listItem.get(nCurrentRow).get("sx_2").toString();
    				final String photosFile=listItem.get(nCurrentRow).get("photosFile").toString();
    	        	// No attributes opens the plain quantity dialog, only sx_1 opens work2, and
    	        	// both attributes open work3. When sx_1 is empty but sx_2 is not, no branch
    	        	// matches and the click does nothing.
    	        	if(sx1.equals("")&&sx2.equals("")){
    	        		work1();
    	        	}else if(!sx1.equals("")&&sx2.equals("")){
    	        		work2(bh,sx1,photosFile);
    	        	}else if(!sx1.equals("")&&!sx2.equals("")){
    	        		work3(bh,sx1,sx2,photosFile);
    	        	}  
	            }}); 
			// With session value "否" the buy button is always shown. Otherwise it shows only when
			// a session has started and the session being listed is the one that was passed in.
			if(!strXsqgBc.equals("否")){
				if(strXsqgStart.equals("是")){
					if(strXsqgBc.equals(strFindXsqgBc)){
						imageButtonBuy.setVisibility(View.VISIBLE);
					}else{
						imageButtonBuy.setVisibility(View.GONE);
					}
				}else{
					imageButtonBuy.setVisibility(View.GONE);
				}
			}else{
				imageButtonBuy.setVisibility(View.VISIBLE);
			}
	        return row;
		}
	}
	
	/**
	 * Writes row i of listItem into the cart table. isCart 1 (buy now) clears every row's xz and
	 * replaces any matching line with a fresh one whose xz is 1. isCart 0 adds the quantity to a
	 * matching line or inserts a new one with xz 0. Lines match on product number and both
	 * attribute values together.
	 */
	public void saveCart(int i,final String sx_1,final String sx_2,String strBuySl,int isCart) {
		SQLiteDatabase dbCart=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null); 
		final String wzbh=listItem.get(i).get("bh").toString();
		final String sellerbh=listItem.get(i).get("sellerbh").toString();
		final String sellermc=listItem.get(i).get("sellermc").toString();
		String strSql="";
		// Deleting the matching line first means the query below finds nothing, so a buy-now
		// always inserts a new line holding exactly strBuySl.
		if(isCart==1){
			strSql="update cart set xz=0";
			dbCart.execSQL(strSql);
			strSql="delete from cart where wzbh=? and sx_1=? and sx_2=?"; 
			dbCart.execSQL(strSql,new Object[]{wzbh,sx_1,sx_2});
		}
		strSql="select id,sellerbh,wzbh,wzmc,gg,dw,dj,sl,je from cart where  wzbh=? and sx_1=? and sx_2=?";
		Cursor cursorCart=dbCart.rawQuery(strSql,new String[]{wzbh,sx_1,sx_2});
		if(cursorCart.getCount()>=1){
			// The quantity goes in as text. For example, a line with sl 2, dj 5 and je 10 becomes
			// sl 5 and je 25 after adding 3.
			strSql="update cart set sl=sl+?,je=je+dj*? where wzbh=? and sx_1=? and sx_2=?";
			dbCart.execSQL(strSql,new Object[]{strBuySl,strBuySl,wzbh,sx_1,sx_2});
		}else{
			// A new line stores only the seller, product number, quantity and attributes; name,
			// spec, unit and photo are empty, and price and amount are "0".
			ContentValues cart=new ContentValues();
			cart.put("sellerbh",sellerbh);
			cart.put("sellermc",sellermc); 
			cart.put("wzbh",listItem.get(i).get("bh").toString());
			cart.put("wzmc","");
			cart.put("gg","");
			cart.put("dw","");
			cart.put("sl",strBuySl);
			cart.put("dj","0");
			cart.put("je","0");
			cart.put("xz",isCart);
			cart.put("photo","");
			cart.put("xm1","");
			cart.put("xm2","");
			cart.put("sx_1",sx_1);
			cart.put("sx_2",sx_2);
			dbCart.insert("cart","id", cart);
		}
		cursorCart.close();
		dbCart.close();//关闭数据库 
		// Only an add-to-cart shows this toast; a buy-now goes on to OrderActivity without one.
		if(isCart==0){
			Toast.makeText(WzdaActivity.this,"成功加入购物车!",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * From Lollipop on, the window draws the system bar backgrounds itself with SysTitle and uses
	 * a translucent navigation bar; older versions only get a translucent status bar.
	 */
	private void setTranslucentStatus(boolean on) {   
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
	        getWindow().addFlags(  
	                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);   
	        getWindow().clearFlags(  
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);   
	        getWindow().addFlags(  
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);   
	        getWindow().setStatusBarColor(getResources().getColor(  
	                R.color.SysTitle));   
	    } else {   
	        getWindow().addFlags(  
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	    }   
	}
	
	/**
	 * Points returned by the last payGold request, written on its background thread and read when
	 * message 8 is handled.
	 */
	int nPayGold=0;
	/**
	 * Awards points for an ad click at most as often as the app's AdPayGoldRb setting allows,
	 * keyed by strAd_Dgbh in the evleno preferences. The request runs on a new thread and shows a
	 * toast through message 8 only when the server returns a positive integer.
	 */
	public void payGold()
	{
		//按广告编号记录上次点击的日期，避免重复领取积分
		SharedPreferences ad_dgbh;
		ad_dgbh=getSharedPreferences("evleno",Context.MODE_PRIVATE);
		String ad_day_old=ad_dgbh.getString(strAd_Dgbh, "");
		String ad_day_new=new JspCalendar().getDate();
		//类别2只能领取一次，类别3每天只能领取一次
		if(myApp.getAdPayGoldRb().equals("2")){
			if(!ad_day_old.equals("")){
				return;
			}
		}else if(myApp.getAdPayGoldRb().equals("3")){
			if(ad_day_old.equals(ad_day_new)){
				return;
			}
		}
		// The date is saved before the request is sent, so a click whose request fails still
		// counts against the limit.
		SharedPreferences.Editor editor = ad_dgbh.edit();
		editor.putString(strAd_Dgbh, ad_day_new);
		editor.commit();
		new Thread() {
            public void run() {
                try{
                	String strDgbh=strAd_Dgbh;
                	String strIp=myApp.getServerIp();
	        		// The ad key and the login number are added to the query string as they are,
	        		// without URL encoding.
	        		String strUrl=strIp+"/mwuserAction!MobilePayGold.action?dgbh="+strDgbh+"&loginbh="+myApp.getLoginBh();
	        		HttpGet httpGet = new HttpGet(strUrl);
	           		HttpClient httpClient = new DefaultHttpClient();
	           		HttpResponse httpResponse = httpClient.execute(httpGet);
	           	 	HttpEntity httpEntity = httpResponse.getEntity();
	           	 	String strResult = EntityUtils.toString(httpEntity, "UTF-8");
	           	 	// The whole response body must be an integer; any other text throws, the catch
	           	 	// block swallows it, and no toast appears.
	           	 	nPayGold=Integer.parseInt(strResult);
	           	 	//如果积分为0或者其他情况，则不提示
	           	 	if(nPayGold<=0){return;}
	           	 	mHandler.sendEmptyMessage(8);
                }catch(Exception e){                 	
                    e.printStackTrace();
            	} 
            }
        }.start();
	}
	
	/**
	 * Request 201 returns a category name in its Mc extra. It becomes strWzrb with surrounding
	 * spaces trimmed, clears the search text and reloads page 1; the sub-category filter is left
	 * unchanged.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if(resultCode == RESULT_OK){
            switch(requestCode){
            case 201:
            	Bundle bundle=intent.getExtras();//得到传过来的bundle
            	strWzrb=bundle.getString("Mc").trim();
            	strFind="";
            	nCurrentPage=1;
				ListZl();
                break;
            }
        }
    	super.onActivityResult(requestCode, resultCode, intent);
    }
	
	/**
	 * Fetches the top categories for strWzrbSellerBh with an empty parent. It fills listWzrb and
	 * sends message 9, or 10 on any error; the tabs themselves are built by SetWzrb on the UI
	 * thread.
	 */
	public void GetWzrb(){
		new Thread() {
            public void run(){  
                try{
                	List<NameValuePair> params=new ArrayList<NameValuePair>();//设置查询参数
                	params.add(new BasicNameValuePair("sellerbh", strWzrbSellerBh));
                	params.add(new BasicNameValuePair("parent", ""));
                	HttpEntity httpEntity=new UrlEncodedFormEntity(params,"UTF-8");
                	HttpPost httpPost=new HttpPost(myApp.getServerIp() + "/wzrbAction!MobileList.action");//设置访问路径
                	httpPost.setEntity(httpEntity);
                	HttpClient httpClient=new DefaultHttpClient();//模拟浏览器对象
                	HttpResponse httpResponse=httpClient.execute(httpPost);//执行指令
                	String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8"); 
                	JSONArray jsonArr = new JSONArray(strResult);
                	// A "全部" entry is put first; selecting it sets strWzrb to "", meaning no
                	// category filter.
                	HashMap<String, Object> map=new HashMap<String, Object>();
		    		map.put("id",0);
		    		map.put("mc","全部");
		    		listWzrb.add(map);
    				for(int i=0;i<jsonArr.length();i++){
    					JSONObject jsonObj=jsonArr.getJSONObject(i);
    					map=new HashMap<String, Object>();
    					map.put("id",Integer.toString(jsonObj.getInt("id")));
    					map.put("mc", jsonObj.getString("mc"));
    					listWzrb.add(map);
    				}
    				mHandler.sendEmptyMessage(9);
    			}catch(Exception e){                 	
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(10);
            	}  
            }  
        }.start(); 
	}
	
	/**
	 * Adds one tab to layoutWzrb for each listWzrb entry: a text view above a 2 dp SysYellow
	 * underline. The tab matching the current strWzrb is highlighted and remembered in textWzrbOrg
	 * and lineWzrbOrg so the next click can clear it.
	 */
	public void SetWzrb(){
		try{
			String strMc;
			for(int i=0;i<listWzrb.size();i++){
				strMc=listWzrb.get(i).get("mc").toString();
				TableLayout.LayoutParams params1; 
				params1= new TableLayout.LayoutParams();  
				// Sizes are dp times the app's screen scale; at scale 3 a tab is 180 px wide and
				// 102 px tall with 9 px side margins.
				params1.width=(int)(myApp.getfScreenScale()*60);
				params1.leftMargin=(int)(myApp.getfScreenScale()*3);
				params1.rightMargin=(int)(myApp.getfScreenScale()*3);
				params1.height=(int)(myApp.getfScreenScale()*34);
				params1.gravity=Gravity.CENTER_VERTICAL;
				LinearLayout row=new LinearLayout(WzdaActivity.this);
				row.setLayoutParams(params1);
				row.setOrientation(LinearLayout.VERTICAL);
				
				TextView tv=new TextView(WzdaActivity.this);
				TableLayout.LayoutParams params2; 
		        params2= new TableLayout.LayoutParams();  
				params2.height=(int)(myApp.getfScreenScale()*30);
				params2.gravity=Gravity.CENTER_VERTICAL;
				tv.setLayoutParams(params2);
				tv.setText(strMc);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.GRAY);
				tv.setTag(i);
				
				LinearLayout line=new LinearLayout(WzdaActivity.this);
				TableLayout.LayoutParams params3; 
				params3= new TableLayout.LayoutParams();  
				params3.width=(int)(myApp.getfScreenScale()*60);
				params3.height=(int)(myApp.getfScreenScale()*2);
				params3.gravity=Gravity.CENTER_HORIZONTAL;
				line.setLayoutParams(params3);
				line.setTag(i);
				line.setBackgroundColor(getResources().getColor(R.color.SysYellow));
				
	        	row.addView(tv,0);
	        	row.addView(line,1);
	        	row.setTag(i);
	        	// "全部" is compared as "", so with no category filter the first tab starts
	        	// highlighted.
	        	if(strMc.equals("全部")){strMc="";}
	        	if(strWzrb.equals(strMc)){
	        		tv.setTextColor(getResources().getColor(R.color.SysYellow));
	        		line.setVisibility(View.VISIBLE);
	        		textWzrbOrg=tv;
					lineWzrbOrg=line;
	        	}else{
	        		tv.setTextColor(Color.GRAY);
	        		line.setVisibility(View.INVISIBLE);
	        	}
	        	row.setOnClickListener(new OnClickListener(){
	                public void onClick(View arg0){
	                	// The tag gives the listWzrb index. The previous highlight is cleared
	                	// before this tab's text and underline (its children 0 and 1) are
	                	// highlighted.
	                	int nTag=Integer.parseInt(arg0.getTag().toString());
	                	if(textWzrbOrg!=null){
	                		textWzrbOrg.setTextColor(Color.GRAY);
	    					lineWzrbOrg.setVisibility(View.INVISIBLE);
	                	}
	    				textWzrbOrg=(TextView) ((LinearLayout)arg0).getChildAt(0);
	    				textWzrbOrg.setTextColor(getResources().getColor(R.color.SysYellow));
	    				lineWzrbOrg=(LinearLayout) ((LinearLayout)arg0).getChildAt(1);
	    				lineWzrbOrg.setVisibility(View.VISIBLE);
	                	try{
	                		// Picking a category clears the sub-category and search filters and
	                		// reloads page 1. It then loads the new sub-categories, or hides the
	                		// side panel for "全部".
	                		strWzrb=listWzrb.get(nTag).get("mc").toString();
	                		if(strWzrb.equals("全部")){strWzrb="";}
	                		strSubWzrb="";
	                		strFind="";
	                    	nCurrentPage=1;
	                		ListZl();
	                		// The remembered sub-category button is dropped because SetSubWzrb
	                		// will remove the old buttons.
	                		buttonSubWzrbOrg=null;
	                		if(!strWzrb.equals("")){
	                			GetSubWzrb();
	                		}else{
	                			layoutSubWzrb.setVisibility(View.INVISIBLE);
	                		}
	                	}catch(Exception e){                 	
	                        e.printStackTrace();
	                	} 
	                }});
	        	layoutWzrb.addView(row);
			}
		}catch(Exception e){                 	
            e.printStackTrace();
    	}
	}
	
	/**
	 * Fetches the sub-categories whose parent is the current strWzrb, replaces listSubWzrb, and
	 * sends message 11, or 12 on any error.
	 */
	public void GetSubWzrb(){
		new Thread() {
            public void run(){  
                try{
                	List<NameValuePair> params=new ArrayList<NameValuePair>();//设置查询参数
                	params.add(new BasicNameValuePair("sellerbh", strWzrbSellerBh));
                	params.add(new BasicNameValuePair("parent", strWzrb));
                	HttpEntity httpEntity=new UrlEncodedFormEntity(params,"UTF-8");
                	HttpPost httpPost=new HttpPost(myApp.getServerIp() + "/wzrbAction!MobileList.action");//设置访问路径
                	httpPost.setEntity(httpEntity);
                	HttpClient httpClient=new DefaultHttpClient();//模拟浏览器对象
                	HttpResponse httpResponse=httpClient.execute(httpPost);//执行指令
                	String strResult=EntityUtils.toString(httpResponse.getEntity(),"UTF-8"); 
                	JSONArray jsonArr = new JSONArray(strResult);
                	// The list is cleared only once the response has parsed as an array, so a
                	// failed request keeps the previous entries.
                	listSubWzrb.clear();
    				for(int i=0;i<jsonArr.length();i++){
    					JSONObject jsonObj=jsonArr.getJSONObject(i);
    					HashMap<String, Object> map=new HashMap<String, Object>();
    					map.put("id",Integer.toString(jsonObj.getInt("id")));
    					map.put("mc", jsonObj.getString("mc"));
    					listSubWzrb.add(map);
    				}
    				mHandler.sendEmptyMessage(11);
    			}catch(Exception e){                 	
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(12);
            	}  
            }  
        }.start(); 
	}
	
	/**
	 * Rebuilds the sub-category column as one full-width 40 dp button per entry, each followed by
	 * a 1 dp grey divider. The column shows only when at least one entry exists.
	 */
	public void SetSubWzrb(){
		try{
			// Old buttons and dividers are removed first because this runs again each time the top
			// category changes.
			layoutSubWzrb.removeAllViews();
			String strMc;
			for(int i=0;i<listSubWzrb.size();i++){
				strMc=listSubWzrb.get(i).get("mc").toString();
				TableLayout.LayoutParams params1; 
				params1= new TableLayout.LayoutParams();  
				params1.width=ViewGroup.LayoutParams.MATCH_PARENT;
				params1.height=(int)(myApp.getfScreenScale()*40);
				params1.gravity=Gravity.CENTER_HORIZONTAL;
				Button row=new Button(WzdaActivity.this);
				row.setLayoutParams(params1);
				row.setText(strMc);
				row.setPadding(0, 0, 0, 0);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				row.setTextColor(Color.BLACK);
	        	row.setBackgroundColor(getResources().getColor(R.color.SysSmallGray));
				row.setTag(i);
			    
				row.setOnClickListener(new OnClickListener(){
	                public void onClick(View arg0){
	                	// The previously chosen button goes back to black on SysSmallGray and the
	                	// clicked one turns SysYellow on SysWhite. The entry's name becomes
	                	// strSubWzrb, the search text is cleared and page 1 reloads.
	                	int nTag=Integer.parseInt(arg0.getTag().toString());
	                	if(buttonSubWzrbOrg!=null){
	                		buttonSubWzrbOrg.setTextColor(Color.BLACK);
	                		buttonSubWzrbOrg.setBackgroundColor(getResources().getColor(R.color.SysSmallGray));
	                	}
	                	buttonSubWzrbOrg=(Button) arg0;
	    				buttonSubWzrbOrg.setTextColor(getResources().getColor(R.color.SysYellow));
	    				buttonSubWzrbOrg.setBackgroundColor(getResources().getColor(R.color.SysWhite));
	    				
	                	try{
	                		strSubWzrb=listSubWzrb.get(nTag).get("mc").toString();
	                		strFind="";
	                    	nCurrentPage=1;
	                		ListZl();
	                	}catch(Exception e){                 	
	                        e.printStackTrace();
	                	} 
	                }});
	        	layoutSubWzrb.addView(row);
	        	
	        	LinearLayout line=new LinearLayout(WzdaActivity.this);
				TableLayout.LayoutParams params2; 
				params2= new TableLayout.LayoutParams();  
				params2.width=(int)(myApp.getfScreenScale()*54);
				params2.height=(int)(myApp.getfScreenScale()*1);
				params2.gravity=Gravity.CENTER_HORIZONTAL;
				line.setLayoutParams(params2);
	        	line.setBackgroundColor(getResources().getColor(R.color.SysLineGray));
	        	layoutSubWzrb.addView(line);
			}
			// An empty sub-category list leaves the column INVISIBLE, so it keeps its space in the
			// layout.
			if(listSubWzrb.size()>=1){
				layoutSubWzrb.setVisibility(View.VISIBLE);
			}else{
				layoutSubWzrb.setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){                 	
            e.printStackTrace();
    	}
	}
	
	/**
	 * Quantity dialog for items without attributes: plus and minus buttons edit the count, "立即购买"
	 * saves with isCart 1 and opens OrderActivity, and "放入购物车" saves with isCart 0; both work on
	 * nCurrentRow with empty attributes.
	 */
	private void work1() {
		final XksoftAlertDialog builder = new XksoftAlertDialog(this,
				R.layout.view_buysldialog).builder();
		final View dialogView = builder.getDialogView();
		builder.setPositiveButton("立即购买", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText editSl = (EditText) dialogView.findViewById(R.id.editSl);
        		String strBuySl=editSl.getText().toString();
        		try{
        			// The quantity is only checked to parse as an int; text that fails shows a
        			// message and stops before saveCart.
        			Integer.parseInt(strBuySl);
        		}catch(Exception e){
        			new XksoftAlertDialog(WzdaActivity.this).builder().setTitle("提示")
        			.setMsg("数量必须是整数")
        			.setPositiveButton("确定", null).show();
        			return;
        		}
        		// The cart line must be written before OrderActivity starts, since it is passed an
        		// empty bundle.
        		saveCart(nCurrentRow,"","",strBuySl,1);
        		Intent intent = new Intent();
	 			Bundle bundle=new Bundle();
	 			intent.putExtras(bundle);
	 			intent.setClass(WzdaActivity.this,OrderActivity.class);
	 			startActivity(intent);
			}
		});
		builder.setNegativeButton("放入购物车", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText editSl = (EditText) dialogView.findViewById(R.id.editSl);
        		String strBuySl=editSl.getText().toString();
        		try{
        			Integer.parseInt(strBuySl);
        		}catch(Exception e){
        			new XksoftAlertDialog(WzdaActivity.this).builder().setTitle("提示")
        			.setMsg("数量必须是整数")
        			.setPositiveButton("确定", null).show();
        			return;
        		}
        		saveCart(nCurrentRow,"","",strBuySl,0);
			}
		});
		builder.setCancelButton("取  消", null);
		Button buttonAddOne=(Button) dialogView.findViewById(R.id.buttonAddOne);
    	buttonAddOne.setOnClickListener(new OnClickListener(){
	        public void onClick(View view){
	        	EditText editSl = (EditText) dialogView.findViewById(R.id.editSl);
	        	int a;
	        	// Text that is not a number counts as 0, so plus on an empty field gives 1, and
	        	// "4" becomes "5".
	        	try{a=Integer.parseInt(editSl.getText().toString());}catch(NumberFormatException e){a=0;}
	        	editSl.setText(Integer.toString(a+1));
		        }});
    	Button buttonDelOne=(Button) dialogView.findViewById(R.id.buttonDelOne);
    	buttonDelOne.setOnClickListener(new OnClickListener(){
	        public void onClick(View view){
	        	EditText editSl = (EditText) dialogView.findViewById(R.id.editSl);
	        	String strSl=editSl.getText().toString();
	        	int a;
	        	// Minus never goes below 1: "3" becomes "2", "1" stays, and text that is not a
	        	// number is treated as 1 and left unchanged.
	        	try{a=Integer.parseInt(strSl);}catch(NumberFormatException e){a=1;}
	        	if(a>1){
	        		editSl.setText(Integer.toString(a-1));
	        	} 
	        }});
		builder.show();
	}
	
	/**
	 * Attribute dialog for items with only sx_1; its confirm button is relabelled "加入购物车" and
	 * saves the chosen sx_1 and quantity for nCurrentRow with an empty sx_2.
	 */
	private void work2(final String bh,final String sx1,String photosFile) {
		final Wzfz1Dialog builderCheck=new Wzfz1Dialog(this).builder(bh,sx1,photosFile);
		builderCheck.btn_ok.setText("加入购物车");
   	 	builderCheck.setPositiveButton(new View.OnClickListener() {
       	 		@Override
       	 		public void onClick(View v) {
	       	 		String strDj=builderCheck.getDj();
	       	 		String strSx_1=builderCheck.getSx_1();
	       	 		// An empty price from the dialog stops the save and leaves the dialog as it
	       	 		// is.
	       	 		if(strDj.equals("")){
	           			return;
	           		}
	       	 		String strBuySl=builderCheck.getBuysl();
	       	 		saveCart(nCurrentRow,strSx_1,"",strBuySl,0);
       	 		}
   	 	});    
   	 	builderCheck.setNegativeButton(null);
		builderCheck.show();
	}
	
	/**
	 * Same as work2 but for items with both attributes; Wzfz2Dialog supplies sx_1, sx_2, price and
	 * quantity, and an empty price again stops the save.
	 */
	private void work3(final String bh,final String sx1,final String sx2,String photosFile) {
		final Wzfz2Dialog builderCheck=new Wzfz2Dialog(this).builder(bh,sx1,sx2,photosFile);
		builderCheck.btn_ok.setText("加入购物车");
   	 	builderCheck.setPositiveButton(new View.OnClickListener() {
       	 		@Override
       	 		public void onClick(View v) {
	       	 		String strDj=builderCheck.getDj();
	       	 		String strSx_1=builderCheck.getSx_1();
	       	 		String strSx_2=builderCheck.getSx_2();
	       	 		if(strDj.equals("")){
	           			return;
	           		}
	       	 		String strBuySl=builderCheck.getBuysl();
	       	 		saveCart(nCurrentRow,strSx_1,strSx_2,strBuySl,0);
       	 		}
   	 	});    
   	 	builderCheck.setNegativeButton(null);
		builderCheck.show();
	}
}

/*
 * Shows a paged, filterable list of rental listings fetched from the server, and opens a detail
 * screen for a listing that is tapped or scanned. The filter dialogs and the search box set the
 * string fields, createSql turns them into a where clause in strSql, and ListZl posts that clause
 * with the page number from a background thread. The thread parses the JSON reply into row maps
 * and hands them to mHandler, which replaces or extends listItem on the main thread and tells
 * MyAdapter to redraw. The XListView pull-to-refresh and load-more callbacks drive the page
 * number, and a failed load steps it back.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RenterHouseActivity extends Activity implements XListView.IXListViewListener {

	private static final String TAG = "RenterHouseActivity";

	/**
	 * Rows shown by MyAdapter, one map per listing with the keys id, serial, mc, address, info,
	 * trait, je, jetype and photosFile; only mHandler changes it, so the adapter always sees it
	 * change on the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    
    MyApplication myApp;
    LinearLayout layoutWait;
    
    /**
     * Page asked for by the next ListZl call; a successful reply overwrites it with the server's
     * iCurrentPage, and a failure steps it back by one when it is above 1.
     */
    int nCurrentPage;									//当前页码
    int nTotalPage;										//总页数
    
	XListView listViewZl;  								
	MyAdapter listItemAdapter;
	EditText editFind;
	ImageView imageAd;
	
	LinearLayout layoutArea,layoutHx,layoutDj,layoutMore;
	TextView textArea,textHx, textDj;

	int nCurrentRow;			//当前操作行
	
	/**
	 * Empty means no filter; otherwise it starts with where and is sent unchanged in the sql form
	 * field.
	 */
	String strSql;				//一键找房查询条件
	String strBh,strId;			//选中房源编号
	
	String strArea;      		//区域
	String strPlot;     		//小区
	String strHx;       		//户型
	String strDj;       		//租金
	String strFind;     		//搜索

	String strSort;   
	
	/**
	 * Stays true until ListZl first runs, so the wait overlay appears only for the initial load;
	 * later loads show only the list's own refresh and load-more indicators.
	 */
	boolean bFirstView = true;  
	
	/**
	 * Receives results from the ListZl worker: what 1 appends a later page, 2 replaces the list
	 * with page 1, and 3 reports a failure.
	 */
	private Handler mHandler;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renterhouse);
		// The translucent status flag is applied only on KitKat or later, the API level that
		// setTranslucentStatus targets; the tint manager then colours the area behind the status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
	    	
	    	//添加Flag把状态栏设为透明 
	    	setTranslucentStatus(true);

	    	//创建状态栏管理器 
	    	SystemBarTintManager tintManager = new SystemBarTintManager(this); 
	    	//设置状态栏可用 
	    	tintManager.setStatusBarTintEnabled(true); 
	    	tintManager.setStatusBarTintResource(R.color.SysTitle);//通知栏所需颜色 

	   	} 
		
		myApp = (MyApplication) this.getApplication();
		this.getIntent().getExtras();
		// Starts at page 1 with every filter empty, so the first load sends an empty clause and
		// fetches listings without any filter.
		nCurrentPage = 1;
		strSql = "";
		strArea = "";
		strHx = ""; 
		strDj = "";
		strPlot = "";
		strFind = "";
		
		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);   
		
		// from and to pair each map key with a row TextView by position, e.g. "je" fills
		// textViewItemJe; photosFile has no entry because getView loads the picture itself.
		String[] from = {
			"mc","address","info",
			"trait","je","jetype"
		};
		int[] to = {
			R.id.textViewItemMc,R.id.textViewItemAddress,R.id.textViewItemInfo,
			R.id.textViewItemTrait,R.id.textViewItemJe,R.id.textViewItemJeType
		};
		listItemAdapter = new MyAdapter(this,listItem,R.layout.itemrenterhouse,from,to);
		
		mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Later page: appending keeps the earlier rows so scrolling continues; the wait
                // overlay is left alone since only the first load shows it.
                case 1:
                    listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    listItemAdapter.notifyDataSetChanged();  
                    listViewZl.stopLoadMore();  
                    break;
                // Page 1 result: the list is cleared first so a refresh or a new filter does not
                // mix old rows with new ones, then the refresh time is stamped on the header.
                case 2:
                	closeWaitDialog();
                	listItem.clear();
                	listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                	listItemAdapter.notifyDataSetChanged();  
                	listViewZl.stopRefresh();  
        			listViewZl.setRefreshTime(new XkCalendar().getDateTime());
                    break;
                // Undoes the increment made by onLoadMore so the next pull asks for the same page
                // again, e.g. a failed page 3 leaves nCurrentPage at 2; both indicators are
                // stopped because either action may have started the load.
                case 3:
                	closeWaitDialog();   
        			//加载失败
                	if (nCurrentPage > 1) nCurrentPage--;
                	listViewZl.stopRefresh();
                	listViewZl.stopLoadMore();
                	Toast.makeText(RenterHouseActivity.this, "获取数据失败，请重试!",Toast.LENGTH_LONG).show();
                    break;
                }
                super.handleMessage(msg);
            }
        };
		
        //按钮扫描二维码
		ImageButton btnScan = (ImageButton) findViewById(R.id.imageButtonRight); 
		// Request code 888 lets onActivityResult recognise the scanner's reply.
		btnScan.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View arg0){
				Intent mIntent = new Intent();
				mIntent.setClass(RenterHouseActivity.this, ScanActivity.class);
				RenterHouseActivity.this.startActivityForResult(mIntent, 888);
			 }

		});
		 
        //按钮返回
		ImageButton btnReturn = (ImageButton) findViewById(R.id.imageButtonLeft);
		btnReturn.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View arg0){
				finish();
			 }

		});
        
		//搜索框
		editFind = (EditText) findViewById(R.id.editTextFind);
		editFind.setOnEditorActionListener(new OnEditorActionListener() {
             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // A search drops the other filter choices: area, layout and rent are cleared and
                 // their labels reset before the clause is rebuilt, while the chosen plot stays;
                 // returning false leaves the action unconsumed.
                 if(actionId == EditorInfo.IME_ACTION_SEARCH)
                 { 
                	 strFind = editFind.getText().toString();  
                	 strArea = "";
                	 strHx = ""; 
             		 strDj = "";
                	 textArea.setText("区域");
                	 textHx.setText("户型");
                	 textDj.setText("租金");
                	 createSql();
                	 nCurrentPage = 1;
                	 ListZl();  
                 }
                 return false;
             }
        });
		
		//广告图
		imageAd = (ImageView) findViewById(R.id.imageAd);
		// Keeps the banner at a fixed aspect ratio: the height is the screen width divided by
		// 2.666, e.g. 1080 pixels wide gives (int) 405.1 = 405.
		android.view.ViewGroup.LayoutParams params = imageAd.getLayoutParams();
		params.height = (int) (myApp.getiScreenWidth()/2.666);
		imageAd.setLayoutParams(params);
		
		//自定义下拉菜单布局
		layoutArea = (LinearLayout) findViewById(R.id.layoutArea);		//区域
		layoutHx = (LinearLayout) findViewById(R.id.layoutHx);			//户型
		layoutDj = (LinearLayout) findViewById(R.id.layoutDj);			//租金
		layoutMore = (LinearLayout) findViewById(R.id.layoutMore);	    //推荐 
		
		textArea = (TextView) findViewById(R.id.textArea);  
		textHx = (TextView) findViewById(R.id.textHx); 
		textDj = (TextView) findViewById(R.id.textDj);    
		
		// Every filter dialog follows the same steps: store the chosen text, show it on the
		// header, rebuild strSql, and reload from page 1 so paging restarts under the new
		// condition.
		layoutHx.setOnClickListener (new OnClickListener() {   
			public void onClick(View v) {
	          	//户型	
				final XkListDialog dialogDemo = new XkListDialog(RenterHouseActivity.this).builder("户  型","户型");
				dialogDemo.setPositiveButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						strHx = dialogDemo.getMc();
						System.out.println("户型:"+strHx);
						textHx.setText(strHx);
						createSql();
						nCurrentPage = 1;
						ListZl();
					}
				});
				dialogDemo.show();
		    }
		});
		
		layoutMore.setOnClickListener (new OnClickListener() {   
			public void onClick(View v) {
	          	//推荐	
				final XkPlotDialog dialogDemo = new XkPlotDialog(RenterHouseActivity.this).builder("推  荐",strArea);
				dialogDemo.setPositiveButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						strPlot = dialogDemo.getMc();           
						System.out.println("小区:"+strPlot);  
						createSql();
						nCurrentPage = 1;
						ListZl();
					}
				});
				dialogDemo.show();
		    }
		});
		
		layoutArea.setOnClickListener (new OnClickListener() {   
			public void onClick(View v) {
	          	//区域	
				 
				 final XkRegionDialog dialogDemo = new XkRegionDialog(RenterHouseActivity.this).builder("区  域","区",myApp.getCity());
				 dialogDemo.setPositiveButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Choosing an area clears the search text and its box, the reverse of the
						// search box clearing the area; the layout, rent and plot choices stay.
						strArea = dialogDemo.getMc();
						System.out.println("区域:"+strArea);
						strFind = "";
						editFind.setText(strFind);
						textArea.setText(strArea);
						createSql();
						nCurrentPage = 1;
						ListZl();
					}
				 });
				 dialogDemo.show();
			}
		});
		
		layoutDj.setOnClickListener (new OnClickListener() {   
			public void onClick(View v) {
	          	//租金	
				final XkListDialog dialogDemo = new XkListDialog(RenterHouseActivity.this).builder("租  金","租金区间");
				dialogDemo.setPositiveButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						strDj = dialogDemo.getMc();           
						System.out.println("租金:"+strDj);
						textDj.setText(strDj);
						createSql();
						nCurrentPage = 1;
						ListZl();
					} 
				});
				dialogDemo.show();
			}
		});
		
        listViewZl = (XListView) findViewById(R.id.listViewZl);   
		// Both pull directions are enabled, and the list calls onRefresh and onLoadMore on this
		// activity.
		listViewZl.setPullLoadEnable(true);  
        listViewZl.setPullRefreshEnable(true);  
        listViewZl.setXListViewListener(this);      
		listViewZl.setAdapter(listItemAdapter);
		
		//增加栏目监听事件
	    listViewZl.setOnItemClickListener(new OnItemClickListener()
	    {
	      @Override
	      //AdapterView<?> 这里面填写的是 parent 参数的对象类型。
	      //点击后回调此方法
		  public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		  {
            //position 0 是下拉刷新头部
            int nRow = position-1;
            if (nRow < 0 || nRow>=listItem.size())
    		{ 
    			System.out.println("found index>size error");
    			return;
    		}
    		nCurrentRow = nRow;

    		Intent mIntent = new Intent();
		    Bundle mBundle = new Bundle();
		    // The listing's serial, not its id, is passed as Bh to the detail screen, and request
		    // 102 marks the return.
		    mBundle.putString("Bh", listItem.get(nCurrentRow).get("serial").toString());   
		    mIntent.putExtras(mBundle);   
			mIntent.setClass(RenterHouseActivity.this, BrowRenterHouseActivity.class);
			RenterHouseActivity.this.startActivityForResult(mIntent,102); 
		    
		  }
		});
	    
		//加载列表
   	    ListZl();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled, so a cancelled screen leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			Bundle bundle = null;
			if (requestCode ==  100) {
				bundle = data.getExtras();
				// Request 100 returns a ready-made clause that replaces strSql outright, bypassing
				// createSql, and the list reloads from page 1.
				strSql = bundle.getString("SQL");  
				nCurrentPage = 1;  
				ListZl();
			} else if (requestCode == 102) {  //返回修改状态
				bundle = data.getExtras();
				String rb = bundle.getString("Rb");
				
			} else if (requestCode == 888) {
				bundle = data.getExtras();
				String strBh = bundle.getString("result");
				// The scanner's result text is used directly as the listing number; an empty
				// result shows a prompt to scan again instead of opening the detail screen.
				if (strBh.equals("")) {  
					new XksoftAlertDialog(RenterHouseActivity.this).builder().setTitle("提示").setMsg("请重新扫描").setPositiveButton("确定",null).show();
					
				} else {
					Intent mIntent = new Intent();
				    Bundle mBundle = new Bundle();
				    mBundle.putString("Bh", strBh);   
				    mIntent.putExtras(mBundle);   
					mIntent.setClass(RenterHouseActivity.this, BrowRenterHouseActivity.class);
					RenterHouseActivity.this.startActivityForResult(mIntent,102); 
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);  

	}
	/**
	 * Counts and items come straight from the outer listItem, not from the list given to the
	 * constructor; both are the same object here, so notifyDataSetChanged after changing listItem
	 * is enough to redraw.
	 */
	public class MyAdapter extends SimpleAdapter{

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
				view = super.getView(position, convertView, parent);
				
				//加载图片
				ImageView imagePhoto = (ImageView) view.findViewById(R.id.imagePhoto);  
				// An empty photosFile shows the placeholder, which also replaces whatever picture
				// a recycled row was showing; otherwise the server address is prefixed to the file
				// path.
				if (!(listItem.get(position).get("photosFile").toString().equals("")))
				{
					String photoUrl = myApp.getServerIp() + listItem.get(position).get("photosFile").toString();
					Glide.with(RenterHouseActivity.this).load(photoUrl).into(imagePhoto);  
				} else {
					imagePhoto.setImageResource(R.drawable.emptyphoto);
				}  
				
				//加载特征
				TextView textViewItemTrait = (TextView) view.findViewById(R.id.textViewItemTrait);  
				// SimpleAdapter has already bound the trait text; an empty one is set to GONE so
				// it takes no space in the row.
				if (!(listItem.get(position).get("trait").toString().equals("")))
				{
					textViewItemTrait.setVisibility(View.VISIBLE);
				} else {
					textViewItemTrait.setVisibility(View.GONE);
				}                 
				
				return view;
		}
		
	}
	
	/**
	 * The request runs on a new thread because Android does not allow network calls on the main
	 * thread; callers set nCurrentPage and strSql first, since the thread reads them when it
	 * builds the form.
	 */
	public void ListZl()
	{
	   //加载列表
	   
	   if (bFirstView)		//第一次加载才显示等待框
	   {
		   showWaitDialog();  
		   bFirstView = false;
	   }
	   Thread t = new Thread() {
			@Override
			public void run() {
				try {
					BasicNameValuePair loginBhValuePair = new BasicNameValuePair("loginbh", myApp.getLoginBh());
					BasicNameValuePair loginNameValuePair = new BasicNameValuePair("loginname", myApp.getLoginName());
					BasicNameValuePair strPageIndex = new BasicNameValuePair("pageindex", Integer.toString(nCurrentPage));   //页码
					BasicNameValuePair strSqlS = new BasicNameValuePair("sql", strSql);   //查询条件
					List<NameValuePair> pairList = new ArrayList<NameValuePair>();
					//添加参数  
					pairList.add(loginBhValuePair); 
					pairList.add(loginNameValuePair); 
					pairList.add(strPageIndex); 
					pairList.add(strSqlS);
					// The form fields loginbh, loginname, pageindex and sql are posted URL-encoded
					// as UTF-8 to this action under the server address held by MyApplication.
					String WEB_SERVER_URL = myApp.getServerIp() + "/houseAction!mobileListByRenter.action";    
					UrlEncodedFormEntity requestHttpEntity = new UrlEncodedFormEntity(pairList, HTTP.UTF_8);
					HttpPost httpPost = new HttpPost(WEB_SERVER_URL);
					httpPost.setEntity(requestHttpEntity);
					org.apache.http.impl.client.DefaultHttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
					org.apache.http.HttpResponse response = httpClient.execute(httpPost);
					String strResult = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);  
					JSONObject jsonObj = new JSONObject(strResult);
					// The server's page numbers replace the local ones, so nCurrentPage follows
					// the page that was actually returned.
					nTotalPage = jsonObj.getInt("iTotalPage");
					nCurrentPage = jsonObj.getInt("iCurrentPage");
					JSONArray list = jsonObj.getJSONArray("aaData");
					ArrayList<HashMap<String, Object>> pageItems = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", obj.getString("id"));  
						map.put("serial", obj.getString("serial"));
						// The row title is plotmc followed by bh with no separator; info joins the
						// area, hx and zxjb, e.g. mzz 85 gives "85m² | <hx> | <zxjb>".
						map.put("mc", obj.getString("plotmc")+obj.getString("bh"));       
						map.put("info", obj.getString("mzz")+"m²"+" | "+obj.getString("hx")+" | "+obj.getString("zxjb")); 
						map.put("je", obj.getString("jes"));
						// An empty jetype means a monthly price, so the unit defaults to 元/月;
						// otherwise 元/ is put in front of the given unit.
						if (obj.getString("jetype").equals("")) {
						    map.put("jetype", "元/月");  
						} else {
						    map.put("jetype", "元/"+obj.getString("jetype"));  
						}
						map.put("address",obj.getString("address")); 
						map.put("trait",obj.getString("trait"));
						map.put("photosFile",obj.getString("photosFile")); 
						pageItems.add(map);
					}
					// Page 1 goes through message 2 so the list is replaced; any other page goes
					// through message 1 so it is appended.
					if (nCurrentPage==1)
					{
						mHandler.obtainMessage(2, pageItems).sendToTarget();
					} else {
						mHandler.obtainMessage(1, pageItems).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		};
		t.start();
	}

	@Override
	public void onRefresh() {
	        	// A refresh always restarts at page 1 and brings the banner back into view.
	        	nCurrentPage = 1;
	        	ListZl();  
	        	imageAd.setVisibility(View.VISIBLE);
	}
	@Override
	public void onLoadMore() {
		// The page is advanced before loading, and load-more hides the banner; if the request
		// fails, message 3 steps the page back.
		nCurrentPage++;  
        ListZl();    
        imageAd.setVisibility(View.GONE);
	}
	
	/**
	 * The wait overlay is a layout in the activity, not a dialog, so showing and hiding it only
	 * toggles its visibility.
	 */
	public void showWaitDialog(){ 
		   layoutWait.setVisibility(LinearLayout.VISIBLE);	
	}
	public void closeWaitDialog(){
		   layoutWait.setVisibility(LinearLayout.GONE);	
	}
	
	@TargetApi(19) 
	private void setTranslucentStatus(boolean on) { 
		//获取窗口管理器的属性 
		Window win = getWindow(); 
		WindowManager.LayoutParams winParams = win.getAttributes(); 
		// FLAG_TRANSLUCENT_STATUS is a single bit: OR sets it, and AND with its complement clears
		// it while leaving the other window flags alone.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; 
		if (on) { 
			//把标志位置1 
			winParams.flags |= bits; 
		} else { 
			//采用位与才能将相应的位置置0 
			winParams.flags &= ~bits; 
		} 
		win.setAttributes(winParams); 
	}	
	
	/* 根据区域、户型、小区、租金和搜索内容生成查询条件 */
	private void createSql()
	{
		// The clause is rebuilt from scratch each time: each active filter starts it with where if
		// it is still empty and otherwise adds and, and blank or 不限 choices are skipped; the area
		// condition also fixes the province and city from MyApplication.
		strSql = "";
		if ((!(strArea.equals("")))&&(!(strArea.equals("不限"))))
		{
			if (strSql.equals("")) {
				strSql = "where province='"+myApp.getProvince()+"' and city='"+myApp.getCity()+"' and area='"+strArea+"'" ;
			} else {
				strSql += " and province='"+myApp.getProvince()+"' and city='"+myApp.getCity()+"' and area='"+strArea+"'" ;
			}
		}
		if ((!(strHx.equals("")))&&(!(strHx.equals("不限"))))
		{
			if (strSql.equals("")) {
				strSql = "where hx='"+strHx+"'" ;
			} else {
				strSql += " and hx='"+strHx+"'" ;
			}
		}
		if ((!(strPlot.equals("")))&&(!(strPlot.equals("不限"))))
		{
			if (strSql.equals("")) {
				strSql = "where plotmc='"+strPlot+"'" ;
			} else {
				strSql += " and plotmc='"+strPlot+"'" ;
			}
		}
		if ((!(strDj.equals("")))&(!(strDj.equals("不限"))))
		{
			String strJe,strStart, strEnd;
			// The rent text is read up to the first 元 and split on "-": "1000-2000元" gives
			// je>=1000 and je<2000, "-2000元" gives an empty start and je<=2000, and "3000元" gives
			// a single token and je>=3000; text without 元 makes indexOf return -1 and substring
			// throw.
			int iEnd = strDj.indexOf("元") ;
			strJe = strDj.substring(0,iEnd);
			String[] token = strJe.split("-");
			strStart = "";
			strEnd = "";
			for (int j=0;j<token.length;j++) {
				if (j==0)
				{
					strStart = token[j];
				} else if (j==1)
				{
					strEnd = token[j];
				}
			}
			if ((!(strStart.equals("")))&&(!(strEnd.equals("")))) {
				if (strSql.equals("")) {
					strSql = "where je>="+strStart + " and je<" +strEnd;
				} else {
					strSql += " and je>="+strStart + " and je<" +strEnd;
				}
			} else if ((!(strStart.equals("")))) {
				if (strSql.equals("")) {
					strSql = "where je>="+strStart ;
				} else {
					strSql += " and je>="+strStart ;
				}
			} else if ((!(strEnd.equals("")))) {
				if (strSql.equals("")) {
					strSql = "where je<="+strEnd ;
				} else {
					strSql += " and je<="+strEnd ;
				}
			}
		}
		if (!(strFind.equals("")))
		{
			//转义单引号，防止输入内容破坏查询条件
			String strFindSafe = strFind.replace("'", "''");
			if (strSql.equals("")) {
				// The search matches the plot name or the address as a substring, and the
				// parentheses keep the or from loosening the earlier and conditions; e.g. the text
				// ab gives where (plotmc like '%ab%' or address like '%ab%').
				strSql = "where (plotmc like '%"+strFindSafe+"%' or address like '%"+strFindSafe+"%')" ; 
			} else {
				strSql += " and (plotmc like '%"+strFindSafe+"%'  or address like '%"+strFindSafe+"%')" ; 
			}
		}
		
	}
	
}

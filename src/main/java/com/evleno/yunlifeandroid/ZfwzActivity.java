/*
 * Shows a paged, sortable, searchable list of items fetched from the server, filtered by a
 * horizontal strip of main categories and a vertical panel of sub-categories; a row opens
 * BrowZfwzActivity and its button opens SetZfbuyActivity. ListZl, GetWzrb and GetSubWzrb each run
 * on a plain thread that reads the filter fields strWzrb, strSubWzrb and strFind and the sort
 * labels, then posts its result to mHandler. The handler's message codes decide, on the main
 * thread, whether to replace or append rows, build category views or show an error. Every filter
 * or sort change resets nCurrentPage to 1 before calling ListZl, while pull-to-refresh and
 * load-more move the page through the XListView callbacks. Cart rows go to a local SQLite table
 * through saveCart, driven by the quantity and attribute dialogs.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the XListView listener itself, so onRefresh and onLoadMore below are the list's
 * pull-down and pull-up hooks.
 */
public class ZfwzActivity extends Activity implements XListView.IXListViewListener {
	
	MyApplication myApp;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there; the worker threads only
	 * ever touch views through the messages they send to it.
	 */
	private Handler mHandler;	
	LinearLayout layoutWait;
	
	/**
	 * True until the first ListZl call, so the full-screen wait layout appears only for the
	 * initial load and not for later refreshes or page loads.
	 */
	boolean bFirstView;
	String strFind;
	/**
	 * Read only by the message 8 toast; nothing shown here assigns it, so it keeps Java's default
	 * of 0 unless set elsewhere.
	 */
	int nPayGold;
	
	//商品种类
	String strWzrb;
	LinearLayout layoutWzrb;
	/**
	 * Text and underline of the currently highlighted main category, kept so the next click can
	 * grey out exactly the previous pair before highlighting the new one.
	 */
	TextView textWzrbOrg;
	LinearLayout lineWzrbOrg;
	DecimalFormat df = new DecimalFormat("0.00"); 
	
	ScrollView scrollViewSubWzrb;
	HorizontalScrollView scrollViewWzrb;
	LinearLayout layoutSubWzrb;
	/**
	 * Currently highlighted sub-category button, or null; reset to null whenever a new main
	 * category is chosen, because the panel is rebuilt.
	 */
	Button buttonSubWzrbOrg;
	/**
	 * Name of the selected sub-category, or the empty string; sent as the subrb clause and cleared
	 * whenever the main category or search text changes.
	 */
	String strSubWzrb;
	
	//商品列表
	XListView listViewZl;
	/**
	 * nCurrentPage starts at 1 and is overwritten by the server's iCurrentPage after each
	 * successful load, so the server has the final say on which page was returned.
	 */
	int nTotalPage;  
	int nCurrentPage;  
	/**
	 * Index into listItem of the row last acted on; saveCart uses it as its Row argument when
	 * called from the dialogs.
	 */
	int nCurrentRow;
	/**
	 * Rows shown by the list; it is the same list object handed to MyAdapter and is only cleared
	 * or extended in handleMessage, so every change and notifyDataSetChanged happen on the main
	 * thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	MyAdapter listItemAdapter;	
	/**
	 * Sort labels double as request values: the exact button text is posted as sortdj and sortsl,
	 * so the server must recognise both arrow forms of each.
	 */
	String strSortDj;
	String strSortSl;
	Button buttonSortDj;
	Button buttonSortSl;
	
	/**
	 * Main categories filled by GetWzrb's worker thread with a leading 全部 entry at index 0; the
	 * tags on the strip views are indexes into this list.
	 */
	ArrayList<HashMap<String, Object>> listWzrb = new ArrayList<HashMap<String, Object>>();
	/**
	 * Sub-categories of strWzrb, cleared and refilled by GetSubWzrb; SetSubWzrb's button tags
	 * index into it.
	 */
	ArrayList<HashMap<String, Object>> listSubWzrb = new ArrayList<HashMap<String, Object>>();
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zfwz);
		
		//透明状态栏 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
	        // 透明状态栏 
	        setTranslucentStatus(true); 
	        // 创建状态栏的管理实例 
	        SystemBarTintManager tintManager = new SystemBarTintManager(this); 
	        // 激活状态栏设置 
	        tintManager.setStatusBarTintEnabled(true); 
	        // 设置一个颜色给系统栏 
	        tintManager.setStatusBarTintResource(R.color.SysYellow); 
		}		
		
		// The three layouts must be found before any network call starts, because the handler and
		// SetWzrb/SetSubWzrb write into them as soon as replies arrive.
		layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
		layoutWzrb = (LinearLayout)findViewById(R.id.layoutWzrb);
		layoutSubWzrb = (LinearLayout)findViewById(R.id.layoutSubWzrb);
		
		myApp = (MyApplication)this.getApplication();
		// The extras are read and discarded, so this screen starts with no category or search
		// filter regardless of how it was opened.
		getIntent().getExtras();	
		bFirstView=true;
		strWzrb="";
		strFind="";
		strSubWzrb="";
		// Initial labels: price starts in its ▲ form and sales in its ▼ form; the buttons' layout
		// text is replaced on the first click.
		strSortDj="价格▲";
		strSortSl="销量▼";
		nCurrentPage=1;

		scrollViewWzrb = (HorizontalScrollView)findViewById(R.id.scrollViewWzrb);
		scrollViewSubWzrb = (ScrollView)findViewById(R.id.scrollViewSubWzrb);
		
		buttonSortDj = (Button)findViewById(R.id.buttonSortDj);
		buttonSortSl = (Button)findViewById(R.id.buttonSortSl);
        
		// Each click flips the price label between its ▲ and ▼ forms, shows it on the button and
		// reloads from page 1 so the new order is not mixed into rows already loaded.
		buttonSortDj.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) { 
				try
				{
					if (strSortDj.equals("价格▲")) {
						strSortDj="价格▼";
					} else {
						strSortDj="价格▲";
					}
					buttonSortDj.setText(strSortDj);
					
					nCurrentPage=1;
					ListZl();				
				} 
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});	
		// Same toggle for the sales label; the other sort label is left as it was, so both values
		// are always sent together.
		buttonSortSl.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) { 
				try
				{
					if (strSortSl.equals("销量▲")) {
						strSortSl="销量▼";
					} else {
						strSortSl="销量▲";
					}
					buttonSortSl.setText(strSortSl);
					
					nCurrentPage=1;
					ListZl();				
				} 
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});	
        
		// The from/to arrays bind only the display strings mc, djlist, buysl and kcsl; the image
		// and buy button are set by hand in MyAdapter.getView.
		listItemAdapter = new MyAdapter(this, listItem,
				R.layout.itemzfwz, new String[] { "mc","djlist","buysl","kcsl" },
				new int[] { R.id.textViewItemMc,R.id.textViewItemDj,R.id.textViewItemBuysl,R.id.textViewItemKcsl });
		
		//实例化Handler   
		mHandler = new Handler(){   
			   
			@Override   
			public void handleMessage(Message msg){   
				// Codes: 2 replaces all rows with page 1 and ends the pull-refresh; 6 appends a
				// later page and ends load-more; 3 reports a list failure and ends both; 9 and 11
				// build the category views; 10 and 12 report category failures; 1 does nothing and
				// 8 only shows a toast.
				switch(msg.what){   
				   case 1:   
					   break;   
				   case 2:
					   			closeWaitDialog();
					   			// Clear-then-add keeps listItem the same object the adapter holds,
					   			// so notifyDataSetChanged sees the new rows.
					   			listItem.clear();
		                        listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj); 
		                        listItemAdapter.notifyDataSetChanged(); 	                                                  
		                        // 刷新完成。
		                        listViewZl.stopRefresh(); 
		                        listViewZl.setRefreshTime(new JspCalendar().getDateTime()); 
		                        break;  		                                          
				   case 3:
					    		// Also ends any pending load-more, since message 3 is sent for
					    		// failures of both first-page and later-page requests.
					    		closeWaitDialog();

		                        Toast.makeText(ZfwzActivity.this,"获取数据失败，请重试!", Toast.LENGTH_LONG).show();
		                        
		                        listViewZl.stopRefresh();
		                        listViewZl.stopLoadMore();          
		                        break;
		           case 6:
		                        // Appends without clearing, so page 2 rows follow page 1 rows
		                        // already on screen.
		                        listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);                                      
		                        listItemAdapter.notifyDataSetChanged();                             
		                        listViewZl.stopLoadMore();          		                   				
		                   		break;		  
		           case 8:
	                            Toast.makeText(ZfwzActivity.this, "您本次点击广告获得积分:" + Integer.toString(nPayGold)+"个",Toast.LENGTH_LONG).show(); 
	                            break;			  
		           case 9:
                                 SetWzrb();
                                 break;
		           case 10:
                               Toast.makeText(ZfwzActivity.this,"获取商品主类时出现错误", Toast.LENGTH_LONG).show();
                               break;
                               
		           case 11:
		                   	   SetSubWzrb();	        
		            		   break;
		           case 12:
		        	       Toast.makeText(ZfwzActivity.this,"获取商品子类时出现错误", Toast.LENGTH_LONG).show();
		        	       break;
				   }   			   
				super.handleMessage(msg);
			}		
		};
		
		//返回
		ImageButton imgLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
		// Back button just finishes this screen; nothing is returned to the caller.
		imgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) { 
				ZfwzActivity.this.finish();
			}   
		});	
		
		//打开ZfbuyActivity
		ImageButton imgRight = (ImageButton)findViewById(R.id.imageButtonRight);
		// Opens ZfbuyActivity with an empty bundle, so that screen gets no item or filter from
		// here.
		imgRight.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) { 
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);					
				intent.setClass(ZfwzActivity.this, ZfbuyActivity.class);
				startActivity(intent);	
			}   
		});			    
	    
	    //查询
	    final EditText editFind = (EditText)findViewById(R.id.editTextFind);	 
	    
	    // Only the IME search action starts a query; other actions and keys fall through to return
	    // false so the keyboard handles them normally.
	    editFind.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
        
	    	@Override 
	    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
	    		if (actionId == EditorInfo.IME_ACTION_SEARCH) //判断是否是搜索键 
	    		{ 
	    			strFind=editFind.getText().toString();
	    			// An empty query is refused with a dialog and the current list is left
	    			// untouched.
	    			if (strFind.equals(""))
	    			{
						new XksoftAlertDialog(ZfwzActivity.this).builder().setTitle("提  示").setMsg("查询条件不能为空!").setPositiveButton("确  定", null).show();	    			
						return false;
	    			} 
	    		  	// A text search drops both category filters so the name match runs over all
	    		  	// items; the category strip highlight is not changed here.
	    		  	strWzrb="";
	    		  	strSubWzrb="";
                    nCurrentPage=1;
                    ListZl();	                               
	    		}
	    		return false;
	    	}
	    });	 
	    
		// Pull-refresh and load-more both enabled; their callbacks come back to this activity
		// through setXListViewListener.
		listViewZl = (XListView)findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this); 
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Subtracts one from the list position before indexing, so position 1 selects
				// listItem row 0; a resulting row at or past the list size is ignored.
				int nRow= position-1;

				if (nRow>=listItem.size()) {
					System.out.println("found index>size error");
					return;
				}
				nCurrentRow=nRow;
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only the row's trimmed bh is passed on as Wzbh; the detail screen looks up
				// everything else itself.
				bundle.putString("Wzbh", listItem.get(nRow).get("bh").toString());
				intent.putExtras(bundle);					
				intent.setClass(ZfwzActivity.this, BrowZfwzActivity.class);
				startActivity(intent);	
			}			
		});
       					         
		// List and main categories load in parallel threads; whichever reply arrives first is
		// handled first.
		ListZl();   
		GetWzrb();
		
		// strWzrb still holds the empty string set above, because the threads just started do not
		// change it, so this always takes the else branch and hides the sub-category panel.
		if (!strWzrb.equals("")) {
			GetSubWzrb();
		} else {
			layoutSubWzrb.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds a filter clause from the current fields, posts it with the page index and sort
	 * labels, parses the JSON reply into row maps and sends them back as message 2 (page 1) or 6
	 * (later pages), or message 3 on any exception.
	 */
	public void ListZl()
	{
		 if (bFirstView)
		 {
			 showWaitDialog();  
			 bFirstView=false;
		 }
		
		 // The thread reads strWzrb, strSubWzrb, strFind and nCurrentPage as they are when it
		 // runs, so a click that changes them must do so before calling ListZl.
		 new Thread() {
	         @Override 
	         public void run() {
	             try { 
	            		// Clauses are joined with where for the first and and for the rest; with
	            		// strWzrb A, strSubWzrb B and strFind x'y the result is " where rb='A' and
	            		// subrb='B' and mc like '%x''y%'", and with all three empty it stays
	            		// empty.
	            		String condition="";
		            	if (!strWzrb.equals("")) {  
      	              		 condition = condition + " where rb='"+strWzrb+"'"; 
	                    }
		            	if (!strSubWzrb.equals("")) {  
		            		if (condition.equals(""))
		            		{
 	              		       condition = condition + " where subrb='"+strSubWzrb+"'";
		            		} else {
		            		   condition = condition + " and subrb='"+strSubWzrb+"'";
		            		}
      	                }		            	
	            	   if (!strFind.equals("")) {  
	            		   // Single quotes in the search text are doubled so the text stays inside
	            		   // the quoted like pattern, as in the x'y example above.
	            		   String strFindSql = strFind.replace("'", "''");
	            		   if (condition.equals(""))
	            		   {
	                           condition = condition + " where mc like '%"+strFindSql+"%'"; 
	            		   } else {
		                       condition = condition + " and mc like '%"+strFindSql+"%'"; 	            			   
	            		   }
	                   }	            

	            	   BasicNameValuePair p1 = new BasicNameValuePair("sql", condition);
	            	   // nCurrentPage is already the wanted page: 1 after a filter change or
	            	   // refresh, or one past the last page after onLoadMore.
	            	   BasicNameValuePair p2 = new BasicNameValuePair("pageindex", Integer.toString(nCurrentPage));
	                   BasicNameValuePair p3 = new BasicNameValuePair("sortdj", strSortDj);
	                   BasicNameValuePair p4 = new BasicNameValuePair("sortsl", strSortSl);
	                   List<NameValuePair> prmts = new ArrayList<NameValuePair>();
	                   prmts.add(p1);
	                   prmts.add(p2);
	                   prmts.add(p3);
	                   prmts.add(p4);	                   

	                   String strUrl = myApp.getServerIp() + "/zfwzAction!MobileList.action";
	                   // Form fields are UTF-8 encoded so Chinese sort labels and names reach the
	                   // server intact.
	                   UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(prmts, HTTP.UTF_8);
	                   HttpPost httpPost = new HttpPost(strUrl);
	                   httpPost.setEntity(postEntity);
	                   DefaultHttpClient httpClient = new DefaultHttpClient();
	                   HttpResponse response = httpClient.execute(httpPost);

	                   //获取返回的数据],并转化为String
	                   String QueryResult = EntityUtils.toString(response.getEntity(), "UTF-8");
	                   // Any missing key or non-JSON reply throws and ends up in the catch below,
	                   // which reports message 3 rather than showing a partial page.
	                   JSONObject jsonObj = new JSONObject(QueryResult);

	                   nTotalPage=jsonObj.getInt("iTotalPage");
	                   // The page number reported back replaces the one requested, and it alone
	                   // decides below whether rows replace or extend the list.
	                   nCurrentPage=jsonObj.getInt("iCurrentPage");
	 				   
	                   JSONArray rowDatas = jsonObj.getJSONArray("aaData");
	                   HashMap<String, Object> map;
	                   ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	                        
	                   // Each row map holds both raw values (bh, gg, dw, dj, photo fields) for
	                   // later screens and prefixed display strings (buysl, kcsl, bhlist, gglist,
	                   // dwlist, djlist) for the adapter.
	                   for (int i=0;i<rowDatas.length();i++)
	                   {
	                        	JSONObject childJSONObject=rowDatas.getJSONObject(i);
	                        	String strId=Integer.toString(childJSONObject.getInt("id"));
	                        	String strMc= childJSONObject.getString("mc");
	                        	// The s-prefixed name and strSmallUrl are built for every row, but
	                        	// the image actually shown is taken from photosFile in
	                        	// MyAdapter.getView.
	                        	String strPhoto= "s"+childJSONObject.getString("photo");
	                        	String strSmallUrl=myApp.getServerIp()+"/zfwzfj/"+strPhoto;	       
	                        	
	                        	map = new HashMap<String, Object>();
	                            map.put("id",strId);
	                            map.put("mc",strMc);
	                            // Counts are trimmed before prefixing; a row with buysls " 12 "
	                            // shows as 已售12.
	                            map.put("buysl", "已售"+childJSONObject.getString("buysls").trim());
	                            map.put("kcsl", "库存"+childJSONObject.getString("kcsls").trim());
	                            map.put("bhlist", "编号:"+childJSONObject.getString("bh").trim());	                            
	                            map.put("gglist", "规格:"+childJSONObject.getString("gg"));
                                map.put("dwlist", "单位:"+childJSONObject.getString("dw")); 
                                // djlist appends the 个麦币 suffix to the raw dj text, while dj
                                // itself is kept bare for the buy screen.
                                map.put("djlist", childJSONObject.getString("dj") +"个麦币");
                                map.put("bh", childJSONObject.getString("bh").trim());
	                            map.put("gg", childJSONObject.getString("gg"));
	                            map.put("dw", childJSONObject.getString("dw")); 
	                            map.put("dj", childJSONObject.getString("dj"));
	                            map.put("photo", childJSONObject.getString("photo").trim());	                            
	                            map.put("fzphoto1", childJSONObject.getString("fzphoto1").trim());	                             
	                            map.put("fzphoto2", childJSONObject.getString("fzphoto2").trim());	                             
	                            map.put("fzphoto3", childJSONObject.getString("fzphoto3").trim());	                             
	                            map.put("fzphoto4", childJSONObject.getString("fzphoto4").trim());	                             
	                            map.put("photosFile",childJSONObject.getString("photosFile").trim());

	                            listItemPage.add(map);	                	   
	                   }
	                        
	                   // Page 1 replaces the list and anything later appends, so a refresh never
	                   // stacks a duplicate first page under old rows.
	                   if (nCurrentPage==1)
	                   {                            
	                       mHandler.obtainMessage(2, listItemPage).sendToTarget();      
	                   }
	                   else
	                   {
	                       mHandler.obtainMessage(6, listItemPage).sendToTarget();
	                   }    
	             } catch (Exception e) {
	                 e.printStackTrace();
	                 // Rolls a failed load-more back, so the next pull asks for the same page
	                 // again; at page 3, onLoadMore makes it 4, a failure returns it to 3, and the
	                 // retry asks for 4 once more.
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
	
	/* 
     * 从服务器取图片 
     */  
    public Uri returnBitMap(String url,String UidKey,String FileName) { 
    	
    	// Returns a file URI for url cached under the external storage root in
    	// evleno/UidKey/FileName, downloading it only when that file is absent; returns null on
    	// IOException or when storage is not mounted.
    	String strDir;
    	Uri myUri=null;
    	
    	String localpath;
    	File dir; 
    	URL myFileUrl = null; 
 
       	strDir=Environment.getExternalStorageDirectory().getPath();
        
        // Only a mounted external storage is used; otherwise a toast is shown and the method falls
        // through to return null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
	    {
	    	try
	    	{
        		dir = new File(strDir+"/evleno/"+UidKey);
        		// Creates the per-key folder on first use so the file writes below have a parent
        		// directory.
        		if (!dir.exists()) dir.mkdirs(); 
        		
        		localpath = strDir+"/evleno/"+UidKey+"/"+FileName; 
        		dir = new File(localpath);
        		
        		// A file already at the final path counts as a complete download and is returned
        		// without any network access.
        		if (dir.exists())
        		{
        			myUri=Uri.fromFile(dir);        				
        			return myUri;
        		}       	            

        		// Connect timeout is 5000 ms; no read timeout is set here, so a stalled transfer
        		// waits on read.
        		myFileUrl = new URL(url);
                HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                
        		// Bytes go first to a tmp-prefixed name and only take the final name after the
        		// copy loop ends, so the exists check above never returns a half-written file left
        		// by an interrupted download.
        		dir = new File( strDir+"/evleno/"+UidKey+"/tmp"+FileName); 
        		FileOutputStream fos = new FileOutputStream(dir);
        		byte[] temp = new byte[1024];
        		int i = 0;
        		// Copies in 1024-byte chunks until read returns -1 at end of stream.
        		while((i = is.read(temp)) != -1){
        			fos.write(temp, 0, i);
        		}
        		is.close();
        		fos.close(); 
                
                //本地重命名
                File destDir = new File(localpath); 
                // The renameTo result is not checked, so the URI below is built from the final
                // path whether or not the rename succeeded.
                dir.renameTo(destDir);
                
                myUri=Uri.fromFile(destDir);
        		return  myUri;
	    	}
 	        catch (IOException e)
	        {
        		e.printStackTrace();
 	        }
	    }
	    else 
	    { 
	    	//请先安装好SD卡	    	
	        Toast.makeText(ZfwzActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
	    } 
	    return null;       	
    }    
    
    /*
     * 网络图片读取成Bitmap
     */
    public Bitmap returnBitMap(String url) { 
    	// Downloads url and decodes it into a Bitmap; returns null when the connection fails with
    	// IOException, and BitmapFactory also yields null for data it cannot decode.
    	URL myFileUrl = null; 
        Bitmap bitmap = null; 
        try { 
                myFileUrl = new URL(url); 
                HttpURLConnection conn = (HttpURLConnection) myFileUrl 
                                .openConnection(); 
                conn.setConnectTimeout(5000); 
                conn.setDoInput(true); 
                conn.connect(); 
                InputStream is = conn.getInputStream(); 
                bitmap = BitmapFactory.decodeStream(is); 
        } catch (IOException e) { 
                e.printStackTrace(); 
        } 
        return bitmap; 
    }     
    
	/**
	 * Pull-down always reloads page 1, which the handler turns into a full replacement of the
	 * rows.
	 */
	@Override
	public void onRefresh() {
		nCurrentPage=1;
		ListZl(); 
	}

	/**
	 * Pull-up asks for the next page; ListZl's catch steps the counter back if that request fails.
	 */
	@Override
	public void onLoadMore() {
		nCurrentPage++;
		ListZl(); 
	}	
	
	/**
	 * Shows the overlay layout; it is hidden again by messages 2 and 3, both of which call
	 * closeWaitDialog.
	 */
	public void showWaitDialog()
	{
		layoutWait.setVisibility(View.VISIBLE);
	}

	public void closeWaitDialog()
	{
		layoutWait.setVisibility(View.GONE);
	}

	   //数据保存到DB
    public void saveCart(int Row,String strSx_1,String strSx_2,String strSl,int Mode) {
    	// Adds a quantity of row Row to the cart table, keyed by item bh plus the two attribute
    	// values; Mode 1 makes it the only selected line for an immediate purchase, Mode 0 adds to
    	// the cart.
    	SQLiteDatabase	SysDb;
    	
    	//打开数据库
    	SysDb           = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(),null);	
    	
		// Reads bh, sellerbh and sellermc from the row map, so a map without any of these keys
		// throws before the database is touched.
		String wzbh=listItem.get(Row).get("bh").toString();
		String strSellerBh=listItem.get(Row).get("sellerbh").toString();
		String strSellerMc=listItem.get(Row).get("sellermc").toString();
    	
		// Mode 1 clears xz on every cart line and deletes any line for the same item and
		// attributes, so the lookup below finds nothing and a single fresh line with xz 1 is
		// inserted.
		if (Mode==1)
		{
			SysDb.execSQL("update cart set xz=0");
			SysDb.execSQL("delete from cart where wzbh='"+wzbh+"' and sx_1='"+strSx_1+"' and sx_2='"+strSx_2+"'");
		}
		// Only the row count is used; the selected columns are never read.
		Cursor cur = SysDb.rawQuery("select id,sellerbh,wzbh,wzmc,gg,dw,dj,sl,je from cart where  wzbh='"+wzbh+"' and sx_1='"+strSx_1+"' and sx_2='"+strSx_2+"'", null);
		if (cur.getCount()>=1)
		{
			// Adds to both quantity and amount using the stored unit price: a line with sl 2, dj
			// 5, je 10 and strSl 3 becomes sl 5, je 25.
			SysDb.execSQL("update cart set sl=sl+"+strSl+",je=je+dj*"+strSl+" where wzbh='"+wzbh+"' and sx_1='"+strSx_1+"' and sx_2='"+strSx_2+"'");			
		}
		else
		{
			// New lines store only keys, quantity, seller and attributes; the name, spec, unit and
			// photo fields stay empty.
			ContentValues  con = new ContentValues();
			
			con.put("sellerbh",strSellerBh);
			con.put("sellermc",strSellerMc);
			con.put("wzbh",listItem.get(Row).get("bh").toString());
			con.put("wzmc","" );
			con.put("gg","" );
			con.put("dw","" );
			con.put("sl", strSl );
			// dj and je start at 0, so a later merge into this line adds 0 to je until something
			// else fills dj.
			con.put("dj","0");
			con.put("je","0");
			// xz stores Mode, so lines added by the cart button start unselected and the Mode 1
			// line starts selected.
			con.put("xz",Mode);
			con.put("photo","");
			con.put("xm1","");	
            con.put("xm2","");
			con.put("sx_1",strSx_1);	
            con.put("sx_2",strSx_2);
            
			SysDb.insert("cart", "id",con);
		}
		cur.close();
		SysDb.close();
		
		// Only the add-to-cart path shows a toast; the buy path moves straight on to
		// OrderActivity.
		if (Mode==0) {
		   Toast.makeText(ZfwzActivity.this, "成功加入购物车!", Toast.LENGTH_SHORT).show();	
		}		
    }    
    
    /**
     * On Lollipop and later the window draws the status bar itself and colours it SysTitle while
     * the navigation bar becomes translucent; on earlier versions only the translucent status flag
     * is set.
     */
    private void setTranslucentStatus(boolean on) { 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        	getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
        } else {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    } 
        
    /**
     * Inner adapter that reads the activity's listItem directly, so its count and items always
     * match what the handler last put there.
     */
    public class MyAdapter extends SimpleAdapter {

    	 
        public MyAdapter(Context context,
                         List<? extends Map<String, ?>> data, int resource,
                         String[] from, int[] to) {
           super(context, data, resource, from, to);
        }  
        
        public int getCount() {
           return listItem.size();
        }
  
        public Object getItem(int position) {
           return listItem.get(position);
        }
  
        public long getItemId(int position) {
           return position;
        }
        
        /**
         * Super binds the four text fields; this method then sets the image and rebinds the buy
         * button, which must be redone on every call because row views are recycled between
         * positions.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
 
            ImageView imageview = (ImageView) view.findViewById(R.id.imageLogo);  
            // A non-empty photosFile is appended to the server address and loaded by Glide; an
            // empty one shows the nophoto drawable so a recycled view does not keep an earlier
            // row's picture.
            if (!listItem.get(position).get("photosFile").toString().equals("")) {
                String strSmallUrl=myApp.getServerIp()+listItem.get(position).get("photosFile").toString();   
                Glide.with(ZfwzActivity.this).load(strSmallUrl).into(imageview);
            } else {
            	imageview.setImageResource(R.drawable.nophoto); 
            }
            
            //立即购买
            Button imgButton = (Button) view.findViewById(R.id.imageButtonBuy);
            // The position is stored in the tag and read back on click, so the handler uses the
            // row this view currently shows.
            imgButton.setTag(position);
            // Making the button non-focusable lets the row itself keep receiving list item clicks.
            imgButton.setFocusable(false);

            imgButton.setOnClickListener(new View.OnClickListener() { 	
     			 
     			@Override 
     			public void onClick(View v) {      
     			   Intent intent = new Intent();      			   
     			   // Sets nCurrentRow from the tag, then sends the row's bh, mc and raw dj with a
     			   // starting quantity of 1 to SetZfbuyActivity.
     			   nCurrentRow = Integer.parseInt(v.getTag().toString());  
     			   Bundle bundle = new Bundle();
     			   bundle.putString("Wzbh", listItem.get(nCurrentRow).get("bh").toString());
     			   bundle.putString("Wzmc", listItem.get(nCurrentRow).get("mc").toString());
     			   bundle.putString("Dj", listItem.get(nCurrentRow).get("dj").toString());
     			   bundle.putString("Sl", "1");
			       intent.putExtras(bundle);					
				   intent.setClass(ZfwzActivity.this, SetZfbuyActivity.class);	
				   startActivity(intent);	   				   				  				
     			} 
     				    
            });
            
            return view;
        }
}	 
    
    /**
     * Only request code 201 with RESULT_OK is handled: the returned Mc, trimmed, becomes the main
     * category, search text is cleared and page 1 is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String str;
    	if (resultCode==RESULT_OK && requestCode==201) {
            // Assumes the result carries an Mc extra; a missing one throws before the filter
            // changes.
            str=data.getExtras().getString("Mc").trim();   
            strWzrb=str;
            strFind="";
            
            nCurrentPage=1;
            ListZl();            
        } 
    	super.onActivityResult(requestCode, resultCode, data);
    }    
    
    //商品主类
	public void GetWzrb()
	{
		 // Fetches top-level categories by posting an empty parent and fills listWzrb, then sends
		 // message 9 to build the strip, or 10 on any exception.
		 new Thread() {
	         @Override 
	         public void run() {
	             try { 
	            	   BasicNameValuePair p1 = new BasicNameValuePair("sellerbh", "sysseller");
	                   BasicNameValuePair p2 = new BasicNameValuePair("parent", "");
	                   List<NameValuePair> prmts = new ArrayList<NameValuePair>();
	                   prmts.add(p1);
	                   prmts.add(p2);                 
	                 
	                   String strUrl = myApp.getServerIp() + "/wzrbAction!MobileList.action";
	                   UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(prmts, HTTP.UTF_8);

	                   HttpPost httpPost = new HttpPost(strUrl);
	                   httpPost.setEntity(postEntity);
	                   DefaultHttpClient httpClient = new DefaultHttpClient();
	                   HttpResponse response = httpClient.execute(httpPost);

	                   //获取返回的数据],并转化为String
	                   String QueryResult = EntityUtils.toString(response.getEntity(), "UTF-8");
  	 				   
	                   // The reply must be a bare JSON array of objects with id and mc; anything
	                   // else goes to the catch and message 10.
	                   JSONArray rowDatas=new JSONArray(QueryResult);
	                   HashMap<String, Object> map;
	                        
	                   // The 全部 entry goes in first, so it always sits at index 0 of the strip and
	                   // matches its view tag.
	                   map = new HashMap<String, Object>();
	                   map.put("id",0);
	                   map.put("mc","全部");	                        
                       listWzrb.add(map);
	                        
	                   for (int i=0;i<rowDatas.length();i++)
	                   {
	                        	JSONObject childJSONObject=rowDatas.getJSONObject(i);
	                        	String strId=Integer.toString(childJSONObject.getInt("id"));
	                        	String strMc= childJSONObject.getString("mc");
	                        	
	                        	map = new HashMap<String, Object>();
	                            map.put("id",strId);
	                            map.put("mc",strMc);
	                            listWzrb.add(map);	                	   
	                   }	                        
	                   mHandler.sendEmptyMessage(9);                   
	             } catch (Exception e) {
	                 e.printStackTrace();
	                 mHandler.sendEmptyMessage(10);
	             }
	         }
	     }.start();		
	}

	/**
	 * Builds one tappable view per listWzrb entry, each a vertical layout holding the name and a
	 * yellow underline; only the entry matching strWzrb starts highlighted.
	 */
	public void SetWzrb() {
		 try
		 {
			 int nCount=listWzrb.size();
			 for (int i=0;i<nCount;i++)
			 {	   
				String strMc=listWzrb.get(i).get("mc").toString();

				//Layout进来
				TableLayout.LayoutParams paramLayout = new TableLayout.LayoutParams();
				// Sizes are design units scaled by the app's screen scale; at scale 2.0 each cell
				// is 120 px wide and 68 px high with 6 px side margins.
				paramLayout.width=(int)(60.0f*myApp.getfScreenScale());
				paramLayout.leftMargin=(int)(3.0f*myApp.getfScreenScale());
				paramLayout.rightMargin=(int)(3.0f*myApp.getfScreenScale());
				paramLayout.height=(int)(34f*myApp.getfScreenScale());
				paramLayout.gravity=Gravity.CENTER_VERTICAL;
				LinearLayout layout = new LinearLayout(this);
				layout.setLayoutParams(paramLayout);
				layout.setOrientation(LinearLayout.VERTICAL);

				//标题进来
				TextView textView=new TextView(this);
				paramLayout= new TableLayout.LayoutParams();
				paramLayout.height=(int)(30f*myApp.getfScreenScale());
				paramLayout.gravity=Gravity.CENTER_VERTICAL;			
				textView.setLayoutParams(paramLayout);
	            textView.setText(strMc);
	            textView.setTextSize(13f);
	            textView.setGravity(Gravity.CENTER);
	            textView.setTextColor(Color.GRAY);
	            // The outer layout, text and underline all carry index i, but only the outer
	            // layout has a click listener, so its tag is the one read.
	            textView.setTag(i);   
	            
	            //标题下边的黄色线
	            LinearLayout layoutLine = new LinearLayout(this);		
	            paramLayout = new TableLayout.LayoutParams();
	            paramLayout.width=(int)(60f*myApp.getfScreenScale());
	            paramLayout.height=(int)(2f*myApp.getfScreenScale());
	            paramLayout.gravity=Gravity.CENTER_HORIZONTAL;			
	            layoutLine.setLayoutParams(paramLayout);
	            layoutLine.setTag(i);
	            layoutLine.setBackgroundColor(getResources().getColor(R.color.SysYellow));   
	            
                //组装
    			layout.addView(textView,0);      			
    			layout.addView(layoutLine,1);            			
                layout.setTag(i);
                // 全部 is compared as the empty string, so it is the highlighted entry whenever no
                // category filter is set.
                if (strMc.equals("全部")) {strMc="";}
                
                if (strWzrb.equals(strMc)) {
                    textView.setTextColor(getResources().getColor(R.color.SysYellow));
                    layoutLine.setVisibility(View.VISIBLE);
                    textWzrbOrg=textView;
                    lineWzrbOrg=layoutLine;
                } else {
                	textView.setTextColor(Color.GRAY);
                	layoutLine.setVisibility(View.INVISIBLE);                	
                }	 
                
                // A click moves the highlight, sets the new main category, clears the sub-category
                // and search text, reloads page 1 and then fetches or hides the sub-category
                // panel.
                layout.setOnClickListener(new View.OnClickListener() {
	      			 
	     			@Override 
	     			public void onClick(View v) {      
	     				int nId=Integer.parseInt(v.getTag().toString());

	     				// Null before any entry has been highlighted; after that it always holds
	     				// the previous selection.
	     				if (textWzrbOrg!=null){
	     				   textWzrbOrg.setTextColor(Color.GRAY);	
	     				   lineWzrbOrg.setVisibility(View.INVISIBLE);
	     				}	   
	     				
	     				// Children are read by index: 0 is the text and 1 is the underline, in the
	     				// order they were added above.
	     				textWzrbOrg=(TextView)(((LinearLayout)v).getChildAt(0));
		    			textWzrbOrg.setTextColor(getResources().getColor(R.color.SysYellow));	
		    			
		    			lineWzrbOrg=(LinearLayout)(((LinearLayout)v).getChildAt(1));
		    			lineWzrbOrg.setVisibility(View.VISIBLE);
		    			
	        	   	    try
	                    {
			               // The index comes from the tag, and 全部 is turned back into the empty
			               // string so ListZl sends no rb clause.
			               strWzrb=listWzrb.get(nId).get("mc").toString();		
			               if (strWzrb.equals("全部")) { strWzrb="";}
			               strSubWzrb="";
			               strFind="";
			               
		                   nCurrentPage=1;
		                   ListZl();
		                   
		                   // Cleared because the sub-category buttons it could point to are about
		                   // to be replaced.
		                   buttonSubWzrbOrg=null;
		                   if (!strWzrb.equals(""))
		                   {
			                   GetSubWzrb();			            			   
		                   } else {
		                	   layoutSubWzrb.setVisibility(View.INVISIBLE);
		                   }
	                   } 
	                   catch(Exception ex)
	                   {
	             	      ex.printStackTrace();
	                   }     			   
	      					    
         	       } 
        	     
                });       
            			
				//加入Layout
    			layoutWzrb.addView(layout);  
			 }
		} 
	    catch(Exception ex)
	    {
		    ex.printStackTrace();
	    }
	}	 	
	
    //商品子类
	public void GetSubWzrb()
	{
		 // Fetches the children of strWzrb and replaces listSubWzrb, then sends message 11 to
		 // rebuild the panel, or 12 on any exception.
		 new Thread() {
	         @Override 
	         public void run() {
	             try { 
	            	   BasicNameValuePair p1 = new BasicNameValuePair("sellerbh", "sysseller");
	                   // strWzrb is read when the thread runs, so the caller sets it first, as the
	                   // strip click does.
	                   BasicNameValuePair p2 = new BasicNameValuePair("parent", strWzrb);
	                   List<NameValuePair> prmts = new ArrayList<NameValuePair>();
	                   prmts.add(p1);
	                   prmts.add(p2);                 
	                 
	                   String strUrl = myApp.getServerIp() + "/wzrbAction!MobileList.action";
	                   UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(prmts, HTTP.UTF_8);

	                   HttpPost httpPost = new HttpPost(strUrl);
	                   httpPost.setEntity(postEntity);
	                   DefaultHttpClient httpClient = new DefaultHttpClient();
	                   HttpResponse response = httpClient.execute(httpPost);
	                   
	                   //获取返回的数据],并转化为String
	                   String QueryResult = EntityUtils.toString(response.getEntity(), "UTF-8");
	                       
	                   JSONArray rowDatas=new JSONArray(QueryResult);
	                   HashMap<String, Object> map; 
	                        
	                   // Cleared on the worker thread just before refilling, so the list holds
	                   // only the latest category's children.
	                   listSubWzrb.clear();                        
	                   for (int i=0;i<rowDatas.length();i++)
	                   {
	                        	JSONObject childJSONObject=rowDatas.getJSONObject(i);
	                        	String strId=Integer.toString(childJSONObject.getInt("id"));
	                        	String strMc= childJSONObject.getString("mc");
	                        	
	                        	map = new HashMap<String, Object>();
	                            map.put("id",strId);
	                            map.put("mc",strMc);
	                            listSubWzrb.add(map);	                	   
	                   }	                        
	                   mHandler.sendEmptyMessage(11);                   
	             } catch (Exception e) {
	                 e.printStackTrace();
	                 mHandler.sendEmptyMessage(12);
	             }
	         }
	     }.start();		
	}
	
    public void SetSubWzrb() {
		 try
		 {
			// Old buttons are removed first so switching main category never shows the previous
			// category's children.
			layoutSubWzrb.removeAllViews();
			
			int nCount=listSubWzrb.size();
			for (int i=0;i<nCount;i++)
			{	   
				String strMc=listSubWzrb.get(i).get("mc").toString();	

				TableLayout.LayoutParams paramLayout = new TableLayout.LayoutParams();
				paramLayout.width=(int)(ViewGroup.LayoutParams.FILL_PARENT);
				// Each button fills the panel width with a scaled height of 40 units; a 54-unit
				// grey line is added after it as a separator.
				paramLayout.height=(int)(40f*myApp.getfScreenScale());
				paramLayout.gravity=Gravity.CENTER_HORIZONTAL;			 

				Button button = new Button(this);
				button.setLayoutParams(paramLayout);
				button.setText(strMc);
				button.setPadding(0, 0, 0, 0);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				button.setTextColor(Color.BLACK);
				button.setBackgroundColor(getResources().getColor( R.color.SysSmallGray));
				// Index i links the button back to its listSubWzrb entry when clicked.
				button.setTag(i);
				button.setOnClickListener(new View.OnClickListener() {
	      			 
	        			@Override 
	     			    public void onClick(View v) 
	        			{        		  
	     				    int nId=Integer.parseInt(v.getTag().toString());
	     				    
	     				    // Restores the previous button's black text and grey background before
	     				    // marking this one yellow on white.
	     				    if (buttonSubWzrbOrg !=null)
	     				    {
	     				    	buttonSubWzrbOrg.setTextColor(Color.BLACK);
	     				    	buttonSubWzrbOrg.setBackgroundColor(getResources().getColor( R.color.SysSmallGray));
	     				    	
	     				    }
	     					buttonSubWzrbOrg=(Button)v;
	     					buttonSubWzrbOrg.setTextColor(getResources().getColor( R.color.SysYellow));  
	     					buttonSubWzrbOrg.setBackgroundColor(getResources().getColor( R.color.SysWhite));
	        	   	    			        				        	     		   
	        	   	    	try
	                        {
				               // The main category stays set, so ListZl then filters by both rb
				               // and subrb; search text is cleared and paging restarts at 1.
				               strSubWzrb=listSubWzrb.get(nId).get("mc").toString();		
				               strFind="";
				               
			                   nCurrentPage=1;
			                   ListZl();	                   	            		       
		                   } 
		                   catch(Exception ex)
		                   {
		             	      ex.printStackTrace();
		                   }     			   
	     				  
	     				    
	         	       } 
	        	     
                });	            			
	            			
				//加入Layout
    			layoutSubWzrb.addView(button);
    			
    			//LINE
    			LinearLayout layoutLine = new LinearLayout(this);
    			paramLayout= new TableLayout.LayoutParams();
    			paramLayout.width=(int)(54f*myApp.getfScreenScale());
    			// A 1-unit separator; at scale 1.5 the int cast makes it 1 px, and below scale 1.0
    			// it becomes 0.
    			paramLayout.height=(int)(1*myApp.getfScreenScale());
    			paramLayout.gravity=Gravity.CENTER_HORIZONTAL;			
    			layoutLine.setLayoutParams(paramLayout);
	            layoutLine.setBackgroundColor(getResources().getColor(R.color.SysLineGray));   
	   			layoutSubWzrb.addView(layoutLine);   	
			}
			
			// An empty reply leaves the panel invisible rather than showing an empty column.
			if (nCount>=1)
			{ 
				layoutSubWzrb.setVisibility(View.VISIBLE);
			} else {
				layoutSubWzrb.setVisibility(View.INVISIBLE);
			}

		} 
	    catch(Exception ex)
	    {
		    ex.printStackTrace();
	    }
	}
    
    //购买数量对话框
    private void work1() {
		// Quantity dialog for nCurrentRow: buy saves with Mode 1 and opens OrderActivity, cart
		// saves with Mode 0, and the +1 and -1 buttons edit the number.
		final XksoftAlertDialog dialog;
		final View dialogView;
		
		dialog = new XksoftAlertDialog(this, R.layout.view_buysldialog).builder();  
		dialogView = dialog.getDialogView();
		 
		//立即购买		    		   
	    dialog.setPositiveButton("立即购买", new View.OnClickListener() { 

			@Override 
			public void onClick(View v) {
				
				// Reads the field at click time, so edits made with the +1 and -1 buttons are
				// included.
				String strSl;
				EditText editSl = (EditText)dialogView.findViewById(R.id.editSl);
    		    strSl=editSl.getText().toString();
    		    
    		    try
    		    {
    		    	// Parsed only to check the text; the original string is what saveCart puts
    		    	// into its SQL and insert.
    		    	Integer.parseInt(strSl);
    		    }
    		    catch(Exception ex)
    		    {
					new XksoftAlertDialog(ZfwzActivity.this).builder().setTitle("提示").setMsg("数量必须是整数").setPositiveButton("确定", null).show();
					return;
    		    }
				
				// Mode 1 leaves this item as the only selected cart line, which is why
				// OrderActivity is opened right after.
				saveCart(nCurrentRow,"","",strSl,1);	
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);					
				intent.setClass(ZfwzActivity.this, OrderActivity.class);
				startActivity(intent);						
			}
		});	
	    
	    dialog.setNegativeButton("放入购物车", new View.OnClickListener() { 

			@Override 
			public void onClick(View v) {
				
				String strSl;
				EditText editSl = (EditText)dialogView.findViewById(R.id.editSl);
    		    strSl=editSl.getText().toString();
    		    
    		    try
    		    {
    		    	Integer.parseInt(strSl);
    		    }
    		    catch(Exception ex)
    		    {
					new XksoftAlertDialog(ZfwzActivity.this).builder().setTitle("提示").setMsg("数量必须是整数").setPositiveButton("确定", null).show();
					return;
    		    }
				
				// Mode 0 keeps the dialog's caller on this screen; saveCart shows the success
				// toast.
				saveCart(nCurrentRow,"","",strSl,0);			
	
			}			
		});	
    
	    dialog.setCancelButton("取  消", null);
	    
	    //加1
	    final Button btn_b1 = (Button)dialogView.findViewById(R.id.buttonAddOne); 
		btn_b1.setOnClickListener(new View.OnClickListener() { 

			@Override 
			public void onClick(View v) { 
				
				EditText editSl = (EditText)dialogView.findViewById(R.id.editSl);
				int n;
				// Unparsable text, including an empty field, is replaced by 1; otherwise the value
				// goes up by one, so "4" becomes "5".
				try{n=Integer.parseInt(editSl.getText().toString())+1;}catch(NumberFormatException e){n=1;}
				editSl.setText(Integer.toString(n));								
			} 
		});				
	     
		//减1
	    final Button btn_b2 = (Button)dialogView.findViewById(R.id.buttonDelOne); 
		btn_b2.setOnClickListener(new View.OnClickListener() { 

			@Override 
			public void onClick(View v) { 
				
				EditText editSl = (EditText)dialogView.findViewById(R.id.editSl);
				String s=editSl.getText().toString(); 		 	
		 	    int n;
		 	    // Unparsable text counts as 1, so the check below leaves it unchanged.
		 	    try{n=Integer.parseInt(s);}catch(NumberFormatException e){n=1;}
		 	    // Only values above 1 are lowered, so this button cannot bring the quantity below
		 	    // 1: "3" becomes "2" and "1" stays.
		 	    if (n>1)
		 	    {
	 			    editSl.setText(Integer.toString(n-1));		 
		 	    }
			} 			
		});			

	    dialog.show();  		
	}        

    
    //选择一个属性后加入购物车
    private void work2(String strWzbh,String strWzmc,String strStd_dj)
    {   
    	// Single-attribute dialog; its confirm button is relabelled so it adds the chosen
    	// attribute and quantity to the cart for nCurrentRow.
    	final  Wzfz1Dialog builderCheck = new Wzfz1Dialog(this).builder(strWzbh, strWzmc,strStd_dj); 
    	builderCheck.btn_ok.setText("加入购物车");
 	    builderCheck.setPositiveButton(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
                String strDj=builderCheck.getDj();	
                String strSx_1=builderCheck.getSx_1();
                
                // An empty price from the dialog means nothing usable was chosen, and the click
                // does nothing.
                if (strDj.equals(""))
                {
            			    
                }
                else
                {
				   String strSl=builderCheck.getBuysl();	  
				   // The second attribute is passed as the empty string, so this line is keyed by
				   // item and first attribute only.
				   saveCart(nCurrentRow,strSx_1,"",strSl,0);      
                }			
			} 
 	    });	       
 	    
 	   builderCheck.setNegativeButton(null);
       builderCheck.show(); 	
    } 	
    
    //选择两个属性后加入购物车
    private void work3(String strWzbh,String strWzmc,String strStd_dj,String strSx_1)
    {   
    	// Same flow as work2 with a dialog that offers a second attribute, given the first one to
    	// start from.
    	final  Wzfz2Dialog builderCheck = new Wzfz2Dialog(this).builder(strWzbh, strWzmc,strStd_dj,strSx_1); 
    	builderCheck.btn_ok.setText("加入购物车");
 	    builderCheck.setPositiveButton(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				                
                String strDj=builderCheck.getDj();	
                String strSx_1=builderCheck.getSx_1();
                String strSx_2=builderCheck.getSx_2();
                
                // As in work2, an empty price ends the click without saving.
                if (strDj.equals(""))
                {
            			    
                }
                else
                {
				   String strSl=builderCheck.getBuysl();	  
				   // Both attributes take part in saveCart's key, so the same item with a
				   // different second attribute becomes a separate cart line.
				   saveCart(nCurrentRow,strSx_1,strSx_2,strSl,0);      
                }			
			} 
 	    });	       
 	    
 	   builderCheck.setNegativeButton(null);
       builderCheck.show(); 	
    } 
 
}

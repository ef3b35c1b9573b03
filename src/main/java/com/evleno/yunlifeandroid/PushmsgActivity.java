/*
 * Shows push messages stored in the local SQLite table pushmsg as a pull-to-refresh list, filtered
 * by category tabs. ListZl runs the query on a new thread with the current strSql where clause and
 * builds a fresh row list. It posts that list to mHandler, whose case 2 swaps it into listItem on
 * the UI thread and whose case 3 reports a failure. Tapping a row marks it read in the database
 * and in memory, lowers the app's unread counter, and opens a detail screen chosen by the row's
 * extrarb value. The per-row delete button and the header delete button remove database rows, then
 * update the list through handler case 5 or ListZl. strSql must be set before ListZl is called,
 * because the worker thread reads the field when it runs.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evleno.yunlifeandroid.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushmsgActivity extends Activity implements IXListViewListener
{

	/**
	 * Backing list of the adapter, changed only on the UI thread. Each worker thread fills a
	 * list of its own, and handler case 2 copies it here, so the adapter never sees a half-filled
	 * list.
	 */
	ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();	
	
    /**
     * Receives worker results on the UI thread: what 2 carries a new row list, 3 signals a failed
     * query, and 5 removes row nCurrentRow after a delete.
     */
    private Handler mHandler;
    /**
     * Where clause appended to both the select in ListZl and the header delete; an empty string
     * selects every category, and any other value begins with a space so it joins "from pushmsg"
     * correctly.
     */
    String strSql;       
    XListView listViewZl;  
    MyApplication myApp;
    Button btnPageAll,btnPageSmart,btnPageWyfw,btnPageSys;
    TextView textPageAll,textPageSmart,textPageWyfw,textPageSys;
    LinearLayout linePageAll,linePageWyfw,linePageSmart,linePageSys,layoutWait;
    /**
     * Index into listItem of the row last tapped or deleted; it is set before the database write
     * and read again by handler case 5, so it must not change between the two.
     */
    int nCurrentRow;
    /**
     * True until the first ListZl call, so the wait overlay appears only on the first load; later
     * reloads rely on the list's own refresh indicator.
     */
    boolean bFirstView;
    MyAdapter listItemAdapter;   
    /**
     * nShowPage picks the highlighted tab in setPageLabelColor (0 for all, 1 to 3 for the category
     * tabs); the three counters feed the badges in setPageIcon.
     */
    int nSmart,nWyfw,nSys,nShowPage;
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushmsg);
      
		// Status bar tinting is applied only from API 19, where the translucent status flag
		// exists.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysTitle);
		}
        
        myApp = (MyApplication) this.getApplication();
        
        getIntent().getExtras();
     
        bFirstView = true;
        strSql ="";  
        nSmart = 0;
        nWyfw = 0;
        nSys = 0;
        
		TextView textTitle = (TextView) this.findViewById(R.id.textTitle);
        textTitle.setText("消息中心"); 
         
        // The adapter is bound to listItem and maps each row's logo, message and rq keys onto the
        // item layout's image and two text views.
        listItemAdapter = new MyAdapter(this,listItem,
        		R.layout.itempushmsg,  
                new String[] {"logo","message","rq"},      
                new int[] {R.id.imageLogo,R.id.textViewItemMessage,R.id.textViewItemRq}  
            );
        
        textPageAll = (TextView)findViewById(R.id.textViewAll);
        textPageWyfw = (TextView)findViewById(R.id.textViewWyfw);
        textPageSmart = (TextView)findViewById(R.id.textViewSmart);
        textPageSys = (TextView)findViewById(R.id.textViewSys);
        
        btnPageAll = (Button)findViewById(R.id.countAll);
        btnPageWyfw = (Button)findViewById(R.id.countWyfw);
        btnPageSmart = (Button)findViewById(R.id.countSmart);
        btnPageSys = (Button)findViewById(R.id.countSys);
        
        linePageAll = (LinearLayout)findViewById(R.id.lineAll);
        linePageWyfw = (LinearLayout)findViewById(R.id.lineWyfw);
        linePageSmart = (LinearLayout)findViewById(R.id.lineSmart);
        linePageSys = (LinearLayout)findViewById(R.id.lineSys);
        
        layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
        
    	mHandler = new Handler(){  
            public void handleMessage(Message msg) {   
                switch (msg.what) {    
                case 1:   

                	break;
                case 2:
                	// Clearing and refilling the existing list, rather than assigning a new one,
                	// keeps the adapter pointed at the same object it was built with.
                	closeWaitDialog();
                	
             		listItem.clear();
           			listItem.addAll((ArrayList<HashMap<String,Object>>) msg.obj);	
           			listItemAdapter.notifyDataSetChanged();	

                	listViewZl.stopRefresh();
                	listViewZl.setRefreshTime(new JspCalendar().getDateTime());
                	
                	break;
                case 3:
                	// A failure ends both the refresh and the load-more indicators, so the list
                	// does not stay in a pulling state.
                	closeWaitDialog();
                	Toast.makeText(PushmsgActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
                	
                	listViewZl.stopRefresh();
                	listViewZl.stopLoadMore();    
                	
                    break;
                case 5:
                	// Removes by the stored index only; the database row was already deleted by
                	// the row's delete button before this message was sent.
                	listItem.remove(nCurrentRow);  
                	listItemAdapter.notifyDataSetChanged();	
                	break;
                }   
                super.handleMessage(msg);   
            }   
        };	
       
		ImageButton imageButtonLeft = (ImageButton)this.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new OnClickListener()   
		   {   
		    	public void onClick(View v)   
		    	{              		    			            			    	
		    	   finish();            		    	                           	            
		    	}              	            	    
		    });   
		
		ImageButton imageButtonRight = (ImageButton)this.findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new OnClickListener()   
		   {   
		    	public void onClick(View v)   
		    	{    
		    		XksoftAlertDialog dialog=new XksoftAlertDialog(PushmsgActivity.this).builder();
			        dialog.setTitle("提示");
			        dialog.setMsg("确认删除当前页全部记录");
			        dialog.setPositiveButton("是", new OnClickListener() {
							@Override
							public void onClick(View v) {   
									                
				                // The delete reuses the current tab's strSql, so it removes the
				                // rows that tab's query selects; with strSql empty it empties the
				                // whole table, and ListZl then reloads what is left.
				                SQLiteDatabase DbPush = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			                	DbPush.execSQL("delete from pushmsg "+strSql);
			                	DbPush.close(); 
			                	ListZl();
							}
					});	
			        dialog.setNegativeButton("否", null);
			        dialog.show();         		    			            			    	
		    	 
		    	}              	            	    
		    });   
		
		LinearLayout menuAll = (LinearLayout)this.findViewById(R.id.menuAll);
		menuAll.setOnClickListener(new OnClickListener()   
		   {   
		    	public void onClick(View v)   
		    	{             
		    		// Each tab handler sets the tab index, repaints the labels, sets the filter
		    		// and only then reloads, since the thread started by ListZl reads strSql.
		    		nShowPage = 0;
		    		setPageLabelColor();
		    		
		    		strSql = "";
		        	ListZl();   		 		                           	            
		    	}              	            	    
		    });   
		
		LinearLayout menuWyfw = (LinearLayout)this.findViewById(R.id.menuWyfw);
		menuWyfw.setOnClickListener(new OnClickListener()   
		   {   
		    	public void onClick(View v)   
		    	{    
		    		nShowPage = 1;
		    		setPageLabelColor();

		    		// Single-quoted literal compared with column rb; the other two tabs differ
		    		// only in this value.
		    		strSql = " where rb='生活通知'";
			        ListZl();   		 	
		    		                           	            
		    	}              	            	    
		    });   
		
		LinearLayout menuSmart = (LinearLayout)this.findViewById(R.id.menuSmart);
		menuSmart.setOnClickListener(new OnClickListener()   
		   {   
		    	public void onClick(View v)   
		    	{     
		    		nShowPage = 2;
		    		setPageLabelColor();

		    		strSql = " where rb='智能报警'";
		        	ListZl();   		                       	            
		    	}              	            	    
		    });   
		
		LinearLayout menuSys = (LinearLayout)this.findViewById(R.id.menuSys);
		menuSys.setOnClickListener(new OnClickListener()   
		   {   
		    	public void onClick(View v)   
		    	{     
		    		nShowPage = 3;
		    		setPageLabelColor();

		    		strSql = " where rb='系统通知'";
		    		
		        	ListZl();   	            	
		    	}              	            	    
		    });   
		    	   
        listViewZl = (XListView) findViewById(R.id.listViewZl);
        // Only pull-to-refresh is enabled; every row comes from one query, so there is no paging.
        listViewZl.setPullLoadEnable(false);
        listViewZl.setPullRefreshEnable(true);                
        listViewZl.setXListViewListener(this);

		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new OnItemClickListener(){
	   		 
			public void onItemClick(AdapterView<?> parent, View view, int position, 
					long id) {
				
				// the list has a header row, so shift by one
				int nIndex = position-1;										
				
				// A position beyond the data, such as a footer row at position size+1, gives
				// nIndex equal to size and is ignored.
				if (nIndex>=listItem.size())
				{
					System.out.println("found index>size error");
					return;
				}
								
				nCurrentRow = nIndex;
				
				final String IDs = listItem.get(nIndex).get("id").toString();
               			
            	// flagread is stored as text and "0" means unread. Marking a row read updates the
            	// database and the in-memory row (flag and icon, so no reload is needed), then the
            	// app-wide unread count, held at zero or above.
            	if (listItem.get(nIndex).get("flagread").toString().equals("0"))
            	{
            		SQLiteDatabase DbHelper = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                    DbHelper.execSQL("update pushmsg set flagread=1 where id="+IDs);
                    DbHelper.close();
                    
                    listItem.get(nCurrentRow).put("flagread", "1");
                    listItem.get(nCurrentRow).put("logo", R.drawable.pushmsgyread);
                    listItemAdapter.notifyDataSetChanged();	
                    
                    myApp.setiPushMsg(Math.max(0, myApp.getiPushMsg()-1));
            	}

				String msg = listItem.get(nIndex).get("message").toString();   
				String extrarb = listItem.get(nIndex).get("extrarb").toString(); 
				String extra = listItem.get(nIndex).get("extra").toString(); 
				
				// The detail screen is chosen by extrarb; the first three kinds also need a
				// non-empty extra, which is passed as the key to that screen. Every other case,
				// including a known kind with an empty extra, shows the plain message text.
				if (extrarb.equals("商品") && (!extra.equals("")))
				{
	                Intent it = new Intent(PushmsgActivity.this,BrowWzdaActivity.class);
	                Bundle bd = new Bundle();
	                bd.putString("Wzbh", extra);
	                it.putExtras(bd);
	                startActivity(it);								
				}else if (extrarb.equals("问题整改") && (!extra.equals("")))
				{
					System.out.println("extra:"+extra);
	                Intent it = new Intent(PushmsgActivity.this,BrowOwnerXgdgActivity.class);
	                Bundle bd = new Bundle();
	                bd.putString("Bh", extra);
	                it.putExtras(bd);
	                startActivity(it);	
				}else if (extrarb.equals("通知公告") && (!extra.equals("")))
				{
	                Intent it = new Intent(PushmsgActivity.this,BrowTzggActivity.class);
	                Bundle bd = new Bundle();
	                bd.putString("Bh", extra);
	                it.putExtras(bd);
	                startActivity(it);	
				}else
				{
		          	Intent it = new Intent(PushmsgActivity.this,BrowMsgActivity.class);
		            Bundle bd = new Bundle();
		            bd.putString("Message", msg);
		            it.putExtras(bd);
		            startActivity(it);	
				}
			}
		}); 
	    	
		ListZl();
    }
	
	/**
	 * Each call starts its own thread that queries pushmsg with the current filter; results arrive
	 * as handler case 2, or as case 3 when any exception is thrown.
	 */
	public void ListZl()
	{			

		if (bFirstView)
		{
			showWaitDialog();
			bFirstView = false;
		}
		
	    new Thread(){    
	        public void run() {    
            	try {
                    SQLiteDatabase DB = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                    
            		// A new list for every run, so it holds only this query's rows.
            		ArrayList<HashMap<String,Object>> listItemPage = new ArrayList<HashMap<String,Object>>();

	                // Ordering by id descending puts the newest message first.
	                Cursor mCursorHistory = DB.rawQuery("select id,rb,rq,message,extrarb,extra,flagread from pushmsg "+strSql+" order by id desc", null);
	                
	        		// On an empty result moveToFirst leaves the cursor after the last row, so the
	        		// loop body never runs and an empty list is posted.
	        		mCursorHistory.moveToFirst();   
	                while (!mCursorHistory.isAfterLast()) {
	                	

	                	HashMap<String,Object> rowHistory = new HashMap<String,Object>();

	                	rowHistory.put("id",mCursorHistory.getString(0)); 
	                	rowHistory.put("rb",mCursorHistory.getString(1)); 
	                	rowHistory.put("rq",mCursorHistory.getString(2)); 
	                	rowHistory.put("message",mCursorHistory.getString(3)); 
	                	rowHistory.put("extrarb",mCursorHistory.getString(4));
	                	rowHistory.put("extra",mCursorHistory.getString(5));
	                	rowHistory.put("flagread",mCursorHistory.getString(6));   
	                	
	                	// The logo follows the read flag: "1" gives the read icon, any other value
	                	// the unread icon.
	                	if (mCursorHistory.getString(6).equals("1"))
	                    {
	                		rowHistory.put("logo",R.drawable.pushmsgyread);
	                    }else
	                    {
	                    	rowHistory.put("logo",R.drawable.pushmsgnread);
	                    }
	                	
	                    listItemPage.add(rowHistory);
	                    mCursorHistory.moveToNext();
	                }
	                mCursorHistory.close();
            		DB.close(); 

                    // listItem and the list view are touched only on the UI thread, so the rows
                    // are handed over as the message object.
                    mHandler.obtainMessage(2, listItemPage).sendToTarget();
                } catch (Exception e) {
                	e.printStackTrace(); 
                	mHandler.sendEmptyMessage(3);                	
                }
	        		    		            
     
	        }    
	    }.start();  	      	    	       
    }  	
      
	/**
	 * getCount and getItem read the outer listItem directly; it is the same list passed to the
	 * constructor, so the counts agree.
	 */
	public class MyAdapter extends SimpleAdapter {   

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,   
                int resource, String[] from, int[] to) {   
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
 
	    public View getView(final int position, View convertView, ViewGroup parent) {   
	        View view = super.getView(position, convertView, parent);
	           	           
	        ImageButton imageButtonDel = (ImageButton) view.findViewById(R.id.imageButtonDel);
	        // Recycled row views are rebound to new positions, so the position is stored in the
	        // button's tag and the click reads the row the view currently shows.
	        imageButtonDel.setTag(position);   
	        // A non-focusable button leaves the row itself able to receive item clicks.
	        imageButtonDel.setFocusable(false);   
	        imageButtonDel.setOnClickListener(new OnClickListener(){   
	                   
	            public void onClick(View v) {   
	                               
	                nCurrentRow = (Integer)v.getTag();	   
	                String IDs = listItem.get(nCurrentRow).get("id").toString();

                    SQLiteDatabase DbDel = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                    // The row is deleted from the database here on the UI thread, and it leaves
                    // listItem through handler case 5 rather than through a new query.
                    DbDel.execSQL("delete from pushmsg where id="+IDs);
                    DbDel.close();
                    
                    mHandler.sendEmptyMessage(5);	           
	            }   
	        });   
	           
	        return view;   
	    }   
	}   

	@Override
	public void onRefresh() {
    	
        // Pull-to-refresh reruns the query with the current tab's filter.
        ListZl();

	}

	@Override
	public void onLoadMore() {
				
	}
	
	public void onResume() {
	    super.onResume();
	}
	
	public void onPause() {
	    super.onPause();
	}
	
    @SuppressLint("NewApi") 
	private void setTranslucentStatus(boolean on) {
        // From Lollipop the window draws its own status bar in the SysTitle color; on API 19 and
        // 20 the translucent flag is used and SystemBarTintManager supplies the color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
        } else {

        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
   
	public void showWaitDialog()
	{
		// The overlay is shown with VISIBLE and hidden with GONE, so when hidden it takes no
		// layout space.
		layoutWait.setVisibility(View.VISIBLE);
	}
	
	public void closeWaitDialog()
	{
		layoutWait.setVisibility(View.GONE);
	}
	
	public void setPageLabelColor()
	{
		// Resets all four tab labels and underlines to black and white, then highlights only the
		// tab for nShowPage in yellow; a value outside 0 to 3 leaves no tab highlighted.
		textPageAll.setTextColor(getResources().getColor(R.color.SysBlack));
		textPageWyfw.setTextColor(getResources().getColor(R.color.SysBlack));
		textPageSmart.setTextColor(getResources().getColor(R.color.SysBlack));
		textPageSys.setTextColor(getResources().getColor(R.color.SysBlack));

		linePageAll.setBackgroundColor(getResources().getColor(R.color.SysWhite));
		linePageWyfw.setBackgroundColor(getResources().getColor(R.color.SysWhite));
		linePageSmart.setBackgroundColor(getResources().getColor(R.color.SysWhite));
		linePageSys.setBackgroundColor(getResources().getColor(R.color.SysWhite));

		switch (nShowPage) {
		case 0:
			textPageAll.setTextColor(getResources().getColor(R.color.SysYellow));
			linePageAll.setBackgroundColor(getResources().getColor(R.color.SysYellow));
			break;
		case 1:
			textPageWyfw.setTextColor(getResources().getColor(R.color.SysYellow));
			linePageWyfw.setBackgroundColor(getResources().getColor(R.color.SysYellow));
			break;
		case 2:
			textPageSmart.setTextColor(getResources().getColor(R.color.SysYellow));
			linePageSmart.setBackgroundColor(getResources().getColor(R.color.SysYellow));
			break;
		case 3:
			textPageSys.setTextColor(getResources().getColor(R.color.SysYellow));
			linePageSys.setBackgroundColor(getResources().getColor(R.color.SysYellow));
			break;
		}
	}     

	public void setPageIcon()
	{		
		// A category's badge shows only when its counter is positive, and the all badge shows the
		// sum; for example nWyfw 2, nSmart 0 and nSys 3 show 2 and 3, hide the smart badge, and
		// give the all badge 5.
		if (nWyfw>0)
		{
			btnPageWyfw.setVisibility(View.VISIBLE);
			btnPageWyfw.setText(Integer.toString(nWyfw));
		}else
			btnPageWyfw.setVisibility(View.GONE);
		
		if (nSmart>0)
		{
			btnPageSmart.setVisibility(View.VISIBLE);
			btnPageSmart.setText(Integer.toString(nSmart));
		}else
			btnPageSmart.setVisibility(View.GONE);
		
		if (nSys>0)
		{
			btnPageSys.setVisibility(View.VISIBLE);
			btnPageSys.setText(Integer.toString(nSys));
		}else
			btnPageSys.setVisibility(View.GONE);
		

		if ((nWyfw+nSmart+nSys)>0)
		{
			btnPageAll.setVisibility(View.VISIBLE);
			btnPageAll.setText(Integer.toString(nWyfw+nSmart+nSys));
		}else
			btnPageAll.setVisibility(View.GONE);
		
	}
	
    
}

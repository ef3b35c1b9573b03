/*
 * Shows the rooms held by the application as a single-selection list and lets the user pick, add,
 * edit or delete one. ListZl copies the rooms into listItemPage and posts message 1, whose handler
 * replaces listItem on the main thread. The list is rebuilt on create, on pull-to-refresh and
 * whenever a SET_ROOMINFO_ACTION broadcast arrives. The selection lives in each row's "xz" value
 * and in nCurrentRow, which the adapter, the popup menu, delete() and the OK button all share.
 * Confirming returns the chosen room's id and name to the caller through setResult.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.RoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YzareaActivity extends Activity implements XListView.IXListViewListener {
	TextView textTitle;
	
	/**
	 * Rows shown by the adapter. Each map holds "id", "mc" and a selection flag "xz", which is "1"
	 * for the checked row and "0" otherwise.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();;
	/**
	 * Staging list filled by ListZl. Its rows are copied into listItem only inside the handler, so
	 * the adapter's list changes on the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();;
    MyAdapter listItemAdapter;
    
 
	XListView listViewZl;
	MyApplication myApp;
	PopupWindow popupWindow;
	/**
	 * Index into listItem of the selected row, or -1 when none is selected. delete(), the edit
	 * menu and the OK button read it.
	 */
	int nCurrentRow;
	private Handler mHandler;
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzarea);
        
        // FLAG_TRANSLUCENT_STATUS and the tinted status bar need API 19 or later, so older devices
        // keep the default status bar.
        if(Build.VERSION.SDK_INT>=19)
        {
        	setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        
        ((TextView)findViewById(R.id.textTitle)).setText("区域设置");
        Intent intent = this.getIntent();      
        Bundle bd = intent.getExtras();
        // The adapter binds only "mc" to the row text. The radio button state comes from "xz" in
        // MyAdapter.getView.
        listItemAdapter = new MyAdapter( this,listItem,
        		R.layout.itemyzarea,
                new String[] {"mc"},
                new int[] {R.id.textViewItemMc} );
    	
        myApp = (MyApplication)this.getApplication(); 
        nCurrentRow = -1;

		// List changes after loading run here on the main thread. Message 1 replaces the rows with
		// the fresh page and clears the selection. Message 2 reports a load failure and stops the
		// pull animations. Message 3 removes the row just deleted, and message 4 only redraws.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					listItem.clear();
					nCurrentRow = -1;
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
			        listViewZl.stopRefresh();
			        listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 2:
					Toast toast=Toast.makeText(YzareaActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG);
					toast.show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				case 3:
					// delete() sends message 3 after the call returns. The handler removes
					// whatever row nCurrentRow names when the message is handled.
					listItem.remove(nCurrentRow);
					listItemAdapter.notifyDataSetChanged();
					nCurrentRow = -1;
					break;
				case 4:
					listItemAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			};
		};

	    ImageButton imageButtonRight = (ImageButton)findViewById(R.id.imageButtonRight);
	    imageButtonRight.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
	    		if (popupWindow != null) {
	    			popupWindow.dismiss();
	   			 	popupWindow = null;
	    		}
	   		 
	    		DisplayMetrics metrics = new DisplayMetrics();  
	    		getWindowManager().getDefaultDisplay().getMetrics(metrics);  
	    		final float density = metrics.density;  

	    		View view = getLayoutInflater().inflate(R.layout.popmenushdz,
	    	    	        null, false);
	    	    // The menu is sized in dp and converted with the screen density. At density 2.0 it
	    	    // is 220 by 290 pixels and drops 14 pixels below the button.
	    	    popupWindow = new PopupWindow(view,
	    	    	        (int) (110 * density), (int) (145 * density), true);
	    	    // Giving the popup a background drawable lets outside touches dismiss it.
	    	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    	    popupWindow.showAsDropDown(v, 0, (int)(7*density));
	    	    popupWindow.setFocusable(true);
	    	    popupWindow.setOutsideTouchable(true);
	    	    popupWindow.update();
	    	    LinearLayout layout=(LinearLayout)view.findViewById(R.id.menuAdd);
	    	    layout.setOnClickListener(new View.OnClickListener(){
		    		public void onClick(View v){	
		    			popupWindow.dismiss();
		    			 //跳转
						 Intent intent = new Intent();
						 // Adding opens the editor with empty Id and Mc and request code 101. Edit
						 // uses code 102 with the selected row's values.
						 Bundle bundle=new Bundle();
						 bundle.putString("Id", "");
						 bundle.putString("Mc", "");
						 intent.putExtras(bundle);
						 intent.setClass(YzareaActivity.this, SetYzareaActivity.class);
						 startActivityForResult(intent, 101);
		    		}
	    	    });
	    	    layout=(LinearLayout)view.findViewById(R.id.menuEdit);
	    	    layout.setOnClickListener(new View.OnClickListener(){
		    		public void onClick(View v){	
		    			popupWindow.dismiss();
		    			
		    			// Edit and delete both need a selected row. Without one they show an alert
		    			// and do nothing else.
		    			if(nCurrentRow == -1)
		    			{
		    				new XksoftAlertDialog(YzareaActivity.this).builder().setTitle("提示")
		    				.setMsg("请先选择记录").setPositiveButton("确定", null).show();
		    				return;
		    			}     			
		    			 //跳转
						 Intent intent = new Intent();
						 Bundle bundle=new Bundle();
						 bundle.putString("Id", listItem.get(nCurrentRow).get("id").toString());
						 bundle.putString("Mc", listItem.get(nCurrentRow).get("mc").toString());
						 intent.putExtras(bundle);
						 intent.setClass(YzareaActivity.this, SetYzareaActivity.class);
						 startActivityForResult(intent, 102);
		    		}
	    	    });
	    	    layout=(LinearLayout)view.findViewById(R.id.menuDel);
	    	    layout.setOnClickListener(new View.OnClickListener(){
		    		public void onClick(View v){	
		    			popupWindow.dismiss();
		    			if(nCurrentRow == -1)
		    			{
		    				new XksoftAlertDialog(YzareaActivity.this).builder().setTitle("提示")
		    				.setMsg("请先选择项目").setPositiveButton("确定", null).show();
		    				return;
		    			}   
		    			// The row leaves the list only after the call inside delete() returns
		    			// without an exception.
		    			delete();
		    		}
	    	    });
	    	}
	    });
	    
	    // 取消
	    Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
	    buttonCancel.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View arg0)
	         {
	        		finish();
	         }
	    }) ;
	    
	    // 确定
	    Button buttonOk = (Button) findViewById(R.id.buttonOk);
	    buttonOk.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View arg0) 
	         {
	      		// The loop scans every row rather than trusting nCurrentRow, so the last row
	      		// flagged "1" wins. Under the adapter's single-selection rule, at most one row is
	      		// flagged.
	      		boolean bFound=false;
	      		for( int i=0 ;i<listItem.size(); i++)
	            {
	         	   if(listItem.get(i).get("xz").toString().equals("1") )
	         	   {
	         		  nCurrentRow = i;
	         		  bFound = true;
	         	   }
	            }    

	         	if(!bFound)
	        	{
	    			new XksoftAlertDialog(YzareaActivity.this).builder().setTitle("提示")
	    			.setMsg("请选择记录").setPositiveButton("确定", null).show();
	    			return;
	        	}
	         	
	         	// The caller receives the room id and name as "RoomId" and "RoomMc" with
	         	// RESULT_OK. Cancel finishes without setting a result.
	         	String strRoomID=listItem.get(nCurrentRow).get("id").toString();
	         	String strRoomMC=listItem.get(nCurrentRow).get("mc").toString();
				
				Intent intent = new Intent();
				intent.putExtra("RoomId", strRoomID);
				intent.putExtra("RoomMc", strRoomMC);
				setResult(RESULT_OK, intent); 
				finish(); 	         	
	         }
	    }) ;
	    
	    listViewZl=(XListView)findViewById(R.id.listViewZl);
	    // Rooms come as one list from the application, so only pull-to-refresh is enabled, and it
	    // calls onRefresh.
	    listViewZl.setPullLoadEnable(false);
	    listViewZl.setPullRefreshEnable(true);
	    listViewZl.setXListViewListener(this);
	    listViewZl.setAdapter(listItemAdapter);
	    listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
   	  	  @Override
   	  	  public void onItemClick(AdapterView<?> arg0, View view, int position,long id) 
   	  	  {
   	  		// Positions are shifted down by one before indexing listItem, so position 1 maps to
   	  		// row 0. Selection itself happens in the click listeners set in MyAdapter.getView.
   	  		int nFoundIndex = position-1;
   	  		if(nFoundIndex>=listItem.size())
   	  		{
   	  			System.out.println("found index>size error");
   	  			return;
   	  		}
   	  	  }       
        });  
	    
        ListZl();
        
        // The receiver is registered here and unregistered in onDestroy, so the two must stay
        // paired.
        registerMessageReceiver(); // used for receive msg
    }  
 

    /**
     * Builds one unselected map per RoomInfo from the application's room list, then hands the page
     * to the handler. Any exception on the way posts message 2 instead.
     */
    public void ListZl()
    {
         //构造数据项
         try 
         {
        	listItemPage.clear();
        	// An empty room list yields an empty page, and message 1 still clears the display.
        	for(int j=0; j<myApp.getListRoom().size(); j++)
        	{
        		RoomInfo sInfo = (RoomInfo) myApp.getListRoom().get(j);
        		
				HashMap<String, Object> map = new HashMap<String, Object>();	
				map.put("id", sInfo.getRoomID());
				map.put("mc", sInfo.getName());
				map.put("xz", "0");
				listItemPage.add(map);
        	}
 
			mHandler.sendEmptyMessage(1);
        	
         }catch (Exception ex){
        	 ex.printStackTrace();
        	 mHandler.sendEmptyMessage(2);
         }
    }
    
    @Override
    public void onRefresh() 
    {
    	ListZl();
    }

	@Override
	public void onLoadMore() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Editor results for codes 101 and 102 are not read here. The list reloads through the
		// SET_ROOMINFO_ACTION broadcast or a pull refresh.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs the removal on a worker thread so the SDK call stays off the main thread.
	 */
	public void delete() 
    {
        new Thread(){
		
			@Override
			public void run() {
				try{
					String strABCID = listItem.get(nCurrentRow).get("id").toString();
					
					// Passes the gateway id from the application, the literal "3" and the room id,
					// with the remaining three fields empty.
					NetSDK.sendSetRoomMsg(myApp.getWlGwId() ,"3", strABCID, "","","");
					
					// Reached only when the call returns normally. On an exception the stack trace
					// is printed and the list is left unchanged.
					mHandler.sendEmptyMessage(3); 
				}catch (Exception ex){
					ex.printStackTrace();
				}		
			}       
        }.start(); 
    }
	
	public static final String KEY_DATA = "Data"; 

	private void setTranslucentStatus(boolean on) {  
	    Window win = getWindow();  
	    WindowManager.LayoutParams winParams = win.getAttributes();  
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
	    // Sets or clears only the translucent-status bit, leaving every other window flag as it
	    // was.
	    if (on) {  
	        winParams.flags |= bits;  
	    } else {  
	        winParams.flags &= ~bits;  
	    }  
	    win.setAttributes(winParams);  
	}
	
	public static final String SET_ROOMINFO_ACTION = "com.evleno.yunlifeandroid.SET_ROOMINFO";

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(SET_ROOMINFO_ACTION);
		registerReceiver(mMessageReceiver, filter);
		System.out.println("注册转发消息处理器");
	}
	
	private MessageReceiver mMessageReceiver;
	/**
	 * Reloads the room list when a SET_ROOMINFO_ACTION broadcast arrives and ignores other
	 * actions.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("dddcjs");
			if (SET_ROOMINFO_ACTION.equals(intent.getAction())) {
				System.out.println("收到转发消息1");
				ListZl();
				System.out.println("收到转发消息2");
			}

		}
	}
    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
	
    /**
     * Count and items come straight from the outer listItem, the same list passed to the
     * constructor. getView also wires the selection handlers.
     */
    public class MyAdapter extends SimpleAdapter{   
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }  
        
        public int getCount()
        {            
            return listItem.size();       
        }    
        
        public Object getItem(int position)
        {            
            return listItem.get(position);        
        }    
        
        public long getItemId(int position){            
            return position;       
        }    
        
        public View getView(final int position, View convertView, ViewGroup parent)
        {           
            View view = super.getView(position, convertView, parent);
            
            RadioButton rbTmp=(RadioButton)view.findViewById(R.id.radioXz);
            // The row position is stored in the tag so the listener knows which row was tapped,
            // even after the view is recycled for another row.
            rbTmp.setTag(position);
            rbTmp.setOnClickListener(new View.OnClickListener(){		 					 
                public void onClick(View v) 
                {	 					     
                    	nCurrentRow = Integer.parseInt(v.getTag().toString());
                    	String strOldXz = listItem.get(nCurrentRow).get("xz").toString();
                    	// Single-selection rule: every row is cleared first, then the tapped row
                    	// takes the opposite of its old value. Tapping a selected row leaves none
                    	// checked and no row current.
                    	for( int i=0 ;i<listItem.size(); i++)
                        {
                     	   listItem.get(i).put("xz","0");
                        }   
                    	if(strOldXz.equals("0"))
                    		listItem.get(nCurrentRow).put("xz","1");
                    		else {
                    		listItem.get(nCurrentRow).put("xz","0");
                    		nCurrentRow = -1;
                    		}
                    
                    	listItemAdapter.notifyDataSetChanged();	
                } 

            });  
            LinearLayout itemLayout=(LinearLayout)view.findViewById(R.id.layoutItem);
            itemLayout.setTag(position);
            // Tapping the row body applies the same toggle as the radio button. Unlike the radio
            // button, it keeps nCurrentRow on the tapped row and then opens the editor for it with
            // request code 102.
            itemLayout.setOnClickListener(new View.OnClickListener(){		 					 
                public void onClick(View v) 
                {	 					     
                    	nCurrentRow = Integer.parseInt(v.getTag().toString());
                    	String strOldXz = listItem.get(nCurrentRow).get("xz").toString();
                    	for( int i=0 ;i<listItem.size(); i++)
                        {
                     	   listItem.get(i).put("xz","0");
                        }   
                    	if(strOldXz.equals("0"))
                    		listItem.get(nCurrentRow).put("xz","1");
                    		else
                    		listItem.get(nCurrentRow).put("xz","0");
                    
                    	listItemAdapter.notifyDataSetChanged();	
                    	 Intent intent = new Intent();
                    	 Bundle bundle=new Bundle();
    					 bundle.putString("Id", listItem.get(nCurrentRow).get("id").toString());
    					 bundle.putString("Mc", listItem.get(nCurrentRow).get("mc").toString());
    					 intent.putExtras(bundle);
    					 intent.setClass(YzareaActivity.this, SetYzareaActivity.class);
    					 startActivityForResult(intent, 102);
                } 

            }); 
            // Binding also sets nCurrentRow from a checked "xz" flag, so after a redraw the
            // checked row is the current row again.
            if(listItem.get(position).get("xz").toString().equals("0"))
            	rbTmp.setChecked(false);
            	else
            	{
            		rbTmp.setChecked(true);
            		nCurrentRow = position;
            	}
            	 return view;
	        }
    	}
}

/*
 * Lets the user pick one icon from drawable resources named by the "Rb" extra, and returns the
 * chosen name as the "Icon" extra. ListZl builds the rows in listItemPage on a worker thread and
 * signals mHandler, which copies them into listItem on the main thread. Each row keeps its
 * selection in the "xz" string, "1" or "0". MyAdapter's click listeners leave at most one row at
 * "1", and the OK button scans that flag to find the result. Pull refresh and load-more are turned
 * off, so the list is built once in onCreate.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelIconActivity extends Activity implements XListView.IXListViewListener {
	
	TextView textTitle;
	
	MyAdapter listItemAdapter;
	private Handler mHandler;
	
	MyApplication  myApp;
	
	ArrayList<HashMap<String,Object>> listItem=new ArrayList<HashMap<String,Object>>();
	/**
	 * Staging list filled by the worker thread; the handler copies it into listItem, which the
	 * adapter shows.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();//存页面
	
	XListView listViewZl;
	Dialog waitDialog;
	
	/**
	 * Index of the selected row, or -1 for none; row clicks, getView and the OK scan all write it.
	 */
	int     nCurrentRow;
	PopupWindow popupWindow;
	
	/**
	 * Name prefix from the caller; row i uses strRb followed by i both as its drawable name and as
	 * the returned name.
	 */
	String  strRb;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selicon);
        
        if (Build.VERSION.SDK_INT >= 19) {  
            setTranslucentStatus(true);          
            SystemBarTintManager tintManager = new SystemBarTintManager(this);  
            tintManager.setStatusBarTintEnabled(true);  
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        
        myApp=(MyApplication)this.getApplication();
      
        Bundle bundle=getIntent().getExtras(); 
        // The caller must pass extras holding Rb; getExtras returns null when there are none.
        strRb = bundle.getString("Rb");
		
		TextView textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText("选择图标");
		
		listItemAdapter=new MyAdapter(this,listItem,
				   R.layout.itemicon, //ListItem的XML实现
				   //每行数据中显示的键
				   new String[] {"logo"}, 
				   
				   //与该键对应的ImageView ID
				   new int[] {R.id.imageLogo}
				  );
		
		nCurrentRow=-1;
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Copies the staged rows into listItem, keeping the list object the adapter holds.
				case 1:{
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				}
				case 2:
				{
					// Shown when building the rows threw; both indicators are stopped even though
					// the pull gestures are off.
					Toast.makeText(SelIconActivity.this, "获取数据失败，请重试!",Toast.LENGTH_LONG ).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
		Button buttonCancel=(Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	finish();
            }
		});
		
		Button buttonOk=(Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	 // bFound is a 0/1 flag; the loop keeps the last index marked "1", and the click
            	 // toggle lets at most one row hold it.
            	 int bFound=0;
                 for(int i=0;i<listItem.size();i++)
                 {
                     String strXz=listItem.get(i).get("xz").toString();
                     if(strXz.equals("1"))
                     {
                         nCurrentRow=i;
                         bFound=1;
                     }
                 }
                 
                 // With nothing selected the user gets a prompt and the activity stays open.
                 if(bFound==0)
                 {
                     XksoftAlertDialog dialog = new XksoftAlertDialog(SelIconActivity.this).builder();
                     dialog.setTitle("提示").setMsg("请先选择项目").setPositiveButton("确定", null).show(); 
                     return;
                 }
                 
                 // The returned value is the row's name, for example "x0" when Rb is "x".
                 String  strIcon=listItem.get(nCurrentRow).get("name").toString();
                 				
    			 Intent intent =new Intent();
    			 intent.putExtra("Icon", strIcon);
                 
                 //设置返回数据
                 setResult(RESULT_OK, intent);
                 
                 finish();
            }
		});
		
		listViewZl = (XListView)findViewById(R.id.listViewZl);
				
		// Both pull gestures are disabled, which leaves onRefresh and onLoadMore without callers
		// from the list.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);
		
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 // Positions are offset by one; this listener only checks the bound, and selection
			 // happens in MyAdapter's row and radio listeners.
			 int nFoundIndex = position-1;
			 if(nFoundIndex>=listItem.size())
			 {
				 System.out.println("found index>size error");
				 return;
			 }
			 }
		});	
		
		ListZl();
	}
	
	public void ListZl() {
		new Thread(){
			public void run() {
				try{
					
					listItemPage.clear();
					
					// The bound of 1 makes exactly one row, index 0.
					for(int i=0;i<1;i++)
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
					    map.put("id",i);
					    
					    // getIdentifier returns 0 when no drawable with that name exists in the
					    // package.
					    int bm=getResources().getIdentifier(strRb+Integer.toString(i), "drawable", "com.evleno.yunlifeandroid");
					    
					    // "logo" holds an int resource id, which SimpleAdapter binds to the
					    // imageLogo view.
					    map.put("logo", bm);
					    map.put("name",strRb+Integer.toString(i));
					    // Every row starts unselected.
					    map.put("xz", "0");
					    
					    listItemPage.add(map);
					}
		            
					// Sent only after listItemPage is complete, so the handler copies a full set.
					mHandler.sendEmptyMessage(1);
				}catch (Exception e) 
		    	{
		    		e.printStackTrace();
		    		mHandler.sendEmptyMessage(2);
		    	}
			}
		}.start();
	}
	
	 /**
	  * Counts and fetches straight from the outer listItem, the same list passed to the
	  * constructor, and adds single-choice click handling to SimpleAdapter's binding.
	  */
	 public class MyAdapter extends SimpleAdapter{
	        public MyAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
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
	            // The row id is simply its position.
	            return position;
	        }

	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);	     
	           
	            final RadioButton radioXz = (RadioButton)view.findViewById(R.id.radioXz);
	            // The tag carries the position because row views are reused, and getView rewrites
	            // it on every bind.
	            radioXz.setTag(position);
	            radioXz.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View view) {
	                    nCurrentRow = Integer.parseInt(view.getTag().toString());

	                    // Read before all flags are cleared, so a click toggles: an unselected row
	                    // becomes the only selected one, and a selected row leaves nothing
	                    // selected.
	                    String strXz=listItem.get(nCurrentRow).get("xz").toString();
	                    
	                    for(int i=0;i<listItem.size();i++)
	                    {
	                        listItem.get(i).put("xz", "0");
	                    }
	                    
	                    if(strXz.equals("0"))
	                    {
	                        listItem.get(nCurrentRow).put("xz", "1");
	                    }
	                    else
	                    {
	                        listItem.get(nCurrentRow).put("xz", "0");
	                    }
	                    
	                    // The radio listener resets nCurrentRow to -1; getView sets it again for
	                    // the checked row when the list redraws.
	                    nCurrentRow=-1;
	                    
	                    listItemAdapter.notifyDataSetChanged();

	                }
	            });

	            LinearLayout layoutItem=(LinearLayout)view.findViewById(R.id.layoutItem);
	            layoutItem.setTag(position);
	            layoutItem.setOnClickListener(new View.OnClickListener(){
	                @Override
	                public void onClick(View view) {
	                    // Same toggle as the radio button, but this listener leaves nCurrentRow at
	                    // the clicked index.
	                    nCurrentRow = Integer.parseInt(view.getTag().toString());	                  
	                    
	                    String strXz=listItem.get(nCurrentRow).get("xz").toString();
	                    
	                    for(int i=0;i<listItem.size();i++)
	                    {
	                        listItem.get(i).put("xz", "0");
	                    }
	                    
	                    if(strXz.equals("0"))
	                    {
	                        listItem.get(nCurrentRow).put("xz", "1");
	                    }
	                    else
	                    {
	                        listItem.get(nCurrentRow).put("xz", "0");
	                    }
	                    
	                    listItemAdapter.notifyDataSetChanged();
	                }
	            });
	            
	            // The checked state is set from xz on every bind because a reused view still shows
	            // the previous row's state.
	            if(listItem.get(position).get("xz").toString().equals("0"))
	            {
	            	radioXz.setChecked(false);
	            }
	            else
	            {
	            	radioXz.setChecked(true);
	                nCurrentRow=position;
	            }

	            return view;
	        }
	    }
	
	/**
	 * No refresh behaviour, since pull refresh is disabled.
	 */
	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Sets or clears only the translucent status bit in the window attributes, keeping the other
	 * flags.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}

/*
 * Shows a fixed list of eight device categories with radio-style single selection, and returns the
 * chosen name to the caller. ListZl fills listItemPage on a worker thread, then posts message 1.
 * The handler copies that buffer into listItem, which the adapter shows. Row taps and radio taps
 * keep at most one row's "xz" flag at "1". The OK button scans for that row, puts its "mc" value
 * in the result Intent and finishes. The handler and listViewZl must both be set before ListZl
 * runs, because the posted messages use both.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each row map holds "id", "mc" (the display name), "logo" (a drawable resource id) and "xz" ("1"
 * when selected, "0" otherwise).
 */
public class SelSbrbActivity extends Activity implements XListView.IXListViewListener {
	XListView listViewZl;
	/**
	 * The list the adapter reads; it is only changed on the main thread, through the handler or
	 * the click listeners.
	 */
	ArrayList<HashMap<String,Object>> listItem=new ArrayList<HashMap<String,Object>>();
	/**
	 * The buffer filled by the worker thread in ListZl; it is copied into listItem only when
	 * message 1 arrives.
	 */
	ArrayList<HashMap<String,Object>> listItemPage=new ArrayList<HashMap<String,Object>>();
	MyAdapter listItemAdapter;
	
	/**
	 * Index of the selected row, or -1. Several listeners overwrite it, so it is only reliable
	 * just after the OK button's scan sets it.
	 */
	int nCurrentRow;
	private Handler mHandler;
	
	MyApplication myApp;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// SimpleAdapter binds "mc" to the text view and the Integer "logo" to the image view as a
		// resource id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selsbrb);
		
		// 激活状态栏染色
	    if (Build.VERSION.SDK_INT >= 19) {
	    	setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysYellow);
	    }
		
	    myApp=(MyApplication) this.getApplication(); 

		// 标题
		TextView textViewTitle=(TextView)this.findViewById(R.id.textTitle);
		textViewTitle.setText("选择类别");
		
		// 设备
		listItemAdapter = new MyAdapter(this,listItem,
				R.layout.itemsbrb,
				new String[] {"mc","logo"},
				new int[] {R.id.textViewItemMc,R.id.imageLogo}
			);
		
		// 当前行
		nCurrentRow=-1;
		// Runs on the main thread. Message 1 means the worker thread finished filling
		// listItemPage; message 2 means it threw.
		mHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						// 更新数据
						listItem.clear();
						// Copies the buffered rows so the adapter only sees complete data. For
						// example, eight buffered maps become eight visible rows.
						listItem.addAll(listItemPage);
						listItemAdapter.notifyDataSetChanged();
						listViewZl.stopRefresh();
						listViewZl.setRefreshTime(new JspCalendar().getDateTime());
						break;
					case 2:
						// 读数据失败
						Toast.makeText(SelSbrbActivity.this,"获取数据失败，请重试!",Toast.LENGTH_LONG).show();
						listViewZl.stopRefresh();
						listViewZl.stopLoadMore();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		
		// 选择确定
		Button buttonOk=(Button)this.findViewById(R.id.buttonOk);
		// Reads the selection from each row's "xz" flag rather than from nCurrentRow, because the
		// radio listener resets nCurrentRow to -1 after each toggle. If several flags were "1",
		// the last one in the list would win.
		buttonOk.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View view) {
				boolean bOk=false;
				for (int i=0;i<listItem.size();i++){
					String strXz=listItem.get(i).get("xz").toString();
					if (strXz.equals("1")){
						nCurrentRow=i;
						bOk=true;
					}
				}
				if (bOk==false){
					XksoftAlertDialog dlg=new XksoftAlertDialog(SelSbrbActivity.this).builder();
					dlg.setTitle("提示")
					.setMsg("请先选择项目")
					.setPositiveButton("确定", null)
					.show();
				}else{
					// Only the display name goes back to the caller, under the "Mc" extra.
					String strMc=listItem.get(nCurrentRow).get("mc").toString();
					Intent voutIntent = new Intent();
					voutIntent.putExtra("Mc", strMc);
					setResult(RESULT_OK,voutIntent); 
			    	finish();
				}
			}
		});
		
		// 选择取消
		Button buttonCancel=(Button)this.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View view) {
				finish();
			}
		});
		
		// 列表
		listViewZl=(XListView)findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		// Item clicks only check the range here; the selection itself is handled by the click
		// listeners that getView installs on each row.
		listViewZl.setOnItemClickListener(new  OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{			
				//判断查找位置列表无误
				int nFound=arg2-1;
			    if (nFound>=listItem.size()){
				   System.out.println("found index>size error");
				   return;
		        }
		    }
		});
		
		// Must come after mHandler and listViewZl are assigned, since the worker thread's message
		// uses both.
		ListZl();
	}
	
	public void ListZl(){
		// The rows are built off the main thread, and only listItemPage is touched here; listItem
		// changes later, in the handler.
		new Thread(){
			public void run(){
				try {
					listItemPage.clear();
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id",1);
					map.put("mc", "空调");
					map.put("logo", R.drawable.sbrb);
					map.put("xz","0");
					listItemPage.add(map);	
					
					map = new HashMap<String, Object>();
					map.put("id",2);
					map.put("mc", "开关灯");
					map.put("logo", R.drawable.sbrb);
					map.put("xz","0");
					listItemPage.add(map);	
					
					map = new HashMap<String, Object>();
					map.put("id",3);
					map.put("mc", "LED灯");
					map.put("logo", R.drawable.sbrb);
					map.put("xz","0");
					listItemPage.add(map);	
					
					map = new HashMap<String, Object>();
					map.put("id",4);
					map.put("mc", "RGB灯");
					map.put("logo", R.drawable.sbrb);
					map.put("xz","0");
					listItemPage.add(map);	
					
					map = new HashMap<String, Object>();
					map.put("id",5);
					map.put("mc", "窗帘");
					map.put("logo", R.drawable.sbrb);
					map.put("xz","0");
					listItemPage.add(map);	
					
					map = new HashMap<String, Object>();
					map.put("id",6);
					map.put("mc", "摄像头");
					map.put("logo", R.drawable.sbrb);
					map.put("xz","0");
					listItemPage.add(map);	
					
					map = new HashMap<String, Object>();
					map.put("id",7);
					map.put("mc", "烟雾传感器");
					map.put("logo", R.drawable.sbrb);
					map.put("xz","0");
					listItemPage.add(map);	
					
					map = new HashMap<String, Object>();
					map.put("id",8);
					map.put("mc", "红外传感器");
					map.put("logo", R.drawable.sbrb);
					map.put("xz","0");
					listItemPage.add(map);
					
					// 读取成功
					mHandler.sendEmptyMessage(1);
				}
				catch (Exception e){ 
					e.printStackTrace(); 
					// 读取失败
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@TargetApi(19) 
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
	
	/**
	 * Adapter that counts and fetches rows from the outer listItem directly, and adds selection
	 * handling to each row view it builds.
	 */
	public class MyAdapter extends SimpleAdapter{

		public MyAdapter(Context context,List<? extends Map<String, ?>> data,
				int resource,String[] from, int[] to) {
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
			// The row's position doubles as its id; the maps' "id" values are not used here.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			
			// 选择
			RadioButton radioXz=(RadioButton)v.findViewById(R.id.radioXz);
			// The tag holds the row position, so the shared click code can find its row even when
			// views are recycled.
			radioXz.setTag(position);
			radioXz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the old flag, clears every row, then flips only the clicked row. For
					// example, tapping an unselected row 2 leaves only row 2 at "1"; tapping it
					// again leaves every row at "0".
					nCurrentRow=Integer.parseInt(view.getTag().toString());
					String strXz=listItem.get(nCurrentRow).get("xz").toString();
					for (int i=0;i<listItem.size();i++)
						listItem.get(i).put("xz","0");
					if (strXz.equals("0"))
						listItem.get(nCurrentRow).put("xz","1");
					else
						listItem.get(nCurrentRow).put("xz","0");
					
					// The selection lives in the "xz" flags, so the index is reset here; the OK
					// button finds the row again by scanning.
					nCurrentRow=-1;
					listItemAdapter.notifyDataSetChanged();
				}
			});
			
			// 点击整行选择
			LinearLayout layoutItem=(LinearLayout)v.findViewById(R.id.layoutItem);
			layoutItem.setTag(position);
			layoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Same toggle as the radio button, but for a tap anywhere on the row;
					// nCurrentRow is left pointing at the tapped row.
					nCurrentRow=Integer.parseInt(view.getTag().toString());
					String strXz=listItem.get(nCurrentRow).get("xz").toString();
					for (int i=0;i<listItem.size();i++)
						listItem.get(i).put("xz","0");
					if (strXz.equals("0"))
						listItem.get(nCurrentRow).put("xz","1");
					else
						listItem.get(nCurrentRow).put("xz","0");
					
					listItemAdapter.notifyDataSetChanged();
				}
			});
			
			// Sets the radio state from the row's flag each time a view is bound. Checked rows
			// also record their position in nCurrentRow.
			String strXz=listItem.get(position).get("xz").toString();
			if (strXz.equals("0"))
				radioXz.setChecked(false);
			else{
				radioXz.setChecked(true);
				nCurrentRow=position;
			}
			
			return v;
        }
	}
}

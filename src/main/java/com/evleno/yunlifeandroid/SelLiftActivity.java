/*
 * Lists the lifts held by MyApplication and returns the tapped one's id, number, building and unit
 * to the caller. ListZl runs on the calling thread and turns each Lift into a row map in
 * listItemPage. It then posts message 1, so mHandler copies the rows into listItem and refreshes
 * the adapter. Any exception while building the rows sends message 2 instead, which shows a
 * failure toast. Pull refresh and load-more are disabled, so the list is built once in onCreate.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.yaoshibaosdk.bean.Lift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelLiftActivity extends Activity implements XListView.IXListViewListener {
	
	TextView textTitle;
	
	SimpleAdapter listItemAdapter;
	private Handler mHandler;
	
	MyApplication  myApp;
	
	ArrayList<HashMap<String,Object>> listItem=new ArrayList<HashMap<String,Object>>();
	/**
	 * Staging list that ListZl fills and the handler copies into listItem.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();//存页面
	
	XListView listViewZl;
	Dialog waitDialog;
	
	int     nCurrentRow;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellift);
        
        if (Build.VERSION.SDK_INT >= 19) {  
            setTranslucentStatus(true);          
            SystemBarTintManager tintManager = new SystemBarTintManager(this);  
            tintManager.setStatusBarTintEnabled(true);  
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        
        myApp=(MyApplication)this.getApplication();
		
		TextView textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText("选择电梯");
		
		listItemAdapter=new SimpleAdapter(this,listItem,
				   R.layout.itemlift, //ListItem的XML实现
				   //每行数据中显示的键
				   new String[] {"id", "mc","building","unit"}, 
				   
				   //与各键对应的TextView ID
				   new int[] {R.id.textViewItemId,R.id.textViewItemMc,R.id.textViewItemBuilding,R.id.textViewItemUnit}
				  );
		
		nCurrentRow=-1;
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:{
					listItem.clear();
					// Copies the staged rows into the list object the adapter holds.
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				}
				case 2:
				{
					// Shown when building the rows threw, for example on a bad element type.
					Toast.makeText(SelLiftActivity.this, "获取数据失败，请重试!",Toast.LENGTH_LONG ).show();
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
		
		ImageButton imageButtonLeft=(ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	finish();
            }
		});
		
		listViewZl = (XListView)findViewById(R.id.listViewZl);
				
		// Both pull gestures are off, so the list shows only what ListZl builds in onCreate.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);
		
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 // Positions are offset by one, so position 1 is listItem index 0; positions past the
			 // last data row return without a result.
			 int nFoundIndex = position-1;
			 if(nFoundIndex>=listItem.size())
			 {
				 System.out.println("found index>size error");
				 return;
			 }
			 
			 Intent intent =new Intent();
			 
			 Bundle bundle=new Bundle();
			 // The four values go back as strings under LiftId, LiftMc, Building and Unit.
			 bundle.putString("LiftId", listItem.get(nFoundIndex).get("id").toString());
			 bundle.putString("LiftMc",listItem.get(nFoundIndex).get("mc").toString());
			 bundle.putString("Building",listItem.get(nFoundIndex).get("building").toString());
			 bundle.putString("Unit",listItem.get(nFoundIndex).get("unit").toString());
			 
			 intent.putExtras(bundle);
                 
             //设置返回数据
             setResult(RESULT_OK, intent);
             
             finish();
		 }
		});	
		
		// The message is queued, so the handler fills the list only after onCreate returns and
		// listViewZl has been assigned.
		ListZl();
	}
	
	public void ListZl() {
		try{
			
			listItemPage.clear();
			
			// A raw list: each element must be a Lift, or the cast throws and the catch sends
			// message 2.
			List aLift = myApp.getListLift();
			
			for(int i=0;i<aLift.size();i++)
			{
				Lift device= (Lift) aLift.get(i);
				HashMap<String, Object> item = new HashMap<String, Object>();
		          item.put("id", device.id);
		          // The "mc" column shows lift_num, while "id" shows the Lift's id.
		          item.put("mc", device.lift_num);
		          item.put("building", device.build_num);
		          item.put("unit", device.unit_num);
		          listItemPage.add(item);
		          
		          System.out.println("id:"+device.id+",mc:"+device.lift_num+",building:"+device.build_num+",unit:"+device.unit_num);
			}
            
			mHandler.sendEmptyMessage(1);
		}catch (Exception e) 
    	{
    		e.printStackTrace();
    		mHandler.sendEmptyMessage(2);
    	}
	}
	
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

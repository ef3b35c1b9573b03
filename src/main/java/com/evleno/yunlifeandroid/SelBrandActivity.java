/*
 * Shows a fixed list of three brand rows, each with a single-choice radio button, and returns the
 * chosen brand name to the calling activity. ListZl fills listItemPage on a worker thread and
 * sends message 1; the main-thread handler copies those rows into listItem, which MyAdapter reads
 * directly. Each row's "xz" value ("1" chosen, "0" not) holds the selection. The radio and row
 * listeners clear every row before toggling the tapped one, so at most one row is "1". The OK
 * button finds that row and finishes with RESULT_OK and extra "Mc"; pull refresh and load-more are
 * switched off.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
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
 * Activity That Sel Brand
 * 
 * 选择品牌
 */
public class SelBrandActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Rows the list displays; the adapter holds this same list object, so it is only refilled in
	 * place on the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list filled by the worker thread in ListZl and copied into listItem by the handler.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
    MyAdapter listItemAdapter;
    /**
     * Index of the chosen row in listItem, with -1 meaning none.
     */
    int nCurrentRow;

    MyApplication myApp;
    private Handler mHandler;
	XListView listViewZl;
	
    /** Called when the activity is first created. */
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selbrand);
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT (API 19), so the translucent bar and
        // tint are applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	//透明状态栏
        	setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        //设置状态栏的颜色，和你的app主题搭配或者用图片
	        tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        myApp = (MyApplication)this.getApplication();
     	TextView textViewTitle = (TextView)findViewById(R.id.textTitle);
     	textViewTitle.setText("选择品牌");
     	
        // 生成适配器的Item和动态数组对应的元素
        listItemAdapter = new MyAdapter(this,  
        		listItem,//数据源 
            R.layout.itembrand,//ListItem的XML实现
            //动态数组与ImageItem对应的子项        
            new String[] {"mc","logo"}, 
            //ListItem的XML文件里面的一个TextView,一个ImageView ID
            new int[] {R.id.textViewItemMc,R.id.imageLogo}
        );
        nCurrentRow=-1;
        
        //钩子
        mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 means listItemPage is ready; message 2 means loading failed and
				// listItem is left as it was.
				switch(msg.what){
					case 1:
						// Clearing and refilling the same list, instead of assigning a new one,
						// keeps the adapter's reference valid before notifyDataSetChanged.
						listItem.clear();
						listItem.addAll(listItemPage);
						listItemAdapter.notifyDataSetChanged();
	                    //配置style
						listViewZl.stopRefresh();
						listViewZl.setRefreshTime(new JspCalendar().getDateTime());
						break;
					case 2:
						Toast.makeText(SelBrandActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
						listViewZl.stopRefresh();
						listViewZl.stopLoadMore();
						break;
				}
				super.handleMessage(msg);
			}
        };
        
        //返回
        Button buttonQx=(Button)findViewById(R.id.buttonCancel);
        buttonQx.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
     	
        //选中确定，对返回值处理
        Button buttonQd=(Button)findViewById(R.id.buttonOk);
        buttonQd.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
        		// Scans every row and keeps the last one marked "1"; for example, xz values
        		// "0","1","0" give nCurrentRow 1 and return "南京物联".
        		boolean bSel=false;
				for(int i=0; i<listItem.size(); i++){
					String strXz=listItem.get(i).get("xz").toString();
					if (strXz.equals("1")){
						nCurrentRow=i;
						bSel=true;
					}
				}
				
				// With nothing chosen, a prompt is shown and the activity stays open.
				if(!bSel){
					XksoftAlertDialog mAlertDialog=new XksoftAlertDialog(SelBrandActivity.this).builder();
					mAlertDialog.setTitle("提示").setMsg("请先选择项目").setPositiveButton("确定", null).show();
				}else{
	            	String strMc=listItem.get(nCurrentRow).get("mc").toString();
	    			
					//获得返回的数据
                	Intent intent= new Intent();
                    //传参
                    intent.putExtra("Mc", strMc);//输送第一个参数
                    //设置返回的参数
                    SelBrandActivity.this.setResult(RESULT_OK, intent);
                    //结束这个Activity
                    SelBrandActivity.this.finish();
				}
            }
        });
        
        //配置下拉刷新控件
  		listViewZl = (XListView)findViewById(R.id.listViewZl);
  		// Both pull gestures are disabled, so the empty onRefresh and onLoadMore have no work to
  		// do.
  		listViewZl.setPullLoadEnable(false);
  		listViewZl.setPullRefreshEnable(false);
  		listViewZl.setXListViewListener(this);
    	listViewZl.setAdapter(listItemAdapter);
    	
    	listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,long id)
            {
            	// The list position is shifted by one from the listItem index, so position 1 is
            	// row 0; this handler only logs an out-of-range index, and selection is handled by
            	// the row listeners in MyAdapter.
            	int nFoundIndex=position-1;
            	if(nFoundIndex>=listItem.size()){
    				System.out.println("found index>size error");
    			}
            }      	
        });
    	
    	ListZl();
    }
    public void ListZl() { 
    	new Thread() {  
             public void run() {  
            	   try {
                       // Cleared first so that a repeated call does not add duplicate rows.
                       listItemPage.clear();

                       //测试数据
                       HashMap<String, Object> map1 = new HashMap<String, Object>();
                       map1.put("id", 1);
                       map1.put("mc", "贝斯福");
                       // The logo is a drawable resource id, which SimpleAdapter binds into
                       // imageLogo.
                       map1.put("logo", R.drawable.sbrb);
                       // Every row starts unselected.
                       map1.put("xz", "0");
                       listItemPage.add(map1);

                       HashMap<String, Object> map2 = new HashMap<String, Object>();
                       map2.put("id", 3);
                       map2.put("mc", "南京物联");
                       map2.put("logo", R.drawable.sbrb);
                       map2.put("xz", "0");
                       listItemPage.add(map2);

                       HashMap<String, Object> map3 = new HashMap<String, Object>();
                       map3.put("id", 3);
                       map3.put("mc", "茨石");
                       map3.put("logo", R.drawable.sbrb);
                       map3.put("xz", "0");
                       listItemPage.add(map3);

                       // The UI is updated only through the handler, never from this thread.
                       mHandler.sendEmptyMessage(1);
                   }catch (Exception e) { 
                       e.printStackTrace();
                       mHandler.sendEmptyMessage(2);
                   }  
               }  
           }.start();    
       } 
    
    /**
     * getCount and getItem read the outer listItem directly, which is the same list handed to the
     * super constructor.
     */
    public class MyAdapter extends SimpleAdapter {   
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {   
            super(context, data, resource, from, to);   
        }

        @Override
        public int getCount() { return listItem.size(); }
        @Override
        public Object getItem(int position) { return listItem.get(position); }
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// super binds "mc" and "logo"; the radio state is set from "xz" at the end.
        	View view=super.getView(position, convertView, parent);
			RadioButton radioXz1=(RadioButton)view.findViewById(R.id.radioXz);
			// Views are recycled, so the tag is reset on every call so the click handler reads the
			// row it now shows.
			radioXz1.setTag(position);
        	
        	//添加并且显示
 			radioXz1.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
        			//先切换选中
                	nCurrentRow=Integer.parseInt(v.getTag().toString());
                	
    				//全都调成不选
    				String strXz0 = listItem.get(nCurrentRow).get("xz").toString();
    				for (int i = 0; i < listItem.size(); i++) {
    					listItem.get(i).put("xz", "0");
    				}
    
    				//如果已经选中，则变成不选中，否则变成选中
    				if (strXz0.equals("0")) {
    					listItem.get(nCurrentRow).put("xz", "1");
    				} else {
    					listItem.get(nCurrentRow).put("xz", "0");
    				}
                	// Reset because the OK button recomputes the chosen row from "xz" anyway.
                	nCurrentRow=-1;
                	
            		listItemAdapter.notifyDataSetChanged();
        		}
        	});
 			
 			//行也可以
            LinearLayout layout=(LinearLayout)view.findViewById(R.id.layoutItem);
    		layout.setTag(position);
        	
        	//添加并且显示
 			layout.setOnClickListener(new Button.OnClickListener(){
 				@Override
 				public void onClick(View v) {
         			//先切换选中
                	nCurrentRow=Integer.parseInt(v.getTag().toString());
                	
     				//全都调成不选
     				String strXz0 = listItem.get(nCurrentRow).get("xz").toString();
     				for (int i = 0; i < listItem.size(); i++) {
     					listItem.get(i).put("xz", "0");
     				}
     
     				//如果已经选中，则变成不选中，否则变成选中
     				if (strXz0.equals("0")) {
     					listItem.get(nCurrentRow).put("xz", "1");
     				} else {
     					listItem.get(nCurrentRow).put("xz", "0");
     				}
                	
             		listItemAdapter.notifyDataSetChanged();
         		}
         	});
			
			// A recycled view keeps its old checked state, so it is set explicitly both ways.
			String strXz = listItem.get(position).get("xz").toString();
			if(strXz.equals("0")){
				radioXz1.setChecked(false);
			}
			else{
				radioXz1.setChecked(true);
               	// Drawing a chosen row also records it as nCurrentRow.
               	nCurrentRow=position;
			}
        	
            return view;
        };        
    }

	@SuppressLint("NewApi")
    private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// ORing in the bit turns it on, and ANDing with its complement turns it off; setAttributes
		// then applies the change to the window.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	/**
	 * Required by the list listener interface; empty because pull refresh is disabled.
	 */
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
	}
}

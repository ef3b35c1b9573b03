/*
 * Lets the user pick one dictionary entry of the category given by the "Rb" intent extra, loaded
 * from the server, and returns its "mc" text as "Mc". ListZl posts rb and find as a UTF-8 form on
 * a worker thread, parses the JSON array reply into listItemPage, and signals the handler, which
 * copies the rows into listItem on the main thread. The search button opens a dialog whose OK
 * stores the text in strFind and reloads. Tapping a row sets RESULT_OK and finishes at once.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity That Sel Dict
 * 
 * 选择资料
 */
public class SelDictActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Rows shown by the adapter; only refilled in place by the handler.
	 */
	ArrayList<HashMap<String, Object>> listItem 	= new ArrayList<HashMap<String, Object>>();
	/**
	 * Worker-thread buffer for each server reply.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
    SimpleAdapter listItemAdapter;
    int nCurrentRow;

    //视图
    TextView textTitle;
    
    MyApplication myApp;
    private    Handler mHandler;
	String     strFind;
	XListView  listViewZl;
	
	/**
	 * Category code sent to the server as "rb".
	 */
	String strRb;
	
    /** Called when the activity is first created. */
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selzd);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	//透明状态栏
        	setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        //设置状态栏的颜色，和你的app主题搭配或者用图片
	        tintManager.setStatusBarTintResource(R.color.SysTitle);
        }
        myApp = (MyApplication)this.getApplication();
     	TextView textViewTitle = (TextView)findViewById(R.id.textTitle);
     	textViewTitle.setText("选择资料");
     	
     	// The launching intent must carry extras; "Rb" is fixed for the life of the activity.
     	strRb=this.getIntent().getExtras().getString("Rb");
     	
        // 生成适配器的Item和动态数组对应的元素
        listItemAdapter = new SimpleAdapter(this,  
        		listItem,//数据源 
            R.layout.itemzd,//ListItem的XML实现
            //动态数组与ImageItem对应的子项        
            new String[] {"mc"}, 
            //ListItem的XML文件里面的一个TextView ID
            new int[] {R.id.textViewItemTitle}
        );
        nCurrentRow=-1;
        // An empty filter is sent on the first load.
        strFind="";
        
        //钩子
        mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 1:
						listItem.clear();
						listItem.addAll(listItemPage);
						listItemAdapter.notifyDataSetChanged();
	                    //配置style
						listViewZl.stopRefresh();
						// Message 1 copies the reply into the list and stamps the refresh time;
						// message 2 shows a toast and leaves the old rows.
						listViewZl.setRefreshTime(new XkCalendar().getDateTime());
						break;
					case 2:
						Toast.makeText(SelDictActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
						listViewZl.stopRefresh();
						listViewZl.stopLoadMore();
						break;
				}
				super.handleMessage(msg);
			}
        };
     	
        ImageButton imageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
     	
        //查询
        ImageButton imageButtonRight=(ImageButton)findViewById(R.id.imageButtonRight);
        imageButtonRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
				View dialogView;
				// Built on the view_finddialog layout so that the editFind field can be read from
				// dialogView.
				XksoftAlertDialog mAlertDialog=new XksoftAlertDialog(SelDictActivity.this,R.layout.view_finddialog).builder();

				dialogView=mAlertDialog.getDialogView();
				//自定义对话框的组件意义
				mAlertDialog.setTitle("查询条件");
				mAlertDialog.setPositiveButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//自定义对话框的事情
			    		EditText editFind=(EditText) dialogView.findViewById(R.id.editFind);//找到那个edit
			    		// The text is read when OK is pressed and used by the ListZl call that
			    		// follows.
			    		strFind=editFind.getText().toString();
			    		
			    		//刷新数据
			            ListZl();
					}
				});
				mAlertDialog.setNegativeButton("取消",null);
				mAlertDialog.show();	
            }
        });
        
        //配置下拉刷新控件
  		listViewZl = (XListView)findViewById(R.id.listViewZl);
  		listViewZl.setPullLoadEnable(false);
  		listViewZl.setPullRefreshEnable(false);
  		listViewZl.setXListViewListener(this);
    	listViewZl.setAdapter(listItemAdapter);
    	
    	listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,long id)
            {
            	// Positions are shifted by one from listItem indices: position 1 selects row 0.
            	int nFoundIndex=position-1;
            	if(nFoundIndex>=listItem.size()){
    				System.out.println("found index>size error");
    			}
            	else{
            		//选中本行
            		nCurrentRow=nFoundIndex;
            		
                	String strMc=listItem.get(nCurrentRow).get("mc").toString();
        			
                	//获得返回的数据
                	Intent intent= new Intent();
                    //传参
                    intent.putExtra("Mc", strMc);//输送第一个参数
                    //设置返回的参数
                    SelDictActivity.this.setResult(RESULT_OK, intent);
                    //结束这个Activity
                    SelDictActivity.this.finish();
            	}
            }      	
        });
    	
    	ListZl();
    }
    
    //列表
    public void ListZl() { 
    	new Thread() {  
             public void run() {  
            	   try {
                       // Base address from the application object; the action path is appended to
                       // it.
                       String strUrl = myApp.getServerIp();

                       NameValuePair pair1 = new BasicNameValuePair("rb", strRb);
                       NameValuePair pair2 = new BasicNameValuePair("find", strFind);

                       List<NameValuePair> params = new ArrayList<NameValuePair>();
                       params.add(pair1);
                       params.add(pair2);

                       String loginUrl = strUrl + "/dictAction!mobileList.action";// 设定请求的URL

                       // UTF-8 encoding lets Chinese search text reach the server intact.
                       UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

                       HttpPost request = new HttpPost(loginUrl);
                       request.setEntity(entity);

                       // 发送请求以获取数据
                       DefaultHttpClient client = new DefaultHttpClient();
                       // The whole response body is read as a UTF-8 string and is expected to be a
                       // JSON array.
                       String jsonResult = EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");

                       JSONArray jsonAry=new JSONArray(jsonResult);
                       // Cleared only after the reply parses, so any network, HTTP or JSON
                       // exception goes to message 2 without touching listItem.
                       listItemPage.clear();
                       for (int i=0; i<jsonAry.length(); i++) {
                           JSONObject jsonObject=jsonAry.getJSONObject(i);

                           HashMap<String, Object> map = new HashMap<String, Object>();
                           // getString throws when "id" or "mc" is missing, which fails the whole
                           // load.
                           map.put("id", jsonObject.getString("id"));
                           map.put("mc", jsonObject.getString("mc"));
                           listItemPage.add(map);
                       }

                       mHandler.sendEmptyMessage(1);

                   }catch (Exception e) { 
                       e.printStackTrace();
                       mHandler.sendEmptyMessage(2);
                   }  
               }  
           }.start();    
       } 
    
	@SuppressLint("NewApi")
    private void setTranslucentStatus(boolean on) {
		// From API 21 the status bar is drawn by the app and coloured directly with SysTitle;
		// older versions fall back to the translucent flag plus the tint manager.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// set the status bar color explicitly
			getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
		}
		else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	/**
	 * Interface stub; pull refresh and load-more are disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
	}
}

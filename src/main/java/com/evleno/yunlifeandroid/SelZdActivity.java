/*
 * Shows a list of entries fetched from the server and returns the "mc" value of the tapped entry
 * to the caller as the activity result. onCreate reads the "Rb" extra, binds the adapter to
 * listItem, sets up mHandler, the back and search buttons and the list, then calls ListZl once.
 * ListZl posts rb, the current strFind text and the plot number on a background thread and hands
 * the parsed page to mHandler, which swaps it into listItem on the main thread. The search dialog
 * sets strFind and calls ListZl again, so each search replaces the whole list.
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
import android.view.Window;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelZdActivity extends Activity implements XListView.IXListViewListener{
	
	/**
	 * Index into listItem of the tapped row; -1 until a row is chosen.
	 */
	int nCurrentRow;
	/**
	 * Search text sent as the "find" field; empty at start, so the first load sends no filter
	 * text.
	 */
	String strFind;
	/**
	 * Value of the "Rb" extra, sent as the "rb" field on every request.
	 */
	String strRb;
    private Handler mHandler;
	MyApplication myApp;
    SimpleAdapter listItemAdapter;
    TextView textTitle;
	
	XListView listViewZl;
    /**
     * Backing list shared by the adapter, the handler and the item click listener; only the
     * handler on the main thread changes it.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selzd);
		
		
		// 如果API level 不低于19，那么就修改状态栏颜色为透明，这样才可以使我们的应用达到沉浸式状态栏的目标
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// 使用颜色资源
			tintManager.setStatusBarTintResource(R.color.SysTitle);
		}
		myApp=(MyApplication)this.getApplication();
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
	    textTitle.setText("选择资料");

	    
        Intent intent = getIntent();
	    Bundle bd = intent.getExtras();
	    // The caller must start this activity with extras that hold "Rb"; bd is used without a
	    // check.
	    strRb= bd.getString("Rb");
	    
		//设置ListView
        listItemAdapter = new SimpleAdapter(SelZdActivity.this,listItem,//数据源  
            R.layout.itemzd,//ListItem的XML实现  
            //动态数组与ListItem对应的子项          
            new String[] {"mc"}, 
            //ListItem的XML文件里面的TextView ID
            new int[] {R.id.textViewItemTitle}
        );
        nCurrentRow=-1;
        strFind="";
     
	    // Message 1 carries a complete result page in obj. Message 2 means the request or the
	    // parse failed.
	    mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 1:
						listItem.clear();
						// msg.obj is the ArrayList that ListZl built, so the unchecked cast
						// matches what is sent.
						listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
						listItemAdapter.notifyDataSetChanged(); 
				        listViewZl.stopRefresh();
				        XkCalendar myDate=new XkCalendar();  
				        // Stamps the list with the time of this successful load.
				        listViewZl.setRefreshTime(myDate.getDateTime());
						break;
					case 2:
						Toast.makeText(SelZdActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
						listViewZl.stopRefresh();
						listViewZl.stopLoadMore();
						break;
				}
				super.handleMessage(msg);
			};
		};		
		
		
		ImageButton imgBtn = (ImageButton) this.findViewById(R.id.imageButtonLeft);
	    imgBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton imgrightBtn = (ImageButton) this.findViewById(R.id.imageButtonRight);
		imgrightBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog uses the view_finddialog layout; dialogView is kept so the confirm
				// handler can read editFind from it.
				final XksoftAlertDialog dialog =new XksoftAlertDialog(SelZdActivity.this,R.layout.view_finddialog).builder(); 
				final View dialogView=dialog.getDialogView();
				dialog.setTitle("查询条件");
				dialog.setPositiveButton("确定", new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						   EditText et=(EditText) dialogView.findViewById(R.id.editFind);
						   strFind=et.getText().toString();
						   // Reloads with the new text; an empty entry is sent as an empty "find"
						   // field.
						   ListZl();
					}});
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}
		});
	    
		listViewZl=(XListView) findViewById(R.id.listViewZl);
		// Pull refresh and load-more are switched off, so the list reloads only through ListZl.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);

		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The clicked position is shifted down by one before indexing listItem, e.g.
				// position 3 reads row 2; positions of listItem.size()+1 or more are dropped with
				// a log line.
				position=position-1;
				if (position >= listItem.size())
				{
					System.out.println("found index>size error");
					return;
				}
				nCurrentRow=position;

			    String Mc=listItem.get(nCurrentRow).get("mc").toString();
			    Intent i = new Intent();  
				i.putExtra("Mc",Mc);  
				// The chosen name goes back under the "Mc" extra with RESULT_OK, and the activity
				// closes at once.
				setResult(Activity.RESULT_OK,i);  
				finish();
			}
		});
		
		ListZl();  	
	}
	
	/**
	 * Posts a UTF-8 form to the server and expects a JSON array of objects with "id" and "mc";
	 * e.g. [{"id":"7","mc":"A"}] yields one map {id=7, mc=A}. Any exception, whether network, a
	 * non-array body or a missing key, sends message 2 instead.
	 */
	public void ListZl() {
		new Thread() {
		      public void run() {
		    	  try {
		    		    org.apache.http.NameValuePair rbName = new BasicNameValuePair("rb",strRb);
		    		    // strFind is read when the thread runs, so it carries the latest search
		    		    // text.
		    		    org.apache.http.NameValuePair findName = new BasicNameValuePair("find",strFind);
		    		    org.apache.http.NameValuePair plotbhName = new BasicNameValuePair("plotbh",myApp.getPlotBh());
		    		    List<org.apache.http.NameValuePair> params = new ArrayList();
						
						params.add(rbName);
						params.add(findName);
						params.add(plotbhName);
						String url=myApp.getServerIp()+"/syszdAction!MobileListV2.action";
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8); 
						HttpPost request = new HttpPost(url);
						request.setEntity(entity);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse response = httpClient.execute(request);
						String strResult=EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
				        JSONArray jsonArray = new JSONArray(strResult);  
				        // Each request fills its own page list off the main thread. The adapter's
				        // listItem is replaced in the handler, so the view never sees a
				        // half-parsed page.
				        ArrayList<HashMap<String, Object>> page = new ArrayList<HashMap<String, Object>>();
				        for(int i=0;i<jsonArray.length();i++){
				        	JSONObject jsonObj=jsonArray.getJSONObject(i);
				            HashMap<String, Object> map = new HashMap<String, Object>()  ;     
				            map.put("id", jsonObj.getString("id").toString());   
				            map.put("mc", jsonObj.getString("mc").toString()); 
				            page.add(map);
				        }
                        // Only a fully parsed page is sent; an exception partway through reaches
                        // the catch before this line.
                        mHandler.sendMessage(mHandler.obtainMessage(1, page));
		    	  }
		    	  catch(Exception e) {
				     e.printStackTrace();
				     mHandler.sendEmptyMessage(2); 
				  }
		      }
		}.start();	
	}

	/**
	 * From Lollipop on the status bar colour is set directly; on older versions the bar is made
	 * translucent so the tint manager's view shows behind it.
	 */
	private void setTranslucentStatus(boolean on) {
		
		if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.LOLLIPOP){
			// 5.0及以上直接设置状态栏颜色
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
			// the translucent status flag cleared.
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			win.setStatusBarColor(getResources().getColor(R.color.SysTitle));
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
	}
	
	/**
	 * With both pull modes disabled in onCreate, these listener callbacks have no work here.
	 */
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		
	}
}

/*
 * Shows the door-lock keys granted to the current house and can save them as a local key package.
 * A background thread fetches a JSON array from the server and fills listItemPage. It then posts a
 * message to a main-thread Handler, which copies that data into listItem, the list the adapter
 * displays. Pull-to-refresh repeats the fetch. The right-hand button writes every shown key into
 * the SQLite table mdkey and sets preference flags.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MdkeyActivity extends Activity implements XListView.IXListViewListener{
	MyApplication myApp;
	Dialog waitDialog; 
	 /**
	  * Data source of the adapter; it is changed only inside the Handler, so on the main thread.
	  * listItemPage is filled by the worker thread and copied in here.
	  */
	 ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	 ArrayList<HashMap<String,Object>> listItemPage = new ArrayList<HashMap<String,Object>>();
	 SimpleAdapter listItemAdapter;
	 PopupWindow popupWindow;
	 TextView textTitle;
	 int nCurrentRow;
	 XListView listViewZl;
	 private Handler mHandler;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mdkey);

		// FLAG_TRANSLUCENT_STATUS exists from API 19, so only then is the status bar made
		// translucent and tinted.
		if(Build.VERSION.SDK_INT >= 19){
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);		
		}
		
		TextView txtTitle = (TextView) findViewById(R.id.textTitle);	
		txtTitle.setText("门禁钥匙");
		
		
		this.getIntent().getExtras();
		// Only these four keys are bound to views; the id, pid, community and keyid entries ride
		// along in each map so the save button can store them.
		listItemAdapter = new SimpleAdapter(MdkeyActivity.this, listItem,// listItem数据源
				R.layout.itemmdkey, // ListItem的XML实现
				// 动态数组中与列表项子视图对应的键
				new String[] { "lockname","building", "unit", "rqend" },
				// 列表项XML文件里面的四个TextView ID
				new int[] { R.id.textViewItemLockname,R.id.textViewItemBuilding, R.id.textViewItemUnit, R.id.textViewItemRqend });
		
		myApp = (MyApplication)getApplication();
		nCurrentRow = -1;
		
	     // Created on the UI thread, so handleMessage runs there. Message 1 means new data
	     // arrived, 2 means the fetch failed, and 5 means no keys were returned.
	     mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Clearing before addAll makes each refresh replace the list instead of
					// appending to it.
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					JspCalendar jc = new JspCalendar();
					listViewZl.setRefreshTime(jc.getDateTime());
					break;
				case 2:
					Toast.makeText(MdkeyActivity.this, "获取数据失败，请重试!",
							Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				case 5:
					Toast.makeText(MdkeyActivity.this, "未授权或已到期,请联系物业!",
							Toast.LENGTH_LONG).show();
					break;					
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		
		// 返回按钮
		ImageButton refresh = (ImageButton) this.findViewById(R.id.imageButtonLeft);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MdkeyActivity.this.finish();
			}
		});
		
		Button imageButtonRight = (Button) this.findViewById(R.id.imageButtonRight);	
		imageButtonRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(listItem.size()<1)
				{
					
					new XksoftAlertDialog(MdkeyActivity.this).builder().setTitle("提示").setMsg("没有钥匙授权,无法生成 钥匙包!")
							.setPositiveButton("确定",null).show();	
					return;
				}
				// The table is emptied first, so the package always matches the list now shown.
				// vsh takes the row index: three keys are stored with vsh 0, 1 and 2, all under
				// the house number from myApp.
				SQLiteDatabase sysDB = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null); 
				sysDB.execSQL("delete from mdkey");	
				for (int j = 0; j < listItem.size(); j++) {
					HashMap<String,Object> item = listItem.get(j);				
					String building = item.get("building").toString();
					String unit = item.get("unit").toString();
					String pid = item.get("pid").toString();
					String lockname = item.get("lockname").toString();
					String community = item.get("community").toString();	
					String keyid = item.get("keyid").toString();
					String rqend = item.get("rqend").toString();
					String sqlStr = "insert into mdkey (yzbh,building,unit,pid,lockname,community,keyid,rqend,vsh) values (?,?,?,?,?,?,?,?,?)";
					sysDB.execSQL(sqlStr, new Object[] { myApp.getHouseBh(), building, unit, pid, lockname, community, keyid, rqend, j });						
				}	
				sysDB.close();
					 
				// Mode 0 is MODE_PRIVATE. commit writes synchronously, before the success dialog
				// appears.
				SharedPreferences settings = getSharedPreferences("evleno", 0);	
				SharedPreferences.Editor editor = settings.edit();	
				editor.putString("showMdsb","1");
				editor.putString("showZgsb","0");
				editor.putString("showSpsb","0");
				editor.commit();		
				
				new XksoftAlertDialog(MdkeyActivity.this).builder().setTitle("提示").setMsg("生成钥匙包成功")
						.setPositiveButton("确定",null).show();				
				
			}
			});
		
		listViewZl= (XListView)findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// 列表首行是下拉刷新头
				int index = position-1;
				if (index>= listItem.size()) {
					System.out.println("found index>size error");
				}
			}
		});
		ListZl();
	}
	
	/**
	 * Each call starts a new thread and never touches listItem directly; results reach the UI only
	 * through mHandler.
	 */
	public void ListZl()
	{

		new Thread() {
	         public void run() {
	             try {
	            	// 通过HttpGet取得网络上的字符串再转换成JSONArray
	             	String url = myApp.getServerIp()+"/mddoorAction!MobileList.action?plotbh=" + myApp.getPlotBh() +"&housebh="+myApp.getHouseBh();	
	      			HttpGet get = new HttpGet(url);
	      			HttpResponse response = new DefaultHttpClient().execute(get);
	      			// 获取到指定URL的内容并转换成JsonArray对象
	      			String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	      			JSONArray jsonArray=new JSONArray(res);	
	      			// Cleared before the empty check; on an empty reply message 1 empties listItem
	      			// before message 5 is sent.
	      			listItemPage.clear();
	      			if (jsonArray.length()<1)
	      			{
	      				mHandler.sendEmptyMessage(1);
	      				mHandler.sendEmptyMessage(5);
	      				return;
	      			}
	      			for (int i=0;i<jsonArray.length();i++)
	      			{
	      				// getString throws JSONException when a field is missing. The catch then
	      				// sends message 2 without message 1. listItemPage may be left half-filled,
	      				// but the visible listItem keeps its previous rows.
	      				JSONObject nodeJSON=jsonArray.getJSONObject(i);   								
	     				HashMap<String,Object> map=new HashMap<String,Object>();
	    	            map.put("id", nodeJSON.getString("id"));
	      				map.put("building", nodeJSON.getString("building"));
	      				map.put("unit", nodeJSON.getString("unit"));
	      				map.put("pid", nodeJSON.getString("pid")); 
	      				map.put("rqend",nodeJSON.getString("rqend"));
	      				map.put("lockname", nodeJSON.getString("lockname"));
	      				map.put("community", nodeJSON.getString("community"));
 	    	            map.put("keyid", nodeJSON.getString("keyid"));				
	    				listItemPage.add(map); 
	      			} 
	      			mHandler.sendEmptyMessage(1);
	      			nCurrentRow = -1;	
	             } catch (Exception e) {	
	            	 e.printStackTrace();   
	            	 mHandler.sendEmptyMessage(2);
	             }
	         }
	     }
	      .start();
	}

	@Override
	public void onRefresh() {
		// Called by XListView on pull-down; it runs the same fetch as the initial load.
		ListZl();		
	}

	@Override
	public void onLoadMore() {
		// 上拉加载已禁用
		
	}

	/**
	 * Sets or clears only the translucent-status bit, leaving the other window flags as they were.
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

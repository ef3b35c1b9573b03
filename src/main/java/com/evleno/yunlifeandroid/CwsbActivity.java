/*
 * Shows the vehicles registered to the current plot and house as a pull-to-refresh list, and lets
 * the user lock or unlock each one. Fetching the list and sending each lock or unlock command run
 * on background threads that only post message codes to mHandler. The handler then changes
 * listItem, the list the adapter draws from, on the main thread. A fetch fills listItemPage first,
 * and message 1 copies it into listItem, so the shown rows change only after a whole response has
 * been parsed.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the list view's refresh listener, so a pull-down calls onRefresh, which runs the
 * same fetch as the first load.
 */
public class CwsbActivity extends Activity implements XListView.IXListViewListener {
	MyApplication myApp;
	/**
	 * These are the rows the adapter shows, each a map with the keys cpzbh, status and lock.
	 * Change it only on the main thread and follow each change with notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * The fetch thread fills this staging list, and message 1 copies it into listItem.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
    LinearLayout layoutWait;
    /**
     * The flag is true until the first fetch starts, so only that first load shows the full-screen
     * wait layout; later loads rely on the list's own refresh header.
     */
    boolean bFirstView;
	XListView listViewZl;
	MyAdapter listItemAdapter = null;
	/**
	 * This holds the row index of the last button pressed, read back from that button's tag.
	 */
	int nPosition=-1;
    private Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cwsb);

		// Translucent status bars and the tint start at KitKat, so older devices keep the default
		// bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		myApp = (MyApplication) getApplication();
		bFirstView=true;
		TextView mTitle = (TextView) findViewById(R.id.textTitle);
		mTitle.setText("麦为车辆");

		layoutWait = (LinearLayout) findViewById(R.id.layoutWait) ;	
		
		ImageButton mbutton01 = (ImageButton) findViewById(R.id.imageButtonLeft);
		mbutton01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});	
		

		// The three keys are bound in order to the name text, the status text and the button's
		// label, so the button's caption is the value stored under lock.
		listItemAdapter = new MyAdapter(this, listItem, R.layout.itemcwsb, new String[] { "cpzbh", "status", "lock" }, new int[] { R.id.textViewItemMc, R.id.textViewItemStatus, R.id.buttonOpen });
		
	    // The message codes are: 1, list loaded; 2, fetch failed; 3 and 4, unlock succeeded or
	    // failed; 5 and 6, lock succeeded or failed. Codes 3 and 5 carry the plate number in obj.
	    mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				            switch (msg.what) {
				            case 1:
				                closeWaitDialog();
				    			// Clearing listItem and then copying the staged rows replaces the
				    			// list in one step on the UI thread, so the adapter never sees a
				    			// half-parsed response.
				    			listItem.clear();
				    			listItem.addAll(listItemPage);
				    			listItemAdapter.notifyDataSetChanged();				    			
			    				listViewZl.stopRefresh();
			    				listViewZl.setRefreshTime(new JspCalendar().getDateTime());
				                break;
				            case 2:
				            	closeWaitDialog();
			    				listViewZl.stopRefresh();
			    				listViewZl.stopLoadMore();
				                Toast.makeText(CwsbActivity.this,"获取钥匙失败，请重试!", Toast.LENGTH_LONG).show();
				                break;
				            case 3:
			    				// The row changed is the one whose plate number sent this command,
			    				// if it is still listed when the reply arrives.
			    				int nUnlockRow = findRow((String) msg.obj);
			    				if (nUnlockRow >= 0) {
			    					listItem.get(nUnlockRow).put("status", "解锁");
			    					listItem.get(nUnlockRow).put("lock", "锁定");
			    				}
			    				listItemAdapter.notifyDataSetChanged();	                	
			                  	Toast.makeText(CwsbActivity.this, "解锁成功", Toast.LENGTH_SHORT).show();
				            	break;
				            case 4:
			                  	Toast.makeText(CwsbActivity.this, "解锁失败", Toast.LENGTH_SHORT).show();
				            	break;
				            // Lock succeeded, so the row now reads locked and its button offers
				            // unlock, the mirror of case 3.
				            case 5:
								int nLockRow = findRow((String) msg.obj);
								if (nLockRow >= 0) {
									listItem.get(nLockRow).put("status", "锁定");
									listItem.get(nLockRow).put("lock", "解锁");
								}
								listItemAdapter.notifyDataSetChanged();	                	
			                  	Toast.makeText(CwsbActivity.this, "锁定成功", Toast.LENGTH_SHORT).show();
				            	break;
				            case 6:
			                  	Toast.makeText(CwsbActivity.this, "锁定失败", Toast.LENGTH_SHORT).show();
				            	break;				            	
				            }
				        super.handleMessage(msg);
	        }
	    };	
	    
	    listViewZl = (XListView) findViewById(R.id.listViewZl);
	    // Load-more stays off because the server returns the whole list in one response, and
	    // onLoadMore is empty.
	    listViewZl.setPullLoadEnable(false);
	    listViewZl.setPullRefreshEnable(true);
	    listViewZl.setXListViewListener(this);
	    listViewZl.setAdapter(listItemAdapter);
	    ListZl();
	}
	@Override
	public void onRefresh() {
		ListZl();
	}

	@Override
	public void onLoadMore() {
	}
	
	public void ListZl() {
		if (bFirstView==true) {
			showWaitDialog();
			bFirstView=false;
		}		
		new Thread() {
			@Override
			public void run() {
				try {			
					// Plot and house numbers come from the application object and go into the
					// query string, so the server returns only vehicles for that household.
					String strUrl = myApp.getServerIp()+ "/cwdaAction!MobileListYz.action?plotbh=" + myApp.getPlotBh()+ "&housebh="+ myApp.getHouseBh();
					HttpGet request = new HttpGet(strUrl);
					HttpResponse response = new DefaultHttpClient().execute(request);
					String strResult =EntityUtils.toString(response.getEntity(), "UTF-8");	
	    			JSONArray jsonArray = new JSONArray(strResult);	
	    			// The staged list is cleared first, so a repeated refresh does not append to
	    			// the previous result.
	    			listItemPage.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem=jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();	
						map.put("cpzbh", jsonItem.getString("cpzbh"));
						map.put("status", jsonItem.getString("status"));
						// The lock value is the action opposite to the current status: an unlocked
						// car offers lock, and a locked car offers unlock. Any other status is
						// copied as is, and the adapter then hides that row's button.
						if (jsonItem.getString("status").equals("解锁")) {
							map.put("lock", "锁定");
						} else if (jsonItem.getString("status").equals("锁定")) {
							map.put("lock", "解锁");
						} else {
							map.put("lock", jsonItem.getString("status"));
						}
						
						listItemPage.add(map);						        					
	    			}
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a network error or bad JSON, leaves listItem
					// unchanged and only stops the refresh indicators and shows a toast.
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
    @TargetApi(Build.VERSION_CODES.KITKAT)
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
	 * The adapter draws from the activity's listItem rather than its own copy, so getCount and
	 * getItem always match what the handler changes.
	 */
	public class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {
			super(context, data, resource, from, to);
		}
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			View listitem = super.getView(position, convertView, parent);
			Button bt1 = (Button) listitem.findViewById(R.id.buttonOpen);
			// Views are recycled, so the tag is reset on every call to hold the position the view
			// now shows. A click handler can then find its row from the tag.
			bt1.setTag(position);
			// Turning off focus on the button lets the list row itself still take focus and
			// clicks.
			bt1.setFocusable(false);

			String strType = listItem.get(position).get("lock").toString();
			// The button appears only when the row offers one of the two known actions. INVISIBLE
			// keeps its space, so every row keeps the same layout.
			if (strType.equals("解锁") || strType.equals("锁定")) {
				bt1.setVisibility(View.VISIBLE);
			}  else {
				bt1.setVisibility(View.INVISIBLE);
			}

			bt1.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(View v) {
					nPosition = Integer.parseInt(v.getTag().toString());
					//通过这个position与bt合作添加不同的点击事件.
					try {
						//通过标签获取此button对应的行,再取出对应的车牌号
						final String strCpzbh = listItem.get(nPosition).get("cpzbh").toString();
						// The lock value is the action to run. Unlock sends type 0, and anything
						// else sends type 1, which is lock. Example: a row with status locked
						// stores unlock, so pressing it sends type 0.
						if (listItem.get(nPosition).get("lock").toString().equals("解锁")) {
							LockCar(strCpzbh,"0");
						} else {
							LockCar(strCpzbh,"1");
						}
					} catch (Exception ex) {
						System.out.println("执行命令时时出现错误");
					}
				}
			});
			return listitem;
		}
		
		public long getItemId(int position) {
			return position;
		}
		public Object getItem(int position) {
			return listItem.get(position);
		}
		public int getCount() {
			return listItem.size();
		}
	}
    
    /**
     * The command is posted as a form in the background, and the result comes back as message 3 or
     * 4 for type 0 and 5 or 6 for type 1. Only the plate number goes with it, so the handler looks
     * the row up again when the reply arrives.
     */
    private void LockCar(final String strCpzbh, final String strType) {
        try {       	
        	Toast.makeText(CwsbActivity.this,"命令执行中...!", Toast.LENGTH_LONG).show();
        	  new Thread(){
                  public void run() {
                      try{
                      	BasicNameValuePair nameValuePair1 = new BasicNameValuePair("cpzbh", strCpzbh);
                      	BasicNameValuePair nameValuePair2 = new BasicNameValuePair("type", strType);
                  		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                  		parameters.add(nameValuePair1);
                  		parameters.add(nameValuePair2);               		
                  		String strUrl = myApp.getServerIp() +"/garageAction!lockCar.action";
            			// The form is encoded as UTF-8, so plate numbers with non-ASCII characters
            			// reach the server unchanged.
            			UrlEncodedFormEntity paramEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
            			HttpPost request = new HttpPost(strUrl);
            			request.setEntity(paramEntity);
            			HttpResponse response = new DefaultHttpClient().execute(request);
        				String strResult =EntityUtils.toString(response.getEntity(), "UTF-8");  
        				JSONObject jsonObject = new JSONObject(strResult);
        				// Success is the string "true" in the status field. Any other value, or a
        				// missing field, counts as failure.
        				if (jsonObject.getString("status").equals("true")){
            				if (strType.equals("0")){
            					mHandler.obtainMessage(3, strCpzbh).sendToTarget();
            				} else  if (strType.equals("1")){
            					mHandler.obtainMessage(5, strCpzbh).sendToTarget();
            				}
        				} else {
            				if (strType.equals("0")){
            					mHandler.sendEmptyMessage(4);
            				} else  if (strType.equals("1")){
            					mHandler.sendEmptyMessage(6);
            				}                				
        				}
                  	}catch(Exception ex){
                  		ex.printStackTrace();
                  		// On any exception, the failure code that matches the command type is
                  		// sent, so the user always sees a result toast.
                  		if (strType.equals("0")){
                  			mHandler.sendEmptyMessage(4);
                  		} else if (strType.equals("1")){
                  			mHandler.sendEmptyMessage(6);
                  		}
		    		}			                        
                  }
        	  }.start();
        }catch (Exception ex1){
        	System.out.println("开门执行出现错误");
		}
    }   
    /**
     * This returns true only if the first day is strictly later than the second. Both inputs are
     * expected as year-month-day strings, and midnight is added to each before parsing. If one
     * fails to parse, that calendar keeps the current time from getInstance.
     */
    public boolean compareRq(String rq1,String rq2){   
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
  
        Calendar c1 = Calendar.getInstance();   
        Calendar c2 = Calendar.getInstance();   
  
        try   
        {   
          c1.setTime(df.parse(rq1+" 00:00:00"));   
          c2.setTime(df.parse(rq2+" 00:00:00"));   
        } catch(ParseException e){   
            System.err.println("格式不正确");   
       }   
       // compareTo returns zero when the times are equal, a negative number when c1 is earlier and
       // a positive number when c1 is later. Only a positive result returns true.
       int result = c1.compareTo(c2);   
       if(result==0)   
            return false;//"c1相等c2";   
       else if(result<0)   
            return false;//"c1小于c2";   
       else   
            return true;//"c1大于c2";   
       }   
    /**
     * The search is linear and returns the first row with this plate number, or -1 if a refresh
     * has since removed it. Example: with plates A, B and C listed, looking up B returns 1.
     */
    private int findRow(String strCpzbh) {
    	for (int i = 0; i < listItem.size(); i++) {
    		if (listItem.get(i).get("cpzbh").toString().equals(strCpzbh)) {
    			return i;
    		}
    	}
    	return -1;
    }

    /**
     * The wait layout covers the screen until closeWaitDialog hides it with GONE, on either a
     * fetch success or a fetch failure.
     */
    public void showWaitDialog() {
    	layoutWait.setVisibility(View.VISIBLE);
    }
    
    public void closeWaitDialog() {
    	layoutWait.setVisibility(View.GONE);
    }    
}

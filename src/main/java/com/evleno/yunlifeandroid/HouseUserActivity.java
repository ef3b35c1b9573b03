/*
 * Shows the residents registered to the current house as a list and lets the user delete a
 * resident, approve one, send a face photo, or switch the qysphone flag. Each network call runs on
 * its own new thread and reports back through mHandler by message code. Codes 1 and 2 finish a
 * load; 3 removes a row locally; 4 and 6 reload the whole list; 5 shows a server message. The row
 * click handlers store the chosen row in nCurrentRow and its id in strId, and the worker threads
 * and the handler read these two fields later.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HouseUserActivity extends Activity implements XListView.IXListViewListener{
    MyApplication myApp;
    /**
     * Rows the adapter displays. They are changed only inside handler callbacks, so the list view
     * never sees a half-built list.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Staging list filled by the worker thread in ListZl. It is copied into listItem only when
     * message 1 arrives.
     */
    ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	MyAdapter listItemAdapter;
	XListView listViewZl;	
	TextView textTitle;

    String strId;
    String strPlotBh;
    String strHouseBh;    
    /**
     * Index into listItem of the row last acted on. The delete result (message 3) removes this
     * index.
     */
    int nCurrentRow;
    
    /**
     * Receives the result codes posted by the worker threads and runs each case on the thread that
     * created it, which is the UI thread.
     */
    private Handler mHandler;
        
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_houseuser);  
        
       // The status bar tint is applied only from API 19 upward, and setTranslucentStatus makes a
       // further split at API 21.
       if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏 
            this.setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
        }        
    	myApp = (MyApplication) this.getApplication();      	
      	TextView textTitle = (TextView)findViewById(R.id.textTitle);
      	textTitle.setText("房屋住客");    	
	    getIntent().getExtras();
	    
	    // The keys userbh, rb and username fill the three text views of each row by position. All
	    // other row widgets are set by hand in MyAdapter.getView.
	    listItemAdapter = new MyAdapter(this,listItem,R.layout.itemhouseuser,
	    		new String[] {"userbh","rb","username"},new int[]{R.id.textViewItemBh,R.id.textViewItemRb,R.id.textViewItemName});
	    
	    // A value of -1 means no row has been chosen yet.
	    this.nCurrentRow = -1;
	    mHandler = new Handler() {
            public void handleMessage(Message msg) 
            {
                switch (msg.what) {
                // 获取数据
                case 1:
                	// The display list is replaced whole from the staging list. A failed load
                	// (code 2) never reaches this step, so the rows shown before stay untouched.
                	listItem.clear();
                	listItem.addAll(listItemPage);
    				listItemAdapter.notifyDataSetChanged();
    				listViewZl.stopRefresh();
    		        JspCalendar spCalendar = new JspCalendar();
    		        String datetime = spCalendar.getDateTime(); 
    				listViewZl.setRefreshTime(datetime);                     
                    break;
                case 2:
                	Toast.makeText(HouseUserActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
                	listViewZl.stopRefresh();
                	listViewZl.stopLoadMore();                    
                	break;
                case 3:	                	
                	// The int argument picks the index overload, so this removes the row at
                	// nCurrentRow. It does not search for an equal object. The server is not asked
                	// for the list again.
                	listItem.remove(nCurrentRow);
                	listItemAdapter.notifyDataSetChanged();
                	break;
                case 4:
                	// After the qysphone flag changes, the list is fetched again so each toggle
                	// shows the stored value.
                	ListZl();                
                	break;
                case 5:
					XksoftAlertDialog xksftOrder = new XksoftAlertDialog(HouseUserActivity.this).builder();
					xksftOrder.setTitle("提示");
		  			// msg.obj holds the Message string that sendFace read from the server reply.
		  			xksftOrder.setMsg(msg.obj.toString());			
		  			xksftOrder.setPositiveButton("确定", null);	
					xksftOrder.show();        
					break;
                case 6:
                	ListZl();
                	break;  
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };

        ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);        
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);        
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent();            
	            Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.setClass(HouseUserActivity.this,SetHouseUserActivity.class);
				// A result for request code 101 is handled in onActivityResult, which reloads the
				// list.
				startActivityForResult(intent,101); 
			}
		});
        
        listViewZl = (XListView)findViewById(R.id.listViewZl);
		// Pull-to-refresh and load-more are both turned off, so the empty onRefresh and onLoadMore
		// listeners are not triggered by pulling.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);        
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);		
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// The position is shifted down by one before indexing listItem, so position 1 maps
				// to row 0. Positions past the end of the data are ignored.
				int nRow = position - 1;
				// 没有数据，退出
				if (nRow >= listItem.size()) {
					System.out.println("found index>size error");
					return;
					}
				
				nCurrentRow = nRow;
			}
		});
		
		// The first load starts here. The list stays empty until message 1 arrives.
		ListZl(); 	    
    }    
    
    /**
     * SimpleAdapter binds the three text fields. The overrides read listItem directly and add
     * per-row buttons whose listeners find their row through the view tag.
     */
    public class MyAdapter extends SimpleAdapter
    {
    	public MyAdapter(Context context, List<? extends Map<String, ?>> data,
    			int resource, String[] from, int[] to) 
    	{
    		super(context, data, resource, from, to);	
    	}
    	
    	@Override   	
    	public int getCount() 
    	{
    		//返回ListView控件数据显示数
    		return listItem.size();
    	}

    	@Override
    	public Object getItem(int position) 
    	{
    		// Returns the row map itself. getItemId simply returns the position.
    		return listItem.get(position);
    	}

    	@Override
    	public long getItemId(int position) 
    	{
    		return position;
    	}
    	
    	@Override
        public View getView(int position, View convertView, ViewGroup parent) 
    	{
        	View view= super.getView(position, convertView, parent); 
        	// 自定义控件集合
        	Button buttonSend;
        	Button buttonSp;
        	ImageButton imageButtonDel;
        	ToggleButton toggleButtonSphone;
        	LinearLayout qyspLayout;
        	ImageView imageLogo;
        	
	      	// 自定义控件   
	      	buttonSend = (Button)view.findViewById(R.id.buttonSend);
	      	buttonSp = (Button)view.findViewById(R.id.buttonSp);
	      	imageButtonDel = (ImageButton)view.findViewById(R.id.imageButtonDel);
	    	toggleButtonSphone = (ToggleButton)view.findViewById(R.id.toggleButtonSphone);
	      	qyspLayout = (LinearLayout)view.findViewById(R.id.layoutQySphone);
	    	imageLogo = (ImageView)view.findViewById(R.id.imageLogo);
	         	
        	// 设置自定义控件            	
        	imageButtonDel.setTag(position);
        	imageButtonDel.setFocusable(false);

        	buttonSend.setTag(position);
        	buttonSend.setFocusable(false);

        	buttonSp.setTag(position);
        	buttonSp.setFocusable(false);

        	toggleButtonSphone.setTag(position);
        	toggleButtonSphone.setFocusable(false);
        	
			// A non-empty photoFile is treated as a path relative to the server base address and
			// loaded with Glide. An empty one shows the built-in placeholder image.
			if (!(listItem.get(position).get("photoFile").toString().equals(""))) {
				String strFace = myApp.getServerIp() + listItem.get(position).get("photoFile").toString();
				Glide.with(HouseUserActivity.this).load(strFace).into(imageLogo);
			} else {
		        imageLogo.setImageResource(R.drawable.nouserphoto);
			}
        	
        	imageButtonDel.setOnClickListener(new View.OnClickListener() {
          			@Override
          			public void onClick(View v) {            
          				nCurrentRow = Integer.parseInt(v.getTag().toString());
          				strId = listItem.get(nCurrentRow).get("id").toString();
          				// A row whose rb matches the value checked here only gets an information
          				// dialog and cannot be deleted. Any other row asks for confirmation before
          				// delZl runs with the strId set above.
          				if (listItem.get(nCurrentRow).get("rb").toString().equals("业主")) {
          				XksoftAlertDialog xksftOrder = new XksoftAlertDialog(HouseUserActivity.this).builder();
	  						xksftOrder.setTitle("提示");
	  						xksftOrder.setMsg("不能删除房屋业主帐号");			
	  						xksftOrder.setPositiveButton("确定", null);	
	  						xksftOrder.show();
	  					}
          				else {
		  					XksoftAlertDialog xksftOrder = new XksoftAlertDialog(HouseUserActivity.this).builder();
	  						xksftOrder.setTitle("提示");
	  						xksftOrder.setMsg("确认删除住客，并收回门禁权限");			
	  						xksftOrder.setPositiveButton("是", new View.OnClickListener() {
	  							@Override
	  							public void onClick(View v) {		  								            		
		  		        			delZl();
	  							}		
			      			});	
	  						xksftOrder.setNegativeButton("否", null);	
	  						xksftOrder.show();
          				}
          			}
          	});
        	
        	buttonSend.setOnClickListener(new View.OnClickListener() {
      			@Override
      			public void onClick(View v) {            
      				nCurrentRow = Integer.parseInt(v.getTag().toString());
      				strId = listItem.get(nCurrentRow).get("id").toString();
      				// The user number is captured now because nCurrentRow may change before the
      				// dialog is confirmed.
      				final String strUserBh = listItem.get(nCurrentRow).get("userbh").toString();	  					
	  					XksoftAlertDialog xksftOrder = new XksoftAlertDialog(HouseUserActivity.this).builder();
  						xksftOrder.setTitle("提示");
  						xksftOrder.setMsg("确认发送人脸");			
  						xksftOrder.setPositiveButton("是", new View.OnClickListener() {
  							@Override
  							public void onClick(View v) {
  								sendFace(strUserBh);
  							}
  						});	
  						xksftOrder.setNegativeButton("否", null);	
  						xksftOrder.show();
      			}
          	});
            	
        	buttonSp.setOnClickListener(new View.OnClickListener() {
	      			@Override
	      			public void onClick(View v) {
	      				nCurrentRow = Integer.parseInt(v.getTag().toString());
	      				strId = listItem.get(nCurrentRow).get("id").toString();	  					
		  					XksoftAlertDialog xksftOrder = new XksoftAlertDialog(HouseUserActivity.this).builder();
	  						xksftOrder.setTitle("提示");
		  					xksftOrder.setMsg("确认审核同意");			
		  					xksftOrder.setPositiveButton("是", new View.OnClickListener() {
		  						@Override
		  						public void onClick(View v) {		  						
		  							// spZl uses strId, which another row's click can overwrite
		  							// while this dialog is still open.
		  							spZl();
		  						}		  						
		  					});
		  					xksftOrder.setNegativeButton("否", null);	         		
		  					xksftOrder.show();
	      			}
	          	});
	          	
        	toggleButtonSphone.setOnClickListener(new View.OnClickListener() {
          			@Override
          			public void onClick(View v) {
          				nCurrentRow = Integer.parseInt(v.getTag().toString());
          				strId = listItem.get(nCurrentRow).get("id").toString();
          				// The flag is inverted before sending: a stored "是" sends "否", and any
          				// other value sends "是". The toggle's own checked state is not read.
          				final String strQySphone = listItem.get(nCurrentRow).get("qysphone").toString().equals("是") ? "否":"是";
          				QySphone(strQySphone);
          			}
            });        	
	              		  	
           	// Every row map must contain the keys read here and above. A missing key makes
           	// toString fail with a NullPointerException.
           	String strQoto = listItem.get(position).get("qysphone").toString();
           	String strRqsp = listItem.get(position).get("rqsp").toString();
         	String strKeyrb = myApp.getPlotKeyRb();
         	String strKeyrb0 = myApp.getUnitKeyRb();         	         	
         	// The qysphone toggle row is shown when either the plot or the unit key type equals
         	// this value. Its checked state then mirrors the stored flag.
         	if (strKeyrb.equals("全视通") || strKeyrb0.equals("全视通")) {
         		qyspLayout.setVisibility(View.VISIBLE);
           		if (strQoto.equals("是")) {
           			toggleButtonSphone.setChecked(true);
           		}
           		else {
           			toggleButtonSphone.setChecked(false);
           		}
         	} else {
           		qyspLayout.setVisibility(View.GONE);
         	}
         	
         	// The send-face button needs both the app feature flag "是" and a non-empty photo path.
         	if (myApp.getQyFeature().equals("是")) {
         		String strFile = listItem.get(position).get("photoFile").toString();
 	          	if (strFile.equals("")) {
 	          		buttonSend.setVisibility(View.GONE);
 	          	} else  {
 	          		buttonSend.setVisibility(View.VISIBLE);
 	          	}
 	        } else {
	          	buttonSend.setVisibility(View.GONE);
	        }	         			 	         		         		
        	
			// An empty rqsp overrides the rule above. The send button is hidden and the approve
			// button is shown. For example, with the feature flag "是", a photo present and rqsp
			// "", only the approve button appears. Any other rqsp value hides the approve button.
			if (strRqsp.equals("")) {
	          	buttonSend.setVisibility(View.GONE);
	          	buttonSp.setVisibility(View.VISIBLE);
			} else {
			      buttonSp.setVisibility(View.GONE);
			}            	         	        	            	                	
          	
        	return view;
    	}        
    }
    
    /**
     * Loads the house's residents. It posts plotbh and housebh as a UTF-8 form and expects a JSON
     * array of objects in reply.
     */
    public void ListZl()
    {
    	new Thread() {   		   
    		@Override
    		public void run() {
    			try
    			{
    		        BasicNameValuePair param1 = new BasicNameValuePair("plotbh", myApp.getPlotBh());
    		        BasicNameValuePair param2 = new BasicNameValuePair("housebh", myApp.getHouseBh());
    		        	        
    		        List<NameValuePair> postData = new ArrayList<NameValuePair>();
    		        postData.add(param1);
    		        postData.add(param2);	        
    		        String httpUrl = myApp.getServerIp()+"/userhouseAction!MobileListByHouse.action";                       
    		        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
    		        HttpPost httpRequest = new HttpPost(httpUrl);
    		        httpRequest.setEntity(entity);
    		        DefaultHttpClient httpClient = new DefaultHttpClient();			
    		        HttpResponse httpResponse = httpClient.execute(httpRequest);				
    						        					        
    		        String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                   
                	JSONArray jsonObjs = new JSONArray(strResult);
	              	// The staging list is cleared before parsing. If parsing fails midway, the
	              	// partial list is left there and never copied into listItem.
	              	listItemPage.clear();
	              	for(int i = 0; i < jsonObjs.length(); i++){
	            	JSONObject jsonObj = jsonObjs.getJSONObject(i);
	            	HashMap<String, Object> map = new HashMap<String, Object>();
	            	// id arrives as a JSON int and is kept as a string, so strId can later be
	            	// added to URLs and form fields.
	            	map.put("id",Integer.toString(jsonObj.getInt("id")) );
	            	map.put("userbh",jsonObj.getString("userbh") );
	            	map.put("rb", jsonObj.getString("rb"));
          	        map.put("qysphone",jsonObj.getString("qysphone") );
	            	map.put("photoFile", jsonObj.getString("photoFile"));
	            	map.put("rqsp", jsonObj.getString("rqsp"));
	            	map.put("status", jsonObj.getString("status"));
          	        map.put("username",jsonObj.getString("username") );
	            	listItemPage.add(map); 
	              		              	                                   
					}
	              	mHandler.sendEmptyMessage(1);        	
				}catch (Exception e){
    	
					e.printStackTrace();   
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
    }

      
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads only when SetHouseUserActivity returns RESULT_OK for request 101.
		// Cancelling leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				ListZl();
				break;
			default:
				;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
   
   private void setTranslucentStatus(boolean on) {
       // From API 21 the window draws the status bar itself and colours it directly. Before that,
       // only the translucent-status flag is set.
       if (Build.VERSION.SDK_INT >= 21) {
           Window win = this.getWindow();
           win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
           win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
           win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
           win.setStatusBarColor(this.getResources().getColor(R.color.SysTitle));

       } else {
           Window win = this.getWindow();
           win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
       }
}      
    
    /**
     * Sends the delete for strId as a GET query parameter. Once execute returns it posts message
     * 3, which drops nCurrentRow from the display without checking the reply body.
     */
    void delZl()
    {
    	new Thread() {   		   
    		@Override
    		public void run() {
    			try
    			{
    		        String httpUrl = myApp.getServerIp()+"/userhouseAction!MobileDelete.action?id="+strId;            
    		        
    		        HttpGet httpRequest = new HttpGet(httpUrl);
    		                    
    		        DefaultHttpClient httpClient = new DefaultHttpClient();
    		        HttpResponse httpResponse = httpClient.execute(httpRequest);
                                
	              	mHandler.sendEmptyMessage(3);        	
				}catch (Exception e){
    	
					e.printStackTrace();   
				}
			}
		}.start();
    }

    /**
     * Posts the row's id and the new qysphone value. Message 4 then reloads the list, so the
     * displayed state comes from the server.
     */
    void QySphone(final String flag)
    {
    	new Thread() {   		   
    		@Override
    		public void run() {
    			try
    			{
    		        BasicNameValuePair param1 = new BasicNameValuePair("id", strId);
    		        BasicNameValuePair param2 = new BasicNameValuePair("qysphone", flag);
    		        	        
    		        List<NameValuePair> postData = new ArrayList<NameValuePair>();
    		        postData.add(param1);
    		        postData.add(param2);	        
    		        String httpUrl = myApp.getServerIp()+"/userhouseAction!mobileQySphone.action";                       
    		        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
    		        HttpPost httpRequest = new HttpPost(httpUrl);
    		        httpRequest.setEntity(entity);
    		        DefaultHttpClient httpClient = new DefaultHttpClient();			
    		        HttpResponse httpResponse = httpClient.execute(httpRequest);				
    						        					        
    		        String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                                
	              	mHandler.sendEmptyMessage(4);        	
				}catch (Exception e){
					e.printStackTrace();   
				}
			}
		}.start();
    }    

    /**
     * The toast is shown on the calling UI thread before the background thread starts the request.
     */
    void sendFace(final String strUserBh)
    {
    	Toast.makeText(HouseUserActivity.this, "正在发送人脸!", Toast.LENGTH_LONG).show();

    	new Thread() {   		   
    		@Override
    		public void run() {
    			try
    			{
    		        // The plot and house numbers come from MyApplication, not from the row. Only
    		        // userbh identifies the resident.
    		        BasicNameValuePair param0 = new BasicNameValuePair("plotbh", myApp.getPlotBh());
    		        BasicNameValuePair param1 = new BasicNameValuePair("housebh", myApp.getHouseBh());
    		        BasicNameValuePair param2 = new BasicNameValuePair("userbh", strUserBh);
    		        	        
    		        List<NameValuePair> postData = new ArrayList<NameValuePair>();
    		        postData.add(param0);
    		        postData.add(param1);
    		        postData.add(param2);	        
    		        String httpUrl = myApp.getServerIp()+"/userhouseAction!mobileSendFace.action";                       
    		        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
    		        HttpPost httpRequest = new HttpPost(httpUrl);
    		        httpRequest.setEntity(entity);
    		        DefaultHttpClient httpClient = new DefaultHttpClient();			
    		        HttpResponse httpResponse = httpClient.execute(httpRequest);				
    						        					        
    		        String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                	// The reply must be a JSON object with Success and Message keys. If either key
                	// is missing, the exception is only printed and no dialog appears.
                	JSONObject jsonObjs = new JSONObject(strResult);
                	String strSuccess = jsonObjs.getString("Success");
         			String strMessage = jsonObjs.getString("Message");

         	        // The server's Message text goes to the handler as code 5, which shows it in a
         	        // dialog.
         	        Message msg = new Message();
         	        msg.what = 5;
         	        msg.obj = strMessage;
         	        mHandler.sendMessage(msg);
				}catch (Exception e){
					e.printStackTrace();   
				}
			}
		}.start();
    }
    
    /**
     * Sends the approval for strId as a GET query parameter. Message 6 then reloads the list, so
     * the row's rqsp and button visibility are refreshed.
     */
    void spZl()
    {
    	new Thread() {   		   
    		@Override
    		public void run() {
    			try
    			{
    		        String httpUrl = myApp.getServerIp()+"/userhouseAction!mobileSp.action?id="+strId;            
    		        
    		        HttpGet httpRequest = new HttpGet(httpUrl);
    		                    
    		        DefaultHttpClient httpClient = new DefaultHttpClient();
    		        HttpResponse httpResponse = httpClient.execute(httpRequest);

	              	mHandler.sendEmptyMessage(6);        	
				}catch (Exception e){
    	
					e.printStackTrace();   
				}
			}
		}.start();
    }    

	/**
	 * Both listener methods are empty, and pulling is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {}
	@Override
	public void onLoadMore() {}
	
}

/*
 * Shows the door-key grants that a server returns for the signed-in user, plot and house, saves
 * them to a local SQLite table, and fetches a temporary door password that can be shared by WeChat
 * or SMS. ListZl and GetTmpPwd do their HTTP calls on background threads and report back only by
 * posting numbered messages to mHandler. The handler runs on the main thread, copies results into
 * listItem and shows toasts or dialogs. listItem is the shared state read by MyAdapter, the save
 * button and the password button, and pull-to-refresh reloads it through ListZl.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpkeyActivity extends Activity  implements XListView.IXListViewListener{

	/**
	 * Created in onCreate before ListZl first runs, so worker threads always have a handler to
	 * post to. Message codes: 1 publish loaded page, 2 list load failed, 3 show password dialog
	 * with msg.obj text, 4 password request failed, 5 no grants.
	 */
	private Handler mHandler;
	/**
	 * Set to -1 in onCreate and after each successful load.
	 */
	int nCurrentRow;	
	PopupWindow popupWindow;	
	MyAdapter listItemAdapter;
	/**
	 * listItem is the list the adapter displays and is changed only on the main thread;
	 * listItemPage is filled by the worker thread and copied across in message 1.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	XListView listViewZl;
	TextView textTitle;
	Dialog waitDialog;		
	/**
	 * Holds the last password text so both dialog buttons send the same string when clicked.
	 */
	String strTmpKey;
	MyApplication myApp;
	
	@SuppressLint("NewApi")	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spkey);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {		    
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);			
		}	
        
        TextView tv=(TextView)this.findViewById(R.id.textTitle);
        tv.setText("门禁钥匙");
        
        Intent it=this.getIntent();
        Bundle bd=it.getExtras();
        
		// Binds the DeviceName and rqend keys to the two item text views; rqend holds display text
		// with a prefix, while the raw date lives in rqend2.
		listItemAdapter = new MyAdapter(this, listItem,// 数据源
						R.layout.itemspkey,// listitem的xml布局实现
						new String[] { "DeviceName", "rqend" },
						new int[] {  R.id.textViewItemLockname,R.id.textViewItemRq }
		);
		
		myApp = (MyApplication) getApplication();
		
		
        nCurrentRow=-1;		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				switch (msg.what) {
				case 1:					
					// The contents are replaced in place rather than reassigning the field,
					// because the adapter reads this same list object.
					listItem.clear();
					listItem.addAll(listItemPage);
					
					listItemAdapter.notifyDataSetChanged();
					// Ends the pull-to-refresh indicator and stamps the refresh time with
					// JspCalendar's current date-time.
					listViewZl.stopRefresh();
					JspCalendar jc=new JspCalendar();
					listViewZl.setRefreshTime(jc.getDateTime());
					
					break;
				case 2:
					Toast.makeText(SpkeyActivity.this,
							"获取数据失败，请重试!",
							Toast.LENGTH_LONG).show();	
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				case 3:
					// A dialog cannot be shown for an activity that is finishing, so a password
					// result that arrives after the user has left is dropped.
					if (SpkeyActivity.this.isFinishing()) {
						break;
					}
					strTmpKey=msg.obj.toString();
					final XksoftAlertDialog dialogthree = new XksoftAlertDialog(
							SpkeyActivity.this,R.layout.view_alertdialogthree).builder();
					dialogthree.setTitle("提示");  
					dialogthree.setMsg(msg.obj.toString());
					dialogthree.setPositiveButton("发送微信",new View.OnClickListener() {  
						@Override  
						public void onClick(View v) {  
							sendWx(strTmpKey);
						}
					});
					dialogthree.setNegativeButton("发送短信",new View.OnClickListener() {  
						@Override  
						public void onClick(View v) {  
							sendSms(strTmpKey);
						}
					});
					dialogthree.setCancelButton("关  闭", null);
					dialogthree.show();

					break;
				case 4:
					Toast.makeText(SpkeyActivity.this,
							"获取临时密码失败，请重试!",
							Toast.LENGTH_LONG).show();	
					
					break;
				case 5:
					Toast.makeText(SpkeyActivity.this,
							"未授权或已到期,请联系物业!",
							Toast.LENGTH_LONG).show();
					break;
					
				}
				super.handleMessage(msg);
			}
		};
		
	     ImageButton btnlft=(ImageButton) this.findViewById(R.id.imageButtonLeft);
	     btnlft.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					  finish();
				}
		 });	     
	     
		  Button btnSync=(Button) this.findViewById(R.id.imageButtonRight);
		  btnSync.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With no grants there is nothing to save, so only a notice is shown.
				if (listItem.size()<1){
					final XksoftAlertDialog dialogone = new XksoftAlertDialog(
							SpkeyActivity.this).builder();
					dialogone.setTitle("提示");  
					dialogone.setMsg("没有钥匙授权,无法生成 钥匙包!");  
					dialogone.setPositiveButton("确定", null);
					dialogone.show();
				}else{
					
					// The whole spkey table is emptied and then refilled with one row per list
					// item, each tagged with the current house number, so the table mirrors the
					// list on screen.
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);  
	                String sql="delete from spkey";    
	                db.execSQL(sql);  
	                
	                for(int i=0;i<listItem.size();i++){
						HashMap<String, Object> map = listItem.get(i);
					
						String LocalDirectory=map.get("LocalDirectory").toString();
						String DeviceName=map.get("DeviceName").toString();
						String DevDigest=map.get("DevDigest").toString();
						String AppDigest=map.get("AppDigest").toString();
						String MacAddress=map.get("MacAddress").toString();
						// Stores the raw end date (rqend2), not the prefixed display text kept
						// under rqend.
						String rqend=map.get("rqend2").toString();
						
				        sql="insert into spkey (yzbh,LocalDirectory,DeviceName,DevDigest,AppDigest,MacAddress,rqend) values (?,?,?,?,?,?,?)";
				        db.execSQL(sql, new Object[] { String.valueOf(myApp.getHouseBh()), LocalDirectory, DeviceName, DevDigest, AppDigest, MacAddress, rqend });  
					}
	                
	    			db.close();	            
	            
	                // commit writes these three string flags synchronously before the success
	                // dialog appears.
	                SharedPreferences sp1 =getSharedPreferences("evleno",MODE_PRIVATE);
	        		SharedPreferences.Editor ed1 =sp1.edit();
	        		ed1.putString("showSpsb", "1");				
	        		ed1.putString("showMdsb", "0");
	        		ed1.putString("showZgsb", "0");
	        		ed1.commit();
	        		
	        		final XksoftAlertDialog dialogone = new XksoftAlertDialog(
							SpkeyActivity.this).builder();
					dialogone.setTitle("提示");  
					dialogone.setMsg("生成钥匙包成功");  
					dialogone.setPositiveButton("确定", null);
					dialogone.show();
	        				
				}				
			}
		  });
		  
		  
		  Button imageButtonPwd=(Button) this.findViewById(R.id.buttonPwd);
		  imageButtonPwd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				 	
				try
		        {						   
					  // No grants means no door ids to request a password for.
					  if (listItem.size()<1){
						  return;
					  }
				      
			          // Joins every LocalDirectory with commas, adding a comma only once scom is
			          // non-empty. For example, "A1" and "B2" give "A1,B2" with no leading comma.
			          String scom=""; 
			          
			          for(int i=0;i<listItem.size();i++){
			        	  if (!scom.equals("")){
			        		  scom=scom+",";
			        	  }
			        	  scom=scom+listItem.get(i).get("LocalDirectory").toString();
			          }
			         
			          GetTmpPwd(scom.trim());
		        
		        }catch (Exception ex) { 			        	
		        		// Any failure here is only printed, and the user sees nothing.
		        		System.out.println("开门时出现错误");
		        }										
			}
		  });
		  
		 
		  LinearLayout layoutPwd=(LinearLayout) this.findViewById(R.id.layoutPwd);
		  // The password row is hidden when the app setting equals the string "否".
		  if(myApp.getQyMjpwd().equals("否")){
			  layoutPwd.setVisibility(View.GONE);
		  }
		  
		  listViewZl = (XListView) this.findViewById(R.id.listViewZl);
		  // Only pull-to-refresh is enabled, which is why onLoadMore can stay empty.
		  listViewZl.setPullLoadEnable(false);
		  listViewZl.setPullRefreshEnable(true);
		  listViewZl.setXListViewListener(this);
		  listViewZl.setAdapter(listItemAdapter);
		  listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
						// 列表头占一行，故位置减一
						if(position - 1 >= listItem.size()){
							// The click only logs an out-of-range position and does nothing else.
							System.out.println("found index>size error");
						}
				}							
		  });
		  
		//获取列表数据
		  ListZl();
		 
		
	}
	
	/**
	 * Starts a thread that GETs the grant list for the login, plot and house numbers and parses
	 * the body as a JSON array. Each object becomes a map with seven keys. Any exception, such as
	 * a network error, a body that is not an array, or a missing field that makes getString throw,
	 * posts message 2. In that case message 1 is never sent, so the displayed listItem stays
	 * unchanged.
	 */
	public void ListZl(){
		  new Thread() {
				@Override
				public void run() {

					try {
							String strUrl=myApp.getServerIp()+"/spdoorAction!MobileList.action?userbh="+myApp.getLoginBh()+"&plotbh="+myApp.getPlotBh()+"&housebh="+myApp.getHouseBh();
							HttpGet get=new HttpGet(strUrl); 
							HttpClient client = new DefaultHttpClient(); 
							HttpResponse response = client.execute(get);
							
							HttpEntity entity = response.getEntity(); 
						    String strResult = EntityUtils.toString(entity, "UTF-8");
						    JSONArray jsonArray = new JSONArray(strResult);
							
							// Cleared before the empty check; on an empty result message 1 empties
							// listItem before message 5 is sent.
							listItemPage.clear();
							// Handler messages run in the order they are sent, so the emptied list
							// is shown before the "not authorized" toast.
							if (jsonArray.length()<1){								
								mHandler.sendEmptyMessage(1);
								mHandler.sendEmptyMessage(5);
								return;
							}
							
							for (int i = 0; i < jsonArray.length(); i++) {
								 JSONObject jsonObject = jsonArray.getJSONObject(i);				   						            
							     HashMap<String, Object> map = new HashMap<String, Object>();
							     map.put("LocalDirectory",  jsonObject.getString("localdirectory"));
								 map.put("DeviceName",  jsonObject.getString("devicename"));
								 map.put("DevDigest",  jsonObject.getString("devdigest"));
								 map.put("AppDigest",  jsonObject.getString("appdigest"));
								 map.put("MacAddress",  jsonObject.getString("macaddress"));
								 // The display copy gets a prefix: a value X becomes "有效期:X".
								 // rqend2 keeps X alone for saving to the database.
								 map.put("rqend", "有效期:"+jsonObject.getString("rqend"));
								 map.put("rqend2", jsonObject.getString("rqend"));								
								 
								 listItemPage.add(map);
							  
							}
							
								
								// Posted only after the whole array has parsed, so a partly parsed
								// page is never published.
								mHandler.sendEmptyMessage(1);
								nCurrentRow=-1;
								
							
							 
					} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);	
					}
							
				}
						
		  }.start();		
	}
	
	
	
	@Override
	public void onRefresh() {
		// Each pull-to-refresh starts a fresh load thread through ListZl.
		ListZl();		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	 /**
	  * 自定义数据适配器
	  *
	  */
	 public class MyAdapter extends SimpleAdapter{
		 
		/**
		 * The same listItem object is passed in here, so SimpleAdapter's own data and the
		 * overridden getCount and getItem see the same rows.
		 */
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			return v;
		}
		@Override
		public Object getItem(int position) {
			// Reads the outer listItem directly. The position does not include the list header,
			// unlike the positions passed to the item click listener.
			return listItem.get(position);
		}
		
		 @Override
		 public int getCount() {
			 return listItem.size();
		 }
		 
		 @Override
		 public long getItemId(int position) {
			 // The row position doubles as the item id.
			 return position;
		 }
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
	  * Requests a temporary password for the comma-joined door ids on a worker thread. Both
	  * outcomes of a completed request post message 3: an empty body becomes a failure sentence,
	  * and any other body is wrapped with instructions. The dialog therefore also appears when no
	  * password came back. Exceptions post message 4 instead.
	  */
	 public void GetTmpPwd(final String strDoorId ){
		 	
		  new Thread() {
				@Override
				public void run() {

					try {
						    String strUrl=myApp.getServerIp()+"/sphoneAction!GetTmpPwd.action?doorId="+strDoorId;
							HttpGet get=new HttpGet(strUrl); 
							HttpClient client = new DefaultHttpClient(); 
							HttpResponse response = client.execute(get);
							
							HttpEntity entity = response.getEntity(); 
						    String strResult = EntityUtils.toString(entity, "UTF-8");
						   
							                       								
							if (strResult.equals("")){
								strResult="获取临时密码不成功!";
							}else{
								// For example, a body of 1234 becomes text starting 临时密码:【*1234*】.
								// The asterisks are part of what the user must type, as the
								// following line of text says.
								strResult="临时密码:【*"+strResult+"*】\r\n勿忘输入*号键,24小时内有效!\r\n星河家园欢迎您！";
							}
																							
							Message msg=new Message();
							msg.what=3;
						    msg.obj=strResult;						
							mHandler.sendMessage(msg);							 
					} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(4);	
					}
							
				}
						
		  }.start();
		    
	 }
	 
	// 发送到微信
	    private void sendWx(String sWx) {
	        // The same text is used as both the message body and its description, and it is sent
	        // to a chat session through the app's shared WeChat API object.
	        WXTextObject textObj = new WXTextObject();
	        textObj.text = sWx;

	        WXMediaMessage msg = new WXMediaMessage();
	        msg.mediaObject = textObj;
	        msg.description = sWx;

	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
	        req.message = msg;
	        req.scene = SendMessageToWX.Req.WXSceneSession;  // 发送到会话
	        
	        myApp.getWzfApi().sendReq(req);
	        
	    }
	    
	    private String buildTransaction(final String type) {
	        // Appends the current time in milliseconds to the type, for example "text" followed by
	        // the millisecond count. A null type gives the bare count.
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	    }
	    
	 // 发送短信
	    private void sendSms(String sSms) {
	        // An ACTION_VIEW intent with the SMS MIME type and an sms_body extra opens an SMS
	        // composer with the text already filled in. The user still chooses the recipient and
	        // sends it.
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.putExtra("sms_body", sSms);  
	        intent.setType("vnd.android-dir/mms-sms");
	        startActivity(intent);
	    } 
	 
}

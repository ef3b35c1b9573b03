/*
 * Lists the door keys granted to the current house, stores them locally as a key package, and
 * requests a temporary door password that can be shared by WeChat or SMS. ListZl and GetTmpPwd do
 * their HTTP work on plain background threads and report back only by posting numbered messages to
 * mHandler. The handler runs on the main thread and is the only place that changes listItem, which
 * the adapter reads directly. The key-package and password buttons both act on whatever listItem
 * holds at click time, so they depend on a finished load.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZgkeyActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Shows listItem; its getCount and getItem read the outer field directly.
	 */
	MyAdapter listItemAdapter;
	XListView listViewZl;
	/**
	 * The list on screen. It is replaced only by handler message 1 and emptied by message 5, both
	 * on the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();//首页数组
	/**
	 * Staging list that the ListZl worker fills. Handler message 1 copies it into listItem, so a
	 * half-parsed response is never displayed.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();//分页数组
	Dialog waitDialog;
	/**
	 * Set to -1 at creation and again after each successful load.
	 */
	int nCurrentRow;
	PopupWindow popupWindow;
	MyApplication myApp;
	/**
	 * Holds the whole dialog text from GetTmpPwd, prompt wording included. Both share buttons read
	 * it when clicked, so the latest message 3 wins.
	 */
	String strTmpKey;//临时密码
	TextView textTitle;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zgkey);	
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= 19) { 

			// 透明状态栏 
			setTranslucentStatus(true); 

			SystemBarTintManager tintManager = new SystemBarTintManager(this); 

			// 激活状态栏设置 
			tintManager.setStatusBarTintEnabled(true); 

			// 设置状态栏颜色资源 
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		((TextView) findViewById(R.id.textTitle)).setText("门禁钥匙");
		//获取上一页面的参数
		getIntent().getExtras();
		// Binds four of the twelve keys stored per row to the item views. The remaining keys are
		// used only when the key package is written.
		listItemAdapter=new MyAdapter(this, listItem, R.layout.itemzgkey, 
				new String[]{"lockname","building","unit","rqend"},
				new int[]{R.id.textViewItemLockname,R.id.textViewItemBuilding,
				R.id.textViewItemUnit,R.id.textViewItemRqend});
		myApp=(MyApplication) getApplication();
		nCurrentRow=-1;

		// Created on the main thread, so it processes messages there. Codes: 1 list loaded, 2 list
		// load failed, 3 password text ready, 4 password request failed, 5 server returned no
		// keys.
		mHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) //接收消息 
			{ 
				switch (msg.what)
				{//首页
				case 1:
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();					
					// Ends the pull-to-refresh header and stamps it with the current time.
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 2:
					Toast.makeText(ZgkeyActivity.this, 
							"获取数据失败，请重试!", Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;	
				case 3:
					// A finishing activity can no longer host a dialog, so the message is dropped.
					if (ZgkeyActivity.this.isFinishing()) {
						break;
					}
					strTmpKey=msg.obj.toString();
					final XksoftAlertDialog dialogSendNote=new XksoftAlertDialog(ZgkeyActivity.this,R.layout.view_alertdialogthree).builder();
					dialogSendNote.setTitle("提示");
					dialogSendNote.setMsg(msg.obj.toString());
					dialogSendNote.setPositiveButton("发送微信" ,new OnClickListener() {
						public void onClick(View v) {
							sendWx(strTmpKey);
						}
					});
					dialogSendNote.setNegativeButton("发送短信",new OnClickListener() 
					{		        	
						public void onClick(View v) 
						{
							sendSms(strTmpKey);
						}
					}); 
					dialogSendNote.setCancelButton("关  闭",null);
					dialogSendNote.show();
					break;
				case 4:
					Toast.makeText(ZgkeyActivity.this, 
							"获取临时密码失败，请重试!", Toast.LENGTH_LONG).show();
					break;
				// An empty JSON array means no valid grant, so any previously shown keys are
				// cleared as well.
				case 5:
					listItem.clear();
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					Toast.makeText(ZgkeyActivity.this, 
							"未授权或已到期,请联系物业!", Toast.LENGTH_LONG).show();
					break;	
				}		
				super.handleMessage(msg); 
			} 
		};
		//返回
		ImageButton ImgBtnBack=(ImageButton)findViewById(R.id.imageButtonLeft);
		ImgBtnBack.setOnClickListener(new OnClickListener() 
		{		        	
			public void onClick(View v) 
			{
				finish();
			}
		});
		//生成锁包
		Button btn=(Button)findViewById(R.id.imageButtonRight);
		btn.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				// With no rows there is nothing to store, and the existing zgkey table is left
				// untouched.
				if(listItem.size()<1)
				{	    		
					final XksoftAlertDialog dialogLxdh=new XksoftAlertDialog(ZgkeyActivity.this).builder(); 
					dialogLxdh.setTitle("提示");
					dialogLxdh.setMsg("没有钥匙授权,无法生成 钥匙包!");
					dialogLxdh.setPositiveButton("确定",null);
					dialogLxdh.show();
					return;
				}
				// Rebuilds the zgkey table at the database path from myApp: it deletes every row,
				// then inserts one row per listed key with bound parameters, tagged with the
				// current house number. The table always mirrors the last loaded list.
				SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(),null);
				db.execSQL("delete from zgkey");		       		
				for(int i=0;i<listItem.size();i++)
				{
					HashMap<String, Object> hs=listItem.get(i);					
					String strBuilding=hs.get("building").toString();
					String strUnit=hs.get("unit").toString();
					String strLockname=hs.get("lockname").toString();						
					String strDevsn=hs.get("devsn").toString();
					String strDevmac=hs.get("devmac").toString();
					String strDevtype=hs.get("devtype").toString();
					String strEkey=hs.get("ekey").toString();						
					String strRqEnd=hs.get("rqend").toString();	
					String strDoorBh=hs.get("doorbh").toString();
					db.execSQL("insert into zgkey (yzbh,building,unit,lockname,devsn,devmac,devtype,ekey,rqend,doorbh,rssi) values (?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]{myApp.getHouseBh(),strBuilding,strUnit,strLockname,strDevsn,strDevmac,
							strDevtype,strEkey,strRqEnd,strDoorBh,hs.get("rssi").toString()});
				}
				db.close();
				//设置显示界面参数
				SharedPreferences settings = getSharedPreferences("evleno", 0);
				Editor editor=settings.edit();
				editor.putString("showZgsb", "1");
				editor.putString("showMdsb", "0");
				editor.putString("showSpsb", "0");
				editor.commit();
				final XksoftAlertDialog dialogLxdh=new XksoftAlertDialog(ZgkeyActivity.this).builder(); 
				dialogLxdh.setTitle("提示");
				dialogLxdh.setMsg("生成钥匙包成功");
				dialogLxdh.setPositiveButton("确定",null);
				dialogLxdh.show();				
			}
		});
		btn=(Button)findViewById(R.id.buttonPwd);
		btn.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				try
				{
					if(listItem.size()<1)
						return;
					// Uses the first row whose doorbh is neither "0" nor empty, and falls back to
					// row 0. For example, doorbh values "0","12","7" give "12". If all are "0",
					// then "0" is still sent, because only an empty value is skipped.
					String strDoorBh=listItem.get(0).get("doorbh").toString();
					for(int i=0;i<listItem.size();i++)
					{
						String doorbh=listItem.get(i).get("doorbh").toString();
						if(!doorbh.equals("0") && !doorbh.equals(""))
						{
							strDoorBh=doorbh;
							break;
						}						
					}					
					if(!strDoorBh.equals(""))
						GetTmpPwd(strDoorBh);
				}
				catch(Exception e)
				{
					System.out.println("生成密码时出现错误");
				}
			}
		});
		LinearLayout layoutPwd=(LinearLayout)findViewById(R.id.layoutPwd);
		// The whole password section is hidden when getQyMjpwd returns "否".
		if(myApp.getQyMjpwd().equals("否"))
			layoutPwd.setVisibility(View.GONE);
		//设置listview
		listViewZl=(XListView)findViewById(R.id.listViewZl);
		// Only pull-to-refresh is enabled; the full list arrives in one request and onLoadMore is
		// empty.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list has a header view at position 0, so tapping position 1 maps to listItem
				// index 0.
				int found_index = position - 1;//因为前面有一个无用的head	
				if(found_index < listItem.size())
				{
					
				}else{
					System.out.println("found index>size error");
				}	
			}
		});
		// First load on open, so that the list buttons have data.
		ListZl();
	}
	/*---查询钥匙授权---*/
	public void ListZl()
	{
		// The network call runs off the main thread, which Android does not allow to do network
		// I/O.
		new Thread()
		{
			public void run()
			{
				try
				{
					// Query values are appended as-is, without URL encoding.
					String strUrl=myApp.getServerIp()+"/zgdoorAction!MobileList.action?plotbh="+
							myApp.getPlotBh()+"&housebh="+myApp.getHouseBh();
					HttpGet httpGet=new HttpGet(strUrl);				
					HttpResponse response=new DefaultHttpClient().execute(httpGet);
					HttpEntity entity=response.getEntity();		
					String strJson=EntityUtils.toString(entity,HTTP.UTF_8);		
					// The body must parse as a JSON array, and each object must have every field
					// read below. Otherwise a JSONException reaches the catch and posts message 2.
					JSONArray jsonarray=new JSONArray(strJson);
					// Cleared before parsing, so an empty result leaves the staging list empty
					// when message 5 is sent.
					listItemPage.clear();
					if(jsonarray.length()<1)
					{
						mHandler.sendEmptyMessage(5);
						return;
					}
					for(int i=0;i<jsonarray.length();i++) 
					{
						JSONObject jsonobject=jsonarray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", jsonobject.getString("id"));//0
						map.put("building", jsonobject.getString("building"));
						map.put("unit", jsonobject.getString("unit"));
						map.put("lockname", jsonobject.getString("lockname"));
						map.put("rqend", jsonobject.getString("rqend"));
						map.put("devsn", jsonobject.getString("devsn"));//5
						map.put("devmac", jsonobject.getString("devmac"));
						map.put("devtype", jsonobject.getString("devtype"));
						map.put("ekey", jsonobject.getString("ekey"));
						map.put("rqend", jsonobject.getString("rqend"));
						map.put("doorbh", jsonobject.getString("doorbh"));//10
						map.put("rssi", jsonobject.getString("rssi"));
						listItemPage.add(map);
					}
					// The rows are handed to the main thread, which swaps them into listItem.
					mHandler.sendEmptyMessage(1);//通知消息机制
					nCurrentRow=-1;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/*---下拉刷新---*/
	@Override
	public void onRefresh() {
		ListZl();
	}
	@Override
	public void onLoadMore() {
	}
	/*---内部类---*/
	public class MyAdapter extends SimpleAdapter{ 

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,  
				int resource, String[] from, int[] to) { 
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
			// Rows have no stable id, so the position is used.
			return position; 
		} 

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) { 
			View v = super.getView(position, convertView, parent); 
			return v; 
		} 
	} 
	/*---设置沉浸式状态栏---*/
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) { 
		Window win = getWindow(); 
		WindowManager.LayoutParams winParams = win.getAttributes(); 
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; 
		// Sets or clears only the translucent-status bit and leaves the other window flags intact.
		if (on) { 
			winParams.flags |= bits; 
		} else { 
			winParams.flags &= ~bits; 
		} 
		win.setAttributes(winParams); 
	} 
	/**
	 * Assigned in onCreate before ListZl is first called. Both worker threads post through it.
	 */
	private Handler mHandler;
	/*---获取临时密码---*/
	public void GetTmpPwd(final String strDoorbh)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					String strUrl=myApp.getServerIp()+"/zgdoorAction!GetTmpPwd.action?plotbh="+
							myApp.getPlotBh()+"&doorbh="+strDoorbh;
					HttpGet httpGet=new HttpGet(strUrl);				
					HttpResponse response=new DefaultHttpClient().execute(httpGet);
					HttpEntity entity=response.getEntity();		
					String strJson=EntityUtils.toString(entity,HTTP.UTF_8);
					String strPwd="";
					// An empty body still goes out as message 3, so the dialog opens with the
					// failure text and the same share buttons. A non-empty body is wrapped between
					// # marks inside the usage note.
					if(strJson.equals(""))
						strPwd="获取临时密码不成功!";	
					else
						strPwd="临时密码:【#"+strJson+"#】\r\n勿忘输入#号键,当天有效!\r\n示例家园欢迎您！";
					Message msg=new Message();
					msg.what=3;
					msg.obj=strPwd;
					mHandler.sendMessage(msg);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Network or read failures show a toast instead of the dialog.
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
	/*---发送微信---*/
	private void sendWx(String str)
	{
		// 初始化一个WXTextObject对象
		String text = str;
		// Wraps the text in a WeChat text message; the description repeats the same text.
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = 0;// 发送到会话
		// 调用api接口发送数据到微信
		myApp.getWzfApi().sendReq(req);

	}
	private String buildTransaction(final String type) {
		// The id is the type followed by the current millisecond count, for example "text" plus
		// those digits. A null type yields only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/*---发送短信---*/
	private void sendSms(String note)
	{
		// Opens a messaging app's composer with the text prefilled in sms_body; no recipient is
		// set. If no app handles this type, startActivity throws ActivityNotFoundException.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
		sendIntent.putExtra("sms_body", note);           
		sendIntent.setType("vnd.android-dir/mms-sms");          
		startActivity(sendIntent); 
	}
}

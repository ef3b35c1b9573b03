/*
 * Shows the signed-in user's houses as a list and lets them switch the active house, delete a
 * house, or start adding one. Network calls run on plain background threads that fill a buffer or
 * read prepared fields, then post a numeric code to mHandler. The handler runs on the UI thread
 * and updates the list, adapter and dialogs. nCurrentRow is shared: a row tap or a delete button
 * sets it before the handler or a confirm dialog reads it. Adding goes through request 102, which
 * chooses one of two setup screens under request 101, whose success reloads the list.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the XListView listener, but both callbacks are empty because pull-to-refresh and
 * load-more are switched off in onCreate.
 */
public class UserhouseActivity extends Activity implements XListView.IXListViewListener {

	XListView listViewZl;
	/**
	 * Rows the adapter shows. It is only changed inside mHandler, so every change happens on the
	 * UI thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	MyAdapter listItemAdapter;

	/**
	 * Buffer filled by the ListZl thread and copied into listItem by message 1, so the displayed
	 * list is not edited off the UI thread.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	TextView textTitle;
	/**
	 * strId is set by a row's delete button before delZl runs. The other three are copied from the
	 * tapped row just before ChangeHouse sends them.
	 */
	String strId,strPlotBh,strHouseBh,strUserRb;
	
	MyApplication myApp;

	// 当前行号
	int nCurrentRow = -1;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userhouse);

		// On KitKat and later the status bar is made translucent and tinted through
		// SystemBarTintManager.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
        }
		
		myApp = (MyApplication) getApplication();
		
		TextView tvtitle = (TextView) findViewById(R.id.textTitle);
		tvtitle.setText("我的房屋");
		
		getIntent().getExtras();

		// Only five keys are bound to text views. The row maps also hold "id", "plotbh" and
		// "rqsp", which the code reads directly.
		listItemAdapter = new MyAdapter(this, listItem,
				R.layout.itemuserhouse,
				new String[] { "plotmc", "housebh","alias","rb","status" }, new int[] {
						R.id.textViewItemPlotMc,R.id.textViewItemHouseBh,R.id.textViewItemAlias,R.id.textViewItemRb,R.id.textViewItemStatus});
		
		nCurrentRow=-1;
		// Message codes: 1 list loaded, 2 load failed, 3 delete succeeded, 4 switch succeeded, 5
		// switch failed, 6 server refused the delete.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Clears and refills listItem instead of replacing it, because the adapter
					// keeps this same list object.
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 2:
					Toast.makeText(UserhouseActivity.this, "获取数据失败，请重试!",Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				case 3:
					// Removes only the local row picked by the delete button; the list is not
					// fetched again.
					listItem.remove(nCurrentRow);
					listItemAdapter.notifyDataSetChanged();
					break;

				case 4:
					XksoftAlertDialog aBuilder = new XksoftAlertDialog(UserhouseActivity.this).builder();
					aBuilder.setTitle("提示");
					aBuilder.setMsg("切换房屋成功,请重启APP!");
					aBuilder.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Blanks four stored download-date entries in the "evleno"
							// preferences, then returns RESULT_OK to the caller and closes.
							SharedPreferences settings = getSharedPreferences("evleno",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							
						 	editor.putString("DownloadZgkeyDate", "");
						 	editor.putString("DownloadSpkeyDate", "");
						 	editor.putString("DownloadTkkeyDate", "");
						 	editor.putString("DownloadMdkeyDate", "");
						 	
						 	editor.commit();

						 	setResult(RESULT_OK);
						 	finish();
						}
					});
					aBuilder.show();
					break;

				case 5:
					new XksoftAlertDialog(UserhouseActivity.this).builder().setTitle("提示")
					.setMsg("房屋切换失败!").setPositiveButton("确定", null).show();
					break;
					
				
				case 6:
					new XksoftAlertDialog(UserhouseActivity.this).builder().setTitle("提示")
					.setMsg("不允许删除房东房屋!").setPositiveButton("确定", null).show();
					break;
				}
				// Passes the message on to Handler's default handling after the switch.
				super.handleMessage(msg);
			}
		};

		// 添加
		ImageButton imgbtnR = (ImageButton) findViewById(R.id.imageButtonRight);
		imgbtnR.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Adding is blocked while getSfrz() is "是" and getFlagCheck() is "否"; the dialog
				// asks the user to complete profile certification first.
				if (myApp.getSfrz().equals("是") && myApp.getFlagCheck().equals("否")){
					new XksoftAlertDialog(UserhouseActivity.this).builder().setTitle("提示")
					.setMsg("请先完善个人资料完成认证!").setPositiveButton("确定", null).show();
					return;
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.setClass(UserhouseActivity.this, SelBindfsActivity.class);
				// Request 102 is handled in onActivityResult, which then opens the actual setup
				// screen.
				startActivityForResult(intent, 102);
			}
		});

		ImageButton imgbtnlf = (ImageButton) findViewById(R.id.imageButtonLeft);
		imgbtnlf.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listViewZl = (XListView) findViewById(R.id.listViewZl);
		// With both pull gestures off, the list is reloaded only by calling ListZl.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);

		listViewZl.setXListViewListener(this);

		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions from the list are one ahead of listItem indexes: position 1 maps to
				// row 0.
				int fnd = position - 1;
				if (fnd >= listItem.size()) {
					System.out.println("found index>size error");
					return;
				}
				nCurrentRow = fnd;
				
				// A row with an empty "rqsp" cannot be switched to, so the tap does nothing.
				String rqsp=listItem.get(nCurrentRow).get("rqsp").toString();
				if (rqsp.equals(""))
					return ;
				
				XksoftAlertDialog aBuilder = new XksoftAlertDialog(UserhouseActivity.this).builder();
				aBuilder.setTitle("提示");
				aBuilder.setMsg("确认切换房屋吗?");
				aBuilder.setPositiveButton("是", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Values are read when "是" is pressed, using nCurrentRow as set by this
						// tap.
						strPlotBh =listItem.get(nCurrentRow).get("plotbh").toString();
						strHouseBh =listItem.get(nCurrentRow).get("housebh").toString();
						strUserRb =listItem.get(nCurrentRow).get("rb").toString();
						
						ChangeHouse();
					}
				});
				aBuilder.setNegativeButton("否", null);
				aBuilder.show();
			}
		});

		// Called last so that mHandler and listViewZl both exist before the thread can post
		// messages 1 or 2, which use them.
		ListZl();
	}
	
	

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}


	
	/**
	 * Posts the login number to MobileList and expects a JSON array of objects with all eight
	 * fields; a missing field or a non-array reply throws and sends message 2. Every value is
	 * stored as a String, and "id" is converted from an int.
	 */
	public void ListZl() {
		new Thread() {
			@Override
			public void run() {
				try {
					BasicNameValuePair basicPar = new BasicNameValuePair("userbh", myApp.getLoginBh());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(basicPar);
					String ServerUrl = myApp.getServerIp() + "/userhouseAction!MobileList.action";
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					HttpPost httpPost = new HttpPost(ServerUrl);
					httpPost.setEntity(entity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					JSONArray json = new JSONArray(result);

					// Emptied first so rows from an earlier load are not kept.
					listItemPage.clear();
					for (int i = 0; i < json.length(); i++) {
						JSONObject temjson = json.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("id", Integer.toString(temjson.getInt("id")));
						map.put("plotbh", temjson.getString("plotbh"));
						map.put("plotmc", temjson.getString("plotmc"));
						map.put("housebh", temjson.getString("housebh"));
						map.put("alias", temjson.getString("alias"));
						map.put("rb", temjson.getString("rb"));
						map.put("status", temjson.getString("status"));
						map.put("rqsp", temjson.getString("rqsp"));

						listItemPage.add(map);
					}
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}

			}

		}.start();

	}


	/**
	 * Count and items come straight from the listItem field; SimpleAdapter binds text from the
	 * list given to the constructor, which is that same object.
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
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
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final int nRow = position;
			View v = super.getView(position, convertView, parent);
			
			TextView ttClose = (TextView) v.findViewById(R.id.textViewBind);
			String strPlotBH=listItem.get(nRow).get("plotbh").toString();
			String strHouseBH=listItem.get(nRow).get("housebh").toString();
			String rqsp=listItem.get(nRow).get("rqsp").toString();
			
			// The bind marker is shown only on the row matching the app's current plot and house
			// number, and only if "rqsp" is non-empty. Setting INVISIBLE in the other branch also
			// resets recycled row views.
			if (strPlotBH.equals(myApp.getPlotBh()) && strHouseBH.equals(myApp.getHouseBh()) && !rqsp.equals("")) {
				ttClose.setVisibility(View.VISIBLE);
			}
			else{
				ttClose.setVisibility(View.INVISIBLE);
			}
			
			
			ImageButton btn = (ImageButton) v
					.findViewById(R.id.imageButtonDel);
			// The tag carries the row position so the click handler knows which row. Making the
			// button non-focusable keeps row taps reaching onItemClick.
			btn.setTag(position);
			btn.setFocusable(false);

			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String ss=v.getTag().toString();

					nCurrentRow = Integer.parseInt(ss);
					strId=listItem.get(nCurrentRow).get("id").toString();

					// Owner rows ("业主") are refused locally. If the server refuses another row, it
					// replies with something other than "true" and message 6 is shown.
					if (listItem.get(nCurrentRow).get("rb").toString().equals("业主")){
						new XksoftAlertDialog(UserhouseActivity.this).builder().setTitle("提示")
						.setMsg("不能删除业主房屋").setPositiveButton("确定", null).show();
						return;
					}
					
					XksoftAlertDialog aBuilder = new XksoftAlertDialog(UserhouseActivity.this).builder();
					aBuilder.setTitle("提示");
					aBuilder.setMsg("确认删除房屋吗?,删除后将失去门禁权限");
					aBuilder.setPositiveButton("是", new OnClickListener() {
						@Override
						public void onClick(View v) {
							delZl();
						}
					});
					aBuilder.setNegativeButton("否", null);
					aBuilder.show();
				}
			});
			
			return v;
		}
	}


	/**
	 * Sends the row id as a GET query parameter. A body of exactly "true" posts 3 and any other
	 * body posts 6; an exception is only printed.
	 */
	void delZl() {
		new Thread() {
			@Override
			public void run() {
				try {
					String ServerUrl = myApp.getServerIp() + "/userhouseAction!MobileDelete.action?id="+strId;
					HttpGet httpGet = new HttpGet(ServerUrl);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					
					if (result.equals("true")) 
						mHandler.sendEmptyMessage(3);
					else
						mHandler.sendEmptyMessage(6);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * Posts the login number and the chosen plot, house and role. A body of exactly "true" posts
	 * 4; any other body or an exception posts 5.
	 */
	void ChangeHouse() {
		new Thread() {
			@Override
			public void run() {
				try {
					
					BasicNameValuePair basicPar1 = new BasicNameValuePair("userbh", myApp.getLoginBh());
					BasicNameValuePair basicPar2 = new BasicNameValuePair("plotbh", strPlotBh);
					BasicNameValuePair basicPar3 = new BasicNameValuePair("housebh", strHouseBh);
					BasicNameValuePair basicPar4 = new BasicNameValuePair("userrb", strUserRb);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(basicPar1);
					params.add(basicPar2);
					params.add(basicPar3);
					params.add(basicPar4);
					String ServerUrl = myApp.getServerIp() + "/mwuserAction!mobileChangeV2.action";
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					HttpPost httpPost = new HttpPost(ServerUrl);
					httpPost.setEntity(entity);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					if (result.equals("true")) {
						mHandler.sendEmptyMessage(4);
					} else
						mHandler.sendEmptyMessage(5);
				}
				catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(5);
				}
			}
		}.start();
	}
	

	/**
	 * On API 21 and later it clears the translucent flag and paints the status bar with SysTitle.
	 * On older versions it only sets the translucent-status flag.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			win.setStatusBarColor(getResources().getColor(R.color.SysTitle)); // 状态栏颜色
		} else
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 102 returns from the binding-mode chooser; 101 returns from either setup screen and
		// triggers a reload.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				ListZl();
			}
			else if (requestCode == 102) {
				// BindFs "1" opens the first setup screen; any other value opens the second. Both
				// use request 101.
				String strBindFs=data.getExtras().getString("BindFs");
				if (strBindFs.equals("1")) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					intent.setClass(UserhouseActivity.this, SetUserHouseFs1Activity.class);
					startActivityForResult(intent, 101);
				}
				else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					intent.setClass(UserhouseActivity.this, SetUserHouseFs2Activity.class);
					startActivityForResult(intent, 101);
				}
				
			}
				
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Assigned in onCreate before ListZl starts its thread, so the background threads always have
	 * a handler to post to.
	 */
	private Handler mHandler;

}

/*
 * Shows a list of payment requests fetched from the server for the current login, and lets one row
 * be selected and then added, edited or deleted. Background threads do the HTTP work: ListZl fills
 * listItemPage, delete sends one row's id, and getCredit refreshes the balance held in
 * MyApplication. The threads post numbered messages to mHandler, which runs on the main thread and
 * copies data into listItem, updates the adapter and adjusts the balance. The selection lives in
 * two places that are kept in step: the nCurrentRow index (-1 for none) and each row's "xz" flag
 * ("1" for selected). MyAdapter restores nCurrentRow from the flag whenever a row is drawn.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the list's pull gestures call onRefresh and onLoadMore.
 */
public class ZfsqActivity extends Activity implements XListView.IXListViewListener{
	
	XListView listViewZl;
	
	//主数据列表
	int nCurrentRow;
	/**
	 * Rows shown by the adapter. They are changed only from main-thread code: the handler and the
	 * click listeners.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list filled by the ListZl worker thread. Message 1 copies it into listItem, so the
	 * displayed list is not altered from the worker thread.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>(); 
	MyAdapter listItemAdapter;
	
	MyApplication myApp;
	Dialog waitDialog;
	
	TextView textTitle;
	TextView textZf;
	/**
	 * The popup menu currently shown, if any. It is replaced on each tap of the right button.
	 */
	PopupWindow popupWindow;
	
	
	//信息处理
	private Handler mHandler;
	
	/**
	 * The adapter and mHandler must exist before ListZl and getCredit start their threads, because
	 * those threads post results to mHandler.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zfsq);

		// 透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);// 通知栏所需颜色
		}
		
		myApp =(MyApplication)getApplication();
		
		TextView textTitle=(TextView) findViewById(R.id.textTitle);
		textTitle.setText("麦为币");
		
		textZf=(TextView) findViewById(R.id.textZf);
		// Shows the balance cached in MyApplication. getCredit below refreshes that cache but not
		// this label, which is next updated in onActivityResult.
		textZf.setText("麦为币:"+myApp.getCredit());		
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// The keys ending in "list" hold labelled display strings bound to the item views. The raw
		// values stored under the other keys are what edit and delete use.
		listItemAdapter = new MyAdapter(this, listItem, R.layout.itemzfsq,
				new String[] {"rqzdlist","creditlist","jelist", "fkrblist","fkzhlist","statuslist"},
				new int[] {R.id.textViewItemRqzd, R.id.textViewItemCredit, R.id.textViewItemJe, R.id.textViewItemFkrb,R.id.textViewItemFkzh,R.id.textViewItemStatus});
		
		myApp =(MyApplication)getApplication();
		
		nCurrentRow=-1;
		
		// Message codes: 1 means the list loaded, 2 means loading failed, 3 means a row was
		// deleted (obj is the row), and 4 means a delete was refused or failed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					//刷新列表
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					JspCalendar jc = new JspCalendar();
					listViewZl.setRefreshTime(jc.getDateTime());
					break;
				case 2:					
					Toast.makeText(ZfsqActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
					// Both spinners are stopped, even though load-more is disabled, so the list
					// never stays in a loading state after a failure.
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				case 3:
					// Read the deleted row's credit, carried in the message by delete(), and add
					// it back to the app's balance; the row is removed if still listed and the
					// selection index is kept in step.
					HashMap<?, ?> rowdel=(HashMap<?, ?>)msg.obj;
					// The raw credit string is parsed as an int. For example, a balance of 50 with
					// a deleted row holding credit 20 gives a new balance of 70.
					String creditdel=rowdel.get("credit").toString();
					//增加
					myApp.setCredit(myApp.getCredit()+Integer.parseInt(creditdel));
					// indexOf compares HashMap contents, so it gives -1 if a reload has already
					// replaced the row. For example, with the selection at 3 and row 1 removed,
					// the selection moves to 2.
					int idxdel=listItem.indexOf(rowdel);
					if (idxdel>=0){
						listItem.remove(idxdel);
						if (nCurrentRow==idxdel){
							nCurrentRow=-1;
						}else if (nCurrentRow>idxdel){
							nCurrentRow--;
						}
					}
					listItemAdapter.notifyDataSetChanged();
					break;
				case 4:
					Toast.makeText(ZfsqActivity.this, "当前记录不允许删除!", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		
		ImageButton imageButtonLeft=(ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton imageButtonRight=(ImageButton) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses any earlier popup so that only one menu is open at a time.
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				
				//手机屏幕的分辩率
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Converts the dp sizes to pixels. At a density of 2.0 the popup is 220 by 290 px
				// and is offset 14 px below the button.
				float scale = dm.density;		
				
				//popmenu布局文件
				LayoutInflater lay = getLayoutInflater();
				View popMenu = lay.inflate(R.layout.popmenuzfsq, null, false);
				popupWindow = new PopupWindow(popMenu, (int) (110*scale), (int) (145*scale),true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(v,0,(int) (7*scale));
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
				
				//添加
				LinearLayout menuAdd=(LinearLayout)popMenu.findViewById(R.id.menuAdd);
				menuAdd.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						
						bundle.putString("RecId", "");
						
						intent.putExtras(bundle);

						intent.setClass(ZfsqActivity.this, SetZfsqActivity.class);

						// Request code 101 marks an add; onActivityResult reloads the list when it
						// returns RESULT_OK.
						startActivityForResult(intent, 101);						
						
					}
				});
				
				//编辑
				LinearLayout menuEdit=(LinearLayout)popMenu.findViewById(R.id.menuEdit);
				menuEdit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						
						// Editing needs a selected row; -1 means nothing is selected.
						if (nCurrentRow==-1){
							new XksoftAlertDialog(ZfsqActivity.this).builder().setTitle("提示")
							.setMsg("请先选择项目")
							.setPositiveButton("确定", null).show();
							return;
						}
						
						// A row with a non-empty rqsp value cannot be edited.
						if (!listItem.get(nCurrentRow).get("rqsp").equals("")){
							new XksoftAlertDialog(ZfsqActivity.this).builder().setTitle("提示")
							.setMsg("已付款不允许修改")
							.setPositiveButton("确定", null).show();
							return;
						}
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						
						// Every raw field is passed as a string extra. toString fails if a key is
						// missing, but ListZl stores all of these keys.
						bundle.putString("RecId", listItem.get(nCurrentRow).get("id").toString());
						bundle.putString("RecBh", listItem.get(nCurrentRow).get("bh").toString());
						bundle.putString("RecCredit", listItem.get(nCurrentRow).get("credit").toString());
						bundle.putString("RecJe", listItem.get(nCurrentRow).get("je").toString());
						bundle.putString("RecFkzh", listItem.get(nCurrentRow).get("fkzh").toString());
						bundle.putString("RecFkrb", listItem.get(nCurrentRow).get("fkrb").toString());
						bundle.putString("RecRqsp", listItem.get(nCurrentRow).get("rqsp").toString());
						
						intent.putExtras(bundle);
						intent.setClass(ZfsqActivity.this, SetZfsqActivity.class);
						startActivityForResult(intent, 102);
					}
				});
				
				//删除
				LinearLayout menuDel=(LinearLayout)popMenu.findViewById(R.id.menuDel);
				menuDel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();	
						
						if (nCurrentRow==-1){
							new XksoftAlertDialog(ZfsqActivity.this).builder().setTitle("提示")
							.setMsg("请先选择项目")
							.setPositiveButton("确定", null).show();
							return;
						}		
						
						// Uses the same rqsp rule as edit: only rows with an empty rqsp can be
						// deleted.
						if (!listItem.get(nCurrentRow).get("rqsp").equals("")){
							new XksoftAlertDialog(ZfsqActivity.this).builder().setTitle("提示")
							.setMsg("已付款不允许删除")
							.setPositiveButton("确定", null).show();
							return;
						}
						
						// delete returns at once. The outcome arrives later as message 3 or 4.
						delete();
					}
				});
			}
		});
		
		
		listViewZl = (XListView) this.findViewById(R.id.listViewZl);
		// Only pull-to-refresh is enabled, which matches the empty onLoadMore.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The position is shifted by one before it is compared with the list size.
					// In-range taps do nothing here, because selection is handled by the row's own
					// listeners in MyAdapter.
					int tempi = position - 1;
					if (tempi < listItem.size()) {
						
					} else {
						System.out.println("found index>size error");
						return;
					}
			}
		});	
		
		// Starts the first load. Its result appears through message 1 or 2.
		ListZl();		
		
		getCredit();
	}
	
	//列出所有的申请记录
	public void ListZl(){		
		new Thread() {
			public void run() {
				try {
					// The login number is concatenated into the query string without encoding.
					String actionUrl = myApp.getServerIp()+"/zfsqAction!MobileList.action?loginbh="+myApp.getLoginBh();
					HttpGet requestHttpGet = new HttpGet(actionUrl);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(requestHttpGet);
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					JSONArray jsonarrayAll =new JSONArray(strResult);
						// The staging list is cleared only after the response has been parsed as
						// an array, so a failed request leaves the previous page intact.
						listItemPage.clear();
						for (int i = 0; i < jsonarrayAll.length(); i++) {
							JSONObject subObj = jsonarrayAll.getJSONObject(i);
							// getInt requires a numeric id, which is then kept as a string for use
							// in URLs and extras.
							String id=Integer.toString(subObj.getInt("id"));
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("rqzdlist", "申请日期:"+subObj.getString("rqzd"));
							map.put("creditlist", "麦为币:"+subObj.getString("credit"));
							map.put("jelist", "金额:"+subObj.getString("jes"));
							map.put("fkzhlist", "收款帐号:"+subObj.getString("fkzh"));
							map.put("fkrblist", "收款类别:"+subObj.getString("fkrb"));
							// The paid status shown is taken from rqfk. An empty string means not
							// paid.
							if (subObj.getString("rqfk").equals("")){
								map.put("statuslist","付款:否");
							}else{
								map.put("statuslist","付款:是");
							}
							
							// optString gives an empty string when bh is absent. The other
							// getString calls throw on a missing key, which ends the load with
							// message 2.
							map.put("bh", subObj.optString("bh"));
							map.put("plotbh", subObj.getString("plotbh"));
							map.put("yzbh", subObj.getString("yzbh"));
							map.put("rqzd", subObj.getString("rqzd"));
							map.put("credit", subObj.getString("credit"));
							map.put("je", subObj.getString("jes"));
							map.put("fkzh", subObj.getString("fkzh"));
							map.put("fkrb", subObj.getString("fkrb"));
							map.put("rqsp", subObj.getString("rqsp"));
							// Every reloaded row starts unselected, which matches the reset of
							// nCurrentRow below.
							map.put("xz","0");
							listItemPage.add(map);
						}					
						mHandler.sendEmptyMessage(1);
						// The selection is cleared from the worker thread after message 1 has been
						// queued.
						nCurrentRow=-1;
				} catch (Exception e) {					
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				} 
			}
		}.start();
	}
	
	/*listview下拉刷新数据，执行的方法*/
	@Override
	public void onRefresh() {				
		// Pulling down re-runs the full load; there is no incremental paging.
		ListZl();
	}

	/*listview上拉加载数据，执行的方法*/
	@Override
	public void onLoadMore() {
			
	}
	
	//返回后变化
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code leaves the label and the list unchanged. Both add (101) and edit
		// (102) trigger the same full reload.
		if(resultCode == RESULT_OK) {
			textZf.setText("麦为币:"+myApp.getCredit());
			if (requestCode == 101) {
				//添加成功后
				ListZl();
			}else if(requestCode == 102){
				//修改成功后
				ListZl();
			}			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//删除
	public void delete(){
		// The row map is captured on the main thread before the thread starts, so the request and
		// message 3 refer to this row even if the selection changes meanwhile.
		final HashMap<String, Object> rowSel=listItem.get(nCurrentRow);
		new Thread() {
			public void run() {
				try {					
						String strid=rowSel.get("id").toString();
						String actionUrl = myApp.getServerIp()+"/zfsqAction!MobileDelete.action?id="+strid;
						HttpGet requestHttpGet = new HttpGet(actionUrl);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(requestHttpGet);
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");						
						JSONObject jsonIn=new JSONObject(strResult);
						String sSuccess = jsonIn.getString("sSuccess");
						// Only the exact string "false" counts as a refusal. Any other value leads
						// to message 3, and an exception leads to message 4.
						if (sSuccess.equals("false")){										
							mHandler.sendEmptyMessage(4);
							return;
						}
						
						// The row travels as msg.obj so the handler can both refund its credit and
						// find it in the list.
						mHandler.obtainMessage(3, rowSel).sendToTarget();
				} catch (Exception e) {	
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				} 
			}
		}.start();
	}	
	
	/** 透明状态栏 **/
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	/**
	 * Updates only MyApplication's credit. If the reply is "false", or parsing or the request
	 * fails, the cached value is left unchanged.
	 */
	public void getCredit(){
		new Thread() {
			public void run() {
				try {					
						String actionUrl = myApp.getServerIp()+"/mwuserAction!MobileGetCredit.action?loginbh="+myApp.getLoginBh();
						HttpGet requestHttpGet = new HttpGet(actionUrl);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(requestHttpGet);
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");						
						JSONObject jsonIn=new JSONObject(strResult);
						String sSuccess = jsonIn.getString("sSuccess");						
						if (sSuccess.equals("false")){
							return;
						}	
						
						String sCredit = jsonIn.getString("sCredit");					
						myApp.setCredit(Integer.parseInt(sCredit));						
						
				} catch (Exception e) {		
					e.printStackTrace();
				} 
			}
		}.start();
	}
	
	/**
	 * Reads rows straight from listItem rather than from the data list passed to the constructor,
	 * which is the same list here.
	 */
	public class MyAdapter extends SimpleAdapter{
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public int getCount() {
			return listItem.size();
		}

		public Object getItem(int position) {
			return listItem.get(position);
		}

		public long getItemId(int position) {
			// The item id is simply the position; no stable ids are derived from the records.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// SimpleAdapter binds the labelled text fields; the code below adds the selection
			// behaviour.
			View view = super.getView(position, convertView, parent);
			
			RadioButton radioXz=(RadioButton)view.findViewById(R.id.radioXz);
			// The position is stored as a tag so the shared listener code knows which row was
			// tapped.
			radioXz.setTag(position);
			radioXz.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Toggles the selection. All flags are cleared, then the tapped row is set if
					// it was unselected; otherwise it stays cleared and nCurrentRow becomes -1.
					// For example, tapping row 2 twice selects it and then deselects it.
					nCurrentRow=Integer.parseInt(v.getTag().toString());	
					String xz=listItem.get(nCurrentRow).get("xz").toString();
	
					for (int i=0;i<listItem.size();i++){
						listItem.get(i).put("xz","0");
					}
					
					if (xz.equals("0")){
						listItem.get(nCurrentRow).put("xz","1");
					}else{
						listItem.get(nCurrentRow).put("xz","0");
						nCurrentRow=-1;
					}
					listItemAdapter.notifyDataSetChanged();	
				}
				
			});
			
			LinearLayout layout=(LinearLayout) view.findViewById(R.id.layoutZfsq);
			layout.setTag(position);
			layout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tapping the row body toggles the flag like the radio button does, but keeps
					// nCurrentRow and always opens the editor. This path has no rqsp check.
					nCurrentRow=Integer.parseInt(v.getTag().toString());	
					String xz=listItem.get(nCurrentRow).get("xz").toString();
	
					for (int i=0;i<listItem.size();i++){
						listItem.get(i).put("xz","0");
					}
					
					if (xz.equals("0")){
						listItem.get(nCurrentRow).put("xz","1");
					}else{
						listItem.get(nCurrentRow).put("xz","0");
					}
					listItemAdapter.notifyDataSetChanged();	
					
					
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					
					bundle.putString("RecId", listItem.get(nCurrentRow).get("id").toString());
					bundle.putString("RecBh", listItem.get(nCurrentRow).get("bh").toString());
					bundle.putString("RecCredit", listItem.get(nCurrentRow).get("credit").toString());
					bundle.putString("RecJe", listItem.get(nCurrentRow).get("je").toString());
					bundle.putString("RecFkrb", listItem.get(nCurrentRow).get("fkrb").toString());
					bundle.putString("RecFkzh", listItem.get(nCurrentRow).get("fkzh").toString());
					bundle.putString("RecRqsp", listItem.get(nCurrentRow).get("rqsp").toString());
					
					intent.putExtras(bundle);
					intent.setClass(ZfsqActivity.this, SetZfsqActivity.class);
					// Uses the same request code as the menu edit, so a RESULT_OK return reloads
					// the list.
					startActivityForResult(intent, 102);
					
				}
				
			});
			
			// Drawing a row whose flag is "1" sets nCurrentRow to that row, so a redraw restores
			// the index from the flags.
			if (listItem.get(position).get("xz").toString().equals("0"))
				radioXz.setChecked(false);
			else{
				radioXz.setChecked(true);
				nCurrentRow=position;
			}		
			
			return view;
		}
	}

}

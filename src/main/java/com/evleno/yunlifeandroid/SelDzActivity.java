/*
 * Shows a pull-to-refresh list of address records fetched from the server and lets the user pick
 * one, then returns its name, phone, province, city, area and address to the calling activity. A
 * background thread in ListZl parses the server's JSON into listItemPage and posts message 1 to
 * mHandler, which copies the rows into listItem on the UI thread. MyAdapter reads listItem
 * directly and keeps the "xz" flag and nCurrentRow in step, so at most one row is marked. The
 * top-right popup menu starts SetShdzActivity to add (request 101) or edit (request 102) a record,
 * or deletes the marked row through the server.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

/**
 * Implements the XListView listener so a pull-down on the list calls onRefresh.
 */
public class SelDzActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Rows the adapter shows, one map per record; changed only on the UI thread, by the handler
	 * and the click listeners.
	 */
	ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String,Object>>();
	/**
	 * Staging list the loader thread fills; it is copied into listItem only in message 1, so the
	 * adapter never reads a half-built list.
	 */
	ArrayList<HashMap<String, Object>> listItemPage=new ArrayList<HashMap<String,Object>>();
	XListView listViewZl;
	MyAdapter listItemAdapter;
	/**
	 * Index into listItem of the marked row, or -1 when none; it is reset after a reload or delete
	 * because positions shift.
	 */
	int nCurrentRow;
	//消息拥有一个对应的handler处理
		private Handler mHandler;	
		
	MyApplication myApp;
	Dialog waitDialog;
	PopupWindow popupWindow;
		
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_seldz);
		// The status bar tint is applied only from API 19 up.
		if (Build.VERSION.SDK_INT>=19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager=new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		((TextView) findViewById(R.id.textTitle)).setText("选择收货地址");
		myApp=(MyApplication) getApplication();
		Intent intent=getIntent();
		Bundle myB=intent.getExtras();
		
		//生成动态数组，加入数据		
		listItemAdapter=new MyAdapter(this,listItem, 
				R.layout.itemshdz,
				new String[] {"title","address"},
				new int[] {R.id.textViewItemTitle,R.id.textViewItemAddress});
			
		nCurrentRow=-1;
		mHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					// Clears and refills rather than reassigning, because the adapter keeps a
					// reference to this same list; new rows all start with "xz" as "0", so the
					// selection is dropped too.
					listItem.clear();
					listItem.addAll(listItemPage);
					nCurrentRow=-1;
					listItemAdapter.notifyDataSetChanged();		
					//停止刷新
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 2:
					Toast.makeText(SelDzActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
					// Stops both indicators, because a failure may come from either a refresh or a
					// load-more.
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				case 3:
					// Removes the row map itself rather than an index, so a position shift since
					// delete() started does not remove a different row.
					listItem.remove(msg.obj);
					listItemAdapter.notifyDataSetChanged();	
					nCurrentRow=-1;
					break;
				case 4:
					listItemAdapter.notifyDataSetChanged();	
					break;
				}		
				
				super.handleMessage(msg);
			}
		};
	
		//增加弹出菜单--------------------------------------
		ImageButton btn2=(ImageButton) findViewById(R.id.imageButtonRight);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses any earlier popup, so repeated taps never leave stacked windows.
				if (popupWindow!=null) {
					popupWindow.dismiss();
					popupWindow=null;
				}
				DisplayMetrics dm=new DisplayMetrics();
		    	getWindowManager().getDefaultDisplay().getMetrics(dm);
		    	float density=dm.density;
				LayoutInflater inflater=getLayoutInflater();//调用Activity的getLayoutInflater()
				View sView=inflater.inflate(R.layout.popmenushdz, null,false);//降xml文件渲染成view对象	
				// Sizes are in dp and are scaled by the density, e.g. at density 2.0 the popup is
				// 220 by 290 pixels and drops 14 pixels below the button.
				popupWindow=new PopupWindow(sView,(int)(110*density),(int)(145*density),true);	
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
			    popupWindow.showAsDropDown(v, 0, (int)(7*density));
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
				
				LinearLayout layoutAdd=(LinearLayout) sView.findViewById(R.id.menuAdd);
				layoutAdd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent intent=new Intent();  
						Bundle bundle=new Bundle();
						// An empty RecId opens the form for a new record; its result arrives in
						// onActivityResult under request 101.
						bundle.putString("RecId", "");				
						intent.putExtras(bundle);
						intent.setClass(SelDzActivity.this, SetShdzActivity.class);
						startActivityForResult(intent, 101);  
					}
				});	
				
				LinearLayout layoutEdit=(LinearLayout) sView.findViewById(R.id.menuEdit);
				layoutEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						if (nCurrentRow==-1) {
							new XksoftAlertDialog(SelDzActivity.this).builder().setTitle("提示").setMsg("请先选择项目").setPositiveButton("确定", null).show();
							return;
						}
						Intent intent=new Intent();  
						Bundle bundle=new Bundle();
						// Copies every field of the marked row into the edit form; rows built in
						// ListZl always contain all of these keys.
						bundle.putString("RecId", listItem.get(nCurrentRow).get("id").toString());
						bundle.putString("RecName", listItem.get(nCurrentRow).get("name").toString());
						bundle.putString("RecPhone", listItem.get(nCurrentRow).get("phone").toString());
						bundle.putString("RecProvince", listItem.get(nCurrentRow).get("province").toString());
						bundle.putString("RecCity", listItem.get(nCurrentRow).get("city").toString());
						bundle.putString("RecArea", listItem.get(nCurrentRow).get("area").toString());
						bundle.putString("RecAddress", listItem.get(nCurrentRow).get("address").toString());
						bundle.putString("RecMrdz", listItem.get(nCurrentRow).get("mrdz").toString());
						bundle.putString("RecPhotoz", listItem.get(nCurrentRow).get("photoz").toString());
						bundle.putString("RecPhotof", listItem.get(nCurrentRow).get("photof").toString());
						intent.putExtras(bundle);
						intent.setClass(SelDzActivity.this, SetShdzActivity.class);
						startActivityForResult(intent, 102);  
					}
				});	
				
				LinearLayout layoutDel=(LinearLayout) sView.findViewById(R.id.menuDel);
				layoutDel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						if (nCurrentRow==-1) {
							new XksoftAlertDialog(SelDzActivity.this).builder().setTitle("提示").setMsg("请先选择项目").setPositiveButton("确定", null).show();
							return;
						}
						// Runs only after the check above, so delete() never sees nCurrentRow as
						// -1.
						delete();
					}
				});			
			}
		});
		
		//取消
		Button btn1=(Button) findViewById(R.id.buttonCancel);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelDzActivity.this.finish();
			}
		});
		
		//确定
		Button btn3=(Button) findViewById(R.id.buttonOk);
		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the row whose "xz" is "1". The click handlers keep at most one such row,
				// and if several exist the last one wins.
				boolean bFound=false;
				for (int i = 0; i < listItem.size(); i++) {
					if (listItem.get(i).get("xz").toString().equals("1")) {
						bFound=true;
						nCurrentRow=i;
					}
				}
				if (bFound==false) {
					AlertDialog.Builder alertBuilder=new AlertDialog.Builder(SelDzActivity.this);
					alertBuilder.setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).setMessage("请先选择项目").
					setPositiveButton("确定", null).create().show();//显示
					return;
				}
				
				//处理记录
				String sName=listItem.get(nCurrentRow).get("name").toString();
				String sPhone=listItem.get(nCurrentRow).get("phone").toString();
				String sProvince=listItem.get(nCurrentRow).get("province").toString();
				String sCity=listItem.get(nCurrentRow).get("city").toString();
				String sArea=listItem.get(nCurrentRow).get("area").toString();
				String sAddress=listItem.get(nCurrentRow).get("address").toString();
				Intent intentResult = new Intent();//得到一个新的Intent
				intentResult.putExtra("Name", sName);//把返回数据存入Intent
				intentResult.putExtra("Phone", sPhone);//把返回数据存入Intent
				intentResult.putExtra("Province", sProvince);//把返回数据存入Intent
				intentResult.putExtra("City", sCity);//把返回数据存入Intent
				intentResult.putExtra("Area", sArea);//把返回数据存入Intent
				intentResult.putExtra("Address", sAddress);//把返回数据存入Intent
				SelDzActivity.this.setResult(RESULT_OK, intentResult);//设置返回数据//带回数据
				SelDzActivity.this.finish();
			}
		});
	
		listViewZl=(XListView) findViewById(R.id.listViewZl);
		//listView上拉或下拉
		listViewZl.setPullLoadEnable(false);	
		listViewZl.setPullRefreshEnable(true);
		//添加刷新监听
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		//添加点击监听
		listViewZl.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions are one ahead of listItem, e.g. position 1 maps to row 0;
				// selection itself is handled by the row views in MyAdapter.
				int found_index=position-1;
				if (found_index >= listItem.size()) {
					System.out.println("found index>size error");
					return;
				}
			}
		});
		
		// Initial load; the list stays empty until message 1 arrives.
		ListZl();
	}

	public void ListZl() {
		new Thread(){

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					// Runs off the UI thread because network calls are not allowed on the main
					// thread.
					String sRequestUrl =myApp.getServerIp()+"/shdzAction!MobileList.action?loginbh="+myApp.getLoginBh(); 
					
					// 创建HttpGet
					@SuppressWarnings("deprecation")
					HttpGet get = new HttpGet(sRequestUrl);
					// 创建HttpClient对象
					HttpClient httpClient = new DefaultHttpClient();

					HttpResponse response = httpClient.execute(get);
					HttpEntity httpEntity=response.getEntity();
		            String result = EntityUtils.toString(httpEntity,"UTF-8");
		            
		            // The body must be a JSON array. A parse error, a missing key or a network
		            // error falls into the catch, which sends message 2 and leaves listItem
		            // unchanged.
		            JSONArray jsonArray = new JSONArray(result);		            
		            
		            // Cleared first so repeated refreshes replace the previous rows instead of
		            // appending to them.
		            listItemPage.clear();
		            
		            // 循环遍历
		            for (int i = 0; i < jsonArray.length(); i++) {
		                // 获得每个对象
		                JSONObject object = jsonArray.getJSONObject(i);
		                // The numeric id is stored as text, e.g. 42 becomes "42", because later
		                // reads use toString().
		                String sId=Integer.toString(object.getInt("id"));	
		                String sProvince=object.getString("province");
		                String sCity=object.getString("city");
		                String sArea=object.getString("area");
		                String sAddress=object.getString("address");
		                
		                // For example, name "A" and phone "123" give "A    123", and "    *" is
		                // appended when mrdz equals "是".
		                String sTitle=object.getString("name")+"    "+object.getString("phone");
		                if (object.getString("mrdz").equals("是")) {
		                	sTitle+="    *";
						}
		                
		                HashMap<String,Object>map=new HashMap<String,Object>();
		                map.put("id", sId);
		                map.put("title",sTitle);
		                map.put("province", sProvince);
		                map.put("city", sCity);
		                map.put("area", sArea);
		                map.put("address", sAddress);		                
		                map.put("name", object.getString("name"));
		                map.put("phone", object.getString("phone"));
		                map.put("mrdz", object.getString("mrdz"));
		                map.put("photoz", object.getString("photoz"));
		                map.put("photof", object.getString("photof"));
		                // Every loaded row starts unmarked.
		                map.put("xz","0");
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
	 * Caches a downloaded file under the wuyequan/adtffj folder on external storage and returns a
	 * file Uri. An existing file of that name is returned without any network access, and null is
	 * returned on an I/O error or when no storage is mounted.
	 */
	public Uri returnBitMap(String url,String sFileName){
		URL myFileUrl=null;
		String rootDir=Environment.getExternalStorageDirectory().getPath();
		//判断SDCard是否存在
		boolean sdCardExist=Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (sdCardExist) {
			File destDir=new File(rootDir+"/wuyequan/adtffj");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			File file=new File(rootDir+"/wuyequan/adtffj/"+sFileName);
			if(file.exists()) {
				return Uri.fromFile(file);
			}
				
			try {
				myFileUrl=new URL(url);
				HttpURLConnection conn=(HttpURLConnection) myFileUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				conn.connect();
				
				//取得完再通过IO流写入到文件
				File tempFile=new File(rootDir+"/wuyequan/adtffj/tmp"+sFileName);
				InputStream is=null;
				is=conn.getInputStream();
				
				FileOutputStream fos=new FileOutputStream(tempFile);
				byte[] buf=new byte[1024];
				int ch=-1;
				// Writes only the ch bytes the last read returned, since the final chunk is
				// usually shorter than 1024.
				while ((ch=is.read(buf))!=-1) {
					fos.write(buf, 0, ch);
				}
				is.close();
				fos.close();
				tempFile.renameTo(file);
				
				return Uri.fromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}else {
			Toast.makeText(SelDzActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
			return null;
		}
	}
	
	/**
	 * Count and item lookups read the outer listItem field, the same list that was passed to the
	 * constructor.
	 */
	public class MyAdapter extends SimpleAdapter
	{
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
			// The id is just the position, so it changes whenever rows shift.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass binds title and address. The row layout and radio button are then
			// tagged with the position so the click code knows which row was hit.
			View view=super.getView(position, convertView, parent);
			LinearLayout layout=(LinearLayout) view.findViewById(R.id.layoutShdz);
			layout.setTag(position);
			//对每行进行监听
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggle logic: every row is cleared first, then the tapped row is marked only
					// if it was unmarked. For example, tapping marked row 2 leaves no row marked
					// and sets nCurrentRow to -1, while tapping row 0 marks it alone.
					nCurrentRow=Integer.parseInt(v.getTag().toString());
					String sColVal=listItem.get(nCurrentRow).get("xz").toString();
					for (int i = 0; i < listItem.size(); i++) {
						listItem.get(i).put("xz", "0");
					}
					if (sColVal.equals("0")) {
						listItem.get(nCurrentRow).put("xz", "1");
					}else {
						listItem.get(nCurrentRow).put("xz", "0");
						nCurrentRow=-1;
					}
					listItemAdapter.notifyDataSetChanged();
				}
			});
			
			RadioButton radio=(RadioButton) view.findViewById(R.id.radioXz);
			radio.setTag(position);
			//对每行进行监听
			radio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nCurrentRow=Integer.parseInt(v.getTag().toString());
					String sColVal=listItem.get(nCurrentRow).get("xz").toString();
					for (int i = 0; i < listItem.size(); i++) {
						listItem.get(i).put("xz", "0");
					}
					if (sColVal.equals("0")) {
						listItem.get(nCurrentRow).put("xz", "1");
					}else {
						listItem.get(nCurrentRow).put("xz", "0");
						nCurrentRow=-1;
					}
					listItemAdapter.notifyDataSetChanged();
				}
			});
			
			// Recycled views carry old check states, so the radio is set from "xz" on every bind.
			// Drawing a marked row also sets nCurrentRow to it.
			String sXzVal=listItem.get(position).get("xz").toString();
			if (sXzVal.equals("0")) {
				radio.setChecked(false);
			}else {
				radio.setChecked(true);
				nCurrentRow=position;
			}
			
			return view;
		}	
	}

	@Override
	public void onRefresh() {
		// A refresh reloads the whole list from the server.
		ListZl();
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理结果
        if (resultCode==RESULT_OK) {
			// A new record (101) is handed straight back to this activity's caller, which then
			// finishes. An edit (102) reloads the list, and cancelled results are ignored.
			if (requestCode==101) {
				setResult(RESULT_OK,data);//设置返回数据//带回数据
		        finish();
			}else if (requestCode==102) {
				ListZl();
			}
		}
        
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void delete() {
		// Takes the row map before the thread starts, so a later change to nCurrentRow does not
		// change which record is deleted. The caller must make sure nCurrentRow is not -1.
		final HashMap<String, Object> row = listItem.get(nCurrentRow);
		new Thread() {           
			   public void run() {   
				   try {
						String sId=row.get("id").toString();
						//向服务器传送信息
						String sRequestUrl =myApp.getServerIp()+"/shdzAction!MobileDelete.action?id="+sId; 
						 // 创建HttpGet
				        @SuppressWarnings("deprecation")
						HttpGet get = new HttpGet(sRequestUrl);
						// 创建HttpClient对象
						HttpClient httpClient = new DefaultHttpClient();
				        
						// 执行请求
						HttpResponse response = httpClient.execute(get);
						
						// Sent once the request returns. On an exception nothing is sent, so the
						// row stays in the list.
						mHandler.sendMessage(mHandler.obtainMessage(3, row));
					} catch (Exception e) {
						e.printStackTrace();
					}  
			   }   
		}.start();
	}
	
	private void setTranslucentStatus(boolean on) {
		// From API 21 the window draws its own status bar in SysTitle with a translucent
		// navigation bar. Below that, down to the API 19 gate in onCreate, only the translucent
		// status flag is set.
		if (Build.VERSION.SDK_INT>=21) {//5.0及以上
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
		}else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}

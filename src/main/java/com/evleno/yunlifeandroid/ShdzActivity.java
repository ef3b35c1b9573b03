/*
 * Shows the user's delivery addresses in a pull-to-refresh list and lets them add, edit or delete
 * one through a popup menu. A background thread fetches the rows as JSON and fills listItemPage.
 * It then posts to mHandler, which runs on the main thread and copies those rows into listItem,
 * the list the adapter draws. The selected row is tracked twice: nCurrentRow holds its index (-1
 * for none), and each row map's "xz" value ("1" or "0") drives its radio button. Adding and
 * editing open SetShdzActivity with request codes 101 and 102, and a RESULT_OK reply reloads the
 * list.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShdzActivity extends Activity implements XListView.IXListViewListener {
	XListView listViewZl;
	TextView textTitle;
	Dialog waitDialog;
	MyAdapter listItemAdapter;
	/**
	 * Rows the adapter reads. Message 1 replaces them wholesale from listItemPage, and message 3
	 * removes one.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list filled by the loader thread, so listItem itself is only rebuilt inside the
	 * handler.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index into listItem of the selected row, or -1 when none is selected; the edit and delete
	 * menu items refuse to act on -1.
	 */
	int nCurrentRow;
	MyApplication myApp;
	PopupWindow popupWindow;
	/**
	 * Created in onCreate, so handleMessage runs on the main thread. Codes: 1 load done, 2 load
	 * failed, 3 delete done with the removed row in obj, 4 redraw only.
	 */
	private Handler mHandler;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shdz);
		// On API 19 and later the status bar is made translucent and tinted with the SysYellow
		// colour through SystemBarTintManager.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		TextView textTitle = (TextView) this.findViewById(R.id.textTitle);
		textTitle.setText("收货地址");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		/*
		 * 生成适配器的Item和动态数组对应的元素
		 * 使用itemshdz.xml ListView的每一列，对应该xml文件的ID
		 */
		listItemAdapter = new MyAdapter(
				this, listItem,//数据源
				R.layout.itemshdz,//ListItem的XML实现
				//动态数组与ImageItem对应的子项
				new String[] { "title", "address"},
				//itemshdz中两个TextView的ID
				new int[] { R.id.textViewItemTitle, R.id.textViewItemAddress}
		);

		// Supplies the server address and login number used to build every request URL.
		myApp = (MyApplication) this.getApplication();
		nCurrentRow = -1;
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1://列表数据
						//清空并添加
						listItem.clear();
						listItem.addAll(listItemPage);
						//通知listView 切换数据源
						listItemAdapter.notifyDataSetChanged();

						// Closes the pull-down header and stamps it with the time string from
						// JspCalendar.getDateTime().
						listViewZl.stopRefresh();
						//得到当前日期
						JspCalendar myCalender = new JspCalendar();
						listViewZl.setRefreshTime(myCalender.getDateTime());
						break;
					// The previous contents of listItem stay on screen; only the refresh
					// indicators are stopped.
					case 2://获取数据失败
						Toast.makeText(ShdzActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
						listViewZl.stopRefresh();
						listViewZl.stopLoadMore();
						break;
					case 3://删除成功，移除当前行
						// ArrayList.remove(Object) matches by equals, and HashMap equality
						// compares contents. So the row is found even if positions shifted after
						// the request went out, and nothing is removed if no equal row remains.
						listItem.remove(msg.obj);
						listItemAdapter.notifyDataSetChanged();
						nCurrentRow = -1;
						break;
					// Redraws from the current listItem without changing any data.
					case 4:
						System.out.println("test1");
						//通知listView 切换数据源
						listItemAdapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		ImageButton imageButtonLeft = (ImageButton) this.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View anchor) {
				finish();
			}
		});
		ImageButton imageButtonRight = (ImageButton) this.findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View anchor) {
				//点击右上角更多
				if(popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				DisplayMetrics dm = new DisplayMetrics();
				ShdzActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				//加载弹出层的布局
				View view = getLayoutInflater().inflate(R.layout.popmenushdz, null, false);
				//初始化popWindow
				popupWindow = new PopupWindow(view, (int) (110 * density), (int) (145 * density), true);
				//设置背景
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				//设置显示
				popupWindow.showAsDropDown(anchor, 0, (int) (7 * density));
				//点击外部popupwindow消失,要想点击外部消失必须设置setFocusable(true)和setBackgroundDrawable(new BitmapDrawable())两个同时设置
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
				// Listeners are bound on every tap because each tap inflates a new menu view.
				LinearLayout menuAdd = (LinearLayout) view.findViewById(R.id.menuAdd);
				menuAdd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						popupWindow.dismiss();
						Intent intent = new Intent();
						Bundle bundleAdd = new Bundle();
						// Sends an empty RecId, where the edit path sends the row's id; the reply
						// comes back under request code 101.
						bundleAdd.putString("RecId", "");
						intent.putExtras(bundleAdd);
						intent.setClass(ShdzActivity.this, SetShdzActivity.class);
						ShdzActivity.this.startActivityForResult(intent, 101);
					}
				});
				LinearLayout menuEdit = (LinearLayout) view.findViewById(R.id.menuEdit);
				menuEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popupWindow.dismiss();
						// Editing needs a selected row; with none, only a prompt is shown.
						if (nCurrentRow == -1) {
							XksoftAlertDialog ad = new XksoftAlertDialog(ShdzActivity.this);
							ad.builder().setTitle("提示").setMsg("请先选择项目").setPositiveButton("确定", null).show();
						} else {
							Intent intent = new Intent();
							Bundle bundleEdit = new Bundle();
							// ListZl puts every key read here into each row, so these lookups are
							// non-null for any loaded row.
							bundleEdit.putString("RecId", listItem.get(nCurrentRow).get("id").toString());
							bundleEdit.putString("RecName", listItem.get(nCurrentRow).get("name").toString());
							bundleEdit.putString("RecPhone", listItem.get(nCurrentRow).get("phone").toString());
							bundleEdit.putString("RecProvince", listItem.get(nCurrentRow).get("province").toString());
							bundleEdit.putString("RecCity", listItem.get(nCurrentRow).get("city").toString());
							bundleEdit.putString("RecArea", listItem.get(nCurrentRow).get("area").toString());
							bundleEdit.putString("RecAddress", listItem.get(nCurrentRow).get("address").toString());
							bundleEdit.putString("RecMrdz", listItem.get(nCurrentRow).get("mrdz").toString());
							bundleEdit.putString("RecPhotoz", listItem.get(nCurrentRow).get("photoz").toString());
							bundleEdit.putString("RecPhotof", listItem.get(nCurrentRow).get("photof").toString());
							intent.putExtras(bundleEdit);
							intent.setClass(ShdzActivity.this, SetShdzActivity.class);
							ShdzActivity.this.startActivityForResult(intent, 102);
						}
					}
				});
				LinearLayout menuDel = (LinearLayout) view.findViewById(R.id.menuDel);
				menuDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popupWindow.dismiss();
						// Delete likewise requires a selection; delete() reads listItem at
						// nCurrentRow and would fail on -1.
						if (nCurrentRow == -1) {
							XksoftAlertDialog ad = new XksoftAlertDialog(ShdzActivity.this);
							ad.builder().setTitle("提示").setMsg("请先选择项目").setPositiveButton("确定", null).show();
						} else {
							delete();
						}
					}
				});
			}
		});
		listViewZl = (XListView) findViewById(R.id.listViewZl);
		// The whole list arrives in one request, so only pull-to-refresh is enabled; it calls
		// onRefresh on this activity.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		// Selection is handled by listeners inside each row view in MyAdapter; this handler only
		// logs when position - 1 falls past the end of listItem.
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position - 1 >= listItem.size()) {
					System.out.println("found index>size error");
				}
			}
		});
		// Initial load; the list is empty until message 1 arrives.
		ListZl();
	}

	//列表数据
	public void ListZl() {
		//列表数据
		Thread myThread = new Thread() {
			public void run() {
				try {
					// The login number is appended to the query string without encoding.
					String urlStr = myApp.getServerIp() + "/shdzAction!MobileList.action?loginbh=" + myApp.getLoginBh();
					HttpGet httpRequest = new HttpGet(urlStr);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					//生成JSONArray对象
					JSONArray jsonArray = new JSONArray(strResult);
					listItemPage.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						//根据下标查询JSONObject对象
						JSONObject job = jsonArray.getJSONObject(i);
						//获取单个属性值
						String id = Integer.toString(job.getInt("id"));
						// For name "A", phone "123" and mrdz "是", the title becomes "A    123
						// *"; the star marks the default address.
						String title = job.getString("name") + "    " + job.getString("phone");
						if (job.getString("mrdz").equals("是")) {
							title += "    *";
						}
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("title", title);
						map.put("province", job.getString("province"));
						map.put("city", job.getString("city"));
						map.put("area", job.getString("area"));
						map.put("address", job.getString("address"));
						map.put("name", job.getString("name"));
						map.put("phone", job.getString("phone"));
						map.put("mrdz", job.getString("mrdz"));
						map.put("photoz", job.getString("photoz"));
						map.put("photof", job.getString("photof"));
						// Every reloaded row starts unselected, matching nCurrentRow being reset
						// below.
						map.put("xz", "0");
						listItemPage.add(map);
					}
					mHandler.sendEmptyMessage(1);//listview刷新
					nCurrentRow = -1;
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);//获取数据失败
				}
			}
		};
		myThread.start();
	}

	//下拉刷新
	@Override
	public void onRefresh() {
		// Pull-to-refresh simply refetches the whole list.
		ListZl();
	}

	//上拉加载更多
	@Override
	public void onLoadMore() {
	}

	//保存返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply from SetShdzActivity triggers a reload; a cancelled add or edit
		// leaves the list as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				//新增成功，刷新列表
				ListZl();
			} else if (requestCode == 102) {
				//修改成功，刷新列表
				ListZl();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//删除当前选中的地址
	public void delete() {
		// The row is captured on the main thread before the thread starts, so a later change to
		// nCurrentRow cannot change which row is deleted.
		final HashMap<String, Object> row = listItem.get(nCurrentRow);
		//删除
		Thread myThread = new Thread() {
			public void run() {
				try {
					//参数字符串
					String id = row.get("id").toString();
					String urlStr = myApp.getServerIp() + "/shdzAction!MobileDelete.action?id=" + id;
					HttpGet httpRequest = new HttpGet(urlStr);
					// The response is not inspected; any request that returns without throwing is
					// treated as a successful delete.
					new DefaultHttpClient().execute(httpRequest);
					mHandler.sendMessage(mHandler.obtainMessage(3, row));//删除操作后的数据设置
				} catch (Exception e) {
					// On failure no message is posted, so the row stays and the user sees no
					// notice.
					e.printStackTrace();
				}
			}
		};
		myThread.start();
	}

	//自定义adapter带单选按钮
	public class MyAdapter extends SimpleAdapter {
		/**
		 * Binds the "title" and "address" keys to the two TextViews; the overrides below read the
		 * outer listItem directly.
		 */
		public MyAdapter(
				Context context,
				List<? extends Map<String, ?>> data,
				int resource,
				String[] from,
				int[] to
		) {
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
			return position;
		}

		//显示视图
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// SimpleAdapter fills the title and address text; the radio button and row layout are
			// wired here.
			final View view = super.getView(position, convertView, parent);
			//获取radio
			final RadioButton mRadio = (RadioButton) view.findViewById(R.id.radioXz);
			// The position is stored in the tag and read back on click, because recycled views get
			// a new position each time getView runs.
			mRadio.setTag(position);
			//添加点击事件
			mRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears every row's "xz" flag, then marks the clicked row if it was unmarked.
					// Clicking an already marked row unmarks it, so with row 2 selected, tapping
					// row 2 again leaves all rows "0" and nCurrentRow at -1.
					nCurrentRow = Integer.parseInt(v.getTag().toString());
					String temp = listItem.get(nCurrentRow).get("xz").toString();
					for (int i = 0; i < listItem.size(); i++)
						listItem.get(i).put("xz", "0");
					if (temp.equals("0")) {
						listItem.get(nCurrentRow).put("xz", "1");
					} else {
						listItem.get(nCurrentRow).put("xz", "0");
						nCurrentRow = -1;
					}
					listItemAdapter.notifyDataSetChanged();
				}
			});
			//获取包裹radio的布局
			LinearLayout mRadioLayout = (LinearLayout) view.findViewById(R.id.layoutShdz);
			//增加tag标记
			mRadioLayout.setTag(position);
			//绑定layout的单击点击事件
			mRadioLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Applies the same toggle to the flags, then always opens the editor for the
					// tapped row under request code 102.
					nCurrentRow = Integer.parseInt(v.getTag().toString());
					String temp = listItem.get(nCurrentRow).get("xz").toString();
					for (int i = 0; i < listItem.size(); i++)
						listItem.get(i).put("xz", "0");
					if (temp.equals("0")) {
						listItem.get(nCurrentRow).put("xz", "1");
					} else {
						listItem.get(nCurrentRow).put("xz", "0");
					}
					listItemAdapter.notifyDataSetChanged();
					Intent intent = new Intent();
					Bundle bundleEdit = new Bundle();
					bundleEdit.putString("RecId", listItem.get(nCurrentRow).get("id").toString());
					bundleEdit.putString("RecName", listItem.get(nCurrentRow).get("name").toString());
					bundleEdit.putString("RecPhone", listItem.get(nCurrentRow).get("phone").toString());
					bundleEdit.putString("RecProvince", listItem.get(nCurrentRow).get("province").toString());
					bundleEdit.putString("RecCity", listItem.get(nCurrentRow).get("city").toString());
					bundleEdit.putString("RecArea", listItem.get(nCurrentRow).get("area").toString());
					bundleEdit.putString("RecAddress", listItem.get(nCurrentRow).get("address").toString());
					bundleEdit.putString("RecMrdz", listItem.get(nCurrentRow).get("mrdz").toString());
					bundleEdit.putString("RecPhotoz", listItem.get(nCurrentRow).get("photoz").toString());
					bundleEdit.putString("RecPhotof", listItem.get(nCurrentRow).get("photof").toString());
					intent.putExtras(bundleEdit);
					intent.setClass(ShdzActivity.this, SetShdzActivity.class);
					ShdzActivity.this.startActivityForResult(intent, 102);
				}
			});
			//初始化状态
			if (listItem.get(position).get("xz").toString().equals("0")) {
				mRadio.setChecked(false);
			} else {
				mRadio.setChecked(true);
				nCurrentRow = position;
			}
			return view;
		}
	}

	// 通知栏、标题栏变色
	private void setTranslucentStatus(boolean on) {
		// On API 21 and later the status bar colour is set directly to SysTitle and the
		// translucent flag is cleared. Earlier versions get the translucent flag that the tint
		// manager draws behind.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}

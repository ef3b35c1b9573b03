/*
 * Shows the shopping cart kept in the local SQLite table cart, grouped by seller with a running
 * total of the selected goods. On start, updateCart posts the cart to the server on a worker
 * thread and updates or deletes each row from the reply. It then sends message 1, which makes
 * ListZl rebuild listItemPage from the table; message 3 copies that page into listItem on the UI
 * thread. Row buttons and checkboxes change the table, the row maps and nSumJe together, so the
 * three stay in step. Buying needs at least one selected goods row and opens the order screen with
 * request code 301.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two pull callbacks required by IXListViewListener are left empty, and both pull gestures are
 * switched off in onCreate.
 */
@SuppressLint("HandlerLeak")
public class CartActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * getCount and getItem read the listItem field directly, so the rows on screen are whatever
	 * listItem holds at that moment.
	 */
	MyAdapter listItemAdapter;
	/**
	 * Rows on screen: one seller header row (groupflag "1") followed by that seller's goods rows
	 * (groupflag "0"); xz "1" marks a selected row and "0" an unselected one.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled by the worker thread in ListZl and copied into listItem only when message 3 arrives,
	 * so the list behind the adapter changes only on the UI thread.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();

	private Handler mHandler;
	XListView listViewZl;
	MyApplication myApp;
	int nTotalPage;
	int nCurrentPage;
	TextView textTitle;
	Button buttonRight;
	/**
	 * Two fixed decimals, e.g. 12.5 becomes "12.50"; the formatted dj and je strings are later
	 * parsed back with Double.parseDouble by the quantity and selection handlers.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	int nScreenWidth;
	int nScreenHeight;
	TextView textSumJe;
	/**
	 * Sum of je over selected goods rows. The delete, plus, minus and item-checkbox handlers
	 * adjust it step by step; ListZl, checkAll and the group checkbox recompute it from scratch.
	 */
	double nSumJe;
	/**
	 * Index into listItem of the row last acted on; message 6 removes the row at this index, so it
	 * must be set before that message is sent.
	 */
	int nCurrentRow;
	LinearLayout layoutHj;
	LinearLayout layoutWait;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		// 判断系统版本 设置状态栏颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		// 取得全局变量
		myApp = (MyApplication) getApplication();

		nCurrentPage = 1;
		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("购物车");

		// 生成适配器的Item和动态数组对应的元素
		listItemAdapter = new MyAdapter(
				this,
				listItem,// 数据源
				R.layout.itemcart,// ListItem的XML布局实现
				new String[] { "mc", "gglist", "dwlist", "djlist", "sllist",
						"jelist", "sellermc" },
				new int[] { R.id.textViewItemMc, R.id.textViewItemGg,
						R.id.textViewItemDw, R.id.textViewItemDj,
						R.id.textViewItemSl, R.id.textViewItemJe,
						R.id.textViewItemGroupmc });

		nSumJe = 0;
		textSumJe = (TextView) findViewById(R.id.textSumJe);
		textSumJe.setText("0.00元");
		// Shown only when the loaded cart has no rows; tapping it returns RESULT_OK to the caller
		// and closes this screen.
		final ImageView imageViewCart = (ImageView) findViewById(R.id.imageViewCart);
		imageViewCart.setVisibility(View.GONE);

		imageViewCart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent mIntent = new Intent();
				CartActivity.this.setResult(RESULT_OK, mIntent);
				finish();
			}
		});
		layoutHj = (LinearLayout) findViewById(R.id.layoutHj);

		// Created on the UI thread, so the worker threads post here. Codes: 1 sync finished, 2
		// sync failed, 3 load finished, 4 load failed, 6 row deleted, 7 quantity changed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: // 更新购物车
					textTitle.setText("购物车");
					// Reached after updateCart succeeds or finds the cart empty; ListZl answers
					// with message 3 or 4, and it is message 3 that hides the wait layout.
					ListZl();
					break;
				// After a failed sync the list is not reloaded, so only the wait layout is hidden.
				case 2: // 同步更新时错误
					Toast.makeText(CartActivity.this, "同步更新时出现错误!",
							Toast.LENGTH_LONG).show();
					closeWaitDialog();
					break;

				case 3: // 获取数据成功
					closeWaitDialog();
					textSumJe.setText(df.format(nSumJe) + "元");

					// The contents are replaced rather than the reference, because the adapter
					// reads this same list object.
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());

					// With no rows there are neither headers nor goods, so the total bar and the
					// select-all button are hidden.
					if (listItem.size() < 1) {
						imageViewCart.setVisibility(View.VISIBLE);
						layoutHj.setVisibility(View.GONE);
				    	buttonRight.setVisibility(View.GONE);
					} else {
						imageViewCart.setVisibility(View.GONE);
						layoutHj.setVisibility(View.VISIBLE);
				    	buttonRight.setVisibility(View.VISIBLE);
					}
					break;
				case 4: // 获取数据失败
					Toast.makeText(CartActivity.this, "获取数据失败，请重试!",
							Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					closeWaitDialog();
					break;
				case 6: // 删除
					textSumJe.setText(df.format(nSumJe) + "元");
					// Only the goods row is removed; its seller header stays on screen until the
					// next ListZl, even if that was the seller's last item.
					listItem.remove(nCurrentRow);
					listItemAdapter.notifyDataSetChanged();
					break;
				case 7: // +1 -1
					textSumJe.setText(df.format(nSumJe) + "元");
					listItemAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		Button buttonBuy = (Button) findViewById(R.id.buttonBuy);
		buttonBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				saveOrder();
			}
		});

		buttonRight = (Button) findViewById(R.id.imageButtonRight);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The button's own text holds the state: "全选" means the next tap selects
				// everything, and the label then flips.
				if (buttonRight.getText().toString().equals("全选")) {
					checkAll();
					buttonRight.setText("全不选");
				} else {
					unCheckAll();
					buttonRight.setText("全选");
				}
			}
		});

		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		listViewZl = (XListView) findViewById(R.id.listViewZl);
		// Both pull gestures are off, so nothing here reaches the empty onRefresh and onLoadMore.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, // The
														// AdapterView
														// where
														// the click
														// happened
					View view, // The view within the AdapterView that was
								// clicked
					int position, // The position of the view in the adapter
					long id // The row id of the item that was clicked
			) {
				// The click position is shifted down by one before it indexes listItem; any index
				// at or past the list size is logged and ignored. A click only records
				// nCurrentRow.
				int nFoundIndex = position - 1;
				if (nFoundIndex >= listItem.size()) {
					System.out.println("found index>size error");
					return;
				}
				nCurrentRow = nFoundIndex;
			}
		});
		// The wait layout stays visible until message 2, 3 or 4 hides it.
		showWaitDialog();
		updateCart();
	}

	// 物资列表
	public void ListZl() {

		// Runs the whole query on a worker thread and posts message 3 on success or 4 on any
		// exception.
		Thread mThread = new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {

					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);
					Cursor cur;

					// The total is rebuilt from zero, and it counts every row because every row is
					// marked selected just below.
					nSumJe = 0;
					listItemPage.clear();
					// Every row is selected in the table before reading, which matches the xz "1"
					// put on every map, so reloading discards earlier selections.
					db.execSQL("update cart set xz=1");
					// Ordering by sellerbh keeps each seller's rows together, so one header is
					// added whenever the seller changes. For example, sellers A, A, B give header
					// A, two goods rows, header B, one goods row.
					String groupid = "";
					cur = db.rawQuery("select id,wzbh,wzmc,gg,dw,dj,sl,je,photo,sellerbh,sellermc,qsje,yfje,sx_1,sx_2 from cart order by sellerbh",
							null);
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						// A null sellerbh throws here; the catch below then reports it as message
						// 4.
						if(!(cur.getString(9)).equals(groupid)){
							groupid = cur.getString(9);
							// Header row: goods fields are blank or "0", and it carries the seller
							// name plus the seller's qsje and yfje from the first row of that
							// seller.
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", "");
							map.put("mc", "");
							map.put("bh", "");
							map.put("gg", "");
							map.put("dw", "");
							map.put("dj", "0");
							map.put("sl", "0");
							map.put("je", "0");
							map.put("photo", "");
							map.put("sellerbh", cur.getString(9));
							map.put("sellermc", cur.getString(10));
							map.put("xz", "1");
							map.put("qsje", cur.getString(11));
							map.put("yfje", cur.getString(12));
							map.put("sx_1", "");
							map.put("sx_2", "");
							map.put("bhlist", "");
							map.put("gglist", "");
							map.put("dwlist", "");
							map.put("djlist", "");
							map.put("sllist", "");
							map.put("jelist", "");
							// 图片默认值
							map.put("logo", R.drawable.nophoto);
							map.put("groupmc", cur.getString(10));
							map.put("groupflag", "1");
							listItemPage.add(map);
						}
	                    HashMap<String, Object> map1 = new HashMap<String, Object>();
	                    map1.put("id", cur.getString(0));
	                    map1.put("mc", cur.getString(2));
	                    map1.put("bh", cur.getString(1));
	                    // Spec text: when sx_1 is empty the gg column is used. Otherwise sx_1 and
	                    // sx_2 are joined with a comma when sx_2 is non-empty, e.g. "red" and "XL"
	                    // give "red,XL", and sx_1 alone is used when sx_2 is empty.
	                    if(cur.getString(13).equals("")){
	                    	map1.put("gg",cur.getString(3));
	                    }else{
		                    if(cur.getString(13).equals("") || (!cur.getString(13).equals("") && !cur.getString(14).equals(""))){
		                    	map1.put("gg",cur.getString(13) + "," + cur.getString(14));
		                    }else if(!cur.getString(13).equals("") && cur.getString(14).equals("")){
		                    	map1.put("gg",cur.getString(13));
		                    }
	                    }
	                    map1.put("dw", cur.getString(4));
	                    // Price and amount are stored as two-decimal strings, which is the form
	                    // the plus and minus handlers parse back.
	                    map1.put("dj", df.format(cur.getDouble(5)));
	                    map1.put("sl", cur.getString(6));
	                    map1.put("je", df.format(cur.getDouble(7)));
	                    map1.put("photo", cur.getString(8));
	                    map1.put("sellerbh", cur.getString(9));
	                    map1.put("sellermc", cur.getString(10));
	                    map1.put("xz", "1");
	                    // Goods rows carry empty qsje and yfje; only header rows hold the seller's
	                    // shipping figures.
	                    map1.put("qsje", "");
	                    map1.put("yfje", "");
						map1.put("sx_1", cur.getString(13));
						map1.put("sx_2", cur.getString(14));
	                    // Adds the raw je column value before it is formatted.
	                    nSumJe += cur.getDouble(7);

	                    // The *list keys hold the labelled display texts that the adapter binds;
	                    // bh, gg, dw, dj, sl and je keep the raw values the handlers use.
	                    map1.put("bhlist", "编号:" + cur.getString(1));
	                    if(cur.getString(13).equals("")){
	                    	map1.put("gglist",cur.getString(3));
	                    }else{
		                    if(cur.getString(13).equals("") || (!cur.getString(13).equals("") && !cur.getString(14).equals(""))){
		                    	map1.put("gglist",cur.getString(13) + "," + cur.getString(14));
		                    }else if(!cur.getString(13).equals("") && cur.getString(14).equals("")){
		                    	map1.put("gglist",cur.getString(13));
		                    }
	                    }
	                    map1.put("dwlist", "单位:" + cur.getString(4));
	                    map1.put("djlist", "单价:" + df.format(cur.getDouble(5)));
	                    map1.put("sllist", "数量:" + cur.getString(6));
	                    map1.put("jelist", "￥" + df.format(cur.getDouble(7)));
	                    map1.put("groupmc", "");
	                    map1.put("groupflag","0");
						listItemPage.add(map1);

						cur.moveToNext();
					}

					cur.close();
					db.close();

					// Handing off through the handler lets listItem be replaced on the UI thread.
					mHandler.sendEmptyMessage(3);// 获取成功
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);// 错误
				}
			}
		});
		mThread.start();
	}

	/**
	 * Returns a file Uri under external storage at evleno/<filepath>/<MyFileName> and downloads
	 * the file only if it does not exist yet. Returns null when storage is not mounted, with a
	 * toast, or when an IOException occurs.
	 */
	public Uri returnBitMap(String strUrl, String filepath, String MyFileName) {
		URL myFileUrl = null;
		Uri returnUri;
		String strSDCardPath = Environment.getExternalStorageDirectory()
				.getPath();
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File dirPath = new File(strSDCardPath + "/evleno/" + filepath);
			// 判断文件是否存在
			if (!dirPath.exists()) {
				// 按照指定的路径创建文件夹
				dirPath.mkdirs();
			}
			File tempFile = new File(strSDCardPath + "/evleno/" + filepath
					+ "/" + MyFileName);
			if (tempFile.exists()) {
				returnUri = Uri.fromFile(tempFile);
				return returnUri;
			} else {
				try {
					myFileUrl = new URL(strUrl);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					// Only the connect phase gets the 5-second limit.
					conn.setConnectTimeout(5000);
					conn.setDoInput(true);
					conn.connect();
					// Data is written under a "tmp"-prefixed name and renamed when the copy is
					// done, so the exists check above does not see a partly written file as
					// cached.
					File downFile = new File(strSDCardPath + "/evleno/" + filepath
							+ "/tmp" + MyFileName);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(downFile);
					// Copies in 1024-byte chunks until read returns -1.
					byte[] temp = new byte[1024];
					int i = 0;
					while ((i = is.read(temp)) != -1) {
						fos.write(temp, 0, i);
					}
					is.close();
					fos.close();
					downFile.renameTo(tempFile);
					returnUri = Uri.fromFile(tempFile);
					return returnUri;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		} else {
			Toast.makeText(CartActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG)
					.show();
			return null;
		}
	}

	@Override
	public void onRefresh() {

	}

	public void onLoadMore() {

	}

	/**
	 * Binds the from keys onto the item view ids through SimpleAdapter; the item id is simply the
	 * position.
	 */
	public class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public int getCount() {
			return listItem.size();
		}

		public Object getItem(int arg0) {
			return listItem.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * SimpleAdapter fills the texts first. Then the picture, the shipping label, the position
		 * tags, the listeners, the checkbox state and the header/goods layout are set on each
		 * call, so a recycled view always acts on its current row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
 
			final ImageButton imageButtonDel = (ImageButton) view
					.findViewById(R.id.imageButtonDel);
			final ImageButton imageButtonAddOne = (ImageButton) view
					.findViewById(R.id.imageButtonAddOne);
			final ImageButton imageButtonDelOne = (ImageButton) view
					.findViewById(R.id.imageButtonDelOne);
			final CheckBox checkBoxItem = (CheckBox) view
					.findViewById(R.id.checkBoxXz);
			final CheckBox checkBoxGroup = (CheckBox) view
					.findViewById(R.id.checkBoxGroup);
			TextView textViewItemGroupYf = (TextView) view
					.findViewById(R.id.textViewItemGroupYf);

			ImageView imageLogo = (ImageView) view.findViewById(R.id.imageLogo);
			String qsje = listItem.get(position).get("qsje").toString();
			listItem.get(position).get("yfje").toString();
			// Image address is the server address + "/sailwzfj/" + sellerbh + "/s" + photo; for
			// example sellerbh "S01" and photo "a.jpg" end in "/sailwzfj/S01/sa.jpg". Header rows
			// have an empty photo and get the nophoto drawable.
			if (!listItem.get(position).get("photo").toString().equals("")) {
				String strListUrl = myApp.getServerIp() + "/sailwzfj/"
						+ listItem.get(position).get("sellerbh").toString()
						+ "/s"
						+ listItem.get(position).get("photo").toString();

				Glide.with(CartActivity.this).load(strListUrl).into(imageLogo);
			} else {
				imageLogo.setImageResource(R.drawable.nophoto);
			}

			// An exact "0.00" string means free shipping; any other value, e.g. "99.00", is shown
			// as "满99.00元包邮".
			if (qsje.equals("0.00")) {
				textViewItemGroupYf.setText("包邮");
			} else {
				textViewItemGroupYf.setText("满" + qsje + "元包邮");
			}
 
			// The listeners are shared code and find their row through the position tag.
			imageButtonDel.setTag(position);
			imageButtonAddOne.setTag(position);
			imageButtonDelOne.setTag(position);
			checkBoxItem.setTag(position);
			checkBoxGroup.setTag(position);

			// Subtracts the amount only if the row was selected, deletes the row matched by wzbh,
			// sx_1 and sx_2 on the UI thread, then message 6 drops index nCurrentRow from
			// listItem.
			imageButtonDel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nCurrentRow = Integer.parseInt(v.getTag().toString());

					String wzbh = listItem.get(nCurrentRow).get("bh")
							.toString();
					String sx_1 = listItem.get(nCurrentRow).get("sx_1")
							.toString();
					String sx_2 = listItem.get(nCurrentRow).get("sx_2")
							.toString();
					String je = listItem.get(nCurrentRow).get("je").toString();
					if (listItem.get(nCurrentRow).get("xz").toString()
							.equals("1")) {
						nSumJe = nSumJe - Double.parseDouble(je);
					}
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);
					db.execSQL("delete from cart where wzbh=? and sx_1=? and sx_2=?",
							new Object[] { wzbh, sx_1, sx_2 });
					db.close();
					mHandler.sendEmptyMessage(6);
				}
			});
			// Quantity goes up by one and the amount by one unit price, both in the map and in the
			// table. Example: dj 12.50, sl 2, je 25.00 becomes sl 3, je 37.50, and the total rises
			// by 12.50 only if the row is selected.
			imageButtonAddOne.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nCurrentRow = Integer.parseInt(v.getTag().toString());
					String wzbh = listItem.get(nCurrentRow).get("bh")
							.toString();
					String sx_1 = listItem.get(nCurrentRow).get("sx_1")
							.toString();
					String sx_2 = listItem.get(nCurrentRow).get("sx_2")
							.toString();
					String dj = listItem.get(nCurrentRow).get("dj").toString();
					String sl = listItem.get(nCurrentRow).get("sl").toString();
					String je = listItem.get(nCurrentRow).get("je").toString();
					int nNum = Integer.parseInt(sl);
					nNum++;
					double nJe = Double.parseDouble(je) + Double.parseDouble(dj);
					listItem.get(nCurrentRow).put("sl", Integer.toString(nNum));
					listItem.get(nCurrentRow).put("je", df.format(nJe));
					listItem.get(nCurrentRow).put("sllist",
							"数量:" + Integer.toString(nNum));
					listItem.get(nCurrentRow).put("jelist", "￥" + df.format(nJe));
					if (listItem.get(nCurrentRow).get("xz").toString()
							.equals("1")) {
						nSumJe = nSumJe + Double.parseDouble(dj);
					}
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);
					db.execSQL("update cart set sl=sl+1,je=je+dj where wzbh=? and sx_1=? and sx_2=?",
							new Object[] { wzbh, sx_1, sx_2 });
					db.close();
					mHandler.sendEmptyMessage(7);
				}
			});
			// Same steps as plus in reverse. A quantity of "1" returns at once, so this button
			// never takes an item below 1; e.g. sl 3, je 37.50, dj 12.50 becomes sl 2, je 25.00.
			imageButtonDelOne.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nCurrentRow = Integer.parseInt(v.getTag().toString());
					String wzbh = listItem.get(nCurrentRow).get("bh")
							.toString();
					String sx_1 = listItem.get(nCurrentRow).get("sx_1")
							.toString();
					String sx_2 = listItem.get(nCurrentRow).get("sx_2")
							.toString();
					String dj = listItem.get(nCurrentRow).get("dj").toString();
					String sl = listItem.get(nCurrentRow).get("sl").toString();
					String je = listItem.get(nCurrentRow).get("je").toString();
					if (sl.equals("1")) {
						return;
					}
					int nNum = Integer.parseInt(sl);
					nNum--;
					double nJe = Double.parseDouble(je) - Double.parseDouble(dj);

					listItem.get(nCurrentRow).put("sl", Integer.toString(nNum));
					listItem.get(nCurrentRow).put("je", df.format(nJe));
					listItem.get(nCurrentRow).put("sllist",
							"数量:" + Integer.toString(nNum));
					listItem.get(nCurrentRow).put("jelist", "￥" + df.format(nJe));
					if (listItem.get(nCurrentRow).get("xz").toString()
							.equals("1")) {
						nSumJe = nSumJe - Double.parseDouble(dj);
					}
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);
					db.execSQL("update cart set sl=sl-1,je=je-dj where  wzbh=? and sx_1=? and sx_2=?",
							new Object[] { wzbh, sx_1, sx_2 });
					db.close();
					mHandler.sendEmptyMessage(7);
				}
			});
			// Flips the row's selection and moves its je into or out of the total. nxz is only "0"
			// or "1", and the text is updated directly without notifying the adapter, since the
			// checkbox already shows its new state.
			checkBoxItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nCurrentRow = Integer.parseInt(v.getTag().toString());

					String xz = listItem.get(nCurrentRow).get("xz").toString();
					String wzbh = listItem.get(nCurrentRow).get("bh")
							.toString();
					String je = listItem.get(nCurrentRow).get("je").toString();

					String nxz = "0";
					if (xz.equals("0")) {
						nSumJe = nSumJe + Double.parseDouble(je);
						listItem.get(nCurrentRow).put("xz", "1");
						nxz = "1";
					} else {
						nSumJe = nSumJe - Double.parseDouble(je);
						listItem.get(nCurrentRow).put("xz", "0");
					}
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);
					db.execSQL("update cart set xz=" + nxz
							+ " where wzbh=? and sx_1=? and sx_2=?", new Object[] { wzbh,
							listItem.get(nCurrentRow).get("sx_1"), listItem.get(nCurrentRow).get("sx_2") });
					db.close();
					textSumJe.setText(df.format(nSumJe) + "元");
				}
			});
			// The tapped row is a seller header, so wzbh holds the seller id here. The new state
			// is the opposite of the header's xz and is written to every table row of that seller.
			// The total is then recomputed from zero over all goods rows, including other sellers'
			// selected rows. The two branches differ only in the state value.
			checkBoxGroup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nCurrentRow = Integer.parseInt(v.getTag().toString());

					String xz = listItem.get(nCurrentRow).get("xz").toString();
					String wzbh = listItem.get(nCurrentRow).get("sellerbh")
							.toString();

					String nxz = "0";
					String execsql="";
					if (xz.equals("0")) {
						nxz = "1";
					}else{
						nxz = "0";
					}
					nSumJe = 0;
					
					execsql = "where sellerbh=?";
					if (nxz.equals("1")) {
						SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
								myApp.getSysDB(), null);
						db.execSQL("update cart set xz="+nxz+" "
								+ execsql, new Object[] { wzbh });
						db.close();
						for (int i = 0; i < listItem.size(); i++) {
							if(listItem.get(i).get("groupflag").toString().equals("0")){
								String sellerbh=listItem.get(i).get("sellerbh").toString();
								if(sellerbh.equals(wzbh)){
									listItem.get(i).put("xz", nxz);
								}
								if(listItem.get(i).get("xz").toString().equals("1")){
									String je = listItem.get(i).get("je").toString();
									nSumJe = nSumJe + Double.parseDouble(je);
								}
							}
						}
						textSumJe.setText(df.format(nSumJe) + "元");
						listItemAdapter.notifyDataSetChanged();
						// The header's own xz is set last, so the next tap on it flips back.
						listItem.get(nCurrentRow).put("xz", "1");
					}else{
						SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
								myApp.getSysDB(), null);
						db.execSQL("update cart set xz=0" + " "
								+ execsql, new Object[] { wzbh });
						db.close();
						for (int i = 0; i < listItem.size(); i++) {
							if(listItem.get(i).get("groupflag").toString().equals("0")){
								String sellerbh=listItem.get(i).get("sellerbh").toString();
								if(sellerbh.equals(wzbh)){
									listItem.get(i).put("xz", "0");
								}
								if(listItem.get(i).get("xz").toString().equals("1")){
									String je = listItem.get(i).get("je").toString();
									nSumJe = nSumJe + Double.parseDouble(je);
								}
							}
						}
						textSumJe.setText(df.format(nSumJe) + "元");
						listItemAdapter.notifyDataSetChanged();
						listItem.get(nCurrentRow).put("xz", "0");
					}
				}
			});
			// Header rows drive checkBoxGroup and goods rows drive checkBoxItem; the stored
			// groupflag is a String, so equals against "1" matches.
			if (listItem.get(position).get("xz").toString().equals("0")) {
				if (listItem.get(position).get("groupflag").equals("1")) {
					checkBoxGroup.setChecked(false);
				}else{
					checkBoxItem.setChecked(false);
				}
			} else {
				if (listItem.get(position).get("groupflag").equals("1")) {
					checkBoxGroup.setChecked(true);
				}else{
					checkBoxItem.setChecked(true);
				}
			}
			// Both layouts are set on every call because a recycled view may have shown the other
			// kind of row.
			if (listItem.get(position).get("groupflag").equals("1")) {
				RelativeLayout layoutItemGroup = (RelativeLayout) view
						.findViewById(R.id.layoutGroup);
				layoutItemGroup.setVisibility(View.VISIBLE);
				LinearLayout layoutItemWzda = (LinearLayout) view
						.findViewById(R.id.layoutWzda);
				layoutItemWzda.setVisibility(View.GONE);
			}else{
				RelativeLayout layoutItemGroup = (RelativeLayout) view
						.findViewById(R.id.layoutGroup);
				layoutItemGroup.setVisibility(View.GONE);
				LinearLayout layoutItemWzda = (LinearLayout) view
						.findViewById(R.id.layoutWzda);
				layoutItemWzda.setVisibility(View.VISIBLE);				
			}
			return view;
		}
	}

	/**
	 * Only goods rows (groupflag "0") count as a selection; a selected header alone still leads to
	 * the prompt.
	 */
	public void saveOrder() {
		int nCout = 0;
		for (int i = 0; i < listItem.size(); i++) {
			if (listItem.get(i).get("xz").toString().equals("1") && listItem.get(i).get("groupflag").toString().equals("0")) {
				nCout = 1;
				break;
			}
		}
		if (nCout == 0) {
			new XksoftAlertDialog(this).builder().setTitle("提示")
					.setMsg("亲！请先选择购物车中的商品！")
					.setPositiveButton("确定", null).show();
		} else {
			Intent mIntent = new Intent();
			mIntent.setClass(CartActivity.this, OrderActivity.class);
			// The extras bundle is empty, so the intent carries no part of the selection.
			mIntent.putExtras(new Bundle());
			startActivityForResult(mIntent, 301);
		}
	}

	/**
	 * Sends bh, sl, sx_1 and sx_2 of every cart row as a JSON array in the UTF-8 form field
	 * "goods", then applies the reply row by row. An empty cart skips the network and goes
	 * straight to message 1; any exception sends message 2.
	 */
	public void updateCart() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);
					Cursor cur;

					cur = db.rawQuery("select id,wzbh,sl,sx_1,sx_2 from cart",
							null);
					JSONArray jsonArray = new JSONArray();
					// i is reused below as the loop index over the reply.
					int i = 0;
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("bh", cur.getString(1));
							jsonObject.put("sl", cur.getString(2));
							jsonObject.put("sx_1", cur.getString(3));				    
							jsonObject.put("sx_2", cur.getString(4));				    
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jsonArray.put(jsonObject);
						i++;
						cur.moveToNext();
					}
					cur.close();
					if (jsonArray.length() < 1) {
						mHandler.sendEmptyMessage(1);
						return;
					}

					String postResult = jsonArray.toString();
					NameValuePair pairStr = new BasicNameValuePair("goods",
							postResult);
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(pairStr);
					String serverIp = myApp.getServerIp()
							+ "/sailwzAction!MobileUpdate.action";
					UrlEncodedFormEntity entity1 = new UrlEncodedFormEntity(
							pairs, "UTF-8");
					HttpPost httpPost = new HttpPost(serverIp);
					httpPost.setEntity(entity1);

					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					HttpResponse httpResponse = defaultHttpClient
							.execute(httpPost);
					HttpEntity entity = httpResponse.getEntity();
					String jsonStr = EntityUtils.toString(entity, "UTF-8");
					jsonArray = new JSONArray(jsonStr);
					for (i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						String wzbh = jsonObject.getString("bh");
						String sellermc = jsonObject.getString("sellermc");
						
						String wzmc = jsonObject.getString("mc");
						String gg = jsonObject.getString("gg");
						String dw = jsonObject.getString("dw");
						String sx_1 = jsonObject.getString("sx_1");
						String sx_2 = jsonObject.getString("sx_2");
						String dj = jsonObject.getString("djs");
						String sl = jsonObject.getString("sls");
						String photo = jsonObject.getString("photo");
						String qsje = jsonObject.getString("qsje");
						String yfje = jsonObject.getString("yfje");
						// A product is kept only when onsail is "是" and djs is non-empty;
						// otherwise its row, matched by wzbh, sx_1 and sx_2, is deleted.
						if (jsonObject.getString("onsail").equals("是") && !dj.equals("")) {
							// je=?*? binds sl and dj, so SQLite computes the amount; for example
							// "3" times "12.5" stores 37.5. The row is also re-selected with xz=1.
							db.execSQL("update cart set xz=1,wzmc=?,gg=?,dw=?,dj=?,sl=?,je=?*?,photo=?,sellermc=?,qsje=?,yfje=? where  wzbh=? and sx_1=? and sx_2=?",
									new Object[] { wzmc, gg, dw, dj, sl, sl, dj,
											photo, sellermc, qsje, yfje,
											wzbh, sx_1, sx_2 });
						} else {
							db.execSQL("delete from cart where wzbh=? and sx_1=? and sx_2=?",
									new Object[] { wzbh, sx_1, sx_2 });
						}
					}
					db.close();

					mHandler.sendEmptyMessage(1);// 获取成功
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);// 同步更新时错误
				}
			}
		});
		mThread.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Returning from the order screen with RESULT_OK reloads from the table without a
			// server sync and marks every row selected again.
			case 301:
				ListZl();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Headers are marked selected too, but only goods rows add their je to the total.
	 */
	public void checkAll() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
		db.execSQL("update cart set xz=1");
		db.close();
		nSumJe = 0;
		for (int i = 0; i < listItem.size(); i++) {
			listItem.get(i).put("xz", "1");
			if(listItem.get(i).get("groupflag").toString().equals("0")){
				String je = listItem.get(i).get("je").toString();
				nSumJe = nSumJe + Double.parseDouble(je);
			}
		}
		textSumJe.setText(df.format(nSumJe) + "元");
		listItemAdapter.notifyDataSetChanged();
	}

	/**
	 * With nothing selected the total is simply zero, so no sum is needed.
	 */
	public void unCheckAll() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
		db.execSQL("update cart set xz=0");
		db.close();
		nSumJe = 0;
		for (int i = 0; i < listItem.size(); i++) {
			listItem.get(i).put("xz", "0");
		}
		textSumJe.setText(df.format(nSumJe) + "元");
		listItemAdapter.notifyDataSetChanged();
	}

	public void showWaitDialog() {
		layoutWait.setVisibility(View.VISIBLE);
	}

	public void closeWaitDialog() {
		layoutWait.setVisibility(View.GONE);
	}
	
	/**
	 * From Lollipop on, the status bar is drawn opaque in SysTitle with a translucent navigation
	 * bar; on KitKat only the translucent status flag is set, and onCreate then tints it
	 * SysYellow.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}

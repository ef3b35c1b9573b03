/*
 * Shows an order confirmation for the cart rows marked xz=1 in the app's local SQLite database,
 * then submits and pays for that order. On start, updateCart sends those rows to the server, which
 * returns current prices and stock; it rewrites or deletes the matching cart rows and signals the
 * main thread through mHandler. ListZl then rebuilds the list from the database, grouped by
 * seller. Each seller gets a header row, its goods rows and a footer row carrying that seller's
 * totals and freight. saveOrder accepts a submission only after that rebuild has set bGetXsdg; a
 * successful save switches the buy button to payment and calls payOrder, which opens PayActivity
 * and clears the selected cart rows. Background threads never touch views; each outcome is
 * reported as a message code handled in mHandler.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Backing list of the adapter and the only list the screen shows; it is replaced on the main
	 * thread, in message 3, from listItemPage.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled by the ListZl background thread with header (groupflag "1"), goods ("0") and footer
	 * ("2") rows, then copied into listItem.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds the goods rows of the seller currently being read, until they are written into
	 * listItemPage between that seller's header and footer.
	 */
	ArrayList<HashMap<String, Object>> listItemGroup = new ArrayList<HashMap<String, Object>>();
	ImageView buttonShdz;
	Button buttonBuy;
	MyListView listViewZl;
	MyAdapter listItemAdapter;
	/**
	 * Money is always shown and sent with two decimals, e.g. 12.5 becomes "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Read from the intent extras, with "否" and "" used when absent; strTgdg goes to both server
	 * requests, strTgdgBh only to the order save.
	 */
	String strTgdg, strTgdgBh;
	/**
	 * bGetXsdg turns true once ListZl has finished a list; bCartBuy turns true after the server
	 * accepts the order, which locks the address and makes leaving the screen clear the cart;
	 * bCartPay is set when a payment result reports success.
	 */
	boolean bGetXsdg, bCartBuy, bCartPay;
	int nCurrentRow, nCurrentPage, nTotalPage, nScreenWidth, nScreenHeight;
	MyApplication myApp;
	TextView textTitle;
	TextView textSjName, textSjPhone, textSjAddress, textSumAmount;
	/**
	 * Total of goods plus freight over all sellers, recomputed by ListZl and passed to PayActivity
	 * as the amount due.
	 */
	double nSumAmount;
	/**
	 * strOrderBh and strSaveReturnMsg are filled from the save response; the receiver fields hold
	 * what saveOrder read from the three address views.
	 */
	String strSjName, strSjPhone, strSjAddress, strSaveReturnMsg,
			strOrderBh;
	PopupWindow popupWindow;
	/**
	 * Main-thread handler; codes: 1 sync finished, 3 list ready, 4 list build failed, 6 sync
	 * failed, 7 order saved, 8 server rejected the order, 9 save request failed.
	 */
	private Handler mHandler;
	ScrollView scrollView;
	LinearLayout layoutWait;
	/**
	 * Service numbers from a comma-separated setting, e.g. "a,b" gives two entries and turns on
	 * the number chooser.
	 */
	String[] strPhoneList;
	String strSelectPhone;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		// The translucent status bar with a tinted background is applied only on KitKat and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		// Missing extras fall back to defaults below, so both fields are non-null when sent to the
		// server.
		Bundle bundle = this.getIntent().getExtras();
		strTgdg = bundle.getString("Tgdg");
		strTgdgBh = bundle.getString("TgdgBh");
		if (strTgdg == null) {
			strTgdg = "否";
		}
		if (strTgdgBh == null) {
			strTgdgBh = "";
		}

		myApp = (MyApplication) getApplication();
		strPhoneList = myApp.getServicePhone().split(",");

		bGetXsdg = false;
		nCurrentPage = 1;
		bCartBuy = false;
		bCartPay = false;

		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("订单确认");

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		textSjName = (TextView) findViewById(R.id.textViewSjname);
		textSjPhone = (TextView) findViewById(R.id.textViewSjphone);
		textSjAddress = (TextView) findViewById(R.id.textViewSjaddress);

		// The receiver fields start from the address stored in MyApplication and can be replaced
		// through requests 101 and 103.
		textSjName.setText(myApp.getSjName());
		textSjPhone.setText(myApp.getSjPhone());
		textSjAddress.setText(myApp.getSjAddress());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		nScreenWidth = dm.widthPixels;
		nScreenHeight = dm.heightPixels;

		nSumAmount = 0;
		strOrderBh = "";

		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);
		textSumAmount = (TextView) findViewById(R.id.textSumAmount);
		// Text keys are bound to the item layout; header and footer rows supply groupyf, groupsl
		// and groupamount, while goods rows supply mc, gg, dj and sl.
		listItemAdapter = new MyAdapter(this, listItem,
				R.layout.itemorder,
				new String[] { "mc", "gg", "dj", "sl", "groupyf", "groupsl",
						"groupamount", "sellermc" }, new int[] {
						R.id.textViewItemMc, R.id.textViewItemGg,
						R.id.textViewItemDj, R.id.textViewItemSl,
						R.id.textViewItemGroupYf, R.id.textViewItemGroupSl,
						R.id.textViewItemGroupAmount,
						R.id.textViewItemGroupSeller });

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Case 3 runs after ListZl succeeded: the prepared rows replace the shown ones in
				// one step, and the total is refreshed.
				case 3:
					closeWaitDialog();
					textSumAmount.setText("￥" + df.format(nSumAmount));
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					// Posted rather than called directly, so the scroll to the top happens after
					// this message and the list change it triggered.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_UP);
						}
					});
					break;
				case 1:
					// Sync succeeded (or the cart was empty), so the list is rebuilt from the now
					// updated cart table.
					textTitle.setText("订单信息");
					ListZl();
					break;
				case 4:
					closeWaitDialog();
					Toast.makeText(OrderActivity.this, "获取数据失败，请重试!",
							Toast.LENGTH_LONG).show();
					break;
				case 6:
					closeWaitDialog();
					Toast.makeText(OrderActivity.this, "同步更新时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				case 7:
					// The order is saved: the new label makes the buy button pay instead of
					// submit, the address picker is hidden, and payment starts at once.
					bCartBuy = true;
					buttonBuy.setText("在线支付");
					buttonShdz.setVisibility(View.GONE);
					Toast.makeText(OrderActivity.this, "订单提交成功!",
							Toast.LENGTH_LONG).show();
					payOrder();
					break;
				case 8:
					// saveOrder disabled the button while posting; a rejected or failed save
					// re-enables it so the user can retry.
					buttonBuy.setEnabled(true);
					new XksoftAlertDialog(OrderActivity.this)
							.builder()
							.setTitle("提示")
							.setMsg(strSaveReturnMsg)
							.setPositiveButton("确定", null)
							.show();
					break;
				case 9:
					buttonBuy.setEnabled(true);
					new XksoftAlertDialog(OrderActivity.this)
							.builder()
							.setTitle("提示")
							.setMsg("订单提交失败，请重试!")
							.setPositiveButton("确定", null)
							.show();
					break;
				}
				super.handleMessage(msg);
			}
		};

		ImageButton buttonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Once an order is submitted its cart rows are deleted and RESULT_OK is returned
				// so the caller can refresh; before that, leaving keeps the cart unchanged.
				if (bCartBuy) {
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);
					db.execSQL("delete from cart where xz=1");
					db.close();

					OrderActivity.this.setResult(RESULT_OK);
				}

				OrderActivity.this.finish();
			}
		});

		buttonBuy = (Button) findViewById(R.id.buttonBuy);
		buttonBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label decides the action: "提交订单" submits, any other label, such as the one
				// set in message 7, goes to payment.
				if (buttonBuy.getText().equals("提交订单")) {
					saveOrder();
				} else {
					payOrder();
				}
			}
		});

		ImageButton buttonRight = (ImageButton) findViewById(R.id.imageButtonRight);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With two or more numbers a single-choice dialog picks one; with one, the whole
				// setting string is dialled.
				if (strPhoneList.length >= 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							OrderActivity.this);
					builder.setTitle("请选择号码");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					// Reset to the first number so the choice matches the preselected index 0 when
					// the user dials without tapping an entry.
					strSelectPhone = strPhoneList[0];
					builder.setSingleChoiceItems(strPhoneList, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									strSelectPhone = strPhoneList[which];
								}
							});
					builder.setNeutralButton("拔  号",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent it = new Intent();
									it.setAction(Intent.ACTION_DIAL);
									it.setData(Uri.parse("tel:"
											+ strSelectPhone));
									startActivity(it);
								}
							});
					builder.setNegativeButton("取  消", null);
					builder.create().show();
				} else {
					Intent it = new Intent();
					it.setAction(Intent.ACTION_DIAL);
					it.setData(Uri.parse("tel:" + myApp.getServicePhone()));
					startActivity(it);
				}
			}
		});

		listViewZl = (MyListView) findViewById(R.id.listViewZl);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions outside listItem are ignored instead of being stored.
						if (position >= listItem.size()) {
							System.out.println("found index>size error");
							return;
						}
						nCurrentRow = position;
					}
				});

		buttonShdz = (ImageView) findViewById(R.id.imageViewMore);
		buttonShdz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After submission the order's address is fixed, so the picker is not opened.
				if (bCartBuy) {
					return;
				}
				Intent it = new Intent();
				it.setClass(OrderActivity.this, SelDzActivity.class);
				startActivityForResult(it, 101);
			}
		});

		// Startup order: show the wait overlay, then sync; the overlay is hidden by message 3, 4
		// or 6.
		showWaitDialog();
		textTitle.setText("订单同步更新中...");
		updateCart();
	}

	/**
	 * Builds listItemPage off the main thread and reports with message 3, or 4 on any exception.
	 */
	public void ListZl() {
		new Thread() {
			public void run() {
				try {
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);

					// Both lists are cleared so a repeated call does not append to a previous
					// build.
					listItemPage.clear();
					listItemGroup.clear();
					// Sorting by sellerbh keeps each seller's rows together, which the grouping
					// below relies on: a group is closed only when the seller number changes.
					Cursor cursor1 = db
							.rawQuery(
									"select id,wzbh,wzmc,gg,dw,dj,sl,je,photo,sellerbh,sellermc,qsje,yfje,sx_1,sx_2 from cart where xz=1 order by sellerbh",
									null);
					cursor1.moveToFirst();
					String strSellerBh = "";
					while (!cursor1.isAfterLast()) {
						String sSellerBh = cursor1.getString(9);
						// An empty tracker means this is the first row, so its seller opens the
						// first group.
						if (strSellerBh.equals("")) {
							strSellerBh = sSellerBh;
						}
						// Seller changed: the finished group is written as header, its goods, then
						// footer; header and footer copy seller fields from the group's first
						// goods row, and their totals are filled in later.
						if (!sSellerBh.equals(strSellerBh)) {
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
							map.put("sellerbh", listItemGroup.get(0)
									.get("sellerbh").toString());
							map.put("sellermc", listItemGroup.get(0)
									.get("sellermc").toString());
							map.put("qsje", listItemGroup.get(0).get("qsje")
									.toString());
							map.put("yfje", listItemGroup.get(0).get("yfje")
									.toString());
							map.put("logo", R.drawable.nophoto);
							map.put("groupflag", "1");
							map.put("groupje", "0");
							map.put("groupyf", "0");
							map.put("groupamount", "0");
							map.put("groupsl", "");
							map.put("groupbz", "");
							map.put("sx_1", "");
							map.put("sx_2", "");

							listItemPage.add(map);

							listItemPage.addAll(listItemGroup);

							map = new HashMap<String, Object>();
							map.put("id", "");
							map.put("mc", "");
							map.put("bh", "");
							map.put("gg", "");
							map.put("dw", "");
							map.put("dj", "0");
							map.put("sl", "0");
							map.put("je", "0");
							map.put("photo", "");
							map.put("sellerbh", listItemGroup.get(0)
									.get("sellerbh").toString());
							map.put("sellermc", listItemGroup.get(0)
									.get("sellermc").toString());
							map.put("qsje", listItemGroup.get(0).get("qsje")
									.toString());
							map.put("yfje", listItemGroup.get(0).get("yfje")
									.toString());
							map.put("logo", R.drawable.nophoto);
							map.put("groupflag", "2");
							map.put("groupje", "0");
							map.put("groupyf", "0");
							map.put("groupamount", "0");
							map.put("groupsl", "");
							map.put("groupbz", "");
							map.put("sx_1", "");
							map.put("sx_2", "");
							listItemPage.add(map);

							listItemGroup.clear();
							strSellerBh = sSellerBh;
						}

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", cursor1.getString(0));
						map.put("mc", cursor1.getString(2));
						map.put("bh", cursor1.getString(1));
						// Shown spec: the gg column when sx_1 is empty, sx_1 alone when only sx_2
						// is empty, otherwise both joined, e.g. sx_1 "红" and sx_2 "XL" give
						// "红,XL".
						if (cursor1.getString(13).equals("")) {
							map.put("gg", cursor1.getString(3));
						} else if (!cursor1.getString(13).equals("")
								&& cursor1.getString(14).equals("")) {
							map.put("gg", cursor1.getString(13));
						} else {
							map.put("gg", cursor1.getString(13) + ","
									+ cursor1.getString(14));
						}
						map.put("dw", cursor1.getString(4));
						// Price and line amount are stored as two-decimal text; the totals pass
						// below parses je back.
						map.put("dj", df.format(cursor1.getDouble(5)));
						map.put("sl", cursor1.getString(6));
						map.put("je", df.format(cursor1.getDouble(7)));
						map.put("photo", cursor1.getString(8));
						map.put("sellerbh", cursor1.getString(9));
						map.put("sellermc", cursor1.getString(10));
						map.put("qsje", cursor1.getString(11));
						map.put("yfje", cursor1.getString(12));
						map.put("sx_1", cursor1.getString(13));
						map.put("sx_2", cursor1.getString(14));
						map.put("groupflag", "0");
						map.put("groupje", "0");
						map.put("groupyf", "0");
						map.put("groupamount", "0");
						map.put("groupsl", "");
						map.put("groupbz", "");
						listItemGroup.add(map);

						cursor1.moveToNext();
					}
					cursor1.close();
					db.close();

					// The loop writes a group only when the seller changes, so the last group is
					// written here; with no selected rows nothing is added and the list stays
					// empty.
					if (listItemGroup.size() >= 1) {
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
						map.put("sellerbh",
								listItemGroup.get(0).get("sellerbh").toString());
						map.put("sellermc",
								listItemGroup.get(0).get("sellermc").toString());
						map.put("qsje", listItemGroup.get(0).get("qsje")
								.toString());
						map.put("yfje", listItemGroup.get(0).get("yfje")
								.toString());
						map.put("logo", R.drawable.nophoto);
						map.put("groupflag", "1");
						map.put("groupje", "0");
						map.put("groupyf", "0");
						map.put("groupamount", "0");
						map.put("groupsl", "");
						map.put("groupbz", "");
						map.put("sx_1", "");
						map.put("sx_2", "");

						listItemPage.add(map);

						listItemPage.addAll(listItemGroup);

						map = new HashMap<String, Object>();
						map.put("id", "");
						map.put("mc", "");
						map.put("bh", "");
						map.put("gg", "");
						map.put("dw", "");
						map.put("dj", "0");
						map.put("sl", "0");
						map.put("je", "0");
						map.put("photo", "");
						map.put("sellerbh",
								listItemGroup.get(0).get("sellerbh").toString());
						map.put("sellermc",
								listItemGroup.get(0).get("sellermc").toString());
						map.put("qsje", listItemGroup.get(0).get("qsje")
								.toString());
						map.put("yfje", listItemGroup.get(0).get("yfje")
								.toString());
						map.put("logo", R.drawable.nophoto);
						map.put("groupflag", "2");
						map.put("groupje", "0");
						map.put("groupyf", "0");
						map.put("groupamount", "0");
						map.put("groupsl", "");
						map.put("groupbz", "");
						map.put("sx_1", "");
						map.put("sx_2", "");

						listItemPage.add(map);

						listItemGroup.clear();
					}

					// For each header, the goods rows of the same seller are summed and counted,
					// and the index of that seller's footer is found. Freight is waived once goods
					// reach the threshold: goods 30.00 + 25.50 = 55.50 with qsje 50 and yfje 5
					// gives freight 0 and amount 55.50; with qsje 60 the amount is 60.50. groupsl
					// counts goods rows, not quantities.
					nSumAmount = 0;
					int nGroupIndex = 0;
					for (int i = 0; i < listItemPage.size(); i++) {
						if (listItemPage.get(i).get("groupflag").toString()
								.equals("1")) {
							double dSumje = 0;
							int nSl = 0;

							for (int j = 0; j < listItemPage.size(); j++) {
								if (listItemPage.get(j).get("groupflag")
										.toString().equals("0")
										&& listItemPage.get(j).get("sellerbh")
												.toString().equals(
														listItemPage.get(i)
																.get("sellerbh")
																.toString())) {
									dSumje += Double.parseDouble(listItemPage
											.get(j).get("je").toString());
									nSl++;
								}
								if (listItemPage.get(j).get("groupflag")
										.toString().equals("2")
										&& listItemPage.get(j).get("sellerbh")
												.toString().equals(
														listItemPage.get(i)
																.get("sellerbh")
																.toString())) {
									nGroupIndex = j;
								}
							}

							double dQsje = Double.parseDouble(listItemPage
									.get(i).get("qsje").toString());
							double dYfje = Double.parseDouble(listItemPage
									.get(i).get("yfje").toString());
							if (dSumje >= dQsje) {
								dYfje = 0;
							}

							listItemPage.get(i).put("groupje",
									df.format(dSumje));
							listItemPage.get(i).put("groupyf", df.format(dYfje));
							listItemPage.get(i).put("groupamount",
									df.format(dSumje + dYfje));
							listItemPage.get(i).put("groupsl",
									Integer.toString(nSl));

							// The footer gets the same figures because saveOrder reads each
							// seller's totals from footer rows.
							listItemPage.get(nGroupIndex).put("groupje",
									df.format(dSumje));
							listItemPage.get(nGroupIndex).put("groupyf",
									df.format(dYfje));
							listItemPage.get(nGroupIndex).put("groupamount",
									df.format(dSumje + dYfje));
							listItemPage.get(nGroupIndex).put("groupsl",
									Integer.toString(nSl));

							nSumAmount += (dSumje + dYfje);
						}
					}

					// Set before message 3 is sent, so saveOrder accepts a submission only after a
					// completed build.
					bGetXsdg = true;

					mHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The base adapter binds the text fields; the photo, remark box and section visibility
			// are handled here.
			View v = super.getView(position, convertView, parent);
			final String photoUrl;
			ImageView image = (ImageView) v.findViewById(R.id.imageLogo);
			// Goods photos load from the server address + "/sailwzfj/" + sellerbh + "/s" + photo;
			// header and footer rows have an empty photo and get the placeholder.
			if (!listItem.get(position).get("photo").toString().equals("")) {
				photoUrl = myApp.getServerIp()
						+ "/sailwzfj/"
						+ listItem.get(position).get("sellerbh").toString()
						+ "/s" + listItem.get(position).get("photo").toString();
				Glide.with(OrderActivity.this)
						.load(photoUrl).into(image);
			} else {
				image.setImageResource(R.drawable.nophoto);
			}

			EditText editText;
			editText = (EditText) v.findViewById(R.id.editTextBz);
			// The remark typed here is written to groupbz of the row at this position; saveOrder
			// sends groupbz from footer rows as the seller's "bz".
			editText.setTag(position);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					listItem.get(position).put("groupbz", s.toString());
				}
			});

			// groupflag picks the visible section: "1" shows the seller header, "2" the footer,
			// anything else the goods layout.
			if (listItem.get(position).get("groupflag").equals("1")) {
				LinearLayout layoutGroup1 = (LinearLayout) v
						.findViewById(R.id.layoutGroup1);
				layoutGroup1.setVisibility(LinearLayout.VISIBLE);

				LinearLayout layoutGoods = (LinearLayout) v
						.findViewById(R.id.layoutGoods);
				layoutGoods.setVisibility(LinearLayout.GONE);

				LinearLayout layoutGroup2 = (LinearLayout) v
						.findViewById(R.id.layoutGroup2);
				layoutGroup2.setVisibility(LinearLayout.GONE);
			} else if (listItem.get(position).get("groupflag").equals("2")) {
				LinearLayout layoutGroup1 = (LinearLayout) v
						.findViewById(R.id.layoutGroup1);
				layoutGroup1.setVisibility(LinearLayout.GONE);

				LinearLayout layoutGoods = (LinearLayout) v
						.findViewById(R.id.layoutGoods);
				layoutGoods.setVisibility(LinearLayout.GONE);

				LinearLayout layoutGroup2 = (LinearLayout) v
						.findViewById(R.id.layoutGroup2);
				layoutGroup2.setVisibility(LinearLayout.VISIBLE);
			} else {
				LinearLayout layoutGroup1 = (LinearLayout) v
						.findViewById(R.id.layoutGroup1);
				layoutGroup1.setVisibility(LinearLayout.GONE);

				LinearLayout layoutGoods = (LinearLayout) v
						.findViewById(R.id.layoutGoods);
				layoutGoods.setVisibility(LinearLayout.VISIBLE);

				LinearLayout layoutGroup2 = (LinearLayout) v
						.findViewById(R.id.layoutGroup2);
				layoutGroup2.setVisibility(LinearLayout.GONE);
			}

			return v;
		}

		/**
		 * Count and items come from listItem, the same list getView reads, so positions match the
		 * rows it inspects.
		 */
		public int getCount() {
			return listItem.size();
		}

		public Object getItem(int position) {
			return listItem.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Returns a file Uri for the image cached under evleno/<folder> on external storage,
	 * downloading it only when it is missing. Returns null when storage is not mounted or the
	 * download fails.
	 */
	public Uri returnBitMap(String url, String folder, String fileName) {
		Uri myBitmapUri = null;
		URL imgUrl = null;
		String strSDCardPath = Environment.getExternalStorageDirectory()
				.getPath();
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(OrderActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG)
					.show();
			return null;
		}

		File dirFile = new File(strSDCardPath + "/evleno/" + folder);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File file = new File(strSDCardPath + "/evleno/" + folder + "/"
				+ fileName);
		// An already cached file is returned without any network access.
		if (file.exists()) {
			myBitmapUri = Uri.fromFile(file);
			return myBitmapUri;
		}

		try {
			imgUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imgUrl
					.openConnection();
			// A 5000 ms connect timeout; a timeout is an IOException and yields null.
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.connect();

			// The download goes to a tmp-prefixed file and is renamed only after the whole stream
			// is copied, so the final name never points at a partial file.
			File tmpFile = new File(strSDCardPath + "/evleno/" + folder
					+ "/tmp" + fileName);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(tmpFile);
			byte[] buf = new byte[1024];
			int count = 0;
			while ((count = is.read(buf)) != -1) {
				fos.write(buf, 0, count);
			}
			is.close();
			fos.close();
			tmpFile.renameTo(file);

			myBitmapUri = Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return myBitmapUri;
	}

	/**
	 * PayActivity gets the order kind "XSDG", the number from the save response and the total as
	 * two-decimal text; it is started without a request code. The selected cart rows are then
	 * deleted and this screen closes with RESULT_OK.
	 */
	public void payOrder() {
		Intent it = new Intent();
		Bundle b = new Bundle();
		b.putString("OrderRb", "XSDG");
		b.putString("OrderBh", strOrderBh);
		b.putString("OrderJe", df.format(nSumAmount));
		it.putExtras(b);
		it.setClass(OrderActivity.this, PayActivity.class);
		startActivity(it);

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				myApp.getSysDB(), null);
		db.execSQL("delete from cart where xz=1");
		db.close();

		OrderActivity.this.setResult(RESULT_OK);
		OrderActivity.this.finish();
	}

	public void saveOrder() {
		strSaveReturnMsg = "";

		// Submitting is refused until ListZl has finished, since the totals and groups come from
		// its output.
		if (!bGetXsdg) {
			new XksoftAlertDialog(this).builder().setTitle("提示")
					.setMsg("亲！数据正在更新同步中，请稍候再试！")
					.setPositiveButton("确定", null).show();
			return;
		}

		if (listItem.size() < 1) {
			new XksoftAlertDialog(this).builder().setTitle("提示")
					.setMsg("亲！商品不允许为空！").setPositiveButton("确定", null)
					.show();
			return;
		} else {
			strSjName = textSjName.getText().toString();
			strSjPhone = textSjPhone.getText().toString();
			strSjAddress = textSjAddress.getText().toString();
			// If any receiver field is blank, address entry opens as request 103 and the save
			// stops; the user must press the button again after returning.
			if (strSjName.equals("") || strSjPhone.equals("")
					|| strSjAddress.equals("")) {
				Intent it = new Intent();
				Bundle b = new Bundle();
				b.putString("RecId", "");
				it.putExtras(b);
				it.setClass(this, SetShdzActivity.class);
				startActivityForResult(it, 103);

				return;
			}

			if (strSjName.equals("")) {
				new XksoftAlertDialog(this).builder().setTitle("提示")
						.setMsg("收货人不能为空！").setPositiveButton("确定", null)
						.show();
				return;
			}
			if (strSjPhone.equals("")) {
				new XksoftAlertDialog(this).builder().setTitle("提示")
						.setMsg("收货人电话不能为空！").setPositiveButton("确定", null)
						.show();
				return;
			}
			if (strSjAddress.equals("")) {
				new XksoftAlertDialog(this).builder().setTitle("提示")
						.setMsg("收货人地址不能为空！").setPositiveButton("确定", null)
						.show();
				return;
			}

			// Disabled to stop a second submission while the request runs; messages 8 and 9
			// re-enable it.
			buttonBuy.setEnabled(false);
			new Thread() {
				public void run() {
					try {
						String strGoods = "";
						// One JSON object is built per footer row, with the seller's totals and
						// remark plus a goods array of that seller's goods rows; objects are
						// joined with commas and wrapped in brackets, e.g. two sellers give
						// "[{...},{...}]".
						for (int i = 0; i < listItem.size(); i++) {
							if (listItem.get(i).get("groupflag").toString()
									.equals("2")) {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("sellerbh",
										listItem.get(i).get("sellerbh")
												.toString());
								jsonObject.put("sellermc",
										listItem.get(i).get("sellermc")
												.toString());
								jsonObject.put("je", listItem.get(i)
										.get("groupje").toString());
								jsonObject.put("yf", listItem.get(i)
										.get("groupyf").toString());
								jsonObject.put("amount", listItem.get(i)
										.get("groupamount").toString());
								jsonObject.put("bz", listItem.get(i)
										.get("groupbz").toString());

								JSONArray jsonGoodsArray = new JSONArray();
								for (int j = 0; j < listItem.size(); j++) {
									if (listItem.get(j).get("groupflag")
											.toString().equals("0")
											&& listItem.get(i).get("sellerbh")
													.toString()
													.equals(listItem.get(j)
															.get("sellerbh")
															.toString())) {
										JSONObject jsonGoods = new JSONObject();
										jsonGoods.put("wzbh", listItem.get(j)
												.get("bh").toString());
										jsonGoods.put("wzmc", listItem.get(j)
												.get("mc").toString());
										jsonGoods.put("gg", listItem.get(j)
												.get("gg").toString());
										jsonGoods.put("dw", listItem.get(j)
												.get("dw").toString());
										jsonGoods.put("sx_1", listItem.get(j)
												.get("sx_1").toString());
										jsonGoods.put("sx_2", listItem.get(j)
												.get("sx_2").toString());
										jsonGoods.put("dj", listItem.get(j)
												.get("dj"));
										jsonGoods.put("sl", listItem.get(j)
												.get("sl"));
										jsonGoods.put("je", listItem.get(j)
												.get("je"));
										jsonGoods.put("photo", listItem.get(j)
												.get("photo").toString());

										jsonGoodsArray.put(jsonGoods);
									}
								}
								jsonObject.put("goods", jsonGoodsArray);

								String strJson = jsonObject.toString();
								if (!strGoods.isEmpty()) {
									strGoods += ",";
								}
								strGoods += strJson;
							}
						}
						strGoods = "[" + strGoods + "]";

						NameValuePair param_goods = new BasicNameValuePair(
								"orders", strGoods);
						NameValuePair param_buyer = new BasicNameValuePair(
								"buyer", myApp.getLoginBh());
						NameValuePair param_sjname = new BasicNameValuePair(
								"sjname", strSjName);
						NameValuePair param_sjphone = new BasicNameValuePair(
								"sjphone", strSjPhone);
						NameValuePair param_sjaddress = new BasicNameValuePair(
								"sjaddress", strSjAddress);
						NameValuePair param_plotbh = new BasicNameValuePair(
								"plotbh", myApp.getPlotBh());
						NameValuePair param_buysrc = new BasicNameValuePair(
								"buysrc", "1");
						NameValuePair param_tgdg = new BasicNameValuePair(
								"tgdg", strTgdg);
						NameValuePair param_tgdgbh = new BasicNameValuePair(
								"tgdgbh", strTgdgBh);
						NameValuePair param_buyermc = new BasicNameValuePair(
								"buyermc", myApp.getLoginMc());

						// The order JSON goes in "orders"; the remaining fields give buyer,
						// receiver, plot and group-order details, with buysrc fixed to "1".
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(param_goods);
						params.add(param_buyer);
						params.add(param_sjname);
						params.add(param_sjphone);
						params.add(param_sjaddress);
						params.add(param_plotbh);
						params.add(param_buysrc);
						params.add(param_tgdg);
						params.add(param_tgdgbh);
						params.add(param_buyermc);

						String strUrl = myApp.getServerIp()
								+ "/xsdgAction!MobileSave.action";
						// The form body is URL-encoded as UTF-8 so non-ASCII names and addresses
						// are sent intact.
						HttpEntity entity = new UrlEncodedFormEntity(params,
								"UTF-8");
						HttpPost post = new HttpPost(strUrl);
						post.setEntity(entity);
						HttpClient client = new DefaultHttpClient();

						HttpResponse response = client.execute(post);

						String result = EntityUtils.toString(
								response.getEntity(), "UTF-8");
						// The response must hold sOrderBh, sSuccess and sMessage; if one is
						// missing getString throws and message 9 is sent. Only the exact text
						// "true" counts as success.
						JSONObject jsonResponse = new JSONObject(result);
						strOrderBh = jsonResponse.getString("sOrderBh");
						String strSuccess = jsonResponse.getString("sSuccess");
						strSaveReturnMsg = jsonResponse.getString("sMessage");

						if (strSuccess.equals("true")) {
							mHandler.sendEmptyMessage(7);
						} else {
							mHandler.sendEmptyMessage(8);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(9);
					}
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 returns a chosen address and 103 a newly entered one.
		// Request 201 returns a payment result, where "PayOk" equal to "1" clears the cart and
		// closes the screen.
		if (resultCode == RESULT_OK) {
			// Results other than RESULT_OK leave the address and cart unchanged.
			switch (requestCode) {
			case 101:
				// Request 101 carries the chosen address in the Name, Phone and Address extras,
				// the same keys request 103 uses.
				Bundle b = data.getExtras();
				textSjName.setText(b.getString("Name"));
				textSjPhone.setText(b.getString("Phone"));
				textSjAddress.setText(b.getString("Address"));
				break;
			case 201:
				Bundle b1 = data.getExtras();
				String strPayOk = b1.getString("PayOk");
				if (strPayOk.equals("1")) {
					bCartPay = true;
					buttonBuy.setVisibility(View.INVISIBLE);

					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);
					db.execSQL("delete from cart where xz=1");
					db.close();

					OrderActivity.this.setResult(RESULT_OK);
					OrderActivity.this.finish();
				}
				break;
			case 103:
				Bundle b4 = data.getExtras();
				String name = b4.getString("Name");
				String phone = b4.getString("Phone");
				String address = b4.getString("Address");
				textSjName.setText(name);
				textSjPhone.setText(phone);
				textSjAddress.setText(address);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends each selected row's number, quantity and attributes to the server, then rewrites or
	 * deletes the cart rows from its reply; reports message 1 on success and 6 on any exception.
	 */
	public void updateCart() {
		new Thread() {
			public void run() {
				try {
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							myApp.getSysDB(), null);
					Cursor cursor1 = db
							.rawQuery(
									"select id,wzbh,sl,sx_1,sx_2 from cart where xz=1",
									null);

					JSONArray jsonUpArray = new JSONArray();
					cursor1.moveToFirst();
					while (!cursor1.isAfterLast()) {
						JSONObject jsonUpjsonObject = new JSONObject();
						try {
							jsonUpjsonObject.put("bh", cursor1.getString(1));
							jsonUpjsonObject.put("sl", cursor1.getString(2));
							jsonUpjsonObject.put("sx_1", cursor1.getString(3));
							jsonUpjsonObject.put("sx_2", cursor1.getString(4));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jsonUpArray.put(jsonUpjsonObject);
						cursor1.moveToNext();
					}
					cursor1.close();

					// With no selected rows the server is not called and the list is built at
					// once, which yields an empty list.
					if (jsonUpArray.length() < 1) {
						mHandler.sendEmptyMessage(1);
						return;
					}

					String strJSON = jsonUpArray.toString();

					NameValuePair param_goods = new BasicNameValuePair("goods",
							strJSON);
					NameValuePair param_tgdg = new BasicNameValuePair("tgdg",
							strTgdg);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(param_goods);
					params.add(param_tgdg);

					String strUrl = myApp.getServerIp()
							+ "/sailwzAction!MobileUpdate.action";
					HttpEntity entity = new UrlEncodedFormEntity(params,
							"UTF-8");
					HttpPost post = new HttpPost(strUrl);
					post.setEntity(entity);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					String result = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					// The reply is a JSON array of items; the price and quantity come from the
					// "djs" and "sls" keys.
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String bh = object.getString("bh");
						String sellermc = object.getString("sellermc");
						String mc = object.getString("mc");
						String gg = object.getString("gg");
						String dw = object.getString("dw");
						String sx_1 = object.getString("sx_1");
						String sx_2 = object.getString("sx_2");
						String dj = object.getString("djs");
						String sl = object.getString("sls");
						String photo = object.getString("photo");
						String qsje = object.getString("qsje");
						String yfje = object.getString("yfje");

						// Only items that are on sale and have a price are kept; any other item is
						// deleted from the cart.
						if (object.getString("onsail").equals("是")
								&& !dj.equals("")) {
							// Rows match on item number and both attributes, so matching
							// unselected rows are also set to xz=1. je is computed by SQLite from
							// the two text values, e.g. sl "3" and dj "2.50" give 7.5.
							db.execSQL("update cart set xz=1,wzmc=?,gg=?,dw=?,dj=?,sl=?,je=?*?,photo=?,sellermc=?,qsje=?,yfje=?"
									+ " where  wzbh=? and sx_1=? and sx_2=?",
									new Object[] { mc, gg, dw, dj, sl, sl, dj,
											photo, sellermc, qsje, yfje, bh,
											sx_1, sx_2 });
						} else {
							db.execSQL("delete from cart where wzbh=? and sx_1=? and sx_2=?",
									new Object[] { bh, sx_1, sx_2 });
						}
					}

					db.close();

					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same cart cleanup as the title-bar back button; here the base class then closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bCartBuy) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
						myApp.getSysDB(), null);
				db.execSQL("delete from cart where xz=1");
				db.close();

				OrderActivity.this.setResult(RESULT_OK);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets or clears the translucent status bar flag on the window's layout parameters, leaving
	 * the other flags as they are.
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

	/**
	 * Wait indicator is an overlay layout in the page, shown during sync and list building.
	 */
	public void showWaitDialog() {
		layoutWait.setVisibility(View.VISIBLE);
	}

	public void closeWaitDialog() {
		layoutWait.setVisibility(View.GONE);
	}

	/**
	 * Required by XListView.IXListViewListener; both callbacks are left empty.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}

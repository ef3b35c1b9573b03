/*
 * Lists the keys for the current plot and house, fetched from the server, and lets the user store
 * them locally or request a temporary password. ListZl downloads on a worker thread into
 * listItemPage and reports through mHandler codes: 1 copies the page into listItem and refreshes
 * the list, 2 and 4 show failure toasts, 3 shows the password dialog, and 5 reports an empty
 * result. The right button replaces the tkkey table with every listed key and sets two preference
 * flags. The password button asks GetTmpPwd for the first key's door and floor, and the result can
 * be sent by WeChat or SMS. Pull-to-refresh reruns ListZl.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TkkeyActivity extends Activity implements
		XListView.IXListViewListener {

	/**
	 * Backing list of the adapter; it changes only inside handler case 1 on the main thread while
	 * the worker fills listItemPage, so the list on screen never changes mid-download.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();

	TextView textTitle;
	MyAdapter listItemAdapter;
	int nCurrentRow;

	MyApplication myApp;
	Dialog waitDialog;
	PopupWindow popupWindow;

	private Handler mHandler;

	// 钥匙列表
	XListView listViewZl;
	/**
	 * Text of the last password dialog, kept for its share buttons.
	 */
	String strTmpKey;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tkkey);
		// The translucent status flag only exists from KitKat onward, hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		((TextView) findViewById(R.id.textTitle)).setText("梯控钥匙");
		this.getIntent().getExtras();

		// Each key in the array fills the view id at the same position, so the two arrays must
		// stay in step.
		listItemAdapter = new MyAdapter(this, listItem,// 数据来源
				R.layout.itemtkkey,
				// 数据项的键
				new String[] { "dtbh", "building", "unit", "floor", "rqend" },
				// 对应的TextView ID
				new int[] { R.id.textViewItemDtbh, R.id.textViewItemBuilding,
						R.id.textViewItemUnit, R.id.textViewItemFloor,
						R.id.textViewItemRqend });
		myApp = (MyApplication) getApplication();
		nCurrentRow = -1;

		// Created in onCreate on the main thread, so every case below runs there and may touch
		// views; the worker threads only post codes.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Replaces rather than appends, so a refresh shows exactly the latest download
					// and an empty download clears the list.
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();

					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					break;
				case 2:
					Toast toast = Toast.makeText(TkkeyActivity.this,
							"获取数据失败，请重试!",
							Toast.LENGTH_LONG);
					toast.show();
					// Both indicators are stopped because a failure can follow either gesture.
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				case 3:// 生成临时密码
					// The password reply can arrive after the user has left, so no dialog is shown
					// on a finishing activity.
					if (TkkeyActivity.this.isFinishing()) {
						break;
					}
					// msg.obj is the full text built in GetTmpPwd, whether it carries success or
					// failure wording.
					strTmpKey = msg.obj.toString();
					XksoftAlertDialog dialogThree = new XksoftAlertDialog(
							TkkeyActivity.this, R.layout.view_alertdialogthree)
							.builder();
					dialogThree.setTitle("提示");
					dialogThree.setMsg(msg.obj.toString());
					dialogThree.setPositiveButton("发送微信",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									TkkeyActivity.this.sendWx(strTmpKey);
								}
							});
					dialogThree.setNegativeButton("发送短信",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									TkkeyActivity.this.sendSms(strTmpKey);
								}
							});
					dialogThree.setCancelButton("关  闭", null);
					dialogThree.show();
					break;
				case 4:
					Toast toastGetTmpPwd = Toast.makeText(TkkeyActivity.this,
							"获取临时密码失败，请重试!",
							Toast.LENGTH_LONG);
					toastGetTmpPwd.show();
					break;
				// Sent right after 1 when the server returns no rows, so the list is emptied first
				// and this toast follows.
				case 5:
					Toast toastNoTkkey = Toast.makeText(TkkeyActivity.this,
							"未授权或已到期,请联系物业!",
							Toast.LENGTH_LONG);
					toastNoTkkey.show();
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

		// 生成钥匙包
		Button imageButtonRight = (Button) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no keys there is nothing to write, so the stored table is left untouched.
				if (listItem.size() < 1) {
					XksoftAlertDialog dialogOne = new XksoftAlertDialog(
							TkkeyActivity.this).builder();
					dialogOne.setTitle("提示");
					dialogOne.setMsg("没有钥匙授权,无法生成 钥匙包!");
					dialogOne.setPositiveButton("确定", null);
					dialogOne.show();
					return;
				}

				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
						myApp.getSysDB(), null);
				// Wipes all previous rows so the table holds exactly the listed keys; each
				// inserted row is tagged with the current house number.
				db.execSQL("delete from tkkey");
				for (int i = 0; i < listItem.size(); i++) {
					HashMap<String, Object> map = listItem.get(i);
					String building = map.get("building").toString();
					String unit = map.get("unit").toString();
					String dtbh = map.get("dtbh").toString();
					String devsn=map.get("devsn").toString();
					String devmac=map.get("devmac").toString();
					String floor = map.get("floor").toString();
					String doorbh=map.get("doorbh").toString();
					String ekey = map.get("ekey").toString();
					String rqend = map.get("rqend").toString();
					// Placeholders bind in order, so the value array must follow the column list,
					// with doorbh and devtype last; every map key read here is set by ListZl.
					db.execSQL("insert into tkkey (yzbh,building,unit,dtbh,devsn,devmac,floor,ekey,rqend,doorbh,devtype) values (?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { myApp.getHouseBh(), building, unit,
									dtbh, devsn, devmac, floor, ekey, rqend,
									doorbh, map.get("devtype").toString() });
				}
				db.close();
				
				Context ctx = TkkeyActivity.this;
				SharedPreferences preferences = ctx.getSharedPreferences("evleno",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// commit writes synchronously, before the success dialog appears.
				editor.putString("showTksb", "1");
				editor.putString("showYbsb", "0");
	            editor.commit();

				XksoftAlertDialog alertDialogSm = new XksoftAlertDialog(
						TkkeyActivity.this).builder();
				alertDialogSm.setTitle("提示");
				alertDialogSm.setMsg("生成钥匙包成功");
				alertDialogSm.setPositiveButton("确定", null);
				alertDialogSm.show();
			}
		});
		
		//生成密码
        Button buttonPwd = (Button) findViewById(R.id.buttonPwd);
		buttonPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  try{
				if (listItem.size() < 1) 
					return;
				// Only the first key's door and floor are used; an empty door number sends no
				// request, and any error is only printed.
				String doorbh = listItem.get(0).get("doorbh").toString();
				String floor = listItem.get(0).get("floor").toString();
				if (doorbh.equals("")) return;
				GetTmpPwd(doorbh,floor);
			  } catch (Exception e) {
			    System.out.println("生成密码时出现错误");
		      }
			}
		});
		LinearLayout layoutPwd = (LinearLayout) findViewById(R.id.layoutPwd);
		// The password section is hidden when getQyTkpwd returns exactly 否.
		if (myApp.getQyTkpwd().equals("否"))
			layoutPwd.setVisibility(View.GONE);

		// 钥匙列表
		listViewZl = (XListView) findViewById(R.id.listViewZl);
		// Loading more is disabled because one request returns the whole list and onLoadMore does
		// nothing.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Positions past the end of the list are reported and ignored; other clicks have
				// no action.
				if ((index - 1) >= listItem.size()) {
					System.out.println("found index>size error");
					return;
				}
				
			}
		});

		ListZl();
	}

	/**
	 * Count and items come straight from the outer listItem, the same list passed to super, so
	 * both always agree; ids are just positions.
	 */
	public class MyAdapter extends SimpleAdapter {
		/**
		 * 
		 * @param context
		 * @param data
		 *            绑定的数据
		 * @param resource
		 *            绑定的布局文件ID
		 * @param from
		 *            映射的属性名
		 * @param to
		 *            映射布局文件的ID
		 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			return view;
		}

		/**
		 * 重写这个方法是为了让干预Item的id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	public void ListZl() {
		new Thread() {
			public void run() {
				try {
					// The plot and house numbers come from the application object and select which
					// keys are returned.
					String strURL = myApp.getServerIp()
							+ "/tkdoorAction!MobileList.action?plotbh="
							+ myApp.getPlotBh() + "&housebh="
							+ myApp.getHouseBh();
					HttpGet httpRequest = new HttpGet(strURL);
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");

					JSONArray array;
					JSONObject obj;
					HashMap<String, Object> map;

					array = new JSONArray(strResult);
					listItemPage.clear();
					// An empty array still sends 1 so the old rows are cleared, then sends 5 for
					// the message, and skips the loop.
					if (array.length() < 1) {
						mHandler.sendEmptyMessage(1);
						mHandler.sendEmptyMessage(5);
						return;
					}

					// Each object must carry all eleven fields; a missing one throws and the
					// handler gets 2.
					for (int ii = 0; ii < array.length(); ii++) {
						obj = array.getJSONObject(ii);
						map = new HashMap<String, Object>();
						map.put("id", obj.getString("id"));
						map.put("building", obj.getString("building"));
						map.put("unit", obj.getString("unit"));
						map.put("dtbh", obj.getString("dtbh"));
						map.put("devsn", obj.getString("devsn"));
						map.put("devmac", obj.getString("devmac"));
						map.put("devtype", obj.getString("devtype"));
						map.put("ekey", obj.getString("ekey"));
						map.put("doorbh", obj.getString("doorbh"));
						map.put("floor", obj.getString("floor"));
						map.put("rqend", obj.getString("rqend"));
						listItemPage.add(map);
					}
					mHandler.sendEmptyMessage(1);
					nCurrentRow = -1;
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// A pull-down simply reruns the full download.
		ListZl();
	}

	/**
	 * Left empty because pull-to-load is switched off in onCreate.
	 */
	@Override
	public void onLoadMore() {
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR sets only the translucent bit, and AND with its complement clears only that bit,
		// leaving the other window flags as they were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 读取临时密码
	public void GetTmpPwd(final String strDoorbh,final String strFloor) {
		new Thread() {
			public void run() {
				try {
					String strURL = myApp.getServerIp()
							+ "/tkdoorAction!GetTmpPwd.action?plotbh="
							+ myApp.getPlotBh() + "&doorbh=" + strDoorbh+"&floor="+strFloor;
					HttpGet httpRequest = new HttpGet(strURL);
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
					String strPwd = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");

					// An empty body still becomes a 3 message with failure text, so the user sees
					// the dialog either way; e.g. a body of 123456 becomes 临时密码:【123456#】 followed
					// by the notes.
					if (strPwd.equals(""))
						strPwd = "获取临时密码不成功!";
					else
						strPwd = "临时密码:【" + strPwd
								+ "#】\r\n勿忘输入#号键,当天有效!\r\n麦为社区欢迎您！";
					Message msgPwd = new Message();
					msgPwd.what = 3;
					msgPwd.obj = strPwd;
					mHandler.sendMessage(msgPwd);

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	// 发送微信---分享文字
	private void sendWx(String strText) {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		// Sends the text to a WeChat chat through the API held by the application object; the
		// description repeats the same text.
		textObj.text = strText;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = strText;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;// 发送到会话
		// 调用api接口发送数据到微信
		myApp.getWzfApi().sendReq(req);
	}

	/**
	 * Appends the current time in milliseconds to the prefix, e.g. text at 1700000000000 ms gives
	 * text1700000000000; a null prefix gives just the number.
	 */
	private String buildTransaction(String string) {
		return (null == string) ? String.valueOf(System.currentTimeMillis())
				: string + String.valueOf(System.currentTimeMillis());
	}

	// 发送短信
	private void sendSms(String strText) {
		// Opens the messaging app with the text prefilled and no recipient, leaving the choice to
		// the user.
		Intent intentSms = new Intent(Intent.ACTION_VIEW);
		intentSms.putExtra("sms_body", strText);
		intentSms.setType("vnd.android-dir/mms-sms");
		startActivity(intentSms);
	}

}

/*
 * Shows the door controllers the server allows this user to open, and lets the user open one
 * remotely or request a temporary password to share. ListZl, GetTmpPwd and OpenDoor each run one
 * HTTP GET on a new thread and report back only by posting an integer code to mHandler, which does
 * all UI work on the main thread. ListZl fills listItemPage off the main thread, and code 1 copies
 * it into listItem, the list the adapter and both button handlers read. A password result arrives
 * as code 3 and opens a dialog whose buttons pass the text to sendWx or sendSms.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpycActivity extends Activity implements
		XListView.IXListViewListener {
	/**
	 * Source of the server address, the login, plot and house numbers, the password-enabled flag
	 * and the SDK api object used by sendWx.
	 */
	MyApplication myApp;
	/**
	 * Keeps the text of the latest password dialog so its button listeners send the same text the
	 * dialog displays.
	 */
	String strTmpKey;
	private Handler mHandler;
	MyAdapter listItemAdapter;
	/**
	 * Rows shown by listItemAdapter; changed only inside handleMessage on the main thread, so the
	 * adapter never sees a half-built list.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled by the ListZl thread; cleared at the start of every load and copied into listItem
	 * only after a successful parse.
	 */
	ArrayList<HashMap<String, Object>> listItemPage=new ArrayList<HashMap<String, Object>>();
	XListView listViewZl;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);// 通知栏所需颜色
		}
				
		// 获取全局变量
		myApp = (MyApplication) getApplication();
		Bundle bunde = this.getIntent().getExtras();// 获得传进来的数据

		TextView textviewtitle = (TextView) this.findViewById(R.id.textTitle);
		textviewtitle.setText("蓝橙门禁");

		// 返回主菜单
		ImageButton btnleft = (ImageButton) this
				.findViewById(R.id.imageButtonLeft);
		btnleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpycActivity.this.finish();
			}
		});

		// 生成动态数组，加入数据
		// 生成适配器的ImageItem 与动态数组的元素相对应
		listItemAdapter = new MyAdapter(this, listItem,// 数据源
				R.layout.itemspsb,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "DeviceName", "rqend" },
				// ListItem的XML文件里面的两个TextView ID
				new int[] { R.id.textViewItemMc, R.id.textViewItemRq });

		// 异步消息处理
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes: 1 and 2 are list load success and failure, 3 and 4 are password text and
				// password failure, 5 and 6 are remote open success and failure.
				switch (msg.what) {
				case 1:
					// Replaces the rows instead of appending, so repeated refreshes never
					// duplicate doors; the adapter must be notified after the copy.
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());								
					break;
				case 2:
					// Stops the refresh indicator on failure as well, otherwise a failed
					// pull-to-refresh would keep showing as in progress.
					listViewZl.stopRefresh();
					Toast.makeText(SpycActivity.this, "获取钥匙失败，请重试!",
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					// A dialog cannot be shown once the activity's window is going away, so a late
					// reply after the user leaves is dropped.
					if (SpycActivity.this.isFinishing()) {
						break;
					}
					strTmpKey = msg.obj.toString();
					final XksoftAlertDialog dialog = new XksoftAlertDialog(
							SpycActivity.this, R.layout.view_alertdialogthree)
							.builder();
					dialog.setTitle("提示");
					dialog.setMsg(msg.obj.toString());
					dialog.setPositiveButton("发送微信", new OnClickListener() {
						@Override
						public void onClick(View v) {
							sendWx(strTmpKey);
						}
					});
					dialog.setNegativeButton("发送短信", new OnClickListener() {
						@Override
						public void onClick(View v) {
							sendSms(strTmpKey);
						}
					});
					dialog.setCancelButton("关  闭", null);
					dialog.show();
					break;
				case 4:
					Toast.makeText(SpycActivity.this, "获取临时密码失败，请重试!",
							Toast.LENGTH_LONG).show();
					break;
				case 5:
						Toast.makeText(SpycActivity.this, "远程开门成功",
								Toast.LENGTH_LONG).show();
						break;
				case 6:
					Toast.makeText(SpycActivity.this, "远程开门失败",
							Toast.LENGTH_LONG).show();	
					break;
				}
				super.handleMessage(msg);
			}
		};

		// 点击事件
		Button buttonPwd = (Button) this.findViewById(R.id.buttonPwd);
		buttonPwd.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) {// 重写监听
				// 获取门禁ID
				try {
					// With no doors loaded there is nothing to ask a password for, so no request
					// is sent.
					if (listItem.size() < 1) {
						return;
					}

					String strDoorId = "";

					// Joins every row's LocalDirectory with commas, so rows "A" and "B" give
					// "A,B"; the empty check keeps a comma off the front.
					for (int i = 0; i < listItem.size(); i++) {
						if (strDoorId.equals("")) {

						} else {
							strDoorId += ",";
						}

						strDoorId += listItem.get(i).get("LocalDirectory")
								.toString();
					}

					// 发送请求
					GetTmpPwd(strDoorId);
				} catch (Exception e) {
					System.out.println("开门时出现错误");
				}
			}
		});

		// 判断是否启用密码
		LinearLayout linlayoutPwd = (LinearLayout) this
				.findViewById(R.id.layoutPwd);
		// The password row is hidden when the application's flag equals "否"; any other value
		// leaves it visible.
		if (myApp.getQyMjpwd().equals("否")) {
			linlayoutPwd.setVisibility(View.GONE);
		}
		
		listViewZl = (XListView) findViewById(R.id.listViewZl);
		// Only pull-to-refresh is enabled; the list is always loaded whole, with no paging.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);			
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		
		// 发送请求
		ListZl();
	}
	
	@Override
	public void onRefresh() {
		ListZl();
	}
	
	@Override
	public void onLoadMore() {
		// Reloads the whole list just like a refresh.
		ListZl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 设置透明状态栏
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();

		// From Lollipop on, the window draws the status bar itself and takes its colour from
		// SysTitle; on KitKat only the translucent flag is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
			// Translucent status must be cleared for setStatusBarColor to take effect.
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			win.setStatusBarColor(getResources().getColor(R.color.SysTitle));// 通知栏所需颜色
		} else {
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	// 获取临时密码
	public void GetTmpPwd(final String strDoorId) {
		new Thread() {
			public void run() {
				try {
					String strUrl = myApp.getServerIp()
							+ "/sphoneAction!GetTmpPwdV2.action?userbh="
							+ myApp.getLoginBh() + "&doorId=" + strDoorId;

					HttpGet httpGet = new HttpGet(strUrl);
					HttpClient httpClient = new DefaultHttpClient();
					// 获得HttpResponse对象
					HttpResponse httpResp = httpClient.execute(httpGet);
					String strResult = EntityUtils.toString(httpResp
							.getEntity(), "UTF-8");

					// An empty reply is still sent as code 3, so the dialog shows the failure
					// text; code 4 is used only when the request or read throws.
					if (strResult.equals("")) {
						strResult="获取临时密码不成功!";
					} else {
						// 显示密码
						strResult = "临时密码:【" + "*" + strResult
								+ "*】\r\n" + "勿忘输入*号键,24小时内有效!\r\n"
								+ "蓝橙社区欢迎您！";
					}

					Message message = new Message();
					message.what = 3;
					message.obj = strResult;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	// 发送微信
	private void sendWx(String strMsg) {
		String text = strMsg;
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with "text" followed by the current millisecond count so each request
		// carries its own transaction id.
		req.transaction = this.buildTransaction("text"); 
		req.message = msg;
		// Sends to a single chat session rather than a shared feed.
		req.scene = SendMessageToWX.Req.WXSceneSession; 
		
		myApp.getWzfApi().sendReq(req);		
	}
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	// 发送短信
	private void sendSms(String body) {
		// A view intent with this type and an sms_body extra opens a messaging app with the text
		// already filled in; the user still chooses the recipient.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", body);
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}
	
	/**
	 * 查找可开启的控制器
	 */
	public void ListZl() {
		new Thread() {
			public void run() {
				try {
					String strUrl = myApp.getServerIp()
							+ "/spdoorAction!MobileList.action?userbh="
							+ myApp.getLoginBh() + "&plotbh="
							+ myApp.getPlotBh() + "&housebh="
							+ myApp.getHouseBh() + "&flagyc=1";

					HttpGet httpGet = new HttpGet(strUrl);
					HttpClient httpClient = new DefaultHttpClient();

					// 获得HttpResponse对象
					HttpResponse httpResp = httpClient.execute(httpGet);

					String result = EntityUtils.toString(
							httpResp.getEntity(), "UTF-8");

					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject;
					// Cleared before parsing, so a reply that fails halfway leaves only partial
					// rows here, and those are never copied because code 2 is sent instead.
					listItemPage.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);

						HashMap<String, Object> map = new HashMap<String, Object>();

						// getString throws if any of the six keys is missing, which turns the
						// whole load into a code 2 failure.
						map.put("LocalDirectory", jsonObject
								.getString("localdirectory"));
						map
								.put("DeviceName", jsonObject
										.getString("devicename"));
						map.put("DevDigest", jsonObject
								.getString("devdigest"));
						map.put("AppDigest", jsonObject.getString("appdigest"));
						map.put("MacAddress", jsonObject
								.getString("macaddress"));
						// rqend is kept twice: with the display prefix for the row text, and raw
						// under rqend2.
						map.put("rqend", "有效期:"+jsonObject
								.getString("rqend"));
						map.put("rqend2", jsonObject
								.getString("rqend"));
						
						listItemPage.add(map);
					}					
					
					// Posted only after every row parsed, so code 1 always follows a complete
					// listItemPage.
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * 远程启动开门
	 */
	public void OpenDoor(final String strDoorId) {
		new Thread() {
			public void run() {
				try {
					String strUrl = myApp.getServerIp()
							+ "/spdoorAction!OpenDoor.action?userbh="
							+ myApp.getLoginBh() + "&doorId=" + strDoorId;

					HttpGet httpGet = new HttpGet(strUrl);
					HttpClient httpClient = new DefaultHttpClient();
					// 获得HttpResponse对象
					HttpResponse httpResp = httpClient.execute(httpGet);
					String result = EntityUtils.toString(
							httpResp.getEntity(), "UTF-8");
					// Only the exact body "true" counts as opened; any other reply, including
					// empty, posts code 6.
					if (result.equals("true")) {
						 mHandler.sendEmptyMessage(5);
					} else {
						mHandler.sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}	
	
	// 重写SimpleAdapter
	public class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public int getCount() {
			// Counts and items come straight from listItem, which is the same list given to the
			// constructor in onCreate.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convert = super.getView(position, convertView, parent);

			final Button btnOpen = (Button) convert.findViewById(R.id.buttonOpen);
			// Row views are reused, so the position is stored on the button at every bind and read
			// back when clicked: tag 2 gives "2", then index 2.
			btnOpen.setTag(position);
			// A focusable button inside a list row would take focus away from the row itself.
			btnOpen.setFocusable(false);
			btnOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 重写监听
					int intPosition = Integer.parseInt(v.getTag().toString());
					// Opens one door by that row's LocalDirectory; the toast shows at once, before
					// the server answers with code 5 or 6.
					String strDoorId = listItem.get(intPosition).get("LocalDirectory").toString();
					OpenDoor(strDoorId);
					Toast.makeText(SpycActivity.this, "正在开门中...!",
							Toast.LENGTH_SHORT).show();
				}
			});
			return convert;
		}

	}

}

/*
 * Lets a resident open Bluetooth door locks using keys stored in a local SQLite table, and request
 * a one-day door password from the server. ListZl reads the zgkey rows on a worker thread and
 * hands them to the UI handler, which shows them in the list. If the table is empty the first
 * time, DownLoadZgkey refills it from the server and triggers a reload. An open either scans for a
 * nearby listed device (openDoor → scanDevices → scanCallback) or connects straight to a tapped
 * row (ControlDoor). openCallback then logs a successful open and may pay out a daily-capped
 * reward.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.intelligoo.sdk.LibDevModel;
import com.intelligoo.sdk.LibInterface;
import com.intelligoo.sdk.ScanCallback;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the XListView refresh listener, so a pull-down on the list reruns ListZl.
 */
public class ZgsbActivity extends Activity implements XListView.IXListViewListener{
	public static final int ROTATE_START = 100;
	public static final int ROTATE_STOP = 200;
	private DoorRotateHandler mRotateHandler;
	MyApplication myApp;
	TextView textViewStatus;
	XListView listViewZl;
	/**
	 * Rows currently shown by the adapter; it is only replaced on the UI thread, in handler
	 * message 1.
	 */
	ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list that ListZl fills on its worker thread; message 1 copies it into listItem in
	 * one step, so the adapter never sees a half-built list.
	 */
	ArrayList<HashMap<String, Object>> listItemPage=new ArrayList<HashMap<String, Object>>();
	MyAdapter listItemAdapter;
	BluetoothAdapter blueadapter;
	/**
	 * Date captured when the activity is created; DownLoadZgkey stores it as the key download
	 * date.
	 */
	String strDate=new JspCalendar().getDate();
	/**
	 * Device serial the scan must match; empty means any listed device whose key is in date may be
	 * opened.
	 */
	String strOpenSbid="";
	String strOpenSbmc="";
	/**
	 * Signal threshold from the chosen row's rssi column, as a positive number; empty means no
	 * threshold for a targeted open.
	 */
	String strOpenRssiLimit="";
	CountDownTimer timerCount;
	private Handler mHandler;
	Button buttonPwd;
	/**
	 * Text of the last temporary-password dialog, kept so the WeChat and SMS buttons send the same
	 * text.
	 */
	String strTmpKey="";
	/**
	 * Extra "1" opens the door automatically once keys load; "2" presses the password button. A
	 * missing extra counts as "0", meaning neither.
	 */
	String strStartAction;
	String strDoorRb;
	private View mDoorOpenView;
	/**
	 * True while a scan or connect is running; the rotate animation restarts itself only while
	 * this stays true.
	 */
	boolean isOpening = false;
	/**
	 * Set after the first automatic download, so an empty table triggers at most one download per
	 * activity.
	 */
	boolean bDownloadKey=false;
	/**
	 * Row of the last tapped open button; the targeted branch of scanCallback reads its key data
	 * from this row.
	 */
	int nPosition=0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tksb);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		mRotateHandler = new DoorRotateHandler(this);
		myApp = (MyApplication) this.getApplication();
		
		// getExtras() is used without a null check, so this activity expects to be started with an
		// extras bundle.
		Bundle bunde = this.getIntent().getExtras();
		strStartAction = bunde.getString("StartAction");
		strDoorRb = bunde.getString("DoorRb");
		if (strStartAction == null)
			strStartAction="0";
		if (strDoorRb == null)
			strDoorRb = "门禁";
		
		strOpenSbid="";
		strOpenSbmc="";
		strOpenRssiLimit="";
		
		TextView textViewTitle = (TextView) findViewById(R.id.textTitle);
		textViewTitle.setText("麦为" + strDoorRb);
		textViewStatus = (TextView) findViewById(R.id.textViewStatus);
		textViewStatus.setText("");
		
		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new ImageButton.OnClickListener() { 
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new ImageButton.OnClickListener() { 
			public void onClick(View v) { 
				Intent intent = new Intent();  
		        Bundle bunde = new Bundle();
		        bunde.putString("HelpFile", "helpzgsb.jpg");
		        intent.putExtras(bunde);
		        intent.setClass(ZgsbActivity.this, HelpActivity.class);  
                startActivityForResult(intent, 101);
			}
		});
		
		listItemAdapter = new MyAdapter(this,
				listItem,
				R.layout.itemzgsb,
				new String[] { "lockname","bz","rqend" },
				new int[] { R.id.textViewItemMc,R.id.textViewItemBz,R.id.textViewItemRq }
		);
		
		mDoorOpenView = findViewById(R.id.door_open_view);
		// Tapping the round view while idle clears any targeted device, so the scan accepts any
		// listed key. Tapping it again while busy only clears isOpening, which ends the rotation
		// after its current cycle.
		mDoorOpenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOpening) {
					strOpenSbid="";
					strOpenRssiLimit="";
					openDoor();
				} else {
					isOpening = false;
				}
			}
		});
		isOpening = false;
		mDoorOpenView.setDrawingCacheEnabled(true);
		
		// UI-thread handler that receives the results of every worker thread here; each msg.what
		// value below is sent by one of the background methods.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what) 
		        {
		        	// Keys loaded: publish the staged rows and end the pull-to-refresh. An empty
		        	// list means no valid key, and the user is told to contact property
		        	// management.
		        	case 1: 	
		        		listItem.clear();
		        		listItem.addAll(listItemPage);
				        listItemAdapter.notifyDataSetChanged();
				        listViewZl.stopRefresh();
				        listViewZl.setRefreshTime(new JspCalendar().getDateTime());
				        if(listItem.size()<1) {
				        	Toast.makeText(ZgsbActivity.this, "未授权或已到期,请联系物业!", Toast.LENGTH_LONG).show();
				        } else {
				        	if (strStartAction.equals("1")) {
				        		// Reset before opening so that later refreshes, which also deliver
				        		// message 1, do not open the door again.
				        		strStartAction = "0";
				        		openDoor();
				        	} else if (strStartAction.equals("2")) {
				        		buttonPwd.performClick();
				        	}
				        }
				        break;
		        	case 2: 
		        		Toast.makeText(ZgsbActivity.this, "获取钥匙失败，请重试!", Toast.LENGTH_LONG).show();
		        		listViewZl.stopRefresh();
		        		break;
		        	case 3: 
		        		Toast.makeText(ZgsbActivity.this, "正在开门中...!", Toast.LENGTH_SHORT).show();
		        		break;
		        	case 4: 
		        		Toast.makeText(ZgsbActivity.this, "调用开门失败", Toast.LENGTH_SHORT).show();
		        		break;
					// Sent by GetTmpPwd with the formatted password text in msg.obj. The finishing
					// check avoids showing a dialog on an activity that is closing.
					case 5:
						if (ZgsbActivity.this.isFinishing()) {
							break;
						}
						strTmpKey=msg.obj.toString();
						XksoftAlertDialog xksDialog=new XksoftAlertDialog(ZgsbActivity.this,R.layout.view_alertdialogthree).builder();
						xksDialog.setTitle("提示");
						xksDialog.setMsg(msg.obj.toString());
						xksDialog.setPositiveButton("发送微信", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendWx(strTmpKey);
							}
						});
						xksDialog.setNegativeButton("发送短信", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendSms(strTmpKey);
							}
						});
						xksDialog.setCancelButton("关  闭", null);
						xksDialog.show();
						break;
					case 6:
						Toast.makeText(ZgsbActivity.this, "获取临时密码失败，请重试!", Toast.LENGTH_LONG).show();
						break;
					// The first ListZl found no rows, so fetch keys from the server.
					case 88:
						DownLoadZgkey();
						break;
					// DownLoadZgkey finished writing the table, so read it again; bDownloadKey is
					// now true, so a second empty read shows the no-key toast instead of looping.
					case 89:
						ListZl();
						break;
					// Sent by payDoorBag after the server call; the reward dialog appears only
					// when the server granted gold, and its button opens the red-packet page for
					// the stored id.
					case 99:
						int iOpenDoorGold=myApp.getnOpenDoorGold();
						if (iOpenDoorGold>0) {
		                    XksoftBagDialog bagDialog=new XksoftBagDialog(ZgsbActivity.this).builder();
		                    bagDialog.setPositiveButton(new View.OnClickListener(){
		                        @Override
		                        public void onClick(View view) {
		                            Intent intent = new Intent();  
		                            Bundle bunde = new Bundle();
		                            bunde.putString("YzbagId", myApp.getOpenDoorRedbagId());
		                            intent.putExtras(bunde);
		                            intent.setClass(ZgsbActivity.this, BrowRedbagActivity.class);
		                            startActivity(intent);
		                        }
		                    });
		                    bagDialog.setNegativeButton(null);
		                    bagDialog.show();
						}
						break;
		        }
				
				super.handleMessage(msg);
			}
		};
		
		buttonPwd = (Button) findViewById(R.id.buttonPwd);
		buttonPwd.setOnClickListener(new Button.OnClickListener()
	   	 {//创建监听   
			public void onClick(View v) {   
				try {
					// Choose which door number to ask a password for. Row 0's door number is taken
					// first if its key is in date, even when it is "0". The loop then prefers the
					// first in-date row whose number is neither empty nor "0".
					if (listItem.size() < 1)
						return;
					
					//先查询当前门，如果当前门没有，再查询其他门，全没有提示
					String strDoorBh="";
					String strDate=new JspCalendar().getDate();
					String strRqEnd=listItem.get(0).get("rqend2").toString();
					// An empty end date means the key never expires; otherwise compareRq is true
					// while today is on or before the end day.
					boolean bFlag=strRqEnd.equals("") ? true : compareRq(strRqEnd,strDate);
					if (bFlag) {
						strDoorBh=listItem.get(0).get("doorbh").toString();
					}
					for (int x=0;x<listItem.size();x++) {
						strRqEnd=listItem.get(x).get("rqend2").toString();
						bFlag=strRqEnd.equals("") ? true : compareRq(strRqEnd,strDate);
						if (bFlag) {
							String strItemDoorBh=listItem.get(x).get("doorbh").toString();
							if (strItemDoorBh.equals("0") || strItemDoorBh.equals("")) continue;
							strDoorBh=strItemDoorBh;
							break;
						}
					}
					System.out.println("门号:"+strDoorBh);
					// An empty result means no in-date row had a door number at all, so no request
					// is made.
					if (strDoorBh.equals(""))
						Toast.makeText(ZgsbActivity.this, "无法生成临时密码，钥匙包没有配置门号!", Toast.LENGTH_LONG).show();
					else
						GetTmpPwd(strDoorBh);
				} catch (Exception e) {
					System.out.println("生成密码时出现错误");
				}
			}
		});
		LinearLayout layoutPwd = (LinearLayout) findViewById(R.id.layoutPwd);
		// The password section is hidden when the app setting for door passwords is the "no"
		// value, or when nobody is logged in, since GetTmpPwd sends the login number.
		if (myApp.getQyMjpwd().equals("否") || myApp.getLoginBh().equals(""))
			layoutPwd.setVisibility(View.GONE);
		
		listViewZl=(XListView) findViewById(R.id.listViewZl);
		// Only pull-to-refresh is enabled, which is why onLoadMore is empty.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		
		blueadapter=BluetoothAdapter.getDefaultAdapter();
		// A device with no Bluetooth adapter gets a one-time notice. blueadapter stays null, and
		// openDoor checks for that.
		if(blueadapter!=null){//判断智能手机是否支持蓝牙功能
			if(!blueadapter.isEnabled()){
	            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(enableBtIntent);   //打开蓝牙
	        }
		} else {
			  XksoftAlertDialog xks=new XksoftAlertDialog(ZgsbActivity.this).builder();
			  xks.setTitle("提示").setMsg("手机不支持蓝牙").setPositiveButton("确定",null).show();   
		}
		
		// The first load runs right away; the list fills in when message 1 arrives.
		ListZl();
	}

	@Override
	public void onRefresh() {
		ListZl();
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * SimpleAdapter that always reads the activity's listItem directly for count and items, and
	 * adds a per-row open button.
	 */
	public class MyAdapter extends SimpleAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			Button buttonOpen=(Button) view.findViewById(R.id.buttonOpen);
			// The row position travels in the tag because views are recycled; the click handler
			// reads it back instead of capturing a position that may be stale.
			buttonOpen.setTag(position);
			buttonOpen.setFocusable(false);
			// 绑定一个事件   
			buttonOpen.setOnClickListener(new Button.OnClickListener() { 
					public void onClick(View v) {   
						nPosition=Integer.parseInt(v.getTag().toString());
						
						try {
							String strDevSn=listItem.get(nPosition).get("devsn").toString();
							String strDevMac=listItem.get(nPosition).get("devmac").toString();
							String strDevType=listItem.get(nPosition).get("devtype").toString();
							String strEKey=listItem.get(nPosition).get("ekey").toString();
							String strRqEnd=listItem.get(nPosition).get("rqend2").toString();
							String strDate=new JspCalendar().getDate();
							
							// Expired keys are refused here before any Bluetooth work starts.
							boolean bFlag=strRqEnd.equals("") ? true : compareRq(strRqEnd,strDate);
							if (!bFlag) 
								Toast.makeText(ZgsbActivity.this, "开门失败，钥匙有效期失效", Toast.LENGTH_SHORT).show();
							else {
								strOpenSbid=listItem.get(nPosition).get("devsn").toString();
								strOpenSbmc=listItem.get(nPosition).get("lockname").toString();
								strOpenRssiLimit=listItem.get(nPosition).get("rssi").toString();
								// Rows without an rssi threshold connect directly, with no scan.
								// Rows with a threshold scan first, so the lock opens only when
								// the phone is close enough (see scanCallback).
								if (strOpenRssiLimit.equals("")) {
									if(!blueadapter.isEnabled())
										Toast.makeText(ZgsbActivity.this, "请先打开蓝牙!", Toast.LENGTH_SHORT).show();
									else {
										ControlDoor(strDevSn,strDevMac,strDevType,strEKey);
									}
								} else {
									openDoor();
								}
							}
						} catch (Exception e) {
							System.out.println("开门时出现错误");
						}
					}
			});
			
			return view;
		}
	}
	
	/**
	 * Starts a scan-based open: marks the activity busy, starts the spinning animation through the
	 * handler, then begins scanning. With Bluetooth off or missing, it only shows a toast.
	 */
	public void openDoor() {
		///开门
        if(blueadapter == null || !blueadapter.isEnabled()) 
			Toast.makeText(ZgsbActivity.this, "请先打开蓝牙!", Toast.LENGTH_SHORT).show();
        else {
        	isOpening = true;
        	mRotateHandler.sendEmptyMessage(ROTATE_START);
        	scanDevices();            
        }
	}
	
	/**
	 * Static with a weak reference, so queued rotate messages do not keep a destroyed activity in
	 * memory. A cleared reference simply drops the message.
	 */
	private static class DoorRotateHandler extends Handler{
        private final WeakReference<ZgsbActivity> doorFragmentReference;

        public DoorRotateHandler(ZgsbActivity doorFragment){
            doorFragmentReference = new WeakReference<>(doorFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZgsbActivity zgsbActivity = doorFragmentReference.get();
            if(zgsbActivity != null){
                switch (msg.what){
                    case ROTATE_START:
                        zgsbActivity.startRotateDoorOpenView();
                        break;
                    case ROTATE_STOP:
                        // Stopping only clears the flag; the running animation completes its cycle
                        // and then does not restart.
                        zgsbActivity.isOpening = false;
                        break;
                }
            }
        }
    }
	
	/**
	 * Runs one cycle of the rotate animation. Its end listener posts ROTATE_START again while
	 * isOpening is true, which gives a continuous spin without a repeating animation.
	 */
	private void startRotateDoorOpenView() {
		stopRotateDoorSwitchView();
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.door_open_rotate_anim);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                if(isOpening){
                	mRotateHandler.sendEmptyMessage(ROTATE_START);
                }
            }
        });
        mDoorOpenView.startAnimation(rotateAnim);
	}
	
	private void stopRotateDoorSwitchView() {
		mDoorOpenView.clearAnimation();
    }
	
	/**
	 * Reads every zgkey row into listItemPage on a new thread and reports through mHandler: 1 when
	 * rows are ready (or when the table is still empty after a download), 88 for the first empty
	 * read, and 2 on any exception.
	 */
	public void ListZl()
	{
		new Thread()
		{
			public void run()
			{
				try {
					listItemPage.clear();
					
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
					Cursor cursor = db.rawQuery("select id,building,unit,lockname,devsn,devmac,ekey,rqend,yzbh,devtype,doorbh,rssi from zgkey order by id", null);
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", cursor.getString(0));
						map.put("building", cursor.getString(1));
						map.put("unit", cursor.getString(2));
						map.put("lockname", cursor.getString(3));
						map.put("devsn", cursor.getString(4));
						map.put("devmac", cursor.getString(5));
						map.put("ekey", cursor.getString(6));
						// rqend is the display text with a prefix; rqend2 keeps the raw end date
						// that compareRq parses.
						map.put("rqend", "有效期:"+cursor.getString(7));
						map.put("rqend2", cursor.getString(7));
						map.put("yzbh", cursor.getString(8));
						map.put("devtype", cursor.getString(9));
						map.put("doorbh", cursor.getString(10));
						map.put("rssi", cursor.getString(11));
						// Row subtitle built from the building and unit columns.
						map.put("bz", cursor.getString(1)+"栋"+cursor.getString(2)+"单元");
						
						listItemPage.add(map);
						cursor.moveToNext();
					}
					cursor.close();
					db.close();
					
					if (listItemPage.size()<1) {
						if (!bDownloadKey) {
							bDownloadKey=true;
							mHandler.sendEmptyMessage(88);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	/**
	 * 沉浸式状态栏
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Lollipop and later colour the status bar directly. KitKat only gets a translucent bar,
		// and the tint manager set up in onCreate paints behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        window.setStatusBarColor(getResources().getColor(R.color.SysTitle));
		} else {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	/**
	 * Starts a 15-second countdown that stops the scan if nothing suitable is found, then asks the
	 * SDK to scan. Any non-zero return is treated as failure and shown with its code.
	 */
	private void scanDevices() {
		Toast.makeText(ZgsbActivity.this, "扫描开门中...!", Toast.LENGTH_SHORT).show();
		startCountDownTime(15);
		int res = LibDevModel.scanDevice(this,true,4000,scanCallback);
		if (res!= 0) {
			isOpening = false;
			Toast.makeText(this, "扫描门禁设备失败:" + res, Toast.LENGTH_SHORT).show();
		}
	}

	private ScanCallback scanCallback = new ScanCallback() {
	    @Override
	    public void onScanResult(ArrayList<String> devSnList,ArrayList<Integer> rssiVals) {}
	
	    @Override
	    public void onScanResultAtOnce(final String devSn, final int rssi) {
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
					try {
						System.out.println("找到设备devSn:" + devSn + ",rssi:" + rssi);
						mRotateHandler.sendEmptyMessage(ROTATE_STOP);
						
						if (devSn == null || devSn.equals("")) return;
						if (listItem == null || listItem.isEmpty()) return;
						
						boolean bLxSjfw=false;
						// Untargeted scan: the first row with this serial decides. A signal below
						// the row's threshold flags "move closer" and keeps looking. Otherwise the
						// loop ends, and the door opens only if that key is in date.
						if (strOpenSbid.equals("")) {
							for (int i=0; i<listItem.size(); i++) {
								if (listItem.get(i).get("devsn").toString().equals(devSn)) {
									String strDevSn=listItem.get(i).get("devsn").toString();
									String strDevMac=listItem.get(i).get("devmac").toString();
									String strDevType=listItem.get(i).get("devtype").toString();
									String strEKey=listItem.get(i).get("ekey").toString();
									String strRqEnd=listItem.get(i).get("rqend2").toString();
									String strRssi=listItem.get(i).get("rssi").toString();
									
									// The threshold is stored positive and compared negated. For
									// example rssi "80" gives a limit of -80: a reading of -85 is
									// too weak, while -70 proceeds.
									if (!strRssi.equals("") && rssi<Integer.parseInt(strRssi)*-1) {
										bLxSjfw=true;
										System.out.println("设备:"+strDevSn+",信号太差:"+rssi);
									} else {
										String strDate=new JspCalendar().getDate();
										boolean bFlag=strRqEnd.equals("") ? true : compareRq(strRqEnd,strDate);
										if (bFlag) {
											strOpenSbid=listItem.get(i).get("devsn").toString();
											strOpenSbmc=listItem.get(i).get("lockname").toString();
											// Stopping the scan and the countdown before
											// connecting keeps the timer's onFinish from sending
											// ROTATE_STOP or stopping the scan later.
											LibDevModel.stopScanDevice();
											timerCount.cancel();
											ControlDoor(strDevSn,strDevMac,strDevType,strEKey);
										}
										bLxSjfw=false;
										break;
									} 
								}
							}
						} else {
							// Targeted scan: only the serial chosen from the tapped row counts,
							// and its key data is taken from row nPosition.
							if (strOpenSbid.equals(devSn)) {
								if (!strOpenRssiLimit.equals("") && rssi<Integer.parseInt(strOpenRssiLimit)*-1) {
									bLxSjfw=true;
									System.out.println("设备:"+devSn+",信号太差:"+rssi);
								} else {
									String strDevSn=listItem.get(nPosition).get("devsn").toString();
									String strDevMac=listItem.get(nPosition).get("devmac").toString();
									String strDevType=listItem.get(nPosition).get("devtype").toString();
									String strEKey=listItem.get(nPosition).get("ekey").toString();
									LibDevModel.stopScanDevice();
									timerCount.cancel();
									ControlDoor(strDevSn,strDevMac,strDevType,strEKey);
								}
							}
						}
						if (bLxSjfw) {
							textViewStatus.setText("请再靠近点扫描!");
						}
					}catch (Exception e) {
						textViewStatus.setText("请靠近门禁设备扫描!");
					}
	            }
	        });
	    }
	};
	
	/**
	 * Builds the SDK device model from one key row and asks the SDK to open it. A zero return only
	 * means the request was accepted; the outcome arrives later in openCallback. A non-numeric
	 * device type is caught and reported in the status text.
	 */
	private void ControlDoor(String strDevSn,String strDevMac,String strDevType,String strEKey) {
		try {
			textViewStatus.setText("开门中...!");

            //设备信息
            LibDevModel libDevModel = new LibDevModel();
            libDevModel.devSn = strDevSn;
            libDevModel.devMac = strDevMac;
            libDevModel.devType = Integer.parseInt(strDevType);
            libDevModel.eKey = strEKey;

			int res = LibDevModel.controlDevice(this, 0, libDevModel, null, openCallback);
			if (res == 0) {
				isOpening = true;
			} else {
				textViewStatus.setText("开锁执行失败,代码:"+res);
			}
		} catch (Exception e) {
			textViewStatus.setText("开门执行出现错误");
		}
	}
	
	private LibInterface.ManagerCallback openCallback = new LibInterface.ManagerCallback() {
        @Override
        public void setResult( final int result, Bundle params) {
            runOnUiThread(new Runnable() {
                public void run() {
                	isOpening = false;
                    if (result == 0){
        				textViewStatus.setText("开门成功");
        				SaveMjrz();
        				if (!myApp.getOpenDoorGold().equals("") && !myApp.getOpenDoorGold().equals("0") && !myApp.getOpenDoorGoldCs().equals("")) {
        					SharedPreferences mySharedPreferences = getSharedPreferences("evleno", 0); 
        					String strDoorDate = mySharedPreferences.getString("OpenDoorGold", "");
        					String strDoorCount = mySharedPreferences.getString("OpenDoorGoldCs", "0");
        					String strDate=new JspCalendar().getDate();
        					int iCount=1;
        					if (strDoorDate.equals(strDate)) {
        						iCount=Integer.parseInt(strDoorCount);
        						if (iCount>=Integer.parseInt(myApp.getOpenDoorGoldCs()))
        							return;
        						iCount++;
        					}
        					strDoorCount=Integer.toString(iCount);
        					SharedPreferences.Editor editor = mySharedPreferences.edit(); 
        					editor.putString("OpenDoorGold", strDate);
        					editor.putString("OpenDoorGoldCs", strDoorCount);
        					editor.commit(); 
        					payDoorBag();
        				} 
        			} else {
        				textViewStatus.setText("开门失败,代码:"+result+",请检查蓝牙设备情况!");
        			}
                }
            });
        }
    };
    
    /**
     * Replaces timerCount on every scan. Only onFinish does any work: it stops the scan and the
     * spin after time seconds.
     */
    private void startCountDownTime(final long time){
    	timerCount = new CountDownTimer(time * 1000, 1000) {
			@Override public void onTick(long millisUntilFinished) {}
			@Override public void onFinish() {
				LibDevModel.stopScanDevice();
        		mRotateHandler.sendEmptyMessage(ROTATE_STOP);
        		System.out.println("到计时结束");
			}
		};
		timerCount.start();
    }
    
    /**
     * Compares two date strings by day, with time set to midnight: false only when str1 is before
     * str2. A key whose end day is today therefore still counts as valid.
     */
    public boolean compareRq(String str1,String str2){
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Calendar cal1=Calendar.getInstance();
    	Calendar cal2=Calendar.getInstance();
		try {
			cal1.setTime(sdf.parse(str1+" 00:00:00"));
	    	cal2.setTime(sdf.parse(str2+" 00:00:00"));
		} catch (ParseException e) {
			System.err.println("格式不正确");
		}

    	int result=cal1.compareTo(cal2);
    	if(result==0){
    	}else if(result<0){
    		return false;
    	}else{
    	}
    	return true;
    }
	
    /**
     * Fetches a temporary password for one door on a worker thread and sends the dialog text as
     * message 5, or message 6 on any network or read error. An empty body becomes a failure text,
     * still shown through message 5.
     */
    public void GetTmpPwd(final String strDoorbh)
	{
		new Thread()
		{
			public void run()
			{
				try {
					String strPath=myApp.getServerIp()+"/zgdoorAction!GetTmpPwd.action?userbh="+myApp.getLoginBh()+"&plotbh="+myApp.getPlotBh()+"&housebh="+myApp.getHouseBh()+"&doorbh="+strDoorbh;
					HttpGet httpGet=new HttpGet(strPath);
					HttpResponse httpResponse=new DefaultHttpClient().execute(httpGet);
					String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					if (strResult.equals(""))
						strResult="获取临时密码不成功!";
					else
						strResult="临时密码:【#"+strResult+"#】\r\n勿忘输入#号键,当天有效!\r\n麦为社区欢迎您！";
					
					Message msg = new Message();
					msg.what=5;
					msg.obj=strResult;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}
	
	/**
	 * Shares the text as a plain WeChat text message through the app's registered API, sent to a
	 * chat session rather than the timeline.
	 */
	private void sendWx(String strMsg) {
		WXTextObject textObj = new WXTextObject();
        textObj.text = strMsg;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = strMsg;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene =SendMessageToWX.Req.WXSceneSession;	//分享朋友圈：WXSceneTimeline，发好友：WXSceneSession
        
        myApp.getWzfApi().sendReq(req);
	}
	
	/**
	 * The transaction id is the type plus the current millisecond time, so each request gets a
	 * distinct id.
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	/**
	 * Opens the system SMS composer with the text prefilled through the sms_body extra; the user
	 * still has to choose the recipient.
	 */
	private void sendSms(String strMsg) {
		Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.putExtra("sms_body",strMsg);//输入的内容
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
	}
	
	/**
	 * Posts an open-log record to the server on a worker thread; skipped when nobody is logged in.
	 * strOpenSbid and strOpenSbmc are read when the thread runs. The response is read and
	 * discarded, and errors are only printed.
	 */
	private void SaveMjrz() {
		if (myApp.getLoginBh().equals("")) return;
		
		new Thread()
		{
			public void run()
			{
				try {
					BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("loginbh", myApp.getLoginBh());
					BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("plotbh", myApp.getPlotBh());
					BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("housebh", myApp.getHouseBh());
					BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("devsn", strOpenSbid);
					BasicNameValuePair basicNameValuePair5 = new BasicNameValuePair("devmc", strOpenSbmc);
					BasicNameValuePair basicNameValuePair6 = new BasicNameValuePair("loginname", myApp.getLoginName());
					BasicNameValuePair basicNameValuePair7 = new BasicNameValuePair("devrb", "智果");
					BasicNameValuePair basicNameValuePair8 = new BasicNameValuePair("rb", strDoorRb);
					
					List<BasicNameValuePair> basicValuePairs = new ArrayList<BasicNameValuePair>();
					basicValuePairs.add(basicNameValuePair1);
					basicValuePairs.add(basicNameValuePair2);
					basicValuePairs.add(basicNameValuePair3);
					basicValuePairs.add(basicNameValuePair4);
					basicValuePairs.add(basicNameValuePair5);
					basicValuePairs.add(basicNameValuePair6);
					basicValuePairs.add(basicNameValuePair7);
					basicValuePairs.add(basicNameValuePair8);
					String strPath=myApp.getServerIp()+"/mjrzAction!mobileSave.action";
					UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(basicValuePairs, "UTF-8");
					
					HttpPost httpPost=new HttpPost(strPath);
					httpPost.setEntity(urlEncodedFormEntity);
					HttpResponse httpResponse=new DefaultHttpClient().execute(httpPost);
					EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

    /**
     * Asks the server for a door-open reward. The stored gold and packet id are cleared first, so
     * message 99 never shows a reward from an earlier open. They are set only when the server pays
     * more than zero. Any error skips message 99 entirely.
     */
    public void payDoorBag() {
    	if (myApp.getLoginBh().equals("")) return;
    	myApp.setnOpenDoorGold(0);
    	myApp.setOpenDoorRedbagId("");
    	new Thread() {
		    public void run() {
		    	try {
					String strPath=myApp.getServerIp()+"/redbagAction!MobilePay.action?plotbh="+myApp.getPlotBh()+"&loginbh="+myApp.getLoginBh()+"&housebh="+myApp.getHouseBh();
					HttpGet httpGet=new HttpGet(strPath);
					HttpResponse httpResponse=new DefaultHttpClient().execute(httpGet);
					JSONObject obj=new JSONObject(EntityUtils.toString(httpResponse.getEntity(),"UTF-8"));
					int iGold=obj.getInt("iPayGold");
					String strBagId=obj.getString("sId");
                    if (iGold>0) {
                    	myApp.setOpenDoorRedbagId(strBagId);
                    	myApp.setnOpenDoorGold(iGold);
                    }
					mHandler.sendEmptyMessage(99);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		}.start();
    }
    
    /**
     * Downloads this house's key list as a JSON array. It empties zgkey and inserts one row per
     * element, stamped with the current house number, then records the download in shared
     * preferences and the app object. It then posts 89 to reload, or 2 on any error.
     */
    public void DownLoadZgkey()
	{
		new Thread()
		{
			public void run()
			{
				try {
					String strPath=myApp.getServerIp()+"/zgdoorAction!MobileList.action?plotbh="+myApp.getPlotBh()+"&housebh="+myApp.getHouseBh();
					HttpGet httpGet=new HttpGet(strPath);
					HttpResponse httpResponse=new DefaultHttpClient().execute(httpGet);
					JSONArray arr=new JSONArray(EntityUtils.toString(httpResponse.getEntity(),"UTF-8"));
					
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
					// All old rows are removed before inserting, so the table then holds only the
					// server's list. An error before this line leaves the old rows as they were.
					db.execSQL("delete from zgkey");
					
					for (int i = 0; i < arr.length(); i++) {
					    JSONObject obj=arr.getJSONObject(i);
					    String strBuilding=obj.getString("building");
					    String strUnit=obj.getString("unit");
					    String strLockname=obj.getString("lockname");
					    String strDevsn=obj.getString("devsn");
					    String strDevmac=obj.getString("devmac");
					    String strDevtype=obj.getString("devtype");
					    String strEKey=obj.getString("ekey");
					    String strRqend=obj.getString("rqend");
					    String strDoorBh=obj.getString("doorbh");
					    String strRssi=obj.getString("rssi");
					    
					    String sql = "insert into zgkey (yzbh,building,unit,lockname,devsn,devmac,devtype,ekey,rqend,doorbh,rssi) values ";
					    sql += "(?,?,?,?,?,?,?,?,?,?,?)";
					    db.execSQL(sql, new Object[] { myApp.getHouseBh(), strBuilding, strUnit, strLockname, strDevsn, strDevmac, strDevtype, strEKey, strRqend, strDoorBh, strRssi });
					}
					db.close();
					
					SharedPreferences mySharedPreferences = getSharedPreferences("evleno", 0); 
					SharedPreferences.Editor editor = mySharedPreferences.edit(); 
					// Marks this key type as the one to show, clearing the other two flags, and
					// stores the date, plot and house the keys belong to.
					editor.putString("showZgsb", "1");
					editor.putString("showMdsb", "0");
					editor.putString("showSpsb", "0");
					editor.putString("DownloadZgkeyDate", strDate);
					editor.putString("DownloadZgkeyPlotBh", myApp.getPlotBh());
					editor.putString("DownloadZgkeyHouseBh", myApp.getHouseBh());
					editor.commit(); 
					
					myApp.setShowZgsb("1");
					System.out.println("下载智果门禁完成");
					
					mHandler.sendEmptyMessage(89);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
}

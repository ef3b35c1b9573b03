/*
 * Lists the door locks registered for the current house and operates them over Bluetooth through
 * TTLockClient. ListZl fetches the lock list with a background HTTP POST into listItemPage, and
 * mHandler message 1 then copies it into listItem on the main thread, where the adapter reads it.
 * Tapping the door view scans for a nearby lock whose MAC matches a listed row and opens it. Row
 * buttons either open that row's lock directly or show a menu of fingerprint, passcode, IC card
 * and clock actions for the row stored in nPosition. The header button scans for a lock in setting
 * mode, initializes it, registers it with the server and reloads the list.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.entity.LockError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class OwnerSnsbActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Pull-to-refresh list of locks; refresh is enabled and paging is turned off in onCreate.
	 */
	XListView listViewZl;

	/**
	 * Rows the adapter shows, each a map with keys lockalias, lockid, keyid, lockdata and lockmac;
	 * it is only replaced inside handler case 1, which runs on the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list filled by the ListZl worker thread, so the adapter's data changes only when
	 * handler case 1 copies it across on the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
	MyAdapter listItemAdapter;

	TextView textViewStatus;

	/**
	 * Main-thread handler that worker threads and callbacks post codes to: ROTATE_START and
	 * ROTATE_STOP drive the spinner, 1 and 2 are list load results, and 3 and 4 are lock
	 * registration results.
	 */
	private Handler mHandler;
	/**
	 * Kept at 100 and 200 so they never collide with the result codes 1 to 4 handled by the same
	 * switch.
	 */
	public static final int ROTATE_START = 100;
	public static final int ROTATE_STOP = 200;
	/**
	 * Acts as a busy spinner while rotating; clicking it starts a proximity scan-and-open.
	 */
	private View mDoorOpenView;
	/**
	 * True while the spinner should keep turning; onAnimationEnd restarts the animation while it
	 * holds, and the door view click ignores taps while it is set.
	 */
	boolean isOpening = false;
	/**
	 * Row index of the last tapped row button; menu actions read listItem at this index when they
	 * run, not when the menu was opened.
	 */
	int nPosition = 0;
	
	/**
	 * At most one menu is kept; ShowPzMenu dismisses and drops the previous one before building a
	 * new one.
	 */
	PopupWindow popupPzmenu; 

	MyApplication myApp;
	BluetoothAdapter blueadapter;
	/**
	 * Lock id and alias of the lock matched by scanDevices, sent in the access log after a
	 * successful unlock; they start empty and are not set when a row's open button is used.
	 */
	String strOpenDevSn;
	String strOpenDevMc;

	/**
	 * Replaced by every startCountDownTime call; scan callbacks cancel the current timer when they
	 * stop scanning early, so its onFinish does not report "not found".
	 */
	CountDownTimer timerCount;
	private View rootView;
	
	boolean bInWork=false;

	/**
	 * Wires the views, prepares the lock Bluetooth service, asks for Bluetooth to be enabled and
	 * starts the first list load. mHandler is assigned after the click listeners that use it,
	 * which is fine because those only fire after onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ownersnsb);
		// From KitKat on, the status bar is tinted with the SysTitle colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysTitle);
			
		}
		myApp = (MyApplication) this.getApplication();
		strOpenDevSn="";
		strOpenDevMc="";
		TextView textViewTitle = (TextView) findViewById(R.id.textTitle);
		textViewTitle.setText("麦为房门");
		// Must run before any scan or lock call made from this screen; onDestroy stops the
		// service.
		TTLockClient.getDefault().prepareBTService(OwnerSnsbActivity.this);// 初始化锁服务
		// Only lockalias is bound by SimpleAdapter; the two row buttons are wired in
		// MyAdapter.getView.
		listItemAdapter = new MyAdapter(this, listItem,
				R.layout.itemownersnsb, new String[] { "lockalias" }, new int[] { R.id.textViewItemMc });

		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft); // 返回
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button imageButtonRight = (Button) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts the setup flow; if no lock in setting mode turns up within 15 seconds,
				// the timer stops the scan and the spinner.
				startCountDownTime(15);// 开始倒计时15秒钟
				mHandler.sendEmptyMessage(ROTATE_START);
				textViewStatus.setText("扫描门禁设备中...!");
				TTLockClient.getDefault().startScanLock(new com.ttlock.bl.sdk.callback.ScanLockCallback() {

					@Override
					public void onScanLockSuccess(ExtendedBluetoothDevice device) {
						System.out.println("找到蓝牙锁:"+device.getName());
						// Only locks in setting mode are taken; any other lock found is ignored
						// and the scan keeps going.
						if(device.isSettingMode()){
							System.out.println("锁处于设置状态");
							TTLockClient.getDefault().stopScanLock();
							// Cancelling the timer here stops its onFinish from later overwriting
							// the status with the not-found message.
							timerCount.cancel();
							textViewStatus.setText("找到锁,初始化中....");
							mHandler.sendEmptyMessage(ROTATE_STOP);
							TTLockClient.getDefault().initLock(device, new com.ttlock.bl.sdk.callback.InitLockCallback() {
								@Override
								public void onInitLockSuccess(String lockData, int specialValue) {
									textViewStatus.setText("锁初始化成功");
									//产生锁后台别名
									String alias=myApp.getHouseAlias();
									if(alias.equals("")){
										alias=myApp.getHouseBh();
									}
									//保存锁信息至服务器
									lockInit(lockData,alias+"门锁");
								}

								@Override
								public void onFail(LockError error) {
									new XksoftAlertDialog(OwnerSnsbActivity.this)
									.builder()
									.setTitle("提示")
									.setMsg("锁初始化失败，请重试!")
									.setPositiveButton("确定", null).show();
								}
							});
						}
					}

					@Override
					public void onFail(LockError error) {
						
						new XksoftAlertDialog(OwnerSnsbActivity.this)
						.builder()
						.setTitle("提示")
						.setMsg("没扫描到锁，请重试!")
						.setPositiveButton("确定", null).show();
					}
				});
			}

		});

		listViewZl = (XListView) this.findViewById(R.id.listViewZl);
		// Paging is off, which is why onLoadMore is empty.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);

		mDoorOpenView = (View) findViewById(R.id.door_open_view);
		mDoorOpenView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Guard against starting a second scan while one is already running.
				if (!isOpening) {
					ScanDoor();
				}
			}
		});
		
		isOpening = false;
		mDoorOpenView.setDrawingCacheEnabled(true);

		// Created on the main thread so handleMessage runs on the UI thread; the worker threads in
		// ListZl and lockInit touch views only by posting here.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ROTATE_START:
					isOpening = true;
					startRotateDoorOpenView();
					break;
				case ROTATE_STOP:
					isOpening = false;
					stopRotateDoorSwitchView();
					break;
				case 1: // 获取锁列表成功
					// Rows are replaced wholesale, then the refresh indicator stops and is stamped
					// with the current time.
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					XkCalendar xkc = new XkCalendar();
					listViewZl.setRefreshTime(xkc.getDateTime());
					break;
				case 2: // 获取锁列表失败
					Toast toast = Toast.makeText(OwnerSnsbActivity.this,
							"获取钥匙失败，请重试!", Toast.LENGTH_LONG);
					toast.show();
					listViewZl.stopRefresh();
					break;
				case 3: // 初始化成功
					textViewStatus.setText("初始化成功!");
					// Reloads the list so the lock just registered on the server appears.
					ListZl();
					break;
				case 4: // 初始化失败
					textViewStatus.setText("初始化失败!");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		textViewStatus = (TextView) findViewById(R.id.textViewStatus);
		textViewStatus.setText("");
		
		// getDefaultAdapter returns null on devices without Bluetooth. The enable request is fire
		// and forget (onActivityResult only calls super), so ScanDoor checks isEnabled again on
		// every tap.
		blueadapter = BluetoothAdapter.getDefaultAdapter();
		if (blueadapter != null) {
			if (!blueadapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(enableBtIntent);
			}
		} else {
			new XksoftAlertDialog(OwnerSnsbActivity.this).builder()
					.setTitle("提示").setMsg("手机不支持蓝牙")
					.setPositiveButton("确定", null).show();
		}
		
		//显示锁列表
		ListZl();

	}

	/**
	 * 扫描开
	 */
	public void ScanDoor() {
		// Needs a present, enabled adapter; otherwise only a status message is shown and no scan
		// starts.
		if (blueadapter == null || !blueadapter.isEnabled()) {
			textViewStatus.setText("请先打开手机蓝牙,再重试!");
		} else {
			isOpening = true;
			mHandler.sendEmptyMessage(ROTATE_START);
			scanDevices();
		}
	}

	/**
	 * SimpleAdapter whose count and items come from the outer listItem rather than from the list
	 * passed in; onCreate passes that same list, so the two agree. Item ids are simply positions.
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		public int getCount() {
			return listItem.size();
		};

		public Object getItem(int position) {
			return listItem.get(position);
		};

		public long getItemId(int position) {
			return position;
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			final Button button = (Button) view.findViewById(R.id.buttonOpen);
			// The position is stored as a tag because recycled row views get a new position; the
			// listener reads the tag at click time. Non-focusable buttons keep the list row itself
			// clickable.
			button.setTag(position);
			button.setFocusable(false);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nPosition=Integer.parseInt(v.getTag().toString());
					try {
						// A row lacking lockdata or lockmac throws, which is caught and only
						// printed, so nothing happens on screen.
						final String strLockData=listItem.get(nPosition).get("lockdata").toString();
						final String strMac=listItem.get(nPosition).get("lockmac").toString();
						OwnerSnsbActivity.this.ControlDoor(strLockData,strMac);
					} catch (Exception e) {
						System.out.println("开门时出现错误");
					}
				}
			});

			final Button button1 = (Button) view.findViewById(R.id.buttonSet);
			button1.setTag(position);
			button1.setFocusable(false);
			button1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					nPosition=Integer.parseInt(v.getTag().toString());
					// Records the row so that every menu action addresses this lock.
					ShowPzMenu(v);
				}
			});

			return view;
		}

	}

	/**
	 * Each ROTATE_START reloads and starts the rotation; its onAnimationEnd posts ROTATE_START
	 * again while isOpening holds, so the spin loops until ROTATE_STOP clears the flag and the
	 * animation.
	 */
	private void startRotateDoorOpenView() {
		// 避免重复
		stopRotateDoorSwitchView();
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.door_open_rotate_anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (isOpening) {
					mHandler.sendEmptyMessage(ROTATE_START);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		mDoorOpenView.startAnimation(anim);
	}

	private void stopRotateDoorSwitchView() {
		mDoorOpenView.clearAnimation();
	}

	public void ListZl() {
		// Posts loginbh, plotbh and housebh as UTF-8 form data on a new thread. An empty body
		// posts 2; otherwise the body must be a JSON array of objects carrying lockAlias, lockId,
		// keyId, lockData and lockMac, and any parse error or missing key also ends in 2.
		Thread thread = new Thread() {
			public void run() {
				try {
					BasicNameValuePair e0 = new BasicNameValuePair("loginbh",
							myApp.getLoginBh());
					BasicNameValuePair e1 = new BasicNameValuePair("plotbh",
							myApp.getPlotBh());
					BasicNameValuePair e2 = new BasicNameValuePair("housebh", myApp.getHouseBh());
					List postParams = new ArrayList();
					postParams.add(e0);
					postParams.add(e1);
					postParams.add(e2);
					String strUrl = myApp.getServerIp() + "/scienerAction!mobileListLockByHouse.action";
					UrlEncodedFormEntity e = new UrlEncodedFormEntity(
							postParams, "UTF-8");
					HttpPost httppost = new HttpPost(strUrl);
					httppost.setEntity(e);
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					String str = EntityUtils.toString(entity, "UTF-8");
					if(str.equals("")){
						mHandler.sendEmptyMessage(2);
					}
					else{
						JSONArray json = new JSONArray(str);
						// Cleared only after the body has parsed as an array, so a non-array
						// response leaves the previous staging rows in place.
						listItemPage.clear();
						for (int i = 0; i < json.length(); i++) {
							JSONObject item = json.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("lockalias", item.getString("lockAlias"));
							map.put("lockid", item.getString("lockId"));
							map.put("keyid", item.getString("keyId"));
							map.put("lockdata", item.getString("lockData"));
							map.put("lockmac", item.getString("lockMac"));
							listItemPage.add(map);
						}
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		};
		thread.start();
	}
	
	private void setTranslucentStatus(boolean on) {
		// On Lollipop and later the window draws the system bar background and colours the status
		// bar directly; on KitKat it makes the status bar translucent and leaves the colour to the
		// tint manager.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));

		} else {

			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		}
	}
	
	/**
	 * Compares each discovered device address with every row's lockmac by exact string match. The
	 * first match stops the scan, cancels the timer, records the row's id and alias for the log,
	 * opens the lock and stops the spinner; non-matching devices are ignored until the timer ends
	 * the scan.
	 */
	private void scanDevices(){
		textViewStatus.setText("扫描门禁设备中...!");
		startCountDownTime(15);//开始倒计时15秒钟
		TTLockClient.getDefault().startScanLock(new com.ttlock.bl.sdk.callback.ScanLockCallback(){
			@Override
			public void onScanLockSuccess(ExtendedBluetoothDevice device) {
				System.out.println("找到设备mac:"+device.getAddress());
				// With an empty listItem nothing can match, so only the 15-second timer ends the
				// scan.
				for(int i=0;i<listItem.size();i++){
					String strMac=listItem.get(i).get("lockmac").toString();
					if(strMac.equals(device.getAddress())){
						final String strLockData=listItem.get(i).get("lockdata").toString();
						String strLockMac=listItem.get(i).get("lockmac").toString();
						strOpenDevSn=listItem.get(i).get("lockid").toString();
						strOpenDevMc=listItem.get(i).get("lockalias").toString();
						TTLockClient.getDefault().stopScanLock();
						timerCount.cancel();
						ControlDoor(strLockData,strLockMac);
						mHandler.sendEmptyMessage(ROTATE_STOP);
						break;
					}
				}
			}

			@Override
			public void onFail(LockError error) {
				textViewStatus.setText("扫描失败，请重试!");
			}
			
		});
	}
	
	/**
	 * Expects both arguments in yyyy-MM-dd form, appends midnight and compares the calendars. It
	 * returns true when the start day equals or follows the end day and false only when it falls
	 * before; a parse error is printed and leaves that calendar at the current time from
	 * getInstance.
	 */
	public boolean compareRq(String startTime, String endTime){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar gcstartTime = Calendar.getInstance();
        Calendar gcendTime = Calendar.getInstance();
        try {
            gcstartTime.setTime(df.parse(startTime+" 00:00:00"));
            gcendTime.setTime(df.parse(endTime+" 00:00:00"));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        int result = gcstartTime.compareTo(gcendTime);
        if(result==0){
        	return true; 
        }
        if(result<0){
        	return false; 
        }
       return true;//起始时间在截止时间之后
	}
	
	private void startCountDownTime(final  long time){
        // The argument is in seconds: 15 gives a 15000 ms timer ticking every 1000 ms, with an
        // empty onTick, so only onFinish matters.
        timerCount = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long mi) {
            }
            @Override
            public void onFinish() {
        		// Runs only if no callback cancelled the timer first; it ends the scan, stops the
        		// spinner and reports that no device was found.
        		TTLockClient.getDefault().stopScanLock();
        		mHandler.sendEmptyMessage(ROTATE_STOP);
        		System.out.println("到计时结束");
        		textViewStatus.setText("未找到门禁设备");
            }
        };
        timerCount.start();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the list; handler case 1 or 2 then stops the refresh indicator.
		ListZl();
	}

	@Override
	public void onLoadMore() {

	}
	
	/**
	 * Builds the per-row action menu. Each item dismisses the popup and then acts on the lock at
	 * nPosition; clearing fingerprints, passcodes or IC cards and setting the clock ask for
	 * confirmation first, while the add actions start at once.
	 */
	private void ShowPzMenu(View parent) {
		// 一些初始化，必须的
		if(null != popupPzmenu){
			popupPzmenu.dismiss();
			popupPzmenu = null;
		}

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		LayoutInflater inflater = this.getLayoutInflater();
		int width=0;
		int height=0;
		final View popupWindow = inflater.inflate(R.layout.popmenusnpz,null, false);
		//自适应分辨率
		width = (int) (110 * density);
		height = (int) (280 * density);
		popupPzmenu = new PopupWindow(popupWindow, width, height, true);
		popupPzmenu.setBackgroundDrawable(new BitmapDrawable());

		popupPzmenu.showAsDropDown(parent, 0, -(int) (100 * density));
		popupPzmenu.setBackgroundDrawable(new BitmapDrawable());
		popupPzmenu.showAsDropDown(parent, 0, (int) (7 * density));
		popupPzmenu.setFocusable(true);
		// Together with the background drawable set above, outside touches dismiss the popup.
		popupPzmenu.setOutsideTouchable(true);
		popupPzmenu.update();

		((LinearLayout) popupWindow.findViewById(R.id.menuAddFinger)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupPzmenu.dismiss();
						//添加指纹
						try{
							final long nStartDate=System.currentTimeMillis();
							// The fingerprint is valid from now until a fixed offset in
							// milliseconds later.
							final long nEndDate=nStartDate+(long)((long)547002368);
							final String strLockData=listItem.get(nPosition).get("lockdata").toString();
							final String strMac=listItem.get(nPosition).get("lockmac").toString();
							TTLockClient.getDefault().addFingerprint(nStartDate,nEndDate,strLockData,strMac, new com.ttlock.bl.sdk.callback.AddFingerprintCallback() {
								@Override
								public void onEnterAddMode(int totalCount) {
									textViewStatus.setText("请在锁上按手指");
									// A duration of 0 is Toast.LENGTH_SHORT.
									Toast.makeText(OwnerSnsbActivity.this, "请在锁上按手指", 0).show();
								}

								@Override
								public void onCollectFingerprint(int currentCount) {
									
								}

								@Override
								public void onAddFingerpintFinished(long fingerPrintNumber) {
									textViewStatus.setText("指纹添加成功!");
								}

								@Override
								public void onFail(LockError error) {
									textViewStatus.setText("指纹添加失败");
								}
							});
						} catch (Exception e) {
							System.out.println("指纹添加时出现错误");
						}
					}
				});

		((LinearLayout) popupWindow.findViewById(R.id.menuDelFinger)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupPzmenu.dismiss();
						//删除指纹
						try {
							XksoftAlertDialog dialog = new XksoftAlertDialog(OwnerSnsbActivity.this).builder();
							dialog.setTitle("提示");
							dialog.setMsg("确认清除指纹吗?");
							dialog.setPositiveButton("是", new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The row is read when the user confirms, so it uses
											// the nPosition current at that moment.
											final String strLockData=listItem.get(nPosition).get("lockdata").toString();
											final String strMac=listItem.get(nPosition).get("lockmac").toString();
											TTLockClient.getDefault().clearAllFingerprints(strLockData,strMac, new com.ttlock.bl.sdk.callback.ClearAllFingerprintCallback() {
													@Override
													public void onClearAllFingerprintSuccess() {
														textViewStatus.setText("指纹清除成功!");
													}

													@Override
													public void onFail(LockError error) {
														textViewStatus.setText("指纹清除失败!");
													}
												});
										}
									});
							dialog.setNegativeButton("否", null);
							dialog.show();
						} catch (Exception e) {
							System.out.println("指纹清除时出现错误");
						}
					}
				});

		((LinearLayout) popupWindow.findViewById(R.id.menuTime))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//校准时间
						popupPzmenu.dismiss();
						try {
							XksoftAlertDialog dialog = new XksoftAlertDialog(OwnerSnsbActivity.this).builder();
							dialog.setTitle("提示");
							dialog.setMsg("确认校准时间吗?");
							dialog.setPositiveButton("是", new OnClickListener() {
										@Override
										public void onClick(View v) {
											final String strLockData=listItem.get(nPosition).get("lockdata").toString();
											final String strMac=listItem.get(nPosition).get("lockmac").toString();
											// Sends the phone's current time in milliseconds to
											// the lock.
											TTLockClient.getDefault().setLockTime(System.currentTimeMillis(),strLockData,strMac, new com.ttlock.bl.sdk.callback.SetLockTimeCallback() {
												@Override
												public void onSetTimeSuccess() {
													textViewStatus.setText("校准时间成功!");
												}

												@Override
												public void onFail(LockError error) {
													textViewStatus.setText("校准时间失败!");
												}
											});
										}
									});
							dialog.setNegativeButton("否", null);
							dialog.show();
						} catch (Exception e) {
							System.out.println("校准时间时出现错误");
						}
					}
				});
		
		
		((LinearLayout) popupWindow.findViewById(R.id.menuAddKey)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupPzmenu.dismiss();
						//创建密码
						try {
							// Uses a dialog layout containing the editFind input; dialogView is
							// kept so the positive button can read the typed passcode.
							XksoftAlertDialog dialog = new XksoftAlertDialog(OwnerSnsbActivity.this,R.layout.view_finddialog).builder();
							final View dialogView = dialog.getDialogView();
							dialog.setTitle("请输入密码");
							dialog.setPositiveButton("确定", new View.OnClickListener() {
								public void onClick(View v) {
									EditText editText = (EditText) dialogView.findViewById(R.id.editFind);
									String strPass=editText.getText().toString();
									// An empty passcode is rejected with a toast before any lock
									// call.
									if(strPass.equals("")){
										Toast.makeText(OwnerSnsbActivity.this, "密码不能为空!", 0).show();
									}
									else{
										long nStartDate=System.currentTimeMillis();
										// The passcode's validity window uses a larger fixed
										// offset than the fingerprint window.
										long nEndDate=nStartDate+(long)((long)1471228928);
										final String strLockData=listItem.get(nPosition).get("lockdata").toString();
										final String strMac=listItem.get(nPosition).get("lockmac").toString();
										TTLockClient.getDefault().createCustomPasscode(strPass,nStartDate,nEndDate,strLockData,strMac, new com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback() {
											@Override
											public void onCreateCustomPasscodeSuccess(String passcode) {
												textViewStatus.setText("密码创建成功!");
											}

											@Override
											public void onFail(LockError error) {
												textViewStatus.setText("密码创建失败!");
											}
										});
									}
								}
							});
							dialog.setNegativeButton("取消", null);
							dialog.show();
							
						} catch (Exception e) {
							System.out.println("创建密码时出现错误");
						}
					}
				});

		((LinearLayout) popupWindow.findViewById(R.id.menuDelKey)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//清除密码
						popupPzmenu.dismiss();
						try {
							XksoftAlertDialog dialog = new XksoftAlertDialog(OwnerSnsbActivity.this).builder();
							dialog.setTitle("提示");
							dialog.setMsg("确认清除密码吗?");
							dialog.setPositiveButton("是", new OnClickListener() {
										public void onClick(View v) {
											// Reads the row at confirmation time, like the other
											// confirmed actions.
											final String strLockData=listItem.get(nPosition).get("lockdata").toString();
											final String strMac=listItem.get(nPosition).get("lockmac").toString();
											TTLockClient.getDefault().resetPasscode(strLockData,strMac, new com.ttlock.bl.sdk.callback.ResetPasscodeCallback() {
												@Override
												public void onResetPasscodeSuccess(String lockData, long specialValue) {
													textViewStatus.setText("清除密码完成");
												}

												@Override
												public void onFail(LockError error) {
													textViewStatus.setText("清除密码失败");
												}
											});
										}
									});
							dialog.setNegativeButton("否", null);
							dialog.show();
						} catch (Exception e) {
							System.out.println("密码清除时出现错误");
						}
					}
				});
		
			
		((LinearLayout) popupWindow.findViewById(R.id.menuAddIc)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//添加IC 卡
						popupPzmenu.dismiss();
						try{
							final long nStartDate=System.currentTimeMillis();
							// Same validity window as the custom passcode.
							final long nEndDate=nStartDate+(long)((long)1471228928);
							final String strLockData=listItem.get(nPosition).get("lockdata").toString();
							final String strMac=listItem.get(nPosition).get("lockmac").toString();
							TTLockClient.getDefault().addICCard(nStartDate,nEndDate,strLockData,strMac, new com.ttlock.bl.sdk.callback.AddICCardCallback() {
								@Override
								public void onEnterAddMode() {
									textViewStatus.setText("请把IC卡放在锁上");
								}

								@Override
								public void onAddICCardSuccess(long cardNumber) {
									textViewStatus.setText("IC卡添加成功");
								}

								@Override
								public void onFail(LockError error) {
									textViewStatus.setText("IC卡添加失败,请重试");
								}
							});
						} catch (Exception e) {
							System.out.println("IC卡添加时出现错误");
						}
					}
				});
		
		((LinearLayout) popupWindow.findViewById(R.id.menuDelIc)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//删除IC卡
						popupPzmenu.dismiss();
						try {
							XksoftAlertDialog dialog = new XksoftAlertDialog(OwnerSnsbActivity.this).builder();
							dialog.setTitle("提示");
							dialog.setMsg("确认清除IC卡吗?");
							dialog.setPositiveButton("是", new OnClickListener() {
										public void onClick(View v) {
											// Clears every IC card on the row's lock after
											// confirmation.
											final String strLockData=listItem.get(nPosition).get("lockdata").toString();
											final String strMac=listItem.get(nPosition).get("lockmac").toString();
											TTLockClient.getDefault().clearAllICCard(strLockData,strMac, new com.ttlock.bl.sdk.callback.ClearAllICCardCallback() {
												@Override
												public void onClearAllICCardSuccess() {
													textViewStatus.setText("清除IC卡成功");
												}

												@Override
												public void onFail(LockError error) {
													textViewStatus.setText("清除IC卡失败");
												}
											});
										}
									});
							dialog.setNegativeButton("否", null);
							dialog.show();
							
						} catch (Exception e) {
							System.out.println("IC卡清除时出现错误");
						}
					}
				});
	}

	protected void onDestroy(){
		// Stops the Bluetooth service prepared in onCreate before the activity is torn down.
		TTLockClient.getDefault().stopBTService();
		super.onDestroy();
	}
	
	/**
	 * 门锁初始化
	 * */
	private void lockInit(final String lockdata,final String lockalias) {
		// Posts loginbh, lockdata, lockalias, plotbh and housebh on a worker thread; the outcome
		// reaches the UI only through handler codes 3 and 4.
		Thread thread = new Thread() {
			public void run() {
				try {
					BasicNameValuePair e0 = new BasicNameValuePair("loginbh",
							myApp.getLoginBh());
					BasicNameValuePair e1 = new BasicNameValuePair("lockdata",lockdata);
					BasicNameValuePair e2 = new BasicNameValuePair("lockalias",lockalias);
					BasicNameValuePair e3 = new BasicNameValuePair("plotbh", myApp.getPlotBh());
					BasicNameValuePair e4 = new BasicNameValuePair("housebh", myApp.getHouseBh());
					List postParams = new ArrayList();
					postParams.add(e0);
					postParams.add(e1);
					postParams.add(e2);
					postParams.add(e3);
					postParams.add(e4);
					String strUrl = myApp.getServerIp() + "/scienerAction!mobileLockInit.action";
					UrlEncodedFormEntity e = new UrlEncodedFormEntity(
							postParams, "UTF-8");
					HttpPost httppost = new HttpPost(strUrl);
					httppost.setEntity(e);
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					String str = EntityUtils.toString(entity, "UTF-8");
					System.out.println("lockinit:" + str);
					// Posted only when the server answers true; any other answer, or a failed
					// call, posts 4.
					mHandler.sendEmptyMessage(str.equals("true") ? 3 : 4);
				} catch (Exception e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}
			
		};
		thread.start();
	}
	
	/**
	 * Passes action code 3 to controlLock with the given lock data and MAC. On success the access
	 * log is saved with the strOpenDevSn and strOpenDevMc fields rather than values taken from
	 * these arguments; isOpening is cleared as soon as the call returns, before any callback.
	 */
	private void ControlDoor(String lockdata,String lockmac){
		try {
			System.out.println("正在开锁lockmac:"+lockmac); 
			textViewStatus.setText("开锁中...!");
			TTLockClient.getDefault().controlLock(3, lockdata, lockmac, new com.ttlock.bl.sdk.callback.ControlLockCallback(){
				@Override
				public void onControlLockSuccess(int lockAction,
						int battery, int uniqueId) {
					textViewStatus.setText("开锁成功!");
					SaveMjrz(strOpenDevSn, strOpenDevMc);
				}

				@Override
				public void onFail(LockError error) {
					textViewStatus.setText("开锁失败:"+error.getDescription());
				}
			});
			isOpening = false;
		} catch (Exception e) {
			System.out.println("开门执行出现错误"); 
		}
	}
	
	private void SaveMjrz(final String strSn,final String strMc) {
		// Posts an access log record with the login, device id and name, plot, house and two fixed
		// category strings on a worker thread; the response is only printed, and failures give no
		// on-screen feedback.
		Thread thread = new Thread() {
			public void run() {
				try {
					BasicNameValuePair e0 = new BasicNameValuePair("loginbh",myApp.getLoginBh());
					BasicNameValuePair e1 = new BasicNameValuePair("loginname",myApp.getLoginName());
					BasicNameValuePair e2 = new BasicNameValuePair("devsn",strSn);
					BasicNameValuePair e3 = new BasicNameValuePair("devmc",strMc);
					BasicNameValuePair e4 = new BasicNameValuePair("plotbh", myApp.getPlotBh());
					BasicNameValuePair e5 = new BasicNameValuePair("housebh", myApp.getHouseBh());
					BasicNameValuePair e6 = new BasicNameValuePair("devrb", "科技侠");
					BasicNameValuePair e7 = new BasicNameValuePair("rb", "房门");
					List postParams = new ArrayList();
					postParams.add(e0);
					postParams.add(e1);
					postParams.add(e2);
					postParams.add(e3);
					postParams.add(e4);
					postParams.add(e5);
					postParams.add(e6);
					postParams.add(e7);
					String strUrl = myApp.getServerIp() + "/mjrzAction!mobileSave.action";
					UrlEncodedFormEntity e = new UrlEncodedFormEntity(
							postParams, "UTF-8");
					HttpPost httppost = new HttpPost(strUrl);
					httppost.setEntity(e);
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					String str = EntityUtils.toString(entity, "UTF-8");
					System.out.println("savemjrz:" + str);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};
		thread.start();
	}

}

/*
 * Builds the smart-home tab: a rotating ad pager, a paged row of scene buttons, a grid of rooms
 * and a four-column grid of devices, backed by the device, room and scene lists held in
 * MyApplication. The first onActivityCreated does the one-time setup, marks it done with
 * setShowSmart, and later calls only redraw scenes when another screen flagged them as changed.
 * NetSDK is initialised with a HandleCallBack wrapping mHandler, and gateway events arrive in
 * MessageHandle: a successful connect requests scenes, tasks and rooms, the room reply draws rooms
 * and then requests devices, and each device-up event adds one cell. A camera login through
 * RouteLibraryController reports back through OnSuccess/OnFail into DataReturn, and an EZOpenSDK
 * token fetch leads to its own device list. Worker threads started here post numbered messages to
 * mHandler instead of touching views, and alarm-type device data is spoken by the synthesizer and
 * stored in a local pushmsg table.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.AutoProgramTaskInfo;
import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.sdk.BasicNetSDK;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZAlarmInfo;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.talletro.routelibrary.ConfigLibrary;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.routelibrary.controller.TaskResultListener;
import com.talletro.routelibrary.utils.LibraryLoger;
import com.talletro.routelibrary.utils.MD5;
import com.talletro.siplibrary.utils.TalletroLog;
import com.evleno.yunlifeandroid.ezviz.EZRealPlayActivity;
import com.evleno.yunlifeandroid.ezviz.EZUtils;
import com.evleno.yunlifeandroid.wl.CustomToast;
import com.evleno.yunlifeandroid.wl.Device;
import com.evleno.yunlifeandroid.wl.DeviceTool;
import com.evleno.yunlifeandroid.wl.HandleCallBack;
import com.evleno.yunlifeandroid.wl.PlayVideoActivity;
import com.evleno.yunlifeandroid.wl.SipRequestOperation;
import com.evleno.yunlifeandroid.wl.UserInfo;
import com.evleno.yunlifeandroid.wl.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Implements TaskResultListener so RouteLibraryController can call OnSuccess and OnFail on this
 * fragment. The fields are package-private and shared between the main thread and the worker
 * threads below; only the handler's cases build views.
 */
@SuppressLint("NewApi")
public class SmartActivity extends Fragment implements TaskResultListener {
	/**
	 * closeWaitDialog hides the wait layer only when both flags are true. onActivityCreated sets
	 * both to true before the first closeWaitDialog call, so the first handler case that calls it
	 * closes the layer.
	 */
	boolean bGetArea, bGetScene;
	RadioGroup radioGroupScene;
	RadioGroup radioGroupAd;
	UserInfo mUserInfo;
	/**
	 * Alarm rows keyed mc, rq, type and area; emptied on each onActivityCreated.
	 */
	ArrayList<HashMap<String, Object>> listAlarm = new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list for EZOpenSDK devices: getEzvizDevice fills it on a worker thread, and message
	 * 11 then draws each entry and appends the whole batch to the shared device list on the main
	 * thread.
	 */
	ArrayList<HashMap<String, Object>> listTmp = new ArrayList<HashMap<String, Object>>();
	ViewPager viewPagerScene;
	ViewPager viewPagerAd;
	MyViewPagerAdapter vpAdapterScene;
	MyViewPagerAdapter vpAdapterAd;
	/**
	 * Holds at most 50 scenes; each row is scene ID, name, drawable name (scene1 or scene2) and
	 * raw status. SetScene stops at the first row whose ID is empty, so every fill resets all 50
	 * rows to empty strings first.
	 */
	String strSceneList[][] = new String[50][4];
	/**
	 * Four ad slots for the codes AD11 to AD14, in that order; each row is bh, target url, photo
	 * file name and link kind, which BrowAd reads by slot index.
	 */
	String strAd[][] = new String[4][4];
	/**
	 * Pages of the scene pager, cleared and rebuilt on every SetScene call.
	 */
	List<View> viewScenePages = new ArrayList<View>();
	LinearLayout layoutArea;
	LinearLayout layoutSbrb;
	LinearLayout layoutAlarm;
	LinearLayout layoutAreaLine;
	LinearLayout layoutSbrbLine;
	LinearLayout layoutSmart;
	LinearLayout layoutVideo;
	LinearLayout layoutScene;
	TextView textArea;
	TextView textSbrb;
	ImageButton buttonMsg;
	private EZOpenSDK mEZOpenSDK = EZOpenSDK.getInstance();
	EZCameraInfo cameraInfo;
	LinearLayout layoutAbout;
	LinearLayout layoutWait;
	private View rootView;
	ImageView imageViewVideo, imageViewAbout;
	ImageView imageViewAd1, imageViewAd2, imageViewAd3,imageViewAd4;
	/**
	 * Gold granted by the last payGold reply; written on the worker thread and read when message
	 * 888 shows the toast.
	 */
	int nPayGold = 0;
	/**
	 * Column position 0 to 3 of the next device cell; setDevice starts a new row whenever it is 0.
	 */
	int nLineNum = 0;
	/**
	 * Index into strSceneList of the highlighted scene, or -1 when none is; butActiveScene is the
	 * button drawn for that index.
	 */
	int nActiveScene = -1;
	Button butActiveScene = null;
	MyApplication myApp;
	/**
	 * The device row that setDevice currently appends to; replaced each time nLineNum wraps to 0.
	 */
	LinearLayout layoutLine = null;
	boolean bTtsInit = false;
	/**
	 * Timer that posts message 80 every five seconds to advance the ad pager.
	 */
	private Timer mTimerAd;
	private TimerTask mTimerTaskAd;
	LinearLayout linePage1, linePage2, linePage3, linePage4,linePage5;
	TextView textPage1, textPage2, textPage3, textPage4,textPage5;
	// 语音合成对象
	private SpeechSynthesizer mTts;
	private static final String TAG = "SmartActivity";
	/**
	 * Created only on the one-time setup path, before gateway init and ShowAd, since both post to
	 * it.
	 */
	private MessageHandle mHandler;
	private HandleCallBack mCallBack;
	/**
	 * Asks the gateway for its scene list and its program task list on a worker thread; the
	 * handler's MSG_GET_SCENEINFO and MSG_GET_TASKINFO cases take the results. Called from
	 * MSG_CONNECT_SUCCESS.
	 */
	private void getWlScene() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// Both sends share one try block, so an exception from the first skips the
					// second.
					NetSDK.sendGetSceneMsg(myApp.getWlGwId());
					NetSDK.sendGetProgramTask(myApp.getWlGwId());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * Requests the full device list from the gateway. It is called from message 1, after rooms are
	 * stored, so that workWl_Device_Up can resolve room names for each new device.
	 */
	private void getWlDevice() {
		new Thread() {
			@Override
			public void run() {
				try {
					NetSDK.sendRefreshDevListMsg(myApp.getWlGwId(), "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Requests the room list; the MSG_GET_ROOMINFO case receives it and leads to message 1.
	 */
	private void getWlArea() {
		new Thread() {
			@Override
			public void run() {
				try {
					NetSDK.sendGetRoomMsg(myApp.getWlGwId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Connects to the gateway with its ID, the MD5 of its password and the registration info, on a
	 * worker thread. onActivityCreated calls it right after NetSDK.init, so the callback is
	 * already installed when the connect result arrives.
	 */
	private void connectWl() {
		new Thread() {
			@Override
			public void run() {
				BasicNetSDK.connect(myApp.getWlGwId(), MD5Util.encrypt(myApp.getWlGwPwd()), myApp.getRegisterInfo());
			}
		}.start();
	}

	private void getWlAlarm() {
		new Thread() {
			@Override
			public void run() {
				long time = new Date().getTime() - 600000L;
				try {
					JSONArray alarmArray = NetSDK.getHomeAlarmMessages(time, myApp.getWlGwId());
					for (int i = 0; i < alarmArray.size(); i++) {
						JSONObject alarm = alarmArray.getJSONObject(i);
						String epType = alarm.getString("epType");
						String dataText = DeviceTool.getDevDataText(epType, alarm.getString("epData"),
								alarm.getString("epStatus"));
						String devName = DeviceTool.getDevDefaultNameByType(epType);
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("mc", devName);
						item.put("rq", alarm.getString("createDate"));
						item.put("type", dataText);
						item.put("area", "");
						listAlarm.add(item);
					}
					mHandler.sendEmptyMessage(9);
				} catch (Throwable e) {
					Log.e("history", "", e);
				}
			}
		}.start();
	}

	/**
	 * Appends one device cell, a 40 dp icon above the device name and a quarter of the screen
	 * wide, to the device grid. The icon is the drawable named "type" plus the lowercase type
	 * code, for example type "A6" gives "typea6"; the device ID goes into the button tag so the
	 * click handler can look up the current map in the shared list.
	 */
	private void setDevice(HashMap<String, Object> item) {
		// 屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 分辨率宽度
		int height = dm.heightPixels;// 分辨率高度
		float density = dm.density;// dp密度
		int densityDpi = dm.densityDpi;// ppi密度

		// nLineNum is 0 for the first cell and after every fourth one, so cells 0 to 3 share a row
		// and cell 4 opens a new row in layoutSbrb.
		if (nLineNum == 0) {
			layoutLine = new LinearLayout(getActivity());
			layoutSbrb.addView(layoutLine);
		}
		LinearLayout layoutByType = new LinearLayout(getActivity());
		layoutByType.setOrientation(LinearLayout.VERTICAL);
		TableLayout.LayoutParams parmlayout = new TableLayout.LayoutParams();
		// Converts an 8 dp margin to pixels; at density 2.0 this is 16 px.
		int h = (int) (8 * density);
		parmlayout.topMargin = h;
		parmlayout.bottomMargin = h;
		parmlayout.width = width / 4;
		layoutByType.setLayoutParams(parmlayout);
		final TableLayout.LayoutParams parm = new TableLayout.LayoutParams();
		parm.width = parm.height = (int) (40 * density);
		parm.gravity = Gravity.CENTER_HORIZONTAL;
		Button butType = new Button(getActivity());
		butType.setLayoutParams(parm);
		String strImageType = "type" + item.get("type").toString().toLowerCase();
		// getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
		// leaves the button without a background.
		int imageId = getResources().getIdentifier(strImageType, "drawable", "com.evleno.yunlifeandroid");
		butType.setBackgroundResource(imageId);
		butType.setTag(item.get("id").toString());
		butType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = v.getTag().toString();
				// Keeps the tapped index in the field nIndex, which onActivityResult reads for
				// request 102 to write back the returned status and extra.
				nIndex = getDeviceIndex(id);
				HashMap<String, Object> deviceItem = (HashMap<String, Object>) myApp.getListDevice().get(nIndex);
				String type = deviceItem.get("type").toString();
				String brand = deviceItem.get("brand").toString();
				// Routing goes by brand first, then by type code: the brand that getEzvizDevice
				// assigns opens live view or a detail screen, the brand set for route-library
				// cameras opens PlayVideoActivity, and the brand set by workWl_Device_Up picks a
				// detail activity per type.
				if (brand.equals("萤石")) {
					if (type.equals("04")) { // 萤石摄像头
						// Loads the camera info on a worker thread; message 12 then opens
						// EZRealPlayActivity with it.
						getCameraInfo(id);
					} else if (type.equals("03")) { // 萤石3合1
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("Sbid", deviceItem.get("id").toString());
						bundle.putString("Name", deviceItem.get("name").toString());
						bundle.putString("Brand", deviceItem.get("brand").toString());
						bundle.putString("Area", deviceItem.get("roommc").toString());
						// Maps the defence value that getEzvizDevice stored as text; a value other
						// than 0, 8 or 16 sends no Status extra.
						String status = deviceItem.get("status").toString();
						if (status.equals("0")) {
							bundle.putString("Status", "睡眠");
						} else if (status.equals("8")) {
							bundle.putString("Status", "在家");
						} else if (status.equals("16")) {
							bundle.putString("Status", "外出");
						}
						intent.putExtras(bundle);
						intent.setClass(getActivity(), BrowDeviceAcActivity.class);
						// Request code 102 is the one onActivityResult handles.
						startActivityForResult(intent, 102);
					}
				} else if (brand.equals("物联摄像头")) {
					// deviceList holds the Device objects parsed from the V3_USER_DEVICES reply;
					// each entry whose did equals the tapped ID opens a player.
					for (int i = 0; i < deviceList.size(); i++) {
						Device device = deviceList.get(i);
						if (device.getDid().equals(id)) {
							Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
							intent.putExtra("Device", device);
							intent.putExtra("UserInfo", mUserInfo);
							startActivity(intent);
						}
					}
				} else if (brand.equals("物联")) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Sbid", deviceItem.get("id").toString());
					bundle.putString("Name", deviceItem.get("name").toString());
					bundle.putString("Brand", deviceItem.get("brand").toString());
					bundle.putString("Type", deviceItem.get("type").toString());
					bundle.putString("RoomId", deviceItem.get("roomid").toString());
					bundle.putString("RoomMc", deviceItem.get("roommc").toString());
					bundle.putString("Status", deviceItem.get("status").toString());
					bundle.putString("Extra", deviceItem.get("extra").toString());
					// The extras are filled before the type check, so whichever detail activity is
					// chosen receives the same nine keys.
					intent.putExtras(bundle);					

					if (type.equals("01")) { // 声光报警器
						intent.setClass(getActivity(), BrowDeviceSgbjActivity.class);
					} else if (type.equals("02")) { // 红外人体
						intent.setClass(getActivity(), BrowDeviceHwActivity.class);
					} else if (type.equals("03")) { // 红外对射
						intent.setClass(getActivity(), BrowDeviceHwActivity.class);
					} else if (type.equals("04")) { // 门磁
						intent.setClass(getActivity(), BrowDeviceHwActivity.class);
					} else if (type.equals("06")) {
						intent.setClass(getActivity(), BrowDeviceWaterActivity.class);
					} else if (type.equals("07")) { // 有温红外
						intent.setClass(getActivity(), BrowDeviceYwActivity.class);
					} else if (type.equals("09")) { // 红外人体4合1
						intent.setClass(getActivity(), BrowDeviceHwActivity.class);
					} else if (type.equals("12")) { // 单火控光
						intent.setClass(getActivity(), BrowDeviceDgkgActivity.class);
					} else if (type.equals("16")) { // 插座1
						intent.setClass(getActivity(), BrowDeviceCz1Activity.class);
					} else if (type.equals("17")) { // 温湿度传感器
						intent.setClass(getActivity(), BrowDeviceWsdActivity.class);
					} else if (type.equals("19")) { // 光照度传感器
						intent.setClass(getActivity(), BrowDeviceGzActivity.class);
					} else if (type.equals("22")) { // 红外遮幅
						intent.setClass(getActivity(), BrowDeviceHwzfActivity.class);
					} else if (type.equals("25")) { // 机器人
						intent.setClass(getActivity(), BrowDeviceRobotActivity.class);
					} else if (type.equals("32")) { // 场景开关
						intent.setClass(getActivity(), BrowDeviceSceneActivity.class);
					} else if (type.equals("33")) { // 场景开关
						intent.setClass(getActivity(), BrowDeviceSceneActivity.class);
					} else if (type.equals("34")) { // 场景开关
						intent.setClass(getActivity(), BrowDeviceSceneActivity.class);
					} else if (type.equals("36")) { // 场景开关
						intent.setClass(getActivity(), BrowDeviceSceneActivity.class);
					} else if (type.equals("37")) { // 场景开关
						intent.setClass(getActivity(), BrowDeviceSceneActivity.class);
					} else if (type.equals("43")) { // 有源加警
						intent.setClass(getActivity(), BrowDeviceYwActivity.class);
					} else if (type.equals("50")) { // 插座1
						intent.setClass(getActivity(), BrowDeviceCz1Activity.class);
					} else if (type.equals("51")) { // 插座2
						intent.setClass(getActivity(), BrowDeviceCz2Activity.class);
					} else if (type.equals("53")) { // 插座3
						intent.setClass(getActivity(), BrowDeviceCz3Activity.class);
					} else if (type.equals("61")) { // 开关1
						intent.setClass(getActivity(), BrowDeviceKg1Activity.class);
					} else if (type.equals("62")) { // 开关2
						intent.setClass(getActivity(), BrowDeviceKg2Activity.class);
					} else if (type.equals("63")) { // 开关3
						intent.setClass(getActivity(), BrowDeviceKg3Activity.class);
					} else if (type.equals("65")) { // 多合一窗帘
						intent.setClass(getActivity(), BrowDeviceCurtainActivity.class);
					}else if (type.equals("80")) { // 调光窗帘
						intent.setClass(getActivity(), BrowDeviceCurtain2Activity.class);
					} else if (type.equals("70")) { // 门锁
						intent.setClass(getActivity(), BrowDeviceDoorActivity.class);
					} else if (type.equals("77")) { // 引地磁
						intent.setClass(getActivity(), BrowDeviceYdczActivity.class);
					} else if (type.equals("90")) { // 灯
						intent.setClass(getActivity(), BrowDeviceLightActivity.class);
					}else if (type.equals("A5")) { // 门禁
						intent.setClass(getActivity(), BrowDeviceHwActivity.class);
					}else if (type.equals("A6")) { // 门禁2
						intent.setClass(getActivity(), BrowDeviceDoorspeakActivity.class);
					}else{
						// A type with no detail screen opens nothing.
						return;
					}
					startActivityForResult(intent, 102);
				}
			}
		});
		layoutByType.addView(butType);
		TextView textType = new TextView(getActivity());
		textType.setGravity(Gravity.CENTER_HORIZONTAL);
		textType.setText(item.get("name").toString());
		textType.setTextColor(Color.BLACK);
		textType.setTextSize(12);
		layoutByType.addView(textType);
		// Adds the finished cell to the current row created above or by an earlier call.
		layoutLine.addView(layoutByType);

		// Wraps after four cells, e.g. the fifth call finds nLineNum back at 0 and starts a new
		// row.
		nLineNum++;
		if (nLineNum == 4) {
			nLineNum = 0;
		}
	}

	/**
	 * Fetches camera info on a worker thread and stores it in the field cameraInfo, which message
	 * 12 reads on the main thread. On BaseException only the error code and message are printed
	 * and no screen opens.
	 */
	private void getCameraInfo(final String dev_id) {
		new Thread() {
			@Override
			public void run() {
				try {
					cameraInfo = mEZOpenSDK.getCameraInfo(dev_id);
					mHandler.sendEmptyMessage(12);
				} catch (BaseException e) {

					// 错误码
					int errorCode = e.getErrorCode();
					String err = "error1:" + errorCode + ",msg:" + e.getMessage();
					System.out.println(err);
				}

			}
		}.start();
	}

	/**
	 * Linear search of the shared device list by the "id" value; returns the first matching index,
	 * or -1 when no entry matches.
	 */
	private int getDeviceIndex(String dev_id) {
		int ret_v=-1;
		for (int i = 0; i < myApp.getListDevice().size(); i++) {
			HashMap<String, Object> item = (HashMap<String, Object>) myApp.getListDevice().get(i);
			if (item.get("id").toString().equals(dev_id)) {
				ret_v = i;
				break;
			}
		}
		return ret_v;
	}

	/**
	 * Rebuilds the scene pager from strSceneList: five cells per page in one row, one dot per
	 * page, stopping at the first empty ID. A partly filled last page is padded with empty cells
	 * so its buttons keep the width of a full page. For example, 7 scenes give page 0 with five
	 * buttons and page 1 with two buttons plus three blanks, and two dots; exactly 5 scenes give
	 * one page, because the loop meets the empty row with nSceneNum back at 0.
	 */
	private void SetScene() {
		// 屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 分辨率宽度
		float density = dm.density;// dp密度

		// Clears the old pages, dots and page list, since SetScene runs again after every scene
		// refresh.
		viewPagerScene.removeAllViews();
		radioGroupScene.removeAllViews();
		viewScenePages.clear();

		int nSceneNum = 0;
		int nPageNum = 0;

		LinearLayout layoutPage = null;
		LinearLayout layoutLine = null;
		for (int i = 0; i < strSceneList.length; i++) {
			// An empty ID ends the list; a page still in progress is padded, added and given its
			// dot before the loop stops.
			if (strSceneList[i][0].equals("")) {
				if (nSceneNum > 0) {
					while (nSceneNum < 5) {
						LinearLayout layoutCell = new LinearLayout(getActivity());
						layoutCell.setOrientation(LinearLayout.VERTICAL);
						TableLayout.LayoutParams parmlayout = new TableLayout.LayoutParams();
						parmlayout.weight = 1;
						int h = (int) (8 * density);
						int w = (int) (4 * density);
						parmlayout.topMargin = h;
						parmlayout.bottomMargin = w;
						parmlayout.width = width / 5;
						layoutCell.setLayoutParams(parmlayout);
						layoutLine.addView(layoutCell);
						nSceneNum++;
					}
					layoutPage.addView(layoutLine);
					viewScenePages.add(layoutPage);
					createRadioGroupSceneDot(nPageNum);
				}
				break;
			}
			// A new page and a new row start whenever the previous page was completed or this is
			// the first scene.
			if (nSceneNum == 0) {
				layoutPage = new LinearLayout(getActivity());
				TableLayout.LayoutParams parmPage = new TableLayout.LayoutParams();
				layoutPage.setOrientation(LinearLayout.VERTICAL);
				parmPage.width = LayoutParams.MATCH_PARENT;
				parmPage.height = LayoutParams.MATCH_PARENT;
				layoutPage.setLayoutParams(parmPage);
			}
			if (nSceneNum == 0) {
				layoutLine = new LinearLayout(getActivity());
			}
			LinearLayout layoutCell = new LinearLayout(getActivity());
			layoutCell.setOrientation(LinearLayout.VERTICAL);
			TableLayout.LayoutParams parmlayout = new TableLayout.LayoutParams();
			parmlayout.weight = 1;
			int h = (int) (8 * density);
			int w = (int) (4 * density);
			parmlayout.topMargin = h;
			parmlayout.bottomMargin = w;
			parmlayout.width = (width / 5);
			layoutCell.setLayoutParams(parmlayout);
			final TableLayout.LayoutParams parmButton = new TableLayout.LayoutParams();
			int sceneButSize = (int) (36 * density);
			parmButton.width = parmButton.height = sceneButSize;
			parmButton.gravity = Gravity.CENTER_HORIZONTAL;
			Button butScene = new Button(getActivity());
			butScene.setLayoutParams(parmButton);
			// Recaptures the button for the active index, so a later tap on another scene can
			// reset this button's image.
			if (i == nActiveScene) {
				butActiveScene = butScene;
			}
			int imageId = getResources().getIdentifier(strSceneList[i][2], "drawable", "com.evleno.yunlifeandroid");
			butScene.setBackgroundResource(imageId);
			// The row index in the tag lets the click handler find the scene's ID and name in
			// strSceneList.
			butScene.setTag(i);
			butScene.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the active scene turns it off: its drawable goes back to scene1 and
					// the gateway receives status "1". Tapping another scene first resets the
					// previously active button to scene1, then marks this one scene2 and sends
					// status "2", so at most one button is highlighted.
					int nIndex = Integer.parseInt(v.getTag().toString());
					if (nActiveScene == nIndex) {
						strSceneList[nIndex][2] = "scene1";
						int imageId = getResources().getIdentifier(strSceneList[nIndex][2], "drawable",
								"com.evleno.yunlifeandroid");
						v.setBackgroundResource(imageId);
						nActiveScene = -1;
						butActiveScene = null;
						NetSDK.sendSetSceneMsg(myApp.getWlGwId(), "0", strSceneList[nIndex][0], strSceneList[nIndex][1], "", "1");
					} else {
						if (nActiveScene >= 0) {
							strSceneList[nActiveScene][2] = "scene1";
							int imageId = getResources().getIdentifier(strSceneList[nActiveScene][2], "drawable",
									"com.evleno.yunlifeandroid");
							butActiveScene.setBackgroundResource(imageId);
						}
						strSceneList[nIndex][2] = "scene2";
						int imageId = getResources().getIdentifier(strSceneList[nIndex][2], "drawable",
								"com.evleno.yunlifeandroid");
						v.setBackgroundResource(imageId);
						nActiveScene = nIndex;
						butActiveScene = (Button) v;
						NetSDK.sendSetSceneMsg(myApp.getWlGwId(), "0", strSceneList[nIndex][0], strSceneList[nIndex][1], "", "2");
					}
				}
			});
			layoutCell.addView(butScene);
			TextView textScene = new TextView(getActivity());
			textScene.setGravity(Gravity.CENTER_HORIZONTAL);
			textScene.setText(strSceneList[i][1]);
			textScene.setTextColor(Color.BLACK);
			textScene.setTextSize(12);
			layoutCell.addView(textScene);
			layoutLine.addView(layoutCell);
			nSceneNum++;
			// A full page of five is added with its dot and the counters move on to the next page.
			if (nSceneNum == 5) {
				layoutPage.addView(layoutLine);
				viewScenePages.add(layoutPage);
				createRadioGroupSceneDot(nPageNum);
				nSceneNum = 0;
				nPageNum++;
			}
		}
		vpAdapterScene = new MyViewPagerAdapter(viewScenePages);
		viewPagerScene.setAdapter(vpAdapterScene);
		// Dot IDs equal page numbers (see createRadioGroupSceneDot), so check(0) selects the first
		// page's dot.
		radioGroupScene.check(0);
		// With fewer than two pages the dots carry no information and are hidden.
		if (radioGroupScene.getChildCount() < 2) {
			radioGroupScene.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the room grid, four rooms per row, from the shared room list. The local layoutArea
	 * inside the loop is one room cell and shadows the field, so the container is addressed as
	 * this.layoutArea. A row is added when it holds four cells or at the last room, e.g. 6 rooms
	 * give a row of 4 at index 3 and a row of 2 at index 5.
	 */
	private void SetArea() {
		// 屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 分辨率宽度
		int height = dm.heightPixels;// 分辨率高度
		float density = dm.density;// dp密度
		int densityDpi = dm.densityDpi;// ppi密度

		// Removing the old rows lets workWl_Set_RoomInfo call SetArea again after each change
		// without duplicating rooms.
		layoutArea.removeAllViews();

		int nAreaNum = 0;
		LinearLayout layoutLine = null;

		for (int i = 0; i < myApp.getListRoom().size(); i++) {
			RoomInfo roominfo = (RoomInfo) myApp.getListRoom().get(i);
			if (nAreaNum == 0) {
				layoutLine = new LinearLayout(getActivity());
			}
			LinearLayout layoutArea = new LinearLayout(getActivity());
			layoutArea.setOrientation(LinearLayout.VERTICAL);
			TableLayout.LayoutParams parmlayout = new TableLayout.LayoutParams();
			int h = (int) (8 * density);
			parmlayout.topMargin = h;
			parmlayout.bottomMargin = h;
			parmlayout.width = width / 4;
			layoutArea.setLayoutParams(parmlayout);
			final TableLayout.LayoutParams parm = new TableLayout.LayoutParams();
			parm.width = parm.height = (int) (40 * density);
			parm.gravity = Gravity.CENTER_HORIZONTAL;
			Button butArea = new Button(getActivity());
			butArea.setLayoutParams(parm);
			int imageId = R.drawable.area;
			butArea.setBackgroundResource(imageId);
			// The room ID in the tag is resolved back to its name when the cell is tapped.
			butArea.setTag(roominfo.getRoomID());
			butArea.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = v.getTag().toString();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("RoomId", id);
					bundle.putString("RoomMc", getRoomMcByRoomId(id));
					intent.putExtras(bundle);
					intent.setClass(getActivity(), DeviceActivity.class);
					startActivity(intent);
				}
			});
			layoutArea.addView(butArea);
			TextView textArea = new TextView(getActivity());
			textArea.setGravity(Gravity.CENTER_HORIZONTAL);
			textArea.setText(roominfo.getName());
			textArea.setTextColor(Color.BLACK);
			textArea.setTextSize(12);
			layoutArea.addView(textArea);
			layoutLine.addView(layoutArea);

			nAreaNum++;
			if (nAreaNum == 4 || i == myApp.getListRoom().size() - 1) {
				this.layoutArea.addView(layoutLine);
				nAreaNum = 0;
			}
		}
	}

	public void showWaitDialog() {
		layoutWait.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the wait layer only once both the area and the scene flags are true.
	 */
	public void closeWaitDialog() {
		if (bGetArea && bGetScene) {
			layoutWait.setVisibility(View.GONE);
		}
	}

	/**
	 * On API 21 and later the status bar colour is set directly to SysTitle; on 19 and 20 the
	 * status bar is made translucent so the SystemBarTintManager set up in onActivityCreated can
	 * draw behind it.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		if (Build.VERSION.SDK_INT >= 21) {
			// 当大于等于21的时候
			this.getActivity().getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			this.getActivity().getWindow().setStatusBarColor(this.getResources().getColor(R.color.SysTitle));
		} else {
			// 小于21---》19
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 102:
				// Only entries with the brand getEzvizDevice assigns take back Status and Extra;
				// nIndex is the index stored when the device was tapped.
				if (((HashMap<String, Object>) myApp.getListDevice().get(nIndex)).get("brand").toString().equals("萤石")) {
					Bundle bundle = intent.getExtras();
					String strStatus = bundle.getString("Status");
					String strExtra = bundle.getString("Extra");
					((HashMap<String, Object>) myApp.getListDevice().get(nIndex)).put("status", strStatus);
					((HashMap<String, Object>) myApp.getListDevice().get(nIndex)).put("extra", strExtra);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated once and rootView is reused when the fragment's view is created
		// again. A view can have only one parent, and adding it to a second one would throw an
		// IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_smart, null);
		}
		// 已有父布局时先移除，避免重复添加
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Runs in three modes: with an empty login number the application restarts; when isShowSmart
	 * is already set it only redraws scenes if isReviewScene was flagged by workWl_Set_SceneInfo;
	 * otherwise it performs the one-time setup of ads, speech, gateway, cameras, EZOpenSDK and
	 * every click handler, then sets isShowSmart so later calls take the short path.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);// 必须
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		myApp = (MyApplication) getActivity().getApplication();
		if (myApp.getLoginBh().equals("")) {
			myApp.restartApplication();
		} else {
			
			buttonMsg = (ImageButton) getView().findViewById(R.id.imageButtonRight);
			// The message button shows the dotted icon while the push-message counter is 1 or
			// more; saveMsg raises that counter.
			if (myApp.getiPushMsg()>=1){
				buttonMsg.setImageResource(R.drawable.msgwhitedot);
			}else{
				buttonMsg.setImageResource(R.drawable.msgwhite);
			}
			
			listAlarm.clear();
			if (myApp.isShowSmart() == true) {
				if (myApp.isReviewScene() == true) {
					RefreshScene();
				}
			} else {
				// 初始化广告
				for (int i = 0; i < 4; i++) {
					strAd[i][0] = "";
					strAd[i][1] = "";
					strAd[i][2] = "";
					strAd[i][3] = "";
				}
				// 初始化中文朗读
				initTts();
				// The handler must exist before HandleCallBack wraps it and before ShowAd
				// schedules its timer.
				mHandler = new MessageHandle();
				
				//初始化sip
				System.out.println("smart6");
				// Without a gateway ID no gateway or camera setup happens, and no area or scene
				// messages will arrive.
				if (!myApp.getWlGwId().equals("")) {
					DeviceTool.initProperties(getActivity());
					mCallBack = new HandleCallBack(mHandler);
					NetSDK.init(mCallBack);
					connectWl();
					setWlCameraServerPath(myApp.getWlGwUrl(), "示例家园");
					// 初始化日志模块
					TalletroLog.setLoger(true);
					LibraryLoger.setLoger(true);
					// 注册账号回调
					SipRequestOperation.getInstance().setAppContext(myApp.getApplicationContext());
					// deviceList must exist before the camera login, because the V3_USER_DEVICES
					// reply clears and fills it.
					deviceList = new ArrayList<Device>();
					connectWlCamera();
				}
				
				//初始化萤石
				if (!myApp.getEzvizUserId().equals("")) {
					// The EZOpenSDK chain is token fetch, message 8, getEzvizDevice, message 11.
					getEzvizAcessToken();
				}
						
				((TextView) getView().findViewById(R.id.textTitle)).setText("智能家居");

				bGetArea = true;// 设为true,就不检查区域信息了
				bGetScene = true;// 设为true,就不检查场景数据了
				viewPagerAd = (ViewPager) getView().findViewById(R.id.viewPagerAd);
				radioGroupAd = (RadioGroup) getView().findViewById(R.id.adRadioGroup);
				vpAdapterAd = new MyViewPagerAdapter(viewAdPages);
				// initViewPagerAd uses viewPagerAd and radioGroupAd, so it runs after both are
				// looked up, and before setAdapter so the four ad pages are in viewAdPages when
				// the pager is attached.
				this.initViewPagerAd();
				viewPagerAd.setAdapter(vpAdapterAd);
				LayoutParams layoutParams = viewPagerAd.getLayoutParams();
				// Height is the screen width value times the screen scale divided by 2.6667; for
				// example 360 and 2.0 give (int)(134.998 × 2.0) = 269 px.
				layoutParams.height = (int) ((double) myApp.getiScreenWidthDpi() / 2.6667 * myApp
						.getfScreenScale());
				viewPagerAd.setLayoutParams(layoutParams);

				layoutWait = (LinearLayout) getView().findViewById(R.id.layoutWait);
				layoutAbout = (LinearLayout) getView().findViewById(R.id.layoutAbout);
				layoutSmart = (LinearLayout) getView().findViewById(R.id.layoutSmart);
				linePage1 = (LinearLayout) getView().findViewById(R.id.lineMenu1);
				linePage2 = (LinearLayout) getView().findViewById(R.id.lineMenu2);
				linePage3 = (LinearLayout) getView().findViewById(R.id.lineMenu3);
				linePage4 = (LinearLayout) getView().findViewById(R.id.lineMenu4);
				linePage5 = (LinearLayout) getView().findViewById(R.id.lineMenu5);
				textPage1 = (TextView) getView().findViewById(R.id.textViewMenu1);
				textPage2 = (TextView) getView().findViewById(R.id.textViewMenu2);
				textPage3 = (TextView) getView().findViewById(R.id.textViewMenu3);
				textPage4 = (TextView) getView().findViewById(R.id.textViewMenu4);
				textPage5 = (TextView) getView().findViewById(R.id.textViewMenu5);
				imageViewAbout = (ImageView) getView().findViewById(R.id.imageViewAbout);
				LayoutParams layoutParamsAbout = imageViewAbout.getLayoutParams();
				// Same formula with divisor 1.1307; for 360 and 2.0 it gives (int)(318.39 × 2.0) =
				// 636 px.
				layoutParamsAbout.height = (int) ((double) myApp.getiScreenWidthDpi() / 1.1307
						* myApp.getfScreenScale());
				imageViewAbout.setLayoutParams(layoutParamsAbout);

				layoutArea = (LinearLayout) getView().findViewById(R.id.layoutArea);
				layoutSbrb = (LinearLayout) getView().findViewById(R.id.layoutSbrb);
				// The device grid is the tab shown first; the room grid stays hidden until its
				// title is tapped.
				layoutArea.setVisibility(View.GONE);
				textArea = (TextView) getView().findViewById(R.id.textViewArea);
				layoutAreaLine = (LinearLayout) getView().findViewById(R.id.layoutAreaLine);
				textSbrb = (TextView) getView().findViewById(R.id.textViewSbrb);
				layoutSbrbLine = (LinearLayout) getView().findViewById(R.id.layoutSbrbLine);
				viewPagerScene = (ViewPager) getView().findViewById(R.id.viewPagerScene);
				radioGroupScene = (RadioGroup) getView().findViewById(R.id.radioGroupScene);
				viewPagerScene.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int position) {
						// Dot IDs equal page numbers, so the selected page index can be checked
						// directly.
						radioGroupScene.check(position);
					}
				});

				ImageButton btnLeft = (ImageButton) getView().findViewById(R.id.imageButtonLeft);

				btnLeft.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						// 1.指定intent的动作（拨号）
						intent.setAction(Intent.ACTION_DIAL);
						// 2.指定数据（tel:电话号码）
						intent.setData(Uri.parse("tel:" + myApp.getPlotPhone()));
						// 3.开启打电话的界面 intent
						startActivity(intent);
					}
				});

				// With no phone number the dial button is hidden but keeps its space.
				if (myApp.getPlotPhone().isEmpty()) {
					btnLeft.setVisibility(View.INVISIBLE);
				}

				buttonMsg.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The counter is cleared before the message list opens, so the dot is gone
						// on the next onActivityCreated.
						myApp.setiPushMsg(0);						
						Intent intent = new Intent();
						intent.setClass(getActivity(), PushmsgActivity.class);
						startActivity(intent);
					}
				});

				// The two titles act as tabs: the tapped one turns SysYellow with its underline
				// and grid shown, and the other reverts to SysBlack with its grid gone.
				textArea.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						textArea.setTextColor(getResources().getColor(R.color.SysYellow));
						layoutAreaLine.setVisibility(View.VISIBLE);
						layoutArea.setVisibility(View.VISIBLE);
						textSbrb.setTextColor(getResources().getColor(R.color.SysBlack));
						layoutSbrbLine.setVisibility(View.INVISIBLE);
						layoutSbrb.setVisibility(View.GONE);
					}
				});

				textSbrb.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						textSbrb.setTextColor(getResources().getColor(R.color.SysYellow));
						layoutSbrbLine.setVisibility(View.VISIBLE);
						layoutSbrb.setVisibility(View.VISIBLE);
						textArea.setTextColor(getResources().getColor(R.color.SysBlack));
						layoutAreaLine.setVisibility(View.INVISIBLE);
						layoutArea.setVisibility(View.GONE);
					}
				});

				// The wait layer is shown before the branch below decides whether to close it
				// right away.
				this.showWaitDialog();
				this.ShowAd();
				// Set here, after all handlers are installed, so a later onActivityCreated takes
				// the short path.
				myApp.setShowSmart(true);

				// Each of the five menu entries calls showPage with its own number from 1 to 5.
				LinearLayout layoutMenuPage1 = (LinearLayout) getView().findViewById(R.id.menu1);
				layoutMenuPage1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showPage(1);
					}
				});
				LinearLayout layoutMenuPage2 = (LinearLayout) getView().findViewById(R.id.menu2);
				layoutMenuPage2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showPage(2);
					}
				});
				LinearLayout layoutMenuPage3 = (LinearLayout) getView().findViewById(R.id.menu3);
				layoutMenuPage3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showPage(3);
					}
				});
				LinearLayout layoutMenuPage4 = (LinearLayout) getView().findViewById(R.id.menu4);
				layoutMenuPage4.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showPage(4);
					}
				});
				LinearLayout layoutMenuPage5= (LinearLayout) getView().findViewById(R.id.menu5);
				layoutMenuPage5.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showPage(5);
					}
				});

				// A gateway or an EZOpenSDK account shows the smart layout; with neither, the
				// about pages are shown instead.
				if (!myApp.getWlGwId().equals("") || !myApp.getEzvizUserId().equals("")) {
					layoutAbout.setVisibility(View.GONE);
					layoutSmart.setVisibility(View.VISIBLE);
					// Without a gateway no area or scene replies arrive, so the wait layer closes now.
					if (myApp.getWlGwId().equals("")) {
						closeWaitDialog();
					}
				} else {
					bGetArea = true;// 设为true,就不检查区域信息了
					bGetScene = true;// 设为true,就不检查场景数据了
					closeWaitDialog();
					layoutAbout.setVisibility(View.VISIBLE);
					layoutSmart.setVisibility(View.GONE);
				}		
				
				myApp.getmTabHost().setCurrentTabByTag("tabwyfw");
			}
		}
	}

	 /**
	  * Returns a file Uri for an image cached as external storage/ausun/<ausunDir>/<fileName>,
	  * downloading it first when absent. Performs network I/O, so on Android callers must run it
	  * off the main thread. Returns null after a toast when storage is not mounted, and null when
	  * the download throws IOException.
	  */
	 public Uri returnBitMap(final String url,final String ausunDir,final String fileName) {
		 //获取sd卡路径
		    String mAppPath = Environment.getExternalStorageDirectory().getPath();
		    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		        //设置缓存路径
		        File file = new File(mAppPath + "/ausun/"+ausunDir);
		        if (!file.exists()){
		            file.mkdirs();
		        }

		        String pathStr = mAppPath + "/ausun/"+ausunDir+"/"+fileName;
		        File saveFile = new File(pathStr);

		        // The download is written under a "tmp"-prefixed name and renamed only after the
		        // full copy, so the existence check here sees finished files only.
		        if (saveFile.exists()) {
		            //判断缓存是否存在，如果存在，直接加载；如果不存在，从网路下载
		            return Uri.fromFile(saveFile);
		        }else{		            
		        	try {
		            URL myFileUrl = new URL(url);  
		            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
		            // The connection attempt gives up after 5000 ms, which surfaces as the
		            // IOException handled below.
		            conn.setConnectTimeout(5000);  
		            conn.setDoInput(true);  
		            conn.connect();  
		            /*-----------先缓存到本地---------*/
		            //缓存文件名
		            String tmpPathStr = mAppPath + "/ausun/"+ausunDir+"/tmp"+fileName;
		            File saveTmpFile = new File(tmpPathStr);
		            InputStream inputStream = conn.getInputStream();
		            FileOutputStream fos = new FileOutputStream(saveTmpFile);
		            byte[] buffer = new byte[1024];
		            int len = 0;
		            //先写入缓存
		            while ((len = inputStream.read(buffer)) != -1) {
		                fos.write(buffer, 0, len);
		            }
		            inputStream.close();
		            fos.close();
		            //写入缓存后重命名，这样避免图片加载不全的bug
		            saveTmpFile.renameTo(saveFile);
		            return Uri.fromFile(saveFile);		            
		        } catch (IOException e){
		            e.printStackTrace();
		        }
		        }
		    }else{
		        Toast.makeText(getActivity(), "请先安装好SD卡", Toast.LENGTH_LONG).show();
		    }
		    return null;		    
		}

	/**
	 * Adds one non-clickable dot for page nPage, 9 × 10 units scaled by the screen scale. Its view
	 * ID is the page number, which lets onPageSelected and SetScene call radioGroupScene.check
	 * with a page index.
	 */
	public void createRadioGroupSceneDot(int nPage) {
		// 加载情景分页dot图片布局
		LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.gallery_icon,
				null);

		RadioButton radioButton = (RadioButton) linearLayout.findViewById(R.id.gallery_radiobutton);

		radioButton.setId(nPage);

		int buttonWidth = (int) (myApp.getfScreenScale() * 9);
		int buttonHeight = (int) (myApp.getfScreenScale() * 10);

		RadioGroup.LayoutParams mLayoutParams = new RadioGroup.LayoutParams(buttonWidth, buttonHeight);

		radioButton.setLayoutParams(mLayoutParams);
		mLayoutParams.setMargins(2, 0, 2, 0);

		radioButton.setClickable(false);

		// The button is detached from its inflated parent first, since a view that already has a
		// parent cannot be added to the group.
		linearLayout.removeView(radioButton);

		radioGroupScene.addView(radioButton);
	}

	/**
	 * Main-thread dispatcher for two code ranges: small codes (1 to 12, 80 to 84, 500, 501, 888)
	 * posted by this fragment's own threads and callbacks, and the MSG_ constants 90 to 111 for
	 * gateway events. Both feed one switch, so the ranges must stay disjoint.
	 */
	public class MessageHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: //区域信息数据
				// Rooms are drawn before devices are requested, so each device cell can look up
				// its room name.
				SetArea();
				getWlDevice();
				bGetArea = true;
				closeWaitDialog();
				break;
			case 3: //获取区域数据失败             
				Toast.makeText(getActivity(), "获取区域数据失败，请重试!", Toast.LENGTH_LONG).show();
				// A failed room fetch still sets the flag, so the wait layer cannot stay open
				// forever.
				bGetArea=true;
				closeWaitDialog();
				break;
			case 4: //获取品设备数据失败
				Toast.makeText(getActivity(), "获取品设备据失败，请重试!", Toast.LENGTH_LONG).show();
				closeWaitDialog();
				break;
			case 5:
				// strSceneList was filled by workWl_Get_SceneInfo just before this message was
				// posted.
				SetScene();
				bGetScene = true;
				closeWaitDialog();
				break;
			case 6:
				Toast.makeText(getActivity(), "获取情景数据失败，请重试!", Toast.LENGTH_LONG).show();
				bGetScene = true;
				closeWaitDialog();
				break;
			case 7: //检查萤石是否开通
				Toast.makeText(getActivity(), "检查萤石是否开通时出现错误!", Toast.LENGTH_LONG).show();
				break;
			case 8: //获取萤石设备数据
				getEzvizDevice();
				break;
			case 9: //获取报警数据
				break;
			case 10: //获取萤石报警信息出错
				Toast.makeText(getActivity(), "获取萤石报警信息时出现错误!", Toast.LENGTH_LONG).show();
				break;
			case 11: //将萤石设备添加到设备列表
				// Each staged EZOpenSDK device gets a cell, then the batch joins the shared list
				// where taps find it.
				for (int i = 0; i < listTmp.size(); i++) {
					HashMap<String, Object> item = (HashMap<String, Object>) listTmp.get(i);
					setDevice(item);
				}
				myApp.getListDevice().addAll(listTmp);
				break;
			case 12:
				// cameraInfo was set by getCameraInfo's thread before it posted this message.
				Intent intent = new Intent(getActivity(), EZRealPlayActivity.class);
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
				startActivity(intent);
				break;
			// 领取金币成功
			case 888:
				Toast.makeText(getActivity(), "您本次点击广告获得金币:" + Integer.toString(nPayGold) + "个", Toast.LENGTH_LONG)
						.show();
				break;
			case MessageHandle.MSG_CONNECT_FAILED:
				// Drops any failure messages still queued for this code.
				this.removeMessages(MSG_CONNECT_FAILED);
				break;
			case MessageHandle.MSG_CONNECT_SUCCESS:
				// A success first drops any queued failure messages, then requests scenes, tasks
				// and rooms.
				this.removeMessages(MSG_CONNECT_FAILED);
				getWlScene();
				getWlArea();
				break;
			case MessageHandle.MSG_GET_ROOMINFO:
				workWl_Get_RoomInfo((Set<RoomInfo>) msg.obj);
				break;
			case MessageHandle.MSG_GET_DEVICEIRINFO:
				workWl_Get_DeviceIRInfo((Set<DeviceIRInfo>) msg.obj);
				break;

			case MessageHandle.MSG_DEVICE_UP:
				workWl_Device_Up((DeviceInfo) msg.obj);
				break;

			case MessageHandle.MSG_DEVICE_DATA:
				workWl_Device_Data((DeviceInfo) msg.obj);
				break;

			case MessageHandle.MSG_GET_SCENEINFO:
				workWl_Get_SceneInfo((Set<SceneInfo>) msg.obj);
				break;
			case MessageHandle.MSG_TOGGLE_SCENEINFO:
				workWl_Set_SceneInfo(0, (SceneInfo) msg.obj);
				break;

			case MessageHandle.MSG_ADD_SCENEINFO:
				workWl_Set_SceneInfo(1, (SceneInfo) msg.obj);
				break;
			case MessageHandle.MSG_EDIT_SCENEINFO:
				workWl_Set_SceneInfo(2, (SceneInfo) msg.obj);
				break;

			case MessageHandle.MSG_DEL_SCENEINFO:
				workWl_Set_SceneInfo(3, (SceneInfo) msg.obj);
				break;

			case MessageHandle.MSG_TOGGLE_DEVICEINFO:
				workWl_Toggle_DeviceInfo((DeviceInfo) msg.obj);
				break;

			case MessageHandle.MSG_MODIFY_DEVICEINFO:
				workWl_Modify_DeviceInfo((DeviceInfo) msg.obj);
				break;

			case MessageHandle.MSG_ADD_ROOMINFO:
				workWl_Set_RoomInfo(1, (RoomInfo) msg.obj);
				break;
			case MessageHandle.MSG_EDIT_ROOMINFO:
				workWl_Set_RoomInfo(2, (RoomInfo) msg.obj);
				break;
			case MessageHandle.MSG_DEL_ROOMINFO:
				workWl_Set_RoomInfo(3, (RoomInfo) msg.obj);
				break;

			case MessageHandle.MSG_SET_TASKINFO:
				workWl_Set_TaskInfo((AutoProgramTaskInfo) msg.obj);
				break;
			case MessageHandle.MSG_GET_TASKINFO:
				workWl_Get_TaskInfo((ArrayList<AutoProgramTaskInfo>) msg.obj);
				break;
			case MessageHandle.MSG_REFRESH_SCENE:
				RefreshScene();
				break;
			case MessageHandle.MSG_GET_BINDSCENEINFO:
				workWl_Get_BindSceneInfo((JSONArray) msg.obj);
				break;
			case 501:
				System.out.println("摄像头网关登录成功");
				// After the camera gateway login, SIP is initialised and the account registered
				// with the user's ID, domain and the first 16 characters of MD5.MD52 of the
				// gateway password; the camera list is fetched only if none of these throws.
				try {
					// 初始化SIP模块
					SipRequestOperation.getInstance().initSip();
					String talletroPwd = myApp.getWlGwPwd();
					SipRequestOperation.getInstance().registerAccount(mUserInfo.getSuid(), mUserInfo.getSdomain(),
							MD5.MD52(talletroPwd).substring(0, 16));
					getWlCameraList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 500:
				break;
			case 80:
				// Advances the ad pager by one and wraps, e.g. with 4 pages item 3 moves to 0; a
				// single page is left alone.
				int totalIndex = vpAdapterAd.getCount();
				if (totalIndex > 1) {
					int currectIndex = (viewPagerAd.getCurrentItem() + 1) % totalIndex;
					viewPagerAd.setCurrentItem(currectIndex, true);
				}
				break;
			case 81:
				if (msg.obj != null) {
					Drawable emoji = Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
				}
				break;
			case 82:

				if (msg.obj != null) {
					Drawable emoji = Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
				}
				break;
			case 83:

				if (msg.obj != null) {
					Drawable emoji = Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
				}
				break;
			case 84:
				if (msg.obj != null) {
					Drawable emoji = Drawable.createFromPath(Uri.parse(msg.obj.toString()).getPath());
				}
				break;
			default:
				break;
			}
			// Passes the message on to Handler's own handling after the switch.
			super.handleMessage(msg);
		}

		/**
		 * Gateway event codes used by the cases above.
		 */
		public static final int MSG_CONNECT_FAILED = 90;
		public static final int MSG_CONNECT_SUCCESS = 91;
		public static final int MSG_DEVICE_UP = 92;
		public static final int MSG_DEVICE_DOWN = 93;
		public static final int MSG_DEVICE_DATA = 94;
		public static final int MSG_EXECEPTION = 95;
		public static final int MSG_GET_SCENEINFO = 96;
		public static final int MSG_GET_ROOMINFO = 97;
		public static final int MSG_TOGGLE_DEVICEINFO = 98;
		public static final int MSG_GET_DEVICEIRINFO = 99;
		public static final int MSG_ADD_ROOMINFO = 100;
		public static final int MSG_EDIT_ROOMINFO = 101;
		public static final int MSG_DEL_ROOMINFO = 102;
		public static final int MSG_MODIFY_DEVICEINFO = 103;
		public static final int MSG_ADD_SCENEINFO = 104;
		public static final int MSG_EDIT_SCENEINFO = 105;
		public static final int MSG_DEL_SCENEINFO = 106;
		public static final int MSG_TOGGLE_SCENEINFO = 107;
		public static final int MSG_SET_TASKINFO = 108;
		public static final int MSG_GET_TASKINFO = 109;
		public static final int MSG_REFRESH_SCENE = 110;
		public static final int MSG_GET_BINDSCENEINFO = 111;
	}

	/**
	 * 设备上线
	 */
	private void workWl_Device_Up(DeviceInfo devInfo) {
		// A device already in the list is handled as a data change on endpoint 14, so a repeated
		// up event updates the existing map instead of adding a second cell.
		if (getDeviceIndex(devInfo.getDevID()) >= 0) {
			// 已存在的设备按数据变化处理
			devInfo.setDevEPInfo(devInfo.getDevEPInfoByEP("14"));
			workWl_Device_Data(devInfo);
			return;
		}
		// A new device becomes a map with brand, id, name, type, roomid, roommc, online, status
		// and extra. For multi-way switches and sockets, extra is "name|data" pairs joined by
		// commas, e.g. "开关1|1,开关2|0", the form workWl_Device_Data later splits and rewrites.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("brand", "物联");
		item.put("id", devInfo.getDevID());
		String type = devInfo.getType();
		System.out.println("设备上线类别:" + devInfo.getType() + ",设备名:" + devInfo.getName());
		String name = devInfo.getName();
		String status = "";
		// A device without a name gets the default name DeviceTool gives its type.
		if (name.equals("")) {
			item.put("name", DeviceTool.getDevDefaultNameByType(devInfo.getType()));
		} else {
			item.put("name", devInfo.getName());
		}
		item.put("type", devInfo.getType());
		String roomId = devInfo.getRoomID();
		item.put("roomid", roomId);
		// An empty room ID skips the lookup and stores an empty room name.
		if (roomId.equals("")) {
			item.put("roommc", "");
		} else {
			item.put("roommc", getRoomMcByRoomId(devInfo.getRoomID()));
		}
		// A missing or empty online value is stored as "0".
		if (devInfo.getIsOnline() != null && !devInfo.getIsOnline().equals("")) {
			item.put("online", devInfo.getIsOnline());
		} else {
			item.put("online", "0");
		}
		// Single-way types read endpoint 14; any data other than "0" counts as on, e.g. name "开关1"
		// with data "0" gives status "开关1:关" and extra "开关1|0".
		if (type.equals("61") || type.equals("50") || type.equals("16")) { // 单路开关/插座
			DeviceEPInfo epInfo = devInfo.getDevEPInfoByEP("14");
			String epName = epInfo.getEpName();
			if (epName.equals("")) {
				if (type.equals("61")) {
					epName = "开关1";
				} else if (type.equals("50") || type.equals("16")) {
					epName = "插座1";
				}
			}
			item.put("status", epInfo.getEpData().equals("0") ? epName + ":关" : epName + ":开");
			item.put("extra", epName + "|" + epInfo.getEpData());
		} else if (type.equals("62") || type.equals("51")) { // 双路开关/插座
			DeviceEPInfo epInfo = devInfo.getDevEPInfoByEP("14");
			DeviceEPInfo epInfo1 = devInfo.getDevEPInfoByEP("15");
			String epName = epInfo.getEpName();
			String epName1 = epInfo1.getEpName();
			if (epName.equals("")) {
				if (type.equals("62")) {
					epName = "开关1";
				} else if (type.equals("51")) {
					epName = "插座1";
				}
			}
			if (epName1.equals("")) {
				if (type.equals("62")) {
					epName1 = "开关2";
				} else if (type.equals("51")) {
					epName1 = "插座2";
				}
			}
			String status1;
			if (epInfo.getEpData().equals("0")) {
				status1 = epName + ":关";
			} else {
				status1 = epName + ":开";
			}
			// Status joins the parts with "  |  ", e.g. "开关1:开  |  开关2:关".
			item.put("status", epInfo1.getEpData().equals("0") ? status1 + "  |  " + epName1 + ":关"
					: status1 + "  |  " + epName1 + ":开");
			item.put("extra", epName + "|" + epInfo.getEpData() + "," + epName1 + "|" + epInfo1.getEpData());
		} else if (type.equals("63") || type.equals("53")) { // 三路开关/插座
			DeviceEPInfo epInfo = devInfo.getDevEPInfoByEP("14");
			DeviceEPInfo epInfo1 = devInfo.getDevEPInfoByEP("15");
			DeviceEPInfo epInfo2 = devInfo.getDevEPInfoByEP("16");
			String epName = epInfo.getEpName();
			String epName1 = epInfo1.getEpName();
			String epName2 = epInfo2.getEpName();
			if (epName.equals("")) {
				if (type.equals("63")) {
					epName = "开关1";
				} else if (type.equals("53")) {
					epName = "插座1";
				}
			}
			if (epName1.equals("")) {
				if (type.equals("63")) {
					epName1 = "开关2";
				} else if (type.equals("53")) {
					epName1 = "插座2";
				}
			}
			if (epName2.equals("")) {
				if (type.equals("63")) {
					epName2 = "开关3";
				} else if (type.equals("53")) {
					epName2 = "插座3";
				}
			}
			String status1;
			if (epInfo.getEpData().equals("0")) {
				status1 = epName + ":关";
			} else {
				status1 = epName + ":开";
			}
			String status2;
			if (epInfo1.getEpData().equals("0")) {
				status2 = status1 + "  |  " + epName1 + ":关";
			} else {
				status2 = status1 + "  |  " + epName1 + ":开";
			}
			item.put("status", epInfo2.getEpData().equals("0") ? status2 + "  |  " + epName2 + ":关"
					: status2 + "  |  " + epName2 + ":开");
			item.put("extra", epName + "|" + epInfo.getEpData() + "," + epName1 + "|" + epInfo1.getEpData() + ","
					+ epName2 + "|" + epInfo2.getEpData());
		} else if (type.equals("70")) { // 门锁
			// Lock data values without a match below leave status as the empty string; the raw
			// data is kept in extra.
			String epData = devInfo.getDevEPInfoByEP("14").getEpData();
			if (epData.equals("1")) {
				status = "解锁";
			} else if (epData.equals("2") || epData.equals("00")) {
				status = "上锁";
			} else if (epData.equals("30")) {
				status = "密码开锁";
			} else if (epData.equals("144")) {
				status = "密码验证成功";
			} else if (epData.equals("145")) {
				status = "密码验证失败";
			}
			item.put("status", status);
			item.put("extra", epData);
		} else if (type.equals("77")) {
			String epData = devInfo.getDevEPInfoByEP("14").getEpData();
			// Type 77 takes its state from characters 2 and 3 of the data, so the data must be at
			// least four characters long; "01" there means open.
			item.put("status", epData.substring(2, 4).equals("01") ? "开" : "关");
			item.put("extra", epData);
		} else if (type.equals("A6")) {
			String epData = devInfo.getDevEPInfoByEP("14").getEpData();
			// Type A6 has a status only when the data begins with "09"; then characters 2 and 3
			// equal to "00" mean linkage forbidden, anything else allowed.
			if (!epData.equals("") && epData.substring(0, 2).equals("09")) {
				if (epData.substring(2, 4).equals("00")) {
					status = "联动:禁止";
				} else {
					status = "联动:允许";
				}
			}
			item.put("status", status);
			item.put("extra", epData);
		} else {
			DeviceEPInfo epInfo = devInfo.getDevEPInfoByEP("14");
			// Alarm type 01 reads its data ("01" alarm, "02" fire, else normal); other alarm types
			// show armed when the endpoint status is "1", else disarmed.
			if (DeviceTool.isAlarmDevByType(devInfo.getType())) {
				if (devInfo.getType().equals("01")) {
					if (epInfo.getEpData().equals("01")) {
						item.put("status", "报警");
					} else if (epInfo.getEpData().equals("02")) {
						item.put("status", "火警");
					} else {
						item.put("status", "正常");
					}
				} else if (epInfo.getEpStatus().equals("1")) {
					item.put("status", "布防");
				} else {
					item.put("status", "撤防");
				}
			} else if (DeviceTool.isSensorDevByType(devInfo.getType())) {
				String epData = epInfo.getEpData();
				if (type.equals("17")) {
					// Type 17 data is "temperature,humidity", e.g. "25,60" gives "温度:25℃  |
					// 湿度:60%RH".
					String[] values = epData.split(",");
					item.put("status", "温度:" + values[0] + "℃  |  湿度:" + values[1] + "%RH");
				} else if (type.equals("19")) {
					item.put("status", "光强:" + epData + "LUX");
				} else {
					item.put("status", epData);
				}
			} else {
				String epData = epInfo.getEpData();
				String epStatus = epInfo.getEpStatus();
				// ctrlStatus is the fallback used below for types without their own mapping.
				String ctrlStatus = DeviceTool.getSendCtrlStatusByByTypeAndData(epData, devInfo.getType(), epStatus,
						true) ? "开" : "关";
				// 场景开关不显示状态
				if (!type.equals("32") && !type.equals("33") && !type.equals("34") && !type.equals("36")
						&& !type.equals("37")) {
					// Curtain type 65: "1" stop, "2" open, any other value closed.
					if (type.equals("65")) {
						if (epData.equals("1")) {
							status = "停";
						} else if (!epData.equals("2")) {
							status = "关";
						} else {
							status = "开";
						}
					} else if (type.equals("80")) {
						// Characters 2 and 3 are read as a hex percentage: "0032" gives 50 (half
						// open), "0064" gives 100 (fully open), "001E" gives "开30%".
						int percent = Integer.parseInt(epData.substring(2, 4), 16);
						if (percent == 100) {
							status = "全开";
						} else if (percent == 50) {
							status = "半开";
						} else if (percent == 0) {
							status = "关";
						} else {
							status = "开" + percent + "%";
						}
					} else if (type.equals("25")) {
						if (epData.equals("01")) {
							status = "停";
						} else if (epData.equals("02")) {
							status = "开";
						} else if (epData.equals("03")) {
							status = "关";
						}
					} else {
						status = ctrlStatus;
					}
				}
				item.put("status", status);
			}
			item.put("extra", epInfo.getEpData());
		}
		// Draws the cell, then registers the map in the shared list, where getDeviceIndex finds it
		// on tap and later updates change it in place.
		setDevice(item);
		myApp.getListDevice().add(item);
	}

	/**
	 * 设备数据变化
	 */
	private void workWl_Device_Data(DeviceInfo devInfo) {
		// Updates the stored map of the matching device in place from one endpoint's report, then
		// speaks and stores an alarm for alarm types with non-zero data. Multi-way types rebuild
		// status from the old extra and replace only the reported endpoint's value, so extra must
		// still have the form workWl_Device_Up wrote. Missing data is treated as "0".
		DeviceEPInfo epInfo = devInfo.getDevEPInfo();
		String name = devInfo.getName();
		String epType = epInfo.getEpType();
		String ep = epInfo.getEp();
		String epData;
		if (epInfo.getEpData() == null) {
			epData = "0";
		} else {
			epData = epInfo.getEpData();
		}
		String epStatus = epInfo.getEpStatus();
		DeviceTool.getDevDataText(epType, epData, epStatus);
		String devId = devInfo.getDevID();
		for (int i = 0; i < myApp.getListDevice().size(); i++) {
			HashMap<String, Object> item = (HashMap<String, Object>) myApp.getListDevice().get(i);
			if (!item.get("id").toString().equals(devId)) {
				continue;
			}
			// Branches go by the endpoint type from the report, not by the type stored in the map.
			if (epType.equals("61") || epType.equals("50") || epType.equals("16")) { // 单路开关/插座
				// E.g. extra "插座1|0" with endpoint 14 data "1" gives status "插座1:开" and extra
				// "插座1|1".
				String[] values = item.get("extra").toString().split("\\|");
				if (ep.equals("14")) {
					values[1] = epData;
				}
				item.put("status", values[1].equals("0") ? values[0] + ":关" : values[0] + ":开");
				item.put("extra", values[0] + "|" + values[1]);
			} else if (epType.equals("62") || epType.equals("51")) { // 双路开关/插座
				// E.g. extra "开关1|1,开关2|0" with endpoint 15 data "1" becomes "开关1|1,开关2|1" and
				// status "开关1:开  |  开关2:开".
				String[] parts = item.get("extra").toString().split(",");
				String[] part0 = parts[0].split("\\|");
				String[] part1 = parts[1].split("\\|");
				String[][] values = new String[2][2];
				values[0][0] = part0[0];
				values[0][1] = part0[1];
				values[1][0] = part1[0];
				values[1][1] = part1[1];
				if (ep.equals("14")) {
					values[0][1] = epData;
				} else if (ep.equals("15")) {
					values[1][1] = epData;
				}
				String status1;
				if (values[0][1].equals("0")) {
					status1 = values[0][0] + ":关";
				} else {
					status1 = values[0][0] + ":开";
				}
				String status2 = values[1][1].equals("0") ? status1 + "  |  " + values[1][0] + ":关"
						: status1 + "  |  " + values[1][0] + ":开";
				item.put("status", status2);
				item.put("extra", values[0][0] + "|" + values[0][1] + "," + values[1][0] + "|" + values[1][1]);
			} else if (epType.equals("63") || epType.equals("53")) { // 三路开关/插座
				// Same as the two-way case with a third pair for endpoint 16; all three pairs must
				// be present in extra.
				String[] parts = item.get("extra").toString().split(",");
				String[] part0 = parts[0].split("\\|");
				String[] part1 = parts[1].split("\\|");
				String[] part2 = parts[2].split("\\|");
				String[][] values = new String[3][2];
				values[0][0] = part0[0];
				values[0][1] = part0[1];
				values[1][0] = part1[0];
				values[1][1] = part1[1];
				values[2][0] = part2[0];
				values[2][1] = part2[1];
				if (ep.equals("14")) {
					values[0][1] = epData;
				} else if (ep.equals("15")) {
					values[1][1] = epData;
				} else if (ep.equals("16")) {
					values[2][1] = epData;
				}
				String status1;
				if (values[0][1].equals("0")) {
					status1 = values[0][0] + ":关";
				} else {
					status1 = values[0][0] + ":开";
				}
				String status2;
				if (values[1][1].equals("0")) {
					status2 = status1 + "  |  " + values[1][0] + ":关";
				} else {
					status2 = status1 + "  |  " + values[1][0] + ":开";
				}
				String status3 = values[2][1].equals("0") ? status2 + "  |  " + values[2][0] + ":关"
						: status2 + "  |  " + values[2][0] + ":开";
				item.put("status", status3);
				item.put("extra", values[0][0] + "|" + values[0][1] + "," + values[1][0] + "|" + values[1][1] + ","
						+ values[2][0] + "|" + values[2][1]);
			} else if (epType.equals("77")) {
				String data = epInfo.getEpData();
				item.put("status", data.substring(2, 4).equals("01") ? "开" : "关");
				item.put("extra", data);
			} else if (epType.equals("A6")) {
				String data = epInfo.getEpData();
				item.put("status", data.substring(0, 2).equals("09")
						? data.substring(2, 4).equals("00") ? "联动:禁止" : "联动:允许" : "");
				item.put("extra", data);
			} else if (epType.equals("70")) { // 门锁
				String data = epInfo.getEpData();
				// Lock data "144" also sends control data "11" to endpoint 14 of the same device;
				// each lock report is then broadcast with its raw data to any registered receiver.
				if (data.equals("1")) {
					item.put("status", "解锁");
				} else if (data.equals("2")) {
					item.put("status", "上锁");
				} else if (data.equals("30")) {
					item.put("status", "密码开锁");
				} else if (data.equals("144")) {
					item.put("status", "密码验证成功");
					NetSDK.sendControlDevMsg(myApp.getWlGwId(), devId, "14", epType, "11");
				} else if (data.equals("145")) {
					item.put("status", "密码验证失败");
				}
				item.put("extra", data);
				Intent intent = new Intent("com.evleno.yunlifeandroid.DEVICE_TYPE70_DATA");
				intent.putExtra("Data", data);
				getActivity().sendBroadcast(intent);
			} else if (epType.equals("77")) {
				String data = epInfo.getEpData();
				item.put("status", data.substring(2, 4).equals("01") ? "开" : "关");
				item.put("extra", data);
			} else {
				if (DeviceTool.isAlarmDevByType(epType)) {
					if (epType.equals("01")) {
						if (epInfo.getEpData().equals("01")) {
							item.put("status", "报警");
						} else if (epInfo.getEpData().equals("02")) {
							item.put("status", "火警");
						} else {
							item.put("status", "正常");
						}
					} else if (epType.equals("43")) {
						// Type 43 is in alarm when characters 2 and 3 of the data are "01".
						if (epInfo.getEpData().substring(2, 4).equals("01")) {
							item.put("status", "报警");
						} else {
							item.put("status", "正常");
						}
					} else if (epInfo.getEpStatus().equals("1")) {
						item.put("status", "布防");
					} else {
						item.put("status", "撤防");
					}
				} else if (DeviceTool.isSensorDevByType(epType)) {
					String data = epInfo.getEpData();
					if (epType.equals("17")) {
						String[] values = data.split(",");
						data = "温度:" + values[0] + "℃  |  湿度:" + values[1] + "%RH";
					} else if (epType.equals("19")) {
						data = "光强:" + data + "LUX";
					}
					item.put("status", data);
				} else {
					// Starts as off: curtain values other than "1" or "2", a dimmer percentage of
					// 0 and robot data "03" keep it; robot data outside 01 to 03 and scene
					// switches get an empty status.
					String status = "关";
					String ctrlStatus = DeviceTool.getSendCtrlStatusByByTypeAndData(epData, epType, epStatus, true)
							? "开" : "关";
					// 场景开关不显示状态
					if (!epType.equals("32") && !epType.equals("33") && !epType.equals("34")
							&& !epType.equals("36") && !epType.equals("37")) {
						if (epType.equals("65")) {
							if (epData.equals("1")) {
								status = "停";
							} else if (epData.equals("2")) {
								status = "开";
							}
						} else if (epType.equals("80")) {
							int percent = Integer.parseInt(epData.substring(2, 4), 16);
							if (percent == 100) {
								status = "全开";
							} else if (percent == 50) {
								status = "半开";
							} else if (percent != 0) {
								status = "开" + percent + "%";
							}
						} else if (epType.equals("25")) {
							if (epData.equals("01")) {
								status = "停";
							} else if (epData.equals("02")) {
								status = "开";
							} else if (!epData.equals("03")) {
								status = "";
							}
						} else {
							status = ctrlStatus;
						}
					} else {
						status = "";
					}
					item.put("status", status);
				}
				item.put("extra", epData);
			}
			// Only the first map with this ID is updated.
			break;
		}
		// 报警设备触发时语音播报并保存消息
		if (DeviceTool.isAlarmDevByType(epType) && !epData.equals("0") && !epData.equals("00")) {
			if (epType.equals("43") && epData.substring(2, 4).equals("00")) {
				return;
			}
			String devName = StringUtil.isNullOrEmpty(name) ? DeviceTool.getDevDefaultNameByType(epType) : name;
			String alarmMsg = getRoomMcByDevId(devInfo.getDevID()) + devName + "报警";
			System.out.println("开始发音");
			mTts.startSpeaking(alarmMsg, mTtsListener);
			System.out.println("结束发音");
			// saveMsg also raises the push counter behind the message icon's dot.
			saveMsg("智能报警", alarmMsg, "", "");
		}
	}

	/**
	 * Applies a toggle report to the stored map: alarm types get a new status, and every type gets
	 * the raw data as extra. Missing data becomes the empty string here, and type 01 is matched
	 * against "1" and "2".
	 */
	private void workWl_Toggle_DeviceInfo(DeviceInfo devInfo) {
		DeviceEPInfo epInfo = devInfo.getDevEPInfo();
		String epData;
		if (epInfo.getEpData() == null) {
			epData = "";
		} else {
			epData = epInfo.getEpData();
		}
		String epStatus = epInfo.getEpStatus();
		String devId = devInfo.getDevID();
		for (int i = 0; i < myApp.getListDevice().size(); i++) {
			HashMap<String, Object> item = (HashMap<String, Object>) myApp.getListDevice().get(i);
			if (!item.get("id").toString().equals(devId)) {
				continue;
			}
			String type = item.get("type").toString();
			if (DeviceTool.isAlarmDevByType(type)) {
				if (type.equals("01")) {
					if (epData.equals("1")) {
						item.put("status", "报警");
					} else if (epData.equals("2")) {
						item.put("status", "火警");
					} else {
						item.put("status", "正常");
					}
				} else if (epStatus.equals("1")) {
					item.put("status", "布防");
				} else {
					item.put("status", "撤防");
				}
			}
			item.put("extra", epData);
			break;
		}
	}

	/**
	 * Copies the room ID and looked-up room name into the matching map; the name is replaced only
	 * when the report carries a non-empty one. The cell on screen is not redrawn.
	 */
	private void workWl_Modify_DeviceInfo(DeviceInfo devInfo) {
		String devId = devInfo.getDevID();
		for (int i = 0; i < myApp.getListDevice().size(); i++) {
			HashMap<String, Object> item = (HashMap<String, Object>) myApp.getListDevice().get(i);
			if (!item.get("id").toString().equals(devId)) {
				continue;
			}
			item.put("roomid", devInfo.getRoomID());
			item.put("roommc", getRoomMcByRoomId(devInfo.getRoomID()));
			if (devInfo.getName() != null && !devInfo.getName().equals("")) {
				item.put("name", devInfo.getName());
			}
			break;
		}
	}

	/**
	 * Replaces the scene rows and the shared scene list with the gateway's set, sorted by scene ID
	 * as strings, so "10" sorts before "2". If several scenes have status "2", the last one in
	 * sort order becomes active. Drawing is left to message 5.
	 */
	private void workWl_Get_SceneInfo(Set<SceneInfo> sceneSet) {
		nActiveScene = -1;
		butActiveScene = null;
		for (int i = 0; i < 50; i++) {
			strSceneList[i][0] = "";
			strSceneList[i][1] = "";
			strSceneList[i][2] = "";
			strSceneList[i][3] = "";
		}
		List<SceneInfo> sceneList = new ArrayList<SceneInfo>(sceneSet);
		Collections.sort(sceneList, new Comparator<SceneInfo>() {
			@Override
			public int compare(SceneInfo scene1, SceneInfo scene2) {
				return scene1.getSceneID().compareTo(scene2.getSceneID());
			}
		});
		for (int i = 0; i < sceneList.size(); i++) {
			SceneInfo scene = sceneList.get(i);
			this.strSceneList[i][0] = scene.getSceneID();
			this.strSceneList[i][1] = scene.getName();
			if (scene.getStatus().equals("2")) {
				this.strSceneList[i][2] = "scene2";
				nActiveScene = i;
			} else {
				this.strSceneList[i][2] = "scene1";
			}
			this.strSceneList[i][3] = scene.getStatus();
		}
		// Replaces the contents of the shared scene list.
		myApp.getListScene().clear();
		myApp.getListScene().addAll(sceneList);
		mHandler.sendEmptyMessage(5);
	}

	/**
	 * Sorts rooms by ID as strings, appends them to the shared room list, and posts message 1,
	 * which draws them and then requests devices.
	 */
	private void workWl_Get_RoomInfo(Set<RoomInfo> roomSet) {
		ArrayList<RoomInfo> roomList = new ArrayList<RoomInfo>(roomSet);
		Collections.sort(roomList, new Comparator<RoomInfo>() {
			@Override
			public int compare(RoomInfo room1, RoomInfo room2) {
				return room1.getRoomID().compareTo(room2.getRoomID());
			}
		});
		myApp.getListRoom().addAll(roomList);
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Sorts infrared entries by keyset and appends them to the shared list, then sets the flag
	 * that marks the list as loaded.
	 */
	private void workWl_Get_DeviceIRInfo(Set<DeviceIRInfo> irSet) {
		ArrayList<DeviceIRInfo> irList = new ArrayList<DeviceIRInfo>(irSet);
		Collections.sort(irList, new Comparator<DeviceIRInfo>() {
			@Override
			public int compare(DeviceIRInfo ir1, DeviceIRInfo ir2) {
				return ir1.getKeyset().compareTo(ir2.getKeyset());
			}
		});
		myApp.getListIR().addAll(irList);
		myApp.setbGetIR(true);
	}

	/**
	 * Serialises every device map whose roomid equals areaId into a JSON array string with all
	 * nine keys; EZOpenSDK cameras and owned route-library cameras carry roomid "99999". Any
	 * exception, such as a map missing a key, yields "".
	 */
	public String getRoomDevice(String areaId) {
		String aaData = "";
		try {
			org.json.JSONArray j1 = new org.json.JSONArray();
			for (int i = 0; i < myApp.getListDevice().size(); i++) {
				HashMap<String, Object> item = (HashMap<String, Object>) myApp.getListDevice().get(i);
				if (item.get("roomid").equals(areaId)) {
					org.json.JSONObject j = new org.json.JSONObject();
					j.put("brand", item.get("brand").toString());
					j.put("id", item.get("id").toString());
					j.put("name", item.get("name").toString());
					j.put("type", item.get("type").toString());
					j.put("roomid", item.get("roomid").toString());
					j.put("roommc", item.get("roommc").toString());
					j.put("online", item.get("online").toString());
					j.put("status", item.get("status").toString());
					j.put("extra", item.get("extra").toString());
					j1.put(j);
				}
			}
			aaData = j1.toString();
			System.out.println("区域aaData:" + aaData);
			return aaData;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Returns the name of the first room with this ID, or "" when none matches.
	 */
	private String getRoomMcByRoomId(String roomid) {
		String s = "";
		for (int i = 0; i < myApp.getListRoom().size(); i++) {
			if (((RoomInfo) myApp.getListRoom().get(i)).getRoomID().equals(roomid)) {
				s = ((RoomInfo) myApp.getListRoom().get(i)).getName();
				break;
			}
		}
		return s;
	}

	/**
	 * Returns the stored room name of the first device with this ID, or "" when none matches.
	 */
	private String getRoomMcByDevId(String devId) {
		String s = "";
		for (int i = 0; i < myApp.getListDevice().size(); i++) {
			HashMap<String, Object> item = (HashMap<String, Object>) myApp.getListDevice().get(i);
			if (item.get("id").toString().equals(devId)) {
				s = item.get("roommc").toString();
				break;
			}
		}
		return s;
	}

	/**
	 * 初始化中文朗读
	 */
	private void initTts() {
		// Configures the synthesizer that workWl_Device_Data uses for alarm announcements;
		// creation reports its result through mTtsInitListener.
		System.out.println("初始化中文朗读");
		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(getActivity(), mTtsInitListener);
		// 设置在线合成发音人
		mTts.setParameter("voice_name", "xiaoqi");
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音量
		mTts.setParameter("volume", "80");
		// 使用在线合成引擎
		mTts.setParameter("engine_type", "cloud");
	}

	/**
	 * 初始化监听。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Code 0 means the synthesizer is ready; any other code is only logged.
			Log.d(TAG, "InitListener init() code = " + code);
			if (code != 0) {
				System.out.println("初始化失败,错误码：" + code);
			} else {
				// 初始化成功，之后可以调用startSpeaking方法
				System.out.println("语音初始化成功");
			}
		}
	};
	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error == null) {
			} else if (error != null) {
				// Synthesis errors are only printed; nothing is retried.
				System.out.println(error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	@Override
	public void onDestroy() {
		// mTts is null when the one-time setup never ran, hence the check.
		if (null != mTts) {
			mTts.stopSpeaking();
		}
		super.onDestroy();
	}

	/**
	 * flag 1 appends the room, 2 renames every room with the same ID, 3 removes rooms with that
	 * ID. Afterwards the change is broadcast with action SET_ROOMINFO and the room grid redrawn.
	 */
	private void workWl_Set_RoomInfo(int flag, RoomInfo roomInfo) {
		if (flag == 1) { // 添加
			myApp.getListRoom().add(roomInfo);
		} else if (flag == 2) { // 修改
			for (int i = 0; i < myApp.getListRoom().size(); i++) {
				if (((RoomInfo) myApp.getListRoom().get(i)).getRoomID().equals(roomInfo.getRoomID())) {
					((RoomInfo) myApp.getListRoom().get(i)).setName(roomInfo.getName());
				}
			}
		} else if (flag == 3) { // 删除
			for (int i = 0; i < myApp.getListRoom().size(); i++) {
				if (((RoomInfo) myApp.getListRoom().get(i)).getRoomID().equals(roomInfo.getRoomID())) {
					myApp.getListRoom().remove(i);
				}
			}
		}
		Intent intent = new Intent("com.evleno.yunlifeandroid.SET_ROOMINFO");
		this.getActivity().sendBroadcast(intent);
		SetArea();
	}

	/**
	 * flag 0 only copies the new status into the shared list and returns without broadcasting.
	 * Flags 1 to 3 add, rename or remove by scene ID, broadcast with action SCENEINFO, and set
	 * isReviewScene, which makes the next onActivityCreated call RefreshScene.
	 */
	private void workWl_Set_SceneInfo(int flag, SceneInfo sceneInfo) {
		if (flag == 0) {// 情景控制
			for (int i = 0; i < myApp.getListScene().size(); i++) {
				if (((SceneInfo) myApp.getListScene().get(i)).getSceneID().equals(sceneInfo.getSceneID())) {
					((SceneInfo) myApp.getListScene().get(i)).setStatus(sceneInfo.getStatus());
				}
			}
			return;
		} else if (flag == 1) { // 添加
			myApp.getListScene().add(sceneInfo);
		} else if (flag == 2) { // 修改
			for (int i = 0; i < myApp.getListScene().size(); i++) {
				if (((SceneInfo) myApp.getListScene().get(i)).getSceneID().equals(sceneInfo.getSceneID())) {
					((SceneInfo) myApp.getListScene().get(i)).setName(sceneInfo.getName());
					System.out.println("name:" + sceneInfo.getName());
				}
			}
		} else if (flag == 3) { // 删除
			for (int i = 0; i < myApp.getListScene().size(); i++) {
				if (((SceneInfo) myApp.getListScene().get(i)).getSceneID().equals(sceneInfo.getSceneID())) {
					myApp.getListScene().remove(i);
				}
			}
		}
		Intent intent = new Intent("com.evleno.yunlifeandroid.SCENEINFO");
		this.getActivity().sendBroadcast(intent);
		if (flag != 0) {
			myApp.setReviewScene(true);
		}
	}

	@SuppressWarnings("unchecked")
	private void workWl_Set_TaskInfo(AutoProgramTaskInfo taskInfo) {
		// The latest task is stored in MyApplication and announced by broadcast with action
		// TASKINFO.
		myApp.setTaskInfo(taskInfo);
		Intent intent = new Intent("com.evleno.yunlifeandroid.TASKINFO");
		this.getActivity().sendBroadcast(intent);
	}

	@SuppressWarnings("unchecked")
	private void workWl_Get_TaskInfo(ArrayList<AutoProgramTaskInfo> taskInfo) {
		// Appends the gateway's tasks to the shared task list.
		myApp.getListTask().addAll(taskInfo);
	}

	private void workWl_Get_BindSceneInfo(JSONArray ja) {
		// Stores the bind-scene array and marks it as loaded.
		myApp.setJsonArrayBind(ja);
		myApp.setbGetBindScene(true);
	}

	/**
	 * Redraws scenes from the shared scene list without sorting it again and clears isReviewScene
	 * so the redraw happens once per change.
	 */
	private void RefreshScene() {
		myApp.setReviewScene(false);
		for (int i = 0; i < 50; i++) {
			strSceneList[i][0] = "";
			strSceneList[i][1] = "";
			strSceneList[i][2] = "";
			strSceneList[i][3] = "";
		}
		for (int i = 0; i < myApp.getListScene().size(); i++) {
			SceneInfo scene = (SceneInfo) myApp.getListScene().get(i);
			this.strSceneList[i][0] = scene.getSceneID();
			this.strSceneList[i][1] = scene.getName();
			if (scene.getStatus().equals("2")) {
				this.strSceneList[i][2] = "scene2";
				nActiveScene = i;
			} else {
				this.strSceneList[i][2] = "scene1";
			}
			this.strSceneList[i][3] = scene.getStatus();
		}
		SetScene();
	}

	/**
	 * Inserts one unread row (flagread 0) into pushmsg in the database file given by getSysDB,
	 * timestamped by JspCalendar, then raises the push counter. Any exception is printed as a
	 * fixed message, and the counter is raised only after the insert succeeds.
	 */
	public void saveMsg(String msg_rb, String msg_message, String msg_extrarb, String msg_extra) {
		String msg_xm1 = "";
		String msg_xm2 = "";
		try {
			System.out.println("接收保存信息开始");
			SQLiteDatabase dbcon = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			JspCalendar jsp = new JspCalendar();
			String msg_rq = jsp.getDateTime();
			dbcon.execSQL("insert into pushmsg (rb,rq,message,extrarb,extra,flagread,xm1,xm2) values (?,?,?,?,?,0,?,?)",
					new Object[] { msg_rb, msg_rq, msg_message, msg_extrarb, msg_extra, msg_xm1, msg_xm2 });

			dbcon.close();
			myApp.setiPushMsg(myApp.getiPushMsg()+1);
			System.out.println("接收保存信息结束");
		} catch (Exception ex1) {
			System.out.println("接收保存信息出错");
		}
	}

	/**
	 * The four ad pages; initViewPagerAd fills them and the ad adapter is created over this list.
	 */
	List<View> viewAdPages = new ArrayList<View>();

	/**
	 * Fills ad slots from the server's ad array: codes AD11 to AD14 map to slots 0 to 3, the image
	 * loads from the server's /adtffj/ path with the photo name, and a tap calls BrowAd for that
	 * slot. For the "图片" kind the target becomes the fjbig value. A JSONException, such as a
	 * missing key, skips the remaining entries and the timer.
	 */
	public void ShowAd() {
		try {
			for (int i = 0; i < myApp.getJsonArrayAd().length(); i++) {
				org.json.JSONObject jo = myApp.getJsonArrayAd().getJSONObject(i);
				String adbh = jo.getString("adbh").trim();
				String bh = jo.getString("bh").trim();
				String url = jo.getString("url").trim();
				String urlrb = jo.getString("urlrb").trim();
				String photo = jo.getString("photo").trim();
				if(urlrb.equals("图片")){
					url = jo.getString("fjbig").trim();
				}
				if (adbh.equals("AD11") || adbh.equals("AD12") || adbh.equals("AD13") || adbh.equals("AD14")) {
					if (adbh.equals("AD11")) {
						strAd[0][0] = bh;
						strAd[0][1] = url;
						strAd[0][2] = photo;
						strAd[0][3] = urlrb;
						Glide.with(getActivity()).load(myApp.getServerIp()+"/adtffj/"+strAd[0][2]).into(imageViewAd1);	
						imageViewAd1.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								BrowAd(0);
							}
						});
					} else if (adbh.equals("AD12")) {
						strAd[1][0] = bh;
						strAd[1][1] = url;
						strAd[1][2] = photo;
						strAd[1][3] = urlrb;
						Glide.with(getActivity()).load(myApp.getServerIp()+"/adtffj/"+strAd[1][2]).into(imageViewAd2);	
						imageViewAd2.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								BrowAd(1);
							}
						});
					} else if (adbh.equals("AD13")) {
						strAd[2][0] = bh;
						strAd[2][1] = url;
						strAd[2][2] = photo;
						strAd[2][3] = urlrb;
						Glide.with(getActivity()).load(myApp.getServerIp()+"/adtffj/"+strAd[2][2]).into(imageViewAd3);	
						imageViewAd3.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								BrowAd(2);
							}
						});
					}else if (adbh.equals("AD14")) {
						strAd[3][0] = bh;
						strAd[3][1] = url;
						strAd[3][2] = photo;
						strAd[3][3] = urlrb;
						Glide.with(getActivity()).load(myApp.getServerIp()+"/adtffj/"+strAd[3][2]).into(imageViewAd4);	
						imageViewAd4.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								BrowAd(3);
							}
						});
					}
				}
			}

			mTimerAd = new Timer();
			mTimerTaskAd = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(80);
				}
			};
			// First advance after 5 s, then every 5 s; the timer thread only posts message 80, and
			// the handler moves the pager on the main thread.
			mTimerAd.schedule(mTimerTaskAd, 5000, 5000);
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Creates four full-size ad pages with bundled drawables as backgrounds, which stay visible
	 * until Glide sets the server image over them. Adds one non-clickable dot per page with ID 0
	 * to 3, so onPageSelected can check the dot by position.
	 */
	public void initViewPagerAd() {

		TableLayout.LayoutParams imageParams = new TableLayout.LayoutParams();
		imageParams.width = LayoutParams.MATCH_PARENT;
		imageParams.height = LayoutParams.MATCH_PARENT;

		imageViewAd1 = new ImageView(getActivity());
		imageViewAd1.setLayoutParams(imageParams);
		imageViewAd1.setBackgroundResource(R.drawable.ad1);
		viewAdPages.add(imageViewAd1);

		imageViewAd2 = new ImageView(getActivity());
		imageViewAd2.setLayoutParams(imageParams);
		imageViewAd2.setBackgroundResource(R.drawable.ad2);
		viewAdPages.add(imageViewAd2);

		imageViewAd3 = new ImageView(getActivity());
		imageViewAd3.setLayoutParams(imageParams);
		imageViewAd3.setBackgroundResource(R.drawable.ad3);
		viewAdPages.add(imageViewAd3);

		imageViewAd4 = new ImageView(getActivity());
		imageViewAd4.setLayoutParams(imageParams);
		imageViewAd4.setBackgroundResource(R.drawable.ad4);
		viewAdPages.add(imageViewAd4);

		for (int i = 0; i < 4; i++) {
			// 加载底部dot图片布局

			LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.ad_icon,
					null);

			RadioButton radioButton = (RadioButton) linearLayout.findViewById(R.id.gallery_radiobutton);

			radioButton.setId(i);

			int buttonWidth = (int) (myApp.getfScreenScale() * 8);
			int buttonHeight = (int) (myApp.getfScreenScale() * 8);

			RadioGroup.LayoutParams mLayoutParams = new RadioGroup.LayoutParams(buttonWidth, buttonHeight);

			radioButton.setLayoutParams(mLayoutParams);
			mLayoutParams.setMargins(4, 0, 4, 0);

			radioButton.setClickable(false);

			linearLayout.removeView(radioButton);

			radioGroupAd.addView(radioButton);
		}

		radioGroupAd.check(0);

		viewPagerAd.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				radioGroupAd.check(position);
			}
		});
	}

	/**
	 * Claims gold for the ad first, then opens a target by link kind. Nothing opens when the
	 * target is empty, except for the "砸金蛋" kind. Kinds for goods, goods category, seller, egg
	 * game and picture open app screens, and any other kind opens the target as a URI with
	 * ACTION_VIEW.
	 */
	void BrowAd(int index) {
		// 领取金币
		payGold(strAd[index][0]);
		if (strAd[index][1].isEmpty() && !strAd[index][3].equals("砸金蛋")) {

		} else {
			if (strAd[index][3].equals("商品")) { // 商品
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Wzbh", strAd[index][1]);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), BrowWzdaActivity.class);
				startActivity(intent);
			} else if (strAd[index][3].equals("商品类别")) { // 商品类别
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Wzrb", strAd[index][1]);
				bundle.putString("SellerBh", "");
				bundle.putString("Find", "");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), WzdaActivity.class);
				startActivity(intent);
			} else if (strAd[index][3].equals("商家")) {// 商家
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Wzrb", "");
				bundle.putString("SellerBh", strAd[index][1]);
				bundle.putString("Find", "");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), WzdaActivity.class);
				startActivity(intent);
			} else if (strAd[index][3].equals("砸金蛋")) {// 砸金蛋
				Intent intent = new Intent();
				intent.setClass(getActivity(), GoldeggActivity.class);
				startActivity(intent);
			} else if (strAd[index][3].equals("图片")) {// 图片
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("FileRb", "广告");
				bundle.putString("FileName", strAd[index][1]);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), BrowPhotoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setData(Uri.parse(strAd[index][1]));
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		}
	}

	/**
	 * 点击广告时领取金币
	 */
	public void payGold(final String adDgbh) {
		// Preferences map each ad's bh to the date of its last claim. Mode "2" allows one claim
		// ever, mode "3" one per day (a stored date equal to today returns), and any other mode
		// claims on every click. The date is saved before the request, so a failed request still
		// counts as claimed.
		SharedPreferences share = getActivity().getSharedPreferences("evleno", getActivity().MODE_PRIVATE);
		String strKey = adDgbh;
		String strValue = share.getString(strKey, "");
		JspCalendar jCa = new JspCalendar();
		String strToday = jCa.getDate();
		if (myApp.getAdPayGoldRb().equals("2")) {
			if (!strValue.equals("")) {
				return;
			}
		} else if (myApp.getAdPayGoldRb().equals("3")) {
			if (strValue.equals(strToday)) {
				return;
			}
		}
		SharedPreferences.Editor edit = share.edit();
		edit.putString(strKey, strToday);// 编辑数据
		edit.commit();// 执行操作

		new Thread() {
			@Override
			public void run() {
				try {
					String dgbh = adDgbh;
					String ip = myApp.getServerIp();
					// The server replies with a plain integer amount of gold; a non-numeric reply
					// throws and is only printed.
					String url = ip + "/mwuserAction!MobilePayGold.action?dgbh=" + dgbh + "&loginbh="
							+ myApp.getLoginBh();
					HttpGet request = new HttpGet(url);
					HttpResponse response = new DefaultHttpClient().execute(request);
					HttpEntity entity = response.getEntity();
					String jsonResult = EntityUtils.toString(entity, "UTF-8");
					nPayGold = Integer.parseInt(jsonResult);
					// Zero or less leaves the credit untouched and shows no toast.
					if (nPayGold > 0) {
						myApp.setCredit(myApp.getCredit() + nPayGold);
						mHandler.sendEmptyMessage(888);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
			/**
			 * Resets all five menu entries to black text on a white underline, then highlights
			 * entry i and shows the matching smart image; a value outside 1 to 5 leaves every
			 * entry unhighlighted.
			 */
			public void showPage(int i) {
				textPage1.setTextColor(this.getResources().getColor(R.color.SysBlack));
				textPage2.setTextColor(this.getResources().getColor(R.color.SysBlack));
				textPage3.setTextColor(this.getResources().getColor(R.color.SysBlack));
				textPage4.setTextColor(this.getResources().getColor(R.color.SysBlack));
				textPage5.setTextColor(this.getResources().getColor(R.color.SysBlack));
				linePage1.setBackgroundColor(this.getResources().getColor(R.color.SysWhite));
				linePage2.setBackgroundColor(this.getResources().getColor(R.color.SysWhite));
				linePage3.setBackgroundColor(this.getResources().getColor(R.color.SysWhite));
				linePage4.setBackgroundColor(this.getResources().getColor(R.color.SysWhite));
				linePage5.setBackgroundColor(this.getResources().getColor(R.color.SysWhite));
				
				switch (i) {
				case 1: 
					textPage1.setTextColor(this.getResources().getColor(R.color.SysYellow));
					linePage1.setBackgroundColor(this.getResources().getColor(R.color.SysYellow));
					imageViewAbout.setImageResource(R.drawable.smart1);
					break;
				case 2: 
					textPage2.setTextColor(this.getResources().getColor(R.color.SysYellow));
					linePage2.setBackgroundColor(this.getResources().getColor(R.color.SysYellow));
					imageViewAbout.setImageResource(R.drawable.smart2);
					break;
				case 3: 
					textPage3.setTextColor(this.getResources().getColor(R.color.SysYellow));
					linePage3.setBackgroundColor(this.getResources().getColor(R.color.SysYellow));
					imageViewAbout.setImageResource(R.drawable.smart3);
					break;
				case 4: 
					textPage4.setTextColor(this.getResources().getColor(R.color.SysYellow));
					linePage4.setBackgroundColor(this.getResources().getColor(R.color.SysYellow));
					imageViewAbout.setImageResource(R.drawable.smart4);
					break;
				case 5: 
					textPage5.setTextColor(this.getResources().getColor(R.color.SysYellow));
					linePage5.setBackgroundColor(this.getResources().getColor(R.color.SysYellow));
					imageViewAbout.setImageResource(R.drawable.smart5);
					break;
				default: break;
				}				
			}
		
	/*
	************************萤石******************************************
	*/
	private void getEzvizAcessToken() {
		// Asks the app server for an access token for the EZOpenSDK user. Only status "true" with
		// result code "200" stores the token in MyApplication and the SDK and posts message 8;
		// code "10011", any other code and any exception do nothing.
		new Thread() {
			@Override
			public void run() {
				try {
					String ip = myApp.getServerIp();
					String url = ip + "/ezvizAction!getAccessToken.action?mobile=" + myApp.getEzvizUserId();
					HttpGet request = new HttpGet(url);
					HttpResponse response = new DefaultHttpClient().execute(request);
					HttpEntity entity = response.getEntity();
					String jsonResult = EntityUtils.toString(entity, "UTF-8");
					org.json.JSONObject obj = new org.json.JSONObject(jsonResult);
					String statusMsg = obj.getString("status");
					if (statusMsg.equals("true")) {
						String result = obj.getString("result");
						org.json.JSONObject obj1 = new org.json.JSONObject(result);
						String code = obj1.getString("code");
						if (code.equals("10011")) { // 未开通萤石
						} else if (code.equals("200")) { // 开通萤石
							String data = obj1.getString("data");
							org.json.JSONObject obj2 = new org.json.JSONObject(data);
							String strEzvizAccessToken = obj2.getString("accessToken");
							myApp.setEzvizAccessToken(strEzvizAccessToken);
							EZOpenSDK.getInstance().setAccessToken(strEzvizAccessToken);
							System.out.println("萤石accessToken获取成功!");
							mHandler.sendEmptyMessage(8);
						}
					}
				} catch (Exception ex) {

				}
			}
		}.start();
	}

	/**
	 * Lists up to 10 EZOpenSDK devices (page 0, size 10) into listTmp, then posts message 11. Each
	 * defaults to type "04" with roomid "99999"; a category containing "A1C" after its first
	 * character becomes type "03" with no room. Status is the defence value as text, the value the
	 * click handler maps for type "03".
	 */
	public void getEzvizDevice() {
		new Thread() {
			@Override
			public void run() {
				try {
					// listTmp is cleared here because message 11 appends the whole batch to the
					// shared list.
					listTmp.clear();
					List<EZDeviceInfo> deviceList = mEZOpenSDK.getDeviceList(0, 10);
					for (int i = 0; i < deviceList.size(); i++) {
						EZDeviceInfo deviceInfo = (EZDeviceInfo) deviceList.get(i);
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("brand", "萤石");
						item.put("id", deviceInfo.getDeviceSerial());
						item.put("name", deviceInfo.getDeviceName());
						item.put("type", "04");
						item.put("roomid", "99999");
						String category = deviceInfo.getCategory();

						if (category.indexOf("A1C") > 0) {
							item.put("type", "03");
							item.put("roomid", "");
						} else if (category.indexOf("C6") > 0) {
							item.put("type", "04");
							item.put("roomid", "99999");
							nCameraCount++;
						}

						item.put("roommc", "");
						item.put("online", deviceInfo.getIsOnline());
						item.put("status", Integer.toString(deviceInfo.getIsDefence()));
						item.put("extra", "");
						listTmp.add(item);
					}
					mHandler.sendEmptyMessage(11);
				} catch (BaseException e) {
					System.out.println("获取萤石设备信息时出现错误");
				}
			}
		}.start();
	}

	/**
	 * Collects up to 20 alarms for all devices (empty serial) between today's midnight and
	 * 23:59:59, appends them to listAlarm and posts message 9; on BaseException message 10 shows a
	 * toast.
	 */
	public void getEzvizAlarm() {
		new Thread() {
			@Override
			public void run() {
				try {
					Calendar calEnd = Calendar.getInstance();
					calEnd.set(Calendar.AM_PM, 0);
					calEnd.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH), calEnd.get(Calendar.DATE), 0, 0,
							0);

					Calendar calStart = Calendar.getInstance();
					calStart.set(Calendar.AM_PM, 0);
					calStart.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DATE),
							23, 59, 59);
					List<EZAlarmInfo> listEzAlarm = mEZOpenSDK.getAlarmListBySerial("", 0, 20, calEnd, calStart);
					if (listEzAlarm != null) {
						for (int i = 0; i < listEzAlarm.size(); i++) {
							EZAlarmInfo alarmInfo = listEzAlarm.get(i);
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("mc", alarmInfo.getAlarmName());
							item.put("rq", alarmInfo.getAlarmStartTime().toString());
							item.put("type", EZUtils.getAlarmMc(alarmInfo.getAlarmType()));
							item.put("area", "");
							listAlarm.add(item);
						}
					}
					mHandler.sendEmptyMessage(9);
				} catch (BaseException e) {
					// 错误码
					System.out.println("获取萤石报警信息时出现错误");
					mHandler.sendEmptyMessage(10);
				}
			}
		}.start();
	}

	public void showAlarm() {
		try {
			layoutAlarm.removeAllViews();
			for (int i = 0; i < listAlarm.size(); i++) {
				HashMap<String, Object> item = (HashMap<String, Object>) listAlarm.get(i);
				View me = getLayoutInflater(null).inflate(R.layout.itemalarm, null);
				TextView textViewMc = (TextView) me.findViewById(R.id.textViewMc);
				TextView textViewRq = (TextView) me.findViewById(R.id.textViewRq);
				textViewMc.setText("来源:" + item.get("mc").toString() + item.get("type").toString());
				textViewRq.setText("时间:" + item.get("rq").toString());
				layoutAlarm.addView(me);
			}
		} catch (Exception ex) {

		}
	}

	/*
	************************摄像头******************************************
	*/
	private void setWlCameraServerPath(String Url, String Community) {
		// Sets the camera server address and community config; onActivityCreated calls this before
		// connectWlCamera, which depends on the path.
		RouteLibraryController.setLibraryPath(Url); // 设置摄像头服务器地址
		ConfigLibrary.setFirstParamerConfig(myApp.getApplicationContext(), Community);
	}
	
	/**
	 * Parses one device object, defaulting each missing or null key: "" for text, 0 for updated,
	 * protect and shares, 1 for online and "sh.gg" for sdomain. On a JSONException the device is
	 * returned with the fields set so far.
	 */
	private Device handleDevice(String jsonString) {
		Device device = null;
		try {
			device = new Device();
			org.json.JSONObject jsonObject = new org.json.JSONObject(jsonString);
			device.setDid(jsonObject.isNull("did") ? "" : jsonObject.getString("did"));
			device.setNick(jsonObject.isNull("nick") ? "" : jsonObject.getString("nick"));
			device.setDescription(jsonObject.isNull("description") ? "" : jsonObject.getString("description"));
			device.setUpdated(jsonObject.isNull("updated") ? 0 : jsonObject.getLong("updated"));
			device.setOnline(jsonObject.isNull("online") ? 1 : jsonObject.getInt("online"));
			device.setLocation(jsonObject.isNull("location") ? "" : jsonObject.getString("location"));
			device.setSdomain(jsonObject.isNull("sdomain") ? "sh.gg" : jsonObject.getString("sdomain"));
			device.setProtect(jsonObject.isNull("protect") ? 0 : jsonObject.getInt("protect"));
			device.setShares(jsonObject.isNull("shares") ? 0 : jsonObject.getInt("shares"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return device;
	}
	
	/**
	 * Camera devices from the last V3_USER_DEVICES reply; cleared and refilled on each reply.
	 */
	ArrayList<Device> deviceList;
	/**
	 * Index of the last tapped device in the shared list, read back by onActivityResult.
	 */
	int nIndex = 0;
	int nCameraCount=0;
	/**
	 * Successful results need no extra handling here; failures show their message as a toast.
	 */
	private void DataReturn2(boolean isSuccess, RouteApiType type, String data) {
		if (isSuccess) {
			switch (type) {
				default:
					break;
			}
		} else {
			CustomToast.show(getActivity(), data);
		}
	}
	
	public void checkNickName(Device device) {
		// A camera without a nickname is named with the same text the grid uses as this camera's
		// brand.
		if (TextUtils.isEmpty(device.getNick())) {
			String did = device.getDid();
			
			String defName = "物联摄像头";
			device.setNick(defName);
		}
	}

	@Override
	public void OnSuccess(final RouteApiType type, final String data) {
		// A null reply is ignored. The two login types are passed on raw; every other type must
		// have status 1, otherwise its error_code is turned into a message, and a reply that is
		// not JSON becomes a failure with a "JsonException:" prefix.
		if (data == null) return;
		if (type == RouteApiType.USER_LOGIN_WLAIKAN) {
			DataReturn(true, type, data);
		} else if (type == RouteApiType.V3_SMARTROOM_LOGIN) {
			DataReturn(true, type, data);
		} else {
			try {
				org.json.JSONObject jo = new org.json.JSONObject(data);
				int status = jo.optInt("status");
				if (status == 1) {
					DataReturn(true, type, data);
				} else {
					try {
						int code = jo.optInt("error_code");
						ErrorCode errorCode = ErrorCode.getTypeByCode(code);
						DataReturn(false, type, handleErrorInfo(errorCode));
					} catch (Exception e) {
						ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
						DataReturn(false, type, handleErrorInfo(errorCode));
					}
				}
			} catch (JSONException e) {
				DataReturn(false, type, "JsonException:" + data);
			}
		}
	}
	
	//获取摄像头网管数据接口
	public void getWlCameraList(){
		// Runs only with a logged-in user whose token has not expired; getExpires is in seconds,
		// hence the × 1000 against currentTimeMillis. The reply arrives as V3_USER_DEVICES.
		if (mUserInfo == null)
			return;
		
		if (mUserInfo != null && System.currentTimeMillis() < mUserInfo.getExpires() * 1000){
			RouteLibraryController.getInstance().doRequest(getActivity(), RouteApiType.V3_USER_DEVICES, RouteLibraryParams.V3UserDevices(mUserInfo.getAuth(), "cmic"), this);
		}
	}
	
	private void connectWlCamera(){
		try {
				// Logs in with the gateway ID and password; the result returns as
				// USER_LOGIN_WLAIKAN through OnSuccess or OnFail, and any exception thrown while
				// sending is ignored.
				RouteLibraryController.setTalletroAESLibraryPath(getString(R.string.wl_acs_url));
				RouteLibraryController.getInstance().doRequest(getActivity(), RouteApiType.USER_LOGIN_WLAIKAN, RouteLibraryParams.UserTalletroAiKan(myApp.getWlGwId(), myApp.getWlGwPwd()), this);			
		} catch (Exception e) {
		}
	}

	/**
	 * Handles route-library results by type; failures go to DataReturn2, which shows them as a
	 * toast.
	 */
	private void DataReturn(boolean isSuccess, RouteApiType type, String data) {
		if (isSuccess) {
			switch (type) {
			case V3_LOGIN:
				try {
					org.json.JSONObject jo = new org.json.JSONObject(data);
					if (jo.getInt("status") == 1) { // Web 登录成功
						Toast.makeText(getActivity(), "web login success!", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), "web login fail!", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case USER_LOGIN_WLAIKAN: // 摄像头网关登录结果回调
				try {
					org.json.JSONObject jo = new org.json.JSONObject(data);
					// A reply without retData posts 500, which the handler ignores; otherwise the
					// parsed user is kept in mUserInfo and 501 starts SIP registration and the
					// camera list fetch.
					if (jo.isNull("retData")) {
						Message loginMsg = new Message();
						loginMsg.what = 500;
						loginMsg.obj = "Login fail!";
						mHandler.sendMessage(loginMsg);
					} else {
						mUserInfo = new UserInfo();
						mUserInfo = Utils.parseBean(UserInfo.class, jo.getString("retData"));
						Message loginMsg = new Message();
						loginMsg.what = 501;
						loginMsg.obj = "Login Success!";
						mHandler.sendMessage(loginMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case V3_SMARTROOM_LOGIN:
				try {
					org.json.JSONObject jo = new org.json.JSONObject(data);
					// On failure this login falls back to the USER_LOGIN_WLAIKAN login with the
					// gateway credentials.
					if (jo.getInt("status") == 1) { // 登录成功
						mUserInfo = new UserInfo();
						mUserInfo = Utils.parseBean(UserInfo.class, jo);
						Message loginMsg = new Message();
						loginMsg.what = 501;
						loginMsg.obj = "Login Success!";
						mHandler.sendMessage(loginMsg);
					} else {
						RouteLibraryController.setTalletroAESLibraryPath(getString(R.string.wl_acs_url));
						RouteLibraryController.getInstance().doRequest(getActivity(), RouteApiType.USER_LOGIN_WLAIKAN, RouteLibraryParams.UserTalletroAiKan(myApp.getWlGwId(), myApp.getWlGwPwd()), this);			
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case V3_USER_DEVICES:
				DataReturn2(isSuccess, type, data);
				// deviceList is rebuilt from scratch on each reply. Owned cameras go into it and
				// also get a grid cell and a shared-list entry (type "04", roomid "99999"); shared
				// cameras go only into deviceList and get no cell.
				deviceList.clear();
				try {
					org.json.JSONObject jo = new org.json.JSONObject(data);
					org.json.JSONArray ownArray = jo.getJSONArray("owned");
					int ownCount = ownArray.length();
					for (int i = 0; i < ownCount; i++) {
						String devcieJson = ownArray.getString(i);
						Device device = handleDevice(devcieJson);
						if (device != null) {
							device.setIs_BindDevice(true);
							checkNickName(device);
							deviceList.add(device);
						}
						
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("brand","物联摄像头");
						item.put("id", device.getDid());
						item.put("name", device.getNick());
						item.put("type", "04");
						item.put("roomid", "99999");
						item.put("roommc", "");
						item.put("online", device.getOnline());
						item.put("status", "");
						item.put("extra", "");
						setDevice(item);
						myApp.getListDevice().add(item);			
					}
					
					org.json.JSONArray sharedArray = jo.getJSONArray("shared");
					int shardCount = sharedArray.length();
					for (int i = 0; i < shardCount; i++) {
						String devcieJson = sharedArray.getString(i);
						Device device = handleDevice(devcieJson);
						if (device != null) {
							device.setIs_BindDevice(false);
							checkNickName(device);
							deviceList.add(device);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case V3_SMARTROOM_PASSWORD:
				try {
					org.json.JSONObject jo = new org.json.JSONObject(data);
					// Shows a toast only when both status and result equal 1.
					if (jo.getInt("status") == 1) {
						if (jo.getInt("result") == 1) {
							CustomToast.show(getActivity(), "Setting success");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else {
			DataReturn2(isSuccess, type, data);
		}
	}

	@Override
	public void OnFail(final RouteApiType type, final ErrorCode e) {
		// Every failure is routed through DataReturn as unsuccessful, which ends in a toast.
		DataReturn(false, type, handleErrorInfo(e));
	}
	
	// 处理错误消息
	private String handleErrorInfo(ErrorCode e) {
		return "错误";
	}

	public void onCreated() {
	}
}

/*
 * Lists the elevator-control keys stored in the local tkkey table and opens elevators over
 * Bluetooth; it can also request a temporary password from the server. onCreate wires up the UI
 * and calls ListZl, which reads the table on a worker thread. If that first read finds nothing,
 * DownLoadTkkey refills the table from the server and ListZl runs again, both steps chained
 * through mHandler. Worker threads never touch widgets: they post numbered messages to mHandler,
 * which copies listItemPage into listItem on the main thread. Opening a door scans for devices,
 * matches the found serial against listItem, checks the key's end date with compareRq and passes
 * the key to ControlDoor.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TksbActivity extends Activity implements XListView.IXListViewListener {

  XListView listViewZl;
  MyAdapter listItemAdapter;
  MyApplication myApp;
  Button buttonPwd;

  /**
   * Rows shown by the adapter and read by the open and password handlers; refilled only on the
   * main thread in mHandler case 1.
   */
  ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
  /**
   * Staging list that the ListZl worker thread fills, copied into listItem once loading finishes.
   */
  ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
  /**
   * Date taken when the activity is created; DownLoadTkkey saves it as the key download date.
   */
  String strDate = new JspCalendar().getDate();
  /**
   * Launch mode from the StartAction extra: "1" opens the door once keys load, "2" clicks the
   * password button, and anything else (default "0") only lists the keys.
   */
  String strStartAction;
  /**
   * True while a scan or open is under way; the rotating icon keeps restarting as long as this
   * stays true.
   */
  boolean isOpening = false;
  private View mDoorOpenView;
  public static final int ROTATE_START = 100;
  public static final int ROTATE_STOP = 200;
  /**
   * Text of the last temporary-password dialog, kept so the WeChat and SMS buttons can send it
   * when tapped.
   */
  String strTmpKey;
  /**
   * Set before the first automatic download so a second empty read of tkkey shows the empty list
   * instead of downloading again. This keeps an empty server reply from looping between ListZl and
   * DownLoadTkkey.
   */
  boolean bDownloadKey = false;

  private Handler mHandler;
  private DoorRotateHandler mRotateHandler;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tksb);

    // 判断SDK版本，4.4及以上即支持沉浸式状态栏
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      setTranslucentStatus(true);
      SystemBarTintManager tintManager = new SystemBarTintManager(this);
      tintManager.setStatusBarTintEnabled(true);
      tintManager.setStatusBarTintResource(R.color.SysYellow);// 通知栏所需颜色
    }

    mRotateHandler = new DoorRotateHandler(this);

    myApp = (MyApplication) getApplication();

    Bundle bundle = getIntent().getExtras();
    strStartAction = bundle.getString("StartAction"); // 读出数据
    if (strStartAction == null) {
      strStartAction = "0";
    }

    TextView textView = (TextView) findViewById(R.id.textTitle);
    textView.setText("星海梯控");
    ImageButton imageButton = (ImageButton) findViewById(R.id.imageButtonLeft);
    imageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        finish();
      }
    });

    imageButton = (ImageButton) findViewById(R.id.imageButtonRight);
    imageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("HelpFile", "helptksb.jpg");
        intent.putExtras(bundle);
        intent.setClass(TksbActivity.this, HelpActivity.class);
        startActivityForResult(intent, 101);

      }
    });

    // Binds the lockname, bz and rqend keys of each row map, which ListZl composes for display, to
    // the three text views of itemtksb.
    listItemAdapter =
        new MyAdapter(this,
            listItem,
            R.layout.itemtksb,
            new String[] {"lockname", "bz", "rqend"}, new int[] {R.id.textViewItemMc, R.id.textViewItemBz,
                R.id.textViewItemRq});

    mDoorOpenView = findViewById(R.id.door_open_view);

    // A tap while idle starts a scan. A tap during an attempt only clears isOpening, so the icon
    // stops after its current turn; the scan itself keeps running.
    mDoorOpenView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isOpening) {
          openDoor();
        } else {
          isOpening = false;
        }
      }
    });

    // 通过调用这个将View的cache设置为true;
    isOpening = false;
    mDoorOpenView.setDrawingCacheEnabled(true);



    // Created on the main thread, so every message posted from ListZl, GetTmpPwd or DownLoadTkkey
    // is handled on the UI thread; the what codes are the contract between those threads and this
    // switch.
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1: {
            // The copy is made here rather than in the worker, so the adapter's list changes only
            // on the main thread, right before notifyDataSetChanged.
            listItem.clear();
            listItem.addAll(listItemPage);
            listItemAdapter.notifyDataSetChanged();
            listViewZl.stopRefresh();
            listViewZl.setRefreshTime(new JspCalendar().getDateTime());

            if (listItem.size() >= 1) {
              // StartAction "1" is reset to "0" before opening, so a later pull-to-refresh does
              // not open the door again.
              if (strStartAction.equals("1")) {
                strStartAction = "0";
                openDoor();
              } else if (strStartAction.equals("2")) {// 动态密码
                buttonPwd.performClick();
              }
            } else {
              Toast.makeText(TksbActivity.this, "未授权或已到期,请联系物业!", Toast.LENGTH_LONG).show();
            }
            break;
          }
          case 2: {
            Toast.makeText(TksbActivity.this, "获取钥匙失败，请重试!", Toast.LENGTH_LONG).show();
            listViewZl.stopRefresh();
            break;
          }
          case 3: {
            Toast.makeText(TksbActivity.this, "正在开门中...!", Toast.LENGTH_SHORT).show();
            break;
          }
          case 4: {
            Toast.makeText(TksbActivity.this, "调用开门失败", Toast.LENGTH_SHORT).show();
            break;
          }
          case 5: {
            // The password reply can arrive after the user has left; no dialog is built for a
            // finishing activity.
            if (TksbActivity.this.isFinishing()) {
              break;
            }
            // The full message text, including the hint lines, is what the WeChat and SMS buttons
            // send, not only the password.
            strTmpKey = msg.obj.toString();
            XksoftAlertDialog xksoftAlertDialog =
                new XksoftAlertDialog(TksbActivity.this, R.layout.view_alertdialogthree).builder();
            xksoftAlertDialog.setTitle("提示");
            xksoftAlertDialog.setMsg(msg.obj.toString());
            xksoftAlertDialog.setPositiveButton("发送微信", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                sendWx(strTmpKey);
              }
            });

            xksoftAlertDialog.setNegativeButton("发送短信", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                sendSms(strTmpKey);
              }
            });

            // 取消
            xksoftAlertDialog.setCancelButton("关  闭", null);
            xksoftAlertDialog.show();
            break;
          }
          case 6: {
            Toast.makeText(TksbActivity.this, "获取临时密码失败，请重试!", Toast.LENGTH_LONG).show();
            break;
          }
          // Codes 88 and 89 chain the first load: an empty table leads to a download, and a
          // successful download leads to a reload.
          case 88: {
            DownLoadTkkey();
            break;
          }
          case 89: {
            ListZl();
            break;
          }
        }
        super.handleMessage(msg);
      }
    };

    // 生成临时密码
    buttonPwd = (Button) findViewById(R.id.buttonPwd);
    buttonPwd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Only the first key row feeds the password request. Its rqend2 must be empty, which is
          // treated as having no end date, or not earlier than today, and its doorbh must be set.
          if (listItem.size() >= 1) {
            boolean bContinue = false;
            String strRqTmp = new JspCalendar().getDate();
            String strRqEnd2 = listItem.get(0).get("rqend2").toString();
            if (strRqEnd2.equals("")) {
              bContinue = true;
            } else {
              if (compareRq(strRqEnd2, strRqTmp)) {
                bContinue = true;
              } else {
                bContinue = false;
              }
            }
            if (bContinue) {
              String strDoorBh = listItem.get(0).get("doorbh").toString();
              String strFloor = listItem.get(0).get("floor").toString();
              if (strDoorBh.equals("")) {
                Toast.makeText(TksbActivity.this, "无法生成临时密码，钥匙包有效期失效!", Toast.LENGTH_LONG).show();
              } else {
                GetTmpPwd(strDoorBh, strFloor);
              }
            }
          }
        } catch (Exception e) {
          System.out.println("生成密码时出现错误");
        }
      }
    });

    LinearLayout layoutPwd = (LinearLayout) findViewById(R.id.layoutPwd);
    // Hides the password row when the app's temp-password setting is "否" or no user is logged in,
    // because GetTmpPwd sends the login number as userbh.
    if (myApp.getQyTkpwd().equals("否") || myApp.getLoginBh().equals("")) {
      layoutPwd.setVisibility(View.GONE);
    }

    listViewZl = (XListView) findViewById(R.id.listViewZl);
    listViewZl.setPullLoadEnable(false);
    listViewZl.setPullRefreshEnable(true);
    // 设置监听器
    listViewZl.setXListViewListener(this);
    listViewZl.setAdapter(listItemAdapter);

    // A null adapter means the phone has no Bluetooth. An adapter that is off triggers the system
    // enable request, and loading continues without waiting for the answer.
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter != null) {
      if (!mBluetoothAdapter.isEnabled()) {// 手机支持蓝牙但没有开启,则请求开启
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(enableBtIntent);
      }
    }

    else {
      XksoftAlertDialog xksoftAlertDialog = new XksoftAlertDialog(TksbActivity.this);
      xksoftAlertDialog.builder().setTitle("提示").setMsg("手机不支持蓝牙").setPositiveButton("确定", null).show();
    }

    // The first load; its outcome arrives later through mHandler.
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
   * 关于设置系统状态栏
   */
  private void setTranslucentStatus(boolean on) {
    // 设置沉浸式状态栏的兼容性
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On Lollipop and later the status bar colour is set directly and the translucent flag is
      // removed. On KitKat the translucent flag lets the tint set up in onCreate show behind the
      // bar.
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.setStatusBarColor(getResources().getColor(R.color.SysTitle));
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  public void openDoor() {
    // The flag is set before ROTATE_START is posted because the animation listener reads it to
    // decide whether to keep spinning.
    isOpening = true;
    mRotateHandler.sendEmptyMessage(ROTATE_START);
    scanDevices();
  }

  /**
   * 旋转门开启图标
   */
  private void startRotateDoorOpenView() {
    // Clearing first means repeated ROTATE_START messages never stack animations on the view.
    stopRotateDoorSwitchView();

    Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.door_open_rotate_anim);
    operatingAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Each finished turn posts another ROTATE_START, so the icon loops until isOpening turns
        // false.
        if (isOpening) {
          mRotateHandler.sendEmptyMessage(ROTATE_START);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    mDoorOpenView.startAnimation(operatingAnim);
  }

  /**
   * 停止旋转门开启图标
   */
  private void stopRotateDoorSwitchView() {
    mDoorOpenView.clearAnimation();
  }

  public void ListZl() {
    // Reads every tkkey row into listItemPage on a worker thread, then reports through mHandler: 1
    // to show the rows, 88 to download keys first, 2 on any error.
    new Thread() {
      public void run() {
        try
        {
          // The staging list is cleared on every call, so a refresh replaces the rows rather than
          // appending to them.
          listItemPage.clear();

          SQLiteDatabase sqLiteDatabase =
              SQLiteDatabase.openOrCreateDatabase(
                  myApp.getSysDB(), null);

          String strSql =
              "select id,building,unit,dtbh,devsn,devmac,floor,ekey,rqend,yzbh,doorbh,devtype from tkkey order by id";
          Cursor cursor = sqLiteDatabase.rawQuery(strSql, null);
          // With an empty table moveToFirst fails and isAfterLast is already true, so the loop is
          // skipped and the list stays empty.
          cursor.moveToFirst();
          while (!cursor.isAfterLast()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", cursor.getString(0));
            map.put("building", cursor.getString(1));
            map.put("unit", cursor.getString(2));
            map.put("dtbh", cursor.getString(3));

            map.put("devsn", cursor.getString(4));
            map.put("devmac", cursor.getString(5));
            map.put("floor", cursor.getString(6));
            map.put("ekey", cursor.getString(7));

            // rqend carries a display prefix for the list row; rqend2 keeps the bare value that
            // compareRq parses.
            map.put("rqend", "有效期:" + cursor.getString(8)); // 用于显示
            map.put("rqend2", cursor.getString(8)); // 真实数据，判断用

            map.put("yzbh", cursor.getString(9));
            map.put("doorbh", cursor.getString(10));
            map.put("devtype", cursor.getString(11));

            // Composed columns for the adapter: dtbh becomes the elevator name, and building plus
            // unit become the remark line.
            map.put("lockname", cursor.getString(3) + "号电梯");
            map.put("bz", cursor.getString(1) + "栋" + cursor.getString(2) + "单元");

            listItemPage.add(map);
            cursor.moveToNext();
          }
          cursor.close();
          sqLiteDatabase.close();

          // An empty table triggers one download per activity; after that an empty result is shown
          // as-is, and case 1 then shows the not-authorised toast.
          if (listItemPage.size() < 1) {
            if (!bDownloadKey) {
              bDownloadKey = true;
              mHandler.sendEmptyMessage(88);
            } else {
              mHandler.sendEmptyMessage(1);
            }
          } else {
            mHandler.sendEmptyMessage(1);
          }
        } catch (Exception e)
        {
          e.printStackTrace();
          // Any database or cursor error ends as message 2, which shows a retry toast and stops
          // the refresh header.
          mHandler.sendEmptyMessage(2); // 失败
        }
      }
    }.start();
  }

  /**
   * Runs the icon animation steps. It holds the activity only weakly, so a queued message does not
   * keep a closed activity reachable; if the activity has been collected, the message is ignored.
   */
  private static class DoorRotateHandler extends Handler {
    private final WeakReference<TksbActivity> doorFragmentReference;

    public DoorRotateHandler(TksbActivity doorFragment) {
      doorFragmentReference = new WeakReference<>(doorFragment);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      TksbActivity doorFragment = doorFragmentReference.get();

      if (doorFragment == null) {
        return;
      }

      switch (msg.what) {
        case ROTATE_START:
          doorFragment.startRotateDoorOpenView();
          break;

        case ROTATE_STOP:
          // Only clears the flag: the current turn finishes, and onAnimationEnd then does not
          // restart it.
          doorFragment.isOpening = false;
          break;
      }
    }
  }

  /**
   * Row adapter that adds an open button to each row and checks that row's key before opening.
   */
  public class MyAdapter extends SimpleAdapter {

    public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
      super(context, data, resource, from, to);

    }


    @Override
    public int getCount() {
      // Counts listItem, the same list handed to the constructor, so the count follows the copies
      // made in mHandler case 1.
      return listItem.size();
    }

    public Object getItem(int arg0) {
      return listItem.get(arg0);
    }

    public long getItemId(int arg0) {
      return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View view = super.getView(position, convertView, parent);
      Button buttonAdd = null;
      buttonAdd = (Button) view.findViewById(R.id.buttonOpen);
      // The row position is stored in the tag because views are recycled; the click reads back the
      // position this view was bound to last.
      buttonAdd.setTag(position);
      // Keeping the button non-focusable leaves the list row itself able to take focus and clicks.
      buttonAdd.setFocusable(false);
      buttonAdd.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          int nPosition = Integer.parseInt(v.getTag().toString());

          try {

            // Any missing field or bad value lands in the catch, which only prints a line, so the
            // tap then does nothing visible.
            String strDevSn = listItem.get(nPosition).get("devsn").toString();
            String strDevMac = listItem.get(nPosition).get("devmac").toString();
            String strDevType = listItem.get(nPosition).get("devtype").toString();
            String strEkey = listItem.get(nPosition).get("ekey").toString();

            boolean bContinue = false;
            String strRqTmp = new JspCalendar().getDate();
            String strRqEnd2 = listItem.get(nPosition).get("rqend2").toString();
            if (strRqEnd2.equals("")) {
              bContinue = true;
            } else {
              if (compareRq(strRqEnd2, strRqTmp)) {
                bContinue = true;
              } else {
                bContinue = false;
              }
            }
            if (bContinue) {
              ControlDoor(strDevSn, strDevMac, strDevType, strEkey);
            } else {
              Toast.makeText(TksbActivity.this, "开门失败，钥匙有效期失效", Toast.LENGTH_SHORT).show();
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
   * Receives scan results; only the per-device callback is used, and it runs its work on the UI
   * thread because it reads listItem and shows toasts.
   */
  private ScanCallback scanCallback = new ScanCallback() {
    public void onScanResult(ArrayList<String> DevSnList, ArrayList<Integer> rssiList) {

    }

    public void onScanResultAtOnce(final String devSn, final int rssi) {

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          System.out.println("找到设备devSn:" + devSn + ",rssi:" + rssi); // 增加临时debug测试代码
          // The stop signal goes out for any reported device, even one with no matching key, so
          // the icon stops after its current turn.
          mRotateHandler.sendEmptyMessage(ROTATE_STOP);

          if (devSn != null && !devSn.equals("")) {
            int nPos = -1;
            if (listItem != null && !listItem.isEmpty()) {
              for (int i = 0; i < listItem.size(); i++) {
                // Picks the first row whose devsn equals the reported serial; duplicate serials
                // later in the list are never reached.
                if (listItem.get(i).get("devsn").toString().equals(devSn)) {
                  nPos = i;
                  break;
                }
              }
              if (nPos > -1) {
                String strDevSn = listItem.get(nPos).get("devsn").toString();
                String strDevMac = listItem.get(nPos).get("devmac").toString();
                String strDevType = listItem.get(nPos).get("devtype").toString();
                String strEkey = listItem.get(nPos).get("ekey").toString();

                boolean bContinue = false;
                String strRqTmp = new JspCalendar().getDate();
                String strRqEnd2 = listItem.get(nPos).get("rqend2").toString();
                if (strRqEnd2.equals("")) {
                  bContinue = true;
                } else {
                  if (compareRq(strRqEnd2, strRqTmp)) {
                    bContinue = true;
                  } else {
                    bContinue = false;
                  }
                }
                if (bContinue) {
                  // The scan is stopped only when a matching, unexpired key is found; otherwise it
                  // keeps running and may report more devices.
                  LibDevModel.stopScanDevice();
                  ControlDoor(strDevSn, strDevMac, strDevType, strEkey);
                }
              }
            }
          }
        }
      });
    }
  };

  private void scanDevices() {
    Toast.makeText(TksbActivity.this, "扫描开门中...!", Toast.LENGTH_LONG).show();
    // A nonzero return means the scan did not start; that code is shown in the toast. Success is
    // reported later through scanCallback.
    int iRet = LibDevModel.scanDevice(this, true, 4000, scanCallback);
    if (iRet != 0) {
      Toast.makeText(TksbActivity.this, "扫描梯控设备失败:" + iRet, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Result of an open request, run on the UI thread: resultCode 0 means the door opened, and any
   * other value is shown in the failure toast.
   */
  private LibInterface.ManagerCallback openCallback = new LibInterface.ManagerCallback() {
    public void setResult(final int resultCode, final Bundle data) {
      runOnUiThread(new Runnable() {
        public void run() {
          // The flag is cleared whatever the result, so the next tap on the icon starts a new
          // scan.
          isOpening = false;
          if (resultCode == 0) {
            Toast.makeText(TksbActivity.this, "开门成功", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(TksbActivity.this, "开门失败,代码:" + resultCode + ",请检查蓝牙设备情况!", Toast.LENGTH_SHORT)
                .show();
          }
        }
      });
    }
  };

  private void ControlDoor(String strDevSn, String strDevMac, String strDevType, String strEkey) {
    // Builds the library's device model from one key row and sends the open command; the outcome
    // arrives in openCallback.
    try {
      Toast.makeText(TksbActivity.this, "开门中...!", Toast.LENGTH_SHORT).show();
      LibDevModel libDevModel = new LibDevModel();
      libDevModel.devSn = strDevSn;
      libDevModel.devMac = strDevMac;
      // devtype is stored as text in tkkey; a non-numeric value throws, and the catch only prints
      // a line.
      libDevModel.devType = Integer.parseInt(strDevType);
      libDevModel.eKey = strEkey;

      int iRet = LibDevModel.controlDevice(this, 0, libDevModel, null, openCallback);
      if (iRet == 0) {
        isOpening = true;
      } else {
        Toast.makeText(TksbActivity.this, "执行失败,代码:" + iRet, Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      System.out.println("开门执行出现错误");
    }
  }

  /**
   * Returns true when the date strRq is on or after strRqTmp; both are parsed with a midnight time
   * appended, so only the day counts.
   */
  public boolean compareRq(String strRq, String strRqTmp) {
    boolean bReturn = false;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Calendar calendar1 = Calendar.getInstance();
    Calendar calendar2 = Calendar.getInstance();
    try {
      calendar1.setTime(simpleDateFormat.parse(strRq + " 00:00:00"));
      calendar2.setTime(simpleDateFormat.parse(strRqTmp + " 00:00:00"));
    } catch (ParseException e) {
      System.err.println("格式不正确");
    }
    // Example: an end date equal to today gives 0 and returns true; an end date one day before
    // today gives a negative result and returns false; a later end date gives a positive result
    // and returns true.
    int result = calendar1.compareTo(calendar2); // 大于等于0表示权限可用，否则已过期
    if (result == 0) {
      bReturn = true;
    } else {
      if (result < 0) {
        bReturn = false;
      } else {
        bReturn = true;
      }
    }
    return bReturn;
  }

  /**
   * 生成临时密码
   *
   */
  public void GetTmpPwd(final String strDoorbh, final String strFloor) {
    // Requests a temporary password for one door and floor on a worker thread, then posts message
    // 5 with the text to show, or 6 if the request throws.
    new Thread() {
      public void run() {
        try {
          String strUrl =
              myApp.getServerIp() + "/tkdoorAction!GetTmpPwd.action?plotbh="
                  + myApp.getPlotBh() + "&housebh=" + myApp.getHouseBh()
                  + "&userbh=" + myApp.getLoginBh() + "&doorbh=" + strDoorbh + "&floor=" + strFloor;
          HttpGet request = new HttpGet(strUrl);
          HttpResponse response = new DefaultHttpClient().execute(request);// 发送请求
          HttpEntity httpEntity = response.getEntity();
          String strResult = EntityUtils.toString(httpEntity, "UTF-8");

          String strMessage = "";

          // An empty body is still sent as message 5, so the dialog shows a failure text instead
          // of a password.
          if (strResult.equals("")) {
            strMessage = "获取临时密码不成功!";
          } else {
            // A non-empty reply is wrapped with a trailing # and hint lines; this whole string is
            // what gets shared.
            strMessage = "临时密码:【" + strResult + "#】\r\n勿忘输入#号键,当天有效!\r\n星海社区欢迎您！";
          }

          Message msg = new Message();
          msg.what = 5;
          msg.obj = strMessage;
          mHandler.sendMessage(msg);

        } catch (Exception e) {
          e.printStackTrace();
          mHandler.sendEmptyMessage(6); // 失败
        }
      }
    }.start();
  }

  private void sendWx(String strMsg) {
    WXTextObject textObj = new WXTextObject();
    textObj.text = strMsg;

    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = textObj;
    msg.description = strMsg;

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // For example, a millisecond clock of 1234 gives the transaction id "text1234", one per send.
    req.transaction = buildTransaction("text");
    req.message = msg;
    // Sends to a WeChat chat session, through the API object held by the application.
    req.scene = SendMessageToWX.Req.WXSceneSession;

    myApp.getWzfApi().sendReq(req);
  }

  private String buildTransaction(final String type) {
    // A null type returns the bare millisecond value; otherwise the type is prefixed to it.
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  private void sendSms(String strMsg) {
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.putExtra("sms_body", strMsg);
    // Opens the system messaging screen with the text prefilled; the user picks the recipient.
    i.setType("vnd.android-dir/mms-sms");
    startActivity(i);
  }

  /**
   * Downloads the key list for the current plot and house, replaces the tkkey table with it and
   * records the download in preferences; it ends with message 89 to reload, or 2 on any error.
   */
  public void DownLoadTkkey() {
    new Thread() {
      public void run() {
        try {

          String strUrl =
              myApp.getServerIp() + "/tkdoorAction!MobileList.action?plotbh="
                  + myApp.getPlotBh() + "&housebh=" + myApp.getHouseBh();
          HttpGet request = new HttpGet(strUrl);
          HttpResponse response = new DefaultHttpClient().execute(request);// 发送请求
          HttpEntity httpEntity = response.getEntity();
          String strResult = EntityUtils.toString(httpEntity, "UTF-8");

          SQLiteDatabase myDB =
              SQLiteDatabase.openOrCreateDatabase(
                  myApp.getSysDB(), null);
          // All old rows are deleted before inserting, so the table holds only the keys from this
          // response.
          myDB.execSQL("delete from tkkey");

          JSONArray json = new JSONArray(strResult);// 转换为json数组
          for (int i = 0; i < json.length(); i++) {
            JSONObject personObject = json.getJSONObject(i);
            String building = personObject.getString("building");
            String unit = personObject.getString("unit");
            String dtbh = personObject.getString("dtbh");
            String devsn = personObject.getString("devsn");
            String devmac = personObject.getString("devmac");
            String floor = personObject.getString("floor");
            String ekey = personObject.getString("ekey");
            String rqend = personObject.getString("rqend");
            String doorbh = personObject.getString("doorbh");

            String strSqlCshgd =
                "insert into tkkey (yzbh,building,unit,dtbh,devsn,devmac,floor,ekey,rqend,doorbh,devtype) values (?,?,?,?,?,?,?,?,?,?,?)";
            // Each row is tagged with the current house number as yzbh; devtype is read here
            // together with the other fields.
            myDB.execSQL(strSqlCshgd, new Object[] {myApp.getHouseBh(), building, unit, dtbh, devsn, devmac, floor,
                ekey, rqend, doorbh, personObject.getString("devtype")});
          }

          myDB.close();

          // 系统配置参数
          SharedPreferences settings = getSharedPreferences("evleno", Activity.MODE_PRIVATE);
          SharedPreferences.Editor editor = settings.edit();
          editor.putString("showTksb", "1");
          editor.putString("showYbsb", "0");
          editor.putString("DownloadTkkeyDate", strDate);
          editor.putString("DownloadTkkeyPlotBh", myApp.getPlotBh());
          editor.putString("DownloadTkkeyHouseBh", myApp.getHouseBh());
          editor.commit();

          myApp.setShowTksb("1");

          System.out.println("下载智果梯控完成");

          // Message 89 runs ListZl again; bDownloadKey is already true, so that read shows
          // whatever the download stored.
          mHandler.sendEmptyMessage(89); // 成功
        } catch (Exception e) {
          e.printStackTrace();
          mHandler.sendEmptyMessage(2); // 失败
        }
      }
    }.start();
  }
}

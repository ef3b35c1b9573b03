/*
 * Shows the locally stored door keys in a pull-to-refresh list and opens a door over Bluetooth LE
 * through the FVBLEUnlock singleton. Keys are read from the spkey table on a worker thread. When
 * the table is empty the first time, keys are downloaded from the server, written back and read
 * again, and every worker result reaches the UI as a numbered mHandler message. Opening is a
 * callback chain: scan for a device named "B" plus a key's LocalDirectory, connect, find the
 * unlock service and characteristics, enable notifications, request a public key with the
 * shortened digest, then request the unlock. A successful unlock is logged to the server and may
 * claim a reward limited per day; a separate button fetches a temporary password and offers to
 * share it.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fvble.callback.BleGattCallback;
import com.clj.fvble.callback.BleNotifyCallback;
import com.clj.fvble.callback.BleScanCallback;
import com.clj.fvble.data.BleDevice;
import com.clj.fvble.exception.BleException;
import com.ixnera.fvbleunlocklib.FVBLEUnlock;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener, so a pull-to-refresh reloads keys through ListZl; load-more
 * is switched off in onCreate and its callback does nothing.
 */
public class SpsbActivity extends Activity implements XListView.IXListViewListener {
    // 旋转动画控制消息
    public static final int ROTATE_START = 100;
    /**
     * Only clears isOpening. The running rotation finishes its current cycle and onAnimationEnd
     * then does not restart it.
     */
    public static final int ROTATE_STOP = 200;
    private static final String TAG = "SpsbActivity";
    XListView listViewZl;
    MyAdapter listItemAdapter;
    /**
     * Rows the adapter shows. This list is only replaced on the main thread in message 1, by
     * copying listItemPage into it.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Staging list filled by ListZl's worker thread, so the adapter's data never changes off the
     * main thread.
     */
    ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();

    MyApplication myApp;
    /**
     * Captured once when the activity is constructed; DownLoadSpkey stores this value, not the
     * time of the download, as DownloadSpkeyDate.
     */
    String strDate = new JspCalendar().getDate();
    TextView textViewStatus;

    /**
     * Fifteen-second scan deadline started by scanDevices; it is cancelled when a matching device
     * is found or a connection fails.
     */
    CountDownTimer timerCount;
    /**
     * Id and name of the door being opened; SaveDooropen sends them to the server after a
     * successful unlock.
     */
    String strOpenSbid;
    String strOpenSbmc;
    /**
     * When non-empty, the scan accepts only the device named "B" plus this id and unlocks with
     * strOpenDoorDigest. When empty, any valid key in the list may match.
     */
    String strOpenDoorId;
    String strOpenDoorDigest;
    /**
     * True while the rotation should keep looping; a second tap on the door view or a ROTATE_STOP
     * message turns it off.
     */
    boolean isOpening = false;

    private View mDoorOpenView;
    private DoorRotateHandler mRotateHandler;
    /**
     * Read from the StartAction extra and "0" when absent; "1" is reset to "0" after one automatic
     * open so later refreshes do not open again.
     */
    String strStartAction;						//启动方式 0--正常启动 1--直接开门 2--临时密码
    /**
     * Lets an empty table trigger at most one download per activity, so a second empty result
     * reports that no key exists instead of downloading in a loop.
     */
    boolean bDownloadKey = false;
    String strDoorRb;						    //门禁类别名称
    Button buttonPwd;

    private BleDevice mBleDevice;
    private BluetoothGattService mGattService;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;
    private List<BluetoothGattService> mGattServicesList = new ArrayList<>();
    private List<BluetoothGattCharacteristic> mCharacteristicList = new ArrayList<>();
    /**
     * Device digest for the current unlock; cut to its first 10 characters and upper-cased before
     * the public key is requested.
     */
    String unlockDigest = "";
    /**
     * Door code passed to the unlock requests; first set from the key id, then from the connected
     * device's name without its first character.
     */
    String mDeviceCode = "";
    /**
     * Main-thread dispatcher for worker results, keyed by the message codes handled in onCreate.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spsb);
        // The status bar tint is applied only from KITKAT on; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
        }
        strOpenSbid = "";
        strOpenSbmc = "";
        strOpenDoorId = "";
        strOpenDoorDigest = "";

        mRotateHandler = new DoorRotateHandler(this);
        myApp = (MyApplication) getApplication();

        // The listener must be registered before any scan, because the public-key and unlock
        // results arrive only through it.
        FVBLEUnlock.getInstance().init(getApplication());
        FVBLEUnlock.getInstance().setOnFVUnlockListener(new FVBLEUnlock.FVBLEUnlockListener() {
            @Override
            public void onPublicKey(boolean isSuccess, boolean isLegancy) {
                if (isSuccess) {
                    Log.e(TAG, "请求公钥成功， isLegancy = " + isLegancy);
                    if (isLegancy) {
                        Log.e(TAG, "请求Legacy蓝牙开锁");
                        //请求Legacy公钥，开锁
                        FVBLEUnlock.getInstance().requestLegacyUnlock(mBleDevice, writeCharacteristic, myApp.getLoginBh(), mDeviceCode);
                    } else {
                        Log.e(TAG, "请求蓝牙开锁");
                        //请求公钥，开锁
                        FVBLEUnlock.getInstance().requestUnlock(mBleDevice, writeCharacteristic, mDeviceCode, myApp.getLoginBh(), "");
                    }

                } else {
                    Log.e(TAG, "请求公钥失败");
                    // On failure the link is dropped, so the next attempt starts again from a
                    // scan.
                    FVBLEUnlock.getInstance().disconnect(mBleDevice);
                    Toast.makeText(SpsbActivity.this, "请求公钥失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onUnlock(boolean isSuccess) {
                if (isSuccess) {
                    Log.e(TAG, "请求开锁成功");
                    textViewStatus.setText("开锁成功!");
                    SaveDooropen();
                    FVBLEUnlock.getInstance().disconnect(mBleDevice);
                    // A reward is tried only when a reward amount other than empty or "0" and a
                    // daily limit are both configured.
                    if (!myApp.getOpenDoorGold().equals("") && !myApp.getOpenDoorGold().equals("0") && !myApp.getOpenDoorGoldCs().equals("")) {
                        SharedPreferences settings = getSharedPreferences("evleno", 0);
                        String strSetDate = settings.getString("OpenDoorGold", "");
                        String strSetCs = settings.getString("OpenDoorGoldCs", "0");
                        String newSetDate = "";
                        String newSetCs = "";
                        String date = new JspCalendar().getDate();  //获取当前日前
                        // The stored date and count cap rewards per day. With a limit of "3" and a
                        // stored count of "2" for today, the count becomes "3" and payDoorBag
                        // runs; at "3" the method returns early; on a new day the count restarts
                        // at "1".
                        if (strSetDate.equals(date))        //同一天
                        {
                            if (Integer.parseInt(strSetCs) >= Integer.parseInt(myApp.getOpenDoorGoldCs())) {
                                return;
                            }
                            newSetCs = Integer.toString(Integer.parseInt(strSetCs) + 1);
                        } else {
                            newSetCs = "1";
                        }
                        newSetDate = date;
                        //保存系统配置项
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("OpenDoorGold", newSetDate);
                        editor.putString("OpenDoorGoldCs", newSetCs);
                        // Committed before the network call, so this attempt counts toward the
                        // daily limit even if payDoorBag then fails.
                        editor.commit();

                        payDoorBag();
                    }
                } else {
                    Log.e(TAG, "请求开锁失败");
                    textViewStatus.setText("开锁失败,请重试!");
                    FVBLEUnlock.getInstance().disconnect(mBleDevice);
                }
            }
        });

        // Assumes the launching intent carries extras; getExtras returns null when there are none.
        Bundle bunde = this.getIntent().getExtras();
        strStartAction = bunde.getString("StartAction");
        strDoorRb = bunde.getString("DoorRb");
        // Missing extras fall back to a normal start and the generic door category used in the
        // title.
        if (strStartAction == null) strStartAction = "0";
        if (strDoorRb == null) strDoorRb = "门禁";

        TextView textViewTitle = (TextView) findViewById(R.id.textTitle);
        textViewTitle.setText("麦为" + strDoorRb);
        textViewStatus = (TextView) findViewById(R.id.textViewStatus);
        textViewStatus.setText("");

        ImageButton btImageButtonLeft = findViewById(R.id.imageButtonLeft);
        btImageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Opens HelpActivity with the image name of this screen's help page.
        ImageButton btImageButtonRight = findViewById(R.id.imageButtonRight);
        btImageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("HelpFile", "helpspsb.jpg");
                intent.putExtras(bundle);
                intent.setClass(SpsbActivity.this, HelpActivity.class);
                SpsbActivity.this.startActivityForResult(intent, 101);
            }
        });

        // 生成列表项的适配器
        listItemAdapter = new MyAdapter(this, listItem, R.layout.itemspsb,
                new String[]{"DeviceName", "rqend"},
                new int[]{R.id.textViewItemMc, R.id.textViewItemRq}
        );

        // Tapping while idle clears any door chosen by a row, so the scan accepts any valid key.
        // Tapping while opening only stops the rotation loop and clears the status text.
        mDoorOpenView = (View) findViewById(R.id.door_open_view);
        mDoorOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpening) {
                    strOpenDoorId = "";
                    strOpenDoorDigest = "";
                    openDoor();
                } else {
                    isOpening = false;
                    textViewStatus.setText("");
                }
            }
        });
        isOpening = false;
        mDoorOpenView.setDrawingCacheEnabled(true);

        // Created on the main thread, so each sendEmptyMessage from a worker runs its case here on
        // the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Publishes the staged keys and ends the refresh. With at least one key it
                    // follows the start action; with none it reports that no key is authorised or
                    // all have expired.
                    case 1:
                        listItem.clear();
                        listItem.addAll(listItemPage);
                        listItemAdapter.notifyDataSetChanged();
                        listViewZl.stopRefresh();
                        listViewZl.setRefreshTime(new JspCalendar().getDateTime());//获取系统当前时间
                        if (listItem.size() >= 1) {
                            if (strStartAction.equals("1")) //直接开门
                            {
                                // Reset before opening so a later refresh does not open the door
                                // again.
                                strStartAction = "0";
                                openDoor();
                            } else if (strStartAction.equals("2")) //临时密码
                            {
                                // Runs the temporary-password handler as if the user had pressed
                                // the button.
                                buttonPwd.performClick();
                            }
                        } else {
                            Toast.makeText(SpsbActivity.this, "未授权或已到期,请联系物业!", Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Sent by ListZl or DownLoadSpkey when reading or downloading keys throws.
                    case 2:
                        Toast.makeText(SpsbActivity.this, "获取钥匙失败，请重试!", Toast.LENGTH_LONG).show();
                        listViewZl.stopRefresh();
                        break;
                    case 3:
                        Toast.makeText(SpsbActivity.this, "正在开门中...!", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(SpsbActivity.this, "调用开门失败", Toast.LENGTH_SHORT).show();
                        break;
                    // Stops the rotation and the scan and reports that no device was found.
                    case 5:
                        mRotateHandler.sendEmptyMessage(ROTATE_STOP);
                        FVBLEUnlock.getInstance().cancelScan();
                        Toast.makeText(SpsbActivity.this, "未找到蓝牙门禁设备", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        // Skips the dialog when the activity is finishing, since a dialog cannot
                        // be shown on a window that is going away.
                        if (SpsbActivity.this.isFinishing()) {
                            break;
                        }
                        // Kept in a field so both share buttons send the same text.
                        strTmpKey = msg.obj.toString();
                        XksoftAlertDialog AlertDialog = new XksoftAlertDialog(SpsbActivity.this, R.layout.view_alertdialogthree).builder();
                        AlertDialog.setTitle("提示");
                        AlertDialog.setMsg(msg.obj.toString());
                        AlertDialog.setPositiveButton("发送微信", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendWx(strTmpKey);
                            }
                        });
                        AlertDialog.setNegativeButton("发送短信", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendSms(strTmpKey);
                            }
                        });

                        AlertDialog.setCancelButton("关  闭", null);
                        AlertDialog.show();
                        break;
                    case 7:
                        Toast.makeText(SpsbActivity.this, "获取临时密码失败，请重试!", Toast.LENGTH_LONG).show();
                        break;
                    // Sent by ListZl when the table is empty for the first time.
                    case 88:
                        DownLoadSpkey();
                        break;
                    // Sent by DownLoadSpkey after the table is rewritten, so the new keys are read
                    // back.
                    case 89:
                        ListZl();
                        break;
                    // Sent by payDoorBag after every successful response; the dialog appears only
                    // if that response set a positive amount.
                    case 99:
                        if (myApp.getnOpenDoorGold() > 0) {
                            XksoftBagDialog dialog = new XksoftBagDialog(SpsbActivity.this).builder();
                            dialog.setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //查看红包
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("YzbagId", myApp.getOpenDoorRedbagId());
                                    intent.putExtras(bundle);
                                    intent.setClass(SpsbActivity.this, BrowRedbagActivity.class);
                                    startActivity(intent);
                                }
                            });
                            dialog.setNegativeButton(null);
                            dialog.show();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        buttonPwd = (Button) findViewById(R.id.buttonPwd);
		/*-------------------------------------功能：临时密码开门-----------------------------------*/
        buttonPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no keys loaded nothing is requested.
                    if (listItem.size() < 1) return;

                    String itemDate = new JspCalendar().getDate();
                    String strItemDoorId = "";
                    // Collects the id of every key whose end date is empty or not yet past, joined
                    // by commas; if ids 101 and 102 are valid, the request gets "101,102".
                    for (int j = 0; j < listItem.size(); j++) {
                        String strItemRq = listItem.get(j).get("rqend2").toString();
                        boolean bRqValid = false;
                        if (strItemRq.equals("")) bRqValid = true;
                        else if (compareRq(strItemRq, itemDate)) bRqValid = true;
                        if (bRqValid) {
                            if (!strItemDoorId.equals("")) strItemDoorId += ",";
                            String strItemId = listItem.get(j).get("LocalDirectory").toString();
                            strItemDoorId += strItemId;
                        }
                    }
                    if (!strItemDoorId.equals("")) {
                        GetTmpPwd(strItemDoorId.trim());
                    } else {
                        Toast.makeText(SpsbActivity.this, "无法生成临时密码，钥匙包有效期失效!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception, including a missing map field, is only printed.
                    System.out.println("开门时出现错误");
                }
            }
        });
        // The temporary-password row is hidden when that option is "否" or no user is logged in.
        LinearLayout layoutPwd = (LinearLayout) findViewById(R.id.layoutPwd);
        if (myApp.getQyMjpwd().equals("否") || myApp.getLoginBh().equals("")) {
            layoutPwd.setVisibility(View.GONE);
        }


        // Pull-to-refresh calls onRefresh; load-more stays off because all keys come in one page.
        listViewZl = (XListView) findViewById(R.id.listViewZl);
        listViewZl.setPullLoadEnable(false);
        listViewZl.setPullRefreshEnable(true);
        listViewZl.setXListViewListener(this);
        listViewZl.setAdapter(listItemAdapter);
        // First load; its result drives message 1 or the one-time download.
        ListZl();
    }

    @Override
    public void onRefresh() {
        // A refresh rereads the table; after the first download it no longer triggers another.
        ListZl();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * SimpleAdapter that binds DeviceName and rqend per row, with its count and items read
     * directly from listItem, the same list passed to the constructor.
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

        public Object getItem(int position) {
            return listItem.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Adds an open button to each row. The position is stored in the button's tag and the
         * listener is set again on every bind, because row views are recycled.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Button buttonOpen = (Button) view.findViewById(R.id.buttonOpen);
            buttonOpen.setTag(position);
            // Stops the button from taking focus from its row, so the list still handles row
            // touches.
            buttonOpen.setFocusable(false);
            buttonOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in getView gives the row of the tapped button.
                    int nListPosition = Integer.parseInt(v.getTag().toString());
                    try {
                        String strItemId = listItem.get(nListPosition).get("LocalDirectory").toString();
                        String strItemDevDigest = listItem.get(nListPosition).get("DevDigest").toString();
                        String strItemAppDigest = listItem.get(nListPosition).get("AppDigest").toString();
                        String strItemMacAddress = listItem.get(nListPosition).get("MacAddress").toString();
                        String strItemRq = listItem.get(nListPosition).get("rqend2").toString();
                        String itemDate = new JspCalendar().getDate();
                        // An empty end date means no expiry; otherwise compareRq treats the end
                        // day itself as still valid.
                        boolean bRqValid = false;
                        if (strItemRq.equals("")) bRqValid = true;
                        else if (compareRq(strItemRq, itemDate)) bRqValid = true;
                        if (bRqValid) {
                            // Targets this row's door, so the scan accepts only that device and
                            // unlocks with its digest.
                            strOpenSbid = strItemId;
                            strOpenSbmc = listItem.get(nListPosition).get("DeviceName").toString();
                            strOpenDoorId = strItemId;
                            strOpenDoorDigest = strItemDevDigest;
                            openDoor();
                        } else {
                            Toast.makeText(SpsbActivity.this, "开门失败，钥匙有效期失效", Toast.LENGTH_SHORT).show();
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
     * Marks the open as in progress, starts the rotation through the handler, then scans;
     * onScanning decides which key is used.
     */
    public void openDoor() {
        isOpening = true;
        mRotateHandler.sendEmptyMessage(ROTATE_START);
        scanDevices();
    }

    /*-------------------------------------功能：旋转动画-----------------------------------*/
    private void startRotateDoorOpenView() {
        stopRotateDoorSwitchView();
        Animation operatingAnimBleDevicerotate = AnimationUtils.loadAnimation(
                this, R.anim.door_open_rotate_anim);

        // 不断旋转停顿
        operatingAnimBleDevicerotate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isOpening) {
                    mRotateHandler.sendEmptyMessage(ROTATE_START);
                }
            }
        });

        mDoorOpenView.startAnimation(operatingAnimBleDevicerotate);
    }

    private void stopRotateDoorSwitchView() {
        mDoorOpenView.clearAnimation();
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity alive; messages arriving after it is collected are dropped.
     */
    private static class DoorRotateHandler extends Handler {

        private final WeakReference<SpsbActivity> doorFragmentReference;

        public DoorRotateHandler(SpsbActivity doorFragment) {
            doorFragmentReference = new WeakReference<SpsbActivity>(doorFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpsbActivity openDoorActivity = doorFragmentReference.get();
            if (openDoorActivity != null) {
                switch (msg.what) {
                    case ROTATE_START:
                        openDoorActivity.startRotateDoorOpenView();
                        break;
                    case ROTATE_STOP:

                        // Stopping only clears the flag; the current animation cycle plays to its
                        // end.
                        openDoorActivity.isOpening = false;
                        break;
                }
            }
        }
    }


    /*-------------------------------------功能：本地门禁显示-----------------------------------*/
    public void ListZl() {
        new Thread() {
            public void run() {
                try {
                    // Cleared first so each load replaces the earlier rows instead of adding to
                    // them.
                    listItemPage.clear();
                    SQLiteDatabase sysdb = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                    Cursor cur = sysdb.rawQuery("select id,LocalDirectory,DeviceName,DevDigest,AppDigest,MacAddress,rqend from spkey order by id", null);
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", cur.getString(0));
                        map.put("LocalDirectory", cur.getString(1));
                        map.put("DeviceName", cur.getString(2));
                        String strDevDigest = cur.getString(3);
                        // Only the first 10 characters of DevDigest are kept; a shorter value
                        // throws, which is caught and reported as message 2.
                        strDevDigest = strDevDigest.substring(0, 10);
                        map.put("DevDigest", strDevDigest);
                        String strSolution = cur.getString(4);
                        // Only the first 19 characters of AppDigest are kept, with the same
                        // failure path for shorter values.
                        strSolution = strSolution.substring(0, 19);
                        map.put("AppDigest", strSolution);
                        map.put("MacAddress", cur.getString(5));
                        // rqend carries the display label and rqend2 the raw end date used by
                        // every validity check.
                        map.put("rqend", "有效期:" + cur.getString(6));
                        map.put("rqend2", cur.getString(6));
                        listItemPage.add(map);
                        cur.moveToNext();
                    }
                    cur.close();
                    sysdb.close();
                    // An empty table downloads once; after that bDownloadKey turns the same result
                    // into message 1, which reports that no key exists.
                    if (listItemPage.size() < 1) {
                        if (bDownloadKey) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            bDownloadKey = true;
                            mHandler.sendEmptyMessage(88);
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

    @SuppressLint("NewApi")
    private void setTranslucentStatus(boolean on) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Starts the scan and a 15-second timer; when the timer ends it stops the rotation.
     */
    private void scanDevices() {
        Toast.makeText(SpsbActivity.this, "扫描开门中...!", Toast.LENGTH_SHORT).show();
        startBleScan();
        startCountDownTime(15);
    }

    /**
     * Records the digest and door code used later by enableCharacteristicReadNotify and
     * onPublicKey, then connects to the device chosen in onScanning. Exceptions only change the
     * status text.
     */
    private void ControlDoor(String strSb, String strDevDigest) {
        try {
            System.out.println("正在开门doorid:" + strSb + ",devdigest:" + strDevDigest);
            textViewStatus.setText("开门中...!");
            unlockDigest = strDevDigest;
            mDeviceCode = strSb;
            connectBleDevice(mBleDevice);

        } catch (Exception e) {
            textViewStatus.setText("开门执行出现错误");
        }
    }

    /**
     * Compares two yyyy-MM-dd strings at midnight and returns true when strRq is the same day as
     * nowRq or later, so an end date of today is valid and one of yesterday is not. If a string
     * fails to parse, its calendar keeps the current time from getInstance.
     */
    public boolean compareRq(String strRq, String nowRq) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //将字符串形式的时间转化为Date类型的时间
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(sdf.parse(strRq + " 00:00:00"));
            c2.setTime(sdf.parse(nowRq + " 00:00:00"));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        //c1不早于c2时返回true，c1小则为false
        int result = c1.compareTo(c2);
        if (result == 0) return true;
        else if (result < 0) return false;
        else   //大于0
            return true;
    }

    //启动定时
    private void startCountDownTime(long time) {
        // Counts down the given seconds in one-second ticks, so 15 gives 15000 ms. Ticks do
        // nothing; only the finish sends ROTATE_STOP.
        timerCount = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mRotateHandler.sendEmptyMessage(ROTATE_STOP);
                System.out.println("到计时结束");
            }

        }.start();
    }

    /**
     * Builds a plain-text share request for a chat session and sends it through the app's
     * messaging API held by MyApplication.
     */
    private void sendWx(String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        myApp.getWzfApi().sendReq(req);
    }

    /**
     * Returns the type followed by the current milliseconds, such as "text" and the count, so each
     * request gets a distinct id; a null type gives the count alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Opens the system SMS composer with the text already filled in.
     */
    private void sendSms(String text) {
        //调用系统发送短信界面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", text);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    /**
     * Text shown in the temporary-password dialog, kept for its share buttons.
     */
    String strTmpKey;

    /**
     * Requests a temporary password for a comma-separated door list on a worker thread. It posts
     * message 6 with the text to show, or message 7 when the request or the read throws.
     */
    public void GetTmpPwd(String strDoorId) {
        new Thread() {
            public void run() {
                try {
                    String getUrl = myApp.getServerIp() + "/sphoneAction!GetTmpPwdV2.action?userbh=" + myApp.getLoginBh() + "&doorId=" + strDoorId + "&plotbh=" + myApp.getPlotBh() + "&housebh=" + myApp.getHouseBh();
                    HttpGet request = new HttpGet(getUrl);
                    //建立一个客户端
                    DefaultHttpClient client = new DefaultHttpClient();
                    //取得响应信息
                    HttpResponse response = client.execute(request);
                    String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                    String strMsg = "";
                    // An empty body is still posted as message 6, with a failure text instead of a
                    // password.
                    if (strResult.equals("")) {
                        strMsg = "获取临时密码不成功!";
                    } else {
                        // The password is wrapped in asterisks, followed by a reminder to enter
                        // the star key and that it is valid for 24 hours.
                        strMsg = "临时密码:【*" + strResult + "*】\r\n勿忘输入*号键,24小时内有效!\r\n麦为社区欢迎您！";
                    }

                    Message msg1 = new Message();
                    msg1.what = 6;
                    msg1.obj = strMsg;
                    mHandler.sendMessage(msg1);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(7);
                }
            }
        }.start();
    }

    /**
     * Posts a record of the opened door to the server as a form on a worker thread; it is skipped
     * when no user is logged in, and errors are only printed.
     */
    private void SaveDooropen() {
        if (myApp.getLoginBh().equals("")) return;

        new Thread() {
            public void run() {
                try {
                    BasicNameValuePair loginbh = new BasicNameValuePair("loginbh", myApp.getLoginBh());
                    BasicNameValuePair plotbh = new BasicNameValuePair("plotbh", myApp.getPlotBh());
                    BasicNameValuePair housebh = new BasicNameValuePair("housebh", myApp.getHouseBh());
                    // strOpenSbid and strOpenSbmc are read when the thread runs, so they must
                    // already hold the door just opened.
                    BasicNameValuePair devsn = new BasicNameValuePair("devsn", strOpenSbid);
                    BasicNameValuePair devmc = new BasicNameValuePair("devmc", strOpenSbmc);
                    BasicNameValuePair loginname = new BasicNameValuePair("loginname", myApp.getLoginBh());
                    BasicNameValuePair devrb = new BasicNameValuePair("devrb", "全视通");
                    BasicNameValuePair rb = new BasicNameValuePair("rb", strDoorRb);

                    List<NameValuePair> pair = new ArrayList<NameValuePair>();
                    pair.add(loginbh);
                    pair.add(plotbh);
                    pair.add(housebh);
                    pair.add(devsn);
                    pair.add(devmc);
                    pair.add(loginname);
                    pair.add(devrb);
                    pair.add(rb);
                    String postUrl = myApp.getServerIp() + "/mjrzAction!mobileSave.action";
                    // UTF-8 encoding keeps Chinese device names and categories intact in the form
                    // body.
                    UrlEncodedFormEntity urlEncodeFormEntity = new UrlEncodedFormEntity(pair, "UTF-8");
                    HttpPost request = new HttpPost(postUrl);
                    request.setEntity(urlEncodeFormEntity);
                    //使用execute方法发送HTTP POST请求，并返回HttpResponse对象
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse httpResponse = client.execute(request);
                    String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /*-------------------------------------功能：自动交付红包-----------------------------------*/
    public void payDoorBag() {
        // Needs a logged-in user, because the request identifies who receives the reward.
        if (myApp.getLoginBh().equals("")) return;
        // Cleared before the request, so message 99 never shows a reward left over from an earlier
        // opening.
        myApp.setnOpenDoorGold(0);
        myApp.setOpenDoorRedbagId("");

        new Thread() {
            public void run() {
                try {
                    String getUrl = myApp.getServerIp() + "/redbagAction!MobilePay.action?plotbh=" + myApp.getPlotBh() + "&loginbh=" + myApp.getLoginBh() + "&housebh=" + myApp.getHouseBh();
                    HttpGet request = new HttpGet(getUrl);
                    //建立一个客户端
                    DefaultHttpClient client = new DefaultHttpClient();
                    //取得响应信息
                    HttpResponse response = client.execute(request);
                    String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                    JSONObject jsonObj = new JSONObject(strResult);
                    // getInt or getString throws if a field is missing; the exception is only
                    // printed and no message 99 is sent.
                    int nGold = jsonObj.getInt("iPayGold");
                    String strOpenDoorRedbagId = jsonObj.getString("sId");

                    // Only a positive amount is stored; zero leaves the cleared values, so the
                    // message 99 dialog stays hidden.
                    if (nGold > 0) {
                        myApp.setOpenDoorRedbagId(strOpenDoorRedbagId);
                        myApp.setnOpenDoorGold(nGold);
                    }

                    Message msg1 = new Message();
                    msg1.what = 99;
                    mHandler.sendMessage(msg1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FVBLEUnlock.getInstance().deinit();
    }

    /**
     * 开始扫描蓝牙设备
     */
    private void startBleScan() {
        // Scan results arrive in onScanning; a match cancels the scan and starts the connection.
        FVBLEUnlock.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                textViewStatus.setText("扫描开门中..!");
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                String strBleDeviceName = bleDevice.getName();
                Log.e(TAG, "onSanning: bleDevice.name = " + bleDevice.getName());
                try {
                    String strSb = "";
                    String strDevDigest = "";
                    String strAppDigest = "";
                    String strMacAddress = "";

                    strBleDeviceName = bleDevice.getName();

                    // With no door chosen, the first entry whose id matches the device name
                    // decides. If its end date is valid the unlock starts; either way the callback
                    // returns without checking later entries.
                    if (strOpenDoorId.equals("")) //没有指定开门的设备
                    {
                        for (int i = 0; i < listItem.size(); i++) {
                            strSb = listItem.get(i).get("LocalDirectory").toString();
                            strDevDigest = listItem.get(i).get("DevDigest").toString();
                            strAppDigest = listItem.get(i).get("AppDigest").toString();
                            strMacAddress = listItem.get(i).get("MacAddress").toString();

                            // Device names are "B" followed by the key's LocalDirectory, so
                            // LocalDirectory "1024" must match a device named "B1024".
                            if (strBleDeviceName.equals("B" + strSb)) {
                                String strItemRq = listItem.get(i).get("rqend2").toString();
                                String itemDate = new JspCalendar().getDate();
                                boolean bRqValid = false;
                                if (strItemRq.equals("")) bRqValid = true;
                                else if (compareRq(strItemRq, itemDate)) bRqValid = true;
                                if (bRqValid) {
                                    strOpenSbid = strSb;
                                    strOpenSbmc = listItem.get(i).get("DeviceName").toString();
                                    // Stops the rotation, the scan and the deadline before
                                    // connecting, so the timer cannot stop anything while the
                                    // connection runs.
                                    mRotateHandler.sendEmptyMessage(ROTATE_STOP);

                                    FVBLEUnlock.getInstance().cancelScan();

                                    timerCount.cancel();
                                    mBleDevice = bleDevice;
                                    ControlDoor(strSb, strDevDigest);
                                }
                                return;
                            }
                        }
                    } else    //指定开门的设备
                    {
                        // A door chosen by a row button was already checked for expiry there, so
                        // only the name is compared.
                        if (strBleDeviceName.equals("B" + strOpenDoorId)) {
                            mRotateHandler.sendEmptyMessage(ROTATE_STOP);

                            FVBLEUnlock.getInstance().cancelScan();

                            timerCount.cancel();
                            mBleDevice = bleDevice;
                            ControlDoor(strOpenDoorId, strOpenDoorDigest);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a device that reports no name, only shows a toast
                    // asking the user to move closer.
                    Toast.makeText(SpsbActivity.this, "请靠近门禁设备扫描!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                textViewStatus.setText("扫描结束");
            }
        });
    }

    /**
     * 连接蓝牙设备
     */
    private void connectBleDevice(BleDevice bleDevice) {
        // On success the callback records the unlock service and its read and write
        // characteristics, then enables notifications so the public-key exchange can start.
        FVBLEUnlock.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                textViewStatus.setText("开门中...!");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Cancels the scan deadline so it does not fire after the failure has been
                // reported.
                timerCount.cancel();
                textViewStatus.setText("开门失败，请重试");
                Toast.makeText(SpsbActivity.this, "连接失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // 保存蓝牙设备对象，发送开锁指令时使用
                mBleDevice = bleDevice;

                Log.e(TAG, "bleDevice.name = " + bleDevice.getName() + " unlockDigest = " + unlockDigest);
                if(bleDevice.getName().length() > 0) {
                    // Drops the leading "B" of the device name, so "B1024" gives door code "1024",
                    // the same value ControlDoor set from the key.
                    mDeviceCode = bleDevice.getName().substring(1);
                Log.e(TAG, "从蓝牙名称获取设备编号 = " + mDeviceCode);
                }

                // Cleared first so a repeated connection does not add services and characteristics
                // twice.
                mGattServicesList.clear();
                for (BluetoothGattService s : gatt.getServices()) {
                    mGattServicesList.add(s);
                    Log.e(TAG, " service.UUID = " + s.getUuid().toString());
                    // Services are matched by comparing UUID strings with the library's main
                    // unlock service constant.
                    if(s.getUuid().toString().equals(FVBLEUnlock.UUID_SERVER)){
                        Log.e(TAG, "找到蓝牙开锁主服务");
                        mGattService = s;
                    }
                }

                mCharacteristicList.clear();
                for (BluetoothGattCharacteristic c : mGattService.getCharacteristics()) {
                    mCharacteristicList.add(c);

                    String strCharacteristicId = c.getUuid().toString();
                    Log.e(TAG, " characteristic.UUID = " + c.getUuid().toString());
                    // The receive characteristic is kept for notifications and also becomes the
                    // write target if its properties allow writing.
                    if (strCharacteristicId.equals(FVBLEUnlock.UUID_CHARREAD)) {
                        Log.e(TAG, "找到蓝牙开锁接收通道");
                        readCharacteristic = c;
                        // 查看是否带额外权限标志可写
                        final int charaProp = c.getProperties();
                        Log.e(TAG, "找到蓝牙开锁接收通道，properties HEX = " + Integer.toHexString(charaProp) + " Binary = " + Integer.toBinaryString(charaProp));
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                            Log.e(TAG, "UUID_CHARREAD 可写");
                            writeCharacteristic = c;
                        }

                        // 打开接收通知
                        enableCharacteristicReadNotify();
                    }else if (strCharacteristicId.equals(FVBLEUnlock.UUID_CHARWRITE)) {
                        // 查看是否带额外权限标志可写
                        final int charaProp = c.getProperties();
                        Log.e(TAG, "找到蓝牙开锁发送通道，properties HEX = " + Integer.toHexString(charaProp) + " Binary = " + Integer.toBinaryString(charaProp));
                        // A writable send characteristic also becomes the write target; when both
                        // qualify, whichever comes later in the list is kept.
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                            Log.e(TAG, "UUID_CHARWRITE 可写");
                            writeCharacteristic = c;
                        }
                    }
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                if (isActiveDisConnected) {
                    Toast.makeText(SpsbActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SpsbActivity.this, "断开成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 打开读数据的通知
     */
    private void enableCharacteristicReadNotify() {
        if (readCharacteristic == null) {
            return;
        }
        FVBLEUnlock.getInstance().notify(mBleDevice, readCharacteristic.getService().getUuid().toString(), readCharacteristic.getUuid().toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Log.e(TAG,"打开读通知成功");
                // 请求开锁公钥，摘要取前10位并转为大写
                if (unlockDigest.length() > 10) {
                    unlockDigest = unlockDigest.substring(0, 10);
                }
                unlockDigest = unlockDigest.toUpperCase();
                Log.e(TAG,"unlockDigest = " + unlockDigest);
                // Starts the key exchange; the reply arrives as notification data and ends in
                // onPublicKey.
                FVBLEUnlock.getInstance().requestPublicKey(mBleDevice, writeCharacteristic, unlockDigest);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Log.e(TAG,"打开读通知失败");
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Log.e(TAG,"收到门口机发送的数据");
                // Every notification is handed to the library, which tracks the exchange state.
                FVBLEUnlock.getInstance().parseBleMessage(data);
            }
        });
    }


    /*-------------------------------------功能：本地开门列表下载-----------------------------------*/
    public void DownLoadSpkey() {
        new Thread() {
            public void run() {
                try {
                    String getUrl = myApp.getServerIp() + "/spdoorAction!MobileList.action?userbh=" + myApp.getLoginBh() + "&plotbh=" + myApp.getPlotBh() + "&housebh=" + myApp.getHouseBh() + "&flagyc=0";
                    HttpGet request = new HttpGet(getUrl);
                    //建立一个客户端
                    DefaultHttpClient client = new DefaultHttpClient();
                    //取得响应信息
                    HttpResponse response = client.execute(request);
                    String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                    // The body must be a JSON array; anything else throws and message 2 is sent
                    // before the table is touched.
                    JSONArray jsonArray = new JSONArray(strResult);

                    String strSb = "";
                    String strDevDigest = "";
                    String strAppDigest = "";
                    String strMacAddress = "";
                    String strRqend = "";

                    SQLiteDatabase mysyssql = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                    // All existing keys are deleted before inserting, so the table mirrors the
                    // server list. If an entry lacks a field, the exception leaves only the rows
                    // inserted so far and sends message 2.
                    mysyssql.execSQL("delete from spkey");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        strSb = jsonObj.getString("localdirectory");

                        String devicename = jsonObj.getString("devicename");

                        strDevDigest = jsonObj.getString("devdigest");

                        strAppDigest = jsonObj.getString("appdigest");

                        strMacAddress = jsonObj.getString("macaddress");

                        strRqend = jsonObj.getString("rqend");
                        String strSql = "insert into spkey (yzbh,LocalDirectory,DeviceName,DevDigest,AppDigest,MacAddress,Rqend) values (?,?,?,?,?,?,?)";
                        // Values are bound as parameters, and the current house number is stored
                        // in yzbh for each row.
                        mysyssql.execSQL(strSql, new Object[]{myApp.getHouseBh(), strSb, devicename, strDevDigest, strAppDigest, strMacAddress, strRqend});
                    }
                    mysyssql.close();
                    SharedPreferences settings = getSharedPreferences("evleno", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    // Marks this key type as shown and the other two as not, and records which
                    // plot and house the keys belong to.
                    editor.putString("showSpsb", "1");
                    editor.putString("showMdsb", "0");
                    editor.putString("showZgsb", "0");
                    editor.putString("DownloadSpkeyDate", strDate);
                    editor.putString("DownloadSpkeyPlotBh", myApp.getPlotBh());
                    editor.putString("DownloadSpkeyHouseBh", myApp.getHouseBh());
                    editor.commit();
                    myApp.setShowSpsb("1");
                    System.out.println("下载全视通完成");
                    // Since bDownloadKey is already true, an empty download ends in message 1
                    // instead of another download.
                    mHandler.sendEmptyMessage(89);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }
}

/*
 * Finds and opens a door lock over Bluetooth for the current house, and can share a temporary
 * password. At start-up, ListZl posts the login, plot and house numbers to the server and fills
 * listItem with the locks it may open, each with its serial, MAC, type and ekey. A tap on the door
 * view starts a Bluetooth scan and a 15-second timer. The first scanned serial that matches a
 * listItem entry stops both and is handed to ControlDoor, and openCallback reports the result and,
 * on success, SaveMjrz logs the opening. Worker threads never touch views: they post numbered
 * messages to mHandler, which also drives the rotating-door animation through ROTATE_START and
 * ROTATE_STOP.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.intelligoo.sdk.LibDevModel;
import com.intelligoo.sdk.LibInterface;
import com.intelligoo.sdk.ScanCallback;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RenterZgsbActivity extends Activity {
    private View rootView;
    private View mDoorOpenView;

    /**
     * Lock list filled by ListZl and read by scanCallback; each map has the keys lockname, devsn,
     * devmac, ekey and devtype, all stored as strings.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    TextView textViewPlot;
    TextView textViewHouse;
    TextView textViewStatus;
    MyApplication myApp;
    private Handler mHandler;// 更新ui
    BluetoothAdapter blueadapter; // 蓝牙适配器
    CountDownTimer timerCount;// 定时器
    /**
     * Serial and name of the lock being opened, kept so openCallback can pass them to SaveMjrz
     * when the open succeeds.
     */
    String strOpenDevSn; //门禁SN
    String strOpenDevMc; //门禁名称
    /**
     * True while a scan or open is in progress; it blocks repeat taps and keeps the animation
     * looping.
     */
    boolean isOpening = false;
    int nPosition = 0;
    /**
     * Text of the last temporary-password dialog, read by its WeChat and SMS buttons.
     */
    String strTmpKey = "";

    /**
     * Handler message codes for the door animation, set well above the small codes 1 to 6 used for
     * network results.
     */
    public static final int ROTATE_START = 100;
    public static final int ROTATE_STOP = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renterzgsb);

        // The translucent status bar flag exists only from API 19, which matches the @TargetApi on
        // setTranslucentStatus.
        if(Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysTitle);
        }

        myApp = (MyApplication)this.getApplication();

        TextView txtTitle = (TextView)findViewById(R.id.textTitle);
        txtTitle.setText("麦为房门");

        mDoorOpenView = (View)findViewById(R.id.door_open_view);
        mDoorOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while an open is running, so only one scan and timer are active at
                // a time.
                if (!isOpening) {
                    ScanDoor();
                }
            }
        });

        isOpening = false;

        mDoorOpenView.setDrawingCacheEnabled(true);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Codes 1, 3 and 4 are posted or reserved but need no UI change; code 1 means
                    // the lock list loaded.
                    case 1:
                        break;
                    case 2:
                        Toast.makeText(RenterZgsbActivity.this, "获取钥匙失败，请重试!", Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        // A dialog needs a live window, so a result that arrives after the user
                        // has left the screen is dropped.
                        if (RenterZgsbActivity.this.isFinishing()) {
                            break;
                        }
                        // Stored in the field because the button listeners run later, after this
                        // message is gone.
                        strTmpKey = msg.obj.toString();
                        final XksoftAlertDialog alertDialog3 = new XksoftAlertDialog(RenterZgsbActivity.this, R.layout.view_alertdialogthree)
                                .builder();
                        alertDialog3.setTitle("提示");
                        alertDialog3.setMsg(msg.obj.toString());
                        alertDialog3.setPositiveButton("发送微信", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendWx(strTmpKey);
                            }
                        });
                        alertDialog3.setNegativeButton("发送短信", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendSms(strTmpKey);
                            }
                        });
                        alertDialog3.setCancelButton("关  闭", null);
                        alertDialog3.show();
                        break;
                    case 6:
                        Toast.makeText(RenterZgsbActivity.this, "获取临时密码失败，请重试!", Toast.LENGTH_LONG).show();
                        break;

                    case ROTATE_START:
                        // Also set here because ROTATE_START is reposted by the animation listener
                        // on every cycle.
                        isOpening = true;
                        startRotateDoorOpenView();
                        break;

                    case ROTATE_STOP:
                        // Clearing the flag also stops the animation loop, since onAnimationEnd
                        // only reposts while it is true.
                        isOpening = false;
                        stopRotateDoorSwitchView();
                        break;

                    default:
                        break;
                }
                // Every message code falls through to the base class after its own case.
                super.handleMessage(msg);
            }
        };

        textViewPlot = (TextView)findViewById(R.id.textViewPlot);
        textViewHouse = (TextView)findViewById(R.id.textViewHouse);
        textViewStatus = (TextView)findViewById(R.id.textViewStatus);

        textViewPlot.setText(myApp.getPlotMc());
        textViewHouse.setText(myApp.getHouseBh());
        textViewStatus.setText("");

        // getDefaultAdapter returns null on devices without Bluetooth; blueadapter then stays null
        // and ScanDoor refuses to scan.
        blueadapter = BluetoothAdapter.getDefaultAdapter();
        //判断系统是够支持蓝牙
        if (blueadapter == null) {
            new XksoftAlertDialog(this)
                .builder()
                .setTitle("提示")
                .setMsg("手机不支持蓝牙")
                .setPositiveButton("确定", null)
                .show();
        } else {
            //判断蓝牙是否已开启
            if (!blueadapter.isEnabled()) {
                // Only asks the user to turn Bluetooth on; the result is not awaited, so ScanDoor
                // checks isEnabled again on each tap.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        ImageButton btnLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Loads the lock list at once, so it is usually ready before the first tap; a scan before
        // it arrives finds no match.
        ListZl();
    }

    /**
     * Entry point of an open: checks that Bluetooth is on, starts the animation through the
     * handler, then scans.
     */
    public void ScanDoor() {
        if(blueadapter == null || !blueadapter.isEnabled()) {
            textViewStatus.setText("请先打开手机蓝牙,再重试!");
            return;
        }

        isOpening = true;
        mHandler.sendEmptyMessage(ROTATE_START);
        scanDevices();
    }

    private void startRotateDoorOpenView() {
        // Clears any running animation first, so each restart begins a fresh rotation instead of
        // stacking on the old one.
        stopRotateDoorSwitchView();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.door_open_rotate_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Loops the rotation by posting ROTATE_START at each end until isOpening is
                // cleared by ROTATE_STOP, openCallback or a failed scan.
                if (isOpening) {
                    System.out.println("cjs-111");
                    mHandler.sendEmptyMessage(ROTATE_START);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mDoorOpenView.startAnimation(anim);
    }

    private void stopRotateDoorSwitchView() {
        mDoorOpenView.clearAnimation();
    }

    /**
     * Runs the network call on a new thread; results reach the UI only as handler messages 1
     * (loaded) or 2 (failed).
     */
    public void ListZl() {
        new Thread() {
            @Override
            public void run() {
                try {
                    BasicNameValuePair loginbh = new BasicNameValuePair("loginbh", myApp.getLoginBh());
                    BasicNameValuePair plotbh = new BasicNameValuePair("plotbh", myApp.getPlotBh());
                    BasicNameValuePair housebh = new BasicNameValuePair("housebh", myApp.getHouseBh());

                    List<NameValuePair> parms = new ArrayList<NameValuePair>();
                    parms.add(loginbh);
                    parms.add(plotbh);
                    parms.add(housebh);

                    String strUrl = myApp.getServerIp() + "/zgsbAction!mobileListLockByHouse.action";
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parms, HTTP.UTF_8);
                    HttpPost httpPost = new HttpPost(strUrl);
                    httpPost.setEntity(entity);

                    HttpResponse resp = new DefaultHttpClient().execute(httpPost);
                    //获取服务器返回包
                    String response = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);

                    // An empty body is treated as failure before JSON parsing, so it does not show
                    // up as a parse exception.
                    if (response.equals("")) {
                        mHandler.sendEmptyMessage(2);
                        return;
                    }

                    JSONArray jsonArray = new JSONArray(response);

                    // The list is cleared before it is refilled; if a later entry lacks a field,
                    // getString throws, the entries already added stay, and message 2 is sent.
                    listItem.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put("lockname", jsonObject.getString("dev_name"));
                        map.put("devsn", jsonObject.getString("dev_sn"));
                        map.put("devmac", jsonObject.getString("dev_mac"));
                        map.put("ekey", jsonObject.getString("ekey"));
                        map.put("devtype", jsonObject.getString("dev_type"));

                        listItem.add(map);
                    }

                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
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
     * Receives scan hits from LibDevModel.scanDevice; only the per-device callback is used and the
     * batch callback is empty.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResultAtOnce(final String devSn, final int RSSI) {
            // Moved to the UI thread because the matching code writes to textViewStatus and starts
            // the lock control.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        System.out.println("找到设备" + "devSn:" + devSn + ",rssi:" + RSSI);
                        if (devSn == null || devSn.equals("") || listItem == null || listItem.isEmpty()) {
                            return;
                        }

                        // Linear search by serial number; the first entry that matches is opened
                        // and the rest are ignored.
                        for (int j = 0; j < listItem.size(); j++) {
                            if (listItem.get(j).get("devsn").toString().equals(devSn)) {
                                String strDevSn = listItem.get(j).get("devsn").toString();
                                String strDevMc = listItem.get(j).get("lockname").toString();
                                String strDevMac = listItem.get(j).get("devmac").toString();
                                String strDevType = listItem.get(j).get("devtype").toString(); //设备类型
                                String strDevEKey = listItem.get(j).get("ekey").toString();

                                //找到门禁后停止搜索
                                LibDevModel.stopScanDevice();
                                timerCount.cancel();

                                strOpenDevSn = strDevSn;
                                strOpenDevMc = strDevMc;
                                ControlDoor(strDevSn, strDevMac, strDevType, strDevEKey);

                                // Ends the animation as soon as the open command is sent; the
                                // final result still comes through openCallback.
                                mHandler.sendEmptyMessage(ROTATE_STOP);

                                return;
                            }
                        }
                    } catch (Exception ex) {
                        textViewStatus.setText("请靠近门禁设备扫描!");
                    }
                }
            });
        }

        @Override
        public void onScanResult(ArrayList<String> devSns, ArrayList<Integer> RSSIs) {
        }
    };

    /**
     * Called by the SDK with the outcome of controlDevice; errorCode 0 means the door opened, and
     * any other code is shown to the user.
     */
    private LibInterface.ManagerCallback openCallback =new LibInterface.ManagerCallback(){
        @Override
        public void setResult(final int errorCode, Bundle info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isOpening = false;
                    if (errorCode == 0) {
                        // Only a successful open is logged to the server.
                        SaveMjrz(strOpenDevSn, strOpenDevMc);
                        textViewStatus.setText("开锁成功!");
                    } else {
                        textViewStatus.setText("开锁失败,代码:"+errorCode+",请检查蓝牙设备情况!");
                    }
                }
            });
        }
    };

    /**
     * Starts the 15-second timeout before the scan, so the timer exists by the time scanCallback
     * may cancel it.
     */
    private void scanDevices() {
        textViewStatus.setText("扫描门禁设备中...!");
        startCountDownTime(15);

        int ret = LibDevModel.scanDevice(this, true, 4000, scanCallback);
        if (ret != 0) {
            isOpening = false;
            textViewStatus.setText("扫描门禁设备失败,错误代码:"+ret);
        }
    }

    /**
     * Builds the LibDevModel from one listItem entry and sends the open command; the ekey from the
     * server is used as the device key.
     */
    private void ControlDoor(String strDevSn, String strDevMac, String strDevType, String strToken) {
        try {
            textViewStatus.setText("开锁中...!");

            LibDevModel deviceParam = new LibDevModel();
            deviceParam.devSn = strDevSn;    // 设备sn
            deviceParam.devMac = strDevMac;  // 设备mac
            // devType arrives from the server as text; a value that is not a number throws, is
            // caught below, and no open is attempted.
            deviceParam.devType = Integer.parseInt(strDevType);
            deviceParam.eKey = strToken;

            int ret = LibDevModel.controlDevice(this, 0, deviceParam, null, openCallback);
            // A return of 0 only means the command was accepted; success or failure arrives later
            // in openCallback.
            if (ret == 0) {
                isOpening = true;
            } else {
                textViewStatus.setText("开锁执行失败,代码:"+ret);
            }
        } catch (Exception ex) {
            System.out.println("开门执行出现错误");
        }
    }

    //日期比较
    public boolean compareRq(String rq1, String rq2) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        //设置日期起始时间
        try {
            c1.setTime(df.parse(rq1 + " 00:00:00"));
            c2.setTime(df.parse(rq2 + " 00:00:00"));
        } catch(ParseException e){
            System.err.println("格式不正确");
        }
        int result = c1.compareTo(c2);
        if(result == 0) {
            return true;
        } else if (result < 0) {
            return false;
        } else {
            return true;
        }
    }

    //开锁计时
    private void startCountDownTime(long time) {
        // time is in seconds, so 15 gives a 15000 ms countdown with 1000 ms ticks; only onFinish
        // does any work.
        timerCount = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            // Fires only when no matching lock was found in time; it stops the scan and animation
            // and reports that no device was found.
            @Override
            public void onFinish() {
                LibDevModel.stopScanDevice();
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

    /**
     * Fetches a temporary password on a worker thread and posts the dialog text as message 5, or
     * message 6 if the request or JSON parsing fails.
     */
    public void GetTmpPwd() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String uri =  myApp.getServerIp() + "/zgsbAction!mobileGetTmpPwd.action?loginbh=" + myApp.getLoginBh() +
                            "&housebh=" + myApp.getHouseBh();

                    HttpGet httpRequest = new HttpGet(uri);
                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                    String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    JSONObject jsonObject = new JSONObject(result);
                    // Success is read as a string and compared with "true"; on any other value the
                    // server's Message is shown as it stands, for example an error text.
                    String bSuccess = jsonObject.getString("Success");
                    String strMessage = jsonObject.getString("Message");

                    String strContent = strMessage;
                    if (bSuccess.equals("true")) {
                        strContent = "临时密码:【#" + strMessage + "#】\r\n" +
                                "勿忘输入#号键,当天有效!\r\n" +
                                "智慧房管欢迎您！";
                    }

                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = strContent;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(6);
                }

            }
        }.start();
    }

    /**
     * Shares the text as a plain-text WeChat message to a chat, sent through the API object held
     * by MyApplication.
     */
    private void sendWx(String strContent) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = strContent;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = strContent;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 聊天界面

        // 调用api接口,发送数据到微信
        myApp.getWzfApi().sendReq(req);
    }

    /**
     * Makes a transaction id from the type and the current time in ms, for example "text" followed
     * by the millisecond count; a null type gives the bare number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Opens the messaging app with the text filled in; the user still has to choose a contact and
     * send.
     */
    private void sendSms(String strContent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", strContent);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    /**
     * Posts an open-log record on a worker thread; the response is only printed and failures are
     * ignored, so logging never affects the UI.
     */
    private void SaveMjrz(final String strDevSn, final String strDevMc) {
        new Thread() {
            @Override
            public void run() {
                try {
                    BasicNameValuePair loginbh = new BasicNameValuePair("loginbh", myApp.getLoginBh());
                    BasicNameValuePair loginname = new BasicNameValuePair("loginname", myApp.getLoginName());
                    BasicNameValuePair devsn = new BasicNameValuePair("devsn", strDevSn);
                    BasicNameValuePair devmc = new BasicNameValuePair("devmc", strDevMc);
                    BasicNameValuePair plotbh = new BasicNameValuePair("plotbh", myApp.getPlotBh());
                    BasicNameValuePair housebh = new BasicNameValuePair("housebh", myApp.getHouseBh());
                    // rb and devrb are fixed values that label the record's category and device
                    // kind.
                    BasicNameValuePair rb = new BasicNameValuePair("rb", "房门");
                    BasicNameValuePair devrb = new BasicNameValuePair("devrb", "智果");

                    List<NameValuePair> parms = new ArrayList<NameValuePair>();
                    parms.add(loginbh);
                    parms.add(loginname);
                    parms.add(devsn);
                    parms.add(devmc);
                    parms.add(plotbh);
                    parms.add(housebh);
                    parms.add(rb);
                    parms.add(devrb);


                    String strUrl = myApp.getServerIp() + "/mjrzAction!mobileSave.action";
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parms, HTTP.UTF_8);
                    HttpPost httpPost = new HttpPost(strUrl);
                    httpPost.setEntity(entity);
                    HttpResponse resp = new DefaultHttpClient().execute(httpPost);
                    String strResponse = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);

                    System.out.println("savemjrz:" + strResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }
}

/*
 * Runs a smash-the-golden-egg game whose state is carried by `nEggStep`. At 0 the game is idle and
 * taps on the egg just cycle three idle images. Pressing OK (only with a bound plot and house)
 * calls `CheckRqegg`; a plain "true" reply posts message 5, which runs `GetYzegg` on the UI
 * thread. `GetYzegg` starts a 100 ms timer, sets `nEggStep` to 7 and requests the prize. Each tick
 * posts message 2, which shows drawable "egg"+step and increments it: egg7 through egg18. At step
 * 19 the tick posts message 7, which stops the timer and shows the card image and the prize text
 * filled in by message 1.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GoldeggActivity extends Activity {
    MyApplication myApp;
    LinearLayout layoutEgg;
    /**
     * Which idle image is showing, cycling 1→2→3→1 on each tap of the egg.
     */
    int nEgg = 1;
    /**
     * Animation frame counter: 0 before smashing, 7 once started, 19 after the last frame (egg18)
     * has been shown.
     */
    int nEggStep = 0;
    TextView textMsg;
    String strCard;
    Button buttonOk;
    private Handler mHandler;
    /**
     * One `Timer` and one `TimerTask`, created once in `onCreate`. A `TimerTask` can only be
     * scheduled once, which is why `GetYzegg` refuses to run when `nEggStep` is 7 or more.
     */
    private Timer mTimerMsg;
    private TimerTask mTimerTaskMsg;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goldegg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar
            setTranslucentStatus(true);
            // Create tint manager
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // Enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        myApp = (MyApplication) getApplication();
        getIntent().getExtras();

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("欢乐砸金蛋");
        textMsg = (TextView) findViewById(R.id.textMsg);
        textMsg.setVisibility(View.GONE);
        strCard = "";


        layoutEgg = (LinearLayout) findViewById(R.id.layoutEgg);
        layoutEgg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Once smashing has started, taps on the egg no longer change the image.
                if (nEggStep >= 7)
                    return;
                if (nEgg == 1) {
                    layoutEgg.setBackgroundResource(R.drawable.egg2);
                    nEgg = 2;
                } else if (nEgg == 2) {
                    layoutEgg.setBackgroundResource(R.drawable.egg3);
                    nEgg = 3;
                } else if (nEgg == 3) {
                    layoutEgg.setBackgroundResource(R.drawable.egg1);
                    nEgg = 1;
                }
            }
        });

        ImageButton imgBtnLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoldeggActivity.this.finish();
            }
        });

        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a bound plot and house, a dialog is shown and confirming it closes the
                // activity; no request is made.
                if (myApp.getPlotBh().equals("") || myApp.getHouseBh().equals("")) {
                    final XksoftAlertDialog dialog = new XksoftAlertDialog(GoldeggActivity.this).builder();
                    dialog.setTitle("提示");
                    dialog.setMsg("请先绑定房屋，才能砸金蛋!");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        public void onClick(View v) {
                            GoldeggActivity.this.finish();
                        }
                    });
                    dialog.show();
                    return;
                }
                // After the last frame (step 19) OK no longer sends requests.
                if (nEggStep <= 18) {
                    CheckRqegg();
                }
            }
        });
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            // The prize reply is expected as JSON with rb, sellermc, cardbh, mc,
                            // phone and address. A parse error is ignored, leaving the text
                            // unchanged. The text stays hidden until message 7 makes it visible.
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            textMsg.setText("获得" + jsonObject.getString("rb") + " 1张\r\n" +
                                    "商家:" + jsonObject.getString("sellermc") + "\r\n" +
                                    "券号:" + jsonObject.getString("cardbh") + "\r\n" +
                                    "券名:" + jsonObject.getString("mc") + "\r\n" +
                                    "电话:" + jsonObject.getString("phone") + "\r\n" +
                                    "地址:" + jsonObject.getString("address") + "\r\n" +
                                    "请到我的钱包>" + jsonObject.getString("rb") + "中查看");
                        } catch (Exception e) {

                        }
                        break;
                    case 2:
                        // After `stopEggAnimation` or message 7 has set the timer to null, frames
                        // that were already queued are ignored.
                        if (mTimerMsg == null)
                            break;
                        String strImageName = "egg" + Integer.toString(nEggStep);
                        // Frames are resolved by name at run time, so drawables egg7 to egg18 must
                        // exist in this package.
                        int resId = getResources().getIdentifier(strImageName, "drawable", "com.evleno.yunlifeandroid");
                        layoutEgg.setBackgroundResource(resId);
                        nEggStep++;
                        break;
                    // Cases 3 and 4 reset the egg only if the animation had started;
                    // `stopEggAnimation` returns early when `nEggStep` is below 7. The toast
                    // appears either way.
                    case 3:
                        stopEggAnimation();
                        Toast toast = Toast.makeText(GoldeggActivity.this, "砸蛋时出现错误!", Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    case 4:
                        stopEggAnimation();
                        Toast toast2 = Toast.makeText(GoldeggActivity.this, "金蛋没有了！", Toast.LENGTH_LONG);
                        toast2.show();
                        break;
                    // Runs `GetYzegg` here rather than on the worker thread, because it touches
                    // views and schedules the timer.
                    case 5:
                        GetYzegg();
                        break;
                    // Any `CheckRqegg` reply other than "true" is shown verbatim. Confirming the
                    // dialog finishes the activity with `RESULT_OK`.
                    case 6:
                        final XksoftAlertDialog dialog = new XksoftAlertDialog(GoldeggActivity.this).builder();
                        dialog.setTitle("提示");
                        dialog.setMsg(msg.obj.toString());
                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                            public void onClick(View v) {
                                setResult(RESULT_OK);
                                GoldeggActivity.this.finish();
                            }
                        });
                        dialog.show();
                        break;
                    case 7:
                        // Only the first message 7 acts; later ones find the timer already null.
                        if (mTimerMsg == null)
                            break;
                        // 计时器结束后
                        if (mTimerMsg != null) {
                            mTimerMsg.cancel();
                            mTimerMsg = null;
                        }
                        if (mTimerTaskMsg != null) {
                            mTimerTaskMsg.cancel();
                            mTimerTaskMsg = null;
                        }
                        layoutEgg.setBackgroundResource(R.drawable.eggcard1);
                        textMsg.setVisibility(View.VISIBLE);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        mTimerMsg = new Timer();
        // Runs on the `Timer` thread, so it only posts messages and leaves all view changes to
        // `mHandler`.
        mTimerTaskMsg = new TimerTask() {
            @Override
            public void run() {
                if (nEggStep <= 18) {
                    mHandler.sendEmptyMessage(2);
                } else {
                    mHandler.sendEmptyMessage(7);
                }
            }
        };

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
     * Eligibility check. The body is compared as plain text: exactly "true" continues to message
     * 5, any other text goes to message 6 as the message body, and an exception posts message 3.
     */
    public void CheckRqegg() {
        new Thread() {
            public void run() {
                try {
                    String ss = myApp.getServerIp() + "/houseAction!MobileCheckRqegg.action" +
                            "?plotbh=" + myApp.getPlotBh() +
                            "&housebh=" + myApp.getHouseBh();
                    HttpGet get = new HttpGet(ss);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse httpResp = client.execute(get);
                    HttpEntity httpEntity = httpResp.getEntity();
                    String strResult = EntityUtils.toString(httpEntity, "UTF-8");
                    if (strResult.equals("true")) {
                        mHandler.sendEmptyMessage(5);
                    } else {
                        Message message = new Message();
                        message.what = 6;
                        message.obj = strResult;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Cancels the timer and task and returns the egg to its first idle image. `nEggStep` stays at
     * 7 or more, so the egg and `GetYzegg` stay locked afterwards.
     */
    private void stopEggAnimation() {
        if (nEggStep < 7)
            return;
        if (mTimerMsg != null) {
            mTimerMsg.cancel();
            mTimerMsg = null;
        }
        if (mTimerTaskMsg != null) {
            mTimerTaskMsg.cancel();
            mTimerTaskMsg = null;
        }
        layoutEgg.setBackgroundResource(R.drawable.egg1);
        textMsg.setVisibility(View.GONE);
    }

    /**
     * Starts the frame timer (first tick after 10 ms, then every 100 ms) and fetches the prize.
     * The OK button is hidden so it can't be pressed again.
     */
    public void GetYzegg() {
        if (nEggStep >= 7)
            return;
        buttonOk.setVisibility(View.INVISIBLE);
        mTimerMsg.schedule(mTimerTaskMsg, 10, 100);
        nEggStep = 7;
        new Thread() {
            public void run() {
                try {
                    String ss = myApp.getServerIp() + "/goldeggAction!MobileYzegg.action" +
                            "?plotbh=" + myApp.getPlotBh() +
                            "&housebh=" + myApp.getHouseBh() +
                            "&loginbh=" + myApp.getLoginBh();
                    HttpGet get = new HttpGet(ss);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse httpResp = client.execute(get);
                    HttpEntity httpEntity = httpResp.getEntity();
                    String strResult = EntityUtils.toString(httpEntity, "UTF-8");
                    System.out.println("cjstest:" + strResult);
                    // The reply is read as plain text: "false" posts message 3, "noegg" posts
                    // message 4, and anything else is passed to message 1 as prize JSON.
                    if (strResult.equals("false")) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        if (strResult.equals("noegg")) {
                            mHandler.sendEmptyMessage(4);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = strResult;
                            mHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(3);

                }
            }
        }.start();

    }
}

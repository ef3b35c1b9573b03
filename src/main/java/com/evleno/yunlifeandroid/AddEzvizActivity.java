/*
 * Lets the user add a camera device through EZOpenSDK by entering its serial number and
 * verification code. onCreate fills in the serial from the launching intent's "Sbid" extra. Cancel
 * closes the screen. OK checks both fields and then starts a worker thread that probes the device
 * and adds it. The worker never touches views: it sends code 1 (offline), 2 (added) or 3 (failed)
 * to mHandler, which shows the dialog on the main thread. After a successful add, confirming the
 * dialog returns RESULT_OK to the caller and finishes.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

public class AddEzvizActivity extends Activity {
    /**
     * One SDK instance, taken from getInstance when the activity is built, serves both the probe
     * and the add calls on the worker thread.
     */
    private EZOpenSDK mEZOpenSDK = EZOpenSDK.getInstance();
    MyApplication myApp;
    EditText editTextBh, editTextYzm;
    /**
     * The click handler sets these on the UI thread just before it starts the worker, and the
     * worker reads them, so the thread sees the values from that click.
     */
    String strBh, strYzm;
    /**
     * Built in onCreate on the main thread, so its messages are handled there even when sent from
     * the worker.
     */
    private Handler mHandler;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addezviz);

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so the translucent bar and the tint
        // painted behind it are applied only on those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {// 4.4以上透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// 4.0以上允许网络访问
            // Replaces the calling thread's StrictMode policy with one that permits every
            // operation, disk and network access included.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        myApp = (MyApplication) getApplication();
        //上一个activity传递过来的参数
        Bundle e = this.getIntent().getExtras();

        TextView tv = (TextView) findViewById(R.id.textTitle);
        tv.setText("添加茧石设备");

        editTextBh = (EditText) findViewById(R.id.editTextBh);
        editTextYzm = (EditText) findViewById(R.id.editTextYzm);

        editTextBh.setText(e.getString("Sbid"));


        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so dialogs can be built in handleMessage.
        mHandler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        new XksoftAlertDialog(AddEzvizActivity.this).builder().setTitle("提示").setMsg("设备未在线").setPositiveButton("确定", null).show();
                        break;
                    case 2:
                        XksoftAlertDialog mAddInterDialog = new XksoftAlertDialog(AddEzvizActivity.this).builder();
                        mAddInterDialog.setTitle("提示");
                        mAddInterDialog.setMsg("设备添加成功");
                        mAddInterDialog.setPositiveButton("确定", new OnClickListener() {
                            public void onClick(View v) {
                                Intent i = new Intent();
                                // Reached only when the user confirms the success dialog, so the
                                // caller gets RESULT_OK only after a device was actually added.
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        });
                        mAddInterDialog.show();
                        break;
                    case 3:
                        new XksoftAlertDialog(AddEzvizActivity.this).builder().setTitle("提示").setMsg("设备添加失败,可能已被别人添加!").setPositiveButton("确定", null).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        Button buttonOk = (Button) findViewById(R.id.buttonOk);

        buttonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty: "  " becomes "" and
                // triggers the empty-field dialog.
                strBh = editTextBh.getText().toString().trim();
                strYzm = editTextYzm.getText().toString().trim();
                // The serial is checked before the code, so when both are blank only the serial
                // message appears.
                if (strBh.equals("")) {
                    new XksoftAlertDialog(AddEzvizActivity.this).builder().setTitle("提示").setMsg("设备序列号不能为空").setPositiveButton("确定", null).show();
                } else if (strYzm.equals("")) {
                    new XksoftAlertDialog(AddEzvizActivity.this).builder().setTitle("提示").setMsg("设备验证码不能为空").setPositiveButton("确定", null).show();
                } else {
                    // Both SDK calls run on this background thread, and results reach the UI only
                    // as message codes.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // A failure here posts its message and ends the attempt.
                                mEZOpenSDK.probeDeviceInfo(strBh);
                            } catch (BaseException e) {
                                // Error code 20023 from the probe shows the offline dialog
                                // (message 1); any other probe error shows the generic failure
                                // (message 3).
                                if (e.getErrorCode() == 20023) {//设备不在线
                                    mHandler.sendEmptyMessage(1);
                                } else {
                                    mHandler.sendEmptyMessage(3);
                                }
                                return;
                            }

                            try {
                                // Message 2 is sent only when addDevice returns true; an exception
                                // sends message 3.
                                if (mEZOpenSDK.addDevice(strBh, strYzm)) {
                                    mHandler.sendEmptyMessage(2);
                                }

                            } catch (BaseException e) {
                                mHandler.sendEmptyMessage(3);
                            }

                        }
                    }.start();

                }
            }
        });
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags alone; e.g.
     * OR-ing adds the bit, and AND with its complement removes it. The change takes effect only
     * once setAttributes writes the params back.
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

}

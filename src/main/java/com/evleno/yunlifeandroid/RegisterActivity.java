/*
 * Runs the sign-up screen: it takes an account, a password typed twice and a display name, checks
 * them on the UI thread and posts them, with a phone number from the launching intent, to the
 * server on a worker thread. The worker reads the plain-text reply and sends a code of 1, 2 or 3
 * to a Handler created on the main thread, which shows the matching dialog or toast. Fields
 * written by the OK listener are read later by the worker and by the success dialog, so they carry
 * state across threads. The success path stores the account and password in shared preferences and
 * closes the screen.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RegisterActivity extends Activity {
    MyApplication myApp;

    /**
     * The account, password and name are set from the trimmed inputs on each OK tap, before the
     * worker starts. The success dialog reads the account and password again later.
     */
    String strBh;
    String strKey;
    String strMc;
    /**
     * The phone comes only from the launching intent's "Phone" extra and is sent unchanged with
     * the form.
     */
    String strPhone;

    /**
     * Built in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper. The worker thread uses it to get results back onto the UI thread.
     */
    Handler mHandler;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // 透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }

        // 防止主线程访问网络产生异常
        if (Build.VERSION.SDK_INT > 13) {
            // permitAll removes every StrictMode check for the thread that calls it, which here is
            // the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        myApp = (MyApplication) getApplication();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A reply can arrive after the user has pressed Cancel or the screen is closing.
                // Returning here avoids building a dialog on a window that is going away.
                if (isFinishing()) {
                    return;
                }
                // The codes come from the worker thread. 1 means registered, 2 means the account
                // already exists and 3 means any other failure. Any other value shows nothing.
                switch (msg.what) {
                    case 1: {
                        XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegisterActivity.this).builder();
                        dialog1.setTitle("提示");
                        dialog1.setMsg("帐号注册成功");
                        dialog1.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The credentials are saved only when the user presses the
                                // dialog's confirm button. Mode 0 is the private mode, and the
                                // values go under the keys LoginBh and LoginKey.
                                SharedPreferences setting = getSharedPreferences("evleno", 0);
                                SharedPreferences.Editor editor = setting.edit();
                                editor.putString("LoginBh", strBh);
                                editor.putString("LoginKey", strKey);
                                // commit writes the values synchronously, so they are on disk
                                // before finish() closes the screen.
                                editor.commit();

                                finish();
                            }
                        });
                        dialog1.show();
                        break;
                    }
                    case 2: {
                        XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegisterActivity.this).builder();
                        dialog1.setTitle("提示");
                        dialog1.setMsg("此帐号已被注册，请换一个试试！");
                        dialog1.setPositiveButton("确定", null);
                        dialog1.show();

                        break;
                    }
                    case 3:
                        Toast.makeText(RegisterActivity.this, "注册时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("用户注册");

        final EditText editTextBh = (EditText) findViewById(R.id.editTextBh);
        final EditText editTextKey1 = (EditText) findViewById(R.id.editTextKey1);
        final EditText editTextKey2 = (EditText) findViewById(R.id.editTextKey2);
        final EditText editTextMc = (EditText) findViewById(R.id.editTextMc);

        // The activity expects the starting intent to carry extras. "Bh" prefills the account box
        // and "Phone" is kept for the request.
        Bundle bt = getIntent().getExtras();
        editTextBh.setText(bt.getString("Bh"));
        strPhone = bt.getString("Phone");

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: account, password, confirmation, then match.
                // The first failure shows one dialog and returns, so no request is sent.
                strBh = editTextBh.getText().toString().trim();
                strKey = editTextKey1.getText().toString().trim();
                String strKey2 = editTextKey2.getText().toString().trim();
                strMc = editTextMc.getText().toString().trim();
                if (strBh.equals("")) {
                    XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegisterActivity.this).builder();
                    dialog1.setTitle("提示");
                    dialog1.setMsg("帐号不能为空");
                    dialog1.setPositiveButton("确定", null);
                    dialog1.show();

                    return;
                }
                if (strKey.equals("")) {
                    XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegisterActivity.this).builder();
                    dialog1.setTitle("提示");
                    dialog1.setMsg("密码不能为空!");
                    dialog1.setPositiveButton("确定", null);
                    dialog1.show();

                    return;
                }
                if (strKey2.equals("")) {
                    XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegisterActivity.this).builder();
                    dialog1.setTitle("提示");
                    dialog1.setMsg("确认密码不能为空!");
                    dialog1.setPositiveButton("确定", null);
                    dialog1.show();

                    return;
                }
                // Both passwords are compared after trimming, so "abc " and "abc" count as equal.
                if (!strKey.equals(strKey2)) {
                    XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegisterActivity.this).builder();
                    dialog1.setTitle("提示");
                    dialog1.setMsg("密码与确认密码不一致!");
                    dialog1.setPositiveButton("确定", null);
                    dialog1.show();

                    return;
                }

                // 启动一个线程
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // 提交参数
                            BasicNameValuePair parBh = new BasicNameValuePair("bh", strBh);
                            BasicNameValuePair parPassKey = new BasicNameValuePair("passkey", strKey);
                            BasicNameValuePair parMc = new BasicNameValuePair("mc", strMc);
                            BasicNameValuePair parPhone = new BasicNameValuePair("phone", strPhone);

                            // The server receives four form fields named bh, passkey, mc and
                            // phone, in that order.
                            List<BasicNameValuePair> params = new ArrayList<>();
                            params.add(parBh);
                            params.add(parPassKey);
                            params.add(parMc);
                            params.add(parPhone);

                            // URL
                            String strUrl = myApp.getServerIp() + "/mwuserAction!MobileRegister.action";
                            // 编码
                            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                            // Post方式请求
                            HttpPost httpPost = new HttpPost(strUrl);
                            // 设置请求参数
                            httpPost.setEntity(formEntity);
                            // 创建httpclient
                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            // 发送post请求
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            // The whole reply body is read as UTF-8 and compared exactly. "false"
                            // gives code 2 and "true" gives code 1. Anything else gives code 3,
                            // including "true\n", "TRUE" or an empty body.
                            String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                            if (strResult.equals("false")) {
                                mHandler.sendEmptyMessage(2); // 此帐号已注册，请换一个
                            } else if (!strResult.equals("true")) {
                                mHandler.sendEmptyMessage(3); // 注册时出错
                            } else {
                                // 保存全局对象
                                myApp.setLoginBh(strBh);
                                myApp.setLoginMc(strMc);

                                // 向主线程发消息
                                mHandler.sendEmptyMessage(1); // 帐号注册成功
                            }
                        } catch (Exception e) {
                            // Any exception, from the network, encoding or reading, is reported to
                            // the user through code 3.
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(3); // 注册时出错
                        }
                    }
                }.start();
            }
        });
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // The method toggles a single flag bit and leaves all other window flags as they are. With
        // on set to true, it ORs FLAG_TRANSLUCENT_STATUS into flags; with false, it ANDs with the
        // inverted mask to clear only that bit.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The layout params take effect only after they are handed back to the window with
        // setAttributes.
        win.setAttributes(winParams);
    }
}

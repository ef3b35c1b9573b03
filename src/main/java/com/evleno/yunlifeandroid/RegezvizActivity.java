/*
 * Runs a form that opens a cloud service for a phone number: one button asks the server to text a
 * verification code, and the other submits the number together with that code. Each request runs
 * on its own background thread and posts a UTF-8 form to a path under myApp.getServerIp(). The
 * thread reports back by sending an integer code to mHandler, which is the only place the views
 * are changed. A successful code request disables the code button and starts countDown(60), which
 * ticks through the shared field nCountSeconds and re-enables the button when it ends. A
 * successful submit returns RESULT_OK to the caller and closes the screen.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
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
import org.json.JSONObject;

public class RegezvizActivity extends Activity {
    MyApplication myApp;

    EditText editTextBh;
    EditText editTextYzm;
    /**
     * Filled by the click listeners on the main thread just before each worker thread starts, so
     * the worker reads the values the user had typed at the moment of the click.
     */
    String strBh;
    String strYzm;
    /**
     * Written by the countdown thread just before each tick message and read by the handler to
     * label the button; a delayed message may show a value the thread has already moved past.
     */
    int nCountSeconds;
    Button buttonYzm;

    /**
     * Created in onCreate with no Looper argument, so it runs on the main thread; worker threads
     * must go through it instead of touching views.
     */
    private Handler mHandler;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regezviz);

        // 透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            // Colours the status bar with R.color.SysYellow, which only shows through because the
            // status bar was just made translucent.
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }

        // 防止主线程访问网络产生异常
        if (Build.VERSION.SDK_INT > 13) {
            // Lifts every StrictMode thread check on the main thread, including the one that would
            // throw on network access there.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        myApp = (MyApplication) getApplication();

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("\u5f00\u901a\u8327\u77f3\u4e91\u670d\u52a1");

        editTextBh = (EditText) findViewById(R.id.editTextBh);
        editTextYzm = (EditText) findViewById(R.id.editTextYzm);

        // Message codes: 1 and 2 come from countDown, 3 and 5 come from successful requests, and 4
        // comes from any failed request or any exception.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // 倒计时结束
                        buttonYzm.setEnabled(true);
                        buttonYzm.setText("获取验证码");
                        break;
                    case 2: // 倒计时中
                        buttonYzm.setText(Integer.toString(nCountSeconds) + "秒");
                        break;
                    case 3: // 发送验证码成功
                        // The button is disabled before the countdown starts so no second code
                        // request can be sent while counting; message 1 re-enables it.
                        buttonYzm.setEnabled(false);
                        countDown(60);

                        XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegezvizActivity.this).builder();
                        dialog1.setTitle("提示");
                        dialog1.setMsg("验证码已发您手机短信了,请查收!");
                        dialog1.setPositiveButton("确定", null);
                        dialog1.show();

                        break;
                    case 4: // 调用接口时出错
                        Toast.makeText(RegezvizActivity.this, "调用接口时出现错误,请重试!", Toast.LENGTH_LONG).show();
                        break;
                    case 5: // 开通服务成功

                        // The empty intent with RESULT_OK tells the activity that started this
                        // one, through onActivityResult, that the service was opened.
                        Intent intent = new Intent();
                        RegezvizActivity.this.setResult(RESULT_OK, intent);
                        finish();

                        break;
                }
                super.handleMessage(msg);
            }
        };
        // This is assigned after the handler is built but before any listener is registered, so
        // every message that reaches the handler finds buttonYzm set.
        buttonYzm = (Button) findViewById(R.id.buttonYzm);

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
                strBh = editTextBh.getText().toString().trim();
                strYzm = editTextYzm.getText().toString().trim();

                if (strBh.equals("")) {
                    XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegezvizActivity.this).builder();
                    dialog1.setTitle("提示");
                    dialog1.setMsg("手机号不能为空");
                    dialog1.setPositiveButton("确定", null);
                    dialog1.show();

                    return;
                }
                // Only the character count is checked, so "1380013800" (10 characters) is
                // rejected, while any 11 characters, digits or not, pass.
                if (strBh.length() != 11) {
                    XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegezvizActivity.this).builder();
                    dialog1.setTitle("提示");
                    dialog1.setMsg("手机号位数不正确");
                    dialog1.setPositiveButton("确定", null);
                    dialog1.show();

                    return;
                }
                if (strYzm.equals("")) {
                    XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegezvizActivity.this).builder();
                    dialog1.setTitle("提示");
                    dialog1.setMsg("请输入手机短信收到的澳途注册验证码");
                    dialog1.setPositiveButton("确定", null);
                    dialog1.show();

                    return;
                }

                // 启动一个线程
                new Thread() {
                    @Override
                    public void run() {
                        // Sends mobile and yzm to the open-service action and reads the whole
                        // response body as UTF-8 text.
                        try {
                            // 提交参数
                            BasicNameValuePair parBh = new BasicNameValuePair("mobile", strBh);
                            BasicNameValuePair parYzm = new BasicNameValuePair("yzm", strYzm);

                            List<BasicNameValuePair> params = new ArrayList<>();
                            params.add(parBh);
                            params.add(parYzm);

                            // URL
                            String strUrl = myApp.getServerIp() + "/ezvizAction!openYSService.action";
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
                            String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);

                            // The reply is expected to look like
                            // {"status":"true","result":"{\"code\":\"200\"}"}. "result" holds JSON
                            // text that is parsed a second time, and only code "200" sends message
                            // 5. With status true and any other code, no message is sent and the
                            // form stays unchanged. A missing key throws a JSONException and ends
                            // up as message 4.
                            JSONObject jsonResult1 = new JSONObject(strResult);
                            if (jsonResult1.getString("status").equals("true")) {
                                // 得到json字符串
                                String strData = jsonResult1.getString("result");
                                // 转换成json对象
                                JSONObject json = new JSONObject(strData);
                                String strMsg1 = json.getString("code");
                                if (strMsg1.equals("200")) {
                                    mHandler.sendEmptyMessage(5); // 开通服务成功
                                }
                            } else {
                                mHandler.sendEmptyMessage(4); // 调用接口时出错
                            }
                        } catch (Exception e) {
                            // Any failure, whether in the network call, reading the body or
                            // parsing the JSON, reaches the user as the same message 4.
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(4); // 调用接口时出错
                        }
                    }
                }.start();
            }
        });

        // Unlike the submit button, this one needs only the phone number, checked the same way as
        // on submit.
        buttonYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strBh = editTextBh.getText().toString().trim();
                if (strBh.equals("")) {
                    XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegezvizActivity.this).builder();
                    dialog1.setTitle("提示");
                    dialog1.setMsg("请先输入手机号!");
                    dialog1.setPositiveButton("确定", null);
                    dialog1.show();

                    return;
                }
                if (strBh.length() != 11) {
                    XksoftAlertDialog dialog1 = new XksoftAlertDialog(RegezvizActivity.this).builder();
                    dialog1.setTitle("提示");
                    dialog1.setMsg("手机号位数不正确");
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
                            BasicNameValuePair parBh = new BasicNameValuePair("mobile", strBh);
                            List<BasicNameValuePair> params = new ArrayList<>();
                            params.add(parBh);

                            // URL
                            String strUrl = myApp.getServerIp() + "/ezvizAction!getSmsCode.action";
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
                            String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);

                            JSONObject jsonResult1 = new JSONObject(strResult);
                            // The reply is unwrapped the same way as on submit, but code "200"
                            // sends message 3, which starts the 60-second countdown.
                            if (jsonResult1.getString("status").equals("true")) {
                                // 得到json字符串
                                String strData = jsonResult1.getString("result");
                                // 转换成json对象
                                JSONObject json = new JSONObject(strData);
                                String strMsg1 = json.getString("code");
                                if (strMsg1.equals("200")) {
                                    mHandler.sendEmptyMessage(3); // 发送验证码成功
                                }
                            } else {
                                mHandler.sendEmptyMessage(4); // 调用接口时出错
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(4); // 调用接口时出错
                        }
                    }
                }.start();
            }
        });
    }

    // 实现倒计时
    public void countDown(final int nSeconds) {
        // 启动一个线程
        new Thread() {
            // Each loop turn sleeps first and then decrements. For nSeconds 60, the first label
            // after one second reads 59 and the last reads 0, followed by message 1, which
            // restores the button text. An interrupted sleep is only logged, so that turn still
            // counts down.
            @Override
            public void run() {
                try {
                    int nCount = nSeconds;
                    while (nCount > 0) {
                        try {
                            sleep(1000); // 一秒钟
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        nCount--;

                        // 倒计时中
                        nCountSeconds = nCount;
                        mHandler.sendEmptyMessage(2); // 倒计时中
                    }
                    mHandler.sendEmptyMessage(1); // 倒计时结束
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1); // 倒计时结束
                }
            }
        }.start();
    }

    /**
     * Sets FLAG_TRANSLUCENT_STATUS with OR when on is true and clears it with AND NOT when false.
     * Then it writes the changed attributes back to the window, because changing winParams alone
     * does not apply them.
     */
    @TargetApi(19)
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

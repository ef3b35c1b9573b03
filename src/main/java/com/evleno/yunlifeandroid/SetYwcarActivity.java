/*
 * Registers a visitor's car: it reads the plate, visitor name, sex and visit date from the form.
 * It posts them, together with the house and plot numbers held by MyApplication, to the server's
 * ywcar save action, and shows the raw reply text in a dialog whose OK button returns RESULT_OK
 * and closes the screen. A date picker fills the date field. The upload runs on a background
 * thread, and its result reaches the UI thread only through mHandler as message what 1. The click
 * handler and the worker thread share the bSave flag, so Save taps are ignored while a post is
 * outstanding.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SetYwcarActivity extends Activity {
    
    //系统变量
    MyApplication myApp;
    
    //消息处理句柄
    private Handler mHandler;
    
    //界面控件变量
    EditText editTextCpzbh, editTextFkname, editTextFkrq;
    RadioGroup groupSex;
    /**
     * The UI thread sets this just before the worker starts, and the worker clears it on both
     * success and exception; while it is true, Save taps return at once.
     */
    boolean bSave = false;
    
    //预约参数
    String strCpzbh;
    /**
     * A snapshot of the form taken on each Save tap; the worker thread reads these fields, so they
     * must be assigned before the thread is started.
     */
    String strFkname, strFksex, strFkrq;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ywcar);
        // The translucent status flag and the tint are applied only on API 19 and up; older
        // devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        TextView textTitle = (TextView)findViewById(R.id.textTitle);
        textTitle.setText("访客预约");
        
        //获得全局变量
        myApp = (MyApplication)getApplication();
        
        //获得启动参数
        Bundle bundle = this.getIntent().getExtras();
        
        //初始化界面控件变量
        editTextCpzbh = (EditText)findViewById(R.id.editTextCpzbh);
        editTextFkname = (EditText)findViewById(R.id.editTextFkname);
        editTextFkrq = (EditText)findViewById(R.id.editTextFkrq);
        groupSex = (RadioGroup)findViewById(R.id.radioGroupFksex);
        
        //初始化消息处理句柄
        mHandler = new Handler() {
        	@Override  
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    XksoftAlertDialog dialog = new XksoftAlertDialog(SetYwcarActivity.this).builder();
                    dialog.setTitle("提示");
                    // msg.obj carries the unparsed response body string from the worker.
                    dialog.setMsg(msg.obj.toString());
                    dialog.setPositiveButton("确定", new OnClickListener() {
                        public void onClick(View v) {
                            // The body is not inspected, so any reply that arrives leads here and
                            // returns RESULT_OK to the caller.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    dialog.show();
                    break;
                }
                super.handleMessage(msg);  
            }
        };
        
        //设置返回按钮点击事件
        ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        
        //设置日期选择点击事件
        Button buttonFkrq = (Button)findViewById(R.id.buttonFkrq);
        buttonFkrq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's date supplies the picker's initial selection.
                final Calendar c = Calendar.getInstance();  
                OnDateSetListener listener=new OnDateSetListener() {
                     
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        String sYear = String.valueOf(year);
                        // DatePicker months are zero-based, hence the +1; month and day are
                        // zero-padded, so month index 2 and day 5 produce year-03-05.
                        String sMonth = String.valueOf(month + 1);
                        if ((month + 1) < 10) {
                        	sMonth = "0" + sMonth;
                        }
                        String sDay = String.valueOf(day);
                        if (day < 10) {
                        	sDay = "0" + sDay;
                        }
                        editTextFkrq.setText(sYear + "-" + sMonth + "-" + sDay);
                    }
                };  
                DatePickerDialog dialog = new DatePickerDialog(SetYwcarActivity.this,listener,  
                		c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
                dialog.show();  
            }
        });
        
        //设置保存按钮点击事件
        Button buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A post is still in flight, so this tap is dropped.
            	if (bSave == true) {
            		return;
            	}
            	//获得界面控件变量
                strCpzbh = editTextCpzbh.getText().toString().trim();
                strFkname = editTextFkname.getText().toString().trim();
                strFkrq = editTextFkrq.getText().toString().trim();
                
                // The label text of the checked radio button is sent as the sex value.
                int id = groupSex.getCheckedRadioButtonId();
                RadioButton radioSex = (RadioButton)findViewById(id);
                strFksex = radioSex.getText().toString().trim();
                
                // Only name and date are required; the plate number may be empty and is then sent
                // as an empty string.
                if (strFkname.equals("") == true) {
                	XksoftAlertDialog dialog = new XksoftAlertDialog(SetYwcarActivity.this).builder();
                	dialog.setTitle("提示");
                	dialog.setMsg("访客姓名不能为空");
                	dialog.setPositiveButton("确定", null);
                	dialog.show();
                	return;
                }
                if (strFkrq.equals("") == true) {
                	XksoftAlertDialog dialog = new XksoftAlertDialog(SetYwcarActivity.this).builder();
                	dialog.setTitle("提示");
                	dialog.setMsg("到访日期不能为空");
                	dialog.setPositiveButton("确定", null);
                	dialog.show();
                	return;
                }
                // Set before the thread starts so that a second tap during the request is ignored.
                bSave = true;
                new Thread() {
    				@Override
    				public void run() {
    					try {
							//准备提交数据
    						BasicNameValuePair BYzbh = new BasicNameValuePair("yzbh",
									myApp.getHouseBh());
							BasicNameValuePair BCpzbh = new BasicNameValuePair("cpzbh",
									strCpzbh);
							BasicNameValuePair BPlotbh = new BasicNameValuePair("plotbh",
									myApp.getPlotBh());
							BasicNameValuePair BFkname = new BasicNameValuePair("fkname",
									strFkname);
							BasicNameValuePair BFksex = new BasicNameValuePair("fksex",
									strFksex);
							BasicNameValuePair BFkrq = new BasicNameValuePair("fkrq",
									strFkrq);
							List<NameValuePair> lstPostData = new ArrayList<NameValuePair>();
							lstPostData.add(BYzbh);
							lstPostData.add(BCpzbh);
							lstPostData.add(BPlotbh);
							lstPostData.add(BFkname);
							lstPostData.add(BFksex);
							lstPostData.add(BFkrq);
							// The form body is URL-encoded as UTF-8 so that non-ASCII names and
							// labels reach the server intact.
							UrlEncodedFormEntity entityData = new UrlEncodedFormEntity(
									lstPostData, HTTP.UTF_8);
							// The action path is appended directly to the value from getServerIp.
							String sUrl = myApp.getServerIp() + "/ywcarAction!MobileSaveYz.action";						
							HttpPost httpPost = new HttpPost(sUrl);
							httpPost.setEntity(entityData);
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpResponse httpResp = httpClient.execute(httpPost);
							HttpEntity httpEntity = httpResp.getEntity();
							String sResult = EntityUtils.toString(httpEntity, HTTP.UTF_8);
	                        //发送预约结果
							bSave = false;
	                        Message msg = new Message();
	                        msg.what = 1;
	                        msg.obj = sResult;
	                        mHandler.sendMessage(msg);
                        }
                        catch (Exception e) {
                        	// On any failure in building, sending or reading the request, the flag
                        	// is reset so Save can be tapped again; no message is sent, so no
                        	// dialog appears.
                        	bSave = false;
                            e.printStackTrace();
                        }
    				}
    			}.start();
            }
        });        
    }
    
    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves other window flags untouched;
     * the change takes effect only when setAttributes writes the modified params back.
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

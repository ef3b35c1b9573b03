/*
 * Creates or renames an area through NetSDK. The launching intent supplies Id and Mc, the name is
 * edited in a text field, and Save calls NetSDK.sendSetRoomMsg on a worker thread with the gateway
 * id from MyApplication. An empty Id selects the create call with code "1" and an empty id, while
 * a non-empty Id selects code "2" with that id. The worker reports back through mHandler: what 1
 * shows a success dialog whose OK returns the name as extra Mc with RESULT_OK, and what 2 shows an
 * error toast.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;

public class SetYzareaActivity extends Activity {
	
    //系统变量
    MyApplication myApp;
    /**
     * Read from the launching intent in onCreate; the extras bundle and Id must be non-null,
     * because both are dereferenced without checks.
     */
    String strId, strMc;
    
    //界面控件变量
    EditText editMc;
    /**
     * Becomes true only after sendSetRoomMsg returns without an exception; from then on, Save taps
     * are ignored.
     */
    boolean bSave = false;
    private Handler mHandler;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_yzarea);
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            setTranslucentStatus(true);
            // 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText("设置区域");
		
		//获得系统变量
	    myApp = (MyApplication)getApplication();		
		
		//获得启动参数
		Bundle bundle = this.getIntent().getExtras();
		strId = bundle.getString("Id");
		strMc = bundle.getString("Mc");
		
		//获得界面控件变量
		editMc = (EditText)findViewById(R.id.editTextMc);
		editMc.setText(strMc);
		
        //初始化消息处理句柄
        mHandler = new Handler() {
        	@Override  
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    XksoftAlertDialog dialog = new XksoftAlertDialog(SetYzareaActivity.this).builder();
                    dialog.setTitle("提示");
                    dialog.setMsg("保存成功");
                    dialog.setPositiveButton("确定", new OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // strMc holds the name captured at the last Save tap, and this is the
                            // name the caller receives.
                            intent.putExtra("Mc", strMc);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    dialog.show();
                    break;
                case 2:
                    Toast.makeText(SetYzareaActivity.this, "保存时出现错误!", Toast.LENGTH_LONG).show();
                    break;
                }
                super.handleMessage(msg);  
            }
        };		
        
        //设置取消按钮点击事件
        Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        //设置保存按钮点击事件
        Button buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bSave == true) {
					return;
				}
				// The name is not trimmed, so a value of only spaces passes the empty check below.
				strMc = editMc.getText().toString();
				if (strMc.equals("") == true) {
					XksoftAlertDialog dialog = new XksoftAlertDialog(SetYzareaActivity.this).builder();
					dialog.setTitle("提示");
					dialog.setMsg("名称不能为空");
					dialog.setPositiveButton("确定", null);
					dialog.show();
					return;
				}
				else {
					new Thread() {
						@Override
						public void run() {
							try {
								// An empty Id means no existing area was passed in, so the create
								// form of the call is used.
								if (strId.equals("") == true) {
									//新增区域
									NetSDK.sendSetRoomMsg(
											myApp.getWlGwId(), 
											"1", 
											"", 
											strMc, 
											"1", 
											"");
								} else {
									//修改区域
									NetSDK.sendSetRoomMsg(
											myApp.getWlGwId(), 
											"2", 
											strId, 
											strMc, 
											"1", 
											"");
								}
								// Set before the success message so that no further save can start
								// once the dialog is up.
								bSave = true;
								mHandler.sendEmptyMessage(1);
							}
							catch (Exception e) {
								e.printStackTrace();
                                // Any exception from the SDK call is reported as what 2, and bSave
                                // stays false so the user can retry.
                                mHandler.sendEmptyMessage(2);
							}
						}
					}.start();
				}
			}
        });
	}
	/**
	 * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit in the window's flags and writes the
	 * params back so the change applies.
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

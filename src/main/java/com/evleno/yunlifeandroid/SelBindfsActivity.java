/*
 * Lets the user pick one of two binding methods and returns it to the caller as the "BindFs"
 * extra, "1" or "2", with RESULT_OK; the back button closes without setting a result. Both button
 * heights are scaled from screen values stored in the application object.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

/**选择绑定方式页面*/
@SuppressLint("NewApi")
public class SelBindfsActivity extends Activity {
	/**定义变量*/
	MyApplication myApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_bindfs);
		// The status bar is styled only on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
	        //透明状态栏
	        setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        //状态栏着色
	        tintManager.setStatusBarTintEnabled(true);
	        //状态栏背景
	        tintManager.setStatusBarTintResource(com.evleno.yunlifeandroid.R.color.SysYellow);
	    }
		TextView ltitlenameTextview=(TextView) findViewById(com.evleno.yunlifeandroid.R.id.textTitle);
		ltitlenameTextview.setText("绑定方式");
		
		//全局变量
		myApp = (MyApplication)getApplication();       

		
		//左边的按钮
		ImageButton imageButtonLeft = (ImageButton) findViewById(com.evleno.yunlifeandroid.R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v){
				finish();
			}				
		});
		//绑定方式1
		ImageButton buttonFs1 = (ImageButton)findViewById(R.id.buttonFs1);
		// Each choice button sets its result and closes the page in one step.
		buttonFs1.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v){		
				Intent intent = new Intent();
				intent.putExtra("BindFs", "1");
	            SelBindfsActivity.this.setResult(RESULT_OK,intent);
	            finish(); 
			}				
		});
		//绑定方式2
		ImageButton buttonFs2 = (ImageButton)findViewById(R.id.buttonFs2);
		buttonFs2.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v){		
				Intent intent = new Intent();
				intent.putExtra("BindFs", "2");
	            SelBindfsActivity.this.setResult(RESULT_OK,intent);
	            finish(); 
			}				
		});
		ViewGroup.LayoutParams para1;
		para1 = buttonFs1.getLayoutParams();
		// Height is the screen width value divided by 3.84, times the scale; for example, 384 and
		// a scale of 1.5 give 100 × 1.5 = 150.
		para1.height = (int)(myApp.getiScreenWidthDpi()/3.84*myApp.getfScreenScale());
		buttonFs1.setLayoutParams(para1);
		para1 = buttonFs2.getLayoutParams();
		para1.height = (int)(myApp.getiScreenWidthDpi()/3.84*myApp.getfScreenScale());
		buttonFs2.setLayoutParams(para1);		
	}
	
	//透明状态栏
    private void setTranslucentStatus(boolean on) {
    	// On API 21 and above, the status bar is drawn opaque in SysTitle with a translucent
    	// navigation bar. On API 19 and 20, only the translucent status flag is added.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
  	      Window window = getWindow();
  		  window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
  	      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
  		  window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
  		  window.setStatusBarColor(getResources().getColor(com.evleno.yunlifeandroid.R.color.SysTitle));
  	    }else {
          Window window = getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      }

    }
}

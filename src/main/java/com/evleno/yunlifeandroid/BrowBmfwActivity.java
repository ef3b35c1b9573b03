/*
 * Shows one notice in full from the strings the list screen puts in the intent, with a back button
 * that finishes the activity. It makes no network or database calls.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class BrowBmfwActivity extends Activity {
    //全局变量	
	Dialog waitDialog;	

	TextView textTitle;   	
    String strTitle,strMessage;    
    
    //全局变量
    private Handler mHandler; 
    //系统函数onCreate
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_bmfw);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}						
		Bundle mExtras = getIntent().getExtras();	
				
        strTitle=mExtras.getString("Title");
        strMessage=mExtras.getString("Message");     
		    
        
        textTitle=(TextView)findViewById(R.id.textTitle);
        textTitle.setText(mExtras.getString("Mkmc"));		
        
        ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);    	
		imageButtonLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				finish();					
			}
		});
		//显示内容
	    TextView  textViewTitle= (TextView)findViewById(R.id.textViewTitle);   //标题
	    textViewTitle.setText(strTitle);	    
	    TextView  textViewRqzd= (TextView)findViewById(R.id.textViewRqzd);   //发布日期
	    // Rqzd arrives with its "发布日期:" prefix already applied by the list screen, while Rq and
	    // Address arrive as plain values.
	    textViewRqzd.setText(mExtras.getString("Rqzd"));
				
		TextView  textViewRq = (TextView)findViewById(R.id.textViewRq);  //时间
		textViewRq.setText(mExtras.getString("Rq"));
				
		TextView  textViewAddress = (TextView)findViewById(R.id.textViewAddress);
        textViewAddress.setText(mExtras.getString("Address"));				
        
	    TextView  textViewContent = (TextView)findViewById(R.id.textViewMessage);
	    // Four leading spaces indent the first line of the body text.
	    textViewContent.setText("    "+strMessage);		    
	    
	}  
		
	
    /**
     * Sets or clears only the translucent-status bit in the window flags and leaves every other
     * flag as it was.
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

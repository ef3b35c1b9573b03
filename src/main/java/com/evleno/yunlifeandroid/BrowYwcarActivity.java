/*
 * Shows one visitor appointment's fields, all taken from the launching intent's extras rather than
 * loaded over the network. The back button closes the screen. The right button asks for
 * confirmation and, on yes, finishes with RESULT_OK and Rb "1" for the caller.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class BrowYwcarActivity extends Activity  {
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_ywcar);

		// Status-bar translucency and tint apply only on API 19 or later.
		if (Build.VERSION.SDK_INT >= 19) {
			this.setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		// The extras bundle is read once here and supplies every detail set at the end of
		// onCreate; nothing else feeds these views.
		Bundle bundle = this.getIntent().getExtras();
		((TextView)this.findViewById(R.id.textTitle)).setText("访客预约");
	    //返回按钮 
		ImageButton imgButLeft = (ImageButton)this.findViewById(R.id.imageButtonLeft); 
	    imgButLeft.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		finish();
	    	}
	    });
	    ImageButton imgButRight = (ImageButton)this.findViewById(R.id.imageButtonRight); 
	    imgButRight.setOnClickListener(new View.OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {	
				XksoftAlertDialog alertDialog=new XksoftAlertDialog(BrowYwcarActivity.this).builder();
				alertDialog.setTitle("提示");
			    alertDialog.setMsg("确认删除吗?");
				// Only the positive button sets a result; choosing 否 leaves the activity open with
				// no result set.
				alertDialog.setPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {			
				        Intent intent=new Intent();
				        Bundle bundle=new Bundle();
				        bundle.putString("Rb", "1");
				        intent.putExtras(bundle);
				        BrowYwcarActivity.this.setResult(RESULT_OK, intent);	
				        BrowYwcarActivity.this.finish();
					}
				});
				alertDialog.setNegativeButton("否", null);
				alertDialog.show();                
			}
		});	
		// The handler only passes messages to the default implementation; nothing in this class
		// sends it any.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}			
		};
		((TextView)this.findViewById(R.id.textViewBh)).setText(bundle.getString("Bh"));
		((TextView)this.findViewById(R.id.textViewRqzd)).setText(bundle.getString("Rqzd"));	
		((TextView)this.findViewById(R.id.textViewCpzbh)).setText(bundle.getString("Cpzbh"));	
		((TextView)this.findViewById(R.id.textViewFkname)).setText(bundle.getString("Fkname"));	
		((TextView)this.findViewById(R.id.textViewFksex)).setText(bundle.getString("Fksex"));	
		((TextView)this.findViewById(R.id.textViewFkrq)).setText(bundle.getString("Fkrq"));	
		((TextView)this.findViewById(R.id.textViewRqsp)).setText(bundle.getString("Rqsp"));	
	}
	    
	/**
	 * Sets or clears the translucent-status bit, then writes the attributes back to the window so
	 * the change applies.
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

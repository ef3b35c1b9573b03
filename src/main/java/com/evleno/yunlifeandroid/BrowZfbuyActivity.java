/*
 * Shows one read-only order record under the fixed title "兑换订单". On KitKat and later it first
 * tints the status bar. It then wires the back button to close the screen and copies thirteen
 * string extras from the launching intent into matching TextViews. Nothing is fetched here: every
 * value shown comes from the caller's bundle, so the caller must put each key it wants displayed.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class BrowZfbuyActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_zfbuy);
		//状态栏着色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明化状态栏
			setTranslucentStatus(true);
			// The tint manager colours the area behind the now translucent status bar with
			// SysYellow. This only runs from API 19 on, because FLAG_TRANSLUCENT_STATUS needs that
			// level.
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);//状态栏颜色
		}
		// getExtras returns null when the intent has no extras, and the lookups below would then
		// throw. A key that is absent from a present bundle yields null from getString instead.
		final Bundle bundle = this.getIntent().getExtras();
		TextView TextTitle;
		TextTitle=(TextView)findViewById(R.id.textTitle);
		 TextTitle.setText("兑换订单");
		ImageButton ImageButtonLeft;
		ImageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
		ImageButtonLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				BrowZfbuyActivity.this.finish();	
			}
		});
		// The switch has no cases, so every message is passed straight to the base Handler.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){

				}
				super.handleMessage(msg);
			}
		};
		TextView TextViewBh,TextViewRqzd,TextViewWzbh,TextViewWzmc,TextViewSl,TextViewDj,TextViewJe,TextViewSjname,TextViewSjphone,TextViewSjaddress,TextViewRqkd,TextViewKdgs,TextViewKdbh;
		TextViewBh=(TextView)findViewById(R.id.textViewBh);
		// Each view is filled from the extra of the same suffix, such as textViewBh from "Bh". A
		// new field therefore needs both a layout id and a key the caller supplies.
		TextViewBh.setText(bundle.getString("Bh"));
		TextViewRqzd=(TextView)findViewById(R.id.textViewRqzd);
		TextViewRqzd.setText(bundle.getString("Rqzd"));
		TextViewWzbh=(TextView)findViewById(R.id.textViewWzbh);
		TextViewWzbh.setText(bundle.getString("Wzbh"));
		TextViewWzmc=(TextView)findViewById(R.id.textViewWzmc);
		TextViewWzmc.setText(bundle.getString("Wzmc"));
		TextViewSl=(TextView)findViewById(R.id.textViewSl);
		TextViewSl.setText(bundle.getString("Sl"));
		TextViewDj=(TextView)findViewById(R.id.textViewDj);
		TextViewDj.setText(bundle.getString("Dj"));
		TextViewJe=(TextView)findViewById(R.id.textViewJe);
		TextViewJe.setText(bundle.getString("Je"));
		TextViewSjname=(TextView)findViewById(R.id.textViewSjname);
		TextViewSjname.setText(bundle.getString("Sjname"));
		TextViewSjphone=(TextView)findViewById(R.id.textViewSjphone);
		TextViewSjphone.setText(bundle.getString("Sjphone"));
		TextViewSjaddress=(TextView)findViewById(R.id.textViewSjaddress);
		TextViewSjaddress.setText(bundle.getString("Sjaddress"));
		TextViewRqkd=(TextView)findViewById(R.id.textViewRqkd);
		TextViewRqkd.setText(bundle.getString("Rqkd"));
		TextViewKdgs=(TextView)findViewById(R.id.textViewKdgs);
		TextViewKdgs.setText(bundle.getString("Kdgs"));
		TextViewKdbh=(TextView)findViewById(R.id.textViewKdbh);
		TextViewKdbh.setText(bundle.getString("Kdbh"));
	}

    //设置全透明状态栏
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The flag is set with OR and cleared with AND-NOT, so the window's other flags are left
        // untouched. The changed attributes only apply once they are written back with
        // setAttributes.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

	/**
	 * Assigned in onCreate; nothing in this class posts to it.
	 */
	private Handler mHandler;

}

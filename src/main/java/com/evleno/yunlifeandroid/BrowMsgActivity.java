/*
 * Displays a single text passed in the "Message" extra under a fixed title, with a back button
 * that closes the screen. On API 19 and later the status bar is made translucent and tinted
 * yellow.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 浏览信息
 *
 */
public class BrowMsgActivity extends Activity {

    MyApplication myApp;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_msg);
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
        }

        Bundle bundle=this.getIntent().getExtras();
        // The text shown is whatever the caller put under "Message". This screen sends no result
        // back.
        String strMessage=bundle.getString("Message");

        ((TextView)findViewById(R.id.textTitle)).setText("浏览信息");

        ((TextView)findViewById(R.id.textViewMessage)).setText(strMessage);

        ((ImageButton)findViewById(R.id.imageButtonLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS, keeping all other window flags. setAttributes
     * re-applies the params so the change takes effect.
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

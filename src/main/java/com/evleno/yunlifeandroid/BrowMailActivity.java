/*
 * Shows a parcel notification whose fields all come from the launching Intent's extras, and
 * reports the user's choice back to the caller through setResult. The Intent's extras fill the
 * text views, and the extra "Manqj" decides which control is offered. The delete button, after a
 * confirmation dialog, returns RESULT_OK with "Rb" set to "1". The Sp button returns RESULT_OK
 * with "Rb" set to "2". Both paths then finish the activity. On API 19 and later the status bar is
 * made translucent and tinted.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 邮包通知
 *
 */
public class BrowMailActivity extends Activity {
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_mail);
        // The translucent flag is set first so the window draws under the status bar, then the
        // tint manager colours that strip to match the title bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
        }
        // Every displayed value is read from this one extras bundle, including "Manqj", which
        // chooses the visible control below.
        Bundle extras=this.getIntent().getExtras();

        ((TextView)findViewById(R.id.textTitle)).setText("邮包通知");

        ((ImageButton)findViewById(R.id.imageButtonLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //创建按键
        final ImageButton btnDel=(ImageButton)findViewById(R.id.imageButtonRight);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final XksoftAlertDialog alert = new XksoftAlertDialog(BrowMailActivity.this).builder();
                alert.setTitle("提示");
                alert.setMsg("确认删除吗?");
                alert.setPositiveButton("是", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The caller gets RESULT_OK with "Rb" as "1", which differs from the "2"
                        // sent by the Sp button, so the caller can tell the two actions apart.
                        Intent intent=new Intent();
                        Bundle b=new Bundle();
                        b.putString("Rb", "1");
                        intent.putExtras(b);
                        BrowMailActivity.this.setResult(RESULT_OK,intent);
                        finish();
                    }
                });
                // A null listener means choosing 否 only closes the dialog, sets no result and
                // leaves this activity open.
                alert.setNegativeButton("否", null);
                alert.show();
            }
        });
        Button btnSp=(Button)findViewById(R.id.buttonSp);
        btnSp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result shape as the delete path, but "Rb" is "2".
                Intent intent=new Intent();
                Bundle b=new Bundle();
                b.putString("Rb", "2");
                intent.putExtras(b);
                BrowMailActivity.this.setResult(RESULT_OK,intent);
                finish();
            }
        });

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The switch has no cases, so every message goes straight to the base
                // handleMessage.
                switch (msg.what) {
                }
                super.handleMessage(msg);
            }
        };

        //显示快递信息
        ((TextView)findViewById(R.id.textViewBh)).setText(extras.getString("Bh"));
        ((TextView)findViewById(R.id.textViewRqzd)).setText(extras.getString("Rqzd"));
        ((TextView)findViewById(R.id.textViewJsxm)).setText(extras.getString("Jsxm"));
        ((TextView)findViewById(R.id.textViewFjdz)).setText(extras.getString("Fjdz"));
        ((TextView)findViewById(R.id.textViewKddw)).setText(extras.getString("Kddw"));
        ((TextView)findViewById(R.id.textViewRb)).setText(extras.getString("Rb"));
        ((TextView)findViewById(R.id.textViewSerial)).setText(extras.getString("Serial"));
        ((TextView)findViewById(R.id.textViewRqqj)).setText(extras.getString("Rqqj"));
        LinearLayout layoutSp=(LinearLayout)findViewById(R.id.layoutSp);
        // Exactly one control is offered. If "Manqj" is "", the delete button is hidden and the Sp
        // row stays visible. Any other value hides the Sp row and keeps the delete button.
        if (!extras.getString("Manqj").equals("")){
            layoutSp.setVisibility(View.GONE);
        }else{
            btnDel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS. OR with the bit turns it on, and AND with its
     * complement turns it off, leaving all other window flags untouched. setAttributes then
     * re-applies the params so the window picks up the change.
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

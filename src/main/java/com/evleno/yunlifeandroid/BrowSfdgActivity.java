/*
 * Shows an order notice passed in through intent extras and lets the user pay it or send a choice
 * back to the caller. onCreate copies the extras into fields, fills the title, date and message
 * text, and uses "Manjz" to choose between an active right button and a visible payment area. The
 * pay button starts PayActivity with request code 101; when that returns PayOk "1",
 * onActivityResult returns Rb "2" and finishes, while the right button returns Rb "1". mHandler
 * turns message 0 into a toast.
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
import android.widget.Toast;

/**
 * 显示订单通知并付款
 */

public class BrowSfdgActivity extends Activity {
    MyApplication myApp;
    private Handler mHandler;

    TextView textTitle;
    String strOrderTitle;
    String strRq;
    String strOrderInfo;
    /**
     * A non-empty value enables the right button and hides the payment area; an empty value hides
     * the right button and leaves the payment area shown.
     */
    String strManjz;
    String strOrderId;
    String strOrderBh;
    String strOrderJe;
    String strMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_sfdg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        myApp = (MyApplication) this.getApplication();

        //接收参数
        Bundle bundle = getIntent().getExtras();
        strOrderTitle = bundle.getString("Title");
        strRq = bundle.getString("Rq");
        strOrderInfo = bundle.getString("Info");
        strManjz = bundle.getString("Manjz");
        strOrderBh = bundle.getString("Bh");
        strOrderId = bundle.getString("Id");
        strOrderJe = bundle.getString("Je");
        strMessage = bundle.getString("Message");

        textTitle = (TextView) findViewById(R.id.textTitle);
        // The page title comes from the "Mkmc" extra and is not kept in a field.
        textTitle.setText(bundle.getString("Mkmc"));

        //线程封装消息对象回传
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(BrowSfdgActivity.this, "小区未开通在线支付功能", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        //取消按钮
        ImageButton imgReturn = (ImageButton) findViewById(R.id.imageButtonLeft);
        imgReturn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Manjz不为空时右侧按钮回传结果1，否则隐藏
        ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);
        if (!strManjz.equals("")) {
            imageButtonRight.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intRb = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("Rb", "1");
                    intRb.putExtras(bundle);
                    BrowSfdgActivity.this.setResult(RESULT_OK, intRb);
                    BrowSfdgActivity.this.finish();
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does
            // not shift.
            imageButtonRight.setVisibility(View.INVISIBLE);
        }


        //付款按钮
        Button buttonFk = (Button)findViewById(R.id.buttonFk);
        buttonFk.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intPay = new Intent();
                Bundle bundle = new Bundle();
                // OrderRb "SFDG" identifies this payment kind to PayActivity, together with the
                // order serial and amount.
                bundle.putString("OrderRb", "SFDG");
                bundle.putString("OrderBh", strOrderBh);
                bundle.putString("OrderJe", strOrderJe);
                intPay.putExtras(bundle);
                intPay.setClass(BrowSfdgActivity.this, PayActivity.class);
                // Request code 101 is the one onActivityResult matches to read the payment
                // outcome.
                startActivityForResult(intPay, 101);

            }
        });

        // This check and the right-button check use the same condition, so only one of the two is
        // offered: the payment area or the right button.
        LinearLayout layoutFk = (LinearLayout)findViewById(R.id.layoutFk);
        //判断是否已经包月关闭缴费
        if (!strManjz.equals("")) {
            layoutFk.setVisibility(View.GONE);
        }

        //显示订单通知
        TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        textViewTitle.setText(strOrderTitle);
        TextView textViewRq = (TextView)findViewById(R.id.textViewRq);
        textViewRq.setText(strRq);
        TextView textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        textViewInfo.setText(strMessage);

    }

    //
    //付款成功后回传结果2
    //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result for request 101 is acted on; a PayOk other than "1", or a cancelled
        // payment, leaves this screen open so the user can try again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    Bundle bundle = intent.getExtras();
                    // The returned intent must carry extras with "PayOk", or the calls below
                    // throw.
                    String strPayOk = bundle.getString("PayOk");

                    if (strPayOk.equals("1")) {
                        Intent intRb = new Intent();
                        Bundle bundleOut = new Bundle();
                        bundleOut.putString("Rb", "2");
                        intRb.putExtras(bundleOut);
                        BrowSfdgActivity.this.setResult(RESULT_OK, intRb);
                        BrowSfdgActivity.this.finish();
                    }
                    break;
                default:
                    break;
            }
        }
        // The superclass is still called for every request code and result.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    //设置沉浸
    private void setTranslucentStatus(boolean on) {
        // Works the same way as in the listing screen: only the translucent status bit is set or
        // cleared, and all other window flags are kept.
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

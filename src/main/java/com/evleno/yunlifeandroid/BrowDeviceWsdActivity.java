/*
 * Shows a device's detail screen, built from the launching intent's extras, with two readings
 * taken from the comma-separated "Extra" value. A popup menu lets the user rename the device or
 * move it to another area. Each change runs NetSDK on a background thread, which posts a code to
 * mHandler; the handler then updates the title or area label on the UI thread, or shows an error
 * toast. The name and room fields are shared between the UI, those threads and the handler. A new
 * area is picked in YzareaActivity and applied in onActivityResult.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;

public class BrowDeviceWsdActivity extends Activity {

    /**
     * Bound to the UI thread's looper when built in onCreate, so worker threads can hand results
     * back to it.
     */
    private Handler mHandler;

    String strSbid;

    String strBrand;

    String strType;

    String strStatus = "";

    /**
     * Current name; replaced before a rename request and resent as it stands with an area change.
     */
    String strSbmc;

    String strExtra = "";

    /**
     * Current area id; replaced before an area request and resent as it stands with a rename.
     */
    String strRoomId;

    String strRoomMc;

    LinearLayout layoutAd;

    LinearLayout layoutWait;

    MyApplication myApp;

    PopupWindow popupWindow;

    TextView textTitle;

    TextView textViewArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_device_wsd);
        // The translucent flag and tinted status bar apply only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            this.setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }

        myApp = (MyApplication)getApplication();
        Bundle bundle = getIntent().getExtras();
        strSbid = bundle.getString("Sbid");
        strBrand = bundle.getString("Brand");
        strType = bundle.getString("Type");
        strSbmc = bundle.getString("Name");
        strRoomId = bundle.getString("RoomId");
        strRoomMc = bundle.getString("RoomMc");

        textTitle = (TextView)findViewById(R.id.textTitle);
        textTitle.setText(bundle.getString("Name"));

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes 1 and 2 have no visible effect; 13–16 come from the area and name threads.
                switch(msg.what){
                    case 1:
                        break;
                    case 2:
                        break;
                    case 13:
                        // The label uses strRoomMc, which onActivityResult has already set to the
                        // picked area.
                        textViewArea.setText("区域:" + strRoomMc);
                        break;
                    case 14:
                        Toast.makeText(BrowDeviceWsdActivity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        textTitle.setText(strSbmc);
                        break;
                    case 16:
                        Toast.makeText(BrowDeviceWsdActivity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 91:
                        Toast.makeText(BrowDeviceWsdActivity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 92:
                        Toast.makeText(BrowDeviceWsdActivity.this, "设置设备属性时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        layoutAd = (LinearLayout)findViewById(R.id.layoutAd);
        ViewGroup.LayoutParams param = layoutAd.getLayoutParams();
        // Width-based height, e.g. width 411 with scale 2.625 gives 411 / 1.8286 ≈ 224.8, times
        // 2.625 ≈ 590.0, cast to 590.
        param.height = (int)(myApp.getiScreenWidthDpi() / 1.8286 * myApp.getfScreenScale());
        layoutAd.setLayoutParams(param);

        layoutWait = (LinearLayout)findViewById(R.id.layoutWait);

        /* 关闭当前页 */
        ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, since this screen changes nothing the caller
                // tracks.
                finish();
            }
        });

        /* 显示设备功能菜单 */
        ImageButton imageButtonRight = (ImageButton)findViewById(R.id.imageButtonRight);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View popupView;

                // Dismisses the previous popup before building a new one, so repeated taps never
                // stack menus.
                if (popupWindow != null)
                {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                popupView = getLayoutInflater().inflate(R.layout.popmenudevice, null, false);

                // 130×100 dp menu dropped 7 dp below the button; at density 3.0 that is 390×300 px
                // with a 21 px offset.
                popupWindow = new PopupWindow(popupView, (int)(130*density), (int)(100*density), true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(v, 0, (int)(7*density));
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                //刷新状态
                popupWindow.update();

                LinearLayout menuArea = (LinearLayout)popupView.findViewById(R.id.menuArea);
                menuArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        popupWindow.dismiss();

                        intent = new Intent();
                        intent.setClass(BrowDeviceWsdActivity.this, YzareaActivity.class);
                        // Result comes back to onActivityResult under request code 101.
                        BrowDeviceWsdActivity.this.startActivityForResult(intent, 101);
                    }
                });

                LinearLayout menuName = (LinearLayout)popupView.findViewById(R.id.menuName);
                menuName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        XksoftAlertDialog dialog =  new XksoftAlertDialog(BrowDeviceWsdActivity.this,R.layout.view_finddialog).builder();
                        final View dialogView = dialog.getDialogView();
                        EditText editText = (EditText)dialogView.findViewById(R.id.editFind);
                        editText.setText(strSbmc);
                        dialog.setTitle("请输入设备名称");
                        dialog.setPositiveButton("确定", new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                EditText editText = (EditText)dialogView.findViewById(R.id.editFind);
                                // The typed text becomes the stored name before the send, which
                                // the success handler (code 15) shows in the title.
                                strSbmc = editText.getText().toString();

                                SetDeviceName(strSbmc);
                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        dialog.show();
                    }
                });
            }
        });

        textViewArea = (TextView)findViewById(R.id.textViewArea);
        textViewArea.setText("区域:" + strRoomMc);

        strExtra = bundle.getString("Extra");
        // Extra must hold at least two comma-separated parts, e.g. "25,60" shows "温度:25" and
        // "湿度:60"; any further parts are ignored.
        String[] strNewExtra = strExtra.split(",");
        TextView textViewWd = (TextView)findViewById(R.id.textViewWd);
        textViewWd.setText("温度:" + strNewExtra[0]);

        TextView textViewSd = (TextView)findViewById(R.id.textViewSd);
        textViewSd.setText("湿度:" + strNewExtra[1]);
    }

    /**
     * 设置状态栏透明化
     */
    private void setTranslucentStatus(boolean on) {
        // Sets or clears FLAG_TRANSLUCENT_STATUS on the window's current attributes, depending on
        // on.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 101 changes the area; other results just reach the
        // superclass.
        if (resultCode == RESULT_OK){
            if (requestCode == 101){
                Bundle bundle = data.getExtras();
                strRoomMc = bundle.getString("RoomMc");
                strRoomId = bundle.getString("RoomId");

                SetDeviceArea(strRoomId);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the new room id and the unchanged name; code 13 once the call returns, 14 on any
     * exception.
     */
    private void SetDeviceArea(final String roomid){
        new Thread() {
            @Override
            public void run() {
                try {
                    NetSDK.sendSetDevMsg( myApp.getWlGwId(), "2",strSbid,null,strSbmc,null,roomid,"14",null,null,null);
                    mHandler.sendEmptyMessage(13);
                } catch (Exception ex) {
                    mHandler.sendEmptyMessage(14);
                }
            }
        }.start();
    }

    /**
     * Passes the new name and the unchanged room id; code 15 once the call returns, 16 on any
     * exception.
     */
    private void SetDeviceName(final String name){
        new Thread() {
            @Override
            public void run() {
                try {
                    NetSDK.sendSetDevMsg( myApp.getWlGwId(), "2",strSbid,null,name,null,strRoomId,"14",null,null,null);
                    mHandler.sendEmptyMessage(15);
                } catch (Exception ex) {
                    mHandler.sendEmptyMessage(16);
                }
            }
        }.start();
    }
}

/*
 * Shows one device's details from the launching intent's extras and lets the user switch its
 * status between "布防" and "撤防", clear its alarm, rename it, or move it to another area. Each
 * action starts a background thread that calls NetSDK and then posts an integer code to mHandler.
 * The handler runs on the UI thread and either refreshes a label or shows an error toast. The
 * fields strSbmc, strRoomId and strRoomMc are shared by the UI, the worker threads and the
 * handler. An area change first goes through YzareaActivity and comes back in onActivityResult.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.NetSDK;

public class BrowDeviceWaterActivity extends Activity {

    /**
     * Created in onCreate on the UI thread, so the codes posted by worker threads are handled
     * there and may touch views.
     */
    private Handler mHandler;

    /**
     * Device id passed to every NetSDK call in this class.
     */
    String strSbid;

    /**
     * Status and alarm commands are sent only when this equals "物联"; area and name changes ignore
     * it.
     */
    String strBrand;

    String strType;

    /**
     * Current device name; resent unchanged with an area change, and replaced before a rename is
     * sent.
     */
    String strSbmc;

    String strStatus;

    String strExtra;

    /**
     * Current area id; resent unchanged with a rename, and replaced in onActivityResult before the
     * area request is sent.
     */
    String strRoomId;

    String strRoomMc;

    LinearLayout layoutAd;

    LinearLayout layoutWait;

    MyApplication myApp;

    PopupWindow popupWindow;

    TextView textTitle;

    TextView textViewArea;

    ToggleButton toggleButtonKg;

    /**
     * Becomes true on the first toggle tap and never resets, so leaving the screen then returns
     * RESULT_OK to the caller.
     */
    boolean bSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_device_water);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so the translucent, tinted status bar
        // is skipped on older systems.
        if (Build.VERSION.SDK_INT >= 19) {
            this.setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }

        myApp = (MyApplication)getApplication();
        // Status is read from the same bundle further down, when the toggle is set up.
        Bundle bundle = getIntent().getExtras();
        strSbid = bundle.getString("Sbid");
        strBrand = bundle.getString("Brand");
        strType = bundle.getString("Type");
        strExtra = bundle.getString("Extra");
        strSbmc = bundle.getString("Name");
        strRoomId = bundle.getString("RoomId");
        strRoomMc = bundle.getString("RoomMc");

        textTitle = (TextView)findViewById(R.id.textTitle);
        textTitle.setText(bundle.getString("Name"));

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes 1 and 2 change nothing on screen; 2 is posted after a status command
                // succeeds.
                switch(msg.what){
                    case 1:
                        break;
                    case 2:
                        break;
                    case 13:
                        // strRoomMc already holds the newly picked area name, set in
                        // onActivityResult before the request.
                        textViewArea.setText("区域:" + strRoomMc);
                        break;
                    case 14:
                        Toast.makeText(BrowDeviceWaterActivity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        // strSbmc was overwritten with the typed name before the request, so the
                        // title shows the new name.
                        textTitle.setText(strSbmc);
                        break;
                    case 16:
                        Toast.makeText(BrowDeviceWaterActivity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 91:
                        Toast.makeText(BrowDeviceWaterActivity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 92:
                        Toast.makeText(BrowDeviceWaterActivity.this, "设置布防属性时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 93:
                        Toast.makeText(BrowDeviceWaterActivity.this, "清除报警时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        layoutAd = (LinearLayout)findViewById(R.id.layoutAd);
        ViewGroup.LayoutParams param = layoutAd.getLayoutParams();
        // Height scales with screen width, e.g. width 360 and scale 3.0 give 360 / 1.8286 ≈ 196.9,
        // times 3.0 ≈ 590.6, truncated to 590.
        param.height = (int)(myApp.getiScreenWidthDpi() / 1.8286 * myApp.getfScreenScale());
        layoutAd.setLayoutParams(param);

        layoutWait = (LinearLayout)findViewById(R.id.layoutWait);

        /* 关闭当前页 */
        ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bSet){
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        /* 显示设备功能菜单 */
        ImageButton imageButtonRight = (ImageButton)findViewById(R.id.imageButtonRight);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View popupView;

                // Closes any menu still open so that at most one popup exists and the field points
                // at the visible one.
                if (popupWindow != null)
                {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                popupView = getLayoutInflater().inflate(R.layout.popmenudevice, null, false);

                // Sizes are in dp converted to pixels, e.g. density 2.0 gives a 260×200 px menu
                // shown 14 px below the button.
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
                        intent.setClass(BrowDeviceWaterActivity.this, YzareaActivity.class);
                        // Request code 101 is the only one onActivityResult acts on.
                        BrowDeviceWaterActivity.this.startActivityForResult(intent, 101);
                    }
                });

                LinearLayout menuName = (LinearLayout)popupView.findViewById(R.id.menuName);
                menuName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        // The name dialog is prefilled with the current name; on confirm the text
                        // is stored in strSbmc first, and the send runs with that value.
                        XksoftAlertDialog dialog =  new XksoftAlertDialog(BrowDeviceWaterActivity.this,R.layout.view_finddialog).builder();
                        final View dialogView = dialog.getDialogView();
                        EditText editText = (EditText)dialogView.findViewById(R.id.editFind);
                        editText.setText(strSbmc);
                        dialog.setTitle("请输入设备名称");
                        dialog.setPositiveButton("确定", new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                EditText editText = (EditText)dialogView.findViewById(R.id.editFind);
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

        strStatus = bundle.getString("Status");
        toggleButtonKg = (ToggleButton)findViewById(R.id.toggleButtonKg);
        // The toggle starts checked only for "布防"; any other status shows unchecked.
        if (strStatus.equals("布防")){
            toggleButtonKg.setChecked(true);
        }
        else{
            toggleButtonKg.setChecked(false);
        }
        toggleButtonKg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSet = true;
                // ToggleButton flips its checked state before calling this listener, so unchecked
                // here means the user just turned it off and "撤防" is sent.
                if (!toggleButtonKg.isChecked()){
                    strStatus = "撤防";
                    setStatus(strStatus);
                }
                else{
                    strStatus = "布防";
                    setStatus(strStatus);
                }
            }
        });

        Button buttonMsg = (Button)findViewById(R.id.buttonMsg);
        buttonMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAlarm();
            }
        });
    }

    /**
     * 设置状态栏透明化
     */
    private void setTranslucentStatus(boolean on) {
        // Adds the translucent-status flag when on is true and masks it out otherwise, then
        // reapplies the window attributes.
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

    /**
     * 设置布防状态
     */
    private void setStatus(final String status) {
        // The status string is mapped to "1" for "布防" and "0" for anything else. Code 2 is posted
        // only after the call returns, and 92 if it throws. For any other brand nothing is sent
        // and no code is posted.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (strBrand.equals("物联")) {
                        String strSi = "0";
                        if (status.equals("布防")) {
                            strSi = "1";
                        } else {
                            strSi = "0";
                        }

                        NetSDK.sendSetDevMsg(myApp.getWlGwId(), "0", strSbid, "", "", "", "", "14", strType, "", strSi);
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (Exception ex) {
                    mHandler.sendEmptyMessage(92);
                }
            }
        }.start();
    }

    /**
     * 清除报警
     */
    private void clearAlarm() {
        // Reports only failure (code 93); a successful clear posts nothing, so the screen does not
        // change.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (strBrand.equals("物联")) {
                        NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid,  "14", strType, "0");
                    }
                } catch (Exception ex) {
                    mHandler.sendEmptyMessage(93);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result for request 101; a cancelled area picker leaves the stored
        // area untouched.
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
     * Sends the new room id together with the current name, so the name is resent as it stands;
     * posts 13 on return and 14 if the call throws.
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
     * Mirror of SetDeviceArea: sends the new name with the current room id, then posts 15, or 16
     * on an exception.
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

	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

/*
 * Shows one device's controls and sends its open level, from 0 to 100 percent, to the device
 * through NetSDK. onCreate reads the device fields from the launching Intent's extras, fills the
 * title, area and status labels, and wires the seek bar, three preset buttons and a top-right menu
 * for area and rename. Control commands run in order on one executor thread, while area and name
 * changes each start their own thread. Every background call reports back through mHandler with a
 * message code, which updates a label or shows an error toast on the main thread. The bChange flag
 * keeps programmatic seek bar moves from sending commands, and bSet decides whether leaving
 * returns RESULT_OK.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowDeviceCurtain2Activity extends Activity {
    MyApplication myApp;
    PopupWindow popupWindow;
	LinearLayout layoutAd, layoutWait;
    /**
     * Filled from the Intent extras in onCreate; the area, name and room id are later replaced by
     * the area picker and rename dialog.
     */
    String strSbid, strBrand, strType, strRoomId, strRoomMc, strSbmc;
    /**
     * strStatus is the status label text, read by mHandler when message 1 or 2 arrives, so the
     * label shows the latest value at that moment. strExtra must have at least four characters,
     * because characters 2 and 3 are parsed as hex for the starting position.
     */
    String strStatus = "", strExtra = "";

    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views that
     * background threads cannot.
     */
    private Handler mHandler;
    // One sender, so the commands reach the device in the order the user gave them.
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Set only by seek bar changes made while bChange is false; the back button then returns
     * RESULT_OK instead of finishing without a result.
     */
    boolean bSet;
    Button buttonOpen, buttonClose, buttonAction;
    /**
     * True while code, not the user, moves the seek bar, so onProgressChanged returns before
     * sending a command.
     */
    boolean bChange;
    TextView textViewArea, textViewStatus, textTitle;
    SeekBar seekBarBright;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_device_curtain2);
        // 设置Android状态栏的颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }

        myApp = (MyApplication) getApplication();

        // The launching Intent must carry extras; with none, bundle is null and the next line
        // throws.
        Bundle bundle = getIntent().getExtras();
        strSbid = bundle.getString("Sbid");
        strBrand = bundle.getString("Brand");
        strType = bundle.getString("Type");
        strStatus = bundle.getString("Status");
        strExtra = bundle.getString("Extra");
        strSbmc = bundle.getString("Name");
        strRoomId = bundle.getString("RoomId");
        strRoomMc = bundle.getString("RoomMc");
        bSet = false;
        bChange = false;

        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(bundle.getString("Name"));

        // Codes 1 and 2 refresh the status label, 13 the area label and 15 the title, while 14,
        // 16, 91, 92 and 93 show error toasts; only 2, 13 to 16 and 92 are sent by this class.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                    case 2:
                        textViewStatus.setText("状态"
                                + ":" + strStatus);
                        break;
                    case 13:
                        textViewArea.setText("区域" + ":"
                                + strRoomMc);
                        break;
                    case 14:
                        Toast.makeText(BrowDeviceCurtain2Activity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        textTitle.setText(strSbmc);
                        break;
                    case 16:
                        Toast.makeText(BrowDeviceCurtain2Activity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 91:
                        Toast.makeText(BrowDeviceCurtain2Activity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 92:
                        Toast.makeText(BrowDeviceCurtain2Activity.this, "设置布防属性时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 93:
                        Toast.makeText(BrowDeviceCurtain2Activity.this, "清除报警时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        layoutAd = (LinearLayout) findViewById(R.id.layoutAd);
        ViewGroup.LayoutParams layoutParams;
        layoutParams = layoutAd.getLayoutParams();
        // Height scales with screen width at a ratio of 1.8286; for example, 360 dpi wide at scale
        // 3.0 gives 360 / 1.8286 * 3 = 590.6, truncated to 590 px.
        double h = myApp.getiScreenWidthDpi() / 1.8286 * myApp.getfScreenScale();
        layoutParams.height = (int) h;
        layoutAd.setLayoutParams(layoutParams);

		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);

        ImageButton ibLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
        ibLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bSet)
                {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        ImageButton ibRight = (ImageButton) findViewById(R.id.imageButtonRight);
        ibRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closes any popup still open, so repeated taps never stack menus.
                if (popupWindow!=null)
                {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float fScreenScale = metrics.density;

                LayoutInflater layoutInflater = getLayoutInflater();
                View popView = layoutInflater.inflate(R.layout.popmenudevice, null, false);
                // The menu size and offset are given in dp and multiplied by density; at density
                // 2.0 the popup is 260 by 200 px and sits 14 px below the button.
                popupWindow = new PopupWindow(popView, (int) (130.0f * fScreenScale), (int)(100.0f * fScreenScale), true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(v, 0, (int)(7.0f * fScreenScale));
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();

                LinearLayout layoutBuf = (LinearLayout) popView.findViewById(R.id.menuArea);
                layoutBuf.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(BrowDeviceCurtain2Activity.this, YzareaActivity.class);
                        // The chosen area comes back in onActivityResult under request code 101.
                        startActivityForResult(intent, 101);
                    }
                });

                layoutBuf = (LinearLayout) popView.findViewById(R.id.menuName);
                layoutBuf.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        final XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceCurtain2Activity.this, R.layout.view_finddialog).builder();
                        final View dialogView = dialog.getDialogView();
                        EditText editFind = (EditText) dialogView.findViewById(R.id.editFind);
                        editFind.setText(strSbmc);

                        dialog.setTitle("请输入设备名称");
                        dialog.setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText editFind = (EditText) dialogView.findViewById(R.id.editFind);
                                // The field takes the new name before sending; the title changes
                                // only when message 15 confirms, so after a failure the field and
                                // title differ.
                                strSbmc = editFind.getText().toString();
                                SetDeviceName(strSbmc);
                            }
                        });
                        dialog.setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        dialog.show();
                    }
                });
            }
        });

        seekBarBright = (SeekBar) findViewById(R.id.seekBarBright);
        seekBarBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                System.out.println("bright:" + progress);

                // Skips progress set by code, which has already sent its own command or must not
                // send one at all.
                if(bChange)
                    return;

                bSet = true;

                String strProgress = Integer.toString(progress);
                // The status text is "开" followed by the percentage, such as "开37%".
                strStatus = "开" + strProgress + "%";

                // Pads to three digits; progress 7 becomes "007" and the command "0007", and 100
                // becomes "0100", the same format the preset buttons send.
                while(strProgress.length()< 3)
                {
                    strProgress = "0" + strProgress;
                }

                // One command is queued for each progress step, so a drag sends many commands,
                // which reach the device in order.
                ControlSb("0" + strProgress);
            }
        });

        textViewArea = (TextView)findViewById(R.id.textViewArea);
        textViewArea.setText("区域" + ":"
                + strRoomMc);
        textViewStatus = (TextView)findViewById(R.id.textViewStatus);
        textViewStatus.setText("状态"
                + ":" + bundle.getString("Status"));

        // Characters 2 and 3 of the extra are read as a hex byte; an extra of "00320000" gives
        // "32", which is 50.
        System.out.println("extra:" + strExtra + ",bright:" + strExtra.substring(2, 4) + ",test:" + Integer.parseInt(strExtra.substring(2,4), 16));
        // The starting position is set with bChange raised, so opening the screen sends no command
        // and does not set bSet.
        bChange = true;
        seekBarBright.setProgress(Integer.parseInt(strExtra.substring(2,4), 16));
        bChange = false;

        buttonOpen = (Button) findViewById(R.id.buttonOpen);
        buttonOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset sets the status text, queues a fixed command, then moves the bar
                // with bChange raised so no second command follows; the label updates when message
                // 2 arrives.
                strStatus = "全开";
                ControlSb("0100");
                bChange = true;
                seekBarBright.setProgress(100);
                bChange = false;
            }
        });

        buttonClose = (Button) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                strStatus = "关";
                ControlSb("0000");
                bChange = true;
                seekBarBright.setProgress(0);
                bChange = false;
            }
        });

        buttonAction = (Button) findViewById(R.id.buttonAction);
        buttonAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                strStatus = "半开";
                ControlSb("0050");
                bChange = true;
                seekBarBright.setProgress(50);
                bChange = false;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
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

    /**
     * Queues the command on the single sender thread; success posts message 2 so the status label
     * shows strStatus, and any exception posts 92.
     */
    private void ControlSb(final String strCtrlData) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, "14", strType, strCtrlData);
                    mHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(92);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        // Only successful results are handled; for request 101 the returned Intent must carry
        // RoomMc and RoomId extras.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case 101:
                    Bundle b = data.getExtras(); //data为B中回传的Intent
                    strRoomMc = b.getString("RoomMc");
                    strRoomId = b.getString("RoomId");
                    // strRoomMc is set before the request goes out, and the area label reads it
                    // when message 13 confirms.
                    SetDeviceArea(strRoomId);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void SetDeviceArea(final String strRoomIdIn) {
        // A fresh thread per call, so area and name requests are not ordered against each other or
        // against control commands.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sends the current name with the new room id, so this request keeps the name
                    // as it stands.
                    NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null, strRoomIdIn, "14", null, null, null);
                    mHandler.sendEmptyMessage(13);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(14);
                }

            }
        }.start();
    }

    private void SetDeviceName(final String strNameIn) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sends the current room id with the new name, so this request keeps the
                    // device in its area.
                    NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strNameIn, null, strRoomId, "14", null, null, null);
                    mHandler.sendEmptyMessage(15);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(16);
                }

            }
        }.start();
    }

	@Override
	protected void onDestroy() {
		// Commands already queued still run, but the executor takes no new ones after this.
		sender.shutdown();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

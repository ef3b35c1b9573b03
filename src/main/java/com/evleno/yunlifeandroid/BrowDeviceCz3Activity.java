/*
 * Shows and controls one device with three switch channels, using the id, brand, type, name, room
 * and "Extra" values passed in the launching intent. onCreate parses "Extra" into a name and an
 * on/off state for each channel in strKg, then wires the three toggles, a popup menu for renaming
 * and re-homing the device, and the back button. Each network request runs on its own short-lived
 * thread that calls NetSDK and reports back through mHandler with a message code; the handler,
 * running on the main thread, turns the code into a label update or an error toast. Toggle clicks
 * set bSet, which decides whether leaving returns RESULT_OK to the caller.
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
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.NetSDK;

import java.util.HashMap;

/**
 * Screen for a device whose "Extra" string describes three channels; the channel endpoints are the
 * strings "14", "15" and "16", mapped to strKg rows 0, 1 and 2.
 */
public class BrowDeviceCz3Activity extends Activity {
    MyApplication myApp;
    String strSbid;
    String strBrand;
    String strType;
    /**
     * Both defaults are overwritten in onCreate by the intent values, so after onCreate they hold
     * whatever the caller sent.
     */
    String strStatus = "";
    String strExtra = "";
    String strSbmc;
    String strRoomId;
    String strRoomMc;
    private Handler mHandler;
    PopupWindow popupWindow; // 弹出菜单
    LinearLayout layoutAd;
    LinearLayout layoutWait;
    TextView textTitle;
    TextView textViewArea;
    ToggleButton toggleButtonKg1;
    TextView textViewKg1;
    ToggleButton toggleButtonKg2;
    TextView textViewKg2;
    ToggleButton toggleButtonKg3;
    TextView textViewKg3;
    /**
     * One row per channel: column 0 is the display name and column 1 the state string. onCreate
     * checks the toggle only for "1", while SetEpName treats only "0" as off.
     */
    String[][] strKg = new String[3][2];

    /**
     * Becomes true on the first toggle click and is never reset, so one click is enough for the
     * back button to report RESULT_OK.
     */
    boolean bSet = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_device_cz3);

        // Translucent status bars exist from API 19 on; below that the bar keeps its default look
        // and no tint is applied.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }

        myApp = (MyApplication) getApplication();

        // 获取传过来的参数
        Bundle bundle = this.getIntent().getExtras();
        // The keys must match what the launching screen put in the extras; a missing key yields
        // null here.
        strSbid = bundle.getString("Sbid");
        strBrand = bundle.getString("Brand");
        strType = bundle.getString("Type");
        strStatus = bundle.getString("Status");
        strExtra = bundle.getString("Extra");
        strSbmc = bundle.getString("Name");
        strRoomId = bundle.getString("RoomId");
        strRoomMc = bundle.getString("RoomMc");

        //初始化界面
        textTitle = (TextView) this.findViewById(R.id.textTitle);
        textTitle.setText(bundle.getString("Name")); //设置标题

        // 消息处理程序
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 13:
                        // strRoomMc was already set in onActivityResult before the thread started,
                        // so the label shows the newly chosen area.
                        textViewArea.setText("区域:" + strRoomMc);
                        break;
                    case 14:
                        Toast toast = Toast.makeText(BrowDeviceCz3Activity.this, "设置区域时出现错误!", Toast.LENGTH_LONG);
                        //显示toast信息
                        toast.show();
                        break;
                    case 15:
                        textTitle.setText(strSbmc);
                        break;
                    case 16:
                        toast = Toast.makeText(BrowDeviceCz3Activity.this, "设置名称时出现错误!", Toast.LENGTH_LONG);
                        //显示toast信息
                        toast.show();
                        break;
                    case 17:
                        // strKg[0][0] was written by the dialog and again by SetEpName before this
                        // code is posted, so it holds the entered name.
                        textViewKg1.setText(strKg[0][0]);
                        break;
                    case 18:
                        textViewKg2.setText(strKg[1][0]);
                        break;
                    case 19:
                        textViewKg3.setText(strKg[2][0]);
                        break;
                    case 91:
                        toast = Toast.makeText(BrowDeviceCz3Activity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG);
                        //显示toast信息
                        toast.show();
                        break;
                    case 92:
                        toast = Toast.makeText(BrowDeviceCz3Activity.this, "设置设备属性时出现错误!", Toast.LENGTH_LONG);
                        //显示toast信息
                        toast.show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        //广告
        layoutAd = (LinearLayout) this.findViewById(R.id.layoutAd);
        // 修改图片高度
        ViewGroup.LayoutParams para = layoutAd.getLayoutParams();
        // Sets the banner height from the screen width: for example 360 dp / 1.8286 ≈ 196.9, times
        // a scale of 3.0 gives 590 px after the int cast drops the fraction.
        double dTemp = 0;
        dTemp = (double) myApp.getiScreenWidthDpi();
        dTemp = dTemp / 1.8286;
        para.height = (int) ((dTemp) * myApp.getfScreenScale());
        layoutAd.setLayoutParams(para);

        layoutWait = (LinearLayout) this.findViewById(R.id.layoutWait);

        //返回按钮
        ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a toggle click sets bSet; renaming or moving the device alone still
                // finishes without a result code.
                if (bSet) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        //菜单按钮
        ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses any popup still open so that repeated taps never stack two menus.
                if (popupWindow != null) {
                    // 如果页面弹出框立刻消失
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                // The popup's 180 × 250 size and 7 offset are in dp and multiplied by density; at
                // density 2.0 the window is 360 × 500 px and sits 14 px below the button.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float density = metrics.density;
                // 获取自定义布局文件popmenudevice3的视图
                final View popView = getLayoutInflater().inflate(R.layout.popmenudevice3, null, false);
                // 创建PopupWindow实例,宽度和高度
                popupWindow = new PopupWindow(popView, (int) (180 * density), (int) (250 * density), true);
                // 点击其他地方消失
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Shown before focus and outside-touch are set; update() afterwards applies those
                // settings to the window already on screen.
                popupWindow.showAsDropDown(v, 0, (int) (7 * density));
                /** 设置点击popupwindow外屏幕其它地方消失 */
                // 使其聚集
                popupWindow.setFocusable(true);
                // 设置允许在外点击消失
                popupWindow.setOutsideTouchable(true);
                // 刷新状态
                popupWindow.update();

                //菜单选项
                LinearLayout menuArea = (LinearLayout) popView.findViewById(R.id.menuArea);
                // Opens the area picker with request code 101, which onActivityResult matches
                // before it reads the chosen area.
                menuArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(BrowDeviceCz3Activity.this, YzareaActivity.class);
                        startActivityForResult(intent, 101);
                    }
                });
                LinearLayout menuDevName = (LinearLayout) popView.findViewById(R.id.menuDevName);
                menuDevName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        // The dialog starts filled with the current name; on OK the field is
                        // stored in strSbmc first, so the title refresh for code 15 shows the new
                        // text.
                        final XksoftAlertDialog finddialog = new XksoftAlertDialog(BrowDeviceCz3Activity.this, R.layout.view_finddialog).builder();
                        final View dialogView = finddialog.getDialogView(); //取得对话框View
                        ((EditText) dialogView.findViewById(R.id.editFind)).setText(strSbmc);
                        finddialog.setTitle("请输入设备名称");
                        finddialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText edit = (EditText) dialogView.findViewById(R.id.editFind);
                                strSbmc = edit.getText().toString();
                                SetDeviceName(strSbmc);
                            }
                        });
                        finddialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        finddialog.show();
                    }
                });

                // Renames channel 1 (endpoint "14", strKg row 0); the two blocks that follow do
                // the same for endpoints "15" and "16" with rows 1 and 2.
                LinearLayout menuEpName1 = (LinearLayout) popView.findViewById(R.id.menuEpName1);
                menuEpName1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        final XksoftAlertDialog finddialog = new XksoftAlertDialog(BrowDeviceCz3Activity.this, R.layout.view_finddialog).builder();
                        final View dialogView = finddialog.getDialogView(); //取得对话框View
                        ((EditText) dialogView.findViewById(R.id.editFind)).setText(strKg[0][0]);
                        finddialog.setTitle("请输入设备名称");
                        finddialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText edit = (EditText) dialogView.findViewById(R.id.editFind);
                                strKg[0][0] = edit.getText().toString();
                                // SetEpName writes the same name into strKg again on its thread
                                // and then rebuilds the shared device entry from all three rows.
                                SetEpName("14", strKg[0][0]);
                            }
                        });
                        finddialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        finddialog.show();
                    }
                });

                LinearLayout menuEpName2 = (LinearLayout) popView.findViewById(R.id.menuEpName2);
                menuEpName2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        final XksoftAlertDialog finddialog = new XksoftAlertDialog(BrowDeviceCz3Activity.this, R.layout.view_finddialog).builder();
                        final View dialogView = finddialog.getDialogView(); //取得对话框View
                        ((EditText) dialogView.findViewById(R.id.editFind)).setText(strKg[1][0]);
                        finddialog.setTitle("请输入设备名称");
                        finddialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText edit = (EditText) dialogView.findViewById(R.id.editFind);
                                strKg[1][0] = edit.getText().toString();
                                SetEpName("15", strKg[1][0]);
                            }
                        });
                        finddialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        finddialog.show();
                    }
                });

                LinearLayout menuEpName3 = (LinearLayout) popView.findViewById(R.id.menuEpName3);
                menuEpName3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        final XksoftAlertDialog finddialog = new XksoftAlertDialog(BrowDeviceCz3Activity.this, R.layout.view_finddialog).builder();
                        final View dialogView = finddialog.getDialogView(); //取得对话框View
                        ((EditText) dialogView.findViewById(R.id.editFind)).setText(strKg[2][0]);
                        finddialog.setTitle("请输入设备名称");
                        finddialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText edit = (EditText) dialogView.findViewById(R.id.editFind);
                                strKg[2][0] = edit.getText().toString();
                                SetEpName("16", strKg[2][0]);
                            }
                        });
                        finddialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        finddialog.show();
                    }
                });


            }
        });

        //区域
        textViewArea = (TextView) this.findViewById(R.id.textViewArea);
        // Uses the room name from the intent; later changes come through message 13.
        textViewArea.setText("区域:" + strRoomMc);

        //开关控制
        toggleButtonKg1 = (ToggleButton) this.findViewById(R.id.toggleButtonKg1);
        toggleButtonKg2 = (ToggleButton) this.findViewById(R.id.toggleButtonKg2);
        toggleButtonKg3 = (ToggleButton) this.findViewById(R.id.toggleButtonKg3);
        textViewKg1 = (TextView) this.findViewById(R.id.textViewKg1);
        textViewKg2 = (TextView) this.findViewById(R.id.textViewKg2);
        textViewKg3 = (TextView) this.findViewById(R.id.textViewKg3);

        // 设置开关状态和名称
        System.out.println("extra:" + strExtra);
        // Expects three comma-separated parts, each holding a name and a state around a pipe, e.g.
        // "Lamp|1,Fan|0,Pump|1" gives strKg[0] = {"Lamp","1"}, strKg[1] = {"Fan","0"}, strKg[2] =
        // {"Pump","1"}. With fewer parts, or a part without a pipe, the indexing throws and
        // onCreate fails.
        String[] data1 = strExtra.split(",");
        // The pipe is escaped because String.split takes a regular expression, in which a bare "|"
        // would be an empty alternation.
        String[] data11 = data1[0].split("\\|");
        String[] data12 = data1[1].split("\\|");
        String[] data13 = data1[2].split("\\|");
        strKg[0][0] = data11[0];
        strKg[0][1] = data11[1];
        strKg[1][0] = data12[0];
        strKg[1][1] = data12[1];
        strKg[2][0] = data13[0];
        strKg[2][1] = data13[1];

        textViewKg1.setText(strKg[0][0]);
        textViewKg2.setText(strKg[1][0]);
        textViewKg3.setText(strKg[2][0]);

        // Only the exact string "1" checks the toggle; any other state, including "", leaves it
        // unchecked.
        if (strKg[0][1].equals("1")) {
            toggleButtonKg1.setChecked(true);
        } else {
            toggleButtonKg1.setChecked(false);
        }

        if (strKg[1][1].equals("1")) {
            toggleButtonKg2.setChecked(true);
        } else {
            toggleButtonKg2.setChecked(false);
        }

        if (strKg[2][1].equals("1")) {
            toggleButtonKg3.setChecked(true);
        } else {
            toggleButtonKg3.setChecked(false);
        }

        //处理开关事件
        toggleButtonKg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSet = true; // 设置标志
                if (!toggleButtonKg1.isChecked()) {
                    controlDevice("14", "0");
                    strKg[0][1] = "0";
                } else {
                    controlDevice("14", "1");
                    strKg[0][1] = "1";
                }
            }
        });

        //处理开关事件
        toggleButtonKg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSet = true; // 设置标志
                if (!toggleButtonKg2.isChecked()) {
                    controlDevice("15", "0");
                    strKg[1][1] = "0";
                } else {
                    controlDevice("15", "1");
                    strKg[1][1] = "1";
                }
            }
        });

        //处理开关事件
        toggleButtonKg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSet = true; // 设置标志
                if (!toggleButtonKg3.isChecked()) {
                    controlDevice("16", "0");
                    strKg[2][1] = "0";
                } else {
                    controlDevice("16", "1");
                    strKg[2][1] = "1";
                }
            }
        });

    }

    /**
     * 设置状态栏背景状态
     *
     * @param on
     */
    private void setTranslucentStatus(boolean on) {
        // Sets or clears the translucent status flag with OR or AND-NOT so that the other window
        // flags are kept, then applies the changed attributes with setAttributes.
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
     * 对设备发起控制
     *
     * @param strEp :端
     * @param strData :数据
     */
    private void controlDevice(final String strEp, final String strData) {
        // Sends the command only when strBrand equals "物联"; for any other brand the thread ends
        // without a request or a message. Code 2 on success changes nothing on screen, and any
        // exception from the send is reported as 92.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (strBrand.equals("物联")) {
                        NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, strEp, strType, strData);
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(92);
                }
            }
        }.start();
    }

    //获取回调的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // data is read only after a RESULT_OK for request 101; strRoomMc and strRoomId are updated
        // before the thread starts so message 13 and later renames use the new area.
        if (resultCode == RESULT_OK && requestCode == 101) {
            Bundle extras = data.getExtras();
            strRoomMc = extras.getString("RoomMc"); //区域名称
            strRoomId = extras.getString("RoomId"); //区域ID
            SetDeviceArea(strRoomId);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置设备区域
     *
     * @param areaId :区域ID
     */
    private void SetDeviceArea(final String areaId) {
        // Sends the device's current name together with the new area id, so the name stays the
        // same while the area changes; success posts 13 and any exception posts 14.
        new Thread() {
            @Override
            public void run() {
                try {
                    NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, strSbmc, null, areaId, "14", null, null, null);
                    mHandler.sendEmptyMessage(13);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(14);
                }
            }
        }.start();
    }

    /**
     * 设置设备名称
     *
     * @param devName :设备名称
     */
    private void SetDeviceName(final String devName) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Passes the current strRoomId along with the new name, so renaming keeps the
                    // device in its area; success posts 15 and failure 16.
                    NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, devName, null, strRoomId, "14", null, null, null);
                    mHandler.sendEmptyMessage(15);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(16);
                }
            }
        }.start();
    }

    /**
     * 设置设备端名称
     *
     * @param ep :端
     * @param epName :端名称
     */
    private void SetEpName(final String ep, final String epName) {
        // Runs off the main thread: it updates strKg, rewrites this device's entry in the shared
        // myApp.getListDevice() list, then sends the new channel name to the server. The list is
        // rewritten before the send, so it keeps the new name even when the send throws and code
        // 16 is posted.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (ep.equals("14")) {
                        strKg[0][0] = epName;
                    } else if (ep.equals("15")) {
                        strKg[1][0] = epName;
                    } else if (ep.equals("16")) {
                        strKg[2][0] = epName;
                    }

                    for (int i = 0; i < myApp.getListDevice().size(); i++) {
                        // Matches the device by its "id" entry; break stops at the first match, so
                        // only one entry is changed.
                        if (myApp.getListDevice().get(i).get("id").toString().equals(strSbid)) {
                            String strStatusTemp = "";
                            // Only "0" counts as off; the status reads, for example, "Lamp:开  |
                            // Fan:关  |  Pump:开" for states 1, 0, 1.
                            if (strKg[0][1].equals("0")) {
                                strStatusTemp = strKg[0][0] + ":关";
                            } else {
                                strStatusTemp = strKg[0][0] + ":开";
                            }
                            if (strKg[1][1].equals("0")) {
                                strStatusTemp = strStatusTemp + "  |  " + strKg[1][0] + ":关";
                            } else {
                                strStatusTemp = strStatusTemp + "  |  " + strKg[1][0] + ":开";
                            }
                            if (strKg[2][1].equals("0")) {
                                strStatusTemp = strStatusTemp + "  |  " + strKg[2][0] + ":关";
                            } else {
                                strStatusTemp = strStatusTemp + "  |  " + strKg[2][0] + ":开";
                            }
                            String strExtraTemp = "";
                            // Rebuilt in the same "name|state,name|state,name|state" form that
                            // onCreate parses, so the stored "extra" can be passed back to this
                            // screen unchanged.
                            strExtraTemp = strKg[0][0] + "|" + strKg[0][1] + "," + strKg[1][0] + "|" + strKg[1][1] + "," + strKg[2][0] + "|" + strKg[2][1];
                            myApp.getListDevice().get(i).put("status", strStatusTemp);
                            myApp.getListDevice().get(i).put("extra", strExtraTemp);
                            break;
                        }
                    }

                    //修改服务器端的设备属性
                    NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null, null, null, strRoomId, ep, null, epName, null);
                    // Each endpoint posts its own code so that only the matching label is
                    // refreshed; an ep outside "14" to "16" sends the request but posts nothing.
                    if (ep.equals("14")) {
                        mHandler.sendEmptyMessage(17);
                    } else if (ep.equals("15")) {
                        mHandler.sendEmptyMessage(18);
                    } else if (ep.equals("16")) {
                        mHandler.sendEmptyMessage(19);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(16);
                }
            }
        }.start();
    }


	/**
	 * Routes the system back key through the title bar button's listener, so both report RESULT_OK
	 * under the same bSet rule.
	 */
	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

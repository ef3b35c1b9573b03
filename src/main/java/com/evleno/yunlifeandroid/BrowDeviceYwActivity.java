/*
 * Shows one security device, using values from the launching intent's extras: its name, its area,
 * an arm/disarm toggle set from Status, and a button that clears the alarm. Rename and area
 * changes from the popup menu, arm/disarm, and alarm clearing each run a NetSDK call on a new
 * worker thread. The worker then posts a numeric code to mHandler, which updates labels or shows
 * an error toast on the UI thread. Leaving through the title-bar button or the back key returns
 * RESULT_OK only if the toggle was used.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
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

public class BrowDeviceYwActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_device_yw);
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		// myApp supplies the gateway id used by every NetSDK call and the screen metrics used for
		// the ad height.
		myApp = (MyApplication) getApplication();

		// 传递参数
		Bundle bunde = this.getIntent().getExtras();
		// Name, RoomId and RoomMc are overwritten in place by rename and area changes, so the
		// fields always hold the latest values sent to the device.
		strSbid = bunde.getString("Sbid");
		strBrand = bunde.getString("Brand");
		strType = bunde.getString("Type");
		strExtra = bunde.getString("Extra");
		strSbmc = bunde.getString("Name");
		strRoomId = bunde.getString("RoomId");
		strRoomMc = bunde.getString("RoomMc");

		// 标题
		textTitle = (TextView) this.findViewById(R.id.textTitle);
		textTitle.setText(bunde.getString("Name"));

		// Handler
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:

					break;
				case 2:

					break;
				case 13:
					// 设置区域名称
					textViewArea.setText("区域:" + strRoomMc);
					break;
				case 14:
					// 设置区域名称时失败的处理
					Toast.makeText(BrowDeviceYwActivity.this,
							"设置区域时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 15:
					// 设置设备名称成功
					textTitle.setText(strSbmc);
					break;
				case 16:
					// 设置设备名称时失败的处理
					Toast.makeText(BrowDeviceYwActivity.this,
							"设置名称时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 91:
					// 获取设备属性时出现错误
					Toast.makeText(BrowDeviceYwActivity.this,
							"获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 92:
					// 设置布防属性时出现错误
					Toast.makeText(BrowDeviceYwActivity.this,
							"设置布防属性时出现错误!", Toast.LENGTH_LONG).show();
					break;
					case 93:
						// 清除时的错误
						Toast.makeText(BrowDeviceYwActivity.this,
								"清除报警时出现错误!", Toast.LENGTH_LONG).show();
						break;
				}
				super.handleMessage(msg);
			}
		};

		// 广告
		layoutAd = (LinearLayout) findViewById(R.id.layoutAd);
		ViewGroup.LayoutParams thisLayoutAd = layoutAd.getLayoutParams();
		// The height comes from the screen width in dp divided by 1.8286, times the app's scale
		// factor. For example, 360 / 1.8286 ≈ 196.9, and × 2.0 ≈ 393.7, which is truncated to 393
		// px.
		thisLayoutAd.height = (int) (myApp.getiScreenWidthDpi() / 1.8286
				* myApp.getfScreenScale());
		layoutAd.setLayoutParams(thisLayoutAd);

		// 进度条，站位参数
		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);

		// 左侧按钮
		ImageButton imageButtonLeft = (ImageButton) this
				.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 点击退出时，如果有设置，则将Result设为OK
				if (bSet) {
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		});

		// 右侧菜单按钮
		ImageButton imageButtonRight = (ImageButton) this
				.findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any menu that is already open is closed and dropped first, so repeated taps
				// never stack two popups.
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				// 得到设备的像素密度
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				View vPopupWindow = getLayoutInflater().inflate(
						R.layout.popmenudevice, null, false);
				// The size is given in dp and scaled by density. At density 3.0 the menu is 390 ×
				// 300 px and drops 21 px below the button.
				popupWindow = new PopupWindow(vPopupWindow,
						(int) (130 * density), (int) (100 * density), true);

				BitmapDrawable dw = new BitmapDrawable();
				popupWindow.setBackgroundDrawable(dw);
				// 设置好参数之后再show
				// 这里我们要显示的效果是，popupWindow出现在按钮的左下角并且有偏移
				popupWindow.showAsDropDown(v, 0, (int) (7 * density));
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();

				LinearLayout menuArea = (LinearLayout) vPopupWindow
						.findViewById(R.id.menuArea);
				menuArea.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						// 区域
						Intent intent = new Intent();
						intent.setClass(BrowDeviceYwActivity.this,
								YzareaActivity.class);
						// Request code 101 is the value onActivityResult checks before reading the
						// chosen room.
						BrowDeviceYwActivity.this
								.startActivityForResult(intent, 101);
					}
				});

				LinearLayout menuName = (LinearLayout) vPopupWindow
						.findViewById(R.id.menuName);
				menuName.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						// 名称
						final XksoftAlertDialog dialog1 = new XksoftAlertDialog(
								BrowDeviceYwActivity.this,
								R.layout.view_finddialog).builder();
						final View dialogView = dialog1.getDialogView();

						// 默认显示原名称
						EditText editText = (EditText) dialogView
								.findViewById(R.id.editFind);
						editText.setText(strSbmc);

						dialog1.setTitle("请输入设备名称");
						dialog1.setPositiveButton("确定", new View.OnClickListener() {
							public void onClick(View v) {
								// 获取设置
								EditText editText = (EditText) dialogView
										.findViewById(R.id.editFind);
								// strSbmc is replaced before the request is sent, so handler case
								// 15 can show the new name.
								strSbmc = editText.getText().toString();

								// 修改设备名称
								SetDeviceName(strSbmc);
							}
						});

						dialog1.setNegativeButton("取消", new View.OnClickListener() {
							public void onClick(View v) {

							}
						});

						dialog1.show();
					}
				});

			}
		});

		// 区域
		textViewArea = (TextView) this.findViewById(R.id.textViewArea);
		textViewArea.setText("区域:" + strRoomMc);

		// 安防状态
		strStatus = bunde.getString("Status");
		toggleButtonKg = (ToggleButton) this.findViewById(R.id.toggleButtonKg);
		// Only the exact Status "布防" starts the toggle checked; any other value starts it
		// unchecked.
		if (strStatus.equals("布防")) {
			toggleButtonKg.setChecked(true);
		} else {
			toggleButtonKg.setChecked(false);
		}
		toggleButtonKg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				bSet = true;
				// By the time the click fires the toggle has already flipped, so isChecked is the
				// new state. strStatus is updated before the worker starts, so it matches what is
				// being sent.
				if (!toggleButtonKg.isChecked()) {
					strStatus = "撤防";
					// 撤防
					setStatus("撤防");
				} else {
					strStatus = "布防";
					setStatus("布防");
				}

			}
		});

		// 清除报警
		Button btn = (Button) findViewById(R.id.buttonMsg);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing does not touch bSet, so it alone does not make the parent refresh.
				clearAlarm();
			}
		});

	}

	@SuppressLint("InlinedApi")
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

	private void setStatus(final String strMode) {
		// Sends only when strBrand equals "物联"; for any other brand the thread ends without
		// sending or posting. Any exception posts 92.
		new Thread() {
			public void run() {
				try {
					if (strBrand.equals("物联")) {
						String str1;
						// Any mode other than "布防" maps to "0". For example, "撤防" gives "0".
						if (strMode.equals("布防")) {
							str1 = "1";
						} else {
							str1 = "0";
						}

						// 1：布防，0：撤防
						NetSDK.sendSetDevMsg(myApp.getWlGwId(), "0", strSbid,
								"", "", "", "", "14", strType, "", str1);
						mHandler.sendEmptyMessage(2);
						return;
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(92);
					return;
				}
			}
		}.start();
	}
	
	// 清除报警
	private void clearAlarm() {
		// Sends data "10" on endpoint "14" when strBrand equals "物联", then resets strExtra to
		// "0000". Success posts nothing, so there is no visible confirmation; an exception posts
		// 93.
		new Thread() {
			public void run() {
				try {
					if (strBrand.equals("物联")) {

						// 发送
						NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid,
								"14", strType, "10");
						strExtra = "0000";

					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(93);
					return;
				}
			}
		}.start();
	}

	private Handler mHandler;
	MyApplication myApp;
	// 广告栏
	LinearLayout layoutAd;
	// 进度条，站位参数
	LinearLayout layoutWait;
	// 标题
	TextView textTitle;
	// 传来的参数
	String strSbid, strBrand, strType, strExtra, strStatus, strSbmc, strRoomId,
			strRoomMc;
	// 区域
	TextView textViewArea;
	// 菜单
	PopupWindow popupWindow;

	// 安防状态
	ToggleButton toggleButtonKg;
	// 用于判断父窗体是否需要刷新的标志，如果有设置就刷新
	boolean bSet = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 区域
		if (resultCode == RESULT_OK && requestCode == 101) {
			Bundle b = data.getExtras();
			strRoomMc = b.getString("RoomMc");
			strRoomId = b.getString("RoomId");
			SetDeviceArea(strRoomId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void SetDeviceArea(final String strRoomId1) {
		new Thread() {
			public void run() {
				try {
					// Sends the current name, strSbmc, together with the new room id.
					// SetDeviceName mirrors this with the new name and the current strRoomId.
					// Success posts 13 and failure posts 14.
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null,
							strSbmc, null, strRoomId1, "14", null, null, null);
					mHandler.sendEmptyMessage(13);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(14);
					return;
				}
			}
		}.start();
	}

	private void SetDeviceName(final String strSbmc1) {
		new Thread() {
			public void run() {
				try {
					NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null,
							strSbmc1, null, strRoomId, "14", null, null, null);
					// Success posts 15, which refreshes the title; an exception posts 16.
					mHandler.sendEmptyMessage(15);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(16);
					return;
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

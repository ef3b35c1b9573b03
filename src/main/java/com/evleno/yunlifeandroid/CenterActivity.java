/*
 * Builds the personal-centre tab as a fragment and links each menu row to a screen, with some
 * screens started for a result. onCreateView picks an owner or non-owner layout. onActivityCreated
 * binds views, listeners and the message handler, then hides rows the current user may not use.
 * Session and house data are read from and written to the shared MyApplication object held in
 * myApp. The quick-open door choice is sent by saveQuick on a worker thread, which reports back
 * through mHandler so dialogs and toasts run on the UI thread. mHandler must exist before
 * saveQuick runs, and onActivityCreated creates it before any click listener can fire.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CenterActivity extends Fragment {

	/**
	 * Created on the UI thread in onActivityCreated, so messages posted from saveQuick's worker
	 * thread are handled on the UI thread. Code 1 means saved, 2 means the save failed, 4 means
	 * fetching failed, and 3 does nothing.
	 */
	private Handler mHandler;
	/**
	 * Shared application state. It is set in onCreateView because the layout choice needs it
	 * before onActivityCreated runs, and it is set again there.
	 */
	MyApplication	myApp;
	int				nCurrentRow;

	/**
	 * Show the login number and name. Both stay null when onActivityCreated returns early for a
	 * restart, which is why onResume checks textMc for null.
	 */
	TextView		textBh, textMc;
	/**
	 * Holds at most one open popup, because ShowPzMenu dismisses and clears any earlier one before
	 * creating a new one.
	 */
	PopupWindow		popupPzmenu;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		myApp = (MyApplication) getActivity().getApplication();
		// Only the exact value "是" gets the owner layout; any other value, including an empty
		// string, inflates the plain layout.
		if (myApp.getHouseOwner().equals("是"))
			return inflater.inflate(R.layout.activity_centerowner, container, false);
		else
			return inflater.inflate(R.layout.activity_center, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Status bar tinting needs API 19 or higher, which matches the @TargetApi(19) on
		// setTranslucentStatus.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysTitle);
		}
		myApp = (MyApplication) getActivity().getApplication();
		// An empty login number means there is no session. The app restarts and the method returns
		// before any view, listener or mHandler is set up.
		if (myApp.getLoginBh().equals("")) {
			myApp.restartApplication();
			return;
		}
		TextView txtTitle = (TextView) this.getView().findViewById(R.id.textTitle);
		txtTitle.setText("我的");

		textBh = (TextView) this.getView().findViewById(R.id.textBh);
		textMc = (TextView) this.getView().findViewById(R.id.textMc);
		textBh.setText(myApp.getLoginBh());
		textMc.setText(myApp.getLoginMc());

		// 设置图片高度
		LinearLayout ll = (LinearLayout) this.getView().findViewById(R.id.layoutTop);
		ViewGroup.LayoutParams linearParams = ll.getLayoutParams();
		// Height in pixels is the screen width in dpi divided by 2.6667, times the scale,
		// truncated by the int cast. For example, 360 at scale 3.0 gives 134.998 × 3 = 404.99, so
		// 404.
		linearParams.height = (int) ((double) myApp.getiScreenWidthDpi() / 2.6667d * myApp.getfScreenScale());
		ll.setLayoutParams(linearParams);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// A message can arrive after the fragment has left its activity. Without this
				// guard, the dialog and toast below would get a null context.
				if (getActivity() == null)
					return;
				switch (msg.what) {
				// Sent by saveQuick only after the server answered exactly "true" and the new key
				// was stored in myApp.
				case 1:
					XksoftAlertDialog adAlert = new XksoftAlertDialog(getActivity()).builder();
					adAlert.setTitle("提示").setMsg("一键开门定义保存成功!").setPositiveButton("确定", null).show();
					break;
				case 2:
					Toast.makeText(getActivity(), "一键开门定义保存错误，请重试!", Toast.LENGTH_LONG).show();
					break;

				case 3:
					break;

				case 4:
					Toast.makeText(getActivity(), "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};

		LinearLayout layoutFeature = (LinearLayout) getView().findViewById(R.id.layoutFeature);
		layoutFeature.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), FeatureActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutCredit = (LinearLayout) getView().findViewById(R.id.layoutCredit);
		layoutCredit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), CreditActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutCart = (LinearLayout) getView().findViewById(R.id.layoutCart);
		layoutCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), CartActivity.class);
				// Request code 202 is handled in onActivityResult, which switches to the shop tab
				// on RESULT_OK.
				startActivityForResult(intent, 202);
			}
		});

		LinearLayout layoutXsdg = (LinearLayout) getView().findViewById(R.id.layoutXsdg);
		layoutXsdg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), XsdgActivity.class);
				// Request code 201 shares the shop-tab handling with 202.
				startActivityForResult(intent, 201);
			}
		});

		LinearLayout layoutShdz = (LinearLayout) getView().findViewById(R.id.layoutShdz);
		layoutShdz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), ShdzActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutSysset = (LinearLayout) getView().findViewById(R.id.layoutSysset);
		layoutSysset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Rental houses ("租赁") open SetHouseActivity; every other house type opens
				// SetHouseDeviceActivity.
				if (myApp.getHouseSx().equals("租赁"))
					intent.setClass(getActivity(), SetHouseActivity.class);
				else
					intent.setClass(getActivity(), SetHouseDeviceActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutUserSet = (LinearLayout) getView().findViewById(R.id.layoutUserSet);
		layoutUserSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), UserSetActivity.class);
				// Request code 205 makes onActivityResult refresh the displayed name.
				startActivityForResult(intent, 205);
			}
		});

		LinearLayout layoutUser = (LinearLayout) getView().findViewById(R.id.layoutUser);
		layoutUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), UserSetActivity.class);
				// The header row opens the same screen with the same request code as the settings
				// row, so both refresh the name the same way.
				startActivityForResult(intent, 205);
			}
		});

		LinearLayout layoutUserhouse = (LinearLayout) getView().findViewById(R.id.layoutUserhouse);
		layoutUserhouse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), UserhouseActivity.class);
				// Request code 203 makes onActivityResult exit the app on RESULT_OK.
				startActivityForResult(intent, 203);
			}
		});

		LinearLayout layoutHouseuser = (LinearLayout) getView().findViewById(R.id.layoutHouseuser);
		layoutHouseuser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The check runs only when Sfrz is "是". It then blocks only rental houses whose
				// FlagCheck is anything other than "是"; every other case opens the screen.
				if (myApp.getSfrz().equals("是")) {
					// 租赁且未通过资料认证时不能进入
					if (myApp.getHouseSx().equals("租赁") && !myApp.getFlagCheck().equals("是")) {
						XksoftAlertDialog adAlert = new XksoftAlertDialog(getActivity()).builder();
						adAlert.setTitle("提示").setMsg("请先完善个人资料完成认证!").setPositiveButton("确定", null).show();
						return;
					}
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), HouseUserActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout layoutScene = (LinearLayout) getView().findViewById(R.id.layoutScene);
		layoutScene.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Rb", "1");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), SceneActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutQuick = (LinearLayout) getView().findViewById(R.id.layoutQuick);
		layoutQuick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// "无" is always the first choice. Each door type whose key is non-empty is added
				// after it in a fixed order: gate, unit door, house door, then lift.
				List<String> data = new ArrayList<String>();

				data.add("无");
				if (!myApp.getPlotKeyRb().equals("")) {
					data.add("大门");
				}
				if (!myApp.getUnitKeyRb().equals("")) {
					data.add("单元门");
				}
				if (!myApp.getHouseKeyRb().equals("")) {
					data.add("房门");
				}
				if (!myApp.getPlotTkRb().equals("")) {
					data.add("电梯");
				}
				// The current QuickKeyRb is passed to the builder along with the title and the
				// choice list.
				final XkActionSheetDialog dialog = new XkActionSheetDialog(getActivity()).builder("一键开门定义", data,myApp.getQuickKeyRb());
				
				dialog.setPositiveButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The chosen name, which may be "无", goes to the server. The locally
						// stored value changes only if the server accepts it.
						String name = dialog.getMc();
						System.out.println("一键开门定义:" + name);
						saveQuick(name);
					}
				});

				dialog.show();

			}
		});
		LinearLayout layoutChgkey = (LinearLayout) getView().findViewById(R.id.layoutChgkey);
		layoutChgkey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), ChgkeyActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutAbout = (LinearLayout) getView().findViewById(R.id.layoutAbout);
		layoutAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Rb", "about");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ReadmeActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutPrivate = (LinearLayout) getView().findViewById(R.id.layoutPrivate);
		layoutPrivate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Rb", "private");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ReadmeActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutFeedback = (LinearLayout) getView().findViewById(R.id.layoutFeedback);
		layoutFeedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), SetFeedbackActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutExit = (LinearLayout) getView().findViewById(R.id.layoutExit);
		layoutExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				XksoftAlertDialog adAlert = new XksoftAlertDialog(getActivity()).builder();
				adAlert.setTitle("提示");
				adAlert.setMsg("确认退出系统吗?");
				adAlert.setPositiveButton("是", new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Logout blanks LoginKey and sets AutoLogin to "0" in the private "evleno"
						// preferences. commit writes synchronously, so the change is saved before
						// exitApp runs.
						SharedPreferences sp = getActivity().getSharedPreferences("evleno", Context.MODE_PRIVATE);

						// 获取编辑器
						SharedPreferences.Editor editor = sp.edit();

						editor.putString("LoginKey", "");
						editor.putString("AutoLogin", "0");

						editor.commit();

						exitApp();
					}
				});
				adAlert.setNegativeButton("否", null);
				adAlert.show();
			}
		});

		LinearLayout layoutZf = (LinearLayout) getView().findViewById(R.id.layoutZf);
		layoutZf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), ZfwzActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutEgg1 = (LinearLayout) getView().findViewById(R.id.layoutEgg1);
		layoutEgg1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Rb", "1");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), YzeggActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutEgg2 = (LinearLayout) getView().findViewById(R.id.layoutEgg2);
		layoutEgg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Rb", "2");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), YzeggActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout layoutBag = (LinearLayout) getView().findViewById(R.id.layoutBag);
		layoutBag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), YzbagActivity.class);
				startActivity(intent);
			}
		});
		// 租客不显示房屋管理
		if (!myApp.getHouseOwner().equals("是")) {
			// Non-owners lose the house-user and house-settings rows.
			layoutHouseuser.setVisibility(LinearLayout.GONE);
			layoutSysset.setVisibility(LinearLayout.GONE);
		}

		if (myApp.getWlGwId().equals("") || !myApp.getHouseOwner().equals("是")) {
			// The scene row needs both a non-empty WlGwId and an owner.
			layoutScene.setVisibility(LinearLayout.GONE);
		}
		if (!myApp.getQyAppFace().equals("是") || !myApp.getHouseOwner().equals("是")) {
			// The feature row needs QyAppFace set to "是" and an owner.
			layoutFeature.setVisibility(LinearLayout.GONE);
		}
		if (myApp.getPlotBh().equals("") || myApp.getHouseBh().equals("")) {
			// The quick-open row needs both a plot number and a house number, because saveQuick
			// sends both.
			layoutQuick.setVisibility(LinearLayout.GONE);
		}
		if (myApp.getSfrz().equals("是")) {
			// The reminder appears only when FlagCheck is exactly "否" and UserRb is empty. Any
			// other FlagCheck value, including an empty one, shows nothing.
			if (myApp.getFlagCheck().equals("否") && myApp.getUserRb().equals("")) {
				Toast.makeText(getActivity(), "请到【个人资料】中填写资料，并通过资料认证!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are acted on; a cancelled result or an unknown request code does
		// nothing here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 201:
			case 202:
				// Orders and cart both lead to the shop tab, but only when the shop is enabled
				// ("是").
				if (myApp.getQyShop().equals("是"))
					myApp.getmTabHost().setCurrentTabByTag("tabshop");
				break;
			case 203:
				exitApp();
				break;
			case 205:
				textMc.setText(myApp.getLoginMc());
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {

		// On 5.0 and above the window draws the system bar background itself and the colour is set
		// directly, so the translucent status flag is cleared. On 4.4 only the translucent flag is
		// set, and the tint manager in onActivityCreated supplies the colour.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {// 5.0及以上
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));// 设置状态栏颜色
		} else {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void exitApp() {

		// Exiting is handled by the application object, not by this fragment's activity.
		myApp.exitApp();
	}

	@Override
	public void onResume() {

		// The name is refreshed on every resume, because UserSetActivity may have changed it. No
		// view is bound when onActivityCreated returned early for restartApplication.
		if (textMc != null)
			textMc.setText(myApp.getLoginMc());
		super.onResume();
	}

	private void ShowPzMenu(View v) {

		// Any earlier popup is dismissed first, so repeated calls never leave two menus on screen.
		if (popupPzmenu != null) {
			popupPzmenu.dismiss();
			popupPzmenu = null;
		}

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）

		int width = 110;
		int height = 150;

		// Converts dp to pixels with the screen density, truncated by the casts. At density 1.5,
		// 110 × 150 becomes 165 × 225 px.
		int nWidth = (int) ((float) width * density);
		int nHeight = (int) ((float) height * density);

		LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
		// 取得自定义View
		View vPopupWindow = (View) mLayoutInflater.inflate(R.layout.popmenuquick, null, false);

		popupPzmenu = new PopupWindow(vPopupWindow, nWidth, nHeight, true);
		popupPzmenu.setBackgroundDrawable(new BitmapDrawable());

		popupPzmenu.showAsDropDown(v, 0, -(int) (100 * density));
		popupPzmenu.setBackgroundDrawable(new BitmapDrawable());
		popupPzmenu.showAsDropDown(v, 0, (int) (7 * density));
		// 设置PopuWindow的焦点
		popupPzmenu.setFocusable(true);
		// 设置让popuWindow外部可点击
		popupPzmenu.setOutsideTouchable(true);
		popupPzmenu.update();
		// Each menu row closes the popup, then saves its fixed door type through saveQuick, the
		// same path the action sheet uses.
		LinearLayout menuPlot = (LinearLayout) vPopupWindow.findViewById(R.id.menuPlot);
		menuPlot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				popupPzmenu.dismiss();
				saveQuick("大门");
			}
		});
		LinearLayout menuUnit = (LinearLayout) vPopupWindow.findViewById(R.id.menuUnit);
		menuUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				popupPzmenu.dismiss();
				saveQuick("单元门");
			}
		});

		LinearLayout menuDoor = (LinearLayout) vPopupWindow.findViewById(R.id.menuDoor);
		menuDoor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				popupPzmenu.dismiss();
				saveQuick("房门");
			}
		});

		LinearLayout menuTk = (LinearLayout) vPopupWindow.findViewById(R.id.menuTk);
		menuTk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				popupPzmenu.dismiss();
				saveQuick("电梯");
			}
		});

	}

	/**
	 * Posts the user, plot, house and chosen door type to the server. It runs on a new thread
	 * because Android forbids blocking network calls on the main thread. The result is reported
	 * only through mHandler, so it must be called after onActivityCreated has created that
	 * handler.
	 */
	void saveQuick(final String keyrb) {

		new Thread() {
			public void run() {
				try {
					BasicNameValuePair param1 = new BasicNameValuePair("userbh", myApp.getLoginBh());
					BasicNameValuePair param2 = new BasicNameValuePair("plotbh", myApp.getPlotBh());
					BasicNameValuePair param3 = new BasicNameValuePair("housebh", myApp.getHouseBh());
					BasicNameValuePair param4 = new BasicNameValuePair("keyrb", keyrb);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(param1);
					params.add(param2);
					params.add(param3);
					params.add(param4);

					// The URL is the server address from myApp with the action path appended. No
					// separator is added, so the stored address must not end with a slash.
					String requestUrl = myApp.getServerIp() + "/userhouseAction!mobileQuick.action";
					// The form is encoded as UTF-8 so Chinese door-type names reach the server
					// intact.
					HttpEntity requestHttpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					HttpPost httpPost = new HttpPost(requestUrl);
					httpPost.setEntity(requestHttpEntity);
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					String retSrc = EntityUtils.toString(response.getEntity(), "UTF-8");
					// Only a body that is exactly "true" counts as success; trailing whitespace or
					// any other text goes to the failure message.
					if (retSrc.equals("true")) {
						// The new value is stored before message 1 is sent, so the next action
						// sheet already uses the saved choice.
						myApp.setQuickKeyRb(keyrb);
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Network and encoding errors give the same failure message as a server
					// refusal, so the user sees one retry prompt for both.
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();

	}
}

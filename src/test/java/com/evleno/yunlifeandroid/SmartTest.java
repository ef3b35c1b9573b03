package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Tabs.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.sdk.BasicNetSDK;
import gateway.GatewayPeer;
import route.RouteServer;

/**
 * The 智能 tab of the seeded smart-home owner, with the gateway stand-in and the gateway cameras'
 * route server stand-in running: rooms, devices and cameras, scenes and their tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartTest {
	@Rule
	public final Backend backend = new Backend();

	private GatewayPeer gateway;
	private RouteServer cameras;
	private View tab;

	@Before
	public void openTheTab() throws Exception {
		gateway = GatewayPeer.start(0);
		System.setProperty("talletro.wan.port", String.valueOf(gateway.getPort()));
		cameras = RouteServer.start(33443); // the port of the strings wl_gw_url and wl_acs_url
		Session.login("13800000002", "123456");
		tab = Tabs.open("tabsmart", SmartActivity.class);
		Ui.until(() -> texts(tab.findViewById(R.id.layoutSbrb)).size() == 8
				&& texts(tab.findViewById(R.id.viewPagerScene)).size() == 2);
	}

	@After
	public void stop() throws Exception {
		cameras.stop();
		gateway.stop();
		Ui.until(() -> !BasicNetSDK.isConnected("50A2B3C4D5E6"));
	}

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void result(Activity caller, Intent start, Activity done) {
		shadowOf(caller).receiveResult(start, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Opens the title bar's menu and taps one of its entries. */
	private static void menu(Activity a, int item) {
		a.findViewById(R.id.imageButtonRight).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static ListAdapter rows(Activity a) {
		return ((HeaderViewListAdapter) ((XListView) a.findViewById(R.id.listViewZl)).getAdapter()).getWrappedAdapter();
	}

	/** One view of each row, as the list draws it. */
	private static List<String> column(Activity a, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(a).getCount(); i++) {
			out.add(((TextView) row(a, i).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static View row(Activity a, int i) {
		return rows(a).getView(i, null, (ViewGroup) a.findViewById(R.id.listViewZl));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Map<String, Object> device(String name) {
		for (HashMap<String, Object> d : app().getListDevice()) {
			if (d.get("name").equals(name)) {
				return d;
			}
		}
		return null;
	}

	private static String sceneStatus(String id) {
		for (Object s : app().getListScene()) {
			if (((SceneInfo) s).getSceneID().equals(id)) {
				return ((SceneInfo) s).getStatus();
			}
		}
		return null;
	}

	@Test
	public void theTabShowsTheRoomsTheDevicesWithTheirStateTheScenesAndTheGatewaysCameras() {
		// the gateway's devices, the camera cloud's and the gateway's own cameras (an unnamed one by
		// its default name; a camera shared with the owner is not on the grid)
		assertEquals(new HashSet<>(Arrays.asList("客厅灯", "大门门磁", "温湿度传感器", "客厅摄像头", "门口摄像头", "报警主机",
				"阳台摄像头", "物联摄像头")), new HashSet<>(texts(tab.findViewById(R.id.layoutSbrb))));
		assertEquals(Arrays.asList("客厅", "主卧"), texts(tab.findViewById(R.id.layoutArea)));
		assertEquals(Arrays.asList("回家", "离家"), texts(tab.findViewById(R.id.viewPagerScene)));
		assertEquals("物联摄像头", device("阳台摄像头").get("brand"));
		assertEquals("客厅", device("客厅灯").get("roommc"));
		assertEquals("开关1:开", device("客厅灯").get("status"));
		assertEquals("布防", device("大门门磁").get("status"));
		assertEquals("温度:26℃  |  湿度:55%RH", device("温湿度传感器").get("status"));
	}
}

/*
 * Logs in through Session, opens one tab on its own with Tabs.open, and waits with Ui.until until
 * the data the tab fetches reaches its views. Then it compares texts, list rows, background
 * drawables, visibility and the door keys written to the local database against the seeded backend
 * data. The smart-home test also starts a local gateway peer on a free port, points the app at it
 * through a system property, and stops it in finally.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Tabs.texts;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import gateway.GatewayPeer;

/** What each tab of the main screen shows when it opens. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	@Rule
	public final Backend backend = new Backend();

	/**
	 * The ListView's own adapter, so counts and items include only what the tab put in it.
	 */
	private static ListAdapter list(View v, int id) {
		return ((ListView) v.findViewById(id)).getAdapter();
	}

	/** The text of one view of a list's row, as the list draws it. */
	private static String row(View v, int list, int position, int id) {
		// getView with no view to reuse builds the row from scratch as the list draws it, so its
		// text can be read without a layout pass.
		return text(list(v, list).getView(position, null, v.findViewById(list)), id);
	}

	@Test
	public void lifeTabShowsThePlotsNoticesActivitiesAndModules() throws Exception {
		Session.login();
		View v = Tabs.open("tabwyfw", WyfwActivity.class);
		// The tab shows at most five notices, so the expected count is the plot's notice count
		// capped at 5; with 7 seeded it would be 5.
		int notices = Math.min(5, Backend.count("select count(*) from tzgg where plotbh=?", "100001"));
		// Both lists must be filled and the wait overlay gone before anything is read.
		Ui.until(() -> list(v, R.id.listViewTzgg).getCount() == notices && list(v, R.id.listViewSqhd).getCount() == 2
				&& v.findViewById(R.id.layoutWait).getVisibility() == View.GONE);
		assertEquals("示例花园", text(v, R.id.textTitle));
		assertEquals("小区停水通知", text(v, R.id.textFirstTzgg));
		assertEquals("端午节放假安排", row(v, R.id.listViewTzgg, 1, R.id.textViewItemTitle));
		assertEquals("义诊进社区", row(v, R.id.listViewSqhd, 0, R.id.textViewItemTitle));
		assertEquals("会所一楼", row(v, R.id.listViewSqhd, 0, R.id.textViewItemAddress));
		// the plot's modules, then the owner's own
		assertEquals(Arrays.asList("通知公告", "社区活动", "快递通知", "物业缴费", "投票表决", "便民服务", "电话簿", "物业报修", "投诉建议", "问题整改"),
				texts(v.findViewById(R.id.layoutMain)));
	}

	@Test
	public void lifeTabMarksTheParcelsAndBillsModulesWhileTheHouseHasParcelsWaitingAndBillsUnpaid() throws Exception {
		Session.login();
		View v = Tabs.open("tabwyfw", WyfwActivity.class);
		// Waits for the module list, by which time the parcel and bill counts have been fetched.
		Ui.until(() -> texts(v.findViewById(R.id.layoutMain)).contains("物业缴费"));
		// 1-1-101: one parcel waiting (M001), two bills unpaid (F0001, F0002)
		assertEquals(1, Ui.app().getYbtzCount());
		assertEquals(2, Ui.app().getJftzCount());
		// getCreatedFromResId tells which drawable the button's background was made from.
		assertEquals(R.drawable.mailnew, shadowOf(Tabs.before(v, "快递通知").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.sfdgnew, shadowOf(Tabs.before(v, "物业缴费").getBackground()).getCreatedFromResId());
	}

	@Test
	public void lifeTabStoresTheDoorKeysOfTheHouse() throws Exception {
		// The door keys are written into local tables, so they are created first as the splash
		// would.
		Ui.localDb();
		Session.login("13800000002", "123456");
		Tabs.open("tabwyfw", WyfwActivity.class);
		// showZgsb becoming "1" is taken as the sign that the keys are stored.
		Ui.until(() -> Ui.prefs().getString("showZgsb", "").equals("1"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Ui.app().getSysDB(), null, SQLiteDatabase.OPEN_READONLY);
		// the plot's gate and the house's unit door, not another unit's door
		try (Cursor c = db.rawQuery("select lockname, doorbh, yzbh from zgkey order by doorbh", null)) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("东大门 D001 2-1-301", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
			c.moveToNext();
			assertEquals("2幢1单元门", c.getString(0));
		}
		db.close();
	}

	@Test
	public void smartTabShowsTheGatewaysScenesRoomsAndDevicesWithTheCameras() throws Exception {
		// Port 0 lets the system choose a free port, read back with getPort.
		GatewayPeer gateway = GatewayPeer.start(0);
		// The app reads the gateway's port from this property.
		System.setProperty("talletro.wan.port", String.valueOf(gateway.getPort()));
		try {
			Session.login("13800000002", "123456");
			View v = Tabs.open("tabsmart", SmartActivity.class);
			// Waits until the device area has drawn every text for the seeded gateways, rooms and
			// devices.
			Ui.until(() -> texts(v.findViewById(R.id.layoutSbrb)).size() == 28);
			assertEquals("智能家居", text(v, R.id.textTitle));
			assertEquals(View.VISIBLE, v.findViewById(R.id.layoutSmart).getVisibility());
			assertTrue(new HashSet<>(texts(v.findViewById(R.id.layoutSbrb))).containsAll(
					Arrays.asList("客厅灯", "大门门磁", "温湿度传感器", "客厅摄像头", "门口摄像头", "报警主机")));
			assertEquals(Arrays.asList("客厅", "主卧"), texts(v.findViewById(R.id.layoutArea)));
			assertEquals(Arrays.asList("回家", "离家"), texts(v.findViewById(R.id.viewPagerScene)));
		} finally {
			gateway.stop();
		}
	}

	@Test
	public void doorTabShowsThePlotAndHouse() throws Exception {
		Session.login();
		View v = Tabs.open("tabmjsb", MjsbActivity.class);
		assertEquals("麦为门禁", text(v, R.id.textTitle));
		assertEquals("示例花园1-1-101", text(v, R.id.textPlot));
		// the plot has no door device: the tile says so
		v.findViewById(R.id.layoutDoor_plot).performClick();
		assertEquals("本小区尚未开通门禁,请联系物业!", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
	}

	@Test
	public void shopTabShowsThePostersCategoriesAndFlashSale() throws Exception {
		Session.login();
		View v = Tabs.open("tabshop", ShopActivity.class);
		ViewPager categories = v.findViewById(R.id.viewPagerWzrb);
		// Waits for two posters and for the category pager's adapter, both filled from the server.
		Ui.until(() -> list(v, R.id.listViewZl).getCount() == 2 && categories.getAdapter() != null);
		assertEquals("/posterfj/poster1.png", ((Map<?, ?>) list(v, R.id.listViewZl).getItem(0)).get("photoFile"));
		// texts walks the pager's child pages, so the categories come out in layout order.
		assertEquals(Arrays.asList("全部", "蔬菜", "水果", "麦为商城"), texts(categories));
		assertEquals(View.VISIBLE, v.findViewById(R.id.layoutXsqg).getVisibility());
	}
}

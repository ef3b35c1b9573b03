/*
 * Exercises every smart-home device screen that the 智能 tab opens, against a gateway peer started
 * on a free port plus the server from the Backend rule. smart() starts the gateway the first time
 * it is needed, tells the SDK the gateway's port through a system property, logs in, opens the tab
 * and waits for the device icons. open and started tap a device by its tag, check which screen the
 * tab asked for, and build it. Tests act on that screen, wait with until or Ui.until for the app's
 * device list (MyApplication.getListDevice) to reflect the gateway's answer, and read the
 * gateway's own copy of the endpoint through ep. JUnit makes a new instance for each test, so each
 * test gets its own gateway, which stopGateway stops afterwards.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Tabs.texts;
import static com.evleno.yunlifeandroid.Ui.menu;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.SceneInfo;

import com.alibaba.fastjson.JSONObject;

import gateway.GatewayPeer;

/** The smart-home device screens, opened from the 智能 tab, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * The gateway id used by every gateway.device and gateway.report call.
	 */
	private static final String GW = "50A2B3C4D5E6";

	@Rule
	public final Backend backend = new Backend();

	/**
	 * Stays null in tests that never call smart(), which is why stopGateway checks it.
	 */
	private GatewayPeer gateway;
	/**
	 * The tab view, kept so that smart() sets up at most once per test.
	 */
	private View smart;

	/** The smart-home owner on the 智能 tab, its gateway's devices listed. */
	private View smart() throws Exception {
		if (smart == null) {
			// Port 0 lets the peer choose a free port, which getPort reads back.
			gateway = GatewayPeer.start(0);
			// Gives the gateway SDK the peer's port through this property; it is set before the
			// login and the tab are created.
			System.setProperty("talletro.wan.port", String.valueOf(gateway.getPort()));
			Session.login("13800000002", "123456");
			smart = Tabs.open("tabsmart", SmartActivity.class);
			// The doorbell's icon, tagged with its device id, shows that the device list from the
			// gateway has been drawn.
			Ui.until(() -> smart.findViewWithTag("000D6F0001C7") != null);
		}
		return smart;
	}

	@After
	public void stopGateway() throws Exception {
		if (gateway != null) {
			gateway.stop();
		}
	}

	/** Taps the device's icon on the 智能 tab and starts the screen the tab asks for. */
	private <T extends Activity> T open(String devID, Class<T> screen) throws Exception {
		return started(devID, screen).get();
	}

	/** The same, handing back the screen's controller (to end the screen as the system does). */
	private <T extends Activity> ActivityController<T> started(String devID, Class<T> screen) throws Exception {
		// Calls smart() first, so a test can open a device without any earlier setup.
		smart().findViewWithTag(devID).performClick();
		// The tap makes the activity hosting the tab start the device's screen; Robolectric
		// records that start instead of running it.
		Intent intent = shadowOf((Activity) smart.getContext()).getNextStartedActivity();
		// The tab chooses the screen by device kind; this checks it chose the one the test
		// expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the tab's intent, so it reads the same extras as in the app.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The app's entry for the device once the gateway's answer has given it this status. */
	private static HashMap<String, Object> until(String devID, String status) throws InterruptedException {
		// Waiting for the status text is how tests know the gateway's reply has reached the app.
		Ui.until(() -> status.equals(item(devID).get("status")));
		return item(devID);
	}

	private static HashMap<String, Object> item(String devID) {
		// Linear search by "id" in the app's device list; gives null when no entry matches.
		for (HashMap<String, Object> item : ((MyApplication) RuntimeEnvironment.getApplication()).getListDevice()) {
			if (item.get("id").equals(devID)) {
				return item;
			}
		}
		return null;
	}

	/** An endpoint of the device as the gateway keeps it. */
	private JSONObject ep(String devID, int i) {
		// The gateway's own record, so a test checks what the app actually sent rather than what
		// it displays.
		return gateway.device(GW, devID).getJSONArray("data").getJSONObject(i);
	}

	private static boolean checked(Activity a, int id) {
		return ((ToggleButton) a.findViewById(id)).isChecked();
	}

	/** Types into the open name dialog and confirms it. */
	private static void typeName(String name) {
		// The name dialog is the most recently shown dialog, and editFind is its text field.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editFind)).setText(name);
		d.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void oneGangSwitchTurnsOff() throws Exception {
		BrowDeviceKg1Activity a = open("000D6F0001A1", BrowDeviceKg1Activity.class);
		assertEquals("客厅灯", text(a, R.id.textTitle));
		// The gateway reports this switch as on, and the screen opens in that state.
		assertTrue(checked(a, R.id.toggleButtonKg1));
		a.findViewById(R.id.toggleButtonKg1).performClick();
		// The extra field pairs the endpoint label with its value, here "开关1|0".
		assertEquals("开关1|0", until("000D6F0001A1", "开关1:关").get("extra"));
		assertEquals("0", ep("000D6F0001A1", 0).getString("epData"));
		// the state the gateway reported opens with the screen
		assertFalse(checked(open("000D6F0001A1", BrowDeviceKg1Activity.class), R.id.toggleButtonKg1));
	}

	@Test
	public void backKeyAfterASwitchTellsTheListOfTheChange() throws Exception {
		BrowDeviceKg1Activity a = open("000D6F0001A1", BrowDeviceKg1Activity.class);
		a.findViewById(R.id.toggleButtonKg1).performClick();
		until("000D6F0001A1", "开关1:关");
		// Back after a change finishes the screen with RESULT_OK, which tells the calling list to
		// refresh.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void twoOutletSocketSwitchesEachOutlet() throws Exception {
		BrowDeviceCz2Activity a = open("000D6F0001B9", BrowDeviceCz2Activity.class);
		// The outlets open in different states, first off and second on, so each toggle is checked
		// on its own.
		assertEquals(Arrays.asList(false, true), Arrays.asList(checked(a, R.id.toggleButtonKg1), checked(a, R.id.toggleButtonKg2)));
		a.findViewById(R.id.toggleButtonKg1).performClick();
		until("000D6F0001B9", "插座1:开  |  插座2:开");
		a.findViewById(R.id.toggleButtonKg2).performClick();
		until("000D6F0001B9", "插座1:开  |  插座2:关");
		// Endpoint index 0 is the first outlet and index 1 the second.
		assertEquals("1", ep("000D6F0001B9", 0).getString("epData"));
		assertEquals("0", ep("000D6F0001B9", 1).getString("epData"));
	}

	@Test
	public void twoGangSwitchRenamesAGang() throws Exception {
		BrowDeviceKg2Activity a = open("000D6F0001BB", BrowDeviceKg2Activity.class);
		// menu triggers the options item that renames the second gang.
		menu(a, R.id.menuEpName2);
		typeName("吊灯");
		Ui.until(() -> text(a, R.id.textViewKg2).equals("吊灯"));
		// Index 1 is the second gang; the name is stored on that endpoint.
		Ui.until(() -> "吊灯".equals(ep("000D6F0001BB", 1).getString("epName")));
		// The list's status text uses the new name in place of the default 开关2.
		assertEquals("开关1:关  |  吊灯:关", item("000D6F0001BB").get("status"));
	}

	@Test
	public void threeGangSwitchSwitchesTheThirdGang() throws Exception {
		BrowDeviceKg3Activity a = open("000D6F0001BC", BrowDeviceKg3Activity.class);
		a.findViewById(R.id.toggleButtonKg3).performClick();
		until("000D6F0001BC", "开关1:关  |  开关2:关  |  开关3:开");
		// Reopening the screen shows the third gang on, as the gateway now reports it.
		assertTrue(checked(open("000D6F0001BC", BrowDeviceKg3Activity.class), R.id.toggleButtonKg3));
	}

	@Test
	public void threeOutletSocketRenamesAnOutlet() throws Exception {
		BrowDeviceCz3Activity a = open("000D6F0001BA", BrowDeviceCz3Activity.class);
		menu(a, R.id.menuEpName3);
		typeName("鱼缸");
		Ui.until(() -> text(a, R.id.textViewKg3).equals("鱼缸"));
		// Index 2 is the third outlet.
		Ui.until(() -> "鱼缸".equals(ep("000D6F0001BA", 2).getString("epName")));
	}

	@Test
	public void dimmerSwitchesOnAndDims() throws Exception {
		BrowDeviceDgkgActivity a = open("000D6F0001B7", BrowDeviceDgkgActivity.class);
		a.findViewById(R.id.toggleButtonKg1).performClick();
		// The dimmer is switched on before its slider is moved.
		until("000D6F0001B7", "开");
		((SeekBar) a.findViewById(R.id.seekBarBright)).setProgress(40);
		// setProgress fires the slider listener as a drag would; the extra holds the brightness as
		// plain decimal text.
		Ui.until(() -> "40".equals(item("000D6F0001B7").get("extra")));
		assertEquals("40", ep("000D6F0001B7", 0).getString("epData"));
		// The reopened screen sets the slider from the stored value.
		assertEquals(40, ((SeekBar) open("000D6F0001B7", BrowDeviceDgkgActivity.class).findViewById(R.id.seekBarBright)).getProgress());
	}

	@Test
	public void lightSwitchesOnAndOff() throws Exception {
		BrowDeviceLightActivity a = open("000D6F0001C6", BrowDeviceLightActivity.class);
		a.findViewById(R.id.toggleButtonKg1).performClick();
		// Switching on puts "44FF" in the extra, and switching off puts "4400" on the gateway.
		assertEquals("44FF", until("000D6F0001C6", "开").get("extra"));
		a.findViewById(R.id.toggleButtonKg1).performClick();
		until("000D6F0001C6", "关");
		assertEquals("4400", ep("000D6F0001C6", 0).getString("epData"));
	}

	@Test
	public void lightDimsWhileOn() throws Exception {
		BrowDeviceLightActivity a = open("000D6F0001C6", BrowDeviceLightActivity.class);
		a.findViewById(R.id.toggleButtonKg1).performClick();
		// The light has to be on before the brightness slider is moved.
		until("000D6F0001C6", "开");
		((SeekBar) a.findViewById(R.id.seekBarBright)).setProgress(128);
		// The test expects the 128 setting to reach the extra as "4480".
		Ui.until(() -> "4480".equals(item("000D6F0001C6").get("extra")));
		assertEquals(128, ((SeekBar) open("000D6F0001C6", BrowDeviceLightActivity.class).findViewById(R.id.seekBarBright)).getProgress());
	}

	@Test
	public void lightTakesAColour() throws Exception {
		BrowDeviceLightActivity a = open("000D6F0001C6", BrowDeviceLightActivity.class);
		a.findViewById(R.id.toggleButtonKg1).performClick();
		until("000D6F0001C6", "开");
		((SeekBar) a.findViewById(R.id.seekBarR)).setProgress(255);
		// Only red is set, so after reopening red reads 255 and green 0.
		Ui.until(() -> "01FF0000".equals(item("000D6F0001C6").get("extra")));
		BrowDeviceLightActivity again = open("000D6F0001C6", BrowDeviceLightActivity.class);
		assertEquals(255, ((SeekBar) again.findViewById(R.id.seekBarR)).getProgress());
		assertEquals(0, ((SeekBar) again.findViewById(R.id.seekBarG)).getProgress());
	}

	@Test
	public void lightsSecondSwitchTurnsOnBothAndOff() throws Exception {
		BrowDeviceLightActivity a = open("000D6F0001C6", BrowDeviceLightActivity.class);
		// The second switch also turns the first one on at once, without waiting for the gateway.
		a.findViewById(R.id.toggleButtonKg2).performClick();
		assertTrue(checked(a, R.id.toggleButtonKg1));
		Ui.until(() -> "0901".equals(item("000D6F0001C6").get("extra")));
		assertEquals("0901", ep("000D6F0001C6", 0).getString("epData"));
		a.findViewById(R.id.toggleButtonKg2).performClick();
		// Turning the second switch off clears both switches, as the reopened screen shows.
		assertEquals("0900", until("000D6F0001C6", "关").get("extra"));
		BrowDeviceLightActivity again = open("000D6F0001C6", BrowDeviceLightActivity.class);
		assertEquals(Arrays.asList(false, false), Arrays.asList(checked(again, R.id.toggleButtonKg1), checked(again, R.id.toggleButtonKg2)));
	}

	@Test
	public void curtainOpensStopsAndCloses() throws Exception {
		BrowDeviceCurtainActivity a = open("000D6F0001C2", BrowDeviceCurtainActivity.class);
		a.findViewById(R.id.buttonOpen).performClick();
		until("000D6F0001C2", "开");
		a.findViewById(R.id.buttonAction).performClick();
		until("000D6F0001C2", "停");
		a.findViewById(R.id.buttonClose).performClick();
		until("000D6F0001C2", "关");
		// After closing, the gateway's endpoint holds "3".
		assertEquals("3", ep("000D6F0001C2", 0).getString("epData"));
		// back tells the caller (the room's list) to take the new state
		a.findViewById(R.id.imageButtonLeft).performClick();
		// The left image button acts as back, so the result code is RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void dimmingCurtainOpensFullyHalfAndCloses() throws Exception {
		BrowDeviceCurtain2Activity a = open("000D6F0001C3", BrowDeviceCurtain2Activity.class);
		a.findViewById(R.id.buttonOpen).performClick();
		until("000D6F0001C3", "全开");
		a.findViewById(R.id.buttonAction).performClick();
		// On this curtain the action button means half open, and the extra becomes "0132".
		assertEquals("0132", until("000D6F0001C3", "半开").get("extra"));
		a.findViewById(R.id.buttonClose).performClick();
		until("000D6F0001C3", "关");
	}

	@Test
	public void dimmingCurtainOpensAsFarAsTheSlider() throws Exception {
		BrowDeviceCurtain2Activity a = open("000D6F0001C3", BrowDeviceCurtain2Activity.class);
		((SeekBar) a.findViewById(R.id.seekBarBright)).setProgress(30);
		// The slider value becomes the opening percentage in the status text.
		until("000D6F0001C3", "开30%");
		assertEquals("011E", ep("000D6F0001C3", 0).getString("epData"));
		// The reopened screen restores the slider to 30.
		assertEquals(30, ((SeekBar) open("000D6F0001C3", BrowDeviceCurtain2Activity.class).findViewById(R.id.seekBarBright)).getProgress());
	}

	@Test
	public void doorLockOpensWithItsPassword() throws Exception {
		BrowDeviceDoorActivity a = open("000D6F0001C4", BrowDeviceDoorActivity.class);
		((EditText) a.findViewById(R.id.editTextKey)).setText("111111");
		// The wrong password is refused with a toast, which Ui.until waits for.
		a.findViewById(R.id.buttonOpen).performClick();
		Ui.until(() -> "密码验证失败!".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.editTextKey)).setText("123456");
		a.findViewById(R.id.buttonOpen).performClick();
		// the password checked, the app confirms and the lock reports it open
		Ui.until(() -> "开锁成功!".equals(ShadowToast.getTextOfLatestToast()));
		// After the unlock the status text reports it, and the gateway's endpoint holds "1".
		assertTrue(text(a, R.id.textViewStatus).contains("解锁"));
		assertEquals("1", ep("000D6F0001C4", 0).getString("epData"));
	}

	@Test
	public void doorLockAsksForAPassword() throws Exception {
		BrowDeviceDoorActivity a = open("000D6F0001C4", BrowDeviceDoorActivity.class);
		// An empty password field is refused with a message.
		assertEquals("密码不能为空", Ui.tap(a, R.id.buttonOpen));
	}

	@Test
	public void doorbellLinkageSwitchesOn() throws Exception {
		BrowDeviceDoorspeakActivity a = open("000D6F0001C7", BrowDeviceDoorspeakActivity.class);
		// Linkage starts off.
		assertFalse(checked(a, R.id.toggleButtonKg));
		a.findViewById(R.id.toggleButtonKg).performClick();
		until("000D6F0001C7", "联动:允许");
		assertTrue(checked(open("000D6F0001C7", BrowDeviceDoorspeakActivity.class), R.id.toggleButtonKg));
	}

	@Test
	public void movableSocketSwitchesOn() throws Exception {
		BrowDeviceYdczActivity a = open("000D6F0001C5", BrowDeviceYdczActivity.class);
		a.findViewById(R.id.toggleButtonKg1).performClick();
		// Switching on gives the extra "0001".
		assertEquals("0001", until("000D6F0001C5", "开").get("extra"));
		assertTrue(checked(open("000D6F0001C5", BrowDeviceYdczActivity.class), R.id.toggleButtonKg1));
	}

	@Test
	public void robotArmOpens() throws Exception {
		BrowDeviceRobotActivity a = open("000D6F0001BF", BrowDeviceRobotActivity.class);
		a.findViewById(R.id.buttonOpen).performClick();
		until("000D6F0001BF", "开");
		// Opening the arm leaves "02" on the gateway.
		assertEquals("02", ep("000D6F0001BF", 0).getString("epData"));
	}

	@Test
	public void gasDetectorIsDisarmedAndArmed() throws Exception {
		BrowDeviceHwActivity a = open("000D6F0001B5", BrowDeviceHwActivity.class);
		// The detector starts armed.
		assertTrue(checked(a, R.id.toggleButtonKg));
		a.findViewById(R.id.toggleButtonKg).performClick();
		until("000D6F0001B5", "撤防");
		// Arming is kept in epStatus, not epData.
		assertEquals("0", ep("000D6F0001B5", 0).getString("epStatus"));
		assertFalse(checked(open("000D6F0001B5", BrowDeviceHwActivity.class), R.id.toggleButtonKg));
	}

	@Test
	public void waterAlarmIsSpokenAndKeptAsAMessage() throws Exception {
		// Sets up the app's local database through Ui.localDb before the tab is opened.
		Ui.localDb();
		smart();
		// The gateway reports the alarm unprompted, as a device would, with no action in the app.
		gateway.report(GW, "000D6F0001B3", "14", "1");
		// getiPushMsg counts messages kept by the app; one alarm gives 1.
		Ui.until(() -> Ui.app().getiPushMsg() == 1);
		// The alarm is stored in the pushmsg table of the database at getSysDB, opened read-only
		// and closed afterwards.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Ui.app().getSysDB(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select rb, message from pushmsg", null)) {
			c.moveToFirst();
			// Joins the rb and message columns with a space, so one assertion checks both.
			assertEquals("智能报警 主卧水浸探测器报警", c.getString(0) + " " + c.getString(1));
		}
		db.close();
	}

	@Test
	public void waterAlarmIsCleared() throws Exception {
		smart();
		gateway.report(GW, "000D6F0001B3", "14", "1");
		// The report sets the extra to "1" before the screen is opened.
		Ui.until(() -> "1".equals(item("000D6F0001B3").get("extra")));
		// The message button clears the alarm in the app and on the gateway.
		open("000D6F0001B3", BrowDeviceWaterActivity.class).findViewById(R.id.buttonMsg).performClick();
		Ui.until(() -> "0".equals(item("000D6F0001B3").get("extra")));
		assertEquals("0", ep("000D6F0001B3", 0).getString("epData"));
	}

	@Test
	public void smokeAlarmsAreClearedAndNotSpokenAgain() throws Exception {
		Ui.localDb();
		smart();
		gateway.report(GW, "000D6F0001B6", "14", "0001"); // type 43
		until("000D6F0001B6", "报警");
		open("000D6F0001B6", BrowDeviceYwActivity.class).findViewById(R.id.buttonMsg).performClick();
		until("000D6F0001B6", "正常");
		assertEquals("0000", ep("000D6F0001B6", 0).getString("epData"));
		gateway.report(GW, "000D6F0001B4", "14", "1"); // type 07
		Ui.until(() -> "1".equals(item("000D6F0001B4").get("extra")));
		open("000D6F0001B4", BrowDeviceYwActivity.class).findViewById(R.id.buttonMsg).performClick();
		Ui.until(() -> "0".equals(item("000D6F0001B4").get("extra")));
		// After two alarms and two clears the count is 2, so clearing adds no message.
		assertEquals(2, Ui.app().getiPushMsg());
	}

	@Test
	public void sirenSoundsTheAlarmAndIsCleared() throws Exception {
		BrowDeviceSgbjActivity a = open("000D6F0001B1", BrowDeviceSgbjActivity.class);
		a.findViewById(R.id.buttonMsg2).performClick();
		until("000D6F0001B1", "火警");
		a.findViewById(R.id.buttonClear).performClick();
		until("000D6F0001B1", "正常");
		// Clearing leaves "00" on the gateway.
		assertEquals("00", ep("000D6F0001B1", 0).getString("epData"));
	}

	@Test
	public void thermometerShowsTemperatureAndHumidity() throws Exception {
		BrowDeviceWsdActivity a = open("000D6F0001A3", BrowDeviceWsdActivity.class);
		assertEquals("温湿度传感器", text(a, R.id.textTitle));
		// contains is used because the fields hold more than the bare number.
		assertTrue(text(a, R.id.textViewWd).contains("26"));
		assertTrue(text(a, R.id.textViewSd).contains("55"));
	}

	@Test
	public void lightSensorShowsEachNewReading() throws Exception {
		BrowDeviceGzActivity a = open("000D6F0001BD", BrowDeviceGzActivity.class);
		// The first reading, 320, comes from the gateway.
		Ui.until(() -> text(a, R.id.textViewGz).contains("320"));
		gateway.report(GW, "000D6F0001BD", "14", "450");
		// A new report updates the open screen without reopening it.
		Ui.until(() -> text(a, R.id.textViewGz).contains("450"));
	}

	@Test
	public void deviceIsRenamed() throws Exception {
		BrowDeviceKg1Activity a = open("000D6F0001A1", BrowDeviceKg1Activity.class);
		menu(a, R.id.menuName);
		typeName("客厅主灯");
		Ui.until(() -> "客厅主灯".equals(item("000D6F0001A1").get("name")));
		Ui.until(() -> "客厅主灯".equals(text(a, R.id.textTitle)));
		// The new name also reaches the gateway's device record.
		assertEquals("客厅主灯", gateway.device(GW, "000D6F0001A1").getString("name"));
	}

	@Test
	public void deviceMovesToAnotherRoom() throws Exception {
		BrowDeviceWsdActivity a = open("000D6F0001A3", BrowDeviceWsdActivity.class);
		menu(a, R.id.menuArea);
		// The area menu starts the room picker for a result; the test supplies the picker's answer
		// instead of running it.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(YzareaActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RoomId", "1").putExtra("RoomMc", "客厅"));
		Ui.until(() -> "客厅".equals(item("000D6F0001A3").get("roommc")));
		assertEquals("区域:客厅", text(a, R.id.textViewArea));
		// The room id from the picker is stored on the gateway as roomID.
		assertEquals("1", gateway.device(GW, "000D6F0001A3").getString("roomID"));
	}

	/** The infrared transmitter's keys, as the screen draws them. */
	private static List<String> keys(BrowDeviceHwzfActivity a) {
		return texts(a.findViewById(R.id.layoutHwzf));
	}

	@Test
	public void infraredKeysAreShownAndSent() throws Exception {
		BrowDeviceHwzfActivity a = open("000D6F0001BE", BrowDeviceHwzfActivity.class);
		// The keys load after the screen opens, so the test waits for both, in this order.
		Ui.until(() -> keys(a).equals(Arrays.asList("电视开关", "音量加")));
		ArrayList<View> buttons = new ArrayList<>();
		// Finds the key's button by its visible text.
		a.findViewById(R.id.layoutHwzf).findViewsWithText(buttons, "音量加", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		// Sending that key leaves "2002" in the gateway's epData.
		Ui.until(() -> "2002".equals(ep("000D6F0001BE", 0).getString("epData")));
	}

	@Test
	public void infraredKeyIsDeletedByName() throws Exception {
		BrowDeviceHwzfActivity a = open("000D6F0001BE", BrowDeviceHwzfActivity.class);
		Ui.until(() -> keys(a).size() == 2);
		menu(a, R.id.menuDel);
		typeName("电视开关");
		Ui.until(() -> keys(a).equals(Arrays.asList("音量加")));
		// Deleting by name leaves one key in the gateway's ir list.
		assertEquals(1, gateway.device(GW, "000D6F0001BE").getJSONArray("ir").size());
	}

	@Test
	public void infraredKeyIsLearntSavedAndShown() throws Exception {
		BrowDeviceHwzfActivity a = open("000D6F0001BE", BrowDeviceHwzfActivity.class);
		Ui.until(() -> keys(a).size() == 2);
		// The set button starts SetHwzfActivity for a result; the test builds that screen from the
		// recorded intent.
		a.findViewById(R.id.buttonSet).performClick();
		Intent set = shadowOf(a).getNextStartedActivityForResult().intent;
		SetHwzfActivity s = Robolectric.buildActivity(SetHwzfActivity.class, set).setup().get();
		((EditText) s.findViewById(R.id.editTextBh)).setText("3");
		((EditText) s.findViewById(R.id.editTextMc)).setText("频道加");
		// Learning sends key number 3, which the gateway stores as "003".
		s.findViewById(R.id.buttonStudy).performClick();
		Ui.until(() -> gateway.device(GW, "000D6F0001BE").getJSONArray("learnt") != null);
		assertEquals("003", gateway.device(GW, "000D6F0001BE").getJSONArray("learnt").getString(0));
		assertEquals("保存成功", Ui.tap(s, R.id.buttonOk));
		// Confirming the saved dialog closes the set screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(s.isFinishing());
		// Robolectric does not link the two screens, so the set screen's result is handed back by
		// hand.
		shadowOf(a).receiveResult(set, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The learnt key is added after the existing two.
		Ui.until(() -> keys(a).equals(Arrays.asList("电视开关", "音量加", "频道加")));
	}

	@Test
	public void unlearntInfraredKeyIsSavedOnlyWhenConfirmed() throws Exception {
		smart();
		// Builds the set screen directly with the extras the IR screen would pass.
		Intent set = new Intent().putExtra("Sbid", "000D6F0001BE").putExtra("Brand", "物联").putExtra("Type", "22");
		SetHwzfActivity s = Robolectric.buildActivity(SetHwzfActivity.class, set).setup().get();
		((EditText) s.findViewById(R.id.editTextBh)).setText("4");
		((EditText) s.findViewById(R.id.editTextMc)).setText("静音");
		// Without learning, OK only asks for confirmation.
		assertEquals("按键未学习，是否确定保存?", Ui.tap(s, R.id.buttonOk));
		// Nothing is saved until that is confirmed, so the gateway still has two keys.
		assertEquals(2, gateway.device(GW, "000D6F0001BE").getJSONArray("ir").size());
	}

	@Test
	public void sceneSwitchKeyIsGivenAScene() throws Exception {
		// Keeps the controller, so this screen can later be ended as the system would end it.
		ActivityController<BrowDeviceSceneActivity> screen = started("000D6F0001C1", BrowDeviceSceneActivity.class);
		BrowDeviceSceneActivity a = screen.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutEp2).getVisibility());
		// Key 2's row is visible and key 3's is not.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layoutEp3).getVisibility());
		a.findViewById(R.id.buttonEp1).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		SceneActivity scenes = Robolectric.buildActivity(SceneActivity.class, pick).setup().get();
		// The scene picker loads its rows after opening; two scenes are expected.
		Ui.until(() -> rows(scenes).getCount() == 2);
		// Row index 1 is the scene 离家, which has id 2.
		rows(scenes).getView(1, null, null).findViewById(R.id.layoutItem).performClick();
		scenes.findViewById(R.id.buttonOk).performClick();
		shadowOf(a).receiveResult(pick, shadowOf(scenes).getResultCode(), shadowOf(scenes).getResultIntent());
		assertEquals("离家", text(a, R.id.textEp1));
		// The chosen scene's id is kept as the key button's tag.
		assertEquals(2, a.findViewById(R.id.buttonEp1).getTag());
		menu(a, R.id.menuSave);
		Ui.until(() -> ShadowDialog.getLatestDialog() != null);
		// Saving reports success in a dialog; its OK closes the screen.
		assertEquals("配置保存成功", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(a.isFinishing());
		// Ends the first screen completely before the device is opened again.
		screen.pause().stop().destroy();
		BrowDeviceSceneActivity again = open("000D6F0001C1", BrowDeviceSceneActivity.class);
		// The new screen loads the saved scene assignment from the gateway.
		Ui.until(() -> text(again, R.id.textEp1).equals("离家"));
		assertEquals(2, again.findViewById(R.id.buttonEp1).getTag());
	}

	/** The rows of a screen's list (its XListView adds a header and a footer). */
	private static ListAdapter rows(Activity a) {
		ListView list = a.findViewById(R.id.listViewZl);
		// Before the list has an adapter this gives an empty one, so counts read 0 while waiting;
		// otherwise it unwraps the header adapter so index 0 is the first data row.
		return list.getAdapter() == null ? new ArrayAdapter<String>(a, 0) : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps a row of a picker, then OK; returns what the picker gives back. */
	private static String pick(Activity a, int row, String key) throws Exception {
		// Waits until the requested row exists.
		Ui.until(() -> rows(a).getCount() > row);
		rows(a).getView(row, null, null).findViewById(R.id.layoutItem).performClick();
		a.findViewById(R.id.buttonOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Returns the extra under key from the picker's result.
		return shadowOf(a).getResultIntent().getStringExtra(key);
	}

	@Test
	public void brandIsPicked() throws Exception {
		// Row 1 of the brand picker is 南京物联.
		assertEquals("南京物联", pick(Robolectric.buildActivity(SelBrandActivity.class, new Intent()).setup().get(), 1, "Mc"));
	}

	@Test
	public void pickerAsksForAChoice() throws Exception {
		SelBrandActivity a = Robolectric.buildActivity(SelBrandActivity.class, new Intent()).setup().get();
		Ui.until(() -> rows(a).getCount() == 3);
		// OK with no row chosen is refused.
		assertEquals("请先选择项目", Ui.tap(a, R.id.buttonOk));
	}

	@Test
	public void deviceKindIsPicked() throws Exception {
		// Row 4 of the device-kind picker is 窗帘.
		assertEquals("窗帘", pick(Robolectric.buildActivity(SelSbrbActivity.class, new Intent()).setup().get(), 4, "Mc"));
	}

	@Test
	public void iconIsPicked() throws Exception {
		Intent in = new Intent().putExtra("Rb", "scene");
		// Rb "scene" gives the scene icons, and row 0 is scene0.
		assertEquals("scene0", pick(Robolectric.buildActivity(SelIconActivity.class, in).setup().get(), 0, "Icon"));
	}

	@Test
	public void switchPanelShowsItsPlaceBrandAndState() throws Exception {
		Intent in = new Intent().putExtra("Sbid", "000D6F0001A1").putExtra("Brand", "物联").putExtra("Mc", "客厅灯")
				.putExtra("Area", "客厅");
		BrowDeviceActivity a = Robolectric.buildActivity(BrowDeviceActivity.class, in).setup().get();
		assertEquals("客厅灯", text(a, R.id.textTitle));
		// Each extra is shown with its prefix.
		assertEquals("位置:客厅", text(a, R.id.textViewArea));
		assertEquals("品牌:物联", text(a, R.id.textViewBrand));
	}

	@Test
	public void switchPanelToggleSwitchesSceneThreeOnAndOff() throws Exception {
		smart();
		// Creates a scene through the SDK directly; the test then waits for the scene with id "3"
		// to appear in the app.
		NetSDK.sendSetSceneMsg(GW, "1", "", "观影", "1", "");
		Ui.until(() -> scene("3") != null);
		Intent in = new Intent().putExtra("Sbid", "000D6F0001A1").putExtra("Brand", "物联").putExtra("Mc", "客厅灯")
				.putExtra("Area", "客厅");
		BrowDeviceActivity a = Robolectric.buildActivity(BrowDeviceActivity.class, in).setup().get();
		a.findViewById(R.id.toggleButtonKg).performClick();
		// The toggle sets that scene's status to "2", and toggling again sets it back to "1".
		Ui.until(() -> "2".equals(scene("3").getStatus()));
		a.findViewById(R.id.toggleButtonKg).performClick();
		Ui.until(() -> "1".equals(scene("3").getStatus()));
	}

	/** The app's copy of a gateway scene. */
	private static SceneInfo scene(String id) {
		// Searches the app's scene list by id; gives null when there is no match.
		for (Object s : ((MyApplication) RuntimeEnvironment.getApplication()).getListScene()) {
			if (((SceneInfo) s).getSceneID().equals(id)) {
				return (SceneInfo) s;
			}
		}
		return null;
	}

	@Test
	public void houseDevicesAreSaved() throws Exception {
		Session.login("13800000002", "123456");
		// A plain FragmentActivity hosts CenterActivity, which is added as a fragment.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CenterActivity()).commitNow();
		// The settings entry starts SetHouseDeviceActivity, which is then built from the recorded
		// intent.
		host.findViewById(R.id.layoutSysset).performClick();
		Intent in = shadowOf(host).getNextStartedActivity();
		SetHouseDeviceActivity a = Robolectric.buildActivity(SetHouseDeviceActivity.class, in).setup().get();
		// The form loads the house's gateway id from the server.
		Ui.until(() -> text(a, R.id.editTextWlgwid).equals(GW));
		// Keeps the original serial so that it can be restored at the end.
		String devsn = text(a, R.id.editTextDevsn);
		((EditText) a.findViewById(R.id.editTextDevsn)).setText("ZG-0099");
		assertEquals("房屋设备资料保存成功", Ui.tap(a, R.id.buttonOk));
		// Concatenates the two columns in SQL, so one assertion checks both.
		assertEquals("ZG-0099 " + GW, Backend.row("select devsn || ' ' || wlgwid s from house"
				+ " where plotbh='100002' and bh='2-1-301'").get("s"));
		// Puts the house row back, since the database is shared by the other tests in this class.
		Backend.update("update house set devsn=? where plotbh='100002' and bh='2-1-301'", devsn);
	}
}

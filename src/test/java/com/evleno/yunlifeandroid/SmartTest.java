/*
 * Exercises the smart-home tab and its settings screens against a GatewayPeer listening on a port
 * handed to the gateway SDK through a system property. Before each test the property is set, the
 * user logs in and the tab is opened; the test then waits until the device strip shows 28 texts
 * and the scene pager 2. After each test the peer is stopped and the test waits until the SDK
 * reports the gateway disconnected. Screens are built with Ui.start, and started takes the intent
 * a screen launched. result passes a finished screen's result back to the screen that started it,
 * chaining the pickers as the app does. Changes are checked in the screens' rows and in the
 * application's lists of devices, scenes and tasks, which change once the gateway answers.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Tabs.texts;
import static com.evleno.yunlifeandroid.Ui.app;
import static com.evleno.yunlifeandroid.Ui.menu;
import static com.evleno.yunlifeandroid.Ui.message;
import static com.evleno.yunlifeandroid.Ui.row;
import static com.evleno.yunlifeandroid.Ui.rows;
import static com.evleno.yunlifeandroid.Ui.start;
import static com.evleno.yunlifeandroid.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.sdk.BasicNetSDK;

import gateway.GatewayPeer;

/**
 * The 智能 tab of the seeded smart-home owner, with the gateway stand-in
 * running: rooms, devices and cameras, scenes and their tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartTest {
	@Rule
	public final Backend backend = new Backend();

	/**
	 * Started anew for each test and stopped after it.
	 */
	private GatewayPeer gateway;
	/**
	 * Root view of the smart tab, opened before each test.
	 */
	private View tab;

	@Before
	public void openTheTab() throws Exception {
		gateway = GatewayPeer.start(0);
		// The property carries the peer's port and is set before login and before the tab opens,
		// so whatever connects from them is pointed at this peer.
		System.setProperty("talletro.wan.port", String.valueOf(gateway.getPort()));
		Session.login("13800000002", "123456");
		tab = Tabs.open("tabsmart", SmartActivity.class);
		// 28 device-strip texts and 2 scene names mean both the devices and the scenes have
		// arrived.
		Ui.until(() -> texts(tab.findViewById(R.id.layoutSbrb)).size() == 28
				&& texts(tab.findViewById(R.id.viewPagerScene)).size() == 2);
	}

	@After
	public void stop() throws Exception {
		gateway.stop();
		// The next test's setup starts only once the gateway with this id reads as disconnected.
		Ui.until(() -> !BasicNetSDK.isConnected("50A2B3C4D5E6"));
	}

	private static Intent started(Activity a) {
		// Takes the next started intent off the queue; null when the activity started nothing
		// more.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void result(Activity caller, Intent start, Activity done) {
		// The screen that finished supplies the result code and intent; the caller receives them
		// against the intent that started it.
		shadowOf(caller).receiveResult(start, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** One view of each row, as the list draws it. */
	private static List<String> column(Activity a, int id) {
		// Each row is drawn through Ui.row and the text of the view with the given id is read, in
		// list order.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(a); i++) {
			out.add(((TextView) row(a, i).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static Map<String, Object> device(String name) {
		// First device whose "name" equals the given one, or null when the app has none by that
		// name.
		for (HashMap<String, Object> d : app().getListDevice()) {
			if (d.get("name").equals(name)) {
				return d;
			}
		}
		return null;
	}

	private static String sceneStatus(String id) {
		// Status of the scene with the given ID as the app last learned it; the tests compare it
		// with "1" and "2", and null means no such scene.
		for (Object s : app().getListScene()) {
			if (((SceneInfo) s).getSceneID().equals(id)) {
				return ((SceneInfo) s).getStatus();
			}
		}
		return null;
	}

	@Test
	public void theTabShowsTheRoomsTheDevicesWithTheirStateAndTheScenes() {
		// the gateway's devices and the camera cloud's cameras
		assertTrue(new HashSet<>(texts(tab.findViewById(R.id.layoutSbrb))).containsAll(Arrays.asList("客厅灯", "大门门磁",
				"温湿度传感器", "客厅摄像头", "门口摄像头", "报警主机")));
		assertEquals(Arrays.asList("客厅", "主卧"), texts(tab.findViewById(R.id.layoutArea)));
		assertEquals(Arrays.asList("回家", "离家"), texts(tab.findViewById(R.id.viewPagerScene)));
		assertEquals("客厅", device("客厅灯").get("roommc"));
		// Device statuses are texts built from the gateway's reports, switch state, arm state or
		// temperature and humidity.
		assertEquals("开关1:开", device("客厅灯").get("status"));
		assertEquals("布防", device("大门门磁").get("status"));
		assertEquals("温度:26℃  |  湿度:55%RH", device("温湿度传感器").get("status"));

		// a room opens its devices
		Activity host = (Activity) app().getmTabHost().getContext();
		// Rooms carry their id as tag, so tag "1" is the 客厅 room.
		tab.findViewById(R.id.layoutArea).findViewWithTag("1").performClick();
		Intent room = started(host);
		assertEquals(DeviceActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("1 客厅", room.getStringExtra("RoomId") + " " + room.getStringExtra("RoomMc"));
	}

	@Test
	public void tappingASceneRunsItOnTheGateway() throws Exception {
		// 回家 is on: a tap switches it off, the next runs it (its task disarms the door sensor,
		// then turns the light on); 离家 turns the light off and arms the door sensor
		View home = tab.findViewById(R.id.viewPagerScene).findViewWithTag(0);
		View leave = tab.findViewById(R.id.viewPagerScene).findViewWithTag(1);
		home.performClick();
		// The first tap leaves 回家 with status "1"; the second runs it, giving status "2" and a
		// disarmed door sensor.
		Ui.until(() -> "1".equals(sceneStatus("1")));
		home.performClick();
		Ui.until(() -> "2".equals(sceneStatus("1")) && "撤防".equals(device("大门门磁").get("status")));
		leave.performClick();
		Ui.until(() -> "2".equals(sceneStatus("2")) && "布防".equals(device("大门门磁").get("status"))
				&& "开关1:关".equals(device("客厅灯").get("status")));
	}

	@Test
	public void roomsAreAddedRenamedAndDeletedOnTheGateway() throws Exception {
		// as a device screen opens the room picker
		YzareaActivity rooms = start(YzareaActivity.class, new Intent());
		Ui.until(() -> column(rooms, R.id.textViewItemMc).equals(Arrays.asList("客厅", "主卧")));
		menu(rooms, R.id.menuAdd);
		SetYzareaActivity add = start(SetYzareaActivity.class, started(rooms));
		// Ui.tap returns the message the tap produced; an empty name is refused before anything is
		// sent.
		assertEquals("名称不能为空", Ui.tap(add, R.id.buttonOk));
		type(add, R.id.editTextMc, "书房");
		assertEquals("保存成功", Ui.tap(add, R.id.buttonOk));
		Ui.until(() -> column(rooms, R.id.textViewItemMc).equals(Arrays.asList("客厅", "主卧", "书房")));
		// The tab's room strip picks up the new room as well.
		assertEquals(Arrays.asList("客厅", "主卧", "书房"), texts(tab.findViewById(R.id.layoutArea)));

		// The new room, third row, is selected by its radio button before editing; the edit intent
		// carries its id, 3.
		row(rooms, 2).findViewById(R.id.radioXz).performClick();
		menu(rooms, R.id.menuEdit);
		Intent edit = started(rooms);
		assertEquals("3", edit.getStringExtra("Id"));
		SetYzareaActivity rename = start(SetYzareaActivity.class, edit);
		type(rename, R.id.editTextMc, "儿童房");
		assertEquals("保存成功", Ui.tap(rename, R.id.buttonOk));
		Ui.until(() -> texts(tab.findViewById(R.id.layoutArea)).equals(Arrays.asList("客厅", "主卧", "儿童房")));

		// Waits for the picker to have all three rows redrawn before selecting again.
		Ui.until(() -> column(rooms, R.id.textViewItemMc).size() == 3);
		row(rooms, 2).findViewById(R.id.radioXz).performClick();
		menu(rooms, R.id.menuDel);
		// Both the tab and the picker must drop the deleted room.
		Ui.until(() -> texts(tab.findViewById(R.id.layoutArea)).equals(Arrays.asList("客厅", "主卧"))
				&& column(rooms, R.id.textViewItemMc).equals(Arrays.asList("客厅", "主卧")));
		// the picker returns the chosen room
		row(rooms, 1).findViewById(R.id.radioXz).performClick();
		// Confirming finishes the picker with the selected room's id and name.
		rooms.findViewById(R.id.buttonOk).performClick();
		assertEquals("2 主卧", shadowOf(rooms).getResultIntent().getStringExtra("RoomId") + " "
				+ shadowOf(rooms).getResultIntent().getStringExtra("RoomMc"));
	}

	/** The user comes back to the tab: the tab host attaches it again. */
	private static void backToTheTab() {
		// The tab's fragment is found in the host's fragment manager by its tag.
		FragmentManager fm = ((FragmentActivity) app().getmTabHost().getContext()).getSupportFragmentManager();
		Fragment smart = fm.findFragmentByTag("tabsmart");
		// Detaching then attaching destroys and rebuilds the fragment's views, so it reads the
		// app's lists again; commitNow runs each step at once, in this order.
		fm.beginTransaction().detach(smart).commitNow();
		fm.beginTransaction().attach(smart).commitNow();
	}

	private static Intent scenes(String rb) {
		// Rb picks the scene screen's mode: "1" manages scenes with add, edit, delete and task
		// menus, "2" is a picker titled "选择场景" that returns a scene.
		return new Intent().putExtra("Rb", rb);
	}

	@Test
	public void scenesAreAddedRenamedAndDeletedOnTheGateway() throws Exception {
		// as the settings open it
		SceneActivity scenes = start(SceneActivity.class, scenes("1"));
		Ui.until(() -> column(scenes, R.id.textViewItemMc).equals(Arrays.asList("回家", "离家")));
		menu(scenes, R.id.menuAdd);
		SetSceneActivity add = start(SetSceneActivity.class, started(scenes));
		assertEquals("名称不能为空", Ui.tap(add, R.id.buttonOk));
		type(add, R.id.editTextMc, "观影");
		assertEquals("保存成功", Ui.tap(add, R.id.buttonOk));
		Ui.until(() -> column(scenes, R.id.textViewItemMc).equals(Arrays.asList("回家", "离家", "观影")));

		// a tap on a row opens it for renaming
		row(scenes, 2).findViewById(R.id.layoutItem).performClick();
		Intent edit = started(scenes);
		assertEquals("3", edit.getStringExtra("Id"));
		SetSceneActivity rename = start(SetSceneActivity.class, edit);
		type(rename, R.id.editTextMc, "影院");
		assertEquals("保存成功", Ui.tap(rename, R.id.buttonOk));
		Ui.until(() -> column(scenes, R.id.textViewItemMc).equals(Arrays.asList("回家", "离家", "影院")));

		// 回家 goes with its task
		row(scenes, 0).findViewById(R.id.radioXz).performClick();
		menu(scenes, R.id.menuDel);
		Ui.until(() -> column(scenes, R.id.textViewItemMc).equals(Arrays.asList("离家", "影院")));
		// the screen drops the row at once; the app's scenes, which the tab shows, once the gateway answers
		Ui.until(() -> app().getListScene().size() == 2);
		// The tab is rebuilt so its scene pager reads the app's updated list.
		backToTheTab();
		Ui.until(() -> texts(tab.findViewById(R.id.viewPagerScene)).equals(Arrays.asList("离家", "影院")));
	}

	@Test
	public void aDeletedScenesTaskDoesNotPassToTheNextSceneWithItsId() throws Exception {
		SceneActivity scenes = start(SceneActivity.class, scenes("1"));
		Ui.until(() -> rows(scenes) == 2);
		// 离家 (2) goes with its task
		row(scenes, 1).findViewById(R.id.radioXz).performClick();
		menu(scenes, R.id.menuDel);
		Ui.until(() -> rows(scenes) == 1 && app().getListScene().size() == 1);
		// the next scene is given id 2 again, and opens with no task
		menu(scenes, R.id.menuAdd);
		SetSceneActivity add = start(SetSceneActivity.class, started(scenes));
		type(add, R.id.editTextMc, "会客");
		assertEquals("保存成功", Ui.tap(add, R.id.buttonOk));
		Ui.until(() -> column(scenes, R.id.textViewItemMc).equals(Arrays.asList("回家", "会客")));
		row(scenes, 1).findViewById(R.id.radioXz).performClick();
		menu(scenes, R.id.menuTask);
		Intent open = started(scenes);
		// SceneId "2" with an empty ProgramId: the reused id brings no task from the deleted
		// scene.
		assertEquals("2 ", open.getStringExtra("SceneId") + " " + open.getStringExtra("ProgramId"));
	}

	@Test
	public void aSwitchKeyPicksAScene() throws Exception {
		// Picker mode, as a switch key's settings open it.
		SceneActivity picker = start(SceneActivity.class, scenes("2"));
		Ui.until(() -> rows(picker) == 2);
		assertEquals("选择场景", ((TextView) picker.findViewById(R.id.textTitle)).getText().toString());
		row(picker, 1).findViewById(R.id.radioXz).performClick();
		picker.findViewById(R.id.buttonOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Id and name are joined so one assertion checks both.
		assertEquals("2 离家", shadowOf(picker).getResultIntent().getStringExtra("SceneId") + " "
				+ shadowOf(picker).getResultIntent().getStringExtra("SceneMc"));
	}

	/** Adds one action on a device to the task screen through the task and device pickers. */
	private static void addAction(TaskActivity task, String device, boolean on, String delay) throws Exception {
		// The add menu starts the action screen, whose intent is kept to return its result to the
		// task screen.
		menu(task, R.id.menuAdd);
		Intent open = started(task);
		SetTaskActivity set = start(SetTaskActivity.class, open);
		// The device button starts the device picker; its intent is kept for handing back the
		// choice.
		set.findViewById(R.id.buttonSel).performClick();
		Intent pick = started(set);
		SelYzsbActivity devices = start(SelYzsbActivity.class, pick);
		// The device list loads asynchronously; the wanted device must be there before its row
		// index is taken.
		Ui.until(() -> column(devices, R.id.textViewItemMc).contains(device));
		XListView list = devices.findViewById(R.id.listViewZl);
		int i = column(devices, R.id.textViewItemMc).indexOf(device);
		list.performItemClick(row(devices, i), i + 1, i); // below the list's header
		result(set, pick, devices);
		((ToggleButton) set.findViewById(R.id.toggleButtonKg)).setChecked(on);
		type(set, R.id.editTextDelay, delay);
		set.findViewById(R.id.buttonOk).performClick();
		// The finished action is passed to the task screen, which adds it as a row.
		result(task, open, set);
	}

	@Test
	public void aScenesTaskIsReadEditedAndSavedOnTheGateway() throws Exception {
		SceneActivity scenes = start(SceneActivity.class, scenes("1"));
		Ui.until(() -> rows(scenes) == 2);
		row(scenes, 0).findViewById(R.id.radioXz).performClick();
		menu(scenes, R.id.menuTask);
		// 回家's task is read from the gateway first
		Intent[] open = new Intent[1];
		// The scene screen starts the task screen only after the gateway has answered, so the test
		// waits for the intent.
		Ui.until(() -> (open[0] = started(scenes)) != null);
		TaskActivity task = start(TaskActivity.class, open[0]);
		Ui.until(() -> rows(task) == 2);
		assertEquals(Arrays.asList("客厅灯", "大门门磁"), column(task, R.id.textViewItemMc));
		assertEquals(Arrays.asList("客厅", "客厅"), column(task, R.id.textViewItemArea));
		assertEquals(Arrays.asList("开", "撤防"), column(task, R.id.textViewItemStatus));
		// The light runs after a 1 s delay; an empty delay means none.
		assertEquals(Arrays.asList("1", ""), column(task, R.id.textViewItemDelay));
		// coming home now arms the door sensor ...
		row(task, 1).findViewById(R.id.radioXz).performClick();
		menu(task, R.id.menuEdit);
		Intent edit = started(task);
		SetTaskActivity set = start(SetTaskActivity.class, edit);
		// For the door sensor the toggle is labelled 布防, so checking it arms the sensor.
		assertEquals("布防:", ((TextView) set.findViewById(R.id.textKg)).getText().toString());
		((ToggleButton) set.findViewById(R.id.toggleButtonKg)).setChecked(true);
		set.findViewById(R.id.buttonOk).performClick();
		result(task, edit, set);
		// ... leaves the light alone, and turns it off after 3 s
		row(task, 0).findViewById(R.id.radioXz).performClick();
		menu(task, R.id.menuDel);
		// The light's action is removed and then added again as off after 3 s.
		Ui.until(() -> rows(task) == 1);
		addAction(task, "客厅灯", false, "3");
		assertEquals(Arrays.asList("布防", "关"), column(task, R.id.textViewItemStatus));
		menu(task, R.id.menuSave);
		// Saving is acknowledged by a message once the gateway accepts the task.
		Ui.until(() -> message().equals("任务配置保存成功"));

		// read again, the gateway gives the saved task
		menu(scenes, R.id.menuTask);
		Ui.until(() -> (open[0] = started(scenes)) != null);
		TaskActivity again = start(TaskActivity.class, open[0]);
		Ui.until(() -> rows(again) == 2);
		// Read back from the gateway, the sensor's action comes first, then the re-added light.
		assertEquals(Arrays.asList("大门门磁", "客厅灯"), column(again, R.id.textViewItemMc));
		assertEquals(Arrays.asList("布防", "关"), column(again, R.id.textViewItemStatus));
		assertEquals(Arrays.asList("", "3"), column(again, R.id.textViewItemDelay));
	}

	@Test
	public void aNewScenesTaskRunsWhenTheSceneIsSwitchedOn() throws Exception {
		SceneActivity scenes = start(SceneActivity.class, scenes("1"));
		Ui.until(() -> rows(scenes) == 2);
		menu(scenes, R.id.menuAdd);
		SetSceneActivity add = start(SetSceneActivity.class, started(scenes));
		type(add, R.id.editTextMc, "睡眠");
		assertEquals("保存成功", Ui.tap(add, R.id.buttonOk));
		Ui.until(() -> rows(scenes) == 3);
		row(scenes, 2).findViewById(R.id.radioXz).performClick();
		menu(scenes, R.id.menuTask);
		// no task yet: the task screen opens empty
		TaskActivity task = start(TaskActivity.class, started(scenes));
		assertEquals(0, rows(task));
		addAction(task, "客厅灯", false, "");
		// The app's task count is taken before saving so the new task shows as one more.
		int programs = app().getListTask().size();
		menu(task, R.id.menuSave);
		Ui.until(() -> message().equals("任务配置保存成功"));
		// the created task is known to the app once the gateway answers: the task screen reads it back
		Ui.until(() -> app().getListTask().size() == programs + 1);
		menu(scenes, R.id.menuTask);
		Intent[] open = new Intent[1];
		Ui.until(() -> (open[0] = started(scenes)) != null);
		TaskActivity again = start(TaskActivity.class, open[0]);
		// The task screen reads the saved action back from the gateway.
		Ui.until(() -> rows(again) == 1);

		backToTheTab();
		// The rebuilt tab lists the new scene third, with tag 2.
		Ui.until(() -> texts(tab.findViewById(R.id.viewPagerScene)).size() == 3);
		tab.findViewById(R.id.viewPagerScene).findViewWithTag(2).performClick();
		// Switching on the new scene runs its task, which turns the light off.
		Ui.until(() -> "开关1:关".equals(device("客厅灯").get("status")));
	}

	@Test
	public void aTaskActionNeedsADevice() throws Exception {
		// Every extra is empty, as for a new action with no device chosen yet.
		SetTaskActivity set = start(SetTaskActivity.class, new Intent().putExtra("Id", "").putExtra("Mc", "")
				.putExtra("Area", "").putExtra("Epdata", "").putExtra("Delay", "").putExtra("Type", "")
				.putExtra("Ep", ""));
		assertEquals("请选择设备", Ui.tap(set, R.id.buttonOk));
	}

	@Test
	public void theTabsAdPaysCoins() throws Exception {
		// The balance is read before the tap so the award is checked as 3 more coins.
		int gold = Backend.count("select gold from mwuser where bh='13800000002'");
		Fragment smart = ((FragmentActivity) tab.getContext()).getSupportFragmentManager().findFragmentByTag("tabsmart");
		((View) ReflectionHelpers.getField(smart, "imageViewAd1")).performClick();
		Ui.until(() -> Backend.count("select gold from mwuser where bh='13800000002'") == gold + 3);
	}
}

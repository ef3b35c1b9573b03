/*
 * Drives the door-key screens of the door tab end to end against the test backend, from logging in
 * and tapping a tile to a door opening. Bluetooth Low Energy devices are faked by feeding each
 * running scan callback a device with a given name, address and signal strength. The list helpers
 * count a header and a footer around the key rows. VideoDoor puts itself between the phone's GATT
 * callback and the shadow connection. It plays the door side of the unlock exchange and answers
 * each complete command with a notification.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import com.ixnera.fvbleunlocklib.FVBLEUnlock;

import app.ble.PacketCodec;
import internal.ble.core.BleManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** The door keys of the 门禁 tab: 智果 gates and house locks, 科技侠 house locks, 妙兜 and 全视通 doors. */
@RunWith(RobolectricTestRunner.class)
public class DoorKeysTest {
	/**
	 * Server rows that a test changes are put back in finally blocks, so the seeded values that
	 * other tests assert on still hold.
	 */
	@Rule
	public final Backend backend = new Backend();

	@Before
	public void phone() {
		// Bluetooth on, and the phone's own database as the splash screen makes it
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Runs before every test, so each test starts with Bluetooth enabled and the local
		// database in place.
		Ui.localDb();
		// the door-unlock library as a fresh app process has it
		BleManager.Holder.instance = new BleManager();
	}

	/** Logs the phone in and taps the door tab's tile; returns the intent it starts. */
	static Intent tile(String phone, int id) throws Exception {
		// Every seeded account used here logs in with the same password.
		Session.login(phone, "123456");
		Tabs.open("tabmjsb", MjsbActivity.class).findViewById(id).performClick();
		// The tile may start more than one activity, and only the last one is returned.
		return next();
	}

	/** The activity last started (earlier ones skipped). */
	static Intent next() {
		// Drains the queue of started activities and keeps the last one; the result is null if
		// nothing was started.
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** A device near the phone, named as it advertises itself, heard by the scans running. */
	static void near(String name, String mac, int rssi) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		// The callbacks are walked over a copy, so a callback that stops its scan while it is
		// being called does not change the list being iterated.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			// The advertisement bytes are empty, so only the name, address and rssi carry
			// information to the screens.
			scan.onLeScan(device, rssi, new byte[0]);
		}
	}

	/** The screen started by that intent, once its list shows rows keys (and its header and footer). */
	static <T extends Activity> T listed(Class<T> screen, Intent start, int rows) throws Exception {
		T a = Robolectric.buildActivity(screen, start).setup().get();
		ListView list = a.findViewById(R.id.listViewZl);
		// The count includes the header and footer, so 2 keys means waiting for a count of 4.
		Ui.until(() -> list.getCount() == rows + 2);
		return a;
	}

	/** The row of the index-th key as the list shows it. */
	static View row(Activity a, int index) {
		ListView list = a.findViewById(R.id.listViewZl);
		// Adapter position index + 1 skips the header. Subtracting the first visible position
		// turns that into a child index; for example, key 0 with nothing scrolled is child 1.
		View shown = list.getChildAt(index + 1 - list.getFirstVisiblePosition());
		// A row scrolled out of view has no child, so a fresh view is built from the adapter at
		// the same position.
		return shown != null ? shown : list.getAdapter().getView(index + 1, null, list);
	}

	static int localRows(String table) {
		// Opens the same database file the app uses for its local keys, so rows saved by a screen
		// can be counted directly.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(((MyApplication) RuntimeEnvironment.getApplication()).getSysDB(), null);
		// The table name is put straight into the SQL, so only fixed table names from these tests
		// are passed.
		try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void theGateTileDownloadsTheKeysAndOpensTheGateNearbyAndThenTheLoginScreenOpensItToo() throws Exception {
		Intent start = tile("13800000002", R.id.layoutDoor_plot);
		assertEquals("大门", start.getStringExtra("DoorRb"));
		ZgsbActivity gate = listed(ZgsbActivity.class, start, 2);
		assertEquals("麦为大门", text(gate, R.id.textTitle));
		assertEquals(2, localRows("zgkey"));
		assertEquals("有效期:2030-12-31", ((TextView) row(gate, 0).findViewById(R.id.textViewItemRq)).getText().toString());
		// it scans at once; the gate is near
		near("ZG00000001", "C8:FD:19:00:00:01", -60);
		Ui.until(() -> text(gate, R.id.textViewStatus).equals("开门成功"));

		// the login screen's door key now opens the key package's screen, which opens at once too
		Bundle none = new Bundle();
		// The login screen gets an intent with an empty bundle of extras.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtras(none)).setup().get();
		login.findViewById(R.id.buttonKey1).performClick();
		Intent again = shadowOf(login).getNextStartedActivity();
		assertEquals(ZgsbActivity.class.getName(), again.getComponent().getClassName());
		ZgsbActivity second = listed(ZgsbActivity.class, again, 2);
		near("ZG00000002", "C8:FD:19:00:00:02", -60);
		Ui.until(() -> text(second, R.id.textViewStatus).equals("开门成功"));
	}

	@Test
	public void anExpiredKeyIsRefusedAndAFarGateIsNotOpened() throws Exception {
		// Makes the unit door's key expire; the finally block restores the 2030 date for the other
		// tests.
		Backend.update("update zgdoor set rqend='2020-12-31' where devsn='ZG00000002'");
		try {
			ZgsbActivity gate = listed(ZgsbActivity.class, tile("13800000002", R.id.layoutDoor_unit), 2);
			near("ZG00000001", "C8:FD:19:00:00:01", -95);
			Ui.until(() -> text(gate, R.id.textViewStatus).equals("请再靠近点扫描!"));
			// the unit door's key ran out in 2020
			assertEquals("有效期:2020-12-31", text(row(gate, 1), R.id.textViewItemRq));
			// Row 1 is the unit door with the expired key, so tapping its open button is refused
			// with a toast.
			row(gate, 1).findViewById(R.id.buttonOpen).performClick();
			assertEquals("开门失败，钥匙有效期失效", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.update("update zgdoor set rqend='2030-12-31' where devsn='ZG00000002'");
		}
	}

	@Test
	public void aTemporaryPasswordForTheGateIsSharedBySms() throws Exception {
		Intent start = tile("13800000002", R.id.layoutDoor_plot);
		start.putExtra("StartAction", "0");
		ZgsbActivity gate = listed(ZgsbActivity.class, start, 2);
		String message = Ui.tap(gate, R.id.buttonPwd);
		// Sorting by id descending picks the newest password issued for this user and door.
		String pwd = (String) Backend.row("select pwd from tmppwd where userbh='13800000002' and doorid='D001' order by id desc").get("pwd");
		assertTrue(message, message.startsWith("临时密码:【#" + pwd + "#】"));
		// Closing the password dialog starts the SMS activity, and its body must be the same
		// message.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
		Intent sms = shadowOf(gate).getNextStartedActivity();
		assertEquals(message, sms.getStringExtra("sms_body"));
	}

	@Test
	public void theOwnerOpensTheHouseDoorNearbyAndConfiguresItsCardSector() throws Exception {
		OwnerZgsbActivity door = listed(OwnerZgsbActivity.class, tile("13800000002", R.id.layoutDoor_room), 1);
		assertEquals("2幢1单元301室门锁", text(row(door, 0), R.id.textViewItemMc));
		door.findViewById(R.id.door_open_view).performClick();
		near("ZG00000301", "C8:FD:19:00:03:01", -60);
		Ui.until(() -> text(door, R.id.textViewStatus).equals("开锁成功!"));

		row(door, 0).findViewById(R.id.buttonSet).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuSet).performClick();
		ShadowActivity.IntentForResult set = shadowOf(door).getNextStartedActivityForResult();
		SetZgsbActivity config = Robolectric.buildActivity(SetZgsbActivity.class, set.intent).setup().get();
		// With every field empty, the door number is checked first.
		assertEquals("门号不能为空", Ui.tap(config, R.id.buttonOk));
		((EditText) config.findViewById(R.id.editTextDoorbh)).setText("1");
		((EditText) config.findViewById(R.id.editTextSector)).setText("2");
		((EditText) config.findViewById(R.id.editTextKey)).setText("A1B2C3D4E5F6");
		config.findViewById(R.id.buttonOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// Robolectric does not pass results between separately built activities, so the config
		// screen's result is delivered to the door screen by hand.
		shadowOf(door).receiveResult(set.intent, Activity.RESULT_OK, shadowOf(config).getResultIntent());
		Ui.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theTenantOpensTheRentedHousesDoorNearby() throws Exception {
		Intent start = tile("13800000013", R.id.layoutDoor_room);
		RenterZgsbActivity door = Robolectric.buildActivity(RenterZgsbActivity.class, start).setup().get();
		assertEquals("1-1-102", text(door, R.id.textViewHouse));
		// the house's lock from the server
		Ui.until(() -> door.listItem.size() == 1);
		door.findViewById(R.id.door_open_view).performClick();
		near("ZG00000102", "C8:FD:19:00:01:02", -60);
		Ui.until(() -> text(door, R.id.textViewStatus).equals("开锁成功!"));
	}

	@Test
	public void theOwnerOpensThe科技侠LockAndAddsANewOneFoundInSettingMode() throws Exception {
		OwnerSnsbActivity door = listed(OwnerSnsbActivity.class, tile("13800000001", R.id.layoutDoor_room), 1);
		row(door, 0).findViewById(R.id.buttonOpen).performClick();
		Ui.until(() -> text(door, R.id.textViewStatus).equals("开锁成功!"));
		try {
			// The right title button starts a scan for locks in setting mode; a later test sees it
			// as the one running LeScanCallback.
			door.findViewById(R.id.imageButtonRight).performClick();
			near("S202", "E4:A1:0C:00:01:02", -60);
			ListView list = door.findViewById(R.id.listViewZl);
			// Four counts two locks plus the header and footer, so the new lock has been added.
			Ui.until(() -> list.getCount() == 4);
			assertEquals("1幢1单元101室门锁", Backend.row("select lockalias from sciener where lockmac='E4:A1:0C:00:01:02'").get("lockalias"));
			// the new lock opens with the lock data it was given
			row(door, 1).findViewById(R.id.buttonOpen).performClick();
			Ui.until(() -> text(door, R.id.textViewStatus).equals("开锁成功!"));

			// a passcode for a visitor, set on the lock
			row(door, 0).findViewById(R.id.buttonSet).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuAddKey).performClick();
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			dialog.findViewById(R.id.btnOk).performClick();
			assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
			((EditText) dialog.findViewById(R.id.editFind)).setText("246810");
			dialog.findViewById(R.id.btnOk).performClick();
			Ui.until(() -> text(door, R.id.textViewStatus).equals("密码创建成功!"));
		} finally {
			// Removes the lock registered during the test, so the next run can register the same
			// address again.
			Backend.update("delete from sciener where lockmac='E4:A1:0C:00:01:02'");
		}
	}

	@Test
	public void aNewLockTheServerDoesNotRegisterIsReportedAsFailed() throws Exception {
		OwnerSnsbActivity door = listed(OwnerSnsbActivity.class, tile("13800000001", R.id.layoutDoor_room), 1);
		// the server answers with an error page, then can't be reached
		Ui.prefs().edit().putString("ServerIp", Ui.app().getServerIp() + "/none").commit();
		door.findViewById(R.id.imageButtonRight).performClick();
		near("S203", "E4:A1:0C:00:01:03", -60);
		Ui.until(() -> text(door, R.id.textViewStatus).equals("初始化失败!"));
		Ui.prefs().edit().putString("ServerIp", "http://127.0.0.1:1").commit();
		door.findViewById(R.id.imageButtonRight).performClick();
		near("S204", "E4:A1:0C:00:01:04", -60);
		Ui.until(() -> text(door, R.id.textViewStatus).equals("初始化失败!"));
	}

	@Test
	public void leavingThe科技侠LockScreenStopsItsLockScan() throws Exception {
		ActivityController<OwnerSnsbActivity> door = Robolectric.buildActivity(OwnerSnsbActivity.class, tile("13800000001", R.id.layoutDoor_room)).setup();
		door.get().findViewById(R.id.imageButtonRight).performClick();
		// Exactly one scan runs while the setting-mode search is on, and destroying the screen
		// must remove it.
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
		door.pause().stop().destroy();
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void the妙兜KeysSavedAsTheKeyPackageOpenTheUnitDoorFromTheTab() throws Exception {
		Intent start = tile("13800000051", R.id.layoutDoor_unit);
		// The tile's intent is kept for the door screen opened later in this test.
		MdkeyActivity keys = listed(MdkeyActivity.class, menu("MdkeyActivity"), 2);
		assertEquals("2030-12-31", text(row(keys, 1), R.id.textViewItemRqend));
		assertEquals("生成钥匙包成功", Ui.tap(keys, R.id.imageButtonRight));
		assertEquals(2, localRows("mdkey"));

		// the phone's notification sound, which an opened door plays
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Registers the notification sound with a 500 ms duration and no preparation delay, so the
		// media player can prepare it when the door opens.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		MdsbActivity door = listed(MdsbActivity.class, start, 2);
		near("MD5030201", "D0:4D:00:03:02:01", -60);
		Ui.until(() -> "MD5030201---开门成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** How the 生活 tab's module menu starts a screen by its class name. */
	static Intent menu(String screen) {
		Bundle b = new Bundle();
		// The module menu always passes both extras, even when they are empty.
		b.putString("Adbh", "");
		b.putString("Mkmc", "");
		return new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.evleno.yunlifeandroid." + screen).putExtras(b);
	}

	@Test
	public void the智果KeyListSavesTheKeyPackageThatOpensTheDoors() throws Exception {
		Session.login("13800000002", "123456");
		ZgkeyActivity keys = listed(ZgkeyActivity.class, menu("ZgkeyActivity"), 2);
		assertEquals("东大门", text(row(keys, 0), R.id.textViewItemLockname));
		assertEquals("生成钥匙包成功", Ui.tap(keys, R.id.imageButtonRight));
		assertEquals(2, localRows("zgkey"));

		// An empty bundle makes the screen list the keys just saved locally, so no download is
		// involved.
		ZgsbActivity door = listed(ZgsbActivity.class, new Intent().putExtras(new Bundle()), 2);
		row(door, 1).findViewById(R.id.buttonOpen).performClick();
		near("ZG00000002", "C8:FD:19:00:00:02", -60);
		Ui.until(() -> text(door, R.id.textViewStatus).equals("开门成功"));
	}

	@Test
	public void the智果KeyListEmptiesOnRefreshOnceTheKeysAreWithdrawn() throws Exception {
		Session.login("13800000002", "123456");
		ZgkeyActivity keys = listed(ZgkeyActivity.class, menu("ZgkeyActivity"), 2);
		// Moving the doors to another plot withdraws this user's keys; the finally block moves
		// them back.
		Backend.update("update zgdoor set plotbh='x100002' where plotbh='100002'");
		try {
			// Refresh is called directly, in place of a pull gesture.
			keys.onRefresh();
			Ui.until(() -> "未授权或已到期,请联系物业!".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, Ui.rows(keys));
			assertEquals("没有钥匙授权,无法生成 钥匙包!", Ui.tap(keys, R.id.imageButtonRight));
		} finally {
			Backend.update("update zgdoor set plotbh='100002' where plotbh='x100002'");
		}
	}

	@Test
	public void theTenantOpensThe科技侠LockOfTheRentedHouseNearby() throws Exception {
		RenterSnsbActivity door = Robolectric.buildActivity(RenterSnsbActivity.class, tile("13800000052", R.id.layoutDoor_room))
				.setup().get();
		Ui.until(() -> door.listItem.size() == 1);
		door.findViewById(R.id.door_open_view).performClick();
		near("S402", "E4:A1:0C:00:05:01", -60);
		Ui.until(() -> text(door, R.id.textViewStatus).equals("开锁成功!"));
	}

	@Test
	public void theVideoIntercomGateTileDownloadsItsKeysAndSharesATemporaryPassword() throws Exception {
		Intent start = tile("13800000041", R.id.layoutDoor_plot);
		start.putExtra("StartAction", "2");
		SpsbActivity gate = Robolectric.buildActivity(SpsbActivity.class, start).setup().get();
		// the keys come from the server and the password is asked for at once
		Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, localRows("spkey"));
		assertEquals("北大门", text(row(gate, 0), R.id.textViewItemMc));
		// The video-intercom password covers both doors, whose ids are joined by a comma.
		String pwd = (String) Backend.row("select pwd from tmppwd where doorid='4000101,4050101' order by id desc").get("pwd");
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
		assertTrue(message, message.contains(pwd));
	}

	@Test
	public void theOtherDoorKindsAndTheKeyListsAreReachedBySeededAccountsFromTheirTabs() throws Exception {
		// the 全视通 unit door of 13800000041's house, the 妙兜 gate of 13800000051's plot
		SpsbActivity unit = listed(SpsbActivity.class, tile("13800000041", R.id.layoutDoor_unit), 2);
		assertEquals("麦为单元门", text(unit, R.id.textTitle));
		MdsbActivity gate = Robolectric.buildActivity(MdsbActivity.class, tile("13800000051", R.id.layoutDoor_plot)).setup().get();
		assertEquals("麦为大门", text(gate, R.id.textTitle));

		// the key lists of their 生活 tabs
		Session.login("13800000041", "123456");
		SpkeyActivity keys = Tabs.module("门禁钥匙", SpkeyActivity.class);
		Ui.until(() -> Ui.rows(keys) == 2);
		// Each module is opened after a fresh login, in the same way as the first one.
		Session.login("13800000041", "123456");
		SpycActivity remote = Tabs.module("远程开门", SpycActivity.class);
		Ui.until(() -> Ui.rows(remote) == 1);
		Session.login("13800000051", "123456");
		MdkeyActivity mdkeys = Tabs.module("门禁钥匙", MdkeyActivity.class);
		Ui.until(() -> Ui.rows(mdkeys) == 2);
	}

	@Test
	public void theVideoIntercomKeyListSavesThePackageAndGivesAPasswordForAllDoors() throws Exception {
		Session.login();
		SpkeyActivity keys = listed(SpkeyActivity.class, menu("SpkeyActivity"), 2);
		assertEquals("1幢1单元门", text(row(keys, 1), R.id.textViewItemLockname));
		assertEquals("生成钥匙包成功", Ui.tap(keys, R.id.imageButtonRight));
		assertEquals(2, localRows("spkey"));
		String message = Ui.tap(keys, R.id.buttonPwd);
		String pwd = (String) Backend.row("select pwd from tmppwd where doorid='1000101,1010101' order by id desc").get("pwd");
		assertTrue(message, message.contains(pwd));
	}

	@Test
	public void theVideoIntercomGateOpensOverBluetoothForTheResidentsPhoneLogsItAndOffersTheRedPacket() throws Exception {
		SpsbActivity gate = listed(SpsbActivity.class, tile("13800000041", R.id.layoutDoor_plot), 2);
		// The balance is read before the door opens, so the red packet's 3 coins can be checked as
		// a difference.
		int gold = Backend.count("select gold from mwuser where bh='13800000041'");
		// Keeps the dialog shown so far, so a newly offered dialog can be recognised as a
		// different object.
		Dialog none = ShadowDialog.getLatestDialog();
		VideoDoor door = new VideoDoor("4000101", "5B2D8F1A3C", "D0:B5:C2:00:04:01", "13800000041");
		door.comeNear();
		Ui.until(() -> text(gate, R.id.textViewStatus).equals("开锁成功!"));
		assertEquals(1, door.opened);
		// the opening is logged
		Ui.until(() -> Backend.count("select count(*) from mjrz where loginbh='13800000041' and devsn='4000101'") == 1);
		// plot 100004's red packet is offered: 3 coins of its seller, opened at once ...
		Ui.until(() -> ShadowDialog.getLatestDialog() != none);
		Ui.answer(R.id.btnOk);
		BrowRedbagActivity bag = Ui.next(gate, BrowRedbagActivity.class);
		Ui.until(() -> text(bag, R.id.textViewJe).equals("送麦为币: 3 个"));
		assertEquals("商家:示例社区超市", text(bag, R.id.textViewSellermc));
		assertEquals(gold + 3, Backend.count("select gold from mwuser where bh='13800000041'"));
		// ... and among the user's red packets (红包)
		String id = bag.getIntent().getStringExtra("YzbagId");
		YzbagActivity bags = Ui.start(YzbagActivity.class, new Intent().putExtras(new Bundle()));
		Ui.until(() -> bags.listItem.stream().anyMatch(m -> m.get("id").equals(id) && m.get("je").equals("3.00")));
	}

	/**
	 * A video-intercom door unit as it speaks over Bluetooth: named "B" and its number, it hands out
	 * a public key to a phone that names its digest and opens for an unlock command that, unmasked
	 * with that key and its number, carries a resident's phone.
	 */
	static class VideoDoor extends BluetoothGattCallback {
		/**
		 * The UUIDs come from the unlock library, so the fake door offers exactly the service and
		 * characteristics it looks for.
		 */
		static final UUID SERVICE = UUID.fromString(FVBLEUnlock.UUID_SERVER);
		static final UUID READ = UUID.fromString(FVBLEUnlock.UUID_CHARREAD);
		static final UUID WRITE = UUID.fromString(FVBLEUnlock.UUID_CHARWRITE);
		final String number, digest, mac, resident;
		final int publicKey = 0x2A;
		/**
		 * Collects 15 payload bytes from each written frame until a frame marks the end of a
		 * command.
		 */
		final ByteArrayOutputStream command = new ByteArrayOutputStream();
		/**
		 * The app's own GATT callback; every event is passed on to it so the phone sees a normal
		 * connection.
		 */
		BluetoothGattCallback phone;
		BluetoothGattCharacteristic notify;
		/**
		 * Counts the unlock commands that carried the resident's phone.
		 */
		int opened;

		VideoDoor(String number, String digest, String mac, String resident) {
			this.number = number;
			this.digest = digest;
			this.mac = mac;
			this.resident = resident;
		}

		/** Heard by the phone's scan; answers its connection with the door's service. */
		void comeNear() throws Exception {
			// The phone's scan recognises the door unit by the name "B" followed by its number.
			near("B" + number, mac, -60);
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
			// Waits until the app has connected to the device, so there is a GATT object to take
			// over.
			Ui.until(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
			BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
			BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			notify = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ);
			// its notifications are switched on through the client configuration descriptor
			notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
					BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(notify);
			service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_WRITE));
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			shadow.addDiscoverableService(service);
			shadow.allowCharacteristicNotification(notify);
			// The phone's callback is saved before this object takes its place, and the connection
			// is announced only after that; reversing the order would lose the phone's events.
			phone = shadow.getGattCallback();
			shadow.setGattCallback(this);
			shadow.notifyConnection(mac);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			phone.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			phone.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			phone.onDescriptorWrite(gatt, descriptor, status);
		}

		/** Each frame written: its 15 bytes of command; a whole command gets its answer. */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The frame is cloned before the phone's callback runs, so the bytes read below stay
			// the ones that were written.
			byte[] frame = characteristic.getValue().clone();
			phone.onCharacteristicWrite(gatt, characteristic, status);
			// Bytes 4 to 18 of each frame carry command data, so every frame written must be at
			// least 19 bytes long.
			command.write(frame, 4, 15);
			// Any first byte other than these two means more frames of the same command follow.
			if (frame[0] != -120 && frame[0] != -126) {
				return;
			}
			byte[] cmd = command.toByteArray();
			// Resetting here lets the next command start from empty.
			command.reset();
			byte[] answer;
			// Command type 0x01 asks for the public key. Its 10 bytes from index 3 must equal the
			// door's digest for the answer to mark the phone as known.
			if (cmd[1] == 0x01) {
				boolean known = new String(cmd, 3, 10).equals(digest);
				answer = new byte[] { 0, 0x01, 8, (byte) (known ? 1 : 0), (byte) publicKey, 'V', '2', '.', '0', 0 };
			} else {
				// The unlock payload is XORed with the public key combined with the checksum of
				// the door's number, so a command masked for a different door does not match.
				int mask = publicKey ^ PacketCodec.checksum(number.getBytes());
				// cmd[2] gives the payload length and the payload starts at cmd[3].
				byte[] load = new byte[cmd[2]];
				for (int i = 0; i < load.length; i++) {
					load[i] = (byte) (cmd[3 + i] ^ mask);
				}
				// An unmasked payload opens the door only if byte 0 is 1 and the 11 bytes from
				// index 2 spell the resident's phone number.
				boolean resident = load[0] == 1 && new String(load, 2, 11).equals(this.resident);
				opened += resident ? 1 : 0;
				answer = new byte[] { 0, 0x03, 2, 0, (byte) (resident ? 1 : 0) };
			}
			// The answer is framed with -120 in byte 0 and its length in byte 3. For example, the
			// 5-byte unlock answer becomes a 9-byte notification.
			byte[] message = new byte[answer.length + 4];
			message[0] = -120;
			message[3] = (byte) answer.length;
			System.arraycopy(answer, 0, message, 4, answer.length);
			notify.setValue(message);
			phone.onCharacteristicChanged(gatt, notify);
		}
	}
}

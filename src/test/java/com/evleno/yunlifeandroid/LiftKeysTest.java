/*
 * Checks the lift-key and remote-door screens under Robolectric, against the data served through
 * the Backend rule. Each test signs a user in or builds a start intent with the DoorKeysTest
 * helpers (tile, menu, next), then opens the screen with listed and reads its rows with row. near
 * reports a reader id, a Bluetooth address and a signal strength, and Ui.until polls until the
 * latest toast shows the expected text. Any test that edits a backend table puts the old value
 * back in finally, so later tests see the seeded data.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.DoorKeysTest.listed;
import static com.evleno.yunlifeandroid.DoorKeysTest.menu;
import static com.evleno.yunlifeandroid.DoorKeysTest.near;
import static com.evleno.yunlifeandroid.DoorKeysTest.row;
import static com.evleno.yunlifeandroid.DoorKeysTest.tile;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

/** The lift keys of the 门禁 tab (智果 lift readers) and the key list of the 生活 menu; remote video-intercom doors. */
@RunWith(RobolectricTestRunner.class)
public class LiftKeysTest {
	@Rule
	public final Backend backend = new Backend();

	@Before
	public void phone() {
		// Bluetooth is on before every test; only the management-key test turns it off for itself.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Runs after Bluetooth is enabled, before any screen is built.
		Ui.localDb();
	}

	@Test
	public void theLiftTileDownloadsTheLiftKeyAndOpensTheLiftNearby() throws Exception {
		// The 门禁 tab's lift tile leads to TksbActivity, and one key row is expected; its name and
		// validity text are read from row 0.
		TksbActivity lift = listed(TksbActivity.class, tile("13800000002", R.id.layoutDoor_elevator), 1);
		assertEquals("1号电梯", text(row(lift, 0), R.id.textViewItemMc));
		assertEquals("有效期:2030-12-31", text(row(lift, 0), R.id.textViewItemRq));
		// The reader is reported with signal -60 and no button is tapped, so the success toast
		// waited for below comes from the screen's own reaction to the reader.
		near("TK00000001", "C8:FD:19:00:01:01", -60);
		Ui.until(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
		// and with the row's button
		ShadowToast.reset();
		row(lift, 0).findViewById(R.id.buttonOpen).performClick();
		Ui.until(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theLifeTabsQuickKeyOpensTheLift() throws Exception {
		// Setting this user's quick key to the lift routes the 生活 tab's key button to the lift
		// screen; the finally block clears it again.
		Backend.update("update mwuser set quickkeyrb='电梯' where bh='13800000002'");
		try {
			Session.login("13800000002", "123456");
			Tabs.open("tabwyfw", WyfwActivity.class).findViewById(R.id.buttonKey).performClick();
			// next supplies the intent that the key button started.
			TksbActivity lift = listed(TksbActivity.class, DoorKeysTest.next(), 1);
			near("TK00000001", "C8:FD:19:00:01:01", -60);
			Ui.until(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Backend.update("update mwuser set quickkeyrb='' where bh='13800000002'");
		}
	}

	@Test
	public void anExpiredLiftKeyIsRefused() throws Exception {
		// Moves every lift door's end date into the past; finally restores the seeded date.
		Backend.update("update tkdoor set rqend='2020-01-01'");
		try {
			Intent start = tile("13800000002", R.id.layoutDoor_elevator);
			// StartAction "0" here, where the key-list test further down uses "1".
			start.putExtra("StartAction", "0");
			TksbActivity lift = listed(TksbActivity.class, start, 1);
			row(lift, 0).findViewById(R.id.buttonOpen).performClick();
			// Asserted right after the click with no polling, so the refusal toast is already
			// shown by the time the click returns.
			assertEquals("开门失败，钥匙有效期失效", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.update("update tkdoor set rqend='2030-12-31'");
		}
	}

	@Test
	public void theLiftKeyListSavesTheKeyPackageAndGivesATemporaryPasswordToShare() throws Exception {
		Session.login("13800000002", "123456");
		TkkeyActivity keys = listed(TkkeyActivity.class, menu("TkkeyActivity"), 1);
		assertEquals("3", text(row(keys, 0), R.id.textViewItemFloor));
		String message = Ui.tap(keys, R.id.buttonPwd);
		// The password issued last for this door and floor is the newest tmppwd row, which
		// ordering by id descending puts first.
		String pwd = (String) Backend.row("select pwd from tmppwd where doorid='T001' and floor='3' order by id desc").get("pwd");
		assertTrue(message, message.contains(pwd));
		// btnClose on the password dialog starts an activity whose sms_body extra is exactly the
		// message the tap returned.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
		assertEquals(message, shadowOf(keys).getNextStartedActivity().getStringExtra("sms_body"));

		// The lift screen below is then opened from an intent that carries only StartAction "1"
		// and no user.
		Ui.tap(keys, R.id.imageButtonRight);
		// the lift screen opens from the saved package
		TksbActivity lift = listed(TksbActivity.class, new Intent().putExtra("StartAction", "1"), 1);
		near("TK00000001", "C8:FD:19:00:01:01", -60);
		Ui.until(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theVideoIntercomGateOpensRemotelyThroughTheServerAndGivesATemporaryPassword() throws Exception {
		Session.login();
		SpycActivity doors = listed(SpycActivity.class, menu("SpycActivity"), 1);
		assertEquals("南大门", text(row(doors, 0), R.id.textViewItemMc));
		row(doors, 0).findViewById(R.id.buttonOpen).performClick();
		Ui.until(() -> "远程开门成功".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one spdooropen row shows that the remote open went through the server for this
		// user and door.
		assertEquals(1, Backend.count("select count(*) from spdooropen where userbh='13800000001' and doorid='1000101'"));

		String message = Ui.tap(doors, R.id.buttonPwd);
		String pwd = (String) Backend.row("select pwd from tmppwd where doorid='1000101' order by id desc").get("pwd");
		// The message must begin with the newest password for the gate, framed by 【* and *】.
		assertTrue(message, message.startsWith("临时密码:【*" + pwd + "*】"));
	}

	@Test
	public void aManagementKeyAddsALiftPickedFromItsUnitsLifts() throws Exception {
		// Off for this test only, overriding @Before.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// the door tab of the main screen (whose 生活 tab readies the lift-key SDK)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.login("13800000012", "123456")).setup().get();
		((MyApplication) RuntimeEnvironment.getApplication()).getmTabHost().setCurrentTabByTag("tabmjsb");
		// Without running the pending fragment transactions, the 门禁 tab's fragment has no view yet
		// and the lookup below fails.
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().findFragmentByTag("tabmjsb").getView().findViewById(R.id.layoutDoor_elevator).performClick();
		YbsbActivity keys = Robolectric.buildActivity(YbsbActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = keys.findViewById(R.id.listViewZl);
		// The key list fills asynchronously, so the wait is for its three rows.
		Ui.until(() -> list.getCount() == 3);
		assertEquals("管理钥匙", text(row(keys, 0), R.id.textViewItemMc));
		list.performItemClick(row(keys, 0), 1, 1);
		ShadowActivity.IntentForResult set = shadowOf(keys).getNextStartedActivityForResult();
		SetYbsbActivity setting = Robolectric.buildActivity(SetYbsbActivity.class, set.intent).setup().get();
		// With the room number still empty, OK only raises this alert and returns no result.
		setting.findViewById(R.id.buttonOk).performClick();
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("访问房号不能为空", shadowOf(empty).getMessage().toString());

		// the lift is picked from the unit's lifts
		setting.findViewById(R.id.buttonLift).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
		SelLiftActivity lifts = listed(SelLiftActivity.class, pick.intent, 1);
		assertEquals("1号梯", text(row(lifts, 0), R.id.textViewItemMc));
		((ListView) lifts.findViewById(R.id.listViewZl)).performItemClick(row(lifts, 0), 1, 1);
		// Robolectric does not hand the picker's result back by itself, so it is fed to the
		// settings screen here; it fills both the lift id and the building with "1".
		shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(lifts).getResultIntent());
		assertEquals("1", text(setting, R.id.editTextLiftId));
		assertEquals("1", text(setting, R.id.editTextBuilding));

		// and set up on the lift reader by sound
		setting.findViewById(R.id.buttonOk).performClick();
		// The settings result is likewise passed back to the key list under the request that
		// started the settings screen.
		shadowOf(keys).receiveResult(set.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		// Advances the main looper by three seconds of simulated time so delayed work runs before
		// the toast is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Ui.until(() -> "配置成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}

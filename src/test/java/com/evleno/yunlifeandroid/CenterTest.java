/*
 * Hosts the CenterActivity fragment in a bare FragmentActivity and checks which rows it shows,
 * which screen each row starts and how the one-key door choice is saved. center logs in and
 * commits the fragment synchronously. link then taps a row, reads the Intent Robolectric recorded
 * instead of launching it, builds that screen itself and waits for a per-screen predicate. The
 * one-key door tests use chooseQuickDoor, which checks an entry in the sheet dialog and confirms
 * it; the server's answer then decides what MyApplication holds. The exit test uses the real
 * MainActivity and its tab host instead of the bare host.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.nextDialog;
import static com.evleno.yunlifeandroid.Ui.rows;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

/** The "我的" tab (CenterActivity): the account, the screen each row opens, the one-key door, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterTest {
	@Rule
	public final Backend backend = new Backend();

	/** Logs in and shows the tab in a host activity, as MainActivity's tab host does. */
	static FragmentActivity center(String bh) throws Exception {
		// Each call logs in again, so a test can compare accounts by calling center more than
		// once, as rowsShowAsTheAccountAllows does.
		Session.login(bh, "123456");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment at once, so its views can be found on the host as soon as
		// this returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CenterActivity()).commitNow();
		return host;
	}

	/** Taps a row of the tab, starts the screen it asks for as Android would, and waits until it shows what it loads. */
	private static Activity link(FragmentActivity host, int row, Class<? extends Activity> screen, Predicate<Activity> shows)
			throws Exception {
		host.findViewById(row).performClick();
		// Robolectric records started activities instead of launching them. The Intent is checked
		// against the expected class and then used to build the screen, so any extras the row sets
		// reach that screen.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		try {
			Ui.until(() -> shows.test(a));
		} catch (AssertionError e) {
			// The timeout's AssertionError is replaced with one that names the screen, so a
			// failure among the many links says which one failed.
			throw new AssertionError(screen.getSimpleName() + " does not show what it loads");
		}
		return a;
	}

	@Test
	public void showsTheAccountAndEveryLinkOpensItsScreenWithWhatItLoads() throws Exception {
		FragmentActivity host = center("13800000001");
		assertEquals("13800000001", text(host, R.id.textBh));
		assertEquals("小张", text(host, R.id.textMc));
		// the phone's own database, as the splash screen makes it, with goods the shop put in the cart
		Ui.localDb();
		// The cart row goes into the app's own SQLite file named by getSysDB, and the database is
		// closed before the cart screen opens it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(((MyApplication) host.getApplication()).getSysDB(), null);
		// The row refers to seller S0001 and item W0001 with quantity 2 and xz 1; names and prices
		// are left empty.
		db.execSQL("insert into cart (sellerbh, sellermc, wzbh, wzmc, gg, dw, sl, dj, je, xz, photo, sx_1, sx_2, qsje, yfje)"
				+ " values ('S0001', '', 'W0001', '', '', '', 2, 0, 0, 1, '', '', '', 0, 0)");
		db.close();

		link(host, R.id.layoutFeature, FeatureActivity.class, a -> text(a, R.id.editTextBh).equals("13800000001"));
		// Expected values that depend on fixture data, such as the coin balance and the row counts
		// below, are read from the backend first, so each predicate compares against current
		// values.
		String gold = "麦为币:" + Backend.row("select gold from mwuser where bh='13800000001'").get("gold");
		link(host, R.id.layoutCredit, CreditActivity.class, a -> text(a, R.id.textZf).equals(gold));
		link(host, R.id.layoutCart, CartActivity.class, a -> text(a, R.id.textSumJe).equals("99.80元"));
		link(host, R.id.layoutXsdg, XsdgActivity.class, a -> rows(a) == 4);
		int addresses = Backend.count("select count(*) from shdz where userbh='13800000001'");
		link(host, R.id.layoutShdz, ShdzActivity.class, a -> rows(a) == addresses);
		link(host, R.id.layoutSysset, SetHouseDeviceActivity.class, a -> text(a, R.id.editTextHx).equals("三室一厅"));
		// Two different rows of the tab open the same personal-info screen.
		link(host, R.id.layoutUserSet, UserSetActivity.class, a -> text(a, R.id.editTextMc).equals("小张"));
		link(host, R.id.layoutUser, UserSetActivity.class, a -> text(a, R.id.editTextMc).equals("小张"));
		int houses = Backend.count("select count(*) from userhouse where userbh='13800000001'");
		link(host, R.id.layoutUserhouse, UserhouseActivity.class, a -> rows(a) == houses);
		int residents = Backend.count("select count(*) from userhouse where plotbh='100001' and housebh='1-1-101'");
		link(host, R.id.layoutHouseuser, HouseUserActivity.class, a -> rows(a) == residents);
		link(host, R.id.layoutScene, SceneActivity.class, a -> text(a, R.id.textTitle).equals("场景设置"));
		link(host, R.id.layoutChgkey, ChgkeyActivity.class, a -> a.findViewById(R.id.editTextKey1) != null);
		// The about and privacy rows share ReadmeActivity; for both, any message text counts as
		// loaded.
		link(host, R.id.layoutAbout, ReadmeActivity.class, a -> text(a, R.id.textViewMessage).length() > 0);
		link(host, R.id.layoutPrivate, ReadmeActivity.class, a -> text(a, R.id.textViewMessage).length() > 0);
		link(host, R.id.layoutFeedback, SetFeedbackActivity.class, a -> text(a, R.id.textTitle).equals("意见反馈"));
		int goods = Backend.count("select count(*) from zfwz");
		link(host, R.id.layoutZf, ZfwzActivity.class, a -> rows(a) == goods);
		// Both voucher rows open YzeggActivity; the screens are told apart by their title.
		link(host, R.id.layoutEgg1, YzeggActivity.class, a -> rows(a) == 1 && text(a, R.id.textTitle).equals("优惠券"));
		link(host, R.id.layoutEgg2, YzeggActivity.class, a -> rows(a) == 1 && text(a, R.id.textTitle).equals("礼品券"));
		int bags = Backend.count("select count(*) from yzbag where userbh='13800000001'");
		link(host, R.id.layoutBag, YzbagActivity.class, a -> rows(a) == bags);
	}

	@Test
	public void aLandlordSetsTheRentOfTheLetHouse() throws Exception {
		FragmentActivity host = center("13800000012");
		// For this landlord the settings row opens the rental screen instead of the device screen,
		// with the rent preloaded to two decimals.
		Activity a = link(host, R.id.layoutSysset, SetHouseActivity.class, s -> text(s, R.id.editTextJe).equals("2500.00"));
		((EditText) a.findViewById(R.id.editTextJe)).setText("2600");
		assertEquals("出租信息保存成功", Ui.tap(a, R.id.buttonOk));
		// je arrives as some Number type, so intValue lets it be compared with 2600 whatever that
		// type is.
		assertEquals(2600, ((Number) Backend.row("select je from rent where serial='R0001'").get("je")).intValue());
	}

	@Test
	public void rowsShowAsTheAccountAllows() throws Exception {
		// These rows show for the owner and are hidden for the tenant below.
		int[] ownerOnly = { R.id.layoutHouseuser, R.id.layoutSysset, R.id.layoutFeature };
		FragmentActivity owner = center("13800000001");
		for (int id : ownerOnly) {
			assertEquals(View.VISIBLE, owner.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, owner.findViewById(R.id.layoutQuick).getVisibility());
		assertEquals("no smart-home gateway", View.GONE, owner.findViewById(R.id.layoutScene).getVisibility());

		FragmentActivity tenant = center("13800000013");
		for (int id : ownerOnly) {
			assertEquals(View.GONE, tenant.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, tenant.findViewById(R.id.layoutQuick).getVisibility());

		FragmentActivity noHouse = center("13800000031");
		// Without a bound house even the one-key door row is hidden.
		assertEquals(View.GONE, noHouse.findViewById(R.id.layoutQuick).getVisibility());
	}

	/** Taps the one-key door row and picks an entry of the list it offers; returns the entries. */
	private static String[] chooseQuickDoor(FragmentActivity host, String door) {
		host.findViewById(R.id.layoutQuick).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		ListView list = sheet.findViewById(R.id.listView);
		String[] doors = new String[list.getCount()];
		for (int i = 0; i < doors.length; i++) {
			doors[i] = (String) list.getItemAtPosition(i);
		}
		// The chosen entry is found by name and checked by its index before OK is pressed.
		list.setItemChecked(java.util.Arrays.asList(doors).indexOf(door), true);
		sheet.findViewById(R.id.btnOk).performClick();
		return doors;
	}

	@Test
	public void theChosenOneKeyDoorIsSavedOnTheServer() throws Exception {
		FragmentActivity host = center("13800000013");
		String[] doors = chooseQuickDoor(host, "房门");
		// For this tenant the sheet offers 无 followed by two doors.
		assertEquals("[无, 房门, 电梯]", java.util.Arrays.toString(doors));
		assertEquals("一键开门定义保存成功!", nextDialog(ShadowDialog.getLatestDialog()));
		assertEquals("房门", ((MyApplication) host.getApplication()).getQuickKeyRb());
		// A successful save is kept in two places, MyApplication and the account row.
		assertEquals("房门", Backend.row("select quickkeyrb from mwuser where bh='13800000013'").get("quickkeyrb"));
	}

	@Test
	public void theOneKeyDoorStaysWhenTheServerRefuses() throws Exception {
		FragmentActivity host = center("13800000013");
		String before = ((MyApplication) host.getApplication()).getQuickKeyRb();
		// the tenant's stay in the house is no longer approved
		Backend.update("update userhouse set rqsp='' where userbh='13800000013'");
		try {
			// The chosen entry always differs from the current one, so a refused save can be told
			// apart from one that simply kept the same value.
			chooseQuickDoor(host, before.equals("无") ? "房门" : "无");
			Ui.until(() -> "一键开门定义保存错误，请重试!".equals(ShadowToast.getTextOfLatestToast()));
			// After the error toast, MyApplication still holds the previous choice.
			assertEquals(before, ((MyApplication) host.getApplication()).getQuickKeyRb());
		} finally {
			// Restores the approval date so other tests find this tenant's stay approved.
			Backend.update("update userhouse set rqsp='2024-03-01' where userbh='13800000013'");
		}
	}

	@Test
	public void exitForgetsThePasswordAndTellsTheMainScreen() throws Exception {
		// Session.login() returns the Intent that MainActivity is built with.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.login()).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tabcenter");
		// The tab's content is created after the switch, so the test waits for the exit row to
		// exist.
		Ui.until(() -> main.findViewById(R.id.layoutExit) != null);
		// the main screen's receiver would end the test's process (System.exit): take it away first
		Intent exit = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
		for (BroadcastReceiver r : shadowOf(main.getApplication()).getReceiversForIntent(exit)) {
			main.unregisterReceiver(r);
		}
		main.findViewById(R.id.layoutExit).performClick();
		assertEquals("确认退出系统吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		// Exit clears LoginKey and sets AutoLogin to 0 in the evleno preferences. The default "?"
		// would show through if either key were missing.
		SharedPreferences sp = main.getSharedPreferences("evleno", 0);
		assertEquals("", sp.getString("LoginKey", "?"));
		assertEquals("0", sp.getString("AutoLogin", "?"));
		// The last broadcast sent carries EXIT under KEY_MSGTYPE; the receivers were removed
		// above, so it reaches none of them.
		List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
		assertEquals("EXIT", sent.get(sent.size() - 1).getStringExtra(MainActivity.KEY_MSGTYPE));
	}

	@Test
	public void personalInfoIsSavedAndTheTabShowsTheNewName() throws Exception {
		FragmentActivity host = center("13800000012");
		// The predicate accepts the screen as soon as it is built, because the fields are
		// overwritten at once.
		Activity a = link(host, R.id.layoutUserSet, UserSetActivity.class, s -> true);
		((EditText) a.findViewById(R.id.editTextMc)).setText("李先生");
		((EditText) a.findViewById(R.id.editTextName)).setText("李四光");
		assertEquals("个人资料保存成功", Ui.tap(a, R.id.buttonOk));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(a.isFinishing());
		assertEquals("李先生", Backend.row("select mc from mwuser where bh='13800000012'").get("mc"));
		assertEquals("李四光", Backend.row("select name from mwuser where bh='13800000012'").get("name"));

		// The host is handed the screen's RESULT_OK as if it had returned, which is what makes the
		// tab show the new name; without it textMc would keep the old one.
		shadowOf(host).receiveResult(a.getIntent(), Activity.RESULT_OK, new Intent());
		assertEquals("李先生", text(host, R.id.textMc));
	}
}

/*
 * Checks MainActivity as built from the intents Session.login returns: which tabs appear for each
 * user and plot, where each kind of push leads, the gold-egg offer, the exit path and the
 * video-intercom call. main only runs create, so work done in later lifecycle steps does not
 * happen unless a test drives it. Backend rows changed by a test are restored in finally so that
 * other tests see the seeded plot and user data.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.evleno.yunlifeandroid.freeview.CallActivity;
import com.sipphone.sdk.SipService;

import cn.jpush.android.api.JPushInterface;

/** The main screen (MainActivity): its tabs, pushes, the gold egg and the way out. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public final Backend backend = new Backend();

	@Before
	public void permissionsGranted() {
		// Granted before each test so the screens find these permissions already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
	}

	/** The main screen as created from the login's intent (its tab contents are not drawn here). */
	private static MainActivity main(Intent intent) {
		// Stops after create: no start or resume.
		return Robolectric.buildActivity(MainActivity.class, intent).create().get();
	}

	/** The tabs' names in their order (Robolectric's tab host keeps its tabs to itself: step through them). */
	private static List<String> tabs(MainActivity a) {
		TabHost host = a.findViewById(android.R.id.tabhost);
		List<String> names = new ArrayList<>();
		// The loop has no bound and ends only when reading the current tab's indicator throws
		// IndexOutOfBoundsException; with four tabs, indexes 0 to 3 add their names and index 4
		// returns the list.
		for (int i = 0;; i++) {
			host.setCurrentTab(i);
			View indicator;
			try {
				indicator = shadowOf(shadowOf(host).getCurrentTabSpec()).getIndicatorAsView();
			} catch (IndexOutOfBoundsException end) {
				return names;
			}
			// Each name is read from the indicator view's textName.
			names.add(((TextView) indicator.findViewById(R.id.textName)).getText().toString());
		}
	}

	private static void opens(Activity a, Class<?> screen, String key, String value) {
		// The next started activity must be of the given class and carry the given string under
		// the key.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(key));
	}

	private static String extras(String extrarb, String extra) {
		// JSON extras with msgrb fixed; the two values are spliced in as they are, with no
		// escaping.
		return "{\"msgrb\":\"物业通知\",\"extrarb\":\"" + extrarb + "\",\"extra\":\"" + extra + "\"}";
	}

	@Test
	public void theTabsFollowTheLoginReply() throws Exception {
		// The default user gets four tabs and the second user five, the first being 智能.
		assertEquals(List.of("生活", "门禁", "商城", "我的"), tabs(main(Session.login())));
		assertEquals(List.of("智能", "生活", "门禁", "商城", "我的"), tabs(main(Session.login("13800000002", "123456"))));
		// Turning the plot's shop off drops 商城; finally turns it back on.
		Backend.update("update plot set qyshop='否' where bh='100001'");
		try {
			assertEquals(List.of("生活", "门禁", "我的"), tabs(main(Session.login())));
		} finally {
			Backend.update("update plot set qyshop='是' where bh='100001'");
		}
		// This user gets only 房源 and 我的.
		assertEquals(List.of("房源", "我的"), tabs(main(Session.login("13800000031", "123456"))));
	}

	@Test
	public void aPushThatLaunchedTheAppOpensItsScreen() throws Exception {
		Intent launch = Session.login().putExtra(JPushInterface.EXTRA_ALERT, "新品上架")
				.putExtra(JPushInterface.EXTRA_EXTRA, extras("商品", "W0001"));
		// A push carried in the launch intent is acted on during create; here the goods screen is
		// started for a result with request code 101.
		ShadowActivity.IntentForResult goods = shadowOf(main(launch)).getNextStartedActivityForResult();
		assertEquals(BrowWzdaActivity.class.getName(), goods.intent.getComponent().getClassName());
		assertEquals("W0001", goods.intent.getStringExtra("Wzbh"));
		assertEquals(101, goods.requestCode);
	}

	@Test
	public void eachKindOfPushHasItsScreen() throws Exception {
		MainActivity a = main(Session.login());
		// workPushMsg takes the alert text and the JSON extras; the extrarb value picks the screen
		// and extra fills its Bh, while 缴费 and empty extras fall back to BrowMsgActivity carrying
		// the alert text.
		a.workPushMsg("整改通知", extras("问题整改", "X0001"));
		opens(a, BrowOwnerXgdgActivity.class, "Bh", "X0001");
		a.workPushMsg("停水通知", extras("通知公告", "T001"));
		opens(a, BrowTzggActivity.class, "Bh", "T001");
		a.workPushMsg("物业费已出账", extras("缴费", "B1"));
		opens(a, BrowMsgActivity.class, "Message", "物业费已出账");
		a.workPushMsg("欢迎入住", "{}");
		opens(a, BrowMsgActivity.class, "Message", "欢迎入住");
		// no message, or extras without their keys: nothing opens
		a.workPushMsg("", extras("通知公告", "T001"));
		a.workPushMsg("停水通知", "{\"extrarb\":\"通知公告\"}");
		// A single null check covers both calls above, because neither started anything.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aPushIsStoredUnreadAndOpeningItShowsItsScreen() throws Exception {
		// the local database as the splash leaves it
		Robolectric.buildActivity(FirstActivity.class).setup().get().findViewById(R.id.imagePhoto).performClick();
		MainActivity a = main(Session.login());
		int id = JPushInterface.deliverNotification(app(), "停水通知", extras("通知公告", "T001"));
		// Idling the main looper lets the delivered push be handled before the database is read.
		shadowOf(Looper.getMainLooper()).idle();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getSysDB(), null);
		Cursor c = db.rawQuery("select rb, message, extrarb, extra, flagread from pushmsg", null);
		assertTrue(c.moveToFirst());
		// The row keeps msgrb, the alert and both extras, with flagread 0 meaning unread; the
		// app's unread count is then 1.
		assertEquals("物业通知 停水通知 通知公告 T001 0", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " "
				+ c.getString(3) + " " + c.getInt(4));
		c.close();
		db.close();
		assertEquals(1, app().getiPushMsg());

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the notification's content intent and idling again leads to the same screen that
		// the push's extras name.
		shadowOf(nm).getNotification(id).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		opens(a, BrowTzggActivity.class, "Bh", "T001");
	}

	@Test
	public void aWaitingGoldEggIsOfferedAndSmashedForItsVoucher() throws Exception {
		MainActivity a = main(Session.login("13800000021", "123456"));
		// This user has an egg waiting, so create shows an offer whose OK starts GoldeggActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(GoldeggActivity.class.getName(), open.getComponent().getClassName());
		try {
			GoldeggActivity g = Robolectric.buildActivity(GoldeggActivity.class, open).setup().get();
			g.findViewById(R.id.buttonOk).performClick();
			TextView prize = g.findViewById(R.id.textMsg);
			// The prize text is filled in asynchronously, so the wait is for it to be both visible
			// and non-empty.
			Ui.until(() -> prize.getVisibility() == View.VISIBLE && prize.getText().length() > 0);
			assertTrue(prize.getText().toString(), prize.getText().toString().startsWith("获得优惠券 1张\r\n商家:示例社区超市\r\n券号:C0001"));
			Map<String, Object> egg = Backend.row("select housebh, rqza from goldegg where cardbh=?", "C0001");
			assertEquals("1-1-101", egg.get("housebh"));
			// The smash records the house and today's date; finally clears rqza so that the egg
			// can be smashed again.
			assertEquals(LocalDate.now().toString(), egg.get("rqza"));

			// one egg a day for a house
			GoldeggActivity again = Robolectric.buildActivity(GoldeggActivity.class, open).setup().get();
			// A second screen from the same intent is refused, because this house has already
			// smashed its egg today.
			assertEquals("本房屋今天已砸过金蛋，请明天再来!", Ui.tap(again, R.id.buttonOk));
			// no egg is left to offer
			Session.login("13800000021", "123456");
			assertEquals("否", app().getHaveGoldEgg());
		} finally {
			Backend.update("update goldegg set rqza=''");
		}
	}

	@Test
	public void exitEndsTheActivitiesOrTellsTheMainScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no main screen running, exitApp finishes the open activities, so the login screen
		// is finishing.
		app().exitApp();
		assertTrue(login.isFinishing());

		MainActivity a = main(Session.login());
		// the main screen's receiver would end the test's process (System.exit): take it away first
		Intent exit = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
		for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(exit)) {
			a.unregisterReceiver(r);
		}
		app().exitApp();
		// With the receiver gone, exitApp's last broadcast is an EXIT message on MainActivity's
		// action, and the main screen itself is left running.
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(MainActivity.MESSAGE_RECEIVED_ACTION, last.getAction());
		assertEquals("EXIT", last.getStringExtra(MainActivity.KEY_MSGTYPE));
		assertFalse(a.isFinishing());
	}

	@Test
	public void inAPlotWithTheVideoIntercomAnIncomingCallOpensTheCallScreenThatAnswersAndHangsUp() throws Exception {
		// Both the plot's key type and the user's video-phone flag are set; finally resets them.
		Backend.update("update plot set keyrb='全视通' where bh='100001'");
		Backend.update("update userhouse set qysphone='是' where userbh='13800000001'");
		try {
			main(Session.login());
			// the intercom's access token from the stand-in, then the app starts the SIP service
			Intent[] started = new Intent[1];
			// Polls until the app starts SipService.
			Ui.until(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
			assertEquals(SipService.class.getName(), started[0].getComponent().getClassName());
			// The service is built from the started intent, so that calls into it reach the same
			// instance the call screen uses.
			SipService service = Robolectric.buildService(SipService.class, started[0]).create().get();
			Intent[] call = new Intent[1];
			Ui.until(() -> {
				// incomingCall is repeated on every poll until an activity start appears.
				service.incomingCall("1栋1单元门口机");
				return (call[0] = shadowOf(app()).getNextStartedActivity()) != null;
			});
			assertEquals(CallActivity.class.getName(), call[0].getComponent().getClassName());
			// the screen names the calling door, answers it and hangs it up
			CallActivity screen = Robolectric.buildActivity(CallActivity.class, call[0]).setup().get();
			TextView title = screen.findViewById(R.id.textTitle);
			assertEquals("可视对讲来电:1栋1单元门口机", title.getText().toString());
			// OK answers the call and the title switches to 通话中.
			screen.findViewById(R.id.buttonOk).performClick();
			assertTrue(service.isAnswered());
			assertEquals("通话中:1栋1单元门口机", title.getText().toString());
			// Closing hangs up, which clears the service's caller and finishes the screen.
			screen.findViewById(R.id.buttonClose).performClick();
			assertNull(service.getCaller());
			assertTrue(screen.isFinishing());
		} finally {
			Backend.update("update plot set keyrb='' where bh='100001'");
			Backend.update("update userhouse set qysphone='否' where userbh='13800000001'");
		}
	}
}

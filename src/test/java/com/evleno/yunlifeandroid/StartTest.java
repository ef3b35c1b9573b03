/*
 * Drives the splash screen under Robolectric and checks what it leaves behind: the createdb
 * preference, the local tables and their columns, the agreement dialog on a first run, and the
 * screen it starts next. Robolectric gives each test a fresh application, so a test that wants a
 * later run seeds "showguide", "createdb" or "FirstAd" before building the activity. The schema
 * helper reads sqlite_master and table_info into sorted collections, so a fresh database and an
 * upgraded one can be compared with a plain equals.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.app;
import static com.evleno.yunlifeandroid.Ui.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

/** The splash (FirstActivity): the local database, the agreement on the first run, the way on to the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final Backend backend = new Backend();

	@Before
	public void storageAllowed() {
		// Both storage permissions are granted before each test, so the splash finds them already
		// held when it reaches the database at the path getSysDB gives.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private static void idle() {
		// Runs what is queued on the main looper now, so work posted by a click or a worker thread
		// takes effect before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the splash and taps it, which ends its wait. */
	private static FirstActivity splash(Intent launch) {
		// setup() takes the activity through create, start and resume, so the layout and any
		// first-run dialog exist before the tap.
		FirstActivity a = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
		// The tap ends the splash's wait, so the tests need not sit through its timer.
		a.findViewById(R.id.imagePhoto).performClick();
		idle();
		return a;
	}

	/** Each table of the local database with its columns as "name type". */
	private static Map<String, Set<String>> schema() {
		// TreeMap and TreeSet keep tables and columns sorted, so two schemas built in a different
		// order still compare equal.
		Map<String, Set<String>> tables = new TreeMap<>();
		// Opens the same file the app uses, so the result is exactly what the splash created or
		// upgraded.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getSysDB(), null);
		// android_metadata and sqlite_sequence are left out because Android and AUTOINCREMENT
		// create them, not the app's own schema.
		Cursor t = db.rawQuery("select name from sqlite_master where type='table' and name not in ('android_metadata','sqlite_sequence')", null);
		while (t.moveToNext()) {
			Set<String> columns = new TreeSet<>();
			// table_info returns one row per column, with the name at index 1 and the declared
			// type at index 2.
			Cursor c = db.rawQuery("pragma table_info(" + t.getString(0) + ")", null);
			while (c.moveToNext()) {
				// Types are lowercased so VARCHAR and varchar count as the same column.
				columns.add(c.getString(1) + " " + c.getString(2).toLowerCase());
			}
			c.close();
			tables.put(t.getString(0), columns);
		}
		t.close();
		db.close();
		return tables;
	}

	@Test
	public void theFirstRunGoesFromTheSplashThroughTheAgreementAndTheLoginIntoTheMainScreen() throws Exception {
		FirstActivity a = splash(new Intent());
		// The splash records the schema it built in createdb; the upgrade test expects the same
		// value after upgrading.
		assertEquals("16", prefs().getString("createdb", ""));
		assertEquals(Set.of("cart", "pushmsg", "tkkey", "mdkey", "zgkey", "spkey"), schema().keySet());

		Dialog agreement = ShadowDialog.getLatestDialog();
		// Both links of the agreement start ReadmeActivity, and only the Rb extra tells them
		// apart: "register" for this one, "private" for the next.
		agreement.findViewById(R.id.txt_user).performClick();
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadmeActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("register", read.getStringExtra("Rb"));
		agreement.findViewById(R.id.txt_private).performClick();
		assertEquals("private", shadowOf(a).getNextStartedActivity().getStringExtra("Rb"));

		// Accepting starts the guide and finishes the splash, so the back button cannot return to
		// it.
		agreement.findViewById(R.id.btnOk).performClick();
		Intent guide = shadowOf(a).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(a.isFinishing());
		Activity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		// The guide's button leads to the login and sets showguide to "1", which is what makes
		// later starts skip the agreement and the guide.
		g.findViewById(R.id.buttonOk).performClick();
		Intent login = shadowOf(g).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1", prefs().getString("showguide", ""));

		// The main screen is built from the intent Session.login returns for this account; its
		// current tab must then be the life tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.login(login, "13800000001", "123456")).setup().get();
		assertEquals("tabwyfw", app().getmTabHost().getCurrentTabTag());
		// the first tab shows the plot it loaded
		TextView plot = main.getSupportFragmentManager().findFragmentByTag("tabwyfw").getView().findViewById(R.id.textTitle);
		// The plot loads off the main thread, so the title is polled until it shows the seeded
		// plot name.
		Ui.until(() -> plot.getText().toString().equals("示例花园"));

		// the next start goes to the login straight away
		FirstActivity b = splash(new Intent());
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rejectingTheAgreementQuits() {
		FirstActivity a = splash(new Intent());
		// Closing the agreement finishes the splash and starts nothing, so the app quits.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theAdShowsAndATapSkipsTheWaitPassingThePushToTheLogin() throws Exception {
		// Seeding all three preferences makes this a later run: no agreement, no database build,
		// and an ad file name for the splash to load.
		prefs().edit().putString("showguide", "1").putString("createdb", "16").putString("FirstAd", "first.png").commit();
		// The push alert arrives as an extra of the launch intent and must reach the login
		// unchanged.
		FirstActivity a = Robolectric.buildActivity(FirstActivity.class, new Intent().putExtra("cn.jpush.android.ALERT", "停水通知"))
				.setup().get();
		// the server's ad (shown at the view's size) replaces the layout's 24 px placeholder
		ImageView ad = a.findViewById(R.id.imagePhoto);
		// The layout's placeholder is 24 px wide, so any other intrinsic width means the ad has
		// replaced it.
		Ui.until(() -> ad.getDrawable() != null && ad.getDrawable().getIntrinsicWidth() != 24);
		ad.performClick();
		idle();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals("停水通知", login.getStringExtra("cn.jpush.android.ALERT"));
		// The launch intent had no EXTRA value, yet the login receives "" rather than null.
		assertEquals("", login.getStringExtra("cn.jpush.android.EXTRA"));
		// the 3 s timer no longer opens a second login
		Thread.sleep(3300);
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void withoutATapTheLoginOpensAfterThreeSeconds() throws Exception {
		prefs().edit().putString("showguide", "1").commit();
		FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
		long start = System.currentTimeMillis();
		// A one-element array lets the lambda keep the intent it found.
		Intent[] login = new Intent[1];
		Ui.until(() -> (login[0] = shadowOf(a).getNextStartedActivity()) != null);
		// The bound is 2.5 s, not 3, so scheduling jitter cannot fail the test while still proving
		// the timer waited.
		assertTrue(System.currentTimeMillis() - start > 2500);
		assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
	}

	@Test
	public void anOldDatabaseIsUpgradedToTheSchemaOfAFreshOne() throws Exception {
		// version 1: the cart and the messages as an old install has them
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getSysDB(), null);
		// Builds the version-1 cart and pushmsg tables by hand, without the columns later versions
		// add.
		db.execSQL("create table cart(id INTEGER PRIMARY KEY AUTOINCREMENT, sellerbh varchar(20), wzbh VARCHAR(20), wzmc VARCHAR(100),"
				+ " gg varchar(100), dw varchar(50), sl INTEGER, dj NUMERIC(18,2) default 0, je NUMERIC(18,2) default 0, xz INTEGER,"
				+ " photo VARCHAR(50), weight NUMERIC(18,2) default 0, xm1 VARCHAR(100), xm2 VARCHAR(100))");
		db.execSQL("create table pushmsg(id INTEGER PRIMARY KEY AUTOINCREMENT, rq varchar(20), message VARCHAR(500), flagread int,"
				+ " xm1 VARCHAR(100), xm2 VARCHAR(100))");
		// One old message with no rb or extrarb shows what the upgrade fills into existing rows.
		db.execSQL("insert into pushmsg (rq, message, flagread) values ('2020-01-01', '旧消息', 1)");
		db.close();
		// createdb "1" makes the splash upgrade this file instead of building a new one.
		prefs().edit().putString("createdb", "1").commit();
		splash(new Intent());
		assertEquals("16", prefs().getString("createdb", ""));
		Map<String, Set<String>> upgraded = schema();
		db = SQLiteDatabase.openOrCreateDatabase(app().getSysDB(), null);
		Cursor c = db.rawQuery("select rb, extrarb from pushmsg", null);
		c.moveToFirst();
		// The upgrade gives old rows a default rb and an empty extrarb.
		assertEquals("生活通知", c.getString(0));
		assertEquals("", c.getString(1));
		c.close();
		db.close();

		// Deleting the file and setting createdb to "0" makes the splash build from scratch; that
		// fresh schema must match the upgraded one column for column.
		assertTrue(new File(app().getSysDB()).delete());
		prefs().edit().putString("createdb", "0").commit();
		splash(new Intent());
		assertEquals(schema(), upgraded);
	}
}

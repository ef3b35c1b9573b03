/*
 * Static helpers the screen tests share. until polls the main looper against a condition; the
 * dialog helpers read the txt_msg view of the app's dialog layout; start, next and back pass
 * intents and results between screens as Android would. A test usually starts a screen with start
 * or next, waits with until, then reads with text, rows or message. Lists with the id listViewZl
 * are taken to have one header and one footer, so row positions are shifted by one.
 */
package com.evleno.yunlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Driving screens in tests: waiting for what the app's worker threads hand to the main thread, starting, reading, typing, tapping. */
public class Ui {
	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void until(Callable<Boolean> done) throws InterruptedException {
		// The deadline is 10 s from the first call, however long each check takes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check lets work that worker threads posted to the main thread run
			// first.
			shadowOf(Looper.getMainLooper()).idle();
			boolean ok;
			try {
				ok = done.call();
			} catch (Exception e) {
				// An exception in the condition fails the test as an assertion rather than as a
				// checked exception.
				throw new AssertionError(e);
			}
			if (ok) {
				return;
			}
			// Checked only after a false result, so a condition that comes true on the last pass
			// still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Taps a view and returns the message of the dialog that answers it. */
	public static String tap(Activity a, int id) throws InterruptedException {
		// The dialog showing before the tap is remembered, so only a newly shown dialog counts as
		// the answer.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		until(() -> ShadowDialog.getLatestDialog() != before);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	/** Waits for the app's own dialog after the one showing and returns its message. */
	public static String nextDialog(Dialog before) throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != before);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	/** The message of the app's dialog shown last ("" while none shows). */
	public static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A missing dialog reads as "".
		return d == null ? "" : ((TextView) d.findViewById(R.id.txt_msg)).getText().toString();
	}

	/** Taps the button of the app's own dialog showing now. */
	public static void answer(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** The application the tests run in. */
	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** The phone's own database, with its local tables, as the splash screen makes it on the app's first start. */
	public static void localDb() {
		// Built but not set up, so onCreate never runs; myApp is therefore set by hand before
		// createDB.
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).get();
		first.myApp = app();
		first.createDB();
	}

	/** The app's own preferences. */
	public static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return app().getSharedPreferences("evleno", 0);
	}

	/** Starts the screen with the intent and brings it up as Android would. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the given one started, started as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if the screen started something other than the expected class.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static void back(Activity to, Activity from) {
		// A result is only handed back once the screen has finished.
		assertTrue(from.isFinishing());
		// Passes the finished screen's own intent with its result code and data, as Android
		// returns them to the starter.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The text a view of the screen shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text a view under v shows. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types the text into an edit field of the screen. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The rows a screen's list shows (its XListView adds a header and a footer). */
	public static int rows(Activity a) {
		ListView list = a.findViewById(R.id.listViewZl);
		// The wrapped adapter leaves out the header and footer, and a list with no adapter yet
		// counts as 0 rows.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list's row (from 0) as the list draws it. */
	public static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.listViewZl);
		// i + 1 skips the header row.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Taps the list's row with the given text in the given view. */
	public static void pick(Activity a, int textId, String text) throws Exception {
		ListView list = a.findViewById(R.id.listViewZl);
		// More than 2 entries means at least one data row besides the header and footer.
		until(() -> list.getCount() > 2);
		for (int i = 1; i < list.getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
				// The position doubles as the item id.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The seeded owner's gold coins as the stand-in's table holds them. */
	public static int gold() throws Exception {
		// Reads the gold column of the owner row through Backend.row.
		return (Integer) Backend.row("select gold from mwuser where bh=?", "13800000001").get("gold");
	}

	/** Opens the title bar's menu and taps one of its entries. */
	public static void menu(Activity a, int entry) {
		a.findViewById(R.id.imageButtonRight).performClick();
		// The menu opens as a popup window, so the entry is found in the latest one shown.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}
}

/*
 * Logs a user in through the real LoginActivity by typing the credentials and tapping login, then
 * waits for the intent the login screen starts. Callers can pass that intent to MainActivity. The
 * overloads differ only in the starting intent and in whether the seeded owner's credentials are
 * used.
 */
package com.evleno.yunlifeandroid;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/** A user's session in tests: the real login through LoginActivity, which fills MyApplication. */
public class Session {
	/** Logs in as the user would and returns the intent LoginActivity starts MainActivity with. */
	public static Intent login(String bh, String key) throws Exception {
		// An empty Bundle is set as the extras, so the login screen finds a non-null extras
		// bundle.
		return login(new Intent().putExtras(new Bundle()), bh, key);
	}

	/** The same on the login screen started with this intent (as the splash or the guide start it). */
	public static Intent login(Intent start, String bh, String key) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
		((EditText) a.findViewById(R.id.editTextBh)).setText(bh);
		((EditText) a.findViewById(R.id.editTextKey)).setText(key);
		a.findViewById(R.id.buttonLogin).performClick();
		// A one-element array lets the lambda store the intent it finds, since a lambda can
		// capture only effectively final locals.
		Intent[] main = new Intent[1];
		// Login completes asynchronously. The wait ends when LoginActivity starts its next
		// activity.
		Ui.until(() -> (main[0] = shadowOf(a).getNextStartedActivity()) != null);
		return main[0];
	}

	/** The seeded owner of house 1-1-101 in plot 100001. */
	public static Intent login() throws Exception {
		return login("13800000001", "123456");
	}
}

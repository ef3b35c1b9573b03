/*
 * Drives LoginActivity through its field checks, remembered login, upgrade prompts and the key
 * buttons shown before login. screen builds a fresh activity, login types a phone and a password
 * and taps the login button, and started polls until some activity has been started. Tests that
 * change the sysset version row restore "3.25" in finally, because later logins would otherwise
 * meet an upgrade prompt.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnoria.yaoshibaosdk.util.YaoShiBao;

/** Logging in (LoginActivity): the checks, remembering, the version check and the keys before login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final Backend backend = new Backend();

	private static LoginActivity screen() {
		// An empty Bundle is put in so that getExtras() on this intent is non-null rather than
		// null.
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtras(new Bundle())).setup().get();
	}

	private static String login(LoginActivity a, String bh, String key) throws Exception {
		((EditText) a.findViewById(R.id.editTextBh)).setText(bh);
		((EditText) a.findViewById(R.id.editTextKey)).setText(key);
		// Returns whatever Ui.tap yields for the tap; the tests compare it with the expected
		// message.
		return Ui.tap(a, R.id.buttonLogin);
	}

	private static Intent started(Activity a) throws Exception {
		// A one-element array lets the lambda store its result, since a lambda can only capture
		// effectively final locals.
		Intent[] next = new Intent[1];
		Ui.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The dialog's view of this id. */
	private static View in(Dialog d, int id) {
		return d.findViewById(id);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordGetTheirMessages() throws Exception {
		LoginActivity a = screen();
		// The checks run in this order: empty phone, then empty password, then a wrong password;
		// none of them starts a screen.
		assertEquals("手机号不能为空!", login(a, "", "123456"));
		assertEquals("密码不能为空!", login(a, "13800000001", ""));
		assertEquals("用户名或密码不正确\r\n请重试！", login(a, "13800000001", "654321"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aRememberedLoginLogsInByItselfNextTime() throws Exception {
		LoginActivity a = screen();
		// Ticking auto-login before the tap makes the login store AutoLogin "1" in prefs.
		a.findViewById(R.id.checkBoxAutoLogin).performClick();
		((EditText) a.findViewById(R.id.editTextBh)).setText("13800000001");
		((EditText) a.findViewById(R.id.editTextKey)).setText("123456");
		a.findViewById(R.id.buttonLogin).performClick();
		assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals("1", prefs().getString("AutoLogin", ""));
		assertEquals("first.png", prefs().getString("FirstAd", ""));

		// A second screen shows the stored phone and reaches MainActivity without any tap.
		LoginActivity b = screen();
		assertEquals("13800000001", ((EditText) b.findViewById(R.id.editTextBh)).getText().toString());
		assertEquals(MainActivity.class.getName(), started(b).getComponent().getClassName());
	}

	@Test
	public void aNewerVersionIsDownloadedAndAForeignPackageIsDeleted() throws Exception {
		// A server version above the restored "3.25" makes this login find a newer version.
		Backend.update("update sysset set ver='3.30'");
		try {
			LoginActivity a = screen();
			login(a, "13800000001", "123456");
			Dialog notice = ShadowDialog.getLatestDialog();
			assertEquals("软件升级提醒", ((TextView) in(notice, R.id.txt_title)).getText().toString());
			assertEquals(View.VISIBLE, in(notice, R.id.btnClose).getVisibility());

			// OK replaces the notice with a download dialog; once that dialog closes, its bar must
			// stand at 100.
			in(notice, R.id.btnOk).performClick();
			Dialog download = ShadowDialog.getLatestDialog();
			ProgressBar progress = (ProgressBar) in(download, R.id.progressBarDown);
			Ui.until(() -> !download.isShowing());
			assertEquals(100, progress.getProgress());
			// the placeholder is no package of this app, so it is deleted and nothing is installed
			assertFalse(new File(Environment.getExternalStorageDirectory(), "evleno/evlenoAndroid.apk").exists());
			// Neither an installer nor the main screen is started.
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			Backend.update("update sysset set ver='3.25'");
		}
	}

	@Test
	public void anUpgradeCanBePutOffOnlyWhenTheServerAllows() throws Exception {
		Backend.update("update sysset set ver='3.30'");
		try {
			LoginActivity a = screen();
			login(a, "13800000001", "123456");
			// Closing the notice puts the upgrade off, and the login goes on to MainActivity.
			ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
			assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());

			// When the server marks the update as required, the notice offers no close button.
			Backend.update("update sysset set mustupdate='是'");
			LoginActivity b = screen();
			login(b, "13800000001", "123456");
			assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).getVisibility());

			// no version named counts as no newer one
			Backend.update("update sysset set ver=''");
			LoginActivity c = screen();
			// The tap is made without filling either field.
			c.findViewById(R.id.buttonLogin).performClick();
			assertEquals(MainActivity.class.getName(), started(c).getComponent().getClassName());
		} finally {
			Backend.update("update sysset set ver='3.25', mustupdate='否'");
		}
	}

	@Test
	public void theKeysOpenBeforeLoginFromTheCachedFlags() throws Exception {
		LoginActivity none = screen();
		// With neither flag cached, both key buttons are hidden.
		assertEquals(View.GONE, none.findViewById(R.id.buttonKey1).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.buttonKey2).getVisibility());

		// commit writes synchronously, so the next screen reads both flags when it is created.
		prefs().edit().putString("showMdsb", "1").putString("showYbsb", "1").commit();
		LoginActivity a = screen();
		a.findViewById(R.id.buttonKey1).performClick();
		Intent door = shadowOf(a).getNextStartedActivity();
		assertEquals(MdsbActivity.class.getName(), door.getComponent().getClassName());
		assertEquals("1", door.getStringExtra("StartAction"));

		((EditText) a.findViewById(R.id.editTextBh)).setText("13800000001");
		// The phone typed into the field travels to YbsbActivity as LoginBh, together with
		// OpenNetWork "1".
		a.findViewById(R.id.buttonKey2).performClick();
		Intent lift = shadowOf(a).getNextStartedActivity();
		assertEquals(YbsbActivity.class.getName(), lift.getComponent().getClassName());
		assertEquals("13800000001", lift.getStringExtra("LoginBh"));
		assertEquals("1", lift.getStringExtra("OpenNetWork"));
		// what YbsbActivity.onStart does: the key SDK is ready
		YaoShiBao.start();
	}
}

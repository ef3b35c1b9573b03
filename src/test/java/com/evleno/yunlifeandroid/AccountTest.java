/*
 * Drives the app's account screens under Robolectric against the backend that the Backend rule
 * runs in this JVM: two-step registration (phone and SMS code, then password and name), password
 * reset by SMS code, and password change. Each test builds an activity, types and taps through the
 * Ui helpers, then checks the message shown, the rows read back with Backend.row or count, and
 * whether the resulting password logs in over plain HTTP. The SMS code is read from the backend's
 * yzm table, so sms only works after the code button has been tapped. The database lives for the
 * whole class, so each test that registers uses its own new phone number.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.answer;
import static com.evleno.yunlifeandroid.Ui.tap;
import static com.evleno.yunlifeandroid.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

/** Registering (RegyzmActivity, RegisterActivity), resetting (InitKeyActivity) and changing (ChgkeyActivity) a password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * JUnit applies the rule only to a public field; it points the app's ServerIp preference at
	 * the local server before every test.
	 */
	@Rule
	public final Backend backend = new Backend();

	/** The SMS the stand-in would have sent to this phone. */
	private static String sms(String phone) throws Exception {
		// Reads the code the backend stored for this phone after the code button was tapped.
		return (String) Backend.row("select yzm from yzm where phone=?", phone).get("yzm");
	}

	/**
	 * Checks credentials straight against the server, without the UI: any reply body other than
	 * "login_fail" counts as a successful login.
	 */
	private static boolean login(String bh, String key) throws Exception {
		// Takes the address the app itself uses, which the rule set; bh and key are put into the
		// query unencoded, so they must already be URL-safe.
		String url = ((MyApplication) RuntimeEnvironment.getApplication()).getServerIp()
				+ "/loginAction!MobileLoginYzV2.action?osrb=1&softver=1&loginbh=" + bh + "&loginkey=" + key;
		// A connection or HTTP error surfaces as an IOException and fails the test;
		// try-with-resources closes the stream.
		try (java.io.InputStream in = new URL(url).openStream()) {
			return !new String(in.readAllBytes(), "UTF-8").equals("login_fail");
		}
	}

	/** Step 1 up to the code check; returns the screen. */
	private static Activity step1(String phone, int kind) throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist.
		Activity a = Robolectric.buildActivity(RegyzmActivity.class).setup().get();
		// kind is the id of the radio button that picks the account kind, either the phone itself
		// or a system-assigned number.
		a.findViewById(kind).performClick();
		type(a, R.id.editTextBh, phone);
		// tap gives the message the click produced; only the prefix is checked.
		assertTrue(tap(a, R.id.buttonYzm).startsWith("验证码已发您手机短信了"));
		return a;
	}

	/**
	 * Ticks the agreement and presses OK, then returns the intent step 1 started for step 2, or
	 * null if it started none.
	 */
	private static Intent next(Activity a) {
		// performClick toggles the box, so calling this on a screen whose box is already ticked
		// would untick it.
		a.findViewById(R.id.checkBoxAgree).performClick();
		a.findViewById(R.id.buttonOk).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void registersWithAnSmsCodeAndTheNewAccountLogsIn() throws Exception {
		Activity a = step1("13900000002", R.id.radioButtonPhone);
		// The code can be read here because step1 tapped the code button, which made the backend
		// store it.
		type(a, R.id.editTextYzm, sms("13900000002"));
		Intent intent = next(a);
		// Step 1 finishes itself once it hands over to step 2.
		assertTrue(a.isFinishing());

		// The intent from step 1 carries the phone, which step 2 shows as the account number.
		Activity r = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		assertEquals("13900000002", ((EditText) r.findViewById(R.id.editTextBh)).getText().toString());
		type(r, R.id.editTextKey1, "pw2024");
		type(r, R.id.editTextKey2, "pw2024");
		type(r, R.id.editTextMc, "新邻居");
		assertEquals("帐号注册成功", tap(r, R.id.buttonOk));
		// Confirms the success dialog, which closes the screen.
		answer(R.id.btnOk);
		assertTrue(r.isFinishing());
		// A successful registration also saves the password under LoginKey in the "evleno"
		// preferences.
		assertEquals("pw2024", r.getSharedPreferences("evleno", 0).getString("LoginKey", ""));
		assertEquals("新邻居", Backend.row("select mc from mwuser where bh=?", "13900000002").get("mc"));
		assertTrue(login("13900000002", "pw2024"));
	}

	@Test
	public void resetsAForgottenPasswordToTheOneItShows() throws Exception {
		// An empty Bh extra leaves the phone field for the test to fill.
		Activity a = Robolectric.buildActivity(InitKeyActivity.class, new Intent().putExtra("Bh", "")).setup().get();
		type(a, R.id.editTextBh, "13800000001");
		assertEquals("验证码已发您手机短信了,请查收!", tap(a, R.id.buttonYzm));
		type(a, R.id.editTextYzm, sms("13800000001"));
		String shown = tap(a, R.id.buttonOk);
		// The reset password is not known in advance, so it is read from mwuser to compare against
		// the exact message shown.
		String key = (String) Backend.row("select passkey from mwuser where bh=?", "13800000001").get("passkey");
		assertEquals("帐号13800000001的密码已重置为" + key + "，请登录后修改密码", shown);
		assertTrue(login("13800000001", key));
		answer(R.id.btnOk);
		assertTrue(a.isFinishing());
	}

	@Test
	public void changesThePassword() throws Exception {
		((MyApplication) RuntimeEnvironment.getApplication()).setLoginBh("13800000001");
		// The screen changes the password of the number set in MyApplication just above.
		Activity a = Robolectric.buildActivity(ChgkeyActivity.class).setup().get();
		type(a, R.id.editTextKey1, "new888");
		type(a, R.id.editTextKey2, "new888");
		assertEquals("密码修改成功!", tap(a, R.id.buttonOk));
		assertTrue(login("13800000001", "new888"));

		// Key1 still holds new888, so the two fields now differ.
		type(a, R.id.editTextKey2, "new889");
		assertEquals("新密码与确认密码不一致！", tap(a, R.id.buttonOk));

		((MyApplication) RuntimeEnvironment.getApplication()).setLoginBh("13899999999");
		// The fields match again, but with the login number switched to 13899999999 the change
		// ends in the error message.
		type(a, R.id.editTextKey2, "new888");
		assertEquals("密码修改时出现错误", tap(a, R.id.buttonOk));
	}

	@Test
	public void aRegisteredPhoneIsOfferedThePasswordReset() throws Exception {
		Activity a = Robolectric.buildActivity(RegyzmActivity.class).setup().get();
		type(a, R.id.editTextBh, "13800000001");
		// A phone that is already registered gets a dialog instead of an SMS, and its OK button
		// offers the reset.
		assertEquals("该手机号已注册，如忘记密码请取回密码", tap(a, R.id.buttonYzm));
		Button retrieve = ShadowDialog.getLatestDialog().findViewById(R.id.btnOk);
		assertEquals("取回密码", retrieve.getText().toString());
		retrieve.performClick();
		Intent reset = shadowOf(a).getNextStartedActivity();
		assertEquals(InitKeyActivity.class.getName(), reset.getComponent().getClassName());
		// The phone is passed as Bh, so the reset screen opens with it filled in.
		assertEquals("13800000001", reset.getStringExtra("Bh"));
	}

	@Test
	public void step1WantsTheAgreementAndTheSmsCode() throws Exception {
		Activity a = step1("13900000003", R.id.radioButtonPhone);
		// A sent code is not enough: OK is refused while the agreement box is unticked.
		assertEquals("请您选择同意用户注册协议", tap(a, R.id.buttonOk));
		a.findViewById(R.id.checkBoxAgree).performClick();
		// A code other than the one sent is refused.
		type(a, R.id.editTextYzm, "0");
		assertEquals("验证册不正确!", tap(a, R.id.buttonOk));
	}

	@Test
	public void aSystemAccountGetsAFreeNumber() throws Exception {
		// The system kind makes step 1 hand over an assigned account number rather than the phone.
		Activity a = step1("13900000004", R.id.radioButtonSys);
		type(a, R.id.editTextYzm, sms("13900000004"));
		String bh = next(a).getStringExtra("Bh");
		// The number is passed as the assertion message, so a failure shows what came back.
		assertTrue(bh, bh.matches("\\d{8}"));
	}

	@Test
	public void registrationRefusesDifferentPasswordsAndATakenAccount() throws Exception {
		// Bh names an account that other tests log into, while Phone is new.
		Intent intent = new Intent().putExtra("Bh", "13800000001").putExtra("Phone", "13900000005");
		Activity r = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(r, R.id.editTextKey1, "a1");
		type(r, R.id.editTextKey2, "a2");
		assertEquals("密码与确认密码不一致!", tap(r, R.id.buttonOk));
		type(r, R.id.editTextKey2, "a1");
		assertEquals("此帐号已被注册，请换一个试试！", tap(r, R.id.buttonOk));
		// The refusal stored nothing under the new phone.
		assertEquals(0, Backend.count("select count(*) from mwuser where phone=?", "13900000005"));

		// a server that answers with an error page has registered no one
		Ui.prefs().edit().putString("ServerIp", Ui.app().getServerIp() + "/none").commit();
		// A fresh account number, so the only failure left is the broken server path set just
		// above.
		type(r, R.id.editTextBh, "13900000005");
		// The click is not followed by tap, because the error toast appears later; Ui.until waits
		// for it.
		r.findViewById(R.id.buttonOk).performClick();
		Ui.until(() -> "注册时出现错误!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRegistrationCancelledWhileSendingShowsNothingAfterwards() throws Exception {
		Intent intent = new Intent().putExtra("Bh", "13900000006").putExtra("Phone", "13900000006");
		Activity r = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(r, R.id.editTextKey1, "pw1");
		type(r, R.id.editTextKey2, "pw1");
		// Records the threads alive now, so settle waits only for those the registration starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		r.findViewById(R.id.buttonOk).performClick();
		// Cancels straight after OK, while the request is still running.
		r.findViewById(R.id.buttonCancel).performClick();
		// settle lets the worker finish and runs what it posts; because the screen was cancelled,
		// no dialog may appear after that.
		Backend.settle(before);
		assertNull(ShadowDialog.getLatestDialog());
	}
}

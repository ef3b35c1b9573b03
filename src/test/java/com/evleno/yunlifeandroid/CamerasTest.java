/*
 * Runs the camera screens for a smart-home owner against the local backend, the CameraCloud model
 * and a gateway peer, checking both the screens and the model's state. Each test starts its own
 * gateway and resets CameraCloud before and after, so changes to cameras, alarms or defence modes
 * do not carry over. Backend rows a test changes are put back in finally. Screens may be started
 * from worker threads, so the tests find them by polling for the next started intent.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Tabs.before;
import static com.evleno.yunlifeandroid.Tabs.module;
import static com.evleno.yunlifeandroid.Ui.text;
import static com.evleno.yunlifeandroid.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.yunlifeandroid.ezviz.EZRealPlayActivity;
import com.videogo.openapi.CameraCloud;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.LocalInfo;

import gateway.GatewayPeer;

/**
 * The camera cloud of the smart-home owner 13800000002: opening the service, the cameras with the
 * access token the backend issues, live view, and the alarm device's alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {
	@Rule
	public final Backend backend = new Backend();

	/**
	 * A fresh gateway for each test; the app finds it through the talletro.wan.port property.
	 */
	private GatewayPeer gateway;

	@Before
	public void gateway() throws Exception {
		// Resetting before the test as well means it begins from the seeded cameras, whatever ran
		// earlier.
		CameraCloud.reset();
		gateway = GatewayPeer.start(0);
		// The peer's actual port is handed to the app through this property.
		System.setProperty("talletro.wan.port", String.valueOf(gateway.getPort()));
	}

	/** The cameras as cameras.json has them again, for the tests that come after. */
	@After
	public void stopGateway() throws Exception {
		gateway.stop();
		CameraCloud.reset();
	}

	/** The 智能 tab once it shows the camera cloud's devices; the owner is logged in. */
	private static View smartTab() throws Exception {
		// Logs in as the owner of the camera cloud.
		Session.login("13800000002", "123456");
		View v = Tabs.open("tabsmart", SmartActivity.class);
		// The alarm host's label appearing shows that the device list has loaded.
		Ui.until(() -> Tabs.texts(v.findViewById(R.id.layoutSbrb)).contains("报警主机"));
		return v;
	}

	/** The screen the given one started (perhaps from a worker thread), started as Android would. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// An array holds the intent because a lambda can set an element of a captured array but
		// not a local variable.
		Intent[] intent = new Intent[1];
		// Polls, since the start may happen on a worker thread after the click.
		Ui.until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent[0]).setup().get();
	}

	@Test
	public void theCameraServiceOpensWithTheSmsCodeAndNotWithAnother() throws Exception {
		// Marks the service as not open so the screen can open it; finally marks it open again for
		// the other tests.
		Backend.update("update ezviz set opened='' where mobile='13800000002'");
		try {
			Session.login("13800000002", "123456");
			RegezvizActivity reg = module("开通萤石云", RegezvizActivity.class);

			type(reg, R.id.editTextBh, "13800000002");
			assertEquals("验证码已发您手机短信了,请查收!", Ui.tap(reg, R.id.buttonYzm));
			// Without a code, the screen asks for one.
			assertEquals("请输入手机短信收到的澳途注册验证码", Ui.tap(reg, R.id.buttonOk));
			String code = (String) Backend.row("select yzm from ezviz where mobile='13800000002'").get("yzm");
			// Any code other than the real one: "111111" when the real one is "000000", otherwise
			// "000000".
			type(reg, R.id.editTextYzm, code.equals("000000") ? "111111" : "000000");
			reg.findViewById(R.id.buttonOk).performClick();
			Ui.until(() -> "调用接口时出现错误,请重试!".equals(ShadowToast.getTextOfLatestToast()));
			// A wrong code leaves the service closed.
			assertEquals("", Backend.row("select opened from ezviz where mobile='13800000002'").get("opened"));

			type(reg, R.id.editTextYzm, code);
			reg.findViewById(R.id.buttonOk).performClick();
			Ui.until(reg::isFinishing);
			// The right code opens the service and closes the screen with RESULT_OK.
			assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
			assertEquals("是", Backend.row("select opened from ezviz where mobile='13800000002'").get("opened"));
		} finally {
			Backend.update("update ezviz set opened='是' where mobile='13800000002'");
		}
	}

	@Test
	public void aCameraIsAddedWithItsVerifyCodeButNotWhenOffline() throws Exception {
		smartTab();
		AddEzvizActivity add = module("添加萤石设备", AddEzvizActivity.class);
		type(add, R.id.editTextBh, "C66000005");
		// The verify code is checked before the device is looked up.
		assertEquals("设备验证码不能为空", Ui.tap(add, R.id.buttonOk));
		type(add, R.id.editTextYzm, "YTSXTE");
		// An offline device is refused even with its code.
		assertEquals("设备未在线", Ui.tap(add, R.id.buttonOk));
		type(add, R.id.editTextBh, "C66000004");
		type(add, R.id.editTextYzm, "CKSXTD");
		assertEquals("设备添加成功", Ui.tap(add, R.id.buttonOk));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Only the online camera was added to the cloud.
		assertTrue(CameraCloud.get().find("C66000004").added);
		assertTrue(!CameraCloud.get().find("C66000005").added);
	}

	@Test
	public void theCameraListGetsANewTokenForAnExpiredOneAndOpensLiveView() throws Exception {
		smartTab();
		// a token that expired long ago
		EZOpenSDK.getInstance().setAccessToken("at.1.0");
		Bundle bundle = new Bundle();
		bundle.putString("RoomId", "99999");
		bundle.putString("RoomMc", "");
		DeviceActivity cameras = Robolectric.buildActivity(DeviceActivity.class, new Intent().putExtras(bundle)).setup().get();
		assertEquals("全部设备", text(cameras, R.id.textTitle));
		ListView list = cameras.findViewById(R.id.listViewZl);
		// The list fills only after the expired token has been replaced.
		Ui.until(() -> list.getCount() == 4);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("客厅摄像头", ((TextView) first.findViewById(R.id.textViewItemMc)).getText().toString());

		// Position 1 holds the first camera.
		list.performItemClick(first, 1, 1);
		EZRealPlayActivity live = next(cameras, EZRealPlayActivity.class);
		// The player uses the token the backend issued for this owner, not the expired one.
		assertEquals(Backend.row("select accesstoken from ezviz where mobile='13800000002'").get("accesstoken"),
				LocalInfo.getInstance().getAccessToken());
		assertEquals("客厅摄像头", text(live, R.id.textTitle));
		// Once playing, the status shows the stream's resolution.
		Ui.until(() -> text(live, R.id.textViewStatus).equals("播放中 1280x720"));
	}

	/** Live view of the 智能 tab's camera of that name, once it plays. */
	private static EZRealPlayActivity liveView(String name) throws Exception {
		View v = smartTab();
		// Clicks the entry that Tabs.before finds ahead of that name in the device strip.
		before(v.findViewById(R.id.layoutSbrb), name).performClick();
		// The tab view's context is the activity that starts the player.
		EZRealPlayActivity live = next((Activity) v.getContext(), EZRealPlayActivity.class);
		assertEquals(name, text(live, R.id.textTitle));
		return live;
	}

	@Test
	public void liveViewTakesASnapshotSwitchesTheSoundAndTalks() throws Exception {
		EZRealPlayActivity live = liveView("客厅摄像头");
		Ui.until(() -> text(live, R.id.textViewStatus).equals("播放中 1280x720"));
		live.findViewById(R.id.menuCapture).performClick();
		Bitmap photo = ((BitmapDrawable) ((ImageView) live.findViewById(R.id.imagePhoto)).getDrawable()).getBitmap();
		// The snapshot has the stream's width.
		assertEquals(1280, photo.getWidth());

		// The voice button toggles its label between opening and closing the sound.
		live.findViewById(R.id.buttonVoice).performClick();
		assertEquals("关闭声音", text(live, R.id.buttonVoice));
		live.findViewById(R.id.buttonVoice).performClick();
		assertEquals("打开声音", text(live, R.id.buttonVoice));

		// Talking changes the status and the button label; a second click ends the talk.
		live.findViewById(R.id.micro).performClick();
		assertEquals("对讲中", text(live, R.id.textViewStatus));
		assertEquals("结束对讲", text(live, R.id.micro));
		live.findViewById(R.id.micro).performClick();
		assertEquals("对讲结束", text(live, R.id.textViewStatus));
	}

	@Test
	public void todaysRecordingPlaysBackToItsEnd() throws Exception {
		EZRealPlayActivity live = liveView("客厅摄像头");
		Ui.until(() -> text(live, R.id.textViewStatus).startsWith("播放中"));
		live.findViewById(R.id.buttonPlay).performClick();
		// the two seconds of the recording may have played before the main thread looks
		Ui.until(() -> text(live, R.id.textViewStatus).equals("回放结束"));
	}

	/** The stand-in cameras' streams running now. */
	private static Set<Thread> streams() {
		// Stream threads are told apart by their class, whatever their names.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CameraCloud.Stream).collect(Collectors.toSet());
	}

	@Test
	public void liveViewLeftAgainAfterAPlaybackStopsTheLiveStream() throws Exception {
		// Streams left over from earlier tests are kept out of the check.
		Set<Thread> earlier = streams();
		View v = smartTab();
		before(v.findViewById(R.id.layoutSbrb), "客厅摄像头").performClick();
		Intent[] intent = new Intent[1];
		Ui.until(() -> (intent[0] = shadowOf((Activity) v.getContext()).getNextStartedActivity()) != null);
		// The controller is kept so the test can drive the screen's lifecycle by hand.
		ActivityController<EZRealPlayActivity> screen = Robolectric.buildActivity(EZRealPlayActivity.class, intent[0]).setup();
		EZRealPlayActivity live = screen.get();
		Ui.until(() -> text(live, R.id.textViewStatus).startsWith("播放中"));
		live.findViewById(R.id.buttonPlay).performClick();
		Ui.until(() -> text(live, R.id.textViewStatus).equals("回放结束"));
		screen.pause().stop().restart().resume(); // restart() starts the screen too
		// Coming back to the screen resumes live view after the playback.
		Ui.until(() -> text(live, R.id.textViewStatus).startsWith("播放中"));
		// Leaving the screen must end every stream it started.
		screen.pause().stop();
		Set<Thread> running = streams();
		running.removeAll(earlier);
		for (Thread t : running) {
			// Each stream gets up to two seconds to end before the check.
			t.join(2000);
		}
		assertTrue("the live stream runs on", running.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void anOfflineCameraSaysWhyItDoesNotPlay() throws Exception {
		EZRealPlayActivity live = liveView("门口摄像头");
		// The offline camera reports a failure with its error code.
		Ui.until(() -> text(live, R.id.textViewStatus).startsWith("播放失败,错误码:"));
	}

	@Test
	public void theAlarmDevicesAlarmsOfTodayAreShownAndCleared() throws Exception {
		View v = smartTab();
		before(v.findViewById(R.id.layoutSbrb), "报警主机").performClick();
		BrowDeviceAcActivity alarms = next((Activity) v.getContext(), BrowDeviceAcActivity.class);
		LinearLayout rows = alarms.findViewById(R.id.layoutAlarm);
		// The device's two alarms of today.
		Ui.until(() -> rows.getChildCount() == 2);
		assertEquals("来源:客厅人体感应人体感应报警", Tabs.texts(rows).get(0));
		// The device has no area set.
		assertEquals("位置:", text(alarms, R.id.textViewArea));

		// Clearing removes its alarms from the cloud and sets its defence mode to 0.
		alarms.findViewById(R.id.buttonMsg).performClick();
		Ui.until(() -> rows.getChildCount() == 0);
		assertTrue(CameraCloud.get().alarms().stream().noneMatch(a -> a.serial.equals("A1C000003")));
		assertEquals(0, CameraCloud.get().find("A1C000003").defence);
	}

	@Test
	public void theAlarmDevicesModeIsSetAndItIsRenamed() throws Exception {
		View v = smartTab();
		before(v.findViewById(R.id.layoutSbrb), "报警主机").performClick();
		BrowDeviceAcActivity device = next((Activity) v.getContext(), BrowDeviceAcActivity.class);
		// The new mode reaches the cloud asynchronously.
		device.findViewById(R.id.buttonDefence16).performClick();
		Ui.until(() -> CameraCloud.get().find("A1C000003").defence == 16);

		device.findViewById(R.id.imageButtonRight).performClick();
		// The rename dialog starts with the current name.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("报警主机", ((EditText) dialog.findViewById(R.id.editFind)).getText().toString());
		((EditText) dialog.findViewById(R.id.editFind)).setText("客厅报警器");
		dialog.findViewById(R.id.btnOk).performClick();
		// Both the title and the cloud get the new name.
		Ui.until(() -> text(device, R.id.textTitle).equals("客厅报警器"));
		assertEquals("客厅报警器", CameraCloud.get().find("A1C000003").name);

		device.findViewById(R.id.imageButtonLeft).performClick();
		// Leaving returns the new mode as the Status extra.
		assertEquals("16", shadowOf(device).getResultIntent().getStringExtra("Status"));
	}
}

package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.DoorKeysTest.near;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.talnoria.yaoshibaosdk.util.YaoShiBao;

import java.time.Duration;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

/** The 钥匙宝 lift keys (YbsbActivity): the house's keys come from the server, an owner grants one to a visitor. */
@RunWith(RobolectricTestRunner.class)
public class YbsbTest {
	@Rule
	public final Backend backend = new Backend();

	/** The key screen as started by that intent, once its first row shows; returns that row. */
	private static View firstKey(Intent start) throws Exception {
		YbsbActivity a = Robolectric.buildActivity(YbsbActivity.class, start).setup().get();
		ListView list = a.findViewById(R.id.listViewZl);
		// the list's header and footer and the keys
		Ui.until(() -> list.getCount() > 2);
		assertEquals(3, list.getCount());
		return list.getAdapter().getView(1, null, list);
	}

	/** The intent the login screen's lift-key button starts for the phone typed (an earlier login offers the button). */
	private static Intent fromLoginScreen(String phone) throws Exception {
		Session.login();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtras(new Bundle())).setup().get();
		((EditText) login.findViewById(R.id.editTextBh)).setText(phone);
		login.findViewById(R.id.buttonKey2).performClick();
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void theLoginScreensLiftKeyShowsTheHousesKeyFromTheServer() throws Exception {
		View key = firstKey(fromLoginScreen("13800000001"));
		assertEquals("1栋1单元1层", text(key, R.id.textViewItemMc));
		assertEquals("示例花园", text(key, R.id.textViewItemBz));
		assertEquals("有效期:2099-12-31", text(key, R.id.textViewItemRq));
	}

	@Test
	public void fromTheDoorTabAKeyIsGrantedToAVisitorsPhoneButNotToOneself() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.login()).setup().get();
		((MyApplication) RuntimeEnvironment.getApplication()).getmTabHost().setCurrentTabByTag("tabmjsb");
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().findFragmentByTag("tabmjsb").getView().findViewById(R.id.layoutDoor_elevator).performClick();
		View key = firstKey(shadowOf(main).getNextStartedActivity());

		grant(key, "13800000031");
		Ui.until(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Backend.count("select count(*) from ysbgrant where frommobile='13800000001' and tomobile='13800000031'"));

		grant(key, "13800000001");
		Ui.until(() -> "不能授权给自己".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Backend.count("select count(*) from ysbgrant"));
		// the visitor's phone gets it
		View visitor = firstKey(fromLoginScreen("13800000031"));
		assertEquals("示例花园  访客", text(visitor, R.id.textViewItemBz));
	}

	@Test
	public void aKeyGrantedToAnEmptyPhoneIsRefused() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.login()).setup().get();
		((MyApplication) RuntimeEnvironment.getApplication()).getmTabHost().setCurrentTabByTag("tabmjsb");
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().findFragmentByTag("tabmjsb").getView().findViewById(R.id.layoutDoor_elevator).performClick();
		View key = firstKey(shadowOf(main).getNextStartedActivity());
		int grants = Backend.count("select count(*) from ysbgrant");

		grant(key, "");
		assertEquals("授权手机号格式错误", ShadowToast.getTextOfLatestToast());
		assertEquals(grants, Backend.count("select count(*) from ysbgrant"));
	}

	@Test
	public void aPhoneWithoutAccountGetsNoKeys() throws Exception {
		Robolectric.buildActivity(YbsbActivity.class, fromLoginScreen("13900000000")).setup();
		Ui.until(() -> "无法获取钥匙授权，请重新授权！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aKeyCallsTheLiftOverBluetoothOnceAndTheLinkDroppingAfterwardsIsNoFailure() throws Exception {
		// Bluetooth on, and the rides go by Bluetooth first (the screen's 开门方式 menu)
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		YaoShiBao.setBluetoothFirst(true);
		try {
			View key = firstKey(fromLoginScreen("13800000001"));
			ShadowToast.reset();
			key.findViewById(R.id.buttonOpen).performClick();
			// the lift's reader, named by the key's project and its license, is near and takes the call
			near("1c47a103b9d21A", "C8:FD:19:00:0A:01", -60);
			BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:FD:19:00:0A:01");
			Ui.until(() -> !shadowOf(reader).getBluetoothGatts().isEmpty());
			BluetoothGatt gatt = shadowOf(reader).getBluetoothGatts().get(0);
			shadowOf(gatt).addDiscoverableService(liftReader());
			BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
			phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
			// its delayed steps run as the clock goes on
			Ui.until(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				return "乘梯处理成功".equals(ShadowToast.getTextOfLatestToast()) && shadowOf(gatt).isClosed();
			});

			// the phone hung up after the ride; then, as Android does, the system reports the link down
			phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			// no failure follows the success, so the screen does not call the lift again by sound
			assertEquals(1, ShadowToast.shownToastCount());
		} finally {
			YaoShiBao.setBluetoothFirst(false);
		}
	}

	/** The 钥匙宝 lift reader's service: ffc1 gives an 18-byte challenge, ffc2 takes its answer and ffc3 the ride. */
	private static BluetoothGattService liftReader() {
		BluetoothGattService service = new BluetoothGattService(uuid("ffc0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic challenge = new BluetoothGattCharacteristic(uuid("ffc1"),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		challenge.setValue(new byte[18]);
		service.addCharacteristic(challenge);
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffc2"), BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffc3"), BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		return service;
	}

	private static UUID uuid(String shortId) {
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
	}

	private static void grant(View key, String phone) {
		key.findViewById(R.id.buttonGrant).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.editFind)).setText(phone);
		dialog.findViewById(R.id.btnOk).performClick();
	}
}

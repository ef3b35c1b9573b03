/*
 * Sets up the YaoShiBao SDK with a saved account that holds a single visitor key with 3 rides
 * left. The test fires that key by sound, advances the main looper so the delayed work finishes,
 * and then checks the callback code and the ride count read back from the SDK's cache. The account
 * must be saved before the cache is read, and start() must run before shootUseWave.
 */
package com.talnoria.yaoshibaosdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talnoria.yaoshibaosdk.bean.Visitor_key;
import com.talnoria.yaoshibaosdk.interfaces.Code;
import com.talnoria.yaoshibaosdk.interfaces.OnShootCallback;
import com.talnoria.yaoshibaosdk.interfaces.Shoot;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitorRideTest {

	/** A visitor's ride by sound uses up one of the rides the key has left, and that is kept. */
	@Test
	public void soundRideUsesUpOneRide() throws Exception {
		YaoShiBao.initialize(RuntimeEnvironment.getApplication());
		YaoShiBao.setPhoneNumber("13900000001");
		// end_time is in seconds, one day ahead of now (86400 s), so the key has not expired when
		// it is fired.
		long endTime = System.currentTimeMillis() / 1000 + 86400;
		new CommonUtil().saveAccountData(new JSONObject("{\"owner_keys\":[],\"visitor_keys\":[{\"id\":7,"
				+ "\"type\":0,\"from_mobile\":\"13800000000\",\"to_mobile\":\"13900000001\",\"end_time\":"
				+ endTime + ",\"help_call\":\"\",\"project_name\":\"海景花园\",\"build_num\":\"1\","
				+ "\"unit_num\":\"2\",\"oneunit\":\"\",\"floor_num\":\"5\",\"remain_times\":3,\"project_id\":1,"
				+ "\"license\":\"a1b2c3\",\"project_license\":\"0a0b0c\",\"floor_station\":\"5\",\"enable\":1}]}"),
				Definition.STORAGE_DIR_PATH);
		// The key is read back through the cache object, so this step confirms that the saved
		// account was loaded, not just the JSON that was built.
		Visitor_key key = YaoShiBao.getCacheRequestObj().getKeysData().getVisitor_key().get(0);
		assertEquals(3, key.remain_times);

		YaoShiBao.start();
		final List<Code> results = new ArrayList<Code>();
		YaoShiBao.getShootObj().shootUseWave(key, new OnShootCallback() {
			@Override
			public void onShootCallback(Code code) {
				results.add(code);
			}
		});
		// Idling for 3 seconds runs main-looper work posted with delays of up to 3 seconds, which
		// the sound shot needs before its callback arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(Shoot.CODE_WAVE_SUCCESS, results.get(0).code);
		// The count is read again from the cache rather than from the key object fetched earlier:
		// 3 before the shot, 2 after it.
		assertEquals(2, YaoShiBao.getCacheRequestObj().getKeysData().getVisitor_key().get(0).remain_times);
	}
}

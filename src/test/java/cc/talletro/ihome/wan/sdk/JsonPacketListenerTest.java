/*
 * Checks that a JSON scene packet read from the gateway becomes entities and is delivered through
 * NetSDK's callback to a handler on the main looper.
 */
package cc.talletro.ihome.wan.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.entity.SceneInfo;

import com.alibaba.fastjson.JSON;
import com.evleno.yunlifeandroid.wl.HandleCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonPacketListenerTest {
	/** A scene list read from the gateway link reaches the app's handler as message 96. */
	@Test
	public void gatewayMessageReachesAppCallback() {
		final List<Message> got = new ArrayList<Message>();
		// The handler records whatever NetSDK sends through this callback.
		NetSDK.init(new HandleCallBack(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles each message once handleMessage
				// returns.
				got.add(Message.obtain(msg));
			}
		}));
		new JsonPacketListener().processPacket(new Packet(Packet.ACTION_READ, JSON.parseObject(
				"{\"cmd\":\"27\",\"gwID\":\"GW1\",\"data\":[{\"sceneID\":\"3\",\"name\":\"回家\",\"status\":\"2\"}]}")));
		// Runs the messages posted to the main looper, so delivery happens before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, got.size());
		assertEquals(96, got.get(0).what);
		// The scene list arrives as a Set, and each scene takes its gateway id from the packet's
		// gwID.
		SceneInfo scene = ((Set<SceneInfo>) got.get(0).obj).iterator().next();
		assertEquals("GW1", scene.getGwID());
		assertEquals("回家", scene.getName());
	}
}

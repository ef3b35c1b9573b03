/*
 * Checks that a collector waiting for one command takes from the link only the packets its filter
 * matches, leaving the rest to the listeners.
 */
package cc.talletro.ihome.wan.core.interal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.socket.SocketConnection;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class PacketCollectorTest {
	private static Packet read(String json) {
		return new Packet(Packet.ACTION_READ, JSON.parseObject(json));
	}

	/** While a request waits (the heartbeat), a device message read from the link still goes to the listeners. */
	@Test
	public void onlyTheAwaitedAnswerIsTakenFromTheLink() throws Exception {
		SocketConnection link = new SocketConnection();
		// The filter matches packets whose cmd is "00".
		PacketCollector heartbeat = new PacketCollector(new PacketCmdFilter(JSON.parseObject("{\"cmd\":\"00\"}")));
		link.packetCollectors.add(heartbeat);
		// False means the device message was not taken by the waiting collector.
		assertFalse(link.firePacketCollector(read("{\"cmd\":\"16\",\"devID\":\"D1\"}")));
		assertTrue(link.firePacketCollector(read("{\"cmd\":\"00\"}")));
		// The matched packet is what the collector now hands back.
		assertEquals("00", heartbeat.pollResult().getJsonObject().getString("cmd"));
	}
}

/*
 * Hands the JSON body of each incoming packet to BasicNetSDK.handleMessage; packets without a JSON
 * object are dropped silently.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.PacketListener;

import com.alibaba.fastjson.JSONObject;

/**
 * JSON报文监听器，将收到的JSON交给BasicNetSDK处理
 * 
 * 
 */
final class JsonPacketListener implements PacketListener {
	@Override
	public final void processPacket(Packet packet) {
		JSONObject _json = packet.getJsonObject();
		if (_json != null) {
			BasicNetSDK.handleMessage(_json);
		}
	}
}

// Stand-in for the smart-home gateway SDK's ExtNetSDK (not in the tree): device and infrared senders.
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.core.Packet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Senders whose answer comes back with the same cmd (see BasicNetSDK.handleMessage). */
public class ExtNetSDK extends BasicNetSDK {
	/**
	 * 设置设备: mode "0" arms/disarms (epData), "2" renames, moves to a room or names an endpoint;
	 * answered by cmd 21.
	 */
	public static void sendSetDevMsg(String gwID, String mode, String devID, String type, String name,
			String category, String roomID, String ep, String epType, String epName, String epData) {
		send(gwID, new JSONObject().fluentPut("cmd", "21").fluentPut("gwID", gwID).fluentPut("mode", mode)
				.fluentPut("devID", devID).fluentPut("type", type).fluentPut("name", name)
				.fluentPut("category", category).fluentPut("roomID", roomID).fluentPut("ep", ep)
				.fluentPut("epType", epType).fluentPut("epName", epName).fluentPut("epData", epData));
	}

	/** 设置红外码: data items {irType, keyset, name, code, status}; answered by cmd 20. */
	public static void sendSetDevIRMsg(String gwID, String mode, String devID, String ep, String irType,
			JSONArray data) {
		send(gwID, new JSONObject().fluentPut("cmd", "20").fluentPut("gwID", gwID).fluentPut("mode", mode)
				.fluentPut("devID", devID).fluentPut("ep", ep).fluentPut("irType", irType).fluentPut("data", data));
	}

	/** Sends json to the gateway's connection; null values are left out of the text. */
	static void send(String gwID, JSONObject json) {
		Packet packet = new Packet(Packet.ACTION_WRITE, json);
		packet.setConnectionID(gwID);
		sendPacket(gwID, packet);
	}
}

// Stand-in for the smart-home gateway SDK's CfgNetSDK (not in the tree): rooms, scenes, programs, bindings.
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.core.Packet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Senders whose answer comes back with the same cmd (see BasicNetSDK.handleMessage). */
public class CfgNetSDK extends ExtNetSDK {
	/** 获取场景列表 (cmd 27). */
	public static void sendGetSceneMsg(String gwID) {
		send(gwID, new JSONObject().fluentPut("cmd", "27").fluentPut("gwID", gwID));
	}

	/** 设置场景: mode "0" switch (status "1" off, "2" on), "1" add, "2" edit, "3" delete (cmd 23). */
	public static void sendSetSceneMsg(String gwID, String mode, String sceneID, String name, String icon,
			String status) {
		send(gwID, new JSONObject().fluentPut("cmd", "23").fluentPut("gwID", gwID).fluentPut("mode", mode)
				.fluentPut("sceneID", sceneID).fluentPut("name", name).fluentPut("icon", icon)
				.fluentPut("status", status));
	}

	/** 获取区域列表 (cmd 26). */
	public static void sendGetRoomMsg(String gwID) {
		send(gwID, new JSONObject().fluentPut("cmd", "26").fluentPut("gwID", gwID));
	}

	/** 设置区域: mode "1" add, "2" edit, "3" delete (cmd 22). */
	public static void sendSetRoomMsg(String gwID, String mode, String roomID, String name, String icon,
			String count) {
		send(gwID, new JSONObject().fluentPut("cmd", "22").fluentPut("gwID", gwID).fluentPut("mode", mode)
				.fluentPut("roomID", roomID).fluentPut("name", name).fluentPut("icon", icon)
				.fluentPut("count", count));
	}

	/** 获取红外码 (cmd 30). */
	public static void sendGetDevIRMsg(String gwID, String devID, String ep, String mode) {
		send(gwID, new JSONObject().fluentPut("cmd", "30").fluentPut("gwID", gwID).fluentPut("devID", devID)
				.fluentPut("ep", ep).fluentPut("mode", mode));
	}

	/** 设置任务: operType "C" create, "U" update, "D" delete, "R" read (cmd 37). */
	public static void sendSetProgramTask(String gwID, String operType, String programID, String programName,
			String programDesc, String programType, String status, JSONArray triggerArray,
			JSONArray conditionArray, JSONArray actionArray) {
		send(gwID, new JSONObject().fluentPut("cmd", "37").fluentPut("gwID", gwID).fluentPut("operType", operType)
				.fluentPut("programID", programID).fluentPut("programName", programName)
				.fluentPut("programDesc", programDesc).fluentPut("programType", programType)
				.fluentPut("status", status).fluentPut("triggerArray", triggerArray)
				.fluentPut("conditionArray", conditionArray).fluentPut("actionArray", actionArray));
	}

	/** 获取任务列表 (cmd 38). */
	public static void sendGetProgramTask(String gwID) {
		send(gwID, new JSONObject().fluentPut("cmd", "38").fluentPut("gwID", gwID));
	}

	/** 绑定场景: data items {ep, sceneID} (cmd 51). */
	public static void sendSetBindSceneMsg(String gwID, String mode, String devID, String type, JSONArray data) {
		send(gwID, new JSONObject().fluentPut("cmd", "51").fluentPut("gwID", gwID).fluentPut("mode", mode)
				.fluentPut("devID", devID).fluentPut("type", type).fluentPut("data", data));
	}

	/** 获取绑定场景 (cmd 52). */
	public static void sendGetBindSceneMsg(String gwID, String devID) {
		send(gwID, new JSONObject().fluentPut("cmd", "52").fluentPut("gwID", gwID).fluentPut("devID", devID));
	}

	/**
	 * 报警记录 since the given time, asked of the gateway as alarm records (cmd 62, mode "1") and
	 * waited for: items {epType, epData, epStatus, createDate}; empty when no answer comes.
	 */
	public static JSONArray getHomeAlarmMessages(long since, String gwID) {
		Packet packet = new Packet(Packet.ACTION_WRITE, new JSONObject().fluentPut("cmd", "62")
				.fluentPut("gwID", gwID).fluentPut("mode", "1").fluentPut("startTime", String.valueOf(since))
				.fluentPut("endTime", String.valueOf(System.currentTimeMillis())));
		packet.setConnectionID(gwID);
		Packet answer = sendPacketCallBack(gwID, packet);
		JSONArray data = answer == null ? null : answer.getJsonObject().getJSONArray("data");
		return data == null ? new JSONArray() : data;
	}
}

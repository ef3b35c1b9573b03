/*
 * Sends user chat messages to a gateway as ACTION_WRITE packets: cmd 90 for everyone on it and cmd
 * 91 for the recipients named in the to field. Both methods build the same object apart from cmd
 * and to, then route it by gateway ID through the inherited sendPacket.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.core.Packet;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 *  
 * 广域网用户层
 * 
 * 
 */
public class UserNetSDK extends OptNetSDK {

	/**
	 * 推送用户聊天消息（cmd 90）
	 * 
	 * @param gwID
	 * @param userType
	 * @param userID
	 * @param from
	 * @param alias
	 * @param time
	 * @param chatData
	 */
	public static void sendPushUserChatAllMsg(String gwID, String userType,
			String userID, String from, String alias, String time,
			String chatData) {

		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "90");
			json.put("gwID", gwID);
			// userType and userID are dropped when null, while from, alias, time and data are
			// always put.
			if (userType != null) {
				json.put("userType", userType);
			}
			if (userID != null) {
				json.put("userID", userID);
			}
			json.put("from", from);
			json.put("alias", alias);
			json.put("time", time);
			json.put("data", chatData);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Packet getPacket = new Packet("ACTION_WRITE", json);
		getPacket.setConnectionID(gwID);
		sendPacket(gwID, getPacket);
	}

	/**
	 * 推送用户聊天消息给指定接收者（cmd 91）
	 * 
	 * @param gwID
	 * @param userType
	 * @param userID
	 * @param from
	 * @param alias
	 * @param to
	 * @param time
	 * @param chatData
	 */

	public static void sendPushUserChatSomeMsg(String gwID, String userType,
			String userID, String from, String alias, String to, String time,
			String chatData) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "91");
			json.put("gwID", gwID);
			if (userType != null) {
				json.put("userType", userType);
			}
			if (userID != null) {
				json.put("userID", userID);
			}
			json.put("from", from);
			json.put("alias", alias);
			// to is the only field that sets this request apart from cmd 90, and it is put even
			// when null.
			json.put("to", to);
			json.put("time", time);
			json.put("data", chatData);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Packet getPacket = new Packet("ACTION_WRITE", json);
		getPacket.setConnectionID(gwID);
		sendPacket(gwID, getPacket);
	}

}

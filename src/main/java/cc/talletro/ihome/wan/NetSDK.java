/*
 * Builds gateway command messages as JSON objects, each tagged with a numeric "cmd" code string,
 * wraps them in write packets and passes them to the inherited sendPacket keyed by gateway ID.
 * Most senders also stamp the gateway ID on the packet as its connection ID. The refresh command
 * first looks up the gateway's connection from the shared connection manager and passes it along
 * explicitly. None of the senders return a result, so how delivery turns out is left to the
 * inherited send path.
 */
package cc.talletro.ihome.wan;

import cc.talletro.ihome.wan.core.Connection;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.sdk.UserNetSDK;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class NetSDK extends UserNetSDK {
	/**
	 * 
	 * 获取当前版本号
	 * 
	 */
	public static String getVersion() {
		return "V5.2.9";
	}

	/**
	 * 修改网关密码
	 * 
	 * @param gwID
	 *            网关ID
	 * @param gwPwd
	 *            网关密码
	 * @param data
	 *            待设置密码
	 * 
	 */
	public static void sendChangeGwPwdMsg(String gwID, String gwPwd, String data) {
		JSONObject jsonObject = new JSONObject();
		// If a put fails, the stack trace is printed and the partly filled object is still packed
		// and sent.
		try {
			jsonObject.put("cmd", "05");
			jsonObject.put("gwID", gwID);
			jsonObject.put("gwPwd", gwPwd);
			jsonObject.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Packet packet = new Packet(Packet.ACTION_WRITE, jsonObject);
		packet.setConnectionID(gwID);
		sendPacket(gwID, packet);
	}

	/**
	 * 控制设备命令
	 * 
	 * @param gwID
	 *            网关Id
	 * @param devID
	 *            设备Id
	 * @param ep
	 *            设备通道
	 * @param epType
	 *            设备类型
	 * @param epData
	 *            设备数据
	 * 
	 */

	public static void sendControlDevMsg(String gwID, String devID, String ep, String epType, String epData) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Command "12" carries the endpoint, its type and the data to apply; all values are
			// passed through as strings without checks.
			jsonObject.put("cmd", "12");
			jsonObject.put("gwID", gwID);
			jsonObject.put("devID", devID);
			jsonObject.put("ep", ep);
			jsonObject.put("epType", epType);
			jsonObject.put("epData", epData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Packet packet = new Packet(Packet.ACTION_WRITE, jsonObject);
		packet.setConnectionID(gwID);
		sendPacket(gwID, packet);
	}

	/**
	 * 自定义发送消息包<br/>
	 * 发送Json包
	 */
	public static void sendDevMsg(String gwID, JSONObject jsonObject) {
		// No cmd code or gateway ID is added to the caller's object; it is sent exactly as given.
		Packet packet = new Packet(Packet.ACTION_WRITE, jsonObject);
		packet.setConnectionID(gwID);
		sendPacket(gwID, packet);
	}

	/**
	 * 设置小网关wifi及灯亮灭等.<br/>
	 * 当数据上报成功后，在新增、删除、修改wifi接口后需要重启生效
	 * 
	 * @param gwid
	 *            网关ID
	 * @param cmdIndex
	 *            指令序列（这里通常设置为“0”）
	 * @param type
	 *            操作类型("SET_WIFI"设置wifi;"SET_LIGHT"亮灭灯设置)
	 * @param data
	 *            对应参数:<br/>
	 *            type:ADD_WIFI(添加wifi);DEL_WIFI(删除wifi);QUERY_WIFI(查询wifi);H
	 *            ANDLE_WIFI(连接断开wifi) ssid:wifi的名字 password:wifi的密码 security:加密类型
	 *            eap:加密算法 phase2:加密算法 ca_cert: private_key:
	 *            private_key_passwd: client_cert: identify:
	 *            anonymous_identify:<br/>
	 *            亮灭灯设置 "data":[{"type":"SET_RGB","rgb":"0x00ff00"}]
	 * 
	 */
	public static void sendMiniGatewayWifiSettingMsg(String gwid, String cmdIndex, String type, JSONArray data) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "330");
			json.put("gwID", gwid);
			json.put("cmdtype", type);
			json.put("cmdindex", cmdIndex);
			// A null data array leaves the key out entirely rather than sending an empty list.
			if (data != null) {
				json.put("data", data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Packet packet = new Packet(Packet.ACTION_WRITE, json);
		sendPacket(gwid, packet);
	}

	/**
	 * 设置定时上数
	 * 
	 * @param gwID
	 *            网关Id
	 * @param devID
	 *            设备Id
	 * @param ep
	 *            设备通道
	 * @param epType
	 *            设备类型
	 * @param epData
	 *            设定定时上数的时间 单位为分钟
	 * 
	 */
	public static void sendPeriodDevMsg(String gwID, String devID, String ep, String epType, int epData) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "18");
			jsonObject.put("gwID", gwID);
			jsonObject.put("devID", devID);
			jsonObject.put("ep", ep);
			jsonObject.put("epType", epType);
			// The period in minutes is sent as its decimal string, for example 15 becomes "15".
			jsonObject.put("epData", String.valueOf(epData));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Packet packet = new Packet(Packet.ACTION_WRITE, jsonObject);
		packet.setConnectionID(gwID);
		sendPacket(gwID, packet);
	}

	/**
	 * 刷新设备列表
	 * 
	 * @param gwID
	 *            网关Id
	 * @param devID
	 *            设备Id
	 */
	public static void sendRefreshDevListMsg(String gwID, String devID) {
		// The connection is looked up by gateway ID before the message is built and is passed to
		// the three-argument sendPacket.
		Connection connection = connectionManager.getConnection(gwID);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "11");
			jsonObject.put("gwID", gwID);
			jsonObject.put("appID", "");
			// The device ID is added only when non-empty, so a null or empty devID sends the
			// request without any devID key.
			if (!StringUtil.isNullOrEmpty(devID)) {
				jsonObject.put("devID", devID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Packet packet = new Packet(Packet.ACTION_WRITE, jsonObject);
		packet.setConnectionID(gwID);
		sendPacket(gwID, packet, connection);
	}
}

/*
 * Builds gateway command objects for alarm counts, recordings and door-lock data, and sends each
 * one as an ACTION_WRITE packet through the inherited sendPacket, addressed by gateway ID. Every
 * method follows the same order: fill a fresh JSONObject, wrap it in a Packet, set the connection
 * ID, then send.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.core.Packet;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 
 * 广域网运维层
 * 
 * 
 */
public class OptNetSDK extends CfgNetSDK {

	/**
	 * 获取报警次数
	 * @param gwID
	 * @param userID
	 * @param devID
	 * @param startTime
	 * @param endTime
	 */
	public static void sendGetDevAlarmNumMsg(String gwID, String userID,String devID, String startTime,String endTime) {

		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "61");
			json.put("gwID", gwID);
			// userID and devID are optional: a null value leaves the key out of the object instead
			// of sending it.
			if(userID!=null){
				json.put("userID", userID);			
			}
			if(devID!=null){
				json.put("devID", devID);			
			}
			json.put("startTime", startTime);
			json.put("endTime", endTime);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The connection ID and the sendPacket target are both the gateway ID, so the packet goes
		// out on that gateway's connection.
		Packet getPacket = new Packet("ACTION_WRITE", json);
		getPacket.setConnectionID(gwID);
		sendPacket(gwID, getPacket);
	}

	
	/**
	 * 
	 * 获取设备或报警录像
	 * @param gwID
	 * @param mode
	 * @param userID
	 * @param devID
	 * @param startTime
	 * @param endTime
	 */
	public static void sendGetDevRecordMsg(String gwID, String mode,String userID,String devID, String startTime,String endTime) {

		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "62");
			json.put("gwID", gwID);
			// Unlike the alarm-count request, mode is always put, even when it is null.
			json.put("mode", mode);
			if(userID!=null){
				json.put("userID", userID);			
			}
			if(devID!=null){
				json.put("devID", devID);			
			}
			json.put("startTime", startTime);
			json.put("endTime", endTime);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Packet getPacket = new Packet("ACTION_WRITE", json);
		getPacket.setConnectionID(gwID);
		sendPacket(gwID, getPacket);
	}
	
	
	/**
	 * 下发门锁数据
	 * @param gwID
	 * @param userID
	 * @param devID
	 * @param operType
	 * @param data
	 */
	public static void sendSetDoorLockData(String gwID, String userID,String devID, String operType,JSONObject data){

		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "404");
			json.put("gwID", gwID);
			// Only non-null devID, operType and data are added, and data is nested as a JSON
			// object rather than a string.
			if(devID!=null){
				json.put("devID", devID);			
			}
			if(operType!=null){
				json.put("operType", operType);			
			}
			if(data!=null){
				json.put("data", data);			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Packet getPacket = new Packet("ACTION_WRITE", json);
		getPacket.setConnectionID(gwID);
		sendPacket(gwID, getPacket);
	
	}

}

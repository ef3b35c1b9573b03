// Stand-in for the smart-home gateway SDK's DeviceInfo (not in the tree): a device behind the gateway.
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
	private String gwID;
	private String devID;
	private String type;
	private String name;
	private String roomID;
	private String isOnline;
	/** The endpoint a message is about. */
	private DeviceEPInfo devEPInfo;
	private final Map<String, DeviceEPInfo> epInfos = new HashMap<String, DeviceEPInfo>();

	public DeviceInfo() {
	}

	public DeviceInfo(JSONObject json) {
		gwID = json.getString("gwID");
		devID = json.getString("devID");
		type = json.getString("type");
		name = json.getString("name");
		roomID = json.getString("roomID");
		isOnline = json.getString("isOnline");
	}

	public String getGwID() {
		return gwID;
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getRoomID() {
		return roomID;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public DeviceEPInfo getDevEPInfo() {
		return devEPInfo;
	}

	public void setDevEPInfo(DeviceEPInfo devEPInfo) {
		this.devEPInfo = devEPInfo;
	}

	public DeviceEPInfo getDevEPInfoByEP(String ep) {
		return epInfos.get(ep);
	}

	public void putDevEPInfoByEP(String ep, DeviceEPInfo info) {
		epInfos.put(ep, info);
	}
}

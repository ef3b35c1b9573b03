// Stand-in for the smart-home gateway SDK's GatewayInfo (not in the tree): a gateway and its login answer.
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

public class GatewayInfo {
	private String gwID;
	private String gwPwd;
	private String gwSerIP;
	private String time;
	private String zoneID;
	private String data;
	private String deviceType;
	private String isAdmin;
	private String mode;
	private String deviceModel;

	public GatewayInfo() {
	}

	/** From a server message (cmd 03/05): "data" holds its result code. */
	public GatewayInfo(JSONObject json) {
		gwID = json.getString("gwID");
		gwPwd = json.getString("gwPwd");
		gwSerIP = json.getString("gwSerIP");
		time = json.getString("time");
		zoneID = json.getString("zoneID");
		data = json.getString("data");
	}

	public String getGwID() {
		return gwID;
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public void setGwPwd(String gwPwd) {
		this.gwPwd = gwPwd;
	}

	public void setGwSerIP(String gwSerIP) {
		this.gwSerIP = gwSerIP;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public String getData() {
		return data;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	@Override
	public String toString() {
		return "GatewayInfo[gwID=" + gwID + ", gwSerIP=" + gwSerIP + ", data=" + data + ", time=" + time
				+ ", zoneID=" + zoneID + ", deviceType=" + deviceType + ", isAdmin=" + isAdmin + ", mode="
				+ mode + ", deviceModel=" + deviceModel + "]";
	}
}

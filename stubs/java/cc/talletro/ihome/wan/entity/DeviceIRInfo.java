// Stand-in for the smart-home gateway SDK's DeviceIRInfo (not in the tree): one learnt infrared key.
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

public class DeviceIRInfo {
	private String gwID;
	private String deviceID;
	private String ep;
	private String keyset;
	private String name;
	private String code;

	public DeviceIRInfo(JSONObject json) {
		keyset = json.getString("keyset");
		name = json.getString("name");
		code = json.getString("code");
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setEp(String ep) {
		this.ep = ep;
	}

	public String getKeyset() {
		return keyset;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}

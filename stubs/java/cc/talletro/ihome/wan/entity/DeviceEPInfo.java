// Stand-in for the smart-home gateway SDK's DeviceEPInfo (not in the tree): one endpoint of a device.
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

public class DeviceEPInfo {
	private String ep;
	private String epType;
	private String epName;
	private String epData;
	private String epStatus;

	public DeviceEPInfo(JSONObject json) {
		ep = json.getString("ep");
		epType = json.getString("epType");
		epName = json.getString("epName");
		epData = json.getString("epData");
		epStatus = json.getString("epStatus");
	}

	public String getEp() {
		return ep;
	}

	public String getEpType() {
		return epType;
	}

	public String getEpName() {
		return epName;
	}

	public String getEpData() {
		return epData;
	}

	public String getEpStatus() {
		return epStatus;
	}

	@Override
	public String toString() {
		return "DeviceEPInfo[ep=" + ep + ", epType=" + epType + ", epName=" + epName + ", epData=" + epData
				+ ", epStatus=" + epStatus + "]";
	}
}

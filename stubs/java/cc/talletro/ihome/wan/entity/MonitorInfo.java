// Stand-in for the smart-home gateway SDK's MonitorInfo (not in the tree): a camera the gateway watches with.
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

public class MonitorInfo {
	private String gwID;

	public MonitorInfo(JSONObject json) {
		gwID = json.getString("gwID");
	}

	public String getGwID() {
		return gwID;
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}
}

// Stand-in for the smart-home gateway SDK's Configuration (not in the tree): the settings of one gateway login.
package cc.talletro.ihome.wan.core;

import com.alibaba.fastjson.JSONObject;

/** Keyed values ("KEY_GATEWAY_ID", "KEY_CUSTOM_IP", ...); getObject returns the stored instance. */
public class Configuration extends JSONObject {
	public String getConnectionType() {
		return getString("KEY_CONNECTION_TYPE");
	}

	public void setConnectionType(String type) {
		put("KEY_CONNECTION_TYPE", type);
	}
}

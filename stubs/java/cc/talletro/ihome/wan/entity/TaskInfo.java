// Stand-in for the smart-home gateway SDK's TaskInfo (not in the tree): one timed task of a scene.
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

public class TaskInfo {
	private String gwID;
	private String version;
	private String sceneID;
	private String devID;
	private String type;
	private String ep;
	private String epType;

	public TaskInfo(JSONObject json) {
		gwID = json.getString("gwID");
		version = json.getString("version");
		sceneID = json.getString("sceneID");
		devID = json.getString("devID");
		type = json.getString("type");
		ep = json.getString("ep");
		epType = json.getString("epType");
	}

	public String getGwID() {
		return gwID;
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSceneID() {
		return sceneID;
	}

	public void setSceneID(String sceneID) {
		this.sceneID = sceneID;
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

	public void setType(String type) {
		this.type = type;
	}

	public String getEp() {
		return ep;
	}

	public void setEp(String ep) {
		this.ep = ep;
	}

	public String getEpType() {
		return epType;
	}

	public void setEpType(String epType) {
		this.epType = epType;
	}
}

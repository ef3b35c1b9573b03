/*
 * Holds one scene's gateway ID, scene ID, name, icon, group ID, group name and status as strings.
 * An instance is filled either from a fastjson object through the constructor or field by field
 * through setters, and clear and clone reset or copy all seven fields together.
 */
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SceneInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String gwID;
	private String sceneID;
	private String name;
	private String icon;
	private String groupID;
	private String groupName;
	private String status;

	public SceneInfo() {
	}

	/**
	 * Each field is read by its own key; any key missing from the object leaves that field null,
	 * so a partial object yields a partly filled scene.
	 */
	public SceneInfo(JSONObject jsonObject) {
		this.gwID = jsonObject.getString("gwID");
		this.sceneID = jsonObject.getString("sceneID");
		this.name = jsonObject.getString("name");
		this.icon = jsonObject.getString("icon");
		this.groupID = jsonObject.getString("groupID");
		this.groupName = jsonObject.getString("groupName");
		this.status = jsonObject.getString("status");
	}

	/**
	 * Returns every field to null, matching the state the no-argument constructor leaves.
	 */
	public void clear() {
		this.gwID = null;
		this.sceneID = null;
		this.name = null;
		this.icon = null;
		this.groupID = null;
		this.groupName = null;
		this.status = null;
	}

	/**
	 * Builds a new instance field by field instead of calling super.clone, so no
	 * CloneNotSupportedException can arise; both copies share the same immutable strings, and
	 * setting a field on one leaves the other unchanged.
	 */
	@Override
	public SceneInfo clone() {
		SceneInfo si = new SceneInfo();
		si.gwID = this.gwID;
		si.sceneID = this.sceneID;
		si.name = this.name;
		si.icon = this.icon;
		si.groupID = this.groupID;
		si.groupName = this.groupName;
		si.status = this.status;
		return si;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGwID() {
		return gwID;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getSceneID() {
		return sceneID;
	}

	public String getStatus() {
		return status;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSceneID(String sceneID) {
		this.sceneID = sceneID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}

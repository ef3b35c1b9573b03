/*
 * Holds one room's gateway ID, room ID, name, icon and count as strings, filled from a fastjson
 * object or through setters, with clear and clone to reset or copy all five fields.
 */
package cc.talletro.ihome.wan.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class RoomInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gwID;
	private String roomID;
	private String name;
	private String icon;
	private String count;

	public RoomInfo() {
	}

	/**
	 * Each field is read by its own key, and a key absent from the object leaves that field null.
	 */
	public RoomInfo(JSONObject jsonObject) {
		this.gwID = jsonObject.getString("gwID");
		this.roomID = jsonObject.getString("roomID");
		this.name = jsonObject.getString("name");
		this.icon = jsonObject.getString("icon");
		this.count = jsonObject.getString("count");
	}

	/**
	 * Leaves the instance in the same all-null state the no-argument constructor gives.
	 */
	public void clear() {
		this.gwID = null;
		this.roomID = null;
		this.name = null;
		this.icon = null;
		this.count = null;
	}

	/**
	 * Copies field by field rather than calling super.clone, so no CloneNotSupportedException
	 * arises; the shared strings are immutable.
	 */
	@Override
	public RoomInfo clone() {
		RoomInfo roomInfo = new RoomInfo();
		roomInfo.gwID = gwID;
		roomInfo.roomID = roomID;
		roomInfo.name = name;
		roomInfo.icon = icon;
		roomInfo.count = count;
		return roomInfo;
	}

	public String getCount() {
		return count;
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

	public String getRoomID() {
		return roomID;
	}

	public void setCount(String count) {
		this.count = count;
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

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}

}

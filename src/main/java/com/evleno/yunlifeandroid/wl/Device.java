/*
 * A plain bean filled through its setters. Only did, nick and online have getters, so the other
 * fields can be set but not read from outside. Being Serializable lets it travel as an Intent
 * extra; that needs every field to be serializable, which these strings and primitives are.
 */
package com.evleno.yunlifeandroid.wl;

import java.io.Serializable;

/**
 * A camera of the route library's camera cloud (V3_USER_DEVICES), owned or shared; handed to
 * PlayVideoActivity as the extra "Device".
 */
public class Device implements Serializable {
	private String did;
	private String nick;
	private String description;
	/**
	 * A long set through setUpdated; nothing here reads it back.
	 */
	private long updated;
	private int online;
	private String location;
	private String sdomain;
	private int protect;
	private int shares;
	/**
	 * Set through setIs_BindDevice, whose name keeps the field's underscore form.
	 */
	private boolean is_BindDevice;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	/** 1 online. */
	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSdomain(String sdomain) {
		this.sdomain = sdomain;
	}

	public void setProtect(int protect) {
		this.protect = protect;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}

	public void setIs_BindDevice(boolean is_BindDevice) {
		this.is_BindDevice = is_BindDevice;
	}
}

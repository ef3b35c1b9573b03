/*
 * Carries one message: an action constant, a JSON body, an optional target connection ID and
 * free-form string parameters. The senders shown build write packets and set the connection ID to
 * the gateway ID before handing them on for delivery.
 */
package cc.talletro.ihome.wan.core;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Packet {

	public static final String ACTION_READ = "ACTION_READ";
	public static final String ACTION_WRITE = "ACTION_WRITE";

	private String action;
	private String connectionID;
	private Map<String, String> parameters;
	private boolean encrypt;
	private JSONObject jsonObject;

	public Packet(String action, JSONObject jsonObject) {
		parameters = new HashMap<String, String>();
		// Every new packet starts with the encrypt flag set, and only setEncrpt clears it.
		encrypt = true;
		this.action = action;
		this.jsonObject = jsonObject;
	}

	public String getAction() {
		return action;
	}

	public String getConnectionID() {
		return connectionID;
	}

	/**
	 * JsonObject json字符串
	 * 
	 */
	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public boolean isEncrpt() {
		return encrypt;
	}

	public void putParameter(String name, String value) {
		parameters.put(name, value);
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setConnectionID(String connectionID) {
		this.connectionID = connectionID;
	}

	public void setEncrpt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}

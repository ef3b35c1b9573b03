/*
 * Turns JSON into a bean with Gson, matching fields by name; the JSONObject form goes through the
 * object's text.
 */
package com.evleno.yunlifeandroid.wl;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reads a bean of the camera cloud's replies (e.g. UserInfo) from JSON, field by field name.
 */
public class Utils {

	public static <T> T parseBean(Class<T> cls, String json) {
		return new Gson().fromJson(json, cls);
	}

	public static <T> T parseBean(Class<T> cls, JSONObject json) {
		return parseBean(cls, json.toString());
	}
}

/*
 * A plain holder filled by its caller; name and pcode start null, not empty, until their setters
 * run.
 */
package com.evleno.yunlifeandroid;

/**
 * One region row of a spinner: its name and its code (the code its children name as pcode).
 */
public class CommonItem {
	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}

// Stand-in for the elevator-key SDK's result Code (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.interfaces;

/** A result: its number and what it means. */
public class Code {

	public int code;
	public String msg;

	public Code(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "{code:" + code + ", msg:" + msg + "}";
	}
}

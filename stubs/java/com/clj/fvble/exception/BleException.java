// Stand-in for the FastBle-like BLE library's BleException (com.clj.fvble, not served by any registry).
package com.clj.fvble.exception;

/** A failed BLE operation: the GATT status (or -1) and what failed. */
public class BleException extends Exception {

	private final int code;

	public BleException(int code, String description) {
		super(description);
		this.code = code;
	}

	@Override
	public String toString() {
		return "BleException{code=" + code + ", description=" + getMessage() + "}";
	}
}

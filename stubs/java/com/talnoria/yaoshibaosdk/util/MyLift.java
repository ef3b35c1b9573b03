// Stand-in for the elevator-key SDK's MyLift (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import com.google.gson.annotations.SerializedName;

/** A lift of a property key, with what a setting needs: its license (hex) and section. */
class MyLift {
	@SerializedName("id")
	String liftId;

	@SerializedName("license")
	String license;

	@SerializedName("section")
	String section;
}

// Stand-in for the elevator-key SDK's MyOwner_key (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An owner key as the SDK sends it: the JSON of bean.Owner_key plus the codes a ride or a
 * setting carries (license and project_license as 6 lower-case hex digits, floor_station the
 * floor number).
 */
class MyOwner_key {
	@SerializedName("id")
	int keyId;

	@SerializedName("end_time")
	long endTime;

	@SerializedName("type")
	int type;

	@SerializedName("setup")
	int setup;

	@SerializedName("lifts")
	List<MyLift> lifts;

	@SerializedName("project_license")
	String projectLicense;

	@SerializedName("floor_station")
	String floorStation;

	@SerializedName("license")
	String license;

	@SerializedName("section_setting")
	int sectionSetting;
}

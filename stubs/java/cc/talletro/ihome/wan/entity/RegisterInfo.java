// Stand-in for the smart-home gateway SDK's RegisterInfo (not in the tree): who this app is to the gateway.
package cc.talletro.ihome.wan.entity;

/** What the login (cmd 01/03) tells the server about this phone; only the id is known to the app. */
public class RegisterInfo {
	private String deviceId = "";
	private String sdkToken = "";
	private String appID = "";
	private String appType = "";
	private String appVersion = "";
	private String simId = "";
	private String netType = "";
	private String simSerialNo = "";
	private String simCountryIso = "";
	private String simOperatorName = "";
	private String phoneType = "";
	private String phoneOS = "";

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getSdkToken() {
		return sdkToken;
	}

	public void setSdkToken(String sdkToken) {
		this.sdkToken = sdkToken;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppType() {
		return appType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getSimId() {
		return simId;
	}

	public String getNetType() {
		return netType;
	}

	public String getSimSerialNo() {
		return simSerialNo;
	}

	public String getSimCountryIso() {
		return simCountryIso;
	}

	public String getSimOperatorName() {
		return simOperatorName;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getPhoneOS() {
		return phoneOS;
	}
}

// Stand-in for the smart-home gateway SDK's RegisterInfo (not in the tree): who this app is to the gateway.
package cc.talletro.ihome.wan.entity;

public class RegisterInfo {
	private String deviceId = "";
	private String sdkToken = "";
	private String appID = "";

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
}

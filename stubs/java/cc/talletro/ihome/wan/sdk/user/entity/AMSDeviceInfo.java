// Stand-in for the smart-home gateway SDK's AMSDeviceInfo (not in the tree): a device as the cloud knows it.
package cc.talletro.ihome.wan.sdk.user.entity;

public class AMSDeviceInfo {
	public int status;
}

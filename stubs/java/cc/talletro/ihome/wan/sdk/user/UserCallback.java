// Stand-in for the smart-home gateway SDK's UserCallback (not in the tree): told of a new cloud login.
package cc.talletro.ihome.wan.sdk.user;

public interface UserCallback {
	void reloginSuccess(String account, String md5password, String token);
}

// Stand-in for the smart-home gateway SDK's UserResultModel (not in the tree): cloud login results.
package cc.talletro.ihome.wan.sdk.user.entity;

public class UserResultModel {
	public static class LoginResult {
		public int status;
		public String token;
	}
}

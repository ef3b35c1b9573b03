// Stand-in for the smart-home gateway SDK's User (not in the tree): a cloud account.
package cc.talletro.ihome.wan.sdk.user.entity;

import com.alibaba.fastjson.JSONObject;

public class User {
	private String account;
	private String md5password;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMd5password() {
		return md5password;
	}

	public void setMd5password(String md5password) {
		this.md5password = md5password;
	}

	/** The body of a userLogin request. */
	public JSONObject getLoginRequestBody() {
		return new JSONObject().fluentPut("account", account).fluentPut("password", md5password);
	}
}

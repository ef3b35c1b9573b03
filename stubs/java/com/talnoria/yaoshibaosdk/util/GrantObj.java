// Stand-in for the elevator-key SDK's Grant implementation (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import com.talnoria.yaoshibaosdk.bean.Kite_key;
import com.talnoria.yaoshibaosdk.bean.Owner_key;
import com.talnoria.yaoshibaosdk.interfaces.Code;
import com.talnoria.yaoshibaosdk.interfaces.Grant;
import com.talnoria.yaoshibaosdk.interfaces.OnGrantCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Grants a visitor key of an owner key, and takes one back, through the SDK server ("grant",
 * "grantcancel"), which decides and answers with the grant codes. Grant's one caller passes the
 * visitor's phone number as the long argument (declared endtime); it goes to the server as
 * to_mobile.
 */
class GrantObj implements Grant {

	private final GetData getData;

	GrantObj(GetData getData) {
		this.getData = getData;
	}

	@Override
	public void grant(Owner_key key, long toMobile, final OnGrantCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key_id", key.id);
		params.put("to_mobile", String.valueOf(toMobile));
		send("grant", params, callback);
	}

	@Override
	public void grantCancel(Kite_key key, OnGrantCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", key.id);
		send("grantcancel", params, callback);
	}

	private void send(String path, Map<String, Object> params, final OnGrantCallback callback) {
		getData.send(path, params, null, new GetData.Reply() {
			@Override
			public void onReply(Code code, JSONObject json) {
				callback.onGrantCallback(code);
			}
		});
	}
}

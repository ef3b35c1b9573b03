// Stand-in for the elevator-key SDK's GetData, its requests to the SDK server (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnoria.yaoshibaosdk.bean.KeyDataBean;
import com.talnoria.yaoshibaosdk.bean.Visitor_key;
import com.talnoria.yaoshibaosdk.interfaces.CallbackCode;
import com.talnoria.yaoshibaosdk.interfaces.Code;
import com.talnoria.yaoshibaosdk.interfaces.OnChangeCallback;
import com.talnoria.yaoshibaosdk.interfaces.OnGetTokenCallback;
import com.talnoria.yaoshibaosdk.interfaces.OnUpdateKeysDataCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the SDK server (MySdk.baseUrl + path): a form POST of jiami_data, the encrypted JSON
 * of the request's fields plus mobile and token; the answer is the encrypted JSON
 * {"code": "100" on success, else a failure code, ...}. "-666" is a bad token, other failures
 * carry the number of a CallbackCode. The keys answer ("keys") also has "time" (the server's
 * clock, unix seconds) and "data" ({owner_keys, visitor_keys, kite_keys}), which is stored
 * per phone by CommonUtil.saveAccountData. Callbacks run on the main thread.
 */
class GetData {

	private static final Code[] FAILURES = { CallbackCode.NO_PHONE, CallbackCode.DEVICE_ERROR,
			CallbackCode.APP_ERROR, CallbackCode.GRANT_KEY_NO_AUTHORITY, CallbackCode.GRANT_KEY_OVER_AUTHORITY,
			CallbackCode.GRANT_KEY_TYPE_ERROR, CallbackCode.GRANT_NO_SELF, CallbackCode.GRANT_TO_PHONE_ERROR,
			CallbackCode.REPLACE_OLD_DEVICE_ERROR, CallbackCode.REPLACE_NEED_NOT };

	interface Reply {
		/** json is the server's answer, null when there is none. */
		void onReply(Code code, JSONObject json);
	}

	private final CommonUtil commonUtil = new CommonUtil();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private String userDir() {
		return Definition.STORAGE_DIR_PATH + MySdk.getMySdk().getPhoneNumber() + "/";
	}

	private void deliver(final Reply reply, final Code code, final JSONObject json) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				reply.onReply(code, json);
			}
		});
	}

	static Code toCode(String code) {
		if (code.equals(NetCallbackCode.CODE_POS_100_A)) {
			return CallbackCode.SUCCESS;
		}
		if (code.equals(NetCallbackCode.CODE_NEG_666_A)) {
			return CallbackCode.TOKEN_ERROR;
		}
		for (Code failure : FAILURES) {
			if (String.valueOf(failure.code).equals(code)) {
				return failure;
			}
		}
		return CallbackCode.UNKNOW;
	}

	/** Sends a request; answer, when given, runs first on the network thread with a good answer. */
	void send(String path, Map<String, Object> params, final Reply answer, final Reply reply) {
		String phone = MySdk.getMySdk().getPhoneNumber();
		if (phone.equals("")) {
			deliver(reply, CallbackCode.NO_PHONE, null);
			return;
		}
		params.put("mobile", phone);
		params.put("token", commonUtil.loadToken(userDir()));
		NetUtils.requestFromNet(MySdk.baseUrl + path, NetUtils.encryptMap(params), new NetUtils.DataCallback() {
			@Override
			public void onData(String data) {
				if (data.equals("")) {
					deliver(reply, CallbackCode.FAIL, null);
					return;
				}
				try {
					JSONObject json = new JSONObject(NetUtils.decrypt(data));
					Code code = toCode(json.getString("code"));
					if (code == CallbackCode.SUCCESS && answer != null) {
						answer.onReply(code, json);
					}
					deliver(reply, code, json);
				} catch (JSONException e) {
					deliver(reply, CallbackCode.SUCCESS_NODATA, null);
				}
			}
		});
	}

	/** The stored keys of the phone in use; the senders' copy (MySdk) follows them. */
	KeyDataBean getKeysData() {
		String dir = userDir();
		JSONObject userInfo = commonUtil.loadUserInfo(dir);
		JSONArray visitorKeys = commonUtil.loadVisitorKeys(dir);
		String visitors = visitorKeys == null ? "[]" : visitorKeys.toString();
		Gson gson = new Gson();
		KeyDataBean keysData = userInfo == null ? new KeyDataBean()
				: gson.fromJson(userInfo.toString(), KeyDataBean.class);
		keysData.setVisitor_key(gson.<List<Visitor_key>>fromJson(visitors, new TypeToken<List<Visitor_key>>() {
		}.getType()));

		MySdk.KeyData keyData = new MySdk.KeyData();
		JSONArray ownerKeys = userInfo == null ? null : userInfo.optJSONArray("owner_keys");
		if (ownerKeys != null) {
			keyData.ownerKeys = gson.fromJson(ownerKeys.toString(), new TypeToken<List<MyOwner_key>>() {
			}.getType());
		}
		keyData.visitorKeys = gson.fromJson(visitors, new TypeToken<List<MyVisitor_key>>() {
		}.getType());
		MySdk.getMySdk().keyDataBean = keyData;
		return keysData;
	}

	void updateKeysData(Context context, final OnUpdateKeysDataCallback callback) {
		send("keys", new HashMap<String, Object>(), new Reply() {
			@Override
			public void onReply(Code code, JSONObject json) {
				JSONObject data = json.optJSONObject("data");
				try {
					commonUtil.saveAccountData(data == null ? new JSONObject() : data, Definition.STORAGE_DIR_PATH);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (json.has("time")) {
					MySdk.getMySdk().timeDif = json.optLong("time") - System.currentTimeMillis() / 1000;
				}
			}
		}, new Reply() {
			@Override
			public void onReply(Code code, JSONObject json) {
				callback.onUpdateKeysDataCallback(code);
			}
		});
	}

	/** The token comes from the app (setToken); this only tells whether one is stored. */
	void fetchToken(final OnGetTokenCallback callback) {
		final Code code = commonUtil.loadToken(userDir()).equals("") ? CallbackCode.TOKEN_ERROR : CallbackCode.SUCCESS;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onGetTokenCallback(code);
			}
		});
	}

	/** A new phone took over from the phone whose device code it heard. */
	void changeDevice(Context context, String code, final OnChangeCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);
		send("changedevice", params, null, new Reply() {
			@Override
			public void onReply(Code result, JSONObject json) {
				callback.onChangeCallback(result);
			}
		});
	}
}

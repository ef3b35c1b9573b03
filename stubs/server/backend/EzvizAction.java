// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

/**
 * ezvizAction: the camera cloud account of a phone. Answers {status, result}, result being the
 * cloud's own reply as JSON text {code, data}; code 10011 = the service is not opened yet. An
 * access token reads "at.<expiry, ms since 1970>.<random>" and lasts 7 days.
 */
public class EzvizAction {
	static void register(BackendServer s) {
		s.on("/ezvizAction!getAccessToken.action", EzvizAction::getAccessToken);
		s.on("/ezvizAction!getSmsCode.action", EzvizAction::getSmsCode);
		s.on("/ezvizAction!openYSService.action", EzvizAction::openYSService);
	}

	/** GET mobile: a new access token for an opened account, else code 10011. */
	static Object getAccessToken(Request r) throws Exception {
		Map<String, Object> user = r.db.row("select * from ezviz where mobile=?", r.get("mobile"));
		if (user == null || !"是".equals(user.get("opened"))) {
			return reply("10011", null);
		}
		String token = "at." + (System.currentTimeMillis() + 7L * 24 * 3600 * 1000) + "." + UUID.randomUUID().toString().replace("-", "");
		r.db.update("update ezviz set accesstoken=? where mobile=?", token, r.get("mobile"));
		return reply("200", JSON.toJSONString(Map.of("accessToken", token)));
	}

	/** POST mobile: a new SMS code for opening the service (kept, not sent). */
	static Object getSmsCode(Request r) throws Exception {
		String yzm = String.format("%06d", new Random().nextInt(1000000));
		if (r.db.update("update ezviz set yzm=? where mobile=?", yzm, r.get("mobile")) == 0) {
			r.db.update("insert into ezviz (mobile, yzm) values (?, ?)", r.get("mobile"), yzm);
		}
		return reply("200", null);
	}

	/** POST mobile, yzm: opens the service when the code is the one issued; another code is refused (status false). */
	static Object openYSService(Request r) throws Exception {
		int n = r.db.update("update ezviz set opened='是' where mobile=? and yzm=? and yzm<>''", r.get("mobile"), r.get("yzm"));
		Map<String, Object> out = reply(n == 1 ? "200" : "10012", null);
		if (n != 1) {
			out.put("status", "false");
		}
		return out;
	}

	private static Map<String, Object> reply(String code, String data) {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("code", code);
		if (data != null) {
			result.put("data", data);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("status", "true");
		out.put("result", JSON.toJSONString(result));
		return out;
	}
}

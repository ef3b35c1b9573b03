// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/** kdxxAction: couriers' tracking of shipped orders. */
public class KdxxAction {
	static void register(BackendServer s) {
		s.on("/kdxxAction!MobileExpress.action", KdxxAction::mobileExpress);
	}

	/**
	 * GET bh (an order): its courier {kdgsmc, kdbh, json}, json being the text of the courier's
	 * steps [{ftime, status, context}], newest first; "" when the order was not shipped.
	 */
	static Object mobileExpress(Request r) throws Exception {
		Map<String, Object> x = r.db.row("select kdgs, kdbh from xsdg where bh=? and kdbh<>''", r.get("bh"));
		if (x == null) {
			return "";
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("kdgsmc", x.get("kdgs"));
		out.put("kdbh", x.get("kdbh"));
		out.put("json", JSON.toJSONString(r.db.query("select ftime, status, context from kdxx where orderbh=? order by ftime desc",
				r.get("bh"))));
		return out;
	}
}

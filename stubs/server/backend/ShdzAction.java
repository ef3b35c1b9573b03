// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** shdzAction: a user's delivery addresses. */
public class ShdzAction {
	static void register(BackendServer s) {
		s.on("/shdzAction!MobileList.action", ShdzAction::mobileList);
		s.on("/shdzAction!MobileSave.action", ShdzAction::mobileSave);
		s.on("/shdzAction!MobileDelete.action", ShdzAction::mobileDelete);
	}

	/**
	 * POST id ("" = a new address), loginbh, name, phone, province, city, area, address, mrdz
	 * (是 makes it the default, the others no longer): {sSuccess, sMessage}.
	 */
	static Object mobileSave(Request r) throws Exception {
		Map<String, Object> out = new LinkedHashMap<>();
		if (r.db.row("select bh from mwuser where bh=?", r.get("loginbh")) == null) {
			out.put("sSuccess", "false");
			out.put("sMessage", "帐号不存在");
			return out;
		}
		if ("是".equals(r.get("mrdz"))) {
			r.db.update("update shdz set mrdz='否' where userbh=?", r.get("loginbh"));
		}
		Object[] values = { r.get("name"), r.get("phone"), r.get("province"), r.get("city"), r.get("area"), r.get("address"),
				r.get("mrdz"), r.get("loginbh") };
		if (r.get("id").isEmpty()) {
			r.db.update("insert into shdz (name, phone, province, city, area, address, mrdz, userbh) values (?, ?, ?, ?, ?, ?, ?, ?)", values);
		} else {
			Object[] withId = Arrays.copyOf(values, 9);
			withId[8] = r.get("id");
			r.db.update("update shdz set name=?, phone=?, province=?, city=?, area=?, address=?, mrdz=? where userbh=? and id=?", withId);
		}
		out.put("sSuccess", "true");
		out.put("sMessage", "");
		return out;
	}

	/** GET id: deletes the address. */
	static Object mobileDelete(Request r) throws Exception {
		r.db.update("delete from shdz where id=?", r.get("id"));
		return "true";
	}

	/** GET loginbh: [{id, province, city, area, address, name, phone, mrdz, photoz, photof}], the default first. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, province, city, area, address, name, phone, mrdz, photoz, photof from shdz"
				+ " where userbh=? order by mrdz desc, id", r.get("loginbh"));
	}
}

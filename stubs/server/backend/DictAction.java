// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

/** dictAction: the server's dictionaries (户型, 租金区间, 门锁类别, 退款原因, ...). */
public class DictAction {
	static void register(BackendServer s) {
		s.on("/dictAction!mobileList.action", DictAction::mobileList);
	}

	/** POST rb (the dictionary), find (part of a value, "" = all): [{id, mc}] in the dictionary's order. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select id, mc from dict where rb=? and mc like ? order by vsh, id", r.get("rb"), "%" + r.get("find") + "%");
	}
}

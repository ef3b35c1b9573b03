// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One page of a list as the app's paged lists read it: {iTotalPage, iCurrentPage, aaData}. */
class Page {
	static final int SIZE = 10;

	/** The page the request's pageindex names (1 when absent) of a parameterised query. */
	static Map<String, Object> of(Request r, String sql, Object... args) throws Exception {
		int index = r.get("pageindex").isEmpty() ? 1 : Integer.parseInt(r.get("pageindex"));
		List<Map<String, Object>> all = r.db.query(sql, args);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("iTotalPage", (all.size() + SIZE - 1) / SIZE);
		out.put("iCurrentPage", index);
		out.put("aaData", all.subList(Math.min(all.size(), (index - 1) * SIZE), Math.min(all.size(), index * SIZE)));
		return out;
	}
}

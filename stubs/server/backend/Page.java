package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One page of a paged list, as the app's paged lists read it: {iTotalPage, iCurrentPage, aaData}. */
public class Page {
	static final int SIZE = 10;

	/** Page pageindex (1 when not a number) of a query's rows. */
	static Map<String, Object> of(Db db, String pageindex, String sql, Object... args) throws Exception {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(pageindex));
		} catch (NumberFormatException e) {
			page = 1;
		}
		List<Map<String, Object>> rows = db.query(sql, args);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("iTotalPage", Math.max(1, (rows.size() + SIZE - 1) / SIZE));
		out.put("iCurrentPage", page);
		out.put("aaData", rows.subList(Math.min(rows.size(), (page - 1) * SIZE), Math.min(rows.size(), page * SIZE)));
		return out;
	}
}

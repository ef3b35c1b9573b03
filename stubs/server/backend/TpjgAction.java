// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** tpjgAction: the results of a poll, counted from the houses' votes and their areas. */
public class TpjgAction {
	static void register(BackendServer s) {
		s.on("/tpjgAction!ajaxTphz.action", TpjgAction::ajaxTphz);
	}

	/**
	 * POST votebh: {array: [{xm, sl, slbl, mzs, mzbl}] per option (houses, their share of the
	 * plot's houses, their area, its share of the plot's area), xm_1..xm_6: the totals, as the
	 * screen's two rows show them (xm_1 xm_3 xm_5 above xm_2 xm_4 xm_6)}.
	 */
	static Object ajaxTphz(Request r) throws Exception {
		Map<String, Object> vote = r.db.row("select plotbh from vote where bh=?", r.get("votebh"));
		String plot = vote == null ? "" : (String) vote.get("plotbh");
		List<Map<String, Object>> houses = r.db.query("select bh, mz from house where plotbh=?", plot);
		List<Map<String, Object>> votes = r.db.query("select housebh, xzxm from tpdg where votebh=?", r.get("votebh"));
		double allArea = 0;
		Map<String, Double> area = new LinkedHashMap<>();
		for (Map<String, Object> h : houses) {
			String mz = (String) h.get("mz");
			area.put((String) h.get("bh"), mz.isEmpty() ? 0 : Double.parseDouble(mz));
			allArea += area.get(h.get("bh"));
		}
		List<Map<String, Object>> array = new ArrayList<>();
		for (Map<String, Object> item : r.db.query("select xm from voteitem where votebh=? order by xh", r.get("votebh"))) {
			int sl = 0;
			double mzs = 0;
			for (Map<String, Object> v : votes) {
				if (Arrays.asList(((String) v.get("xzxm")).split(",")).contains(item.get("xm"))) {
					sl++;
					mzs += area.getOrDefault(v.get("housebh"), 0.0);
				}
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("xm", item.get("xm"));
			row.put("sl", String.valueOf(sl));
			row.put("slbl", percent(sl, houses.size()));
			row.put("mzs", String.format("%.2f", mzs));
			row.put("mzbl", percent(mzs, allArea));
			array.add(row);
		}
		double votedArea = 0;
		for (Map<String, Object> v : votes) {
			votedArea += area.getOrDefault(v.get("housebh"), 0.0);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("array", array);
		out.put("xm_1", "投票户数:" + votes.size());
		out.put("xm_2", "总户数:" + houses.size());
		out.put("xm_3", "投票面积:" + String.format("%.2f", votedArea));
		out.put("xm_4", "总面积:" + String.format("%.2f", allArea));
		out.put("xm_5", "户数比例:" + percent(votes.size(), houses.size()));
		out.put("xm_6", "面积比例:" + percent(votedArea, allArea));
		return out;
	}

	private static String percent(double part, double whole) {
		return String.format("%.2f%%", whole == 0 ? 0 : part * 100 / whole);
	}
}

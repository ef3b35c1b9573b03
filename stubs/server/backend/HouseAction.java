// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/** houseAction: houses, what a house may do, their owners' settings and their rental listings. */
public class HouseAction {
	// A listing as the rental lists read it, with the columns the app's own WHERE fragment names.
	private static final String LISTING = "select r.id, r.serial, p.mc plotmc, r.housebh bh, r.mzz, r.hx, r.zxjb, r.je,"
			+ " cast(r.je as varchar) jes, r.jetype, p.province || p.city || p.area address, r.trait,"
			+ " case when r.photo='' then '' else '/rentfj/s' || r.photo end \"photosFile\", p.province, p.city, p.area"
			+ " from rent r join plot p on p.bh=r.plotbh";
	private static final String[] RENT = { "jes", "jetype", "mzz", "lx", "hx", "zxjb", "trait", "bz" };

	static void register(BackendServer s) {
		s.on("/houseAction!MobileCheckRqegg.action", HouseAction::mobileCheckRqegg);
		s.on("/houseAction!mobileListByRenter.action", HouseAction::mobileListByRenter);
		s.on("/houseAction!mobileGetRentByOwner.action", HouseAction::mobileGetRentByOwner);
		s.on("/houseAction!mobileSaveRent.action", HouseAction::mobileSaveRent);
		s.on("/houseAction!mobileGetDgByOwner.action", HouseAction::mobileGetDgByOwner);
		s.on("/houseAction!mobileSaveDevice.action", HouseAction::mobileSaveDevice);
		s.on("/houseAction!MobileGetHouseByUserbh.action", HouseAction::mobileGetHouseByUserbh);
		s.on("/houseAction!MobileListByYz.action", HouseAction::mobileListByYz);
		s.on("/houseAction!MobileYzm.action", HouseAction::mobileYzm);
		s.on("/houseAction!MobileYzmV2.action", HouseAction::mobileYzmV2);
		s.on("/houseAction!mobileGetDgBySerial.action", HouseAction::mobileGetDgBySerial);
	}

	/** GET plotbh, housebh: "true" when no egg was smashed for this house today, else the refusal. */
	static Object mobileCheckRqegg(Request r) throws Exception {
		if (r.db.row("select id from goldegg where plotbh=? and housebh=? and rqza=?", r.get("plotbh"), r.get("housebh"),
				LocalDate.now().toString()) != null) {
			return "本房屋今天已砸过金蛋，请明天再来!";
		}
		return "true";
	}

	/**
	 * POST loginbh, loginname, pageindex, sql (the app's WHERE fragment over plotmc, hx, je,
	 * province, city, area, address): one page of the rental listings, newest first.
	 */
	static Object mobileListByRenter(Request r) throws Exception {
		return Page.of(r, "select * from (" + LISTING + ") v" + r.sql() + "order by id desc");
	}

	/** POST plotbh, housebh: the house's listing {jes, jetype, mzz, lx, hx, zxjb, trait, bz}; "" for no such house. */
	static Object mobileGetRentByOwner(Request r) throws Exception {
		Map<String, Object> house = r.db.row("select mz, lx, hx from house where plotbh=? and bh=?", r.get("plotbh"), r.get("housebh"));
		if (house == null) {
			return "";
		}
		Map<String, Object> rent = r.db.row("select cast(je as varchar) jes, jetype, mzz, lx, hx, zxjb, trait, bz from rent"
				+ " where plotbh=? and housebh=?", r.get("plotbh"), r.get("housebh"));
		if (rent != null) {
			return rent;
		}
		// not listed yet: the house's own data to start from
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : RENT) {
			out.put(k, "");
		}
		out.put("mzz", house.get("mz"));
		out.put("lx", house.get("lx"));
		out.put("hx", house.get("hx"));
		return out;
	}

	/** POST plotbh, housebh and the listing's fields: lists the house or changes its listing. {Success, Message}. */
	static Object mobileSaveRent(Request r) throws Exception {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("Success", "false");
		if (r.db.row("select bh from house where plotbh=? and bh=?", r.get("plotbh"), r.get("housebh")) == null) {
			out.put("Message", "房屋不存在");
			return out;
		}
		double je;
		try {
			je = Double.parseDouble(r.get("jes"));
		} catch (NumberFormatException e) {
			out.put("Message", "租金不正确");
			return out;
		}
		Object[] args = { je, r.get("jetype"), r.get("mzz"), r.get("lx"), r.get("hx"), r.get("zxjb"), r.get("trait"), r.get("bz"),
				r.get("plotbh"), r.get("housebh") };
		if (r.db.update("update rent set je=?, jetype=?, mzz=?, lx=?, hx=?, zxjb=?, trait=?, bz=? where plotbh=? and housebh=?", args) == 0) {
			r.db.update("insert into rent (je, jetype, mzz, lx, hx, zxjb, trait, bz, plotbh, housebh) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
			r.db.update("update rent set serial='R' || lpad(id, 4, '0') where serial is null");
		}
		out.put("Success", "true");
		out.put("Message", "出租信息保存成功");
		return out;
	}

	/** POST plotbh, housebh: the owner's house {id, bh, building, unit, floor, plotmc, hx, lx, mzs, devtype, devsn, ezviz.., wlgw..}; "" for none. */
	static Object mobileGetDgByOwner(Request r) throws Exception {
		Map<String, Object> h = r.db.row("select h.bh id, h.bh, h.building, h.unit, h.floor, p.mc plotmc, h.hx, h.lx, h.mz mzs, h.devtype,"
				+ " h.devsn, h.ezvizuserid, h.ezvizuserpwd, h.wlgwid, h.wlgwpwd from house h join plot p on p.bh=h.plotbh"
				+ " where h.plotbh=? and h.bh=?", r.get("plotbh"), r.get("housebh"));
		return h == null ? "" : h;
	}

	/** POST plotbh, housebh, ezvizuserid, ezvizuserpwd, wlgwid, wlgwpwd, devtype, devsn: the house's devices. {Success, Message}. */
	static Object mobileSaveDevice(Request r) throws Exception {
		Map<String, Object> out = new LinkedHashMap<>();
		boolean saved = r.db.update("update house set ezvizuserid=?, ezvizuserpwd=?, wlgwid=?, wlgwpwd=?, devtype=?, devsn=?"
				+ " where plotbh=? and bh=?", r.get("ezvizuserid"), r.get("ezvizuserpwd"), r.get("wlgwid"), r.get("wlgwpwd"),
				r.get("devtype"), r.get("devsn"), r.get("plotbh"), r.get("housebh")) > 0;
		out.put("Success", String.valueOf(saved));
		out.put("Message", saved ? "房屋设备资料保存成功" : "房屋不存在");
		return out;
	}

	/** GET userbh: the house the user was last approved in {PlotBh, HouseBh, PlotMc, Alias}, or "". */
	static Object mobileGetHouseByUserbh(Request r) throws Exception {
		Map<String, Object> h = r.db.row("select u.plotbh \"PlotBh\", u.housebh \"HouseBh\", p.mc \"PlotMc\", h.alias \"Alias\""
				+ " from userhouse u join plot p on p.bh=u.plotbh join house h on h.plotbh=u.plotbh and h.bh=u.housebh"
				+ " where u.userbh=? and u.rqsp<>'' order by u.rqsp desc", r.get("userbh"));
		return h == null ? "" : h;
	}

	/** POST plotbh, bh, alias (parts to look for, "" = any), pageindex: a page of the plot's houses {bh, alias, building, unit, phone}. */
	static Object mobileListByYz(Request r) throws Exception {
		return Page.of(r, "select bh, alias, building, unit, phone from house where plotbh=? and bh like ?"
				+ " and alias like ? order by bh", r.get("plotbh"), "%" + r.get("bh") + "%", "%" + r.get("alias") + "%");
	}

	/**
	 * POST plotbh, housebh: a code for binding the house, sent to its owner's phone (the stand-in
	 * sends no SMS; the app gets the code in its reply). {sSuccess, sYzm, sMessage}.
	 */
	static Object mobileYzm(Request r) throws Exception {
		Map<String, Object> h = r.db.row("select phone from house where plotbh=? and bh=?", r.get("plotbh"), r.get("housebh"));
		Map<String, Object> out = new LinkedHashMap<>();
		if (h == null || "".equals(h.get("phone"))) {
			out.put("sSuccess", "false");
			out.put("sYzm", "");
			out.put("sMessage", "房屋没有登记业主手机号");
			return out;
		}
		out.put("sSuccess", "true");
		out.put("sYzm", MwuserAction.code(r.db, (String) h.get("phone")));
		out.put("sMessage", "");
		return out;
	}

	/**
	 * POST plotbh, housebh, phone: a code for binding the house, sent to the phone the user typed
	 * when it is the owner's (no SMS is sent; the app gets the code). {sSuccess, sYzm, sMessage}.
	 */
	static Object mobileYzmV2(Request r) throws Exception {
		Map<String, Object> h = r.db.row("select phone from house where plotbh=? and bh=?", r.get("plotbh"), r.get("housebh"));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("sSuccess", "false");
		out.put("sYzm", "");
		if (h == null) {
			out.put("sMessage", "房屋不存在");
		} else if ("".equals(h.get("phone")) || !h.get("phone").equals(r.get("phone"))) {
			out.put("sMessage", "手机号与房屋登记的业主手机号不一致");
		} else {
			out.put("sSuccess", "true");
			out.put("sYzm", MwuserAction.code(r.db, (String) h.get("phone")));
			out.put("sMessage", "");
		}
		return out;
	}

	private static final String[] PZ = { "bed", "air", "tv", "wash", "net", "ice", "sofa", "heater", "hot", "cabinet", "cook", "wc" };

	/**
	 * POST serial: one rental listing with its owner's phone, its amenities pzXxx ("是"/"否") and
	 * its photos (photo under /rentfj/; it has no further photos photof1..8); "" for none.
	 */
	static Object mobileGetDgBySerial(Request r) throws Exception {
		Map<String, Object> d = r.db.row("select h.phone, r.id, p.mc plotmc, r.housebh bh, cast(r.je as varchar) jes, r.jetype,"
				+ " p.province || p.city || p.area address, r.mzz, r.lx, r.hx, r.zxjb, r.trait, r.bz, r.pz, r.photo"
				+ " from rent r join plot p on p.bh=r.plotbh join house h on h.plotbh=r.plotbh and h.bh=r.housebh where r.serial=?",
				r.get("serial"));
		if (d == null) {
			return "";
		}
		List<String> pz = Arrays.asList(((String) d.remove("pz")).split(","));
		for (String k : PZ) {
			d.put("pz" + k, pz.contains(k) ? "是" : "否");
		}
		d.put("photoFile", "".equals(d.get("photo")) ? "" : "/rentfj/" + d.get("photo"));
		for (int i = 1; i <= 8; i++) {
			d.put("photof" + i, "");
			d.put("photof" + i + "File", "");
		}
		return d;
	}
}

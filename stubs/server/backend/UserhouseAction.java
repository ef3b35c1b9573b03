// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/** userhouseAction: who lives in which house, and each resident's one-key door. */
public class UserhouseAction {
	static void register(BackendServer s) {
		s.on("/userhouseAction!mobileQuick.action", UserhouseAction::mobileQuick);
		s.on("/userhouseAction!MobileList.action", UserhouseAction::mobileList);
		s.on("/userhouseAction!MobileListByHouse.action", UserhouseAction::mobileListByHouse);
		s.on("/userhouseAction!MobileDelete.action", UserhouseAction::mobileDelete);
		s.on("/userhouseAction!mobileSp.action", UserhouseAction::mobileSp);
		s.on("/userhouseAction!mobileQySphone.action", UserhouseAction::mobileQySphone);
		s.on("/userhouseAction!mobileSendFace.action", UserhouseAction::mobileSendFace);
		s.on("/userhouseAction!mobileSaveByOwner.action", UserhouseAction::mobileSaveByOwner);
		s.on("/userhouseAction!mobileSaveByUser.action", UserhouseAction::mobileSaveByUser);
	}

	/**
	 * POST userbh, plotbh, housebh, keyrb (无, 大门, 单元门, 房门, 电梯): the door the one-key button
	 * opens. "true" when the user is an approved resident of that house, else "false".
	 */
	static Object mobileQuick(Request r) throws Exception {
		if (r.db.row("select id from userhouse where userbh=? and plotbh=? and housebh=? and rqsp<>''", r.get("userbh"),
				r.get("plotbh"), r.get("housebh")) == null) {
			return "false";
		}
		r.db.update("update mwuser set quickkeyrb=? where bh=?", r.get("keyrb"), r.get("userbh"));
		return "true";
	}

	/** POST userbh: the user's houses [{id, plotbh, plotmc, housebh, alias, rb, status, rqsp}]. */
	static Object mobileList(Request r) throws Exception {
		return r.db.query("select u.id, u.plotbh, coalesce(p.mc, '') plotmc, u.housebh, coalesce(h.alias, '') alias, u.rb, u.status, u.rqsp"
				+ " from userhouse u left join plot p on p.bh=u.plotbh left join house h on h.plotbh=u.plotbh and h.bh=u.housebh"
				+ " where u.userbh=? order by u.id", r.get("userbh"));
	}

	/** POST plotbh, housebh: the house's residents [{id, userbh, rb, qysphone, photoFile, rqsp, status, username}]. */
	static Object mobileListByHouse(Request r) throws Exception {
		return r.db.query("select u.id, u.userbh, u.rb, u.qysphone, coalesce(m.photo, '') \"photoFile\", u.rqsp, u.status,"
				+ " coalesce(m.name, '') username from userhouse u left join mwuser m on m.bh=u.userbh"
				+ " where u.plotbh=? and u.housebh=? order by u.id", r.get("plotbh"), r.get("housebh"));
	}

	/**
	 * GET id: takes a resident off a house (and the house off the account, were it its current
	 * one). "true", or "false" for an owner's row, which stays.
	 */
	static Object mobileDelete(Request r) throws Exception {
		Map<String, Object> u = r.db.row("select userbh, plotbh, housebh, rb from userhouse where id=?", r.get("id"));
		if (u == null || "业主".equals(u.get("rb"))) {
			return "false";
		}
		r.db.update("delete from userhouse where id=?", r.get("id"));
		r.db.update("update mwuser set plotbh='', housebh='' where bh=? and plotbh=? and housebh=?", u.get("userbh"),
				u.get("plotbh"), u.get("housebh"));
		return "true";
	}

	/**
	 * GET id: the owner approves a resident's application (today); an account without a house gets
	 * this one as its current house. "true", "false" for no such row.
	 */
	static Object mobileSp(Request r) throws Exception {
		Map<String, Object> u = r.db.row("select userbh, plotbh, housebh from userhouse where id=?", r.get("id"));
		if (u == null) {
			return "false";
		}
		r.db.update("update userhouse set rqsp=?, status='正常' where id=?", LocalDate.now().toString(), r.get("id"));
		r.db.update("update mwuser set plotbh=?, housebh=? where bh=? and housebh=''", u.get("plotbh"), u.get("housebh"), u.get("userbh"));
		return "true";
	}

	/** POST id, qysphone (是/否): whether the resident may use the video intercom; "true" or "false". */
	static Object mobileQySphone(Request r) throws Exception {
		return String.valueOf(r.db.update("update userhouse set qysphone=? where id=?", r.get("qysphone"), r.get("id")) == 1);
	}

	/**
	 * POST plotbh, housebh, userbh: sends an approved resident's face photo to the house's door
	 * devices (kept in faceset, the devices' side). {Success, Message}.
	 */
	static Object mobileSendFace(Request r) throws Exception {
		Map<String, Object> u = r.db.row("select m.photo from userhouse u join mwuser m on m.bh=u.userbh"
				+ " where u.plotbh=? and u.housebh=? and u.userbh=? and u.rqsp<>''", r.get("plotbh"), r.get("housebh"), r.get("userbh"));
		if (u == null) {
			return reply("false", "住客不存在或未审核");
		}
		if ("".equals(u.get("photo"))) {
			return reply("false", "住客没有人脸照片");
		}
		r.db.update("insert into faceset (plotbh, housebh, userbh, photo) values (?, ?, ?, ?)", r.get("plotbh"), r.get("housebh"),
				r.get("userbh"), u.get("photo"));
		return reply("true", "人脸已发送到门禁设备");
	}

	/**
	 * POST plotbh, housebh, userbh, rb, plotmc, housealias, qysphone: binds the account to the
	 * house at once (the owner adds a resident, or the owner's SMS code was given). {Success, Message}.
	 */
	static Object mobileSaveByOwner(Request r) throws Exception {
		return save(r, LocalDate.now().toString(), "正常", "绑定房屋成功");
	}

	/** The same as an application, which waits for the owner's approval. {Success, Message}. */
	static Object mobileSaveByUser(Request r) throws Exception {
		return save(r, "", "待审核", "申请已提交,请等待业主审核");
	}

	private static Object save(Request r, String rqsp, String status, String ok) throws Exception {
		String plot = r.get("plotbh"), house = r.get("housebh"), user = r.get("userbh");
		if (r.db.row("select bh from house where plotbh=? and bh=?", plot, house) == null) {
			return reply("false", "房屋不存在");
		}
		if (r.db.row("select bh from mwuser where bh=?", user) == null) {
			return reply("false", "该手机号还没有注册");
		}
		if (r.db.row("select id from userhouse where userbh=? and plotbh=? and housebh=?", user, plot, house) != null) {
			return reply("false", "该帐号已绑定此房屋");
		}
		r.db.update("insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone) values (?, ?, ?, ?, ?, ?, ?)", user,
				plot, house, r.get("rb"), status, rqsp, r.get("qysphone"));
		if (!rqsp.isEmpty()) {
			// an account without a house gets this one as its current house
			r.db.update("update mwuser set plotbh=?, housebh=? where bh=? and housebh=''", plot, house, user);
		}
		return reply("true", ok);
	}

	private static Map<String, Object> reply(String success, String message) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("Success", success);
		out.put("Message", message);
		return out;
	}
}

// Part of the stand-in for the app's own backend server (not to be had): see BackendServer.
package backend;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/** loginAction: the app's login. */
public class LoginAction {
	// Reply key and column, per source row. Every value goes out as a string, "" when the row is missing.
	private static final String[] USER = { "sBh bh", "sMc mc", "sName name", "sFlagCheck flagcheck", "sUserRb rb",
			"sQuickKeyRb quickkeyrb", "sGold gold" };
	private static final String[] PLOT = { "sPlotBh bh", "sPlotMc mc", "sProvince province", "sCity city", "sArea area",
			"sPlotKeyRb keyrb", "sPlotTkRb tkrb", "sPlotFaceRb facerb", "sSfrz sfrz", "sQySmart qysmart", "sQyShop qyshop",
			"sQyFeature qyfeature", "sQyAppFace qyappface", "sQyMjpwd qymjpwd", "sQyTkpwd qytkpwd", "sQyCwsb qycwsb",
			"sQySphoneKey qysphonekey", "sSphoneServerIp sphoneserverip", "sSphoneId sphoneid", "sWyPhone wyphone",
			"sPlotWeb web", "sMailqj mailqj", "sTzggTitle tzggtitle", "sUrlCard urlcard", "sUrlStudy urlstudy",
			"sUrlCmcc urlcmcc", "sShopSellerBh sellerbh", "sShopRb1Bh shoprb1bh", "sShopRb1Mc shoprb1mc",
			"sShopRb2Bh shoprb2bh", "sShopRb2Mc shoprb2mc", "sTimeXsqg1 timexsqg1", "sTimeXsqg2 timexsqg2",
			"sOpenDoorGold opendoorgold", "sOpenDoorGoldCs opendoorgoldcs", "sParkId parkid" };
	private static final String[] HOUSE = { "sHouseBh bh", "sHouseAlias alias", "sHouseName name", "sHousePhone phone",
			"sHouseSx sx", "sHouseZt zt", "sHouseKeyRb keyrb", "sHouseKeySn keysn", "sUnitKeyRb unitkeyrb",
			"sEzvizUserId ezvizuserid", "sEzvizUserPwd ezvizuserpwd", "sWlGwId wlgwid", "sWlGwPwd wlgwpwd" };
	private static final String[] USERHOUSE = { "sUpdateTksb updatetksb", "sUpdateMjsb updatemjsb", "sQySphone qysphone" };
	private static final String[] SHDZ = { "sSjName name", "sSjPhone phone", "sSjProvince province", "sSjCity city",
			"sSjArea area", "sSjAddress address" };
	private static final String[] SYSSET = { "sVer ver", "sMustUpdate mustupdate", "sFirstAd firstad",
			"sAdPayGoldRb adpaygoldrb", "sZfbPartner zfbpartner", "sWzfPartner wzfpartner", "sUnionPartner unionpartner",
			"sWzfAppId wzfappid", "sCreditToPayje credittopayje", "sCreditToChgje credittochgje",
			"sMinCreditToChg mincredittochg" };

	static void register(BackendServer s) {
		s.on("/loginAction!MobileLoginYzV2.action", LoginAction::mobileLoginYzV2);
	}

	/**
	 * GET osrb, loginbh, loginkey, softver: "login_fail", or the account with its current house,
	 * plot, shop and adverts. The first login of a day earns sysset.loginpaygold coins. The app
	 * compares sVer with its own version itself; the stand-in keeps the Android version only.
	 */
	static Object mobileLoginYzV2(Request r) throws Exception {
		Db db = r.db;
		Map<String, Object> user = db.row("select * from mwuser where bh=? and passkey=?", r.get("loginbh"), r.get("loginkey"));
		if (user == null) {
			return "login_fail";
		}
		Map<String, Object> sys = db.row("select * from sysset");
		String today = LocalDate.now().toString();
		int payGold = 0;
		if (!today.equals(user.get("logindate"))) {
			payGold = (Integer) sys.get("loginpaygold");
			db.update("update mwuser set gold=gold+?, logindate=? where bh=?", payGold, today, user.get("bh"));
			user = db.row("select * from mwuser where bh=?", user.get("bh"));
		}
		Object plotBh = user.get("plotbh"), houseBh = user.get("housebh");
		Map<String, Object> plot = db.row("select * from plot where bh=?", plotBh);
		Map<String, Object> uh = db.row("select * from userhouse where userbh=? and plotbh=? and housebh=?",
				user.get("bh"), plotBh, houseBh);

		Map<String, Object> out = new LinkedHashMap<>();
		copy(out, user, USER);
		copy(out, plot, PLOT);
		copy(out, db.row("select * from house where plotbh=? and bh=?", plotBh, houseBh), HOUSE);
		copy(out, uh, USERHOUSE);
		out.put("sHouseOwner", uh != null && "业主".equals(uh.get("rb")) ? "是" : "否");
		// The user's delivery address: the default one, else the first.
		copy(out, db.row("select * from shdz where userbh=? order by case when mrdz='是' then 0 else 1 end, id", user.get("bh")), SHDZ);
		copy(out, sys, SYSSET);
		out.put("iLoginPayGold", payGold);
		// The house's parcels waiting to be picked up and its unpaid bills, as their lists show them.
		out.put("iYbtz", db.count("select count(*) n from mail where plotbh=? and housebh=? and rqqj='' and flagdel='否'", plotBh, houseBh));
		out.put("iJftz", db.count("select count(*) n from sfdg where plotbh=? and housebh=? and manjz='' and flagdel=''", plotBh, houseBh));
		out.put("sHaveGoldEgg", GoldeggAction.haveEgg(db, user.get("bh")));
		out.put("adtfs", db.query("select adbh, bh, url, urlrb, photo, fjbig from ad where plotbh=? order by bh", plotBh));
		return out;
	}

	private static void copy(Map<String, Object> out, Map<String, Object> row, String[] pairs) {
		for (String pair : pairs) {
			String[] kc = pair.split(" ");
			Object v = row == null ? null : row.get(kc[1]);
			out.put(kc[0], v == null ? "" : String.valueOf(v));
		}
	}
}

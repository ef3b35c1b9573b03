/*
 * Holds per-process session data as plain fields that the login fills through setters and the
 * screens read back. The few values that need the platform (server URL, version, installation id,
 * database path) are computed on each call from preferences, resources or the package manager.
 * Lifecycle callbacks registered in onCreate track the live activities, which lets exitApp end the
 * app from anywhere. The shared lists are final and handed out by reference, so screens fill and
 * clear them in place, while the ad list is replaced whole by setJsonArrayAd. Everything except
 * the preferences resets when the process is killed.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentTabHost;

import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import cc.talletro.ihome.wan.entity.AutoProgramTaskInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;

/**
 * The app's state between screens: what the login reply gave, the screen metrics, the smart-home
 * lists and the settings the screens read. Nothing here is persisted except the device id; after
 * the process dies the screens route back through restartApplication and log in again.
 */
public class MyApplication extends Application {
	/**
	 * Static so it can be read without an Application reference; it stays an empty string until
	 * onCreate has run.
	 */
	private static String ezvizAppkey = "";

	/**
	 * Every text setting starts as an empty string rather than null, so screens can call equals on
	 * it before login fills it; the setters store whatever they are given, null included.
	 */
	private String loginBh = "";
	private String loginMc = "";
	private String loginName = "";
	private String freeViewUserName = "";
	private String flagCheck = "";
	private String sfrz = "";
	private String userRb = "";
	private String plotBh = "";
	private String plotMc = "";
	private String houseBh = "";
	private String houseAlias = "";
	private String houseSx = "";
	private String houseOwner = "";
	private String plotKeyRb = "";
	private String unitKeyRb = "";
	private String houseKeyRb = "";
	private String plotTkRb = "";
	private String plotFaceRb = "";
	private String quickKeyRb = "";
	private String qySmart = "";
	private String qyShop = "";
	private String qySphone = "";
	private String qyMjpwd = "";
	private String qyTkpwd = "";
	private String qyFeature = "";
	private String qyAppFace = "";
	private String haveGoldEgg = "";
	private String sphoneServerIp = "";
	private String sphoneId = "";
	private String ezvizUserId = "";
	private String ezvizUserPwd = "";
	private String wlGwId = "";
	private String wlGwPwd = "";
	private String yunanId = "";
	private String yunanPwd = "";
	private String province = "";
	private String city = "";
	private String plotPhone = "";
	private String plotWeb = "";
	private String urlCard = "";
	private String urlStudy = "";
	private String urlCmcc = "";
	private String tzggTitle = "";
	private String shopSellerBh = "";
	private String shopRb1Bh = "";
	private String timeXsqg1 = "";
	private String timeXsqg2 = "";
	private String sjName = "";
	private String sjPhone = "";
	private String sjAddress = "";
	private String openDoorGold = "";
	private String openDoorGoldCs = "";
	private String openDoorRedbagId = "";
	private String adPayGoldRb = "";
	private String creditToChgje = "";
	private String creditToPayje = "";
	private String zfbPartner = "";
	private String wzfPartner = "";
	private String unionPartner = "";
	private String wzfAppId = "";
	private String showMdsb = "";
	private String showTksb = "";
	private String showZgsb = "";
	private String showSpsb = "";
	private String showYbsb = "";
	private String ezvizAccessToken = "";
	private String area = "";
	private String houseKeySn = "";
	private String houseName = "";
	private String housePhone = "";
	private String houseZt = "";
	private String mailqj = "";
	private String parkId = "";
	private String plotCwsb = "";
	private String plotSphoneKey = "";
	private String shopRb1Mc = "";
	private String shopRb2Bh = "";
	private String shopRb2Mc = "";
	private String sjProvince = "";
	private String sjCity = "";
	private String sjArea = "";
	/**
	 * Counters and amounts start at 0 and the flags below at false, and they change only through
	 * their setters.
	 */
	private int credit = 0;
	private int minCreditToChg = 0;
	private int ybtzCount = 0;
	private int jftzCount = 0;
	private int iPushMsg = 0;
	private int nOpenDoorGold = 0;
	private int wzfPayOk = 0;
	private int iScreenWidth = 0;
	private int iScreenWidthDpi = 0;
	private float fScreenScale = 0;
	private boolean showWyfw = false;
	private boolean showSmart = false;
	private boolean showShop = false;
	private boolean showMjsb = false;
	private boolean bGetIR = false;
	private boolean bGetBindScene = false;
	private boolean reviewScene = false;

	/**
	 * These lists are final and their getters return these same instances, so a screen that adds
	 * or clears entries changes what every other screen sees, and no setter can swap them out.
	 */
	private final List<HashMap<String, Object>> listDevice = new ArrayList<HashMap<String, Object>>();
	private final List<DeviceIRInfo> listIR = new ArrayList<DeviceIRInfo>();
	/**
	 * listRoom, listScene, listTask and listLift are raw lists; what they hold is decided by the
	 * callers that fill them, and readers must cast the elements.
	 */
	private final List listRoom = new ArrayList();
	private final List listScene = new ArrayList();
	private final List listTask = new ArrayList();
	private final List listLift = new ArrayList();
	/**
	 * setJsonArrayAd replaces this array rather than refilling it, so a reference taken earlier
	 * from getJsonArrayAd keeps the old ads.
	 */
	private JSONArray jsonArrayAd = new JSONArray();
	/**
	 * Unlike jsonArrayAd, this array comes from the fastjson library, and its setter swaps in
	 * whatever array it is given, null included.
	 */
	private com.alibaba.fastjson.JSONArray jsonArrayBind = new com.alibaba.fastjson.JSONArray();
	/**
	 * Null until its setter runs, as are mTabHost and wzfApi.
	 */
	private AutoProgramTaskInfo taskInfo;
	private FragmentTabHost mTabHost;
	private IWXAPI wzfApi;
	/**
	 * Built lazily by getRegisterInfo and then kept for the life of the process.
	 */
	private RegisterInfo registerInfo;
	// the activities alive now, so that exitApp can end them when no MainActivity is there to do it
	private final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Runs before any activity is created, so the callbacks below see every activity of the
	 * process, and the app key is loaded before any screen asks for it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ezvizAppkey = getString(R.string.ezviz_appkey);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Added at creation and removed at destruction, so the list holds every activity
				// not yet destroyed, including ones already finishing.
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			// The remaining callbacks are required by the interface and do nothing.
			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** The camera cloud's app key, a setting of the build (string ezviz_appkey). */
	public static String getEzvizAppkey() {
		// Empty if read before onCreate has loaded the resource.
		return ezvizAppkey;
	}

	/** The backend's base URL: the "evleno" preference ServerIp, else the string server_ip. */
	public String getServerIp() {
		// Read on every call, not cached: storing a new ServerIp preference redirects the next
		// request without a restart, and with no preference stored the build's string is used.
		return getSharedPreferences("evleno", MODE_PRIVATE).getString("ServerIp", getString(R.string.server_ip));
	}

	/** The client version as a decimal number, the package's versionName. */
	public String getSoftVer() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "0" is returned only when the lookup of this app's own package fails.
			return "0";
		}
	}

	/** Path of the local SQLite file; its directory exists. */
	public String getSysDB() {
		File db = getDatabasePath("evleno.db");
		// mkdirs runs on every call and does nothing when the directory exists; the path is
		// returned whether or not it succeeds.
		db.getParentFile().mkdirs();
		return db.getPath();
	}

	/** A stable id of this installation, made once and kept in the "evleno" preferences. */
	public String getFreeViewUUID() {
		SharedPreferences sp = getSharedPreferences("evleno", MODE_PRIVATE);
		// An empty default marks a missing id. The first call generates a random UUID and commits
		// it synchronously, so later calls and later runs return the same value until the app data
		// is cleared.
		String uuid = sp.getString("FreeViewUUID", "");
		if (uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("FreeViewUUID", uuid).commit();
		}
		return uuid;
	}

	/** Customer-service phones, comma-separated (string service_phone). */
	public String getServicePhone() {
		// getString resolves through the current configuration, so a localized resource would be
		// picked up here.
		return getString(R.string.service_phone);
	}

	/** The smart-home camera server (string wl_gw_url). */
	public String getWlGwUrl() {
		return getString(R.string.wl_gw_url);
	}

	/** Who this app is to the smart-home gateway: this installation's id. */
	public RegisterInfo getRegisterInfo() {
		// Created on the first call and reused after that; its device id is the same UUID that
		// getFreeViewUUID returns.
		if (registerInfo == null) {
			registerInfo = new RegisterInfo();
			registerInfo.setDeviceId(getFreeViewUUID());
		}
		return registerInfo;
	}

	/**
	 * Back to the normal start after the state was lost: the splash in a new task, then this process
	 * ends.
	 */
	public void restartApplication() {
		Intent intent = new Intent(this, FirstActivity.class);
		// NEW_TASK is needed because an Application context starts the activity. CLEAR_TASK drops
		// the old back stack, so no screen whose state was lost is resumed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// The process ends right after the start request, so the splash comes up in a new process
		// with every field back at its default.
		Process.killProcess(Process.myPid());
	}

	/**
	 * Quits the app. A running MainActivity gets the EXIT message, tears down push, intercom and
	 * camera and ends the process; without one the activities are finished and the process ends here.
	 */
	public void exitApp() {
		// Only an instance of MainActivity among the live activities is looked for; the first one
		// found decides the path.
		for (Activity activity : activities) {
			if (activity instanceof MainActivity) {
				// The action and extra keys are MainActivity's own constants, so sender and
				// receiver agree on names; the message text is empty and the type is EXIT.
				Intent intent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
				intent.putExtra(MainActivity.KEY_MESSAGE, "");
				intent.putExtra(MainActivity.KEY_MSGTYPE, "EXIT");
				intent.setPackage(getPackageName());
				// The broadcast is limited to this package and to receivers holding the app's
				// JPUSH_MESSAGE permission. The return leaves the rest of the shutdown to
				// MainActivity, so this method does not kill the process on that path.
				sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
				return;
			}
		}
		// A copy is iterated because destroyed activities are removed from activities by the
		// lifecycle callback.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// The process ends right after finishing is requested, without waiting for the activities
		// to be destroyed.
		Process.killProcess(Process.myPid());
	}

	/**
	 * The ad whose adbh is given, from the login's ad list: {photo, url (fjbig for a picture ad), bh,
	 * urlrb}, or four empty strings.
	 */
	public String[] GetAdinfo(String adbh) {
		// Scans in order and returns the first entry whose adbh matches. Entries that are not
		// objects are skipped, and missing keys read as empty strings through optString.
		for (int i = 0; i < jsonArrayAd.length(); i++) {
			JSONObject ad = jsonArrayAd.optJSONObject(i);
			if (ad != null && adbh.equals(ad.optString("adbh"))) {
				String urlrb = ad.optString("urlrb");
				// Example: for {adbh a1, urlrb 图片, fjbig big.jpg, url u} the call GetAdinfo("a1")
				// gives {photo, big.jpg, bh, 图片}, with photo and bh empty if absent; any other
				// urlrb takes url instead.
				String url = urlrb.equals("图片") ? ad.optString("fjbig") : ad.optString("url");
				return new String[] { ad.optString("photo"), url, ad.optString("bh"), urlrb };
			}
		}
		// No match, or an empty ad list, gives four empty strings, so callers can index the result
		// without a null check.
		return new String[] { "", "", "", "" };
	}

	public List<HashMap<String, Object>> getListDevice() {
		return listDevice;
	}

	public List<DeviceIRInfo> getListIR() {
		return listIR;
	}

	public List getListRoom() {
		return listRoom;
	}

	public List getListScene() {
		return listScene;
	}

	public List getListTask() {
		return listTask;
	}

	public List getListLift() {
		return listLift;
	}

	public JSONArray getJsonArrayAd() {
		return jsonArrayAd;
	}

	/** Takes the login's adtfs text; text that is no JSON array leaves the list empty. */
	public void setJsonArrayAd(String adtfs) {
		// Bad text also drops any ads stored before, because the field is replaced by a new empty
		// array rather than kept.
		try {
			jsonArrayAd = new JSONArray(adtfs);
		} catch (JSONException e) {
			jsonArrayAd = new JSONArray();
		}
	}

	public com.alibaba.fastjson.JSONArray getJsonArrayBind() {
		return jsonArrayBind;
	}

	/**
	 * Swaps the shared array; code that still holds the previous array keeps reading it.
	 */
	public void setJsonArrayBind(com.alibaba.fastjson.JSONArray jsonArrayBind) {
		this.jsonArrayBind = jsonArrayBind;
	}

	public AutoProgramTaskInfo getTaskInfo() {
		return taskInfo;
	}

	public void setTaskInfo(AutoProgramTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	/**
	 * Returns null until setmTabHost has been called.
	 */
	public FragmentTabHost getmTabHost() {
		return mTabHost;
	}

	public void setmTabHost(FragmentTabHost mTabHost) {
		this.mTabHost = mTabHost;
	}

	public IWXAPI getWzfApi() {
		return wzfApi;
	}

	public void setWzfApi(IWXAPI wzfApi) {
		this.wzfApi = wzfApi;
	}

	/**
	 * The accessors from here on each read or replace one field. None of them touches preferences,
	 * so every value set through them is lost with the process.
	 */
	public String getLoginBh() {
		return loginBh;
	}

	public void setLoginBh(String loginBh) {
		this.loginBh = loginBh;
	}

	public String getLoginMc() {
		return loginMc;
	}

	public void setLoginMc(String loginMc) {
		this.loginMc = loginMc;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getFreeViewUserName() {
		return freeViewUserName;
	}

	public void setFreeViewUserName(String freeViewUserName) {
		this.freeViewUserName = freeViewUserName;
	}

	public String getFlagCheck() {
		return flagCheck;
	}

	public void setFlagCheck(String flagCheck) {
		this.flagCheck = flagCheck;
	}

	public String getSfrz() {
		return sfrz;
	}

	public void setSfrz(String sfrz) {
		this.sfrz = sfrz;
	}

	public String getUserRb() {
		return userRb;
	}

	public void setUserRb(String userRb) {
		this.userRb = userRb;
	}

	public String getPlotBh() {
		return plotBh;
	}

	public void setPlotBh(String plotBh) {
		this.plotBh = plotBh;
	}

	public String getPlotMc() {
		return plotMc;
	}

	public void setPlotMc(String plotMc) {
		this.plotMc = plotMc;
	}

	public String getHouseBh() {
		return houseBh;
	}

	public void setHouseBh(String houseBh) {
		this.houseBh = houseBh;
	}

	public String getHouseAlias() {
		return houseAlias;
	}

	public void setHouseAlias(String houseAlias) {
		this.houseAlias = houseAlias;
	}

	public String getHouseSx() {
		return houseSx;
	}

	public void setHouseSx(String houseSx) {
		this.houseSx = houseSx;
	}

	public String getHouseOwner() {
		return houseOwner;
	}

	public void setHouseOwner(String houseOwner) {
		this.houseOwner = houseOwner;
	}

	public String getPlotKeyRb() {
		return plotKeyRb;
	}

	public void setPlotKeyRb(String plotKeyRb) {
		this.plotKeyRb = plotKeyRb;
	}

	public String getUnitKeyRb() {
		return unitKeyRb;
	}

	public void setUnitKeyRb(String unitKeyRb) {
		this.unitKeyRb = unitKeyRb;
	}

	public String getHouseKeyRb() {
		return houseKeyRb;
	}

	public void setHouseKeyRb(String houseKeyRb) {
		this.houseKeyRb = houseKeyRb;
	}

	public String getPlotTkRb() {
		return plotTkRb;
	}

	public void setPlotTkRb(String plotTkRb) {
		this.plotTkRb = plotTkRb;
	}

	public String getPlotFaceRb() {
		return plotFaceRb;
	}

	public void setPlotFaceRb(String plotFaceRb) {
		this.plotFaceRb = plotFaceRb;
	}

	public String getQuickKeyRb() {
		return quickKeyRb;
	}

	public void setQuickKeyRb(String quickKeyRb) {
		this.quickKeyRb = quickKeyRb;
	}

	public String getQySmart() {
		return qySmart;
	}

	public void setQySmart(String qySmart) {
		this.qySmart = qySmart;
	}

	public String getQyShop() {
		return qyShop;
	}

	public void setQyShop(String qyShop) {
		this.qyShop = qyShop;
	}

	public String getQySphone() {
		return qySphone;
	}

	public void setQySphone(String qySphone) {
		this.qySphone = qySphone;
	}

	public String getQyMjpwd() {
		return qyMjpwd;
	}

	public void setQyMjpwd(String qyMjpwd) {
		this.qyMjpwd = qyMjpwd;
	}

	public String getQyTkpwd() {
		return qyTkpwd;
	}

	public void setQyTkpwd(String qyTkpwd) {
		this.qyTkpwd = qyTkpwd;
	}

	public String getQyFeature() {
		return qyFeature;
	}

	public void setQyFeature(String qyFeature) {
		this.qyFeature = qyFeature;
	}

	public String getQyAppFace() {
		return qyAppFace;
	}

	public void setQyAppFace(String qyAppFace) {
		this.qyAppFace = qyAppFace;
	}

	public String getHaveGoldEgg() {
		return haveGoldEgg;
	}

	public void setHaveGoldEgg(String haveGoldEgg) {
		this.haveGoldEgg = haveGoldEgg;
	}

	public String getSphoneServerIp() {
		return sphoneServerIp;
	}

	public void setSphoneServerIp(String sphoneServerIp) {
		this.sphoneServerIp = sphoneServerIp;
	}

	public String getSphoneId() {
		return sphoneId;
	}

	public void setSphoneId(String sphoneId) {
		this.sphoneId = sphoneId;
	}

	public String getEzvizUserId() {
		return ezvizUserId;
	}

	public void setEzvizUserId(String ezvizUserId) {
		this.ezvizUserId = ezvizUserId;
	}

	public String getEzvizUserPwd() {
		return ezvizUserPwd;
	}

	public void setEzvizUserPwd(String ezvizUserPwd) {
		this.ezvizUserPwd = ezvizUserPwd;
	}

	public String getWlGwId() {
		return wlGwId;
	}

	public void setWlGwId(String wlGwId) {
		this.wlGwId = wlGwId;
	}

	public String getWlGwPwd() {
		return wlGwPwd;
	}

	public void setWlGwPwd(String wlGwPwd) {
		this.wlGwPwd = wlGwPwd;
	}

	public String getYunanId() {
		return yunanId;
	}

	public void setYunanId(String yunanId) {
		this.yunanId = yunanId;
	}

	public String getYunanPwd() {
		return yunanPwd;
	}

	public void setYunanPwd(String yunanPwd) {
		this.yunanPwd = yunanPwd;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPlotPhone() {
		return plotPhone;
	}

	public void setPlotPhone(String plotPhone) {
		this.plotPhone = plotPhone;
	}

	public String getPlotWeb() {
		return plotWeb;
	}

	public void setPlotWeb(String plotWeb) {
		this.plotWeb = plotWeb;
	}

	public String getUrlCard() {
		return urlCard;
	}

	public void setUrlCard(String urlCard) {
		this.urlCard = urlCard;
	}

	public String getUrlStudy() {
		return urlStudy;
	}

	public void setUrlStudy(String urlStudy) {
		this.urlStudy = urlStudy;
	}

	public String getUrlCmcc() {
		return urlCmcc;
	}

	public void setUrlCmcc(String urlCmcc) {
		this.urlCmcc = urlCmcc;
	}

	public String getTzggTitle() {
		return tzggTitle;
	}

	public void setTzggTitle(String tzggTitle) {
		this.tzggTitle = tzggTitle;
	}

	public String getShopSellerBh() {
		return shopSellerBh;
	}

	public void setShopSellerBh(String shopSellerBh) {
		this.shopSellerBh = shopSellerBh;
	}

	public String getShopRb1Bh() {
		return shopRb1Bh;
	}

	public void setShopRb1Bh(String shopRb1Bh) {
		this.shopRb1Bh = shopRb1Bh;
	}

	public String getTimeXsqg1() {
		return timeXsqg1;
	}

	public void setTimeXsqg1(String timeXsqg1) {
		this.timeXsqg1 = timeXsqg1;
	}

	public String getTimeXsqg2() {
		return timeXsqg2;
	}

	public void setTimeXsqg2(String timeXsqg2) {
		this.timeXsqg2 = timeXsqg2;
	}

	public String getSjName() {
		return sjName;
	}

	public void setSjName(String sjName) {
		this.sjName = sjName;
	}

	public String getSjPhone() {
		return sjPhone;
	}

	public void setSjPhone(String sjPhone) {
		this.sjPhone = sjPhone;
	}

	public String getSjAddress() {
		return sjAddress;
	}

	public void setSjAddress(String sjAddress) {
		this.sjAddress = sjAddress;
	}

	public String getOpenDoorGold() {
		return openDoorGold;
	}

	public void setOpenDoorGold(String openDoorGold) {
		this.openDoorGold = openDoorGold;
	}

	public String getOpenDoorGoldCs() {
		return openDoorGoldCs;
	}

	public void setOpenDoorGoldCs(String openDoorGoldCs) {
		this.openDoorGoldCs = openDoorGoldCs;
	}

	public String getOpenDoorRedbagId() {
		return openDoorRedbagId;
	}

	public void setOpenDoorRedbagId(String openDoorRedbagId) {
		this.openDoorRedbagId = openDoorRedbagId;
	}

	public String getAdPayGoldRb() {
		return adPayGoldRb;
	}

	public void setAdPayGoldRb(String adPayGoldRb) {
		this.adPayGoldRb = adPayGoldRb;
	}

	public String getCreditToChgje() {
		return creditToChgje;
	}

	public void setCreditToChgje(String creditToChgje) {
		this.creditToChgje = creditToChgje;
	}

	public String getCreditToPayje() {
		return creditToPayje;
	}

	public void setCreditToPayje(String creditToPayje) {
		this.creditToPayje = creditToPayje;
	}

	public String getZfbPartner() {
		return zfbPartner;
	}

	public void setZfbPartner(String zfbPartner) {
		this.zfbPartner = zfbPartner;
	}

	public String getWzfPartner() {
		return wzfPartner;
	}

	public void setWzfPartner(String wzfPartner) {
		this.wzfPartner = wzfPartner;
	}

	public String getUnionPartner() {
		return unionPartner;
	}

	public void setUnionPartner(String unionPartner) {
		this.unionPartner = unionPartner;
	}

	public String getWzfAppId() {
		return wzfAppId;
	}

	public void setWzfAppId(String wzfAppId) {
		this.wzfAppId = wzfAppId;
	}

	public String getShowMdsb() {
		return showMdsb;
	}

	public void setShowMdsb(String showMdsb) {
		this.showMdsb = showMdsb;
	}

	public String getShowTksb() {
		return showTksb;
	}

	public void setShowTksb(String showTksb) {
		this.showTksb = showTksb;
	}

	public String getShowZgsb() {
		return showZgsb;
	}

	public void setShowZgsb(String showZgsb) {
		this.showZgsb = showZgsb;
	}

	public String getShowSpsb() {
		return showSpsb;
	}

	public void setShowSpsb(String showSpsb) {
		this.showSpsb = showSpsb;
	}

	public String getShowYbsb() {
		return showYbsb;
	}

	public void setShowYbsb(String showYbsb) {
		this.showYbsb = showYbsb;
	}

	public String getEzvizAccessToken() {
		return ezvizAccessToken;
	}

	public void setEzvizAccessToken(String ezvizAccessToken) {
		this.ezvizAccessToken = ezvizAccessToken;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getHouseKeySn() {
		return houseKeySn;
	}

	public void setHouseKeySn(String houseKeySn) {
		this.houseKeySn = houseKeySn;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getHousePhone() {
		return housePhone;
	}

	public void setHousePhone(String housePhone) {
		this.housePhone = housePhone;
	}

	public String getHouseZt() {
		return houseZt;
	}

	public void setHouseZt(String houseZt) {
		this.houseZt = houseZt;
	}

	public String getMailqj() {
		return mailqj;
	}

	public void setMailqj(String mailqj) {
		this.mailqj = mailqj;
	}

	public String getParkId() {
		return parkId;
	}

	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public String getPlotCwsb() {
		return plotCwsb;
	}

	public void setPlotCwsb(String plotCwsb) {
		this.plotCwsb = plotCwsb;
	}

	public String getPlotSphoneKey() {
		return plotSphoneKey;
	}

	public void setPlotSphoneKey(String plotSphoneKey) {
		this.plotSphoneKey = plotSphoneKey;
	}

	public String getShopRb1Mc() {
		return shopRb1Mc;
	}

	public void setShopRb1Mc(String shopRb1Mc) {
		this.shopRb1Mc = shopRb1Mc;
	}

	public String getShopRb2Bh() {
		return shopRb2Bh;
	}

	public void setShopRb2Bh(String shopRb2Bh) {
		this.shopRb2Bh = shopRb2Bh;
	}

	public String getShopRb2Mc() {
		return shopRb2Mc;
	}

	public void setShopRb2Mc(String shopRb2Mc) {
		this.shopRb2Mc = shopRb2Mc;
	}

	public String getSjProvince() {
		return sjProvince;
	}

	public void setSjProvince(String sjProvince) {
		this.sjProvince = sjProvince;
	}

	public String getSjCity() {
		return sjCity;
	}

	public void setSjCity(String sjCity) {
		this.sjCity = sjCity;
	}

	public String getSjArea() {
		return sjArea;
	}

	public void setSjArea(String sjArea) {
		this.sjArea = sjArea;
	}

	/**
	 * The int setters store values as given, with no range check, so a negative or zero value is
	 * kept as it is.
	 */
	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getMinCreditToChg() {
		return minCreditToChg;
	}

	public void setMinCreditToChg(int minCreditToChg) {
		this.minCreditToChg = minCreditToChg;
	}

	public int getYbtzCount() {
		return ybtzCount;
	}

	public void setYbtzCount(int ybtzCount) {
		this.ybtzCount = ybtzCount;
	}

	public int getJftzCount() {
		return jftzCount;
	}

	public void setJftzCount(int jftzCount) {
		this.jftzCount = jftzCount;
	}

	public int getiPushMsg() {
		return iPushMsg;
	}

	public void setiPushMsg(int iPushMsg) {
		this.iPushMsg = iPushMsg;
	}

	public int getnOpenDoorGold() {
		return nOpenDoorGold;
	}

	public void setnOpenDoorGold(int nOpenDoorGold) {
		this.nOpenDoorGold = nOpenDoorGold;
	}

	public int getWzfPayOk() {
		return wzfPayOk;
	}

	public void setWzfPayOk(int wzfPayOk) {
		this.wzfPayOk = wzfPayOk;
	}

	/**
	 * The screen metrics read 0 until some caller stores them; this class never measures the
	 * display itself.
	 */
	public int getiScreenWidth() {
		return iScreenWidth;
	}

	public void setiScreenWidth(int iScreenWidth) {
		this.iScreenWidth = iScreenWidth;
	}

	public int getiScreenWidthDpi() {
		return iScreenWidthDpi;
	}

	public void setiScreenWidthDpi(int iScreenWidthDpi) {
		this.iScreenWidthDpi = iScreenWidthDpi;
	}

	public float getfScreenScale() {
		return fScreenScale;
	}

	public void setfScreenScale(float fScreenScale) {
		this.fScreenScale = fScreenScale;
	}

	/**
	 * The boolean flags keep their false default until their setters are called.
	 */
	public boolean isShowWyfw() {
		return showWyfw;
	}

	public void setShowWyfw(boolean showWyfw) {
		this.showWyfw = showWyfw;
	}

	public boolean isShowSmart() {
		return showSmart;
	}

	public void setShowSmart(boolean showSmart) {
		this.showSmart = showSmart;
	}

	public boolean isShowShop() {
		return showShop;
	}

	public void setShowShop(boolean showShop) {
		this.showShop = showShop;
	}

	public boolean isShowMjsb() {
		return showMjsb;
	}

	public void setShowMjsb(boolean showMjsb) {
		this.showMjsb = showMjsb;
	}

	/**
	 * bGetIR and bGetBindScene start false and change only through these setters.
	 */
	public boolean isbGetIR() {
		return bGetIR;
	}

	public void setbGetIR(boolean bGetIR) {
		this.bGetIR = bGetIR;
	}

	public boolean isbGetBindScene() {
		return bGetBindScene;
	}

	public void setbGetBindScene(boolean bGetBindScene) {
		this.bGetBindScene = bGetBindScene;
	}

	public boolean isReviewScene() {
		return reviewScene;
	}

	public void setReviewScene(boolean reviewScene) {
		this.reviewScene = reviewScene;
	}
}

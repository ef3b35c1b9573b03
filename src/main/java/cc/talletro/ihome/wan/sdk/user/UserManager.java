/*
 * Client for the cloud account service. It logs users in, keeps the session token and current user
 * in a single shared instance, and posts device, rights and profile requests to endpoints under
 * BASEURL. Each response is JSON with a header holding a numeric status, where 0 is treated as
 * success, and a body holding a JSON string that each method parses into its own result type. A
 * successful login stores the token and user, may replace BASEURL with an address from the
 * response, and notifies the callback registered through init. Most device and rights calls go
 * through postWithRetry, which logs in again once on status 2000 and retries with the new token.
 * Token-bearing requests send no token until login or setUserMd5PasswdAndToken has stored one.
 */
package cc.talletro.ihome.wan.sdk.user;

import cc.talletro.ihome.wan.core.http.HttpManager;
import cc.talletro.ihome.wan.core.http.HttpProvider;
import cc.talletro.ihome.wan.core.http.Result;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.sdk.user.entity.AMSDeviceInfo;
import cc.talletro.ihome.wan.sdk.user.entity.User;
import cc.talletro.ihome.wan.sdk.user.entity.UserDetailData;
import cc.talletro.ihome.wan.sdk.user.entity.UserResultModel;
import cc.talletro.ihome.wan.sdk.user.entity.UserRights;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManager {

    /**
     * Created eagerly when the class loads; because the constructor is private, getInstance is the
     * only way to obtain it.
     */
    private static UserManager instance = new UserManager();
    private String token;
    /**
     * Public and mutable: a successful login replaces it with the ams address from the response,
     * so every later request URL follows the login.
     */
    public String BASEURL = "https://v2.iot-cloud.example:52189/AMS";
    protected HttpProvider httpProvider;
    private UserCallback callback;
    private User user;

    /**
     * Takes its HTTP provider from HttpManager once, and every request from this manager uses it.
     */
    private UserManager() {
        httpProvider = HttpManager.getTalletroCloudProvider();
        Logger.debug("UserManager created");
    }

    /**
     * Shared by login and reLogin. State changes only when the status is 0 and the body contains
     * token: then the token and user are stored, BASEURL may be replaced, and the callback's
     * reloginSuccess fires, even on a first login. Any other response returns the parsed status
     * with an empty token, and a null response gives status -1.
     */
    private UserResultModel.LoginResult handleLogin(JSONObject jsonResult, User user) {
        int status = -1;
        String token = "";
        if (jsonResult != null) {
            status = parseStatus(jsonResult);
            if (status == 0) {
                JSONObject bodyJson = null;
                if (!StringUtil.isNullOrEmpty(jsonResult.getString("body"))) {
                    bodyJson = JSON.parseObject(jsonResult.getString("body"));
                }
                if (bodyJson != null && bodyJson.containsKey("token")) {
                    token = bodyJson.getString("token");
                    this.token = token;
                    this.user = user;
                    // mainSys is itself a JSON string inside the body, so it is parsed a second
                    // time to read ams; an empty ams keeps the current BASEURL.
                    String sysUrl = JSON.parseObject(bodyJson.getString("mainSys")).getString("ams");
                    if (!StringUtil.isNullOrEmpty(sysUrl)) {
                        BASEURL = sysUrl;
                    }
                    // If no callback was registered through init, the login succeeds without any
                    // notification.
                    UserCallback callback = this.callback;
                    if (callback != null) {
                        callback.reloginSuccess(user.getAccount(), user.getMd5password(), token);
                    }
                }
            }
        }
        UserResultModel.LoginResult loginResult = new UserResultModel.LoginResult();
        loginResult.status = status;
        loginResult.token = token;
        return loginResult;
    }

    /**
     * Reads header.status as an integer. It returns -1 for a null response, a missing header or
     * status, or a value that does not parse, such as "abc", so callers cannot tell a transport
     * failure from a format failure.
     */
    private static int parseStatus(JSONObject jsonResult) {
        if (jsonResult != null) {
            JSONObject headerJson = jsonResult.getJSONObject("header");
            if (headerJson != null && headerJson.containsKey("status")) {
                try {
                    return Integer.parseInt(headerJson.getString("status"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Allows one retry: with retryCount 1, a 2000 response triggers a single reLogin and one more
     * post.
     */
    private JSONObject postRequest(String requestUrl, Map<String, String> params, String data) {
        return postWithRetry(requestUrl, params, data, 1);
    }

    /***
     * 发送请求；状态为2000时重新登录，成功后用新token重试，最多重试retryCount次。
     *
     * @param requestUrl
     * @param params
     * @param data
     * @param retryCount
     */
    private JSONObject postWithRetry(String requestUrl, Map<String, String> params, String data, int retryCount) {
        // Trace with retryCount 1: the first post returns 2000, --retryCount leaves 0, reLogin
        // succeeds, the new token overwrites params and the loop posts again. If that post also
        // returns 2000, retryCount becomes -1 and the response is returned as is. A failed reLogin
        // or any error status other than 2000 returns at once.
        while (true) {
            JSONObject jsonResult = httpProvider.post(requestUrl, params, data);
            int status = parseStatus(jsonResult);
            if (status == 0) {
                return jsonResult;
            }
            if (status == 2000 && --retryCount >= 0 && reLogin().status == 0) {
                // Writes into the caller's map, which buildParams creates as a mutable HashMap; a
                // request built without a token, such as bindDevice, gains one here on retry.
                params.put("token", token);
            } else {
                return jsonResult;
            }
        }
    }

    /**
     * A null or empty cmd or token is left out, so passing null for token sends the request
     * without one.
     */
    private static Map<String, String> buildParams(String cmd, String token) {
        Map<String, String> params = new HashMap<>();
        if (!StringUtil.isNullOrEmpty(cmd)) {
            params.put("cmd", cmd);
        }
        if (!StringUtil.isNullOrEmpty(token)) {
            params.put("token", token);
        }
        return params;
    }

    public static UserManager getInstance() {
        return instance;
    }

    public Result bindDevice(String deviceID, String devicePwd,
                             String deviceType, String deviceModel) {
        // No token is sent on the first try; one is added only after a 2000 reply followed by a
        // successful reLogin.
        Map<String, String> params = UserManager.buildParams("bindDevice", null);
        JSONObject data = new JSONObject();
        data.put("deviceId", deviceID);
        // The password is MD5-hashed only when deviceType is exactly "GW"; any other type sends it
        // as given.
        data.put("devicePasswd", "GW".equals(deviceType) ? MD5Util.encrypt(devicePwd) : devicePwd);
        if (!StringUtil.isNullOrEmpty(deviceType)) {
            data.put("deviceType", deviceType);
        }
        if (!StringUtil.isNullOrEmpty(deviceModel)) {
            data.put("deviceModel", deviceModel);
        }
        JSONObject jsonResult = postRequest(BASEURL + "/user/device", params, data.toJSONString());
        Result result = new Result();
        // Only the status is returned; the response body is ignored.
        result.status = parseStatus(jsonResult);
        return result;
    }

    public UserRights getAllRights(String deviceid) {
        // A null type leaves rightsType out of the request.
        return getRights(deviceid, null);
    }

    /**
     * Lists only entries whose deviceType is "GW", each with just its ID set. A failed request, a
     * missing body or a missing devices array yields an empty list, never null.
     */
    public List<GatewayInfo> getBindedDevicesGatewaysByUser() {
        List<GatewayInfo> gwList = new ArrayList<>();
        Map<String, String> params = UserManager.buildParams("getDeviceByUser", this.token);
        JSONObject jsonResult = postRequest(BASEURL + "/user/device", params, "");
        if (jsonResult != null && parseStatus(jsonResult) == 0) {
            JSONObject bodyJson = null;
            if (!StringUtil.isNullOrEmpty(jsonResult.getString("body"))) {
                bodyJson = JSON.parseObject(jsonResult.getString("body"));
            }
            if (bodyJson != null && bodyJson.containsKey("devices")) {
                JSONArray deviceJson = bodyJson.getJSONArray("devices");
                for (int i = 0; i < deviceJson.size(); i++) {
                    JSONObject itemJson = deviceJson.getJSONObject(i);
                    if (itemJson.containsKey("deviceType") && "GW".equals(itemJson.getString("deviceType"))) {
                        GatewayInfo gw = new GatewayInfo();
                        gw.setGwID(itemJson.getString("deviceId"));
                        gwList.add(gw);
                    }
                }
            }
        }
        return gwList;
    }

    public AMSDeviceInfo getDeviceInfo(String deviceId) {
        Map<String, String> params = UserManager.buildParams("getDeviceInfo", this.token);
        JSONObject data = new JSONObject();
        data.put("deviceId", deviceId);
        JSONObject jsonResult = postRequest(BASEURL + "/user/device", params, data.toJSONString());
        // The returned object is never null: on failure it is empty and carries the status, for
        // example -1 when no response came back.
        AMSDeviceInfo deviceInfo = null;
        int status = -1;
        if (jsonResult != null) {
            status = parseStatus(jsonResult);
            if (status == 0) {
                String bodyString = jsonResult.getString("body");
                if (!StringUtil.isNullOrEmpty(bodyString)) {
                    JSONObject jo1 = JSONObject.parseObject(bodyString);
                    deviceInfo = new AMSDeviceInfo();
                    // Maps the body's JSON fields onto AMSDeviceInfo by name.
                    deviceInfo = JSON.toJavaObject(jo1, AMSDeviceInfo.class);
                }
            }
        }
        if (deviceInfo == null) {
            deviceInfo = new AMSDeviceInfo();
        }
        deviceInfo.status = status;
        return deviceInfo;
    }

    /**
     * Returns the parsed body as is, or null on any failure or an empty body.
     */
    public JSONObject getDeviceTopicKey(String deviceId) {
        JSONObject result = null;
        Map<String, String> params = UserManager.buildParams("getDeviceMqttInfo", this.token);
        JSONObject data = new JSONObject();
        data.put("deviceId", deviceId);
        JSONObject jsonResult = postRequest(BASEURL + "/user/device", params, data.toJSONString());
        if (jsonResult != null && parseStatus(jsonResult) == 0) {
            if (!StringUtil.isNullOrEmpty(jsonResult.getString("body"))) {
                result = JSON.parseObject(jsonResult.getString("body"));
            }
        }
        return result;
    }

    /**
     * rightsType is sent as a string, so type 1 becomes "1". The returned UserRights is never null
     * and carries the parsed status; on failure it holds no rights.
     */
    public UserRights getRights(String deviceid, Integer type/* 权限类型 */) {
        UserRights rights = new UserRights();
        Map<String, String> params = UserManager.buildParams("getRights", this.token);
        JSONObject data = new JSONObject();
        data.put("deviceId", deviceid);
        if (type != null) {
            data.put("rightsType", type.toString());
        }
        JSONObject jsonResult = postRequest(BASEURL + "/user/rights", params, data.toJSONString());
        int status = -1;
        if (jsonResult != null) {
            status = parseStatus(jsonResult);
            if (status == 0) {
                JSONObject bodyJson = null;
                if (!StringUtil.isNullOrEmpty(jsonResult.getString("body"))) {
                    bodyJson = JSON.parseObject(jsonResult.getString("body"));
                }
                if (bodyJson != null && bodyJson.containsKey("userRights")) {
                    JSONArray ItemJson = bodyJson.getJSONArray("userRights");
                    // Each entry is routed by its type; unknown types are only logged, so they do
                    // not fail the whole call.
                    for (JSONObject rightItem : (Iterable<JSONObject>) (Iterable) ItemJson) {
                        // 0: 子设备, 1: 场景, 2: 摄像头
                        switch (rightItem.getInteger("type")) {
                            case 0:
                                rights.setSubDeviceRight(
                                        rightItem.getString("device_childId"),
                                        rightItem.getInteger("rights"));
                                break;
                            case 1:
                                rights.setSceneRight(
                                        rightItem.getString("device_childId"),
                                        rightItem.getInteger("rights"));
                                break;
                            case 2:
                                // Camera rights carry no child ID, and getIntValue turns a missing
                                // rights value into 0.
                                rights.setCameraRight(rightItem.getIntValue("rights"));
                                break;
                            default:
                                Logger.info("not support right type yet:" + rightItem.getInteger("type"));
                                break;
                        }
                    }
                }
            }
        }
        rights.status = status;
        return rights;
    }

    /**
     * Looks up one device and returns only the first entry of devices, or null on failure or an
     * empty array.
     */
    public GatewayInfo getSimpleDeviceByUser(String deviceId) {
        Map<String, String> params = UserManager.buildParams("getSimpleDeviceByUser", this.token);
        JSONObject data = new JSONObject();
        data.put("deviceId", deviceId);
        JSONObject jsonResult = postRequest(BASEURL + "/user/device", params, data.toJSONString());
        GatewayInfo gw = null;
        if (jsonResult != null && parseStatus(jsonResult) == 0) {
            JSONObject bodyJson = null;
            if (!StringUtil.isNullOrEmpty(jsonResult.getString("body"))) {
                bodyJson = JSON.parseObject(jsonResult.getString("body"));
            }
            if (bodyJson != null && bodyJson.containsKey("devices")) {
                JSONArray deviceArrayJson = bodyJson.getJSONArray("devices");
                if (deviceArrayJson.size() > 0) {
                    JSONObject deviceJson = deviceArrayJson.getJSONObject(0);
                    gw = new GatewayInfo();
                    gw.setGwID(deviceJson.getString("deviceId"));
                    gw.setDeviceType(deviceJson.getString("deviceType"));
                    gw.setIsAdmin(deviceJson.getString("isAdmin"));
                    gw.setMode(deviceJson.getString("mode"));
                    gw.setDeviceModel(deviceJson.getString("deviceModel"));
                }
            }
        }
        return gw;
    }

    /**
     * Unlike the gateway-only list above, any entry with a deviceType key is kept, with its type,
     * admin flag, mode and model filled in; a failure gives an empty list.
     */
    public List<GatewayInfo> getSimpleDeviceByUser() {
        List<GatewayInfo> gwList = new ArrayList<>();
        Map<String, String> params = UserManager.buildParams("getSimpleDeviceByUser", this.token);
        JSONObject jsonResult = postRequest(BASEURL + "/user/device", params, "");
        if (jsonResult != null && parseStatus(jsonResult) == 0) {
            JSONObject bodyJson = null;
            if (!StringUtil.isNullOrEmpty(jsonResult.getString("body"))) {
                bodyJson = JSON.parseObject(jsonResult.getString("body"));
            }
            if (bodyJson != null && bodyJson.containsKey("devices")) {
                JSONArray deviceJson = bodyJson.getJSONArray("devices");
                for (int i = 0; i < deviceJson.size(); i++) {
                    JSONObject itemJson = deviceJson.getJSONObject(i);
                    if (itemJson.containsKey("deviceType")) {
                        GatewayInfo gw = new GatewayInfo();
                        gw.setGwID(itemJson.getString("deviceId"));
                        gw.setDeviceType(itemJson.getString("deviceType"));
                        gw.setIsAdmin(itemJson.getString("isAdmin"));
                        gw.setMode(itemJson.getString("mode"));
                        gw.setDeviceModel(itemJson.getString("deviceModel"));
                        gwList.add(gw);
                    }
                }
            }
        }
        return gwList;
    }

    /** 本地缓存的user信息，可用来relogin */
    public User getUser() {
        return user;
    }

    public String getUserToken() {
        return token;
    }

    /**
     * User 管理的初始化方法，设置回调
     *
     * @param callback
     */
    public void init(UserCallback callback) {
        this.callback = callback;
    }

    /**
     * Posts straight to the provider, so a 2000 status here is returned rather than retried;
     * handleLogin makes any state changes.
     */
    public UserResultModel.LoginResult login(User user) {
        Map<String, String> params = UserManager.buildParams("userLogin", null);
        JSONObject jsonResult = httpProvider.post(BASEURL + "/user/access", params, user.getLoginRequestBody());
        return handleLogin(jsonResult, user);
    }

    /**
     * Returns null unless the reply has status 0 and a token; unlike login, the token is not
     * stored and the callback is not notified.
     */
    public UserResultModel.LoginResult loginByThird(String partnerId, String userToken) {
        Map<String, String> params = UserManager.buildParams("loginByThird", null);
        JSONObject data = new JSONObject();
        data.put("partnerId", partnerId);
        data.put("userToken", userToken);
        String token = null;
        UserResultModel.LoginResult result = null;
        JSONObject jsonResult = httpProvider.post(BASEURL + "/user/access", params, data);
        if (jsonResult != null) {
            int status = parseStatus(jsonResult);
            if (status == 0) {
                JSONObject bodyJson = null;
                if (!StringUtil.isNullOrEmpty(jsonResult.getString("body"))) {
                    bodyJson = JSON.parseObject(jsonResult.getString("body"));
                }
                if (bodyJson != null && bodyJson.containsKey("token")) {
                    token = bodyJson.getString("token");
                    result = new UserResultModel.LoginResult();
                    result.status = status;
                    result.token = token;
                }
            }
        }
        return result;
    }

    /**
     * Replays the stored user's login body. Without a stored user it posts nothing and returns
     * status -1 with an empty token, which stops postWithRetry from retrying.
     */
    public UserResultModel.LoginResult reLogin() {
        User user = this.user;
        if (user == null) {
            return handleLogin(null, null);
        }
        Map<String, String> params = UserManager.buildParams("userLogin", null);
        JSONObject jsonResult = httpProvider.post(BASEURL + "/user/access", params, user.getLoginRequestBody());
        return handleLogin(jsonResult, user);
    }

    /**
     * 设置用户的相关信息如：account、md5password、token
     *
     * @param account 账号名
     * @param md5password 加密后的密码
     * @param token 登录成功后可用的token
     */
    public void setUserMd5PasswdAndToken(String account, String md5password, String token) {
        // Replaces the stored user, so later reLogin calls log in as this account.
        User user = new User();
        user.setAccount(account);
        user.setMd5password(md5password);
        this.token = token;
        this.user = user;
    }

    public void setUserToken(String token) {
        this.token = token;
    }

    public Result updateUserDetailData(UserDetailData data) {
        Map<String, String> params = UserManager.buildParams("userUpdate", this.token);
        // Posts directly without the retry path, so a 2000 status is reported in the result
        // instead of triggering reLogin.
        JSONObject jsonResult = httpProvider.post(BASEURL + "/user/access", params, JSON.toJSONString(data));
        int status = -1;
        if (jsonResult != null) {
            status = parseStatus(jsonResult);
        }
        Result result = new Result();
        result.status = status;
        return result;
    }

}

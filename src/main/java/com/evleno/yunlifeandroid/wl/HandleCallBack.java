/*
 * Receives gateway and device events through MessageCallback and turns the ones the app uses into
 * android.os.Message objects with integer what codes, which are posted to the Handler given at
 * construction, so they are handled on that Handler's thread. ConnectGateway sets connection state
 * in a public flag and in a static GatewayInfo, so every instance shares the last connected
 * gateway. The other posting callbacks forward the received object, set or list as Message.obj,
 * sometimes after attaching endpoint data to a DeviceInfo. Many callbacks are empty or only print
 * to standard output, so those events stop here.
 */
package com.evleno.yunlifeandroid.wl;

import android.os.Handler;
import android.os.Message;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.entity.AutoProgramTaskInfo;
import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MonitorInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.RulesGroupInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class HandleCallBack implements MessageCallback {
    private static final String TAG = HandleCallBack.class.getSimpleName();
    /**
     * Only the constructor assigns this, to false; nothing in this class changes it later.
     */
    public boolean isConnectSev;
    /**
     * True after a result-0 connect. Any result other than 0 or 2 sets it false, and result 2
     * leaves it as it was.
     */
    public boolean isConnectGw;
    /**
     * Every post uses this as the Message target, so it must be non-null before any posting
     * callback runs.
     */
    private Handler mHandle;
    /**
     * Static, so it is shared across instances and holds the gateway from the most recent
     * successful connect until another success replaces it.
     */
    public static GatewayInfo currentGatewayInfo;

    public HandleCallBack(Handler mHandle) {
        this.isConnectSev = false;
        this.isConnectGw = false;
        this.mHandle = mHandle;
    }

    /**
     * The result is always logged as text first. Only 0 and 2 post a message. For example, result
     * 13 logs "wrong gateway password", sets isConnectGw to false and posts nothing.
     */
    public void ConnectGateway(int result, String gwID, GatewayInfo gatewayInfo) {
        checkGatewayResult(result);
        if (result == 0) {
            // On success gatewayInfo must be non-null, because toString is called on it here.
            log("ConnectGateway", "result", Integer.valueOf(result), "gwID", gwID, "GatewayInfo", gatewayInfo.toString());
            currentGatewayInfo = gatewayInfo;
            this.isConnectGw = true;
            // What code 91 carries the GatewayInfo just stored in the static field.
            Message.obtain(this.mHandle, 91, currentGatewayInfo).sendToTarget();
        } else if (2 == result) {
            // Code 95 has no payload, and the connection flag is not touched on this path.
            Message.obtain(this.mHandle, 95).sendToTarget();
        } else {
            isConnectGw = false;
        }
    }

    /**
     * Maps result codes to text for logging only. A code outside the switch, such as 1, leaves msg
     * null, and the log line then ends in "null".
     */
    private void checkGatewayResult(int result) {
        String msg = null;
        switch (result) {
            case -1:
                msg = "failed";
                break;
            case 0:
                msg = "success";
                break;
            case 2:
                msg = "connect exception";
                break;
            case 3:
                msg = "connecting...";
                break;
            case 11:
                msg = "gateway offline";
                break;
            case 12:
                msg = "wrong gateway id";
                break;
            case 13:
                msg = "wrong gateway password";
                break;
            case 14:
                msg = "gateway in other server";
                break;
            case 15:
                msg = "server connection has full";
                break;
            default:
                break;
        }
        log(msg);
    }

    public void MiniGatewayWifiSetting(String gwID, String Opt, String ssid, String psw) {
    }

    public void setGatewayInfo(String gwID, String fsb_tx1, String fsb_rx1, String fsb_tx2, String fsb_rx2, String fsb_11g, String wfb_tx, String wfb_rx, String wfb_max, String fsb_refresh) {
    }

    /**
     * Logs the result and gateway id only; nothing is posted.
     */
    public void GatewayData(int result, String gwID) {
        log("GatewayData", "result", Integer.valueOf(result), "gwID", gwID);
    }

    /**
     * These chat pushes, like the join-permit reply above, are accepted without logging or posting
     * anything.
     */
    public void PushUserChatAll(String gwID, String msgID, String content, String userID, String nickName, String ModuleType, String msgType) {
    }

    public void PushUserChatMsg(String gwID, String content, String msgID, String userID, String nickName, String ModuleType, String msgType) {
    }

    public void PushUserChatSome(String gwID, String msgID, String content, String userID, String nickName, String ModuleType, String msgType, String toUserid) {
    }

    public void PermitDevJoin(String gwID, String PermitTime, String result) {
    }

    /**
     * 设备上线
     */
    public void DeviceUp(DeviceInfo deviceInfo, Set<DeviceEPInfo> set, boolean flag) {
        // Devices whose type DeviceTool.isNoCtrlDevByType accepts are dropped without any post.
        // The flag parameter is not read.
        if (DeviceTool.isNoCtrlDevByType(deviceInfo.getType())) return;
        // Each endpoint in the set is attached to the incoming DeviceInfo by its ep, so the
        // handler receives one object holding all endpoints. The set must be non-null.
        for (DeviceEPInfo ep : set) {
            deviceInfo.putDevEPInfoByEP(ep.getEp(), ep);
        }
        Message.obtain(this.mHandle, 92, deviceInfo).sendToTarget();
    }


    public void DeviceHardData(String gwID, String devID, String ep, String modelStr) {
    }

    public void GetMonitorInfo(String gwID, Set<MonitorInfo> set) {
    }

    public void DeviceDown(String gwID, String devID) {
        log("DeviceDown", "gwID", gwID, "devID", devID);
        // What code 93 carries only the device id string, not a DeviceInfo.
        Message.obtain(mHandle, 93, devID).sendToTarget();
    }

    public void DeviceData(String gwID, String devID, String ep, DeviceEPInfo deviceEPInfo) {
        log("测试DeviceData", "gwID", gwID, "devID", devID, "devType", ep, "DeviceEPInfo", deviceEPInfo.toString());
        // Builds a new DeviceInfo holding just the gateway id, device id and this single endpoint.
        // The ep parameter is only printed, under the label "devType".
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setGwID(gwID);
        deviceInfo.setDevID(devID);
        deviceInfo.setDevEPInfo(deviceEPInfo);
        Message.obtain(this.mHandle, 94, deviceInfo).sendToTarget();
    }

    public void HandleException(Exception e) {
        // Concatenates the cause and the message, so a missing cause prints as "null". The
        // exception itself must be non-null.
        log("HandleException", "Exception", e.getCause() + e.getMessage());
    }

    /**
     * Prints TAG followed by " : " and each argument on one line. For example,
     * DeviceDown("g1","d2") prints "HandleCallBack : DeviceDown : gwID : g1 : devID : d2".
     */
    private void log(Object... args) {
        System.out.print(TAG);
        for (Object obj : args) {
            System.out.print(" : " + obj);
        }
        System.out.println();

    }

    public void GetDeviceIRInfo(String gwID, String devID, String ep, String flag, Set<DeviceIRInfo> irInfos) {
        System.out.println("获取红外转发数据");
        // Posts only the IR set as code 99. The gateway, device, ep and flag arguments are
        // dropped.
        Message.obtain(this.mHandle, 99, irInfos).sendToTarget();
    }

    public void GetRoomInfo(String gwID, Set<RoomInfo> set) {
        // What code 97 carries the room set as received.
        Message.obtain(this.mHandle, 97, set).sendToTarget();
    }

    public void SetRoomInfo(String opt, RoomInfo roomInfo) {
        System.out.println("区域设置信息返回");
        // "1" posts 100 and "2" posts 101, while any other value, including an empty string, posts
        // 102. A null opt throws NullPointerException from equals.
        if (opt.equals("1")) {
            Message.obtain(this.mHandle, 100, roomInfo).sendToTarget();
        } else if (opt.equals("2")) {
            Message.obtain(this.mHandle, 101, roomInfo).sendToTarget();
        } else {
            Message.obtain(this.mHandle, 102, roomInfo).sendToTarget();
        }
    }

    public void SetSceneInfo(String opt, SceneInfo sceneInfo) {
        System.out.println("场景设置信息返回");
        // "0" posts 107, "1" posts 104 and "2" posts 105, and any other non-null opt posts 106.
        if (opt.equals("0")) {
            Message.obtain(this.mHandle, 107, sceneInfo).sendToTarget();
        } else if (opt.equals("1")) {
            Message.obtain(this.mHandle, 104, sceneInfo).sendToTarget();
        } else if (opt.equals("2")) {
            Message.obtain(this.mHandle, 105, sceneInfo).sendToTarget();
        } else {
            Message.obtain(this.mHandle, 106, sceneInfo).sendToTarget();
        }
    }

    public void SetTaskInfo(String gwID, String msgID, String cINT, String mode, String taskName, String taskDesc, String triggerGDT, Set<TaskInfo> set) {
    }

    public void GetTaskInfo(String gwID, String msgID, String cINT, Set<TaskInfo> set) {
        // Only the set size is printed; no message is posted, and set must be non-null.
        System.out.println("gettaskinfo返回:" + set.size());
    }

    public void GetSceneInfo(String gwID, Set<SceneInfo> set) {
        // What code 96 carries the scene set as received.
        Message.obtain(this.mHandle, 96, set).sendToTarget();
    }

    public void GetDevAlarmNum(String gwID, String devID, String ep, String alarmNum) {
    }

    public void GetCombindDevInfo(String gwID, JSONArray combindInfos) {
    }

    public void SetCombindDevInfo(String gwID, String mode, String groupID, String groupName, String groupType, String devID, String ep) {
    }

    public void GetBindDevInfo(String gwID, String devID, JSONArray infos) {
        System.out.println("设备绑定查询返回:gwid:" + gwID + ",devid:" + devID);
        // Prints each binding's ep, bindDevID and bindEp fields. Nothing is posted, so the handler
        // never sees device bindings.
        for (int i = 0; i < infos.size(); i++) {
            JSONObject json = infos.getJSONObject(i);
            System.out.println("ep:" + json.getString("ep") + ",bindDevID:" + json.getString("bindDevID") + ",bindEp:" + json.getString("bindEp"));
        }
    }

    public void SetBindDevInfo(String gwID, String devID, String bindFlag, JSONArray bindInfos) {
    }

    public void GetBindSceneInfo(String gwID, String bindDevID, JSONArray bindInffos) {
        System.out.println("场景绑定查询返回:gwid:" + gwID + ",devid:" + bindDevID);
        for (int i = 0; i < bindInffos.size(); i++) {
            JSONObject json = bindInffos.getJSONObject(i);
            System.out.println("ep:" + json.getString("ep") + ",sceneid:" + json.getString("sceneID"));
        }
        // After printing, the same JSONArray is posted as code 111.
        Message.obtain(this.mHandle, 111, bindInffos).sendToTarget();
    }

    public void SetBindSceneInfo(String gwID, String bindDevID, String bindFlag, JSONArray bindInffos) {
    }

    public void QueryDevRssiInfo(String gwID, String devID, String rssi) {
    }

    public void SetDeviceIRInfo(String gwID, String opt, String devID, String alias, String irCode, Set<DeviceIRInfo> set) {
    }

    public void SetDeviceInfo(String opt, DeviceInfo deviceInfo, DeviceEPInfo ep) {
        // The endpoint is attached before opt is checked, so it stays on deviceInfo even when opt
        // is neither "0" nor "2" and nothing is posted.
        deviceInfo.setDevEPInfo(ep);
        if (opt.equals("0")) {
            // "0" posts 98 and "2" posts 103.
            Message.obtain(this.mHandle, 98, deviceInfo).sendToTarget();
        } else {
            if (opt.equals("2")) {
                Message.obtain(this.mHandle, 103, deviceInfo).sendToTarget();
            }
        }
    }

    public void commondDeviceConfiguration(String gwID, String devID, String ep, long requestID, String type, String value) {
    }

    public void reqeustOrSetTwoStateConfigration(String gwID, String requestType, String devID, String ep, JSONArray obj) {
    }

    public void readOfflineDevices(String gwID, String devID) {
    }

    public void offlineDevicesBack(DeviceInfo deviceInfo, Set<DeviceEPInfo> set) {
    }

    public void getDreamFlowerConfigMsg(String gwID, String opt, String devID, JSONObject obj) {
    }

    public void getTimezonConfigMsg(String opt, String devID, JSONObject obj) {
    }

    public void GetAutoProgramTaskInfo(String gwID, List<AutoProgramTaskInfo> list) {
        System.out.println("GetAutoProgramTaskInfo回调");
        // What code 109 carries the task list as received.
        Message.obtain(mHandle, 109, list).sendToTarget();
    }

    public void SetAutoProgramTaskInfo(String gwID, String opt, AutoProgramTaskInfo autoProgramTaskInfo) {
        System.out.println("任务设置返回:" + opt);
        // "R" posts 108; a created program ("C") joins the task list as 109, as the ones read at connect.
        if (opt.equals("R")) {
            Message.obtain(mHandle, 108, autoProgramTaskInfo).sendToTarget();
        } else if (opt.equals("C")) {
            // Wrapping the single task in an ArrayList gives the 109 handler the same List payload
            // type as GetAutoProgramTaskInfo. Any opt other than "R" or "C" posts nothing.
            Message.obtain(mHandle, 109, new ArrayList<AutoProgramTaskInfo>(Arrays.asList(autoProgramTaskInfo))).sendToTarget();
        }
    }

    public void getAutoProgramRulesEffectStatus(String gwID, String devID, List<RulesGroupInfo> infos) {
    }

    /**
     * This callback and the remaining ones below are stubs that drop their events without logging
     * or posting.
     */
    public void GetDevRecordInfo(String gwID, String devID, String ep, JSONArray devRecordInfos) {
    }

    public void QueryDevRelaInfo(String gwID, String devID, String relaInfo) {
    }

    public void NewDoorLockAccountSetting(String gwID, JSONObject jObjData, String devID, String ep, String reqid) {
    }

    public void GetMigrationTaskMsg(String gwID, String devID, String msg_type) {
    }

    public void cloudConfigMsg(String cmdType, String status, String devID, JSONObject obj) {
    }

    public void GetRouterConfigMsg(String opt, String devID, String msg_type, JSONObject obj) {
    }

    public void sendControlGroupDevices(String gwID, String msg_type, String ctrFlag, String msgID) {
    }

    public void SetMonitorInfo(MonitorInfo monitorInfo) {
    }

    public void GetTimerSceneInfo(String gwID, JSONArray timerSceneList) {
    }

    public void SetTimerSceneInfo(String gwID, String msg_type, String msgID, String sceneID, String timerType, JSONArray timerTime) {
    }

    public void ReportTimerSceneInfo(String gwID, JSONArray reportTimerSceneList) {
    }
}

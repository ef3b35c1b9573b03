// Stand-in for the smart-home gateway SDK's MessageCallback (not in the tree): what the SDK tells the app.
package cc.talletro.ihome.wan;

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

import java.util.List;
import java.util.Set;

/** One method per gateway message (see BasicNetSDK.handleMessage for the cmd of each). */
public interface MessageCallback {
	void ConnectGateway(int result, String gwID, GatewayInfo gatewayInfo);

	void GatewayData(int result, String gwID);

	void DeviceData(String gwID, String devID, String type, DeviceEPInfo epInfo);

	void DeviceUp(DeviceInfo deviceInfo, Set<DeviceEPInfo> epInfos, boolean isNew);

	void DeviceDown(String gwID, String devID);

	void SetDeviceIRInfo(String gwID, String mode, String devID, String ep, String irType, Set<DeviceIRInfo> irInfos);

	void SetDeviceInfo(String mode, DeviceInfo deviceInfo, DeviceEPInfo epInfo);

	void SetRoomInfo(String mode, RoomInfo roomInfo);

	void SetSceneInfo(String mode, SceneInfo sceneInfo);

	void SetTaskInfo(String gwID, String version, String sceneID, String devID, String type, String ep,
			String epType, Set<TaskInfo> tasks);

	void SetMonitorInfo(MonitorInfo monitorInfo);

	void GetRoomInfo(String gwID, Set<RoomInfo> rooms);

	void GetSceneInfo(String gwID, Set<SceneInfo> scenes);

	void GetTaskInfo(String gwID, String version, String sceneID, Set<TaskInfo> tasks);

	void GetMonitorInfo(String gwID, Set<MonitorInfo> monitors);

	void GetDeviceIRInfo(String gwID, String devID, String ep, String mode, Set<DeviceIRInfo> irInfos);

	void SetTimerSceneInfo(String gwID, String mode, String groupID, String groupName, String status, JSONArray data);

	void GetTimerSceneInfo(String gwID, JSONArray data);

	void ReportTimerSceneInfo(String gwID, JSONArray data);

	void reqeustOrSetTwoStateConfigration(String mode, String gwID, String devID, String ep, JSONArray data);

	void readOfflineDevices(String gwID, String status);

	void offlineDevicesBack(DeviceInfo deviceInfo, Set<DeviceEPInfo> epInfos);

	void SetAutoProgramTaskInfo(String gwID, String operType, AutoProgramTaskInfo programInfo);

	void GetAutoProgramTaskInfo(String gwID, List<AutoProgramTaskInfo> programs);

	void getTimezonConfigMsg(String gwID, String cmdType, JSONObject timezone);

	void getAutoProgramRulesEffectStatus(String gwID, String cmdType, List<RulesGroupInfo> groups);

	void setGatewayInfo(String gwID, String mode, String gwVer, String gwName, String gwRoomID, String gwLocation,
			String gwPath, String gwChannel, String tutkUID, String tutkPassword);

	void SetCombindDevInfo(String gwID, String mode, String bindID, String name, String roomID, String bindDevID1,
			String bindDevID2);

	void GetCombindDevInfo(String gwID, JSONArray data);

	void sendControlGroupDevices(String gwID, String group, String mode, String data);

	void SetBindSceneInfo(String gwID, String mode, String devID, JSONArray data);

	void GetBindSceneInfo(String gwID, String devID, JSONArray data);

	void SetBindDevInfo(String gwID, String mode, String devID, JSONArray data);

	void GetBindDevInfo(String gwID, String devID, JSONArray data);

	void QueryDevRelaInfo(String gwID, String devID, String data);

	void QueryDevRssiInfo(String gwID, String devID, String data);

	void DeviceHardData(String gwID, String devID, String type, String data);

	void PermitDevJoin(String gwID, String devID, String data);

	void GetDevAlarmNum(String gwID, String userID, String devID, String data);

	void GetDevRecordInfo(String gwID, String mode, String count, JSONArray data);

	void PushUserChatAll(String gwID, String userType, String userID, String from, String alias, String time,
			String data);

	void PushUserChatSome(String gwID, String userType, String userID, String from, String alias, String to,
			String time, String data);

	void PushUserChatMsg(String gwID, String userType, String userID, String from, String alias, String time,
			String data);

	void GetRouterConfigMsg(String gwID, String cmdIndex, String cmdType, JSONObject object);

	void getDreamFlowerConfigMsg(String gwID, String cmdIndex, String cmdType, JSONObject object);

	void GetMigrationTaskMsg(String gwID, String data, String cmdType);

	void NewDoorLockAccountSetting(String gwID, JSONObject data, String cmdType, String cmdIndex, String operType);

	void cloudConfigMsg(String gwID, String cmd, String cmdIndex, JSONObject object);

	void MiniGatewayWifiSetting(String gwID, String data, String cmdType, String cmdIndex);

	void commondDeviceConfiguration(String gwID, String devID, String mode, long time, String key, String value);

	void HandleException(Exception e);
}

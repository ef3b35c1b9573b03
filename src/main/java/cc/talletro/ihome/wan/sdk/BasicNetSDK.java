/*
 * Opens gateway connections over several transports and turns incoming JSON messages into calls on
 * one shared MessageCallback. init stores that callback, and handleMessage and openConnection use
 * it with no null check, so init has to run first. The connect, connectLan, connectSpecial and
 * connectV2 methods each fill a Configuration and pass it to openConnection. openConnection
 * refuses duplicate logins through the shared ConnectionManager, then connects with the common
 * packet listener. handleMessage dispatches on the "cmd" string, sendPacket routes outgoing
 * packets through the connection registered for a gateway ID, and search discovers LAN gateways by
 * UDP multicast.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.Connection;
import cc.talletro.ihome.wan.core.ConnectionManager;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.PacketListener;
import cc.talletro.ihome.wan.core.mqpush.MQPushConnection;
import cc.talletro.ihome.wan.entity.AutoActionInfo;
import cc.talletro.ihome.wan.entity.AutoConditionInfo;
import cc.talletro.ihome.wan.entity.AutoProgramTaskInfo;
import cc.talletro.ihome.wan.entity.ConditionNode;
import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MonitorInfo;
import cc.talletro.ihome.wan.entity.MqttConnectionInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.RulesGroupInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;
import cc.talletro.ihome.wan.sdk.user.UserManager;
import cc.talletro.ihome.wan.util.ConstUtil;
import cc.talletro.ihome.wan.util.GzipBase64Util;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class BasicNetSDK {
	/**
	 * Shared singleton that every method here uses to look up, register, remove and flag
	 * connections by gateway ID.
	 */
	protected static ConnectionManager connectionManager = ConnectionManager
			.getInstance();

	/**
	 * Set by init and package-visible. isValid reports whether it has been set, and handleMessage
	 * calls it unconditionally on every branch, including the error path.
	 */
	static MessageCallback messageCallback;

	private static boolean initialized = false;

	/**
	 * One listener instance is shared by every connection opened through openConnection.
	 */
	private static PacketListener packetListener = new JsonPacketListener();

	/**
	 * 处理收到的Json消息，按cmd分发给回调
	 */
	static void handleMessage(JSONObject object) {
		// An exception from any branch, such as a missing "data" array or an unparsable number, is
		// caught at the end, printed and handed to HandleException, so it is not thrown to the
		// caller unless HandleException itself throws.
		try {
			String cmd = object.getString("cmd");
			// Gateway-side disconnect, reported to the callback with code -1 along with the
			// GatewayInfo stored in the connection's configuration.
			if ("04".equals(cmd)) {
				String gwID = object.getString("gwID");
				StringUtil.toInteger(object.getString("data")).intValue();
				Connection connection = connectionManager.getConnection(gwID);
				// With no registered connection the message is dropped and no callback fires.
				if (connection == null)
					return;
				// The configuration is taken from the connection before the connection is removed
				// from the manager, so the stored GatewayInfo can still be passed on afterwards.
				Configuration configuration = connection.getConfiguration(gwID);
				connectionManager.removeConnection(gwID);
				messageCallback.ConnectGateway(-1, gwID,
						configuration.getObject("KEY_GATEWAYINFO", GatewayInfo.class));
			} else if ("05".equals(cmd)) {
				GatewayInfo gatewayInfo = new GatewayInfo(object);
				// The "data" string is converted through StringUtil.toInteger and unboxed into an
				// int.
				int data = StringUtil.toInteger(gatewayInfo.getData());
				messageCallback.GatewayData(data, gatewayInfo.getGwID());
			} else if ("13".equals(cmd)) {
				String gwID = object.getString("gwID");
				String devID = object.getString("devID");
				String type = object.getString("type");
				object.getString("epMsg");
				// The endpoint info is built from the whole top-level message, not from a nested
				// element.
				DeviceEPInfo epInfo = new DeviceEPInfo(object);
				messageCallback.DeviceData(gwID, devID, type, epInfo);
			} else if ("15".equals(cmd)) {
				// Handled the same way as "04", but reported with code 2.
				String gwID = object.getString("gwID");
				Connection connection = connectionManager.getConnection(gwID);
				if (connection == null)
					return;
				Configuration configuration = connection.getConfiguration(gwID);
				connectionManager.removeConnection(gwID);
				messageCallback.ConnectGateway(2, gwID,
						configuration.getObject("KEY_GATEWAYINFO", GatewayInfo.class));
			} else if ("16".equals(cmd)) {
				// The device counts as new only when "new" is exactly "1"; any other value, or a
				// missing field, gives false.
				String isNew = object.getString("new");
				DeviceInfo deviceInfo = new DeviceInfo(object);
				// "data" is required here: if the array is missing, the size call throws and the
				// outer catch reports the exception instead of calling DeviceUp.
				JSONArray data = object.getJSONArray("data");
				int size = data.size();
				// Collected into a HashSet, so entries that are equal under the entity's equals
				// and hashCode collapse into one, and arrival order is not kept.
				Set<DeviceEPInfo> epInfos = new HashSet<DeviceEPInfo>();
				for (int i = 0; i < size; i++) {
					epInfos.add(new DeviceEPInfo(data.getJSONObject(i)));
				}
				messageCallback.DeviceUp(deviceInfo, epInfos,
						StringUtil.equals(isNew, "1"));
			} else if ("17".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.DeviceDown(deviceInfo.getGwID(), deviceInfo.getDevID());
			} else if ("20".equals(cmd)) {
				String gwID = object.getString("gwID");
				String mode = object.getString("mode");
				String devID = object.getString("devID");
				String ep = object.getString("ep");
				String irType = object.getString("irType");
				JSONArray data = object.getJSONArray("data");
				// Unlike most list commands, a missing "data" array is treated as empty, and
				// SetDeviceIRInfo is still called with an empty set.
				int size = data == null ? 0 : data.size();
				Set<DeviceIRInfo> irInfos = new HashSet<DeviceIRInfo>();
				for (int i = 0; i < size; i++) {
					// Each IR entry is given the top-level devID, gwID and ep, because the array
					// elements carry only their own fields.
					DeviceIRInfo irInfo = new DeviceIRInfo(data.getJSONObject(i));
					irInfo.setDeviceID(devID);
					irInfo.setGwID(gwID);
					irInfo.setEp(ep);
					irInfos.add(irInfo);
				}
				messageCallback.SetDeviceIRInfo(gwID, mode, devID, ep, irType, irInfos);
			} else if ("21".equals(cmd)) {
				String mode = object.getString("mode");
				DeviceInfo deviceInfo = new DeviceInfo(object);
				DeviceEPInfo epInfo = new DeviceEPInfo(object);
				messageCallback.SetDeviceInfo(mode, deviceInfo, epInfo);
			} else if ("22".equals(cmd)) {
				String mode = object.getString("mode");
				RoomInfo roomInfo = new RoomInfo(object);
				messageCallback.SetRoomInfo(mode, roomInfo);
			} else if ("23".equals(cmd)) {
				String mode = object.getString("mode");
				SceneInfo sceneInfo = new SceneInfo(object);
				messageCallback.SetSceneInfo(mode, sceneInfo);
			} else if ("24".equals(cmd)) {
				// A TaskInfo parsed from the top level supplies the seven shared fields, which are
				// then copied into every child task parsed from "data".
				TaskInfo taskInfo = new TaskInfo(object);
				String gwID = taskInfo.getGwID();
				String version = taskInfo.getVersion();
				String sceneID = taskInfo.getSceneID();
				String devID = taskInfo.getDevID();
				String type = taskInfo.getType();
				String ep = taskInfo.getEp();
				String epType = taskInfo.getEpType();
				JSONArray data = object.getJSONArray("data");
				int size = data.size();
				Set<TaskInfo> tasks = new HashSet<TaskInfo>();
				for (int i = 0; i < size; i++) {
					TaskInfo task = new TaskInfo(data.getJSONObject(i));
					task.setGwID(gwID);
					task.setVersion(version);
					task.setSceneID(sceneID);
					task.setDevID(devID);
					task.setType(type);
					task.setEp(ep);
					task.setEpType(epType);
					tasks.add(task);
				}
				messageCallback.SetTaskInfo(gwID, version, sceneID, devID, type, ep,
						epType, tasks);
			} else if ("25".equals(cmd)) {
				MonitorInfo monitorInfo = new MonitorInfo(object);
				messageCallback.SetMonitorInfo(monitorInfo);
			} else if ("26".equals(cmd)) {
				// A RoomInfo is built from the top level only to read its gwID, which is then
				// stamped onto every room in the list.
				String gwID = new RoomInfo(object).getGwID();
				JSONArray data = object.getJSONArray("data");
				int size = data.size();
				Set<RoomInfo> rooms = new HashSet<RoomInfo>();
				for (int i = 0; i < size; i++) {
					RoomInfo roomInfo = new RoomInfo(data.getJSONObject(i));
					roomInfo.setGwID(gwID);
					rooms.add(roomInfo);
				}
				messageCallback.GetRoomInfo(gwID, rooms);
			} else if ("27".equals(cmd)) {
				String gwID = new SceneInfo(object).getGwID();
				JSONArray data = object.getJSONArray("data");
				int size = data.size();
				Set<SceneInfo> scenes = new HashSet<SceneInfo>();
				for (int i = 0; i < size; i++) {
					SceneInfo sceneInfo = new SceneInfo(data.getJSONObject(i));
					sceneInfo.setGwID(gwID);
					scenes.add(sceneInfo);
				}
				messageCallback.GetSceneInfo(gwID, scenes);
			} else if ("28".equals(cmd)) {
				TaskInfo taskInfo = new TaskInfo(object);
				String gwID = taskInfo.getGwID();
				String version = taskInfo.getVersion();
				String sceneID = taskInfo.getSceneID();
				JSONArray data = object.getJSONArray("data");
				int size = data.size();
				Set<TaskInfo> tasks = new HashSet<TaskInfo>();
				for (int i = 0; i < size; i++) {
					// Only gwID and version are copied into each task here, unlike "24", which
					// copies all seven fields; sceneID goes to the callback separately.
					TaskInfo task = new TaskInfo(data.getJSONObject(i));
					task.setGwID(gwID);
					task.setVersion(version);
					tasks.add(task);
				}
				messageCallback.GetTaskInfo(gwID, version, sceneID, tasks);
			} else if ("29".equals(cmd)) {
				String gwID = new MonitorInfo(object).getGwID();
				JSONArray data = object.getJSONArray("data");
				int size = data.size();
				Set<MonitorInfo> monitors = new HashSet<MonitorInfo>();
				for (int i = 0; i < size; i++) {
					MonitorInfo monitorInfo = new MonitorInfo(data.getJSONObject(i));
					monitorInfo.setGwID(gwID);
					monitors.add(monitorInfo);
				}
				messageCallback.GetMonitorInfo(gwID, monitors);
			} else if ("30".equals(cmd)) {
				String gwID = object.getString("gwID");
				String devID = object.getString("devID");
				String ep = object.getString("ep");
				String mode = object.getString("mode");
				JSONArray data = object.getJSONArray("data");
				// Here too a missing "data" array is treated as empty instead of failing.
				int size = data == null ? 0 : data.size();
				Set<DeviceIRInfo> irInfos = new HashSet<DeviceIRInfo>();
				for (int i = 0; i < size; i++) {
					DeviceIRInfo irInfo = new DeviceIRInfo(data.getJSONObject(i));
					irInfo.setGwID(gwID);
					irInfo.setEp(ep);
					irInfo.setDeviceID(devID);
					irInfos.add(irInfo);
				}
				messageCallback.GetDeviceIRInfo(gwID, devID, ep, mode, irInfos);
			} else if ("31".equals(cmd)) {
				String mode = object.getString("mode");
				SceneInfo sceneInfo = new SceneInfo(object);
				// The timer scene details stay as the raw JSON array; only the group fields are
				// lifted into arguments.
				messageCallback.SetTimerSceneInfo(sceneInfo.getGwID(), mode,
						sceneInfo.getGroupID(), sceneInfo.getGroupName(),
						sceneInfo.getStatus(), object.getJSONArray("data"));
			} else if ("32".equals(cmd)) {
				String gwID = object.getString("gwID");
				messageCallback.GetTimerSceneInfo(gwID, object.getJSONArray("data"));
			} else if ("33".equals(cmd)) {
				SceneInfo sceneInfo = new SceneInfo(object);
				messageCallback.ReportTimerSceneInfo(sceneInfo.getGwID(),
						object.getJSONArray("data"));
			} else if ("34".equals(cmd)) {
				String mode = object.getString("mode");
				String gwID = object.getString("gwID");
				String devID = object.getString("devID");
				String ep = object.getString("ep");
				JSONArray data = object.getJSONArray("data");
				messageCallback.reqeustOrSetTwoStateConfigration(mode, gwID, devID, ep, data);
			} else if ("35".equals(cmd)) {
				String gwID = object.getString("gwID");
				String status = object.getString("status");
				messageCallback.readOfflineDevices(gwID, status);
			} else if ("36".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(object);
				JSONArray data = object.getJSONArray("data");
				int size = data.size();
				Set<DeviceEPInfo> epInfos = new HashSet<DeviceEPInfo>();
				for (int i = 0; i < size; i++) {
					epInfos.add(new DeviceEPInfo(data.getJSONObject(i)));
				}
				messageCallback.offlineDevicesBack(deviceInfo, epInfos);
			} else if ("37".equals(cmd)) {
				// Builds one full automation program from the top-level fields, the trigger list,
				// a condition tree and the ordered action list. Each of the three arrays is
				// optional and is skipped when absent.
				AutoProgramTaskInfo programInfo = new AutoProgramTaskInfo();
				String gwID = object.getString("gwID");
				String operType = object.getString("operType");
				String programID = object.getString("programID");
				String programName = object.getString("programName");
				String programDesc = object.getString("programDesc");
				String status = object.getString("status");
				String programType = object.getString("programType");
				programInfo.setGwID(gwID);
				programInfo.setProgramID(programID);
				programInfo.setProgramName(programName);
				// The description is set only when it is non-empty, so otherwise the entity keeps
				// whatever default it has.
				if (!StringUtil.isNullOrEmpty(programDesc)) {
					programInfo.setProgramDesc(programDesc);
				}
				programInfo.setStatus(status);
				programInfo.setProgramType(programType);
				JSONArray triggerArray = object.getJSONArray("triggerArray");
				if (triggerArray != null) {
					for (int i = 0; i < triggerArray.size(); i++) {
						JSONObject trigger = triggerArray.getJSONObject(i);
						String type = trigger.getString("type");
						String triggerObject = trigger.getString("object");
						String exp = trigger.getString("exp");
						AutoConditionInfo conditionInfo = new AutoConditionInfo();
						conditionInfo.setType(type);
						conditionInfo.setObject(triggerObject);
						conditionInfo.setExp(exp);
						programInfo.addTrigger(conditionInfo);
					}
				}
				JSONArray conditionArray = object.getJSONArray("conditionArray");
				if (conditionArray != null) {
					// The condition strings keep their array order, and ConditionNode.createTree
					// turns the list into the program's root node.
					List<String> conditions = new ArrayList<String>();
					for (int i = 0; i < conditionArray.size(); i++) {
						conditions.add(conditionArray.getString(i));
					}
					programInfo.setRoot(ConditionNode.createTree(conditions));
				}
				JSONArray actionArray = object.getJSONArray("actionArray");
				if (actionArray != null) {
					for (int i = 0; i < actionArray.size(); i++) {
						JSONObject action = actionArray.getJSONObject(i);
						action.getString("sortNum");
						String type = action.getString("type");
						String actionObject = action.getString("object");
						String epData = action.getString("epData");
						String description = action.getString("description");
						String delay = action.getString("delay");
						AutoActionInfo actionInfo = new AutoActionInfo();
						actionInfo.setType(type);
						actionInfo.setEpData(epData);
						actionInfo.setObject(actionObject);
						if (!StringUtil.isNullOrEmpty(description)) {
							actionInfo.setDescription(description);
						}
						// Description and delay are optional per action and are set only when
						// non-empty.
						if (!StringUtil.isNullOrEmpty(delay)) {
							actionInfo.setDelay(delay);
						}
						// Actions are added in array order.
						programInfo.addActionTask(actionInfo);
					}
				}
				messageCallback.SetAutoProgramTaskInfo(gwID, operType, programInfo);
			} else if ("38".equals(cmd)) {
				// A summary list, so each program carries only its header fields, with no
				// triggers, conditions or actions. Unlike "37", programDesc is set even when it is
				// empty or null.
				List<AutoProgramTaskInfo> programs = new ArrayList<AutoProgramTaskInfo>();
				String gwID = object.getString("gwID");
				JSONArray ruleArray = object.getJSONArray("ruleArray");
				if (ruleArray != null) {
					for (int i = 0; i < ruleArray.size(); i++) {
						JSONObject rule = ruleArray.getJSONObject(i);
						String programID = rule.getString("programID");
						String programName = rule.getString("programName");
						String programDesc = rule.getString("programDesc");
						String status = rule.getString("status");
						String programType = rule.getString("programType");
						AutoProgramTaskInfo programInfo = new AutoProgramTaskInfo();
						programInfo.setGwID(gwID);
						programInfo.setProgramID(programID);
						programInfo.setProgramName(programName);
						programInfo.setProgramDesc(programDesc);
						programInfo.setStatus(status);
						programInfo.setProgramType(programType);
						programs.add(programInfo);
					}
				}
				messageCallback.GetAutoProgramTaskInfo(gwID, programs);
			} else if ("39".equals(cmd)) {
				String gwID = object.getString("gwID");
				JSONObject timezone = new JSONObject();
				// Each field is put in its own try block, so an exception on one still lets the
				// other be attempted.
				try {
					timezone.put("time", object.getString("time"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					timezone.put("zoneID", object.getString("zoneID"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				String cmdType = object.getString("cmdtype");
				messageCallback.getTimezonConfigMsg(gwID, cmdType, timezone);
			} else if ("40".equals(cmd)) {
				List<RulesGroupInfo> groups = new ArrayList<RulesGroupInfo>();
				String gwID = object.getString("gwID");
				String cmdType = object.getString("cmdtype");
				JSONArray groupArray = object.getJSONArray("groups");
				if (groupArray != null) {
					for (int i = 0; i < groupArray.size(); i++) {
						JSONObject group = groupArray.getJSONObject(i);
						String groupID = group.getString("groupID");
						String status = group.getString("status");
						JSONArray programIDArray = group.getJSONArray("programIDArray");
						List<String> programIDs = new ArrayList<String>();
						if (programIDArray != null) {
							for (int j = 0; j < programIDArray.size(); j++) {
								programIDs.add(programIDArray.getString(j));
							}
						}
						RulesGroupInfo groupInfo = new RulesGroupInfo();
						groupInfo.setGroupID(groupID);
						groupInfo.setStatus(status);
						// The program ID list is set only when at least one ID was read; a missing
						// or empty "programIDArray" leaves it unset.
						if (!programIDs.isEmpty()) {
							groupInfo.setProgramIDList(programIDs);
						}
						groups.add(groupInfo);
					}
				}
				messageCallback.getAutoProgramRulesEffectStatus(gwID, cmdType, groups);
			} else if ("41".equals(cmd)) {
				String mode = object.getString("mode");
				String gwID = object.getString("gwID");
				String gwVer = object.getString("gwVer");
				String gwName = object.getString("gwName");
				String gwLocation = object.getString("gwLocation");
				String gwPath = object.getString("gwPath");
				String gwChannel = object.getString("gwChannel");
				String gwRoomID = object.getString("gwRoomID");
				String tutkUID = object.getString("tutkUID");
				String tutkPassword = object.getString("tutkPASSWD");
				// The argument order differs from the read order: gwRoomID is passed before
				// gwLocation, gwPath and gwChannel.
				messageCallback.setGatewayInfo(gwID, mode, gwVer, gwName, gwRoomID,
						gwLocation, gwPath, gwChannel, tutkUID, tutkPassword);
			} else if ("48".equals(cmd)) {
				String gwID = object.getString("gwID");
				String mode = object.getString("mode");
				String bindID = object.getString("bindID");
				String name = object.getString("name");
				String roomID = object.getString("roomID");
				String bindDevID1 = object.getString("bindDevID1");
				String bindDevID2 = object.getString("bindDevID2");
				messageCallback.SetCombindDevInfo(gwID, mode, bindID, name, roomID,
						bindDevID1, bindDevID2);
			} else if ("49".equals(cmd)) {
				String gwID = object.getString("gwID");
				JSONArray data = object.getJSONArray("data");
				messageCallback.GetCombindDevInfo(gwID, data);
			} else if ("50".equals(cmd)) {
				String gwID = object.getString("gwID");
				String mode = object.getString("mode");
				String group = object.getString("group");
				String data = object.getString("data");
				object.put("data", data);
				messageCallback.sendControlGroupDevices(gwID, group, mode, data);
			} else if ("51".equals(cmd)) {
				String mode = object.getString("mode");
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.SetBindSceneInfo(deviceInfo.getGwID(), mode,
						deviceInfo.getDevID(), object.getJSONArray("data"));
			} else if ("52".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.GetBindSceneInfo(deviceInfo.getGwID(),
						deviceInfo.getDevID(), object.getJSONArray("data"));
			} else if ("53".equals(cmd)) {
				String mode = object.getString("mode");
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.SetBindDevInfo(deviceInfo.getGwID(), mode,
						deviceInfo.getDevID(), object.getJSONArray("data"));
			} else if ("54".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.GetBindDevInfo(deviceInfo.getGwID(),
						deviceInfo.getDevID(), object.getJSONArray("data"));
			} else if ("55".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.QueryDevRelaInfo(deviceInfo.getGwID(),
						deviceInfo.getDevID(), object.getString("data"));
			} else if ("56".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.QueryDevRssiInfo(deviceInfo.getGwID(),
						deviceInfo.getDevID(), object.getString("data"));
			} else if ("57".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.DeviceHardData(deviceInfo.getGwID(),
						deviceInfo.getDevID(), deviceInfo.getType(),
						object.getString("data"));
			} else if ("59".equals(cmd)) {
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.PermitDevJoin(deviceInfo.getGwID(),
						deviceInfo.getDevID(), object.getString("data"));
			} else if ("61".equals(cmd)) {
				String userID = object.getString("userID");
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.GetDevAlarmNum(deviceInfo.getGwID(), userID,
						deviceInfo.getDevID(), object.getString("data"));
			} else if ("62".equals(cmd)) {
				String mode = object.getString("mode");
				String count = object.getString("count");
				DeviceInfo deviceInfo = new DeviceInfo(object);
				messageCallback.GetDevRecordInfo(deviceInfo.getGwID(), mode, count,
						object.getJSONArray("data"));
			} else if ("90".equals(cmd) || "91".equals(cmd) || "92".equals(cmd)) {
				String gwID = object.getString("gwID");
				String userType = object.getString("userType");
				String userID = object.getString("userID");
				String from = object.getString("from");
				String alias = object.getString("alias");
				String to = object.getString("to");
				String time = object.getString("time");
				String data = object.getString("data");
				if ("90".equals(cmd)) {
					messageCallback.PushUserChatAll(gwID, userType, userID, from, alias,
							time, data);
				} else if ("91".equals(cmd)) {
					messageCallback.PushUserChatSome(gwID, userType, userID, from, alias,
							to, time, data);
				} else {
					messageCallback.PushUserChatMsg(gwID, userType, userID, from, alias,
							time, data);
				}
			} else if ("401".equals(cmd)) {
				String gwID = object.getString("gwID");
				String cmdIndex = object.getString("cmdindex");
				String cmdType = object.getString("cmdtype");
				// The whole message object is passed along with the extracted index and type, so
				// the callback can read any other field.
				messageCallback.GetRouterConfigMsg(gwID, cmdIndex, cmdType, object);
			} else if ("402".equals(cmd)) {
				String gwID = object.getString("gwID");
				String cmdIndex = object.getString("cmdindex");
				String cmdType = object.getString("cmdtype");
				messageCallback.getDreamFlowerConfigMsg(gwID, cmdIndex, cmdType, object);
			} else if ("403".equals(cmd)) {
				String gwID = object.getString("gwID");
				String data = object.getString("data");
				String cmdType = object.getString("cmdtype");
				messageCallback.GetMigrationTaskMsg(gwID, data, cmdType);
			} else if ("404".equals(cmd)) {
				System.out.println("CMD_MINI_GATEWAY_WIFI_SETTING = " + object.toString());
				String gwID = object.getString("gwID");
				String cmdIndex = object.getString("cmdindex");
				String cmdType = object.getString("cmdtype");
				String operType = object.getString("operType");
				JSONObject data = object.getJSONObject("data");
				messageCallback.NewDoorLockAccountSetting(gwID, data, cmdType, cmdIndex,
						operType);
			} else if ("405".equals(cmd)) {
				String gwID = object.getString("gwID");
				String cmdIndex = object.getString("cmdindex");
				// The command string itself is passed through, along with the full object.
				messageCallback.cloudConfigMsg(gwID, cmd, cmdIndex, object);
			} else if ("330".equals(cmd)) {
				System.out.println("CMD_MINI_GATEWAY_WIFI_SETTING = " + object.toString());
				String gwID = object.getString("gwID");
				String cmdIndex = object.getString("cmdindex");
				String cmdType = object.getString("cmdtype");
				String data = object.getString("data");
				messageCallback.MiniGatewayWifiSetting(gwID, data, cmdType, cmdIndex);
			} else if ("406".equals(cmd)) {
				String gwID = object.getString("gwID");
				String devID = object.getString("d");
				String mode = object.getString("m");
				// "t" is parsed as a long when the key is present and defaults to 0 otherwise. A
				// non-numeric value throws NumberFormatException, which the outer catch reports.
				long time = object.containsKey("t") ? Long.parseLong(object.getString("t")) : 0L;
				String key = object.getString("k");
				String compressedValue = object.getString("v");
				// 值经过Gzip压缩并Base64编码
				String value = compressedValue != null ? GzipBase64Util.deCompress(compressedValue) : null;
				// The value is null when "v" is absent, since decompression is attempted only when
				// a compressed string exists.
				messageCallback.commondDeviceConfiguration(gwID, devID, mode, time, key, value);
			} else {
				// Unknown commands are reported through HandleException rather than thrown.
				messageCallback.HandleException(new UnsupportedCmdException(
						"cmd not support:" + cmd));
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageCallback.HandleException(e);
		}
	}

	/**
	 * Throws UnsupportedOperationException before any connecting starts when the gateway ID is
	 * empty, already connected, or connecting. Failures inside the login and connect steps are
	 * only printed, so the caller gets no error from them.
	 */
	private static void openConnection(Configuration configuration) {
		String gatewayID = configuration.getString("KEY_GATEWAY_ID");
		if (StringUtil.isNullOrEmpty(gatewayID))
			throw new UnsupportedOperationException("网关ID必须的");
		if (isConnected(gatewayID))
			throw new UnsupportedOperationException("网关ID已登入,不要重复登入");
		if (isConnecting(gatewayID))
			throw new UnsupportedOperationException("网关ID 正在登入,不要重复登入");
		// Set before the try so that isConnecting reports true for the whole login attempt, which
		// makes a second call for the same gateway fail at the check above.
		connectionManager.setConnecting(gatewayID,true);
		try {
			// The login event with code 3 is fired before connect is attempted.
			connectionManager.fireLogin(
					3,configuration,messageCallback);
			connectionManager.connect(gatewayID, configuration,
					packetListener, messageCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			// Cleared in finally, so a failed or throwing connect does not leave the gateway
			// permanently marked as connecting, which would make every later login for it throw.
			connectionManager.setConnecting(gatewayID,false);
		}
	}

	/**
	 * 0-F，第二个字符是偶数
	 */
	public static boolean checkGwId(String gwID) {
		// Null or empty input returns false without running the pattern.
		if (StringUtil.isNullOrEmpty(gwID))
			return false;
		// The ID must be exactly 12 uppercase hex characters with an even second digit. For
		// example, "1A0000000000" matches because 'A' is even, "130000000000" fails on the odd
		// '3', and any lowercase letter fails.
		return Pattern.compile("[0-9A-F][02468ACE][0-9A-F]{10}")
				.matcher(gwID).matches();
	}

	/**
	 * 登入WAN网关
	 */
	public static void connect(String gwId, String password,
			RegisterInfo registerInfo) {
		// WAN socket login. Every host in ConstUtil.SVR_HOST_ARR is passed as a candidate list for
		// port 7002 (the system property "talletro.wan.port" sets another).
		Configuration configuration = new Configuration();
		configuration.put("KEY_CONNECTION_TYPE", "CONNECTION_TYPE_SOCKET_TALLETRO");
		// Integer.getInteger falls back to 7002 when the system property is absent or not a valid
		// integer.
		configuration.put("KEY_CUSTOM_PORT", Integer.getInteger("talletro.wan.port", 7002));
		configuration.put("KEY_GATEWAY_ID", gwId);
		configuration.put("KEY_GATEWAY_PASSWORD", password);
		configuration.put("KEY_GATEWAY_REGISTERINFO", registerInfo);
		// The connection ID is set to the gateway ID, as in every connect variant here.
		configuration.put("KEY_CONNECTION_ID", gwId);
		JSONArray jsonArray = new JSONArray();
		for (String host : ConstUtil.SVR_HOST_ARR)
			jsonArray.add(host);
		configuration.put("KEY_CUSTOM_IP", jsonArray);
		openConnection(configuration);
	}

	/**
	 * 局域网登录
	 */
	public static void connectLan(String gatewayID, String host,
			String gatewayPWD, RegisterInfo registerInfo) {
		Configuration configuration = new Configuration();
		configuration.put("KEY_CONNECTION_TYPE", "CONNECTION_TYPE_SOCKET_LAN");
		configuration.put("KEY_GATEWAY_ID", gatewayID);
		configuration.put("KEY_GATEWAY_PASSWORD", gatewayPWD);
		configuration.put("KEY_GATEWAY_REGISTERINFO", registerInfo);
		configuration.put("KEY_CONNECTION_ID", gatewayID);
		// The host is checked after the configuration is built but before openConnection, so a
		// rejected host throws without setting the connecting flag.
		if (!StringUtil.isInnerIP(host)) {
			throw new UnsupportedOperationException("ip地址有误");
		}
		JSONArray jsonArray = new JSONArray();
		jsonArray.add(host);
		configuration.put("KEY_CUSTOM_IP", jsonArray);
		// The port is fixed at 7002 here; unlike connect, the system property is not consulted.
		configuration.put("KEY_CUSTOM_PORT", 7002);
		openConnection(configuration);
	}

	/**
	 * 连接系统广播主题地址
	 */
	public static void connectPushServer(String userKey) {
		// Opens a push connection that is neither registered with the connection manager nor
		// returned.
		MQPushConnection pushConnection = new MQPushConnection();
		MqttConnectionInfo mqttConnectionInfo = new MqttConnectionInfo();
		mqttConnectionInfo.user = "<MQ_USER>";
		mqttConnectionInfo.passwd = "<MQ_PASSWORD>";

		mqttConnectionInfo.qos = 1;

		pushConnection.setConnectionInfo(mqttConnectionInfo);
		// connect returns a status code, and only 0 leads to any subscription; any other code is
		// just logged.
		int code = pushConnection.connect("203.0.113.10",
				52186);
		Logger.info("------------>" + code);
		if (code == 0) {
			// The per-user topic is subscribed only when a user key is given; the public topic is
			// subscribed on every successful connect.
			if (userKey != null) {
				pushConnection.subscribe("WLPush/User/" + userKey);
				Logger.info("------------>" + "WLPush/User/" + userKey);
			}
			pushConnection.subscribe("WLPush/Public");
			Logger.info("------------>" + "WLPush/Public");
		}
	}

	/**
	 * 特殊的局域网登录,如果多台网关在同一个局域网内，需要依次输入ip
	 */
	public static void connectSpecial(String gatewayID, List<String> ips,
			String gatewayPWD, RegisterInfo registerInfo) {
		Configuration configuration = new Configuration();
		configuration.put("KEY_CONNECTION_TYPE", "CONNECTION_TYPE_SOCKET_LAN");
		configuration.put("KEY_GATEWAY_ID", gatewayID);
		configuration.put("KEY_GATEWAY_PASSWORD", gatewayPWD);
		configuration.put("KEY_GATEWAY_REGISTERINFO", registerInfo);
		configuration.put("KEY_CONNECTION_ID", gatewayID);
		JSONArray jsonArray = new JSONArray();
		// A null list gives an empty host array. Unlike connectLan, the hosts are not checked with
		// isInnerIP.
		if (ips != null)
			for (String host : ips) {
				jsonArray.add(host);
			}

		configuration.put("KEY_CUSTOM_IP", jsonArray);
		configuration.put("KEY_CUSTOM_PORT", 7002);
		openConnection(configuration);
	}

	/**
	 * 广域网mqtt登录
	 */
	public static void connectV2(String gwId, RegisterInfo registerInfo) {
		// Requires the topic key object from UserManager to contain "mqsUrl"; otherwise the method
		// throws UnsupportedOperationException and no connection is attempted.
		JSONObject obj = UserManager.getInstance().getDeviceTopicKey(gwId);
		if (obj != null && obj.containsKey("mqsUrl")) {
			MqttConnectionInfo mqttInfo = new MqttConnectionInfo();
			JSONObject ms = obj.getJSONObject("mqsUrl");

			mqttInfo.deskey = ms.getString("deskey");
			mqttInfo.host = ms.getString("host");
			mqttInfo.passwd = ms.getString("passwd");
			mqttInfo.port = ms.getIntValue("port");
			mqttInfo.qos = ms.getIntValue("qos");
			mqttInfo.user = ms.getString("user");
			// The protocol is read from the key spelled "protocal", as the server object provides
			// it.
			mqttInfo.protocol = ms.getString("protocal");
			mqttInfo.isSSL = ms.getBooleanValue("ssl");
			mqttInfo.isEncrpt = ms.getBooleanValue("encrypt");
			Logger.debug("gateway mq address:" + JSON.toJSONString(mqttInfo));
			String gateWayConnectionID = obj.getString("deviceKey");
			Configuration configuration = new Configuration();
			configuration
					.setConnectionType("CONNECTION_TYPE_MQTT_TALLETRO");
			// The gateway ID is also stored as the gateway password for this connection type.
			configuration.put("KEY_GATEWAY_PASSWORD", gwId);
			configuration.put("KEY_GATEWAY_REGISTERINFO", registerInfo);
			configuration.put("KEY_GATEWAY_ID", gwId);
			configuration.put("KEY_CONNECTION_ID", gwId);
			configuration.put("KEY_MQTT_CONNECTION_INFO", mqttInfo);
			// The "deviceKey" from the topic key object is kept separately from the connection ID,
			// which stays the gateway ID.
			configuration.put("KEY_MQTT_TOPIC_CONNECTION_ID",
					gateWayConnectionID);

			JSONArray jsonArray = new JSONArray();
			// The MQTT host and port are also stored under the generic IP and port keys used by
			// the socket variants.
			jsonArray.add(mqttInfo.host);
			configuration.put("KEY_CUSTOM_IP", jsonArray);
			configuration.put("KEY_CUSTOM_PORT", mqttInfo.port);
			openConnection(configuration);
		} else
			throw new UnsupportedOperationException("没有登入，不可以连接");
	}

	/**
	 * 断开连接，从SDK内删除挂载的网关信息
	 */
	public static void disconnect(String gwId) {
		// Only sends a "04" request to the gateway; the local connection entry is not removed
		// here. The "04" branch of handleMessage removes it when such a message is received.
		JSONObject object = new JSONObject();
		try {
			object.put("cmd", "04");
			// The empty appID makes the key present, so sendPacket replaces it with the
			// connection's own app ID.
			object.put("appID", "");
			object.put("gwID", gwId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Packet packet = new Packet("ACTION_WRITE", object);
		packet.setConnectionID(gwId);
		// If the gateway has no live connection, sendPacket does nothing and no request is sent.
		sendPacket(gwId, packet);
	}

	/**
	 * 断开全部网关连接
	 */
	public static void disconnectAll() {
		// Delegates entirely to the manager; no callback is invoked here.
		connectionManager.disconnectAllConnection();
	}

	/**
	 * 必须先初始化SDK
	 */
	public static void init(MessageCallback messageCallback) {
		// Overwrites any earlier callback; every later dispatch goes to the last one set.
		BasicNetSDK.messageCallback = messageCallback;
	}

	/**
	 * 网关ID是否已连接登入
	 * 
	 * @param gwId
	 *            :指定网关ID
	 */
	public static boolean isConnected(String gwId) {
		Connection connection = connectionManager
				.getConnection(gwId);
		if (connection == null)
			return false;
		// Both conditions must hold: the transport is up and the connection still holds a
		// configuration for this gateway ID.
		return connection.isConnected() && connection.containsConfiguration(gwId);
	}

	/**
	 * 网关ID是否正在登入
	 */
	public static boolean isConnecting(String gwId) {
		return connectionManager.isConnecting(gwId);
	}

	public static boolean isValid() {
		return messageCallback != null;
	}

	/**
	 * 发起局域网网关扫描
	 */
	public static List<JSONObject> search() {
		// Sends the discovery bytes to two multicast groups from local port 7302, then collects
		// replies until one receive waits 500 ms with nothing arriving. The timeout is per
		// receive, so replies arriving within 500 ms of each other keep the scan going.
		DatagramPacket dp = null;
		MulticastSocket s = null;
		List<JSONObject> result = new ArrayList<JSONObject>();
		// 局域网发现报文
		byte[] bDiscoveryMessage = new byte[]{0x77,0x75,0x6C,0x69,0x61,0x6E,0x63,0x63};
		// Converted with the platform default charset and used to filter replies.
		String sDiscoveryMessage = new String(bDiscoveryMessage);
		try {
			s = new MulticastSocket(7302);
			s.setSoTimeout(500);

			InetAddress group = InetAddress
					.getByName("224.0.0.1");
			s.joinGroup(group);
			dp = new DatagramPacket(bDiscoveryMessage, bDiscoveryMessage.length,group,
					7301);
			s.send(dp);

			group = InetAddress.getByName("239.255.255.250");
			s.joinGroup(group);
			dp = new DatagramPacket(bDiscoveryMessage, bDiscoveryMessage.length,group,
					1900);
			s.send(dp);

			// The buffer holds the largest possible datagram, so a reply is never truncated.
			byte[] buffer = new byte[65535];
			for (;;) {
				DatagramPacket dpCallBack = new DatagramPacket(buffer, buffer.length);
				// The receive timeout raises SocketTimeoutException, an IOException, which ends
				// the loop normally. Any other I/O failure, such as a bind error on port 7302,
				// also ends the scan and returns whatever was collected.
				s.receive(dpCallBack);
				// The text is cut to the received length and trimmed before matching.
				String message = new String(buffer, 0, dpCallBack.getLength()).trim();
				if (message.contains(sDiscoveryMessage)) {
					// A reply that contains the marker but is not valid JSON throws JSONException,
					// which stops the whole scan; replies already collected are still returned.
					JSONObject object = JSON.parseObject(message);
					// The sender's address is stored under "gwSerIP" so the caller can pass it to
					// connectLan.
					object.put("gwSerIP", dpCallBack.getAddress().getHostAddress());
					Logger.debug("lan gw::" + message + "lan ip:"
							+ object.get("gwSerIP"));
					result.add(object);
				}
			}
		} catch (IOException e) {
			// 接收超时即扫描结束
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The socket is closed on every exit path, so port 7302 is freed for the next scan.
			if (s != null)
				s.close();
		}
		return result;
	}

	protected static void sendPacket(String gwId, Packet packet) {
		Connection connection = connectionManager.getConnection(gwId);
		JSONObject object = packet.getJsonObject();
		// The appID is rewritten only when the packet JSON already has that key and a connection
		// exists; packets without the key keep their content.
		if (connection != null && object.containsKey("appID"))
			object.put("appID", connection.getAppID());
		// The connection may be null here; the overload then does nothing.
		sendPacket(gwId, packet, connection);
	}

	/**
	 * 发送Json 控制命令包
	 */
	protected static void sendPacket(String gwId, Packet packet,
			Connection connection) {
		// A packet for a missing or disconnected connection is dropped with no error or callback.
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(packet);
		}
	}

	/**
	 * Returns whatever the connection's sendPacketCallBack returns, or null when there is no live
	 * connection, so callers must handle null.
	 */
	protected static Packet sendPacketCallBack(String gwId, Packet packet) {
		Connection connection = connectionManager.getConnection(gwId);
		if (connection != null && connection.isConnected()) {
			return connection.sendPacketCallBack(packet);
		}
		return null;
	}
}

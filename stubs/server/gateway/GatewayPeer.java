// Stand-in for the smart-home gateways behind their WAN server (devices no registry serves).
package gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import cc.talletro.ihome.wan.util.DesUtil;
import cc.talletro.ihome.wan.util.MD5Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the smart-home gateways behind their WAN server: a TCP server on 127.0.0.1 that
 * speaks the gateway SDK's socket protocol (one JSON object a line; after the plain cmd 01 every
 * line is DES text keyed by the phone's id, see SocketConnection) and answers from gateways.json:
 * each gateway by id with its password, rooms, scenes, programs and devices. It answers the
 * heartbeat (00), registration (01), gateway login (03), the device list (11, one cmd 16 a
 * device), rooms (26), scenes (27) and programs (38); other commands go unanswered.
 */
public class GatewayPeer {
	private final ServerSocket server;
	private final JSONObject gateways;
	private final List<Socket> links = new CopyOnWriteArrayList<>();
	/** The phones logged in to a gateway: {gwID, out, des, socket}. */
	private final List<Object[]> phones = new CopyOnWriteArrayList<>();

	private GatewayPeer(int port) throws IOException {
		gateways = JSON.parseObject(new String(GatewayPeer.class.getResourceAsStream("gateways.json").readAllBytes(),
				StandardCharsets.UTF_8));
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(this::accept, "gateway-peer");
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts a peer with the data file's gateways; port 0 takes a free port (see getPort()). */
	public static GatewayPeer start(int port) throws IOException {
		return new GatewayPeer(port);
	}

	public static void main(String[] args) throws Exception {
		GatewayPeer p = start(args.length > 0 ? Integer.parseInt(args[0]) : 7002);
		System.out.println("Gateway stand-in on 127.0.0.1:" + p.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening and drops every link. */
	public void stop() throws IOException {
		server.close();
		for (Socket s : links) {
			s.close();
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				links.add(s);
				Thread t = new Thread(() -> serve(s), "gateway-link");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	// One phone's link: the first line names the phone (cmd 01) and so the DES key.
	private void serve(Socket s) {
		try (Socket socket = s;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			OutputStream out = s.getOutputStream();
			DesUtil des = new DesUtil();
			JSONObject gateway = null;
			String gwID = "";
			for (String line; (line = in.readLine()) != null;) {
				JSONObject m = JSON.parseObject(line.startsWith("{") ? line : des.Decode(line));
				String cmd = m.getString("cmd");
				JSONObject a = new JSONObject().fluentPut("cmd", cmd).fluentPut("gwID", gwID);
				if ("01".equals(cmd)) {
					des.setKey(MD5Util.encrypt(m.getString("imeiId")).substring(0, 8));
				} else if ("03".equals(cmd)) {
					JSONObject login = m.getJSONArray("data").getJSONObject(0);
					gwID = login.getString("gwID");
					gateway = gateways.getJSONObject(gwID);
					String code = gateway == null ? "12"
							: MD5Util.encrypt(gateway.getString("password")).equals(login.getString("gwPwd")) ? "0" : "13";
					if (!code.equals("0")) {
						gateway = null;
					} else {
						phones.add(new Object[] { gwID, out, des, s });
					}
					a.fluentPut("gwID", gwID).fluentPut("data", code);
				} else if (gateway == null && !"00".equals(cmd)) {
					continue;
				} else if ("11".equals(cmd)) {
					for (Object d : gateway.getJSONArray("devices")) {
						JSONObject dev = (JSONObject) d;
						if (m.getString("devID") == null || dev.getString("devID").equals(m.getString("devID"))) {
							send(out, des, ((JSONObject) dev.clone()).fluentPut("cmd", "16").fluentPut("gwID", gwID)
									.fluentPut("new", "0"));
						}
					}
					continue;
				} else if ("12".equals(cmd) || "21".equals(cmd) || "20".equals(cmd) || "30".equals(cmd)) {
					a = device(gwID, gateway, m);
					if (a == null) {
						continue;
					}
				} else if ("26".equals(cmd)) {
					a.put("data", gateway.getJSONArray("rooms"));
				} else if ("27".equals(cmd)) {
					a.put("data", gateway.getJSONArray("scenes"));
				} else if ("38".equals(cmd)) {
					a.put("ruleArray", gateway.getJSONArray("programs"));
				} else if ("22".equals(cmd)) {
					setRoom(gateway, m, a);
				} else if ("23".equals(cmd)) {
					setScene(gateway, m, a);
					runScene(gateway, gwID, m, out, des);
				} else if ("37".equals(cmd)) {
					setProgram(gateway, m, a);
				} else if ("51".equals(cmd) || "52".equals(cmd)) {
					bindScenes(gateway, m, a);
				} else if (!"00".equals(cmd)) {
					continue;
				}
				send(out, des, a);
			}
		} catch (IOException e) {
			// the phone went away, or the peer stopped
		} finally {
			phones.removeIf(p -> p[3] == s);
			links.remove(s);
		}
	}

	/** Room mode "1" adds (a new id), "2" renames, "3" deletes; the answer is the room as it now is (or was). */
	private static void setRoom(JSONObject gateway, JSONObject m, JSONObject a) {
		synchronized (gateway) {
			JSONArray rooms = gateway.getJSONArray("rooms");
			JSONObject room = find(rooms, "roomID", m.getString("roomID"));
			if ("1".equals(m.getString("mode"))) {
				room = new JSONObject().fluentPut("roomID", nextId(rooms, "roomID")).fluentPut("count", "0");
				rooms.add(room);
			}
			if (room != null && "3".equals(m.getString("mode"))) {
				rooms.remove(room);
			} else if (room != null) {
				room.fluentPut("name", m.getString("name")).fluentPut("icon", m.getString("icon"));
			}
			a.fluentPut("mode", m.getString("mode")).fluentPut("roomID", m.getString("roomID"));
			if (room != null) {
				a.putAll(room);
			}
		}
	}

	/**
	 * Scene mode "0" switches it (status "1" off, "2" on), "1" adds (a new id, off), "2" renames,
	 * "3" deletes; the answer is the scene as it now is (or was).
	 */
	private static void setScene(JSONObject gateway, JSONObject m, JSONObject a) {
		synchronized (gateway) {
			JSONArray scenes = gateway.getJSONArray("scenes");
			JSONObject scene = find(scenes, "sceneID", m.getString("sceneID"));
			String mode = m.getString("mode");
			if ("1".equals(mode)) {
				scene = new JSONObject().fluentPut("sceneID", nextId(scenes, "sceneID")).fluentPut("groupID", "")
						.fluentPut("groupName", "").fluentPut("status", "1");
				scenes.add(scene);
			}
			if (scene != null && "0".equals(mode)) {
				scene.put("status", m.getString("status"));
			} else if (scene != null && "3".equals(mode)) {
				scenes.remove(scene);
			} else if (scene != null) {
				scene.fluentPut("name", m.getString("name")).fluentPut("icon", m.getString("icon"));
			}
			a.fluentPut("mode", mode).fluentPut("sceneID", m.getString("sceneID"));
			if (scene != null) {
				a.putAll(scene);
			}
		}
	}

	private static final List<String> ALARMS = Arrays.asList("01", "02", "03", "04", "05", "06", "07", "09", "43", "A5");
	private static final List<String> SWITCHES = Arrays.asList("50", "61", "51", "62", "53", "63");
	private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "gateway-scene");
		t.setDaemon(true);
		return t;
	});

	/**
	 * A scene switched on (mode "0", status "2") runs the actions of the programs it triggers, each
	 * after its delay (seconds): an alarm device is armed or disarmed (epStatus, reported as cmd 21
	 * mode "0"), any other endpoint takes the data (reported as cmd 13); on a switch's ep "0" each
	 * digit is one channel (ep 14, 15, 16), and on a switch "2" leaves the channel as it is.
	 */
	private static void runScene(JSONObject gateway, String gwID, JSONObject m, OutputStream out, DesUtil des) {
		if (!"0".equals(m.getString("mode")) || !"2".equals(m.getString("status"))) {
			return;
		}
		synchronized (gateway) {
			for (Object p : gateway.getJSONArray("programs")) {
				JSONArray triggers = ((JSONObject) p).getJSONArray("triggerArray");
				JSONObject trigger = triggers == null ? null : find(triggers, "object", m.getString("sceneID"));
				if (trigger == null || !"on".equals(trigger.getString("exp"))) {
					continue;
				}
				for (Object o : ((JSONObject) p).getJSONArray("actionArray")) {
					JSONObject action = (JSONObject) o;
					String delay = action.getString("delay");
					LATER.schedule(() -> act(gateway, gwID, action, out, des),
							delay == null || delay.isEmpty() ? 0 : Integer.parseInt(delay), TimeUnit.SECONDS);
				}
			}
		}
	}

	private static Void act(JSONObject gateway, String gwID, JSONObject action, OutputStream out, DesUtil des)
			throws IOException {
		String[] object = action.getString("object").split(">"); // devID>type>ep>epType
		String data = action.getString("epData");
		boolean channels = "0".equals(object[2]);
		synchronized (gateway) {
			JSONObject dev = find(gateway.getJSONArray("devices"), "devID", object[0]);
			for (int k = 0; dev != null && k < (channels ? data.length() : 1); k++) {
				String value = channels ? data.substring(k, k + 1) : data;
				JSONObject ep = find(dev.getJSONArray("data"), "ep", channels ? String.valueOf(14 + k) : object[2]);
				if (ep == null || "2".equals(value) && SWITCHES.contains(object[3])) {
					continue;
				}
				boolean arm = ALARMS.contains(object[3]);
				ep.put(arm ? "epStatus" : "epData", value);
				JSONObject report = ((JSONObject) ep.clone()).fluentPut("cmd", arm ? "21" : "13").fluentPut("gwID", gwID)
						.fluentPut("devID", dev.getString("devID")).fluentPut("type", dev.getString("type"));
				send(out, des, arm ? report.fluentPut("mode", "0") : report);
			}
		}
		return null;
	}

	/**
	 * Program operType "C" creates (a new id), "U" replaces, "D" deletes, "R" reads; the answer is
	 * the program with its triggers, conditions and actions.
	 */
	private static void setProgram(JSONObject gateway, JSONObject m, JSONObject a) {
		synchronized (gateway) {
			JSONArray programs = gateway.getJSONArray("programs");
			String op = m.getString("operType");
			JSONObject program = find(programs, "programID", m.getString("programID"));
			if ("C".equals(op) || "U".equals(op) && program != null) {
				JSONObject given = (JSONObject) m.clone();
				given.keySet().removeAll(Arrays.asList("cmd", "gwID", "operType"));
				if ("C".equals(op)) {
					given.put("programID", nextId(programs, "programID"));
				} else {
					programs.remove(program);
				}
				programs.add(program = given);
			} else if ("D".equals(op) && program != null) {
				programs.remove(program);
			}
			a.fluentPut("operType", op).fluentPut("programID", m.getString("programID"));
			if (program != null) {
				a.putAll(program);
			}
		}
	}

	/** 51 keeps the device's scene keys ({ep, sceneID}), 52 gives them back. */
	private static void bindScenes(JSONObject gateway, JSONObject m, JSONObject a) {
		synchronized (gateway) {
			JSONObject bindings = gateway.getJSONObject("bindings");
			if (bindings == null) {
				gateway.put("bindings", bindings = new JSONObject());
			}
			String devID = m.getString("devID");
			if ("51".equals(m.getString("cmd"))) {
				bindings.put(devID, m.getJSONArray("data"));
				a.put("mode", m.getString("mode"));
			}
			JSONArray data = bindings.getJSONArray(devID);
			a.fluentPut("devID", devID).fluentPut("data", data == null ? new JSONArray() : data);
		}
	}

	/** One more than the greatest numeric id. */
	private static String nextId(JSONArray items, String key) {
		int max = 0;
		for (Object o : items) {
			max = Math.max(max, Integer.parseInt(((JSONObject) o).getString(key)));
		}
		return String.valueOf(max + 1);
	}

	/** A device's record as the gateway keeps it now (its endpoints under "data", infrared keys under "ir"). */
	public JSONObject device(String gwID, String devID) {
		JSONObject gateway = gateways.getJSONObject(gwID);
		synchronized (gateway) {
			return JSON.parseObject(find(gateway.getJSONArray("devices"), "devID", devID).toJSONString());
		}
	}

	/** A device reports new data of its own (a sensor's reading, a detector going off) to the phones on its gateway (13). */
	public void report(String gwID, String devID, String ep, String epData) throws IOException {
		JSONObject gateway = gateways.getJSONObject(gwID);
		JSONObject a;
		synchronized (gateway) {
			JSONObject dev = find(gateway.getJSONArray("devices"), "devID", devID);
			JSONObject e = find(dev.getJSONArray("data"), "ep", ep);
			e.put("epData", epData);
			a = answer("13", gwID, dev, e);
		}
		for (Object[] p : phones) {
			if (p[0].equals(gwID)) {
				send((OutputStream) p[1], (DesUtil) p[2], a);
			}
		}
	}

	/**
	 * The device commands: control (12, answered by 13 with the state the endpoint takes), set
	 * device (21: mode "0" arms or disarms, "2" renames, moves to a room or names an endpoint),
	 * set and get infrared keys (20, 30). Null (no answer) for an unknown device or endpoint.
	 */
	private static JSONObject device(String gwID, JSONObject gateway, JSONObject m) {
		synchronized (gateway) {
			String cmd = m.getString("cmd");
			JSONObject dev = find(gateway.getJSONArray("devices"), "devID", m.getString("devID"));
			JSONObject ep = dev == null ? null : find(dev.getJSONArray("data"), "ep", m.getString("ep"));
			if (ep == null) {
				return null;
			}
			if ("20".equals(cmd) || "30".equals(cmd)) {
				JSONArray keys = dev.getJSONArray("ir");
				if (keys == null) {
					dev.put("ir", keys = new JSONArray());
				}
				for (Object o : "20".equals(cmd) ? m.getJSONArray("data") : new JSONArray()) {
					JSONObject key = (JSONObject) o;
					keys.remove(find(keys, "keyset", key.getString("keyset")));
					if ("1".equals(key.getString("status"))) {
						keys.add(key);
					}
				}
				return new JSONObject().fluentPut("cmd", cmd).fluentPut("gwID", gwID).fluentPut("devID", dev.getString("devID"))
						.fluentPut("ep", ep.getString("ep")).fluentPut("mode", m.getString("mode"))
						.fluentPut("irType", m.getString("irType")).fluentPut("data", keys);
			}
			String mode = m.getString("mode");
			if ("12".equals(cmd)) {
				ep.put("epData", state(dev, ep, m.getString("epData")));
			} else if ("0".equals(mode)) {
				ep.put("epStatus", m.getString("epData"));
			} else if ("2".equals(mode)) {
				for (String k : new String[] { "name", "roomID" }) {
					if (m.getString(k) != null) {
						dev.put(k, m.getString(k));
					}
				}
				if (m.getString("epName") != null) {
					ep.put("epName", m.getString("epName"));
				}
			} else {
				return null;
			}
			return answer("12".equals(cmd) ? "13" : cmd, gwID, dev, ep).fluentPut("mode", mode);
		}
	}

	/** A device message: the device's fields and one endpoint's. */
	private static JSONObject answer(String cmd, String gwID, JSONObject dev, JSONObject ep) {
		JSONObject a = new JSONObject().fluentPut("cmd", cmd).fluentPut("gwID", gwID);
		for (String k : new String[] { "devID", "type", "name", "roomID", "isOnline" }) {
			a.put(k, dev.getString(k));
		}
		return a.fluentPutAll(ep);
	}

	/** The data an endpoint reports after it is sent control data. */
	private static String state(JSONObject dev, JSONObject ep, String data) {
		switch (dev.getString("type")) {
		case "01": // siren: 01 alarm, 02 fire, 00 quiet
		case "25": // robot arm: 02 open, 03 close
			return "0" + data;
		case "07": // smoke detector: a cleared alarm
			return "0";
		case "43": // smoke detector with a siren: a cleared alarm
			return "0000";
		case "70": // door lock: "9", the length, the password; "11" opens
			if (data.startsWith("9")) {
				return data.substring(2).equals(dev.getString("password")) ? "144" : "145";
			}
			return data.equals("11") ? "1" : ep.getString("epData");
		case "77": // 11 on, 10 off
			return "000" + data.substring(1);
		case "80": // open percent, given in decimal, reported in hex
			return "01" + String.format("%02X", Integer.parseInt(data.substring(1)));
		case "90": // light: D or 2 and a brightness, 1 and R G B, 91/90 linkage
			if (data.startsWith("D") || data.startsWith("2")) {
				return "44" + String.format("%02X", Integer.parseInt(data.substring(1)));
			} else if (data.startsWith("1")) {
				return String.format("01%02X%02X%02X", Integer.parseInt(data.substring(1, 4)),
						Integer.parseInt(data.substring(4, 7)), Integer.parseInt(data.substring(7, 10)));
			}
			return "090" + data.substring(1);
		case "A6": // doorbell: 41/40 linkage on/off; play, music and voice leave it as it is
			return data.startsWith("4") ? "090" + data.substring(1) : ep.getString("epData");
		case "22": // infrared: "1" and a key learns it, "2" and a code sends it
			if (data.startsWith("1")) {
				JSONArray learnt = dev.getJSONArray("learnt");
				if (learnt == null) {
					dev.put("learnt", learnt = new JSONArray());
				}
				learnt.add(data.substring(1));
			}
			return data;
		default: // switches, sockets, dimmers, curtain, a cleared sensor
			return data;
		}
	}

	private static JSONObject find(JSONArray items, String key, String value) {
		for (Object o : items) {
			if (((JSONObject) o).getString(key).equals(value)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static synchronized void send(OutputStream out, DesUtil des, JSONObject m) throws IOException {
		out.write((des.Encode(m.toJSONString()) + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}

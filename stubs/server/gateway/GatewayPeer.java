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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
				} else if ("26".equals(cmd)) {
					a.put("data", gateway.getJSONArray("rooms"));
				} else if ("27".equals(cmd)) {
					a.put("data", gateway.getJSONArray("scenes"));
				} else if ("38".equals(cmd)) {
					a.put("ruleArray", gateway.getJSONArray("programs"));
				} else if (!"00".equals(cmd)) {
					continue;
				}
				send(out, des, a);
			}
		} catch (IOException e) {
			// the phone went away, or the peer stopped
		} finally {
			links.remove(s);
		}
	}

	private static synchronized void send(OutputStream out, DesUtil des, JSONObject m) throws IOException {
		out.write((des.Encode(m.toJSONString()) + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}

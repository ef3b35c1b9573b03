/*
 * Turns one MQTT link to a broker into the packet-based connection the rest of the program uses.
 * Callers set connection and register info, then call connect, whose runConnect creates the
 * client, waits for the handshake, starts a WriterThread and fires connected; login then
 * subscribes to the device data topic. Outgoing packets are queued to the WriterThread, which
 * publishes them on the request topic. Incoming messages come back through ConnectionCallback into
 * processReceiveMessage, which offers the parsed packet to collectors first and to listeners only
 * if none took it.
 */
package cc.talletro.ihome.wan.core.mqtt;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.ConnectionListener;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.core.interal.AbstractConnection;
import cc.talletro.ihome.wan.core.interal.PacketCmdFilter;
import cc.talletro.ihome.wan.core.interal.PacketCollector;
import cc.talletro.ihome.wan.entity.MqttConnectionInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTConnection extends AbstractConnection {
	public static final String PROTOCOL_TCP = "tcp://";

	/**
	 * timeout way sent news(Millisecond)
	 */
	public static final int REQUEST_TIMEOUT = 10 * 1000;
	public final static int CONNECT_TIMEOUT = 6 * 1000;
	public static final int KEEPALIVEINTERVAL_TIME = 10000;
	public final static String KEY_PARAMETER_TOPIC = "KEY_PARAMETER_TOPIC";

	protected MqttConnectionInfo connectionInfo;

	protected String clientID = null;

	private MqttAsyncClient client;

	protected MqttConnectOptions options;

	private WriterThread writerThread;

	private RegisterInfo registerInfo;

	/**
	 * Builds a client only when none exists; close and the failure path both leave client null,
	 * which lets reconnect or a later connect start afresh. Any failure, including the 10 s wait
	 * on the connect token running out, ends in fireDisconnected(-1).
	 */
	protected void runConnect() {
		try {
			if (client == null) {
				String protocol = !StringUtil.isNullOrEmpty(connectionInfo.protocol) ? connectionInfo.protocol : PROTOCOL_TCP;
				String target = protocol + currentHost + ":" + currentPort;
				Logger.debug("connect:" + target + "/clientID=" + getClientID());
				client = new MqttAsyncClient(target, getClientID(), null);
				client.setCallback(new ConnectionCallback(this));
				client.connect(options).waitForCompletion(REQUEST_TIMEOUT);
				writerThread = new WriterThread(this, client);
				writerThread.startup();
				fireConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fireDisconnected(-1);
		}
	}

	@Override
	public int login(Configuration configuration) {
		// Needs the client from a successful connect; the topic is
		// Device/<KEY_MQTT_TOPIC_CONNECTION_ID>/data.
		subscribe("Device/" + configuration.getString("KEY_MQTT_TOPIC_CONNECTION_ID") + "/data");
		return 0;
	}

	@Override
	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void addPacketCollector(PacketCollector collector) {
		packetCollectors.add(collector);
	}

	@Override
	public synchronized void close() {
		try {
			Logger.debug("close client");
			if (client != null) {
				try {
					client.disconnect();
				} catch (Exception ignored) {
				}
			}
			if (writerThread != null) {
				writerThread.shutdown();
			}
		} catch (Exception ignored) {
		} finally {
			client = null;
			writerThread = null;
		}
	}

	@Override
	public synchronized int connect(String host, int port) {
		if (isConnected()) {
			return 0;
		}

		currentHost = host;
		currentPort = port;
		options = new MqttConnectOptions();
		if (connectionInfo == null) {
			throw new UnsupportedOperationException("MQTTConnection info 必须的");
		}
		if (registerInfo == null || StringUtil.isNullOrEmpty(registerInfo.getDeviceId())) {
			throw new UnsupportedOperationException("设备imei必须的");
		}

		options.setPassword(connectionInfo.passwd.toCharArray());
		options.setUserName(connectionInfo.user);

		// 心跳
		options.setKeepAliveInterval(KEEPALIVEINTERVAL_TIME);
		// A persistent session keeps subscriptions on the broker across reconnects, tied to the
		// client id from getClientID.
		options.setCleanSession(false);
		options.setConnectionTimeout(CONNECT_TIMEOUT);
		runConnect();
		return 0;
	}

	@Override
	public String decode(String text) {
		return text;
	}

	@Override
	public String encode(String text) {
		return text;
	}

	@Override
	public void fireDisconnected(int result) {
		close();
		super.fireDisconnected(result);
	}

	@Override
	public boolean firePacketCollector(Packet packet) {
		boolean ret = false;
		for (PacketCollector collector : packetCollectors) {
			if (collector.processPacket(packet)) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public String getAppID() {
		return registerInfo.getAppID();
	}

	public MqttAsyncClient getClient() {
		return client;
	}

	public String getClientID() {
		// Derived from the device id, so the same device reuses one client id and one broker
		// session.
		if (clientID == null) {
			clientID = MD5Util.encrypt(registerInfo.getDeviceId());
		}
		return clientID;
	}

	public MqttConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	@Override
	public String getHost() {
		return currentHost;
	}

	@Override
	public int getPort() {
		return currentPort;
	}

	public String getPublishGatewayRequestTopic(Configuration configuration) {
		return "Device/" + configuration.getString("KEY_MQTT_TOPIC_CONNECTION_ID") + "/request";
	}

	public RegisterInfo getRegisterInfo() {
		return registerInfo;
	}

	public WriterThread getWriterThread() {
		return writerThread;
	}

	@Override
	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	protected void processReceiveMessage(String receiveStrTopic, MqttMessage message) throws UnsupportedEncodingException {
		String payload = new String(message.getPayload(), "utf-8");
		Logger.debug("receive<--" + receiveStrTopic + ":" + payload);
		Packet packet = new Packet("ACTION_READ", JSON.parseObject(payload));
		// A packet taken by a collector, such as one waited on in sendPacketResponse, is not also
		// passed to listeners.
		if (!firePacketCollector(packet)) {
			firePacketProcessed(packet);
		}
	}

	@Override
	public synchronized void reconnect() {
		// Closing first makes runConnect see a null client and build a new one, using the options
		// from the last connect.
		close();
		runConnect();
	}

	@Override
	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void removePacketCollector(PacketCollector collector) {
		packetCollectors.remove(collector);
	}

	@Override
	public void sendPacket(Packet packet) {
		// Only queues; delivery happens on the writer thread, which exists only after a successful
		// connect.
		writerThread.addPacket(packet);
	}

	public Packet sendPacketResponse(Packet requestPacket) throws InterruptedException {
		// The collector is registered before sending so a quick reply cannot arrive unclaimed; it
		// matches replies against the request's JSON and waits up to REQUEST_TIMEOUT, 10 s.
		PacketCollector collector = new PacketCollector(new PacketCmdFilter(requestPacket.getJsonObject()));
		addPacketCollector(collector);
		sendPacket(requestPacket);
		Packet packet = collector.pollResult(REQUEST_TIMEOUT);
		removePacketCollector(collector);
		return packet;
	}

	public void setConnectionInfo(MqttConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	@Override
	public void setHost(String host) {
		currentHost = host;
	}

	@Override
	public void setPort(int port) {
		currentPort = port;
	}

	public void setRegisterInfo(RegisterInfo registerInfo) {
		this.registerInfo = registerInfo;
	}

	public void subscribe(String topic) {

		try {
			Logger.debug("监听(" + topic + ")成功");
			// Blocks until the broker acknowledges; errors are logged, not rethrown.
			client.subscribe(topic, connectionInfo.qos).waitForCompletion();
		} catch (Exception e) {
			Logger.error("sub error :" + e.getMessage());
		}

	}

	public void unsubscribe(String topic) throws MqttException {
		client.unsubscribe(topic);
	}
}

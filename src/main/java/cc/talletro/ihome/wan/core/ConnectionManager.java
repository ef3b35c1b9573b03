/*
 * Keeps one shared registry that maps connection IDs and host:port addresses to Connection
 * objects, so several gateway configurations can share one network link. connect tries each
 * configured address in turn, reusing or creating a link per transport type through
 * checkConnection, logs in, and reports the result through fireLogin to the caller's callback.
 * releaseConnection detaches a configuration and closes the link once no configuration remains.
 * Sending methods look the link up by connection ID and skip links that are missing or not
 * connected.
 */
package cc.talletro.ihome.wan.core;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.core.mqtt.MQTTConnection;
import cc.talletro.ihome.wan.core.socket.SocketConnection;
import cc.talletro.ihome.wan.core.third.ThirdConnection;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MqttConnectionInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.util.CollectionsUtil;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ConnectionManager {

	public static final String CONNECTION_TYPE_SOCKET_TALLETRO = "CONNECTION_TYPE_SOCKET_TALLETRO";
	public static final String CONNECTION_TYPE_SOCKET_LAN = "CONNECTION_TYPE_SOCKET_LAN";
	public static final String CONNECTION_TYPE_MQTT_TALLETRO = "CONNECTION_TYPE_MQTT_TALLETRO";
	public static final String CONNECTION_TYPE_SOCKET_THIRD = "CONNECTION_TYPE_SOCKET_THIRD";

	private static ConnectionManager instance = new ConnectionManager();

	/** key - connectionID, value - Connection */
	Map<String, Connection> connections;
	/** key - host:port, value - Connection */
	Map<String, Connection> addressConnections;

	private Map<String, Boolean> connecting;

	private ConnectionManager() {
		connections = new HashMap<String, Connection>();
		addressConnections = new HashMap<String, Connection>();
		connecting = new HashMap<String, Boolean>();
	}

	/**
	 * Detaches one configuration from a shared link and closes the link only when no configuration
	 * remains, also dropping its host:port entry so later lookups build a fresh link.
	 */
	private void releaseConnection(Connection connection, String connectionID) {
		connection.removeConfiguration(connectionID);
		if (connection.configurationSize() == 0) {
			Logger.debug("检查到该链接为空，断开");
			addressConnections.remove(connection.getHost() + ":" + connection.getPort());
			connection.close();
		}
	}

	public static ConnectionManager getInstance() {
		return instance;
	}

	/**
	 * 检查当前 addressConnections 中是否已经存在相应链接.<br/>
	 * 用以实现在一条网络链接上加载多个网关配置信息
	 * 
	 * @param configration
	 * @param host
	 * @param port
	 * @param packetListener
	 * @param callback
	 * @return 链接
	 */
	public Connection checkConnection(Configuration configration, String host, int port, PacketListener packetListener, MessageCallback callback) {
		Connection tempConn = null;
		// Finds an existing link by comparing concatenated host:port strings, so two gateways on
		// the same server and port share one connection.
		for (Connection any : this.addressConnections.values()) {
			if (StringUtil.equals(host + ":" + port, any.getHost() + ":" + any.getPort())) {
				tempConn = any;
				break;
			}
		}
		// Listeners are attached only when a new link is built; a reused link keeps the packet
		// listener and callback of the configuration that created it.
		if (tempConn == null) {
			String type = configration.getConnectionType();
			if (CONNECTION_TYPE_SOCKET_TALLETRO.equals(type) || CONNECTION_TYPE_SOCKET_LAN.equals(type)) {
				RegisterInfo registerInfo = configration.getObject("KEY_GATEWAY_REGISTERINFO", RegisterInfo.class);
				tempConn = new SocketConnection();
				((SocketConnection) tempConn).setRegisterInfo(registerInfo);
			} else if (CONNECTION_TYPE_MQTT_TALLETRO.equals(type)) {
				tempConn = new MQTTConnection();
				RegisterInfo registerInfo = configration.getObject("KEY_GATEWAY_REGISTERINFO", RegisterInfo.class);
				MqttConnectionInfo connectionInfo = configration.getObject("KEY_MQTT_CONNECTION_INFO", MqttConnectionInfo.class);
				((MQTTConnection) tempConn).setRegisterInfo(registerInfo);
				((MQTTConnection) tempConn).setConnectionInfo(connectionInfo);
			} else if (CONNECTION_TYPE_SOCKET_THIRD.equals(type)) {
				RegisterInfo registerInfo = configration.getObject("KEY_GATEWAY_REGISTERINFO", RegisterInfo.class);

				tempConn = new ThirdConnection();
				((ThirdConnection) tempConn).setRegisterInfo(registerInfo);
			} else {
				// Unknown or missing types abort with an exception before any listener is
				// attached.
				throw new UnsupportedOperationException("unset connection type in configuration");
			}

			tempConn.addPacketListener(packetListener);
			tempConn.addConnectionListener(new ManagerConnectionListener(this, callback));
		}
		// The configuration is registered on the link whether it is new or reused, which is why
		// connect releases it again when login fails.
		tempConn.putConfiguration(configration);
		return tempConn;
	}

	/**
	 * 连接
	 * 
	 * @param connectionID
	 * @param configration
	 * @param packetListener
	 * @param callback
	 */
	public void connect(String connectionID, Configuration configration, PacketListener packetListener, MessageCallback callback) {
		int port = configration.getIntValue("KEY_CUSTOM_PORT");
		String id = configration.getString("KEY_CONNECTION_ID");
		// Addresses are tried in array order; result stays -1 if the list is empty or no host
		// accepts the connect.
		String[] addresses = getServerAddress(configration);
		int result = -1;
		Connection connection = null;
		for (String host : addresses) {
			connection = checkConnection(configration, host, port, packetListener, callback);
			int code = connection.connect(host, port);
			if (code == 0) {
				addressConnections.put(host + ":" + port, connection);
				result = connection.login(configration);
				if (result != 0) {
					releaseConnection(connection, id);
				}
				// Login codes -1 and 11 move on to the next address, while 0 or any other code
				// stops the loop. Example: with hosts A and B, if A returns 11 its configuration
				// is released and B is tried; if B returns 0 the loop ends holding B's link.
				if (result == -1 || result == 11) {
					continue;
				}
				break;
			}
		}
		// Code 14 triggers one more attempt on the host stored under KEY_OTHER_IP, on the same
		// port, and its login result replaces the earlier one.
		if (14 == result) {
			String host = configration.getString("KEY_OTHER_IP");
			connection = checkConnection(configration, host, port, packetListener, callback);
			int localCode = connection.connect(host, port);
			if (localCode == 0) {
				addressConnections.put(host + ":" + port, connection);
				result = connection.login(configration);
				if (result != 0) {
					releaseConnection(connection, id);
				}
			}

		}

		if (result == 0) {
			connections.put(id, connection);
		}

		// Code 11 is reported to the callback as -1, so callers see it as a plain failure.
		if (result == 11) {
			result = -1;
		}
		fireLogin(result, configration, callback);
	}

	public boolean contains(String connectionID) {
		return connections.containsKey(connectionID);
	}

	public void disconnectAllConnection() {
		List<Connection> allconnection = getAllServerConnections();
		for (Connection connection : allconnection) {
			connection.close();
		}
		connections.clear();
		addressConnections.clear();

		connecting.clear();
	}

	/**
	 * 登陆网关
	 * 
	 * @param rt
	 * @param config
	 * @param callback
	 */
	public void fireLogin(int rt, Configuration config, MessageCallback callback) {
		// For MQTT a fresh GatewayInfo is built from the configuration, stamped with the current
		// time in milliseconds and the default time zone ID, and stored back under
		// KEY_GATEWAYINFO; socket types read the stored info instead. Other types leave both ID
		// and info null.
		String type = config.getConnectionType();
		String serConnectionId = null;
		GatewayInfo info = null;
		if (CONNECTION_TYPE_MQTT_TALLETRO.equals(type)) {
			serConnectionId = config.getString("KEY_GATEWAY_ID");
			info = new GatewayInfo();
			info.setGwID(serConnectionId);
			info.setGwSerIP(config.getObject("KEY_MQTT_CONNECTION_INFO", MqttConnectionInfo.class).host);
			info.setTime(System.currentTimeMillis() + "");
			info.setZoneID(TimeZone.getDefault().getID());
			info.setGwPwd(config.getString("KEY_GATEWAY_PASSWORD"));
			config.put("KEY_GATEWAYINFO", info);
		} else if (CONNECTION_TYPE_SOCKET_TALLETRO.equals(type) || CONNECTION_TYPE_SOCKET_LAN.equals(type) || CONNECTION_TYPE_SOCKET_THIRD.equals(type)) {
			info = config.getObject("KEY_GATEWAYINFO", GatewayInfo.class);
			serConnectionId = config.getString("KEY_GATEWAY_ID");
		}
		// On codes -1 and 2 the connecting flag and the registered connection are dropped, keyed
		// by the gateway ID, before the callback runs.
		if (rt == -1 || rt == 2) {
			removeConnecting(serConnectionId);
			removeConnection(serConnectionId);
		}
		callback.ConnectGateway(rt, serConnectionId, info);
	}

	/** 获取所有链接 */
	public List<Connection> getAllServerConnections() {
		return CollectionsUtil.mapConvertToList(addressConnections);
	}

	public Connection getConnection(String connectionID) {
		return connections.get(connectionID);
	}

	protected String[] getServerAddress(Configuration configration) {
		JSONArray iparray = configration.getJSONArray("KEY_CUSTOM_IP");
		// KEY_CUSTOM_IP holds a JSON array of host strings, converted here in its stored order.
		String[] addresss = iparray.toArray(new String[0]);
		return addresss;
	}

	public boolean isConnected(String connectionID) {
		boolean r = false;
		Connection tempConn = connections.get(connectionID);
		if (tempConn != null) {
			r = tempConn.isConnected();
		}
		return r;
	}

	public boolean isConnecting(String connectionID) {
		Boolean r = connecting.get(connectionID);
		if (r != null) {
			return r;
		} else {
			return false;
		}
	}

	public void putConnection(String connectionID, Connection connection) {
		connections.put(connectionID, connection);
	}

	public void removeConnecting(String connectionID) {
		connecting.remove(connectionID);
	}

	public void removeConnection(String connectionID) {
		// The entry is removed from the ID map first, then the link is released and closed if no
		// other configuration uses it.
		Connection tempConn = getConnection(connectionID);
		if (tempConn != null) {
			connections.remove(connectionID);
			releaseConnection(tempConn, connectionID);
		}
	}

	public void sendPacket(String connectionID, Packet packet) {
		Connection tempConn = connections.get(connectionID);
		if (tempConn != null && tempConn.isConnected()) {
			tempConn.sendPacket(packet);
		}
	}

	/**
	 * 同步发送消息，阻塞至消息收到
	 * 
	 * @param connectionID
	 * @param packet
	 * @return Packet
	 */
	public Packet sendPacketCallBack(String connectionID, Packet packet) {
		// Returns null without sending when the connection is absent or not connected, so callers
		// must check for null.
		Connection tempConn = connections.get(connectionID);
		if (tempConn != null && tempConn.isConnected()) {
			return tempConn.sendPacketCallBack(packet);
		}
		return null;
	}

	public void setConnecting(String connectionID, boolean flag) {
		connecting.put(connectionID, flag);
	}
}

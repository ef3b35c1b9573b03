/*
 * Variant of the MQTT connection used for push messages: connect needs only the MQTT credentials,
 * not a registered device id, and each instance makes a random client id. login subscribes to
 * nothing, so the caller subscribes to topics itself after connecting. Incoming payloads skip
 * packet parsing and collectors and go as raw UTF-8 text to the push callback, which must be set
 * with setIPushConnectCallBack before any message arrives.
 */
package cc.talletro.ihome.wan.core.mqpush;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.mqtt.MQTTConnection;
import cc.talletro.ihome.wan.util.Logger;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQPushConnection extends MQTTConnection {

	/**
	 * 推送功能连接回调
	 */
	private IPushConnectCallBack callBack;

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

		options.setPassword(connectionInfo.passwd.toCharArray());
		options.setUserName(connectionInfo.user);

		// 心跳
		options.setKeepAliveInterval(KEEPALIVEINTERVAL_TIME);
		// The broker session persists across reconnects of this object, since getClientID caches
		// the generated id.
		options.setCleanSession(false);
		options.setConnectionTimeout(CONNECT_TIMEOUT);
		runConnect();
		return 0;
	}

	@Override
	public String getClientID() {
		// Without a preset clientID, each instance makes an id of its own, so that the broker
		// keeps a connection and session for each.
		if (clientID == null) {
			clientID = MqttAsyncClient.generateClientId();
		}
		return clientID;
	}

	@Override
	public int login(Configuration configuration) {
		return 0;
	}

	@Override
	protected void processReceiveMessage(String receiveStrTopic, MqttMessage message) throws UnsupportedEncodingException {
		String payload = new String(message.getPayload(), "utf-8");
		Logger.debug("----------->receive" + receiveStrTopic + ":" + payload);
		System.out.println("----------->receive" + receiveStrTopic + ":" + payload);
		callBack.postExec(payload);
	}

	public void setIPushConnectCallBack(IPushConnectCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 返回推送服务的推送结果
	 */
	public interface IPushConnectCallBack {
		public void postExec(String result);
	}
}

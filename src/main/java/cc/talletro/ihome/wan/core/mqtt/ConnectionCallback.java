/*
 * Paho callback that routes client events back to the owning connection: a lost link closes it and
 * notifies listeners with code 2, and each arrived message goes to processReceiveMessage.
 */
package cc.talletro.ihome.wan.core.mqtt;

import cc.talletro.ihome.wan.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

final class ConnectionCallback implements MqttCallback {

	private MQTTConnection connection;

	ConnectionCallback(MQTTConnection connection) {
		this.connection = connection;
	}

	public final void connectionLost(Throwable exception) {
		Logger.error("message send messagelosted");
		connection.close();
		connection.fireDisconnected(2);
	}

	public final void deliveryComplete(IMqttDeliveryToken token) {
	}

	public final void messageArrived(String topic, MqttMessage message) {
		try {
			// Exceptions are printed and swallowed so a bad payload never propagates into the
			// client's callback thread.
			connection.processReceiveMessage(topic, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

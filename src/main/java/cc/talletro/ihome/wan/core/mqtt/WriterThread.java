/*
 * Single consumer that publishes queued packets for one MQTT client. addPacket offers to the queue
 * and releases a permit; run waits on the semaphore, then drains the whole queue, publishing each
 * ACTION_WRITE packet with a JSON body and a non-empty topic to the connection's request topic at
 * the configured QoS. shutdown interrupts the thread, which ends the loop either at the top check
 * or by interrupting a blocked acquire.
 */
package cc.talletro.ihome.wan.core.mqtt;

import cc.talletro.ihome.wan.core.Configuration;
import cc.talletro.ihome.wan.core.Connection;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class WriterThread extends Thread {
	private LinkedBlockingQueue<Packet> packetQueue = new LinkedBlockingQueue<Packet>();

	/**
	 * Starts with one permit, so the first pass finds an empty queue; since each pass drains
	 * everything, leftover permits only cause empty passes.
	 */
	private Semaphore semaphore = new Semaphore(1);

	private MQTTConnection connection;

	private MqttAsyncClient client;

	public WriterThread(MQTTConnection connection, MqttAsyncClient client) {
		this.connection = connection;
		this.client = client;
	}

	public void addPacket(Packet packet) {
		packetQueue.offer(packet);
		semaphore.release();
	}

	public void initWriter(Connection connection) {

	}

	public void run() {
		try {
			while (!isInterrupted()) {
				semaphore.acquire();
				while (!packetQueue.isEmpty()) {
					Packet packet = packetQueue.poll();
					if (packet == null || packet.getJsonObject() == null) {
						continue;
					}
					// Packets taken while disconnected are discarded, not requeued.
					if (!connection.isConnected()) {
						continue;
					}
					Configuration configuration = connection.getConfiguration(packet.getConnectionID());
					String topic = connection.getPublishGatewayRequestTopic(configuration);
					String action = packet.getAction();
					JSONObject bodyJson = packet.getJsonObject();
					if (StringUtil.isNullOrEmpty(topic) || !"ACTION_WRITE".equals(action) || bodyJson == null) {
						continue;
					}
					try {
						MqttMessage sendMessage = new MqttMessage();
						// encode returns the text unchanged in MQTTConnection.
						sendMessage.setPayload(connection.encode(bodyJson.toString()).getBytes());
						sendMessage.setQos(connection.getConnectionInfo().qos);
						client.publish(topic, sendMessage);
						Logger.debug("publish->" + topic + ":" + bodyJson.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Logger.debug("writethread: stop Thread");
		}
	}

	public void shutdown() {
		this.interrupt();
	}

	public void startup() {
		this.start();
	}
}

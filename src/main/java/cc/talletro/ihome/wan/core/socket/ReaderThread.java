/*
 * Turns the socket's UTF-8 input into packets for a Connection: each line is decoded, parsed as
 * JSON and wrapped as an ACTION_READ packet. A packet goes to firePacketCollector first, and it
 * reaches firePacketProcessed only when the collector returns false. End of stream, timeouts and
 * I/O errors end the loop and report a disconnect. startup must be called once after construction.
 */
package cc.talletro.ihome.wan.core.socket;

import cc.talletro.ihome.wan.core.Connection;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.Logger;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ReaderThread extends Thread {

	private Connection connection;
	private BufferedReader reader;
	
	public ReaderThread(Socket socket, Connection connection) throws IOException {
		initReader(socket, connection);
	}

	public void initReader(Socket socket, Connection connection) throws IOException {
		this.connection = connection;
		this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
	}

	public void run() {
		Logger.debug("readthread:start Read Thread");
		try {
			// readLine blocks, so interrupt alone does not stop a waiting read; closing the socket
			// makes the read throw SocketException instead.
			while (!isInterrupted() && reader != null) {
				String rawData = reader.readLine();
				if (rawData == null) {
					Logger.error("Read a null line, the socket is closed.");
					connection.fireDisconnected(-1);
					break;
				}
				String jsonString = connection.decode(rawData);
				Logger.debug("read<--" + jsonString);
				Packet packet = new Packet("ACTION_READ",JSON.parseObject(jsonString));
				if (!connection.firePacketCollector(packet)) {
					connection.firePacketProcessed(packet);
				}
			}
		} catch (SocketTimeoutException e) {
			Logger.error(e);
			Logger.debug("read thread execpetion");
			connection.fireDisconnected(2);
		} catch (SocketException e) {
			// A SocketException whose message starts with "socket closed" comes from a local
			// close, so it is not reported as a disconnect.
			if (!e.getMessage().toLowerCase().startsWith("Socket Closed".toLowerCase())) {
				Logger.error(e);
				Logger.debug("read thread execpetion");
				connection.fireDisconnected(2);
			}
		} catch (IOException e) {
			Logger.error(e);
			connection.fireDisconnected(2);
		} finally {
			Logger.debug("readthread:over Read Thread");
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					
				}
			}
		}
	}

	public void shutdown() {
		interrupt();
	}
	
	public void startup() {
		start();
	}
}

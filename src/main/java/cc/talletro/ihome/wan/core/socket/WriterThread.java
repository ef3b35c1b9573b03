/*
 * Writes outgoing packets to the socket from a single thread. Callers enqueue with addPacket, and
 * run takes the packets in order, writes each as one UTF-8 line ending in CRLF and flushes it.
 * Packets marked for encryption pass through connection.encode first. Write failures and
 * interruption report a disconnect.
 */
package cc.talletro.ihome.wan.core.socket;

import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.Logger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

public class WriterThread extends Thread {

	private SocketConnection connection;
	private Writer writer;
	/**
	 * Unbounded, so put in addPacket does not wait for space; packets stay queued until the thread
	 * takes them.
	 */
	private LinkedBlockingQueue<Packet> packetQueue;

	public WriterThread(Socket socket, SocketConnection c) throws IOException {
		packetQueue = new LinkedBlockingQueue<Packet>();
		initWriter(socket, c);
	}

	public void addPacket(Packet packet) {
		try {
			packetQueue.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void initWriter(Socket socket, SocketConnection c) throws IOException {
		this.connection = c;
		this.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"utf-8"));
	}

	public void run() {

		Logger.debug("writethread: start Thread");
		try {
			while (!isInterrupted()) {
				// Get the first element in the queue
				Packet packet = packetQueue.take();
				// Packets with no JSON body, or taken after the connection dropped, are discarded
				// without being written.
				if (packet != null && packet.getJsonObject() != null && connection.isConnected()) {
					String tmpWriteString = packet.getJsonObject().toString();
					Logger.debug("write -->" + tmpWriteString);
					if (packet.isEncrpt()) {
						tmpWriteString = connection.encode(tmpWriteString);
					}
					writer.write(tmpWriteString + "\r\n");
					writer.flush();
				}
			}

		} catch (SocketException e) {
			if (!e.getMessage().toLowerCase().startsWith("Socket Closed".toLowerCase())) {
				e.printStackTrace();
				Logger.debug("write thread execpetion");
				connection.fireDisconnected(2);
			}

		} catch (IOException e) {
			e.printStackTrace();
			Logger.debug("write thread execpetion");
			connection.fireDisconnected(2);

		} catch (InterruptedException e) {
			connection.fireDisconnected(4);
		} finally {
			Logger.debug("writethread: stop Thread");
		}
	}

	public void shutdown() {
		interrupt();
	}
	
	public void startup() {
		start();
	}
}

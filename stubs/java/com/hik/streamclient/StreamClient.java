// Stand-in for the native stream-server client (not served by any registry).
package com.hik.streamclient;

import com.videogo.openapi.CameraCloud;

import java.util.HashMap;
import java.util.Map;

/**
 * The stream server relays a stand-in camera's live stream (CameraCloud) to a client whose stream
 * token the cloud issued.
 */
public class StreamClient {
	/** Answers of startRealStream below 0: unknown device, bad stream token, device offline, unknown client. */
	private static final int ERR_DEVICE = -5404;
	private static final int ERR_TOKEN = -5406;
	private static final int ERR_OFFLINE = -5410;
	private static final int ERR_CLIENT = -5001;

	private static class Client {
		StreamClientCallback callback;
		final Map<Integer, CameraCloud.Stream> streams = new HashMap<Integer, CameraCloud.Stream>();
	}

	private final Map<Long, Client> clients = new HashMap<Long, Client>();
	private long nextHandle = 1;
	private int nextSession;

	public synchronized long creatStreamClient(StreamClientCallback callback) {
		Client c = new Client();
		c.callback = callback;
		clients.put(nextHandle, c);
		return nextHandle++;
	}

	public synchronized int startRealStream(final long handle, boolean encrypt, CLN_REALSTREAM_INFO_S info) {
		final Client c = clients.get(handle);
		if (c == null) {
			return ERR_CLIENT;
		}
		CameraCloud.Camera camera = CameraCloud.get().find(info.serial);
		if (camera == null || !camera.added) {
			return ERR_DEVICE;
		}
		if (!CameraCloud.get().streamTokenValid(info.token)) {
			return ERR_TOKEN;
		}
		if (!camera.online) {
			return ERR_OFFLINE;
		}
		int session = nextSession++;
		c.streams.put(session, new CameraCloud.Stream(camera, null, null, new CameraCloud.Sink() {
			@Override
			public void onStream(int type, byte[] data) {
				c.callback.onFnPopRecvData(handle, type, data.length, data, data.length);
			}
		}));
		return session;
	}

	public synchronized void stopRealStream(long handle, int session) {
		Client c = clients.get(handle);
		CameraCloud.Stream stream = c == null ? null : c.streams.remove(session);
		if (stream != null) {
			stream.end();
		}
	}

	public synchronized void deleteStreamClient(long handle) {
		Client c = clients.remove(handle);
		if (c != null) {
			for (CameraCloud.Stream stream : c.streams.values()) {
				stream.end();
			}
		}
	}
}

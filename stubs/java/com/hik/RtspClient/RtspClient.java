// Stand-in for the native RTSP client (not served by any registry).
package com.hik.RtspClient;

import com.videogo.openapi.CameraCloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a stretch of a stand-in camera's recording (CameraCloud) through the stream server, which
 * checks the stream token in the URL.
 */
public class RtspClient {
	/** Error codes: unknown engine, bad URL, unknown device, bad stream token, device offline. */
	private static final int ERR_ENGINE = 1;
	private static final int ERR_URL = 2;
	private static final int ERR_DEVICE = 404;
	private static final int ERR_TOKEN = 406;
	private static final int ERR_OFFLINE = 408;

	private static class Engine {
		RtspClientCallback callback;
		CameraCloud.Stream stream;
		long requestTime;
	}

	private final Map<Integer, Engine> engines = new HashMap<Integer, Engine>();
	private int nextEngine;
	private volatile int lastError;

	public synchronized int createRtspClientEngine(RtspClientCallback callback, int type) {
		Engine e = new Engine();
		e.callback = callback;
		engines.put(nextEngine, e);
		return nextEngine++;
	}

	public int getLastError() {
		return lastError;
	}

	private boolean error(int code) {
		lastError = code;
		return false;
	}

	private synchronized Engine engine(int index) {
		return engines.get(index);
	}

	/** url: rtsp://host:port/Cfile://serial:channel:...?session:streamToken:...; without times the stream is live. */
	public boolean playbackByTime(final int index, String url, String user, String password, ABS_TIME start, ABS_TIME end) {
		final Engine e = engine(index);
		if (e == null) {
			return error(ERR_ENGINE);
		}
		e.requestTime = System.currentTimeMillis();
		int file = url.indexOf("Cfile://");
		int query = url.indexOf('?');
		if (file < 0 || query < 0) {
			return error(ERR_URL);
		}
		String serial = url.substring(file + 8).split(":")[0];
		String[] params = url.substring(query + 1).split(":");
		CameraCloud.Camera camera = CameraCloud.get().find(serial);
		if (camera == null || !camera.added) {
			return error(ERR_DEVICE);
		}
		if (params.length < 2 || !CameraCloud.get().streamTokenValid(params[1])) {
			return error(ERR_TOKEN);
		}
		if (!camera.online) {
			return error(ERR_OFFLINE);
		}
		e.stream = new CameraCloud.Stream(camera, start == null ? null : start.toCalendar(),
				end == null ? null : end.toCalendar(), new CameraCloud.Sink() {
			@Override
			public void onStream(int type, byte[] data) {
				if (type == 100) {
					e.callback.onMessageCallBack(index, 256, 0, 0, 0);
				} else {
					e.callback.onDataCallBack(index, type, data, data.length, 0, 0, 0);
				}
			}
		});
		return true;
	}

	/** times[0]: when the last request was made. */
	public void getTimes(int index, long[] times) {
		Engine e = engine(index);
		if (e != null && times.length > 0) {
			times[0] = e.requestTime;
		}
	}

	public void stopRtspProc(int index) {
		Engine e = engine(index);
		if (e != null && e.stream != null) {
			e.stream.end();
			e.stream = null;
		}
	}

	public synchronized void releaseRtspClientEngineer(int index) {
		stopRtspProc(index);
		engines.remove(index);
	}

	private boolean pause(int index, boolean paused) {
		Engine e = engine(index);
		if (e == null || e.stream == null) {
			return error(ERR_ENGINE);
		}
		e.stream.setPaused(paused);
		return true;
	}

	public boolean pause(int index) {
		return pause(index, true);
	}

	public boolean resume(int index) {
		return pause(index, false);
	}
}

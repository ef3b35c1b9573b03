// Stand-in for the native talk (TTS) client (not served by any registry).
package com.hik.TTSClient;

import com.videogo.openapi.CameraCloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the voice line of a stand-in camera (CameraCloud) through the talk server. URL:
 * tts://host:port/serial:channel?streamToken
 */
public class TTSClient {
	/** Answers of startTalkEx below 0: bad URL or unknown talk, unknown device, bad stream token, device offline, no talk. */
	private static final int ERR_URL = -1;
	private static final int ERR_DEVICE = -2;
	private static final int ERR_TOKEN = -3;
	private static final int ERR_OFFLINE = -4;
	private static final int ERR_TALK = -5;
	/** The encode type of the cameras' voice. */
	private static final int TALK_ENCODE_TYPE = 2;

	private final Map<Integer, Boolean> talks = new HashMap<Integer, Boolean>();
	private int nextHandle = 1;

	public synchronized int createTalk(TTSClientCallback callback) {
		talks.put(nextHandle, false);
		return nextHandle++;
	}

	public synchronized int startTalkEx(int handle, String url) {
		int path = url == null ? -1 : url.indexOf('/', "tts://".length());
		int query = url == null ? -1 : url.indexOf('?');
		if (!talks.containsKey(handle) || path < 0 || query < path) {
			return ERR_URL;
		}
		CameraCloud.Camera camera = CameraCloud.get().find(url.substring(path + 1, query).split(":")[0]);
		if (camera == null || !camera.added) {
			return ERR_DEVICE;
		}
		if (!CameraCloud.get().streamTokenValid(url.substring(query + 1))) {
			return ERR_TOKEN;
		}
		if (!camera.online) {
			return ERR_OFFLINE;
		}
		if (camera.talk == 0) {
			return ERR_TALK;
		}
		talks.put(handle, true);
		return TALK_ENCODE_TYPE;
	}

	public synchronized boolean stopTalk(int handle) {
		if (!talks.containsKey(handle)) {
			return false;
		}
		talks.put(handle, false);
		return true;
	}

	public synchronized boolean destroyTalk(int handle) {
		return talks.remove(handle) != null;
	}

	public synchronized boolean inputAudioDataEx(int handle, byte[] data, int len, int cmdType) {
		return Boolean.TRUE.equals(talks.get(handle));
	}
}

// Stand-in for the native CAS client (not served by any registry).
package com.hik.CASClient;

import com.videogo.openapi.CameraCloud;
import com.videogo.util.LocalInfo;
import com.videogo.util.MD5Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sessions to the stand-in cameras of CameraCloud. A camera streams live, plays a stretch of its
 * recording, or talks, as the session asks.
 */
public class CASClient {
	/** Error codes: unknown device, wrong operation code or session, unknown session, bad time, device offline, no talk. */
	private static final int ERR_DEVICE = 2;
	private static final int ERR_AUTH = 3;
	private static final int ERR_SESSION = 4;
	private static final int ERR_TIME = 5;
	private static final int ERR_OFFLINE = 45;
	private static final int ERR_TALK = 46;
	/** The encode type of the cameras' voice. */
	private static final int TALK_ENCODE_TYPE = 2;

	private static class Session {
		CASClientCallback callback;
		CameraCloud.Stream stream;
		boolean talking;
	}

	private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private int nextSession;
	private volatile int lastError;

	public synchronized int createSession(CASClientCallback callback) {
		Session s = new Session();
		s.callback = callback;
		sessions.put(nextSession, s);
		return nextSession++;
	}

	public synchronized boolean destroySession(int session) {
		Session s = sessions.remove(session);
		if (s == null) {
			return error(ERR_SESSION);
		}
		if (s.stream != null) {
			s.stream.end();
		}
		return true;
	}

	public int getLastError() {
		return lastError;
	}

	private boolean error(int code) {
		lastError = code;
		return false;
	}

	private static String operationCode(String serial, String sessionId) {
		return MD5Util.getMD5String(serial + "#" + sessionId);
	}

	/** The camera's operation code for this access token, and its stream key (the verify code). */
	public boolean getDevOperationCodeEx(ST_SERVER_INFO server, String sessionId, String hardwareCode, String[] serials,
			int count, List<ST_DEV_INFO> out) {
		if (sessionId == null || !sessionId.equals(LocalInfo.getInstance().getAccessToken())) {
			return error(ERR_AUTH);
		}
		for (int i = 0; i < count; i++) {
			CameraCloud.Camera camera = CameraCloud.get().find(serials[i]);
			if (camera == null || !camera.added) {
				return error(ERR_DEVICE);
			}
			ST_DEV_INFO info = new ST_DEV_INFO();
			info.szOperationCode = operationCode(camera.serial, sessionId);
			info.szKey = camera.verifyCode;
			info.enEncryptType = camera.encrypt ? 1 : 0;
			out.add(info);
		}
		return true;
	}

	private synchronized Session session(int session) {
		return sessions.get(session);
	}

	/** The camera of a stream request, when it is known, online and the operation code is its own. */
	private CameraCloud.Camera camera(ST_STREAM_INFO info) {
		CameraCloud.Camera camera = CameraCloud.get().find(info.szDevSerial);
		if (camera == null) {
			error(ERR_DEVICE);
			return null;
		}
		if (!operationCode(camera.serial, LocalInfo.getInstance().getAccessToken()).equals(info.szOperationCode)) {
			error(ERR_AUTH);
			return null;
		}
		if (!camera.online) {
			error(ERR_OFFLINE);
			return null;
		}
		return camera;
	}

	private boolean stream(int session, CameraCloud.Camera camera, Calendar start, Calendar stop) {
		final Session s = session(session);
		if (s == null) {
			return error(ERR_SESSION);
		}
		if (camera == null) {
			return false;
		}
		final int id = session;
		s.stream = new CameraCloud.Stream(camera, start, stop, new CameraCloud.Sink() {
			@Override
			public void onStream(int type, byte[] data) {
				s.callback.onDataCallBack(id, 0, type, data, data.length);
			}
		});
		return true;
	}

	private boolean end(int session) {
		Session s = session(session);
		if (s == null) {
			return error(ERR_SESSION);
		}
		if (s.stream != null) {
			s.stream.end();
			s.stream = null;
		}
		return true;
	}

	private boolean pause(int session, boolean paused) {
		Session s = session(session);
		if (s == null || s.stream == null) {
			return error(ERR_SESSION);
		}
		s.stream.setPaused(paused);
		return true;
	}

	public boolean start(int session, ST_STREAM_INFO info, int playMode) {
		return stream(session, camera(info), null, null);
	}

	public boolean stop(int session) {
		return end(session);
	}

	private static Calendar time(String text) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).parse(text));
			return c;
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	public boolean playbackStart(int session, ST_STREAM_INFO info, String start, String stop) {
		Calendar from = time(start);
		Calendar to = time(stop);
		if (from == null || to == null) {
			return error(ERR_TIME);
		}
		return stream(session, camera(info), from, to);
	}

	public boolean playbackStop(int session) {
		return end(session);
	}

	public boolean playbackPause(int session) {
		return pause(session, true);
	}

	public boolean playbackResume(int session) {
		return pause(session, false);
	}

	/** Plays the cloud's copy of a camera's recording; the camera is "serial_channel" and the client session ends with the access token. */
	public boolean cloudReplayStart(int session, ST_SERVER_INFO server, ST_CLOUDREPLAY_INFO info) {
		String token = LocalInfo.getInstance().getAccessToken();
		if (token == null || info.szClientSession == null || !info.szClientSession.endsWith("#" + token)) {
			return error(ERR_AUTH);
		}
		Calendar from = time(info.szBeginTime);
		Calendar to = time(info.szEndTime);
		if (from == null || to == null) {
			return error(ERR_TIME);
		}
		CameraCloud.Camera camera = CameraCloud.get().find(info.szCamera.split("_")[0]);
		if (camera == null || !camera.added) {
			return error(ERR_DEVICE);
		}
		return stream(session, camera, from, to);
	}

	/** Opens the camera's voice line; answers the encode type of its voice. */
	public int voiceTalkStartEx(int session, ST_STREAM_INFO info, int leaveMessage, int duration) {
		Session s = session(session);
		if (s == null) {
			error(ERR_SESSION);
			return -1;
		}
		CameraCloud.Camera camera = camera(info);
		if (camera == null) {
			return -1;
		}
		if (camera.talk == 0) {
			error(ERR_TALK);
			return -1;
		}
		s.talking = true;
		return TALK_ENCODE_TYPE;
	}

	public boolean voiceTalkStop(int session) {
		Session s = session(session);
		if (s == null || !s.talking) {
			return error(ERR_SESSION);
		}
		s.talking = false;
		return true;
	}

	public boolean voiceTalkInputDataEx(int session, byte[] data, int len, int cmdType) {
		Session s = session(session);
		if (s == null || !s.talking) {
			return error(ERR_SESSION);
		}
		return true;
	}
}

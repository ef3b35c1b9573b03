// Stand-in for the camera cloud and its cameras (not served by any registry).
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.util.LocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The devices, alarms and recordings of cameras.json beside this class, and the stream a camera
 * sends. An alarm's "time" and a recording's "start" and "stop" are times of the current day.
 */
public class CameraCloud {
	/** Error codes of the cloud: no or expired access token, unknown device, wrong verify code, device already added, device not in the account, device offline. */
	public static final int TOKEN_INVALID = 10002;
	public static final int DEVICE_UNKNOWN = 20002;
	public static final int VERIFY_CODE_WRONG = 20010;
	public static final int DEVICE_ADDED = 20017;
	public static final int DEVICE_NOT_OWNED = 20018;
	public static final int DEVICE_OFFLINE = 20023;

	public static class Camera {
		public String serial;
		public String name;
		public String category;
		public String verifyCode;
		public boolean added;
		public boolean online;
		public int defence;
		public boolean encrypt;
		public int talk;
		public int width;
		public int height;
		public int videoLevel = 1;
	}

	public static class Alarm {
		public String id;
		public String serial;
		public String name;
		public int type;
		public Calendar time;
	}

	/** A recording kept on a camera's card. */
	public static class Record {
		public String serial;
		public Calendar start;
		public Calendar stop;
	}

	private static CameraCloud instance;

	private final List<Camera> cameras = new ArrayList<Camera>();
	private final List<Alarm> alarms = new ArrayList<Alarm>();
	private final List<Record> records = new ArrayList<Record>();
	private final Set<String> streamTokens = new HashSet<String>();

	public static synchronized CameraCloud get() {
		if (instance == null) {
			instance = new CameraCloud();
		}
		return instance;
	}

	/** Starts again from the data file. */
	public static synchronized void reset() {
		instance = null;
	}

	private CameraCloud() {
		try (InputStream in = CameraCloud.class.getResourceAsStream("cameras.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			JSONObject data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			JSONArray devices = data.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				JSONObject d = devices.getJSONObject(i);
				Camera c = new Camera();
				c.serial = d.getString("serial");
				c.name = d.getString("name");
				c.category = d.getString("category");
				c.verifyCode = d.getString("verifyCode");
				c.added = d.getBoolean("added");
				c.online = d.getBoolean("online");
				c.defence = d.getInt("defence");
				c.encrypt = d.getBoolean("encrypt");
				c.talk = d.getInt("talk");
				c.width = d.getInt("width");
				c.height = d.getInt("height");
				cameras.add(c);
			}
			JSONArray list = data.getJSONArray("alarms");
			for (int i = 0; i < list.length(); i++) {
				JSONObject a = list.getJSONObject(i);
				Alarm alarm = new Alarm();
				alarm.id = a.getString("id");
				alarm.serial = a.getString("serial");
				alarm.name = a.getString("name");
				alarm.type = a.getInt("type");
				alarm.time = today(a.getString("time"));
				alarms.add(alarm);
			}
			JSONArray recs = data.getJSONArray("records");
			for (int i = 0; i < recs.length(); i++) {
				JSONObject r = recs.getJSONObject(i);
				Record record = new Record();
				record.serial = r.getString("serial");
				record.start = today(r.getString("start"));
				record.stop = today(r.getString("stop"));
				records.add(record);
			}
		} catch (IOException | JSONException | RuntimeException e) {
			throw new IllegalStateException("cameras.json: " + e, e);
		}
	}

	/** hh:mm:ss of the current day. */
	private static Calendar today(String time) {
		String[] hms = time.split(":");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
		c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public synchronized Camera find(String serial) {
		for (Camera c : cameras) {
			if (c.serial.equals(serial)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Every call to the cloud carries the access token, "at.<expiry, ms since 1970>.<random>" as
	 * the app's backend issues it; without one, or past its expiry, it answers TOKEN_INVALID.
	 */
	public void checkToken() throws BaseException {
		String token = LocalInfo.getInstance().getAccessToken();
		String[] parts = token == null ? new String[0] : token.split("\\.");
		if (parts.length != 3 || !"at".equals(parts[0]) || !parts[1].matches("\\d{1,18}")
				|| Long.parseLong(parts[1]) < System.currentTimeMillis()) {
			throw new BaseException("accessToken invalid", TOKEN_INVALID);
		}
	}

	/** A camera of the account, else DEVICE_NOT_OWNED. */
	public synchronized Camera owned(String serial) throws BaseException {
		checkToken();
		Camera c = find(serial);
		if (c == null || !c.added) {
			throw new BaseException("device not in account: " + serial, DEVICE_NOT_OWNED);
		}
		return c;
	}

	public synchronized List<Camera> account() throws BaseException {
		checkToken();
		List<Camera> list = new ArrayList<Camera>();
		for (Camera c : cameras) {
			if (c.added) {
				list.add(c);
			}
		}
		return list;
	}

	public synchronized List<Alarm> alarms() {
		return alarms;
	}

	public synchronized List<Record> records() {
		return records;
	}

	public synchronized String issueStreamToken() throws BaseException {
		checkToken();
		String token = UUID.randomUUID().toString().replace("-", "");
		streamTokens.add(token);
		return token;
	}

	public synchronized boolean streamTokenValid(String token) {
		return streamTokens.contains(token);
	}

	/** Receives what a camera sends: 1 the stream header, 2 a frame, 100 the end of a recording. */
	public interface Sink {
		void onStream(int type, byte[] data);
	}

	/**
	 * The stream a camera sends on a thread of its own: a 40-byte header ("IMKH", width, height),
	 * then one frame each 40 ms holding its time in milliseconds. Live (start null) the time is the
	 * clock's; a recording runs from start to stop and then sends the end.
	 */
	public static class Stream extends Thread {
		private final Camera camera;
		private final Sink sink;
		private long time;
		private final long stop;
		private volatile boolean paused;
		private volatile boolean stopped;

		public Stream(Camera camera, Calendar start, Calendar stop, Sink sink) {
			this.camera = camera;
			this.sink = sink;
			this.time = start == null ? -1 : start.getTimeInMillis();
			this.stop = stop == null ? Long.MAX_VALUE : stop.getTimeInMillis();
			setDaemon(true);
			start();
		}

		public static byte[] header(int width, int height) {
			return ByteBuffer.allocate(40).put("IMKH".getBytes(StandardCharsets.US_ASCII)).putInt(width).putInt(height).array();
		}

		@Override
		public void run() {
			sink.onStream(1, header(camera.width, camera.height));
			while (!stopped) {
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return;
				}
				if (paused || stopped) {
					continue;
				}
				long now = time < 0 ? System.currentTimeMillis() : (time += 40);
				if (now > stop) {
					sink.onStream(100, new byte[0]);
					return;
				}
				sink.onStream(2, ByteBuffer.allocate(64).putLong(now).array());
			}
		}

		public void setPaused(boolean paused) {
			this.paused = paused;
		}

		public void end() {
			stopped = true;
			interrupt();
		}
	}
}

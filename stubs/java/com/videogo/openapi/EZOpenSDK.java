// Stand-in for the camera SDK's EZOpenSDK (not served by any registry).
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;

import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.device.DeviceManager;
import com.videogo.exception.BaseException;
import com.videogo.main.AppManager;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.util.LocalInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The app's calls to the camera cloud, answered from CameraCloud (cameras.json) with the access
 * token the app got from its backend.
 */
public class EZOpenSDK {
	private static EZOpenSDK instance;

	private Application application;

	public static synchronized EZOpenSDK getInstance() {
		if (instance == null) {
			instance = new EZOpenSDK();
		}
		return instance;
	}

	/** Starts the library afresh: the cloud's state comes again from its data file. */
	public static synchronized void initLib(Application application, String appKey, String apiUrl) {
		// In this stub appKey and apiUrl are ignored and nothing is sent over the network, whereas
		// the SDK uses appKey to register the app with its cloud.
		CameraCloud.reset();
		instance = new EZOpenSDK();
		instance.application = application;
		AppManager.getInstance().setContext(application);
	}

	public void setAccessToken(String accessToken) {
		LocalInfo.getInstance().setAccessToken(accessToken);
	}

	public EZAccessToken getEZAccessToken() {
		return new EZAccessToken(LocalInfo.getInstance().getAccessToken(), 0);
	}

	private CameraCloud cloud() {
		return CameraCloud.get();
	}

	/** Whether a device can be added: known to the cloud, online and in no account. */
	public void probeDeviceInfo(String serial) throws BaseException {
		cloud().checkToken();
		CameraCloud.Camera c = cloud().find(serial);
		if (c == null) {
			throw new BaseException("device not found: " + serial, CameraCloud.DEVICE_UNKNOWN);
		}
		if (!c.online) {
			throw new BaseException("device offline: " + serial, CameraCloud.DEVICE_OFFLINE);
		}
		if (c.added) {
			throw new BaseException("device already added: " + serial, CameraCloud.DEVICE_ADDED);
		}
	}

	public boolean addDevice(String serial, String verifyCode) throws BaseException {
		cloud().checkToken();
		synchronized (cloud()) {
			CameraCloud.Camera c = cloud().find(serial);
			if (c == null) {
				throw new BaseException("device not found: " + serial, CameraCloud.DEVICE_UNKNOWN);
			}
			if (c.added) {
				throw new BaseException("device already added: " + serial, CameraCloud.DEVICE_ADDED);
			}
			if (!c.verifyCode.equalsIgnoreCase(verifyCode)) {
				throw new BaseException("verify code wrong: " + serial, CameraCloud.VERIFY_CODE_WRONG);
			}
			c.added = true;
			return true;
		}
	}

	public boolean setDeviceName(String serial, String name) throws BaseException {
		synchronized (cloud()) {
			cloud().owned(serial).name = name;
		}
		return true;
	}

	/** mode: 0 sleep (disarmed), 8 at home, 16 away. */
	public boolean setDeviceDefence(String serial, int mode) throws BaseException {
		synchronized (cloud()) {
			cloud().owned(serial).defence = mode;
		}
		return true;
	}

	/** Arms the device (away) or disarms it (sleep). */
	public boolean setDefence(boolean on, String serial) throws BaseException {
		return setDeviceDefence(serial, on ? 16 : 0);
	}

	public boolean deleteAlarm(List<String> alarmIds) throws BaseException {
		cloud().checkToken();
		synchronized (cloud()) {
			for (Iterator<CameraCloud.Alarm> it = cloud().alarms().iterator(); it.hasNext();) {
				if (alarmIds.contains(it.next().id)) {
					it.remove();
				}
			}
		}
		return true;
	}

	/** The alarms between start and end, newest first; an empty serial means every device of the account. */
	public List<EZAlarmInfo> getAlarmListBySerial(String serial, int pageIndex, int pageSize, Calendar start,
			Calendar end) throws BaseException {
		List<CameraCloud.Alarm> found = new ArrayList<CameraCloud.Alarm>();
		synchronized (cloud()) {
			List<String> serials = new ArrayList<String>();
			if (serial == null || serial.length() == 0) {
				for (CameraCloud.Camera c : cloud().account()) {
					serials.add(c.serial);
				}
			} else {
				serials.add(cloud().owned(serial).serial);
			}
			for (CameraCloud.Alarm a : cloud().alarms()) {
				if (serials.contains(a.serial) && !a.time.before(start) && !a.time.after(end)) {
					found.add(a);
				}
			}
		}
		Collections.sort(found, new Comparator<CameraCloud.Alarm>() {
			@Override
			public int compare(CameraCloud.Alarm a, CameraCloud.Alarm b) {
				return b.time.compareTo(a.time);
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		List<EZAlarmInfo> page = new ArrayList<EZAlarmInfo>();
		for (int i = pageIndex * pageSize; i < found.size() && i < (pageIndex + 1) * pageSize; i++) {
			CameraCloud.Alarm a = found.get(i);
			page.add(new EZAlarmInfo(a.id, a.name, format.format(a.time.getTime()), a.type));
		}
		return page;
	}

	public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
		List<EZDeviceInfo> page = new ArrayList<EZDeviceInfo>();
		synchronized (cloud()) {
			List<CameraCloud.Camera> all = cloud().account();
			for (int i = pageIndex * pageSize; i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
				CameraCloud.Camera c = all.get(i);
				page.add(new EZDeviceInfo(c.serial, c.name, c.category, c.online ? 1 : 0, c.defence));
			}
		}
		return page;
	}

	/** The recordings on the camera's card that overlap start..end, oldest first. */
	public List<EZDeviceRecordFile> searchRecordFileFromDevice(String serial, int cameraNo, Calendar start, Calendar end)
			throws BaseException {
		List<EZDeviceRecordFile> found = new ArrayList<EZDeviceRecordFile>();
		synchronized (cloud()) {
			// cameraNo is ignored here, so every recording of the device that overlaps the range
			// is returned, whereas the SDK limits the search to that camera of the device.
			cloud().owned(serial);
			for (CameraCloud.Record r : cloud().records()) {
				if (r.serial.equals(serial) && r.stop.after(start) && r.start.before(end)) {
					found.add(new EZDeviceRecordFile((Calendar) r.start.clone(), (Calendar) r.stop.clone()));
				}
			}
		}
		Collections.sort(found, new Comparator<EZDeviceRecordFile>() {
			@Override
			public int compare(EZDeviceRecordFile a, EZDeviceRecordFile b) {
				return a.getStartTime().compareTo(b.getStartTime());
			}
		});
		return found;
	}

	public EZCameraInfo getCameraInfo(String serial) throws BaseException {
		synchronized (cloud()) {
			CameraCloud.Camera c = cloud().owned(serial);
			// The camera number is always 1 in this stub, even for a device with several cameras,
			// whereas the SDK reports each camera's own number.
			return new EZCameraInfo(c.serial, 1, c.name);
		}
	}

	/** A player for live view of a camera of the account. */
	public EZMediaPlayer createPlayer(Context context, EZCameraInfo cameraInfo) {
		DeviceInfoEx device = DeviceManager.getInstance().getDeviceInfoExById(cameraInfo.getDeviceSerial());
		CameraCloud.Camera c = cloud().find(cameraInfo.getDeviceSerial());
		CameraInfoEx camera = new CameraInfoEx(c.serial, cameraInfo.getCameraNo(), c.videoLevel);
		EZMPParameter parameter = new EZMPParameter();
		parameter.mCameraId = camera.getCameraID();
		parameter.mDeviceSerial = c.serial;
		parameter.mEZCommunicator = new EZMediaCommunicator(device, camera);
		Application app = application != null ? application : (Application) context.getApplicationContext();
		return new EZMediaPlayer(context, parameter, app);
	}
}

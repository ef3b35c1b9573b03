// Stand-in for the camera SDK's DeviceInfoEx (not served by any registry).
package com.videogo.device;

import com.hik.CASClient.ST_STREAM_INFO;
import com.videogo.exception.BaseException;
import com.videogo.openapi.CameraCloud;
import com.videogo.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * A device as the camera cloud describes it (CameraCloud). The cloud's servers are at this
 * machine; the video password is the verify code.
 */
public class DeviceInfoEx {
	private static final String SERVER_IP = "127.0.0.1";

	final CameraCloud.Camera camera;
	private String operationCode;
	private String encryptKey;
	private int encryptType;
	private int playBackType;
	private final Map<Integer, String> vtduTokens = new HashMap<Integer, String>();

	public DeviceInfoEx(CameraCloud.Camera camera) {
		this.camera = camera;
	}

	public String getDeviceID() {
		return camera.serial;
	}

	public boolean isOnline() {
		return camera.online;
	}

	public String getCasIp() {
		return SERVER_IP;
	}

	public int getCasPort() {
		return 6500;
	}

	public String getVtmIp() {
		return SERVER_IP;
	}

	public int getVtmPort() {
		return 8554;
	}

	public String getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public void setPlayBackType(int playBackType) {
		this.playBackType = playBackType;
	}

	public ST_STREAM_INFO getStreamInfo(int channel, int streamNo, boolean outside) {
		ST_STREAM_INFO info = new ST_STREAM_INFO();
		info.szDevSerial = camera.serial;
		info.szOperationCode = operationCode;
		info.iChannelNumber = channel;
		info.iStreamType = streamNo;
		return info;
	}

	/** The stream server's token for a channel, asked of the cloud once and kept until cleared. */
	public synchronized String getVtduToken(int channelNo) throws BaseException {
		String token = vtduTokens.get(channelNo);
		if (token == null) {
			token = CameraCloud.get().issueStreamToken();
			vtduTokens.put(channelNo, token);
		}
		return token;
	}

	public synchronized void clearVtduTokens() {
		vtduTokens.clear();
	}

	/** The phone and the device are never on one LAN here, so every stream goes through the cloud's servers. */
	public int getNetType() {
		return 0;
	}

	public int getRealPlayType() {
		return 0;
	}

	public int getInLan() {
		return 0;
	}

	public int getInUpnp() {
		return 0;
	}

	public int getIsEncrypt() {
		return camera.encrypt ? 1 : 0;
	}

	public String getPassword() {
		return camera.encrypt ? camera.verifyCode : null;
	}

	public String getEncryptPwd() {
		return camera.encrypt ? MD5Util.getMD5String(camera.verifyCode) : null;
	}

	public String getCloudSafeModePasswd() {
		return null;
	}

	public String getUserName() {
		return "admin";
	}

	/** 0 no talk, 1 the line stays open, 3 push to talk. */
	public int getSupportTalk() {
		return camera.talk;
	}

	/** Devices here are not channels of a recorder. */
	public int getBelongState() {
		return 0;
	}

	public String getBelongSerial() {
		return null;
	}

	public int getBelongNo() {
		return 0;
	}
}

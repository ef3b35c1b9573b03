// Stand-in for the elevator-key SDK's YaoShiBaoSDK, the core behind YaoShiBao (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.talnoria.yaoshibaosdk.interfaces.Grant;
import com.talnoria.yaoshibaosdk.interfaces.ReplacePhone;
import com.talnoria.yaoshibaosdk.interfaces.Shoot;

/**
 * Holds the SDK's parts. initialize reads the settings (Definition); start builds the sound
 * player and starts listening, pause stops listening, destroy releases player and BLE service.
 * The token given by the app is kept in the phone's files.
 */
class YaoShiBaoSDK {

	private static Context context;
	private static final CommonUtil commonUtil = new CommonUtil();
	private static final Shoot shoot = new ShootObject();
	private static final ReplacePhone replace = new ReplaceObj();
	private static GetData getData;
	private static CacheRequest cacheRequest;
	private static Grant grant;
	private static BroadcastReceiver receiver;

	static void initialize(Context appContext) {
		context = appContext.getApplicationContext();
		Definition.load(context);
	}

	static void start() {
		ElevatorPlayer player = getElevatorPlayer();
		if (player.player == null) {
			player.init();
		} else {
			player.startRecognizer();
		}
	}

	static void pause() {
		getElevatorPlayer().stopRecognizer();
	}

	static void destroy() {
		getElevatorPlayer().release();
		BleService.BleServiceBuilder.reset();
	}

	static void setToken(String token) {
		commonUtil.saveToken(token, Definition.STORAGE_DIR_PATH + MySdk.getMySdk().getPhoneNumber() + "/");
	}

	static void setPhoneNumber(String phoneNumber) {
		MySdk.getMySdk().phoneNumber = phoneNumber;
	}

	static ReplacePhone getReplaceObj() {
		return replace;
	}

	static Grant getGrantObj() {
		if (grant == null) {
			grant = new GrantObj(getGetDataObj());
		}
		return grant;
	}

	static Shoot getShootObj() {
		return shoot;
	}

	static CacheRequest getCacheRequestObj() {
		if (cacheRequest == null) {
			cacheRequest = new CacheRequest();
		}
		return cacheRequest;
	}

	static void setBluetoothFirst(boolean bluetoothFirst) {
		MySdk.getMySdk().bluetoothFirst = bluetoothFirst;
	}

	static boolean isBluetoothFirst() {
		return MySdk.getMySdk().isBluetoothFirst();
	}

	static void setVoicePercent(int voicePercent) {
		MySdk.getMySdk().voicePercent = voicePercent;
	}

	static int getVoice_percent() {
		return MySdk.getMySdk().getVoice_percent();
	}

	static Context getContext() {
		return context;
	}

	static ElevatorPlayer getElevatorPlayer() {
		return ElevatorPlayer.ElevatorPlayerBuilder.getInstance(context);
	}

	static BleService getBleService() {
		return BleService.BleServiceBuilder.getInstance(context);
	}

	static BroadcastReceiver getReceiver() {
		if (receiver == null) {
			receiver = new ReplaceReceiver();
		}
		return receiver;
	}

	static GetData getGetDataObj() {
		if (getData == null) {
			getData = new GetData();
		}
		return getData;
	}
}

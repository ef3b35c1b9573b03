// Stand-in for the elevator-key SDK's ElevatorPlayTool, which turns a ride or a setting into sound codes (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import com.talnoria.yaoshibaosdk.interfaces.OnShootCallback;
import com.talnoria.yaoshibaosdk.interfaces.Shoot;

import java.util.ArrayList;

/**
 * Codes are lower-case hex. A ride is one code: the grant type (2 digits),
 * CommonUtil.generateTimedCode of the key's license and the clock offset (7 digits), then the
 * floor station. A setting is the prefix "c" and CommonUtil.makeCipherHex of its type, the
 * project license, its datum and the clock offset; adding a lift sends a second code, "c" and
 * the owner and lift sections (2 digits each). The player sends them in turn and reports
 * WAVE_SUCCESS; a player not started (YaoShiBao.start) or still sending answers WAVE_FAIL.
 */
class ElevatorPlayTool {

	static void sendWave(ElevatorPlayer elevatorPlayer, WaveBean data, OnShootCallback callback) {
		if (elevatorPlayer == null || elevatorPlayer.player == null || !elevatorPlayer.isStopped()) {
			callback.onShootCallback(Shoot.WAVE_FAIL);
			return;
		}
		ArrayList<String> codes = new ArrayList<String>();
		if (data instanceof WaveTakeElevatorData) {
			WaveTakeElevatorData ride = (WaveTakeElevatorData) data;
			codes.add(String.format("%02x", ride.type) + CommonUtil.generateTimedCode(ride.license, ride.timeDif)
					+ ride.code);
		} else {
			WaveSettingData setting = (WaveSettingData) data;
			long timeDif = setting.timeDif == Long.MIN_VALUE ? 0 : setting.timeDif;
			codes.add(setting.prefix
					+ CommonUtil.makeCipherHex(setting.type, setting.projectLicense, setting.license, timeDif));
			if (setting.type == 0) {
				codes.add(setting.prefix + String.format("%02x%02x", setting.ownerSection, setting.liftSection));
			}
		}
		elevatorPlayer.playCodes(codes, callback);
	}
}

// Stand-in for the camera SDK's EZRemotePlayBackHelper (not served by any registry).
package com.videogo.remoteplayback;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hik.streamconvert.StreamConvertCB;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.main.EZLimitStreamController;
import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZMediaPlayer;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs EZMediaPlayer's playback of a cloud or device recording through EZRemotePlayBackManager on
 * a worker thread and keeps the player's state.
 */
public class EZRemotePlayBackHelper implements EZLimitStreamController.LimitStreamOps {
	private static final String TAG = "EZRemotePlayBackHelper";
	/** Playback could not start: arg1 the error code (as EZRemotePlayBack reports a failed restart). */
	public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;

	public enum PlayState {
		STOP_STAGE, PLAY_STAGE, PAUSE_STAGE
	}

	private final EZMediaPlayer.MediaPlayStateController state;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private EZRemotePlayBackManager manager;
	private EZMPParameter parameters;
	private RemotePlayBackFile file;
	private List<RemoteFileInfo> localFiles;
	private List<CloudFileEx> cloudFiles;

	public EZRemotePlayBackHelper(Application app, EZMediaPlayer.MediaPlayStateController state, Context context) {
		this.state = state;
	}

	public void setPBMgr(EZRemotePlayBackManager manager) {
		this.manager = manager;
	}

	public void setMPParameters(EZMPParameter parameters) {
		this.parameters = parameters;
	}

	public void startRemotePlayBackTask(CloudFileEx cloudFile, List<RemoteFileInfo> localList, List<CloudFileEx> cloudList) {
		RemotePlayBackFile f = new RemotePlayBackFile();
		f.setCloudFile(cloudFile);
		f.setStartTime(Utils.convert14Calender(cloudFile.getStartTime()));
		f.setStopTime(Utils.convert14Calender(cloudFile.getStopTime()));
		start(f, localList, cloudList != null ? cloudList : Collections.singletonList(cloudFile));
	}

	public void startRemotePlayBackTask(RemoteFileInfo remoteFile, List<RemoteFileInfo> localList, List<CloudFileEx> cloudList) {
		RemotePlayBackFile f = new RemotePlayBackFile();
		f.setRemoteFileInfo(remoteFile);
		f.setStartTime(remoteFile.getStartTime());
		f.setStopTime(remoteFile.getStopTime());
		start(f, localList != null ? localList : Collections.singletonList(remoteFile), cloudList);
	}

	private void start(RemotePlayBackFile f, List<RemoteFileInfo> localList, List<CloudFileEx> cloudList) {
		file = f;
		localFiles = localList;
		cloudFiles = cloudList;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				manager.setCameraInoEx(parameters.mEZCommunicator.getCameraInfoEx());
				manager.setRemotePlayBackFile(file);
				manager.setCurrentState(PlayState.PLAY_STAGE);
				try {
					manager.newStartPlay(localFiles, cloudFiles);
					state.setState(EZMediaPlayer.MediaPlayStateController.STATE_PLAYING);
				} catch (BaseException e) {
					LogUtil.errorLog(TAG, e.getMessage() + " " + e.getErrorCode());
					manager.stopAllPlay();
					manager.setCurrentState(PlayState.STOP_STAGE);
					state.setState(EZMediaPlayer.MediaPlayStateController.STATE_STOP);
					Handler h = manager.getHandler();
					if (h != null) {
						h.sendMessage(Message.obtain(h, MSG_REMOTEPLAYBACK_PLAY_FAIL, e.getErrorCode(), 0));
					}
				}
			}
		});
	}

	public void stopRemotePlayBackTask() {
		manager.setAbort();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				manager.stopRecord();
				manager.stopAllPlay();
				manager.setCurrentState(PlayState.STOP_STAGE);
			}
		});
	}

	public void pauseRemotePlayBackTask() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					manager.pausePlay();
					manager.setCurrentState(PlayState.PAUSE_STAGE);
					state.setState(EZMediaPlayer.MediaPlayStateController.STATE_PAUSED);
				} catch (BaseException e) {
					LogUtil.errorLog(TAG, "pause " + e.getErrorCode());
				}
			}
		});
	}

	public void resumeRemotePlayBackTask() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					manager.resumePlay();
					manager.setCurrentState(PlayState.PLAY_STAGE);
					state.setState(EZMediaPlayer.MediaPlayStateController.STATE_PLAYING);
				} catch (BaseException e) {
					LogUtil.errorLog(TAG, "resume " + e.getErrorCode());
				}
			}
		});
	}

	/** Plays the same recordings again from time, when time lies within the file. */
	public boolean seekPlayback(Calendar time) {
		if (file == null || time.before(file.getStartTime()) || time.after(file.getStopTime())) {
			return false;
		}
		manager.stopAllPlay();
		file.setStartTime(time);
		start(file, localFiles, cloudFiles);
		return true;
	}

	public byte[] capturePictureData() {
		try {
			return manager.capturePicture();
		} catch (BaseException e) {
			LogUtil.errorLog(TAG, "capture " + e.getErrorCode());
			return null;
		}
	}

	public Calendar getOSDTime() {
		return manager.getOSDTime();
	}

	public void openSound() {
		manager.openSound();
	}

	public void closeSound() {
		manager.closeSound();
	}

	public void startRecordTask(StreamConvertCB.OutputDataCB callback) {
		try {
			manager.startRecord(callback);
			state.setIsRecording(true);
		} catch (InnerException e) {
			LogUtil.errorLog(TAG, "record " + e.getErrorCode());
		}
	}

	public void startRecordTask(String path) {
		try {
			manager.startRecord(path);
			state.setIsRecording(true);
		} catch (InnerException e) {
			LogUtil.errorLog(TAG, "record " + e.getErrorCode());
		}
	}

	public void stopRecordTask() {
		manager.stopRecord();
		state.setIsRecording(false);
	}

	public void setDisplayRegion(boolean enable, CustomRect original, CustomRect current)
			throws PlaySDKException, InnerException {
		manager.setDisplayRegion(enable, original, current);
	}

	@Override
	public void onStreamLimit() {
		state.setState(EZMediaPlayer.MediaPlayStateController.STATE_STOP);
		stopRemotePlayBackTask();
	}
}

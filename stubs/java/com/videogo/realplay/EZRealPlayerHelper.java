// Stand-in for the camera SDK's EZRealPlayerHelper (not served by any registry).
package com.videogo.realplay;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hik.RtspClient.RtspClient;
import com.hik.RtspClient.RtspClientCallback;
import com.hik.streamconvert.StreamConvertCB;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.main.AppManager;
import com.videogo.main.EZLimitStreamController;
import com.videogo.openapi.CameraCloud;
import com.videogo.openapi.EZDataConsumer;
import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZMediaPlayer;
import com.videogo.openapi.EZPlayDataConsumer;
import com.videogo.util.LogUtil;
import com.videogo.voicetalk.EZVoiceTalkManager;
import com.videogo.widget.CustomRect;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs EZMediaPlayer's live view, talk and recording through EZRealPlayerManager on a worker
 * thread and keeps the player's state.
 */
public class EZRealPlayerHelper implements EZLimitStreamController.LimitStreamOps {
	private static final String TAG = "EZRealPlayerHelper";
	/** Live view could not start: arg1 the error code. */
	public static final int MSG_REALPLAY_PLAY_FAIL = 103;
	/** Talk could not start: arg1 the error code (as EZVoiceTalk reports its own errors). */
	public static final int MSG_VOICETALK_FAIL = 114;

	public enum PlayStage {
		STOP_STAGE, START_STAGE, PLAY_STAGE
	}

	private final Context context;
	private final EZMPParameter parameters;
	private final EZMediaPlayer.MediaPlayStateController state;
	private final EZDataConsumer consumer;
	private final DeviceInfoEx deviceInfo;
	private final CameraInfoEx cameraInfo;
	private final EZPlayerConfiguration configuration;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private Handler handler;
	private volatile EZRealPlayerManager manager;
	private int demoEngine = -1;

	public EZRealPlayerHelper(Application app, Context context, EZMPParameter parameters,
			EZMediaPlayer.MediaPlayStateController state, EZMediaPlayer player, EZDataConsumer consumer,
			DeviceInfoEx deviceInfo, CameraInfoEx cameraInfo, Handler handler, EZPlayerConfiguration configuration) {
		this.context = context;
		this.parameters = parameters;
		this.state = state;
		this.consumer = consumer;
		this.deviceInfo = deviceInfo;
		this.cameraInfo = cameraInfo;
		this.handler = handler;
		this.configuration = configuration;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
		consumer.setHandler(handler);
		if (manager != null) {
			manager.setHandler(handler);
		}
	}

	private void sendMessage(int what, int arg1) {
		Handler h = handler;
		if (h != null) {
			Message msg = h.obtainMessage(what, arg1, 0);
			h.sendMessage(msg);
		}
	}

	private void failed(int what, BaseException e) {
		LogUtil.errorLog(TAG, e.getMessage() + " " + e.getErrorCode());
		sendMessage(what, e.getErrorCode());
	}

	public void startRealPlayTask(String cameraId, final String cryptoKey) {
		final EZRealPlayerManager m = new EZRealPlayerManager(context, configuration, this);
		m.setRealPlayDataConsumer(consumer).setHandler(handler).setCameraInfo(cameraInfo).setDeviceInfoEx(deviceInfo)
				.setMPParameters(parameters);
		manager = m;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (cryptoKey != null && parameters.mEZCommunicator != null) {
					parameters.mEZCommunicator.setPassword(cryptoKey);
				}
				m.setRealPlayStage(PlayStage.START_STAGE);
				try {
					if (m.newDeviceStartPlay() && m.getStatus() == 3) {
						consumer.setRealPlayType(m.getRealPlayType());
						m.setRealPlayStage(PlayStage.PLAY_STAGE);
						state.setState(EZMediaPlayer.MediaPlayStateController.STATE_PLAYING);
					}
				} catch (BaseException e) {
					m.stopAllRealPlay();
					m.setRealPlayStage(PlayStage.STOP_STAGE);
					state.setState(EZMediaPlayer.MediaPlayStateController.STATE_STOP);
					failed(MSG_REALPLAY_PLAY_FAIL, e);
				}
			}
		});
	}

	public void stopRealPlayTask() {
		final EZRealPlayerManager m = manager;
		if (m == null) {
			return;
		}
		m.setStopStatus(true);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				stopRecordTask();
				m.stopPlay(cameraInfo);
				m.setRealPlayStage(PlayStage.STOP_STAGE);
				((EZPlayDataConsumer) consumer).release();
			}
		});
	}

	/** Live view of an RTSP URL through the RTSP client (no times: live). */
	public void startDemoRealPlayTask(final String rtspUrl) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				RtspClient rtsp = AppManager.getInstance().getRtspClientSDKInstance();
				demoEngine = rtsp.createRtspClientEngine((RtspClientCallback) consumer, 0);
				if (rtsp.playbackByTime(demoEngine, rtspUrl, null, null, null, null)) {
					state.setState(EZMediaPlayer.MediaPlayStateController.STATE_PLAYING);
				} else {
					failed(MSG_REALPLAY_PLAY_FAIL, new BaseException("rtsp play fail", 340000 + rtsp.getLastError()));
					rtsp.releaseRtspClientEngineer(demoEngine);
					demoEngine = -1;
				}
			}
		});
	}

	public void stopDemoRealPlayTask() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (demoEngine != -1) {
					AppManager.getInstance().getRtspClientSDKInstance().releaseRtspClientEngineer(demoEngine);
					demoEngine = -1;
				}
				((EZPlayDataConsumer) consumer).release();
			}
		});
	}

	/** Sets the camera's picture quality in the cloud, then starts the stream again at that quality. */
	public void setVideoModeNew(Handler h, int level) throws BaseException {
		CameraCloud.get().owned(cameraInfo.getDeviceID()).videoLevel = level;
		cameraInfo.setVideoLevel(level);
		stopRealPlayTask();
		state.setState(EZMediaPlayer.MediaPlayStateController.STATE_PLAY);
		startRealPlayTask(cameraInfo.getCameraID(), null);
	}

	public byte[] capturePictureData() {
		return consumer.capturePictureData();
	}

	public Calendar getOSDTime() {
		return consumer.getOSDTime();
	}

	public boolean openSound() {
		return consumer.openSound();
	}

	public boolean closeSound() {
		return consumer.closeSound();
	}

	public void setDisplayRegion(boolean enable, CustomRect original, CustomRect current)
			throws PlaySDKException, InnerException {
		consumer.setDisplayRegion(enable, original, current);
	}

	/** Talk goes over CAS when the live view does (types 1 and 4), else through the talk server. */
	public void startVoiceTalkTask(final EZVoiceTalkManager talk, String cameraId, int talkMode) {
		final EZRealPlayerManager m = manager;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				int type = m == null ? EZRealPlayerManager.VIDEO_PLAY_TYPE_STREAM : m.getRealPlayType();
				talk.setTalkInfo(cameraInfo, deviceInfo, type);
				try {
					if (type == EZRealPlayerManager.VIDEO_PLAY_TYPE_PISA_INSIDE
							|| type == EZRealPlayerManager.VIDEO_PLAY_TYPE_PISA_OUTSIDE) {
						talk.startCasVoiceTalk();
					} else {
						talk.startRtspVoiceTalk();
					}
					state.setIsTalking(true);
				} catch (BaseException e) {
					failed(MSG_VOICETALK_FAIL, e);
				}
			}
		});
	}

	public void stopVoiceTalkTask(final EZVoiceTalkManager talk) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				talk.stopVoiceTalk();
				state.setIsTalking(false);
			}
		});
	}

	public void startRecordTask(CameraInfoEx camera, int type, StreamConvertCB.OutputDataCB callback) {
		state.setIsRecording(consumer.startRecord(null, callback));
	}

	public void startRecordTask(CameraInfoEx camera, int type, String path) {
		state.setIsRecording(consumer.startRecord(path, null));
	}

	public void stopRecordTask() {
		consumer.stopRecord();
		state.setIsRecording(false);
	}

	@Override
	public void onStreamLimit() {
		state.setState(EZMediaPlayer.MediaPlayStateController.STATE_STOP);
		stopRealPlayTask();
	}
}

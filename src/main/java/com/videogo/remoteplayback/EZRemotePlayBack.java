/*
 * Plays back recorded video for one camera channel, from three sources: the device over a CAS
 * session, cloud storage over a CAS session, or an RTSP engine. newDeviceStartPlay,
 * playCloudReplay and startPlayByRtspClient open the session, set mPlayStat to STAT_PLAY and start
 * a one-second reconnect timer. The SDK then calls onDataCallBack: a type 1 block is the stream
 * header and reopens the decoder port, and other blocks are decoded and, while recording, passed
 * to the stream converter. Library callback threads and timer threads share fields such as
 * mPlayPort, the session handles and mRemotePlayBackFile. Progress, errors and end of playback
 * reach the UI as integer codes through the Handler given to setHandler.
 */
package com.videogo.remoteplayback;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClient;
import com.hik.CASClient.CASClientCallback;
import com.hik.CASClient.ST_CLOUDREPLAY_INFO;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.RtspClient.ABS_TIME;
import com.hik.RtspClient.RtspClient;
import com.hik.RtspClient.RtspClientCallback;
import com.hik.streamconvert.StreamConvert;
import com.hik.streamconvert.StreamConvertCB;
import com.videogo.common.PlayTimeInfo;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.exception.RtspClientException;
import com.videogo.main.AppManager;
import com.videogo.main.EZLimitStreamController;
import com.videogo.openapi.EZPlaybackDataConsumer;
import com.videogo.openapi.EzvizAPI;
import com.videogo.realplay.EZPlayerConfiguration;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.MD5Util;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 
 * 回放处理类
 */
public class EZRemotePlayBack extends MediaPlayer implements CASClientCallback,RtspClientCallback {

	/**
	 * Log tag used by every LogUtil call in this class.
	 */
	private static final String TAG = "EZRemotePlayBack";

	/**
	 * 回放停止状态
	 */
	public static final int STAT_STOP = 0;
	/**
	 * 回放播放状态
	 */
	public static final int STAT_PLAY = 1;
	/**
	 * 回访暂停状态
	 */
	public static final int STAT_PAUSE = 2;
	/**
	 * 回放慢放
	 */
	public static final int STAT_SLOW= 3;
	/**
	 * 回放快放
	 */
	public static final int STAT_FAST = 4;

	/**
	 * Player SDK instance shared through AppManager; it may be null, in which case the start
	 * methods throw 320100 and the player helpers return early.
	 */
	private Player mPlaySDK = null;

	/**
	 * Decoder port from the player SDK; -1 means no player is open. openPlayer proceeds only when
	 * it is -1, and closePlayer always puts it back to -1.
	 */
	private int mPlayPort = -1;

	/**
	 * Bytes of the password last handed to the decoder as its key, or null when none was set;
	 * checkNextCloudFileKey compares against it to decide whether the player must be reopened.
	 */
	private byte[] mSecretKey = null;

	/**
	 * Surface the decoder draws on; openPlayer passes it to play(), so it should be set before the
	 * header arrives.
	 */
	private SurfaceHolder mPlaySurface = null;

	/**
	 * One of the STAT_ constants; the reconnect timers count only in STAT_PLAY, and both
	 * onMessageCallBack overloads ignore messages in STAT_STOP.
	 */
	private int mPlayStat = STAT_STOP;

	/**
	 * Starts true and is set back to true by both stop methods, so openSound treats a new session
	 * as already having sound on.
	 */
	private boolean mIsSoundOpen = true;

	/**
	 * Reused holder filled by getCurrentPlayTime; every caller receives this same object.
	 */
	private final Player.MPSystemTime mPlayBackSystemTime = new Player.MPSystemTime();
	/**
	 * Reused calendar returned by getOSDTime. getNextPlayBackFile adds 5000 ms to the calendar it
	 * is given, and its callers pass this object, so the stored OSD time shifts as well.
	 */
	private final Calendar mOSDTime = new GregorianCalendar();

	private CASClient mCASClient = null;
	/**
	 * Seconds since the last CAS data callback; onDataCallBack resets it to 0 and the reconnect
	 * timer reconnects once it passes REMOTE_CONNECT_TIMEOUT.
	 */
	private int mCASReconn = 0;
	private Timer mCASReconnTimer = null;
	private TimerTask mCASReconnTimerTask = null;

	/**
	 * Same counter for the RTSP path, reset by the RTSP onDataCallBack.
	 */
	private int mRtspReconn = 0;
	private Timer mRtspReconnTimer = null;
	private TimerTask mRtspReconnTimerTask = null;

	/**
	 * Access token, read again from LocalInfo at the start of every play request.
	 */
	private String mSessionID = null;
	/**
	 * Stream request built in newDeviceStartPlay and passed to playbackStart.
	 */
	private ST_STREAM_INFO mStreamInfo = null; // 调用pb接口传入结构体

	/**
	 * "ip:port" of the cloud stream server, set in playCloudReplay and exposed by
	 * getCloudServerUrl.
	 */
	private String mCloudServerUrl = null;

	/**
	 * CAS session handle; -1 means no session. closeCasConn skips -1.
	 */
	private int mSessionHandle = -1;

	/**
	 * RTSP SDK instance from AppManager; startPlayByRtsp throws 340002 when it is null.
	 */
	private RtspClient mRtspEngineHandle = null;

	/**
	 * RTSP engine index from createRtspClientEngine; -1 means no engine. closeRtspConn skips -1.
	 */
	private int mRtspEngineIndex = -1;

	/**
	 * Running total of bytes received in CAS data callbacks, header and end blocks included; the
	 * RTSP callback does not add to it.
	 */
	private long mStreamFlow = 0;
	/**
	 * Device recording segments, searched by getNextPlayBackFile.
	 */
	private List<RemoteFileInfo> mFileList = null;
	/**
	 * Cloud recording segments; the order of the list is used as the playback order.
	 */
	private List<CloudFileEx> mCloudFileList = null;
	private DeviceInfoEx mDeviceInfoEx = null;
	private String mDeviceID = null;
	/**
	 * Segment being played. Its start and stop times go into every request, and its cloud file
	 * supplies the key checksum used by openPlayer and startSave.
	 */
	private RemotePlayBackFile mRemotePlayBackFile = null;
	private DeviceInfoEx mSubordinateDeviceInfoEx = null;
	/**
	 * Channel number used in stream requests and in the cloud camera string.
	 */
	private int mChannelNo = -1;

	/** 是否正在录像标志 */
	private int mIsRecord = 0;
	/** 视频兼容模块句柄 */
	private int mTransHandle = -1;
	/**
	 * Shared converter instance used for recording.
	 */
	private StreamConvert mStreamConvert = null;
	/**
	 * Last stream header received. It is kept so the player can be reopened with a new key and so
	 * the converter can be created from it.
	 */
	private byte[] mHikHeader = null;
	/**
	 * Length of mHikHeader as reported by the callback.
	 */
	private int mHeaderLen = 0;

	/** 是否已经显示一次 */
	private boolean mbDisplay = false;

	/**
	 * Hardware code sent with the operation code query.
	 */
	private String mHardwareCode = null;

	// 画面高宽比
	private float mRatio = 0.0f;

	// 终止操作
	private boolean mAbort = false;

	/**
	 * Playback mode set by the caller. Value 5 selects the cloud branches in the data callback,
	 * reconnect timer, openPlayer and startSave; value 4 sets the flag passed to getStreamInfo.
	 */
	private int mPlayBackType = 0;

	/**
	 * Receiver of all status messages; without it sendMessage drops them.
	 */
	private Handler mHandler = null;

	/**
	 * Source of the SDK instances, the server info and the ISP type.
	 */
	private AppManager mAppManager = null;

	/**
	 * Timing values filled by the RTSP engine after each playbackByTime call and returned
	 * directly, not as a copy, by getRtspTimes.
	 */
	private long[] mRtspTimes = new long[10];

	/**
	 * Collects timestamps of the playback phases: request, header, body, decode and total.
	 */
	private PlayTimeInfo mPlayTimeInfo = null;

	/**
	 * Thread that waits for the decoder buffer to drain before reporting the end;
	 * checkPlayBackFinish lets only one run at a time.
	 */
	private Thread finishCheckThread = null;

	/**
	 * Recording target when recording to a callback; startRecord keeps exactly one of this and
	 * outputPath non-null.
	 */
	private StreamConvertCB.OutputDataCB outputDataCB = null;
	/**
	 * Recording target path when recording to a file.
	 */
	private String outputPath = null;
	/**
	 * Source buffer size given to openStream: 1024 * 1024 * 2 = 2,097,152 bytes.
	 */
	private static final int PLAYBUF_SIZE = 1024 * 1024 * 2;
	/**
	 * Number of one-second timer ticks without data that the reconnect timers tolerate.
	 */
	private static final int REMOTE_CONNECT_TIMEOUT = 30;// s

	/**
	 * Runs on each decoded frame. The first frame after openPlayer records decode and total time,
	 * sends 205 with width and height, and copies the playback type into the device info. Later
	 * frames send 207 when height/width changes: 1280x720 gives 0.5625, and a switch to 640x480
	 * gives 0.75, so 207 is sent. The first branch does not update mRatio, so the second frame is
	 * compared against the ratio from before the player was reopened, which starts at 0.
	 */
	private PlayerCallBack.PlayerDisplayCB mPlayerDisplayCB = new PlayerCallBack.PlayerDisplayCB() {
		@Override
		public void onDisplay(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, int nStamp, int nType, int nFrame) {
			if (!mbDisplay) {
				mPlayTimeInfo.setDecodeTime();
				mPlayTimeInfo.setTotalTime();
				sendMessage(205, nWidth, nHeight);

				mbDisplay = true;
				if(mDeviceInfoEx != null){
					mDeviceInfoEx.setPlayBackType(mPlayBackType);
				}
			} else {
				// Integer height over width would truncate to 0 for landscape video, so both
				// values are cast to float first.
				float ratio = (float) nHeight / (float) nWidth;
				// Float comparison uses a tiny tolerance instead of equality.
				if (Math.abs(ratio - mRatio) > 0.0000001) {
					mRatio = ratio;
					sendMessage(207, nWidth, nHeight);
				}
			}
		}
	};

	private EZPlaybackDataConsumer mDataConsumer = null;

	/**
	 * Created only when a configuration is supplied; every use below checks for null.
	 */
	private EZLimitStreamController limitStreamController;

	private EZLimitStreamController.LimitStreamOps limitStreamOps;

	private EZPlayerConfiguration playerConfiguration;

	/**
	 * Takes the shared player, RTSP and CAS SDK instances. A missing instance is only logged here
	 * and surfaces later as an exception from the start methods. The configuration's stream limit
	 * time is in seconds and is multiplied by 1000, so 60 becomes 60000 ms; the limit dialog time
	 * is fixed at 8000 ms.
	 */
	public EZRemotePlayBack(Context context, EZPlayerConfiguration playerConfiguration, EZLimitStreamController.LimitStreamOps limitStreamOps) {

		super();
		mAppManager = AppManager.getInstance();
		mPlayTimeInfo = new PlayTimeInfo();
		mPlaySDK = mAppManager.getPlaySDKInstance();
		if (null == mPlaySDK) {
			LogUtil.errorLog(TAG, "initialize() Player handle is null!");
		}

		mRtspEngineHandle = mAppManager.getRtspClientSDKInstance();
		if (null == mRtspEngineHandle) {
			LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
		}

		mCASClient = mAppManager.getCASClientSDKInstance();
		if (null == mCASClient) {
			LogUtil.errorLog(TAG, "initialize() CASClient handle is null!");
		}

		mStreamConvert = StreamConvert.getInstance();

		mHardwareCode = LocalInfo.getInstance().getHardwareCode();
		mSessionID = LocalInfo.getInstance().getAccessToken();

		this.limitStreamOps = limitStreamOps;
		this.playerConfiguration = playerConfiguration;
		if (this.playerConfiguration != null) {
			limitStreamController = new EZLimitStreamController(context, this.limitStreamOps);
			limitStreamController.setLimitDialogTime(8 * 1000)
					.setLimitTime(this.playerConfiguration.getStreamLimitTime() * 1000)
					.setLimitSwitch(this.playerConfiguration.getStreamLimitSwitch());
		}
	}

	public PlayTimeInfo getPlayTimeInfo() {
		return this.mPlayTimeInfo;
	}

	public int getPlayBackType() {
		return mPlayBackType;
	}

	/**
	 * Also stamps the type time in mPlayTimeInfo, so calling this first marks the start of a
	 * playback attempt.
	 */
	public void setPlayBackType(int ptype) {
		mPlayBackType = ptype;
		mPlayTimeInfo.setTypeTime();
	}

	/**
	 * One-way flag. The callbacks, retry loops and timers check it and return early, and nothing
	 * in this class sets it back to false.
	 */
	public void setAbort() {
		mAbort = true;
	}

	/**
	 * CAS data callback. Any block resets the reconnect counter. Type 1 is the header and reopens
	 * the decoder, type 2 is body data, type 100 ends the current segment and type 200 ends
	 * playback with code 381200. After the switch every block goes to the recorder and is added to
	 * mStreamFlow, except on the early returns in case 100.
	 */
	@Override
	public void onDataCallBack(int iSessionHandle, int iPlayNO, int iDataType, byte[] szData, int iSize) {
		if (mAbort) {
			return;
		}
		LogUtil.verboseLog(TAG, "onDataCallBack sessionhandle:" + iSessionHandle + ", datatype:" + iDataType + ", len:" + iSize);
		mCASReconn = 0;
		switch (iDataType) {
		case 1:
			LogUtil.debugLog(TAG, "data head");
			// The port must be released first because openPlayer refuses to open while mPlayPort
			// is not -1.
			this.closePlayer();
			mHikHeader = szData;
			mHeaderLen = iSize;
			this.openPlayer(szData, iSize);
			break;
		case 2:
			processStreamData(szData, iSize);
			break;
		case 100:
			RemotePlayBackFile nextRemotePlayBack = null;
			// Only cloud playback moves to another segment; every other type reports the end with
			// code 381100.
			if (mPlayBackType == 5) {
				// 云端查询处理
				nextRemotePlayBack = getNextPlayBackFile(getOSDTime(), true);

				if (nextRemotePlayBack == null) {

					int indexTemp = mRemotePlayBackFile.getIndex();
					// With list size 3 and current index 2, 2 >= 3 - 1 holds, so there is no next
					// segment and the end is reported once the buffer drains.
					if (mCloudFileList == null || mCloudFileList.size() == 0 || indexTemp >= mCloudFileList.size() - 1) {
						checkPlayBackFinish(100 + 381000);

						return;
					}
					nextRemotePlayBack = new RemotePlayBackFile();
					// 拼装下一个等待的文件信息
					CloudFileEx tempfile = mCloudFileList.get(indexTemp + 1);
					nextRemotePlayBack.setCloudFile(tempfile);
					nextRemotePlayBack.setIndex(indexTemp + 1);
					nextRemotePlayBack.setStartTime(Utils.convert14Calender(tempfile.getStartTime()));
					// The new segment starts where its file starts but keeps the stop time of the
					// whole request.
					nextRemotePlayBack.setStopTime(mRemotePlayBackFile.getStopTime());

				} else {
					// The lookup can return a device segment, which has no cloud file; that is
					// treated as the end of cloud playback.
					if (nextRemotePlayBack.getCloudFile() == null) {
						checkPlayBackFinish(100 + 381000);
						return;
					}
				}
				// Switches mRemotePlayBackFile to the next segment and reopens the player only if
				// its key differs.
				checkNextCloudFileKey(nextRemotePlayBack);
			} else {
				checkPlayBackFinish(100 + 381000);
			}
			break;
		case 200:
			checkPlayBackFinish(200 + 381000);
			break;
		default:
			break;
		}
		saveRecord(szData, iSize);
		mStreamFlow += iSize;
	}

	/**
	 * Starts a thread that polls the decoder's remaining source buffer every 100 ms and sends 201
	 * with errorCode once it is empty, so the end is reported only after buffered frames have
	 * played. A second call while that thread is alive returns at once and its errorCode is never
	 * sent.
	 */
	private void checkPlayBackFinish(int errorCode) {
		LogUtil.verboseLog(TAG, "Enter checkPlayBackFinish");
		if (finishCheckThread != null && finishCheckThread.isAlive()) {
			LogUtil.debugLog(TAG, "mFinishCheckThread is alive");
			return;
		}
		finishCheckThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					int arg1 = mPlaySDK.getSourceBufferRemain(mPlayPort);
					LogUtil.verboseLog(TAG, "remain buffer " + arg1);
					if (arg1 != 0) { // 等待上一条数据播放完
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					LogUtil.debugLog(TAG, "send playback finish message(201)");
					sendMessage(201, errorCode, 0);
					break;
				}
			}
		});
		finishCheckThread.start();
	}

	/**
	 * Every second, starting immediately, the task counts ticks while playing. Data callbacks
	 * reset the count, so only 31 consecutive silent ticks, about 30 s, trigger a reconnect. The
	 * reconnect restarts from the OSD time plus 5 s through the same start method, which opens a
	 * new session and a new timer. Only after that does it release the old session, whose handle
	 * was saved beforehand. Any failure is sent as 206 with the exception's code.
	 */
	private void startCASReconnTimer() {
		stopCASReconnTimer();
		mCASReconnTimerTask = new TimerTask() {
			@Override
			public void run() {
				LogUtil.infoLog(TAG, "startCASReconnTimer mCASReconn:" + mCASReconn);
				// Abort cancels the task itself and tears down the timer instead of counting
				// further.
				if (mAbort == true) {
					this.cancel();
					stopCASReconnTimer();
					return;
				}
				if (mPlayStat == STAT_PLAY) {
					mCASReconn++;
					if (mCASReconn <= REMOTE_CONNECT_TIMEOUT) {
						return;
					}

					// Read before the restart, because the new session's player starts with its
					// own sound state.
					boolean isOpenSound = isSoundOpen();

					stopCASReconnTimer();

					// 重连CAS
					int oldSession = mSessionHandle;
					RemotePlayBackFile nextPlayFile = getNextPlayBackFile(getOSDTime(), true);
					// For cloud playback the current segment is replaced only when a cloud file
					// was found; otherwise the reconnect repeats the same segment with its
					// original start time.
					if (mPlayBackType == 5) {// 云回放
						if (nextPlayFile != null && nextPlayFile.getCloudFile() != null) {
							mRemotePlayBackFile = nextPlayFile;
						}

						try {
							playCloudReplay(mRemotePlayBackFile, mDeviceInfoEx, mChannelNo, mCloudFileList, mFileList);
							if (isOpenSound) {
								openSound();
							}

						} catch (CASClientSDKException e) {
							e.printStackTrace();
							sendMessage(206, e.getErrorCode(), 0);
						} catch (PlaySDKException e) {
							e.printStackTrace();
							sendMessage(206, e.getErrorCode(), 0);
						} catch (BaseException e) {
							e.printStackTrace();
							sendMessage(206, e.getErrorCode(), 0);
						}

					} else {// 终端回放
						// Device playback takes any file found, cloud files included.
						if (nextPlayFile != null) {
							mRemotePlayBackFile = nextPlayFile;
						}
						try {
							newDeviceStartPlay(mRemotePlayBackFile, mDeviceInfoEx, mChannelNo, mSubordinateDeviceInfoEx);
							if (isOpenSound) {
								openSound();
							}

						} catch (CASClientSDKException e) {
							e.printStackTrace();
							sendMessage(206, e.getErrorCode(), 0);
						} catch (PlaySDKException e) {
							e.printStackTrace();
							sendMessage(206, e.getErrorCode(), 0);
						} catch (BaseException e) {
							e.printStackTrace();
							sendMessage(206, e.getErrorCode(), 0);
						}

					}
					// 释放旧的session
					closeCasConn(oldSession);

					return;
				}
			}

		};
		mCASReconnTimer = new Timer();
		if (null != mCASReconnTimer && null != mCASReconnTimerTask) {
			mCASReconnTimer.schedule(mCASReconnTimerTask, 0, 1000);
		}
	}

	/**
	 * Cancels the task and the timer, then zeroes the counter so a later start counts from 0. A
	 * timer thread may call this on itself during a reconnect.
	 */
	private void stopCASReconnTimer() {
		LogUtil.debugLog(TAG, "stopCASReconnTimer");
		if (mCASReconnTimerTask != null) {
			mCASReconnTimerTask.cancel();
			mCASReconnTimerTask = null;
		}
		if (null != mCASReconnTimer) {
			mCASReconnTimer.cancel();
			mCASReconnTimer = null;
		}
		mCASReconn = 0;
	}

	/**
	 * RTSP counterpart of startCASReconnTimer with the same 30-tick limit. It searches the device
	 * list first and accepts only a result that carries a device file. It restarts through
	 * startPlayByRtsp, which creates a new engine index, and then releases the old index.
	 */
	private void startRtspReconnTimer() {
		stopRtspReconnTimer();
		mRtspReconnTimerTask = new TimerTask() {
			@Override
			public void run() {
				LogUtil.infoLog(TAG, "starRtspReconnTimer mRtspReconn:" + mRtspReconn);
				if (mAbort == true) {
					this.cancel();
					stopRtspReconnTimer();
					return;
				}
				if (mPlayStat == STAT_PLAY) {
					mRtspReconn++;
					if (mRtspReconn <= REMOTE_CONNECT_TIMEOUT) {
						return;
					}
					// 记录声音状态
					boolean isOpenSound = isSoundOpen();
					// 关闭定时器
					stopRtspReconnTimer();
					// 重连rtspClient
					int old = mRtspEngineIndex;
					// The false argument makes device segments win when a time falls inside both a
					// device and a cloud file.
					RemotePlayBackFile nextPlayFile = getNextPlayBackFile(getOSDTime(), false);
					if (nextPlayFile != null && nextPlayFile.getRemoteFileInfo() != null) {
						mRemotePlayBackFile = nextPlayFile;
					}
					try {
						startPlayByRtsp();
						if (isOpenSound) {
							openSound();
						}

					} catch (RtspClientException e) {
						e.printStackTrace();
						sendMessage(206, e.getErrorCode(), 0);
					} catch (BaseException e) {
						e.printStackTrace();
						sendMessage(206, e.getErrorCode(), 0);
					}
					// 释放旧的client
					closeRtspConn(old);
					return;
				}
			}
		};
		mRtspReconnTimer = new Timer();
		if (null != mRtspReconnTimer && null != mRtspReconnTimerTask) {
			mRtspReconnTimer.schedule(mRtspReconnTimerTask, 0, 1000);
		}
	}

	private void stopRtspReconnTimer() {
		LogUtil.debugLog(TAG, "stopRtspReconnTimer");
		if (mRtspReconnTimerTask != null) {
			mRtspReconnTimerTask.cancel();
			mRtspReconnTimerTask = null;
		}
		if (null != mRtspReconnTimer) {
			mRtspReconnTimer.cancel();
			mRtspReconnTimer = null;
		}
		mRtspReconn = 0;
	}

	/**
	 * Makes file the current segment. If its start time is already past its stop time, playback is
	 * reported finished (201 with 0). Otherwise the segment's key checksum is compared with a
	 * double MD5 of the device password, then with a double MD5 of the cloud safe-mode password.
	 * The player is reopened from the stored header only when the matching key differs from
	 * mSecretKey; openPlayer then loads the new key. When neither matches, 209 is sent and the
	 * player is left as is.
	 */
	private void checkNextCloudFileKey(RemotePlayBackFile file) {
		if (file == null) {
			return;
		}
		this.mRemotePlayBackFile = file;
		if (mRemotePlayBackFile.getStartTime().getTimeInMillis() > mRemotePlayBackFile.getStopTime().getTimeInMillis()) {

			sendMessage(201, 0, 0);

		} else {

			String cloudPasswod = mRemotePlayBackFile.getCloudFile().getKeyChecksum();
			if (!TextUtils.isEmpty(cloudPasswod)) {
				String password = mDeviceInfoEx.getPassword();
				String localPwMd5 = MD5Util.getMD5String(MD5Util.getMD5String(password));
				String safePwd = mDeviceInfoEx.getCloudSafeModePasswd();
				String safePwdMd5 = MD5Util.getMD5String(MD5Util.getMD5String(safePwd));
				if (!TextUtils.isEmpty(password) && localPwMd5.equalsIgnoreCase(cloudPasswod)) {
					// Same key already loaded: the running decoder can continue without a reopen.
					if (mSecretKey != null && password.equalsIgnoreCase(new String(mSecretKey))) {
						// 密码没改变
						return;
					}
				} else if (!TextUtils.isEmpty(safePwd) && safePwdMd5.equalsIgnoreCase(cloudPasswod)) {

					if (mSecretKey != null && safePwd.equalsIgnoreCase(new String(mSecretKey))) {
						// 密码没改变
						return;
					}

				} else {
					sendMessage(209, 0, 0);
					return;
				}
				this.closePlayer();
				this.openPlayer(mHikHeader, mHeaderLen);

			} else if (TextUtils.isEmpty(cloudPasswod)) {

				if (mSecretKey == null) {
					return;
				} else {
					this.closePlayer();
					this.openPlayer(mHikHeader, mHeaderLen);
				}

			}

		}

	}

	/**
	 * Mutates time by +5000 ms before searching, so a caller's calendar is shifted. It first looks
	 * in the preferred list for a file whose start < time < stop, then in the other list. A hit
	 * starts at the shifted time, keeps the current request's stop time and records its list
	 * index. It needs mRemotePlayBackFile set, because its stop time is read unconditionally. It
	 * returns null when time is null or lies outside both lists' spans.
	 */
	public RemotePlayBackFile getNextPlayBackFile(Calendar time, boolean isCloud) {
		if (time == null) {
			return null;
		}
		time.add(Calendar.MILLISECOND, 5000); // 防止刚开始播放就获取不到文件

		RemotePlayBackFile remoteFile = new RemotePlayBackFile();

		Calendar stopTime = mRemotePlayBackFile.getStopTime();

		boolean isCloudExit = false;
		boolean isTerminalExit = false;

		if (isCloud) {
			if ((mCloudFileList != null) && (mCloudFileList.size() > 0)) {

				// Bounds are strict, so a time exactly on a file's start or stop matches no file
				// here and falls to the gap search.
				for (int i = 0; i < mCloudFileList.size(); i++) {
					CloudFileEx cloudFile = mCloudFileList.get(i);
					Calendar start = Utils.convert14Calender(cloudFile.getStartTime());
					Calendar end = Utils.convert14Calender(cloudFile.getStopTime());
					if ((start.getTimeInMillis() < time.getTimeInMillis()) && (time.getTimeInMillis() < end.getTimeInMillis())) {

						remoteFile.setStartTime(time);
						remoteFile.setStopTime(stopTime);
						remoteFile.setCloudFile(cloudFile);
						remoteFile.setIndex(i);

						return remoteFile;
					}

				}

			}
			if (mFileList != null && mFileList.size() > 0) {
				for (int i = 0; i < mFileList.size(); i++) {
					RemoteFileInfo item = mFileList.get(i);
					Calendar start = item.getStartTime();
					Calendar end = item.getStopTime();
					if (start.getTimeInMillis() < time.getTimeInMillis() && time.getTimeInMillis() < end.getTimeInMillis()) {
						remoteFile.setStartTime(time);
						remoteFile.setRemoteFileInfo(item);
						remoteFile.setStopTime(stopTime);
						remoteFile.setIndex(i);

						return remoteFile;
					}

				}
			}

		} else {
			if (mFileList != null && mFileList.size() > 0) {

				for (int i = 0; i < mFileList.size(); i++) {
					RemoteFileInfo item = mFileList.get(i);
					Calendar start = item.getStartTime();
					Calendar end = item.getStopTime();
					if (start.getTimeInMillis() < time.getTimeInMillis() && time.getTimeInMillis() < end.getTimeInMillis()) {
						remoteFile.setStartTime(time);
						remoteFile.setRemoteFileInfo(item);
						remoteFile.setStopTime(stopTime);
						remoteFile.setIndex(i);

						return remoteFile;
					}

				}
			}
			if (mCloudFileList != null && mCloudFileList.size() > 0) {

				for (int i = 0; i < mCloudFileList.size(); i++) {
					CloudFileEx cloudFile = mCloudFileList.get(i);
					Calendar start = Utils.convert14Calender(cloudFile.getStartTime());
					Calendar end = Utils.convert14Calender(cloudFile.getStopTime());
					if ((start.getTimeInMillis() < time.getTimeInMillis()) && (time.getTimeInMillis() < end.getTimeInMillis())) {

						remoteFile.setStartTime(time);
						remoteFile.setStopTime(stopTime);
						remoteFile.setCloudFile(cloudFile);
						remoteFile.setIndex(i);

						return remoteFile;
					}

				}

			}
		}

		// No file contains the time, so each list is checked for whether the time lies strictly
		// between its first start and its last stop, i.e. in a gap between files.
		if (isCloud) {
			if ((mCloudFileList != null) && (mCloudFileList.size() > 0)) {
				Calendar start = Utils.convert14Calender(mCloudFileList.get(0).getStartTime());
				Calendar end = Utils.convert14Calender(mCloudFileList.get(mCloudFileList.size() - 1).getStopTime());
				isCloudExit = (start.getTimeInMillis() < time.getTimeInMillis()) && (end.getTimeInMillis() > time.getTimeInMillis());
			}

			if (mFileList != null && mFileList.size() > 0) {
				Calendar start = mFileList.get(0).getStartTime();
				Calendar end = mFileList.get(mFileList.size() - 1).getStopTime();
				isTerminalExit = (start.getTimeInMillis() < time.getTimeInMillis()) && (end.getTimeInMillis() > time.getTimeInMillis());
			}

		} else {
			if (mFileList != null && mFileList.size() > 0) {
				Calendar start = mFileList.get(0).getStartTime();
				Calendar end = mFileList.get(mFileList.size() - 1).getStopTime();
				isTerminalExit = (start.getTimeInMillis() < time.getTimeInMillis()) && (end.getTimeInMillis() > time.getTimeInMillis());
			}

			if ((mCloudFileList != null) && (mCloudFileList.size() > 0)) {
				Calendar start = Utils.convert14Calender(mCloudFileList.get(0).getStartTime());
				Calendar end = Utils.convert14Calender(mCloudFileList.get(mCloudFileList.size() - 1).getStopTime());
				isCloudExit = (start.getTimeInMillis() < time.getTimeInMillis()) && (end.getTimeInMillis() > time.getTimeInMillis());
			}

		}

		// In a gap the cloud list wins over the device list whatever isCloud is. The first file
		// that starts after the time is chosen, and playback begins at that file's own start. With
		// files 10:00–10:05 and 10:10–10:15 and an OSD time of 10:06:55, the shifted 10:07:00
		// falls in the gap, so index 1 is chosen, starting at 10:10.
		if (isCloudExit) {
			for (int i = 0; i < mCloudFileList.size(); i++) {
				CloudFileEx cloudFile = mCloudFileList.get(i);
				Calendar start = Utils.convert14Calender(cloudFile.getStartTime());
				if (time.getTimeInMillis() < start.getTimeInMillis()) {
					remoteFile.setStartTime(start);
					remoteFile.setCloudFile(cloudFile);
					remoteFile.setStopTime(stopTime);
					remoteFile.setIndex(i);

					return remoteFile;
				}
			}
		} else if (isTerminalExit) {

			for (int i = 0; i < mFileList.size(); i++) {
				RemoteFileInfo item = mFileList.get(i);
				if (time.getTimeInMillis() < item.getStartTime().getTimeInMillis()) {
					remoteFile.setStartTime(item.getStartTime());
					remoteFile.setRemoteFileInfo(item);
					remoteFile.setStopTime(stopTime);
					remoteFile.setIndex(i);
					return remoteFile;
				}

			}
		}
		return null;

	}

	/**
	 * CAS message callback. Nothing is reported after abort or once stopped. For message type 30,
	 * errors 101, 102 and 103 are sent as 208 with 381000 added, so 102 becomes 381102; other
	 * messages are only logged.
	 */
	@Override
	public void onMessageCallBack(int iPlayNO, int iMsgType, int iStreamType, int iErrorCode, int iBitRate, int iCasSession) {
		LogUtil.verboseLog(TAG, "cas playback. onMessageCallBack, handle is " + iPlayNO + ", opt is " + iMsgType + "param1 is " + iErrorCode);
		if (mAbort) {
			return;
		}
		if (mPlayStat == STAT_STOP) {
			return;
		}
		if (iMsgType == 30) {
			switch (iErrorCode) {
			case 101:
			case 103:
			case 102:
				// 命令超时或其他错误则发送异常消息
				sendMessage(208, iErrorCode + 381000, 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Records the header time and reopens the decoder with the new header; returns whether
	 * openPlayer succeeded.
	 */
	private boolean processStreamHeader(final byte[] header, final int size) {
		LogUtil.debugLog(TAG, "processStreamHeader");
		mPlayTimeInfo.setHeaderTime();
		this.closePlayer();
		if (!this.openPlayer(header, size)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Feeds one body block to the decoder. The body time is stamped before any check. Blocks are
	 * dropped when empty, after abort, with no open port or with no player SDK.
	 */
	private void processStreamData(final byte[] data, final int size) {
		mPlayTimeInfo.setBodyTime();
		if (null == data || 0 == size) {
			LogUtil.errorLog(TAG, "processStreamData() Stream data error");
			return;
		}
		if (mAbort) {
			return;
		}
		if (-1 == mPlayPort) {
			LogUtil.errorLog(TAG, "mPlayPort == -1 error mPlayPort: " + mPlayPort);
			return;
		}

		if (null == mPlaySDK) {
			LogUtil.errorLog(TAG, "error mPlaySDK == null");
			return;
		}

		LogUtil.verboseLog(TAG, "processStreamData iDataSize: " + size);
		// On an input failure the block is not retried; the 10 ms sleep only slows the callback
		// thread before the next block arrives.
		if (!mPlaySDK.inputData(mPlayPort, data, size)) {
			LogUtil.debugLog(TAG, "processStreamData inputData error:" + (mPlaySDK.getLastError(mPlayPort) + 320000));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 获取设备操作码和加密密钥，已有时不再获取
	 * 
	 * @throws CASClientSDKException
	 */
	private void getDevOperationCode() throws CASClientSDKException {
		// Queries the CAS server for the device's operation code and encryption key only when
		// either is missing in mDeviceInfoEx. It makes up to 3 attempts and stops at the first
		// that returns a device entry. It returns silently on abort. If values are still missing
		// it throws with the CAS error plus 380000.
		ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
		serverInfo.szServerIP = mDeviceInfoEx.getCasIp();
		serverInfo.nServerPort = mDeviceInfoEx.getCasPort();
		if (mDeviceInfoEx.getOperationCode() == null || mDeviceInfoEx.getEncryptKey() == null) {
			List<ST_DEV_INFO> devInfoList = new ArrayList<ST_DEV_INFO>();
			for (int i = 0; i < 3; i++) {
				if (mAbort) {
					return;
				}
				boolean bRet = mCASClient.getDevOperationCodeEx(serverInfo, mSessionID, mHardwareCode,
						new String[] { mDeviceInfoEx.getDeviceID() }, 1, devInfoList);
				if (bRet && devInfoList.size() > 0) {
					mDeviceInfoEx.setOperationCode(devInfoList.get(0).szOperationCode);
					mDeviceInfoEx.setEncryptKey(devInfoList.get(0).szKey);
					mDeviceInfoEx.setEncryptType(devInfoList.get(0).enEncryptType);
					break;
				}
			}
			if (mDeviceInfoEx.getOperationCode() == null || mDeviceInfoEx.getEncryptKey() == null) {
				throw new CASClientSDKException("devInfoList size 0", mCASClient.getLastError() + 380000);
			}
		}
	}

	/**
	 * 终端回放，开始回放此设备号文件
	 * 
	 * @param remoteFile
	 * @param deviceInfo
	 * @param channelNo
	 * @param subDevInfo
	 * @throws CASClientSDKException
	 * @throws PlaySDKException
	 * @throws BaseException
	 */
	public void newDeviceStartPlay(RemotePlayBackFile remoteFile, final DeviceInfoEx deviceInfo, final int channelNo, final DeviceInfoEx subDevInfo)
			throws CASClientSDKException, PlaySDKException, BaseException {

		// Device playback over CAS. It creates a session, then makes up to 4 playbackStart
		// attempts. Each attempt refreshes the operation code, builds the stream info for the
		// channel and sets the STUN server. The start and stop times are sent in converTime
		// format. On success it enters STAT_PLAY and starts the reconnect and limit timers. The
		// stream itself arrives later through onDataCallBack.
		mDeviceInfoEx = deviceInfo;
		mChannelNo = channelNo;
		mSubordinateDeviceInfoEx = subDevInfo;
		mRemotePlayBackFile = remoteFile;
		if (null == mCASClient) {
			throw new CASClientSDKException("net sdk eques null", 389998);
		}
		if (null == mPlaySDK) {
			throw new PlaySDKException("player sdk eques null", 320100);
		}

		if (mAbort) {
			return;
		}
		// Message 218 is sent before any network work, once the SDK checks have passed.
		sendMessage(218, 0, 0);

		// 0 获取galAccessToken
		mSessionID = LocalInfo.getInstance().getAccessToken();
		// 1 创建Session
		mSessionHandle = mCASClient.createSession(this);
		if (-1 == mSessionHandle) {
			throw new CASClientSDKException("create cas session fail:", mCASClient.getLastError() + 380000);
		}

		if (mAbort) {
			return;
		}

		// playbackSatart
		for (int iIndex = 1; iIndex <= 4; ++iIndex) {

			if (mAbort) {
				return;
			}
			{// 获取operationCode
				getDevOperationCode();
			}

			mStreamInfo = mDeviceInfoEx.getStreamInfo(channelNo, 1, mPlayBackType == 4);

			// A subordinate device replaces the serial in the request, while mDeviceInfoEx still
			// supplies the credentials.
			if (subDevInfo != null) {
				mStreamInfo.szDevSerial = subDevInfo.getDeviceID();
			}

			mStreamInfo.szStunIP = AppManager.getInstance().getServerInfo().getStun1Addr();
			mStreamInfo.iStunPort = AppManager.getInstance().getServerInfo().getStun1Port();
			if (mAbort) {
				return;
			}
			boolean iRet = mCASClient.playbackStart(mSessionHandle, mStreamInfo, converTime(mRemotePlayBackFile.getStartTime()),
					converTime(mRemotePlayBackFile.getStopTime()));
			mPlayTimeInfo.setRequestTime();

			if (!iRet) {
				int code = mCASClient.getLastError() + 380000;
				LogUtil.debugLog(TAG, "cas playback failed. error is " + code);
				// For these two codes the cached operation code and key are cleared, so
				// getDevOperationCode queries them again on the next attempt. Either way the 4th
				// failure throws with the attempt number.
				if (code == 380042 || code == 380003) {
					mDeviceInfoEx.setOperationCode(null);
					mDeviceInfoEx.setEncryptKey(null);
					if (iIndex > 3) {
						throw new CASClientSDKException("remote_ play fail:", code, iIndex);
					}
				} else if (iIndex > 3) {
					throw new CASClientSDKException("remote_ play fail:", code, iIndex);
				}

			} else {
				mPlayStat = STAT_PLAY;
				startCASReconnTimer();

				// 播放超时计时开启
				if (limitStreamController != null) {
					limitStreamController.startLimitTimer();
				}
				break;
			}
		}
	}

	/**
	 * 云存储回放
	 * 
	 * @param remoteFile
	 * @param deviceInfo
	 * @param channelNo
	 * @param cloudFileList
	 * @param remoteFileList
	 * @throws CASClientSDKException
	 * @throws PlaySDKException
	 * @throws BaseException
	 */
	public void playCloudReplay(final RemotePlayBackFile remoteFile, final DeviceInfoEx deviceInfo, final int channelNo,
			final List<CloudFileEx> cloudFileList, final List<RemoteFileInfo> remoteFileList) throws CASClientSDKException, PlaySDKException,
			BaseException {
		// Cloud playback over CAS. The stream server comes from the segment's download path, the
		// client request from fixed fields, the camera string and the token. A new session is
		// created and cloudReplayStart is tried up to 4 times. Unlike device playback, no cached
		// codes are cleared between attempts and the limit timer is not started.
		mDeviceInfoEx = deviceInfo;
		mChannelNo = channelNo;
		mCloudFileList = cloudFileList;
		mFileList = remoteFileList;
		mRemotePlayBackFile = remoteFile;

		LogUtil.i(TAG, "Enter playCloudReplay,  .this:" + this);

		if (null == mCASClient) {
			throw new CASClientSDKException("net sdk eques null", 389998);
		}
		if (null == mPlaySDK) {
			throw new PlaySDKException("player sdk eques null", 320100);
		}

		sendMessage(218, 0, 0);

		// 0 获取galAccessToken
		mSessionID = LocalInfo.getInstance().getAccessToken();

		if (mAbort) {
			LogUtil.i(TAG, "playCloudReplay, aborting .this:" + this);
			return;
		}

		// 1 对服务器结构体属性赋值
		ST_SERVER_INFO stServerInfo = null;
		{
			// The path must split on ':' into exactly two parts, host then port. A host that is
			// not an IP literal is resolved through AppManager. A non-numeric port leaves
			// nServerPort at 0. Any of these cases, or a missing path, ends in 389996 below.
			String url = mRemotePlayBackFile.getCloudFile().getDownloadPath();
			if (url != null && !url.equals("")) {
				String[] paramStrings = url.split(":");
				if (paramStrings.length == 2) {
					stServerInfo = new ST_SERVER_INFO();
					if (!Utils.isIp(paramStrings[0])) {
						stServerInfo.szServerIP = AppManager.getInetAddress(paramStrings[0]);
					} else {
						stServerInfo.szServerIP = paramStrings[0];
					}

					if (Utils.isNumeric(paramStrings[1])) {
						stServerInfo.nServerPort = Integer.parseInt(paramStrings[1]);
					}
				}
			}

		}
		if (stServerInfo == null || TextUtils.isEmpty(stServerInfo.szServerIP) || stServerInfo.nServerPort == 0) {
			throw new CASClientSDKException("mStreamServerInfo null", 389996);
		}

		mCloudServerUrl = stServerInfo.szServerIP + ":" + stServerInfo.nServerPort;
		LogUtil.i(TAG, "playCloudReplay, serverUrl:" + mCloudServerUrl + " .this:" + this);
		// 2 对客户端结构体属性赋值
		ST_CLOUDREPLAY_INFO stClientInfo = new ST_CLOUDREPLAY_INFO();

		stClientInfo.iFileType = 1;
		stClientInfo.iStreamType = 0;
		stClientInfo.iPlayType = 1;

		stClientInfo.szAuthorization = "";
		stClientInfo.szFileID = "";
		stClientInfo.szOffsetTime = "";
		stClientInfo.szTicketToken = "";
		stClientInfo.iFrontType = 2;

		stClientInfo.szBeginTime = converTime(mRemotePlayBackFile.getStartTime());
		stClientInfo.szEndTime = converTime(mRemotePlayBackFile.getStopTime());
		// Camera is the device serial, an underscore and the channel, so channel 1 gives
		// "<serial>_1".
		stClientInfo.szCamera = mDeviceInfoEx.getDeviceID() + "_" + channelNo;
		// The access token is appended to a fixed prefix to form the client session string.
		stClientInfo.szClientSession = "hik$shipin7#1#USK#" + mSessionID;
		LogUtil.debugLog("cloudplay", stClientInfo.szBeginTime + "  " + stClientInfo.szEndTime + "  " + stClientInfo.szCamera + "   "
				+ stClientInfo.szClientSession);

		if (mAbort) {
			return;
		}

		// 3 创建session
		mSessionHandle = mCASClient.createSession(this);
		if (-1 == mSessionHandle) {
			throw new CASClientSDKException("create cas session fail:", mCASClient.getLastError() + 380000);
		}

		if (mAbort) {
			return;
		}

		// 4 playbackSatart
		for (int iIndex = 1; iIndex <= 4; ++iIndex) {

			if (mAbort) {
				return;
			}

			// The same server and client structures are resent on every attempt; only the 4th
			// failure throws.
			boolean iRet = mCASClient.cloudReplayStart(mSessionHandle, stServerInfo, stClientInfo);
			mPlayTimeInfo.setRequestTime();

			if (!iRet) {
				int code = mCASClient.getLastError() + 380000;
				LogUtil.debugLog(TAG, "playback, cloud, failed. error is " + code);
				if (iIndex > 3) {
					throw new CASClientSDKException("remote_ play fail:", code, iIndex);
				}
			} else {
				mPlayStat = STAT_PLAY;
				startCASReconnTimer();
				break;
			}
		}
	}

	public String getCloudServerUrl() {
		return mCloudServerUrl;
	}

	/**
	 * Formats in the default time zone as "yyyyMMdd,HHmmss." and then replaces ',' with 'T' and
	 * '.' with 'Z'. 09:05:03 on a given day becomes "<yyyyMMdd>T090503Z". The Z is only a
	 * character and no UTC conversion happens.
	 */
	private String converTime(Calendar time) {
		// 将日历时间转为ISO格式
		SimpleDateFormat TIMEFORMAT = new SimpleDateFormat("yyyyMMdd,HHmmss.");

		String beginTime = TIMEFORMAT.format(time.getTime());
		beginTime = beginTime.replace(',', 'T');
		beginTime = beginTime.replace('.', 'Z');

		return beginTime;
	}

	/**
	 * 
	 * @param remoteFile
	 *            远程回放文件信息
	 * @param deviceInfo
	 *            设备信息 为了拼串
	 * @param channelNo
	 *            通道号
	 * @param subDevInfo
	 *            次级设备信息
	 * @param remoteFileList
	 *            远程回放文件list 为了来时搜索文件
	 * @param cloudFileList
	 *            云端回访文件list
	 * @param deviceID
	 *            拼入rtsp地址的设备号
	 * @throws RtspClientException
	 * @throws BaseException
	 */
	public void startPlayByRtspClient(RemotePlayBackFile remoteFile, final DeviceInfoEx deviceInfo, int channelNo, final DeviceInfoEx subDevInfo,
			final List<RemoteFileInfo> remoteFileList, final List<CloudFileEx> cloudFileList, final String deviceID) throws RtspClientException,
			BaseException, CASClientSDKException {
		// Stores the segment, device info, lists and the serial to embed in the URL, sends 218,
		// then starts the RTSP request. The reconnect timer reuses the stored fields through
		// startPlayByRtsp.
		mDeviceInfoEx = deviceInfo;
		mSubordinateDeviceInfoEx = subDevInfo;
		mRemotePlayBackFile = remoteFile;
		mDeviceID = deviceID;
		mChannelNo = channelNo;
		mFileList = remoteFileList;
		mCloudFileList = cloudFileList;
		sendMessage(218, 0, 0);
		startPlayByRtsp();
	}

	/**
	 * Creates an RTSP engine bound to this object as callback, then tries playbackByTime up to 4
	 * times. Each attempt fetches a VTDU token and builds the URL from device, channel, times, CAS
	 * address, token and password. On success it enters STAT_PLAY and starts the reconnect and
	 * limit timers; stream data then comes through the RTSP onDataCallBack.
	 */
	private void startPlayByRtsp() throws RtspClientException, BaseException, CASClientSDKException {
		if (null == mRtspEngineHandle) {
			LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
			throw new RtspClientException("initialize() RtspClient handle is null!", 340002);
		}
		// 1 获取galAccessToken
		mSessionID = LocalInfo.getInstance().getAccessToken();
		String sessionID = mSessionID;
		// Only the first 32 characters of the token go into the URL.
		if (mSessionID.length() > 32) {
			sessionID = mSessionID.substring(0, 32);
		}

		// 2创建rtspclient实体
		mRtspEngineIndex = mRtspEngineHandle.createRtspClientEngine(this, 0);
		LogUtil.debugLog(TAG, "mRtspEngineIndex  createRtspClientEngine" + mRtspEngineIndex);

		if (-1 == mRtspEngineIndex) {
			throw new RtspClientException("RtspClient createRtspClientEngine failed!", mRtspEngineHandle.getLastError()
					+ 340000);
		}

		if (mAbort) {

			return;
		}
		// 4 拼串，结构体属性赋值
		RemoteFileInfo rlt = mRemotePlayBackFile.getRemoteFileInfo();

		for (int iIndex = 1; iIndex <= 4; ++iIndex) {

			if (mAbort) {
				return;
			}
			StringBuffer cmd = new StringBuffer();
			String vtduToken;
			try {
				vtduToken = mDeviceInfoEx.getVtduToken(mChannelNo);
			} catch (BaseException e) {
				// Error 10031 is thrown at once without further attempts. Other token errors skip
				// to the next attempt and are thrown only on the 4th.
				if (e.getErrorCode() == 10031) {
					throw new BaseException("10031, please use YS app to unbind the mobile", e.getErrorCode(), iIndex);
				}
				if (iIndex > 3) {
					throw e;
				}
				continue;
			}
			String realPwd = mDeviceInfoEx.getEncryptPwd();
			// An empty or null encrypted password is sent as the literal text "null" so the URL
			// keeps its field count.
			if (realPwd == null || realPwd.equals("")) {
				realPwd = "null";
			}

			int isptype = mAppManager.getPlayISPType(AppManager.ISP_TYPE_DIANXIN);

			// 拼装成rtsp://vtmip:vtmport/Cfile://deviceSerial:channelNo:0:0:starttime:stoptime:cas_ip:cas_port:deviceID?
			// sessionId:vtduToken:encryptPwd:isptype:encryptivity
			cmd.append("rtsp://").append(mDeviceInfoEx.getVtmIp()).append(":").append(mDeviceInfoEx.getVtmPort()).append("/Cfile://")
					.append(mDeviceInfoEx.getDeviceID()).append(":").append(mChannelNo).append(":").append("0").append(":").append("0").append(":")
					.append(converTime(mRemotePlayBackFile.getStartTime())).append(":").append(converTime(mRemotePlayBackFile.getStopTime()))
					.append(":").append(mDeviceInfoEx.getCasIp()).append(":").append(mDeviceInfoEx.getCasPort()).append(":").append(mDeviceID)
					.append("?").append(sessionID).append(":").append(vtduToken).append(":").append(realPwd).append(":").append(isptype).append(":")
					.append(2);
			LogUtil.debugLog("debug_time", "playbackurl->" + cmd.toString());

			// The request starts at whichever is later, the requested start or the device file's
			// start, and always ends at the file's stop. A request beginning before the file
			// therefore starts at the file's first second.
			ABS_TIME stTimeStart = calendarToABS(mRemotePlayBackFile.getStartTime().getTimeInMillis() > rlt.getStartTime().getTimeInMillis() ? mRemotePlayBackFile.getStartTime()
					: rlt.getStartTime());
			ABS_TIME stTimeEnd = calendarToABS(rlt.getStopTime());

			LogUtil.debugLog("debug_time",
							"rtsp->start:" + stTimeStart.getYear() + "-" + stTimeStart.getMonth() + "-" + stTimeStart.getDay() + " "
							+ stTimeStart.getHour() + ":" + stTimeStart.getMinute() + ":" + stTimeStart.getSecond() + " stop:"
							+ stTimeEnd.getYear() + "-" + stTimeEnd.getMonth() + "-" + stTimeEnd.getDay() + " " + stTimeEnd.getHour() + ":"
							+ stTimeEnd.getMinute() + ":" + stTimeEnd.getSecond());
			// 6. 开启会话
			if (mAbort) {
				return;
			}

			LogUtil.debugLog(TAG, "username is " + mDeviceInfoEx.getUserName());
			boolean isSuc = mRtspEngineHandle.playbackByTime(mRtspEngineIndex, cmd.toString(), mDeviceInfoEx.getUserName(),
					mDeviceInfoEx.getPassword(), stTimeStart, stTimeEnd);

			mPlayTimeInfo.setRequestTime();

			// Timing values are fetched after every attempt, failed ones included.
			mRtspEngineHandle.getTimes(mRtspEngineIndex, mRtspTimes);
			// 7 报错处理
			if (!isSuc) {
				int errorCode = mRtspEngineHandle.getLastError() + 340000;
				// For these codes the cached operation code and key are cleared; for 340406 and
				// 340413 the shared VTDU tokens are cleared, so the next attempt fetches a fresh
				// one.
				if (errorCode == 340403 || errorCode == 340026) {

					mDeviceInfoEx.setOperationCode(null);
					mDeviceInfoEx.setEncryptKey(null);
					if (iIndex > 3) {
						throw new RtspClientException("RtspClient playbackByTime failed!", errorCode, iIndex);
					}
				} else if (errorCode == 340406 || errorCode == 340413) {
					EzvizAPI.getInstance().clearVtduTokens();
					if (iIndex > 3) {
						throw new RtspClientException("RtspClient playbackByTime failed!", errorCode, iIndex);
					}
				} else if (errorCode == 340410) {
					LogUtil.debugLog(TAG, "RtspClient playbackByTime :" + errorCode);
					// 重新开始计数重试
					iIndex = 0;
					continue;
				} else if (iIndex > 3) {
					LogUtil.debugLog(TAG, "releaseRtspClientEngineer");
					// For errors in this last group only, the engine is released and the index
					// reset before throwing.
					mRtspEngineHandle.releaseRtspClientEngineer(mRtspEngineIndex);
					LogUtil.debugLog(TAG, "releaseRtspClientEngineer" + mRtspEngineIndex);
					mRtspEngineIndex = -1;
					throw new RtspClientException("RtspClient playbackByTime failed!", errorCode, iIndex);
				}
			} else {
				mPlayStat = STAT_PLAY;
				startRtspReconnTimer();
				// 播放超时计时开启
				if (limitStreamController != null) {
					limitStreamController.startLimitTimer();
				}
				break;
			}
		}

	}

	public long[] getRtspTimes() {
		return mRtspTimes;
	}

	/**
	 * Copies date and time to the nearest second; Calendar months count from 0, so January (0)
	 * becomes 1.
	 */
	private ABS_TIME calendarToABS(Calendar calendar) {
		ABS_TIME stABS = new ABS_TIME();
		stABS.setYear(calendar.get(Calendar.YEAR));
		stABS.setMonth(calendar.get(Calendar.MONTH) + 1);
		stABS.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		stABS.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		stABS.setMinute(calendar.get(Calendar.MINUTE));
		stABS.setSecond(calendar.get(Calendar.SECOND));
		return stABS;
	}

	/**
	 * Tears down CAS playback. The reconnect timer is stopped first so it cannot start a new
	 * session during teardown. Then sound, decoder and limit timer stop, and the session is
	 * stopped and destroyed. The state returns to STAT_STOP with the sound flag reset to true.
	 */
	public void newDeviceStopPlay() {
		LogUtil.debugLog(TAG, ">>>>>>>>>>>>>>>>>>>>>HCNetSDK newDeviceStopPlay");
		stopCASReconnTimer();
		stopSound();
		closePlayer();
		if (limitStreamController != null) {
			LogUtil.i(TAG, "newDeviceStopPlay: stopLimitTimer after retries");
			limitStreamController.stopLimitTimer();
		}
		closeCasConn(mSessionHandle);
		mSessionHandle = -1;
		mPlayStat = STAT_STOP;
		mIsSoundOpen = true;
	}

	/**
	 * Stops and destroys the given CAS session; failures are only logged. Taking the handle as a
	 * parameter lets the reconnect timer close an older session while a newer one is running.
	 */
	private void closeCasConn(int old) {
		// 释放cas连接
		if (old != -1) {
			if (mCASClient != null) {
				boolean mIsLStop = mCASClient.playbackStop(old);
				if (!mIsLStop) {
					LogUtil.errorLog(TAG, "mCASClient stop fail:" + (mCASClient.getLastError() + 380000));
				}
				boolean mIsLReleaseS = mCASClient.destroySession(old);
				if (!mIsLReleaseS) {
					LogUtil.errorLog(TAG, "mCASClient destroySession fail:" + (mCASClient.getLastError() + 380000));
				}
				LogUtil.debugLog(TAG, "mCASClient stop OK");
			}
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlayByRtspClient() {
		// RTSP counterpart of newDeviceStopPlay, in the same order: timer first, then sound,
		// player, limit timer, engine, state.
		LogUtil.debugLog(TAG, ">>>>>>>>>>>>>>>>>>>>>>>stoplayByRtspClient");

		stopRtspReconnTimer();

		stopSound();
		closePlayer();

		if (limitStreamController != null) {
			LogUtil.i(TAG, "stopPlayByRtspClient: stopLimitTimer after retries");
			limitStreamController.stopLimitTimer();
		}

		closeRtspConn(mRtspEngineIndex);
		mRtspEngineIndex = -1;

		mPlayStat = STAT_STOP;
		mIsSoundOpen = true;
	}

	/**
	 * Stops the engine's processing before releasing the index; -1 or a missing SDK makes this a
	 * no-op.
	 */
	private void closeRtspConn(int old) {
		// 关闭当前会话
		if (mRtspEngineHandle != null && -1 != old) {
			LogUtil.debugLog(TAG, "stoplayByRtspClient mRtspEngineIndex=" + old);
			mRtspEngineHandle.stopRtspProc(old);
			LogUtil.debugLog(TAG, "releaseRtspClientEngineer");
			mRtspEngineHandle.releaseRtspClientEngineer(old);
			LogUtil.debugLog(TAG, "releaseRtspClientEngineer" + old);
		}
	}

	/**
	 * 
	 * 暂停
	 * 
	 * @throws RtspClientException
	 * @throws PlaySDKException
	 */
	public void pauseByRtspClient() throws RtspClientException, PlaySDKException {

		// Pauses the decoder first, then the RTSP stream. When there is no engine it still throws
		// 340002, and the decoder stays paused. mPlayStat becomes STAT_PAUSE only if both steps
		// succeed.
		if (-1 != mPlayPort && null != mPlaySDK) {
			if (!mPlaySDK.pause(mPlayPort, 1)) {
				throw new PlaySDKException("play sdk pause fail", mPlaySDK.getLastError(mPlayPort) + 320000);
			}
		}
		if (null != mRtspEngineHandle && -1 != mRtspEngineIndex) {
			if (!mRtspEngineHandle.pause(mRtspEngineIndex)) {
				int errCode = mRtspEngineHandle.getLastError() + 340000;
				throw new RtspClientException("RtspClient startRtspProc failed!", errCode);
			}
		} else {
			throw new RtspClientException("mRtspEngineHandle == null or mRtspEngineIndex is invalidate",
					340002);
		}
		mPlayStat = STAT_PAUSE;
	}

	/**
	 * 
	 * 恢复
	 * 
	 * @throws PlaySDKException
	 * @throws RtspClientException
	 */
	public void resumeByRtspClient() throws PlaySDKException, RtspClientException {
		// Mirror of pauseByRtspClient: resumes the decoder (pause flag 0), then the RTSP stream,
		// and sets STAT_PLAY only when both succeed.
		if (mPlaySDK != null && -1 != mPlayPort) {
			// if play sdk pause error,throw PlaySDKException
			if (!mPlaySDK.pause(mPlayPort, 0)) {
				throw new PlaySDKException("player call pause method fail", mPlaySDK.getLastError(mPlayPort) + 320000);
			}
		}

		if (mRtspEngineHandle != null && -1 != mRtspEngineIndex) {
			// if mRtspEngineHandle resume fail throw
			// RtspClientException
			if (!mRtspEngineHandle.resume(mRtspEngineIndex)) {
				int errCode = mRtspEngineHandle.getLastError() + 340000;
				throw new RtspClientException("mRtspEngineHandle startRtspProc fail. error:", errCode);
			}
		} else {
			throw new RtspClientException("mRtspEngineHandle == null or mRtspEngineIndex is invalidate",
					340002);
		}
		mPlayStat = STAT_PLAY;

	}

	/**
	 * Resumes the decoder, then the CAS session. A CAS failure is only logged and leaves mPlayStat
	 * unchanged; with no session the state is not touched either.
	 */
	public void resumeNewDevice() throws PlaySDKException, RtspClientException {
		if (mPlaySDK != null && -1 != mPlayPort) {
			// if play sdk pause error,throw PlaySDKException
			if (!mPlaySDK.pause(mPlayPort, 0)) {
				throw new PlaySDKException("player call pause method fail", mPlaySDK.getLastError(mPlayPort) + 320000);
			}
		}

		if (mSessionHandle != -1 && mCASClient != null) {

			boolean mIsLResume = mCASClient.playbackResume(mSessionHandle);
			if (!mIsLResume) {
				LogUtil.errorLog(TAG, "mCASClient resume fail:" + (mCASClient.getLastError() + 380000));
			} else {
				mPlayStat = STAT_PLAY;
				LogUtil.debugLog(TAG, "mCASClient resume OK");
			}
		}

	}

	/**
	 * Pauses the decoder, then the CAS session. A CAS failure throws with the CAS error plus
	 * 380000. The state changes to STAT_PAUSE only on success.
	 */
	public void pauseNewDevice() throws PlaySDKException, CASClientSDKException {
		if (mPlaySDK != null && -1 != mPlayPort) {
			// if play sdk pause error,throw PlaySDKException
			if (!mPlaySDK.pause(mPlayPort, 1)) {
				throw new PlaySDKException("player call pause method fail", mPlaySDK.getLastError(mPlayPort) + 320000);
			}
		}

		if (mSessionHandle != -1 && mCASClient != null) {

			boolean mIsLPause = mCASClient.playbackPause(mSessionHandle);
			if (!mIsLPause) {
				int code = mCASClient.getLastError() + 380000;
				LogUtil.errorLog(TAG, "mCASClient pause fail:" + code);
				throw new CASClientSDKException("mCASClient pause failed!", code);
			} else {
				mPlayStat = STAT_PAUSE;
				LogUtil.debugLog(TAG, "mCASClient pause OK");
			}
		}

	}

	/**
	 * 获取播放状态，播放或暂停
	 * 
	 * @return
	 */
	public int getPlayBackStatus() {
		// Returns one of the STAT_ constants; this class only ever assigns STOP, PLAY or PAUSE.
		return mPlayStat;
	}

	/**
	 * 打开声音，必须是播放过程中调用
	 * 
	 * @return true-成功 false-失败
	 */
	public boolean openSound() {
		// When the flag is false it takes playSound's result. When it is already true, playSound
		// is called and true is returned whatever that call reports. Without an open port it
		// returns false.
		if (-1 == mPlayPort || null == mPlaySDK) {
			return false;
		}

		if (!mIsSoundOpen) {
			mIsSoundOpen = mPlaySDK.playSound(mPlayPort);
		} else {
			mPlaySDK.playSound(mPlayPort);
		}

		return mIsSoundOpen;
	}

	/**
	 * 关闭声音，必须是播放过程中调用
	 * 
	 */
	public void stopSound() {
		// The flag is cleared only when the SDK reports success, so a failed stop leaves
		// isSoundOpen true.
		if (-1 == mPlayPort || null == mPlaySDK) {
			return;
		}

		if (mIsSoundOpen) {
			if (mPlaySDK.stopSound()) {
				mIsSoundOpen = false;
			} else {
				LogUtil.debugLog("stopSound", "error" + (mPlaySDK.getLastError(mPlayPort) + 320000));
			}
		}
	}

	public boolean isSoundOpen() {
		LogUtil.debugLog(TAG, "isSoundOpen:" + mIsSoundOpen);
		return mIsSoundOpen;
	}

	/**
	 * Requires no open port. It takes a new port, sets a key if the stream is encrypted, opens the
	 * stream with the given header and the 2 MiB buffer, registers the display callback and starts
	 * playback on mPlaySurface. Every failing step frees the port and sets it back to -1, so the
	 * next header can retry.
	 */
	private boolean openPlayer(byte[] szBuffer, int nSize) {
		LogUtil.errorLog(TAG, "...............................openPlayer");
		// 获取播放句柄
		if (-1 != mPlayPort) {
			LogUtil.errorLog(TAG, "...............................mPlayPort is -1");
			return false;
		}
		if (null == mPlaySDK) {
			LogUtil.errorLog(TAG, "...............................mPlaySDK is null");
			return false;
		}

		mPlayPort = mPlaySDK.getPort();
		if (-1 == mPlayPort) {
			LogUtil.errorLog(TAG, "............................... mPlaySDK.getPort() fail");
			return false;
		}
		LogUtil.infoLog(TAG, "openPlayer port:" + mPlayPort);


		// For cloud playback the key is whichever password double-MD5-matches the segment
		// checksum. Key length is given in bits, so a 6-byte password gives 48. With no match, 209
		// is sent but the stream is still opened without a key.
		if (mPlayBackType == 5) { // 云回放
			// 如果视频加密了，则设置密钥
			String cloudPasswod = mRemotePlayBackFile.getCloudFile().getKeyChecksum();
			if (!TextUtils.isEmpty(cloudPasswod)) {
				String password = mDeviceInfoEx.getPassword();
				String localPwMd5 = MD5Util.getMD5String(MD5Util.getMD5String(password));
				String safePwd = mDeviceInfoEx.getCloudSafeModePasswd();
				String safePwdMd5 = MD5Util.getMD5String(MD5Util.getMD5String(safePwd));
				if (!TextUtils.isEmpty(password) && localPwMd5.equalsIgnoreCase(cloudPasswod)) {
					mSecretKey = password.getBytes();
					if (mPlaySDK.setSecretKey(mPlayPort, 1, mSecretKey, 8 * mSecretKey.length) == false) {
						mPlaySDK.freePort(mPlayPort);
						mPlayPort = -1;
						return false;
					}
				} else if (!TextUtils.isEmpty(safePwd) && safePwdMd5.equalsIgnoreCase(cloudPasswod)) {
					mSecretKey = safePwd.getBytes();
					if (mPlaySDK.setSecretKey(mPlayPort, 1, mSecretKey, 8 * mSecretKey.length) == false) {
						mPlaySDK.freePort(mPlayPort);
						mPlayPort = -1;
						return false;
					}
				} else {
					// 发送广播密码错误
					sendMessage(209, 0, 0);

				}

			}
		} else {
			// For device playback the subordinate device's key, when it applies, is set after and
			// replaces the main device's key.
			if (mDeviceInfoEx.getIsEncrypt() == 1 && mDeviceInfoEx.getPassword() != null) {
				mSecretKey = mDeviceInfoEx.getPassword().getBytes();
				if (mPlaySDK.setSecretKey(mPlayPort, mDeviceInfoEx.getIsEncrypt(), mSecretKey, 8 * mSecretKey.length) == false) {
					mPlaySDK.freePort(mPlayPort);
					mPlayPort = -1;
					return false;
				}
			}
			if (mSubordinateDeviceInfoEx != null && mSubordinateDeviceInfoEx.getIsEncrypt() == 1 && mSubordinateDeviceInfoEx.getPassword() != null) {
				mSecretKey = mSubordinateDeviceInfoEx.getPassword().getBytes();
				if (mPlaySDK.setSecretKey(mPlayPort, mSubordinateDeviceInfoEx.getIsEncrypt(), mSecretKey, 8 * mSecretKey.length) == false) {
					mPlaySDK.freePort(mPlayPort);
					mPlayPort = -1;
					return false;
				}
			}
		}
		if (mPlaySDK.setStreamOpenMode(mPlayPort, 1) == false) {
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}

		if (mPlaySDK.openStream(mPlayPort, szBuffer, nSize, PLAYBUF_SIZE) == false) {
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}

		if (mPlaySDK.setDisplayCB(mPlayPort, mPlayerDisplayCB) == false) {
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}

		if (mPlaySDK.play(mPlayPort, mPlaySurface) == false) {
			// play is the only step after openStream succeeds, so only this failure also closes
			// the stream.
			mPlaySDK.closeStream(mPlayPort);
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}

		return true;
	}

	/**
	 * Also clears mbDisplay, so the next first frame sends 205 again, and clears mSecretKey, so
	 * checkNextCloudFileKey sees no key loaded.
	 */
	private void closePlayer() {
		LogUtil.errorLog(TAG, "...............................closePlayer");
		if (-1 != mPlayPort) {
			if (null != mPlaySDK) {
				mPlaySDK.closeStream(mPlayPort);
				mPlaySDK.freePort(mPlayPort);
			}
		}
		mbDisplay = false;
		mPlayPort = -1;
		mSecretKey = null;
	}

	/**
	 * Returns the decoder's current OSD time in the shared mOSDTime, or null without a port or on
	 * SDK failure. The player's month is 1-based and is shifted to Calendar's 0-based month. set()
	 * leaves the millisecond field as it was.
	 */
	public Calendar getOSDTime() {
		if (null == mPlaySDK || mPlayPort < 0) {
			LogUtil.errorLog(TAG, "getOSDTime failed " + mPlayPort);
			return null;
		}

		Player.MPSystemTime systemTime = new Player.MPSystemTime();
		if (!mPlaySDK.getSystemTime(mPlayPort, systemTime)) {
			LogUtil.errorLog(TAG, "getOSDTime failed getSystemTime");
			return null;
		}

		mOSDTime.set(systemTime.year, systemTime.month - 1, systemTime.day, systemTime.hour, systemTime.min, systemTime.sec);
		return mOSDTime;
	}

	/**
	 * Unlike getOSDTime it checks neither the port nor the SDK's result.
	 */
	public Player.MPSystemTime getCurrentPlayTime() {
		mPlaySDK.getSystemTime(mPlayPort, mPlayBackSystemTime);
		return mPlayBackSystemTime;
	}

	/**
	 * 播放截图
	 * 
	 * @param outputFile
	 *            文件全路径
	 * @return
	 */
	public boolean capturePictrue(File outputFile) {
		// Sizes the buffer as width*height*3/2; 1280x720 gives 1,382,400 bytes. The JPEG is
		// encoded into that buffer, and the file receives all bufferlen bytes of picBuf. It
		// returns false without a port, on encode failure or on any file error.
		if (-1 == mPlayPort) {
			return false;
		}

		// play sdk get picture
		Player.MPInteger width = new Player.MPInteger();
		Player.MPInteger height = new Player.MPInteger();
		mPlaySDK.getPictureSize(mPlayPort, width, height);

		Player.MPInteger buflen = new Player.MPInteger();
		int bufferlen = width.value * height.value * 3 / 2;
		byte[] picBuf = new byte[bufferlen];

		// 截图流程
		if (!mPlaySDK.getJPEG(mPlayPort, picBuf, bufferlen, buflen)) {
			return false;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outputFile);
			fos.write(picBuf, 0, bufferlen);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 截图流程 END
		return true;
	}

	/**
	 * Applies the surface to an open port at once and keeps it for the next openPlayer and for
	 * setDisplayRegion.
	 */
	public void setPlaySurface(SurfaceHolder surface) {
		if (-1 != mPlayPort && null != mPlaySDK) {

			mPlaySDK.setVideoWindow(mPlayPort, 0, surface);
		}

		mPlaySurface = surface;
	}

	public SurfaceHolder getPlaySurface() {
		return mPlaySurface;
	}

	/**
	 * 流量
	 * 
	 * @return
	 */
	public long getStreamFlow() {
		// Bytes counted from CAS data callbacks since construction or the last resetStreamFlow.
		return mStreamFlow;
	}

	/**
	 * 重置流量值
	 */
	public void resetStreamFlow() {
		mStreamFlow = 0;
	}

	// 录像保存相关

	/**
	 * 开始回放数据回调
	 * 
	 * @param cb
	 *            回调对象
	 * @throws InnerException
	 */
	public void startRecord(StreamConvertCB.OutputDataCB cb) throws InnerException {
		// Only arms recording: the converter is created by saveRecord on the next data callback. A
		// second call while recording throws.
		if (mIsRecord == 1) {
			throw new InnerException("is recording");
		}

		outputDataCB = cb;
		outputPath = null;

		mIsRecord = 1;
	}

	/**
	 * 开始回放存储保存为文件
	 * 
	 * @param path
	 *            回调文件路径
	 * @throws InnerException
	 */
	public void startRecord(String path) throws InnerException {
		// Same as the callback variant, but the converter writes to path. An empty path makes
		// startSave fail and saveRecord send 213.
		if (mIsRecord == 1) {
			throw new InnerException("is recording");
		}

		outputDataCB = null;
		outputPath = path;

		mIsRecord = 1;
	}

	/**
	 * 抓图
	 * 
	 * @param dirPath
	 *            目录路径
	 * @param mPicFileName
	 *            文件名
	 */
	public void capturePictrue(String dirPath, String mPicFileName, Resources res, int screenWidth) throws InnerException, PlaySDKException {
		// Like the file variant, but size and JPEG failures throw with the player error plus
		// 320000. An allocation failure becomes InnerException. Utils saves only the buflen bytes
		// of the encoded JPEG.
		if (-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		}
		// play sdk get picture
		Player.MPInteger width = new Player.MPInteger();
		Player.MPInteger height = new Player.MPInteger();
		if (!mPlaySDK.getPictureSize(mPlayPort, width, height)) {
			throw new PlaySDKException("play sdk get pic size fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}

		Player.MPInteger buflen = new Player.MPInteger();
		LogUtil.debugLog("picsize", "width:" + width.value);
		LogUtil.debugLog("picsize", "height" + height.value);

		int bufferlen = width.value * height.value * 3 / 2;
		byte[] picBuf = null;
		try {
			picBuf = new byte[bufferlen];
		} catch (OutOfMemoryError e) {
			throw new InnerException("OutOfMemoryError ");
		}

		// 截图流程
		boolean bres = mPlaySDK.getJPEG(mPlayPort, picBuf, bufferlen, buflen);
		LogUtil.debugLog("capturePictrue", "bufSize=" + bufferlen);
		LogUtil.debugLog("capturePictrue", "JPEGSize=" + buflen.value);
		if (!bres) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}
		Utils.saveCapturePictrue(dirPath, mPicFileName, picBuf, buflen.value, width.value, height.value, res, screenWidth);

	}

	/**
	 * Returns the whole width*height*3/2 buffer; the JPEG length reported by the SDK is not passed
	 * back.
	 */
	public byte[] capturePictrue() throws InnerException, PlaySDKException {
		if (-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		}
		// play sdk get picture
		Player.MPInteger width = new Player.MPInteger();
		Player.MPInteger height = new Player.MPInteger();
		if (!mPlaySDK.getPictureSize(mPlayPort, width, height)) {
			throw new PlaySDKException("play sdk get pic size fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}

		Player.MPInteger buflen = new Player.MPInteger();
		LogUtil.debugLog("picsize", "width:" + width.value);
		LogUtil.debugLog("picsize", "height" + height.value);

		int bufferlen = width.value * height.value * 3 / 2;
		byte[] picBuf = null;
		try {
			picBuf = new byte[bufferlen];
		} catch (OutOfMemoryError e) {
			throw new InnerException("OutOfMemoryError ");
		}

		// 截图流程
		boolean bres = mPlaySDK.getJPEG(mPlayPort, picBuf, bufferlen, buflen);
		LogUtil.debugLog("capturePictrue", "bufSize=" + bufferlen);
		LogUtil.debugLog("capturePictrue", "JPEGSize=" + buflen.value);
		if (!bres) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}
		return picBuf;
	}

	/**
	 * 停止录像
	 */
	public void stopRecord() {
		// Clears the flag before stopping the converter so data callbacks stop feeding it, then
		// drops both targets.
		LogUtil.debugLog(TAG, "play back stopRecord");

		if (mIsRecord == 0) {
			return;
		}
		mIsRecord = 0;

		// stop sava
		stopSave();
		// set null
		outputDataCB = null;
		outputPath = null;
	}

	/**
	 * RTSP data callback. Any block resets the RTSP reconnect counter. Type 1 is stored as the
	 * header and reopens the decoder; every other type is treated as body data. Abort is checked
	 * again after decoding so no block is recorded once aborted. These bytes are not added to
	 * mStreamFlow.
	 */
	@Override
	public void onDataCallBack(int sessionHandle, int dataType, byte[] data, int size, int session, int stramID,
			int timeStamp) {
		if (mAbort) {
			return;
		}
		LogUtil.verboseLog(TAG, "onDataCallBack handle:" + sessionHandle + ", dataType:" + dataType + ", len:" + size);
		mRtspReconn = 0;
		switch (dataType) {
		case 1:
			this.mHikHeader = data;
			this.mHeaderLen = size;

			if (!processStreamHeader(data, size)) {
				LogUtil.errorLog(TAG, "error:" + (mRtspEngineHandle.getLastError() + 340000));
			} else {
				LogUtil.debugLog(TAG, "MediaPlayer Header success!");
			}

			break;

		default:
			processStreamData(data, size);
			break;
		}

		if (mAbort) {
			return;
		}

		saveRecord(data, size);
	}

	/**
	 * With no converter yet, szBuffer must be the stream header. The converter is created from it,
	 * given the same key choice as openPlayer, and started toward the callback or the path. The
	 * data of that callback is not fed in; input starts with the next block. Any failure releases
	 * the converter and leaves mTransHandle at -1.
	 */
	public boolean startSave(byte[] szBuffer, int nSize) {
		// 1、 获取视频格式转化对象
		if (-1 == mTransHandle) {
			mTransHandle = mStreamConvert.Create(szBuffer, nSize, 5);
			if (-1 == mTransHandle) {
				LogUtil.debugLog(TAG, "StreamConvert Create failed!");
				return false;
			}

			if (mPlayBackType == 5) {
				// 2、 设置加密算法 云回放
				String cloudPasswod = mRemotePlayBackFile.getCloudFile().getKeyChecksum();
				if (!TextUtils.isEmpty(cloudPasswod)) {
					String password = mDeviceInfoEx.getPassword();
					String localPwMd5 = MD5Util.getMD5String(MD5Util.getMD5String(password));
					String safePwd = mDeviceInfoEx.getCloudSafeModePasswd();
					String safePwdMd5 = MD5Util.getMD5String(MD5Util.getMD5String(safePwd));
					if (!TextUtils.isEmpty(password) && localPwMd5.equalsIgnoreCase(cloudPasswod)) {
						byte[] key = password.getBytes();
						if (!mStreamConvert.SetEncryptKey(mTransHandle, 1, key, key.length * 8)) {
							if (!mStreamConvert.Release(mTransHandle)) {
								LogUtil.debugLog(TAG, "StreamConvert Release fail");
							}
							mTransHandle = -1;
							return false;
						}
					} else if (!TextUtils.isEmpty(safePwd) && safePwdMd5.equalsIgnoreCase(cloudPasswod)) {

						byte[] key = safePwd.getBytes();
						if (!mStreamConvert.SetEncryptKey(mTransHandle, 1, key, key.length * 8)) {
							if (!mStreamConvert.Release(mTransHandle)) {
								LogUtil.debugLog(TAG, "StreamConvert Release fail");
							}
							mTransHandle = -1;
							return false;
						}

					} else {
						// 发送广播密码错误
						sendMessage(209, 0, 0);

					}
				}
			} else {
				if (mDeviceInfoEx.getIsEncrypt() == 1 && mDeviceInfoEx.getPassword() != null) {
					byte[] key = mDeviceInfoEx.getPassword().getBytes();
					if (!mStreamConvert.SetEncryptKey(mTransHandle, mDeviceInfoEx.getIsEncrypt(), key, key.length * 8)) {
						if (!mStreamConvert.Release(mTransHandle)) {
							LogUtil.debugLog(TAG, "StreamConvert Release fail");
						}
						mTransHandle = -1;
						return false;
					}
				}
				if (mSubordinateDeviceInfoEx != null && mSubordinateDeviceInfoEx.getIsEncrypt() == 1
						&& mSubordinateDeviceInfoEx.getPassword() != null) {
					byte[] key = mSubordinateDeviceInfoEx.getPassword().getBytes();
					if (!mStreamConvert.SetEncryptKey(mTransHandle, mSubordinateDeviceInfoEx.getIsEncrypt(), key, key.length * 8)) {
						if (!mStreamConvert.Release(mTransHandle)) {
							LogUtil.debugLog(TAG, "msubordinateDeviceInfoEx StreamConvert Release fail");
						}
						mTransHandle = -1;
						return false;
					}
				}
			}

			// 3、启动转封装
			boolean bIsStart = false;

			// With neither target set, bIsStart stays false and creation fails.
			if (outputDataCB != null) // callback
			{
				LogUtil.debugLog(TAG, "registerDataCb return + " + mStreamConvert.RegisterOutputDataCB(mTransHandle, outputDataCB, null));
				bIsStart = mStreamConvert.Start(mTransHandle, null, null);

			} else if (outputPath != null && outputPath.length() > 0) {
				// path
				bIsStart = mStreamConvert.Start(mTransHandle, null, outputPath);

			}

			if (!bIsStart) {
				// 启动失败，释放转封装
				if (!mStreamConvert.Release(mTransHandle)) {
					LogUtil.debugLog(TAG, "StreamConvert Release fail");
				}
				mTransHandle = -1;

				LogUtil.debugLog(TAG, "StreamConvert start failed");
				return false;
			}
			return true;
		} else {
			return inputData(szBuffer, nSize);
		}
	}

	/**
	 * <pre>
	 *  视频输入转封装库
	 * </pre>
	 * 
	 * @param szBuffer
	 * @param nSize
	 * @return
	 */
	private boolean inputData(byte[] szBuffer, int nSize) {
		// 2、 送视频数据
		if (0 <= mTransHandle && !mStreamConvert.InputData(mTransHandle, 0, szBuffer, nSize)) {
			// A handle below 0 is reported as success without sending anything.
			return false;
		}
		return true;
	}

	/**
	 * While recording, the first call builds the converter from the stored header and later calls
	 * feed data. A failed creation leaves mTransHandle at -1, so every following block tries again
	 * and sends 213 on each failure.
	 */
	private void saveRecord(byte[] data, int size) {
		if (mIsRecord != 1) {
			return;
		}

		if (-1 == mTransHandle) {
			LogUtil.debugLog(TAG, "startSave");
			if (!startSave(mHikHeader, mHeaderLen)) {
				// 转封装错误
				sendMessage(213, 0, 0);
			}
		} else {
			if (!startSave(data, size)) {
				// 转封装错误
				sendMessage(213, 0, 0);
			}
		}
	}

	/**
	 * A failed Stop is retried once after 100 ms. Release and the reset to -1 happen either way,
	 * and true is always returned.
	 */
	private boolean stopSave() {
		// 检测转封装是否开启，如果开启关闭并释放资源
		// 1、关闭并销毁转封装
		if (0 <= mTransHandle) {
			if (!mStreamConvert.Stop(mTransHandle)) {
				LogUtil.debugLog(TAG, "StreamConvert Stop fail");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mStreamConvert.Stop(mTransHandle);
			}
			if (!mStreamConvert.Release(mTransHandle)) {
				LogUtil.debugLog(TAG, "StreamConvert Release fail");
			}
			mTransHandle = -1;

		}

		return true;
	}

	/**
	 * RTSP message callback, ignored after abort or when stopped. Message 258 is reported as 208
	 * with 340000 added (340258). Message 256 starts the finish check with code 340000, so 201 is
	 * sent once the buffer drains.
	 */
	@Override
	public void onMessageCallBack(int sessionHandle, int messageId, int argv1, int argv2, int argv3) {
		LogUtil.verboseLog(TAG, "onMessageCallBack->opt:" + messageId + "|param1:" + argv1 + "|param2:" + argv2 + "|param3:" + argv3);

		if (mAbort) {
			return;
		}

		if (mPlayStat == STAT_STOP) {
			return;
		}
		if (messageId == 258) {

			// rtsp异常代码处理与cas不同
			sendMessage(208, messageId + 340000, 0);
		} else if (messageId == 256) {
			checkPlayBackFinish(340000);
			return;
		}

	}

	/**
	 * Zooms the decoder output to match a view rectangle. Port and state must be PLAY or PAUSE.
	 * Without bRecover the region is first reset to the full picture. The source rectangle then
	 * scales the picture by original width over current width and offsets it by the scaled
	 * distance the view moved.
	 */
	public void setDisplayRegion(boolean bRecover, CustomRect originalRect, CustomRect currentRect) throws PlaySDKException, InnerException {
		if (-1 == mPlayPort) {
			throw new InnerException("play port == " + mPlayPort);
		}

		if (1 != mPlayStat && 2 != mPlayStat) {
			throw new InnerException("mPlayStat = " + mPlayStat);
		}

		if (!bRecover) {
			if (!mPlaySDK.setDisplayRegion(mPlayPort, 0, null, mPlaySurface, 1)) {
				throw new PlaySDKException("play sdk get jpeg fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
			}
		}

		if (null == originalRect || null == currentRect) {
			throw new InnerException("original/current is null");
		}

		// 首先计算浏览的区域比例
		// 得到当前图片的宽高
		Player.MPInteger width = new Player.MPInteger();
		Player.MPInteger height = new Player.MPInteger();
		if (!mPlaySDK.getPictureSize(mPlayPort, width, height)) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}
		// 要浏览的宽高占原始的宽高比例
		float ratioTemp = (float) (originalRect.getWidth() * 1.0 / currentRect.getWidth());
		float destWidth = width.value * ratioTemp;
		float destHeight = ratioTemp * height.value;

		// 比率：左移的距离 / 当前宽度
		double moveLeftTemp = width.value * Math.abs(currentRect.getLeft() - originalRect.getLeft());
		float moveLeft = (float) (moveLeftTemp * 1.0 / currentRect.getWidth());
		// 比率：上移的距离 / 当前高度
		double moveUpTemp = height.value * Math.abs(currentRect.getTop() - originalRect.getTop());
		float moveUp = (float) (moveUpTemp * 1.0 / currentRect.getHeight());

		Player.MPRect imgRect = new Player.MPRect();
		imgRect.left = 0;
		imgRect.top = 0;
		imgRect.right = width.value;
		imgRect.bottom = height.value;

		Player.MPRect m_cSrcRect = new Player.MPRect();
		m_cSrcRect.left = (int) moveLeft;
		m_cSrcRect.top = (int) moveUp;
		m_cSrcRect.right = (int) (destWidth + moveLeft);
		m_cSrcRect.bottom = (int) (destHeight + moveUp);
		// The computed rectangle is passed to judgeRect together with the full picture rectangle
		// before it is applied.
		CustomRect.judgeRect(imgRect, m_cSrcRect);
		if (!mPlaySDK.setDisplayRegion(mPlayPort, 0, m_cSrcRect, mPlaySurface, 1)) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}

	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Messages carry the code in what and up to two integer arguments. With no handler set they
	 * are dropped, so start and stop still work without a UI.
	 */
	private void sendMessage(int cmd, int arg1, int arg2) {
		if (mHandler == null) {
			return;
		}

		Message msg = mHandler.obtainMessage();
		msg.what = cmd;
		msg.arg1 = arg1;
		msg.arg2 = arg2;

		mHandler.sendMessage(msg);
	}

	/**
	 * Stores the consumer; no method in this class reads it.
	 */
	public void setBackDataConsumer(EZPlaybackDataConsumer dataConsumer) {
		mDataConsumer = dataConsumer;
	}

	/**
	 * P2P status reports from the CAS client are ignored.
	 */
	@Override
	public void onP2PStatus(int arg0, int arg1) {
	}

}

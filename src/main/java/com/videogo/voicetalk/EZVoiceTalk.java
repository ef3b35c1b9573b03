/*
 * Runs two-way voice talk with a device over one of two links: a CAS session for play types 1 and
 * 4, or a TTS talk handle for play types 2 and 3. A start method checks its input and opens the
 * link, which also picks the codec. It then opens the audio engine, first for recording (encode)
 * and then for playback (decode). Recorded frames go out through sendVoiceData, and remote frames
 * from either onDataCallBack are played by processRemoteVoiceData. mIsTalking and mStoped gate the
 * data and message paths, and mCmdType decides whether outgoing audio is real or zero-filled. Link
 * errors and a watchdog timer restart the talk on a single-thread executor up to two times, after
 * which errors go to the Handler given to setHandler.
 */
package com.videogo.voicetalk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hik.CASClient.CASClient;
import com.hik.CASClient.CASClientCallback;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.TTSClient.TTSClient;
import com.hik.TTSClient.TTSClientCallback;
import com.hikvision.audio.AudioCodecParam;
import com.hikvision.audio.AudioEngine;
import com.hikvision.audio.AudioEngineCallBack;
import com.videogo.camera.CameraInfoEx;
import com.videogo.common.PlayTimeInfo;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.TTSClientSDKException;
import com.videogo.main.AppManager;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the callbacks of both links and of the audio engine, so this one object receives
 * remote audio, link messages, captured and recorded frames, and engine errors.
 */
public class EZVoiceTalk implements CASClientCallback , AudioEngineCallBack.CaptureDataCallBack, AudioEngineCallBack.ErrorInfoCallBack, AudioEngineCallBack.RecordDataCallBack ,TTSClientCallback {

    /**
     * 对讲超时时间  秒
     */
    private static final int VOICE_CONNECT_TIMEOUT = 10;

    private static final String TAG = "EZVoiceTalk";

    private AudioCodecParam mAudioCodecParam;

    private AudioEngine mAudioEngine;

    /**
     * Set to true only after a start method has started playback, and cleared first thing by both
     * stop methods; while it is false, outgoing and incoming audio are dropped.
     */
    private boolean mIsTalking;

    private CASClient mCASClient;

    private TTSClient mTTSClient;

    /**
     * -1 means there is no CAS session; startCasVoiceCom reuses a handle that is not -1 instead of
     * creating another one.
     */
    private int mSessionHandle;
    /**
     * 0 means there is no TTS talk handle, and it is tested the same way by startTtsVoiceCom,
     * sendVoiceData and stopTtsVoiceCom.
     */
    private int mTTSHandle;

    /**
     * Chooses the link everywhere: 1 or 4 selects CAS, 2 or 3 selects TTS, and any other value
     * makes sendVoiceData and handleRestartVoiceTalk do nothing.
     */
    private int mRealPlayType;

    private Handler mHandler;

    /**
     * Holds 16896 while pressed or 16897 while released; while released, sendVoiceData zero-fills
     * each outgoing frame.
     */
    private int mCmdType;

    /**
     * The last command state that sendVoiceData has passed on; it is reset to 0 on start so that
     * the first frame after a start or a change differs from mCmdType.
     */
    private int mCurrentCmdType;

    /**
     * An external stop flag; the start methods check it between stages and return without
     * throwing, so a caller must not read a normal return as a started talk.
     */
    private boolean mStoped;

    private CameraInfoEx mCameraInfoEx;

    private DeviceInfoEx mDeviceInfoEx;

    private ST_STREAM_INFO mStreamInfo;

    private String mTTSUrl;

    private boolean mReportTalkVolume;

    /**
     * Flipped on every capture callback, so only every other captured frame is measured for
     * volume.
     */
    private boolean mProcessAudio;

    private ExecutorService mSingleThreadExecutor;

    private EZVoiceTalkManager voiceTalkManager;

    /**
     * Counts restart attempts; any remote frame resets it to 0, and once it reaches 2 errors are
     * posted instead of restarting.
     */
    private int mRetryCount;

    private Context mContext;

    private PlayTimeInfo mPlayTimeInfo;


    /**
     * 重连超时
     */
    private Timer mReconnTimer;
    private TimerTask mReconnTimerTask;
    /**
     * Seconds counted by the reconnect timer since the last remote frame, reset by each frame in
     * processRemoteVoiceData.
     */
    private int mReconn;

    private Timer mUpdateTimer;
    private TimerTask mUpdateTimerTask;

    private byte[]  data = new byte[252];
    private int  len = 252;

    /**
     * Takes the shared CAS and TTS clients from AppManager and sets default codec values (type 2,
     * 8000 Hz, 32000 bit/s). getCasAudioCodecType or getTtsAudioCodecType overwrites these from
     * the link's reply before the engine uses them.
     */
    public EZVoiceTalk(Context context, EZVoiceTalkManager manager) {
        mAudioCodecParam = null;
        mAudioEngine = null;
        mIsTalking = false;
        mCASClient = null;
        mTTSClient = null;
        mSessionHandle = -1;
        mTTSHandle = 0;
        mRealPlayType = 0;
        mHandler = null;
        // Starts in the released state, so outgoing frames are silenced until a press or an
        // always-open device sets 16896.
        mCmdType = 16897; // 0x4201
        mCurrentCmdType = 0;
        mStoped = false;
        mCameraInfoEx = null;
        mDeviceInfoEx = null;
        mStreamInfo = null;
        mTTSUrl = null;
        mReportTalkVolume = false;
        mProcessAudio = true;
        mSingleThreadExecutor = null;
        voiceTalkManager = null;
        mRetryCount = 0;
        mContext = null;
        mPlayTimeInfo = null;
        mReconnTimer = null;
        mReconnTimerTask = null;
        mReconn = 0;

        mUpdateTimer = null;
        mUpdateTimerTask = null;
        mContext = context;
        voiceTalkManager = manager;

        mCASClient = AppManager.getInstance().getCASClientSDKInstance();
        mTTSClient = AppManager.getInstance().getTTSClientSDKInstance();

        mAudioCodecParam = new AudioCodecParam();
        mAudioCodecParam.nCodecType = 2;
        mAudioCodecParam.nBitWidth = 2;
        mAudioCodecParam.nSampleRate = 8000;
        mAudioCodecParam.nChannel = 2;
        mAudioCodecParam.nBitRate = 32000;
        mAudioCodecParam.nVolume = 100;

        mAudioEngine = new AudioEngine(3);

        mPlayTimeInfo = new PlayTimeInfo();
    }

    public PlayTimeInfo getPlayTimeInfo() {
        return mPlayTimeInfo;
    }

    @Override
    public void onRecordDataCallBack(byte[] data, int size) { // 录音回调到达后对回调到的数据发送
        if (mStoped || !mIsTalking) {
            LogUtil.debugLog(TAG, "onRecordDataCallBack return");
            return;
        }
        LogUtil.infoLog(TAG, "onRecordDataCallBack len:" + size);
        LogUtil.infoLog(TAG, "onRecordDataCallBack data:" + data[0] + data[1] + data[2] + data[3]);
        sendVoiceData(data, size);
    }

    @Override
    public void onCaptureDataCallBack(byte[] data, int size) {
        if (!mReportTalkVolume) {
            return;
        }
        if (mProcessAudio) {
            processLocalAudioData(data, size);
            mProcessAudio = false;
        } else {
            mProcessAudio = true;
        }
    }

    @Override
    public void onErrorInfo(String errorCode, String errorInfo) {
        LogUtil.errorLog(TAG, "onErrorInfo:" + errorCode + "," + errorInfo);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setReportTalkVolume(boolean reportTalkVolume) {
        mReportTalkVolume = reportTalkVolume;
    }

    /**
     * When getSupportTalk is 1, mCmdType keeps the pressed value set at start. For other devices,
     * each known play type maps a press to 16896 and a release to 16897. A null device or an
     * unknown play type leaves mCmdType unchanged. The new state reaches the device with the next
     * frame sent by sendVoiceData.
     */
    public void setVoiceTalkStatus(boolean isEnable) { // 按下按钮的逻辑，对讲和关闭只区分了是cas还是tts,其他的区分方式为是否支持按下按钮或抬起按钮
        if (mDeviceInfoEx != null) {
            if (mDeviceInfoEx.getSupportTalk() != 1) { // 1 代表常开对讲，不区分按下抬起
                switch (mRealPlayType) {
                    default:
                        break;
                    case 2:
                    case 3:
                        if (isEnable) { // 按下
                            mCmdType = 16896; // 0x4200
                        } else { // 抬起
                            mCmdType = 16897; // 0x4201
                        }
                        break;
                    case 1:
                    case 4:
                        if (isEnable) { // 按下
                            mCmdType = 16896;
                        } else { // 抬起
                            mCmdType = 16897;
                        }
                        break;
                }
            }
        }
        LogUtil.infoLog(TAG, "setVoiceTalkButton mCmdType:" + mCmdType);
    }

    /**
     * Setting true makes pending start steps return early, makes the callbacks drop data and makes
     * the reconnect timer stop on its next tick; it does not close the link, so a stop method is
     * still needed.
     */
    public void setStopStatus(boolean status) {
        LogUtil.infoLog(TAG, "setStopStatus:" + status);
        mStoped = status;
    }

    /**
     * Works in a fixed order: check input, store state, choose the first command, open the CAS
     * link (which sets the codec), set up recording, set up playback, and finally set mIsTalking.
     * Once the link is open, any engine failure closes the engine and the session before throwing:
     * 400027 for open, 400026 for recording and 400016 for playback, with the engine's code as the
     * message.
     */
    public void startCasVoiceTalk(CameraInfoEx cameraInfoEx, DeviceInfoEx deviceInfoEx,
                                  ST_STREAM_INFO streamInfo, int realPlayType) throws InnerException, CASClientSDKException {

        if (mIsTalking) {
            throw new InnerException("mIsTalking is true", 400025);
        }

        if (cameraInfoEx == null) {
            throw new InnerException("cameraInfoEx == null", 400025);
        }

        // Only play types 1 and 4 are CAS; types 2 and 3 must go through startTtsVoiceTalk.
        if ((realPlayType != 1) && (realPlayType != 4)) {
            throw new InnerException("realPlayType is " + realPlayType,
                    400025);
        }

        mCameraInfoEx = cameraInfoEx;
        mDeviceInfoEx = deviceInfoEx;
        mRealPlayType = realPlayType;
        mStreamInfo = streamInfo;

        // 常开模式
        if (mDeviceInfoEx.getSupportTalk() == 1) {
            // Always-open devices start pressed so that real audio flows at once; others start
            // released and send silent frames until setVoiceTalkStatus(true).
            mCmdType = 16896;
        } else {
            mCmdType = 16897;
        }

        mCurrentCmdType = 0;

        // mStoped is checked before each blocking stage, so a stop that arrives during the link
        // setup skips the engine entirely.
        if (mStoped) {
            return;
        }

        // Must run before setAudioParam, because the link's reply sets the codec fields in
        // mAudioCodecParam that the engine is then given.
        startCasVoiceCom(); // 启动CAS流程，建立会话，申请语音对讲流

        if (mStoped) {
            return;
        }



        if (mAudioEngine == null) {
            // 语音对讲引擎未初始化
            throw new InnerException("AudioEngine not init", 400029);
        }

        int errorCode = mAudioEngine.open();
        if (errorCode != 0) {
            closeAudioEngine();
            stopCasVoiceCom();
            throw new InnerException(String.valueOf(errorCode), 400027); // AudioEngine.Open fail
        }

        LogUtil.infoLog(TAG, "startCasVoiceTalk setAudioParam");
        mAudioEngine.setAudioParam(mAudioCodecParam, 1 /* encode */);

        LogUtil.infoLog(TAG, "startCasVoiceTalk setAudioCallBack");

        // The engine error codes are chained: each step runs only while errorCode is still 0, so
        // the first failure skips the remaining steps and falls into the single check below.
        errorCode = mAudioEngine.setAudioCallBack(this, 2);
        if (errorCode == 0) {
            errorCode = mAudioEngine.setAudioCallBack(this, 3);
        }

        if (errorCode == 0) {
            LogUtil.infoLog(TAG, "startCasVoiceTalk startRecord");

            errorCode = mAudioEngine.startRecord();
        }

        if (errorCode != 0) {
            closeAudioEngine();
            stopCasVoiceCom();
            throw new InnerException(String.valueOf(errorCode), 400026);
        }

        // A stop at this point returns with recording running and mIsTalking still false, so
        // recorded frames are dropped by sendVoiceData.
        if (mStoped) {
            return;
        }

        if (errorCode == 0) {
            errorCode = mAudioEngine.setAudioParam(mAudioCodecParam, 2 /* decode */);
        }

        if (errorCode == 0) {
            errorCode = mAudioEngine.setAudioCallBack(this, 4);
        }

        if (errorCode == 0) {
            LogUtil.infoLog(TAG, "startCasVoiceTalk startPlay");

            errorCode = mAudioEngine.startPlay();
        }

        if (errorCode != 0) {
            closeAudioEngine();
            stopCasVoiceCom();
            throw new InnerException(String.valueOf(errorCode), 400016);
        }

        // Only from this point do the data and message callbacks pass anything through.
        mIsTalking = true;
        return;
    }

    @Override
    public void onDataCallBack(int sessionHandle, int size, int dataType,
                               byte[] data, int length) { // 语音数据回调
        LogUtil.infoLog(TAG, "onDataCallBack:" + sessionHandle + ", "
                + dataType + ", " + length);
        if (dataType == 3)
        {
            processRemoteVoiceData(data, length);
        }
    }

    @Override
    public void onMessageCallBack(int sessionHandle, int msgType, int userType,
                                  int errType, int reserved, int param5) { // 消息回调
        LogUtil.infoLog(TAG, "onMessageCallBack:" + sessionHandle + ", "
                + msgType + ", " + errType + ", " + reserved + ", " + param5);
        if (mStoped || !mIsTalking) {
            return;
        }

        if (msgType == 20) { // 语音对讲状态消息
            if (errType == 0) {
                sendMessage(114, 380127, 0, String.valueOf(reserved));
            } else if ((errType == 101) || (errType == 103) || (errType == 102)) {
                // 对讲链路异常
                if (mRetryCount >= 2) {
                    // 超过允许的次数抛出错误信息
                    sendMessage(114, errType + 382000, mRetryCount,
                            String.valueOf(reserved));
                } else {
                    handleRestartVoiceTalk();
                }
            }
        }

    }

    /**
     * Runs the restart on a single-thread executor created on first use, so it stays off the
     * callback or timer thread and restarts run one at a time. It stops the current link, waits
     * one second, counts the retry and asks the manager to start again. A start failure is posted
     * as what 114 with the exception's error code.
     */
    private void handleRestartVoiceTalk() {
        if (mSingleThreadExecutor == null) {
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                switch (mRealPlayType) {
                    default:
                        break;
                    case 2:
                    case 3: {
                        // stop
                        stopTtsVoiceTalk();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // start
                        mRetryCount++;
                        try {
                            voiceTalkManager.startRtspVoiceTalk();
                        } catch (BaseException e) {
                            e.printStackTrace();
                            sendMessage(114, e.getErrorCode(), mRetryCount, null);
                        }
                    }
                    break;
                    case 1:
                    case 4: {
                        // stop
                        stopCasVoiceTalk();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // start
                        mRetryCount++;
                        try {
                            voiceTalkManager.startCasVoiceTalk();
                        } catch (BaseException e) {
                            e.printStackTrace();
                            sendMessage(114, e.getErrorCode(), mRetryCount, null);
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * Follows the same order and error codes as startCasVoiceTalk, but accepts only play types 2
     * and 3, stores the TTS URL and opens a TTS talk instead of a CAS session.
     */
    public void startTtsVoiceTalk(CameraInfoEx cameraInfoEx,
                                  DeviceInfoEx deviceInfoEx, String ttsUrl, int realPlayType)
            throws InnerException, TTSClientSDKException {

        LogUtil.i(TAG," Enter startTtsVoiceTalk  .this:" + this);
        if (mIsTalking) {
            // 正在进行语音对讲
            throw new InnerException("mIsTalking is true", 400025);
        }

        if (cameraInfoEx == null) {
            throw new InnerException("cameraInfoEx == null", 400025);
        }

        if ((realPlayType != 3) && (realPlayType != 2)) {
            throw new InnerException("realPlayType is " + realPlayType,
                    400025);
        }

        mCameraInfoEx = cameraInfoEx;
        mDeviceInfoEx = deviceInfoEx;
        mRealPlayType = realPlayType;

        mTTSUrl = ttsUrl;

        if (mDeviceInfoEx.getSupportTalk() == 1) {
            mCmdType = 16896;
        } else {
            mCmdType = 16897;
        }

        mCurrentCmdType = 0;


        if (mStoped) {
            return;
        }

        startTtsVoiceCom(); // 建立会话，启动语音对讲流拉流链路

        if (mStoped) {
            return;
        }


        int errorCode = mAudioEngine.open();
        if (errorCode != 0) {
            closeAudioEngine();
            stopTtsVoiceCom();
            throw new InnerException(String.valueOf(errorCode), 400027);
        }

        LogUtil.i(TAG," startTtsVoiceTalk setAudioParam .this:" + this);
        mAudioEngine.setAudioParam(mAudioCodecParam, 1 /*encode*/);

        LogUtil.i(TAG," startTtsVoiceTalk setAudioCallBack .this:" + this);
        errorCode = mAudioEngine.setAudioCallBack(this, 2);
        if ( errorCode == 0) {
            errorCode = mAudioEngine.setAudioCallBack(this, 3);
        }

        if ( errorCode == 0) {
            LogUtil.infoLog(TAG, "startTtsVoiceTalk startRecord");
            errorCode = mAudioEngine.startRecord();
        }

        if ( errorCode != 0) {
            closeAudioEngine();
            stopTtsVoiceCom();
            throw new InnerException(String.valueOf(errorCode), 400026);
        }

        if (mStoped) {
            return;
        }

        if ( errorCode == 0) {
            errorCode = mAudioEngine.setAudioParam(mAudioCodecParam, 2 /* decode */);
        }

        if ( errorCode == 0) {
            errorCode = mAudioEngine.setAudioCallBack(this, 4);
        }

        if ( errorCode == 0) {
            LogUtil.infoLog(TAG, "startTtsVoiceTalk startPlay");
            errorCode = mAudioEngine.startPlay();
        }

        if ( errorCode != 0) {
            closeAudioEngine();
            stopTtsVoiceCom();
            throw new InnerException(String.valueOf(errorCode), 400016);
        }

        mIsTalking = true;
        return;
    }

    @Override
    public void onDataCallBack(byte[] dataBuf, int len) { // 语音数据回调
        LogUtil.infoLog(TAG, "onDataCallBack:" + len);
        processRemoteVoiceData(dataBuf, len);
    }

    @Override
    public void onMessageCallBack(int result) { // 消息回调
        if (mStoped || !mIsTalking) {
            return;
        }

        final int ERR_START_TTS_TALK_START = 360007;

        result = 360000 + result;

        if (mRetryCount < 2 && result != ERR_START_TTS_TALK_START) {
            handleRestartVoiceTalk();
        }
        else {
            sendMessage(114, result, mRetryCount, null);
        }
    }


    /**
     * Stops playback, then recording, then closes the engine, whether or not each part had
     * started; the engine object is kept so the next start can open it again.
     */
    private void closeAudioEngine() {
        if (mAudioEngine != null) {
            mAudioEngine.stopPlay();
            mAudioEngine.stopRecord();
            mAudioEngine.close();
        }
    }
    /**
     * Nulls the field so that handleRestartVoiceTalk creates a fresh executor the next time it
     * runs.
     */
    private void shutdownThreadExecutor() {
        if (mSingleThreadExecutor != null) {
            if (mSingleThreadExecutor.isShutdown() == false) {
                mSingleThreadExecutor.shutdown();
            }
            mSingleThreadExecutor = null;
        }
    }

    /**
     * Clears mIsTalking first so that callbacks arriving during teardown are dropped. It then
     * stops the watchdog, the restart executor, the engine and the CAS session. It leaves mStoped
     * and mRetryCount unchanged, and the restart path relies on mRetryCount surviving.
     */
    public void stopCasVoiceTalk() {

        LogUtil.i(TAG," Enter stopCasVoiceTalk  .this:" + this);
        mIsTalking = false;
        stopReconnTimer();

        shutdownThreadExecutor();
        closeAudioEngine();

        stopCasVoiceCom();

    }

    public void stopTtsVoiceTalk() {

        LogUtil.i(TAG," Enter stopTtsVoiceTalk  .this:" + this);
        mIsTalking = false;
        stopReconnTimer();

        shutdownThreadExecutor();
        closeAudioEngine();

        stopTtsVoiceCom();

    }

    /**
     * Resets the retry and watchdog counters and the timing before checking the gate, so any frame
     * from the device counts as a live link even while stopped. Frames that pass the gate and the
     * checks below go to the engine for playback.
     */
    private void processRemoteVoiceData(byte[] data, int size) {
        mRetryCount = 0;
        mReconn = 0;

        mPlayTimeInfo.setBodyTime();
        mPlayTimeInfo.setTotalTime();

        if (mStoped || !mIsTalking) {
            LogUtil.infoLog(TAG, "processRemoteVoiceData return");
            return;
        }

        // Null frames, frames shorter than 4 bytes and frames whose first four bytes are zero are
        // treated as empty and are not played.
        if ((data == null) || (size < 4)
                || ((data[0] == 0) && (data[1] == 0) && (data[2] == 0) && (data[3] == 0))) {
            LogUtil.debugLog(TAG, "processRemoteVoiceData data null");
            return;
        }

        // The watchdog is created on the first accepted frame and then runs on. Each frame resets
        // mReconn to 0, so the watchdog acts only after more than 10 one-second ticks with no
        // frame arriving.
        if (mReconnTimer == null) {
            startReconnTimer();
        }

        if ((mDeviceInfoEx.getSupportTalk() == 3)
                && (mCmdType == 16896)) {
            // 按下状态，不播放设备端的声音
            LogUtil.infoLog(TAG, "processRemoteVoiceData press");

            return;
        }

        LogUtil.infoLog(TAG, "processRemoteVoiceData inputData:" + size + ", " +
                data[0] + data[1] + data[2] + data[3]);

        // A failed engine input is only logged, and the frame is lost.
        int errorCode = mAudioEngine.inputData(data, size);
        if (errorCode != 0) {
            LogUtil.infoLog(TAG, "processRemoteVoiceData fail");
        }
        return;
    }

    /**
     * Measures the volume only while the talk is pressed (16896) and posts what 116 with the
     * volume in arg1.
     */
    private void processLocalAudioData(byte[] data, int size) {
        if (mStoped || !mIsTalking) {
            LogUtil.infoLog(TAG, "processLocalAudioData return");
            return;
        }

        if ((size <= 0) || (data == null)) {
            LogUtil.debugLog(TAG, "processLocalAudioData iDataSize is 0");
            return;
        }

        if (mCmdType == 16896) {
            // 只有对讲情况下才回报
            int volume = Utils.getVoiceVolume(data, size);
            sendMessage(116, volume, 0, null);
        }
        return;
    }

    /**
     * Creates a CAS session only if none exists; client errors are reported as 380000 plus
     * getLastError. If voiceTalkStartEx fails, the session is destroyed so that the next attempt
     * starts fresh. A non-negative return is read as the device's encode type.
     */
    private void startCasVoiceCom() throws CASClientSDKException {
        int errorCode = 0;
        if (mSessionHandle == -1) {
            mSessionHandle = mCASClient.createSession(this);
            errorCode = mCASClient.getLastError() + 380000;
        }

        if (mSessionHandle == -1) {
            throw new CASClientSDKException("startVoiceCom fail", errorCode);
        }

        int leaveMessage = 1;
        int duration = 1;
        int ret = mCASClient.voiceTalkStartEx(mSessionHandle, mStreamInfo,
                leaveMessage, duration);
        errorCode = mCASClient.getLastError() + 380000;
        if (ret < 0) {
            LogUtil.infoLog(TAG, "startVoiceCom->voiceTalkStart:" + errorCode);
            if (mSessionHandle != -1) {
                mCASClient.destroySession(mSessionHandle);
                mSessionHandle = -1;
            }
            // voiceTalkStart Fail
            throw new CASClientSDKException("startVoiceCom fail", errorCode);
        }

        this.getCasAudioCodecType(ret);
        mPlayTimeInfo.setRequestTime();
    }


    /**
     * Maps the device's encode type to engine settings: 2 gives codec 1 at 8000 Hz and 32000
     * bit/s, 7 gives codec 6 at 16000 Hz and 64000 bit/s, and any other value gives codec 2 at
     * 8000 Hz and 32000 bit/s. The channel and bit-width values from the constructor are left
     * unchanged.
     */
    private void getCasAudioCodecType(int nEncodeType) {

        LogUtil.infoLog(TAG, "getCasAudioCodecType encodeType:" + nEncodeType);
        switch (nEncodeType) {
            default:
                mAudioCodecParam.nCodecType = 2;
                mAudioCodecParam.nSampleRate = 8000;
                mAudioCodecParam.nBitRate = 32000;
                break;
            case 2:
                mAudioCodecParam.nCodecType = 1;
                mAudioCodecParam.nSampleRate = 8000;
                mAudioCodecParam.nBitRate = 32000;
                break;
            case 7:
                mAudioCodecParam.nCodecType = 6;
                mAudioCodecParam.nSampleRate = 16000;
                mAudioCodecParam.nBitRate = 64000;
                break;
        }
        LogUtil.infoLog(TAG, "getCasAudioCodecType nCodecType:" + mAudioCodecParam.nCodecType);
    }


    /**
     * Applies the same table as getCasAudioCodecType to the value returned by startTalkEx; for
     * example, 7 selects 16000 Hz and 64000 bit/s.
     */
    private void getTtsAudioCodecType(int nEncodeType) {

        LogUtil.infoLog(TAG, "getTtsAudioCodecType encodeType:" + nEncodeType);
        switch (nEncodeType) {
            default:
                mAudioCodecParam.nCodecType = 2;
                mAudioCodecParam.nSampleRate = 8000;
                mAudioCodecParam.nBitRate = 32000;
                break;
            case 2:
                mAudioCodecParam.nCodecType = 1;
                mAudioCodecParam.nSampleRate = 8000;
                mAudioCodecParam.nBitRate = 32000;
                break;
            case 7:
                mAudioCodecParam.nCodecType = 6;
                mAudioCodecParam.nSampleRate = 16000;
                mAudioCodecParam.nBitRate = 64000;
                break;
        }
        LogUtil.infoLog(TAG, "getTtsAudioCodecType nCodecType:" + mAudioCodecParam.nCodecType);
    }

    /**
     * Creates a talk only if the handle is 0. A handle still 0 afterwards is thrown with code 0.
     * startTalkEx is then called, and any failure destroys the talk before throwing.
     */
    private void startTtsVoiceCom() throws TTSClientSDKException {

        LogUtil.i(TAG, "Enter startTtsVoiceCom  .this:" + this);
        if (mTTSHandle == 0) {
            mTTSHandle = mTTSClient.createTalk(this);
        }


        LogUtil.i(TAG, " startTtsVoiceCom createTalk: mTTSHandle," + mTTSHandle + " .this:" + this);

        if (mTTSHandle == 0) {
            // createTalk fail
            throw new TTSClientSDKException("startTtsVoiceCom fail", 0);
        }

        int errorCode = mTTSClient.startTalkEx(mTTSHandle, mTTSUrl);
        int errCode = 360000 + errorCode;
        LogUtil.i(TAG, " startTtsVoiceCom startTalkEx: errcode," + errCode + " .this:" + this);
        // A return from 0 to 1000 means success and is used as the encode type. Anything else
        // fails with 360000 added; for example, -5 is thrown as 359995.
        if (errorCode < 0 || errorCode > 1000)
        {
            if (mTTSHandle != 0) {
                mTTSClient.destroyTalk(mTTSHandle);
                mTTSHandle = 0;
            }
            // voiceTalkStart Fail
            throw new TTSClientSDKException("startTtsVoiceCom fail" + ":" + mTTSUrl, errCode);
        }

        this.getTtsAudioCodecType(errorCode);
        mPlayTimeInfo.setRequestTime();
    }

    /**
     * Stops the talk, then destroys the session, logging each failure with the 380000 offset. The
     * handle is reset to -1 either way, so a second call does nothing.
     */
    private void stopCasVoiceCom() {

        if ((mSessionHandle != -1) && (mCASClient != null)) {
            if (!mCASClient.voiceTalkStop(mSessionHandle)) {
                int errorCode = mCASClient.getLastError();
                LogUtil.errorLog(TAG, "mCASClient stopVoiceCom fail:" + (380000 + errorCode));
            }

            if (!mCASClient.destroySession(mSessionHandle)) {
                int errorCode = mCASClient.getLastError();
                LogUtil.errorLog(TAG, "mCASClient destroySession fail:" + (380000 + errorCode));
            }
            LogUtil.debugLog(TAG, "mCASClient stopCasVoiceCom OK");
            mSessionHandle = -1;
        }
    }

    /**
     * Stops and destroys the talk, logging each failure, then resets the handle to 0 either way,
     * so repeated calls do nothing.
     */
    private void stopTtsVoiceCom() {

        if ((mTTSHandle != 0) && (mTTSClient != null)) {
            if (!mTTSClient.stopTalk(mTTSHandle)) {
                LogUtil.errorLog(TAG, "mTTSClient stopTalk fail");
            }

            if (!mTTSClient.destroyTalk(mTTSHandle)) {
                LogUtil.errorLog(TAG, "mTTSClient destroyTalk fail");
            }
            LogUtil.debugLog(TAG, "mTTSClient stopRtspVoiceCom OK");
            mTTSHandle = 0;
        }
    }

    /**
     * Sends one frame over the link chosen by mRealPlayType, after the same mStoped and mIsTalking
     * gate the callbacks use.
     */
    private void sendVoiceData(byte[] data, int size) {
        if (mStoped || !mIsTalking) {
            LogUtil.debugLog(TAG, "sendVoiceData return");
            return;
        }

        if ((data == null) || (size < 4)) {
            LogUtil.debugLog(TAG, "sendVoiceData data null");
            return;
        }

        LogUtil.infoLog(TAG, "sendVoiceData nCodecType:" + mAudioCodecParam.nCodecType
                + ", iDataSize:" + size);
        switch (mRealPlayType) {
            default:
                break;
            case 2:
            case 3:
                if ((mTTSClient == null) || (mTTSHandle == 0)) {
                    LogUtil.debugLog(TAG, "sendVoiceData mTTSClient null");
                    return;
                } else {

                    if (mCmdType == 16897) {
                        // Zero-fills the caller's buffer in place, so the device keeps receiving
                        // frames, but silent ones, while released.
                        Arrays.fill(data, (byte) 0);
                        LogUtil.infoLog(TAG, "sendVoiceData fill 0");
                    }
                    // 16640 tags an ordinary frame. On support-talk-3 devices, the first frame
                    // after a press or release carries mCmdType instead. For example, if
                    // mCurrentCmdType is 16897 and mCmdType is 16896, that frame goes out as 16896
                    // and later frames go out as 16640.
                    int cmdType = 16640;
                    if (mDeviceInfoEx.getSupportTalk() == 3) {

                        if (mCurrentCmdType != mCmdType) {
                            // 状态变化时，发送一次当前命令
                            cmdType = mCmdType;
                        }
                    }

                    LogUtil.debugLog(TAG, "sendVoiceData TTSClient.inputAudioDataEx:"+ cmdType + ", "
                            + data[0] + data[1] + data[2] + data[3]);

                    boolean ret = mTTSClient
                            .inputAudioDataEx(mTTSHandle, data, size, cmdType);
                    if (!ret) {
                        LogUtil.infoLog(TAG, "sendVoiceData inputAudioDataEx fail");
                    }

                    // Updated after the send whatever the device mode, so the change is tagged on
                    // one frame only.
                    if (mCurrentCmdType != mCmdType) {
                        mCurrentCmdType = mCmdType;

                        LogUtil.infoLog(TAG, "sendVoiceData inputAudioDataEx mCurrentCmdType:" + mCurrentCmdType);
                    }
                }
                break;
            case 1:
            case 4:
                if ((mCASClient == null) || (mSessionHandle == -1)) {
                    LogUtil.debugLog(TAG, "sendVoiceData mCASClient null");
                    return;
                }

                // Same silencing and tagging rules as the TTS branch, applied to the CAS session.
                if (mCmdType == 16897) {
                    Arrays.fill(data, (byte) 0);
                    LogUtil.infoLog(TAG, "sendVoiceData fill 0");
                }

                int cmdType = 16640;
                if (mDeviceInfoEx.getSupportTalk() == 3) {

                    if (mCurrentCmdType != mCmdType) {
                        // 状态变化时，发送一次当前命令
                        cmdType = mCmdType;
                    }
                }

                LogUtil.debugLog(TAG, "sendVoiceData CASClient.voiceTalkInputDataEx:" + cmdType + ", "
                        + data[0] + data[1] + data[2] + data[3]);

                boolean ret = mCASClient
                        .voiceTalkInputDataEx(mSessionHandle, data, size, cmdType);
                if (!ret) {
                    int errorCode = mCASClient.getLastError();
                    LogUtil.infoLog(TAG, "sendVoiceData voiceTalkInputData:" + (380000 + errorCode));
                }

                if (mCurrentCmdType != mCmdType) {
                    mCurrentCmdType = mCmdType;
                    LogUtil.infoLog(TAG, "sendVoiceData voiceTalkInputData mCurrentCmdType:" + mCurrentCmdType);
                }
                break;
        }
    }


    /**
     * Replaces any running watchdog with one that ticks every second, starting now. It stops
     * itself once mStoped is set. On the 11th tick without a frame it cancels its task and either
     * restarts the talk or, after two retries, posts 114 with 400030. The Timer field stays set,
     * so no new watchdog starts until a stop method clears it.
     */
    private void startReconnTimer() {
        stopReconnTimer();
        mReconnTimer = new Timer();
        mReconnTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.infoLog(TAG, "startReconnTimer mReconn:" + mReconn);
                if (mStoped) {
                    this.cancel();
                    stopReconnTimer();
                    return;
                }

                mReconn++;
                if (mReconn > VOICE_CONNECT_TIMEOUT) {
                    this.cancel();

                    if (mRetryCount >= 2) {
                        // 超过允许的次数抛出错误信息
                        LogUtil.infoLog(TAG, "startReconnTimer mRetryCount:"
                                + mRetryCount);
                        sendMessage(114, 400030, mRetryCount, null);
                    } else {
                        handleRestartVoiceTalk();
                    }
                }
            }
        };
        if ((mReconnTimer != null) && (mReconnTimerTask != null)) {
            mReconnTimer.schedule(mReconnTimerTask, 0, 1000);
        }
    }

    /**
     * Cancels the timer and its task and resets the count; calling it from the timer's own task,
     * as the mStoped branch does, is allowed by java.util.Timer.
     */
    private void stopReconnTimer() {
        LogUtil.debugLog(TAG, "stopReconnTimer");
        if (mReconnTimer != null) {
            mReconnTimer.cancel();
            mReconnTimer = null;
        }
        if (mReconnTimerTask != null) {
            mReconnTimerTask.cancel();
            mReconnTimerTask = null;
        }
        mReconn = 0;
    }

    @Override
    public void onP2PStatus(int session, int status) {

    }

    /**
     * With no handler the message is dropped. Messages are posted from callback, timer and
     * executor threads and are handled on the handler's own thread.
     */
    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }




    /**
     * Replaces any running update timer with one that passes the fixed 252-byte field buffer to
     * sendVoiceData every 200 ms. Those frames get the same gating, silencing and command tagging
     * as recorded ones.
     */
    private void startUpdateTimer() {
        stopUpdateTimer();
        mUpdateTimer = new Timer();
        mUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendVoiceData(data, len);
            }
        };

        mUpdateTimer.schedule(mUpdateTimerTask, 0, 200); // 200ms 发送一次
    }


    /**
     * Cancels the update timer and its task if present; calling it when neither exists does
     * nothing.
     */
    private void stopUpdateTimer() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
    }

}

/*
 * Starts and stops live video for one camera on top of an EZRealPlayer, choosing how the stream is
 * fetched: CAS inside or outside the LAN, P2P, or the stream client. Callers configure it with
 * chained setters, then call newDeviceStartPlay, which picks a path from sharing, forced stream
 * type, the MP parameters and device flags, and falls back to the stream client when a CAS attempt
 * throws. The chosen path is stored in the EZRealPlayer, and stopPlay and getType read it back
 * from there. A stop flag shared with the player is checked between steps, so setting it during
 * setup makes the start return false.
 */
package com.videogo.realplay;

import android.content.Context;
import android.os.Handler;

import com.videogo.camera.CameraInfo;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.main.AppManager;
import com.videogo.main.EZLimitStreamController;
import com.videogo.openapi.EZDataConsumer;
import com.videogo.openapi.EZMPParameter;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LogUtil;

public class EZRealPlayerManager {
    /**
     * Play-path codes stored through realPlayer.setRealPlayType and compared in
     * newDeviceStartPlay, stopPlay and getType; 0 is not listed here and means the device left the
     * choice open.
     */
    public static final int VIDEO_PLAY_TYPE_PISA_INSIDE = 1;
    public static final int VIDEO_PLAY_TYPE_P2P = 2;
    public static final int VIDEO_PLAY_TYPE_STREAM = 3;
    public static final int VIDEO_PLAY_TYPE_PISA_OUTSIDE = 4;

    /**
     * getVideoLevel returns VIDEO_LEVEL_FLUNET when no camera info has been set.
     */
    public static final int VIDEO_LEVEL_FLUNET = 0;
    public static final int VIDEO_LEVEL_BALANCED = 1;
    public static final int VIDEO_LEVEL_HD = 2;

    public static final int REAL_PLAY_PRE_STREAM_TYPE_UNINIT = 0;
    public static final int REAL_PLAY_PRE_STREAM_TYPE_NORMAL = 1;
    public static final int REAL_PLAY_PRE_STREAM_TYPE_CHANGE = 2;

    public static final int VIDEO_PLAY_CAS_TCP = 1;
    public static final int VIDEO_PLAY_CAS_UDP = 2;

    private static final String TAG = "EZRealPlayerManager";


    public static final int TALK_FULL_DUPLEX = 1; ///< 全双工
    public static final int TALK_HALF_DUPLEX = 3; ///< 半双工


    private CameraInfoEx mCameraInfoEx = null;
    private EZRealPlayer realPlayer = null;
    private AppManager mAppManager = null;
    private DeviceInfoEx mDeviceInfoEx = null;


    private Context mContext = null;
    private int preStreamType = REAL_PLAY_PRE_STREAM_TYPE_UNINIT;
    /**
     * Mirrors the flag held by realPlayer; newDeviceStartPlay reads this copy to abort early.
     */
    private boolean stopStatus = false;

    private Handler mHandler = null;
    /**
     * Only stored and returned here; nothing in this class moves it off STOP_STAGE.
     */
    private EZRealPlayerHelper.PlayStage realPlayStage = EZRealPlayerHelper.PlayStage.STOP_STAGE;


    private int pendingStreamType = 0;


    private EZMPParameter mMPParameters;

    /**
     * The EZRealPlayer is built once here and owned by this manager; every setter and stop call
     * forwards to it.
     */
    public EZRealPlayerManager(Context context, EZPlayerConfiguration config,
            EZLimitStreamController.LimitStreamOps limitStreamOp) {
        mContext = context;
        mAppManager = AppManager.getInstance();
        realPlayer = new EZRealPlayer(mContext, config, limitStreamOp);
    }

    public EZRealPlayerManager setRealPlayDataConsumer(EZDataConsumer dataConsumer) {
        realPlayer.setDataConsumer(dataConsumer);
        return this;
    }

    /**
     * The handler is kept both here and in the player so getHandler returns the one the player
     * uses.
     */
    public EZRealPlayerManager setHandler(Handler handler) {
        mHandler = handler;
        realPlayer.setHandler(handler);
        return this;
    }

    public Handler getHandler() {
        return mHandler;
    }


    /**
     * Stored here for path and stream-type decisions and also forwarded to the player.
     */
    public EZRealPlayerManager setCameraInfo(CameraInfoEx cameraInfo) {
        mCameraInfoEx = cameraInfo;
        realPlayer.setCameraInfo(cameraInfo);
        return this;
    }


    /**
     * Required, together with camera info, before newDeviceStartPlay; it is not forwarded to the
     * player.
     */
    public EZRealPlayerManager setDeviceInfoEx(DeviceInfoEx deviceInfoEx) {
        mDeviceInfoEx = deviceInfoEx;
        return this;
    }


    /**
     * Must be set before newDeviceStartPlay, which reads mStreamType from it without a null check.
     */
    public EZRealPlayerManager setMPParameters(EZMPParameter parameter) {
        mMPParameters = parameter;
        return this;
    }

    public DeviceInfoEx getDeviceInfoEx() {
        return mDeviceInfoEx;
    }

    public CameraInfoEx getCameraInfoEx() {
        return mCameraInfoEx;
    }

    /**
     * Reads back the path last written into the player, which may be the stream fallback rather
     * than the first choice.
     */
    public int getRealPlayType() {
        return realPlayer.getRealPlayType();
    }

    public int getVideoLevel() {
        if (mCameraInfoEx != null) {
            return mCameraInfoEx.getVideoLevel();
        }
        return VIDEO_LEVEL_FLUNET;
    }

    public EZRealPlayer getRealPlayer() {
        return realPlayer;
    }

    /**
     * Setting true lets a start already in progress bail out at its next stopStatus check with
     * false.
     */
    public void setStopStatus(boolean stopStatus) {
        this.stopStatus = stopStatus;
        realPlayer.setStopStatus(stopStatus);
    }

    public boolean getStopStatus() {
        return stopStatus;
    }

    public EZRealPlayerHelper.PlayStage getRealPlayStage() {
        return realPlayStage;
    }

    public void setRealPlayStage(EZRealPlayerHelper.PlayStage realPlayStage) {
        this.realPlayStage = realPlayStage;
    }

    // 只记录网络类型，取流方式总是设为流媒体
    private void updateRealPlayTypeFromNet() {
        // Both branches end with VIDEO_PLAY_TYPE_STREAM; the device and app net types are only
        // logged.
        if (mDeviceInfoEx == null) {
            realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_STREAM);
            return;
        }

        int deviceNetType = mDeviceInfoEx.getNetType();
        int currentNetType = mAppManager.getNetType();

        LogUtil.debugLog(TAG, "netType(设备) = " + deviceNetType);
        LogUtil.debugLog(TAG, "mNetType(网段) = " + currentNetType);

        realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_STREAM);

    }

    public boolean newDeviceStartPlay() throws PlaySDKException, InnerException, CASClientSDKException, BaseException {
        LogUtil.i(TAG, "Enter newDeviceStartPlay,  .this:" + this);
        // Returns false instead of throwing, so callers can tell a cancelled start from an error.
        if (stopStatus) return false;
        int realPlayType;
        // Error code 400002 is raised before any play call, so no stream is open when this throws.
        if (mCameraInfoEx == null || mDeviceInfoEx == null) {
            throw new InnerException("input param eques null", 400002);
        }

        // Maps the camera's stream type to the value passed to both play calls: 0 becomes 1, any
        // other value becomes 2.
        int streamType;
        if (mCameraInfoEx.getStreamType() == 0) {
            streamType = 1;
        } else {
            streamType = 2;
        }

        //分享状态，直接走的流程
        if (mCameraInfoEx.isSharedCamera()) {
            realPlayType = VIDEO_PLAY_TYPE_STREAM;
        } else {
            // A shared camera always goes to the stream client; otherwise the device's own play
            // type is used, where 0 means choose from LAN and UPnP flags below.
            realPlayType = mDeviceInfoEx.getRealPlayType();
        }

        //强制转向流服务取流
        if (mCameraInfoEx.getForceStreamType() == 3) {
            // Force stream type 3 overrides the device's choice and sends the play to the stream
            // client.
            LogUtil.i(TAG, "newDeviceStartPlay: mCameraInfoEx.getForceStreamType() == CameraInfoEx.FORCE_STREAM_TYPE_VTDU");
            realPlayType = VIDEO_PLAY_TYPE_STREAM;
        } else
            if ((mCameraInfoEx.getForceStreamType() == 1005
                    || mCameraInfoEx.getForceStreamType() == 1004)
                    && (ConnectionDetector.getConnectionType(mContext) != 3)) {
                // Force types 1004 and 1005 redirect to the stream client only when
                // ConnectionDetector does not report connection type 3.
                LogUtil.i(TAG, "newDeviceStartPlay: mCameraInfoEx.getForceStreamType() == 22");
                realPlayType = VIDEO_PLAY_TYPE_STREAM;
            }

        // An explicit stream type in the MP parameters wins over everything above, e.g.
        // mStreamType 2 gives streamType 2 and the stream client even for a camera whose own
        // stream type is 0.
        if (mMPParameters.mStreamType != -1) {
            streamType = mMPParameters.mStreamType;
            realPlayType = VIDEO_PLAY_TYPE_STREAM;
            LogUtil.i(TAG, "newDeviceStartPlay: force stream type to:" + streamType);
        }

        LogUtil.i(TAG, "newDeviceStartPlay: realPlayType is :" + realPlayType);

        // Repeated after the decision and before each network call so a stop requested meanwhile
        // prevents opening a stream.
        if (stopStatus) return false;

        // Type 0: in-LAN flag 1 tries CAS inside, else UPnP flag 1 tries CAS outside, else
        // updateRealPlayTypeFromNet decides.
        if (realPlayType == 0) {
            // 局域网内走PSIA，否则UPNP时走PSIA外网，再否则按网络类型选择取流方式
            LogUtil.infoLog(TAG, "newDeviceStartPlay: " + this + " getInLan " + mDeviceInfoEx.getDeviceID());
            LogUtil.i(TAG, "newDeviceStartPlay, realPlayType is 0.  .this:" + this);
            int inLanType = mDeviceInfoEx.getInLan();
            boolean isPisaInside = (inLanType == 1);

            if (stopStatus) return false;
            if (isPisaInside) {
                try {
                    LogUtil.i(TAG, "newDeviceStartPlay, By PSIA get stream... .this:" + this);
                    realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_PISA_INSIDE);
                    // The type is set before the CAS call so a concurrent stopPlay knows to stop
                    // CAS.
                    realPlayer.realPlayByCas(mCameraInfoEx.getChannelNo(), streamType, mDeviceInfoEx);
                } catch (CASClientSDKException e) {
                    // Any CASClientSDKException tears down the partial CAS session first, then
                    // retries via the stream client; exceptions from the stream client propagate
                    // to the caller.
                    realPlayer.stopCasRealPlay();
                    LogUtil.debugLog(TAG, "By streamsdk get stream...");
                    realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_STREAM);
                    realPlayer.realPlayByStreamClient(mDeviceInfoEx, streamType);
                }
            } else {
                LogUtil.infoLog(TAG, "newDeviceStartPlay: " + this + " getInUpnp " + mDeviceInfoEx.getDeviceID());
                int inUpnpType = mDeviceInfoEx.getInUpnp();
                if (stopStatus) return false;
                if (inUpnpType == 1) {
                    try {
                        LogUtil.i(TAG, "newDeviceStartPlay, upnp By PSIA get stream... .this:" + this);
                        realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_PISA_OUTSIDE);
                        realPlayer.realPlayByCas(mCameraInfoEx.getChannelNo(), streamType, mDeviceInfoEx);
                    } catch (CASClientSDKException e) {
                        realPlayer.stopCasRealPlay();
                        LogUtil.debugLog(TAG, "By streamsdk get stream...");
                        realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_STREAM);
                        realPlayer.realPlayByStreamClient(mDeviceInfoEx, streamType);
                    }
                } else {
                    // updateRealPlayTypeFromNet writes the type into the player, and the check
                    // below reads it back to choose CAS or the stream client.
                    updateRealPlayTypeFromNet();
                    if (realPlayer.getRealPlayType() == VIDEO_PLAY_TYPE_P2P) {
                        try {
                            LogUtil.debugLog(TAG, "By P2P get stream...");
                            realPlayer.realPlayByCas(mCameraInfoEx.getChannelNo(), streamType, mDeviceInfoEx);
                        } catch (CASClientSDKException e) {
                            realPlayer.stopCasRealPlay();
                            LogUtil.debugLog(TAG, "By streamsdk get stream...");
                            realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_STREAM);
                            realPlayer.realPlayByStreamClient(mDeviceInfoEx, streamType);
                        }
                    } else {
                        LogUtil.debugLog(TAG, "By streamsdk get stream...");
                        // Here the stream client is used directly, with no fallback.
                        realPlayer.realPlayByStreamClient(mDeviceInfoEx, streamType);
                    }
                }
            }
        } else {
            LogUtil.i(TAG, "newDeviceStartPlay, realPlayType is " + realPlayType + " .this:" + this);
            // Written before dispatch so getRealPlayType reflects the attempt even if the play
            // call throws.
            realPlayer.setRealPlayType(realPlayType);
            if (realPlayType == VIDEO_PLAY_TYPE_P2P) {    //p2p
                LogUtil.i(TAG, "newDeviceStartPlay,  VIDEO_PLAY_TYPE_P2P" + realPlayType + " .this:" + this);
                try {
                    LogUtil.debugLog(TAG, "By P2P get stream...");
                    realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_P2P);
                    realPlayer.realPlayByCas(mCameraInfoEx.getChannelNo(), streamType, mDeviceInfoEx);
                } catch (CASClientSDKException e) {
                    LogUtil.debugLog(TAG, "By streamsdk get stream...");
                    realPlayer.stopCasRealPlay();
                    realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_STREAM);
                    realPlayer.realPlayByStreamClient(mDeviceInfoEx, streamType);
                }
            } else if (realPlayType == VIDEO_PLAY_TYPE_STREAM) {
                LogUtil.i(TAG, "newDeviceStartPlay,  By streamsdk get stream ..." + realPlayType + " .this:" + this);
                // No fallback: failures from the stream client propagate.
                realPlayer.realPlayByStreamClient(mDeviceInfoEx, streamType);
            } else if (realPlayType == VIDEO_PLAY_TYPE_PISA_INSIDE || realPlayType == VIDEO_PLAY_TYPE_PISA_OUTSIDE) {
                LogUtil.i(TAG, "newDeviceStartPlay,  PISA_INSIDE&PISA_OUTSIDE" + realPlayType + " .this:" + this);
                try {
                    LogUtil.debugLog(TAG, "By PSIA get stream...");
                    // Keeps the inside or outside code, so stopPlay and getType can still tell the
                    // two CAS paths apart.
                    realPlayer.setRealPlayType(realPlayType);
                    realPlayer.realPlayByCas(mCameraInfoEx.getChannelNo(), streamType, mDeviceInfoEx);
                } catch (CASClientSDKException e) {
                    realPlayer.stopCasRealPlay();
                    LogUtil.debugLog(TAG, "By streamsdk get stream...");
                    realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_STREAM);
                    realPlayer.realPlayByStreamClient(mDeviceInfoEx, streamType);
                }
            } else {
                // An unrecognised non-zero type still returns true though no play call was made;
                // the type is already stored in the player.
                return true;
            }
        }

        // True means a play call returned without throwing and no stop was seen at the checks.
        return true;
    }


    /**
     * 按当前的取流方式停止播放
     */
    public void stopPlay(CameraInfo cameraInfo) {
        LogUtil.i(TAG, "Enter stopPlay,  .this:" +
                this);
        // Dispatches on the path stored in the player, which after a CAS failure is the stream
        // fallback, so the stream client is stopped.
        int realPlayType = realPlayer.getRealPlayType();
        if (realPlayType == VIDEO_PLAY_TYPE_PISA_INSIDE || realPlayType == VIDEO_PLAY_TYPE_PISA_OUTSIDE) {
            LogUtil.debugLog(TAG, "stopPlay->stop PSIA");
            realPlayer.stopCasRealPlay();
        } else if (realPlayType == VIDEO_PLAY_TYPE_P2P) {
            LogUtil.debugLog(TAG, "stopPlay->stop p2p");
        } else if (realPlayType == VIDEO_PLAY_TYPE_STREAM) {
            LogUtil.debugLog(TAG, "stopPlay->stop stream");
            realPlayer.stopPlayByStreamClient();

        }
    }

    /**
     * Stops both the CAS and stream-client sessions regardless of the stored path, for cases where
     * the path is unknown or both may be open.
     */
    public void stopAllRealPlay() {
        realPlayer.stopCasRealPlay();
        realPlayer.stopPlayByStreamClient();
    }

    /**
     * Builds a diagnostic line with the client and device net types, the path label and the total
     * time from the player's timing info.
     */
    public String getType() {
        if (mDeviceInfoEx == null)
            return "";

        // A type with no label, such as 0, leaves strType empty, but the rest of the line is still
        // built.
        int realPlayType = realPlayer.getRealPlayType();
        String strType = "";
        if (realPlayType == VIDEO_PLAY_TYPE_PISA_INSIDE)
            strType += "CAS->INSIDE";
        else if (realPlayType == VIDEO_PLAY_TYPE_PISA_OUTSIDE)
            strType += "CAS->OUTSIDE";
        else if (realPlayType == VIDEO_PLAY_TYPE_P2P)
            strType += "P2P";
        else if (realPlayType == VIDEO_PLAY_TYPE_STREAM)
            strType += "STREAM";

        return "客户端和设备网络类型：" + mAppManager.getNetType() + "|" + mDeviceInfoEx.getNetType()
                + " 取流方式：" + strType
                + " 调用接口耗时：" + realPlayer.getPlayTimeInfo().getTotalTime();
    }

    /**
     * Delegates to the player; this class keeps no play status of its own apart from the stop flag
     * and stage.
     */
    public int getStatus() {
        return realPlayer.getStatus();
    }

}

/*
 * Starts and stops real-time preview of a device over one of two paths: a CAS session or a
 * StreamClient stream, both delivering data to the EZDataConsumer set through setDataConsumer.
 * Callers set the handler, data consumer, camera info and play type before calling realPlayByCas
 * or realPlayByStreamClient. Both start methods check mStopped between blocking steps, so
 * setStopStatus(true) makes them return early. A successful start sets status 3 and the stop
 * methods set 2. The CAS path makes up to two start attempts, fetching operation codes as needed;
 * the StreamClient path makes up to three, clearing cached tokens after token errors.
 */
package com.videogo.realplay;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.hik.CASClient.CASClient;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.streamclient.CLN_REALSTREAM_INFO_S;
import com.hik.streamclient.StreamClient;
import com.videogo.camera.CameraInfoEx;
import com.videogo.common.PlayTimeInfo;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.PlaySDKException;
import com.videogo.main.AppManager;
import com.videogo.main.EZLimitStreamController;
import com.videogo.openapi.EZDataConsumer;
import com.videogo.openapi.EzvizAPI;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时预览<br>
 * 可以进行<strong>CAS直连及引调(StreamClient)方式的预览。</strong><br>
 * 时间打点
 */
public class EZRealPlayer extends MediaPlayer {
    private static final String TAG = "EZRealPlayer";

    private CASClient mCASClient = null; // CAS句柄
    private int mSessionHandle = -1; // CASSession句柄
    /**
     * Set to 3 after a successful start and to 2 by the stop methods; setStatus lets callers store
     * other values.
     */
    private int mStatus; // 播放状态

    private StreamClient mStreamClient = null; // 引调句柄
    /**
     * 0 means no stream client instance, and -1 in the next field means no stream session;
     * releaseStream relies on both sentinels.
     */
    private long mStreamHandle = 0; // 引调客户端实例
    private int mStreamSessionId = -1; // 引调SessionId

    private DeviceInfoEx mDeviceInfoEx = null; // 当前播放设备
    /**
     * Holds the access token; realPlayByCas reloads it before each session.
     */
    private String mSessionID = null; // Session ID
    private ST_STREAM_INFO mStreamInfo = null;
    private String mHardwareCode = null;

    private Handler mHandler = null;

    private AppManager mAppManager = null; // App管理类，包含各种SDK
    private CameraInfoEx mCameraInfoEx = null; // 当前播放相机

    private PlayTimeInfo mPlayTimeInfo = null; // 打点信息

    // 播放流量监控
    private EZLimitStreamController mLimitStreamController;
    // 流量监控操作回调
    private EZLimitStreamController.LimitStreamOps mLimitStreamOps;

    private EZPlayerConfiguration mPlayerConfiguration;
    private EZDataConsumer mDataConsumer;

    /**
     * When set, a start method returns without error or status change, and any CAS session already
     * created stays in mSessionHandle for a stop call to close.
     */
    private boolean mStopped = false;
    /**
     * Type 4 selects getStreamInfo's flag variant and type 2 selects CAS play mode 2.
     */
    private int mRealPlayType = 0;
    private Context mContext = null;

    public EZRealPlayer(Context context, EZPlayerConfiguration ezPlayerConfiguration, EZLimitStreamController.LimitStreamOps limitStreamOps) {
        this.mContext = context;
        mAppManager = AppManager.getInstance();
        // 设置SDK句柄
        mCASClient = mAppManager.getCASClientSDKInstance();
        if (null == mCASClient) {
            LogUtil.errorLog(TAG, "initialize() CASClient handle is null!");
        }
        mStreamClient = mAppManager.getStreamClientSDKInstance();
        if (null == mStreamClient) {
            LogUtil.errorLog(TAG, "initialize() StreamClient handle is null!");
        }
        mSessionID = LocalInfo.getInstance().getAccessToken();
        mHardwareCode = LocalInfo.getInstance().getHardwareCode();
        mPlayTimeInfo = new PlayTimeInfo();
        mLimitStreamOps = limitStreamOps;
        mPlayerConfiguration = ezPlayerConfiguration;
        // The controller is built only when the constructor receives a configuration;
        // setPlayerConfiguration later does not create one. The limit time is configured in
        // seconds and converted to ms, so 30 gives 30000.
        if (mPlayerConfiguration != null) {
            mLimitStreamController = new EZLimitStreamController(mContext, mLimitStreamOps);
            // 设置流量监控提示时间(单位ms)
            mLimitStreamController.setLimitDialogTime(8000)
                    // 设置流量监控时长
                    .setLimitTime(mPlayerConfiguration.getStreamLimitTime() * 1000)

                    // 设置是否流量监控
                    .setLimitSwitch(mPlayerConfiguration.getStreamLimitSwitch());
        }
    }

    public void setPlayerConfiguration(EZPlayerConfiguration ezPlayerConfiguration) {
        this.mPlayerConfiguration = ezPlayerConfiguration;
    }

    public void setDataConsumer(EZDataConsumer dataConsumer) {
        this.mDataConsumer = dataConsumer;
    }

    /**
     * @return 返回计时信息
     */
    public PlayTimeInfo getPlayTimeInfo() {
        return mPlayTimeInfo;
    }

    /**
     * @return 返回预览类型
     */
    public int getRealPlayType() {
        return mRealPlayType;
    }

    /**
     * 设置预览类型
     *
     * @param paramRealPlayType
     */
    public void setRealPlayType(int paramRealPlayType) {
        mRealPlayType = paramRealPlayType;
        // Marks the type timestamp each time the play type is set.
        mPlayTimeInfo.setTypeTime();
    }

    /**
     * 设置停止状态
     *
     * @param status
     */
    public void setStopStatus(boolean status) {
        mStopped = status;
    }

    /**
     * 获取停止状态
     *
     * @return mStopped
     */
    public boolean getStopStatus() {
        return mStopped;
    }

    /**
     * 获取设备操作码并保存
     *
     * @throws CASClientSDKException
     */
    private void getDevOperationCode() throws CASClientSDKException {
        // Queries the CAS server only when the cached operation code or key is missing, making up
        // to three tries and using the first returned device entry. If the values are still
        // missing, it throws with 380000 plus the last try's SDK error. It returns without
        // throwing if stopped.
        LogUtil.debugLog(TAG, "getDevOperationCode");
        List<ST_DEV_INFO> devInfoList = new ArrayList<ST_DEV_INFO>();
        int getOperationCodeErrorCode = 0;

        // 服务信息
        ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
        serverInfo.szServerIP = mDeviceInfoEx.getCasIp(); // 服务器名
        serverInfo.nServerPort = mDeviceInfoEx.getCasPort(); // 服务器端口号

        if (null == mDeviceInfoEx.getOperationCode() || null == mDeviceInfoEx.getEncryptKey()) {
            // 至多请求3次操作码
            for (int j = 0; j < 3; j++) {
                if (mStopped) {
                    return;
                }
                boolean ret = mCASClient.getDevOperationCodeEx(serverInfo, mSessionID,
                        mHardwareCode, new String[]{mDeviceInfoEx.getDeviceID()}, 1, devInfoList);
                // 错误码
                getOperationCodeErrorCode = 380000
                        + mCASClient.getLastError();
                // Only the first entry is used because exactly one device ID is requested.
                if (ret && devInfoList.size() > 0) {
                    mDeviceInfoEx.setOperationCode(devInfoList.get(0).szOperationCode);
                    mDeviceInfoEx.setEncryptKey(devInfoList.get(0).szKey);
                    mDeviceInfoEx.setEncryptType(devInfoList.get(0).enEncryptType);
                    break;
                }
            }

            // Reached after all three tries fail, or after a success that left the code or key
            // null.
            if ((null == mDeviceInfoEx.getOperationCode()) || (null == mDeviceInfoEx.getEncryptKey())) {
                throw new CASClientSDKException("devInfoList size 0", getOperationCodeErrorCode);
            }
        }
    }

    /**
     * CAS方式开始预览
     */
    public void realPlayByCas(int nodeType, int streamNo, DeviceInfoEx info)
            throws CASClientSDKException, PlaySDKException {
        LogUtil.debugLog(TAG, "newDeviceStartPlay");
        mDeviceInfoEx = info;
        // CAS预览
        if (null == mCASClient) {
            // Thrown before any state is touched except mDeviceInfoEx.
            throw new CASClientSDKException("net sdk eques null",
                    389998);
        }
        // 判断是否停止预览
        if (mStopped) {
            return;
        }
        // Message 126 is sent before connecting; the StreamClient path sends the same code.
        sendMessage(126, 0, 0);

        mSessionID = LocalInfo.getInstance().getAccessToken();
        // The session delivers data to mDataConsumer; -1 means creation failed and is reported as
        // 380000 plus the SDK error.
        mSessionHandle = mCASClient.createSession(mDataConsumer);

        if (-1 == mSessionHandle) {
            throw new CASClientSDKException("create cas session fail:", 380000
                    + mCASClient.getLastError());
        }

        // 再次判断是否停止预览
        if (mStopped) {
            return;
        }

        // 本次开启预览是否成功
        boolean bRet = false;
        // Two attempts in all. Each attempt re-fetches the operation code, which is a no-op while
        // it is still cached.
        for (int i = 0; i < 2; i++) {
            // 判断是否停止预览
            if (mStopped) {
                return;
            }
            int SDKErrorCode = 0;

            // 获取设备操作码
            getDevOperationCode();

            // 判断是否停止预览
            if (mStopped) {
                return;
            }
            // 开始预览
            mStreamInfo = mDeviceInfoEx
                    .getStreamInfo(nodeType, streamNo, mRealPlayType == 4);
            // 判断是否停止预览
            if (mStopped) {
                return;
            }
            // Type 2 uses mode 2; every other type uses mode 1.
            int playMode = 1;
            if (mRealPlayType == 2) {
                playMode = 2;
            }
            bRet = mCASClient.start(mSessionHandle, mStreamInfo, playMode);

            // The SDK error is offset into the 380000 range, so SDK error 42 becomes 380042.
            SDKErrorCode = 380000 + mCASClient.getLastError();
            if (!bRet) {
                switch (SDKErrorCode) {
                    // These two codes clear the cached code and key so the next attempt fetches
                    // fresh ones, then fall through to the retryable group.
                    case 380042:
                    case 380003:
                        // 清除操作码，下次重新获取
                        mDeviceInfoEx.setOperationCode(null);
                        mDeviceInfoEx.setEncryptKey(null);
                    // need not break
                    case 380204:
                    case 380203:
                    case 380212:
                    case 380213:
                    case 380209:
                    case 380201:
                        // 最后一次重试仍失败
                        if (i >= 1) {
                            closeCasConn(mSessionHandle);
                            mSessionHandle = -1;
                            throw new CASClientSDKException("real paly fail:", SDKErrorCode, i + 1);
                        }
                        break;
                    // Any other code throws at once, without closing the session.
                    default:
                        throw new CASClientSDKException("real paly fail:", SDKErrorCode, i + 1);
                }
            } else {
                break;// 成功
            }
        }

        // Only reached through the success break, because a retryable failure on the last attempt
        // throws.
        setStatus(3);
    }

    /**
     * Same steps as stopCasRealPlay: stops the limit timer, closes the CAS session and sets status
     * 2.
     */
    public void startPlayByCas() {
        if (null != mLimitStreamController) {
            mLimitStreamController.stopLimitTimer();
        }
        closeCasConn(mSessionHandle);
        mSessionHandle = -1;
        setStatus(2);
    }

    /**
     * Stops and then destroys the session; failures are only logged. A -1 handle or a missing
     * client does nothing, and callers reset the stored handle themselves.
     */
    private void closeCasConn(int sessionHandle) {
        if ((null != mCASClient) && (-1 != sessionHandle)) {
            LogUtil.infoLog(TAG, "CASClient is stopping...");

            if (!mCASClient.stop(sessionHandle)) {
                LogUtil.errorLog(TAG, "mCASClient stop fail:"
                        + (380000 + mCASClient.getLastError()));
            }
            if (!mCASClient.destroySession(sessionHandle)) {
                LogUtil.errorLog(TAG, "mCASClient destroySession fail:"
                        + (380000 + mCASClient.getLastError()));
            }
            LogUtil.debugLog(TAG, "mCASClient stop OK");
        }
    }

    /**
     * 设置播放状态
     *
     * @param status
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * 获取播放状态
     *
     * @return mStatus
     */
    public int getStatus() {
        return mStatus;
    }

    public void setCameraInfo(CameraInfoEx cameraInfo) {
        mCameraInfoEx = cameraInfo;
    }

    /**
     * 设置消息句柄
     *
     * @param mHandler
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Without a handler, the message is logged and dropped.
     */
    public void sendMessage(int what,int param1,int param2){
        if( mHandler == null ){
            LogUtil.errorLog(TAG,"sendMessage mHandler is null");
            return;
        }
    	
    	Message msg = mHandler.obtainMessage();
    	msg.what = what;
        msg.arg1 = param1;
        msg.arg2 = param2;
    
    	mHandler.sendMessage(msg);
    }
    
    /**
     * 开始引调实时预览播放
     *
     * @param info
     * @param streamType
     */
    public synchronized void realPlayByStreamClient(DeviceInfoEx info, int streamType)
            throws BaseException {
        // Synchronized together with stopPlayByStreamClient, so a stop waits until this start
        // returns.
        LogUtil.i(TAG, "Enter startPlayByStreamClient: streamType:" + streamType);
        mDeviceInfoEx = info;
        if (null == mStreamClient) {
            LogUtil.errorLog(TAG, "initialize() StreamClient handle is null!");
            throw new BaseException("StreamClient start failed!", 390000);
        }

        // 判断是否停止预览
        if (mStopped) {
            return;
        }
        sendMessage(126, 0, 0);

        // 再次判断是否停止预览
        if (mStopped) {
            return;
        }
        // Token
        String szToken = null;
        // Up to three attempts. Each needs mCameraInfoEx to be set, because it fetches a token for
        // that camera's channel; a token failure retries until the last attempt, then throws with
        // the token error code.
        for (int i = 0; i < 3; i++) {
            // 判断是否停止预览
            if (mStopped) {
                return;
            }
            System.currentTimeMillis();
            try {
                szToken = mDeviceInfoEx.getVtduToken(mCameraInfoEx.getChannelNo());
            } catch (BaseException e) {
                if (i < 3 - 1) {
                    continue;
                }
                else{
                    throw new BaseException("StreamClient getVtduToken failed!", e.getErrorCode(), i + 1);
                }
            }
            // streamclient错误码到sdk错误码的偏移量 =390000;

            int clntType = mAppManager.getPlayISPType(AppManager.ISP_TYPE_DIANXIN);
            // Describes the requested real-time stream: channel, stream type, ISP type, device
            // serial, stream server address and port, and token.
            CLN_REALSTREAM_INFO_S realstreamInfo = new CLN_REALSTREAM_INFO_S();
            realstreamInfo.channelNumber = mCameraInfoEx.getChannelNo();
            realstreamInfo.streamType = streamType;
            realstreamInfo.clnIspType = clntType;
            realstreamInfo.clnType = 2;
            realstreamInfo.serial = mDeviceInfoEx.getDeviceID();
            realstreamInfo.businessType = 2;
            realstreamInfo.streamSvrAddr = mDeviceInfoEx.getVtmIp();
            realstreamInfo.streamSrvPort = mDeviceInfoEx.getVtmPort();
            realstreamInfo.token = szToken;

            // 获取引调实例
            mStreamHandle = mStreamClient.creatStreamClient(mDataConsumer);
            // streamclient错误码到sdk错误码的偏移量
            int SDKErrorCode = 0;
            if (0 == mStreamHandle) {
                SDKErrorCode = 399998;
            } else {
                // start realstream
                mStreamSessionId = mStreamClient.startRealStream(mStreamHandle, false,
                        realstreamInfo);
                LogUtil.i(TAG, "startPlayByStreamClient: 111");
                // A negative session ID maps into the 390000 range, so -5406 gives 395406.
                SDKErrorCode = 390000 - mStreamSessionId;
            }

            if (mStreamSessionId < 0) {
                LogUtil.i(TAG, "startPlayByStreamClient fail reason: mStreamSsnId < 0");
                // The failed handle and session are released and both fields go back to their
                // sentinels before deciding whether to retry.
                releaseStream(mStreamHandle, mStreamSessionId);
                mStreamSessionId = -1;
                mStreamHandle = 0;
                switch (SDKErrorCode) {
                    // Token errors clear the cached tokens, so the next attempt's getVtduToken
                    // fetches a new one.
                    case 395406:
                    case 395413:
                        LogUtil.i(TAG, "startPlayByStreamClient: token error, clear tokens");
                        EzvizAPI.getInstance().clearVtduTokens();
                        break;
                    case 395491:
                        // This code waits 500 ms before the next attempt.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    // These codes abort at once; the reported code adds 150000, so 395404 becomes
                    // 545404.
                    case 395404:
                    case 395544:
                    case 395410:
                        throw new BaseException("StreamClient startRealStream failed!",
                                SDKErrorCode + 150000, i + 1);
                    default:
                        break;
                }

                // 重试次数用尽
                if (i >= 3 - 1) {

                    throw new BaseException("StreamClient startRealStream failed!",
                            SDKErrorCode + 150000, i + 1);

                }
            } else {
                LogUtil.i(TAG, "startPlayByStreamClient: 333");
                setStatus(3); // 成功
                break;
            }
        }
    }

    /**
     * 停止CAS实时预览
     */
    public void stopCasRealPlay() {
        // 停止流量监控
        if (null != mLimitStreamController) {
            // Stops the traffic limit timer before the session closes.
            mLimitStreamController.stopLimitTimer();
        }

        closeCasConn(mSessionHandle);
        mSessionHandle = -1;
        setStatus(2);
    }

    /**
     * 停止实时预览,释放资源
     */

	public synchronized void stopPlayByStreamClient(){
		
		// Releases the current stream, then resets the fields to their sentinels so a second call
		// does nothing.
		releaseStream(mStreamHandle,mStreamSessionId); 

		mStreamSessionId = -1;
		mStreamHandle = 0;

		setStatus(2);
	}
	
	/**
	 * stopRealStream runs only for a nonzero handle with a session ID of 0 or more, while the
	 * client instance is deleted for any nonzero handle, so a client left by a failed start is
	 * still freed.
	 */
	private void releaseStream(long streamHandle, int streamSessionId){
		
		if (null != mStreamClient) {
            if (streamHandle != 0 && streamSessionId >= 0) {
                // 停止实时预览
                LogUtil.debugLog(TAG, "stopRealStream:" + streamSessionId);
                mStreamClient.stopRealStream(streamHandle, streamSessionId);

            }
            // 销毁引调实例
            if (streamHandle != 0) {
                LogUtil.debugLog(TAG, "deleteStreamClient:" + streamHandle);
                mStreamClient.deleteStreamClient(streamHandle);
            }
        }
		
	}
	
}
// end of class EZRealPlayer

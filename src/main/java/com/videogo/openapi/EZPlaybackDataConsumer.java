/*
 * Receives stream data from client callbacks and feeds it to the shared PlaySDK decoder. A type 1
 * callback carries a header: it closes any open decoder port, then opens a new one from that
 * header, binding the stored surface and the display callback. Type 2 callbacks push body data
 * into that port. The display callback reports the first frame's size, and then any aspect ratio
 * change, to the handler given to setHandler. The surface should be set before the header arrives,
 * because openPlayer plays onto mPlaySurface; a later setPlaySurface rebinds the window on the
 * open port.
 */
package com.videogo.openapi;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClientCallback;
import com.hik.RtspClient.RtspClientCallback;
import com.videogo.common.PlayTimeInfo;
import com.videogo.main.AppManager;
import com.videogo.util.LogUtil;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 回放数据接收管理
 */
public class EZPlaybackDataConsumer implements CASClientCallback, RtspClientCallback {

    private final static String TAG = "EZPlaybackDataConsumer";

    /**
     * Passed as the decoder buffer size to openStream for every port opened here.
     */
    private final static int    PLAYBUF_SIZE   = 2 * 1024 * 1024;         /* PlaySDK解码缓冲大小,2M */

    /**
     * -1 means no decoder port is held; openPlayer sets it, and closePlayer or any failed
     * openPlayer step resets it; processStreamData drops data while it is -1.
     */
    private int                 mPlayPort      = -1;                          /* PlaySDK解码端口 */
    private byte[]              mHikHeader     = null;                        /* CAS第一帧数据(头数据) */
    private int                 mHeaderLen     = 0;                           /* CAS第一帧数据长度 */
    /**
     * Sum of bufSize over both data callbacks, counting headers, body data and other types alike.
     */
    private long                mStreamFlow    = 0;                           /* 数据流量统计 */

    private Player              mPlaySDK       = null;                        /* Player句柄 */
    private Handler             mHandler       = null;                        /* 消息句柄 */
    private SurfaceHolder       mPlaySurface   = null;                        /* 播放所用Surface */
    /**
     * False until the first display callback after each open; closePlayer clears it, so every new
     * header leads to another 205 message.
     */
    private boolean             mbDisplay      = false;
    private byte[]              mSecretKey     = null;                        /* 私钥  */

    private PlayTimeInfo        mPlayTimeInfo  = null;                        /* 视频打点信息 */
    /**
     * Last height/width ratio sent with message 207; closePlayer does not reset it.
     */
    private float               mRatio         = 0.0f;
    //默认构造函数
    public EZPlaybackDataConsumer() {
        // If the shared player is null, the constructor only logs; openPlayer then returns false
        // and processStreamData logs and drops each buffer.
        mPlaySDK = AppManager.getInstance().getPlaySDKInstance();
        if (null == mPlaySDK) {
            LogUtil.errorLog(TAG, "initialize() Player handle is null!");
        }
        
        // Body time is marked for each packet, and decode and total time are marked on the first
        // displayed frame.
        mPlayTimeInfo = new PlayTimeInfo();
    }

    /**
     * 设置播放窗口
     * @param surface
     */
    public void setPlaySurface(SurfaceHolder surface) {
        // With no open port, the surface is only stored, and the next openPlayer passes it to
        // play.
        if (mPlayPort != -1 && mPlaySDK != null) {
            mPlaySDK.setVideoWindow(mPlayPort, 0, surface);
        }
        mPlaySurface = surface;
    }

    /**
     * @return 播放窗口句柄
     */
    public SurfaceHolder getPlaySurface(){
        return mPlaySurface;
    }

    /**
     * CAS callback
     * @param iSession
     * @param iDataFlag
     * @param iDataType
     * @param buffer
     * @param bufSize
     */
    @Override
    public void onDataCallBack(int iSession, int iDataFlag, int iDataType,
                               byte[] buffer, int bufSize) {
        // data callback
        LogUtil.debugLog(TAG, "onDataCallBack sessionhandle:" + iSession + ", datatype:"
                + iDataType + ", len:" + bufSize);

        // The port is closed first because openPlayer returns false while a port is still held;
        // the header is then used to open a new one.
        if (1 == iDataType) {
            LogUtil.debugLog(TAG, "data head");
            closePlayer();
            mHikHeader = buffer;
            mHeaderLen = bufSize;
            openPlayer(buffer, bufSize);
        }
        else if (2 == iDataType) {
            // Other data types are only counted.
            processStreamData(buffer, bufSize);
        }
        mStreamFlow += bufSize;
    }

    @Override
    public void onDataCallBack(int iSession, int iDataType, byte[] buffer, int bufSize, int ver,
            int rtpPT, int rtpSeq) {
        LogUtil.debugLog(TAG, "onDataCallBack handle:" + iSession + ", dataType:" + iDataType
                + ", len:" + bufSize);
        // This variant only counts bytes and sends nothing to the decoder.
        mStreamFlow += bufSize;
    }

    @Override
    public void onP2PStatus(int iSession, int p2pStatus) {
    }

    @Override
    public void onMessageCallBack(int iSession, int iMsgType, int iErrorCode, int d1, int d2) {
        LogUtil.debugLog(TAG, "onMessageCallBack->opt:" + iMsgType + "|param1:" + iErrorCode + "|param2:" + d1 + "|param3:" + d2);
    }

    @Override
    public void onMessageCallBack(int iSession, int iMsgType, int iErrorCode, int d1, int d2, int d3) {
    }

    /**
     * 处理码流数据
     * @param buffer
     * @param bufSize
     */
    private void processStreamData(byte[] buffer, int bufSize) {
        // Marked even when the buffer is null or empty.
        mPlayTimeInfo.setBodyTime();
        if (null != buffer && bufSize != 0) {
            if (mPlayPort != -1) {
                if (mPlaySDK != null) {
                    LogUtil.infoLog(TAG, "processStreamData iDataSize: " + bufSize);
                    // A rejected buffer is dropped rather than retried; the thread sleeps 10 ms,
                    // and the logged code is 320000 plus the player's last error.
                    if (!mPlaySDK.inputData(mPlayPort, buffer, bufSize)) {
                        LogUtil.debugLog(TAG,
                                "processStreamData inputData error:"
                                        + (320000 + mPlaySDK.getLastError(mPlayPort)));
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtil.errorLog(TAG, "error mPlaySDK == null");
                }
            } else {
                LogUtil.errorLog(TAG, "mPlayPort == -1 error mPlayPort: " + mPlayPort);
            }
        } else {
            LogUtil.errorLog(TAG, "processStreamData() Stream data error");
        }
    }

    /**
     * 打开解码库
     * @param buffer
     * @param bufSize
     */
    private boolean openPlayer(byte[] buffer, int bufSize) {
        LogUtil.errorLog(TAG, "...............................openPlayer");
        // A port that is already held makes this return false, so callers must call closePlayer
        // first.
        if (mPlayPort != -1) {
            LogUtil.errorLog(TAG, "...............................mPlayPort is -1");
            return false;
        }
        // 获取播放库句柄
        if (mPlaySDK == null) {
            LogUtil.errorLog(TAG, "...............................mPlaySDK is null");
            return false;
        } else {
            // Each later failure frees this port and sets it back to -1, so no half-opened port
            // stays in mPlayPort.
            mPlayPort = mPlaySDK.getPort();
            if (-1 == mPlayPort) {
                LogUtil.errorLog(TAG, "............................... mPlaySDK.getPort() fail");
                return false;
            }
            LogUtil.infoLog(TAG, "openPlayer port:" + mPlayPort);
            // 设置解码库的流打开模式
            if (!mPlaySDK.setStreamOpenMode(mPlayPort, 1)) {
                // 释放解码库
                mPlaySDK.freePort(mPlayPort);
                mPlayPort = -1;
                return false;
            }
            // The header bytes open the stream with a 2 MiB decode buffer.
            if (!mPlaySDK.openStream(mPlayPort, buffer, bufSize, PLAYBUF_SIZE)) {
                    // 释放解码库
                mPlaySDK.freePort(mPlayPort);
                mPlayPort = -1;
                return false;
            }

            // 注册DISPLAY回调函数
            if (!mPlaySDK.setDisplayCB(mPlayPort, mPlayerDisplayCB)) {
                    // 释放解码库
                mPlaySDK.freePort(mPlayPort);
                mPlayPort = -1;
                return false;
            }
            // openStream has succeeded by this point, so a play failure closes the stream before
            // freeing the port.
            if (!mPlaySDK.play(mPlayPort, mPlaySurface)) {
                // 关闭数据流
                mPlaySDK.closeStream(mPlayPort);
                // 释放解码库
                mPlaySDK.freePort(mPlayPort);
                mPlayPort = -1;
                return false;
            }
        }
        return true;
    }

    /**
     * 关闭解码库
     */
    private void closePlayer() {
        LogUtil.debugLog(TAG, "...............................closePlayer");
        // 关闭解码库
        if (mPlayPort != -1 && mPlaySDK != null) {
            // 关闭数据流
            mPlaySDK.closeStream(mPlayPort);
            // 释放解码库
            mPlaySDK.freePort(mPlayPort);
        }
        // These resets run even when no port was open.
        mbDisplay = false;
        mPlayPort = -1;
        mSecretKey = null;
    }

    /**
     * 回调接口实现
     *
     */
    private PlayerCallBack.PlayerDisplayCB  mPlayerDisplayCB =
            new PlayerCallBack.PlayerDisplayCB()
            {
                @Override
                public void onDisplay(int iPreviewHandle, byte[] pData,
                                      int nDataLen, int nWidth, int nHeight,
                                      int nStamp, int nType, int nReserved)
                {
                    // On the first frame after an open, mark decode and total time and send 205
                    // with width and height. For a 1920x1080 frame the ratio is 0.5625, but mRatio
                    // is not set here, so if it still differs the next frame also sends 207.
                    if (!mbDisplay) {
                        mPlayTimeInfo.setDecodeTime();
                        mPlayTimeInfo.setTotalTime();
                        // 首次回调信息(视频宽高)
                        sendMessage(205,nWidth,nHeight);
                        mbDisplay = true;
                    }else{
                        // 宽高比变化时通知
                        float ratio = (float)nHeight/(float)nWidth;
                        // A 1e-7 tolerance keeps rounding noise in the float division from sending
                        // repeat 207 messages.
                        if(Math.abs(ratio - mRatio)>0.0000001){
                            mRatio = ratio;
                            sendMessage(207,nWidth,nHeight);
                        }
                    }
                }
            };

    /**
     * 发送消息
     * @param what msg's what
     * @param param1 arg1 of msg
     * @param param2 arg2 of msg
     */
    private void sendMessage(int what,int param1,int param2){
        // Without a handler, display messages are dropped.
        if( mHandler == null ){
            return;
        }

        // obtainMessage takes a pooled Message that is already aimed at this handler.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = param1;
        msg.arg2 = param2;

        mHandler.sendMessage(msg);
    }

    /**
     * 设置消息句柄
     * @param mHandler
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }
}

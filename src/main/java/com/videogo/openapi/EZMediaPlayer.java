/*
 * Wraps one camera session behind a small state machine: the caller starts live view, an RTSP demo
 * stream or recorded playback, and the play type stored in the shared parameter object then
 * decides which helper each later call (capture, sound, recording, display region, seek) is sent
 * to. configurePlayer builds the helpers and data consumers when a start runs, then pushes the
 * stored surface and handler into them, so setSurfaceHolder and setHandler may be called before or
 * after a start. Starts and stops go through the inner MediaPlayStateController's
 * testTransfer2State, and most other calls act only while it reports STATE_PLAYING. This class
 * never sets STATE_PLAYING itself; the controller is handed to the helpers it builds. Voice talk
 * and recording keep their own flags in the same controller.
 */
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.hik.streamconvert.StreamConvertCB;
import com.videogo.demo.EZDemoRealPlayDataConsumer;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.realplay.EZPlayerConfiguration;
import com.videogo.realplay.EZRealPlayerHelper;
import com.videogo.remoteplayback.CloudFileEx;
import com.videogo.remoteplayback.EZRemotePlayBackHelper;
import com.videogo.remoteplayback.EZRemotePlayBackManager;
import com.videogo.remoteplayback.RemoteFileInfo;
import com.videogo.util.EZOpenSDKConvertUtil;
import com.videogo.util.LogUtil;
import com.videogo.voicetalk.EZVoiceTalkManager;
import com.videogo.widget.CustomRect;

import java.util.Calendar;

/**
 * 
    * @Description: 播放器，可以进行实时播放、云录像及设备录像的回放。
 */
public class EZMediaPlayer {
    
    private static final String TAG = "EZMediaPlayer";
    
    /**
     * Taken from the parameters once; configurePlayer reads device and camera info from it
     * whenever it builds a live or demo helper, so it must be non-null by then.
     */
    private EZMediaCommunicator mCommunicator = null;  //通信类
    
    /**
     * mPlayType is rewritten by startRealPlay and startPlayBack, and for a moment by
     * startVoiceTalk; nearly every method dispatches on it, so it is the switch between the live
     * and playback helpers.
     */
    private EZMPParameter mMPParameters;   //播放参数，mPlayType：0实时播放，1回放，2演示实时播放（RTSP）
    
    private EZRemotePlayBackHelper remotePlayBackHelper = null;  //录像回放helper
    
    private EZRemotePlayBackManager remotePlayBackManager = null;  //录像回放主类
    
    private Application application = null;
    
    /**
     * 播放Surface
     */
    private SurfaceHolder surfaceHolder = null;
    
    /**
     * Built once and kept for the player's whole life; the same instance is passed to every helper
     * configurePlayer creates, so they all read and write one shared state.
     */
    private MediaPlayStateController stateController = null;  //播放控制
    
    /**
     * Created on the first startVoiceTalk and set back to null by stopVoiceTalk, so each new talk
     * session gets a manager built with the current handler.
     */
    private EZVoiceTalkManager voiceTalkManager = null;  //语音对讲主类
    
    /**
     * 播放数据控制（实时播放）
     */
    private EZPlayDataConsumer playDataConsumer;
    
    /**
     * 播放数据控制（回放）
     */
    private EZPlaybackDataConsumer playbackDataConsumer;
    
    /**
     * 数据控制（演示实时播放）
     */
    private EZDemoRealPlayDataConsumer demoDataConsumer = null;
    
    /**
     * 实时播放helper
     */
    private EZRealPlayerHelper realPlayerHelper = null;
    
    /**
     * 为true时回放中的声音及OSD时间操作不执行
     */
    private boolean remoteDisabled = false;
    
    /**
     * 上下文
     */
    private Context mContext;
    
    /**
     * 通知上下文
     */
    private Handler mHandler;
    
    /**
     * 摄像头ID
     */
    private String mCameraId = null;

    /**
     * 构造函数 
     */
    public EZMediaPlayer(Context cxt, EZMPParameter parameters,
            Application app) {
        // The camera id is cached here; startRealPlay later tests the live parameter field to pick
        // the play type but starts the helper with this cached copy.
        mMPParameters = parameters;
        mCommunicator = mMPParameters.mEZCommunicator;
        mContext = cxt;
        mCameraId = mMPParameters.mCameraId;
        application = app;
        // State starts at STATE_INIT, so each call gated on STATE_PLAYING returns early until the
        // controller has been moved there.
        stateController = new MediaPlayStateController();
    }
    
    /**
     * 设置Surface
     */
    public void setSurfaceHolder(SurfaceHolder sh) {
        surfaceHolder = sh;
        // applySurfaceHolder reaches only consumers that already exist; if none do yet,
        // configurePlayer applies this stored holder again after building them.
        applySurfaceHolder(surfaceHolder);
    }
    
    /**
     * 设置掌控者，参与传递消息
     */
    public void setHandler(Handler handler) {
        // Only stored; it reaches helpers and consumers the next time configurePlayer runs.
        mHandler = handler;
    }
    
    /**
     * 开始实时播放
     * @return true开始成功，false开始失败
     */
    public boolean startRealPlay(String CryptoKey) {

        LogUtil.i(TAG,  "Enter startRealPlay,  .this:" + this);
        if (!stateController.testTransfer2State(MediaPlayStateController.STATE_PLAY)) {
            return false;
        }

        // 处理参数，确定播放类型
        if (!TextUtils.isEmpty(mMPParameters.mCameraId)) {
            mMPParameters.mPlayType = 0;
        }
        else if(!TextUtils.isEmpty(mMPParameters.mRtspUrl)){
            mMPParameters.mPlayType = 2;
        }
        else if(!TextUtils.isEmpty(mMPParameters.mDeviceSerial)){
            mMPParameters.mPlayType = 0;
        }
        else{
            return false;
        }

        // For type 0 an existing realPlayerHelper is reused; for type 2 a new one is always built.
        configurePlayer(mContext, mMPParameters, application);
        
        if (mMPParameters.mPlayType == 0) {            
        	// Uses the id cached by the constructor, so in the serial-only case this is the empty
        	// or null value that failed the first test above.
        	realPlayerHelper.startRealPlayTask(mCameraId, CryptoKey);
        } else if(mMPParameters.mPlayType == 2){
        	realPlayerHelper.startDemoRealPlayTask(mMPParameters.mRtspUrl);
        }
        
        LogUtil.i(TAG,  "Exit startRealPlay,  .this:" + this);

        // true means only that the start task was dispatched, not that video is showing.
        return true;
    }
    
    /**
     * 停止实时播放
     * @return 停止实时播放是否成功，true停止成功，false停止失败
     */
    public boolean stopRealPlay()  {    	
        LogUtil.i(TAG,  "Enter stopRealPlay,  .this:" + this);
        // A move to STATE_STOP is refused only from STATE_INIT or STATE_INIT_DONE.
        if (!stateController.testTransfer2State(MediaPlayStateController.STATE_STOP)) {
            return false;
        }
        
        // Type 1 matches neither branch, so for playback only the state changes here; stopPlayBack
        // stops the playback task.
        if(mMPParameters.mPlayType == 0){
        	realPlayerHelper.stopRealPlayTask();
        }
        else if(mMPParameters.mPlayType == 2){
        	realPlayerHelper.stopDemoRealPlayTask();
        }
        
        LogUtil.i(TAG,  "Exit stopRealPlay,  .this:" + this);
        
        return true;
    }    
    
    /**
     * 设置清晰度
     * @param h 消息传递机制
     * @param level 清晰度等级
     * @return 是否成功
     * @throws BaseException
     */
    public boolean setVideoMode(Handler h, EZConstants.EZVideoLevel level) throws BaseException {
        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call setVideoModeTask in wrong stage:" 
                    + stateController.getStateString());
            return false;
        }
        // Only live device streams change quality; types 1 and 2 return false. The stored mHandler
        // is passed, not the h argument.
        if(mMPParameters.mPlayType == 0){
            realPlayerHelper.setVideoModeNew(mHandler, level.getVideoLevel());
            return true;
        }
        return false;
    }
    
    /**
     * 截取当前帧图片
     * @return 图片Bitmap
     */
    public Bitmap capturePicture() {
        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call capturePicture in wrong stage:" 
                    + stateController.getStateString());
            return null;
        }

        Bitmap bitmap = null;

        byte[] data = null;
        
        // Types 0 and 2 read frames from the live helper; any other type, meaning playback, reads
        // from the playback helper.
        if(mMPParameters.mPlayType == 0 || mMPParameters.mPlayType == 2){
            data = realPlayerHelper.capturePictureData();
        }
        else{
            data = remotePlayBackHelper.capturePictureData();
        }
        
        // Null or empty data gives a null Bitmap, and BitmapFactory also returns null for bytes it
        // cannot decode. inSampleSize 1 decodes at full size.
        if (null != data && data.length > 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    opts);
        }
        
        return bitmap;
    }
    
    /**
     * 获取OSD时间
     * @return 当前的日历
     */
    public Calendar getOSDTime() {
        
        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call getOSDTime in wrong stage:" 
                    + stateController.getStateString());
            return null;
        }
        if(mMPParameters.mPlayType == 0 || mMPParameters.mPlayType == 2){
            return realPlayerHelper.getOSDTime();
        }
        else{
            // With remoteDisabled set, playback reports no OSD time instead of asking its helper.
            if(remoteDisabled){
                return null;
            }
            return remotePlayBackHelper.getOSDTime();
        }
    }
    
    /**
     * 打开视频声音
     */
    public boolean openSound()  {

        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call openSound in wrong stage:" 
                    + stateController.getStateString());
            return false;
        }

        // The live path returns the helper's own result; the playback path returns true even when
        // remoteDisabled skips the call.
        if(mMPParameters.mPlayType == 0 || mMPParameters.mPlayType == 2){
            return realPlayerHelper.openSound();
        }
        else{
            if(remoteDisabled){
                return true;
            }
            remotePlayBackHelper.openSound();
            return true;
        }
    }
    
    /**
     * 关闭视频声音
     */
    public boolean closeSound() {
        
        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call closeSound in wrong stage:" 
                    + stateController.getStateString());
            return false;
        }
        
        // Once the player is playing, closeSound returns true on every path.
        if(mMPParameters.mPlayType == 0 || mMPParameters.mPlayType == 2){
            realPlayerHelper.closeSound();
        }
        else{
            if(remoteDisabled){
                return true;
            }
            remotePlayBackHelper.closeSound();
        }  
        return true;
    }    
    
    /**
     * 开始语音对讲
     * @return 是否成功
     */
    public boolean startVoiceTalk() {
        LogUtil.i(TAG,  "Enter startVoiceTalk,  .this:" + this);
        // Only the controller's talking flag is checked, not the play state, so talk may start
        // before playback or live view is running.
        if (stateController.isTalking()) {
            LogUtil.i(TAG,  "mMediaStateController.isTalking");
            LogUtil.w(TAG,  "startVoiceTalk, already in voice talk state, returns .this:" + this);
            return false;
        }

        // A demo stream (type 2) has no camera to talk to. Otherwise talk runs on the real-play
        // helper; the play type is put back afterwards, so during a playback capturePicture, the
        // sound calls and seekPlayback keep using the playback helper.
        if (mMPParameters.mPlayType == 2) {
            return false;
        }
        int playType = mMPParameters.mPlayType;
        mMPParameters.mPlayType = 0;
        // With the type forced to 0, configurePlayer builds or reuses the live helper and applies
        // the stored surface and handler to the live consumer, even while a playback is on screen.
        configurePlayer(mContext, mMPParameters, application);   
        
        if (mMPParameters.mPlayType == 0) {    
            if (voiceTalkManager == null) {
                voiceTalkManager = new EZVoiceTalkManager(mContext);
                voiceTalkManager.setHandler(mHandler);
            }
            // Talk always targets the camera id cached by the constructor; 3 is passed through
            // unchanged.
            realPlayerHelper.startVoiceTalkTask(voiceTalkManager, mCameraId, 3);
        } else {
            LogUtil.i(TAG, "mMPParameters.mPlayType is " + mMPParameters.mPlayType);
        }
        mMPParameters.mPlayType = playType;
        
        // Returns true once the talk task is dispatched; whether the talk connects is not known
        // here.
        return true;
    }    
    
    /**
     * 停止语音对讲
     * @return 是否成功
     */
    public boolean stopVoiceTalk() {
    	
        LogUtil.i(TAG,  "Enter stopVoiceTalk,  .this:" + this);
        // A null manager means no talk was started through this player, so nothing is stopped;
        // otherwise the manager is dropped so the next start builds a fresh one.
        if (voiceTalkManager != null) {
            realPlayerHelper.stopVoiceTalkTask(voiceTalkManager);
            voiceTalkManager = null;
        }
        
        return true;
    }
    
    /**
     * 设置对讲状态
     * @param enable true为对讲，false中断对讲
     */
    public void setVoiceTalkStatus(boolean enable) {
        if (!stateController.isTalking()) {
            LogUtil.w(TAG,  "setVoiceTalkStatus, not in talking state, do nothing .this:" + this);
            return;
        }
        
        // Only type 0 forwards the flag; it relies on voiceTalkManager being non-null whenever the
        // controller reports talking.
        if(mMPParameters.mPlayType == 0){
            voiceTalkManager.setVoiceTalkStatus(enable);
        }
    }

    /**
     * 对播放的音视频流进行录制
     * 
     * @param callback
     *            录像文件数据回调
     * @return boolean
     */
    public boolean startRecord(StreamConvertCB.OutputDataCB callback) {

        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call startRecord in wrong stage:" 
                    + stateController.getStateString());
            return false;
        }

        // The checks run in order: playing state, then a non-null callback, then the recording
        // flag, so a null callback is reported even during a recording.
        if (callback == null) {
            LogUtil.errorLog(TAG, " Record data callback can't be null! ");
            return false;
        }

        if (stateController.isRecording()) {
            LogUtil.w(TAG,  "startRecord, don't call startRecord repeatedly, do nothing .this:" + this);
            return false;
        }

        if(mMPParameters.mPlayType == 0 || mMPParameters.mPlayType == 2){
            // Types 0 and 2 record through the real-play helper, type 1 through the playback
            // helper.
            realPlayerHelper.startRecordTask(null, 0, callback);
        }
        else{
            remotePlayBackHelper.startRecordTask(callback);
        }

        return true;
    }

    /**
     * 对播放的音视频流进行录制
     * 
     * @param filePath
     *            录像文件路径
     * @return boolean
     */
    public boolean startRecord(String filePath) {

        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call startRecord in wrong stage:" 
                    + stateController.getStateString());
            return false;
        }

        // Only null is rejected; an empty path passes on to the helper.
        if (filePath == null) {
            LogUtil.errorLog(TAG, " Record data callback can't be null! ");
            return false;
        }
        LogUtil.debugLog(TAG, "Record data file is " + filePath);

        if (stateController.isRecording()) {
            LogUtil.w(TAG,  "startRecord, don't call startRecord repeatedly, do nothing .this:" + this);
            return false;
        }

        if(mMPParameters.mPlayType == 0 || mMPParameters.mPlayType == 2){
            // Types 0 and 2 record through the live helper, and playback through the playback
            // helper, as in the callback overload.
            realPlayerHelper.startRecordTask(null, 0, filePath);
        }
        else{
            remotePlayBackHelper.startRecordTask(filePath);
        }

        return true;
    }

    /**
     * 停止视频流录制
     * 
     * @return boolean
     */
    public boolean stopRecord() {

        // The recording flag is not checked, so the stop is forwarded to the helper whether or not
        // a recording is running.
        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call stopRecord in wrong stage:" 
                    + stateController.getStateString());
            return false;
        }
        
        if(mMPParameters.mPlayType == 0 || mMPParameters.mPlayType == 2){
            realPlayerHelper.stopRecordTask();
        }
        else{
            remotePlayBackHelper.stopRecordTask();
        }

        return true;
    }
    
    /**
     * 
     * @param enable 是否启用矩形域显示 
     * @param sRect 源矩形区域 
     * @param dRect 显示矩形区域 
     */
    public void setDisplayRegion(boolean enable, CustomRect sRect, 
            CustomRect dRect) throws PlaySDKException, InnerException {

        // Outside STATE_PLAYING this returns without throwing; the declared exceptions can come
        // only from the helpers.
        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call setDisplayRegion in wrong stage:" 
                    + stateController.getStateString());
            return;
        }
        
        if(mMPParameters.mPlayType == 0 || mMPParameters.mPlayType == 2){
            realPlayerHelper.setDisplayRegion(enable, sRect, dRect);
        }
        else{       
            remotePlayBackHelper.setDisplayRegion(enable, sRect, dRect);
        }
    }

    /**
     * 开始播放云录像  
     */
    public boolean startPlayBack(EZCloudRecordFile file) {
    
        CloudFileEx remoteFile = new CloudFileEx();    
              
        // A request for STATE_PLAY is accepted from every state the controller can hold; see
        // testTransfer2State.
        if (!stateController.testTransfer2State(MediaPlayStateController.STATE_PLAY)) {
            return false;
        }
        
        // The type must be 1 before configurePlayer runs, so that it stops any earlier playback
        // and builds a fresh playback helper and manager.
        mMPParameters.mPlayType = 1;
    
        configurePlayer(mContext, mMPParameters, application);
        
        // 类型转换
        EZOpenSDKConvertUtil.convertEZCloudFile2CloudFileEx(remoteFile, file);
        
        LogUtil.i("EZMediaPlayer", "Enter startPlayBack, EZCloudRecordFile: " + file.toString() + " .this:" + this);
        // Both trailing arguments are passed as null here and in the device-file overload.
        remotePlayBackHelper.startRemotePlayBackTask(remoteFile, null, null);   

        return true;
    }
    
    /**
     * 开始播放设备录像  
     */
    public boolean startPlayBack(EZDeviceRecordFile file) {
    
        RemoteFileInfo remoteFile = new RemoteFileInfo();    
              
        if (!stateController.testTransfer2State(MediaPlayStateController.STATE_PLAY)) {
            return false;
        }
        
        mMPParameters.mPlayType = 1;
    
        configurePlayer(mContext, mMPParameters, application);
        
        // 类型转换
        EZOpenSDKConvertUtil.convertEZDeviceRecordFile2RemoteFileInfo(remoteFile, file);

        remotePlayBackHelper.startRemotePlayBackTask(remoteFile, null, null);   

        return true;
    }

    /**
     * 停止录像回放
     * @return boolean
     */
    public boolean stopPlayBack() {
        LogUtil.i("EZMediaPlayer", "Enter stopPlayBack,  .this:" + this);
        if (!stateController.testTransfer2State(MediaPlayStateController.STATE_STOP)) {
            return false;
        }
        
        remotePlayBackHelper.stopRemotePlayBackTask();
        // The state is written to STATE_STOP again after the helper returns, so any state the
        // helper set while stopping is overwritten.
        stateController.setState(MediaPlayStateController.STATE_STOP);

        return true;
    }   
    
    /**
     * 暂停回放
     * @return true if success else false.
     */
    public boolean pausePlayBack() {
        // Neither pause nor resume checks the state or play type; both always return true and
        // depend on a playback helper having been built by startPlayBack.
        remotePlayBackHelper.pauseRemotePlayBackTask();
        return true;
    }
    
    /**
     * 继续回放
     * @return true if success else false.
     */
    public boolean resumePlayBack() {
        remotePlayBackHelper.resumeRemotePlayBackTask();
        return true;
    }
    
    /**
     * 从指定位置开始回放
     * @param time
     * @return true if success else false.
     */
    public boolean seekPlayback(Calendar time) {
        LogUtil.i("EZMediaPlayer", "Enter seekPlayback,  .this:" + this);
        int state = stateController.getState();
        if (state != MediaPlayStateController.STATE_PLAYING) {
            LogUtil.errorLog(TAG, " call seekPlayback in wrong stage:" 
                    + stateController.getStateString());
            return false;
        }
        // Seeking applies only to playback; live and demo streams return false, and otherwise the
        // helper's result is returned.
        if(mMPParameters.mPlayType != 1){
            LogUtil.i("EZMediaPlayer", "seekPlayback, mPlayType != EZMPParameter.EZMP_PLAY_BACK  .this:" + this);
            return false;
        }
        return remotePlayBackHelper.seekPlayback(time);
    }
    
    /**
     * 配置播放器
     */
    private void configurePlayer(Context context, EZMPParameter parameters, 
            Application app) {

        // A new configuration is built from the current parameters on each call; the demo path
        // passes null instead, and a reused live helper keeps the configuration it was first built
        // with.
        EZPlayerConfiguration configuration = new EZPlayerConfiguration();
        configuration.setStreamLimitSwitch(parameters.mStreamLimitSwitch); // 流量保护开关
        configuration.setStreamLimitTime(parameters.mStreamLimitTime); //收流时间
        configuration.setStreamType(parameters.mStreamType); //码流类型
        
        if (parameters.mPlayType == 0) {
        
            // The live consumer and helper are built once and reused, so later calls do not pass
            // new parameters or configuration to them.
            if(realPlayerHelper == null) {
                playDataConsumer = new EZPlayDataConsumer();                        
                playDataConsumer.setMPParameters(parameters);
                
                // 实时播放通知控制
                realPlayerHelper = new EZRealPlayerHelper(app, context, 
                		parameters, stateController, this, playDataConsumer,
                        mCommunicator.getDeviceInfoEx(), 
                        mCommunicator.getCameraInfoEx(), mHandler, configuration);
            }
        }
        else if(parameters.mPlayType == 2){
        	// Always builds a new demo consumer and helper, replacing whatever realPlayerHelper
        	// held before.
        	demoDataConsumer = new EZDemoRealPlayDataConsumer();
        	demoDataConsumer.setMPParameters(parameters);
        	realPlayerHelper = new EZRealPlayerHelper(app, context, parameters,
        			stateController, this, demoDataConsumer, mCommunicator.getDeviceInfoEx(), 
                    mCommunicator.getCameraInfoEx(), mHandler, null);
        }
        // 回放通知控制
        else if (parameters.mPlayType == 1) {
            
            // An earlier playback is stopped and the state is reset to STATE_PLAY before it is
            // replaced, so the new playback begins from STATE_PLAY.
            if (remotePlayBackHelper != null) {
                remotePlayBackHelper.stopRemotePlayBackTask();
                stateController.setState(MediaPlayStateController.STATE_PLAY);
            }
            remotePlayBackHelper = new EZRemotePlayBackHelper(app, 
                    stateController, context);
            // 录像回放
            remotePlayBackManager = new EZRemotePlayBackManager(context, configuration, remotePlayBackHelper);
            // The helper and manager refer to each other; the manager must be set on the helper
            // before any playback task starts.
            remotePlayBackHelper.setPBMgr(remotePlayBackManager);
            remotePlayBackHelper.setMPParameters(parameters);
            // A new playback consumer is made on each call; here it only receives the surface and
            // handler in the two apply calls below.
            playbackDataConsumer = new EZPlaybackDataConsumer();          
        }

        // Applying the stored surface and handler after the objects are built lets
        // setSurfaceHolder and setHandler calls made before a start take effect.
        applySurfaceHolder(surfaceHolder);
        applyHandler(mHandler);
    }
    
    /**
     * 应用消息传递机制
     * @param handler 
     */
    private void applyHandler(Handler handler) {
        // Dispatches on the current type and assumes the matching consumer and helper exist, which
        // the configurePlayer call just before this one is meant to ensure.
        if (mMPParameters.mPlayType == 0) {
            playDataConsumer.setHandler(handler);
            realPlayerHelper.setHandler(handler);
        } else if (mMPParameters.mPlayType == 1) {
            playbackDataConsumer.setHandler(handler);
            remotePlayBackManager.setHandler(handler);
        }
        else if(mMPParameters.mPlayType == 2){
        	demoDataConsumer.setHandler(handler);
        	realPlayerHelper.setHandler(handler);
        }
    }
    
    /**
     * 应用Surface
     * @param surfaceHolder 
     */
    private void applySurfaceHolder(SurfaceHolder surfaceHolder){
        // The null checks let setSurfaceHolder run before any start has built a consumer.
        if (mMPParameters.mPlayType == 0) {	
            if (playDataConsumer != null) {
                playDataConsumer.setPlaySurface(surfaceHolder);
            } 
        } else if (mMPParameters.mPlayType == 1) { 

            if (playbackDataConsumer != null) {
                playbackDataConsumer.setPlaySurface(surfaceHolder);
            }
            if (remotePlayBackManager != null) {
                remotePlayBackManager.setPlaySurface(surfaceHolder);
            }
        }
        else if(mMPParameters.mPlayType == 2){
        	if (demoDataConsumer != null) {
                demoDataConsumer.setPlaySurface(surfaceHolder);
            } 
        }
    }
    
    /**
     * 获取播放Surface
     * @return 播放Surface
     */
    public SurfaceHolder getPlaySurface() {
        // Types other than 0 and 1, such as the demo stream, return null because the demo consumer
        // is not consulted.
        SurfaceHolder ret = null;
        if (mMPParameters.mPlayType == 0) {
            ret = playDataConsumer.getPlaySurface();
        } else if (mMPParameters.mPlayType == 1) {            
            ret = playbackDataConsumer.getPlaySurface();
        }
        return ret;
    }
    
    /**
     * 
        * @ClassName: StageController
        * @Description: 保存停止状态
     */
    public class StageController {
        
        /**
         * 停止状态
         */
        private boolean stopStatus = false;
        
        public boolean getStopStatus() {            
            // false until setStopStatus is first called.
            return stopStatus;
        }
        
        public void setStopStatus(boolean mStage){
            stopStatus = mStage;
        }     
    }
    
    /**
     * 
        * @ClassName: MediaPlayStateController
        * @Description: 控制状态切换
     */
    public class MediaPlayStateController {

        /**初始化*/
        public static final int STATE_INIT = 1;
        /**初始化完成*/
        public static final int STATE_INIT_DONE = 2;
        /**播放*/
        public static final int STATE_PLAY = 3;
        /**播放中*/
        public static final int STATE_PLAYING = 4;
        /**暂停*/
        public static final int STATE_PAUSED = 5;  
        /**停止*/
        public static final int STATE_STOP = 6;
        
        /**
         * 当前状态
         */
        public int mState = STATE_INIT;  
        
        /**
         * 当前是否交谈
         */
        private boolean talking = false;
        
        /**
         * 当前是否录像
         */
        private boolean recording = false;
        
        /**
         * 当前是否录像
         * @return true录像，false不录像
         */
        public boolean isRecording() {
            return recording;
        }

        /**
        * 设置当前是否录像
        * @param value true录像
        */
        public void setIsRecording(boolean value) {
            // startRecord reads this flag to refuse a second recording; no method in this class
            // sets it.
            recording = value;
        }
        
        /**
         * 当前是否交谈
         * @return true交谈，false不交谈
         */
        public boolean isTalking() {
            return talking;
        }
        
        /**
         * 设置当前是否交谈
         * @param value true交谈
         */
        public void setIsTalking(boolean value) {
            talking = value;
        }
        
        /**
         * 切换状态
         * @param newState
         * @return true成功，false失败
         */
        public synchronized boolean testTransfer2State(int newState) {
            
            LogUtil.i(TAG, "Enter testTransfer2State, curState: "
                        + state2String(getState()) + " newState: " + state2String(newState));

            // Example: a request for STATE_PLAY from STATE_INIT or STATE_STOP is taken here. From
            // any other state it is still accepted by a later branch, for instance STATE_PLAYING
            // to STATE_PLAY through the final else, so a play request is never refused.
            if ((newState == STATE_PLAY) && ((mState == STATE_INIT) || (mState == STATE_STOP))) {
                mState = newState;
                LogUtil.infoLog(TAG, "MediaPlayer transfer from " + state2String(mState) 
                    + " to " + state2String(newState));
                return true;            
            }
            else if(mState == STATE_PAUSED) {
                mState = newState;
                LogUtil.infoLog(TAG, "MediaPlayer transfer from " + state2String(mState) 
                        + " to " + state2String(newState));
                    return true;
            }
            else if ((mState < MediaPlayStateController.STATE_PLAY) 
                    && (newState > MediaPlayStateController.STATE_PLAY)) {
                LogUtil.infoLog(TAG, "MediaPlayer can't transfer from " + state2String(mState) 
                        + " to " + state2String(newState));
                return false;
            } else {
                // Every other pair is accepted, for example STATE_PLAY to STATE_STOP or
                // STATE_PLAYING to STATE_PAUSED.
                mState = newState;
                LogUtil.infoLog(TAG, "MediaPlayer transfer from " + state2String(mState) 
                        + " to " + state2String(newState));
                return true;
            }
        }
        
        /**
         * 获取当前状态
         * @return 当前state
         */
        public synchronized int getState() {
            return mState;
        }
        
        public synchronized void setState(final int newState) {
            
            // setState writes the state with no transition checks; stopPlayBack and
            // configurePlayer use it to force STATE_STOP or STATE_PLAY.
            LogUtil.infoLog(TAG, "MediaPlayer setState: old: " + state2String(mState) 
                    + " new:" + state2String(newState));
            mState = newState;
        }
        
        /**
         * 获取状态描述
         * @return 描述
         */
        public synchronized String getStateString() {
            // Synchronized like getState, so the text matches a state that was set in full.
            return state2String(mState);
        }
        
        /**
         * 状态转描述
         * @return 描述
         */
        public String state2String(int state) {
            
            String str = "";
            switch (state) {                
                case STATE_INIT:
                    str = "_INIT";
                    break;
                case STATE_INIT_DONE:
                    str = "_INIT_DONE";
                    break;
                case STATE_PLAY:
                    str = "_PLAY";
                    break;
                case STATE_PLAYING:
                    str = "_PLAYING";
                    break;               
                case STATE_PAUSED:
                    str = "_PAUSED";
                    break;                  
                case STATE_STOP:
                    str = "_STOP";
                    break;
                default:
                    // Any value outside 1 to 6 maps to "WRONG_STATE" rather than throwing.
                    str = "WRONG_STATE";
                    break;
            }
            return str;
        }
    }
}

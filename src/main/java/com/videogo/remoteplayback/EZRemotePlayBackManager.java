/*
 * Manages playback of recorded video for one camera by holding the camera, device, selected file
 * and file search, choosing a stream-fetch route, and passing start, pause, resume, capture,
 * sound, recording and display calls to the single EZRemotePlayBack built in the constructor.
 * newStartPlay needs setCameraInoEx and setRemotePlayBackFile to have run first, because it reads
 * both without null checks. It looks up the device, switches to the parent device when the camera
 * belongs to an online one, and picks a route. The route it stores in playBack then decides which
 * branch pausePlay and resumePlay take. Captures write a dated JPEG plus thumbnail, and
 * setStreamFlow adds the byte count from playBack into totals kept in LocalInfo.
 */
package com.videogo.remoteplayback;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.hik.streamconvert.StreamConvertCB;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.device.DeviceManager;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.HCNetSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.exception.RtspClientException;
import com.videogo.main.EZLimitStreamController;
import com.videogo.openapi.EZPlaybackDataConsumer;
import com.videogo.realplay.EZPlayerConfiguration;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.GenerateFilePath;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.MediaScanner;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * 录像回放管理(对象)
 */
public class EZRemotePlayBackManager {
    private static final String TAG = "EZRemotePlayBackManager";
    /**
     * Route codes stored as playBack's play-back type. chooseFetchType only produces CAS, UPNP,
     * RTSP or CLOUD; PISA and NETSDK appear here only in getFetchName.
     */
    public static final int FETCH_TYPE_CAS = 1; // cas取流
    public static final int FETCH_TYPE_PISA = 2;
    public static final int FETCH_TYPE_RTSP = 3; // rtsp取流
    public static final int FETCH_TYPE_UPNP = 4; // upnp取流
    public static final int FETCH_TYPE_CLOUD = 5; // 云取流
    public static final int FETCH_TYPE_NETSDK = 6;

    /**
     * Created in the constructor and not reassigned in this class; every playback operation goes
     * through it.
     */
    private EZRemotePlayBack playBack = null;
    private RemoteFileSearch remoteFileSearch = null;

    /**
     * Must be set before newStartPlay or capturePicture, which read its device ID, channel and
     * camera ID.
     */
    private CameraInfoEx mCameraInfoEx = null;
    /**
     * Filled only by newStartPlay and possibly replaced there by the parent device; pausePlay and
     * resumePlay do nothing while it is still null.
     */
    private DeviceInfoEx mDeviceInfoEx = null;

    private Context mContext = null;

    /**
     * Set by setAbort and not cleared anywhere in this class.
     */
    protected boolean mAbort = false;
    protected EZRemotePlayBackHelper.PlayState mCurrentState = EZRemotePlayBackHelper.PlayState.STOP_STAGE;
    private Handler mHandler = null;
    private RemotePlayBackFile mRemotePlayBackFile = null;
    private long startFetchStamp;

    /**
     * The configuration and limit-stream operations go straight to the playback object; the
     * manager keeps only the context, which chooseFetchType and capture media scanning use.
     */
    public EZRemotePlayBackManager(Context context, EZPlayerConfiguration configuration,
            EZLimitStreamController.LimitStreamOps limitStreamOps) {
        mContext = context;
        playBack = new EZRemotePlayBack(context, configuration, limitStreamOps);
    }

    public void setCameraInoEx(CameraInfoEx cameraInfoEx) {
        mCameraInfoEx = cameraInfoEx;
    }

    public CameraInfoEx getCameraInfoEx() {
        return mCameraInfoEx;
    }

    /**
     * Null is accepted here, but newStartPlay reads this file without a check, so it must be
     * non-null before playback starts.
     */
    public void setRemotePlayBackFile(RemotePlayBackFile rpbf) {
        if (rpbf != null) {
            LogUtil.debugLog(TAG, "setRemotePlayBackFile: startTime = " + rpbf.getStartTime());
            LogUtil.debugLog(TAG, "setRemotePlayBackFile: stopTime" + rpbf.getStopTime());
        }
        mRemotePlayBackFile = rpbf;
    }

    public RemotePlayBackFile getRemotePlayBackFile() {
        return mRemotePlayBackFile;
    }

    public void setRemoteFileSearch(RemoteFileSearch rfs) {
        remoteFileSearch = rfs;
    }

    /**
     * Returns null rather than an empty list when no search has been attached.
     */
    public List<RemoteFileInfo> getRemoteFileInfoList() {
        if (remoteFileSearch != null) {
            return remoteFileSearch.getFileList();
        }
        return null;
    }

    public EZRemotePlayBack getPlayBack() {
        return playBack;
    }

    /**
     * The same handler is given to playBack, so messages from the manager's callers and from the
     * playback engine reach one handler.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
        playBack.setHandler(handler);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public EZRemotePlayBackHelper.PlayState getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(EZRemotePlayBackHelper.PlayState currentState) {
        mCurrentState = currentState;
    }

    public boolean isAbort() {
        return mAbort;
    }

    /**
     * 停止回放管理
     */
    public void setAbort() {
        // The flag is set before the search and playback are told to abort; the search step is
        // skipped when none was attached.
        mAbort = true;
        if (remoteFileSearch != null) {
            remoteFileSearch.setAbort();
        }
        playBack.setAbort();
    }

    /**
     * 
     * @param localFileSearchList
     * @param cloudFileExList
     * @throws HCNetSDKException
     * @throws InnerException
     * @throws RtspClientException
     * @throws CASClientSDKException
     * @throws PlaySDKException
     * @throws BaseException
     */
    public void newStartPlay(List<RemoteFileInfo> localFileSearchList, List<CloudFileEx> cloudFileExList)
            throws HCNetSDKException, InnerException, RtspClientException, CASClientSDKException, PlaySDKException,
            BaseException {
        // Resolves the device and channel, picks a route, records it on playBack and starts the
        // matching kind of session. SDK exceptions from the chosen start call reach the caller,
        // except a CAS client failure on the UPnP route, which falls back to RTSP.
        if (playBack == null) {
            throw new InnerException("play back obj equals null ." + "this:" + this);
        }

        // The camera info must already be set; the device found here is used without a null check
        // on the next line.
        String deviceSerial = mCameraInfoEx.getDeviceID();
        int channelNo = mCameraInfoEx.getChannelNo();
        mDeviceInfoEx = DeviceManager.getInstance().getDeviceInfoExById(deviceSerial);
        // Keeps the camera's own device serial before any swap to a parent device, so the RTSP
        // route still receives it.
        String belongSerialBefor = mDeviceInfoEx.getDeviceID();
        DeviceInfoEx mChannelDeviceInfoEx = null;// 通道设备信息，N1,R1时用到
        // 先N1、R1判断
        if (mRemotePlayBackFile.getRemoteFileInfo() != null && mDeviceInfoEx.getBelongState() == 1
                && !Utils.isBlankExt(mDeviceInfoEx.getBelongSerial())) {
            // N1或R1
            DeviceInfoEx nvrDeviceInfoEx = DeviceManager.getInstance().getDeviceInfoExById(
                    mDeviceInfoEx.getBelongSerial());
            // The swap needs a remote file, a belong state of 1, a non-blank parent serial and an
            // online parent. Then the camera's device is kept as the channel device, the channel
            // becomes its belong number, and the parent becomes the playing device. Otherwise the
            // camera's own device and channel are used.
            if (nvrDeviceInfoEx != null && nvrDeviceInfoEx.isOnline()) {
                mChannelDeviceInfoEx = mDeviceInfoEx;
                channelNo = mDeviceInfoEx.getBelongNo();
                mDeviceInfoEx = nvrDeviceInfoEx;
                LogUtil.debugLog(TAG, "newStartPlay is N1orR1 ." + "this:" + this);
            }
        }
        // Only the presence of a cloud file on the selected file decides the cloud route;
        // chooseFetchType then skips every other rule.
        boolean isCloudFile = mRemotePlayBackFile.getCloudFile() == null ? false : true;
        int chooseFetchType = chooseFetchType(isCloudFile);

        boolean setPlayBackReget = false;
        LogUtil.infoLog(TAG, "newStartPlay: setPlayBackReget: " + setPlayBackReget + ": + playBackType:"
                + chooseFetchType);
        // Any stored type without a case here, such as PISA or NETSDK, starts nothing and returns
        // normally.
        switch (chooseFetchType) {
        case FETCH_TYPE_CAS:
            LogUtil.debugLog(TAG, "newStartPlay FETCH_TYPE_CAS ." + "this:" + this);
            playBack.setPlayBackType(FETCH_TYPE_CAS);
            playBack.newDeviceStartPlay(mRemotePlayBackFile, mDeviceInfoEx, channelNo, mChannelDeviceInfoEx);
            break;
        case FETCH_TYPE_UPNP:
            // If the UPnP start throws a CAS client exception, the partial device session is
            // stopped and the type switched to RTSP before retrying. Later pause and resume calls
            // then take the RTSP branch, and later starts reuse RTSP. Other exceptions are not
            // caught.
            try {
                LogUtil.debugLog(TAG, "newStartPlay FETCH_TYPE_UPNP ." + "this:" + this);
                playBack.setPlayBackType(FETCH_TYPE_UPNP);
                playBack.newDeviceStartPlay(mRemotePlayBackFile, mDeviceInfoEx, channelNo, mChannelDeviceInfoEx);
            } catch (CASClientSDKException e) {
                playBack.newDeviceStopPlay();
                LogUtil.debugLog(TAG, "newStartPlay FETCH_TYPE_RTSP ." + "this:" + this);
                playBack.setPlayBackType(FETCH_TYPE_RTSP);
                playBack.startPlayByRtspClient(mRemotePlayBackFile, mDeviceInfoEx, channelNo, mChannelDeviceInfoEx,
                        localFileSearchList, cloudFileExList, belongSerialBefor);
            }
            break;
        case FETCH_TYPE_RTSP:
            LogUtil.debugLog(TAG, "newStartPlay FETCH_TYPE_RTSP ." + "this:" + this);
            playBack.setPlayBackType(FETCH_TYPE_RTSP);
            playBack.startPlayByRtspClient(mRemotePlayBackFile, mDeviceInfoEx, channelNo, mChannelDeviceInfoEx,
                    localFileSearchList, cloudFileExList, belongSerialBefor);
            break;
        case FETCH_TYPE_CLOUD:
            LogUtil.debugLog(TAG, "newStartPlay FETCH_TYPE_CLOUD ." + "this:" + this);
            playBack.setPlayBackType(FETCH_TYPE_CLOUD);
            // The cloud route receives neither the channel device info nor the original serial,
            // only the resolved device, channel and both file lists.
            playBack.playCloudReplay(mRemotePlayBackFile, mDeviceInfoEx, channelNo, cloudFileExList, localFileSearchList);
            break;
        default:
            break;
        }
    }

    /**
     * A stored type other than 0 or CLOUD is reused, so a route chosen earlier sticks for the next
     * start. Otherwise rules apply in order: shared camera → RTSP; forced type 1004 with
     * connection type not 3 → RTSP; device in LAN → CAS; UPnP flag → UPNP; anything else → RTSP.
     * For example, after a cloud playback the stored 5 forces a fresh choice. The device checked
     * here may be the parent swapped in by newStartPlay.
     */
    private int chooseFetchType(boolean isCloud) {
        if (isCloud) {
            return FETCH_TYPE_CLOUD;
        }
        int fetchType = playBack.getPlayBackType();
        if (fetchType == 0 || fetchType == FETCH_TYPE_CLOUD) {
            if (mCameraInfoEx.isSharedCamera()) {
                fetchType = FETCH_TYPE_RTSP;
            } else if (mCameraInfoEx.getForceStreamType() == 1004
                    && ConnectionDetector.getConnectionType(mContext) != 3) {
                // 强制rtsp取流且非特定网络类型时走rtsp
                fetchType = FETCH_TYPE_RTSP;
            } else if (mDeviceInfoEx.getInLan() == 1) {
                fetchType = FETCH_TYPE_CAS;
            } else if (mDeviceInfoEx.getInUpnp() == 1) {
                fetchType = FETCH_TYPE_UPNP;
            } else {
                fetchType = FETCH_TYPE_RTSP;
            }
        }
        return fetchType;
    }

    /**
     * Calls both stop paths whatever the current route, so a device session and an RTSP session
     * are both ended if present.
     */
    public void stopAllPlay() {
        LogUtil.i(TAG, "enter stopAllPlay");
        if (playBack != null) {
            LogUtil.i(TAG, "stopAllPlay, call mPlayBack.stopPlay newDeviceStopPlay stopPlayByRtspClient");
            playBack.newDeviceStopPlay();
            playBack.stopPlayByRtspClient();
        }
    }

    /**
     * 
     * @throws InnerException
     * @throws HCNetSDKException
     * @throws PlaySDKException
     * @throws RtspClientException
     * @throws CASClientSDKException
     */
    public void pausePlay() throws InnerException, HCNetSDKException, PlaySDKException, RtspClientException,
            CASClientSDKException {
        // Returns silently before newStartPlay has resolved a device. CAS, UPnP and cloud share
        // the device pause call, RTSP has its own, and other stored types do nothing.
        if (playBack == null || mDeviceInfoEx == null) {
            return;
        }
        switch (playBack.getPlayBackType()) {
        case FETCH_TYPE_CAS:
        case FETCH_TYPE_UPNP:
        case FETCH_TYPE_CLOUD:
            playBack.pauseNewDevice();
            break;
        case FETCH_TYPE_RTSP:
            LogUtil.debugLog(TAG, "pauseByRtspClient");
            playBack.pauseByRtspClient();
            break;
        default:
            break;
        }
    }

    /**
     * 
     * @throws HCNetSDKException
     * @throws InnerException
     * @throws PlaySDKException
     * @throws RtspClientException
     */
    public void resumePlay() throws InnerException, HCNetSDKException, PlaySDKException, RtspClientException {
        // Uses the same route grouping as pausePlay; the two switches must be changed together so
        // that a paused session resumes through the same client.
        if (playBack == null || mDeviceInfoEx == null) {
            return;
        }
        switch (playBack.getPlayBackType()) {
        case FETCH_TYPE_CAS:
        case FETCH_TYPE_UPNP:
        case FETCH_TYPE_CLOUD:
            playBack.resumeNewDevice();
            break;
        case FETCH_TYPE_RTSP:
            playBack.resumeByRtspClient();
            break;
        default:
            break;
        }
    }

    /**
     * @param rootPath
     * @param resources
     * @param playFormat
     * @throws InnerException
     * @throws PlaySDKException
     */
    public String capturePicture(String rootPath, Resources resources, int playFormat) throws InnerException,
            PlaySDKException {
        // A missing root path, playback or camera gives code 400001, and an empty root path gives
        // 400002. The method then builds the paths, creates both files, captures into them and
        // scans the picture, returning its full path.
        if (null == rootPath || playBack == null || mCameraInfoEx == null) {
            throw new InnerException("obj == null", 400001);
        }

        if (rootPath.equalsIgnoreCase("")) {
            // 无SDCard
            throw new InnerException("root path error", 400002);
        }

        String generateFilePath = null;
        try {
            // Returns a base path without extension; ".jpg" is added below for both picture and
            // thumbnail.
            generateFilePath = generateCapturePath(rootPath, mCameraInfoEx.getCameraID());

        } catch (IOException e) {
            throw new InnerException("IOException generate file path fail" + e.getLocalizedMessage());
        }
        if (generateFilePath == null) {
            // 无SDCard
            throw new InnerException("generate file path == null", 400001);
        }

        // The thumbnail location is derived from the picture path, so the two files stay paired.
        String thumbnailPath = GenerateFilePath.generateThumbnailPath(generateFilePath);
        if (thumbnailPath == null) {
            throw new InnerException("generate thumbnail file path == null", 400001);
        }

        // Starts true so that a picture file that already exists counts as ready without being
        // created.
        boolean state = true;
        boolean thumbnailState = false;
        boolean isCrash = false;
        final String pictureFilePath = generateFilePath + ".jpg";
        final String thumbnailFilePath = thumbnailPath + ".jpg";

        File pictureFile = new File(pictureFilePath);
        if (!pictureFile.exists()) {
            try {
                state = pictureFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                state = false;
            }
        }

        File thumbnailFile = new File(thumbnailFilePath);
        if (!thumbnailFile.exists()) {
            try {
                thumbnailState = thumbnailFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // An existing thumbnail takes the picture's state, so a failed picture creation still
            // aborts the capture.
            thumbnailState = state;
        }

        // Both files are deleted before throwing, so a failed setup leaves no empty image behind.
        if (thumbnailState == false) {
            // 创建文件失败 删除文件
            deleteFile(pictureFile);

            if (!thumbnailFile.delete()) {
                LogUtil.errorLog(TAG, "thumbnailFile delete failed");
            }
            throw new InnerException("IOException creat file fail");
        }

        // The capture writes into the prepared files. On either listed exception the finally block
        // deletes both files before the exception reaches the caller; on success the files are
        // kept.
        try {
            playBack.capturePictrue(pictureFilePath, thumbnailFilePath, resources, playFormat);
        } catch (PlaySDKException e1) {
            isCrash = true;
            throw e1;
        } catch (InnerException e) {
            isCrash = true;
            throw e;
        } finally {
            if (isCrash) {
                deleteFile(pictureFile);
                deleteFile(thumbnailFile);
            }
        }
        // 截图成功，刷新相册时间
        new MediaScanner(mContext).scanFile(pictureFilePath, "jpg");

        return pictureFilePath;
    }

    /**
     * @throws InnerException
     * @throws PlaySDKException
     */
    public byte[] capturePicture() throws InnerException, PlaySDKException {
        // Returns the image as bytes and writes no files; exceptions pass to the caller unchanged.
        if (null == playBack || mCameraInfoEx == null) {
            throw new InnerException("obj == null", 400001);
        }

        try {
            return playBack.capturePictrue();
        } catch (PlaySDKException e1) {
            throw e1;
        } catch (InnerException e) {
            throw e;
        }
    }

    /**
     * @param file
     */
    private void deleteFile(File file) {
        // A failed delete is only logged, so cleanup never replaces the exception that triggered
        // it.
        if (!file.delete()) {
            LogUtil.errorLog(TAG, "pictureFile delete failed");
        }
    }

    public Calendar getOSDTime() {
        if (playBack != null) {
            return playBack.getOSDTime();
        }
        return null;
    }

    /**
     * 产生截图路径
     * 
     * @param rootPath
     * @param cameraId
     * @return
     * @throws IOException
     */
    private String generateCapturePath(String rootPath, String cameraId) throws IOException {
        // Null inputs give null, which capturePicture turns into an InnerException with code
        // 400001.
        if (rootPath == null || cameraId == null) {
            return null;
        }
        // screenshot:主路径
        File desDir = new File(rootPath);
        if (!desDir.exists()) {
            // mkdir creates one level only, and failures are only logged; the path is still
            // returned, so later file creation is where a missing directory shows up.
            if (!desDir.mkdir()) {
                LogUtil.errorLog(TAG, "mkdir failed");
            }
        }
        Calendar localTime = Calendar.getInstance();
        int year = localTime.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get a calendar month for the folder
        // and file names.
        int month = localTime.get(Calendar.MONTH) + 1;
        int day = localTime.get(Calendar.DAY_OF_MONTH);

        String desDirString = String.format("%s/%04d%02d%02d", rootPath, year, month, day);
        desDir = new File(desDirString);
        if (!desDir.exists()) {
            if (!desDir.mkdir()) {
                LogUtil.errorLog(TAG, "mkdir failed");
            }
        }
        // /screenshot/年月日/年月 日时分秒(毫秒)_cameraId(通道号)_deviceSerial(序列号).jpg
        int hour = localTime.get(Calendar.HOUR_OF_DAY);
        int minute = localTime.get(Calendar.MINUTE);
        int second = localTime.get(Calendar.SECOND);
        int millisecond = localTime.get(Calendar.MILLISECOND);
        // The result has the form root/yyyyMMdd/yyyyMMddHHmmssSSS_cameraId_deviceSerial. With
        // fixed-width fields, names from one day sort by capture time.
        return desDirString
                + String.format("/%04d%02d%02d%02d%02d%02d%03d_%s_%s", year, month, day, hour, minute, second,
                        millisecond, cameraId, mCameraInfoEx.getDeviceID());
    }

    /**
     * 设置播放窗口
     * 
     * @param surfaceHolder
     */
    public void setPlaySurface(SurfaceHolder surfaceHolder) {
        if (null != playBack) {
            playBack.setPlaySurface(surfaceHolder);
        }
    }

    /**
     * 获取播放窗口
     * 
     * @return surfaceHolder
     */
    public SurfaceHolder getPlaySurface() {
        if (null != playBack) {
            return playBack.getPlaySurface();
        } else {
            return null;
        }
    }

    public void openSound() {
        if (playBack != null) {
            playBack.openSound();
        }
    }

    public void closeSound() {
        if (playBack != null) {
            playBack.stopSound();
        }
    }

    public boolean isSoundOpen() {
        if (playBack != null) {
            return playBack.isSoundOpen();
        }
        return false;
    }

    /**
     * Returns 0 when there is no playback object, so setStreamFlow then adds nothing.
     */
    public long getStreamFlow() {
        if (playBack != null) {
            return playBack.getStreamFlow();
        }
        return 0;
    }

    public void resetStreamFlow() {
        playBack.resetStreamFlow();
    }

    /**
     * Adds the bytes playBack counted since its last reset to LocalInfo's total, month and day
     * figures. Month and day use the stored date string: when its first six characters match the
     * new date string, the month figure is increased; otherwise it restarts at the current count.
     * The day figure works the same way using the whole string.
     */
    public void setStreamFlow() {
        LocalInfo localInfo = LocalInfo.getInstance();
        long curFlow = getStreamFlow();

        // The stored date must have at least six characters, or substring below throws.
        String localDate = localInfo.getDate();
        Calendar localTime = Calendar.getInstance();
        String date = String.format("%04d%02d%02d", localTime.get(Calendar.YEAR), localTime.get(Calendar.MONTH),
                localTime.get(Calendar.DAY_OF_MONTH));

        // 总流量
        localInfo.setTotleFlow(localInfo.getTotleFlow() + curFlow);
        // 当前流量
        localInfo.setCurFlow(curFlow);

        // 月流量
        if (localDate.substring(0, 6).equalsIgnoreCase(date.substring(0, 6))) {
            localInfo.setMonthFlow(localInfo.getMonthFlow() + curFlow);
        } else {
            localInfo.setMonthFlow(curFlow);
        }

        // 日流量
        if (localDate.equalsIgnoreCase(date)) {
            localInfo.setTodayFlow(localInfo.getTodayFlow() + curFlow);
        } else {
            localInfo.setTodayFlow(curFlow);
        }

        localInfo.setDate(date);
        // Resetting after storing makes the next call count only bytes received since this one, so
        // no byte is added twice.
        resetStreamFlow();
    }

    /**
     * Recording hands converted output to the given callback instead of writing a file; the String
     * overload takes a target path.
     */
    public void startRecord(StreamConvertCB.OutputDataCB dataCallBack) throws InnerException {
        LogUtil.debugLog(TAG, "startRecord");
        playBack.startRecord(dataCallBack);
    }

    public void startRecord(String stream2mp4Save) throws InnerException {
        LogUtil.debugLog(TAG, "startRecord");
        playBack.startRecord(stream2mp4Save);
    }

    public void stopRecord() {
        LogUtil.debugLog(TAG, "stopRecord");
        playBack.stopRecord();
    }

    public int getFetchType() {
        return playBack.getPlayBackType();
    }

    /**
     * CAS and UPnP share the label "直连" (direct connection); PISA and any unknown type give null.
     */
    public String getFetchName() {
        switch (playBack.getPlayBackType()) {
        case EZRemotePlayBackManager.FETCH_TYPE_CAS:
            return "直连";
        case EZRemotePlayBackManager.FETCH_TYPE_PISA:
            return null;
        case EZRemotePlayBackManager.FETCH_TYPE_RTSP:
            return "RTSP";
        case EZRemotePlayBackManager.FETCH_TYPE_UPNP:
            return "直连";
        case EZRemotePlayBackManager.FETCH_TYPE_CLOUD:
            return "云";
        case EZRemotePlayBackManager.FETCH_TYPE_NETSDK:
            return "HCNETSDK";
        default:
            return null;
        }
    }

    public long getStartFetchStamp() {
        return startFetchStamp;
    }

    public void setBackDataConsumer(EZPlaybackDataConsumer cb) {
        playBack.setBackDataConsumer(cb);
    }

    /**
     * Exceptions from the playback object's region setup pass straight to the caller.
     */
    public void setDisplayRegion(boolean bWallScaleMode, CustomRect rcDisplayRegion, CustomRect rcDisplayAdjust)
            throws PlaySDKException, InnerException {
        playBack.setDisplayRegion(bWallScaleMode, rcDisplayRegion, rcDisplayAdjust);
    }
}

/*
 * Wraps one decoding port of the PlayM4 `Player`. `openPlayer` takes a port, sets a decryption key
 * if needed, opens the stream with the header bytes, registers this object as the display callback
 * and starts playback on the surface. `closePlayer` releases the port in reverse order.
 * `mPlayPort` is the shared state: -1 means no open port, and most methods check it before calling
 * the player. Subclasses supply recording and may override the empty stream callbacks, while
 * `sendMessage` passes events to an Android `Handler`.
 */
package com.videogo.openapi;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClientCallback;
import com.hik.streamclient.StreamClientCallback;
import com.hik.streamconvert.StreamConvertCB;
import com.videogo.common.PlayTimeInfo;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.main.AppManager;
import com.videogo.util.LogUtil;
import com.videogo.widget.CustomRect;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 数据处理
 */

public abstract class EZDataConsumer implements CASClientCallback, StreamClientCallback, PlayerCallBack.PlayerDisplayCB {
	private static final String TAG = "EZDataConsumer";
	/**播放库*/
	protected Player mPlaySDK = null;
	/**播放库索引*/
	protected int    mPlayPort = -1;
	/**
	 * Starts as true, so the first `openSound` call ignores the result of `playSound`.
	 */
	protected boolean mIsSoundOpen = true;

	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes, passed to `openStream` as the stream buffer size.
	 */
	protected static final int PLAYBUF_SIZE = 2 * 1024 * 1024;

	/**
	 * Must be set through `setMPParameters` before `openPlayer`, which reads `mPlayType` from it
	 * without a null check.
	 */
	protected EZMPParameter mMPParameters;

	protected EZMediaCommunicator mCommunicator;

	protected AppManager mAppManager = null;
	protected SurfaceHolder  mPlaySurface = null;
	protected boolean mDisplay = false;

	/**
	 * One instance reused by `getOSDTime`, so each call overwrites the value that earlier callers
	 * still hold.
	 */
	protected final Calendar mOSDTime  = new GregorianCalendar();

	protected int mStatus = 0;

	/**
	 * 1 while recording; `startRecord(String, String, Resources)` uses it to refuse a second
	 * start.
	 */
	protected int mIsRecord = 0;
	protected String mRecordFilePath = "";

	protected Handler mHandler = null;
    protected int mRealPlayType = 0;
    protected PlayTimeInfo mPlayTimeInfo = null;

	/**
	 * `openPlayer`, the sound methods and `getOSDTime` all check whether the player taken from
	 * `AppManager` is null.
	 */
	public EZDataConsumer() {
		mAppManager = AppManager.getInstance();
		mPlaySDK = mAppManager.getPlaySDKInstance();
        mPlayTimeInfo = new PlayTimeInfo();
	}

	/**
	 * Caches the communicator that `openPlayer` asks for the encryption flag and password.
	 */
	protected void setMPParameters(EZMPParameter mPParameters) {
		this.mMPParameters = mPParameters;
		mCommunicator = mMPParameters.mEZCommunicator;
	}

    public void setRealPlayType(int mRealPlayType) {
        this.mRealPlayType = mRealPlayType;
        mPlayTimeInfo.setTypeTime();
    }

    public PlayTimeInfo getPlayTimeInfo() {
        return mPlayTimeInfo;
    }

	public SurfaceHolder getPlaySurface() {
		return mPlaySurface;
	}

	public void setPlaySurface(SurfaceHolder mPlaySurface) {
		// With a port open, the new surface is bound at once; otherwise it is only stored, and
		// `play` uses it in `openPlayer`.
		if(mPlaySDK != null && mPlayPort != -1) {
			mPlaySDK.setVideoWindow(mPlayPort, 0, mPlaySurface);
		}
		this.mPlaySurface = mPlaySurface;
	}

    /**
     * 功能： 设置数据显示区域
     * 参数： bIsFullScreen 是否全屏
     *       OriginalRect 原图大小
     *       CurrentRect 当前图大小
     * 异常： OriginalRect 和 CurrentRect 不能为空
     */
	public void setDisplayRegion(boolean bIsFullScreen, final CustomRect OriginalRect, final CustomRect CurrentRect) throws PlaySDKException, InnerException {
		// Needs an open port, and `OriginalRect` and `CurrentRect` are checked only after the
		// first `setDisplayRegion` call below.
		if(-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		}

		// When not full screen, the region is first set with a null rect, and a failure throws
		// before any zoom math runs.
		if((!bIsFullScreen && !mPlaySDK.setDisplayRegion(mPlayPort, 0, null, mPlaySurface, 1))) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}

		if(OriginalRect == null || CurrentRect == null) {
			throw new InnerException("original/current is null");
		}

		//picture w && h
		Player.MPInteger nPicW = new Player.MPInteger();
		Player.MPInteger nPicH = new Player.MPInteger();
		if(!mPlaySDK.getPictureSize(mPlayPort, nPicW, nPicH)) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}

		//current&Original change rate
		final float XChangeCoor = (float)(1.0 * OriginalRect.getWidth() / CurrentRect.getWidth());
		final float YChangeCoor = (float)(1.0 * OriginalRect.getWidth() / CurrentRect.getWidth());

        float PicAfterChangeWidth = (float)(nPicW.value * XChangeCoor);
        float PicAfterChangeHeight = (float)(nPicH.value * YChangeCoor);

		// The view offset is scaled into picture pixels, e.g. |540 - 0| * 1920 / 2160 = 480, so
		// right = 960 + 480 = 1440.
		float left = (float)(nPicW.value * Math.abs(CurrentRect.getLeft() - OriginalRect.getLeft()) * 1.0 / CurrentRect.getWidth());
		float top = (float)(nPicH.value * Math.abs(CurrentRect.getTop() - OriginalRect.getTop()) * 1.0 / CurrentRect.getHeight());
        float right = PicAfterChangeWidth + left;
        float bottom = PicAfterChangeHeight + top;

		Player.MPRect pRect = new Player.MPRect();
		pRect.left = 0;
		pRect.top = 0;
		pRect.right = nPicW.value;
		pRect.bottom = nPicH.value;

		Player.MPRect pDisplayRect = new Player.MPRect();
        pDisplayRect.left = (int) left;
        pDisplayRect.top = (int) top;
        pDisplayRect.right = (int) right;
        pDisplayRect.bottom = (int) bottom;

		// Passes the full-picture bounds and the computed display rect to `CustomRect.judgeRect`
		// before they reach the player.
		CustomRect.judgeRect(pRect, pDisplayRect);

		if(!mPlaySDK.setDisplayRegion(mPlayPort, 0, pDisplayRect, mPlaySurface, 1)) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}
	}

    /**
     * 功能： 解析视频头，并启动视频输出
     * 异常： 打开失败返回false
     */
	protected boolean openPlayer(byte[] szHeadData, int nHeadDataSize) {
		// Refuses to open while a port is held, so callers must call `closePlayer` first.
		if(mPlayPort != -1) {
			LogUtil.warnLog(TAG, "mPlayPort is not -1");
			return false;
		}

		if(mPlaySDK == null) {
			LogUtil.warnLog(TAG, "mPlaySDK is NULL");
			return false;
		}

		mPlayPort = mPlaySDK.getPort();
		if(-1 == mPlayPort) {
			LogUtil.warnLog(TAG, "getPort fail");
			return false;
		}

		LogUtil.infoLog(TAG, "openPlayer port:"+mPlayPort);
		// The key is set only when play type is not 2, the communicator reports encryption 1 and a
		// password exists; its length is passed in bits, so a 6-byte password gives 48.
		if(mMPParameters.mPlayType != 2 &&
				null != mCommunicator && mCommunicator.getIsEncrypt() == 1 && null != mCommunicator.getPassword())
		{
			byte[] byPasswd = mCommunicator.getPassword().getBytes();
			LogUtil.debugLog(TAG, "openPlayer PlaySDK.setSecretKey");
			if(!mPlaySDK.setSecretKey(mPlayPort, mCommunicator.getIsEncrypt(), byPasswd, byPasswd.length*8)) {
				// Each failure frees the port and resets it to -1, so a later `openPlayer` can
				// retry; once `openStream` has succeeded, a later failure of `play` also closes
				// the stream.
				mPlaySDK.freePort(mPlayPort);
				mPlayPort = -1;
				LogUtil.warnLog(TAG, "setSecretKey fail");
				return false;
			}
		}

		if(!mPlaySDK.openStream(mPlayPort, szHeadData, nHeadDataSize, PLAYBUF_SIZE)) {
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			LogUtil.warnLog(TAG, "openStream fail");
			return false;
		}

		// Registers this object as the `PlayerDisplayCB` for frames on this port.
		if(!mPlaySDK.setDisplayCB(mPlayPort, this)) {
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			LogUtil.warnLog(TAG, "setDisplayCB fail");
			return false;
		}

		if(!mPlaySDK.play(mPlayPort, mPlaySurface)) {
			mPlaySDK.closeStream(mPlayPort);
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			LogUtil.warnLog(TAG, "openPlayer freePort");
			return false;
		}

		return true;
	}

    /**
     * 功能： 关闭解码模块，同时也关闭了视频输出
     */
	protected void closePlayer() {
		// Stops, closes the stream, then frees the port; the fields are reset even when nothing
		// was open.
		if(mPlayPort != -1 && mPlaySDK != null) {
			mPlaySDK.stop(mPlayPort);
			mPlaySDK.closeStream(mPlayPort);
			mPlaySDK.freePort(mPlayPort);
		}
		mPlayPort = -1;
		mDisplay = false;
		LogUtil.warnLog(TAG, "closePlayer freePort");
	}

	public abstract  boolean stopRecord();

    /**
     * @param szPath 录像存放的路径
     * @param cbDataCB 录像数据回调
     */
	public abstract boolean startRecord(String szPath,
			   StreamConvertCB.OutputDataCB cbDataCB);

	/**
	 * 抓图数据缓冲区
	 */
	private byte[] pictureBuffer = null;

	/**
	 * 功能： 抓取图片，返回图片的byte[]，但不保存到文件
	 *
	 * @return 抓图图片的byte数组，失败返回null
	 */
	public byte[] capturePictureData() {
		// Both exception types are only printed, so any failure shows up to callers as null.
		try {
			return getPictrue();
		} catch (InnerException e) {
			e.printStackTrace();
		} catch (PlaySDKException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] getPictrue() throws PlaySDKException, InnerException {
		if(-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		}

		Player.MPInteger lpWidth = new Player.MPInteger();
		Player.MPInteger lpHeight = new Player.MPInteger();
		if(!mPlaySDK.getPictureSize(mPlayPort, lpWidth, lpHeight)) {
			throw new PlaySDKException("play sdk get pic size fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}

		Player.MPInteger pSize = new Player.MPInteger();
		// Sized as width * height * 3 / 2, e.g. 1280x720 gives 1,382,400 bytes; a new array is
		// made on each call and kept in `pictureBuffer`.
		int nBufSize = lpWidth.value*lpHeight.value*3/2;
		try {
			pictureBuffer = new byte[nBufSize];
		} catch (OutOfMemoryError e) {
			// Allocation failure becomes an `InnerException`, so callers of `capturePictureData`
			// receive null.
			throw new InnerException("OutOfMemoryError ");
		}
		// `getJPEG` writes the encoded length into `pSize`, which is only logged; the returned
		// array keeps the full `nBufSize` length.
		boolean bRet = mPlaySDK.getJPEG(mPlayPort, pictureBuffer, nBufSize, pSize);
		LogUtil.debugLog("capturePictrue", "bufSize=" + nBufSize);
		LogUtil.debugLog("capturePictrue", "JPEGSize=" + pSize.value);
		if(!bRet) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", mPlaySDK.getLastError(mPlayPort) + 320000);
		}

		return pictureBuffer;
	}

	public  Calendar getOSDTime() {
		if(mPlaySDK == null || mPlayPort < 0) {
			return null;
		}
		Player.MPSystemTime st = new Player.MPSystemTime();
		if(!mPlaySDK.getSystemTime(mPlayPort, st)) {
			return null;
		}
		// `Calendar` months start at 0, so the player's month is shifted down by one.
		mOSDTime.set(st.year, st.month-1, st.day,st.hour, st.min,st.sec);
		return mOSDTime;
	}

	public boolean openSound() {
		if(mPlayPort == -1 || mPlaySDK == null) {
			return false;
		}
		// If already marked open, the result of `playSound` is ignored and true is returned;
		// otherwise the flag becomes that result.
		if(mIsSoundOpen) {
			mPlaySDK.playSound(mPlayPort);
		} else {
			mIsSoundOpen = mPlaySDK.playSound(mPlayPort);
		}
		return mIsSoundOpen;
	}

	public boolean closeSound() {
		if(mPlayPort == -1 || mPlaySDK == null) {
			return false;
		}

		// Returns true whenever a port is open; the flag is cleared only if `stopSound` succeeds.
		if(mIsSoundOpen && mPlaySDK.stopSound()) {
			mIsSoundOpen = false;
		}

		return true;
	}

	public boolean isSoundOpen() {
		return mIsSoundOpen;
	}

    /**
     * 功能：开始编码录像
     * @param filePath 录像存储路径
     * @param resources 资源
     */
	public void startRecord(String filePath, String bmpFile, Resources resources) throws PlaySDKException, InnerException {
	    // Only the flag and path are stored here; a second call while the flag is 1 throws.
	    if(mIsRecord == 1) {
	    	throw new InnerException("is recording");
		}
	    mIsRecord = 1;
	    mRecordFilePath = filePath;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public int getStatus() {
		return mStatus;
	}

	private boolean stopSave(){
		return true;
	}

	/**
	 * The stream callbacks do nothing at this level, and subclasses may override them.
	 */
	@Override
	public void onFnPopRecvData(long handle, int nSeries, int nActualSize, byte[] pBuffer, int nBufSize) {
	}

	@Override
	public void onFnGetSignalProccessResult(long handle, int nResult, int nType) {
	}

	@Override
	public void onP2PStatus(int nStatus, int nCode) {
	}

	public void sendMessage(int nMsg, int istatus, int param) {
		// With no handler set, the message is logged and dropped.
		if(mHandler == null) {
			LogUtil.errorLog(TAG, "sendMessage mHandler is null");
			return;
		}

		// Takes a pooled `Message` and carries the message code, status and parameter in `what`,
		// `arg1` and `arg2`.
		Message msg  = mHandler.obtainMessage();
		msg.what = nMsg;
		msg.arg1 = istatus;
		msg.arg2 = param;
		mHandler.sendMessage(msg);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

}

/*
 * onCreate reads the camera, wires the buttons and creates an EZMediaPlayer that reports to
 * mHandler; the SurfaceView callback hands the player its surface. onStart starts live play, and
 * onStop stops talk and whichever of live play or playback is running, so the stream follows
 * visibility. Playback first stops live play and sets bPlayBack, which onStop checks. The
 * recording search runs on a worker thread and reports to the handler as message 1 with the file,
 * or as message 2.
 */
package com.evleno.yunlifeandroid.ezviz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import com.evleno.yunlifeandroid.R;
import com.videogo.openapi.EZMediaPlayer;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayDataConsumer;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.realplay.EZRealPlayerHelper;
import com.videogo.remoteplayback.EZRemotePlayBackHelper;

/**
 * Live view of one camera, given as the Parcelable extra "com.videogo.EXTRA_CAMERA_INFO". The
 * stream plays while the screen is visible; textViewStatus tells connecting, playing (with the
 * picture size) or the error code. The buttons take a snapshot, switch the sound, talk, and play
 * back the camera's last recording of today.
 */
public class EZRealPlayActivity extends Activity implements SurfaceHolder.Callback {
	private EZMediaPlayer mPlayer;
	private EZCameraInfo cameraInfo;
	private TextView textViewStatus;
	private ImageView imagePhoto;
	private Button buttonVoice;
	private Button buttonTalk;
	/**
	 * Holds what the player reported, not what was asked: bSound is the result of the last open or
	 * close call.
	 */
	private boolean bSound;
	private boolean bTalk;
	/**
	 * True while a playback started; onStop uses it to choose between stopPlayBack and
	 * stopRealPlay, and clears it.
	 */
	private boolean bPlayBack;

	/**
	 * Made while the activity is constructed on the main thread, so player messages and search
	 * results update the views there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 126: // 开始取流
				textViewStatus.setText("正在连接...");
				break;
			case EZPlayDataConsumer.MSG_REALPLAY_PLAY_SUCCESS:
				textViewStatus.setText("播放中 " + msg.arg1 + "x" + msg.arg2);
				break;
			case EZRealPlayerHelper.MSG_REALPLAY_PLAY_FAIL:
				textViewStatus.setText("播放失败,错误码:" + msg.arg1);
				break;
			case EZRealPlayerHelper.MSG_VOICETALK_FAIL: // 380127: 对讲状态正常
				if (msg.arg1 != 380127) {
					textViewStatus.setText("对讲失败,错误码:" + msg.arg1);
				}
				break;
			case 1: // 找到录像
				EZDeviceRecordFile file = (EZDeviceRecordFile) msg.obj;
				// Live play stops before playback starts; bPlayBack records whether startPlayBack
				// succeeded.
				mPlayer.stopRealPlay();
				bPlayBack = mPlayer.startPlayBack(file);
				break;
			case 2: // 没有录像
				Toast.makeText(EZRealPlayActivity.this, "今天没有录像", Toast.LENGTH_LONG).show();
				break;
			case 205: // 回放出图
				textViewStatus.setText("回放中 " + msg.arg1 + "x" + msg.arg2);
				break;
			case 201: // 回放结束
				textViewStatus.setText("回放结束");
				break;
			case EZRemotePlayBackHelper.MSG_REMOTEPLAYBACK_PLAY_FAIL:
				textViewStatus.setText("回放失败,错误码:" + msg.arg1);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ez_realplay_page);
		cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");

		((TextView) findViewById(R.id.textTitle)).setText(cameraInfo.getCameraName());
		textViewStatus = (TextView) findViewById(R.id.textViewStatus);
		ImageButton btnBack = (ImageButton) findViewById(R.id.imageButtonLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
		findViewById(R.id.menuCapture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bitmap bitmap = mPlayer.capturePicture();
				// On failure capturePicture returns null; on success the shot is only shown in
				// imagePhoto.
				if (bitmap == null) {
					Toast.makeText(EZRealPlayActivity.this, "截图失败", Toast.LENGTH_LONG).show();
				} else {
					imagePhoto.setImageBitmap(bitmap);
				}
			}
		});
		buttonVoice = (Button) findViewById(R.id.buttonVoice);
		buttonVoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bSound) {
					// closeSound returns true on success, so bSound becomes false only if closing
					// worked.
					bSound = !mPlayer.closeSound();
				} else {
					bSound = mPlayer.openSound();
				}
				buttonVoice.setText(bSound ? "关闭声音" : "打开声音");
			}
		});
		buttonTalk = (Button) findViewById(R.id.micro);
		buttonTalk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bTalk) {
					mPlayer.stopVoiceTalk();
					bTalk = false;
					textViewStatus.setText("对讲结束");
				} else if (mPlayer.startVoiceTalk()) {
					bTalk = true;
					textViewStatus.setText("对讲中");
				}
				buttonTalk.setText(bTalk ? "结束对讲" : "对讲");
			}
		});
		findViewById(R.id.buttonPlay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchRecord();
			}
		});

		// Created after the views it reports to exist, and given mHandler before onStart begins
		// play.
		mPlayer = EZOpenSDK.getInstance().createPlayer(this, cameraInfo);
		mPlayer.setHandler(mHandler);
		((SurfaceView) findViewById(R.id.videoSurface)).getHolder().addCallback(this);
	}

	/** Looks for today's recordings on the camera's card; the last one plays back. */
	private void searchRecord() {
		new Thread() {
			public void run() {
				// The range runs from today's 00:00:00 to now; at 14:30 the search covers 00:00:00
				// to 14:30.
				Calendar start = Calendar.getInstance();
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
				start.set(Calendar.SECOND, 0);
				try {
					List<EZDeviceRecordFile> files = EZOpenSDK.getInstance().searchRecordFileFromDevice(
							cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo(), start, Calendar.getInstance());
					// An empty list and a search exception both end as message 2, so the user sees
					// the same "no recording" toast.
					if (files.isEmpty()) {
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.obtainMessage(1, files.get(files.size() - 1)).sendToTarget();
					}
				} catch (BaseException e) {
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		textViewStatus.setText("正在连接...");
		// Runs on every return to the screen, so leaving and coming back restarts the live stream,
		// even after a playback.
		mPlayer.startRealPlay(null);
	}

	@Override
	protected void onStop() {
		// Talk is stopped first, whichever stream is running.
		if (bTalk) {
			mPlayer.stopVoiceTalk();
		}
		if (bPlayBack) {
			mPlayer.stopPlayBack();
			bPlayBack = false;
		} else {
			mPlayer.stopRealPlay();
		}
		super.onStop();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player may be asked to play before the surface exists; the holder is passed in
		// whenever it is created.
		mPlayer.setSurfaceHolder(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the player no longer draws to a surface that is going away.
		mPlayer.setSurfaceHolder(null);
	}
}

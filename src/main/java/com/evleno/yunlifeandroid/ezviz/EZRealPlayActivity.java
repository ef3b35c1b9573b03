package com.evleno.yunlifeandroid.ezviz;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evleno.yunlifeandroid.R;
import com.videogo.openapi.EZMediaPlayer;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayDataConsumer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.realplay.EZRealPlayerHelper;

/**
 * Live view of one camera, given as the Parcelable extra "com.videogo.EXTRA_CAMERA_INFO". The
 * stream plays while the screen is visible; textViewStatus tells connecting, playing (with the
 * picture size) or the error code.
 */
public class EZRealPlayActivity extends Activity implements SurfaceHolder.Callback {
	private EZMediaPlayer mPlayer;
	private TextView textViewStatus;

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
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ez_realplay_page);
		EZCameraInfo cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");

		((TextView) findViewById(R.id.textTitle)).setText(cameraInfo.getCameraName());
		textViewStatus = (TextView) findViewById(R.id.textViewStatus);
		ImageButton btnBack = (ImageButton) findViewById(R.id.imageButtonLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mPlayer = EZOpenSDK.getInstance().createPlayer(this, cameraInfo);
		mPlayer.setHandler(mHandler);
		((SurfaceView) findViewById(R.id.videoSurface)).getHolder().addCallback(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		textViewStatus.setText("正在连接...");
		mPlayer.startRealPlay(null);
	}

	@Override
	protected void onStop() {
		mPlayer.stopRealPlay();
		super.onStop();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mPlayer.setSurfaceHolder(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mPlayer.setSurfaceHolder(null);
	}
}

/*
 * Opens the camera once the preview surface exists and feeds every preview frame to one reusable
 * ZXing reader. The camera is released either when the surface is destroyed or as soon as a frame
 * decodes, whichever comes first. Both paths share mCamera. releaseCamera nulls it, so a second
 * call does nothing.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a code with the camera: each preview frame is decoded until one holds a code, whose text
 * goes back as RESULT_OK with extra "result".
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera mCamera;
	/**
	 * Reused for every frame rather than created per frame; it is reset after each attempt.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("扫一扫");
		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		// The camera is opened only in surfaceCreated, because setPreviewDisplay needs a holder
		// whose surface already exists.
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening fails, mCamera may stay null; releaseCamera's null check covers that when
			// the surface is later destroyed.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "打开摄像头失败!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole preview frame is used with no crop. The luminance source reads the first width
		// times height bytes as brightness, so the raw frame bytes are passed straight in.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The camera is released before finishing, so no further frames arrive and the decoded
			// result is delivered once.
			releaseCamera();
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			// Runs on success and on failure, clearing the reader's state before the next frame is
			// tried.
			reader.reset();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopping, so no frame reaches onPreviewFrame after
			// the camera is released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}

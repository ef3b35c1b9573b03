/*
 * Shows the user's credit balance and a help image. onCreate first shows the credit cached in
 * MyApplication. getCredit then fetches the current value on a worker thread, stores it back in
 * MyApplication and sends message 1 so the text is refreshed. A second worker downloads a server
 * image to external storage through returnBitMap and sends message 2 with the file's Uri. On that
 * message the handler shows the image and sizes its view to the screen width, keeping the image's
 * aspect ratio.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CreditActivity extends Activity {

	MyApplication myApp;
	TextView textTitle;
	ImageView imagePhoto;
	TextView textZf;
	Dialog waitDialog;

	private Handler mHandler;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);// 通知栏所需颜色
		}

		myApp = (MyApplication) getApplication();

		final TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("麦为币");
		imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
		textZf = (TextView) findViewById(R.id.textZf);
		// The cached value is shown at once so the label has content while the request is still
		// running.
		textZf.setText("麦为币:" + myApp.getCredit());

		this.getIntent().getExtras();
		myApp = (MyApplication) getApplication();

		// 声明Handler
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Rereads MyApplication, which getCredit has already updated before it sends
					// code 1.
					textZf.setText("麦为币:" + myApp.getCredit());
					break;
				case 2:
					imagePhoto.setImageURI(Uri.parse(msg.obj.toString()));
					String FilePath = Environment.getExternalStorageDirectory()
							.getPath() + "/evleno/helpfj/zfsm.jpg";
					BitmapFactory.Options options = new BitmapFactory.Options();
					// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
					// and allocates no bitmap.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(FilePath, options);
					int imageWidth = options.outWidth;
					int imageHeight = options.outHeight;
					ViewGroup.LayoutParams params = imagePhoto.getLayoutParams();
					// Height is scaled so the image fills the screen width without distortion; for
					// example, a screen 1080 wide and an 800x600 image give 1080*600/800 = 810,
					// and integer division drops any fraction.
					params.height = (myApp.getiScreenWidth() * imageHeight)
							/ imageWidth;
					imagePhoto.setLayoutParams(params);
					break;
				}
				super.handleMessage(msg);
			}
		};

		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// getCredit returns immediately after starting its thread, so the credit request and the
		// image download run in parallel and their messages may arrive in either order.
		getCredit();

		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 2;
				String strUrl = myApp.getServerIp() + "/helpfj/zfsm.jpg";
				msg.obj = returnBitMap(strUrl, "zfsm.jpg");
				// A null Uri from returnBitMap (no storage or a failed download) sends nothing, so
				// the image view keeps its layout state.
				if (msg.obj != null) {
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@SuppressLint("NewApi")
	private void setTranslucentStatus(boolean on) {
		// Only the translucent-status bit is set or cleared according to on; the other window
		// flags are kept by OR-ing or AND-ing with its complement.
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void getCredit() {
		new Thread() {
			public void run() {
				try {
					String strUrl = myApp.getServerIp()
							+ "/mwuserAction!MobileGetCredit.action?loginbh="
							+ myApp.getLoginBh();
					HttpGet httpGet = new HttpGet(strUrl);
					// 客户端
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();
					String strResult = EntityUtils.toString(entity, "UTF-8");

					// The reply must be a JSON object with sSuccess; "false" returns without a
					// message, so the cached credit stays on screen.
					JSONObject jsonObj = new JSONObject(strResult);
					String sSuccess = jsonObj.getString("sSuccess");

					if (sSuccess.equals("false")) {
						return;
					} else {
						String sCredit = jsonObj.getString("sCredit");
						// A non-numeric sCredit throws NumberFormatException, which the catch
						// below swallows, leaving the old value shown.
						myApp.setCredit(Integer.parseInt(sCredit));
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Downloads url into evleno/helpfj/filename under external storage and returns that file's
	 * Uri, or null when storage is not mounted or any IOException occurs.
	 */
	public Uri returnBitMap(String url, String filename) {
		String FilePath = Environment.getExternalStorageDirectory().getPath();
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {// 如果SD卡存在
			File dir = new File(FilePath + "/evleno/helpfj");
			// The folder tree is created on first use, so the later FileOutputStream has a
			// directory to write into.
			if (dir.exists() == false) {
				dir.mkdirs();
			}
			File file = new File(FilePath + "/evleno/helpfj/" + filename);
			try {
				URL iconUrl = new URL(url);
				// 打开URL对应的资源输入流
				URLConnection conn = iconUrl.openConnection();
				((HttpURLConnection) conn).setConnectTimeout(5000);
				((HttpURLConnection) conn).setDoInput(true);
				conn.connect();
				File file2 = new File(FilePath + "/evleno/helpfj/tmp"
						+ filename);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file2);
				// Copies in 1024-byte chunks until read returns -1 at end of stream, writing only
				// the bytes each read filled.
				byte buffer[] = new byte[1024];
				while (true) {
					int temp = is.read(buffer);
					if (temp == -1)
						break;
					os.write(buffer, 0, temp);
				}
				is.close();
				os.close();
				// The data is written under a tmp-prefixed name and renamed only after the copy
				// ends, so an interrupted download does not land under the final name.
				file2.renameTo(file);
				return Uri.fromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			// returnBitMap is called from a worker thread, so the toast is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(CreditActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}
	}

}

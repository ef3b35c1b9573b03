/*
 * Shows one image, sized by a category passed in the launching intent. onCreate reads the category
 * and file name, each from one of two extra keys with an empty-string default. It gives the view a
 * fixed size for three categories, then loads the image with Glide from either the evleno folder
 * on external storage or the server address. When no fixed size was set, the image is loaded once
 * to measure it, the view height is set from its aspect ratio, and the image is loaded again into
 * the view.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class BrowPhotoActivity extends Activity {
	ImageView imagePhoto;
	String strPhotoRb,strPhotoFile,strRootDir;
	MyApplication myApp;

	/**
	 * The root directory is resolved at construction, so it is ready before onCreate builds local
	 * file paths from it.
	 */
	public BrowPhotoActivity() {
		strRootDir=Environment.getExternalStorageDirectory().getPath();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browphoto);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		myApp=(MyApplication)getApplication();
		Bundle bundle=this.getIntent().getExtras();
		strPhotoRb=bundle.getString("PhotoRb");
		strPhotoFile=bundle.getString("PhotoFile");
		// The PhotoRb and PhotoFile keys win over FileRb and FileName, and both values fall back
		// to an empty string, so the equals calls below never run on null.
		if (strPhotoRb==null) {
			strPhotoRb=bundle.getString("FileRb");
			if (strPhotoRb==null) {
				strPhotoRb="";
			}
		}
		if (strPhotoFile==null) {
			strPhotoFile=bundle.getString("FileName");
			if (strPhotoFile==null) {
				strPhotoFile="";
			}
		}
		
		TextView textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText("浏览图片");
		
		imagePhoto=(ImageView)findViewById(R.id.imagePhoto);
		
		ImageButton imageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// isResize stays true unless one of the three categories below sets the size itself. The
		// 广告 branch and any unknown category go to the measure-then-load path.
		boolean isResize=true;
		System.out.println("rb:"+strPhotoRb+",file:"+strPhotoFile);
		if (strPhotoRb.equals("房源")) {
			ViewGroup.LayoutParams lp = imagePhoto.getLayoutParams();
			// The height is the width dpi times the scale, truncated to int. For example, 360 and
			// 2.0 give 720 pixels.
			lp.height = (int)(myApp.getiScreenWidthDpi()/1*myApp.getfScreenScale());
			imagePhoto.setLayoutParams(lp);
			isResize=false;
		} else if (strPhotoRb.equals("人脸")) {
			ViewGroup.LayoutParams lp = imagePhoto.getLayoutParams();
			// This is a fixed 160 by 210 box multiplied by the scale. With scale 2.0 it becomes
			// 320 by 420 pixels.
			lp.width = (int)(160*myApp.getfScreenScale());
			lp.height = (int)(210*myApp.getfScreenScale());
			imagePhoto.setLayoutParams(lp);
			isResize=false;
		} else if (strPhotoRb.equals("身份证")) {
			ViewGroup.LayoutParams lp = imagePhoto.getLayoutParams();
			// The height is the width dpi divided by 1.5852, times the scale. For example, 360 and
			// 2.0 give about 454 pixels after truncation.
			lp.height = (int)(myApp.getiScreenWidthDpi()/1.5852*myApp.getfScreenScale());
			imagePhoto.setLayoutParams(lp);
			isResize=false;
		} else if (strPhotoRb.equals("广告")) {
			// The prefixed name can never equal one of the fixed local names checked below, so
			// these images always come from the server.
			strPhotoFile="/adtffj/"+strPhotoFile;
		}

		// Only these fixed names are read from the local evleno folder; any other name is
		// appended to getServerIp() and fetched remotely.
		if (strPhotoFile.equals("photo.jpg") || strPhotoFile.equals("face.jpg") || strPhotoFile.equals("photoz.jpg")
			|| strPhotoFile.equals("photof.jpg") || strPhotoFile.equals("photof1.jpg") || strPhotoFile.equals("photof2.jpg")
			|| strPhotoFile.equals("photof3.jpg") || strPhotoFile.equals("photof4.jpg") || strPhotoFile.equals("photof5.jpg")
			|| strPhotoFile.equals("photof6.jpg") || strPhotoFile.equals("photof7.jpg") || strPhotoFile.equals("photof8.jpg")) {
			// Every local name resolves to a file directly under the evleno folder of external
			// storage.
			final File file=new File(strRootDir+"/evleno/"+strPhotoFile);
			if (isResize) {
				// This first load only measures the image. The view itself is filled by the second
				// load inside the callback, after its height has been set.
				Glide.with(BrowPhotoActivity.this)
					.load(file)
					.into(new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
							int intWidth = drawable.getIntrinsicWidth();
							int intHeight = drawable.getIntrinsicHeight();
							ViewGroup.LayoutParams lp = imagePhoto.getLayoutParams();
							// Integer arithmetic keeps the aspect ratio at full screen width. An
							// 800x600 image on a 1080-pixel screen gives 1080*600/800 = 810.
							lp.height = myApp.getiScreenWidth()*intHeight/intWidth;
							imagePhoto.setLayoutParams(lp);
							
							Glide.with(BrowPhotoActivity.this)
								.load(file)
								.into(imagePhoto);
						}
					});
			} else {
				Glide.with(BrowPhotoActivity.this)
					.load(file)
					.into(imagePhoto);
			}
		} else {
			if (isResize) {
				// This is the same two-step measuring load as the local branch, but the source is
				// the server address with the file name appended.
				Glide.with(BrowPhotoActivity.this)
						.load(myApp.getServerIp()+strPhotoFile)
						.into(new SimpleTarget<Drawable>() {
							@Override
							public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
								int intWidth = drawable.getIntrinsicWidth();
								int intHeight = drawable.getIntrinsicHeight();
								ViewGroup.LayoutParams lp = imagePhoto.getLayoutParams();
								lp.height = myApp.getiScreenWidth()*intHeight/intWidth;
								imagePhoto.setLayoutParams(lp);

								Glide.with(BrowPhotoActivity.this)
										.load(myApp.getServerIp()+strPhotoFile)
										.into(imagePhoto);
							}
						});
			} else {
				Glide.with(BrowPhotoActivity.this)
						.load(myApp.getServerIp()+strPhotoFile)
						.into(imagePhoto);
			}
		}
	}

	private void setTranslucentStatus(boolean on) {
		// On 5.0 and later the status bar gets its own background in the SysTitle colour, with the
		// translucent-status flag cleared. Older versions only get the translucent flag, and the
		// tint manager set up in onCreate colours them.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {    //5.0以上系统状态栏透明
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.setStatusBarColor(getResources().getColor(R.color.SysTitle));
		} else {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}

/*
 * Shows one product's details and lets the user call service, add to a local cart, buy, start a
 * group purchase or join one. onCreate reads the product number, wires the buttons, creates the
 * main-thread handler and calls getWzda. Worker threads (getWzda, getBuypf, getTgdg, checkTgdg)
 * call HTTP endpoints under myApp.getServerIp() and report back by message code to mHandler, whose
 * cases run showWzda, showBuypf, showTgdg or JoinTgdg on the UI thread. showWzda stores the
 * seller, price and attribute fields that the purchase buttons branch on, starts the review fetch
 * and, in group-buy mode, a 5-second refresh timer. saveCart writes rows to a SQLite table named
 * cart before the screen finishes or opens OrderActivity.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrowWzdaActivity extends Activity {
	/**
	 * Width and height come from the display metrics in onCreate; the width scales the height of
	 * cached images in the handler so they fill the screen width.
	 */
	int nScreenWidth;
	int nScreenHeight;
	float nScale;

	LinearLayout layoutWait;
	ScrollView scrollViewBody;

	TextView textTitle;
	LinearLayout layoutBuypf;
	LinearLayout layoutTg;
	LinearLayout layoutTgtx;
	LinearLayout layoutBuy;
	LinearLayout layoutBuysl;
	LinearLayout layoutTgdg;

	/**
	 * Review rows filled by getBuypf on a worker thread; showBuypf reads them on the UI thread
	 * only after message 6 arrives.
	 */
	ArrayList<HashMap<String, Object>> listItemBuypf = new ArrayList<HashMap<String, Object>>();
	/**
	 * Group-buy rows refilled by getTgdg on every refresh; showTgdg renders at most the first
	 * three.
	 */
	ArrayList<HashMap<String, Object>> listItemTgdg = new ArrayList<HashMap<String, Object>>();

	Button buttonAddCart;
	Button buttonBuy;
	Button buttonNewTgdg;
	EditText editSl;
	ImageView imgPhoto;
	ImageView imgFzphoto1;
	ImageView imgFzphoto2;
	ImageView imgFzphoto3;
	ImageView imgFzphoto4;
	
	/**
	 * Number of the group order the user chose, from the list dialog or a row button; JoinTgdg
	 * passes it to OrderActivity under "TgdgBh".
	 */
	String strTgdgBh = "";

	MyApplication myApp;
	/**
	 * Receives every worker-thread result by its what code, so view changes happen on the UI
	 * thread.
	 */
	private Handler mHandler;

	Dialog waitDialog;

	/**
	 * Raw product JSON kept from the last successful getWzda.
	 */
	private String jsonWzda; // 商品资料的json字符串
	private String jsonWzfz; // 商品附组的json字符串

	/**
	 * Product number from the launching intent; used in every request URL and as the first part of
	 * the cart row key.
	 */
	String strWzbh;
	/**
	 * Image paths relative to the server address; showWzda prefixes myApp.getServerIp() when
	 * loading them, and an empty path hides that image view.
	 */
	String strPhoto;
	String strFzphoto1;
	String strFzphoto2;
	String strFzphoto3;
	String strFzphoto4;
	
	String strSellerBh;
	String strSellerMc;
	/**
	 * Attribute names from the product data; "" means the product has no such attribute. The
	 * buttons pick a branch from this pair: both empty saves directly, only the first set opens
	 * Wzfz1Dialog, both set open Wzfz2Dialog. With only the second set, no branch matches and
	 * nothing happens.
	 */
	String strSx_1;
	String strSx_2;
	/**
	 * Price string; showWzda sets it from "djs" and each attribute dialog overwrites it with its
	 * own price, where "" means no choice was made.
	 */
	String strDj;
	
	/**
	 * Service numbers split on commas, so "a,b" yields two entries and the call button shows a
	 * picker.
	 */
	String[] strPhoneList;
	String strSelectPhone;

	/**
	 * Periodic group-buy refresh; both the back button and onDestroy cancel and null these so
	 * getTgdg stops firing once the screen closes.
	 */
	private Timer mTimerMsg = null;
	private TimerTask mTimerTaskMsg = null;

	/**
	 * Builds the screen in loading state, attaches every click handler and the message handler,
	 * then starts the product request. The handler is assigned before getWzda runs, so worker
	 * threads never find mHandler null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_wzda);
		// 设置沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			setTranslucentStatus(true);
			// 创建状态栏的管理实例
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 设置一个颜色给系统栏
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		myApp = (MyApplication) getApplication();

		// Requires the launching intent to carry extras with "Wzbh"; without extras this throws
		// and the activity fails to start.
		strWzbh = this.getIntent().getExtras().getString("Wzbh");
		
		strPhoneList = myApp.getServicePhone().split(",");

		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText("商品资料");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		nScreenWidth = dm.widthPixels;
		nScreenHeight = dm.heightPixels;
		nScale = dm.density;
		
		// Starting as "" lets the button handlers take the no-attribute branch, and keeps equals()
		// from throwing, before showWzda fills the real values.
		strDj = "";
		strSx_1="";
		strSx_2 = "";

		editSl = (EditText) findViewById(R.id.editSl);
		imgPhoto = (ImageView) findViewById(R.id.imagePhoto);
		imgFzphoto1 = (ImageView) findViewById(R.id.imageFzphoto1);
		imgFzphoto2 = (ImageView) findViewById(R.id.imageFzphoto2);
		imgFzphoto3 = (ImageView) findViewById(R.id.imageFzphoto3);
		imgFzphoto4 = (ImageView) findViewById(R.id.imageFzphoto4);

		layoutWait = (LinearLayout) findViewById(R.id.layoutWait);
		// The wait layout stays visible and the body hidden until showWzda parses the product.
		layoutWait.setVisibility(View.VISIBLE);
		scrollViewBody = (ScrollView) findViewById(R.id.scrollViewBody);
		scrollViewBody.setVisibility(View.GONE);

		layoutBuypf = (LinearLayout) findViewById(R.id.layoutBuypf);
		layoutBuy = (LinearLayout) findViewById(R.id.layoutBuy);
		layoutBuysl = (LinearLayout) findViewById(R.id.layoutBuysl);
		layoutTg = (LinearLayout) findViewById(R.id.layoutTg);
		layoutTgtx = (LinearLayout) findViewById(R.id.layoutTgtx);
		layoutTgdg = (LinearLayout) findViewById(R.id.layoutTgdg);
		
		// The group-buy section and buy bar stay hidden until showWzda decides which mode the
		// product uses.
		layoutTg.setVisibility(View.GONE);
		layoutBuy.setVisibility(View.GONE);

		TextView textTgdg = (TextView) findViewById(R.id.btnListTgdg);
		// Opens the full group list for this product; confirming stores the chosen order number
		// and runs checkTgdg, whose success (message 12) leads to JoinTgdg.
		textTgdg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final TgdgDialog builderCheck = new TgdgDialog(
						BrowWzdaActivity.this).builder(strWzbh);// 商品编号
				builderCheck.setPositiveButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						strTgdgBh=builderCheck.getTgdgBh();
						checkTgdg(strTgdgBh);
					}
				});
				builderCheck.setNegativeButton(null);
				builderCheck.show();
			}
		});

		ImageButton imagebtnBack = (ImageButton) findViewById(R.id.imageButtonLeft);
		// Cancels the refresh timer before finishing, so no further getTgdg threads start after
		// the user leaves.
		imagebtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//停止定时刷新拼团动态
				if (mTimerMsg != null) {
					mTimerMsg.cancel();
					mTimerMsg = null;
				}
				if (mTimerTaskMsg != null) {
					mTimerTaskMsg.cancel();
					mTimerTaskMsg = null;
				}
				finish();
			}
		});

		Button buttonBuypf = (Button) findViewById(R.id.buttonBuypf);
		buttonBuypf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls the body so the review section's top edge sits at the top of the scroll
				// view.
				layoutBuypf.getLayoutParams();
				scrollViewBody.scrollTo(0, layoutBuypf.getTop());
			}
		});
		
		ImageButton imageBtnRight = (ImageButton) findViewById(R.id.imageButtonRight); 
		imageBtnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With two or more numbers, a single-choice dialog preselects the first and the
				// dial button opens the dialer with the selected one. Otherwise the whole service
				// string is dialed. ACTION_DIAL only fills in the dialer and does not place the
				// call.
				if(strPhoneList.length>=2){
					strSelectPhone=strPhoneList[0];
					AlertDialog.Builder builder=new AlertDialog.Builder(BrowWzdaActivity.this); 
					builder.setTitle("请选择号码");   
					builder.setIcon(android.R.drawable.ic_dialog_info); 
					builder.setSingleChoiceItems(strPhoneList, 0,
							new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							strSelectPhone=strPhoneList[which];
						}
					});
					builder.setNeutralButton("拔  号", new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();    
							intent.setAction("android.intent.action.DIAL");    
							intent.setData(Uri.parse("tel:"+strSelectPhone));    
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取  消", null);  
					builder.create().show(); 
				}else{
					Intent intent = new Intent();    
					intent.setAction("android.intent.action.DIAL");    
					intent.setData(Uri.parse("tel:"+myApp.getServicePhone()));    
					startActivity(intent);
				}
			}
		});
		// With no service number configured, the call button is hidden.
		if(myApp.getServicePhone().equals("")){
			imageBtnRight.setVisibility(View.GONE);
		}

		buttonAddCart = (Button) findViewById(R.id.buttonAddCart);
		buttonAddCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without attributes, the typed quantity goes straight to the cart as an
				// unselected row (xz 0) and the screen closes.
				if(strSx_1.equals("") && strSx_2.equals("")){
					String strSl=editSl.getText().toString();
					saveCart("","",strSl,0);
					finish();
				}else if(!strSx_1.equals("") && strSx_2.equals("")){
					final Wzfz1Dialog builderCheck = new Wzfz1Dialog(
							BrowWzdaActivity.this).builder(strWzbh,strSx_1,strPhoto);
					
					// The dialog starts with the quantity already typed on this screen.
					builderCheck.editBuysl.setText(editSl.getText());
		
					builderCheck.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							strDj=builderCheck.getDj();
							// This local shadows the field, so the field keeps the attribute name
							// while the local holds the value chosen in the dialog; the cart row
							// is keyed by the chosen value.
							String strSx_1=builderCheck.getSx_1();
							// An empty price means the dialog had no valid choice, so nothing is
							// saved and the screen stays open.
							if(strDj.equals("")) return;
							
							String strSl=builderCheck.getBuysl();
							saveCart(strSx_1,"",strSl,0);
							
							finish();
						}
					});
					builderCheck.setNegativeButton(null);
					builderCheck.show();
				}else if(!strSx_1.equals("") && !strSx_2.equals("")){
					final Wzfz2Dialog builderCheck = new Wzfz2Dialog(
							BrowWzdaActivity.this).builder(strWzbh,strSx_1,strSx_2,strPhoto);
					
					builderCheck.editBuysl.setText(editSl.getText());
		
					builderCheck.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							strDj=builderCheck.getDj();
							String strSx_1=builderCheck.getSx_1();
							String strSx_2=builderCheck.getSx_2();
							if(strDj.equals("")) return;
							
							String strSl=builderCheck.getBuysl();
							saveCart(strSx_1,strSx_2,strSl,0);
							
							finish();
						}
					});
					builderCheck.setNegativeButton(null);
					builderCheck.show();
				}
			}
		});

		buttonBuy = (Button) findViewById(R.id.buttonBuy);
		// Buy-now: saveCart with xz 1 makes this product the only selected cart row, then
		// OrderActivity opens with an empty bundle. This screen stays open behind it.
		buttonBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(strSx_1.equals("") && strSx_2.equals("")){
					String strSl=editSl.getText().toString();
					saveCart("","",strSl,1);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					intent.setClass(BrowWzdaActivity.this, OrderActivity.class);
					startActivity(intent);
				}else if(!strSx_1.equals("") && strSx_2.equals("")){
					final Wzfz1Dialog builderCheck = new Wzfz1Dialog(
							BrowWzdaActivity.this).builder(strWzbh,strSx_1,strPhoto);
					
					builderCheck.editBuysl.setText(editSl.getText());
		
					builderCheck.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							strDj=builderCheck.getDj();
							String strSx_1=builderCheck.getSx_1();
							if(strDj.equals("")) return;
							
							String strSl=builderCheck.getBuysl();
							saveCart(strSx_1,"",strSl,1);
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.putExtras(bundle);
							intent.setClass(BrowWzdaActivity.this, OrderActivity.class);
							startActivity(intent);
						}
					});
					builderCheck.setNegativeButton(null);
					builderCheck.show();
				}else if(!strSx_1.equals("") && !strSx_2.equals("")){
					final Wzfz2Dialog builderCheck = new Wzfz2Dialog(
							BrowWzdaActivity.this).builder(strWzbh,strSx_1,strSx_2,strPhoto);
					
					builderCheck.editBuysl.setText(editSl.getText());
		
					builderCheck.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							strDj=builderCheck.getDj();
							String strSx_1=builderCheck.getSx_1();
							String strSx_2=builderCheck.getSx_2();
							if(strDj.equals("")) return;
							
							String strSl=builderCheck.getBuysl();
							saveCart(strSx_1,strSx_2,strSl,1);
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.putExtras(bundle);
							intent.setClass(BrowWzdaActivity.this, OrderActivity.class);
							startActivity(intent);
						}
					});
					builderCheck.setNegativeButton(null);
					builderCheck.show();
				}
			}
		});

		buttonNewTgdg = (Button) findViewById(R.id.buttonNewTgdg);
		// Starts a new group purchase. It works like buy-now, but the bundle carries "Tgdg" = "是"
		// and the attribute dialogs receive "是" as an extra argument.
		buttonNewTgdg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(strSx_1.equals("") && strSx_2.equals("")){
					String strSl=editSl.getText().toString();
					saveCart("","",strSl,1);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Tgdg", "是");
					intent.putExtras(bundle);
					intent.setClass(BrowWzdaActivity.this, OrderActivity.class);
					startActivity(intent);
				}else if(!strSx_1.equals("") && strSx_2.equals("")){
					final Wzfz1Dialog builderCheck = new Wzfz1Dialog(
							BrowWzdaActivity.this).builder(strWzbh,"是",strSx_1,strPhoto);
					
					builderCheck.editBuysl.setText(editSl.getText());
		
					builderCheck.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							strDj=builderCheck.getDj();
							String strSx_1=builderCheck.getSx_1();
							if(strDj.equals("")) return;
							
							String strSl=builderCheck.getBuysl();
							saveCart(strSx_1,"",strSl,1);
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("Tgdg", "是");
							intent.putExtras(bundle);
							intent.setClass(BrowWzdaActivity.this, OrderActivity.class);
							startActivity(intent);
						}
					});
					builderCheck.setNegativeButton(null);
					builderCheck.show();
				}else if(!strSx_1.equals("") && !strSx_2.equals("")){
					final Wzfz2Dialog builderCheck = new Wzfz2Dialog(
							BrowWzdaActivity.this).builder(strWzbh,"是",strSx_1,strSx_2,strPhoto);
					
					builderCheck.editBuysl.setText(editSl.getText());
		
					builderCheck.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							strDj=builderCheck.getDj();
							String strSx_1=builderCheck.getSx_1();
							String strSx_2=builderCheck.getSx_2();
							if(strDj.equals("")) return;
							
							String strSl=builderCheck.getBuysl();
							saveCart(strSx_1,strSx_2,strSl,1);
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("Tgdg", "是");
							intent.putExtras(bundle);
							intent.setClass(BrowWzdaActivity.this, OrderActivity.class);
							startActivity(intent);
						}
					});
					builderCheck.setNegativeButton(null);
					builderCheck.show();
				}
			}
		});

		Button buttonAddOne = (Button) findViewById(R.id.buttonAddOne);
		// Increments the quantity field by one, e.g. "3" becomes "4".
		buttonAddOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sl = editSl.getText().toString();
				// An empty editSl counts as 0. Otherwise it must hold a whole number here.
				Integer slMx = sl.equals("") ? 0 : Integer.parseInt(sl);
				slMx = slMx + 1;
				sl = Integer.toString(slMx);
				editSl.setText(sl);
			}
		});

		Button buttonDelOne = (Button) findViewById(R.id.buttonDelOne);
		buttonDelOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sl = editSl.getText().toString();
				// The empty check comes first so parseInt never sees "". This button never takes
				// the quantity below 1: "2" becomes "1", and "1" stays.
				if (sl.equals("") || Integer.parseInt(sl) <= 1)
					return;
				Integer slMx = Integer.parseInt(sl);
				slMx = slMx - 1;
				sl = Integer.toString(slMx);
				editSl.setText(sl);
			}
		});

		// Created on the UI thread, so it is bound to the main looper; worker threads post results
		// here instead of touching views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Codes 1–5 carry a local file URI for the main or one of four extra images. The
				// file is decoded for bounds only, reading its size without loading pixels, and
				// the view height is scaled to fill the screen width.
				case 1:// 商品图片
					if (msg.obj != null) {
						imgPhoto.setImageURI(Uri.parse(msg.obj.toString()));
						String strPhotoFile = Environment
								.getExternalStorageDirectory().getPath()
								+ "/evleno/wzdafj/" + strPhoto;// 获取本地文件
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strPhotoFile, options);
						int outWidth = options.outWidth; // 得到原始图片的宽度
						int outHeight = options.outHeight; // 得到原始图片的高度
						LayoutParams params = imgPhoto.getLayoutParams();
						// Integer arithmetic with the multiply first keeps precision; e.g. width
						// 1080 and an 800×600 image give 1080*600/800 = 810.
						params.height = nScreenWidth * outHeight / outWidth;
						imgPhoto.setLayoutParams(params);
					} else {
						Toast.makeText(BrowWzdaActivity.this, "获取图片时出现错误!",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:// 附组图片1
					if (msg.obj != null) {
						imgFzphoto1.setImageURI(Uri.parse(msg.obj.toString()));
						String strPhotoFile = Environment
								.getExternalStorageDirectory().getPath()
								+ "/evleno/wzdafj/" + strFzphoto1;// 获取本地文件
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strPhotoFile, options);
						int outWidth = options.outWidth; // 得到原始图片的宽度
						int outHeight = options.outHeight; // 得到原始图片的高度
						LayoutParams params = imgFzphoto1.getLayoutParams();
						params.height = nScreenWidth * outHeight / outWidth;
						imgFzphoto1.setLayoutParams(params);
					} else {
						Toast.makeText(BrowWzdaActivity.this, "获取详情图片1时出现错误!",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 3:// 附组图片2
					if (msg.obj != null) {
						imgFzphoto2.setImageURI(Uri.parse(msg.obj.toString()));
						String strPhotoFile = Environment
								.getExternalStorageDirectory().getPath()
								+ "/evleno/wzdafj/" + strFzphoto2;// 获取本地文件
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strPhotoFile, options);
						int outWidth = options.outWidth; // 得到原始图片的宽度
						int outHeight = options.outHeight; // 得到原始图片的高度
						LayoutParams params = imgFzphoto2.getLayoutParams();
						params.height = nScreenWidth * outHeight / outWidth;
						imgFzphoto2.setLayoutParams(params);
					} else {
						Toast.makeText(BrowWzdaActivity.this, "获取详情图片2时出现错误!",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 4:// 附组图片3
					if (msg.obj != null) {
						imgFzphoto3.setImageURI(Uri.parse(msg.obj.toString()));
						String strPhotoFile = Environment
								.getExternalStorageDirectory().getPath()
								+ "/evleno/wzdafj/" + strFzphoto3;// 获取本地文件
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strPhotoFile, options);
						int outWidth = options.outWidth; // 得到原始图片的宽度
						int outHeight = options.outHeight; // 得到原始图片的高度
						LayoutParams params = imgFzphoto3.getLayoutParams();
						params.height = nScreenWidth * outHeight / outWidth;
						imgFzphoto3.setLayoutParams(params);
					} else {
						Toast.makeText(BrowWzdaActivity.this, "获取详情图片3时出现错误!",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 5:// 附组图片4
					if (msg.obj != null) {
						imgFzphoto4.setImageURI(Uri.parse(msg.obj.toString()));
						String strPhotoFile = Environment
								.getExternalStorageDirectory().getPath()
								+ "/evleno/wzdafj/" + strFzphoto4;// 获取本地文件
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strPhotoFile, options);
						int outWidth = options.outWidth; // 得到原始图片的宽度
						int outHeight = options.outHeight; // 得到原始图片的高度
						LayoutParams params = imgFzphoto4.getLayoutParams();
						params.height = nScreenWidth * outHeight / outWidth;
						imgFzphoto4.setLayoutParams(params);
					} else {
						Toast.makeText(BrowWzdaActivity.this, "获取详情图片4时出现错误!",
								Toast.LENGTH_LONG).show();
					}
					break;
				// Remaining pairs are success/failure: 6/7 reviews, 8/9 product data, 10/11 group
				// list, 12/13/14 join check passed/refused/errored.
				case 6:// 购买评价
					showBuypf();
					break;
				case 7:// 购买评价
					Toast.makeText(BrowWzdaActivity.this, "获取商品评论时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				case 8:// 商品资料
					// The message object is the raw product JSON from getWzda.
					showWzda(msg.obj.toString());
					break;
				case 9:// 商品资料
					Toast.makeText(BrowWzdaActivity.this, "获取商品资料时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				case 10:// 团购动态
					showTgdg();
					break;
				case 11:// 团购动态
					Toast.makeText(BrowWzdaActivity.this, "获取团购活动列表时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				case 12:// 参团成功
					JoinTgdg();
					break;
				case 13:// 参团失败
					// Shows the server's refusal text, which checkTgdg put in msg.obj.
					new XksoftAlertDialog(BrowWzdaActivity.this).builder()
							.setTitle("提示").setMsg(msg.obj.toString())
							.setPositiveButton("确定", null).show();
					break;
				case 14:// 参团检查错误
					Toast.makeText(BrowWzdaActivity.this, "参团检查时出现错误!",
							Toast.LENGTH_LONG).show();
					break;
				}

				super.handleMessage(msg);
			}
		};
		// Starts the load chain: product data, then reviews, then group-buy data if enabled.
		getWzda();
	}

	/**
	 * Stops the refresh timer so its task does not start new requests after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		//停止定时刷新拼团动态
		if (mTimerMsg != null) {
			mTimerMsg.cancel();
			mTimerMsg = null;
		}
		if (mTimerTaskMsg != null) {
			mTimerTaskMsg.cancel();
			mTimerTaskMsg = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns a file URI for a cached copy of the image under /evleno/wzdafj/ on external storage,
	 * downloading it first if it is absent. The download is written to a "tmp"-prefixed file and
	 * renamed afterwards, so an interrupted transfer is never left under the final name that the
	 * exists check looks for. It returns null after an IOException, or after a toast when storage
	 * is not mounted.
	 */
	public Uri returnBitMap(String url, String photoFile) {
		URL myFileUrl = null;
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(sdcard + "/evleno/wzdafj");
			if (!file.exists()) {
				file.mkdirs();
			}
			final File pictureFile = new File(sdcard + "/evleno/wzdafj/"
					+ photoFile);
			if (pictureFile.exists()) {
				return Uri.fromFile(pictureFile);
			}
			try {
				myFileUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				// A server that does not accept the connection within 5 seconds throws, and the
				// method returns null.
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				conn.connect();
				File tempFile = new File(sdcard + "/evleno/wzdafj/tmp"
						+ photoFile);
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(tempFile);
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				is.close();
				fos.close();
				tempFile.renameTo(pictureFile);
				return Uri.fromFile(pictureFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
		}
		return null;
	}

	/**
	 * On a worker thread, fetches the product's reviews as a JSON array of objects with id, rq,
	 * buyer, info and pfjg. It refills listItemBuypf and sends 6. Any network, parse or
	 * missing-key exception sends 7 instead, so showBuypf never renders a half-parsed list.
	 */
	public void getBuypf() {
		new Thread() {
			@Override
			public void run() {
				try {
					String strServer = myApp.getServerIp();
					String url = strServer + "/buypfAction!MobileList.action?wzbh="
							+ strWzbh;
					HttpGet get = new HttpGet(url);
					HttpResponse response = new DefaultHttpClient().execute(get);
					HttpEntity entity = response.getEntity();
					String strResult = EntityUtils.toString(entity, "UTF-8");

					JSONArray jsonarray = new JSONArray(strResult);

					listItemBuypf.clear();
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", jsonobject.getString("id"));
						map.put("rq", jsonobject.getString("rq"));
						map.put("buyer", jsonobject.getString("buyer").trim());
						map.put("info", jsonobject.getString("info").trim());
						map.put("pfjg", jsonobject.getString("pfjg").trim());
						// 添加一个List项
						listItemBuypf.add(map);
					}
					mHandler.sendEmptyMessage(6);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(7);
				}
			}
		}.start();
	}

	/**
	 * Appends one itembuypf row per review to layoutBuypf without clearing it first, so each call
	 * adds rows; showWzda triggers it once per load. An empty list gets a single placeholder row
	 * whose info text says there are no reviews yet.
	 */
	public void showBuypf() {
		View convertView;

		for (int i = 0; i < listItemBuypf.size(); i++) {
			convertView = getLayoutInflater().inflate(R.layout.itembuypf, null);

			TextView listBuyer = (TextView) convertView
					.findViewById(R.id.textViewBuyer);
			listBuyer.setText(listItemBuypf.get(i).get("buyer").toString());
			TextView listRq = (TextView) convertView
					.findViewById(R.id.textViewRq);
			listRq.setText(listItemBuypf.get(i).get("rq").toString());
			TextView listPfjg = (TextView) convertView
					.findViewById(R.id.textViewPfjg);
			listPfjg.setText(listItemBuypf.get(i).get("pfjg").toString());
			TextView listInfo = (TextView) convertView
					.findViewById(R.id.textViewInfo);
			listInfo.setText(listItemBuypf.get(i).get("info").toString());

			layoutBuypf.addView(convertView);
		}
		if (listItemBuypf.size() < 1) {
			convertView = getLayoutInflater().inflate(R.layout.itembuypf, null);
			TextView listBuyer = (TextView) convertView
					.findViewById(R.id.textViewBuyer);
			listBuyer.setText("");
			TextView listRq = (TextView) convertView
					.findViewById(R.id.textViewRq);
			listRq.setText("");
			TextView listPfjg = (TextView) convertView
					.findViewById(R.id.textViewPfjg);
			listPfjg.setText("");
			TextView listInfo = (TextView) convertView
					.findViewById(R.id.textViewInfo);
			listInfo.setText("暂时还没有客户对此商品评论!");

			layoutBuypf.addView(convertView);
		}

	}

	/**
	 * Fetches the product record on a worker thread. A non-empty body is kept in jsonWzda and sent
	 * with code 8. An empty body or any exception sends 9, which leaves the screen in its loading
	 * state with an error toast.
	 */
	public void getWzda() {
		new Thread() {
			@Override
			public void run() {
				try {
					String strServer = myApp.getServerIp();
					String url = strServer
							+ "/sailwzAction!MobileGetWzda.action?wzbh=" + strWzbh;
					HttpGet get = new HttpGet(url);
					HttpResponse response = new DefaultHttpClient().execute(get);
					HttpEntity entity = response.getEntity();
					String strResult = EntityUtils.toString(entity, "UTF-8");

					if (!strResult.equals("")) {
						jsonWzda = strResult;
						Message msg = new Message();
						msg.what = 8;
						msg.obj = strResult;
						mHandler.sendMessage(msg);
					} else
						mHandler.sendEmptyMessage(9);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(9);
				}
			}
		}.start();
	}

	/**
	 * Reveals the body, then copies the product JSON into the views and fields. getString throws
	 * on any missing key; the empty catch then stops the rest silently with the body already
	 * visible, so later fields, images and the review fetch are skipped.
	 */
	public void showWzda(String strJson) {
		try {
			layoutWait.setVisibility(View.GONE);
			scrollViewBody.setVisibility(View.VISIBLE);
			layoutBuy.setVisibility(View.VISIBLE);

			JSONObject jsonObject = new JSONObject(strJson);
			
			strSellerBh = jsonObject.getString("sellerbh");//销售商编号
			strSellerMc = jsonObject.getString("sellermc");//销售商名称
			
			// These two values decide which branch every purchase button and JoinTgdg takes.
			strSx_1=jsonObject.getString("sx_1");
			strSx_2=jsonObject.getString("sx_2");

			TextView textMc = (TextView) findViewById(R.id.textViewMc);
			textMc.setText(jsonObject.getString("mc"));
			textTitle.setText(jsonObject.getString("mc"));
			TextView textGg = (TextView) findViewById(R.id.textViewGg);
			textGg.setText(jsonObject.getString("gg"));
			// 销售商
			TextView textSeller = (TextView) findViewById(R.id.textViewSeller);
			textSeller.setText(jsonObject.getString("sellermc"));

			TextView textDw = (TextView) findViewById(R.id.textViewDw);
			textDw.setText(jsonObject.getString("dw"));
			TextView textBuysl = (TextView) findViewById(R.id.textViewBuysl);
			textBuysl.setText(jsonObject.getString("buysls"));
			TextView textYf = (TextView) findViewById(R.id.textViewYf);
			textYf.setText(jsonObject.getString("yfs"));
			TextView textSl = (TextView) findViewById(R.id.textViewSl);
			textSl.setText(jsonObject.getString("sls"));
			// 单价
			TextView textDj = (TextView) findViewById(R.id.textViewDj);
			textDj.setText("￥" + jsonObject.getString("djs"));
			// Keeps the list price as the default until an attribute dialog replaces it.
			strDj=jsonObject.getString("djs");
			// 原价
			TextView textYj = (TextView) findViewById(R.id.textViewYj);
			textYj.setText("原价:￥" + jsonObject.getString("yjs"));
			textYj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中间划线
			// Only the exact string "0.00" hides the original price; INVISIBLE keeps its space so
			// the layout does not shift.
			if (jsonObject.getString("yjs").equals("0.00")) {
				textYj.setVisibility(View.INVISIBLE);
			} else {
				textYj.setVisibility(View.VISIBLE);
			}
			TextView textBz = (TextView) findViewById(R.id.textViewBz);
			textBz.setText(jsonObject.getString("bz"));
			// Group-buy mode, when "xstg" is "是": buy is relabelled as the solo option,
			// add-to-cart is hidden, the new-group button and group section are shown, the list
			// loads at once, and then it reloads every 5 seconds after a 5-second delay.
			if (jsonObject.getString("xstg").equals("是")) {
				buttonBuy.setText("单独购买");
				buttonAddCart.setVisibility(View.GONE);
				buttonNewTgdg.setVisibility(View.VISIBLE);
				
				layoutTg.setVisibility(View.VISIBLE);
				
				TextView textTgdj = (TextView)findViewById(R.id.textViewTgdj);
				textTgdj.setText("团购价:￥" + jsonObject.getString("tgdjs"));
				
				TextView textTgrs = (TextView)findViewById(R.id.textViewTgrs);
				textTgrs.setText(jsonObject.getString("tgrs")+"人团");
				
				getTgdg();
				
				//每5秒查看一次拼团动态
				mTimerMsg = new Timer();
				mTimerTaskMsg = new TimerTask() {
					@Override
					public void run() {
						getTgdg();
					}
				};
				// The timer thread only calls getTgdg, which starts its own worker thread and
				// reports through mHandler, so no view is touched from the timer thread.
				mTimerMsg.schedule(mTimerTaskMsg, 5000, 5000);
			}

			// 商品图片
			strPhoto = jsonObject.getString("photoFile");
			// Two Glide loads per image: the first into a SimpleTarget just to read the intrinsic
			// size and set the view height to screen width × height / width (e.g. 720 and a
			// 1000×1500 image give 1080); the second loads into the resized view itself.
			if (!strPhoto.equals("")) {
				
				Glide.with(this).load(myApp.getServerIp()+strPhoto).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						int width = resource.getIntrinsicWidth();
						int height = resource.getIntrinsicHeight();
						LayoutParams params = imgPhoto.getLayoutParams();
						params.height = myApp.getiScreenWidth() * height / width;
						imgPhoto.setLayoutParams(params);
						
						Glide.with(BrowWzdaActivity.this)
						.load(myApp.getServerIp()+strPhoto)
						.into(imgPhoto);
					}
				});
			} else {
				imgPhoto.setVisibility(View.GONE);
			}
			
			// 附组1
			strFzphoto1 = jsonObject.getString("fzphoto1File");
			if (!strFzphoto1.equals("")) {
				
				Glide.with(this).load(myApp.getServerIp()+strFzphoto1).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						int width = resource.getIntrinsicWidth();
						int height = resource.getIntrinsicHeight();
						LayoutParams params = imgFzphoto1.getLayoutParams();
				        params.height = myApp.getiScreenWidth() * height / width;
				        imgFzphoto1.setLayoutParams(params);
						
						Glide.with(BrowWzdaActivity.this)
						.load(myApp.getServerIp()+strFzphoto1)
						.into(imgFzphoto1);
					}
				});
			} else {
				imgFzphoto1.setVisibility(View.GONE);
			}
			
			// 附组2
			strFzphoto2 = jsonObject.getString("fzphoto2File");
			if (!strFzphoto2.equals("")) {
				
				Glide.with(this).load(myApp.getServerIp()+strFzphoto2).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						int width = resource.getIntrinsicWidth();
						int height = resource.getIntrinsicHeight();
						LayoutParams params = imgFzphoto2.getLayoutParams();
				        params.height = myApp.getiScreenWidth() * height / width;
				        imgFzphoto2.setLayoutParams(params);
						
						Glide.with(BrowWzdaActivity.this)
						.load(myApp.getServerIp()+strFzphoto2)
						.into(imgFzphoto2);
					}
				});
			} else {
				imgFzphoto2.setVisibility(View.GONE);
			}
			
			// 附组3
			strFzphoto3 = jsonObject.getString("fzphoto3File");
			if (!strFzphoto3.equals("")) {
				
				Glide.with(this).load(myApp.getServerIp()+strFzphoto3).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						int width = resource.getIntrinsicWidth();
						int height = resource.getIntrinsicHeight();
						LayoutParams params = imgFzphoto3.getLayoutParams();
				        params.height = myApp.getiScreenWidth() * height / width;
				        imgFzphoto3.setLayoutParams(params);
						
						Glide.with(BrowWzdaActivity.this)
						.load(myApp.getServerIp()+strFzphoto3)
						.into(imgFzphoto3);
					}
				});
			} else {
				imgFzphoto3.setVisibility(View.GONE);
			}
			
			// 附组4
			strFzphoto4 = jsonObject.getString("fzphoto4File");
			if (!strFzphoto4.equals("")) {
				
				Glide.with(this).load(myApp.getServerIp()+strFzphoto4).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						int width = resource.getIntrinsicWidth();
						int height = resource.getIntrinsicHeight();
						LayoutParams params = imgFzphoto4.getLayoutParams();
				        params.height = myApp.getiScreenWidth() * height / width;
				        imgFzphoto4.setLayoutParams(params);
						
						Glide.with(BrowWzdaActivity.this)
						.load(myApp.getServerIp()+strFzphoto4)
						.into(imgFzphoto4);
					}
				});
			} else {
				imgFzphoto4.setVisibility(View.GONE);
			}
			
			
			
			// Reviews are requested only after the product data parsed fully, so a failed parse
			// never leads to a review request.
			getBuypf();
		} catch (Exception e) {
		}
	}

	/**
	 * Picks a power-agnostic down-sampling factor as the smaller of the rounded height and width
	 * ratios, so the decoded image stays near or above the requested size. For example, 4000×3000
	 * against 1000×1000 gives ratios 4 and 3 and returns 3; an image already within bounds returns
	 * 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Rounds the initial factor up to a power of two when it is at most 8, otherwise up to the
	 * next multiple of 8. For example, 3 becomes 4, 5 becomes 8, and 10 becomes (10+7)/8*8 = 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int initialSize = computeInitialSampleSize(options, reqWidth, reqHeight);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Here -1 means unconstrained. reqHeight acts as a total pixel budget (lower bound =
	 * ceil(sqrt(w*h/reqHeight))), and reqWidth as a limit applied to both sides (upper bound = min
	 * of floor(w/reqWidth) and floor(h/reqWidth)). For a 2000×1000 image with reqWidth 500 and
	 * reqHeight 200000, the upper bound is min(4,2) = 2 and the lower bound is ceil(sqrt(10)) = 4,
	 * so the larger lower bound wins and 4 is returned.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (reqHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w
				* h / reqHeight));
		int upperBound = (reqWidth == -1) ? 128 : (int) Math.min(
				Math.floor(w / reqWidth), Math.floor(h / reqWidth));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((reqHeight == -1) && (reqWidth == -1)) {
			return 1;
		} else if (reqWidth == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	//添加购物车
	public void saveCart(String sx1,String sx2,String sl,int nXz){
		// Writes one cart row keyed by product number plus the two chosen attribute values. xz 1
		// first unselects every row and deletes this key, so buy-now leaves exactly one selected
		// row with the new quantity. xz 0 adds to an existing row or inserts a new one. Exceptions
		// are only printed, and the success toast shows only for xz 0.
		try{
			// 检查购物车
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
			String[] keyArgs = new String[] { String.valueOf(strWzbh), String.valueOf(sx1), String.valueOf(sx2) };
			if(nXz==1){
				db.execSQL("update cart set xz=0");
				
				//先删除原有此商品
				db.execSQL("delete from cart where wzbh=? and sx_1=? and sx_2=?", keyArgs);
			}
			// 检查是否已经加入购物车
			String strCheck = "select id,sellerbh,wzbh,wzmc,gg,dw,dj,sl,je from cart where wzbh=? and sx_1=? and sx_2=?";
			Cursor cur = db.rawQuery(strCheck, keyArgs);
			// After the delete in the xz 1 path, the count is always 0, so this update runs only
			// when adding to the cart. For example, sl 2 at dj 10 plus "3" becomes sl 5 and je
			// grows by 30.
			if (cur.getCount() >= 1)// 商品已存在,则更新
			{
				String strUpdate="update cart set sl=sl+?,je=je+dj*? where wzbh=? and sx_1=? and sx_2=?";				
				db.execSQL(strUpdate, new Object[] { sl, sl, keyArgs[0], keyArgs[1], keyArgs[2] });
			} else {
				// 购物车,添加一商品
				ContentValues values = new ContentValues();
				values.put("sellerbh", strSellerBh);
				values.put("sellermc", strSellerMc);
				values.put("wzbh", strWzbh);
				// Name, unit, price and amount are stored as empty or "0" placeholders; only
				// seller, product, quantity, attributes and the selection flag come from this
				// screen.
				values.put("wzmc", "");
				values.put("gg", "");
				values.put("dw", "");
				values.put("sl", sl);
				values.put("dj", "0");
				values.put("je", "0");
				values.put("xz", nXz);
				values.put("photo", "");
				values.put("xm1","");
				values.put("xm2", "");
				values.put("sx_1", sx1);
				values.put("sx_2", sx2);

				db.insert("cart", "id", values);
			}

			cur.close();
			db.close();
			
			if(nXz==0){
				Toast.makeText(BrowWzdaActivity.this, "成功加入购物车!",
						Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			System.out.println("e:" + e.getMessage());
		}
	}
	
	/**
	 * Sets or clears the translucent-status-bar bit in the window attributes and applies them. The
	 * flag needs API 19, which is why onCreate calls this only behind its SDK check.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	//取商品附组资料
	public void getWzfz(){
		// Fetches the product's attribute-group data on a worker thread into jsonWzfz. Nothing is
		// posted on success; a failure sends 11, which shows the group-list error toast.
		new Thread() {
			@Override
			public void run() {
				try {
					String strServer = myApp.getServerIp();
					String url = strServer
							+ "/sailwzAction!MobileGetWzfz.action?wzbh=" + strWzbh;
					HttpGet get = new HttpGet(url);
					HttpResponse response = new DefaultHttpClient().execute(get);
					HttpEntity entity = response.getEntity();
					String strResult = EntityUtils.toString(entity, "UTF-8");

					if (!strResult.equals("")) {
						jsonWzfz = strResult;
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}
	
	/**
	 * Fetches the first page of group orders for this product, refills listItemTgdg and sends 10;
	 * any exception sends 11. It runs once from showWzda and then on every timer tick, each time
	 * on a new thread.
	 */
	public void getTgdg() {
		new Thread() {
			@Override
			public void run() {
				try {
					String strServer = myApp.getServerIp();
					String url = strServer + "/tgdgAction!MobileList.action?wzbh="
							+ strWzbh+"&pageindex=1";
					HttpGet get = new HttpGet(url);
					HttpResponse response = new DefaultHttpClient().execute(get);
					HttpEntity entity = response.getEntity();
					String strResult = EntityUtils.toString(entity, "UTF-8");

					JSONArray jsonarray = new JSONArray(strResult);

					listItemTgdg.clear();
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);

						HashMap<String, Object> map = new HashMap<String, Object>();
						// Each order keeps its number, dates, required and signed-up counts, the
						// number still needed, and the leader's number and name; showTgdg reads
						// "bh", "rqend", "tgrs", "xyrs" and "buyer".
						map.put("bh", jsonobject.getString("bh"));// 团购单编号
						map.put("rqstart", jsonobject.getString("rqstart"));// 开始日期
						map.put("rqend", jsonobject.getString("rqend").trim());// 结束日期
						map.put("tgrs", jsonobject.getString("tgrs").trim());// 团购人数
						map.put("bmrs", jsonobject.getString("bmrs").trim());// 报名人数
						map.put("xyrs", jsonobject.getString("xyrs").trim());// 还需人数
						map.put("loginbh", jsonobject.getString("loginbh").trim());// 团长
						map.put("buyer", jsonobject.getString("loginmc").trim());// 团长名称
						
						listItemTgdg.add(map);
					}
					mHandler.sendEmptyMessage(10);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}
	
	/**
	 * Replaces the group rows with at most three fresh itemtgdgmx rows; removeAllViews first stops
	 * timer refreshes from piling up duplicates. An empty list hides the layoutTgtx section.
	 */
	public void showTgdg() {
		View convertView;
		
		int nTgdgCount=listItemTgdg.size();
		if(nTgdgCount>3) nTgdgCount=3;
		
		layoutTgdg.removeAllViews();

		for (int i = 0; i < nTgdgCount; i++) {
			convertView = getLayoutInflater().inflate(R.layout.itemtgdgmx, null);

			// 团长名称
			TextView listBuyer = (TextView) convertView
					.findViewById(R.id.textViewItemBuyer);
			listBuyer.setText(listItemTgdg.get(i).get("buyer").toString());
			// 结束日期
			TextView listRqend = (TextView) convertView
					.findViewById(R.id.textViewItemRqend);
			listRqend.setText("结束时间:"+listItemTgdg.get(i).get("rqend").toString());
			// 团购人数
			TextView listTgrs = (TextView) convertView
					.findViewById(R.id.textViewItemTgrs);
			listTgrs.setText(listItemTgdg.get(i).get("tgrs").toString()+"人团");
			
			// 还需
			TextView listPfjg = (TextView) convertView
					.findViewById(R.id.textViewItemXyrs);
			listPfjg.setText("还差"+listItemTgdg.get(i).get("xyrs").toString()+"人");
			
			Button buttonJoinTgdg=(Button)convertView.findViewById(R.id.buttonJoinTgdg);
			// The tag holds the row index so the shared click handler can find its order; the
			// index is read back from the view, not captured from the loop.
			buttonJoinTgdg.setTag(Integer.valueOf(i));
			// Non-focusable so the button does not take focus away from the row it sits in.
			buttonJoinTgdg.setFocusable(false);
			buttonJoinTgdg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int nIndex = Integer.parseInt(v.getTag().toString());
					strTgdgBh=listItemTgdg.get(nIndex).get("bh").toString();
					checkTgdg(strTgdgBh);
				}
			});

			layoutTgdg.addView(convertView);
		}
		
		if (listItemTgdg.size() < 1) {
			layoutTgtx.setVisibility(View.GONE);
		}

	}
	
	//进行参团检验
	public void checkTgdg(final String tgdbh){
		//异步进行参团检验
		new Thread(){
			// POSTs the order number and the logged-in user's number as a UTF-8 form. The reply
			// must be JSON with string fields sSuccess and sMessage: "true" sends 12, any other
			// value sends 13 with the message text. A network error, bad JSON or a missing key
			// sends 14; because sMessage is read before sSuccess is tested, a reply without it
			// gives 14 even when it succeeds.
			public void run(){
				try{
					//请求参数
					BasicNameValuePair pairTgdBh=new BasicNameValuePair("tgdbh", tgdbh);
					BasicNameValuePair pairLoginBh=new BasicNameValuePair("loginbh", myApp.getLoginBh());
					//封装请求参数
					List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
					pairs.add(pairTgdBh);
					pairs.add(pairLoginBh);
					String strServer = myApp.getServerIp();  //取服务器IP
					String strUrl=strServer+"/tgdgAction!MobileCheckTg.action";
					UrlEncodedFormEntity entity=new UrlEncodedFormEntity(pairs,"UTF-8");
					HttpPost post = new HttpPost(strUrl);
					post.setEntity(entity);
					String strResult = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(),"UTF-8");
					
					JSONObject jsobResult = new JSONObject(strResult);
					String strSuccess=jsobResult.getString("sSuccess");
					String strError=jsobResult.getString("sMessage");
					if(strSuccess.equals("true")){
						mHandler.sendEmptyMessage(12);
					}else{
						Message msg=new Message();
						msg.what=13;
						msg.obj=strError;
						mHandler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(14);
				}
			}
		}.start();
	}
	
	/**
	 * Runs after a passed join check and follows the same three attribute branches as starting a
	 * group. It also passes strTgdgBh as "TgdgBh" so OrderActivity joins the chosen group instead
	 * of creating one. Unlike add-to-cart, it does not finish this screen.
	 */
	public void JoinTgdg(){
		if(strSx_1.equals("") && strSx_2.equals("")){
			String strSl=editSl.getText().toString();
			saveCart("","",strSl,1);
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("Tgdg", "是");
			bundle.putString("TgdgBh", strTgdgBh);
			intent.putExtras(bundle);
			intent.setClass(BrowWzdaActivity.this, OrderActivity.class);
			startActivity(intent);
		}else if(!strSx_1.equals("") && strSx_2.equals("")){
			final Wzfz1Dialog builderCheck = new Wzfz1Dialog(
					BrowWzdaActivity.this).builder(strWzbh,"是",strSx_1,strPhoto);
			
			builderCheck.editBuysl.setText(editSl.getText());

			builderCheck.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strDj=builderCheck.getDj();
					String strSx_1=builderCheck.getSx_1();
					if(strDj.equals("")) return;
					
					String strSl=builderCheck.getBuysl();
					saveCart(strSx_1,"",strSl,1);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Tgdg", "是");
					bundle.putString("TgdgBh", strTgdgBh);
					intent.putExtras(bundle);
					intent.setClass(BrowWzdaActivity.this, OrderActivity.class);
					startActivity(intent);
				}
			});
			builderCheck.setNegativeButton(null);
			builderCheck.show();
		}else if(!strSx_1.equals("") && !strSx_2.equals("")){
			final Wzfz2Dialog builderCheck = new Wzfz2Dialog(
					BrowWzdaActivity.this).builder(strWzbh,"是",strSx_1,strSx_2,strPhoto);
			
			builderCheck.editBuysl.setText(editSl.getText());

			builderCheck.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strDj=builderCheck.getDj();
					String strSx_1=builderCheck.getSx_1();
					String strSx_2=builderCheck.getSx_2();
					if(strDj.equals("")) return;
					
					String strSl=builderCheck.getBuysl();
					saveCart(strSx_1,strSx_2,strSl,1);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Tgdg", "是");
					bundle.putString("TgdgBh", strTgdgBh);
					intent.putExtras(bundle);
					intent.setClass(BrowWzdaActivity.this, OrderActivity.class);
					startActivity(intent);
				}
			});
			builderCheck.setNegativeButton(null);
			builderCheck.show();
		}
	}
}

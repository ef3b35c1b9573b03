/*
 * Shows one red bag, identified by an intent extra, together with the list of people who claimed
 * it. Worker threads do all network and file work and post numbered messages to mHandler, which
 * updates views on the UI thread. The order is: getRedbag fetches the bag's JSON, and ShowRedbag
 * fills the texts and starts two more threads. One downloads the picture through returnBitMap into
 * a local cache; the other fetches the claim history that showHistory renders. strPhoto, strJe and
 * listItemHistory are written off the UI thread and read by the handler after the matching
 * message. Leaving by the back button or key returns the amount under "Je".
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrowRedbagActivity extends Activity {
	ImageView imgPhoto;
	private Handler mHandler;
	LinearLayout layoutHistory;
	MyApplication myApp;
	/**
	 * strPhoto and strJe are set by ShowRedbag. strJe starts as empty in onCreate, so the result
	 * extra is never null even if the bag never loads.
	 */
	String strYzbagId,strPhoto,strJe;
	/**
	 * This list is filled on the history thread. It is read on the UI thread only after message 4
	 * has been posted.
	 */
	ArrayList<HashMap<String, Object>> listItemHistory=new ArrayList<HashMap<String, Object>>();
	Dialog waitDialog;
	TextView textTitle;
	float nScale;
	int nScreenWidth,nScreenHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_redbag);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		myApp=(MyApplication)getApplication();
		Bundle bundle=this.getIntent().getExtras();
		strYzbagId=bundle.getString("YzbagId");
		layoutHistory=(LinearLayout)findViewById(R.id.layoutHistory);
		strJe="";
		imgPhoto = (ImageView)findViewById(R.id.imagePhoto);
		textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText("红包详情");
		
		// The width in pixels is what case 1 uses to scale the bag picture to full width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		nScreenWidth=dm.widthPixels;
		nScreenHeight=dm.heightPixels;
		
		//退回按钮
		ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The amount goes back to the caller as the activity result, the same way
				// onBackPressed does it.
				Intent mIntent=new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("Je", strJe);
				mIntent.putExtras(mBundle);
		    	setResult(RESULT_OK, mIntent);
				finish();
			}
		});
		
		// Message codes: 1 carries the picture Uri, or null if it failed; 2 carries the bag JSON;
		// 3 is a bag error; 4 means the history list is ready; 5 is a history error.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:	//显示红包图片
						if (msg.obj!=null) {
							imgPhoto.setImageURI(Uri.parse(msg.obj.toString()));
							
							//根据图片尺寸设置Imageview大小
							String strRootDir=Environment.getExternalStorageDirectory().getPath();
							String path=strRootDir+"/evleno/redbagfj/"+strPhoto;
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Only the bounds are decoded, so outWidth and outHeight are filled
							// without loading pixels into memory.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(path,options);  
							int photoWidtd = options.outWidth;
							int photoHeight = options.outHeight;
							ViewGroup.LayoutParams lp = imgPhoto.getLayoutParams();
							// A 600x400 picture on a 1080-pixel screen gives 1080*400/600 = 720.
							lp.height = nScreenWidth*photoHeight/photoWidtd;
							imgPhoto.setLayoutParams(lp);
						} else {
							Toast toast=Toast.makeText(BrowRedbagActivity.this, "获取图片时出现错误!",Toast.LENGTH_LONG);
							toast.show();
						}
						break;
					case 2:	//显示红包信息
						ShowRedbag(msg.obj.toString());						
						break;
					case 3:	//显示错误信息
						Toast toast=Toast.makeText(BrowRedbagActivity.this, "获取红包资料时出现错误!",Toast.LENGTH_LONG);
						toast.show();
						break;
					case 4: //显示领取记录
						showHistory();
						break;
					case 5:	//显示错误信息
						Toast toast1=Toast.makeText(BrowRedbagActivity.this, "获取历史记录时出现错误!",Toast.LENGTH_LONG);
						toast1.show();
						break;
				}
				super.handleMessage(msg);
			}
		};
		// Everything else starts from this fetch: its message 2 drives ShowRedbag, which in turn
		// starts the picture and history threads.
		getRedbag();
	}
	
	//下载图片并返回Uri
	public Uri returnBitMap(String url,String filename) {
		// This runs on a worker thread. It returns a file Uri for the cached or newly downloaded
		// picture, or null if storage is not mounted, the name leaves the folder, or an
		// IOException occurs.
		Uri image = null;
		String strRootDir=Environment.getExternalStorageDirectory().getPath();
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			//创建下载目录
			File mSubFile=new File(strRootDir+"/evleno/redbagfj");
			// The cache folder is created on first use so that both the temporary and the final
			// files can be written into it.
			if (!mSubFile.exists()) mSubFile.mkdirs();
			//判断文件是否存在
			File fl = new File(strRootDir+"/evleno/redbagfj/"+filename);
			// A filename whose canonical path leaves redbagfj is rejected. For example, "../a.jpg"
			// resolves to the evleno folder itself and returns null. The tmp-prefixed name is
			// checked as well, because the download writes there first.
			if (!isInsideDir(mSubFile, fl) || !isInsideDir(mSubFile, new File(strRootDir+"/evleno/redbagfj/tmp"+filename))) {
				return null;
			}
			// A file already in the cache is reused without any network access.
			if (fl.exists()) { //存在则不下载
				image=Uri.fromFile(fl);
			} else {	//不存在则下载
				URL myFileUrl = null;
				try {
					myFileUrl = new URL(url);
					HttpURLConnection conn=(HttpURLConnection) myFileUrl.openConnection();
					conn.setConnectTimeout(5000);
					conn.setDoInput(true);
					conn.connect();
					
					// Data streams into a tmp-prefixed file first and is renamed only after the
					// copy finishes. If the copy fails partway, the final name never appears, so
					// later calls will not reuse a partial file.
					File file = new File(strRootDir+"/evleno/redbagfj/tmp"+filename);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					is.close();
					fos.close();
						
					File ft = new File(strRootDir+"/evleno/redbagfj/"+filename);
					if (file.exists()) {
						file.renameTo(ft);
						image=Uri.fromFile(ft);;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// The toast is posted to the UI thread because this method is called from a worker
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast toast=Toast.makeText(BrowRedbagActivity.this, "请先安装好SD卡",Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}
		return image;
	}
	
	/**
	 * This compares canonical paths, so "..", "." and symbolic links are resolved before the
	 * prefix test. An IOException counts as outside.
	 */
	private boolean isInsideDir(File dir, File f) {
		try {
			String base = dir.getCanonicalPath();
			String p = f.getCanonicalPath();
			// Adding the separator stops a sibling such as redbagfj2 from matching, and the folder
			// itself does not count as inside.
			return p.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	//从网络中获取红包
	public void getRedbag() {
		// An empty response body and any exception, including network and encoding failures, both
		// end as message 3.
		new Thread() {
			public void run() {
				try {
					String URL=myApp.getServerIp()+"/yzbagAction!MobileGetBag.action?id="+strYzbagId;
					HttpGet getIdcode=new HttpGet(URL);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response=httpclient.execute(getIdcode);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					if (!strResult.equals("")) {
						Message msg=new Message();
						msg.what=2;
						msg.obj=strResult;
						mHandler.sendMessage(msg);						
					} else {
						mHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
	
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
	
	private void ShowRedbag(String strRedbag){
		// Parses the bag JSON on the UI thread. Any missing key or parse error silently stops at
		// that point, so the later steps, including the history request, do not run.
		try {
			JSONObject jsonObject = new JSONObject(strRedbag);
			//设置商家名称
			TextView textViewSellermc = (TextView)findViewById(R.id.textViewSellermc);
			textViewSellermc.setText("商家:"+jsonObject.getString("sellermc"));
			//设置红包大小
			TextView textViewJe = (TextView)findViewById(R.id.textViewJe);
			textViewJe.setText("送麦为币: "+jsonObject.getString("je")+" 个");
			//获取图片
			strPhoto=jsonObject.getString("photo");	
			strJe=jsonObject.getString("je");
			String rqcf=jsonObject.getString("rqcf");
			// An empty rqcf field adds the bag amount to the stored credit. Any other value leaves
			// the credit unchanged.
			if (rqcf.equals("")){
				myApp.setCredit(myApp.getCredit()+jsonObject.getInt("je"));
    		}

			// The download runs on a new thread because returnBitMap does network and file I/O.
			// Its Uri, or null, comes back as message 1.
			if (!strPhoto.equals("")) {
				new Thread() {
					public void run() {
						String strUrl=myApp.getServerIp()+"/redbagfj/"+strPhoto;
						Message msg=new Message();
						msg.what=1;
						msg.obj = returnBitMap(strUrl,strPhoto);
						mHandler.sendMessage(msg);
					}
				}.start();
			} else{
				// With no picture name, the view is removed from the layout instead of being left
				// empty.
				imgPhoto.setVisibility(View.GONE);
			}

			//获取领取历史
			String redbh=jsonObject.getString("redbh");
			getHistory(redbh);
		} catch (Exception e) {}
	}

	//获取历史领取记录
	public void getHistory(final String redbh) {
    	new Thread() {
			public void run() {
				try {
					String URL=myApp.getServerIp()+"/yzbagAction!MobileHistory.action?redbh="+redbh;
					HttpGet getIdcode=new HttpGet(URL);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response=httpclient.execute(getIdcode);
					String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONArray jsonArray = new JSONArray(strResult);
					
					// The list is cleared before filling, so a repeated call does not leave old
					// entries in it. The user and amount are trimmed of surrounding whitespace.
					listItemHistory.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", jsonObject.getString("id"));
						map.put("rqzd", jsonObject.getString("rqzd"));
						map.put("user", jsonObject.getString("user").trim());
						map.put("je", jsonObject.getString("je").trim());
						
						listItemHistory.add(map);
					}
					mHandler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(5);
				}
			}
		}.start();
	}
	
	//显示历史记录
	public void showHistory() {
		// Each history entry is inflated into its own row and appended to layoutHistory. Rows
		// already in the layout are not removed.
		for (int i = 0; i < listItemHistory.size(); i++) {
			View layoutBaglist=getLayoutInflater().inflate(R.layout.itemredbaghistory, null);
			ImageView imageGoldhead=(ImageView)layoutBaglist.findViewById(R.id.imageGoldhead);
			// Only the first row shows the gold head. The other rows use INVISIBLE rather than
			// GONE, so every row keeps the same spacing.
			if (i==0) {
				imageGoldhead.setVisibility(View.VISIBLE);
			} else {
				imageGoldhead.setVisibility(View.INVISIBLE);
			}
			TextView textViewUser=(TextView)layoutBaglist.findViewById(R.id.textViewUser);
			textViewUser.setText(listItemHistory.get(i).get("user").toString());
			TextView textViewJe=(TextView)layoutBaglist.findViewById(R.id.textViewJe);
			textViewJe.setText(listItemHistory.get(i).get("je").toString()+"个");
			
			TextView textViewRqzd=(TextView)layoutBaglist.findViewById(R.id.textViewRqzd);
			textViewRqzd.setText(listItemHistory.get(i).get("rqzd").toString());
			layoutHistory.addView(layoutBaglist);  
		}
	}

	@Override
	public void onBackPressed() {
		// The back key returns the same "Je" result as the title bar's left button, and it is
		// empty if the bag was never shown.
		Intent mIntent=new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("Je", strJe);
		mIntent.putExtras(mBundle);
		setResult(RESULT_OK, mIntent);
		super.onBackPressed();
	}
}

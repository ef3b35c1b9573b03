/*
 * Shows a paged list of notices, with an optional clickable ad banner above it that can pay the
 * user gold. onCreate reads the ad info, builds the views and starts the first ListZl load.
 * ListZl, the refresh and load-more callbacks, and payGold do their network work on plain
 * background threads. Those threads never touch views: they post numbered messages to mHandler,
 * which updates listItem, the adapter and the XListView on the main thread. nCurrentPage is shared
 * by the pager callbacks and the worker thread, which overwrites it with the server's page number.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TzggActivity extends Activity implements XListView.IXListViewListener {
	MyApplication myApp;
	int nCurrentRow;
	int nCurrentPage;
	int nTotalPage;
	/**
	 * True until the first ListZl call, so the wait overlay appears only on the first load and not
	 * on pull-to-refresh or load-more.
	 */
	boolean bFirstView;
	XksoftWaitDialog waitDialog;
	XListView listViewZl;

	/**
	 * Backing list of the SimpleAdapter; only changed inside mHandler on the main thread, and
	 * always followed by notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> listItem =  new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemAdapter;
	ImageView imageViewAd;
    LinearLayout layoutWait;
	/**
	 * Message codes: 1 sets the banner from a URI string, 2 replaces the list with page one, 3
	 * appends a later page, 4 reports a failed load, 8 shows the gold toast.
	 */
	private Handler mHandler;	// 定义Handler

	String strAd_Fj;
	String strAd_Url;
	String strAd_Dgbh;
	String strAd_UrlRb;

	// 本次点击广告获得的金币数
    int nPayGold;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 激活状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 设置一个状态栏颜色
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		bFirstView = true;
        myApp=(MyApplication)this.getApplication();

		// 获取上一个activity传递过来的参数
		Bundle bundleReceive=this.getIntent().getExtras();
		String strAdbh;
		strAdbh=bundleReceive.getString("Adbh");
		String[] strAdinfo;
		// Slot 0 is the banner file under /adtffj/, slot 1 the click target, slot 2 the key for
		// gold claims and the dgbh request parameter, and slot 3 the kind of target, which picks
		// how a click is handled.
		strAdinfo=myApp.GetAdinfo(strAdbh);
		strAd_Fj=strAdinfo[0];
		strAd_Url=strAdinfo[1];
		strAd_Dgbh=strAdinfo[2];
		strAd_UrlRb=strAdinfo[3];

		nCurrentPage=1;

		TextView textTitle = (TextView) this.findViewById(R.id.textTitle);
		// Falls back to the built-in title when the application supplies an empty one.
		if (!myApp.getTzggTitle().equals(""))
			textTitle.setText(myApp.getTzggTitle());
		else
			textTitle.setText("通知公告");

		//生成列表适配器
		listItemAdapter = new SimpleAdapter(this,listItem,// listItem数据源
				R.layout.itemtzgg, //Item的样式
				new String[]{"title","rqzd","logo"},
				new int[]{R.id.textViewItemTitle,R.id.textViewItemRqzd, R.id.imageLogo});

		imageViewAd = (ImageView) this.findViewById(R.id.imageViewAd);
		ViewGroup.LayoutParams  vglp = imageViewAd.getLayoutParams();
		// Height follows the screen width, e.g. width 360 and scale 2 give (int)(360 / 3.5556 * 2)
		// = (int)202.49 = 202.
		vglp.height = (int)(myApp.getiScreenWidthDpi() / 3.5556 * myApp.getfScreenScale());
		imageViewAd.setLayoutParams(vglp);

        layoutWait = (LinearLayout) findViewById(R.id.layoutWait);

		// 使用Handler来关闭等待窗口
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 1:
						if (msg.obj!=null)
						{
							imageViewAd.setImageURI(Uri.parse(msg.obj.toString()));
						}
						break;
					case 2:
						closeWaitDialog();
						listItem.clear();
						// A full refresh replaces everything, so pages appended before the refresh
						// are discarded.
						listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
						listItemAdapter.notifyDataSetChanged();
						listViewZl.stopRefresh();
						listViewZl.setRefreshTime(new JspCalendar().getDateTime());
						break;
					case 3:
						// Appends without clearing, so the list keeps growing page by page until
						// the next refresh.
						listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
						listItemAdapter.notifyDataSetChanged();
						listViewZl.stopLoadMore();
						break;
					case 4:
						closeWaitDialog();
						Toast.makeText(TzggActivity.this,"获取数据失败，请重试!",Toast.LENGTH_LONG).show();
						listViewZl.stopRefresh();
						listViewZl.stopLoadMore();
						break;
					case 8:
						Toast.makeText(TzggActivity.this,"您本次点击广告获得金币:"+Integer.toString(nPayGold)+"个",Toast.LENGTH_LONG).show();
						break;
				}
				super.handleMessage(msg);
			}
		};

		//返回图标
		ImageButton imageButtonLeft = (ImageButton) this.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// With no banner file the banner is removed from the layout, and onRefresh will not show
		// it again.
		if(!strAd_Fj.equals(""))
		{
			Glide.with(this).load(myApp.getServerIp()+"/adtffj/" + strAd_Fj).into(imageViewAd);
		}
		else
		{
			imageViewAd.setVisibility(View.GONE);
		}
		imageViewAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gold is claimed before the empty-target check, so an ad without a target still
				// pays.
				payGold();

				if (strAd_Url.equals(""))
					return;
				// The target kind decides how strAd_Url is read: an item number, an item category,
				// a seller number, an ad image file name, or otherwise a URI opened with a VIEW
				// intent.
				if (strAd_UrlRb.equals("商品"))
				{
					Intent intentWzda = new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("Wzbh", strAd_Url);
					intentWzda.putExtras(bundle);
					intentWzda.setClass(TzggActivity.this, BrowWzdaActivity.class);
					startActivity(intentWzda);
				}
				else if (strAd_UrlRb.equals("商品类别"))
				{
					Intent intentList = new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("Wzrb", strAd_Url);
					bundle.putString("SellerBh", "");
					bundle.putString("Find","");
					intentList.putExtras(bundle);
					intentList.setClass(TzggActivity.this, WzdaActivity.class);
					startActivity(intentList);
				}
				else if (strAd_UrlRb.equals("商家"))
				{
					Intent intentList = new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("Wzrb", "");
					bundle.putString("SellerBh",strAd_Url);
					bundle.putString("Find","");
					intentList.putExtras(bundle);
					intentList.setClass(TzggActivity.this, WzdaActivity.class);
					startActivity(intentList);
				}
				else if (strAd_UrlRb.equals("图片"))
				{
					Intent intent = new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("FileRb", "广告");
					bundle.putString("FileName", strAd_Url);
					intent.putExtras(bundle);
					intent.setClass(TzggActivity.this, BrowPhotoActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent();
					intent.setData(Uri.parse(strAd_Url));
					intent.setAction("android.intent.action.VIEW");
					startActivity(intent);
				}
			}
		});

		listViewZl = (XListView)findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(true);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);

		//点击项打开通知详情
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				//点击项的索引
				int nCurrent = position - 1;
				if (nCurrent >= listItem.size())
				{
					System.out.println("found index>size error");
					return;
				}

				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("Bh", listItem.get(nCurrent).get("bh").toString());
				intent.putExtras(bundle);
				intent.setClass(TzggActivity.this, BrowTzggActivity.class);
				startActivity(intent);
			}
		});

		ListZl();
 	}


	/**
	 * Fetches page nCurrentPage for the current plot. Page 1 goes out as message 2 and replaces
	 * the list; later pages go out as message 3 and are appended. Any failure sends message 4.
	 */
	public void ListZl()
	{
		//显示等待对话框
		if (bFirstView)
		{
			showWaitDialog();
			bFirstView = false;
		}

		new Thread(){
			public void run(){
				try{
					// 创建请求连接地址的url
					String path = myApp.getServerIp() + "/tzggAction!MobileList.action?loginrb=2&plotbh="
							+ myApp.getPlotBh() + "&pageindex=" + Integer.toString(nCurrentPage);

					HttpGet get = new HttpGet(path);

					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(get);
					HttpEntity httpEntity = response.getEntity();

					// 得到json的实体
					String json = EntityUtils.toString(httpEntity, "UTF-8");

					JSONObject jasonObject = new JSONObject(json);

					nTotalPage = jasonObject.getInt("iTotalPage");
					// The server's page number replaces the requested one, and that value decides
					// between message 2 and 3.
					nCurrentPage = jasonObject.getInt("iCurrentPage");

					JSONArray jsonObjs = jasonObject.getJSONArray("aaData");

					// 本页数据
					ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < jsonObjs.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonObjs.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("id", jsonObj.getString("id").trim());
						map.put("bh", jsonObj.getString("bh").trim());
						map.put("title", jsonObj.getString("title").trim());
						map.put("rqzd", jsonObj.getString("rqzd").trim());
						// Notices whose flagzy is "是" get the tzggzy icon; all others get the
						// plain one.
						if (jsonObj.getString("flagzy").equals("是"))
							map.put("logo", R.drawable.tzggzy);
						else
							map.put("logo", R.drawable.tzgg);
						listItemPage.add(map);
					}

					if (nCurrentPage == 1)
						mHandler.obtainMessage(2, listItemPage).sendToTarget();
					else
						mHandler.obtainMessage(3, listItemPage).sendToTarget();
				}catch(Exception e){
					e.printStackTrace();
					// Undoes the increment made by onLoadMore, e.g. loading page 3 fails and
					// nCurrentPage returns to 2, so the next load-more asks for page 3 again. A
					// failed page 1 stays at 1.
					if (nCurrentPage > 1) nCurrentPage--;
					mHandler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	@Override
	public void onRefresh()
	{
		// Restarts paging at 1 so the response arrives as message 2 and replaces the list.
		nCurrentPage=1;
		ListZl();
		if (!strAd_Fj.equals(""))
			imageViewAd.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMore()
	{
		// Asks for the next page, and the banner is hidden while the list grows.
		nCurrentPage += 1;
		ListZl();
		imageViewAd.setVisibility(View.GONE);
	}


	/**
	 * From Lollipop the window draws its own status bar background in SysTitle. On KitKat only the
	 * translucent status flag is set, and the status bar colour comes from the
	 * SystemBarTintManager set up in onCreate.
	 */
	private void setTranslucentStatus(boolean on) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			win.setStatusBarColor(getResources().getColor(R.color.SysTitle));
		} else { //KITKAT
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}


	//显示等待对话框
	public void showWaitDialog()
	{
		layoutWait.setVisibility(View.VISIBLE);
	}

	//关闭等待对话框
	public void closeWaitDialog()
	{
		layoutWait.setVisibility(View.GONE);
	}

	/**
	 * Returns a cached copy of an image from external storage under evleno/strpath/fileName,
	 * downloading it first when it is missing. It returns null on an IOException, or shows a toast
	 * when storage is not mounted.
	 */
	public Uri returnBitMap(String strurl,String strpath,String fileName) {
		String sdPath = Environment.getExternalStorageDirectory().getPath();// 获得SD卡响应路径
		URL url = null;
		File f;
		String p;

		// 判断SD卡是否已挂载
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			p = sdPath + "/evleno/" + strpath;// 设置路径
			f = new File(p);
			if (!f.exists())
				f.mkdirs();
			// A file already at the final name counts as complete, so it is returned without any
			// network access.
			File tempImageRd = new File(sdPath + "/evleno/"
					+ strpath + "/" + fileName);
			if (tempImageRd.exists()) {
				return Uri.fromFile(tempImageRd);
			}

			try {
				url = new URL(strurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				conn.connect();// 链接

				// 如果不存在创建一个临时文件，等图片下载完成后再重新命名
				File tempImage = new File(sdPath + "/evleno/"
						+ strpath + "/" + "tmp" + fileName);
				InputStream is = conn.getInputStream();// 获取图片
				FileOutputStream fos = new FileOutputStream(tempImage);// 写到本地
				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);// 往本地写图片
				}
				is.close();
				fos.close();
				tempImage.renameTo(tempImageRd);
				return Uri.fromFile(tempImageRd);

			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		} else {
			Toast.makeText(this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
			return null;
		}
	}


	//领取积分
	public void payGold()
	{
		// The last claim date for each ad is kept under its strAd_Dgbh key; an empty string means
		// the ad has never been claimed.
		SharedPreferences sharedPreferences = getSharedPreferences("evleno", Context.MODE_PRIVATE);
		String strRq=sharedPreferences.getString(strAd_Dgbh, "");
		String strTodayRq=new JspCalendar().getDate();

		// 领取金币条件
		if (myApp.getAdPayGoldRb().equals("2"))
		{
			// 只领取一次
			if (!strRq.equals(""))
				return;
		}
		else if (myApp.getAdPayGoldRb().equals("3"))
		{
			// 每日只领取一次
			if (strRq.equals(strTodayRq))
				return;
		}

		// 记录领取金币的日期
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The date is stored before the request is sent, so a request that fails or pays zero
		// still counts toward the limit.
		editor.putString(strAd_Dgbh, strTodayRq);
		editor.commit();

		new Thread(){
			public void run(){
				try{
					// 创建请求连接地址的url
					String path = myApp.getServerIp()+"/mwuserAction!MobilePayGold.action?dgbh="+strAd_Dgbh+"&loginbh="+myApp.getLoginBh();
					HttpGet get = new HttpGet(path);
					HttpClient client = new DefaultHttpClient();

					HttpResponse response = client.execute(get);
					HttpEntity httpEntity = response.getEntity();
					// 得到返回的金币数
					String json = EntityUtils.toString(httpEntity, "UTF-8");
					// The response body must be a bare integer; anything else throws and is only
					// logged. Only a positive amount is added to the credit and announced.
					nPayGold=Integer.parseInt(json);
					if (nPayGold>0)
					{
						myApp.setCredit(myApp.getCredit()+nPayGold);
						//提示获得的金币
						mHandler.sendEmptyMessage(8);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
}

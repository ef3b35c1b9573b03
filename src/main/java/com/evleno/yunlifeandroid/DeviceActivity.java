/*
 * Lists the devices of one room, taken from the application's shared device list, and opens a
 * detail screen or a live camera view when a row is tapped. ListZl filters the shared list by room
 * id into listItemPage and posts message 2. The handler then copies that page into listItem, which
 * the adapter reads, so the visible list changes only on the handler's thread. Rows of the camera
 * brand in room 99999 go to getCameraInfo on a worker thread; on SDK error 10002,
 * getEzvizAccessToken fetches a token from the app server, installs it in the SDK and posts
 * message 7 to retry. Other rows start a type-specific detail activity with request code 102, and
 * onActivityResult copies the row's updated status, extra and name back from the shared list.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.evleno.yunlifeandroid.ezviz.EZRealPlayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Acts as the list view's refresh and load-more listener; both callbacks rebuild the list through
 * ListZl.
 */
public class DeviceActivity extends Activity implements XListView.IXListViewListener{

	/**
	 * strRoomId selects which shared devices are shown; strRoomMc only feeds the title.
	 */
	String strRoomId,strRoomMc;
	/**
	 * nCurrentRow is the listItem index of the last tapped row, read later by message 7 and by
	 * onActivityResult.
	 */
	int nCurrentPage,nTotalPage,nCurrentRow;
	
	MyApplication myApp;
	/**
	 * Makes the wait overlay appear only for the first load, not for later pull-to-refresh loads.
	 */
	boolean bFirstView;
	MyAdapter listItemAdapter;
	/**
	 * listItem is the adapter's data and is changed only inside the handler; listItemPage is the
	 * staging list ListZl fills before posting message 2.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listItemPage= new ArrayList<HashMap<String, Object>>();
	LinearLayout layoutWait;
	XListView listViewZl;
	TextView textTitle;
	
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Created in onCreate, so worker threads send it message codes to get UI work done on the main
	 * thread.
	 */
	private Handler mHandler;
	int nPosition;
	
	EZOpenSDK mEZOpenSDK = EZOpenSDK.getInstance();
	/**
	 * Written by the getCameraInfo worker thread just before message 1, which hands it to the
	 * player.
	 */
	EZCameraInfo cameraInfo;
	PopupWindow popupWindow;

	/**
	 * Reads RoomId and RoomMc from the intent extras, which must be present, wires up the views
	 * and handler, then loads the list at once.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {  
        	setTranslucentStatus(true);
        	SystemBarTintManager tintManager = new SystemBarTintManager(this);  
        	tintManager.setStatusBarTintEnabled(true);  
        	tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
		layoutWait=(LinearLayout) findViewById(R.id.layoutWait);
		myApp=(MyApplication) getApplication();
		Bundle bunde = this.getIntent().getExtras();
		bFirstView=true;
		strRoomId = bunde.getString("RoomId");
		strRoomMc = bunde.getString("RoomMc");
		nCurrentPage=1;
		
		textTitle=(TextView) findViewById(R.id.textTitle);
		textTitle.setText("全部设备");
		// The title keeps the all-devices text unless a room name was passed, in which case it
		// becomes that name followed by the devices suffix.
		if (!strRoomMc.equals("")) {
			textTitle.setText(strRoomMc+"设备");
		}
		
		// Each from key binds to the view id at the same index, so "logo", the drawable id added
		// in ListZl, goes to the image view.
		listItemAdapter = new MyAdapter(DeviceActivity.this, listItem,// listItem是数据源
				R.layout.itemdevice,// ListItem的XML文件
				new String[] { "name","id","roommc","status","logo"},
				new int[] { R.id.textViewItemMc,R.id.textViewItemSbid,R.id.textViewItemArea,R.id.textViewItemStatus,R.id.imageLogo});
		
		mHandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Arrives after cameraInfo has been fetched, and opens the live player with it.
				case 1:
					Intent intent = new Intent(DeviceActivity.this, EZRealPlayActivity.class);
					intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
					startActivity(intent);	
					break;
				// Swaps the staged page into listItem and ends the pull-to-refresh animation,
				// stamping it with the current time.
				case 2:
					closeWaitDialog();
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					listViewZl.stopRefresh();
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());
					// When room 99999 yields exactly one device of the camera brand, the camera is
					// opened without waiting for a tap.
					if (listItem.size()==1&&strRoomId.equals("99999")) {
						String strSbid=listItem.get(0).get("id").toString();
						String strBrand=listItem.get(0).get("brand").toString();
						if (strBrand.equals("萤石")) {
							getCameraInfo(strSbid);
						}
					}
					break;
				case 3:
					closeWaitDialog();
					Toast.makeText(DeviceActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					listViewZl.stopLoadMore();
					break;
				// Messages 5, 6 and 8 report, in turn, a camera lookup error, server code 10011,
				// and a failed token request.
				case 5:
					Toast.makeText(DeviceActivity.this, "获取摄像头信息时出现错误", Toast.LENGTH_LONG).show();
					break;
				case 6:
					new XksoftAlertDialog(DeviceActivity.this).builder().setTitle("提示").setMsg("萤石云服务未开通，请先开通!").setPositiveButton("确定", null).show();
					break;
				// Retries the camera lookup after a new token was set, using the row at
				// nCurrentRow.
				case 7:
					String strSbid=listItem.get(nCurrentRow).get("id").toString();
					getCameraInfo(strSbid);
					break;
				case 8:
					Toast.makeText(DeviceActivity.this, "获取萤石accesstoken时出现错误", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.imageButtonLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		listViewZl = (XListView) findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The tapped position is one ahead of the listItem index, so position 1 is row 0;
				// positions past the last row are ignored.
				int nRow=position-1;
				if (nRow>=listItem.size()) {
					System.out.println("found index>size error");
					return;
				}
				// Stored so message 7 and onActivityResult can find this row again.
				nCurrentRow=nRow;
				String brand=listItem.get(nRow).get("brand").toString();
				String roomid=listItem.get(nRow).get("roomid").toString();
				String id=listItem.get(nRow).get("id").toString();
				// Only camera-brand devices in room 99999 open the live view; everything else goes
				// to a detail page chosen by type.
				if (brand.equals("萤石")&&roomid.equals("99999")) {
					getCameraInfo(id);
				}
				else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Sbid", listItem.get(nRow).get("id").toString());
					bundle.putString("Name", listItem.get(nRow).get("name").toString());
					bundle.putString("Brand", listItem.get(nRow).get("brand").toString());
					bundle.putString("RoomId", listItem.get(nRow).get("roomid").toString());
					bundle.putString("RoomMc", listItem.get(nRow).get("roommc").toString());
					bundle.putString("Status", listItem.get(nRow).get("status").toString());
					bundle.putString("Type", listItem.get(nRow).get("type").toString());
					bundle.putString("Extra", listItem.get(nRow).get("extra").toString());
					String strType=listItem.get(nRow).get("type").toString();
					// Every row field is passed via toString, so each map must hold non-null
					// values for all eight keys or the tap throws.
					intent.putExtras(bundle);
					//按设备类型打开对应的详情页，未知类型不处理
					if (strType.equals("01"))
						intent.setClass(DeviceActivity.this, BrowDeviceSgbjActivity.class);
					else if (strType.equals("02")||strType.equals("03")||strType.equals("04")||strType.equals("09"))
						intent.setClass(DeviceActivity.this, BrowDeviceHwActivity.class);
					else if (strType.equals("06"))
						intent.setClass(DeviceActivity.this, BrowDeviceWaterActivity.class);
					else if (strType.equals("12"))
						intent.setClass(DeviceActivity.this, BrowDeviceDgkgActivity.class);
					else if (strType.equals("17"))
						intent.setClass(DeviceActivity.this, BrowDeviceWsdActivity.class);
					else if (strType.equals("19"))
						intent.setClass(DeviceActivity.this, BrowDeviceGzActivity.class);
					else if (strType.equals("22"))
						intent.setClass(DeviceActivity.this, BrowDeviceHwzfActivity.class);
					else if (strType.equals("25"))
						intent.setClass(DeviceActivity.this, BrowDeviceRobotActivity.class);
					else if (strType.equals("32")||strType.equals("33")||strType.equals("34")||strType.equals("37"))
						intent.setClass(DeviceActivity.this, BrowDeviceSceneActivity.class);
					else if (strType.equals("43")||strType.equals("07"))
						intent.setClass(DeviceActivity.this, BrowDeviceYwActivity.class);
					else if (strType.equals("50")||strType.equals("16"))
						intent.setClass(DeviceActivity.this, BrowDeviceCz1Activity.class);
					else if (strType.equals("51"))
						intent.setClass(DeviceActivity.this, BrowDeviceCz2Activity.class);
					else if (strType.equals("53"))
						intent.setClass(DeviceActivity.this, BrowDeviceCz3Activity.class);
					else if (strType.equals("61"))
						intent.setClass(DeviceActivity.this, BrowDeviceKg1Activity.class);
					else if (strType.equals("62"))
						intent.setClass(DeviceActivity.this, BrowDeviceKg2Activity.class);
					else if (strType.equals("63"))
						intent.setClass(DeviceActivity.this, BrowDeviceKg3Activity.class);
					else if (strType.equals("65"))
						intent.setClass(DeviceActivity.this, BrowDeviceCurtainActivity.class);
					else if (strType.equals("70"))
						intent.setClass(DeviceActivity.this, BrowDeviceDoorActivity.class);
					else if (strType.equals("77"))
						intent.setClass(DeviceActivity.this, BrowDeviceYdczActivity.class);
					else if (strType.equals("80"))
						intent.setClass(DeviceActivity.this, BrowDeviceCurtain2Activity.class);
					else if (strType.equals("90"))
						intent.setClass(DeviceActivity.this, BrowDeviceLightActivity.class);
					else if (strType.equals("A6"))
						intent.setClass(DeviceActivity.this, BrowDeviceDoorspeakActivity.class);
					else
						return;
					// Request code 102 is the one onActivityResult checks before refreshing the
					// row.
					DeviceActivity.this.startActivityForResult(intent,102);
				}
			}
		});
		ListZl();
	}
	/**
	 * Rebuilds the staged list from the shared device list, keeping only maps whose roomid equals
	 * strRoomId, then posts message 2, or message 3 if anything throws. It always starts from an
	 * empty page, so every call yields the full room list.
	 */
	public void ListZl() {
		if (bFirstView) {
			showWaitDialog();
			bFirstView=false;
		}
		try {
			listItemPage.clear();
			for (int i = 0; i < myApp.getListDevice().size(); i++) {
				HashMap<String, Object> map=(HashMap)myApp.getListDevice().get(i);
				if (map.get("roomid").equals(strRoomId)) {
					// The drawable name comes from the lowercased type, so type "A6" looks up
					// "typea6"; getIdentifier returns 0 when no such drawable exists, and 0 is
					// then stored as the logo.
					String strTypePath="type"+map.get("type").toString().toLowerCase();
					int resId = getResources().getIdentifier(strTypePath, "drawable", "com.evleno.yunlifeandroid");
					map.put("logo", resId);
					listItemPage.add(map);
				}
			}
			// listItem itself is only replaced once the handler processes this message, after this
			// method has returned.
			mHandler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(3);
		}
	}
	/**
	 * Returns a file Uri for strFileName under evleno/<room id> on external storage, downloading
	 * from url only when the file is not there yet. Returns null when the download fails or
	 * storage is not mounted; the unmounted case also shows a toast.
	 */
	public Uri returnBitMap(String url, String strRoomId, String strFileName) {
		String root =Environment.getExternalStorageDirectory().getPath();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	String path = root+"/evleno/"+strRoomId;  
            File folder = new File(path);
            if (!folder.exists()) {  
                folder.mkdirs();  
            }
            // An existing file counts as a cache hit, so a changed remote image is not fetched
            // again under the same name.
            File destFile = new File(root+"/evleno/"+strRoomId+"/"+strFileName);
            if (destFile.exists()) {
            	Uri u = Uri.fromFile(destFile);
                return u;
            }
            try {
            	URL picUrl = new URL(url);
    		    HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
    		    conn.setConnectTimeout(5000);
    		    conn.setDoInput(true);
    		    conn.connect();
    		    // Writing to a tmp-prefixed file and renaming it afterwards means destFile appears
    		    // only after the download has been fully written, so a partial file is never taken
    		    // as cached.
    		    File myFile = new File(root+"/evleno/"+strRoomId+"/"+"tmp"+strFileName);
    		    InputStream is=conn.getInputStream();
    		    FileOutputStream fos=new FileOutputStream(myFile);
    		    byte[] buff=new byte[1024];   
    		    int len;    
    		    while((len=is.read(buff))!=-1){    
    		        fos.write(buff, 0, len);     
    		    } 
    		    is.close();
    		    fos.close();
    		    myFile.renameTo(destFile);
    		    Uri u = Uri.fromFile(destFile);
                return u;
    		}catch(IOException e) {
    			e.printStackTrace();
			}
            return null;
	    }
	    else {
	    	Toast.makeText(DeviceActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
	    	return null;
	    }
	}
	/**
	 * Reads counts and items straight from listItem, the same list given to the constructor, and
	 * uses the position as the row id; rendering is left to SimpleAdapter's key-to-view binding.
	 */
	public class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		public int getCount() {
			return listItem.size();
		}
		public Object getItem(int position) {
			return listItem.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			return super.getView(position,convertView,parent);
		}
	}
	/**
	 * Pull-to-refresh resets the page number and reloads the room from the shared list.
	 */
	public void onRefresh() {
		nCurrentPage=1;
		ListZl();
	}
	public void onLoadMore() {
		nCurrentPage++;
		ListZl();
	}
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		// Only results from the detail pages started with request code 102 are handled.
		if (nResultCode ==RESULT_OK) {
			if (nRequestCode==102) {
				// Searches the shared list by this row's device id and copies back only status,
				// extra and name; if no id matches, the row is left as it was.
				String strSbid=listItem.get(nCurrentRow).get("id").toString();
				for (int i = 0; i < myApp.getListDevice().size(); i++) {
					HashMap<String, Object> map = (HashMap) myApp.getListDevice().get(i);
					String strDeviceId=map.get("id").toString();
					if (strDeviceId.equals(strSbid)) {
						listItem.get(nCurrentRow).put("status", map.get("status"));
						listItem.get(nCurrentRow).put("extra", map.get("extra"));
						listItem.get(nCurrentRow).put("name", map.get("name"));
						break;
					}
				}
				listItemAdapter.notifyDataSetChanged();
			}
			
		}
		super.onActivityResult(nRequestCode, nResultCode, data);
	}
	

	public void showWaitDialog() {
		layoutWait.setVisibility(View.VISIBLE);
	}
	public void closeWaitDialog() {
		layoutWait.setVisibility(View.GONE);
	}
	
	/**
	 * Sets or clears only the translucent-status bit and leaves other window flags alone: OR-ing
	 * it in when on, masking it out with its complement when off.
	 */
	private void setTranslucentStatus(boolean on) {  
	    Window win = getWindow();  
	    WindowManager.LayoutParams winParams = win.getAttributes();  
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
	    if(on) {  
	        winParams.flags |= bits;  
	    } else {  
	        winParams.flags &= ~bits;  
	    }  
	    win.setAttributes(winParams);  
	}
	/*************************萤石云**********************************/
	private void getCameraInfo(final String sbid) {
		// Runs the SDK lookup on a new thread. On success, message 1 opens the player; on error
		// 10002, a new token is fetched and the lookup retried through message 7; any other error
		// posts message 5.
		new Thread() {
			public void run() {
				try {
					cameraInfo = mEZOpenSDK.getCameraInfo(sbid);
					mHandler.sendEmptyMessage(1);
				} catch (BaseException e1) {
					System.out.println("error1:" + e1.getErrorCode()+",msg:" + e1.getMessage());
					if (e1.getErrorCode()==10002) {
						getEzvizAccessToken();
					}
					else {
						mHandler.sendEmptyMessage(5);
					}
				}
			}
		}.start();
	}
	/**
	 * Asks the app server for a token for the logged-in mobile number. The reply needs status
	 * "true" and a result object whose code 200 carries data.accessToken, which is set on the
	 * shared SDK instance before message 7 retries. A status other than "true", or any exception
	 * such as a missing key, posts message 8; a code other than 10011 or 200 posts nothing.
	 */
	private void getEzvizAccessToken() {
		new Thread() {
			public void run() {
				try {
					String strUrl=myApp.getServerIp()+"/ezvizAction!getAccessToken.action?mobile="+myApp.getLoginBh();
					HttpGet get = new HttpGet(strUrl);
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse response=client.execute(get);
					HttpEntity entity = response.getEntity();			
					String strResult = EntityUtils.toString(entity, "UTF-8");
					JSONObject jsonObject = new JSONObject(strResult);
					String strStatus = jsonObject.getString("status");
					if (strStatus.equals("true")) {
						String strMessage = jsonObject.getString("result");
						JSONObject jsonMessage = new JSONObject(strMessage);
						String strCode = jsonMessage.getString("code");
						if (strCode.equals("10011")) {
							mHandler.sendEmptyMessage(6);
						}
						else if (strCode.equals("200")){
							String strData = jsonMessage.getString("data");
							JSONObject jsondata = new JSONObject(strData);
							String strAccessToken = jsondata.getString("accessToken");
							mEZOpenSDK.setAccessToken(strAccessToken);
							mHandler.sendEmptyMessage(7);
						}
					}
					else {
						mHandler.sendEmptyMessage(8);
					}		
				} catch (Exception e) {
					mHandler.sendEmptyMessage(8);
				}
			}
		}.start();	
	}
}

/*
 * Lists the door locks tied to the logged-in house and opens them over Bluetooth through the
 * intelligoo SDK, with extra per-lock actions for cards, device time and sector keys. ListZl
 * fetches the lock list on a background thread into listItemPage, and mHandler copies it into
 * listItem on the main thread for the adapter. Tapping the door view runs ScanDoor, then
 * scanDevices, which starts a countdown and an SDK scan; scanCallback matches a found serial
 * against listItem and calls ControlDoor, whose outcome arrives in openCallback. The isOpening
 * flag and handler messages 100 and 200 keep the rotating door animation in step with scanning.
 * Row buttons record the row in nPosition, which the popup menu actions and onActivityResult later
 * read.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.intelligoo.sdk.LibDevModel;
import com.intelligoo.sdk.LibInterface;
import com.intelligoo.sdk.ScanCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing the XListView listener lets a pull-down gesture call onRefresh, which reloads the
 * whole lock list.
 */
public class OwnerZgsbActivity extends Activity  implements XListView.IXListViewListener  {
	
	/**
	 * Backing list for the adapter, changed only on the main thread in handler case 1. Each map
	 * holds the keys lockname, devsn, devmac, ekey and devtype, and every SDK call reads its
	 * device fields from here.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list written by the network thread. It is copied into listItem only after a full
	 * successful parse, so the adapter never reads a half-built list.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();	
    MyAdapter listItemAdapter;  //定义适配器
	XListView listViewZl;
	
    private View mDoorOpenView;
    /**
     * True from the start of a scan until a stop message or an open result arrives. It blocks
     * repeat taps on the door view and keeps the rotation animation looping.
     */
    boolean isOpening=false;
    BluetoothAdapter blueadapter;
    /**
     * Message codes handled by mHandler. Codes 1 and 2 are also used there, for a list load that
     * succeeds or fails.
     */
    public static final int ROTATE_START = 100;
    public static final int ROTATE_STOP = 200;
    /**
     * Index of the row whose button was tapped last. The popup actions and onActivityResult read
     * the row at this index when they run, not when the button was tapped.
     */
    int nPosition=0;
    private Handler mHandler; 
    TextView  textViewStatus;
    /**
     * Created by startCountDownTime and cancelled by scanCallback when a matching device is found,
     * so the no-device message does not fire after a match.
     */
    CountDownTimer timerCount;
    /**
     * Holds at most one popup at a time, because ShowPzMenu dismisses any previous one before
     * building a new one.
     */
    PopupWindow  popupPzmenu;
    /**
     * Supplies the login, plot and house identifiers and the server base address used by ListZl.
     */
    MyApplication myApp;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_ownerzgsb);
        //修改状态栏颜色，4.4以上版本有效
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	        setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.SysYellow);//通知栏所需颜色
        }
        
		myApp = (MyApplication)OwnerZgsbActivity.this.getApplication();
		
        
		//设置页面标题
		TextView textViewTitle=(TextView) findViewById(R.id.textTitle);
		textViewTitle.setText("麦为房门");
		
		ImageButton imageButtonLeft=(ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OwnerZgsbActivity.this.finish();
			}
		});
		
		// The adapter starts with an empty listItem and shows each row's "lockname" value in
		// textViewItemMc.
		listItemAdapter=new MyAdapter(OwnerZgsbActivity.this,listItem,              //创建动态数组适配器，初始时没数据
				R.layout.itemownerzgsb,   //每一行的布局
			     //动态数组中的数据源的键，对应map的键
		new String[] { "lockname"},  
				//布局文件中的listViews中的ID值，这两个ID指明了要显示数据的控件是什么
			new int[] {R.id.textViewItemMc}
		);
		listViewZl=(XListView) findViewById(R.id.listViewZl); 
		//全刷新，不包括加载更多
		listViewZl.setPullLoadEnable(false);
		//开启下拉Listview刷新功能 
		listViewZl.setPullRefreshEnable(true);
		//设置监听器，调用ListZl()这个方法重新从网络获取数据
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);              //为ListView绑定适配器
		
        // 设置门禁开门效果
		mDoorOpenView=findViewById(R.id.door_open_view);
		// Ignores taps while isOpening is set, so repeated taps cannot start scans that run side
		// by side.
		mDoorOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BLE设备开门
            	if (!isOpening) {
            		ScanDoor();
            	}
            }
        });
        
		//设备开关默认样式
        isOpening = false;

		mDoorOpenView.setDrawingCacheEnabled(true);
		// Created on the main thread, so messages posted from the network thread and from the
		// animation listener run where views may be touched. Code 100 starts the rotation and 200
		// stops it; 1 publishes a loaded list and 2 reports a failed load.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				  case 200:
				        // 防止频繁点门控制开门
					    isOpening = false;
					    stopRotateDoorSwitchView();
					  break;
					case 100:
					    // 防止频繁点门控制开门
					    isOpening = true;
						startRotateDoorOpenView();
						break;
					case 1:
						// Clear then addAll replaces the list contents without replacing the list
						// object, which the adapter holds and getCount reads directly.
						listItem.clear();
						listItem.addAll(listItemPage);
					    
						listItemAdapter.notifyDataSetChanged();
							
						// Ends the pull-to-refresh spinner and stamps the current time as the last
						// refresh time.
						listViewZl.stopRefresh();
						XkCalendar mCalendar = new XkCalendar();
						String currentTime = mCalendar.getDateTime();
					    listViewZl.setRefreshTime(currentTime);
				        break;
				    case 2:
				    	// On failure listItem is left as it was, so the previous rows stay visible
				    	// and usable.
				    	Toast.makeText(OwnerZgsbActivity.this, "获取钥匙失败，请重试!", Toast.LENGTH_LONG).show();
				    	listViewZl.stopRefresh();
					    break;
						
				} 
				super.handleMessage(msg);
			}
		};
		
		textViewStatus=(TextView) findViewById(R.id.textViewStatus);
		textViewStatus.setText("");
		// getDefaultAdapter returns null when the device has no Bluetooth, which leads to the
		// alert below.
		blueadapter = BluetoothAdapter.getDefaultAdapter();
		if (blueadapter!=null)         // 判断是否有蓝牙  
		{
	       if (!blueadapter.isEnabled()) 
	       {
			 // Asks the user to turn Bluetooth on without waiting for the answer. ScanDoor checks
			 // isEnabled again before every scan.
			 Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			 startActivity(intent); 
		   }
		}
		else
		{
			new XksoftAlertDialog(OwnerZgsbActivity.this).builder()
			.setTitle("提示")
			.setMsg("手机不支持蓝牙")
			.setPositiveButton("确定", null)
			.show();
		}
		// First load of the lock list. It runs on its own thread, so onCreate returns before the
		// data arrives.
		ListZl();
	}
	
	/**
	 * Needs Bluetooth present and enabled; otherwise it only sets a status message and leaves
	 * isOpening unchanged. It sets the flag before posting ROTATE_START, so the animation's end
	 * callback sees it and keeps looping.
	 */
	public void ScanDoor()
	{
		if (blueadapter == null || !blueadapter.isEnabled()) {
			textViewStatus.setText("请先打开手机蓝牙,再重试!");
			return;
		}
		
		isOpening = true;
		mHandler.sendEmptyMessage(ROTATE_START);
		scanDevices();
	}
	
	/**
	 * 启动门禁开门动画
	 */
	private void startRotateDoorOpenView() {
		// Clears any running rotation first, so only one animation runs on the view at a time.
		stopRotateDoorSwitchView();
		
		Animation mRotateAnimation =  AnimationUtils.loadAnimation(OwnerZgsbActivity.this, R.anim.door_open_rotate_anim);
		mRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// 防止不停开门，动画停止时判断一下是否在开门
				if(isOpening) {
					System.out.println("cjs-111");
					mHandler.sendEmptyMessage(ROTATE_START);

				}
				
			}
		});
		mDoorOpenView.startAnimation(mRotateAnimation);
	}
	
	/**
	 * 停止门禁开门动画
	 */
	private void stopRotateDoorSwitchView() {
		mDoorOpenView.clearAnimation();
	}
	
	/**
	 * The HTTP request runs on a new thread because network calls are not allowed on the main
	 * thread. Results come back only through handler messages 1 and 2.
	 */
	public void ListZl()
	{
		new Thread(){
			public void run() {
				
				try {
	            String strLoginBh=myApp.getLoginBh();
	            String strPlotBh=myApp.getPlotBh();
	            String strHouseBh=myApp.getHouseBh();
	            BasicNameValuePair loginBh= new BasicNameValuePair("loginbh",strLoginBh);	//创建参数信息
	            BasicNameValuePair plotBh= new BasicNameValuePair("plotbh",strPlotBh);	//创建参数信息
	            BasicNameValuePair houseBh= new BasicNameValuePair("housebh",strHouseBh);	//创建参数信息
	            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	            params.add(loginBh);
	            params.add(plotBh);
	            params.add(houseBh);
					
				    String strServerIp=myApp.getServerIp();
				    // The action path is appended to the server address from MyApplication, and
				    // the three identifiers are sent as a UTF-8 form POST.
				    String strUrl=strServerIp+"/zgsbAction!mobileListLockByHouse.action";
				    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
					HttpPost post = new HttpPost(strUrl);		//创建HttpPost对象
					post.setEntity(entity);    //设置参数
					HttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse =client.execute(post);
					HttpEntity httpEntity = httpResponse.getEntity();
					String strentity=EntityUtils.toString(httpEntity, "UTF-8");
					// An empty body counts as a failure and listItemPage is not touched.
					if (strentity.equals("")) {
						mHandler.sendEmptyMessage(2);
						return;
					}
					
					 // The body must be a JSON array whose objects all carry dev_name, dev_sn,
					 // dev_mac, ekey and dev_type. A missing field throws, which goes to the catch
					 // and message 2; in that case listItemPage may be partly filled, but it is
					 // never published.
					 JSONArray jsonObjs = new JSONArray(strentity);	//解析返回结果
					 
					 // Clearing before filling keeps repeated refreshes from piling up duplicate
					 // rows.
					 listItemPage.clear();
					 
					 for (int i = 0; i < jsonObjs.length(); i++) {
						 JSONObject jsonObj = jsonObjs.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>(); 
						map.put("lockname", jsonObj.getString("dev_name"));
						map.put("devsn", jsonObj.getString("dev_sn"));
						map.put("devmac", jsonObj.getString("dev_mac"));
						map.put("ekey", jsonObj.getString("ekey"));
						map.put("devtype", jsonObj.getString("dev_type"));
						listItemPage.add(map);
					 }
					 mHandler.sendEmptyMessage(1);
					}
					catch (Exception e) {
						  e.printStackTrace();
						  mHandler.sendEmptyMessage(2);
					}
			}
		}.start();
	}
	
	/**
	 * 开启状态栏颜色
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) @SuppressLint("NewApi") 
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    // On API 21 and later the window draws the bar background itself and gets the SysTitle
	    // color. On 19 and 20 the translucent flag lets the tint manager from onCreate paint the
	    // bar.
	    if(Build.VERSION.SDK_INT >= 21) {
	              win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	              win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	              win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		          //修改状态栏,5.0以上版本有效 
		          getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
	       }
	    else {
	          win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
	  }
	
	/**
	 * The countdown is started before the scan, so timerCount already exists when scanCallback
	 * cancels it. A nonzero scan result counts as failure: clearing isOpening lets the rotation
	 * stop at the end of its current cycle, and the error code is shown.
	 */
	private void scanDevices() {
		textViewStatus.setText("扫描门禁设备中...!");
		// With 15 seconds, the timer runs for 15000 ms and then stops the scan and reports that no
		// device was found.
		startCountDownTime(15);
		int result = LibDevModel.scanDevice(OwnerZgsbActivity.this, true, 4000, scanCallback);
		if (result != 0) {
			isOpening = false;
			textViewStatus.setText("扫描门禁设备失败,错误代码:" + result);
		}
	}
	
	/**
	 * Each reported device is handled on the main thread because the handling touches views and
	 * listItem. Devices not in listItem are ignored and scanning goes on until a match or the
	 * timer ends.
	 */
	private ScanCallback scanCallback = new ScanCallback() {

		@Override
		public void onScanResultAtOnce(final String devSn, final int rssi) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
					    System.out.println("找到设备devSn:"+devSn+",rssi:"+rssi);
					    
					    // An empty serial or an empty lock list means nothing can match, so the
					    // report is dropped.
					    if (devSn==null||devSn.equals("")) return;
					    if (listItem==null||listItem.isEmpty()) return;
					    
					    int i;
					    // A linear search by serial; the first row with an equal devsn is used.
					    // Scanning and the timer are stopped before the open request, so no second
					    // match or timeout message follows it.
					    for (i=0;i<listItem.size();i++)
					    {
					    	if ((listItem.get(i).get("devsn").toString()).equals(devSn))
					    	{
				    			    String strDevSn=listItem.get(i).get("devsn").toString();
							        String strDevMac=listItem.get(i).get("devmac").toString();
							        String strDevType=listItem.get(i).get("devtype").toString();
							        String strEkey=listItem.get(i).get("ekey").toString();
							        LibDevModel.stopScanDevice();
							        timerCount.cancel();
							        ControlDoor(strDevSn,strDevMac,strDevType,strEkey);
							        mHandler.sendEmptyMessage(ROTATE_STOP);
							        return;
					    	}
					    }
					} catch (Exception e) {
						textViewStatus.setText("请靠近门禁设备扫描!");
					}
				}
			});
		}

		// The batch form of the scan result is not used; matching relies only on the per-device
		// callback.
		@Override
		public void onScanResult(ArrayList<String> devSns, ArrayList<Integer> rssis) {
			
		}
	};

	/**
	 * Builds the SDK device model from the row's string fields. devType must be an integer string,
	 * or parseInt throws and the error is only printed. A zero return means the request was
	 * accepted; the lock's final answer arrives in openCallback.
	 */
	private void ControlDoor(String strDevSn,String strDevMac,String strDevType,String strEkey) {
		try{
			textViewStatus.setText("开锁中...!");
			LibDevModel devModel = new LibDevModel();
			devModel.devSn = strDevSn;
			devModel.devMac = strDevMac;
			devModel.devType = Integer.parseInt(strDevType);
			devModel.eKey = strEkey;
			int result = LibDevModel.controlDevice(OwnerZgsbActivity.this, 0, devModel, null,openCallback);
			if (result == 0) {
				isOpening = true;
			} else {
				textViewStatus.setText("开锁执行失败,代码:" + result);
			}
		}
		catch (Exception e) {
			   System.out.println("开门执行出现错误");
		}		
	}
	
	/**
	 * Runs its work through runOnUiThread because it changes a view. It clears isOpening and shows
	 * either success or the failure code.
	 */
	private LibInterface.ManagerCallback openCallback = new LibInterface.ManagerCallback() {

		@Override
		public void setResult(final int result, Bundle bundle) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					isOpening = false;
					if (result == 0) {
						textViewStatus.setText("开锁成功!");
					} else {
						textViewStatus.setText("开锁失败,代码:" + result
								+ ",请检查蓝牙设备情况!");
					}
				}
			});
		}
	};
	
	/**
	 * Shared result handler for card writing, card deletion, time sync and sector key setup. It
	 * reports each result as a toast instead of in the status line.
	 */
	private LibInterface.ManagerCallback cardCallback = new LibInterface.ManagerCallback() {

		@Override
		public void setResult(final int result, Bundle bundle) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					isOpening = false;
					if (result == 0) {
						Toast.makeText(OwnerZgsbActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OwnerZgsbActivity.this, "操作失败,代码:" + result
								+ ",请检查蓝牙设备情况!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
	
	/*
     *继承SimpleAdater类，重写getView()
     */
	public class MyAdapter extends SimpleAdapter
	{

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) 
		{
			super(context, data, resource, from, to);
			
		}
        
		@Override
		public int getCount()
		{
			
			// Reads the same listItem that was passed to the constructor, so the count follows
			// each clear and addAll in the handler.
			return listItem.size();
		}

		// 重写该方法获取ListView中每一项要显示的内容
	   @Override  
        public Object getItem(int position) {  
                return listItem.get(position);  
        }  

		@Override
		public long getItemId(int posiiton)
		{
			
			return posiiton;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The row may be a recycled view from another position, so the tags and listeners are
			// reset on every call. The tag carries the current position to the click handlers.
			View view = super.getView(position, convertView, parent);  
			
			Button btnOpen=(Button) view.findViewById(R.id.buttonOpen);
			btnOpen.setTag(position);
			// Unfocusable buttons leave the row itself focusable in the ListView, as the platform
			// needs for row input to go on working.
			btnOpen.setFocusable(false);
			btnOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is taken from the tag at click time, so a recycled row opens
					// the lock it shows now.
					int position = Integer.parseInt(view.getTag().toString());
					nPosition=position;
					// Opens the row's lock directly, without scanning, without the isOpening check
					// and without the animation.
					try{
						String strDevSn=listItem.get(nPosition).get("devsn").toString();
				        String strDevMac=listItem.get(nPosition).get("devmac").toString();
				        String strDevType=listItem.get(nPosition).get("devtype").toString();
				        String strEkey=listItem.get(nPosition).get("ekey").toString();
				        ControlDoor(strDevSn,strDevMac,strDevType,strEkey);
					}
					catch (Exception e) {
						 System.out.println("开门时出现错误");
					}
				}
			});
			
			Button btnSet=(Button) view.findViewById(R.id.buttonSet);
			btnSet.setTag(position);
			btnSet.setFocusable(false);
			btnSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Records the row before the popup opens, because every menu action reads it
					// through nPosition.
					int position = Integer.parseInt(view.getTag().toString());
					nPosition=position;
					ShowPzMenu(view);
				}
			});
			return view;
		}
	}
	
	
   /**
    * Compares two "yyyy-MM-dd" dates at midnight and returns true when date1 is the same day or
    * later than date2. For example, date1 one day after date2 gives a positive compareTo and true.
    * If parsing fails, the message is printed and that Calendar keeps the current time from
    * getInstance.
    */
   public boolean compareRq(String date1,String date2)
   {
     SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
  
     Calendar c1 = Calendar.getInstance( );
     Calendar c2 = Calendar.getInstance( );
     			  
    try
    {
    	c1.setTime( df.parse( date1+" 00:00:00" ));
        c2.setTime( df.parse( date2+" 00:00:00") );
    } catch( ParseException e)
    {
        System.err.println( "格式不正确" );
    }
    int result = c1.compareTo( c2 );
    if( result==0 )
      return true;
    else if( result<0 )
      return false;  // 小于结束时间
    else
      return true;
  }
	
	/**
	 * The total time is seconds times 1000 ms, with a tick every 1000 ms that does nothing. On
	 * finish it stops the scan, posts ROTATE_STOP and shows that no device was found. Each call
	 * replaces timerCount with a new timer.
	 */
	private void startCountDownTime(long seconds) {
       
        timerCount = new CountDownTimer(seconds * 1000, 1000) {
 
            @Override
            public void onTick(long millisUntilFinished) {
            }
 
            @Override
            public void onFinish() {
            	LibDevModel.stopScanDevice();
			    mHandler.sendEmptyMessage(ROTATE_STOP);
			    System.out.println("到计时结束");
            	textViewStatus.setText("未找到门禁设备");
            }
        };
       timerCount.start();
    }
	
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data)  
    { 
         
        // Only the settings screen, started with request code 100 from the popup, ends up here
        // with RESULT_OK. Its extras Doorbh and Sector must be integer strings, and the device is
        // the row at nPosition.
        if (resultCode==RESULT_OK&&resultCode==RESULT_OK&&requestCode==100)
        {
            Bundle bundle = data.getExtras();
	        String strDoorbh =bundle.getString("Doorbh");	  
	        String strSector =bundle.getString("Sector");	 
	        String strKey =bundle.getString("Key");	 
	        
	   		String strDevSn=listItem.get(nPosition).get("devsn").toString();
	        String strDevMac=listItem.get(nPosition).get("devmac").toString();
	        String strDevType=listItem.get(nPosition).get("devtype").toString();
	        String strEkey=listItem.get(nPosition).get("ekey").toString();
	        LibDevModel devModel = new LibDevModel();
			devModel.devSn = strDevSn;
			devModel.devMac = strDevMac;
			devModel.devType = Integer.parseInt(strDevType);
			devModel.eKey = strEkey;
	        // A zero return only means the request was accepted; the device's answer comes through
	        // cardCallback.
	        int result=LibDevModel.setReadSectorKey(OwnerZgsbActivity.this, devModel, Integer.parseInt(strDoorbh), Integer.parseInt(strSector), strKey, cardCallback);
	        
			if (result != 0) {
				Toast.makeText(OwnerZgsbActivity.this, "设备配置执行失败,代码:" + result,Toast.LENGTH_SHORT).show();
			} 

        }

        // Calls the superclass for every request code, so other results still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);  
    }  
    

    /**
     * The popup size is fixed in dp and turned into pixels with the screen density. For example,
     * at density 2.0 the 110 by 160 dp menu becomes 220 by 320 px. A background drawable combined
     * with outside-touchable lets a tap outside close the menu.
     */
    private void ShowPzMenu(final View view) {
        	int FixedDpWidth=110;
        	int FixedDpHeight=160;
        	
        	// Dismissing the old popup first keeps only one menu on screen.
        	if (popupPzmenu!=null)
        	{
        		popupPzmenu.dismiss();
        		popupPzmenu=null;
        		
        	}
        	DisplayMetrics dm = new DisplayMetrics();
           	getWindowManager().getDefaultDisplay().getMetrics(dm);         //获取当前手机的宽和高
        	final float scale = dm.density;
    		 
            View popView = getLayoutInflater().inflate(R.layout.popmenuzgpz, null,false);//设置下拉式弹出菜单的布局
            popupPzmenu = new PopupWindow(popView, (int)(FixedDpWidth*scale),(int)(FixedDpHeight*scale),true); //设置弹出菜单的大小
            popupPzmenu.setBackgroundDrawable(new BitmapDrawable());               //设置菜单消失的方式为点击其它地方菜单会消失
            popupPzmenu.showAsDropDown(view,0,(int)((-100)*scale));	             //设置菜单显示的位置
            popupPzmenu.setBackgroundDrawable(new BitmapDrawable());               //设置菜单消失的方式为点击其它地方菜单会消失
            popupPzmenu.showAsDropDown(view,0,(int)(7*scale));	             //设置菜单显示的位置
            popupPzmenu.setFocusable(true);
            popupPzmenu.setOutsideTouchable(true);
            popupPzmenu.update();
          //销卡
            LinearLayout layoutRemoveCard = (LinearLayout)popView.findViewById(R.id.menuAddCard);	  //查找指定资源
            // Asks for a card number and sends it as a one-element list to writeCard for the
            // selected row. An empty entry is refused with a toast before any device call.
            layoutRemoveCard.setOnClickListener(new View.OnClickListener() {   //更新点击事件
         	   public void onClick(View v) {
         		  popupPzmenu.dismiss();	      								//隐藏当前窗口
         		  
         		  try{
  	       				XksoftAlertDialog alertDialogFind = new XksoftAlertDialog(OwnerZgsbActivity.this,R.layout.view_finddialog).builder();				 			
  	                    final View dialogView=alertDialogFind.getDialogView();
  	                    
  	                   alertDialogFind.setTitle("请输入要注销的卡号");
  	                   alertDialogFind.setPositiveButton("确定", new View.OnClickListener() {
  							@Override
  							public void onClick(View v) {
  								
  				                String strFilter=((EditText) dialogView.findViewById(R.id.editFind)).getText().toString();
  				                if (strFilter.equals(""))
  				                {
  				                	Toast.makeText(OwnerZgsbActivity.this, "卡号不能为空!", Toast.LENGTH_SHORT).show();
  	                        	  return;
  				                }
  				              String strDevSn=listItem.get(nPosition).get("devsn").toString();
  					          String strDevMac=listItem.get(nPosition).get("devmac").toString();
  					          String strDevType=listItem.get(nPosition).get("devtype").toString();
  					          String strEkey=listItem.get(nPosition).get("ekey").toString();
  					          LibDevModel devModel = new LibDevModel();
							  devModel.devSn = strDevSn;
							  devModel.devMac = strDevMac;
							  devModel.devType = Integer.parseInt(strDevType);
							  devModel.eKey = strEkey;
					          ArrayList<String> cards = new ArrayList<String>();
	                          cards.add(strFilter);
	                          int result=LibDevModel.writeCard(OwnerZgsbActivity.this,devModel, cards,cardCallback, true);
	                          
	         				  if (result != 0) {
	         					  Toast.makeText(OwnerZgsbActivity.this, "销卡执行失败,代码:" + result,Toast.LENGTH_SHORT).show();
	         					  return;
	         				  } 
							}
						});
  	                   
  	                   alertDialogFind.setNegativeButton("取消", null);
  	                   alertDialogFind.show();
		            }
	       			catch (Exception e) {
	       				 System.out.println("销卡时出现错误");
	       			}	
         		  
         	   }
            });
            
          //还原卡号
            LinearLayout layoutDelCard = (LinearLayout)popView.findViewById(R.id.menuDelCard);	  //查找指定资源
            // Asks for a card number and sends it as a one-element list to deleteCard for the
            // selected row. The result comes through cardCallback.
            layoutDelCard.setOnClickListener(new View.OnClickListener() {   //更新点击事件
         	   public void onClick(View v) {
         		  popupPzmenu.dismiss();	      								//隐藏当前窗口
         		  
         		  try{
  	       				XksoftAlertDialog alertDialogFind = new XksoftAlertDialog(OwnerZgsbActivity.this,R.layout.view_finddialog).builder();				 			
  	                    final View dialogView=alertDialogFind.getDialogView();
  	                    
  	                   alertDialogFind.setTitle("请输入要还原的卡号");
  	                   alertDialogFind.setPositiveButton("确定", new View.OnClickListener() {
  							@Override
  							public void onClick(View v) {
  				                String strFilter=((EditText) dialogView.findViewById(R.id.editFind)).getText().toString();
  				                if (strFilter.equals(""))
  				                {
  				                	Toast.makeText(OwnerZgsbActivity.this, "卡号不能为空!", Toast.LENGTH_SHORT).show();
  	                        	  return;
  				                }
  				              String strDevSn=listItem.get(nPosition).get("devsn").toString();
  					          String strDevMac=listItem.get(nPosition).get("devmac").toString();
  					          String strDevType=listItem.get(nPosition).get("devtype").toString();
  					          String strEkey=listItem.get(nPosition).get("ekey").toString();
  					          LibDevModel devModel = new LibDevModel();
							  devModel.devSn = strDevSn;
							  devModel.devMac = strDevMac;
							  devModel.devType = Integer.parseInt(strDevType);
							  devModel.eKey = strEkey;
	                          ArrayList<String> cards = new ArrayList<String>();
	                          cards.add(strFilter);
	                          int result=LibDevModel.deleteCard(OwnerZgsbActivity.this,devModel, cards,cardCallback);
	                          
	         				  if (result != 0) {
	         					  Toast.makeText(OwnerZgsbActivity.this, "还原卡号执行失败,代码:" + result,Toast.LENGTH_SHORT).show();
	         					  return;
	         				  } 
							}
						});
  	                   
  	                   alertDialogFind.setNegativeButton("取消", null);
  	                   alertDialogFind.show();
		            }
	       			catch (Exception e) {
	       				 System.out.println("销卡时出现错误");
	       			}	
         		  
         	   }
            });
            
          //更新时间
            LinearLayout layoutTime = (LinearLayout)popView.findViewById(R.id.menuTime);	  //查找指定资源
            // Pre-fills the dialog with the current time so the user can sync it unchanged or edit
            // it before sending.
            layoutTime.setOnClickListener(new View.OnClickListener() {   //更新点击事件
         	   public void onClick(View v) {
         		  popupPzmenu.dismiss();	      								//隐藏当前窗口
         		   
         		  try{
  	       				XksoftAlertDialog alertDialogFind = new XksoftAlertDialog(OwnerZgsbActivity.this,R.layout.view_finddialog).builder();				 			
  	                    final View dialogView=alertDialogFind.getDialogView();
  	                    EditText txtCrq=(EditText) dialogView.findViewById(R.id.editFind);
		                String strCreq="";
		             
		                //系统当前时间
		                XkCalendar mCalendar = new XkCalendar();
					    // Builds a digit string of year, then month, day, hour, minute and second
					    // padded to two digits each. For example, month "3" becomes "03" and hour
					    // 9 becomes "09".
					    strCreq=Integer.toString(mCalendar.getYear());		//年
					    if (mCalendar.getMonth().length()==1)
					    	strCreq+="0"+mCalendar.getMonth();
					    else
					    	strCreq+=mCalendar.getMonth();		//月
					    if (mCalendar.getDay().length()==1)
					    	strCreq+="0"+mCalendar.getDay();
					    else
					    	strCreq+=mCalendar.getDay();			//日
					    
					    if (Integer.toString(mCalendar.getHour()).length()==1)		
					    	strCreq+="0"+Integer.toString(mCalendar.getHour());
					    else
					    	strCreq+=Integer.toString(mCalendar.getHour());			//时
					    if (Integer.toString(mCalendar.getMinute()).length()==1)
					    	strCreq+="0"+Integer.toString(mCalendar.getMinute());
					    else
					    	strCreq+=Integer.toString(mCalendar.getMinute());	
					    
					    if (Integer.toString(mCalendar.getSecond()).length()==1)
					    	strCreq+="0"+Integer.toString(mCalendar.getSecond());
					    else
					    	strCreq+=Integer.toString(mCalendar.getSecond());	
					    
					    // The day-of-week value always gets a "0" in front, with no length check.
					    strCreq+="0"+mCalendar.getDayOfWeek();
                        txtCrq.setText(strCreq);
	                    
  	                   alertDialogFind.setTitle("请输入同步时间");
  	                   alertDialogFind.setPositiveButton("确定", new View.OnClickListener() {
  							@Override
  							public void onClick(View v) {
  				                // The edited text goes to syncDeviceTime as typed; only an empty
  				                // string is refused here.
  				                String strFilter=((EditText) dialogView.findViewById(R.id.editFind)).getText().toString();
  				                if (strFilter.equals(""))
  				                {
  				                	Toast.makeText(OwnerZgsbActivity.this, "时间不能为空!", Toast.LENGTH_SHORT).show();
  	                        	  return;
  				                }
  				              String strDevSn=listItem.get(nPosition).get("devsn").toString();
  					          String strDevMac=listItem.get(nPosition).get("devmac").toString();
  					          String strDevType=listItem.get(nPosition).get("devtype").toString();
  					          String strEkey=listItem.get(nPosition).get("ekey").toString();
  					          LibDevModel devModel = new LibDevModel();
							  devModel.devSn = strDevSn;
							  devModel.devMac = strDevMac;
							  devModel.devType = Integer.parseInt(strDevType);
							  devModel.eKey = strEkey;
	                          int result=LibDevModel.syncDeviceTime(OwnerZgsbActivity.this, devModel, strFilter,cardCallback);
	                          
	         				  if (result != 0) {
	         					  Toast.makeText(OwnerZgsbActivity.this, "设置时间执行失败,代码:" + result,Toast.LENGTH_SHORT).show();
	         					  return;
	         				  } 
							}
						});
  	                   
  	                   alertDialogFind.setNegativeButton("取消", null);
  	                   alertDialogFind.show();
		            }
	       			catch (Exception e) {
	       				 System.out.println("销卡时出现错误");
	       			}	
         		  
         	   }
            });
            
          //门禁设置
            LinearLayout layoutSet = (LinearLayout)popView.findViewById(R.id.menuSet);	  //查找指定资源
            // Opens SetZgsbActivity with request code 100. Its result is applied in
            // onActivityResult to the row at nPosition.
            layoutSet.setOnClickListener(new View.OnClickListener() {   //更新点击事件
         	   public void onClick(View v) {
         		   popupPzmenu.dismiss();	      								//隐藏当前窗口
                   Intent intent = new Intent();
					intent.setClass(OwnerZgsbActivity.this,SetZgsbActivity.class);
					startActivityForResult(intent, 100); 
         	   }
            });
            
      }
	
	
	/**
	 * Left empty because load-more is turned off in onCreate.
	 */
	@Override
	public void onLoadMore() {

		
	}

	/**
	 * 获取下拉刷新数据方法
	 * 
	 */	
	@Override
	public void onRefresh() {
		
		// A pull-down reruns the full fetch, which replaces listItem through handler case 1.
		ListZl();
	}
	
	
}

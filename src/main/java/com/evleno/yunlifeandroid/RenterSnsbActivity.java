/*
 * Runs a screen that opens a Bluetooth door lock for the current house. onCreate loads the house's
 * lock list from the server on a worker thread into listItem. Tapping the door view starts a
 * 15-second scan, and each device found is matched by MAC address against that list. A match stops
 * the scan and timer, sends an unlock command, and on success posts a log record to the server.
 * Worker threads report to the UI through mHandler message codes, and the TTLock Bluetooth service
 * is prepared in onCreate and stopped in onDestroy.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.intelligoo.sdk.LibDevModel;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.entity.LockError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RenterSnsbActivity extends Activity {

	/**
	 * Created in onCreate on the main thread. Worker threads post codes here: 1 means the lock
	 * list loaded, 2 that it failed, 5 and 6 carry the temporary-password result, and
	 * ROTATE_START/ROTATE_STOP drive the spinning door image.
	 */
	private Handler mHandler;
	 
	BluetoothAdapter blueadapter;
	TextView textViewPlot;
	TextView textViewHouse;
	TextView textViewStatus;
	
	/**
	 * Filled by ListZl; each map has the keys lockalias, lockid, keyid, lockdata and lockmac, and
	 * scanDevices matches scanned devices on lockmac.
	 */
	ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
	/**
	 * Keeps the text from message 5 so both dialog buttons share the same string after the handler
	 * returns.
	 */
	String strTmpKey="";
	/**
	 * Set from the matched list entry before ControlDoor runs, so the unlock success callback can
	 * pass them to SaveMjrz.
	 */
	String strOpenDevSn;
	String strOpenDevMc;

	MyApplication myApp;
	CountDownTimer timerCount;
	private View rootView;  
	private View mDoorOpenView;        //开门
	/**
	 * While true, taps on the door view are ignored and each finished rotation restarts the
	 * animation; ROTATE_STOP clears it.
	 */
	boolean isOpening=false;           //是否正在开门
	  // 控制动画状态
    public static final int ROTATE_START = 100;
    public static final int ROTATE_STOP = 200;
    
    int nPosition=0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rentersnsb);
		
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so the tinted status bar is applied
		// only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {setTranslucentStatus(true);SystemBarTintManager tintManager = new SystemBarTintManager(this);tintManager.setStatusBarTintEnabled(true);tintManager.setStatusBarTintResource(R.color.SysTitle);  }
		
        myApp=(MyApplication)getApplication();
        strOpenDevSn="";
        strOpenDevMc="";
        //设置标题
		TextView tt=(TextView)findViewById(R.id.textTitle);
		tt.setText("麦为房门");
		//关闭返回上一页
	  	ImageButton bb=(ImageButton)findViewById(R.id.imageButtonLeft);
	  	bb.setOnClickListener(new OnClickListener(){
		  	@Override
		  	public void onClick(View v) { 
		  		finish(); 
		  	}
	  	});
	  	
	  	
	  	//设置开门Layout
	  	TTLockClient.getDefault().prepareBTService(RenterSnsbActivity.this);
	  	mDoorOpenView = (View) findViewById(R.id.door_open_view);
	    mDoorOpenView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Prevents a second scan from starting while one is still under way.
				if(!isOpening)
				{
					ScanDoor();
				}
			}
		});
	    isOpening=false;
	    mDoorOpenView.setDrawingCacheEnabled(true);

	  	//等待消息事件
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ROTATE_START:
					isOpening=true;
                    startRotateDoorOpenView();
                    break;
                case ROTATE_STOP:
                    isOpening=false;
                    stopRotateDoorSwitchView();
                    break;
				case 1: //门锁列表加载完成
	            	
	            	break;
				case 2:
					Toast.makeText(RenterSnsbActivity.this, "获取钥匙失败，请重试!", Toast.LENGTH_LONG).show();
					break;
				case 5:
					//获取临时密码完成
					if (RenterSnsbActivity.this.isFinishing()) {
						break;
					}
					strTmpKey=msg.obj.toString();
					XksoftAlertDialog dialog3 = new XksoftAlertDialog(RenterSnsbActivity.this,R.layout.view_alertdialogthree)
					.builder();
					dialog3.setTitle("提示");
					dialog3.setMsg(msg.obj.toString());
					dialog3.setPositiveButton("发送微信", new OnClickListener() {
					
						@Override
						public void onClick(View v) {
							//发送微信
							sendWx(strTmpKey);
						}
					});
					dialog3.setNegativeButton("发送短信", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sendSms(strTmpKey);     //发送短信
						}
					});
					dialog3.setCancelButton("关  闭", null);
					dialog3.show();
	            	break;
				case 6:
					Toast.makeText(RenterSnsbActivity.this, "获取临时密码失败，请重试!", Toast.LENGTH_LONG).show();
					
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		
		textViewPlot=(TextView)findViewById(R.id.textViewPlot);
		textViewHouse=(TextView)findViewById(R.id.textViewHouse);
		textViewStatus=(TextView)findViewById(R.id.textViewStatus);
		textViewPlot.setText(myApp.getPlotMc());
		textViewHouse.setText(myApp.getHouseBh());
		textViewStatus.setText("");
		
		//检测手机是否支持蓝牙
		blueadapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the phone has no Bluetooth hardware, so the else branch
		// only shows a notice.
		if (blueadapter != null) {
		    // Device does support Bluetooth
			if (!blueadapter.isEnabled()) {  
				  //请求打开蓝牙
	              Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);  
	              // Launched with startActivity rather than startActivityForResult, so the user's
	              // choice never reaches onActivityResult.
	              enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	              startActivity(enableBtIntent);  
	          }
		} else {
			XksoftAlertDialog dialog2 = new XksoftAlertDialog(this).builder()
			.setTitle("提示")
			.setMsg("手机不支持蓝牙")
			.setPositiveButton("确定", null);
			dialog2.show();
		}
		
		ListZl();
	}
	
	//刷新开锁，绑定列表数据
	public void ListZl(){
		// Network calls run on a worker thread because Android rejects network access on the main
		// thread.
		new Thread(){ 
			public void run() {
				try {
			 
					String strResponse;
					BasicNameValuePair param1 = new BasicNameValuePair("loginbh", myApp.getLoginBh());
					BasicNameValuePair param2 = new BasicNameValuePair("plotbh", myApp.getPlotBh());//楼盘编号
					BasicNameValuePair param3 = new BasicNameValuePair("housebh", myApp.getHouseBh());//房号编号
					List<NameValuePair> params = new ArrayList<NameValuePair>(); //封装参数
					params.add(param1);
					params.add(param2);
					params.add(param3);
					String url=myApp.getServerIp()+"/scienerAction!mobileListLockByHouse.action";
					UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(params,"UTF-8");
		    		HttpPost httpPost = new HttpPost(url);
		    		httpPost.setEntity(uefEntity); //设置参数
		    		HttpClient httpClient = new DefaultHttpClient();
		    		HttpResponse httpResponse =httpClient.execute(httpPost);
		    			
		    		strResponse = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
		    		
					// An empty body is treated like a failure and reported as message 2.
					if(strResponse.equals("")){
						
						mHandler.sendEmptyMessage(2);
					}
					else
					{
						// The body must be a JSON array. getString throws when any key is missing,
						// which lands in the catch and sends 2. Entries added before the bad
						// element stay in listItem.
						JSONArray jsonArray = new JSONArray(strResponse);
						// Clearing first makes a reload replace the list rather than append
						// duplicates.
						listItem.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("lockalias", jsonObject.getString("lockAlias")); //设备名称
							map.put("lockid", jsonObject.getString("lockId")); //设备编号
							map.put("keyid", jsonObject.getString("keyId")); //钥匙编号
							map.put("lockdata", jsonObject.getString("lockData")); //设备LockData
							map.put("lockmac", jsonObject.getString("lockMac")); //设备MAC
							listItem.add(map);
						}
						mHandler.sendEmptyMessage(1);
					}
				}catch(Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start(); 
	}
	
	 
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    // On sets the translucent bit with OR; off clears only that bit with AND NOT, leaving the
	    // other window flags unchanged.
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}



	
	//扫描门禁设备
	public void ScanDoor() {
		//扫描蓝牙门锁
		if (blueadapter == null || !blueadapter.isEnabled()) {
			textViewStatus.setText("请先打开手机蓝牙,再重试!");
			
			return ;
		}
		// Set immediately as well as in the handler, so a second tap before ROTATE_START is
		// processed is already ignored.
		isOpening=true;
		mHandler.sendEmptyMessage(ROTATE_START);
		scanDevices();
	}

	  /**
     * 门禁图片开始旋转转动
     */
    private void startRotateDoorOpenView() {
        // Clearing first keeps repeated ROTATE_START messages from stacking animations on the
        // view.
        stopRotateDoorSwitchView();
        Animation animation = (Animation) AnimationUtils.loadAnimation(RenterSnsbActivity.this, R.anim.door_open_rotate_anim);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each run ends, and while isOpening is true it posts ROTATE_START, which loads
                // and starts a fresh run; ROTATE_STOP breaks the loop.
                if (isOpening) {
                	System.out.println("cjs-111");
                    mHandler.sendEmptyMessage(ROTATE_START);
                }
            }
        });
        mDoorOpenView.startAnimation(animation);
    }
    
    /**
     * 门禁图片停止旋转转动
     */
    private void stopRotateDoorSwitchView() {
    	mDoorOpenView.clearAnimation();
    }
	
	private void scanDevices() {
		textViewStatus.setText("扫描门禁设备中...!");
		// The scan gets 15 seconds; the timer's onFinish stops it if no listed lock is seen.
		startCountDownTime(15);
 		//扫描门锁
		TTLockClient.getDefault().startScanLock(new ScanLockCallback() {
			@Override
		    public void onScanLockSuccess(ExtendedBluetoothDevice device) {
				System.out.println("找到设备mac:"+device.getAddress());
				//在列表中查找该门锁
				boolean beFind=false;
				int i=0;
				// Linear search. When a match is found the break leaves i at that entry; otherwise
				// i ends at listItem.size() and beFind stays false.
				for(i=0;i<listItem.size();i++)
				{
					// Exact, case-sensitive string comparison between the stored MAC and the
					// scanned address.
					if(listItem.get(i).get("lockmac").toString().equals(device.getAddress()))
					{
						beFind=true;
						break;
					}
				}
				if(beFind==true) //找到了
				{
					String strLockData=listItem.get(i).get("lockdata").toString();
					String strLockMac=listItem.get(i).get("lockmac").toString();
					strOpenDevSn=listItem.get(i).get("lockid").toString();
					strOpenDevMc=listItem.get(i).get("lockalias").toString();
					// The scan stops and the timer is cancelled before unlocking, so onFinish
					// cannot later overwrite the status with the not-found text.
					TTLockClient.getDefault().stopScanLock();
					timerCount.cancel();
					ControlDoor(strLockData,strLockMac);
					// The animation stops as soon as the command is issued, not when its callback
					// reports the outcome.
					mHandler.sendEmptyMessage(ROTATE_STOP);
				}
			}

		    @Override
		    public void onFail(LockError error) {
		    	textViewStatus.setText("扫描失败，请重试!");
		    }
		});
	}
	
	//开门
	private void ControlDoor(String lockData,String lockMac) {
		try {
		System.out.println("正在开锁lockmac:"+lockMac);
		textViewStatus.setText("开锁中...!");
		//门锁开锁
		TTLockClient.getDefault().controlLock(3, lockData, lockMac, new ControlLockCallback() {
			@Override
			public void onControlLockSuccess(int lockAction, int battery, int uniqueId) {
				textViewStatus.setText("开锁成功!");
				SaveMjrz(strOpenDevSn,strOpenDevMc);

			}
		    @Override
		    public void onFail(LockError error) {
		    	textViewStatus.setText("开锁失败:"+error.getDescription());
		    }
		    }
			);
		} catch (Exception ex) {
			System.out.println("开门执行出现错误");
		}
	}
	
	 //判断日期大小
    public boolean compareRq(String sDate1, String sDate2) {//sDate1-sDate2
			boolean fgh=false;
        	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            try {
                 c1.setTime(format.parse(sDate1+" 00:00:00"));
                 c2.setTime(format.parse(sDate2+" 00:00:00"));
            } catch (ParseException e) {
                System.err.println("格式不正确");
            }
            // A result of 0 or above gives true and below 0 gives false. With equal days the
            // result is 0, so the method returns true; a day after sDate2 also gives true.
            int result = c1.compareTo(c2);
            if(result==0){//"c1相等c2"
           	 fgh=true;
            }else if(result<0){//"c1小于c2";
           	 fgh=false;
            }else{//"c1大于c2";
           	 fgh=true;
            }   
            
        	return fgh;
	 }
	private void startCountDownTime(long time) {
		// The total is time*1000 ms with a tick every 1000 ms, so 15 gives 15000 ms and 15 empty
		// ticks before onFinish.
		timerCount = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            	
            	// Timeout path: stop scanning and the animation, then tell the user no device was
            	// found.
            	TTLockClient.getDefault().stopScanLock();
            	mHandler.sendEmptyMessage(ROTATE_STOP);
            	System.out.println("到计时结束");
            	
            	textViewStatus.setText("未找到门禁设备");
            }
        };
        timerCount.start();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	//获取临时密码
	public void GetTmpPwd() {
		new Thread(){
			public void run() {
			try {
				
				String strResponse;
			 
				// Parameters are passed in the GET query string, built by plain concatenation.
				String url=myApp.getServerIp()+"/zgsbAction!mobileGetTmpPwd.action?loginbh="+myApp.getLoginBh()+"&housebh="+myApp.getHouseBh();
				
				HttpGet httpGet = new HttpGet(url);
	    		
	    		HttpClient httpClient = new DefaultHttpClient();
	    		HttpResponse httpResponse = httpClient.execute(httpGet);
	    			
	    		strResponse = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
	    		
	    		JSONObject jsonObject = new JSONObject(strResponse);
	    		String strSuccess=jsonObject.getString("Success");
	    		String strMessage=jsonObject.getString("Message");
	    		// Only a Success of "true" wraps the code in the instruction text. Otherwise the
	    		// server's Message is shown as is, still under code 5.
	    		if(strSuccess.equals("true"))
	    		{
	    			strMessage="临时密码:【#"+strMessage+"#】\r\n勿忘输入#号键,当天有效!\r\n智慧房管欢迎您！";
	    		}
	    		
	    		Message msg = new Message();
	    		msg.what=5;
	    		msg.obj=strMessage;
	    		mHandler.sendMessage(msg);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		// Any exception, including missing Success or Message keys, is reported as code 6.
	    		mHandler.sendEmptyMessage(6);
	    	 }
			}
		}.start(); 
	}
	
	private void sendWx(String strText) {
		
		WXTextObject textObj = new WXTextObject();
		textObj.text = strText;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = strText;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "text" followed by the current milliseconds, so each request gets its
		// own id.
		req.transaction = buildTransaction("text");
		req.message = msg;
		// WXSceneSession sends the text into a chat session rather than a shared timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		// The request goes out through the API object held by myApp.
		myApp.getWzfApi().sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	private void sendSms(String smsBody) {   
	       // ACTION_VIEW with the mms-sms MIME type opens the messaging app with sms_body
	       // prefilled; the user still picks the recipient and sends.
	       Intent intent = new Intent(android.content.Intent.ACTION_VIEW);    
	       
	       intent.putExtra("sms_body", smsBody);
	       intent.setType("vnd.android-dir/mms-sms");
	       startActivity(intent);
	}
	
	/**
	 * Posts a record of the opened lock on a worker thread. The response is only printed, and
	 * failures are printed and dropped without a retry.
	 */
	private void SaveMjrz(final String strDevSn, final String strDevMc) {
		new Thread(){ 
			public void run() {
				try {
			 
					String strResponse;
					BasicNameValuePair param1 = new BasicNameValuePair("loginbh", myApp.getLoginBh());
					BasicNameValuePair param11 = new BasicNameValuePair("loginname", myApp.getLoginName());
					BasicNameValuePair param2 = new BasicNameValuePair("devsn", strDevSn);
					BasicNameValuePair param3 = new BasicNameValuePair("devmc", strDevMc);
					BasicNameValuePair param4 = new BasicNameValuePair("plotbh", myApp.getPlotBh());
					BasicNameValuePair param5 = new BasicNameValuePair("housebh", myApp.getHouseBh());
					// devrb and rb are fixed literals sent with every record from this screen.
					BasicNameValuePair param6 = new BasicNameValuePair("devrb","科技侠");
					BasicNameValuePair param7 = new BasicNameValuePair("rb","房门");
					
					List<NameValuePair> params = new ArrayList<NameValuePair>(); //封装参数
					params.add(param1);
					params.add(param11);
					params.add(param2);
					params.add(param3);
					params.add(param4);
					params.add(param5);
					params.add(param6);
					params.add(param7);
					
					String url=myApp.getServerIp()+"/mjrzAction!mobileSave.action";
		    		UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(params,"UTF-8");
		    		HttpPost httpPost = new HttpPost(url);
		    		httpPost.setEntity(uefEntity); //设置参数
		    		HttpClient httpClient = new DefaultHttpClient();
		    		HttpResponse httpResponse =httpClient.execute(httpPost);
		    			
		    		strResponse = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
		    		System.out.println("savemjrz:"+strResponse);
		    	} catch (Exception e) { 
		    		e.printStackTrace();
		    	}
			}
		}.start(); 
	}
	
    //关闭蓝牙服务
    @Override
    protected void onDestroy() {
        // The TTLock Bluetooth service started in onCreate is released before the activity is torn
        // down.
        TTLockClient.getDefault().stopBTService();
        super.onDestroy();
    }

}

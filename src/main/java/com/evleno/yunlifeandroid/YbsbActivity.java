/*
 * Shows the lift-control keys the YaoShiBao SDK has cached for the logged-in phone number. It lets
 * the user call a lift with a key over Bluetooth or sound wave, grant a key to a visitor, fetch a
 * temporary password, and push lift settings with a management key. Data flows one way: on startup
 * an optional token fetch posts message 7, which refreshes the SDK key cache. The SDK then answers
 * in onUpdateKeysDataCallback, and CreateKey rebuilds listItemPage and posts message 1, which
 * copies it into listItem on the UI thread. Background threads and SDK callbacks never touch
 * views; they post numbered messages to mHandler. nRowIndex is shared state telling every later
 * async step which row it acts on.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.yaoshibaosdk.bean.KeyDataBean;
import com.talnoria.yaoshibaosdk.bean.Lift;
import com.talnoria.yaoshibaosdk.bean.Owner_key;
import com.talnoria.yaoshibaosdk.bean.Visitor_key;
import com.talnoria.yaoshibaosdk.interfaces.Code;
import com.talnoria.yaoshibaosdk.interfaces.OnGrantCallback;
import com.talnoria.yaoshibaosdk.interfaces.OnShootCallback;
import com.talnoria.yaoshibaosdk.interfaces.OnUpdateKeysDataCallback;
import com.talnoria.yaoshibaosdk.interfaces.Shoot;
import com.talnoria.yaoshibaosdk.util.CacheRequest;
import com.talnoria.yaoshibaosdk.util.YaoShiBao;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The SDK calls back into this activity through the three implemented interfaces: key-cache
 * updates land in onUpdateKeysDataCallback and grant results in onGrantCallback.
 */
public class YbsbActivity extends Activity implements XListView.IXListViewListener,OnUpdateKeysDataCallback,OnGrantCallback {

	/**
	 * Reads its row count and items from listItem, so any change to listItem must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	MyAdapter listItemAdapter;
	/**
	 * Rows currently shown; it is only refilled inside message 1, on the UI thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list that CreateKey rebuilds, possibly from an SDK callback thread; its contents
	 * reach the screen only when message 1 copies them into listItem.
	 */
	ArrayList<HashMap<String, Object>> listItemPage= new ArrayList<HashMap<String, Object>>();
	private Handler mHandler;
	private CacheRequest request;
	private Shoot shootObj;
	private KeyDataBean keysData;
	MyApplication myApp;
	/**
	 * Phone number from the "LoginBh" extra, or an empty string when absent; it is passed to the
	 * SDK and used in the token request.
	 */
	String strMobile;
	/**
	 * "1" means a token is fetched from the server at startup; a missing extra defaults to "0",
	 * which skips the fetch.
	 */
	String strOpenNetWork;
	/**
	 * Holds the text shown in the last password dialog, so its WeChat and SMS buttons send exactly
	 * what was displayed.
	 */
	String strTmpKey;
	XListView listViewZl;
	TextView textViewStatus;
	PopupWindow popupWindow;
	
	private View mDoorOpenView;
	private DoorRotateHandler mRotateHandler;
	/**
	 * While true, each finished rotation of mDoorOpenView posts ROTATE_START again, so the
	 * animation loops; setting it false ends the loop after the current cycle.
	 */
	boolean isOpening=false;
	public static final int ROTATE_START = 100;
	public static final int ROTATE_STOP = 200;

	/**
	 * 0-based index into listItem of the row being acted on. It is written by the open and grant
	 * buttons and by item clicks, and read later by message 10, the grant dialog and
	 * onActivityResult. A tap on another row in between therefore changes which key those steps
	 * use.
	 */
	int nRowIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ybsb);
		// On KitKat and later the status bar is made translucent and tinted with the app colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		
		mRotateHandler = new DoorRotateHandler(this);
		
		myApp = (MyApplication)this.getApplication();

		Bundle extras = this.getIntent().getExtras();
		strMobile = extras.getString("LoginBh");
		strOpenNetWork =  extras.getString("OpenNetWork");
		if(strMobile==null) strMobile="";
		if(strOpenNetWork==null) strOpenNetWork="0";
		// The phone number must be set before the cache and shoot objects are used, because the
		// key data is fetched for this number.
		YaoShiBao.setPhoneNumber(strMobile);
		
		request = YaoShiBao.getCacheRequestObj();
		shootObj = YaoShiBao.getShootObj();
		
		TextView textTitle = (TextView)this.findViewById(R.id.textTitle);
		textTitle.setText("星禾梯控");

		textViewStatus=(TextView)this.findViewById(R.id.textViewStatus);
		textViewStatus.setText("");
		
        final ImageButton imageButtonLeft = (ImageButton) this.findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        final ImageButton imageButtonRight = (ImageButton) this.findViewById(R.id.imageButtonRight);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
											
					// Dismisses any menu still open so repeated taps do not stack popups.
					if(popupWindow != null){
						popupWindow.dismiss();
						popupWindow = null;
					}
					
					DisplayMetrics mDisplayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
					// Converts dp to pixels: with density 2.0, the 110 by 100 dp menu becomes 220
					// by 200 px.
					final float scale = mDisplayMetrics.density;
					
					LayoutInflater inflater = YbsbActivity.this.getLayoutInflater();
				    View layout = inflater.inflate(R.layout.popmenuybsb,null,false);   //加载我们的布局
					popupWindow = new PopupWindow(layout, (int)(110 * scale), (int)(100 * scale),true); //加载我们刚刚编辑的布局 
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.showAsDropDown(v,0,(int)(0 * scale)); //window的锚点，偏移的x,y坐标  
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.showAsDropDown(v,0,(int)(7 * scale)); //window的锚点，偏移的x,y坐标  
					// Focusable plus outside-touchable, together with the background drawable,
					// lets a tap outside the menu dismiss it.
					popupWindow.setFocusable(true);  
					popupWindow.setOutsideTouchable(true); //设置window以外的view能不能接受事件 
					popupWindow.update(); //刷新状态
					
					LinearLayout menuOpenFs=(LinearLayout)layout.findViewById(R.id.menuOpenFs);
					menuOpenFs.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Each menu entry closes the popup before opening its own dialog.
							popupWindow.dismiss();
							SetOpenFs();
						}
					});
					
					LinearLayout menuWaveJb=(LinearLayout)layout.findViewById(R.id.menuWaveJb);
					menuWaveJb.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							popupWindow.dismiss();
							SetWaveJb();
						}
					});
			}
		});

        // Binds each row map's lockname, plotmc and rqend values to the three text views of the
        // item layout.
        listItemAdapter = new MyAdapter(YbsbActivity.this, listItem, //listItem数据源  
                R.layout.itemybsb, //ListItem的XML布局实现
                new String[] {"lockname","plotmc","rqend"},               
                new int[] {R.id.textViewItemMc,R.id.textViewItemBz
                		,R.id.textViewItemRq}      
            );
        
        mDoorOpenView = findViewById(R.id.door_open_view);
        mDoorOpenView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the door view only clears isOpening, which stops the rotation loop at
				// the end of the current cycle.
				if(isOpening){
					isOpening = false;
				}
			}
		});
        
        isOpening = false;
        mDoorOpenView.setDrawingCacheEnabled(true);

		// Single UI-thread dispatcher for all results posted by worker threads and SDK callbacks;
		// the what values used are 1 to 10, 81 and 82.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {// 在这个函数里写你的UI处理
				switch(msg.what){
				// Publishes the rows CreateKey built and closes the pull-refresh header with the
				// current time.
				case 1:
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					
					listViewZl.stopRefresh(); 
					listViewZl.setRefreshTime(new JspCalendar().getDateTime());		
					break;
				case 2:
					Toast.makeText(YbsbActivity.this, "获取钥匙失败，请重试!", Toast.LENGTH_LONG).show();
					break;
				case 3:;
					Toast.makeText(YbsbActivity.this, "正在乘梯处理中...!", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(YbsbActivity.this, "调用乘梯处理失败", Toast.LENGTH_SHORT).show();
					break;
				// Showing a dialog on a finishing activity can throw, so the password result is
				// dropped in that case.
				case 5:
					if (YbsbActivity.this.isFinishing()) {
						break;
					}
					strTmpKey = msg.obj.toString();
					XksoftAlertDialog dialog = new XksoftAlertDialog(YbsbActivity.this, R.layout.view_alertdialogthree)					
							.builder();
					dialog.setTitle("提示");
					dialog.setMsg(msg.obj.toString());
					dialog.setPositiveButton("发送微信", new OnClickListener() {
						@Override
						public void onClick(View v) {
							sendWx(strTmpKey);
						}
					});
					dialog.setNegativeButton("发送短信", new OnClickListener() {
						@Override
						public void onClick(View v) {
							sendSms(strTmpKey);
						}
					});
					dialog.setCancelButton("关  闭", null);
					dialog.show();
					break;
				case 6:
					Toast.makeText(YbsbActivity.this, "获取临时密码失败，请重试!", Toast.LENGTH_LONG).show();
					break;
				// Posted after a token is stored; the SDK reports the refreshed cache through
				// onUpdateKeysDataCallback, which rebuilds the list.
				case 7:
					request.updateKeysDataCache(YbsbActivity.this);
					break;
				case 8://梯控成功
					Toast.makeText(YbsbActivity.this, "乘梯处理成功", Toast.LENGTH_LONG).show();
					break;	
				case 9:
					Toast.makeText(YbsbActivity.this, "乘梯处理失败", Toast.LENGTH_LONG).show();
					break;
				// Posted when a Bluetooth call reports code 0; it retries the same row by sound
				// wave, which is why nRowIndex must still point at that row.
				case 10:
					ControlDoor(nRowIndex,"声波");
					break;
				// 81 and 82 report the outcome of the lift-setting calls made in onActivityResult.
				case 81:
					Toast.makeText(YbsbActivity.this, "配置成功", Toast.LENGTH_LONG).show();
					break;					
				case 82:
					Toast.makeText(YbsbActivity.this, "配置失败", Toast.LENGTH_LONG).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		Button btnPwd=(Button)this.findViewById(R.id.buttonPwd);
		btnPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// The temporary password is requested for the first row's door and floor; with
					// an empty list nothing happens.
					if(listItem.size()<1) return;
						
					String strDoorbh="";
					String strFloor="";
					strDoorbh=listItem.get(0).get("doorbh").toString();
					strFloor=listItem.get(0).get("floor").toString();
					if(!strDoorbh.equals("")){
						GetTmpPwd(strDoorbh,strFloor);			
					}
				}catch(Exception ee){
					System.out.println("生成密码时出现错误");
				}
			}
		});
		
		LinearLayout layoutPwd=(LinearLayout)this.findViewById(R.id.layoutPwd);
		layoutPwd.setVisibility(View.GONE);
		
		listViewZl=(XListView)findViewById(R.id.listViewZl);
		// Pull gestures are disabled, so onRefresh is reached only if the list view calls it on
		// its own.
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(false);
		listViewZl.setXListViewListener(this);
		//为ListView绑定适配器 
		listViewZl.setAdapter(listItemAdapter); 
		// A management key configures its unit's lifts (SetYbsbActivity, answered in onActivityResult 100).
		listViewZl.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of listItem indexes, so position 1 is row 0.
				// Position 0, positions past the last row and rows whose admin flag is not "1" are
				// ignored. Example: with 3 rows, position 3 maps to row 2 and position 4 is
				// ignored.
				if (position < 1 || position > listItem.size() || !listItem.get(position - 1).get("admin").equals("1")) return;
				nRowIndex = position - 1;
				Owner_key key = (Owner_key) listItem.get(nRowIndex).get("key");
				// The shared lift list in the application is emptied first, so lifts from a
				// previously chosen key never linger.
				myApp.getListLift().clear();
				if (key.lifts != null) myApp.getListLift().addAll(key.lifts);
				startActivityForResult(new Intent(YbsbActivity.this, SetYbsbActivity.class), 100);
			}
		});
		
		// Shows whatever the SDK already has cached before any token refresh completes.
		ListZl();
		
		// Every launch resets the wave volume to 10, the value SetWaveJb marks as the largest.
		YaoShiBao.setVoicePercent(10); 
		
		if(strOpenNetWork.equals("1")){
			getAcessToken();
		}
	}	

	@Override
	public void onLoadMore() {
		
	}
	
	public void onRefresh() {
        ListZl();
	}
	
	/**
	 * Static handler holding the activity only weakly, so queued rotation messages neither keep a
	 * finished activity alive nor run against it.
	 */
	private static class DoorRotateHandler extends Handler {

		private final WeakReference<YbsbActivity> doorFragmentReference;

		public DoorRotateHandler(YbsbActivity frag) {
			doorFragmentReference = new WeakReference<YbsbActivity>(frag);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			YbsbActivity frag = doorFragmentReference.get();
			if (frag != null) {
				switch (msg.what) {
				case ROTATE_START:
					frag.startRotateDoorOpenView();
					break;
				case ROTATE_STOP:
					frag.isOpening = false;
					break;
				}
			}
		}
	}

	/**
	 * Restarts the rotation from scratch on every ROTATE_START; the end listener re-posts
	 * ROTATE_START while isOpening is true, which produces the loop.
	 */
	private void startRotateDoorOpenView() {
		
		stopRotateDoorSwitchView();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.door_open_rotate_anim);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isOpening) {mRotateHandler.sendEmptyMessage(ROTATE_START);}
			}
		});
		
		mDoorOpenView.startAnimation(animation);
		
	}

	private void stopRotateDoorSwitchView() {
		mDoorOpenView.clearAnimation();
	}
	
	/**
	 * From Lollipop on, the status bar colour is set directly and the translucent status flag is
	 * cleared; on KitKat only the translucent flag is added.
	 */
	private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.setStatusBarColor(getResources().getColor(R.color.SysTitle));
        }else{
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
	
	/**
	 * Calls a lift with the key stored in the given row, using Bluetooth or sound wave. Bluetooth
	 * code 1 posts 8 (success) and code 0 posts 10, which retries by wave. Wave code 20 posts 8
	 * and -20 posts 9; any other code posts nothing. A bad index or SDK exception is only logged,
	 * leaving the status text unchanged.
	 */
	private void ControlDoor(int nRowIndex,String strType){
		
		try{
			textViewStatus.setText("乘梯处理中...!");
			
			final Object key = listItem.get(nRowIndex).get("key");	
			
			// Only the exact Bluetooth label selects Bluetooth; any other string falls through to
			// sound wave.
			if(strType.equals("蓝牙")){				
				shootObj.shootUseBle(key, new OnShootCallback() { // 蓝牙梯控
					@Override
					public void onShootCallback(Code code) {
						System.out.println("蓝牙OnShootCallback code:" + code.code + ",msg:" + code.msg);				
						if (code.code == 1) {
							mHandler.sendEmptyMessage(8);
						} else {
							if (code.code == 0) {
								mHandler.sendEmptyMessage(10);
							}
						}
					}
				});				
			}else{
				shootObj.shootUseWave(key, new OnShootCallback() { // 声波梯控
					@Override
					public void onShootCallback(Code code) {
						System.out.println("声波OnShootCallback code:" + code.code + ",msg:" + code.msg);			
						if (code.code == 20) {
							mHandler.sendEmptyMessage(8);
						} else {
							if (code.code == -20) {
								mHandler.sendEmptyMessage(9);
							}
						}
					}
				});	
			}     
				
		}catch(Exception ee){
			System.out.println("开门执行出现错误");
		}
	}
	
	/**
	 * Returns true only when the day in strRq1 is strictly later than the day in strRq2. Both are
	 * parsed as yyyy-MM-dd at midnight, so time of day never matters. A key ending tomorrow
	 * compared with today gives true; one ending today gives false.
	 */
	public boolean compareRq(String strRq1,String strRq2){
		boolean bCompare=false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance(); 
		Calendar c2 = Calendar.getInstance();
		try{
			c1.setTime(sdf.parse(strRq1 + " 00:00:00"));
			c2.setTime(sdf.parse(strRq2 + " 00:00:00"));
		}catch(ParseException pe){
			System.err.println("格式不正确");
		} 
		int result=c1.compareTo(c2);
		 if(result==0){
			 bCompare=false; 
		 }else if(result<0){
			 bCompare=false; 
		 }else if(result>0){
			 bCompare=true; 
		 }
		return bCompare;
	}
	
    /**
     * Requests a temporary password on a new thread for the plot, door and floor, and always
     * reports through mHandler. A non-empty body posts message 5 with the formatted password, an
     * empty body posts message 5 with the failure text, and any exception posts message 6.
     */
    public void GetTmpPwd(final String strDoorbh,final String strFloor) {
		new Thread() {
			@Override
			public void run() {
				try {
					String httpUrl = myApp.getServerIp()
							+ "/tkdoorAction!GetTmpPwd.action?plotbh="
							+ myApp.getPlotBh() + "&doorbh=" + strDoorbh + "&floor=" + strFloor;
					HttpGet request = new HttpGet(httpUrl);
					HttpResponse response = new DefaultHttpClient()	.execute(request);
					String strRet = EntityUtils.toString(response.getEntity(),	"UTF-8");

					String strMc = "";
					if (strRet.equals("")) {
						strMc = "获取临时密码不成功!";
					} else {
						// The password is shown with a trailing '#', which the message reminds the
						// user to key in.
						strMc = "临时密码:【" + strRet + "#】\r\n勿忘输入#号键,当天有效!\r\n星禾社区欢迎您！";
					}

					Message msg_ = new Message();
					msg_.what = 5;
					msg_.obj = strMc;
					mHandler.sendMessage(msg_);

				} catch (Exception ex) {
					ex.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}

			}
		}.start();
	}
    
	// 发送消息到微信
	private void sendWx(String strText) {
		// Sends the text as a plain-text message to a WeChat chat through the application's API
		// object; the user picks the recipient in WeChat.
		WXTextObject textObj = new WXTextObject();
		textObj.text = strText;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = strText;// 描述信息

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Prefixing the millisecond clock keeps transactions distinct unless two sends fall in the
		// same millisecond.
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;// 发送到微信会话

		myApp.getWzfApi().sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type yields just the millisecond time; otherwise the type is prefixed, e.g.
		// "text" followed by the current millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+ System.currentTimeMillis();
	}

	/**
	 * Opens the SMS composer with the body prefilled and no recipient, leaving the choice to the
	 * user.
	 */
	private void sendSms(String strMc) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", strMc);
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);

	}
        
    /**
     * Fetches the SDK token for strMobile on a new thread and stores the whole response body as
     * the token, then posts message 7 to refresh the key cache. A failure is only logged, so the
     * list keeps the cached keys shown at startup.
     */
    public void getAcessToken() {
		new Thread() {
			@Override
			public void run() {
				try {
					String httpUrl = myApp.getServerIp()+ "/yaoshibaoAction!getAccessToken.action?mobile="+ strMobile;
					HttpGet request = new HttpGet(httpUrl);
					HttpResponse response = new DefaultHttpClient().execute(request);					
					String strToken = EntityUtils.toString(response.getEntity(), "UTF-8");
					System.out.println("钥匙宝token已获取");
					YaoShiBao.setToken(strToken);
					mHandler.sendEmptyMessage(7);
				} catch (Exception ex) {
					System.out.println("无法获取钥匙宝token");
					ex.printStackTrace();
				}
			}
		}.start();
	}
        
	/**
	 * Code 1 rebuilds the rows from the refreshed cache. The listed negative codes show a
	 * re-authorise toast, switched to the UI thread because this callback may arrive on another
	 * thread. Other codes are ignored.
	 */
	@Override
	public void onUpdateKeysDataCallback(Code code) { 	
		switch(code.code){
		case 1:
			CreateKey();
			break;
		case -100:
		case -5:
		case -3:
		case -2:
		case -1:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(YbsbActivity.this,"无法获取钥匙授权，请重新授权！",Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
    public void ListZl(){
    	CreateKey();
	}
    
    /**
     * YaoShiBao.start runs here and again right before every setting and grant call, while pause
     * runs on every onPause.
     */
    @Override
	protected void onStart() {
		super.onStart();
		YaoShiBao.start();
	}
    
    @Override
	protected void onPause() {
		YaoShiBao.pause();
		super.onPause();
	}
		
	/**
	 * Rebuilds listItemPage from the SDK cache: owner keys first, then visitor keys. Each row
	 * keeps the SDK key object under "key", the formatted expiry under "rqend" for display, and
	 * the bare date under "rqend2" for comparisons. It ends by posting message 1 rather than
	 * touching the adapter, so it is safe to call off the UI thread.
	 */
	private void CreateKey(){
		System.out.println("cjsa-3-1");
		keysData=request.getKeysData();
		System.out.println("keys:"+keysData.toString());
		System.out.println("cjsa-3");
		List<Owner_key> owner_keys = new ArrayList<Owner_key>();
		List<Visitor_key> visitor_keys = new ArrayList<Visitor_key>();

		// A null or empty key list simply contributes no rows.
		if (keysData.getOwner_key() != null && keysData.getOwner_key().size() != 0) {
			owner_keys.addAll(keysData.getOwner_key());
		}

		if (keysData.getVisitor_key() != null && keysData.getVisitor_key().size() != 0) {
			visitor_keys.addAll(keysData.getVisitor_key());
		}

		// Cleared so the rebuild replaces the old rows instead of appending duplicates.
		listItemPage.clear();			
		for (int i = 0; i < owner_keys.size(); i++) {
			Owner_key key = owner_keys.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("plotmc", key.project_name);
			map.put("building", key.build_num);
			map.put("unit", key.unit_num);
			map.put("floor", key.floor_num);
			map.put("visitor", key.visitor_grant);
			long end_time = key.end_time;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// end_time is in seconds and Date takes milliseconds, hence the factor 1000; the day
			// is formatted in the device's default time zone.
			String strRq = sdf.format(new Date(end_time * 1000));
			map.put("rqend", "有效期:" + strRq);
			map.put("rqend2", strRq);
			map.put("key", owner_keys.get(i));

			// Type 100 keys are labelled by their setup flag; all others are named from building,
			// unit and floor.
			if (key.type == 100) {
				if(key.setup == 1){
					map.put("lockname","管理钥匙");
				}else{
					map.put("lockname","物业钥匙");
				}
			} else { 
				// Building and unit numbers of three or more characters are used as written.
				// Example: building "A12", unit "B01", floor 5 gives "A12B015层", and a unit "1" is
				// dropped, giving "A125层". A building "3" with unit "1" gives "3栋1单元5层".
				if(key.build_num.length()>=3){
					if(key.unit_num.length()>=3)
						map.put("lockname",key.build_num + key.unit_num+key.floor_num+"层");
					else
						map.put("lockname",key.build_num + key.floor_num+"层");
					
				}else{
					map.put("lockname",key.build_num + "栋" + key.unit_num+"单元"+key.floor_num+"层");			
				}
			}
			
			// Only rows with admin "1" respond to item clicks, which open the lift-setting screen.
			if(key.setup == 1){//管理钥匙
				map.put("admin", "1");
			}else{
				map.put("admin", "0");
			}
			//业主、租户
			map.put("keyrb", "业主");
			listItemPage.add(map);
		}
		
		for (int i = 0; i < visitor_keys.size(); i++) {
			Visitor_key key = visitor_keys.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("plotmc", key.project_name + "  访客");
			map.put("building", key.build_num);
			map.put("unit", key.unit_num);
			map.put("floor", key.floor_num);
			// Visitor rows store 0, so getView never shows their grant button.
			map.put("visitor", 0);
			long end_time = key.end_time;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String strRq = sdf.format(new Date(end_time * 1000));
			map.put("rqend", "有效期:" + strRq);
			map.put("rqend2", strRq);
			map.put("key", visitor_keys.get(i));

			if(key.build_num.length()>=3){
				if(key.unit_num.length()>=3)
					map.put("lockname",key.build_num + key.unit_num+key.floor_num+"层");
				else
					map.put("lockname",key.build_num + key.floor_num+"层");
				
			}else{
				map.put("lockname",key.build_num + "栋" + key.unit_num+"单元"+key.floor_num+"层");			
			}
			
			map.put("admin", "0");
			map.put("keyrb", "访客");
			listItemPage.add(map);
		}
	
		// Hands the rebuilt rows to the UI thread, where message 1 copies them into listItem.
		mHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Lets the user pick Bluetooth or sound wave as the preferred method; the current choice is
	 * marked with "<". The positive button selects wave and the negative button selects Bluetooth.
	 * Only the SDK flag changes; it takes effect on the next lift call.
	 */
	private void SetOpenFs() {		
		
		String strSh0 = "蓝  牙";
		String strSh1 = "声  波   <";
			
		if(YaoShiBao.isBluetoothFirst()){
			strSh1 = "声  波" ;
			strSh0 = "蓝  牙   <";
		}
		
		XksoftAlertDialog dialog = new XksoftAlertDialog(YbsbActivity.this,R.layout.view_alertdialog)					
				.builder();			
		dialog.setPositiveButton(strSh1, new OnClickListener() {
			@Override
			public void onClick(View v) {
				YaoShiBao.setBluetoothFirst(false);
			}
		});
		dialog.setNegativeButton(strSh0,new OnClickListener() {
			@Override
			public void onClick(View v) {
				YaoShiBao.setBluetoothFirst(true);
			}
		});
		dialog.show();	
	}
	
	/**
	 * Maps the three buttons to volume 5, 7 and 10. Any current value other than 7 or 10 is marked
	 * as the small setting.
	 */
	private void SetWaveJb() {		
		int nVoice=YaoShiBao.getVoice_percent();
		String strSh0="小";
		String strSh1="中";
		String strSh2="大";
		
		if(nVoice==7){
			strSh1="中   <";
		}else if(nVoice==10){
			strSh2="大   <";
		}else {
			strSh0="小   <";
		}

		XksoftAlertDialog dialog = new XksoftAlertDialog(YbsbActivity.this,R.layout.view_alertdialogthree)					
				.builder();			
		dialog.setPositiveButton(strSh0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				YaoShiBao.setVoicePercent(5); 
			}
		});
		dialog.setNegativeButton(strSh1,new OnClickListener() {
			@Override
			public void onClick(View v) {
				YaoShiBao.setVoicePercent(7); 
			}
		});
		dialog.setCancelButton(strSh2,new OnClickListener() {
			@Override
			public void onClick(View v) {
				YaoShiBao.setVoicePercent(10); 
			}
		});
		dialog.show();	
	}
	
	@SuppressWarnings("deprecation")
	private boolean checkUseBle(){
		boolean bResult=true;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {  // 本地蓝牙不可用
			bResult=false;
		}else{
			if (!mBluetoothAdapter.isEnabled()){ 
				bResult=false;
			}
		}
		return bResult;
	}
	
	/**
	 * Handles the lift-setting screen (request 100). "Rb" "1" adds the returned lift to the key in
	 * row nRowIndex. "2" and "3" call the other-setting method with byte 3 and byte 2
	 * respectively. Bluetooth codes 1 and 0, or wave codes 20 and -20, post 81 or 82.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode==100) {
			Bundle extras = data.getExtras();
			String strRb=extras.getString("Rb");
			if(strRb.equals("1")){
				String strLiftId=extras.getString("LiftId");		
				String strMc=extras.getString("LiftMc");
				String strBuilding=extras.getString("Building");
				String strUnit=extras.getString("Unit");
				
				// The lift sent to the SDK is built only from the extras the setting screen
				// returned.
				Lift lift = new Lift();
				lift.id = strLiftId;
				lift.lift_num = strMc;
				lift.build_num = strBuilding;
				lift.unit_num = strUnit;
				
				final Owner_key key = (Owner_key) listItem.get(nRowIndex).get("key");
				YaoShiBao.start();
				
				// Bluetooth is used only when preferred and available; unlike ControlDoor, a
				// Bluetooth code 0 here reports failure (82) and is not retried by wave.
				if(YaoShiBao.isBluetoothFirst() && checkUseBle()){
					shootObj.shootForSettingAddUseBle(key, lift, new OnShootCallback() {
						@Override
						public void onShootCallback(Code code) {
							System.out.println("蓝牙配置OnShootCallback code:" + code.code + ",msg:" + code.msg);
							if (code.code == 1) {
								mHandler.sendEmptyMessage(81);
							} else {
								if (code.code == 0) {
									mHandler.sendEmptyMessage(82);
								}
							}
						}
					});
				}else{
			        shootObj.shootForSettingAddUseWave(key, lift, new OnShootCallback() {
			        	 @Override
	                     public void onShootCallback(Code code) {
			        		 System.out.println("声波配置OnShootCallback code:" + code.code + ",msg:" + code.msg);
			        		 if (code.code == 20) {
								mHandler.sendEmptyMessage(81);
							 } else {
								if (code.code == -20) {
									mHandler.sendEmptyMessage(82);
								}
							}
	                     }
		            });
				}
				
			}else if(strRb.equals("2")){
				final Owner_key key = (Owner_key) listItem.get(nRowIndex).get("key");
				YaoShiBao.start();
				
				if(YaoShiBao.isBluetoothFirst() && checkUseBle()){
					
					shootObj.shootForSettingOtherUseBle(key, (byte) 3,new OnShootCallback() {
			    		@Override
			    		public void onShootCallback(Code code) {
			    			System.out.println("蓝牙配置OnShootCallback code:" + code.code + ",msg:" + code.msg);
			    			if (code.code == 1) {
			    				mHandler.sendEmptyMessage(81);
			    			} else {
			    				if (code.code == 0) {
			    					mHandler.sendEmptyMessage(82);
			    				}
			    			}
			    		}
					});
			        
				}else{
				    	shootObj.shootForSettingOtherUseWave(key, (byte) 3,new OnShootCallback() {
				    		@Override
				    		public void onShootCallback(Code code) {
				    			System.out.println("声波配置OnShootCallback code:" + code.code + ",msg:" + code.msg);
				    			if (code.code == 20) {
									mHandler.sendEmptyMessage(81);
								} else {
									if (code.code == -20) {
										mHandler.sendEmptyMessage(82);
									}
								}
				    		}
				    	});
				    }
			}else if(strRb.equals("3")){
				final Owner_key key = (Owner_key) listItem.get(nRowIndex).get("key");
				YaoShiBao.start();
				
				if(YaoShiBao.isBluetoothFirst() && checkUseBle()){
					
					shootObj.shootForSettingOtherUseBle(key, (byte) 2,new OnShootCallback() {
			    		@Override
			    		public void onShootCallback(Code code) {
			    			System.out.println("蓝牙配置OnShootCallback code:" + code.code + ",msg:" + code.msg);
			    			if (code.code == 1) {
			    				mHandler.sendEmptyMessage(81);
			    			} else {
			    				if (code.code == 0) {
			    					mHandler.sendEmptyMessage(82);
			    				}
			    			}
			    		}
					});
			        
				}else{
				    	shootObj.shootForSettingOtherUseWave(key, (byte) 2,new OnShootCallback() {
				    		@Override
				    		public void onShootCallback(Code code) {
				    			System.out.println("声波配置OnShootCallback code:" + code.code + ",msg:" + code.msg);
				    			if (code.code == 20) {
									mHandler.sendEmptyMessage(81);
								} else {
									if (code.code == -20) {
										mHandler.sendEmptyMessage(82);
									}
								}
				    		}
				    	});
				    }
			}
			
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onGrantCallback(final Code resp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch(resp.code){
				case 1:	Toast.makeText(YbsbActivity.this.getApplicationContext(), "授权成功", Toast.LENGTH_LONG).show();break;
	            case -23:Toast.makeText(YbsbActivity.this.getApplicationContext(), "不能授权给自己", Toast.LENGTH_LONG).show();break;
	            case -24:Toast.makeText(YbsbActivity.this.getApplicationContext(), "授权手机号格式错误", Toast.LENGTH_LONG).show();break;
	            case -20:Toast.makeText(YbsbActivity.this.getApplicationContext(), "没有钥匙授权权限", Toast.LENGTH_LONG).show();break;
	            case -22:Toast.makeText(YbsbActivity.this.getApplicationContext(), "钥匙类型错误(不是业主钥匙)", Toast.LENGTH_LONG).show();break;
	            case -21:Toast.makeText(YbsbActivity.this.getApplicationContext(), "超过每日最大授权次数", Toast.LENGTH_LONG).show();break;
				case -5:Toast.makeText(YbsbActivity.this.getApplicationContext(), "设备错误，需要换机", Toast.LENGTH_LONG).show();break;
				case -3:Toast.makeText(YbsbActivity.this.getApplicationContext(), "没有设置本机号码", Toast.LENGTH_LONG).show();break;
				case -1:Toast.makeText(YbsbActivity.this.getApplicationContext(), "网络访问失败", Toast.LENGTH_LONG).show();break;
				default:
					Toast.makeText(YbsbActivity.this.getApplicationContext(), ""+ String.valueOf(resp), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Adapter that reads listItem directly and wires each row's open and grant buttons to that
	 * row's position.
	 */
	public class MyAdapter extends SimpleAdapter {
		
		public MyAdapter(Context context,List<? extends Map<String, ?>> data,int resource,String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public int getCount() {
			// listItem is the same list handed to the superclass, so both sides always agree on
			// the row count.
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			// 获取列表控件ButtonOpen中按钮对象并定义tag为position
			Button openButton = (Button) view.findViewById(R.id.buttonOpen);
			// The position travels in the tag so the listener reads the row the view shows at
			// click time, even after the view is recycled; a non-focusable button keeps list item
			// clicks working.
			openButton.setTag(position);
			openButton.setFocusable(false);
			
			openButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				    int position = Integer.parseInt(v.getTag().toString());
   
					try{
						String strRqEnd = listItem.get(position).get("rqend2").toString();						
						JspCalendar jc = new JspCalendar();
						String strRqNow = jc.getDate();
						// Must be set before ControlDoor, because the Bluetooth-to-wave retry in
						// message 10 reads nRowIndex.
						nRowIndex = position;		
						
						if(YaoShiBao.isBluetoothFirst() && checkUseBle()){
							ControlDoor(nRowIndex,"蓝牙");
						}else{				
							ControlDoor(nRowIndex,"声波");
						}
					}catch(Exception ee){
						System.out.println("乘梯时出现错误");
					}
				}
			});
			
			// 获取列表控件buttonGrant中按钮对象并定义tag为position
			Button grantButton = (Button) view.findViewById(R.id.buttonGrant);
			grantButton.setTag(position);
			grantButton.setFocusable(false);
			grantButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int position = Integer.parseInt(v.getTag().toString());

					try {
						String strRqEnd = listItem.get(position).get("rqend2").toString();
						JspCalendar jc = new JspCalendar();
						String strRqNow = jc.getDate();

						// A blank expiry is allowed. Otherwise the key must expire strictly after
						// today, so a key ending today cannot be granted.
						boolean bCompare = true;
						if (!strRqEnd.equals("")) {
							bCompare = compareRq(strRqEnd, strRqNow);
						} 

						if (bCompare) {
							nRowIndex = position;
							XksoftAlertDialog dialog = new XksoftAlertDialog(YbsbActivity.this, R.layout.view_finddialog).builder();
							final View dialogView = dialog.getDialogView();
							dialog.setTitle("请输入访客手机号");
							dialog.setPositiveButton("确定",new OnClickListener() {
								@Override
								public void onClick(View v) {
									EditText editFind = (EditText) dialogView.findViewById(R.id.editFind);
									String strTel = editFind.getText().toString();
									long lTel;
									// The trimmed text must parse as a long; "12 34" fails because
									// of the inner space, and a leading "+" is accepted.
									try {
										lTel = Long.parseLong(strTel.trim());
									} catch (NumberFormatException nfe) {
										Toast.makeText(YbsbActivity.this, "授权手机号格式错误", Toast.LENGTH_LONG).show();
										return;
									}

									YaoShiBao.start();
			                        // Grants the key in row nRowIndex; the SDK reports the outcome
			                        // through onGrantCallback.
			                        YaoShiBao.getGrantObj().grant((Owner_key) listItem.get(nRowIndex).get("key"), lTel, YbsbActivity.this);

								}
							});
							dialog.setNegativeButton("取消",new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
							dialog.show();
						} else {
							Toast.makeText(YbsbActivity.this, "授权失败，钥匙有效期失效", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception ee) {
						System.out.println("授权时出现错误");
					}
				}
			});	
						
			// The grant button appears only when the row's visitor value prints as "1" and the
			// application's getQyTkpwd setting equals "是"; visitor rows, which store 0, never show
			// it.
			String strPwd = listItem.get(position).get("visitor").toString();
			if(strPwd.equals("1") && myApp.getQyTkpwd().equals("是")){
				grantButton.setVisibility(View.VISIBLE);
			}else{
				grantButton.setVisibility(View.GONE);
			}
			
			return view;
		}
	}
}

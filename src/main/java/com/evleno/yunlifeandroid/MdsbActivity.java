/*
 * Lists the door keys stored in the local mdkey table and opens Bluetooth door locks through the
 * MiaodouKeyAgent SDK. onCreate reads the start extras, sets up the list and registers this
 * activity as the SDK listener, then calls ListZl, which reads the table on a worker thread and
 * posts message 1. On the main thread, message 1 copies the rows into the adapter's list, and
 * StartMiaodou turns each row into a virtual key in MiaodouKeyAgent.keyList before posting message
 * 3, which can open a door automatically. SDK callbacks drive the rotating door view and clear
 * isOpening, and a successful open plays a sound and posts a record to the server.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hzblzx.miaodou.sdk.MiaodouKeyAgent;
import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.BigSurprise;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class MdsbActivity extends Activity implements MDActionListener , XListView.IXListViewListener {

	MyApplication myApp;
	/**
	 * Index into listItem of the row whose reorder dialog is open; the dialog's buttons read it
	 * when they are clicked.
	 */
	int nCurrentRow;
	/**
	 * "1" asks for one automatic openDoor once keys are loaded; it is reset to "0" after that
	 * first use, and defaults to "0" when the extra is absent.
	 */
	String strStartAction;
	/**
	 * strPid and strLockName are set by a row's open button and read later by SaveDooropen;
	 * strDoorRb is the suffix of the title text.
	 */
	String strPid,strLockName,strDoorRb;

	/**
	 * listItem backs the adapter and is changed only in mHandler on the main thread; listItemPage
	 * is filled by ListZl's worker thread and copied over in message 1, so the adapter never sees
	 * a half-filled list.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();

	JSONArray jsonArrayKey;

	XListView listViewZl;
	MyAdapter listItemAdapter;

	private View mDoorOpenView;

	protected String mKeyName;
	/**
	 * True from openDoor until a success, failure or stop clears it; the rotate animation restarts
	 * itself only while this is true.
	 */
	protected boolean isOpening;
	private DoorRotateHandler mRotateHandler;
	/**
	 * Message codes understood by DoorRotateHandler.
	 */
	public static final int ROTATE_START = 100;
	public static final int ROTATE_STOP = 200;
	/**
	 * Message codes: 1 means the key list loaded, 2 means loading failed, 3 means the keys were
	 * handed to the SDK.
	 */
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdsb);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}

		mRotateHandler = new DoorRotateHandler(this);

		myApp = (MyApplication) getApplication();

        Bundle bundle = this.getIntent().getExtras();
        strStartAction = bundle.getString("StartAction");
        strDoorRb = bundle.getString("DoorRb");
		// Missing extras fall back to no automatic open and to the default label.
		if (strStartAction == null) strStartAction = "0";
		if (strDoorRb == null) strDoorRb = "门禁";
		
		strPid = "";
		strLockName = "";

		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		textTitle.setText("麦为"+strDoorRb);

		ImageButton imageButtonLeft= (ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton imageButtonRight= (ImageButton)findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("HelpFile", "helpmdsb.jpg");
				intent.putExtras(bundle);
				intent.setClass(MdsbActivity.this, HelpActivity.class);
				startActivityForResult(intent, 101);
			}
		});

		// Row views bind the lockname, bz and rqend map keys; bz and rqend are display strings
		// built in ListZl.
		listItemAdapter = new MyAdapter(
				this,
				listItem,
				R.layout.itemmdsb,
				new String[] { "lockname", "bz", "rqend" },
				new int[] { R.id.textViewItemMc, R.id.textViewItemBz, R.id.textViewItemRq });

		mDoorOpenView = findViewById(R.id.door_open_view);
		mDoorOpenView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while opening only clears the flag, which ends the animation loop at its
				// next end; it does not cancel the SDK scan already started.
				if (!isOpening) {
					openDoor();
				}else {
					isOpening = false;
				}
			}
		});
		isOpening = false;
		mDoorOpenView.setDrawingCacheEnabled(true);

		// Created on the main thread, so the worker thread's results, toasts and list changes all
		// run on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					listItem.clear();
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
	                listViewZl.stopRefresh();
	                listViewZl.setRefreshTime((new JspCalendar()).getDateTime());
					// Runs after every reload, so the SDK key list always matches the rows just
					// shown.
					StartMiaodou();
					break;
				case 2:
					Toast.makeText(MdsbActivity.this,"获取钥匙失败，请重试!", Toast.LENGTH_LONG).show();
					listViewZl.stopRefresh();
					break;
				case 3:
					// Automatic opening needs at least one loaded key; with none, strStartAction
					// stays "1" for a later reload.
					if (listItem.size() < 1) break;
					if (strStartAction.equals("1")) {
						strStartAction = "0";
						openDoor();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		listViewZl = (XListView) findViewById(R.id.listViewZl);
		listViewZl.setPullLoadEnable(false);
		listViewZl.setPullRefreshEnable(true);
		listViewZl.setXListViewListener(this);
		listViewZl.setAdapter(listItemAdapter);
		listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {
				// XListView counts its header as position 0, so tapping the first key gives
				// position 1 and index 0.
				int index = position - 1;
				if ( index < listItem.size()) {
					nCurrentRow = index;
					XksoftAlertDialog dialog = new XksoftAlertDialog(MdsbActivity.this, R.layout.view_sortdialog).builder();
					dialog.setPositiveButton("调上", new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	String id = listItem.get(nCurrentRow).get("id").toString();
				        	int vsh = Integer.parseInt(listItem.get(nCurrentRow).get("vsh").toString());
				        	// vsh is the sort order and 0 is the top. Moving the row at vsh 3 up
				        	// first pushes the row at vsh 2 to 3, then sets this row, found by id,
				        	// to 2. Updating by id first would give two rows vsh 2, and the second
				        	// statement would then move both.
				        	if (vsh > 0) {
								SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
								db.execSQL("update mdkey set vsh=vsh+1 where vsh="+Integer.toString(vsh-1));
								db.execSQL("update mdkey set vsh=vsh-1 where id="+id);
								db.close();
								ListZl();
				        	}
				        }
					});
					dialog.setNegativeButton("调下", new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	String id = listItem.get(nCurrentRow).get("id").toString();
				        	int vsh = Integer.parseInt(listItem.get(nCurrentRow).get("vsh").toString());
							SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
							// Mirror of moving up. The row at vsh+1 drops by one before this row
							// rises by one, so the two rows swap places.
							db.execSQL("update mdkey set vsh=vsh-1 where vsh="+Integer.toString(vsh+1));
							db.execSQL("update mdkey set vsh=vsh+1 where id="+id);
							db.close();
							ListZl();
				        }
					});
					dialog.setCancelButton("取  消", null);
					dialog.show();
				}
				else {
					System.out.println("found index>size error");
				}
		  }
		});

	    // The SDK is set up before ListZl so that StartMiaodou can fill keyList once the rows
	    // arrive.
	    MiaodouKeyAgent.init(this);
	    MiaodouKeyAgent.registerBluetooth(this);
	    MiaodouKeyAgent.setMDActionListener(this);
	    MiaodouKeyAgent.setNeedSensor(false);

	    MiaodouKeyAgent.keyList = new ArrayList<MDVirtualKey>();
		ListZl();

	    //检测开门红包
	    if (myApp.getnOpenDoorGold() > 0) {
		    XksoftBagDialog xdialog = new XksoftBagDialog(MdsbActivity.this).builder();
		    xdialog.setPositiveButton(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
					Intent intentRb = new Intent();
					Bundle bundleRb = new Bundle();
					bundleRb.putString("YzbagId", myApp.getOpenDoorRedbagId());
					intentRb.putExtras(bundleRb);
					intentRb.setClass(MdsbActivity.this, BrowRedbagActivity.class);
					startActivity(intentRb);
		        }
		    });
		    xdialog.setNegativeButton(null);
		    xdialog.show();
	    }	    
	}

    /*
     * 门禁转轮
     */
    private void startRotateDoorOpenView() {
        // Clearing first keeps animations from stacking. onAnimationEnd re-posts ROTATE_START,
        // which gives a spin loop that lasts as long as isOpening stays true.
        stopRotateDoorSwitchView();
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.door_open_rotate_anim);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isOpening) {
                    mRotateHandler.sendEmptyMessage(ROTATE_START);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mDoorOpenView.startAnimation(rotateAnim);
    }

    private void stopRotateDoorSwitchView() {
        mDoorOpenView.clearAnimation();
    }
    /*
     * 设备搜索的回调
     */
    @Override
    public void scaningDevices() {
        /*
         * 开始搜索设备，可以显示等待界面
         */
        mRotateHandler.sendEmptyMessage(ROTATE_START);
    }
    /*
     * 发现可用设备
     */
    @Override
    public void findAvaliableKey(MDVirtualKey key) {
        // Each key the scan reports is opened at once.
        MiaodouKeyAgent.openDoor(key);
    }
    /*
     * 全完完成后的回调，会在上面回调的基础上加上操作的钥匙的信息
     */
    @Override
    public void onComplete(int type, MDVirtualKey key) {
        // Only type 1008 is handled here; every other completion type leaves isOpening unchanged.
        switch (type) {
        case 1008:// 开门成功
            openSuccess();
            Toast.makeText(MdsbActivity.this, key.name+"---开门成功", Toast.LENGTH_SHORT).show();
            break;
         default:
            break;
        }
    }

    /*
     * 具体的错误回调
     */
    @Override
    public void onError(int type, int errorCode) {
        /*
         * type 暂时可以忽略
         */
        switch (errorCode) {
        // Error codes are grouped by how they are handled: -2003 shows the no-device toast, -2001,
        // -2002, -2004 and -2005 show the retry toast, 0, -2006 and -2007 fail silently, and -2009
        // shows its own toast. All of these clear isOpening.
        case -2003:
            noAvaliableDevice();
            break;
        case -2001:
        case -2002:
        case -2004:
        case -2005:
            openFailure(true);
            break;
        case -2009:
        	isOpening = false;
			Toast.makeText(MdsbActivity.this, "没有发现蓝牙门禁设备", Toast.LENGTH_LONG).show();
            break;
        case 0:
        case -2006:
        case -2007:
            openFailure(false);
            break;
        default:
            break;
        }

    }

	public void openDoor() {
        // The flag is set before scanning so that scaningDevices' animation keeps looping.
        isOpening = true;
        MiaodouKeyAgent.scanDevices();
    }


    private void openSuccess() {
        // 成功后的UI展示，一般是提示声音
        showOpenSuccess();
        isOpening = false;
    }

    /**
     * SupNetMsg only decides whether the failure toast is shown; the flag is cleared in either
     * case.
     */
    public void openFailure(boolean SupNetMsg) {
        // 开门失败后的UI展示
    	if (SupNetMsg) showOpenFailure();
        isOpening = false;
    }

    @SuppressWarnings("unused")
	private void openInvalid() {
        // 开门无权限的处理
        showOpenInvalid();
        isOpening = false;
    }
    
    /**
     * 未扫描到钥匙
     */
    private void noAvaliableDevice() {
        // 开门失败UI
        isOpening = false;
        UiKitUtil.showShortToast(this, getString(R.string.no_available_device));
    }

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a destroyed
     * activity alive; messages that arrive after it is collected are dropped.
     */
    private static class DoorRotateHandler extends Handler {

        private final WeakReference<MdsbActivity> doorFragmentReference;

        public DoorRotateHandler(MdsbActivity fragment) {
            doorFragmentReference = new WeakReference<MdsbActivity>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MdsbActivity fragment = doorFragmentReference.get();
            if (fragment == null) return;

            switch (msg.what) {
            case ROTATE_START:
                fragment.startRotateDoorOpenView();
                break;
            case ROTATE_STOP:
                // Stops the loop: the running animation ends and is not restarted.
                fragment.isOpening = false;
            break;
            }
        }
    }
	
    //刷新本页数据
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the rows from the database; the handler's message 1 or 2 ends
		// the refresh state.
		ListZl();
	}
	@Override
	public void onLoadMore() {}
	
	/**
	 * Count and items are read straight from the outer listItem, the same list passed to the
	 * superclass.
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
	    public View getView(int position, View view, ViewGroup parent) {

			view = super.getView(position, view, parent); // 为什么在外面调用? 因为里面还得套用父类的功能.
			
			Button button = (Button) view.findViewById(R.id.buttonOpen);
			// The tag carries the row position to the click handler. A non-focusable button leaves
			// the row itself clickable for the reorder dialog.
			button.setTag(position);
			button.setFocusable(false);
			button.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idx = Integer.parseInt(v.getTag().toString());
					strPid = listItem.get(idx).get("pid").toString();
					strLockName = listItem.get(idx).get("lockname").toString();					
					String yzbh = listItem.get(idx).get("yzbh").toString();
					String lockname = listItem.get(idx).get("lockname").toString();
					String community = listItem.get(idx).get("community").toString();
					String keyid = listItem.get(idx).get("keyid").toString();
					String rqend = listItem.get(idx).get("rqend2").toString();
			        String rqnow= (new JspCalendar()).getDate();
			        // An empty expiry counts as valid. Otherwise compareRq is true only when the
			        // expiry date is strictly after today, so a key that expires today is rejected
			        // and one that expires tomorrow is accepted.
			        boolean nRet = (rqend.equals("")) || compareRq(rqend, rqnow);
					if (nRet) {
						Toast.makeText(MdsbActivity.this,"正在开门中...!", Toast.LENGTH_SHORT).show();
			            //空的自定义钥匙，需要直接传入钥匙相关的信息
						MiaodouKeyAgent.openDoor(MdsbActivity.this, yzbh, lockname, community, keyid);
					}
					else {
						Toast.makeText(MdsbActivity.this,"开门失败，钥匙有效期失效", Toast.LENGTH_SHORT).show();
					}
				}
			});

	        return view;
	    }
	    
		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	//加载门禁钥匙列表
	public void ListZl() {
		new Thread(){
			public void run(){
				try {
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
					Cursor cursor;
					// Ordering by vsh makes the list follow the manual reordering done in the item
					// dialog.
					cursor = db.rawQuery("select id,building,unit,pid,rqend,lockname,community,keyid,yzbh,vsh from mdkey order by vsh", null);
					// Cleared and filled on this worker thread; the main thread reads it only
					// after message 1 arrives.
					listItemPage.clear();
					cursor.moveToFirst();
					while(!cursor.isAfterLast()) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", cursor.getString(0));
						map.put("building", cursor.getString(1));
						map.put("unit", cursor.getString(2));
						map.put("pid", cursor.getString(3));
						// rqend carries a display prefix, while rqend2 keeps the raw date for the
						// expiry check.
						map.put("rqend", "有效期:"+cursor.getString(4));
						map.put("rqend2", cursor.getString(4));
						map.put("lockname", cursor.getString(5));
						map.put("community", cursor.getString(6));
						map.put("keyid", cursor.getString(7));
						map.put("yzbh", cursor.getString(8));
						// Stored as an Integer; the reorder handlers parse it back from toString.
						map.put("vsh", cursor.getInt(9));
						// Builds the subtitle from building and unit, for example "3栋2单元".
						map.put("bz", cursor.getString(1)+"栋"+cursor.getString(2)+"单元");
						listItemPage.add(map);
						cursor.moveToNext();
					}
					cursor.close();
					db.close();
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
        		}
			}
		}.start();
	}
	
	public void StartMiaodou() {
		try {
	        List<MDVirtualKey> vKeys = new ArrayList<MDVirtualKey>();
			// Every key is built before keyList is touched, so an exception partway leaves the old
			// keyList in place and message 3 is not sent.
			for(int i=0;i<listItem.size();i++){ 
				HashMap<String, Object> map = listItem.get(i); 
		        MDVirtualKey vKey=MiaodouKeyAgent.makeVirtualKey(this, map.get("yzbh").toString(), map.get("lockname").toString(), map.get("community").toString(), map.get("keyid").toString()); 
		        vKeys.add(vKey); 
			}
			MiaodouKeyAgent.keyList.clear();
			MiaodouKeyAgent.keyList.addAll(vKeys);
			mHandler.sendEmptyMessage(3);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the agent registered in onCreate.
        MiaodouKeyAgent.unregisterMiaodouAgent();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent status-bar bit and keeps the other window flags.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Expects yyyy-MM-dd strings and compares them at midnight. It returns true only if rq1 is
	 * later than rq2. If a parse fails, that Calendar keeps the current instant it got from
	 * getInstance.
	 */
	public boolean compareRq(String rq1,String rq2) {
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Calendar c1=Calendar.getInstance();
		Calendar c2=Calendar.getInstance();
		boolean bRet = true;
		try {
			c1.setTime(formatter.parse(rq1 + " 00:00:00"));
			c2.setTime(formatter.parse(rq2 + " 00:00:00"));
		} catch (ParseException e) {
			System.err.println("格式不正确");
		}

	  /**
	   * 
	   * compareTo 比较日期大小
	   */
		int result=c1.compareTo(c2);
		bRet = true;
		// Equal or earlier dates both give false.
		if (result==0) bRet = false;
		else if (result<0) bRet = false;
		return bRet;
	}

    protected void playTips() {
        // Plays the device's default notification sound.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(this, notification);
        r.play();
    }

    protected void showOpenSuccess() {
        // 播放提示音
        playTips();
        // A successful open is also recorded on the server.
        SaveDooropen();
    }
    protected void showOpenFailure() {
    	UiKitUtil.showShortToast(this, R.string.open_fail_retry);
    }
    protected void showOpenInvalid() {
        String keyString = mKeyName;
        // A null key name is shown as an empty prefix before the message.
        if (keyString == null) {
            keyString = "";
        }
        UiKitUtil.showShortToast(this, keyString + getString(R.string.open_invalid));
    }
    private void SaveDooropen() {
		// Nothing is recorded when no user is logged in.
		if (myApp.getLoginBh().equals("") ) return;

		//记录开门记录
		new Thread(){
			public void run(){
				try {
					BasicNameValuePair bp1 = new BasicNameValuePair("loginbh", myApp.getLoginBh());
					BasicNameValuePair bp2 = new BasicNameValuePair("plotbh", myApp.getPlotBh());
					BasicNameValuePair bp3 = new BasicNameValuePair("housebh", myApp.getHouseBh());
					BasicNameValuePair bp4 = new BasicNameValuePair("sbid", strPid);
					BasicNameValuePair bp5 = new BasicNameValuePair("sbmc", strLockName);
					BasicNameValuePair bp6 = new BasicNameValuePair("loginname", myApp.getLoginName());
					BasicNameValuePair bp7 = new BasicNameValuePair("devrb", "妙兜");
					BasicNameValuePair bp8 = new BasicNameValuePair("rb", strDoorRb);

					// Only the pairs added to params are sent in the form body.
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(bp1);
					params.add(bp2);
					params.add(bp3);
					params.add(bp4);
					params.add(bp5);
					// A UTF-8 form POST to the server's save action, run off the main thread;
					// errors are only printed.
					String url = myApp.getServerIp()+ "/mjrzAction!mobileSave.action";
					HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					HttpPost post = new HttpPost(url);
					post.setEntity(entity);
					org.apache.http.client.HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					HttpEntity resEntity = response.getEntity();
					String result = EntityUtils.toString(resEntity, HTTP.UTF_8);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
    }

	/**
	 * Required by MDActionListener; these events are ignored here.
	 */
	@Override
	public void onDisconnect() {
	}

	@Override
	public void onOpendoorGetSurpirsed(List<BigSurprise> list) {
	}

	@Override
	public void onError(int type, int errorCode, MDVirtualKey key) {
	}
}

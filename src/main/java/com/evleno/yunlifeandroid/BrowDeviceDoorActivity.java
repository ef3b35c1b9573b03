/*
 * Shows one door-lock device passed in through intent extras, lets the user send a password to
 * open it, rename it or move it to another room, and shows lock results that arrive by broadcast.
 * onCreate reads the extras into the str* fields, wires the views and registers MessageReceiver,
 * which onDestroy must unregister. Network calls run on background threads and report back only
 * through integer codes sent to mHandler, which turns them into label updates or error toasts on
 * the main thread. Both back paths return RESULT_OK once an open command has been sent.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;

public class BrowDeviceDoorActivity extends Activity {
    MyApplication myApp;
    LinearLayout layoutAd;
    LinearLayout layoutWait;
    TextView textViewStatus;
    TextView textTitle;
    private Handler mHandler;
    String strSbid;
    String strType="";
    String strBrand;
    /**
     * Holds the status passed in the "Status" extra; the receiver updates only the label, never
     * this field.
     */
    String strStatus="";
    String strSbmc;
    String strExtra="";
    String strRoomId;
    String strRoomMc;
    TextView textViewArea;
    Button buttonAction;
    Button buttonClose;
    Button buttonOpen;
    EditText editTextKey;
    PopupWindow popupWindow;
    /**
     * Set by ControlSb before its thread starts, so it stays true even if the send later fails;
     * the back handler then reports RESULT_OK.
     */
    boolean bSet=false;
    private MessageReceiver mMessageReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_device_door);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        myApp = (MyApplication)this.getApplication();
        Intent currentIntent = this.getIntent();
        // Every field below is taken from these extras, so the starting activity must supply Sbid,
        // Brand, Type, Extra, Name, RoomId, RoomMc and Status.
        Bundle data=currentIntent.getExtras();
        strSbid=data.getString("Sbid");
        strBrand=data.getString("Brand");
        strType=data.getString("Type");
        strExtra=data.getString("Extra");
        strSbmc=data.getString("Name");
        strRoomId=data.getString("RoomId");
        strRoomMc=data.getString("RoomMc");
        textTitle=(TextView)findViewById(R.id.textTitle);
        textTitle.setText(data.getString("Name"));
        editTextKey=(EditText)findViewById(R.id.editTextKey);


        // Created on the main thread with no looper argument, so it binds to the main looper.
        // Worker threads can send codes here and the views are then changed on the UI thread. Code
        // 1 is handled the same as 2 but is never sent by the code here.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        textViewStatus.setText("状态:"+strStatus);
                        break;
                    case 2:
                        textViewStatus.setText("状态:"+strStatus);
                        break;
                    case 91:
                        //获取设备属性错误
                        Toast.makeText(BrowDeviceDoorActivity.this, "获取设备属性时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 92:
                        //设置布防属性错误
                        Toast.makeText(BrowDeviceDoorActivity.this, "设置布防属性时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 13:
                        textViewArea.setText("区域:"+strRoomMc);
                        break;
                    case 14:
                        Toast.makeText(BrowDeviceDoorActivity.this, "设置区域时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        textTitle.setText(strSbmc);
                        break;
                    case 16:
                        Toast.makeText(BrowDeviceDoorActivity.this, "设置名称时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                // Unmatched codes such as any besides those listed fall through the default and
                // reach only the base handler.
                super.handleMessage(msg);
            }
        };
        layoutAd = (LinearLayout)findViewById(R.id.layoutAd);
        ViewGroup.LayoutParams ps=layoutAd.getLayoutParams();
        // Height is the screen width in dp divided by 1.8286, times the scale, truncated to int.
        // For example, width 360 and scale 2.0 give 360/1.8286 ≈ 196.9, then about 393.7, stored
        // as 393.
        ps.height=(int)(((double)myApp.getiScreenWidthDpi()/1.8286)*(double)myApp.getfScreenScale());
        layoutAd.setLayoutParams(ps);
        layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
        ImageButton imageButtonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the caller something may have changed only when a lock command was sent;
                // otherwise the result stays at the default.
                if (bSet)
                    setResult(Activity.RESULT_OK);
                BrowDeviceDoorActivity.this.finish(); // back button
            }
        });
        ImageButton imageButtonRight=(ImageButton)findViewById(R.id.imageButtonRight);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses any popup still open before inflating a new one, so at most one menu
                // exists at a time.
                if(popupWindow!=null){
                    popupWindow.dismiss();
                    popupWindow=null;
                }
                DisplayMetrics metric = new DisplayMetrics();
                BrowDeviceDoorActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
                float density  = metric.density;
                View popupWindowView = getLayoutInflater().inflate(R.layout.popmenudevice, null, false);
                // Sizes are in dp converted to pixels; at density 3.0 the popup is 390 by 300 px
                // and drops 21 px below the button.
                popupWindow = new PopupWindow(popupWindowView,(int) (130 * density),(int)(100 * density) , true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(v,0,(int) (7 * density));
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();
                LinearLayout ll_areayz=(LinearLayout)popupWindowView.findViewById(R.id.menuArea);
                ll_areayz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent=new Intent();
                        intent.setClass(BrowDeviceDoorActivity.this, YzareaActivity.class);
                        // Request code 101 is the only one onActivityResult acts on, so changing
                        // it here means changing it there too.
                        BrowDeviceDoorActivity.this.startActivityForResult(intent, 101);
                    }
                });
                LinearLayout ll_nameyz=(LinearLayout)popupWindowView.findViewById(R.id.menuName);
                ll_nameyz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        XksoftAlertDialog dialog = new XksoftAlertDialog(BrowDeviceDoorActivity.this,R.layout.view_finddialog)
                                .builder();
                        final View dialogView = dialog.getDialogView();
                        EditText editFind=(EditText)dialogView.findViewById(R.id.editFind);
                        editFind.setText(strSbmc);
                        dialog.setTitle("请输入设备名称");
                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText et=(EditText)dialogView.findViewById(R.id.editFind);
                                // strSbmc is overwritten before the network call. If the call
                                // fails, the field keeps the new name while the title keeps the
                                // old one.
                                strSbmc=et.getText().toString();
                                BrowDeviceDoorActivity.this.SetDeviceName(strSbmc);
                            }
                        });
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        dialog.show();

                    }
                });
            }
        });
        textViewArea=(TextView)findViewById(R.id.textViewArea);
        textViewArea.setText("区域:"+strRoomMc);
        textViewStatus=(TextView)findViewById(R.id.textViewStatus);
        textViewStatus.setText("状态:"+data.getString("Status"));
        strStatus=data.getString("Status");
        buttonOpen=(Button)findViewById(R.id.buttonOpen);
        buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strkey=editTextKey.getText().toString().trim();
                // The key is trimmed first, so input of only spaces also counts as empty and
                // nothing is sent.
                if (strkey.equals("")){
                    XksoftAlertDialog xksoftAlertDialog=new XksoftAlertDialog(BrowDeviceDoorActivity.this).builder()
                            .setTitle("提示").setMsg("密码不能为空")
                            .setPositiveButton("确定",null);
                    xksoftAlertDialog.show();
                    return;
                }
                ControlSb(strkey);
            }
        });
        registerMessageReceiver();
    }
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears just the translucent-status bit and leaves the other window flags as they
        // are.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    /**
     * Action and extra key that MessageReceiver matches; a sender must use both for the label to
     * change.
     */
    public static final String DEVICE_DATA_ACTION = "com.evleno.yunlifeandroid.DEVICE_TYPE70_DATA";
    public static final String KEY_DATA = "Data";
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEVICE_DATA_ACTION.equals(intent.getAction())) {
                String data = intent.getStringExtra(KEY_DATA);
                String strResult="";
                // Known codes map to a status text and most also to a toast; code 30 only updates
                // the label. Any other value leaves strResult empty, so the label shows just the
                // prefix.
                if (data.equals("1")){
                    Toast.makeText(BrowDeviceDoorActivity.this, "开锁成功!", Toast.LENGTH_LONG).show();
                    strResult="解锁";
                }else if (data.equals("2")){
                    Toast.makeText(BrowDeviceDoorActivity.this, "上锁成功!", Toast.LENGTH_LONG).show();
                    strResult="上锁";
                }else if (data.equals("30")){
                    strResult="密码开锁";
                }else if (data.equals("144")){
                    Toast.makeText(BrowDeviceDoorActivity.this, "密码验证成功!", Toast.LENGTH_LONG).show();
                    strResult="密码验证成功";
                }else if (data.equals("145")){
                    Toast.makeText(BrowDeviceDoorActivity.this, "密码验证失败!", Toast.LENGTH_LONG).show();
                    strResult="密码验证失败";
                }
                textViewStatus.setText("状态:"+strResult);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate; removing either side breaks the pairing.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    private void ControlSb(final String pwd){
        // Marked before the brand check, so the caller sees RESULT_OK even when the brand does not
        // match and nothing is sent.
        bSet=true;
        new Thread(){
            public void run(){
                try{
                    // Only this brand gets a command. For any other brand the thread sends no
                    // handler message, so the UI shows no feedback at all.
                    if (strBrand.equals("物联")){
                        int len=pwd.length();
                        String slen="";
                        // Lengths 10 to 15 become one letter, j through o, and any other length is
                        // written in decimal. A 6-character key "123456" builds "96123456", and a
                        // 12-character key builds "9l" followed by the key.
                        if (len==10)
                            slen="j";
                        else if (len==11)
                            slen="k";
                        else if (len==12)
                            slen="l";
                        else if (len==13)
                            slen="m";
                        else if (len==14)
                            slen="n";
                        else if (len==15)
                            slen="o";
                        else
                            slen=Integer.toString(len);
                        String str70="9"+slen+pwd;
                        NetSDK.sendControlDevMsg(myApp.getWlGwId(), strSbid, "14", strType, str70);
                        // Code 2 resets the label to strStatus, the status from the intent. It can
                        // overwrite a result the receiver has already shown if the broadcast
                        // arrives first.
                        mHandler.sendEmptyMessage(2);
                    }
                }catch(Exception ex){
                    mHandler.sendEmptyMessage(92);
                }
            }
        }.start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the area picker started with code 101 is handled. A cancel
        // leaves the room fields unchanged.
        if (resultCode == RESULT_OK && requestCode==101){
            Bundle bd=data.getExtras();
            strRoomMc=bd.getString("RoomMc");
            strRoomId=bd.getString("RoomId");
            SetDeviceArea(strRoomId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void SetDeviceArea(final String roomId){
        new Thread(){
            public void run(){
                try{
                    // Sends the current name with the new room, so the device name set earlier is
                    // kept when only the area changes.
                    NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null,strSbmc, null, roomId, "14", null, null, null);
                    mHandler.sendEmptyMessage(13);
                }catch(Exception ex){
                    mHandler.sendEmptyMessage(14);
                }
            }
        }.start();
    }
    private void SetDeviceName(final String sbmc){
        new Thread(){
            public void run(){
                try{
                    // Mirrors SetDeviceArea: it sends the new name with the current strRoomId so
                    // the room is kept.
                    NetSDK.sendSetDevMsg(myApp.getWlGwId(), "2", strSbid, null,sbmc, null, strRoomId, "14", null, null, null);
                    mHandler.sendEmptyMessage(15);
                }catch(Exception ex){
                    mHandler.sendEmptyMessage(16);
                }
            }
        }.start();
    }
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only affects ordered broadcasts; normal ones are delivered to every
        // matching receiver regardless.
        filter.setPriority(1000);
        filter.addAction(DEVICE_DATA_ACTION);
        // From API 33 an exported flag is required; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }
    }

	@Override
	public void onBackPressed() {
		// The system back key leaves the way the title bar's back button does.
		findViewById(R.id.imageButtonLeft).performClick();
	}
}

/*
 * Splash screen shown at launch: it shows an optional ad image from the server, brings the local
 * SQLite database up to the current schema, and then, after three seconds or a tap, moves on. The
 * schema version is kept as a string under "createdb" in the "evleno" preferences. createDB builds
 * every table in its final shape and writes "16", while updateDB walks older versions forward one
 * step at a time. The timer thread and the image tap both post message 1 to a main-thread Handler,
 * which opens the agreement dialog when "showguide" is "0" and otherwise opens the login screen
 * with the push payload. Storage permission is requested on API 23 and above, and the rest of the
 * flow does not wait for the answer.
 */
package com.evleno.yunlifeandroid;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FirstActivity extends Activity {
    /**
     * Application object that supplies the server address, the database path and exitApp.
     */
    MyApplication myApp;
    private Handler mHandler;

    /**
     * One-shot timer that ends the splash wait. It is cancelled both when the first message 1 is
     * handled and in onDestroy.
     */
    private Timer mTimerMsg;
    private TimerTask mTimerTaskMsg;

    ImageView imagePhoto;

    /**
     * Current schema version as a decimal string. updateDB advances it block by block so that each
     * later block sees the new value.
     */
    private String strCreateDB;
    /**
     * "0" (the default when the key is absent) sends the user to the agreement dialog instead of
     * straight to login.
     */
    private String strShowGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first);

        myApp=(MyApplication)this.getApplication();

        imagePhoto=(ImageView)this.findViewById(R.id.imagePhoto);

        // The "evleno" preferences hold the schema version ("createdb"), the guide flag and the
        // ad image name.
        SharedPreferences sp = getSharedPreferences("evleno", this.MODE_PRIVATE);
        String strFirstAd = sp.getString("FirstAd", "");
        strCreateDB =  sp.getString("createdb", "0");
        strShowGuide =  sp.getString("showguide", "0");

        // An empty name means no ad is set, so the image view keeps whatever the layout gives it.
        // Otherwise the picture is loaded from serverIp + "/sysphoto/" + name.
        if (!strFirstAd.equals("")) {
            Glide.with(FirstActivity.this).load(myApp.getServerIp()+"/sysphoto/"+strFirstAd).into(imagePhoto);
        }

        // "0" is the default when nothing has been stored, which means a fresh install, so the
        // full schema is built. Any other value is migrated instead: a stored "3", for example,
        // runs updateDB's steps 3→4 through 15→16.
        if (strCreateDB.equals("0")){
            createDB();
        }else{
            updateDB();
        }

        // The Handler is created on the main thread during onCreate, so handleMessage, and with it
        // the dialog or the activity start, runs on the UI thread even when the message comes from
        // the timer's own thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The first of the tap and the timer ends the wait; the other must not open a second screen.
                    mTimerMsg.cancel();
                    removeMessages(1);
                    if (strShowGuide.equals("0")) {
                        showGuideActivity();
                    }else{
                        showLoginActivity();
                    }
                }
                super.handleMessage(msg);

            }
        };

        // A tap skips the rest of the wait by posting the same message the timer would post.
        imagePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mHandler.sendEmptyMessage(1);
            }
        });


        mTimerMsg = new Timer();
        mTimerTaskMsg =  new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        } ;
        // Fires once, 3000 ms after onCreate.
        mTimerMsg.schedule(mTimerTaskMsg, 3*1000);

        // Runs while the timer is counting. Navigation does not depend on the permission result.
        CheckPermission();
    }

    //判断数据库是不是最新
    public void updateDB(){
        SQLiteDatabase db;
        String strSql;

        // Each block checks the version left by the one before it, so one call chains from the
        // stored version up to "16"; a stored "14", for example, runs only the 14 and 15 blocks. A
        // block writes its new version only after its SQL succeeds, so if a statement throws, that
        // block's version is never saved.
        if (strCreateDB.equals("1")){
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
            // ADD COLUMN with a default gives existing cart rows an empty sellermc.
            db.execSQL("ALTER TABLE cart ADD sellermc VARCHAR(100) default ''");
            db.close();
            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","2");
            editor.commit();
            strCreateDB="2";
        }
        if (strCreateDB.equals("2")){
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
            db.execSQL("ALTER TABLE cart ADD qsje numeric(18,2) default 0");
            db.execSQL("ALTER TABLE cart ADD yfje numeric(18,2) default 0");
            // Existing rows are also set to 0 explicitly after the two columns are added.
            db.execSQL("update cart set qsje=0,yfje=0");
            db.close();
            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","3");
            editor.commit();
            strCreateDB="3";
        }
        //新增tkkey和mdkey表
        if (strCreateDB.equals("3")){
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // tkkey is created here without yzbh, doorbh or devtype. Those columns come in the 4,
            // 12 and 15 steps, so a migrated table ends with the same columns as the one createDB
            // builds.
            strSql = "create table tkkey(";
            strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
            strSql = strSql + "building varchar(20),";
            strSql = strSql + "unit varchar(20),";
            strSql = strSql + "dtbh varchar(20),";
            strSql = strSql + "devsn varchar(50),";
            strSql = strSql + "devmac varchar(50),";
            strSql = strSql + "floor varchar(256),";
            strSql = strSql + "ekey varchar(100),";
            strSql = strSql + "rqend varchar(20))";
            db.execSQL(strSql);

            // mdkey starts without yzbh and vsh; the 4 and 7 steps add them.
            strSql = "create table mdkey(";
            strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
            strSql = strSql + "building varchar(20),";
            strSql = strSql + "unit varchar(20),";
            strSql = strSql + "pid varchar(20),";
            strSql = strSql + "lockname varchar(50),";
            strSql = strSql + "community varchar(50),";
            strSql = strSql + "keyid varchar(500),";
            strSql = strSql + "rqend varchar(20))";
            db.execSQL(strSql);
            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","4");
            editor.commit();
            strCreateDB="4";
        }
        if (strCreateDB.equals("4")){
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // Both key tables get yzbh, and the updates below fill existing rows with an empty
            // string, since these columns have no default.
            db.execSQL("ALTER TABLE mdkey ADD yzbh varchar(20)");
            db.execSQL("ALTER TABLE tkkey ADD yzbh varchar(20)");
            db.execSQL("update mdkey set yzbh=''");
            db.execSQL("update tkkey set yzbh=''");
            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","5");
            editor.commit();
            strCreateDB="5";
        }
        //推送通知升级
        if (strCreateDB.equals("5")){
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            db.execSQL("ALTER TABLE pushmsg ADD rb varchar(50) default ''");
            // Every existing push message gets the fixed label given by the escaped string as its
            // rb value. New rows get '' from the column default.
            db.execSQL("update pushmsg set rb='\u751f\u6d3b\u901a\u77e5'");
            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","6");
            editor.commit();
            strCreateDB="6";
        }
        //推送通知附件升级
        if (strCreateDB.equals("6")){
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // Columns for push-message attachments, set to empty for existing rows.
            db.execSQL("ALTER TABLE pushmsg ADD extrarb varchar(50) default ''");
            db.execSQL("ALTER TABLE pushmsg ADD extra varchar(256) default ''");
            db.execSQL("update pushmsg set extrarb='',extra=''");
            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","7");
            editor.commit();
            strCreateDB="7";
        }
        if (strCreateDB.equals("7")) {
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // vsh is seeded from each row's own id, so migrated rows start with distinct values.
            // Tables built by createDB default vsh to 0.
            strSql = "ALTER TABLE mdkey add vsh int default 0";
            db.execSQL(strSql);
            strSql = "update mdkey set vsh=id";
            db.execSQL(strSql);

            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","8");
            editor.commit();
            strCreateDB="8";
        }
        //新增zgkey表
        if (strCreateDB.equals("8")) {
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // zgkey is created here without devtype, doorbh or rssi; the 9, 12 and 14 steps add
            // them.
            strSql = "create table zgkey(";
            strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
            strSql = strSql + "yzbh varchar(20),";
            strSql = strSql + "building varchar(20),";
            strSql = strSql + "unit varchar(20),";
            strSql = strSql + "lockname varchar(50),";
            strSql = strSql + "devsn varchar(50),";
            strSql = strSql + "devmac varchar(50),";
            strSql = strSql + "ekey varchar(100),";
            strSql = strSql + "rqend varchar(20))";
            db.execSQL(strSql);

            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","9");
            editor.commit();
            strCreateDB="9";
        }
        if (strCreateDB.equals("9")) {
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            strSql = "ALTER TABLE zgkey add devtype varchar(10)";
            db.execSQL(strSql);
            // Existing zgkey rows are tagged devtype '2'. The column itself has no default.
            strSql = "update zgkey set devtype='2'";
            db.execSQL(strSql);

            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","10");
            editor.commit();
            strCreateDB="10";
        }
        //视频机
        if (strCreateDB.equals("10")) {
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // spkey starts without MacAddress or rqend; the 13 step adds them.
            strSql = "create table spkey(";
            strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
            strSql = strSql + "yzbh varchar(20),";
            strSql = strSql + "LocalDirectory varchar(50),";
            strSql = strSql + "DeviceName varchar(100),";
            strSql = strSql + "DevDigest varchar(100),";
            strSql = strSql + "AppDigest varchar(100))";
            db.execSQL(strSql);

            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","11");
            editor.commit();
            strCreateDB="11";
        }
        //购物车升级
        if (strCreateDB.equals("11")) {
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // Two cart columns that the update below sets to empty for rows already stored.
            strSql = "ALTER TABLE cart add sx_1 varchar(50)";
            db.execSQL(strSql);
            strSql = "ALTER TABLE cart add sx_2 varchar(50)";
            db.execSQL(strSql);
            strSql = "update cart set sx_1='',sx_2=''";
            db.execSQL(strSql);

            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","12");
            editor.commit();
            strCreateDB="12";
        }
        //门口机
        if (strCreateDB.equals("12")) {
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // doorbh is added to both tkkey and zgkey in one step, and the whole step is recorded
            // as a single version.
            strSql = "ALTER TABLE tkkey add doorbh varchar(20)";
            db.execSQL(strSql);
            strSql = "ALTER TABLE zgkey add doorbh varchar(20)";
            db.execSQL(strSql);
            strSql = "update tkkey set doorbh=''";
            db.execSQL(strSql);
            strSql = "update zgkey set doorbh=''";
            db.execSQL(strSql);

            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","13");
            editor.commit();
            strCreateDB="13";
        }
        if (strCreateDB.equals("13")) {
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // Two spkey columns, both set to empty strings for existing rows.
            strSql = "ALTER TABLE spkey add MacAddress varchar(50)";
            db.execSQL(strSql);
            strSql = "ALTER TABLE spkey add rqend varchar(20)";
            db.execSQL(strSql);
            strSql = "update spkey set MacAddress='',rqend=''";
            db.execSQL(strSql);

            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","14");
            editor.commit();
            strCreateDB="14";
        }
        //rssi
        if (strCreateDB.equals("14")) {
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // rssi is added to zgkey and set to empty for existing rows.
            strSql = "ALTER TABLE zgkey add rssi varchar(20)";
            db.execSQL(strSql);
            strSql = "update zgkey set rssi=''";
            db.execSQL(strSql);

            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","15");
            editor.commit();
            strCreateDB="15";
        }
        //devtype
        if (strCreateDB.equals("15")) {
            db=SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

            // This is the last step. "16" is also the value createDB writes, so a new step needs a
            // block here that raises the version and the matching column in createDB with that
            // same higher version.
            strSql = "ALTER TABLE tkkey add devtype varchar(20)";
            db.execSQL(strSql);
            strSql = "update tkkey set devtype=''";
            db.execSQL(strSql);

            db.close();

            SharedPreferences.Editor editor = getSharedPreferences("evleno", this.MODE_PRIVATE).edit();
            editor.putString("createdb","16");
            editor.commit();
            strCreateDB="16";
        }
    }

    public void createDB() {
        SQLiteDatabase db;
        String strSql;

        // Opens or creates the file at the path given by myApp. The statements below have no IF
        // NOT EXISTS, so this runs only when "createdb" is "0"; on an existing schema the first
        // CREATE would throw.
        db = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
        /*
        	wzbh		物资编号
	        wzmc		物资名称
	        gg					规格
	        dw				单位
	        sl				数量
	        dj					单价
	        weight			净重
	        photo					物资照片
	        xz				限重
	        xm1				物资说明
         */

        strSql = "create table cart(";
        strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
        strSql = strSql + "sellerbh varchar(20),";
        strSql = strSql + "sellermc varchar(100),";
        strSql = strSql + "wzbh VARCHAR(20),";
        strSql = strSql + "wzmc VARCHAR(100),";
        strSql = strSql + "gg varchar(100),";
        strSql = strSql + "dw varchar(50),";
        strSql = strSql + "sl INTEGER,";
        strSql = strSql + "dj NUMERIC(18,2) default 0,";
        strSql = strSql + "je NUMERIC(18,2) default 0,";
        strSql = strSql + "xz INTEGER,";
        strSql = strSql + "photo VARCHAR(50),";
        strSql = strSql + "weight NUMERIC(18,2) default 0,";
        strSql = strSql + "qsje numeric(18,2) default 0,";
        strSql = strSql + "yfje numeric(18,2) default 0,";
        strSql = strSql + "sx_1 varchar(50),";
        strSql = strSql + "sx_2 varchar(50),";
        strSql = strSql + "xm1 VARCHAR(100),";
        strSql = strSql + "xm2 VARCHAR(100))";
        // The cart columns match the result of the 1, 2 and 11 migration steps.
        db.execSQL(strSql);

        /*
     	rq		接收时间
     	message		消息内容
         */
        strSql = "create table pushmsg(";
        strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
        strSql = strSql + "rb varchar(50) default '',";
        strSql = strSql + "rq varchar(20),";
        strSql = strSql + "message VARCHAR(500),";
        strSql = strSql + "extrarb varchar(50) default '',";
        strSql = strSql + "extra varchar(256) default '',";
        strSql = strSql + "flagread int,";
        strSql = strSql + "xm1 VARCHAR(100),";
        strSql = strSql + "xm2 VARCHAR(100))";
        // pushmsg already includes rb, extrarb and extra, which the 5 and 6 steps add to older
        // databases.
        db.execSQL(strSql);

        strSql = "create table tkkey(";
        strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
        strSql = strSql + "yzbh varchar(20),";
        strSql = strSql + "building varchar(20),";
        strSql = strSql + "unit varchar(20),";
        strSql = strSql + "dtbh varchar(20),";
        strSql = strSql + "devsn varchar(50),";
        strSql = strSql + "devmac varchar(50),";
        strSql = strSql + "devtype varchar(20),";
        strSql = strSql + "floor varchar(256),";
        strSql = strSql + "ekey varchar(100),";
        strSql = strSql + "rqend varchar(20),";
        strSql = strSql + "doorbh varchar(20))";
        // tkkey already includes yzbh, devtype and doorbh, so it matches a table migrated up to
        // version 16.
        db.execSQL(strSql);

        strSql = "create table mdkey(";
        strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
        strSql = strSql + "yzbh varchar(20),";
        strSql = strSql + "building varchar(20),";
        strSql = strSql + "unit varchar(20),";
        strSql = strSql + "pid varchar(20),";
        strSql = strSql + "lockname varchar(50),";
        strSql = strSql + "community varchar(50),";
        strSql = strSql + "keyid varchar(500),";
        strSql = strSql + "rqend varchar(20),";
        strSql = strSql + "vsh int default 0)";
        // vsh defaults to 0 here, while migrated rows were seeded from id.
        db.execSQL(strSql);

        strSql = "create table zgkey(";
        strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
        strSql = strSql + "yzbh varchar(20),";
        strSql = strSql + "building varchar(20),";
        strSql = strSql + "unit varchar(20),";
        strSql = strSql + "lockname varchar(50),";
        strSql = strSql + "devsn varchar(50),";
        strSql = strSql + "devmac varchar(50),";
        strSql = strSql + "devtype varchar(10),";
        strSql = strSql + "ekey varchar(100),";
        strSql = strSql + "rqend varchar(20),";
        strSql = strSql + "doorbh varchar(20),";
        strSql = strSql + "rssi varchar(20))";
        // zgkey includes devtype, doorbh and rssi, which are three separate migration steps on
        // older installs.
        db.execSQL(strSql);

        strSql = "create table spkey(";
        strSql = strSql + "id INTEGER PRIMARY KEY AUTOINCREMENT,";
        strSql = strSql + "yzbh varchar(20),";
        strSql = strSql + "LocalDirectory varchar(50),";
        strSql = strSql + "DeviceName varchar(100),";
        strSql = strSql + "DevDigest varchar(100),";
        strSql = strSql + "AppDigest varchar(100),";
        strSql = strSql + "MacAddress varchar(50),";
        strSql = strSql + "rqend varchar(20))";
        db.execSQL(strSql);

        db.close();
        //设置创建成功
        SharedPreferences.Editor editor = getSharedPreferences("evleno", MODE_PRIVATE).edit();
        // The final version is written only after every table exists, so the next launch's
        // updateDB skips all steps.
        editor.putString("createdb", "16");
        editor.commit();

        System.out.println("create db");
    }

    /**
     * Returns true only when there is an active network, it reports isConnected, and its state is
     * CONNECTED. A null service, a null info or any exception gives false.
     */
    public boolean isOpenNetwork() {
        boolean flag = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo info = connManager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isConnected()) {
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            flag = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    //用户协议
    private void showGuideActivity() {
        // Accepting opens GuideActivity and closes the splash. Rejecting closes it and calls
        // exitApp. The other two buttons open ReadmeActivity with Rb "register" or "private" and
        // leave this dialog and activity underneath.
        final XksoftAgentDialog mDialog = new XksoftAgentDialog(this).builder();

        mDialog.setAgentButton(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FirstActivity.this, GuideActivity.class);
                FirstActivity.this.startActivity(intent);
                FirstActivity.this.finish();
            }
        });
        mDialog.setRejectButton(new View.OnClickListener() {
            public void onClick(View v) {
                FirstActivity.this.finish();
                myApp.exitApp();
            }
        });
        mDialog.setUserButton(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle;
                bundle = new Bundle();

                bundle.putString("Rb", "register");
                intent.putExtras(bundle);
                intent.setClass(FirstActivity.this, ReadmeActivity.class);
                FirstActivity.this.startActivity(intent);
            }
        });
        mDialog.setPrivateButton(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle;
                bundle = new Bundle();

                bundle.putString("Rb", "private");
                intent.putExtras(bundle);
                intent.setClass(FirstActivity.this, ReadmeActivity.class);
                FirstActivity.this.startActivity(intent);
            }
        });
        mDialog.show();
    }

    private void showLoginActivity() {
        //进入登陆界面，并转交推送内容
        Bundle bl= getIntent().getExtras();
        Bundle bundle2 = new Bundle();
        try{
            // Both keys are always put, with "" when absent, so LoginActivity receives a string
            // for each, never a missing key.
            if (bl != null && bl.containsKey(JPushInterface.EXTRA_ALERT)) {
                bundle2.putString(JPushInterface.EXTRA_ALERT, bl.getString(JPushInterface.EXTRA_ALERT));
            }else{
                bundle2.putString(JPushInterface.EXTRA_ALERT, "");
            }

            if (bl != null && bl.containsKey(JPushInterface.EXTRA_EXTRA)) {
                bundle2.putString(JPushInterface.EXTRA_EXTRA, bl.getString(JPushInterface.EXTRA_EXTRA));
            }else{
                bundle2.putString(JPushInterface.EXTRA_EXTRA, "");
            }
        }catch (Exception e){
            // Any failure while reading falls back to empty strings for both keys.
            bundle2.putString(JPushInterface.EXTRA_ALERT, "");
            bundle2.putString(JPushInterface.EXTRA_EXTRA, "");
        }

        Intent intent2 = new Intent();
        intent2.putExtras(bundle2);
        intent2.setClass(FirstActivity.this, LoginActivity.class);
        startActivity(intent2);
        // finish removes the splash from the back stack, so Back on the login screen does not
        // return here.
        finish();
    }


    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
        // OR-ing sets only the translucent-status bit, and AND-ing with its complement clears only
        // that bit; the other window flags stay as they are.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are paired so the push library is told when the activity is active
        // or paused.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed during the three-second wait, for example when the user
        // presses Back, this stops the timer and drops any queued message 1, so no dialog or
        // activity is opened afterwards.
        mTimerMsg.cancel();
        mHandler.removeMessages(1);
        super.onDestroy();
    }

    void CheckPermission(){
        System.out.println("开始授权");
        List<String> permissionList = new ArrayList<String>();

        // Runtime permissions exist from API 23 on. Below that, the manifest grants are used and
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // When write access is missing, read access is requested with it in a single
                // dialog.
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissionList.size() > 0) {
                // 85 is the request code that onRequestPermissionsResult receives back.
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 85);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Prints the same text whatever the request code or grant results are; a denial does not
        // change the splash flow.
        System.out.println("授权成功");
    }

}

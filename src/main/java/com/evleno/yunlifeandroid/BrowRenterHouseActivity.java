/*
 * Shows the details of one rental listing, identified by the "Bh" intent extra. onCreate sizes the
 * photo views from screen values held by the application object, wires the back, dial and order
 * buttons, creates mHandler and finally calls GetDg. GetDg posts the serial to the server on a
 * worker thread and hands the response text to mHandler as message 1, or sends message 2 on an
 * empty body or any exception. On the main thread, message 1 runs ShowDg, which fills text views,
 * amenity icons and Glide photo loads from the JSON and hides the wait layout; message 2 hides it
 * and shows an error toast. strOwnerPhone is the state shared between ShowDg and the dial button.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 浏览租客房源
 * BrowTenantHouse
 */

public class BrowRenterHouseActivity extends Activity {

    /**
     * Application object that supplies screen width and scale, the server base address and the
     * verification flag read by the order button.
     */
    MyApplication myApp;
    /**
     * Created in onCreate before GetDg starts its thread, so the worker always finds a handler to
     * post to.
     */
    private Handler mHandler;

    private static final String TAG = "BrowTenantHouseActivity";

    TextView textTitle;
    /**
     * Wait overlay: made visible in onCreate and hidden either when ShowDg finishes or fails, or
     * when message 2 arrives.
     */
    LinearLayout layoutWait;

    //接收字符串
    String strBh; //编号
    /**
     * Stays the empty string until ShowDg reads the "phone" key; the dial button checks for that
     * empty value.
     */
    String strOwnerPhone; //电话
    String strId; //ID
    //Glide加载文件路径
    String strPhotoZ;
    /**
     * Each strPhotoF field receives the relative path from its photofNFile key, but only when the
     * matching photofN key is non-empty; otherwise it keeps the empty string set in onCreate.
     */
    String strPhotoF1;
    String strPhotoF2;
    String strPhotoF3;
    String strPhotoF4;
    String strPhotoF5;
    String strPhotoF6;
    String strPhotoF7;
    String strPhotoF8;

    //Glide加载照片
    ImageView imagePhotoZ;
    /**
     * Side photo views; any whose JSON key is empty is set to GONE in ShowDg.
     */
    ImageView imagePhotoF1;
    ImageView imagePhotoF2;
    ImageView imagePhotoF3;
    ImageView imagePhotoF4;
    ImageView imagePhotoF5;
    ImageView imagePhotoF6;
    ImageView imagePhotoF7;
    ImageView imagePhotoF8;
    Button buttonTel;
    Button buttonBuy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_renterhouse);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so status bar tinting is limited to
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysTitle);
        }
        myApp = (MyApplication) this.getApplication();
        // getExtras returns null when the launching intent carries no extras, so callers must
        // always supply "Bh" or the next line throws.
        Bundle bundle = getIntent().getExtras();
        strBh = bundle.getString("Bh");

        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("房屋资料");
        layoutWait = (LinearLayout) findViewById(R.id.layoutWait);
        // The overlay covers the page while the request is in flight, so half-filled fields are
        // not seen.
        layoutWait.setVisibility(View.VISIBLE);

        //Glide照片
        imagePhotoZ = (ImageView) findViewById(R.id.imagePhotoZ);
        imagePhotoF1 = (ImageView) findViewById(R.id.imagePhotoF1);
        imagePhotoF2 = (ImageView) findViewById(R.id.imagePhotoF2);
        imagePhotoF3 = (ImageView) findViewById(R.id.imagePhotoF3);
        imagePhotoF4 = (ImageView) findViewById(R.id.imagePhotoF4);
        imagePhotoF5 = (ImageView) findViewById(R.id.imagePhotoF5);
        imagePhotoF6 = (ImageView) findViewById(R.id.imagePhotoF6);
        imagePhotoF7 = (ImageView) findViewById(R.id.imagePhotoF7);
        imagePhotoF8 = (ImageView) findViewById(R.id.imagePhotoF8);
        //设置Glide照片高度
        ViewGroup.LayoutParams parmsZ = imagePhotoZ.getLayoutParams();
        // Main photo height is screen width times scale, truncated to int: for example a width of
        // 360 and a scale of 0.75 give 270.
        parmsZ.height = (int)(myApp.getiScreenWidthDpi() * myApp.getfScreenScale());
        imagePhotoZ.setLayoutParams(parmsZ);
        ViewGroup.LayoutParams parmsF = imagePhotoF1.getLayoutParams();
        // Side photos are 30 units narrower before scaling: (360 − 30) × 0.75 = 247.5, cast to
        // 247. The one LayoutParams object taken from imagePhotoF1 is then set on all eight side
        // views, so F2 to F8 take F1's params, and any later change to parmsF applies to each of
        // them.
        parmsF.height = (int)(((myApp.getiScreenWidthDpi()-30) * myApp.getfScreenScale()));
        imagePhotoF1.setLayoutParams(parmsF);
        imagePhotoF2.setLayoutParams(parmsF);
        imagePhotoF3.setLayoutParams(parmsF);
        imagePhotoF4.setLayoutParams(parmsF);
        imagePhotoF5.setLayoutParams(parmsF);
        imagePhotoF6.setLayoutParams(parmsF);
        imagePhotoF7.setLayoutParams(parmsF);
        imagePhotoF8.setLayoutParams(parmsF);
        //Glide字符串初始化
        strPhotoZ = "";
        strPhotoF1 = "";
        strPhotoF2 = "";
        strPhotoF3 = "";
        strPhotoF4 = "";
        strPhotoF5 = "";
        strPhotoF6 = "";
        strPhotoF7 = "";
        strPhotoF8 = "";
        strOwnerPhone = "";

        //返回按钮
        ImageButton imgReturn = (ImageButton) findViewById(R.id.imageButtonLeft);
        imgReturn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //线程封装消息对象回传
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        break;
                    case 1: //加载房源资料
                        // msg.obj is the non-empty response body that GetDg put there.
                        ShowDg(msg.obj.toString());
                        break;
                    case 2:
                        // Code 2 covers both an empty response body and any exception thrown while
                        // sending the request.
                        layoutWait.setVisibility(View.GONE);
                        Toast.makeText(BrowRenterHouseActivity.this, "获取资料时出现错误", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        //拨打电话
        buttonTel = (Button)findViewById(R.id.buttonTel);
        buttonTel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // strOwnerPhone is "" until ShowDg assigns it from the "phone" key.
                if (strOwnerPhone.equals("")) {
                    new XksoftAlertDialog(BrowRenterHouseActivity.this).builder().setTitle("提示").setMsg("电话号码为空无法拔号").setPositiveButton("确定", null).show();
                } else {
                    Intent intPhone = new Intent();
                    intPhone.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    intPhone.setData(Uri.parse("tel:" + strOwnerPhone));
                    startActivity(intPhone);
                }
            }
        });

        //下单，需已认证
        buttonBuy = (Button)findViewById(R.id.buttonBuy);
        buttonBuy.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must equal "是" exactly; any other value, empty included, shows the
                // dialog instead of opening the order screen.
                if (!myApp.getFlagCheck().equals("是")) {
                    new XksoftAlertDialog(BrowRenterHouseActivity.this).builder()
                            .setTitle("提示")
                            .setMsg("请先到【我的】->【个人资料】中完善信息，并认证通过!")
                            .setPositiveButton("确定", null)
                            .show();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The order screen receives the same serial this screen was opened with.
                    bundle.putString("Bh",strBh);
                    intent.putExtras(bundle);
                    intent.setClass(BrowRenterHouseActivity.this,OrderActivity.class);
                    startActivity(intent);
                }
            }
        });

        //加载房源资料
        GetDg(strBh);

    }

    //设置沉浸
    private void setTranslucentStatus(boolean on) {
        // Turning the flag on ORs its bit into the window flags, and turning it off clears only
        // that bit with AND NOT, so other window flags stay as they were.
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

    //
    //线程获取房源资料
    //
    public void GetDg(final String bh) {
        // Each call starts its own thread because Android does not allow network requests on the
        // main thread.
        new Thread() {
            public void run() {
                String strReturn = "";
                try {
                    //传递返回查询参数
                    NameValuePair pair = new BasicNameValuePair("serial", bh);
                    // 生成请求URL
                    List<NameValuePair> pairList = new ArrayList<>();
                    pairList.add(pair);
                    String url = myApp.getServerIp()+"/houseAction!mobileGetDgBySerial.action";
                    // Builds a UTF-8 form body, "serial=<bh>", so the URL itself carries no
                    // parameters.
                    UrlEncodedFormEntity requestHttpEntity = new UrlEncodedFormEntity(pairList, "UTF-8");
                    // URL使用基本URL即可，其中不需要加参数
                    HttpPost httpPost = new HttpPost(url);
                    // 将请求实体设置到httpPost对象中
                    httpPost.setEntity(requestHttpEntity);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(httpPost);
                    // The body is read as UTF-8 text, and only its emptiness chooses between
                    // message 1 and message 2.
                    strReturn = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    if (!strReturn.equals("")){
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = strReturn;
                        //发出消息
                        mHandler.sendMessage(msg);
                    }else{
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                }
            };
        }.start();
    }

    //
    //显示房源资料
    //
    private void ShowDg(final String resultData) {
        // Any missing key or malformed JSON jumps straight to the catch. Fields after that
        // point keep their layout defaults; the catch hides layoutWait and shows an error.
        try {
            JSONObject json = new JSONObject(resultData);
            //业主信息
            strOwnerPhone = json.getString("phone");
            strId = json.getString("id");
            //房源基本信息
            TextView textViewMc = (TextView) findViewById(R.id.textViewMc);
            // Listing name and page title are plotmc and bh joined with no separator.
            textViewMc.setText(json.getString("plotmc")+json.getString("bh"));
            textTitle.setText(json.getString("plotmc")+json.getString("bh"));

            TextView textViewJe = (TextView) findViewById(R.id.textViewJe);
            textViewJe.setText(json.getString("jes"));
            TextView textViewJeType = (TextView) findViewById(R.id.textViewJeType);
            // An empty jetype falls back to a per-month label; otherwise its value follows "元/",
            // so a value of X gives "元/X".
            if (json.getString("jetype").equals("")) {
                textViewJeType.setText("元/月");
            }else{
                textViewJeType.setText("元/"+json.getString("jetype"));
            }

            TextView textViewAddress = (TextView) findViewById(R.id.textViewAddress);
            textViewAddress.setText(json.getString("address"));
            TextView textViewMz = (TextView) findViewById(R.id.textViewMz);
            // These fields get a label prefix; area also gets the m² suffix, so "mzz" = 80 shows
            // "面积：80m²".
            textViewMz.setText("面积：" + json.getString("mzz") + "m²");
            TextView textViewLx = (TextView) findViewById(R.id.textViewLx);
            textViewLx.setText("类型：" + json.getString("lx"));
            TextView textViewHx = (TextView) findViewById(R.id.textViewHx);
            textViewHx.setText("户型：" + json.getString("hx"));
            TextView textViewZxjb = (TextView) findViewById(R.id.textViewZxjb);
            textViewZxjb.setText("装修：" + json.getString("zxjb"));
            TextView textViewTrait = (TextView) findViewById(R.id.textViewTrait);
            textViewTrait.setText("特点：" + json.getString("trait"));
            TextView textViewBz = (TextView) findViewById(R.id.textViewBz);
            textViewBz.setText(json.getString("bz"));


            //房源配置
            ImageButton buttonPz_Bed = (ImageButton) findViewById(R.id.buttonPz_bed);
            ImageButton buttonPz_TV = (ImageButton) findViewById(R.id.buttonPz_tv);
            ImageButton buttonPz_Air = (ImageButton) findViewById(R.id.buttonPz_air);
            ImageButton buttonPz_Net = (ImageButton) findViewById(R.id.buttonPz_net);
            ImageButton buttonPz_Ice = (ImageButton) findViewById(R.id.buttonPz_ice);
            ImageButton buttonPz_Hot = (ImageButton) findViewById(R.id.buttonPz_hot);
            ImageButton buttonPz_Cabinet = (ImageButton) findViewById(R.id.buttonPz_cabinet);
            ImageButton buttonPz_Wash = (ImageButton) findViewById(R.id.buttonPz_wash);
            ImageButton buttonPz_Cook = (ImageButton) findViewById(R.id.buttonPz_cook);
            ImageButton buttonPz_Sofa = (ImageButton) findViewById(R.id.buttonPz_sofa);
            ImageButton buttonPz_Heater = (ImageButton) findViewById(R.id.buttonPz_heater);
            ImageButton buttonPz_WC = (ImageButton) findViewById(R.id.buttonPz_wc);

            // Each of the twelve amenity keys uses one pattern: an exact "是" sets tag "1" and the
            // blue icon, and any other value sets tag "0" and the gray icon.
            if (json.getString("pzbed").equals("是")) {
                buttonPz_Bed.setTag("1");
                buttonPz_Bed.setBackgroundResource(R.drawable.bed_blue);
            } else {
                buttonPz_Bed.setTag(("0"));
                buttonPz_Bed.setBackgroundResource(R.drawable.bed_gray);
            }
            if (json.getString("pzair").equals("是")) {
                buttonPz_Air.setTag("1");
                buttonPz_Air.setBackgroundResource(R.drawable.air_blue);
            } else {
                buttonPz_Air.setTag(("0"));
                buttonPz_Air.setBackgroundResource(R.drawable.air_gray);
            }
            if (json.getString("pztv").equals("是")) {
                buttonPz_TV.setTag("1");
                buttonPz_TV.setBackgroundResource(R.drawable.tv_blue);
            } else {
                buttonPz_TV.setTag(("0"));
                buttonPz_TV.setBackgroundResource(R.drawable.tv_gray);
            }
            if (json.getString("pzwash").equals("是")) {
                buttonPz_Wash.setTag("1");
                buttonPz_Wash.setBackgroundResource(R.drawable.wash_blue);
            } else {
                buttonPz_Wash.setTag(("0"));
                buttonPz_Wash.setBackgroundResource(R.drawable.wash_gray);
            }
            if (json.getString("pznet").equals("是")) {
                buttonPz_Net.setTag("1");
                buttonPz_Net.setBackgroundResource(R.drawable.net_blue);
            } else {
                buttonPz_Net.setTag(("0"));
                buttonPz_Net.setBackgroundResource(R.drawable.net_gray);
            }
            if (json.getString("pzice").equals("是")) {
                buttonPz_Ice.setTag("1");
                buttonPz_Ice.setBackgroundResource(R.drawable.ice_blue);
            } else {
                buttonPz_Ice.setTag(("0"));
                buttonPz_Ice.setBackgroundResource(R.drawable.ice_gray);
            }
            if (json.getString("pzsofa").equals("是")) {
                buttonPz_Sofa.setTag("1");
                buttonPz_Sofa.setBackgroundResource(R.drawable.sofa_blue);
            } else {
                buttonPz_Sofa.setTag(("0"));
                buttonPz_Sofa.setBackgroundResource(R.drawable.sofa_gray);
            }
            if (json.getString("pzheater").equals("是")) {
                buttonPz_Heater.setTag("1");
                buttonPz_Heater.setBackgroundResource(R.drawable.heater_blue);
            } else {
                buttonPz_Heater.setTag(("0"));
                buttonPz_Heater.setBackgroundResource(R.drawable.heater_gray);
            }
            if (json.getString("pzhot").equals("是")) {
                buttonPz_Hot.setTag("1");
                buttonPz_Hot.setBackgroundResource(R.drawable.hot_blue);
            } else {
                buttonPz_Hot.setTag(("0"));
                buttonPz_Hot.setBackgroundResource(R.drawable.hot_gray);
            }
            if (json.getString("pzcabinet").equals("是")) {
                buttonPz_Cabinet.setTag("1");
                buttonPz_Cabinet.setBackgroundResource(R.drawable.cabinet_blue);
            } else {
                buttonPz_Cabinet.setTag(("0"));
                buttonPz_Cabinet.setBackgroundResource(R.drawable.cabinet_gray);
            }
            if (json.getString("pzcook").equals("是")) {
                buttonPz_Cook.setTag("1");
                buttonPz_Cook.setBackgroundResource(R.drawable.cook_blue);
            } else {
                buttonPz_Cook.setTag(("0"));
                buttonPz_Cook.setBackgroundResource(R.drawable.cook_gray);
            }
            if (json.getString("pzwc").equals("是")) {
                buttonPz_WC.setTag("1");
                buttonPz_WC.setBackgroundResource(R.drawable.wc_blue);
            } else {
                buttonPz_WC.setTag(("0"));
                buttonPz_WC.setBackgroundResource(R.drawable.wc_gray);
            }

            //加载Glide图片
            if (!json.getString("photo").equals("")) {
                strPhotoZ = json.getString("photoFile"); //文件路径
                Glide.with(this).load(myApp.getServerIp()+json.getString("photoFile")).into(imagePhotoZ);
            }else{
                imagePhotoZ.setVisibility(View.GONE);
            }

            // The same rule holds for side photos 1 to 8: photofN decides whether the photo is
            // shown, and photofNFile gives the path that is added to the server base.
            if (!json.getString("photof1").equals("")) {
                strPhotoF1 = json.getString("photof1File"); //文件路径
                Glide.with(this).load(myApp.getServerIp()+json.getString("photof1File")).into(imagePhotoF1);
            }else{
                imagePhotoF1.setVisibility(View.GONE);
            }
            if (!json.getString("photof2").equals("")) {
                strPhotoF2 = json.getString("photof2File"); //文件路径
                Glide.with(this).load(myApp.getServerIp()+json.getString("photof2File")).into(imagePhotoF2);
            }else{
                imagePhotoF2.setVisibility(View.GONE);
            }
            if (!json.getString("photof3").equals("")) {
                strPhotoF3 = json.getString("photof3File"); //文件路径
                Glide.with(this).load(myApp.getServerIp()+json.getString("photof3File")).into(imagePhotoF3);
            }else{
                imagePhotoF3.setVisibility(View.GONE);
            }
            if (!json.getString("photof4").equals("")) {
                strPhotoF4 = json.getString("photof4File"); //文件路径
                Glide.with(this).load(myApp.getServerIp()+json.getString("photof4File")).into(imagePhotoF4);
            }else{
                imagePhotoF4.setVisibility(View.GONE);
            }
            if (!json.getString("photof5").equals("")) {
                strPhotoF5 = json.getString("photof5File"); //文件路径
                Glide.with(this).load(myApp.getServerIp()+json.getString("photof5File")).into(imagePhotoF5);
            }else{
                imagePhotoF5.setVisibility(View.GONE);
            }
            if (!json.getString("photof6").equals("")) {
                strPhotoF6 = json.getString("photof6File"); //文件路径
                Glide.with(this).load(myApp.getServerIp()+json.getString("photof6File")).into(imagePhotoF6);
            }else{
                imagePhotoF6.setVisibility(View.GONE);
            }
            if (!json.getString("photof7").equals("")) {
                strPhotoF7 = json.getString("photof7File"); //文件路径
                Glide.with(this).load(myApp.getServerIp()+json.getString("photof7File")).into(imagePhotoF7);
            }else{
                imagePhotoF7.setVisibility(View.GONE);
            }
            if (!json.getString("photof8").equals("")) {
                strPhotoF8 = json.getString("photof8File"); //文件路径
                Glide.with(this).load(myApp.getServerIp()+json.getString("photof8File")).into(imagePhotoF8);
            }else{
                imagePhotoF8.setVisibility(View.GONE);
            }

            //显示页面
            layoutWait.setVisibility(View.GONE);

        } catch (Exception e) {
            // The catch also covers views filled before the failure, so the page can show partly
            // filled data under the toast.
            layoutWait.setVisibility(View.GONE);
            Toast.makeText(BrowRenterHouseActivity.this, "获取资料时出现错误", Toast.LENGTH_LONG).show();
        }
    }
}

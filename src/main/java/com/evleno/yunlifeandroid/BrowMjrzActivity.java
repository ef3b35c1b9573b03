/*
 * Shows one door-access record, chosen by the "Id" extra, together with its photo. onCreate gives
 * the photo view a provisional height and creates a main-thread Handler, then calls GetDg. GetDg
 * posts the id to the server on a worker thread. It sends the response text back as message 1, or
 * signals failure as message 2. ShowDg then fills the text fields from the JSON and loads the
 * photo with Glide, resizing the view to the image's aspect ratio. Handler codes 3 and 4 cover a
 * deletion outcome: returning "Rb" "1" to the caller, or showing an error.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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
 * 门禁出入记录
 */
public class BrowMjrzActivity extends Activity {
    /**
     * Supplies the server address and the screen metrics used to size the photo.
     */
    MyApplication myApp;
    ImageButton buttonRight;
    ImageView imgPhoto;
    /**
     * Holds the resolved photo address, so the Glide callback can load the same image a second
     * time into the view.
     */
    String strPhotoFile;
    LinearLayout layoutBar;
    /**
     * Record id taken from the "Id" extra and sent to the server by GetDg.
     */
    String strId;

    private Handler mHandler;
    PopupWindow popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_mjrz);
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysTitle);//通知栏所需颜色
        }

        myApp=(MyApplication)this.getApplication();
        Bundle b=this.getIntent().getExtras();
        strId=b.getString("Id");

        ((TextView)findViewById(R.id.textTitle)).setText("门禁记录");
        imgPhoto=(ImageView)findViewById(R.id.imagePhoto);
        ViewGroup.LayoutParams photoParams=imgPhoto.getLayoutParams();
        // Provisional height until the real image ratio is known, e.g. a screen width of 360 at
        // scale 3.0 gives (int)(360*0.7*3.0) = 756.
        photoParams.height=(int)(myApp.getiScreenWidthDpi()*0.7*myApp.getfScreenScale());
        imgPhoto.setLayoutParams(photoParams);

        ((ImageButton)findViewById(R.id.imageButtonLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created on the main thread, so messages posted by the GetDg worker run here and may
        // touch views. It must exist before GetDg runs, which is why GetDg is called last.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // msg.obj is the raw JSON text returned by the server.
                        ShowDg(msg.obj.toString());
                        break;
                    case 2:
                        Toast.makeText(BrowMjrzActivity.this,"获取资料时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        // Returns RESULT_OK with "Rb" "1" to the caller and closes this screen.
                        Intent intent=new Intent();
                        Bundle b=new Bundle();
                        b.putString("Rb", "1");
                        intent.putExtras(b);
                        BrowMjrzActivity.this.setResult(RESULT_OK,intent);
                        finish();
                        break;
                    case 4:
                        Toast.makeText(BrowMjrzActivity.this,"删除资料时出现错误!", Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        GetDg(strId);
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

    /**
     * Runs the request on its own thread because Android forbids network calls on the main thread.
     * The id is sent as a UTF-8 form field to the server address plus the action path. A non-empty
     * body goes to the Handler as message 1. An empty body or any exception sends message 2, so
     * the user sees the same error either way.
     */
    public void GetDg(final String id){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    BasicNameValuePair param1=new BasicNameValuePair("id",id);
                    List<NameValuePair> param=new ArrayList<NameValuePair>();
                    param.add(param1);

                    String strUrl=myApp.getServerIp()+"/mjrzAction!mobileGetDg.action";
                    HttpEntity entity=new UrlEncodedFormEntity(param, HTTP.UTF_8);
                    HttpPost request=new HttpPost(strUrl);
                    request.setEntity(entity);
                    HttpClient client=new DefaultHttpClient();
                    HttpResponse response=client.execute(request);

                    // The body is decoded as UTF-8 before the empty check, so a response with no
                    // content counts as a failure.
                    String strInfo=EntityUtils.toString(response.getEntity(),"UTF-8");

                    if (!strInfo.equals("")) {
                        Message msg=new Message();
                        msg.what=1;
                        msg.obj=strInfo;
                        mHandler.sendMessage(msg);
                    }else{
                        mHandler.sendEmptyMessage(2);
                    }
                }catch(Exception ex){
                    mHandler.sendEmptyMessage(2);
                }
            }
        };
        thread.start();

    }

    /**
     * Must run on the main thread, because it updates views; it is reached through Handler message
     * 1. getString throws if a key is absent, and the catch then ends the method. Fields after the
     * missing key stay unset, and no photo is loaded.
     */
    private void ShowDg(String msgInfo){
        try {
            JSONObject obj = new JSONObject(msgInfo);
            ((TextView)findViewById(R.id.textViewRq)).setText(obj.getString("rq"));
            ((TextView)findViewById(R.id.textViewTenantName)).setText(obj.getString("username"));
            ((TextView)findViewById(R.id.textViewOpenFs)).setText(obj.getString("openfs"));
            ((TextView)findViewById(R.id.textViewPlot)).setText(obj.getString("plotmc"));
            ((TextView)findViewById(R.id.textViewHouse)).setText(obj.getString("housebh"));

            //显示照片
            if (!obj.getString("photo1File").equals("")) {
                // For this one device type, photo1File is used exactly as given. For any other
                // type it is treated as a path and prefixed with the server address.
                if (obj.getString("devrb").equals("全视通")){
                    strPhotoFile = obj.getString("photo1File");
                }else {
                    strPhotoFile = myApp.getServerIp() + obj.getString("photo1File");
                }
                // The first load goes into a SimpleTarget only to learn the image's intrinsic
                // size. Its callback sets the view height, then loads the same address again
                // directly into imgPhoto.
                Glide.with(this)
                        .load(strPhotoFile)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                int iW = drawable.getIntrinsicWidth();
                                int iH = drawable.getIntrinsicHeight();
                                ViewGroup.LayoutParams lp = imgPhoto.getLayoutParams();
                                // Multiplying before dividing keeps integer precision, e.g. a
                                // screen width of 1080 and a 640×480 image give 1080*480/640 =
                                // 810. A drawable with zero intrinsic width would divide by zero
                                // here.
                                lp.height = myApp.getiScreenWidth() * iH / iW;
                                imgPhoto.setLayoutParams(lp);
                                Glide.with(BrowMjrzActivity.this)
                                        .load(strPhotoFile)
                                        .into(imgPhoto);
                            }
                        });

            }

        }catch(Exception ex){}
    }

}

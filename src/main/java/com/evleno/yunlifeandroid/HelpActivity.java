/*
 * Shows one help image from the server, named by the "HelpFile" intent extra and sized to fill the
 * screen width. Glide loads the image once to learn its intrinsic size, sets the view height to
 * keep the aspect ratio, then loads it again into the view. An empty file name loads nothing.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class HelpActivity extends Activity {
    MyApplication myApp;
    String strHelpFile;
    ImageView imageViewAd;
    String strFj_url;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);

            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }

        myApp = (MyApplication) getApplication();
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a "HelpFile" string, because the check below
        // calls `equals` on it directly.
        strHelpFile = extras.getString("HelpFile");

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("帮助指南");

        imageViewAd = (ImageView) findViewById(R.id.imageViewAd);

        ImageButton imgBtnLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });

        if (!strHelpFile.equals("")) {
            // The image comes from the "helpfj" folder under the server address, with the file
            // name appended unchanged.
            strFj_url = myApp.getServerIp()+"/helpfj/"+ strHelpFile;

            Glide.with(this).load(strFj_url).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                    int width = resource.getIntrinsicWidth();
                    int height = resource.getIntrinsicHeight();
                    System.out.println("width:"+width+",height:"+height);
                    ViewGroup.LayoutParams lvp = imageViewAd.getLayoutParams();
                    // Multiplying before dividing keeps integer precision. For example, a screen
                    // width of 1080 with a 600×900 image gives 1080*900/600 = 1620 pixels of
                    // height.
                    lvp.height = myApp.getiScreenWidth() * height / width;
                    imageViewAd.setLayoutParams(lvp);
                    // The second load targets the view itself, so the image is drawn with the
                    // layout height just set.
                    Glide.with(HelpActivity.this).load(strFj_url).into(imageViewAd);
                }
            });
        }
    }

    /**
     * Sets or clears `FLAG_TRANSLUCENT_STATUS` on the window; it is called only on KitKat or
     * later.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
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
}

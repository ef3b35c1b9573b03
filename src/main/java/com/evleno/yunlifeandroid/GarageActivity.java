/*
 * Lists the garage doors bound to the current household and sends open commands for them. `ListZl`
 * fetches the door list on a worker thread into `listItemPage`, then posts message 1 so `mHandler`
 * copies it into `listItem` on the UI thread and refreshes the adapter; a pull-to-refresh runs
 * `ListZl` again. `openDoor` posts a door id and card id on a worker thread and reports success or
 * failure as message 3 or 4. Both of those send `ROTATE_STOP` to `DoorRotateHandler`, which clears
 * `isOpening`. The spinner animation restarts itself after each pass only while `isOpening` is
 * true, so that flag is the state shared by the click handlers, the network threads and the
 * animation.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener so the list can call back into `onRefresh` and `onLoadMore`.
 */
public class GarageActivity extends Activity implements XListView.IXListViewListener {
    MyApplication myApp;
    XListView listViewZl;
    MyAdapter listItemAdapter;
    /**
     * Rows shown by the adapter; each map holds "doorid", "doorname", "cardid" and "physicalno".
     * It is only changed inside `mHandler` case 1, which runs on the UI thread.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Staging list that the `ListZl` worker thread fills; its contents reach `listItem` only when
     * message 1 is handled.
     */
    ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();

    /**
     * Created in `onCreate` on the main thread, so its `handleMessage` runs on the UI thread.
     * Codes: 1 list loaded, 2 list failed, 3 door opened, 4 open failed.
     */
    private Handler mHandler;

    /**
     * Message codes understood by `DoorRotateHandler`; they are distinct from the 1–4 codes used
     * by `mHandler`.
     */
    public static final int ROTATE_START = 100;
    public static final int ROTATE_STOP = 200;
    private View mDoorOpenView;
    /**
     * True from the moment `openDoor` starts until `ROTATE_STOP` is handled or the user taps the
     * spinner again. The animation listener reads it to decide whether to start another pass.
     */
    protected boolean isOpening;
    private DoorRotateHandler mRotateHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_garage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar
            setTranslucentStatus(true);
            // Create tint manager
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // Enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }

        // Created before any listener is set, because the door view click and the animation
        // listener both send to it.
        mRotateHandler = new DoorRotateHandler(this);

        myApp = (MyApplication) getApplication();
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("车库道闸");

        ImageButton imgBtnLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
        imgBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarageActivity.this.finish();
            }
        });

        // The adapter is bound to `listItem`, so replacing that list's contents and calling
        // `notifyDataSetChanged` is enough to redraw. "doorname" maps to the name text and
        // "physicalno" maps to the card text.
        listItemAdapter = new MyAdapter(this,
                listItem,//数据源
                R.layout.itemgarage,//显示布局
                new String[]{"doorname", "physicalno"},
                new int[]{R.id.textViewItemMc, R.id.textViewItemCard});

        mDoorOpenView = findViewById(R.id.door_open_view);
        mDoorOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap, with at least one door loaded, starts the spinner and opens the
                // first door in the list. A tap while a request is pending only clears the flag.
                // The rotation then ends after its current pass, but the request keeps running.
                if (!isOpening) {
                    // With an empty list the tap does nothing and no request is sent.
                    if (listItem.size()>=1){
                        mRotateHandler.sendEmptyMessage(ROTATE_START);
                        String doorId = listItem.get(0).get("doorid").toString();
                        String cardId = listItem.get(0).get("cardid").toString();
                        openDoor(doorId, cardId);
                    }
                } else {
                    isOpening = false;
                }
            }
        });
        isOpening = false;
        mDoorOpenView.setDrawingCacheEnabled(true);

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Swaps the freshly parsed rows in on the UI thread, then ends the
                    // pull-to-refresh header and stamps it with the current time.
                    case 1:
                        listItem.clear();
                        listItem.addAll(listItemPage);
                        listItemAdapter.notifyDataSetChanged();//通知adapter进行数据更新
                        listViewZl.stopRefresh();
                        JspCalendar jc = new JspCalendar();
                        listViewZl.setRefreshTime(jc.getDateTime());
                        break;
                    // Covers both a "false" status and any exception in `ListZl`. The rows already
                    // on screen are kept and only the refresh header is closed.
                    case 2:
                        listViewZl.stopRefresh();
                        Toast toast = Toast.makeText(GarageActivity.this, "获取钥匙失败，请重试!", Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    // Cases 3 and 4 are the results of `openDoor`. `ROTATE_STOP` clears
                    // `isOpening`, so the spinner stops looping after its current pass.
                    case 3:
                        mRotateHandler.sendEmptyMessage(ROTATE_STOP);
                        Toast toast2 = Toast.makeText(GarageActivity.this, "开锁成功!", Toast.LENGTH_LONG);
                        toast2.show();
                        break;
                    case 4:
                        mRotateHandler.sendEmptyMessage(ROTATE_STOP);
                        Toast toast3 = Toast.makeText(GarageActivity.this, "开锁失败!", Toast.LENGTH_LONG);
                        toast3.show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Looked up after `mHandler` exists but before `ListZl` starts. Message 1 and message 2
        // both dereference `listViewZl`, so it must be assigned before the first fetch can
        // complete.
        listViewZl = (XListView) findViewById(R.id.listViewZl);
        // Only pull-to-refresh is switched on, which is why `onLoadMore` has no body.
        listViewZl.setPullLoadEnable(false);
        listViewZl.setPullRefreshEnable(true);
        listViewZl.setXListViewListener(this);
        listViewZl.setAdapter(listItemAdapter);//点击事件listener在adapter中设定

        // Initial load; later loads come only from `onRefresh`.
        ListZl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the entire list; there is no paging.
     */
    public void onRefresh() {
        ListZl();
    }

    public void onLoadMore() {

    }

    /**
     * Called both from the door view and from each row's button. A row button does not send
     * `ROTATE_START`, yet `isOpening` still becomes true, so during such a request a tap on the
     * door view only clears the flag. The result arrives as message 3 or 4.
     */
    public void openDoor(final String doorId, final String cardId) {
        isOpening = true;
        Toast toast = Toast.makeText(GarageActivity.this, "正在开门中...!", Toast.LENGTH_LONG);
        toast.show();

        new Thread() {
            public void run() {
                try {
                    BasicNameValuePair bnv1 = new BasicNameValuePair("doorid", doorId);
                    BasicNameValuePair bnv2 = new BasicNameValuePair("cardid", cardId);
                    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                    parameters.add(bnv1);
                    parameters.add(bnv2);
                    // The door and card are sent as a UTF-8 form body in a POST to the server
                    // address plus the open-door path.
                    String ss = myApp.getServerIp() + "/garageAction!openDoor.action";
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
                    HttpPost post = new HttpPost(ss);
                    post.setEntity(formEntity);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse httpResp = client.execute(post);
                    HttpEntity httpEntity = httpResp.getEntity();
                    String strResult = EntityUtils.toString(httpEntity, "UTF-8");
                    // The reply must be a JSON object with a string "status". Only "true" counts
                    // as success; any other status, a non-JSON body or a network error all end in
                    // message 4.
                    JSONObject schoolList = new JSONObject(strResult);
                    String status = schoolList.getString("status");
                    if (status.equals("true")) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        mHandler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4);
                }
            }
        }.start();

    }

    /**
     * Holds the activity only through a `WeakReference`. If the activity has been collected, its
     * messages are dropped instead of touching views.
     */
    private static class DoorRotateHandler extends Handler {
        private final WeakReference<GarageActivity> doorFragmentReference;

        public DoorRotateHandler(GarageActivity fragment) {
            doorFragmentReference = new WeakReference<GarageActivity>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GarageActivity fragment = doorFragmentReference.get();
            if (fragment == null) {
                return;
            }
            // `ROTATE_START` plays one animation pass. `ROTATE_STOP` only clears the flag and does
            // not clear the animation, so the pass in progress finishes first.
            switch (msg.what) {
                case ROTATE_START:
                    fragment.startRotateDoorOpenView();
                    break;
                case ROTATE_STOP:
                    fragment.isOpening = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears any running animation before starting a new one, so repeated `ROTATE_START` messages
     * never stack passes.
     */
    private void startRotateDoorOpenView() {
        stopRotateDoorSwitchView();
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.door_open_rotate_anim);
        //一次动画执行完后，判断当前是否正在开门，如果正在开门，继续旋转
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each pass that ends while a door is still opening queues another `ROTATE_START`.
                // This gives an endless spin that stops on the first pass ending after `isOpening`
                // turns false.
                if (isOpening) {
                    mRotateHandler.sendEmptyMessage(ROTATE_START);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mDoorOpenView.startAnimation(rotate);
    }

    private void stopRotateDoorSwitchView() {
        mDoorOpenView.clearAnimation();
    }

    /**
     * Inner, non-static adapter that reads `listItem` directly for count and items. This matches
     * the list handed to `super`, because it is the same object.
     */
    public class MyAdapter extends SimpleAdapter { // 自定义adapter，使其能响应点击事件
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to) {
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

        /**
         * Each row's open button stores its position as a tag. It is made non-focusable so the
         * button does not take focus away from the list row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            Button buttonOpen = (Button) v.findViewById(R.id.buttonOpen);
            buttonOpen.setTag(position);
            buttonOpen.setFocusable(false);
            buttonOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read back from the tag at click time. A new listener is
                    // attached on every `getView`, so a recycled view always points at its current
                    // row.
                    int p = Integer.parseInt(view.getTag().toString());
                    String doorId = listItem.get(p).get("doorid").toString();
                    String cardId = listItem.get(p).get("cardid").toString();
                    openDoor(doorId, cardId);
                }
            });

            return v;
        }
    }

    /**
     * Sends the plot and house numbers as raw query parameters in a GET. On the response, a
     * "false" status posts message 2, and any other status must carry a "result" array of doors.
     */
    public void ListZl() {
        new Thread() {
            public void run() {
                try {
                    String ss = myApp.getServerIp() + "/garageAction!queryDoors.action" +
                            "?plotbh=" + myApp.getPlotBh() +
                            "&housebh=" + myApp.getHouseBh();
                    HttpGet get = new HttpGet(ss);
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpResponse httpResp = client.execute(get);
                    HttpEntity httpEntity = httpResp.getEntity();
                    String strResult = EntityUtils.toString(httpEntity, "UTF-8");
                    //解析result
                    JSONObject schoolList = new JSONObject(strResult);
                    String status = schoolList.getString("status");
                    // Cleared before parsing. If parsing fails partway, this list may be left
                    // partial, but message 2 never copies it into `listItem`.
                    listItemPage.clear();
                    if (status.equals("false")) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        JSONArray jsonArray = schoolList.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject myjObject = jsonArray.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("doorid", myjObject.getString("doorId"));
                            map.put("doorname", myjObject.getString("doorName"));
                            map.put("cardid", myjObject.getString("cardId"));
                            // The card number gets a display prefix here, so "physicalno" in
                            // `listItem` is display text rather than the raw value.
                            map.put("physicalno", "卡号:" + myjObject.getString("physicalNo"));
                            listItemPage.add(map);
                        }
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sets or clears `FLAG_TRANSLUCENT_STATUS` on the window attributes and reapplies them;
     * `onCreate` calls it with true only on KitKat or later.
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

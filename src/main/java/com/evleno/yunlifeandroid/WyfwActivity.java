/*
 * Drives a home page inside a support Fragment: a grid of modules supplied by the server, a
 * four-slot ad pager that rotates on a timer, two short item lists, a quick door-key button, and
 * background refresh of local key tables. Network work runs on plain worker threads. They fill
 * shared fields such as strArrayMenu, the staging lists, nPayGold, SQLite tables and preferences,
 * then post integer codes to mHandler. The handler's main-thread switch updates the views.
 * mHandler must be assigned before any worker starts, and the full setup runs once per application
 * session, gated by a flag on MyApplication, while the cached root view keeps the widgets it
 * built.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.yaoshibaosdk.util.YaoShiBao;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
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

/**
 * Workers write fields such as strArrayMenu, nPayGold and the listPage lists, then post a code to
 * mHandler. The views built from those fields are changed inside handleMessage on the main thread.
 */
public class WyfwActivity extends Fragment {

    /**
     * Kept across onCreateView calls so the inflated layout, and everything onActivityCreated
     * attached to it, survives the fragment being shown again. Later setup passes return before
     * rebuilding any views and depend on this cache.
     */
    private View rootView;  //缓存Fragment view
    ImageButton imagePage1,imagePage2;
    LinearLayout linePage1,linePage2;
    MyListView listViewTzgg,listViewSqhd;
    /**
     * Backing lists bound to the two SimpleAdapters. They are changed only in handleMessage, by
     * codes 3 and 5, on the main thread, by copying from the matching listPage staging list.
     */
    ArrayList<HashMap<String, Object>> listTzgg = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> listSqhd = new ArrayList<HashMap<String, Object>>();
    /**
     * Staging lists filled by ListTzgg and ListSqhd on their worker threads. Each holds at most
     * five maps and is copied into its adapter list once the worker posts its success code.
     */
    ArrayList<HashMap<String, Object>> listPageTzgg = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> listPageSqhd = new ArrayList<HashMap<String, Object>>();
    SimpleAdapter listItemAdapterTzgg,listItemAdapterSqhd;
    /**
     * Module grid rows of {display name, target class or URL, drawable name, ad code}. GetMenu
     * blanks all 100 rows before refilling them. SetMenu stops at the first row whose name is
     * empty, so entries must stay contiguous from row 0.
     */
    String[][] strArrayMenu=new String[100][4];
    /**
     * One row per ad slot, AD01 to AD04, holding {bh, click target, photo file, link type}. It is
     * blanked in onActivityCreated before ShowAd runs, so BrowAd finds empty strings rather than
     * nulls for any slot the ad list did not supply.
     */
    String[][] strAd=new String[4][4];
    /**
     * Set by handler codes 1 and 2 once the menu request finishes, whether it succeeded or failed.
     * closeWaitDialog hides the wait layout only after this is true, so a list failure on its own
     * cannot dismiss it.
     */
    boolean bGetMenu;
    /**
     * Set in SetMenu when the grid contains the SfdgActivity or MailActivity module. SetNewFlag
     * checks these flags before it touches buttonSfdg or buttonMail; otherwise those buttons
     * remain unassigned.
     */
    boolean bQxSfdg,bQxMail;
    Button buttonMail,buttonSfdg,buttonAd5,buttonAd6;
    ImageButton buttonMsg;
    MyApplication myApp;
    LinearLayout layoutWait,layoutMain,layoutFirstTzgg;
    private Handler mHandler;
    TextView textTitle,textFirstTzgg;
    private Timer mTimerAd;
    private TimerTask mTimerTaskAd;
    ViewPager viewPagerAd;
    RadioGroup radioGroupAd;
    MyViewPagerAdapter vpAdapterAd;
    ImageView imageViewAd1,imageViewAd2,imageViewAd3,imageViewAd4;

    /**
     * Pages of the ad pager in slot order. Index n in this list matches strAd row n and the
     * indicator dot whose id is n.
     */
    List<View> viewAdPages = new ArrayList<View>();
    /**
     * Gold amount returned by the last payGold request. It is written on the worker thread and
     * read by handler code 8 to build its toast.
     */
    int nPayGold=0;
    /**
     * Date text from JspCalendar, refreshed in onActivityCreated. The key downloads store it as
     * their last download date, and the next pass compares against it to skip a second refresh on
     * the same day.
     */
    String strDate = (new JspCalendar()).getDate();

    /**
     * Returns the cached root view when there is one, first detaching it from its previous parent,
     * because a View that still has a parent cannot be added to the new container. Only the first
     * call inflates the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        //已缓存的view先从原父容器中移除再返回
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }else{
            rootView = inflater.inflate(R.layout.activity_wyfw, null);
        }
        return rootView;
    }

    /**
     * Runs setup in a fixed order: status bar, login check and message icon first. On the first
     * pass of the session it then finds the views, builds the adapters and ad pager, attaches the
     * click listeners and creates mHandler. Last it starts the worker threads for the menu, ads,
     * keys and lists. Later passes refresh only the message icon and return.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // On KitKat and newer the status bar is made translucent or recoloured, and the tint
        // manager paints the SysTitle colour behind it. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintEnabled(true);
            // 使用颜色资源
            tintManager.setStatusBarTintResource(R.color.SysTitle);
        }
        System.out.println("wyfw");

        myApp=(MyApplication)getActivity().getApplication();

        // An empty login number sends the user through restartApplication and skips all setup, so
        // nothing below runs without a login.
        if(myApp.getLoginBh().equals("")){
            myApp.restartApplication();
            return;
        }

        buttonMsg = (ImageButton) getView().findViewById(R.id.imageButtonRight);
        // The message icon shows a dot while at least one push message is pending. This check sits
        // before the one-time guard, so it runs every time the page comes back.
        if(myApp.getiPushMsg()>=1){
            buttonMsg.setImageResource(R.drawable.msgwhitedot);
        }else{
            buttonMsg.setImageResource(R.drawable.msgwhite);
        }

        // The first full setup sets this flag at the end of the method, so every later pass stops
        // here. The views, listeners and timer built earlier stay attached to the cached rootView.
        if(myApp.isShowWyfw()==true){
            return;
        }

        // Blank every ad slot so that a slot with no matching AD code holds empty strings rather
        // than nulls when BrowAd calls isEmpty on it.
        for(int i=0;i<4;i++) {
            strAd[i][0] = "";
            strAd[i][1] = "";
            strAd[i][2] = "";
            strAd[i][3] = "";
        }

        textTitle=(TextView)getView().findViewById(R.id.textTitle);
        textFirstTzgg=(TextView)getView().findViewById(R.id.textFirstTzgg);
        textTitle.setText(myApp.getPlotMc());
        bGetMenu=false;
        layoutWait=(LinearLayout)getView().findViewById(R.id.layoutWait);
        layoutFirstTzgg=(LinearLayout)getView().findViewById(R.id.layoutFirstTzgg);
        layoutMain=(LinearLayout)getView().findViewById(R.id.layoutMain);
        imagePage1=(ImageButton)getView().findViewById(R.id.imageMenu1);
        imagePage2=(ImageButton)getView().findViewById(R.id.imageMenu2);
        linePage1=(LinearLayout)getView().findViewById(R.id.lineMenu1);
        linePage2=(LinearLayout)getView().findViewById(R.id.lineMenu2);

        // Tzgg rows bind the map keys title, rqzd and logo to the item layout. The logo value is a
        // drawable resource id, which SimpleAdapter applies to the ImageView.
        listItemAdapterTzgg = new SimpleAdapter(getActivity(),listTzgg,R.layout.itemtzgg,
                new String[]{"title","rqzd","logo"},
                new int[]{R.id.textViewItemTitle,R.id.textViewItemRqzd,R.id.imageLogo}
        );
        // Sqhd rows show title, rq, address and rqzd. ListSqhd fills exactly these keys plus bh,
        // and the click listener reads bh.
        listItemAdapterSqhd = new SimpleAdapter(getActivity(),listSqhd,R.layout.itemsqhd,
                new String[]{"title","rq","address","rqzd"},
                new int[]{R.id.textViewItemTitle,R.id.textViewItemRq,R.id.textViewItemAddress,R.id.textViewItemRqzd}
        );
        listViewTzgg=(MyListView)getView().findViewById(R.id.listViewTzgg);
        listViewTzgg.setAdapter(listItemAdapterTzgg);
        listViewTzgg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A position at or past the size of the backing list is ignored. Any other click
                // passes that row's bh to the detail activity under the key Bh.
                if(position>=listTzgg.size()){
                    System.out.println("found index>size error");
                    return;
                }
                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putString("Bh",listTzgg.get(position).get("bh").toString());
                intent.putExtras(bundle);

                intent.setClass(getActivity(), BrowTzggActivity.class);
                startActivity(intent);
            }
        });
        listViewSqhd=(MyListView)getView().findViewById(R.id.listViewSqhd);
        listViewSqhd.setAdapter(listItemAdapterSqhd);
        listViewSqhd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(position>=listSqhd.size()){
                    System.out.println("found index>size error");
                    return;
                }
                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putString("Bh",listSqhd.get(position).get("bh").toString());
                intent.putExtras(bundle);

                intent.setClass(getActivity(), BrowSqhdActivity.class);
                startActivity(intent);
            }
        });

        viewPagerAd = (ViewPager)getView().findViewById(R.id.viewPagerAd);
        radioGroupAd = (RadioGroup) getView().findViewById(R.id.adRadioGroup);
        // initViewPagerAd creates the four ImageViews before ShowAd loads images into them, and
        // the pages are added before setAdapter is called. The timer's rotation later reads the
        // adapter count.
        vpAdapterAd = new MyViewPagerAdapter(viewAdPages);

        initViewPagerAd();

        viewPagerAd.setAdapter(vpAdapterAd);
        ViewGroup.LayoutParams para;
        para=viewPagerAd.getLayoutParams();
        // The pager height in pixels is the screen width in dp divided by 2.6667, then multiplied
        // by the scale factor. For example, 360 dp at scale 3.0 gives 360 / 2.6667 ≈ 135.0, and ×
        // 3 gives about 404.99, which the int cast stores as 404.
        double dTmp=myApp.getiScreenWidthDpi()/2.6667*myApp.getfScreenScale();
        para.height=(int)dTmp;
        viewPagerAd.setLayoutParams(para);

        // Tapping the one-line banner opens the first Tzgg item. When the list is empty the tap
        // does nothing.
        textFirstTzgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listTzgg.size()<1){
                    return;
                }

                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putString("Bh",listTzgg.get(0).get("bh").toString());
                intent.putExtras(bundle);

                intent.setClass(getActivity(), BrowTzggActivity.class);
                startActivity(intent);
            }
        });

        ImageButton button;
        button=(ImageButton) getView().findViewById(R.id.imageButtonLeft);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + myApp.getPlotPhone()));
                startActivity(intent);
            }
        });
        // With no plot phone number the dial button is hidden. INVISIBLE, unlike GONE, keeps the
        // button's space in the title bar.
        if(myApp.getPlotPhone().isEmpty()){
            button.setVisibility(View.INVISIBLE);
        }

        buttonMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the message list clears the pending count on MyApplication and removes
                // the dot icon before the new activity starts.
                myApp.setiPushMsg(0);
                buttonMsg.setImageResource(R.drawable.msgwhite);

                Intent intent = new Intent();
                intent.setClass(getActivity(), PushmsgActivity.class);
                startActivity(intent);
            }
        });

        // Created on the main thread inside this method, so it is bound to the main looper. Every
        // worker thread and the ad timer post here, which is why it has to be assigned before
        // GetMenu, ShowAd and the list threads start.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Drawable drawImage = null;
                switch (msg.what) {
                    // Menu loaded. SetMenu builds the buttons first, because SetNewFlag needs the
                    // buttonSfdg and buttonMail that build assigns. bGetMenu must be set before
                    // closeWaitDialog, or the wait layout stays visible.
                    case 1:
                        SetMenu();
                        SetNewFlag();
                        bGetMenu=true;
                        closeWaitDialog();
                        break;
                    case 2:
                        Toast.makeText(getActivity(), "获取模块数据失败，请重试!", Toast.LENGTH_LONG).show();
                        bGetMenu=true;
                        closeWaitDialog();
                        break;
                    // Swap the staged Tzgg items into the adapter list on the main thread, then
                    // refresh the banner from the new first item. ShowFirstTzgg hides the banner
                    // if the list came back empty.
                    case 3:
                        listTzgg.clear();
                        listTzgg.addAll(listPageTzgg);
                        listItemAdapterTzgg.notifyDataSetChanged();
                        ShowFirstTzgg();
                        break;
                    case 4:
                        Toast.makeText(getActivity(), "获取通知公告数据失败，请重试!", Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                        listSqhd.clear();
                        listSqhd.addAll(listPageSqhd);
                        listItemAdapterSqhd.notifyDataSetChanged();
                        break;
                    // A Sqhd failure also tries to close the wait layout, which closeWaitDialog
                    // does only if the menu request has already finished.
                    case 6:
                        Toast.makeText(getActivity(), "获取社区活动数据失败，请重试!", Toast.LENGTH_LONG).show();
                        closeWaitDialog();
                        break;
                    case 8:
                        Toast.makeText(getActivity(), "您本次点击广告获得金币:"+Integer.toString(nPayGold)+"个", Toast.LENGTH_LONG).show();
                        break;
                    case 11:
                        //定时切换广告
                        //判断vp中有数据
                        int iCount=vpAdapterAd.getCount();
                        // Advance one page and wrap to the first after the last. With four pages
                        // and page 3 showing, the next index is 4, which is greater than max 3, so
                        // it becomes 0. With one page or none there is nothing to rotate.
                        if(iCount>1){
                            int max =iCount-1;
                            int min =0;
                            int index = (viewPagerAd.getCurrentItem() + 1);
                            if (index > max) {
                                index = min;
                            }
                            viewPagerAd.setCurrentItem(index, true);
                        }
                        break;
                    case 81:
                        if(msg.obj != null) {
                            Uri uriFile = Uri.parse(msg.obj.toString());
                            drawImage = drawImage.createFromPath(uriFile.getPath());
                        }
                        break;
                    case 82:
                        if(msg.obj != null) {
                            Uri uriFile = Uri.parse(msg.obj.toString());
                            drawImage = drawImage.createFromPath(uriFile.getPath());
                        }
                        break;
                    case 83:
                        if(msg.obj != null) {
                            Uri uriFile = Uri.parse(msg.obj.toString());
                            drawImage = drawImage.createFromPath(uriFile.getPath());
                        }
                        break;
                    case 84:
                        if(msg.obj != null) {
                            Uri uriFile = Uri.parse(msg.obj.toString());
                            drawImage = drawImage.createFromPath(uriFile.getPath());
                        }
                        break;
                    default:
                        break;

                }
                super.handleMessage(msg);
            }
        };

        // The wait layout stays up until the menu request ends. The ad pager and the lists fill in
        // whenever their own data arrives.
        showWaitDialog();
        GetMenu();
        ShowAd();

        // Key tables are refreshed only when both a plot number and a house number are set. Each
        // key-type block below compares the stored date, plot and house of its last download with
        // the current values and downloads again unless all three match. For example, a stored
        // date from yesterday or a different house forces a new download.
        if(!myApp.getPlotBh().equals("")  && !myApp.getHouseBh().equals("")  ) {
            SharedPreferences myPerferences = this.getActivity().getSharedPreferences("evleno", Context.MODE_PRIVATE);
            strDate = (new JspCalendar()).getDate();

            // Each key type has its own three preference entries, so one type being current does
            // not skip another. A block runs when either the plot key type or the unit key type
            // names its value.
            if(myApp.getPlotKeyRb().equals("妙兜") || myApp.getUnitKeyRb().equals("妙兜") ){
                String strDateRecord =myPerferences.getString("DownloadMdkeyDate","");
                String strPlotBhRecord =myPerferences.getString("DownloadMdkeyPlotBh","");
                String strHouseBhRecord =myPerferences.getString("DownloadMdkeyHouseBh","");
                if(strDateRecord.equals(strDate) && myApp.getPlotBh().equals(strPlotBhRecord) && myApp.getHouseBh().equals(strHouseBhRecord)  ) {
                }else{
                    DownLoadMdkey();
                }
            }
            // This key type is also triggered when only the plot face setting names it.
            if(myApp.getPlotKeyRb().equals("全视通") || myApp.getUnitKeyRb().equals("全视通") || myApp.getPlotFaceRb().equals("全视通")){
                String strDateRecord =myPerferences.getString("DownloadSpkeyDate","");
                String strPlotBhRecord =myPerferences.getString("DownloadSpkeyPlotBh","");
                String strHouseBhRecord =myPerferences.getString("DownloadSpkeyHouseBh","");
                if(strDateRecord.equals(strDate) && myApp.getPlotBh().equals(strPlotBhRecord) && myApp.getHouseBh().equals(strHouseBhRecord)  ) {
                }else{
                    DownLoadSpkey();
                }
            }
            if(myApp.getPlotKeyRb().equals("智果") || myApp.getUnitKeyRb().equals("智果") ){
                String strDateRecord =myPerferences.getString("DownloadZgkeyDate","");
                String strPlotBhRecord =myPerferences.getString("DownloadZgkeyPlotBh","");
                String strHouseBhRecord =myPerferences.getString("DownloadZgkeyHouseBh","");
                if(strDateRecord.equals(strDate) && myApp.getPlotBh().equals(strPlotBhRecord) && myApp.getHouseBh().equals(strHouseBhRecord)  ) {
                }else{
                    DownLoadZgkey();
                }
            }
            // The elevator setting takes one of two paths. The first value downloads into the
            // tkkey table. The second initialises the imported SDK with the application and turns
            // its Bluetooth-first option off.
            if(myApp.getPlotTkRb().equals("智果") ){
                String strDateRecord =myPerferences.getString("DownloadTkkeyDate","");
                String strPlotBhRecord =myPerferences.getString("DownloadTkkeyPlotBh","");
                String strHouseBhRecord =myPerferences.getString("DownloadTkkeyHouseBh","");
                if(strDateRecord.equals(strDate) && myApp.getPlotBh().equals(strPlotBhRecord) && myApp.getHouseBh().equals(strHouseBhRecord)  ) {
                }else{
                    DownLoadTkkey();
                }
            }else
            if(myApp.getPlotTkRb().equals("钥匙宝") ){
                YaoShiBao.initialize(myApp);
                YaoShiBao.setBluetoothFirst(false);
            }
        }

        buttonAd5=(Button)getView().findViewById(R.id.buttonAd5);
        buttonAd5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        buttonAd6=(Button)getView().findViewById(R.id.buttonAd6);
        buttonAd6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buttonAd6 opens the URL MyApplication holds for it in the browser, and does
                // nothing when that URL is empty. The listener on buttonAd5 above has an empty
                // body.
                if(!myApp.getUrlCmcc().equals("")){
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(myApp.getUrlCmcc()));//Url 就是你要打开的网址
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent); //启动浏览器
                }
            }
        });

        imagePage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(1);
            }
        });
        imagePage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(2);
            }
        });

        Button buttonKey = (Button) getView().findViewById(R.id.buttonKey);
        buttonKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quick-key setting chooses which door the button opens, and the key type
                // stored for that door chooses the activity. Every launch carries StartAction 1,
                // and the gate and unit branches also pass DoorRb. For the house door, the owner
                // flag 是 picks the owner activity and any other value the renter one. If no branch
                // matches, the tap does nothing.
                if(myApp.getQuickKeyRb().equals("大门")){
                    if(myApp.getPlotKeyRb().equals("妙兜")){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("StartAction","1");
                        bundle.putString("DoorRb","大门");
                        intent.setClass(getActivity(), MdsbActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }else if(myApp.getPlotKeyRb().equals("智果")){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("StartAction","1");
                        bundle.putString("DoorRb","大门");
                        intent.setClass(getActivity(), ZgsbActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }else if(myApp.getPlotKeyRb().equals("全视通")){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("StartAction","1");
                        bundle.putString("DoorRb","大门");
                        intent.setClass(getActivity(), SpsbActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }else if(myApp.getQuickKeyRb().equals("单元门")){
                    if(myApp.getUnitKeyRb().equals("妙兜")){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("StartAction","1");
                        bundle.putString("DoorRb","单元门");
                        intent.setClass(getActivity(), MdsbActivity.class);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if(myApp.getUnitKeyRb().equals("智果")){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("StartAction","1");
                        bundle.putString("DoorRb","单元门");
                        intent.setClass(getActivity(), ZgsbActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }else if(myApp.getUnitKeyRb().equals("全视通")){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("StartAction","1");
                        bundle.putString("DoorRb","单元门");
                        intent.setClass(getActivity(), SpsbActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }else if(myApp.getQuickKeyRb().equals("房门")){
                    if(myApp.getHouseKeyRb().equals("智果")){
                        if(myApp.getHouseOwner().equals("是")){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("StartAction","1");
                            intent.setClass(getActivity(), OwnerZgsbActivity.class);
                            intent.putExtras(bundle);

                            startActivity(intent);
                        }else{
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("StartAction","1");
                            intent.setClass(getActivity(), RenterZgsbActivity.class);
                            intent.putExtras(bundle);

                            startActivity(intent);
                        }
                    }else if(myApp.getHouseKeyRb().equals("科技侠")){
                        if(myApp.getHouseOwner().equals("是")){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("StartAction","1");
                            intent.setClass(getActivity(), OwnerSnsbActivity.class);
                            intent.putExtras(bundle);

                            startActivity(intent);
                        }else{
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("StartAction","1");
                            intent.setClass(getActivity(), RenterSnsbActivity.class);
                            intent.putExtras(bundle);

                            startActivity(intent);
                        }
                    }
                }else if(myApp.getQuickKeyRb().equals("电梯")) {
                    // For elevators, the second type also passes OpenNetWork and the login number
                    // to its activity.
                    if (myApp.getPlotTkRb().equals("智果")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("StartAction", "1");
                        intent.setClass(getActivity(), TksbActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    } else if (myApp.getPlotTkRb().equals("钥匙宝")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("StartAction", "1");
                        bundle.putString("OpenNetWork", "1");
                        bundle.putString("LoginBh", myApp.getLoginBh());
                        intent.setClass(getActivity(), YbsbActivity.class);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }

            }
        });

        // The button is removed with GONE when no quick-key door is set, or when all four key
        // types (plot, unit, house and elevator) are empty.
        if(myApp.getQuickKeyRb().equals("")){
            buttonKey.setVisibility(View.GONE);
        }else{
            if(myApp.getPlotKeyRb().equals("") && myApp.getUnitKeyRb().equals("") && myApp.getHouseKeyRb().equals("")  && myApp.getPlotTkRb().equals("")){
                buttonKey.setVisibility(View.GONE);
            }
        }

        // Both lists load in parallel on their own threads. showPage(1) shows the Tzgg tab first
        // while the lists are still empty.
        ListTzgg();
        ListSqhd();
        showPage(1);

        // Marks the one-time setup as done for this application session. The guard near the top
        // reads this flag on the next pass.
        myApp.setShowWyfw(true);
    }
    /**
     * Returns a file URI for the image cached under <external
     * storage>/evleno/<strPath>/<fileName>, downloading it first if absent. Returns null when
     * external storage is not mounted or the download throws an IOException.
     */
    public Uri returnBitMap(String urlpath,String strPath,String fileName){
        // A null result covers two cases: storage that is not mounted, which also shows a toast,
        // and a download that threw.
        Uri result=null;
        URL url ;
        String path = Environment.getExternalStorageDirectory().getPath();
        if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){

            File filePath = new File(path+"/evleno/"+strPath);
            if(!filePath.exists()){
                filePath.mkdirs();
            }
            File fullFnme = new File(path+"/evleno/"+strPath+"/"+fileName);

            // An existing file is returned without contacting the URL. This method therefore never
            // refreshes an image already cached under the same name.
            if(fullFnme.exists() ){
                result=Uri.fromFile(fullFnme);
                return result;
            }

            try {
                url = new URL(urlpath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoInput(true);
                conn.connect();

                // The body is written under a tmp-prefixed name first and renamed once the whole
                // stream is copied. A download that throws partway never leaves a partial file
                // under the final name, which the exists check above would accept.
                File fullFnmeTmp = new File(path+"/evleno/"+strPath+"/"+"tmp"+fileName);

                InputStream is = conn.getInputStream();

                FileOutputStream fos = new FileOutputStream(fullFnmeTmp);
                byte[] buf = new byte[1024];
                int len = -1;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                is.close();
                fos.close();
                fullFnmeTmp.renameTo(fullFnme);
                result=Uri.fromFile(fullFnme);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getActivity(), "请先安装好SD卡", Toast.LENGTH_LONG).show();
        }

        return result;
    }
    /**
     * Fetches the plot's module list on a worker thread, fills strArrayMenu and posts 1. Any
     * exception posts 2, including HTTP, JSON and array-index errors. SetMenu reads the array only
     * after code 1 arrives.
     */
    private void GetMenu() {
        new Thread() {
            public void run() {
                try {
                    String strUrl = myApp.getServerIp() + "/plotyzsjmkdaAction!MobileListV2.action?plotbh="+myApp.getPlotBh();

                    String strResult = "";
                    HttpGet request = new HttpGet(strUrl);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(request);
                    //得到服务器响应信息
                    HttpEntity resEntity = response.getEntity();
                    strResult = EntityUtils.toString(resEntity,HTTP.UTF_8);

                    int i;
                    // All 100 rows are blanked first, so rows from an earlier fetch cannot survive
                    // past the new end. SetMenu finds that end at the first empty name.
                    for(i=0;i<100;i++){
                        strArrayMenu[i][0]="";
                        strArrayMenu[i][1]="";
                        strArrayMenu[i][2]="";
                        strArrayMenu[i][3]="";
                    }

                    // The response must be a JSON array of objects with mc, url1, icon and adbh. A
                    // missing key throws and the request is reported as failed. More entries than
                    // the 100 rows also throws and lands in the same catch.
                    JSONArray jsonArry= new JSONArray(strResult);
                    for(i=0;i<jsonArry.length();i++) {
                        JSONObject jsonObj = jsonArry.getJSONObject(i);

                        strArrayMenu[i][0] = jsonObj.getString("mc").trim();
                        strArrayMenu[i][1] = jsonObj.getString("url1").trim();
                        strArrayMenu[i][2] = jsonObj.getString("icon").trim();
                        strArrayMenu[i][3] = jsonObj.getString("adbh").trim();
                    }

                    // Local modules are appended after the server's rows. Example: 6 server rows,
                    // role 租客, a card URL but no study URL, and owner flag 是. Row 6 becomes
                    // RenterHouseActivity, row 7 the card URL and row 8 OwnerXgdgActivity, while
                    // row 9 stays empty as the end marker.
                    i=jsonArry.length();
                    if(myApp.getUserRb().equals("租客") ) {

                        strArrayMenu[i][0] = "房源信息";
                        strArrayMenu[i][1] = "RenterHouseActivity";
                        strArrayMenu[i][2] = "house";
                        strArrayMenu[i][3] = "";
                        i=i+1;
                        if(!myApp.getUrlCard().equals("")){
                            strArrayMenu[i][0] = "居住证";
                            strArrayMenu[i][1] = myApp.getUrlCard();
                            strArrayMenu[i][2] = "card";
                            strArrayMenu[i][3] = "";
                            i=i+1;
                        }
                        if(!myApp.getUrlStudy().equals("")){
                            strArrayMenu[i][0] = "积分入学";
                            strArrayMenu[i][1] = myApp.getUrlStudy();
                            strArrayMenu[i][2] = "study";
                            strArrayMenu[i][3] = "";
                            i=i+1;
                        }
                    }
                    // The owner row is the last one added, so i is not advanced after it.
                    if(myApp.getHouseOwner().equals("是")){
                        strArrayMenu[i][0] = "问题整改";
                        strArrayMenu[i][1] = "OwnerXgdgActivity";
                        strArrayMenu[i][2] = "xgdg";
                        strArrayMenu[i][3] = "";
                    }

                    mHandler.sendEmptyMessage(1);

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }.start();

    }

    /**
     * Builds the module grid in layoutMain from strArrayMenu, four cells per row, and is called
     * only from handler code 1. Each cell is a vertical layout holding an icon button, 48 units
     * scaled, above a label. Each button's tag is its row index, so one click logic can look up
     * the module.
     */
    private void SetMenu() {
        int i,j;
        Button button;
        TextView textView;
        LinearLayout linearUpLayout=null;
        LinearLayout linearLayout;
        TableLayout.LayoutParams layoutlp;
        // j counts the cells in the current row. A new row layout starts when j is 0 and is
        // attached to layoutMain when j reaches 4.
        j=0;
        for(i=0;i<strArrayMenu.length;i++) {
            //菜单项连续存放,遇到第一个空项即结束
            if(strArrayMenu[i][0].equals("")) {
                break;
            }
            if(j==0){
                linearUpLayout=new LinearLayout(getActivity());
            }
            linearLayout=new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            layoutlp = new TableLayout.LayoutParams();
            layoutlp.weight=1;
            layoutlp.topMargin = (int)(8* myApp.getfScreenScale());
            layoutlp.bottomMargin = (int)(8* myApp.getfScreenScale());
            // Each cell is a quarter of the screen width in pixels, with weight 1 and scaled
            // 8-unit margins above and below.
            layoutlp.width = (int)(myApp.getiScreenWidth()/4);
            linearLayout.setLayoutParams(layoutlp);

            layoutlp = new TableLayout.LayoutParams();
            layoutlp.width = (int)(48* myApp.getfScreenScale());
            layoutlp.height = (int)(48* myApp.getfScreenScale());

            layoutlp.gravity= Gravity.CENTER_HORIZONTAL;
            // The icon is looked up by the drawable name in column 2. An unknown name yields 0,
            // which setBackgroundResource treats as no background.
            int menudrawback = getResources().getIdentifier(strArrayMenu[i][2],
                    "drawable", "com.evleno.yunlifeandroid");

            button=new Button(getActivity());
            button.setLayoutParams(layoutlp);
            button.setBackgroundResource(menudrawback);
            // The tag is the row index. The listener parses it back and reads strArrayMenu at
            // click time, so it uses whatever the array holds at that moment.
            button.setTag(i);
            // Keep the Sfdg and Mail buttons so SetNewFlag can swap their icons for the badged
            // versions.
            if(strArrayMenu[i][1].equals("SfdgActivity")){
                bQxSfdg=true;
                buttonSfdg=button;
            }else if(strArrayMenu[i][1].equals("MailActivity")){
                bQxMail=true;
                buttonMail=button;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    Bundle bundle;
                    int index=Integer.parseInt(v.getTag().toString());

                    // Every menu click checks the login again and restarts the application if the
                    // login number has become empty.
                    if(myApp.getLoginBh().equals("")){
                        myApp.restartApplication();
                        return;
                    }

                    // Three modules are matched by display name and open a URL from MyApplication
                    // in the browser. The rest are matched by the target in column 1.
                    if(strArrayMenu[index][0].equals("楼盘介绍")){
                        intent = new Intent();
                        intent.setData(Uri.parse(myApp.getPlotWeb()));
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent); //启动浏览器
                    }else if(strArrayMenu[index][0].equals("居住证")){
                        intent = new Intent();
                        intent.setData(Uri.parse(myApp.getUrlCard()));
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent); //启动浏览器
                    }else if(strArrayMenu[index][0].equals("积分入学")){
                        intent = new Intent();
                        intent.setData(Uri.parse(myApp.getUrlStudy()));
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent); //启动浏览器
                    } else if(strArrayMenu[index][1].equals("SqxdActivity")){
                        intent = new Intent();

                        bundle = new Bundle();
                        bundle.putString("Wzrb", "");
                        bundle.putString("SellerBh", myApp.getShopRb1Bh());
                        bundle.putString("Find", "");
                        bundle.putString("Sqxd", "是");
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), WzdaActivity.class);
                        startActivity(intent);
                    }else if(strArrayMenu[index][1].equals("VisitorPwdActivity")){
                        // The visitor module opens the first device activity whose show flag is 1,
                        // checked in the order Spsb, Zgsb, Tksb, with StartAction 2. When none is
                        // 1 the click does nothing.
                        if(myApp.getShowSpsb().equals("1")){
                            intent = new Intent();
                            bundle = new Bundle();
                            bundle.putString("StartAction","2");
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), SpsbActivity.class);
                            startActivity(intent);
                        }else  if(myApp.getShowZgsb().equals("1")){
                            intent = new Intent();
                            bundle = new Bundle();
                            bundle.putString("StartAction","2");
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), ZgsbActivity.class);
                            startActivity(intent);
                        }else  if(myApp.getShowTksb().equals("1")){
                            intent = new Intent();
                            bundle = new Bundle();
                            bundle.putString("StartAction","2");
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), TksbActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        //其余模块按类名通用启动
                        if(strArrayMenu[index][1].equals("SfdgActivity")){
                            // Opening Sfdg or Mail resets its icon to the plain drawable, removing
                            // any badge SetNewFlag set.
                            buttonSfdg.setBackgroundResource(R.drawable.sfdg);
                        }else if(strArrayMenu[index][1].equals("MailActivity")){
                            buttonMail.setBackgroundResource(R.drawable.mail);
                        }

                        intent = new Intent();
                        bundle = new Bundle();
                        bundle.putString("Adbh",strArrayMenu[index][3]);
                        bundle.putString("Mkmc",strArrayMenu[index][0]);
                        intent.putExtras(bundle);
                        // Any other module starts the class named in column 1 under the app
                        // package, passing its ad code as Adbh and its name as Mkmc. Example: a
                        // row whose target is TzggActivity starts the TzggActivity class in this
                        // package.
                        intent.setClassName(getActivity(), "com.evleno.yunlifeandroid."+strArrayMenu[index][1]);
                        startActivity(intent);
                    }
                }
            });
            linearLayout.addView(button);

            textView=new TextView(getActivity());
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            //"TzggActivity"支持自定义标题
            if(strArrayMenu[i][1].equals("TzggActivity") && !myApp.getTzggTitle().equals("")){
                textView.setText(myApp.getTzggTitle());
            }else{
                textView.setText(strArrayMenu[i][0]);
            }
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(13);
            linearLayout.addView(textView);

            linearUpLayout.addView(linearLayout);
            j++;
            // A full row is attached as soon as its fourth cell is added.
            if(j==4){
                layoutMain.addView(linearUpLayout);
                j=0;
            }
        }
        // A partial last row is padded with empty cells of the same size so its items line up with
        // the full rows. With 9 modules, the third row holds one real cell and three spacers. With
        // 8 modules, j ends at 0 and no padding is added.
        if(j>0){
            for(;j<4;j++){
                linearLayout=new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                layoutlp = new TableLayout.LayoutParams();
                layoutlp.weight=1;
                layoutlp.topMargin = (int)(8* myApp.getfScreenScale());
                layoutlp.bottomMargin = (int)(8* myApp.getfScreenScale());
                layoutlp.width = (int)(myApp.getiScreenWidth()/4);
                linearLayout.setLayoutParams(layoutlp);
                linearUpLayout.addView(linearLayout);
            }
            layoutMain.addView(linearUpLayout);
        }
    }


    public void showWaitDialog(){
        layoutWait.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the wait layout only once the menu request has finished, whichever handler code makes
     * the call.
     */
    public void closeWaitDialog(){
        if(bGetMenu==true){
            layoutWait.setVisibility(View.GONE);
        }
    }
    /**
     * Called only on KitKat or newer. From Lollipop on, translucent status is cleared, the window
     * draws the system bar background itself with the SysTitle colour, and translucent navigation
     * is requested. On KitKat the status bar is made translucent so the tint the caller adds shows
     * through.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.SysTitle));
        }
        else{
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Creates the four ad pages with placeholder drawables and adds one indicator dot per page to
     * radioGroupAd. It also keeps the checked dot in step with the selected page.
     */
    public void initViewPagerAd() {
        // 初始化展示的View对象
        TableLayout.LayoutParams layoutlp;
        layoutlp = new TableLayout.LayoutParams();
        // One params object fills each page and is shared by all four ImageViews.
        layoutlp.width = TableLayout.LayoutParams.MATCH_PARENT;
        layoutlp.height = TableLayout.LayoutParams.MATCH_PARENT;
        imageViewAd1 = new ImageView(getActivity());
        imageViewAd1.setLayoutParams(layoutlp);
        imageViewAd1.setBackgroundResource(R.drawable.ad1);
        viewAdPages.add(imageViewAd1);

        imageViewAd2 = new ImageView(getActivity());
        imageViewAd2.setLayoutParams(layoutlp);
        imageViewAd2.setBackgroundResource(R.drawable.ad2);
        viewAdPages.add(imageViewAd2);

        imageViewAd3 = new ImageView(getActivity());
        imageViewAd3.setLayoutParams(layoutlp);
        imageViewAd3.setBackgroundResource(R.drawable.ad3);
        viewAdPages.add(imageViewAd3);

        imageViewAd4 = new ImageView(getActivity());
        imageViewAd4.setLayoutParams(layoutlp);
        imageViewAd4.setBackgroundResource(R.drawable.ad4);
        viewAdPages.add(imageViewAd4);

        //初始化选择框
        for (int i = 0; i < 4; i++) {
            LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.ad_icon, null);
            RadioButton radioButton = (RadioButton) linearLayout.findViewById(R.id.gallery_radiobutton);
            // Dot ids are set to 0 through 3 so that radioGroupAd.check(position) selects the dot
            // with the same index as the pager page.
            radioButton.setId(i);//为每一个按钮设置的id
            // The dot size is 8 units times the screen scale in pixels, for example 24 px at scale
            // 3.0.
            int nTmp=(int)(8* myApp.getfScreenScale());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(nTmp,nTmp);
            radioButton.setLayoutParams(params);
            // 设置间隔
            params.setMargins(4, 0, 4, 0);
            radioButton.setClickable(false);//不允许点击
            // 移除被使用过的view,可以达到不抛出异常的效果
            linearLayout.removeView(radioButton);
            radioGroupAd.addView(radioButton);//把新的view添加到容器中
        }
        // 设置第一个默认被选中
        radioGroupAd.check(0);

        // Only page selection is handled: it checks the dot matching the page index. The scroll
        // callbacks are empty.
        viewPagerAd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                //选中哪个点
                radioGroupAd.check(position);
            }
        });
    }
    /**
     * Reads the ad list cached on MyApplication and fills strAd for codes AD01 to AD04. It loads
     * each photo into its pager page, wires each page's click, and then starts the rotation timer.
     * A JSON exception ends the loop and also skips the timer, since both sit in one try block.
     */
    public void ShowAd() {
        try {
            String adbh,bh,url,urlrb,photo;
            // Each entry needs adbh, bh, urlrb, url and photo. For the 图片 link type, fjbig
            // replaces url as the click target.
            for(int i=0;i<myApp.getJsonArrayAd().length();i++) {
                JSONObject jsonObj = myApp.getJsonArrayAd().getJSONObject(i);
                adbh=jsonObj.getString("adbh").trim();
                bh=jsonObj.getString("bh").trim();
                urlrb=jsonObj.getString("urlrb").trim(); //urlrb(  图片  http  商品  商品类别  商家  )
                url=jsonObj.getString("url").trim(); //bh
                photo=jsonObj.getString("photo").trim();

                if(urlrb.equals("图片")){
                    url=jsonObj.getString("fjbig").trim();
                }
                // Codes other than AD01 to AD04 are skipped. A repeated code overwrites its slot
                // and replaces the page's click listener, so the last such entry wins.
                if (adbh.equals("AD01") || adbh.equals("AD02") || adbh.equals("AD03") || adbh.equals("AD04") ){
                    if(adbh.equals("AD01")){
                        strAd[0][0]=bh;
                        strAd[0][1]=url;
                        strAd[0][2]=photo;
                        strAd[0][3]=urlrb;
                        // Glide loads the image from the server's adtffj path plus the photo name,
                        // replacing the placeholder set in initViewPagerAd.
                        Glide.with(getActivity()).load(myApp.getServerIp()+"/adtffj/"+strAd[0][2]).into(imageViewAd1);
                        imageViewAd1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BrowAd(0);
                            }
                        });
                    }else if(adbh.equals("AD02")){
                        strAd[1][0]=bh;
                        strAd[1][1]=url;
                        strAd[1][2]=photo;
                        strAd[1][3]=urlrb;
                        Glide.with(getActivity()).load(myApp.getServerIp()+"/adtffj/"+strAd[1][2]).into(imageViewAd2);
                        imageViewAd2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BrowAd(1);
                            }
                        });
                    }else if(adbh.equals("AD03")){
                        strAd[2][0]=bh;
                        strAd[2][1]=url;
                        strAd[2][2]=photo;
                        strAd[2][3]=urlrb;
                        Glide.with(getActivity()).load(myApp.getServerIp()+"/adtffj/"+strAd[2][2]).into(imageViewAd3);
                        imageViewAd3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BrowAd(2);
                            }
                        });
                    }else if(adbh.equals("AD04")){
                        strAd[3][0]=bh;
                        strAd[3][1]=url;
                        strAd[3][2]=photo;
                        strAd[3][3]=urlrb;
                        Glide.with(getActivity()).load(myApp.getServerIp()+"/adtffj/"+strAd[3][2]).into(imageViewAd4);
                        imageViewAd4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BrowAd(3);
                            }
                        });
                    }
                }
            }

            //启动定时切换广告
            //定时器设计
            mTimerAd = new Timer();
            // The timer thread only posts code 11; the page change itself happens in the handler
            // on the main thread. The first tick comes after 5000 ms and then every 5000 ms.
            mTimerTaskAd = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(11);
                }
            };
            //延时5秒后执行,之后每5秒切换一次
            mTimerAd.schedule(mTimerTaskAd, 5000, 5000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rewards an ad click no more often than the AdPayGoldRb setting allows. The attempt is
     * recorded in preferences before the server is asked, so a request that later fails still
     * counts as used.
     */
    public void payGold(String strDgbh) {

        //判断该广告是否扣过金币
        SharedPreferences myPerferences = this.getActivity().getSharedPreferences("evleno", Context.MODE_PRIVATE);
        String strDGDate =myPerferences.getString(strDgbh,"");
        String str = (new JspCalendar()).getDate();
        // Setting 2 allows one reward per ad number ever, so any stored date blocks it. Setting 3
        // allows one per day: a stored date equal to today blocks it, while yesterday's date
        // passes. Any other value has no local limit.
        if(myApp.getAdPayGoldRb().equals("2")){
            if(!strDGDate.equals("")){
                return;
            }
        }else  if(myApp.getAdPayGoldRb().equals("3")){
            if(strDGDate.equals(str)){
                return;
            }
        }
        // The ad number itself is the preference key and today's date is the value. It is written
        // with commit before the thread starts.
        SharedPreferences.Editor myEditor = myPerferences.edit();
        myEditor.putString(strDgbh, str);
        myEditor.commit();

        new Thread() {
            public void run() {
                try {
                    String dgbh=strDgbh;

                    String strUrl = myApp.getServerIp() + "/mwuserAction!MobilePayGold.action?dgbh=" + dgbh+"&loginbh="+myApp.getLoginBh();

                    String strResult = "";
                    HttpGet request = new HttpGet(strUrl);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(request);
                    //得到服务器响应信息
                    HttpEntity resEntity = response.getEntity();
                    strResult = EntityUtils.toString(resEntity, HTTP.UTF_8);
                    // The response body must be a plain integer. Anything else throws, is only
                    // logged, and leaves the credit unchanged with no toast.
                    nPayGold = Integer.parseInt(strResult);

                    // A positive amount is added to the credit on MyApplication and announced by
                    // code 8. Zero or a negative value changes neither.
                    if (nPayGold > 0) {
                        myApp.setCredit(myApp.getCredit() + nPayGold);
                        //扣金币成功(一条消息只有一次)
                        mHandler.sendEmptyMessage(8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Swaps the Sfdg and Mail icons between badged and plain using the pending counts on
     * MyApplication; a count of 1 or more shows the badged icon. It runs after SetMenu, and each
     * swap happens only if that module's button was created.
     */
    public void SetNewFlag() {

        //查缴费通知
        if(bQxSfdg) {
            if (myApp.getJftzCount() >= 1) {
                buttonSfdg.setBackgroundResource(R.drawable.sfdgnew);
            }else{
                buttonSfdg.setBackgroundResource(R.drawable.sfdg);
            }
        }
        //查业主通知
        if(bQxMail) {
            if (myApp.getYbtzCount() >= 1) {
                buttonMail.setBackgroundResource(R.drawable.mailnew);
            }else{
                buttonMail.setBackgroundResource(R.drawable.mail);
            }
        }

    }
    /**
     * Replaces the spkey table with the server's list for the current user, plot and house. It
     * then records the download in preferences and marks this key type as the one to show. Posts
     * 98 on success and 99 on any exception.
     */
    public void DownLoadSpkey() {

        new Thread() {
            public void run() {
                try {
                    String strUrl = myApp.getServerIp() + "/spdoorAction!MobileList.action?userbh=" + myApp.getLoginBh()+"&plotbh="+myApp.getPlotBh()+"&housebh="+myApp.getHouseBh()+"&flagyc=0";
                    String strResult = "";
                    HttpGet request = new HttpGet(strUrl);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(request);

                    //得到服务器响应信息
                    HttpEntity resEntity = response.getEntity();
                    strResult = EntityUtils.toString(resEntity, HTTP.UTF_8);

                    // The response is parsed before the table is touched, so an unparseable
                    // response leaves the old rows in place.
                    JSONArray jsonArr = new JSONArray(strResult);

                    //清空本地全视通钥匙记录
                    SQLiteDatabase sysdb = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                    // Every row is deleted, not only this house's rows, and each new row is
                    // stamped with the current house number as yzbh.
                    String strSql="delete from spkey";
                    sysdb.execSQL(strSql);
                    for(int i=0;i<jsonArr.length();i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        String localdirectory=jsonObj.getString("localdirectory");
                        String devicename=jsonObj.getString("devicename");
                        String devdigest=jsonObj.getString("devdigest");
                        String appdigest=jsonObj.getString("appdigest");
                        String macaddress=jsonObj.getString("macaddress");
                        String rqend=jsonObj.getString("rqend");

                        strSql="insert into spkey (yzbh,LocalDirectory,DeviceName,DevDigest,AppDigest,MacAddress,Rqend) values (?,?,?,?,?,?,?)";
                        sysdb.execSQL(strSql, new Object[]{
                                myApp.getHouseBh(),
                                localdirectory,
                                devicename,
                                devdigest,
                                appdigest,
                                macaddress,
                                rqend});
                    }
                    sysdb.close();

                    //evleno
                    SharedPreferences myPerferences;
                    // The date, plot and house entries written here are the ones onActivityCreated
                    // compares on the next pass. showSpsb 1 with showMdsb and showZgsb 0 marks
                    // this type as active, and setShowSpsb mirrors that on MyApplication.
                    myPerferences = getActivity().getSharedPreferences("evleno", Context.MODE_PRIVATE);
                    SharedPreferences.Editor myEditor = myPerferences.edit();
                    myEditor.putString("showSpsb","1");
                    myEditor.putString("showMdsb","0");
                    myEditor.putString("showZgsb","0");
                    myEditor.putString("DownloadSpkeyDate",strDate);
                    myEditor.putString("DownloadSpkeyPlotBh",myApp.getPlotBh());
                    myEditor.putString("DownloadSpkeyHouseBh",myApp.getHouseBh());
                    myEditor.commit();
                    myApp.setShowSpsb("1");

                    System.out.println("下载全视通完成");
                    mHandler.sendEmptyMessage(98);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(99);
                }
            }
        }.start();
    }


    //智果梯控钥匙下载
    public void DownLoadTkkey() {

        // Same flow as DownLoadSpkey, for the tkkey table. The list is requested by plot and house
        // only, and each row carries building, unit, dtbh, device fields, floor, ekey, rqend and
        // doorbh. Success sets showTksb 1 and showYbsb 0 and saves the Tkkey download record.
        new Thread() {
            public void run() {
                try {
                    String strUrl = myApp.getServerIp() + "/tkdoorAction!MobileList.action?plotbh=" + myApp.getPlotBh()+"&housebh="+myApp.getHouseBh();
                    String strResult = "";
                    HttpGet request = new HttpGet(strUrl);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(request);

                    //得到服务器响应信息
                    HttpEntity resEntity = response.getEntity();
                    strResult = EntityUtils.toString(resEntity, HTTP.UTF_8);

                    JSONArray jsonArr = new JSONArray(strResult);

                    SQLiteDatabase sysdb = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);

                    // The table is cleared after parsing and before inserting, inside the same try
                    // block. An exception during the inserts leaves only the rows written so far
                    // and saves no download record.
                    String strSql="delete from tkkey";
                    sysdb.execSQL(strSql);

                    for(int i=0;i<jsonArr.length();i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        String building=jsonObj.getString("building");
                        String unit=jsonObj.getString("unit");
                        String dtbh=jsonObj.getString("dtbh");
                        String devsn=jsonObj.getString("devsn");
                        String devmac=jsonObj.getString("devmac");
                        String devtype=jsonObj.getString("devtype");
                        String floor=jsonObj.getString("floor");
                        String ekey=jsonObj.getString("ekey");
                        String rqend=jsonObj.getString("rqend");
                        String doorbh=jsonObj.getString("doorbh");

                        strSql="insert into tkkey (yzbh,building,unit,dtbh,devsn,devmac,devtype,floor,ekey,rqend,doorbh) values (?,?,?,?,?,?,?,?,?,?,?)";
                        sysdb.execSQL(strSql, new Object[]{
                                myApp.getHouseBh(),
                                building,
                                unit,
                                dtbh,
                                devsn,
                                devmac,
                                devtype,
                                floor,
                                ekey,
                                rqend,
                                doorbh});
                    }
                    sysdb.close();

                    //evleno
                    SharedPreferences myPerferences;
                    myPerferences = getActivity().getSharedPreferences("evleno", Context.MODE_PRIVATE);
                    SharedPreferences.Editor myEditor = myPerferences.edit();
                    myEditor.putString("showTksb","1");
                    myEditor.putString("showYbsb","0");
                    myEditor.putString("DownloadTkkeyDate",strDate);
                    myEditor.putString("DownloadTkkeyPlotBh",myApp.getPlotBh());
                    myEditor.putString("DownloadTkkeyHouseBh",myApp.getHouseBh());
                    myEditor.commit();
                    myApp.setShowTksb("1");

                    System.out.println("下载智果梯控完成");
                    mHandler.sendEmptyMessage(98);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(99);
                }
            }
        }.start();
    }

    //智果门禁钥匙下载
    public void DownLoadZgkey() {

        // Same flow for the zgkey table, requested by plot and house. Rows also hold lockname and
        // rssi, and success sets showZgsb 1 while setting showMdsb and showSpsb to 0.
        new Thread() {
            public void run() {
                try {
                    String strUrl = myApp.getServerIp() + "/zgdoorAction!MobileList.action?plotbh=" + myApp.getPlotBh() +"&housebh="+myApp.getHouseBh();
                    String strResult = "";
                    HttpGet request = new HttpGet(strUrl);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(request);

                    //得到服务器响应信息
                    HttpEntity resEntity = response.getEntity();
                    strResult = EntityUtils.toString(resEntity, HTTP.UTF_8);

                    JSONArray jsonArr = new JSONArray(strResult);

                    //清空本地智果门禁钥匙记录
                    SQLiteDatabase sysdb = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                    String strSql="delete from zgkey";
                    sysdb.execSQL(strSql);
                    for(int i=0;i<jsonArr.length();i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        String building=jsonObj.getString("building");
                        String unit=jsonObj.getString("unit");
                        String lockname=jsonObj.getString("lockname");
                        String devsn=jsonObj.getString("devsn");
                        String devmac=jsonObj.getString("devmac");
                        String devtype=jsonObj.getString("devtype");
                        String ekey=jsonObj.getString("ekey");
                        String rqend=jsonObj.getString("rqend");
                        String doorbh=jsonObj.getString("doorbh");
                        String rssi=jsonObj.getString("rssi");

                        strSql="insert into zgkey (yzbh,building,unit,lockname,devsn,devmac,devtype,ekey,rqend,doorbh,rssi) values (?,?,?,?,?,?,?,?,?,?,?)";
                        sysdb.execSQL(strSql, new Object[]{
                                myApp.getHouseBh(),
                                building,
                                unit,
                                lockname,
                                devsn,
                                devmac,
                                devtype,
                                ekey,
                                rqend,
                                doorbh,
                                rssi});
                    }
                    sysdb.close();

                    SharedPreferences myPerferences;
                    // getActivity() is called on the worker thread after the inserts. If the
                    // fragment is no longer attached it returns null, the exception lands in the
                    // catch, and code 99 is posted. The table is already rewritten but no record
                    // is saved, so the next pass downloads again.
                    myPerferences = getActivity().getSharedPreferences("evleno", Context.MODE_PRIVATE);
                    SharedPreferences.Editor myEditor = myPerferences.edit();
                    myEditor.putString("showZgsb","1");
                    myEditor.putString("showMdsb","0");
                    myEditor.putString("showSpsb","0");

                    myEditor.putString("DownloadZgkeyDate",strDate);
                    myEditor.putString("DownloadZgkeyPlotBh",myApp.getPlotBh());
                    myEditor.putString("DownloadZgkeyHouseBh",myApp.getHouseBh());

                    myEditor.commit();
                    myApp.setShowZgsb("1");

                    System.out.println("下载智果门禁完成");
                    mHandler.sendEmptyMessage(98);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(99);
                }
            }
        }.start();
    }

    //妙兜门禁钥匙下载
    public void DownLoadMdkey() {

        // Same flow for the mdkey table. showMdsb becomes 1 and the other two door flags 0.
        new Thread() {
            public void run() {
                try {
                    String strUrl = myApp.getServerIp() + "/mddoorAction!MobileList.action?plotbh=" + myApp.getPlotBh()+"&housebh="+myApp.getHouseBh();
                    String strResult = "";
                    HttpGet request = new HttpGet(strUrl);
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(request);

                    //得到服务器响应信息
                    HttpEntity resEntity = response.getEntity();
                    strResult = EntityUtils.toString(resEntity, HTTP.UTF_8);

                    JSONArray jsonArr = new JSONArray(strResult);

                    //清空本地妙兜钥匙记录
                    SQLiteDatabase sysdb = SQLiteDatabase.openOrCreateDatabase(myApp.getSysDB(), null);
                    String strSql="delete from mdkey";
                    sysdb.execSQL(strSql);
                    for(int i=0;i<jsonArr.length();i++) {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        String building=jsonObj.getString("building");
                        String unit=jsonObj.getString("unit");
                        String pid=jsonObj.getString("pid");
                        String lockname=jsonObj.getString("lockname");
                        String community=jsonObj.getString("community");
                        String keyid=jsonObj.getString("keyid");
                        String rqend=jsonObj.getString("rqend");

                        // The last column, vsh, receives the entry's position in the response
                        // array: 0 for the first row, 1 for the second, and so on.
                        strSql="insert into mdkey (yzbh,building,unit,pid,lockname,community,keyid,rqend,vsh) values (?,?,?,?,?,?,?,?,?)";
                        sysdb.execSQL(strSql, new Object[]{
                                myApp.getHouseBh(),
                                building,
                                unit,
                                pid,
                                lockname,
                                community,
                                keyid,
                                rqend,
                                i});
                    }
                    sysdb.close();

                    SharedPreferences myPerferences;
                    myPerferences = getActivity().getSharedPreferences("evleno", Context.MODE_PRIVATE);
                    SharedPreferences.Editor myEditor = myPerferences.edit();
                    myEditor.putString("showZgsb","0");
                    myEditor.putString("showMdsb","1");
                    myEditor.putString("showSpsb","0");

                    myEditor.putString("DownloadMdkeyDate",strDate);
                    myEditor.putString("DownloadMdkeyPlotBh",myApp.getPlotBh());
                    myEditor.putString("DownloadMdkeyHouseBh",myApp.getHouseBh());

                    myEditor.commit();
                    myApp.setShowMdsb("1");

                    mHandler.sendEmptyMessage(98);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(99);
                }
            }
        }.start();
    }
    /**
     * Called by handler code 3 after the list swap. A non-empty list puts the first title in the
     * banner; an empty one hides the whole banner layout with GONE.
     */
    public void ShowFirstTzgg(){
        if(listTzgg.size()>0){
            textFirstTzgg.setText(listTzgg.get(0).get("title").toString());
        }else{
            layoutFirstTzgg.setVisibility(View.GONE);
        }
    }
    /**
     * Resets both tab icons, underline colours and lists to the unselected state, then highlights
     * and shows the tab for page 1 or 2. Any other value leaves both lists hidden.
     */
    public void showPage(int page){

        imagePage1.setBackgroundResource(R.drawable.tzggblack);
        imagePage2.setBackgroundResource(R.drawable.sqhdblack);

        linePage1.setBackgroundColor(getResources().getColor(R.color.SysWhite));
        linePage2.setBackgroundColor(getResources().getColor(R.color.SysWhite));

        listViewTzgg.setVisibility(View.GONE);
        listViewSqhd.setVisibility(View.GONE);

        switch(page){
            case 1:
                imagePage1.setBackgroundResource(R.drawable.tzggyellow);
                linePage1.setBackgroundColor(getResources().getColor(R.color.SysYellow));
                listViewTzgg.setVisibility(View.VISIBLE);
                break;
            case 2:
                imagePage2.setBackgroundResource(R.drawable.sqhdyellow);
                linePage2.setBackgroundColor(getResources().getColor(R.color.SysYellow));
                listViewSqhd.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Sends loginrb 2, the plot number and page 1 as a form post and expects a JSON object whose
     * aaData array holds the items. It keeps at most the first five in listPageTzgg and posts 3,
     * or posts 4 on any exception.
     */
    public void ListTzgg() {
        new Thread() {
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    BasicNameValuePair loginrb = new BasicNameValuePair("loginrb", "2");
                    BasicNameValuePair plotbh = new BasicNameValuePair("plotbh", myApp.getPlotBh());
                    BasicNameValuePair pageindex = new BasicNameValuePair("pageindex", Integer.toString(1));
                    params.add(loginrb);//把参数加到post中
                    params.add(plotbh);
                    params.add(pageindex);

                    String strUrl;

                    strUrl = myApp.getServerIp() + "/tzggAction!MobileList.action";

                    HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
                    HttpPost httppost = new HttpPost(strUrl);
                    httppost.setEntity(httpentity);
                    HttpClient httpclient = new DefaultHttpClient();//得到一个实例对象
                    HttpResponse response = httpclient.execute(httppost);
                    //得到服务器响应信息
                    HttpEntity resEntity = response.getEntity();
                    String strResult = EntityUtils.toString(resEntity, HTTP.UTF_8);
                    //临时纪录jsonarray信息
                    JSONObject jsonObj = new JSONObject(strResult);
                    JSONArray jsonArrayTzgg = jsonObj.getJSONArray("aaData");
                    //清空listviewitem
                    listPageTzgg.clear();
                    // Only the staging list is cleared on this thread. The list the adapter shows
                    // is separate and stays untouched until code 3 copies the new items over.
                    int i;
                    int nCount=jsonArrayTzgg.length();
                    // Example: 12 items in aaData give nCount 5, and 3 items give 3.
                    if(nCount>5){
                        nCount=5;
                    }
                    for(i=0;i<nCount;i++) {
                        JSONObject jsonObj2 = jsonArrayTzgg.getJSONObject(i);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("bh",jsonObj2.getString("bh"));
                        map.put("title",jsonObj2.getString("title"));
                        map.put("flagzy",jsonObj2.getString("flagzy"));
                        map.put("fbdw",jsonObj2.getString("fbdw"));
                        map.put("rqzd",jsonObj2.getString("rqzd"));
                        // A flagzy value of 是 picks the tzggzy logo and any other value the plain
                        // tzgg logo. The map stores the drawable id.
                        if(jsonObj2.getString("flagzy").equals("是")){
                            map.put("logo", R.drawable.tzggzy);
                        }else{
                            map.put("logo", R.drawable.tzgg);
                        }
                        listPageTzgg.add(map);
                    }
                    mHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(4);
                }
            }
        }.start();
    }
    /**
     * Same request shape as ListTzgg against the Sqhd endpoint, without loginrb. Up to five items
     * are staged in listPageSqhd, and code 5 or 6 is posted.
     */
    public void ListSqhd() {
        new Thread() {
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    BasicNameValuePair plotbh = new BasicNameValuePair("plotbh", myApp.getPlotBh());
                    BasicNameValuePair pageindex = new BasicNameValuePair("pageindex", Integer.toString(1));
                    params.add(plotbh);//把参数加到post中
                    params.add(pageindex);

                    String strUrl;

                    strUrl = myApp.getServerIp() + "/sqhdAction!MobileList.action";

                    HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
                    HttpPost httppost = new HttpPost(strUrl);
                    httppost.setEntity(httpentity);
                    HttpClient httpclient = new DefaultHttpClient();//得到一个实例对象
                    HttpResponse response = httpclient.execute(httppost);
                    //得到服务器响应信息
                    HttpEntity resEntity = response.getEntity();
                    String strResult = EntityUtils.toString(resEntity, HTTP.UTF_8);
                    //临时纪录jsonarray信息
                    JSONObject jsonObj = new JSONObject(strResult);
                    JSONArray jsonArrayTzgg = jsonObj.getJSONArray("aaData");
                    //清空listviewitem
                    listPageSqhd.clear();
                    int i;
                    int nCount=jsonArrayTzgg.length();
                    if(nCount>5){
                        nCount=5;
                    }
                    for(i=0;i<nCount;i++) {
                        JSONObject jsonObj2 = jsonArrayTzgg.getJSONObject(i);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("bh",jsonObj2.getString("bh"));
                        map.put("title",jsonObj2.getString("title"));
                        map.put("rq",jsonObj2.getString("rq"));
                        map.put("address",jsonObj2.getString("address"));
                        map.put("rqzd",jsonObj2.getString("rqzd"));
                        listPageSqhd.add(map);
                    }
                    mHandler.sendEmptyMessage(5);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(6);
                }
            }
        }.start();
    }

    /**
     * Handles a click on ad slot nIndex, from 0 to 3. The reward request goes out first on every
     * click, even one with no target, and then the link type in column 3 decides where to go.
     */
    void BrowAd(int nIndex){
        payGold(strAd[nIndex][0]);

        // A slot with an empty target stops here unless its type is 砸金蛋, which needs no target. A
        // slot ShowAd never filled therefore still reaches payGold but opens nothing.
        if(strAd[nIndex][1].isEmpty() && strAd[nIndex][3].equals("砸金蛋")==false){
            return;
        }

        Intent intent;
        Bundle bundle;

        // 商品 passes the target as Wzbh to BrowWzdaActivity. The next two types open WzdaActivity
        // with the target passed as Wzrb or as SellerBh respectively, leaving the other one empty.
        // 图片 hands the fjbig file name from ShowAd to BrowPhotoActivity.
        if(strAd[nIndex][3].equals("商品")){
            intent = new Intent();
            bundle = new Bundle();
            bundle.putString("Wzbh",strAd[nIndex][1]);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowWzdaActivity.class);
            startActivity(intent);
        }else if(strAd[nIndex][3].equals("商品类别")){
            intent = new Intent();
            bundle = new Bundle();
            bundle.putString("Wzrb", strAd[nIndex][1]);
            bundle.putString("SellerBh", "");
            bundle.putString("Find", "");
            intent.putExtras(bundle);
            intent.setClass(getActivity(), WzdaActivity.class);
            startActivity(intent);
        }else if(strAd[nIndex][3].equals("商家")){
            intent = new Intent();
            bundle = new Bundle();
            bundle.putString("Wzrb", "");
            bundle.putString("SellerBh", strAd[nIndex][1]);
            bundle.putString("Find", "");
            intent.putExtras(bundle);
            intent.setClass(getActivity(), WzdaActivity.class);
            startActivity(intent);
        }else if(strAd[nIndex][3].equals("砸金蛋")){
            intent = new Intent();
            intent.setClass(getActivity(), GoldeggActivity.class);
            startActivity(intent);
        }else if(strAd[nIndex][3].equals("图片")){
            intent = new Intent();
            bundle = new Bundle();
            bundle.putString("FileRb","广告");
            bundle.putString("FileName",strAd[nIndex][1]);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowPhotoActivity.class);
            startActivity(intent);
        }else{
            // Any other type, such as http, treats the target as a URL and opens it with
            // ACTION_VIEW.
            intent = new Intent();
            intent.setData(Uri.parse(strAd[nIndex][1]));//Url 就是你要打开的网址
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent); //启动浏览器
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of rental houses loaded from the server, filtered by area,
 * layout, rent range, plot and a search keyword. The filter dialogs and the search box set the
 * filter strings, createSql folds them into one where-clause in strSql, and ListZl posts strSql
 * with the page index on a background thread. The worker turns the JSON reply into row maps and
 * passes them to mHandler, which replaces the list for page 1, appends later pages, or steps the
 * page back on failure. Tapping a row or scanning a code opens the house detail screen with the
 * house serial.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RenterHomeActivity extends Fragment implements XListView.IXListViewListener{
    private static final String TAG = "RenterHomeActivity";
    /**
     * Set in onActivityCreated and used for the server address, login fields, province, city,
     * screen width and the one-time setup flag.
     */
    MyApplication myApp;

    EditText editFind;

   LinearLayout layoutWait;

    XListView listViewZl;
    ImageView imageAd;
    LinearLayout layoutArea;
    LinearLayout layoutHx;
    LinearLayout layoutDj;
    LinearLayout layoutMore;
    TextView textHx;
    TextView textDj;
    TextView textArea;

    private Handler mHandler;
    /**
     * The one backing list shared by the adapter and the handler; it is changed only inside
     * handleMessage, on the main thread.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    MyAdapter listItemAdapter;

    /**
     * Both are overwritten from the server reply; nCurrentPage is also raised by onLoadMore and
     * lowered again on failure.
     */
    int nTotalPage;
    int nCurrentPage;
    /**
     * Where-clause text sent as the sql form field; empty means no filter.
     */
    String strSql;
    String strFind;
    String strArea;
    String strHx;
    String strDj;
    String strPlot;

    /**
     * Index into listItem of the row last opened, which is the list position minus the header row.
     */
    int nCurrentRow;
    /**
     * Makes only the first ListZl call show the wait layout.
     */
    boolean bFirstView=true;
    /**
     * Kept across onCreateView calls so the same view tree, with its bound listeners, is returned
     * each time.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       if(rootView==null){
           rootView=inflater.inflate(R.layout.activity_renterhome,null);
       }
        // A view can have only one parent, so the cached view must leave its old container before
        // the fragment returns it again.
        ViewGroup parent=(ViewGroup)rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }

        return rootView;
    }
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The translucent status bar flag exists only from KitKat; the tint manager then colours
        // the area behind it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);

            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysTitle);
        }

        myApp=(MyApplication)getActivity().getApplication();
        // The flag is set at the end of this method, so a later call made while it is still set
        // returns before binding views again or reloading.
        if(myApp.isShowWyfw()){
            return;
        }
        // Empty filter strings are read by createSql as no condition, so the first load is
        // unfiltered.
        nCurrentPage=1;
        strSql="";
        strArea="";
        strHx="";
        strDj="";
        strPlot="";
        strFind="";

        layoutWait=(LinearLayout)getView().findViewById(R.id.layoutWait);

        // Binds the six map keys to text views; the photo and the trait visibility are set
        // separately in MyAdapter.getView.
        listItemAdapter = new MyAdapter(getActivity(), listItem,
                R.layout.itemrenterhouse,
                new String[] {"mc","address","info","trait","je","jetype"},
                new int[] {R.id.textViewItemMc,R.id.textViewItemAddress,R.id.textViewItemInfo,R.id.textViewItemTrait,R.id.textViewItemJe,R.id.textViewItemJeType });

        // Created on the main thread, so the worker's messages run on the UI thread. Codes: 1
        // appends a later page, 2 replaces the list with page 1, 3 reports failure.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                        listItemAdapter.notifyDataSetChanged();
                        listViewZl.stopLoadMore();
                        break;
                    case 2:
                        closeWaitDialog();
                        listItem.clear();
                        listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                        listItemAdapter.notifyDataSetChanged();
                        listViewZl.stopRefresh();
                        // Only a page-1 load stamps the refresh time.
                        listViewZl.setRefreshTime(new XkCalendar().getDateTime());
                        break;
                    case 3:
                        closeWaitDialog();
                        listViewZl.stopLoadMore();
                        listViewZl.stopRefresh();
                        // Undoes the increment made by onLoadMore, so a retry asks for the same
                        // page: if loading page 3 fails, the page goes back to 2 and the next
                        // load-more asks for 3 again.
                        if(nCurrentPage>1){
                            nCurrentPage=nCurrentPage-1;
                        }
                        // The reply can arrive after the fragment is detached, when getActivity
                        // returns null.
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(), "获取数据失败，请重试!",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        ImageButton btnScan=(ImageButton)getView().findViewById(R.id.imageButtonRight);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),ScanActivity.class);
                // Request code 888 is handled in onActivityResult.
                startActivityForResult(intent, 888);
            }
        });

        editFind=(EditText)getView().findViewById(R.id.editTextFind);
        editFind.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A keyword search clears the area, layout and rent filters and resets their
                // labels, but keeps strPlot. createSql must run before ListZl, which only sends
                // strSql.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    strFind=editFind.getText().toString();

                    strArea="";
                    strHx="";
                    strDj="";
                    textArea.setText("区域");
                    textHx.setText("户型");
                    textDj.setText("租金");
                    createSql();
                    nCurrentPage=1;
                    ListZl();
                }
                // Returning false leaves the event to the editor's default handling.
                return false;
            }
        });

        imageAd=(ImageView)getView().findViewById(R.id.imageAd);
        ViewGroup.LayoutParams para;
        para = imageAd.getLayoutParams();
        // Keeps the ad at a fixed aspect ratio: a screen width of 1080 gives 1080 / 2.666 = 405.1,
        // which truncates to 405 pixels.
        para.height = (int)(myApp.getiScreenWidth() /2.666);
        imageAd.setLayoutParams(para);

        layoutArea=(LinearLayout)getView().findViewById(R.id.layoutArea);
        layoutHx=(LinearLayout)getView().findViewById(R.id.layoutHx);
        layoutDj=(LinearLayout)getView().findViewById(R.id.layoutDj);
        layoutMore=(LinearLayout)getView().findViewById(R.id.layoutMore);

        textArea=(TextView)getView().findViewById(R.id.textArea);
        textHx=(TextView)getView().findViewById(R.id.textHx);
        textDj=(TextView)getView().findViewById(R.id.textDj);

        layoutHx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final XkListDialog dialog=new XkListDialog(getActivity()).builder("户  型","户型");
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each filter confirmation follows the same order: store the value, update
                        // the label, rebuild strSql, then set page 1 so the reply replaces the
                        // list.
                        strHx = dialog.getMc();

                        System.out.println("户型:" + strHx);
                        textHx.setText(strHx);
                        createSql();
                        nCurrentPage = 1;
                        ListZl();
                    }
                });
                dialog.show();
            }
        });

        layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plot dialog receives the current area; the chosen plot updates no label.
                final XkPlotDialog dialog = new XkPlotDialog(getActivity()).builder("推  荐",strArea);
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strPlot = dialog.getMc();

                        System.out.println("小区:" + strPlot);
                        createSql();
                        nCurrentPage = 1;
                        ListZl();
                    }
                });
                dialog.show();
            }
        });

        layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The region dialog receives the city from myApp.
                final XkRegionDialog dialog=new XkRegionDialog(getActivity()).builder("区  域","区",myApp.getCity());
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strArea = dialog.getMc();
                        System.out.println("区域:" + strArea);

                        //查询条件确定时，取消关键字查询
                        strFind="";
                        // Clearing the box as well keeps the visible text in step with the empty
                        // strFind.
                        editFind.setText(strFind);

                        textArea.setText(strArea);
                        createSql();
                        nCurrentPage = 1;
                        ListZl();
                    }
                });
                dialog.show();
            }
        });

        layoutDj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final XkListDialog dialog=new XkListDialog(getActivity()).builder("租  金","租金区间");
                dialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // createSql expects this value to contain 元, because it reads the range
                        // from the text before it.
                        strDj = dialog.getMc();
                        System.out.println("租金:" + strDj);

                        textDj.setText(strDj);
                        createSql();
                        nCurrentPage = 1;
                        ListZl();
                    }
                });
                dialog.show();
            }
        });

        listViewZl=(XListView) getView().findViewById(R.id.listViewZl);
        // Both pull directions are enabled, and this fragment receives the onRefresh and
        // onLoadMore callbacks.
        listViewZl.setPullLoadEnable(true);
        listViewZl.setPullRefreshEnable(true);
        listViewZl.setXListViewListener(this);
        listViewZl.setAdapter(listItemAdapter);
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //列表第一行是下拉刷新的表头
                int nDataPosition=position-1;
                // Also rejects positions beyond the data, such as the load-more footer row.
                if(nDataPosition<0||nDataPosition>=listItem.size()){
                    System.out.println("found index>size error");
                    return;
                }
                nCurrentRow=nDataPosition;
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                // The row's serial is passed as Bh; the detail screen is started with request code
                // 102.
                mBundle.putString("Bh", listItem.get(nDataPosition).get("serial").toString());
                intent.putExtras(mBundle);
                intent.setClass(getActivity(),BrowRenterHouseActivity.class);
                startActivityForResult(intent, 102);
            }
        });

        // A reminder toast is shown when the flag check value is 否.
        if(myApp.getFlagCheck().equals("否")){
            Toast.makeText(getActivity(), "如果您是租客，请到【个人资料】中填写资料，并通过资料认证!",
                    Toast.LENGTH_LONG).show();
        }

        // The first load runs before the flag is set, so later onActivityCreated calls skip it.
        ListZl();
        myApp.setShowWyfw(true);
    }

    public void onActivityResult(int requestCode,int resultCode,Intent intent){
        // -1 equals Activity.RESULT_OK; any other result code is ignored here but still passed to
        // super.
        switch (resultCode){
            case -1:
                // Request 100 supplies a complete where-clause in the SQL extra, which replaces
                // strSql directly; the filter fields and labels are left unchanged.
                if(requestCode==100){
                    Bundle mBundle = intent.getExtras();
                    strSql=mBundle.getString("SQL");
                    nCurrentPage=1;
                    ListZl();
                }
                else if(requestCode==102){
                    Bundle mBunde = intent.getExtras();
                    String strRb=mBunde.getString("Rb");
                }else if(requestCode==888){
                    Bundle mBundle = intent.getExtras();
                    String result=mBundle.getString("result");
                    // An empty scan result asks the user to scan again; any other value is used as
                    // the house serial, as when a row is tapped.
                    if(result.equals("")){
                        new XksoftAlertDialog(getActivity()).builder()
                                .setTitle("提示")
                                .setMsg("请重新扫描")
                                .setPositiveButton("确定", null).show();
                    }else
                    {
                        Intent mIntent = new Intent();
                        Bundle mBundle2 = new Bundle();
                        mBundle2.putString("Bh", result);
                        mIntent.putExtras(mBundle2);
                        mIntent.setClass(getActivity(),BrowRenterHouseActivity.class);
                        startActivityForResult(mIntent, 102);
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * Starts a new thread on every call, reading nCurrentPage and strSql when the request is
     * built, so callers set both first.
     */
    public void ListZl(){
        // The wait layout shown here is hidden again by handler cases 2 and 3.
        if(bFirstView==true){
            showWaitDialog();
            bFirstView=false;
        }
        new Thread(){
            public void run() {
                try {
                    BasicNameValuePair userid = new BasicNameValuePair("loginbh", myApp.getLoginBh());
                    BasicNameValuePair username = new BasicNameValuePair("loginname", myApp.getLoginName());
                    BasicNameValuePair pageIndex=new BasicNameValuePair("pageindex", Integer.toString(nCurrentPage));
                    BasicNameValuePair sql=new BasicNameValuePair("sql", strSql);
                    List<BasicNameValuePair> pairList = new ArrayList<BasicNameValuePair>();
                    pairList.add(userid);
                    pairList.add(username);
                    pairList.add(pageIndex);
                    pairList.add(sql);
                    String getUrl=myApp.getServerIp()+"/houseAction!mobileListByRenter.action";
                    // The form is encoded as UTF-8 so the Chinese filter values in strSql reach
                    // the server intact.
                    UrlEncodedFormEntity mEntity=new UrlEncodedFormEntity(pairList, "UTF-8");
                    HttpPost httppost = new HttpPost(getUrl);
                    httppost.setEntity(mEntity);
                    HttpResponse response = new DefaultHttpClient().execute(httppost);
                    HttpEntity entity =response.getEntity();
                    String strTemp=EntityUtils.toString(entity,"UTF-8");
                    JSONObject jsonObj=new JSONObject(strTemp);
                    // The server's page numbers replace the local ones, and iCurrentPage decides
                    // below between replacing and appending.
                    nTotalPage = jsonObj.getInt("iTotalPage");
                    nCurrentPage = jsonObj.getInt("iCurrentPage");
                    JSONArray jsonArray = jsonObj.getJSONArray("aaData");
                    ArrayList<HashMap<String, Object>> pageItems = new ArrayList<HashMap<String, Object>>();
                    // getString throws JSONException when a key is missing, which sends the whole
                    // page to the failure path.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject childJsonObj = jsonArray.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id",childJsonObj.getString("id"));
                        map.put("serial", childJsonObj.getString("serial"));
                        // The display name is the plot name followed by bh, with no separator.
                        map.put("mc", childJsonObj.getString("plotmc")+childJsonObj.getString("bh"));
                        // For example, mzz "89", hx "A" and zxjb "B" give "89m² | A | B".
                        map.put("info", childJsonObj.getString("mzz")+"m² | "
                                +childJsonObj.getString("hx")+" | "+childJsonObj.getString("zxjb"));
                        map.put("je", childJsonObj.getString("jes"));
                        // An empty price unit defaults to 元/月; otherwise the unit is appended, so
                        // "年" becomes "元/年".
                        if(childJsonObj.getString("jetype").equals("")){
                            map.put("jetype", "元/月");
                        }else
                        {
                            map.put("jetype", "元/" +childJsonObj.getString("jetype"));
                        }
                        map.put("address", childJsonObj.getString("address"));
                        map.put("trait", childJsonObj.getString("trait"));
                        // A path relative to the server address, combined with it in
                        // MyAdapter.getView.
                        map.put("photosFile", childJsonObj.getString("photosFile"));

                        pageItems.add(map);
                    }

                    // 第一页替换列表，其余页追加
                    if(nCurrentPage==1){
                        mHandler.obtainMessage(2, pageItems).sendToTarget();
                    }else{
                        mHandler.obtainMessage(1, pageItems).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                }
            }}.start();
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1 and shows the ad again; loading more hides it.
        nCurrentPage=1;
        ListZl();
        imageAd.setVisibility(View.VISIBLE);
    }
    @Override
    public void onLoadMore() {
        // The page is raised before the request; handler case 3 lowers it again if the request
        // fails.
        nCurrentPage=nCurrentPage+1;
        ListZl();
        imageAd.setVisibility(View.GONE);
    }
    /**
     * Reads the outer listItem directly rather than the list given to super; the two are the same
     * object because this is how the adapter is built.
     */
    public class MyAdapter extends SimpleAdapter{

        public MyAdapter(Context context, List<? extends Map<String, ?>> items,int resource, String[] from, int[] to){
            super(context,items,resource,from,to);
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
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // super binds the text fields. Rows are recycled, so both branches below must set the
            // photo and the trait visibility, or a reused row would keep the previous row's
            // values.
            View view = super.getView(position, convertView, parent);

            ImageView imgView = (ImageView) view.findViewById(R.id.imagePhoto);
            //用glide加载图片
            if(!listItem.get(position).get("photosFile").toString().equals("")){
                // The image URL is the server address followed by the relative photosFile path.
                String url = myApp.getServerIp()+listItem.get(position).get("photosFile").toString();
                Glide.with(getActivity()).load(url).into(imgView);
            }
            else{
                imgView.setImageResource(R.drawable.emptyphoto);
            }

            TextView textViewTrait = (TextView) view.findViewById(R.id.textViewItemTrait);
            // An empty trait is hidden with GONE so it leaves no blank gap in the row.
            if(!listItem.get(position).get("trait").toString().equals("")){
                textViewTrait.setVisibility(View.VISIBLE);
            }
            else
            {
                textViewTrait.setVisibility(View.GONE);
            }
            return view;
        }
    }

    public void showWaitDialog() {
        // The wait layout acts as the loading indicator, shown by the first ListZl call.
        layoutWait.setVisibility(View.VISIBLE);
    }
    public void closeWaitDialog() {
        layoutWait.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The window flag is set or cleared, and the attributes are applied again, because changes
        // to the params take effect only through setAttributes.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Rebuilds strSql from scratch. Each filter that is non-empty and not 不限 adds a condition in
     * the order area, layout, plot, rent, keyword; the first condition starts with "where" and the
     * rest with "and". Example: area X and rent "1000-2000元" give "where province='P' and city='C'
     * and area='X' and je>=1000 and je<=2000".
     */
    private void createSql() {

        strSql="";
        if (!strArea.equals("")&&!strArea.equals("不限")) {
            if(strSql.equals("")){
                strSql = "where province='" + myApp.getProvince() + "' and city='" + myApp.getCity() + "' and area='" + strArea + "'";
            }else
            {
                strSql+= " and province='" + myApp.getProvince() + "' and city='" + myApp.getCity() + "' and area='" + strArea + "'";
            }
        }

        if (!strHx.equals("")&&!strHx.equals("不限")) {
            if(strSql.equals("")){
                strSql =  "where hx='" + strHx + "'";
            }else
            {
                strSql+=  " and hx='" + strHx + "'";
            }
        }

        if (!strPlot.equals("")&&!strPlot.equals("不限")) {
            if(strSql.equals("")){
                strSql =  "where plotmc='" + strPlot + "'";
            }else
            {
                strSql+=  " and plotmc='" + strPlot + "'";
            }
        }


        if (!strDj.equals("")&strDj.equals("不限")==false) {
            // The text must contain 元; if it does not, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            int nYuanIndex=strDj.indexOf("元");
            String strOld=strDj.substring(0,nYuanIndex);
            int ni=0;
            // 租金区间形如 "下限-上限"，任一端可为空
            String[] aNum = strOld.split("-");

            String strMore = "";
            String strLess = "";
            // "1000-2000" sets both bounds. "-1000" splits into "" and "1000", so only the upper
            // bound is set. "3000-" splits into just "3000", because split drops trailing empty
            // strings, so only the lower bound is set.
            for (ni = 0; ni < aNum.length; ni++) {
                if (ni == 0) {
                    strMore = aNum[ni];
                }
                if (ni == 1) {
                    strLess = aNum[ni];
                }
            }
            // The numbers are placed without quotes, so je is compared as a number.
            if (!strMore.equals("") && !strLess.equals("")) {
                if(strSql.equals("")){
                    strSql =  "where je>=" + strMore + " and je<=" + strLess;
                }else
                {
                    strSql+=  " and je>=" + strMore + " and je<=" + strLess;
                }
            } else if (!strMore.equals("")) {
                if(strSql.equals("")){
                    strSql =  "where je>=" + strMore;
                }else
                {
                    strSql+=  " and je>=" + strMore;
                }
            } else if (!strLess.equals("")) {
                if(strSql.equals("")){
                    strSql =  "where je<=" + strLess;
                }else
                {
                    strSql+=  " and je<=" + strLess;
                }
            }
        }

        // The keyword matches as a substring in either the plot name or the address.
        if (!strFind.equals("")) {
            // 关键字由用户输入，转义单引号
            String strFindSafe = strFind.replace("'", "''");
            if(strSql.equals("")){
                strSql =  "where (plotmc like '%" + strFindSafe + "%' or address like '%" + strFindSafe + "%')";
            }else
            {
                strSql+=  " and (plotmc like '%" + strFindSafe + "%'  or address like '%" + strFindSafe + "%')";
            }
        }

    }

}

/*
 * Shows the user's order list under six filter tabs, with paging, multi-select payment and per-row
 * actions such as pay, cancel or delete, confirm receipt, review, refund and tracking. ListZl
 * fetches one page on a background thread and flattens each order into a header row followed by
 * one row per good in listItem. It then posts the rows to mHandler, which updates the list and the
 * tab badges on the main thread. Click handlers store the row they act on in nCurrentRow, and
 * sometimes strId, before starting a request or a child screen. Handler messages and
 * onActivityResult later read that same row, so it must not change in between.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Implements the XListView listener so that pull-down calls onRefresh and pull-up calls
 * onLoadMore.
 */
public class XsdgActivity extends Activity implements XListView.IXListViewListener{
    /**
     * Sent as pageindex. onLoadMore raises it before the request, and the response's iCurrentPage
     * then overwrites it. A failed request steps it back by one when it is above 1.
     */
    int nCurrentPage;     // 目前显示第几页数据
    /**
     * Index into listItem of the row the last click acted on. It starts at -1 and is read later by
     * handler messages 4, 6 and 8 and by onActivityResult, so every row action sets it first.
     */
    int nCurrentRow;      // 目前是第几行
    /**
     * Selected tab, 0 to 5. It decides which label setPageLabelColor highlights and whether the
     * empty image may appear, which happens on tab 0 only.
     */
    int nShowPage;        // 显示第几个标签页
    /**
     * These five badge counts are copied from iDfk, iDsl, iDjs, iDtk and iDpf on every page load.
     * They are written on the loading thread and shown by setPageIcon once message 2 or 7 runs.
     */
    int nDfk;
    int nDsl;
    int nDjs;
    int nDtk;
    int nDpf;
    /**
     * Running total of the amount of every row whose xz is "1". The row checkbox changes it,
     * reloading page 1 resets it to 0, and combined payment sends it as OrderJe.
     */
    double nSumJe;          // 合计金额
    /**
     * Sent to the server as the sql parameter. It is empty for all orders, and each tab or a
     * search result replaces it. It is kept across load-more pages, so later pages use the same
     * filter.
     */
    String strSql;        // 查询的SQL
    /**
     * Id sent by goodJs. The item click and the receipt button set it together with nCurrentRow.
     */
    String strId;         // 进入明细类的记录ID
    String strAd_Fj = "";        // 查询到的记录,得到的附件文件的名称
    MyAdapter listItemAdapter;
    /**
     * Each order gives one header map with xsdg "1", followed by one map per good with xsdg "0".
     * Every map carries the same keys, so getView can read any key without a null check. xz holds
     * the checkbox state as "0" or "1".
     */
    ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String,Object>>();
    /**
     * Created on the main thread in onCreate, so its messages run there. Background threads use it
     * to hand results back to the views.
     */
    private Handler mHandler;
    XListView listViewZl;
    MyApplication myApp;
    ImageView imageViewEmpty;
    PopupWindow popupWindow;
    LinearLayout layoutTool;
    LinearLayout layoutPage;
    LinearLayout layoutPay;
    LinearLayout layoutWait;
    TextView textTitle;
    TextView textSumJe;
    TextView textPageAll;
    TextView textPagePay;
    TextView textPageDgsl;
    TextView textPageDgjs;
    TextView textPageBuypf;
    TextView textPageTk;
    Button btnPageAll;
    Button btnPagePay;
    Button btnPageDgsl;
    Button btnPageDgjs;
    Button btnPageBuypf;
    Button btnPageTk;
    LinearLayout linePageAll;
    LinearLayout linePagePay;
    LinearLayout linePageDgsl;
    LinearLayout linePageDgjs;
    LinearLayout linePageBuypf;
    LinearLayout linePageTk;
    /**
     * True until ListZl first runs, so only the first load shows the wait panel.
     */
    boolean  bFirstView;
    XksoftWaitDialog waitDialog;
    /**
     * Formats amounts with two decimals, e.g. 7.3 is shown as "7.30".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views, the handler, the tab and button listeners and the list, then starts
        // the first load at the end. The list and its adapter must exist before that load's result
        // arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsdg);
        
        //4.4或以上
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
            // Status bar tinting runs only on API 19 and above; older devices keep the default
            // bar.
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
        //获取程序中的对象
        myApp = (MyApplication)getApplication();
        //初始化
        nCurrentPage = 1;
        // An empty filter makes the first load list every order, which matches tab 0 set below.
        strSql = "";
        nSumJe = 0;
        bFirstView = true;
        // -1 marks that no row has been acted on yet.
        nCurrentRow = -1;
        nShowPage = 0;
        // 设置标题文字
        textTitle = (TextView)findViewById(R.id.textTitle);
        textTitle.setText("我的订单");
        //取得控件对象
        layoutWait = (LinearLayout)findViewById(R.id.layoutWait);
        //新建一个适配器
        listItemAdapter=new MyAdapter(
                this,listItem,//数据来源
                R.layout.itemxsdg,//XML实现
                //动态数组与ImageItem对应的子项        
                new String[] {"bhlist", "amountlist","rqzdlist","wzmclist","gglist","dwlist","sllist","yflist","status","mxjelist","sellerlist"},
                //ImageItem的XML文件里面对应的控件ID
                new int[] {R.id.textViewItemBh,R.id.textViewItemAmount,R.id.textViewItemRqzd,R.id.textViewItemWzmc,R.id.textViewItemGg,R.id.textViewItemDw,R.id.textViewItemSl,R.id.textViewItemYf,R.id.textViewItemStatus,R.id.textViewItemMxJe,R.id.textViewItemSeller}
        );
        textSumJe = (TextView)findViewById(R.id.textSumJe);
        textSumJe.setText("0.00元");
        textPageAll = (TextView)findViewById(R.id.textViewAll);
        textPagePay = (TextView)findViewById(R.id.textViewPay);
        textPageDgsl = (TextView)findViewById(R.id.textViewDgsl);
        textPageDgjs = (TextView)findViewById(R.id.textViewDgjs);
        textPageBuypf = (TextView)findViewById(R.id.textViewBuypf);
        textPageTk = (TextView)findViewById(R.id.textViewTk);
        btnPageAll = (Button)findViewById(R.id.countAll);
        btnPagePay = (Button)findViewById(R.id.countPay);
        btnPageDgsl = (Button)findViewById(R.id.countDgsl);
        btnPageDgjs = (Button)findViewById(R.id.countDgjs);
        btnPageBuypf = (Button)findViewById(R.id.countBuypf);
        btnPageTk = (Button)findViewById(R.id.countTk);
        linePageAll = (LinearLayout)findViewById(R.id.lineAll);
        linePagePay = (LinearLayout)findViewById(R.id.linePay);
        linePageDgsl = (LinearLayout)findViewById(R.id.lineDgsl);
        linePageDgjs = (LinearLayout)findViewById(R.id.lineDgjs);
        linePageBuypf = (LinearLayout)findViewById(R.id.lineBuypf);
        linePageTk = (LinearLayout)findViewById(R.id.lineTk);
        layoutPay = (LinearLayout)findViewById(R.id.layoutPay);
        // The combined payment bar starts hidden, and every tab click sets it to GONE again.
        layoutPay.setVisibility(View.GONE);
        layoutPage = (LinearLayout)findViewById(R.id.layoutPage);
        
        // 设置空图片点击事件
        imageViewEmpty = (ImageView)findViewById(R.id.imageViewEmpty);
        // Appears only when tab 0 loads with no rows. Tapping it returns RESULT_OK to the caller
        // and closes this screen.
        imageViewEmpty.setVisibility(View.GONE);
        imageViewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                //setResult返回参数
                XsdgActivity.this.setResult(RESULT_OK, intent);
                //本类处理完毕后关闭
                XsdgActivity.this.finish();
            }
        });
        // 建立消息事件
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 1 reloads page 1 after a delete, 2 replaces the list with a first
                // page, 3 reports a failed load, 4 marks the current row paid, 6 stamps the
                // current row received, 7 appends a later page, 8 means the tgdbh check passed,
                // and 9 shows an alert.
                switch (msg.what) {
                case 1:
                    // delOrder sends this after the server accepts the deletion. Reloading page 1
                    // drops the removed order from the list.
                    nCurrentPage = 1;
                    ListZl();
                    break;
                case 2:
                    // 获取LIST成功,显示到列表中
                    closeWaitDialog();
                    // Replacing the list resets every xz to "0", so the selected total goes back
                    // to 0 too. Otherwise combined payment would send amounts of rows that are no
                    // longer checked.
                    nSumJe = 0;
                    textSumJe.setText(df.format(nSumJe) + "元");
                    listItem.clear();
                    // msg.obj is the listItemPage built by ListZl. Its rows are copied into
                    // listItem rather than swapping the list, because the adapter reads listItem
                    // itself.
                    listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    listItemAdapter.notifyDataSetChanged();
                    listViewZl.stopRefresh();
                    // Stamps the pull-to-refresh header with the time of this successful load.
                    JspCalendar mc = new JspCalendar();
                    String strTime = mc.getDateTime();
                    listViewZl.setRefreshTime(strTime);
                    setPageIcon();
                    // On the filtered tabs an empty result leaves the list blank instead of
                    // showing the empty image.
                    if (nShowPage == 0)
                    {
                        if (listItem.size() < 1) 
                            imageViewEmpty.setVisibility(View.VISIBLE);
                        else
                            imageViewEmpty.setVisibility(View.GONE);
                    }
                    else
                        imageViewEmpty.setVisibility(View.GONE);
                    break;
                case 3:
                    // 获取LIST失败
                    closeWaitDialog();
                    // Both stop calls are made because a failure can follow either a refresh or a
                    // load-more. ListZl has already stepped nCurrentPage back before sending this
                    // message.
                    Toast.makeText(XsdgActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
                    listViewZl.stopRefresh();
                    listViewZl.stopLoadMore();
                    break;
                case 4:
                    // Edits only the local row and redraws it; nothing here reloads from the
                    // server.
                    listItem.get(nCurrentRow).put("pay", "是");
                    listItemAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    // goodJs sends this after the receipt request succeeds. The current row's rqjs
                    // gets the current date and time, so getView hides the receipt button and
                    // switches the refund button to its return text.
                    mc = new JspCalendar();
                    strTime = mc.getDateTime();
                    listItem.get(nCurrentRow).put("rqjs", strTime);
                    listItemAdapter.notifyDataSetChanged();
                    break;
                // Appends a later page without clearing, so earlier rows, their checkboxes and
                // nSumJe stay as they were.
                case 7:
                    // 获取LIST成功,显示到列表中
                    listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    listItemAdapter.notifyDataSetChanged();
                    listViewZl.stopLoadMore();
                    setPageIcon();
                    break;
                case 8:
                    // 拼团检查通过,支付订单
                    String strJe = listItem.get(nCurrentRow).get("amount").toString();
                    String strOrder = listItem.get(nCurrentRow).get("bh").toString();
                    String strSeller = listItem.get(nCurrentRow).get("sellerbh").toString();
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    //通过bundle传递数据
                    bundle.putString("OrderRb", "XSDG");
                    bundle.putString("OrderBh", strOrder);
                    bundle.putString("OrderJe", strJe);
                    bundle.putString("SellerBh", strSeller);
                    //将bundle添加到intent里
                    intent.putExtras(bundle);
                  intent.setClass(XsdgActivity.this, PayActivity.class);              
                    // Request 101: onActivityResult reloads page 1 when the payment screen returns
                    // PayOk "1".
                    startActivityForResult(intent, 101); 
                    break;                
                case 9:
                    // checkTgdg sends message 9 with a null msg.obj when its request throws, so
                    // the default text covers that case.
                    new XksoftAlertDialog(XsdgActivity.this)
                    .builder()
                    .setTitle("提示")
                    .setMsg(msg.obj == null ? "获取数据失败，请重试!" : msg.obj.toString())
                    .setPositiveButton("确定" , null)
                    .show();
                    break;                
                }
                super.handleMessage(msg);
            }
        };
        
        // 设置退出按钮
         ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
         imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so the caller receives its default canceled
                // result.
                XsdgActivity.this.finish();
            }
        });
         // 设置合并支付按钮
         Button mPay = (Button)findViewById(R.id.buttonPay);
         mPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Combined payment needs at least one row with xz "1". Any row counts here, header
              // or goods, while payOrder collects order numbers from header rows only.
              boolean bSelect = false;
              for (int i = 0; i < listItem.size(); i++) 
              {
                  String strSelect = listItem.get(i).get("xz").toString();
                  if (strSelect.equals("1"))
                  {
                      bSelect = true;
                      break;
                  };
              }
              if (bSelect == false)
              {
                  new XksoftAlertDialog(XsdgActivity.this)
                  .builder()
                  .setTitle("提示")
                  .setMsg("亲！请先选择待支付的订单！")
                  .setPositiveButton("确定", null)
                  .show();
              }
              else
                  payOrder();
            }
        });
         // 设置标签页面
         LinearLayout layoutAll = (LinearLayout)findViewById(R.id.menuAll);
         // Each tab sets nShowPage, highlights its label, replaces strSql with its own filter and
         // reloads from page 1. The filters test the pay flag and whether date fields such as
         // rqsl, rqjs, rqpf, tksqrq and rqtk are empty.
         layoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nShowPage = 0;
                setPageLabelColor();
                strSql = "";
                //获取LIST
                nCurrentPage = 1;
                ListZl();
                // layoutPay is hidden after every tab switch, so the combined payment bar never
                // carries over between tabs.
                layoutPay.setVisibility(View.GONE);
            }
        });
         LinearLayout layoutMenuPay = (LinearLayout)findViewById(R.id.menuPay);
         layoutMenuPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nShowPage = 1;
                setPageLabelColor();
                // Tab 1 lists orders whose pay flag is '否'.
                strSql = " where pay='否'";
                //获取LIST
                nCurrentPage = 1;
                ListZl();
                layoutPay.setVisibility(View.GONE);
            }
        });
         LinearLayout layoutDgsl = (LinearLayout)findViewById(R.id.menuDgsl);
         layoutDgsl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nShowPage = 2;
                setPageLabelColor();
                // Tab 2 lists paid orders where both rqsl and tksqrq are empty.
                strSql = " where pay='是' and rqsl='' and tksqrq=''";
                //获取LIST
                nCurrentPage = 1;
                ListZl();
                layoutPay.setVisibility(View.GONE);
            }
        });
         LinearLayout layoutDgjs = (LinearLayout)findViewById(R.id.menuDgjs);
         layoutDgjs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nShowPage = 3;
                setPageLabelColor();
                // Tab 3 lists orders with rqsl filled but rqjs still empty.
                strSql = " where rqsl<>'' and rqjs=''";
                //获取LIST
                nCurrentPage = 1;
                ListZl();
                layoutPay.setVisibility(View.GONE);
            }
        });
         LinearLayout layoutBuypf = (LinearLayout)findViewById(R.id.menuBuypf);
         layoutBuypf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nShowPage = 4;
                setPageLabelColor();
                // Tab 4 lists orders with rqjs filled but rqpf empty.
                strSql = " where rqjs<>'' and rqpf=''";
                //获取LIST
                nCurrentPage = 1;
                ListZl();
                layoutPay.setVisibility(View.GONE);
            }
        });
         LinearLayout layoutTk = (LinearLayout)findViewById(R.id.menuTk);
         layoutTk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nShowPage = 5;
                setPageLabelColor();
                // Tab 5 lists orders with tksqrq filled but rqtk empty.
                strSql = " where tksqrq<>'' and rqtk=''";
                //获取LIST
                nCurrentPage = 1;
                ListZl();
                layoutPay.setVisibility(View.GONE);
            }
        });
         // Pull-down and pull-up are both enabled, and this activity receives both callbacks.
         listViewZl = (XListView) findViewById(R.id.listViewZl);
         // 设置可以下拉更多
         listViewZl.setPullLoadEnable(true);
         // 设置可以刷新
         listViewZl.setPullRefreshEnable(true);    
         // 设置XListViewListener事件，他包含了onRefresh()和onLoadMore()方法
         listViewZl.setXListViewListener(this);
         // 绑定数据
         listViewZl.setAdapter(listItemAdapter);
         // 设置列表项的事件
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener()     
        {     
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,     
                    long id)     
            {
                // List positions run one ahead of listItem indexes here, so position 1 opens
                // listItem row 0. An index at or past the end of the list is ignored.
                int nIndex = position -1;
                if (nIndex >= listItem.size())
                {
                    // An index at or past the end of listItem is only logged, and the click does
                    // nothing.
                    System.out.println("found index>size error");
                    return;
                }
                nCurrentRow = nIndex;
                // 订单汇总行不进入明细
                String strSqjh = listItem.get(nIndex).get("xsdg").toString();
                // Header rows with xsdg "1" do not open the detail screen. Only goods rows do,
                // passing that good's id and bh.
                if (strSqjh.equals("1"))
                    return;
                // Kept so that goodJs can act on this good if the detail screen returns Rb "3".
                strId = listItem.get(nCurrentRow).get("id").toString(); 
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                //通过bundle传递数据
                bundle.putString("Id", listItem.get(nCurrentRow).get("id").toString());
                bundle.putString("Bh", listItem.get(nCurrentRow).get("bh").toString());
                //将bundle添加到intent里
                intent.putExtras(bundle);
                intent.setClass(XsdgActivity.this, BrowXsdgActivity.class);
                // Request 401: onActivityResult reads Rb from the result to choose between
                // receipt, review and refund.
                startActivityForResult(intent, 401);
            }     
       
         });
        // 获取ListView排列表
        ListZl();
    }

    /**
     * A RESULT_OK result drives request codes 101, 201 and 401 to 404. Any other result only
     * matters for 201, where it empties the list and the badges. The 401, 403 and 404 branches
     * work on nCurrentRow as it was left by the click that opened the child screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 返回确定
        if (resultCode == RESULT_OK)
        {
            // 支付返回
            if (requestCode == 101)
            {
                // 返回ListView排列表
                String strPayOk = data.getExtras().getString("PayOk");
                // The payment screen reports PayOk "1" on success; only then is page 1 reloaded to
                // show the new pay state.
                if (strPayOk.equals("1"))
                {
                    nCurrentPage = 1;
                    ListZl();
                }
              }
            if (requestCode == 201){
                // 返回ListView排列表
                nCurrentPage = 1;
                ListZl();
            }
            else if (requestCode == 401)
            {
                // 浏览类返回
                String strRb = data.getExtras().getString("Rb");
                // Rb "3" confirms receipt through goodJs using strId. "4" opens the review screen
                // (request 403), and "5" opens the refund reason screen (request 404) with a
                // refund or return title chosen by rqjs. Each acts on the row at nCurrentRow.
                if (strRb.equals("3"))
                    goodJs();
                else if (strRb.equals("4"))
                {
                    // 采购健态
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    //通过bundle传递数据
                    bundle.putString("Wzbh", listItem.get(nCurrentRow).get("wzbh").toString());
                    bundle.putString("Sellerbh", listItem.get(nCurrentRow).get("sellerbh").toString());
                    bundle.putString("OrderId", listItem.get(nCurrentRow).get("id").toString());
                    //将bundle添加到intent里
                    intent.putExtras(bundle);
                    intent.setClass(XsdgActivity.this, SetBuypfActivity.class);
                    startActivityForResult(intent, 403);
                }
                else if (strRb.equals("5"))
                {
                    // 退款
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    //通过bundle传递数据
                    bundle.putString("OrderId", listItem.get(nCurrentRow).get("id").toString());
                    // 判断是申请退款还是退货
                    if (listItem.get(nCurrentRow).get("rqjs").equals(""))
                        bundle.putString("Title", "退款原因");
                    else
                        bundle.putString("Title", "退货原因");
                    //将bundle添加到intent里
                    intent.putExtras(bundle);
                    intent.setClass(XsdgActivity.this, SetSqtkActivity.class);
                    startActivityForResult(intent, 404);
                }
            }
            // 搜索类回调
            else if (requestCode == 402)
            {
                // 得到SQL语句
                strSql = data.getExtras().getString("SQL");
                // 获取LIST
                nCurrentPage = 1;
                // The search result replaces only strSql. nShowPage and the tab colours stay as
                // they were while page 1 reloads.
                ListZl();
            }
            // 采购健态回调
            else if (requestCode == 403)
            {
                // 数据添加＋
                JspCalendar mc = new JspCalendar();
                // The review result is applied locally. Today's date goes into rqpf, and on redraw
                // getView hides the review button without any server reload.
                String strTime = mc.getDate();
                listItem.get(nCurrentRow).put("rqpf", strTime);
                listItemAdapter.notifyDataSetChanged();                
            }
            // 申请退款回调
            else if (requestCode == 404)
            {
                // 退款获取原因
                String strBz = data.getExtras().getString("Sqbz");
                // 数据添加＋
                JspCalendar mc = new JspCalendar();
                String strTime = mc.getDate();
                // Stamps tksqrq with today's date. getView then hides the refund button and, on
                // header rows, also hides the delete button while rqtk is empty.
                listItem.get(nCurrentRow).put("tksqrq", strTime);
                listItemAdapter.notifyDataSetChanged();                
            }
        }
        else
        {
            // A non-OK result from request 201 clears every row and zeroes all badge counts, so
            // setPageIcon hides every badge.
            if (requestCode == 201){
                // 返回ListView排列表
                nCurrentPage = 1;
                // 清empty对象
                listItem.clear();
                //通知listItemAdapter改变
                listItemAdapter.notifyDataSetChanged();
                // 清图标
                nDfk = 0;
                nDsl = 0;
                nDjs = 0;
                nDtk = 0;
                nDpf = 0;
                setPageIcon();                
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    // 获取ListView排列表
    public void ListZl(){
        // Loads page nCurrentPage for the current strSql on a new thread. It posts message 2 for
        // page 1, message 7 for later pages and message 3 on any exception. Callers set
        // nCurrentPage before calling, and the thread reads it when it builds the URL.
        if (bFirstView)
        {
            showWaitDialog();
            bFirstView = false;
        }
        new Thread(){
            public void run(){
                try{
                 // strSql is URL-encoded twice, so every escape from the first pass is escaped
                 // again. A space becomes "+" and then "%2B", and a single quote becomes "%27" and
                 // then "%2527".
                 String strTemp = strSql;
                 strTemp = URLEncoder.encode(strSql,"UTF-8");
                 strTemp = URLEncoder.encode(strTemp,"UTF-8");
                 // The query carries the plot and login from MyApplication, the encoded filter and
                 // the page index.
                 String pathUrl = myApp.getServerIp() + "/xsdgAction!MobileListByBuyer.action?plotbh=" + myApp.getPlotBh() + "&loginbh=" + myApp.getLoginBh() + "&sql=" + 
                  strTemp + "&pageindex=" + Integer.toString(nCurrentPage);
                 //建立连接
                 HttpGet httpRequest = new HttpGet(pathUrl);
                 HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                // The reply is one JSON object. Its iCurrentPage replaces the requested page and
                // decides below whether the rows replace or extend the list. The five counts set
                // here are shown only when the handler calls setPageIcon.
                JSONObject obj = new JSONObject(strResult);
                // 取得有效页次
                nCurrentPage = obj.getInt("iCurrentPage");
                // 取得声明当前有多少待付款，待收货，待结算，待平放，退款
                nDfk = obj.getInt("iDfk");
                nDsl = obj.getInt("iDsl");
                nDjs = obj.getInt("iDjs");
                nDpf = obj.getInt("iDpf");
                nDtk = obj.getInt("iDtk");
                JSONArray arrays = obj.getJSONArray("orders"); 
                ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
                // 循环所有记录
                JSONObject row ;
                // Each order adds its header row and then its goods rows in order. For example,
                // two orders with three goods each give eight rows: order, three goods, order,
                // three goods.
                for (int i = 0; i < arrays.length(); i++) {
                    // 取得记录
                    row = arrays.getJSONObject(i);
                    // Header row for the order. xz starts at "0" (unchecked) and xsdg "1" marks it
                    // as an order row. The goods fields are left blank, so the shared layout shows
                    // nothing for them.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", row.getString("id").trim());
                    map.put("bh", row.getString("bh").trim());
                    map.put("rqzd", row.getString("rqzd").trim());
                    map.put("amount", row.getString("amount"));
                    map.put("pay", row.getString("pay"));
                    map.put("xz", "0");
                    map.put("xsdg", "1");
                    map.put("bhlist", "单号:" + row.getString("bh").trim());
                    // substring keeps the first ten characters of rqzd. A shorter value throws,
                    // and the whole load is then reported through message 3.
                    map.put("rqzdlist", "下单:" + row.getString("rqzd").trim().substring(0, 10));
                    map.put("amountlist", "合计:￥" + row.getString("amount"));
                    map.put("jelist","金额:" + row.getString("je"));
                    map.put("yflist","运费:￥" + row.getString("yf"));
                    map.put("sellerlist","商家:" + row.getString("sellermc"));
                    map.put("mxjelist", "￥" + row.getString("je"));
                    map.put("wzbh", "");
                    map.put("wzmclist", "");
                    map.put("gglist", "");
                    map.put("sllist", "");
                    map.put("dwlist", "");
                    map.put("photo", "");
                    map.put("rqsl", row.getString("rqsl").trim());
                    map.put("rqkd", row.getString("rqkd").trim());
                    map.put("rqpf", row.getString("rqpf").trim());
                    map.put("rqjs", row.getString("rqjs").trim());
                    map.put("tksqrq", row.getString("tksqrq").trim());
                    map.put("rqtk", row.getString("rqtk").trim());
                    map.put("flagend", row.getString("flagend").trim());
                    map.put("status", row.getString("status").trim());
                    map.put("sellerbh", row.getString("sellerbh").trim());
                    map.put("kdgs", row.getString("kdgs").trim());
                    map.put("kdbh", row.getString("kdbh").trim());
                    map.put("tgdbh", row.getString("tgdbh").trim());
                    map.put("tgdstatus", row.getString("tgdstatus").trim());
                    listItemPage.add(map);
                    // 处理子明细
                    JSONArray goods = row.getJSONArray("goods"); 
                    // Goods rows reuse the order's pay flag, rqsl, rqkd, flagend, status, seller
                    // and tgd fields. They take rqpf, rqjs, tksqrq and rqtk from the good itself,
                    // so their buttons follow each good's own dates. Their amount is the good's
                    // jes.
                    for (int j = 0; j < goods.length(); j++) {
                        // 取得记录
                        JSONObject good = goods.getJSONObject(j);
                        String strId = good.getString("id");
                        map = new HashMap<String, Object>();
                        map.put("id", strId.trim());
                        map.put("bh", good.getString("bh").trim());
                        map.put("wzmclist", good.getString("wzmc").trim());
                        map.put("gglist","规格:" + good.getString("gg")); 
                        map.put("amountlist", "合计:￥" + good.getString("jes").trim());
                        map.put("sllist", "数量:" + good.getString("sls").trim());
                        map.put("dwlist", "单位:" + good.getString("dw").trim());
                        map.put("photo", good.getString("photo"));  
                        map.put("pay", row.getString("pay"));  
                        map.put("xz", "0");  
                        map.put("xsdg", "0");
                        map.put("wzbh", good.getString("wzbh"));  
                        map.put("rqzd", "");
                        map.put("amount", good.getString("jes").trim()); 
                        map.put("bhlist", "");
                        map.put("rqzdlist", "");
                        map.put("rqsl", row.getString("rqsl").trim());
                        map.put("rqkd", row.getString("rqkd").trim());
                        map.put("rqpf", good.getString("rqpf").trim());
                        map.put("rqjs", good.getString("rqjs").trim());
                        map.put("tksqrq", good.getString("tksqrq").trim());
                        map.put("rqtk", good.getString("rqtk").trim());
                        map.put("flagend", row.getString("flagend").trim());
                        map.put("jelist", "金额:" + good.getString("jes").trim());
                        map.put("mxjelist", "￥" + good.getString("jes"));
                        map.put("yflist", "");
                        map.put("status", row.getString("status").trim());
                        map.put("sellerlist", "");
                        map.put("sellerbh", row.getString("sellerbh").trim());
                        map.put("kdgs", row.getString("kdgs").trim());
                        map.put("kdbh", row.getString("kdbh").trim());
                        map.put("tgdbh", row.getString("tgdbh").trim());
                        map.put("tgdstatus", row.getString("tgdstatus").trim());
                        listItemPage.add(map);
                    }                    
                 }
                // 第一页则刷新列表,否则追加到列表
                 if (nCurrentPage == 1)
                    mHandler.obtainMessage(2, listItemPage).sendToTarget();
                 else
                     mHandler.obtainMessage(7, listItemPage).sendToTarget();
                 }catch(Exception e){
                     e.printStackTrace();
                     // Stepping back lets the next pull-up ask for the same page again. For
                     // example, at page 2 onLoadMore asks for 3, and after a failure nCurrentPage
                     // is 2 again.
                     if (nCurrentPage > 1) nCurrentPage--;
                     mHandler.sendEmptyMessage(3);
                 }
            }
        }.start();
        
    }

    // 删除订单
    public void delOrder(){
        // Deletes the row at nCurrentRow by id on a background thread. Success sends message 1 to
        // reload page 1. A failure is only printed and leaves the list as it is.
        new Thread(){
            public void run(){
                try{
                 //开始提交删除数据
                 String strTemp =  listItem.get(nCurrentRow).get("id").toString();
                 String pathUrl = myApp.getServerIp() + "/xsdgAction!MobileDelete.action?id=" + strTemp;
                 //建立连接
                 HttpGet httpRequest = new HttpGet(pathUrl);
                 HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                 // Only a successful request is needed before reloading; the response body is not
                 // read.
                 mHandler.sendEmptyMessage(1);                
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();

    }
    // 货到收货
    public void goodJs(){
        // Sends the receipt for the id in strId on a background thread. Success sends message 6,
        // which stamps rqjs on nCurrentRow, so strId and nCurrentRow must point at the same row. A
        // failure is only printed.
        new Thread(){
            public void run(){
                try{
                 //开始提交
                 String pathUrl = myApp.getServerIp() + "/xsdgAction!MobileGoodJs.action?id=" + strId;
                 //建立连接
                 HttpGet httpRequest = new HttpGet(pathUrl);
                 HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                 mHandler.sendEmptyMessage(6);                
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();

    }
	/*
     * 根据文件名从服务器获取动态图片. 
	 * 参数：strUrl表示图片的地址,path表示本地保存的文件子目录名称，FileName表示文件名称
    */
   public Uri returnBitMap(final String strUrl,final String path,final String FileName) {
       // Returns a file URI for FileName under evleno/<path> on external storage, downloading from
       // strUrl only when that file does not exist yet. The download is written under a name
       // prefixed with "tmp" and renamed only after a full copy. An interrupted transfer therefore
       // does not leave a partial file under the final name for a later call to return.
       String pathtemp = Environment.getExternalStorageDirectory().getPath();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
             File dir=new File(pathtemp+"/evleno/"+path);
                 if(!dir.exists()){
                        dir.mkdirs();  //创建文件夹
                 }
                 File newfile=new File(pathtemp+"/evleno/"+path+"/"+ FileName);
                if (newfile.exists()) {
                //文件存在，读取信息
               return Uri.fromFile(newfile);
               }
               else
               {
                URL url = null;
                try {
                 url = new URL(strUrl);
                 // The connection attempt gives up after five seconds. An IOException there or
                 // during the copy is printed, and the method returns null.
                 HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                 //设置超时间为5秒
                 conn.setConnectTimeout(5*1000);
                 conn.setDoInput(true);//设置输入流
                 conn.connect();//连接到服务器
                 // 用文件流写入手机存储目录
                 File tempFile = new File(pathtemp+"/evleno/"+path+"/tmp"+FileName);
                 InputStream getipt = conn.getInputStream();
                 FileOutputStream output = new FileOutputStream(tempFile);
                 byte buffer[] = new byte[1024]; 
                 int count; 
                 while((count = getipt.read(buffer)) != -1) 
                 output.write(buffer, 0, count); 
                 getipt.close();
                 output.close(); 
                 // 改名称
                 tempFile.renameTo(newfile);
                 return Uri.fromFile(newfile);
                } catch (IOException e) {
                 e.printStackTrace();
                }
             }
         } 
         else
         {
         // Without mounted storage nothing is cached or downloaded; the user sees a toast and the
         // method returns null.
         Toast.makeText(XsdgActivity.this,"请先安装好SD卡",Toast.LENGTH_LONG).show();
         }
         return null;
    }
   
    // 提供下拉刷新和上拉加载功能
    @Override
    public void onRefresh() {
        // Pull-down starts again from page 1, and message 2 then replaces the whole list.
        nCurrentPage = 1;
        ListZl();
    }
    
    @Override
    public void onLoadMore() {
        // Pull-up asks for the next page; ListZl steps the number back if that request fails.
        nCurrentPage++;
        ListZl();
    }
    
    // 立即支付
    public void payOrder()
    {
        // Joins the bh of every checked header row with commas, e.g. orders A1 and B2 give
        // "A1,B2". Checked goods rows add nothing to this string. A joined text longer than 128
        // characters shows the dialog and stops; otherwise the numbers and nSumJe go to the
        // payment screen under request 101.
        String strBh = "";
        for (int i = 0; i < listItem.size(); i++) 
        {
            String strSelect = listItem.get(i).get("xz").toString();
            if (strSelect.equals("1") && listItem.get(i).get("xsdg").toString().equals("1"))
            {
                if (strBh.equals(""))
                    strBh = strBh + listItem.get(i).get("bh").toString();
                else
                    strBh = strBh + "," + listItem.get(i).get("bh").toString();
            };
        } 
        if (strBh.length() > 128)
        {
            new XksoftAlertDialog(XsdgActivity.this)
            .builder()
            .setTitle("提示")
            .setMsg("合并支付最多选择6张订单!")
            .setPositiveButton("确定", null)
            .show();
            return;
        }
        // 合并支付
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        //通过bundle传递数据
        bundle.putString("OrderRb", "XSDG");
        bundle.putString("OrderBh", strBh);
        // SellerBh is left empty here, while single-order payment passes the row's sellerbh.
        bundle.putString("SellerBh", "");
        bundle.putString("OrderJe", df.format(nSumJe));
        //将bundle添加到intent里
        intent.putExtras(bundle);
        intent.setClass(XsdgActivity.this, PayActivity.class);      
        startActivityForResult(intent, 101);
    }    
    
    // 设置标签页面label颜色
    public void setPageLabelColor(){
        // 设置标签页面label颜色
        textPageAll.setTextColor(getResources().getColor(R.color.SysBlack));
        textPagePay.setTextColor(getResources().getColor(R.color.SysBlack));
        textPageDgsl.setTextColor(getResources().getColor(R.color.SysBlack));
        textPageDgjs.setTextColor(getResources().getColor(R.color.SysBlack));
        textPageBuypf.setTextColor(getResources().getColor(R.color.SysBlack));
        textPageTk.setTextColor(getResources().getColor(R.color.SysBlack));
        // 设置标签页面线条颜色
        linePageAll.setBackgroundColor(getResources().getColor(R.color.SysWhite));
        linePagePay.setBackgroundColor(getResources().getColor(R.color.SysWhite));
        linePageDgsl.setBackgroundColor(getResources().getColor(R.color.SysWhite));
        linePageDgjs.setBackgroundColor(getResources().getColor(R.color.SysWhite));
        linePageBuypf.setBackgroundColor(getResources().getColor(R.color.SysWhite));
        linePageTk.setBackgroundColor(getResources().getColor(R.color.SysWhite));
        // All labels and underlines were reset above, so only the one for nShowPage turns
        // SysYellow. A value outside 0 to 5 leaves none highlighted.
        switch (nShowPage) {
        case 0:
            textPageAll.setTextColor(getResources().getColor(R.color.SysYellow));
            linePageAll.setBackgroundColor(getResources().getColor(R.color.SysYellow));
            break;
        case 1:
            textPagePay.setTextColor(getResources().getColor(R.color.SysYellow));
            linePagePay.setBackgroundColor(getResources().getColor(R.color.SysYellow));
            break;
        case 2:
            textPageDgsl.setTextColor(getResources().getColor(R.color.SysYellow));
            linePageDgsl.setBackgroundColor(getResources().getColor(R.color.SysYellow));
            break;
        case 3:
            textPageDgjs.setTextColor(getResources().getColor(R.color.SysYellow));
            linePageDgjs.setBackgroundColor(getResources().getColor(R.color.SysYellow));
            break;
        case 4:
            textPageBuypf.setTextColor(getResources().getColor(R.color.SysYellow));
            linePageBuypf.setBackgroundColor(getResources().getColor(R.color.SysYellow));
            break;
        case 5:
            textPageTk.setTextColor(getResources().getColor(R.color.SysYellow));
            linePageTk.setBackgroundColor(getResources().getColor(R.color.SysYellow));
            break;
        }    
    }
    
    // 设置待付款，待收货，待结算等图标
    public void setPageIcon(){
        // 待支付图标
        if (nDfk > 0)
        {
            // Each badge is shown with its count only when the count is above zero; otherwise GONE
            // removes it from the layout.
            btnPagePay.setVisibility(View.VISIBLE);
            btnPagePay.setText(Integer.toString(nDfk));
        }
        else
            btnPagePay.setVisibility(View.GONE);
        // 待收货图标
        if (nDsl > 0)
        {
            btnPageDgsl.setVisibility(View.VISIBLE);
            btnPageDgsl.setText(Integer.toString(nDsl));
        }
        else
            btnPageDgsl.setVisibility(View.GONE);
        // 待结算图标
        if (nDjs > 0)
        {
            btnPageDgjs.setVisibility(View.VISIBLE);
            btnPageDgjs.setText(Integer.toString(nDjs));
        }
        else
            btnPageDgjs.setVisibility(View.GONE);
        // 待评放图标
        if (nDpf > 0)
        {
            btnPageBuypf.setVisibility(View.VISIBLE);
            btnPageBuypf.setText(Integer.toString(nDpf));
        }
        else
            btnPageBuypf.setVisibility(View.GONE);
        // 退款图标
        if (nDtk > 0)
        {
            btnPageTk.setVisibility(View.VISIBLE);
            btnPageTk.setText(Integer.toString(nDtk));
        }
        else
            btnPageTk.setVisibility(View.GONE);
        // 全部图标
        int nTemp;
        // The first badge shows the sum of the five counts, e.g. 2 + 1 + 0 + 0 + 3 gives 6, and it
        // disappears when the sum is zero.
        nTemp = nDfk + nDsl + nDjs + nDpf + nDtk;
        if (nTemp > 0)
        {
            btnPageAll.setVisibility(View.VISIBLE);
            btnPageAll.setText(Integer.toString(nTemp));
        }
        else
            btnPageAll.setVisibility(View.GONE);
    }
    
    // 显示等待框
    public void showWaitDialog()
    {
        // Shows the in-layout wait panel. ListZl calls this only on the first load, and messages 2
        // and 3 hide the panel again.
        layoutWait.setVisibility(View.VISIBLE);

    }
    public void closeWaitDialog()
    {
        layoutWait.setVisibility(View.GONE);
    }
    /**
     * Posts tgdbh and the login as a form to ask whether the order at nCurrentRow may be paid.
     * sSuccess "true" sends message 8, which opens payment. Otherwise message 9 shows sMessage,
     * and an exception sends message 9 with no text so the default failure text appears.
     */
    public void checkTgdg(final String strTgdbh){
        new Thread(){
            @SuppressWarnings("deprecation")
            public void run(){
                try{
             //开始提交
             BasicNameValuePair tgdbhValuePair = new BasicNameValuePair("tgdbh", strTgdbh);
             BasicNameValuePair loginValuePair = new BasicNameValuePair("loginbh", myApp.getLoginBh());
             List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
             nameValuePairList.add(tgdbhValuePair);
             nameValuePairList.add(loginValuePair);
             String pathUrl = myApp.getServerIp() + "/tgdgAction!MobileCheckTgfk.action";
             UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8"); 
             HttpPost httpPost = new HttpPost(pathUrl);
             httpPost.setEntity(urlEncodedFormEntity);
             //向服务器提交并取回结果
             HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
             String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
             JSONObject obj = new JSONObject(strResult);
             String sSuccess = obj.getString("sSuccess");
             String strInfo = obj.getString("sMessage");
             if (sSuccess.equals("true"))
                // 返回可以支付
                mHandler.sendEmptyMessage(8);                
             else
             {
                // 返回不能支付
                 Message msg = new Message();
                 msg.what = 9;
                 msg.obj = strInfo;
                 mHandler.sendMessage(msg);
             }
            } catch(Exception e){
                e.printStackTrace();
                 mHandler.sendEmptyMessage(9);
            }
            }
        }.start();
    }
    // 状态栏透明处理
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // On API 21 and above, the window draws its own status bar background in SysTitle with
        // translucent status cleared and a translucent navigation bar. On API 19 and 20 only the
        // translucent status flag is set.
        Window win = this.getWindow();
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
             win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
             win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
             win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
             win.setStatusBarColor(getResources().getColor(R.color.SysTitle));
             }else{
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          }
    }
    // 自定义数据模型
    public class MyAdapter extends SimpleAdapter{

        /**
         * The constructor hands listItem to SimpleAdapter for text binding, and the overrides
         * below read listItem directly, so both always see the same rows.
         */
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        
       @Override
       public int getCount() {
          // Count and items come straight from listItem, so calling notifyDataSetChanged after
          // changing that list is enough to redraw.
          return listItem.size();
       }

       @Override
       public Object getItem(int position) {
          return listItem.get(position);
       }

       @Override
       public long getItemId(int position) {
           // Item ids are plain positions, so they shift whenever rows are cleared or appended.
           return position;
       }
       
       @Override
       public View getView(final int position, View convertView, ViewGroup parent) {
           // SimpleAdapter fills the text fields from the mapped keys first, and the code below
           // adjusts the image, checkbox, buttons and layouts. Rows are recycled, so each button
           // gets this position as its tag and is reset to VISIBLE before the hiding rules run.
           // Without that reset, a reused view would keep buttons hidden for an earlier row.
           View view = super.getView(position, convertView, parent);
           // 设置图片
           ImageView imgLogo=(ImageView)view.findViewById(R.id.imageLogo);
           String str = listItem.get(position).get("photo").toString();
           if (!(str.equals("")))
           {
                 // The thumbnail URL is the server address, then /sailwzfj/, the row's sellerbh
                 // and the photo name prefixed with "s". Header rows have an empty photo and show
                 // nophoto.
                 String strUrl = myApp.getServerIp() 
                 + "/sailwzfj/"+ listItem.get(position).get("sellerbh").toString() + "/s" + listItem.get(position).get("photo").toString();
                 Glide.with(XsdgActivity.this).load(strUrl).into(imgLogo);
           } else
                 imgLogo.setImageResource(R.drawable.nophoto);
           
           CheckBox chkXz = (CheckBox) view.findViewById(R.id.checkBoxXz);
           // The tag carries the row position, so the listener knows which row was toggled even
           // after the view is reused.
           chkXz.setTag(position);
           chkXz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nRow = Integer.parseInt(v.getTag().toString());
                // Setting nCurrentRow here keeps later row actions pointed at the last touched
                // row.
                nCurrentRow = nRow;
                String strSelect = listItem.get(nRow).get("xz").toString();
                String strJe = listItem.get(nRow).get("amount").toString();
                // Toggling adds or subtracts this row's amount from nSumJe. For example, checking
                // rows of 12.50 and 7.30 shows "19.80元", and unchecking the first leaves "7.30元".
                if (strSelect.equals("0"))
                {
                    nSumJe = nSumJe + Double.parseDouble(strJe);
                    listItem.get(nRow).put("xz", "1");
                }
                else
                {
                    nSumJe = nSumJe - Double.parseDouble(strJe);
                    listItem.get(nRow).put("xz", "0");
                }
                // A total that would fall below zero is held at 0.
                if (nSumJe < 0)
                    nSumJe = 0;
                textSumJe.setText(df.format(nSumJe) + "元");
            }
           });
           // 赋值
           String strPay = listItem.get(position).get("pay").toString();
           // 是否选择
           String strXz = listItem.get(position).get("xz").toString();
           // The checkbox is restored from xz on every bind, so a recycled view matches its row.
           if (strXz.equals("0"))
               chkXz.setChecked(false);
           else
               chkXz.setChecked(true);
           // 设置待收货按钮
           Button btnDelivery = (Button)view.findViewById(R.id.ButtonDgjs);
           btnDelivery.setTag(position);
           // Buttons are made non-focusable so that the row itself still receives item clicks.
           btnDelivery.setFocusable(false);
           btnDelivery.setVisibility(View.VISIBLE);
           btnDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both nCurrentRow and strId before confirming, because goodJs sends strId
                // and message 6 updates the row at nCurrentRow.
                nCurrentRow = Integer.parseInt(v.getTag().toString());
                strId = listItem.get(nCurrentRow).get("id").toString(); 
                new XksoftAlertDialog(XsdgActivity.this)
                .builder()
                .setTitle("提示")
                .setMsg("确定收货吗?")
                .setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goodJs();
                    }
                })
                .setNegativeButton("否" , null)
                .show();
            }
        });
           // 设置申请退款、申请退货的按钮
           Button btnSqtk = (Button)view.findViewById(R.id.ButtonSqtk);
           // An empty rqjs gives the refund label and a filled one gives the return label. The
           // click below chooses the reason screen's title by the same test.
           btnSqtk.setTag(position);
           btnSqtk.setFocusable(false);
           btnSqtk.setVisibility(View.VISIBLE);
           // 判断是申请退货还是退款
           if (listItem.get(position).get("rqjs").equals(""))
               btnSqtk.setText("申请退款");
           else
               btnSqtk.setText("申请退货");
           btnSqtk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nCurrentRow = Integer.parseInt(v.getTag().toString());
                strId = listItem.get(nCurrentRow).get("id").toString(); 
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                //通过bundle传递数据
                bundle.putString("OrderId", listItem.get(nCurrentRow).get("id").toString());
                // 判断是申请退货还是退款
                if (listItem.get(nCurrentRow).get("rqjs").equals(""))
                    bundle.putString("Title", "退款原因");
                else
                    bundle.putString("Title", "退货原因");
                //将bundle添加到intent里
                intent.putExtras(bundle);
                intent.setClass(XsdgActivity.this, SetSqtkActivity.class);
                // Request 404: on success onActivityResult stamps tksqrq on this row.
                startActivityForResult(intent, 404);
            }
        });
           // 设置采购健态的按钮
           Button btnBuypf = (Button)view.findViewById(R.id.ButtonBuypf);
           btnBuypf.setTag(position);
           btnBuypf.setFocusable(false);
           btnBuypf.setVisibility(View.VISIBLE);
           btnBuypf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nCurrentRow = Integer.parseInt(v.getTag().toString());
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                //通过bundle传递数据
                bundle.putString("Wzbh", listItem.get(nCurrentRow).get("wzbh").toString());
                bundle.putString("OrderId", listItem.get(nCurrentRow).get("id").toString());
                bundle.putString("Sellerbh", listItem.get(nCurrentRow).get("sellerbh").toString());
                //将bundle添加到intent里
                intent.putExtras(bundle);
                intent.setClass(XsdgActivity.this, SetBuypfActivity.class);
                // Request 403: on success onActivityResult stamps rqpf on this row.
                startActivityForResult(intent, 403);
            }
        });
           // 显示工具条
           LinearLayout linearLayoutTool = (LinearLayout)view.findViewById(R.id.layoutTool);
           // The rules below apply in order and can only hide. Unpaid hides all three buttons,
           // empty rqsl hides receipt, empty rqjs hides review and filled rqjs hides receipt,
           // filled rqpf hides review, and filled tksqrq or rqtk hides refund. Example: paid, rqsl
           // set, rqjs empty and no refund dates shows receipt and refund but not review.
           linearLayoutTool.setVisibility(View.VISIBLE);
           // 未支付全部隐藏
           if (listItem.get(position).get("pay").toString().equals("否"))
           {
               btnDelivery.setVisibility(View.GONE);    // 已收货
               btnBuypf.setVisibility(View.GONE);       // 已评论
               btnSqtk.setVisibility(View.GONE);        // 申请退款
           }
           // 未收货隐藏已收货
           if (listItem.get(position).get("rqsl").toString().equals(""))
               btnDelivery.setVisibility(View.GONE);
           // 未结算隐藏已评论，结算了隐藏已收货
           if (listItem.get(position).get("rqjs").toString().equals(""))
               btnBuypf.setVisibility(View.GONE);
           else
               btnDelivery.setVisibility(View.GONE);
           // 评论了，隐藏已评论
           if (!(listItem.get(position).get("rqpf").toString().equals("")))
               btnBuypf.setVisibility(View.GONE);
           // 申请退款了
           if (!(listItem.get(position).get("tksqrq").toString().equals("")))
               btnSqtk.setVisibility(View.GONE);
           // 退款了,隐藏申请退款
           if (!(listItem.get(position).get("rqtk").toString().equals("")))
               btnSqtk.setVisibility(View.GONE);
           // 申请拼团退款,退款不显示
           if (!(listItem.get(position).get("tgdbh").toString().equals("")))
           {
               // For rows with a tgdbh, refund stays hidden while tgdstatus is "进行", and after
               // "成功" until rqsl is filled. flagend "是" below hides refund in every case.
               if (listItem.get(position).get("tgdstatus").toString().equals("进行"))
                   btnSqtk.setVisibility(View.GONE);
               else if (listItem.get(position).get("tgdstatus").toString().equals("成功"))
               {
                   if (listItem.get(position).get("rqsl").toString().equals(""))
                       btnSqtk.setVisibility(View.GONE);
               }
           }
           // 订单结束,隐藏申请退款
           if (listItem.get(position).get("flagend").toString().equals("是"))
               btnSqtk.setVisibility(View.GONE);
           
           
           // 设置工具条
           // 设置取消订单或删除订单
           Button btnCancel = (Button)view.findViewById(R.id.buttonDelGroup);
           btnCancel.setTag(position);
           btnCancel.setFocusable(false);
           // Reset to visible on each bind, because the header rules below may have hidden it for
           // an earlier row.
           btnCancel.setVisibility(View.VISIBLE);
           btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpaid orders ask for confirmation before deleting. A paid order whose button is
                // shown is deleted at once.
                nCurrentRow = Integer.parseInt(v.getTag().toString());
                
                if (listItem.get(nCurrentRow).get("pay").toString().equals("否"))
                {
                    new XksoftAlertDialog(XsdgActivity.this)
                    .builder()
                    .setTitle("提示")
                    .setMsg("确定取消订单吗?")
                    .setPositiveButton("是" , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delOrder();
                        }
                    })
                    .setNegativeButton("否" , null)
                    .show();
                }
                else
                    delOrder();
            }
           });            

           // 设置支付按钮
           Button btnPay = (Button)view.findViewById(R.id.buttonPayGroup);
           btnPay.setTag(position);
           btnPay.setFocusable(false);
           btnPay.setVisibility(View.VISIBLE);
           btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nCurrentRow must be set before checkTgdg, because message 8 later reads the
                // amount, number and seller from this row.
                nCurrentRow = Integer.parseInt(v.getTag().toString());
                // 如果是拼团则要判断是否拼成功
                String strTgdbh = listItem.get(nCurrentRow).get("tgdbh").toString();
                if (!(strTgdbh.equals("")))
                {
                    // Rows with a tgdbh are checked on the server first, and payment opens only
                    // from message 8.
                    checkTgdg(strTgdbh);
                }
                else
                {
                    // 返回可以支付    
                    String strJe = listItem.get(nCurrentRow).get("amount").toString();
                    String strOrder = listItem.get(nCurrentRow).get("bh").toString();
                    String strSeller = listItem.get(nCurrentRow).get("sellerbh").toString();
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    //通过bundle传递数据
                    bundle.putString("OrderRb", "XSDG");
                    bundle.putString("OrderBh", strOrder);
                    bundle.putString("OrderJe", strJe);
                    bundle.putString("SellerBh", strSeller);
                    //将bundle添加到intent里
                    intent.putExtras(bundle);
                  intent.setClass(XsdgActivity.this, PayActivity.class);              
                    // Same extras as message 8. Request 101 reloads page 1 when payment succeeds.
                    startActivityForResult(intent, 101); 
                }
            }
        });

           // 设置物流跟踪
           Button btnKdcx = (Button)view.findViewById(R.id.buttonKdcx);
           btnKdcx.setTag(position);
           btnKdcx.setFocusable(false);
           btnKdcx.setVisibility(View.VISIBLE);
           btnKdcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nCurrentRow = Integer.parseInt(v.getTag().toString());
                String strBh = listItem.get(nCurrentRow).get("bh").toString();
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                //通过bundle传递数据
                bundle.putString("Bh", strBh);
                //将bundle添加到intent里
                intent.putExtras(bundle);
                intent.setClass(XsdgActivity.this, ExpressActivity.class);
                // Tracking is opened without a request code, so its return does not touch this
                // list.
                startActivity(intent);

            }
        });

           // Header rows show the order button group and hide the goods detail area. Goods rows do
           // the reverse, so per-order buttons appear once per order.
           if (listItem.get(position).get("xsdg").toString().equals("1"))
           {
               LinearLayout linearLayoutGroup = (LinearLayout)view.findViewById(R.id.layoutGroup);
               linearLayoutGroup.setVisibility(View.VISIBLE);
               // Unpaid orders keep the pay button, hide tracking and label the cancel button
               // "取消订单". Paid orders hide pay and label the same button "删除订单".
               if (listItem.get(position).get("pay").toString().equals("否"))
               {
                   btnCancel.setText("取消订单");
                   btnKdcx.setVisibility(View.GONE);
               }
               else
               {
                   btnPay.setVisibility(View.GONE);
                   btnCancel.setText("删除订单");
               }
               // 未发快递隐藏物流跟踪
               if (listItem.get(position).get("rqkd").toString().equals(""))
                   btnKdcx.setVisibility(View.GONE);
               // 判断删除显示
               if (listItem.get(position).get("pay").toString().equals("是"))
               {
                   // Delete is hidden on paid orders with both rqjs and tksqrq empty, and on any
                   // order whose tksqrq is set while rqtk is still empty.
                   if (listItem.get(position).get("rqjs").toString().equals(""))
                   {
                       if (listItem.get(position).get("tksqrq").equals(""))
                           btnCancel.setVisibility(View.GONE);
                   }
               }
               if (!(listItem.get(position).get("tksqrq").toString().equals("")))
               {
                   if (listItem.get(position).get("rqtk").toString().equals(""))
                           btnCancel.setVisibility(View.GONE);
               }
               // 拼团支付处理
               if (!(listItem.get(position).get("tgdbh").toString().equals("")))
               {
                   // An order with a tgdbh can be paid only while tgdstatus is "进行".
                   if (!(listItem.get(position).get("tgdstatus").toString().equals("进行")))
                       btnPay.setVisibility(View.GONE);
               }
               // 隐藏明细行
               LinearLayout linearLayoutOrder = (LinearLayout)view.findViewById(R.id.layoutOrder);
               // The goods detail area is hidden on header rows, since their goods fields are
               // blank.
               linearLayoutOrder.setVisibility(View.GONE);
           }
           else if (listItem.get(position).get("xsdg").toString().equals("0"))
           {
               // 隐藏订单按钮
               LinearLayout linearLayoutGroup = (LinearLayout)view.findViewById(R.id.layoutGroup);
               linearLayoutGroup.setVisibility(View.GONE);
               LinearLayout linearLayoutOrder = (LinearLayout)view.findViewById(R.id.layoutOrder);
               linearLayoutOrder.setVisibility(View.VISIBLE);
           }
            return view;
       }
             
    }

}

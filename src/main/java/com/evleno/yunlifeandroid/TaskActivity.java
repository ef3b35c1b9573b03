/*
 * Lets the user edit the list of device actions that a scene program runs, then sends that list as
 * one program task. On create it reads SceneId and ProgramId from the intent. With a nonempty
 * ProgramId it turns the actions of the application's task info into row maps. Rows live in
 * listItem, which the adapter, the popup menu and onActivityResult all share, and nCurrentRow
 * marks the selected row or is -1. Add and edit open SetTaskActivity for result with codes 101 and
 * 102, delete and save act on listItem, and changes to the screen go through mHandler message
 * codes 1 to 6.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.AutoActionInfo;
import cc.talletro.ihome.wan.entity.AutoProgramTaskInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the XListView listener so that pull-to-refresh rebuilds the rows; load-more is
 * disabled in onCreate and its callback is empty.
 */
public class TaskActivity extends Activity implements XListView.IXListViewListener {
    MyApplication myApp;
    private Handler mHandler;

    /**
     * Index into listItem of the selected row, or -1 when none. Menu edit and delete refuse to act
     * at -1, while the 102 result and message 3 use the value as it stands.
     */
    int nCurrentRow;
    /**
     * Both come from the intent extras. An empty ProgramId skips loading in onCreate and makes
     * SaveTask send "C" instead of "U".
     */
    String strProgramId,strSceneId;
    PopupWindow popupWindow;

    /**
     * Rows on screen, each a map with keys devid, devtype, ep, eptype, mc, area, epdata, delay,
     * status and xz, where xz is the selection flag "0" or "1". The adapter is built on this same
     * list object.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Staging list that ListZl fills; the handler copies it into listItem on message 1, so the
     * visible list is swapped in one step.
     */
    ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();
    MyAdapter listItemAdapter;

    TextView textTitle;
    XListView listViewZl;
    /**
     * Taken from the application only when ProgramId is nonempty; ListZl reads its action list.
     */
    AutoProgramTaskInfo taskInfo;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        // On KitKat and later the status bar is made translucent and then tinted with the
        // SysYellow color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            this.setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            //打开状态栏渲染
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }

        // The application object supplies the device list, the gateway id and the task info used
        // below.
        myApp=(MyApplication)this.getApplication();

        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("场景任务配置");


        // The later equals call on strProgramId needs ProgramId to be present in the extras.
        Bundle extras = getIntent().getExtras();
        strSceneId = extras.getString("SceneId");
        strProgramId = extras.getString("ProgramId");

        // The four keys map, in order, to the four text views of each itemtask row; the xz flag is
        // drawn by MyAdapter.getView instead.
        listItemAdapter = new MyAdapter(this,
                listItem,
                R.layout.itemtask,
                new String[]{"mc","area", "status","delay"},
                new int[]{R.id.textViewItemMc,R.id.textViewItemArea, R.id.textViewItemStatus,R.id.textViewItemDelay});

        nCurrentRow=-1;
        // Message codes: 1 shows a freshly built page, 2 reports a load failure, 3 deletes the
        // selected row, 4 redraws after an add or edit, 5 shows the save-success dialog and 6 the
        // save-failure toast.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Replacing the contents in place keeps the adapter's list reference
                        // valid; the selection is reset because the rebuilt rows all start with xz
                        // "0".
                        listItem.clear();
                        listItem.addAll(listItemPage);
                        nCurrentRow=-1;
                        listItemAdapter.notifyDataSetChanged();
                        listViewZl.stopRefresh();
                        listViewZl.setRefreshTime(new JspCalendar().getDateTime());

                        break;
                    case 2:
                        Toast.makeText(TaskActivity.this, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
                        listViewZl.stopRefresh();
                        listViewZl.stopLoadMore();
                        break;
                    case 3:
                        // Only reached through delete, which the menu calls after checking that
                        // nCurrentRow is not -1.
                        listItem.remove(nCurrentRow);
                        listItemAdapter.notifyDataSetChanged();
                        nCurrentRow=-1;
                        break;
                    case 4:
                        // After an add or edit the list already holds the change, so only a redraw
                        // is needed.
                        listItemAdapter.notifyDataSetChanged();;
                        break;
                    case 5:
                        // The activity stays open until the dialog's button is pressed.
                        XksoftAlertDialog xalert=new XksoftAlertDialog(TaskActivity.this).builder();
                        xalert.setTitle("提示");
                        xalert.setMsg("任务配置保存成功");
                        xalert.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The caller sees a successful save.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        xalert.show();
                        break;
                    case 6:
                        Toast.makeText(TaskActivity.this, "任务配置保存失败，请重试!", Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A previous popup is dismissed and dropped, so each tap shows one fresh menu.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Popup size and offset are in density-independent units scaled to pixels; at
                // density 2.0 the popup is 220 by 400 pixels and is shown 14 pixels below the
                // button.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                View view = getLayoutInflater().inflate(R.layout.popmenutask, null, false);
                // 创建一个PopuWidow对象
                popupWindow = new PopupWindow(view,
                        (int) (110 * density), (int) (200 * density), true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(arg0,0, (int)(7*density));
                // 使其聚集
                popupWindow.setFocusable(true);

                // 设置允许在外点击消失
                popupWindow.setOutsideTouchable(true);

                // 刷新状态
                popupWindow.update();

                LinearLayout menuAdd = (LinearLayout) view.findViewById(R.id.menuAdd);
                menuAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popupWindow.dismiss();

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        // A new task gets empty strings for every field; request code 101 makes
                        // onActivityResult append the returned task as a new row.
                        bundle.putString("Id", "");
                        bundle.putString("Mc", "");
                        bundle.putString("Area", "");
                        bundle.putString("Epdata", "");
                        bundle.putString("Delay", "");
                        bundle.putString("Type", "");
                        bundle.putString("Ep", "");

                        intent.putExtras(bundle);
                        intent.setClass(TaskActivity.this, SetTaskActivity.class);
                        TaskActivity.this.startActivityForResult(intent, 101);
                    }
                });

                LinearLayout menuEdit = (LinearLayout) view.findViewById(R.id.menuEdit);
                menuEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popupWindow.dismiss();

                        // Editing needs a selected row. Its values go under the same keys as for a
                        // new task, and request code 102 makes the result overwrite that row.
                        if (nCurrentRow==-1){
                            new XksoftAlertDialog(TaskActivity.this).builder()
                                    .setTitle("提示")
                                    .setMsg("请先选择记录")
                                    .setPositiveButton("确定", null).show();
                        }
                        else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();

                            bundle.putString("Id", listItem.get(nCurrentRow).get("devid").toString());
                            bundle.putString("Mc", listItem.get(nCurrentRow).get("mc").toString());
                            bundle.putString("Area", listItem.get(nCurrentRow).get("area").toString());
                            bundle.putString("Epdata",listItem.get(nCurrentRow).get("epdata").toString());
                            bundle.putString("Delay", listItem.get(nCurrentRow).get("delay").toString());
                            bundle.putString("Type", listItem.get(nCurrentRow).get("devtype").toString());
                            bundle.putString("Ep", listItem.get(nCurrentRow).get("ep").toString());

                            intent.putExtras(bundle);
                            intent.setClass(TaskActivity.this, SetTaskActivity.class);
                            TaskActivity.this.startActivityForResult(intent, 102);
                        }
                    }
                });

                LinearLayout menuDel = (LinearLayout) view.findViewById(R.id.menuDel);
                menuDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popupWindow.dismiss();

                        if (nCurrentRow == -1) {
                            new XksoftAlertDialog(TaskActivity.this)
                                    .builder()
                                    .setTitle("提示").setMsg("请先选择项目")
                                    .setPositiveButton("确定", null).show();
                        } else {
                            delete();
                        }
                    }
                });

                LinearLayout menuSave = (LinearLayout) view.findViewById(R.id.menuSave);
                menuSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popupWindow.dismiss();
                        // Saving an empty list is refused; otherwise SaveTask sends every row in
                        // list order.
                        if (listItem.size()<1){
                            new XksoftAlertDialog(TaskActivity.this)
                                    .builder()
                                    .setTitle("提示").setMsg("请先添加任务")
                                    .setPositiveButton("确定", null).show();
                        }
                        else {
                            SaveTask();
                        }
                    }
                });

            }
        });

        ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        listViewZl = (XListView) findViewById(R.id.listViewZl);
        // Only pull-to-refresh is enabled; all rows are built at once, so there is no paging.
        listViewZl.setPullLoadEnable(false);
        listViewZl.setPullRefreshEnable(true);
        listViewZl.setXListViewListener(this);

        listViewZl.setAdapter(listItemAdapter);
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The list position is compared one lower than the index, and an out-of-range
                // position is only logged; row taps are handled by the layoutItem listener set in
                // MyAdapter.getView.
                if ((index - 1) >= listItem.size()) {
                    System.out.println("found index>size error");
                }
            }
        });

        // With an empty ProgramId the list starts empty; otherwise rows are built from the
        // application's task info.
        if (!strProgramId.equals("")) {
            taskInfo = myApp.getTaskInfo();
            ListZl();
        }
    }

    /**
     * Rebuilds listItemPage from taskInfo's actions and posts message 1, or message 2 if anything
     * throws, such as a null taskInfo, an object string with fewer than four parts, or a device
     * map lacking a key. It runs on the calling thread, and listItem itself changes only when the
     * handler processes the message.
     */
    public void ListZl() {

        try {
            listItemPage.clear();

            List<AutoActionInfo> listAction = taskInfo.getActionList();
            for (int i=0;i<listAction.size();i++){
                AutoActionInfo actionInfo = listAction.get(i);

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("epdata", actionInfo.getEpData());
                // A null or empty delay becomes an empty string, so later toString calls and the
                // saved JSON always get a value.
                String strDelay="";
                if (actionInfo.getDelay()!=null && !actionInfo.getDelay().equals("")){
                    strDelay=actionInfo.getDelay();
                }
                map.put("delay", strDelay);
                map.put("xz","0");
                // The action object is four parts joined by '>': device id, device type, endpoint
                // and endpoint type. For example "a>b>c>d" gives devid a, devtype b, ep c and
                // eptype d; SaveTask joins the same four fields back in this order.
                String[] arrVlaue = actionInfo.getObject().split(">");
                map.put("devid",arrVlaue[0]);
                map.put("devtype",arrVlaue[1]);
                map.put("ep",arrVlaue[2]);
                map.put("eptype",arrVlaue[3]);
                // only actions whose device is still known are listed
                boolean blnAdd=false;
                // The first device whose id equals the action's device id supplies the row's name
                // and room name, and the search stops there.
                for (int j=0;j<myApp.getListDevice().size();j++){
                    HashMap<String,Object> mapDev=(HashMap<String,Object>) myApp.getListDevice().get(j);
                    if (mapDev.get("id").toString().equals(arrVlaue[0])){
                        blnAdd=true;
                        map.put("mc",mapDev.get("name").toString());
                        map.put("area",mapDev.get("roommc").toString());
                        break;
                    }
                }
                // Status is derived from the endpoint type, the fourth part, not from the device
                // type.
                String strStatus=GetEpStatus(arrVlaue[3],actionInfo.getEpData());
                map.put("status",strStatus);

                if (blnAdd){listItemPage.add(map);}
            }

            // Message 1 is posted even when no action is kept, which empties the list on screen.
            mHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Rebuilds from the same taskInfo, so unsaved adds, edits and deletes are replaced by the
     * stored actions.
     */
    @Override
    public void onRefresh() {
        ListZl();
    }

    /**
     * Left empty because load-more is disabled in onCreate.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change the list; any other result code leaves listItem as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                Bundle bundle = data.getExtras();
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The editor answers with DevId rather than the Id key it was given. Type fills
                // both devtype and eptype, status is computed from it as in ListZl, and the new
                // row starts unselected.
                map.put("devid", bundle.getString("DevId"));
                map.put("mc", bundle.getString("Mc"));
                map.put("area", bundle.getString("Area"));
                map.put("epdata", bundle.getString("Epdata"));
                map.put("delay", bundle.getString("Delay"));
                map.put("devtype", bundle.getString("Type"));
                map.put("ep", bundle.getString("Ep"));
                map.put("eptype", bundle.getString("Type"));
                String strStatus=GetEpStatus(bundle.getString("Type"),bundle.getString("Epdata"));
                map.put("status",strStatus);
                map.put("xz", "0");
                listItem.add(map);
                mHandler.sendEmptyMessage(4);
            }
            else if (requestCode == 102) {
                Bundle bundle = data.getExtras();

                // Overwrites the row at nCurrentRow in place, so that index must still be the row
                // opened for editing; its xz flag is kept.
                listItem.get(nCurrentRow).put("devid", bundle.getString("DevId"));
                listItem.get(nCurrentRow).put("mc", bundle.getString("Mc"));
                listItem.get(nCurrentRow).put("area", bundle.getString("Area"));
                listItem.get(nCurrentRow).put("epdata", bundle.getString("Epdata"));
                listItem.get(nCurrentRow).put("delay", bundle.getString("Delay"));
                listItem.get(nCurrentRow).put("devtype", bundle.getString("Type"));
                listItem.get(nCurrentRow).put("ep", bundle.getString("Ep"));
                listItem.get(nCurrentRow).put("eptype", bundle.getString("Type"));
                String strStatus=GetEpStatus(bundle.getString("Type"),bundle.getString("Epdata"));
                listItem.get(nCurrentRow).put("status",strStatus);
                mHandler.sendEmptyMessage(4);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //删除项目
    public void delete() {
        // The row removal happens in the handler for message 3, using the row in nCurrentRow.
        mHandler.sendEmptyMessage(3);
    }

    /**
     * SimpleAdapter that binds the four text fields and gives each row a selection radio button
     * and a tap-to-edit handler; count and items come straight from listItem.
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
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class fills the text views from the map keys; listeners are reattached on
            // every call because a recycled view may have shown another position.
            View view = super.getView(position, convertView, parent);

            RadioButton radioButtonXz = (RadioButton) view
                    .findViewById(R.id.radioXz);
            // The position is stored in the tag, so the listener can find which row was clicked.
            radioButtonXz.setTag(position);
            radioButtonXz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nCurrentRow = Integer.parseInt(view.getTag().toString());

                    String strXz = listItem.get(nCurrentRow).get("xz").toString();
                    // At most one row may hold xz = "1". Clearing all rows first and then flipping
                    // the clicked row's old value makes a second click deselect it, and then no
                    // row is current.
                    for (int i = 0; i < listItem.size(); i++) {
                        listItem.get(i).put("xz", "0");
                    }

                    if (strXz.equals("0")) {
                        listItem.get(nCurrentRow).put("xz", "1");
                    } else {
                        listItem.get(nCurrentRow).put("xz", "0");
                        nCurrentRow = -1;
                    }

                    listItemAdapter.notifyDataSetChanged();
                }
            });

            LinearLayout layoutItem = (LinearLayout) view
                    .findViewById(R.id.layoutItem);
            layoutItem.setTag(position);
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row body toggles selection the same way but never resets
                    // nCurrentRow, then opens the editor with code 102. A tap on an already
                    // checked row unchecks it, yet still opens the editor with nCurrentRow
                    // pointing at it.
                    nCurrentRow = Integer.parseInt(view.getTag().toString());

                    String strXz = listItem.get(nCurrentRow).get("xz").toString();
                    for (int i = 0; i < listItem.size(); i++) {
                        listItem.get(i).put("xz", "0");
                    }

                    if (strXz.equals("0")) {
                        listItem.get(nCurrentRow).put("xz", "1");
                    } else {
                        listItem.get(nCurrentRow).put("xz", "0");
                    }

                    listItemAdapter.notifyDataSetChanged();

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putString("Id", listItem.get(nCurrentRow).get("devid").toString());
                    bundle.putString("Mc", listItem.get(nCurrentRow).get("mc").toString());
                    bundle.putString("Area", listItem.get(nCurrentRow).get("area").toString());
                    bundle.putString("Epdata",listItem.get(nCurrentRow).get("epdata").toString());
                    bundle.putString("Delay", listItem.get(nCurrentRow).get("delay").toString());
                    bundle.putString("Type", listItem.get(nCurrentRow).get("devtype").toString());
                    bundle.putString("Ep", listItem.get(nCurrentRow).get("ep").toString());

                    intent.putExtras(bundle);
                    intent.setClass(TaskActivity.this, SetTaskActivity.class);
                    TaskActivity.this.startActivityForResult(intent, 102);

                }
            });

            // Drawing restores nCurrentRow from the xz flag, so a checked row sets the selection
            // whenever it is shown.
            if (listItem.get(position).get("xz").toString().equals("0")) {
                radioButtonXz.setChecked(false);
            } else {
                radioButtonXz.setChecked(true);
                nCurrentRow = position;
            }

            return view;
        }
    }

    /**
     * Sets or clears the translucent status bar flag on the window's layout params and reapplies
     * them; the bitwise OR and AND-NOT leave the other flags unchanged.
     */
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds one action JSON object per row, in list order, and one trigger on the scene, then
     * passes both to NetSDK.sendSetProgramTask. Message 5 is posted when that call returns without
     * throwing, and message 6 if building or sending throws.
     */
    protected void SaveTask(){
        try {
            JSONArray actionArray=new JSONArray();
            for (int i=0;i<listItem.size();i++){
                JSONObject objAction=new JSONObject();
                // Rejoins devid, devtype, ep and eptype with '>', the reverse of the split in
                // ListZl; for example a, b, c and d give "a>b>c>d".
                String strObject=listItem.get(i).get("devid").toString()+">"+listItem.get(i).get("devtype").toString()+">"+listItem.get(i).get("ep").toString()+">"+listItem.get(i).get("eptype").toString();
                objAction.put("object",strObject);
                objAction.put("type","2");
                objAction.put("epData",listItem.get(i).get("epdata").toString());
                objAction.put("delay",listItem.get(i).get("delay").toString());
                // sortNum is the row index as text, so the first row is "0" and the saved order
                // follows the list order.
                objAction.put("sortNum", Integer.toString(i));
                objAction.put("description","");
                actionArray.add(objAction);
            }

            JSONArray triggerArray=new JSONArray();
            JSONObject objTrigger=new JSONObject();
            // The single trigger refers to this activity's scene with exp "on" and type "0".
            objTrigger.put("exp","on");
            objTrigger.put("object",strSceneId);
            objTrigger.put("type","0");
            triggerArray.add(objTrigger);
            System.out.println("triggerArray:"+triggerArray.toString());

            // "C" creates a new program, "U" updates the existing one
            String cmdTag="";
            if (strProgramId.equals("")){
                cmdTag="C";
            }
            else{
                cmdTag="U";
            }
            // The gateway id comes from the application; the remaining fixed arguments are passed
            // as given, with null in the slot between the two arrays.
            NetSDK.sendSetProgramTask(myApp.getWlGwId(),cmdTag,strProgramId,strSceneId,"","0","2",triggerArray,null,actionArray);

            mHandler.sendEmptyMessage(5);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Turns an endpoint type and data code into the status text shown in a row. An unknown type,
     * or a data value that a branch does not list, gives the empty string. Both arguments must be
     * non-null because equals is called on them.
     */
    protected String GetEpStatus(String epType,String epData){
        String strReturn="";
        if (epType.equals("01") || epType.equals("02") || epType.equals("03")
                || epType.equals("04") || epType.equals("05") || epType.equals("06")
                || epType.equals("07") || epType.equals("09") || epType.equals("43")) {
            // Any data other than "0" gets the second label in this branch.
            if (epData.equals("0")) {
                strReturn = "撤防";
            } else {
                strReturn = "布防";
            }
        }
        else if (epType.equals("A5")){
            if (epData.equals("0")) {
                strReturn = "撤防";
            } else {
                strReturn = "布防";
            }
        }
        else if (epType.equals("25") || epType.equals("65")) {
            if (epData.equals("2")) {
                strReturn = "开";
            } else if (epData.equals("3")) {
                strReturn = "关";
            }
        }
        else if (epType.equals("80")) {
            if (epData.equals("0100")) {
                strReturn = "开";
            } else {
                strReturn = "关";
            }
        }
        else if (epType.equals("77")) {
            if (epData.equals("11")) {
                strReturn = "开";
            } else if (epData.equals("10")) {
                strReturn = "关";
            }
        }
        else if (epType.equals("50") || epType.equals("61")) {
            if (epData.equals("1")) {
                strReturn = "开";
            } else if (epData.equals("0")) {
                strReturn = "关";
            } else {
                strReturn = "不变";
            }
        }
        else if (epType.equals("12")) {
            // Only the full value "100" and "0" are labelled; any other number leaves the text
            // empty.
            if (epData.equals("100")) {
                strReturn = "开";
            } else if (epData.equals("0")) {
                strReturn = "关";
            }
        }
        else if (epType.equals("90")) {
            if (epData.equals("D255")) {
                strReturn = "开";
            } else if (epData.equals("D000")) {
                strReturn = "关";
            }
        }
        else if (epType.equals("51") || epType.equals("62")) { //2路 开关
            String dev1= epData.substring(0, 1);
            String dev2=epData.substring(1,2);
            if (dev1.equals("0")) {
                strReturn="1路:关";
            } else if (dev1.equals("1")) {
                strReturn="1路:开";
            } else if (dev1.equals("2")) {
                strReturn="1路:不变";
            }
            if (dev2.equals("0")) {
                strReturn=strReturn+",2路:关";
            } else if (dev2.equals("1")) {
                strReturn=strReturn+",2路:开";
            } else if (dev2.equals("2")) {
                strReturn=strReturn+",2路:不变";
            }
        }
        else if (epType.equals("53") || epType.equals("63")) { //3路 开关
            String dev1=epData.substring(0,1);
            String dev2=epData.substring(1,2);
            String dev3=epData.substring(2,3);
            if (dev1.equals("0")) {
                strReturn="1路:关";
            } else if (dev1.equals("1")) {
                strReturn="1路:开";
            } else if (dev1.equals("2")) {
                strReturn="1路:不变";
            }
            if (dev2.equals("0")) {
                strReturn=strReturn+",2路:关";
            } else if (dev2.equals("1")) {
                strReturn=strReturn+",2路:开";
            } else if (dev2.equals("2")) {
                strReturn=strReturn+",2路:不变";
            }

            if (dev3.equals("0")) {
                strReturn=strReturn+",3路:关";
            } else if (dev3.equals("1")) {
                strReturn=strReturn+",3路:开";
            } else if (dev3.equals("2")) {
                strReturn=strReturn+",3路:不变";
            }
        }

        return strReturn;
    }
}

/*
 * Shows the scenes held in the application object as a single-choice list and lets the user add,
 * edit, delete or schedule a scene, or, when the "Rb" extra is not "1", pick one and return its id
 * and name. ListZl builds row maps into listItemPage and posts message 1, and the Handler then
 * copies them into listItem, which the adapter reads. The adapter's click handlers and getView
 * keep nCurrentRow on the checked row. Deleting and scheduling look up a type "0" task whose
 * program name equals the scene id, then call NetSDK on a background thread. A receiver registered
 * in onCreate and unregistered in onDestroy reloads the list or opens TaskActivity.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.AutoProgramTaskInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**场景页面*/
@SuppressLint("NewApi")
public class SceneActivity extends Activity implements XListView.IXListViewListener {
	/**定义变量*/
	private Handler mHandler;
	/**
	 * Shared application object that supplies the scene list, the task list and the gateway id
	 * used by every NetSDK call here.
	 */
	MyApplication myApp;
	TextView textTitle;
	PopupWindow popupWindow;
	/**
	 * Rows the adapter shows; each map holds "id", "mc" (the name) and "xz", which is "1" for the
	 * checked row and "0" otherwise.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Staging list filled by ListZl and copied into listItem only by handler message 1.
	 */
	ArrayList<HashMap<String, Object>> listItemPage = new ArrayList<HashMap<String, Object>>();//当前页数据集合
	MyAdapter listItemAdapter;
	XListView listViewZl;
	//记录当前单击行下标
	int nCurrentRow;
	//广播
	public static final String SET_SCENEINFO_ACTION = "com.evleno.yunlifeandroid.SCENEINFO";
	/**
	 * On this broadcast the receiver opens TaskActivity with the strSceneId and strProgramId saved
	 * by the task menu.
	 */
	public static final String SET_TASKINFO_ACTION = "com.evleno.yunlifeandroid.TASKINFO";
    public static final String KEY_DATA = "Data";
    private MessageReceiver mMessageReceiver;
    LinearLayout layoutBar;
    /**
     * Set by the task menu and read later by the receiver; delete() clears both.
     */
    String strSceneId;
    String strProgramId;
	
	/**
	 * Requires the launching intent to carry extras with an "Rb" string, because it is read
	 * without a null check.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene);
		// The status bar is tinted only on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
	        //透明状态栏
	        setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        //状态栏着色
	        tintManager.setStatusBarTintEnabled(true);
	        //状态栏背景
	        tintManager.setStatusBarTintResource(com.evleno.yunlifeandroid.R.color.SysYellow);
	    }
		//全局变量
		myApp = (MyApplication)getApplication();       
		textTitle=(TextView) findViewById(R.id.textTitle);
		textTitle.setText("场景设置");
		Bundle bundleIn = this.getIntent().getExtras();
		String strRb = bundleIn.getString("Rb");
        //设置listview数据源
        listItemAdapter = new MyAdapter(this,listItem,
				R.layout.itemscene,
				new String[] { "mc"},
				new int[] { R.id.textViewItemMc});	
		//主界面上面的条
		layoutBar = (LinearLayout) findViewById(R.id.layoutBar);
		//初始化
        nCurrentRow = -1;
        //Handler处理程序
		mHandler = new Handler() {
			// Message codes: 1 swaps in the staged rows, 2 reports a load failure, 3 removes the
			// row map in obj, and 4 only redraws.
			public void handleMessage(Message msg) {
				switch (msg.what){
				// Old row indexes are meaningless after the swap, so the selection is dropped
				// along with the rows.
				case 1:					
					listItem.clear();
					nCurrentRow = -1;
					listItem.addAll(listItemPage);
					listItemAdapter.notifyDataSetChanged();
					//停止刷新数据
			        listViewZl.stopRefresh();
			        listViewZl.setRefreshTime(new JspCalendar().getDateTime());
			        break;
				// Load failure keeps the rows already shown and only ends the refresh and
				// load-more animations.
				case 2:
					Toast.makeText(SceneActivity.this,"获取数据失败，请重试!",Toast.LENGTH_LONG).show();
			        //停止刷新和加载更多数据
					listViewZl.stopRefresh();
			        listViewZl.stopLoadMore();
			        break;
				case 3:
					// Removes the row object delete() read. nCurrentRow is reset to -1
					// so edit and delete ask for a new selection.
					listItem.remove(msg.obj);
					listItemAdapter.notifyDataSetChanged();
					nCurrentRow = -1;
					break;
				case 4:
					listItemAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}			
		};
		//右边的按钮
		ImageButton imageButtonRight = (ImageButton) findViewById(R.id.imageButtonRight);
		imageButtonRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Closes any earlier menu so only one popup is open at a time.
				if(popupWindow != null){
					popupWindow.dismiss();
					popupWindow = null;
				}
				DisplayMetrics metric = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(metric);  
				float density  = metric .density;
				View vcontent = getLayoutInflater().inflate(R.layout.popmenuscene, null, false);
				// Sizes are in dp and are scaled by density; with density 2.0 the popup is 220 by
				// 400 px and is shown 14 px below the button.
				popupWindow = new PopupWindow(vcontent,(int) (110*density),(int) (200*density),true);
				// The popup needs a background drawable so that outside touches can close it on
				// older platform versions.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAsDropDown(v,0,(int) (7*density));
				////设置可以获得焦点  
				popupWindow.setFocusable(true);   
				// 设置弹窗外可点击  
				popupWindow.setOutsideTouchable(true);   
				// 更新 popupwindow 的状态  
				popupWindow.update();				
				//添加
				LinearLayout menuAdd = (LinearLayout)vcontent.findViewById(R.id.menuAdd);
				menuAdd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						// Empty Id and Mc ask SetSceneActivity for a new scene, using request code
						// 101.
						Intent aIntent = new Intent();
						Bundle bundleOut = new Bundle();
				 		bundleOut.putString("Id", "");
				 		bundleOut.putString("Mc", "");
				 		aIntent.putExtras(bundleOut);             		
				 		aIntent.setClass(SceneActivity.this, SetSceneActivity.class);
				 		startActivityForResult(aIntent, 101);
					}				
				});				
				//修改
				LinearLayout menuEdit = (LinearLayout)vcontent.findViewById(R.id.menuEdit);
				menuEdit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						// Editing needs a selected row, because nCurrentRow indexes listItem
						// directly.
						if(nCurrentRow == -1){
							new XksoftAlertDialog(SceneActivity.this).builder().setTitle("提示").setMsg("请先选择记录").setPositiveButton("确定",null).show();
		    				return;
						}
						Intent aIntent = new Intent();
						Bundle bundleOut = new Bundle();
				 		// onActivityResult only calls super, so neither request code reloads the
				 		// list when SetSceneActivity returns.
				 		bundleOut.putString("Id", listItem.get(nCurrentRow).get("id").toString());
				 		bundleOut.putString("Mc", listItem.get(nCurrentRow).get("mc").toString());
				 		aIntent.putExtras(bundleOut);             		
				 		aIntent.setClass(SceneActivity.this, SetSceneActivity.class);
				 		startActivityForResult(aIntent, 102);
					}				
				});
				//删除
				LinearLayout menuDel = (LinearLayout)vcontent.findViewById(R.id.menuDel);
				menuDel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						// 没有选择数据行，
						if (nCurrentRow == -1) {
							new XksoftAlertDialog(SceneActivity.this)
									.builder().setTitle("提示")
									.setMsg("请先选择项目")
									.setPositiveButton("确定", null).show();
							return;
						}
						delete();
					}				
				});
				//设置定时任务
				LinearLayout menuTask = (LinearLayout)vcontent.findViewById(R.id.menuTask);
				menuTask.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						// 没有选择数据行，
						if (nCurrentRow == -1) {
							new XksoftAlertDialog(SceneActivity.this)
									.builder().setTitle("提示")
									.setMsg("请先选择项目")
									.setPositiveButton("确定", null).show();
							return;
						}
						// Cleared before the search so an id found for an earlier row is not
						// reused.
						strProgramId = "";
						strSceneId = listItem.get(nCurrentRow).get("id").toString();
						// The first type "0" task whose program name equals the scene id wins.
						for(int i=0;i<myApp.getListTask().size();i++){
							AutoProgramTaskInfo autoProgramTaskInfo = (AutoProgramTaskInfo)myApp.getListTask().get(i);
							
							if(autoProgramTaskInfo.getProgramType().equals("0") && autoProgramTaskInfo.getProgramName().equals(strSceneId))
								{
								strProgramId = autoProgramTaskInfo.getProgramID();
								break;
								}
						}
						// With no matching task, TaskActivity opens at once to create one;
						// otherwise SetTask sends a request, and TaskActivity opens only when a
						// SET_TASKINFO_ACTION broadcast arrives.
						if(strProgramId.equals("")){
							Intent aIntent = new Intent(); 
					 		Bundle bundleOut = new Bundle();
					 		bundleOut.putString("SceneId", strSceneId);
					 		bundleOut.putString("ProgramId", "");
					 		aIntent.putExtras(bundleOut);
					 		aIntent.setClass(SceneActivity.this,TaskActivity.class);
					 		startActivity(aIntent);
						}else{
							SetTask(strProgramId);
						}
						
					}				
				});
			}				
		});	
		//左边的按钮
		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}				
		});
		//确定按钮
		Button buttonOk = (Button)findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){		
				// Every row is scanned and the last checked one wins; the click handlers keep at
				// most one row at "1".
				boolean bSel = false;
				for (int i = 0; i < listItem.size(); i++) {
					String strCheck = listItem.get(i).get("xz").toString();
					if(strCheck.equals("1")){
						nCurrentRow = i;
						bSel = true;
					}
				}
				if (bSel == false) {
					new XksoftAlertDialog(SceneActivity.this).builder().setTitle("提示").setMsg("请选择记录").setPositiveButton("确定",null).show();
					return;
				}					
				// This local shadows the strSceneId field, so the field is not changed here.
				String strSceneId = listItem.get(nCurrentRow).get("id").toString();
				String strSceneMc = listItem.get(nCurrentRow).get("mc").toString();
				Intent intent = new Intent();
				intent.putExtra("SceneId", strSceneId);
				intent.putExtra("SceneMc", strSceneMc);
	            // The caller receives the chosen row as the "SceneId" and "SceneMc" extras.
	            SceneActivity.this.setResult(RESULT_OK,intent);
	            finish();  			
			}				
		});
		//取消按钮
		Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){		
				finish();
			}				
		});
		// Rb "1" is management mode, which hides the OK/Cancel bar; any other value is selection
		// mode, which hides the back button instead.
		if(strRb.equals("1")){
			layoutBar.setVisibility(View.GONE);
			textTitle.setText("场景设置");
		}else{
			layoutBar.setVisibility(View.VISIBLE);
			imageButtonLeft.setVisibility(View.GONE);
			textTitle.setText("选择场景");			
		}
		//列表
        listViewZl = (XListView) findViewById(R.id.listViewZl);
        //禁用上滑加载
        listViewZl.setPullLoadEnable(false);
        //启用下滑刷新
        listViewZl.setPullRefreshEnable(true);
        //设置监听器
        listViewZl.setXListViewListener(this);
        listViewZl.setAdapter(listItemAdapter);
        // No selection is made here; rows are selected by the listeners set in MyAdapter.getView.
        // This callback only shifts the position by one and checks bounds.
        listViewZl.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3) {
                //得到当前行下标
                index = index -1; 
                if(index >= listItem.size())
                {
                	System.out.println("found index>size error");
                	return;
                }
            }
        });
		// The first load happens before the receiver is registered.
		ListZl();
		//注册消息接收广播
      	registerMessageReceiver();
	}
	
	/**
	 * 获取场景信息并刷新列表
	 */
	public void ListZl() {
		// Rows come only from the scene list in myApp, with no network call, and every row starts
		// unchecked. For example, two scenes give two maps with "xz" "0", and message 1 then
		// replaces the whole list.
		try {
			listItemPage.clear();
			// 获取数据行
			for (int i = 0; i < myApp.getListScene().size(); i++) {
				SceneInfo sensSceneInfo = (SceneInfo)myApp.getListScene().get(i);
				String id = sensSceneInfo.getSceneID();
				String mc = sensSceneInfo.getName();
				
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("id", id);
				item.put("mc", mc);
				item.put("xz", "0");
				listItemPage.add(item);	
			}
			// Posting through mHandler keeps the listItem swap and the adapter update on the
			// thread that created the Handler.
			mHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building rows leaves listItem untouched and shows the failure
			// toast.
			mHandler.sendEmptyMessage(2);
		}
	}
	
	/**
	 *刷新获取数据
	 */
	public void onRefresh() {
		// Pull-to-refresh only rebuilds the rows from myApp's scene list.
		ListZl();
	}
	
	/**
	 *加载更多数据
	 */
	public void onLoadMore() {
		
	}
	
	/**
	 * Results from SetSceneActivity (codes 101 and 102) get no handling beyond the base class.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	public void delete(){
		// Needs nCurrentRow to be a valid row. The row map itself is captured so that message 3
		// removes it by identity even if indexes change.
		final HashMap<String, Object> delItem = listItem.get(nCurrentRow);
		final String strDelSceneId = delItem.get("id").toString();
		//删除定时计划任务
		String strDelProgramId = "";
		// The first matching task is taken out of myApp's task list at once, before the network
		// requests are sent.
		for(int i=0;i<myApp.getListTask().size();i++){
			AutoProgramTaskInfo autoProgramTaskInfo = (AutoProgramTaskInfo)myApp.getListTask().get(i);
			
			if(autoProgramTaskInfo.getProgramType().equals("0") && autoProgramTaskInfo.getProgramName().equals(strDelSceneId))
				{
				strDelProgramId = autoProgramTaskInfo.getProgramID();
				myApp.getListTask().remove(i);
				break;
				}
		}
		strSceneId = "";
		strProgramId = "";
		final String strDelTaskId = strDelProgramId;
		// Both requests run off the main thread. Message 3 is sent only if neither throws; on an
		// exception the row stays in the list.
		new Thread() {
			public void run() {
				try {	
					NetSDK.sendSetSceneMsg(myApp.getWlGwId(), "3",strDelSceneId, "", "", "");
					if(!strDelTaskId.equals("")){
						NetSDK.sendSetProgramTask(myApp.getWlGwId(), "D", strDelTaskId, "", "", "", "",null,null,null);	
					}
					mHandler.sendMessage(mHandler.obtainMessage(3, delItem));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	//透明状态栏
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags alone.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
  //定义listview适配器
  public class MyAdapter extends SimpleAdapter{
  	/**
  	 * The "mc" value is bound to textViewItemMc. The count and items are read from listItem, the
  	 * same list passed to the constructor.
  	 */
  	public MyAdapter(Context context, List<? extends Map<String, ?>> data,
  	int resource, String[] from, int[] to) {
  		super(context, data, resource, from, to);
  	}
  	public int getCount() {
  		return listItem.size();// 返回数组的长度
  	}
  	public Object getItem(int position) {
  		return listItem.get(position);
  	}
  	public long getItemId(int position) {
  		// Row ids are just positions, so they change whenever rows are removed.
  		return position;
  	}
  	public View getView(int position, View convertView, ViewGroup parent) {
  		// Tags and listeners are set again on every bind because row views are recycled across
  		// positions.
  		View view = super.getView(position, convertView, parent);    
  		//单选按钮
  		RadioButton radioXz=(RadioButton)view.findViewById(R.id.radioXz);
  		radioXz.setTag(position);
  		// Toggle for single selection: every row is cleared first, then the clicked row is set
  		// only if it was unchecked. For example, with row 2 checked, a click on row 0 leaves only
  		// row 0 at "1" and nCurrentRow at 0; a second click on row 0 clears it and sets -1.
  		radioXz.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				//得到当前行下标
  				nCurrentRow = Integer.parseInt(v.getTag().toString());	
  				//得到当前行的选择状态
  				String strCheck = listItem.get(nCurrentRow).get("xz").toString();
  				//将所有行改为未选择状态
  				for(int i=0;i<listItem.size();i++)
  					listItem.get(i).put("xz", "0");
  				//修改选择列表
  				if(strCheck.equals("0"))
  					listItem.get(nCurrentRow).put("xz", "1");
  				else {
  					listItem.get(nCurrentRow).put("xz", "0");
  					nCurrentRow = -1;
  				}
  				//更新适配器
  				listItemAdapter.notifyDataSetChanged();
  			}				
  		});		
  		LinearLayout layoutItem=(LinearLayout)view.findViewById(R.id.layoutItem);
 		layoutItem.setTag(position);
 		// Same toggle as the radio button, but it always goes on to open SetSceneActivity for that
 		// row. When the row is toggled off, nCurrentRow keeps its index.
 		layoutItem.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				//得到当前行下标
 				nCurrentRow = Integer.parseInt(v.getTag().toString());
 				//得到当前行的选择状态
 		    	String strCheck = listItem.get(nCurrentRow).get("xz").toString();
 				//将所有行改为未选择状态
 				for(int i=0;i<listItem.size();i++)
 					listItem.get(i).put("xz", "0");
 				//修改选择列表
 				if(strCheck.equals("0"))
 					listItem.get(nCurrentRow).put("xz", "1");
 				else
 					listItem.get(nCurrentRow).put("xz", "0");
 				//更新适配器
 				listItemAdapter.notifyDataSetChanged();
 				Intent aIntent = new Intent();
				Bundle bundleOut = new Bundle();
		 		bundleOut.putString("Id", listItem.get(nCurrentRow).get("id").toString());
		 		bundleOut.putString("Mc", listItem.get(nCurrentRow).get("mc").toString());
		 		aIntent.putExtras(bundleOut);             		
		 		aIntent.setClass(SceneActivity.this, SetSceneActivity.class);
		 		startActivityForResult(aIntent, 102);
 			}				
 		});
  		// Keeps the radio button in step with "xz"; binding a checked row also sets nCurrentRow,
  		// so the selection survives redraws.
  		String strCheck = listItem.get(position).get("xz").toString();
  		if(strCheck.equals("0"))
  			radioXz.setChecked(false);  			
  		else{
  			radioXz.setChecked(true);  				
  			nCurrentRow = position;
  		}
  		return view;
  	}
  }	
  
	/**
	 * Scene-change broadcasts rebuild the list; task-info broadcasts open TaskActivity with the
	 * ids saved by the task menu, which may be empty after delete() clears them.
	 */
	public  class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SET_SCENEINFO_ACTION.equals(intent.getAction())) {
            	//收到场景变更广播，刷新列表
            	ListZl();
                String messge = "收到转发消息2";
                System.out.println(messge);
            } else if(SET_TASKINFO_ACTION.equals(intent.getAction())){
            	Intent aIntent = new Intent(); 
		 		Bundle bundleOut = new Bundle();
		 		bundleOut.putString("SceneId", strSceneId);
		 		bundleOut.putString("ProgramId", strProgramId);
		 		aIntent.putExtras(bundleOut);
		 		aIntent.setClass(SceneActivity.this,TaskActivity.class);
		 		startActivity(aIntent);
            }
        }

	}
	
	/**
	 * Registered at high priority; onDestroy must unregister this same instance.
	 */
	public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(SET_SCENEINFO_ACTION);
        filter.addAction(SET_TASKINFO_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

	
	@Override
    protected void onDestroy() {
     	unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }  
	
	/**
	 * 场景任务多线程
	 *
	 */
	private void SetTask(final String programID){
		// Sends an "R" request for the given program id. The handler has no case for 15 or 16, so
		// neither result changes the screen.
		new Thread() {
			public void run() {			
				try {
					NetSDK.sendSetProgramTask(myApp.getWlGwId(), "R", programID, null, null,null, null,null,null, null);
					mHandler.sendEmptyMessage(15);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(16);
				}
			}
		}.start();
	}
}

/*
 * Builds a full-width dialog that downloads a list of entries for the given wzbh and shows each
 * one as a row with a join button. builder inflates the layout and starts getTgdg on a worker
 * thread. The worker fills listItemTgdg and posts message 1 to mHandler, which runs showTgdg on
 * the thread that built the dialog to inflate one row per entry. Clicking a row's button records
 * that entry's bh in strTgdgBh and fires btn_ok, so the listener given to setPositiveButton can
 * read it through getTgdgBh. Call builder before any setter or show, since they all use the views
 * and the dialog it creates.
 */
package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TgdgDialog {	
	private Context	context;
	private Display display;
	private Dialog dialog;
	private View dialogView;
	private LinearLayout layoutBg;
	private LinearLayout layoutTgdg;
	private Button btn_close;
	/**
	 * Public so the rows built in showTgdg can trigger it; without a listener from
	 * setPositiveButton, callOnClick has nothing to run and the dialog stays open.
	 */
	public Button btn_ok;
	
	MyApplication myApp;
	private int theme=R.layout.view_tgdgdialog;	
	String strWzbh;
	String strTgdgBh;
    /**
     * One map per downloaded entry, keyed by the names set in getTgdg; it is cleared on each
     * download and read by showTgdg and the join buttons by index.
     */
    ArrayList<HashMap<String, Object>> listItemTgdg = new ArrayList<HashMap<String, Object>>();//团购
    private Handler mHandler;
	
	public TgdgDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        
		myApp = (MyApplication) context.getApplicationContext();
	    // The Handler binds to the looper of the thread running this constructor, so showTgdg runs
	    // on the main thread when the dialog is built there. Only message 1 is acted on; the 2
	    // sent after a failed download reaches only the base handler.
	    mHandler = new Handler() {
		    public void handleMessage(Message msg) {
			  if (msg.what == 1) {
			     showTgdg();//团购单
			  }
			  super.handleMessage(msg);
		   }	        	
	     };	
    }
	
    public TgdgDialog builder(String strWzbh) {
       // 获取Dialog布局
       View view = LayoutInflater.from(context).inflate(theme, null);
       // Stored before getTgdg so the worker thread builds its URL with this value.
       this.strWzbh=strWzbh;
		layoutBg=(LinearLayout)view.findViewById(R.id.layoutBg);
		layoutTgdg=(LinearLayout)view.findViewById(R.id.layoutTgdg);		
		btn_close = (Button) view.findViewById(R.id.btnClose);
		btn_ok = (Button) view.findViewById(R.id.btnOk);

		// The download starts before dialog is assigned, but its result arrives as a queued
		// message that runs after this method returns on the same thread, so showTgdg finds dialog
		// already set.
		getTgdg();

		// 定义Dialog布局和参数
       dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
       dialog.setContentView(view);
       dialogView = view;
       // 调整dialog背景大小
       DisplayMetrics displayMetrics = new DisplayMetrics();
       display.getMetrics(displayMetrics);
       // 控制对话框的宽度
       layoutBg.setLayoutParams(new FrameLayout.LayoutParams(
        		displayMetrics.widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT));
       return this;
   }

   public TgdgDialog setCancelable(boolean cancel) {
       dialog.setCancelable(cancel);
       return this;
   }

   /**
    * Wraps the listener so null is allowed and the dialog is always dismissed after it runs;
    * setNegativeButton works the same way.
    */
   public TgdgDialog setPositiveButton(final android.view.View.OnClickListener listener) {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

   public TgdgDialog setNegativeButton(final android.view.View.OnClickListener listener) {
       btn_close.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (listener != null) {
                   listener.onClick(v);
               }
               dialog.dismiss();
           }
       });
       return this;
   }
   
   public void show() {
        dialog.show();
    }

   public Dialog getDialog() {
       return dialog;
   }

   public void setDialog(Dialog dialog) {
       this.dialog = dialog;
   }

   public View getDialogView() {
       return dialogView;
   }

   public void setDialogView(View dialogView) {
       this.dialogView = dialogView;
   }

   /**
    * Null until a join button in some row has been clicked.
    */
   public String getTgdgBh() {
	   return strTgdgBh;
   }

	//读取团购单
	 public void getTgdg() { 
	   new Thread() {
		public void run() {
		  try {
           // Requests only the first page; the response body must be a JSON array of objects.
           String strURL = myApp.getServerIp() + "/tgdgAction!MobileList.action?wzbh="+strWzbh+"&pageindex=1";
           HttpGet httpRequest = new HttpGet(strURL);        
           HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
           String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");

			JSONArray array;
			JSONObject obj;
		    HashMap<String, Object> map;
		    array = new JSONArray(strResult);
		    
	        // Cleared before filling so a repeated download replaces the entries rather than
	        // appending to them.
	        listItemTgdg.clear();
		    for (int ii = 0; ii < array.length(); ii++) {
		   	  obj = array.getJSONObject(ii);
	          map = new HashMap<String, Object>();
	          map.put("bh", obj.getString("bh"));
	          map.put("rqstart", obj.getString("rqstart"));
	          // Every field except bh and rqstart is trimmed; a missing key throws, which ends in
	          // message 2.
	          map.put("rqend", obj.getString("rqend").trim());
	          map.put("tgrs", obj.getString("tgrs").trim());
	          map.put("bmrs", obj.getString("bmrs").trim());
	          map.put("xyrs", obj.getString("xyrs").trim());
	          map.put("loginbh", obj.getString("loginbh").trim());
	          // The server's loginmc is stored under buyer, the key that showTgdg reads.
	          map.put("buyer", obj.getString("loginmc").trim());
	          listItemTgdg.add(map);
		    }
		    mHandler.sendEmptyMessage(1);
		    
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
		    }
		 }
		}.start();  
     }       
  	
 	//显示团购单
	public void showTgdg() {
	  // Rows are rebuilt from scratch so repeated calls don't stack duplicate rows.
	  layoutTgdg.removeAllViews();
      for (int ii = 0; ii < listItemTgdg.size(); ii++) {
		View item1=dialog.getLayoutInflater().inflate(R.layout.itemtgdgmx2, null);

		TextView temp;
		temp = (TextView) item1.findViewById(R.id.textViewItemBuyer);
		temp.setText((String)listItemTgdg.get(ii).get("buyer").toString());
		temp = (TextView) item1.findViewById(R.id.textViewItemRqend);
		temp.setText("结束时间:"+(String)listItemTgdg.get(ii).get("rqend").toString());
		temp = (TextView) item1.findViewById(R.id.textViewItemTgrs);
		// e.g. tgrs "5" gives "5人团", and xyrs "3" below gives "还差3人".
		temp.setText((String)listItemTgdg.get(ii).get("tgrs").toString()+"人团");
		temp = (TextView) item1.findViewById(R.id.textViewItemXyrs);
		temp.setText("还差"+(String)listItemTgdg.get(ii).get("xyrs").toString()+"人");
	  						
		Button btnJoinTgdg=(Button) item1.findViewById(R.id.buttonJoinTgdg);
		// The row index rides on the tag so the listener can find its entry; e.g. the third row
		// carries 2 and reads listItemTgdg.get(2).
		btnJoinTgdg.setTag(ii);
		btnJoinTgdg.setFocusable(false);
		btnJoinTgdg.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
	 		int ii=Integer.parseInt(v.getTag().toString());
	 	    strTgdgBh=listItemTgdg.get(ii).get("bh").toString();
	 	    // Routes the choice through the positive button, so its listener sees strTgdgBh
	 	    // already set and the dialog is dismissed.
	 	    TgdgDialog.this.btn_ok.callOnClick();
		 }
	    });	 
		layoutTgdg.addView(item1);
	  }		
    }
	
}

/*
 * Shows a bottom-anchored, full-width purchase dialog where the user picks one name from each of
 * two server-supplied lists and sets a quantity. builder inflates the layout, wires the quantity
 * buttons and optional Glide photo, then getWzfz fetches JSON on a background thread and posts it
 * to mHandler. showWzfz builds one highlightable button row for "sx1" and one for "sx2",
 * preselecting the first of each, and getWzdj fills price and stock from the "wzfz" row matching
 * both picks. The OK button compares the quantity with that stock before calling the listener and
 * dismissing; builder must run before the other methods, and getSx_1, getSx_2, getDj and getBuysl
 * read the outcome.
 */
package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Wzfz2Dialog {
	
	private Context context;
    private Dialog dialog;
    private LinearLayout layoutBg;

    private TextView textDj,textMsg,textSx_1,textSx_2,textSl;
    
    private LinearLayout layoutSx_1,layoutSx_2;
    
    private Button btn_close;
    public Button btn_ok;
    private Display display;
    

    ImageView imagePhoto;
    public EditText editBuysl;
    
    private View dialogView;
    
    private int theme=R.layout.view_wzfz2dialog;
    
    /**
     * strSx_1 and strSx_2 are the current picks and together key the row lookup; strDj and strKcsl
     * hold that row's price and stock text, strBuysl the quantity read on OK, and strTgdg decides
     * which price field is read.
     */
    String strSx_1,strSx_2,strBuysl,strWzbh,strKcsl,strDj,strTgdg;
    
    MyApplication myApp;
    
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so construction
     * belongs on a thread with a Looper, normally the UI thread, where showWzfz then runs.
     */
    private android.os.Handler mHandler;
    /**
     * Null until a reply is parsed; each element is one combination row scanned by getWzdj.
     */
    JSONArray jsonArrayWzfz;
    
    public Wzfz2Dialog(Context context) {  
        this.context = context;   
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))  
                .getDefaultDisplay();  
        
        strSx_1="";
        strSx_2="";
        strDj="";
        // With this default getWzdj reads "djs"; "tgdjs" is used only when strTgdg equals "是".
        strTgdg="否";
        myApp=(MyApplication)context.getApplicationContext();
        
        mHandler = new android.os.Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			// Only what 1 with the JSON text is acted on; the what 2 sent after a failed
    			// request is passed on unhandled.
    			if(msg.what==1){
    				showWzfz(msg.obj.toString());
    			}
    			super.handleMessage(msg);
    		}
    	};
    }  
	/**
	 * Sets the price flag, then delegates; calling the four-argument builder directly keeps the
	 * constructor default.
	 */
	public Wzfz2Dialog builder(String wzbh, String tgdg, String sx_1, String sx_2,String photo) {
		
		strTgdg=tgdg;
		
		return builder(wzbh,sx_1,sx_2,photo);
	}
    /**
     * Creates the dialog and every view the other methods use; sx_1 and sx_2 are only captions for
     * the two lists, whose entries come from the server.
     */
    public Wzfz2Dialog builder(String wzbh, String sx_1, String sx_2,String photo) {  
    	
        // 获取Dialog布局  
        View view = LayoutInflater.from(context).inflate(theme, null);
        
        strWzbh=wzbh;
        
        layoutBg = (LinearLayout) view.findViewById(R.id.layoutBg);
        
        imagePhoto = (ImageView) view.findViewById(R.id.imagePhoto);
        
        textSx_1 = (TextView) view.findViewById(R.id.textSx_1);
        layoutSx_1 = (LinearLayout) view.findViewById(R.id.layoutSx_1);
        
        textSx_2 = (TextView) view.findViewById(R.id.textSx_2);
        layoutSx_2 = (LinearLayout) view.findViewById(R.id.layoutSx_2);

        textSl = (TextView) view.findViewById(R.id.textSl);
        textDj = (TextView) view.findViewById(R.id.textDj);
        textMsg = (TextView) view.findViewById(R.id.textMsg);
        editBuysl = (EditText) view.findViewById(R.id.editBuysl);
        
        // photo must not be null; an empty string means no image, otherwise it is appended to the
        // server address and loaded by Glide.
        if(!photo.equals("")){
 			String photoUrl=myApp.getServerIp()+photo;
 			Glide.with(context).load(photoUrl).into(imagePhoto);
 		}
        
        // 获取自定义Dialog布局中的控件  
        btn_close = (Button) view.findViewById(R.id.btnClose);
        btn_ok = (Button) view.findViewById(R.id.btnOk);

        Button buttonAddOne = (Button) view.findViewById(R.id.buttonAddOne);
        buttonAddOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int i;
				// Unparsable text, such as an empty field, leaves the field unchanged; "4" becomes
				// "5".
				try {
					i=Integer.parseInt(editBuysl.getText().toString())+1;
				} catch (NumberFormatException e) {
					return;
				}
				String strBuysl=Integer.toString(i);
				editBuysl.setText(strBuysl);
			}
		});

        Button buttonDelOne = (Button) view.findViewById(R.id.buttonDelOne);
        buttonDelOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String strBuysl=editBuysl.getText().toString();
				// "1" is not decremented; "3" becomes "2"; unparsable text is left as is.
				if(!strBuysl.equals("1")){
					
					int i;
					try {
						i=Integer.parseInt(strBuysl)-1;
					} catch (NumberFormatException e) {
						return;
					}
					strBuysl=Integer.toString(i);
					editBuysl.setText(strBuysl);
				}
			}
		});
        

  
        // 定义Dialog布局和参数  
        dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);  
        dialog.setContentView(view);
        
        dialogView = view;
    
        // 调整dialog背景大小  
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕分辨率
        display.getMetrics(dm);
        // Full screen width in pixels, with the height following the content.
        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(dm.widthPixels,FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutBg.setLayoutParams(params);
        
        textSx_1.setText(sx_1);
        textSx_2.setText(sx_2);
        
        // Started after all views are looked up, since the reply fills both button rows and the
        // price labels.
        getWzfz();
        
        return this;  
    }  
    
    public Wzfz2Dialog setCancelable(boolean cancel) {  
        dialog.setCancelable(cancel);  
        return this;  
    }  
  
    
    /**
     * Validation runs before the listener, which only receives clicks within stock, and the dialog
     * closes after the listener returns.
     */
    public Wzfz2Dialog setPositiveButton( final OnClickListener listener) {
        btn_ok.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
  
            	
            	// Stored before the checks, so getBuysl reflects the last text read on OK even
            	// when the click is rejected.
            	strBuysl = editBuysl.getText().toString();
            	
            	double buysl;
            	try {
            		buysl=Double.parseDouble(strBuysl);
            	} catch (NumberFormatException e) {
            		return;
            	}
            	// Stock stays null until getWzdj finds a row matching both picks, and the click is
            	// then ignored; quantity "5" against stock "3" shows the alert and keeps the
            	// dialog open.
            	if(strKcsl==null) return;
            	if(buysl>Double.parseDouble(strKcsl)){
            		
            		new XksoftAlertDialog(context).builder().setTitle("提示")
            		.setMsg("购买数量不能大于库存数量").setPositiveButton("确定", null).show();   
            		
            		return;
            	}
            	
                // 如果设置按钮的点击事件，同时将对话框关闭  
                if (listener != null ) listener.onClick(v);
  
                dialog.dismiss();  
            }
        });  
        return this;  
    }  
  
   
    
	/**
	 * The optional listener runs before the dialog is dismissed; without this call btn_close has
	 * no handler.
	 */
	public Wzfz2Dialog setNegativeButton(final OnClickListener listener) {  
        btn_close.setOnClickListener(new OnClickListener() {  
  
            @Override  
            public void onClick(View v) {  
                if (listener != null)  
                    listener.onClick(v);  
                dialog.dismiss();  
            }  
        });  
        return this;  
    }  
  
    public void show() {  
        dialog.show();
        // Applied after show, anchoring the dialog window to the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM); 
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
	 * Starts from price "0" and scans every row; a row counts only when "sx_1" equals strSx_1 and
	 * "sx_2" equals strSx_2, and each match overwrites price, stock and labels, so the last match
	 * wins. With no match the price is "0" while strKcsl and the labels keep earlier values; a
	 * missing key or null jsonArrayWzfz ends the scan in the empty catch.
	 */
	private void getWzdj(){
    	    	
    	JSONObject obj ;
    	
    	strDj ="0";
    	
    	try {
	    	for(int i=0;i<jsonArrayWzfz.length();i++){
					
					obj=jsonArrayWzfz.getJSONObject(i);
					
					if(obj.getString("sx_1").equals(strSx_1) && obj.getString("sx_2").equals(strSx_2)){
						
						if(strTgdg.equals("是")){
							strDj=obj.getString("tgdjs");
						}else{
							strDj=obj.getString("djs");
						}
						
						strKcsl=obj.getString("sls");
						textSl.setText("库存:"+obj.getString("sls"));
						textDj.setText("￥"+strDj);
						// Shows both picks joined by a comma: picks "A" and "B" give "已选:A,B".
						textMsg.setText("已选:"+strSx_1+","+strSx_2);
					}
			}
    	} catch (Exception e) {

        }
    }
	
	public String getSx_1(){
		return strSx_1;
	}
	
	public String getSx_2(){
		return strSx_2;
	}
	
	public String getDj(){
		return strDj;
	}

	public String getBuysl(){
		return strBuysl;
	}
	
	/**
	 * The request runs off the calling thread; an empty body sends no message so no buttons are
	 * built, and any exception sends what 2.
	 */
	public void getWzfz(){
		
        new Thread(){
			public void run() {
				try {
					String url=myApp.getServerIp()+"/sailwzAction!MobileGetWzfz.action?wzbh="+strWzbh;
	    			HttpGet httpRequest = new HttpGet(url);
	    			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

	    			String strJson = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
	    			if (strJson.equals("")) return;
	    			Message msg = new Message();
	    			msg.what = 1;
	    			msg.obj =strJson;
	    			mHandler.sendMessage(msg);
	    			
				} catch (Exception e) {
					mHandler.sendEmptyMessage(2);
					return;
				}
			}
    	}.start();
    }
    
	
	/**
	 * Each row keeps its own highlighted button, so a click in one row never changes the other
	 * row's highlight.
	 */
	Button buttonSx1Org,buttonSx2Org;
	
    /**
     * Expects "sx1" and "sx2" arrays of objects with "mc" plus a "wzfz" array. All three are read
     * before any button is made, so if one is missing the empty catch leaves both rows empty.
     */
    private void showWzfz(String strJson) {
    	
    	try {
    		
    		Button button1;
    		
    		JSONObject jsonObject = new JSONObject(strJson);
    		JSONArray jsonArraySx1 = jsonObject.getJSONArray("sx1");
    		JSONArray jsonArraySx2 = jsonObject.getJSONArray("sx2");
    		jsonArrayWzfz= jsonObject.getJSONArray("wzfz");
    		
    		DisplayMetrics dm=new DisplayMetrics(); 
    		display.getMetrics(dm);  
    		float scale = dm.density;
	        
    		for(int i=0;i<jsonArraySx1.length();i++){
		    	JSONObject tmpObject1=jsonArraySx1.getJSONObject(i);
		    	String mc=tmpObject1.getString("mc");

		    	if(i==0) strSx_1=mc;
		    	TableLayout.LayoutParams lp= new TableLayout.LayoutParams();
		    	// Density-independent sizes scaled to pixels: at density 2.0 a button is 120 by 50
		    	// pixels with 6-pixel side margins.
		    	lp.width=(int)(60*scale);
		    	lp.leftMargin=(int)(3*scale);
		    	lp.rightMargin=(int)(3*scale);
		    	lp.height=(int)(25*scale);
		    	lp.gravity=Gravity.CENTER_VERTICAL;

		    	button1=new Button(context);
		    	button1.setLayoutParams(lp);
		    	button1.setPadding(3, 0, 3, 0);
		    	button1.setText(mc);
		    	button1.setTextSize(12);
		    	
		    	button1.setTag(i);
		    	// Only the first button of the row starts highlighted and is recorded as
		    	// buttonSx1Org.
		    	if(i==0){
		    		button1.setBackgroundResource(R.drawable.round_shape_orange_select);
			    	button1.setTextColor(Color.WHITE);
			    	buttonSx1Org=button1;
		    	}else{
		    		button1.setBackgroundResource(R.drawable.round_shape_orange_noselect);
			    	button1.setTextColor(Color.BLACK);
		    	}
  
		    	button1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Returns the previous pick to black on the unselected shape before the
						// clicked button is highlighted.
						if(buttonSx1Org!=null){
							buttonSx1Org.setTextColor(Color.BLACK);
							buttonSx1Org.setBackgroundResource(R.drawable.round_shape_orange_noselect);
						}
						
						buttonSx1Org=(Button)v;
						buttonSx1Org.setTextColor(Color.WHITE);
						buttonSx1Org.setBackgroundResource(R.drawable.round_shape_orange_select);
						
						try {
							// Changes only the first pick; the second stays, and getWzdj reruns
							// with the new pair.
							strSx_1=((Button)v).getText().toString();
							
							getWzdj();
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
		    	});
		    	
		    	layoutSx_1.addView(button1);
	    	}
    		
    		Button button2;
    		for(int i=0;i<jsonArraySx2.length();i++){
		    	JSONObject tmpObject2=jsonArraySx2.getJSONObject(i);
		    	String mc=tmpObject2.getString("mc");

		    	// The first name of the second list becomes the initial strSx_2, so the starting
		    	// pair is the two first names.
		    	if(i==0) strSx_2=mc;
		    	TableLayout.LayoutParams lp= new TableLayout.LayoutParams();
		    	lp.width=(int)(60*scale);
		    	lp.leftMargin=(int)(3*scale);
		    	lp.rightMargin=(int)(3*scale);
		    	lp.height=(int)(25*scale);
		    	lp.gravity=Gravity.CENTER_VERTICAL;

		    	button2=new Button(context);
		    	button2.setLayoutParams(lp);
		    	button2.setPadding(3, 0, 3, 0);
		    	button2.setText(mc);
		    	button2.setTextSize(12);

		    	button2.setTag(i);
		    	if(i==0){
		    		button2.setBackgroundResource(R.drawable.round_shape_orange_select);
		    		button2.setTextColor(Color.WHITE);
		    		buttonSx2Org=button2;
		    	}else{
		    		button2.setBackgroundResource(R.drawable.round_shape_orange_noselect);
		    		button2.setTextColor(Color.BLACK);
		    	}
  
		    	button2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(buttonSx2Org!=null){
							buttonSx2Org.setTextColor(Color.BLACK);
							buttonSx2Org.setBackgroundResource(R.drawable.round_shape_orange_noselect);
						}
						
						// Same highlight swap for the second row, tracked separately in
						// buttonSx2Org.
						buttonSx2Org=(Button)v;
						buttonSx2Org.setTextColor(Color.WHITE);
						buttonSx2Org.setBackgroundResource(R.drawable.round_shape_orange_select);
						
						try {
							
							// Changes only the second pick and reprices the new pair.
							strSx_2=((Button)v).getText().toString();
							
							getWzdj();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
		    	});
		    	
		    	layoutSx_2.addView(button2);
	    	}
    		
    		// Prices the preselected pair of first names so price and stock appear before any
    		// click.
    		getWzdj();
    		
    	} catch (Exception e) {

        }
    }
    
}

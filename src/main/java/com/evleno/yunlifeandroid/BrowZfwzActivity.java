/*
 * Shows one item's details, fetched from the server by the Wzbh extra, and lets the user pick a
 * quantity before moving on to SetZfbuyActivity. onCreate binds the views, hides the body and buy
 * bar behind a wait layout, wires the buttons, creates mHandler and only then calls getWzda.
 * getWzda does the HTTP GET on a worker thread and posts message 8 with the response text, or 9 on
 * failure. mHandler runs on the main thread and passes that text to showWzda, which fills the
 * views, stores the price and name, and sizes each image to the screen width. The quantity buttons
 * and the buy button compare quantity times price with the credit held by MyApplication.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BrowZfwzActivity extends Activity{
	TextView textTitle;
	private Handler mHandler;
	/**
	 * strDj holds the price text from the "dj" field and stays "" until showWzda runs; strPhoto
	 * and strFzphoto1..4 hold the image paths that showWzda appends to the server address.
	 */
	String strPhoto,strFzphoto1,strFzphoto2,strFzphoto3,strFzphoto4,strWzmc,strDj;
	String strWzbh,strSelectPhone;
	/**
	 * Filled once in onCreate from the display metrics; handler cases 1-5 use nScreenWidth to
	 * scale image heights.
	 */
	int nScreenWidth,nScreenHeight;
	float nScale;
	String[] strPhoneList;
	Dialog waitDialog;
	MyApplication myApp;
	ImageView imgPhoto,imgFzphoto1,imgFzphoto2,imgFzphoto3,imgFzphoto4;
	EditText editSl;
	ArrayList<HashMap<String, Object>> listItemBuypf=new ArrayList<HashMap<String, Object>>();
	ScrollView scrollViewBody;
	LinearLayout layoutWait,layoutBuy;
	/**
	 * Binds views and listeners, then starts the load. mHandler must exist before getWzda runs,
	 * because the worker thread posts to it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brow_zfwz);
 
        // FLAG_TRANSLUCENT_STATUS only exists from KitKat on, so the status bar is tinted only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	 //透明状态栏
	    	 this.setTranslucentStatus(true);
	    	 SystemBarTintManager tintManager = new SystemBarTintManager(this);
	    	 //设置状态，颜色
	    	 tintManager.setStatusBarTintEnabled(true);
	    	 tintManager.setStatusBarTintResource(R.color.SysYellow);
    	 }   
        
        myApp=(MyApplication)getApplication();
        Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	// The Wzbh extra chooses which record getWzda asks for, and the buy button forwards it
    	// unchanged to SetZfbuyActivity.
    	strWzbh=bundle.getString("Wzbh");
    	// The service phone setting is a comma-separated list, so "111,222" gives two entries and
    	// the dialog path below.
    	strPhoneList=myApp.getServicePhone().split(",");
    	
        textTitle=(TextView)findViewById(R.id.textTitle);
        textTitle.setText("商品资料");

    	//取得屏幕宽,高  
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        nScreenWidth = dm.widthPixels;
        nScreenHeight=dm.heightPixels;
        nScale=dm.density;
        
        // Starts empty so that no price exists until showWzda sets one; parsing "" throws
        // NumberFormatException.
        strDj="";
        
        editSl=(EditText)findViewById(R.id.editSl);
        imgPhoto=(ImageView)findViewById(R.id.imagePhoto);
        imgFzphoto1=(ImageView)findViewById(R.id.imageFzphoto1);
        imgFzphoto2=(ImageView)findViewById(R.id.imageFzphoto2);
        imgFzphoto3=(ImageView)findViewById(R.id.imageFzphoto3);
        imgFzphoto4=(ImageView)findViewById(R.id.imageFzphoto4);
        layoutWait=(LinearLayout)findViewById(R.id.layoutWait);
        // The wait layout stays visible until showWzda swaps it for the body and the buy bar, so
        // nothing can be bought before a price is loaded.
        layoutWait.setVisibility(View.VISIBLE);
        scrollViewBody=(ScrollView)findViewById(R.id.scrollViewBody);
        scrollViewBody.setVisibility(View.GONE);
        layoutBuy=(LinearLayout)findViewById(R.id.layoutBuy);
        layoutBuy.setVisibility(View.GONE);
        
        ImageButton imgBtnLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
    	imgBtnLeft.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			BrowZfwzActivity.this.finish();
    		}
    	});		 
    	
    	ImageButton imgBtnRight=(ImageButton)findViewById(R.id.imageButtonRight);
    	imgBtnRight.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Two or more numbers open a single-choice dialog. One number, with no comma, is
    			// dialled at once from the whole unsplit setting.
    			if(strPhoneList.length>=2){
		        	AlertDialog.Builder builder = new AlertDialog.Builder(BrowZfwzActivity.this);   
		        	builder.setTitle("请选择号码");  
		        	builder.setIcon(android.R.drawable.ic_dialog_info); 
		        	
		        	// Index 0 is preselected in the list, so it is the number dialled until a row is
		        	// tapped.
		        	strSelectPhone=strPhoneList[0];
		        	builder.setSingleChoiceItems(strPhoneList, 0,  
		        		    new DialogInterface.OnClickListener() {  
		        		        @Override  
		        		        public void onClick(DialogInterface dialog, int which) {  
		        		        	strSelectPhone=strPhoneList[which];
		        		        }
		        		    }
		        	);
		        	//添加AlertDialog.Builder对象的setNeutralButton()方法
		        	builder.setNeutralButton("拔  号",new DialogInterface.OnClickListener() {  
		        		@Override  
		        		public void onClick(DialogInterface dialog, int which) {  
		        			dialog.dismiss();  
		        			Intent intent = new Intent(); 
		        			// ACTION_DIAL only opens the dialer with the number filled in. The
		        			// user still presses call, so no call permission is involved.
		        			intent.setAction("android.intent.action.DIAL"); 
		        			intent.setData(Uri.parse("tel:"+strSelectPhone));    
		        			startActivity(intent);
		        		}  
		        	});
	
		        	builder.setNegativeButton("取  消",null);
		        	builder.create().show();
    			}
		        else{
		        	//Call the phone app to dial the customer service phone number
		        	Intent intent = new Intent(); 
		        	intent.setAction("android.intent.action.DIAL"); 
		        	// Uses the raw setting, which equals strPhoneList[0] when there is only one
		        	// entry.
		        	intent.setData(Uri.parse("tel:"+myApp.getServicePhone()));    
		        	startActivity(intent);
		        }
    		}
    	});		
    	// With no number set, split would give a single empty entry, so the call button is hidden.
    	if(myApp.getServicePhone().equals("")){
    		imgBtnRight.setVisibility(View.GONE);
    	}
    	
    	Button btnBuy=(Button)findViewById(R.id.buttonBuy);
    	btnBuy.setOnClickListener(new View.OnClickListener() {      
    		public void onClick(View v) {         
    			//Verify if the credit is enough
    			String strCount=editSl.getText().toString();
    			int tempValue,tempJe;
    			// A quantity or price that is empty or not numeric lands in the catch, shows a
    			// toast and stops. For example, quantity "3" at price "20" gives tempJe 60.
    			try{
    				tempValue=Integer.parseInt(strCount);
    				tempJe=tempValue*Integer.parseInt(strDj);
    			}catch(NumberFormatException e){
    				Toast.makeText(BrowZfwzActivity.this, "请输入正确的数量", Toast.LENGTH_LONG).show();
    				return;
    			}
    			// The total must be strictly below the credit. With credit 100 and price 20, a
    			// quantity of 5 gives 100 >= 100, so it is refused.
    			if(tempJe>=myApp.getCredit()){
    				new XksoftAlertDialog(BrowZfwzActivity.this).builder().setTitle("提示").setMsg("麦为币数量不够")
    				.setPositiveButton("确定", null).show();
    				return;
    			}
    			
    			// Sl is passed as the raw field text, which has already passed the parse and
    			// credit checks above.
    			Intent intent = new Intent();  
    			Bundle bundle = new Bundle();  
    			
    			bundle.putString("Wzbh",strWzbh);
    			bundle.putString("Wzmc",strWzmc);
    			bundle.putString("Dj",strDj);
    			bundle.putString("Sl",strCount);
    			intent.putExtras(bundle);
		         
    			intent.setClass(BrowZfwzActivity.this, SetZfbuyActivity.class);  
		        startActivity(intent);
    		}   
    	});   
    	
    	Button btnAddOne=(Button)findViewById(R.id.buttonAddOne);
    	btnAddOne.setOnClickListener(new View.OnClickListener() {      
    		public void onClick(View v) {  
    			//验证麦为币数量是否够
    			String strCount=editSl.getText().toString();
    			// The credit check uses the current quantity, before the increment. With price 20,
    			// credit 100 and quantity 4, 80 < 100 passes and the field becomes 5. An empty field
    			// counts as 0.
    			int tempValue=strCount.equals("")?0:Integer.parseInt(strCount);
    			int tempJe=tempValue*Integer.parseInt(strDj);
    			if(tempJe>=myApp.getCredit()){
    				new XksoftAlertDialog(BrowZfwzActivity.this).builder().setTitle("提示").setMsg("麦为币数量不够")
    				.setPositiveButton("确定", null).show();
    				return;
    			}
    			//累加
    			strCount=Integer.toString(tempValue+1);
    			editSl.setText(strCount);
    		}   
    	});   
    	
    	// Decrements the quantity field without a credit check, since a lower quantity can only
    	// cost less.
    	Button btnDelOne=(Button)findViewById(R.id.buttonDelOne);
    	btnDelOne.setOnClickListener(new View.OnClickListener() {      
    		public void onClick(View v) { 
    			//减少
    			String strCount=editSl.getText().toString();
    			// Stops at 1, and an empty field is left as it is.
    			if(strCount.equals("")||Integer.parseInt(strCount)<=1)return;
    			int tempValue=Integer.parseInt(strCount);
    			strCount=Integer.toString(tempValue-1);
    			editSl.setText(strCount);
    		}   
    	});  
    	
    	// Message codes: 1-5 carry an image file URI for the main image and detail images 1-4, 8
    	// carries the item text from getWzda, and 9 reports a failed load. Created in onCreate, so
    	// it runs on the main thread and may touch views.
    	mHandler = new Handler() {  
		    @Override  
		    public void handleMessage(Message msg) {  
		    	switch(msg.what){
			        case 1:
			        	if(msg.obj!=null){
			        		// msg.obj is a file URI string such as returnBitMap returns. The
			        		// height is then fitted to the width of the cached file named by
			        		// strPhoto: a 1080-pixel screen and an 800x600 file give 1080*600/800
			        		// = 810.
			        		imgPhoto.setImageURI(Uri.parse(msg.obj.toString()));
			        		//Set image size
			        		String filePath=Environment.getExternalStorageDirectory().getPath()+"/evleno/zfwzfj/"+strPhoto;
			        		BitmapFactory.Options options = new BitmapFactory.Options(); 
				        	// A bounds-only decode fills outWidth and outHeight without allocating
				        	// a bitmap, so measuring is cheap.
				        	options.inJustDecodeBounds = true;//Only parse parameters
				        	BitmapFactory.decodeFile(filePath, options);
				        	
				        	int nWidth=options.outWidth;
				        	int nHeight=options.outHeight;
				        	ViewGroup.LayoutParams para=imgPhoto.getLayoutParams();
				        	para.height = nScreenWidth*nHeight/nWidth;
				        	imgPhoto.setLayoutParams(para);
			            }
				        else{
				        	Toast.makeText(BrowZfwzActivity.this, "获取图片时出现错误!", Toast.LENGTH_LONG).show();
				        }	
			            break;
			        // Cases 2 to 5 repeat case 1 for the detail images and their own strFzphoto
			        // path, each with its own error toast.
			        case 2:
			        	if(msg.obj!=null){
			        		imgFzphoto1.setImageURI(Uri.parse(msg.obj.toString()));
			        		//Set image size
			        		String filePath=Environment.getExternalStorageDirectory().getPath()+"/evleno/zfwzfj/"+strFzphoto1;
			        		BitmapFactory.Options options = new BitmapFactory.Options(); 
				        	options.inJustDecodeBounds = true;//Only parse parameters
				        	BitmapFactory.decodeFile(filePath, options);
				        	
				        	int nWidth=options.outWidth;
				        	int nHeight=options.outHeight;
				        	ViewGroup.LayoutParams para=imgFzphoto1.getLayoutParams();
				        	para.height = nScreenWidth*nHeight/nWidth;
				        	imgFzphoto1.setLayoutParams(para);
			            }
				        else{
				        	Toast.makeText(BrowZfwzActivity.this, "获取详情图片1时出现错误!", Toast.LENGTH_LONG).show();
				        }	
			            break;
			        case 3:
			        	if(msg.obj!=null){
			        		imgFzphoto2.setImageURI(Uri.parse(msg.obj.toString()));
			        		//Set image size
			        		String filePath=Environment.getExternalStorageDirectory().getPath()+"/evleno/zfwzfj/"+strFzphoto2;
			        		BitmapFactory.Options options = new BitmapFactory.Options(); 
				        	options.inJustDecodeBounds = true;//Only parse parameters
				        	BitmapFactory.decodeFile(filePath, options);
				        	
				        	int nWidth=options.outWidth;
				        	int nHeight=options.outHeight;
				        	ViewGroup.LayoutParams para=imgFzphoto2.getLayoutParams();
				        	para.height = nScreenWidth*nHeight/nWidth;
				        	imgFzphoto2.setLayoutParams(para);
			            }
				        else{
				        	Toast.makeText(BrowZfwzActivity.this, "获取详情图片2时出现错误!", Toast.LENGTH_LONG).show();
				        }	
			            break;
			        case 4:
			        	if(msg.obj!=null){
			        		imgFzphoto3.setImageURI(Uri.parse(msg.obj.toString()));
			        		//Set image size
			        		String filePath=Environment.getExternalStorageDirectory().getPath()+"/evleno/zfwzfj/"+strFzphoto3;
			        		BitmapFactory.Options options = new BitmapFactory.Options(); 
				        	options.inJustDecodeBounds = true;//Only parse parameters
				        	BitmapFactory.decodeFile(filePath, options);
				        	
				        	int nWidth=options.outWidth;
				        	int nHeight=options.outHeight;
				        	ViewGroup.LayoutParams para=imgFzphoto3.getLayoutParams();
				        	para.height = nScreenWidth*nHeight/nWidth;
				        	imgFzphoto3.setLayoutParams(para);
			            }
				        else{
				        	Toast.makeText(BrowZfwzActivity.this, "获取详情图片3时出现错误!", Toast.LENGTH_LONG).show();
				        }	
			            break;
			        case 5:
			        	if(msg.obj!=null){
			        		imgFzphoto4.setImageURI(Uri.parse(msg.obj.toString()));
			        		//Set image size
			        		String filePath=Environment.getExternalStorageDirectory().getPath()+"/evleno/zfwzfj/"+strFzphoto4;
			        		BitmapFactory.Options options = new BitmapFactory.Options(); 
				        	options.inJustDecodeBounds = true;//Only parse parameters
				        	BitmapFactory.decodeFile(filePath, options);
				        	
				        	int nWidth=options.outWidth;
				        	int nHeight=options.outHeight;
				        	ViewGroup.LayoutParams para=imgFzphoto4.getLayoutParams();
				        	para.height = nScreenWidth*nHeight/nWidth;
				        	imgFzphoto4.setLayoutParams(para);
			            }
				        else{
				        	Toast.makeText(BrowZfwzActivity.this, "获取详情图片4时出现错误!", Toast.LENGTH_LONG).show();
				        }	
			            break;   
			        case 8:
			        	// The obj is the non-empty response body posted by getWzda.
			        	showWzda(msg.obj.toString());
			        	break;
			        case 9:
			        	Toast.makeText(BrowZfwzActivity.this, "获取商品资料时出现错误!", Toast.LENGTH_LONG).show();
			            break;
		        }
		        super.handleMessage(msg);  
		    }  
		}; 
		// Started last, once every view, listener and the handler are in place.
		getWzda();
    }
    
    /**
     * Returns a file URI for /evleno/zfwzfj/<strFileType>, reusing the cached file if present and
     * otherwise downloading strFileName into it. Returns null when external storage is not mounted
     * or an IOException occurs. It does network I/O on the calling thread, so it must not run on
     * the main thread.
     */
    public Uri returnBitMap(String strFileName,String strFileType) {  
    	Uri bitUri=null;
        URL myFileUrl = null;  
          
    	String sdPath = Environment.getExternalStorageDirectory().getPath();
    	//Determine whether the SD exists
    	String sdStatus = Environment.getExternalStorageState(); 
    	// Without mounted external storage there is nowhere to cache the file, so the method
    	// returns null with no network access.
    	if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
    		Toast.makeText(BrowZfwzActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
    		return null;
    	}
    	
    	//Determine whether the path exists
    	File mFtestDirPath=new File(sdPath+"/evleno/zfwzfj");
    	// mkdirs creates /evleno and /evleno/zfwzfj together on first use.
    	if(!mFtestDirPath.exists()){
    		mFtestDirPath.mkdirs();
    	}
    	
    	//Determine whether the file exists
		File mFile=new File(sdPath+"/evleno/zfwzfj/"+strFileType);
		// A file that already exists is returned as it is, so a given strFileType is downloaded
		// once and then always served from the cache.
		if(mFile.exists()){
			bitUri=Uri.fromFile(mFile);
			return bitUri;
		}
		else{
			try {
				myFileUrl=new URL(strFileName);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
                //设置超时间为5秒
                conn.setConnectTimeout(5*1000);
                //设置为可以读取输入
                conn.setDoInput(true);   
                //打开链接
                conn.connect();    
                //将得到的数据转化成InputStream 
                InputStream is=conn.getInputStream();
            
                // The download goes to a tmp-prefixed name and is renamed only after a complete
                // copy. A broken transfer therefore never leaves a partial file under the final
                // name, which the exists check above would accept.
                File f = new File(sdPath+"/evleno/zfwzfj/tmp"+strFileType);
                byte[] buffer = new byte[1024];
                int length = 0;
                FileOutputStream fileOutputStream = new FileOutputStream(f) ;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((length =is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                    
                }
                is.close();
                fileOutputStream.close();
                f.renameTo(mFile);

        		// Reached only after the copy and rename. Any IOException falls through to the
        		// final return null.
        		bitUri=Uri.fromFile(mFile); 
				return bitUri; 
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
		}
        return null;  
    }
    
	public void getWzda() {
        // The request runs on a new thread because Android rejects network I/O on the main thread,
        // and it returns its result only through mHandler messages.
        new Thread() {
            @Override
            public void run() {
                try {
                	//Get commodity information
                	String strServerIp=myApp.getServerIp();
 	                // The request is the server address from MyApplication plus the action path,
 	                // with strWzbh as the wzbh query parameter.
 	                String urlWzda=strServerIp+"/zfwzAction!MobileGetWzda.action?wzbh="
 	                		+strWzbh;
 	                HttpGet getWz=new HttpGet(urlWzda);
 	                HttpResponse response;
 	                response = new DefaultHttpClient().execute(getWz);
 	                String strResult = EntityUtils.toString(response.getEntity(),"UTF-8");
 	                // An empty body is treated like a failure and reported with message 9 instead
 	                // of being parsed.
 	                if(!strResult.equals("")){
	                   	Message msg=new Message();
		                msg.what=8;
		                msg.obj=strResult;
		                mHandler.sendMessage(msg);
 	                }
 	                else{
 	                	mHandler.sendEmptyMessage(9);
 	                }
                }catch (Exception e) {
                	 // Any exception, network or otherwise, ends as message 9 and the error toast.
                	 mHandler.sendEmptyMessage(9);
                }
            }
        }.start();
    }
	
	//show the commodity information
	public void showWzda(String strResult){
		// Called from handler case 8 on the main thread. Visibility is swapped first, so if
		// parsing fails the body stays shown, the catch hides only the buy bar, and no price is
		// stored. getString throws on any missing key among mc, gg, dw, buysls, kcsls, dj, bz,
		// photo and fzphoto1-4.
		try {
			layoutWait.setVisibility(View.GONE);
			scrollViewBody.setVisibility(View.VISIBLE);
			layoutBuy.setVisibility(View.VISIBLE);
			
			JSONObject jsonObject = new JSONObject(strResult);
			TextView txtMc = (TextView)BrowZfwzActivity.this.findViewById(R.id.textViewMc);
			txtMc.setText(jsonObject.getString("mc"));
			textTitle.setText(jsonObject.getString("mc"));
			
			TextView txtGg = (TextView)BrowZfwzActivity.this.findViewById(R.id.textViewGg);
			txtGg.setText(jsonObject.getString("gg"));
			
			TextView txtDw = (TextView)BrowZfwzActivity.this.findViewById(R.id.textViewDw);
			txtDw.setText(jsonObject.getString("dw"));
			
			TextView txtBuysl = (TextView)BrowZfwzActivity.this.findViewById(R.id.textViewBuysl);
			txtBuysl.setText(jsonObject.getString("buysls"));
			
			TextView txtSl = (TextView)BrowZfwzActivity.this.findViewById(R.id.textViewSl);
			txtSl.setText(jsonObject.getString("kcsls"));
			
			TextView txtDj = (TextView)BrowZfwzActivity.this.findViewById(R.id.textViewDj);
			txtDj.setText(jsonObject.getString("dj")+"个麦为币");
			// Kept as text because the quantity and buy handlers parse it as an int each time. A
			// price such as "9.5" would make the buy button show the quantity toast.
			strDj=jsonObject.getString("dj");
			strWzmc=jsonObject.getString("mc");
			
			TextView txtBz = (TextView)BrowZfwzActivity.this.findViewById(R.id.textViewBz);
			txtBz.setText(jsonObject.getString("bz"));
			
			strPhoto=jsonObject.getString("photo");
			if(!strPhoto.equals("")){
				// Glide first loads into a SimpleTarget only to read the image's intrinsic size
				// and fix the view height from MyApplication's screen width: 1080 wide and a
				// 400x300 image give 810. It then loads the same URL again into imgPhoto.
				Glide.with(this).load(myApp.getServerIp()+strPhoto).into(new SimpleTarget<Drawable>() {
	                    @Override
	                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
	                        // This method will be called when our request is finished
	                    	int nWidth=resource.getIntrinsicWidth();
	                    	int nHeight=resource.getIntrinsicHeight();
	                    	ViewGroup.LayoutParams para=imgPhoto.getLayoutParams();
			        		para.height = myApp.getiScreenWidth()*nHeight/nWidth;
			        		imgPhoto.setLayoutParams(para);
			            	
	                    	Glide.with(BrowZfwzActivity.this).load(myApp.getServerIp()+strPhoto).into(imgPhoto);
	                    	}
	            });
			}
			else{
				// An empty path hides the view, so no blank space is left for a missing image.
				imgPhoto.setVisibility(View.GONE);
			}
			
			// Each detail image follows the same steps as the main photo, with its own field and
			// view.
			strFzphoto1=jsonObject.getString("fzphoto1");
			if(!strFzphoto1.equals("")){
				Glide.with(this).load(myApp.getServerIp()+strFzphoto1).into(new SimpleTarget<Drawable>() {
	                    @Override
	                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
	                        // This method will be called when our request is finished
	                    	int nWidth=resource.getIntrinsicWidth();
	                    	int nHeight=resource.getIntrinsicHeight();
	                    	ViewGroup.LayoutParams para=imgFzphoto1.getLayoutParams();
			        		para.height = myApp.getiScreenWidth()*nHeight/nWidth;
			        		imgFzphoto1.setLayoutParams(para);
			            	
	                    	Glide.with(BrowZfwzActivity.this).load(myApp.getServerIp()+strFzphoto1).into(imgFzphoto1);
	                    	}
	            });
			}
			else{
				imgFzphoto1.setVisibility(View.GONE);
			}
			
			strFzphoto2=jsonObject.getString("fzphoto2");
			if(!strFzphoto2.equals("")){
				Glide.with(this).load(myApp.getServerIp()+strFzphoto2).into(new SimpleTarget<Drawable>() {
	                    @Override
	                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
	                        // This method will be called when our request is finished
	                    	int nWidth=resource.getIntrinsicWidth();
	                    	int nHeight=resource.getIntrinsicHeight();
	                    	ViewGroup.LayoutParams para=imgFzphoto2.getLayoutParams();
			        		para.height = myApp.getiScreenWidth()*nHeight/nWidth;
			        		imgFzphoto2.setLayoutParams(para);
			            	
	                    	Glide.with(BrowZfwzActivity.this).load(myApp.getServerIp()+strFzphoto2).into(imgFzphoto2);
	                    	}
	            });
			}
			else{
				imgFzphoto2.setVisibility(View.GONE);
			}
			
			strFzphoto3=jsonObject.getString("fzphoto3");
			if(!strFzphoto3.equals("")){
				Glide.with(this).load(myApp.getServerIp()+strFzphoto3).into(new SimpleTarget<Drawable>() {
	                    @Override
	                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
	                        // This method will be called when our request is finished
	                    	int nWidth=resource.getIntrinsicWidth();
	                    	int nHeight=resource.getIntrinsicHeight();
	                    	ViewGroup.LayoutParams para=imgFzphoto3.getLayoutParams();
			        		para.height = myApp.getiScreenWidth()*nHeight/nWidth;
			        		imgFzphoto3.setLayoutParams(para);
			            	
	                    	Glide.with(BrowZfwzActivity.this).load(myApp.getServerIp()+strFzphoto3).into(imgFzphoto3);
	                    	}
	            });
			}
			else{
				imgFzphoto3.setVisibility(View.GONE);
			}
			
			strFzphoto4=jsonObject.getString("fzphoto4");
			if(!strFzphoto4.equals("")){
				Glide.with(this).load(myApp.getServerIp()+strFzphoto4).into(new SimpleTarget<Drawable>() {
	                    @Override
	                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
	                        // This method will be called when our request is finished
	                    	int nWidth=resource.getIntrinsicWidth();
	                    	int nHeight=resource.getIntrinsicHeight();
	                    	ViewGroup.LayoutParams para=imgFzphoto4.getLayoutParams();
			        		para.height = myApp.getiScreenWidth()*nHeight/nWidth;
			        		imgFzphoto4.setLayoutParams(para);
			            	
	                    	Glide.with(BrowZfwzActivity.this).load(myApp.getServerIp()+strFzphoto4).into(imgFzphoto4);
	                    	}
	            });
			}
			else{
				imgFzphoto4.setVisibility(View.GONE);
			}
		} 
		catch (Exception e) {
			layoutBuy.setVisibility(View.GONE);
			Toast.makeText(BrowZfwzActivity.this, "获取商品资料时出现错误!", Toast.LENGTH_LONG).show();

		}
	}
	
	/**
	 * Takes the rounded width and height ratios and uses the smaller one, so neither side drops
	 * below its target. For 2000x1500 and a 500x500 target, the ratios are 4 and 3, giving 3. An
	 * image within the target in both sides returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {  
        // 原始图片的宽高
        final int height = options.outHeight;  
        final int width = options.outWidth;  
        int inSampleSize = 1;  
   
        if (height > reqHeight || width > reqWidth) {  
           
            final int heightRatio = Math.round((float) height / (float) reqHeight);  
            final int widthRatio = Math.round((float) width / (float) reqWidth);  
   
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会等于或大于目标的宽和高
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;  
        }  
        return inSampleSize;  
	}
   
    /** 
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object. Up to 8 the
     * initial size is rounded up to a power of 2, above that to a multiple of 8.
     *
     * @param options An options object with out* params already populated (run through a decode*
     *            method with inJustDecodeBounds==true
     * @param minSideLength The minimum side length, or -1 for no limit
     * @param maxNumOfPixels The maximum number of pixels, or -1 for no limit
     * @return The value to be used for inSampleSize
     */   
    public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {  
        // For example, an initial size of 5 doubles from 1 to 2, 4 and 8, giving 8, while 10 gives
        // (10+7)/8*8 = 16.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);  
   
        int roundedSize;  
        if (initialSize <= 8) {  
            roundedSize = 1;  
            while (roundedSize < initialSize) {  
                roundedSize <<= 1;  
            }  
        } else {  
            roundedSize = (initialSize + 7) / 8 * 8;  
        }  
   
        return roundedSize;  
    }  
    /**
     * lowerBound is the smallest factor that keeps the pixel count under maxNumOfPixels, and
     * upperBound is the largest that keeps both sides at or above minSideLength. For 4000x3000
     * with a 1,000,000-pixel limit and a 500 minimum side, lowerBound = ceil(sqrt(12)) = 4 and
     * upperBound = min(8, 6) = 6. Since both limits are set, the result is 6.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {  
        double w = options.outWidth;  
        double h = options.outHeight;  
        int lowerBound = (maxNumOfPixels == -1) ? 1 :  
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));  
        int upperBound = (minSideLength == -1) ? 128 :  
                (int) Math.min(Math.floor(w / minSideLength),  
                        Math.floor(h / minSideLength));  
   
        // When the two limits conflict, the pixel limit wins.
        if (upperBound < lowerBound) {  
            // return the larger one when there is no overlapping zone.  
            return lowerBound;  
        }  
   
        // With no limits, the result is 1. With only the pixel limit, the result is lowerBound,
        // and a 128 upperBound keeps that limit in force.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {  
            return 1;  
        } else if (minSideLength == -1) {  
            return lowerBound;  
        } else {  
            return upperBound;  
        }  
    }
    
    /**
     * Sets or clears only the translucent status bit and leaves the other window flags alone. The
     * change takes effect only when the attributes are handed back through setAttributes.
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
}

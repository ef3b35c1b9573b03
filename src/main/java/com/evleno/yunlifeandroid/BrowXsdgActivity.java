/*
 * Shows one order's details. onCreate reads the order Id and Bh from the launching intent, shows a
 * waiting layout and calls getXsmx, which fetches the record as JSON on a background thread and
 * posts message 1 or 2 to mHandler. On the main thread, message 1 runs showXsmx, which fills the
 * text views, picks which action buttons stay visible from the record's fields, and loads the
 * photo with Glide. The action buttons, and a payment result on request code 101, end the activity
 * with RESULT_OK and an Rb extra ("2" to "5") telling the caller which action was chosen. The
 * express button instead opens ExpressActivity with Bh.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BrowXsdgActivity extends Activity  {
	/**
	 * Created in onCreate. It carries results from the worker thread in getXsmx back to the main
	 * thread: message 1 shows the order, 2 reports a load error, and 3 shows a local image URI.
	 */
	private Handler mHandler;
	Dialog waitDialog;
	LinearLayout layoutWait;
	ScrollView scrollViewBody;
	int nScreenWidth,nScreenHeight;
	float nScale;
	TextView textTitle;
	MyApplication myApp;
	JSONObject jsonobjectXsmx;
	/**
	 * Copies of JSON fields, filled by showXsmx and used to choose which buttons stay visible;
	 * strPhoto also names the cached file that message 3 measures.
	 */
	String strId,strPhoto,strRqsl,strRqpf,strRqtk,strFlagend,strPay;
	ImageView imgPhoto;
	Button buttonKdcx,buttonDgjs,buttonSqtk,buttonBuypf;
	PopupWindow popupWindow;
	String strSelectPhone,strRqjs,strRqkd,strKdgs,strKdbh;
	/**
	 * The service phone setting split on commas. An empty setting still yields one empty entry, so
	 * the call button chooses between direct dial and a chooser by the array's length.
	 */
	String[] strPhoneList;
	String strTksqrq,strBh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_xsdg);

		// Status-bar translucency and tint need API 19 or later; older devices keep the default
		// bar.
		if (Build.VERSION.SDK_INT >= 19) {
			this.setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}		
		myApp=(MyApplication)this.getApplication();
		Bundle bundle = this.getIntent().getExtras();
		strId=bundle.getString("Id");
		strBh=bundle.getString("Bh");
		strPhoneList=myApp.getServicePhone().split(",");
		textTitle=(TextView)this.findViewById(R.id.textTitle);
		textTitle.setText("浏览订单");
		
		DisplayMetrics dm = new DisplayMetrics();  
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        nScreenWidth=dm.widthPixels;
        nScreenHeight=dm.heightPixels;
        nScale = dm.density; 
		layoutWait=(LinearLayout)this.findViewById(R.id.layoutWait);
		// Only the waiting layout is visible until showXsmx swaps it for the body.
		layoutWait.setVisibility(View.VISIBLE);
		scrollViewBody=(ScrollView)this.findViewById(R.id.scrollViewBody);
		scrollViewBody.setVisibility(View.GONE);	
		imgPhoto=(ImageView)this.findViewById(R.id.imagePhoto);
		mHandler=new Handler(){
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showXsmx();
					break;
				case 2:
					Toast.makeText(BrowXsdgActivity.this, "获取订单资料时出现错误!", Toast.LENGTH_LONG).show();
					break;
				case 3:
					// msg.obj is expected to be a file URI string. The file's real size is read
					// with inJustDecodeBounds, so no bitmap is loaded. For example, an 800x600
					// image on a 1080-pixel-wide screen gets a height of 1080*600/800 = 810.
					if (msg.obj!=null){
						imgPhoto.setImageURI(Uri.parse(msg.obj.toString()));
						String strPicFileName= Environment.getExternalStorageDirectory().getPath()+"/evleno/wzdafj/"+strPhoto;
						      // 得到图片的真实的宽高的值//
	                        BitmapFactory.Options opts = new BitmapFactory.Options();
	                        opts.inJustDecodeBounds = true;
	                        BitmapFactory.decodeFile(strPicFileName, opts);
	                        int bitmapWidth = opts.outWidth;
	                        int bitmapHeight = opts.outHeight;
	                        // 获取到控件的布局参数，这里的控件为ImageView//
	                        ViewGroup.LayoutParams lp = imgPhoto.getLayoutParams();
	                        // 按屏幕宽度等比例设置图片的高度//
	                        lp.height = (int)(nScreenWidth*bitmapHeight/bitmapWidth);
	                        // 设置完成之后重新给控件设定布局参数//
	                        imgPhoto.setLayoutParams(lp);
					}else{
						Toast.makeText(BrowXsdgActivity.this, "获取图片时出现错误!", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}			
		};
		
		  //返回按钮 
		  ImageButton imgButLeft = (ImageButton)this.findViewById(R.id.imageButtonLeft); 
		  imgButLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		  });
		// 拨打电话按钮
		ImageButton imgButRight = (ImageButton)this.findViewById(R.id.imageButtonRight);
		imgButRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With two or more numbers, a single-choice dialog lets the user pick one.
				// strSelectPhone starts at the first entry to match the preselected index 0, so
				// dialing without touching the list uses that number.
				if (strPhoneList.length>=2){
					strSelectPhone=strPhoneList[0];
					AlertDialog.Builder builder=new AlertDialog.Builder(BrowXsdgActivity.this);
					builder.setTitle("请选择号码");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setSingleChoiceItems(strPhoneList, 0, new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which) {
						strSelectPhone=strPhoneList[which];
					  }
					  });
					builder.setNeutralButton("拔  号", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(); 
			                // The DIAL action only opens the dialer with the number filled in; the
			                // user still places the call.
			                intent.setAction("android.intent.action.DIAL"); 
			                intent.setData(Uri.parse("tel:"+strSelectPhone));
			                startActivity(intent);   
						}
					});
					builder.setNegativeButton("取  消", null);
					builder.create().show();
				}else{
				   // With a single entry, the whole service phone setting is dialed as it is.
				   Intent intent = new Intent(); 
			       intent.setAction("android.intent.action.DIAL"); 
			       intent.setData(Uri.parse("tel:"+myApp.getServicePhone()));
			       startActivity(intent);
				}
			}
       });
	   //物流信息查询
	    buttonKdcx=(Button)this.findViewById(R.id.buttonKdcx);
	    buttonKdcx.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// ExpressActivity receives the order's Bh, not its Id.
				bundle.putString("Bh", strBh);
				intent.putExtras(bundle);
				intent.setClass(BrowXsdgActivity.this, ExpressActivity.class);
				startActivity(intent);
			}
	    });
	    //提交到货资料
	    buttonDgjs=(Button)this.findViewById(R.id.buttonDgjs);
	    buttonDgjs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XksoftAlertDialog alertDialog=new XksoftAlertDialog(BrowXsdgActivity.this).builder();
				alertDialog.setTitle("提示");
			    alertDialog.setMsg("确定收货吗?");
				// On confirmation, the activity returns Rb "3" to the caller and closes; choosing
				// 否 leaves it open.
				alertDialog.setPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {			
				        Intent intent=new Intent();
				        Bundle bundle=new Bundle();
				        bundle.putString("Rb", "3");
				        intent.putExtras(bundle);
				        BrowXsdgActivity.this.setResult(RESULT_OK, intent);	
				        BrowXsdgActivity.this.finish();
					}
				});
				alertDialog.setNegativeButton("否", null);
				alertDialog.show(); 
			}
	    });
	    //申请退款按钮
	    buttonSqtk=(Button)this.findViewById(R.id.buttonSqtk);
	    buttonSqtk.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
		        // Returns Rb "5" to the caller. showXsmx sets this button's label to 申请退款 or 申请退货
		        // depending on whether rqsl is empty.
		        Intent intent=new Intent();
		        Bundle bundle=new Bundle();
		        bundle.putString("Rb", "5");
		        intent.putExtras(bundle);
		        BrowXsdgActivity.this.setResult(RESULT_OK, intent);	
		        BrowXsdgActivity.this.finish();
			}
	    });
	    buttonBuypf=(Button)this.findViewById(R.id.buttonBuypf);
	    buttonBuypf.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
		        // Returns Rb "4". showXsmx shows this button only when rqjs is set and rqpf is
		        // empty.
		        Intent intent=new Intent();
		        Bundle bundle=new Bundle();
		        bundle.putString("Rb", "4");
		        intent.putExtras(bundle);
		        BrowXsdgActivity.this.setResult(RESULT_OK, intent);	
		        BrowXsdgActivity.this.finish();
			}
	    });
		// An empty service phone leaves nothing to dial, so the call button is hidden. INVISIBLE
		// keeps its space in the layout.
		if(myApp.getServicePhone().equals("")){
		   imgButRight.setVisibility(View.INVISIBLE);
		}	
		// Starts the background load; the body stays hidden until message 1 arrives.
		getXsmx();//取订单明细	
	}

	//获取图片
	public Uri returnBitMap(final String url,final String strFileName) { 
		String strPath=Environment.getExternalStorageDirectory().getPath(); 			
		 // 判断SDCard是否已挂载  
		String storageState = Environment.getExternalStorageState(); 
		if(storageState.equals(Environment.MEDIA_MOUNTED)){
			 File  Filecjs=new File(strPath+"/evleno/wzdafj");
			 if(!Filecjs.exists()){
				   Filecjs.mkdirs();	
			 } 
		}else{
			Toast.makeText(this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
			return null;
		}
		//先判断文件是否存在
		File objFilePhoto=new File(strPath+"/evleno/wzdafj/"+strFileName);
		if(objFilePhoto.exists()){
			return Uri.fromFile(objFilePhoto);
		} else {
	        URL myFileURL;
	        try{
	            myFileURL = new URL(url);
	            //获得连接
	            HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
	            conn.setConnectTimeout(5000);//设置超时时间为5000毫秒
	            conn.setDoInput(true);
	            conn.connect();
	            //取得inputstream，并将流中的信息写入SDCard
	            //写前准备
	            File objFileTmp=new File(strPath+"/evleno/wzdafj/tmp"+strFileName);
	            InputStream is = conn.getInputStream(); //从服务器下载图片文件  
	            FileOutputStream fos = new FileOutputStream(objFileTmp);
	            byte[] buffer=new byte[1024];
	            int len;
	            while((len=is.read(buffer))!=-1){
	                fos.write(buffer, 0, len);
	            }
	            is.close();
	            fos.close();
	            //写入到SD卡
	            objFileTmp.renameTo(objFilePhoto);
	            return Uri.fromFile(objFilePhoto);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
		return null; 	         
	 }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 101 carries a PayOk extra. Only "1" ends this activity, passing Rb "2" to
		// the caller; any other result falls through to the default handling.
		if (resultCode==RESULT_OK && requestCode==101)
		  { 
			 Bundle bundle=intent.getExtras();
 		     String strPayOk=bundle.getString("PayOk");
 		     if (strPayOk.equals("1")){
 		    	Intent intentRb=new Intent();
 		    	Bundle bundleRb=new Bundle();
			    bundleRb.putString("Rb", "2");
			    intentRb.putExtras(bundleRb);
			    BrowXsdgActivity.this.setResult(RESULT_OK, intentRb);	
			    BrowXsdgActivity.this.finish(); 
 		  }
		}
		super.onActivityResult(requestCode, resultCode, intent);
    }
  	
	//获取订单明细
	public void getXsmx(){
		// The HTTP call runs on a new thread because network I/O is not allowed on the main
		// thread; results return only through mHandler.
		new Thread(){
			@Override
			public void run() {
				try {
						String strServerWeb=myApp.getServerIp()+"/xsmxAction!MobileGetXsmx.action?id="+strId;
						HttpGet request=new HttpGet(strServerWeb);
						// The response body is decoded as UTF-8. An empty body counts as a failure
						// and sends message 2, as does any exception, including a network error or
						// invalid JSON.
						String strResult=EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(),"UTF-8");								
						if(!strResult.equals("")){
						   // jsonobjectXsmx is written here on the worker thread and read by
						   // showXsmx once message 1 is handled on the main thread.
						   jsonobjectXsmx=new JSONObject(strResult);
						   mHandler.sendEmptyMessage(1);   
						}else{
						   mHandler.sendEmptyMessage(2);
						}		
				} catch (Exception e) {
					mHandler.sendEmptyMessage(2);
				}				
			}			
		}.start();	
	}
	
	//显示订单明细
	public void showXsmx(){
        // Every lookup uses getString, which throws if a key is absent. The catch then skips all
        // later steps, so the buttons and photo keep their layout defaults.
        try {
			layoutWait.setVisibility(View.GONE);
			scrollViewBody.setVisibility(View.VISIBLE);
			((TextView)this.findViewById(R.id.textViewTitle)).setText(jsonobjectXsmx.getString("wzmc"));
			((TextView)this.findViewById(R.id.textViewBh)).setText(jsonobjectXsmx.getString("bh"));
			((TextView)this.findViewById(R.id.textViewGg)).setText(jsonobjectXsmx.getString("gg"));
			((TextView)this.findViewById(R.id.textViewDw)).setText(jsonobjectXsmx.getString("dw"));
			((TextView)this.findViewById(R.id.textViewDj)).setText(jsonobjectXsmx.getString("djs"));
			((TextView)this.findViewById(R.id.textViewSl)).setText(jsonobjectXsmx.getString("sls"));		
			((TextView)this.findViewById(R.id.textViewJe)).setText("￥"+jsonobjectXsmx.getString("jes"));
			((TextView)this.findViewById(R.id.textViewPay)).setText(jsonobjectXsmx.getString("pay"));		
			((TextView)this.findViewById(R.id.textViewRqzd)).setText(jsonobjectXsmx.getString("rqzd"));
			((TextView)this.findViewById(R.id.textViewPaytime)).setText(jsonobjectXsmx.getString("paytime"));
			((TextView)this.findViewById(R.id.textViewRqkd)).setText(jsonobjectXsmx.getString("rqkd"));
			((TextView)this.findViewById(R.id.textViewRqjs)).setText(jsonobjectXsmx.getString("rqjs"));
			((TextView)this.findViewById(R.id.textViewSjname)).setText(jsonobjectXsmx.getString("sjname"));
			((TextView)this.findViewById(R.id.textViewSjaddress)).setText(jsonobjectXsmx.getString("sjaddress"));	
			((TextView)this.findViewById(R.id.textViewSjphone)).setText(jsonobjectXsmx.getString("sjphone"));
			// The refund section is shown only when tksqrq is non-empty.
			LinearLayout layoutTk=(LinearLayout)this.findViewById(R.id.layoutTk);
			strTksqrq=jsonobjectXsmx.getString("tksqrq");
			if (!strTksqrq.equals("")){
				((TextView)this.findViewById(R.id.textViewTksqrq)).setText(jsonobjectXsmx.getString("tksqrq"));
				((TextView)this.findViewById(R.id.textViewTksqbz)).setText(jsonobjectXsmx.getString("tksqbz"));		
				((TextView)this.findViewById(R.id.textViewTksprq)).setText(jsonobjectXsmx.getString("tksprq"));
				((TextView)this.findViewById(R.id.textViewRqtk)).setText(jsonobjectXsmx.getString("rqtk"));
			}else{
				layoutTk.setVisibility(View.GONE);
			}
			strPay=jsonobjectXsmx.getString("pay");
			strRqjs=jsonobjectXsmx.getString("rqjs");
			strRqkd=jsonobjectXsmx.getString("rqkd");
			strRqsl=jsonobjectXsmx.getString("rqsl");
			strRqpf=jsonobjectXsmx.getString("rqpf");
			strRqtk=jsonobjectXsmx.getString("rqtk");
			strFlagend=jsonobjectXsmx.getString("flagend");
			strKdgs=jsonobjectXsmx.getString("kdgs");
			strKdbh=jsonobjectXsmx.getString("kdbh");
			// The rules below run in order and only hide buttons, so a later rule cannot show one
			// again. For example, with rqkd set, rqjs empty, pay not 否, tksqrq empty and flagend
			// not 是, Kdcx, Dgjs and Sqtk stay visible while Buypf is hidden.
			if(strRqsl.equals("")){
			   buttonSqtk.setText("申请退款");		
			}else{
				buttonSqtk.setText("申请退货");	
			}
			if (strRqkd.equals("")){
				buttonDgjs.setVisibility(View.GONE);
				buttonKdcx.setVisibility(View.GONE);
			}
			if (!strRqjs.equals("")){
				buttonDgjs.setVisibility(View.GONE);
			}
			if (strRqjs.equals("") || !strRqpf.equals("")){
				buttonBuypf.setVisibility(View.GONE);
			}
			if (strPay.equals("否") || !strTksqrq.equals("")){
				buttonSqtk.setVisibility(View.GONE);
			}
			if (strFlagend.equals("是")){
				buttonSqtk.setVisibility(View.GONE);
			}
			// The image URL is built from the server address, the trimmed sellerbh folder and the
			// trimmed photo file name. An empty photo hides the image view.
			strPhoto=jsonobjectXsmx.getString("photo").trim(); 
			final String strWzbh=jsonobjectXsmx.getString("sellerbh").trim(); 
			if (!strPhoto.equals("")) {
			    final String strFj_url=myApp.getServerIp()+"/sailwzfj/"+strWzbh+"/"+strPhoto;
				// Glide first loads into a SimpleTarget only to learn the drawable's size. It then
				// sets the view height to screen width times height over width, and finally loads
				// the same URL into imgPhoto. For example, a 600x400 image with a screen width of
				// 1080 gives 1080*400/600 = 720.
				Glide.with(this).load(strFj_url).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(@NonNull Drawable resource,
							@Nullable Transition<? super Drawable> transition) {
						int nOrgWidth = resource.getIntrinsicWidth();
						int nOrgHeight = resource.getIntrinsicHeight();
						ViewGroup.LayoutParams lp = imgPhoto.getLayoutParams();
                        lp.height = myApp.getiScreenWidth() * nOrgHeight / nOrgWidth;
                        imgPhoto.setLayoutParams(lp);
			            Glide.with(BrowXsdgActivity.this).load(strFj_url).into(imgPhoto);
					}					
				});		
			}else{
				imgPhoto.setVisibility(View.GONE);
			}	
		} catch (Exception e) {
			// Failures only print a marker to standard output; the user sees no error and the
			// waiting layout may already be gone.
			System.out.println("cjserror");
		}
	}
    
	/**
	 * Sets or clears the translucent-status bit on a copy of the window attributes, then reapplies
	 * them so the change takes effect.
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

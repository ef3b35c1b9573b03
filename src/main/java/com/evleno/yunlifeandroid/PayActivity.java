/*
 * Runs an order payment screen that takes the order type, number and amount from the launching
 * intent, lets the user spend credits against up to half the amount, and then starts an Alipay,
 * WeChat or UnionPay payment. Every network call runs on a worker thread and reports back by a
 * numbered message to mHandler, which moves each payment from signing to paying to finishing on
 * the main thread. The fields filled by the signing threads (sign, partner, prepay id, nonce,
 * timestamp) are the shared state that the later pay step reads, so signing must finish before
 * paying. A one-second timer polls the application-wide WeChat success flag, and every exit path
 * cancels it before returning the PayOk extra to the caller.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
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
import org.json.JSONObject;

/**
 * The handler is an anonymous inner class tied to the activity; the lint warning about that is
 * suppressed here.
 */
@SuppressLint("HandlerLeak")
public class PayActivity extends Activity {
	MyApplication myApp;
	private Handler mHandler;
	private Timer mTimerMsg;
	private TimerTask mTimerTaskMsg;
	ImageView imagePhoto;
	
	//从调用页面传递过来的参数
	String strOrderRb;
	String strOrderBh;
	String strOrderJe;
	String strPayToCredit;
	
	/**
	 * Number of credits the user chose to spend; it stays 0 until the credit dialog accepts a
	 * value, and payCredit does nothing while it is below 1.
	 */
	int nPayCredit;
	/**
	 * Upper limit for nPayCredit, computed in onCreate and later clipped to the balance that
	 * ShowCredit refreshes.
	 */
	int nMaxPayCredit; 
	TextView textViewPayCreditJe;
	TextView textViewPayJe;
	TextView textTitle;
	/**
	 * Set to true only after ShowCredit parses a successful credit reply; the credit dialog
	 * refuses to open until then, so strPayToCredit is set before JsCredit can run.
	 */
	boolean bGetCredit;
	Dialog waitDialog;
	
	//ali pay
	String strOrderInfo;
	/**
	 * Filled by zfbSign from the server reply and URL-encoded there, then pasted into the payment
	 * string by zfbPayOrder.
	 */
	String strZfb_Sign;
	String strZfb_Partner; 
	String strZfb_Seller;
	String strZfb_Result;
	
	//unionpay
	String strUnion_Tn;
	
	//weixin
	String strWzf_PartnerId;
	/**
	 * The WeChat fields from here to strWzf_Package are written by getWzfOrderInfo and wzfSign on
	 * other threads and read by wzfPayOrder after message 3.
	 */
	String strWzf_PrepayId;
	String strWzf_NonceStr;
	String strWzf_TimeStamp;
	String strWzf_Sign;
	/**
	 * Local IPv4 address sent as spbill_create_ip in the WeChat order string.
	 */
	String strIp;
	String strWzf_AppId;
	String strWzf_Package;
	
	//订单编号
	String strOut_Trade_No;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// The translucent status bar with a tinted colour is only applied from API 19 upward,
		// because the flag set in setTranslucentStatus needs that level.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		}
		myApp = (MyApplication)getApplication();

		strIp="";
		try{
			strIp=GetIpAddress();
		}catch(Exception e){
			e.printStackTrace();
		}
		if ((strIp.isEmpty())||(strIp.length()>15)){
			strIp="192.168.1.1";
		}
		((TextView) findViewById(R.id.textTitle)).setText("在线支付");
		imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
		
		LinearLayout layoutZfb = (LinearLayout) findViewById(R.id.layoutZfb);
		LinearLayout layoutWzf = (LinearLayout) findViewById(R.id.layoutWzf);
		LinearLayout layoutUnion = (LinearLayout) findViewById(R.id.layoutUnion);
		LinearLayout layoutPayCredit = (LinearLayout) findViewById(R.id.layoutPayCredit);
		LinearLayout layoutCredit = (LinearLayout) findViewById(R.id.layoutCredit);
		
		//get传递过来的参数
		Bundle bundle = this.getIntent().getExtras();
		// Assumes the caller always supplies OrderRb, OrderBh and OrderJe; a missing OrderRb
		// throws at the equals call below.
		strOrderRb=bundle.getString("OrderRb");
		strOrderBh=bundle.getString("OrderBh");
		strOrderJe=bundle.getString("OrderJe");
		
		//取订单号
		if (strOrderRb.equals("XSDG")){
			// For XSDG, a comma-separated OrderBh means several orders are paid at once. They get
			// a generated "H" trade number and the credit option is hidden, while a single order
			// uses "D" plus its own number. For SFDG, the trade number is "W" plus the number and
			// both credit rows are hidden. Any other type leaves strOut_Trade_No null.
			String[] s=strOrderBh.split(",");
			if (s.length>1){
				strOut_Trade_No="H"+getOut_Trade_Id();
				if (s.length>1){
					layoutPayCredit.setVisibility(View.GONE);
				}
			}else{
				strOut_Trade_No="D"+strOrderBh;
			}
		}else if (strOrderRb.equals("SFDG")){
			strOut_Trade_No="W"+strOrderBh;
			layoutPayCredit.setVisibility(View.GONE);
			layoutCredit.setVisibility(View.GONE);
		}
		
		//重置微信支付成功标志
		myApp.setWzfPayOk(0);
		
		
		//积分比例,积分兑换后不能超过当前订单实际金额的50%
		nPayCredit=0;
		// Credits allowed = (amount / 2 * 100) / credit-to-amount ratio, truncated. For example,
		// an amount of 20.00 and a ratio of "1" give 1000 credits, and at 1 * 1000 / 100 those are
		// worth exactly 10.00, half the order. The result is then capped at the user's current
		// balance.
		nMaxPayCredit=(int)((Double.parseDouble(strOrderJe)/2*100)/Double.parseDouble(myApp.getCreditToPayje()));
		if (nMaxPayCredit>myApp.getCredit()){
			nMaxPayCredit=myApp.getCredit();
		}
		bGetCredit=false;
		
		//处理子线程返回消息
		mHandler = new Handler() {
			 public void handleMessage(Message msg) {
				 // Message codes: 1, 3 and 5 mean a signature or transaction number arrived; 2, 4
				 // and 6 mean a payment result or success; 7 is the credit reply; 8 is the
				 // downloaded image; 11 to 15 are failures that only show a toast.
				 switch (msg.what){
				 case 1:	//支付宝支付签名成功
					 zfbPayOrder();
					 break;
				 case 2:	//支付宝支付
					 // Result parses the string returned by PayTask.pay. Success needs status
					 // "9000", success "true" and a passing signature check; every other outcome
					 // shows resultStatus and keeps the page open.
					 Result resultObj = new Result(strZfb_Result);    
					 resultObj.parseResult();
					 if(resultObj.resultStatusCode.equals("9000")){
						 if ((resultObj.success.equals("true"))&&(resultObj.isSignOk==true)){
							 Toast.makeText(PayActivity.this, "支付成功！", Toast.LENGTH_LONG).show();
							 if (mTimerMsg != null) {
								 mTimerMsg.cancel();
								 mTimerMsg = null;
							 }
							 if (mTimerTaskMsg != null) {
								 mTimerTaskMsg.cancel();  //将原任务从队列中移除
								 mTimerTaskMsg = null;
							 }
							 // Credits are deducted on the server only after a confirmed payment,
							 // and before finish so the worker thread is already started.
							 payCredit();
							 Intent intent = new Intent();
							 Bundle bundle = new Bundle();
							 bundle.putString("PayOk", "1");
							 intent.putExtras(bundle);
							 setResult(RESULT_OK, intent);
							 finish();	//关闭此界面并返回
						 }else{
							 Toast.makeText(PayActivity.this, resultObj.resultStatus, Toast.LENGTH_LONG).show();
						 }
					 }else{
						 Toast.makeText(PayActivity.this, resultObj.resultStatus, Toast.LENGTH_LONG).show();
					 }
					 break;
					 
				 case 3://微信支付签名成功
					 wzfPayOrder();
					 break;
					 
				 case 4://微信支付成功
					 // Reached from the polling timer. The timer is cancelled first so the success
					 // path runs only once, and the flag is reset so a later page does not see a
					 // stale success.
					 if (mTimerMsg != null) {
						 mTimerMsg.cancel();
						 mTimerMsg = null;
					 }
					 if (mTimerTaskMsg != null) {
						 mTimerTaskMsg.cancel();  //将原任务从队列中移除
						 mTimerTaskMsg = null;
					 }
					 myApp.setWzfPayOk(0);
					 payCredit();
					 Intent intent = new Intent();
					 Bundle bundle = new Bundle();
					 bundle.putString("PayOk", "1");
					 intent.putExtras(bundle);
					 setResult(RESULT_OK, intent);
					 finish();	//关闭此界面并返回
					 break;
					 
				 case 5: //银联支付获取交易号成功
					 unionPayOrder();
					 break;
					 
				 case 6://银联支付成功
					 if (mTimerMsg != null) {
						 mTimerMsg.cancel();
						 mTimerMsg = null;
					 }
					 if (mTimerTaskMsg != null) {
						 mTimerTaskMsg.cancel();  //将原任务从队列中移除
						 mTimerTaskMsg = null;
					 }
					 payCredit();
					 intent = new Intent();
					 bundle = new Bundle();
					 bundle.putString("PayOk", "1");
					 intent.putExtras(bundle);
					 setResult(RESULT_OK, intent);
					 finish();	//关闭此界面并返回
					 break;
					 
				 case 7://获取积分
					 ShowCredit(msg.obj.toString());
					 break;
					 
				 case 8:	//显示二维码图片
					 // msg.obj is the Uri returned by returnBitMap, and only non-null values are
					 // ever posted.
					 imagePhoto.setImageURI(Uri.parse(msg.obj.toString()));
					 String imagefileName = Environment.getExternalStorageDirectory().getPath()+"/evleno/helpfj/"+"paysm.jpg";
					 BitmapFactory.Options options = new BitmapFactory.Options();
					 // Only the bounds of the same downloaded file are decoded, to read its pixel
					 // size without loading the bitmap.
					 options.inJustDecodeBounds = true;
					 BitmapFactory.decodeFile(imagefileName, options);
					 int imgWidth=options.outWidth;
					 int imgHeight=options.outHeight;
					 android.view.ViewGroup.LayoutParams imgParams =imagePhoto.getLayoutParams();
					 // Scales the view height to keep the image's aspect ratio at full screen
					 // width. For example, a 600x300 image on a 1080-wide screen gets a height of
					 // 1080 * 300 / 600 = 540.
					 imgParams.height=(myApp.getiScreenWidth()*imgHeight)/imgWidth;
					 imagePhoto.setLayoutParams(imgParams);
					 
					 break;
					 
				 case 11: //支付宝获取签名失败
					 Toast.makeText(PayActivity.this, "支付宝加签失败",Toast.LENGTH_LONG).show();
					 break;
					
				 case 12: //支付宝支付失败
					 Toast.makeText(PayActivity.this, "支付宝支付失败",Toast.LENGTH_LONG).show();
					 break;
					 
				 case 13://微信获取签名失败
					 Toast.makeText(PayActivity.this, "微支付加签失败",Toast.LENGTH_LONG).show();
					 break;
					 
				 case 14://微信支付失败
					 Toast.makeText(PayActivity.this, "微支付失败",Toast.LENGTH_LONG).show();
					 break;	
					 
				 case 15://银联获取交易号失败
					 Toast.makeText(PayActivity.this, "银联支付获取交易号失败",Toast.LENGTH_LONG).show();
					 break;	 
				 }
			     super.handleMessage(msg);
			 }
		 };	
		// Started after mHandler exists, because the worker thread posts message 7 to it.
		getMyCredit();
		
		//返回
		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Cancel the polling timer before leaving so its task cannot post message 4 after
				// the page is closed.
				if (mTimerMsg != null) {
					mTimerMsg.cancel();
					mTimerMsg = null;
				}
				if (mTimerTaskMsg != null) {
					mTimerTaskMsg.cancel();  //将原任务从队列中移除
					mTimerTaskMsg = null;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// PayOk "0" is still returned with RESULT_OK; the caller tells cancel from success
				// by the extra, not by the result code.
				bundle.putString("PayOk", "0");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();	//关闭此界面并返回
			}
		});	
		
		//积分支付
		Button buttonPayCredit = (Button) findViewById(R.id.buttonPaycredit);
		buttonPayCredit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (bGetCredit==false){
					new XksoftAlertDialog(PayActivity.this).builder()
					.setTitle("提示").setMsg("积分还未获取成功")
					.setPositiveButton("确定", null).show();
					return;
				}
				int layoutid=R.layout.view_creditdialog;
				final XksoftAlertDialog dialog = new XksoftAlertDialog(PayActivity.this,layoutid).builder();
				// The edit box is preset to the full allowed amount, so confirming without changes
				// spends the maximum.
				dialog.setTitle("最大示例币兑换数量:"+nMaxPayCredit);
				final View dialogView = dialog.getDialogView();
				((EditText)dialogView.findViewById(R.id.editSl)).setText(Integer.toString(nMaxPayCredit));
				dialog.setPositiveButton("确定", new OnClickListener() {
				    @Override
				    public void onClick(View v) {
						String s=((EditText)dialogView.findViewById(R.id.editSl)).getText().toString();
						int n;
						// Non-integer, below-1 or above-maximum input all reset the credit to 0
						// and restore the full order amount before warning, so a rejected entry
						// never leaves an older deduction on screen.
						try{
							n=Integer.parseInt(s);
							nPayCredit=n;
						}catch(Exception e){
							nPayCredit=0;
							textViewPayCreditJe.setText("0.00");//初始化为0
							textViewPayJe.setText(strOrderJe);//初始化为订单金额
							new XksoftAlertDialog(PayActivity.this).builder()
							.setTitle("提示").setMsg("数量必须是整数")
							.setPositiveButton("确定", null).show();
							return;
						}
						if (nPayCredit<1){
							nPayCredit=0;
							textViewPayCreditJe.setText("0.00");//初始化为0
							textViewPayJe.setText(strOrderJe);//初始化为订单金额
							new XksoftAlertDialog(PayActivity.this).builder()
							.setTitle("提示").setMsg("数量不能小于0")
							.setPositiveButton("确定", null).show();
							return;
						}
						if (nPayCredit>nMaxPayCredit){
							nPayCredit=0;
							textViewPayCreditJe.setText("0.00");//初始化为0
							textViewPayJe.setText(strOrderJe);//初始化为订单金额
							new XksoftAlertDialog(PayActivity.this).builder()
							.setTitle("提示").setMsg("数量不能超过:"+nMaxPayCredit)
							.setPositiveButton("确定", null).show();
							return;
						}
						DecimalFormat df = new DecimalFormat("0.00");
						double dblCredit=Double.parseDouble(myApp.getCreditToPayje());
						// Credit value = ratio * credits / 100. For example, a ratio of 1 and 500
						// credits give 5.00, so an order of 20.00 shows 15.00 to pay. This shown
						// payable text is what all three payment methods later read as the amount.
						String s1=df.format((dblCredit*nPayCredit)/100);
						textViewPayCreditJe.setText(s1);
						textViewPayJe.setText(df.format(Double.parseDouble(strOrderJe)-Double.parseDouble(s1)));
						JsCredit();
						new XksoftAlertDialog(PayActivity.this).builder()
						.setTitle("提示").setMsg("积分数量:"+nPayCredit+"\r\n兑换金额:"+s1)
						.setPositiveButton("确定", null).show();
				    }
				});
				dialog.setNegativeButton("取消", new OnClickListener() { 
			        @Override 
			        public void onClick(View v) { 
			        } 
			    });
			    Button buttonAddOne=(Button)dialogView.findViewById(R.id.buttonAddOne);
			    buttonAddOne.setOnClickListener(new OnClickListener(){
			        @Override 
			        public void onClick(View v) {
			        	EditText editSl=(EditText)dialogView.findViewById(R.id.editSl);
			        	String s=editSl.getText().toString();
			        	try{
			        		Integer.parseInt(s);
			        	}catch(NumberFormatException e){
			        		return;
			        	}
			        	// The plus button stops at nMaxPayCredit and the minus button stops at 1,
			        	// so the stepper alone never produces an invalid value.
			        	if (Integer.parseInt(s)>=nMaxPayCredit){
			        		return;
			        	}
			        	editSl.setText(Integer.toString(Integer.parseInt(s)+1));
			        }
			    });
			    Button buttonDelOne=(Button)dialogView.findViewById(R.id.buttonDelOne);
			    buttonDelOne.setOnClickListener(new OnClickListener(){
			        @Override 
			        public void onClick(View v) {
			        	EditText editSl=(EditText)dialogView.findViewById(R.id.editSl);
			        	String s=editSl.getText().toString();
			        	try{
			        		Integer.parseInt(s);
			        	}catch(NumberFormatException e){
			        		return;
			        	}
			        	if (Integer.parseInt(s)>1){
			        		editSl.setText(Integer.toString(Integer.parseInt(s)-1));
			        	}
			        }
			    });
			    dialog.show();
			}
		});	

		TextView textViewJe = (TextView) findViewById(R.id.textViewJe);
		textViewJe.setText(strOrderJe);//显示订单金额
		
		textViewPayCreditJe = (TextView) findViewById(R.id.textViewPaycreditje);
		textViewPayCreditJe.setText("0.00");//初始化为0

		textViewPayJe = (TextView) findViewById(R.id.textViewPayje);
		textViewPayJe.setText(strOrderJe);//初始化为订单金额
		
		//支付宝支付
		ImageButton buttonZfb = (ImageButton) findViewById(R.id.buttonZfb);
		buttonZfb.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The order string is built first and stored in the shared field, because zfbSign
				// sends that field for signing and zfbPayOrder pastes the same text into the
				// payment request.
				strOrderInfo=getZfbOrderInfo();
				zfbSign();
			}
		});
		
		//微信支付
		ImageButton buttonWzf = (ImageButton) findViewById(R.id.buttonWzf);
		buttonWzf.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// getWzfOrderInfo also generates strWzf_NonceStr, which wzfSign sends and
				// wzfPayOrder reuses, so it must run before wzfSign.
				strOrderInfo=getWzfOrderInfo();
				wzfSign();
			}
		});
		
		//银联支付
		ImageButton buttonUnion = (ImageButton) findViewById(R.id.buttonUnion);
		buttonUnion.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				unionSign();
			}
		});	
		
		// A payment row is hidden when its partner id in the application is empty.
		if (myApp.getZfbPartner().equals("")){
			layoutZfb.setVisibility(View.GONE);
		}
		if (myApp.getWzfPartner().equals("")){
			layoutWzf.setVisibility(View.GONE);
		}
		if (myApp.getUnionPartner().equals("")){
			layoutUnion.setVisibility(View.GONE);
		}
		//禁用银联
		layoutUnion.setVisibility(View.GONE);
		
		mTimerMsg = new Timer();
		mTimerTaskMsg = new TimerTask() {
			public void run() {
				// Checked every second, starting one second after creation, for as long as the
				// activity lives. It runs on the timer thread, so it only posts message 4 instead
				// of touching the UI.
				if (myApp.getWzfPayOk()==1){
					mHandler.sendEmptyMessage(4);
				}
			}
		};
		mTimerMsg.schedule(mTimerTaskMsg, 1000, 1000);
		
		//将二维码图片显示
		new Thread(){@Override public void run() {
			// The image download runs off the main thread; a null Uri (no storage or an IO error)
			// just leaves the image unset.
			Message msg=new Message();
			msg.what=8;
			String s=myApp.getServerIp()+"/helpfj/paysm.jpg";
			msg.obj=returnBitMap(s,"paysm.jpg");
			if (msg.obj!=null){
				mHandler.sendMessage(msg);
			}
		}}.start();
		
	}
	
	//获取商品签名字符串
	private String getZfbOrderInfo() {
		String strOrderInfo = "";
		StringBuilder sbOrderInfo = new StringBuilder();
		
		// Builds key="value" pairs joined by '&'. The server signs this exact text, so its content
		// must not change between signing and paying.
		sbOrderInfo.append("out_trade_no=\"").append(strOut_Trade_No).append("\"");		
		sbOrderInfo.append("&subject=\"").append("示例社区订单").append("\"");		
		sbOrderInfo.append("&body=\"").append(strOrderBh).append("\"");	
		sbOrderInfo.append("&rn_check=\"").append("T").append("\"");	
		// The amount is the payable value after any credit deduction, taken from the screen text.
		sbOrderInfo.append("&total_fee=\"").append(textViewPayJe.getText().toString().trim()).append("\"");
		sbOrderInfo.append("&notify_url=\"");
		String strURL="http://notify.example/alipayNotify.jsp";  
		try {  
			// Only the notify URL is URL-encoded before being placed inside quotes; the other
			// values are inserted as they are.
			strURL = URLEncoder.encode(strURL, "utf-8");
		} catch (UnsupportedEncodingException e) {  
		    e.printStackTrace();  
		} 
		sbOrderInfo.append(strURL).append("\"");
		
		
		
		
		sbOrderInfo.append("&service=\"mobile.securitypay.pay");		
		sbOrderInfo.append("\"&_input_charset=\"UTF-8");		
		sbOrderInfo.append("\"&payment_type=\"").append("1").append("");		
		sbOrderInfo.append("\"&it_b_pay=\"").append("1d").append("");		
		sbOrderInfo.append("\"");
		strOrderInfo=new String(sbOrderInfo);
		return strOrderInfo;
	}
	
	
	//取微支付签名字符串
	private String getWzfOrderInfo() {
		strWzf_NonceStr=genNonceStr();
		
		// Keys are added in alphabetical order and joined raw as key=value&..., without
		// URL-encoding.
		List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
		packageParams.add(new BasicNameValuePair("appid", myApp.getWzfAppId()));	
		packageParams.add(new BasicNameValuePair("attach", strOrderBh));
		packageParams.add(new BasicNameValuePair("body", "示例社区订单"));
		packageParams.add(new BasicNameValuePair("mch_id", myApp.getWzfPartner()));
		packageParams.add(new BasicNameValuePair("nonce_str",strWzf_NonceStr));
		packageParams.add(new BasicNameValuePair("notify_url","http://notify.example/wzfpayNotify.jsp"));
		packageParams.add(new BasicNameValuePair("out_trade_no",strOut_Trade_No));
		packageParams.add(new BasicNameValuePair("spbill_create_ip",strIp));
		
		DecimalFormat df = new DecimalFormat("0");
		// Converts the yuan amount to whole fen. For example, "12.35" * 100 gives 1234.999...,
		// which DecimalFormat("0") rounds to "1235" rather than truncating.
		String s=df.format(Double.parseDouble(textViewPayJe.getText().toString().trim())*100);
		packageParams.add(new BasicNameValuePair("total_fee", s));
		packageParams.add(new BasicNameValuePair("trade_type", "APP"));
		
        StringBuilder sb = new StringBuilder();  
        for (int i = 0; i < packageParams.size(); i++) {  
            if (i>=1){  
                sb.append('&');  
            }  
            sb.append(packageParams.get(i).getName());  
            sb.append('=');  
            sb.append(packageParams.get(i).getValue());  
        }
        String strPackage=new String(sb);
		return strPackage;

	}
	
	//支付宝支付签名
	public void zfbSign(){
		final Thread t=new Thread(){@Override public void run() {
			try{
				NameValuePair param1 = new BasicNameValuePair("content", strOrderInfo);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(param1);
				HttpEntity Entity;
				// The server reply must contain sSuccess, sSign, sPartner and sSeller. A missing
				// key makes getString throw, which also ends in message 11.
				String strUrl=myApp.getServerIp()+"/payAction!zfbSign.action";
				Entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				HttpPost Post = new HttpPost(strUrl);
				Post.setEntity(Entity);
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(Post);
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				JSONObject json;

				json = new JSONObject(strResult);
				String sSuccess=json.getString("sSuccess").toString();
				strZfb_Sign= json.getString("sSign").toString();
				strZfb_Partner= json.getString("sPartner").toString();
				strZfb_Seller= json.getString("sSeller").toString();
				
				// The signature is URL-encoded because zfbPayOrder embeds it inside the payment
				// string.
				strZfb_Sign = URLEncoder.encode(strZfb_Sign, HTTP.UTF_8);

				if (sSuccess.equals("true")){
					mHandler.sendEmptyMessage(1);
				}else{
					mHandler.sendEmptyMessage(11);
				}

			}catch(Exception e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(11);
			}
		}};
		t.start();
	}
	
	//支付宝支付
    public void zfbPayOrder() {
		// PayTask.pay blocks until the payment UI returns, so it runs on a worker thread and the
		// result is handed to message 2 through strZfb_Result.
		final Thread t=new Thread(){@Override public void run() {
			try{
				PayTask alipay = new PayTask(PayActivity.this);
	            // Payment string = partner, seller_id, the signed order text, sign, and sign_type,
	            // in that order.
	            String content = "partner=" + "\"" + strZfb_Partner + "\"" + "&seller_id=" + "\"" + strZfb_Seller + "\"" + "&" + strOrderInfo + "&sign=" + "\"" + strZfb_Sign + "\"" + "&" + getSignType();
	
	            strZfb_Result = alipay.pay(content);       
	            mHandler.sendEmptyMessage(2);

			}catch(Exception e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(12);
			}
		}};
		t.start();
    }  
    
    //微信支付
    public void wzfPayOrder() {
        // Runs on the main thread from message 3, with every value taken from the earlier signing
        // step. packageValue is the fixed "Sign=WXPay".
        PayReq req = new PayReq();
        req.appId = strWzf_AppId;  
        req.partnerId = strWzf_PartnerId;
        req.prepayId = strWzf_PrepayId;
        req.nonceStr = strWzf_NonceStr;
        req.timeStamp = strWzf_TimeStamp;  
        req.packageValue = "Sign=WXPay";   
        req.sign = strWzf_Sign;
        // The success flag is cleared right before sending, so only a result from this request can
        // trigger the polling timer.
        myApp.setWzfPayOk(0);
		myApp.getWzfApi().sendReq(req);
    }  
    
	//取微支付签名随机数
	private String genNonceStr() {
		Random random = new Random();
		// Hashes a random number from 0 to 9999 written in decimal through MD5.getMessageDigest.
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}
	
	//取微支付时间戳
	private long genTimeStamp() {
		// Unix time in seconds.
		return System.currentTimeMillis() / 1000;
	}
	
	//取订单号
	private String getOut_Trade_Id() {
		// Trade id = 14-digit local time stamp followed by a random number from 1 to 100000,
		// zero-padded to at least 6 digits. For example, 42 becomes "000042", for 20 characters in
		// all.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String key = format.format(date);
		String strTmp = Integer.toString(new Random().nextInt(100000) + 1);
        while(strTmp.length() < 6){
        	strTmp = "0" + strTmp;       	
        }
        strTmp=key+strTmp;
		return strTmp;
	}
	
	//微信支付签名
    public void wzfSign() {
		final Thread t=new Thread(){@Override public void run() {
			try{
				// The timestamp is stored before the request so that wzfPayOrder sends the same
				// value the server signed.
				strWzf_TimeStamp=String.valueOf(genTimeStamp());
				BasicNameValuePair param1=new BasicNameValuePair("package",strOrderInfo);
				BasicNameValuePair param2=new BasicNameValuePair("noncestr",strWzf_NonceStr);
				BasicNameValuePair param3=new BasicNameValuePair("timestamp", strWzf_TimeStamp);
				BasicNameValuePair param4=new BasicNameValuePair("out_trade_no", strOut_Trade_No);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(param1);
				params.add(param2);
				params.add(param3);
				params.add(param4);
			
				HttpEntity Entity;
				String strUrl=myApp.getServerIp()+"/payAction!wzfSign.action";
				Entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				HttpPost Post = new HttpPost(strUrl);
				Post.setEntity(Entity);
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(Post);
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				JSONObject json;

				json = new JSONObject(strResult);
				String sSuccess=json.getString("sSuccess").toString();
				strWzf_AppId= json.getString("sAppId").toString();
				strWzf_PartnerId= json.getString("sPartner").toString();
				strWzf_PrepayId= json.getString("sPrepayId").toString();
				strWzf_Sign= json.getString("sSign").toString();

				// Success also requires a non-empty sAppId, since wzfPayOrder cannot send a
				// request without one.
				if ((sSuccess.equals("true"))&&(!strWzf_AppId.isEmpty())){
					mHandler.sendEmptyMessage(3);
				}else{
					mHandler.sendEmptyMessage(13);
				}

			}catch(Exception e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(13);
			}
		}};
		t.start();
    }  
    
	//取本机IP
	public String GetIpAddress(){
		// Returns "" when there is no connected network or when the network is neither mobile nor
		// Wi-Fi; onCreate replaces that with a fallback.
		String ipaddress="";
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo net = cm.getActiveNetworkInfo();
            if (net != null && net.isConnected()) {
                // On mobile data, returns the first non-loopback IPv4 address found across all
                // interfaces.
                if (net.getType() == ConnectivityManager.TYPE_MOBILE) {//使用2g或者3G  
                    try {  
                        for (Enumeration<NetworkInterface> en = NetworkInterface  
                                .getNetworkInterfaces(); en.hasMoreElements();) {  
                            NetworkInterface intf = en.nextElement();  
                            for (Enumeration<InetAddress> enumIpAddr = intf  
                                    .getInetAddresses(); enumIpAddr  
                                    .hasMoreElements();) {  
                                InetAddress inetAddress = enumIpAddr.nextElement();  
                                //如果不是回环地址则返回
                                if (!inetAddress.isLoopbackAddress()&&inetAddress instanceof Inet4Address) {
                                	ipaddress=inetAddress.getHostAddress();
                                	return ipaddress;
                                }
                            }  
                        }  
                    } catch (SocketException e) {  
                        e.printStackTrace();  
                    }  
                } else if (net.getType() == ConnectivityManager.TYPE_WIFI) {  
                    WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);  
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
                    // WifiInfo gives the address as an int with the first octet in the low byte.
                    int ipAddress = wifiInfo.getIpAddress();  
                    ipaddress = intIP2StringIP(ipAddress);
                    return ipaddress;
                }  
            }  
        }  	
		return ipaddress;
	}
	
    public static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + (ip >> 24 & 0xFF);
    }    
    
 
	public void unionPayOrder() {
       
	}
	
	
	//银联支付签名
    public void unionSign() {
		final Thread t=new Thread(){@Override public void run() {
			try{
				DecimalFormat df = new DecimalFormat("0");
				// Same yuan-to-fen rounding as the WeChat total_fee; the server reply must hold a
				// non-empty sTn for message 5.
				String s=df.format(Double.parseDouble(textViewPayJe.getText().toString().trim())*100);
				
				BasicNameValuePair param1=new BasicNameValuePair("orderId", strOut_Trade_No);
				BasicNameValuePair param2=new BasicNameValuePair("reqReserved", strOrderBh);
				BasicNameValuePair param3=new BasicNameValuePair("je",s );
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(param1);
				params.add(param2);
				params.add(param3);
			
				HttpEntity Entity;
				String strUrl=myApp.getServerIp()+"/payAction!unionSign.action";
				Entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				HttpPost Post = new HttpPost(strUrl);
				Post.setEntity(Entity);
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(Post);
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				JSONObject json;

				json = new JSONObject(strResult);
				String sSuccess=json.getString("sSuccess").toString();
				strUnion_Tn= json.getString("sTn").toString();

				if ((sSuccess.equals("true"))&&(!strUnion_Tn.isEmpty())){
					mHandler.sendEmptyMessage(5);
				}else{
					mHandler.sendEmptyMessage(15);
				}

			}catch(Exception e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(15);
			}
		}};
		t.start();
    }  
    
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // An empty result returns at once, without calling super.
    if(data == null) { return; } 
    String msg = "";
    /*
     * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
     */
    String str = data.getExtras().getString("pay_result"); 
    // Only "success" moves the flow on, through message 6 to the shared success handling. "fail"
    // and "cancel" only show a toast, and any other value does nothing.
    if(str.equalsIgnoreCase("success")){
        msg = "支付成功";
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show(); 
        mHandler.sendEmptyMessage(6);    //银联支付成功处理
    }
    else if(str.equalsIgnoreCase("fail")){
        msg = "支付失败";
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show(); 
    }
    else if(str.equalsIgnoreCase("cancel")){
        msg = "你已取消了本次订单的支付！";
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show(); 
    }
    super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void payCredit(){
		// Nothing is sent when no credits were chosen.
		if (nPayCredit<1){
			return;
		}
		
		Thread t=new Thread() {
			@Override
			public void run() {
				try {
					// Reports the order number, the credit count and the displayed credit value as
					// query parameters of a GET request.
					String s = myApp.getServerIp()
							+ "/xsdgAction!MobilePayCredit.action?bh="
							+ strOrderBh + "&paycredit=" + nPayCredit
							+ "&paycreditje="
							+ textViewPayCreditJe.getText().toString().trim();

					HttpGet get = new HttpGet(s);
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.execute(get);

					// The local balance is reduced once the request returns, without reading the
					// response body. An exception skips the reduction.
					myApp.setCredit(myApp.getCredit()-nPayCredit);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		t.start();
	}
    
	//获取我的积分
	public void getMyCredit(){
		Thread t = new Thread() {@Override
			public void run() {
				try {
					// The raw reply body is handed to message 7 unparsed, and ShowCredit parses it
					// on the main thread. Failures are only printed, so bGetCredit stays false.
					String s = myApp.getServerIp() + "/mwuserAction!MobileGetCredit.action?loginbh="+ myApp.getLoginBh();
					
					HttpGet get = new HttpGet(s);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(get);
					
					String strResult=EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					
			        Message msg = new Message();
			        msg.what=7;
			        msg.obj=strResult;
					mHandler.sendMessage(msg);
			            
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		t.start();
	}	
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the other window flags
			// unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	private void ShowCredit(String sMsg){
		try {
			JSONObject json = new JSONObject(sMsg);
			String sSuccess=json.getString("sSuccess").toString();
			if (sSuccess.equals("true")){
				String sCredit=json.getString("sCredit").toString();
				String sCreditToPayje=json.getString("sCreditToPayje").toString();
				// The balance and ratio are stored in the application object, and strPayToCredit
				// is kept for JsCredit.
				strPayToCredit=json.getString("sPayToCredit").toString();
				myApp.setCredit(Integer.parseInt(sCredit));
				myApp.setCreditToPayje(sCreditToPayje);
				// Clips the cap from onCreate to the refreshed balance.
				if (nMaxPayCredit>myApp.getCredit()){
					nMaxPayCredit=myApp.getCredit();
				}
				JsCredit();
				bGetCredit=true;
			}
		} catch (Exception e) {
		}
		
	}	
	
	private void JsCredit(){
		DecimalFormat df = new DecimalFormat("0");
		String s1=textViewPayJe.getText().toString();
		// Shows the payable amount divided by strPayToCredit, truncated to an integer. For
		// example, 15.00 with "2" shows "7个".
		double dblCredit=Double.parseDouble(s1)/Double.parseDouble(strPayToCredit);
		int n=(int)dblCredit;
		TextView textViewCredit = (TextView) findViewById(R.id.textViewCredit);
		textViewCredit.setText(n+"个");		
	}
	
	public Uri returnBitMap(String path,String f) {
		String sRecPath;
		sRecPath=Environment.getExternalStorageDirectory().getPath();
		// Downloads only when external storage is mounted; otherwise it posts a toast to the main
		// thread, because the caller is a worker thread, and returns null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			File file = new File(sRecPath+"/evleno/"+"helpfj");
			if (!file.exists()){
				file.mkdirs();
			}
			File file2 = new File(sRecPath+"/evleno/helpfj/"+f);
	        try {
	            URL url = new URL(path);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 获取连接
	            conn.setConnectTimeout(5000);// 设置超时时间为5000ms
	            conn.setDoInput(true);
	            conn.connect();
	            
				// Writes to a "tmp"-prefixed file first and renames it only after the whole stream
				// is copied, so the target file never holds a partial download.
				File theFile = new File(sRecPath+"/evleno/helpfj/"+"tmp"+f);
				InputStream instream = conn.getInputStream();
				FileOutputStream outstream = new FileOutputStream(theFile);
				int len;
				byte[] tmp = new byte[1024];
				while((len=instream.read(tmp))!=-1){  
					outstream.write(tmp,0,len);
				}
				instream.close();
				outstream.close();
	    		theFile.renameTo(file2);
				
	            return Uri.fromFile(file2);
	        } catch (IOException e) {
	            e.printStackTrace();
	            return null;
	        }
		}else{
			//可能在子线程中调用，提示需在主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PayActivity.this, "请先安装好SD卡", Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}
    }    
	
	
	@Override
	protected void onDestroy() {
		// Cancels the polling timer so its task stops once the activity is gone.
		if (mTimerMsg != null) {
			mTimerMsg.cancel();
			mTimerMsg = null;
		}
		if (mTimerTaskMsg != null) {
			mTimerTaskMsg.cancel();  //将原任务从队列中移除
			mTimerTaskMsg = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Appended last to the Alipay payment string in zfbPayOrder, naming RSA as the signature type.
	 */
	private String getSignType() {
		String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
		return getSignType;
	}
	
}

/*
 * Shows one rectification record, fetched from the server by the number passed in the launching
 * intent under "Bh", and lets the user add handling feedback. onCreate wires the buttons, builds
 * mHandler on the main thread and then starts GetDg, whose worker thread posts its reply back
 * through mHandler so that ShowDg fills the views on the main thread. ShowDg sets strId, which
 * Dgsl and Dgfk send as "id", so those two calls depend on a record having been shown first. If
 * the record has no view date, ShowDg calls Dgsl on its own, and Dgfk reports the server's answer
 * through handler codes 8 and 9.
 */
package com.evleno.yunlifeandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Activity for a single rectification record; every network call runs on its own thread and
 * reaches the UI only through mHandler.
 */
public class BrowOwnerXgdgActivity extends Activity {
	private static final String TAG = "BrowOwnerXgdgActivity";
	
	/**
	 * Application object that supplies the server base address and the login number and name sent
	 * with the Sl and Fk requests.
	 */
	MyApplication myApp;
	
	/**
	 * Record id taken from the fetched JSON; it stays null until ShowDg parses a reply.
	 */
	String strId;
	/**
	 * Record number from the intent, used only as the "bh" parameter of GetDg.
	 */
	String strBh;
	
	/**
	 * Created in onCreate on the main thread, so its handleMessage runs there and may touch views.
	 */
	private Handler mHandler;
	
	/**
	 * Hidden until ShowDg decides whether a feedback action is still open.
	 */
	LinearLayout layoutBar;
	Button buttonSl;
	Button buttonFk;
	ImageView imagePhoto1;
	ImageView imagePhoto2;
	/**
	 * Photo paths relative to the server address; an empty string means there is no photo, and
	 * BrowPhoto then ignores the tap.
	 */
	String strPhoto1;
	String strPhoto2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_ownerxgdg);
		
		if (Build.VERSION.SDK_INT >= 19) {
			//沉浸式状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysTitle);
		}
		
		myApp = (MyApplication)getApplication();
		
		// The intent must carry extras containing "Bh"; getExtras() returns null when there are
		// none, and this line then throws.
		strBh=getIntent().getExtras().getString("Bh");
		
		TextView textTitle=(TextView)findViewById(R.id.textTitle);
		textTitle.setText("问题整改");
		
		imagePhoto1=(ImageView)findViewById(R.id.imagePhoto1);
		imagePhoto2=(ImageView)findViewById(R.id.imagePhoto2);
		
		layoutBar=(LinearLayout)findViewById(R.id.layoutBar);
		layoutBar.setVisibility(View.GONE);
		
		// Start as empty rather than null so the equals("") check in BrowPhoto works for taps made
		// before any photo loads.
		strPhoto1="";
		strPhoto2="";
		
		imagePhoto1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the stored relative path with the value "4" as PhotoRb; taps on an empty
				// slot do nothing.
				BrowPhoto(strPhoto1,"4");
			}
		});
		
		imagePhoto2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BrowPhoto(strPhoto2,"4");
			}
		});
		
		ImageButton buttonLeft=(ImageButton)findViewById(R.id.imageButtonLeft);
		buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				finish();
			}
		});
		
		buttonSl=(Button)findViewById(R.id.buttonSl);
		buttonSl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				// Opens a remark dialog titled 受理; OK sends the typed remark through Dgsl. ShowDg
				// always hides this button once a record is shown.
				final XksoftSpbzDialog builderCheck=new XksoftSpbzDialog(BrowOwnerXgdgActivity.this).builder("受理");
				
				builderCheck.setOkButton(new OnClickListener() {
						@Override
						public void onClick(View v) {  
							String spbz=builderCheck.getSpbz();
							Dgsl(spbz);
						}
					});
				
				builderCheck.setCancelButton(null);
				
				builderCheck.show();
			}
		});
		
		buttonFk=(Button)findViewById(R.id.buttonFk);
		buttonFk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				// Same dialog titled 处理; OK sends the remark as feedback through Dgfk, which
				// reports back via codes 8 or 9.
				final XksoftSpbzDialog builderCheck=new XksoftSpbzDialog(BrowOwnerXgdgActivity.this).builder("处理");
				
				builderCheck.setOkButton(new OnClickListener() {
						@Override
						public void onClick(View v) {  
							String spbz=builderCheck.getSpbz();
							Dgfk(spbz);
						}
					});
				
				builderCheck.setCancelButton(null);
				
				builderCheck.show();
			}
		});
		
		// Message codes posted by the worker threads: 1 is a non-empty GetDg reply, 2 a GetDg
		// exception, 5 an empty GetDg reply, 8 and 9 the Dgfk success and failure, and 99 an
		// exception in Dgsl or Dgfk.
		mHandler = new Handler() { 
            public void handleMessage(Message msg) { 
                switch (msg.what) { 
                    case 1:  
                    	// msg.obj holds the raw response body from GetDg.
                    	ShowDg(msg.obj.toString());			
                        break;
                    case 2:  
                    	//获取时出现错误
                    	Toast.makeText(BrowOwnerXgdgActivity.this, "获取资料时出现错误!", Toast.LENGTH_LONG).show(); 
                    	break;
                    case 3:
                    	Intent intent = new Intent();
						Bundle bundle=new Bundle();
						bundle.putString("Rb", "1");
						intent.putExtras(bundle);
						// setResult must come before finish so that the caller receives Rb "1"
						// with RESULT_OK.
						setResult(RESULT_OK, intent);
						
						finish();
                    	break;
                    case 4: 
                    	//删除时出现错误
                    	Toast.makeText(BrowOwnerXgdgActivity.this, "删除资料时出现错误!", Toast.LENGTH_LONG).show(); 
                        break;
                    case 5: 
                    	//资料不存在
                    	Toast.makeText(BrowOwnerXgdgActivity.this, "此资料已不存在!", Toast.LENGTH_LONG).show(); 
                        break;
                    case 6:
                    	XksoftAlertDialog builder=new XksoftAlertDialog(BrowOwnerXgdgActivity.this).builder();
    					builder.setTitle("提示");
    					// msg.obj carries the server message to show; confirming returns Rb "2".
    					builder.setMsg(msg.obj.toString());
    					builder.setPositiveButton("确定", new OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							Intent intent = new Intent();
    							Bundle bundle=new Bundle();
    							bundle.putString("Rb", "2");
    							intent.putExtras(bundle);
    							setResult(RESULT_OK, intent);
    							
    							finish();
    						}
    					});
    					builder.show();
                    	break;
                    case 7:
                    	Toast.makeText(BrowOwnerXgdgActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    	break;
                    case 8:
                    	// Posted by Dgfk when sSuccess is "true". The screen stays open until the
                    	// user confirms the dialog, and only then returns Rb "3" and finishes.
                    	XksoftAlertDialog builder8=new XksoftAlertDialog(BrowOwnerXgdgActivity.this).builder();
    					builder8.setTitle("提示");
    					builder8.setMsg(msg.obj.toString());
    					builder8.setPositiveButton("确定", new OnClickListener() {
    						
    						@Override
    						public void onClick(View v) {
    							Intent intent = new Intent();
    							Bundle bundle=new Bundle();
    							bundle.putString("Rb", "3");
    							intent.putExtras(bundle);
    							setResult(RESULT_OK, intent);
    							
    							finish();
    						}
    					});
    					builder8.show();
                    	break;
                    case 9:
                    	// Posted by Dgfk for any sSuccess other than "true"; the server message is
                    	// shown and the screen stays open.
                    	Toast.makeText(BrowOwnerXgdgActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    	break;
                    case 99:
                    	//错误,重试
                    	Toast.makeText(BrowOwnerXgdgActivity.this, "出现错误,请重试!", Toast.LENGTH_LONG).show(); 
                    	break;
                }
                
                super.handleMessage(msg); 
            } 
        }; 
				
		// Must run after mHandler is assigned, because the worker thread posts its result through
		// it.
		GetDg(strBh);
	}
	
	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS by OR-ing or masking the window flags, then reapplies
	 * the attributes. It is only called with true, and only on API 19 or later.
	 */
	@TargetApi(19)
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
	
	/**
	 * Posts "bh" as a UTF-8 form to the server's mobileGetDg action on a new thread, since Android
	 * does not allow network calls on the main thread. A non-empty body goes to code 1, an empty
	 * body to code 5, and any exception to code 2.
	 */
	public void GetDg(final String bh){
		new Thread() {
			@Override
			public void run() {
				try {
					BasicNameValuePair nvpBh=new BasicNameValuePair("bh", bh);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(nvpBh);
			    	
			    	String url=myApp.getServerIp()+"/xgdgAction!mobileGetDg.action";
			    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			    	HttpPost httpPost = new HttpPost(url); 
			    	httpPost.setEntity(entity);
			    	HttpClient httpClient = new DefaultHttpClient();
			    	HttpResponse httpResponse = httpClient.execute(httpPost);
			    	// Reads the whole reply body as one UTF-8 string.
			    	String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			    	
			    	if(!result.equals("")){
			    		// 发送消息 
                        Message msg = new Message(); 
                        msg.what = 1; 
                        msg.obj=result;
                        mHandler.sendMessage(msg); 
			    	}else{
			    		mHandler.sendEmptyMessage(5);
			    	}
				} catch (Exception e) {					
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	private void ShowDg(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			// Set before anything else so that the automatic Dgsl call below already has the id.
			strId=jsonObject.getString("id");
			
			TextView textBh=(TextView)findViewById(R.id.textViewBh);
			textBh.setText(jsonObject.getString("bh"));
			
			TextView textRq=(TextView)findViewById(R.id.textViewRq);
			textRq.setText(jsonObject.getString("rq"));
			
			TextView textHouse=(TextView)findViewById(R.id.textViewHouseMc);
			textHouse.setText(jsonObject.getString("houseMc"));
			
			TextView textXg=(TextView)findViewById(R.id.textViewXginfo);
			textXg.setText(jsonObject.getString("xginfo"));
			
			TextView textRqsl=(TextView)findViewById(R.id.textViewRqsl);
			textRqsl.setText("查看日期:"+jsonObject.getString("rqsl"));
			
			TextView textSlinfo=(TextView)findViewById(R.id.textViewSlinfo);
			textSlinfo.setText("查看情况:"+jsonObject.getString("slinfo"));
			// The text is filled but the view is made invisible.
			textSlinfo.setVisibility(View.INVISIBLE);
			
			TextView textRqfk=(TextView)findViewById(R.id.textViewRqfk);
			textRqfk.setText("处理日期:"+jsonObject.getString("rqfk"));
			
			TextView textFkinfo=(TextView)findViewById(R.id.textViewFkinfo);
			textFkinfo.setText("处理情况:"+jsonObject.getString("fkinfo"));
			
			TextView textStatus=(TextView)findViewById(R.id.textViewStatus);
			textStatus.setText(jsonObject.getString("status"));
			
			// The "photo1" field decides whether a photo exists, but "photo1File" supplies the
			// path. That path is appended directly to the server address for Glide and stored
			// without the prefix for BrowPhoto.
			if (!jsonObject.getString("photo1").equals("")){
				strPhoto1 = jsonObject.getString("photo1File");
				Glide.with(this).load(myApp.getServerIp()+jsonObject.getString("photo1File")).into(imagePhoto1);
			}
			
			if (!jsonObject.getString("photo2").equals("")){
				strPhoto2 = jsonObject.getString("photo2File");
				Glide.with(this).load(myApp.getServerIp()+jsonObject.getString("photo2File")).into(imagePhoto2);
			}
			
			layoutBar.setVisibility(View.VISIBLE);
			
			LinearLayout layoutSp=(LinearLayout)findViewById(R.id.layoutSp);
			LinearLayout layoutSl=(LinearLayout)findViewById(R.id.layoutSl);
			LinearLayout layoutFk=(LinearLayout)findViewById(R.id.layoutFk);
			
			// Becomes 1 only when feedback is still open. For example, rqsl "" and rqfk "" mark
			// the record viewed, show the feedback button and keep the bar visible, while a
			// non-empty rqfk hides both buttons and the bar.
			int iShowBar=0;
			
			String strRqsl=jsonObject.getString("rqsl");
			String strRqfk=jsonObject.getString("rqfk");
			
			buttonSl.setVisibility(View.GONE);
			
			// An empty view date means the record has not been viewed, so opening it sends Dgsl
			// with an empty remark. The labels are then updated locally with the current time
			// instead of fetching again.
			if (strRqsl.equals("")){
				Dgsl("");
				
				textRqsl.setText("查看日期:"+new XkCalendar().getDateTime());
				textStatus.setText("已查看，待处理");
			}
			
			if (strRqfk.equals("")){
				layoutFk.setVisibility(View.GONE);
				buttonFk.setVisibility(View.VISIBLE);
				iShowBar=1;
			}else{
				buttonFk.setVisibility(View.GONE);
			}
			
			if (iShowBar==0){
				layoutBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Empty paths return at once. Otherwise it starts BrowPhotoActivity with PhotoFile and PhotoRb
	 * extras and expects no result.
	 */
	private void BrowPhoto(String PhotoUrl,String PhotoRb){
		if(PhotoUrl.equals("")){
			return;
		}
		
		Intent intent = new Intent();
		
		Bundle bundle=new Bundle();
		bundle.putString("PhotoFile", PhotoUrl);
		bundle.putString("PhotoRb", PhotoRb);
		intent.putExtras(bundle);
		
		intent.setClass(BrowOwnerXgdgActivity.this,BrowPhotoActivity.class);
        BrowOwnerXgdgActivity.this.startActivity(intent);
	}
	
	/**
	 * Posts id, login number, login name and remark to the mobileSlDg action. The reply is parsed
	 * for sSuccess and sMessage but nothing is posted for it, so the only visible outcome is the
	 * code 99 toast when the request or the parse throws.
	 */
	public void Dgsl(final String slinfo){
		new Thread() {
			@Override
			public void run() {
				try {
					// strId is read on the worker thread; it was set by ShowDg, which runs before
					// either path that calls this method.
					BasicNameValuePair nvpId=new BasicNameValuePair("id", strId);	
					BasicNameValuePair nvpLoginbh=new BasicNameValuePair("loginbh", myApp.getLoginBh());
					BasicNameValuePair nvpLoginname=new BasicNameValuePair("loginname", myApp.getLoginName());
					BasicNameValuePair nvpSlinfo=new BasicNameValuePair("slinfo", slinfo);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(nvpId);
					params.add(nvpLoginbh);
					params.add(nvpLoginname);
					params.add(nvpSlinfo);
			    	
			    	String url=myApp.getServerIp()+"/xgdgAction!mobileSlDg.action";
			    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			    	HttpPost httpPost = new HttpPost(url); 
			    	httpPost.setEntity(entity);
			    	HttpClient httpClient = new DefaultHttpClient();
			    	HttpResponse httpResponse = httpClient.execute(httpPost);
			    	String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			    	
			    	JSONObject jsonObject = new JSONObject(result);			    	
			    	String sSuccess=jsonObject.getString("sSuccess");			    	
			    	String sMessage=jsonObject.getString("sMessage");
			    	
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}
	
	/**
	 * Same request shape as Dgsl, with the remark sent as "fkinfo" to the mobileFkDg action. An
	 * sSuccess of exactly "true" posts code 8 with sMessage, any other value posts code 9, and
	 * exceptions post code 99.
	 */
	public void Dgfk(final String fkinfo){
		new Thread() {
			@Override
			public void run() {
				try {
					BasicNameValuePair nvpId=new BasicNameValuePair("id", strId);	
					BasicNameValuePair nvpLoginbh=new BasicNameValuePair("loginbh", myApp.getLoginBh());
					BasicNameValuePair nvpLoginname=new BasicNameValuePair("loginname", myApp.getLoginName());
					BasicNameValuePair nvpFkinfo=new BasicNameValuePair("fkinfo", fkinfo);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(nvpId);
					params.add(nvpLoginbh);
					params.add(nvpLoginname);
					params.add(nvpFkinfo);
			    	
			    	String url=myApp.getServerIp()+"/xgdgAction!mobileFkDg.action";
			    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			    	HttpPost httpPost = new HttpPost(url); 
			    	httpPost.setEntity(entity);
			    	HttpClient httpClient = new DefaultHttpClient();
			    	HttpResponse httpResponse = httpClient.execute(httpPost);
			    	String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			    	
			    	JSONObject jsonObject = new JSONObject(result);			    	
			    	String sSuccess=jsonObject.getString("sSuccess");			    	
			    	String sMessage=jsonObject.getString("sMessage");
			    	
			    	if (sSuccess.equals("true")){
			    		Message msg = new Message(); 
                        msg.what = 8; 
                        msg.obj=sMessage;
                        mHandler.sendMessage(msg);	                       
                     }else{
	                	 Message msg = new Message(); 
                         msg.what = 9; 
                         msg.obj=sMessage;
                         mHandler.sendMessage(msg);
                     }
		    	
                } catch (Exception e) {
                	e.printStackTrace();
                	mHandler.sendEmptyMessage(99);
                }
			}
		}.start();
	}

}

/*
 * Loads one vote by its number, shows its items, attachments and deadline, and lets the current
 * house submit its choice or open the vote's statistics. onCreate reads the vote number, wires the
 * views and the handler, then calls GetDg. GetDg fetches the vote's JSON on a worker thread and
 * hands it to the handler, which runs ShowDg to build the item list. ShowDg then either marks the
 * vote as ended or calls CheckTp, which reports through the handler whether this house has already
 * voted. The nYtp flag is shared by all these paths and decides whether the button submits a vote
 * or opens the statistics.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BrowVoteActivity extends Activity {
	/**
	 * Created in onCreate without a looper argument, so it is bound to the main thread; every
	 * worker thread here reports back through it, so all view changes happen on the UI thread.
	 */
	private Handler mHandler;
	int nScreenWidth;
	int nScreenHeight;
	float nScale;
	MyApplication myApp;
	Dialog waitDialog;
	/**
	 * Vote number from the launching intent; it is sent as "bh" by GetDg, as "votebh" by CheckTp
	 * and by the submit request, and passed on to the statistics screen.
	 */
	String strTp_bh;
	/**
	 * Text of the chosen items for submission; with several choices the texts are joined by
	 * commas, e.g. checked items "A" and "C" give "A,C".
	 */
	String strTp_jg;
	String strTp_id;
	Button buttonTp;
	/**
	 * Null until ShowDg runs, "" when the vote has no such attachment, otherwise the server
	 * address plus "/" plus the attachment file path.
	 */
	String strFj_1_url;
	String strFj_2_url;
	String strFj_3_url;
	/**
	 * 1 makes the main button open the statistics (already voted or vote ended), 0 makes it start
	 * a vote submission.
	 */
	int nYtp;
	
	/**
	 * Number of items to choose, read from "xzsl"; 1 selects the radio-group path, any other value
	 * the checkbox path, which demands exactly this many checked boxes.
	 */
	int nXzsl;

	TextView textTitle;
	TextView textStatus;
	TextView textRqend;
	TextView textInfo;
	TextView textXzsl;
	RadioGroup radioGroupXm;
	LinearLayout layoutFj;
	LinearLayout layoutFj_1;
	LinearLayout layoutFj_2;
	LinearLayout layoutFj_3;
	TextView textFj_1;
	TextView textFj_2;
	TextView textFj_3;
	LinearLayout layoutXm;
	LinearLayout layoutPhoto;
	LinearLayout layoutWork;
	ImageView imgPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brow_vote);
		
		if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);

            // 设置顶部的色调
            tintManager.setStatusBarTintResource(R.color.SysYellow);
        }
		
		myApp = (MyApplication)getApplication();
		final Intent intent = this.getIntent();
		final Bundle bundle = intent.getExtras();
		strTp_bh = bundle.getString("Tp_bh");
		nYtp = 0;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		nScreenWidth = dm.widthPixels;
		nScreenHeight = dm.heightPixels;
		nScale = dm.density;
		
		TextView pageTitle = (TextView)findViewById(R.id.textTitle);
		pageTitle.setText(bundle.getString("Mkmc"));
		
		textTitle = (TextView)findViewById(R.id.textViewTitle);
		textStatus = (TextView)findViewById(R.id.textViewStatus);
		textRqend = (TextView)findViewById(R.id.textViewRqend);
		textInfo = (TextView)findViewById(R.id.textViewMessage);
		textXzsl = (TextView)findViewById(R.id.textViewXzsl);
		
		layoutFj = (LinearLayout)findViewById(R.id.layoutFj);
		layoutFj_1 = (LinearLayout)findViewById(R.id.layoutFj_1);
		layoutFj_2 = (LinearLayout)findViewById(R.id.layoutFj_2);
		layoutFj_3 = (LinearLayout)findViewById(R.id.layoutFj_3);
		textFj_1 = (TextView)findViewById(R.id.textViewFj_1);
		textFj_2 = (TextView)findViewById(R.id.textViewFj_2);
		textFj_3 = (TextView)findViewById(R.id.textViewFj_3);
		
		layoutXm = (LinearLayout)findViewById(R.id.layoutXm);
		layoutPhoto = (LinearLayout)findViewById(R.id.layoutPhoto);
		layoutWork = (LinearLayout)findViewById(R.id.layoutWork);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes used here: 3 already voted, 4 not yet voted, 5 server accepted the vote,
				// 81 vote JSON loaded, 82 loading failed, 83 submission failed.
				switch (msg.what) {
					case 1:
					
					break;
	
					case 2:
						finish();			
					break;
					
					// Sent by CheckTp and by the OK button of the success dialog; hides the item
					// area and turns the button into a link to the statistics.
					case 3:
						textXzsl.setText("您已经投过票啦!");
						buttonTp.setText("查看投票统计");
						layoutWork.setVisibility(View.GONE);
					break;
						
					// Sent by CheckTp when the house has not voted; this is the only place that
					// shows the item area, which ShowDg hides.
					case 4:
						layoutWork.setVisibility(View.VISIBLE);
						buttonTp.setText("投  票");
					break;
						
					// nYtp is set only when the user confirms this dialog, so until then the
					// button still follows the submit path.
					case 5:
						XksoftAlertDialog alertDialog1 = new XksoftAlertDialog(BrowVoteActivity.this).builder();
						alertDialog1.setTitle("提示");
						alertDialog1.setMsg(msg.obj.toString());
						alertDialog1.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								nYtp = 1;
								mHandler.sendEmptyMessage(3);
							}
						});
						alertDialog1.show();
					break;
						
					// The JSON is parsed here rather than in the worker thread because ShowDg
					// creates and adds views.
					case 81:
						ShowDg(msg.obj.toString());
					break;
	
					case 82:
						Toast.makeText(BrowVoteActivity.this, "获取资料时出现错误!", Toast.LENGTH_LONG).show();
					break;
						
						
					case 83:
						Toast.makeText(BrowVoteActivity.this, "投票提交失败!", Toast.LENGTH_LONG).show();
					break;
						
					default:
					break;
				}
				super.handleMessage(msg);
			}
		};	
		
		// The URL check comes after the intent is built; before ShowDg has run the URL is null and
		// a tap does nothing.
		layoutFj_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction("android.intent.action.VIEW");    
				if (strFj_1_url == null) return;
				Uri content_url = Uri.parse(strFj_1_url);
				it.setData(content_url);
				startActivity(it);
			}   	                                         
		});
		
		layoutFj_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction("android.intent.action.VIEW");    
				if (strFj_2_url == null) return;
				Uri content_url = Uri.parse(strFj_2_url);
				it.setData(content_url);
				startActivity(it);
			}   	                                         
		});
		
		layoutFj_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setAction("android.intent.action.VIEW");    
				if (strFj_3_url == null) return;
				Uri content_url = Uri.parse(strFj_3_url);
				it.setData(content_url);
				startActivity(it);
			}   	                                         
		});
		
		final ImageButton imageButtonLeft = (ImageButton)findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		
		// Assigned before GetDg starts at the end of onCreate, so handler cases 3 and 4 and ShowDg
		// find the button already set.
		buttonTp = (Button)findViewById(R.id.buttonTp);
		buttonTp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Already voted or vote ended: open the statistics for the same vote number.
				if (nYtp == 1){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("Tp_bh", strTp_bh);
					intent.putExtras(bundle); 
					intent.setClass(BrowVoteActivity.this, BrowVoteTjActivity.class);
					startActivity(intent);
				}else{
					XksoftAlertDialog alertDialog1 = new XksoftAlertDialog(BrowVoteActivity.this).builder();
					alertDialog1.setTitle("提示");
					alertDialog1.setMsg("确认投票提交吗?");
					alertDialog1.setPositiveButton("是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cleared on every confirmed attempt so a retry does not append to the
							// texts of an earlier attempt.
							strTp_jg = "";
							if (nXzsl == 1){
								int radioButtonId = radioGroupXm.getCheckedRadioButtonId();
								// -1 means no radio button in the group is checked; the request is
								// then not sent.
								if (radioButtonId == -1){
									XksoftAlertDialog alertDialogA = new XksoftAlertDialog(BrowVoteActivity.this).builder();
									alertDialogA.setTitle("提示");
									alertDialogA.setMsg("请选择"+nXzsl+"个项目");
									alertDialogA.setPositiveButton("确定", null);
									alertDialogA.show();
									return;
								}
								// The checked id is looked up in the activity's view tree, which
								// works because ShowDg added the radio group to layoutXm.
								RadioButton rb = (RadioButton)findViewById(radioButtonId);
								strTp_jg = rb.getText().toString().trim();
							}else {
								int nXzsl_1 = 0;
								// In the multi-choice path ShowDg adds the checkboxes straight
								// into layoutXm, and this loop casts every child to CheckBox.
								for(int i=0; i<layoutXm.getChildCount(); i++){
									CheckBox tmpRb = (CheckBox)layoutXm.getChildAt(i);
									if (tmpRb.isChecked()) {
										if (strTp_jg.equals("")){
											strTp_jg = tmpRb.getText().toString();
										}
										else{
											strTp_jg = strTp_jg + "," + tmpRb.getText().toString();
										}
										nXzsl_1++;
									}	
								}
								// An exact count is required: with nXzsl 3 and two boxes checked,
								// the prompt appears and nothing is submitted.
								if (nXzsl_1 != nXzsl){
									XksoftAlertDialog alertDialogA = new XksoftAlertDialog(BrowVoteActivity.this).builder();
									alertDialogA.setTitle("提示");
									alertDialogA.setMsg("请选择"+nXzsl+"个项目");
									alertDialogA.setPositiveButton("确定", null);
									alertDialogA.show();
									return;
								}
							}
							// The request runs off the UI thread, and its result comes back only
							// through mHandler.
							new Thread(){
								@Override
								public void run() {
									try {
										BasicNameValuePair p1 = new BasicNameValuePair("votebh",strTp_bh);
										BasicNameValuePair p2 = new BasicNameValuePair("xzxm",strTp_jg);
										BasicNameValuePair p3 = new BasicNameValuePair("housebh",myApp.getHouseBh());
										BasicNameValuePair p4 = new BasicNameValuePair("plotbh",myApp.getPlotBh());
		
										List<BasicNameValuePair> params;
										params = new ArrayList<BasicNameValuePair>();
										params.add(p1);
										params.add(p2);
										params.add(p3);
										params.add(p4);
										String strURL1 = myApp.getServerIp() + "/tpdgAction!ajaxTp.action";
										UrlEncodedFormEntity ueEntity = new UrlEncodedFormEntity(params, "UTF-8");
										HttpPost post = new HttpPost(strURL1);
										post.setEntity(ueEntity);
										HttpClient client = new DefaultHttpClient();
										HttpResponse response = client.execute(post);
										String temp = EntityUtils.toString(response.getEntity(), "UTF-8");
										JSONObject json = new JSONObject(temp);
										// A missing "Success" key throws and ends in the catch
										// block, so it is reported as failure just like any value
										// other than "true".
										String returnCode = json.getString("Success");
										if (returnCode.equals("true")){
											Message msg = new Message();
											msg.what = 5;
											msg.obj = json.getString("Message");
											mHandler.sendMessage(msg);
										}
										else {
											mHandler.sendEmptyMessage(83);
										}
									} catch (Exception e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(83);
									}
								};
							}.start();
						}
					});
					alertDialog1.setNegativeButton("否", null);
					alertDialog1.show();
				}
				
			}
		});
		
		// Starts the load; everything else on the screen is filled in from the response via
		// message 81.
		GetDg(strTp_bh);
		
	}
	
	/**
	 * Asks the server whether this house has voted on this vote; "true" leads to message 3, any
	 * other value to message 4. Exceptions are only printed, so the item area then stays hidden as
	 * ShowDg left it.
	 */
	public void CheckTp(){
		new Thread(){
			@Override
			public void run() {
				try {
					BasicNameValuePair p1 = new BasicNameValuePair("plotbh",myApp.getPlotBh());
					BasicNameValuePair p2 = new BasicNameValuePair("housebh",myApp.getHouseBh());
					BasicNameValuePair p3 = new BasicNameValuePair("votebh",strTp_bh);
					List<BasicNameValuePair> params;
					params = new ArrayList<BasicNameValuePair>();
					params.add(p1);
					params.add(p2);
					params.add(p3);
					String strURL1 = myApp.getServerIp() + "/tpdgAction!ajaxCheckTp.action";
					UrlEncodedFormEntity ueEntity = new UrlEncodedFormEntity(params, "UTF-8");
					HttpPost post = new HttpPost(strURL1);
					post.setEntity(ueEntity);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					String temp = EntityUtils.toString(response.getEntity(), "UTF-8");
					JSONObject json = new JSONObject(temp);
					String returnCode = json.getString("Success");
					if (returnCode.equals("true")){
						nYtp = 1;
						mHandler.sendEmptyMessage(3);
					}
					else {
						nYtp = 0;
						mHandler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	 }
	
	   /**
	    * Sets or clears the translucent status bar bit with OR or AND-NOT on the window flags,
	    * then applies the changed attributes back to the window.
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
	
	/**
	 * Posts the vote number as "bh"; an empty body or any exception sends 82, otherwise the raw
	 * text goes to 81 unparsed.
	 */
	public void GetDg(final String strId){
		new Thread(){
			@Override
			public void run() {
				try {
					BasicNameValuePair p1 = new BasicNameValuePair("bh",strId);
					List<BasicNameValuePair> params;
					params = new ArrayList<BasicNameValuePair>();
					params.add(p1);
					String strURL1 = myApp.getServerIp() + "/voteAction!mobileGetDg.action";
					UrlEncodedFormEntity ueEntity = new UrlEncodedFormEntity(params, "UTF-8");
					HttpPost post = new HttpPost(strURL1);
					post.setEntity(ueEntity);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					String temp = EntityUtils.toString(response.getEntity(), "UTF-8");
					if (temp.equals("")){
						mHandler.sendEmptyMessage(82);
					}else{
						Message msg = new Message();
						msg.what = 81;
						msg.obj = temp;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(82);
				}
			}
		}.start();
	 }
	
	@SuppressWarnings("deprecation")
	private void ShowDg(String StrJson){
		try{
			JSONObject jo = new JSONObject(StrJson);
			strTp_id = jo.getString("id");
			textTitle.setText(jo.getString("title"));
			textStatus.setText(jo.getString("status"));
			textRqend.setText("投票截止时间:" + jo.getString("rqend"));
			textInfo.setText("    " + jo.getString("info"));
			nXzsl = jo.getInt("xzsl");
			textXzsl.setText("请从以下项目中选择 " + nXzsl + " 个");
			
			// Hidden here and shown again only by message 4 from CheckTp.
			layoutWork.setVisibility(View.GONE);
			TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams();
			tableRowParams.width = TableLayout.LayoutParams.MATCH_PARENT;
			// Height is 60 times the application's screen scale, e.g. a scale of 2.0 gives 120
			// pixels; the margins of 5 are raw pixels.
			tableRowParams.height = (int) (60f * myApp.getfScreenScale());
			tableRowParams.setMargins(0, 5, 0, 5);
			
			TableLayout.LayoutParams tableRowParamsView = new TableLayout.LayoutParams();
			// Each photo cell is 50 by 60 units, scaled by the same factor as the item rows.
			tableRowParamsView.width = (int)(50f * myApp.getfScreenScale());
			tableRowParamsView.height = (int)(60f * myApp.getfScreenScale());
			tableRowParamsView.setMargins(0,5,0,5);
			if (nXzsl == 1){
				radioGroupXm = new RadioGroup(this);
				// Fixed slots "xm_1" to "xm_20"; a slot with empty text is skipped, and a missing
				// key throws and aborts ShowDg.
				for(int i=0; i<20; i++){
					if (!jo.getString("xm_"+Integer.toString(i+1)).equals("")){
							RadioButton checkBox = new RadioButton(this);
							checkBox.setLayoutParams(tableRowParams);
							checkBox.setTag(i);
							checkBox.setText(jo.getString("xm_"+Integer.toString(i+1)));
							checkBox.setTextSize(13.f);
							checkBox.setTextColor(Color.BLACK);
							radioGroupXm.addView(checkBox);
							
							// An image view is added for each shown item even when it has no
							// photo, so the photo column keeps one entry per item.
							ImageView imageView = new ImageView(this);
							imageView.setLayoutParams(tableRowParamsView);
							// A photo exists when "xm_N_photo" is non-empty; the image itself is
							// loaded from the path in "xm_N_photoFile".
							if (!jo.getString("xm_"+ Integer.toString(i+1) + "_photo").equals("")){
							    String strPhotoUrl = myApp.getServerIp() + "/" + jo.getString("xm_"+ Integer.toString(i+1) + "_photoFile");
								Glide.with(this)
								.load(strPhotoUrl)
								.into(imageView);
								// Stores the item text under a keyed tag; the click handler reads
								// it back and passes it as "PersonName".
								imageView.setTag(R.id.glide_tag, jo.getString("xm_"+Integer.toString(i+1)));
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String strPersonName = v.getTag(R.id.glide_tag).toString();
										System.out.println("tag:" + strPersonName);	
										
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("PersonName", strPersonName);
										intent.putExtras(bundle); 
										intent.setClass(BrowVoteActivity.this, BrowPersonActivity.class);
										startActivity(intent);
									}
								});
							}
							layoutPhoto.addView(imageView);
							
							// Only slot 1 is checked in advance; if "xm_1" is empty, no item
							// starts out checked.
							if (i == 0){
								radioGroupXm.check(checkBox.getId());
							}
						 }
					}
				// The group is added once, after all its buttons, so layoutXm holds a single radio
				// group in this path.
				layoutXm.addView(radioGroupXm);	
			}
			else {
				for(int i=0; i<20; i++){
					if (!jo.getString("xm_"+Integer.toString(i+1)).equals("")){
							CheckBox checkBox = new CheckBox(this);
							checkBox.setLayoutParams(tableRowParams);
							checkBox.setTag(i);
							checkBox.setText(jo.getString("xm_"+Integer.toString(i+1)));
							checkBox.setTextSize(13.f);
							checkBox.setTextColor(Color.BLACK);
							layoutXm.addView(checkBox);
							
							ImageView imageView = new ImageView(this);
							imageView.setLayoutParams(tableRowParamsView);
							if (!jo.getString("xm_"+ Integer.toString(i+1) + "_photo").equals("")){
								String strPhotoUrl = myApp.getServerIp() + "/" + jo.getString("xm_"+ Integer.toString(i+1) + "_photoFile");
								Glide.with(this)
								     .load(strPhotoUrl)
									 .into(imageView);
								imageView.setTag(R.id.glide_tag, jo.getString("xm_"+Integer.toString(i+1)));
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String strPersonName = v.getTag(R.id.glide_tag).toString();
										System.out.println("tag:" + strPersonName);	
										
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("PersonName", strPersonName);
										intent.putExtras(bundle); 
										intent.setClass(BrowVoteActivity.this, BrowPersonActivity.class);
										startActivity(intent);
									}
								});
							}
							layoutPhoto.addView(imageView);
						 }
					}
				}
			
			// Each attachment slot is handled the same way: empty text hides its row and sets its
			// URL to "", otherwise the text labels the row and "fj_NFile" supplies the URL.
			if (jo.getString("fj_1").equals("")){
				layoutFj_1.setVisibility(View.GONE);
				strFj_1_url = "";
			}else{
				textFj_1.setText(jo.getString("fj_1"));
				strFj_1_url = myApp.getServerIp() + "/" + jo.getString("fj_1File");
			}
			
			if (jo.getString("fj_2").equals("")){
				layoutFj_2.setVisibility(View.GONE);
				strFj_2_url = "";
			}else{
				textFj_2.setText(jo.getString("fj_2"));
				strFj_2_url = myApp.getServerIp() + "/" + jo.getString("fj_2File"); 
			}
			
			if (jo.getString("fj_3").equals("")){
				layoutFj_3.setVisibility(View.GONE);
				strFj_3_url = "";
			}else{
				textFj_3.setText(jo.getString("fj_3"));
				strFj_3_url = myApp.getServerIp() + "/" + jo.getString("fj_3File");;
			}
			
			// The whole attachment section is hidden only when all three slots are empty.
			if (strFj_1_url.equals("") && strFj_2_url.equals("") && strFj_3_url.equals("")){
				layoutFj.setVisibility(View.GONE);
			}
			
			/* 判断投票是否结束 */
			JspCalendar jspCalendar = new JspCalendar();
			// Today's date must parse with the pattern "yyyy-MM-dd" below; otherwise the
			// ParseException branch runs.
			String strTodate = jspCalendar.getDate();
			String strTpRqEnd = jo.getString("rqend");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date dt1;
			try {
				dt1 = df.parse(strTpRqEnd);
				Date dt2 = df.parse(strTodate);
				// An end date strictly before today means the vote has ended; an end date equal to
				// today is not before it, so the vote stays open and CheckTp runs.
				if (dt1.before(dt2)){
					textXzsl.setText("投票已结束!");
					buttonTp.setText("查看投票统计");	
					// CheckTp is not called in this case, so the item area stays hidden and the
					// button opens the statistics.
					nYtp = 1;
				}else{
					CheckTp();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		catch (Exception e){
			
		}
	 }
}

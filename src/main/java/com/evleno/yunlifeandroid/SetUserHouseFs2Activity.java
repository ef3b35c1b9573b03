/*
 * Lets the signed-in user apply to bind a house. The plot is picked through SelPlotActivity; when
 * it returns, SelHouseActivity opens straight away, and its result is split into the building,
 * unit and room fields. Pressing OK checks those fields and the chosen plot. A background thread
 * then posts them, with the radio choice and the phone toggle, as a UTF-8 form to the server's
 * mobileSaveByUser action. The thread reports back through mHandler, which shows the server
 * message on the UI thread; on success, confirming the dialog returns RESULT_OK to the caller.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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

public class SetUserHouseFs2Activity extends Activity {
	//申请绑定

	private Handler mHandler;
	MyApplication myApp;

	/**
	 * Plot key. It starts empty in onCreate and is set only when the plot picker returns with
	 * request 102, so saving is refused until a plot has been chosen.
	 */
	String strPlotBh;
	EditText editTextPlot;
	EditText editTextBuilding;
	EditText editTextUnit;
	EditText editTextRoom;
	/**
	 * Building-unit-room key. It is filled from the house picker on request 103, but rebuilt from
	 * the three text fields on every save, so manual edits to those fields win.
	 */
	String strHouseBh;
	String strRb;
	RadioGroup groupRb;
	String strQySphone;
	ToggleButton toggleButtonSphone;
	/**
	 * Set just before a save thread starts and cleared on every way out of it; the OK listener
	 * reads it to drop extra taps while a request is in flight.
	 */
	boolean bSave=false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_userhouse_fs2);

		// Status bar tinting relies on translucent status, which exists from API 19 on; older
		// devices keep the default bar.
		if (Build.VERSION.SDK_INT >= 19) {

			setTranslucentStatus(true);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);

			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysTitle);

		} 

		TextView tt = (TextView)findViewById(R.id.textTitle);
		tt.setText("添加房屋");

		myApp = (MyApplication) this.getApplication();

		strPlotBh="";
		editTextPlot= (EditText)findViewById(R.id.editTextPlot);
		editTextBuilding= (EditText)findViewById(R.id.editTextBuilding);
		editTextUnit= (EditText)findViewById(R.id.editTextUnit);
		editTextRoom= (EditText)findViewById(R.id.editTextRoom);
		groupRb = (RadioGroup) findViewById(R.id.radioGroupRb);
		toggleButtonSphone= (ToggleButton)findViewById(R.id.toggleButtonSphone);

		// Created on the main thread, so it is bound to the main looper and may touch views. The
		// worker thread sends it only these codes: 1 for success with the server message in obj, 2
		// for a server refusal with the message in obj, and 3 for an exception with no obj.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					//绑定房屋成功！

					XksoftAlertDialog px;
					px = new XksoftAlertDialog(SetUserHouseFs2Activity.this).builder();
					px.setTitle("提示");
					px.setMsg(msg.obj.toString());
					px.setPositiveButton("确定", new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// Tells the caller that a house was added; this is only reached after
							// the user confirms the success dialog.
							setResult(RESULT_OK);
							finish();

						}
					});
					px.show();  

					break;
				case 2:
					//错误！提示

					new XksoftAlertDialog(SetUserHouseFs2Activity.this).builder()
					.setTitle("提示")
					.setMsg(msg.obj.toString())
					.setPositiveButton("确定", null).show();

					break;
				case 3:
					//错误

					Toast.makeText(SetUserHouseFs2Activity.this, "保存时出现错误!",
							Toast.LENGTH_LONG).show();

					break;
				}

				super.handleMessage(msg);
			}

		};


		Button buttonSelPlot = (Button) findViewById(R.id.buttonSelPlot);
		buttonSelPlot.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(SetUserHouseFs2Activity.this,SelPlotActivity.class );
				// Request code 102 makes onActivityResult store the plot and then open the house
				// picker.
				startActivityForResult(intent, 102);

			}

		});

		//返回
		ImageButton ClickButton = (ImageButton) findViewById(R.id.imageButtonLeft);

		ClickButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				finish();

			}

		});	
		//返回结束


		//完成
		Button Button2 = (Button) findViewById(R.id.buttonOk);
		Button2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (bSave) {
					return;
				}

				String strBuilding = editTextBuilding.getText().toString();
				String strUnit = editTextUnit.getText().toString();
				String strRoom = editTextRoom.getText().toString();
				final String strPlotMc=editTextPlot.getText().toString();

				// For example, building 3, unit 2 and room 101 give 3-2-101, the same dash format
				// that the house picker's HouseBh is split on.
				strHouseBh=strBuilding + "-" + strUnit + "-" + strRoom;

				//选中的id
				int radioButtonId = groupRb.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// The visible text of the checked radio button is what gets sent as rb.
				strRb=rb.getText().toString().trim();

				strQySphone=(toggleButtonSphone.isChecked()?"是":"否");

				// Checks run in the order building, unit, room, plot; the first empty one shows
				// its prompt and stops, so only one message appears per tap.
				if (strBuilding.equals("")) {
					XksoftAlertDialog px;
					px = new XksoftAlertDialog(SetUserHouseFs2Activity.this).builder();
					px.setTitle("提示");
					px.setMsg("请输入栋号");
					px.setPositiveButton("确定", null);
					px.show(); 
					return;
				}

				if (strUnit.equals("")) {
					XksoftAlertDialog px;
					px = new XksoftAlertDialog(SetUserHouseFs2Activity.this).builder();
					px.setTitle("提示");
					px.setMsg("请输入单元号");
					px.setPositiveButton("确定", null);
					px.show(); 
					return;
				}

				if (strRoom.equals("")) {
					XksoftAlertDialog px;
					px = new XksoftAlertDialog(SetUserHouseFs2Activity.this).builder();
					px.setTitle("提示");
					px.setMsg("请输入室号");
					px.setPositiveButton("确定", null);
					px.show(); 
					return;
				}
				
				if (strPlotBh.equals("")) {
					XksoftAlertDialog px;
					px = new XksoftAlertDialog(SetUserHouseFs2Activity.this).builder();
					px.setTitle("提示");
					px.setMsg("请选择小区");
					px.setPositiveButton("确定", null);
					px.show(); 
					return;
				}

				// Set before the thread starts, so a quick second tap is rejected.
				bSave=true;
				new Thread() {
					public void run() {

						try {

							NameValuePair PlotBh = new BasicNameValuePair("plotbh",strPlotBh);
							NameValuePair HouseBh = new BasicNameValuePair("housebh", strHouseBh);
							NameValuePair UserBh = new BasicNameValuePair("userbh", myApp.getLoginBh());
							NameValuePair Rb = new BasicNameValuePair("rb", strRb);
							NameValuePair PlotMc = new BasicNameValuePair("plotmc",strPlotMc);
							// The alias is always sent empty from this screen.
							NameValuePair HouseAlias = new BasicNameValuePair("housealias", "");
							NameValuePair Qysphone = new BasicNameValuePair("qysphone", strQySphone);

							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(PlotBh);
							params.add(HouseBh);
							params.add(UserBh);
							params.add(Rb);
							params.add(PlotMc);
							params.add(HouseAlias);
							params.add(Qysphone);

							String serviceUrl=myApp.getServerIp()+"/userhouseAction!mobileSaveByUser.action";


							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
							HttpPost request = new HttpPost(serviceUrl);
							request.setEntity(entity);

							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse response=httpClient.execute(request);

							// The body is read as UTF-8. A body that is not JSON, or that lacks
							// Success or Message, throws and ends in code 3.
							String s=EntityUtils.toString(response.getEntity(), "utf-8");
							/// 把返回的String转为JSONObject
							JSONObject result=new JSONObject(s);
							String strSuccess=result.getString("Success");
							String strMessage=result.getString("Message");

							Message msg;

							// Cleared before the result is posted, so the user can retry as soon
							// as an error dialog appears.
							bSave=false;
							// Success is read as a string, and only the exact text true counts;
							// any other value shows the server message as an error dialog.
							if (strSuccess.equals("true")) {
								msg = new Message();
								msg.what = 1;
								msg.obj=strMessage;
								mHandler.sendMessage(msg);
							}
							else{
								msg = new Message();
								msg.what = 2;
								msg.obj=strMessage;
								mHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							bSave=false;

							e.printStackTrace();
							// Any failure, from the network call to JSON parsing, ends in the
							// generic toast of code 3.
							mHandler.sendEmptyMessage(3);
						}

					}

				}.start(); 

			}

		});	

	}	

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (resultCode==RESULT_OK) {

			// Request 101 carries province, city and area; they are forwarded to the plot picker
			// under the same keys, again with request code 102.
			if (requestCode==101) {

				//省市区选择返回
				Bundle bundle =intent.getExtras();
				String strProvince=bundle.getString("Province").trim();
				String strCity=bundle.getString("City").trim();
				String strArea=bundle.getString("Area").trim();

				//跳转到小区选择页面
				Intent intent1 = new Intent();
				intent1.setClass(SetUserHouseFs2Activity.this,SelPlotActivity.class );
				Bundle bundle1 =new Bundle(); 
				bundle1.putString("Province", strProvince);
				bundle1.putString("City", strCity);
				bundle1.putString("Area", strArea);
				intent1.putExtras(bundle1);
				startActivityForResult(intent1, 102);	

			}
			else if (requestCode==102) {
				//小区选择返回
				Bundle bundle =intent.getExtras();
				// The picked plot's key is kept for saving and its name is shown. The house picker
				// then opens for that plot with request 103, so picking a plot always leads
				// straight into picking a house.
				strPlotBh =  bundle.getString("Bh").trim();
				editTextPlot.setText(bundle.getString("Mc").trim());

				//跳转到房屋选择页面
				Intent intent1 = new Intent();
				intent1.setClass(SetUserHouseFs2Activity.this,SelHouseActivity.class );
				Bundle bundle1 =new Bundle(); 
				bundle1.putString("PlotBh", strPlotBh);
				bundle1.putString("PlotMc", bundle.getString("Mc").trim());
				intent1.putExtras(bundle1);
				startActivityForResult(intent1, 103);	

			}
			else if (requestCode==103) {

				//房屋选择完成！

				Bundle bundle =intent.getExtras();
				strHouseBh =  bundle.getString("HouseBh");

				// Only the parts present are filled. For example, 5-1 sets building 5 and unit 1
				// and leaves the room field as it was; any parts beyond the third are ignored.
				String[] house = strHouseBh.split("-");

				if (house.length>=1) {
					editTextBuilding.setText(house[0]);
				}

				if (house.length>=2) {
					editTextUnit.setText(house[1]);
				}

				if (house.length>=3) {
					editTextRoom.setText(house[2]);
				}

			}

		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void setTranslucentStatus(boolean on) {
		// From API 21 the window draws its own system bar background and the status bar colour is
		// set directly; below that only the translucent status flag is added.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.setStatusBarColor(getResources().getColor(R.color.SysTitle));
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

}

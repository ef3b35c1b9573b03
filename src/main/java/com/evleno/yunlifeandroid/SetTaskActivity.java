/*
 * Edits one scheduled task for a device and returns the edited values to the calling activity.
 * onCreate reads the device id, type, encoded control value, name, area and delay from the intent
 * extras. SetTypeView then decodes the control value into either one to three rows of digit
 * buttons or a single toggle, depending on the type. Button clicks update the per-row digits in
 * strEp1 to strEp3, and the OK handler encodes them back into strEpdata. It also checks the inputs
 * and finishes with RESULT_OK. Picking another device goes through SelYzsbActivity (request 101)
 * and reruns SetTypeView for the new type.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class SetTaskActivity extends Activity {
	
	MyApplication myApp;
	private Handler mHandler;
	EditText editMc,editArea,editDelay;
	Button buttonEp10,buttonEp11,buttonEp12; 
	Button buttonEp20,buttonEp21,buttonEp22;
	Button buttonEp30,buttonEp31,buttonEp32;
	ToggleButton toggleButtonKg;
	TextView textKg;
	LinearLayout layoutRb,layoutRb1,layoutRb2,layoutRb3;
	/**
	 * strEpdata is the encoded control value; strEp1 to strEp3 each hold one digit ("0", "1" or
	 * "2") for button rows 1 to 3. strEp is overwritten by SetTypeView ("14" or "0" by type) and
	 * is sent back as it is.
	 */
	String strDevId,strEpdata,strEp,strType,strEp1,strEp2,strEp3;
	
	 @Override
	 @SuppressLint("NewApi") 
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_set_task);
	  // FLAG_TRANSLUCENT_STATUS exists only from API 19, which is why the NewApi lint check is
	  // suppressed on this method.
	  if (Build.VERSION.SDK_INT >= 19) {
          setTranslucentStatus(true);
          SystemBarTintManager tintManager = new SystemBarTintManager(this);
          tintManager.setStatusBarTintEnabled(true);
          tintManager.setStatusBarTintResource(R.color.SysYellow);
      }
		TextView textView = (TextView) findViewById(R.id.textTitle);//标题
		textView.setText("设置任务");
		 myApp=(MyApplication)getApplication();
		 // The caller must supply these extras. strType, strDevId and strEpdata are later compared
		 // with equals() and cut with substring(), so they need to be non-null.
		 Bundle bundle = getIntent().getExtras();
		 strDevId=bundle.getString("Id");
		 strEpdata=bundle.getString("Epdata");
		 strType=bundle.getString("Type");
		 strEp=bundle.getString("Ep");
		 // Rows that the current type does not use keep "", so the OK handler concatenates only
		 // the digits it selects.
		 strEp1="";
		 strEp2="";
		 strEp3="";
		 layoutRb=(LinearLayout)findViewById(R.id.layoutRb);
		 layoutRb1=(LinearLayout)findViewById(R.id.layoutRb1);
		 layoutRb2=(LinearLayout)findViewById(R.id.layoutRb2);
		 layoutRb3=(LinearLayout)findViewById(R.id.layoutRb3);
		 buttonEp10=(Button)findViewById(R.id.buttonEp10);
		 buttonEp11=(Button)findViewById(R.id.buttonEp11);
		 buttonEp12=(Button)findViewById(R.id.buttonEp12);
		 buttonEp20=(Button)findViewById(R.id.buttonEp20);
		 buttonEp21=(Button)findViewById(R.id.buttonEp21);
		 buttonEp22=(Button)findViewById(R.id.buttonEp22);
		 buttonEp30=(Button)findViewById(R.id.buttonEp30);
		 buttonEp31=(Button)findViewById(R.id.buttonEp31);
		 buttonEp32=(Button)findViewById(R.id.buttonEp32);
		 editMc=(EditText)findViewById(R.id.editTextMc);
		 editArea=(EditText)findViewById(R.id.editTextArea);
		 editDelay=(EditText)findViewById(R.id.editTextDelay);
		 textKg=(TextView)findViewById(R.id.textKg);
		 toggleButtonKg=(ToggleButton)findViewById(R.id.toggleButtonKg);
		 
		 editMc.setText(bundle.getString("Mc"));
		 editArea.setText(bundle.getString("Area"));
		 editDelay.setText(bundle.getString("Delay"));
		 
		 // This has to run after the views are looked up and strType/strEpdata are read, because
		 // it uses all of them.
		 SetTypeView();
		 
		 // Message what 2 shows a save-error toast; what 1 is accepted and does nothing.
		 mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						break;
					case 2://出现异常
						Toast.makeText(SetTaskActivity.this,"保存时出现错误!",Toast.LENGTH_LONG).show();
						break;
					}
					super.handleMessage(msg);
				}
		};
		 
		 // Finishing without setResult gives the caller RESULT_CANCELED, so no edits are returned.
		 Button btnCancel = (Button)findViewById(R.id.buttonCancel);
		 btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
		 });
				
		 Button btnOk = (Button)findViewById(R.id.buttonOk);
		 btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// This rebuilds the encoded value from the current UI state, one case per type
					// family. For example, type "51" with row 1 on "1" and row 2 on "2" gives
					// "12".
					strEpdata="";
					
					if (strType.equals("50") || strType.equals("61")){
						strEpdata=strEp1;
					}else if (strType.equals("51") || strType.equals("62")){
						strEpdata=strEp1+strEp2;
					}else if (strType.equals("53") || strType.equals("63")){
						strEpdata=strEp1+strEp2+strEp3;
					}else {
						//D255 100 11 2 0100
						strEpdata=toggleButtonKg.isChecked()?"1":"0";
						if (strType.equals("90")){
							strEpdata=strEpdata.equals("1") ? "D255":"D000";
						}else if (strType.equals("12")){
							strEpdata=strEpdata.equals("1") ? "100":"0";
						}else if (strType.equals("77")){
							strEpdata=strEpdata.equals("1") ? "11":"10";
						}else if (strType.equals("65") || strType.equals("25")){
							strEpdata=strEpdata.equals("1") ? "2":"3";
						}else if (strType.equals("80")){
							strEpdata=strEpdata.equals("1") ? "0100":"0000";
						}
					}

					// The checks run in order, and the first one that fails shows a dialog and
					// returns without finishing, so the user stays on the screen.
					String strDelay=editDelay.getText().toString();
					String strMc=editMc.getText().toString();
					String strArea=editArea.getText().toString();
					if (strDevId.equals("")){
						new XksoftAlertDialog(SetTaskActivity.this).builder() 
								.setTitle("提示").setMsg("请选择设备")
								.setPositiveButton("确定", null).show();
						return;
					}
					if (strEpdata.equals("")){
						new XksoftAlertDialog(SetTaskActivity.this).builder() 
								.setTitle("提示").setMsg("控制参数不能为空")
								.setPositiveButton("确定", null).show();
						return;
					}
					// Delay is optional. When given, it must parse as an int: "30" passes, while
					// "1.5", "abc" or a number beyond the int range fail.
					if (!strDelay.equals("")){
						try {
							Integer.parseInt(strDelay);
						} catch (Exception e) {
							new XksoftAlertDialog(SetTaskActivity.this).builder() 
									.setTitle("提示").setMsg("延时秒数必须为数值整数")
									.setPositiveButton("确定", null).show();
							return;
						}
					}
					
					// The result uses the key "DevId", while the incoming extra was read as "Id".
					// The receiver must read the result with "DevId".
					Intent addPage=new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("DevId",strDevId);
					bundle.putString("Mc",strMc);
					bundle.putString("Area",strArea);
					bundle.putString("Epdata",strEpdata);
					bundle.putString("Delay",strDelay);
					bundle.putString("Type",strType);
					bundle.putString("Ep",strEp);
					addPage.putExtras(bundle);
					setResult(RESULT_OK, addPage);
					finish();
					return;
				}
		 });
		 
		 // Request code 101 is what onActivityResult matches to take in the chosen device.
		 Button btnSel = (Button)findViewById(R.id.buttonSel);
		 btnSel.setOnClickListener(new View.OnClickListener() {
			    @Override
				public void onClick(View v) {
					Intent addPage=new Intent();
					addPage.putExtras(new Bundle());
					addPage.setClass(SetTaskActivity.this, SelYzsbActivity.class);
					startActivityForResult(addPage,101);
				}
		 });
		 
		 // Each digit button stores its digit, turns its whole row blue, and then turns itself
		 // red. That keeps exactly one red button per row, matching the stored digit.
		 buttonEp10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strEp1="0";
				initRb1Button();
				buttonEp10.setBackgroundResource(R.drawable.smallbuttonbackred);
			}
		 });
		 buttonEp11.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strEp1="1";
					initRb1Button();
					buttonEp11.setBackgroundResource(R.drawable.smallbuttonbackred);
				}
		 });
		 buttonEp12.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strEp1="2";
					initRb1Button();
					buttonEp12.setBackgroundResource(R.drawable.smallbuttonbackred);
				}
		 });
		 buttonEp20.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strEp2="0";
					initRb2Button();
					buttonEp20.setBackgroundResource(R.drawable.smallbuttonbackred);
				}
		 });
		 buttonEp21.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strEp2="1";
					initRb2Button();
					buttonEp21.setBackgroundResource(R.drawable.smallbuttonbackred);
				}
		 });
		 buttonEp22.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strEp2="2";
					initRb2Button();
					buttonEp22.setBackgroundResource(R.drawable.smallbuttonbackred);
				}
		 });
		 buttonEp30.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strEp3="0";
					initRb3Button();
					buttonEp30.setBackgroundResource(R.drawable.smallbuttonbackred);
				}
		 });
		 buttonEp31.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strEp3="1";
					initRb3Button();
					buttonEp31.setBackgroundResource(R.drawable.smallbuttonbackred);
				}
		 });
		 buttonEp32.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					strEp3="2";
					initRb3Button();
					buttonEp32.setBackgroundResource(R.drawable.smallbuttonbackred);
				}
		 });
	 }

	 /**
	  * Sets or clears the translucent-status bit on a copy of the window attributes. The change
	  * applies only once setAttributes writes them back.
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
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only a successful result from the device picker is handled. Cancelling the picker
			// leaves the current device and settings as they were.
			if (resultCode==RESULT_OK && requestCode==101){
				Bundle bundle = data.getExtras();
				strDevId=bundle.getString("DevId");
				strType=bundle.getString("Type");
				editMc.setText(bundle.getString("Mc"));
				editArea.setText(bundle.getString("Area"));
				// Clearing the old value makes SetTypeView fall back to the new type's defaults.
				// Otherwise a value in the previous type's format would be decoded, e.g. "D255"
				// read as row digits.
				strEpdata="";
				SetTypeView();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	 
	 /**
	  * Shows the layouts that fit strType and loads strEpdata into the controls. Single-channel
	  * and switch types set strEp to "14", while two- and three-channel types set "0".
	  */
	 private  void SetTypeView(){
		 //根据不同的类型进行显示
		 if (strType.equals("50") || strType.equals("61")){//单路选择
				layoutRb.setVisibility(View.GONE);
				layoutRb1.setVisibility(View.VISIBLE);
				layoutRb2.setVisibility(View.GONE);
				layoutRb3.setVisibility(View.GONE);
				strEp="14";
				// An empty value defaults to all zeros. A non-empty value must have at least as
				// many characters as visible rows, or substring throws
				// StringIndexOutOfBoundsException.
				if (strEpdata.equals("")) strEpdata="0";
				strEp1=strEpdata.substring(0, 1);
				initRb1Button();
				// A digit outside 0–2 leaves every button in the row blue, although it is still
				// stored in strEp1.
				if (strEp1.equals("0"))
					buttonEp10.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp1.equals("1"))
					buttonEp11.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp1.equals("2"))
					buttonEp12.setBackgroundResource(R.drawable.smallbuttonbackred);
			}else if (strType.equals("51") || strType.equals("62")){//两路选择
				layoutRb.setVisibility(View.GONE);
				layoutRb1.setVisibility(View.VISIBLE);
				layoutRb2.setVisibility(View.VISIBLE);
				layoutRb3.setVisibility(View.GONE);
				strEp="0";
				if (strEpdata.equals("")) strEpdata="00";
				strEp1=strEpdata.substring(0, 1);
				// Each row takes one character by position: "12" gives row 1 "1" and row 2 "2".
				strEp2=strEpdata.substring(1, 2);
				initRb1Button();
				if (strEp1.equals("0"))
					buttonEp10.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp1.equals("1"))
					buttonEp11.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp1.equals("2"))
					buttonEp12.setBackgroundResource(R.drawable.smallbuttonbackred);
				initRb2Button();
				if (strEp2.equals("0"))
					buttonEp20.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp2.equals("1"))
					buttonEp21.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp2.equals("2"))
					buttonEp22.setBackgroundResource(R.drawable.smallbuttonbackred);
			}else if (strType.equals("53") || strType.equals("63")){//三路选择
				layoutRb.setVisibility(View.GONE);
				layoutRb1.setVisibility(View.VISIBLE);
				layoutRb2.setVisibility(View.VISIBLE);
				layoutRb3.setVisibility(View.VISIBLE);
				strEp="0";
				if (strEpdata.equals("")) strEpdata="000";
				strEp1=strEpdata.substring(0, 1);
				strEp2=strEpdata.substring(1, 2);
				strEp3=strEpdata.substring(2, 3);
				initRb1Button();
				if (strEp1.equals("0"))
					buttonEp10.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp1.equals("1"))
					buttonEp11.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp1.equals("2"))
					buttonEp12.setBackgroundResource(R.drawable.smallbuttonbackred);
				initRb2Button();
				if (strEp2.equals("0"))
					buttonEp20.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp2.equals("1"))
					buttonEp21.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp2.equals("2"))
					buttonEp22.setBackgroundResource(R.drawable.smallbuttonbackred);
				initRb3Button();
				if (strEp3.equals("0"))
					buttonEp30.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp3.equals("1"))
					buttonEp31.setBackgroundResource(R.drawable.smallbuttonbackred);
				else if (strEp3.equals("2"))
					buttonEp32.setBackgroundResource(R.drawable.smallbuttonbackred);
			}else {//开关类型
				layoutRb.setVisibility(View.VISIBLE);
				layoutRb1.setVisibility(View.GONE);
				layoutRb2.setVisibility(View.GONE);
				layoutRb3.setVisibility(View.GONE);
				strEp="14";
				// These type codes only pick the label text shown beside the toggle, and every
				// type not listed gets the generic label.
				if (strType.equals("01") || strType.equals("02")
						|| strType.equals("03")  || strType.equals("04") 
						|| strType.equals("05")  || strType.equals("06") 
						|| strType.equals("07")  || strType.equals("09") 
						|| strType.equals("43")  || strType.equals("A5") ){
					textKg.setText("布防:");
				}else if (strType.equals("10")){
					textKg.setText("阀门:");
				}else if (strType.equals("12")){
					textKg.setText("电灯:");
				}else if (strType.equals("65") || strType.equals("80")){
					textKg.setText("窗帘:");
				}else {
					textKg.setText("控制:");
				}
				// These are the "on" codes that the OK handler produces, plus plain "1". Any other
				// value, including "", shows the toggle unchecked, so an unknown code saved as-is
				// will come back as "off".
				if (strEpdata.equals("1") || strEpdata.equals("D255") 
						|| strEpdata.equals("100")  || strEpdata.equals("11") 
						|| strEpdata.equals("2")  || strEpdata.equals("0100") ){
					toggleButtonKg.setChecked(true);
				}else {
					toggleButtonKg.setChecked(false);
				}
			}
	 }
	 
	 
	 /**
	  * Puts all three row-1 buttons back to blue, so the caller can then mark only the selected
	  * one red.
	  */
	 private  void initRb1Button(){
		 buttonEp10.setBackgroundResource(R.drawable.smallbuttonbackblue);
		 buttonEp11.setBackgroundResource(R.drawable.smallbuttonbackblue);
		 buttonEp12.setBackgroundResource(R.drawable.smallbuttonbackblue);
	 }
	 
	 /**
	  * Same reset for row 2, used both by its click handlers and by SetTypeView before it
	  * highlights the stored digit.
	  */
	 private  void initRb2Button(){
		 buttonEp20.setBackgroundResource(R.drawable.smallbuttonbackblue);
		 buttonEp21.setBackgroundResource(R.drawable.smallbuttonbackblue);
		 buttonEp22.setBackgroundResource(R.drawable.smallbuttonbackblue);
	 }
	 
	 /**
	  * Same reset for row 3, which is shown only for types "53" and "63".
	  */
	 private  void initRb3Button(){
		 buttonEp30.setBackgroundResource(R.drawable.smallbuttonbackblue);
		 buttonEp31.setBackgroundResource(R.drawable.smallbuttonbackblue);
		 buttonEp32.setBackgroundResource(R.drawable.smallbuttonbackblue);
	 }
}

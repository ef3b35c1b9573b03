/*
 * Lets the user set up an elevator-control entry and hands the choice back to the calling screen
 * as the activity result, with no network call of its own. The lift fields can be typed, or filled
 * from SelLiftActivity using request 100. The result extra Rb tells the caller which action was
 * taken: 1 saves the lift id, name, building and unit, 2 comes from the time button and 3 from the
 * delete button. The last two carry only Rb.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.Toast;

public class SetYbsbActivity extends Activity {
	//梯控配置

	MyApplication myApp;

	/**
	 * Read from the text fields only when OK is pressed, then placed in the result bundle.
	 */
	String strLiftId;
	String strLiftMc;
	String strBuilding;
	String strUnit;

	EditText editTextLiftId;
	EditText editTextLiftMc;
	EditText editTextBuilding;
	EditText editTextUnit;

	private Handler mHandler;

	boolean bSave=false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_ybsb);

		// On API 19 and up the status bar is made translucent and tinted with the yellow theme
		// colour.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysYellow);
		} 

		myApp = (MyApplication) this.getApplication();

		TextView tt = (TextView)findViewById(R.id.textTitle);
		tt.setText("梯控配置");

		editTextLiftId= (EditText)findViewById(R.id.editTextLiftId);
		editTextLiftMc= (EditText)findViewById(R.id.editTextLiftMc);
		editTextBuilding= (EditText)findViewById(R.id.editTextBuilding);
		editTextUnit= (EditText)findViewById(R.id.editTextUnit);

		getIntent().getExtras();


		//接收消息
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					//保存成功

					XksoftAlertDialog px;
					px = new XksoftAlertDialog(SetYbsbActivity.this).builder();
					px.setTitle("提示");
					px.setMsg(msg.obj.toString());
					px.setPositiveButton("确定", new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							setResult(RESULT_OK);
							finish();
						}
					});
					px.show();

					break;
				case 2:
					//错误！提示

					Toast.makeText(SetYbsbActivity.this, "保存时出现错误!",
							Toast.LENGTH_LONG).show();

					break;
				}

				super.handleMessage(msg);
			}

		};


		//选择电梯按钮
		Button buttonLift = (Button) findViewById(R.id.buttonLift);
		buttonLift.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(SetYbsbActivity.this,SelLiftActivity.class );
				startActivityForResult(intent, 100);

			}

		});


		//取消按钮
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				finish();

			}

		});	

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Taps are ignored while bSave is true.
				if (bSave) {
					return;
				}

				//保存

				strLiftId=editTextLiftId.getText().toString();
				strLiftMc=editTextLiftMc.getText().toString();
				strBuilding=editTextBuilding.getText().toString();
				strUnit=editTextUnit.getText().toString();

				// Lift id, building and unit must be non-empty and are checked in that order; the
				// name may be blank. Each failure shows an info dialog and leaves the screen open.
				if (strLiftId.equals("")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(SetYbsbActivity.this); 
					builder.setTitle("提示"); 
					builder.setIcon(android.R.drawable.ic_dialog_info); 
					builder.setMessage("访问房号不能为空"); 
					builder.setPositiveButton("确定", null); 
					builder.create().show();

					return;
				}

				if (strBuilding.equals("")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(SetYbsbActivity.this); 
					builder.setTitle("提示"); 
					builder.setIcon(android.R.drawable.ic_dialog_info); 
					builder.setMessage("访客姓名不能为空"); 
					builder.setPositiveButton("确定", null); 
					builder.create().show();

					return;
				}

				if (strUnit.equals("")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(SetYbsbActivity.this); 
					builder.setTitle("提示"); 
					builder.setIcon(android.R.drawable.ic_dialog_info); 
					builder.setMessage("访客姓名不能为空"); 
					builder.setPositiveButton("确定", null); 
					builder.create().show();

					return;
				}

				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				// Rb 1 marks a save, and the caller receives all four values, whether typed or
				// picked.
				bundle.putString("Rb","1");
				bundle.putString("LiftId", strLiftId);
				bundle.putString("LiftMc",strLiftMc);
				bundle.putString("Building",strBuilding);
				bundle.putString("Unit",strUnit);
				intent.putExtras(bundle);

				SetYbsbActivity.this.setResult(RESULT_OK, intent);
				SetYbsbActivity.this.finish();


			}

		});	

		Button buttonTime = (Button) findViewById(R.id.buttonTime);
		buttonTime.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				// Rb 2 is returned with no other extras.
				bundle.putString("Rb","2");
				intent.putExtras(bundle);

				SetYbsbActivity.this.setResult(RESULT_OK, intent);
				SetYbsbActivity.this.finish();
			}

		});

		Button buttonDel = (Button) findViewById(R.id.buttonDel);
		buttonDel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				// Rb 3 is returned with no lift data.
				bundle.putString("Rb","3");
				intent.putExtras(bundle);

				SetYbsbActivity.this.setResult(RESULT_OK, intent);
				SetYbsbActivity.this.finish();
			}

		});

	}

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags untouched;
	 * the setAttributes call is what applies the change to the window.
	 */
	private void setTranslucentStatus(boolean on) 
	{  
		Window win = getWindow();  
		WindowManager.LayoutParams winParams = win.getAttributes();  
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
		if (on) 
		{  
			winParams.flags |= bits;  
		} 
		else 
		{  
			winParams.flags &= ~bits;  
		}  
		win.setAttributes(winParams);  
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (resultCode==RESULT_OK) {

			// Only the lift picker's result is handled; a cancelled pick leaves the fields as they
			// were.
			if (requestCode==100) {

				//电梯选择返回
				Bundle bundle =intent.getExtras();

				// These locals shadow the fields, so only the text fields change here; the fields
				// take the values later, when OK reads the text fields.
				String strLiftId=bundle.getString("LiftId");   
				String strLiftMc=bundle.getString("LiftMc");   
				String strBuilding=bundle.getString("Building");   
				String strUnit=bundle.getString("Unit"); 

				editTextLiftId.setText(strLiftId);
				editTextLiftMc.setText(strLiftMc);
				editTextBuilding.setText(strBuilding);
				editTextUnit.setText(strUnit);

			}

		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

}

/*
 * Collects a user-name filter and an optional start and end date, then returns a SQL WHERE
 * fragment built from them to the caller under the SQL extra with RESULT_OK. Each date button
 * opens a date picker set to today and writes the chosen date as yyyy-MM-dd into its text field,
 * which the user may also edit directly. The OK handler escapes quotes and joins whichever
 * conditions are filled in with and. It returns an empty string when every field is blank, while
 * the back button finishes without setting a result.
 */
package com.evleno.yunlifeandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;

public class SetMjrzFindActivity extends Activity {
	private Handler mHandler;
	MyApplication myApp;
	
	EditText editTextName;
	/**
	 * Start and end dates in yyyy-MM-dd form, compared as text against the first ten characters of
	 * rq.
	 */
	EditText editTextRqstart;
	EditText editTextRqend;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_mjrz_find);

		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.SysTitle);
		}

		myApp = (MyApplication) getApplication();
		
		editTextName = (EditText)this.findViewById(R.id.editTextName);
		editTextRqstart = (EditText)this.findViewById(R.id.editTextRqstart);
		editTextRqend = (EditText)this.findViewById(R.id.editTextRqend);

		this.getIntent().getExtras();
		
		mHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
				}
				super.handleMessage(msg);
			}
		};

		Button buttonRqstart = (Button)findViewById(R.id.buttonRqstart);
		buttonRqstart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
			    // The picker reports months counting from 0, so one is added before formatting.
			    DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener(){
			        @Override
			        public void onDateSet(DatePicker view, int year, int month,int dayOfMonth) {
		                String strmonth;
		                String strday;
		                int iMonth = month + 1;
		                // Month and day are zero-padded to two digits, e.g. month 0 and day 5
		                // become "01" and "05". This keeps every date ten characters long, so text
		                // comparison follows date order.
		                if (iMonth < 10){
		                	strmonth = "0" + String.valueOf(iMonth);
		                } else {
		                	strmonth = String.valueOf(iMonth);
		                }
		                
		                if (dayOfMonth < 10){
		                	strday = "0" + String.valueOf(dayOfMonth);
		                } else {
		                	strday = String.valueOf(dayOfMonth);
		                }
		                
		                editTextRqstart.setText(String.valueOf(year) + "-" + strmonth + "-" + strday);
		            }
		        };
		        // Opens on today's date each time; a date already in the field is not used as the
		        // starting point.
		        DatePickerDialog dateDlg = new DatePickerDialog(SetMjrzFindActivity.this, listener,
		                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
		                calendar.get(Calendar.DAY_OF_MONTH));
			    dateDlg.show();
			}			
		});
		
		Button buttonRqend = (Button)findViewById(R.id.buttonRqend);
		buttonRqend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
			    // Same formatting as the start picker, written to the end field instead.
			    DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener(){
			        @Override
			        public void onDateSet(DatePicker view, int year, int month,int dayOfMonth) {
		                String strmonth;
		                String strday;
		                int iMonth = month + 1;
		                if (iMonth < 10){
		                	strmonth = "0" + String.valueOf(iMonth);
		                } else {
		                	strmonth = String.valueOf(iMonth);
		                }
		                
		                if (dayOfMonth < 10){
		                	strday = "0" + String.valueOf(dayOfMonth);
		                } else {
		                	strday = String.valueOf(dayOfMonth);
		                }
		                
		                editTextRqend.setText(String.valueOf(year) + "-" + strmonth + "-" + strday);
		            }
		        };
		        DatePickerDialog dateDlg = new DatePickerDialog(SetMjrzFindActivity.this, listener,
		                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
		                calendar.get(Calendar.DAY_OF_MONTH));
			    dateDlg.show();
			}			
		});

		ImageButton imageButtonLeft = (ImageButton) this
				.findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		Button buttonOk = (Button) this.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// single quotes are doubled so user input cannot break out of the SQL literals
				String strName = editTextName.getText().toString().trim().replace("'", "''");
				String strRqstart = editTextRqstart.getText().toString().trim().replace("'", "''");
				String strRqend = editTextRqend.getText().toString().trim().replace("'", "''");
				
				String strSQL = "";
				
				// The surrounding % wildcards let the name match anywhere within username.
				if (!strName.equals("")){
					strSQL = "where username like '%" + strName + "%'";
				}
				
				// Both dates give an inclusive range on the date part of rq, and a single date
				// gives an open-ended bound. In each case the clause starts with where if there is
				// no name condition, and is otherwise appended with and.
				if (!strRqstart.equals("") && !strRqend.equals("")){
					if (strSQL == ""){
						strSQL = " where substring(rq,1,10)>='" + strRqstart + "' and substring(rq,1,10)<='" + strRqend + "'";
					} else{
						strSQL += " and substring(rq,1,10)>='" + strRqstart + "' and substring(rq,1,10)<='" + strRqend + "'";
					}
				} else if (!strRqstart.equals("")){
					if (strSQL == ""){
						strSQL = " where substring(rq,1,10)>='" + strRqstart + "'";
					} else{
						strSQL += " and substring(rq,1,10)>='" + strRqstart + "'";
					}
				} else if (!strRqend.equals("")){
					if (strSQL == ""){
						strSQL = " where substring(rq,1,10)<='" + strRqend + "'";
					} else{
						strSQL += " and substring(rq,1,10)<='" + strRqend + "'";
					}
				}
				
				// An all-blank form still returns RESULT_OK, with an empty SQL string.
				Intent mIntent = new Intent();
				mIntent.putExtra("SQL", strSQL);
				SetMjrzFindActivity.this.setResult(RESULT_OK, mIntent);

				finish();
			}
		});		
	}

	/**
	 * Sets or clears only the translucent-status bit and writes the attributes back; it is called
	 * here only with true, from API 19 up.
	 */
	@SuppressLint("NewApi")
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
	protected void onActivityResult(int arg0, int resultCode, Intent arg2) {
		super.onActivityResult(arg0, resultCode, arg2);
	}	
}

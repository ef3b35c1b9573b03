/*
 * Shows a delivery-address form, prefilled from intent extras when editing. The user picks
 * province, city and area in SelPcaActivity, and the address is posted to the server on a worker
 * thread. The three region strings live in fields; editTextPca only displays them joined by
 * spaces, and both save and the returned intent read the fields. mHandler's codes are 1 saved, 2
 * server refusal with its message, 3 request or parse error.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Adds (extra "RecId" empty) or edits (RecId and the Rec* values) a delivery address. A saved
 * address goes back as RESULT_OK with "Name", "Phone", "Province", "City", "Area", "Address".
 */
public class SetShdzActivity extends Activity {
	MyApplication myApp;
	/**
	 * strId is posted unchanged as id; the empty string is what selects the add case here.
	 */
	String strId, strProvince, strCity, strArea;
	EditText editTextSjname, editTextSjphone, editTextPca, editTextSjaddress;
	CheckBox checkBoxXz;
	/**
	 * Set before a save and cleared by the worker on every outcome, so repeated taps send one
	 * request.
	 */
	boolean bSave = false;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_shdz);
		myApp = (MyApplication) getApplication();

		editTextSjname = (EditText) findViewById(R.id.editTextSjname);
		editTextSjphone = (EditText) findViewById(R.id.editTextSjphone);
		editTextPca = (EditText) findViewById(R.id.editTextPca);
		editTextSjaddress = (EditText) findViewById(R.id.editTextSjaddress);
		checkBoxXz = (CheckBox) findViewById(R.id.checkBoxXz);
		TextView textTitle = (TextView) findViewById(R.id.textTitle);

		Bundle bundle = getIntent().getExtras();
		strId = bundle.getString("RecId");
		// The caller must always pass RecId, even as "", because a missing extra makes this equals
		// call throw.
		if (strId.equals("")) {
			textTitle.setText("新增收货地址");
			strProvince = "";
			strCity = "";
			strArea = "";
		} else {
			textTitle.setText("修改收货地址");
			editTextSjname.setText(bundle.getString("RecName"));
			editTextSjphone.setText(bundle.getString("RecPhone"));
			strProvince = bundle.getString("RecProvince");
			strCity = bundle.getString("RecCity");
			strArea = bundle.getString("RecArea");
			editTextSjaddress.setText(bundle.getString("RecAddress"));
			// The default flag is carried as the text 是 and is sent back the same way, as 是 or 否,
			// from the checkbox.
			checkBoxXz.setChecked(bundle.getString("RecMrdz").equals("是"));
		}
		// For a new address this shows just two spaces, since all three parts start empty.
		editTextPca.setText(strProvince + " " + strCity + " " + strArea);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Name, phone and address are read from the boxes again after the save succeeds;
				// the region comes from the fields.
				case 1:
					Intent intent = new Intent();
					intent.putExtra("Name", editTextSjname.getText().toString());
					intent.putExtra("Phone", editTextSjphone.getText().toString());
					intent.putExtra("Province", strProvince);
					intent.putExtra("City", strCity);
					intent.putExtra("Area", strArea);
					intent.putExtra("Address", editTextSjaddress.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 2:
					showMsg(msg.obj.toString());
					break;
				case 3:
					showMsg("保存时出现错误!");
					break;
				}
				super.handleMessage(msg);
			}
		};

		ImageButton imageButtonLeft = (ImageButton) findViewById(R.id.imageButtonLeft);
		imageButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button buttonSelPca = (Button) findViewById(R.id.buttonSelPca);
		buttonSelPca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetShdzActivity.this, SelPcaActivity.class);
				// Request code 101 is the one onActivityResult checks before reading the picked
				// region.
				startActivityForResult(intent, 101);
			}
		});

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checks run in the order name, phone, address. The region is never checked
				// and may be posted blank.
				if (editTextSjname.getText().toString().equals("")) {
					showMsg("收货人不能为空！");
					return;
				}
				if (editTextSjphone.getText().toString().equals("")) {
					showMsg("收货人电话不能为空！");
					return;
				}
				if (editTextSjaddress.getText().toString().equals("")) {
					showMsg("收货人地址不能为空！");
					return;
				}
				// The busy test comes after validation, so a rejected form never locks the button.
				if (bSave) {
					return;
				}
				bSave = true;
				save();
			}
		});
	}

	private void save() {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Built on the UI thread from the current views, then captured as final by the worker.
		params.add(new BasicNameValuePair("id", strId));
		params.add(new BasicNameValuePair("loginbh", myApp.getLoginBh()));
		params.add(new BasicNameValuePair("name", editTextSjname.getText().toString()));
		params.add(new BasicNameValuePair("phone", editTextSjphone.getText().toString()));
		params.add(new BasicNameValuePair("province", strProvince));
		params.add(new BasicNameValuePair("city", strCity));
		params.add(new BasicNameValuePair("area", strArea));
		params.add(new BasicNameValuePair("address", editTextSjaddress.getText().toString()));
		params.add(new BasicNameValuePair("mrdz", checkBoxXz.isChecked() ? "是" : "否"));
		new Thread() {
			public void run() {
				try {
					HttpPost httpPost = new HttpPost(myApp.getServerIp() + "/shdzAction!MobileSave.action");
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					bSave = false;
					// This endpoint replies with sSuccess and sMessage, unlike the house save's
					// Success and Message.
					if (json.getString("sSuccess").equals("true")) {
						mHandler.sendEmptyMessage(1);
					} else {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = json.getString("sMessage");
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					bSave = false;
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	private void showMsg(String msg) {
		new XksoftAlertDialog(this).builder().setTitle("提示").setMsg(msg).setPositiveButton("确定", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is tested first, so a cancelled picker, whose data may be null, leaves
		// the previous region unchanged.
		if (resultCode == RESULT_OK && requestCode == 101) {
			Bundle bundle = data.getExtras();
			strProvince = bundle.getString("Province");
			strCity = bundle.getString("City");
			strArea = bundle.getString("Area");
			editTextPca.setText(strProvince + " " + strCity + " " + strArea);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

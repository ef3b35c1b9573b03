/*
 * Shows one camera from the intent extras: its nickname as the title, and its id with an online or
 * offline word plus a note when the login has expired. The left button closes the screen.
 */
package com.evleno.yunlifeandroid.wl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evleno.yunlifeandroid.R;

/**
 * The screen of one camera of the route library's camera cloud, given as the extras "Device"
 * and "UserInfo": its name in the title, its id, and whether it is online and the login still
 * valid.
 */
public class PlayVideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvideo);
		Device device = (Device) getIntent().getSerializableExtra("Device");
		UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");

		((TextView) findViewById(R.id.textTitle)).setText(device.getNick());
		String status = device.getOnline() == 1 ? "在线" : "离线";
		// The expiry is in seconds and is scaled to milliseconds for the comparison; a missing
		// login counts as expired.
		if (userInfo == null || System.currentTimeMillis() >= userInfo.getExpires() * 1000) {
			status += ",登录已过期";
		}
		((TextView) findViewById(R.id.textViewStatus)).setText(device.getDid() + " " + status);
		((ImageButton) findViewById(R.id.imageButtonLeft)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Everything goes through the SipService singleton, and the caller is read once, when the screen
 * is created.
 */
package com.evleno.yunlifeandroid.freeview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evleno.yunlifeandroid.R;
import com.sipphone.sdk.SipService;

/**
 * The intercom's incoming-call screen, opened by SipService: it names the calling door, answers
 * the call, and hangs it up and closes.
 */
public class CallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);

		final TextView textTitle = (TextView) findViewById(R.id.textTitle);
		final String door = SipService.instance().getCaller();
		textTitle.setText("可视对讲来电:" + door);

		((Button) findViewById(R.id.buttonOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SipService.instance().answer();
				textTitle.setText("通话中:" + door);
				// Disabled after the first tap, so answer is sent only once.
				v.setEnabled(false);
			}
		});

		((Button) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hangUp runs before finish, whether or not the call was answered.
				SipService.instance().hangUp();
				finish();
			}
		});
	}
}

package com.evleno.yunlifeandroid.freeview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evleno.yunlifeandroid.R;

/**
 * The intercom's incoming-call screen, opened by SipService; hanging up closes it.
 */
public class CallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);

		((TextView) findViewById(R.id.textTitle)).setText("可视对讲来电");

		((Button) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

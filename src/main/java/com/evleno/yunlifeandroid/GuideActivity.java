/*
 * Stores the accepted flag as soon as the screen is created, before any button press. The button
 * then opens the login with the two extras keys set to empty strings, and finishes this screen so
 * back does not return here.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shown once, after the user accepted the agreement on the splash. It records the acceptance
 * (pref "showguide", which the splash reads) and goes on to the login with an extras Bundle.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		SharedPreferences.Editor editor = getSharedPreferences("evleno", MODE_PRIVATE).edit();
		editor.putString("showguide", "1");
		// commit writes synchronously, so the flag is on disk before the user can leave this
		// screen.
		editor.commit();

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("cn.jpush.android.ALERT", "");
				bundle.putString("cn.jpush.android.EXTRA", "");
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(GuideActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}

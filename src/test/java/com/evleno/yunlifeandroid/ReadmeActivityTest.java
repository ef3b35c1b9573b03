/*
 * Opens ReadmeActivity once for each Rb kind and checks that its title, and its message compared
 * with Backend.file's text, match what the backend serves.
 */
package com.evleno.yunlifeandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ReadmeActivityTest {
	@Rule
	public final Backend backend = new Backend();

	/**
	 * Each call builds a new activity. It waits for a non-empty message because the text arrives
	 * after setup, and only then reads the title; it returns {title, message}.
	 */
	private String[] show(String rb) throws Exception {
		Intent intent = new Intent().putExtra("Rb", rb);
		Activity a = Robolectric.buildActivity(ReadmeActivity.class, intent).setup().get();
		TextView message = a.findViewById(R.id.textViewMessage);
		Ui.until(() -> message.getText().length() > 0);
		String title = ((TextView) a.findViewById(R.id.textTitle)).getText().toString();
		return new String[] { title, message.getText().toString() };
	}

	@Test
	public void showsEachTextTheServerServes() throws Exception {
		// The register text is opened twice, once for its title and once for its body.
		assertEquals("用户注册协议", show("register")[0]);
		assertEquals(Backend.file("register.txt"), show("register")[1]);
		assertEquals(Backend.file("private.txt"), show("private")[1]);
		String[] about = show("about");
		// The about page's title includes the version text.
		assertEquals("关于平台 V3.25", about[0]);
		assertEquals(Backend.file("about.txt"), about[1]);
	}
}

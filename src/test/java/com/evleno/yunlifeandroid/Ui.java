package com.evleno.yunlifeandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Waiting in tests for what the app's worker threads hand to the main thread. */
public class Ui {
	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Taps a view and returns the message of the dialog that answers it. */
	public static String tap(Activity a, int id) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		until(() -> ShadowDialog.getLatestDialog() != before);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}
}

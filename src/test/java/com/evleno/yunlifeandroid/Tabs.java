/*
 * Hosts one tab fragment of the main screen inside a bare FragmentActivity and finds views in it
 * by the text they show. open wires a FragmentTabHost into MyApplication as MainActivity does and
 * returns the fragment's view; texts and before search that view depth first. module combines
 * them: it opens the life tab, waits for the named module, taps the view before its label and
 * returns the screen that tap started.
 */
package com.evleno.yunlifeandroid;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import android.app.Activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A tab of the main screen in tests, hosted as MainActivity hosts it. */
public class Tabs {
	/** Opens the fragment as the only tab of a FragmentTabHost that MyApplication knows; returns its view. */
	public static View open(String tag, Class<? extends Fragment> tab) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentTabHost host = new FragmentTabHost(a);
		// R.id.realtabcontent is the container the host puts its tab fragments into.
		host.setup(a, a.getSupportFragmentManager(), R.id.realtabcontent);
		host.addTab(host.newTabSpec(tag).setIndicator(tag), tab, null);
		((MyApplication) a.getApplication()).setmTabHost(host);
		// Attaching the host makes it add the tab's fragment, so the lookup below finds it with a
		// view.
		a.setContentView(host);
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The texts under v that are not empty, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// TextViews with text are collected and not searched further; ViewGroups are searched
		// child by child, depth first.
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Taps the 生活 tab's module of that name; returns the screen it starts. */
	public static <T extends Activity> T module(String name, Class<T> screen) throws Exception {
		View life = open("tabwyfw", WyfwActivity.class);
		// The modules arrive from the server, so the tap waits until the label appears.
		Ui.until(() -> texts(life.findViewById(R.id.layoutMain)).contains(name));
		before(life.findViewById(R.id.layoutMain), name).performClick();
		return Ui.next((Activity) life.getContext(), screen);
	}

	/** The view before the text view showing name under v (a tile's button, a module's button). */
	public static View before(View v, String name) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				if (c instanceof TextView && name.equals(((TextView) c).getText().toString())) {
					// The button is taken to be the sibling just before its label in the same
					// parent.
					return g.getChildAt(i - 1);
				}
				// Depth-first search: the first match in layout order wins, and null means no
				// label with that text.
				View found = before(c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

/*
 * Checks the renter's listings tab by hosting RenterHomeActivity as a fragment in a bare
 * FragmentActivity after a real login. shown flattens the visible rows into one string, and the
 * test polls that string with Ui.until, first for the seeded listings and then for the result of a
 * keyword search.
 */
package com.evleno.yunlifeandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The tab "房源" of a user without a house (RenterHomeActivity): the rental listings. */
@RunWith(RobolectricTestRunner.class)
public class RenterHomeTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own Backend rule.
	 */
	@Rule
	public final Backend backend = new Backend();

	/** The rows the list shows, each as the text of its name and price lines. */
	private static String shown(FragmentActivity host) {
		ListView list = host.findViewById(R.id.listViewZl);
		// The list carries header and footer views, so rows are read through the wrapped adapter,
		// whose count covers only the data rows.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row view on each call, so reading
			// rows here leaves the views on screen untouched.
			android.view.View row = adapter.getWrappedAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.textViewItemMc)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.textViewItemJe)).getText())
					.append(((TextView) row.findViewById(R.id.textViewItemJeType)).getText()).append(';');
		}
		return s.toString();
	}

	@Test
	public void showsTheListingsAndFindsByKeyword() throws Exception {
		Session.login("13800000031", "123456");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its views exist before the polling
		// below starts.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RenterHomeActivity()).commitNow();
		Ui.until(() -> !shown(host).isEmpty());
		assertEquals("示例新村2-1-201 1500.00元/月;示例花园1-1-102 2500.00元/月;", shown(host));

		EditText find = host.findViewById(R.id.editTextFind);
		find.setText("花园");
		// The search is fired as the keyboard's search key would fire it. The filtered list
		// arrives asynchronously, so the test polls until only the one match remains.
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Ui.until(() -> shown(host).equals("示例花园1-1-102 2500.00元/月;"));
	}
}

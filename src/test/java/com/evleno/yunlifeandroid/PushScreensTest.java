/*
 * Robolectric tests open each screen that a push leads to, passing the one extra it reads
 * (Message, Wzbh or Bh), and check what it shows once its data has loaded. open builds and sets up
 * an activity in one step. seen polls the xgdg table, so the view recorded by the rectification
 * screen can be awaited.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The screens a push opens show their item from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushScreensTest {
	@Rule
	public final Backend backend = new Backend();

	private static <T extends Activity> T open(Class<T> screen, String key, String value) {
		// Puts in the single string extra the screen reads and runs it through setup, so its views
		// can be read at once.
		return Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
	}

	/** The resident's view is recorded on the stand-in. */
	private static boolean seen(String bh) {
		try {
			// A row counts as seen only when exactly one xgdg row with this bh has a non-empty
			// rqsl; the exception is wrapped so the method can run inside Ui.until.
			return Backend.count("select count(*) from xgdg where bh=? and rqsl<>''", bh) == 1;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aPlainMessageShowsAsSent() {
		// BrowMsgActivity shows the extra as it is, with no login or backend read.
		assertEquals("物业费已出账", text(open(BrowMsgActivity.class, "Message", "物业费已出账"), R.id.textViewMessage));
	}

	@Test
	public void theGoodsShowWithTheirReviews() throws Exception {
		Session.login();
		BrowWzdaActivity a = open(BrowWzdaActivity.class, "Wzbh", "W0001");
		LinearLayout reviews = a.findViewById(R.id.layoutBuypf);
		// Review views are added to layoutBuypf only after loading, so the test waits for a child
		// before reading any text.
		Ui.until(() -> reviews.getChildCount() > 0);
		assertEquals("东北大米", text(a, R.id.textViewMc));
		assertEquals("￥49.90", text(a, R.id.textViewDj));
		assertEquals("示例社区超市", text(a, R.id.textViewSeller));
		// trim ignores spacing around the review text.
		assertEquals("米很香", ((TextView) reviews.getChildAt(0).findViewById(R.id.textViewInfo)).getText().toString().trim());
	}

	@Test
	public void aRectificationShowsAndIsMarkedSeen() throws Exception {
		Session.login();
		BrowOwnerXgdgActivity a = open(BrowOwnerXgdgActivity.class, "Bh", "X0001");
		// The status text changes once the screen has loaded.
		Ui.until(() -> text(a, R.id.textViewStatus).equals("已查看，待处理"));
		assertEquals("阳台堆放杂物，请于7日内清理", text(a, R.id.textViewXginfo));
		assertEquals("1幢1单元101室", text(a, R.id.textViewHouseMc));
		// Recording the view is a separate write, so it is polled for.
		Ui.until(() -> seen("X0001"));
	}

	@Test
	public void aNoticeShows() throws Exception {
		// A notice opens without a login.
		BrowTzggActivity a = open(BrowTzggActivity.class, "Bh", "T001");
		Ui.until(() -> text(a, R.id.textViewTitle).equals("小区停水通知"));
		assertEquals("发布单位:物业服务中心", text(a, R.id.textViewFbdw));
	}
}

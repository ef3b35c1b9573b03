/*
 * Drives the bills and complaints screens of the seeded house against the local backend, from list
 * to detail and on to payment, deletion and filing. One backend serves the whole class, so every
 * test that changes a bill or complaint restores it in finally. That keeps the three seeded bills
 * and two complaints that later tests count on. The screens load on worker threads, so checks wait
 * with Ui.until rather than asserting at once.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.row;
import static com.evleno.yunlifeandroid.Ui.rows;
import static com.evleno.yunlifeandroid.Ui.start;
import static com.evleno.yunlifeandroid.Ui.text;
import static com.evleno.yunlifeandroid.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

/** The 生活 tab's modules of a house: its property bills (物业缴费) and its complaints (投诉建议). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillsTest {
	@Rule
	public final Backend backend = new Backend();

	/** A module of the 生活 tab for the seeded owner of 1-1-101, started as the tab starts it, once its list shows n rows. */
	private static <T extends Activity> T module(Class<T> screen, String mkmc, String adbh, int n) throws Exception {
		// The module needs a logged-in owner.
		Session.login();
		// Mkmc becomes the title and Adbh names the module, as the 生活 tab passes them.
		T a = start(screen, new Intent().putExtra("Mkmc", mkmc).putExtra("Adbh", adbh));
		// The list loads on a worker thread; waiting for n rows also checks the count.
		Ui.until(() -> rows(a) == n);
		assertEquals(mkmc, text(a, R.id.textTitle));
		return a;
	}

	/** Taps the list's row (from 0) and starts the screen it opens. */
	private static <T extends Activity> T open(Activity a, int i, Class<T> screen) {
		ListView list = a.findViewById(R.id.listViewZl);
		// Position 0 of the list is not a row, so row i sits at position i+1; the same offset
		// shows below, where adapter item 1 is the first bill.
		list.performItemClick(row(a, i), i + 1, i + 1);
		return next(a, screen);
	}

	private static SfdgActivity bills() throws Exception {
		// The house's three seeded bills.
		return module(SfdgActivity.class, "物业缴费", "AD18", 3);
	}

	@Test
	public void theHousesBillsAreListedAndOneOpens() throws Exception {
		SfdgActivity a = bills();
		// newest first: the water bill, unpaid
		assertEquals("水费", text(row(a, 0), R.id.textViewItemTitle));
		assertEquals("起止表数:1200 至 1215\r\n数量:15 吨\r\n单价:3.50 元/吨\r\n金额:52.50元", text(row(a, 0), R.id.textViewItemMessage));
		assertEquals("通知日期:2024-06-05", text(row(a, 0), R.id.textViewItemAuthor));
		// Row 2 is the paid repair bill; row 1, the property bill, is opened below.
		assertEquals("维修费", text(row(a, 2), R.id.textViewItemTitle));
		assertEquals("日期:2024-05-20\r\n维修单号:BX0001\r\n金额:80.00元", text(row(a, 2), R.id.textViewItemMessage));

		BrowSfdgActivity b = open(a, 1, BrowSfdgActivity.class);
		assertEquals("物业缴费", text(b, R.id.textTitle));
		assertEquals("物业费", text(b, R.id.textViewTitle));
		assertEquals("通知日期:2024-06-01", text(b, R.id.textViewRq));
		assertTrue(text(b, R.id.textViewInfo).startsWith("起止日期:2024-07-01 至  2024-09-30\r\n月数:3\r\n面积:89 平方"));
		// An unpaid bill shows the pay section and hides delete.
		assertEquals(View.VISIBLE, b.findViewById(R.id.layoutFk).getVisibility());
		assertEquals("an unpaid bill is not deleted", View.INVISIBLE, b.findViewById(R.id.imageButtonRight).getVisibility());
	}

	@Test
	public void anUnpaidBillIsPaidOnThePaymentScreen() throws Exception {
		SfdgActivity a = bills();
		BrowSfdgActivity b = open(a, 0, BrowSfdgActivity.class);
		b.findViewById(R.id.buttonFk).performClick();
		// Paying starts PayActivity for a result, with request code 101 and the order's kind,
		// number and amount.
		IntentForResult pay = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(101, pay.requestCode);
		assertEquals("SFDG F0001 52.50", pay.intent.getStringExtra("OrderRb") + " " + pay.intent.getStringExtra("OrderBh") + " "
				+ pay.intent.getStringExtra("OrderJe"));

		// The screen is started here from the recorded intent, since Robolectric only records it.
		PayActivity p = start(PayActivity.class, pay.intent);
		try {
			// Alipay answers unpaid: the bill stays unpaid
			p.findViewById(R.id.buttonZfb).performClick();
			Ui.until(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("", Backend.row("select manjz from sfdg where bh='F0001'").get("manjz"));
			// From now on the PayTask used here reports paid, so the next click completes the
			// payment.
			PayTask.setPaid(true);
			p.findViewById(R.id.buttonZfb).performClick();
			Ui.until(p::isFinishing);
			// The bill records the channel it was paid by.
			assertEquals("支付宝", Backend.row("select manjz from sfdg where bh='F0001'").get("manjz"));

			// the payment screen reports the bill paid, the list shows it so, and so does the list reloaded
			back(b, p);
			back(a, b);
			@SuppressWarnings("unchecked")
			Map<String, Object> paid = (Map<String, Object>) ((ListView) a.findViewById(R.id.listViewZl)).getAdapter().getItem(1);
			Ui.until(() -> Integer.valueOf(R.drawable.sfdglogoyjz).equals(paid.get("logo")));
			assertEquals("13800000001", paid.get("manjz"));
			// A new list built from the same intent reloads from the backend, and the bill now
			// opens without the pay section.
			SfdgActivity again = start(SfdgActivity.class, a.getIntent());
			Ui.until(() -> rows(again) == 3);
			assertEquals(View.GONE, open(again, 0, BrowSfdgActivity.class).findViewById(R.id.layoutFk).getVisibility());
		} finally {
			// Makes the bill unpaid again and removes the payment, so other tests find the seeded
			// state.
			PayTask.setPaid(false);
			Backend.update("update sfdg set manjz='' where bh='F0001'");
			Backend.update("delete from payment where outtradeno='WF0001'");
		}
	}

	@Test
	public void aPaidBillIsDeleted() throws Exception {
		SfdgActivity a = bills();
		try {
			BrowSfdgActivity b = open(a, 2, BrowSfdgActivity.class);
			// A paid bill has no pay section and can be deleted.
			assertEquals(View.GONE, b.findViewById(R.id.layoutFk).getVisibility());
			b.findViewById(R.id.imageButtonRight).performClick();
			back(a, b);
			Ui.until(() -> rows(a) == 2);
			// Deletion only flags the row, and finally clears the flag.
			until(() -> "是".equals(Backend.row("select flagdel from sfdg where bh='F0003'").get("flagdel")));
		} finally {
			Backend.update("update sfdg set flagdel='' where bh='F0003'");
		}
	}

	private static TsdgActivity complaints(int n) throws Exception {
		// The house's two seeded complaints.
		return module(TsdgActivity.class, "投诉建议", "AD19", n);
	}

	@Test
	public void aComplaintOpensWithItsAcceptanceAndFeedback() throws Exception {
		TsdgActivity a = complaints(2);
		assertEquals("楼道堆放杂物", text(row(a, 0), R.id.textViewItemMessage));
		// Newest first, so row 0 is the complaint still pending.
		assertEquals("待受理", text(row(a, 0), R.id.textViewItemStatus));
		BrowTsdgActivity b = open(a, 1, BrowTsdgActivity.class);
		// The detail loads asynchronously, and the feedback text arrives last.
		Ui.until(() -> text(b, R.id.textViewFkinfo).length() > 0);
		assertEquals("TS0001 已处理 小区东门路灯不亮", text(b, R.id.textViewBh) + " " + text(b, R.id.textViewStatus) + " "
				+ text(b, R.id.textViewTsinfo));
		assertEquals("受理人:物业客服", text(b, R.id.textViewMansl));
		// A handled complaint shows both its acceptance and feedback sections.
		assertEquals(View.VISIBLE, b.findViewById(R.id.layoutSl).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.layoutFk).getVisibility());
		assertEquals("反馈员工:工程部", text(b, R.id.textViewManfk));
		assertEquals("    路灯已更换，恢复照明。", text(b, R.id.textViewFkinfo));
	}

	@Test
	public void aComplaintIsFiledAndAnEmptyOneIsNot() throws Exception {
		TsdgActivity a = complaints(2);
		try {
			a.findViewById(R.id.imageButtonRight).performClick();
			SetTsdgActivity s = next(a, SetTsdgActivity.class);
			// Empty text is refused before anything is sent.
			assertEquals("投诉内容不能为空", Ui.tap(s, R.id.buttonOk));
			((EditText) s.findViewById(R.id.editTextInfo)).setText("电梯经常停运");
			assertEquals("投诉已提交，物业会尽快处理!", Ui.tap(s, R.id.buttonOk));
			// Closing the success dialog returns to the list, which then shows three complaints.
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
			back(a, s);
			Ui.until(() -> rows(a) == 3);
			// The filed complaint carries the house's plot, the house and the account, and starts
			// as pending.
			Map<String, Object> filed = Backend.row("select plotbh, housebh, loginbh, status from tsdg where tsinfo='电梯经常停运'");
			assertEquals("100001 1-1-101 13800000001 待受理", filed.get("plotbh") + " " + filed.get("housebh") + " " + filed.get("loginbh")
					+ " " + filed.get("status"));
		} finally {
			// Removes the complaint so that later tests again see two.
			Backend.update("delete from tsdg where tsinfo='电梯经常停运'");
		}
	}

	@Test
	public void aComplaintIsDeleted() throws Exception {
		TsdgActivity a = complaints(2);
		try {
			BrowTsdgActivity b = open(a, 0, BrowTsdgActivity.class);
			// Waits for row 0's detail to load before deleting.
			Ui.until(() -> text(b, R.id.textViewBh).equals("TS0002"));
			// Delete asks for confirmation first.
			assertEquals("确认删除吗?", Ui.tap(b, R.id.imageButtonRight));
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
			back(a, b);
			Ui.until(() -> rows(a) == 1);
			until(() -> "是".equals(Backend.row("select flagdel from tsdg where bh='TS0002'").get("flagdel")));
		} finally {
			Backend.update("update tsdg set flagdel='' where bh='TS0002'");
		}
	}

	@Test
	public void aComplaintsPhotoOpensFullSize() throws Exception {
		BrowTsdgActivity b = open(complaints(2), 1, BrowTsdgActivity.class);
		ImageView photo = b.findViewById(R.id.imagePhoto);
		// Both the detail and its photo must load before the photo can be opened.
		Ui.until(() -> text(b, R.id.textViewBh).equals("TS0001") && photo.getDrawable() != null);
		photo.performClick();
		BrowPhotoActivity full = next(b, BrowPhotoActivity.class);
		// The full-size screen gets the photo's path on the server and loads the photo itself.
		assertEquals("/tsdgfj/ts0001.png", full.getIntent().getStringExtra("PhotoFile"));
		ImageView shown = full.findViewById(R.id.imagePhoto);
		Ui.until(() -> shown.getDrawable() != null);
	}
}

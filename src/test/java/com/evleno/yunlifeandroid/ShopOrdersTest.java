/*
 * Tests one shop order line reached from the user's order list: its detail screen, courier
 * tracking, receipt confirmation, a refund request, a review, and confirming receipt from the
 * list. Each test logs in as the same account and opens the list through orders(). open() then
 * finds the goods line of an order number and waits for its detail to load. Tests that change
 * server rows clear those fields again in finally blocks, so D0101 and D0103 keep their
 * unreceived, unrefunded state for the other tests.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.start;
import static com.evleno.yunlifeandroid.Ui.text;
import static com.evleno.yunlifeandroid.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

/** A shop order's line from "我的订单": its detail, the courier's steps, receipt, refund and review. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrdersTest {
	@Rule
	public final Backend backend = new Backend();

	/**
	 * Fixed once when the class loads; server dates written during a test are compared with it.
	 */
	private static final String TODAY = LocalDate.now().toString();

	/** 13800000002's orders, as the "我的" tab opens them, once they show. */
	private static XsdgActivity orders() throws Exception {
		Session.login("13800000002", "123456");
		XsdgActivity a = start(XsdgActivity.class, new Intent());
		ListView list = a.findViewById(R.id.listViewZl);
		// The header and footer are left out by counting the wrapped adapter, so this waits for at
		// least one real order row.
		Ui.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		return a;
	}

	/** Taps the goods line of the order and opens its detail, once it shows. */
	@SuppressWarnings("unchecked")
	private static BrowXsdgActivity open(XsdgActivity orders, String bh) throws Exception {
		ListView list = orders.findViewById(R.id.listViewZl);
		// Positions 1 to count - 2 skip the header and the footer.
		for (int i = 1; i < list.getCount() - 1; i++) {
			Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(i);
			// An order can have several rows, and only the one whose xsdg value is "0" with a
			// matching number is tapped.
			if ("0".equals(row.get("xsdg")) && bh.equals(row.get("bh"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				BrowXsdgActivity a = next(orders, BrowXsdgActivity.class);
				Ui.until(() -> text(a, R.id.textViewBh).equals(bh));
				return a;
			}
		}
		// Fails the test when the loaded list has no goods line for that order.
		throw new AssertionError("no line of " + bh);
	}

	@Test
	public void aLineShowsItsOrderAndTheCouriersSteps() throws Exception {
		BrowXsdgActivity a = open(orders(), "D0101");
		assertEquals("东北大米", text(a, R.id.textViewTitle));
		// The price 49.90 times the quantity 2 gives the total of ￥99.80 shown below.
		assertEquals("49.90", text(a, R.id.textViewDj));
		assertEquals("2", text(a, R.id.textViewSl));
		assertEquals("￥99.80", text(a, R.id.textViewJe));
		assertEquals("智慧家园2幢1单元301室", text(a, R.id.textViewSjaddress));
		assertEquals("2024-06-02", text(a, R.id.textViewRqkd));
		// sent, not yet received: no refund section, no review
		assertEquals(View.GONE, a.findViewById(R.id.layoutTk).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.buttonBuypf).getVisibility());
		assertEquals("申请退款", text(a, R.id.buttonSqtk));

		a.findViewById(R.id.buttonKdcx).performClick();
		ExpressActivity e = next(a, ExpressActivity.class);
		ListView steps = e.findViewById(R.id.listViewZl);
		// Waits for three courier steps. Position 1, just after the header, holds the newest step.
		Ui.until(() -> ((HeaderViewListAdapter) steps.getAdapter()).getWrappedAdapter().getCount() == 3);
		assertEquals("快递公司:示例快递", text(e, R.id.textViewKdgs));
		assertEquals("快递单号:K0101", text(e, R.id.textViewKdbh));
		View newest = steps.getAdapter().getView(1, null, steps);
		assertEquals("派送中", ((TextView) newest.findViewById(R.id.textViewItemStatus)).getText().toString());
		assertEquals("2024-06-03 08:30:00", ((TextView) newest.findViewById(R.id.textViewItemRq)).getText().toString());
	}

	@Test
	public void receiptIsConfirmedFromTheDetail() throws Exception {
		XsdgActivity orders = orders();
		BrowXsdgActivity a = open(orders, "D0101");
		try {
			// Tapping shows the confirmation dialog, and its message is returned.
			assertEquals("确定收货吗?", Ui.tap(a, R.id.buttonDgjs));
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
			back(orders, a);
			// the server marks the goods received, then the order
			until(() -> Backend.row("select rqjs from xsdg where bh='D0101'").get("rqjs").toString().startsWith(TODAY));
			assertTrue(Backend.row("select rqjs from xsmx where orderbh='D0101'").get("rqjs").toString().startsWith(TODAY));
		} finally {
			// Clears the receipt dates so D0101 counts as unreceived again.
			Backend.update("update xsmx set rqjs='' where orderbh='D0101'");
			Backend.update("update xsdg set rqjs='' where bh='D0101'");
		}
	}

	@Test
	public void aRefundIsAskedWithItsReasonAndAnEmptyReasonIsRefused() throws Exception {
		XsdgActivity orders = orders();
		BrowXsdgActivity a = open(orders, "D0101");
		try {
			a.findViewById(R.id.buttonSqtk).performClick();
			back(orders, a);
			SetSqtkActivity s = next(orders, SetSqtkActivity.class);
			assertEquals("退款原因", text(s, R.id.textTitle));
			assertEquals("退款原因不能为空", Ui.tap(s, R.id.buttonOk));
			// the reason is picked from the refund reasons
			s.findViewById(R.id.buttonTkbz).performClick();
			SelDictActivity pick = next(s, SelDictActivity.class);
			ListView reasons = pick.findViewById(R.id.listViewZl);
			Ui.until(() -> ((HeaderViewListAdapter) reasons.getAdapter()).getWrappedAdapter().getCount() == 3);
			// Position 2 is the second reason after the header.
			reasons.performItemClick(reasons.getAdapter().getView(2, null, reasons), 2, 2);
			back(s, pick);
			assertEquals("商品质量问题", text(s, R.id.editTextInfo));
			assertEquals("申请已提交，请等待商家处理", Ui.tap(s, R.id.buttonOk));
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
			back(orders, s);
			Map<String, Object> line = Backend.row("select tksqrq, tksqbz from xsmx where orderbh='D0101'");
			// The request date and the reason are written to the order line as well as to the
			// order.
			assertEquals(TODAY + " 商品质量问题", line.get("tksqrq") + " " + line.get("tksqbz"));
			assertEquals(TODAY, Backend.row("select tksqrq from xsdg where bh='D0101'").get("tksqrq"));
			// the detail now shows the request and offers no second one
			BrowXsdgActivity again = open(orders, "D0101");
			assertEquals(View.VISIBLE, again.findViewById(R.id.layoutTk).getVisibility());
			assertEquals("商品质量问题", text(again, R.id.textViewTksqbz));
			// Once a request exists, the detail shows it and hides the request button.
			assertEquals(View.GONE, again.findViewById(R.id.buttonSqtk).getVisibility());
		} finally {
			Backend.update("update xsmx set tksqrq='', tksqbz='' where orderbh='D0101'");
			Backend.update("update xsdg set tksqrq='' where bh='D0101'");
		}
	}

	@Test
	public void aSettledLineIsReviewed() throws Exception {
		XsdgActivity orders = orders();
		BrowXsdgActivity a = open(orders, "D0102");
		// D0102 is already received, so no receipt button is shown, and the refund button offers a
		// return instead.
		assertEquals(View.GONE, a.findViewById(R.id.buttonDgjs).getVisibility());
		assertEquals("申请退货", text(a, R.id.buttonSqtk));
		a.findViewById(R.id.buttonBuypf).performClick();
		back(orders, a);
		SetBuypfActivity b = next(orders, SetBuypfActivity.class);
		((EditText) b.findViewById(R.id.editTextInfo)).setText("米很新鲜");
		RadioGroup rating = b.findViewById(R.id.radioGroupPfjg);
		// The second radio button gives the rating stored as 中评 in the check below.
		rating.getChildAt(1).performClick();
		assertEquals("评论成功，谢谢您的评价", Ui.tap(b, R.id.buttonOk));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		back(orders, b);
		assertEquals(1, Backend.count("select count(*) from buypf where wzbh='W0001' and buyer='小王' and info='米很新鲜' and pfjg='中评'"));
		assertEquals(TODAY, Backend.row("select rqpf from xsmx where orderbh='D0102'").get("rqpf"));
		assertEquals(TODAY, Backend.row("select rqpf from xsdg where bh='D0102'").get("rqpf"));
	}

	@Test
	public void aDeliveredOrderWaitsForItsReceiptToBeConfirmed() throws Exception {
		XsdgActivity orders = orders();
		try {
			orders.findViewById(R.id.menuDgjs).performClick();
			// The receipt filter leaves two rows, with D0103 at index 1.
			Ui.until(() -> orders.listItem.size() == 2 && "D0103".equals(orders.listItem.get(1).get("bh")));
			View line = Ui.row(orders, 1);
			assertEquals(View.VISIBLE, line.findViewById(R.id.ButtonDgjs).getVisibility());
			line.findViewById(R.id.ButtonDgjs).performClick();
			assertEquals("确定收货吗?", Ui.message());
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
			until(() -> Backend.row("select rqjs from xsdg where bh='D0103'").get("rqjs").toString().startsWith(TODAY));
		} finally {
			Backend.update("update xsmx set rqjs='' where orderbh='D0103'");
			// Restores the delivered status together with the empty receipt date, so the filter
			// finds D0103 again in the next run.
			Backend.update("update xsdg set rqjs='', status='已送达' where bh='D0103'");
		}
	}
}

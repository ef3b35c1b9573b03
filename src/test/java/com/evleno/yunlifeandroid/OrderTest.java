/*
 * Robolectric tests drive the ordering flow from the cart to payment and on to the order and
 * address lists. Each test logs a user in through Session, fills the phone's cart table through
 * ShopTest.cart(), starts OrderActivity, PayActivity, XsdgActivity or ShdzActivity, and clicks
 * their views. It then checks both what the screens show and the rows that Backend.row and
 * Backend.count read back. Screen data and server replies arrive asynchronously, so every check
 * that depends on them polls with Ui.until instead of asserting at once. PayTask.setPaid and
 * WXAPIFactory.setPaid decide how the payment calls answer, and each is reset in a finally block
 * so a paid answer can't carry into the next test.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.message;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.row;
import static com.evleno.yunlifeandroid.Ui.rows;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.alipay.sdk.app.PayTask;
import com.evleno.yunlifeandroid.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.PopupWindow;

/** Orders: confirming the cart's goods, paying, my orders, delivery addresses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest {
	/**
	 * JUnit applies this rule around every test, and the static Backend.row, count and update
	 * calls below are made while it is active.
	 */
	@Rule
	public final Backend backend = new Backend();

	/** The stand-in's row, read while waiting. */
	private static Map<String, Object> stored(String sql, Object... args) {
		// Backend.row declares a checked exception, and the Ui.until conditions that call this
		// method can't throw one, so the exception is rethrown unchecked.
		try {
			return Backend.row(sql, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Does the same wrapping for Backend.count, so a value can be polled inside a Ui.until
	 * condition.
	 */
	private static int counted(String sql, Object... args) {
		try {
			return Backend.count(sql, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts the goods (wzbh, quantity) in the phone's cart, selected for the order. */
	private static void inCart(String... goods) {
		// Goods come in pairs of (wzbh, quantity), so an odd number of arguments fails at goods[i
		// + 1]. Every row goes to seller S0001 with xz=1, the flag that the first test's final
		// query treats as selected.
		SQLiteDatabase db = ShopTest.cart();
		// Emptying the cart first means the order holds only the goods passed here.
		db.execSQL("delete from cart");
		for (int i = 0; i < goods.length; i += 2) {
			db.execSQL("insert into cart (sellerbh, sellermc, wzbh, wzmc, gg, dw, sl, dj, je, xz, photo, sx_1, sx_2, qsje, yfje)"
					+ " values ('S0001', '', ?, '', '', '', ?, 0, 0, 1, '', '', '', 0, 0)", new Object[] { goods[i], goods[i + 1] });
		}
		// Only this handle is closed; callers that need the cart again open their own through
		// ShopTest.cart().
		db.close();
	}

	/** The order screen as the cart starts it, once it shows its total. */
	private static OrderActivity order(String total) throws Exception {
		// An empty extras Bundle is how the cart starts the screen, unlike the Tgdg extras of the
		// group-buy test. If the total never matches, the failure comes from Ui.until, not from an
		// assertion.
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtras(new Bundle())).setup().get();
		Ui.until(() -> text(a, R.id.textSumAmount).equals(total));
		return a;
	}

	@Test
	public void theCartsGoodsAreOrderedToAChosenAddressWithARemarkThenPaid() throws Exception {
		Session.login();
		// Two lines: one of W0001 and two of W0009. 49.90 + 15.80 = 65.70 for goods, and 65.70 +
		// 10.00 = 75.70.
		inCart("W0001", "1", "W0009", "2");
		// 49.90 + 2 x 7.90, under the seller's 99.00 for free delivery: 10.00 more
		OrderActivity a = order("￥75.70");

		// imageViewMore opens the address picker, and next() returns the activity started from a.
		a.findViewById(R.id.imageViewMore).performClick();
		SelDzActivity pick = next(a, SelDzActivity.class);
		// The user has two addresses, so the picker is read only once both rows are listed.
		Ui.until(() -> rows(pick) == 2);
		// Picks the row by its address text, so the test doesn't depend on the order in which the
		// two rows come back.
		for (int i = 0; i < 2; i++) {
			if (pick.listItem.get(i).get("address").equals("示例大厦8楼")) {
				row(pick, i).findViewById(R.id.radioXz).performClick();
			}
		}
		// buttonOk returns the ticked address, and back() delivers pick's result to a, which then
		// shows it in the header.
		pick.findViewById(R.id.buttonOk).performClick();
		back(a, pick);
		assertEquals("示例大厦8楼", text(a, R.id.textViewSjaddress));

		// the seller's footer row takes the remark
		for (int i = 0; i < a.listItem.size(); i++) {
			// Rows with groupflag "2" are the sellers' footers. The remark is typed into
			// editTextBz of the view the adapter builds for that position.
			if ("2".equals(a.listItem.get(i).get("groupflag"))) {
				((EditText) a.listItemAdapter.getView(i, null, a.listViewZl).findViewById(R.id.editTextBz)).setText("请放门口");
			}
		}
		// Buying saves the order and then starts PayActivity. The started activity is polled for
		// because saving needs a server reply first.
		a.findViewById(R.id.buttonBuy).performClick();
		// A one-element array lets the lambda hand out the intent it found.
		Intent[] pay = new Intent[1];
		Ui.until(() -> (pay[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
		// OrderRb "XSDG" names the order table, and OrderJe carries the total as a plain number
		// without the ￥ sign.
		assertEquals("XSDG", pay[0].getStringExtra("OrderRb"));
		assertEquals("75.70", pay[0].getStringExtra("OrderJe"));
		// OrderBh is the bh of the new xsdg row, so the saved order is read back through it.
		Map<String, Object> saved = Backend.row("select * from xsdg where bh=?", pay[0].getStringExtra("OrderBh"));
		// The saved order has the chosen address and the remark, and pay is still 否 because no
		// payment has been made yet.
		assertEquals("13800000001 示例大厦8楼 请放门口 否 75.70", saved.get("buyerbh") + " " + saved.get("sjaddress") + " "
				+ saved.get("bz") + " " + saved.get("pay") + " " + saved.get("amount"));
		// Each cart line becomes one xsmx row of the order, so two lines give two rows.
		assertEquals(2, Backend.count("select count(*) from xsmx where orderbh=?", saved.get("bh")));
		// The order screen closes once it hands over to payment.
		assertTrue(a.isFinishing());
		// The ordered goods leave the cart, so no rows with xz=1 remain.
		SQLiteDatabase db = ShopTest.cart();
		Cursor left = db.rawQuery("select id from cart where xz=1", null);
		assertEquals(0, left.getCount());
		left.close();
		db.close();
	}

	@Test
	public void theOrderGoesToTheUsersDefaultAddress() throws Exception {
		Session.login();
		inCart("W0002", "1");
		// Nothing is picked here, so the header must already show the user's default address.
		OrderActivity a = order("￥79.00");
		assertEquals("张三 13800000001 示例花园1幢1单元101室", text(a, R.id.textViewSjname) + " " + text(a, R.id.textViewSjphone) + " "
				+ text(a, R.id.textViewSjaddress));
	}

	@Test
	public void aGroupBuyOrderJoinsTheGroupAtItsPrice() throws Exception {
		Session.login();
		inCart("W0013", "1");
		// Tgdg "是" together with TgdgBh makes the order join group T0001, which changes the price
		// (88.00 + 10.00 delivery = 98.00).
		Intent join = new Intent().putExtra("Tgdg", "是").putExtra("TgdgBh", "T0001");
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, join).setup().get();
		// the group price 88.00, and delivery
		Ui.until(() -> text(a, R.id.textSumAmount).equals("￥98.00"));
		a.findViewById(R.id.buttonBuy).performClick();
		Intent[] pay = new Intent[1];
		Ui.until(() -> (pay[0] = shadowOf(a).getNextStartedActivity()) != null);
		// The saved order points at the group, and the group's status is read back with it.
		Map<String, Object> saved = Backend.row("select tgdbh, tgdstatus from xsdg where bh=?", pay[0].getStringExtra("OrderBh"));
		assertEquals("T0001 进行", saved.get("tgdbh") + " " + saved.get("tgdstatus"));
		// Two tgmx rows for T0001 after this order means the order was added to the group.
		assertEquals(2, Backend.count("select count(*) from tgmx where tgdbh='T0001'"));
	}

	@Test
	public void withoutAnAddressTheOrderAsksForOneAndThePickerForAChoice() throws Exception {
		// This user has no address yet, so buying must first ask for one.
		Session.login("13800000031", "123456");
		inCart("W0001", "1");
		// 49.90 is under the 99.00 free-delivery line, so 10.00 is added: 59.90.
		OrderActivity a = order("￥59.90");
		// With no address, buying opens SetShdzActivity in add mode instead of saving an order.
		a.findViewById(R.id.buttonBuy).performClick();
		SetShdzActivity edit = next(a, SetShdzActivity.class);
		assertEquals("新增收货地址", text(edit, R.id.textTitle));
		// Ui.tap returns the message shown when OK is tapped with the fields still empty.
		assertEquals("收货人不能为空！", Ui.tap(edit, R.id.buttonOk));
		((EditText) edit.findViewById(R.id.editTextSjname)).setText("赵六");
		((EditText) edit.findViewById(R.id.editTextSjphone)).setText("13800000031");
		((EditText) edit.findViewById(R.id.editTextSjaddress)).setText("示例新村3幢");
		edit.findViewById(R.id.buttonOk).performClick();
		// The edit screen closes only after the save has been answered, so the test waits for it
		// before returning.
		Ui.until(edit::isFinishing);
		back(a, edit);
		assertEquals("赵六", text(a, R.id.textViewSjname));
		assertEquals("示例新村3幢", text(a, R.id.textViewSjaddress));
		// The new address is stored for the user, not only shown on the order screen.
		assertEquals(1, Backend.count("select count(*) from shdz where userbh='13800000031' and address='示例新村3幢'"));

		// the address picker returns nothing until an address is ticked
		a.findViewById(R.id.imageViewMore).performClick();
		SelDzActivity pick = next(a, SelDzActivity.class);
		// The picker lists the single new address, which is not ticked.
		Ui.until(() -> rows(pick) == 1);
		pick.findViewById(R.id.buttonOk).performClick();
		assertEquals("请先选择项目", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the "请先选择项目" alert the picker stays open, so the order screen gets no result.
		assertTrue(!pick.isFinishing());
	}

	/** The payment of an order as my orders start it. */
	private static PayActivity pay(String bh, String je) throws Exception {
		// Carries the extras that my orders passes: the order table, bh, amount and seller. The
		// method returns only once textViewCredit is filled, the sign that the screen's data has
		// arrived.
		Intent intent = new Intent().putExtra("OrderRb", "XSDG").putExtra("OrderBh", bh).putExtra("OrderJe", je).putExtra("SellerBh", "S0001");
		PayActivity a = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		Ui.until(() -> text(a, R.id.textViewCredit).length() > 0);
		return a;
	}

	private static String paid(String bh) throws Exception {
		// Returns the pay flag of order bh, which is "否" until the order is paid and "是" after.
		return (String) Backend.row("select pay from xsdg where bh=?", bh).get("pay");
	}

	@Test
	public void coinsPayPartAndAlipayTheRestOnceItAnswersPaid() throws Exception {
		// This user holds coins, which the coin dialog offers to spend.
		Session.login("13800000012", "123456");
		PayActivity a = pay("P0001", "59.90");
		assertEquals("5个", text(a, R.id.textViewCredit));
		// all the coins, worth 0.01 a hundred, pay less than half
		int gold = Backend.count("select gold from mwuser where bh='13800000012'");
		// The coin dialog opens with the whole balance already filled in.
		a.findViewById(R.id.buttonPaycredit).performClick();
		Dialog coins = ShadowDialog.getLatestDialog();
		assertEquals(String.valueOf(gold), ((EditText) coins.findViewById(R.id.editSl)).getText().toString());
		coins.findViewById(R.id.btnOk).performClick();
		assertEquals("0.02", text(a, R.id.textViewPaycreditje));
		// The coins cover 0.02, so the rest to pay is 59.90 − 0.02 = 59.88.
		assertEquals("59.88", text(a, R.id.textViewPayje));

		// The finally block always puts PayTask back to unpaid, even if an assertion fails
		// halfway.
		try {
			// PayTask still answers unpaid, so the screen shows the cancelled toast and leaves the
			// order at 否.
			a.findViewById(R.id.buttonZfb).performClick();
			Ui.until(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("否", paid("P0001"));

			// With a paid answer, the same button completes the payment and the screen finishes.
			PayTask.setPaid(true);
			a.findViewById(R.id.buttonZfb).performClick();
			Ui.until(a::isFinishing);
		} finally {
			PayTask.setPaid(false);
		}
		// PayOk "1" is the result that the caller of PayActivity reads.
		assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("PayOk"));
		assertEquals("是", paid("P0001"));
		// The coins are taken in a separate request that can land after the screen has closed, so
		// the balance is polled until it reaches 0.
		Ui.until(() -> counted("select gold from mwuser where bh='13800000012'") == 0);
		// The order records as paycredit exactly the coins that were spent.
		assertEquals(gold, Backend.count("select paycredit from xsdg where bh='P0001'"));
	}

	@Test
	public void weChatPaysOnlyWhenItAnswersPaid() throws Exception {
		Session.login("13800000012", "123456");
		PayActivity a = pay("P0002", "79.00");
		// PayActivity uses the application's WeChat API object, so it is set here the way the main
		// screen sets it.
		MyApplication app = (MyApplication) a.getApplication();
		// as the main screen registers the app with WeChat
		app.setWzfApi(WXAPIFactory.createWXAPI(a, app.getWzfAppId()));
		try {
			// The same screen first gets an unpaid answer and then a paid one.
			for (boolean answer : new boolean[] { false, true }) {
				WXAPIFactory.setPaid(answer);
				a.findViewById(R.id.buttonWzf).performClick();
				Intent[] result = new Intent[1];
				// The entry activity is started on the application rather than on a, so it is read
				// from the application's shadow.
				Ui.until(() -> (result[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
				assertEquals(WXPayEntryActivity.class.getName(), result[0].getComponent().getClassName());
				// Setting up WXPayEntryActivity with the result intent is what passes the
				// payment's answer back to PayActivity.
				Robolectric.buildActivity(WXPayEntryActivity.class, result[0]).setup();
				if (!answer) {
					// The sleep and a condition that is already true give any late reply a chance
					// to be handled before the order is checked as still unpaid.
					Thread.sleep(1500);
					Ui.until(() -> true);
					assertTrue(!a.isFinishing());
					assertEquals("否", paid("P0002"));
				}
			}
			// Only after the paid answer does the payment screen finish.
			Ui.until(a::isFinishing);
		} finally {
			WXAPIFactory.setPaid(false);
		}
		assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("PayOk"));
		assertEquals("是", paid("P0002"));
	}

	@Test
	public void tooManyCoinsAreRefusedAndNoneTakenWithThePayment() throws Exception {
		Session.login();
		// This test inserts its own unpaid order P0003, and the finally block deletes it along
		// with any payment row, so other tests never see it.
		Backend.update("insert into xsdg (bh, buyerbh, plotbh, sellerbh, rqzd, je, yf, amount, pay, status)"
				+ " values ('P0003', '13800000001', '100001', 'S0001', '2024-05-07 10:00:00', 49.90, 10, 59.90, '否', '待付款')");
		try {
			// The balance is read before paying, so it can be compared with the balance
			// afterwards.
			int gold = Ui.gold();
			PayActivity a = pay("P0003", "59.90");
			a.findViewById(R.id.buttonPaycredit).performClick();
			Dialog coins = ShadowDialog.getLatestDialog();
			((EditText) coins.findViewById(R.id.editSl)).setText(String.valueOf(gold + 1));
			coins.findViewById(R.id.btnOk).performClick();
			// The refusal names the balance as the limit. No coins are applied, so 0.00 comes off
			// and the full 59.90 is still due.
			assertEquals("数量不能超过:" + gold, message());
			assertEquals("0.00 59.90", text(a, R.id.textViewPaycreditje) + " " + text(a, R.id.textViewPayje));

			PayTask.setPaid(true);
			a.findViewById(R.id.buttonZfb).performClick();
			Ui.until(a::isFinishing);
			// time for a request for the coins, if one went
			Thread.sleep(1500);
			// Alipay alone pays the order: pay becomes 是, paycredit stays 0 and the balance is
			// unchanged.
			assertEquals("是", paid("P0003"));
			assertEquals(0, Backend.count("select paycredit from xsdg where bh='P0003'"));
			assertEquals(gold, Ui.gold());
		} finally {
			PayTask.setPaid(false);
			// The payment row is removed too, since paying P0003 may have written one.
			Backend.update("delete from payment where bh='P0003'");
			Backend.update("delete from xsdg where bh='P0003'");
		}
	}

	/** The position in my orders of the order's row ("1") or of its first goods row ("0"). */
	private static int at(XsdgActivity a, String bh, String kind) {
		// My orders mixes order rows (xsdg "1") with their goods rows (xsdg "0"). The first row
		// whose kind and bh both match is returned, and an AssertionError is thrown if there is
		// none.
		List<java.util.HashMap<String, Object>> items = a.listItem;
		for (int i = 0; i < items.size(); i++) {
			if (kind.equals(items.get(i).get("xsdg")) && bh.equals(items.get(i).get("bh"))) {
				return i;
			}
		}
		throw new AssertionError("no row " + bh);
	}

	@Test
	public void myOrdersAreListedByStatusCancelledReceivedAndDeleted() throws Exception {
		Session.login();
		XsdgActivity a = Robolectric.buildActivity(XsdgActivity.class, new Intent()).setup().get();
		// The full list has one row per order plus one row per goods line, so its size is the sum
		// of these two counts.
		int mine = Backend.count("select count(*) from xsdg where buyerbh='13800000001'");
		int lines = Backend.count("select count(*) from xsmx m join xsdg x on x.bh=m.orderbh where x.buyerbh='13800000001'");
		Ui.until(() -> a.listItem.size() == mine + lines);
		int unpaid = Backend.count("select count(*) from xsdg where buyerbh='13800000001' and pay='否'");
		// menuPay keeps only unpaid orders. The count of order rows must equal the unpaid count,
		// and every row, goods rows included, must carry pay 否.
		a.findViewById(R.id.menuPay).performClick();
		Ui.until(() -> a.listItem.stream().filter(m -> "1".equals(m.get("xsdg"))).count() == unpaid
				&& a.listItem.stream().allMatch(m -> "否".equals(m.get("pay"))));

		// an unpaid order is paid on the payment screen
		row(a, at(a, "D0001", "1")).findViewById(R.id.buttonPayGroup).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("D0001 59.90", pay.getStringExtra("OrderBh") + " " + pay.getStringExtra("OrderJe"));

		// cancelling the unpaid order asks first
		row(a, at(a, "D0001", "1")).findViewById(R.id.buttonDelGroup).performClick();
		assertEquals("确定取消订单吗?", message());
		// Confirming the dialog sends the cancel, and the test then waits until the backend no
		// longer has the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		Ui.until(() -> stored("select id from xsdg where bh='D0001'") == null);
		// the list is read again without it before another is asked for, so the two replies can't cross
		Ui.until(() -> a.listItem.stream().noneMatch(m -> "D0001".equals(m.get("bh"))));

		// the paid one's goods are received, then the order is deleted
		a.findViewById(R.id.menuAll).performClick();
		Ui.until(() -> a.listItem.stream().noneMatch(m -> "D0001".equals(m.get("bh")))
				&& a.listItem.stream().anyMatch(m -> "D0002".equals(m.get("bh"))));
		// Receiving is done from D0002's first goods row, not from its order row.
		row(a, at(a, "D0002", "0")).findViewById(R.id.ButtonDgjs).performClick();
		assertEquals("确定收货吗?", message());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		// rqjs is empty until the goods are received, so a non-empty value on the backend means
		// the receipt was saved.
		Ui.until(() -> !"".equals(stored("select rqjs from xsdg where bh='D0002'").get("rqjs")));
		a.findViewById(R.id.menuAll).performClick();
		// The order row shows rqjs only after the list is reloaded, and only then is its delete
		// button used.
		Ui.until(() -> !"".equals(a.listItem.get(at(a, "D0002", "1")).get("rqjs")));
		// Unlike the cancel above, this delete is awaited with no dialog tapped.
		row(a, at(a, "D0002", "1")).findViewById(R.id.buttonDelGroup).performClick();
		Ui.until(() -> stored("select id from xsdg where bh='D0002'") == null);
		// and the list, read again, is without it (so no reply is still on its way when the test ends)
		Ui.until(() -> a.listItem.stream().noneMatch(m -> "D0002".equals(m.get("bh"))));
	}

	@Test
	public void addressesAreAddedEditedAndDeleted() throws Exception {
		// This user starts with no addresses, so the list holds just the one added here.
		Session.login("13800000013", "123456");
		ShdzActivity a = Robolectric.buildActivity(ShdzActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.imageButtonRight).performClick();
		// The menu is a private popupWindow field, read by reflection to reach its items.
		PopupWindow menu = ReflectionHelpers.getField(a, "popupWindow");
		menu.getContentView().findViewById(R.id.menuAdd).performClick();
		SetShdzActivity add = next(a, SetShdzActivity.class);
		((EditText) add.findViewById(R.id.editTextSjname)).setText("孙七");
		((EditText) add.findViewById(R.id.editTextSjphone)).setText("13800000013");
		((EditText) add.findViewById(R.id.editTextSjaddress)).setText("示例花园1幢1单元102室");
		add.findViewById(R.id.buttonOk).performClick();
		Ui.until(add::isFinishing);
		back(a, add);
		Ui.until(() -> rows(a) == 1);

		// a tap on the address edits it
		row(a, 0).findViewById(R.id.layoutShdz).performClick();
		SetShdzActivity edit = next(a, SetShdzActivity.class);
		assertEquals("修改收货地址", text(edit, R.id.textTitle));
		assertEquals("孙七", text(edit, R.id.editTextSjname));
		((EditText) edit.findViewById(R.id.editTextSjaddress)).setText("示例花园1幢1单元101室");
		edit.findViewById(R.id.buttonOk).performClick();
		Ui.until(edit::isFinishing);
		back(a, edit);
		// One row with the new text means the address was changed in place, not added a second
		// time.
		Ui.until(() -> rows(a) == 1 && "示例花园1幢1单元101室".equals(a.listItem.get(0).get("address")));
		assertEquals("示例花园1幢1单元101室", Backend.row("select address from shdz where userbh='13800000013'").get("address"));

		// The address is ticked before delete is chosen, so the menu has something to delete.
		row(a, 0).findViewById(R.id.radioXz).performClick();
		a.findViewById(R.id.imageButtonRight).performClick();
		menu = ReflectionHelpers.getField(a, "popupWindow");
		menu.getContentView().findViewById(R.id.menuDel).performClick();
		Ui.until(() -> rows(a) == 0);
		assertEquals(0, Backend.count("select count(*) from shdz where userbh='13800000013'"));
	}

	@Test
	public void anUntickedAddressIsNotDeleted() throws Exception {
		Session.login();
		ShdzActivity a = Robolectric.buildActivity(ShdzActivity.class, new Intent()).setup().get();
		Ui.until(() -> rows(a) == 2);
		// Two taps tick the first address and then untick it, so nothing is selected when delete
		// is chosen.
		row(a, 0).findViewById(R.id.radioXz).performClick();
		row(a, 0).findViewById(R.id.radioXz).performClick();
		a.findViewById(R.id.imageButtonRight).performClick();
		PopupWindow menu = ReflectionHelpers.getField(a, "popupWindow");
		menu.getContentView().findViewById(R.id.menuDel).performClick();
		// With no tick, delete only shows the alert: both rows remain on screen and on the
		// backend.
		assertEquals("请先选择项目", message());
		assertEquals(2, rows(a));
		assertEquals(2, Backend.count("select count(*) from shdz where userbh='13800000001'"));
	}
}

/*
 * Exercises the coin screens: the mall list with its item, order and address screens,
 * coin-for-cash requests, the balance, gold eggs, vouchers and red packets. Screens are started
 * directly after Session.login, and list rows are read by index through Ui.row and Ui.rows. Tests
 * that spend or gain coins read the balance with Ui.gold first and put it back in a finally block,
 * along with any stock, orders or requests they touched, so other tests see the fixture values.
 * Balances are checked in two places: the server's mwuser.gold and the credit cached in
 * MyApplication.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.gold;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.row;
import static com.evleno.yunlifeandroid.Ui.rows;
import static com.evleno.yunlifeandroid.Ui.start;
import static com.evleno.yunlifeandroid.Ui.text;
import static com.evleno.yunlifeandroid.Ui.type;
import static com.evleno.yunlifeandroid.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** 麦为币: the coin mall and its redemptions, coins for cash, the balance, gold eggs, vouchers and red packets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinsTest {
	@Rule
	public final Backend backend = new Backend();

	/**
	 * The account that Session.login() with no arguments logs into; the tests change its coins and
	 * restore them.
	 */
	private static final String USER = "13800000001";

	/** Taps the list's row (from 0). */
	private static void tapRow(Activity a, int i) {
		((ListView) a.findViewById(R.id.listViewZl)).performItemClick(row(a, i), i + 1, i + 1);
	}

	private static MyApplication app(Activity a) {
		return (MyApplication) a.getApplication();
	}

	/** The coin mall as the "我的" tab opens it, once it shows its goods. */
	private static ZfwzActivity mall() throws Exception {
		Session.login();
		ZfwzActivity a = start(ZfwzActivity.class, new Intent().putExtras(new android.os.Bundle()));
		int goods = Backend.count("select count(*) from zfwz");
		// Waits until every row of zfwz is shown, so the mall starts unfiltered.
		Ui.until(() -> rows(a) == goods);
		return a;
	}

	@Test
	public void theMallsGoodsAreBrowsedByCategorySearchedAndSorted() throws Exception {
		ZfwzActivity a = mall();
		// cheapest first
		assertEquals("饼干 30个麦币 已售8 库存50", text(row(a, 0), R.id.textViewItemMc) + " " + text(row(a, 0), R.id.textViewItemDj) + " "
				+ text(row(a, 0), R.id.textViewItemBuysl) + " " + text(row(a, 0), R.id.textViewItemKcsl));
		// Tapping the price sort reverses the order: the dearest item comes first and the button
		// shows a down arrow.
		a.findViewById(R.id.buttonSortDj).performClick();
		Ui.until(() -> text(row(a, 0), R.id.textViewItemMc).equals("毛巾"));
		assertEquals("价格▼", text(a, R.id.buttonSortDj));

		// 全部, 日用, 食品; 日用 shows its goods and its sub-categories
		ViewGroup categories = a.findViewById(R.id.layoutWzrb);
		// The category buttons appear only once the categories have loaded, hence the wait for
		// three; index 1 is 日用.
		Ui.until(() -> categories.getChildCount() == 3);
		categories.getChildAt(1).performClick();
		ViewGroup subs = a.findViewById(R.id.layoutSubWzrb);
		Ui.until(() -> rows(a) == 1 && Tabs.texts(subs).contains("洗护"));
		assertEquals("毛巾", text(row(a, 0), R.id.textViewItemMc));

		EditText find = a.findViewById(R.id.editTextFind);
		// An empty search is refused with a dialog; the list keeps the category's goods.
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("查询条件不能为空!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		find.setText("饼");
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search matches part of a name, so a single character finds the item.
		Ui.until(() -> rows(a) == 1 && text(row(a, 0), R.id.textViewItemMc).equals("饼干"));
	}

	@Test
	public void goodsAreRedeemedWithTheReceiversDetailsFromTheCoins() throws Exception {
		ZfwzActivity mall = mall();
		int before = gold();
		try {
			// In the default cheapest-first order, row 1 is the 50-coin item.
			tapRow(mall, 1);
			BrowZfwzActivity a = next(mall, BrowZfwzActivity.class);
			Ui.until(() -> text(a, R.id.textViewMc).equals("毛巾"));
			assertEquals("50个麦为币", text(a, R.id.textViewDj));
			assertEquals("纯棉柔软，吸水性好", text(a, R.id.textViewBz));
			// The stock shown, 20, drops to 19 after this order, as checked below.
			assertEquals("20", text(a, R.id.textViewSl));
			a.findViewById(R.id.buttonBuy).performClick();
			SetZfbuyActivity s = next(a, SetZfbuyActivity.class);
			// The order screen opens with one item's price, 50, as the amount.
			assertEquals("50", text(s, R.id.editTextJe));
			assertEquals("收货人不能为空", Ui.tap(s, R.id.buttonOk));
			// the receiver is picked from my addresses
			s.findViewById(R.id.buttonSelDz).performClick();
			SelDzActivity pick = next(s, SelDzActivity.class);
			Ui.until(() -> rows(pick) == 2);
			// The order of the two address rows depends on how they load, so the activity's
			// listItem is searched by address and that row's radio is tapped.
			for (int i = 0; i < 2; i++) {
				if (pick.listItem.get(i).get("address").equals("示例大厦8楼")) {
					row(pick, i).findViewById(R.id.radioXz).performClick();
				}
			}
			pick.findViewById(R.id.buttonOk).performClick();
			back(s, pick);
			// Picking the address fills the order's receiver name, phone and address together.
			assertEquals("张三 13800000001 示例大厦8楼", text(s, R.id.editTextSjname) + " " + text(s, R.id.editTextSjphone) + " "
					+ text(s, R.id.editTextSjaddress));
			assertEquals("兑换成功，商品将尽快发出", Ui.tap(s, R.id.buttonOk));
			// A successful order takes 50 coins both on the server and in the cached credit,
			// lowers the stock by one, and stores one order row with quantity 1 and amount 50.
			assertEquals(before - 50, gold());
			assertEquals(before - 50, app(s).getCredit());
			assertEquals(19, Backend.row("select kcsl from zfwz where bh='Z0001'").get("kcsl"));
			Map<String, Object> order = Backend.row("select sl, je, sjname, sjaddress from zfbuy where userbh=? and wzbh='Z0001'", USER);
			assertEquals("1 50 张三 示例大厦8楼", order.get("sl") + " " + order.get("je") + " " + order.get("sjname") + " " + order.get("sjaddress"));
		} finally {
			// Restores the stock, the sold count and the balance, and removes the order.
			Backend.update("delete from zfbuy where wzbh='Z0001'");
			Backend.update("update zfwz set kcsl=20, buysl=3 where bh='Z0001'");
			Backend.update("update mwuser set gold=? where bh=?", before, USER);
		}
	}

	@Test
	public void tooFewCoinsAreRefused() throws Exception {
		ZfwzActivity mall = mall();
		int before = gold();
		try {
			// Both the server balance and the cached credit are set to 40, below the 50-coin
			// price, so both the local check and the server's check see the same shortfall.
			Backend.update("update mwuser set gold=40 where bh=?", USER);
			app(mall).setCredit(40);
			// the item's screen checks the balance
			tapRow(mall, 1);
			BrowZfwzActivity a = next(mall, BrowZfwzActivity.class);
			Ui.until(() -> text(a, R.id.textViewMc).equals("毛巾"));
			assertEquals("麦为币数量不够", Ui.tap(a, R.id.buttonBuy));
			// the list's own buy button does not: the server refuses
			row(mall, 1).findViewById(R.id.imageButtonBuy).performClick();
			SetZfbuyActivity s = next(mall, SetZfbuyActivity.class);
			type(s, R.id.editTextSjname, "张三");
			type(s, R.id.editTextSjphone, "13800000001");
			type(s, R.id.editTextSjaddress, "示例花园1幢1单元101室");
			assertEquals("麦为币数量不够", Ui.tap(s, R.id.buttonOk));
			// The refused order leaves the balance at 40 and stores no order.
			assertEquals(40, gold());
			assertEquals(0, Backend.count("select count(*) from zfbuy where wzbh='Z0001'"));
		} finally {
			Backend.update("update mwuser set gold=? where bh=?", before, USER);
		}
	}

	@Test
	public void anEmptyQuantityIsRefusedAndAddOneMakesItOne() throws Exception {
		ZfwzActivity mall = mall();
		tapRow(mall, 1);
		BrowZfwzActivity a = next(mall, BrowZfwzActivity.class);
		Ui.until(() -> text(a, R.id.textViewMc).equals("毛巾"));
		// An empty quantity stops the purchase with a toast and starts no screen. Add-one on the
		// empty field then gives 1, so the empty field counts as 0.
		type(a, R.id.editSl, "");
		a.findViewById(R.id.buttonBuy).performClick();
		assertEquals("请输入正确的数量", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.buttonAddOne).performClick();
		assertEquals("1", text(a, R.id.editSl));
	}

	@Test
	public void theRedemptionsAreListedAndOneOpens() throws Exception {
		ZfwzActivity mall = mall();
		mall.findViewById(R.id.imageButtonRight).performClick();
		ZfbuyActivity a = next(mall, ZfbuyActivity.class);
		Ui.until(() -> rows(a) == 1);
		// The fixture holds one shipped redemption; its detail shows the order number, amount,
		// receiver, courier and tracking number.
		assertEquals("饼干 已发货", text(row(a, 0), R.id.textViewItemWzmc) + " " + text(row(a, 0), R.id.textViewItemStatus));
		tapRow(a, 0);
		BrowZfbuyActivity b = next(a, BrowZfbuyActivity.class);
		assertEquals("ZF000001 30 张三 示例快递 K0201", text(b, R.id.textViewBh) + " " + text(b, R.id.textViewJe) + " "
				+ text(b, R.id.textViewSjname) + " " + text(b, R.id.textViewKdgs) + " " + text(b, R.id.textViewKdbh));
	}

	/** Opens the exchange list's top-right menu and taps one of its entries. */
	private static void menu(ZfsqActivity a, int entry) {
		a.findViewById(R.id.imageButtonRight).performClick();
		// popupWindow is the activity's menu field, so its entries are found in its content view
		// and clicked directly.
		a.popupWindow.getContentView().findViewById(entry).performClick();
	}

	@Test
	public void coinsAreExchangedForCashAndARequestIsWithdrawn() throws Exception {
		Session.login();
		int before = gold();
		ZfsqActivity a = start(ZfsqActivity.class, new Intent().putExtra("Mkmc", "麦为币兑现").putExtra("Adbh", ""));
		Ui.until(() -> rows(a) == 1);
		// The fixture's only request is already paid, which is why deleting it is refused below.
		assertEquals("付款:是", text(row(a, 0), R.id.textViewItemStatus));
		try {
			menu(a, R.id.menuAdd);
			SetZfsqActivity s = next(a, SetZfsqActivity.class);
			Ui.until(() -> s.bGetCredit);
			type(s, R.id.editTextCredit, "100");
			assertEquals("收款帐号不能为空", Ui.tap(s, R.id.buttonOk));
			type(s, R.id.editTextFkzh, "zhangsan@example.com");
			// The coins are taken when the request is submitted, before approval: 100 leave the
			// balance at once.
			assertEquals("兑换申请已提交，审核后付款到您的帐号", Ui.tap(s, R.id.buttonOk));
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
			back(a, s);
			assertEquals("麦为币:" + (before - 100), text(a, R.id.textZf));
			assertEquals(before - 100, gold());
			Ui.until(() -> rows(a) == 2);
			// 100 coins show as 1.00, so the cash amount is the coin count divided by 100.
			assertEquals("金额:1.00", text(row(a, 0), R.id.textViewItemJe));
			// With no payment type chosen, the request is filed as 支付宝; the edit below switches it
			// to 微信 with radioWzf.
			assertEquals("收款类别:支付宝", text(row(a, 0), R.id.textViewItemFkrb));

			// the new request's account is changed
			row(a, 0).findViewById(R.id.radioXz).performClick();
			menu(a, R.id.menuEdit);
			SetZfsqActivity edit = next(a, SetZfsqActivity.class);
			assertEquals("100", text(edit, R.id.editTextCredit));
			Ui.until(() -> edit.bGetCredit);
			type(edit, R.id.editTextFkzh, "13800000001");
			edit.findViewById(R.id.radioWzf).performClick();
			assertEquals("兑换申请修改成功", Ui.tap(edit, R.id.buttonOk));
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
			back(a, edit);
			Ui.until(() -> text(row(a, 0), R.id.textViewItemFkzh).equals("收款帐号:13800000001"));
			assertEquals("收款类别:微信", text(row(a, 0), R.id.textViewItemFkrb));
			// Editing keeps the amount, so the balance does not move.
			assertEquals(before - 100, gold());

			// a paid request stays; the new one is withdrawn and its coins come back
			row(a, 1).findViewById(R.id.radioXz).performClick();
			menu(a, R.id.menuDel);
			// The paid request is refused with a dialog and stays in the list.
			assertEquals("已付款不允许删除", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
			row(a, 0).findViewById(R.id.radioXz).performClick();
			menu(a, R.id.menuDel);
			// Deleting the unpaid request returns its 100 coins, both on the server and in the
			// cached credit.
			Ui.until(() -> rows(a) == 1);
			assertEquals(before, gold());
			assertEquals(before, app(a).getCredit());
		} finally {
			// Removes every request except the fixture's paid one.
			Backend.update("delete from zfsq where bh<>'SQ000001'");
			Backend.update("update mwuser set gold=? where bh=?", before, USER);
		}
	}

	@Test
	public void theBalanceIsRefreshedWithItsHelpPicture() throws Exception {
		Session.login();
		int before = gold();
		try {
			Backend.update("update mwuser set gold=123 where bh=?", USER);
			CreditActivity a = start(CreditActivity.class, new Intent().putExtras(new android.os.Bundle()));
			// The balance screen reloads from the server, so a value written straight into the
			// table shows up and also becomes the cached credit.
			Ui.until(() -> text(a, R.id.textZf).equals("麦为币:123"));
			assertEquals(123, app(a).getCredit());
			// the help picture (a square) at the screen's width
			Ui.until(() -> a.findViewById(R.id.imagePhoto).getLayoutParams().height == app(a).getiScreenWidth());
		} finally {
			Backend.update("update mwuser set gold=? where bh=?", before, USER);
		}
	}

	@Test
	public void anEggIsSmashedOnlyForAHouseAndWhileOneIsLeft() throws Exception {
		Session.login("13800000031", "123456");
		GoldeggActivity a = start(GoldeggActivity.class, new Intent());
		// The account without a house is refused before any egg is smashed.
		assertEquals("请先绑定房屋，才能砸金蛋!", Ui.tap(a, R.id.buttonOk));

		Session.login();
		GoldeggActivity b = start(GoldeggActivity.class, new Intent());
		b.findViewById(R.id.buttonOk).performClick();
		// With no eggs left, the server's answer shows as a toast.
		Ui.until(() -> "金蛋没有了！".equals(ShadowToast.getTextOfLatestToast()));
		// once the egg's animation time has passed no prize card shows
		long end = System.currentTimeMillis() + 2000;
		Ui.until(() -> System.currentTimeMillis() > end);
		assertEquals(View.GONE, b.findViewById(R.id.textMsg).getVisibility());
	}

	@Test
	public void couponsAndGiftVouchersAreListed() throws Exception {
		Session.login();
		// Rb picks the kind of voucher: 1 lists coupons with their seller, 2 lists gift vouchers.
		YzeggActivity coupons = start(YzeggActivity.class, new Intent().putExtra("Rb", "1"));
		Ui.until(() -> rows(coupons) == 1);
		assertEquals("C0101 满50减10 示例社区超市", text(row(coupons, 0), R.id.textViewItemBh) + " " + text(row(coupons, 0), R.id.textViewItemMc)
				+ " " + text(row(coupons, 0), R.id.textViewItemSeller));
		YzeggActivity gifts = start(YzeggActivity.class, new Intent().putExtra("Rb", "2"));
		Ui.until(() -> rows(gifts) == 1);
		assertEquals("C0102 鸡蛋一盒", text(row(gifts, 0), R.id.textViewItemBh) + " " + text(row(gifts, 0), R.id.textViewItemMc));
	}

	@Test
	public void aRedPacketGivesItsCoinsOnce() throws Exception {
		Session.login();
		int before = gold();
		YzbagActivity a = start(YzbagActivity.class, new Intent().putExtras(new android.os.Bundle()));
		int bags = Backend.count("select count(*) from yzbag where userbh=?", USER);
		Ui.until(() -> rows(a) == bags);
		// A packet that has not been opened shows 未知 as its amount.
		assertEquals("未知", text(row(a, 0), R.id.textViewItemJe));
		// The cached credit is read before opening so the gain can be checked in MyApplication as
		// well as on the server.
		int credit = app(a).getCredit();
		try {
			tapRow(a, 0);
			BrowRedbagActivity b = next(a, BrowRedbagActivity.class);
			ViewGroup history = b.findViewById(R.id.layoutHistory);
			// Three people have received coins from this packet; the list fills in after loading.
			Ui.until(() -> history.getChildCount() == 3);
			assertEquals("商家:示例社区超市", text(b, R.id.textViewSellermc));
			assertEquals("送麦为币: 2 个", text(b, R.id.textViewJe));
			assertEquals(credit + 2, app(b).getCredit());
			assertEquals(before + 2, gold());
			// who got coins of this packet, the first with the gold head
			assertEquals("小张 2个 2024-05-02", text(history.getChildAt(0), R.id.textViewUser) + " "
					+ text(history.getChildAt(0), R.id.textViewJe) + " " + text(history.getChildAt(0), R.id.textViewRqzd));
			assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.imageGoldhead).getVisibility());
			// The third entry is this account's own claim, dated today.
			assertEquals(LocalDate.now().toString(), text(history.getChildAt(2), R.id.textViewRqzd));
			b.findViewById(R.id.imageButtonLeft).performClick();
			back(a, b);
			// Back on the list, the opened packet now shows the 2 coins it gave.
			assertEquals("2", text(row(a, 0), R.id.textViewItemJe));

			// opened again: no more coins
			tapRow(a, 0);
			BrowRedbagActivity again = next(a, BrowRedbagActivity.class);
			Ui.until(() -> ((ViewGroup) again.findViewById(R.id.layoutHistory)).getChildCount() == 3);
			// Opening it again adds nothing, either on the server or in the cached credit.
			assertEquals(credit + 2, app(again).getCredit());
			assertEquals(before + 2, gold());
		} finally {
			// Marks the packet as unopened again by clearing its opened time and its amount.
			Backend.update("update yzbag set rqcf='', je=0 where userbh=? and rqzd='2024-05-03 08:00:00'", USER);
			Backend.update("update mwuser set gold=? where bh=?", before, USER);
		}
	}
}

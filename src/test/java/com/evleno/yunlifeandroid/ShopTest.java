/*
 * Robolectric tests that drive the shop's screens (the shop tab, the goods list, a product page,
 * the cart and the category picker) against the server data held by the Backend rule. Each test
 * signs in through Session.login before it opens a screen, then polls with Ui.until until the
 * screen's asynchronous loads show the expected state. Server state is read with Backend.count and
 * changed with Backend.update. The phone's local cart is opened with cart(), which creates its
 * schema when needed and hands the open database to the caller to close. Intents the screens start
 * are taken one at a time from the host's shadow queue and checked by class and extras.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Tabs.texts;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** The shop: its tab, the goods list, a product with its reviews and group buys, the cart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
	/**
	 * JUnit makes one instance of the test class for each test method, so each test gets its own
	 * rule instance; the tests reach the server's rows only through Backend's static count and
	 * update.
	 */
	@Rule
	public final Backend backend = new Backend();

	/** The phone's own database as the splash screen makes it (once). */
	static SQLiteDatabase cart() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// getSysDB gives the path of the app's local database file, which is opened or created
		// here.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getSysDB(), null);
		// An empty result means no table named cart exists yet, so Ui.localDb builds the local
		// schema before the database is returned.
		Cursor made = db.rawQuery("select name from sqlite_master where name='cart'", null);
		if (made.getCount() == 0) {
			Ui.localDb();
		}
		// Only the cursor is closed; the database stays open and each caller must close it, as the
		// tests do after their queries.
		made.close();
		return db;
	}

	/** The goods names the list shows. */
	private static List<String> goods(WzdaActivity a) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> m : a.listItem) {
			// Names keep the adapter's row order, so tests can compare whole ordered lists; a row
			// without "mc" throws and fails the test.
			out.add(m.get("mc").toString());
		}
		return out;
	}

	/** Shows a list as WzdaActivity's caller does and waits for its first page. */
	private static WzdaActivity list(Bundle extras) throws Exception {
		// setup runs the activity through create, start and resume; the wait then needs both the
		// loading view gone and the category row filled, so the first page has been bound.
		WzdaActivity a = Robolectric.buildActivity(WzdaActivity.class, new Intent().putExtras(extras)).setup().get();
		Ui.until(() -> a.layoutWait.getVisibility() == View.GONE && a.layoutWzrb.getChildCount() > 0);
		return a;
	}

	/** The goods list's extras for goods of every kind and seller found by the words ("" = all). */
	private static Bundle found(String find) {
		Bundle extras = new Bundle();
		// Empty Wzrb and SellerBh leave both filters open; with Find "食用油" the list holds that
		// product alone.
		extras.putString("Wzrb", "");
		extras.putString("SellerBh", "");
		extras.putString("Find", find);
		return extras;
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the given one, in child
	 * order; it returns null when none matches, so a caller that dereferences the result fails
	 * with a NullPointerException.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theShopTabOpensItsAdsFlashSaleAndCategories() throws Exception {
		Session.login();
		View v = Tabs.open("tabshop", ShopActivity.class);
		Activity host = (Activity) v.getContext();
		ViewPager categories = v.findViewById(R.id.viewPagerWzrb);
		Ui.until(() -> categories.getAdapter() != null);
		// The coin balance is read before the ad click, so the later check counts just the 5 coins
		// this one click earns.
		int gold = Backend.count("select gold from mwuser where bh='13800000001'");

		// the AD09 slot shows goods of a category and earns coins once
		v.findViewById(R.id.imageViewAd5).performClick();
		// getNextStartedActivity removes the intent it returns from the queue, so each later call
		// sees the next start.
		Intent ad = shadowOf(host).getNextStartedActivity();
		assertEquals(WzdaActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("蔬菜", ad.getStringExtra("Wzrb"));
		// The coin reward is confirmed asynchronously, so the test waits for its toast before
		// reading the balance from the server.
		Ui.until(() -> "您本次点击广告获得金币:5个".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(gold + 5, Backend.count("select gold from mwuser where bh='13800000001'"));

		v.findViewById(R.id.buttonXsqg).performClick();
		Intent sale = shadowOf(host).getNextStartedActivity();
		assertEquals(WzdaActivity.class.getName(), sale.getComponent().getClassName());
		// Either session name passes, so the test does not pin which one the tab picks.
		assertTrue(Arrays.asList("第一场", "第二场").contains(sale.getStringExtra("XsqgBc")));

		// each category icon sits above its name
		for (String name : new String[] { "全部", "水果" }) {
			LinearLayout cell = (LinearLayout) withText(categories, name).getParent();
			cell.getChildAt(0).performClick();
			Intent category = shadowOf(host).getNextStartedActivity();
			assertEquals(WzdaActivity.class.getName(), category.getComponent().getClassName());
			// The "全部" cell sends an empty Wzrb (no category filter); every other cell sends its
			// own label.
			assertEquals(name.equals("全部") ? "" : name, category.getStringExtra("Wzrb"));
		}
		LinearLayout mall = (LinearLayout) withText(categories, "麦为商城").getParent();
		mall.getChildAt(0).performClick();
		// Unlike the category cells, this cell starts ZfwzActivity rather than the goods list.
		assertEquals(ZfwzActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		EditText find = v.findViewById(R.id.editTextFind);
		find.setText("菜");
		// Calling onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key,
		// which starts the list with the typed words in Find.
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("菜", shadowOf(host).getNextStartedActivity().getStringExtra("Find"));
		v.findViewById(R.id.imageButtonRight).performClick();
		assertEquals(CartActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFlashSaleListsEachSessionsGoodsAndSellsOnlyInTheRunningOne() throws Exception {
		Session.login();
		Bundle sale = found("");
		// XsqgStart "是" marks the first session as running; the buy buttons shown in it and hidden
		// in the second session are what the test name refers to.
		sale.putString("XsqgStart", "是");
		sale.putString("XsqgBc", "第一场");
		sale.putString("XsqgEndTime", "11:00:00");
		WzdaActivity a = list(sale);
		assertEquals(Arrays.asList("青菜", "西红柿"), goods(a));
		assertEquals("截止时间:11:00:00", text(a, R.id.textXsqgEndTime));
		ListView rows = a.findViewById(R.id.listViewZl);
		// A null convertView makes the adapter inflate and bind a fresh row for position 0, so the
		// visibility read is what the binding sets.
		assertEquals(View.VISIBLE, a.listItemAdapter.getView(0, null, rows).findViewById(R.id.imageButtonBuy).getVisibility());
		a.findViewById(R.id.layoutXsqg2).performClick();
		// Tapping the second session reloads the list from the server, hence the wait for its one
		// product.
		Ui.until(() -> goods(a).equals(Arrays.asList("生菜")));
		assertEquals(View.GONE, a.listItemAdapter.getView(0, null, rows).findViewById(R.id.imageButtonBuy).getVisibility());
	}

	@Test
	public void aScannedCodeOpensItsProduct() throws Exception {
		Session.login();
		View v = Tabs.open("tabshop", ShopActivity.class);
		Activity host = (Activity) v.getContext();
		v.findViewById(R.id.imageButtonLeft).performClick();
		ScanActivity scan = next(host, ScanActivity.class);
		// The surface callback is called directly so the screen opens its camera, which the next
		// line reads from the private field mCamera.
		scan.surfaceCreated(((android.view.SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a preview frame (its luminance plane first) showing the product's code
		BitMatrix code = new QRCodeWriter().encode("W0001", BarcodeFormat.QR_CODE, size.width, size.height);
		// The frame is sized as a 4:2:0 YUV preview frame, a full luminance plane plus half as
		// much chroma; for 640x480 that is 307200 + 153600 = 460800 bytes, with the chroma left at
		// zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// A set QR module becomes a black luminance byte (0) and an unset one white (255),
				// so the decoder sees dark modules on a light ground.
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		scan.onPreviewFrame(frame, camera);
		// The scan screen finishes once it has decoded a frame; receiveResult then passes its
		// result to the host as a real result delivery would.
		assertTrue(scan.isFinishing());
		shadowOf(host).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(),
				shadowOf(scan).getResultIntent());
		Intent product = shadowOf(host).getNextStartedActivity();
		assertEquals(BrowWzdaActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("W0001", product.getStringExtra("Wzbh"));
	}

	@Test
	public void goodsAreListedFilteredSearchedAndSortedByPage() throws Exception {
		Session.login();
		WzdaActivity a = list(found(""));
		// The expected total is counted from the server's rows, so the test does not depend on how
		// many goods are on sale.
		int onSale = Backend.count("select count(*) from sailwz where onsail='是'");
		assertEquals(10, a.listItem.size());
		assertEquals("青菜", goods(a).get(0));
		// The first page holds 10 rows; onLoadMore fetches further pages until the list holds
		// every product on sale.
		a.onLoadMore();
		Ui.until(() -> a.listItem.size() == onSale);

		// a category, then one of its sub-categories, dearest first
		assertEquals(Arrays.asList("全部", "蔬菜", "水果"), texts(a.layoutWzrb));
		// Child 1 is the "蔬菜" label; the wait needs both its 6 goods and its 4 sub-category views
		// to arrive.
		a.layoutWzrb.getChildAt(1).performClick();
		Ui.until(() -> a.listItem.size() == 6 && a.layoutSubWzrb.getChildCount() == 4);
		withText(a.layoutSubWzrb, "茄果").performClick();
		Ui.until(() -> goods(a).equals(Arrays.asList("茄子", "西红柿")));
		a.findViewById(R.id.buttonSortDj).performClick();
		Ui.until(() -> goods(a).equals(Arrays.asList("西红柿", "茄子")));

		// a search over all goods, and an empty one
		EditText find = a.findViewById(R.id.editTextFind);
		find.setText("菜");
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Ui.until(() -> goods(a).equals(Arrays.asList("芹菜", "菠菜", "生菜", "青菜")));
		find.setText("");
		// The dialog shown before the empty search is kept so the check below proves a new dialog
		// appeared.
		Dialog before = ShadowDialog.getLatestDialog();
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(ShadowDialog.getLatestDialog() != before);
		assertEquals("查询条件不能为空!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
	}

	@Test
	public void aPlotWithOneFlashSaleSessionShowsJustThatOne() throws Exception {
		// The plot's second session time is blanked only for the login and restored in finally
		// even if login throws; since the restore runs before the list opens, the single session
		// shown must come from what login stored.
		Backend.update("update plot set timexsqg2='' where bh='100001'");
		try {
			Session.login();
		} finally {
			Backend.update("update plot set timexsqg2='20:00:00' where bh='100001'");
		}
		Bundle sale = new Bundle();
		// XsqgStart "否" with no Find, Wzrb or SellerBh extras opens the flash sale before it
		// starts.
		sale.putString("XsqgStart", "否");
		sale.putString("XsqgBc", "第一场");
		WzdaActivity a = list(sale);
		assertEquals("10:00", text(a, R.id.buttonXsqg1));
		assertEquals(View.GONE, a.findViewById(R.id.layoutXsqg2).getVisibility());
		assertEquals(Arrays.asList("青菜", "西红柿"), goods(a));
	}

	@Test
	public void aListedProductGoesToTheCartOrIsBoughtAtOnce() throws Exception {
		Session.login();
		SQLiteDatabase db = cart();
		// The cart is emptied first so the count of 1 below is due to this test alone.
		db.execSQL("delete from cart");
		WzdaActivity a = list(found("食用油"));
		ListView rows = a.findViewById(R.id.listViewZl);
		assertEquals(Arrays.asList("食用油"), goods(a));
		a.listItemAdapter.getView(0, null, rows).findViewById(R.id.imageButtonBuy).performClick();
		Dialog quantity = ShadowDialog.getLatestDialog();
		// buttonAddOne raises the quantity in this first sheet, which then adds the product to the
		// cart.
		quantity.findViewById(R.id.buttonAddOne).performClick();
		// 放入购物车
		quantity.findViewById(R.id.btnClose).performClick();
		assertEquals("成功加入购物车!", ShadowToast.getTextOfLatestToast());
		a.listItemAdapter.getView(0, null, rows).findViewById(R.id.imageButtonBuy).performClick();
		// 立即购买: this product alone, in the quantity given, goes to the order
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		next(a, OrderActivity.class);
		Cursor c = db.rawQuery("select wzbh, sl, xz from cart", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Joining the three fields into one string makes a mismatch show all of them together.
		assertEquals("W0002 1 1", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
		c.close();
		db.close();
	}

	@Test
	public void aProductShowsItsReviewsAndGroupBuysAndOneIsJoined() throws Exception {
		Session.login();
		// Opening and closing the cart only makes sure the local cart table exists before the
		// product screen uses it.
		cart().close();
		BrowWzdaActivity a = Robolectric.buildActivity(BrowWzdaActivity.class, new Intent().putExtra("Wzbh", "W0013")).setup().get();
		// The groups and the product's details are checked in one condition, so the test waits for
		// both rather than for whichever shows first.
		Ui.until(() -> a.layoutTgdg.getChildCount() == 1 && text(a, R.id.textViewMc).equals("车厘子"));
		assertEquals("还差2人", ((TextView) a.layoutTgdg.getChildAt(0).findViewById(R.id.textViewItemXyrs)).getText().toString());
		assertEquals("3人团", text(a, R.id.textViewTgrs));
		LinearLayout reviews = a.findViewById(R.id.layoutBuypf);
		Ui.until(() -> texts(reviews).contains("暂时还没有客户对此商品评论!"));

		// the list of all groups, and joining one from it after the server's check
		a.findViewById(R.id.btnListTgdg).performClick();
		Dialog groups = ShadowDialog.getLatestDialog();
		LinearLayout rows = groups.findViewById(R.id.layoutTgdg);
		Ui.until(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.buttonJoinTgdg).performClick();
		// A one-element array stands in for a local the lambda can assign; the intent is kept when
		// the poll takes it, since getNextStartedActivity removes it from the queue.
		Intent[] order = new Intent[1];
		Ui.until(() -> (order[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(OrderActivity.class.getName(), order[0].getComponent().getClassName());
		assertEquals("是", order[0].getStringExtra("Tgdg"));
		assertEquals("T0001", order[0].getStringExtra("TgdgBh"));
		// the product, alone selected in the cart, is what the order takes
		SQLiteDatabase db = cart();
		Cursor selected = db.rawQuery("select wzbh, sl from cart where xz=1", null);
		assertEquals(1, selected.getCount());
		selected.moveToFirst();
		assertEquals("W0013 1", selected.getString(0) + " " + selected.getInt(1));
		selected.close();
		db.close();
	}

	@Test
	public void whoStartedAGroupCannotJoinIt() throws Exception {
		// This account is the one that started the group offered for W0013, so joining is refused.
		Session.login("13800000021", "123456");
		BrowWzdaActivity a = Robolectric.buildActivity(BrowWzdaActivity.class, new Intent().putExtra("Wzbh", "W0013")).setup().get();
		Ui.until(() -> a.layoutTgdg.getChildCount() == 1);
		Dialog before = ShadowDialog.getLatestDialog();
		a.layoutTgdg.getChildAt(0).findViewById(R.id.buttonJoinTgdg).performClick();
		Ui.until(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals("您已参加该团", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		// A null next intent shows no order screen was started after the refusal.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aVariantGoesToTheCartInAQuantityTheStockAllows() throws Exception {
		Session.login();
		SQLiteDatabase db = cart();
		BrowWzdaActivity a = Robolectric.buildActivity(BrowWzdaActivity.class, new Intent().putExtra("Wzbh", "W0011")).setup().get();
		Ui.until(() -> text(a, R.id.textViewMc).equals("苹果"));
		((EditText) a.findViewById(R.id.editSl)).setText("2");
		a.findViewById(R.id.buttonAddCart).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		LinearLayout options = sheet.findViewById(R.id.layoutSx_1);
		// The options come from the server, so the test waits until both are shown before tapping
		// one.
		Ui.until(() -> options.getChildCount() == 2);
		withText(options, "3kg").performClick();
		assertEquals("库存:2", ((TextView) sheet.findViewById(R.id.textSl)).getText().toString());
		sheet.findViewById(R.id.buttonAddOne).performClick();
		sheet.findViewById(R.id.btnOk).performClick();
		assertEquals("购买数量不能大于库存数量", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		sheet.findViewById(R.id.buttonDelOne).performClick();
		sheet.findViewById(R.id.btnOk).performClick();
		assertEquals("成功加入购物车!", ShadowToast.getTextOfLatestToast());
		// After adding to the cart the product screen finishes itself.
		assertTrue(a.isFinishing());
		Cursor c = db.rawQuery("select sl from cart where wzbh='W0011' and sx_1='3kg'", null);
		assertTrue(c.moveToFirst());
		assertEquals(2, c.getInt(0));
		c.close();
		db.close();
	}

	@Test
	public void theQuantityButtonsTakeAnEmptyFieldAndNeverGoNegative() throws Exception {
		Session.login();
		BrowWzdaActivity a = Robolectric.buildActivity(BrowWzdaActivity.class, new Intent().putExtra("Wzbh", "W0011")).setup().get();
		Ui.until(() -> text(a, R.id.textViewMc).equals("苹果"));
		// An empty field counts as 0: one less leaves it there and one more gives "1"; from "0",
		// one less still gives "0".
		Ui.type(a, R.id.editSl, "");
		a.findViewById(R.id.buttonDelOne).performClick();
		a.findViewById(R.id.buttonAddOne).performClick();
		assertEquals("1", text(a, R.id.editSl));
		Ui.type(a, R.id.editSl, "0");
		a.findViewById(R.id.buttonDelOne).performClick();
		assertEquals("0", text(a, R.id.editSl));
	}

	@Test
	public void theCartChangesSelectsDeletesAndTotals() throws Exception {
		Session.login();
		SQLiteDatabase db = cart();
		db.execSQL("delete from cart");
		// Each entry is wzbh, sx_1 and sl; the bind order g[0], g[2], g[1] matches the
		// placeholders for wzbh, sl and sx_1. Prices are stored as 0, so every total below comes
		// from the server's prices.
		for (String[] g : new String[][] { { "W0001", "", "2" }, { "W0011", "1kg", "1" }, { "W0009", "", "1" } }) {
			db.execSQL("insert into cart (sellerbh, sellermc, wzbh, wzmc, gg, dw, sl, dj, je, xz, photo, sx_1, sx_2, qsje, yfje)"
					+ " values ('S0001', '', ?, '', '', '', ?, 0, 0, 0, '', ?, '', 0, 0)", new Object[] { g[0], g[2], g[1] });
		}
		CartActivity a = Robolectric.buildActivity(CartActivity.class, new Intent().putExtras(new Bundle())).setup().get();
		// the server's prices, every item selected: 2 x 49.90 + 12.00 + 7.90
		Ui.until(() -> text(a, R.id.textSumJe).equals("119.70元"));
		ListView list = a.findViewById(R.id.listViewZl);
		tap(a, list, "W0011", R.id.imageButtonAddOne);
		// One more W0011 at 12.00 raises 119.70 to 131.70.
		Ui.until(() -> text(a, R.id.textSumJe).equals("131.70元"));
		tap(a, list, "W0009", R.id.checkBoxXz);
		// Unticking W0009 removes its 7.90: 131.70 − 7.90 = 123.80.
		Ui.until(() -> text(a, R.id.textSumJe).equals("123.80元"));
		tap(a, list, "W0001", R.id.imageButtonDel);
		// Deleting W0001 removes 2 x 49.90 = 99.80, leaving the two W0011 at 12.00 each, 24.00.
		Ui.until(() -> text(a, R.id.textSumJe).equals("24.00元"));
		Cursor c = db.rawQuery("select wzbh, sx_1, sl, xz from cart order by wzbh", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// W0009 stays in the cart with an empty sx_1 (length 0) and xz 0, since unticking does not
		// delete it.
		assertEquals("W0009 0 0", c.getString(0) + " " + c.getString(1).length() + " " + c.getInt(3));
		c.moveToNext();
		assertEquals("W0011 1kg 2 1", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3));
		c.close();
		db.close();

		// the selected items go on to the order
		a.findViewById(R.id.buttonBuy).performClick();
		OrderActivity order = next(a, OrderActivity.class);
		Ui.until(() -> order.textSumAmount.getText().toString().equals("￥34.00"));
	}

	@Test
	public void anEmptyCartLeadsBackToTheShop() throws Exception {
		Session.login();
		SQLiteDatabase db = cart();
		db.execSQL("delete from cart");
		db.close();
		CartActivity a = Robolectric.buildActivity(CartActivity.class, new Intent().putExtras(new Bundle())).setup().get();
		// The empty-cart picture shows only once the cart has loaded, hence the wait before
		// tapping it.
		Ui.until(() -> a.findViewById(R.id.imageViewCart).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.imageViewCart).performClick();
		assertTrue(a.isFinishing());
		// RESULT_OK goes back to the caller when the empty cart is left through its picture.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void theCartAsATabShowsItsTotalAndGoesOnToTheOrder() throws Exception {
		twoW0001AndOneW0009InTheCart();
		View v = Tabs.open("tabcart", CartFragmentActivity.class);
		Activity host = (Activity) v.getContext();
		TextView total = v.findViewById(R.id.textSumJe);
		// 2 x 49.90 + 7.90 = 107.70, the total for the rows the helper inserted.
		Ui.until(() -> total.getText().toString().equals("107.70元"));
		v.findViewById(R.id.buttonBuy).performClick();
		Intent order = shadowOf(host).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		// Building the order screen from the started intent checks it can start from the cart
		// tab's extras without throwing.
		Robolectric.buildActivity(OrderActivity.class, order).setup();
	}

	@Test
	public void theCartTabListsItsGoodsWithoutStorage() throws Exception {
		twoW0001AndOneW0009InTheCart();
		// With external storage reported removed, the tab must still list and total the goods.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		View v = Tabs.open("tabcart", CartFragmentActivity.class);
		TextView total = v.findViewById(R.id.textSumJe);
		// W0001's photo cannot be cached without storage, yet both goods are listed
		Ui.until(() -> total.getText().toString().equals("107.70元"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.layoutHj).getVisibility());
	}

	/** Signed in, with two W0001 and one W0009 (107.70元 in all) in the cart. */
	private static void twoW0001AndOneW0009InTheCart() throws Exception {
		Session.login();
		SQLiteDatabase db = cart();
		db.execSQL("delete from cart");
		// A single insert with two value rows puts two W0001 and one W0009 in the cart, both
		// unselected and priced 0.
		db.execSQL("insert into cart (sellerbh, sellermc, wzbh, wzmc, gg, dw, sl, dj, je, xz, photo, sx_1, sx_2, qsje, yfje)"
				+ " values ('S0001', '', 'W0001', '', '', '', 2, 0, 0, 0, '', '', '', 0, 0),"
				+ " ('S0001', '', 'W0009', '', '', '', 1, 0, 0, 0, '', '', '', 0, 0)");
		db.close();
	}

	@Test
	public void theCategoryPickerReturnsTheCategoryTapped() throws Exception {
		Session.login();
		SelWzrbActivity a = Robolectric.buildActivity(SelWzrbActivity.class, new Intent().putExtra("SellerBh", "S0001")).setup().get();
		ListView list = a.findViewById(R.id.listViewZl);
		// a header row above the categories
		Ui.until(() -> list.getCount() == 4);
		// Positions count the header row, so position 2 is the second category row, returned as Mc
		// "水果".
		list.performItemClick(null, 2, 2);
		assertTrue(a.isFinishing());
		assertEquals("水果", shadowOf(a).getResultIntent().getStringExtra("Mc"));
	}

	/** Taps a view of the cart row of the given goods. */
	private static void tap(CartActivity a, ListView list, String wzbh, int id) {
		for (int i = 0; i < a.listItem.size(); i++) {
			Map<String, Object> row = a.listItem.get(i);
			// Only rows whose groupflag is "0" are matched, so a product code on any other kind of
			// row is not tapped; the first match wins.
			if ("0".equals(row.get("groupflag")) && wzbh.equals(row.get("bh"))) {
				// The row is freshly bound with a null convertView, and the tap reaches the
				// adapter's own click handlers for that row.
				a.listItemAdapter.getView(i, null, list).findViewById(id).performClick();
				return;
			}
		}
		// Fails the test by name when the cart has no goods row for that code.
		throw new AssertionError("no row " + wzbh);
	}

	@Test
	public void theGoodsListsBannerOpensItsProductAndPays() throws Exception {
		Session.login();
		WzdaActivity a = list(found(""));
		// The balance is read before the banner tap, so the wait checks for exactly 3 more coins.
		int gold = Ui.gold();
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewAd).getVisibility());
		a.findViewById(R.id.imageViewAd).performClick();
		assertEquals("W0011", next(a, BrowWzdaActivity.class).getIntent().getStringExtra("Wzbh"));
		Ui.until(() -> Ui.gold() == gold + 3);
	}

	@Test
	public void postersOpenTheirProductSellerAndWebPage() throws Exception {
		// The posters are checked for this second account, which the wait expects to see three of.
		Session.login("13800000002", "123456");
		View v = Tabs.open("tabshop", ShopActivity.class);
		Activity host = (Activity) v.getContext();
		ListView posters = v.findViewById(R.id.listViewZl);
		Ui.until(() -> posters.getAdapter().getCount() == 3);
		// Each poster is clicked with its own bound row view and position: 0 opens a product, 1 a
		// seller's goods list, 2 a web page.
		posters.performItemClick(posters.getAdapter().getView(0, null, posters), 0, 0);
		assertEquals("W0011", next(host, BrowWzdaActivity.class).getIntent().getStringExtra("Wzbh"));
		posters.performItemClick(posters.getAdapter().getView(1, null, posters), 1, 1);
		Intent seller = shadowOf(host).getNextStartedActivity();
		assertEquals(WzdaActivity.class.getName() + " S0001", seller.getComponent().getClassName() + " " + seller.getStringExtra("SellerBh"));
		posters.performItemClick(posters.getAdapter().getView(2, null, posters), 2, 2);
		assertEquals("https://www.example.com/shop/", shadowOf(host).getNextStartedActivity().getDataString());
	}
}

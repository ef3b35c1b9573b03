/*
 * Robolectric tests cover rentals: the 房源 tab hosted in a bare FragmentActivity or in
 * MainActivity, the 房源信息 page reached from the 生活 tab, a listing's screen, and QR scanning. They
 * also cover the dictionary, plot, region and house pickers and a person's profile. shown reads a
 * list through its adapter and joins one text per row, so a whole filtered result can be compared
 * as one string. filter taps a filter view and picks an entry from the dialog it opens, and every
 * check that depends on loaded data waits in Ui.until.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.start;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Rental listings (the 房源 tab, the 房源信息 page, a listing), the pickers, a person's profile. */
@RunWith(RobolectricTestRunner.class)
public class RentalTest {
	@Rule
	public final Backend backend = new Backend();

	/** The texts of one view of each row of the list (after its header), joined by ";". */
	private static String shown(Activity a, int textId) {
		ListView list = a.findViewById(R.id.listViewZl);
		StringBuilder s = new StringBuilder();
		// The loop starts at 1 and stops before getCount() − 1, skipping the first and last rows.
		// Each text gets a trailing ";", so two rows give "a;b;" and an empty list gives "".
		for (int i = 1; i < list.getCount() - 1; i++) {
			s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText()).append(';');
		}
		return s.toString();
	}

	/** Taps the row that shows the text. */
	private static void tapRow(Activity a, int textId, String text) throws Exception {
		// Waits until the text is listed, then clicks the first row whose text equals it exactly,
		// passing the position as the id. Nothing is clicked if no row matches exactly.
		Ui.until(() -> shown(a, textId).contains(text + ";"));
		ListView list = a.findViewById(R.id.listViewZl);
		for (int i = 1; i < list.getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
	}

	/** Taps a filter and picks the name from the list dialog it opens. */
	private static void filter(Activity a, int id, String name) throws Exception {
		// The dialog open before the tap is kept, so the wait below sees the new dialog rather
		// than one left by an earlier filter.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		Ui.until(() -> ShadowDialog.getLatestDialog() != before);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// The entries may load after the dialog opens, so the test waits until the name is there
		// before clicking it.
		Ui.until(() -> position(list.getAdapter(), name) >= 0);
		int i = position(list.getAdapter(), name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static int position(ListAdapter adapter, String name) {
		// Entries are matched by getItem(i).toString(); −1 means none matched.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The 房源 tab of a user without a house, hosted as MainActivity hosts it. */
	private static FragmentActivity renterHome() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment at once, so its views can be found as soon as host is
		// returned.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RenterHomeActivity()).commitNow();
		return host;
	}

	/**
	 * Both listings in the order the unfiltered list shows them.
	 */
	private static final String BOTH = "示例新村2-1-201;示例花园1-1-102;";

	@Test
	public void theTabFiltersListingsByRentAndLayout() throws Exception {
		Session.login("13800000032", "123456");
		FragmentActivity host = renterHome();
		Ui.until(() -> shown(host, R.id.textViewItemMc).equals(BOTH));
		// 1000-2000元 keeps 2-1-201 and drops 1-1-102, whose rent is 2500.00.
		filter(host, R.id.layoutDj, "1000-2000元");
		assertEquals("1000-2000元", text(host, R.id.textDj));
		Ui.until(() -> shown(host, R.id.textViewItemMc).equals("示例新村2-1-201;"));
		// both filters hold
		filter(host, R.id.layoutHx, "两室一厅");
		// 2-1-201 is not 两室一厅, so the two filters together leave nothing.
		Ui.until(() -> shown(host, R.id.textViewItemMc).isEmpty());
		filter(host, R.id.layoutDj, "不限");
		// Only the layout filter is left, which keeps 1-1-102.
		Ui.until(() -> shown(host, R.id.textViewItemMc).equals("示例花园1-1-102;"));
	}

	@Test
	public void aUserWithAPlotButNoHouseFiltersByTheAreasAndPlotsOfItsCity() throws Exception {
		// Session.login returns the intent that MainActivity is started with.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.login("13800000033", "123456")).setup().get();
		// For this user the tab tagged tabwyfw holds RenterHomeActivity.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tabwyfw") instanceof RenterHomeActivity);
		filter(main, R.id.layoutMore, "示例新村");
		// the plots of Hangzhou, not the one in Ningbo
		ListAdapter plots = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getAdapter();
		assertEquals(5, plots.getCount());
		assertEquals(-1, position(plots, "和顺里"));
		// Picking the plot narrows the list to that plot's listing.
		Ui.until(() -> shown(main, R.id.textViewItemMc).equals("示例新村2-1-201;"));
		filter(main, R.id.layoutArea, "拱墅区");
		// The area filter is checked only by the label it sets.
		assertEquals("拱墅区", text(main, R.id.textArea));
	}

	@Test
	public void aTenantFindsListingsByAreaAndPlotFromTheLifeTab() throws Exception {
		Session.login("13800000013", "123456");
		// Tabs.open shows the tab's view, and its module buttons appear once their names have
		// loaded.
		View tab = Tabs.open("tabwyfw", WyfwActivity.class);
		ViewGroup modules = tab.findViewById(R.id.layoutMain);
		Ui.until(() -> Tabs.texts(modules).contains("房源信息"));
		menuButton(modules, "房源信息").performClick();
		// The page is started from the activity that hosts the tab's view.
		RenterHouseActivity page = next((Activity) tab.getContext(), RenterHouseActivity.class);
		Ui.until(() -> shown(page, R.id.textViewItemMc).equals(BOTH));

		filter(page, R.id.layoutArea, "拱墅区");
		assertEquals("拱墅区", text(page, R.id.textArea));
		Ui.until(() -> shown(page, R.id.textViewItemMc).equals("示例新村2-1-201;"));
		// The area is cleared first, so only the plot filter applies to the result.
		filter(page, R.id.layoutArea, "不限");
		filter(page, R.id.layoutMore, "示例花园");
		Ui.until(() -> shown(page, R.id.textViewItemMc).equals("示例花园1-1-102;"));
		// The left button closes the page.
		page.findViewById(R.id.imageButtonLeft).performClick();
		assertTrue(page.isFinishing());
	}

	/** The button of the 生活 tab's module with the label. */
	private static View menuButton(View v, String label) {
		// Searches depth first. When a group holds a non-Button TextView with the label, the
		// group's first child is returned as the module's button. null means the label was not
		// found anywhere.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				if (c instanceof TextView && !(c instanceof android.widget.Button) && ((TextView) c).getText().toString().equals(label)) {
					return g.getChildAt(0);
				}
				View found = menuButton(c, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aListingOpensWithItsAmenitiesAndTheOwnerIsCalledAndAnOrderPlaced() throws Exception {
		Session.login("13800000032", "123456");
		FragmentActivity host = renterHome();
		tapRow(host, R.id.textViewItemMc, "示例花园1-1-102");
		BrowRenterHouseActivity listing = next(host, BrowRenterHouseActivity.class);
		// The listing screen gets the tapped row's bh as its Bh extra.
		assertEquals("R0001", listing.getIntent().getStringExtra("Bh"));
		// layoutWait is hidden once the listing has loaded.
		Ui.until(() -> listing.findViewById(R.id.layoutWait).getVisibility() == View.GONE);
		assertEquals("示例花园1-1-102", text(listing, R.id.textTitle));
		assertEquals("2500.00元/月", text(listing, R.id.textViewJe) + text(listing, R.id.textViewJeType));
		assertEquals("户型：两室一厅", text(listing, R.id.textViewHx));
		// An amenity button's tag is "1" when the listing has it and "0" when it doesn't.
		assertEquals("1", listing.findViewById(R.id.buttonPz_bed).getTag());
		assertEquals("0", listing.findViewById(R.id.buttonPz_sofa).getTag());

		// Calling opens the dialler with the owner's number rather than placing the call.
		listing.findViewById(R.id.buttonTel).performClick();
		Intent dial = shadowOf(listing).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13800000012", dial.getAction() + " " + dial.getData());

		// Ordering starts OrderActivity with the listing's bh.
		listing.findViewById(R.id.buttonBuy).performClick();
		Intent order = shadowOf(listing).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("R0001", order.getStringExtra("Bh"));
	}

	@Test
	public void aScannedListingCodeOpensTheListing() throws Exception {
		Session.login("13800000032", "123456");
		FragmentActivity host = renterHome();
		// The right button opens the scanner.
		host.findViewById(R.id.imageButtonRight).performClick();
		ScanActivity scan = next(host, ScanActivity.class);
		// the preview surface appears, and the camera shows the listing's code
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame of exactly the preview size is handed to the preview callback as if the camera
		// had taken it.
		shadowOf(camera).invokePreviewCallback(frame("R0002", size.width, size.height));
		// back() returns the scan's result to host, which then opens the scanned listing.
		back(host, scan);
		BrowRenterHouseActivity listing = next(host, BrowRenterHouseActivity.class);
		Ui.until(() -> text(listing, R.id.textTitle).equals("示例新村2-1-201"));
	}

	/** A camera preview frame (NV21: luminance, then colour) showing the text as a QR code. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The code is a square with the preview's shorter side, so it fits the frame.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(width, height), Math.min(width, height));
		// NV21 needs width × height luminance bytes plus half as many again for colour, so 640 ×
		// 480 gives 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// Filling everything with 255 makes the luminance white, so only the code's dark modules
		// differ.
		java.util.Arrays.fill(nv21, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Only the luminance plane is drawn, with the code placed in the top-left corner.
				nv21[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return nv21;
	}

	@Test
	public void anUnverifiedUserMayNotOrder() throws Exception {
		Session.login("13800000031", "123456");
		BrowRenterHouseActivity listing = start(BrowRenterHouseActivity.class, new Intent().putExtra("Bh", "R0002"));
		Ui.until(() -> listing.findViewById(R.id.layoutWait).getVisibility() == View.GONE);
		// Ui.tap returns the message shown to a user without a verified profile, and no order
		// screen is started.
		assertEquals("请先到【我的】->【个人资料】中完善信息，并认证通过!", Ui.tap(listing, R.id.buttonBuy));
		assertEquals(null, shadowOf(listing).getNextStartedActivity());
	}

	@Test
	public void aLandlordsListingWithoutRentIsNotSaved() throws Exception {
		Session.login("13800000012", "123456");
		// as the 我的 tab opens it for a let house
		SetHouseActivity set = start(SetHouseActivity.class, new Intent());
		Ui.until(() -> text(set, R.id.editTextJe).equals("2500.00"));
		((EditText) set.findViewById(R.id.editTextJe)).setText("");
		set.findViewById(R.id.buttonOk).performClick();
		// An empty rent makes the save fail, and the stored rent of R0001 stays at 2500.
		Ui.until(() -> "保存时出现错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2500, ((Number) Backend.row("select je from rent where serial='R0001'").get("je")).intValue());
	}

	@Test
	public void theLockKindIsPickedFromTheDictionaryAndFound() throws Exception {
		Session.login();
		SetHouseDeviceActivity device = start(SetHouseDeviceActivity.class, new Intent());
		device.findViewById(R.id.buttonSelDevtype).performClick();
		SelDictActivity dict = next(device, SelDictActivity.class);
		// The lock-kind dictionary lists three entries before any search.
		Ui.until(() -> shown(dict, R.id.textViewItemTitle).equals("智果;妙兜;通通锁;"));
		dict.findViewById(R.id.imageButtonRight).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editFind)).setText("兜");
		// The search for "兜" has to leave 妙兜 in the list for tapRow to find it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		tapRow(dict, R.id.textViewItemTitle, "妙兜");
		// The picked name comes back into editTextDevtype.
		back(device, dict);
		assertEquals("妙兜", text(device, R.id.editTextDevtype));
	}

	@Test
	public void aPlotDictionaryValueIsPicked() throws Exception {
		Session.login();
		// nothing in the app starts this picker; it is started as SelDictActivity is
		SelZdActivity zd = start(SelZdActivity.class, new Intent().putExtra("Rb", "报修类别"));
		Ui.until(() -> shown(zd, R.id.textViewItemTitle).equals("水电;门窗;电梯;"));
		tapRow(zd, R.id.textViewItemTitle, "门窗");
		// The picked value is returned to the caller under Mc.
		assertEquals("门窗", shadowOf(zd).getResultIntent().getStringExtra("Mc"));
	}

	@Test
	public void plotsAreFoundByNameAndByRegionAndHousesByNumber() throws Exception {
		Session.login("13800000031", "123456");
		// as the add-house screens start it
		SelPlotActivity plots = start(SelPlotActivity.class, new Intent());
		// Five plots in the order listed; the name search below narrows them to one.
		Ui.until(() -> shown(plots, R.id.textViewItemMc).equals("示例花园;智慧家园;示例新村;康乐苑;和顺里;"));
		((EditText) plots.findViewById(R.id.editTextFind)).setText("新村");
		plots.findViewById(R.id.buttonFind).performClick();
		Ui.until(() -> shown(plots, R.id.textViewItemMc).equals("示例新村;"));

		plots.findViewById(R.id.buttonSelPca).performClick();
		SelPcaActivity region = next(plots, SelPcaActivity.class);
		// The region picker fills its city field on its own, so the test waits for it before
		// choosing a district.
		Ui.until(() -> "杭州市".equals(ReflectionHelpers.getField(region, "city")));
		Spinner districts = region.findViewById(R.id.spinner3);
		for (int i = 0; i < districts.getCount(); i++) {
			if (((CommonItem) districts.getItemAtPosition(i)).getName().equals("滨江区")) {
				districts.setSelection(i);
			}
		}
		// The district field is set by the spinner's selection after setSelection, so it is polled
		// for.
		Ui.until(() -> "滨江区".equals(ReflectionHelpers.getField(region, "district")));
		region.findViewById(R.id.buttonOk).performClick();
		back(plots, region);
		// The region is shown as province, city and district joined, and the plot list narrows to
		// the one plot in that district.
		assertEquals("浙江省杭州市滨江区", text(plots, R.id.editTextPca));
		Ui.until(() -> shown(plots, R.id.textViewItemMc).equals("智慧家园;"));

		// Houses are listed for the plot whose bh and name are passed in.
		SelHouseActivity houses = start(SelHouseActivity.class, new Intent().putExtra("PlotBh", "100001").putExtra("PlotMc", "示例花园"));
		Ui.until(() -> shown(houses, R.id.textViewItemHouse).equals("1-1-101;1-1-102;"));
		houses.findViewById(R.id.imageButtonRight).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editBh)).setText("102");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		// Searching for 102 keeps only the house whose number contains it.
		Ui.until(() -> shown(houses, R.id.textViewItemHouse).equals("1-1-102;"));
	}

	@Test
	public void aPersonsProfileShowsAndAnUnknownOneIsAnError() throws Exception {
		Session.login();
		// as BrowVoteActivity starts it for a candidate
		BrowPersonActivity person = start(BrowPersonActivity.class, new Intent().putExtra("PersonName", "张三"));
		// textBz is filled last, so the other fields are read only after it.
		Ui.until(() -> text(person, R.id.textBz).length() > 0);
		assertEquals("张三", text(person, R.id.textTitle));
		assertEquals("房号:1-1-101 学历:本科 备注:业委会委员候选人",
				text(person, R.id.textHouseBh) + " " + text(person, R.id.textEducation) + " " + text(person, R.id.textBz));

		// An unknown name ends in the error toast rather than an empty profile.
		start(BrowPersonActivity.class, new Intent().putExtra("PersonName", "无此人"));
		Ui.until(() -> "获取资料时出现错误!".equals(ShadowToast.getTextOfLatestToast()));
	}
}

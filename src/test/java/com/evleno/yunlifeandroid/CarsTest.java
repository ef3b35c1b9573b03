/*
 * Drives the door and car modules of one household under Robolectric and checks each screen both
 * on screen and in the backend's tables. Each test starts through module, which logs in and opens
 * the named module. Rows are read through rows and row, which step past the list's header view,
 * and Backend.count or Backend.row confirm what the app wrote. Server effects show up after a
 * delay, so every check on them is wrapped in Ui.until rather than asserted at once.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.text;
import static com.evleno.yunlifeandroid.Ui.type;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

/**
 * Doors and cars of house 2-1-301 (13800000002), each opened from its module on the 生活 tab: the
 * door-open log, the garage gates, the house's cars and visitors' car bookings.
 */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
	/**
	 * A JUnit rule; every test here reads and writes its tables through Backend's static count,
	 * row and update.
	 */
	@Rule
	public final Backend backend = new Backend();

	/** Logs in and taps the 生活 tab's module of that name; returns the screen it starts. */
	private static <T extends Activity> T module(String name, Class<T> screen) throws Exception {
		// The login comes before Tabs.module so the 生活 tab is opened for this household's account.
		Session.login("13800000002", "123456");
		return Tabs.module(name, screen);
	}

	/** The list of the screen once it holds that many rows (besides its header and footer). */
	private static ListView rows(Activity a, int n) throws Exception {
		ListView list = a.findViewById(R.id.listViewZl);
		// getCount includes the header and footer views, hence n + 2: a screen with 10 rows waits
		// for a count of 12. Waiting on the count is needed because the rows arrive after the
		// screen has started.
		Ui.until(() -> list.getCount() == n + 2);
		return list;
	}

	private static View row(ListView list, int i) {
		// Adapter position 0 is the header, so row i is built from position i + 1. A null
		// convertView makes a fresh view on every call, so a view fetched before an action does
		// not change; callers fetch the row again afterwards, as the unlock test does.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static boolean deleted(String fkname) {
		try {
			// Counts bookings by visitor name that are flagged as deleted; exactly one match is
			// required, so a second flagged booking with the same name would make this false.
			return Backend.count("select count(*) from ywcar where fkname=? and deleteflag='是'", fkname) == 1;
		} catch (Exception e) {
			// Turning the checked exception into an AssertionError lets the method serve as a
			// plain boolean condition inside Ui.until.
			throw new AssertionError(e);
		}
	}

	@Test
	public void theDoorLogIsPagedSearchedAndOpened() throws Exception {
		MjrzActivity log = module("门禁记录", MjrzActivity.class);
		// The first page holds 10 entries; onLoadMore below appends the next page of 2, which is
		// why the count becomes 12.
		ListView list = rows(log, 10);
		assertEquals("王小明", text(row(list, 0), R.id.textViewItemUserName));
		assertEquals("临时密码", text(row(list, 0), R.id.textViewItemOpenFs));
		log.onLoadMore();
		rows(log, 12);

		log.findViewById(R.id.imageButtonRight).performClick();
		SetMjrzFindActivity find = next(log, SetMjrzFindActivity.class);
		type(find, R.id.editTextName, "王五");
		type(find, R.id.editTextRqstart, "2024-05-01");
		type(find, R.id.editTextRqend, "2024-05-01");
		find.findViewById(R.id.buttonOk).performClick();
		back(log, find);
		// When the search screen returns, the list is reloaded with the filtered entries only, 2
		// rows for that name and day.
		list = rows(log, 2);
		assertEquals("2024-05-01 08:10:00", text(row(list, 1), R.id.textViewItemRq));
		assertEquals("东大门", text(row(list, 1), R.id.textViewItemDevMc));

		// performItemClick takes adapter positions, so row 1 is position 2 because of the header.
		list.performItemClick(row(list, 1), 2, 2);
		BrowMjrzActivity one = next(log, BrowMjrzActivity.class);
		// The detail screen fills its fields after it loads, so the test waits for the plot text
		// before reading the other fields.
		Ui.until(() -> text(one.getWindow().getDecorView(), R.id.textViewPlot).length() > 0);
		assertEquals("智慧家园", text(one.getWindow().getDecorView(), R.id.textViewPlot));
		assertEquals("2-1-301", text(one.getWindow().getDecorView(), R.id.textViewHouse));
		assertEquals("蓝牙开门", text(one.getWindow().getDecorView(), R.id.textViewOpenFs));
	}

	@Test
	public void aGarageGateOfTheHousesCardsOpens() throws Exception {
		GarageActivity garage = module("车库道闸", GarageActivity.class);
		ListView list = rows(garage, 2);
		assertEquals("地下车库出口", text(row(list, 1), R.id.textViewItemMc));
		assertEquals("卡号:0002", text(row(list, 1), R.id.textViewItemCard));
		row(list, 1).findViewById(R.id.buttonOpen).performClick();
		// The result of opening the gate arrives as a toast. The server also records the opening
		// with the gate's door id and the row's card id, which the next line counts.
		Ui.until(() -> "开锁成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Backend.count("select count(*) from garageopen where doorid='G02' and cardid='C2130102'"));
	}

	@Test
	public void aCarIsUnlockedAndACarWithoutRemoteLockOffersNothing() throws Exception {
		CwsbActivity cars = module("麦为车辆", CwsbActivity.class);
		ListView list = rows(cars, 3);
		View car = row(list, 0);
		assertEquals("浙A12345 锁定 解锁", text(car, R.id.textViewItemMc) + " " + text(car, R.id.textViewItemStatus) + " "
				+ text(car, R.id.buttonOpen));
		// The third car has no remote lock, so its button is hidden (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.buttonOpen).getVisibility());

		car.findViewById(R.id.buttonOpen).performClick();
		Ui.until(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
		// After unlocking, the status and the button text swap: the status reads 解锁 and the button
		// now offers 锁定.
		assertEquals("解锁 锁定", text(row(list, 0), R.id.textViewItemStatus) + " " + text(row(list, 0), R.id.buttonOpen));
		assertEquals("解锁", Backend.row("select status from cwda where cpzbh='浙A12345'").get("status"));
	}

	@Test
	public void aVisitorsCarIsBookedThenDeleted() throws Exception {
		YwcarActivity bookings = module("访客预约", YwcarActivity.class);
		rows(bookings, 1);
		bookings.findViewById(R.id.imageButtonRight).performClick();
		SetYwcarActivity book = next(bookings, SetYwcarActivity.class);
		type(book, R.id.editTextCpzbh, "浙C22222");
		// Ui.tap returns the message the tap brings up. The fields are checked one at a time in
		// order, visitor name and then visit date, and only then does the booking succeed.
		assertEquals("访客姓名不能为空", Ui.tap(book, R.id.buttonOk));
		type(book, R.id.editTextFkname, "钱女士");
		assertEquals("到访日期不能为空", Ui.tap(book, R.id.buttonOk));
		type(book, R.id.editTextFkrq, "2024-06-01");
		assertEquals("预约成功,请等待物业审批!", Ui.tap(book, R.id.buttonOk));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		back(bookings, book);
		// The new booking is listed first, ahead of the fixture's single booking, which makes 2
		// rows.
		ListView list = rows(bookings, 2);
		View first = row(list, 0);
		assertEquals("到访日期:2024-06-01", text(first, R.id.textViewItemTitle));
		assertEquals("状态:待审批", text(first, R.id.textViewItemStatus));
		// The visitor's sex is never set in the form, yet the stored row holds 男, so that is what
		// an untouched form sends.
		assertEquals("男", Backend.row("select fksex from ywcar where fkname='钱女士'").get("fksex"));

		// Position 1 is the first row after the header.
		list.performItemClick(first, 1, 1);
		BrowYwcarActivity one = next(bookings, BrowYwcarActivity.class);
		assertEquals("浙C22222", text(one.getWindow().getDecorView(), R.id.textViewCpzbh));
		assertEquals("确认删除吗?", Ui.tap(one, R.id.imageButtonRight));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		back(bookings, one);
		// The booking leaves the list at once, but the server only flags its row as deleted and
		// keeps it, so the check waits on that flag.
		rows(bookings, 1);
		Ui.until(() -> deleted("钱女士"));
	}

	@Test
	public void theBookingsBannerPays() throws Exception {
		YwcarActivity bookings = module("访客预约", YwcarActivity.class);
		// The balance is read before the tap so the test can expect exactly 3 more coins
		// afterwards; the wait is needed because the coins land after the request completes.
		int gold = Backend.count("select gold from mwuser where bh='13800000002'");
		assertEquals(View.VISIBLE, bookings.findViewById(R.id.imageViewAd).getVisibility());
		bookings.findViewById(R.id.imageViewAd).performClick();
		Ui.until(() -> Backend.count("select gold from mwuser where bh='13800000002'") == gold + 3);
	}
}

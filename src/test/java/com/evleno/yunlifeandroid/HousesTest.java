/*
 * Exercises the 我的 tab's house screens under Robolectric: binding a house with the owner's code or
 * by an application the owner approves, switching and deleting houses, and the owner managing
 * occupants. Helpers open a screen, wait until its server-loaded list holds an exact number of
 * rows, find a row by one view's text, tap a row's button and read the dialog that answers, which
 * ok then confirms. Pickers and sub-screens are followed with Ui.next and closed with Ui.back,
 * which returns their result to the screen that started them. Seeded rows that a test changes are
 * put back afterwards.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.pick;
import static com.evleno.yunlifeandroid.Ui.start;
import static com.evleno.yunlifeandroid.Ui.text;
import static com.evleno.yunlifeandroid.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

/** My houses (UserhouseActivity and the add-house screens), binding a house, the occupants of my house. */
@RunWith(RobolectricTestRunner.class)
public class HousesTest {
	@Rule
	public final Backend backend = new Backend();

	/** A screen of the 我的 tab, started as CenterActivity starts it. */
	private static <T extends Activity> T fromCenter(Class<T> screen) {
		// An intent with no extras, so the screen loads the logged-in account's own data.
		return start(screen, new Intent());
	}

	/** Taps the dialog's positive button ("是", "确定"). */
	private static void ok() {
		// Acts on the most recent dialog only, so it must follow the dialog being answered.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
	}

	/** The list's rows (after its header), once it shows count of them. */
	private static View[] rows(Activity a, int count) throws Exception {
		ListView list = a.findViewById(R.id.listViewZl);
		// The adapter is null until the list is set up; the 2 taken off are header and footer,
		// e.g. three occupants give a count of 5.
		Ui.until(() -> list.getAdapter() != null && list.getCount() - 2 == count);
		View[] out = new View[count];
		for (int i = 0; i < count; i++) {
			// Built from the adapter at i+1, past the header, so rows off screen are found as
			// well.
			out[i] = list.getAdapter().getView(i + 1, null, list);
		}
		return out;
	}

	/** The row whose view textId shows the text. */
	private static View row(Activity a, int count, int textId, String text) throws Exception {
		// Waits for exactly count rows first, so a wrong count times out rather than matching an
		// old list.
		for (View v : rows(a, count)) {
			if (((TextView) v.findViewById(textId)).getText().toString().equals(text)) {
				return v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The occupant's row as the list shows it now. */
	private static View rowNow(Activity a, String occupant) {
		// Checked exceptions are wrapped so it can be polled inside Ui.until; it expects three
		// occupants.
		try {
			return row(a, 3, R.id.textViewItemBh, occupant);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps a view of a list row and returns the message of the dialog that answers it. */
	private static String tapIn(View row, int id) throws Exception {
		// The dialog before the tap is kept so the wait stops only on a new one, not an earlier
		// dialog still latest.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		row.findViewById(id).performClick();
		Ui.until(() -> ShadowDialog.getLatestDialog() != before);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	/** Picks the plot and then the house through the pickers the add-house screens start. */
	private static void pickHouse(Activity form, String plot, String house) throws Exception {
		// The house picker is started only after the plot is chosen and its picker closed, so the
		// steps run in this order.
		form.findViewById(R.id.buttonSelPlot).performClick();
		SelPlotActivity plots = next(form, SelPlotActivity.class);
		pick(plots, R.id.textViewItemMc, plot);
		back(form, plots);
		SelHouseActivity houses = next(form, SelHouseActivity.class);
		pick(houses, R.id.textViewItemHouse, house);
		back(form, houses);
	}

	/** From my houses, the add button and the binding way, to the add-house screen it opens. */
	private static <T extends Activity> T addHouse(UserhouseActivity mine, int way, Class<T> screen) {
		// The add button first asks for the binding way; the chosen way's button then decides
		// which add-house screen follows.
		mine.findViewById(R.id.imageButtonRight).performClick();
		SelBindfsActivity fs = next(mine, SelBindfsActivity.class);
		fs.findViewById(way).performClick();
		back(mine, fs);
		return next(mine, screen);
	}

	@Test
	public void aHouseIsAddedWithTheOwnersCodeAndBecomesTheCurrentOne() throws Exception {
		Session.login("13800000032", "123456");
		UserhouseActivity mine = fromCenter(UserhouseActivity.class);
		// Waiting for the empty list first makes the later one-row list the result of the binding.
		rows(mine, 0);
		SetUserHouseFs1Activity fs1 = addHouse(mine, R.id.buttonFs1, SetUserHouseFs1Activity.class);
		// The code cannot be asked for before a plot is picked.
		assertEquals("请先选择小区", Ui.tap(fs1, R.id.buttonYzm));

		pickHouse(fs1, "示例新村", "2-1-201");
		assertEquals("2 1 201", text(fs1, R.id.editTextBuilding) + " " + text(fs1, R.id.editTextUnit) + " " + text(fs1, R.id.editTextRoom));
		// the owner's phone shows but for its middle digits, which the user types
		assertEquals("1", text(fs1, R.id.editTextPhone1));
		assertEquals("", text(fs1, R.id.editTextPhone4));
		int[] middle = { R.id.editTextPhone4, R.id.editTextPhone5, R.id.editTextPhone6, R.id.editTextPhone7 };
		for (int id : middle) {
			type(fs1, id, "0");
		}
		assertEquals("验证码已发您手机短信了,请查收!\r\n由于网络原因，可能会有延时，请耐心等待几分钟!", Ui.tap(fs1, R.id.buttonYzm));
		// The code is taken from the backend's yzm row for the owner's phone, as the SMS would
		// carry it.
		type(fs1, R.id.editTextYzm, (String) Backend.row("select yzm from yzm where phone='13800000006'").get("yzm"));
		assertEquals("绑定房屋成功", Ui.tap(fs1, R.id.buttonOk));
		ok();
		back(mine, fs1);

		View house = rows(mine, 1)[0];
		assertEquals("示例新村 2-1-201 业主 正常", ((TextView) house.findViewById(R.id.textViewItemPlotMc)).getText() + " "
				+ ((TextView) house.findViewById(R.id.textViewItemHouseBh)).getText() + " "
				+ ((TextView) house.findViewById(R.id.textViewItemRb)).getText() + " "
				+ ((TextView) house.findViewById(R.id.textViewItemStatus)).getText());
		// The new house also becomes the account's current house on the server.
		assertEquals("2-1-201", Backend.row("select housebh from mwuser where bh='13800000032'").get("housebh"));
	}

	@Test
	public void anApplicationWaitsForTheOwnerWhoApprovesOrRemovesTheOccupant() throws Exception {
		Session.login("13800000031", "123456");
		UserhouseActivity mine = fromCenter(UserhouseActivity.class);
		rows(mine, 0);
		SetUserHouseFs2Activity fs2 = addHouse(mine, R.id.buttonFs2, SetUserHouseFs2Activity.class);
		assertEquals("请输入栋号", Ui.tap(fs2, R.id.buttonOk));
		pickHouse(fs2, "示例花园", "1-1-101");
		RadioGroup role = fs2.findViewById(R.id.radioGroupRb);
		// The second radio button selects the 家属 role shown in the list afterwards.
		role.getChildAt(1).performClick();
		assertEquals("申请已提交,请等待业主审核", Ui.tap(fs2, R.id.buttonOk));
		ok();
		back(mine, fs2);
		View applied = rows(mine, 1)[0];
		assertEquals("家属 待审核", ((TextView) applied.findViewById(R.id.textViewItemRb)).getText() + " "
				+ ((TextView) applied.findViewById(R.id.textViewItemStatus)).getText());

		// the owner sees the application and approves it
		Session.login();
		HouseUserActivity occupants = fromCenter(HouseUserActivity.class);
		View row = row(occupants, 3, R.id.textViewItemBh, "13800000031");
		assertEquals(View.VISIBLE, row.findViewById(R.id.buttonSp).getVisibility());
		assertEquals("确认审核同意", tapIn(row, R.id.buttonSp));
		ok();
		// The approval date is filled in once the server has approved, so an empty rqsp means not
		// yet.
		Ui.until(() -> !"".equals(value("select rqsp from userhouse where userbh='13800000031'")));
		// the list reloads with the occupant approved
		Ui.until(() -> rowNow(occupants, "13800000031").findViewById(R.id.buttonSp).getVisibility() == View.GONE);

		// then takes the occupant off the house; the owner's own row stays
		assertEquals("不能删除房屋业主帐号", tapIn(row(occupants, 3, R.id.textViewItemBh, "13800000001"), R.id.imageButtonDel));
		assertEquals("确认删除住客，并收回门禁权限", tapIn(row(occupants, 3, R.id.textViewItemBh, "13800000031"), R.id.imageButtonDel));
		ok();
		// Waiting for two rows confirms the removal before the database is checked.
		rows(occupants, 2);
		assertEquals(0, Backend.count("select count(*) from userhouse where userbh='13800000031'"));
	}

	/** The one value a query on the stand-in's tables gives (for waiting on it). */
	private static Object value(String sql, Object... args) {
		try {
			// Returns the first column of the first row, so it is meant for one-value queries.
			return Backend.row(sql, args).values().iterator().next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void theCurrentHouseIsSwitchedAndTheNextLoginOpensIt() throws Exception {
		// The second house is approved first so it can be switched to; finally restores both the
		// current house and that pending row.
		Backend.update("update userhouse set rqsp='2024-06-01', status='正常' where userbh='13800000001' and housebh='1-1-102'");
		try {
			Session.login();
			UserhouseActivity mine = fromCenter(UserhouseActivity.class);
			View current = row(mine, 2, R.id.textViewItemHouseBh, "1-1-101");
			assertEquals(View.VISIBLE, current.findViewById(R.id.textViewBind).getVisibility());
			ListView list = mine.findViewById(R.id.listViewZl);
			// Position 2 is the second house, after the header, clicked as a tap on the list
			// would.
			list.performItemClick(row(mine, 2, R.id.textViewItemHouseBh, "1-1-102"), 2, 2);
			assertEquals("确认切换房屋吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
			android.app.Dialog ask = ShadowDialog.getLatestDialog();
			ok();
			// Confirming the switch replaces the question with the success dialog, which is waited
			// for before it is read.
			Ui.until(() -> ShadowDialog.getLatestDialog() != ask);
			assertEquals("切换房屋成功,请重启APP!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
			ok();
			assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());

			// the app restarts: the login now holds the other house, whose tabs then show it
			Session.login();
			MyApplication app = (MyApplication) mine.getApplication();
			assertEquals("1-1-102 1幢1单元102室 租赁", app.getHouseBh() + " " + app.getHouseAlias() + " " + app.getHouseSx());
		} finally {
			Backend.update("update mwuser set housebh='1-1-101' where bh='13800000001'");
			Backend.update("update userhouse set rqsp='', status='待审核' where userbh='13800000001' and housebh='1-1-102'");
		}
	}

	@Test
	public void aHouseIsDeletedFromMyHousesButNotTheOwnersOne() throws Exception {
		Session.login();
		UserhouseActivity mine = fromCenter(UserhouseActivity.class);
		// The owner's house cannot be deleted; only the other house asks for confirmation.
		assertEquals("不能删除业主房屋", tapIn(row(mine, 2, R.id.textViewItemHouseBh, "1-1-101"), R.id.imageButtonDel));
		assertEquals("确认删除房屋吗?,删除后将失去门禁权限", tapIn(row(mine, 2, R.id.textViewItemHouseBh, "1-1-102"), R.id.imageButtonDel));
		ok();
		try {
			rows(mine, 1);
			assertEquals(0, Backend.count("select count(*) from userhouse where userbh='13800000001' and housebh='1-1-102'"));
		} finally {
			// Reinserts the seeded pending row with its original fields so the other tests find
			// two houses.
			Backend.update("insert into userhouse (userbh, plotbh, housebh, rb, status, rqsp, qysphone)"
					+ " values ('13800000001', '100001', '1-1-102', '家属', '待审核', '', '否')");
		}
	}

	@Test
	public void theOwnerSeesAndAddsOccupants() throws Exception {
		Session.login();
		HouseUserActivity occupants = fromCenter(HouseUserActivity.class);
		View wife = row(occupants, 2, R.id.textViewItemBh, "13800000021");
		assertEquals("家属 李梅", ((TextView) wife.findViewById(R.id.textViewItemRb)).getText() + " "
				+ ((TextView) wife.findViewById(R.id.textViewItemName)).getText());

		occupants.findViewById(R.id.imageButtonRight).performClick();
		SetHouseUserActivity add = next(occupants, SetHouseUserActivity.class);
		assertEquals("手机号不能为空", Ui.tap(add, R.id.buttonOk));
		type(add, R.id.editTextBh, "13800000032");
		((RadioGroup) add.findViewById(R.id.radioGroupRb)).getChildAt(1).performClick();
		assertEquals("绑定房屋成功", Ui.tap(add, R.id.buttonOk));
		ok();
		back(occupants, add);
		View added = row(occupants, 3, R.id.textViewItemBh, "13800000032");
		assertEquals("租户", ((TextView) added.findViewById(R.id.textViewItemRb)).getText().toString());

		// taken off again, as the other tests expect the seeded house
		tapIn(added, R.id.imageButtonDel);
		ok();
		rows(occupants, 2);
		assertEquals(0, Backend.count("select count(*) from userhouse where userbh='13800000032' and housebh='1-1-101'"));
	}

	@Test
	public void anOccupantsFaceGoesToTheDoorsAndTheirIntercomIsSwitched() throws Exception {
		// a plot with face sets and video-intercom doors
		Session.login("13800000041", "123456");
		HouseUserActivity occupants = fromCenter(HouseUserActivity.class);
		View wife = row(occupants, 2, R.id.textViewItemBh, "13800000042");
		// An occupant without a photo has no send button.
		assertEquals("no photo", View.GONE, row(occupants, 2, R.id.textViewItemBh, "13800000041").findViewById(R.id.buttonSend).getVisibility());
		assertEquals("确认发送人脸", tapIn(wife, R.id.buttonSend));
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		ok();
		Ui.until(() -> ShadowDialog.getLatestDialog() != ask);
		assertEquals("人脸已发送到门禁设备", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		// The face sent is recorded as one faceset row for that occupant's house.
		assertEquals(1, Backend.count("select count(*) from faceset where userbh='13800000042' and housebh='5-1-101'"));

		assertEquals(View.VISIBLE, wife.findViewById(R.id.layoutQySphone).getVisibility());
		// Toggling the intercom switch stores "是" for that occupant on the server.
		wife.findViewById(R.id.toggleButtonSphone).performClick();
		Ui.until(() -> "是".equals(value("select qysphone from userhouse where userbh='13800000042'")));
	}

	@Test
	public void aBindingAsksForTheOwnersMiddleDigitsAndTheCode() throws Exception {
		Session.login("13800000013", "123456");
		// as SysSetActivity hands on the house picked in SelHouseActivity
		Bundle house = new Bundle();
		house.putString("PlotBh", "100001");
		house.putString("PlotMc", "示例花园");
		house.putString("HouseBh", "1-1-101");
		house.putString("HouseAlias", "1幢1单元101室");
		house.putString("Mobile", "13800000001");
		house.putString("Yzm", "");
		BindHouseActivity bind = start(BindHouseActivity.class, new Intent().putExtras(house));
		// The label shows the owner phone's last three digits; the user types the middle ones.
		assertEquals("001", text(bind, R.id.labelBh3));
		type(bind, R.id.editTextBh, "12345");
		// Middle digits that do not fit the owner's phone are refused before any code is sent.
		assertEquals("手机号不匹配,请检查!", Ui.tap(bind, R.id.buttonYzm));
		// Without a code the binding is refused.
		assertEquals("请输入验证码", Ui.tap(bind, R.id.buttonOk));
	}
}

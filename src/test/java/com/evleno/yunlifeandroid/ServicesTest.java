/*
 * Exercises the 生活 tab's modules end to end under Robolectric. Native graphics mode lets loaded
 * images produce drawables. lifeTab logs in the seeded owner and opens the tab, module finds a
 * grid cell by its label and taps it, and row and pick search the listViewZl list of any screen;
 * RepairsTest reuses all four. Tests drive the UI, then check the backend tables through Backend,
 * the app's local push message database through local, or the gold balance through Ui.gold before
 * and after ad taps.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.answer;
import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.gold;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.nextDialog;
import static com.evleno.yunlifeandroid.Ui.start;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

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

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

/** The property services of the 生活 tab: notices, polls, activities, services, parcels, phone book, messages, ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {
	@Rule
	public final Backend backend = new Backend();

	/** The 生活 tab of the seeded owner, its modules drawn. */
	static View lifeTab() throws Exception {
		// Session.login performs the real login, which fills the application's user state that the
		// tab reads.
		Session.login();
		View tab = Tabs.open("tabwyfw", WyfwActivity.class);
		LinearLayout modules = tab.findViewById(R.id.layoutMain);
		// The module grid is built only after the tab's data loads. Before that, module would find
		// no cells.
		Ui.until(() -> modules.getChildCount() > 0);
		return tab;
	}

	/** Taps the tab's module with this name and returns the screen it opens. */
	static <T extends Activity> T module(View tab, String name, Class<T> screen) {
		// A cell's second child is its label and its first child is the view that takes the tap.
		for (View cell : cells(tab.findViewById(R.id.layoutMain))) {
			if (((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString().equals(name)) {
				((ViewGroup) cell).getChildAt(0).performClick();
				// The tab's context is the activity hosting it, so next picks up the screen
				// started from that activity.
				return next((Activity) tab.getContext(), screen);
			}
		}
		// Fails the test when no cell in the grid shows this label.
		throw new AssertionError("no module " + name);
	}

	/**
	 * layoutMain holds rows of cells. Only row children with exactly two children (the icon and
	 * the label that module reads) are collected; any other children are skipped.
	 */
	private static List<View> cells(ViewGroup modules) {
		List<View> out = new java.util.ArrayList<View>();
		for (int i = 0; i < modules.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) modules.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (((ViewGroup) row.getChildAt(j)).getChildCount() == 2) {
					out.add(row.getChildAt(j));
				}
			}
		}
		return out;
	}

	/** The row of the screen's list (listViewZl) whose view textId shows text. */
	static View row(Activity a, int textId, String text) throws Exception {
		ListView list = a.findViewById(R.id.listViewZl);
		// Header and footer views count in getCount. Waiting for more than their sum means at
		// least one data row has loaded.
		int around = list.getHeaderViewsCount() + list.getFooterViewsCount();
		Ui.until(() -> list.getCount() > around);
		// Positions use the list's own numbering, headers included, so the same index can be
		// passed to performItemClick.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
				// Stores the position on the row under the listViewZl key, so pick can click it
				// without searching again.
				row.setTag(R.id.listViewZl, i);
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps that row. */
	static void pick(Activity a, int textId, String text) throws Exception {
		View row = row(a, textId, text);
		// The row's stored position is passed as both the position and the id of the item click.
		int i = (Integer) row.getTag(R.id.listViewZl);
		((ListView) a.findViewById(R.id.listViewZl)).performItemClick(row, i, i);
	}

	@Test
	public void noticesShowTheirPictureOrOpenTheirAttachment() throws Exception {
		View tab = lifeTab();
		// the tab's headline opens the latest notice
		TextView headline = tab.findViewById(R.id.textFirstTzgg);
		// The headline text fills in asynchronously from the latest notice. Tapping it earlier
		// would open nothing to check.
		Ui.until(() -> headline.length() > 0);
		headline.performClick();
		assertEquals("T001", next((Activity) tab.getContext(), BrowTzggActivity.class).getIntent().getStringExtra("Bh"));

		TzggActivity list = module(tab, "通知公告", TzggActivity.class);
		assertEquals("通知公告", text(list, R.id.textTitle));
		pick(list, R.id.textViewItemTitle, "电梯年检公告");
		BrowTzggActivity picture = next(list, BrowTzggActivity.class);
		ImageView photo = picture.findViewById(R.id.imagePhoto);
		Ui.until(() -> photo.getDrawable() != null);
		// A notice with a picture hides its attachment section.
		assertEquals(View.GONE, picture.findViewById(R.id.layoutFj).getVisibility());

		pick(list, R.id.textViewItemTitle, "业主公约");
		BrowTzggActivity link = next(list, BrowTzggActivity.class);
		Ui.until(() -> link.findViewById(R.id.layoutFj).getVisibility() == View.VISIBLE);
		assertEquals("t004.pdf", text(link, R.id.textViewFj));
		link.findViewById(R.id.ButtonFj).performClick();
		// The attachment opens outside the app through an ACTION_VIEW intent whose data ends with
		// the file's path.
		Intent open = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().endsWith("/tzggfj/t004.pdf"));
	}

	@Test
	public void aHouseVotesOnceAndSeesTheTally() throws Exception {
		VoteActivity list = module(lifeTab(), "投票表决", VoteActivity.class);
		pick(list, R.id.textViewItemTitle, "小区停车位改造方案");
		BrowVoteActivity vote = next(list, BrowVoteActivity.class);
		Ui.until(() -> vote.findViewById(R.id.layoutWork).getVisibility() == View.VISIBLE);
		assertEquals("投票表决", text(vote, R.id.textTitle));
		assertEquals("v001.pdf", text(vote, R.id.textViewFj_1));
		vote.findViewById(R.id.layoutFj_1).performClick();
		assertTrue(shadowOf(vote).getNextStartedActivity().getDataString().endsWith("/votefj/v001.pdf"));
		// The first child of layoutXm is the radio group of the poll's options. Checking its
		// second button picks option two, the one the database check below expects.
		RadioGroup options = (RadioGroup) ((LinearLayout) vote.findViewById(R.id.layoutXm)).getChildAt(0);
		((RadioButton) options.getChildAt(1)).setChecked(true);
		assertEquals("确认投票提交吗?", Ui.tap(vote, R.id.buttonTp));
		// Keeps the confirmation dialog so nextDialog can wait for the dialog that replaces it.
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		answer(R.id.btnOk);
		assertEquals("投票成功，感谢您的参与!", nextDialog(confirm));
		answer(R.id.btnOk);
		Ui.until(() -> text(vote, R.id.textViewXzsl).equals("您已经投过票啦!"));
		// The vote is stored once per poll and house; the house is the seeded owner's 1-1-101.
		assertEquals("方案二：建立体车库", Backend.row("select xzxm from tpdg where votebh='V001' and housebh='1-1-101'").get("xzxm"));

		// After voting, the same button opens the tally instead of submitting again.
		vote.findViewById(R.id.buttonTp).performClick();
		BrowVoteTjActivity tally = next(vote, BrowVoteTjActivity.class);
		View second = row(tally, R.id.textViewItemTitle, "方案二：建立体车库");
		// Each tally row's message begins with the house count, then CRLF.
		assertTrue(((TextView) second.findViewById(R.id.textViewItemMessage)).getText().toString().startsWith("户数:1\r\n"));
		assertEquals("投票户数:1", text(tally, R.id.textViewXm_1));

		// the poll again: the house has voted
		BrowVoteActivity again = start(BrowVoteActivity.class, vote.getIntent());
		Ui.until(() -> text(again, R.id.textViewXzsl).equals("您已经投过票啦!"));
		assertEquals(View.GONE, again.findViewById(R.id.layoutWork).getVisibility());
	}

	@Test
	public void aPollOfTwoTakesExactlyTwoOfItsCandidates() throws Exception {
		VoteActivity list = module(lifeTab(), "投票表决", VoteActivity.class);
		pick(list, R.id.textViewItemTitle, "业主委员会选举");
		BrowVoteActivity vote = next(list, BrowVoteActivity.class);
		Ui.until(() -> vote.findViewById(R.id.layoutWork).getVisibility() == View.VISIBLE);
		((CheckBox) ((LinearLayout) vote.findViewById(R.id.layoutXm)).getChildAt(0)).setChecked(true);
		Ui.tap(vote, R.id.buttonTp);
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		answer(R.id.btnOk);
		// The choice is refused with a message, and nothing is stored for V002.
		assertEquals("请选择2个项目", nextDialog(confirm));
		assertEquals(0, Backend.count("select count(*) from tpdg where votebh='V002'"));

		// a candidate's photo opens the candidate's profile
		ImageView candidate = (ImageView) ((LinearLayout) vote.findViewById(R.id.layoutPhoto)).getChildAt(0);
		Ui.until(() -> candidate.getDrawable() != null);
		candidate.performClick();
		BrowPersonActivity person = next(vote, BrowPersonActivity.class);
		Ui.until(() -> text(person, R.id.textPhone).equals("电话:13800000101"));
		assertEquals("王建国", text(person, R.id.textTitle));
		assertEquals("学历:本科", text(person, R.id.textEducation));
	}

	@Test
	public void aHouseSignsUpForAnActivity() throws Exception {
		SqhdActivity list = module(lifeTab(), "社区活动", SqhdActivity.class);
		pick(list, R.id.textViewItemTitle, "亲子运动会");
		BrowSqhdActivity activity = next(list, BrowSqhdActivity.class);
		// The detail loads asynchronously. Both the button label and the title are awaited so the
		// later reads see loaded data.
		Ui.until(() -> text(activity, R.id.buttonBm).equals("报名参加") && text(activity, R.id.textViewTitle).equals("亲子运动会"));
		assertEquals("活动地点:小区中心广场", text(activity, R.id.textViewAddress));
		activity.findViewById(R.id.buttonBm).performClick();
		SetSqhdbmActivity signUp = next(activity, SetSqhdbmActivity.class);
		signUp.findViewById(R.id.buttonOk).performClick();
		// The empty form's message is read from the latest AlertDialog.
		assertEquals("报名人员信息不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) signUp.findViewById(R.id.editTextBz)).setText("张三、张小明 2人");
		assertEquals("报名成功!", Ui.tap(signUp, R.id.buttonOk));
		answer(R.id.btnOk);
		back(activity, signUp);
		// On return, the activity screen's button reflects the sign-up without a new tap.
		assertEquals("您已报名", text(activity, R.id.buttonBm));
		assertEquals("张三、张小明 2人", Backend.row("select bz from sqhdbm where sqhdbh='H001' and housebh='1-1-101'").get("bz"));
	}

	@Test
	public void aConvenienceServiceOpens() throws Exception {
		BmfwActivity list = module(lifeTab(), "便民服务", BmfwActivity.class);
		assertEquals("地点:小区北门", ((TextView) row(list, R.id.textViewItemTitle, "免费磨刀").findViewById(R.id.textViewItemAddress))
				.getText().toString());
		pick(list, R.id.textViewItemTitle, "免费磨刀");
		BrowBmfwActivity service = next(list, BrowBmfwActivity.class);
		assertEquals("免费磨刀", text(service, R.id.textViewTitle));
		assertEquals("每周六 9:00-11:00", text(service, R.id.textViewRq));
		assertEquals("    师傅上门免费磨刀、修伞。", text(service, R.id.textViewMessage));
	}

	@Test
	public void aParcelIsPickedUpAndDeleted() throws Exception {
		MailActivity list = module(lifeTab(), "快递通知", MailActivity.class);
		pick(list, R.id.textViewItemTitle, "快递");
		BrowMailActivity parcel = next(list, BrowMailActivity.class);
		assertEquals("SF1234567890", text(parcel, R.id.textViewSerial));
		// A parcel not yet picked up offers no delete button.
		assertEquals(View.GONE, parcel.findViewById(R.id.imageButtonRight).getVisibility());
		parcel.findViewById(R.id.buttonSp).performClick();
		back(list, parcel);
		// Picking up stores a non-empty pickup date in rqqj and the house 1-1-101 in manqj. The
		// write is asynchronous, so the test polls for it.
		Ui.until(() -> count("select count(*) from mail where bh='M001' and rqqj<>'' and manqj='1-1-101'") == 1);

		// a parcel picked up can be deleted
		pick(list, R.id.textViewItemTitle, "挂号信");
		BrowMailActivity collected = next(list, BrowMailActivity.class);
		// A collected parcel hides the pickup section and offers delete instead.
		assertEquals(View.GONE, collected.findViewById(R.id.layoutSp).getVisibility());
		assertEquals("确认删除吗?", Ui.tap(collected, R.id.imageButtonRight));
		answer(R.id.btnOk);
		back(list, collected);
		// Deletion is soft: the row stays, with flagdel set to 是.
		Ui.until(() -> count("select count(*) from mail where bh='M002' and flagdel='是'") == 1);
	}

	/**
	 * Runs Backend.count and rethrows any exception unchecked as a RuntimeException. RepairsTest
	 * also uses it.
	 */
	static int count(String sql) {
		try {
			return Backend.count(sql);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void theOfficeAndThePhoneBookAreCalled() throws Exception {
		View tab = lifeTab();
		tab.findViewById(R.id.imageButtonLeft).performClick();
		// The tab's left button starts a call to the office number, which is the first of the
		// numbers the phone book lists for the office.
		assertEquals("tel:0571-88880000", shadowOf((Activity) tab.getContext()).getNextStartedActivity().getDataString());

		PhonebookActivity list = module(tab, "电话簿", PhonebookActivity.class);
		View office = row(list, R.id.textViewItemMc, "物业服务中心");
		// The row lists two numbers, and the dial button uses the first one with ACTION_DIAL.
		assertEquals("电话:0571-88880000,0571-88880001", ((TextView) office.findViewById(R.id.textViewItemPhone)).getText().toString());
		office.findViewById(R.id.buttonDial).performClick();
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88880000", dial.getDataString());
	}

	@Test
	public void pushMessagesAreReadFilteredAndDeleted() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Grants ahead of time the permissions the startup screens use.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CALL_PHONE);
		// the local database as the splash leaves it, and the main screen, which starts the push service
		Robolectric.buildActivity(FirstActivity.class).setup().get().findViewById(R.id.imagePhoto).performClick();
		Robolectric.buildActivity(MainActivity.class, Session.login()).create();
		// Three notifications arrive: two 生活通知 and one 系统通知. Their JSON extras carry the category
		// (msgrb), the module to open (extrarb) and the record number (extra).
		JPushInterface.deliverNotification(app, "您有一个快递待领取", "{\"msgrb\":\"生活通知\",\"extrarb\":\"\",\"extra\":\"\"}");
		JPushInterface.deliverNotification(app, "小区停水通知", "{\"msgrb\":\"生活通知\",\"extrarb\":\"通知公告\",\"extra\":\"T001\"}");
		JPushInterface.deliverNotification(app, "系统将于今晚升级", "{\"msgrb\":\"系统通知\",\"extrarb\":\"\",\"extra\":\"\"}");
		// The messages are stored in the local pushmsg table before the list screen is opened.
		Ui.until(() -> local(app, "select count(*) from pushmsg") == 3);
		View tab = Tabs.open("tabwyfw", WyfwActivity.class);
		tab.findViewById(R.id.imageButtonRight).performClick();
		PushmsgActivity messages = next((Activity) tab.getContext(), PushmsgActivity.class);
		ListView list = messages.findViewById(R.id.listViewZl);
		// The list's count includes one header and one footer, hence the +2 on each expected
		// count.
		Ui.until(() -> list.getCount() == 3 + 2);

		// The menuWyfw filter leaves only the two 生活通知 messages.
		messages.findViewById(R.id.menuWyfw).performClick();
		Ui.until(() -> list.getCount() == 2 + 2);
		pick(messages, R.id.textViewItemMessage, "小区停水通知");
		assertEquals("T001", next(messages, BrowTzggActivity.class).getIntent().getStringExtra("Bh"));
		// Opening a message marks only that message as read in the local table.
		assertEquals(1, local(app, "select count(*) from pushmsg where flagread='1'"));
		assertEquals(0, app.getiPushMsg()); // counted as seen when the list opened

		// The per-row delete removes the message from the local table, not only from the view.
		row(messages, R.id.textViewItemMessage, "您有一个快递待领取").findViewById(R.id.imageButtonDel).performClick();
		Ui.until(() -> list.getCount() == 1 + 2);
		assertEquals(2, local(app, "select count(*) from pushmsg"));

		messages.findViewById(R.id.menuAll).performClick();
		Ui.until(() -> list.getCount() == 2 + 2);
		messages.findViewById(R.id.menuSys).performClick();
		Ui.until(() -> list.getCount() == 1 + 2);
		// Under the 系统通知 filter, deleting the whole page removes only the system message. The
		// remaining life message is checked below.
		assertEquals("确认删除当前页全部记录", Ui.tap(messages, R.id.imageButtonRight));
		answer(R.id.btnOk);
		Ui.until(() -> list.getCount() == 0 + 2);
		assertEquals(1, local(app, "select count(*) from pushmsg where rb='生活通知'"));
	}

	/**
	 * Opens the app's local database file straight from getSysDB and returns the first column of
	 * the first row, so the query must yield a row, as a count does. The cursor and the database
	 * are closed even when the read fails.
	 */
	private static int local(MyApplication app, String sql) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getSysDB(), null);
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void adTapsEarnPointsWithinTheServersLimits() throws Exception {
		View tab = lifeTab();
		int gold = gold();
		// the tab's carousel: AD01 pays 5
		WyfwActivity life = (WyfwActivity) ((FragmentActivity) tab.getContext()).getSupportFragmentManager().findFragmentByTag("tabwyfw");
		ImageView ad1 = ReflectionHelpers.getField(life, "imageViewAd1");
		ad1.performClick();
		// The carousel ad pays 5 gold, and a toast then reports the amount.
		Ui.until(() -> gold() == gold + 5);
		Ui.until(() -> "您本次点击广告获得金币:5个".equals(ShadowToast.getTextOfLatestToast()));

		// a module's banner pays 3 once; its picture opens full size
		TzggActivity notices = module(tab, "通知公告", TzggActivity.class);
		notices.findViewById(R.id.imageViewAd).performClick();
		// The module banner pays 3 more, so the balance is gold+5+3 = gold+8.
		Ui.until(() -> gold() == gold + 8);
		BrowPhotoActivity picture = next(notices, BrowPhotoActivity.class);
		ImageView photo = picture.findViewById(R.id.imagePhoto);
		Ui.until(() -> photo.getDrawable() != null);

		// the phone forgets the tap: the server still pays the ad once
		notices.getSharedPreferences("evleno", 0).edit().remove("15").commit();
		notices.findViewById(R.id.imageViewAd).performClick();
		// The expected outcome is that nothing changes, so there is nothing to poll for. A fixed
		// wait gives the server call time to finish.
		Thread.sleep(500);
		assertEquals(gold + 8, gold());
		// The server still holds a single payment row for the ad, and the balance stays at gold+8.
		assertEquals(1, count("select count(*) from adpay where dgbh='15'"));
	}

	@Test
	public void theComplaintsOpenFromTheGrid() throws Exception {
		TsdgActivity list = module(lifeTab(), "投诉建议", TsdgActivity.class);
		assertEquals("投诉建议", text(list, R.id.textTitle));
		pick(list, R.id.textViewItemMessage, "小区东门路灯不亮");
		assertEquals("TS0001", next(list, BrowTsdgActivity.class).getIntent().getStringExtra("Bh"));
	}

	@Test
	public void theBillsComplaintsAndPhoneBookShowBannersThatPay() throws Exception {
		View tab = lifeTab();
		int gold = gold();
		Activity[] screens = { module(tab, "物业缴费", SfdgActivity.class), module(tab, "投诉建议", TsdgActivity.class),
				module(tab, "电话簿", PhonebookActivity.class) };
		for (int i = 0; i < screens.length; i++) {
			assertEquals(View.VISIBLE, screens[i].findViewById(R.id.imageViewAd).getVisibility());
			screens[i].findViewById(R.id.imageViewAd).performClick();
			// Each banner pays 3, so the expected balance grows as gold+3, gold+6, then gold+9.
			// paid is a new local variable on each pass so the lambda can capture it.
			int paid = gold + 3 * (i + 1);
			Ui.until(() -> gold() == paid);
		}
	}

	@Test
	public void aPlotsGridOpensItsWebPagesCommunityOrdersAndVisitorPasswords() throws Exception {
		Ui.localDb();
		// A second seeded user, whose plot's grid offers web pages, community orders and visitor
		// passwords.
		Session.login("13800000002", "123456");
		View tab = Tabs.open("tabwyfw", WyfwActivity.class);
		Activity host = (Activity) tab.getContext();
		View modules = tab.findViewById(R.id.layoutMain);
		// the visitors' password needs the doors' key package, which the tab downloads
		Ui.until(() -> Ui.prefs().getString("showZgsb", "").equals("1") && Tabs.texts(modules).contains("访客密码"));
		Tabs.before(modules, "楼盘介绍").performClick();
		// The 楼盘介绍 cell and buttonAd6 each start a web page intent, checked by its data.
		assertEquals("https://www.example.com/zhjy/", shadowOf(host).getNextStartedActivity().getDataString());
		tab.findViewById(R.id.buttonAd6).performClick();
		assertEquals("https://www.example.com/cmcc/", shadowOf(host).getNextStartedActivity().getDataString());

		WzdaActivity orders = module(tab, "社区下单", WzdaActivity.class);
		// orders.listItem holds the loaded goods, one for this plot.
		Ui.until(() -> orders.listItem.size() == 1);
		assertEquals("东北大米", orders.listItem.get(0).get("mc"));

		module(tab, "访客密码", ZgsbActivity.class);
		// Opening the visitor password screen creates one temporary password row for the user. The
		// message shown must contain that password.
		Ui.until(() -> Backend.count("select count(*) from tmppwd where userbh='13800000002'") == 1);
		String pwd = (String) Backend.row("select pwd from tmppwd where userbh='13800000002'").get("pwd");
		Ui.until(() -> Ui.message().contains(pwd));
	}
}

/*
 * Starts single screens of the account area directly with an Intent after Session.login, and
 * checks what they save to the backend's tables and to MyApplication. The message returned by
 * Ui.tap, or shown in the latest dialog, stands for the screen's reply, and pressing that dialog's
 * btnOk is what finishes the screen. The rebinding test walks a chain of picker screens in a fixed
 * order: region, plot, house, then bind. Each picker is reached with next and left with back
 * before the next one is picked up from the settings screen.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.pick;
import static com.evleno.yunlifeandroid.Ui.start;
import static com.evleno.yunlifeandroid.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The screens of the "我的" tab that do a job of their own: face, feedback, help, settings. */
@RunWith(RobolectricTestRunner.class)
public class CenterScreensTest {
	@Rule
	public final Backend backend = new Backend();

	@Test
	public void theFacePhotoIsTakenAndUploaded() throws Exception {
		Session.login();
		FeatureActivity a = start(FeatureActivity.class, new Intent());
		// The dialog showing before the tap is kept so the wait below can tell when a new one
		// appears, that is, when the upload has answered.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.buttonOk).performClick();
		// the front camera focuses and takes the picture
		Camera camera = ReflectionHelpers.getField(a, "mCamera");
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		Ui.until(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals("拍照上传成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		// The stored path is the account number with a .jpg extension under /featurefj.
		assertEquals("/featurefj/13800000001.jpg", Backend.row("select photo from mwuser where bh='13800000001'").get("photo"));
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneIsNot() throws Exception {
		Session.login();
		SetFeedbackActivity a = start(SetFeedbackActivity.class, new Intent());
		a.findViewById(R.id.buttonOk).performClick();
		// An empty text is refused with an alert dialog; the count below then finds exactly one
		// feedback row, the one sent after typing.
		assertEquals("反馈意见不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		type(a, R.id.editTextBz, "电梯有异响");
		assertEquals("感谢您的反馈，我们会尽快处理!", Ui.tap(a, R.id.buttonOk));
		assertEquals(1, Backend.count("select count(*) from feedback where userbh='13800000001' and bz='电梯有异响'"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		// Pressing OK on the thank-you dialog finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpShowsThePictureItIsGiven() throws Exception {
		Session.login();
		HelpActivity a = start(HelpActivity.class, new Intent().putExtra("HelpFile", "helpmdsb.jpg"));
		ImageView picture = a.findViewById(R.id.imageViewAd);
		// The picture loads after the screen starts, so the test waits for a drawable before
		// reading the layout height.
		Ui.until(() -> picture.getDrawable() != null);
		// the picture keeps its proportions at the screen's width (4 x 4 pixels: a square)
		assertEquals(((MyApplication) a.getApplication()).getiScreenWidth(), picture.getLayoutParams().height);
	}

	@Test
	public void settingsAreSavedToTheAccount() throws Exception {
		Session.login();
		SysSetActivity a = start(SysSetActivity.class, new Intent());
		// The plot and house fields come filled from the logged-in account.
		assertEquals("示例花园", ((TextView) a.findViewById(R.id.editTextPlot)).getText().toString());
		assertEquals("1幢1单元101室", ((TextView) a.findViewById(R.id.editTextHouse)).getText().toString());
		type(a, R.id.editTextNetmc, "老张");
		type(a, R.id.editTextWlgwid, "GW0001");
		assertEquals("系统设置保存成功,请重启APP!", Ui.tap(a, R.id.buttonOk));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(a.isFinishing());
		assertEquals("老张", Backend.row("select mc from mwuser where bh='13800000001'").get("mc"));
		// The gateway id is stored on the house row, keyed by plot and house number, and is also
		// kept in MyApplication, as the next line checks.
		assertEquals("GW0001", Backend.row("select wlgwid from house where plotbh='100001' and bh='1-1-101'").get("wlgwid"));
		assertEquals("GW0001", ((MyApplication) a.getApplication()).getWlGwId());
	}

	@Test
	public void theHouseIsRebound() throws Exception {
		Session.login("13800000013", "123456");
		SysSetActivity set = start(SysSetActivity.class, new Intent());
		set.findViewById(R.id.buttonHouse).performClick();
		SelPcaActivity region = next(set, SelPcaActivity.class);
		// The region is accepted as offered. The plot and house pickers then open in turn without
		// further taps on the settings screen.
		region.findViewById(R.id.buttonOk).performClick();
		back(set, region);
		SelPlotActivity plot = next(set, SelPlotActivity.class);
		pick(plot, R.id.textViewItemMc, "示例花园");
		back(set, plot);
		SelHouseActivity house = next(set, SelHouseActivity.class);
		pick(house, R.id.textViewItemHouse, "1-1-101");
		back(set, house);
		BindHouseActivity bind = next(set, BindHouseActivity.class);
		// The label shows the first digits of the phone number, and only the rest are typed. The
		// code goes to the house owner's phone, so the test reads it from that phone's yzm row,
		// not the tenant's.
		assertEquals("138", ((TextView) bind.findViewById(R.id.labelBh1)).getText().toString());
		type(bind, R.id.editTextBh, "00000");
		assertEquals("验证码已发您手机短信了,请查收!\r\n由于网络原因，可能会有延时，请耐心等待几分钟!", Ui.tap(bind, R.id.buttonYzm));
		type(bind, R.id.editTextYzm, (String) Backend.row("select yzm from yzm where phone='13800000001'").get("yzm"));
		bind.findViewById(R.id.buttonOk).performClick();
		back(set, bind);
		// After binding, the settings screen shows the new house. The account row is changed only
		// once the settings are saved, which the last two lines check.
		assertEquals("1幢1单元101室", ((TextView) set.findViewById(R.id.editTextHouse)).getText().toString());

		assertEquals("系统设置保存成功,请重启APP!", Ui.tap(set, R.id.buttonOk));
		assertEquals("1-1-101", Backend.row("select housebh from mwuser where bh='13800000013'").get("housebh"));
	}

	@Test
	public void theIntercomSwitchShowsWhereThePlotHasTheVideoIntercom() throws Exception {
		Session.login();
		assertEquals(View.GONE, start(SysSetActivity.class, new Intent()).findViewById(R.id.layoutSphone).getVisibility());
		// The intercom row shows once the plot has both keyrb and sphoneid set. The test logs in
		// again so the new plot values are read, and finally restores the empty values for other
		// tests.
		Backend.update("update plot set keyrb='全视通', sphoneid='SP0001' where bh='100001'");
		try {
			Session.login();
			assertEquals(View.VISIBLE, start(SysSetActivity.class, new Intent()).findViewById(R.id.layoutSphone).getVisibility());
		} finally {
			Backend.update("update plot set keyrb='', sphoneid='' where bh='100001'");
		}
	}

	@Test
	public void settingsWithoutAHouseAreRefused() throws Exception {
		Session.login("13800000031", "123456");
		SysSetActivity a = start(SysSetActivity.class, new Intent());
		// This account has no bound house, so saving is refused with this message.
		assertEquals("房屋资料不存在,请检查重试!", Ui.tap(a, R.id.buttonOk));
	}
}

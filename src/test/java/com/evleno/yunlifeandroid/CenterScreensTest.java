package com.evleno.yunlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/** The screens of the "我的" tab that do a job of their own: face, feedback, help, settings. */
@RunWith(RobolectricTestRunner.class)
public class CenterScreensTest {
	@Rule
	public final Backend backend = new Backend();

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps a view and returns the message of the dialog that answers it. */
	private static String tap(Activity a, int id) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		Ui.until(() -> ShadowDialog.getLatestDialog() != before);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void theFacePhotoIsTakenAndUploaded() throws Exception {
		Session.login();
		FeatureActivity a = start(FeatureActivity.class, new Intent());
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.buttonOk).performClick();
		// the front camera focuses and takes the picture
		Camera camera = ReflectionHelpers.getField(a, "mCamera");
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		Ui.until(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals("拍照上传成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		assertEquals("/featurefj/13800000001.jpg", Backend.row("select photo from mwuser where bh='13800000001'").get("photo"));
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneIsNot() throws Exception {
		Session.login();
		SetFeedbackActivity a = start(SetFeedbackActivity.class, new Intent());
		a.findViewById(R.id.buttonOk).performClick();
		assertEquals("反馈意见不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		type(a, R.id.editTextBz, "电梯有异响");
		assertEquals("感谢您的反馈，我们会尽快处理!", tap(a, R.id.buttonOk));
		assertEquals(1, Backend.count("select count(*) from feedback where userbh='13800000001' and bz='电梯有异响'"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpShowsThePictureItIsGiven() throws Exception {
		Session.login();
		HelpActivity a = start(HelpActivity.class, new Intent().putExtra("HelpFile", "helpmdsb.jpg"));
		ImageView picture = a.findViewById(R.id.imageViewAd);
		Ui.until(() -> picture.getDrawable() != null);
		// the picture keeps its proportions at the screen's width (4 x 4 pixels: a square)
		assertEquals(((MyApplication) a.getApplication()).getiScreenWidth(), picture.getLayoutParams().height);
	}

	@Test
	public void settingsAreSavedToTheAccount() throws Exception {
		Session.login();
		SysSetActivity a = start(SysSetActivity.class, new Intent());
		assertEquals("示例花园", ((TextView) a.findViewById(R.id.editTextPlot)).getText().toString());
		assertEquals("1幢1单元101室", ((TextView) a.findViewById(R.id.editTextHouse)).getText().toString());
		type(a, R.id.editTextNetmc, "老张");
		type(a, R.id.editTextWlgwid, "GW0001");
		assertEquals("系统设置保存成功,请重启APP!", tap(a, R.id.buttonOk));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(a.isFinishing());
		assertEquals("老张", Backend.row("select mc from mwuser where bh='13800000001'").get("mc"));
		assertEquals("GW0001", Backend.row("select wlgwid from house where plotbh='100001' and bh='1-1-101'").get("wlgwid"));
		assertEquals("GW0001", ((MyApplication) a.getApplication()).getWlGwId());
	}

	@Test
	public void settingsWithoutAHouseAreRefused() throws Exception {
		Session.login("13800000004", "123456");
		SysSetActivity a = start(SysSetActivity.class, new Intent());
		assertEquals("房屋资料不存在,请检查重试!", tap(a, R.id.buttonOk));
	}
}

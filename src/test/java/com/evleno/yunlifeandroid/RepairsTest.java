/*
 * Drives the repair and rectification screens of the 生活 tab with the ServicesTest helpers
 * (lifeTab, module, row, pick) and the Ui helpers for dialogs and screen changes. Each test walks
 * list, detail and form, answers each dialog with its OK button, returns with back, then polls the
 * reloaded list and checks the stored rows through Backend. aRepairIsDeleted sets its soft-deleted
 * row back afterwards so B001 lists again in later tests.
 */
package com.evleno.yunlifeandroid;

import static com.evleno.yunlifeandroid.ServicesTest.lifeTab;
import static com.evleno.yunlifeandroid.ServicesTest.module;
import static com.evleno.yunlifeandroid.ServicesTest.pick;
import static com.evleno.yunlifeandroid.ServicesTest.row;
import static com.evleno.yunlifeandroid.Ui.answer;
import static com.evleno.yunlifeandroid.Ui.back;
import static com.evleno.yunlifeandroid.Ui.next;
import static com.evleno.yunlifeandroid.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/** Repairs and rectification orders of the 生活 tab: filed, followed, rated, answered. */
@RunWith(RobolectricTestRunner.class)
public class RepairsTest {
	@Rule
	public final Backend backend = new Backend();

	/**
	 * Finds the list row whose number view shows bh and reads its status text. Throws an
	 * AssertionError when no row shows bh.
	 */
	private static String status(BxdgActivity list, String bh) throws Exception {
		return ((TextView) row(list, R.id.textViewItemBh, bh).findViewById(R.id.textViewItemStatus)).getText().toString();
	}

	@Test
	public void aRepairIsFiledFollowedAndRated() throws Exception {
		BxdgActivity list = module(lifeTab(), "物业报修", BxdgActivity.class);
		assertEquals("已完成", status(list, "B001"));
		list.findViewById(R.id.imageButtonRight).performClick();
		SetBxdgActivity form = next(list, SetBxdgActivity.class);
		// Ui.tap returns the message of the dialog the tap raises. Submitting the empty form gives
		// the validation message, which must be dismissed before the form is filled.
		assertEquals("报修内容不能为空", Ui.tap(form, R.id.buttonOk));
		answer(R.id.btnOk);
		// Checking the second radio child picks the kind that the detail later shows as 公共报修.
		RadioGroup kinds = form.findViewById(R.id.radioGroupRb);
		((RadioButton) kinds.getChildAt(1)).setChecked(true);
		((EditText) form.findViewById(R.id.editTextInfo)).setText("3楼楼道灯不亮");
		assertEquals("报修已提交，我们会尽快安排处理!", Ui.tap(form, R.id.buttonOk));
		answer(R.id.btnOk);
		back(list, form);
		// The list reloads asynchronously after returning. row throws until B002 appears, so any
		// throwable counts as "not yet" rather than failing the wait.
		Ui.until(() -> {
			try {
				return status(list, "B002").equals("待处理");
			} catch (Throwable e) {
				return false;
			}
		});

		pick(list, R.id.textViewItemBh, "B002");
		BrowBxdgActivity request = next(list, BrowBxdgActivity.class);
		// The detail loads its fields asynchronously. The text typed on the form is the sign that
		// B002's data has arrived.
		Ui.until(() -> text(request, R.id.textViewInfo).equals("3楼楼道灯不亮"));
		assertEquals("公共报修", text(request, R.id.textViewRb));
		request.findViewById(R.id.buttonOk).performClick();
		SetBxdpfActivity rating = next(request, SetBxdpfActivity.class);
		((EditText) rating.findViewById(R.id.editTextInfo)).setText("修得很快");
		assertEquals("评价成功，感谢您的评价!", Ui.tap(rating, R.id.buttonOk));
		answer(R.id.btnOk);
		back(request, rating);
		// The rating section shows only after the detail reloads on return from the rating screen.
		Ui.until(() -> request.findViewById(R.id.layoutPf).getVisibility() == View.VISIBLE);
		assertEquals("评价:满意", text(request, R.id.textViewPfjg));
		// B002's stored record must hold the kind, the login of the seeded owner that lifeTab
		// signs in, and the rating result and text.
		Map<String, Object> filed = Backend.row("select rb, loginbh, pfjg, pfinfo from bxdg where bh='B002'");
		assertEquals("公共报修 13800000001 满意 修得很快",
				filed.get("rb") + " " + filed.get("loginbh") + " " + filed.get("pfjg") + " " + filed.get("pfinfo"));
	}

	@Test
	public void aRepairIsDeleted() throws Exception {
		BxdgActivity list = module(lifeTab(), "物业报修", BxdgActivity.class);
		pick(list, R.id.textViewItemBh, "B001");
		BrowBxdgActivity request = next(list, BrowBxdgActivity.class);
		Ui.until(() -> text(request, R.id.textViewInfo).equals("厨房水龙头漏水"));
		assertEquals("确认删除吗?", Ui.tap(request, R.id.imageButtonRight));
		answer(R.id.btnOk);
		back(list, request);
		Ui.until(() -> ServicesTest.count("select count(*) from bxdg where bh='B001' and flagdel='是'") == 1);
		ListView rows = list.findViewById(R.id.listViewZl);
		// Positions 1 to count-2 are the data rows between the list's single header and footer.
		// None of them may still show B001.
		for (int i = 1; i < rows.getCount() - 1; i++) {
			assertNotEquals("B001", ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.textViewItemBh)).getText().toString());
		}
		Backend.update("update bxdg set flagdel='否' where bh='B001'");
	}

	@Test
	public void aRectificationIsFollowedAndAnswered() throws Exception {
		OwnerXgdgActivity list = module(lifeTab(), "问题整改", OwnerXgdgActivity.class);
		pick(list, R.id.textViewItemBh, "X0002");
		BrowOwnerXgdgActivity order = next(list, BrowOwnerXgdgActivity.class);
		ImageView photo = order.findViewById(R.id.imagePhoto1);
		// The status text and the photo arrive separately, so the test waits for both before
		// reading the order.
		Ui.until(() -> text(order, R.id.textViewStatus).equals("已查看，待处理") && photo.getDrawable() != null);
		assertEquals("楼道内停放电动车，请移至车棚", text(order, R.id.textViewXginfo));

		// the photo full size
		photo.performClick();
		BrowPhotoActivity full = next(order, BrowPhotoActivity.class);
		ImageView big = full.findViewById(R.id.imagePhoto);
		Ui.until(() -> big.getDrawable() != null);

		order.findViewById(R.id.buttonFk).performClick();
		// Keeps the answer dialog so the wait below can tell when the confirmation dialog has
		// replaced it.
		android.app.Dialog answerDialog = ShadowDialog.getLatestDialog();
		((EditText) answerDialog.findViewById(R.id.editTextBz)).setText("电动车已移至车棚");
		answer(R.id.btnOk);
		Ui.until(() -> ShadowDialog.getLatestDialog() != answerDialog);
		assertEquals("处理情况已提交!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		answer(R.id.btnOk);
		back(list, order);
		Ui.until(() -> {
			try {
				return ((TextView) row(list, R.id.textViewItemBh, "X0002").findViewById(R.id.textViewItemStatus)).getText().toString()
						.equals("已处理");
			} catch (Throwable e) {
				return false;
			}
		});
		// The typed answer is stored as the order's fkinfo.
		assertEquals("电动车已移至车棚", Backend.row("select fkinfo from xgdg where bh='X0002'").get("fkinfo"));
	}
}

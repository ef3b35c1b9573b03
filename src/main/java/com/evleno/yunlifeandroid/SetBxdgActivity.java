/*
 * Reuses SetTsdgActivity's screen and save flow unchanged. It overrides only the layout, title,
 * empty-text message, save path and the posted fields.
 */
package com.evleno.yunlifeandroid;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Files a new repair request (kind and text) for the current house, as SetTsdgActivity files a
 * complaint.
 */
public class SetBxdgActivity extends SetTsdgActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_set_bxdg;
	}

	@Override
	protected String getTitleText() {
		return "物业报修";
	}

	@Override
	protected String getEmptyMsg() {
		return "报修内容不能为空";
	}

	@Override
	protected String getSavePath() {
		return "/bxdgAction!MobileSave.action";
	}

	@Override
	protected void addParams(List<NameValuePair> params, String info) {
		RadioGroup radioGroupRb = (RadioGroup) findViewById(R.id.radioGroupRb);
		// The checked button's label text itself, not its id, is posted as rb. The request text
		// goes under bxinfo instead of the base class's tsinfo.
		RadioButton rb = (RadioButton) findViewById(radioGroupRb.getCheckedRadioButtonId());
		params.add(new BasicNameValuePair("rb", rb.getText().toString()));
		params.add(new BasicNameValuePair("bxinfo", info));
	}
}

/*
 * builder inflates the agreement layout, keeps its four views and creates the dialog; the four
 * setters must follow it, since they attach listeners to those views. Agree and reject dismiss
 * before calling the caller's listener. The two text links pass the listener straight to their
 * view.
 */
package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The user agreement dialog of the first start: agree, reject, and links to the agreement and
 * privacy texts. Agree and reject close it; the links leave it open.
 */
public class XksoftAgentDialog {
	private Context context;
	private Dialog dialog;
	private Button btnAgent, btnReject;
	private TextView txtUser, txtPrivate;

	public XksoftAgentDialog(Context context) {
		this.context = context;
	}

	public XksoftAgentDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_agentdialog, null);
		btnAgent = (Button) view.findViewById(R.id.btnOk);
		btnReject = (Button) view.findViewById(R.id.btnClose);
		txtUser = (TextView) view.findViewById(R.id.txt_user);
		txtPrivate = (TextView) view.findViewById(R.id.txt_private);
		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		dialog.setContentView(view);
		// Back presses and outside taps cannot close it, so the user must choose agree or reject.
		dialog.setCancelable(false);
		return this;
	}

	public XksoftAgentDialog setAgentButton(final View.OnClickListener listener) {
		btnAgent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal comes first, so the listener can start another screen or finish the
				// activity with the dialog already gone.
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public XksoftAgentDialog setRejectButton(final View.OnClickListener listener) {
		btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public XksoftAgentDialog setUserButton(View.OnClickListener listener) {
		txtUser.setOnClickListener(listener);
		return this;
	}

	public XksoftAgentDialog setPrivateButton(View.OnClickListener listener) {
		txtPrivate.setOnClickListener(listener);
		return this;
	}

	public void show() {
		dialog.show();
	}
}

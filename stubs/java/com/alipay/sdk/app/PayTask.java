// Stand-in for the Alipay SDK's PayTask and the Alipay app behind it (not served by any registry).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay answers in Alipay's result form, resultStatus={..};memo={..};result={..}: unpaid (6001, the
 * user cancelled) unless a test called {@link #setPaid}; then 9000 with the order it was given and
 * success="true".
 */
public class PayTask {

	private static boolean paid = false;

	/** For tests only: whether pay answers as paid. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}

/*
 * Checks that Result.parseResult splits a payment result string into a status code, a success
 * flag, a sign check and a status text, so that only a signed, successful result counts as paid.
 */
package com.evleno.yunlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultTest {

	@Test
	public void onlyASignedSuccessfulResultCountsAsPaid() {
		Result paid = new Result("resultStatus={9000};memo={};result={partner=\"p\"&out_trade_no=\"D1\""
				+ "&sign=\"abc%2B\"&sign_type=\"RSA\"&success=\"true\"}");
		paid.parseResult();
		assertEquals("9000", paid.resultStatusCode);
		assertEquals("true", paid.success);
		assertTrue(paid.isSignOk);

		// Without the sign fields, isSignOk stays false even though the status is 9000 and success
		// is true.
		Result unsigned = new Result("resultStatus={9000};memo={};result={out_trade_no=\"D1\"&success=\"true\"}");
		unsigned.parseResult();
		assertFalse(unsigned.isSignOk);

		// An empty result leaves success as "". Status code 6001 is mapped to the text 支付已取消.
		Result cancelled = new Result("resultStatus={6001};memo={用户中途取消};result={}");
		cancelled.parseResult();
		assertEquals("6001", cancelled.resultStatusCode);
		assertEquals("", cancelled.success);
		assertEquals("支付已取消", cancelled.resultStatus);
	}
}

/*
 * The raw string is split into brace-delimited sections by key, quoted values are read from the
 * result section, and the status code is mapped to a display text. Until parseResult runs, the
 * public fields hold only empty strings and false.
 */
package com.evleno.yunlifeandroid;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's pay result, "resultStatus={code};memo={text};result={k="v"&...}". parseResult fills
 * resultStatusCode, resultStatus (the text to show), success (the result's success value) and
 * isSignOk. The app holds no Alipay public key, so isSignOk only says the result is signed:
 * sign_type="RSA" and a non-empty sign.
 */
public class Result {

	private String raw;

	public String resultStatusCode = "";
	public String resultStatus = "";
	public String success = "";
	public boolean isSignOk = false;

	public Result(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		resultStatusCode = getContent(raw, "resultStatus");
		String memo = getContent(raw, "memo");
		String result = getContent(raw, "result");
		success = getValue(result, "success");
		// Both tests compare against literals, so a missing key gives false rather than an
		// exception.
		isSignOk = getValue(result, "sign_type").equals("RSA") && !getValue(result, "sign").equals("");

		if (resultStatusCode.equals("9000")) {
			// Code 9000 alone is not enough: if success is not "true" or the result is unsigned,
			// the check-failure text is shown instead.
			resultStatus = success.equals("true") && isSignOk ? "支付成功" : "支付结果校验失败";
		} else if (resultStatusCode.equals("8000")) {
			resultStatus = "支付结果确认中";
		} else if (resultStatusCode.equals("6001")) {
			resultStatus = "支付已取消";
		} else if (resultStatusCode.equals("6002")) {
			resultStatus = "网络连接出错";
		} else if (!memo.equals("")) {
			resultStatus = memo;
		} else {
			resultStatus = "支付失败";
		}
	}

	// The text between "key={" and its closing "}" ("};" or the last "}").
	private static String getContent(String src, String key) {
		int start = src.indexOf(key + "={");
		if (start < 0) return "";
		// Skips the key plus the two characters "={". For example, key "memo" found at index 10
		// gives a start of 10 + 4 + 2 = 16.
		start += key.length() + 2;
		int end = src.indexOf("};", start);
		// The last section has no trailing ";", so it ends at the string's final brace. If no
		// brace follows the start, end is less than start and "" is returned.
		if (end < 0) end = src.lastIndexOf("}");
		if (end < start) return "";
		return src.substring(start, end);
	}

	// The value of key="value" in the &-joined result.
	private static String getValue(String src, String key) {
		// The anchor at the start or an & means a key only matches when it stands whole, not as
		// the tail of a longer key. Quoting keeps any regex characters in the key literal.
		Matcher m = Pattern.compile("(?:^|&)" + Pattern.quote(key) + "=\"([^\"]*)\"").matcher(src);
		return m.find() ? m.group(1) : "";
	}
}

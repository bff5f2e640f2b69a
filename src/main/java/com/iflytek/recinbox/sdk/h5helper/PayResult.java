/*
 * Splits the raw text on ";" and keeps the braced value of each known key; toString rebuilds the
 * same layout, printing "null" for fields never found.
 */
package com.iflytek.recinbox.sdk.h5helper;

import android.text.TextUtils;

/**
 * 支付结果，解析 resultStatus={..};memo={..};result={..} 形式的文本
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// Null or empty input leaves all three fields null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// resultStatus is tested before result because an item starting with "resultStatus"
			// also starts with "result".
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between the first "key={" and the last "}", so "memo={abc}" gives "abc".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

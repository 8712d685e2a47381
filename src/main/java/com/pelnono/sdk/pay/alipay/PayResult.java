package com.pelnono.sdk.pay.alipay;

/**
 * Reads the string PayTask.pay returns, of the form
 * resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {

	private static final String RESULT_STATUS = "resultStatus";

	private String resultStatus;

	public PayResult(String rawResult) {
		// Each ";"-separated part is key={value}; only resultStatus is kept.
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith(RESULT_STATUS + "=")) {
				resultStatus = getValue(resultParam, RESULT_STATUS);
			}
		}
	}

	/**
	 * Strips "key={" from the front and "}" from the end.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(prefix.length(), content.lastIndexOf("}"));
	}

	/** 支付宝返回的状态码，如 9000 成功，6001 用户取消 */
	public String getResultStatus() {
		return resultStatus;
	}

}

/*
 * Checks that PayResult finds resultStatus in an Alipay result string at any position: 9000 when
 * it comes first, 6001 when it comes after memo, "" for empty braces, and null when the field is
 * absent.
 */
package com.pelnono.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The Alipay result string: resultStatus={..};memo={..};result={..}. */
public class PayResultTest {

	@Test
	public void resultStatusIsReadWhereverItStandsAndIsNullWhenAbsent() {
		assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&success=\"true\"}")
				.getResultStatus());
		assertEquals("6001", new PayResult("memo={用户取消};resultStatus={6001};result={}").getResultStatus());
		assertEquals("", new PayResult("resultStatus={};memo={}").getResultStatus());
		assertNull(new PayResult("memo={网络异常};result={}").getResultStatus());
	}
}

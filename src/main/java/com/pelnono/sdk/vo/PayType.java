/*
 * Maps five order-field codes to Chinese display labels for amount, game order id, goods name,
 * goods description and signature, and returns an empty string for any other code.
 */
package com.pelnono.sdk.vo;

public class PayType {

	public static final int AMOUNT = 1;
	public static final int CPORDER_ID = 2;
	public static final int GOODS_NAME = 3;
	public static final int GOODS_DESC = 4;
	public static final int SIGN= 5;

	public static String getPayType(int type) {
		if (type == AMOUNT) {
			return "订单金额";
		} else if (type == CPORDER_ID) {
			return "游戏订单号";
		} else if (type == GOODS_NAME) {
			return "商品名称";
		} else if (type == GOODS_DESC) {
			return "商品描述";
		} else if (type == SIGN) {
			return "订单签名";
		} else {
			return "";
		}
	}

}

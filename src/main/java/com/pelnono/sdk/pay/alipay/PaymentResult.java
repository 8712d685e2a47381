package com.pelnono.sdk.pay.alipay;

/**
 * Holds one Alipay outcome; of these fields only payResCode is passed on.
 */
public class PaymentResult {

	public String respCode; // 支付宝响应码

	public String respDesc; // 支付宝响应码描述

	public int payResCode; // 支付结果 支付成功：0，支付失败：1，用户取消：2

	public String payResDesc; // 支付结果描述
}

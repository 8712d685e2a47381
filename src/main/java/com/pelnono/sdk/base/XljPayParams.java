/*
 * Holds the order fields of one purchase as plain getters and setters with no checks.
 * PepperTools.validatePayParsms later requires an amount above 0 and non-empty cpOrderId,
 * goodsName, goodsDesc and sign. extInfo may stay empty.
 */
package com.pelnono.sdk.base;

/**
 * Order parameters the game passes to doPay.
 */
public class XljPayParams {

	/** 订单金额，单位：分 */
	private int amount;
	/** 游戏订单号 */
	private String cpOrderId;
	/** 商品名称 */
	private String goodsName;
	/** 商品描述 */
	private String goodsDesc;
	/** 透传参数 */
	private String extInfo;
	/** 订单签名 */
	private String sign;

	/**
	 * In fen, so 600 means 6.00 yuan; the default 0 fails validation.
	 */
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}

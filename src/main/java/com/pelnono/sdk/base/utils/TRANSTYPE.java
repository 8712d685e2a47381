/*
 * Maps each kind of network request to an integer code, and getByCode turns a code back into its
 * constant or returns null when no constant matches.
 */
package com.pelnono.sdk.base.utils;

/**
 * 网络请求的类型
 */

public enum TRANSTYPE {
    SDK_INIT(0x01), // SDK初始化
    SEND_SMS(0x02), // 获取手机动态密码
    PHONE_REGISTER(0x03), // 手机注册接口
    ONEKEY_REGISTER(0x04), // 一键注册接口
    SDK_LOGIN(0x05), // 登录验证接口
    SET_USERNAME(0x06), // 绑定用户名接口
    BIND_PHONE(0x07), // 绑定手机号接口
    MODIFY_PWD(0x08), // 修改密码接口
    FIND_PWD(0x09), // 找回密码接口
    FUNC_CLICK(0x0A), // 功能点击记录

    SUBMIT_ORDER(0x15), // 提交支付订单
    PAY_INIT(0x16), // 初始化支付信息
    PAY_NOTIFY(0x17), // 支付结果通知

    /** 发送角色的扩展信息 */
    ROLE_EXTDATA(0x28),
    /** 发送异常捕获信息 */
    REPORT_EXCEPTION(0x29);

    private int code;

    TRANSTYPE(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * setCode changes the shared enum constant, so later getByCode lookups for the old code no
     * longer find it.
     */
    public void setCode(int value) {
        this.code = value;
    }

    public static TRANSTYPE getByCode(int code){
        for(TRANSTYPE tranType:TRANSTYPE.values()){
            // Both sides become decimal strings, so this behaves like an int comparison: 0x0A
            // gives "10" on each side.
            if(String.valueOf(tranType.getCode()).equals(String.valueOf(code)))
                return tranType;
        }
        return null;
    }
}

/*
 * Groups the SDK's constant codes, storage paths and server settings. These cover init results,
 * payment result strings and the transaction codes that HttpUtils switches on to pick request body
 * fields. The storage paths all sit under one pepperGame folder on external storage, and each ends
 * with a separator. Some members are plain static fields set at run time, such as the app id and
 * key that getSdkActiveRequest sends and signs.
 */
package com.pelnono.sdk.base.utils;

import android.os.Environment;

import java.io.File;

/**
 * PepperConstants
 */
public class PepperConstants {


    /***********************************SDK自身的常量***********************************/

    public static final class InitResultVo {
        /** SDKInit返回码-成功 */
        public static final int INIT_SUCCESS = 0;
        /** SDKInit返回码-失败*/
        public static final int INIT_FAIL = 1;
    }

    /**
     * FAIL holds the text FAILURE, so compare results against the constant, not against its name.
     */
    public static final class PaySdkResult {
        /** SDK支付回调 - 支付成功 */
        public static final String SUCCESS = "SUCCESS";
        /** SDK支付回调 - 支付失败*/
        public static final String FAIL = "FAILURE";
        /** SDK支付回调 - 取消支付*/
        public static final String CANCEL = "CANCEL";
    }

    /**
     * Account codes run from 1 to 10, payment codes from 21 to 23, and the role and report codes
     * are 40 and 41; createJsonBody has a case for each except REPORT_EXCEPTION, whose body stays
     * empty.
     */
    public static final class TransType {

        public static final int SDK_INIT = 1;//sdk初始化
        public static final int SEND_SMS = 2;//发送手机验证码
        public static final int PHONE_REGISTER = 3;//手机号注册
        public static final int ONEKEY_REGISTER = 4;//一键注册
        public static final int SDK_LOGIN= 5;//登录
        public static final int SET_USERNAME = 6;//用户设置用户名
        public static final int BIND_PHONE = 7;//手机号绑定
        public static final int MODIFY_PWD = 8;//密码修改
        public static final int FIND_PWD = 9;//密码找回
        public static final int FUNC_CLICK = 10;//SDK功能点击统计

        public static final int SUBMIT_ORDER = 21;//下单
        public static final int PAY_INIT = 22;//支付初始化
        public static final int PAY_NOTIFY = 23;//SDK到CP服务器

        public static final int ROLE_EXTDATA = 40;//角色扩展数据
        public static final int REPORT_EXCEPTION = 41;//异常上报
    }




    /***********************************静态文件配置***********************************/
    /**根目录*/
    public static final String CONFIG_USER_TEMP_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "pepperGame" + File.separator;

    /**Log和错误文件*/
    public static final String ERROR_LOG_PATH = CONFIG_USER_TEMP_PATH + "log" + File.separator ;

    /**更新下载后存储的apk文件路径*/
    public static final String CONFIG_DOWNLOADPATH = CONFIG_USER_TEMP_PATH + "apk" + File.separator ;

    /** SDK用户保存临时图标图片的位置 */
    public static final String CONFIGSDCARDL_PATH = CONFIG_USER_TEMP_PATH + "icon" + File.separator ;

    /**SDK的Id值*/
    public static String PepperSDK_APPID = "";
    /**SDK密钥*/
    public static String PepperSDK_APPKEY = "";

    /** 配置文件和用户信息存储位置 */
    public static final String PEPPER_SYS_FILE_NAME = "pp_sysfile";
    /** 存储在本地的保存用户信息的Key */
    public static final String PEPPER_USER_KEY = "pp_userinfo";
    /** assets存储SDK启动的图片位置 */
    public static final String SPLASH_PIC_ASSETS = "wx_splash_pics";

    /**DES密钥字符串*/
    public static final String DESSTRING = "peppersdk";

    /**pepper自身的配置文件*/
    public static String Pepper_CONFIG_FILENAME = "pepper_config.json";
    /**SDK的用户协议*/
    public static String PEPPER_USERAGREMENT = "xlj_useragrement.html";

    /**业务侧的公司游戏Id*/
    public static String gameId;
    /**产品名称*/
    public static String productDesc;



    /***********************************服务器相关***********************************/
    public static final int PepperSDK_VERSION_CODE = 1;
    /**
     * The version name and code are sent in the SDK_INIT body, and the code is also sent in
     * SUBMIT_ORDER.
     */
    public static final String PepperSDK_VERSION_NAME = "V1.0.0";

    /**
     * The service paths below are appended directly to this host, so it carries no trailing slash.
     */
    private static final String PepperSDK_URL_HOST = "https://sdk.gamehost.example";

    /**SDK交互路径*/
    public static final String URL_GET_TOKEN = PepperSDK_URL_HOST + "/sdk_service/process";

    /**渠道检查登录有效性路径*/
    public static String URL_CHECKLOGIN = PepperSDK_URL_HOST + "/game_service/check_login";

}

/*
 * Stand-in for the SDK's backend (the sign-in and billing service), for tests and the example:
 * its in-memory state (apps, accounts, SMS codes, tokens, orders, roles) and the answer to each
 * transType. SdkBackendStub checks the envelope and the sign and calls handle(); callers hold
 * the SdkBackendStub lock.
 */
package backendstub;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Ledger {

    // Reply codes.
    static final String OK = "0000";
    static final String BAD_REQUEST = "1001";
    static final String UNKNOWN_APP = "1002";
    static final String BAD_SIGN = "1003";
    static final String UNKNOWN_TRANSTYPE = "1004";
    static final String NO_ACCOUNT = "2001";
    static final String WRONG_PASSWORD = "2002";
    static final String BAD_TOKEN = "2003";
    static final String BAD_CODE = "2004";
    static final String PHONE_TAKEN = "2005";
    static final String PHONE_UNKNOWN = "2006";
    static final String BAD_USERNAME = "2007";
    static final String BAD_PHONE = "2008";
    static final String BAD_PASSWORD = "2009";
    static final String BAD_ORDER = "3001";
    static final String NO_ORDER = "3002";
    static final String BAD_CHANNEL = "3003";

    /** Refuses a request: its code and message go into the reply. */
    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Account {
        String uid;
        String userName = "";
        String phone = "";
        String password;
        int accountType; // 1 guest (one-key), 2 phone
        String token = "";
        String clientIdent;
    }

    private static final class Sms {
        String verifyId;
        String phone;
        String code;
        String verifyType; // 1 register, 2 bind, 3 find password
        boolean used;
    }

    private static final class Order {
        String orderId;
        String appId;
        String cpOrderId;
        String uid;
        long amount; // fen
        String goodsName;
        String goodsDesc;
        String extInfo;
        String sign;
        String channelId = "";
        String payParam = "";
        String notifyResult = "";
        String notifyDesc = "";
    }

    private static final String GUEST_PREFIX = "XLJ#";
    private static final String[][] CHANNELS = {
        {"101", "支付宝"},
        {"102", "微信支付"},
        {"103", "银联支付"},
    };

    final Map<String, String> apps = new HashMap<String, String>();
    final Map<String, String> iconUrls = new HashMap<String, String>();
    String userQqGroup = "";
    String servicePhone = "";

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final List<Sms> sms = new ArrayList<Sms>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, JSONObject> roles = new LinkedHashMap<String, JSONObject>();
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 100001;
    private long nextOrder = 1;

    void clear() {
        apps.clear();
        iconUrls.clear();
        userQqGroup = "";
        servicePhone = "";
        accounts.clear();
        sms.clear();
        orders.clear();
        roles.clear();
        nextUid = 100001;
        nextOrder = 1;
    }

    String lastSmsCode(String phone) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i).phone.equals(phone)) {
                return sms.get(i).code;
            }
        }
        return null;
    }

    JSONObject orderSnapshot(String cpOrderId) {
        Order order = orders.get(cpOrderId);
        if (order == null) {
            return null;
        }
        try {
            return new JSONObject()
                    .put("cpOrderId", order.cpOrderId)
                    .put("orderId", order.orderId)
                    .put("appId", order.appId)
                    .put("uid", order.uid)
                    .put("amount", order.amount)
                    .put("goodsName", order.goodsName)
                    .put("goodsDesc", order.goodsDesc)
                    .put("extInfo", order.extInfo)
                    .put("status", "UNPAID")
                    .put("channelId", order.channelId)
                    .put("payParam", order.payParam)
                    .put("notifyResult", order.notifyResult)
                    .put("notifyDesc", order.notifyDesc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers one signed request; returns the reply body. */
    JSONObject handle(String appId, String appKey, String clientIdent, String transType, JSONObject body)
            throws Refusal, JSONException {
        if ("SDK_INIT".equals(transType)) {
            return sdkInit();
        } else if ("SEND_SMS".equals(transType)) {
            return sendSms(body);
        } else if ("PHONE_REGISTER".equals(transType)) {
            return phoneRegister(clientIdent, body);
        } else if ("ONEKEY_REGISTER".equals(transType)) {
            return onekeyRegister(clientIdent);
        } else if ("SDK_LOGIN".equals(transType)) {
            return login(body);
        } else if ("SET_USERNAME".equals(transType)) {
            return setUserName(body);
        } else if ("BIND_PHONE".equals(transType)) {
            return bindPhone(body);
        } else if ("MODIFY_PWD".equals(transType)) {
            return modifyPassword(body);
        } else if ("FIND_PWD".equals(transType)) {
            return findPassword(body);
        } else if ("FUNC_CLICK".equals(transType)) {
            return new JSONObject().put("uid", str(body, "uid"));
        } else if ("SUBMIT_ORDER".equals(transType)) {
            return submitOrder(appId, body);
        } else if ("PAY_INIT".equals(transType)) {
            return payInit(appId, appKey, body);
        } else if ("PAY_NOTIFY".equals(transType)) {
            return payNotify(appId, body);
        } else if ("ROLE_EXTDATA".equals(transType)) {
            return roleExtData(appId, clientIdent, body);
        } else if ("REPORT_EXCEPTION".equals(transType)) {
            return new JSONObject();
        }
        throw new Refusal(UNKNOWN_TRANSTYPE, "不支持的交易类型: " + transType);
    }

    // ---------------------------------------------------------------------------------------
    // Sign-in

    private JSONObject sdkInit() throws JSONException {
        return new JSONObject().put("userQqGroup", userQqGroup).put("servicePhone", servicePhone);
    }

    private JSONObject sendSms(JSONObject body) throws Refusal, JSONException {
        String phone = str(body, "phone");
        String verifyType = str(body, "verifyType");
        requirePhone(phone);
        Account owner = byPhone(phone);
        if ("1".equals(verifyType) || "2".equals(verifyType)) {
            if (owner != null) {
                throw new Refusal(PHONE_TAKEN, "该手机号已被使用");
            }
        } else if ("3".equals(verifyType)) {
            if (owner == null) {
                throw new Refusal(PHONE_UNKNOWN, "该手机号未注册");
            }
        } else {
            throw new Refusal(BAD_REQUEST, "验证类型错误");
        }
        Sms code = new Sms();
        code.verifyId = hex(16);
        code.phone = phone;
        code.code = String.format("%06d", random.nextInt(1000000));
        code.verifyType = verifyType;
        sms.add(code);
        return new JSONObject().put("verifyId", code.verifyId).put("phone", phone);
    }

    private JSONObject phoneRegister(String clientIdent, JSONObject body) throws Refusal, JSONException {
        String phone = str(body, "phone");
        String password = str(body, "password");
        requirePhone(phone);
        requirePassword(password);
        Sms code = takeCode(body, "1", phone);
        if (byPhone(phone) != null) {
            throw new Refusal(PHONE_TAKEN, "该手机号已注册");
        }
        code.used = true;
        Account account = newAccount(2, clientIdent);
        account.phone = phone;
        account.password = password;
        return signedIn(account);
    }

    private JSONObject onekeyRegister(String clientIdent) throws JSONException {
        Account account = newAccount(1, clientIdent);
        String name;
        do {
            name = GUEST_PREFIX + String.format("%08d", random.nextInt(100000000));
        } while (byName(name) != null);
        account.userName = name;
        account.password = randomPassword();
        return signedIn(account).put("password", account.password);
    }

    private JSONObject login(JSONObject body) throws Refusal, JSONException {
        String loginName = str(body, "loginName");
        Account account = byName(loginName);
        if (account == null) {
            account = byPhone(loginName);
        }
        if (loginName.length() == 0 || account == null) {
            throw new Refusal(NO_ACCOUNT, "账号不存在");
        }
        if (!account.password.equals(str(body, "password"))) {
            throw new Refusal(WRONG_PASSWORD, "密码错误");
        }
        return signedIn(account);
    }

    private JSONObject setUserName(JSONObject body) throws Refusal, JSONException {
        Account account = byToken(body);
        String userName = str(body, "userName");
        if (userName.length() == 0 || userName.startsWith(GUEST_PREFIX)) {
            throw new Refusal(BAD_USERNAME, "用户名不可用");
        }
        if (account.userName.length() > 0 && !account.userName.startsWith(GUEST_PREFIX)) {
            throw new Refusal(BAD_USERNAME, "用户名已设置");
        }
        Account owner = byName(userName);
        if ((owner != null && owner != account) || byPhone(userName) != null) {
            throw new Refusal(BAD_USERNAME, "用户名已存在");
        }
        account.userName = userName;
        return new JSONObject().put("uid", account.uid).put("userName", userName);
    }

    private JSONObject bindPhone(JSONObject body) throws Refusal, JSONException {
        Account account = byToken(body);
        String phone = str(body, "phone");
        requirePhone(phone);
        if (account.phone.length() > 0) {
            throw new Refusal(PHONE_TAKEN, "该账号已绑定手机号");
        }
        Sms code = takeCode(body, "2", phone);
        if (byPhone(phone) != null) {
            throw new Refusal(PHONE_TAKEN, "该手机号已被使用");
        }
        code.used = true;
        account.phone = phone;
        account.accountType = 2;
        return new JSONObject().put("uid", account.uid).put("userName", account.userName).put("phone", phone);
    }

    private JSONObject modifyPassword(JSONObject body) throws Refusal, JSONException {
        Account account = byToken(body);
        if (!account.password.equals(str(body, "password"))) {
            throw new Refusal(WRONG_PASSWORD, "原密码错误");
        }
        String newPassword = str(body, "newPassword");
        requirePassword(newPassword);
        account.password = newPassword;
        return new JSONObject().put("uid", account.uid);
    }

    private JSONObject findPassword(JSONObject body) throws Refusal, JSONException {
        String password = str(body, "password");
        requirePassword(password);
        Sms code = takeCode(body, "3", null);
        Account account = byPhone(code.phone);
        if (account == null) {
            throw new Refusal(PHONE_UNKNOWN, "该手机号未注册");
        }
        code.used = true;
        account.password = password;
        return signedIn(account);
    }

    // ---------------------------------------------------------------------------------------
    // Billing

    private JSONObject submitOrder(String appId, JSONObject body) throws Refusal, JSONException {
        JSONObject param = object(body, "orderParam");
        Account account = accounts.get(str(param, "uid"));
        String token = str(body, "token");
        if (account == null || token.length() == 0 || !token.equals(account.token)) {
            throw new Refusal(BAD_TOKEN, "登录已失效，请重新登录");
        }
        String cpOrderId = str(param, "cpOrderId");
        long amount;
        try {
            amount = Long.parseLong(str(param, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (cpOrderId.length() == 0 || amount <= 0) {
            throw new Refusal(BAD_ORDER, "订单参数错误");
        }
        Order earlier = orders.get(cpOrderId);
        if (earlier != null && (!earlier.appId.equals(appId) || !earlier.uid.equals(account.uid))) {
            throw new Refusal(BAD_ORDER, "订单号已存在");
        }
        Order order = new Order();
        order.orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%06d", nextOrder++);
        order.appId = appId;
        order.cpOrderId = cpOrderId;
        order.uid = account.uid;
        order.amount = amount;
        order.goodsName = str(param, "goodsName");
        order.goodsDesc = str(param, "goodsDesc");
        order.extInfo = str(param, "extInfo");
        order.sign = str(param, "sign");
        orders.put(cpOrderId, order);

        JSONArray channels = new JSONArray();
        for (String[] channel : CHANNELS) {
            JSONObject entry = new JSONObject().put("channelId", channel[0]).put("channelName", channel[1]);
            if (iconUrls.containsKey(channel[0])) {
                entry.put("iconUrl", iconUrls.get(channel[0]));
            }
            channels.put(entry);
        }
        return new JSONObject()
                .put("gameOrderId", cpOrderId)
                .put("payable", yuan(amount))
                .put("customInfo", order.extInfo)
                .put("channelList", channels);
    }

    private JSONObject payInit(String appId, String appKey, JSONObject body) throws Refusal, JSONException {
        Order order = order(appId, body);
        String channelId = str(body, "channelId");
        String payParam;
        if ("101".equals(channelId)) {
            String fields = "app_id=\"" + appId + "\"&out_trade_no=\"" + order.orderId
                    + "\"&subject=\"" + order.goodsName + "\"&total_fee=\"" + yuan(order.amount) + "\"";
            payParam = fields + "&sign_type=\"MD5\"&sign=\"" + SdkBackendStub.md5hex(fields + "#" + appKey) + "\"";
        } else if ("102".equals(channelId)) {
            payParam = "https://sdk.example/pay/wx/h5?out_trade_no=" + order.orderId
                    + "&prepay_id=wx" + hex(14);
        } else if ("103".equals(channelId)) {
            payParam = order.orderId.substring(0, 14) + String.format("%07d", random.nextInt(10000000));
        } else {
            throw new Refusal(BAD_CHANNEL, "不支持的支付方式");
        }
        order.channelId = channelId;
        order.payParam = payParam;
        return new JSONObject()
                .put("gameOrderId", order.cpOrderId)
                .put("payable", yuan(order.amount))
                .put("payParam", payParam);
    }

    private JSONObject payNotify(String appId, JSONObject body) throws Refusal, JSONException {
        Order order = order(appId, body);
        // The client's word is recorded; it never makes the order paid.
        order.notifyResult = str(body, "result");
        order.notifyDesc = str(body, "resultDesc");
        return new JSONObject().put("gameOrderId", order.cpOrderId);
    }

    private JSONObject roleExtData(String appId, String clientIdent, JSONObject body) {
        // The latest role a device reported for an app.
        roles.put(appId + "#" + clientIdent, body);
        return new JSONObject();
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** A JSON value as text; missing or JSON null gives "". */
    static String str(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    /** A nested object sent either as JSON text or as an object. */
    private static JSONObject object(JSONObject body, String key) throws Refusal {
        JSONObject nested = body.optJSONObject(key);
        if (nested != null) {
            return nested;
        }
        try {
            return new JSONObject(str(body, key));
        } catch (JSONException e) {
            throw new Refusal(BAD_REQUEST, "请求格式错误: " + key);
        }
    }

    private Account newAccount(int accountType, String clientIdent) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.accountType = accountType;
        account.clientIdent = clientIdent;
        accounts.put(account.uid, account);
        return account;
    }

    /** Gives the account a new token and returns {uid, userName, phone, token}. */
    private JSONObject signedIn(Account account) throws JSONException {
        account.token = hex(16);
        return new JSONObject()
                .put("uid", account.uid)
                .put("userName", account.userName)
                .put("phone", account.phone)
                .put("token", account.token);
    }

    private Account byName(String userName) {
        for (Account account : accounts.values()) {
            if (userName.length() > 0 && userName.equals(account.userName)) {
                return account;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone.length() > 0 && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private Account byToken(JSONObject body) throws Refusal {
        Account account = accounts.get(str(body, "uid"));
        String token = str(body, "token");
        if (account == null || token.length() == 0 || !token.equals(account.token)) {
            throw new Refusal(BAD_TOKEN, "登录已失效，请重新登录");
        }
        return account;
    }

    /** The unused code of this verifyId, of this type and (when given) phone, matching verifyCode. */
    private Sms takeCode(JSONObject body, String verifyType, String phone) throws Refusal {
        String verifyId = str(body, "verifyId");
        String verifyCode = str(body, "verifyCode");
        for (Sms code : sms) {
            if (code.verifyId.equals(verifyId)) {
                if (code.used || !code.verifyType.equals(verifyType)
                        || (phone != null && !code.phone.equals(phone))
                        || !code.code.equals(verifyCode)) {
                    break;
                }
                return code;
            }
        }
        throw new Refusal(BAD_CODE, "验证码错误");
    }

    private Order order(String appId, JSONObject body) throws Refusal {
        Order order = orders.get(str(body, "cpOrderId"));
        if (order == null || !order.appId.equals(appId)) {
            throw new Refusal(NO_ORDER, "订单不存在");
        }
        return order;
    }

    private static void requirePhone(String phone) throws Refusal {
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal(BAD_PHONE, "手机号格式错误");
        }
    }

    private static void requirePassword(String password) throws Refusal {
        if (password.length() == 0) {
            throw new Refusal(BAD_PASSWORD, "密码不能为空");
        }
    }

    /** Fen to yuan text: 600 gives "6.00". */
    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private String randomPassword() {
        String letters = "abcdefghijkmnpqrstuvwxyz";
        String digits = "23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            password.append(letters.charAt(random.nextInt(letters.length())));
            password.append(digits.charAt(random.nextInt(digits.length())));
        }
        return password.toString();
    }
}

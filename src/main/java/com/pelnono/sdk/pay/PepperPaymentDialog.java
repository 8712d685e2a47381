/*
 * Shows a payment dialog with the account, goods description, amount due and a grid of payment
 * channels taken from PepperManageCenter. Tapping a channel first checks phone binding, then
 * starts one PAY_INIT request through NetWork_RequestSDK with mHandler as its callback. On
 * success, mHandler hands the response to the payment class that matches the static channelId.
 * While the static isLoadingRunning flag is set, heartRunnable polls every 500 ms and stops the
 * wait after 45 s or once the top activity is no longer the payment screen. Every way of closing
 * the dialog reports PAYMENT_SDK_RESULT_CLOSE_DIALOG with arg1 2 to the caller's handler.
 */
package com.pelnono.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnono.sdk.MessageHandler;
import com.pelnono.sdk.NetWork_RequestSDK;
import com.pelnono.sdk.PepperManageCenter;
import com.pelnono.sdk.Pepper_LoadingDialog;
import com.pelnono.sdk.adapter.BaseAdapterHelper;
import com.pelnono.sdk.adapter.QuickAdapter;
import com.pelnono.sdk.base.XljPayParams;
import com.pelnono.sdk.base.callback.IPayment;
import com.pelnono.sdk.base.utils.MLog;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;
import com.pelnono.sdk.login.BaseDialog;
import com.pelnono.sdk.login.PepperBindPhoneDialog;
import com.pelnono.sdk.pay.alipay.AliPayment;
import com.pelnono.sdk.pay.union.Unionpayment;
import com.pelnono.sdk.pay.weixin.Weixinpayment;
import com.pelnono.sdk.vo.PayChannelInfoVo;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值中心
 * 用于输入充值账号 充值金额 支付方式
 */
public class PepperPaymentDialog extends BaseDialog {
    // 标记
    private static final String TAG = "PPSDK";
    /**
     * Host activity, used for resources, toasts, the payment calls and the ActivityManager lookup.
     */
    private Activity mActivity;
    /**
     * Static reference to the most recently constructed dialog; the back and close listeners and
     * onBackPressed dismiss through it, so they act on that latest instance.
     */
    public static PepperPaymentDialog mPaymentDialog;

    // 用户输入的参数
    private XljPayParams mXljPayParsms;

    // 描述信息userName
    private TextView tv_payment_center_account_input;
    // 描述信息goodsDesc
    private TextView tv_payment_center_product_name_input;
    // 交易金额amount
    private TextView tv_payment_center_paymoney_input;

    /**
     * Grid of payment channels; a tapped position indexes payChannelList.
     */
    private GridView mGv_payment;
    protected View mMainView;

    // 服务器支持的支付渠道 渠道id channelName: 渠道名称, iconUrl:渠道图标
    private List<PayChannelInfoVo> payChannelList = new ArrayList<PayChannelInfoVo>();
    /**
     * Adapter over payChannelList; it renders each channel's name and icon.
     */
    private QuickAdapter<PayChannelInfoVo> myGrid_Adapter;
    // 当前选择的支付渠道
    private static int channelId;

    /**
     * Replaced in the constructor by the caller's handler, which receives the close results.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set from any message whose obj is a Pepper_BaseInfoResponseVo; passed unchanged to the
     * chosen payment's pay call.
     */
    private Pepper_BaseInfoResponseVo loginResponse;
    /**
     * Set from any other message's obj; string concatenation turns a null obj into the text
     * "null".
     */
    private String fail_msg = "";

    // 支付初始化请求
    private static NetWork_RequestSDK payInit_network;

    // 绑定手机
    private PepperBindPhoneDialog bindPhoneDialog;

    /** 打开网络等待界面 */
    public static final int DIALOG_SHOW = 98;
    /** 关闭网络等待界面 */
    public static final int DIALOG_DISMISS = 97;
    /**
     * Static, so it is shared by every instance: while true, taps start no new PAY_INIT,
     * DIALOG_SHOW may show the wait dialog, and heartRunnable keeps ticking.
     */
    public static boolean isLoadingRunning = false;
    /** 请求已等待的时间(毫秒) */
    public static long overNet = 0;
    /**
     * Created lazily on the first DIALOG_SHOW handled while a request is running, then reused.
     */
    private Pepper_LoadingDialog loadingDialog;
    // 上一次的商品描述信息
    private static String mGoodsDesc;

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that builds the dialog; it serves network results, payment results and internal UI messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs before the switch for every message, so whichever message came last decides
            // loginResponse or fail_msg.
            if (msg.obj instanceof Pepper_BaseInfoResponseVo) {
                loginResponse = (Pepper_BaseInfoResponseVo) msg.obj;
            } else {
                fail_msg = "" + msg.obj;
            }

            switch (msg.what) {
            // 支付初始化
            case MessageHandler.PAY_INIT_RESULT_SUCCESS:
                // Uses the channel from the most recent tap, which can differ from the tap that
                // started the request.
                switch (channelId) {
                case 101:
                    IPayment ali_pay = new AliPayment();
                    // The payment reports back through mHandler, so a close result goes on to the
                    // caller below.
                    ali_pay.pay(mActivity, loginResponse, mHandler);
                    break;
                case 102:
                    // 微信支付 判断是否安装微信
                    if (PepperTools.checkAppIsInstalled(mBaseActivity, "com.tencent.mm")) {
                        IPayment weixin_pay = new Weixinpayment();
                        weixin_pay.pay(mActivity, loginResponse, mHandler);
                    } else {
                        // Clearing the flag stops heartRunnable on its next tick and lets the next
                        // tap start a new request.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            // 相应的关闭请求
                            isLoadingRunning = false;
                        }
                        ToastUtils.show(mBaseActivity, "亲，请先安装微信客户端，才可以尽心微信支付哦");
                    }
                    break;
                case 103:
                    IPayment union_pay = new Unionpayment();
                    union_pay.pay(mActivity, loginResponse, mHandler);
                    break;
                default:
                    break;
                }
                break;
            // 支付初始化 fail
            case MessageHandler.PAY_INIT_RESULT_FAIL:
                // Clearing the flag ends the heartbeat chain and allows a new PAY_INIT; the wait
                // dialog is closed through a queued DIALOG_DISMISS.
                isLoadingRunning = false;
                MessageHandler.sendMessages(mHandler, DIALOG_DISMISS);
                ToastUtils.show(mActivity, "支付初始化fail");
                break;
            case MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG:
                // Forwards the close to the caller's handler with the same arg1, e.g. 2 when the
                // user closed the dialog.
                MessageHandler.sendMessagesArg1(mainHandler, MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG, msg.arg1);
                break;
            case DIALOG_DISMISS:
                MLog.d(TAG, "亲，正在关闭");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            // The click handler sends this message before it sets isLoadingRunning, so the wait
            // dialog appears only if the flag is true by the time the message is handled.
            case DIALOG_SHOW:
                MLog.d(TAG, "亲，正在连接支付...");
                // The loading dialog is created once and shown only while a request is marked running.
                if (isLoadingRunning) {
                    if (loadingDialog == null) {
                        loadingDialog = new Pepper_LoadingDialog(mBaseActivity, "正在连接支付...");
                    }
                    loadingDialog.show();
                }
                break;
            // 绑定手机号码
            case MessageHandler.BIND_PHONE_CANCEL:
                // Dropping the reference makes the next tap on an unbound account build a new bind
                // dialog.
                if (bindPhoneDialog != null) {
                    MLog.d(TAG, "++++++++++++++++");
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Last tapped grid cell; the timeout makes it clickable again.
     */
    private View temp_view;

    /**
     * 创建充值中心对话框 在选择支付方式时才进行数据请求
     *
     * @param activity
     * @param payParsms
     * @param handler
     */
    public PepperPaymentDialog(Activity activity, XljPayParams payParsms, Handler handler) {
        // The BaseDialog constructor receives the activity; the code below uses it as
        // mBaseActivity for lookups and toasts.
        super(activity);
        this.mActivity = activity;
        this.mXljPayParsms = payParsms;
        this.mainHandler = handler;
        // Registers this dialog as the static instance used by the dismiss paths.
        mPaymentDialog = this;

        // Must come before the two calls below, because both find their views in this layout.
        setContentView(ResourceUtil.getLayoutId(activity, "pp_payment_dialog_mainlayout"));
        setPayment_Title_Layout("充值中心");
        initView();
    }

    /**
     * Wires the inherited title bar: it sets the title, shows the back button and makes both the
     * back button and the close icon dismiss the dialog and report arg1 2 to mainHandler.
     */
    public void setPayment_Title_Layout(String title) {
        // 标题layout
        lin_all_custom_main_title = (LinearLayout) findViewById(ResourceUtil.getId(mBaseActivity, "lin_all_custom_main_title"));
        btn_all_custom_main_back = (Button) lin_all_custom_main_title.findViewById(ResourceUtil.getId(mBaseActivity, "btn_all_custom_main_back"));
        tv_all_custom_main_title = (TextView) lin_all_custom_main_title.findViewById(ResourceUtil.getId(mBaseActivity, "tv_all_custom_main_title"));
        tv_all_custom_main_title.setText(title);
        iv_all_custom_main_loginClose = (ImageView) lin_all_custom_main_title.findViewById(ResourceUtil.getId(mBaseActivity, "iv_all_custom_main_loginClose"));

        // The back button is made visible on this screen so it can act as a second close control.
        btn_all_custom_main_back.setVisibility(View.VISIBLE);

        btn_all_custom_main_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses through the static instance and reports the user-initiated close with
                // arg1 2.
                mPaymentDialog.dismiss();
                MessageHandler.sendMessagesArg1(mainHandler, MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG, 2);
            }
        });
        iv_all_custom_main_loginClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same effect as the back button.
                mPaymentDialog.dismiss();
                MessageHandler.sendMessagesArg1(mainHandler, MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG, 2);
            }
        });

    }

    /**
     * Fills the account, goods and amount texts, binds the channel grid and installs the tap flow
     * that checks binding, selects a channel and starts PAY_INIT.
     */
    @Override
    public void initView() {
        tv_payment_center_account_input = (TextView) findViewById(ResourceUtil.getId(mBaseActivity, "tv_payment_center_account_input"));
        tv_payment_center_product_name_input = (TextView) findViewById(ResourceUtil.getId(mBaseActivity, "tv_payment_center_product_name_input"));
        tv_payment_center_paymoney_input = (TextView) findViewById(ResourceUtil.getId(mBaseActivity, "tv_payment_center_paymoney_input"));
        // 用户名称
        if (!TextUtils.isEmpty(PepperManageCenter.mOnlineUserVo.getPhone())) {
            // The phone number is shown when set; otherwise the user name is shown. mOnlineUserVo
            // must be non-null here.
            tv_payment_center_account_input.setText(PepperManageCenter.mOnlineUserVo.getPhone());
        } else {
            tv_payment_center_account_input.setText(PepperManageCenter.mOnlineUserVo.getUserName());
        }

        // 商品信息描述
        if (!TextUtils.isEmpty(mXljPayParsms.getGoodsDesc())) {
            // Cached in a static field, so a later payment with an empty description shows the
            // previous one instead.
            mGoodsDesc = mXljPayParsms.getGoodsDesc();
            tv_payment_center_product_name_input.setText(mXljPayParsms.getGoodsDesc());
        } else {
            tv_payment_center_product_name_input.setText(mGoodsDesc);
        }

        // 交易金额
        StringBuilder amountText = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
        String tempAmount = "";
        if (!TextUtils.isEmpty(PepperManageCenter.mPayable_amount)) {
            // A payable amount already set in PepperManageCenter is shown as it is.
            tempAmount = PepperManageCenter.mPayable_amount;
        } else {
            // Otherwise the amount is treated as hundredths: 1234 becomes "12.34" and 5 becomes
            // "0.05", then "元" is appended.
            tempAmount = decimalFormat.format(mXljPayParsms.getAmount() * 0.01);
        }

        amountText.append(tempAmount);
        amountText.append("元");
        tv_payment_center_paymoney_input.setText(amountText.toString());

        mGv_payment = (GridView) findViewById(ResourceUtil.getId(mActivity, "gv_payment_grid"));

        // Takes the shared list held by PepperManageCenter; grid positions index this same list at
        // tap time.
        payChannelList = PepperManageCenter.mPayChannelList;
        myGrid_Adapter = new QuickAdapter<PayChannelInfoVo>(mActivity, payChannelList, ResourceUtil.getLayoutId(mActivity, "pp_payment_cardpay_item")) {
            @Override
            protected void convert(BaseAdapterHelper helper, PayChannelInfoVo item) {
                helper.setText(ResourceUtil.getId(mActivity, "tv_payment_grid_pay_text"), item.channelName);

                // Channels 101, 102 and 103 get the Alipay, WeChat and UnionPay fallback icons;
                // any other id gets only its name.
                switch (item.channelId) {
                case 101:
                    setGridViewImage(helper, item.iconUrl, ResourceUtil.getDrawableId(mActivity, "pp_pay_alipay_icon"));
                    break;
                case 102:
                    setGridViewImage(helper, item.iconUrl, ResourceUtil.getDrawableId(mActivity, "pp_pay_wxpay_icon"));
                    break;
                case 103:
                    setGridViewImage(helper, item.iconUrl, ResourceUtil.getDrawableId(mActivity, "pp_pay_unionpay_icon"));
                    break;
                default:
                    break;
                }
            }
        };

        mGv_payment.setAdapter(myGrid_Adapter);
        // Returning false leaves touches to the grid's normal handling, so item clicks still fire.
        mGv_payment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        mGv_payment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // 先绑定手机
                if (PepperTools.checkBindPhone(mBaseActivity, PepperManageCenter.mOnlineUserVo.getPhone())) {

                    // The try covers the whole request setup; any exception is only printed.
                    try {
                        // Queued before the flag is set; see the DIALOG_SHOW case.
                        MessageHandler.sendMessages(mHandler, DIALOG_SHOW);
                        // channelId is static, so the PAY_INIT success handler reads this value
                        // later.
                        channelId = payChannelList.get(position).channelId;
                        // 保存渠道
                        PepperManageCenter.temp_channelId = String.valueOf(channelId);
                        payInit_network = new NetWork_RequestSDK();

                        // Leaves before the heartbeat is posted and before any request; the flag
                        // is cleared only if the wait dialog was already showing.
                        if (102 == channelId && !PepperTools.checkAppIsInstalled(mBaseActivity, "com.tencent.mm")) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                // 相应的关闭请求
                                isLoadingRunning = false;
                            }
                            ToastUtils.show(mBaseActivity, "亲，请先安装微信客户端，才可以尽心微信支付哦");
                            return;
                        }
                        // The cell is disabled only while this setup runs and is re-enabled before
                        // the method returns.
                        view.setClickable(false);

                        temp_view = view;
                        // One check chain at a time: a pending one is replaced.
                        mHandler.removeCallbacks(heartRunnable);
                        mHandler.post(heartRunnable);

                        // A tap while a request is pending does not start another one. For
                        // example, a tap on 101 followed during the wait by a tap on 103 sets
                        // channelId to 103, so the first request's success opens Unionpayment.
                        if (!isLoadingRunning) {
                            // 新的请求重新计时
                            overNet = 0;
                            // 支付初始化
                            payInit_network.startWork(mActivity, TRANSTYPE.PAY_INIT, mHandler);
                        } else {
                            MLog.d(TAG, "22222222222222");
                        }
                        // Set after startWork, so the heartbeat and DIALOG_SHOW see a running
                        // request.
                        isLoadingRunning = true;

                        view.setClickable(true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unbound account gets the bind dialog; it is created once and shown again
                    // only if it is not already showing.
                    if (bindPhoneDialog == null) {
                        bindPhoneDialog = new PepperBindPhoneDialog(mBaseActivity, mHandler);
                        bindPhoneDialog.showDialog(bindPhoneDialog);
                    } else {
                        if (!bindPhoneDialog.isShowing()) {
                            try {
                                bindPhoneDialog.showDialog(bindPhoneDialog);
                            } catch (Exception e) {
                            }
                        }
                    }

                }
            }
        });
    }

    // 每500毫秒检查一次，超过45秒视为超时
    private Runnable heartRunnable = new Runnable() {
        // The first run is posted at once and later runs every 500 ms, so the wait ends once
        // overNet passes 45000, at 45500 after 91 ticks.
        @Override
        public void run() {
            // This chain ends once the flag is cleared: by the timeout, by a refused PAY_INIT, by
            // the WeChat-missing path, or by leaving the payment screen.
            if (!isLoadingRunning) {
                return;
            }

            overNet += 500;
            if (overNet > 45000) {
                // 关闭等待进度条
                isLoadingRunning = false;
                // On timeout, the flag is cleared first so no further tick reschedules, then the
                // wait dialog is dismissed.
                loadingDialog.dismiss();
                if (temp_view != null) {
                    temp_view.setClickable(true);
                }

                ToastUtils.show(mActivity, "哎呀，网络不太好，请选择其他支付方式");

            } else {
                // 仍在支付界面则继续检查 否则关闭等待框
                if (isContain()) {
                    // Schedules the next tick only while the payment screen is on top.
                    mHandler.postDelayed(this, 500);
                } else {
                    // Leaving the payment screen ends the wait like a timeout but shows no toast.
                    isLoadingRunning = false;
                    MLog.d(TAG, "--->loadingDialog.dismiss");
                    loadingDialog.dismiss();
                }

            }
        }
    };

    /**
     * 判断栈顶是否为PepperPaymentActivity
     * 
     * @return
     */
    private boolean isContain() {
        // 下面的是获取正在运行的activityname.
        ActivityManager mActivityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the top task; its top activity is the screen in front.
        List<ActivityManager.RunningTaskInfo> mRunningTaskInfo = mActivityManager.getRunningTasks(1);
        String topActivityName = mRunningTaskInfo.get(0).topActivity.getClassName();
        // A substring match, so any class name containing this text counts as the payment screen.
        boolean isContain = topActivityName.contains("PepperPaymentActivity");
        MLog.d(TAG, "isContain-->" + isContain);
        return isContain;
    }

    /**
     * An icon URL, when present, is loaded into the cell; otherwise the local default drawable is
     * used.
     */
    private void setGridViewImage(BaseAdapterHelper helper, String iconUrl, int defaultResId) {
        if (!TextUtils.isEmpty(iconUrl)) {
            helper.setImageByUrl(ResourceUtil.getId(mActivity, "iv_payment_grid_pay_icon"), iconUrl);
        } else {
            helper.setImageResource(ResourceUtil.getId(mActivity, "iv_payment_grid_pay_icon"), defaultResId);
        }
    }

    /**
     * Back acts like the close controls: it dismisses the dialog and reports arg1 2 to the caller.
     */
    public void onBackPressed() {
        mPaymentDialog.dismiss();

        MessageHandler.sendMessagesArg1(mainHandler, MessageHandler.PAYMENT_SDK_RESULT_CLOSE_DIALOG, 2);
    };
}

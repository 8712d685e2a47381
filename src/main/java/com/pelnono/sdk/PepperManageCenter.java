/*
 * Acts as the SDK's single entry point: the game calls it for init, login, logout, payment, role
 * data and lifecycle events, and it keeps session state in static fields that the login, payment
 * and account screens read. initPepperSdk fills in device data, checks the manifest meta-data and
 * starts a network init request. The reply arrives on mHandler, which sets isInitSuccess and calls
 * the init callback, and doLogin and doPay depend on that flag and on isLogin. Login screens
 * report back through onLoginWork, which saves the account, shows the floating ball and menu, and
 * calls the login callback. Touches on the floating views are tagged and routed through a
 * GestureDetector to onSingleTapUp.
 */
package com.pelnono.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelnono.sdk.base.Pepper_BaseActivityLife;
import com.pelnono.sdk.base.Pepper_IBaseUserManager;
import com.pelnono.sdk.base.XljExitCallback;
import com.pelnono.sdk.base.XljInitCallBack;
import com.pelnono.sdk.base.XljLoginUser;
import com.pelnono.sdk.base.XljLoginUserCallback;
import com.pelnono.sdk.base.XljPayCallBack;
import com.pelnono.sdk.base.XljPayParams;
import com.pelnono.sdk.base.utils.MLog;
import com.pelnono.sdk.base.utils.PepperConstants;
import com.pelnono.sdk.base.utils.PepperTools;
import com.pelnono.sdk.base.utils.ResourceUtil;
import com.pelnono.sdk.base.utils.SharedPreferencesUtils;
import com.pelnono.sdk.base.utils.TRANSTYPE;
import com.pelnono.sdk.base.utils.ToastUtils;
import com.pelnono.sdk.base.utils.UniqueUtils;
import com.pelnono.sdk.center.PepperAccountActivity;
import com.pelnono.sdk.center.PepperOldUserActivity;
import com.pelnono.sdk.center.PepperPaymentActivity;
import com.pelnono.sdk.center.PepperPhoneLoginActivity;
import com.pelnono.sdk.login.PepperOldUserDialog;
import com.pelnono.sdk.login.PepperPhoneLoginDialog;
import com.pelnono.sdk.view.FloatControllerView_Menu;
import com.pelnono.sdk.view.FloatMenuControllerView;
import com.pelnono.sdk.vo.MetaDataType;
import com.pelnono.sdk.vo.PayChannelInfoVo;
import com.pelnono.sdk.vo.Pepper_AccountVo;
import com.pelnono.sdk.vo.Pepper_BaseInfoResponseVo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the user-manager calls and the activity lifecycle hooks, and is also the touch
 * listener for every floating view, so a single instance handles all of them.
 */
public class PepperManageCenter extends Pepper_BaseActivityLife implements Pepper_IBaseUserManager, View.OnTouchListener
{
	private final static String TAG = "PPSDK";
    private Activity mActivity;					//定义上下文
    private static PepperManageCenter mGameCenter; 		//定义sdk，单例模式

    public static boolean isLogin = false;			//鉴定用户是否登陆
    private static boolean isInitSuccess = false;	//鉴定sdk是否初始化成功

    private FloatMenuControllerView mFloatView;			//浮窗主图标
    private FloatControllerView_Menu mFloatView_MenuView;	//浮窗菜单

    private GestureDetector mGestureDetector;
    /**
     * Tag of the floating view touched last, set in onTouch and read in onSingleTapUp; it is -1
     * when the view has no tag.
     */
    private int eventId; 		//记录点击的事件
    
    /**
     * Distinct tag values stored on the floating views in showFloatView, so one shared touch
     * listener can tell which item was tapped.
     */
    private static final int TAG_FLOATVIEW_MAINICON = 0x3e8;
    private static final int TAG_USER = 0x3e9;
	private static final int TAG_GAMEPLATFORM = 0x3ea;
	private static final int TAG_CLEANBALL = 0x3eb;
	private static final int TAG_EXIT_ACCOUNT = 0x3ec;

    public static String loginType = "1"; 				// 登录类型 1:游客登录； 2:手机号码登录;

    public static String isActive = "0"; 					// 是否激活注册

    public static Pepper_AccountVo mOnlineUserVo;		//定义用户信息变量

    /**
     * A new instance is made for each order submission and role upload; start_sdkActive replaces
     * it, and onSingleTapUp creates one only when it is null.
     */
    private static NetWork_RequestSDK sdk_init_network; //初始化，登陆，获取验证码，支付，角色信息，功能点击

    /**
     * Also used by updateAccountInfoInTime as the key for removing the matching stored account.
     */
    public static String temp_account = "";		//游客登录： userName,手机号码登录： phone
    public static String temp_verifyType = "1";  			//手机验证码类型
    public static String temp_pwd_input = "";  				//记录用户输入的密码

    public static String temp_verificationcode = "";		//记录用户输入的验证码
    public static String temp_oldPassword = "";				//记录用户输入的旧密码
    public static String temp_newPassword = "";				//记录用户输入的新密码

    public static int temp_modifyPwd_type = 1; 				//修改密码的类型
    public static String temp_clickType = "";

    /**
     * Holds the text of any message object that is not a response, reported as the init failure
     * message.
     */
    private String fail_msg = "";

    public static String userQqGroup = "";
    public static String servicePhone = "";

    //初始化回调
    private XljInitCallBack initCallback;

    //登录回调
    public XljLoginUserCallback mLoginCallback;

    //服务端返回的数据
    private Pepper_BaseInfoResponseVo loginResponse;

    //支付cp传入的参数
    public static XljPayParams mPayParsms;

    //支付通道数据集
    public static List<PayChannelInfoVo> mPayChannelList = new ArrayList<PayChannelInfoVo>();

    //支付总金额
    public static String mPayable_amount = "";

    //用户选择的支付通道
    public static String temp_channelId = "101";

    // 支付回调
    private XljPayCallBack payCallBack;

    //订单状态码
    public static String payResCode;
    //订单信息
    public static String payResDesc;

    /**
     * Private, so instances come only from getInstance; it starts mOnlineUserVo empty so that
     * initSdk can fill the device fields in it.
     */
    private PepperManageCenter()
    {
        mOnlineUserVo = new Pepper_AccountVo();
    }

    /**
     * 获取单例
     */
    public static PepperManageCenter getInstance()
    {
        // Creates the instance on the first call and returns that same one afterwards.
        if (mGameCenter == null)
        {
            mGameCenter = new PepperManageCenter();
        }
        return mGameCenter;
    }

    /**
     * Shows a toast when a feature is used before init has succeeded; checkIsInitSuccess posts
     * SDK_INIT_FAIL here.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SDK_INIT_FAIL:
                    ToastUtils.show(mActivity,"初始化失败，请先检查网络后，退出游戏后重新进入");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the results of the network requests started with this handler: init success, init
     * failure and the order submission reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A response object replaces loginResponse; any other object is stored as text in
            // fail_msg, so a null obj becomes the string "null".
            if (msg.obj instanceof Pepper_BaseInfoResponseVo)
            {
                loginResponse = (Pepper_BaseInfoResponseVo) msg.obj;
            }
            else
            {
                fail_msg = msg.obj + "";
            }

            switch (msg.what)
            {
                case MessageHandler.SDK_INIT_RESULT_SUCCESS: // 初始化成功

                    /* 客服QQ群 */
                    if(!TextUtils.isEmpty(loginResponse.getUserQqGroup())){
                        userQqGroup = loginResponse.getUserQqGroup();
                        //保存QQ群标记
                        SharedPreferencesUtils.setValueByKey(mActivity,"userQqGroup",userQqGroup);
                    }
                    else {
                        userQqGroup = "";
                        //保存QQ群标记
                        SharedPreferencesUtils.setValueByKey(mActivity,"userQqGroup",userQqGroup);
                    }

                    /* 客服电话 */
                    if(!TextUtils.isEmpty(loginResponse.getServicePhone())){
                        servicePhone = loginResponse.getServicePhone();
                        //保存客服电话标记
                        SharedPreferencesUtils.setValueByKey(mActivity,"servicePhone",servicePhone);
                    }
                    else {
                        servicePhone = "";
                        //保存客服电话标记
                        SharedPreferencesUtils.setValueByKey(mActivity,"servicePhone",servicePhone);
                    }

                    // Set before the callback runs, so a callback that calls doLogin right away
                    // passes checkIsInitSuccess.
                    isInitSuccess = true;
                    //初始化回调
                    initCallback.onResult(PepperConstants.InitResultVo.INIT_SUCCESS, "初始化成功");
                    break;

                case MessageHandler.SDK_INIT_RESULT_FAIL: // 初始化失败
                    isInitSuccess = false;
                    //初始化回调
                    initCallback.onResult(PepperConstants.InitResultVo.INIT_FAIL, fail_msg);
                    break;

                // The reply carries the channel list and the payable amount; the payment screen
                // reads them from these static fields.
                case MessageHandler.SUBMIT_ORDER_RESULT_SUCCESS: // 提交订单返回
                    //获取支付通道列表
                    mPayChannelList = loginResponse.getPayChannelList();
                    //计算出的用户交易总金额
                    mPayable_amount = loginResponse.getPayable();

                    // The payment screen opens only if the user is still logged in when the reply
                    // arrives; otherwise the data is stored but nothing is shown.
                    if(isLogin){
                        //跳转支付界面
                        Intent intent_payment = new Intent();
                        intent_payment.setClass(mActivity, PepperPaymentActivity.class);
                        //传入需要支付的金额
                        intent_payment.putExtra("amount",mPayParsms.getAmount());
                        mActivity.startActivity(intent_payment);
                    }

                    break;
            }

        }
    };

    /**
     * 初始化
     */
    @Override
    public void initPepperSdk(Activity activity,XljInitCallBack callback)
    {
        mActivity = activity;
        initCallback = callback;

        // Both the instance and this object end up as the singleton, so initSdk and
        // start_sdkActive act on the same shared state.
        mGameCenter = getInstance();
        mGameCenter.initSdk(activity);

        // Both the app id and the app key meta-data must pass the check; otherwise no request is
        // sent, the callback reports failure at once and isInitSuccess stays false.
        if(PepperTools.checkMetadataValue(mActivity,PepperConstants.PepperSDK_APPID,MetaDataType.APPID_DATA) && PepperTools.checkMetadataValue(mActivity,PepperConstants.PepperSDK_APPKEY,MetaDataType.APPKEY_DATA)){
            // 初始化sdk接口，并把初始化数据提交到服务器
            mGameCenter.start_sdkActive(activity);
        }
        else
        {
            initCallback.onResult(PepperConstants.InitResultVo.INIT_FAIL, "初始化失败，请配置好meta-data的参数值");
        }
    }

    @Override
    public void onCreate(Activity context) {
        this.mActivity = context;
    }

    /**
     * 显示登录界面
     */
    @Override
    public void doLogin(Activity activity, XljLoginUserCallback loginCallback)
    {
        mActivity = activity;
        mLoginCallback = loginCallback;

        // If init has not succeeded, checkIsInitSuccess posts a toast and no login screen is
        // opened.
        if (checkIsInitSuccess(activity, isInitSuccess))
        {
            if(!PepperTools.checkOldUserExist(mActivity)){ //如果不存在老用户信息则直接跳转手机登录界面
                Intent intent_Login = new Intent();
                intent_Login.setClass(activity, PepperPhoneLoginActivity.class);
                activity.startActivity(intent_Login);
            }
            else
            {
                Intent intent_Login = new Intent();
                intent_Login.setClass(activity, PepperOldUserActivity.class);
                activity.startActivity(intent_Login);
            }
        }
    }

    /**
     * SDK初始化是否成功
     */
    public boolean checkIsInitSuccess(Context context, boolean isInitSuccess)
    {
        // Returns the passed flag; when it is false it also queues SDK_INIT_FAIL to resultHandler
        // so the user sees a toast.
        if (!isInitSuccess)
        {
            MessageHandler.sendMessages(resultHandler,
                    SDK_INIT_FAIL);
            return false;
        }
        return true;
    }

    /**
     * 登录成功回调
     */
    public void onLoginWork(Activity context, Pepper_AccountVo accountVo) {

        isLogin = true;

        //保存用户信息到本地账号json串
        String msg = PepperTools.getLocalityAccount(context);
        msg = PepperTools.saveUserInfoByJson(msg , accountVo.getJSONObject().toString());

        PepperTools.saveLocalityAccount(context,msg);

        mOnlineUserVo = accountVo;

        //显示悬浮产品
        showFloatView();

        if (mLoginCallback != null)
        {
            // The login callback gets the phone as the user's name when it is present, and
            // otherwise the user name.
            if(!TextUtils.isEmpty(accountVo.getPhone())){
                mLoginCallback.onLoginSuccess(new XljLoginUser(accountVo.getUid(), accountVo.getPhone() , accountVo.getToken()),"登录成功");
            }
            else {
                mLoginCallback.onLoginSuccess(new XljLoginUser(accountVo.getUid(), accountVo.getUserName() , accountVo.getToken()),"登录成功");
            }

            String userName = "";
            // Type 1 is a guest and type 2 is a phone account; any other type logs an empty name.
            if (accountVo.getAccountType() == 1) { //游客登录
                userName = accountVo.getUserName();
            }
            else if (accountVo.getAccountType() == 2) { //手机号码登录
                userName = accountVo.getPhone();
            }

            MLog.d(TAG, "欢迎你 " + userName);
        }

        // Dismisses any open login dialog and clears the static reference, so a closed dialog is
        // not kept.
        if(PepperPhoneLoginDialog.mLoginDialog != null){
            PepperPhoneLoginDialog.mLoginDialog .dismiss();
            PepperPhoneLoginDialog.mLoginDialog  = null;
        }

        if(PepperOldUserDialog.mOldUserDialog != null){
            PepperOldUserDialog.mOldUserDialog .dismiss();
            PepperOldUserDialog.mOldUserDialog  = null;
        }

        // Closes the login screen that reported the success.
        context.finish();

    }

    /**
     * 退出登录
     */
    @Override
    public void doLogout(Activity activity)
    {
        mActivity = activity;
        
        // Only hides the floating views and notifies the game; the stored accounts and
        // mOnlineUserVo are kept.
        isLogin = false;

        //隐藏悬浮产品
        hideFloatView();

        if (mLoginCallback != null)
        {
            mLoginCallback.onLogout("登出成功");
        }
    }

    @Override
    public void onDestroy(Activity activity){
        mActivity = activity;
    }

    /**
     * 发起支付
     */
    @Override
    public void doPay(Activity activity , XljPayParams payParams , XljPayCallBack callBack)
    {
        mActivity = activity;
        mPayParsms = payParams;
        payCallBack = callBack;

        // Payment needs a logged-in user and valid params. The order is then submitted, and its
        // reply goes to mHandler, which opens the payment screen.
        if(isLogin)
        {
            //检测支付参数是否合法
            if(PepperTools.validatePayParsms(activity,mPayParsms))
            {
                //提交订单数据
                sdk_init_network = new NetWork_RequestSDK();
                sdk_init_network.startWork(mActivity,TRANSTYPE.SUBMIT_ORDER,mHandler);
            }
        }
        else
        {
            ToastUtils.show(activity,"亲，请登录后再支付");
        }
    }

    /**
     * 退出sdk
     */
    @Override
    public void exit(Activity activity , XljExitCallback exitCallback)
    {
        // The exit callback runs first, then the login state is cleared and the floating views are
        // hidden.
        exitCallback.onExitSdk();

        isLogin = false;
        hideFloatView(); // 隐藏侧边栏

    }

    @Override
    public void onPause(Activity activity) {
        // Hidden on every pause; onResume shows them again only when a user is logged in.
        hideFloatView(); // 隐藏侧边栏

    }

    @Override
    public void onRestart(Activity activity) {
    }

    /**
     * 窗口重新回到焦点的时候
     */
    @Override
    public void onResume(Activity activity) {

        // Keeps the resumed activity as the one used to build views and start screens.
        mActivity = activity;

        if (isLogin) {

            showFloatView(); // 显示侧边栏
        }

    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity context, int requestCode,int resultCode, Intent data) {
    }


    @Override
    public void onNewIntent(Intent intent)
    {
        MLog.d(TAG, "PepperManageCenter-->onNewIntent");
    }

    /**
     * 获取游戏角色信息
     */
    @Override
    public void setExtData(Activity activity , String extData)
    {
        MLog.d(TAG, "PepperManageCenter-->setExtData");
        // A new role object replaces the static one before parsing, so on a JSON error mGameRole
        // stays a fresh, unparsed object and no upload is sent.
        mGameRole = new PepperGameRole();

        try
        {
            mGameRole.parseJson(new JSONObject(extData));

            sdk_init_network = new NetWork_RequestSDK();
            // Passes null as the handler, so no result of the role upload reaches mHandler.
            sdk_init_network.startWork(activity,TRANSTYPE.ROLE_EXTDATA,null);
        }
        catch (JSONException e)
        {
            MLog.e(TAG, "Json解析格式fail：" + extData);
        }
    }

    /**
     * 获取SDK信息，初始化时填入设备信息
     */

    public void initSdk(Activity activity)
    {
        // Reads the app id and app key from the manifest into PepperConstants before initPepperSdk
        // checks them, and fills the device identity fields in mOnlineUserVo.
        mActivity = activity;

        PepperConstants.PepperSDK_APPID = PepperTools.getPepperAppid(mActivity);
        PepperConstants.PepperSDK_APPKEY = PepperTools.getPepperAppkey(mActivity);

        UniqueUtils.getDeviceInfo(mActivity);

        mOnlineUserVo.setClientIdent(UniqueUtils.getUniqueUUID(mActivity));  				// 设备唯一标识
        mOnlineUserVo.setImei(UniqueUtils.getImei());    									// sdk的imei
        mOnlineUserVo.setMac(UniqueUtils.getMacAddress(mActivity));    						// mac地址
    }

    /**
     * 激活接口
     */
    public void start_sdkActive(Activity activity)
    {
        mActivity = activity;

        // Dropping any earlier request object makes the null check below always create a new one.
        if(sdk_init_network!=null){
            sdk_init_network = null;
        }

        // isActive is "1" when this app id is not yet among the saved game ids, or when it is
        // listed but checkIsFirstInstallTime returns true; otherwise it is "0". Example: saved ids
        // that lack the id give "1".
        String tempGameIds = UniqueUtils.getUniqueGameIds(mActivity, PepperConstants.PepperSDK_APPID);
    	if (!tempGameIds.contains(PepperConstants.PepperSDK_APPID)) {
    		isActive = "1";
    	} else {
    		if (UniqueUtils.checkIsFirstInstallTime(mActivity)) {
    			isActive = "1";
    		} else {
    			isActive = "0";
    		}
    	}

        if(sdk_init_network == null){
            sdk_init_network = new NetWork_RequestSDK();
            //联网初始化
            sdk_init_network.startWork(mActivity,TRANSTYPE.SDK_INIT,mHandler);
        }

        // Saved only after the init request has started, so the next launch sees this id as
        // already known.
        UniqueUtils.saveUniqueGameIds(mActivity);
        UniqueUtils.saveFirstInstallTime(mActivity);
    }

    /**
     * 显示浮窗
     */
    public void showFloatView() {

    	// Fixed start position in pixels for both views; isFullScreen is always false here, so the
    	// status bar height is always set.
    	int float_x = 50;
    	int float_y = 100;
    	boolean isFullScreen = false;

        // The views are built once; later calls only make them visible again.
        if (mFloatView != null){
            mFloatView.setVisibility(View.VISIBLE);
            mFloatView_MenuView.setVisibility(View.VISIBLE);

            return;
        }

        mFloatView = (FloatMenuControllerView) mActivity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(mActivity, "pp_float_controller_ball"), null);
        mFloatView_MenuView = (FloatControllerView_Menu) mActivity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(mActivity, "pp_float_controller_mune"), null);

        // The menu is added before the ball at the same position, and the ball then reports its
        // layout changes to the menu.
        mFloatView_MenuView.addToWindow(mActivity, float_x, float_y);
        mFloatView.addToWindow(mActivity, float_x, float_y);
        mFloatView.setLayoutChangeListener(mFloatView_MenuView);

        // Each menu item and the ball get this listener and a tag, so onTouch can record which one
        // was touched.
        mFloatView_MenuView.findViewById(ResourceUtil.getId(mActivity, "controller_index")).setOnTouchListener(this);
        mFloatView_MenuView.findViewById(ResourceUtil.getId(mActivity, "controller_index")).setTag(TAG_GAMEPLATFORM);

        mFloatView_MenuView.findViewById(ResourceUtil.getId(mActivity, "controller_user")).setOnTouchListener(this);
        mFloatView_MenuView.findViewById(ResourceUtil.getId(mActivity, "controller_user")).setTag(TAG_USER);

        mFloatView_MenuView.findViewById(ResourceUtil.getId(mActivity, "controller_exitaccount")).setOnTouchListener(this);
        mFloatView_MenuView.findViewById(ResourceUtil.getId(mActivity, "controller_exitaccount")).setTag(TAG_EXIT_ACCOUNT);

        mFloatView_MenuView.findViewById(ResourceUtil.getId(mActivity, "controller_cleanBall")).setOnTouchListener(this);
        mFloatView_MenuView.findViewById(ResourceUtil.getId(mActivity, "controller_cleanBall")).setTag(TAG_CLEANBALL);

        mFloatView.findViewById(ResourceUtil.getId(mActivity, "lin_pp_floatview_mainicon")).setOnTouchListener(this);
        mFloatView.findViewById(ResourceUtil.getId(mActivity, "lin_pp_floatview_mainicon")).setTag(TAG_FLOATVIEW_MAINICON);

        if(!isFullScreen){
            FloatMenuControllerView.STATUS_BAR_HEIGHT = getStatusBarHeight(mActivity);
            FloatControllerView_Menu.STATUS_BAR_HEIGHT = getStatusBarHeight(mActivity);
        }

        // Built after the views exist; onTouch uses it, and touches can only arrive once these
        // views are in the window.
        mGestureDetector = new GestureDetector(new MGestureListener());
    }

    /**
     * 隐藏浮窗
     */
    public void hideFloatView() {
        // Nothing to hide before showFloatView has built the views.
        if (mFloatView == null) {
            return;
        }

        mFloatView.setVisibility(View.GONE);
        mFloatView_MenuView.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Tags are the Integers set in showFloatView; an untagged view maps to -1, which
    	// onSingleTapUp ignores.
    	eventId = v.getTag() != null ? ((Integer) v.getTag()).intValue() : -1;
        return mGestureDetector.onTouchEvent(event);
    }

    private class MGestureListener implements GestureDetector.OnGestureListener {
        public MGestureListener() {
        }

        /**
         * Returning true for the down event lets the detector go on to report the single tap.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onFling(MotionEvent e1,
                               MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1,
                                MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {
            // Created on demand, because start_sdkActive or an earlier tap may not have left an
            // instance.
            if(sdk_init_network == null){
                sdk_init_network = new NetWork_RequestSDK();
            }

            switch (eventId) {
                case TAG_FLOATVIEW_MAINICON:
                    break;
                case TAG_USER:// 点击用户事件
                    // temp_clickType is set before each FUNC_CLICK request to name the item: 1 for
                    // user, 2 for platform, 3 for clean.
                    temp_clickType = "1";
                    sdk_init_network.startWork(mActivity,TRANSTYPE.FUNC_CLICK,mHandler);

                    Intent intent_Account = new Intent();
                    intent_Account.setClass(mActivity, PepperAccountActivity.class);
                    mActivity.startActivity(intent_Account);

                    break;

                case TAG_GAMEPLATFORM:// 点击游戏平台事件
                    temp_clickType = "2";
                    sdk_init_network.startWork(mActivity,TRANSTYPE.FUNC_CLICK,mHandler);

                    // Returns early and skips setControllerVisible when the menu state does not
                    // match its side: on the left the menu must be visible, on the right it must
                    // be hidden.
                    if( mFloatView_MenuView.isLeft ){
                        if( !mFloatView_MenuView.isControllerViewVisible )
                        {
                            return false;
                        }
                    }
                    else{
                        if( mFloatView_MenuView.isControllerViewVisible )
                        {
                            return false;
                        }
                    }

                    // Opens the market app when it is installed, and a web page otherwise.
                    if(PepperTools.checkAppIsInstalled(mActivity,"com.xiaolajiao.appmarket"))
                    {
                        PepperTools.startApp(mActivity,"com.xiaolajiao.appmarket");
                    }
                    else
                    {
                        PepperTools.openUrl(mActivity, "http://game-market.example");
                    }
                    break;

                case TAG_CLEANBALL:// 点击清理事件
                    // A tap more than 5000 ms after the last clean tap shows the text from
                    // createRandomPercent(500, 2500); quicker taps show a fixed message. last_time
                    // starts at 0, so the first tap always counts. Example: taps 3 s apart show
                    // the fixed text.
                    if( (System.currentTimeMillis() - last_time) > 5*1000 ){
                        ToastUtils.show(mActivity, PepperTools.createRandomPercent(500, 2500));
                    }
                    else
                    {
                        ToastUtils.show(mActivity, "已达到最佳状态");
                    }

                    last_time = System.currentTimeMillis();
                    temp_clickType = "3";
                    sdk_init_network.startWork(mActivity,TRANSTYPE.FUNC_CLICK,mHandler);

                    break;

                case TAG_EXIT_ACCOUNT:// 退出登录
                    doLogout(mActivity);

                    break;

                default:
                    break;

            }

            // Runs after every tap that reaches the end, including untagged views and the main
            // icon, but not after the early returns above.
            setControllerVisible();

            return false;
        }

        private void setControllerVisible(){
            mFloatView_MenuView.setControllerVisible();
        }

    };

    /**
     * 获取状态栏高度
     * @param mContext
     * @return
     */
    private int getStatusBarHeight(Context mContext)
    {
        Class<?> dimenClass = null;
        Object obj = null;
        Field field = null;
        int statusBarHeightId = 0;
        try {
            // Reads the value through reflection on an internal resource class. Any failure
            // returns 0, which sets the float views' STATUS_BAR_HEIGHT to 0.
            dimenClass = Class.forName("com.android.internal.R$dimen");
            obj = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            // The field value is a resource id, which the current resources turn into pixels.
            statusBarHeightId = Integer.parseInt(field.get(obj).toString());
            return mContext.getResources().getDimensionPixelSize(statusBarHeightId);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return 0;
    }

    // 更新本地缓存的账号信息，确保删除指定的记录和更新最新的记录。
    private static void removeCurrentAccount(Context context, String code, ArrayList<Pepper_AccountVo> currentAccount, List<String> data) {
        // An empty code means nothing is removed and nothing is saved.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        //currentAccount - 当前账号集合
        //code - 当前账号
        for (int i = 0; i < currentAccount.size(); i++) {
            // An account matches when its user name or its phone equals code.
            if (currentAccount.get(i).getUserName() != null && currentAccount.get(i).getUserName().equals(code) || currentAccount.get(i).getPhone() != null && currentAccount.get(i).getPhone().equals(code)) {
                currentAccount.remove(i);
            }
        }

        // If accounts remain, they are saved back as a JSON array and the dialog list is rebuilt;
        // otherwise the list is rebuilt empty and the stored accounts are cleared.
        if (currentAccount.size() != 0) {

            JSONArray array = new JSONArray();
            for (int i = 0; i < currentAccount.size(); i++) {
                array.put(currentAccount.get(i).getJSONObject());
            }

            PepperOldUserDialog.mData = initUsername(currentAccount);

            PepperTools.saveLocalityAccount(context,array.toString());

            return;
        }

        PepperOldUserDialog.mData = initUsername(currentAccount);
        PepperTools.cleanLocalityAccount(context,"");
    }

    // 更新账号列表显示首位的为当前账号
    private static ArrayList<String> initUsername(ArrayList<Pepper_AccountVo> accounts) {

        // Reverses the list in place so the last stored account comes first, then builds the
        // display names in that order.
        Collections.reverse(accounts);
        ArrayList<String> data = new ArrayList<String>();
        if (accounts.size() > 0) {

            for (int i = 0; i < accounts.size(); i++) {
                Pepper_AccountVo account = accounts.get(i);

                // Type 1 adds the user name and type 2 the phone; any other type adds no name.
                if(account.getAccountType() == 1){ //游客登录
                    data.add(account.getUserName());
                }
                else if(account.getAccountType() == 2){ //手机号码登录
                    data.add(account.getPhone());
                }

                // An account whose isState is true is moved to the front of both lists.
                if (account.isState()) {
                    accounts.add(0, accounts.remove(i));
                    data.add(0, data.remove(i));
                }
            }

            return data;
        }

        return data;
    }

    /**
     * Removes the account matching temp_account from the old-user dialog's lists and from storage,
     * then merges the current online account back into storage.
     */
    public static void updateAccountInfoInTime(Context context){

        removeCurrentAccount(context ,temp_account, PepperOldUserDialog.accounts,PepperOldUserDialog.mData);

        String message = PepperTools.getLocalityAccount(context);
        message = PepperTools.saveUserInfoByJson(message , mOnlineUserVo.getJSONObject().toString());

        PepperTools.saveLocalityAccount(context,message);
    }

    /**
     * Lets the payment screens report results through the callback given to doPay.
     */
    public XljPayCallBack getPayCallBack() {
        return payCallBack;
    }

    public static PepperGameRole mGameRole;
    /**
     * Message code that checkIsInitSuccess sends to resultHandler.
     */
    public static final int SDK_INIT_FAIL = 0x001;
    /**
     * Time in ms of the last clean tap, compared against the 5000 ms limit.
     */
    private static long last_time;
}

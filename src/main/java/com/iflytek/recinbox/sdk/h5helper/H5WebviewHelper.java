/*
 * Connects a WebView-hosted order, upload and payment UI to native account, settings, upload and
 * payment services. The constructor exposes this object to page JavaScript as
 * "AndroidNativeInterface". Bridge calls either act at once (settings, crypto, login requests) or
 * post a message to mHandler, which does the UI-side work. Results go back to the page by loading
 * "javascript:" URLs that call function names the page supplied, or, for uploads whose callback is
 * "NULL", as a JSON snapshot in mResult that the page polls. A chunked upload loops through
 * uploading(), mListener, uploadFile() and mHandler, and background-upload state is kept in
 * IflySetting keys.
 */
package com.iflytek.recinbox.sdk.h5helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.iflytek.recinbox.sdk.IAccountListener;
import com.iflytek.recinbox.sdk.IWebViewListener;
import com.iflytek.recinbox.sdk.LybBase;
import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.apn.ConnectionManager;
import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.constant.RetCode;
import com.iflytek.recinbox.sdk.db.OrderInfoAdapter;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.net.ProgressCallback;
import com.iflytek.recinbox.sdk.notice.NoticeService;
import com.iflytek.recinbox.sdk.notification.NotificationController;
import com.iflytek.recinbox.sdk.operation.GetUrlResultInfo;
import com.iflytek.recinbox.sdk.operation.IOperationPayment;
import com.iflytek.recinbox.sdk.operation.IOperationPaymentListener;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.recinbox.sdk.operation.OperationImplFactory;
import com.iflytek.recinbox.sdk.operation.OperationParams;
import com.iflytek.recinbox.sdk.operation.OperationParamsPackage;
import com.iflytek.recinbox.sdk.operation.OperationUploadHelper;
import com.iflytek.recinbox.sdk.operation.UploadFileResultInfo;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.system.AESUtils;
import com.iflytek.recinbox.sdk.system.BlcBaseConfigHelper;
import com.iflytek.recinbox.sdk.utils.Base64;
import com.iflytek.recinbox.sdk.utils.FileUtils;
import com.iflytek.recinbox.sdk.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class H5WebviewHelper extends LybBase {

    private static final String TAG = "Record_OrderWebviewHelper";

    /**
     * Page ids compared with GetUrlItem.getPageid() in onMsgGetUrlResult to pick which returned
     * URL is stored under which settings key.
     */
    private static final String ID_H5_HOME_PAGE = "01";
    private static final String ID_H5_LIST_PAGE = "02";
    private static final String ID_H5_LOGIN_PAGE = "00";

    private static final int DOWN_TYPE_PREVIEW = 1;

    /**
     * Message code for the result of a getH5Url request; mHandler passes its GetUrlResultInfo to
     * onMsgGetUrlResult.
     */
    private static final int ID_LOAD_HOME_PAGE = 0;

    /**
     * Posted by the Alipay worker thread with the raw result string, so pay() parses it on the
     * handler thread.
     */
    private static final int ID_SDK_PAY_FLAG = 1;
    private static final int ID_SDK_CHECK_FLAG = 2;

    // 开始上传
    private static final int ID_UPLOAD_START = 3;
    // 正在上传
    private static final int ID_UPLOADING = 4;
    // 上传成功
    private static final int ID_UPLOAD_SUCCESS = 5;
    // 上传失败
    private static final int ID_UPLOAD_FAIL = 6;

    private static final int ID_SET_TITLE = 7;
    private static final int ID_SHOW_NET_DIALOG = 8;
    private static final int ID_SHOW_TOAST = 9;

    private static final int ID_DOWNLOAD_START = 10;
    private static final int ID_DOWNLOADING = 11;
    private static final int ID_DOWNLOAD_FINISH = 12;

    /**
     * Carries a numeric code in arg1 and an optional message in obj; the handler aborts any
     * running upload before dealing with the code.
     */
    private static final int ID_ACCOUNT_ERROR = 13;

    /**
     * Continues a chunked upload: obj is the previous UploadFileResultInfo, arg1 the server's last
     * block index and arg2 is 1 when the next block is the final one.
     */
    private static final int ID_UPLOAD_BLOCK = 14;

    private static final int ID_ADD_INDEX_PAGE = 15;

    private static final int ID_ADD_DETAILS_PAGE = 16;

    // 设置背景
    private static final int ID_SET_BACKGROUND = 20;

    private static final int ID_SET_BUTTONSTATE = 21;

    private static final int ID_COMPUTE_SPEED = 30;

    private static final int ID_RELOAD_LOGIN = 31;

    private static final int ID_RELOAD_H5_PAGE = 32;

    private static final int ID_REQUEST_H5_PAGE = 33;

    private static final int ID_SHOW_MASK = 34;

    private static final int ID_HIDE_MASK = 35;

    private static final int ID_LOGIN_SUCCESS = 36;
    private static final int ID_VERIFY_SUCCESS = 37;
    private static final int ID_REGIST_SUCCESS = 39;

    /**
     * Used only by deleteOrderId.
     */
    private OrderInfoAdapter mOrderDb;

    /**
     * "NULL" puts upload reporting into polling mode, where progress is stored as JSON in mResult.
     * Any other non-empty value is a JavaScript function name that receives progress directly. An
     * empty value turns off all reporting, including notifications.
     */
    private String mUploadCallback = "NULL";
    private String mDownLoadCallback;
    private int mDownloadType;
    private String mPayCallback;

    // js特殊字符串
    private static final String JS_EMPTY_STRING = "''";
    private String registerCallback;
    /**
     * Request id returned by startUploadFile. onActivityDestroy passes it to mPayment.cancel only
     * when it is non-zero.
     */
    private long uploadId = 0;
    private Context mContext;
    private Context mHome;
    private RecordInfo mRecordInfo;
    private WebView mWebView;
    private AccountManager mAccount;
    private IflySetting mSettings;

    private String mPayInfo;

    private IOperationPayment mPayment;

    private IAccountListener mAccListener;
    private String verifyCallback;
    /**
     * Base URL of the page currently requested. onMsgGetUrlResult reloads only when a newly stored
     * URL differs from it, and onBackPressed treats it as the root.
     */
    private String mRootUrl;
    private String loginCallback;
    /**
     * Sample time paired with previouNetLoad. Both are reset together whenever a new speed
     * baseline is needed.
     */
    private long lastBackTime;
    private long mBlockSize;

    private String mOrderId = "";
    private IWebViewListener mWebviewListener;

    private String fileUploadCallBack = "";

    /**
     * JSON the page saved for automatic submission. It is sent by autoSubmitOrderInfo after a
     * background upload of the same order succeeds.
     */
    private String mOrderInfo = "";
    private boolean isBackgroundUpload = false;
    private String content = "";

    private String price = "0";
    /**
     * One of "main", "list" or "login". onMsgGetUrlResult uses it to choose which stored page URL
     * to reload.
     */
    private String requestType = "";
    private String loginParam = "";
    /**
     * dealSpeed output keeps its surrounding single quotes, e.g. "'12KB/s'", so it can be pasted
     * straight into a JavaScript call. The polling path strips them out.
     */
    private String speedStr = "0KB/s";
    private boolean isQueryUpload = true;

    /**
     * Device-wide received plus transmitted bytes at the last speed sample.
     */
    private long previouNetLoad = 0;

    /**
     * Highest percent already reported for the current upload. It starts at -1 so that a first
     * value of 0 still gets through the increasing-only filter in the progress callback.
     */
    private int prePercent = -1;

    private final String downloadPath = Environment.getExternalStorageDirectory() + "/lyb/";
    /**
     * Limit on consecutive restarts from block 0 after a failed upload request. Progress messages
     * reset the counter.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private int mRetryCounter = 0;

    /**
     * Own upload flag. Status checks OR it with OperationUploadHelper.isUploading(), so either
     * source counts as uploading.
     */
    private boolean isUploading = false;

    /**
     * Latest polled-mode upload snapshot as JSON text. It is "" until the first progress report
     * and is reset at each start or continue.
     */
    private String mResult = "";

    /**
     * Raw record-info text from setUploadRecordInfo, kept so setBackUploadState can persist it
     * under KEY_BACKGROUND_UPLOAD_RECORDINFO.
     */
    private String recordInfoStr = "";

    /**
     * Recording being uploaded. It is separate from mRecordInfo, which only feeds getRecorderInfo.
     */
    private RecordInfo mUploadRecordInfo;

    private static final String TYPE_VARIFY_GETCODE = "3";

    /**
     * Enables JavaScript and DOM storage and registers the bridge before any page is loaded. It
     * appends "ifly_recinbox_api" to the user agent so pages can detect this host. It keeps the
     * application context for singletons and NEW_TASK activity starts, keeps mHome as the Activity
     * for PayTask, finish() and sharing, and hooks mListener into the upload helper singleton so
     * upload results reach this helper.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public H5WebviewHelper(Context home, WebView webview, IWebViewListener listener,
                           IAccountListener ilistener) {
        mWebviewListener = listener;
        mAccListener = ilistener;
        mHome = home;
        mWebView = webview;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(this, "AndroidNativeInterface");

        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(ua + " " + "ifly_recinbox_api");

        mContext = home.getApplicationContext();
        mOrderDb = OrderInfoAdapter.getInstance(mContext);
        mSettings = IflySetting.createInstance(mContext);
        mAccount = AccountManager.getInstance(mContext.getApplicationContext());
        OperationUploadHelper instance = OperationUploadHelper.getInstance(mContext);
        instance.setListener(mListener);
    }

    /**
     * 录音完成启动订单界面.
     *
     * @param recordInfo 录音信息
     */
    public void onActivityStart(String recordInfo) {
        // If the record info cannot be parsed (null), no page is loaded here. Otherwise a
        // logged-in user gets the stored main URL, falling back to BliUrlConstant's default, with
        // "?to=main", and anyone else gets the login page carrying the same param.
        mRecordInfo = RecordInfoParser.getInstance().parseRecordInfoResult(recordInfo);
        loginParam = "to=main";
        if (null != mRecordInfo) {
            if (mAccount.isLogin()) {
                requestType = "main";
                mRootUrl = mSettings.getString("KEY_ORDER_INFO_URL", BliUrlConstant
                        .getMainUrl());
                mWebView.loadUrl(mRootUrl + "?" + loginParam);
            } else {
                onLoginStart(loginParam, "");
            }
        }
        addH5HomePage();
    }

    /**
     * 从通知中启动加载首页.
     *
     * @param recordInfo recordinfo
     * @param orderid    订单号
     * @param param to参数
     */
    public void onNotificationActivityStart(String recordInfo, String orderid, String param) {
        loginParam = param;
        mRecordInfo = RecordInfoParser.getInstance().parseRecordInfoResult(recordInfo);
        mOrderId = orderid;
        // Resets the speed baseline so the first sample after opening from a notification does not
        // count traffic from before.
        lastBackTime = SystemClock.elapsedRealtime();
        previouNetLoad = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        if (null != mRecordInfo) {
            if (mAccount.isLogin()) {
                requestType = "main";
                mRootUrl = mSettings.getString("KEY_ORDER_INFO_URL", BliUrlConstant
                        .getMainUrl());
                // Produces, for example, base?to=main&orderid=123 when the notification carried
                // order 123.
                mWebView.loadUrl(mRootUrl + "?" + loginParam + "&orderid=" + orderid);
            } else {
                onLoginStart(loginParam, orderid);
            }
        }
        addH5HomePage();
    }

    /**
     * 启动订单列表
     */
    public void onListStart() {
        // Reads the tab from stored settings. getValue returns "" when it is unset, giving
        // "to=list&tab=".
        loginParam = "to=list&tab=" + getValue("tab");
        requestType = "list";
        mRootUrl = mSettings.getString("KEY_ORDER_LIST_URL", BliUrlConstant.getListUrl());
        if (mAccount.isLogin()) {
            mWebView.loadUrl(mRootUrl + "?" + loginParam);
        } else {
            onLoginStart(loginParam, "");
        }
        addH5HomePage();
    }

    /**
     * Same list parameters as onListStart, but it always shows the login page and never checks
     * login state.
     */
    public void onListLogin() {
        loginParam = "to=list&tab=" + getValue("tab");
        requestType = "list";
        onLoginStart(loginParam, "");
    }

    /**
     * 设置请求类型.
     *
     * @param type type
     */
    public void setRequestType(String type) {
        requestType = type;
    }

    /**
     * 点击登录按钮启动登录.
     *
     * @param param to参数
     * @param orderid 订单号
     */
    public void onLoginStart(String param, String orderid) {
        // Marks the request as "login" so a later onMsgGetUrlResult picks the login URL. Example:
        // param "to=main" with an empty order id loads base?to=main&orderid=.
        requestType = "login";
        loginParam = param;
        mOrderId = orderid;
        mRootUrl = mSettings.getString("KEY_ORDER_LOGIN_URL", BliUrlConstant
                .getLoginUrl());
        if (TextUtils.isEmpty(param)) {
            mWebView.loadUrl(mRootUrl + "?orderid=" + orderid);
        } else {
            mWebView.loadUrl(mRootUrl + "?" + param + "&orderid=" + orderid);
        }
    }

    /**
     * 页面销毁，取消支付与上传.
     *
     */
    public void onActivityDestroy() {
        // The payment request is cancelled only when a payment instance exists and an upload id
        // was issued. The upload helper is always cancelled.
        if (null != mPayment && uploadId != 0) {
            mPayment.cancel(uploadId);
            mPayment.cancel();
        }
        OperationUploadHelper.getInstance(mContext).cancel();
    }

    /**
     * 描述：删除订单信息.
     *
     * @param orderId 订单号
     */
    @JavascriptInterface
    public void deleteOrderId(String orderId) {
        mOrderDb.deleteByOrderId(orderId);
    }

    /**
     * 描述：获取验证码.
     *
     * @param phone          用户手机号码
     * @param verifyCallback 回调函数
     */
    @JavascriptInterface
    public void getVerifyCode(String phone, String verifyCallback) {
        // Two-argument form used by pages that do not pass a type; it fills in
        // TYPE_VARIFY_GETCODE.
        getVerifyCode(TYPE_VARIFY_GETCODE, phone, verifyCallback);
    }

    /**
     * 描述：获取验证码.
     *
     * @param type           注册类型
     * @param phone          用户手机号码
     * @param verifyCallback 回调函数
     */
    @JavascriptInterface
    public void getVerifyCode(String type, String phone, String verifyCallback) {
        // The callback name is stored before the request starts. verifyCallback(...) later uses it
        // to report back through mHandler.
        this.verifyCallback = verifyCallback;
        mAccount.startGetVerify(type, phone, mAccListener);
    }

    /**
     * 描述：验证码登录.
     *
     * @param phone         用户手机号
     * @param verifyCode    验证码
     * @param loginCallback 回调函数
     */
    @JavascriptInterface
    public void login(String phone, String verifyCode, String loginCallback) {
        // The outcome comes back through mAccListener. loginCallback(...) then calls the stored
        // JavaScript function by name.
        this.loginCallback = loginCallback;
        mAccount.login(phone, verifyCode, mAccListener);
    }

    /**
     * 描述：账号密码登录.
     *
     * @param phone    用户手机号
     * @param password 密码
     * @param loginCallback 回调函数
     */
    @JavascriptInterface
    public void loginWithPassword(String phone, String password, String loginCallback) {
        this.loginCallback = loginCallback;
        mAccount.loginWithPassword(phone, password, mAccListener);
    }

    /**
     * 描述：注册.
     *
     * @param type         注册方式
     * @param username     用户名
     * @param password     密码
     * @param verifycode   验证码
     * @param authfrom     authfrom
     * @param authcode     校验码
     * @param registerCallback 回调函数
     */
    @JavascriptInterface
    public void register(String type, String username, String password,
                         String verifycode, String authfrom, String authcode, String registerCallback) {
        this.registerCallback = registerCallback;
        mAccount.register(type, username, password, verifycode, authfrom, authcode, mAccListener);
    }

    /**
     * 描述：注册回调显示.
     *
     * @param retCode 结果代码
     * @param retMsg  结果信息
     */
    public void registerCallback(String retCode, String retMsg) {
        // Code and message are joined with ";" and later split with a limit of 2, so semicolons in
        // the message survive. For example, "0;a;b" becomes ('0','a;b').
        if (!TextUtils.isEmpty(registerCallback)) {
            mHandler.sendMessage(mHandler.obtainMessage(ID_REGIST_SUCCESS, retCode + ";" + retMsg));
        }
    }

    /**
     * 描述：获取完验证码调用.
     *
     * @param retCode 结果代码
     * @param retMsg  结果信息
     */
    public void verifyCallback(String retCode, String retMsg) {
        if (!TextUtils.isEmpty(verifyCallback)) {
            mHandler.sendMessage(mHandler.obtainMessage(ID_VERIFY_SUCCESS, retCode + ";" + retMsg));
        }
    }

    /**
     * 描述：登录成功后调用.
     *
     * @param retCode 结果代码
     * @param retMsg  结果信息
     */
    public void loginCallback(String retCode, String retMsg) {
        if (!TextUtils.isEmpty(loginCallback)) {
            mHandler.sendMessage(mHandler.obtainMessage(ID_LOGIN_SUCCESS, retCode + ";" + retMsg));
        }
        // Calls the home-page hook after every login result, whether or not a JavaScript callback
        // is set.
        addH5HomePage();
    }

    /**
     * 描述：获取是否登录.
     *
     * @return 0:未登录;1:已登录
     */
    @JavascriptInterface
    public String getLoginStatus() {
        return mAccount.isLogin() ? "1" : "0";
    }

    /**
     * 描述：获取网络状态.
     *
     * @return 0:其他;1:wifi,2:无网络
     */
    @JavascriptInterface
    public String getWifiStatus() {
        // A fresh ConnectionManager is built on each call. No connection is checked first, so "2"
        // takes priority over the Wi-Fi test.
        ConnectionManager manager = new ConnectionManager(mHome.getApplicationContext());
        if (!manager.isNetworkConnected()) {
            return "2";
        } else {
            return manager.isWifi() ? "1" : "0";
        }
    }

    /**
     * 获取网络连接状态.
     * @return 0:未连接;1:已连接
     */
    public String isNetworkConnected() {
        ConnectionManager manager = new ConnectionManager(mHome.getApplicationContext());
        return manager.isNetworkConnected()?"1":"0";
    }

    /**
     * 描述：显示Android toast.
     *
     * @param text toast文本
     */
    @JavascriptInterface
    public void showToast(String text) {
        // Bridge methods are called on a WebView background thread, so the toast is handed to
        // mHandler to run on the handler's thread.
        Message msg = mHandler.obtainMessage();
        msg.what = ID_SHOW_TOAST;
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    /**
     * 描述：h5标题用原生显示，去掉h5标题.
     *
     * @param title 标题
     */
    @JavascriptInterface
    public void setTitle(String title) {
        // Only obj matters here; the two int arguments are unused placeholders.
        mHandler.sendMessage(mHandler.obtainMessage(ID_SET_TITLE, 0, 0, title));
    }

    /**
     * 描述：上传.
     *
     * @param recordInfo 录音信息
     * @param callback   回调函数
     */
    @JavascriptInterface
    public void startUpload(String recordInfo, String callback) {
        // Clears the previous snapshot and percent filter so a new upload starts reporting from
        // scratch. The file comes from mUploadRecordInfo, which must already be set through
        // setUploadRecordInfo.
        mResult = "";
        prePercent = -1;
        mUploadCallback = callback;
        startUpload();
    }

    /**
     * 描述：开始上传文件.
     */
    private void startUpload() {
        // Precondition: a parsed upload record with a file path. Without one the page only gets a
        // toast and no request is sent.
        if (null == mUploadRecordInfo || TextUtils.isEmpty(mUploadRecordInfo.getFilePath())) {
            mWebviewListener.onShowToast("无法获取文件，请重试");
            return;
        }
        // The start message is processed later on the handler thread, while the first request
        // below is sent right away on the calling thread.
        Message msg = mHandler.obtainMessage();
        msg.what = ID_UPLOAD_START;
        mHandler.sendMessage(msg);
        // A new speed baseline so the first sample covers only this upload's traffic.
        lastBackTime = SystemClock.elapsedRealtime();
        previouNetLoad = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        mBlockSize = 0;
        // An empty result info with block index "0" and islast "0" makes the first request. Its
        // server reply decides whether more blocks follow.
        UploadFileResultInfo uploadFileResultInfo = new UploadFileResultInfo();
        uploading(uploadFileResultInfo, "0", "0");
    }

    /**
     * 描述：显示上传进度.
     *
     * @param stateCode 上传状态
     * @param process   上传进度
     * @param orderId   订单号
     */
    private void uploadFileCallback(int stateCode, int process, String orderId) {
        // An empty callback name suppresses both page reporting and notification updates.
        if (TextUtils.isEmpty(mUploadCallback)) {
            return;
        }
        // Progress is capped at 99, and that includes the 100 passed on success. The page must
        // tell completion apart by the status code, not by percent.
        if (process >= 99) {
            process = 99;
        }
        // mOrderId keeps the raw id, and the local copy becomes a JavaScript literal: "123"
        // becomes "'123'", and null or "''" becomes "''".
        mOrderId = orderId;
        if (null == orderId || orderId.equalsIgnoreCase(JS_EMPTY_STRING)) {
            orderId = JS_EMPTY_STRING;
        } else {
            orderId = "'" + orderId + "'";
        }
        // When the page has switched to background mode ("1"), progress also goes to the
        // notification. On success the background keys are cleared, the notification is removed,
        // and the saved order info is auto-submitted only if this order id matches the stored
        // background order id.
        String backgroundStatus = mSettings.getString("KEY_BACKGROUND_UPLOAD_STATUS");
        if ("1".equalsIgnoreCase(backgroundStatus)) {
            NotificationController controller = NotificationController.getInstance(mContext);
            if (stateCode == UploadFileStatus.STATUS_UPLOADING) {
                controller.onUploadProgress(speedStr, 100, process, getNotificationStr(mOrderId));
            } else if (stateCode == UploadFileStatus.STATUS_UPLOAD_SUCCESS) {
                mSettings.setSetting("KEY_BACKGROUND_UPLOAD_STATUS",
                        "0");
                mSettings.setSetting("KEY_BACKGROUND_UPLOAD_RECORDINFO",
                        "");
                controller.cancelUploadMessage();
                String id = mSettings.getString("KEY_BACKGROUND_UPLOAD_STATUS_ORDERID");
                if (mOrderId.equalsIgnoreCase(id)) {
                    autoSubmitOrderInfo();
                }
            } else if (stateCode == UploadFileStatus.STATUS_UPLOAD_FAIL) {
                controller.onUploadError("上传失败", 100, process, getNotificationStr(mOrderId));
                DebugLog.d("orderid00", mOrderId);
                mSettings.setSetting("KEY_BACKGROUND_UPLOAD_STATUS",
                        "0");
            }
        }
        // Callback mode calls the function directly, for example
        // cb('<status>','12KB/s','45','123'), after refreshing the speed so each call carries a
        // current value.
        if (!"NULL".equalsIgnoreCase(mUploadCallback)) {
            calculateSpeed();
            String statusStr = "'" + stateCode + "'";
            String percentStr = "'" + process + "'";
            mWebView.loadUrl("javascript:" + mUploadCallback + "(" + statusStr + ","
                    + speedStr + "," + percentStr + "," + orderId + ")");
        } else {
            // Polling mode stores quote-free values, for example
            // {"statusStr":"<status>","speedStr":"12KB/s","percentStr":"45","orderId":"123"}. An
            // order of "''" becomes "".
            String statusStr = "" + stateCode;
            String percentStr = "" + process;
            JSONObject object = new JSONObject();
            try {
                object.put("statusStr", statusStr.replace("'", ""));
                object.put("speedStr", speedStr.replace("'", ""));
                object.put("percentStr", percentStr.replace("'", ""));
                object.put("orderId", orderId.replace("'", ""));
            } catch (JSONException e) {
                DebugLog.d(TAG, "uploadFileCallback() error");
            }
            mResult = object.toString();
        }
    }

    /**
     * 描述：获取上传结果.
     *
     * @return mResult 上传结果
     */
    @JavascriptInterface
    public String getUploadResult() {
        // The speed is recomputed only when at least 1000 ms have passed since the last sample, so
        // rapid polling does not divide over tiny intervals. The fresh value is then written into
        // the stored JSON.
        long currentTime = SystemClock.elapsedRealtime();
        long duration = currentTime - lastBackTime;
        if (duration >= 1000) {
            calculateSpeed();
        }
        try {
            if (!"".equals(mResult)) {
                JSONObject object = new JSONObject(mResult);
                object.put("speedStr", speedStr.replace("'", ""));
                mResult = object.toString();
            }
        } catch (JSONException e) {
            DebugLog.d(TAG, "getUploadResult() error");
        }
        return mResult;
    }

    /**
     * 描述：网速处理.
     *
     * @param speed 网速
     * @return 处理后网速
     */
    private String dealSpeed(float speed) {
        // The input is bytes per millisecond, which equals KB/s with 1000-byte units. Examples:
        // 2500 becomes round(250)/100 = 2.5, giving "'2.5MB/s'"; 0.4 becomes 400, giving
        // "'400B/s'"; 37.6 becomes "'38KB/s'".
        if (speed >= 1000) {
            float s = Math.round(speed / 1000 * 100) / 100f;
            return "'" + s + "MB/s" + "'";
        } else if (speed < 1) {
            int s = Math.round(speed * 1000);
            return "'" + s + "B/s" + "'";
        } else {
            return "'" + Math.round(speed) + "KB/s" + "'";
        }
    }

    /**
     * 描述：计算网速.
     */
    private synchronized void calculateSpeed() {
        // Takes the change in total device traffic (all apps, both directions) since the last
        // sample and divides it by elapsed milliseconds. For example, 600000 bytes over 2000 ms
        // gives 300, or "'300KB/s'". Synchronized because it runs on both the handler thread and
        // the JavaScript bridge thread.
        long netbytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        float speed = netbytes - previouNetLoad;
        long currentTime = SystemClock.elapsedRealtime();
        long duration = currentTime - lastBackTime;
        // Zero elapsed time (two samples in the same millisecond) reports 0 instead of dividing by
        // zero.
        if (duration > 0) {
            speed = speed / duration;
        } else {
            speed = 0;
        }
        // Moves the baseline forward so the next sample measures only the new interval.
        lastBackTime = SystemClock.elapsedRealtime();
        previouNetLoad = netbytes;
        speedStr = dealSpeed(speed);
    }

    /**
     * 描述：取消上传.
     *
     * @param orderId 订单号
     */
    @JavascriptInterface
    public void cancelUpload(String orderId) {
        // Also resets the retry counter so the next upload gets the full retry allowance.
        OperationUploadHelper.getInstance(mContext).cancel();
        isUploading = false;
        mRetryCounter = 0;
    }

    /**
     * 描述：继续上传.
     *
     * @param orderId 订单号
     */
    @JavascriptInterface
    public void continueUpload(String orderId) {
        // Like startUpload but without the record check or start message. It sends block index 0
        // again, and uploadFile then goes on from the uploaded size and last index the server
        // reply reports.
        mResult = "";
        prePercent = -1;
        lastBackTime = SystemClock.elapsedRealtime();
        previouNetLoad = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        mBlockSize = 0;
        UploadFileResultInfo uploadFileResultInfo = new UploadFileResultInfo();
        uploading(uploadFileResultInfo, "0", "0");
    }

    /**
     * 描述：处理后台上传.
     *
     * @return 上传orderId
     */
    @JavascriptInterface
    public String getBackUploadState() {
        String orderId = "";
        // When neither flag shows an active upload, stale background keys are cleared and "" is
        // returned. Otherwise the stored order id is returned only while background status is "1".
        if (!OperationUploadHelper.getInstance(mContext).isUploading() && !isUploading) {
            mSettings.setSetting("KEY_BACKGROUND_UPLOAD_STATUS", "0");
            mSettings.setSetting("KEY_BACKGROUND_UPLOAD_RECORDINFO", "");
            return orderId;
        }
        String status = mSettings.getString("KEY_BACKGROUND_UPLOAD_STATUS");
        if ("1".equalsIgnoreCase(status)) {
            orderId = mSettings.getString("KEY_BACKGROUND_UPLOAD_STATUS_ORDERID");
        }
        return orderId;
    }

    /**
     * 检查是否正在上传.
     *
     * @return 1:正在上传，0:未上传
     */
    @JavascriptInterface
    public String getUploadingStatus() {
        if (OperationUploadHelper.getInstance(mContext).isUploading() || isUploading) {
            return "1";
        }
        return "0";
    }

    /**
     * 处理后台上传状态.
     *
     * @param orderId orderid
     * @param status  状态
     */
    @JavascriptInterface
    public void setBackUploadState(String orderId, String status) {
        // Calls without an order id are ignored. Status "0" removes the upload notification. The
        // status, order id and raw record text are always persisted, so a later session can read
        // them back.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        mOrderId = orderId;
        if ("0".equalsIgnoreCase(status)) {
            NotificationController.getInstance(mContext).cancelUploadMessage();
        }
        mSettings.setSetting("KEY_BACKGROUND_UPLOAD_STATUS", status);
        mSettings.setSetting("KEY_BACKGROUND_UPLOAD_STATUS_ORDERID", orderId);
        mSettings.setSetting("KEY_BACKGROUND_UPLOAD_RECORDINFO",
                recordInfoStr);
        // Entering background mode shows a notification at the last percent from mResult. mResult
        // must hold JSON; when it is "", the JSONException is logged and no notification appears
        // until the next progress report.
        if ("1".equalsIgnoreCase(status)) {
            try {
                JSONObject object = new JSONObject(mResult);
                int percentStr = 0;
                if (object.has("percentStr")) {
                    percentStr = Integer.parseInt(object.getString("percentStr"));
                }
                NotificationController.getInstance(mContext).onUploadProgress(speedStr, 100,
                        percentStr, getNotificationStr(mOrderId));
            } catch (JSONException e) {
                DebugLog.d(TAG, "setBackUploadState JSONObject error");
            }
        }
    }

    /**
     * 描述：保存自动提交的订单信息.
     *
     * @param json 订单信息
     */
    @JavascriptInterface
    public void saveAutoSubmitOrderInfo(String json) {
        // Kept in memory only; autoSubmitOrderInfo sends it once a matching background upload
        // succeeds.
        mOrderInfo = json;
    }

    /**
     * 描述：设置h5页面背景，使其与APP深色/浅色结合处浑然一体.
     *
     * @param color 颜色
     */
    @JavascriptInterface
    public void setBackground(String color) {
        // Passed through mHandler so the listener changes views on the handler's thread.
        mHandler.sendMessage(mHandler.obtainMessage(ID_SET_BACKGROUND, 0, 0, color));
    }

    /**
     * 描述：设置底部按钮状态.
     *
     * @param type 按钮状态类型
     */
    @JavascriptInterface
    public void setButtonState(String type) {
        mHandler.sendMessage(mHandler.obtainMessage(ID_SET_BUTTONSTATE, 0, 0, type));
    }


    /**
     * 描述：订单提交成功通知.
     *
     * @param orderid 订单号
     */
    @JavascriptInterface
    public void submitOrderSuccess(String orderid) {
        // Hands the order id to NoticeService's singleton.
        NoticeService.getInstance(mContext).onSubmitOrder(orderid);
    }

    /**
     * 描述：登陆按钮点击，用于左上角.
     *
     */
    public void onLoginBtnClick() {
        // When logged in, it asks the page to run its own logout() script. Otherwise it opens the
        // login page, keeping the current loginParam and order id.
        if (mAccount.isLogin()) {
            mWebView.loadUrl("javascript:logout()");
        } else {
            onLoginStart(loginParam, mOrderId);
        }
    }

    /**
     * 描述：退出登录.
     *
     */
    @JavascriptInterface
    public void logout() {
        mAccount.logout();
    }

    /**
     * 描述：解密.
     *
     * @param text 解密内容
     * @return 解密结果
     */
    @JavascriptInterface
    public String decrypt(String text) {
        // Base64-decodes and AES-decrypts with the account key. Any failure means the text is
        // taken as plain server JSON: if its retcode is the account error code, the user is logged
        // out and the page's login() is triggered, and the input is returned unchanged either way.
        // The decrypted bytes become a String in the platform default charset.
        String realResult = "";
        byte[] data;
        byte[] byDecrypt;
        try {
            data = Base64.decode(text.getBytes("UTF-8"));
            byDecrypt = AESUtils.decrypt(data, getKey());
            realResult = new String(byDecrypt);
        } catch (Exception e) {
            try {
                JSONObject obj = new JSONObject(text);
                String retCode = obj.optString("retcode");
                if (RetCode.ERROR_CODE_ACCOUNT.equalsIgnoreCase(retCode)) {
                    mAccount.logout();
                    mHandler.sendEmptyMessage(ID_RELOAD_LOGIN);
                }
            } catch (JSONException e1) {
                DebugLog.d(TAG, "", e1);
            }
            return text;
        }
        return realResult;
    }

    /**
     * 描述：加密.
     *
     * @param text 加密内容
     * @return 加密结果
     */
    @JavascriptInterface
    public String encrypt(String text) {
        // Mirror of decrypt: UTF-8 bytes, then AES with the account key, then Base64. Any failure
        // returns "".
        String str;
        byte[] byRecord;
        byte[] content;
        try {
            byRecord = text.getBytes("UTF-8");
            content = AESUtils.encrypt(byRecord, getKey());
            str = Base64.encode(content);
        } catch (Exception e) {
            DebugLog.e(TAG, "", e);
            return "";
        }
        return str;
    }

    private String getKey() {
        return mAccount.getAESKey(false);
    }

    /**
     * 描述：支付.
     *
     * @param payInfo  支付信息
     * @param orderid  订单号
     * @param price    订单价格
     * @param callback 回调函数
     */
    @JavascriptInterface
    public void startPay(String payInfo, String orderid, String price, String callback) {
        // The payment instance is created once and reused for H5 URL requests, auto-submit and
        // cancel. An empty payInfo stores the callback but starts nothing.
        mPayCallback = callback;
        if (null == mPayment) {
            mPayment = OperationImplFactory.newPaymentInstance(mContext, mListener);
        }
        if (!TextUtils.isEmpty(payInfo)) {
            DebugLog.d(TAG, "=========================>payInfo : " + mPayInfo);
            mOrderId = orderid;
            this.price = price;
            startAlipay(payInfo);
        }
    }

    /**
     * 描述：开始支付.
     *
     * @param payInfo 支付信息
     */
    private void startAlipay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the
        // result string is posted back to mHandler. mHome must be an Activity for this cast.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(((Activity) mHome));
                String result = alipay.pay(payInfo);
                Message msg = mHandler.obtainMessage();
                msg.what = ID_SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 描述：获取基础配置信息.
     *
     * @return 基础配置信息
     */
    @JavascriptInterface
    public String getConfigInfo() {
        return BlcBaseConfigHelper.getInstance(mContext).getBaseConfigInfo().toString();
    }

    /**
     * 描述：获取录音信息.
     *
     * @return 录音信息
     */
    @JavascriptInterface
    public String getRecorderInfo() {
        // Returns null to JavaScript when no recording was parsed. Record type '1' or '2' maps to
        // audioType "0", and any other type maps to "1".
        if (null == mRecordInfo) {
            return null;
        }
        JSONObject resultJson = new JSONObject();
        try {
            if (mRecordInfo.getType() == '2'
                    || mRecordInfo.getType() == '1') {
                resultJson.put("audioType", "0");
            } else {
                resultJson.put("audioType", "1");
            }
            resultJson.put("description", mRecordInfo.getDesc());
            resultJson.put("duration", mRecordInfo.getDuration());
            resultJson.put("title", mRecordInfo.getTitle());
            resultJson.put("filePath", mRecordInfo.getFilePath());
            resultJson.put("fileSize", mRecordInfo.getFilesize());
            resultJson.put("order", mRecordInfo.getOrderid());
        } catch (Exception e) {
            DebugLog.d(TAG, "getRecorderInfo() error");
        }

        return resultJson.toString();
    }

    /**
     * 描述：拨打电话.
     *
     * @param phone 拨打电话
     */
    @JavascriptInterface
    public void startCall(String phone) {
        // ACTION_VIEW on a tel: URI opens the dialer with the number filled in. NEW_TASK is needed
        // because the application context has no task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 描述：启动QQ聊天，失败时打开网页版QQ.
     *
     * @param qqId QQ号
     */
    @JavascriptInterface
    public void startQQ(String qqId) {
        // If starting the QQ chat intent throws (for example when no app handles the scheme), the
        // finally block opens the web page. An exception from that fallback is not caught.
        boolean flag = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("mqqwpa://im/chat?chat_type=wpa&uin="
                            + qqId + "&version=1&src_type=web&web_src=null"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            flag = true;
        } catch (Exception e) {
            DebugLog.d(TAG, "startQQ error");
            flag = false;
        } finally {
            if (!flag) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.qq.com/"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * File name, without extension, used by sendText through getTextFile.
     */
    private String title = "";

    /**
     * 描述：传递本文信息.
     *
     * @param title 标题
     * @param text 文本
     */
    @JavascriptInterface
    public void setTransferText(String title, String text) {
        // Only stores the values. sendText later writes content to <title>.txt.
        this.title = title;
        content = text;
    }

    /**
     * 描述：退出.
     *
     */
    @JavascriptInterface
    public void back() {
        // When background status is "0", the upload is cancelled before closing. Any other status
        // lets it carry on after the Activity finishes.
        String status = mSettings.getString("KEY_BACKGROUND_UPLOAD_STATUS");
        if ("0".equalsIgnoreCase(status)) {
            OperationUploadHelper.getInstance(mContext).cancel();
        }
        mWebviewListener.activityFinish();
        ((Activity) mHome).finish();
    }

    /**
     * Resets all three background keys, with the order id set to "0" rather than "", and cancels
     * any upload.
     */
    @Deprecated
    public void clearBackUpload() {
        mSettings.setSetting("KEY_BACKGROUND_UPLOAD_STATUS",
                "0");
        mSettings.setSetting("KEY_BACKGROUND_UPLOAD_STATUS_ORDERID",
                "0");
        mSettings.setSetting("KEY_BACKGROUND_UPLOAD_RECORDINFO",
                "");
        OperationUploadHelper.getInstance(mContext).cancel();
    }

    /**
     * 描述：保存并发送文本文件.
     *
     */
    @JavascriptInterface
    public void sendText() {
        // Creates one directory level with mkdir. It shares only when the path check passes,
        // content is non-empty and the write returned a positive value, so an empty content never
        // produces a share.
        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdir();
        }
        File textFile = getTextFile();
        if (null != textFile && !TextUtils.isEmpty(content) && savefile() > 0) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(textFile));
            intent.setType("application/octet-stream");
            mHome.startActivity(intent);
        }
    }

    /**
     * 描述：保存文本.
     *
     * @return 保存结果
     */
    private int savefile() {
        // Returns -1 when getTextFile rejects the title, otherwise whatever FileUtils.writeString
        // returns.
        File textFile = getTextFile();
        if (null == textFile) {
            return -1;
        }
        String fileName = textFile.getPath();
        int ret = FileUtils.writeString(fileName, content, true);
        return ret;
    }

    /**
     * 描述：获取文本文件，文件须位于下载目录内.
     *
     * @return 文本文件，不在下载目录内时返回null
     */
    private File getTextFile() {
        // Canonical paths resolve ".." and links, so a title such as "../x" ends up outside and
        // returns null. The trailing separator keeps a sibling such as "/lyb2/" from passing the
        // prefix check for "/lyb/".
        File base = new File(downloadPath);
        File target = new File(base, title + ".txt");
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            DebugLog.d(TAG, "getTextFile error");
            return null;
        }
        return target;
    }

    /**
     * "1" means the page takes care of Back through its goback() script; any other value closes
     * natively.
     */
    private String isLocalback = "0";

    @JavascriptInterface
    public void setLocalback(String localBack) {
        isLocalback = localBack;
    }

    public String getLocalback() {
        return isLocalback;
    }

    /**
     * 描述：返回键处理，由h5页面或本地处理.
     *
     */
    @JavascriptInterface
    public void onBackPress() {
        // The value is compared exactly, so only "1" routes Back to the page.
        if (isLocalback.equals("1")) {
            mWebView.loadUrl("javascript:goback()");
        } else {
            back();
        }
    }

    /**
     * Returns false on a blank or empty URL and on the root page. Otherwise it moves the WebView
     * back and returns true so the caller skips its own handling.
     */
    @Deprecated
    public boolean onBackPressed() {
        boolean ret = false;
        String currentUrl = mWebView.getUrl();
        if ("about:blank".equals((currentUrl)) || StringUtil.isEmpty(
                currentUrl)) {
            return false;
        }
        if (null != currentUrl && !currentUrl.equals(mRootUrl)) {
            mWebView.goBack();
            ret = true;
        }
        DebugLog.d(TAG, "onBackPressed root=" + mRootUrl + " current=" + currentUrl);
        return ret;
    }

    /**
     * 上传文件分块.
     *
     * @param uploadFileResult uploadFileResult
     * @param blockindex       blockindex
     * @param islast           islast
     */
    private void uploading(final UploadFileResultInfo uploadFileResult, String blockindex,
                           String islast) {
        // isUploading is set before the request so status checks show an upload even while the
        // first request is in flight.
        isUploading = true;
        // Bytes the server already holds; it defaults to 0 when the field is missing or not
        // numeric.
        int uploadedSize = 0;
        try {
            if (null != uploadFileResult.getUploadedsize()) {
                uploadedSize = Integer.parseInt(uploadFileResult.getUploadedsize());
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "uploading getUploadedsize error");
        }
        final int size = uploadedSize;
        OperationParams params = OperationParamsPackage.getInstance().getUploadParams(
                mUploadRecordInfo, mOrderId.replace(JS_EMPTY_STRING, ""), blockindex, islast);
        // The first request (index "0") has no progress callback, so no percent is reported until
        // the server answers and a numbered block starts.
        if ("0".equalsIgnoreCase(blockindex)) {
            OperationUploadHelper instance = OperationUploadHelper
                    .getInstance(mContext);
            uploadId = instance.startUploadFile(uploadFileResult, params, mUploadRecordInfo,
                    null);
            isQueryUpload = true;

        } else {
            OperationUploadHelper instance = OperationUploadHelper.getInstance(mContext);
            uploadId = instance.startUploadFile(uploadFileResult,
                    params, mUploadRecordInfo, new ProgressCallback() {
                        @Override
                        public void onProgress(long transfered, long total) {
                            // Percent covers bytes from earlier blocks plus this transfer, e.g.
                            // (50000 + 200000) * 100 / 1000000 = 25. Only values above prePercent
                            // are posted, so repeats and drops are skipped.
                            int percent = (int) ((transfered + size) * 100 / total);
                            if (percent <= prePercent) {
                                return;
                            }
                            DebugLog.d(TAG, "uploadFileCallbackt -----------> percent:" + percent);
                            prePercent = percent;
                            Message msg = mHandler.obtainMessage();
                            msg.what = ID_UPLOADING;
                            msg.arg1 = percent;
                            mHandler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * The code is parsed with StringUtil.parseInt and posted. The handler stops any upload, then
     * shows login for the account error code or toasts the message.
     */
    @JavascriptInterface
    public void onAccoutError(String errorMsg, String code) {
        DebugLog.d(TAG, "onAccoutError code=" + code + " msg=" + errorMsg);
        Message msg = mHandler.obtainMessage();
        msg.what = ID_ACCOUNT_ERROR;
        msg.arg1 = StringUtil.parseInt(code);
        msg.obj = errorMsg;
        mHandler.sendMessage(msg);
    }

    /**
     * 描述：添加h5首页.
     */
    public void addH5HomePage() {
    }

    /**
     * 描述：操作结果回调.
     */
    private IOperationPaymentListener mListener = new IOperationPaymentListener() {

        // The parameter requestType here shadows the field of the same name. The account error
        // code is checked first for every request type: it logs out and posts ID_ACCOUNT_ERROR
        // with no message, which leads to the login page being reloaded.
        @Override
        public void onResult(int errorCode, IOperationResult result, long requestId,
                             int requestType) {
            if (Integer.parseInt(RetCode.ERROR_CODE_ACCOUNT) == errorCode) {
                mAccount.logout();
                Message msg = mHandler.obtainMessage(ID_ACCOUNT_ERROR);
                msg.arg1 = Integer.parseInt(RetCode.ERROR_CODE_ACCOUNT);
                mHandler.sendMessage(msg);
                return;
            }
            if (OperationCode.downloadFile == requestType) {
                Message msg = mHandler.obtainMessage(ID_DOWNLOAD_FINISH);
                msg.obj = result;
                mHandler.sendMessage(msg);
            } else if (OperationCode.getH5Url == requestType) {
                Message msg = mHandler.obtainMessage(ID_LOAD_HOME_PAGE);
                msg.obj = result;
                mHandler.sendMessage(msg);
            } else if (OperationCode.uploadFile == requestType) {
                // A null upload result is a failure, and it goes through the retry path in
                // mHandler.
                if (null == result) {
                    speedStr = "0KB/s";
                    Message msg = mHandler.obtainMessage();
                    msg.what = ID_UPLOAD_FAIL;
                    mHandler.sendMessage(msg);
                } else {
                    uploadFile(result);
                }
            }
        }

        @Override
        public void onProgress(int percent) {
            // Download progress is forwarded only while a download callback name is set.
            if (null != mDownLoadCallback) {
                DebugLog.d(TAG, "startDownload onProgress:" + percent);
                Message msg = mHandler.obtainMessage();
                msg.what = ID_DOWNLOADING;
                msg.arg1 = percent;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Built without an explicit Looper, so it runs on the thread that created this helper, which
     * needs a Looper (normally the main thread). Every JavaScript callback and listener update
     * goes through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 支付回调
                case ID_SDK_PAY_FLAG:
                    pay(msg);
                    break;
                // 检查回调
                case ID_SDK_CHECK_FLAG:
                    mWebviewListener.onShowToast("检查结果为：");
                    break;

                // 开始上传
                case ID_UPLOAD_START:
                    // Each start or progress message resets the retry counter, so MAX_RETRY_COUNT
                    // limits consecutive failures rather than the total.
                    isUploading = true;
                    mRetryCounter = 0;
                    uploadFileCallback(UploadFileStatus.STATUS_UPLOAD_START, 0, mOrderId);
                    break;

                // 正在上传
                case ID_UPLOADING:
                    isUploading = true;
                    mRetryCounter = 0;
                    int percent = msg.arg1;
                    uploadFileCallback(UploadFileStatus.STATUS_UPLOADING, percent, mOrderId);
                    break;

                // 上传成功
                case ID_UPLOAD_SUCCESS:
                    isUploading = false;
                    mRetryCounter = 0;
                    String orderId = (String) msg.obj;
                    uploadFileCallback(UploadFileStatus.STATUS_UPLOAD_SUCCESS, 100, orderId);
                    break;

                // 上传失败
                case ID_UPLOAD_FAIL:
                    // A failure cancels and restarts from block index 0. The counter goes 0 to 1
                    // to 2 to 3 over three retries, and the next failure at 3 shows a toast and
                    // reports STATUS_UPLOAD_FAIL.
                    isUploading = false;
                    if (mRetryCounter < MAX_RETRY_COUNT) {
                        UploadFileResultInfo uploadFileResultInfo = new UploadFileResultInfo();
                        OperationUploadHelper.getInstance(mContext).cancel();
                        // uploading() sets isUploading back to true, so the flag cleared above is
                        // true again during a retry.
                        uploading(uploadFileResultInfo, "0", "0");
                        mRetryCounter++;
                    } else {
                        showToast("上传失败");
                        OperationUploadHelper.getInstance(mContext).cancel();
                        uploadFileCallback(UploadFileStatus.STATUS_UPLOAD_FAIL, 0, mOrderId);
                    }
                    break;

                case ID_SHOW_TOAST:
                    mWebviewListener.onShowToast((String) msg.obj);
                    break;

                // 获取h5页面地址结果
                case ID_LOAD_HOME_PAGE:
                    onMsgGetUrlResult((GetUrlResultInfo) msg.obj);
                    break;

                case ID_SET_TITLE:
                    if (null != msg.obj) {
                        mWebviewListener.onSetTitle((String) msg.obj);
                    }
                    break;

                // Runs for both bridge-reported and operation-reported account errors. A running
                // upload is marked failed before the login page or toast appears.
                case ID_ACCOUNT_ERROR:
                    if ("1".equals(getUploadingStatus())) {
                        isUploading = false;
                        mRetryCounter = 0;
                        showToast("上传失败");
                        DebugLog.d("orderid00", "账号异常");
                        OperationUploadHelper.getInstance(mContext).cancel();
                        uploadFileCallback(UploadFileStatus.STATUS_UPLOAD_FAIL, 0, mOrderId);
                    }
                    onMsgAccountError(msg.arg1, (String) msg.obj);
                    break;

                case ID_UPLOAD_BLOCK:
                    isUploading = true;
                    mRetryCounter = 0;
                    UploadFileResultInfo uploadFileResult = (UploadFileResultInfo) msg.obj;
                    // The server's last index plus one becomes the next block index, e.g.
                    // lastindex 3 sends block "4" with islast from arg2.
                    uploading(uploadFileResult, String.valueOf(msg.arg1 + 1), String
                            .valueOf(msg.arg2));
                    break;
                case ID_ADD_DETAILS_PAGE:
                    String id = (String) msg.obj;
                    break;
                case ID_SET_BACKGROUND:
                    mWebviewListener.onSetBackgrund((String) msg.obj);
                    break;
                case ID_SET_BUTTONSTATE:
                    mWebviewListener.onSetButtonState((String) msg.obj);
                    break;
                // Runs the page's own login() function instead of loading a native login URL.
                case ID_RELOAD_LOGIN:
                    mWebView.loadUrl("javascript:login()");
                    break;
                case ID_RELOAD_H5_PAGE:
                    String url = (String) msg.obj;
                    mWebView.loadUrl(url);
                    break;
                // Asks for page URLs only when logged in, lazily creating the payment instance.
                // The answer comes back as ID_LOAD_HOME_PAGE.
                case ID_REQUEST_H5_PAGE:
                    if (mAccount.isLogin()) {
                        if (null == mPayment) {
                            mPayment = OperationImplFactory.newPaymentInstance(mContext, mListener);
                        }
                        mPayment.getH5Url(BliUrlConstant.PAGE_VERSION);
                    }
                    break;
                case ID_SHOW_MASK:
                    if (null != mWebviewListener) {
                        mWebviewListener.showOrderMask();
                    }
                    break;
                case ID_HIDE_MASK:
                    if (null != mWebviewListener) {
                        mWebviewListener.hideOrderMask();
                    }
                    break;
                case ID_LOGIN_SUCCESS:
                    String str = (String) msg.obj;
                    // The limit of 2 keeps any ";" inside the message, e.g. "0;ok;x" calls
                    // cb('0','ok;x').
                    String[] objs = str.split(";", 2);
                    mWebView.loadUrl("javascript:" + loginCallback + "('" + objs[0] +
                            "','" + objs[1] + "')");
                    break;
                case ID_VERIFY_SUCCESS:
                    String vstr = (String) msg.obj;
                    String[] vobjs = vstr.split(";", 2);
                    mWebView.loadUrl("javascript:" + verifyCallback + "('" + vobjs[0] +
                            "','" + vobjs[1] + "')");
                    break;
                case ID_REGIST_SUCCESS:
                    String rstr = (String) msg.obj;
                    String[] robjs = rstr.split(";", 2);
                    mWebView.loadUrl("javascript:" + registerCallback + "('" + robjs[0] +
                            "','" + robjs[1] + "')");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理支付结果.
     *
     * @param msg Message
     */
    private void pay(Message msg) {
        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的
        // 公钥做验签
        PayResult payResult = new PayResult((String) msg.obj);
        // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付
        // 结束的通知。
        String result = payResult.getResult();
        // 判断resultStatus 为“ 9000”则代表支付成功，具体状态码代表含义可参考
        // 接口文档
        String resultStatus = payResult.getResultStatus();
        // Only the success, user-cancel and other-failure outcomes call the page. The "8000"
        // pending case just shows a toast, and nothing is sent when no callback name was given.
        if (TextUtils.equals(resultStatus, "9000")) {
            if (null != mPayCallback) {
                String ret = "'" + PayStatus.STATUS_PAY_SUCCESS + "'";
                mWebView.loadUrl("javascript:" + mPayCallback + "(" + ret + ")");
            }
        } else {
            // 判断resultStatus 为非“ 9000” 则代表可能支付失败
            // “ 8000” 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果
            // 确认，最终交易是否成功以服务端异步通知为准(小概率状况)
            if (TextUtils.equals(resultStatus, "8000")) {
                mWebviewListener.onShowToast("支付结果确认中");
            } else if (TextUtils.equals(resultStatus, "6001")) {
                // 传入“ 6001”代表用户手动中断支付操作
                if (null != mPayCallback) {
                    String ret = "'" + PayStatus.STATUS_PAY_CANCEL + "'";
                    mWebView.loadUrl("javascript:" + mPayCallback + "(" + ret + ")");
                }
            } else {
                // 其他值就可以判断为支付失败,包括用户主动取消支付,或者系统返回的错误
                if (null != mPayCallback) {
                    String ret = "'" + PayStatus.STATUS_PAY_FAIL + "'";
                    mWebView.loadUrl("javascript:" + mPayCallback + "(" + ret + ")");
                }
            }
        }
    }

    /**
     * 处理h5页面地址获取结果.
     *
     * @param urlInfo urlInfo
     */
    private void onMsgGetUrlResult(GetUrlResultInfo urlInfo) {
        // A null result leaves errorCode as "", which fails the success check, so nothing is
        // stored or loaded.
        String errorCode = "";
        List<GetUrlItem> infoList = null;
        GetUrlItem listUrlInfo = null;
        GetUrlItem homeUrlinfo = null;
        GetUrlItem loginUrlinfo = null;
        if (null != urlInfo) {
            infoList = urlInfo.getInfos();
            errorCode = urlInfo.getRetCode();
        }
        if (!RetCode.SUCCESS_RET_CODE.equals(errorCode)) {
            return;
        }
        // Each returned page URL is saved under its settings key. If a page id repeats, the last
        // one in the list wins.
        if (infoList != null) {
            for (GetUrlItem tmpInfo : infoList) {
                if (ID_H5_HOME_PAGE.equals(tmpInfo.getPageid())) {
                    homeUrlinfo = tmpInfo;
                }
                if (ID_H5_LIST_PAGE.equals(tmpInfo.getPageid())) {
                    listUrlInfo = tmpInfo;
                }
                if (ID_H5_LOGIN_PAGE.equals(tmpInfo.getPageid())) {
                    loginUrlinfo = tmpInfo;
                }
            }
        }
        if (null != homeUrlinfo && homeUrlinfo.getPageurl() != null) {
            mSettings.setSetting("KEY_ORDER_INFO_URL", homeUrlinfo
                    .getPageurl());
        }
        if (null != listUrlInfo && listUrlInfo.getPageurl() != null) {
            mSettings.setSetting("KEY_ORDER_LIST_URL", listUrlInfo
                    .getPageurl());
        }
        if (null != loginUrlinfo && loginUrlinfo.getPageurl() != null) {
            mSettings.setSetting("KEY_ORDER_LOGIN_URL", loginUrlinfo
                    .getPageurl());
        }
        // Requests other than "list" and "main", including "login", read the login URL.
        String pageUrl;
        if ("list".equals(requestType)) {
            pageUrl = mSettings.getString("KEY_ORDER_LIST_URL");
        } else if ("main".equals(requestType)) {
            pageUrl = mSettings.getString("KEY_ORDER_INFO_URL");
        } else {
            pageUrl = mSettings.getString("KEY_ORDER_LOGIN_URL");
        }
        if (!StringUtil.isEmpty(pageUrl)) {
            // The page reloads only when the stored URL differs from mRootUrl, and only for list
            // or main. A changed login URL updates mRootUrl but is not reloaded here. Example:
            // base?to=list&tab=2&orderid=123.
            if (!pageUrl.equals(mRootUrl)) {
                mRootUrl = pageUrl;
                if ("list".equals(requestType) || "main".equals(requestType)) {
                    if (!TextUtils.isEmpty(loginParam)) {
                        setLocalback("0");
                        mHandler.sendMessage(mHandler.obtainMessage(ID_RELOAD_H5_PAGE,
                                mRootUrl + "?" + loginParam + "&orderid=" + mOrderId));
                    } else {
                        setLocalback("0");
                        mHandler.sendMessage(mHandler.obtainMessage(ID_RELOAD_H5_PAGE,
                                mRootUrl + "?orderid=" + mOrderId));
                    }
                }
            }
        } else if (StringUtil.isEmpty(mRootUrl)) {
            showErrorInfo();
        }
    }

    /**
     * The account error code reloads the page's login. Any other code shows msg, which is null
     * when onResult posted the message without one.
     */
    private void onMsgAccountError(int code, String msg) {
        if (Integer.parseInt(RetCode.ERROR_CODE_ACCOUNT) == code) {
            mHandler.sendEmptyMessage(ID_RELOAD_LOGIN);
        } else {
            mWebviewListener.onShowToast(msg);
        }
    }

    @SuppressLint("InflateParams")
    private void createErrorView(View root) {

    }

    private View errorView;

    /**
     * 描述：无可用页面地址时加载空白页.
     */
    private void showErrorInfo() {
        // Loads an empty URL in place of a missing page address.
        mWebView.loadUrl("");
    }

    /**
     * 处理录音上传结果
     *
     * @param result 上传结果
     */
    private void uploadFile(IOperationResult result) {
        // A reply is dropped when no upload record is set.
        if (null == mUploadRecordInfo) {
            return;
        }
        UploadFileResultInfo uploadFileResult = (UploadFileResultInfo) result;
        try {
            // A missing or non-numeric block size counts as 0 here. The later parse in the block
            // branch throws instead and leads to the failure path.
            mBlockSize = Integer.parseInt(uploadFileResult.getBlocksize());
        } catch (Exception e) {
            mBlockSize = 0;
        }
        // This return code is treated as an immediate success for the current mOrderId, with no
        // further blocks sent.
        if (RetCode.EXIST_CODE_UPLOAD.equals(uploadFileResult.getRetCode())) {
            showToast("上传完成");
            speedStr = "0kB/s";
            Message msg = mHandler.obtainMessage();
            msg.what = ID_UPLOAD_SUCCESS;
            msg.obj = mOrderId;
            mHandler.sendMessage(msg);
            return;
        }
        // Any other non-success code sends a failure message, which the handler may retry from
        // block 0.
        if (!RetCode.SUCCESS_RET_CODE.equals(uploadFileResult
                .getRetCode())) {
            Message msg = mHandler.obtainMessage();
            msg.what = ID_UPLOAD_FAIL;
            mHandler.sendMessage(msg);
            return;
        }
        String orderId = uploadFileResult.getOrderid();
        // The server's order id replaces mOrderId, so later block requests and callbacks use it.
        mOrderId = orderId;
        if (null != mUploadCallback) {
            File f = new File(mUploadRecordInfo.getFilePath());
            long uploadedSize = 0;
            try {
                if (null != uploadFileResult.getUploadedsize()) {
                    uploadedSize = Integer.parseInt(uploadFileResult.getUploadedsize());
                }
                long maxupsize = 0;
                if (null != uploadFileResult.getMaxupsize()) {
                    maxupsize = Integer.parseInt(uploadFileResult.getMaxupsize());
                }

                long fileLength = f.length();
                // Completion is judged against the local file length, e.g. 1000000 bytes reported
                // for a 1000000-byte file means success.
                if (uploadedSize >= fileLength) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = ID_UPLOAD_SUCCESS;
                    msg.obj = orderId;
                    mHandler.sendMessage(msg);
                    DebugLog.d(TAG, "success orderId ------------>" + orderId);
                } else {
                    //开始继续上传
                    Message msg = mHandler.obtainMessage();
                    msg.what = ID_UPLOAD_BLOCK;
                    msg.obj = uploadFileResult;
                    String lastindex = "0";
                    if (null != uploadFileResult.getLastindex()) {
                        lastindex = uploadFileResult.getLastindex();
                    }
                    msg.arg1 = Integer.parseInt(lastindex);

                    // Marks the next block as last when it would reach the end: 600000 uploaded
                    // plus a 500000 block is at least 1000000, so arg2 is 1.
                    int blockSize = Integer.parseInt(uploadFileResult.getBlocksize());
                    if ((blockSize + uploadedSize) >= fileLength) {
                        msg.arg2 = 1;
                    } else {
                        msg.arg2 = 0;
                    }
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                DebugLog.d(TAG, "uploadFile parseLong error");
                mHandler.sendEmptyMessage(ID_UPLOAD_FAIL);
            }
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = ID_UPLOAD_FAIL;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 描述：设置键值对.
     *
     * @param key   key
     * @param value value
     */
    @JavascriptInterface
    public void setValue(String key, String value) {
        // Gives the page direct read and write access to IflySetting, including the KEY_* entries
        // this class relies on. getValue returns "" for a missing key.
        mSettings.setSetting(key, value);
    }

    /**
     * 描述：获取键值对.
     *
     * @param key key
     * @return value value
     */
    @JavascriptInterface
    public String getValue(String key) {
        return mSettings.getString(key, "");
    }

    /**
     * 描述：移除键值对.
     *
     * @param key key
     */
    @JavascriptInterface
    public void deleteValue(String key) {
        mSettings.removeSetting(key);
    }

    /**
     * 描述：自动提交订单.
     */
    private void autoSubmitOrderInfo() {
        // The order info is sent only if the page saved some. It is not cleared after sending.
        if (null == mPayment) {
            mPayment = OperationImplFactory.newPaymentInstance(mContext, mListener);
        }
        if (!TextUtils.isEmpty(mOrderInfo)) {
            mPayment.autoSubmitOrderInfo(mOrderInfo);
        }
    }

    /**
     * 描述：获取通知显示字段.
     *
     * @param orderid 订单号
     * @return 录音信息
     */
    public String getNotificationStr(String orderid) {
        // Builds JSON by hand. Strings go through JSONObject.quote, but duration is simply wrapped
        // in quotes, e.g.
        // {"filePath":"/a.wav","duration":"60","title":"t","orderid":"123","desc":"d"}. It needs
        // mUploadRecordInfo to be set.
        String recordinfo = "{\"filePath\":" + JSONObject.quote(mUploadRecordInfo.getFilePath()) +
                "," + "\"" + "duration" + "\":" + "\"" + mUploadRecordInfo
                .getDuration() + "\"" + "," + "\"title\":" + JSONObject.quote(mUploadRecordInfo.getTitle
                ()) + "," + "\"orderid\":" + JSONObject.quote(orderid) + "," +
                "\"desc\":" + JSONObject.quote(mUploadRecordInfo.getDesc()) + "}";
        return recordinfo;
    }

    /**
     * 描述：设置上传的录音信息.
     *
     * @param recordinfo 录音信息
     */
    public void setUploadRecordInfo(String recordinfo) {
        // Must be called before startUpload or continueUpload. The raw text is kept for persisting
        // background state.
        recordInfoStr = recordinfo;
        mUploadRecordInfo = RecordInfoParser.getInstance().parseRecordInfoResult(
                recordinfo);
    }

    /**
     * 描述：获取后台上传的录音信息.
     *
     * @return 结果信息
     */
    public String getBackUploadRecordInfo() {
        return mSettings.getString("KEY_BACKGROUND_UPLOAD_RECORDINFO");
    }

    /**
     * 描述：设置错误页面.
     *
     * @param eView 错误页面
     */
    public void setErrorView(View eView) {
        // showErrorPage and refreshUrl both use this view, so it must be set before either is
        // called.
        this.errorView = eView;
    }

    /**
     * 描述：显示错误页面.
     */
    public void showErrorPage() {
        mWebView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 描述：刷新页面.
     */
    public void refreshUrl() {
        mWebView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // Resets Back handling to native until the reloaded page sets it again. refreshUrl is ""
        // unless setRefreshUrl was called.
        setLocalback("0");
        mWebView.loadUrl(refreshUrl);
    }

    private String refreshUrl = "";

    /**
     * 描述：设置刷新url.
     *
     * @param url url
     */
    public void setRefreshUrl(String url) {
        refreshUrl = url;
    }

    /**
     * 描述：sdk是否显示头部.
     *
     * @return 是否显示头部
     */
    @JavascriptInterface
    public String isShowHeader() {
        return BliUrlConstant.IS_SHOW_HEAD;
    }

    private boolean isShowMask = false;

    /**
     * 描述：显示遮罩.
     *
     */
    @JavascriptInterface
    public void showMask() {
        // The flag is set right away on the bridge thread, while the view change waits for
        // mHandler, so isShowMask() can read true before the mask appears.
        isShowMask = true;
        DebugLog.d(TAG, "showMask");
        mHandler.sendMessage(mHandler.obtainMessage(ID_SHOW_MASK));
    }

    /**
     * 描述：隐藏遮罩.
     *
     */
    @JavascriptInterface
    public void hideMask() {
        isShowMask = false;
        DebugLog.d(TAG, "hideMask");
        mHandler.sendMessage(mHandler.obtainMessage(ID_HIDE_MASK));
    }

    /**
     * 描述：显示遮罩标记.
     *
     * @return 是否显示遮罩 boolean类型 true 需要显示，false 需要隐藏
     */
    public boolean isShowMask() {
        return isShowMask;
    }
}

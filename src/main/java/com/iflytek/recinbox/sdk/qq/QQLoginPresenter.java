/*
 * Drives QQ sign-in through the Tencent SDK and reports each outcome to an ILoginListener. The
 * constructor reads the QQ app id from the SDK asset config, creates the Tencent instance and
 * reports the current session state; login, logout and onClick then start or end a session.
 * Tencent calls back into BaseUiListener, whose onComplete checks the reply and hands it to
 * initOpenidAndToken, which passes the openid to the listener and to AccountManager for the
 * backend login. The Context must be an Activity for login to work, and the listener must also
 * implement IAccountListener.
 */
package com.iflytek.recinbox.sdk.qq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.recinbox.sdk.IAccountListener;
import com.iflytek.recinbox.sdk.ILoginListener;
import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.res.AssetsRes;
import com.iflytek.recinbox.sdk.utils.AssetsFileUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 处理QQ登录的相关逻辑
 */
public class QQLoginPresenter {
    public static final String PLATFORM = "qq";
    private Tencent mTencent;
    private ILoginListener mListener;
    private Context mCtx;
    private String qqAppId = "";

    // QQ登录回调函数
    IUiListener loginListener = new BaseUiListener() {

        // This is the only override of doComplete, so every non-empty QQ reply ends in
        // initOpenidAndToken.
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
        }
    };

    /**
     * QQ登录处理类构造函数
     *
     * @param ctx      调用类上下文
     * @param listener 代表登录成功失败的监听器
     */
    public QQLoginPresenter(Context ctx, ILoginListener listener) {
        mListener = listener;
        mCtx = ctx;
        // Order matters here: getQQAppId reads assets through mCtx, so mCtx is assigned before it.
        qqAppId = getQQAppId();
        mTencent = Tencent.createInstance(qqAppId, mCtx);
        updateView();
    }

    /**
     * 通知监听器当前QQ登录状态
     */
    private void updateView() {
        if (mTencent != null && mTencent.isSessionValid()) {
            mListener.updateView(PLATFORM, true);
        } else {
            mListener.updateView(PLATFORM, false);
        }
    }

    /**
     * 点击登录按钮响应函数
     */
    public void onClick() {
        // Acts as a toggle: with no valid session it starts login; with a valid one it logs out,
        // notifies the listener and refreshes the state.
        if (!mTencent.isSessionValid()) {
            mTencent.login((Activity) mCtx, "all", loginListener);
        } else {
            mTencent.logout(mCtx);
            mListener.logoutSuccess(PLATFORM);
            updateView();
        }
    }

    /**
     * 调用QQ登陆
     */
    public void login() {
        mTencent.login((Activity) mCtx, "all", loginListener);
    }

    /**
     * 退出QQ登陆
     */
    public void logout() {
        mTencent.logout(mCtx);
        mListener.logoutSuccess(PLATFORM);
        updateView();
    }

    /**
     * QQ登陆回调函数
     */
    private class BaseUiListener implements IUiListener {
        /**
         * QQ返回的登陆取消回调
         */
        @Override
        public void onCancel() {
            mListener.loginCancel(PLATFORM);
        }

        /**
         * QQ返回的登陆成功回调
         */
        @Override
        public void onComplete(Object response) {
            // A null reply and an empty JSON object are both reported as a failure with an empty
            // error code, before any state refresh.
            if (null == response) {
                mListener.loginFail(PLATFORM, "", "返回为空");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                mListener.loginFail(PLATFORM, "", "返回为空");
                return;
            }
            updateView();
            doComplete(jsonResponse);
        }

        /**
         * 子类实现该方法
         *
         * @param values 返回的信息
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError error) {
            // The numeric error code is passed on as a string, e.g. code 100 becomes "100".
            mListener.loginFail(PLATFORM, error.errorCode + "", error.errorDetail);
        }
    }

    /**
     * 初始化AccessToken
     *
     * @param jsonObject QQ登陆返回的json信息
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            // getString throws when a key is missing, which skips every later step, including
            // loginSuccess.
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            mListener.loginSuccess(PLATFORM, openId);
            // The token and openid are stored on the Tencent instance only when all three values
            // are non-empty.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
            Toast.makeText(mCtx, "openID" + openId, Toast.LENGTH_SHORT).show();
            AccountManager atm = AccountManager.getInstance(mCtx);
            // 通过openid 和 平台类型登录后台
            atm.loginWithOpenId(openId, PLATFORM, (IAccountListener) mListener);
        } catch (Exception e) {
        }
    }

    private String getQQAppId() {
        String json = AssetsFileUtil.readToString(mCtx, AssetsRes.ASSET_APP_CONIFG);
        try {
            // Expects {"QQ":{"AppId":...}} in the config; a parse failure or a missing key yields
            // an empty id.
            JSONObject jObject = new JSONObject(json).getJSONObject("QQ");
            return jObject.getString("AppId");
        } catch (JSONException e) {
            return "";
        }
    }
}

/*
 * Stand-in for the QQ connect SDK's Tencent together with the QQ app on the device: its user signs in
 * to the app id (an empty app id is an error) and the answer comes on the main thread with the user's
 * open id in that app, a new access token and its lifetime. A test's own call sets cancelNextLogin to
 * have the user cancel the next sign-in instead.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Tencent {

    /** Set by a test: the user cancels the next sign-in. */
    public static volatile boolean cancelNextLogin;

    private static final long EXPIRES_IN = 90L * 24 * 3600;

    /** The user's open id in each app: app id -> open id. */
    private static final Map<String, String> OPEN_IDS = new ConcurrentHashMap<String, String>();

    private final String mAppId;
    private String mToken;
    private long mExpiresAt;
    private String mOpenId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(mOpenId)
                && System.currentTimeMillis() < mExpiresAt;
    }

    /**
     * This stub ignores activity and scope and always returns 0, while the QQ SDK's login opens
     * the QQ app or a web page.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final boolean cancel = cancelNextLogin;
        cancelNextLogin = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    listener.onCancel();
                } else if (TextUtils.isEmpty(mAppId)) {
                    listener.onError(new UiError(-1, "no app id"));
                } else {
                    String openId = OPEN_IDS.get(mAppId);
                    if (null == openId) {
                        openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                        OPEN_IDS.put(mAppId, openId);
                    }
                    String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    setAccessToken(token, String.valueOf(EXPIRES_IN));
                    setOpenId(openId);
                    try {
                        JSONObject answer = new JSONObject();
                        answer.put("ret", 0);
                        answer.put("openid", openId);
                        answer.put("access_token", token);
                        answer.put("expires_in", EXPIRES_IN);
                        listener.onComplete(answer);
                    } catch (Exception e) {
                        listener.onError(new UiError(-1, String.valueOf(e)));
                    }
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        mToken = null;
        mOpenId = null;
        mExpiresAt = 0;
    }

    public void setAccessToken(String token, String expiresIn) {
        mToken = token;
        mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }
}

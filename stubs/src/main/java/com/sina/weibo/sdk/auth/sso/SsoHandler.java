/*
 * Stand-in for the Weibo SDK's SsoHandler together with the Weibo app on the device: authorize()
 * opens the app's sign-in screen for a result, and the host hands that result on through
 * authorizeCallBack(). When the user signed in (RESULT_OK) the answer carries the user's uid in the
 * app and a new access token; RESULT_CANCELED is a cancel, any other result an error.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoHandler {

    /** The sign-in screen of the Weibo app stand-in. */
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.standin.AUTHORIZE";
    public static final int REQUEST_CODE = 0x5eed;

    private static final long EXPIRES_IN = 30L * 24 * 3600;

    /** The user's uid in each app: app key -> uid. */
    private static final Map<String, String> UIDS = new ConcurrentHashMap<String, String>();

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        if (TextUtils.isEmpty(mAuthInfo.getAppKey())) {
            listener.onWeiboException(new WeiboException("no app key"));
            return;
        }
        mListener = listener;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra("appKey", mAuthInfo.getAppKey());
        intent.putExtra("redirectUri", mAuthInfo.getRedirectUrl());
        intent.putExtra("scope", mAuthInfo.getScope());
        // This stub always opens its own sign-in screen, while the Weibo SDK falls back to web
        // sign-in when the Weibo app is missing.
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WeiboAuthListener listener = mListener;
        if (REQUEST_CODE != requestCode || null == listener) {
            return;
        }
        mListener = null;
        if (Activity.RESULT_OK == resultCode) {
            String uid = UIDS.get(mAuthInfo.getAppKey());
            if (null == uid) {
                uid = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
                UIDS.put(mAuthInfo.getAppKey(), uid);
            }
            Bundle values = new Bundle();
            values.putString("uid", uid);
            values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
            values.putString("expires_in", String.valueOf(EXPIRES_IN));
            listener.onComplete(values);
        } else if (Activity.RESULT_CANCELED == resultCode) {
            listener.onCancel();
        } else {
            listener.onWeiboException(new WeiboException("sign-in failed: " + resultCode));
        }
    }
}

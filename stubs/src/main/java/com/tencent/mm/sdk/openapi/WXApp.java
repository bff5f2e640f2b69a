/*
 * Stand-in for the WeChat app on the device, behind the open SDK's IWXAPI: it is installed, and its
 * user confirms each sign-in request of a registered app. For each request it issues a one-time code
 * (handed back to the host's entry activity: lastCode) for the user's open id in that app; the local
 * server's WeChatTokenService exchanges the codes through take().
 */
package com.tencent.mm.sdk.openapi;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WXApp implements IWXAPI {

    /** The code of the latest sign-in, as the host's entry activity receives it. */
    public static volatile String lastCode;

    /** Codes issued and not yet exchanged: code -> {app id, open id}. */
    private static final Map<String, String[]> CODES = new ConcurrentHashMap<String, String[]>();

    /** The user's open id in each app: app id -> open id. */
    private static final Map<String, String> OPEN_IDS = new ConcurrentHashMap<String, String>();

    private final String mAppId;
    private boolean mRegistered;

    WXApp(String appId) {
        mAppId = appId;
    }

    /** Takes an issued code once: {app id, open id}, or null for a code never issued or already used. */
    public static String[] take(String code) {
        return null == code ? null : CODES.remove(code);
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true, as is isWXAppSupportAPI; the WeChat SDK checks the device.
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public boolean registerApp(String appId) {
        mRegistered = null != appId && appId.equals(mAppId);
        return mRegistered;
    }

    @Override
    public boolean sendReq(SendAuth.Req req) {
        if (!mRegistered || null == req || null == req.scope) {
            return false;
        }
        String openId = OPEN_IDS.get(mAppId);
        if (null == openId) {
            openId = "o" + UUID.randomUUID().toString().replace("-", "");
            OPEN_IDS.put(mAppId, openId);
        }
        // The code is issued here at once, while the WeChat app sends it back later in a SendAuth
        // response.
        String code = UUID.randomUUID().toString().replace("-", "");
        CODES.put(code, new String[] {mAppId, openId});
        lastCode = code;
        return true;
    }

    @Override
    public void unregisterApp() {
        mRegistered = false;
    }
}

/*
 * Builds JSON payloads of device, app and account fields, reading from Environment's AppConfig and
 * from AccountManager. A lazily created singleton keeps the Context from the first call.
 * getBaseConfigInfo returns the full set, including user and session ids;
 * getKeyClientBaseConfigInfo returns a smaller set that adds the app signature and package name.
 * Neither returns null: on an exception the caller gets whatever keys were added before it.
 */
package com.iflytek.recinbox.sdk.system;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.log.DebugLog;

import org.json.JSONObject;

/**
 * 负责获取智慧盒子底层基础配置
 *
 */

public class BlcBaseConfigHelper {

    private static final String TAG = "BlcBaseConfighelper";

    private Context mContext;

    private static BlcBaseConfigHelper mInstance = null;

    /**
     * The first caller's Context is kept; later calls ignore their argument.
     */
    public static BlcBaseConfigHelper getInstance(Context context) {
        if (null == mInstance)
            mInstance = new BlcBaseConfigHelper(context);
        return mInstance;
    }

    private BlcBaseConfigHelper(Context context) {
        mContext = context;
    }

    /**
     * 获取底层基础配置
     */
    public JSONObject getBaseConfigInfo() {
        JSONObject resultJson = new JSONObject();
        AppConfig ac = Environment.getInstance().getAppConfig();
        // If any getter or put throws, the keys already added remain and the rest are missing from
        // the result.
        try {
            resultJson.put("aid", ac.getBlcAid());
            resultJson.put("pver", "1.0");// 服务端接口版本
            resultJson.put("apn", ac.getApnType().toString());
            resultJson.put("imei", ac.getIMEI());
            resultJson.put("imsi", ac.getIMSI());
            resultJson.put("resolution", ac.getSymResolution());
            // getUserId returns null for an empty id, and org.json removes a key put with null, so
            // "userid" is then absent rather than empty.
            resultJson.put("userid", getUserId());
            resultJson.put("ua", ac.getUserAgent());
            resultJson.put("uid", ac.getUid());
            // getSid never returns null, so "sid" is always present, possibly as "".
            resultJson.put("sid", getSid());
            resultJson.put("version", ac.getVersion());
            resultJson.put("osid", ac.getOSID());
            resultJson.put("df", ac.getDownloadFromId());
            resultJson.put("sdkversion", Environment.getMySdkVersion());
            // appid is always sent as an empty string.
            resultJson.put("appid", "");
            return resultJson;
        } catch (Exception e) {
            DebugLog.e(TAG, "getConfigInfo", e);
        }
        return resultJson;
    }

    /**
     * 获取 key client 的底层基础配置
     */
    public JSONObject getKeyClientBaseConfigInfo() {
        JSONObject resultJson = new JSONObject();
        AppConfig ac = Environment.getInstance().getAppConfig();
        try {
            resultJson.put("imei", ac.getIMEI());
            resultJson.put("imsi", ac.getIMSI());
            resultJson.put("resolution", ac.getSymResolution());
            resultJson.put("ua", ac.getUserAgent());
            resultJson.put("sign", ac.getAppSign());
            resultJson.put("package", ac.getPackageName());
            resultJson.put("version", ac.getVersion());
            return resultJson;
        } catch (Exception e) {
            DebugLog.e(TAG, "getConfigInfo", e);
        }
        return resultJson;
    }

    /**
     * 获取用户ID
     *
     * @return 用户id
     */
    private String getUserId() {
        AccountManager accountManager = AccountManager.getInstance(mContext);
        // Empty and null ids are both turned into null below.
        String ret = accountManager.getUserid();
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }
        return null;
    }

    /**
     * 获取sessionid
     *
     * @return sessionId
     */
    public String getSid() {
        AccountManager accountManager = AccountManager.getInstance(mContext);
        String ret = accountManager.getSid();
        // Null is normalised to "", so callers never need a null check.
        if (null == ret) {
            ret = "";
        }
        return ret;
    }

}

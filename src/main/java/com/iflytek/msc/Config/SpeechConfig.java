/*
 * Builds the engine's init, login and session strings from the app id, an AppConfig and a user
 * name. Nothing is cached, so every getter builds its string again from the current fields.
 */
package com.iflytek.msc.Config;

import android.os.Bundle;

import com.iflytek.msc.interfaces.RecognizerIntent;
import com.iflytek.recinbox.sdk.utils.BundleUtil;

/**
 * 由appid和采样率拼出识别引擎的参数串，格式为逗号分隔的key=value
 */
public class SpeechConfig implements IMscConfig {
    private static final int DEFAULT_SAMPLE_RATE = 16000;

    private AppConfig mAppConfig;
    private String mAppId;
    private String mUserId;

    /**
     * @param userId 登录用户名，空串表示匿名登录
     */
    public SpeechConfig(AppConfig appConfig, String appId, String userId) {
        mAppConfig = appConfig;
        mAppId = appId;
        mUserId = userId;
    }

    /**
     * Takes effect for every parameter string built after this call.
     */
    public void setAppId(String appId) {
        mAppId = appId;
    }

    @Override
    public String getInitParam() {
        return "appid=" + mAppId;
    }

    @Override
    public String getLoginParam() {
        return "appid=" + mAppId + ",device_id=" + mAppConfig.getDeviceId()
                + ",app=" + mAppConfig.getPackageName() + ",app_ver=" + mAppConfig.getVersionName();
    }

    @Override
    public byte[] getUserId() {
        // A null or empty name gives null, which means anonymous login; any other name is encoded
        // with the platform default charset.
        if (null == mUserId || mUserId.length() == 0) {
            return null;
        }
        return mUserId.getBytes();
    }

    @Override
    public byte[] getUserPass() {
        return null;
    }

    @Override
    public String getSessionParam(Bundle params) {
        // With no sample rate in params the default is used, so app id "a" gives
        // "appid=a,sample_rate=16000,result_encoding=utf-8".
        int rate = BundleUtil.getInt(params, RecognizerIntent.EXT_SAMPLE_RATE, DEFAULT_SAMPLE_RATE);
        return "appid=" + mAppId + ",sample_rate=" + rate + ",result_encoding=utf-8";
    }
}

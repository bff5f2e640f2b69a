/*
 * Reads the package name, its version name and the device's ANDROID_ID once, in the constructor,
 * and returns them through getters. SpeechConfig reads them to build its login parameter string.
 */
package com.iflytek.msc.Config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.iflytek.recinbox.sdk.log.Logging;

/**
 * 识别引擎登录时上报的应用与设备信息
 */
public class AppConfig {
    private static final String TAG = "Record_MscAppConfig";

    private String mPackageName;
    private String mVersionName = "";
    private String mDeviceId;

    public AppConfig(Context context) {
        mPackageName = context.getPackageName();
        try {
            // If the lookup throws, the exception is only logged and mVersionName keeps its
            // empty-string start value; the same happens when versionName is null.
            PackageInfo info = context.getPackageManager().getPackageInfo(mPackageName, 0);
            if (null != info.versionName) {
                mVersionName = info.versionName;
            }
        } catch (Exception e) {
            Logging.d(TAG, "getPackageInfo", e);
        }
        // Can be null when the secure setting is absent, so getDeviceId may return null.
        mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}

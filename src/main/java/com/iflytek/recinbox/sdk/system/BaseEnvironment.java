/*
 * Caches device and app environment values that two callbacks refresh and plain getters read.
 * onConfigurationChanged samples display size, density and package version, and keeps a copy of
 * the last Configuration so that the screen size is re-read only on an orientation change or when
 * no size has been measured yet. onNetworkChanged switches the process-wide http proxy system
 * properties, the cached HttpHost and the credentials between the default APN's settings and no
 * proxy. Channel id and name are parsed from an XML asset on first request. Getters return zero or
 * null until the matching callback has run.
 */
package com.iflytek.recinbox.sdk.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;

import com.iflytek.recinbox.sdk.apn.APNEntity;
import com.iflytek.recinbox.sdk.apn.ApnManager;
import com.iflytek.recinbox.sdk.apn.ConnectionManager;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.sim.SimInfoManager;
import com.iflytek.recinbox.sdk.utils.StringUtil;

import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.xmlpull.v1.XmlPullParser;

/**
 * 智慧盒子相关环境变量
 */
public class BaseEnvironment {
    protected static final String TAG = "BaseEnvironment";
    /**
     * mCreds, mHttpHost and mBasicLogin are set by setNetworkProxy and cleared together by
     * removeNetwordProxy.
     */
    private UsernamePasswordCredentials mCreds = null;
    private HttpHost mHttpHost = null;
    private String mBasicLogin = null;
    private Context mContext;
    private Configuration mConfig;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Derived from comparing height with width, not from the Configuration orientation.
     */
    private boolean mIsLandscape;
    private String mChannelId;
    private String mChannelName;
    private int mSdkVersion;

    /**
     * Ensures density is captured only on the first onConfigurationChanged call.
     */
    private boolean mDensityFetched = false;
    private float mDensity;
    private int mDisplayMetricsWidth;
    private String mVersionName;
    private int mVersionCode;

    /**
     * Takes no measurements here; the size, density and version fields stay at zero or null until
     * onConfigurationChanged runs.
     */
    public BaseEnvironment(Context ctx) {
        mContext = ctx;
        mConfig = new Configuration();
    }

    public void onConfigurationChanged(Configuration newConfig, Context context) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The DisplayMetrics width is refreshed on every call, unlike mScreenWidth.
        mDisplayMetricsWidth = dm.widthPixels;

        // The stored size is re-read only when the orientation differs from the previous
        // configuration, or when it was never measured (both fields start at 0).
        if (mConfig.orientation != newConfig.orientation || mScreenWidth <= 0 || mScreenHeight <= 0) {
            mScreenWidth = display.getWidth();
            mScreenHeight = display.getHeight();
        }
        // Density is read once, so later density changes are not picked up.
        if (!mDensityFetched) {
            mDensity = dm.density;
            mDensityFetched = true;
        }
        // A square screen, where width equals height, counts as landscape.
        if (mScreenHeight > mScreenWidth) {
            mIsLandscape = false;
        } else {
            mIsLandscape = true;
        }
        try {
            mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            mVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only the name falls back here; mVersionCode keeps its previous value, which is 0 if
            // it was never set.
            mVersionName = "1.1.0";
        }
        mConfig.updateFrom(newConfig);
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void onNetworkChanged(ConnectionManager cm,
                                 SimInfoManager telephony) {
        // Only wifi clears the proxy; every other network type applies the default APN's proxy.
        int networkType = cm.getCurrentNetworkType();
        // wifi: no proxy needed
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            removeNetwordProxy();
        } else {
            setNetworkProxy(telephony);
        }
    }

    public HttpHost getHttpHost() {
        return mHttpHost;
    }

    public UsernamePasswordCredentials getUserPasswordCred() {
        return mCreds;
    }

    public String getBasicLogin() {
        return mBasicLogin;
    }


    public Configuration getConfiguration() {
        return mConfig;
    }

    /**
     * Always yields the shorter side, in either orientation. For example, 1080x1920 in portrait
     * returns "1080", and 1920x1080 in landscape also returns "1080".
     */
    public String getSysResolution() {
        if (isScreenLandscape())
            return String.valueOf(mScreenHeight);
        else
            return String.valueOf(mScreenWidth);
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * Gives the shorter side and getAbsScreenHeight the longer side, whatever the orientation. For
     * example, a 1920x1080 landscape screen gives 1080 and 1920.
     */
    public int getAbsScreenWidth() {
        return (mIsLandscape) ? mScreenHeight : mScreenWidth;
    }

    public int getAbsScreenHeight() {
        return (mIsLandscape) ? mScreenWidth : mScreenHeight;
    }

    public int getSdkVersion() {
        // A value of 0 means not yet cached; the SDK level string is parsed once and then reused.
        if (mSdkVersion == 0) {
            mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return mSdkVersion;
    }

    public float getDensity() {
        return mDensity;
    }

    public int getDisplayMetricsWidth() {
        return mDisplayMetricsWidth;
    }

    public boolean isScreenLandscape() {
        return mIsLandscape;
    }

    public String getChannelId(Context context, String path) {
        // Null means not read yet. If the asset has no id element, every call parses the file
        // again.
        if (mChannelId == null) {
            readChannelConfig(context, path);
        }
        return mChannelId;
    }

    public String getChannelName(Context context, String path) {
        if (mChannelName == null) {
            readChannelConfig(context, path);
        }
        return mChannelName;
    }

    private void setNetworkProxy(SimInfoManager telephony) {
        ApnManager apnMgr = new ApnManager(mContext, telephony);
        APNEntity apnEntiry = apnMgr.getDefaultAPN();

        String proxy = null;
        String port = null;
        String user = null;
        String passwd = null;
        if (null != apnEntiry) {
            proxy = apnEntiry.getProxy();
            port = apnEntiry.getPort();
            user = apnEntiry.getUser();
            passwd = apnEntiry.getPassword();
        }
        // A proxy needs both host and port; otherwise this falls back to no proxy, but the
        // credentials below are still evaluated.
        if (StringUtil.isEmpty(port) || StringUtil.isEmpty(proxy)) {
            removeNetwordProxy();
        } else {
            // These are JVM-wide properties, so they affect all code in the process that honours
            // http.proxyHost and http.proxyPort.
            Properties prop = System.getProperties();
            prop.put("proxySet", "true");
            prop.setProperty("http.proxyHost", proxy);
            prop.setProperty("http.proxyPort", port);
            Logging.i(TAG, "set proxy:" + proxy + "/" + port);

            mHttpHost = new HttpHost(proxy, StringUtil.parseInt(port));
        }
        // Credentials are set or cleared independently of whether a proxy host was set above.
        if (StringUtil.isEmpty(user) || StringUtil.isEmpty(passwd)) {
            mBasicLogin = null;
            mCreds = null;
        } else {
            // Builds user:passwd and Base64-encodes it in the form used by HTTP Basic
            // authentication, without the "Basic " prefix.
            String authentication = user + ":" + passwd;
            mBasicLogin = com.iflytek.recinbox.sdk.utils.Base64.encode(authentication.getBytes());
            mCreds = new UsernamePasswordCredentials(user, passwd);
        }

    }

    private void removeNetwordProxy() {
        Properties prop = System.getProperties();
        prop.remove("proxySet");
        prop.remove("http.proxyHost");
        prop.remove("http.proxyPort");
        mBasicLogin = null;
        mHttpHost = null;
        mCreds = null;
        Logging.i(TAG, "removeNetwordProxy ");
    }

    private void readChannelConfig(Context context, String path) {
        XmlPullParser xpp = Xml.newPullParser();
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            xpp.setInput(is, "utf-8");
        } catch (Exception e) {
            // If opening the asset fails, the parser has no input; anything the loop below throws
            // is caught by the second try, and the channel fields stay unchanged.
            Logging.e(TAG, "", e);
        }

        try {
            // Holds 1 inside an id element, 2 inside a name element, and 0 otherwise.
            int tag = 0;
            int eventType = xpp.getEventType(); // 获得事件类型
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) { // 标签开始事件
                    String tagName = xpp.getName(); // 获得开始标签名
                    if (tagName.equalsIgnoreCase("id"))
                        tag = 1;
                    else if (tagName.equalsIgnoreCase("name"))
                        tag = 2;

                } else if (eventType == XmlPullParser.END_TAG) { // 标签关闭事件

                    // Resets on every end tag, so text that follows a closing id or name tag is
                    // not assigned.
                    tag = 0;
                } else if (eventType == XmlPullParser.TEXT) { // 文本节点事件

                    // When the file repeats an element, the last text wins.
                    if (tag == 1)
                        mChannelId = xpp.getText();
                    else if (tag == 2)
                        mChannelName = xpp.getText();
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            Logging.e(TAG, "", e);
        }
        try {
            // The close runs after both try blocks, so the stream is released even when parsing
            // failed.
            if (null != is) {
                is.close();
                is = null;
            }
        } catch (Exception e) {
            Logging.d("", "", e);
        }
    }
}

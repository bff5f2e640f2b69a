/*
 * Process-wide singleton that holds one AppConfig built from the application Context and an aid,
 * and runs onNetworkChanged once while being built. createInstance must run before getInstance,
 * which returns null until then. The static helpers need no instance.
 */
package com.iflytek.recinbox.sdk.system;

import android.content.Context;

import com.iflytek.recinbox.sdk.apn.ConnectionManager;
import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.res.AssetsRes;
import com.iflytek.recinbox.sdk.sim.SimInfoManager;

/**
 * SDK运行环境单例：应用配置、网络代理、渠道
 */
public class Environment extends BaseEnvironment {
	private static Environment mInstance;
	private final AppConfig mAppConfig;

	private Environment(Context ctx, String aid) {
		super(ctx);
		// mAppConfig is assigned before onNetworkChanged runs, so anything that call reaches
		// through getAppConfig already sees a built config.
		mAppConfig = new AppConfig(ctx, aid);
		onNetworkChanged(new ConnectionManager(ctx), new SimInfoManager(ctx));
	}

	/**
	 * 创建单例；已创建时直接返回，aid只在第一次生效
	 */
	public static synchronized Environment createInstance(Context ctx, String aid) {
		if (null == mInstance) {
			// Only the application Context is kept, so the singleton never holds on to an Activity
			// passed in by a caller.
			mInstance = new Environment(ctx.getApplicationContext(), aid);
		}
		return mInstance;
	}

	/**
	 * Not synchronized; this returns null when createInstance has not run yet.
	 */
	public static Environment getInstance() {
		return mInstance;
	}

	public AppConfig getAppConfig() {
		return mAppConfig;
	}

	public String getChannelId(Context context) {
		return getChannelId(context, AssetsRes.ASSET_CHL_CONIFG);
	}

	public static String getMySdkVersion() {
		return BliUrlConstant.SDK_VER;
	}

	public static boolean isOpenNetwork(Context ctx) {
		// Uses the Context passed in rather than the singleton's, so this works before
		// createInstance.
		return new ConnectionManager(ctx).isNetworkConnected();
	}
}

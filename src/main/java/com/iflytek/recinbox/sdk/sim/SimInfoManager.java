/*
 * Keeps the Context it was built with; Environment's constructor hands one to onNetworkChanged.
 */
package com.iflytek.recinbox.sdk.sim;

import android.content.Context;

/**
 * SIM卡信息，读取默认接入点时传给ApnManager
 */
public class SimInfoManager {
	private final Context mContext;

	public SimInfoManager(Context ctx) {
		mContext = ctx;
	}
}

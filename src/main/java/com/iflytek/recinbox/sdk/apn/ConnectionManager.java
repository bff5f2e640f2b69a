/*
 * Answers connection questions from the active NetworkInfo. It is fetched again on every call, so
 * answers follow the current network and no state is stored.
 */
package com.iflytek.recinbox.sdk.apn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class ConnectionManager {
	private final ConnectivityManager mConnectivity;

	public ConnectionManager(Context ctx) {
		mConnectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private NetworkInfo getActiveNetwork() {
		// A missing ConnectivityManager and no active network both give null, which callers turn
		// into "not connected", -1 or UNKNOWN.
		return null == mConnectivity ? null : mConnectivity.getActiveNetworkInfo();
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetwork();
		return null != info && info.isConnected();
	}

	public boolean isWifi() {
		return ConnectivityManager.TYPE_WIFI == getCurrentNetworkType();
	}

	/**
	 * 当前网络类型（ConnectivityManager.TYPE_*，1为wifi），无网络时为-1
	 */
	public int getCurrentNetworkType() {
		NetworkInfo info = getActiveNetwork();
		return null == info ? -1 : info.getType();
	}

	/**
	 * 当前接入点类型：wifi，或按移动网络的APN名识别
	 */
	public ApnAccessorType getApnType() {
		// Wi-Fi is decided by the network type before any name matching, so a Wi-Fi network never
		// reaches the loop.
		if (isWifi()) {
			return ApnAccessorType.WIFI;
		}
		NetworkInfo info = getActiveNetwork();
		if (null != info && null != info.getExtraInfo()) {
			String apn = info.getExtraInfo().toUpperCase();
			// The upper-cased extra info is tested against the enum constant names as prefixes, in
			// declaration order, so the first constant whose name starts the APN name wins.
			for (ApnAccessorType type : ApnAccessorType.values()) {
				if (apn.startsWith(type.name())) {
					return type;
				}
			}
		}
		return ApnAccessorType.UNKNOWN;
	}
}

/*
 * Gathers the app and device facts sent with requests. It holds a caller-set uid and sid plus an
 * aid fixed at construction. Every other value is read fresh on each call from the Context,
 * TelephonyManager, Build, display resources or PackageManager. Each reader turns a missing value
 * or a thrown exception into an empty string, so only getUid and getSid can return null, and only
 * before they are set. The private getPackageInfo helper backs both the version name and the
 * signature digest.
 */
package com.iflytek.recinbox.sdk.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.iflytek.recinbox.sdk.apn.ApnAccessorType;
import com.iflytek.recinbox.sdk.apn.ConnectionManager;
import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.log.Logging;

import java.security.MessageDigest;

/**
 * 应用及设备的基础信息，随请求发送
 */
public class AppConfig {
	private static final String TAG = "AppConfig";

	private final Context mContext;
	private final String mBlcAid;
	/**
	 * Null until setUid is called; nothing in this class fills it.
	 */
	private String mUid;
	/**
	 * Null until setSid is called.
	 */
	private String mSid;

	public AppConfig(Context ctx, String blcAid) {
		mContext = ctx;
		mBlcAid = blcAid;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getSid() {
		return mSid;
	}

	public void setSid(String sid) {
		mSid = sid;
	}

	public String getBlcAid() {
		return mBlcAid;
	}

	public ApnAccessorType getApnType() {
		// A new ConnectionManager is built on every call, so the type reflects the network at the
		// moment of the call.
		return new ConnectionManager(mContext).getApnType();
	}

	/**
	 * 设备标识；没有读取权限时为空
	 */
	public String getIMEI() {
		// Any exception, such as a refused permission, and a null id both give an empty string, so
		// callers can concatenate without null checks.
		try {
			String imei = getTelephony().getDeviceId();
			return null == imei ? "" : imei;
		} catch (Exception e) {
			Logging.d(TAG, "getIMEI refused");
			return "";
		}
	}

	public String getIMSI() {
		// Handled the same way as getIMEI: a refusal or a null subscriber id becomes an empty
		// string.
		try {
			String imsi = getTelephony().getSubscriberId();
			return null == imsi ? "" : imsi;
		} catch (Exception e) {
			Logging.d(TAG, "getIMSI refused");
			return "";
		}
	}

	private TelephonyManager getTelephony() {
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 屏幕分辨率，宽*高
	 */
	public String getSymResolution() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Width comes first, with no spaces; for example, a 1080 by 1920 pixel display gives
		// "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getUserAgent() {
		// Manufacturer and model are joined by a vertical bar, with no spaces.
		return Build.MANUFACTURER + "|" + Build.MODEL;
	}

	/**
	 * 宿主应用的版本名
	 */
	public String getVersion() {
		PackageInfo info = getPackageInfo(0);
		return null == info || null == info.versionName ? "" : info.versionName;
	}

	public String getOSID() {
		// There is no separator, so release "10" gives "Android10".
		return "Android" + Build.VERSION.RELEASE;
	}

	public String getDownloadFromId() {
		return BliUrlConstant.CHANNEL_ID;
	}

	/**
	 * 宿主应用签名的MD5
	 */
	public String getAppSign() {
		PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
		// Only the first signature is hashed; a lookup failure or an empty signature array yields
		// an empty string.
		if (null == info || null == info.signatures || info.signatures.length == 0) {
			return "";
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// Masking with 0xff keeps negative bytes from sign-extending, so each byte prints
				// as exactly two lowercase hex digits (byte -1 becomes "ff"), and the 16-byte MD5
				// becomes a 32-character string.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Logging.d(TAG, "getAppSign", e);
			return "";
		}
	}

	public String getPackageName() {
		return mContext.getPackageName();
	}

	public String getRecinBoxSdkAppId() {
		return BliUrlConstant.APP_ID;
	}

	private PackageInfo getPackageInfo(int flags) {
		try {
			// Looks up this app's own package; a failure is logged and returns null, which every
			// caller maps to an empty string.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), flags);
		} catch (Exception e) {
			Logging.d(TAG, "getPackageInfo", e);
			return null;
		}
	}
}

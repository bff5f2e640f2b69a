/*
 * Detects CPU features by searching the text of /proc/cpuinfo, which is read once and then cached
 * in a static field. Every check returns false when the file cannot be read. A flag set with
 * setArm64(true) overrides the 64-bit check.
 */
package com.iflytek.recinbox.sdk.utils;

import android.text.TextUtils;

import com.iflytek.recinbox.sdk.log.Logging;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuFeature {

	private static final String TAG = "Record_CpuFeature";
	/**
	 * Stays null after a failed read, so the next getCpuInfo call tries the file again.
	 */
	private static String mCpuInfo = null;
	private static boolean isArm64 = false;

	public static String getCpuInfo() {
		if(null == mCpuInfo) {
			mCpuInfo = readDeviceFile("/proc/cpuinfo");
		}
		return mCpuInfo;
	}
	
	public static boolean isArmV7() {
		boolean ret = false;
		String info = getCpuInfo();
		if(null == info)
			return ret;
		
		ret = info.contains("ARMv7");
		Logging.d(TAG, "isArmV7:" + ret);
		return ret;
	}

	public static boolean isNeon() {
		boolean ret = false;
		String info = getCpuInfo();
		if(null == info)
			return ret;
		
		ret = info.contains("neon");
		Logging.d(TAG, "isNeon:" + ret);
		return ret;
	}

	public static boolean isArm64() {
		if(isArm64)
			return true;

		boolean ret = false;
		String info = getCpuInfo();
		if(null == info)
			return ret;

		// Matches either the architecture string or one specific chip name; the result is
		// recomputed on every call rather than cached.
		ret = info.contains("AArch64") || info.contains("MSM8996");

		return ret;
	}

	public static void setArm64(boolean arm64) {
		isArm64 = arm64;
	}

	private static String readDeviceFile(String file) {
		if(TextUtils.isEmpty(file)){
			return null;
		}

		BufferedReader br = null;
		String text = null;

		try{
			StringBuilder stringBuilder = new StringBuilder();
			br = new BufferedReader(new FileReader(file));
			text = br.readLine();
			while(text != null){
				// Lines are joined without separators, so the cached text is one continuous
				// string.
				stringBuilder.append(text);
				text = br.readLine();
			}

			return stringBuilder.toString();
		}catch(Exception e){
			Logging.e(TAG, "readDeviceFile()", e);
		}finally{
			try {
				if(br != null)
					br.close();
			} catch (IOException e) {
				Logging.e(TAG, "readDeviceFile()", e);
			}
		}

		return null;

	}
}

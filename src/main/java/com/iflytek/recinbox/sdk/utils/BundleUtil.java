/*
 * Reads values from a Bundle that may be null, returning null, 0, false or the given default
 * instead of failing.
 */
package com.iflytek.recinbox.sdk.utils;

import android.os.Bundle;

public class BundleUtil {

	public static String getString(Bundle b, String key) {
		if(null != b)
			return b.getString(key);
		else
			return null;
	}
	
	public static String getString(Bundle b, String key, String def) {
		// The default is also returned when the bundle exists but holds no string, or a null,
		// under the key.
		if(null != b){
			String ret = b.getString(key);
			if(ret != null)
				return ret;
		}
		return def;
	}
	
	public static int getInt(Bundle b, String key) {
		if(null != b)
			return b.getInt(key);
		else
			return 0;
	}
	
	public static int getInt(Bundle b, String key, int def) {
		if(null != b)
			return b.getInt(key, def);
		else
			return def;
	}
	
	public static boolean getBoolean(Bundle b, String key) {
		if(null != b)
			return b.getBoolean(key);
		else
			return false;
	}
}

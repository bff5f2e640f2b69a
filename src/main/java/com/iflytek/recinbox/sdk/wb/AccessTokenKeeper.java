/*
 * Persists an Oauth2AccessToken's uid, token and expiry time in a private preferences file,
 * rebuilds a token from that file, and can empty it. Writes and clears use commit, so they reach
 * storage before returning, on the calling thread. A null Context makes the write and clear calls
 * do nothing, and makes the read return an empty token.
 */
package com.iflytek.recinbox.sdk.wb;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 在SharedPreferences中保存微博登录的Token
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "recinbox_sdk_weibo_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context ctx, Oauth2AccessToken token) {
		// A null context or token returns without touching storage, so a previously saved token
		// stays.
		if (null == ctx || null == token) {
			return;
		}
		ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context ctx) {
		// A fresh token is returned even when ctx is null, so callers always get a token object.
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (null == ctx) {
			return token;
		}
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Keys that were never written default to an empty uid, an empty token and an expiry time
		// of 0.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	public static void clear(Context ctx) {
		if (null == ctx) {
			return;
		}
		// Removes all three keys at once; a later read then gives the defaults.
		ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}

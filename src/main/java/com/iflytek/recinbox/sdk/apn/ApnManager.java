/*
 * Queries the preferred-APN table through the content resolver and copies the proxy, port, user
 * and password columns of its first row into an APNEntity.
 */
package com.iflytek.recinbox.sdk.apn;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.sim.SimInfoManager;

/**
 * 读取默认接入点。读取APN表需要系统权限，被拒绝时默认接入点为空
 */
public class ApnManager {
	private static final String TAG = "ApnManager";
	private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	private final Context mContext;

	public ApnManager(Context ctx, SimInfoManager simInfo) {
		mContext = ctx;
	}

	public APNEntity getDefaultAPN() {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(PREFER_APN_URI, null, null, null, null);
			// Only the first row is used; a null cursor or an empty table falls through to the
			// all-null entity.
			if (null != cursor && cursor.moveToFirst()) {
				return new APNEntity(cursor.getString(cursor.getColumnIndex("proxy")),
						cursor.getString(cursor.getColumnIndex("port")),
						cursor.getString(cursor.getColumnIndex("user")),
						cursor.getString(cursor.getColumnIndex("password")));
			}
		} catch (Exception e) {
			// The exception is logged at warn level and not rethrown, so a refused query also ends
			// in the all-null entity.
			Logging.w(TAG, "getDefaultAPN refused", e);
		} finally {
			// This also runs after the return inside the try, so the cursor is closed on every
			// path.
			if (null != cursor) {
				cursor.close();
			}
		}
		// Never returns null; callers have to test the entity's fields instead.
		return new APNEntity(null, null, null, null);
	}
}

/*
 * Records an active operation log at most ten times per calendar day. One lazily created instance
 * reads a stored "day:count" setting and checks it against today's date and the cap. If allowed,
 * it sends a realtime log through appendOpLog and writes the new day and count back. The static
 * lock serializes onActive calls, so this read-check-write sequence never interleaves between
 * them.
 */
package com.iflytek.recinbox.sdk.blc.log.impl;

import android.content.Context;

import com.iflytek.blc.log.LogPriority;
import com.iflytek.recinbox.sdk.blc.log.entities.LogConstants;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * <p> Blc log notify module, for the active log processing.
 */
public class ActiveLogHelper extends AbsBlcOpLogHelper {
	protected static final String TAG = "BLC_ActiveLogHelper";

	private static final int MAX_ACTIVE_LOG = 10;
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Separates the date from the count in the stored value, as in "<day>:3".
	 */
	private final char SPLIT = ':';
	private static ActiveLogHelper mInstance;
	private SimpleDateFormat mFormat;
	private IflySetting mSettings = IflySetting.getInstance();
	private static Object mLock = new Object();
	
	/**
	 * Records an active event, at most MAX_ACTIVE_LOG times per day.
	 * @param context context
	 */
	public static void onActive(Context context) {
		synchronized (mLock) {
			getInstance(context).saveActive();
		}
	}

	protected static synchronized ActiveLogHelper getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new ActiveLogHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	protected ActiveLogHelper(Context context) {
		super(context);
		mFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
	}

	private void saveActive() {
		String today = mFormat.format(new Date());
		String saveDay = "";
		int count = 0;
		String dayValue = mSettings.getString("KEY_ACTIVE_DAYVALUE");
		if (null != dayValue) {
			// index > 0 needs a non-empty day before the colon; an absent or malformed value
			// leaves saveDay empty and count 0, so today is treated as a new day.
			int index = dayValue.indexOf(SPLIT);
			if (index > 0) {
				saveDay = dayValue.substring(0, index);
				count = StringUtil.parseInt(dayValue.substring(index + 1,
						dayValue.length()));
			}
		}

		if (today.equals(saveDay)) {
			// A stored count of 10 for today returns without logging or saving; a count of 9 logs
			// and stores 10.
			if (count >= MAX_ACTIVE_LOG) {
				Logging.d(TAG, "saveActive not save,day:" + today + " value;"
						+ count);
				return;
			}
			count += 1;
		} else {
			// A different stored day restarts the count at 1.
			count = 1;
		}

		long time = System.currentTimeMillis();
		HashMap<String, String> customParams = new HashMap<String, String>();
		super.appendOpLog(OperationCode.OP_ACTIVITY, time, time, LogConstants.RESULT_SUCCESS,customParams, LogPriority.RealTime);

		mSettings.setSetting("KEY_ACTIVE_DAYVALUE", today + SPLIT + count);
		Logging.d(TAG, "saveActive finish,day:" + today + " value;" + count);
	}

}

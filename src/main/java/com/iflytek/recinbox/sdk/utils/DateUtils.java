/*
 * Formats times for logs and database rows. Each call builds a new SimpleDateFormat in the default
 * locale and time zone, so no formatter is shared between threads.
 */
package com.iflytek.recinbox.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** 消息的开始、结束时间在数据库中的格式 */
	public static final String DB_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String LOG_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";

	public static String getLogTime(long time) {
		// Milliseconds follow the seconds after a colon, not a dot.
		return new SimpleDateFormat(LOG_TIME_FORMAT, Locale.getDefault()).format(new Date(time));
	}

	public static String getDbTime(Date date) {
		return new SimpleDateFormat(DB_TIME_FORMAT, Locale.getDefault()).format(date);
	}
}

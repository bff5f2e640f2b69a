/*
 * Static logging facade: the v/d/i/w/e methods pass straight to Logging and return its result,
 * while saveLog also writes a timestamped line to sdk.log. File output is switched on and off by
 * setSdkLog, which sets or clears the shared mLogPath. saveLog and saveFileLog are synchronized,
 * so file writes and use of the shared date formatter run one at a time.
 */
package com.iflytek.recinbox.sdk.log;

import android.os.Environment;

import com.iflytek.recinbox.sdk.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DebugLog {

	protected static final String LOG_DIR = "/iflyrecorder/log/";

	private static final String TAG = "Record_DebugLog";

	private static final String SDK_LOG = "sdk.log";

	/**
	 * 500 × 1024 = 512000; a write whose returned length exceeds this is followed by a second
	 * writeString call with the flag set to true.
	 */
	private static final int MAX_FILE_SIZE = 512000;// 最大500K

	/**
	 * Null means file logging is off; only setSdkLog changes it.
	 */
	private static String mLogPath = null;

	/**
	 * Created lazily by the first saveLog call and then reused; SimpleDateFormat is not
	 * thread-safe, and it is only touched inside the synchronized saveLog.
	 */
	private static SimpleDateFormat mDateFormat = null;

	/**
	 * 设置日志文件路径.
	 */
	public static void setSdkLog(boolean isOpen) {
		if (isOpen) {
			mLogPath = Environment.getExternalStorageDirectory()
					+ LOG_DIR;
		} else {
			mLogPath = null;
		}
	}

	/**
	 * 获取日志文件夹.
	 */
	public static String getLogDir() {
		// Unlike setSdkLog, this returns the directory whether or not file logging is on.
		return Environment.getExternalStorageDirectory() + LOG_DIR;
	}

	public static int v(String tag, String msg) {
		return Logging.v(tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		return Logging.v(tag, msg, tr);
	}

	public static int d(String tag, String msg) {
		return Logging.d(tag, msg);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return Logging.d(tag, msg, tr);
	}

	public static int i(String tag, String msg) {
		return Logging.i(tag, msg);
	}

	public static int i(String tag, String msg, Throwable tr) {
		return Logging.i(tag, msg, tr);
	}

	public static int w(String tag, String msg) {
		return Logging.w(tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return Logging.w(tag, msg, tr);
	}

	public static int w(String tag, Throwable tr) {
		return Logging.w(tag, tr);
	}

	public static int e(String tag, String msg) {
		return Logging.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return Logging.e(tag, msg, tr);
	}

	/**
	 * 保存日志文件.
	 */
	public static synchronized void saveLog(String tag, String log) {
		// The message reaches Logging even when file logging is off; the early return below only
		// skips the file.
		Logging.d(tag, log);

		if (null == mLogPath) {
			return;
		}

		if (mDateFormat == null) {
			mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS",
					Locale.getDefault());
		}

		String date = mDateFormat.format(new Date());
		String file = mLogPath + SDK_LOG;
		String logStr = date + " " + tag + " " + log + "\n";
		int len = FileUtils.writeString(file, logStr, false);
		if (len > MAX_FILE_SIZE) {
			FileUtils.writeString(file, logStr, true);
		}
	}

	/**
	 * 保存日志到指定文件.
	 */
	public static synchronized void saveFileLog(String file, String log) {

		// Unlike saveLog, only the first write adds the newline; the second write passes log
		// without it.
		int len = FileUtils.writeString(file, log + "\n", false);
		if (len > MAX_FILE_SIZE) {
			FileUtils.writeString(file, log, true);
		}
	}

}

package com.iflytek.msc.impl;

import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static logging facade; the file-writing methods are static synchronized, so they and the shared
 * date format are guarded by the class lock.
 */
public final class DebugLog {

    /**
     * 200 * 1024 = 204800 bytes, compared against the length returned by each write.
     */
    private static final int MAX_FILE_SIZE = 200 * 1024;
    private static final String CALL_LOG = "call.log";

    private static boolean mMscLogging = false;
    private static boolean mCallLogEnabled = false;
    /**
     * Set before any timestamped line is written: either in setCallLogging or when saveFileLog
     * first builds the date format.
     */
    private static int mPid;
    private static String mLogPath = "";

    /**
     * Read by each MscLogger only when it is constructed, so later changes do not reach existing
     * loggers.
     */
    public static void setMscLogging(boolean enable) {
        mMscLogging = enable;
    }

    /**
     * path is joined directly with "call.log", so it must end with a separator, e.g.
     * "/sdcard/log/" gives "/sdcard/log/call.log".
     */
    public static void setCallLogging(boolean enable, String path) {
        mCallLogEnabled = enable;
        mLogPath = path;
        mPid = android.os.Process.myPid();
    }

    public static boolean isMscLogging() {
        return mMscLogging;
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

    /**
     * send an error log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int e(String tag, String msg) {
        return Logging.e(tag, msg);
    }

    /**
     * send an error log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int e(String tag, String msg, Throwable tr) {
        return Logging.e(tag, msg, tr);
    }

    /**
     * SimpleDateFormat is not thread-safe; it is only touched inside the synchronized save
     * methods.
     */
    private static SimpleDateFormat mDateFormat = null;

    /**
     * 记录日志，适合在一个进程内部多个线程并发调用，线程安全
     * 日志文件大于200K时，会被自动清空重写。
     *
     * @param tag
     * @param log
     */
    public static synchronized void saveCallLog(String tag, String log) {
        // Goes to the regular log even when call logging is off.
        Logging.d(tag, log);
        if (mCallLogEnabled) {
            // Created lazily and shared with saveFileLog(file, tag, log).
            if (mDateFormat == null) {
                mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }
            String date = mDateFormat.format(new Date());
            String file = mLogPath + CALL_LOG;
            // Line layout is date, pid, tag and message separated by single spaces and ending in a
            // newline.
            String logStr = date + " " + mPid + " " + tag + " " + log + "\n";
            int len = FileUtils.writeString(file, logStr, false);
            // Per the doc above, a write that leaves the file over the limit is followed by a
            // second write of the same line with the flag set.
            if (len > MAX_FILE_SIZE) {
                FileUtils.writeString(file, logStr, true);
            }
        }
    }

    /**
     * 日志文件大于200K时，会被自动清空重写。
     *
     * @param file
     * @param log
     */
    public static synchronized void saveFileLog(String file, String log) {
        int len = FileUtils.writeString(file, log + "\n", false);
        if (len > MAX_FILE_SIZE) {
            FileUtils.writeString(file, log, true);
        }
    }

    /**
     * @Description: 写文件日志
     */
    public static synchronized void saveFileLog(String file, String tag, String log) {
        // mPid is also set here, so this method works without setCallLogging having run.
        if (mDateFormat == null) {
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            mPid = android.os.Process.myPid();
        }
        String date = mDateFormat.format(new Date());
        String logStr = date + " " + mPid + " " + tag + " " + log + "\n";
        int len = FileUtils.writeString(file, logStr, false);
        if (len > MAX_FILE_SIZE) {
            FileUtils.writeString(file, logStr, true);
        }
    }
}

/*
 * Installs a process-wide uncaught-exception handler that turns a crash into a text report and
 * then ends the process. The handler hands the work to ThreadPoolManager.EXECUTOR. The task
 * gathers AppConfig fields, the package name, the SDK version and the stack trace into
 * "label:value" lines and logs them through Logging. It writes the report to sdk_exception.log in
 * DebugLog's log directory, then kills its own process in a finally block whether or not saving
 * failed.
 */
package com.iflytek.recinbox.sdk.log;

import android.content.Context;
import android.util.Log;

import com.iflytek.recinbox.sdk.system.AppConfig;
import com.iflytek.recinbox.sdk.system.Environment;
import com.iflytek.recinbox.sdk.utils.FileUtils;
import com.iflytek.recinbox.sdk.utils.ThreadPoolManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 崩溃日志记录.
 *
 */
public class ExceptionLogHelper {

	public static final String FILE_EXCEPITON_LOG = "sdk_exception.log";

	/**
	 * 设置默认的未捕获异常处理器.
	 */
	public static void logUncaughtException(Context context) {

		// Replaces any handler set before; the previous one is neither kept nor called.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				context));

	}

	// 捕获系统未捕获的异常
	private static class MyUncaughtExceptionHandler implements
			Thread.UncaughtExceptionHandler {

		private Context mContext;

		public MyUncaughtExceptionHandler(Context context) {

			// Keeps the application context rather than the one passed in, so the handler does not
			// hold onto a single component.
			mContext = context.getApplicationContext();

		}

		@Override
		public void uncaughtException(Thread thread, final Throwable ex) {

			// The report is built on a pool thread, not the crashing one; this method returns at
			// once, and the process lives until the task's finally block runs.
			ThreadPoolManager.EXECUTOR.execute(new Runnable() {

				@Override
				public void run() {
					try {
						saveUncaughtException(mContext, ex);
					} catch (Exception e) {
						// A failure while building or writing the report is only logged; the
						// process is killed either way.
						Logging.d("RecordBoxSDK", "", e);
					} finally {
						android.os.Process
								.killProcess(android.os.Process.myPid());
					}
				}
			});
		}

		private void saveUncaughtException(Context context, Throwable ex) {

			AppConfig appConfig = Environment.createInstance(context, "").getAppConfig();
			String logPath = DebugLog.getLogDir();
			String exString = Log.getStackTraceString(ex);
			// For example, "java.lang.IllegalStateException: closed" becomes
			// "java.lang.IllegalStateException  closed", so trace colons cannot be mistaken for
			// the label colons.
			exString = exString.replace(':', ' ');
			StringBuffer logString = new StringBuffer();
			String split = " \n";
			logString.append("createtime:");
			logString.append(getDate());
			logString.append(split);
			logString.append("version:");
			logString.append(appConfig.getVersion());
			logString.append(split);
			logString.append("apcode:");
			logString.append(appConfig.getApnType().toString());
			logString.append(split);
			logString.append("df:");
			logString.append(appConfig.getDownloadFromId());
			logString.append(split);
			logString.append("usedapp:");
			logString.append(context.getPackageName());
			logString.append(split);
			logString.append("osid:");
			logString.append(appConfig.getOSID());
			logString.append(split);
			logString.append("ua:");
			logString.append(appConfig.getUserAgent());
			logString.append(split);
			logString.append("sdkversion:");
			logString.append(Environment.getMySdkVersion());
			logString.append(split);
			logString.append("errormsg:");
			logString.append(exString);
			logString.append("\n\n");

			String saveString = logString.toString();
			Logging.d("RecordBox", saveString);

			File dir = new File(logPath);
			// Creates the log directory even if DebugLog file logging was never turned on, since
			// getLogDir does not depend on it.
			dir.mkdirs();

			String fileName = logPath + FILE_EXCEPITON_LOG;
			FileUtils.writeString(fileName, saveString, false);
		}
	}

	private static String getDate() {

		Calendar cal = Calendar.getInstance();
		// A new formatter on each call, which happens once per crash; unlike DebugLog's format, it
		// has no milliseconds.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINESE);
		return sf.format(cal.getTime());

	}
}

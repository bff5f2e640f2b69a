/*
 * Keeps start and end timestamps in static fields; when DEBUG is set, write records the end time
 * and writes both as one line to respond.txt in the lyb folder on external storage.
 */
package com.iflytek.recinbox.sdk.log;

import android.os.Environment;

import com.iflytek.recinbox.sdk.utils.FileUtils;

import java.io.File;

/**
 * 为了方便调试，把开始和结束的时间写入到SDCard的LYB文件夹下。
 */
public class RespondHelper {

	private static long startTime = 0L;
	private static long endTime = 0L;
	/**
	 * Public and mutable; when it is false, write only updates endTime.
	 */
	public static boolean DEBUG = true;
	private static final String path = Environment
			.getExternalStorageDirectory() + "/lyb/";

	/**
	 * 获取开始时间
	 */
	public static long getStartTime() {
		return startTime;
	}

	/**
	 * 设置开始时间
	 */
	public static void setStartTime(long time) {
		startTime = time;
	}

	/**
	 * 获取结束时间
	 */
	public static long getEndTime() {
		return endTime;
	}

	/**
	 * 设置结束时间
	 */
	public static void setEndTime(long time) {
		endTime = time;
	}

	/**
	 * 把开始时间和结束时间写入到文件中
	 */
	public static void write(long et) {
		endTime = et;
		if (DEBUG) {
			File file = new File(path);
			// mkdir creates only the last folder, so its parent must already exist.
			if (!file.exists())
				file.mkdir();
			String fileName = path + "respond" + ".txt";
			// With startTime 1000 and et 1500 the line is "st:1000;et:1500\r\n"; startTime stays 0
			// if setStartTime was never called.
			String text = "st:" + startTime + ";" + "et:" + endTime
					+ "\r\n";
			FileUtils.writeString(fileName, text, false);
		}
	}
}

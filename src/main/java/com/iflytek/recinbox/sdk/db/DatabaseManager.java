package com.iflytek.recinbox.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库单例管理：打开计数，最后一个使用者关闭时才关闭数据库
 */
public class DatabaseManager {
	/**
	 * Built once from the application context, so contexts passed to later getInstance calls are
	 * ignored.
	 */
	private static DatabaseManager mInstance;
	private final DatabaseHelper mHelper;
	private int mOpenCount = 0;
	private SQLiteDatabase mDatabase;

	private DatabaseManager(Context ctx) {
		mHelper = new DatabaseHelper(ctx);
	}

	public static synchronized DatabaseManager getInstance(Context ctx) {
		if (null == mInstance) {
			mInstance = new DatabaseManager(ctx.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Every call adds one to the count and must be paired with closeDatabase. The helper is asked
	 * again only when no open database is held.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		mOpenCount++;
		if (null == mDatabase || !mDatabase.isOpen()) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		// Counts as an open too, so it needs its own closeDatabase.
		return getWritableDatabase();
	}

	public synchronized void closeDatabase() {
		// The count never drops below zero. Example: two gets make it 2, the first close leaves
		// the database open at 1, the second closes it at 0, and the next get reopens it.
		if (mOpenCount > 0) {
			mOpenCount--;
		}
		if (0 == mOpenCount && null != mDatabase) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}

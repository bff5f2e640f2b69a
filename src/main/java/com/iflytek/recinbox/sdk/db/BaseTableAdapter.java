/*
 * Base for the table adapters. It holds the application context and the shared DatabaseManager,
 * and runs one write statement per call, releasing the database afterwards whether or not the
 * statement failed.
 */
package com.iflytek.recinbox.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.recinbox.sdk.log.DebugLog;

/**
 * 操作基类
 *
 */
public class BaseTableAdapter {
    protected static final String TAG = "Record_BaseAdapter";
	protected DatabaseManager mDb;
	protected Context mCtx;
	
	public BaseTableAdapter(Context ctx) {
		mCtx = ctx.getApplicationContext();
		mDb = DatabaseManager.getInstance(mCtx);
	}
	
	/**
	 * Returns false only if getting the database or executing the SQL throws; errors are logged,
	 * not rethrown. A null args runs the SQL without bind parameters.
	 */
	protected boolean execSql(String sql, Object[] args){
		SQLiteDatabase db = null;
		boolean ret = true;
		try {
			db = mDb.getWritableDatabase();
			if (null != args) {
				db.execSQL(sql, args);
			} else {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			ret = false;
            DebugLog.d(TAG, "", e);
		}
		// Runs even after a failure, so closeDatabase follows every attempt; a close error does
		// not change the result.
		try {
			mDb.closeDatabase();
		} catch (Exception e) {
            DebugLog.d(TAG, "", e);
		}
		return ret;
	}
}

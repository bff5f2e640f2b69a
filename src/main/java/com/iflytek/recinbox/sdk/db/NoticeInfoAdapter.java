/*
 * Reads and writes the notice table through a process-wide singleton. Each method obtains the
 * database from the shared DatabaseManager, runs one statement, and calls closeDatabase even after
 * an error. Failures are logged and turned into false or a partly filled list rather than
 * exceptions. queryNotice returns only notices of one type with status '0' whose start-to-end
 * window contains the current time.
 */
package com.iflytek.recinbox.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.operation.NoticeInfo;
import com.iflytek.recinbox.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 消息表 操作
 *
 */
public class NoticeInfoAdapter extends BaseTableAdapter {
	private static NoticeInfoAdapter mSelf;
	
	/**
	 * Synchronized so concurrent first calls create a single instance; the application context of
	 * the first caller is kept and later contexts are ignored.
	 */
	public static synchronized NoticeInfoAdapter getInstance(Context ctx) {
		if(null == mSelf) {
			mSelf = new NoticeInfoAdapter(ctx);
		}
		return mSelf;
	}
	
	private NoticeInfoAdapter(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 插入一条数据
	 * @param info
	 */
	public boolean insert(NoticeInfo info){
		boolean ret = true;
		final String sql_insert = "INSERT INTO " + DbConstant.notice_info
				+ "(" + DbConstant.notice_id + "," + DbConstant.notice_title + "," + DbConstant.notice_content 
				+ "," + DbConstant.notice_param + "," + DbConstant.notice_type + "," + DbConstant.notice_action
				+ "," + DbConstant.notice_start + "," + DbConstant.notice_end
				+ "," + DbConstant.notice_status 
				+ ")" 
				+ "  VALUES(?,?,?,?,?,?,?,?,?)";
		// The order must match the column list above, one value for each of the nine placeholders.
		Object[] args = new Object[] { info.getId(), info.getTitle(), info.getContent(), info.getParams(), info.getType(), info.getAction(),
				info.getStartTime(), info.getEndTime(), info.getStatus() };
		ret = execSql(sql_insert, args);
		return ret;
	}
	
	/**
	 * 更新状态
	 * @param noticeId
	 * @param status
	 */
	public boolean updateStatus(String noticeId, String status){
		boolean ret = true;
		final String sql_update = "UPDATE " + DbConstant.notice_info 
				+ " SET " + DbConstant.notice_status + "=?"
				+ " WHERE " + DbConstant.notice_id + "=?";
		Object[] args = new Object[] {status, noticeId };
		ret = execSql(sql_update, args);
		return ret;
	}

	/**
	 * 是否存在
	 * @param noticeId
	 * @return
	 */
	public boolean isExists(String noticeId) {
		Cursor cursor = null;
		boolean ret = false;
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			cursor = db.rawQuery("SELECT " + DbConstant.notice_id
					+ " FROM " + DbConstant.notice_info
					+ " WHERE " + DbConstant.notice_id + "=?", new String[] {noticeId});
			// Only the row count matters; the selected column is never read.
			if(null != cursor && cursor.getCount() > 0) {
				ret = true;
			}
		} catch (Exception e) {
            DebugLog.d(TAG, "", e);
		}
		try {
			if(null != cursor) {
				cursor.close();
			}
			mDb.closeDatabase();
		} catch (Exception e) {
            DebugLog.d(TAG, "", e);
		}
		return ret;
	}
	
	/**
	 * 查询
	 * @param type
	 * @param localList
	 * @return
	 */
	public int queryNotice(String type, ArrayList<NoticeInfo> localList) {
	    Cursor cursor = null;
	    if (null == localList) {
	        return 0;
	    }
	    try {
	        // One timestamp from DateUtils.getDbTime is bound twice, so the start and end checks
	        // use the same instant.
	        String time = DateUtils.getDbTime(new Date());
	        SQLiteDatabase db = mDb.getReadableDatabase();
	        // The status is fixed to '0' in the SQL. The binds are type first, then the time
	        // twice, matching the three placeholders in order.
	        cursor = db.rawQuery(
	                "SELECT " 
	                        + DbConstant.notice_id + "," + DbConstant.notice_title + "," + DbConstant.notice_content 
	                        + "," + DbConstant.notice_param + "," + DbConstant.notice_type + "," + DbConstant.notice_action
	                        + "," + DbConstant.notice_start + "," + DbConstant.notice_end
	                        + "," + DbConstant.notice_status 
	                        + " FROM "
	                        + DbConstant.notice_info 
	                        + " WHERE " + DbConstant.notice_type + " =? and " + DbConstant.notice_status + " in('0')"
	                        + " and " + DbConstant.notice_start + "<=?" + " and " + DbConstant.notice_end + ">=?",
	                new String[] {type, time, time});
	        while (null != cursor && cursor.moveToNext()) {
	            NoticeInfo info = new NoticeInfo();
	            // The indexes follow the SELECT order; reordering the select list means changing
	            // these indexes.
	            info.setId(cursor.getString(0));
	            info.setTitle(cursor.getString(1));
	            info.setContent(cursor.getString(2));
	            info.setParams(cursor.getString(3));
	            info.setType(cursor.getString(4));
	            info.setAction(cursor.getString(5));
	            // The start and end times are read back as strings.
	            info.setStartTime(cursor.getString(6));
	            info.setEndTime(cursor.getString(7));
	            info.setStatus(cursor.getString(8));
	            localList.add(info);
	        }
	    } catch (Exception e) {
            DebugLog.d(TAG, "", e);
	    }
	    // closeDatabase is called whether or not the query succeeded; a null cursor is skipped.
	    try {
	        if (null != cursor) {
	            cursor.close();
	        }
	        mDb.closeDatabase();
	    } catch (Exception e) {
            DebugLog.d(TAG, "", e);
	    }
	    return localList.size();
	}
}

/*
 * Records which local file and user each order id belongs to, plus the order's status, through a
 * singleton over the order table. insert replaces any row with the same order id. Later calls set
 * the status by order id, or read it by order id or by file path, each read also matching the
 * user. Reads return null when nothing matches or on error. insert and updateOrderStatus return
 * false on failure, while the delete methods ignore the result.
 */
package com.iflytek.recinbox.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.utils.StringUtil;

public class OrderInfoAdapter extends BaseTableAdapter {
	private static OrderInfoAdapter mSelf;
	
	/**
	 * Synchronized lazy singleton; the first caller's context determines the application context
	 * used.
	 */
	public static synchronized OrderInfoAdapter getInstance(Context ctx) {
		if(null == mSelf) {
			mSelf = new OrderInfoAdapter(ctx);
		}
		return mSelf;
	}
	
	private OrderInfoAdapter(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 插入一条数据
	 * @param orderId
	 * @param filePath
	 * @param userId
	 */
	public boolean insert(String orderId, String filePath, String userId){
		boolean ret = true;
		if(StringUtil.isEmpty(orderId)) {
			DebugLog.d(TAG, "insert empty orderId");
			return false;
		}
		
		// Removes any earlier row with this id so the primary-key insert does not fail. The delete
		// and the insert are separate statements, not one transaction.
		deleteByOrderId(orderId);
		
		final String sql_insert = "INSERT INTO " + DbConstant.order_info
				+ "(" + DbConstant.order_id + "," + DbConstant.file_path + "," + DbConstant.user_id + ")" 
				+ "  VALUES(?,?,?)";
		Object[] args = new Object[] { orderId, filePath, userId };
		ret = execSql(sql_insert, args);
		return ret;
	}
	
	/**
	 * 更新订单状态
	 * @param orderId
	 * @param status
	 */
	public boolean updateOrderStatus(String orderId, String status){
		boolean ret = true;
		if(StringUtil.isEmpty(orderId)) {
			DebugLog.d(TAG, "updateOrderStatus empty orderId");
			return false;
		}
		final String sql_update = "UPDATE " + DbConstant.order_info 
				+ " SET " + DbConstant.order_status + "=?"
				+ " WHERE " + DbConstant.order_id + "=?";
		Object[] args = new Object[] {status, orderId };
		ret = execSql(sql_update, args);
		return ret;
	}

	/**
	 * 订单状态查询
	 * @param userId
	 * @param orderId
	 * @return
	 */
	public String queryOrderStatusByOrderId(String userId, String orderId) {
		Cursor cursor = null;
		String ret = null;
		// Only orderId is checked for null before the query runs.
		if(null == orderId) {
			return ret;
		}
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			cursor = db.rawQuery("SELECT " + DbConstant.order_status
					+ " FROM " + DbConstant.order_info
					+ " WHERE " + DbConstant.order_id + "=?"
					+ " and " + DbConstant.user_id + "=?"
					, new String[] { orderId, userId});
			// order_id is the primary key, so this loop sees at most one row here.
			while (null != cursor && cursor.moveToNext()) {
				ret = cursor.getString(0);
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
	 * 路径查询订单状态
	 * @param filePath
	 * @param userId
	 * @return
	 */
	public String queryOrderStatusByFilePath(String filePath, String userId) {
		Cursor cursor = null;
		String ret = null;
		if(null == filePath) {
			return ret;
		}
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			cursor = db.rawQuery("SELECT " + DbConstant.order_status
					+ " FROM " + DbConstant.order_info
					+ " WHERE " + DbConstant.file_path + "=?" 
					+ " and " + DbConstant.user_id + "=?"
					, new String[] { filePath, userId});
			while (null != cursor && cursor.moveToNext()) {
				// Also null when the matched row's status was never set after insert.
				ret = cursor.getString(0);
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
	 * 查询订单号
	 * @param filePath
	 * @param userId
	 * @return
	 */
	public String queryOrderId(String filePath, String userId) {
		Cursor cursor = null;
		String ret = null;
		if(null == filePath) {
			return ret;
		}
		try {
			SQLiteDatabase db = mDb.getReadableDatabase();
			cursor = db.rawQuery("SELECT " + DbConstant.order_id
					+ " FROM " + DbConstant.order_info
					+ " WHERE " + DbConstant.file_path + "=?" 
					+ " and " + DbConstant.user_id + "=?"
					, new String[] { filePath, userId});
			while (null != cursor && cursor.moveToNext()) {
				ret = cursor.getString(0);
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
	 * 根据文件路径删除
	 * @param filePath
	 */
	public void delete(String filePath) {
		final String sql = "DELETE FROM "+ DbConstant.order_info
				+ " WHERE " + DbConstant.file_path + "=?";
		Object[] args = new Object[] { filePath };
		
		execSql(sql, args);
	}
	
	/**
	 * 根据orderId删除
	 * @param orderId
	 */
	public void deleteByOrderId(String orderId) {
		final String sql = "DELETE FROM "+ DbConstant.order_info
				+ " WHERE " + DbConstant.order_id + "=? ";
		Object[] args = new Object[] { orderId };
		
		execSql(sql, args);
	}
}

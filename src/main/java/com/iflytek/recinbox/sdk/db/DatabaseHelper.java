/*
 * Opens the SDK's SQLite file in the app's private files directory at schema version 2 and creates
 * the order and notice tables. Both onCreate and onUpgrade only run CREATE TABLE IF NOT EXISTS. An
 * upgrade therefore adds missing tables but never alters or drops existing tables or their
 * columns.
 */
package com.iflytek.recinbox.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.recinbox.sdk.log.DebugLog;

public class DatabaseHelper  extends SQLiteOpenHelper {
	private static final String TAG = "RecordDatabaseHelper";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. That path only
	 * creates missing tables, so a column change would not reach old installs.
	 */
	private static final int DB_VERSION = 2;
	/**
	 * Starts with a slash because it is appended directly to the files directory path.
	 */
	private static final String DB_FILE="/sdk1.0.db";
	public DatabaseHelper(Context context) {
		super(context, getDbPathName(context), null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.d(TAG, "onCreate ");
		createOrderInfo(db);
		createNoticeInfo(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.d(TAG, "onUpgrade ver:" + oldVersion + "=>" + newVersion);
		createOrderInfo(db);
		createNoticeInfo(db);
	}
	
	private static String getDbPathName(Context context) {
		// Example: a files directory of <filesDir> gives <filesDir>/sdk1.0.db.
		String newPath = context.getFilesDir().getAbsolutePath() + DB_FILE;
		return newPath;
	}
	
	/**
	 * 创建订单表
	 * @param db
	 */
	private void createOrderInfo(SQLiteDatabase db) {
		String sql = "";
		// order_id is the primary key, so inserting an existing id fails; OrderInfoAdapter.insert
		// deletes any row with that id first. order_status has no default and stays NULL until it
		// is set.
		sql ="CREATE TABLE IF NOT EXISTS " + DbConstant.order_info + " ("
				+ DbConstant.order_id + " VARCHAR(64) PRIMARY KEY ,"
				+ DbConstant.file_path + " VARCHAR(512)," 
				+ DbConstant.order_status + " VARCHAR(32)," 
				+ DbConstant.user_id + " VARCHAR(64)" 
				+ ");";
		db.execSQL(sql);
	}
	
	/**
	 * 创建消息表
	 * @param db
	 */
	private void createNoticeInfo(SQLiteDatabase db) {
		String sql = "";
		// notice_id is the primary key, so inserting an existing id throws inside execSql and
		// NoticeInfoAdapter.insert returns false.
		sql ="CREATE TABLE IF NOT EXISTS " + DbConstant.notice_info + " ("
				+ DbConstant.notice_id + " VARCHAR(64) PRIMARY KEY ,"
				+ DbConstant.notice_title + " VARCHAR(64)," 
				+ DbConstant.notice_content + " VARCHAR(256)," 
				+ DbConstant.notice_param + " TEXT," 
				+ DbConstant.notice_type + " VARCHAR(16)," 
				+ DbConstant.notice_action + " VARCHAR(16)," 
				+ DbConstant.notice_start + " INTEGER," 
				+ DbConstant.notice_end + " INTEGER," 
				+ DbConstant.notice_status + " VARCHAR(16)"
				+ ");";
		db.execSQL(sql);
	}
}

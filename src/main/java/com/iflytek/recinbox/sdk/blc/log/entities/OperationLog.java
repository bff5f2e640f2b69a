/*
 * Builds an "oplog" record that adds operation code, start and end times and result to the base
 * fields. The setters only hold values; build writes them after the base keys, formatting both
 * times through formatTime. getAppName is overridden to return a caller package that defaults to
 * this app's own package name, and setCallerApp changes it.
 */
package com.iflytek.recinbox.sdk.blc.log.entities;

import android.content.Context;

/**
 * 作用:操作统计(拦截器层级)
 * 包含属性:编码、开始时间、结束时间、提示状态
 * 提供方法:生成日志串
 */
public class OperationLog extends IflyBaseLog {

	protected static final String KEY_OPERATION_CODE = "opcode";
	private static final String KEY_START_TIME = "starttime";
	private static final String KEY_END_TIME = "endtime";
	private static final String KEY_RESULT = "result";
	private static final String KEY_USEDAPP = "usedapp";

	protected long mEndTime;
	protected String mOperationCode;
	protected String mResult;
	private long mStartTime;
	/**
	 * Field initializers run after the base constructor has set mContext, so the package name is
	 * available here.
	 */
	private String mCallerApp=super.getAppName();

	public OperationLog(Context context) {
		super(context);
	}
	/**
	 * 取调度操作码
	 * @return
	 */
	public String getOperationCode() {
		return mOperationCode;
	}
	/**
	 * 设置调度操作码
	 * @param value 
	 */
	public void setOperationCode(String value) {
		this.mOperationCode = value;
	}
	/**
	 * 取操作结果
	 * @return 操作结果
	 */
	public String getResult() {
		return mResult;
	}
	/**
	 * 设置操作结果 ;("0":失败,"1":成功)
	 * @param value  (0:失败,1:成功)
	 */
	public void setResult(String value) {
		this.mResult = value;
	}
	/**
	 * 取操作结束时间
	 * @return 操作结束时间
	 */
	public long getEndTime() {
		return mEndTime;
	}
	/**
	 * 设置操作的开始时间
	 * @param value 操作的开始时间
	 */
	public void setStartTime(long value) {
		// Zero or a negative value means now: setStartTime(0) records the current time.
		if(value>0){
			mStartTime = value;
		}else{
			mStartTime = System.currentTimeMillis();
		}
		
	}
	/**
	 * 设置操作的结束时间
	 * @param value 操作的结束时间
	 */
	public void setEndTime(long value) {
		// Unlike setStartTime, zero is kept, so setEndTime(0) formats as the epoch; only negative
		// values mean now.
		if(value>=0){
			mEndTime = value;
		}else{
			mEndTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * 设置调用者应用包名
	 * @param pkg 包名
	 */
	public void setCallerApp(String pkg){
		mCallerApp=pkg;
		// Written immediately, and build rewrites the same key; the map keeps usedapp at this
		// earlier position, ahead of type.
		appendKV(KEY_USEDAPP, getAppName());
	}
	
	/**
	 * 取调用者应用包名
	 */
	@Override
	public String getAppName() {
		return mCallerApp;
	}
	
	/**
	 * 日志组装
	 */
	@Override
	public void build() {
		// Base keys go first; a null operation code or result is left out, and a start time never
		// set stays 0 and formats as the epoch.
		super.build();
		appendKV(KEY_OPERATION_CODE, getOperationCode());
		appendKV(KEY_START_TIME, formatTime(mStartTime));
		appendKV(KEY_END_TIME, formatTime(mEndTime));
		appendKV(KEY_RESULT, getResult());
	}

	@Override
	protected String getLogType() {
		return "oplog";
	}
}

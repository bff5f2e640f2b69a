package com.iflytek.recinbox.sdk.blc.log.impl;

import android.content.Context;
import android.os.Environment;

import com.iflytek.blc.log.LogPriority;
import com.iflytek.blc.log.OpLogProxy;
import com.iflytek.recinbox.sdk.blc.log.entities.OperationLog;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.log.Logging;

import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * BLC log adapter wrap, for the log unity processing in the record-inbox module.
 */
public abstract class AbsBlcOpLogHelper {
	protected static final String TAG = "BlcOpLogHelper";
	protected Context mContext;
	
	private static final String DIR_ROOT = "iFlySDKRecorder";
	private static final char DIR_SP = '/';
	/**
	 * Resolved once when the class loads, so every helper instance writes under the same
	 * external-storage root.
	 */
	private static final String LOG_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + DIR_SP + DIR_ROOT;
	private String mLogFile = "";
	
	protected AbsBlcOpLogHelper(Context context){
		mContext = context;
		
		mLogFile = LOG_PATH + "/log/oplog" + ".txt";
	}

	/**
	 * add BLC Log
	 * @param opCode blc operation status code
	 * @param startTime startTime
	 * @param endTime endTime
	 * @param result operation result
	 * @param customParams customParams
	 * @param priority log priority:@Realtime 实时上传 @Normal 普通
	 */
	protected void appendOpLog(String opCode, long startTime, long endTime, String result,
			Map<String, String> customParams, LogPriority priority) {
		// The event always goes to the proxy; the local text copy is written only while debug
		// logging is on.
		OpLogProxy.addEventWithTime(opCode, startTime, endTime, result, mContext.getPackageName(), customParams, priority);
		if(Logging.isDebugLogging()){
			String logStr = getLogString(opCode, startTime, endTime, result, customParams);
			DebugLog.saveFileLog(mLogFile, logStr);
		}
	}
	
	/**
	 * Null or empty customParams adds no key-value pairs; the base fields are set and build() runs
	 * before any of them are appended.
	 */
	private String getLogString(String opCode, long startTime, long endTime, String result, Map<String, String> customParams){
		OperationLog log = new OperationLog(mContext);
		log.setStartTime(startTime);
		log.setEndTime(endTime);
		log.setResult(result);
		log.setOperationCode(opCode);
		log.build();
		if(null != customParams && customParams.size() > 0){
			Iterator<Map.Entry<String, String>> iterator = customParams.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				log.appendKV(key, value);
			}
		} 
		return log.toString();
	}
}

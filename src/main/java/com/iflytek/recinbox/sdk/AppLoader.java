/*
 * Process-wide SDK bootstrap: a lazily built singleton whose init runs once, creating the notice
 * and account singletons, plus static logging switches that work without init.
 */
package com.iflytek.recinbox.sdk;

import android.content.Context;

import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.log.ExceptionLogHelper;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.notice.NoticeService;

public class AppLoader  {
	//单例
	private static AppLoader mSelf = null;
	
	private Context mCtx;
	private boolean mInitFlag = false;
    
 	public static synchronized AppLoader getIntance(){
		if(null == mSelf){	
			mSelf = new AppLoader();
		}
		return mSelf;
	}
	
 	/**
 	 * 启动SDK
 	 */
	synchronized public void init(Context ctx){
		// Later calls return at once, even when given a different context, so the first context
		// decides what is kept.
		if(mInitFlag){
			return;
		}
		// The application context is kept instead of the caller's, so a passed Activity is not
		// held for the singleton's lifetime.
		this.mCtx = ctx.getApplicationContext();
		NoticeService.getInstance(mCtx);
		AccountManager.getInstance(mCtx);
		mInitFlag = true;
	}
	
	/**
	 * 音频转写服务的异常日志开关设置
	 * @param sdk_out_flag
	 */
	public static void setSdkLogcat(boolean sdk_out_flag){
		Logging.setDebugLogging(sdk_out_flag);
	}
	
	/**
	 * 音频转写服务的文件日志记录开关设置
	 * @param sdk_log_flag
	 */
	public static void setSdkFileLog(boolean sdk_log_flag){
		DebugLog.setSdkLog(sdk_log_flag);
	}	
	
	/**
	 * 记录用户使用SDK时未捕获的异常日志
	 * @param context
	 */
	public static void logUncaughtException(Context context) {		
		ExceptionLogHelper.logUncaughtException(context);
	}	

}

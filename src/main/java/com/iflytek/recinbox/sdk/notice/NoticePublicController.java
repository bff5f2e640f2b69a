/*
 * Fetches public prompts at most once every twelve hours, and only when network access is enabled
 * in settings, a network is up and an anonymous login exists. Each successful result goes to
 * onNoticeResult, and stored public notices are then replayed through checkDbNotice.
 */
package com.iflytek.recinbox.sdk.notice;

import android.content.Context;

import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.operation.IOperationPayment;
import com.iflytek.recinbox.sdk.operation.IOperationPaymentListener;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.NoticeResultInfo;
import com.iflytek.recinbox.sdk.operation.OperationImplFactory;
import com.iflytek.recinbox.sdk.system.Environment;

public class NoticePublicController extends NoticeController implements IOperationPaymentListener{
	private IOperationPayment mPayment;
	
	public NoticePublicController(Context ctx) {
		super(ctx);
		TAG = "NoticePublicController";
		mPayment = OperationImplFactory.newPaymentInstance(ctx, this);
	}

	public void onMessageAlarm(){
		boolean isAccess = mSettings.getBoolean("KEY_ACCESS_NET");
		if(!isAccess){
			DebugLog.saveLog(TAG, "onMessageAlarm not access net.");
			return;
		}
	
		if(!Environment.isOpenNetwork(mCtx)){
			DebugLog.saveLog(TAG, "onMessageAlarm no network");
			return;
		}
		
		// Without an anonymous login it starts one and returns, so the fetch waits for a later
		// alarm.
		if(!mAccount.isAnonLogin()){
			DebugLog.saveLog(TAG, "onMessageAlarm no login,start anonLogin");
			mAccount.anonLogin();
			return;
		}
		
		long lastGetTime = mSettings.getLong("KEY_NOTICE_LAST_GET_PUBLIC");
		long curTime = System.currentTimeMillis();
		long diffTime = curTime - lastGetTime;
		// Twelve hours is 43,200,000 ms. The timestamp is written before the request, so a failed
		// fetch still waits out the full interval.
		if (diffTime > 0 && diffTime < 12 * 60 * 60 * 1000) {
			DebugLog.saveLog(TAG, "onMessageAlarm too short.");
			return;
		} else {
			mSettings.setSetting("KEY_NOTICE_LAST_GET_PUBLIC",curTime);
		}
		
		DebugLog.saveLog(TAG, "onMessageAlarm start get prompt.");
		mPayment.getPrompt();
	}
	
	@Override
	public void onResult(int nRet, IOperationResult result, long requestId,int requestType) {
		DebugLog.d(TAG, "onResult code " + nRet + " requestType " + requestType);
		
		if(0 == nRet && result instanceof NoticeResultInfo){
			NoticeResultInfo rst = (NoticeResultInfo) result;
			onNoticeResult(rst, requestType);
		}
		
		// Runs even when the request fails, so stored public notices are still shown.
		checkDbNotice(NoticeContsant.TYPE_PUBLIC);
	}

	@Override
	public void onProgress(int progress) {}

}

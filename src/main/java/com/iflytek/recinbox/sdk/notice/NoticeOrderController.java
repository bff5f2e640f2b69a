/*
 * Polls the payment service for order notices and the order list, and keeps a count of unfinished
 * orders in settings. Alarm, submit and login events each start at most one request at a time,
 * guarded by mRequestId. onResult stores the notices, replays stored order notices after a notice
 * request, and may chain a list sync. saveOrderList writes the unfinished count that
 * onMessageAlarm and the alarm scheduler both read.
 */
package com.iflytek.recinbox.sdk.notice;

import android.content.Context;

import com.iflytek.recinbox.sdk.constant.RetCode;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.operation.IOperationPayment;
import com.iflytek.recinbox.sdk.operation.IOperationPaymentListener;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.NoticeResultInfo;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.recinbox.sdk.operation.OperationImplFactory;
import com.iflytek.recinbox.sdk.operation.OrderListResultInfo;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.system.Environment;
import com.iflytek.recinbox.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NoticeOrderController extends NoticeController implements IOperationPaymentListener{
	/**
	 * Three hours, or 10,800,000 ms: after a successful notice fetch, a list sync is forced once
	 * this much time has passed since the last one.
	 */
	private static final long MIN_SYNC_LIST_TIME = 3 * 60 * 60 * 1000; 
	
	private IOperationPayment mPayment;
	/**
	 * Non-zero while a request is in flight; onResult resets it to 0.
	 */
	private long mRequestId;
	/**
	 * Separate from the inherited mSettings; this class reads and writes through its own instance.
	 */
	private IflySetting mSettings;
	
	
	public NoticeOrderController(Context ctx) {
		super(ctx);
		TAG = "NoticeOrderController";
		mPayment = OperationImplFactory.newPaymentInstance(ctx, this);
		mSettings = IflySetting.createInstance(ctx);
	}
	
	public void onMessageOrder(){
		syncOrderStatus("SUBMIT");
	}
	
	public void onMessageLogin(){
		syncOrderStatus("LOGIN");
	}
	
	public int getUnfinishCount(){
		// Holds the value last written by saveOrderList.
		int rst = mSettings.getInt("KEY_UNFINISH_ORDER_COUNT");
		return rst;
	}
	
	public void onMessageAlarm(){
		if (!mAccount.isLogin()) {
			DebugLog.saveLog(TAG, "onMessageAlarm not login");
			return;
		}

		if(!Environment.isOpenNetwork(mCtx)){
			DebugLog.saveLog(TAG, "onMessageAlarm no network");
			return;
		}
		
		int unfinishCount = getUnfinishCount();
		if(unfinishCount <= 0){
			DebugLog.saveLog(TAG, "onMessageAlarm unfinish 0");
			return;
		}
		DebugLog.saveLog(TAG, "onMessageAlarm unfinish " + unfinishCount);
		
		// Example: the last fetch was at 10:00 and it is now 10:03, a gap of 180,000 ms, which is
		// under 300,000, so the poll is skipped. A negative gap, as after a clock change, is not
		// throttled. The timestamp is updated only when the poll passes this check.
		long lastGetTime = mSettings.getLong("KEY_NOTICE_LAST_GET_ORDER");
		long curTime = System.currentTimeMillis();
		long diffTime = curTime - lastGetTime;
		if (diffTime > 0 && diffTime < 5 * 60 * 1000) {
			DebugLog.saveLog(TAG, "onMessageAlarm too short.");
			return;
		} else {
			mSettings.setSetting("KEY_NOTICE_LAST_GET_ORDER",curTime);
		}
		
		// A second trigger that arrives while a request runs is dropped, not queued.
		if(mRequestId > 0){
			DebugLog.saveLog(TAG, "onMessageAlarm is runing.");
		}else{
			DebugLog.saveLog(TAG, "onMessageAlarm start get notice.");
			mRequestId = mPayment.getNotice();
		}
	}
	
	private void syncOrderStatus(String type){
		if(!mAccount.isLogin()){
			DebugLog.saveLog(TAG, "syncOrderStatus not login");
			return;
		}
		
		if(mRequestId > 0){
			DebugLog.saveLog(TAG, "syncOrderStatus is runing.");
		}else{
			DebugLog.saveLog(TAG, "syncOrderStatus " + type);
			// Empty arguments request the order list; onResult handles the reply through
			// saveOrderList.
			mRequestId = mPayment.getOrderList("", "");
		}
	}
	
	@Override
	public void onResult(int nRet, IOperationResult result, long requestId,int requestType) {
		DebugLog.d(TAG, "onResult code " + nRet + " requestType " + requestType);
		
		boolean syncList = false;
		
		if(0 == nRet && result instanceof NoticeResultInfo){
			NoticeResultInfo rst = (NoticeResultInfo) result;
			onNoticeResult(rst, requestType);
			int size = rst.getNoticeMap().size();
			if(size > 0){
				syncList = true;
			}
			
			long diffTime = System.currentTimeMillis()-mSettings.getLong("KEY_NOTICE_LAST_SYNC_LIST");
			if(diffTime > MIN_SYNC_LIST_TIME){
				syncList = true;
			}
		} else if(0 == nRet && result instanceof OrderListResultInfo){
			OrderListResultInfo rst = (OrderListResultInfo) result;
			saveOrderList(rst);
			mSettings.setSetting("KEY_NOTICE_LAST_SYNC_LIST",System.currentTimeMillis());
		}else{
			DebugLog.saveLog(TAG, "onResult error " + nRet);
		}
		
		// 1010: get-notice request
		if(requestType == OperationCode.getNotice){
			checkDbNotice(NoticeContsant.TYPE_ORDER);
		}
		
		// Cleared before syncOrderStatus runs so that the chained list request is not blocked by
		// the in-flight guard.
		mRequestId = 0;
		
		if(syncList){
			syncOrderStatus("NOTICE");
		}
		
		// An account error from the server logs the user out, after the rest of the handling above
		// has already run.
		if (nRet > 0 && nRet == StringUtil.parseInt(RetCode.ERROR_CODE_ACCOUNT)) {
			DebugLog.saveLog(TAG, "onResult account logout");
			mAccount.logout();
		}
	}

	private void saveOrderList(OrderListResultInfo info){
		HashMap<String, String> listOrder = info.getOrderHashMap();
		HashMap<String, String> listStatus = info.getStatusHashMap();
		
		Iterator<Map.Entry<String, String>> iter = listOrder.entrySet().iterator();
		
		int unfinishCount = 0;
		DebugLog.saveLog(TAG, "get order list size:" + listOrder.size());
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String audioName = entry.getKey();
			String status = listStatus.get(audioName);
			// Statuses "1", "2" and "3" count as unfinished; an order with no status entry, or
			// with any other value, is not counted. Example: statuses 1, 3 and 4 store a count of
			// 2.
			if("1".equals(status) || "2".equals(status) || "3".equals(status)){
				unfinishCount++;
			}
		}
		mSettings.setSetting("KEY_UNFINISH_ORDER_COUNT", unfinishCount);
	}
	
	@Override
	public void onProgress(int progress) {}

}

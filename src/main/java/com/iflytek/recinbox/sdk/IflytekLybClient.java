/*
 * Public SDK entry point: construction boots the SDK singletons and logging, and the client opens
 * browser screens for ordering. An order-state query stores a path filter and listener in fields,
 * then asks the payment service for the order list. The reply reaches mListener, which posts a
 * success or failure message to mHandler; the handler runs parseOrderState or reports failure to
 * the stored listener. Static setters change flags in BliUrlConstant shared by every instance.
 */
package com.iflytek.recinbox.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.msc.impl.DebugLog;
import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.activity.RecinboxSdkBrowser;
import com.iflytek.recinbox.sdk.blc.BlcConfig;
import com.iflytek.recinbox.sdk.blc.BlcServiceUtil;
import com.iflytek.recinbox.sdk.blc.config.BlcConfigHelper;
import com.iflytek.recinbox.sdk.blc.log.impl.ActiveLogHelper;
import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.constant.RetCode;
import com.iflytek.recinbox.sdk.operation.BasicInfo;
import com.iflytek.recinbox.sdk.operation.IOperationPayment;
import com.iflytek.recinbox.sdk.operation.IOperationPaymentListener;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.recinbox.sdk.operation.OperationImplFactory;
import com.iflytek.recinbox.sdk.operation.OrderListResultInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 接口类
public class IflytekLybClient extends LybBase {
	 private final String TAG="IflytekLybClient";


	private Context mContext;

	private AccountManager mAccountManager;

	private boolean defaultLogin = false;

	private String accessToken = "";

	private String openid = "";
	
	private IOperationPayment mPayment;
	private BlcConfig mBlc;
	private OrderStateResultListener mStateListener;
	private String filePath = "";
	
	public static final String RET_SUCCESS = "000000";
	public static final String RET_FAIL = "100001";
	
	
	private static final int MSG_REQUEST_STATE_SUCCESS = 100000;
	private static final int MSG_REQUEST_STATE_FAIL = 100001;

	public IflytekLybClient(Context context) {

		this.mContext = context;
		AppLoader.getIntance().init(mContext);
		
		//人工转写日志
		mBlc = new BlcConfig(mContext);
		mBlc.initLibrary();
		ActiveLogHelper.onActive(mContext);
		BlcConfigHelper.getInstance(mContext).anonLogin();

		mAccountManager = AccountManager.getInstance(mContext.getApplicationContext());
		
		DebugLog.d("BLC---->", "人工转写日志统计");
		
	}

	public boolean isLogin() {

		return mAccountManager.isLogin();

	}

	public void logout() {
		mAccountManager.logout();
	}

	public void startTest(){
		BlcServiceUtil.getInstance().triggerLogUpload();
	}
	

	public void startOrder(String data){
		// mContext is cast to Activity to launch the browser, so the client must be built with an
		// Activity context or this throws ClassCastException; the view key selects the page.
		Intent i = new Intent(mContext, RecinboxSdkBrowser.class);
		i.putExtra("RecinboxSdkBrowser_view_key", "order");
		i.putExtra("data", data);
		((Activity)mContext).startActivity(i);
	}
	
	public void getOrderList(){
		Intent i = new Intent(mContext, RecinboxSdkBrowser.class);
		i.putExtra("RecinboxSdkBrowser_view_key", "order_list");
		((Activity)mContext).startActivity(i);
	}
	
	
	/**
	 * Each call overwrites filePath and mStateListener, so a reply is reported to the listener and
	 * filter set by the most recent call. The payment instance is created once and reused.
	 */
	public void requestOrderState(String filePath,OrderStateResultListener listener){
		this.filePath = filePath;
		this.mStateListener = listener;
		if (null == mPayment) {
			mPayment = OperationImplFactory.newPaymentInstance(mContext,
					mListener);
		}
		// Fetches the full list with empty arguments; filtering by path happens locally in
		// parseOrderState.
		mPayment.getOrderList("", "");
	}

	
	public void requestOrderState(OrderStateResultListener listener){
		this.filePath = "";
		this.mStateListener = listener;
		if (null == mPayment) {
			mPayment = OperationImplFactory.newPaymentInstance(mContext,
					mListener);
		}
		mPayment.getOrderList("", "");
	}
	
	
	
	
	private IOperationPaymentListener mListener = new IOperationPaymentListener() {
		
		@Override
		public void onResult(int errorCode, IOperationResult result,
				long taskId, int type) {
			// An account error logs the user out and returns without posting a message, so the
			// stored listener gets no callback for this request.
			if(Integer.parseInt(RetCode.ERROR_CODE_ACCOUNT)==errorCode){
				logout(); 
				return;
			}
		BasicInfo ret = (BasicInfo) result;
		// 1005: 获取订单列表的请求类型
		if(result!=null && OperationCode.getPaymentList == type && RET_SUCCESS.equalsIgnoreCase(ret.getRetCode())){
			   Message msg = mHandler.obtainMessage(MSG_REQUEST_STATE_SUCCESS);
			   msg.obj=result;
			   mHandler.sendMessage(msg);
		   }else{
			   Message msg = mHandler.obtainMessage(MSG_REQUEST_STATE_FAIL);
			   mHandler.sendMessage(msg);
		   }
		}
		
		@Override
		public void onProgress(int progress) {
		}
	};
	
	
	 private void parseOrderState(OrderListResultInfo resultInfo){
		  Map<String, String> orderMap = resultInfo.getOrderHashMap();
		  Map<String, String> stateMap = resultInfo.getStatusHashMap();
		  Iterator<Map.Entry<String, String>> entries =orderMap.entrySet().iterator();
		  List<Order> orderList = new ArrayList<Order>();
		  
		  // Empty filePath keeps every entry; otherwise only keys equal to filePath ignoring case.
		  // Example: orders {a.wav: O1, b.wav: O2} with filePath A.WAV give one Order a.wav / O1.
		  // The state is looked up in stateMap by the same key and is null when absent.
		  if(TextUtils.isEmpty(filePath)){
			  while(entries.hasNext()){
				  Map.Entry<String, String> entry = entries.next();
				  String audioname = entry.getKey();   
				  String state = stateMap.get(audioname);	
				  String orderid = entry.getValue();
				  Order order = new Order();
				  order.setFilepath(audioname);
				  order.setOrderId(orderid);
				  order.setOrderState(state);
				  orderList.add(order);
			  }
		  }else{
			  while(entries.hasNext()){
				  Map.Entry<String, String> entry = entries.next();
				  String audioname = entry.getKey();   
				  if(filePath.equalsIgnoreCase(audioname)){
					  String orderid = entry.getValue();
					  String state = stateMap.get(audioname);
					  Order order = new Order();
					  order.setFilepath(audioname);
					  order.setOrderId(orderid);
					  order.setOrderState(state);
					  orderList.add(order);
				  }
			  }
		  }

		// RET_SUCCESS is reported even when no entry matched, with an empty list.
		if(null!=mStateListener){
			mStateListener.onResult(RET_SUCCESS, "查询成功", orderList);
		}

		  
	 }
	 
	 /**
	  * Created with the no-argument constructor, the handler binds to the looper of the thread
	  * building the client; that thread needs a looper, and listener callbacks run on it.
	  */
	 private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REQUEST_STATE_SUCCESS:
					OrderListResultInfo resultInfo = (OrderListResultInfo)msg.obj;  
					parseOrderState(resultInfo);
					break;
				case MSG_REQUEST_STATE_FAIL:	
					if(null!=mStateListener){
						// Failure hands the listener a null list, not an empty one.
						mStateListener.onResult(RET_FAIL, "查询失败", null);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}	
	 };

	public static void setHeaderState(boolean isface) {

		if (isface) {
			// Stores the flag as the string 1 or 0 in a static field, so it applies to every
			// client.
			BliUrlConstant.IS_SHOW_HEAD = "1";
		} else {
			BliUrlConstant.IS_SHOW_HEAD = "0";
		}

	}

	public final static void setUrl(String url) {

		BliUrlConstant.setCustBaseUrl(url);
	}

	public static void setIsRecinbox(boolean isRecinbox) {
		BliUrlConstant.setIsRecinbox(isRecinbox);
	}
}

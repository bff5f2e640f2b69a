/*
 * Gives an app one entry point for creating and querying orders and audio on a remote service, and
 * hands each result back to a caller-supplied listener. Each public request method stores its
 * listener in a slot reserved for that operation. It then creates the shared IOperationPayment on
 * first use and passes a JSON string of the arguments to the matching payment call. Replies come
 * back through mListener, which turns the error code and request type into a Message code and
 * posts it to mhandle. handleMessage then calls the stored listener with RET_SUCCESS and the reply
 * description, or with RET_FAIL and "request error".
 */
package com.iflytek.recinbox.sdk.keyclient.ctrl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.keyclient.IKeyClientListener;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.operation.BasicInfo;
import com.iflytek.recinbox.sdk.operation.IOperationPayment;
import com.iflytek.recinbox.sdk.operation.IOperationPaymentListener;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.recinbox.sdk.operation.OperationImplFactory;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.system.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyClientManager {
	
	/**
	 * Instance-level log tag, used only when building a request's JSON throws.
	 */
	public final String TAG = "KeyClientManager";
	
	//构造方法私有化，额外需要的context变量
	private KeyClientManager(Context context) {
		// Environment and IflySetting are set up here, before any request can run. Because the
		// constructor runs only once, this setup also happens only once.
		Environment.createInstance(context, "100RttSDK");
		IflySetting.createInstance(context);
		mContext = context;
	}
	//接口实例
	private IOperationPayment mPayment;
	//上下文
	private Context mContext; 
	//单例变量
	private static KeyClientManager mInstance = null;
	/**
	 * 返回码000000-成功
	 */
	public static final String RET_SUCCESS = "000000";
	/**
	 * 返回码100001-失败 
	 */
	public static final String RET_FAIL = "100001";  
	
	// 获取单例
	public synchronized static KeyClientManager getInstance(Context context) {
		// Lazy singleton guarded by the class lock. Only the first caller's context is kept, and
		// later contexts are ignored. mhandle is created along with the instance, so that first
		// call fixes which thread the listener callbacks run on.
		if(null == mInstance){
			mInstance = new KeyClientManager(context);
		}
		return mInstance;
	}
	//以下7个接口监听器
	private IKeyClientListener mCreateOrderListener = null;
	/**
	 * One slot per operation, not per request. If a second call of the same kind is made before
	 * the first answers, the slot is overwritten, and both replies go to the newer listener.
	 */
	private IKeyClientListener mGetOrderListener = null;
	private IKeyClientListener mGetOrdersListener = null;
	private IKeyClientListener mCreateAudioListener = null;
	private IKeyClientListener mGetAudioListener = null;
	private IKeyClientListener mSubmitOrderListener = null;
	private IKeyClientListener mGetOrderResultListener = null;

	//以下8个接口回调返回码
	private static final int MSG_REQUEST_ERROR = 1000;
	private static final int MSG_REQUEST_CREATEORDER_SUCCESS = 1001;
	private static final int MSG_REQUEST_GETORDER_SUCCESS = 1002;
	private static final int MSG_REQUEST_GETORDERS_SUCCESS = 1003;
	private static final int MSG_REQUEST_CREATEAUDIO_SUCCESS = 1004;
	private static final int MSG_REQUEST_GETAUDIO_SUCCESS = 1005;
	private static final int MSG_REQUEST_SUBMIT_SUCCESS = 1006;
	private static final int MSG_REQUEST_GETRESULT_SUCCESS = 1007;
	
	/**
	 * 创建听写订单
	 * 
	 * @param orderType
	 * 订单类型
	 * @param orderName
	 * 订单名
	 * @param needMarkRole
	 * 是否标记角色
	 * @param needTimeline
	 * 是否需要时间轴
	 * @param accuracy
	 * 准确度
	 * @param description
	 * 描述
	 * @param customSpec
	 * 自定义规格
	 * @param deadline
	 * 截止时间
	 * @param callbackUrl
	 * 回调地址
	 * @param key
	 * 下单密钥
	 * @param listener
	 * 回调监听器
	 */
	public void createOrder(int orderType, String orderName, int needMarkRole, int needTimeline, int accuracy,
			String description, String customSpec, String deadline, String callbackUrl, String key,
			IKeyClientListener listener) {
		// 保存监听器
		this.mCreateOrderListener = listener;
		// 实例化
		if(null == mPayment) {
			// Whichever request runs first creates the single payment instance, bound to the base
			// URL, mContext and mListener. All seven operations then share it, so every reply
			// flows through mListener.
			mPayment = OperationImplFactory.newPaymentInstance(BliUrlConstant.DKH_BASE_URL, mContext, mListener);
		}
		// CreateOrderParam builds the request JSON, and the key is sent as its security code.
		CreateOrderParam createOrderParam = new CreateOrderParam();
		
		createOrderParam.setOrderType(orderType);
		createOrderParam.setOrderName(orderName);
		createOrderParam.setNeedMarkRole(needMarkRole);
		createOrderParam.setNeedTimeline(needTimeline);
		createOrderParam.setAccuracy(accuracy);
		createOrderParam.setDeadline(deadline);
		createOrderParam.setDescription(description);
		createOrderParam.setCallbackUrl(callbackUrl);
		createOrderParam.setCustomSpec(customSpec);
		createOrderParam.setSecurityCode(key);
		
		// 调用接口
		mPayment.createOrder(createOrderParam.toJsonString());
	}
	
	/**
	 * 创建听写订单（订单类型为1，不标记角色，无时间轴，准确度为0）
	 * 
	 * @param orderName
	 * 订单名
	 * @param description
	 * 描述
	 * @param customSpec
	 * 自定义规格
	 * @param deadline
	 * 截止时间
	 * @param callbackUrl
	 * 回调地址
	 * @param key
	 * 下单密钥
	 * @param listener
	 * 回调监听器
	 */
	public void createOrder(String orderName, String description, String customSpec, String deadline,
			String callbackUrl, String key, IKeyClientListener listener) {
		// 保存监听器
		this.mCreateOrderListener = listener;
		// 实例化
		if(null == mPayment) {
			mPayment = OperationImplFactory.newPaymentInstance(BliUrlConstant.DKH_BASE_URL, mContext, mListener);
		}
		CreateOrderParam createOrderParam = new CreateOrderParam();
		
		// Fixed defaults: order type 1, no role marking, no timeline and accuracy 0. Everything
		// else matches the full overload.
		createOrderParam.setOrderType(1);
		createOrderParam.setOrderName(orderName);
		createOrderParam.setNeedMarkRole(0);
		createOrderParam.setNeedTimeline(0);
		createOrderParam.setAccuracy(0);
		createOrderParam.setDeadline(deadline);
		createOrderParam.setDescription(description);
		createOrderParam.setCallbackUrl(callbackUrl);
		createOrderParam.setCustomSpec(customSpec);
		createOrderParam.setSecurityCode(key);
		
		// 调用接口
		mPayment.createOrder(createOrderParam.toJsonString());
	}
	
	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 * 订单id
	 * @param key
	 * 下单密钥
	 * @param listener
	 * 回调监听器
	 */
	public void getOrder(String orderId, String key, IKeyClientListener listener) {
		// 保存监听器
		this.mGetOrderListener = listener;
		// 实例化
		if(null == mPayment) {
			mPayment = OperationImplFactory.newPaymentInstance(BliUrlConstant.DKH_BASE_URL, mContext, mListener);
		}
		
		// 将参数进行拼接
		JSONObject paramObject = new JSONObject();
		// If putting a field throws JSONException, the exception is only logged and no request is
		// sent. The listener just saved is then never called.
		try {
			paramObject.put("orderId", orderId);
			paramObject.put("securityCode", key);
			
			// 调用接口
			mPayment.getOrder(paramObject.toString());
			
		} catch (JSONException e) {
			DebugLog.d(TAG, "", e);
		}
	}
	
	/**
	 * 批量获取订单信息
	 * 
	 * @param orderIds
	 * 订单id数组
	 * @param keys
	 * 下单密钥数组，可以为null
	 * @param listener
	 * 回调监听器
	 */
	public void getOrders(String[] orderIds, String[] keys, IKeyClientListener listener) {
		// 保存监听器
		this.mGetOrdersListener = listener;
		// 实例化
		if(null == mPayment) {
			mPayment = OperationImplFactory.newPaymentInstance(BliUrlConstant.DKH_BASE_URL, mContext, mListener);
		}
		
		// 将参数进行拼接
		JSONObject paramObject = new JSONObject();
		try {
			JSONArray orderIdsArray = new JSONArray();
			// orderIds must not be null, since the for-each loop would throw NullPointerException.
			// The IDs keep their order in the array.
			for(String s : orderIds) {
				orderIdsArray.put(s);
			}
			paramObject.put("orderIds", orderIdsArray);
			
			// keys is optional. When it is null, the securityCode field is left out entirely.
			// Otherwise the keys go as a second array, and nothing here checks that its length
			// matches orderIds.
			if(null != keys) {
				JSONArray keysArray = new JSONArray();
				for(String s : keys) {
					keysArray.put(s);
				}
				paramObject.put("securityCode", keysArray);
			}
			// 调用接口
			mPayment.getOrders(paramObject.toString());
			
		} catch (JSONException e) {
			DebugLog.d(TAG, "", e);
		}
	}
	
	/**
	 * 创建音频
	 * 
	 * @param orderId
	 * 订单id
	 * @param fileName
	 * 音频文件名
	 * @param size
	 * 长整型，文件大小（单位：字节）
	 * @param duration
	 * 长整型，时长（单位：毫秒）
	 * @param key
	 * 音频密钥
	 * @param listener
	 * 回调监听器
	 */
	public void createAudio(String orderId, String fileName, long size, long duration, String key, IKeyClientListener listener) {
		// 保存监听器
		this.mCreateAudioListener = listener;
		// 实例化
		if(null == mPayment) {
			mPayment = OperationImplFactory.newPaymentInstance(BliUrlConstant.DKH_BASE_URL, mContext, mListener);
		}
		
		// Per the method's own docs, size is in bytes and duration in milliseconds.
		CreateAudioParam createAudioParam = new CreateAudioParam();
		createAudioParam.setOrderId(orderId);
		createAudioParam.setFileName(fileName);
		createAudioParam.setFileSize(size);
		createAudioParam.setMilDuration(duration);
		createAudioParam.setSecurityCode(key);
		
		// 调用接口
		mPayment.createAudio(createAudioParam.toJsonString());
		
	}
	
	/**
	 * 获取音频信息
	 * 
	 * @param audioId
	 * 音频id
	 * @param key
	 * 音频密钥
	 * @param listener
	 * 回调监听器
	 */
	public void getAudio(long audioId, String key, IKeyClientListener listener) {
		// 保存监听器
		this.mGetAudioListener = listener;
		// 实例化
		if(null == mPayment) {
			mPayment = OperationImplFactory.newPaymentInstance(BliUrlConstant.DKH_BASE_URL, mContext, mListener);
		}
		
		// 将参数进行拼接
		JSONObject paramObject = new JSONObject();
		try {
			// audioId is put as a JSON number, whereas the order methods send orderId as a string.
			paramObject.put("audioId", audioId);
			paramObject.put("securityCode", key);
			
			// 调用接口
			mPayment.getAudio(paramObject.toString());
			
		} catch (JSONException e) {
			DebugLog.d(TAG, "", e);
		}
	}
	
	/**
	 * 提交订单
	 * 
	 * @param orderId
	 * 订单id
	 * @param key
	 * 下单密钥
	 * @param listener
	 * 回调监听器
	 */
	public void submitOrder(String orderId, String key, IKeyClientListener listener) {
		// 保存监听器
		this.mSubmitOrderListener = listener;
		// 实例化
		if(null == mPayment) {
			mPayment = OperationImplFactory.newPaymentInstance(BliUrlConstant.DKH_BASE_URL, mContext, mListener);
		}
		
		// 将参数进行拼接
		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("orderId", orderId);
			paramObject.put("securityCode", key);
			
			// 调用接口
			mPayment.submitOrder(paramObject.toString());
			
		} catch (JSONException e) {
			DebugLog.d(TAG, "", e);
		}
	}
	
	/**
	 * 获取订单处理结果
	 * 
	 * @param orderId
	 * 订单id
	 * @param key
	 * 下单密钥
	 * @param listener
	 * 回调监听器
	 */
	public void getOrderResult(String orderId, String key, IKeyClientListener listener) {
		// 保存监听器
		this.mGetOrderResultListener = listener;
		// 实例化
		if(null == mPayment) {
			mPayment = OperationImplFactory.newPaymentInstance(BliUrlConstant.DKH_BASE_URL, mContext, mListener);
		}
		
		// 将参数进行拼接
		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("orderId", orderId);
			paramObject.put("securityCode", key);
			
			// 调用接口
			mPayment.getOrderResult(paramObject.toString());
			
		} catch (JSONException e) {
			DebugLog.d(TAG, "", e);
		}
	}
	
	//句柄
	private Handler mhandle = new Handler() {
		
			// Created with the no-arg Handler constructor, the handler binds to the Looper of the
			// thread that first calls getInstance. Listener callbacks therefore run on that
			// thread, whatever thread mListener is called on.
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_REQUEST_ERROR:
					// msg.obj 为请求类型
					int type = (Integer)msg.obj;
					if (type == OperationCode.createOrder) {
						if (null != mCreateOrderListener) {
							mCreateOrderListener.onResult(RET_FAIL, "request error");
						}
					} else if (type == OperationCode.getOrder) {
						if (null != mGetOrderListener) {
							mGetOrderListener.onResult(RET_FAIL, "request error");
						}
					} else if (type == OperationCode.getOrders) {
						if (null != mGetOrdersListener) {
							mGetOrdersListener.onResult(RET_FAIL, "request error");
						}
					} else if (type == OperationCode.createAudio) {
						if (null != mCreateAudioListener) {
							mCreateAudioListener.onResult(RET_FAIL, "request error");
						}
					} else if (type == OperationCode.getAudio) {
						if (null != mGetAudioListener) {
							mGetAudioListener.onResult(RET_FAIL, "request error");
						}
					} else if (type == OperationCode.submitOrder) {
						if (null != mSubmitOrderListener) {
							mSubmitOrderListener.onResult(RET_FAIL, "request error");
						}
					} else if (type == OperationCode.getOrderResult) {
						if (null != mGetOrderResultListener) {
							mGetOrderResultListener.onResult(RET_FAIL, "request error");
						}
					}
					
					break;
				case MSG_REQUEST_CREATEORDER_SUCCESS:
					if (null != mCreateOrderListener) {
						// The success text is the BasicInfo description that mListener extracted,
						// so the caller gets RET_SUCCESS plus that string.
						mCreateOrderListener.onResult(RET_SUCCESS, (String)msg.obj);
					}
					break;
				case MSG_REQUEST_GETORDER_SUCCESS:
					if (null != mGetOrderListener) {
						mGetOrderListener.onResult(RET_SUCCESS, (String)msg.obj);
					}
					break;
				case MSG_REQUEST_GETORDERS_SUCCESS:
					if (null != mGetOrdersListener) {
						mGetOrdersListener.onResult(RET_SUCCESS, (String)msg.obj);
					}
					break;
				case MSG_REQUEST_CREATEAUDIO_SUCCESS:
					if (null != mCreateAudioListener) {
						mCreateAudioListener.onResult(RET_SUCCESS, (String)msg.obj);
					}
					break;
				case MSG_REQUEST_GETAUDIO_SUCCESS:
					if (null != mGetAudioListener) {
						mGetAudioListener.onResult(RET_SUCCESS, (String)msg.obj);
					}
					break;
				case MSG_REQUEST_SUBMIT_SUCCESS:
					if (null != mSubmitOrderListener) {
						mSubmitOrderListener.onResult(RET_SUCCESS, (String)msg.obj);
					}
					break;
				case MSG_REQUEST_GETRESULT_SUCCESS:
					if (null != mGetOrderResultListener) {
						mGetOrderResultListener.onResult(RET_SUCCESS, (String)msg.obj);
					}
					break;
				default:
					break;
				}
				// Base dispatch still runs after the switch, for every code including unknown
				// ones.
				super.handleMessage(msg);
			}
		};
		
		//实例化监听器
		private IOperationPaymentListener mListener = new IOperationPaymentListener() {
			
			public void onResult (int errorCode, IOperationResult result, long internalCode, int requestType) {
				
				// Any non-zero errorCode counts as failure, and result and internalCode are not
				// looked at. The request type is boxed into msg.obj so the handler can pick the
				// listener.
				if (0 != errorCode) {
					Message msg = mhandle.obtainMessage(MSG_REQUEST_ERROR);
					msg.obj = requestType;
					mhandle.sendMessage(msg);
					return;
				}
				
				// On success the result is cast to BasicInfo. If it is null, nothing is posted, so
				// that request's listener never hears back.
				BasicInfo ret = (BasicInfo)result;
				// Each request type maps to its own success code. For example, a submitOrder reply
				// posts 1006, which the handler routes to mSubmitOrderListener.
				if (OperationCode.createOrder == requestType) {
					if (null != ret) {
						sendMsg(MSG_REQUEST_CREATEORDER_SUCCESS, ret.getDesc());
					}
				} else if (OperationCode.getOrder == requestType) {
					if (null != ret) {
						sendMsg(MSG_REQUEST_GETORDER_SUCCESS, ret.getDesc());
					}
				} else if (OperationCode.getOrders == requestType) {
					if (null != ret) {
						sendMsg(MSG_REQUEST_GETORDERS_SUCCESS, ret.getDesc());
					}
				} else if (OperationCode.createAudio == requestType) {
					if (null != ret) {
						sendMsg(MSG_REQUEST_CREATEAUDIO_SUCCESS, ret.getDesc());
					}
				} else if (OperationCode.getAudio == requestType) {
					if (null != ret) {
						sendMsg(MSG_REQUEST_GETAUDIO_SUCCESS, ret.getDesc());
					}
				} else if (OperationCode.submitOrder == requestType) {
					if (null != ret) {
						sendMsg(MSG_REQUEST_SUBMIT_SUCCESS, ret.getDesc());
					}
				} else if (OperationCode.getOrderResult == requestType) {
					if (null != ret) {
						sendMsg(MSG_REQUEST_GETRESULT_SUCCESS, ret.getDesc());
					}
				}
			}
			
			// Progress reports are ignored, so listeners only ever receive a final result.
			public void onProgress(int percent) {}
		};
		
		// 发送消息
		private void sendMsg(int msgId, String str) {
			// obtainMessage takes a pooled Message already targeted at mhandle. sendMessage queues
			// it, moving the callback onto the handler's thread.
			Message msg = mhandle.obtainMessage(msgId);
			msg.obj = str;
			mhandle.sendMessage(msg);
		}

}

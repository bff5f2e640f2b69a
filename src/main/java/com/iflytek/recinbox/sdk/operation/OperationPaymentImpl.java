/*
 * Sends account, payment, notice and key-client order requests over HTTP and turns each encrypted
 * reply into a result for one listener. Each public call builds an HttpSimpleRequest through one
 * of the post helpers. The helper picks the body encoding by request type: AES with the stored
 * account key, RSA with the fixed public key, or AES with a length prefix. It files the request
 * with its key under its id in mRequestList and returns that id. onResult and onError look the id
 * up, remove it, decode the reply with the filed key and report to the listener with the same id
 * and type, while a return of 0 means no request was started.
 */
package com.iflytek.recinbox.sdk.operation;

import android.text.TextUtils;

import com.iflytek.recinbox.sdk.constant.RetCode;
import com.iflytek.recinbox.sdk.keyclient.ctrl.KeyClientConstant;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.net.HttpContext;
import com.iflytek.recinbox.sdk.net.HttpRequestFactory;
import com.iflytek.recinbox.sdk.net.HttpSimpleRequest;
import com.iflytek.recinbox.sdk.net.OnHttpRequestListener;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.system.AESUtils;
import com.iflytek.recinbox.sdk.system.AppConfig;
import com.iflytek.recinbox.sdk.system.BlcBaseConfigHelper;
import com.iflytek.recinbox.sdk.system.RSAUtils;
import com.iflytek.recinbox.sdk.utils.Base64;
import com.iflytek.recinbox.sdk.utils.MultiPackUtil;
import com.iflytek.recinbox.sdk.utils.OperationUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the request builder and as the listener of every request it creates, so replies
 * come back to onResult or onError on this same object together with the request that produced
 * them.
 */
public class OperationPaymentImpl implements IOperationPayment , OnHttpRequestListener{
	/**
	 * Pairs a live request with the AES key it was sent with, so the reply is decrypted with that
	 * same key even if the stored account key changes before the reply arrives.
	 */
	class UserManagerRequest {
		HttpSimpleRequest mRequest;
		String mKey;
	}

	static final String TAG = "Record_OperationPaymentImpl";
	private static final String REQUEST_CHARSET = "utf-8";
	private static final String BOUNDARY = "=====iflytek_ossp3.0_lyb1.0_nextpart=====";
	private static final String MULTI_PART_BOUNDARY = "\"" + BOUNDARY + "\"";
	private static final String MULTI_PART_CONTENT_TYPE = "multipart/mixed;boundary="
			+ MULTI_PART_BOUNDARY;
	/**
	 * Content type handed to every request factory call; key-client posts also send their own
	 * Content-Type header.
	 */
	private static final String SIGNAL_CONTENT_TYPE = "application/json";
	
	// RSA public key used to encrypt login and register requests
 	public static String publickey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDWBLvVACtpZyB62ci3EcsSRucm5vZrAy5CfH9/B/85w1aUMk5Br6mB6vUtnFLgEFYaAiu+ZcS9fRYwnK4Xh1byu3SKrvAqUd5Z2NxcLo6C0N4B5yvGTuyJWuIobs3ULi/dDdPSW8USPdJsel6RLR7J/xCS0ILmBCsMpovC1Vz01QIDAQAB";
	private IOperationPaymentListener mListener;
	/**
	 * Requests still awaiting a reply, keyed by request id; an entry is removed on reply, error or
	 * cancel, and a reply whose id is no longer here is dropped without notifying the listener.
	 */
	private HashMap<Long, UserManagerRequest> mRequestList = new HashMap<Long, UserManagerRequest>();
	/**
	 * The most recently created request, replaced by every post helper, so cancel() only ever
	 * reaches this one.
	 */
	private HttpSimpleRequest mCurrentRequest;
	private HttpContext mContext;
	private AppConfig mAppConfig;
	private String mBaseUrl;

	// a mapping of request id and xor equation's argument.
	private Map<Long, String> mXORArgu;

	public OperationPaymentImpl(IOperationPaymentListener listener,
			HttpContext context, AppConfig config, String baseUrl) {
		mListener = listener;
		mContext = context;
		mAppConfig = config;
		mBaseUrl = baseUrl;
		mXORArgu = new HashMap<Long, String>();
	}

	/**
	 * Removes the entry before cancelling, so a late reply for this request finds no entry in
	 * onResult and is ignored.
	 */
	@Override
	public void cancel() {
		if (mCurrentRequest != null) {
			mRequestList.remove(mCurrentRequest.getId());
			mCurrentRequest.cancel();
		}
	}

	/**
	 * Ids that are unknown or already finished are ignored.
	 */
	@Override
	public void cancel(long requestId) {
		UserManagerRequest ur = mRequestList.get(requestId);
		if(ur != null){
			mRequestList.remove(requestId);
			ur.mRequest.cancel();
		}
	}
	/**
	 * Reports a failure as a non-zero code with a null result; the listener tells calls apart by
	 * id and type.
	 */
	private void occurError(int retCode, long id, int type) {
		if (null != mListener) {
			mListener.onResult(retCode, null, id, type);
		}
	}

	/**
	 * Success is always reported with code 0.
	 */
	private void hasResult(IOperationResult results, long id, int type) {
		if (null != mListener) {
			mListener.onResult(0, results, id, type);
		}
	}

	/**
	 * If an XOR argument was stored for the id, the bytes go through OperationUtil.encrypt with a
	 * key made of that argument followed by the reply length, then are gunzipped; e.g. argument
	 * "abc" and a 512-byte reply give key "abc512". Otherwise the type picks raw AES, Base64 only,
	 * or Base64 then AES with the key filed at send time. If that decoding throws, the raw bytes
	 * are read as text and handled per type.
	 */
	@Override
	public void onResult(byte[] result, HttpSimpleRequest request) {
		UserManagerRequest ur = mRequestList.get(request.getId());
		if (ur != null) {
			mRequestList.remove(request.getId());
			
			String actual = null;

			// An empty or missing body is reported as 801703, the same code used for a missing key
			// and for undecodable replies.
			if (result == null || result.length == 0) {
				occurError(801703,
						request.getId(), request.getType());
				return;
			}
			
			String xorKeyString = mXORArgu.get(request.getId());

			if (!TextUtils.isEmpty(xorKeyString)) {
				Logging.d(TAG, "onResult, xor's time = "
						+ xorKeyString);
				// first decrypt, then unzip the result.
				String key = xorKeyString + result.length;
				try {
					result = OperationUtil.encrypt(result, key.getBytes("UTF-8"));
					result = OperationUtil.unGZip(result);
				} catch (Exception e) {
					// A failed decrypt or unzip leaves actual null, and that null is still passed
					// to the result factory below.
					result = null;
					Logging.e(TAG, "", e);
				}

				if (result != null) {
					actual = new String(result);
				}
				
				//clear the stored time.
				mXORArgu.remove(request.getId());
			} else {
				String key = ur.mKey;

				try {
					// key-client requests (9001-9007) return raw AES data
					if (request.getType() == OperationCode.createOrder
							|| request.getType() == OperationCode.getOrder
							|| request.getType() == OperationCode.getOrders
							|| request.getType() == OperationCode.createAudio
							|| request.getType() == OperationCode.getAudio
							|| request.getType() == OperationCode.submitOrder
							|| request.getType() == OperationCode.getOrderResult) {

						// Decrypts the bytes exactly as received, with no Base64 step, unlike the
						// other encrypted types.
						byte[] casResult = AESUtils.decrypt(result, key);
						actual = new String(casResult);
					} else if(request.getType() == OperationCode.getPrompt) {
						//Get Prompt has Base64
						byte[] casResult = Base64.decode(result);
						actual = new String(casResult);
					} else{
						byte[] casResult = Base64.decode(result);
						casResult = AESUtils.decrypt(casResult, key);
						actual = new String(casResult);
					}
				} catch (Exception e) {
					Logging.e(TAG, "", e);

					// When decoding threw, the body is taken as plain text. For key-client types
					// that text is a finished answer; for the others it is parsed as a JSON object
					// with retcode and desc.
					try {
						String text = new String(result);
						if (request.getType() == OperationCode.createOrder
								|| request.getType() == OperationCode.getOrder
								|| request.getType() == OperationCode.getOrders
								|| request.getType() == OperationCode.createAudio
								|| request.getType() == OperationCode.getAudio
								|| request.getType() == OperationCode.submitOrder
								|| request.getType() == OperationCode.getOrderResult) {
							
							
							// plain text answer, passed on as the description
							BasicInfo info = new BasicInfo();
							// A body that could not be decrypted is still reported as success for
							// these types, carrying the text as its description.
							info.setRetCode(RetCode.SUCCESS_RET_CODE);
							info.setDesc(text);
							hasResult(info, request.getId(), request.getType());
							return ;
						}
						
						DebugLog.d(TAG, " onResult : " + text);
						JSONObject root = new JSONObject(text);
						String retCode = root.optString("retcode");
						String desc = root.optString("desc");

						// 2002: register
						if (OperationCode.register == request.getType() ) {
							// Register replies pass the server's retcode and desc through
							// unchanged, whatever their values.
							BasicInfo info = new BasicInfo();
							info.setRetCode(retCode);
							info.setDesc(desc);
							hasResult(info, request.getId(), request.getType());
						}else if(RetCode.ERROR_CODE_ACCOUNT.equalsIgnoreCase(retCode)){
							// The account error code is parsed to an int and reported as an error;
							// any other retcode becomes 801703.
							occurError(Integer.parseInt(RetCode.ERROR_CODE_ACCOUNT),
									request.getId(), request.getType());
						}else{
							occurError(801703, request.getId(), request.getType());
						}
						return ;
						
					} catch (JSONException e1) {
						// Text that is not a JSON object also ends in error 801703.
						DebugLog.d(TAG, "", e1);
						occurError(801703, request.getId(), request.getType());
						return ;
					}
				}
			}

			DebugLog.d(TAG, " onResult : " + actual);

			// Reached when decoding did not throw, and always on the XOR path even if that step
			// failed.
			hasResult(OperationPaymentResultFactory.obtain(request.getType(),
					actual), request.getId(), request.getType());
		}
	}

	/**
	 * Clears both per-request maps so the id leaves no state behind, then passes the transport's
	 * error type on as the result code.
	 */
	@Override
	public void onError(int errorType, String message, HttpSimpleRequest request) {		
		mRequestList.remove(request.getId());
		mXORArgu.remove(request.getId());
		Logging.d(TAG, " onError " + errorType);
		// notify caller the error code
		occurError(errorType, request.getId(), request.getType());
	}

	/**
	 * Empty input returns 0 without creating a request; login and register follow the same rule.
	 */
	@Override
	public long getCode(String json) {
		if (TextUtils.isEmpty(json))
			return 0;
		return postLoginPart(OperationCode.verifycode,
				json);
	}

	@Override
	public long login(String json) {
		if (TextUtils.isEmpty(json))
			return 0;
		return postLoginPart(OperationCode.login,
				json);
	}

	@Override
	public long register(String json) {
		if (TextUtils.isEmpty(json))
			return 0;
		return postRegister(OperationCode.register,
				json);
	}

	/**
	 * Reads the account AES key from settings on every call; an empty string means none is stored,
	 * which postSinglePart reports as error 801703.
	 */
	private String getKey() {
		String strKey;
		IflySetting setting = IflySetting.createInstance(mContext.getContext());
		strKey = setting.getString("key_account_aeskey", "");
		return strKey;
	}

	/**
	 * Sends pageversion only when a non-empty value is given.
	 */
	@Override
	public long getH5Url(String gvkey) {
		OperationParams params = new OperationParams();
		if(!TextUtils.isEmpty(gvkey))
			params.addStringParam("pageversion", gvkey);
		return postSinglePart(OperationCode.getH5Url, params);
	}
	@Override
	public long getPayInfo(String orderId) {
		OperationParams params = new OperationParams();
		params.addStringParam("orderid", orderId);
		return postSinglePart(OperationCode.getPaymentData, params);
	}

	@Override
	public long downloadFile(String fileUrls) {
		OperationParams params = new OperationParams();
		params.addStringParam("orderid", fileUrls);
		return postSinglePart(OperationCode.downloadFile, params);
	}

	/**
	 * Sends only the base configuration, with no extra params.
	 */
	@Override
	public long getNotice() {
		OperationParams params = new OperationParams();
		return postSinglePart(OperationCode.getNotice, params);
	}

	@Override
	public long anonLogin(String json) {
		return postLoginPart(OperationCode.anonLogin, json);
	}

	@Override
	public long getPrompt() {
		OperationParams params = new OperationParams();
		return postSinglePart(OperationCode.getPrompt, params);
	}
	
	/**
	 * Converts to a whole percentage with integer arithmetic, multiplying before dividing; e.g. 37
	 * of 150 gives 3700/150 = 24.
	 */
	@Override
	public void onRequestProgress(int max, int current) {
		if (null != mListener) {
			int progress = current*100/max;
			mListener.onProgress(progress);
		}
	}

	/**
	 * Builds the URL as mBaseUrl?c=<type>&sid=<device sid>&encr=1&v=1.1 and packs params with the
	 * base config into JSON. It AES-encrypts that JSON with the account key when the type is below
	 * OperationCode.getPrompt, then Base64-encodes and posts it. Being synchronized keeps
	 * mCurrentRequest and the map entry paired with the request being built.
	 */
	private synchronized long postSinglePart(int type, OperationParams params) {
		mCurrentRequest = HttpRequestFactory.newSimpleRequestInstance(
				System.currentTimeMillis(), type, true, mContext,	SIGNAL_CONTENT_TYPE);
		long requestID = mCurrentRequest.getId();
		mCurrentRequest.setOnHttpRequestListener(this);
		
		String deviceId = BlcBaseConfigHelper.getInstance(mContext.getContext()).getSid();
		String urlStr = mBaseUrl + "?" + "c=" + type + "&sid=" + deviceId + "&encr=1"+"&v=1.1";
		
		String key = getKey();
		
		UserManagerRequest ur = new UserManagerRequest();
		ur.mRequest = mCurrentRequest;
		ur.mKey = key;
		
		// The entry is filed only when a key exists; without one, the listener is told at once and
		// 0 is returned, so nothing is posted.
		if (TextUtils.isEmpty(key)) {
			DebugLog.d(TAG, "key is empty");
			occurError(801703, requestID, type);
			return 0;
		} else {
			mRequestList.put(requestID, ur);
		}
		
		JSONObject baseJson = BlcBaseConfigHelper.getInstance(mContext.getContext()).getBaseConfigInfo();
		
		MultiPackUtil jsonUtil = MultiPackUtil.getInstance();
		String json = jsonUtil.packJsonRequest(baseJson, params);
		DebugLog.d(TAG, "start post URL=" + urlStr + " json=" + json);

		try {
			byte[] buffer = json.getBytes("UTF-8");
			
			if(type < OperationCode.getPrompt)
				// requests from 3001 (Get Prompt) on are not AES-encrypted
				buffer = AESUtils.encrypt(buffer, key);
			
			// Any exception here is only logged, and the id is still returned although nothing was
			// posted.
			byte[] content = Base64.encode(buffer).getBytes("UTF-8");
			if (null != content && content.length > 0) {
				mCurrentRequest.post(urlStr, content);
			}
		} catch (Exception e) {
			DebugLog.d(TAG, "postSinglePart error" + e);
		}
		return requestID;
	}
	
	/**
	 * Uses the same URL form as postSinglePart, but RSA-encrypts the packed JSON with the fixed
	 * public key, passing 1024 as the key size argument, then Base64-encodes it. The entry is
	 * filed without checking whether an account key is stored.
	 */
	private synchronized long postLoginPart(int type, String json) {
		mCurrentRequest = HttpRequestFactory.newSimpleRequestInstance(
				System.currentTimeMillis(), type, true, mContext,	SIGNAL_CONTENT_TYPE);
		long requestID = mCurrentRequest.getId();
		mCurrentRequest.setOnHttpRequestListener(this);
		
		String deviceId = BlcBaseConfigHelper.getInstance(mContext.getContext()).getSid();
		String urlStr = mBaseUrl + "?" + "c=" + type + "&sid=" + deviceId + "&encr=1"+"&v=1.1";
		
		String key = getKey();

		UserManagerRequest ur = new UserManagerRequest();
		ur.mRequest = mCurrentRequest;
		ur.mKey = key;
		mRequestList.put(requestID, ur);
		
		JSONObject baseJson = BlcBaseConfigHelper
				.getInstance(mContext.getContext()).getBaseConfigInfo();
		
		MultiPackUtil jsonUtil = MultiPackUtil.getInstance();
		String jsonInfo = jsonUtil.packJsonRequest(baseJson, json);
		DebugLog.d(TAG, "start post URL=" + urlStr + " json=" + jsonInfo);
		byte[] content = null;
		try {
			byte[] bufLocal = jsonInfo.getBytes("UTF-8");
			content = RSAUtils.encryptByPublicKey(bufLocal,
					publickey, 1024);
			content = Base64.encode(content).getBytes("UTF-8");
		} catch (Exception e) {
			DebugLog.d(TAG, "postLoginPart error" + e);
		}
			// Posts only if encryption and encoding succeeded; otherwise the id is returned with
			// nothing posted.
			if (null != content && content.length > 0) {
				mCurrentRequest.post(urlStr, content);
			}
		return requestID;
	}

	/**
	 * Empty listtype or beginOrderId are sent as "0"; e.g. getOrderList(null, "") sends listtype 0
	 * and lastorderid 0.
	 */
	@Override
	public long getOrderList(String listtype, String beginOrderId) {
		OperationParams params = new OperationParams();
		if(TextUtils.isEmpty(listtype)){
			params.addStringParam("listtype", "0");
		}else{
			params.addStringParam("listtype", listtype);
		}
		if(TextUtils.isEmpty(beginOrderId)){
			params.addStringParam("lastorderid", "0");
		}else{
			params.addStringParam("lastorderid", beginOrderId);
		}
		return postSinglePart(OperationCode.getPaymentList, params);
	}

	/**
	 * Posts orderInfo as given, without merging the base config, AES-encrypted with the account
	 * key and Base64-encoded, to the uploadOrder command URL.
	 */
	@Override
	public synchronized long autoSubmitOrderInfo(String orderInfo) {
		if (TextUtils.isEmpty(orderInfo))
			return 0;
		mCurrentRequest = HttpRequestFactory.newSimpleRequestInstance(
				System.currentTimeMillis(), OperationCode.uploadOrder, true, mContext,	SIGNAL_CONTENT_TYPE);
		long requestID = mCurrentRequest.getId();
		
		mCurrentRequest.setOnHttpRequestListener(this);
		String deviceId = BlcBaseConfigHelper.getInstance(mContext.getContext()).getSid();
		String urlStr = mBaseUrl + "?" + "c=" + OperationCode.uploadOrder + "&sid=" + deviceId + "&encr=1"+"&v=1.1";
		
		String key = getKey();

		UserManagerRequest ur = new UserManagerRequest();
		ur.mRequest = mCurrentRequest;
		ur.mKey = key;
		mRequestList.put(requestID, ur);
		
		DebugLog.d(TAG, "start post URL=" + urlStr + " json=" + orderInfo);
		byte[] content = null;
		try {
			byte[] buffer = orderInfo.getBytes("UTF-8");
			content = AESUtils.encrypt(buffer, key);
			content = Base64.encode(content).getBytes("UTF-8");
			if (null != content && content.length > 0) {
				mCurrentRequest.post(urlStr, content);
			}
		} catch (Exception e) {
			DebugLog.d(TAG, "postSinglePart error" + e);
		}
		return requestID;
	}

	/**
	 * Builds and encrypts exactly like postLoginPart; only the type differs, and onResult's
	 * fallback path treats the register type specially.
	 */
	private synchronized long postRegister(int type, String json) {
		mCurrentRequest = HttpRequestFactory.newSimpleRequestInstance(
				System.currentTimeMillis(), type, true, mContext,	SIGNAL_CONTENT_TYPE);
		long requestID = mCurrentRequest.getId();
		mCurrentRequest.setOnHttpRequestListener(this);
		
		String deviceId = BlcBaseConfigHelper.getInstance(mContext.getContext()).getSid();
		String urlStr = mBaseUrl + "?" + "c=" + type + "&sid=" + deviceId + "&encr=1"+"&v=1.1";
		
		String key = getKey();

		UserManagerRequest ur = new UserManagerRequest();
		ur.mRequest = mCurrentRequest;
		ur.mKey = key;
		mRequestList.put(requestID, ur);
		
		JSONObject baseJson = BlcBaseConfigHelper
				.getInstance(mContext.getContext()).getBaseConfigInfo();
		
		MultiPackUtil jsonUtil = MultiPackUtil.getInstance();
		String jsonInfo = jsonUtil.packJsonRequest(baseJson, json);
		DebugLog.d(TAG, "start post URL=" + urlStr + " json=" + jsonInfo);
		byte[] content = null;
		try {
			byte[] bufLocal = jsonInfo.getBytes("UTF-8");
			content = RSAUtils.encryptByPublicKey(bufLocal,
					publickey, 1024);
			content = Base64.encode(content).getBytes("UTF-8");
		} catch (Exception e) {
			DebugLog.d(TAG, "postLoginPart error" + e);
		}
		if (null != content && content.length > 0) {
			mCurrentRequest.post(urlStr, content);
		}
		return requestID;
	}
	
	
	/**
	 * Posts to mBaseUrl followed directly by the command name, e.g. "createOrder", with no sid or
	 * query string. The body is the key-client base config plus json, AES-encrypted with the fixed
	 * KeyClientConstant.AESKEY instead of the stored account key. It is sent as octet-stream with
	 * a Session-Id header, and its replies are the raw AES type list in onResult.
	 */
	private synchronized long postKeyClientPart(String request, int type, String json) {
		mCurrentRequest = HttpRequestFactory.newSimpleRequestInstance(
				System.currentTimeMillis(), type, true, mContext,	SIGNAL_CONTENT_TYPE);
		long requestID = mCurrentRequest.getId();
		mCurrentRequest.setOnHttpRequestListener(this);
		
		String urlStr = mBaseUrl + request;
		String key = KeyClientConstant.AESKEY;

		
		UserManagerRequest ur = new UserManagerRequest();
		ur.mRequest = mCurrentRequest;
		ur.mKey = key;
		mRequestList.put(requestID, ur);
		
		JSONObject baseJson = BlcBaseConfigHelper
				.getInstance(mContext.getContext()).getKeyClientBaseConfigInfo();
		
		MultiPackUtil util = MultiPackUtil.getInstance();
		String jsonInfo = util.packKeyClientJsonRequest(baseJson, json);
		DebugLog.d(TAG, "start post URL=" + urlStr + " json=" + jsonInfo);
		byte[] content = null;
		try {
			byte[] bufLocal = jsonInfo.getBytes("UTF-8");
			
			content = AESUtils.encrypt(bufLocal, key);
			// 4-byte big-endian length prefix before the encrypted body
			byte[] head = intToBytes(content.length);
			// E.g. a 48-byte ciphertext gets the head 00 00 00 30, making a 52-byte body.
			content = concatBytes(head, content);
			
			if (null != content && content.length > 0) {
				Map<String, String> headerMap = new HashMap<>();
				headerMap.put("Session-Id", KeyClientConstant.SESSIONId);
				headerMap.put("Content-Type", "application/octet-stream");
				
				mCurrentRequest.post(urlStr, content,headerMap);
			}
		} catch (Exception e) {
			DebugLog.d(TAG, "postLoginPart error" + e);
		}
		
		return requestID;
	}
	
	//int转byte[]
    public static byte[] intToBytes( int value )   
	{   
		// Writes the most significant byte first; e.g. 300 = 0x12C gives 00 00 01 2C, and negative
		// values keep their two's-complement bits.
		byte[] src = new byte[4];   
		src[0] = (byte) ((value>>24) & 0xFF);
		src[1] = (byte) ((value>>16) & 0xFF);   
		src[2] = (byte) ((value>>8) & 0xFF);     
		src[3] = (byte) (value & 0xFF); 
		return src;   
	} 
    
    //concatByte
    public static byte[] concatBytes(byte[] data1, byte[] data2)  
	{
		int i=0;  
		// The result length is the sum of both lengths, so an empty data1 returns a copy of data2.
		byte[] newdata=new byte[data1.length+data2.length];  
		
		//将data1的内容放入新的byte[]中  
		for(i=0;i<data1.length;i++)  
		newdata[i]=data1[i];  
		//将data2的内容放入新的byte[]中  
		for(i=0;i<data2.length;i++)  
		newdata[data1.length+i]=data2[i];  
		return newdata;
	}  
    
	/**
	 * Each key-client call rejects empty input with 0 and otherwise passes its own command name
	 * and OperationCode to postKeyClientPart.
	 */
	@Override
	public long createOrder(String json) {
		if (TextUtils.isEmpty(json))
			return 0;
		return postKeyClientPart("createOrder", OperationCode.createOrder, json);
	}
	
	@Override
	public long getOrder(String json) {
		if (TextUtils.isEmpty(json))
			return 0;
		return postKeyClientPart("getOrder", OperationCode.getOrder, json);
	}
	@Override
	public long getOrders(String json) {
		if (TextUtils.isEmpty(json))
			return 0;
		return postKeyClientPart("getOrders", OperationCode.getOrders, json);
	}

	@Override
	public long createAudio(String ext) {
		if (TextUtils.isEmpty(ext))
			return 0;
		return postKeyClientPart("createAudio", OperationCode.createAudio, ext);
	}

	@Override
	public long getAudio(String ext) {
		if (TextUtils.isEmpty(ext))
			return 0;
		return postKeyClientPart("getAudio", OperationCode.getAudio, ext);
	}

	@Override
	public long submitOrder(String ext) {
		if (TextUtils.isEmpty(ext))
			return 0;
		return postKeyClientPart("submitOrder", OperationCode.submitOrder, ext);
	}

	@Override
	public long getOrderResult(String ext) {
		if (TextUtils.isEmpty(ext))
			return 0;
		return postKeyClientPart("getOrderResult", OperationCode.getOrderResult, ext);
	}

}

/*
 * Builds XML command requests from app and device settings, sends them as gzipped, XOR-masked HTTP
 * posts, and turns the masked replies back into results for one listener. Each public request
 * method packs its parameters with packRequest and hands the text to startRequestV2. That method
 * returns the request id and records the request and its timestamp under that id. The HTTP layer
 * then calls back onResult or onError, which look up and drop those records, undo the masking and
 * report through occurError or hasResult. A request whose record was removed by cancel is ignored
 * when its reply arrives.
 */
package com.iflytek.recinbox.sdk.blc.operation.impl;

import com.iflytek.recinbox.sdk.net.HttpContext;
import com.iflytek.recinbox.sdk.net.HttpRequestFactory;
import com.iflytek.recinbox.sdk.net.HttpSimpleRequest;
import com.iflytek.recinbox.sdk.blc.operation.interfaces.IOperation;
import com.iflytek.recinbox.sdk.blc.operation.interfaces.IOperationListener;
import com.iflytek.recinbox.sdk.net.OnHttpRequestListener;
import com.iflytek.recinbox.sdk.blc.operation.interfaces.OperationCmd;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.OperationParams;
import com.iflytek.recinbox.sdk.system.AppConfig;
import com.iflytek.sdk.util.xml.XmlDoc;
import com.iflytek.sdk.util.xml.XmlElement;
import com.iflytek.sdk.util.xml.XmlPacker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OperationImpl implements IOperation,	OnHttpRequestListener {
	static final String TAG = "BLC_JAVA_UserManager";
	private static final String BLC_VER = "2.0";
	
	/**
	 * Pending requests keyed by request id; onResult only handles replies whose id is still here,
	 * so removing an entry is what makes cancel drop a late reply.
	 */
	private  HashMap<Long, UserManagerRequest> mRequestList = new HashMap<Long, UserManagerRequest>();
	class UserManagerRequest {
		HttpSimpleRequest mRequest;
		byte[] mKey;
	};
	/**
	 * The most recently started request; cancel() without an id acts only on this one, not on
	 * earlier requests that are still pending.
	 */
	private HttpSimpleRequest mCurrentRequest;
	private IOperationListener mListener;
	private HttpContext mContext;
	private String mBaseUrl;
	/**
	 * Timestamp string used in each request's XOR key, kept by request id so the reply to that
	 * request can be unmasked with the same timestamp.
	 */
	private Map<Long, String> mXORArgu;
	private AppConfig mAppConfig;	
	
	public OperationImpl(IOperationListener listener,
					HttpContext context,
					AppConfig config,
					String url){
		this.mListener = listener;
		this.mContext = context;
		this.mAppConfig = config;
		this.mBaseUrl = url;
		this.mXORArgu = new HashMap<Long, String>();
	}
	
	@Override
	public long getModelConfig() {
		OperationParams params = new OperationParams();
		params.addStringParam("type", "0");
		params.addStringParam("childtype", "2006");
		String sRequest = packRequest(OperationCmd.getconfig, params);
		return startRequestV2(OperationCode.GET_MODEL_CONFIG, sRequest, 0); 	
	}
	
	@Override
	@Deprecated
	public long getSmsCode(String phoneNumber) {
		OperationParams params = new OperationParams();
		params.addStringParam("username", phoneNumber);
		params.addStringParam("type", "3");
		String sRequest = packRequest(OperationCmd.sendcode, params);
		return startRequestV2(OperationCode.GET_SMS_CODE, sRequest, 0); 
	}
	
	@Override
	public void cancel() {
		if (null != mCurrentRequest) {
			mRequestList.remove(mCurrentRequest.getId());
			mCurrentRequest.cancel();
		}
	}

	@Override
	public void cancel(long requestId) {
		UserManagerRequest request = mRequestList.get(requestId);
		if (null != request) {
			mRequestList.remove(requestId);
			request.mRequest.cancel();
		}
	}
	
	/**
	 * Reports a failure with a null result; with no listener set, the failure is dropped.
	 */
	private void occurError(int errorCode, long id, int type) {
		if ( mListener != null ) {
			mListener.onResult(errorCode, null, id ,type);
		}
	}
	
	private void hasResult(IOperationResult result, long id,int type) {
		if ( mListener != null)
			mListener.onResult(0, result, id ,type);
	}
	
	/**
	 * Returns 0 without sending when data is null, which is what packRequest yields on failure;
	 * the error is still reported, with id 0. A nonzero subType replaces code as the type passed
	 * back to the listener, while the URL always carries code.
	 */
	private long startRequestV2( int code, String data ,int subType){
		int reqcode = (subType == 0 ? code : subType);
		if (null == data) {
			occurError(801703, 0, reqcode);
			return 0;
		}
		mCurrentRequest = HttpRequestFactory.newSimpleRequestInstance(System.currentTimeMillis(),
				reqcode, false, mContext);
		long id = mCurrentRequest.getId();
		mCurrentRequest.setOnHttpRequestListener(this);
		byte[] postData = data.getBytes();
		// The same timestamp string goes into the URL and starts the XOR key below.
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		String url = mBaseUrl + "?c=" + code + "&v=" + BLC_VER + "&t=" + time;
		
		// gzip
		try {
			// If gZip throws, postData keeps the uncompressed bytes.
			postData = OperationUtil.gZip(postData);
		} catch (Exception e) {
			Logging.e(TAG, "startRequest() gZip error!", e);
		}
		
		mXORArgu.put(mCurrentRequest.getId(), time);
		//xor
		String xorKey = time + postData.length;
		postData = OperationUtil.encrypt(postData, xorKey.getBytes());
		Logging.d(TAG, "url = " + url);
		Logging.d(TAG, "post data  = " + data);
		UserManagerRequest request = new UserManagerRequest();
		request.mRequest = mCurrentRequest;
		// Registered before post() so onResult can find the entry when the reply arrives.
		mRequestList.put(id, request);
		mCurrentRequest.post(url, postData);
		return id;
	}
	
	/**
	 * Builds the request document from the command, a base block of app and device fields, and one
	 * param element per parameter in insertion order. Any exception yields null. sid is sent as
	 * empty when unset, and lg is always zh.
	 */
	private String packRequest(OperationCmd cmd, OperationParams params) {
		String sRequst;

		try {// 自动封包core层
			XmlDoc doc = new XmlDoc();
			XmlElement root = doc.addRoot("request");
			root.addSubElement("cmd").setValue(cmd.toString());
			XmlElement baseNode = root.addSubElement("base");
			XmlElement paramNode = root.addSubElement("param");

			baseNode.addSubElement("aid").setValue(mAppConfig.getBlcAid());
			baseNode.addSubElement("imsi").setValue(mAppConfig.getIMSI());
			baseNode.addSubElement("imei").setValue(mAppConfig.getIMEI());
			baseNode.addSubElement("osid").setValue(mAppConfig.getOSID());
			baseNode.addSubElement("ua").setValue(mAppConfig.getUserAgent());
			baseNode.addSubElement("version").setValue(mAppConfig.getVersion());
			String tmp = mAppConfig.getSid();
			if(null == tmp)
				tmp = "";
			baseNode.addSubElement("sid").setValue(tmp);
			baseNode.addSubElement("ap").setValue(mAppConfig.getApnType().toString());
			tmp = mAppConfig.getUid();
			baseNode.addSubElement("uid").setValue(tmp);
			baseNode.addSubElement("caller").setValue("");
			baseNode.addSubElement("df").setValue(mAppConfig.getDownloadFromId());

			baseNode.addSubElement("lg").setValue("zh");

			ArrayList<OperationParams.OperationParam> lstParams = params
					.getParams();
			for (int i = 0; i < lstParams.size(); i++) {
				paramNode.addSubElement(lstParams.get(i).mName).setValue(
						lstParams.get(i).mValue);
			}

			sRequst = XmlPacker.pack(doc);
		} catch (Exception e) {
			return null;
		}

		return sRequst;
	}
	@Override
	public void onResult(byte[] result, HttpSimpleRequest request) {
		// Replies for ids that are no longer pending, because they were cancelled or already
		// handled, are dropped without notifying the listener.
		UserManagerRequest userRequest = mRequestList.get(request.getId());
		if (null != userRequest) {
			mRequestList.remove(request.getId());
			if (result != null && result.length != 0) {
				String realResult = null;
				String time = mXORArgu.get(request.getId());
				// The key uses the reply's own length with the timestamp stored at send time, and
				// the steps run in reverse of sending: unmask first, then decompress.
				String xorKey = time + result.length;
				try {
					result = OperationUtil.encrypt(result, xorKey.getBytes());
					result = OperationUtil.unGZip(result);
				} catch (Exception e) {
					result = null;
					Logging.e(TAG, "", e);
				}
				// A failed unmask or decompress leaves result null, so the listener gets the error
				// code instead.
				realResult = (result != null ? new String(result) : null);
				Logging.d(TAG, " onResult : " + realResult);
				mXORArgu.remove(request.getId());
				if (null == realResult) {
					occurError(801703, request.getId(), request.getType());
					return;
				}
				// obtain may return null for an unknown type or unparsable XML; this is still
				// delivered as success code 0 with a null result.
				hasResult(OperationResultFactory.obtain(request.getType(), realResult),
						request.getId(),request.getType());
			} else {
				occurError(801703, request.getId(),request.getType());
			}
		}
	}

	@Override
	public void onError(int errorCode, String errorDetail, HttpSimpleRequest request) {
		// Clears both records so that a later onResult for this id is ignored.
		mRequestList.remove(request.getId());
		mXORArgu.remove(request.getId());
		Logging.d(TAG, " onError " + errorCode);
		occurError(errorCode, request.getId(), request.getType());
	}

	@Override
	public void onRequestProgress(int max, int current) {
	}

}

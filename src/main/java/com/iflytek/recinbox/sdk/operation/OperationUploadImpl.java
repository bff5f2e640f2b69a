/*
 * Uploads one block of a recording file as an encrypted HTTP POST and turns the reply into an
 * operation result for the listener. startUploadFile checks the busy flag and the file, then
 * startRequest creates a request, records it with its AES key in mRequestList, and posts the body
 * built by getContent. That body is a 4-byte length, the packed JSON record and a slice of the
 * file, then AES-encrypted and Base64-encoded. Replies arrive through onResult, onError and
 * onRequestProgress, and only a reply whose id equals mCurrentRequestId is decoded and delivered.
 */
package com.iflytek.recinbox.sdk.operation;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.recinbox.sdk.constant.RetCode;
import com.iflytek.recinbox.sdk.h5helper.RecordInfo;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.net.HttpContext;
import com.iflytek.recinbox.sdk.net.HttpRequestFactory;
import com.iflytek.recinbox.sdk.net.HttpSimpleRequest;
import com.iflytek.recinbox.sdk.net.OnHttpRequestListener;
import com.iflytek.recinbox.sdk.net.ProgressCallback;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.system.AESUtils;
import com.iflytek.recinbox.sdk.system.AppConfig;
import com.iflytek.recinbox.sdk.system.BlcBaseConfigHelper;
import com.iflytek.recinbox.sdk.utils.Base64;
import com.iflytek.recinbox.sdk.utils.MultiPackUtil;
import com.iflytek.recinbox.sdk.utils.OperationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationUploadImpl implements OnHttpRequestListener {
	
	static final String TAG = "OperationUploadImpl";
	
    private static final String SIGNAL_CONTENT_TYPE = "application/json";
	
	/**
	 * Supplies the Android context for settings and base-config lookups and is handed to every new
	 * request.
	 */
	private HttpContext mContext;
	
	/**
	 * Set by startUploadFile and cleared by cancel, onResult and onError; while it is true,
	 * startUploadFile returns -1.
	 */
	private boolean isUploading = false;
	private HttpSimpleRequest mCurrentRequest;
	/**
	 * Id of the latest request; onResult discards replies carrying any other id.
	 */
	private long mCurrentRequestId = 0;
	/**
	 * Pending requests by id, each with the AES key read when it started; entries leave on reply,
	 * error or cancel.
	 */
	private HashMap<Long, UserManagerRequest> mRequestList;
	
	/**
	 * When a request id has a non-empty entry here, onResult decodes its reply with
	 * OperationUtil.encrypt then unGZip instead of Base64 and AES.
	 */
	private Map<Long, String> mXORArgu;
	
	/**
	 * Endpoint that startRequest extends with the c, sid, encr and v query parameters.
	 */
	private String mBaseUrl;
	
	private IOperationPaymentListener mListener;

	public void setListener(IOperationPaymentListener listener) {
		mListener = listener;
	}
	
	public OperationUploadImpl(HttpContext context,AppConfig config,String url){
		mRequestList = new HashMap<Long, UserManagerRequest>();
		mContext=context;
		this.mBaseUrl = url;
		this.mXORArgu = new HashMap<Long, String>();
    }
	
	/**
	 * Keeps the key that was read at start next to its request, so the reply is decrypted with
	 * that same key.
	 */
	class UserManagerRequest {
		HttpSimpleRequest mRequest;
		String mKey;
	}
	
	/**
	 * Clearing the flag first lets a new upload start at once, even when no request was ever made.
	 */
	public void cancel() {
		isUploading=false;
        if (mCurrentRequest != null) {
            mRequestList.remove(mCurrentRequest.getId());
            mCurrentRequest.cancel();
        }
	}
	
	/**
	 * The busy flag is cleared only for the current id; a repeated call finds no entry and cancels
	 * nothing.
	 */
	public void cancel(long requestId) {
		if (requestId == mCurrentRequestId) {
			isUploading=false;
		}
		UserManagerRequest userManagerRequest = mRequestList.get(requestId);
        if (userManagerRequest != null) {
            mRequestList.remove(requestId);
            userManagerRequest.mRequest.cancel();
        }
    }
	
	/**
	 * Failures reach the listener with a null result.
	 */
	private void occurError(int retCode, long requestId, int requestType) {
        if (mListener != null) {
            mListener.onResult(retCode, null, requestId, requestType);
        }
    }
	
	/**
	 * A return code of 0 marks success to the listener.
	 */
	private void hasResult(IOperationResult result, long requestId, int requestType) {
		
		if (mListener != null) {
					mListener.onResult(0, result, requestId, requestType);
		}

    }

	@Override
	public void onResult(byte[] result, HttpSimpleRequest request) {
		UserManagerRequest userRequest = mRequestList.get(request.getId());
		DebugLog.d(TAG, " ---onResult : requestId----"+request.getId());
        // A reply to an older request is dropped and cancelled without reaching the listener; the
        // busy flag stays set because that id is not current.
        if(mCurrentRequestId!=request.getId()){
           cancel(request.getId()) ;

            return;
        }
        isUploading=false;
        // If the request was already cancelled, the reply is ignored, but the busy flag has
        // already been cleared.
        if (userRequest != null) {
            mRequestList.remove(request.getId());
            
            String resultStr = null;
            if (result == null || result.length == 0) {
				occurError(801703, request.getId(), request.getType());
				return;
			} else {
				String xorArgu = mXORArgu.get(request.getId());
				if (!TextUtils.isEmpty(xorArgu)) {
					Logging.d(TAG, "onResult, xor's time = " + xorArgu);
					// The key is the stored string followed by the decimal reply length, e.g.
					// "123" with a 40-byte reply gives "12340".
					String value = xorArgu + result.length;
					try {
						result = OperationUtil.encrypt(result, value.getBytes("UTF-8"));
						result = OperationUtil.unGZip(result);
					} catch (Exception e) {
						result = null;
						Logging.e(TAG, "", e);
					}
					// A decoding failure leaves resultStr null, and it still goes to the factory
					// as a result.
					if (result != null) {
						resultStr = new String(result);
					} else {
						resultStr = null;
					}
					mXORArgu.remove(request.getId());
				} else {
					try {
						// Default path: the body is Base64 text of AES ciphertext under the key
						// saved when the request started.
						byte[] encrypData = Base64.decode(result);
						byte[] byteData = AESUtils.decrypt(encrypData, userRequest.mKey);
						resultStr = new String(byteData);
					} catch (Exception e) {
						// If decryption fails, the body is read as a plain JSON error; a retcode
						// equal to RetCode.ERROR_CODE_ACCOUNT is reported as that number, and any
						// other code or unparsable text as 801703.
						try{
							String text = new String(result);
							JSONObject json = new JSONObject(text);
							String code = json.optString("retcode");
							if (RetCode.ERROR_CODE_ACCOUNT.equalsIgnoreCase(code)) {
								occurError(Integer.parseInt(RetCode.ERROR_CODE_ACCOUNT), request.getId(), request.getType());
							} else {
								occurError(801703, request.getId(), request.getType());
							}
							return;
						}catch (JSONException e1) {
							DebugLog.d(TAG, "", e1);
							occurError(801703, request.getId(), request.getType());
							return;
						}
					}
				}
			}
            DebugLog.d(TAG," onResult "+ " : "+resultStr);
            // Turns the decoded text into a typed result for this request type.
            hasResult(OperationPaymentResultFactory.obtain(request.getType(), resultStr), request.getId(), request.getType());
    	}
		
	}

	@Override
	public void onError(int errorCode, String msg, HttpSimpleRequest request) {
		
		// Unlike onResult, no id check is made, so an error for any request also clears the busy
		// flag.
		mRequestList.remove(request.getId());
		mXORArgu.remove(request.getId());
		Logging.d(TAG, " onError " +errorCode);
		occurError(errorCode, request.getId(), request.getType());
		isUploading=false;
		
	}

	/**
	 * Returns -1 when busy or when the path is empty; a missing or empty file is reported as
	 * 801812 or 801813 and returns a fresh id; otherwise returns the id from startRequest.
	 */
	public long startUploadFile(UploadFileResultInfo uploadFileResultInfo,
			OperationParams operationParams, RecordInfo recordInfo,
			ProgressCallback progressCallback) {
		DebugLog.d(TAG, " -------------startUploadFile-------------========== : ");
		if(isUploading){
			DebugLog.d(TAG, " ---startUploadFile : ----"+isUploading);
			return -1;
		}
        String filename = recordInfo.getFilePath();
		if (TextUtils.isEmpty(filename)) {
			return -1;
		}
		// This time-based id is used only for the early errors; startRequest makes its own id.
		long requestId = System.currentTimeMillis();
        File file = new File(filename);
        if (!file.exists()) {
            occurError(801812, requestId, OperationCode.uploadFile);
            return requestId;
        }
		if (file.length() == 0) {
			occurError(801813, requestId, OperationCode.uploadFile);
			return requestId;
		}
		// Busy only once a request is sent, so the early returns above leave the next upload free.
		isUploading=true;
		return startRequest(uploadFileResultInfo,operationParams,recordInfo,OperationCode.uploadFile, true, filename, progressCallback);
		
	}
	
	private long startRequest(UploadFileResultInfo uploadFileResultInfo,OperationParams operationParams,RecordInfo recordInfo,int requestType, boolean isCompress, String fileName, ProgressCallback progressCallback) {
        final File file = new File(fileName);
        if (null == file || !file.exists())
            return 0;

        // The new id becomes mCurrentRequestId before sending, so its reply is recognised as
        // current.
        mCurrentRequest = HttpRequestFactory.newSimpleRequestInstance(System.currentTimeMillis(),requestType, isCompress, mContext,SIGNAL_CONTENT_TYPE);
        long requestId = mCurrentRequest.getId();
        mCurrentRequestId = requestId;
        DebugLog.d(TAG, " ---startRequest : requestId----"+requestId);

		mCurrentRequest.setOnHttpRequestListener(this);
		IflySetting setting = IflySetting.createInstance(mContext.getContext());
		String sid = setting.getString("KEY_ACCOUNT_SID");
        // Gives base?c=<type>&sid=<stored sid>&encr=1&v=1.1.
        String httpUrl = mBaseUrl + "?c=" + requestType + "&sid=" + sid + "&encr=1"+"&v=1.1";
        //获取key值
        String key = getKey();

        UserManagerRequest userRequestInfo = new UserManagerRequest();
        userRequestInfo.mRequest = mCurrentRequest;
        userRequestInfo.mKey = key;
        // Stored before posting, so a reply or the onError call below can find the entry and its
        // key.
        mRequestList.put(requestId, userRequestInfo);
        
		// 数据部分
        byte[] content=getContent(uploadFileResultInfo,operationParams,file);
        if(null!= content){
            mCurrentRequest.postStream(httpUrl, content, fileName, progressCallback);
        } else {
            // Content is null only when encryption failed; going through onError removes the
            // entry, reports 801703 and clears the busy flag.
            onError(801703, null, mCurrentRequest);
        }
        

        return requestId;
    }
	
	/**
	 * Builds the plaintext as header, record and file bytes, then encrypts it. With a 200-byte
	 * record, blocksize 1024 and islast "0", the plaintext is 4 + 200 + 1024 = 1228 bytes.
	 */
	private byte[] getContent(UploadFileResultInfo uploadFileResultInfo,
			OperationParams operationParams, File file) {
		String islast = "0";
		String blockindex="0";
		if(null!=operationParams){
		ArrayList<OperationParams.OperationParam> params = operationParams.getParams();
		
			// Names match without regard to case, and a later match overwrites an earlier one.
			for (int i = 0; i < params.size(); i++) {
				if ("islast".equalsIgnoreCase(params.get(i).mName)) {
					
					islast=params.get(i).mValue;
				}
				if ("blockindex".equalsIgnoreCase(params.get(i).mName)) {
					
					blockindex=params.get(i).mValue;
				}
			}
			
		}
		
		long fileLength = file.length();
		int uploadedsize=0;
		// Null, unparsable or negative sizes become 0, and both sizes are capped at the file
		// length.
		if(null!=uploadFileResultInfo.getUploadedsize()){
			uploadedsize= parseSize(uploadFileResultInfo.getUploadedsize());
		}
		if (uploadedsize > fileLength) {
			uploadedsize = (int) Math.min(fileLength, Integer.MAX_VALUE);
		}
		
		int blocksize=0;
		if(null!=uploadFileResultInfo.getBlocksize()){
			blocksize= parseSize(uploadFileResultInfo.getBlocksize());
		}
		if (blocksize > fileLength) {
			blocksize = (int) Math.min(fileLength, Integer.MAX_VALUE);
		}
		
		
		// Bytes after the upload offset, e.g. a 5000-byte file with 4096 uploaded leaves 904.
		int remainSize = (int) Math.min(fileLength - uploadedsize, Integer.MAX_VALUE);
		Log.d(TAG, "blockIndex------>" +blockindex);
		JSONObject json = BlcBaseConfigHelper.getInstance(mContext.getContext()).getBaseConfigInfo();
		MultiPackUtil util = MultiPackUtil.getInstance();
		String multiPackStr = util.packJsonRequest(json,
				operationParams);
		Log.d(TAG, "content------>" + multiPackStr);
		byte[] record = multiPackStr.getBytes();
		byte[] content = null;
		// The last block takes everything after the offset; other blocks take exactly blocksize
		// bytes.
		if ("1".equalsIgnoreCase(islast)) {
			// 终款时取长度
			content = new byte[record.length + 4 + remainSize];
		} else {
			content = new byte[record.length + 4 + blocksize];
		}
		byte[] header = createHeader(record.length);
		System.arraycopy(header, 0, content, 0, header.length);
		System.arraycopy(record, 0, content, header.length,
				record.length);
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Starts reading at the uploaded offset; bytes not filled by the single read stay zero
			// in the buffer.
			in.skip(uploadedsize);
			byte[] bFile = null;
			if ("1".equalsIgnoreCase(islast)) {
				// 终款时取剩余长度
				bFile = new byte[remainSize];
			} else {
				bFile = new byte[blocksize];
			}
			if (in.read(bFile) != -1) {
				System.arraycopy(bFile, 0, content, header.length
						+ record.length, bFile.length);
			}
			in.close();
		} catch (IOException e) {
			DebugLog.d(TAG, "startRequest() error");
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

		}
		try {
			// The key is read from settings again here, the same setting startRequest stored in
			// mKey.
			content=AESUtils.encrypt(content, getKey());
			content = Base64.encode(content).getBytes("UTF-8");
		} catch (Exception e) {
			DebugLog.d(TAG, "getContent encrypt error");
			content = null;
		}
		return content;
	}
	
	
	/**
	 * A 200-byte record gives the header 00 00 00 C8.
	 */
	private byte[] createHeader(int length) {
		byte[] header = intToByteArray(length);
		return header;
	}

	private int parseSize(String value) {
		try {
			return Math.max(0, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			DebugLog.d(TAG, "", e);
			return 0;
		}
	}
	
	/**
	 * Big-endian order: 0x01020304 becomes 01 02 03 04.
	 */
	private byte[] intToByteArray(int i) {    
        byte[] result = new byte[4];    
        result[0] = (byte)((i >> 24) & 0xFF);    
        result[1] = (byte)((i >> 16) & 0xFF);    
        result[2] = (byte)((i >> 8) & 0xFF);    
        result[3] = (byte)(i & 0xFF);    
        return result;    
    }

	private String getKey() {
		// Returns an empty string when no key has been stored.
		String aeskey = IflySetting.createInstance(mContext.getContext()).getString("key_account_aeskey", "");
		return aeskey;
	}

	@Override
	public void onRequestProgress(int all, int pos) {
		if (null != mListener) {
			// Multiplying as long avoids overflow; all 2000 and pos 500 give 25, and all of 0 or
			// less gives 0.
			int curProgress = all > 0 ? (int) (pos * 100L / all) : 0;
			mListener.onProgress(curProgress);
		}
	}

    /**
     * True from a sent upload until that request is replied to, fails or is cancelled.
     */
    public boolean isUploading(){
        return isUploading;
    }
}

/*
 * Sends audio to the server either as caller-supplied blocks or as a whole file split into a chain
 * of requests. Each request is recorded with its AES key so onResult can decrypt the reply. For a
 * file, a successful reply carries blockSize, lastIndex and uploadedSize. blockUploadFile uses
 * these to advance blockIndex and call startUploadFile again until uploadedSize reaches the file
 * length, then reports success. The isUploading flag refuses new starts while a request is
 * pending; a reply, an error or cancel clears it. Only replies to the latest request id are acted
 * on.
 */
package com.iflytek.recinbox.sdk.keyclient.upload;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.recinbox.sdk.keyclient.IKeyClientUploadListener;
import com.iflytek.recinbox.sdk.keyclient.ctrl.KeyClientConstant;
import com.iflytek.recinbox.sdk.keyclient.ctrl.KeyClientManager;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.net.HttpContext;
import com.iflytek.recinbox.sdk.net.HttpRequestFactory;
import com.iflytek.recinbox.sdk.net.HttpSimpleRequest;
import com.iflytek.recinbox.sdk.net.OnHttpRequestListener;
import com.iflytek.recinbox.sdk.operation.OperationCode;
import com.iflytek.recinbox.sdk.system.AESUtils;
import com.iflytek.recinbox.sdk.system.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyClientUploadImpl implements OnHttpRequestListener {
    static final String TAG = "OperationUploadImpl";

    private static final String SIGNAL_CONTENT_TYPE = "application/json";

    private IKeyClientUploadListener listener;

    private HttpContext mContext;

    private String mBaseUrl;

    private Map<Long, String> mXORArgu;

    /**
     * Most recently started request; the no-argument cancel acts only on this one.
     */
    private HttpSimpleRequest mCurrentRequest;
    /**
     * Request id to request and AES key; entries are dropped on reply, error or cancel.
     */
    private HashMap<Long, UserManagerRequest> mRequestList;

    class UserManagerRequest {
        HttpSimpleRequest mRequest;
        String mKey;
    }

    /**
     * 正在上传
     */
    private boolean isUploading = false;

    /**
     * Replies whose id differs from this are treated as stale.
     */
    private long mCurrentRequestId = 0;

    public KeyClientUploadImpl(HttpContext context, AppConfig appConfig,
                               String baseUrl) {
        mRequestList = new HashMap<Long, UserManagerRequest>();
        mContext = context;
        mBaseUrl = baseUrl;
        mXORArgu = new HashMap<Long, String>();
    }

    /**
     * 设置回调接口
     */
    public void setListener(IKeyClientUploadListener listener) {
        this.listener = listener;
    }

    /**
     * 取消
     */
    public void cancel() {
        // Cleared first so a new upload can start at once after cancelling.
        isUploading = false;
        if (mCurrentRequest != null) {
            mRequestList.remove(mCurrentRequest.getId());
            mCurrentRequest.cancel();
        }
    }

    /**
     * 取消
     *
     * @param requestId
     */
    public void cancel(long requestId) {
        // Only cancelling the latest request frees the busy flag; older ones are just removed and
        // cancelled.
        if (requestId == mCurrentRequestId) {
            isUploading = false;
        }
        UserManagerRequest request = mRequestList.get(requestId);
        if (request != null) {
            mRequestList.remove(requestId);
            request.mRequest.cancel();
        }
    }

    /**
     * 调用错误的处理方法
     *
     * @param code
     * @param des
     */
    private void occurError(String code, String des) {
        if (listener != null) {
            listener.onResult(code, des);
        }
    }

    @Override
    public void onResult(byte[] result, HttpSimpleRequest request) {
        UserManagerRequest userRequest = mRequestList.get(request.getId());
        DebugLog.d(TAG, " ---onResult : requestId----" + request.getId());
        // A reply for a superseded request is dropped, and that request cancelled, without
        // notifying the listener.
        if (mCurrentRequestId != request.getId()) {
            cancel(request.getId());
            return;
        }
        // Cleared before chaining so that blockUploadFile's call to startUploadFile passes the
        // isUploading check.
        isUploading = false;
        if (userRequest != null) {
            mRequestList.remove(request.getId());
            if (null != result && result.length != 0) {
                String realResult = null;
                try {
                    byte[] byDecrypt = AESUtils.decrypt(result, userRequest.mKey);
                    realResult = new String(byDecrypt);
                    if (!TextUtils.isEmpty(realResult)) {
                        JSONObject obj = new JSONObject(realResult);
                        // A reply lacking status or descInfo throws and ends in the generic
                        // failure below.
                        String status = obj.getString("status");
                        String des = obj.getString("descInfo");
                        // Part uploads end here: the listener gets the status and the full
                        // decrypted JSON, and no next block is sent.
                        if (request.getType() == OperationCode.kc_uploadFile_part) {
                            if (null != listener) {
                                listener.onResult(status, realResult);
                            }
                            return;
                        }

                        // Only this status continues the file chain; any other reports descInfo as
                        // a failure.
                        if ("000000".equals(status)) {
                            blockUploadFile(obj);
                        } else {
                            occurError(KeyClientManager.RET_FAIL, des);
                        }
                    } else {
                        occurError(KeyClientManager.RET_FAIL, "网络出错");
                    }
                } catch (Exception e) {
                    occurError(KeyClientManager.RET_FAIL, "未知错误");
                }
                DebugLog.d(TAG, " onResult : " + realResult);
            } else {
                // A null or empty reply body is reported with a fixed error code.
                occurError("801702", "网络出错");
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorDetail,
                        HttpSimpleRequest request) {
        // Clears the busy flag after notifying, so a listener that restarts an upload from inside
        // onResult is refused with -1.
        mRequestList.remove(request.getId());
        mXORArgu.remove(request.getId());
        Logging.d(TAG, " onError " + errorCode);
        occurError(errorCode + "", errorDetail);
        isUploading = false;
    }

    @Override
    public void onRequestProgress(int all, int pos) {

    }

    /**
     * State carried between chained file requests: the parameters reused and updated for every
     * block, the file path, and its length when the upload began.
     */
    private JSONObject startRequestParams;
    private String mPath;
    private long fileLength;

    /**
     * Example with a 1000-byte file and blockSize 400: reply uploadedSize 0, lastIndex 0 sends
     * block 1 (bytes 0 to 399); uploadedSize 400 sends block 2; uploadedSize 800 gives 800+400 >=
     * 1000, so isLastBlock is set and the remaining 200 bytes go; uploadedSize 1000 reports
     * success.
     */
    private void blockUploadFile(JSONObject jsonObject) {
        try {
            JSONObject content = jsonObject.getJSONObject("content");
            long blockSize = Long.parseLong(content.getString("blockSize"));
            int lastIndex = Integer.parseInt(content.getString("lastIndex"));
            long uploadedSize = Long.parseLong(content.getString("uploadedSize"));
            if (uploadedSize >= fileLength) {
                if (null != listener) {
                    listener.onResult(KeyClientManager.RET_SUCCESS, jsonObject.getString("descInfo"));
                }
                return;
            }
            startRequestParams.put("blockIndex", lastIndex + 1);
            if ((uploadedSize + blockSize) >= fileLength) {
                // isLastBlock is never reset, since startRequestParams is only replaced by a new
                // upload.
                startRequestParams.put("isLastBlock", 1);
            }
            startUploadFile(startRequestParams.toString(), mPath, listener, blockSize, uploadedSize, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param params   json参数
     * @param filePath 音频文件地址
     * @return 请求标识
     */
    public long startUploadFile(String params, String filePath, IKeyClientUploadListener listener, long blockSize, long uploadedSize, byte[] block, boolean isBlock) {
        DebugLog.d(TAG, " -------------startUploadFile-------------========== : ");
        // Returns -1 without touching state while a request is pending.
        if (isUploading) {
            DebugLog.d(TAG, " ---startUploadFile : ----" + isUploading);
            return -1;
        }
        // Block mode skips the file checks and sets the busy flag before sending.
        if (isBlock) {
            try {
                startRequestParams = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.listener = listener;
            isUploading = true;
            return startRequest(params, OperationCode.kc_uploadFile_part, true, null, listener, blockSize, uploadedSize, block, isBlock);
        }
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        try {
            startRequestParams = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPath = filePath;
        this.listener = listener;
        long requestId = System.currentTimeMillis();
        File f = new File(filePath);
        // File.length returns 0 for a missing file, so this is read before the existence check
        // without error.
        fileLength = f.length();
        if (!f.exists()) {
            occurError(KeyClientManager.RET_FAIL, "音频文件不存在");
            // Both error branches return this timestamp even though no request is sent and the
            // busy flag stays clear.
            return requestId;
        } else if (f.length() == 0) {
            occurError(KeyClientManager.RET_FAIL, "非法音频文件");
            return requestId;
        } else {
            isUploading = true;
            return startRequest(params, OperationCode.kc_uploadFile, true, filePath, listener, blockSize, uploadedSize, block, isBlock);
        }
    }

    /**
     * 发送请求
     */
    private long startRequest(String params, int type, boolean isZip, String path, IKeyClientUploadListener listener, long blockSize, long uploadedSize, byte[] block, boolean isBlock) {
        // Returns 0 if the file is missing or the payload cannot be built; otherwise the new
        // request id, even when posting throws.
        File f = null;
        if (!isBlock) {
            f = new File(path);
            if (null == f || !f.exists()) {
                return 0;
            }
        }
        mCurrentRequest = HttpRequestFactory.newSimpleRequestInstance(System.currentTimeMillis(), type, isZip, mContext, SIGNAL_CONTENT_TYPE);
        long id = mCurrentRequest.getId();
        mCurrentRequestId = id;
        DebugLog.d(TAG, " ---startRequest : requestId----" + id);
        // Replies and errors for every request come back to this object through onResult and
        // onError.
        mCurrentRequest.setOnHttpRequestListener(KeyClientUploadImpl.this);
        String url = mBaseUrl + "uploadFilePart";
        // Stored with the request so onResult decrypts the reply with the key used here.
        String key = getKey();
        UserManagerRequest request = new UserManagerRequest();
        request.mRequest = mCurrentRequest;
        request.mKey = key;

        mRequestList.put(id, request);
        byte[] content;
        if (isBlock) {
            if (null != block) {
                content = getBlock(params, block);
            } else {
                content = getBlock(params, new byte[0]);
            }
        } else {
            content = getContent(params, f, blockSize, uploadedSize);
        }
        // getContent returns null on bad sizes, a read at end of file or any exception, which ends
        // the upload with the generic failure.
        if (null == content) {
            isUploading = false;
            occurError(KeyClientManager.RET_FAIL, "未知错误");
            return 0;
        }
        DebugLog.d(TAG, "start post URL=" + url);
        try {
            byte[] byRecord = params.getBytes("UTF-8");
            byte[] jsonAes = AESUtils.encrypt(byRecord, key);
            // Body layout: 4-byte big-endian length of the encrypted parameters, then the content.
            // The content itself begins with the encrypted parameters, followed by the data.
            byte[] head = intToBytes(jsonAes.length);
            byte[] body = concatBytes(head, content);
            if (null != body && body.length > 0) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Session-Id", KeyClientConstant.SESSIONId);
                headers.put("Content-Type", "application/octet-stream");
                JSONObject jsonObject = new JSONObject();
                // headSize counts the 4-byte prefix plus the encrypted parameters, e.g. 4 + 48 =
                // 52.
                jsonObject.put("headSize", head.length + jsonAes.length);
                jsonObject.put("uploadedSize", uploadedSize);
                if (isBlock) {
                    if (null != block) {
                        // In block mode, fileSize is the size of this block, not of the whole
                        // recording.
                        jsonObject.put("fileSize", block.length);
                    } else {
                        jsonObject.put("fileSize", 0);
                    }
                } else {
                    jsonObject.put("fileSize", f.length());
                }
                mCurrentRequest.post(type, url, body, headers, jsonObject, listener);
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "postLoginPart error" + e);
        }
        return id;
    }

    /**
     * Appends the block, AES-encrypted only when the params' encrypt field is 1, after the
     * encrypted parameters. Any exception, including a missing encrypt field, yields null.
     */
    private byte[] getBlock(String params, byte[] block) {
        if (null == params) {
            return null;
        }
        byte[] content = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            int encrypt = jsonObject.getInt("encrypt");
            byte[] byRecord = AESUtils.encrypt(params.getBytes(), getKey());
            if (encrypt == 1) {
                byte[] buffer = AESUtils.encrypt(block, getKey());
                content = new byte[byRecord.length + buffer.length];
                System.arraycopy(byRecord, 0, content, 0, byRecord.length);
                System.arraycopy(buffer, 0, content, byRecord.length, buffer.length);
            } else {
                content = new byte[byRecord.length + block.length];
                System.arraycopy(byRecord, 0, content, 0, byRecord.length);
                System.arraycopy(block, 0, content, byRecord.length, block.length);
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "startRequest() error");
        }
        return content;
    }

    /**
     * Reads the next chunk starting at uploadedSize. A last block takes every remaining byte
     * whatever blockSize says; other blocks take min(blockSize, remaining).
     */
    private byte[] getContent(String params, File f, long blockSize, long uploadedSize) {
        if (null == params) {
            return null;
        }
        int islast = 0;
        int blockIndex = 0;
        InputStream fileInputStream = null;
        long remaining = f.length() - uploadedSize;
        // Rejects negative sizes and an offset past the end of the file, e.g. uploadedSize 1200 on
        // a 1000-byte file.
        if (blockSize < 0 || uploadedSize < 0 || remaining < 0) {
            return null;
        }
        // With blockSize 0 on the first request, size is 0, and read of an empty array returns 0
        // rather than -1, so only the parameters are sent.
        int size = (int) Math.min(blockSize, remaining);
        byte[] content = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            islast = jsonObject.getInt("isLastBlock");
            blockIndex = jsonObject.getInt("blockIndex");
            int encrypt = jsonObject.getInt("encrypt");
            int length = (int) (f.length() - uploadedSize);
            Log.d(TAG, "blockIndex------>" + blockIndex);
            byte[] byRecord = AESUtils.encrypt(params.getBytes(), getKey());
            fileInputStream = new FileInputStream(f);
            fileInputStream.skip(uploadedSize);
            byte[] bFile = null;
            if (islast == 1) {
                bFile = new byte[length];
            } else {
                bFile = new byte[size];
            }
            // 开始分块读取
            if (fileInputStream.read(bFile) != -1) {
                if (encrypt == 1) {
                    byte[] buffer = AESUtils.encrypt(bFile, getKey());
                    content = new byte[byRecord.length + buffer.length];
                    System.arraycopy(byRecord, 0, content, 0, byRecord.length);
                    System.arraycopy(buffer, 0, content, byRecord.length, buffer.length);
                } else {
                    if (islast == 1) {
                        content = new byte[byRecord.length + length];
                    } else {
                        content = new byte[byRecord.length + size];
                    }
                    System.arraycopy(byRecord, 0, content, 0, byRecord.length);
                    System.arraycopy(bFile, 0, content, byRecord.length, bFile.length);
                }
            }
            fileInputStream.close();
        } catch (Exception e) {
            DebugLog.d(TAG, "startRequest() error");
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {

                }
            }
        }
        return content;
    }

    /**
     * Every request and reply uses this same constant key.
     */
    private String getKey() {
        return KeyClientConstant.AESKEY;
    }

    /**
     * 正在上传返回true
     */
    public boolean isUploading() {
        return isUploading;
    }

    /**
     * Big-endian encoding, e.g. 300 gives {0, 0, 1, 44}.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * Returns a new array holding a followed by b; neither input is changed.
     */
    public static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] destination = new byte[a.length + b.length];
        System.arraycopy(a, 0, destination, 0, a.length);
        System.arraycopy(b, 0, destination, a.length, b.length);
        return destination;
    }
}

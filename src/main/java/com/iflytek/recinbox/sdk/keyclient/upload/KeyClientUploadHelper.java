/*
 * Builds the JSON parameters for audio uploads from a device and passes them to one shared
 * KeyClientUploadImpl. The impl is created lazily on first use. getInstance stores the caller's
 * Context in a static field. Both impl construction and the per-request base-config lookup read
 * that field, so getInstance must run before any other method. Each start method wraps its
 * parameters with the key-client base config through MultiPackUtil, then delegates, returning the
 * impl's request id or -1.
 */
package com.iflytek.recinbox.sdk.keyclient.upload;

import android.content.Context;

import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.keyclient.IKeyClientUploadListener;
import com.iflytek.recinbox.sdk.net.HttpContext;
import com.iflytek.recinbox.sdk.system.AppConfig;
import com.iflytek.recinbox.sdk.system.BlcBaseConfigHelper;
import com.iflytek.recinbox.sdk.system.Environment;
import com.iflytek.recinbox.sdk.utils.MultiPackUtil;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyClientUploadHelper {

    /**
     * Static and shared by every caller, so only one upload runs at a time. It keeps the
     * HttpContext built from whatever Context was current at its creation.
     */
    private static KeyClientUploadImpl mUploadImpl;

    /**
     * Overwritten by each getInstance call and read whenever a request's base config is fetched.
     */
    private static Context mContext;

    private static KeyClientUploadHelper instance = null;

    private KeyClientUploadHelper() {

    }

    public synchronized static KeyClientUploadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KeyClientUploadHelper();
        }
        mContext = context;
        return instance;
    }

    public void setListener(IKeyClientUploadListener listener) {
        if (null == mUploadImpl) {
            mUploadImpl = getUploadImpl();
        }
        mUploadImpl.setListener(listener);
    }

    /**
     * 外设录音文件上传接口
     *
     * @param audioId      外设端生成的音频ID
     * @param filePath     音频文件存放路径
     * @param encrypt      数据是否加密，1为加密
     * @param securityCode 安全码
     */
    public long startUploadFile(long audioId, String filePath, int encrypt, String securityCode, IKeyClientUploadListener listener, byte[] block, boolean isBlock) {
        // If building or packing throws JSONException, the empty string is passed on as the
        // request parameters.
        String json = "";
        JSONObject params = new JSONObject();
        try {
            params.put("audioId", audioId);
            // A whole-file upload always starts as block 0, not last; later block indexes come
            // from the server's replies.
            params.put("blockIndex", 0);
            params.put("isLastBlock", 0);
            params.put("encrypt", encrypt);
            params.put("securityCode", securityCode);
            JSONObject base = BlcBaseConfigHelper.getInstance(mContext).getKeyClientBaseConfigInfo();
            json = MultiPackUtil.getInstance().packKeyClientJsonRequest(base, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == mUploadImpl) {
            mUploadImpl = getUploadImpl();
        }
        // With isBlock false, the zero sizes make the first request carry the parameters but no
        // file bytes. The server's reply then supplies the block size for the chained requests.
        return mUploadImpl.startUploadFile(json, filePath, listener, 0, 0, block, isBlock);
    }

    /**
     * Sends a single caller-supplied block; the caller chooses blockIndex and isLastBlock, and no
     * further block is requested when the reply arrives.
     */
    public long startUploadBlock(byte[] block, long audioId, int blockIndex, int isLastBlock, int encrypt, long blockSize, long uploadedSize, String securityCode, IKeyClientUploadListener listener) {
        String json = "";
        JSONObject params = new JSONObject();
        try {
            params.put("audioId", audioId);
            params.put("blockIndex", blockIndex);
            params.put("isLastBlock", isLastBlock);
            params.put("encrypt", encrypt);
            params.put("securityCode", securityCode);
            JSONObject base = BlcBaseConfigHelper.getInstance(mContext).getKeyClientBaseConfigInfo();
            json = MultiPackUtil.getInstance().packKeyClientJsonRequest(base, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == mUploadImpl) {
            mUploadImpl = getUploadImpl();
        }
        // Passing no path with isBlock true selects the part-upload request type, whose decrypted
        // reply goes straight to the listener.
        return mUploadImpl.startUploadFile(json, null, listener, blockSize, uploadedSize, block, true);
    }

    /**
     * 取消上传
     */
    public void cancel() {
        if (null == mUploadImpl) {
            mUploadImpl = getUploadImpl();
        }
        mUploadImpl.cancel();
    }

    /**
     * 正在上传返回true
     */
    public boolean isUploading() {
        // Does not create the impl, so this reports false until an upload, cancel or setListener
        // has built it.
        if (null == mUploadImpl) {
            return false;
        }
        return mUploadImpl.isUploading();
    }

    /**
     * 构建mUploadImpl
     */
    private KeyClientUploadImpl getUploadImpl() {
        // The impl appends the endpoint name to this base URL for every request.
        HttpContext httpContext = getHttpContext(mContext);
        String baseUrl = BliUrlConstant.DKH_BASE_URL;
        Environment env = Environment.getInstance();
        AppConfig appConfig = env.getAppConfig();
        return new KeyClientUploadImpl(httpContext, appConfig, baseUrl);
    }

    /**
     * 构建HttpContext
     */
    private HttpContext getHttpContext(final Context ctx) {
        final Environment env = Environment.getInstance();
        // Host and credentials are read from Environment on each call, not copied here, so later
        // changes there reach requests made by the existing impl.
        HttpContext context = new HttpContext() {

            @Override
            public Context getContext() {
                return ctx;
            }

            @Override
            public HttpHost getHttpHost() {
                return env.getHttpHost();
            }

            @Override
            public UsernamePasswordCredentials getUserPasswordCred() {
                return env.getUserPasswordCred();
            }

        };
        return context;
    }

}

/*
 * Entry point for the transcription order API. The constructor writes the session id and secret
 * into static fields of KeyClientConstant, gets a KeyClientManager and starts the log statistics.
 * Order and audio calls go straight to that manager, and file and block uploads go to
 * KeyClientUploadHelper. Results come back only through the listener passed to each call. Because
 * the credentials are static, constructing another client replaces the ones every earlier client
 * would use.
 */
package com.iflytek.recinbox.sdk.keyclient;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.msc.impl.DebugLog;
import com.iflytek.recinbox.sdk.LybBase;
import com.iflytek.recinbox.sdk.blc.BlcConfig;
import com.iflytek.recinbox.sdk.blc.config.BlcConfigHelper;
import com.iflytek.recinbox.sdk.blc.log.impl.ActiveLogHelper;
import com.iflytek.recinbox.sdk.keyclient.ctrl.KeyClientConstant;
import com.iflytek.recinbox.sdk.keyclient.ctrl.KeyClientManager;
import com.iflytek.recinbox.sdk.keyclient.upload.KeyClientUploadHelper;

/**
 * 转写客户端接口类封装
 */
public class IflytekKeyClient extends LybBase {

    public final String TAG = "IflytekKeyClient";

    /**
     * 转写请求返回标识符：成功 / 失败
     */
    public static final String RET_SUCCESS = "000000";
    public static final String RET_FAIL = "100001";

    private Context mContext;
    private KeyClientManager kcm;

    /**
     *  初始化接口，
     * @param ctx context,
     * @param sessionId 当前接口用户标识
     * @param appSecret 生成签名串用的密钥
     */
    public IflytekKeyClient(Context ctx, String sessionId, String appSecret) {
        // Kept for uploadFile, which needs it for the toast and to get the upload helper.
        mContext = ctx;
        kcm = KeyClientManager.getInstance(ctx);

        // Static fields, so these values are shared process-wide and the latest constructor call
        // wins.
        KeyClientConstant.SESSIONId = sessionId;
        KeyClientConstant.AESKEY = appSecret;


        // 初始化日志统计
        BlcConfig blc = new BlcConfig(ctx);
        blc.initLibrary();
        ActiveLogHelper.onActive(ctx);
        BlcConfigHelper.getInstance(mContext).anonLogin();
        DebugLog.d("BLC---->","大客户转写日志统计");
    }

    // 创建订单接口
    public void createOrder(String orderName, String description,
                                String customSpec, String deadline, String callbackUrl, String securityCode,
                                IKeyClientListener listener) {
        // Arguments are forwarded unchanged and in the same order; nothing is checked here.
        kcm.createOrder(orderName, description, customSpec, deadline, callbackUrl, securityCode, listener);
    }

    // 查询订单接口
    public void getOrder(String orderId, String securityCode, IKeyClientListener listener) {
        kcm.getOrder(orderId, securityCode, listener);
    }

    /**
     * The two arrays go to the manager as given; this method checks neither their lengths nor
     * their contents.
     */
    public void getOrders(String[] orderIds, String[] securityCodes, IKeyClientListener listener) {
        kcm.getOrders(orderIds, securityCodes, listener);
    }

    // 新建录音接口
    public void createAudio(String orderId, String fileName, long fileSize, long audioMillSec, String securityCode, IKeyClientListener listener) {
        kcm.createAudio(orderId, fileName, fileSize,audioMillSec, securityCode, listener);
    }

    // 查询录音接口
    public void getAudio(long audioId, String securityCode, IKeyClientListener listener) {
        kcm.getAudio(audioId, securityCode, listener);
    }

    // 提交订单接口
    public void submitOrder(String orderId, String securityCode, IKeyClientListener listener) {
        kcm.submitOrder(orderId, securityCode, listener);
    }

    /**
     *  订单结果查询接口
     */
    public void getOrderResult(String orderId, String securityCode, IKeyClientListener listener) {
        kcm.getOrderResult(orderId, securityCode, listener);
    }

    /**
     * 音频文件上传
     * @param audioId : 上传的对应的音频ID，对应 createAudio()接口返回值
     * @param filePath: 待上传的文件路径
     * @param fileEncry ： 文件加密标识
     * @param securityCode ：签名串
     * @param listener 上传回调
     */
    public void uploadFile(long audioId, String filePath, int fileEncry, String securityCode, final IKeyClientUploadListener listener) {
        // A null or empty path shows a toast and returns without calling the listener, so a caller
        // waiting on onResult gets no callback. Toast.makeText needs a thread with a Looper, such
        // as the main thread.
        if (TextUtils.isEmpty(filePath)) { // 文件不能空
            Toast.makeText(mContext, "file is empty", Toast.LENGTH_LONG).show();
            return;
        }
        // Whole-file uploads always pass null and false for the helper's last two parameters.
        KeyClientUploadHelper.getInstance(mContext).startUploadFile(audioId, filePath, fileEncry, securityCode, listener, null,false);
    }

    /**
     * 音频上传内容块，用户自行分块上传时使用
     * @param blockData : 上传的录音分块数据
     * @param audioId : 上传的对应的音频ID，对应 createAudio()接口返回值
     * @param blockNum: block分片序列号
     * @param isLast : 是否为最后一块
     * @param fileEncry : 文件加密标识
     * @param blockSize : 分块的大小
     * @param uploadedSize : 已上传的大小
     * @param securityCode : 安全校验码
     * @param listener 上传回调
     */
    public void uploadBlock(byte[] blockData, long audioId, int blockNum, int isLast, int fileEncry, long blockSize, long uploadedSize, String securityCode, final IKeyClientUploadListener listener) {
        // No argument checks here, and this class keeps no running count between calls, so the
        // caller must supply blockNum, isLast and uploadedSize for each block.
        KeyClientUploadHelper.getInstance(mContext).startUploadBlock(blockData, audioId, blockNum, isLast, fileEncry, blockSize, uploadedSize, securityCode, listener);
    }
}

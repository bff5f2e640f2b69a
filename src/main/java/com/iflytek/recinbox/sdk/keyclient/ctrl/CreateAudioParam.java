/*
 * Holds the fields of a create-audio request and turns them into a JSON body string. String fields
 * are written only when non-empty, while fileSize and duration are always written and appear as 0
 * if never set.
 */
package com.iflytek.recinbox.sdk.keyclient.ctrl;

import android.text.TextUtils;

import com.iflytek.recinbox.sdk.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建录音请求参数
 */
public class CreateAudioParam {
	private static final String TAG = "CreateAudioParam";

    private String orderId; // 订单ID：创建订单时返回的订单号
	private String fileName; // 录音文件名称
    private long fileSize; // 文件大小
    /**
     * Written under the JSON key "duration", not "milDuration".
     */
    private long milDuration; // 录音时长，单位ms
    private String securityCode; // 安全校验码

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getMilDuration() {
        return milDuration;
    }

    public void setMilDuration(long milDuration) {
        this.milDuration = milDuration;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

	/**
	 * 将创建对象结构转化为创建录音体的json结构体
     */
	public String toJsonString(){
        JSONObject obj = new JSONObject();
		try {
            // TextUtils.isEmpty treats null and "" alike, so either one leaves the key out.
            if(!TextUtils.isEmpty(orderId)){
                obj.put("orderId", orderId);
            }
            if(!TextUtils.isEmpty(fileName)){
                obj.put("fileName", fileName);
            }
            if(!TextUtils.isEmpty(securityCode)){
                obj.put("securityCode", securityCode);
            }
            // Always written: orderId "o1", no fileName, fileSize 2048 and milDuration 60000 give
            // keys orderId, fileSize and duration only.
            obj.put("fileSize",fileSize);
            obj.put("duration",milDuration);
        } catch (JSONException e) {
            DebugLog.d(TAG, "toJsonString", e);
        }

		return obj.toString();
	}
}

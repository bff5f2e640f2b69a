/*
 * Carries the settings of a create-order request and turns them into a JSON body string. The four
 * int fields are always written, so any that were never set go out as 0. The six string fields are
 * written only when non-empty, and null and "" are treated alike. A JSONException is logged, and
 * whatever keys were already added are still returned.
 */
package com.iflytek.recinbox.sdk.keyclient.ctrl;

import android.text.TextUtils;

import com.iflytek.recinbox.sdk.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单请求参数
 */
public class CreateOrderParam {
	private static final String TAG = "CreateOrderParam";

    /**
     * Like the other three int fields, it defaults to 0 and is always sent.
     */
    private int orderType; // 订单类型
    private String  orderName; // 订单名称
    private int  needMarkRole; // 是否需要说话人分离
    private int needTimeline; // 是否返回时间戳
    private int  accuracy; // 准确率
    private String customSpec; // 自定义配置
    private String description; // 订单描述
	/**
	 * Kept as a plain string and sent unchanged; its format is not checked here.
	 */
	private String deadline; // 截止时间
	private String callbackUrl; // 回调地址
    private String securityCode; // 安全校验码

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public int getNeedMarkRole() {
        return needMarkRole;
    }

    public void setNeedMarkRole(int needMarkRole) {
        this.needMarkRole = needMarkRole;
    }

    public int getNeedTimeline() {
        return needTimeline;
    }

    public void setNeedTimeline(int needTimeline) {
        this.needTimeline = needTimeline;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCustomSpec() {
        return customSpec;
    }

    public void setCustomSpec(String customSpec) {
        this.customSpec = customSpec;
    }
    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }


    /**
	 * 请求json串转换
	 */
	public String toJsonString(){
        JSONObject obj = new JSONObject();
		try {
            // The int fields are written unconditionally, so a freshly built object serialises to
            // {"orderType":0,"needMarkRole":0,"needTimeline":0,"accuracy":0} with no other keys.
            obj.put("orderType",orderType);
            if(!TextUtils.isEmpty(orderName)){
                obj.put("orderName", orderName);
            }
            obj.put("needMarkRole", needMarkRole);
            obj.put("needTimeline", needTimeline);
            obj.put("accuracy", accuracy);

            // Stored as a JSON string value, so JSON text inside customSpec is escaped in the
            // output rather than nested as an object.
            if(!TextUtils.isEmpty(customSpec)){
                obj.put("customSpec", customSpec);
            }
            if(!TextUtils.isEmpty(description)){
                obj.put("description", description);
            }
            if(!TextUtils.isEmpty(deadline)){
                obj.put("deadline", deadline);
            }
            if(!TextUtils.isEmpty(callbackUrl)){
                obj.put("callbackUrl", callbackUrl);
            }
            // The security code goes into the body only when non-empty; null and "" both leave the
            // key out.
            if(!TextUtils.isEmpty(securityCode)){
                obj.put("securityCode", securityCode);
            }
        } catch (JSONException e) {
            DebugLog.d(TAG, "toJsonString", e);
		}

		return obj.toString();
	}
}

/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: one
 * notice. Only the members that the SDK references are here.
 */
package com.iflytek.blc.notice;

import java.util.HashMap;
import java.util.Map;

public class Notice {
    private String mActionId;
    private String mContent;
    private String mEndTime;
    private Map<String, String> mExtraInfo;
    private String mMsgId;
    private String mStartTime;
    private String mTitle;
    private String mTypeId;
    private ValidTime[] mValidTimes;

    public String getActionId() {
        return mActionId;
    }

    public void setActionId(String value) {
        mActionId = value;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String value) {
        mContent = value;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String value) {
        mEndTime = value;
    }

    public Map<String, String> getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Map<String, String> value) {
        mExtraInfo = value;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String value) {
        mMsgId = value;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String value) {
        mStartTime = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public void setTypeId(String value) {
        mTypeId = value;
    }

    public ValidTime[] getValidTimes() {
        return mValidTimes;
    }

    public void setValidTimes(ValidTime[] value) {
        mValidTimes = value;
    }

    /** Adds one extra key and value; a null key adds nothing. */
    public void setExtraInfo(String key, String value) {
        if (null == key) {
            return;
        }
        if (null == mExtraInfo) {
            mExtraInfo = new HashMap<String, String>();
        }
        mExtraInfo.put(key, value);
    }
}

/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: a
 * notice's valid time span. Only the members that the SDK references are here.
 */
package com.iflytek.blc.notice;

public class ValidTime {
    private String mStartTime;
    private String mEndTime;

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }
}

/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: the
 * update a version check offers. Only the members that the SDK references are here.
 */
package com.iflytek.blc.version;

public class ClientUpdateInfo {
    private String mAssistantUrl;
    private String mDownloadUrl;
    private String mFileCheck;
    private String mShowId;
    private String mThirdAssistant;
    private String mUpdateDetail;
    private String mUpdateInfo;
    private int mUpdateType;
    private String mUpdateVersion;

    public String getAssistantUrl() {
        return mAssistantUrl;
    }

    public void setAssistantUrl(String value) {
        mAssistantUrl = value;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String value) {
        mDownloadUrl = value;
    }

    public String getFileCheck() {
        return mFileCheck;
    }

    public void setFileCheck(String value) {
        mFileCheck = value;
    }

    public String getShowId() {
        return mShowId;
    }

    public void setShowId(String value) {
        mShowId = value;
    }

    public String getThirdAssistant() {
        return mThirdAssistant;
    }

    public void setThirdAssistant(String value) {
        mThirdAssistant = value;
    }

    public String getUpdateDetail() {
        return mUpdateDetail;
    }

    public void setUpdateDetail(String value) {
        mUpdateDetail = value;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    public void setUpdateInfo(String value) {
        mUpdateInfo = value;
    }

    public int getUpdateType() {
        return mUpdateType;
    }

    public void setUpdateType(int value) {
        mUpdateType = value;
    }

    public String getUpdateVersion() {
        return mUpdateVersion;
    }

    public void setUpdateVersion(String value) {
        mUpdateVersion = value;
    }
}

/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: the
 * answer to a version check. Only the members that the SDK references are here.
 */
package com.iflytek.blc.version;

public interface VersionObserver {

    void OnVersionSuccess(String extra, String errorInfo, ClientUpdateInfo result);

    void OnVersionFailure(String baseInfo, String errorInfo);
}

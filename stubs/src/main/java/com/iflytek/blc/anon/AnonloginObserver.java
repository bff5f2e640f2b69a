/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: the
 * result of an anonymous login.
 */
package com.iflytek.blc.anon;

public interface AnonloginObserver {

    void onAnonloginSuccess(String baseInfo, String uid, String token);

    void onAnonloginFailed(String baseInfo, String errorInfo);
}

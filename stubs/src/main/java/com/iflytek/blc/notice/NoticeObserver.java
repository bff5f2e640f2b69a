/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: the
 * answer to a notice query. Only the members that the SDK references are here.
 */
package com.iflytek.blc.notice;

public interface NoticeObserver {

    void OnNoticeSuccess(String baseInfo, String errorInfo, Notice[] notice);

    void OnNoticeFailure(String baseInfo, String errorInfo);
}

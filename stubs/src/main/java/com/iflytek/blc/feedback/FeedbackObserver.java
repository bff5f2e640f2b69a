/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: the
 * answer to a feedback post. Only the members that the SDK references are here.
 */
package com.iflytek.blc.feedback;

public interface FeedbackObserver {

    void OnFeedbackSuccess(String baseInfo, String errorInfo);

    void OnFeedbackFailure(String baseInfo, String errorInfo);
}

/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: the
 * answer to a configuration query. Only the members that the SDK references are here.
 */
package com.iflytek.blc.getconfig;

import java.util.List;
import java.util.Map;

public interface GetConfigObserver {

    void onGetConfigFailure(String baseInfo, String errorInfo);

    void OnGetConfigUpdated(String baseInfo, String errorInfo, List<Map<String, String>> configList);
}

/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: the
 * service that the SDK initialises and that keeps, saves and "uploads" its op-log events.
 */
package com.iflytek.blc.core;

import android.content.Context;

public interface BlcService {

    void initialize(Context context, String dataDir, String aid, String downfrom, String version,
            String serverUrl, String logUrl, String noticeUrl);

    void setDebugable(boolean debugable);

    void setLanguage(String language);

    String getVersion();

    void setUid(String uid);

    String getUid();

    String getSid();

    /** Writes the events recorded so far to the cached log file under the data directory. */
    void saveCachedLogs();

    /** Counts the cached log file uploaded: its log server can't be had, so it moves to the uploaded file. */
    void triggerLogUpload();
}

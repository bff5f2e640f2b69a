/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: one
 * in-process service. Recorded events (OpLogProxy) stay in memory until saveCachedLogs appends them,
 * one JSON line each, to blc_cached.log under the data directory that initialize got;
 * triggerLogUpload moves that file's lines to blc_uploaded.log. The anonymous login
 * (AnonloginProxy) sets the uid and sid.
 */
package com.iflytek.blc.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlcServiceImpl implements BlcService {
    private static final String TAG = "BlcServiceImpl";
    private static final String VERSION = "1.0";
    public static final String CACHED_FILE = "blc_cached.log";
    public static final String UPLOADED_FILE = "blc_uploaded.log";

    private static final BlcServiceImpl INSTANCE = new BlcServiceImpl();

    private final List<String> mEvents = new ArrayList<String>();
    private File mDataDir;
    private String mAid;
    private String mDownfrom;
    private String mVersion;
    private String mLanguage;
    private boolean mDebugable;
    private volatile String mUid;
    private volatile String mSid;

    public static BlcServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void initialize(Context context, String dataDir, String aid, String downfrom,
            String version, String serverUrl, String logUrl, String noticeUrl) {
        mDataDir = new File(dataDir);
        mAid = aid;
        mDownfrom = downfrom;
        mVersion = version;
    }

    @Override
    public synchronized void setDebugable(boolean debugable) {
        mDebugable = debugable;
    }

    @Override
    public synchronized void setLanguage(String language) {
        mLanguage = language;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void setUid(String uid) {
        mUid = uid;
    }

    @Override
    public String getUid() {
        return mUid;
    }

    @Override
    public String getSid() {
        return mSid;
    }

    /** Called by the anonymous login when it has made a uid and sid. */
    public void setSession(String uid, String sid) {
        mUid = uid;
        mSid = sid;
    }

    /** Called by OpLogProxy: keeps one event with what the service knows of the app and user. */
    public synchronized void addEvent(JSONObject event) {
        try {
            event.put("aid", mAid).put("df", mDownfrom).put("ver", mVersion).put("lg", mLanguage)
                    .put("uid", mUid);
        } catch (JSONException e) {
            Log.w(TAG, "addEvent", e);
        }
        mEvents.add(event.toString());
        if (mDebugable) {
            Log.d(TAG, "addEvent " + event);
        }
    }

    @Override
    public synchronized void saveCachedLogs() {
        if (null == mDataDir || mEvents.isEmpty()) {
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (String event : mEvents) {
            lines.append(event).append('\n');
        }
        if (append(new File(mDataDir, CACHED_FILE), lines.toString().getBytes())) {
            mEvents.clear();
        }
    }

    @Override
    public synchronized void triggerLogUpload() {
        if (null == mDataDir) {
            return;
        }
        File cached = new File(mDataDir, CACHED_FILE);
        try {
            if (cached.exists() && append(new File(mDataDir, UPLOADED_FILE), Files.readAllBytes(cached.toPath()))) {
                cached.delete();
            }
        } catch (IOException e) {
            Log.w(TAG, "triggerLogUpload", e);
        }
    }

    private static boolean append(File file, byte[] data) {
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "append " + file, e);
            return false;
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "close " + file, e);
            }
        }
    }
}

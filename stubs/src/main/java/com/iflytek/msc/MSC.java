/*
 * Stand-in for the maker's speech client library (a native cloud recognizer reached through JNI),
 * which can't be had here. A plain recognizer in Java with the members MscEngine, MSCLibLoadHelper
 * and LybMscRecognizer call. It keeps the 16-bit mono PCM written to each session and answers with
 * results computed from it: how many bytes and how many milliseconds of audio at the session's
 * sample rate (the words themselves can't be had). Parameters are comma separated key=value pairs;
 * login needs an appid, a session a sample_rate of 8000 or 16000. The error codes are its own.
 */
package com.iflytek.msc;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class MSC {

    public static final int ERROR_NOT_INIT = 30001;
    public static final int ERROR_NOT_LOGIN = 30002;
    public static final int ERROR_INVALID_PARAM = 30003;
    public static final int ERROR_INVALID_SESSION = 30004;
    /** Audio written after the last block. */
    public static final int ERROR_AUDIO_OVER = 30005;

    private static final int AUDIO_CONTINUE = 2;
    private static final int AUDIO_LAST = 4;
    private static final int RESULT_PART = 0;
    private static final int RESULT_NONE = 2;
    private static final int RESULT_OVER = 5;
    /** Recognition status: 0 a result is waiting, 1 none yet. */
    private static final int RECOG_READY = 0;
    private static final int RECOG_PENDING = 1;

    private static boolean sLoaded;
    private static boolean sInit;
    private static boolean sLogin;
    private static final Map<String, String> sMspParams = new HashMap<String, String>();
    private static final Map<String, Session> sSessions = new HashMap<String, Session>();
    private static int sSessionCount;

    private static class Session {
        int rate;
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        int reported;
        int results;
        boolean last;
        boolean over;
    }

    private MSC() {
    }

    /** There is no native code behind this stand-in: any library path counts as loaded. */
    public static synchronized void loadLibrary(String path) {
        sLoaded = null != path;
    }

    public static synchronized boolean isJniLoaded() {
        return sLoaded;
    }

    public static synchronized int QISRInit(byte[] configs) {
        sInit = true;
        return 0;
    }

    public static synchronized int QISRFini() {
        if (!sInit) {
            return ERROR_NOT_INIT;
        }
        sInit = false;
        sLogin = false;
        sSessions.clear();
        sMspParams.clear();
        return 0;
    }

    public static synchronized int QMSPLogin(byte[] userId, byte[] userPass, byte[] params) {
        if (!sInit) {
            return ERROR_NOT_INIT;
        }
        String appId = parse(params).get("appid");
        if (null == appId || appId.length() == 0) {
            return ERROR_INVALID_PARAM;
        }
        sLogin = true;
        return 0;
    }

    public static synchronized int QMSPLogOut() {
        if (!sLogin) {
            return ERROR_NOT_LOGIN;
        }
        sLogin = false;
        return 0;
    }

    public static synchronized int QMSPSetParam(byte[] key, byte[] value) {
        if (!sLogin) {
            return ERROR_NOT_LOGIN;
        }
        sMspParams.put(new String(key), new String(value));
        return 0;
    }

    public static synchronized int QMSPGetParam(byte[] key, MSCSessionInfo info) {
        String value = sLogin ? sMspParams.get(new String(key)) : null;
        info.errorcode = !sLogin ? ERROR_NOT_LOGIN : null == value ? ERROR_INVALID_PARAM : 0;
        info.buffer = null == value ? null : value.getBytes();
        return info.errorcode;
    }

    public static synchronized char[] QISRSessionBegin(byte[] grammar, byte[] params, MSCSessionInfo info) {
        info.rsltstatus = RESULT_NONE;
        info.recogstatus = RECOG_PENDING;
        if (!sLogin) {
            info.errorcode = ERROR_NOT_LOGIN;
            return null;
        }
        int rate = 0;
        try {
            rate = Integer.parseInt(parse(params).get("sample_rate"));
        } catch (NumberFormatException e) {
            rate = 0;
        }
        if (rate != 8000 && rate != 16000) {
            // A missing sample_rate fails here in this stub, unlike the native client, which
            // defaults it to 16000.
            info.errorcode = ERROR_INVALID_PARAM;
            return null;
        }
        Session session = new Session();
        session.rate = rate;
        String sid = "msc" + (++sSessionCount);
        sSessions.put(sid, session);
        info.errorcode = 0;
        return sid.toCharArray();
    }

    public static synchronized int QISRAudioWrite(char[] sid, byte[] data, int len, int audioStatus, MSCSessionInfo info) {
        Session session = session(sid);
        if (null == session) {
            info.errorcode = ERROR_INVALID_SESSION;
        } else if (session.last) {
            info.errorcode = ERROR_AUDIO_OVER;
        } else if ((audioStatus != AUDIO_CONTINUE && audioStatus != AUDIO_LAST) || null == data
                || len < 0 || len > data.length) {
            // A first block (status 1) also fails here in this stub, unlike the native client,
            // which takes 1 as its first-sample status.
            info.errorcode = ERROR_INVALID_PARAM;
        } else {
            session.audio.write(data, 0, len);
            session.last = audioStatus == AUDIO_LAST;
            info.errorcode = 0;
            info.recogstatus = session.audio.size() > session.reported ? RECOG_READY : RECOG_PENDING;
        }
        return info.errorcode;
    }

    /**
     * A partial result for each stretch of new audio while it arrives, then after the last block
     * the complete result of the whole session, then no more.
     */
    public static synchronized byte[] QISRGetResult(char[] sid, MSCSessionInfo info) {
        Session session = session(sid);
        if (null == session) {
            info.errorcode = ERROR_INVALID_SESSION;
            return null;
        }
        info.errorcode = 0;
        info.recogstatus = RECOG_PENDING;
        if (session.over) {
            info.rsltstatus = RESULT_OVER;
            return null;
        }
        if (!session.last && session.audio.size() == session.reported) {
            info.rsltstatus = RESULT_NONE;
            return null;
        }
        session.reported = session.audio.size();
        session.over = session.last;
        info.rsltstatus = session.over ? RESULT_OVER : RESULT_PART;
        long ms = session.reported / 2 * 1000L / session.rate;
        String result = "{\"index\":" + (++session.results) + ",\"last\":" + session.over
                + ",\"bytes\":" + session.reported + ",\"duration\":" + ms + "}";
        return result.getBytes();
    }

    public static synchronized int QISRGetParam(char[] sid, byte[] key, MSCSessionInfo info) {
        info.buffer = null;
        if (null == session(sid)) {
            info.errorcode = ERROR_INVALID_SESSION;
        } else if (!"sid".equals(new String(key))) {
            info.errorcode = ERROR_INVALID_PARAM;
        } else {
            info.buffer = new String(sid).getBytes();
            info.errorcode = 0;
        }
        return info.errorcode;
    }

    public static synchronized int QISRSessionEnd(char[] sid, byte[] hints) {
        if (null == sid || null == sSessions.remove(new String(sid))) {
            return ERROR_INVALID_SESSION;
        }
        return 0;
    }

    private static Session session(char[] sid) {
        return null == sid ? null : sSessions.get(new String(sid));
    }

    private static Map<String, String> parse(byte[] params) {
        Map<String, String> map = new HashMap<String, String>();
        if (null != params) {
            for (String pair : new String(params).split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }
}

/*
 * Shared logic for the notice controllers. It turns a server notice result into stored, and
 * sometimes shown, notifications, and it replays notices kept in the local database.
 * onNoticeResult records each new notice once, showing it at once only when the clock falls inside
 * its start and end times. checkDbNotice shows every notice the database query returns for a type
 * and marks each one shown. Subclasses set TAG and call these methods from their request
 * callbacks.
 */
package com.iflytek.recinbox.sdk.notice;

import android.content.Context;

import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.db.NoticeInfoAdapter;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.notification.NotificationController;
import com.iflytek.recinbox.sdk.operation.NoticeInfo;
import com.iflytek.recinbox.sdk.operation.NoticeResultInfo;
import com.iflytek.recinbox.sdk.setting.IflySetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public abstract class NoticeController {
    /**
     * Empty here; each subclass assigns its own tag in its constructor.
     */
    protected String TAG = "";
    protected Context mCtx;

    protected AccountManager mAccount;
    protected IflySetting mSettings;
    private NoticeInfoAdapter mNoticeDb;
    private NotificationController mNotify;

    public NoticeController(Context ctx) {
        mCtx = ctx;

        mNoticeDb = NoticeInfoAdapter.getInstance(mCtx);
        mNotify = NotificationController.getInstance(ctx);
        mSettings = IflySetting.createInstance(ctx);
        mAccount = AccountManager.getInstance(ctx);
    }

    protected void onNoticeResult(NoticeResultInfo result, int requestType) {
        HashMap<String, NoticeInfo> map = result.getNoticeMap();
        DebugLog.saveLog(TAG, "get net notice size:" + map.size() + " type:" + requestType);

        Iterator<Map.Entry<String, NoticeInfo>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, NoticeInfo> entry = iter.next();
            NoticeInfo info = entry.getValue();

            if (null == info) {
                continue;
            }

            // Notices whose id is already in the database are skipped, so a repeated server
            // response never shows or inserts the same id twice.
            boolean isExist = mNoticeDb.isExists(info.getId());
            if (isExist) {
                DebugLog.saveLog(TAG, "notice exists:" + info);
                continue;
            }

            info.setStatus(NoticeContsant.STATUS_NONE);
            DebugLog.saveLog(TAG, "notice new:" + info);
            boolean rst = isInNoticeTime(info);
            if (rst) {
                mNotify.onTaskMessage(info);
                info.setStatus(NoticeContsant.STATUS_SHOW);
                DebugLog.saveLog(TAG, "notice show:" + info.getId());
            } else {
                DebugLog.saveLog(TAG, "notice not in time:" + info.getId());
            }

            // Inserted whether or not it was shown, carrying STATUS_SHOW or STATUS_NONE, so the
            // stored status records what happened.
            mNoticeDb.insert(info);
        }
    }

    protected void checkDbNotice(String type) {
        ArrayList<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
        mNoticeDb.queryNotice(type, noticeList);
        DebugLog.saveLog(TAG, "check db notice size:" + noticeList.size() + " type:" + type);

        if (noticeList.size() <= 0) {
            return;
        }

        for (NoticeInfo tmp : noticeList) {
            mNotify.onTaskMessage(tmp);
            DebugLog.saveLog(TAG, "check db start notice:" + tmp);
            // Marked shown after each notification so that the stored status matches what was
            // displayed.
            mNoticeDb.updateStatus(tmp.getId(), NoticeContsant.STATUS_SHOW);
        }
    }

    /**
     * Both times use the pattern yyyy-MM-dd HH:mm:ss in the device locale, and both ends are
     * inclusive: a notice running from 08:00:00 to 20:00:00 on one day shows at 12:00 but not at
     * 21:00.
     */
    private boolean isInNoticeTime(NoticeInfo info) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long startTime = 0;
        long endTime = 0;
        long curTime = System.currentTimeMillis();

        try {
            startTime = sdf.parse(info.getStartTime()).getTime();
            endTime = sdf.parse(info.getEndTime()).getTime();
        } catch (Exception e) {
            DebugLog.d(TAG, "", e);
        }

        if (curTime < startTime || curTime > endTime) {
            return false;
        }
        return true;
    }

}

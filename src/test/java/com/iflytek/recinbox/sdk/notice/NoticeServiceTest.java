/*
 * Checks the notice alarm from start to finish against the LocalServer order service started by
 * OrderRuns. Creating an IflytekLybClient starts the service that schedules the alarm, and a login
 * syncs the orders and sets the unfinished-order count. Firing the alarm then fetches one public
 * notice and one order notice, posts both as notifications, and stores them in NoticeInfoAdapter.
 * The test then checks when the next alarm is due and where each notification leads. Every wait is
 * a polling loop with a deadline, because the SDK does this work on its own threads.
 */
package com.iflytek.recinbox.sdk.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.iflytek.recinbox.sdk.IflytekLybClient;
import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.activity.RecinboxSdkBrowser;
import com.iflytek.recinbox.sdk.db.NoticeInfoAdapter;
import com.iflytek.recinbox.sdk.setting.IflySetting;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;
import localserver.OrderRuns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The notice alarm against the order-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {

    @Test
    public void alarmShowsPublicAndOrderNoticesAndPollsSoonWhileOrdersAreUnfinished() throws Exception {
        LocalServer server = OrderRuns.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Only the constructor's side effects are needed: scheduling the alarm and the
            // anonymous login awaited below.
            new IflytekLybClient(activity);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            long deadline = System.currentTimeMillis() + 5000;
            while (null == alarms.peekNextScheduledAlarm() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // The start's anonymous login, which the public notices wait for, ends before the user logs in.
            deadline = System.currentTimeMillis() + 5000;
            while (!AccountManager.getInstance(activity).isAnonLogin() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // Set when the service started, 12 hours ahead with no unfinished order.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // The first alarm is set 12 hours ahead, so subtracting 12 hours gives the moment it
            // was set; a trigger at T+12h gives started = T.
            long started = alarm.getTriggerAtMs() - 12 * 60 * 60 * 1000;
            OrderRuns.login(server, activity, "13900000021");
            String orderId = OrderRuns.upload(activity, OrderRuns.recording(activity, "meeting.pcm", 3000));
            // updateOrder returns the id of the order notice it adds, which is looked up in the
            // database later.
            String orderNoticeId = server.orders.updateOrder(orderId, "3", null);
            // The public notice's id is checked in the database the same way.
            String publicId = server.orders.addPublicNotice("公告", "新功能上线", "2003", null);
            // A new login syncs the order list, which counts the unfinished order.
            OrderRuns.login(server, activity, "13900000021");
            IflySetting settings = IflySetting.getInstance();
            deadline = System.currentTimeMillis() + 5000;
            while (settings.getInt(IflySetting.KEY_UNFINISH_ORDER_COUNT) != 1 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(1, settings.getInt(IflySetting.KEY_UNFINISH_ORDER_COUNT));

            // The service takes an alarm 10 s after it set the last one; the order sync that set the
            // count must also have ended, or the alarm skips the notice fetch while it runs.
            Thread.sleep(Math.max(1000, started + 10500 - System.currentTimeMillis()));
            // Read before firing: from 22:00 on, the next alarm is expected 8 hours ahead instead
            // of 5 minutes.
            boolean late = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22;
            // The next alarm is measured from this moment, allowing up to 5 s of lag.
            long fired = System.currentTimeMillis();
            alarms.fireAlarm(alarm);
            ShadowNotificationManager notifications = shadowOf(
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
            NoticeInfoAdapter db = NoticeInfoAdapter.getInstance(activity);
            deadline = System.currentTimeMillis() + 5000;
            while (!(notifications.size() == 2 && db.isExists(publicId) && db.isExists(orderNoticeId))
                    && System.currentTimeMillis() < deadline) {
                // Idling the main looper runs work queued there while the notice threads finish.
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            // With one unfinished order the next poll comes 5 minutes after firing, or 8 hours
            // late in the evening; firing at 14:00 needs a trigger between 14:05:00 and 14:05:05.
            long next = alarms.peekNextScheduledAlarm().getTriggerAtMs() - fired;
            long expected = late ? 8 * 60 * 60 * 1000 : 5 * 60 * 1000;
            assertTrue("next alarm in " + next, next >= expected && next < expected + 5000);
            Map<String, Intent> shown = new HashMap<String, Intent>();
            // The two notifications use ids 2000 and 2001. They are keyed by title, so the checks
            // do not depend on which notice got which id.
            for (int id = 2000; id < 2002; id++) {
                Notification notification = notifications.getNotification(id);
                assertNotNull("notification " + id, notification);
                shown.put(shadowOf(notification).getContentTitle().toString(),
                        shadowOf(notification.contentIntent).getSavedIntent());
            }
            // The order notice's title is the prefix followed by the order id. Its intent opens
            // RecinboxSdkBrowser on the order view, with the id as data.
            Intent order = shown.get("订单" + orderId);
            assertEquals(RecinboxSdkBrowser.class.getName(), order.getComponent().getClassName());
            assertEquals("order_id", order.getStringExtra("RecinboxSdkBrowser_view_key"));
            assertEquals(orderId, order.getStringExtra("data"));
            // The public notice opens the browser on the order list.
            assertEquals("order_list", shown.get("公告").getStringExtra("RecinboxSdkBrowser_view_key"));
            assertTrue(db.isExists(publicId) && db.isExists(orderNoticeId));
        } finally {
            server.stop();
        }
    }
}

/*
 * Drives IflytekLybClient under Robolectric through SDK start-up, login state and page settings.
 * The start-up test covers the notice alarm, the uid, the upload of recorded events by startTest,
 * and the alarm rescheduling itself after it fires. Requests to the order service go to a port
 * nothing listens on. waitFor idles the main looper while polling, so callbacks posted by SDK
 * threads get to run.
 */
package com.iflytek.recinbox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.iflytek.blc.core.BlcServiceImpl;
import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.setting.IflySetting;
import com.iflytek.recinbox.sdk.system.Environment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK keeps its parts in process-wide singletons, as on a device, so the start runs first
 * (names sort the tests) and each test class gets a fresh process (surefire reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IflytekLybClientTest {

    @Before
    public void setUp() throws Exception {
        // The order-service requests of the start and the alarm fail at once on a closed port.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Binding port 0 lets the system pick a free port; its number is taken into the URL before
        // the socket closes, leaving a known port with no listener.
        BliUrlConstant.LYB_ORDER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/do";
        closed.close();
    }

    @Test
    public void a_startSetsUpNoticeAlarmStatisticsAndUidAndStartTestUploads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Building the client starts the SDK; the alarm and the uid appear later, which is why the
        // test polls for them.
        IflytekLybClient client = new IflytekLybClient(activity);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: an alarm is scheduled and AppConfig has received a uid.
                return alarms.peekNextScheduledAlarm() != null
                        && Environment.getInstance().getAppConfig().getUid() != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // RTC_WAKEUP means the trigger time is wall-clock milliseconds, which the calculation
        // below relies on.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals("com.iflytek.recinbox.sdk.ACTION_NOTICE",
                shadowOf(alarm.operation).getSavedIntent().getAction());
        // The uid in AppConfig must match the one BlcServiceImpl holds.
        assertEquals(BlcServiceImpl.getInstance().getUid(),
                Environment.getInstance().getAppConfig().getUid());

        // startTest saves the recorded events (the active event, with the asset's channel id)
        // and counts them uploaded after its delay.
        File files = activity.getFilesDir();
        client.startTest();
        String cached = new String(Files.readAllBytes(new File(files, "blc_cached.log").toPath()), "UTF-8");
        assertTrue(cached, cached.contains("\"op\":\"FD01001\"") && cached.contains("\"df\":\"10000\""));
        // Advances the main looper's clock five seconds so the delayed upload runs; the cache file
        // is then removed and its text moved unchanged to blc_uploaded.log.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(new File(files, "blc_cached.log").exists());
        assertEquals(cached, new String(Files.readAllBytes(new File(files, "blc_uploaded.log").toPath()), "UTF-8"));

        // The alarm, fired after the service's 10 s guard, reaches NoticeReceiver through the
        // manifest and the service sets the next one.
        long registered = alarm.getTriggerAtMs() - 12 * 60 * 60 * 1000;
        // The alarm triggers twelve hours after it was registered, so subtracting gives the
        // registration time; for example, a trigger at T + 43200000 ms gives T, and the test
        // sleeps until T + 10500 ms, past the service's 10 s guard.
        Thread.sleep(Math.max(0, registered + 10500 - System.currentTimeMillis()));
        alarms.fireAlarm(alarm);
        // Lets the receiver and service started by the fired alarm run on the main looper.
        ShadowLooper.idleMainLooper();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        });
        // A later trigger time shows that a new alarm was set rather than the fired one being seen
        // again.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > alarm.getTriggerAtMs());
    }

    @Test
    public void b_isLoginFalseOnFreshInstallAndLogoutClearsSession() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IflytekLybClient client = new IflytekLybClient(activity);
        assertFalse(client.isLogin());

        AccountManager account = AccountManager.getInstance(activity);
        account.getAESKey(false);
        account.saveUserInfo("uid1", "sid1");
        // With a key obtained and a uid and sid saved, isLogin reports true.
        assertTrue(client.isLogin());
        client.logout();
        assertFalse(client.isLogin());
        IflySetting settings = IflySetting.getInstance();
        // Logout clears the sid, the uid and the AES key in IflySetting to empty strings.
        assertEquals("", settings.getString(IflySetting.KEY_ACCOUNT_SID));
        assertEquals("", settings.getString(IflySetting.KEY_ACCOUNT_UID));
        assertEquals("", settings.getString(IflySetting.KEY_ACCOUNT_AESKEY));
    }

    @Test
    public void c_pageSettingsChangeUrlsAndHeaderFlag() {
        IflytekLybClient.setUrl("http://127.0.0.1:1/Svc");
        IflytekLybClient.setIsRecinbox(true);
        IflytekLybClient.setHeaderState(false);
        // The base URL is joined with "/android/1.1/" while setIsRecinbox is true and with
        // "/sdk/1.1/" while it is false, as the list URL below shows.
        assertEquals("http://127.0.0.1:1/Svc/android/1.1/login.html", BliUrlConstant.getLoginUrl());
        assertEquals("http://127.0.0.1:1/Svc/android/1.1/main.html", BliUrlConstant.getMainUrl());
        // Header state false is stored as "0" and true as "1".
        assertEquals("0", BliUrlConstant.IS_SHOW_HEAD);
        IflytekLybClient.setIsRecinbox(false);
        IflytekLybClient.setHeaderState(true);
        assertEquals("http://127.0.0.1:1/Svc/sdk/1.1/list.html", BliUrlConstant.getListUrl());
        assertEquals("1", BliUrlConstant.IS_SHOW_HEAD);
        IflytekLybClient.setUrl(null);
    }

    /**
     * Polls every 20 ms for up to 5 s and idles the main looper on each round; the final assert
     * evaluates the condition again, so a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}

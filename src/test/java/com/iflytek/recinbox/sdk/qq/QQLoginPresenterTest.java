/*
 * Drives QQLoginPresenter through a login that reaches the LocalServer order service, then a
 * logout, and separately through a cancelled login. It reads the listener's callbacks in the order
 * they arrive.
 */
package com.iflytek.recinbox.sdk.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.iflytek.recinbox.sdk.RecordingLoginListener;
import com.iflytek.recinbox.sdk.account.AccountManager;
import com.tencent.tauth.Tencent;

import localserver.LocalServer;
import localserver.OrderRuns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QQLoginPresenterTest {

    @Test
    public void openIdLogsInToOrderService() throws Exception {
        LocalServer server = OrderRuns.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecordingLoginListener listener = new RecordingLoginListener();
            QQLoginPresenter presenter = new QQLoginPresenter(activity, listener);
            presenter.login();
            // A successful login first reports a 32-character uppercase hex id, then onLoginFinish
            // with the service's success code.
            String success = listener.next();
            assertTrue(success, success.matches("loginSuccess qq [0-9A-F]{32}"));
            assertEquals("onLoginFinish 000000", listener.next());
            assertTrue(AccountManager.getInstance(activity).isLogin());
            assertTrue(listener.view);

            presenter.logout();
            // Logout reports only the login type.
            assertEquals("logoutSuccess qq", listener.next());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancelledLoginReachesListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingLoginListener listener = new RecordingLoginListener();
        // The flag makes the next Tencent login cancel. No server is started, since only the
        // cancel callback is awaited.
        Tencent.cancelNextLogin = true;
        new QQLoginPresenter(activity, listener).login();
        assertEquals("loginCancel qq", listener.next());
    }
}

/*
 * Checks WXLoginPresenter's WeChat flow against a local token service, and which listener receives
 * results. The static Url format is pointed at the server and restored in finally, because a
 * static value would otherwise carry over into later tests. getInstance with an activity and a
 * listener sets up the presenter, and the no-argument getInstance reaches that same presenter;
 * loginSuccess, loginCancel and logout report to the listener passed in most recently.
 */
package com.iflytek.recinbox.sdk.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.iflytek.recinbox.sdk.RecordingLoginListener;
import com.tencent.mm.sdk.openapi.WXApp;

import localserver.LocalServer;
import localserver.WeChatTokenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXLoginPresenterTest {

    @Test
    public void codeFromWeChatLogsInAndUnknownCodeFails() throws Exception {
        LocalServer server = LocalServer.start();
        // Url is static, so its old value is saved here and restored in finally.
        String url = WXLoginPresenter.Url;
        // The three %s slots take the app id, the secret and the code, in that order.
        WXLoginPresenter.Url = server.baseUrl() + WeChatTokenService.PATH
                + "?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecordingLoginListener listener = new RecordingLoginListener();
            WXLoginPresenter.getInstance(activity, listener).login();
            // 主机的微信回调页把微信返回的code交给presenter
            WXLoginPresenter.getInstance().loginSuccess(WXApp.lastCode);
            String success = listener.next();
            // A login with a valid code reports an id made of "o" followed by 32 hex digits.
            assertTrue(success, success.matches("loginSuccess wx o[0-9a-f]{32}"));

            WXLoginPresenter.getInstance().loginSuccess("code-never-issued");
            // A code the service never issued fails with the service's own code and message.
            assertEquals("loginFail wx 40029 invalid code", listener.next());

            WXLoginPresenter.getInstance().loginCancel();
            WXLoginPresenter.getInstance().logout();
            // Events come out in the order they were raised: the cancel first, then the logout.
            assertEquals("loginCancel wx", listener.next());
            assertEquals("logoutSuccess wx", listener.next());
        } finally {
            WXLoginPresenter.Url = url;
            server.stop();
        }
    }

    @Test
    public void newScreenGetsTheResults() throws Exception {
        RecordingLoginListener first = new RecordingLoginListener();
        WXLoginPresenter.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), first);
        RecordingLoginListener second = new RecordingLoginListener();
        // Calling getInstance with a new activity and listener redirects later results to the
        // second listener.
        WXLoginPresenter.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), second);
        WXLoginPresenter.getInstance().loginCancel();
        assertEquals("loginCancel wx", second.next());
        // The first listener receives nothing, so its next() returns null.
        assertNull(first.next());
    }
}

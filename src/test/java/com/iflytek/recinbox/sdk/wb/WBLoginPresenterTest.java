/*
 * Walks WBLoginPresenter through a Weibo SSO login and logout on a Robolectric activity. login
 * starts an activity for result. The test hands that request code back through authorizeCallBack,
 * as a host would from onActivityResult, and then checks the token stored by AccessTokenKeeper and
 * the events recorded by the listener. A second presenter on the same activity shows that a stored
 * token is picked up on construction, and logout clears it.
 */
package com.iflytek.recinbox.sdk.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.iflytek.recinbox.sdk.RecordingLoginListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WBLoginPresenterTest {

    @Test
    public void ssoLoginKeepsTokenAndLogoutClearsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingLoginListener listener = new RecordingLoginListener();
        WBLoginPresenter presenter = new WBLoginPresenter(activity, listener);
        assertFalse(listener.view);

        presenter.login();
        // 微博客户端授权后，主机在onActivityResult里交回结果
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code of the activity that login started is passed back with RESULT_OK and
        // null data.
        presenter.authorizeCallBack(started.requestCode, Activity.RESULT_OK, null);
        Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(activity);
        assertTrue(kept.isSessionValid());
        // The success event carries the uid of the token that AccessTokenKeeper stored.
        assertEquals("loginSuccess wb " + kept.getUid(), listener.next());
        assertTrue(listener.view);
        RecordingLoginListener again = new RecordingLoginListener();
        // A new presenter on the same activity sets view to true on its listener at construction,
        // because a valid token is already stored.
        new WBLoginPresenter(activity, again);
        assertTrue(again.view);

        presenter.logout();
        assertEquals("logoutSuccess wb", listener.next());
        assertFalse(listener.view);
        // After logout, the stored token is no longer a valid session.
        assertFalse(AccessTokenKeeper.readAccessToken(activity).isSessionValid());
    }
}

package com.iflytek.recinbox.sdk.qq;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.iflytek.recinbox.sdk.RecordingLoginListener;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QQLoginPresenterTest {

    @Test
    public void cancelledLoginReachesListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingLoginListener listener = new RecordingLoginListener();
        Tencent.cancelNextLogin = true;
        new QQLoginPresenter(activity, listener).login();
        assertEquals("loginCancel qq", listener.next());
    }
}

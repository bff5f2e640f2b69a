package com.iflytek.recinbox.sdk.aitalk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.iflytek.recinbox.sdk.aitalk.interfaces.IAitalkListener;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shadows.AitalkResPack;

/** One aitalk session on the worker thread: init from the resource pack, audio in, result out. */
@RunWith(RobolectricTestRunner.class)
public class AitalkRecognizerTest {

    @Test
    public void sessionTranscribesTheAudioItWasGiven() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AitalkConfig config = new AitalkConfig(ctx);
        config.initLibrary(AitalkResPack.write(new File(ctx.getCacheDir(), "pack.zip")));
        AitalkRecognizer aitalk = new AitalkRecognizer(ctx, config);
        final BlockingQueue<Object> out = new LinkedBlockingQueue<Object>();
        IAitalkListener listener = new IAitalkListener() {
            public void onResults(JSONArray results) {
                out.add(results);
            }

            public void onError(int code) {
                out.add(code);
            }
        };
        byte[] audio = new byte[32000 * 3 / 2];
        for (int i = 0; i < audio.length; i += 2) {
            audio[i + 1] = (byte) (i % 4 == 0 ? 16 : -16); // a square wave at 4096 = -18 dBFS
        }
        try {
            aitalk.startTalk(listener, null);
            assertEquals(0, aitalk.appendData(audio, audio.length));
            assertEquals(0, aitalk.endData());
            JSONArray results = (JSONArray) out.poll(5, TimeUnit.SECONDS);
            assertNotNull(results);
            assertEquals(1, results.length());
            assertEquals("1500ms -18dB", results.getJSONObject(0).getString("w"));
        } finally {
            aitalk.destroy();
        }
    }
}

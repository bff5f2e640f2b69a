/*
 * Checks AppLoader's three switches through DebugLog under Robolectric. Logcat output follows
 * setSdkLogcat, and ShadowLog records it. File output to sdk.log follows setSdkFileLog.
 * logUncaughtException installs a default handler that writes a crash record to sdk_exception.log.
 * The previous default handler is restored in finally, so later tests in the same process keep
 * theirs.
 */
package com.iflytek.recinbox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.recinbox.sdk.log.DebugLog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLoaderTest {

    @Test
    public void logSwitchesAndCrashLog() throws Exception {
        AppLoader.setSdkLogcat(true);
        DebugLog.d("AppLoaderTest", "on");
        AppLoader.setSdkLogcat(false);
        DebugLog.d("AppLoaderTest", "off");
        // Only the message logged while the switch was on reaches logcat, so the tag has exactly
        // one entry.
        assertEquals(1, ShadowLog.getLogsForTag("AppLoaderTest").size());

        File log = new File(DebugLog.getLogDir(), "sdk.log");
        AppLoader.setSdkFileLog(true);
        DebugLog.saveLog("AppLoaderTest", "kept");
        AppLoader.setSdkFileLog(false);
        DebugLog.saveLog("AppLoaderTest", "dropped");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The file must end with the "kept" line, which proves the "dropped" line was not appended
        // after the switch went off.
        assertTrue(text, text.endsWith(" AppLoaderTest kept\n"));

        // Saved so that the handler installed by logUncaughtException does not outlive this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            AppLoader.logUncaughtException(RuntimeEnvironment.getApplication());
            Thread dying = new Thread() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            };
            dying.start();
            // The thread dies from its own exception, which sends it to the default handler.
            dying.join(5000);
            File crash = new File(DebugLog.getLogDir(), "sdk_exception.log");
            String crashText = "";
            long deadline = System.currentTimeMillis() + 5000;
            // The crash file may still be growing after the thread ends, so the loop polls every
            // 20 ms for up to 5 s until the text ends with a blank line, which marks a finished
            // record.
            while (!crashText.endsWith("\n\n") && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                crashText = crash.exists() ? new String(Files.readAllBytes(crash.toPath()), "UTF-8") : "";
            }
            assertTrue(crashText, crashText.startsWith("createtime:"));
            // The record contains the exception class and message separated by two spaces after
            // "errormsg:".
            assertTrue(crashText, crashText.contains("errormsg:java.lang.IllegalStateException  boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

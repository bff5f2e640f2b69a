/*
 * Test listener for both ILoginListener and IAccountListener. Every callback except updateView
 * turns its arguments into one text line and appends it to a concurrent queue, which next drains
 * in arrival order. updateView only overwrites the volatile view flag. Because both the queue and
 * the flag are thread-safe to share, callbacks can come from SDK threads while the test thread
 * reads them.
 */
package com.iflytek.recinbox.sdk;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.shadows.ShadowLooper;

/** A host's login listener for the tests: keeps each report as one line, the last updateView apart. */
public class RecordingLoginListener implements ILoginListener, IAccountListener {

    /**
     * Null until the first updateView call; afterwards it holds only the most recent flag.
     */
    public volatile Boolean view;
    private final ConcurrentLinkedQueue<String> mEvents = new ConcurrentLinkedQueue<String>();

    /** The next report, idling the main looper for up to five seconds; null when none came. */
    public String next() throws InterruptedException {
        // Polls every 10 ms and idles the main looper each time, so callbacks posted to it get
        // delivered.
        long deadline = System.currentTimeMillis() + 5000;
        while (mEvents.isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // poll removes the head, so each report is returned only once, and null comes back after
        // the 5 s limit.
        return mEvents.poll();
    }

    @Override public void updateView(String platform, boolean ac) { view = ac; }
    /**
     * Lines are the callback name and its arguments separated by single spaces, for example
     * "loginSuccess <platform> <id>".
     */
    @Override public void loginSuccess(String platform, String id) { mEvents.add("loginSuccess " + platform + " " + id); }
    @Override public void logoutSuccess(String platform) { mEvents.add("logoutSuccess " + platform); }
    /**
     * The failure callbacks keep both the code and the description, so tests can match the whole
     * line.
     */
    @Override public void logoutFail(String platform, String code, String desc) { mEvents.add("logoutFail " + platform + " " + code + " " + desc); }
    @Override public void loginFail(String platform, String code, String desc) { mEvents.add("loginFail " + platform + " " + code + " " + desc); }
    @Override public void loginCancel(String platform) { mEvents.add("loginCancel " + platform); }
    /**
     * These callbacks record only the return code and drop the description, so tests compare codes
     * alone.
     */
    @Override public void onLoginFinish(String retCode, String desc) { mEvents.add("onLoginFinish " + retCode); }
    @Override public void onLogoutFinish(String retCode, String desc) { mEvents.add("onLogoutFinish " + retCode); }
    @Override public void onRegisterResult(String retCode, String desc) { mEvents.add("onRegisterResult " + retCode); }
    @Override public void onVerifyFinish(String retCode, String desc) { mEvents.add("onVerifyFinish " + retCode); }
}

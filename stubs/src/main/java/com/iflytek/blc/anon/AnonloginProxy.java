/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: the
 * anonymous login. Its server can't be had, so it makes a uid and sid itself; like a network login
 * it answers from another thread a little after start has returned, once the service gives the new
 * uid and sid.
 */
package com.iflytek.blc.anon;

import com.iflytek.blc.core.BlcServiceImpl;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class AnonloginProxy {
    private static final long ANSWER_DELAY = 100;
    private static final AtomicLong sLastId = new AtomicLong();

    public static long start(final AnonloginObserver observer) {
        final long id = sLastId.incrementAndGet();
        new Thread("AnonloginProxy-" + id) {
            @Override
            public void run() {
                try {
                    Thread.sleep(ANSWER_DELAY);
                } catch (InterruptedException e) {
                    observer.onAnonloginFailed(String.valueOf(id), "interrupted");
                    return;
                }
                String uid = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
                String sid = UUID.randomUUID().toString().replace("-", "");
                BlcServiceImpl.getInstance().setSession(uid, sid);
                observer.onAnonloginSuccess(String.valueOf(id), uid, sid);
            }
        }.start();
        return id;
    }
}

/*
 * A Robolectric shadow in which SystemClock.sleep first waits in wall time on the calling thread
 * and then advances Robolectric's paused clock by the same amount. Threads that poll with it
 * therefore really pause and also see the clock move.
 */
package shadows;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The Android host as on a device: SystemClock.sleep blocks the calling thread for real, deferring
 * an interrupt to its end (the SDK's worker threads poll each other with it), and the clock
 * Robolectric keeps advances as before.
 */
@Implements(SystemClock.class)
public class ShadowRealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        long end = System.nanoTime() + ms * 1000000L;
        boolean interrupted = false;
        // After each wake, the time left is recomputed from the nanoTime deadline, so an interrupt
        // resumes the wait instead of ending it: a 100 ms sleep interrupted at 30 ms sleeps about
        // 70 ms more.
        for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000L) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedSystemClock.sleep(ms);
    }
}

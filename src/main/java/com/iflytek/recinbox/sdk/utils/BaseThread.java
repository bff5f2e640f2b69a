/*
 * Wraps one Thread whose body calls the overridable threadProc and always clears running when it
 * returns or throws. start sets running before launching the thread, so threadProc sees true from
 * its first check. stop clears running, interrupts any blocking call, and can wait for the thread
 * to end.
 */
package com.iflytek.recinbox.sdk.utils;

import com.iflytek.recinbox.sdk.log.Logging;

/**
 * 工作线程基类：子类在threadProc中循环检查running，stop结束循环
 */
public class BaseThread {

	private static final String TAG = "BaseThread";

	protected volatile boolean running = false;

	/**
	 * The Thread is created with the object, so start may succeed only once; a second start throws
	 * IllegalThreadStateException.
	 */
	private final Thread mThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				threadProc();
			} finally {
				running = false;
			}
		}
	});

	protected void threadProc() {
	}

	public synchronized void start() {
		running = true;
		mThread.start();
	}

	public void setName(String name) {
		mThread.setName(name);
	}

	public void setPriority(int priority) {
		mThread.setPriority(priority);
	}

	/**
	 * 结束线程循环并唤醒阻塞中的线程，最多等待timeout毫秒（0不等待）
	 */
	public void stop(int timeout) {
		running = false;
		mThread.interrupt();
		// A timeout of zero or less skips the wait, and so does calling from the worker itself,
		// because joining its own thread would block for the full timeout.
		if (timeout > 0 && Thread.currentThread() != mThread) {
			try {
				mThread.join(timeout);
			} catch (InterruptedException e) {
				Logging.w(TAG, "stop interrupted");
			}
		}
	}

	public void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt from stop ends the sleep early; it is logged and not rethrown, so
			// threadProc must recheck running afterwards.
			Logging.w(TAG, "sleep interrupted");
		}
	}
}

/*
 * One shared cached thread pool for the process; it creates threads on demand and reuses idle
 * ones, ending those idle for sixty seconds.
 */
package com.iflytek.recinbox.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}

/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: the
 * upload priority of an op-log event.
 */
package com.iflytek.blc.log;

public enum LogPriority {
    RealTime
}

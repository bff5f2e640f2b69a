/*
 * Stand-in for the maker's statistics library (com.iflytek.blc), which can't be had here: its
 * string helper.
 */
package com.iflytek.blc.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return null == s || s.length() == 0;
    }
}

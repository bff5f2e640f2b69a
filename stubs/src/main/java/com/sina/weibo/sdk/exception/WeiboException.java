/*
 * Stand-in for the Weibo SDK's WeiboException: a failed Weibo sign-in.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}

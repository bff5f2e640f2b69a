/*
 * Stand-in for the WeChat open SDK's SendAuth: the sign-in request an app sends to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public class SendAuth {

    public static class Req {
        public String scope;
        public String state;
    }
}

/*
 * Stand-in for the WeChat open SDK's WXAPIFactory: gives the IWXAPI of an app id.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // Ignores context and checkSignature.
        return new WXApp(appId);
    }
}

/*
 * Stand-in for the WeChat open SDK's IWXAPI: the calls WXLoginPresenter makes to the WeChat app.
 * WXAPIFactory hands out WXApp, which plays the WeChat app on the device.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean sendReq(SendAuth.Req req);

    void unregisterApp();
}

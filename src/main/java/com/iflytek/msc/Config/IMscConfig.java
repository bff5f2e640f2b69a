package com.iflytek.msc.Config;

import android.os.Bundle;

/**
 * 识别引擎的参数来源：初始化、登录和会话参数
 */
public interface IMscConfig {

    /** QISRInit的参数 */
    String getInitParam();

    /** QMSPLogin的参数 */
    String getLoginParam();

    /** 登录用户名，null表示匿名登录 */
    byte[] getUserId();

    /** 登录密码，null表示无密码 */
    byte[] getUserPass();

    /**
     * QISRSessionBegin的参数
     *
     * @param params 含RecognizerIntent.EXT_SAMPLE_RATE的参数
     */
    String getSessionParam(Bundle params);
}

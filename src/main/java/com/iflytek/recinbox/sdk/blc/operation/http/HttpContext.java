package com.iflytek.recinbox.sdk.blc.operation.http;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * <p>
 * 该接口封装应用程序配置信息，包括网络连接的代理信息和认证信息 <br/>
 *
 */
public interface HttpContext {

    /**
     *
     * @return Android应用的上下文
     */
    public abstract Context getContext();

    /**
     *
     * @return 请求代理信息
     */
    public abstract HttpHost getHttpHost();

    /**
     *
     * @return 获取http基础认证的用户名，密码
     */
    public abstract UsernamePasswordCredentials getUserPasswordCred();
}

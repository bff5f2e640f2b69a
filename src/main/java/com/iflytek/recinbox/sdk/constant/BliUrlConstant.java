/*
 * Holds fixed service endpoints and client identifiers, and builds the order-service page URLs.
 * setCustBaseUrl and setIsRecinbox store static state that getBaseUrl reads on every page-URL
 * call. They must therefore be set before getLoginUrl, getMainUrl or getListUrl is called, and a
 * later change only affects URLs built afterwards.
 */
package com.iflytek.recinbox.sdk.constant;

/**
 * URL信息 
 *
 */
public class BliUrlConstant {
    /**获取公钥标示*/
    public static final String BLC_BASE_URL = "http://ossp.example/do";
    
    /**日志Url*/
    public static final String BLC_LOG_URL = "http://log.example/log";
    
    /**消息Url*/
    public static final String BLC_NOTICE_URL = "http://notice.example/do";
 
    /** -是否显示服务商头标识。1-显示，0-不显示 */
    public static String IS_SHOW_HEAD = "1";
    /** -页面版本号。默认1.1 */
    public static String PAGE_VERSION = "1.1";
    
    public static final String APP_ID = "YOUR_APP_ID";
    
    public static final String CHANNEL_ID = "46010004";
    
    public static final String SDK_VER = "1.0.1057";
    
    public static final String WEBVIEW_UA = "ifly_recinbox_api";
    
	/**订单服务根目录*/
 	public static final String BASE_URL = "http://recservice.example/OrderService";
 	
 	/**订单服务地址*/
 	public static String LYB_ORDER_URL = "http://recservice.example/OrderService/do";
 	
 	public static String DKH_BASE_URL = "http://recservice.example/DKHService/v1/";
 	
 	/**
 	 * When non-null, getBaseUrl uses this instead of BASE_URL as the root; setting it back to null
 	 * restores the default.
 	 */
 	private static String mCustBaseUrl = null;
 	
 	/**
 	 * Chooses the platform path segment: "android" when true, "sdk" when false.
 	 */
 	private static boolean mIsRecinbox = false;
 	
 	public static void setCustBaseUrl(String custUrl){
 	    mCustBaseUrl = custUrl;
 	}
 	
 	public static void setIsRecinbox(boolean isRecinbox){
 	    mIsRecinbox = isRecinbox;
 	}
 	
 	/**
 	 * 获取登录地址
 	 * @return
 	 */
 	public static String getLoginUrl() {
 	    return getBaseUrl() + "/login.html";
 	}
 	
 	/**
 	 * 获取订单服务地址
 	 * 
 	 * @return
 	 */
 	public static String getMainUrl() {
 	    return getBaseUrl() + "/main.html";
 	}
 	
    /**
     * 获取订单服务地址
     * 
     * @return
     */
    public static String getListUrl() {
        return getBaseUrl() + "/list.html";
    }
    
 	/**
 	 * Example: with the defaults the result is BASE_URL + "/sdk/1.1", and getLoginUrl appends
 	 * "/login.html". With setIsRecinbox(true) the middle segment is "android" instead.
 	 */
 	private static String getBaseUrl(){
 	    String baseUrl = BASE_URL;
 	    String platform = "sdk";
 	    if (mIsRecinbox){
 	        platform = "android";
 	    }
 	     
 	    if (null != mCustBaseUrl){
 	        baseUrl = mCustBaseUrl;
 	    }
 	    
 	    // A slash is always inserted here, so a custom root should not end with one or the URL
 	    // gets a double slash. PAGE_VERSION is read at call time, so changing that public field
 	    // alters the URLs built later.
 	    baseUrl = baseUrl + "/" + platform + "/" + PAGE_VERSION;
 	    
 	    return baseUrl;
 	}
}

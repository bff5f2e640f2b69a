/*
 * Server return codes, compared as strings: success, an account error, and audio already uploaded.
 */
package com.iflytek.recinbox.sdk.constant;

public interface RetCode {
	/**表示请求，返回成功的标示代码Code*/
	public static final String SUCCESS_RET_CODE = "000000";
	
	public static final String ERROR_CODE_ACCOUNT = "220001";
	
	/**已上传音频，返回成功的标示代码Code*/
	public static final String EXIST_CODE_UPLOAD = "210101";
}

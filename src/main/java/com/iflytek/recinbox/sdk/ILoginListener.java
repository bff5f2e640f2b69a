package com.iflytek.recinbox.sdk;

/**
 * Login UI callbacks; each names the platform, and the failure callbacks also receive an error code
 * and an error description.
 */
public interface ILoginListener {

	
	/**
	 *  回调实现多账号和游客登录时界面的改变
	 */
	public void updateView(String platform,boolean isLogin);
	
	/**
	 * 回调实现登陆成功的业务操作
	 */
	public void loginSuccess(String platform, String openId);

	/**
	 * 回调实现登出成功的业务操作
	 */
	public void logoutSuccess(String platform);

	/**
	 * 回调实现登出失败的业务操作
	 */
	public void logoutFail(String platform, String errorCode,
			String errorDescription);

	/**
	 * 回调用以判断登陆失败的原因
	 */
	public void loginFail(String platform, String errorCode,
			String errorDescription);
	
	
	
	/**
	 * 回调实现取消登陆时的操作
	 */
	public void loginCancel(String platform);

}

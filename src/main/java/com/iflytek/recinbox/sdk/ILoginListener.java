package com.iflytek.recinbox.sdk;

/**
 * Login UI callbacks; the failure callbacks receive network state and an error description as
 * separate strings.
 */
public interface ILoginListener {

	
	/**
	 *  回调实现多账号和游客登录时界面的改变
	 */
	public void updateView(String exitaccount,boolean ac);
	
	/**
	 * 回调实现登陆成功的业务操作
	 */
	public void loginSuccess(String networkSuccess, String ms);

	/**
	 * 回调实现登出成功的业务操作
	 */
	public void logoutSuccess(String networkSuccess);

	/**
	 * 回调实现登出失败的业务操作
	 */
	public void logoutFail(String state, String networkSuccess,
			String errordescription);

	/**
	 * 回调用以判断登陆失败的原因
	 */
	public void loginFail(String networkState, String networkSuccess,
			String descriptionerror);
	
	
	
	/**
	 * 回调实现取消登陆时的操作
	 */
	public void loginCancel(String networkState);

}
